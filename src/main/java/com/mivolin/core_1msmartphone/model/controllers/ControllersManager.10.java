package com.mivolin.core_1msmartphone.model.controllers;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.UpdateFirmwareTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.network.udp.UDPReceiver;
import com.mivolin.core_1msmartphone.model.network.udp.UdpUtils;
import com.mivolin.core_1msmartphone.model.protocols.CRC16;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.model.server.ServerFacade;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.SecretKey;

public class ControllersManager implements
        WiFiScanListener,
        ReceivingUDPDataListener,
        ControllerParametersListener,
        IDirectControlListener,
        ControllersSystemListener,
        DirectControlModeListener, ControlGroupChannelsListener, ModelListener {

    //region Fields

    // хранилище ответов контроллеров на отправленные им пакеты с прошивкой
    private static Map<ControllerIdentifier, Byte> curFirmwarePacketAnswerResult = new HashMap<>();

    // ключ активной системы
    private String activeSystemKey = "";

    // активная ControllersSystem
    private ControllersSystem_v2 activeSystem;

    private String homeNetworkSsid = "";

    // задачи для отправки контроллерам в шифрованном режиме
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<>();

    // boolean that values if PeriodicalScanWiFiThread.run() must run or finish work
    private boolean needScanWiFiThreadWork;
    // boolean that values if PeriodicalScanWiFiThread.run() currently works or not
    private boolean isScanWiFiThreadWorking;

    // счетчик принятых UDP-пакетов-ответов, сбрасывается при создании сокетов
    private AtomicInteger udpAnswerReceivedPacketsCount = new AtomicInteger(0);

    // список идентификаторов контроллеров, для которых приостановлен пинг
    private final Set<ControllerIdentifier> SUSPENDED_PING_CONTROLLERS_IDS_IN_DB = new HashSet<>();

    /**
     * Gates handling of incoming UDP packets; handleUDPPacket drops everything while this is
     * false.
     */
    private AtomicBoolean needWork = new AtomicBoolean(false);

    private boolean isWaitingControllerReset = false;

    /**
     * While false, nothing is sent to controllers and incoming packets are ignored.
     */
    private boolean needSendAndHandleControllersTask = true;

    /**
     * Set to end the firmware-answer and controller-reset waits early.
     */
    private AtomicBoolean currentTaskCanceled = new AtomicBoolean(false);

    private final DirectControlMode MODE;

    private DatagramSocket udpSocket;
    private DatagramSocket udpSocketMobile;

    //endregion

    private void updateParametersByNewFirmwareVersionIfNecessary(ControllerIdentifier controllerIdentifier) {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null)
            return;

        // Controllers whose firmware cannot use decimal timeouts get their stored timeouts
        // converted and saved again. Relay22/Relay220 and Sonoff100 are checked separately.
        if (ControllersHelper.isRelay22(controller) || ControllersHelper.isRelay220(controller)) {
            String firmVer = controller.getFirmwareVersion();
            boolean canUseDecTime = Relay22Helper.canUseDecimalTimeout(firmVer);
            if (!canUseDecTime) {
                ControllersParametersHelper.updateTimeoutsInRelay22ForDecimal(controller.getParameters());
                storeControllersInDb(new HashSet<>(Collections.singletonList(controller)));
            }
        }

        if (ControllersHelper.isRelaySonoff100(controller)) {
            String firmVer = controller.getFirmwareVersion();
            boolean canUseDecTime = RelaySonoff100Helper.canUseDecimalTimeout(firmVer);
            if (!canUseDecTime) {
                ControllersParametersHelper.updateTimeoutsInRelaySonoffForDecimal(controller.getParameters());
                storeControllersInDb(new HashSet<>(Collections.singletonList(controller)));
            }
        }
    }

    private void sendFirmwarePacket(ControllerIdentifier controllerIdentifier, int packageIndex, int packagesCount, byte[] dataPackage) {
        // Without the active system's key, the firmware packet is dropped without notice.
        SecretKey secretKey = getSecretKeyOfActiveSystem();
        if (secretKey == null) {
            return;
        }
        String macByControllerIdentifier = getMacByControllerIdentifier(controllerIdentifier);
        UpdateFirmwareTask task = new UpdateFirmwareTask(
                controllerIdentifier, macByControllerIdentifier, packageIndex, packagesCount, dataPackage, secretKey);

        // The task is only queued here; sending happens wherever TASKS_FOR_SEND_ENCRYPT_MODE is
        // drained.
        TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
    }

    private void waitingFirmwarePacketAnswer(ControllerIdentifier controllerId) {
        // ждем ответ контроллера на пакет прошивки не дольше 10 сек или до отмены задачи
        long waitingForAnswerEndTime = System.currentTimeMillis() + 10000L;
        long curTime = System.currentTimeMillis();

        // The loop ends on an answer, cancellation or the 10 s timeout. The caller has to check
        // curFirmwarePacketAnswerResult to tell these apart.
        while (
                waitingForAnswerEndTime > curTime &&
                        curFirmwarePacketAnswerResult.get(controllerId) == null && !currentTaskCanceled.get()) {
            try {
                // An interrupt is only logged, so it does not shorten the wait.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            curTime = System.currentTimeMillis();
        }
    }

    private void onFirmwareUpdatingFailed(ControllerIdentifier controllerIdentifier) {
        Byte errorCode = curFirmwarePacketAnswerResult.get(controllerIdentifier);
        if (errorCode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onFirmwareUpdatingFailed() errorCode == NULL, curFirmwarePacketAnswerResult = " + curFirmwarePacketAnswerResult);
            // -128 stands for "no answer recorded", for example after a timeout or cancellation.
            errorCode = (byte) -128;
        }
        MivoLinLogWriter.getInstance().addLog("ControllersManager onFirmwareUpdatingFailed() controllerIdentifier = " + controllerIdentifier +
                ", errorCode = " + errorCode);

        Control.getInstance().onFirmwareUpdatingFailed(controllerIdentifier, errorCode);
    }


    private void waitingControllerReset() {
        long waitingForAnswerEndTime;
        long resetControllerTimeout;
        // The flag stays true for the whole wait, including a wait ended early by cancellation.
        isWaitingControllerReset = true;

        // The wait is 20 s when the active system has a home network SSID and 6 s otherwise.
        if (activeSystem != null && !getHomeNetworkSsidOfActiveSystem().equals("")) {
            resetControllerTimeout = 20000L;
        } else {
            resetControllerTimeout = 6000L;
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager waitingControllerReset() start, resetControllerTimeout = " +
                resetControllerTimeout);

        waitingForAnswerEndTime = System.currentTimeMillis() + resetControllerTimeout;
        long curTime = System.currentTimeMillis();

        // Only the timeout or cancellation of the current task ends this wait; nothing from the
        // controller is checked.
        while (waitingForAnswerEndTime > curTime && !currentTaskCanceled.get()) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            curTime = System.currentTimeMillis();
        }
        isWaitingControllerReset = false;
        MivoLinLogWriter.getInstance().addLog("ControllersManager waitingControllerReset() finish");
    }

    private void stopPingForController(ControllerIdentifier controllerIdentifier) {
        // The set is a plain HashSet, so every access locks on it.
        synchronized (SUSPENDED_PING_CONTROLLERS_IDS_IN_DB) {
            SUSPENDED_PING_CONTROLLERS_IDS_IN_DB.add(controllerIdentifier);
        }
    }

    private void startPingForController(ControllerIdentifier controllerIdentifier) {
        synchronized (SUSPENDED_PING_CONTROLLERS_IDS_IN_DB) {
            SUSPENDED_PING_CONTROLLERS_IDS_IN_DB.remove(controllerIdentifier);
        }
    }

    @Override
    public void rebootController(ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager rebootController() controllerIdentifier = " +
                controllerIdentifier);

        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return;

        sendRebootCommand(controllerIdentifier);
    }

    private void sendRebootCommand(ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendRebootCommand() controllerIdentifier = " +
                controllerIdentifier + ", MODE.getType() = " + MODE.getType());

        // Reboot is service command 0 and clear statistics is service command 5, both sent over
        // UDP.
        sendServiceCommandByUdp(controllerIdentifier, (byte) 0);
    }

    @Override
    public void clearStatisticsController(ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager clearStatisticsController() controllerIdentifier = " +
                controllerIdentifier);

        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return;

        sendClearStatisticsCommand(controllerIdentifier);
    }

    private void sendClearStatisticsCommand(ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendClearStatisticsCommand() controllerIdentifier = " +
                controllerIdentifier + ", MODE.getType() = " + MODE.getType());

        sendServiceCommandByUdp(controllerIdentifier, (byte) 5);
    }

    //region UDP sockets wrapping methods
    private void udpInit() {

        MivoLinLogWriter.getInstance().addLog("ControllersManager udpInit() start");

        createUDPSockets();

        UDPReceiver.getInstance().addReceivingDataListener(this);
        UDPReceiver.getInstance().restartReceivingThread();

        UDPReceiver.getInstance().addReceivingDataListenerMobile(this);
        UDPReceiver.getInstance().restartReceivingThreadMobile();
        // Returns after at most 1 s even if UDPReceiver is still restarting.
        waitingUdpReceiverRestarting();


        MivoLinLogWriter.getInstance().addLog("ControllersManager udpInit() finish");
    }

    // ждем не дольше 1 сек, пока UDPReceiver перезапускается
    private void waitingUdpReceiverRestarting() {
        long waitingForPortCreateEndTime = System.currentTimeMillis() + 1000;
        long curTime = System.currentTimeMillis();
        while (waitingForPortCreateEndTime > curTime && UDPReceiver.getInstance().isRestarting()) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            curTime = System.currentTimeMillis();
        }
    }

    private void createUDPSockets() {
        createUDPSocket();
        createUDPSocketMobile();
    }

    private void createUDPSocket() {
        boolean isUdpSocketCreate = false;
        int counter = 0;
        udpAnswerReceivedPacketsCount.set(0);
        while (!isUdpSocketCreate && counter < 10) {
            counter++;
            closeUDPSocket();
            try {
                // The socket is created unbound so that SO_REUSEADDR can be set before bind; the
                // option has no effect on an already bound socket.
                udpSocket = new DatagramSocket(null);
                udpSocket.setReuseAddress(true);
                udpSocket.setBroadcast(true);
                udpSocket.bind(new InetSocketAddress(UdpUtils.getMyPort_Device()));
                isUdpSocketCreate = true;
            } catch (SocketException e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager createUDPSocket() SocketException  = " + e);
                // A bind failure moves to a new device port, so each of the up to 10 tries uses a
                // different port.
                UdpUtils.recreateMyPort_Device();
                MivoLinLogWriter.getInstance().addLog("ControllersManager createUDPSocket() new port  = " + UdpUtils.getMyPort_Device());
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager createUDPSocket() Exception = " + e);
            }
        }
        MivoLinLogWriter.getInstance().addLog("ControllersManager createUDPSocket() port  = " +
                UdpUtils.getMyPort_Device() + "State=" + isUdpSocketCreate);
    }

    private void createUDPSocketMobile() {
        boolean isUdpSocketCreate = false;
        int counter = 0;
        udpAnswerReceivedPacketsCount.set(0);
        while (!isUdpSocketCreate && counter < 10) {
            counter++;
            try {
                closeUDPSocketMobile();
                udpSocketMobile = new DatagramSocket(null);
                udpSocketMobile.setReuseAddress(true);
                udpSocketMobile.setBroadcast(true);
                // The mobile port is fixed, so a retry binds the same port again; only the 10-try
                // limit ends the loop.
                udpSocketMobile.bind(new InetSocketAddress(7890));
                isUdpSocketCreate = true;
            } catch (SocketException e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager createUDPSocketMobile() SocketException  = " + e);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager createUDPSocketMobile() Exception = " + e);
            }
        }
        MivoLinLogWriter.getInstance().addLog("ControllersManager createUDPSocketMobile() port  = " +
                UdpUtils.getMyPort_Device() + "State=" + isUdpSocketCreate);
    }

    private synchronized void closeUDPSockets() {
        closeUDPSocket();
        closeUDPSocketMobile();
    }

    private synchronized void closeUDPSocket() {
        if (udpSocket != null) {
            try {
                udpSocket.close();
            } catch (Exception e) {
            }
            udpSocket = null;
        }
    }

    private void closeUDPSocketMobile() {
        if (udpSocketMobile != null) {
            try {
                udpSocketMobile.close();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager closeUDPSocketMobile() Exception = " + e);
            }
            udpSocketMobile = null;
        }
    }


    //endregion


    //region Работа с WI-FI

    private PeriodicalScanWiFiThread periodicalScanWiFiThread;

    private void startPeriodicalScanWiFi() {
        // The flag is set before the check so that a thread that is already running keeps working
        // instead of finishing.
        needScanWiFiThreadWork = true;
        // A new thread starts only when no scan thread is alive and none reports itself as
        // working, so two scanners never run at once.
        if ((periodicalScanWiFiThread == null || !periodicalScanWiFiThread.isAlive()) && !isScanWiFiThreadWorking) {
            periodicalScanWiFiThread = new PeriodicalScanWiFiThread();
            periodicalScanWiFiThread.setName("PeriodicalScanWiFi");
            periodicalScanWiFiThread.start();
        }
    }

    //endregion


    private boolean sendUDPCommand(String ssid, ControllerIdentifier controllerIdentifier, byte[] macAddress,
                                   byte infoID, byte[] sendingData, UDPPacket_v1 packet, boolean mobileFact) {
        DatagramSocket localSocket;
        boolean result = false;


        // A skipped command reports true, so callers count it as sent rather than failed.
        if (sendingData == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendUDPCommand() sendingData == NULL, return");
            return true;
        }

        if (!needSendAndHandleControllersTask) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendUDPCommand() RETURN, needSendAndHandleControllersTask = FALSE");
            return true;
        }

        // The routing check uses the SSID the phone is on now, not the ssid argument; the argument
        // is only forwarded to the server.
        if (isUdpCommandByServerUdp(ImWiFiManager.getInstance().getSsid(), controllerIdentifier, macAddress, mobileFact)) {
            // The server takes the packet body without its header.
            result = sendUDPCommand_Server(ssid, controllerIdentifier, UDPPacket_v1.
                    getPacketDataWithoutHeader(sendingData));
            return result;
        } else {
            // Listeners are registered again on every local send, so replies are received even if
            // registration was lost.
            UDPReceiver.getInstance().addReceivingDataListener(this);
            UDPReceiver.getInstance().addReceivingDataListenerMobile(this);
        }


        if (packet == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendUDPCommand() udpPacket = NULL");
            return false;
        }

        if (mobileFact) {
            localSocket = udpSocketMobile;
        } else {
            localSocket = udpSocket;
        }
        // udpInit() replaces the socket fields, so the local reference has to be read again
        // afterwards.
        if (localSocket == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendUDPCommand() call udpInit()()");
            udpInit();
            if (mobileFact) {
                localSocket = udpSocketMobile;
            } else {
                localSocket = udpSocket;
            }
        }
        packet.setSocket(localSocket);
        packet.setPacketType(infoID);
        int port;
        // Mobile targets are sent to 7890, the same port the mobile socket binds to; device
        // targets are sent to 7780.
        if (mobileFact) {
            port = 7890;
        } else {
            port = 7780;

        }
        result = packet.sendData(macAddress, sendingData, port);
        return result;
    }

    // whether the command has to be sent through the server instead of the local network
    private boolean isUdpCommandByServerUdp(String ssid, ControllerIdentifier controllerIdentifier,
                                            byte[] macAddress, boolean mobileFact) {
        boolean isRemote = false;

        // Commands go through the server only when every condition holds: encrypted mode, a
        // non-mobile target, a network that is not disabled, a stored connection type other than
        // HomeNetwork, and a known home SSID. On top of that, either the phone is off the home
        // SSID or the stored type is Internet.
        isRemote = MODE.getType() == ModeType.EncryptControlling &&
                !mobileFact &&
                NetworkManager.checkNetwork(AppCore.getContext()) != NetState.Disabled &&
                ConnectorHelper.getStoredConnectionType(activeSystemKey) != ConnectionType.HomeNetwork &&
                !homeNetworkSsid.equals("") &&
                (
                        !ssid.equals(homeNetworkSsid) ||
                                ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.Internet);
        return isRemote;

    }

    private boolean sendUDPCommand_Server(String ssid, ControllerIdentifier controllerIdentifier, byte[] packetDataWithoutHeader) {
        return ServerFacade.sendControllerCommand(ssid, controllerIdentifier, packetDataWithoutHeader);
    }

    @Override
    public void onUDPDataReceived(DatagramPacket receivePacket) {
        handleUDPPacket(receivePacket);
    }

    private void handleUDPPacket(DatagramPacket receivePacket) {
        // needWork and needSendAndHandleControllersTask both have to be true before any incoming
        // packet is parsed.
        if (!needWork.get()) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleUDPPacket() RETURN, needWork = false");
            return;
        }
        if (!needSendAndHandleControllersTask) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleUDPPacket() RETURN, needSendAndHandleControllersTask = FALSE");
            return;
        }



        if (receivePacket == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleUDPPacket() receivePacket == null");
            return;
        }

        // 27 is the smallest frame: 23 header bytes, 2 length bytes and 2 CRC bytes.
        if (receivePacket.getData().length < 27) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleUDPPacket() wrong receivePacket length");
            return;
        }
        try {
            // Buffer bytes past copyLength stay zero, so a CRC read past the real data sees zeros
            // rather than failing.
            final byte[] dataLocal = new byte[2048];
            int copyLength = Math.min(receivePacket.getData().length, dataLocal.length);
            System.arraycopy(receivePacket.getData(), 0, dataLocal, 0, copyLength);

            byte[] lengthArray = new byte[2];
            System.arraycopy(dataLocal, 23, lengthArray, 0, 2);
            // The length field sits at offsets 23..24, after a 23-byte header, and counts the
            // bytes that follow it. The package is header + field + that count; for example, a
            // field value of 10 gives 35 bytes, and the CRC is then read from offsets 35..36.
            int currentLength = Converter.byteArrayToInt(lengthArray, false) + 23+2;

            // Only package lengths from 25 to 2048 (the size of the local buffer) are accepted, so
            // the copy below cannot overrun dataLocal.
            if (currentLength < 23 + 2 || currentLength > dataLocal.length) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleUDPPacket() wrong package length from ip = " + receivePacket.getAddress());
                return;
            }

            byte[] dataPackageLocal = new byte[currentLength];
            System.arraycopy(dataLocal, 0, dataPackageLocal, 0, currentLength);

            byte[] incomeCrcArray = new byte[2];
            try {
                System.arraycopy(dataLocal, currentLength, incomeCrcArray, 0, 2);
            } catch (ArrayIndexOutOfBoundsException e) {
                // CRC does not fit after the package: take the last two bytes of the package
                System.arraycopy(dataLocal, currentLength - 2, incomeCrcArray, 0, 2);
            }
            int incomeCrc16 = Converter.byteArrayToInt(incomeCrcArray, false);

            CRC16 receivedCrc16 = new CRC16();
            // The CRC covers only the package bytes, never the two CRC bytes themselves.
            receivedCrc16.update(dataPackageLocal, 0, currentLength);

            if (receivedCrc16.getValue() != incomeCrc16) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleUDPPacket() CRC failed from ip = " + receivePacket.getAddress());
                return;
            }

            // only "send data" packets (id 4) are handled
            if (dataLocal[1] == 4) {
                // The whole DatagramPacket is passed on, not the trimmed dataPackageLocal copy.
                handlePacketSendingData(receivePacket, receivePacket.getAddress());
            }

        } catch (ArrayIndexOutOfBoundsException exIndexOutOfBounds) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleUDPPacket() ArrayIndexOutOfBoundsException = " + receivePacket.getAddress());
        } catch (IndexOutOfBoundsException exIndexOutOfBounds1) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleUDPPacket() IndexOutOfBoundsException = " + receivePacket.getAddress());
        }
    }
}
