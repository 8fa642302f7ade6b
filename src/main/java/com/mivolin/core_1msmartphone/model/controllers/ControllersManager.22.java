package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.show_chart.ShowChartManager;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.components.UdpCommandHandler;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsHelper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ChannelsAllowableValuesCommand;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.utc_offset.ControllerUtcOffsetManager;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;

public class ControllersManager implements
        WiFiScanListener,
        ReceivingUDPDataListener,
        ControllerParametersListener,
        IDirectControlListener,
        ControllersSystemListener,
        DirectControlModeListener,
        ControlGroupChannelsListener,
        ModelListener {

    private boolean started = false;

    /**
     * Copy-on-write, because the background thread started in onActiveSystemChanged reads it while
     * other threads may change it.
     */
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();

    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<>();

    private final HashMap<ControllerIdentifier, Integer> WIFI_LEVEL_IN_CONTROLLER_HOME_NETWORK = new HashMap<>();

    private final HashMap<ControllerIdentifier, LinkedHashMap<String, Integer>> MESH_PATH = new HashMap<>();

    private Context context = AppCore.getContext();
    private Controller activeController;
    private ControllersSystem_v2 activeSystem;
    private ControllingType controllingType;
    private String activeSystemKey = "";
    private String homeNetworkSsid = "";
    private boolean userAllowToTurnOnWiFi = false;
    private boolean isWaitingBroadcastHandshakeAnswers;

    /**
     * Shared between the calling thread and the daemon threads. Setting it to true ends their wait
     * loops early.
     */
    private AtomicBoolean currentTaskCanceled = new AtomicBoolean(false);

    private boolean startHandshakeInHomeNetworkFinished;

    private boolean sentBroadcastHandshakeByIps = false;

    private final CopyOnWriteArrayList<UdpCommandHandler> UDP_HANDLERS = new CopyOnWriteArrayList<>();

    /**
     * Every access in this class locks on the map itself.
     */
    private final Map<ControllerIdentifier, byte[]> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK = new HashMap<>();

    /**
     * Every access in this class locks on the set itself.
     */
    private final Set<String> MACS_OF_UNKNOWN_CONTROLLERS_IN_ACTIVE_SYSTEM = new HashSet<>();

    /**
     * Nothing is queued when the active system has no secret key. The task is only added to the
     * encrypt-mode queue here; sending happens elsewhere.
     */
    private void sendAllowableValuesOfChannels(ControllerIdentifier controllerIdentifier, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowedChannelsValues) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendAllowableValuesOfChannels() controllerIdentifier = " + controllerIdentifier + ", allowedChannelsValues.size = " + allowedChannelsValues.size());
        SecretKey secretKey = getSecretKeyOfActiveSystem();
        if (secretKey == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendAllowableValuesOfChannels() RETURN, key == NULL");
            return;
        }
        ControllerTask task = new ChannelsAllowableValuesCommand(controllerIdentifier, getMacByControllerIdentifier(controllerIdentifier), secretKey, (byte) 1, allowedChannelsValues);
        TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
    }

    @Override
    public void onChannelValueChanged(ControllerIdentifier controllerIdentifier, int channelViewIndex, int newValue) {
        Control.getInstance().onControlActionFromUser();
        sendChannelValue(controllerIdentifier, channelViewIndex, newValue, false);
    }

    @Override
    public void onChannelsValuesChanged(ControllerIdentifier controllerIdentifier, Map<Integer, Integer> changedChannelsValues) {
        Control.getInstance().onControlActionFromUser();
        sendChannelsValues(controllerIdentifier, changedChannelsValues, false);
    }

    @Override
    public void onParamValueChanged(ControllerIdentifier controllerIdentifier, Map<Integer, Integer> changedParameterValues) {
        Control.getInstance().onControlActionFromUser();
        if (getControllerByIdentifier(controllerIdentifier) == null) {
            return;
        }
        onTryChangeControllerParametersByUser(controllerIdentifier, changedParameterValues);
    }

    @Override
    public void goToControllerSettings(ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager goToControllerSettings() controllerIdentifier = " + controllerIdentifier);
        Control.getInstance().goToControllerSettings(controllerIdentifier);
    }

    @Override
    public void onClickChart(ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager onClickChart() controllerIdentifier = " + controllerIdentifier);
        ShowChartManager.getInstance().showChartsFromUi(controllerIdentifier);
    }

    @Override
    public synchronized void onActiveSystemChanged(ControllersSystem_v2 newActiveSystem) {
        MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager", "onActiveSystemChanged() call waitingStarted()");
        waitingStarted();
        MivoLinLogWriter.getInstance().addLog("ControllersManager onActiveSystemChanged() newActiveSystem = " + (newActiveSystem == null ? "null" : newActiveSystem.getName() + " key = " + newActiveSystem.getKey()) + ", prev system = " + (this.activeSystem == null ? "null" : this.activeSystem.getName() + " key = " + this.activeSystem.getKey()));
        // A full reset runs only when the system actually changes: either side is null, or the
        // keys differ. Re-selecting the same system falls through to the log below.
        if (this.activeSystem == null || newActiveSystem == null || !this.activeSystem.getKey().equals(newActiveSystem.getKey())) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onActiveSystemChanged() call setDisableAllControllersOfActiveSystem");
            setDisableAllControllersOfActiveSystem();
            ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.clear();
            synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
                IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.clear();
            }
            WIFI_LEVEL_IN_CONTROLLER_HOME_NETWORK.clear();
            MESH_PATH.clear();
            synchronized (MACS_OF_UNKNOWN_CONTROLLERS_IN_ACTIVE_SYSTEM) {
                MACS_OF_UNKNOWN_CONTROLLERS_IN_ACTIVE_SYSTEM.clear();
            }
            stopPrevUdpCommandsHandlers();
            clearUdpHandlers();
            UDP_HANDLERS.clear();
            ControllerUtcOffsetManager.getInsctance().reset();
            this.activeController = null;
            MivoLinLogWriter.getInstance().addLog("ControllersManager onActiveSystemChanged() set identifierOfControllerForDirectConnection = UNDEFINED");
            setIdentifierOfControllerForDirectConnection(ControllerIdentifierUtils.createUndefined());
            // Cancel before stopping Wi-Fi and clearing the queues, so any wait loop from the
            // previous switch stops instead of acting on the old system. The new thread clears the
            // flag once its own setup is done.
            this.currentTaskCanceled.set(true);
            stopWiFiConnection();
            this.controllingType = ControllingType.None;
            clearAllTasksQueues();
            // The handshake flags are reset only when a previous system existed. On the very first
            // selection they keep their initial values.
            if (this.activeSystem != null) {
                this.isWaitingBroadcastHandshakeAnswers = false;
                this.startHandshakeInHomeNetworkFinished = true;
            }
            initControllersCollections();
            resetActivationChannelsObjects();
            // From here on the key, SSID and controller sequence are derived after activeSystem is
            // replaced, so they belong to the new system.
            this.activeSystem = ControllersSystemsHelper.cloneSystemObject(newActiveSystem);
            this.activeSystemKey = getKeyOfActiveSystem();
            this.homeNetworkSsid = getHomeNetworkSsidOfActiveSystem();
            this.sentBroadcastHandshakeByIps = false;
            verifyControllersSequenceOfActiveSystem();
            Control.getInstance().onActiveSystemChanged();
            createHandlersForControllersOfActiveSystem();
            // Mode selection, network waits and Wi-Fi connecting may block for seconds, so they
            // run off the caller's thread.
            new DaemonThread(new Runnable() {
                @Override
                public void run() {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager onActiveSystemChanged() Thread start");
                    // If the UI is not ready, the mode is parked at Undefined first. waitUiReady
                    // gives up after 20 seconds, and the thread then continues regardless.
                    if (!Control.getInstance().isUiReady()) {
                        MivoLinLogWriter.getInstance().addLog("ControllersManager onActiveSystemChanged() call setModeType(ModeType.Undefined)");
                        ControllersManager.this.setModeType(ModeType.Undefined);
                        MivoLinLogWriter.getInstance().addLog("ControllersManager onActiveSystemChanged() call waitUiReady()");
                        ControllersManager.this.waitUiReady();
                    }
                    MivoLinLogWriter.getInstance().addLog("ControllersManager onActiveSystemChanged() appState = " + AppCore.getState());
                    // Only the controller-adding state uses Decrypt. Every other case, including a
                    // system with no controllers, uses EncryptControlling.
                    if (AppCore.getState() == AppState.ControllersAdding) {
                        MivoLinLogWriter.getInstance().addLog("ControllersManager onActiveSystemChanged() call setModeType(ModeType.Decrypt)");
                        ControllersManager.this.setModeType(ModeType.Decrypt);
                    } else if (ControllersManager.this.getIdsInDbOfControllersOfActiveSystem().size() > 0) {
                        MivoLinLogWriter.getInstance().addLog("ControllersManager onActiveSystemChanged() call setModeType(ModeType.EncryptControlling) count controllers of active system = " + ControllersManager.this.getIdsInDbOfControllersOfActiveSystem().size());
                        ControllersManager.this.setModeType(ModeType.EncryptControlling);
                    } else {
                        MivoLinLogWriter.getInstance().addLog("ControllersManager onActiveSystemChanged() call setModeType(ModeType.EncryptControlling) for empty system");
                        ControllersManager.this.setModeType(ModeType.EncryptControlling);
                    }
                    Connector.getInstance().changeConnectionIfNecessary();
                    ControllersManager.this.disconnectFromControllerNetworkOfAnotherSystemIfNecessary();
                    // Reached only when a system is active and the current permissions forbid
                    // monitoring.
                    if (!(ControllersManager.this.activeSystem == null || ControllersManager.this.canMonitorByModeType())) {
                        Control.getInstance().onTryMonitorWhilePermissionDenied();
                        MivoLinLogWriter.getInstance().addLog("ControllersManager onActiveSystemChanged() the monitor is banned by system permissions");
                    }
                    ControllersManager.this.verifyControlGroupsOfSystem(ControllersManager.this.activeSystem);
                    // Cleared only after setup, so a cancel raised during setup can still end the
                    // network waits below.
                    ControllersManager.this.currentTaskCanceled.set(false);
                    // wait up to 3 seconds for mobile data or Wi-Fi to become available
                    long waitTimeMillis = System.currentTimeMillis() + ((long) 3000);
                    long currentTimeMillis = System.currentTimeMillis();
                    // Polls every 20 ms and stops as soon as mobile data or Wi-Fi is available. An
                    // interrupt is swallowed, and polling continues until the deadline.
                    while (NetworkManager.checkNetwork(ControllersManager.this.context) != NetState.GPRS && !NetworkManager.isWiFiAvailable(ControllersManager.this.context) && !ControllersManager.this.currentTaskCanceled.get() && waitTimeMillis > currentTimeMillis) {
                        try {
                            Thread.sleep((long) 20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        currentTimeMillis = System.currentTimeMillis();
                    }
                    // Handshake and Wi-Fi steps run only for a system with at least one controller
                    // MAC, and only if no newer switch has cancelled this one.
                    if (!ControllersManager.this.currentTaskCanceled.get() && ControllersManager.this.activeSystem != null && ControllersManager.this.activeSystem.getControllersMac().size() > 0) {
                        // With any network and no controller yet answered over UDP, the handshake
                        // is sent directly.
                        if (NetworkManager.checkNetwork(ControllersManager.this.context) != NetState.Disabled && !ControllersManager.this.isAnyControllerGotHandshakeByUdp()) {
                            ControllersManager.this.sendFirstHandshake();
                        } else if ((NetworkManager.isWiFiAvailable(ControllersManager.this.context) && ControllersManager.this.isWiFiWithSsidAvailable(ControllersManager.this.getHomeNetworkSsidOfActiveSystem())) || (ConnectorHelper.getStoredConnectionType(ControllersManager.this.activeSystemKey) == ConnectionType.HomeNetwork && NetworkManager.checkNetwork(ControllersManager.this.context) != NetState.Disabled)) {
                            ControllersManager.this.userAllowToTurnOnWiFi = true;
                            if (ControllersManager.this.ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0) {
                                ControllersManager.this.sendFirstHandshake();
                            }
                        } else {
                            if (NetworkManager.checkNetwork(ControllersManager.this.context) != NetState.GPRS) {
                                // Off mobile data, this path continues only in one case: a home
                                // SSID is set, Wi-Fi is on, the home SSID is not visible, and an
                                // active controller exists whose own Wi-Fi is not visible. In
                                // every other case it stops here.
                                if (!(!ControllersManager.this.getHomeNetworkSsidOfActiveSystem().equals("") && NetworkManager.isWiFiAvailable(ControllersManager.this.context) && !ControllersManager.this.isWiFiWithSsidAvailable(ControllersManager.this.getHomeNetworkSsidOfActiveSystem()) && ControllersManager.this.activeController != null && !ControllersManager.this.isWiFiOfControllerAvailable(ControllersManager.this.activeController.getIdentifier()))) {
                                    return;
                                }
                            }
                            ControllersManager.this.userAllowToTurnOnWiFi = true;
                            if (NetworkManager.checkNetwork(ControllersManager.this.context) == NetState.GPRS) {
                                return;
                            }
                            // A current or pending connection is left alone unless the current
                            // SSID belongs to a controller. Only the current SSID is tested
                            // against controller SSIDs, not the connecting one.
                            if ((!ImWiFiManager.getInstance().getSsid().equals("") || !ImWiFiManager.getInstance().getConnectingSsid().equals("")) && !ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ImWiFiManager.getInstance().getSsid())) {
                                return;
                            }
                            ImWiFiManager.getInstance().connectToStoredWiFiConf();
                            // wait up to 10 seconds for the stored Wi-Fi connection
                            waitTimeMillis = System.currentTimeMillis() + 10000;
                            currentTimeMillis = System.currentTimeMillis();
                            // Waits up to 10 seconds, polling every 50 ms, until any SSID is
                            // reported or the switch is cancelled.
                            while (ImWiFiManager.getInstance().getSsid().equals("") && waitTimeMillis > currentTimeMillis && !ControllersManager.this.currentTaskCanceled.get()) {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e2) {
                                    e2.printStackTrace();
                                }
                                currentTimeMillis = System.currentTimeMillis();
                            }
                        }
                    }
                }
            }).start();
            return;
        }
        MivoLinLogWriter.getInstance().addLog("ControllersManager onActiveSystemChanged() RETURN, the system is active already");
    }

    private void waitUiReady() {
        // Polls every 5 ms for at most 20 seconds. A timeout is not reported.
        long waitTimeMillis = System.currentTimeMillis() + ((long) 20000);
        long currentTimeMillis = System.currentTimeMillis();
        while (!Control.getInstance().isUiReady() && waitTimeMillis > currentTimeMillis) {
            try {
                Thread.sleep((long) 5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            currentTimeMillis = System.currentTimeMillis();
        }
    }

    private void verifyControllersSequenceOfActiveSystem() {
        LinkedHashSet<ControllerUid> systemControllers = getUidsOfControllersOfActiveSystem();
        // The stored controller order is filtered to the UIDs of the system's current controllers
        // and saved back under the active system key.
        PreferencesHelper.saveControllersSequenceByUids(activeSystemKey, ControllerUidUtils.leftExistUidsOnly(PreferencesHelper.getControllersSequence(activeSystemKey), systemControllers));
    }

    private LinkedHashSet<ControllerUid> getUidsOfControllersOfActiveSystem() {
        return ControllerUidUtils.getControllersUids(getControllersOfActiveSystem());
    }

    private void stopPrevUdpCommandsHandlers() {
        // Locks the same list as createHandlersForControllersOfActiveSystem, so stopping and
        // creating handlers cannot interleave.
        synchronized (this.UDP_HANDLERS) {
            Iterator<UdpCommandHandler> it = this.UDP_HANDLERS.iterator();
            while (it.hasNext()) {
                it.next().stop();
            }
            this.UDP_HANDLERS.clear();
        }
    }

    // eight regular handlers plus one handler in E6 mode
    private void createHandlersForControllersOfActiveSystem() {
        // Nine handlers in total. Each is started before it is added to the list.
        synchronized (this.UDP_HANDLERS) {
            for (int i = 0; i < 8; i++) {
                UdpCommandHandler handler = new UdpCommandHandler();
                handler.start();
                this.UDP_HANDLERS.add(handler);
            }
            UdpCommandHandler handler2 = new UdpCommandHandler();
            handler2.setE6(true);
            handler2.start();
            this.UDP_HANDLERS.add(handler2);
        }
    }

    public boolean canMonitorByModeType() {
        try {
            if (this.activeSystem == null) {
                return false;
            }
            boolean isLocalOnly = ControllersPermissionsHelper.isLocalMonitorOnlyPermission(getPermissionsOfActiveSystem());
            boolean isRemoteOnly = ControllersPermissionsHelper.isRemoteMonitorOnlyPermission(getPermissionsOfActiveSystem());
            boolean isMonitoring = ControllersPermissionsHelper.isMonitoringPermission(getPermissionsOfActiveSystem());
            // Holding both the local-only and the remote-only permission without plain monitoring
            // denies monitoring.
            if (isLocalOnly && isRemoteOnly && !isMonitoring) {
                return false;
            }
            // At home the local-only flag decides, elsewhere the remote-only flag. For example, a
            // local-only system on its home network gives true and away from it gives false.
            if (isConnectedToHomeNetwork(this.activeSystemKey)) {
                return isLocalOnly;
            }
            return isRemoteOnly;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager canMonitorByModeType() Exception = " + e);
            return true;
        }
    }

    private void waitingStarted() {
        // Does nothing once started. Otherwise it waits at most one second, in 5 ms steps, and
        // returns even if startup never finishes.
        if (!this.started) {
            long waitTimeMillis = System.currentTimeMillis() + 1000;
            long currentTimeMillis = System.currentTimeMillis();
            // Cleared first so that a cancel left over from an earlier run does not skip the wait.
            // A new cancel during the wait ends it early.
            this.currentTaskCanceled.set(false);
            MivoLinLogWriter.getInstance().addLog("ControllersManager waitingStarted() - start");
            while (!this.started && waitTimeMillis > currentTimeMillis && !this.currentTaskCanceled.get()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                currentTimeMillis = System.currentTimeMillis();
            }
            MivoLinLogWriter.getInstance().addLog("ControllersManager waitingStarted() - finish");
        }
    }

    private void disconnectFromControllerNetworkOfAnotherSystemIfNecessary() {
        // Wi-Fi is turned on in two cases: connected to a controller network that belongs to no
        // controller of this system, or connecting to one of this system's controllers.
        if ((ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ImWiFiManager.getInstance().getSsid()) && !ControllersSystemsHelper.isConnectedToNetworkOfOneOfSystemController(this.activeSystem)) || ControllersSystemsHelper.isConnectingToNetworkOfOneOfSystemController(this.activeSystem)) {
            NetworkManager.turnOnWiFi(context);
        }
        // A pending connection to a controller network outside this system is stopped before Wi-Fi
        // is turned on.
        if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ImWiFiManager.getInstance().getConnectingSsid()) && !ControllersSystemsHelper.isConnectingToNetworkOfOneOfSystemController(this.activeSystem)) {
            stopWiFiConnection();
            NetworkManager.turnOnWiFi(context);
        }
    }

    // updates the control groups of the system whose channels no longer all exist
    private void verifyControlGroupsOfSystem(ControllersSystem_v2 system) {
        // A null system leaves all groups untouched.
        if (system == null) {
            return;
        }
        Set<String> channelsKeys = getKeysOfAllChannelsOfSystem(system);
        for (ControlGroup_v2 group : ControlGroupManager.getInstance().getGroupsByKeys(system.getKey(), ControlGroupHelper.getControlGroupsKeysOfSystem(system.getKey(), ControlGroupManager.getInstance().getAllGroups()))) {
            // Only groups that the check actually changed are written back.
            if (ControlGroupHelper.verifyControlGroupAndReturnWasChanged(group, channelsKeys)) {
                ControlGroupManager.getInstance().updateGroup(group);
            }
        }
    }

    private Set<String> getKeysOfAllChannelsOfSystem(ControllersSystem_v2 system) {
        Set<String> channelsKeys = new HashSet<>();
        // A null system yields an empty, modifiable set.
        if (system == null) {
            return channelsKeys;
        }
        for (ControllerIdentifier identifier : getIdentifiersOfControllersOfSystem(system.getKey())) {
            Controller controller = getControllerByIdentifier(identifier);
            // Identifiers without a loaded controller add no channel keys.
            if (controller == null) {
                continue;
            }
            channelsKeys.addAll(ChannelsHelper.getChannelsKeys(controller, controller.getChannels()));
        }
        return channelsKeys;
    }
}
