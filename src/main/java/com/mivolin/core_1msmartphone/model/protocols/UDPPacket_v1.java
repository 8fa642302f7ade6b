/*
 * Builds, sends and parses the version-1 UDP frame: a 25-byte header (start byte, packet type,
 * sender type, sender id, two-byte Data length), then the Data section, then a two-byte CRC. For
 * sending, makePacket rebuilds data first when the packet type is 4, then writes the header and
 * either plain or session-key-encrypted Data, and finally the CRC; sendData transmits that array
 * using the dataLength left behind by the build. For receiving, readPacket, handleReceivedData and
 * handleReceivedDataWithoutHeaderAndCrc check the header, the length and (where present) the CRC,
 * then fill decryptedData. Only when the received type equals waitingPacketType do they go on to
 * parse the inner data-sending header and command payload. Most getters read fixed offsets of
 * decryptedData, so they describe whichever packet was handled last. All of this lives in instance
 * fields shared by the build and parse paths, so one instance handles one packet at a time.
 */
package com.mivolin.core_1msmartphone.model.protocols;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.ChannelInfo;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValueUtils;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.network.IpUtils;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.partners.PartnerIdUtils;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.model.time.ImTimeHelper;
import com.mivolin.core_1msmartphone.utils.ArraysHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.SecretKey;

public class UDPPacket_v1 extends UDPPacket implements ReceivingUDPDataListener {

    private static final String TAG = "1m_UDPPacket_v1";
    private static final String TAG_LOG = "UDPPacket_v1 ";
    /**
     * Frame header width. Offset 0 is the start byte, 1 the packet type, 2 the sender type, 3..22
     * the sender id and 23..24 the Data length, so Data begins at offset 25 in every builder and
     * parser here.
     */
    public static final byte BYTES_COUNT_FOR_HEADER = 25;
    /**
     * Width of the CRC that closes each frame. getCRC16 skips exactly this many trailing bytes, so
     * any array handed to it must already include the empty CRC slot.
     */
    public static final byte BYTES_COUNT_FOR_CRC = 2;

    /**
     * Width of the packet id written after the time field of outgoing data-sending payloads and
     * read at the same place in incoming ones.
     */
    public static final int BYTES_COUNT_FOR_UDP_PACKET_ID = 2;
    static final int BYTES_COUNT_FOR_PACKET_NUMBER = 2;

    private static final int BYTES_COUNT_FOR_COMMAND_CODE_IN_HEADER_FOR_DATA_SENDING = 1;
    private static final int BYTES_COUNT_FOR_PACKET_NUMBER_IN_HEADER_FOR_DATA_SENDING = 2;
    private static final int BYTES_COUNT_FOR_PACKETS_COUNT_IN_HEADER_FOR_DATA_SENDING = 2;
    private static final int BYTES_COUNT_FOR_COMMAND_DATA_LENGTH_IN_HEADER_FOR_DATA_SENDING = 2;
    /**
     * Seven-byte header of data-sending payloads: command code at 0, packet number at 1..2,
     * packets count at 3..4, command data length at 5..6. Command data therefore starts at offset
     * 7 in createDataSendingData, getCommandHeaderAndReturnCommandData and getConfigBlock alike.
     */
    private static final int BYTES_COUNT_FOR_HEADER_FOR_DATA_SENDING =
            BYTES_COUNT_FOR_COMMAND_CODE_IN_HEADER_FOR_DATA_SENDING +
                    BYTES_COUNT_FOR_PACKET_NUMBER_IN_HEADER_FOR_DATA_SENDING +
                    BYTES_COUNT_FOR_PACKETS_COUNT_IN_HEADER_FOR_DATA_SENDING +
                    BYTES_COUNT_FOR_COMMAND_DATA_LENGTH_IN_HEADER_FOR_DATA_SENDING;

    private static final int BYTES_COUNT_FOR_DATA_SENDING_COMMAND_DATA_LENGTH = 2;
    private static final int BYTES_COUNT_FOR_TIME = 8;
    static final int BYTES_COUNT_FOR_ID_CREATION_TIME = 8;
    private static final int BYTES_COUNT_FOR_PARTNER_ID = 8;

    static final int BYTES_COUNT_FOR_IP = 4;
    static final int BYTES_COUNT_FOR_CONTROLLER_ID_CREATOR = 6;
    static final int BYTES_COUNT_FOR_ID_IN_SYSTEM = 2;
    static final int BYTES_COUNT_FOR_MAC = 6;

    private static final int BYTES_COUNT_FOR_SESSION_KEY_LENGTH = 2;
    private static final int BYTES_COUNT_FOR_ENCRYPTED_DATA_LENGTH = 2;

    private static final int BYTES_COUNT_FOR_STATISTICS_PACKETS_COUNT = 2;
    private static final int BYTES_COUNT_FOR_STATISTICS_PACKET_NUMBER = 2;

    private static final int BYTES_COUNT_FOR_USEFUL_PACKET_DATA = 61;
    private static final int BYTES_COUNT_FOR_DATA_SENDING_PACKET_NUMBER = 2;
    private static final int BYTES_COUNT_FOR_DATA_SENDING_PACKET_COUNT = 2;
    private static final int BYTES_COUNT_FOR_DATA_SENDING_CHANNEL_NUMBER = 2;
    private static final int BYTES_COUNT_FOR_DATA_SENDING_CHANNEL_STATE = 1;
    private static final int BYTES_COUNT_FOR_DATA_SENDING_CHANNEL_VALUE = 4;
    private static final int BYTES_COUNT_FOR_DATA_SENDING_CHANNELS_COUNT = 2;
    /**
     * One channel record in a data-sending channel list: 2-byte number, 1-byte state, 4-byte
     * value, 7 bytes per record as getChannelsData walks them.
     */
    static final int BYTES_COUNT_FOR_DATA_SENDING_CHANNEL_ALL_INFO = BYTES_COUNT_FOR_DATA_SENDING_CHANNEL_NUMBER +
            BYTES_COUNT_FOR_DATA_SENDING_CHANNEL_STATE + BYTES_COUNT_FOR_DATA_SENDING_CHANNEL_VALUE;
    /**
     * Size of the mesh block read by getMeshPath; at 7 bytes per entry (6 MAC plus 1 RSSI) it
     * holds at most 20 entries.
     */
    private static final int BYTES_COUNT_FOR_MESH_PATH_DATA = 140;
    private static final int BYTES_COUNT_FOR_MAC_IN_MESH_PATH = 6;
    private static final int BYTES_COUNT_FOR_RSSI_IN_MESH_PATH = 1;
    private static final int BYTES_COUNT_FOR_CONFIGURATION_TIME = BYTES_COUNT_FOR_TIME;
    private static final int BYTES_COUNT_FOR_ACCESS_TABLE_TIME = BYTES_COUNT_FOR_TIME;
    private static final int BYTES_COUNT_FOR_CONTROLLERS_COUNT_MESH_PATH = 1;
    private static final int BYTES_COUNT_FOR_UTC_OFFSET = 2;
    private static final int BYTES_COUNT_FOR_WIFI_LEVEL_IN_CONTROLLER = 1;

    public static final int BYTES_COUNT_FOR_MODE_COMMAND_TYPE = 1;
    public static final int BYTES_COUNT_FOR_MODE_DEA_DRIVE_REMOTE_CONFIG_CODE_LENGTH = 1;
    public static final int BYTES_COUNT_FOR_MODE_DEA_DRIVE_REMOTE_CONFIG_PERIOD_LENGTH = 1;

    static final int BYTES_COUNT_FOR_MOBILE_DEVICE_DATA_LENGTH = 2;
    static final int BYTES_COUNT_FOR_EXPORT_DATA_TYPE = 1;
    static final int BYTES_COUNT_FOR_EXPORT_DATA_LENGTH = 2;
    static final int BYTES_COUNT_FOR_EXPORT_PROTOCOL_VERSION = 2;
    public static final int BYTES_COUNT_FOR_BLOCK_ENTITIES_COMMAND_TYPE = 1;
    public static final int BYTES_COUNT_FOR_BLOCK_ENTITIES_TIMERS_COUNT = 1;
    public static final int BYTES_COUNT_FOR_BLOCK_ENTITIES_TIMER_NUMBER = 1;
    public static final int BYTES_COUNT_FOR_BLOCK_ENTITIES_TIMER_FLAGS = 1;
    public static final int BYTES_COUNT_FOR_BLOCK_ENTITIES_TIMER_DATA = 8;
    public static final int BYTES_COUNT_FOR_BLOCK_ENTITIES_TIMER_ENTITY_TYPE = 1;
    public static final int BYTES_COUNT_FOR_BLOCK_ENTITIES_TIMER_ENTITY_NUMBER = 1;
    public static final int BYTES_COUNT_FOR_BLOCK_ENTITIES_TIMER_ENTITY_VALUE = 2;


    public static final int BYTES_COUNT_FOR_DATA_REQUEST_FROM_CONTROLLER_COMMAND_TYPE = 1;
    public static final int BYTES_COUNT_FOR_DATA_REQUEST_FROM_CONTROLLER_SYSTEM_ID_LENGTH = 1;
    static final int BYTES_COUNT_FOR_SERVICE_COMMAND_TYPE = 1;
    static final int BYTES_COUNT_FOR_CHANNEL_NUMBER_ALLOWABLE_VALUES_COMMAND_TYPE = 1;
    static final int BYTES_COUNT_FOR_CHANNEL_ALLOWABLE_VALUES_COMMAND_TYPE = 1;
    static final int BYTES_COUNT_FOR_CHANNELS_COUNT_ALLOWABLE_VALUES_COMMAND_TYPE = 1;

    static final int BYTES_COUNT_FOR_ALLOWABLE_VALUES_COUNT = 1;
    static final int BYTES_COUNT_FOR_ALLOWABLE_VALUE_NUMBER = 1;
    static final int BYTES_COUNT_FOR_ALLOWABLE_VALUE_LENGTH = 2;

    public static final int BYTES_COUNT_FOR_DIRECT_CONTROL_CHANNEL_VALUE = 2;
    /**
     * Start of every direct-control field read below. The response MAC follows at 7..12, the
     * request packet id at 13..14, and the status or command-type byte at 15.
     */
    private static final int BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER = 7;

    private static final int BYTES_COUNT_FOR_DIRECT_CONTROL_CONTROLLER_STATUS = 1;
    private static final int BYTES_COUNT_FOR_DIRECT_CONTROL_HARDWARE_VERSION = 4;
    private static final int BYTES_COUNT_FOR_DIRECT_CONTROL_FIRMWARE_VERSION = 4;
    private static final int BYTES_COUNT_FOR_DIRECT_CONTROL_NAME_OWNER_TYPE = 1;
    private static final int BYTES_COUNT_FOR_DIRECT_CONTROL_NAME_OWNER_NUMBER = 1;
    private static final int BYTES_COUNT_FOR_DIRECT_CONTROL_NAME = 30;

    static final int BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID = 2;
    public static final int BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC = 6;

    /**
     * Terminator getName looks for; the name ends before the first zero byte.
     */
    private static final byte STRING_NULL_BYTE = 0;

    static final int BYTES_COUNT_FOR_DIRECT_CONTROL_PARAMS_COUNT = 1;
    static final int BYTES_COUNT_FOR_DIRECT_CONTROL_PARAM_NUMBER = 1;
    static final int BYTES_COUNT_FOR_DIRECT_CONTROL_PARAM_VALUE = 2;

    static final int BYTES_COUNT_FOR_DIRECT_CONTROL_CHANNELS_COUNT = 1;
    static final int BYTES_COUNT_FOR_DIRECT_CONTROL_CHANNEL_NUMBER = 1;

    static final int BYTES_COUNT_FOR_DIRECT_CONTROL_SSID_LENGTH = 1;
    static final int BYTES_COUNT_FOR_DIRECT_CONTROL_PASSWORD_LENGTH = 1;

    static final int BYTES_COUNT_FOR_ACTIVATION_CHANNEL_COMMAND_TYPE = 1;
    static final int BYTES_COUNT_FOR_ACTIVATION_CHANNEL_GROUPS_NUMBERS_LENGTH = 1;
    static final int BYTES_COUNT_FOR_ACTIVATION_CHANNEL_GROUPS_TYPES_LENGTH = 1;
    static final int BYTES_COUNT_FOR_ACTIVATION_CHANNEL_COUNT_OF_CHANNEL = 1;

    private static final int BYTES_COUNT_FOR_ACTIVATION_CHANNEL_GROUP_TYPE_LENGTH = 3;

    /**
     * Returned by getTypeOfActivationChannelCommand when decryptedData is too short to hold the
     * command-type byte.
     */
    private static final byte FAILED_BYTE = (byte) 0x7F;

    private static final byte BYTES_COUNT_FOR_DATA_LENGTH = 2;

    /**
     * Marker that getControllerFirmwareVersionForGetChannelsValues must find, byte for byte, right
     * after the channel list before it reads the four version bytes that follow.
     */
    private static final byte[] FIRMWARE_MAGIC_WORD = {(byte) 0xAA, (byte) 0xBB, (byte) 0xBB, (byte) 0xAA};



    /**
     * Type byte from the last parsed header; it is compared with waitingPacketType before any
     * inner parsing happens.
     */
    private byte receivedPacketType;
    private byte senderType;
    /**
     * Type set through setPacketType, which picks the build path in makePacket. Type 1 builds an
     * unencrypted frame with a zero-filled id, type 2 keeps Data unencrypted, and type 4 first
     * rebuilds data as a data-sending payload; other types go through the encrypted path. It is
     * also the only type whose incoming packets handleDecryptedData parses further.
     */
    private byte waitingPacketType;
    /**
     * Sender id from offset 3 of the last header, or the copy passed to
     * handleReceivedDataWithoutHeaderAndCrc. getSenderUID hands out this array itself.
     */
    private byte[] senderUID;


    /**
     * Id placed in outgoing headers; every build overwrites it with either the device MAC or zero
     * bytes.
     */
    private byte[] androidUID = new byte[UID_LENGTH];

    /**
     * Frame under construction. The header is written first, and addPacketDataToMadePacketData
     * resizes the array once the final Data length is known.
     */
    private byte[] madePacketData;
    /**
     * Length of the Data section, shared by several paths. The outgoing build sets it and sendData
     * reads it later; readDataFromPacketData sets it from the header and verifyCRC uses it; the
     * data-sending builder and setDataLength also set it. Whatever ran last wins, so sendData must
     * follow the makePacket whose array it sends.
     */
    private int dataLength;
    /**
     * The two length bytes copied out by parsingHeaderFromPacketData and decoded by
     * readDataFromPacketData, which is why those two must run in that order.
     */
    private byte[] packetDataLengthBytes = new byte[BYTES_COUNT_FOR_DATA_LENGTH];

    /**
     * Key used both to encrypt outgoing Data and to decrypt incoming Data; in this class it is
     * only ever assigned from directControlSecretKey.
     */
    private SecretKey sessionKey;

    /**
     * Input to synchDecryptData, taken either as the whole Data section or from getEncryptedData.
     */
    private byte[] encryptedDataBytes;
    private int encryptedDataLength;

    /**
     * Plaintext of the last received packet and the source of every offset getter below.
     */
    private byte[] decryptedData;

    /**
     * Data section of the last received frame, copied out without its header and CRC.
     */
    private byte[] packetDataBytes;

    /**
     * First byte of the inner data-sending header; it chooses the handler in
     * handleCommandDataForDataSending.
     */
    private byte commandCodeOfDataSending;

    /**
     * Raw bytes set by setReceivedData and consumed by the handleReceived methods; the caller's
     * array is kept by reference.
     */
    private byte[] receivedData;

    /**
     * Two-byte id that followed the controller time in the last parsed data-sending payload.
     */
    private int udpPacketIdFromSender;

    /**
     * Set either from CommandDataBuilder_v1 before sending or from the inner header of a received
     * data-sending payload; the getters report whichever ran last.
     */
    private int packetNumber = 0;
    private int packetsCount = 0;

    /**
     * Id written into the two bytes after the time field of outgoing data-sending payloads; it is
     * set with setUdpPacketID.
     */
    private int udpPacketID;


    /**
     * Width of the packet id field in the incoming payload. handleDecryptedData resets it to 0 and
     * sets it to 2 only for type 4, before parsing.
     */
    private int packetIdBytesCount;


    /**
     * Raw command data of the last service-data command; empty until one arrives.
     */
    private byte[] receivedServiceData = new byte[0];
    private byte gateState;
    /**
     * Channel records keyed by channel number from the last gate-state or channel command; each
     * such command replaces the map rather than merging into it.
     */
    private HashMap<Integer, ChannelInfo> receivedChannelsData = new HashMap<>();


    /**
     * Controller time in milliseconds, derived from the seconds in the data-sending payload; 0
     * until one is parsed.
     */
    private long timeFromPacket = 0;


    /**
     * Signed Wi-Fi level byte from the end of the last data-sending payload.
     */
    private int wifiLevelInController = 0;


    /**
     * Sends the first BYTES_COUNT_FOR_HEADER + dataLength + BYTES_COUNT_FOR_CRC bytes of data to
     * the given address and port, and reports success. The size comes from the dataLength field,
     * not from data.length, so this must follow the makePacket call that produced data. A null
     * socket, an address array that InetAddress rejects, a frame longer than the buffer, or a send
     * error all end as false with a log entry.
     */
    @Override
    public synchronized boolean sendData(byte destinationIpArray[], byte[] data, int port) {

        boolean sendSuccessful = false;

        if (socket == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendData()  1 socket == null, finish");
            return false;
        }

        try {
            // InetAddress.getByAddress accepts only 4- or 16-byte arrays; any other length throws
            // here and the call ends as false.
            InetAddress destinationAddress = InetAddress.getByAddress(destinationIpArray);

            // Fixed staging buffer. The copy below throws for any frame longer than 2048 bytes,
            // and the catch turns that into false.
            byte[] newData = new byte[2048];

            System.arraycopy(data, 0, newData, 0, BYTES_COUNT_FOR_HEADER + dataLength+ BYTES_COUNT_FOR_CRC);

            DatagramPacket packetData = new DatagramPacket(newData, BYTES_COUNT_FOR_HEADER + dataLength+
                    BYTES_COUNT_FOR_CRC, destinationAddress, port);
            socket.send(packetData);

            sendSuccessful = true;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendData() Exception = " + e);
        }

        if (!sendSuccessful) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendData() sendSuccessful = false, ip = " +
                    IpUtils.getIpAsStringFromByteArray(destinationIpArray));
        }

        return sendSuccessful;
    }

    /**
     * Builds the frame for packet type 1: a header with a zero-filled id, Data copied unencrypted
     * from data at offset 25, and two trailing zero bytes that makePacket overwrites with the CRC.
     * Example: 10 Data bytes give a 37-byte array whose length field at 23..24 encodes 10.
     */
    @Override
    protected synchronized byte[] makePacketWithoutPacketIdAndCRC() {
        byte[] packetData = new byte[BYTES_COUNT_FOR_HEADER + data.length + BYTES_COUNT_FOR_CRC];
        packetData[0] = START_BYTE;
        packetData[1] = waitingPacketType;
        packetData[2] = CLIENT_TYPE_ANDROID;
        // The copy is capped at UID_LENGTH, so a longer id never spills into the length field at
        // offset 23.
        androidUID = getAndroidUID();
        System.arraycopy(androidUID, 0, packetData, 3,
                (androidUID.length <= UID_LENGTH) ? androidUID.length : UID_LENGTH);

        byte[] dataLengthArray = Converter.intToByteArray_2(data.length, true);
        System.arraycopy(dataLengthArray, 0, packetData, 23, 2);
        System.arraycopy(data, 0, packetData, 25, data.length);

        return packetData;
    }

    /**
     * Returns a fresh array of UID_LENGTH zero bytes, which the builders put in the id field when
     * direct control is off.
     */
    private byte[] getAndroidUID() {
        byte[] bytes = new byte[UID_LENGTH];
        Arrays.fill(bytes, (byte) 0);
        return bytes;
    }


    /**
     * Static helper that returns just the Data section of a raw frame, using the length at offsets
     * 23..24 and copying from offset 25. Any failure, such as a null array or a length pointing
     * past the end, is logged and yields an empty array rather than an exception. It checks
     * neither the start byte nor the CRC.
     */
    public static byte[] getPacketDataWithoutHeader(byte[] data) {

        byte[] res;
        try {
            final int BYTES_COUNT_FOR_DATA_LENGTH = 2;

            byte[] packetDataLengthBytes = new byte[BYTES_COUNT_FOR_DATA_LENGTH];
            // 2 + 21 is offset 23, the same length field the builders write at
            // BYTES_COUNT_FOR_HEADER - 2.
            System.arraycopy(data, BYTES_COUNT_FOR_DATA_LENGTH + 21, packetDataLengthBytes, 0, 2);
            int dataLength = Converter.byteArrayToInt(packetDataLengthBytes, false);

            res = new byte[dataLength];
            System.arraycopy(data, BYTES_COUNT_FOR_HEADER, res, 0,  dataLength);

            MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG,
                    "getPacketDataWithoutHeader() dataLength = " + dataLength +
                            "dataWithHeader = " + Converter.bytesToHex(data) +
                            ", res = " + Converter.bytesToHex(res));


        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getPacketDataWithoutHeader()" +
                    " Exception = " + e + ", dataWithHeader = " + Converter.bytesToHex(data));
            res = new byte[0];
        }
        return res;
    }

    /**
     * Assembles header, Data length and Data (encrypted or not, as makeDataForPacket decides) and
     * returns them with two extra zero bytes so makePacket can write the CRC at the end. An
     * encryption failure comes back as IOException.
     */
    private synchronized byte[] makeDecryptedPacketWithoutCRC(boolean withDirectControl,
                                                              boolean makeDecryptedPacketForHandshake)
            throws IOException {


        //заголовок без размера Data
        makePacketDataHeaderWithoutDataLength(withDirectControl);

        //добавление размера Data, Data и шифрование
        addPacketDataToMadePacketData(withDirectControl, makeDecryptedPacketForHandshake);

        //массив с местом под CRC, сама CRC записывается в makePacket()
        byte[] res = new byte[madePacketData.length + BYTES_COUNT_FOR_CRC];
        // The result is a copy two bytes longer than madePacketData. Example: a 25-byte header
        // plus 48 Data bytes give 75 bytes, with the CRC slot at 73..74.
        System.arraycopy(madePacketData, 0, res, 0, madePacketData.length);
        return res;
    }

    /**
     * Writes only the first three bytes and the id. The Data length and Data are added afterwards
     * by addPacketDataToMadePacketData, once the final (possibly encrypted) size is known.
     */
    private void makePacketDataHeaderWithoutDataLength(boolean withDirectControl) {

        // Sized from the dataLength left by an earlier call; only the first 25 bytes matter,
        // because the next step reallocates the array.
        madePacketData = new byte[BYTES_COUNT_FOR_HEADER + dataLength];
        //1 байт - стартовый
        madePacketData[0] = START_BYTE;
        //2 байт - тип пакета
        madePacketData[1] = waitingPacketType;
        //3 байт - тип участника
        madePacketData[2] = CLIENT_TYPE_ANDROID;

        //4-23 байты - uid телефона
        androidUID = withDirectControl ? getDeviceMac() : getAndroidUID();

        // Direct-control frames carry the device MAC in the id field, other frames the zero-filled
        // id; either way at most UID_LENGTH bytes are copied.
        System.arraycopy(androidUID, 0, madePacketData, 3,
                (androidUID.length <= UID_LENGTH) ? androidUID.length : UID_LENGTH);
    }

    /**
     * Converts the device MAC string to bytes and left-aligns them in a UID_LENGTH array. Bytes
     * beyond the MAC stay zero, and a longer byte string is cut to UID_LENGTH. Example: a six-byte
     * MAC fills positions 0..5 only.
     */
    private byte[] getDeviceMac() {
        String strMac = DeviceHelper.getDeviceMacAsString(AppCore.getContext());

        byte[] res = new byte[UID_LENGTH];

        byte[] strMacBytes = Converter.getByteArrayFromHexString(strMac);

        int bytesCount = (strMacBytes.length <= UID_LENGTH) ? strMacBytes.length : UID_LENGTH;

        System.arraycopy(strMacBytes, 0, res, 0, bytesCount);

        return res;
    }


    /**
     * Gets the final Data from makeDataForPacket and records its size in dataLength. It then grows
     * madePacketData to 25 plus that size, keeping the header, writes the length at 23..24 and the
     * Data from 25. The dataLength set here is what sendData later uses to size the datagram.
     */
    private void addPacketDataToMadePacketData(boolean withDirectControl,
                                               boolean makeDecryptedPacketForHandshake)
            throws IOException {

        byte[] packetData = makeDataForPacket(withDirectControl, makeDecryptedPacketForHandshake);


        dataLength = packetData.length;

        byte n[] = Arrays.copyOf(madePacketData, madePacketData.length);
        madePacketData = new byte[BYTES_COUNT_FOR_HEADER + dataLength];
        System.arraycopy(n, 0, madePacketData, 0, n.length);


        //2 байта - длина Data
        byte[] dataLengthArray = Converter.intToByteArray_2(dataLength, true);
        // BYTES_COUNT_FOR_HEADER - 2 is offset 23, the field that parsingHeaderFromPacketData and
        // getPacketDataWithoutHeader read back.
        System.arraycopy(dataLengthArray, 0, madePacketData, BYTES_COUNT_FOR_HEADER - 2, 2);
        //Data
        System.arraycopy(packetData, 0, madePacketData, BYTES_COUNT_FOR_HEADER, dataLength);
    }

    /**
     * Chooses the Data bytes. data goes out unchanged when the packet type is 2 or a
     * direct-control packet is not a handshake; otherwise it is encrypted with sessionKey. For
     * direct control the key is first loaded from directControlSecretKey; without it, whatever
     * sessionKey already holds is used.
     */
    private byte[] makeDataForPacket(boolean withDirectControl,
                                     boolean makeDecryptedPacketForHandshake)
            throws IOException {

        byte[] packetData;

        if ((waitingPacketType == 2)
                || (withDirectControl && !makeDecryptedPacketForHandshake)) {

            packetData = data;

        } else {

            if (withDirectControl) {
                getSessionKeyOfDirectControl();
            }
            try {

                // A missing key is raised here so the caller gets an IOException instead of a
                // frame; the catch below logs it and wraps it again.
                if (sessionKey == null) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "makeDataForPacket() " + "sessionKey==null");
                    throw new IOException("sessionKey==null");
                }

                Security security = new Security();
                packetData = security.synch_encrypt(data, sessionKey);

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "makeDataForPacket() " + "IOException = " + e);
                // Every encryption failure leaves as IOException. makePacket catches it and its
                // result stays empty.
                throw new IOException(e);
            }
        }
        return packetData;
    }


    private void getSessionKeyOfDirectControl() {
        sessionKey = directControlSecretKey;
    }


    /**
     * Public entry for outgoing frames. Type 4 first rebuilds data via createData; type 1 takes
     * the unencrypted path that skips the Data size bookkeeping; every other type goes through
     * makeDecryptedPacketWithoutCRC. The CRC over everything but the last two bytes is then
     * written into those two bytes and kept in crc_16. If the build failed, the result stays
     * empty, the CRC step throws on it and is logged, and an empty array is returned.
     */
    @Override
    public synchronized byte[] makePacket(boolean withDirectControl, boolean makePacketForHandshake) {

        createData();

        byte[] res = new byte[0];
        if (waitingPacketType != 1) {
            try {
                res = makeDecryptedPacketWithoutCRC(withDirectControl, makePacketForHandshake);
            } catch (IOException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "makePacket() IOException = " + e);
            }
        } else {
            res = makePacketWithoutPacketIdAndCRC();
        }

        //add CRC
        try {
            // Example: a 75-byte frame gets the CRC of bytes 0..72 stored at 73..74.
            byte[] crcBytes = Converter.intToByteArray_2(getCRC16(res), true);
            crc_16 = crcBytes;
            System.arraycopy(crcBytes, 0, res, res.length - 2, 2);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "makePacket() Exception = " + e);
        }
        return res;
    }

    /**
     * Only data-sending packets (type 4) have their payload generated here; for other types, data
     * must be set beforehand with setData.
     */
    private void createData() {
        if (waitingPacketType == 4) {
            createDataSendingData();
        }
    }

    /**
     * Builds the data-sending payload into data: the 7-byte header, the command data, 8 time
     * bytes, the 2-byte udpPacketID, then a 2-byte CRC over all of that. Command data is created
     * first because it sets the packetNumber and packetsCount the header copies. Example: 10
     * command bytes give 27 payload bytes plus the CRC, 29 in all. This whole array is the Data
     * that makePacket may then encrypt and frame.
     */
    private void createDataSendingData() {
        byte[] commandData = createCommandDataForDataSending();
        byte[] headerData = createHeaderForDataSending(commandData);
        byte[] bytesTimes = createBytesTimes();
        byte[] bytesUdpPacketId = createBytesUdpPacketId();
        int commandDataLength = (commandData != null) ? commandData.length : 0;
        byte[] newData = new byte[BYTES_COUNT_FOR_HEADER_FOR_DATA_SENDING + commandDataLength +
                BYTES_COUNT_FOR_TIME + BYTES_COUNT_FOR_UDP_PACKET_ID];
        int startIndex = 0;
        int headerLength = BYTES_COUNT_FOR_HEADER_FOR_DATA_SENDING;
        System.arraycopy(headerData, 0, newData, startIndex, headerLength);
        startIndex += BYTES_COUNT_FOR_HEADER_FOR_DATA_SENDING;
        int commandDataItemLength = commandDataLength;
        System.arraycopy(commandData, 0, newData, startIndex, commandDataItemLength);
        startIndex += commandDataItemLength;
        int bytesTimesLength = BYTES_COUNT_FOR_TIME;
        System.arraycopy(bytesTimes, 0, newData, startIndex, bytesTimesLength);
        startIndex += bytesTimesLength;
        int bytesUdpPacketIdLength = BYTES_COUNT_FOR_UDP_PACKET_ID;
        System.arraycopy(bytesUdpPacketId, 0, newData, startIndex, bytesUdpPacketIdLength);

        // The two spare bytes at the end are the CRC slot. getCRC16 skips them, so the inner CRC
        // covers exactly newData.
        this.data = new byte[newData.length + BYTES_COUNT_FOR_CRC];
        System.arraycopy(newData, 0, this.data, 0, newData.length);

        //CRC
        byte[] crc = createCrc(this.data);
        // The inner CRC sits right after the packet id at index newData.length; it is separate
        // from the frame CRC that makePacket adds later.
        System.arraycopy(crc, 0, this.data, newData.length,
                BYTES_COUNT_FOR_CRC);
    }


    /**
     * Returns the CRC bytes for data, or two zero bytes if computing or encoding them throws.
     */
    private byte[] createCrc(byte[] data) {

        byte[] crc = new byte[2];

        try {
            crc = Converter.intToByteArray_2(getCRC16(data), true);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCrc() Exception = " + e);
            e.printStackTrace();
        }
        return crc;
    }

    /**
     * The controller-time field comes from ImTimeHelper; only its first 8 bytes are copied into
     * the payload.
     */
    private byte[] createBytesTimes() {

        byte[] bytesTimes;

        bytesTimes = ImTimeHelper.getCurrentTimeForDevice();
        return bytesTimes;
    }

    private byte[] createBytesUdpPacketId() {

        byte[] bytesUdpPacketId = Converter.intToByteArray_2(udpPacketID, true);

        return bytesUdpPacketId;
    }

    /**
     * Fills the 7-byte data-sending header from commandCode, packetNumber, packetsCount and the
     * command data length. commandData must not be null, since its length is read at once.
     */
    private byte[] createHeaderForDataSending(byte[] commandData) {
        byte[] header = new byte[BYTES_COUNT_FOR_HEADER_FOR_DATA_SENDING];

        int commandDataLength = commandData.length;

        int startIndex = 0;
        header[startIndex] = commandCode;
        startIndex += 1;

        byte[] packetNumberArray = Converter.intToByteArray_2(packetNumber, true);
        System.arraycopy(packetNumberArray, 0, header, startIndex, packetNumberArray.length);
        startIndex += packetNumberArray.length;

        byte[] packetsCountArray = Converter.intToByteArray_2(packetsCount, true);
        System.arraycopy(packetsCountArray, 0, header, startIndex, packetsCountArray.length);
        startIndex += packetsCountArray.length;

        byte[] dataLength = Converter.intToByteArray_2(commandDataLength, true);
        System.arraycopy(dataLength, 0, header, startIndex, dataLength.length);

        return header;
    }

    /**
     * Delegates to CommandDataBuilder_v1 with commandCode and parameters, and keeps its packet
     * number, packet count and data length in fields. The header builder relies on the first two
     * being set here first.
     */
    private byte[] createCommandDataForDataSending() {

        UdpCommandData udpCommandData =
                CommandDataBuilder_v1.createCommandDataForDataSending(commandCode, parameters);

        this.packetNumber = udpCommandData.packetNumber;
        this.packetsCount = udpCommandData.packetsCount;
        this.dataLength = udpCommandData.dataLength;

        return udpCommandData.commandData;

    }


    /**
     * CRC16 over data from offset 0 up to, but not including, its last two bytes, which form the
     * CRC slot. Example: a 29-byte array is checked over bytes 0..26.
     */
    @Override
    public int getCRC16(byte[] data) {
        byte[] dataWithoutCRC = data;

        CRC16 crc = new CRC16();
        crc.update(dataWithoutCRC, 0, data.length - BYTES_COUNT_FOR_CRC);

        return crc.getValue();
    }

    @Override
    public byte getPacketType() {
        return waitingPacketType;
    }

    /**
     * The type set here both picks the build path in makePacket and filters incoming packets in
     * handleDecryptedData and onUDPDataReceived.
     */
    @Override
    public void setPacketType(byte waitingPacketType) {
        this.waitingPacketType = waitingPacketType;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public DatagramSocket getSocket() {
        return socket;
    }

    @Override
    public void setSocket(DatagramSocket socket) {
        this.socket = socket;
    }



    /**
     * Parses a full frame and, if it decrypts, runs handleDecryptedData. Every error is caught and
     * logged, so callers get no signal beyond the fields. Data of any type other than 2 is
     * decrypted with the direct-control key; type 2 Data is used as it arrived, since
     * sessionKeyPacketFromMaster returns true. An error in the header, length or CRC checks leaves
     * decryptedData from the previous packet in place, because it is cleared only after those
     * checks pass.
     */
    @Override
    public synchronized void readPacket(byte[] packetData) {
        // 1 стартовый байт
        // 2 тип пакета от машины
        // 3 тип участника
        // 4-23 идентификатор участника
        // 24-25 длина данных
        // далее данные длиной из двух предыдущих байтов
        // в конце пакета 2 байта контрольная сумма

        //1 parsingHeaderFromPacket
        try {
            // The three checks must run in this order. The header step copies the length bytes
            // that the read step decodes into dataLength, and verifyCRC uses that dataLength to
            // find the CRC.
            parsingHeaderFromPacketData(packetData);

            //2 read data
            readDataFromPacketData(packetData);

            //3 check CRC
            verifyCRC(packetData);

            //4 decrypt data
            decryptedData = null;

            if (receivedPacketType != 2) {

                encryptedDataBytes = packetDataBytes;
                // The key is loaded from directControlSecretKey for every such packet, and
                // synchDecryptData is told not to reload it.
                getSessionKeyOfDirectControl();
                synchDecryptData(false);

            } else {

                if (sessionKeyPacketFromMaster()) {
                    decryptedData = packetDataBytes;

                } else {
                    //получаем encryptedData
                    encryptedDataBytes = getEncryptedData();
                    //uid клиента из сертификата
                    getClientUIDfromCertificate();

                    //асинхронное шифрование
                    asyncDecryptData();
                }
            }

            // Null here means no decrypt path produced plaintext; the exception is caught just
            // below and only logged.
            if (decryptedData == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "readPacket() " +
                        "throw new IOException - wrong decrypt");
                throw new IOException("Wrong decrypt");
            }


            //5 handle decoded data
            handleDecryptedData();

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "readPacket() " +
                    "Exception = " + e);
        }
    }


    /**
     * Checks the minimum frame size of 27 bytes (header plus CRC, no Data) and the start byte. It
     * then records the packet type, sender type, sender id and raw length bytes. A failed check
     * throws IOException, with a log entry, before any of those fields change.
     */
    private void parsingHeaderFromPacketData(byte[] packetData) throws IOException {

        if (packetData.length < BYTES_COUNT_FOR_HEADER + BYTES_COUNT_FOR_CRC) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "parsingHeaderFromPacketData() " +
                    "throw new IOException " +
                    "packetData.length = " + packetData.length);
            throw new IOException("packetData.length = " + packetData.length);
        }

        //1 получаем массив с длиной равной длине заголовка
        byte[] headerData = new byte[BYTES_COUNT_FOR_HEADER];
        System.arraycopy(packetData, 0, headerData, 0, BYTES_COUNT_FOR_HEADER);

        //2 обрабатываем полученный заголовок
        //2-1 стартовый байт
        byte startByte = headerData[0];

        if (startByte != START_BYTE) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "parsingHeaderFromPacketData() " +
                    "throw new IOException " +
                    "Start byte error = " + startByte);
            throw new IOException("Start byte error (" + startByte + ")");
        }

        //2-2 тип пакета
        receivedPacketType = headerData[1];
        //2-3 тип участника
        senderType = headerData[2];
        //2-4 uid полученного пакета
        senderUID = new byte[SENDER_UID_LENGTH];
        // The id starts at offset 3. The length bytes are then read at 3 + SENDER_UID_LENGTH,
        // which must be offset 23 where the builders write the length, so SENDER_UID_LENGTH and
        // the header width must change together.
        System.arraycopy(headerData, 3, senderUID, 0, SENDER_UID_LENGTH);
        //2-5 длина
        System.arraycopy(headerData, 3 + SENDER_UID_LENGTH, packetDataLengthBytes, 0, 2);
    }


    /**
     * Decodes the length bytes kept by the header step and copies that many Data bytes from offset
     * 25. A zero or negative length, or a frame too short to hold header, Data and CRC, throws.
     * Example: length 40 needs at least 67 bytes; extra trailing bytes, such as the unused part of
     * a receive buffer, are ignored.
     */
    private void readDataFromPacketData(byte[] packetData) throws IOException {
        dataLength = Converter.byteArrayToInt(packetDataLengthBytes, false);

        if ((dataLength <= 0) || (packetData.length < BYTES_COUNT_FOR_HEADER + dataLength + BYTES_COUNT_FOR_CRC)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "readDataFromPacketData() " +
                    "throw new IOException " +
                    "dataLength = " + dataLength +
                    " packetData.length = " + packetData.length);
            throw new IOException("There is no packet data (dataLength = " +
                    this.dataLength + ") packetData.length = " + packetData.length);
        }

        packetDataBytes = new byte[dataLength];
        System.arraycopy(packetData, BYTES_COUNT_FOR_HEADER, packetDataBytes, 0, dataLength);
    }

    /**
     * Used when the caller has already stripped the header and CRC. The whole array is the Data
     * section, so dataLength becomes its length and no length field is consulted.
     */
    private void readDataFromPacketDataWithoutHeaderAndCrc(byte[] packetData) {

        dataLength = packetData.length;

        packetDataBytes = new byte[dataLength];
        System.arraycopy(packetData, 0, packetDataBytes, 0, dataLength);
    }


    /**
     * Reads the received CRC just after the Data and recomputes CRC16 over header plus Data.
     * Example: with dataLength 40 the CRC is read from 65..66 and computed over 0..64. Only the
     * low 16 bits of each side are compared, so how the two bytes decode into an int does not
     * matter. A mismatch throws IllegalArgumentException, which the callers' generic catch blocks
     * treat like the IOExceptions.
     */
    private void verifyCRC(byte[] packetData) {
        //get CRC
        int indexCrcOfPacket = BYTES_COUNT_FOR_HEADER + dataLength;

        byte crcBytesOfPacket[] = new byte[2];
        System.arraycopy(packetData, indexCrcOfPacket, crcBytesOfPacket, 0, 2);
        int crcOfReceivedPacket = Converter.byteArrayToInt(crcBytesOfPacket, false);
        byte[] dataWithoutCRC = packetData.clone();
        CRC16 crc = new CRC16();
        crc.update(dataWithoutCRC, 0, indexCrcOfPacket);

        int crcOfPacketData = crc.getValue();
        if ((crcOfReceivedPacket & 0xFFFF) != (crcOfPacketData & 0xFFFF)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "verifyCRC() " +
                    "CRC error, received = " + crcOfReceivedPacket +
                    ", calculated = " + crcOfPacketData);
            throw new IllegalArgumentException("CRC error (received = " + crcOfReceivedPacket +
                    ", calculated = " + crcOfPacketData + ")");
        }
    }


    /**
     * Reads a 2-byte length at the start of the Data section and returns that many bytes starting
     * at offset 2, also keeping the length in encryptedDataLength.
     */
    private byte[] getEncryptedData() {

        //получаем длину encryptedData
        byte encryptedDataLengthBytes[] = new byte[BYTES_COUNT_FOR_ENCRYPTED_DATA_LENGTH];
        System.arraycopy(packetDataBytes, 0, encryptedDataLengthBytes, 0, BYTES_COUNT_FOR_ENCRYPTED_DATA_LENGTH);
        encryptedDataLength = Converter.byteArrayToInt(encryptedDataLengthBytes, false);

        //получаем encryptedData
        byte encryptedData[] = new byte[encryptedDataLength];
        System.arraycopy(packetDataBytes,
                BYTES_COUNT_FOR_ENCRYPTED_DATA_LENGTH, encryptedData, 0, encryptedDataLength);

        return encryptedData;
    }

    /**
     * Replaces senderUID with element 3 of the verification result. A null result or null element
     * leaves senderUID null and throws IOException.
     */
    private void getClientUIDfromCertificate() throws IOException {

        Object[] signVerifyingResult = verifyClientCertificateAndSignature();

        senderUID = (signVerifyingResult != null) ? (byte[]) signVerifyingResult[3] : null;

        if (senderUID == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSlaveUID() senderUID = null");
            throw new IOException("senderUID is NULL");
        }
    }


    /**
     * Decrypts encryptedDataBytes with sessionKey into decryptedData; with withDirectControl set,
     * the key is first reloaded from directControlSecretKey. Any failure is logged, noting whether
     * a key was present, and rethrown as IOException, leaving decryptedData as it was.
     */
    private void synchDecryptData(boolean withDirectControl) throws IOException {

        try {
            if (withDirectControl) {
                getSessionKeyOfDirectControl();
            }
            Security security = new Security();
            decryptedData = security.synch_decrypt(encryptedDataBytes, sessionKey);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "synchDecryptData() " +
                    "throw new IOException " +
                    "- synch_decrypt " +
                    "ex = " + e + ", " +
                    "sessionKey = " + ((sessionKey == null) ? "NULL" : "NOT NULL") + ", " +
                    "encryptedDataBytes = " + Converter.bytesToHex(encryptedDataBytes));
            throw new IOException(e);
        }
    }

    private void asyncDecryptData() {
    }


    //обработка расшифрованных данных
    private void handleDecryptedData() {

        // Packets whose type differs from waitingPacketType stop here, keeping every header field
        // already parsed; only type 4 is parsed further.
        if (receivedPacketType != waitingPacketType) {
            return;
        }

        // Reset before each packet so a packet that is not data-sending never reuses the previous
        // width.
        packetIdBytesCount = 0;

        if (receivedPacketType == 4) {
            packetIdBytesCount = BYTES_COUNT_FOR_UDP_PACKET_ID;
            handleDataSending();
        }

    }


    private void handleDataSending() {
        handleCommandDataForDataSending(getCommandHeaderAndReturnCommandData());
    }


    /**
     * Parses the decrypted data-sending payload in the order createDataSendingData writes it:
     * code, packet number, packets count, command data length, command data, 8-byte time in
     * seconds, packet id of packetIdBytesCount bytes, and then one extra Wi-Fi level byte. Fields
     * are stored as they are read, so on a short payload the catch keeps those read so far. The
     * returned commandData is then empty if the failure came before step 4, or a zero-filled array
     * if step 4 itself failed.
     */
    private byte[] getCommandHeaderAndReturnCommandData() {
        byte[] commandData = new byte[0];

        try {

            int index = 0;

            //0 command number for data sending
            commandCodeOfDataSending = decryptedData[index];
            index += BYTES_COUNT_FOR_COMMAND_CODE_IN_HEADER_FOR_DATA_SENDING;

            //1 packet number
            byte[] packetNumberBytes = new byte[BYTES_COUNT_FOR_PACKET_NUMBER_IN_HEADER_FOR_DATA_SENDING];
            System.arraycopy(decryptedData, index, packetNumberBytes, 0, packetNumberBytes.length);
            packetNumber = Converter.byteArrayToInt(packetNumberBytes, false);
            index += BYTES_COUNT_FOR_PACKET_NUMBER_IN_HEADER_FOR_DATA_SENDING;

            //2 packets count
            byte[] packetsCountBytes = new byte[BYTES_COUNT_FOR_PACKETS_COUNT_IN_HEADER_FOR_DATA_SENDING];
            System.arraycopy(decryptedData, index, packetsCountBytes, 0, packetsCountBytes.length);
            packetsCount = Converter.byteArrayToInt(packetsCountBytes, false);
            index += BYTES_COUNT_FOR_PACKETS_COUNT_IN_HEADER_FOR_DATA_SENDING;

            //3 command data length
            byte[] commandDataLengthBytes = new byte[BYTES_COUNT_FOR_COMMAND_DATA_LENGTH_IN_HEADER_FOR_DATA_SENDING];
            System.arraycopy(decryptedData, index, commandDataLengthBytes, 0, commandDataLengthBytes.length);
            int commandDataLength = Converter.byteArrayToInt(commandDataLengthBytes, false);
            index += BYTES_COUNT_FOR_COMMAND_DATA_LENGTH_IN_HEADER_FOR_DATA_SENDING;

            //4 command data
            commandData = new byte[commandDataLength];
            // The command data length comes from the payload itself, not from dataLength, so a
            // length larger than the decrypted payload throws into the catch below.
            System.arraycopy(decryptedData, index, commandData, 0, commandDataLength);
            index += commandDataLength;

            //5 times
            byte[] controllerTimeBytes = new byte[BYTES_COUNT_FOR_TIME];
            System.arraycopy(decryptedData, index, controllerTimeBytes, 0, controllerTimeBytes.length);
            index += BYTES_COUNT_FOR_TIME;
            long timeSeconds = Converter.byteArrayToLong(controllerTimeBytes, false);
            // The time field holds seconds; multiplying by 1000 gives milliseconds, so 1,000
            // seconds become 1,000,000.
            timeFromPacket = timeSeconds * 1000;

            //6 packet id
            byte[] packetIdBytes = new byte[packetIdBytesCount];
            // The width comes from handleDecryptedData: 2 for type 4.
            System.arraycopy(decryptedData, index, packetIdBytes, 0, packetIdBytesCount);
            index += packetIdBytesCount;
            udpPacketIdFromSender = Converter.byteArrayToInt(packetIdBytes, false);

            //7 WiFi level in controller
            byte[] wifiLevelBytes = new byte[BYTES_COUNT_FOR_WIFI_LEVEL_IN_CONTROLLER];
            System.arraycopy(decryptedData, index, wifiLevelBytes, 0, wifiLevelBytes.length);
            index += BYTES_COUNT_FOR_WIFI_LEVEL_IN_CONTROLLER;

            //convert byte to int
            wifiLevelInController = wifiLevelBytes[0];
            // Assigning the byte already sign-extends it, and a left shift followed by an
            // arithmetic right shift by one leaves any value in byte range unchanged. The level is
            // therefore the signed byte: 0xC8 gives -56, 0x32 gives 50.
            wifiLevelInController <<= 1;
            wifiLevelInController >>= 1;


        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandHeaderAndReturnCommandData() " +
                    "Exception = " + e);

        }

        return commandData;
    }


    /**
     * Routes the command data by the code read from the inner header. -128 stores it raw as
     * service data, -127 splits the gate state from the channel records, and -126, -125 and -123
     * all go through getGateStateAndChannelsData. Any other code returns with receivedServiceData,
     * gateState and receivedChannelsData untouched.
     */
    private void handleCommandDataForDataSending(byte[] commandDataOfDataSending) {

        switch (commandCodeOfDataSending) {

            case -128:
                handleGateServiceData(commandDataOfDataSending);
                break;
            case -127:
                handleGateStateCommandAnswerData(commandDataOfDataSending);
                break;
            case -126:
                handleGetChannelsFromGateCommand(commandDataOfDataSending);
                break;
            case -125:
                handleSetChannelsFromGateCommand(commandDataOfDataSending);
                break;
            case -123:
                handleGetChannelsFromGateCommand(commandDataOfDataSending);
                break;
            default:
                return;
        }

    }


    private void handleGateServiceData(byte[] commandDataOfDataSending) {
        // The payload array is kept by reference, not copied.
        receivedServiceData = commandDataOfDataSending;
    }


    /**
     * The first byte is the gate state and the rest a channel list. There is no one-byte shortcut
     * as in getGateStateAndChannelsData, but a one-byte payload still yields an empty map, because
     * getChannelsData catches the failed read of the count.
     */
    private void handleGateStateCommandAnswerData(byte[] commandDataOfDataSending) {

        getGateStateFromTheFirstByte(commandDataOfDataSending);

        byte[] channelsDataBytes = new byte[commandDataOfDataSending.length - 1];
        System.arraycopy(commandDataOfDataSending, 1,
                channelsDataBytes, 0, channelsDataBytes.length);

        receivedChannelsData = getChannelsData(channelsDataBytes);
    }


    private void getGateStateFromTheFirstByte(byte[] commandDataOfDataSending) {
        gateState = commandDataOfDataSending[0];
    }


    /**
     * Reads a 2-byte channel count, then that many 7-byte records into a map keyed by channel
     * number: a 2-byte number, a 1-byte state judged by ChannelsHelper.isChannelEnable, and a
     * 4-byte value. Example: count 2 needs 16 bytes, with records at 2..8 and 9..15. A truncated
     * list is logged, and the records parsed before the break are still returned; a repeated
     * channel number keeps the last record.
     */
    private HashMap<Integer, ChannelInfo> getChannelsData(byte[] channelsDataBytes) {

        HashMap<Integer, ChannelInfo> channelsData = new HashMap<>();

        try {

            int countChannels = 0;
            int indexOfItemInputData = 0;

            //количество каналов
            byte[] countChannelsBytes = new byte[BYTES_COUNT_FOR_DATA_SENDING_CHANNELS_COUNT];
            System.arraycopy(channelsDataBytes, indexOfItemInputData,
                    countChannelsBytes, 0, countChannelsBytes.length);
            indexOfItemInputData += BYTES_COUNT_FOR_DATA_SENDING_CHANNELS_COUNT;
            // The count and value are decoded with the flag set to true and the channel number
            // with false; elsewhere in this class this is the flag passed as isValueSigned.
            countChannels = Converter.byteArrayToInt(countChannelsBytes, true);

            for (int i = 0; i < countChannels; i++) {
                //1 номер канала
                byte[] channelNumberBytes = new byte[BYTES_COUNT_FOR_DATA_SENDING_CHANNEL_NUMBER];
                System.arraycopy(channelsDataBytes, indexOfItemInputData,
                        channelNumberBytes, 0, channelNumberBytes.length);
                indexOfItemInputData += BYTES_COUNT_FOR_DATA_SENDING_CHANNEL_NUMBER;
                int channelNumber = Converter.byteArrayToInt(channelNumberBytes, false);
                //2 состояние канала
                boolean isChannelEnable = ChannelsHelper.isChannelEnable(
                        channelsDataBytes[indexOfItemInputData]);
                indexOfItemInputData += BYTES_COUNT_FOR_DATA_SENDING_CHANNEL_STATE;

                //3 значение канала
                byte[] channelValueBytes = new byte[BYTES_COUNT_FOR_DATA_SENDING_CHANNEL_VALUE];
                System.arraycopy(channelsDataBytes, indexOfItemInputData,
                        channelValueBytes, 0, channelValueBytes.length);
                indexOfItemInputData += BYTES_COUNT_FOR_DATA_SENDING_CHANNEL_VALUE;
                int channelValue = Converter.byteArrayToInt(channelValueBytes, true);

                ChannelInfo channelInfo = new ChannelInfo(channelValue, isChannelEnable, (byte) -1);
                channelsData.put(channelNumber, channelInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsData() " +
                    "Exception = " + e + " " +
                    "channelsDataBytes = " + Converter.bytesToHex(channelsDataBytes));
        }

        return channelsData;
    }

    private void handleSetChannelsFromGateCommand(byte[] commandDataOfDataSending) {
        getGateStateAndChannelsData(commandDataOfDataSending);
    }


    /**
     * Shared by the get and set channel commands. Byte 0 is the gate state and the bytes from 1
     * are a channel list parsed by getChannelsData; a one-byte payload resets receivedChannelsData
     * to an empty map.
     */
    private void getGateStateAndChannelsData(byte[] commandDataOfDataSending) {

        //0 шлюз
        getGateStateFromTheFirstByte(commandDataOfDataSending);

        //1 каналы
        if (commandDataOfDataSending.length == 1) {
            this.receivedChannelsData = new HashMap<>();
        } else {
            byte[] channelsDataBytes = new byte[commandDataOfDataSending.length - 1];
            System.arraycopy(commandDataOfDataSending, 1,
                    channelsDataBytes, 0, channelsDataBytes.length);
            this.receivedChannelsData = getChannelsData(channelsDataBytes);
        }
    }

    private void handleGetChannelsFromGateCommand(byte[] commandDataOfDataSending) {
        getGateStateAndChannelsData(commandDataOfDataSending);
    }




    //////////////////////////////////////////////////////////////////////
    //region работа с входящими данными
    public void setReceivedData(byte[] receivedData) {
        // Keeps the caller's array itself. It must be set before handleReceivedData or
        // handleReceivedDataWithoutHeaderAndCrc, which throw IOException when it is null.
        this.receivedData = receivedData;
    }

    /**
     * Throwing counterpart of readPacket for the bytes stored by setReceivedData. With
     * withDirectControl set and makePacketForHandshake clear, the Data is taken unencrypted.
     * Otherwise type 2 is taken as it arrived and other types are decrypted, with the
     * direct-control key loaded only when withDirectControl is set. Any parse or decrypt failure
     * sets decryptedData to null and ends in IOException. On success handleDecryptedData runs
     * outside the try, so anything it throws reaches the caller.
     */
    public void handleReceivedData(boolean withDirectControl, boolean makePacketForHandshake)
            throws IOException {

        if (receivedData == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleReceivedData() " +
                    "receivedData == null");
            throw new IOException("receivedData == null");
        }

        try {
            //1 parsingHeaderFromPacket
            parsingHeaderFromPacketData(receivedData);

            //2 read data
            readDataFromPacketData(receivedData);

            //3 check CRC
            verifyCRC(receivedData);

            //4 decrypt data
            if (withDirectControl && !makePacketForHandshake) {
                //данные не зашифрованы
                decryptedData = packetDataBytes;
            } else {
                // Cleared first, so a decrypt path that yields nothing is caught by the null check
                // below.
                decryptedData = null;

                if (receivedPacketType != 2) {

                    encryptedDataBytes = packetDataBytes;
                    if (withDirectControl) {
                        getSessionKeyOfDirectControl();
                    }
                    synchDecryptData(withDirectControl);

                } else {

                    if (sessionKeyPacketFromMaster()) {
                        decryptedData = packetDataBytes;

                    } else {
                        //получаем encryptedData
                        encryptedDataBytes = getEncryptedData();
                        //uid клиента из сертификата
                        getClientUIDfromCertificate();

                        //асинхронное шифрование
                        asyncDecryptData();

                    }
                }
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleReceivedData() " +
                    "Exception = " + e);
            // Cleared on every failure here, unlike readPacket, so getters called after a failed
            // call see null.
            decryptedData = null;
        }


        if (decryptedData == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleReceivedData() " +
                    "throw new IOException - wrong decrypt");
            throw new IOException("Wrong decrypt");
        }

        handleDecryptedData();

    }

    /**
     * Variant for Data whose header and CRC the caller has already removed. The header values come
     * from the arguments, the whole receivedData is decrypted with the direct-control key, and no
     * CRC is checked. senderUID must hold at least SENDER_UID_LENGTH bytes, or the copy fails and
     * the call ends in IOException.
     */
    public synchronized void handleReceivedDataWithoutHeaderAndCrc(
            byte receivedPacketType,
            byte senderType,
            byte[] senderUID) throws IOException {

        if (receivedData == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "handleReceivedDataWithoutHeaderAndCrc() " +
                    "receivedData == null");
            throw new IOException("receivedData == null");
        }

        try {

            this.receivedPacketType = receivedPacketType;
            this.senderType = senderType;
            this.senderUID = new byte[SENDER_UID_LENGTH];
            // A copy of exactly SENDER_UID_LENGTH bytes, so later changes to the caller's array do
            // not reach this field.
            System.arraycopy(senderUID, 0, this.senderUID, 0, this.senderUID.length);

            //2 read data
            readDataFromPacketDataWithoutHeaderAndCrc(receivedData);

            encryptedDataBytes = packetDataBytes;
            getSessionKeyOfDirectControl();
            synchDecryptData(true);


        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "handleReceivedDataWithoutHeaderAndCrc() " +
                    "Exception = " + e);
            decryptedData = null;
        }


        if (decryptedData == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "handleReceivedDataWithoutHeaderAndCrc() " +
                    "throw new IOException - wrong decrypt");
            throw new IOException("Wrong decrypt");
        }

        // Runs only after decryption succeeded, and outside the try, so its exceptions reach the
        // caller.
        handleDecryptedData();
    }
    //endregion


    //////////////////////////////////////////////////////////////////////
    //region Vars getters
    public byte[] getDecryptedData() {
        return decryptedData;
    }

    public byte getReceivedPacketType() {
        return receivedPacketType;
    }

    public byte getSenderType() {
        return senderType;
    }

    public byte[] getSenderUID() {
        return senderUID;
    }

    public int getUdpPacketIdFromSender() {
        return udpPacketIdFromSender;
    }

    /**
     * Static parse of a decrypted payload that starts with a 2-byte key length followed by the key
     * bytes; it returns just the key bytes. Example: a length of 16 returns bytes 2..17. There is
     * no catch, so a null or short array throws to the caller.
     */
    public static byte[] getSessionKeyBytesFromDecryptedData(byte[] decryptedData) {

        byte[] keyBytes;

        //получаем длину сессионного ключа
        byte keyBytesLengthBytes[] = new byte[BYTES_COUNT_FOR_SESSION_KEY_LENGTH];
        System.arraycopy(decryptedData, 0,
                keyBytesLengthBytes,
                0, BYTES_COUNT_FOR_SESSION_KEY_LENGTH);
        int keyBytesLength = Converter.byteArrayToInt(keyBytesLengthBytes, false);

        //получаем сессионный ключ
        keyBytes = new byte[keyBytesLength];
        System.arraycopy(decryptedData, BYTES_COUNT_FOR_SESSION_KEY_LENGTH, keyBytes, 0, keyBytesLength);

        return keyBytes;

    }


    private Object[] verifyClientCertificateAndSignature() {
        return null;
    }

    private boolean sessionKeyPacketFromMaster() {
        return true;
    }

//endregion


    //////////////////////////////////////////////////////////////////////
    //region ReceivingUDPDataListener
    @Override
    public void onUDPDataReceived(DatagramPacket packet) {
        // Listener entry: handles the received datagram with both flags off, so Data of any type
        // but 2 is decrypted with the current sessionKey. An IOException is logged and ends the
        // call.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUDPDataReceived()");

        // getData returns the whole receive buffer rather than just the received bytes; that is
        // harmless here because every length comes from the header and trailing bytes are ignored.
        byte[] packetData = packet.getData();

        setReceivedData(packetData);

        try {
            handleReceivedData(false, false);
        } catch (IOException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUDPDataReceived() " +
                    "IOException = " + e);
            e.printStackTrace();
            return;
        }

        // Packets of another type, and below that those from sender type 2, get no further
        // handling here.
        if (receivedPacketType != waitingPacketType) {
            return;
        }

        if (senderType != 2) {
            handleDecryptedData();
        }
    }
    //endregion


    //////////////////////////////////////////////////////////////////////
    //region getters and setters

    @Override
    public byte getCommandCode() {
        return commandCode;
    }

    @Override
    public void setCommandCode(byte commandCode) {
        this.commandCode = commandCode;
    }

    @Override
    public Object[] getParameters() {
        return parameters;
    }

    @Override
    public void setParameters(Object[] parameters) {
        this.parameters = parameters;
    }

    public byte getCommandCodeOfDataSending() {
        return commandCodeOfDataSending;
    }

    /**
     * Overrides the Data length sendData uses to size the datagram; the next build or parse
     * overwrites it again.
     */
    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setUdpPacketID(int udpPacketID) {
        this.udpPacketID = udpPacketID;
    }

    //endregion


    //////////////////////////////////////////////////////////////////////
    //region getUdpPacketData
    @Override
    public String getResponseMac() {

        // Reads the 6 bytes at offsets 7..12 of the decrypted direct-control payload and returns
        // Converter.byteArrayToString of them. An empty string means there was no payload or it
        // was too short.
        if(decryptedData == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getResponseMac() RETURN, decryptedData==NULL");
            return "";
        }

        final int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER;

        try {
            byte[] macBytes = new byte[BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC];
            System.arraycopy(decryptedData, offset, macBytes, 0, macBytes.length);

            return Converter.byteArrayToString(macBytes);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getResponseMac() Exception = " + e);
            return "";
        }
    }

    /**
     * Mesh layout starts at offset 76 with one count byte, followed by a 140-byte block of 7-byte
     * entries (6-byte MAC, 1-byte RSSI); entries are returned in wire order keyed by formatted
     * MAC. Data of 76 bytes or fewer gives an empty map. So does a payload under 217 bytes or a
     * count above 20, since a copy then throws and the whole result is dropped. A count byte of
     * 0x80 or more is negative, so no entries are read. A repeated MAC keeps its first position
     * but the last RSSI.
     */
    @Override
    public LinkedHashMap<String, Integer> getMeshPath() {
        final int dataLengthWithoutMesh = 76;

        if (decryptedData.length <= dataLengthWithoutMesh) {
            return new LinkedHashMap<>();
        }


        try {

            byte controllersInMeshCount = decryptedData[dataLengthWithoutMesh];

            byte[] meshData = new byte[BYTES_COUNT_FOR_MESH_PATH_DATA];
            System.arraycopy(decryptedData,
                    dataLengthWithoutMesh + BYTES_COUNT_FOR_CONTROLLERS_COUNT_MESH_PATH,
                    meshData, 0, meshData.length);

            LinkedHashMap<String, Integer> resultData = new LinkedHashMap<>();

            for (byte i = 0; i < controllersInMeshCount; ++i) {
                resultData.putAll(getPathDataOfDeviceByNumber(i, meshData));
            }

            return resultData;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getMeshPath() RETURN new HashMap, Exception = " + e);
            return new LinkedHashMap<>();
        }

    }

    /**
     * Reads entry number from meshData at number * 7: the MAC at that offset, formatted by
     * ControllersHelper.formatMac, and the RSSI in the byte after it. Example: entry 2 has its MAC
     * at 14..19 and its RSSI at 20. The shift pair keeps the signed byte, so 0xB5 gives -75.
     */
    private static Map<String, Integer> getPathDataOfDeviceByNumber(byte number, byte[] meshData) {

        final int offset = number *
                (BYTES_COUNT_FOR_MAC_IN_MESH_PATH + BYTES_COUNT_FOR_RSSI_IN_MESH_PATH);

        byte[] macBytes = new byte[BYTES_COUNT_FOR_MAC_IN_MESH_PATH];
        System.arraycopy(meshData, offset, macBytes, 0, macBytes.length);
        String strMac = Converter.byteArrayToString(macBytes);
        strMac = ControllersHelper.formatMac(strMac);

        int rssi = meshData[offset + BYTES_COUNT_FOR_MAC_IN_MESH_PATH];
        rssi <<= 1;
        rssi >>= 1;

        Map<String, Integer> pathData = new HashMap<>();
        pathData.put(strMac, rssi);
        return pathData;
    }


    /**
     * Two bytes at offsets 13..14, right after the response MAC.
     */
    @Override
    public int getRequestPacketId() {

        final int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC;

        byte[] requestPacketIdBytes = new byte[BYTES_COUNT_FOR_UDP_PACKET_ID];
        System.arraycopy(decryptedData, offset, requestPacketIdBytes, 0, requestPacketIdBytes.length);
        int res = Converter.byteArrayToInt(requestPacketIdBytes, false);
        return res;
    }

    /**
     * Byte at offset 15, right after the request packet id.
     */
    @Override
    public byte getControllerStatus() {
        final int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID;

        byte res = decryptedData[offset];
        return res;
    }

    /**
     * Four bytes at 16..19, decoded with the flag false;
     * getControllerHardwareVersion_ServiceCommand reads the same bytes with true.
     */
    @Override
    public int getControllerHardwareVersion() {

        final int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                BYTES_COUNT_FOR_DIRECT_CONTROL_CONTROLLER_STATUS;
        byte[] hardwareVersionBytes = new byte[BYTES_COUNT_FOR_DIRECT_CONTROL_HARDWARE_VERSION];
        System.arraycopy(decryptedData, offset, hardwareVersionBytes, 0, hardwareVersionBytes.length);
        int hardwareVersion = Converter.byteArrayToInt(hardwareVersionBytes, false);
        return hardwareVersion;
    }

    /**
     * Four bytes at 20..23, following the hardware version in the handshake layout.
     */
    @Override
    public int getControllerFirmwareVersionForHandshake() {

        final int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                BYTES_COUNT_FOR_DIRECT_CONTROL_CONTROLLER_STATUS +
                BYTES_COUNT_FOR_DIRECT_CONTROL_HARDWARE_VERSION;

        byte[] firmwareVersionBytes = new byte[BYTES_COUNT_FOR_DIRECT_CONTROL_FIRMWARE_VERSION];

        System.arraycopy(decryptedData, offset, firmwareVersionBytes, 0, firmwareVersionBytes.length);

        final int firmwareVersion = Converter.byteArrayToInt(firmwareVersionBytes, false);

        return firmwareVersion;
    }

    /**
     * Eight bytes at 24..31, after the firmware version. A null or too-short payload makes it
     * return PartnerIdUtils.createDefault() instead.
     */
    @Override
    public long getPartnerId() {

        try {

            final int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                    BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                    BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                    BYTES_COUNT_FOR_DIRECT_CONTROL_CONTROLLER_STATUS +
                    BYTES_COUNT_FOR_DIRECT_CONTROL_HARDWARE_VERSION +
                    BYTES_COUNT_FOR_DIRECT_CONTROL_FIRMWARE_VERSION;
            byte[] partnerIdBytes = new byte[BYTES_COUNT_FOR_PARTNER_ID];

            System.arraycopy(decryptedData, offset, partnerIdBytes, 0, partnerIdBytes.length);

            return Converter.byteArrayToLong(partnerIdBytes, true);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getPartnerId() Exception = " + e +
                    ", decryptedData = " + Converter.bytesToHex(decryptedData));

            return PartnerIdUtils.createDefault();

        }


    }


    /**
     * Skips a channel list of 3 bytes per channel, whose count is the byte at offset 16, then
     * expects FIRMWARE_MAGIC_WORD followed by a 4-byte version. Example: 5 channels put the list
     * at 17..31, the marker at 32..35 and the version at 36..39. A missing marker, a short
     * payload, or a count byte of 0x80 or more (which makes the offset negative) gives 0.
     */
    @Override
    public int getControllerFirmwareVersionForGetChannelsValues() {

        final int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                BYTES_COUNT_FOR_DIRECT_CONTROL_CONTROLLER_STATUS +
                BYTES_COUNT_FOR_DIRECT_CONTROL_CHANNELS_COUNT +
                3 * decryptedData[16];

        byte[] magicWord = new byte[FIRMWARE_MAGIC_WORD.length];
        byte[] firmwareVersionBytes = new byte[BYTES_COUNT_FOR_DIRECT_CONTROL_FIRMWARE_VERSION];

        try {
            System.arraycopy(decryptedData, offset, magicWord, 0, magicWord.length);

            if (!Arrays.equals(magicWord, FIRMWARE_MAGIC_WORD)) {
                MivoLinLogWriter.getInstance().addLog(
                        TAG_LOG + " getControllerFirmwareVersionForGetChannelsValues() " +
                                "FAILED MagicWord offset = " + offset +
                                ", decryptedData = " + Converter.bytesToHex(decryptedData) +
                                ", magicWord = " + Converter.bytesToHex(magicWord));

                return 0;
            }

            System.arraycopy(decryptedData, offset + magicWord.length, firmwareVersionBytes, 0, firmwareVersionBytes.length);
            return Converter.byteArrayToInt(firmwareVersionBytes, false);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + " getControllerFirmwareVersionForGetChannelsValues() Exception = " + e);

            return 0;
        }
    }

    /**
     * Reads the channel count at offset 16, then 3-byte records (1-byte channel number, 2-byte
     * value) into a map in wire order. Signedness comes from isChannelBySigned; a missing key
     * makes get return null and unboxing throw, and a null map throws too, so both fall back to
     * the default. Channel numbers are widened from signed bytes, so 0x80 becomes key -128. Any
     * other failure discards the partial result and returns an empty map. Example: count 2 reads
     * 17..19 and 20..22.
     */
    @Override
    public LinkedHashMap<Integer, Integer> getChannelsValuesDirectControl
            (Map<Integer, Boolean> isChannelBySigned) {

        try {

            final int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                    BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                    BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                    BYTES_COUNT_FOR_DIRECT_CONTROL_CONTROLLER_STATUS;

            LinkedHashMap<Integer, Integer> channelsInfo = new LinkedHashMap<>();

            int startIndex = offset;

            // The count is a signed byte, so 0x80 or more reads no channels at all.
            byte channelsCount = decryptedData[startIndex];
            startIndex += BYTES_COUNT_FOR_DIRECT_CONTROL_CHANNELS_COUNT;
            for (int i = 0; i < channelsCount; i++) {
                //channel number
                byte channelNumber = decryptedData[startIndex];
                startIndex += BYTES_COUNT_FOR_DIRECT_CONTROL_CHANNEL_NUMBER;
                //channel value
                byte[] valueBytes = new byte[BYTES_COUNT_FOR_DIRECT_CONTROL_CHANNEL_VALUE];
                System.arraycopy(decryptedData, startIndex, valueBytes, 0, valueBytes.length);
                startIndex += BYTES_COUNT_FOR_DIRECT_CONTROL_CHANNEL_VALUE;
                boolean isValueSigned = true;
                try {
                    isValueSigned = isChannelBySigned.get((int) channelNumber);
                } catch (Exception e) {
                    //unknown channel: value is treated as signed
                }
                int value = Converter.byteArrayToInt(valueBytes, isValueSigned);
                channelsInfo.put((int) channelNumber, value);
            }

            return channelsInfo;

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsValuesDirectControl() " +
                    "decryptedData = " + (decryptedData == null ? "NULL" : Converter.bytesToHex(decryptedData)) +
                    " Exception = " + e);

            return new LinkedHashMap<>();
        }
    }


    /**
     * Same record layout as getChannelsValuesDirectControl, but for parameters, with signedness
     * from isParamBySigned. On failure it returns null rather than an empty map, so callers must
     * check for null.
     */
    @Override
    public LinkedHashMap<Integer, Integer> getParamsValuesDirectControl(Map<Integer, Boolean> isParamBySigned) {


        try {

            final int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                    BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                    BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                    BYTES_COUNT_FOR_DIRECT_CONTROL_CONTROLLER_STATUS;

            LinkedHashMap<Integer, Integer> parametersInfo = new LinkedHashMap<>();

            int startIndex = offset;

            byte paramsCount = decryptedData[startIndex];
            startIndex += BYTES_COUNT_FOR_DIRECT_CONTROL_PARAMS_COUNT;
            for (int i = 0; i < paramsCount; i++) {
                //param number
                byte paramNumber = decryptedData[startIndex];
                startIndex += BYTES_COUNT_FOR_DIRECT_CONTROL_PARAM_NUMBER;
                //param value
                byte[] valueBytes = new byte[BYTES_COUNT_FOR_DIRECT_CONTROL_PARAM_VALUE];
                System.arraycopy(decryptedData, startIndex, valueBytes, 0, valueBytes.length);
                startIndex += BYTES_COUNT_FOR_DIRECT_CONTROL_PARAM_VALUE;

                boolean isValueSigned = true;
                try {
                    isValueSigned = isParamBySigned.get((int) paramNumber);
                } catch (Exception e) {
                    //unknown parameter: value is treated as signed
                }
                int value = Converter.byteArrayToInt(valueBytes, isValueSigned);


                parametersInfo.put((int) paramNumber, value);
            }

            return parametersInfo;

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getParamsValuesDirectControl() " +
                    "Exception = " + e);

            return null;
        }
    }


    /**
     * Single byte at offset 7, the first byte after the direct-control header.
     */
    @Override
    public byte getFirmwareAnswer() {
        final int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER;

        return decryptedData[offset];
    }

    /**
     * Reads a data-sending payload: the command data length at offsets 5..6 and, when positive,
     * that many bytes from offset 7. Zero yields an empty array; a length reaching past the end of
     * decryptedData throws to the caller.
     */
    @Override
    public byte[] getConfigBlock() {


        byte[] configBlock = null;

        final int offset = BYTES_COUNT_FOR_COMMAND_CODE_IN_HEADER_FOR_DATA_SENDING +
                BYTES_COUNT_FOR_PACKET_NUMBER_IN_HEADER_FOR_DATA_SENDING +
                BYTES_COUNT_FOR_PACKETS_COUNT_IN_HEADER_FOR_DATA_SENDING;

        final int dataLength = Converter.byteArrayToInt(Arrays.copyOfRange(decryptedData,
                offset, offset + BYTES_COUNT_FOR_COMMAND_DATA_LENGTH_IN_HEADER_FOR_DATA_SENDING), false);


        if (dataLength > 0) {
            configBlock = new byte[dataLength];
            System.arraycopy(decryptedData, BYTES_COUNT_FOR_HEADER_FOR_DATA_SENDING, configBlock, 0, dataLength);
        } else {
            return new byte[]{};
        }

        return configBlock;
    }


    /**
     * Returns the byte just before the last two bytes of decryptedData as a signed value. Example:
     * in a 40-byte payload that is offset 37, and 0xC4 gives -60.
     */
    @Override
    public int getDeviceRouterWiFiLevel() {

        int res = decryptedData[decryptedData.length - BYTES_COUNT_FOR_CRC - 1];

        res <<= 1;
        res >>= 1;
        return res;
    }

    /**
     * Reads the 30 bytes at offsets 18..47 (after the status and two owner bytes), cuts them at
     * the first zero byte and decodes them with Converter.byteArrayToStringCp1251.
     */
    @Override
    public String getName() {

        byte[] nameBytes = new byte[BYTES_COUNT_FOR_DIRECT_CONTROL_NAME];

        final int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                BYTES_COUNT_FOR_DIRECT_CONTROL_CONTROLLER_STATUS +
                BYTES_COUNT_FOR_DIRECT_CONTROL_NAME_OWNER_TYPE +
                BYTES_COUNT_FOR_DIRECT_CONTROL_NAME_OWNER_NUMBER;

        System.arraycopy(decryptedData, offset, nameBytes, 0, BYTES_COUNT_FOR_DIRECT_CONTROL_NAME);


        int nameLength = getNameLength(nameBytes);


        byte[] nameBytesWithoutZeroBytes = new byte[nameLength];
        System.arraycopy(nameBytes, 0, nameBytesWithoutZeroBytes, 0, nameLength);

        return Converter.byteArrayToStringCp1251(nameBytesWithoutZeroBytes);
    }

    private int getNameLength(byte[] nameBytes) {

        return ArraysHelper.getBytesCountBeforeSomeByte(nameBytes,
                STRING_NULL_BYTE);

    }

    /**
     * Reads a 2-byte length at 7..8, then that many bytes from offset 9, decoded as UTF-8.
     */
    @Override
    public String getMobileDeviceData() {
        int mobileDeviceDataLength = getMobileDeviceDataLength();
        byte[] mobileDeviceDataBytes = new byte[mobileDeviceDataLength];

        final int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER + BYTES_COUNT_FOR_MOBILE_DEVICE_DATA_LENGTH;

        System.arraycopy(decryptedData, offset, mobileDeviceDataBytes, 0, mobileDeviceDataLength);

        return Converter.byteArrayToStringUtf8(mobileDeviceDataBytes);
    }

    /**
     * Shared by getMobileDeviceData and getExportProtocolVersion, so both locate the
     * variable-length block the same way.
     */
    private int getMobileDeviceDataLength() {
        byte[] mobileDeviceDataLengthBytes = new byte[BYTES_COUNT_FOR_MOBILE_DEVICE_DATA_LENGTH];
        final int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER;

        System.arraycopy(decryptedData, offset,
                mobileDeviceDataLengthBytes, 0, mobileDeviceDataLengthBytes.length);

        return Converter.byteArrayToInt(mobileDeviceDataLengthBytes, false);
    }


    /**
     * The version follows the mobile-device block, at 9 plus the block length. It is read only
     * when at least 14 bytes exist from that index; otherwise the method returns -1. Example: a
     * 20-byte block puts the version at 29..30 and needs a payload of at least 43 bytes.
     */
    @Override
    public int getExportProtocolVersion() {

        int mobileDeviceDataLength = getMobileDeviceDataLength();

        final int indexOfExportProtocolVersion = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER
                + BYTES_COUNT_FOR_MOBILE_DEVICE_DATA_LENGTH
                + mobileDeviceDataLength;

        final int lengthOfPacketTaken = indexOfExportProtocolVersion
                + BYTES_COUNT_FOR_EXPORT_PROTOCOL_VERSION
                + 8 + 2 + 2;

        if (decryptedData.length < lengthOfPacketTaken) {

            return -1;

        } else {

            byte[] protocolVersionBytes = new byte[BYTES_COUNT_FOR_EXPORT_PROTOCOL_VERSION];
            System.arraycopy(decryptedData, indexOfExportProtocolVersion, protocolVersionBytes, 0, 2);
            return Converter.byteArrayToInt(protocolVersionBytes, false);
        }
    }


    //endregion

    @Override
    public byte getExportRequestAnswer() {
        // Byte at offset 7; getExportAnswer and getExportSendingDataType read the very same byte.
        final int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER;

        return decryptedData[offset];
    }

    @Override
    public boolean isExportAnswer() {

        // True only for a decrypted payload of exactly 20 bytes.
        final int exportAnswerLength = 20;

        final int dataBytesCount = decryptedData.length;

        return dataBytesCount == exportAnswerLength;
    }

    @Override
    public byte getExportAnswer() {
        final int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER;

        return decryptedData[offset];
    }


    @Override
    public byte getExportSendingDataType() {
        final int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER;

        return decryptedData[offset];
    }

    /**
     * Reads the type at offset 7, a 2-byte length at 8..9, and that many bytes from offset 10.
     * There is no catch, so a short payload throws to the caller.
     */
    @Override
    public byte[] getExportSendingData() {

        byte[] exportSendingDataBytes;

        byte[] exportSendingDataLengthBytes = new byte[BYTES_COUNT_FOR_EXPORT_DATA_LENGTH];
        int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER + BYTES_COUNT_FOR_EXPORT_DATA_TYPE;

        System.arraycopy(decryptedData, offset, exportSendingDataLengthBytes, 0, BYTES_COUNT_FOR_EXPORT_DATA_LENGTH);
        int dataLength = Converter.byteArrayToInt(exportSendingDataLengthBytes, false);

        exportSendingDataBytes = new byte[dataLength];

        offset += BYTES_COUNT_FOR_EXPORT_DATA_LENGTH;

        System.arraycopy(decryptedData, offset, exportSendingDataBytes, 0, dataLength);

        return exportSendingDataBytes;
    }

    /**
     * Holds the value from the last data-sending build or parse, whichever ran last.
     */
    public int getPacketNumber() {
        return packetNumber;
    }

    public int getPacketsCount() {
        return packetsCount;
    }

    /**
     * Byte at offset 15. getCommandType_Mode, getCommandType_DataRequestFromController and
     * getTypeOfActivationChannelCommand read the same position.
     */
    public byte getCommandType_BlockEntities() {

        final int index = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID;
        return decryptedData[index];
    }

    public byte getCommandType_Mode() {

        final int index = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID;

        return decryptedData[index];
    }

    public byte getCommandType_DataRequestFromController() {

        final int index = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID;

        return decryptedData[index];
    }

    /**
     * Service-command layout: status at 15, hardware version at 16..19, command type at 20.
     */
    public byte getServiceCommandType() {

        final int index = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                BYTES_COUNT_FOR_DIRECT_CONTROL_CONTROLLER_STATUS +
                BYTES_COUNT_FOR_DIRECT_CONTROL_HARDWARE_VERSION;

        return decryptedData[index];
    }

    /**
     * The same four bytes 16..19 as getControllerHardwareVersion, decoded with the flag true.
     */
    public int getControllerHardwareVersion_ServiceCommand() {

        final int index = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                BYTES_COUNT_FOR_DIRECT_CONTROL_CONTROLLER_STATUS;

        byte[] hardwareVersionBytes = new byte[BYTES_COUNT_FOR_DIRECT_CONTROL_HARDWARE_VERSION];
        System.arraycopy(decryptedData, index, hardwareVersionBytes, 0, hardwareVersionBytes.length);

        return Converter.byteArrayToInt(hardwareVersionBytes, true);
    }

    /**
     * Two bytes at 21..22, right after the service command type.
     */
    public int getControllerIdInSystem() {

        final int index = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                BYTES_COUNT_FOR_DIRECT_CONTROL_CONTROLLER_STATUS +
                BYTES_COUNT_FOR_DIRECT_CONTROL_HARDWARE_VERSION +
                BYTES_COUNT_FOR_SERVICE_COMMAND_TYPE;

        byte[] systemIdBytes = new byte[BYTES_COUNT_FOR_ID_IN_SYSTEM];
        System.arraycopy(decryptedData, index, systemIdBytes, 0, systemIdBytes.length);

        return Converter.byteArrayToInt(systemIdBytes, false);
    }

    /**
     * Six bytes at 23..28, returned as raw bytes.
     */
    public byte[] getControllerIdCreator() {

        final int index = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                BYTES_COUNT_FOR_DIRECT_CONTROL_CONTROLLER_STATUS +
                BYTES_COUNT_FOR_DIRECT_CONTROL_HARDWARE_VERSION +
                BYTES_COUNT_FOR_SERVICE_COMMAND_TYPE +
                BYTES_COUNT_FOR_ID_IN_SYSTEM;

        byte[] systemIdCreatorBytes = new byte[BYTES_COUNT_FOR_CONTROLLER_ID_CREATOR];
        System.arraycopy(decryptedData, index, systemIdCreatorBytes, 0, systemIdCreatorBytes.length);

        return systemIdCreatorBytes;
    }

    /**
     * Eight bytes at 29..36; any read failure yields 0.
     */
    public long getCreationTimeOfControllerIdentifier() {

        final int index = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                BYTES_COUNT_FOR_DIRECT_CONTROL_CONTROLLER_STATUS +
                BYTES_COUNT_FOR_DIRECT_CONTROL_HARDWARE_VERSION +
                BYTES_COUNT_FOR_SERVICE_COMMAND_TYPE +
                BYTES_COUNT_FOR_ID_IN_SYSTEM +
                BYTES_COUNT_FOR_CONTROLLER_ID_CREATOR;

        byte[] timeBytes = new byte[BYTES_COUNT_FOR_ID_CREATION_TIME];

        long time;

        try {
            System.arraycopy(decryptedData, index, timeBytes, 0, timeBytes.length);
            time = Converter.byteArrayToLong(timeBytes, false);
        } catch (Exception e) {
            time = 0;
        }


        return time;

    }


    /**
     * Returns the service-command bytes from offset 37 to the end of the command data, which ends
     * at 7 plus the command data length stored at offsets 5..6. Example: a length of 40 ends the
     * command data at 47, so the 10 bytes 37..46 are returned. The length must be at least 30, or
     * the array size goes negative.
     */
    public byte[] getDataOfServiceCommand() {


        final int startIndex = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                BYTES_COUNT_FOR_DIRECT_CONTROL_CONTROLLER_STATUS +
                BYTES_COUNT_FOR_DIRECT_CONTROL_HARDWARE_VERSION +
                BYTES_COUNT_FOR_SERVICE_COMMAND_TYPE +
                BYTES_COUNT_FOR_ID_IN_SYSTEM +
                BYTES_COUNT_FOR_CONTROLLER_ID_CREATOR +
                BYTES_COUNT_FOR_ID_CREATION_TIME;

        final int lengthOffset = BYTES_COUNT_FOR_COMMAND_CODE_IN_HEADER_FOR_DATA_SENDING +
                BYTES_COUNT_FOR_PACKET_NUMBER_IN_HEADER_FOR_DATA_SENDING +
                BYTES_COUNT_FOR_PACKETS_COUNT_IN_HEADER_FOR_DATA_SENDING;

        final int length = Converter.byteArrayToInt(Arrays.copyOfRange(decryptedData,
                lengthOffset, lengthOffset + BYTES_COUNT_FOR_COMMAND_DATA_LENGTH_IN_HEADER_FOR_DATA_SENDING), false)
                - startIndex + BYTES_COUNT_FOR_HEADER_FOR_DATA_SENDING;

        byte[] data = new byte[length];
        System.arraycopy(decryptedData, startIndex, data, 0, length);

        return data;
    }

    /**
     * Returns everything from offset 16 up to, but not including, the last byte. Example: a
     * 30-byte payload gives 13 bytes, 16..28.
     */
    public byte[] getDataOfCommand_BlockEntities() {

        final int index = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                BYTES_COUNT_FOR_BLOCK_ENTITIES_COMMAND_TYPE;

        byte[] data = new byte[decryptedData.length - index - 1];

        System.arraycopy(decryptedData, index, data, 0, data.length);

        return data;
    }


    /**
     * Same window as getDataOfCommand_BlockEntities: offset 16 up to the byte before the last.
     */
    public byte[] getDataOfCommand_Mode() {
        final int index = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                BYTES_COUNT_FOR_MODE_COMMAND_TYPE;

        byte[] data = new byte[decryptedData.length - index - 1];

        System.arraycopy(decryptedData, index, data, 0, data.length);

        return data;
    }

    /**
     * Same window again: offset 16 up to the byte before the last.
     */
    public byte[] getDataOfCommand_DataRequestFromController() {
        final int index = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                BYTES_COUNT_FOR_DATA_REQUEST_FROM_CONTROLLER_COMMAND_TYPE;

        byte[] data = new byte[decryptedData.length - index - 1];

        System.arraycopy(decryptedData, index, data, 0, data.length);

        return data;
    }

    /**
     * System-info layout: configuration time at 0..7, access-table time at 8..15, three reversed
     * 4-byte addresses at 16..27, UTC offset at 28..29, network MAC at 30..35. This method reads
     * the first 8 bytes; a short or null array gives 0.
     */
    public static long getConfigurationTimeFromSystemInfo(byte[] systemData) {

        long configurationTime;

        try {
            byte[] timeBytes = new byte[BYTES_COUNT_FOR_CONFIGURATION_TIME];
            System.arraycopy(systemData, 0, timeBytes, 0, BYTES_COUNT_FOR_CONFIGURATION_TIME);
            configurationTime = Converter.byteArrayToLong(timeBytes, true);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getConfigurationTimeFromSystemInfo() Exception = " + e);
            configurationTime = 0;
        }

        return configurationTime;
    }

    /**
     * Reads bytes 8..15; 0 on failure.
     */
    public static long getAccessTableTimeFromSystemInfo(byte[] systemData) {

        long accessTableTime;

        try {
            byte[] timeBytes = new byte[BYTES_COUNT_FOR_ACCESS_TABLE_TIME];
            System.arraycopy(systemData, BYTES_COUNT_FOR_CONFIGURATION_TIME, timeBytes, 0,
                    BYTES_COUNT_FOR_ACCESS_TABLE_TIME);
            accessTableTime = Converter.byteArrayToLong(timeBytes, true);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAccessTableTimeFromSystemInfo() Exception = " + e);
            accessTableTime = 0;
        }

        return accessTableTime;
    }


    /**
     * Reads three 4-byte addresses at 16, 20 and 24 and reverses each, so the stored byte order is
     * the opposite of the arrays IpData receives. isFailedIps is true only when IpUtils.isIpFailed
     * holds for all three. Any read failure yields IpData.createUndefined().
     */
    public static IpData getIpDataFromSystemInfo(byte[] systemData) {

        final int timesLength = BYTES_COUNT_FOR_ACCESS_TABLE_TIME + BYTES_COUNT_FOR_CONFIGURATION_TIME;
        IpData ipData;

        try {
            byte[] openVpnServerIpArray = new byte[BYTES_COUNT_FOR_IP];
            System.arraycopy(systemData, timesLength, openVpnServerIpArray, 0, BYTES_COUNT_FOR_IP);
            openVpnServerIpArray = Converter.reverseByteArray(openVpnServerIpArray);

            byte[] prodServerIpArray = new byte[BYTES_COUNT_FOR_IP];
            System.arraycopy(systemData, timesLength + BYTES_COUNT_FOR_IP, prodServerIpArray, 0, BYTES_COUNT_FOR_IP);
            prodServerIpArray = Converter.reverseByteArray(prodServerIpArray);

            byte[] testServerIpArray = new byte[BYTES_COUNT_FOR_IP];
            System.arraycopy(systemData, timesLength + 2 * BYTES_COUNT_FOR_IP, testServerIpArray, 0,
                    BYTES_COUNT_FOR_IP);
            testServerIpArray = Converter.reverseByteArray(testServerIpArray);

            boolean isFailedIps = IpUtils.isIpFailed(openVpnServerIpArray)
                    && IpUtils.isIpFailed(prodServerIpArray)
                    && IpUtils.isIpFailed(testServerIpArray);

            ipData = new IpData(isFailedIps, openVpnServerIpArray, prodServerIpArray, testServerIpArray);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIpDataFromSystemInfo() Exception = " + e);
            ipData = IpData.createUndefined();
        }

        return ipData;
    }

    /**
     * Two bytes at 28..29, decoded with the flag true; -1 on failure.
     */
    public static int getUtcOffsetMinutesFromSystemInfo(byte[] systemData) {

        final int timesLength = BYTES_COUNT_FOR_ACCESS_TABLE_TIME + BYTES_COUNT_FOR_CONFIGURATION_TIME;
        final int ipLength = 3 * BYTES_COUNT_FOR_IP;

        int res;

        try {
            byte[] utcOffsetMinutesBytes = new byte[BYTES_COUNT_FOR_UTC_OFFSET];
            System.arraycopy(systemData, timesLength + ipLength,
                    utcOffsetMinutesBytes, 0, utcOffsetMinutesBytes.length);
            res = Converter.byteArrayToInt(utcOffsetMinutesBytes, true);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getUtcOffsetMinutesFromSystemInfo() Exception = " + e);
            res = -1;
        }

        return res;
    }

    /**
     * Six bytes at 30..35, returned as hex digits without separators. An array of 30 bytes or
     * fewer gives an empty string, as does one too short to hold all six bytes.
     */
    public static String getMacNetFromSystemInfo(byte[] systemData) {
        String res;
        final int timesLength = BYTES_COUNT_FOR_ACCESS_TABLE_TIME + BYTES_COUNT_FOR_CONFIGURATION_TIME;
        final int ipLength = 3 * BYTES_COUNT_FOR_IP;
        final int utcOffsetLength = BYTES_COUNT_FOR_UTC_OFFSET;

        try {

            if(timesLength + ipLength + utcOffsetLength >= systemData.length){
                res = "";
            } else {

                byte[] macNetBytes = new byte[BYTES_COUNT_FOR_MAC];
                System.arraycopy(systemData, timesLength + ipLength + utcOffsetLength,
                        macNetBytes, 0, macNetBytes.length);

                res = Converter.bytesToHexWithoutSpaces(macNetBytes);

            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getMacNetFromSystemInfo() Exception = " + e);
            res = "";
        }

        return res;
    }

    /**
     * Statistics layout: packets count at 15..16, packet number at 17..18, statistics data from 19
     * to the end.
     */
    @Override
    public int getCountPacketsStatistics() {
        
        final int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID;

        byte[] countPacketsStatisticsBytes = new byte[BYTES_COUNT_FOR_STATISTICS_PACKETS_COUNT];
        System.arraycopy(decryptedData, offset,
                countPacketsStatisticsBytes, 0, countPacketsStatisticsBytes.length);
        int countPacketsStatistics = Converter.byteArrayToInt(countPacketsStatisticsBytes, false);
        return countPacketsStatistics;
    }

    /**
     * Two bytes at 17..18, right after the packets count.
     */
    @Override
    public int getCountPacketsNumber() {

        final int offset = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID + BYTES_COUNT_FOR_STATISTICS_PACKETS_COUNT;

        byte[] countPacketsNumberBytes = new byte[BYTES_COUNT_FOR_STATISTICS_PACKET_NUMBER];
        System.arraycopy(decryptedData, offset,
                countPacketsNumberBytes, 0, countPacketsNumberBytes.length);
        int countPacketsNumber = Converter.byteArrayToInt(countPacketsNumberBytes, false);
        return countPacketsNumber;
    }



    /**
     * Returns everything from offset 19 to the end. Example: a 60-byte payload yields 41 bytes.
     */
    @Override
    public byte[] getDataOfStatistics(){

        final int lengthWithoutStatisticsData = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID + BYTES_COUNT_FOR_STATISTICS_PACKETS_COUNT +
                BYTES_COUNT_FOR_STATISTICS_PACKET_NUMBER;

        byte[] dataOfSmartCounterStatistics = new byte[decryptedData.length - lengthWithoutStatisticsData];
        System.arraycopy(decryptedData, lengthWithoutStatisticsData,
                dataOfSmartCounterStatistics, 0, dataOfSmartCounterStatistics.length);

        return dataOfSmartCounterStatistics;
    }

    /**
     * Milliseconds from the last parsed data-sending payload; 0 until one is parsed.
     */
    @Override
    public long getTimeInController() {
        return timeFromPacket;
    }

    /**
     * Reads the 8-byte seconds value right after the mesh block, at offset 217, and returns
     * milliseconds. Payloads of 217 bytes or fewer return Long.MIN_VALUE; the response MAC is read
     * only for the log entry. A payload of 218..224 bytes makes the copy throw to the caller.
     */
    @Override
    public long getTimeInController_Mesh() {

        String responseMac = getResponseMac();
        responseMac = ControllersHelper.formatMac(responseMac);

        final int offset = 76 +
                BYTES_COUNT_FOR_CONTROLLERS_COUNT_MESH_PATH +
                BYTES_COUNT_FOR_MESH_PATH_DATA;

        if (decryptedData.length <= offset) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTimeInController_Mesh() " +
                    "responseMac = " + responseMac + ", " +
                    "length <= offset, " +
                    "length = " + decryptedData.length + ", " +
                    "offset = " + offset + ", " +
                    "RETURN new HashMap<>()");
            return Long.MIN_VALUE;
        }

        byte[] timeBytes = new byte[BYTES_COUNT_FOR_TIME];
        System.arraycopy(decryptedData, offset, timeBytes, 0, timeBytes.length);
        long timeSeconds = Converter.byteArrayToLong(timeBytes, false);
        return timeSeconds * 1000;
    }

    @Override
    public int getWiFiLevelInController() {
        return wifiLevelInController;
    }

    /**
     * Byte at offset 15 when present, FAILED_BYTE otherwise.
     */
    @Override
    public byte getTypeOfActivationChannelCommand() {
        int index = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID;

        return (index < decryptedData.length) ? decryptedData[index] : FAILED_BYTE;
    }

    /**
     * For each channel in the UI block whose byte is not default for controllerHelperRfIrBase,
     * maps its UI channel number to the group id taken from that byte. The UI number is converted
     * from the byte's position, which is the model channel number starting at 0. Channels with a
     * default byte are left out, the result keeps wire order, and any failure gives an empty map.
     */
    @Override
    public LinkedHashMap<Integer, Byte> getGroupsIdsByChannelsNumbers(ControllerHelperRfIrBase controllerHelperRfIrBase) {

        LinkedHashMap<Integer, Byte> groupsIdsByChannelsNumbers = new LinkedHashMap<>();

        byte[] uiDataOfChannels = getUiDataOfChannels();

        try {
            for (int channelNumber = 0; channelNumber < uiDataOfChannels.length; channelNumber++) {

                byte uiDataOfChannel = uiDataOfChannels[channelNumber];

                //channels of not default type
                if (!controllerHelperRfIrBase.isUiInfoDataOfChannelDefault(uiDataOfChannel)) {

                    Integer uiChNumber =
                            ChannelsHelper.convertModelChannelNumberToUiChannelNumber(channelNumber);
                    byte groupId = controllerHelperRfIrBase.getGroupIdFromUiChannelData(uiDataOfChannel);

                    groupsIdsByChannelsNumbers.put(uiChNumber, groupId);

                }

            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getGroupsIdsByChannelsNumbers() " +
                    "Exception = " + e + ", " +
                    "decryptedData = " + Converter.bytesToHex(decryptedData));
            groupsIdsByChannelsNumbers = new LinkedHashMap<>();
        }

        return groupsIdsByChannelsNumbers;

    }

    /**
     * Splits the group-type block into 3-byte records and maps each group number to its type code,
     * both extracted by ChannelsGroupHelper. Bytes that do not fill a whole record are ignored, so
     * 7 bytes give 2 records. An empty block returns an empty map, and a failure mid-way discards
     * everything.
     */
    @Override
    public
    LinkedHashMap<Byte, Integer> getCodesOfGroupsTypesByGroupsNumbers(ControllerHelperRfIrBase controllerHelperRfIrBase) {



        LinkedHashMap<Byte, Integer> codesOfGroupsTypesByGroupsNumbers = new LinkedHashMap<>();

        byte[] dataOfTypesOfGroups = getDataOfTypesOfChannelsGroups();

        if (dataOfTypesOfGroups.length == 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCodesOfGroupsTypesByGroupsNumbers() " +
                    "RETURN, dataOfTypesOfGroups.length == 0");
            return new LinkedHashMap<>();
        }

        int groupsCount = dataOfTypesOfGroups.length / BYTES_COUNT_FOR_ACTIVATION_CHANNEL_GROUP_TYPE_LENGTH;


        try {
            for (int i = 0; i < groupsCount; i++) {

                byte[] dataOfTypeOfGroup = new byte[BYTES_COUNT_FOR_ACTIVATION_CHANNEL_GROUP_TYPE_LENGTH];
                System.arraycopy(dataOfTypesOfGroups, i * BYTES_COUNT_FOR_ACTIVATION_CHANNEL_GROUP_TYPE_LENGTH,
                        dataOfTypeOfGroup,
                        0,
                        dataOfTypeOfGroup.length);

                byte numberOfGroup = ChannelsGroupHelper.getNumberOfGroupFromDataOfTypeOfGroup(dataOfTypeOfGroup);
                Integer typeOfGroupCode = ChannelsGroupHelper.getCodeOfTypeOfGroupFromDataOfTypeOfGroup(dataOfTypeOfGroup);

                codesOfGroupsTypesByGroupsNumbers.put(numberOfGroup, typeOfGroupCode);

            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getGroupsIdsByChannelsNumbers() " +
                    "Exception = " + e + ", " +
                    "decryptedData = " + Converter.bytesToHex(decryptedData));
            codesOfGroupsTypesByGroupsNumbers = new LinkedHashMap<>();
        }


        return codesOfGroupsTypesByGroupsNumbers;
    }

    /**
     * Same scan as getGroupsIdsByChannelsNumbers, but stores the in-type flag taken from each
     * non-default UI byte.
     */
    @Override
    public LinkedHashMap<Integer, Boolean> getIsInChannelTypeByChannelsNumbers(ControllerHelperRfIrBase controllerHelperRfIrBase) {

        LinkedHashMap<Integer, Boolean> isInChannelTypeByChannelsNumbers = new LinkedHashMap<>();

        byte[] uiDataOfChannels = getUiDataOfChannels();


        try {
            for (int channelNumber = 0; channelNumber < uiDataOfChannels.length; channelNumber++) {

                byte uiDataOfChannel = uiDataOfChannels[channelNumber];

                //channels of not default type
                if (!controllerHelperRfIrBase.isUiInfoDataOfChannelDefault(uiDataOfChannel)) {

                    Integer uiChNumber =
                            ChannelsHelper.convertModelChannelNumberToUiChannelNumber(channelNumber);
                    boolean isInTypeOfChannel =
                            controllerHelperRfIrBase.getIsInChannelTypeFromUiChannelData(uiDataOfChannel);

                    isInChannelTypeByChannelsNumbers.put(uiChNumber, isInTypeOfChannel);

                }

            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIsInChannelTypeByChannelsNumbers() " +
                    "Exception = " + e + ", " +
                    "decryptedData = " + Converter.bytesToHex(decryptedData));
            isInChannelTypeByChannelsNumbers = new LinkedHashMap<>();
        }


        return isInChannelTypeByChannelsNumbers;
    }

    /**
     * Same scan again, storing the added flag taken from each non-default UI byte.
     */
    @Override
    public LinkedHashMap<Integer, Boolean> getIsChannelAddedByChannelsNumbers(ControllerHelperRfIrBase controllerHelperRfIrBase) {

        LinkedHashMap<Integer, Boolean> isChannelAddedByChannelsNumbers = new LinkedHashMap<>();

        byte[] uiDataOfChannels = getUiDataOfChannels();


        try {
            for (int channelNumber = 0; channelNumber < uiDataOfChannels.length; channelNumber++) {

                byte uiDataOfChannel = uiDataOfChannels[channelNumber];


                //channels of not default type
                if (!controllerHelperRfIrBase.isUiInfoDataOfChannelDefault(uiDataOfChannel)) {

                    Integer uiChNumber =
                            ChannelsHelper.convertModelChannelNumberToUiChannelNumber(channelNumber);
                    boolean isAddedTypeOfChannel =
                            controllerHelperRfIrBase.getIsAddedFromUiChannelData(uiDataOfChannel);

                    isChannelAddedByChannelsNumbers.put(uiChNumber, isAddedTypeOfChannel);

                }

            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "getIsChannelAddedByChannelsNumbers() " +
                    "Exception = " + e + ", " +
                    "decryptedData = " + Converter.bytesToHex(decryptedData));
            isChannelAddedByChannelsNumbers = new LinkedHashMap<>();
        }


        return isChannelAddedByChannelsNumbers;
    }

    /**
     * Allowable-values layout: channel count at 16, then per channel a 1-byte number and a 1-byte
     * value count, and per value a 1-byte number, a 2-byte length and that many bytes converted by
     * Converter.byteArrayToString. Each value gets a tag from ChannelAllowableValueUtils using the
     * templates and models passed in. Example: one channel with one 3-byte value reads the count
     * at 16, the channel at 17, the value count at 18, the value number at 19, the length at
     * 20..21 and the value at 22..24. Any failure discards everything and returns an empty map.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowedChannelsValues(LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> templateAllowedChannelsValues, LinkedHashMap<Integer, String> modelsOfDevice) {

        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowedChannelsValues =
                new LinkedHashMap<>();

        try {


            int startIndex = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                    BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                    BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                    BYTES_COUNT_FOR_CHANNEL_ALLOWABLE_VALUES_COMMAND_TYPE;

            // Counts are signed bytes, so a count of 0x80 or more reads no channels or values.
            int channelsCount = decryptedData[startIndex];
            startIndex += BYTES_COUNT_FOR_CHANNELS_COUNT_ALLOWABLE_VALUES_COMMAND_TYPE;

            for (int i = 0; i < channelsCount; i++) {

                byte channelNumber = decryptedData[startIndex];
                startIndex += BYTES_COUNT_FOR_CHANNEL_NUMBER_ALLOWABLE_VALUES_COMMAND_TYPE;

                ArrayList<ChannelAllowableValue> channelAllowableValues = new ArrayList<>();

                int allowableValuesCount = decryptedData[startIndex];
                startIndex += BYTES_COUNT_FOR_ALLOWABLE_VALUES_COUNT;

                for (int j = 0; j < allowableValuesCount; j++) {

                    byte allowableValueNumber = decryptedData[startIndex];
                    startIndex += BYTES_COUNT_FOR_ALLOWABLE_VALUE_NUMBER;

                    byte[] allowableValueLengthBytes = new byte[BYTES_COUNT_FOR_ALLOWABLE_VALUE_LENGTH];
                    System.arraycopy(decryptedData, startIndex, allowableValueLengthBytes, 0,
                            allowableValueLengthBytes.length);
                    startIndex += BYTES_COUNT_FOR_ALLOWABLE_VALUE_LENGTH;
                    int allowableValueLength = Converter.byteArrayToInt(allowableValueLengthBytes, false);

                    byte[] allowableValueBytes = new byte[allowableValueLength];
                    System.arraycopy(decryptedData, startIndex, allowableValueBytes, 0,
                            allowableValueBytes.length);
                    startIndex += allowableValueBytes.length;
                    String value = Converter.byteArrayToString(allowableValueBytes);

                    String tag = ChannelAllowableValueUtils.getTagForReceivedAllowableValue(channelNumber,
                            allowableValueNumber,
                            value,
                            templateAllowedChannelsValues,
                            modelsOfDevice);

                    ChannelAllowableValue channelAllowableValue = new ChannelAllowableValue(allowableValueNumber,
                            tag, value);

                    channelAllowableValues.add(channelAllowableValue);

                }

                // The key is widened from the signed channel byte, so 0x80 becomes -128.
                allowedChannelsValues.put((int) channelNumber, channelAllowableValues);

            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllowedChannelsValues() " +
                    "Exception = " + e + ", " +
                    "decryptedData = " + Converter.bytesToHex(decryptedData));
            allowedChannelsValues = new LinkedHashMap<>();
        }

        return allowedChannelsValues;
    }

    /**
     * UI block: a count at offset 16, then one byte per channel from offset 17. A null or short
     * payload, or a negative count, gives an empty array, which makes the three map builders
     * return empty maps.
     */
    private byte[] getUiDataOfChannels() {


        final int countOfChannels;
        byte[] uiDataOfChannels;

        try {
            final int indexOfCountOfChannels = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                    BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                    BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                    BYTES_COUNT_FOR_ACTIVATION_CHANNEL_COMMAND_TYPE;

            countOfChannels = decryptedData[indexOfCountOfChannels];

            uiDataOfChannels = new byte[countOfChannels];

            System.arraycopy(decryptedData,
                    indexOfCountOfChannels + 1,
                    uiDataOfChannels, 0, countOfChannels);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getUiDataOfChannels() " +
                    "Exception = " + e + ", " +
                    "decryptedData = " + Converter.bytesToHex(decryptedData));
            uiDataOfChannels = new byte[0];
        }

        return uiDataOfChannels;
    }

    /**
     * The group-type block follows the UI block: its byte count sits at 17 plus the channel count,
     * and the bytes follow it. That count is read only if the payload is longer than its index
     * plus 13; otherwise an empty array is returned. Example: 4 channels put the count at 21,
     * require at least 35 bytes, and start the block at 22. The count is in bytes, not records,
     * and any failure gives an empty array.
     */
    private byte[] getDataOfTypesOfChannelsGroups() {


        final int countOfChannels;
        int countOfTypesOfGroups = 0;
        byte[] dataOfTypesOfGroups;


        try {

            final int indexOfCountOfChannels = BYTES_COUNT_FOR_DIRECT_CONTROL_HEADER +
                    BYTES_COUNT_FOR_DIRECT_CONTROL_DESTINATION_RESPONSE_MAC +
                    BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID +
                    BYTES_COUNT_FOR_ACTIVATION_CHANNEL_COMMAND_TYPE;

            countOfChannels = decryptedData[indexOfCountOfChannels];

            int indexOfCountTypesOfGroups = indexOfCountOfChannels + 1 + countOfChannels;

            int lengthOfDecryptedDataWithoutTypesOfGroups =
                    indexOfCountTypesOfGroups + 8 + 3 + 2;

            if (decryptedData.length > lengthOfDecryptedDataWithoutTypesOfGroups) {
                countOfTypesOfGroups = decryptedData[indexOfCountTypesOfGroups];
                indexOfCountTypesOfGroups++;
            } else {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                        "getDataOfTypesOfChannelsGroups() " +
                        "RETURN new byte[0], " +
                        "decryptedData.length = " + decryptedData.length + ", " +
                        "lengthOfDecryptedDataWithoutTypesOfGroups = " +
                        lengthOfDecryptedDataWithoutTypesOfGroups);

                return new byte[0];
            }

            // Allocated from the raw count byte; a negative count throws here and the catch turns
            // it into an empty result.
            dataOfTypesOfGroups = new byte[countOfTypesOfGroups];

            System.arraycopy(decryptedData, indexOfCountTypesOfGroups,
                    dataOfTypesOfGroups, 0, countOfTypesOfGroups);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "getDataOfTypesOfChannelsGroups() " +
                    "Exception = " + e + ", " +
                    "decryptedData = " + Converter.bytesToHex(decryptedData));

            dataOfTypesOfGroups = new byte[0];

        }


        return dataOfTypesOfGroups;
    }
}
