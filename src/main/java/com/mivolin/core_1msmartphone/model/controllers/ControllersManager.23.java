package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.net.DatagramPacket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;

public class ControllersManager implements WiFiScanListener,
        ReceivingUDPDataListener, ControllerParametersListener,
        IDirectControlListener, ControllersSystemListener,
        DirectControlModeListener, ControlGroupChannelsListener, ModelListener {

    private boolean startHandshakeInHomeNetworkRunning;
    private boolean startHandshakeInHomeNetworkFinished;
    private boolean needAddControllerAfterConnectionToItsNetwork;

    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();

    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP = new HashMap<>();

    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE = new HashMap<>();

    private final CopyOnWriteArraySet<ControllerIdentifier> CONTROLLERS_RECEIVED_CHANNELS = new CopyOnWriteArraySet<>();

    private final CopyOnWriteArrayList<DatagramPacket> RECEIVED_UDP_PACKETS = new CopyOnWriteArrayList<>();
    // очередь для отправки в Encrypt Mode
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<>();
    // очередь для отправки в Decrypt Mode
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_DECRYPT_MODE = new CopyOnWriteArrayList<>();
    // очередь для кодов задач пришедших несколькими фрагментами
    private final CopyOnWriteArrayList<Byte> PENDING_FRAGMENT_TASK_CODES = new CopyOnWriteArrayList<>();

    private final Map<ControllerIdentifier, byte[]> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK = new HashMap<>();

    private ControllersSystem_v2 activeSystem;
    private String activeSystemKey = "";

    private Controller activeController;

    private ControllingType controllingType;

    private CopyOnWriteArrayList<ControllerTask> tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ControllerTask> answersForControllerCommand = new CopyOnWriteArrayList<>();

    private Set<String> controllersMacsSetKey = new HashSet<>();

    private Set<ControllerIdentifier> gotParametersControllersIdentifiers = new HashSet<>();

    private boolean userAllowToTurnOnWiFi = false; // выставляется в true, когда пользователь разрешает

    private ControllerIdentifier identifierOfControllerForDirectConnection = ControllerIdentifierUtils.createUndefined();
    private ControllerIdentifier identifierOfControllerForAdding = ControllerIdentifierUtils.createUndefined();

    private boolean needWaitWiFiScan = false;

    private Context context = AppCore.getContext();

    private AtomicBoolean currentTaskCanceled = new AtomicBoolean(false);

    private final DirectControlMode MODE;

    @Override
    public void onUserAllowToTurnOnWiFi() {
        // Runs on a daemon thread, so the caller is not blocked by the Wi-Fi wait of up to 10
        // seconds.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                userAllowToTurnOnWiFi = true;

                if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0) {
                    NetworkManager.turnOnWiFi(context);

                    // Resets the cancel flag so that a cancel left from an earlier task does not
                    // end this wait.
                    currentTaskCanceled.set(false);

                    // Polls every 5 ms for up to 10000 ms until a non-empty SSID is reported, or
                    // until another thread sets currentTaskCanceled.
                    long timeout = System.currentTimeMillis() + 10000;
                    long ct = System.currentTimeMillis();
                    while (ImWiFiManager.getInstance().getSsid().equals("") &&
                            timeout > ct &&
                            !currentTaskCanceled.get()) {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        ct = System.currentTimeMillis();
                    }

                    // Checks the active set again, because controllers may have become active
                    // during the wait. Without this check a second first handshake would start.
                    if (!ImWiFiManager.getInstance().getSsid().equals("") &&
                            ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0) {
                        sendFirstHandshake();
                    }
                }
            }
        }).start();
    }

    private void sendFirstHandshake() {
        startHandshakeInHomeNetworkRunning = true;
        startHandshakeInHomeNetworkFinished = false;

        waitingStarted();

        // Sockets are closed before udpInit(), so the handshake starts on newly initialised
        // sockets.
        closeUDPSockets();

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendFirstHandshake() call udpInit()");
        udpInit();

        // In Decrypt mode, or when controllers are already active, the queued tasks are left in
        // place.
        if (this.MODE.getType() != ModeType.Decrypt &&
                ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0) {
            clearAllTasksQueues();
        }

        try {
            if (activeSystem != null) {
                // A system with no stored controller MACs can only be reached by a broadcast
                // handshake.
                if (activeSystem.getControllersMac().size() == 0) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager sendFirstHandshake() call sendBroadcastUdpHandshake()");
                    sendBroadcastUdpHandshake();
                } else {
                    String homeSsid = getHomeNetworkSsidOfActiveSystem();

                    // With no scan results and no pending scan, the device's last stored scan
                    // results are loaded, so the Wi-Fi availability checks below have data to use.
                    if (ImWiFiManager.getInstance().getAvailableNetsInfo().size() == 0 &&
                            !needWaitWiFiScan)
                        ImWiFiManager.getInstance().updateNetsInfoByLastStoredScanResultsAtDevice();

                    // A visible Wi-Fi of the active controller takes precedence over the home
                    // network: status is requested from that controller directly.
                    if (activeController != null &&
                            isWiFiOfControllerAvailable(activeController.getIdentifier())) {
                        setModeType(ModeType.EncryptControlling);
                        MivoLinLogWriter.getInstance().addLog("ControllersManager sendFirstHandshake() call getControllerStatus()");
                        getControllerStatus(activeController.getIdentifier());
                    } else if (isConnectedToHomeNetworkOfActiveSystem()) {
                        MivoLinLogWriter.getInstance().addLog("ControllersManager sendFirstHandshake() call 1 scanAvailableControllersInHomeNetwork()");
                        scanAvailableControllersInHomeNetwork(homeSsid);
                    } else if (!homeSsid.equals("") &&
                        ImWiFiManager.getInstance().getSsid().equals(homeSsid) &&
                            (activeController == null ||
                                    !isWiFiOfControllerAvailable(activeController.getIdentifier()))) {
                        MivoLinLogWriter.getInstance().addLog("ControllersManager sendFirstHandshake() call 2 scanAvailableControllersInHomeNetwork()");
                        scanAvailableControllersInHomeNetwork(homeSsid);
                    }

                    // Encrypt controlling is set, and status is requested from all system
                    // controllers, when the phone is on a controller's own SSID, when no home SSID
                    // is stored, or when the active controller's Wi-Fi is visible. The home
                    // network IPs are dropped first.
                    if (this.MODE.getType() != ModeType.Decrypt)
                        if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ImWiFiManager.getInstance().getSsid()) ||
                                (homeSsid.equals("") ||
                                        (activeController != null &&
                                                isWiFiOfControllerAvailable(activeController.getIdentifier())))) {
                            MivoLinLogWriter.getInstance().addLog("ControllersManager sendFirstHandshake() call setModeType(ModeType.EncryptControlling)");

                            setModeType(ModeType.EncryptControlling);

                            synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
                                IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.clear();
                            }

                            MivoLinLogWriter.getInstance().addLog("ControllersManager sendFirstHandshake() call getControllersStatus()");
                            getControllersStatus(getControllersOfActiveSystem());
                        }
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendFirstHandshake() Exception = " + e);
            return;
        }

        leftOnlySystemControllersAsActive();

        // A new set is assigned rather than cleared, so holders of the old reference keep their
        // contents.
        gotParametersControllersIdentifiers = new HashSet<>();

        startHandshakeInHomeNetworkFinished = true;
        startHandshakeInHomeNetworkRunning = false;
    }

    /**
     * True when the current SSID equals the stored non-empty home SSID, or when the stored
     * connection type is HomeNetwork and the network is not Disabled.
     */
    public boolean isConnectedToHomeNetworkOfActiveSystem() {
        String homeSsid = getHomeNetworkSsidOfActiveSystem();
        return (!homeSsid.equals("") &&
                ImWiFiManager.getInstance().getSsid().equals(homeSsid)) ||
                (ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork &&
                        NetworkManager.checkNetwork(context) != NetState.Disabled);
    }

    /**
     * Same rule as isConnectedToHomeNetworkOfActiveSystem(), for any system key and without an
     * instance.
     */
    public static boolean isConnectedToHomeNetwork(String systemKey) {
        String homeSsid = ControllersSystemsManager.getInstance().getHomeNetworkSsid(systemKey);
        return (!homeSsid.equals("") &&
                ImWiFiManager.getInstance().getSsid().equals(homeSsid)) ||
                (ConnectorHelper.getStoredConnectionType(systemKey) == ConnectionType.HomeNetwork &&
                        NetworkManager.checkNetwork(AppCore.getContext()) != NetState.Disabled);
    }

    /**
     * Keeps only controllers that are both in the active set and stored for the active system. The
     * handshake time is taken from the direct map first, then the UDP map, else the current time.
     * Both handshake maps are then rewritten with the same merged times. For example, a controller
     * found only in the UDP map at 1000 ends with 1000 in both maps.
     */
    private void leftOnlySystemControllersAsActive() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager leftOnlySystemControllersAsActive() ");
        // ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM is locked first and each map inside it, the same
        // nesting used elsewhere in this method.
        synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM) {
            Map<ControllerIdentifier, Long> temp = new HashMap<>();

            Set<ControllerIdentifier> allowedControllersIdentifiers = getIdsInDbOfControllersOfActiveSystem();

             Set<ControllerIdentifier> newGotChannelsControllersIdentifies = new HashSet<>();

            if (activeSystem == null) {
                ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.clear();
                synchronized (CONTROLLERS_RECEIVED_HANDSHAKE) {
                    CONTROLLERS_RECEIVED_HANDSHAKE.clear();
                }
                synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP) {
                    CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.clear();
                }
                CONTROLLERS_RECEIVED_CHANNELS.clear();
                controllingType = ControllingType.None;
                synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
                    IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.clear();
                }
            } else {
                for (ControllerIdentifier controllerIdentifier : ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM) {
                    if (allowedControllersIdentifiers.contains(controllerIdentifier)) {
                        Long handshake = null;
                        synchronized (CONTROLLERS_RECEIVED_HANDSHAKE) {
                            handshake = CONTROLLERS_RECEIVED_HANDSHAKE.get(controllerIdentifier);
                        }
                        if (handshake == null) {
                            synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP) {
                                handshake = CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.get(controllerIdentifier);
                            }
                            // A kept controller with no recorded handshake in either map is
                            // stamped with the current time.
                            handshake = handshake == null ? System.currentTimeMillis() : handshake;
                        }
                        temp.put(controllerIdentifier, handshake);
                    }
                }

                // Channel receipt is kept only for controllers whose MAC still belongs to the
                // active system.
                for (ControllerIdentifier controllerIdentifier : CONTROLLERS_RECEIVED_CHANNELS) {
                    String mac = getMacByControllerIdentifier(controllerIdentifier);
                    if (activeSystem.getControllersMac().contains(mac))
                        newGotChannelsControllersIdentifies.add(controllerIdentifier);
                }

                ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.clear();
                long ct = System.currentTimeMillis();

                synchronized (CONTROLLERS_RECEIVED_HANDSHAKE) {
                    CONTROLLERS_RECEIVED_HANDSHAKE.clear();
                    CONTROLLERS_RECEIVED_HANDSHAKE.putAll(temp);
                }

                synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP) {
                    CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.clear();
                    CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.putAll(temp);
                }

                CONTROLLERS_RECEIVED_CHANNELS.clear();
                CONTROLLERS_RECEIVED_CHANNELS.addAll(newGotChannelsControllersIdentifies);

                ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.addAll(temp.keySet());
                if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0)
                    controllingType = ControllingType.None;

                // Home network IPs are kept only for controllers that stay active; the copy is
                // taken before clearing so the kept entries can be read back.
                synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
                    Map<ControllerIdentifier, byte[]> controllersIpsCopy = new HashMap<>(IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK);

                    IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.clear();
                    for (ControllerIdentifier controllerIdentifier : temp.keySet()) {
                        byte[] ip = controllersIpsCopy.get(controllerIdentifier);
                        if (ip != null)
                            IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.put(controllerIdentifier, ip);
                    }
                }
            }
        }

        // Control is notified after the lock is released, based on the final size of the active
        // set.
        if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0) {
            Control.getInstance().onDisconnectedFromAllControllersOfSystem();
        } else {
            Control.getInstance().onConnectedToAnyControllerOfSystem();
        }
    }

    private void clearAllTasksQueues() {
        TASKS_FOR_SEND_DECRYPT_MODE.clear();
        TASKS_FOR_SEND_ENCRYPT_MODE.clear();

        // The two answer lists are replaced, not cleared, so holders of the old lists keep their
        // snapshot while new tasks go to fresh lists.
        tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<>();
        answersForControllerCommand = new CopyOnWriteArrayList<>();

        PENDING_FRAGMENT_TASK_CODES.clear();

        RECEIVED_UDP_PACKETS.clear();
    }

    @Override
    public synchronized void tryAddControllerToSystem(final ControllersSystem_v2 system,
                                                      final ControllerIdentifier controllerIdentifier) {
        // Without the add/remove permission, nothing changes: no mode switch and no thread.
        if (!ControllersPermissionsHelper.isAddRemoveControllersPermission(system.getPermissions())) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager tryAddControllerToSystem() RETURN, AddRemoveControllers permission is not granted");
            return;
        }

        Control.getInstance().onControllersAddingToSystemStarted();

        MivoLinLogWriter.getInstance().addLog("ControllersManager tryAddControllerToSystem() call setModeType(ModeType.Decrypt), controllerIdentifier = " + controllerIdentifier);

        // Decrypt mode is set on the calling thread before the worker starts, so it is already in
        // effect while the worker runs.
        setModeType(ModeType.Decrypt);

        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // Set before the null check, so it holds this identifier even when no controller
                // is found.
                identifierOfControllerForAdding = controllerIdentifier;

                Controller controllerForAdding = getControllerForAddingToActiveSystem(controllerIdentifier);
                if (controllerForAdding == null) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager tryAddControllerToSystem() RETURN, controllerForAdding = NULL, controllerIdentifier = " + String.valueOf(controllerIdentifier));
                    return;
                }

                String currentSsid = NetworkManager.getWiFiSSID(context);
                String controllerSsidIsShowingNow = ControllersSsidHelper.getControllerMacBySsid(currentSsid);

                MivoLinLogWriter.getInstance().addLog("ControllersManager tryAddControllerToSystem() ssid = " + currentSsid + ", mac = " + controllerSsidIsShowingNow);

                // The key is sent directly only when the phone is on the not-activated SSID of
                // this same controller. The MACs are compared in formatMac form.
                if (ControllersSsidHelper.isSsidOfNotActivatedController(currentSsid) &&
                        controllerSsidIsShowingNow.equals(ControllersHelper.formatMac(controllerForAdding.getMAC()))) {
                    SecretKey secretKey = system.getSecretKey();
                    MivoLinLogWriter.getInstance().addLog("ControllersManager tryAddControllerToSystem() call setKeyForController()");
                    setKeyForController(system, controllerIdentifier, secretKey);
                } else {
                    // Otherwise the connector is asked to switch networks, and the flag marks that
                    // adding must continue once connected.
                    needAddControllerAfterConnectionToItsNetwork = true;
                    identifierOfControllerForDirectConnection = controllerIdentifier;
                    Connector.getInstance().setNeedTryConnect(true);
                    Connector.getInstance().changeConnectionIfNecessary();
                }
            }
        }).start();
    }

    public void setNeedAddControllerAfterConnectionToItsNetwork(boolean need) {
        needAddControllerAfterConnectionToItsNetwork = need;
    }

    /**
     * Re-sends the system's current key to every controller of the system; a null system is
     * ignored.
     */
    @Override
    public void onSystemPasswordChanged(ControllersSystem_v2 system) {
        if (system == null)
            return;

        MivoLinLogWriter.getInstance().addLog("ControllersManager onSystemPasswordChanged() call setModeType(ModeType.EncryptControlling)");
        setModeType(ModeType.EncryptControlling);

        // Reset before the loop, so it starts empty for this key round.
        controllersMacsSetKey = new HashSet<>();

        String systemKey = system.getKey();
        SecretKey secretKey = system.getSecretKey();

        for (ControllerIdentifier controllerIdentifier : getIdentifiersOfControllersOfSystem(systemKey)) {
            setKeyForController(system, controllerIdentifier, secretKey);
        }
    }
}
