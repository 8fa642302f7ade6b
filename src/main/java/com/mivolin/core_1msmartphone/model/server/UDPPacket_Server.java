/*
 * Builds and unpacks the framed, encrypted UDP packets exchanged with the server. On send, the
 * header (version, type, timestamp, destination and sender types with their 20-byte ids) and the
 * command bytes form one body. That body is encrypted with the ServerUtils key, prefixed with the
 * start byte and followed by a two-byte CRC16 over the start byte and the ciphertext. On receive,
 * the steps run in reverse: start byte, CRC, decryption, and a check that the body is addressed to
 * a mobile with this device's id. Each failed step is logged and thrown as
 * UdpServerUnpackException.
 */
package com.mivolin.core_1msmartphone.model.server;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.protocols.CRC16;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Arrays;

import javax.crypto.SecretKey;

public class UDPPacket_Server {
	private static final String TAG = "1m_cServerUDPPacket";
	private static final String TAG_LOG = "cServerUDPPacket ";

	/*
	 * Предполагаемая структура пакета данных
	 * 
	 * startByte - однобайтное значение 
	 * protocolVersion - однобайтное значение 
	 * packetType - однобайтное значение 
	 * time - время в UTC (количество миллисекунд в long) 
	 * destinationType - однобайтное значение 
	 * destinationId * идентификатор 20 байт/ destinationUid - в виде UID-а, 20 байт
	 * senderType - однобайтное значение 
	 * senderId * идентификатор 20 байт/ senderUid - в виде UID-а, 20 байт
	 * 
	 * data - зашифрованные данные - остальная часть пакета
	 */

	private static final byte START_BYTE = (byte) 0xfa;

	private static final int BYTES_COUNT_START_BYTE = 1;
	private static final int BYTES_COUNT_PROTOCOL_VERSION = 1;
	private static final int BYTES_COUNT_PACKET_TYPE = 1;
	private static final int BYTES_COUNT_TIME = 8;
	/**
	 * Offsets here count from the first byte of the decrypted body, which has no start byte:
	 * version 0, type 1, time 2 to 9, destination type 10, destination id 11 to 30, sender type
	 * 31, sender id 32 to 51, data from 52.
	 */
	private static final int INDEX_DESTINATION_TYPE = 1 + 1 + 8;
	private static final int BYTES_COUNT_DESTINATION_TYPE = 1;
	private static final int INDEX_DESTINATION_UID = 1 + 1 + 8 + 1;
	static final int BYTES_COUNT_DESTINATION_UID = 20;
	private static final int BYTES_COUNT_SENDER_TYPE = 1;
	private static final int BYTES_COUNT_SENDER_UID = 20;
	private static final int BYTES_COUNT_CRC = 2;
	/**
	 * Equals 32, the offset where the sender UID is written on send; received command data is read
	 * from the end of the sender UID to the end.
	 */
	private static final int INDEX_DATA = 1 + 1 + 8 + 1 + 20 + 1;

	public static final byte PACKET_TYPE_DATA = (byte) 0x04;
	public static final byte TYPE_UNDEFINED = (byte) 0xFF;
	public final static byte TYPE_SERVER = (byte) 0xF0;
	public final static byte TYPE_SYSTEM = (byte) 0xF1;
	public final static byte TYPE_SYSTEM_MOBILES = (byte) 0xF2;
	public static final byte TYPE_SYSTEM_CONTROLLERS = (byte) 0xF3;

	public static final byte TYPE_MOBILE = (byte) 0x02;
	public static final byte TYPE_CONTROLLER = (byte) 0x03;

	/**
	 * verifyDestinationUid compares these UTF-8 bytes with a 20-byte field using Arrays.equals, so
	 * a packet can match only if the UID encodes to exactly 20 bytes.
	 */
	private static final String OWN_ID_STR = DeviceHelper.getUid(AppCore.getContext());
	private static final byte[] OWN_ID_BYTES = Converter.stringUtf8ToByteArray(OWN_ID_STR);

	static byte[] createPacket_Transport(byte protocolVersion, byte packetType, byte destinationType,
			byte[] destinationId, byte senderType, byte[] senderId, byte[] commandString) {
		byte[] packetData = createPacketData_Transport(protocolVersion, packetType, destinationType, destinationId, senderType, senderId,
				commandString);
		// If encryption throws, encryptData returns an empty array, and the packet is then just
		// the start byte and CRC, three bytes.
		packetData = encryptData(packetData, ServerUtils.getSecretKey());
		
		// в массив записываем стартбайт
		int length = BYTES_COUNT_START_BYTE + packetData.length + BYTES_COUNT_CRC;
		// For example, 80 bytes of ciphertext give a length of 83: start byte at 0, ciphertext at
		// 1 to 80, CRC at 81 and 82.
		byte[] nonCRCData = new byte[length - BYTES_COUNT_CRC];
		nonCRCData[0] = START_BYTE;
		
		// в полученный массив с стартбайтом записываем дальше зашифрованные данные пакета
		System.arraycopy(packetData, 0, nonCRCData, BYTES_COUNT_START_BYTE, packetData.length);
		
		// The CRC covers the start byte as well as the ciphertext; verifyCrc recomputes it over
		// the same span.
		byte[] crcBytes = createCRC16(nonCRCData);
		byte[] fullPacket = new byte[length];
		System.arraycopy(nonCRCData, 0, fullPacket, 0, nonCRCData.length);
		System.arraycopy(crcBytes, 0, fullPacket, nonCRCData.length, 
				BYTES_COUNT_CRC);
		
		return fullPacket;
	}

	private static byte[] createPacketData_Transport(byte protocolVersion, byte packetType, byte destinationType,
			byte[] destinationId, byte senderType, byte[] senderId, byte[] transportData) {
		byte[] bytesCurrentTime = createBytesCurrentTime();

		// count is 52, the header in front of the data; for example, 10 command bytes make a
		// 62-byte body.
		int count = BYTES_COUNT_PROTOCOL_VERSION + BYTES_COUNT_PACKET_TYPE + BYTES_COUNT_TIME
				+ BYTES_COUNT_DESTINATION_TYPE + BYTES_COUNT_DESTINATION_UID
				+ BYTES_COUNT_SENDER_TYPE + BYTES_COUNT_SENDER_UID;
		byte[] packetData = new byte[count + transportData.length];
		
		packetData[0] = protocolVersion;
		packetData[1] = packetType;
		System.arraycopy(bytesCurrentTime, 0, packetData, 2, BYTES_COUNT_TIME);
		packetData[INDEX_DESTINATION_TYPE] = destinationType;
		// Only the first 20 bytes of destinationId and senderId are copied; a shorter array makes
		// arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(destinationId, 0, packetData, INDEX_DESTINATION_UID, BYTES_COUNT_DESTINATION_UID);
		// INDEX_DATA minus one is 31, the sender type byte just before the sender id at 32.
		packetData[INDEX_DATA - BYTES_COUNT_SENDER_TYPE] = senderType;
		System.arraycopy(senderId, 0, packetData, INDEX_DATA, BYTES_COUNT_SENDER_UID);
		System.arraycopy(transportData, 0, packetData, count, transportData.length);

		return packetData;
	}

	private static byte[] createBytesCurrentTime() {
		long time = System.currentTimeMillis();
		// The current time in milliseconds, as the eight bytes produced by Converter.
		byte[] bytesCurrentTime = Converter.longToByteArray_8(time, true);
		return bytesCurrentTime;
	}

	private static byte[] encryptData(byte[] source, SecretKey key) {
		byte[] result;
		try {
			Security security = new Security();
			result = security.synch_encrypt(source, key);
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cServerUDPPacket encryptData() Exception = " + e);
			result = new byte[0];
		}
		return result;
	}

	public static byte[] getCommandData(byte[] packet) throws UdpServerUnpackException {
		// The start byte and CRC are checked before decryption, so a corrupted frame never reaches
		// the cipher.
		if(packet == null || packet.length == 0) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandData() FAILED, packetData.length = " + 
					(packet == null ? "NULL" : packet.length));
			throw new UdpServerUnpackException();
		}
		if(packet[0] != START_BYTE) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandData() FAILED, startByte = " + packet[0]);
			throw new UdpServerUnpackException();
		}
		boolean correctCRC = verifyCrc(packet);
		if(!correctCRC) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandData() FAILED CRC");
			throw new UdpServerUnpackException();
		}
		byte[] encryptedData = getEncryptedPacketDataFromServer(packet);
		byte[] decryptedData = decryptData(encryptedData, ServerUtils.getSecretKey());
		return getCommandDataFromTransportData(decryptedData);
	}

	private static boolean verifyCrc(byte[] packetData) {
		boolean result = false;

		// Fewer than three bytes cannot hold a start byte and a CRC, so such a packet fails before
		// any copying.
		if (packetData.length < BYTES_COUNT_START_BYTE + BYTES_COUNT_CRC) {
			MivoLinLogWriter.getInstance().addLog(
							TAG_LOG + "verifyCrc() RETURN FALSE, dataWithCrc.length = " + packetData.length);
			return false;
		}

		// For example, in an 83-byte packet bytes 0 to 80 are checksummed and compared with bytes
		// 81 and 82.
		byte[] dataForCRC = new byte[packetData.length - BYTES_COUNT_CRC];
		System.arraycopy(packetData, 0, dataForCRC, 0, dataForCRC.length);
		byte[] crc = createCRC16(dataForCRC);
		byte[] crcFromData = new byte[BYTES_COUNT_CRC];
		System.arraycopy(packetData, packetData.length - BYTES_COUNT_CRC, crcFromData, 0,
				BYTES_COUNT_CRC);
		result = Arrays.equals(crc, crcFromData);
		if (!result) {
			String crcFromDataStr = Converter.bytesToHex(crcFromData);
			String calculatedCrc = Converter.bytesToHex(crc);
			MivoLinLogWriter.getInstance().addLog(
					TAG_LOG + "verifyCrc() CRC FAILED, crcFromData = " + crcFromDataStr + ", crc = " + calculatedCrc);
		}

		return result;
	}

	private static byte[] getEncryptedPacketDataFromServer(byte[] packet) throws UdpServerUnpackException {
		int count = packet.length - BYTES_COUNT_START_BYTE - BYTES_COUNT_CRC; // размер данных без стартбайта и без crc байтов
		// After verifyCrc passes, the packet has at least three bytes, so count is at least zero;
		// a three-byte packet passes an empty array to decryption.
		if(count < 0) {
			throw new UdpServerUnpackException();
		}
		byte[] encryptedData = new byte[count];
		// берем зашифрованные данные пакета, пропускаем стартбайт
		System.arraycopy(packet, BYTES_COUNT_START_BYTE, encryptedData, 0, count);
		// дальше байты crc
		
		return encryptedData;
	}

	private static byte[] decryptData(byte[] source, SecretKey key) throws UdpServerUnpackException {
		byte[] result;
		try {
			Security security = new Security();
			// Any exception from synch_decrypt is logged and turned into UdpServerUnpackException.
			result = security.synch_decrypt(source, key);
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptData() Exception = " + e);
			throw new UdpServerUnpackException();
		}
		return result;
	}

	private static byte[] getCommandDataFromTransportData(byte[] decryptedData) throws UdpServerUnpackException {
		// Type is checked before UID; these reads and the data extraction index into the body
		// directly, so it is expected to hold at least 52 bytes.
		if(!verifyDestinationType(decryptedData)) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandData() FAILED destinationType");
			throw new UdpServerUnpackException();
		}
		if(!verifyDestinationUid(decryptedData)) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandData() FAILED destinationId");
			throw new UdpServerUnpackException();
		}
		byte[] commandData = getCommandDataFromDecryptedPacketDataFromServer(decryptedData);
		return commandData;
	}

	private static boolean verifyDestinationType(byte[] decryptedData) {
		boolean res;
		byte destinationTypeFromPacket = getDestinationType(decryptedData);
		// Only TYPE_MOBILE is accepted; a controller or any other destination type gives false.
		switch (destinationTypeFromPacket) {
		case TYPE_MOBILE:
			res = true;
			break;
		case TYPE_CONTROLLER:
			res = false;
		default:
			res = false;
			break;
		}
		if(!res) {
			MivoLinLogWriter.getInstance().addLog(
					TAG_LOG + "verifyDestinationType() RETURN FALSE, destinationTypeFromPacket = " + destinationTypeFromPacket);
		}
		return res;
	}

	private static boolean verifyDestinationUid(byte[] packet) {
		byte[] destinationUid = getDestinationUid(packet);
		// Arrays.equals requires equal lengths as well as equal contents.
		return Arrays.equals(destinationUid, OWN_ID_BYTES);
	}
	
	private static byte getDestinationType(byte[] packet) {
		return packet[INDEX_DESTINATION_TYPE];
	}

	private static byte[] getDestinationUid(byte[] packet) {
		byte[] destinationUid = new byte[BYTES_COUNT_DESTINATION_UID];
		System.arraycopy(packet, INDEX_DESTINATION_UID, destinationUid, 0, BYTES_COUNT_DESTINATION_UID);
		return destinationUid;
	}

	private static byte[] getCommandDataFromDecryptedPacketDataFromServer(byte[] decryptedPacketData) {
		// Everything from offset 52 to the end of the decrypted body.
		int transportDataLength = decryptedPacketData.length - (INDEX_DATA + BYTES_COUNT_SENDER_UID);
		byte[] transportData = new byte[transportDataLength];
		System.arraycopy(decryptedPacketData, INDEX_DATA + BYTES_COUNT_SENDER_UID, transportData, 0, transportDataLength);
		return transportData;
	}

	private static byte[] createCRC16(byte[] packetData) {
		CRC16 crc = new CRC16();
		crc.update(packetData, 0, packetData.length);
		// Sending and receiving both build the two CRC bytes through this method, so their byte
		// order matches.
		byte[] cycleCodeBytes = Converter.intToByteArray_2(crc.getValue(), true);
		return cycleCodeBytes;
	}

	// не предполагается типа mobile из число controllers
	public static boolean isCommandMobileController(byte[] packetData) {
		// Returns false for every input without reading the argument.
		return false;
	}

}
