/*
 * Shared base for the versioned UDP server protocols: static helpers unpack incoming server data
 * and manage packet IDs, and abstract methods leave parsing and packet building to each version.
 * getDecryptedData checks for a 0xFA start byte. With it, the CRC16 over all but the last two
 * bytes must match those two bytes, and the start byte and CRC are then stripped. Without it, the
 * whole buffer is taken as ciphertext. The ciphertext is decrypted with the key from ServerUtils,
 * and any failure surfaces as UdpServerUnpackException. Packet IDs advance in steps of ten, wrap
 * past 65535 and avoid zero.
 */
package com.mivolin.core_1msmartphone.model.server.protocol;

import com.mivolin.core_1msmartphone.model.protocols.CRC16;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.model.server.ServerUtils;
import com.mivolin.core_1msmartphone.model.server.UdpServerUnpackException;
import com.mivolin.core_1msmartphone.model.smartphone.Smartphone;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.SecretKey;

abstract public class ServerProtocol {
    private static final String TAG = "1m_"+ "cServerProtocol";
    private static final String TAG_LOG = "cServerProtocol ";

    private static final int BYTES_COUNT_CRC =2;
    private static final int BYTES_COUNT_START_BYTE =1;

    public static final byte UDP_PACKET_ID_UNDEFINED = -1;
    public static final int UDP_PACKET_ID_MIN_VALUE = 0;
    public static final int UDP_PACKET_ID_MAX_VALUE = 65535;//максимальное значение, которое можно вместить в два байта: 2^16 - 1
    public static final int UDP_PACKET_ID_STEP = 10;
    public static final int UDP_PACKET_ID_ALLOWED_RANGE = 100;

    public static final byte PACKET_TYPE_MOBILE_CONTROLLER = 0x08;
    public static final byte PACKET_TYPE_MOBILE_SERVER = 0x07;
    public static final byte PACKET_TYPE_CONTROLLER_SERVER = 0x06;


    private static final int PROTOCOL_VERSION_UNDEFINED = -1;
    private static final int PROTOCOL_VERSION_MIN = 0;
    private static final int PROTOCOL_VERSION_MAX = 2;
    private static final int PROTOCOL_VERSION_BYTE_NUMBER = 0;


    /**
     * Returns true only for 0, 1 and 2, the versions that ServerProtocolFactory maps to a
     * dedicated class; -1 is rejected before the range tests.
     */
    public static boolean isAvailableProtocol(int protocolVersion){

        // проверяем что версия != PROTOCOL_VERSION_UNDEFINED
        if(protocolVersion==PROTOCOL_VERSION_UNDEFINED){
            return false;
        }

        // проверяем чтобы версия была >= PROTOCOL_VERSION_MIN
        if(protocolVersion<PROTOCOL_VERSION_MIN){
            return false;
        }

        // проверяем чтобы версия была <= PROTOCOL_VERSION_MAX
        if(protocolVersion>PROTOCOL_VERSION_MAX){
            return false;
        }
        return true;
    }

    /**
     * Reads byte 0 of the raw buffer; an empty array throws ArrayIndexOutOfBoundsException and
     * null throws NullPointerException.
     */
    public static byte getProtocolVersion(byte[] data){

        byte protocolVersion = data[PROTOCOL_VERSION_BYTE_NUMBER];

        return protocolVersion;
    }


    public static byte[] getDecryptedData(byte[] data) throws UdpServerUnpackException {

        byte[] encryptedData;

        // A leading 0xFA marks a framed packet with its own CRC, while an unframed buffer goes to
        // decryption with no integrity check.
        if(isCorrectStartByte(data)){
            encryptedData = getEncryptedDataFromDataWithStartByteAndCrc(data);
        }
        else{
            encryptedData = getEncryptedDataFromDataWithoutStartByteAndCrc(data);
        }
        // decryptData already logs and throws UdpServerUnpackException, and this catch receives it
        // too, so a decryption failure is logged twice and rethrown as a new exception.
        try {
            byte[] decryptedData = decryptData(encryptedData, ServerUtils.getSecretKey());
            return decryptedData;
        }
        catch (Exception ex){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDecryptedData() Exception = " + ex);
            throw new UdpServerUnpackException();
        }
    }

    //--- *** ВСПОМОГАТЕЛЬНЫЕ ФУНКЦИИ ДЛЯ getDecryptedData()

    private static boolean isCorrectStartByte(byte[] data) {

        // Null or empty input counts as unframed, so it is passed straight to decryption.
        if((data==null) || (data.length<=0)){
            return false;
        }

        // начальный байт пакета 0xFA
        if(data[0]==(byte) 0xFA){
            return true;
        }

        return false;
    }

    private static byte[] getEncryptedDataFromDataWithStartByteAndCrc(byte[] data) throws UdpServerUnpackException {

        byte[] encryptedData = verifyCrcAndReturnEncryptedPacketData(data);

        return encryptedData;
    }

    //--- *** ВСПОМОГАТЕЛЬНЫЕ ФУНКЦИИ ДЛЯ getEncryptedDataFromDataWithStartByteAndCrc()

    private static byte[] verifyCrcAndReturnEncryptedPacketData(byte[] data) throws UdpServerUnpackException {

        // The CRC is checked on the whole framed buffer, start byte included, before anything is
        // stripped, so a bad packet never reaches decryption.
        boolean isRightCrc = verifyCrc(data);

        if(!isRightCrc){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandData() FAILED CRC");
            throw new UdpServerUnpackException();
        }
        byte[] encryptedData = getEncryptedPacketDataFromServer(data);

        return encryptedData;
    }

    protected static boolean verifyCrc(byte[] dataWithCrc){

        // Needs two CRC bytes plus at least one covered byte; shorter input returns false without
        // throwing, and the caller then throws UdpServerUnpackException.
        if(dataWithCrc.length<3){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyCrc() RETURN FALSE, dataWithCrc.length = " + dataWithCrc.length);
            return false;
        }

        // Example: for a 10-byte buffer the CRC is computed over bytes 0 to 7 and compared with
        // bytes 8 and 9 in the byte order getCRC16 produces.
        byte[] dataForCrc = new byte[dataWithCrc.length-BYTES_COUNT_CRC];
        System.arraycopy(dataWithCrc, 0, dataForCrc, 0, dataForCrc.length);
        byte[] crc = getCRC16(dataForCrc);

        byte[] crcOfData = new byte[BYTES_COUNT_CRC];
        System.arraycopy(dataWithCrc,dataWithCrc.length-BYTES_COUNT_CRC, crcOfData, 0,crcOfData.length);
        boolean isSuccess = Arrays.equals(crc, crcOfData);

        if(!isSuccess){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyCrc() CRC FAILED, crcFromData = " + Converter.bytesToHex(crcOfData) + ", crc = " + Converter.bytesToHex(crc));
        }
        return isSuccess;
    }

    private static byte[] getEncryptedPacketDataFromServer(byte[] data) {

        //data[0] - начальный байт(uint8_t)
        //data(все остальное) - зашифрованные данные
        //uint16_t - crc

        int packetDataLength = data.length - BYTES_COUNT_START_BYTE - BYTES_COUNT_CRC;
        // Total length minus one start byte and two CRC bytes, e.g. 35 bytes gives 32 copied from
        // index 1; verifyCrc already required three bytes, so a 3-byte packet yields an empty
        // array and the copy is skipped.
        byte[] packetData = new byte[packetDataLength];
        if(packetDataLength>0) {
            System.arraycopy(data, BYTES_COUNT_START_BYTE, packetData, 0, packetDataLength);
        }
        return packetData;
    }

    //--- *** ВСПОМОГАТЕЛЬНЫЕ ФУНКЦИИ ДЛЯ getEncryptedDataFromDataWithStartByteAndCrc()




    private static byte[] getEncryptedDataFromDataWithoutStartByteAndCrc(byte[] data) {
        //без начального байта и crc данные целиком зашифрованы
        return data;
    }

    /**
     * Each call builds a new Security instance, and any exception from synch_decrypt is logged and
     * replaced by UdpServerUnpackException.
     */
    private static byte[] decryptData(byte[] data, SecretKey secretKey) throws UdpServerUnpackException {
        try {
            byte[] decryptedData = new Security().synch_decrypt(data, secretKey);
            return decryptedData;
        }
        catch (Exception ex){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptData() Exception = " + ex);
            throw new UdpServerUnpackException();
        }
    }
    //--- ВСПОМОГАТЕЛЬНЫЕ ФУНКЦИИ


    protected static byte[] getCRC16(byte[] data){

        // A new CRC16 for each call keeps no shared state; Converter with the flag true turns the
        // value into the two bytes that verifyCrc compares and ServerProtocol_v0 appends.
        CRC16 crc16 = new CRC16();
        crc16.update(data, 0, data.length);
        final byte[] crcBytes = Converter.intToByteArray_2(crc16.getValue(), true);
        return crcBytes;
    }


    /**
     * ServerProtocol_v0 returns its input unchanged here.
     */
    abstract public byte[] getCommandData(byte[] data);

    /**
     * The byte constant widens to int, so only -1 matches.
     */
    private static boolean isUndefinedUdpPacketId(int number){
        if(number == UDP_PACKET_ID_UNDEFINED){
            return true;
        }
        return false;
    }

    //--- *** ID UDP пакета **************************************************************************
    public static int getNextUdpPacketId(int lastPacketId){

        // An undefined last ID (-1) starts a new random sequence. Otherwise the ID grows by ten,
        // and values above 65535 wrap by subtracting 65535, e.g. 65530 gives 65540, which becomes
        // 5, while 65525 gives exactly 65535.
        int newIdResult = 0;
        if(isUndefinedUdpPacketId(lastPacketId)){
            newIdResult = createNewPacketID();
            return newIdResult;
        }
        newIdResult = lastPacketId + UDP_PACKET_ID_STEP;

        if(newIdResult==0){
            newIdResult = 1;
        }

        if(newIdResult > UDP_PACKET_ID_MAX_VALUE){
            newIdResult = newIdResult - UDP_PACKET_ID_MAX_VALUE;
        }
        return newIdResult;
    }

    public static int createNewPacketID(){

        int min = UDP_PACKET_ID_MIN_VALUE;
        int max = UDP_PACKET_ID_MAX_VALUE;
        int randomInt = NumberHelper.getRandomIntFromRange(min,max);
        // Zero is mapped to 1 so that a new ID is never zero, like the IDs from
        // getNextUdpPacketId.
        if(randomInt==0){
            randomInt = 1;
        }
        return randomInt;
    }
    //--- ID UDP пакета ******************************************************************************

    //--- *** для получение ответа пинга в ControllerServer **********************************
    public abstract byte parseServerStateFromPing(byte[] data);
    //--- для получение ответа пинга в ControllerServer **********************************

    //--- *** для получение списка смартфонов в ControllerServer *****************************
    public abstract ArrayList<Smartphone> parseSmartphonesData(byte[] data);
    //--- для получение списка смартфонов в ControllerServer *****************************

    //--- *** Уникальные идентификаторы **************************************************************
    public abstract byte getPacketType(byte[] data);
    public abstract byte getSenderType(byte[] data);
    public abstract byte[] getSenderUid(byte[] data);
    public abstract byte[] getCommandData_MobileController(byte[] data);
    //--- Уникальные идентификаторы ******************************************************************

    //--- *** функции для версии UDP сервера с бинарным протоколом смартфонов ************************
    public abstract int getServerPort();
    public abstract boolean verifyCrc_MobileServer(byte[] dataWithCrc);
    /**
     * packetId, packetNumber and packetsCount may be ignored by a version; ServerProtocol_v0
     * ignores them.
     */
    public abstract byte[] createPacketData_MobileServer(byte commandCode, int packetNumber, int packetsCount, byte[] commandData, int packetId);
    public abstract boolean isPacketForThisMobile(byte[] decryptedData);
    /**
     * ServerProtocol_v0 returns UDP_PACKET_ID_UNDEFINED here, which getNextUdpPacketId answers
     * with a fresh random ID.
     */
    public abstract int getPacketId_MobileServer(byte[] decryptedData);
    public abstract int getPacketNumber_MobileServer(byte[] decryptedData);
    public abstract int getPacketsCount_MobileServer(byte[] decryptedData);
    public abstract byte getCommandCode_MobileServer(byte[] decryptedData);
    public abstract byte[] getCommandData_MobileServer(byte[] decryptedData);
}
