package com.mivolin.standin;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.mode.ControllersChannelsBuilder;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersBuilder;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.partners.PartnerIdUtils;
import com.mivolin.core_1msmartphone.model.protocols.CRC16;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.utils.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.crypto.SecretKey;

/**
 * Stand-in, written for this project, for one Wi-Fi controller (see {@link ControllerStandIn}): its
 * MAC, hardware (a known ControllerType) and firmware; the state the app gives it (key and identity,
 * home network, channel values, parameters, timers, config blocks, clock) and records of its channel
 * values over time. Frames are read with the app's UDPPacket_v1 and built with its CRC16 and
 * Security (AES) code; every answer is made from that state.
 */
public class StandInController {

    private static final byte[] BROADCAST_MAC = {-1, -1, -1, -1, -1, -1};
    private static final byte[] FIRMWARE_MAGIC_WORD = {(byte) 0xAA, (byte) 0xBB, (byte) 0xBB, (byte) 0xAA};
    private static final byte SENDER_TYPE_CONTROLLER = 3;
    private static final byte ANSWER_OK = (byte) 0xFF;
    private static final int TIMERS_COUNT = 16;
    private static final int TIMER_BYTES = 25;
    private static final int STATISTICS_BLOCKS_PER_PACKET = 20;
    /** How long after its key is set the controller leaves its access point for the home network. */
    static final long LEAVE_ACCESS_POINT_MS = 3000;

    /** A command the controller has no code of its own for (e.g. 0xE9 firmware blocks). */
    public interface CommandHandler {
        /**
         * Returns the answer's command data (sent with the request's packet number and count in its
         * header), or null for no answer.
         */
        byte[] handle(StandInController controller, Request request);
    }

    /** A decoded request: header fields and the command data. */
    public static class Request {
        public final byte command;
        public final int packetNumber;
        public final int packetsCount;
        public final byte[] data;
        public final int packetId;

        Request(byte command, int packetNumber, int packetsCount, byte[] data, int packetId) {
            this.command = command;
            this.packetNumber = packetNumber;
            this.packetsCount = packetsCount;
            this.data = data;
            this.packetId = packetId;
        }
    }

    private final ControllerStandIn standIn;
    private final String mac;
    private final byte[] macBytes;
    private final ControllerType type;
    private volatile int firmware;
    private final Map<Byte, CommandHandler> handlers = new LinkedHashMap<>();

    private SecretKey key;
    private byte[] uid = new byte[16];
    private String systemId = "";
    private String homeSsid = "";
    private String homePassword = "";
    private DatagramSocket homeSocket;
    private boolean onAccessPoint = true;
    private final LinkedHashMap<Integer, Integer> channels = new LinkedHashMap<>();
    private final LinkedHashMap<Integer, Integer> params = new LinkedHashMap<>();
    private final byte[][] timers = new byte[TIMERS_COUNT][TIMER_BYTES];
    private final Map<Integer, byte[]> configBlocks = new LinkedHashMap<>();
    private long configurationTime;
    /** The clock runs from 0 at power-on until the app sets it (0xEE type 4). */
    private long clockOffsetMs = -System.currentTimeMillis();
    private int utcOffsetMinutes;
    private final List<long[]> records = new ArrayList<>();
    private int ownPacketId;
    private int reboots;
    private Consumer<byte[]> lastPeer;
    private final List<Integer> acknowledgedE6 = new ArrayList<>();
    private final Map<Byte, Integer> requestCounts = new LinkedHashMap<>();

    StandInController(ControllerStandIn standIn, String mac, ControllerType type, String firmware) {
        this.standIn = standIn;
        this.mac = mac.replace(":", "").toUpperCase();
        this.macBytes = Converter.getByteArrayFromHexString(this.mac);
        this.type = type;
        setFirmware(firmware);
        handlers.put(UDPPacket.COMMAND_CODE_UPDATE_FIRMWARE, new FirmwareReceiver());
        List<Integer> virtual = new ArrayList<>();
        for (Channel channel : ControllersChannelsBuilder.buildVirtualChannels(type)) {
            virtual.add(channel.getNumber());
        }
        for (Channel channel : ControllersChannelsBuilder.buildDefaultChannels(type)) {
            if (channel.getNumber() >= 0 && channel.getNumber() < 256 && !virtual.contains(channel.getNumber())) {
                channels.put(channel.getNumber(), 0);
            }
        }
        for (ControllersParameter param : ControllerParametersBuilder.build(type)) {
            if (param.getNumber() >= 0 && param.getNumber() < 256) {
                params.put(param.getNumber(), param.getValue());
            }
        }
        record();
    }

    // ---- what the host and tests see ----

    public String getMac() {
        return mac;
    }

    public byte[] getMacBytes() {
        return macBytes.clone();
    }

    public ControllerType getType() {
        return type;
    }

    public synchronized boolean isKeyed() {
        return key != null;
    }

    public synchronized SecretKey getKey() {
        return key;
    }

    public synchronized byte[] getUid() {
        return uid.clone();
    }

    public synchronized String getSystemId() {
        return systemId;
    }

    public synchronized String getHomeSsid() {
        return homeSsid;
    }

    /** Until 3 s after its key is set, and again after a reset, it keeps its own access point (STATION1M_...). */
    public synchronized boolean isOnAccessPoint() {
        return onAccessPoint;
    }

    /** Off its access point, with the home network's name and password, it is joined to it. */
    public synchronized boolean isJoinedToHome() {
        return !onAccessPoint && standIn.homeSsid.equals(homeSsid) && standIn.homePassword.equals(homePassword);
    }

    /** SSID of its access point: STATION1M_MAC_hardware (hardware little-endian hex). */
    public String getAccessPointSsid() {
        return "STATION1M_" + mac + "_" + Converter.bytesToHexWithoutSpaces(
                Converter.intToByteArray_4(type.getHardwareVersion(), true)).toUpperCase();
    }

    public synchronized Map<Integer, Integer> getChannels() {
        return new LinkedHashMap<>(channels);
    }

    public synchronized Map<Integer, Integer> getParams() {
        return new LinkedHashMap<>(params);
    }

    /** Timer slots that are set: number -> the 25 bytes flags, data (8), 4 entities (type, number, value). */
    public synchronized Map<Integer, byte[]> getTimers() {
        Map<Integer, byte[]> set = new LinkedHashMap<>();
        for (int i = 0; i < TIMERS_COUNT; i++) {
            if (!isTimerAbsent(timers[i])) {
                set.put(i, timers[i].clone());
            }
        }
        return set;
    }

    public synchronized Map<Integer, byte[]> getConfigBlocks() {
        return new LinkedHashMap<>(configBlocks);
    }

    public synchronized int getReboots() {
        return reboots;
    }

    /** The controller's clock, local time in ms. */
    public synchronized long getClock() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    public synchronized int getUtcOffsetMinutes() {
        return utcOffsetMinutes;
    }

    /** How many requests with this command code it has taken. */
    public synchronized int getRequestCount(byte command) {
        return requestCounts.getOrDefault(command, 0);
    }

    /** The request packet ids of the 0xE6 frames the app has acknowledged. */
    public synchronized List<Integer> getAcknowledgedE6() {
        return new ArrayList<>(acknowledgedE6);
    }

    public void setFirmware(String firmware) {
        String[] parts = firmware.split("\\.");
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i]);
        }
        this.firmware = Converter.byteArrayToInt(bytes, false);
    }

    public int getFirmware() {
        return firmware;
    }

    /** Code for a command this controller does not handle itself (e.g. UDPPacket.COMMAND_CODE_UPDATE_FIRMWARE). */
    public synchronized void setCommandHandler(byte command, CommandHandler handler) {
        handlers.put(command, handler);
    }

    /** A channel switched on the device itself: stored, recorded and pushed to the phone as 0xE6. */
    public void switchByHand(int channel, int value) {
        Consumer<byte[]> peer;
        synchronized (this) {
            channels.put(channel, value);
            record();
            peer = lastPeer;
        }
        if (peer != null) {
            pushChannels(peer, nextPacketId());
        }
    }

    /** A parameter set on the device itself: stored, and read by the phone with its next 0xE4. */
    public synchronized void setParamByHand(int number, int value) {
        params.put(number, value);
    }

    /** Keyed by another phone's system (its 0xE1, not heard here): frames from now on go under this key. */
    public synchronized void setKey(SecretKey otherKey) {
        key = otherKey;
    }

    // ---- transport ----

    void openHomeSocket() {
        try {
            DatagramSocket socket = ControllerStandIn.bind(new InetSocketAddress(standIn.homeAddressOf(this), ControllerStandIn.PORT));
            synchronized (this) {
                homeSocket = socket;
            }
            standIn.receive(socket, this);
        } catch (IOException e) {
            throw new IllegalStateException("no home network address for " + mac, e);
        }
    }

    synchronized void closeHomeSocket() {
        if (homeSocket != null) {
            homeSocket.close();
            homeSocket = null;
        }
    }

    /** A whole frame from the phone; answers go from this controller's own socket when it has one. */
    void handleFrame(byte[] frame, DatagramSocket receivedOn, SocketAddress sender) {
        SecretKey frameKey;
        DatagramSocket replySocket;
        synchronized (this) {
            frameKey = key;
            replySocket = homeSocket != null ? homeSocket : receivedOn;
        }
        UDPPacket_v1 packet = new UDPPacket_v1();
        packet.setPacketType(UDPPacket.PACKET_TYPE_DATA_SENDING);
        packet.setDirectControlSecretKey(frameKey);
        packet.setReceivedData(Arrays.copyOf(frame, UDPPacket.All_DATA_LENGTH));
        try {
            packet.handleReceivedData(true, frameKey != null);
        } catch (IOException e) {
            return; // not under this controller's key (or not in plain while it has none)
        }
        boolean ownAddress = receivedOn == replySocket || isOnAccessPoint();
        handleDecrypted(packet, frameKey, ownAddress, data -> send(replySocket, sender, frame(data)));
    }

    /** A payload from the relay server (data of a frame, encrypted under this controller's key). */
    boolean handlePayload(byte[] payload, Consumer<byte[]> answers) {
        SecretKey frameKey = getKey();
        UDPPacket_v1 packet = new UDPPacket_v1();
        packet.setPacketType(UDPPacket.PACKET_TYPE_DATA_SENDING);
        packet.setDirectControlSecretKey(frameKey);
        packet.setReceivedData(payload);
        try {
            packet.handleReceivedDataWithoutHeaderAndCrc(UDPPacket.PACKET_TYPE_DATA_SENDING, UDPPacket.CLIENT_TYPE_ANDROID, new byte[20]);
        } catch (IOException e) {
            return false;
        }
        return handleDecrypted(packet, frameKey, true, answers);
    }

    private boolean handleDecrypted(UDPPacket_v1 packet, SecretKey frameKey, boolean ownAddress, Consumer<byte[]> peer) {
        byte[] inner = packet.getDecryptedData();
        if (inner == null || inner.length < 7 + 8 + 4) {
            return false;
        }
        int dataLength = (inner[5] & 0xFF) | (inner[6] & 0xFF) << 8;
        int crcAt = 7 + dataLength + 8 + 2;
        if (inner.length < crcAt + 2) {
            return false;
        }
        CRC16 crc = new CRC16();
        crc.update(inner, 0, crcAt);
        if (crc.getValue() != ((inner[crcAt] & 0xFF) | (inner[crcAt + 1] & 0xFF) << 8)) {
            return false; // not a request in this controller's form (e.g. encrypted, read as plain)
        }
        Request request = new Request(packet.getCommandCodeOfDataSending(), packet.getPacketNumber(),
                packet.getPacketsCount(), Arrays.copyOfRange(inner, 7, 7 + dataLength), packet.getUdpPacketIdFromSender());
        if (withMac(request.command)) {
            byte[] to = Arrays.copyOf(request.data, 6);
            if (!Arrays.equals(to, macBytes) && !Arrays.equals(to, BROADCAST_MAC)) {
                return false;
            }
        } else if (!ownAddress) {
            return false;
        }
        if (ControllerStandIn.LOG) {
            System.out.println("Controller stand-in " + mac + ": request " + String.format("%02X", request.command)
                    + " id " + request.packetId + " " + Converter.bytesToHex(request.data));
        }
        standIn.later(() -> {
            try {
                handle(request, frameKey, peer);
            } catch (RuntimeException e) {
                System.err.println("Controller stand-in " + mac + ": request " + String.format("%02X", request.command)
                        + " not understood: " + e);
            }
        });
        return true;
    }

    private static boolean withMac(byte command) {
        return command != UDPPacket.COMMAND_CODE_UPLOAD_CONFIG && command != UDPPacket.COMMAND_CODE_UPDATE_FIRMWARE
                && command != UDPPacket.COMMAND_CODE_GET_CONFIG;
    }

    // ---- commands ----

    private void handle(Request request, SecretKey frameKey, Consumer<byte[]> peer) {
        byte[] d = request.data;
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        Runnable after = null;
        synchronized (this) {
            requestCounts.merge(request.command, 1, Integer::sum);
            if (request.command != UDPPacket.COMMAND_CODE_CHANNELS_FROM_CONTROLLER) {
                lastPeer = peer;
            }
            switch (request.command) {
                case UDPPacket.COMMAND_CODE_HANDSHAKE:
                    payload.write(status());
                    write(payload, Converter.intToByteArray_4(type.getHardwareVersion(), true));
                    write(payload, Converter.intToByteArray_4(firmware, true));
                    write(payload, Converter.longToByteArray_8(PartnerIdUtils.createDefault(), true));
                    break;
                case UDPPacket.COMMAND_CODE_SET_SECRET_KEY:
                    after = setKey(d);
                    break;
                case UDPPacket.COMMAND_CODE_GET_CHANNELS_VALUES:
                    writeChannels(payload);
                    write(payload, FIRMWARE_MAGIC_WORD);
                    write(payload, Converter.intToByteArray_4(firmware, true));
                    break;
                case UDPPacket.COMMAND_CODE_SET_CHANNEL_VALUE:
                    readValues(d, channels);
                    record();
                    writeChannels(payload);
                    after = () -> pushChannels(peer, request.packetId);
                    break;
                case UDPPacket.COMMAND_CODE_CHANNELS_FROM_CONTROLLER:
                    acknowledgedE6.add(Converter.byteArrayToInt(Arrays.copyOfRange(d, 6, 8), false));
                    return;
                case UDPPacket.COMMAND_CODE_SET_PARAMETER_VALUE:
                    readValues(d, params);
                    writeParams(payload);
                    break;
                case UDPPacket.COMMAND_CODE_GET_PARAMETERS:
                    writeParams(payload);
                    break;
                case UDPPacket.COMMAND_CODE_SET_HOME_NETWORK:
                    after = setHomeNetwork(d, 6);
                    payload.write(status());
                    break;
                case UDPPacket.COMMAND_CODE_BLOCK_ENTITIES:
                    blockEntities(d, payload);
                    break;
                case UDPPacket.COMMAND_CODE_UPLOAD_CONFIG:
                    configBlocks.put(request.packetNumber, d.clone());
                    if (request.packetNumber == request.packetsCount - 1) {
                        configurationTime = getClock() / 1000;
                    }
                    send(peer, answer(request.command, request.packetNumber, request.packetsCount, new byte[]{ANSWER_OK}, frameKey));
                    return;
                case UDPPacket.COMMAND_CODE_SERVICE:
                    after = service(d, payload);
                    break;
                case UDPPacket.COMMAND_CODE_STATISTICS:
                    statistics(Converter.byteArrayToInt(Arrays.copyOfRange(d, 6, 8), false), payload);
                    break;
                default:
                    CommandHandler handler = handlers.get(request.command);
                    byte[] answer = handler == null ? null : handler.handle(this, request);
                    if (answer != null) {
                        send(peer, answer(request.command, request.packetNumber, request.packetsCount, answer, frameKey));
                    }
                    return;
            }
        }
        byte[] answerData = concat(macBytes, Converter.intToByteArray_2(request.packetId, true), payload.toByteArray());
        send(peer, answer(request.command, 0, 0, answerData, frameKey));
        if (after != null) {
            standIn.later(after);
        }
    }

    private byte status() {
        int status = 0;
        if (key != null) {
            status |= 1;
        }
        if (!homeSsid.isEmpty()) {
            status |= 2;
            if (isJoinedToHome()) {
                status |= 4;
            } else if (!standIn.homeSsid.equals(homeSsid)) {
                status |= 8;
            } else {
                status |= 16;
            }
        }
        return (byte) status;
    }

    /** 0xE1: key, id in system, creator, creation time, home network, reset flag, system id. */
    private Runnable setKey(byte[] d) {
        boolean uid16 = isFirmwareNewerThan("0.8.0.17");
        for (int keyLength : new int[]{16, 0}) {
            int i = 6 + keyLength + 2 + 6 + (uid16 ? 8 : 0);
            if (i >= d.length) {
                continue;
            }
            int ssidEnd = i + 1 + (d[i] & 0xFF);
            if (ssidEnd >= d.length) {
                continue;
            }
            int passwordEnd = ssidEnd + 1 + (d[ssidEnd] & 0xFF);
            if (passwordEnd + 1 >= d.length || passwordEnd + 2 + (d[passwordEnd + 1] & 0xFF) != d.length) {
                continue;
            }
            boolean reset = d[passwordEnd] == 1;
            if (reset != (keyLength == 0)) {
                continue;
            }
            boolean wasJoined = isJoinedToHome();
            if (reset) {
                key = null;
                uid = new byte[16];
                systemId = "";
                homeSsid = "";
                homePassword = "";
                configBlocks.clear();
                onAccessPoint = true;
                return wasJoined ? this::closeHomeSocket : null;
            }
            key = Security.createSecretKeyByBytes(Arrays.copyOfRange(d, 6, 22));
            uid = Arrays.copyOf(Arrays.copyOfRange(d, 22, 22 + 2 + 6 + (uid16 ? 8 : 0)), 16);
            homeSsid = new String(d, i + 1, d[i] & 0xFF, StandardCharsets.UTF_8);
            homePassword = new String(d, ssidEnd + 1, d[ssidEnd] & 0xFF, StandardCharsets.UTF_8);
            systemId = new String(d, passwordEnd + 2, d[passwordEnd + 1] & 0xFF, StandardCharsets.UTF_8);
            if (onAccessPoint) {
                return () -> standIn.later(LEAVE_ACCESS_POINT_MS, this::leaveAccessPoint);
            }
            return homeSocketChange(wasJoined);
        }
        throw new IllegalArgumentException("0xE1 of " + d.length + " bytes");
    }

    /** 0xE7: SSID length, SSID, password length, password. */
    private Runnable setHomeNetwork(byte[] d, int i) {
        boolean wasJoined = isJoinedToHome();
        int ssidLength = d[i] & 0xFF;
        homeSsid = new String(d, i + 1, ssidLength, StandardCharsets.UTF_8);
        int passwordAt = i + 1 + ssidLength;
        homePassword = new String(d, passwordAt + 1, d[passwordAt] & 0xFF, StandardCharsets.UTF_8);
        return homeSocketChange(wasJoined);
    }

    private void leaveAccessPoint() {
        boolean joins;
        synchronized (this) {
            onAccessPoint = false;
            joins = isJoinedToHome();
        }
        if (joins) {
            openHomeSocket();
        }
    }

    private Runnable homeSocketChange(boolean wasJoined) {
        if (isJoinedToHome() == wasJoined) {
            return null;
        }
        return wasJoined ? this::closeHomeSocket : this::openHomeSocket;
    }

    private void writeChannels(ByteArrayOutputStream out) {
        out.write(status());
        out.write(channels.size());
        for (Map.Entry<Integer, Integer> channel : channels.entrySet()) {
            out.write(channel.getKey());
            write(out, Converter.intToByteArray_2(channel.getValue(), true));
        }
    }

    private void writeParams(ByteArrayOutputStream out) {
        out.write(status());
        out.write(params.size());
        for (Map.Entry<Integer, Integer> param : params.entrySet()) {
            out.write(param.getKey());
            write(out, Converter.intToByteArray_2(param.getValue(), true));
        }
    }

    /** MAC, count, (number (1), value (2))*. */
    private static void readValues(byte[] d, Map<Integer, Integer> into) {
        int count = d[6] & 0xFF;
        for (int i = 0, at = 7; i < count; i++, at += 3) {
            into.put(d[at] & 0xFF, Converter.byteArrayToInt(Arrays.copyOfRange(d, at + 1, at + 3), true));
        }
    }

    private void pushChannels(Consumer<byte[]> peer, int requestPacketId) {
        byte[] data;
        SecretKey pushKey;
        synchronized (this) {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            writeChannels(payload);
            data = concat(macBytes, Converter.intToByteArray_2(requestPacketId, true), payload.toByteArray());
            pushKey = key;
        }
        send(peer, answer(UDPPacket.COMMAND_CODE_CHANNELS_FROM_CONTROLLER, 0, 0, data, pushKey));
    }

    /** 0xF8: command type, then the timers (25-byte slots); the answer is the type and every slot. */
    private void blockEntities(byte[] d, ByteArrayOutputStream out) {
        byte commandType = d[6];
        if (commandType == 1) {
            int count = d[7];
            for (int t = 0, at = 8; t < count; t++) {
                int slot = firstAbsentTimer();
                at = readTimer(d, at, slot < 0 ? new byte[TIMER_BYTES] : timers[slot]);
            }
        } else if (commandType == 2) {
            readTimer(d, 8, timers[d[7]]);
        } else if (commandType == 3) {
            for (int i = 0; i < d[7]; i++) {
                Arrays.fill(timers[d[8 + i]], (byte) 0);
            }
        }
        out.write(commandType);
        out.write(TIMERS_COUNT);
        for (byte[] timer : timers) {
            write(out, timer);
        }
    }

    /** flags, data (8), then up to 4 entities of 4 bytes: the rest of the command data. */
    private static int readTimer(byte[] d, int at, byte[] slot) {
        Arrays.fill(slot, (byte) 0);
        int length = Math.min(TIMER_BYTES, d.length - at);
        System.arraycopy(d, at, slot, 0, length);
        return at + length;
    }

    private int firstAbsentTimer() {
        for (int i = 0; i < TIMERS_COUNT; i++) {
            if (isTimerAbsent(timers[i])) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isTimerAbsent(byte[] timer) {
        for (int i = 1; i < 9; i++) {
            if (timer[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /** 0xEE: status, hardware, type, id in system (2), creator (6), creation time (8), type's data. */
    private Runnable service(byte[] d, ByteArrayOutputStream out) {
        byte commandType = d[6];
        out.write(status());
        write(out, Converter.intToByteArray_4(type.getHardwareVersion(), true));
        out.write(commandType);
        write(out, uid);
        Runnable after = null;
        switch (commandType) {
            case 0: // reboot: channels start again from 0
                after = () -> {
                    synchronized (this) {
                        reboots++;
                        channels.replaceAll((number, value) -> 0);
                        record();
                    }
                };
                break;
            case 1: // system info: configuration time, access table time, 3 addresses, UTC offset, mesh MAC
                write(out, Converter.longToByteArray_8(configurationTime, true));
                write(out, new byte[8 + 12]);
                write(out, Converter.intToByteArray_2(utcOffsetMinutes, true));
                write(out, macBytes);
                break;
            case 4: // set time: the moment (UTC) in ms, UTC offset in minutes; the clock keeps local time
                utcOffsetMinutes = Converter.byteArrayToInt(Arrays.copyOfRange(d, 15, 17), true);
                clockOffsetMs = Converter.byteArrayToLong(Arrays.copyOfRange(d, 7, 15), false)
                        + utcOffsetMinutes * 60_000L - System.currentTimeMillis();
                break;
            case 5: // clear statistics
                records.clear();
                record();
                break;
            default:
                break;
        }
        return after;
    }

    /** A record of the channel values (and parameters) at the controller's time, in seconds. */
    private void record() {
        int maxChannel = -1;
        for (int number : channels.keySet()) {
            maxChannel = Math.max(maxChannel, number);
        }
        long[] record = new long[1 + params.size() + maxChannel + 1];
        record[0] = getClock() / 1000;
        int i = 1;
        for (int value : params.values()) {
            record[i++] = value;
        }
        for (int number = 0; number <= maxChannel; number++) {
            Integer value = channels.get(number);
            record[i++] = value == null ? 0 : value;
        }
        records.add(record);
    }

    /** 0xEF: packets count (2), packet number (2), block count, param count, channel count, blocks. */
    private void statistics(int packetNumber, ByteArrayOutputStream out) {
        int packetsCount = Math.max(1, (records.size() + STATISTICS_BLOCKS_PER_PACKET - 1) / STATISTICS_BLOCKS_PER_PACKET);
        write(out, Converter.intToByteArray_2(packetsCount, true));
        write(out, Converter.intToByteArray_2(packetNumber, true));
        int from = packetNumber * STATISTICS_BLOCKS_PER_PACKET;
        int to = Math.min(records.size(), from + STATISTICS_BLOCKS_PER_PACKET);
        out.write(Math.max(0, to - from));
        out.write(params.size());
        out.write(records.isEmpty() ? 0 : records.get(0).length - 1 - params.size());
        for (int r = from; r < to; r++) {
            long[] record = records.get(r);
            int length = 2 + 8 + 2 * (record.length - 1) + 2;
            write(out, Converter.intToByteArray_2(length, true));
            write(out, Converter.longToByteArray_8(record[0], true));
            for (int i = 1; i < record.length; i++) {
                write(out, Converter.intToByteArray_2((int) record[i], true));
            }
            out.write(0xAA);
            out.write(isJoinedToHome() ? 1 : 0);
        }
    }

    // ---- frames ----

    private synchronized int nextPacketId() {
        ownPacketId = (ownPacketId + 1) & 0xFFFF;
        return ownPacketId;
    }

    /** The frame's data: command, packet number, count, data length, data, time (s), own packet id, Wi-Fi level. */
    private byte[] answer(byte command, int packetNumber, int packetsCount, byte[] commandData, SecretKey answerKey) {
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        inner.write(command);
        write(inner, Converter.intToByteArray_2(packetNumber, true));
        write(inner, Converter.intToByteArray_2(packetsCount, true));
        write(inner, Converter.intToByteArray_2(commandData.length, true));
        write(inner, commandData);
        write(inner, Converter.longToByteArray_8(getClock() / 1000, true));
        write(inner, Converter.intToByteArray_2(nextPacketId(), true));
        inner.write(-50);
        if (answerKey == null) {
            return inner.toByteArray();
        }
        try {
            return new Security().synch_encrypt(inner.toByteArray(), answerKey);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** FE, packet type 4, sender type, sender id (uid), data length, data, CRC-16. */
    private byte[] frame(byte[] data) {
        byte[] frame = new byte[UDPPacket_v1.BYTES_COUNT_FOR_HEADER + data.length + UDPPacket.CRC_LENGTH];
        frame[0] = UDPPacket.START_BYTE;
        frame[1] = UDPPacket.PACKET_TYPE_DATA_SENDING;
        frame[2] = SENDER_TYPE_CONTROLLER;
        System.arraycopy(getUid(), 0, frame, 3, 16);
        System.arraycopy(Converter.intToByteArray_2(data.length, true), 0, frame, 23, 2);
        System.arraycopy(data, 0, frame, 25, data.length);
        CRC16 crc = new CRC16();
        crc.update(frame, 0, 25 + data.length);
        System.arraycopy(Converter.intToByteArray_2(crc.getValue(), true), 0, frame, 25 + data.length, 2);
        return frame;
    }

    private void send(DatagramSocket socket, SocketAddress to, byte[] frame) {
        if (ControllerStandIn.LOG) {
            System.out.println("Controller stand-in " + mac + ": answer from " + socket.getLocalSocketAddress() + " to " + to);
        }
        try {
            socket.send(new DatagramPacket(frame, frame.length, to));
        } catch (IOException e) {
            // the phone's socket is gone
        }
    }

    private static void send(Consumer<byte[]> peer, byte[] data) {
        peer.accept(data);
    }

    private boolean isFirmwareNewerThan(String version) {
        String[] parts = version.split("\\.");
        byte[] own = Converter.intToByteArray_4(firmware, true);
        for (int i = 0; i < 4; i++) {
            int difference = (own[i] & 0xFF) - Integer.parseInt(parts[i]);
            if (difference != 0) {
                return difference > 0;
            }
        }
        return false;
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            write(out, part);
        }
        return out.toByteArray();
    }
}
