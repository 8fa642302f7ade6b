package com.mivolin.core_1msmartphone.model.controllers;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiExportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.channels.commands.CommandsUpdater;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSequenceHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersUpdater;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener,
        IDirectControlListener, ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener,
        ModelListener {
    /**
     * Static results are shared across instances. start() resets them to empty maps and to 0.
     */
    private static Map<ControllerIdentifier, Byte> curFirmwarePacketAnswerResult = new HashMap<>();
    private static Map<ControllerIdentifier, Byte> curConfigUpdatePacketAnswerResult = new HashMap<>();
    private static Byte curExportPacketAnswerResult = (byte) 0;

    private boolean started;
    private boolean starting;

    private boolean allExportPacketsSent;
    private boolean configGetting;
    private boolean configUploading;
    private boolean connectedToDefaultWiFi;
    private ControllingType controllingType;
    private NetworkDevice curControllerData;
    private NetworkDevice.Status curControllerStatus;
    private byte[] exportDataRecipientIp;
    private boolean exportingImportingData;
    private boolean firmwareUpdating;

    private boolean gettingStatistics;

    private boolean killProcessRunning;
    private byte[] importedDataWithoutLastPacket;
    private boolean isScanWiFiThreadWorking;
    private boolean isWaitingBroadcastHandshakeAnswers;

    private boolean isWaitingControllerSetHomeNetwork;
    private boolean needFirmwareUpdate;
    private boolean needScanWiFiThreadWork;
    private PingThread pingThread;

    private boolean receiveAnyImportData;
    private boolean receiveExportRequest;
    private boolean receiveExportRequestAnswer;

    private boolean startHandshakeInHomeNetworkFinished;
    private boolean startHandshakeInHomeNetworkRunning;

    private boolean stoppingWorkWithControllers;

    private boolean synchTaskThreadDecryptModeNeedWork;

    private boolean synchTaskThreadDecryptModeWorking;

    private boolean taskThreadExportModeNeedWork;

    private boolean taskThreadExportModeWorking;
    private ThreadHandshakeActiveController threadHandshakeActiveController;
    private UiExportListener uiExportListener;
    private UiImportListener uiImportListener;
    private boolean wasStop;

    private final ConcurrentHashMap<ControllerIdentifier, Integer> UDP_PACKET_IDS_BY_IDS_IN_DB = new ConcurrentHashMap();
    private final ConcurrentHashMap<ControllerIdentifier, Integer> LAST_CHANNELS_PACKET_IDS = new ConcurrentHashMap();
    private final ConcurrentHashMap<ControllerIdentifier, Integer> LAST_PARAMS_PACKET_IDS = new ConcurrentHashMap();
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet();

    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP = new HashMap();

    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE = new HashMap();
    private final CopyOnWriteArraySet<ControllerIdentifier> CONTROLLERS_RECEIVED_CHANNELS = new CopyOnWriteArraySet();
    private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet();
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList();
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_DECRYPT_MODE = new CopyOnWriteArrayList();

    private final Set<ControllerIdentifier> SUSPENDED_PING_CONTROLLERS_IDS_IN_DB = new HashSet();
    private final CopyOnWriteArrayList<Byte> PENDING_FRAGMENT_TASK_CODES = new CopyOnWriteArrayList();
    private final Map<ControllerIdentifier, byte[]> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK = new HashMap();
    /**
     * start() sets this back to -1.
     */
    private int scanType = -1;
    private List<String> lastScannedNotHiddenControllerNetworkMacs = new ArrayList();
    private CopyOnWriteArrayList<ControllerIdentifier> previousOrderOfControllersIdentifiers = new CopyOnWriteArrayList();
    private AtomicInteger udpAnswerReceivedPacketsCount = new AtomicInteger(0);
    private AtomicInteger udpPacketIdFromController = new AtomicInteger(0);
    private boolean scanningForOnlyGetAvailableSSIDs = true;
    private ModeType prevModeType = ModeType.Undefined;
    private CopyOnWriteArrayList<ControllerTask> tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList<ControllerTask> tasksExportModeForSending = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList<ControllerTask> tasksExportWaitingAnswer = new CopyOnWriteArrayList();
    private String curControllerMacForStatus = "";
    private String homeNetworkSsid = "";

    @Override
    public void start() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager start() ");
        MivoLinLogWriter.getInstance()
                .printDebugLogToConsole("1m_ControllersManager", "start() package = " + AppCore.getContext().getPackageName());
        if (this.needWork.get()) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager start() RETURN, already started");
            return;
        }
        // starting stays true until the last line of start(), and started is set only after the
        // scan and the Wi-Fi lock are set up. A second call during that window returns here
        // instead of resetting state a second time.
        if (this.starting) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager start() RETURN, already starting");
            return;
        }
        this.starting = true;
        this.started = false;
        // Earlier checker threads, UDP and task threads are stopped before the shared collections
        // below are cleared or replaced.
        this.resetActiveSystemObjects();
        this.stopControllersStateCheckerThread();
        this.stopE6CheckerThread();
        this.stopUDP();
        this.stopAllTaskThreads();
        this.lastTimeWiFiScan = 0L;
        // needWork must already be true here because waitingStoppingWorkWithControllers() stops
        // waiting as soon as needWork is false. Without it, the wait would end at once instead of
        // letting a running stop finish.
        this.needWork.set(true);
        if (this.stoppingWorkWithControllers) {
            waitingStoppingWorkWithControllers();
        }
        this.needWork.set(true);
        // The listener is detached while the mode is forced to Undefined, so this manager does not
        // get its own reset back as a mode-change event. It is reattached right after, and
        // prevModeType is set to the same value.
        this.MODE.setListener(null);
        MivoLinLogWriter.getInstance().addLog("ControllersManager start() call setModeType(ModeType.Undefined)");
        setModeType(ModeType.Undefined);
        this.MODE.setListener(this);
        this.prevModeType = ModeType.Undefined;
        MivoLinLogWriter.getInstance().addLog("ControllersManager start() call updateControllersFromDb()");
        // The order matters. Controllers are loaded from the DB first, then the system sequences
        // are checked, and then their data is verified. Both later steps read the collections
        // filled by this load.
        updateControllersFromDb();
        verifyControllersSequence();
        MivoLinLogWriter.getInstance().addLog("ControllersManager start() call verifyControllersData()");
        verifyControllersData();
        MivoLinLogWriter.getInstance().addLog("ControllersManager start() after verifyControllersData()");
        this.UDP_PACKET_IDS_BY_IDS_IN_DB.clear();
        this.currentTaskCanceled = new AtomicBoolean(false);
        this.scanType = -1;
        ImWiFiManager.getInstance().updateNetsInfoByLastStoredScanResultsAtDevice();
        // Non-final collections are replaced with new instances, while final ones are cleared in
        // place.
        this.lastScannedNotHiddenControllerNetworkMacs = new ArrayList();
        this.previousOrderOfControllersIdentifiers = new CopyOnWriteArrayList();
        this.udpAnswerReceivedPacketsCount = new AtomicInteger(0);
        this.udpPacketIdFromController = new AtomicInteger(0);
        this.scanningForOnlyGetAvailableSSIDs = true;

        this.synchTaskThreadDecryptModeNeedWork = false;
        this.synchTaskThreadDecryptModeWorking = false;
        this.TASKS_FOR_SEND_DECRYPT_MODE.clear();
        this.taskThreadExportModeNeedWork = false;
        this.taskThreadExportModeWorking = false;

        this.TASKS_FOR_SEND_ENCRYPT_MODE.clear();
        this.tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList();
        this.tasksExportModeForSending = new CopyOnWriteArrayList();
        this.tasksExportWaitingAnswer = new CopyOnWriteArrayList();
        this.answersForControllerCommand = new CopyOnWriteArrayList();
        this.answersForExportCommand = new CopyOnWriteArrayList();
        this.PENDING_FRAGMENT_TASK_CODES.clear();
        this.ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.clear();
        // These HashMaps are not thread-safe. Every access locks on the map itself, and new code
        // touching them must do the same.
        synchronized (this.CONTROLLERS_RECEIVED_HANDSHAKE) {
            this.CONTROLLERS_RECEIVED_HANDSHAKE.clear();
        }
        synchronized (this.CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP) {
            this.CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.clear();
        }
        this.CONTROLLERS_RECEIVED_CHANNELS.clear();
        // This tells Control that no controller is connected, matching the handshake and channel
        // sets cleared above.
        Control.getInstance().onDisconnectedFromAllControllersOfSystem();
        this.gotParametersControllersIdentifiers = new HashSet();
        this.needScanWiFiThreadWork = false;
        this.isScanWiFiThreadWorking = false;
        this.pingThread = null;
        this.threadHandshakeActiveController = null;
        this.LAST_CHANNELS_PACKET_IDS.clear();
        this.LAST_PARAMS_PACKET_IDS.clear();
        this.curControllerStatus = null;
        this.curControllerMacForStatus = "";
        this.curControllerData = null;
        synchronized (this.IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
            this.IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.clear();
        }
        this.isWaitingBroadcastHandshakeAnswers = false;
        this.startHandshakeInHomeNetworkFinished = false;
        this.startHandshakeInHomeNetworkRunning = false;
        // These maps are static, so they are shared by every instance. Restarting any instance
        // resets them for all.
        curFirmwarePacketAnswerResult = new HashMap();
        curConfigUpdatePacketAnswerResult = new HashMap();
        this.firmwareUpdating = false;
        this.needFirmwareUpdate = false;
        this.configUploading = false;
        this.configGetting = false;
        this.gettingStatistics = false;
        this.exportingImportingData = false;
        this.SUSPENDED_PING_CONTROLLERS_IDS_IN_DB.clear();
        this.wasStop = false;
        this.connectedToDefaultWiFi = false;
        this.getParamsAfterGetSystemInfo = new HashMap();
        this.getChannelsAfterGetParams = new HashMap();
        this.getChannelsSettingsAfterHandshake = new HashMap();
        curExportPacketAnswerResult = Byte.valueOf((byte) 0);
        this.exportDataRecipientIp = null;
        this.receiveAnyImportData = false;
        this.receiveExportRequest = false;
        this.receiveExportRequestAnswer = false;
        this.uiImportListener = null;
        this.uiExportListener = null;
        this.allExportPacketsSent = false;
        this.importedDataWithoutLastPacket = null;

        this.homeNetworkSsid = "";

        this.controllingType = ControllingType.None;
        this.identifierOfConnectedController = ControllerIdentifierUtils.createUndefined();
        this.groupControllingTaskSending = false;
        this.needSendGroupControllingTask = true;
        this.controllersIdentifiersOfControlGroupTask = new HashSet();
        MivoLinLogWriter.getInstance()
                .addLog("ControllersManager start() call setState(NetworkDevice.State.Disable) " + "for ALL_ACTIVATED_CONTROLLERS");
        // Every loaded controller is marked Disable before initControllersCollections() rebuilds
        // the working collections.
        synchronized (this.ALL_ACTIVATED_CONTROLLERS) {
            for (Controller controller : this.ALL_ACTIVATED_CONTROLLERS) {
                controller.setState(NetworkDevice.State.Disable);
            }
        }
        MivoLinLogWriter.getInstance().addLog("ControllersManager start() call initControllersCollections()");
        initControllersCollections();
        MivoLinLogWriter.getInstance().addLog("ControllersManager start() after initControllersCollections()");
        this.userAllowToTurnOnWiFi = NetworkManager.isWiFiAvailable(this.context);
        this.isWaitingControllerReset = false;
        this.isWaitingControllerSetHomeNetwork = false;
        this.notControllersSsids = new HashSet();
        this.killProcessRunning = false;

        MivoLinLogWriter.getInstance().addLog("ControllersManager start() call storeDefaultWiFiConf()");
        storeDefaultWiFiConf();
        // When the phone is already on a controller's own network, the connected controller is
        // found by the access point BSSID. If several controllers share that MAC, the first one in
        // ALL_ACTIVATED_CONTROLLERS order wins. If none match, the identifier stays undefined.
        if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ImWiFiManager.getInstance().getSsid())) {
            LinkedHashSet<ControllerIdentifier> controllersIdentifiersWithSameMac =
                    getIdentifiersOfControllersByMac(ImWiFiManager.getInstance().getBssid());

            this.identifierOfConnectedController = (controllersIdentifiersWithSameMac.size() == 0?
                    ControllerIdentifierUtils.createUndefined(): controllersIdentifiersWithSameMac.iterator().next());
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager start() call startPeriodicalScanWiFi()");
        startPeriodicalScanWiFi();
        MivoLinLogWriter.getInstance().addLog("ControllersManager start() call acquireWiFiLock()");
        ImWiFiManager.getInstance().acquireWiFiLock();
        MivoLinLogWriter.getInstance().addLog("ControllersManager start() set started = TRUE");
        // started is set before the system listener is attached and the mode and connection are
        // chosen below.
        this.started = true;
        ControllersSystemsManager.getInstance().setSystemListener(this);

        MivoLinLogWriter.getInstance().addLog("ControllersManager start() appState = " + AppCore.getState());
        // While controllers are being added, the manager switches straight to Decrypt mode instead
        // of staying in Undefined.
        if (AppCore.getState() == AppState.ControllersAdding) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager start() call setModeType(ModeType.Decrypt)");
            setModeType(ModeType.Decrypt);
        }

        // The connection is changed only after started is true and the listeners are attached.
        Connector.getInstance().changeConnectionIfNecessary();

        this.starting = false;
        MivoLinLogWriter.getInstance().addLog("ControllersManager start() finish");
    }


    private void verifyControllersSequence() {
        for (String systemId : ControllersSystemsManager.getInstance().getAllSystemsKeys()) {
            ControllersSequenceHelper.addControllersToSequenceIfNecessary(systemId);
        }
    }

    // Runs the check synchronously when channels need updating, otherwise in a background thread.
    private void verifyControllersData() {
        // Checks run on a copy taken under the lock, so later changes to ALL_ACTIVATED_CONTROLLERS
        // do not affect them. The copy holds the same Controller objects, not duplicates.
        Collection controllers = new CopyOnWriteArraySet();

        synchronized (this.ALL_ACTIVATED_CONTROLLERS) {
            controllers.addAll(this.ALL_ACTIVATED_CONTROLLERS);
        }

        // The relay channel type conversion is stored right away, before the other checks, and it
        // always runs on the calling thread.
        if (ControllersHelper.isAnyRelayWithBooleanChannels(controllers)) {
            ControllersHelper.changeChannelsTypeOfRelayFromBooleanToAnalog(controllers);
            storeControllersInDb(controllers);
        }

        if (ControllersHelper.needUpdateChannelsOfAnyController(controllers)) {
            // This branch blocks start() until the channel update and store are done.
            verifyControllersData(controllers);
        } else {
            new DaemonThread(new Runnable() {
                @Override
                public void run() {
                    ControllersManager.this.verifyControllersData(controllers);
                }
            }).start();
        }
    }

    /**
     * Everything runs on the calling thread. The channel and param updates are done in place on
     * the given Controller objects before they are stored.
     */
    public void verifyControllersData(Collection<Controller> controllers) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager verifyControllersData() start controllers.size = " + controllers.size());

        Collection controllersParamsChanged = verifyParamsInControllersAndReturnAnyChange(controllers);
        Collection controllersChannelsChanged = verifyChannelsInControllersAndReturnAnyChange(controllers);
        Collection controllersCommandsChanged = verifyCommandsOfControllersAndReturnAnyChange(controllers);
        Collection controllersChannelsGroupChanged = verifyChannelsGroupsOfControllersAndReturnAnyChange(controllers);

        // All four checks run first, and then a single store is made. The HashSet union writes a
        // controller only once, even when several checks changed it.
        boolean needStore = (controllersParamsChanged.size() > 0) || (controllersChannelsChanged.size() > 0) ||
                (controllersCommandsChanged.size() > 0) || (controllersChannelsGroupChanged.size() > 0);
        MivoLinLogWriter.getInstance().addLog("ControllersManager verifyControllersData() controllersParamsChanged.size() = " +
                controllersParamsChanged.size() + ", controllersChannelsChanged.size() = " + controllersChannelsChanged.size()
                + ", controllersCommandsChanged.size() = " + controllersCommandsChanged.size()
                + ", controllersChannelsGroupChanged.size() = " + controllersChannelsGroupChanged.size());
        if (needStore) {

            Collection controllersForStore = new HashSet();

            controllersForStore.addAll(controllersParamsChanged);
            controllersForStore.addAll(controllersChannelsChanged);
            controllersForStore.addAll(controllersCommandsChanged);
            controllersForStore.addAll(controllersChannelsGroupChanged);
            storeControllersInDbAndUpdateCollectionLocalVariable(controllersForStore);
        }
        MivoLinLogWriter.getInstance().addLog("ControllersManager verifyControllersData() after store controllers in db");

        // Guard zones and voice channels are checked after the store. The result of the guard zone
        // check is not used here.
        verifyGuardZonesOfControllersAndReturnAnyChange(controllers);
        verifyVoiceChannelsOfControllersInNewThread(controllers);

        MivoLinLogWriter.getInstance().addLog("ControllersManager verifyControllersData() finish");
    }

    private LinkedHashSet<ControllerIdentifier> getIdentifiersOfControllersByMac(String controllerMac) {
        String formattedMac = ControllersHelper.formatMac(controllerMac);

        LinkedHashSet controllerIdentifiers = new LinkedHashSet();

        // The caller waits for the DB load only when nothing is loaded yet and a load is in
        // progress. Otherwise it matches against whatever is loaded now.
        if ((this.ALL_ACTIVATED_CONTROLLERS.size() == 0) && (this.updatingControllersFromDb)) {
            waitForUpdatingControllersFromDb();
        }
        synchronized (this.ALL_ACTIVATED_CONTROLLERS) {
            for (Controller controller : this.ALL_ACTIVATED_CONTROLLERS) {
                // Both MACs go through formatMac, so differences in notation between the stored
                // and the scanned value do not stop a match.
                if (ControllersHelper.formatMac(controller.getMAC()).equals(formattedMac)) {
                    controllerIdentifiers.add(controller.getIdentifier());
                }
            }
        }
        // The result follows the iteration order of ALL_ACTIVATED_CONTROLLERS. It is empty, never
        // null, when no controller matches.
        return controllerIdentifiers;
    }

    /**
     * This is the union over all given MACs, in order of first appearance, with duplicates
     * dropped. Empty input gives an empty set.
     */
    private LinkedHashSet<ControllerIdentifier> getIdentifiersOfControllersByMacs(Collection<String> controllersMacs) {
        LinkedHashSet controllerIdentifiers = new LinkedHashSet();

        for (String mac : controllersMacs) {
            controllerIdentifiers.addAll(getIdentifiersOfControllersByMac(mac));
        }
        return controllerIdentifiers;
    }

    private void waitingStoppingWorkWithControllers() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager waitingStoppingWorkWithControllers() start");
        // The method polls every 5 ms for at most 2000 ms, so there are about 400 checks. It ends
        // early once the stop finishes or needWork is cleared.
        long timeTo = System.currentTimeMillis() + 2000L;

        for (long timeTmp = System.currentTimeMillis(); (this.stoppingWorkWithControllers) && (timeTo > timeTmp) && (this.needWork.get());
             timeTmp = System.currentTimeMillis()) {
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        MivoLinLogWriter.getInstance().addLog("ControllersManager waitingStoppingWorkWithControllers() finish, "
                + "stoppingWorkWithControllers = " + this.stoppingWorkWithControllers + ", needWork = " + this.needWork.get());
    }

    private LinkedHashSet<Controller> verifyChannelsInControllersAndReturnAnyChange(Collection<Controller> controllers) {
        if (ControllersHelper.needUpdateChannelsOfAnyController(controllers)) {
            return ControllersHelper.updateChannelsOfControllersByCurrentApplicationVersion(controllers);
        }
        // An empty set, never null, is returned, so callers can add up sizes and take unions
        // without null checks.
        return new LinkedHashSet();
    }

    private LinkedHashSet<Controller> verifyCommandsOfControllersAndReturnAnyChange(Collection<Controller> controllers) {
        if (CommandsUpdater.needUpdateCommandsOfAnyController(controllers)) {
            return CommandsUpdater.updateCommandsOfControllersByCurrentApplicationVersion(controllers);
        }
        return new LinkedHashSet();
    }

    private LinkedHashSet<Controller> verifyParamsInControllersAndReturnAnyChange(Collection<Controller> controllers) {
        if (ControllerParametersUpdater.needUpdateParamsOfAnyController(controllers)) {
            return ControllerParametersUpdater.updateParamsOfControllersByCurrentApplicationVersion(controllers);
        }
        return new LinkedHashSet();
    }
}
