/*
 * Wraps a task's payload into the encrypted datagram sent to the server. buildPacket lays out the
 * time, the command code, the payload, the same time again and a CRC. It then encrypts the whole
 * array with the key from ServerUtils.getSecretKey. The CRC can be computed only after every other
 * field is in place. Encryption must come last because the CRC covers the plaintext.
 */
package com.mivolin.core_1msmartphone.model.server.tasks;

import com.mivolin.core_1msmartphone.model.protocols.CRC16;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.model.server.ServerUtils;
import com.mivolin.core_1msmartphone.model.time.ImTimeHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

/**
 * строим пакет для задачи
 */
class ServerTaskPacketBuilder {
    private static final String TAG = "1m_" + "cPacketBuilder";
    private static final String TAG_LOG = "cPacketBuilder ";

    // пакет всегда начинается с указания времени
    private static final int TIME_LENGTH = 8;

    // в пакете затем идет код задачи
    private static final int TASK_CODE_LENGTH = 1;

    // в самом конце идет проверка CRC; !!! посчитать ее можно только после того, как все остальное записано в массив !!!
    private static final int CRC_LENGTH = 2;

    /**
     * строим пакет для задачи
     * @param taskCode - наш собственный код задачи (в нем версия, тип оборудования, комманды)
     * @param taskData
     * @return
     */
    static byte[] buildPacket(byte taskCode, byte[] taskData) {
        // A null payload is only logged; it is then treated as zero length and the packet is still
        // built.
        if (taskData == null)
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "buildPacket() RETURN, taskData == NULL, taskCode = " + taskCode);

        byte[] bytesTimes       = createBytesTimes();

        // работаем с массивом данных
        int taskDataLength = taskData == null ? 0 : taskData.length;
        // Size is 8 + 1 + data + 8 + 2. A 49-byte mobile-info payload gives 68 bytes and an empty
        // ping payload gives 19, both before encryption.
        byte[] result = new byte[TIME_LENGTH + TASK_CODE_LENGTH + taskDataLength + TIME_LENGTH + CRC_LENGTH];

        int beginIndexTime1 = 0;
        System.arraycopy(bytesTimes, 0, result, beginIndexTime1, TIME_LENGTH);
        int beginIndexTaskCode = beginIndexTime1 + TIME_LENGTH;
        result[beginIndexTaskCode] = taskCode;

        int beginIndexTaskData = beginIndexTaskCode + TASK_CODE_LENGTH;
        if (taskDataLength != 0)
            System.arraycopy(taskData, 0, result, beginIndexTaskData, taskDataLength);
        int beginIndexTime2 = beginIndexTaskData + taskDataLength;
        // The trailer reuses the header's time bytes, so both copies are identical.
        System.arraycopy(bytesTimes, 0, result, beginIndexTime2, TIME_LENGTH);

        // The CRC slot is still zero here, and getCRC16 leaves out the last two bytes, so the sum
        // covers the header, code, payload and trailer.
        byte[] bytesCrc         = createCrc(result);
        int beginIndexCrc = beginIndexTime2 + TIME_LENGTH;
        System.arraycopy(bytesCrc, 0, result, beginIndexCrc, CRC_LENGTH);

        // The plaintext is replaced by the encrypted array; if encryption fails this becomes an
        // empty array.
        result = encrypt_packet(result);

        return result;
    }

    private static byte[] createBytesTimes() {
        // The returned array must hold at least TIME_LENGTH bytes, since eight are copied and
        // fewer make arraycopy throw.
        return ImTimeHelper.getCurrentTimeForDevice_Sec();
    }

    private static byte[] createCrc(byte[] taskData) {
        byte[] bytesCrc = new byte[CRC_LENGTH];
        // If the CRC calculation throws, the two zero bytes allocated above are returned instead.
        try {
            int calculatedCRC = getCRC16(taskData);
            bytesCrc = Converter.intToByteArray_2(calculatedCRC, true);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCrc() Exception = " + ex);
            ex.printStackTrace();
        }

        return bytesCrc;
    }

    // CRC считается по всему пакету, кроме последних двух байт, отведенных под саму CRC
    private static int getCRC16(byte[] shortMessage) {
        CRC16 crc = new CRC16();
        // Expects the whole packet, including its two trailing CRC bytes, which are excluded from
        // the sum.
        crc.update(shortMessage, 0, shortMessage.length - 2);
        return crc.getValue();
    }

    private static byte[] encrypt_packet(byte[] decryptedData) {
        SecretKey secretKey = ServerUtils.getSecretKey();

        // Stays empty when synch_encrypt throws one of the three caught exceptions, so the caller
        // gets a zero-length packet.
        byte [] encryptedData = new byte[0];
        Security security = new Security();
        try {
            encryptedData = security.synch_encrypt(decryptedData, secretKey);
        } catch (InvalidKeyException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encrypt_packet() Exception = " + e + ", decryptedData = " + decryptedData);
        } catch (IllegalBlockSizeException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encrypt_packet() Exception = " + e + ", decryptedData = " + decryptedData);
        } catch (BadPaddingException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encrypt_packet() Exception = " + e + ", decryptedData = " + decryptedData);
        }

        return encryptedData;
    }
}
