/*
 * Packs a WidgetCommandData into an encrypted blob under the secret key of the controllers system
 * that owns its entity, and unpacks it again. The object is serialized and framed as a 2-byte
 * length, the serialized bytes, an 8-byte timestamp and a 2-byte CRC16, then padded with random
 * bytes via SecurityUtils and encrypted with Security. Decryption undoes each step, checks the CRC
 * and a 40-minute timestamp window, and deserializes the object. Failures are reported as an empty
 * array or WidgetCommandData.createEmpty(), not as exceptions. isChannelOn separately reads one
 * channel's state from a channel map.
 */
package com.mivolin.core_1msmartphone.model.widget.widget_impulse_channel;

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

/**
 * Encrypts and decrypts widget command data with the secret key of the controllers system.
 */
public class WidgetImpulseChannelUtils {

    private static final String TAG = "1m" + "_c" + "WidgetImpulseChannelUtils";
    private static final String TAG_LOG = "c" + "WidgetImpulseChannelUtils" + " ";

    private static WidgetImpulseChannelUtils mInstance;

    /**
     * Maximum age of a decrypted command's timestamp: 2400000 ms, which is 40 minutes.
     */
    private static int CORRECT_TIMEOUT_MILLISECOND = 2400000;

    /**
     * Byte sizes of the frame fields; the length field counts itself, the object and the time, but
     * not the CRC.
     */
    private static int CRC_LENGTH = 2;
    private static int LENGTH_OF_DATA_LENGTH = 2;
    private static int TIME_LENGTH = 8;

    /**
     * One Security instance, reused by every encrypt and decrypt call on the singleton.
     */
    private Security mSecurity;

    private WidgetImpulseChannelUtils(){

        mSecurity = new Security();
    }

    public synchronized static WidgetImpulseChannelUtils getInstance(){

        if (mInstance == null){

            mInstance = new WidgetImpulseChannelUtils();
        }

        return mInstance;
    }

    /**
     * Tries to parse the system key straight out of the entity key, then falls back to the control
     * group registered under that key. It returns an empty string when neither yields one, and
     * encryptCommandData treats that as no system.
     */
    public static String getSystemKey(String entityKey){

        String systemKey = UniversalKeyHelper_ControllerIdentifier.getSystemKeyFromKey(entityKey);

        if (!systemKey.equals("")) {

            return systemKey;
        }

        ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(entityKey);

        if (controlGroup != null){

            return controlGroup.getSystemKey();
        }

        return "";
    }

    /**
     * Returns the ciphertext, or an empty array when no system key or secret key is found or
     * encryption throws. For example, 100 serialized bytes give dataLength 2 + 100 + 8 = 110,
     * which becomes a 112-byte frame once the CRC is added, before padding and encryption.
     */
    public byte[] encryptCommandData(WidgetCommandData widgetCommandData){

        String entityKey = widgetCommandData.getEntityKey();
        String systemKey = getSystemKey(entityKey);

        if(systemKey.equals("")){

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encryptCommandData() RETURN, systemKey is empty, entityKey = " + entityKey);
            return new byte[0];
        }

        SecretKey systemSecretKey = ControllersSystemsManager.getInstance().getSecretKeyOfSystem(systemKey);

        if (systemSecretKey == null){

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encryptCommandData() RETURN, systemSecretKey == systemSecretKey, systemKey = " + systemKey);
            return new byte[0];
        }

        byte[] serializable = DataBaseConverter.createByteArr(widgetCommandData);

        byte[] time = Converter.longToByteArray_8(widgetCommandData.getTime(), true);

        // Because the length counts its own two bytes, the decoder can copy exactly dataLength +
        // CRC_LENGTH bytes from the start of the frame.
        int dataLength = LENGTH_OF_DATA_LENGTH + serializable.length + time.length;
        byte[] length = Converter.intToByteArray_2(dataLength, true);

        byte[] data = new byte[dataLength]; // length + serializable + time

        System.arraycopy(length, 0, data, 0, LENGTH_OF_DATA_LENGTH);
        System.arraycopy(serializable, 0, data, LENGTH_OF_DATA_LENGTH, serializable.length);
        System.arraycopy(time, 0, data, LENGTH_OF_DATA_LENGTH + serializable.length, time.length);

        // The CRC covers the length, the object and the time, and is appended after them.
        byte[] crc = getCRC16(data);

        byte[] dataWithCrc = new byte[dataLength + crc.length];

        System.arraycopy(data, 0, dataWithCrc, 0, dataLength);
        System.arraycopy(crc, 0, dataWithCrc, dataLength, crc.length);

        // decryptCommandData strips the padding with the same 12 and 16 arguments, so the two
        // pairs must stay equal.
        byte[] dataWithRandom = SecurityUtils.addRandomBytes(dataWithCrc, 12, 16);

        byte[] encryptData;

        try {

            encryptData = mSecurity.synch_encrypt(dataWithRandom, systemSecretKey);

        } catch (Exception e){

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encryptCommandData() Exception = " + e);
            return new byte[0];
        }

        return encryptData;
    }

    /**
     * Uses the system key passed in rather than resolving it. Empty input, a missing key, a bad
     * CRC, a stale or future timestamp, or any exception all yield
     * WidgetCommandData.createEmpty(), never null.
     */
    public WidgetCommandData decryptCommandData(String systemKey, byte[] commandData){

        if (systemKey.equals("") || commandData == null || commandData.length == 0){

            String strCommandData = commandData == null ? "NULL" : Arrays.toString(commandData);
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptCommandData() RETURN, systemKey = " + systemKey + ", commandData = " + strCommandData);
            return WidgetCommandData.createEmpty();
        }

        SecretKey systemSecretKey = ControllersSystemsManager.getInstance().getSecretKeyOfSystem(systemKey);

        if (systemSecretKey == null){

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptCommandData() RETURN, systemSecretKey == systemSecretKey, systemKey = " + systemKey);
            return WidgetCommandData.createEmpty();
        }

        byte[] serializable;

        try {

            byte[] dataWithoutEncryption = mSecurity.synch_decrypt(commandData, systemSecretKey);
            byte[] dataWithoutRandom = SecurityUtils.removeRandomBytes(dataWithoutEncryption, 12, 16);

            byte[] length = new byte[LENGTH_OF_DATA_LENGTH];
            System.arraycopy(dataWithoutRandom, 0, length, 0, LENGTH_OF_DATA_LENGTH);

            // The length prefix marks where the frame ends: 110 in the example gives a 112-byte
            // copy, and bytes past the CRC are ignored. A length larger than the buffer makes
            // arraycopy throw, which the catch below turns into the empty result.
            int dataLength = Converter.byteArrayToInt(length, false);

            byte[] dataWithCrc = new byte[dataLength + CRC_LENGTH];
            System.arraycopy(dataWithoutRandom, 0, dataWithCrc, 0, dataLength + CRC_LENGTH);

            boolean isCorrectCRC = verifyCrc(dataWithCrc);

            if (!isCorrectCRC){

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptCommandData() RETURN, crc is wrong, dataWithoutRandom = " + Converter.bytesToHex(dataWithCrc));
                return WidgetCommandData.createEmpty();
            }

            // The time is checked only after the CRC has passed, so it is read from an intact
            // frame.
            boolean isCorrectTime = verifyTime(dataWithCrc);

            if (!isCorrectTime){

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptCommandData() RETURN, time is wrong, dataWithoutRandom = " + Converter.bytesToHex(dataWithCrc));
                return WidgetCommandData.createEmpty();
            }

            serializable = getWidgetCommandDataBytes(dataWithCrc);

        } catch (Exception e){

            String strCommandData = Arrays.toString(commandData);

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptCommandData() Exception = " + e + ", commandData = " + strCommandData);
            return WidgetCommandData.createEmpty();
        }

        WidgetCommandData widgetCommandData;

        try {

            // Bytes holding another type make the cast throw, and the catch returns the empty
            // result.
            widgetCommandData = (WidgetCommandData) DataBaseConverter.createObjectFromByteArr(serializable);

        } catch (Exception e) {

            String strSerializable = Arrays.toString(serializable);
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptCommandData() serializable Exception = " + e + ", serializable = " + strSerializable);
            return WidgetCommandData.createEmpty();
        }

        return widgetCommandData;
    }

    /**
     * Recomputes CRC16 over all bytes except the last two and compares it with those two bytes.
     * Input shorter than 2 bytes gives a negative array size, which throws and returns false.
     */
    private static boolean verifyCrc(byte[] data){

        try {

            byte[] dataWithoutCrc = new byte[data.length - CRC_LENGTH];

            System.arraycopy(data, 0, dataWithoutCrc, 0, dataWithoutCrc.length);

            byte[] correctCrc = getCRC16(dataWithoutCrc);

            byte[] crc = new byte[CRC_LENGTH];

            System.arraycopy(data, data.length - CRC_LENGTH, crc, 0, crc.length);

            return Arrays.equals(correctCrc, crc);

        } catch (Exception e){

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyCrc() Exception = " + e + ", dataWithCrc = " + Converter.bytesToHex(data));
            return false;
        }
    }

    /**
     * Reads the 8 bytes just before the CRC and accepts them only within now − 2400000 to now. A
     * stamp of now − 1000 passes, while one 1 ms in the future or 41 minutes old fails.
     */
    private static boolean verifyTime(byte[] data){

        try {

            byte[] time = new byte[TIME_LENGTH];
            System.arraycopy(data, data.length - CRC_LENGTH - TIME_LENGTH, time, 0, time.length);
            long timeInMillis = Converter.byteArrayToLong(time, false);

            long currentTime = System.currentTimeMillis();

            boolean isValidTime = timeInMillis >= (currentTime - CORRECT_TIMEOUT_MILLISECOND) && timeInMillis <= currentTime;

            return isValidTime;

        } catch (Exception e){

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyTime() Exception = " + e + ", data = " + Converter.bytesToHex(data));
            return false;
        }
    }

    /**
     * Strips the 2-byte length at the front and the 10 bytes of time and CRC at the end: 112 bytes
     * give 112 − 2 − 2 − 8 = 100 serialized bytes. Input too short to hold them returns an empty
     * array.
     */
    private static byte[] getWidgetCommandDataBytes(byte[] data){

        try {

            int serializableLength = data.length - LENGTH_OF_DATA_LENGTH - CRC_LENGTH - TIME_LENGTH;

            byte[] serializable = new byte[serializableLength];

            System.arraycopy(data, LENGTH_OF_DATA_LENGTH, serializable, 0, serializable.length);

            return serializable;

        } catch (Exception e){

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getWidgetCommandDataBytes() Exception = " + e + ", data = " + Converter.bytesToHex(data));
            return new byte[0];
        }
    }

    /**
     * Both the writer and verifyCrc get their bytes from this method, so the two sides always
     * encode the CRC value the same way.
     */
    private static byte[] getCRC16(byte[] dataWithoutCrc){

        CRC16 crc = new CRC16();
        crc.update(dataWithoutCrc, 0, dataWithoutCrc.length);

        int crcValue = crc.getValue();

        byte[] crcBytes = Converter.intToByteArray_2(crcValue, true);

        return crcBytes;
    }

    /**
     * Returns null when the key has no channel number or the map lacks that channel; otherwise any
     * value above zero means on. A map {3→0} gives false for channel 3, and {3→5} gives true.
     */
    public static Boolean isChannelOn(String entityKey, Map<Integer, Integer> channels){

        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(entityKey);

        if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED){

            return null;
        }

        Integer value = channels.get(channelNumber);

        Boolean isOn = value == null ? null : value > 0;

        return isOn;
    }
}
