package com.mivolin.core_1msmartphone.model.server;

import com.mivolin.core_1msmartphone.model.server.protocol.ServerProtocol;
import com.mivolin.core_1msmartphone.model.server.protocol.ServerProtocolFactory;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.standin.ControllerStandIn;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the relay server (server_host, UDP 7760, protocol v2), run in the app's process on
 * this machine. Packets are unwrapped and wrapped with the app's own classes (ServerProtocol,
 * ServerProtocol_v2, UDPPacket_Server, the ssk key of ServerUtils). A controller payload goes to the
 * stand-in controller with the destination uid; each of its answers goes back, wrapped the same way,
 * to the phone's source address. The phones that sent their info (command 1: id, MAC, model,
 * description, systems) are kept and each is answered with the phones of its systems; a ping
 * (command 0) is answered with the server state. A packet that the app's checks refuse (start byte,
 * CRC, key) is dropped.
 */
public class RelayServerStandIn {

    private static final int INDEX_DESTINATION_TYPE = 10;   // decrypted: version, type, time (8), destination type,
    private static final int INDEX_DESTINATION_UID = 11;    // destination id (20), sender type, sender id (20), data

    /** A phone as it told the server about itself. */
    public static class Phone {
        public final byte[] id;
        public final byte[] mac;
        public final String model;
        public final String description;
        public final List<String> systemsKeys;
        public final long lastSeen;

        Phone(byte[] id, byte[] mac, String model, String description, List<String> systemsKeys) {
            this.id = id;
            this.mac = mac;
            this.model = model;
            this.description = description;
            this.systemsKeys = systemsKeys;
            this.lastSeen = System.currentTimeMillis();
        }
    }

    private static RelayServerStandIn instance;

    private final DatagramSocket socket;
    private final Map<String, Phone> phones = new LinkedHashMap<>();
    private volatile ControllerStandIn controllers;

    /**
     * Starts the server once per process (later calls return the running one) and relays to these
     * stand-in controllers (null: none).
     */
    public static synchronized RelayServerStandIn start(ControllerStandIn controllers) throws Exception {
        if (instance == null) {
            instance = new RelayServerStandIn();
        }
        instance.controllers = controllers;
        return instance;
    }

    private RelayServerStandIn() throws Exception {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(ServerConstants.HOST), ServerConstants.UDP_PORT_PROTOCOL_V1));
        Thread thread = new Thread(this::receive, "RelayServerStandIn");
        thread.setDaemon(true);
        thread.start();
        System.out.println("Relay server stand-in on " + socket.getLocalSocketAddress());
    }

    /** The phones that sent their info, in the order they first did. */
    public synchronized List<Phone> getPhones() {
        return new ArrayList<>(phones.values());
    }

    private void receive() {
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(new byte[ServerConstants.All_DATA_LENGTH], ServerConstants.All_DATA_LENGTH);
            try {
                socket.receive(packet);
                handle(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getSocketAddress());
            } catch (Exception e) {
                System.out.println("Relay server stand-in: " + e);
            }
        }
    }

    private void handle(byte[] data, SocketAddress from) throws Exception {
        byte[] decrypted;
        try {
            decrypted = ServerProtocol.getDecryptedData(data);
        } catch (UdpServerUnpackException e) {
            System.out.println("Relay server stand-in: refused a packet from " + from + " (CRC or key)");
            return;
        }
        byte version = ServerProtocol.getProtocolVersion(decrypted);
        ServerProtocol protocol = ServerProtocolFactory.createProtocol(version);
        if (!ServerProtocol.isAvailableProtocol(version) || protocol.getPacketType(decrypted) != UDPPacket_Server.PACKET_TYPE_DATA) {
            return;
        }
        byte[] phoneId = protocol.getSenderUid(decrypted);
        byte destinationType = decrypted[INDEX_DESTINATION_TYPE];
        if (destinationType == UDPPacket_Server.TYPE_SERVER) {
            handleTask(protocol, phoneId, protocol.getCommandData(decrypted), from);
        } else if (destinationType == UDPPacket_Server.TYPE_CONTROLLER) {
            byte[] controllerId = Arrays.copyOfRange(decrypted, INDEX_DESTINATION_UID, INDEX_DESTINATION_UID + 20);
            handleControllerPayload(phoneId, controllerId, protocol.getCommandData_MobileController(decrypted), from);
        }
    }

    // == the phone's own tasks ==

    private void handleTask(ServerProtocol protocol, byte[] phoneId, byte[] task, SocketAddress from) throws Exception {
        if (!protocol.verifyCrc_MobileServer(task)) {
            System.out.println("Relay server stand-in: refused a task with a wrong CRC from " + from);
            return;
        }
        byte commandCode = protocol.getCommandCode_MobileServer(task);
        byte[] commandData = protocol.getCommandData_MobileServer(task);
        byte[] answer;
        if (commandCode == 0) {
            answer = new byte[]{ServerUtils.SERVER_STATE_USUAL};
        } else if (commandCode == 1) {
            Phone phone = keepPhoneInfo(phoneId, commandData);
            answer = smartphonesInfo(phone);
        } else {
            return;
        }
        byte[] packetData = protocol.createPacketData_MobileServer(commandCode, 0, 1, answer,
                protocol.getPacketId_MobileServer(task));
        sendToPhone(phoneId, UDPPacket_Server.TYPE_SERVER, ServerConstants.SERVER_UID, packetData, from);
    }

    /** Reads the info as ServerTaskMobileInfo writes it: MAC, OS, model, description, locale, systems, FCM id. */
    private synchronized Phone keepPhoneInfo(byte[] phoneId, byte[] data) {
        int index = 0;
        byte[] mac = Arrays.copyOfRange(data, index, index + 6);
        index += 6 + 6;
        String model = Converter.byteArrayToStringUtf8(Arrays.copyOfRange(data, index + 1, index + 1 + (data[index] & 0xFF)));
        index += 1 + (data[index] & 0xFF);
        String description = Converter.byteArrayToStringUtf8(Arrays.copyOfRange(data, index + 1, index + 1 + (data[index] & 0xFF)));
        index += 1 + (data[index] & 0xFF);
        index += 1 + (data[index] & 0xFF);
        int keysCount = data[index] & 0xFF;
        int keyLength = data[index + 1] & 0xFF;
        index += 2;
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < keysCount; i++, index += keyLength) {
            keys.add(Converter.byteArrayToStringUtf8(Arrays.copyOfRange(data, index, index + keyLength)));
        }
        Phone phone = new Phone(phoneId, mac, model, description, keys);
        phones.put(Converter.bytesToHexWithoutSpaces(phoneId), phone);
        System.out.println("Relay server stand-in: phone " + Converter.bytesToHexWithoutSpaces(phoneId)
                + " \"" + description + "\" (" + model + "), systems " + keys);
        return phone;
    }

    /**
     * The phones that share a system with this one, as ServerProtocol_v2.parseSmartphonesData reads
     * them: the systems' keys, the phones (id, MAC, model, description, last seen), then each
     * system's phones by index.
     */
    private synchronized byte[] smartphonesInfo(Phone asking) {
        List<Phone> listed = new ArrayList<>();
        for (Phone phone : phones.values()) {
            if (phone == asking || !java.util.Collections.disjoint(phone.systemsKeys, asking.systemsKeys)) {
                listed.add(phone);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(asking.systemsKeys.size());
        out.write(20);
        for (String key : asking.systemsKeys) {
            out.write(Converter.stringUtf8ToByteArray(key), 0, 20);
        }
        out.write(listed.size());
        for (Phone phone : listed) {
            out.write(phone.id, 0, 20);
            out.write(phone.mac, 0, 6);
            writeString(out, phone.model);
            writeString(out, phone.description);
            out.write(Converter.longToByteArray_8(phone.lastSeen, true), 0, 8);
        }
        for (String key : asking.systemsKeys) {
            ByteArrayOutputStream indexes = new ByteArrayOutputStream();
            for (int i = 0; i < listed.size(); i++) {
                if (listed.get(i).systemsKeys.contains(key)) {
                    indexes.write(i);
                }
            }
            out.write(indexes.size());
            out.write(indexes.toByteArray(), 0, indexes.size());
        }
        return out.toByteArray();
    }

    private static void writeString(ByteArrayOutputStream out, String text) {
        byte[] bytes = Converter.stringUtf8ToByteArray(text);
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    // == controllers ==

    /** Each answer and push of the controller goes back to the phone, the controller's uid as sender. */
    private void handleControllerPayload(byte[] phoneId, byte[] controllerId, byte[] payload, SocketAddress from) {
        ControllerStandIn controllers = this.controllers;
        boolean taken = controllers != null && controllers.handle(controllerId, payload, answer -> {
            try {
                sendToPhone(phoneId, UDPPacket_Server.TYPE_CONTROLLER, controllerId, answer, from);
            } catch (Exception e) {
                System.out.println("Relay server stand-in: " + e);
            }
        });
        if (!taken) {
            System.out.println("Relay server stand-in: no controller " + Converter.bytesToHexWithoutSpaces(controllerId)
                    + " took the payload from " + from);
        }
    }

    private void sendToPhone(byte[] phoneId, byte senderType, byte[] senderId, byte[] data, SocketAddress to) throws Exception {
        byte[] packet = UDPPacket_Server.createPacket_Transport((byte) 2, UDPPacket_Server.PACKET_TYPE_DATA,
                UDPPacket_Server.TYPE_MOBILE, phoneId, senderType, senderId, data);
        socket.send(new DatagramPacket(packet, packet.length, to));
    }
}
