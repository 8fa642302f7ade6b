package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;
import android.os.Build;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ServiceTask;
import com.mivolin.core_1msmartphone.model.location.LocationHelper;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetInfo;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.NetworkStateReceiver;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.notifications.db.NotificationsDbManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.server.ServerFacade;
import com.mivolin.core_1msmartphone.model.smartphone.SmartphonesManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceDBManager;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.net.DatagramSocket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;

/**
 * Acts as the listener for Wi-Fi scans, UDP data, parameters, direct control, systems, modes and
 * control groups, so callbacks from all of these arrive here, often on background threads.
 */
public class ControllersManager implements WiFiScanListener,
        ReceivingUDPDataListener, ControllerParametersListener,
        IDirectControlListener, ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener, ModelListener {

    /**
     * Scan threads pass this static reference, not this, as the scan listener, so results go to
     * whatever instance it holds when the thread runs.
     */
    private static ControllersManager controllersManager;
    private final DirectControlMode MODE;

    //controllers, states and properties
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<Controller> CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();
    /**
     * The plain HashMaps below are only safe when accessed inside a synchronized block on the map
     * itself, as the code here does.
     */
    private final HashMap<ControllerIdentifier, Integer> WIFI_LEVEL_IN_CONTROLLER_HOME_NETWORK = new HashMap<>();
    /**
     * Holds one path per controller; it is cleared when the phone joins a Wi-Fi network that is
     * not any controller's network.
     */
    private final HashMap<ControllerIdentifier, LinkedHashMap<String, Integer>> MESH_PATH = new HashMap<>();

    private final Map<ControllerIdentifier, byte[]> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK = new HashMap<>();

    private String activeSystemKey = "";
    /**
     * Set to true right before every scan thread starts.
     */
    private boolean scanningForOnlyGetAvailableSSIDs = true;
    private ModeType prevModeType = ModeType.Undefined;

    private Context context = AppCore.getContext();
    private ControllersSystem_v2 activeSystem;
    /**
     * Atomic because isNeedWork() may be called from threads other than the one that sets it.
     */
    private AtomicBoolean needWork = new AtomicBoolean(false);
    private boolean needAddControllerAfterConnectionToItsNetwork;
    private boolean userAllowToTurnOnWiFi = false;

    /**
     * Undefined means no controller is being added; onNetworkStateChanged() skips the adding
     * branch until this is set.
     */
    private ControllerIdentifier identifierOfControllerForAdding = ControllerIdentifierUtils.createUndefined();

    private ControllingType controllingType;

    private DatagramSocket udpSocket;

    /**
     * Set when the phone leaves Wi-Fi with no connection in progress.
     */
    private boolean needWaitWiFiScan = false;
    private boolean updatingControllersFromDb = false;
    /**
     * Reset together with the IP cache each time local control restarts on the home network.
     */
    private String systemKeyForBroadcastHandshakeByIps = "";


    /**
     * Order matters: collections are loaded from the config DB before the handshake, and the mode
     * is set last. If no mode was stored yet, EncryptControlling is used.
     */
    @Override
    public void resumePrevModeType() {
        //init from ConfigDb collections of active controllers and another controllers
        initControllersCollections();
        sendFirstHandshake();
        if (prevModeType == ModeType.Undefined) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager resumePrevModeType() call setModeType(EncryptControlling) ");
            setModeType(ModeType.EncryptControlling);
        } else {
            MivoLinLogWriter.getInstance().addLog("ControllersManager resumePrevModeType() call setModeType() prevModeType = " + prevModeType);
            setModeType(prevModeType);
        }
    }

    private void setCurConnectionStateInUi() {
        NetState netState = NetworkManager.checkNetwork(context);
        // Reports Wi-Fi to the UI when the network check says Disabled but Wi-Fi itself is
        // available.
        if (netState == NetState.Disabled && NetworkManager.isWiFiAvailable(context)) {
            netState = NetState.WiFi;
        }
        Control.getInstance().onConnectionChanged(netState, ImWiFiManager.getInstance().getSsid(), MODE.getType(), ImWiFiManager.getInstance().getConnectingSsid());
    }

    /**
     * Matches by exact MAC string, so the MAC from the identifier must have the same format as
     * NetInfo.mac. Returns false when Wi-Fi is off or when reading the scan list throws.
     */
    private boolean isWiFiOfControllerAvailable(ControllerIdentifier identifier) {
        String mac = getMacByControllerIdentifier(identifier);

        if (!NetworkManager.isWiFiAvailable(context)) {
            return false;
        }
        scanWiFiIfNecessary();

        try {
            for (NetInfo info : ImWiFiManager.getInstance().getAvailableNetsInfo()) {
                if (info != null && info.mac != null && info.mac.equals(mac)) {
                    return true;
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager isWiFiOfControllerAvailable() Exception = " + e);
        }

        return false;
    }

    private boolean isWiFiWithSsidAvailable(String ssid) {

        if (NetworkManager.isWiFiAvailable(context)) {

            if (ssid == null) {
                return false;
            }

            // Compares the formatted SSID, because the scan list holds formatted SSIDs and a raw
            // one might not match.
            String formattedSsid = NetworkManager.formatSsid(ssid);

            scanWiFiIfNecessary();

            try {
                for (NetInfo info : ImWiFiManager.getInstance().getAvailableNetsInfo()) {
                    if (info != null && info.ssid != null && info.ssid.equals(formattedSsid)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager isWiFiWithSsidAvailable() return false, Exception = " + e);
            }
        }
        return false;
    }

    //scans only when the list of available networks is still empty
    private void scanWiFiIfNecessary() {
        // Nothing is scanned until the user has allowed turning on Wi-Fi.
        if (!userAllowToTurnOnWiFi) {
            return;
        }

        // From API 23, scan results need the fine location permission and location services turned
        // on. If either is missing, the UI is told which one, and no scan runs.
        if (Build.VERSION.SDK_INT >= 23
                && (!PermissionsHelper.isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION")
                || !LocationHelper.isLocationEnable(context))) {
            if (!PermissionsHelper.isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION")) {
                Control.getInstance().onLocationPermissionDisableWhileControllersScanning();
                return;
            }
            if (!LocationHelper.isLocationEnable(context)) {
                Control.getInstance().onLocationDisableWhileControllersScanning();
                return;
            }
        } else if (!NetworkManager.isScanningWiFi()
                && NetworkManager.isWiFiAvailable(context)
                && ImWiFiManager.getInstance().getAvailableNetsInfo().size() == 0
                && AppCore.getState() != AppState.ControllersAdding) {
            scanningForOnlyGetAvailableSSIDs = true;
            try {
                // The scan runs on a daemon thread, and results come back through the
                // WiFiScanListener callbacks. If the thread cannot be created (OutOfMemoryError),
                // the scan is dropped and only logged.
                new DaemonThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkManager.getAllAvailableWiFiSSID(context, controllersManager);
                    }
                }).start();
            } catch (OutOfMemoryError e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager scanWiFiIfNecessary() Exception = " + e);
            }
        }
    }

    /**
     * Same checks as scanWiFiIfNecessary(), but it rescans even when scan results already exist.
     */
    private void scanWiFi() {
        if (!userAllowToTurnOnWiFi) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 23
                && (!PermissionsHelper.isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION")
                || !LocationHelper.isLocationEnable(context))) {
            if (!PermissionsHelper.isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION")) {
                Control.getInstance().onLocationPermissionDisableWhileControllersScanning();
                return;
            }
            if (!LocationHelper.isLocationEnable(context)) {
                Control.getInstance().onLocationDisableWhileControllersScanning();
            }
        } else if (!NetworkManager.isScanningWiFi()
                && NetworkManager.isWiFiAvailable(context)
                && AppCore.getState() != AppState.ControllersAdding) {
            scanningForOnlyGetAvailableSSIDs = true;
            try {
                new DaemonThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkManager.getAllAvailableWiFiSSID(context, controllersManager);
                    }
                }).start();
            } catch (OutOfMemoryError e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager scanWiFi() Exception = " + e);
            }
        }
    }

    @Override
    public void clearData() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager clearData()");

        // Must run before resetSystems(), because it walks the system keys from
        // ControllersSystemsManager, and those keys are gone after the reset.
        clearAllPreferences();
        ControllersDbManager.getInstance().clearDb();
        ConfigDbManager.getInstance().clearDb();
        NotificationsDbManager.getInstance().clearDb();

        VoiceDBManager.getInstance().clearDb();
        // The voice DB is initialised again right after clearing, so it stays usable.
        VoiceDBManager.getInstance().init();

        SmartphonesManager.getInstance().removeAllSmartphones();

        ALL_ACTIVATED_CONTROLLERS.clear();

        ControllersSystemsManager.getInstance().resetSystems();
        ControlGroupManager.getInstance().resetControlGroups();

        MivoLinLogWriter.getInstance().addLog("ControllersManager clearData() call setDisableAllControllersOfActiveSystem()");
        setDisableAllControllersOfActiveSystem();

        //init app as in start
        start();

        Control.getInstance().onDataClear();
    }

    private void clearAllPreferences() {
        PreferencesHelper.setLastActiveSystemKey("");
        PreferencesHelper.setNeedNotifyUserAboutGprsDuringConnectedControllerNetwork(true);
        for (String systemKey : ControllersSystemsManager.getInstance().getAllSystemsKeys()) {
            PreferencesHelper.clearAllPrefsOfSystem(systemKey);
        }
    }

    public void onNetworkStateChanged(NetState curNetState, String curSsid) {

        // Old UDP handlers are dropped first, so replies from the previous network are not handled
        // after the switch.
        clearUdpHandlers();

        ServerFacade.getInstance().onNetworkStateChanged(curNetState, curSsid);

        String formattedSsid = NetworkManager.formatSsid(curSsid);

        ConnectionType connectionType = ConnectorHelper.getStoredConnectionType(this.activeSystemKey);
        MivoLinLogWriter.getInstance().addLog("ControllersManager onNetworkStateChanged() curNetState = " +
                curNetState + ", formattedSsid = " + formattedSsid + ", MODE = " + MODE.getType()
                + ", connectionType = " + connectionType);

        if (curNetState == NetState.WiFi && !ControllersSsidHelper.isSsidOfControllerWithAnyStatus(formattedSsid)) {
            this.MESH_PATH.clear();
        }

        if (curNetState == NetState.Disabled) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onNetworkStateChanged() 0 call setDisableAllControllersOfActiveSystem");
            setDisableAllControllersOfActiveSystem();
        }

        // In export/import mode only the steps above run: handlers are cleared, the server is
        // told, the mesh paths are reset, and controllers are disabled if the network is lost.
        if (MODE.getType() == ModeType.EncryptExportImport) {
            return;
        }
        // Sockets are closed only when the phone is off Wi-Fi and no connection is in progress,
        // that is, both the connecting MAC and the connecting SSID are empty.
        if (curNetState != NetState.WiFi
                && ImWiFiManager.getInstance().getConnectingMac().equals("")
                && ImWiFiManager.getInstance().getConnectingSsid().equals("")) {
            closeUDPSockets();
            needWaitWiFiScan = true;
        }

        //обновим состояние коннектора
        Connector.getInstance().changeConnectionIfNecessary();

        //возвращаем данные о сети для окна настройки
        setCurConnectionStateInUi();

        MivoLinLogWriter.getInstance().addLog("ControllersManager onNetworkStateChanged() 1 call setDisableAllControllersOfActiveSystem()");
        setDisableAllControllersOfActiveSystem();

        String homeNetworkSsid = getHomeNetworkSsidOfActiveSystem();
        String formattedHomeNetWorkSsid = NetworkManager.formatSsid(homeNetworkSsid);

        MivoLinLogWriter.getInstance().addLog("ControllersManager onNetworkStateChanged() formattedSsid = " + formattedSsid +
                ", activeSystem = " + (activeSystem != null ? activeSystem.getName() : "NULL")
                + ", homeNetworkSsid = " + formattedHomeNetWorkSsid + ", AppCore.getState() = " + AppCore.getState());

        //если установилась связь со своей сетью, то стартуем локальное управление только в обычном режиме
        if ((curNetState == NetState.WiFi
                || connectionType == ConnectionType.HomeNetwork)
                && activeSystem != null && isConnectedToHomeNetworkOfActiveSystem()
                && ConnectorHelper.getStoredConnectionType(this.activeSystemKey) != ConnectionType.Internet
                && AppCore.getState() != AppState.ControllersAdding
                ) {


            MivoLinLogWriter.getInstance().addLog("ControllersManager onNetworkStateChanged() call setModeType(ModeType.Undefined)");
            setModeType(ModeType.Undefined);

            MivoLinLogWriter.getInstance().addLog("ControllersManager onNetworkStateChanged() 2 call setDisableAllControllersOfActiveSystem()");
            setDisableAllControllersOfActiveSystem();

            synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
                IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.clear();
            }

            this.systemKeyForBroadcastHandshakeByIps = "";

            MivoLinLogWriter.getInstance().addLog("ControllersManager onNetworkStateChanged() call setModeType(ModeType.EncryptControlling)");
            setModeType(ModeType.EncryptControlling);
        }

        //если устанавливается связь с сетью нового контроллера при добавлении
        if (needAddControllerAfterConnectionToItsNetwork
                && AppCore.getState() == AppState.ControllersAdding
                && !identifierOfControllerForAdding.isUndefined()
                ) {

            String mac = ControllersSsidHelper.getControllerMacBySsid(formattedSsid);
            Controller controller = getControllerForAddingToActiveSystem(identifierOfControllerForAdding);
            MivoLinLogWriter.getInstance().addLog("ControllersManager onNetworkStateChanged() formattedSsid = " + formattedSsid + ", mac = " + mac);

            if (controller != null) {
                // The key is sent only when the current SSID belongs to a not-activated controller
                // whose MAC, taken from that SSID, equals the formatted MAC of the controller
                // being added.
                if (ControllersSsidHelper.isSsidOfNotActivatedController(formattedSsid)
                        && mac.equals(ControllersHelper.formatMac(controller.getMAC()))) {

                    try {
                        SecretKey key = activeSystem.getSecretKey();

                        MivoLinLogWriter.getInstance().addLog("ControllersManager onNetworkStateChanged() call setKeyForController()");
                        setKeyForController(activeSystem, identifierOfControllerForAdding, key);
                    } catch (NullPointerException e) {
                        MivoLinLogWriter.getInstance().addLog("ControllersManager onNetworkStateChanged() Exception = " + e);
                    }
                }
            }
        }
    }

    public void onConnectedNetworkChanged(NetState curNetState, String curSsid) {

        String formattedSsid = NetworkManager.formatSsid(curSsid);

        MivoLinLogWriter.getInstance().addLog("ControllersManager onConnectedNetworkChanged() curNetState = " +
                curNetState + ", curSsid = " + formattedSsid + ", mode = " + MODE.getType()
                + ", ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size = " + ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size());

        //возвращаем данные о сети для окна настройки
        setCurConnectionStateInUi();

        // A handshake is started only when the active system has controllers, and the phone is on
        // the home network or a controller's network (or the stored type is HomeNetwork and some
        // network is up), and none of the system's DB controllers is active yet.
        if (activeSystem != null && activeSystem.getControllersMac().size() > 0) {

            if ((//у нас связь с контроллером в своей сети
                    (curNetState == NetState.WiFi && !formattedSsid.equals("") &&
                            (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(formattedSsid)
                                    || getHomeNetworkSsidOfActiveSystem().equals(formattedSsid)))
                            ||
                            ((ConnectorHelper.getStoredConnectionType(this.activeSystemKey) == ConnectionType.HomeNetwork)
                                    && NetworkManager.checkNetwork(context) != NetState.Disabled))
                    && !ControllersHelper.isAnyIdentifierInSourceCollection(getIdsInDbOfControllersOfActiveSystem(),
                    ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM)) {

                // Runs on its own thread because of the sleep below. The mode is checked again
                // inside the thread, so a mode change made in the meantime stops the handshake.
                new DaemonThread(new Runnable() {
                    @Override
                    public void run() {
                        if (MODE.getType() == ModeType.EncryptControlling) {
                            MivoLinLogWriter.getInstance().addLog("ControllersManager onConnectedNetworkChanged() call sendFirstHandshake()");
                            if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(curSsid)) {
                                try {
                                    //short pause before the handshake on a controller's own network
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            sendFirstHandshake();
                        }
                    }

                }).start();
            }
        }
    }

    /**
     * Returns null when the controller is unknown or building the task throws, for example when
     * there is no active system. The task carries an undefined IpData and an empty payload.
     */
    private ControllerTask createTasksServiceConnectedHomeNetwork(ControllerIdentifier cIdentifier) {
        try {
            Controller controller = getControllerByIdentifier(cIdentifier);
            if (controller == null) return null;
            byte[] mac = controller.getMAC();
            IpData data = IpData.createUndefined();
            return new ServiceTask(cIdentifier, mac, (byte) 3, this.activeSystem.getSecretKey(), data, new byte[0]);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager createTasksServiceConnectedHomeNetwork() Exception = " + e);
        }
        return null;
    }

    public boolean isNeedWork() {
        return this.needWork.get();
    }

    public ControllingType getControllingType() {
        return controllingType;
    }

    public void setControllingType(ControllingType controllingType) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager setControllingType() controllingType = " + controllingType);
        this.controllingType = controllingType;
    }

    // region События подключения
    public void onConnectionStart(boolean needClearReceiverStates) {

        // The network-state receiver is reset only when the caller asks for it.
        if (needClearReceiverStates) {
            //сбрасываем состояние рецивера сетевой активности
            MivoLinLogWriter.getInstance().addLog("ControllersManager onConnectionStart() call NetworkStateReceiver.reset()");
            NetworkStateReceiver.reset();
        }

        // An open socket from an earlier connection is closed, and the controllers marked
        // disabled, before the new connection is reported.
        if (udpSocket != null) {
            closeUDPSocket();
            MivoLinLogWriter.getInstance().addLog("ControllersManager onConnectionStart() call setDisableAllControllersOfActiveSystem()");
            setDisableAllControllersOfActiveSystem();
        }

        // The UI callback runs on a separate thread so this method returns without waiting for it.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                Control.getInstance().onConnectionStart();
            }
        }).start();
    }

    public void onConnectionStop() {
        Control.getInstance().onConnectionStop();
    }
    // endregion События подключения

    //region --------------Работа с контроллерами----------------------------
    public LinkedHashSet<Controller> getAllControllers() {

        // Waits only when the set is still empty and a DB load is running, so the caller does not
        // get an empty result too early.
        if(ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb){
            waitForUpdatingControllersFromDb();
        }

        // Returns a copy, so callers can change the result without touching the internal set.
        LinkedHashSet<Controller> result = new LinkedHashSet<>();
        synchronized (ALL_ACTIVATED_CONTROLLERS) {
            result.addAll(ALL_ACTIVATED_CONTROLLERS);
        }
        return result;
    }

    public LinkedHashSet<Controller> getControllersForAddingToSystem(String systemKey) {
        // Only the active system has candidates for adding; any other key gives an empty set.
        // systemKey must not be null.
        if (systemKey.equals(activeSystemKey)) {
            return getControllersForAddingToActiveSystem();
        }
        return new LinkedHashSet<>();
    }

    private LinkedHashSet<Controller> getControllersForAddingToActiveSystem() {
        return new LinkedHashSet<>(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM);
    }

    private void onReceiveWiFiLevelInController(ControllerIdentifier identifier, int wiFiLevel) {
        synchronized (WIFI_LEVEL_IN_CONTROLLER_HOME_NETWORK) {
            // Keeps only the latest level per controller.
            WIFI_LEVEL_IN_CONTROLLER_HOME_NETWORK.put(identifier, wiFiLevel);
        }
    }

    private void onReceiveTimeInController(ControllerIdentifier identifier, long timeInController) {
        // Updates for unknown identifiers are ignored. Otherwise the time is stored first and then
        // pushed to each non-null channel listener of that controller.
        Controller controller = getControllerByIdentifier(identifier);
        if (controller != null) {
            controller.setLastTimeInController(timeInController);

            LinkedHashSet<OnChannelsAndParamsChangeListener> listeners = getChannelListeners(controller.getIdentifier());
            if (listeners.size() > 0) {
                for (OnChannelsAndParamsChangeListener listener : listeners) {
                    if (listener != null) {
                        Control.getInstance().onReceiveTimeInController(controller, listener);
                    }
                }
            }
        }
    }

    private void onReceiveMeshPath(ControllerIdentifier controllerIdentifier, LinkedHashMap<String, Integer> meshPath) {
        synchronized (MESH_PATH) {
            // Replaces any earlier path for the same controller.
            MESH_PATH.put(controllerIdentifier, meshPath);
        }
    }
}
