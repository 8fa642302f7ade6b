package com.mivolin.core_1msmartphone.model.config.pack.notifications;

import com.mivolin.core_1msmartphone.utils.Converter;

/**
 * Signature layout: one length byte, then up to 64 UTF-8 bytes of signature. For example, a
 * 70-byte signature is stored as the byte 64 followed by its first 64 bytes.
 */
public class SignaturePacker {

    /**
     * The 64-byte cap keeps the length within its single byte.
     */
    private static final int SIGNATURE_MAX_LENGTH = 64;
    public static final int BYTES_COUNT_SIGNATURE_LENGTH = 1;

    static byte[] packSignature(String signatureStr) {
        // преобразуем строку подписи в массив в кодировке UTF-8
        byte[] signatureUtf8 = Converter.stringUtf8ToByteArray(signatureStr);

        int finalSignatureLength = signatureUtf8.length;

        // если данные в текущем значении подписи больше 64 байт, обрезаем результат
        if (signatureUtf8.length > SIGNATURE_MAX_LENGTH) {
            finalSignatureLength = SIGNATURE_MAX_LENGTH;
        }

        // создаем массив для данных подписи
        byte[] packedData = new byte[finalSignatureLength + BYTES_COUNT_SIGNATURE_LENGTH];

        // записываем длину подписи в начало
        packedData[0] = (byte) finalSignatureLength;

        // записываем сам текст подписи
        System.arraycopy(signatureUtf8, 0, packedData, 1, finalSignatureLength);

        return packedData;
    }

}
