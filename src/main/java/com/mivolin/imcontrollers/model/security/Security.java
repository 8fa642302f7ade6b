package com.mivolin.imcontrollers.model.security;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.utils.Converter;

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
 * 
 * Класс обеспечения шифрования используя алгоритм AES и RSA
 * 
 */
public class Security {
	private static final String TAG = "1m_Security";
	private static final String TAG_LOG = "Security ";
	private static int asynch_key_size = 512; // размер асинхронного ключа в
												// битах
	public static final int BLOCKS_SIZE = 16;

	private static SecureRandom rand = new SecureRandom(); // генератор
															// случайных чисел
	private Cipher asynch_cipher = null; // объект шифрования - расшифровки
											// асинхронным алгоритмом
	private Cipher synch_cipher = null; // объект шифрования - расшифровки
										// синхронным алгоритмом

	private static SecretKey exportImportSecretKey;

	public Security() {
		rand.nextInt();

		try {
			asynch_cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			synch_cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		} catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "Security() Exception = " + e);
		}
	}

	/**
	 * Метод производит квантование переданных данных на блоки, размер которых
	 * зависит от размеров асинхронного ключа
	 * 
	 * @param data
	 *            - расшифровываемые данные
	 * @param key
	 *            - секретный ключ для расшифровки данных
	 * @return - расшифрованный массив данных
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public final byte[] asynch_decrypt(byte[] data, PrivateKey key)
			throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

		byte[] quantum = null;
		Object[] blocks = new Object[data.length / (asynch_key_size / 8)];
		int bytes_count = 0;
		int water_mark = 0;
		int index = 0;

		while (water_mark < data.length) {
			quantum = new byte[asynch_key_size / 8];
			System.arraycopy(data, water_mark, quantum, 0, asynch_key_size / 8);

			water_mark += asynch_key_size / 8;

			asynch_cipher.init(Cipher.DECRYPT_MODE, key);

			blocks[index] = asynch_cipher.doFinal(quantum);
			bytes_count += ((byte[]) blocks[index]).length;

			index++;
		}

		byte[] decrypted_data = new byte[bytes_count];

		water_mark = 0;

		for (int i = 0; i < blocks.length; i++) {
			System.arraycopy((byte[]) blocks[i], 0, decrypted_data, water_mark, ((byte[]) blocks[i]).length);

			water_mark += ((byte[]) blocks[i]).length;
		}

		return decrypted_data;
	}

	/**
	 * Метод производит квантование переданных данных (из учета типа алгоритма
	 * асинхронного шифрования), их последующее шифрование и сцепления
	 * шифрованных блоков в последовательность байтов для отправки на контроллер
	 * 
	 * @param data
	 *            - шифруемые данные
	 * @param key
	 *            - секретный ключ для шифрации данных
	 * @return - зашифрованные данные
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public final byte[] asynch_encrypt(byte[] data, PublicKey key)
			throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

		int blocks_count = 0;
		Object[] blocks = null;
		int water_mark = 0;
		int bytes_count = 0;
		byte[] quantum = null;

		// квант, на котором производится шифрация данных, нагружается на
		// 11 байт - header-заглушку

		blocks_count = data.length / (asynch_key_size / 8 - 11); // определяем
																	// количество
																	// заполненных
																	// квантов

		if (data.length % (asynch_key_size / 8 - 11) > 0) // проверка квантов
															// на
															// заполненность
															// -> при
															// необходимости
															// создаётся
															// неполный
															// блок на
															// записи
															// последнего
															// зашифрованного
															// кванта
		{
			blocks_count++;
		}

		blocks = new Object[blocks_count]; // аллокация памяти под
											// сегментированные данные

		int items_count = data.length;

		while (items_count > 0) {
			if ((double) items_count / (double) (asynch_key_size / 8 - 11) > 1) {
				quantum = new byte[asynch_key_size / 8 - 11]; // в данном
																// случае
																// используется
																// header
																// заглушка в 11
																// байт
			} else {
				quantum = new byte[items_count];
			}

			System.arraycopy(data, data.length - items_count, quantum, 0, quantum.length);

			items_count -= quantum.length;

			asynch_cipher.init(Cipher.ENCRYPT_MODE, key);

			blocks[water_mark] = asynch_cipher.doFinal(quantum);
			bytes_count += ((byte[]) blocks[water_mark]).length;

			water_mark++;
		}

		byte[] crypted_data = new byte[bytes_count]; // объект сцепленных
														// шифрованных блоков
														// данных

		water_mark = 0;

		for (int i = 0; i < blocks.length; i++) {
			System.arraycopy((byte[]) blocks[i], 0, crypted_data, water_mark, ((byte[]) blocks[i]).length);

			water_mark += ((byte[]) blocks[i]).length;
		}

		return crypted_data;
	}

	/**
	 * Метод синхронной расшифровки массива байтов
	 * 
	 * @param data
	 *            - данные для расшифровки
	 * @param key
	 *            - секретный ключ для расшифровки данных
	 * @return - расшифрованные данные
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public byte[] synch_decrypt(byte[] data, SecretKey key)
			throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		synch_cipher.init(Cipher.DECRYPT_MODE, key);

		byte[] result = synch_cipher.doFinal(data);

		return result;
	}

	/**
	 * Метод синхронной шифрации массива байтов
	 * 
	 * @param data
	 *            - данные для шифрации
	 * @param key
	 *            - секретный ключ для шифрации данных
	 * @return - шифрованные данные
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public byte[] synch_encrypt(byte[] data, SecretKey key)
			throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		if (synch_cipher == null) {
			try {
				synch_cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			} catch (NoSuchAlgorithmException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "synch_encrypt() Exception = " + e);
			} catch (NoSuchPaddingException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "synch_encrypt() Exception = " + e);
			}
		}

		synch_cipher.init(Cipher.ENCRYPT_MODE, key);

		byte[] result = synch_cipher.doFinal(data);

		return result;
	}
    
    /**
    * Фабрика производства секретного ключа сессии
    * генерация ключа алгоритмом AES 128 бит производится с помощью
    * статического генератора случайных чисел класса
    * 
    * @return - синхронный секретный ключ сессии обмена информацией между хостом
     * и контроллером
    * @throws IOException - возвращается ошибка при генерации
    */
    public static SecretKey generateSecretKey() throws IOException {
        SecretKeySpec result = null;
        try
		{
			KeyGenerator aesKeyGen = KeyGenerator.getInstance("AES");

			aesKeyGen.init(rand);

			SecretKey aesKey = aesKeyGen.generateKey();

			result = new SecretKeySpec(aesKey.getEncoded(), 0, BLOCKS_SIZE, "AES");

            return result;
		} catch (Exception e)
		{
			throw new IOException(e);
		}
    } 
    
    /**
     * Метод создание секретного ключа из массива байтов (полученных от контроллера)
     * 
     * @param bytes - секретный ключ сессии от контроллера
     * @return - внутренний представление типа ключа, используемого алгоритмом AES
     */
    public static SecretKeySpec createSessionKeyFromBytes(byte[] bytes) {
    	byte[] reversed = Converter.reverseByteArray(bytes);
    	
        SecretKeySpec skeySpec = new SecretKeySpec(reversed, 0, bytes.length, "AES");
        
        return skeySpec;
    }
    
    /**
     * Переопределенный метод создание секретного ключа сессии, в качестве критерия алгоритма, который заложен в основу ключа берется пароль хоста
     * 
     * @param host_password - пароль хоста
     * @return - секретный ключ сессии
     * @throws IOException
     */
    public static SecretKey generateSecretKeyForDirectControl(String host_password) throws IOException {
        SecretKeySpec result = null;

		try
		{
			byte[] sha = Converter.getByteArrayFromHexString(makeSHA1Hash(host_password));
			
			result = new SecretKeySpec(sha, 0, BLOCKS_SIZE, "AES");
			
			return result;
		} catch (Exception e)
		{
			throw new IOException(e);
		}
    } 

	public static String makeSHA1Hash(String input) {
        MessageDigest md = null;

		try {
			md = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "makeSHA1Hash() NoSuchAlgorithmException = " + e);

			return input;
		}
		md.reset();

		byte[] buffer = null;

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
			hexStr += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
		}
		return hexStr;
	}

	public static String makeMD5Hash(String input) {
		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "makeMD5Hash() NoSuchAlgorithmException = " + e);

			return input;
		}
		md.reset();

		byte[] buffer = null;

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

	/**
	 * Фабрика производства секретного ключа импорта/экспорта файла с настройками
	 * генерация ключа алгоритмом AES 128 бит производится с помощью
	 * статического генератора случайных чисел класса
	 * 
	 * @return - синхронный секретный ключ импорта/экспорта
	 * @throws IOException
	 */
	public static SecretKey generateExportSecretKey() throws IOException {
		try
		{
			KeyGenerator aesKeyGen = KeyGenerator.getInstance("AES");

			aesKeyGen.init(rand);

			exportImportSecretKey = aesKeyGen.generateKey();

			exportImportSecretKey = new SecretKeySpec(exportImportSecretKey.getEncoded(), 0, BLOCKS_SIZE, "AES");

            return exportImportSecretKey;
		} catch (Exception e)
		{
			throw new IOException(e);
		}
	}

	/**
	 * @return - секретный ключ экспорта/импорта
	 */
	public static SecretKey getExportImportSecretKey() {
		return exportImportSecretKey;
	}
    
    /**
     * Установка секретного ключа импорта/экспорта файла с настройками
     *  
     * @param bytes - байты секретного ключа
     */
    public static void createExportImportSecretKeyByBytes(byte[] bytes) {
	   exportImportSecretKey = new SecretKeySpec(bytes, 0, bytes.length, "AES");
    }
    
    /**
     * Метод создание секретного ключа из массива байтов
     * 
     * @param bytes - массив байтов, на основании которого должнен сгенерирован ключ
     * @return - секретный ключ
     */
    public static SecretKey createSecretKeyByBytes(byte[] bytes) {
        SecretKey secretKey = new SecretKeySpec(bytes, 0, bytes.length, "AES");

    	return secretKey;
    }
    
    /**
     * Метод создание секретного ключа из массива байтов, только для 16(BLOCKS_SIZE) байт
     * 
     * @param bytes - массив байтов, на основании которого должнен сгенерирован ключ
     * @return - секретный ключ
     */
    public static SecretKey createSecretKeyByBytes_16(byte[] bytes) {
        SecretKey secretKey = new SecretKeySpec(bytes, 0, BLOCKS_SIZE, "AES");

    	return secretKey;
    }
}
