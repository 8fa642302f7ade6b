/*
 * Turns a system key, a home Wi-Fi SSID and password, and a four-value mobile IP into a list of
 * packets whose lengths carry the information. Every packet is filled with the same byte, 49, so
 * only its length differs. createAddData builds three arrays of lengths, and createPacketsByLength
 * makes one packet for each length in them. The list starts with ten packets of lengths 510 to
 * 519, then has one packet for each value of the data frame, then ends with ten packets of lengths
 * 610 to 619. The data frame holds a total count, length-prefixed SSID, password and hex key, the
 * IP, and a CRC16 over everything before it.
 */
package com.mivolin.core_1msmartphone.model.controllers.adding;

import com.mivolin.core_1msmartphone.model.protocols.CRC16;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.SecretKey;

public class ControllersAddingRouterWifiSnifferPacketBuilder {

    private final static String TAG = "1m_c" + ControllersAddingRouterWifiSnifferPacketBuilder.class.getSimpleName();
    private final static String TAG_LOG = "c" + ControllersAddingRouterWifiSnifferPacketBuilder.class.getSimpleName() + " ";

    //байт, которым заполняются пакеты
    private final static byte PACKET_DATA_BYTE = 49;

    //длины стартовых пакетов
    private final static int FIRST_LENGTH_START_PACKETS = 510;
    /**
     * With a step of one and ten packets, the start lengths run 510 through 519; the same loop
     * shape gives end lengths 610 through 619.
     */
    private final static int FIRST_LENGTH_STEP_START_PACKETS = 1;
    private final static int PACKETS_COUNT_START = 10;

    //длины завершающих пакетов
    private final static int FIRST_LENGTH_END_PACKETS = 610;
    private final static int FIRST_LENGTH_STEP_END_PACKETS = 1;
    private final static int PACKETS_COUNT_END = 10;

    //размеры полей в байтах
    private final static byte PACKETS_COUNT_LENGTH_OVERALL = 1;
    private final static byte PACKETS_COUNT_LENGTH_HOME_NETWORK_SSID = 1;
    private final static byte PACKETS_COUNT_LENGTH_HOME_NETWORK_PASSWORD = 1;
    private final static byte PACKETS_COUNT_LENGTH_SYSTEM_KEY = 1;
    /**
     * These six sizes add up to 10 fixed frame values; the IP field takes 4 of them and the CRC
     * takes the last 2.
     */
    private final static byte PACKETS_COUNT_IP_MOBILE = 4;
    private final static byte PACKETS_COUNT_CRC = 2;

    //создать данные с ключом и данными домашней сети для отправки через сниффер
    public static ArrayList<byte[]> createAddData(SecretKey systemKey, String homeNetworkSsid, String homeNetworkPassword,
                                                  int[] ipMobileInt) {

        //размеры пакетов в байтах
        int[] lengthsStartPackets = createLengthStartPackets();
        // Returns the whole data frame, not a count; each of its values later becomes the length
        // of one packet.
        int[] lengthsDataPackets = createLengthDataPackets(systemKey, homeNetworkSsid, homeNetworkPassword, ipMobileInt);
        int[] lengthsEndPackets = createLengthEndPackets();

        //по заданным размерам создать пакеты
        return createPacketsByLength(lengthsStartPackets, lengthsDataPackets, lengthsEndPackets);
    }

    //создать длины стартовых пакетов
    private static int[] createLengthStartPackets() {
        int[] arr = new int[PACKETS_COUNT_START];
        int current_length = FIRST_LENGTH_START_PACKETS;
        for(int i = 0;i < PACKETS_COUNT_START;i++) {
            arr[i] = current_length;
            current_length += FIRST_LENGTH_STEP_START_PACKETS;
        }
        return arr;
    }

    //создать длины завершающих пакетов
    private static int[] createLengthEndPackets() {
        int[] arr = new int[PACKETS_COUNT_END];
        int current_length = FIRST_LENGTH_END_PACKETS;
        for(int i = 0;i < PACKETS_COUNT_END;i++) {
            arr[i] = current_length;
            current_length += FIRST_LENGTH_STEP_END_PACKETS;
        }
        return arr;
    }

    //создать длины информационных пакетов
    private static int[] createLengthDataPackets(SecretKey systemKey, String homeNetworkSsid, String homeNetworkPassword,
                                                 int[] ipMobileInt) {

        //информационные данные
        int[] homeNetworkSsidInt = Converter.strToIntArr(homeNetworkSsid);
        int[] homeNetworkPasswordInt = Converter.strToIntArr(homeNetworkPassword);
        // The key's encoded bytes are first turned into hex text, and that text, not the raw
        // bytes, is converted into frame values.
        int[] systemKeyInt = Converter.strToIntArr(Converter.bytesToHexWithoutSpaces(systemKey.getEncoded()));

        //размеры служебных полей в байтах
        final byte headerLength = PACKETS_COUNT_LENGTH_OVERALL + PACKETS_COUNT_LENGTH_HOME_NETWORK_SSID +
                PACKETS_COUNT_LENGTH_HOME_NETWORK_PASSWORD + PACKETS_COUNT_LENGTH_SYSTEM_KEY + PACKETS_COUNT_IP_MOBILE +
                PACKETS_COUNT_CRC;

        //размер информационной части
        int lengthOfPacket = headerLength + homeNetworkSsidInt.length + homeNetworkPasswordInt.length + systemKeyInt.length;

        //собрать весь пакет (10 байт служебных полей + данные)

        int[] packet = new int[lengthOfPacket];
        // Write cursor into packet; each field moves it on by its own size. Example: conversions
        // of length 3, 8 and 32 give 10 + 43 = 53 values. The SSID sits at 2–4, the password count
        // at 5, the key count at 14, the IP at 47–50 and the CRC at 51–52.
        int currentBytesInArray = 0;

        //1
        //байт с общим размером пакета
        packet[currentBytesInArray] = lengthOfPacket;
        // The first value is the total frame length with the CRC included.
        currentBytesInArray += PACKETS_COUNT_LENGTH_OVERALL;

        //2
        //байт с количеством байт в имени WiFi сети
        packet[currentBytesInArray] = homeNetworkSsidInt.length;
        currentBytesInArray += PACKETS_COUNT_LENGTH_HOME_NETWORK_SSID;

        System.arraycopy(homeNetworkSsidInt, 0, packet, currentBytesInArray, homeNetworkSsidInt.length);
        currentBytesInArray += homeNetworkSsidInt.length;

        //3
        //байт с количеством байт в пароле WiFi сети
        packet[currentBytesInArray] = homeNetworkPasswordInt.length;
        currentBytesInArray += PACKETS_COUNT_LENGTH_HOME_NETWORK_PASSWORD;

        System.arraycopy(homeNetworkPasswordInt, 0, packet, currentBytesInArray, homeNetworkPasswordInt.length);
        currentBytesInArray += homeNetworkPasswordInt.length;

        //4
        //байт с количеством байт в системном ключе
        packet[currentBytesInArray] = systemKeyInt.length;
        currentBytesInArray += PACKETS_COUNT_LENGTH_SYSTEM_KEY;

        System.arraycopy(systemKeyInt, 0, packet, currentBytesInArray, systemKeyInt.length);
        currentBytesInArray += systemKeyInt.length;

        //5
        System.arraycopy(ipMobileInt, 0, packet, currentBytesInArray, 4);
        // ipMobileInt must hold at least 4 values or arraycopy throws; only the first 4 are used.
        currentBytesInArray += 4;

        //6 crc на всем протяжении пакета,
        //кроме последних двух байт под сам crc
        CRC16 crc16 = new CRC16();
        // The CRC covers indexes 0 to length-3, so it must be computed after every other field is
        // written.
        crc16.update(packet, 0, packet.length - 2);
        int[] crcArr = Converter.intToIntArray_2(crc16.getValue(), true);

        //записать crc в конец пакета
        System.arraycopy(crcArr, 0, packet, currentBytesInArray, 2);

        // At this point currentBytesInArray equals packet.length - 2, which is why the CRC copy
        // above lands in the last two slots.
        return packet;
    }

    //по заданным длинам создать пакеты
    private static ArrayList<byte[]> createPacketsByLength (int[] lengthsStartPackets, int[] lengthsDataPackets,
                                                           int[] lengthsEndPackets) {
        // Order matters: all start packets come first, then data packets in frame order, then end
        // packets. That gives 10 + frame length + 10 entries, or 73 for the 53-value example.
        ArrayList<byte[]> result = new ArrayList<>();
        for(int length : lengthsStartPackets) {
            byte[] packet = createPacketWithLength(length);
            result.add(packet);
        }
        for(int length : lengthsDataPackets) {
            byte[] packet = createPacketWithLength(length);
            result.add(packet);
        }
        for(int length : lengthsEndPackets) {
            byte[] packet = createPacketWithLength(length);
            result.add(packet);
        }

        return result;
    }

    //создать пакет согласно заданной длине + заполнить все байты в нем PACKET_DATA_BYTE
    private static byte[] createPacketWithLength(int length) {
        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG,
                "createPacketWithLength() length = " + length);
        // A negative length would throw NegativeArraySizeException, and a value of 0 gives an
        // empty packet.
        byte[] packet = new byte[length];
        Arrays.fill(packet, PACKET_DATA_BYTE);
        return packet;
    }

}
