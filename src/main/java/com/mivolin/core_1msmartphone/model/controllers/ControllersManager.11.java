package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.controllers.components.UdpCommandHandler;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener,
        IDirectControlListener, ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener,
        ModelListener {

    private final ConcurrentHashMap<ControllerIdentifier, Integer> UDP_PACKET_IDS_BY_IDS_IN_DB = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<UdpCommandHandler> UDP_HANDLERS = new CopyOnWriteArrayList<>();

    private AtomicInteger udpPacketIdFromController = new AtomicInteger(0);

    private final DirectControlMode MODE;

    /**
     * Handles one received UDP datagram: it decrypts and parses the packet, records its packet
     * ids, then routes the command either directly or through a UdpCommandHandler. Nothing is done
     * unless local UDP controlling is active.
     */
    private void handlePacketSendingData(final DatagramPacket recievedDatagramPacket, InetAddress receivedAddress) {

        if (!needHandleLocalUdp()) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handlePacketSendingData() RETURN, not local UDP controlling");
            return;
        }

        UDPPacket_v1 receivedUDPPacket = new UDPPacket_v1();
        receivedUDPPacket.setPacketType((byte) 4);

        // Exactly 2048 bytes are copied, so the datagram buffer must be at least that long or
        // arraycopy throws IndexOutOfBoundsException. Bytes past the received length are copied as
        // well.
        byte[] receivedDataCorrectSize = new byte[2048];
        System.arraycopy(recievedDatagramPacket.getData(), 0, receivedDataCorrectSize, 0, 2048);

        boolean dataIsEncrypted;
        // Undefined mode counts as encrypted, so packets that arrive before a mode is known are
        // still decrypted.
        if (MODE.getType() == ModeType.EncryptControlling || MODE.getType() == ModeType.Undefined || MODE.getType() == ModeType.EncryptExportImport) {
            dataIsEncrypted = true;
        } else {
            dataIsEncrypted = false;
        }

        // EncryptExportImport uses the export/import key, the other encrypted modes use the active
        // system's key, and unencrypted modes get null.
        receivedUDPPacket.setDirectControlSecretKey(MODE.getType() == ModeType.EncryptExportImport ?
                Security.getExportImportSecretKey() : dataIsEncrypted ?
                getSecretKeyOfActiveSystem() : null);
        receivedUDPPacket.setReceivedData(receivedDataCorrectSize);

        try {
            receivedUDPPacket.handleReceivedData(true, dataIsEncrypted);
        } catch (IOException e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handlePacketSendingData() RETURN, Exception = " + e);
            return;
        }

        // The sender's packet id is stored before the handshake check below, so even dropped 0xE6
        // packets update it.
        udpPacketIdFromController.set(receivedUDPPacket.getUdpPacketIdFromSender());

        String responseMac = ControllersHelper.formatMac(receivedUDPPacket.getResponseMac());
        byte receivedCommandCode = receivedUDPPacket.getCommandCodeOfDataSending();
        updateUdpPacketId(receivedUDPPacket);

        //check handshake status of controller for channels packets (0xE6)
        ControllerIdentifier controllerIdentifier = getIdentifierOfControllerByMacOfActiveSystem(responseMac);
        // Only 0xE6 packets are gated. They pass once the controller has a handshake, or while the
        // phone is joined to a controller's SSID. Every other code always passes.
        if (receivedCommandCode != -26 || isControllerGotHandshake(controllerIdentifier)
                || ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ImWiFiManager.getInstance().getSsid())) {
            ControllerIdentifier controllerIdentifierOfUdpPacket = getControllerIdentifierOfUdpPacketByControllersOfActiveSystem(receivedUDPPacket);
            // In Decrypt mode, or for a MAC unknown in the active system, the command runs on this
            // receiving thread. Otherwise it goes to a handler.
            if (MODE.getType() == ModeType.Decrypt || controllerIdentifierOfUdpPacket.isUndefined()) {
                handleCommandByCode(receivedCommandCode, receivedUDPPacket, recievedDatagramPacket.getAddress().getAddress());
            } else {
                UdpCommandHandler handler = getUdpHandler(receivedCommandCode);
                // With no handler registered, the command is silently dropped.
                if (handler != null) {
                    handler.handleCommand(new UdpCommandData(receivedCommandCode, receivedUDPPacket, recievedDatagramPacket.getAddress().getAddress()));
                }
            }
        } else {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handlePacketSendingData() RETURN, there is not handshake yet" +
                    ", receivedCommandCode = " + String.format("%02X ", receivedCommandCode) +
                    ", mac = " + responseMac +
                    ", controllerIdentifier = " + controllerIdentifier +
                    ", connectedSSid = " + ImWiFiManager.getInstance().getSsid() +
                    "");
        }

    }

    /**
     * Keeps the latest request packet id per controller of the active system. Unknown controllers
     * and negative ids are ignored. An id of 0 is stored as 1, so stored ids are never 0.
     */
    private void updateUdpPacketId(UDPPacket_v1 udpPacket) {
        ControllerIdentifier controllerIdentifier = getControllerIdentifierOfUdpPacketByControllersOfActiveSystem(udpPacket);

        if (controllerIdentifier.isUndefined()) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager updateUdpPacketId() RETURN, controllerIdentifier UNDEFINED" +
                    ", mac = " + udpPacket.getResponseMac() +
                    "");
            return;
        }

        int packetId = udpPacket.getRequestPacketId();
        if (packetId < 0) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager updateUdpPacketId() RETURN" +
                    ", packetId = " + packetId +
                    "");
            return;
        }
        if (packetId == 0) {
            packetId = 1;
        }

        synchronized (UDP_PACKET_IDS_BY_IDS_IN_DB) {
            UDP_PACKET_IDS_BY_IDS_IN_DB.put(controllerIdentifier, packetId);
        }
    }

    /**
     * -26 is the signed byte value of 0xE6.
     */
    private UdpCommandHandler getUdpHandler(int commandCode) {
        // 0xE6 packets go to the dedicated handler, the rest to the least loaded one
        if (commandCode == -26) {
            return getUdpHandlerE6();
        } else {
            return getUdpHandlerWithMinCommands();
        }
    }

    private UdpCommandHandler getUdpHandlerE6() {
        synchronized (UDP_HANDLERS) {
            for (UdpCommandHandler handler : UDP_HANDLERS) {
                if (handler.isE6()) {
                    return handler;
                }
            }
            return null;
        }
    }

    /**
     * Iterates a copy-on-write snapshot, so concurrent add or remove cannot throw. Counts can
     * change during the scan, so the choice is only approximate. On ties the earliest handler wins
     * because the test is strict. The result is null when no handler exists. The 0xE6 handler is
     * not excluded.
     */
    private UdpCommandHandler getUdpHandlerWithMinCommands() {
        int minCommands = Integer.MAX_VALUE;
        UdpCommandHandler minHandler = null;
        for (UdpCommandHandler handler : UDP_HANDLERS) {
            int handlerCommands = handler.getCommandsCount();
            if (handlerCommands < minCommands) {
                minCommands = handlerCommands;
                minHandler = handler;
            }
        }
        return minHandler;
    }

    private ControllerIdentifier getControllerIdentifierOfUdpPacketByControllersOfActiveSystem(UDPPacket_v1 udpPacket) {
        return getIdentifierOfControllerByMacOfActiveSystem(udpPacket.getResponseMac());
    }

    /**
     * Codes are signed bytes, for example -32 is 0xE0. Codes without a case are ignored.
     */
    public void handleCommandByCode(final byte COMMAND_CODE, final UDPPacket_v1 RECEIVED_BUFFER_INFO, final byte[] RECEIVED_ADDRESS) {
        switch (COMMAND_CODE) {
            case -32:
                handleCommandHandshake(RECEIVED_BUFFER_INFO, RECEIVED_ADDRESS);
                break;

            case -31:
                handleCommandSetKey(RECEIVED_BUFFER_INFO);
                break;

            case -30:
                handleCommandGetChannelsValues(RECEIVED_BUFFER_INFO, true, true);
                break;

            case -29:
                handleCommandSetChannelsValues(RECEIVED_BUFFER_INFO);
                break;

            case -28:
                handleCommandGetParameters(RECEIVED_BUFFER_INFO);
                break;

            case -27:
                handleCommandSetParameters(RECEIVED_BUFFER_INFO);
                break;

            case -26:
                handleCommandChannelsFromController(RECEIVED_BUFFER_INFO);
                break;

            case -24:
                handleCommandParamsFromController(RECEIVED_BUFFER_INFO);
                break;

            case -23:
                handleCommandUpdateFirmware(RECEIVED_BUFFER_INFO, RECEIVED_ADDRESS);
                break;

            case -22:
                handleCommandUploadConfig(RECEIVED_BUFFER_INFO, RECEIVED_ADDRESS);
                break;

            case -21:
                handleCommandGetConfig(RECEIVED_BUFFER_INFO, RECEIVED_ADDRESS);
                break;

            case -20:
                handleCommandExportDataRequest(RECEIVED_BUFFER_INFO, RECEIVED_ADDRESS);
                break;

            case -19:
                handleCommandExportData(RECEIVED_BUFFER_INFO, RECEIVED_ADDRESS);
                break;

            case -18:
                handleCommandService(RECEIVED_BUFFER_INFO, RECEIVED_ADDRESS);
                break;

            case -17:
                handleCommandStatistics(RECEIVED_BUFFER_INFO);
                break;

            case -14:
                handleCommandChannelsSettings(RECEIVED_BUFFER_INFO);
                break;

            case -13:
                handleCommandChannelsAllowableValues(RECEIVED_BUFFER_INFO);
                break;

            case -8:
                handleCommandBlockEntities(RECEIVED_BUFFER_INFO);
                break;

            case -7:
                handleCommandMode(RECEIVED_BUFFER_INFO);
                break;

            case -6:
                handleCommandDataRequestFromController(RECEIVED_BUFFER_INFO);
                break;

            default:
                break;
        }

    }
}
