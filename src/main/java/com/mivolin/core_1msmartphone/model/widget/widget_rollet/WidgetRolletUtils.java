/*
 * Builds and checks the encrypted byte packet that carries a WidgetCommandData, and resolves which
 * controller system's key it uses. encryptCommandData serializes the command into [2-byte
 * length][serialized command][8-byte time][2-byte CRC16], pads it with random bytes and encrypts
 * it with the system's secret key. decryptCommandData undoes those steps in reverse order. It then
 * rejects packets whose CRC fails or whose time falls outside a 40-minute window before the
 * current time. Both directions share the length constants below, so the layout must be changed in
 * both places together. A small static helper also reads a channel's on/off state from a mode map.
 */
package com.mivolin.core_1msmartphone.model.widget.widget_rollet;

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

public class WidgetRolletUtils {

    private static WidgetRolletUtils mInstance;

    private static final String TAG = "1m_cWidgetRolletannelUtils";
    private static final String TAG_LOG = "cWidgetRolletannelUtils ";

    /**
     * One Security object per singleton, used for both encryption and decryption.
     */
    private Security mSecurity = new Security();

    /**
     * Field sizes of the packet layout in bytes: the length header, the trailing CRC and the time
     * stamp that sits just before the CRC.
     */
    private static int LENGTH_OF_DATA_LENGTH = 2;
    private static int CRC_LENGTH = 2;
    private static int TIME_LENGTH = 8;
    /**
     * 2,400,000 ms is 40 minutes, the oldest age a decrypted command may have.
     */
    private static int CORRECT_TIMEOUT_MILLISECOND = 2_400_000;

    private WidgetRolletUtils() {

    }

    public static synchronized WidgetRolletUtils getInstance() {
        if (mInstance == null) {
            mInstance = new WidgetRolletUtils();
        }

        return mInstance;
    }

    /**
     * Looks the key up through the universal key helper first, then through the control groups; an
     * empty string means neither source knows the entity, and callers treat it as failure.
     */
    public static String getSystemKey(String entityKey) {
        String systemKey = UniversalKeyHelper_ControllerIdentifier.getSystemKeyFromKey(entityKey);
        if (!systemKey.equals("")) {
            return systemKey;
        }

        ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(entityKey);
        if (controlGroup != null) {
            return controlGroup.getSystemKey();
        }

        return "";
    }

    /**
     * Returns an empty array when the system key or secret key cannot be found, and also when
     * encryption throws, so callers must check the length before sending.
     */
    public byte[] encryptCommandData(WidgetCommandData widgetCommandData) {
        String entityKey = widgetCommandData.getEntityKey();

        String systemKey = getSystemKey(entityKey);
        if (systemKey.equals("")) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encryptCommandData() RETURN, systemKey is empty, entityKey = " + entityKey);
            return new byte[]{};
        }

        SecretKey systemSecretKey = ControllersSystemsManager.getInstance().getSecretKeyOfSystem(systemKey);
        if (systemSecretKey == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encryptCommandData() RETURN, systemSecretKey == systemSecretKey, systemKey = " + systemKey);
            return new byte[]{};
        }

        byte[] bytesWidgetCommandData = DataBaseConverter.createByteArr(widgetCommandData);

        byte[] bytesTime = Converter.longToByteArray_8(widgetCommandData.getTime(), true);
        // The value written into the header counts the header itself, the payload and the time,
        // but not the CRC. A 100-byte serialized command gives 100 + 8 + 2 = 110, and 112 bytes
        // once the CRC is appended.
        int dataLength = bytesWidgetCommandData.length + bytesTime.length + LENGTH_OF_DATA_LENGTH;

        byte[] bytesLengthOfData = Converter.intToByteArray_2(dataLength, true);

        byte[] lengthOfDataAndAllData = new byte[dataLength];

        System.arraycopy(bytesLengthOfData, 0, lengthOfDataAndAllData, 0, LENGTH_OF_DATA_LENGTH);
        System.arraycopy(bytesWidgetCommandData, 0, lengthOfDataAndAllData, LENGTH_OF_DATA_LENGTH, bytesWidgetCommandData.length);
        System.arraycopy(bytesTime, 0, lengthOfDataAndAllData, LENGTH_OF_DATA_LENGTH + bytesWidgetCommandData.length, bytesTime.length);

        // The CRC covers the header, the payload and the time, so the decrypt side must check it
        // over the same bytes, starting at offset 0.
        int crc = getCRC16(lengthOfDataAndAllData);
        byte[] crcBytes = Converter.intToByteArray_2(crc, true);

        byte[] bytesCommandWithCrc = new byte[crcBytes.length + dataLength];

        System.arraycopy(lengthOfDataAndAllData, 0, bytesCommandWithCrc, 0, dataLength);
        System.arraycopy(crcBytes, 0, bytesCommandWithCrc, dataLength, crcBytes.length);

        // The padding is added after the CRC and before encryption, so decryption has to remove it
        // with the same 12 and 16 arguments before the header can be read.
        bytesCommandWithCrc = SecurityUtils.addRandomBytes(bytesCommandWithCrc, 12, 16);

        byte[] encrCommandWithCrc = new byte[]{};

        try {
            encrCommandWithCrc = mSecurity.synch_encrypt(bytesCommandWithCrc, systemSecretKey);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encryptCommandData() Exception = " + e);
        }

        return encrCommandWithCrc;
    }

    /**
     * Every rejection returns WidgetCommandData.createEmpty() instead of null: a blank key, empty
     * input, an unknown system, a bad CRC, a stale time or any exception.
     */
    public WidgetCommandData decryptCommandData(String systemKey, byte[] encrData) {
        if (systemKey.equals("") || encrData == null || encrData.length == 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptCommandData() RETURN, systemKey = " + systemKey + ", commandData = " + (encrData == null ? "NULL" : Arrays.toString(encrData)));
            return WidgetCommandData.createEmpty();
        }

        SecretKey systemSecretKey = ControllersSystemsManager.getInstance().getSecretKeyOfSystem(systemKey);
        if (systemSecretKey == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptCommandData() RETURN, systemSecretKey == systemSecretKey, systemKey = " + systemKey);
            return WidgetCommandData.createEmpty();
        }

        byte[] serializable = new byte[0];
        try {
            byte[] bytesCommandWithCrc = mSecurity.synch_decrypt(encrData, systemSecretKey);
            bytesCommandWithCrc = SecurityUtils.removeRandomBytes(bytesCommandWithCrc, 12, 16);

            byte[] bytesLengthOfData = new byte[LENGTH_OF_DATA_LENGTH];
            System.arraycopy(bytesCommandWithCrc, 0, bytesLengthOfData, 0, LENGTH_OF_DATA_LENGTH);

            int lengthOfData = Converter.byteArrayToInt(bytesLengthOfData, false);

            // The header value plus the two CRC bytes gives the packet end; bytes after that point
            // are left out of dataWithCrc.
            int dataLength = lengthOfData + CRC_LENGTH;

            byte[] dataWithCrc = new byte[dataLength];

            System.arraycopy(bytesCommandWithCrc, 0, dataWithCrc, 0, dataLength);

            boolean isCrcCorrect = verifyCrc(dataWithCrc);
            if (!isCrcCorrect) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptCommandData() RETURN, crc is wrong, dataWithoutRandom = " + Converter.bytesToHex(dataWithCrc));
                return WidgetCommandData.createEmpty();
            }

            // Time is checked only after the CRC passes, so its 8 bytes are known to be intact.
            boolean isTimeCorrect = verifyTime(dataWithCrc);
            if (!isTimeCorrect) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptCommandData() RETURN, time is wrong, dataWithoutRandom = " + Converter.bytesToHex(dataWithCrc));
                return WidgetCommandData.createEmpty();
            }

            serializable = getWidgetCommandDataBytes(dataWithCrc);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptCommandData() Exception = " + e + ", commandData = " + Arrays.toString(encrData));
            return WidgetCommandData.createEmpty();
        }

        // If deserialization throws, the empty object created here is what gets returned.
        WidgetCommandData widgetCommandData = WidgetCommandData.createEmpty();
        try {
            widgetCommandData = (WidgetCommandData) DataBaseConverter.createObjectFromByteArr(serializable);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptCommandData() serializable Exception = " + e  + ", serializable = " + Arrays.toString(serializable));
        }

        return widgetCommandData;
    }

    /**
     * Recomputes CRC16 over every byte except the last two and compares the two encodings byte by
     * byte. An exception, for example from an array shorter than two bytes, leaves the result
     * false.
     */
    private static boolean verifyCrc(byte[] dataWithCrc) {
        boolean isCorrect = false;

        try {
            int sizeDataWithoutCrc = dataWithCrc.length - CRC_LENGTH;

            byte[] dataWithoutCrc = new byte[sizeDataWithoutCrc];
            System.arraycopy(dataWithCrc, 0, dataWithoutCrc, 0, sizeDataWithoutCrc);

            int crc = getCRC16(dataWithoutCrc);
            byte[] bytesCrc = Converter.intToByteArray_2(crc, true);

            byte[] bytesCrcReceived = new byte[CRC_LENGTH];
            System.arraycopy(dataWithCrc, dataWithCrc.length - CRC_LENGTH, bytesCrcReceived, 0, CRC_LENGTH);

            isCorrect = Arrays.equals(bytesCrc, bytesCrcReceived);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyCrc() Exception = " + e + ", dataWithCrc = " + Converter.bytesToHex(dataWithCrc));
        }

        return isCorrect;
    }

    /**
     * The time stamp is the 8 bytes just before the CRC. It is accepted only when it lies between
     * now − 2,400,000 ms and now, inclusive. With now = 10,000,000 that is 7,600,000 to
     * 10,000,000, so a future time is rejected as well.
     */
    private static boolean verifyTime(byte[] dataWithCrc) {
        boolean isCorrect = false;

        try {
            byte[] bytesTime= new byte[TIME_LENGTH];
            System.arraycopy(dataWithCrc, dataWithCrc.length - CRC_LENGTH - TIME_LENGTH, bytesTime, 0, TIME_LENGTH);

            long timeMillisec = Converter.byteArrayToLong(bytesTime, false);
            long currentTimeMilisec = System.currentTimeMillis();

            isCorrect = timeMillisec >= (currentTimeMilisec - CORRECT_TIMEOUT_MILLISECOND) &&
                    timeMillisec <= currentTimeMilisec;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyTime() Exception = " + e + ", data = " + Converter.bytesToHex(dataWithCrc));
        }

        return isCorrect;
    }

    /**
     * The payload lies between the 2-byte header and the time. For a 112-byte packet that is 112 −
     * 2 − 2 − 8 = 100 bytes, copied from offset 2.
     */
    private static byte[] getWidgetCommandDataBytes(byte[] dataWithCrc) {
        byte[] serializable;

        try {
            int sizeSerializable = dataWithCrc.length - LENGTH_OF_DATA_LENGTH - CRC_LENGTH - TIME_LENGTH;

            serializable = new byte[sizeSerializable];
            System.arraycopy(dataWithCrc, LENGTH_OF_DATA_LENGTH, serializable, 0, sizeSerializable);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getWidgetCommandDataBytes() Exception = " + e + ", data = " + Converter.bytesToHex(dataWithCrc));
            serializable = new byte[]{};
        }

        return serializable;
    }

    /**
     * A new CRC16 is created on every call, so no state carries over between checksums.
     */
    private static int getCRC16(byte[] data) {
        CRC16 crc16 = new CRC16();
        crc16.update(data, 0, data.length);
        return crc16.getValue();
    }



    //-------------------------------------------------------- Static Methods



    public static Boolean isChannelOn(int channelId, Map<Integer, Integer> channelIdsAndModes) {
        // Returns null when the channel has no entry in the map, so callers can tell an unknown
        // state from off. Otherwise any positive mode means on: mode 0 gives false and mode 3
        // gives true.
        Integer mode = channelIdsAndModes.get(channelId);

        if (mode == null) {
            return null;

        } else {
            return mode > 0;
        }
    }
}
