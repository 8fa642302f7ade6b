package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.components.UdpCommandHandler;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ChannelsSettingsCommand;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTaskHelper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.GetChannelsTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.GetParametersTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.HandshakeTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.SetChannelsTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.SetParameterTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiChangeStateException;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;

public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener,
        ControllerParametersListener, IDirectControlListener, ControllersSystemListener,
        DirectControlModeListener, ControlGroupChannelsListener, ModelListener {

    private final ConcurrentHashMap<ControllerIdentifier, Integer> UDP_PACKET_IDS_BY_IDS_IN_DB =
            new ConcurrentHashMap<>();
    private final ConcurrentHashMap<ControllerIdentifier, Integer> LAST_CHANNELS_PACKET_IDS =
            new ConcurrentHashMap<>();
    private final ConcurrentHashMap<ControllerIdentifier, Integer> LAST_PARAMS_PACKET_IDS =
            new ConcurrentHashMap<>();

    /**
     * Controllers in this set keep their own packet ids in setPacketIdForAllExceptConnected. While
     * it is non-empty in EncryptControlling mode, a disconnect may skip the rescan.
     */
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM =
            new CopyOnWriteArraySet<>();

    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE =
            new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<UdpCommandHandler> UDP_HANDLERS =
            new CopyOnWriteArrayList<>();

    private ControllersSystem_v2 activeSystem;

    private String activeSystemKey = "";

    private boolean startHandshakeInHomeNetworkFinished;
    private boolean startHandshakeInHomeNetworkRunning;

    private boolean isWaitingBroadcastHandshakeAnswers;
    /**
     * Tasks sent and waiting for an answer. addHandshakeTaskAsPing checks this list so it does not
     * send a second ping to the same controller.
     */
    private CopyOnWriteArrayList<ControllerTask> tasksEncryptModeWaitingAnswer =
            new CopyOnWriteArrayList<>();

    /**
     * Starts false. While false, nothing is sent and the mobile internet check does not run.
     */
    private AtomicBoolean needWork = new AtomicBoolean(false);

    /**
     * Starts undefined. While undefined, mesh-wide requests return early and -32 tasks are not
     * suppressed.
     */
    private ControllerIdentifier identifierOfConnectedController =
            ControllerIdentifierUtils.createUndefined();

    private Context context = AppCore.getContext();

    private final DirectControlMode MODE;

    private DaemonThread threadCheckMobileInternetDuringConnectedControllerNetwork;



    /**
     * Sending needs needWork set and a network state other than Disabled. Otherwise the task is
     * dropped without being failed. Byte 3 of the key is read only for direct tasks and for code
     * -32.
     */
    private void sendTaskToController(ControllerTask task, byte key[]) {

        if (!needWork.get()) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager "
                    + "sendTaskToController() RETURN, needWork = false");
            return;
        }
        if (NetworkManager.checkNetwork(context) == NetState.Disabled) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager "
                    + "sendTaskToController() RETURN, NetState.Disabled");
            return;
        }
        // A direct task whose key byte 3 is 0xFF would go to the broadcast address, so it is
        // failed here, unless server UDP is used for that controller instead of MQTT.
        if (ControllerTaskHelper.isDirectTask(task) && (key[3] == (byte) 0xFF)
                && !useServerUdpInsteadMqtt(task.getControllerIdentifier())) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager "
                    + "sendTaskToController() RETURN, FAILED send task, DIRECT task to broadcast ip, "
                    + "task.getCommandCode() = " + String.format("%02X ", task.getCommandCode())
                    + " " + task.getCommandCode());
            task.failed();
            return;
        }
        // In EncryptControlling mode a code -32 task (the code addHandshakeTaskAsPing uses for
        // handshakes) aimed at a controller other than the connected one is marked confirmed and
        // never sent. While the connected identifier is undefined, such tasks go out normally.
        if (MODE.getType() == ModeType.EncryptControlling
                && ((int)task.getCommandCode() == (int)(byte)0xE0)) {

            if (!identifierOfConnectedController.isUndefined()
                    && !identifierOfConnectedController.equals(task.getControllerIdentifier())) {

                task.setConfirmed(true);

                return;
            }
        }

        int udpPacketId;
        // -2 marks a task with no packet id yet. Only such tasks get a new id, taken from the
        // counter of the identifier that getIdentifierForUdpPacketId maps the controller to.
        if (task.getUdpPacketId() == -2) {
            udpPacketId = increaseAndReturnUdpPacketIdForMacByIdentifierOfConnectedController(
                    getIdentifierForUdpPacketId(task.getControllerIdentifier()));
            task.setUdpPacketId(udpPacketId);
        }
        byte[] commandDataForSending = task.getCommandDataForSending();
        int dataLen = task.getDataLength();

        final UDPPacket_v1 udpPacket = new UDPPacket_v1();
        udpPacket.setDataLength(dataLen);

        getMacByControllerIdentifier(task.getControllerIdentifier());

        // Code -25 marks the home network data as sent for the active system's key. This is
        // skipped when no system is active.
        if (task.getCommandCode() == -25) {

            if (activeSystem != null) {
                PreferencesHelper.setWasSentHomeNetworkData(activeSystemKey, true);
            }
        }

        boolean isSended = sendUDPCommand(getKeyOfActiveSystem(), task.getControllerIdentifier(),
                key, (byte) 4,
                commandDataForSending, udpPacket, false);

        if (!isSended) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager "
                    + "sendTaskToController() sent FAILED");
        }
        // Only a successful send marks the task as sent and records its packet id. A failed send
        // is only logged.
        if (isSended) {
            task.hasBeenSent();

            handleTaskSentSuccess(task);
        }

        // After a -32 broadcast, every controller id known in the maps is moved to this task's
        // packet id, so all controllers continue from the same id.
        if (task.getCommandCode() == -32
                && (key[3] == (byte) 0xFF)) { // sent to broadcast ip

            // change packet id for all controllers
            if (task.getControllerIdentifier().isBroadcast()) {

                setPacketIdForAll(task.getUdpPacketId());
            }
        }
    }

    /**
     * Records the last packet id of channel and parameter tasks, keyed the same way the id counter
     * is keyed. Other task types leave these maps unchanged.
     */
    private void handleTaskSentSuccess(ControllerTask task) {

        if (task instanceof SetChannelsTask || task instanceof GetChannelsTask) {

            ControllerIdentifier id = getIdentifierForUdpPacketId(
                    task.getControllerIdentifier());

            LAST_CHANNELS_PACKET_IDS.put(id, task.getUdpPacketId());
        }
        else if (task instanceof SetParameterTask || task instanceof GetParametersTask) {

            ControllerIdentifier id = getIdentifierForUdpPacketId(
                    task.getControllerIdentifier());

            LAST_PARAMS_PACKET_IDS.put(id, task.getUdpPacketId());
        }
    }
    //////////////////////////////// PACKET IDS //////////////////////////////////

    private void setPacketIdForAllExceptConnected(int packetId) {

        // Every controller in ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM is skipped and keeps its own
        // ids. The general map is updated even when no system is active.
        synchronized (UDP_PACKET_IDS_BY_IDS_IN_DB) {

            // general udp packet id
            Set<ControllerIdentifier> keys = UDP_PACKET_IDS_BY_IDS_IN_DB.keySet();
            for (ControllerIdentifier key : keys) {

                if (!ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(key)) {

                    // Writing to existing keys while iterating a ConcurrentHashMap key set is
                    // allowed. The iterator is weakly consistent and throws no
                    // ConcurrentModificationException.
                    UDP_PACKET_IDS_BY_IDS_IN_DB.put(key, packetId);
                }
            }

            LinkedHashSet<ControllerIdentifier> controllerIds =
                    getIdsInDbOfControllersOfActiveSystem();
            // Without an active system only the general map changes. The channel and parameter
            // maps are left as they were.
            if (activeSystem == null) {

                return;
            }

            // for channels
            for (ControllerIdentifier identifier : controllerIds) {

                if (!ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(identifier)) {

                    LAST_CHANNELS_PACKET_IDS.put(identifier, packetId);
                }
            }

            // for params
            for (ControllerIdentifier identifier : controllerIds) {

                if (!ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(identifier)) {

                    LAST_PARAMS_PACKET_IDS.put(identifier, packetId);
                }
            }
        }
    }

    /**
     * Set packet id for all controller ids that are in db.
     * @param packetId Packet Id.
     */
    private void setPacketIdForAll(int packetId) {

        // The lock on the general map covers all three maps, so a bulk update is not interleaved
        // with another bulk update.
        synchronized (UDP_PACKET_IDS_BY_IDS_IN_DB) {

            // general udp packet id
            for (ControllerIdentifier key : UDP_PACKET_IDS_BY_IDS_IN_DB.keySet()) {

                UDP_PACKET_IDS_BY_IDS_IN_DB.put(key, packetId);
            }

            LinkedHashSet<ControllerIdentifier> controllerIds =
                    getIdsInDbOfControllersOfActiveSystem();
            if (activeSystem == null) {

                return;
            }

            // for channels
            for (ControllerIdentifier identifier : controllerIds) {

                LAST_CHANNELS_PACKET_IDS.put(identifier, packetId);
            }

            // for params
            for (ControllerIdentifier identifier : controllerIds) {

                LAST_PARAMS_PACKET_IDS.put(identifier, packetId);
            }
        }
    }

    public void onReceiveWiFiInfo(String ssid, String bssid, int rssi) {

        String formattedSsid = NetworkManager.formatSsid(ssid);
        if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid)) {

            if (PreferencesHelper.needNotifyUserAboutMobileInternetDuringConnectedControllerNetwork()
                    && !PreferencesHelper.wasNotifyUserAboutMobileInternetDuringConnectedControllerNetwork()) {

                notifyUserMobileInternetDuringConnectedControllerNetworkInNecessary();
            }
        }

        // Being on an activated controller's own network ends the home network handshake phase and
        // the wait for broadcast handshake answers.
        if (ControllersSsidHelper.isSsidOfActivatedControllerWithNetworkDEVICE1M(formattedSsid)) {

            startHandshakeInHomeNetworkFinished = true;
            startHandshakeInHomeNetworkRunning = false;

            isWaitingBroadcastHandshakeAnswers = false;
        }

        // The BSSID is also compared without colons and in upper case, because the active system
        // may store macs in either form. A null bssid throws here.
        String formattedBssid = bssid.toUpperCase().replace(":", "");

        // Only a controller network stronger than -80 dBm counts. If it does not belong to the
        // active system, controller networks are disabled on the device and the other networks are
        // enabled again.
        if ((MODE.getType() == ModeType.EncryptControlling)
                && ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid)
                && (rssi > -80)) {

            if (activeSystem != null
                    && !(activeSystem.getControllersMac().contains(bssid) ||
                        activeSystem.getControllersMac().contains(formattedBssid))) {

                disableNetworksOfControllersAtDevice();

                try {
                    ImWiFiManager.enableAllNetworksExceptNetworkDevices();
                }
                catch (WiFiChangeStateException e) {

                    MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveWiFiInfo() "
                            + "WiFiChangeStateException = " + e);

                    Control.getInstance().handleWiFiChangeStateException(e);
                }
            }
        }
    }

    private void notifyUserMobileInternetDuringConnectedControllerNetworkInNecessary() {

        // At most one checker runs at a time. The thread clears this field when it ends, so a
        // later call can start a new one.
        if (threadCheckMobileInternetDuringConnectedControllerNetwork == null
                || !threadCheckMobileInternetDuringConnectedControllerNetwork.isAlive()) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    long intervalTime = (long) 1000;
                    long finishTime = System.currentTimeMillis() + intervalTime;
                    long curTime = System.currentTimeMillis();
                    // The wait is about 1000 ms, polled every 50 ms (about 20 polls), so it ends
                    // early once needWork turns false.
                    while (finishTime > curTime && needWork.get()) {

                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        curTime = System.currentTimeMillis();
                    }

                    if (needWork.get()) {
                        checkMobileInternetIfConnectedToControllerNetwork();
                    }

                    threadCheckMobileInternetDuringConnectedControllerNetwork = null;
                }
            };
            threadCheckMobileInternetDuringConnectedControllerNetwork = new DaemonThread(runnable);
            threadCheckMobileInternetDuringConnectedControllerNetwork.start();
        }
    }

    /**
     * Notifies only while still on a controller network and when mobile data is on or more than
     * one network is connected. Each path checks the already-notified flag first.
     */
    private void checkMobileInternetIfConnectedToControllerNetwork() {

        String ssid = ImWiFiManager.getInstance().getSsid();
        if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid)) {

            if (NetworkManager.isGprsConnected(context)
                    || NetworkManager.isConnectedMoreThanOneNetwork(context)) {

                if (!PreferencesHelper.wasNotifyUserAboutMobileInternetDuringConnectedControllerNetwork()) {

                    Control.getInstance().notifyUserAboutMobileInternetDuringConnectedControllerNetwork();
                }
            }
        }
    }

    /**
     * A lost network that is not a controller network and not the one being connected to is
     * handled without a rescan, but only in EncryptControlling mode with active controllers. Every
     * other case rescans.
     */
    public void onNetworkBecameDisconnected(String ssid) {

        ssid = NetworkManager.formatSsid(ssid);
        if (!ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid)) {

            String connectingSSID = NetworkManager.formatSsid(
                    ImWiFiManager.getInstance().getConnectingSsid());
            if (!connectingSSID.equals(ssid)) {

                if ((MODE.getType() == ModeType.EncryptControlling)) {

                    if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() != 0) {

                        ImWiFiManager.getInstance().onNetworkBecameNotAvailable(ssid);

                        stopCurConnectionIfNecessary(ssid);

                        return;
                    }
                }
            }
        }

        scanWiFi();
    }

    /**
     * If the disconnected network is the one whose connection is in process (and no mac is set),
     * then stop that connection.
     * @param ssid SSID of a disconnected network.
     */
    private void stopCurConnectionIfNecessary(String ssid) {

        ssid = NetworkManager.formatSsid(ssid);
        String connectingSSID = ImWiFiManager.getInstance().getConnectingSsid();
        String connectingBSSID = ImWiFiManager.getInstance().getConnectingMac();
        if (connectingSSID.equals(ssid)
                && connectingBSSID.equals("")) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager "
                    + "stopCurConnectionIfNecessary() call Connector.getInstance().stopPrevConnection()"
                    + ", connectingSsid = " + connectingSSID
                    + ", connectingMac = " + connectingBSSID);

            Connector.getInstance().stopPrevConnection();

        }
    }

    /**
     * No ping is queued if a -32 task for this controller or for broadcast is already queued, if
     * the controller is unknown, or if a handshake to it is still waiting for an answer.
     */
    private void addHandshakeTaskAsPing(ControllerIdentifier controllerIdentifier) {

        if (isHandlersOverloaded()) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager "
                    + "addHandshakeTaskAsPing() RETURN, handlers are overloaded");
            return;
        }

        // Any exception while building the ping is logged and swallowed, and no task is queued.
        try {
            // if an equal task exists, then finish
            if (ControllerTaskHelper.isTaskSameTypeOfController(
                    TASKS_FOR_SEND_ENCRYPT_MODE, controllerIdentifier,
                    (byte) -32)

                    || ControllerTaskHelper.isTaskSameTypeOfController(
                    TASKS_FOR_SEND_ENCRYPT_MODE, ControllerIdentifierUtils.createBroadcast(),
                    (byte) -32)) {

                return;
            }

            if (getControllerByIdentifier(controllerIdentifier) == null) {

                return;
            }

            // if handshake task has been sent
            if (ControllerTaskHelper.isTaskSameTypeOfController(
                    tasksEncryptModeWaitingAnswer, controllerIdentifier,
                    (byte) -32)) {

                return;
            }

            // The packet id is renewed before the mac check, so it changes even when the method
            // then returns without queuing a task.
            createNewUdpPacketIdForIdInDb(getIdentifierForUdpPacketId(controllerIdentifier));

            SecretKey key = getSecretKeyOfActiveSystem();

            String mac = getMacByControllerIdentifier(controllerIdentifier);
            // A controller whose mac resolves to all zeros gets no ping.
            if (mac.equals("00:00:00:00:00:00")) {

                return;
            }

            MivoLinLogWriter.getInstance().addLog("ControllersManager addHandshakeTaskAsPing() "
                    + "call new HandshakeTask() controllerIdentifier = " + controllerIdentifier
                    + ", mac = " + mac);

            HandshakeTask handshakeTask = new HandshakeTask(controllerIdentifier, mac,
                    true, key);
            handshakeTask.setPing(true);

            TASKS_FOR_SEND_ENCRYPT_MODE.add(handshakeTask);
        }
        catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager addHandshakeTaskAsPing() "
                    + "Exception = " + e);
        }
    }

    /**
     * Handlers count as overloaded once any non-E6 handler holds more than 5 commands, that is 6
     * or more.
     */
    private boolean isHandlersOverloaded() {

        synchronized (UDP_HANDLERS) {

            for (UdpCommandHandler handler : UDP_HANDLERS) {

                // e6 handlers are not counted
                if (!handler.isE6() && handler.getCommandsCount() > 5) {

                    return true;
                }
            }
        }

        return false;
    }

    // for send in encrypt mode
    private void getChannelsForAllControllersInMesh(boolean ping) {

        // Needs an active system and a known connected controller. A single broadcast request to
        // ff:ff:ff:ff:ff:ff asks the whole mesh for its channels.
        if (activeSystem == null) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager "
                    + "getChannelsForAllControllersInMesh() activeSystem == NULL, return");
            return;
        }

        if (identifierOfConnectedController.isUndefined()) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager "
                    + "getChannelsForAllControllersInMesh() identifierOfConnectedController is EMPTY, return");
            return;
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager "
                + "getChannelsForAllControllersInMesh() call setModeType(ModeType.EncryptControlling)");
        // The mode switches before the key check, so it changes even when a missing key means
        // nothing is queued.
        setModeType(ModeType.EncryptControlling);

        SecretKey key = getSecretKeyOfActiveSystem();
        if (key == null) {

            return;
        }

        ControllerIdentifier identifier = ControllerIdentifierUtils.createBroadcast();
        GetChannelsTask task = new GetChannelsTask(identifier, "ff:ff:ff:ff:ff:ff", key);
        task.setPing(ping);
        TASKS_FOR_SEND_ENCRYPT_MODE.add(task);

        // remove the broadcast task from the queue after a delay
        removeBroadcastTaskFromQueueWithDelayForWaitingAnswer(task.getCommandCode());
    }

    /**
     * Returns true once any controller of the active system has channel groups data. The flag is
     * set per matching controller whether or not that call queued a task.
     */
    private boolean getChannelsSettingsForAllControllersInMeshAndReturnIsAnyCommandSend() {

        if (activeSystem == null) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager "
                    + "getChannelsSettingsForAllControllersInMeshAndReturnIsAnyCommandSend() "
                    + "activeSystem == NULL, return");
            return false;
        }

        if (identifierOfConnectedController.isUndefined()) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager "
                    + "getChannelsSettingsForAllControllersInMeshAndReturnIsAnyCommandSend() "
                    + "identifierOfConnectedController is UNDEFINED, return");
            return false;
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager "
                + "getChannelsSettingsForAllControllersInMeshAndReturnIsAnyCommandSend() "
                + "call setModeType(ModeType.EncryptControlling)");
        setModeType(ModeType.EncryptControlling);

        boolean isAnyCommandSend = false;
        LinkedHashSet<Controller> controllers = getControllersOfActiveSystem();
        for (Controller controller : controllers) {

            if (ControllersHelper.isChannelsGroupsData(controller.getType())) {

                getChannelsSettings_ChannelsGroupsData(controller, identifierOfConnectedController);

                isAnyCommandSend = true;
            }
        }

        return isAnyCommandSend;
    }

    private void getChannelsSettings_ChannelsGroupsData(Controller controller,
                                                        ControllerIdentifier connectedControllerIdentifier) {

        if (controller == null) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager "
                    + "getChannelsSettings_ChannelsGroupsData() RETURN, controller == NULL");
            return;
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager "
                + "getChannelsSettings_ChannelsGroupsData() controller = " + controller.getIdentifier());

        SecretKey key = getSecretKeyOfActiveSystem();
        if (key == null) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager "
                    + "getChannelsSettings_ChannelsGroupsData() RETURN, key == NULL");
            return;
        }

        // All four payloads are empty, so the command carries only sub-code 2, the controller's
        // identifier and mac, and the key.
        byte channelsAdded[] = new byte[0];
        byte channelId[] = new byte[0];
        byte dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded[] = new byte[0];
        byte plusMacAddressWithoutSemicolons[] = new byte[0];

        MivoLinLogWriter.getInstance().addLog("ControllersManager "
                + "sendChannelActivationCommand() getChannelsSettings_ChannelsGroupsData = "
                + Converter.bytesToHex(channelsAdded)
                + ", dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded.length = 0");

        // add command to queue.
        ChannelsSettingsCommand task = new ChannelsSettingsCommand(controller.getIdentifier(),
                controller.getMAC(), (byte) 2,
                channelsAdded,
                channelId,
                dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded,
                key,
                plusMacAddressWithoutSemicolons);

        TASKS_FOR_SEND_ENCRYPT_MODE.add(task);

        // The only shown caller passes identifierOfConnectedController itself, so the delayed
        // removal is scheduled unless that field changes in between.
        if (connectedControllerIdentifier.equals(identifierOfConnectedController)) {

            // remove the broadcast task from the queue after a delay
            removeBroadcastTaskFromQueueWithDelayForWaitingAnswer(task.getCommandCode());
        }
    }

}
