package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiExportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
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
import com.mivolin.core_1msmartphone.model.controllers.statistics.IStatisticsGetCallback;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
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
        IDirectControlListener, ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener, ModelListener {

    public static final boolean USE_MQTT_AND_SERVER_UDP_MQTT_SIMULTANEOSLY = true;

    private static final String TAG = "1m_" + ControllersManager.class.getSimpleName();
    private static final String TAG_LOG = "ControllersManager ";

    /**
     * Kept private, so callers can only request one of the two public scan types.
     */
    private static final int SCAN_TYPE_UNDEFINED = -1;
    public static final int SCAN_TYPE_CONTROLLERS_OF_SYSTEM_ONLY = 1;
    public static final int SCAN_TYPE_FREE_CONTROLLERS_ONLY = 2;

    private static ControllersManager controllersManager;

    private static final int WIFI_SCAN_MIN_TIMEOUT = 1000; //ms
    private static final int WIFI_SCAN_TIMEOUT = 10000; //ms

    private static final long  WAITING_BROADCAST_ANSWER_TIMEOUT = 2000; //ms
    private static final long  WAITING_ANSWER_TIMEOUT = 1500; //ms

    private static final int PING_TIMEOUT_BETWEEN_DIFFERENT_CONTROLLERS = 5;

    private ControllersSystem_v2 activeSystem;
    private Controller activeController;
    private final ConcurrentHashMap<ControllerIdentifier, Integer> UDP_PACKET_IDS_BY_IDS_IN_DB = new ConcurrentHashMap<ControllerIdentifier, Integer>();
    private final ConcurrentHashMap<ControllerIdentifier, Integer> LAST_CHANNELS_PACKET_IDS = new ConcurrentHashMap<ControllerIdentifier, Integer>();
    private final ConcurrentHashMap<ControllerIdentifier, Integer> LAST_PARAMS_PACKET_IDS = new ConcurrentHashMap<ControllerIdentifier, Integer>();

    /**
     * Copy-on-write collections let worker and listener threads iterate over a snapshot while
     * other threads add or remove. Iteration never throws ConcurrentModificationException, but
     * every write copies the whole backing array.
     */
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<ControllerIdentifier>();
    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP = new HashMap<ControllerIdentifier, Long>();
    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE = new HashMap<ControllerIdentifier, Long>();
    private final CopyOnWriteArraySet<ControllerIdentifier> CONTROLLERS_RECEIVED_CHANNELS = new CopyOnWriteArraySet<ControllerIdentifier>();
    private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<Controller>();
    private final CopyOnWriteArraySet<Controller> CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM = new CopyOnWriteArraySet<Controller>();
    private final ConcurrentHashMap<ControllerIdentifier, LinkedHashSet<OnChannelsAndParamsChangeListener>> CONTROLLERS_CHANNELS_LISTENERS = new ConcurrentHashMap<ControllerIdentifier, LinkedHashSet<OnChannelsAndParamsChangeListener>>();
    private final CopyOnWriteArrayList<DatagramPacket> RECEIVED_UDP_PACKETS = new CopyOnWriteArrayList<DatagramPacket>();

    private static Map<ControllerIdentifier, Byte> curFirmwarePacketAnswerResult = new HashMap<>();
    private static Map<ControllerIdentifier, Byte> curConfigUpdatePacketAnswerResult = new HashMap<>();

    private static Byte curExportPacketAnswerResult = 0;

    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<ControllerTask>();
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_DECRYPT_MODE = new CopyOnWriteArrayList<ControllerTask>();


    private static final int TIMEOUT_E6_CHECK = 1000; //1 sec
    private static final int MAX_COUNT_COMMANDS_FOR_UDP_HANDLER = 5;

    private static final int WAIT_CHANNELS_AFTER_HANDSHAKE_TIMEOUT = 3500; //3.5 secs

    private final Set<ControllerIdentifier> SUSPENDED_PING_CONTROLLERS_IDS_IN_DB = new HashSet<>();

    private static final int MAX_COUNT_E6_PER_TIMEOUT = 20;

    private final HashMap<ControllerIdentifier, Integer> WIFI_LEVEL_IN_CONTROLLER_HOME_NETWORK = new HashMap<>();

    private final HashMap<ControllerIdentifier, LinkedHashMap<String, Integer>> MESH_PATH = new HashMap<>();

    private final CopyOnWriteArrayList<Byte> PENDING_FRAGMENT_TASK_CODES = new CopyOnWriteArrayList<>();
    private final HashMap<ControllerIdentifier, ArrayList<byte[]>> SCENARIOS_FROM_CONTROLLERS = new HashMap<>();

    private final CopyOnWriteArrayList<UdpCommandHandler> UDP_HANDLERS = new CopyOnWriteArrayList<UdpCommandHandler>();

    private final Map<ControllerIdentifier, byte[]> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK = new HashMap<ControllerIdentifier, byte[]>();
    private final Set<String> MACS_OF_UNKNOWN_CONTROLLERS_IN_ACTIVE_SYSTEM = new HashSet<>();
    private final Map<ControllerIdentifier, Integer> COUNT_E6 = new HashMap<ControllerIdentifier, Integer>();

    private int scanType = SCAN_TYPE_UNDEFINED;

    private List<String> lastScannedNotHiddenControllerNetworkMacs = new ArrayList<String>();
    private CopyOnWriteArrayList<ControllerIdentifier> previousOrderOfControllersIdentifiers = new CopyOnWriteArrayList<ControllerIdentifier>();

    private AtomicInteger udpAnswerReceivedPacketsCount = new AtomicInteger(0);
    private AtomicInteger udpPacketIdFromController = new AtomicInteger(0);

    private static final int UDP_HANDLERS_COUNT = 8;

    private static final int UDP_PACKET_ID_STEP = 10;

    public static final int PING_TIMEOUT = 10000; // ms

    private static final int CONNECTING_CONTROLLER_NETWORK_TIMEOUT = 30000; // ms
    private static final int CONTROLLER_APPLY_HOME_NETWORK_DATA = 25000; // ms
    private static final int CONTROLLER_APPLY_MESH_NETWORK_DATA = 10000; // ms
    private static final int HANDSHAKE_TIMEOUT_ACTIVE_CONTROLLER = 2500; //2.5 seconds
    private static final int TIMEOUT_ACTIVATION_CHANNEL = 25000; // ms

    private DaemonThread threadCheckMobileInternetDuringConnectedControllerNetwork;
    private PeriodicalScanWiFiThread periodicalScanWiFiThread;
    private ThreadHandshakeNotActiveController threadHandshakeNotActiveController;
    private ThreadHandshakeActiveController threadHandshakeActiveController;
    private PingThread pingThread;
    private ActivationChannelWaiter activationChannelWaiter;
    private CommandsE6CheckerThread commandsE6CheckerThread;
    private ControllersStateCheckerThread controllersStateCheckerThread;

    private ControllingType controllingType;

    private boolean configUploading;
    private boolean configGetting;
    private boolean firmwareUpdating;
    private boolean gettingStatistics;
    private boolean started;
    private boolean starting;
    private boolean wasStop;
    private boolean stoppingWorkWithControllers;
    private boolean handshakeActiveControllerThreadStopping;
    private boolean handshakeNotActiveControllerThreadStopping;
    private boolean pingThreadStopping;
    private boolean isScanWiFiThreadWorking;
    private boolean isHandshakeActiveControllerThreadWorking;
    private boolean isHandshakeNotActiveControllerThreadWorking;
    private boolean isPingThreadWorking;
    private boolean needScanWiFiThreadWork;
    private boolean needPingThreadWork;
    private boolean needHandshakeActiveControllerThreadWork;
    private boolean needHandshakeNotActiveControllerThreadWork;
    private boolean isScannedControllersOfOtherType;
    private boolean needFirmwareUpdate;
    private boolean isWaitingControllerSetHomeNetwork;
    private boolean isWaitingBroadcastHandshakeAnswers;
    private boolean connectedToDefaultWiFi;
    private boolean startHandshakeInHomeNetworkRunning;
    private boolean startHandshakeInHomeNetworkFinished;
    private boolean needAddControllerAfterConnectionToItsNetwork;
    private boolean taskThreadEncryptModeNeedWork;
    private boolean taskThreadEncryptModeNeedStopping;
    private boolean taskThreadEncryptModeWorking;

    private boolean isCheckE6ThreadWorking = false;
    private boolean needCheckE6ThreadWork = false;
    private boolean isCheckControllersStateThreadWorking = false;
    private boolean needCheckControllersStateThreadWork = false;

    private NetworkDevice curControllerData;
    private NetworkDevice.Status curControllerStatus;
    private String activeSystemKey = "";

    private boolean receiveExportRequest = false;
    private boolean receiveExportRequestAnswer = false;
    private boolean exportingImportingData = false;
    private boolean receiveAnyImportData = false;

    private boolean needWorkActivationChannelHandler = false;

    private boolean allExportPacketsSent = false;

    private DatagramSocket udpSocket;
    private DatagramSocket udpSocketMobile;

    private boolean controllerReset = false;

    private boolean groupControllingTaskSending = false;
    private boolean needSendGroupControllingTask = true;
    private Set<ControllerIdentifier> controllersIdentifiersOfControlGroupTask = new HashSet<>();

    private boolean scanningForOnlyGetAvailableSSIDs = true;

    private boolean needSendHandshakeAsPing = true;

    private boolean killProcessRunning;

    private final DirectControlMode MODE;
    private boolean userAllowToTurnOnWiFi = false;

    private boolean workingHandlerOfReceivedUdpPackets;
    private boolean needWorkHandlerOfReceivedUdpPackets;
    private AtomicBoolean needWork = new AtomicBoolean(false);

    private String homeNetworkSsid = "";
    /**
     * Identifier fields start as undefined identifiers rather than null.
     */
    private ControllerIdentifier identifierOfConnectedController = ControllerIdentifierUtils.createUndefined();
    private boolean isWaitingControllerReset = false;

    private Set<String> notControllersSsids = new HashSet<>();
    private long startTimeWaitingActiveControllerConnectToHomeNetwork = 0;

    private static final int EXPORT_SEARCHING_TIMEOUT = 120000; // ms
    private static final int EXPORT_REQUEST_SENDING_TIMEOUT = 2000; // ms

    private byte[] importedDataWithoutLastPacket;
    private byte[] exportDataRecipientIp;

    private ModeType prevModeType = ModeType.Undefined;

    private CopyOnWriteArrayList<ControllerTask> tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<ControllerTask>();
    private CopyOnWriteArrayList<ControllerTask> tasksExportModeForSending = new CopyOnWriteArrayList<ControllerTask>();
    private CopyOnWriteArrayList<ControllerTask> tasksExportWaitingAnswer = new CopyOnWriteArrayList<ControllerTask>();

    private boolean taskThreadExportModeNeedWork;
    private boolean taskThreadExportModeWorking;

    private boolean synchTaskThreadDecryptModeNeedWork;
    private boolean synchTaskThreadDecryptModeWorking;

    private CopyOnWriteArrayList<ControllerTask> answersForControllerCommand = new CopyOnWriteArrayList<ControllerTask>();

    private CopyOnWriteArrayList<ControllerTask> answersForExportCommand = new CopyOnWriteArrayList<ControllerTask>();

    private Set<String> controllersMacsSetKey = new HashSet<>();

    private Set<ControllerIdentifier> gotParametersControllersIdentifiers = new HashSet<>();

    private String curControllerMacForStatus = "";

    private int curPacketNumberFirmware = -1;

    private Map<ControllerIdentifier, Boolean> getParamsAfterGetSystemInfo = new HashMap<>();
    private Map<ControllerIdentifier, Boolean> getChannelsAfterGetParams = new HashMap<>();
    private Map<ControllerIdentifier, Boolean> getChannelsSettingsAfterHandshake = new HashMap<>();

    /**
     * Integer.MIN_VALUE marks that no import packet number has been recorded yet.
     */
    private int prevReceivedImportPacketNumber = Integer.MIN_VALUE;

    private long lastImportDataTime = 0;

    private boolean importCheckerThreadWorking = false;
    private boolean importCheckerThreadNeedWork = false;

    private long groupControllingTaskSentByTime;


    private UiImportListener uiImportListener;
    private UiExportListener uiExportListener;

    private byte[] prevImportedData = new byte[0];
    private boolean importedDataSaved = false;
    private byte[] importedDataCurJson = new byte[0];

    private boolean wasStartedScanWiFiForActiveController = false;

    private boolean updatingControllersFromDb;

    private String activeControllerPrevHomeNetworkSsid = "-";

    private long timeOfSentHandshakeInPrevHomeNetOfActiveController = 0;

    private ControllerIdentifier identifierOfControllerForDirectConnection = ControllerIdentifierUtils.createUndefined();

    private ControllerIdentifier identifierOfControllerForDirectConnectionFromUser = ControllerIdentifierUtils.createUndefined();

    private static final int ATTEMPTS_EXPORT_TASK_SEND = 10;

    private ControllerIdentifier identifierOfControllerForAdding = ControllerIdentifierUtils.createUndefined();

    private boolean needWaitWiFiScan = false;
    private long lastTimeWiFiScan = 0;

    /*################################## STATISTICS FIELDS ##################################*/
    private int mPrevStatisticPacketNumber = -1;
    private ArrayList<byte[]> mStatisticsData = new ArrayList<>();
    private Map<ControllerIdentifier, IStatisticsGetCallback> mStatisticsCallbacks = new HashMap<>();
    /*################################## STATISTICS FIELDS ##################################*/

    private ControllerIdentifier identifierForSetActiveController = ControllerIdentifierUtils.createUndefined();

    private ControllerIdentifier controllerIdentifierForActivationChannel = ControllerIdentifierUtils.createUndefined();
    private byte commandTypeForActivationChannel = -1;
    private byte[] channelsNumbersModelForActivation = new byte[0];
    private String mKeyOfRemovingChannelsGroup = "";

    private int curExportPacketNumber = 0;

    private long timeOfStartAddController = 0;

    private String systemKeyForBroadcastHandshakeByIps = "";
    private boolean sentBroadcastHandshakeByIps = false;
    private Controller controllerForReactivation = null;
    private long timeOfLastBroadcastHandshake = 0;

    private boolean needSendAndHandleControllersTask = true;

    private boolean needNotifyOnFragmentTaskDone = true;

    private ModeType mModeTypeForSet = ModeType.Undefined;

    private Context context;

    /**
     * Private, so instances come only from getInstance(). Network info is refreshed from the
     * device's last stored scan results before the mode object is created.
     */
    private ControllersManager() {
        super();
        context = AppCore.getContext();
        ImWiFiManager.getInstance().updateNetsInfoByLastStoredScanResultsAtDevice();
        MODE = new DirectControlMode();
        // The manager registers itself as the listener of its own mode object. MODE is final and
        // never replaced.
        MODE.setListener(this);
    }

    /**
     * Lazily created singleton. The method is synchronized so that concurrent first calls build
     * only one instance.
     */
    public static synchronized ControllersManager getInstance() {
        if(controllersManager == null) {
            controllersManager = new ControllersManager();
        }
        return controllersManager;
    }

    @Override
    public void onAppStateChanged(AppState state) {
        // Until the manager has started, state changes are ignored entirely, including the
        // connection re-check at the end.
        if(!started) {
            return;
        }

        if(state == AppState.ControllersAdding) {
            setActiveController(ControllerIdentifierUtils.createUndefined());
            // Encrypted controlling is chosen for adding only when all four hold: an active system
            // exists, its home network SSID is non-empty, the phone is on that SSID right now, and
            // no network of a not-yet-activated controller is visible. If any one fails, the mode
            // falls back to Decrypt.
            if (activeSystem != null
                    && !getHomeNetworkSsidOfActiveSystem().equals("")
                    && ImWiFiManager.getInstance().getSsid().equals(getHomeNetworkSsidOfActiveSystem())
                    && !ControllersSsidHelper.isAnySsidOfNotActivatedControllers(ImWiFiManager.getInstance().getAvailableNetsInfo())) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onAppStateChanged() 1 setModeType(ModeType.EncryptControlling)");
                setModeType(ModeType.EncryptControlling);
            } else {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onAppStateChanged() 1 setModeType(ModeType.Decrypt)");
                setModeType(ModeType.Decrypt);
            }
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onAppStateChanged() 1 set identifierOfControllerForDirectConnection = UNDEFINED");
            setIdentifierOfControllerForDirectConnection(ControllerIdentifierUtils.createUndefined());
            Connector.getInstance().onStartAddControllers();
        } else {
            // Any state other than ControllersAdding drops every pending addition and the MAC set.
            // It also resets the scan type to free controllers only.
            CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM.clear();
            controllersMacsSetKey = new HashSet<>();
            scanType = SCAN_TYPE_FREE_CONTROLLERS_ONLY;
            identifierOfControllerForAdding = ControllerIdentifierUtils.createUndefined();
        }

        // This check sees the mode as the branch above left it. Only a Decrypt or Undefined mode
        // is promoted, so an EncryptControlling mode is left untouched.
        if(AppState.isControllingState(state) && (MODE.getType() == ModeType.Decrypt
                || MODE.getType() == ModeType.Undefined)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onAppStateChanged() 2 set identifierOfControllerForDirectConnection = UNDEFINED");
            setIdentifierOfControllerForDirectConnection(ControllerIdentifierUtils.createUndefined());
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onAppStateChanged() 2 setModeType(ModeType.EncryptControlling)");
            setModeType(ModeType.EncryptControlling);
        }

        if(state == AppState.ControllersList || state == AppState.GroupControlling) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onAppStateChanged() call setActiveController ControllerIdentifierUtils.createUndefined()");
            setActiveController(ControllerIdentifierUtils.createUndefined());
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onAppStateChanged() 3 set identifierOfControllerForDirectConnection = UNDEFINED");
            setIdentifierOfControllerForDirectConnection(ControllerIdentifierUtils.createUndefined());
            // The user's direct-connection choice is cleared only when a home network SSID is
            // known. With an empty SSID it is kept.
            if(!homeNetworkSsid.equals("")) {
                setIdentifierForDirectConnectionFromUser(ControllerIdentifierUtils.createUndefined());
            }
        }

        // Called last so the connector acts on the mode and connection targets set above.
        Connector.getInstance().changeConnectionIfNecessary();

    }

    @Override
    public void cancelCurrentTask() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "cancelCurrentTask() ");
        // The flag is raised before the queues are cleared and the failure callbacks fire.
        // Anything reading it during those calls already sees the cancel.
        currentTaskCanceled.set(true);

        clearAllTasksQueues();
        isWaitingBroadcastHandshakeAnswers = false;
        // Marked finished rather than left running, so the home-network handshake start ends in
        // the finished state after a cancel.
        startHandshakeInHomeNetworkFinished = true;
        stopWiFiConnection();
        if (configUploading) {
            // Reset before the failure callback, so the callback finds no upload in progress.
            configUploading = false;
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "cancelCurrentTask() call onConfigUploadingFailed()");
            // A cancel is not tied to one controller, so the failure callbacks here receive an
            // undefined identifier.
            onConfigUploadingFailed(ControllerIdentifierUtils.createUndefined());

        }
        if (configGetting) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "cancelCurrentTask() call onFailedGetConfigFromController()");
            onFailedGetConfigFromController(ControllerIdentifierUtils.createUndefined());

        }

        if (gettingStatistics) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "cancelCurrentTask() call onStatisticsReceivedFailed()");
            onStatisticsReceivedFailed(ControllerIdentifierUtils.createUndefined());
        }
    }

    /**
     * Declared here, but like every field initializer it is set before the constructor body runs.
     * It therefore exists before any method can use it.
     */
    private AtomicBoolean currentTaskCanceled = new AtomicBoolean(false);

    @Override
    public void setCurrentTaskCanceled(boolean canceled) {
        // Passing true runs the whole cancel sequence. Passing false only lowers the flag; it
        // restores none of the cleared queues and does not reconnect Wi-Fi.
        if (canceled) {
            cancelCurrentTask();
        } else {
            currentTaskCanceled.set(false);
        }
    }

    @Override
    public void setUiExportListener(UiExportListener uiExportListener) {
        this.uiExportListener = uiExportListener;
    }

    @Override
    public void removeUiExportListener() {
        uiExportListener = null;
    }
}
