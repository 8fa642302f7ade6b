/*
 * Packs widget command data into an encrypted blob tied to a controller system's secret key,
 * unpacks it again, and refuses payloads that were altered or are too old. It also has small
 * helpers that read channel state from a channel-value map. encryptCommandData serializes the
 * command and frames it as a two-byte length, the serialized bytes, an eight-byte time and a
 * two-byte CRC16, then adds random bytes and encrypts the result. decryptCommandData undoes those
 * steps and checks the frame with verifyCrc and then verifyTime before deserializing. Both methods
 * get the key from ControllersSystemsManager, and every failure returns an empty result instead of
 * throwing.
 */
package com.mivolin.core_1msmartphone.model.widget.widget_static_channel;

import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.protocols.CRC16;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.model.security.SecurityUtils;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.widget.WidgetCommandData;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DataBaseConverter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Arrays;
import java.util.Map;

import javax.crypto.SecretKey;

public class WidgetStaticChannelUtils {

    private static final String TAG = "1m_cWidgetStaticChannelUtils";
    private static final String TAG_LOG = "c" + WidgetStaticChannelUtils.class.getSimpleName() + " ";

    /**
     * Created on the first getInstance call; encrypt and decrypt are instance methods because they
     * use mSecurity.
     */
    private static WidgetStaticChannelUtils mInstance;

    /**
     * Cipher that both encryptCommandData and decryptCommandData use with the system's SecretKey.
     */
    private Security mSecurity;

    /**
     * Frame field sizes in bytes; the length field, time and CRC together add 12 bytes around the
     * serialized command.
     */
    private static int LENGTH_OF_DATA_LENGTH = 2;
    private static int TIME_LENGTH = 8;
    private static int CRC_LENGTH = 2;

    /**
     * Maximum age that verifyTime accepts: 40 * 60 * 1000 = 2,400,000 ms, which is 40 minutes.
     */
    private static int CORRECT_TIMEOUT_MILLISECOND = 40 * 60 * 1000;

    private WidgetStaticChannelUtils() {
        mSecurity = new Security();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized WidgetStaticChannelUtils getInstance() {
        if (mInstance == null) {
            mInstance = new WidgetStaticChannelUtils();
        }
        return mInstance;
    }

    /**
     * Finds the controller system a key belongs to, first from the key itself. If that gives an
     * empty string (a key holding only a group name), it uses the matching control group instead.
     * Returns the empty string when neither source gives a system key.
     */
    public static String getSystemKey(String entityKey) {

        String system_key = UniversalKeyHelper_ControllerIdentifier.getSystemKeyFromKey(entityKey);

        if (system_key.equals(""))
        { // key contains only group name

            ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(entityKey);

            if (controlGroup != null)
            {
                system_key = controlGroup.getSystemKey();
            }
        }

        return system_key;
    }

    /**
     * Returns an empty array, never null, when the key has no system, the system has no secret
     * key, or encryption throws, so callers must check the length.
     */
    public byte[] encryptCommandData(WidgetCommandData widgetCommandData) {

        String entityKey = widgetCommandData.getEntityKey();

        String systemKey = getSystemKey(entityKey);

        if (systemKey.equals("")) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encryptCommandData() " + "RETURN, systemKey is empty, entityKey = " + entityKey);
            return new byte[0];
        }

        SecretKey systemSecretKey = ControllersSystemsManager.getInstance().getSecretKeyOfSystem(systemKey);

        if (systemSecretKey == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encryptCommandData() " + "RETURN, systemSecretKey == systemSecretKey" + ", systemKey = " + systemKey);
            return new byte[0];
        }

        byte[] widgetCommandDataBytes = DataBaseConverter.createByteArr(widgetCommandData);
        byte[] timeBytes = Converter.longToByteArray_8(widgetCommandData.getTime(), true);

        // Example: a 100-byte serialized command gives dataLength 2 + 100 + 8 = 110; the stored
        // length counts itself but not the CRC.
        int dataLength = LENGTH_OF_DATA_LENGTH + widgetCommandDataBytes.length + timeBytes.length;

        byte[] dataLengthBytes = Converter.intToByteArray_2(dataLength, true);

        byte[] dataWithoutCrc = new byte[dataLength];
        System.arraycopy(dataLengthBytes, 0, dataWithoutCrc, 0, LENGTH_OF_DATA_LENGTH);
        System.arraycopy(widgetCommandDataBytes, 0, dataWithoutCrc, LENGTH_OF_DATA_LENGTH, widgetCommandDataBytes.length);
        System.arraycopy(timeBytes, 0, dataWithoutCrc, LENGTH_OF_DATA_LENGTH + widgetCommandDataBytes.length , timeBytes.length);

        // The CRC covers the whole length, payload and time frame, so decryptCommandData can
        // detect a change to any of those bytes.
        byte[] crcBytes = Converter.intToByteArray_2(getCRC16(dataWithoutCrc), true);

        // Continuing the example: 110 + 2 = 112 bytes before the random bytes are added.
        byte[] dataWithCrc = new byte[dataLength + crcBytes.length];

        System.arraycopy(dataWithoutCrc, 0, dataWithCrc, 0, dataLength);
        System.arraycopy(crcBytes, 0, dataWithCrc, dataLength, crcBytes.length);

        byte[] dataWithRandom;

        // Random bytes are added before encryption; decryptCommandData must remove them with the
        // same 12 and 16 arguments or the frame offsets will not line up.
        dataWithRandom = SecurityUtils.addRandomBytes(dataWithCrc, 12, 16);

        byte[] encryptBytes;

        try {
            encryptBytes = mSecurity.synch_encrypt(dataWithRandom, systemSecretKey);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encryptCommandData() " + "Exception = " + e);
            return new byte[0];
        }

        return encryptBytes;
    }

    /**
     * Unlike encryptCommandData, the caller passes the system key directly. Returns
     * WidgetCommandData.createEmpty() on blank input, an unknown key, a decryption error, a bad
     * CRC, a time outside the window, or a deserialization error.
     */
    public WidgetCommandData decryptCommandData(String systemKey, byte[] commandData) {

        if (systemKey.equals("") || commandData == null || commandData.length == 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptCommandData() " + "RETURN, systemKey = " + systemKey + ", commandData = " + ((commandData == null)? "NULL" : Arrays.toString(commandData)));
            return WidgetCommandData.createEmpty();
        }

        SecretKey systemSecretKey = ControllersSystemsManager.getInstance().getSecretKeyOfSystem(systemKey);

        if (systemSecretKey == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptCommandData() " + "RETURN, systemSecretKey == systemSecretKey" + ", systemKey = " + systemKey);
            return WidgetCommandData.createEmpty();
        }

        byte[] decryptedBytes;

        byte[] dataWithoutRandom;

        byte[] dataWithCrc;

        byte[] widgetCommandDataSerializable;

        try {

            decryptedBytes = mSecurity.synch_decrypt(commandData, systemSecretKey);

            dataWithoutRandom = SecurityUtils.removeRandomBytes(decryptedBytes, 12, 16);

            byte[] dataLengthBytes = new byte[LENGTH_OF_DATA_LENGTH];
            System.arraycopy(dataWithoutRandom, 0, dataLengthBytes, 0, LENGTH_OF_DATA_LENGTH);
            // The length prefix marks where the CRC ends, so anything after dataLength + 2 bytes
            // is ignored. A length that is too large makes the arraycopy throw, and the catch
            // below handles it.
            int dataLength = Converter.byteArrayToInt(dataLengthBytes, false);

            dataWithCrc = new byte[dataLength + CRC_LENGTH];
            System.arraycopy(dataWithoutRandom, 0, dataWithCrc, 0, dataLength + CRC_LENGTH);

            // The CRC is checked first so that the timestamp is never read from a corrupted frame.
            if (!verifyCrc(dataWithCrc)) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptCommandData() " + "RETURN, crc is wrong, dataWithoutRandom = " + Converter.bytesToHex(dataWithCrc));
                return WidgetCommandData.createEmpty();
            }

            // Refuses commands stamped more than 40 minutes before this device's clock or later
            // than it, so an old blob is not accepted once it is outside the window.
            if (!verifyTime(dataWithCrc)) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptCommandData() " + "RETURN, time is wrong, dataWithoutRandom = " + Converter.bytesToHex(dataWithCrc));
                return WidgetCommandData.createEmpty();
            }

            widgetCommandDataSerializable = getWidgetCommandDataBytes(dataWithCrc);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptCommandData() " + "Exception = " + e + ", commandData = " + Arrays.toString(commandData));
            return WidgetCommandData.createEmpty();
        }

        WidgetCommandData widgetCommandData;
        try {
            // Deserialization has its own try block so that its failure is logged with the
            // extracted bytes rather than the ciphertext.
            widgetCommandData = (WidgetCommandData) DataBaseConverter.createObjectFromByteArr(widgetCommandDataSerializable);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptCommandData() serializable " + "Exception = " + e + ", serializable = " + Arrays.toString(widgetCommandDataSerializable));
            return WidgetCommandData.createEmpty();
        }

        return widgetCommandData;
    }

    /**
     * Compares the last two bytes with a CRC16 recomputed over everything before them. Any
     * exception, such as an array shorter than two bytes, counts as a mismatch.
     */
    private static boolean verifyCrc(byte[] dataWithCrc) {

        boolean verified;

        try {
            byte[] dataWithoutCrc = new byte[dataWithCrc.length - CRC_LENGTH];

            System.arraycopy(dataWithCrc, 0, dataWithoutCrc, 0, dataWithCrc.length - CRC_LENGTH );

            byte[] generatedCrc = Converter.intToByteArray_2(getCRC16(dataWithoutCrc), true);

            byte[] sourceCrc = new byte[CRC_LENGTH];
            System.arraycopy(dataWithCrc, dataWithCrc.length - CRC_LENGTH, sourceCrc, 0, CRC_LENGTH);

            verified = Arrays.equals(generatedCrc, sourceCrc);
        } catch (Exception e) {
            verified = false;
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyCrc() " + "Exception = " + e + ", dataWithCrc = " + Converter.bytesToHex(dataWithCrc));
        }

        return verified;
    }

    /**
     * The time sits in the eight bytes just before the CRC. Example: with now = 10,000,000 ms,
     * accepted times run from 7,600,000 to 10,000,000 inclusive.
     */
    private static boolean verifyTime(byte[] dataWithCrc) {

        boolean verified = false;

        try {
            byte[] timeBytesArr = new byte[TIME_LENGTH];
            System.arraycopy(dataWithCrc, dataWithCrc.length - CRC_LENGTH - TIME_LENGTH, timeBytesArr, 0, TIME_LENGTH);

            long time = Converter.byteArrayToLong(timeBytesArr, false);

            long currentTimeMillis = System.currentTimeMillis();

            if (time >= currentTimeMillis - CORRECT_TIMEOUT_MILLISECOND && time <= currentTimeMillis) {
                verified = true;
            }
        } catch (Exception e) {
            verified = false;
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyTime() " + "Exception = " + e + ", data = " + Converter.bytesToHex(dataWithCrc));
        }

        return verified;
    }

    /**
     * Removes the two-byte length prefix and the trailing time and CRC; the 112-byte example frame
     * gives 112 - 12 = 100 bytes. If the frame is too short, it logs and returns an empty array.
     */
    private static byte[] getWidgetCommandDataBytes(byte[] dataWithCrc) {

        byte[] widgetCommandDataBytes;

        try {
            widgetCommandDataBytes = new byte[dataWithCrc.length - LENGTH_OF_DATA_LENGTH - CRC_LENGTH - TIME_LENGTH];
            System.arraycopy(dataWithCrc, LENGTH_OF_DATA_LENGTH, widgetCommandDataBytes, 0, widgetCommandDataBytes.length);
        } catch (Exception e) {
            widgetCommandDataBytes = new byte[0];
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getWidgetCommandDataBytes() " + "Exception = " + e + ", data = " + Converter.bytesToHex(dataWithCrc));
        }

        return widgetCommandDataBytes;
    }

    /**
     * Uses a new CRC16 on every call, so no state carries over between computations.
     */
    private static int getCRC16(byte[] data) {
        CRC16 crc16 = new CRC16();
        crc16.update(data, 0, data.length);
        return crc16.getValue();
    }

    /**
     * Returns null for a group key (no channel number) or for a channel missing from the map;
     * otherwise returns true when the value is non-zero. Callers must handle all three states of
     * the Boolean.
     */
    public static Boolean isChannelOn(String key, Map<Integer, Integer> channelsValues) {

        Boolean isOn = null;

        int channel_number = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(key);

        if (channel_number == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
            // it's group, return null
            return isOn;
        }

        Integer v = channelsValues.get(channel_number);

        if (v != null) {
            isOn = (v != 0);
        }

        return isOn;
    }

    /**
     * Returns null for a group key, the UI countdown text when the channel value is a countdown
     * timer, and an empty string when the channel is missing or is not a timer.
     */
    public static String getCountdownValue(String key, Map<Integer, Integer> channelsValues) {

        String value = null;

        int channel_number = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(key);

        if (channel_number == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
            // it's group, return null
            return value;
        }

        Integer v = channelsValues.get(channel_number);

        if (v != null && ChannelsHelper.isChannelValueCountdownTimer(v)) {
            value = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(v);
        } else {
            value = "";
        }

        return value;
    }

}
