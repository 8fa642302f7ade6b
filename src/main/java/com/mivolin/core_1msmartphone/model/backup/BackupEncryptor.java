/*
 * Encrypts and decrypts backup text with a key derived from a password. A password is turned into
 * its SHA-1 hex hash, the hex is converted back to bytes, and those bytes go to
 * Security.createSecretKeyByBytes_16 to form the key. The ...ByHashOfPassword entry points skip
 * the hashing step, so a caller holding SHA-1(p) gets the same key as one holding p. Text is
 * converted to and from bytes as Cp1251 around Security.synch_encrypt and synch_decrypt.
 * Encryption failures yield BackupHelper.FAILED_ENCRYPTED_DATA, while decryption failures throw
 * BackupEncryptDecryptException.
 */
package com.mivolin.core_1msmartphone.model.backup;

import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import javax.crypto.SecretKey;

class BackupEncryptor {
    private static final String TAG = "1m_cBackupEncryptor";
    private static final String TAG_LOG = "cBackupEncryptor ";


    static byte[] encryptByPassword(String sourceData, String password) {
        byte[] resData;

        SecretKey secretKey = createSecretKeyByPassword(password);

        resData = encryptByKey(sourceData, secretKey);
        return resData;
    }

    /**
     * The argument must already be the hex SHA-1 string that createSecretKeyByPassword would
     * compute, or the key will not match one built from the password.
     */
    static byte[] encryptByHashOfPassword(String sourceData, String hashOfPassword) {
        byte[] resData;

        SecretKey secretKey = createSecretKeyByHashOfPassword(hashOfPassword);

        resData = encryptByKey(sourceData, secretKey);
        return resData;
    }

    private static byte[] encryptByKey(String sourceData, SecretKey secretKey) {
        byte[] resData;
        // Cp1251 is the charset here, and decryptByKey decodes with the same charset, so both
        // directions must stay in step.
        byte[] sourceBytes = Converter.stringCp1251ToByteArray(sourceData);
        try {
            Security security = new Security();
            resData = security.synch_encrypt(sourceBytes, secretKey);
        } catch (java.security.InvalidKeyException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encryptByKey() InvalidKeyException = " + e);
            // Failures are logged and replaced by the shared failure value, so callers receive
            // bytes rather than an exception and must compare against FAILED_ENCRYPTED_DATA to
            // detect them.
            resData = BackupHelper.FAILED_ENCRYPTED_DATA;
        } catch (javax.crypto.IllegalBlockSizeException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encryptByKey() IllegalBlockSizeException = " + e);
            resData = BackupHelper.FAILED_ENCRYPTED_DATA;
        } catch (javax.crypto.BadPaddingException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encryptByKey() BadPaddingException = " + e);
            resData = BackupHelper.FAILED_ENCRYPTED_DATA;
        }
        return resData;
    }

    static String decryptByPassword(byte[] sourceData, String password) throws BackupEncryptDecryptException {
        SecretKey secretKey = createSecretKeyByPassword(password);
        return decryptByKey(sourceData, secretKey);
    }

    static String decryptByHashOfPassword(byte[] sourceData, String hashOfPassword) throws BackupEncryptDecryptException {
        SecretKey secretKey = createSecretKeyByHashOfPassword(hashOfPassword);
        return decryptByKey(sourceData, secretKey);
    }

    /**
     * Every failure, including OutOfMemoryError and any other Exception from synch_decrypt,
     * becomes a BackupEncryptDecryptException without a cause, so details exist only in the log.
     */
    private static String decryptByKey(byte[] sourceData, SecretKey secretKey) throws BackupEncryptDecryptException {
        byte[] resBytes;
        try {
            Security security = new Security();
            resBytes = security.synch_decrypt(sourceData, secretKey);
        } catch (java.security.InvalidKeyException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decrypt() InvalidKeyException = " + e);
            throw new BackupEncryptDecryptException();
        } catch (javax.crypto.IllegalBlockSizeException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decrypt() IllegalBlockSizeException = " + e);
            throw new BackupEncryptDecryptException();
        } catch (javax.crypto.BadPaddingException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decrypt() BadPaddingException = " + e);
            throw new BackupEncryptDecryptException();
        } catch (OutOfMemoryError e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptByKey() " + "outOfMemoryError = " + e);
            throw new BackupEncryptDecryptException();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptByKey() " + "Exception = " + e);
            throw new BackupEncryptDecryptException();
        }
        // Decoding as Cp1251 mirrors encryptByKey; text that was not valid Cp1251 before
        // encryption will not round-trip unchanged.
        String resString = Converter.byteArrayToStringCp1251(resBytes);
        return resString;
    }


    private static SecretKey createSecretKeyByPassword(String password) {
        SecretKey secretKey;
        // makeSHA1Hash returns hex text, which createSecretKeyByHashOfPassword converts back into
        // raw bytes for the key.
        String hash = Security.makeSHA1Hash(password);
        secretKey = createSecretKeyByHashOfPassword(hash);
        return secretKey;
    }

    private static SecretKey createSecretKeyByHashOfPassword(String hashOfPassword) {
        SecretKey secretKey;
        byte[] bytesOfHash = Converter.getByteArrayFromHexString(hashOfPassword);
        secretKey = Security.createSecretKeyByBytes_16(bytesOfHash);
        return secretKey;
    }
}
