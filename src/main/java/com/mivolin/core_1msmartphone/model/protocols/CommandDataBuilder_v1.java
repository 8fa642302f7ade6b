/*
 * Serializes the positional parameters of one outgoing command into command data bytes, choosing
 * the layout by command code. For some codes it also fills the header's packet number and packet
 * count, instead of or as well as the data. Each parameter is cast to the type its slot expects.
 * The small write helpers append raw bytes, fixed-width numbers and length-prefixed blocks to one
 * ByteArrayOutputStream, whose content becomes commandData, with dataLength set to its size.
 */
package com.mivolin.core_1msmartphone.model.protocols;

import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.tasks.BlockEntitiesTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ServiceTask;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Builds the command data of a data sending packet (type 4) from the parameters set on
 * UDPPacket_v1. Numbers are little-endian, as in the header; the layouts mirror the answers that
 * UDPPacket_v1 parses.
 */
class CommandDataBuilder_v1 {

    private static final String TAG_LOG = "CommandDataBuilder_v1 ";

    @SuppressWarnings("unchecked")
    static UdpCommandData createCommandDataForDataSending(byte commandCode, Object[] parameters) {

        // Packet number and count keep their defaults unless a case below sets them.
        UdpCommandData udpCommandData = new UdpCommandData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            switch (commandCode) {

                // These requests carry only the destination mac as command data.
                case UDPPacket.COMMAND_CODE_HANDSHAKE:
                case UDPPacket.COMMAND_CODE_GET_CHANNELS_VALUES:
                case UDPPacket.COMMAND_CODE_GET_PARAMETERS:
                    //destination mac
                    writeBytes(out, (byte[]) parameters[0]);
                    break;

                case UDPPacket.COMMAND_CODE_SET_CHANNEL_VALUE:
                case UDPPacket.COMMAND_CODE_SET_PARAMETER_VALUE:
                    //mac, count, (number, value) for each channel or parameter
                    writeBytes(out, (byte[]) parameters[0]);
                    // The count byte comes from parameters[1], not from the map size, so the two
                    // must agree; entries are written in the map's iteration order.
                    out.write((Byte) parameters[1]);
                    for (Map.Entry<Integer, Integer> entry : ((Map<Integer, Integer>) parameters[2]).entrySet()) {
                        writeNumber(out, entry.getKey(), UDPPacket_v1.BYTES_COUNT_FOR_DIRECT_CONTROL_CHANNEL_NUMBER);
                        writeNumber(out, entry.getValue(), UDPPacket_v1.BYTES_COUNT_FOR_DIRECT_CONTROL_CHANNEL_VALUE);
                    }
                    break;

                case UDPPacket.COMMAND_CODE_CHANNELS_FROM_CONTROLLER:
                case UDPPacket.COMMAND_CODE_PARAMS_FROM_CONTROLLER:
                    //mac, packet id of the controller's request
                    writeBytes(out, (byte[]) parameters[0]);
                    writeNumber(out, (Integer) parameters[1], UDPPacket_v1.BYTES_COUNT_FOR_DIRECT_CONTROL_PACKET_ID);
                    break;

                case UDPPacket.COMMAND_CODE_SET_HOME_NETWORK:
                    //mac, ssid length, ssid, password length, password
                    writeBytes(out, (byte[]) parameters[0]);
                    // The length bytes in [1] and [3] are written as passed, independently of the
                    // arrays in [2] and [4].
                    out.write((Byte) parameters[1]);
                    writeBytes(out, (byte[]) parameters[2]);
                    out.write((Byte) parameters[3]);
                    writeBytes(out, (byte[]) parameters[4]);
                    break;

                case UDPPacket.COMMAND_CODE_SET_SECRET_KEY:
                    writeSetSecretKey(out, parameters);
                    break;

                case UDPPacket.COMMAND_CODE_SERVICE:
                    writeService(out, parameters);
                    break;

                case UDPPacket.COMMAND_CODE_STATISTICS:
                    //mac, number of the requested statistics packet
                    writeBytes(out, (byte[]) parameters[0]);
                    writeNumber(out, (Integer) parameters[1], UDPPacket_v1.BYTES_COUNT_FOR_PACKET_NUMBER);
                    break;

                case UDPPacket.COMMAND_CODE_BLOCK_ENTITIES:
                    writeBlockEntities(out, parameters);
                    break;

                case UDPPacket.COMMAND_CODE_MODE:
                    writeMode(out, parameters);
                    break;

                case UDPPacket.COMMAND_CODE_DATA_REQUEST_FROM_CONTROLLER:
                    //command type, system id
                    out.write((Byte) parameters[0]);
                    // Unlike most commands here, this one has no mac: it starts with the command
                    // type byte.
                    writeString(out, (String) parameters[1], UDPPacket_v1.BYTES_COUNT_FOR_DATA_REQUEST_FROM_CONTROLLER_SYSTEM_ID_LENGTH);
                    break;

                case UDPPacket.COMMAND_CODE_CHANNELS_ALLOWABLE_VALUES:
                    writeChannelsAllowableValues(out, parameters);
                    break;

                case UDPPacket.COMMAND_CODE_CHANNELS_SETTINGS:
                    //mac, command type, channels numbers, groups numbers data, groups types data, activation data
                    writeBytes(out, (byte[]) parameters[0]);
                    out.write((Byte) parameters[1]);
                    // Each of the three blocks gets its own length prefix, with a width taken from
                    // its constant; the activation data in [5] has no prefix and runs to the end.
                    writeBytesWithLength(out, (byte[]) parameters[2], UDPPacket_v1.BYTES_COUNT_FOR_ACTIVATION_CHANNEL_COUNT_OF_CHANNEL);
                    writeBytesWithLength(out, (byte[]) parameters[3], UDPPacket_v1.BYTES_COUNT_FOR_ACTIVATION_CHANNEL_GROUPS_NUMBERS_LENGTH);
                    writeBytesWithLength(out, (byte[]) parameters[4], UDPPacket_v1.BYTES_COUNT_FOR_ACTIVATION_CHANNEL_GROUPS_TYPES_LENGTH);
                    writeBytes(out, (byte[]) parameters[5]);
                    break;

                case UDPPacket.COMMAND_CODE_EXPORT_TO_ANOTHER_MOBILE_REQUEST:
                    // parameters[0] selects between the answer to a request, which is a single
                    // byte, and the request itself.
                    if ((Boolean) parameters[0]) {
                        //answer on the request
                        out.write((Byte) parameters[1]);
                    } else {
                        //mobile device data length, data, export protocol version
                        writeNumber(out, (Integer) parameters[1], UDPPacket_v1.BYTES_COUNT_FOR_MOBILE_DEVICE_DATA_LENGTH);
                        // The length in [1] is written as passed, independently of the size of the
                        // array in [2].
                        writeBytes(out, (byte[]) parameters[2]);
                        writeNumber(out, (Integer) parameters[3], UDPPacket_v1.BYTES_COUNT_FOR_EXPORT_PROTOCOL_VERSION);
                    }
                    break;

                case UDPPacket.COMMAND_CODE_EXPORT_TO_ANOTHER_MOBILE:
                    // Both branches put parameters[1] into the header packet number; only data
                    // packets also set packetsCount.
                    udpCommandData.packetNumber = (Integer) parameters[1];
                    if ((Boolean) parameters[0]) {
                        //packets count in header; data type, data length, data
                        udpCommandData.packetsCount = (Integer) parameters[2];
                        out.write((Byte) parameters[3]);
                        writeNumber(out, (Integer) parameters[4], UDPPacket_v1.BYTES_COUNT_FOR_EXPORT_DATA_LENGTH);
                        writeBytes(out, (byte[]) parameters[5]);
                    } else {
                        //answer on the received packet
                        out.write((Byte) parameters[2]);
                    }
                    break;

                case UDPPacket.COMMAND_CODE_GET_CONFIG:
                    //the requested block goes as the packet number of the header
                    udpCommandData.packetNumber = (Byte) parameters[0];
                    break;

                case UDPPacket.COMMAND_CODE_UPLOAD_CONFIG:
                case UDPPacket.COMMAND_CODE_UPDATE_FIRMWARE:
                    //packet number and count in header, the part as command data
                    udpCommandData.packetNumber = (Integer) parameters[0];
                    udpCommandData.packetsCount = (Integer) parameters[1];
                    // The part is written raw, with no length prefix; its size reaches the header
                    // only through dataLength.
                    writeBytes(out, (byte[]) parameters[2]);
                    break;

                // An unknown code is logged and yields empty command data.
                default:
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCommandDataForDataSending() " +
                            "UNDEFINED commandCode = " + String.format("%02X ", commandCode));
            }

        } catch (Exception e) {
            // A cast or index error from a parameters array of the wrong shape ends the switch
            // early; it is only logged, and the bytes written before the failure are still
            // returned.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCommandDataForDataSending() commandCode = " +
                    String.format("%02X ", commandCode) + ", Exception = " + e);
        }

        // Runs after the catch as well, so every path returns an object whose dataLength matches
        // its commandData.
        udpCommandData.commandData = out.toByteArray();
        udpCommandData.dataLength = udpCommandData.commandData.length;

        return udpCommandData;
    }

    //mac, key, controller uid (number in system, creator, creation time if 16 bytes), ssid length,
    //ssid, password length, password, reset flag, system id
    private static void writeSetSecretKey(ByteArrayOutputStream out, Object[] parameters) {
        // Parameters are not written in index order: [4] follows [3] only when the flag in [5] is
        // true, and [5] itself is never written.
        writeBytes(out, (byte[]) parameters[0]);
        writeBytes(out, (byte[]) parameters[1]);
        writeNumber(out, (Integer) parameters[2], UDPPacket_v1.BYTES_COUNT_FOR_ID_IN_SYSTEM);
        writeBytes(out, (byte[]) parameters[3]);
        if ((Boolean) parameters[5]) {
            writeBytes(out, (byte[]) parameters[4]);
        }
        out.write((Byte) parameters[6]);
        writeBytes(out, (byte[]) parameters[7]);
        out.write((Byte) parameters[8]);
        writeBytes(out, (byte[]) parameters[9]);
        // The reset flag becomes one byte: 1 for true, 0 for false.
        out.write((Boolean) parameters[10] ? 1 : 0);
        // The system id goes as UTF-8 text prefixed with its byte length, using the same length
        // width as the data request command.
        writeString(out, (String) parameters[11], UDPPacket_v1.BYTES_COUNT_FOR_DATA_REQUEST_FROM_CONTROLLER_SYSTEM_ID_LENGTH);
    }

    //mac, command type, then ip, net mask and router ip (reversed, as the system info carries
    //them) or time and time zone
    private static void writeService(ByteArrayOutputStream out, Object[] parameters) {
        writeBytes(out, (byte[]) parameters[0]);
        // The type byte decides what follows; a type that is neither IP data nor time and time
        // zone writes only the mac and the type.
        byte commandType = (Byte) parameters[1];
        out.write(commandType);
        if (commandType == ServiceTask.SEND_IP_DATA) {
            // The loop covers exactly three arrays, at indexes 2, 3 and 4.
            for (int i = 2; i < 5; i++) {
                writeBytes(out, Converter.reverseByteArray((byte[]) parameters[i]));
            }
        } else if (commandType == ServiceTask.TIME_AND_TIMEZONE) {
            writeBytes(out, (byte[]) parameters[2]);
        }
    }

    //mac, command type, then for add: count and timers, for set: number and timer, for delete:
    //count and numbers; a timer is flags, data and its entities (type, number, value)
    @SuppressWarnings("unchecked")
    private static void writeBlockEntities(ByteArrayOutputStream out, Object[] parameters) {
        // An empty parameter array writes nothing, which gives empty command data.
        if (parameters.length == 0) {
            return;
        }
        writeBytes(out, (byte[]) parameters[0]);
        byte commandType = (Byte) parameters[1];
        out.write(commandType);

        if (commandType == BlockEntitiesTask.ADD_TIMERS) {
            byte timersCount = (Byte) parameters[2];
            out.write(timersCount);
            ArrayList<Byte> flags = (ArrayList<Byte>) parameters[3];
            ArrayList<Long> timersData = (ArrayList<Long>) parameters[4];
            // The index is a byte so that get(i) on the maps boxes it to a Byte and matches their
            // Byte keys; an int would box to Integer and find nothing. The same byte widens to an
            // int index for the lists. A count above 127 is negative as a byte, so the loop would
            // not run.
            for (byte i = 0; i < timersCount; i++) {
                writeTimer(out, flags.get(i), timersData.get(i),
                        ((Map<Byte, ArrayList<Byte>>) parameters[5]).get(i),
                        ((Map<Byte, ArrayList<Integer>>) parameters[6]).get(i),
                        ((Map<Byte, ArrayList<Integer>>) parameters[7]).get(i));
            }
        } else if (commandType == BlockEntitiesTask.SET_TIMER) {
            // SET_TIMER writes the timer number byte and then one timer, with no count.
            out.write((Byte) parameters[2]);
            writeTimer(out, (Byte) parameters[3], (Long) parameters[4], (ArrayList<Byte>) parameters[5],
                    (ArrayList<Integer>) parameters[6], (ArrayList<Integer>) parameters[7]);
        } else if (commandType == BlockEntitiesTask.DELETE_TIMERS) {
            Collection<Byte> numbers = (Collection<Byte>) parameters[2];
            // The count is the collection size, so it always agrees with the one-byte numbers that
            // follow.
            writeNumber(out, numbers.size(), UDPPacket_v1.BYTES_COUNT_FOR_BLOCK_ENTITIES_TIMERS_COUNT);
            for (Byte number : numbers) {
                out.write(number);
            }
        }
    }

    private static void writeTimer(ByteArrayOutputStream out, byte flags, long timerData, ArrayList<Byte> types,
                                   ArrayList<Integer> numbers, ArrayList<Integer> values) {
        // Layout: a flags byte, the eight bytes from longToByteArray_8, then a type, a number and
        // a value for each entity.
        out.write(flags);
        writeBytes(out, Converter.longToByteArray_8(timerData, true));
        // The three lists are parallel and read by index up to the size of types, so numbers and
        // values need at least that many elements.
        for (int i = 0; i < types.size(); i++) {
            out.write(types.get(i));
            writeNumber(out, numbers.get(i), UDPPacket_v1.BYTES_COUNT_FOR_BLOCK_ENTITIES_TIMER_ENTITY_NUMBER);
            writeNumber(out, values.get(i), UDPPacket_v1.BYTES_COUNT_FOR_BLOCK_ENTITIES_TIMER_ENTITY_VALUE);
        }
    }

    //mac, command type, code length, code, period length, period (absent when it is 0)
    private static void writeMode(ByteArrayOutputStream out, Object[] parameters) {
        if (parameters.length == 0) {
            return;
        }
        writeBytes(out, (byte[]) parameters[0]);
        out.write((Byte) parameters[1]);
        writeString(out, (String) parameters[2], UDPPacket_v1.BYTES_COUNT_FOR_MODE_DEA_DRIVE_REMOTE_CONFIG_CODE_LENGTH);
        int period = (Integer) parameters[3];
        // A period of 0 is sent as a zero length with no bytes. Any other period is sent as the
        // length of the intToByteArray_2 array, followed by that array.
        writeBytesWithLength(out, period == 0 ? new byte[0] : Converter.intToByteArray_2(period, true),
                UDPPacket_v1.BYTES_COUNT_FOR_MODE_DEA_DRIVE_REMOTE_CONFIG_PERIOD_LENGTH);
    }

    //mac, command type, channels count, for each channel: number, values count, for each value:
    //number, length, value bytes
    @SuppressWarnings("unchecked")
    private static void writeChannelsAllowableValues(ByteArrayOutputStream out, Object[] parameters) {
        writeBytes(out, (byte[]) parameters[0]);
        out.write((Byte) parameters[1]);
        // Channel numbers are the map keys. The channel count prefix is the map size, and each
        // channel's values count is the size of its list.
        Map<Integer, ArrayList<ChannelAllowableValue>> values = (Map<Integer, ArrayList<ChannelAllowableValue>>) parameters[2];
        writeNumber(out, values.size(), UDPPacket_v1.BYTES_COUNT_FOR_CHANNELS_COUNT_ALLOWABLE_VALUES_COMMAND_TYPE);
        for (Map.Entry<Integer, ArrayList<ChannelAllowableValue>> entry : values.entrySet()) {
            writeNumber(out, entry.getKey(), UDPPacket_v1.BYTES_COUNT_FOR_CHANNEL_NUMBER_ALLOWABLE_VALUES_COMMAND_TYPE);
            writeNumber(out, entry.getValue().size(), UDPPacket_v1.BYTES_COUNT_FOR_ALLOWABLE_VALUES_COUNT);
            for (ChannelAllowableValue value : entry.getValue()) {
                writeNumber(out, value.position, UDPPacket_v1.BYTES_COUNT_FOR_ALLOWABLE_VALUE_NUMBER);
                // valueStr is hex text that Converter turns into bytes, so the length prefix
                // counts bytes, not characters.
                writeBytesWithLength(out, Converter.getByteArrayFromHexString(value.valueStr),
                        UDPPacket_v1.BYTES_COUNT_FOR_ALLOWABLE_VALUE_LENGTH);
            }
        }
    }

    private static void writeString(ByteArrayOutputStream out, String value, int bytesCountForLength) {
        // The prefix is the byte count of the converted string, not its character count.
        writeBytesWithLength(out, Converter.stringUtf8ToByteArray(value), bytesCountForLength);
    }

    private static void writeBytesWithLength(ByteArrayOutputStream out, byte[] bytes, int bytesCountForLength) {
        writeNumber(out, bytes.length, bytesCountForLength);
        writeBytes(out, bytes);
    }

    /**
     * A width of 1 writes only the low 8 bits of value, so 300 is sent as 44. Any other width
     * writes the array from intToByteArray_2.
     */
    private static void writeNumber(ByteArrayOutputStream out, int value, int bytesCount) {
        if (bytesCount == 1) {
            out.write(value);
        } else {
            writeBytes(out, Converter.intToByteArray_2(value, true));
        }
    }

    private static void writeBytes(ByteArrayOutputStream out, byte[] bytes) {
        // A null array throws here, and the exception reaches the catch in
        // createCommandDataForDataSending.
        out.write(bytes, 0, bytes.length);
    }
}
