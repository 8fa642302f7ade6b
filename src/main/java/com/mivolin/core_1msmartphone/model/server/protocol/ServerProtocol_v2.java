/*
 * Builds and reads version-2 server packets by placing fields at fixed byte offsets. It handles
 * two layouts. In routed packets the destination type and UID follow a 10-byte prefix, the sender
 * fields come next, and command data starts at offset 52. Mobile-server frames open with a 7-byte
 * header (command code, packet number, packets count, data length) and close with an 8-byte time,
 * a 2-byte packet id and a 2-byte CRC. isPacketForThisMobile compares the routed destination with
 * this device's 20-byte UID, which is fixed once when the class is initialized. Many readers catch
 * exceptions from short or malformed input, log them and return a fallback value instead of
 * throwing.
 */
package com.mivolin.core_1msmartphone.model.server.protocol;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.smartphone.Smartphone;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;

public class ServerProtocol_v2 extends ServerProtocol
{
    private static final String TAG = "1m_c" + "ServerProtocol_v2";
    private static final String TAG_LOG = "cServerProtocol_v2 ";

    // определение версии протокола
    private static final byte PROTOCOL_VERSION = 0x02;

    // количество байтов для передачи каждого значения
    private static final int BYTES_COUNT_PROTOCOL_VERSION = 1;
    private static final int BYTES_COUNT_PACKET_TYPE = 1;
    /**
     * Non-final, yet static initializers such as BYTE_INDEX_DESTINATION_TYPE read it, so those
     * constants capture the value 8 at class load. createPacketData_MobileServer and
     * parseSmartphonesData read it at call time.
     */
    private static int BYTES_COUNT_TIME = 8;
    private static final int BYTES_COUNT_PACKET_NUMBER = 2;
    private static final int BYTES_COUNT_PACKETS_COUNT = 2;
    private static final int BYTES_COUNT_DATA_LENGTH = 2;
    private static final int BYTES_COUNT_COMMAND_CODE = 1;
    private static final int BYTES_COUNT_CRC = 2;
    private static final int BYTES_COUNT_PACKET_ID = 2;
    private static final byte BYTES_COUNT_MAC = 6;
    private static final byte BYTES_COUNT_UID_LENGTH = 20;
    private static int BYTES_COUNT_SYSTEMS_COUNT = 1;
    private static int BYTES_COUNT_SYSTEM_KEYS_LENGTH = 1;
    private static int BYTES_COUNT_SMARTPHONES_COUNT = 1;
    private static int BYTES_COUNT_SMARTPHONE_INDEX = 1;
    private static int BYTES_COUNT_MODEL_LENGTH = 1;
    private static int BYTES_COUNT_DESCRIPTION_LENGTH = 1;

    // определение индексов полей пакета
    private static final int BYTE_INDEX_PROTOCOL_VERSION = 0;
    /**
     * The packet type follows the 1-byte protocol version, so it sits at offset 1. getPacketType
     * reaches the same position by stepping past the version byte.
     */
    private static final int BYTE_INDEX_PACKET_TYPE = BYTES_COUNT_PROTOCOL_VERSION + 0;
    private static final int BYTE_INDEX_TIME = BYTE_INDEX_PACKET_TYPE + BYTES_COUNT_PACKET_TYPE;
    /**
     * Mobile-server frame offsets restart at 0: command code at 0, packet number at 1-2, packets
     * count at 3-4, data length at 5-6 and data from 7. createHeader_MobileServer writes the same
     * positions as literal numbers, so the two must change together.
     */
    private static final int BYTE_INDEX_COMMAND_CODE = 0;
    private static final int BYTE_INDEX_PACKET_NUMBER = BYTE_INDEX_COMMAND_CODE + BYTES_COUNT_COMMAND_CODE;
    private static final int BYTE_INDEX_PACKETS_COUNT = BYTE_INDEX_PACKET_NUMBER + BYTES_COUNT_PACKET_NUMBER;
    private static final int BYTE_INDEX_DATA_LENGTH = BYTE_INDEX_PACKETS_COUNT + BYTES_COUNT_PACKETS_COUNT;
    private static final int BYTE_INDEX_DATA = BYTE_INDEX_DATA_LENGTH + BYTES_COUNT_DATA_LENGTH;
    /**
     * The server state is the first byte of the ping payload, not of the whole packet.
     */
    private static final int BYTE_INDEX_SERVER_STATE_IN_PING = 0;

    // определение размерности заголовка пакета: код команды, номер пакета, количество пакетов и длина данных
    private static final int BYTES_COUNT_HEADER_MOBILE_SERVER = BYTES_COUNT_COMMAND_CODE
            + BYTES_COUNT_PACKET_NUMBER
            + BYTES_COUNT_PACKETS_COUNT
            + BYTES_COUNT_DATA_LENGTH;

    // определение размерностей других данных
    private static final byte DESTINATION_TYPE_SERVER = (byte) 0xFE;
    private static final byte DESTINATION_TYPE_MOBILE = (byte) 0x02;
    private static final byte DESTINATION_TYPE_CONTROLLER = (byte) 0x03;
    private static final byte DESTINATION_TYPE_UNDEFINED = (byte) 0xFF;

    // собственный идентификатор для приема
    private static final byte[] OWN_ID_20_BYTES = DeviceHelper.getUidForServer_20Bytes(AppCore.getContext());
    // индексы полей адресата и отправителя
    private static final int BYTES_COUNT_DESTINATION_TYPE = 1;
    private static final int BYTES_COUNT_DESTINATION_UID = 20;
    private static final int BYTES_COUNT_SENDER_TYPE = 1;
    private static final int BYTES_COUNT_SENDER_UID = 20;
    /**
     * Routed packets start with 8 time bytes and 2 packet-id bytes. That puts the destination type
     * at 10, the destination UID at 11-30, the sender type at 31, the sender UID at 32-51 and the
     * command data from 52.
     */
    private static final int BYTE_INDEX_DESTINATION_TYPE = BYTES_COUNT_TIME + BYTES_COUNT_PACKET_ID;
    private static final int BYTE_INDEX_DESTINATION_UID = BYTE_INDEX_DESTINATION_TYPE + BYTES_COUNT_DESTINATION_TYPE;
    private static final int BYTE_INDEX_SENDER_TYPE = BYTE_INDEX_DESTINATION_UID + BYTES_COUNT_DESTINATION_UID;
    private static final int BYTE_INDEX_SENDER_UID = BYTE_INDEX_SENDER_TYPE + BYTES_COUNT_SENDER_TYPE;
    private static final int BYTE_INDEX_COMMAND_DATA = BYTE_INDEX_SENDER_UID + BYTES_COUNT_SENDER_UID;

    @Override
    public byte getSenderType(byte[] packet) {
        // This fallback (0xFF) is returned when the packet is null or has no byte at offset 31,
        // because the catch swallows the resulting exception.
        byte result = DESTINATION_TYPE_UNDEFINED;

        try {
            result = packet[BYTE_INDEX_SENDER_TYPE];
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSenderType() Exception = " + e);
        }

        return result;
    }

    @Override
    public byte[] getSenderUid(byte[] packet) {
        // The caller must pass at least 52 bytes. Unlike getSenderType, nothing here catches a
        // short array, so arraycopy throws to the caller.
        byte[] senderUid = new byte[BYTES_COUNT_SENDER_UID];
        System.arraycopy(packet, BYTE_INDEX_SENDER_UID, senderUid, 0, BYTES_COUNT_SENDER_UID);
        return senderUid;
    }

    @Override
    public boolean isPacketForThisMobile(byte[] packet) {
        // The type is checked first. A null or short packet yields 0xFF here, which fails the test
        // before any UID is copied.
        byte dest_type = getDestinationType(packet);
        if (dest_type != DESTINATION_TYPE_MOBILE) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isPacketForThisMobile() RETURN FALSE, destinationType = "
                    + dest_type);
            return false;
        }
        byte[] dest_uid = getDestinationUid(packet);
        // Arrays.equals compares content, so both arrays must hold the same 20 bytes in the same
        // order.
        if(!isUidOfThisMobile(dest_uid)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isPacketForThisMobile() RETURN FALSE, destinationUid = "
                    + Converter.bytesToHex(dest_uid) + ", OWN_ID_20_BYTES = " + Converter.bytesToHex(OWN_ID_20_BYTES));
            return false;
        }

        return true;
    }

    @Override
    public byte[] getCommandData(byte[] packet) {
        // The length is everything after offset 52, so a 60-byte packet gives 8 bytes of command
        // data. Below 52 bytes the length is negative, new byte[] throws, and the catch returns an
        // empty array.
        int commandDataLength = getCommandDataLength(packet);
        byte[] result = null;

        try {
            result = new byte[commandDataLength];
            System.arraycopy(packet, BYTE_INDEX_COMMAND_DATA, result, 0, commandDataLength);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandData() Exception = " + e
                    + ", commandDataLength = " + commandDataLength + ", data = " + Converter.bytesToHex(packet));
            result = new byte[0];
        }
        return result;
    }

    private int getCommandDataLength(byte[] packet) {
        return packet.length - BYTE_INDEX_COMMAND_DATA;
    }

    private static byte getDestinationType(byte[] packet) {
        // Index 10 must exist, so at least 11 bytes are needed. Otherwise the result is the
        // undefined type 0xFF.
        if (packet!= null && (packet.length > BYTE_INDEX_DESTINATION_TYPE))
            return packet[BYTE_INDEX_DESTINATION_TYPE];
        else
            return DESTINATION_TYPE_UNDEFINED;
    }

    private static byte[] getDestinationUid(byte[] packet) {
        // Accepts packets of 32 bytes or more. The failure branch still returns a new 20-byte
        // array, never null.
        if(packet!= null && (packet.length > BYTE_INDEX_DESTINATION_UID + BYTES_COUNT_DESTINATION_UID)) {
            byte[] destinationUid = new byte[BYTES_COUNT_DESTINATION_UID];
            System.arraycopy(packet, BYTE_INDEX_DESTINATION_UID, destinationUid, 0, BYTES_COUNT_DESTINATION_UID);
            return destinationUid;
        } else {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDestinationUid() RETURN, FAILED " +
                    "data = " + (packet==null ? "NULL" : Converter.bytesToHex(packet)));
            return new byte[BYTES_COUNT_DESTINATION_UID];
        }
    }

    private static boolean isUidOfThisMobile(byte[] destinationUid) {
        return Arrays.equals(destinationUid, OWN_ID_20_BYTES);
    }

    @Override
    public byte[] getCommandData_MobileController(byte[] packet) {
        byte[] result = null;

        try {
            // Same derivation as getCommandData: everything from offset 52 to the end. The catch
            // covers both null and packets shorter than 52 bytes and returns an empty array.
            int commandDataLength = packet.length - BYTE_INDEX_COMMAND_DATA;
            result = new byte[commandDataLength];
            System.arraycopy(packet, BYTE_INDEX_COMMAND_DATA, result, 0, commandDataLength);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerCommandData() Exception = " + e
                    + ", data = " + Converter.bytesToHex(packet));
            result = new byte[0];
        }
        return result;
    }

    @Override
    public byte getCommandCode_MobileServer(byte[] data) {
        byte result = (byte) 0xFF;

        // An empty array yields 0xFF. Otherwise the code is byte 0.
        if (data.length > 0) {
            result = data[BYTE_INDEX_COMMAND_CODE];
        }
        return result;
    }

    @Override
    public int getPacketNumber_MobileServer(byte[] data) {
        int result = 0;

        try {
            byte[] tempBytes = new byte[BYTES_COUNT_PACKET_NUMBER];
            System.arraycopy(data, BYTE_INDEX_PACKET_NUMBER, tempBytes, 0, BYTES_COUNT_PACKET_NUMBER);
            // Bytes 1-2 are combined into an int by Converter. On any failure the method returns
            // 0.
            result = Converter.byteArrayToInt(tempBytes, false);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getPacketNumber() Exception = " + e
                    + ", data = " + Converter.bytesToHex(data));
        }
        return result;
    }

    @Override
    public int getPacketsCount_MobileServer(byte[] data) {
        // The default is 1, so a failed read reports a single-packet frame rather than zero
        // packets.
        int result = 1;

        try {
            byte[] tempBytes = new byte[BYTES_COUNT_PACKETS_COUNT];
            System.arraycopy(data, BYTE_INDEX_PACKETS_COUNT, tempBytes, 0, BYTES_COUNT_PACKETS_COUNT);
            result = Converter.byteArrayToInt(tempBytes, false);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getPacketsCount() Exception = " + e
                    + ", data = " + Converter.bytesToHex(data));
        }
        return result;
    }

    @Override
    public byte[] getCommandData_MobileServer(byte[] data) {
        // Uses the length declared in header bytes 5-6 rather than the array size, so the trailing
        // time, packet id and CRC are left out. For a 22-byte frame declaring 3, bytes 7-9 are
        // returned. If the declared length runs past the array, the copy throws and an empty array
        // comes back.
        int commandDataLength = getDataLength_MobileServer(data);
        byte[] result = null;

        try {
            result = new byte[commandDataLength];
            System.arraycopy(data, BYTE_INDEX_DATA, result, 0, commandDataLength);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandData() Exception = " + e
                    + ", commandDataLength = " + commandDataLength + ", data = " + Converter.bytesToHex(data));
            result = new byte[0];
        }
        return result;
    }

    private int getDataLength_MobileServer(byte[] data) {
        // The default 0 makes getCommandData_MobileServer return an empty array when the header is
        // unreadable.
        int result = 0;

        try {
            byte[] tempBytes = new byte[BYTES_COUNT_DATA_LENGTH];
            System.arraycopy(data, BYTE_INDEX_DATA_LENGTH, tempBytes, 0, BYTES_COUNT_DATA_LENGTH);
            result = Converter.byteArrayToInt(tempBytes, false);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandDataLength() Exception = " + e);
        }
        return result;
    }

    @Override
    public ArrayList<Smartphone> parseSmartphonesData(byte[] packetData) {
        ArrayList<Smartphone> result = new ArrayList<>();

        try {
            // indexPackage is a cursor advanced after every field, so fields must be read in
            // exactly this order. Each count or length byte sets how far the later reads move.
            int indexPackage = 0;
            // Counts and lengths are read as unsigned bytes, so each holds a value from 0 to 255.
            int systemsCount = packetData[indexPackage] & 0xFF;
            indexPackage += BYTES_COUNT_SYSTEMS_COUNT;
            int systemKeysLength = packetData[indexPackage] & 0xFF;
            indexPackage += BYTES_COUNT_SYSTEM_KEYS_LENGTH;

            // получение ключей систем
            ArrayList<String> systemKeys = new ArrayList<>();
            // Every system key has the same width, systemKeysLength, and is decoded as UTF-8.
            for (int i = 0; i < systemsCount; i++) {
                byte[] systemKeyBytes = new byte[systemKeysLength];
                System.arraycopy(packetData, indexPackage, systemKeyBytes, 0, systemKeysLength);
                systemKeys.add(Converter.byteArrayToStringUtf8(systemKeyBytes));
                indexPackage += systemKeysLength;
            }

            // получение количества смартфонов
            int smartphonesCount = packetData[indexPackage] & 0xFF;
            indexPackage += BYTES_COUNT_SMARTPHONES_COUNT;

            // получение данных смартфонов
            for (int i = 0; i < smartphonesCount; i++) {
                // Each phone record is a 20-byte UID, a 6-byte MAC, a length-prefixed model, a
                // length-prefixed description and 8 time bytes. With a 5-byte model and an empty
                // description, one record takes 20+6+1+5+1+0+8 = 41 bytes.
                byte[] byteTemp = new byte[BYTES_COUNT_UID_LENGTH];
                System.arraycopy(packetData, indexPackage, byteTemp, 0, BYTES_COUNT_UID_LENGTH);
                indexPackage += BYTES_COUNT_UID_LENGTH;
                // The UID and MAC are kept as hex strings without separators.
                String uid = Converter.bytesToHexWithoutSpaces(byteTemp);
                byteTemp = new byte[BYTES_COUNT_MAC];
                System.arraycopy(packetData, indexPackage, byteTemp, 0, BYTES_COUNT_MAC);
                indexPackage += BYTES_COUNT_MAC;
                String mac = Converter.bytesToHexWithoutSpaces(byteTemp);
                int modelLength = packetData[indexPackage] & 0xFF;
                indexPackage += BYTES_COUNT_MODEL_LENGTH;
                byteTemp = new byte[modelLength];
                System.arraycopy(packetData, indexPackage, byteTemp, 0, modelLength);
                indexPackage += modelLength;
                String model = Converter.byteArrayToStringUtf8(byteTemp);
                int descriptionLength = packetData[indexPackage] & 0xFF;
                indexPackage += BYTES_COUNT_DESCRIPTION_LENGTH;
                byteTemp = new byte[descriptionLength];
                System.arraycopy(packetData, indexPackage, byteTemp, 0, descriptionLength);
                indexPackage += descriptionLength;
                String description = Converter.byteArrayToStringUtf8(byteTemp);
                byteTemp = new byte[BYTES_COUNT_TIME];
                System.arraycopy(packetData, indexPackage, byteTemp, 0, BYTES_COUNT_TIME);
                indexPackage += BYTES_COUNT_TIME;
                long smartphoneTime = Converter.byteArrayToLong(byteTemp, false);

                // The phone is created before its system keys are known. The loop below adds them
                // with addSystemKey.
                Smartphone smartphone = new Smartphone(uid, model, description, "",
                        new ArrayList<String>(), smartphoneTime, mac, description);
                result.add(smartphone);
            }

            // добавление ключей систем
            for (int i = 0; i < systemsCount; i++) {
                // For each system in key order: a count byte, then that many 1-byte indexes into
                // the phone list. For example, count 2 followed by indexes 0 and 3 attaches this
                // system's key to the first and fourth phones.
                int smartphonesInSystemCount = packetData[indexPackage] & 0xFF;
                indexPackage += BYTES_COUNT_SMARTPHONES_COUNT;
                String systemKey = systemKeys.get(i);
                for (int j = 0; j < smartphonesInSystemCount; j++) {
                    int smartphoneIndex = packetData[indexPackage] & 0xFF;
                    indexPackage += BYTES_COUNT_SMARTPHONE_INDEX;
                    // An index at or beyond the number of phones throws IndexOutOfBoundsException.
                    // That is caught below and empties the whole result.
                    Smartphone smartphone = result.get(smartphoneIndex);
                    smartphone.addSystemKey(systemKey);
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseSmartphonesData() Exception = " + e
                    + ", data = " + Converter.bytesToHex(packetData));
            // Any failure discards the phones already parsed, so callers get either the full list
            // or an empty one.
            return new ArrayList<>();
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseSmartphonesData() smartphones.size = " + result.size());
        return result;
    }

    @Override
    public byte parseServerStateFromPing(byte[] packetData) {
        byte result = (byte) 0xFF;
        try {
            // A null or empty payload is caught and yields 0xFF.
            result = packetData[BYTE_INDEX_SERVER_STATE_IN_PING];
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseServerStateFromPing() Exception = " + e);
        }
        return result;
    }

    @Override
    public byte getPacketType(byte[] data) {
        // The version byte is skipped, not read. Data shorter than 2 bytes throws to the caller.
        int indexPackage = 0;

        // выделение версии протокола
        indexPackage += BYTES_COUNT_PROTOCOL_VERSION;

        // выделение типа пакета
        byte packetType = data[indexPackage];

        return packetType;
    }

    @Override
    public int getPacketId_MobileServer(byte[] data) {
        // The packet id is located from the end of the frame: the 2 bytes just before the 2-byte
        // CRC. In a 22-byte frame the CRC starts at 20 and the id occupies bytes 18-19.
        int startIndex = getStartIndexPacketId(data);
        byte[] packetIdBytes = new byte[BYTES_COUNT_PACKET_ID];
        System.arraycopy(data, startIndex, packetIdBytes, 0, packetIdBytes.length);
        int packetId = Converter.byteArrayToInt(packetIdBytes, false);

        return packetId;
    }

    private int getStartIndexPacketId(byte[] data) {
        return getStartIndexCrc(data) - BYTES_COUNT_PACKET_ID;
    }

    private int getStartIndexCrc(byte[] data) {
        return data.length - BYTES_COUNT_CRC;
    }

    @Override
    public boolean verifyCrc_MobileServer(byte[] data) {

        // Delegates to the base class over the whole frame, CRC bytes included.
        return verifyCrc(data);
    }

    @Override
    public byte[] createPacketData_MobileServer(byte packetType, int packetNumber, int packetsCount, byte[] commandData, int packetId) {
        // The frame is the header, the command data, the time, the packet id and then the CRC.
        // With 3 command bytes, data is 7+3+8+2 = 20 bytes and the result is 22, which matches the
        // offsets getPacketId_MobileServer reads back.
        byte[] header = createHeader_MobileServer(packetType, packetNumber, packetsCount, commandData.length);
        byte[] data = new byte[header.length + commandData.length + BYTES_COUNT_TIME + BYTES_COUNT_PACKET_ID];

        // копирование заголовка пакетов в общий пакет
        System.arraycopy(header, 0, data, 0, header.length);
        // копирование данных в пакет команды
        System.arraycopy(commandData, 0, data, header.length, commandData.length);
        // создание и копирование времени пакета
        int startIndex = header.length + commandData.length;
        // The current wall-clock time in milliseconds is encoded into 8 bytes right after the
        // command data.
        System.arraycopy(createTimeBytes(), 0, data, startIndex, BYTES_COUNT_TIME);
        startIndex += BYTES_COUNT_TIME;
        // создание и копирование id пакета
        System.arraycopy(createPacketIdBytes(packetId), 0, data, startIndex, BYTES_COUNT_PACKET_ID);
        // формирование информации об обработанной контрольной сумме
        byte[] crcBytes = getCRC16(data);
        // формирование результирующего пакета
        byte[] result = new byte[data.length + BYTES_COUNT_CRC];
        // добавление данных (размером data.length) в результирующий пакет, начиная с 0-го индекса
        System.arraycopy(data, 0, result, 0, data.length);
        // добавление контрольной суммы начиная с индекса data.length
        System.arraycopy(crcBytes, 0, result, data.length, BYTES_COUNT_CRC);

        return result;
    }

    private byte[] createHeader_MobileServer(byte packetType, int packetNumber, int packetCount, int dataLength) {
        // packetType is written where readers expect the command code, so
        // getCommandCode_MobileServer returns it.
        byte[] packetData = new byte[BYTES_COUNT_HEADER_MOBILE_SERVER];
        // копирование кода команды в 0-ой байт
        packetData[0] = packetType;
        // копирование порядкового номера пакета 1-ый байт индекс
        System.arraycopy(Converter.intToByteArray_2(packetNumber, true), 0, packetData, 1, BYTES_COUNT_PACKET_NUMBER);
        // копирование количества пакетов 3-ый байт индекс
        System.arraycopy(Converter.intToByteArray_2(packetCount, true), 0, packetData, 3, BYTES_COUNT_PACKETS_COUNT);
        // копирование длины данных 5-ый байт индекс
        System.arraycopy(Converter.intToByteArray_2(dataLength, true), 0, packetData, 5, BYTES_COUNT_DATA_LENGTH);
        return packetData;
    }

    private static byte[] createTimeBytes() {
        return Converter.longToByteArray_8(System.currentTimeMillis(), true);
    }

    private static byte[] createPacketIdBytes(int packetId) {
        return Converter.intToByteArray_2(packetId, true);
    }

    @Override
    public int getServerPort() {
        return 7760;
    }
}
