/*
 * Wraps the javax.crypto calls used to protect messages: RSA with PKCS#1 padding, split into
 * key-sized chunks, for data under a public/private key pair, and AES for bulk data under a
 * session key. Each instance owns two Cipher objects created in its constructor. The SecureRandom,
 * the export/import key and the class lock are static and shared by every instance. Static helpers
 * build 128-bit AES keys from generator output, from raw bytes or from a SHA-1 hash of an
 * identifier, and hash strings to lowercase hex. The AES cipher calls and the three generate
 * methods lock on Security.class; the RSA methods do not.
 */
package com.mivolin.core_1msmartphone.model.security;

import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Класс безопасности
 */
@SuppressWarnings({"unused", "WeakerAccess", "UnusedReturnValue"})
public class Security {
    private static final String TAG = "1m_" + Security.class.getSimpleName();
    private static final String TAG_LOG = Security.class.getSimpleName() + " ";

    // Length in bytes of the AES keys built here: generated and hashed keys are cut to their first
    // 16 bytes, which gives 128 bits.
    public static final int BLOCKS_SIZE = 16;

    // Static, so one key is shared by all instances and threads; it is null until
    // generateExportSecretKey or createExportImportSecretKeyByBytes sets it.
    private static SecretKey exportImportSecretKey; // Ключ для операции Export/Import
    private static SecureRandom rand = new SecureRandom();
    // In bits: 512 / 8 = 64 bytes per RSA ciphertext block, and 64 - 11 = 53 bytes of plaintext at
    // most per block after PKCS#1 padding.
    private static int asynchKeySize = 512; // размер ключа для RSA

    // Асимметричное шифрование
    private Cipher asynchCipher = null;
    // Симметричное шифрование
    private Cipher synchCipher = null;

    // The nextInt result is discarded; the call only draws once from the shared generator before
    // any key is made.
    public Security() {
        // инициализируем генератор случайных чисел
        rand.nextInt();

        // If a lookup fails the exception is only logged and that field stays null; only
        // synch_encrypt re-creates its cipher later.
        try {
            asynchCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            synchCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "Security() Exception = " + e);
        }
    }

    // Асимметричное дешифрование
    public final byte[] asynch_decrypt(byte[] messageBytes, PrivateKey key) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

        Object[] blocksOfData;

        // One slot per 64-byte ciphertext block, so 128 input bytes give 2 blocks; the input is
        // expected to be whole blocks, as asynch_encrypt produces.
        blocksOfData = new Object[messageBytes.length / (asynchKeySize / 8)];
        int length_all = 0;
        int index_message = 0;
        int index_blocksOfData = 0;

        while (index_message < messageBytes.length) {

            byte[] temp = new byte[asynchKeySize / 8];
            System.arraycopy(messageBytes, index_message, temp, 0, temp.length);
            index_message += temp.length;

            // Re-initialised for every chunk, so each 64-byte block is decrypted as a separate RSA
            // message.
            asynchCipher.init(Cipher.DECRYPT_MODE, key);
            byte[] data = asynchCipher.doFinal(temp);

            blocksOfData[index_blocksOfData] = data;
            index_blocksOfData++;

            // Each decrypted block holds at most 53 bytes; the running total sizes the joined
            // result.
            length_all += ((byte[]) blocksOfData[index_blocksOfData - 1]).length;

        }

        byte[] allData = new byte[length_all];

        int index_allData = 0;
        for (int i = 0; i < blocksOfData.length; i++) {
            System.arraycopy((byte[]) blocksOfData[i], 0, allData, index_allData, ((byte[]) blocksOfData[i]).length);
            index_allData += ((byte[]) blocksOfData[i]).length;
        }

        return allData;
    }

    // Асимметричное шифрование
    public final byte[] asynch_encrypt(byte[] messageBytes, PublicKey key) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

        Object[] blocksOfData;
        double blocksNumber;

        //  Разбиваем сообщение на блоки

        blocksNumber = (double) messageBytes.length / ((asynchKeySize / 8) - 11);

        // A partial last chunk adds one block. For 100 bytes: 100 / 53 = 1.89, remainder 47 > 0,
        // so 2.89, which the cast below truncates to 2.
        if ((messageBytes.length % ((asynchKeySize / 8) - 11)) > 0) {
            blocksNumber++;
        }

        blocksOfData = new Object[(int) blocksNumber];

        int bytesLeft = messageBytes.length;
        int index_blocksOfData = 0;

        while (bytesLeft > 0.) {
            int length;

            // A full 53-byte chunk is taken only while more than 53 bytes remain; otherwise the
            // rest is taken. For 106 bytes this yields 53 then 53.
            if (bytesLeft / (double) ((asynchKeySize / 8) - 11) > 1.) {
                length = (asynchKeySize / 8) - 11;
            } else {
                length = bytesLeft;
            }

            byte[] temp = new byte[length];
            // The read offset comes from the bytes still left, so chunks are taken in order from
            // the start.
            System.arraycopy(messageBytes, messageBytes.length - bytesLeft, temp, 0, temp.length);
            bytesLeft -= temp.length;

            asynchCipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = asynchCipher.doFinal(temp);

            blocksOfData[index_blocksOfData] = data;
            index_blocksOfData++;
        }

        //  Соединяем все блоки вместе

        int length_all = 0;

        // Each encrypted chunk is 64 bytes, so 100 input bytes give 128 output bytes; an empty
        // input gives no blocks and an empty array.
        for (int i = 0; i < blocksOfData.length; i++) {
            length_all += ((byte[]) blocksOfData[i]).length;
        }

        byte[] allData = new byte[length_all];

        int index_allData = 0;
        for (int i = 0; i < blocksOfData.length; i++) {
            System.arraycopy((byte[]) blocksOfData[i], 0, allData, index_allData, ((byte[]) blocksOfData[i]).length);
            index_allData += ((byte[]) blocksOfData[i]).length;
        }

        return allData;
    }

    // Симметричное дешифрование
    public byte[] synch_decrypt(byte[] messageBytes, SecretKey key) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // The lock is class-wide, so AES work and key generation from every instance run one at a
        // time even though each instance has its own Cipher.
        synchronized (Security.class) {
            synchCipher.init(Cipher.DECRYPT_MODE, key);
            return synchCipher.doFinal(messageBytes);
        }
    }

    // Симметричное шифрование
    public byte[] synch_encrypt(byte[] messageBytes, SecretKey sessionKey)
            throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // Re-creates the cipher if the constructor failed to; a failure here is again only logged.
        if (synchCipher == null) {
            try {
                synchCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            } catch (NoSuchAlgorithmException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "synch_encrypt() Exception = " + e);
            } catch (NoSuchPaddingException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "synch_encrypt() Exception = " + e);
            }
        }

        synchronized (Security.class) {
            synchCipher.init(Cipher.ENCRYPT_MODE, sessionKey);
            return synchCipher.doFinal(messageBytes);
        }
    }

    public static SecretKey generateSecretKey() throws IOException {
        synchronized (Security.class) {
            try {
                KeyGenerator generator;
                generator = KeyGenerator.getInstance("AES");

                // Seeded from the shared SecureRandom; the key length comes from the provider's
                // default for AES.
                generator.init(rand);
                SecretKey sessionKey = generator.generateKey();

                // Создаем ключ на 128 бит
                SecretKey sessionKey_2 = new SecretKeySpec(sessionKey.getEncoded(), 0, BLOCKS_SIZE, "AES");

                // Holds the first 16 bytes of the generated key; a shorter key makes SecretKeySpec
                // throw, which is rethrown as IOException.
                return sessionKey_2;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    // Reads the reversed array but takes the length from the input, so every byte is used.
    public static SecretKeySpec createSessionKeyFromBytes(byte[] _keyBytes) {
        byte[] keyBytes = Converter.reverseByteArray(_keyBytes); // байты ключа в обратном порядке
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, 0, _keyBytes.length, "AES");

        return keySpec;
    }

    public static SecretKey generateSecretKeyForDirectControl(String uniquePlayerId) throws IOException {
        synchronized (Security.class) {
            try {
                // The 40-character SHA-1 hex string becomes 20 bytes, of which the first 16 form
                // the key, so the same id always yields the same key.
                byte[] hWord = Converter.getByteArrayFromHexString(makeSHA1Hash(uniquePlayerId));
                SecretKey sessionKey = new SecretKeySpec(hWord, 0, 16, "AES");

                return sessionKey;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    public static String makeSHA1Hash(String input) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "makeSHA1Hash() NoSuchAlgorithmException = " + e);
            // On failure the input string itself is returned, with no sign that hashing did not
            // happen.
            return input;
        }

        md.reset();
        byte[] buffer;
        try {
            buffer = input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "makeSHA1Hash() UnsupportedEncodingException = " + e);
            return input;
        }

        md.update(buffer);
        byte[] digest = md.digest();

        String hexStr = "";
        for (int i = 0; i < digest.length; i++) {
            // Adding 0x100 gives three hex digits and substring(1) drops the leading 1, keeping
            // zero padding: byte 0x0a gives 266, "10a", then "0a".
            hexStr += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
        }

        return hexStr;
    }

    // Same steps as makeSHA1Hash but with a 16-byte digest, giving 32 hex characters.
    public static String makeMD5Hash(String input) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "makeMD5Hash() NoSuchAlgorithmException = " + e);
            return input;
        }

        md.reset();
        byte[] buffer;
        try {
            buffer = input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "makeMD5Hash() UnsupportedEncodingException = " + e);
            return input;
        }

        md.update(buffer);
        byte[] digest = md.digest();

        String hexStr = "";
        for (int i = 0; i < digest.length; i++) {
            hexStr += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
        }

        return hexStr;
    }

    public static SecretKey generateExportSecretKey() throws IOException {
        synchronized (Security.class) {
            try {
                KeyGenerator generator;
                generator = KeyGenerator.getInstance("AES");

                generator.init(rand);
                // Replaces the shared key; any earlier export/import key is lost.
                exportImportSecretKey = generator.generateKey();

                // Создаем ключ на 128 бит
                exportImportSecretKey = new SecretKeySpec(exportImportSecretKey.getEncoded(), 0, BLOCKS_SIZE, "AES");

                return exportImportSecretKey;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    // Returns null until one of the two setters has run.
    public static SecretKey getExportImportSecretKey() {
        return exportImportSecretKey;
    }

    public static void createExportImportSecretKeyByBytes(byte[] _keyBytes) {
        SecretKey retKey;
        byte[] keyBytes = _keyBytes;
        // The key length equals the array length, with no cut to 16 bytes.
        retKey = new SecretKeySpec(keyBytes, 0, keyBytes.length, "AES");

        exportImportSecretKey = retKey;
    }

    public static SecretKey createSecretKeyByBytes(byte[] _keyBytes) {
        SecretKey retKey;
        byte[] keyBytes = _keyBytes;
        retKey = new SecretKeySpec(keyBytes, 0, keyBytes.length, "AES");

        return retKey;
    }

    public static SecretKey createSecretKeyByBytes_16(byte[] _keyBytes) {
        SecretKey retKey;
        byte[] keyBytes = _keyBytes;
        // Only the first 16 bytes are used; a shorter array makes SecretKeySpec throw
        // IllegalArgumentException.
        retKey = new SecretKeySpec(keyBytes, 0, BLOCKS_SIZE, "AES");

        return retKey;
    }
}
