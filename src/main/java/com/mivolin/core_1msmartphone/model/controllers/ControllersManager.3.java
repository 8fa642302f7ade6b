package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZoneManager;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZoneUpdater;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTaskHelper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.HandshakeTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.IpUtils;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listener for Wi-Fi scans, incoming UDP data, controller parameters, direct control, systems,
 * modes and control-group channels. It finds the controllers of the active system in the home
 * network through UDP handshakes.
 */
public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener, IDirectControlListener, ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener, ModelListener {

    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();

    private boolean isWaitingBroadcastHandshakeAnswers;

    private final Map<ControllerIdentifier, byte[]> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK = new HashMap<>();

    private String activeSystemKey = "";

    private ControllersSystem_v2 activeSystem;

    private DatagramSocket udpSocket;

    private CopyOnWriteArrayList<ControllerTask> tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<>();

    private AtomicBoolean needWork = new AtomicBoolean(false);

    private boolean startHandshakeInHomeNetworkFinished;

    private String homeNetworkSsid = "";

    private boolean needSendHandshakeAsPing = true;

    private String systemKeyForBroadcastHandshakeByIps = "";
    private boolean sentBroadcastHandshakeByIps = false;
    private long timeOfLastBroadcastHandshake = 0;

    private Context context = AppCore.getContext();

    private AtomicBoolean currentTaskCanceled = new AtomicBoolean(false);

    private final DirectControlMode MODE;


    /**
     * Runs on a daemon thread, so the caller never blocks on voice data initialisation.
     */
    private void verifyVoiceChannelsOfControllersInNewThread(final Collection<Controller> controllers){
        DaemonThread daemonThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                waitingInitVoiceData();
                // init() is called only when voice data is neither ready nor already initialising,
                // so two inits are never started at once.
                if(!VoiceData.isInit() && !VoiceData.isInitialising())
                    VoiceData.init();
                if(!VoiceData.isInit()){
                    MivoLinLogWriter.getInstance().addLog("ControllersManager verifyVoiceChannelsOfControllersInNewThread() RETURN, voiceData is not initialized");
                    return;
                }
                for(Controller curController : controllers){
                    for(Channel curChannel : curController.getChannels()){
                        // Channels that are null or have no number are skipped.
                        if(curChannel == null || curChannel.getNumber() == null)
                            continue;
                        // Only missing voice channels are created, so running this again adds no
                        // duplicates.
                        if(VoiceData.getChannelByNumber(curController.getIdentifier(), curChannel.getNumber()) == null)
                            VoiceData.createChannel(curController.getIdentifier(), curChannel.getNumber());
                    }
                }
            }
            private void waitingInitVoiceData() {
                long endTime = System.currentTimeMillis() + 3000;
                long currentTime = System.currentTimeMillis();
                // Polls every 50 ms for at most 3000 ms and stops early once needWork is cleared.
                while(!VoiceData.isInit() && endTime > currentTime && needWork.get()){
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    currentTime = System.currentTimeMillis();
                }
            }
        });
        daemonThread.start();
    }

    private LinkedHashSet<Controller> verifyChannelsGroupsOfControllersAndReturnAnyChange(Collection<Controller> controllers) {
        LinkedHashSet<Controller> updatedControllers = new LinkedHashSet<>();
        // Any exception ends the whole loop. The controllers found changed up to that point are
        // still returned.
        try{
            for(Controller curController : controllers){
                boolean updated = ControllersHelper.verifyChannelsGroupsOfControllersAndReturnWasChanged(curController,
                        ChannelsGroupsManager.getInstance().getChannelsGroupsOfChannelsOfController(curController));
                if(updated){
                    final String logMsg = "ControllersManager verifyChannelsGroupsOfControllersAndReturnAnyChange() " +
                            "curController = " + curController.getAlias() + ", identifier = " + curController.getIdentifier()
                            + ", updated == TRUE";
                    MivoLinLogWriter.getInstance().addLog(logMsg);
                    updatedControllers.add(curController);
                }
            }
        }catch (Exception e) { MivoLinLogWriter.getInstance().addLog("ControllersManager verifyChannelsGroupsOfControllersAndReturnAnyChange() Exception = " + e); }
        return updatedControllers;
    }

    /**
     * Checks each controller's guard zones against the ones stored for its identifier. Nothing is
     * returned.
     */
    private void verifyGuardZonesOfControllersAndReturnAnyChange(Collection<Controller> controllers) {
        for(Controller controller : controllers){
            GuardZoneUpdater.verifyGuardZones(controller, GuardZoneManager.getInstance().getGuardZonesOfController(controller.getIdentifier()));
        }
    }

    private void scanAvailableControllersInHomeNetwork(final String homeSsid) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager scanAvailableControllersInHomeNetwork() homeSsid = " + homeSsid);
        // Clears any earlier cancel so it cannot abort this run.
        currentTaskCanceled.set(false);
        // A scan result is awaited only when the stored connection is not the home network and the
        // phone is on some other Wi-Fi that is not a controller's SSID. No scan results may be
        // available yet either. If the home SSID is still not visible after waiting, nothing is
        // scanned.
        boolean needWait = ConnectorHelper.getStoredConnectionType(activeSystemKey) != ConnectionType.HomeNetwork;
        if(needWait){
            String currentWiFiSsid = ImWiFiManager.getInstance().getSsid();
            boolean connectedToSomeWiFi = !currentWiFiSsid.equals("");
            needWait = connectedToSomeWiFi &&
                    !currentWiFiSsid.equals(homeSsid) &&
                    !ControllersSsidHelper.isSsidOfControllerWithAnyStatus(currentWiFiSsid) &&
                    ImWiFiManager.getInstance().getAvailableNetsInfo().size() == 0;
            if(needWait) {
                waitScanResult();
                if(!isWiFiWithSsidAvailable(homeSsid))
                    return;
            }
        }

        // A scan needs the phone on the home SSID, or a stored home-network connection with the
        // network not disabled.
        boolean needScan = ImWiFiManager.getInstance().getSsid().equals(homeSsid) ||
                (ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork &&
                NetworkManager.checkNetwork(context) != NetState.Disabled);
        // Skipped while an earlier broadcast is still waiting for answers, or once any controller
        // of the active system is active.
        if(needScan &&
                !isWaitingBroadcastHandshakeAnswers &&
                ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0){
            if(udpSocket != null)
                closeUDPSocket();
            clearAllTasksQueues();
            MivoLinLogWriter.getInstance().addLog("ControllersManager scanAvailableControllersInHomeNetwork() call sendBroadcastUdpHandshake()");
            sendBroadcastUdpHandshake();
            // The flag stays set for the whole blocking wait, so a call made meanwhile does not
            // start a second broadcast.
            isWaitingBroadcastHandshakeAnswers = true;
            waitingBroadcastHandshakeAnswers();
            // Broadcast handshake tasks are dropped once the answer window is over.
            removeBroadcastTasksFromQueueEncryptMode();
            isWaitingBroadcastHandshakeAnswers = false;
            startHandshakeInHomeNetworkFinished = true;
            needSendHandshakeAsPing = true;
        }
    }

    private void waitScanResult() {
        long endTime = System.currentTimeMillis() + 20000;
        long currentTime = System.currentTimeMillis();
        // Waits at most 20000 ms for scan results, polling every 50 ms.
        currentTaskCanceled.set(false);
        while(!ImWiFiManager.getInstance().wasReceivedScanResults() && endTime > currentTime && !currentTaskCanceled.get()){
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            currentTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns at once when the stored connection is the home network and the network is not
     * disabled. Otherwise it polls every 10 ms, for up to 16000 ms, until the SSID matches or the
     * task is cancelled.
     */
    private void waitingConnectedHomeNetwork(String homeNetworkSsid) {
        if(ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork &&
                NetworkManager.checkNetwork(context) != NetState.Disabled)
            return;
        long endTime = System.currentTimeMillis() + 16000;
        long currentTime = System.currentTimeMillis();
        currentTaskCanceled.set(false);
        while(!ImWiFiManager.getInstance().getSsid().equals(homeNetworkSsid) && endTime > currentTime && !currentTaskCanceled.get()){
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            currentTime = System.currentTimeMillis();
        }
    }


    // ipMin and ipMax bound the last (signed) byte of the target addresses
    private void sendBroadcastUdpHandshakeToAllIpExceptConnected_IpRange(final byte ipMin, final byte ipMax) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendBroadcastUdpHandshakeToAllIpExceptConnected_IpRange() ipMin = " + ipMin + ", ipMax = " + ipMax);
        String currentWiFi = NetworkManager.getWiFiSSID(context);
        // Nothing is sent while the phone is on a controller's SSID. It is also skipped on a
        // failed SSID, unless the stored connection type is the home network.
        if(ControllersSsidHelper.isSsidOfControllerWithAnyStatus(currentWiFi) ||
                (NetworkManager.isFailedSsid(currentWiFi) &&
                        ConnectorHelper.getStoredConnectionType(activeSystemKey) != ConnectionType.HomeNetwork)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendBroadcastUdpHandshakeToAllIpExceptConnected_IpRange() RETURN, ssid = " + currentWiFi);
            return;
        }

        Collection<byte[]> ips;
        // A stored home-network connection with auto netmask off uses the user's netmask. Every
        // other case uses the current network.
        if(ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork &&
                !PreferencesHelper.isAutoNetMaskConnectionHomeNetwork(activeSystemKey, true))
            ips = IpUtils.getAllIpsInHomeNetwork_StoredUserNetMask(activeSystemKey);
        else
            ips = IpUtils.getAllIpsInHomeNetwork_CurrentNetwork();
        sendBroadcastUdpHandshakeToIpsExceptConnectedIps_IpRange(sortIpsByPrevConnections(ips), ipMin, ipMax);
    }

    // IPs of controllers known in the home network come first, then the remaining ones
    private LinkedHashSet<byte[]> sortIpsByPrevConnections(Collection<byte[]> ips) {
        final LinkedHashSet<byte[]> ipsOfControllersInHomeNetwork = ControllersHelper.getIpsOfControllersInHomeNetwork(getControllersOfActiveSystem());
        // LinkedHashSet keeps insertion order, so known addresses are tried first.
        LinkedHashSet<byte[]> newIps = new LinkedHashSet<>(ipsOfControllersInHomeNetwork);
        for(byte[] curIp : ips){
            boolean exist = false;
            for(byte[] curNewIp : ipsOfControllersInHomeNetwork){
                if(Arrays.equals(curIp, curNewIp)){
                    exist = true;
                    break;
                }
            }
            if(!exist)
                newIps.add(curIp);
        }
        return newIps;
    }

    private void sendBroadcastUdpHandshakeToIpsExceptConnectedIps_IpRange(final LinkedHashSet<byte[]> ips, byte ipMin, byte ipMax) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendBroadcastUdpHandshakeToIpsExceptConnectedIps_IpRange() ipMin = " + ipMin + ", ipMax = " + ipMax);
        // The packet id is set before the null check on activeSystem.
        final int packetId = createNewUdpPacketIdForIdInDb(ControllerIdentifierUtils.createBroadcast());
        setPacketIdForAllExceptConnected(packetId);
        if(activeSystem == null){
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendBroadcastUdpHandshakeToIpsExceptConnectedIps_IpRange() activeSystem == NULL, return");
            return;
        }
        byte[] ownIp = ImWiFiManager.getInstance().getOwnIp_ByteArray();
        MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager", "sendBroadcastUdpHandshakeToIpsExceptConnectedIps_IpRange() call new HandshakeTask()");
        HandshakeTask broadcastHandshakeTask = new HandshakeTask(ControllerIdentifierUtils.createBroadcast(), "ff:ff:ff:ff:ff:ff", true, getSecretKeyOfActiveSystem());
        // The task is added to the waiting list before any packet is sent.
        tasksEncryptModeWaitingAnswer.add(broadcastHandshakeTask);
        for(byte[] curIp : ips){
            // Stops partway through the addresses when needWork is cleared.
            if(!needWork.get())
                return;
            // Skips the phone's own address and addresses of already active controllers.
            if(isIpConnected(curIp, ownIp))
                continue;
            byte n4 = curIp[3];
            // Java bytes are signed: a last octet of 200 is stored as -56. ipMin and ipMax must be
            // given as signed values too.
            if(n4 < ipMin || n4 > ipMax)
                continue;
            sendTaskToController(broadcastHandshakeTask, curIp);
        }
    }

    private boolean isIpConnected(byte[] ip, byte[] ownIp) {
        if(Arrays.equals(ip, ownIp))
            return true;
        Collection<byte[]> ipsOfActiveControllers;
        // The values are copied under the lock. The comparison then runs on the copy without
        // holding the lock.
        synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
            ipsOfActiveControllers = new HashSet<>(IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.values());
        }
        for(byte[] curActiveIp : ipsOfActiveControllers)
            if(Arrays.equals(ip, curActiveIp))
                return true;
        return false;
    }

    private void sendBroadcastUdpHandshake() {
        DaemonThread daemonThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                waitingStarted();
                // Nothing is sent when the handlers are overloaded or a controller is already
                // active.
                if(isHandlersOverloaded()) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager sendBroadcastUdpHandshake() RETURN, handlers are overloaded");
                    return;
                }
                if(ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() > 0) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager sendBroadcastUdpHandshake() RETURN, ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() = " + ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size());
                    return;
                }
                MivoLinLogWriter.getInstance().addLog("ControllersManager sendBroadcastUdpHandshake() call udpInit()");
                udpInit();

                final int packetId = createNewUdpPacketIdForIdInDb(ControllerIdentifierUtils.createBroadcast());
                setPacketIdForAll(packetId);
                if(activeSystem == null)
                    return;
                // Pending broadcast tasks survive clearAllTasksQueues(). All other queued tasks
                // are discarded.
                Set<ControllerTask> broadcastTasks = ControllerTaskHelper.getBroadcastTask(tasksEncryptModeWaitingAnswer);
                clearAllTasksQueues();
                tasksEncryptModeWaitingAnswer.addAll(broadcastTasks);
                if(activeSystem == null){
                    MivoLinLogWriter.getInstance().addLog("ControllersManager sendBroadcastUdpHandshake() activeSystem == NULL, return");
                    return;
                }
                MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager", "sendBroadcastUdpHandshake() call new HandshakeTask()");
                HandshakeTask broadcastHandshakeTask = new HandshakeTask(ControllerIdentifierUtils.createBroadcast(), "ff:ff:ff:ff:ff:ff", true, getSecretKeyOfActiveSystem());
                tasksEncryptModeWaitingAnswer.add(broadcastHandshakeTask);

                // Stamped before sending. The follow-up thread reads this time to decide how long
                // to wait.
                timeOfLastBroadcastHandshake = System.currentTimeMillis();
                sendTaskToControllerByUdpBroadcast(broadcastHandshakeTask);

                // An empty key means no follow-up is pending. Setting it here keeps repeated
                // broadcasts from starting more follow-up threads. The follow-up acts only if the
                // active system is still the same.
                if(systemKeyForBroadcastHandshakeByIps.equals("")) {
                    systemKeyForBroadcastHandshakeByIps = getKeyOfActiveSystem();
                    sendBroadcastUdpHandshakeByIpsIfNecessaryAfterWaitAnswers();
                }
            }
        });
        daemonThread.start();
    }

    private void sendBroadcastUdpHandshakeByIpsIfNecessaryAfterWaitAnswers(){
        DaemonThread daemonThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                MivoLinLogWriter.getInstance().addLog("ControllersManager sendBroadcastUdpHandshakeByIpsIfNecessaryAfterWaitAnswers() start");
                // the end time moves on whenever a new broadcast handshake is sent meanwhile
                long endTime = timeOfLastBroadcastHandshake + 4000 + 100;
                long currentTime = System.currentTimeMillis();
                while(endTime > currentTime){
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    currentTime = System.currentTimeMillis();
                    // Re-read on every pass, so a newer broadcast pushes the deadline to 4100 ms
                    // after it.
                    endTime = timeOfLastBroadcastHandshake + 4000 + 100;
                }
                MivoLinLogWriter.getInstance().addLog("ControllersManager sendBroadcastUdpHandshakeByIpsIfNecessaryAfterWaitAnswers() after waiting answers for broadcast");
                String keyOfActiveSystem = getKeyOfActiveSystem();
                // Undefined mode counts as encrypt mode here.
                boolean accessPointTypeIsEncrypt = MODE.getType() == ModeType.EncryptControlling ||
                        MODE.getType() == ModeType.Undefined;
                // Per-address handshakes go out only when nobody answered the broadcast. They also
                // need a known system key and home SSID, and the same active system as when the
                // broadcast was sent.
                if(accessPointTypeIsEncrypt &&
                        ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0 &&
                        IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.size() == 0 &&
                        !keyOfActiveSystem.equals("") &&
                        !homeNetworkSsid.equals("") &&
                        systemKeyForBroadcastHandshakeByIps.equals(keyOfActiveSystem)) {
                    sentBroadcastHandshakeByIps = true;
                    MivoLinLogWriter.getInstance().addLog("ControllersManager sendBroadcastUdpHandshakeByIpsIfNecessaryAfterWaitAnswers() call sendBroadcastUdpHandshakeToAllIpExceptConnected_IpRange()");
                    // As signed bytes these are -128 and 127, the whole range, so every last octet
                    // passes the range check.
                    sendBroadcastUdpHandshakeToAllIpExceptConnected_IpRange((byte) 0x80, (byte) 0x7f);
                    // The key is cleared only after the per-address handshakes are sent.
                    systemKeyForBroadcastHandshakeByIps = "";
                }
                else{
                    MivoLinLogWriter.getInstance().addLog("ControllersManager sendBroadcastUdpHandshakeByIpsIfNecessaryAfterWaitAnswers() MODE.getType() = " + MODE.getType() +
                            ", ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() = " + ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() +
                            ", IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.size() = " + IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.size() +
                            ", keyOfActiveSystem = " + keyOfActiveSystem + ", systemKeyForBroadcastHandshakeByIps = " + systemKeyForBroadcastHandshakeByIps);
                }
            }
        });
        daemonThread.start();
    }

}
