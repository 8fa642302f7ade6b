/*
 * Version 0 of the server protocol. An outgoing packet holds an 8-byte time, a one-byte command
 * code, the payload, the same time again and a CRC16 over all of that, and the whole packet is
 * then encrypted with the key from ServerUtils. Incoming data passes through unchanged as command
 * data. Many accessors return fixed values, such as command code 0x82, a packet count of 1, an
 * undefined packet ID and port 7752. The one real parser decodes the controller server's list of
 * smartphones and the systems each belongs to.
 */
package com.mivolin.core_1msmartphone.model.server.protocol;

import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.model.server.ServerUtils;
import com.mivolin.core_1msmartphone.model.smartphone.Smartphone;
import com.mivolin.core_1msmartphone.model.time.ImTimeHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;

import javax.crypto.SecretKey;

public class ServerProtocol_v0 extends ServerProtocol {
    private static final String TAG = "1m_" + "cServerProtocol_v0";
    private static final String TAG_LOG = "cServerProtocol_v0 ";

    private static final int CRC_LENGTH = 2;//CRC16
    private static final int TASK_CODE_LENGTH = 1;//uint8_t
    private static final int TIME_LENGTH = 8;

    private static final int BYTE_NUMBER_START_SYSTEMS_COUNT = 1;
    private static int BYTES_COUNT_SYSTEMS_COUNT = 1;
    private static int BYTES_COUNT_SYSTEM_KEYS_LENGTH = 1;
    private static int BYTES_COUNT_MODEL_LENGTH= 1;
    public  static final byte BYTES_COUNT_UID_LENGTH = 16;
    public  static final byte BYTES_COUNT_MAC = 6;
    private static int BYTES_COUNT_DESCRIPTION_LENGTH = 1;
    private static int BYTES_COUNT_TIME = 8;
    private static int BYTES_COUNT_SMARTPHONES_COUNT = 1;
    private static int BYTES_COUNT_SMARTPHONE_INDEX = 1;


    public ServerProtocol_v0 (){}

    public byte[] createPacketData_MobileServer(byte commandCode, int packetNumber, int packetsCount, byte[] commandData, int packetId){

        return buildPacket(commandCode, commandData);
    }
    private static byte[] buildPacket(byte commandCode, byte[] commandData){

        // A null payload is only logged; the packet is still built with an empty payload.
        if(commandData==null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "buildPacket() RETURN, taskData == NULL, taskCode = " + String.format("%02X ",commandCode));
        }
        //формируем данные для отправки:
        // 8 - время с начальной секундной отметки (8 байт)(uint64_t)
        // 1 байт - код задния (uint8_t)
        // информационная часть задания (commandData)
        // 8 - время на конечной секундной отметке (8 байт)
        //uint16_t - crc
        byte[] bytesTimeStart = createBytesTimes();
        int taskDataLength = 0;
        if(commandData!=null){
            taskDataLength = commandData.length;
        }
        // Example: a 5-byte payload gives 8 + 1 + 5 + 8 + 2 = 24 bytes, with the CRC computed over
        // the first 22 and written at offset 22.
        int packetLength = TIME_LENGTH + TASK_CODE_LENGTH + taskDataLength + TIME_LENGTH + CRC_LENGTH;
        byte[] packetData = new byte[packetLength];

        int packetIndex = 0;
        // Exactly eight bytes are copied, so the time array from ImTimeHelper must hold at least
        // eight.
        System.arraycopy(bytesTimeStart,0, packetData, packetIndex,TIME_LENGTH);
        packetIndex = packetIndex + TIME_LENGTH;

        System.arraycopy(new byte[]{commandCode},0, packetData, packetIndex,TASK_CODE_LENGTH);
        packetIndex = packetIndex + TASK_CODE_LENGTH;

        if(taskDataLength!=0) {
            System.arraycopy(commandData, 0, packetData, packetIndex, commandData.length);
            packetIndex = packetIndex + commandData.length;
        }

        // The closing time field reuses the opening snapshot, so both time fields are identical.
        System.arraycopy(bytesTimeStart,0, packetData, packetIndex,TIME_LENGTH);
        packetIndex = packetIndex + TIME_LENGTH;

        // The CRC covers everything written so far, and packetIndex now equals packetLength minus
        // two, the CRC offset.
        byte[] dataForCrc = new byte[packetLength - CRC_LENGTH];
        System.arraycopy(packetData, 0, dataForCrc, 0, dataForCrc.length);
        final byte[] crcBytes = getCRC16(dataForCrc);
        System.arraycopy(crcBytes,0, packetData, packetIndex,CRC_LENGTH);

        // The CRC sits inside the encrypted block, so the receiver has to decrypt before it can
        // check it.
        packetData = encrypt_packet(packetData);

        return packetData;
    }

    private static byte[] createBytesTimes(){

        byte[] currentTimeSec = ImTimeHelper.getCurrentTimeForDevice_Sec();
        return currentTimeSec;
    }

    /**
     * An encryption failure yields an empty array instead of an exception, so callers get a
     * zero-length packet rather than an error.
     */
    private static byte[] encrypt_packet(byte[] packetDataFullNoSign) {
        SecretKey secretKey = ServerUtils.getSecretKey();

        Security security = new Security();

        byte[] encryptedData;

        try {
            encryptedData = security.synch_encrypt(packetDataFullNoSign, secretKey);
        }
        catch (Exception ex){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encrypt_packet() Exception = " + ex + ", decryptedData = " + packetDataFullNoSign);
            encryptedData = new byte[0];
        }
        return encryptedData;
    }

    @Override
    public ArrayList<Smartphone> parseSmartphonesData(byte[] data) {

        ArrayList<Smartphone> smartphones = new ArrayList<Smartphone>();
        try {
            // Bytes are read in order: byte 1 holds the system count and byte 2 one key length
            // shared by all keys, followed by the UTF-8 keys and a one-byte smartphone count. Each
            // smartphone has a 16-byte ID, a 6-byte MAC, a length-prefixed model and description
            // and an 8-byte time. For each system there is then a count byte followed by that many
            // one-byte indexes into the smartphone list. Byte 0 is not read.
            int systemsCount = data[BYTE_NUMBER_START_SYSTEMS_COUNT];
            int startSystemKeysLengthByteNumber = BYTE_NUMBER_START_SYSTEMS_COUNT + BYTES_COUNT_SYSTEMS_COUNT;
            int systemKeyLength = (int) data[startSystemKeysLengthByteNumber];
            // Example: with two systems and key length 4, the keys occupy bytes 3 to 10 and the
            // smartphone count is read at byte 11.
            int startByteOfKeys = startSystemKeysLengthByteNumber + BYTES_COUNT_SYSTEM_KEYS_LENGTH;

            ArrayList<String> systemKeys = new ArrayList<String>();
            // Counts are signed bytes, so a value of 0x80 or more is negative and the loop does
            // not run.
            for (int i = 0; i < systemsCount; i++) {

                byte[] systemKeyBytes = new byte[systemKeyLength];
                System.arraycopy(data, startByteOfKeys, systemKeyBytes, 0, systemKeyLength);

                startByteOfKeys = startByteOfKeys + systemKeyLength;

                String systemKey = Converter.byteArrayToStringUtf8(systemKeyBytes);
                systemKeys.add(systemKey);
            }

            int smartphonesCount = data[startByteOfKeys];
            int startByteOfSmartphones = startByteOfKeys + BYTES_COUNT_SMARTPHONES_COUNT;

            int curByteIndex = startByteOfSmartphones;

            for (int i = 0; i < smartphonesCount; i++) {

                byte[] smartphoneIdBytes = new byte[BYTES_COUNT_UID_LENGTH];
                System.arraycopy(data, curByteIndex, smartphoneIdBytes, 0, BYTES_COUNT_UID_LENGTH);
                curByteIndex = curByteIndex + BYTES_COUNT_UID_LENGTH;
                String smartphoneId = Converter.bytesToHexWithoutSpaces(smartphoneIdBytes);

                byte[] macBytes = new byte[BYTES_COUNT_MAC];
                System.arraycopy(data, curByteIndex, macBytes, 0, BYTES_COUNT_MAC);
                curByteIndex = curByteIndex + BYTES_COUNT_MAC;
                String mac = Converter.bytesToHexWithoutSpaces(macBytes);


                int modelLength = (int) data[curByteIndex];
                curByteIndex = curByteIndex + BYTES_COUNT_MODEL_LENGTH;

                // A length byte of 0x80 or more is negative and makes this allocation throw, which
                // ends in the empty-list return below.
                byte[] model_bytes = new byte[modelLength];
                System.arraycopy(data, curByteIndex, model_bytes, 0, modelLength);
                curByteIndex = curByteIndex + modelLength;

                String model = Converter.byteArrayToStringUtf8(model_bytes);

                int descriptionLength = (int) data[curByteIndex];
                curByteIndex = curByteIndex + BYTES_COUNT_DESCRIPTION_LENGTH;

                byte[] name_bytes = new byte[descriptionLength];
                System.arraycopy(data, curByteIndex, name_bytes, 0, descriptionLength);
                curByteIndex = curByteIndex + descriptionLength;
                String description = Converter.byteArrayToStringUtf8(name_bytes);


                byte[] timeOnSmartphoneBytes = new byte[BYTES_COUNT_TIME];
                System.arraycopy(data, curByteIndex, timeOnSmartphoneBytes, 0, BYTES_COUNT_TIME);
                curByteIndex = curByteIndex + BYTES_COUNT_TIME;

                long timeOnSmartphone = Converter.byteArrayToLong(timeOnSmartphoneBytes, false);

                Smartphone smartphone = new Smartphone(smartphoneId, model, description, "", new ArrayList<>(), timeOnSmartphone, mac, description);
                smartphones.add(smartphone);
            }

            for(int i_key=0;i_key<systemsCount;i_key++){

                int smartphonesOfSystemCount = data[curByteIndex];
                curByteIndex = curByteIndex + BYTES_COUNT_SMARTPHONES_COUNT;

                String systemKey = systemKeys.get(i_key);
                for(int i_smartphone=0;i_smartphone < smartphonesOfSystemCount; i_smartphone++){

                    //индекс смартфона в списке, прочитанном выше
                    byte indexOfSmartphone = data[curByteIndex];
                    curByteIndex = curByteIndex + BYTES_COUNT_SMARTPHONE_INDEX;

                    smartphones.get(indexOfSmartphone).addSystemKey(systemKey);
                }
            }
        }catch (Exception ex){
            // Any exception, including reading past the end of a short buffer, drops all partly
            // parsed entries, so a failure looks like an empty list.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseSmartphonesData() Exception = " + ex);
            return new ArrayList<Smartphone>();
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseSmartphonesData() smartphones.size = " + smartphones.size());
        return smartphones;
    }

    @Override
    public byte getPacketType(byte[] data) {
        return PACKET_TYPE_MOBILE_SERVER;
    }

    @Override
    public byte getSenderType(byte[] data) {
        // Fixed sender type; data is not read.
        byte senderType = 0x03;
        return senderType;
    }

    @Override
    public byte[] getSenderUid(byte[] data) {
        byte[] uid = new byte[]{};
        return uid;
    }

    /**
     * Every packet is reported with command code 0x82, whatever the data.
     */
    @Override
    public byte getCommandCode_MobileServer(byte[] decryptedData) {
        // код команды для обработки на смартфоне
        return (byte)0x82;
    }

    /**
     * The command data is the whole decrypted packet, returned as the same array.
     */
    @Override
    public byte[] getCommandData(byte[] data) {
        return data;
    }

    @Override
    public byte[] getCommandData_MobileController(byte[] data) {
        return new byte[]{};
    }

    @Override
    public byte[] getCommandData_MobileServer(byte[] data){
        return data;
    }

    /**
     * No ping reply is parsed; -1 is always returned.
     */
    @Override
    public byte parseServerStateFromPing(byte[] data) {
        byte serverStatus = -1;
        return serverStatus;
    }

    /**
     * Messages are not split, so each one counts as a single packet.
     */
    @Override
    public int getPacketsCount_MobileServer(byte[] packetData) {
        return 1;
    }

    /**
     * Returns UDP_PACKET_ID_UNDEFINED (-1), which getNextUdpPacketId answers with a fresh random
     * ID.
     */
    @Override
    public int getPacketId_MobileServer(byte[] decryptedData) {
        int packetID = ServerProtocol.UDP_PACKET_ID_UNDEFINED;
        return packetID;
    }

    /**
     * Every packet is accepted, whatever it contains.
     */
    @Override
    public boolean isPacketForThisMobile(byte[] decryptedData) {
        return true;
    }

    @Override
    public int getServerPort() {
        // Fixed port used by this version.
        int serverPort = 7752;
        return serverPort;
    }

    /**
     * Accepts any input without reading it.
     */
    @Override
    public boolean verifyCrc_MobileServer(byte[] dataWithCrc) {
        return true;
    }

    /**
     * Always 0, in line with the packet count of 1 above.
     */
    @Override
    public int getPacketNumber_MobileServer(byte[] decryptedData) {
        return 0;
    }
}
