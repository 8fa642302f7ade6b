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
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.model.channels.commands.CommandsUpdater;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSequenceHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersUpdater;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import java.util.Collection;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZoneManager;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZoneUpdater;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTaskHelper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.HandshakeTask;
import com.mivolin.core_1msmartphone.model.network.IpUtils;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import java.util.Arrays;
import android.Manifest;
import android.os.Build;
import com.mivolin.core_1msmartphone.control.reactivate_controller.ControllerReactivater;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.location.LocationHelper;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import android.net.wifi.ScanResult;
import com.mivolin.core_1msmartphone.IAppFeatures;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsHelper;
import com.mivolin.core_1msmartphone.model.network.NetInfo;
import com.mivolin.core_1msmartphone.model.network.WiFiChangeStateException;
import java.util.Collections;
import javax.crypto.SecretKey;
import com.mivolin.core_1msmartphone.control.app_closed.ControlAppClosed;
import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.core_1msmartphone.model.controllers.speech.Speaker;
import com.mivolin.core_1msmartphone.model.job_scheduler.JobBuilder;
import com.mivolin.core_1msmartphone.model.location.ImLocationManager;
import com.mivolin.core_1msmartphone.model.network.NetworkStateReceiver;
import com.mivolin.core_1msmartphone.model.network.udp.UDPReceiver;
import com.mivolin.core_1msmartphone.model.notifications.db.NotificationsDbManager;
import com.mivolin.core_1msmartphone.model.smartphone.db.SmartphoneDbManager;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupManager;
import com.mivolin.core_1msmartphone.utils.log.LogsSender;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.controllers.tasks.GetChannelsTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.GetParametersTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ServiceTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.SetChannelsTask;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.HomeNetworkTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.SetParameterTask;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.UpdateFirmwareTask;
import com.mivolin.core_1msmartphone.model.network.udp.UdpUtils;
import com.mivolin.core_1msmartphone.model.protocols.CRC16;
import com.mivolin.core_1msmartphone.model.server.ServerFacade;
import java.net.InetSocketAddress;
import java.net.SocketException;
import com.mivolin.core_1msmartphone.model.security.Security;
import java.io.IOException;
import java.net.InetAddress;
import com.mivolin.core_1msmartphone.model.controllers.hardware.HardwareHelper;
import com.mivolin.core_1msmartphone.model.partners.Partner;
import com.mivolin.core_1msmartphone.model.partners.PartnerIdUtils;
import com.mivolin.core_1msmartphone.model.controllers.mode.ControllersChannelsBuilder;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersBuilder;
import com.mivolin.core_1msmartphone.utils.IDGenerator;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareUpdater;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ChannelsFromControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ParamsFromControllerTask;
import com.mivolin.core_1msmartphone.control.config.ControlScenarios;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigPacker;
import com.mivolin.core_1msmartphone.model.export_import.ExportHelper;
import com.mivolin.core_1msmartphone.model.export_import.ExportImportVersionUtils;
import com.mivolin.core_1msmartphone.model.export_import.ExportSettings;
import java.util.Iterator;
import com.mivolin.core_1msmartphone.control.controller_timers.ControlTimers;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ExportAnswerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ExportRequestAnswerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ModeTask;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimerManager;
import com.mivolin.core_1msmartphone.model.export_import.ImportHelper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.DataRequestFromControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.KeySettingTask;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.BlockEntitiesTask;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimer;
import com.mivolin.core_1msmartphone.model.controllers.utc_offset.ControllerUtcOffsetManager;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.control.show_chart.ShowChartManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ChannelsAllowableValuesCommand;
import com.mivolin.core_1msmartphone.utils.ResourceUtils;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeTypeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItem_v2;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ChannelsSettingsCommand;
import com.mivolin.core_1msmartphone.model.controllers.tasks.StatisticsTask;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimerUtils;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ExportRequestTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ExportSendingTask;
import com.mivolin.core_1msmartphone.model.smartphone.SmartphonesManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceDBManager;
import com.mivolin.core_1msmartphone.model.config.ConfigHelper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.GetConfigTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.UploadConfigTask;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersLabelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;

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

    private void sendTaskToControllerByUdpBroadcast(ControllerTask task){

        if (task == null){
            return;
        }

        // -2 marks a task that has no UDP packet id yet. The id is assigned on the first send and
        // kept after that, so a resent task reuses it.
        if (task.getUdpPacketId() == -2){
            task.setUdpPacketId(
                    increaseAndReturnUdpPacketIdForMacByIdentifierOfConnectedController(
                            getIdentifierForUdpPacketId(task.getControllerIdentifier())));
        }

        byte[] dataForSending = task.getCommandDataForSending();
        int dataLengthForSending = task.getDataLength();
        UDPPacket_v1 packet_v = new UDPPacket_v1();
        packet_v.setDataLength(dataLengthForSending);

        //get broadcast ip of current device network
        byte[] ip = getBroadcastIpForCurNetwork();

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendTaskToControllerByUdpBroadcast() " +
                "controllerIdentifier = " + task.getControllerIdentifier() +
                ", commandCode = " + String.format("%02X ", task.getCommandCode()) +
                ", packetId = " + Converter.bytesToHex(
                Converter.intToByteArray_2(task.getUdpPacketId(), true)) +
                ", netMask = " + Arrays.toString(ip));

        // The task joins the waiting list before the packet goes out, so an answer that arrives
        // right after sending finds the task already queued.
        tasksEncryptModeWaitingAnswer.add(task);

        boolean sentSuccess = sendUDPCommand(getKeyOfActiveSystem(), task.getControllerIdentifier(), ip,
                (byte) 4, dataForSending,
                packet_v, false);

        MivoLinLogWriter.getInstance().addLog(
                "ControllersManager sendTaskToControllerByUdpBroadcast() sentSuccess = " + sentSuccess);

        // The task is marked sent in both branches and the retry's result is not checked. The 2000
        // ms removal timeout below always counts from this moment.
        if (sentSuccess) {
            //set time last sent
            task.hasBeenSent();
        }
        else{
            //stop receiving udp packets from controllers
            closeUDPSockets();

            //run receiving UDP packets from controllers
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager sendTaskToControllerByUdpBroadcast() call udpInit()");
            udpInit();

            //second try of sending broadcast task if it failed
            sendUDPCommand(getKeyOfActiveSystem(), task.getControllerIdentifier(), ip,
                    (byte) 4, dataForSending,
                    packet_v, false);

            task.hasBeenSent();
        }

        //after sending broadcast task it will be removed
        // from the queues with delay when it has been not removed
        // by receiving controller answer

        removeBroadcastTaskFromQueueWithDelayForWaitingAnswer(task.getCommandCode());
    }

    /**
     * This waits about 2000 ms on a daemon thread so the caller is not blocked, then drops
     * unanswered broadcast tasks with this command code. It polls every 10 ms, and an interrupt
     * does not shorten the wait.
     */
    private void removeBroadcastTaskFromQueueWithDelayForWaitingAnswer(final int commandCode) {
        final DaemonThread daemonThread;
        daemonThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                long millisecondsForWaitingAnswer = System.currentTimeMillis() + 2000L;
                long mCurMillis = System.currentTimeMillis();
                while (millisecondsForWaitingAnswer > mCurMillis) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mCurMillis = System.currentTimeMillis();
                }
                // A task is dropped only when lastSentTime + 2000 < now. For example, a task sent
                // at 10000 is removed from 12001 on. If it was resent in the meantime with the
                // same code, it stays.
                removeBroadcastTaskFromQueueEncryptMode(commandCode);
            }
        });
        daemonThread.start();
    }

    /**
     * Broadcast tasks with this command code are purged from both the send queue and the
     * waiting-answer queue, together with their pending fragment tasks. The copy-on-write lists
     * iterate over a snapshot, so matches are gathered first and removed afterwards.
     */
    private void removeBroadcastTaskFromQueueEncryptMode(int commandCode) {

        Set<ControllerTask> tasksForRemove = new HashSet<>();

        for (ControllerTask task : TASKS_FOR_SEND_ENCRYPT_MODE) {
            if (task.getControllerIdentifier().isBroadcast() && task.getCommandCode() == commandCode &&
                    //remove task from queue if timeout to waiting answer was exceeded
                    task.getLastSentTime() + 2000L <
                            System.currentTimeMillis() ) {
                tasksForRemove.add(task);

                removeTaskFromPendingFragmentTasks(task.getCommandCode(), task.getControllerIdentifier());
            }
        }

        TASKS_FOR_SEND_ENCRYPT_MODE.removeAll(tasksForRemove);

        tasksForRemove = new HashSet<>();

        for (ControllerTask task : tasksEncryptModeWaitingAnswer) {
            if (task.getControllerIdentifier().isBroadcast() && task.getCommandCode() == commandCode &&
                    //remove task from queue if timeout to waiting answer was exceeded
                    task.getLastSentTime() + 2000L <
                        System.currentTimeMillis()) {
                tasksForRemove.add(task);

                removeTaskFromPendingFragmentTasks(task.getCommandCode(), task.getControllerIdentifier());
            }
        }

        tasksEncryptModeWaitingAnswer.removeAll(tasksForRemove);
    }

    /**
     * This blocks the calling thread, polling every 5 ms. It stops when every controller of the
     * active system has answered, after 2000 ms, when the current task is cancelled, or when
     * isWaitingBroadcastHandshakeAnswers is cleared.
     */
    private void waitingBroadcastHandshakeAnswers(){

        long millisecondsForWaitingAnswer = System.currentTimeMillis() + 2000L;
        long mCurMillis = System.currentTimeMillis();

        while (!isAllControllersAnsweredForBroadcastHandshake() &&
                (millisecondsForWaitingAnswer > mCurMillis) &&
                !currentTaskCanceled.get() &&
                isWaitingBroadcastHandshakeAnswers){
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mCurMillis = System.currentTimeMillis();
        }
    }

    /**
     * Unlike removeBroadcastTaskFromQueueEncryptMode(), this removes every broadcast task
     * regardless of command code or send time.
     */
    private void removeBroadcastTasksFromQueueEncryptMode() {

        Set<ControllerTask> tasksForRemove = new HashSet<>();

        for (ControllerTask task : TASKS_FOR_SEND_ENCRYPT_MODE)
            if (task.getControllerIdentifier().isBroadcast()) {
                tasksForRemove.add(task);

                removeTaskFromPendingFragmentTasks(task.getCommandCode(), task.getControllerIdentifier());
            }

        TASKS_FOR_SEND_ENCRYPT_MODE.removeAll(tasksForRemove);

        tasksForRemove = new HashSet<>();

        for (ControllerTask task : tasksEncryptModeWaitingAnswer)
            if (task.getControllerIdentifier().isBroadcast()) {
                tasksForRemove.add(task);

                removeTaskFromPendingFragmentTasks(task.getCommandCode(), task.getControllerIdentifier());
            }

        tasksEncryptModeWaitingAnswer.removeAll(tasksForRemove);
    }

    /**
     * containsAll() of an empty set is true. Without waiting for the DB update, an empty
     * controller set would count as "all answered" as soon as activeSystem is set.
     */
    private boolean isAllControllersAnsweredForBroadcastHandshake(){
        if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb)
            waitForUpdatingControllersFromDb();

        synchronized (ALL_ACTIVATED_CONTROLLERS) {
            LinkedHashSet<ControllerIdentifier> controllersIdentifiersOfSystem = ControllersHelper.
                    getControllersIdentifiersOfSystem(ALL_ACTIVATED_CONTROLLERS, activeSystemKey);

            // This is always false while there is no active system.
            return (activeSystem != null && IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.keySet().
                    containsAll(controllersIdentifiersOfSystem));
        }
    }

    /**
     * This resets all per-system connection state before a new system or scan is set up.
     */
    private void initControllersCollections() {

        MivoLinLogWriter.getInstance().addLog("ControllersManager initControllersCollections() start");

        // The disconnect callback fires only if there were active controllers, so repeated resets
        // do not report it again.
        if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() > 0) {
            ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.clear();
            Control.getInstance().onDisconnectedFromAllControllersOfSystem();
        }

        // The plain HashMaps are cleared under a lock on the map itself. The concurrent
        // collections are cleared without one.
        synchronized (CONTROLLERS_RECEIVED_HANDSHAKE) {
            CONTROLLERS_RECEIVED_HANDSHAKE.clear();
        }

        synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP) {
            CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.clear();
        }

        CONTROLLERS_RECEIVED_CHANNELS.clear();
        // A new set replaces the old one instead of clearing it.
        gotParametersControllersIdentifiers = new HashSet<>();

        controllingType = ControllingType.None;

        //clear last packet ids
        LAST_CHANNELS_PACKET_IDS.clear();
        LAST_PARAMS_PACKET_IDS.clear();

        synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK){
            IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.clear();
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager initControllersCollections() finish");
    }

    private void storeDefaultWiFiConf() {
        //store current wifi config for restoring
        ImWiFiManager.getInstance().storeCurrentWiFi();
    }

    @Override
    public void stopAddControllers() {
        synchronized (CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM) {
            CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM.clear();
        }

        scanType = -1;
    }

    @Override
    public void scanControllers(final int scanType) {

        MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager",
                "scanControllers() scanType = " + scanType);

        // A scan of type 2 cannot run in EncryptExportImport mode, so the mode switches to Decrypt
        // first.
        if (scanType == 2 && MODE.getType() == ModeType.EncryptExportImport){
            MivoLinLogWriter.getInstance().addLog("ControllersManager scanControllers() " +
                    "setModeType(ModeType.Decrypt)");
            setModeType(ModeType.Decrypt);
        }

        // From Android 6, finding devices needs fine location permission and enabled location. The
        // scan starts only from the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (!PermissionsHelper.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        || !LocationHelper.isLocationEnable(context))) {
            //from Android 6 for find device needing access to fine location and enabled gps

            if (!PermissionsHelper.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Control.getInstance().onLocationPermissionDisableWhileControllersScanning();
                return;
            }

            //check the availability of SSIDs before showing location service reject message
            if (!LocationHelper.isLocationEnable(context) &&
                    ImWiFiManager.getInstance().getAvailableNetsInfo().size() == 0) {
                Control.getInstance().onLocationDisableWhileControllersScanning();
                return;
            }
        } else {

            // This is a full controller scan, not just an SSID listing.
            scanningForOnlyGetAvailableSSIDs = false;

            // A cancel left over from an earlier task would otherwise end the new waiting loops at
            // once.
            currentTaskCanceled.set(false);

            this.scanType = scanType;

            // Type 2 starts from a clean state: the task queues are emptied, unused controllers
            // are purged from the DB, and commands and controllers are reloaded.
            if (scanType == 2) {
                clearAllTasksQueues();

                try{
                    MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager",
                            "scanControllers() call removeUnusedInAnySystemControllersFromDb()");

                    ControllersDbManager.getInstance().removeUnusedInAnySystemControllersFromDb();

                    MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager",
                            "scanControllers() call updateCommandsFromDb()");
                    ChannelCommandsManager.getInstance().updateCommandsFromDb();
                    MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager",
                            "scanControllers() after updateCommandsFromDb()");
                }
                catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog("ControllersManager scanControllers() " +
                            "removeUnusedInAnySystemControllersFromDb() Exception e = " + e);
                }

                MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager",
                        "scanControllers() call updateControllersFromDb()");

                updateControllersFromDb();
                MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager",
                        "scanControllers() after updateControllersFromDb()");
            }
            else if (getIdsInDbOfControllersOfActiveSystem().size() > 0 &&
                    AppCore.getState() != AppState.ControllersAdding) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager scanControllers() " +
                        "call setModeType(ModeType.EncryptControlling) count controllers of active system = " +
                        getIdsInDbOfControllersOfActiveSystem().size());
                //after scanning controllers start encrypt mode automatically
                setModeType(ModeType.EncryptControlling);
            }

            // Wi-Fi checks and the scan run on a daemon thread so the caller is not blocked.
            new DaemonThread(new Runnable() {
                @Override
                public void run() {

                    MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager",
                            "scanControllers() start DaemonThread()");

                    // Wi-Fi is turned on when it is off and either the preference asks to connect
                    // to the home network or the active system has no home SSID.
                    if (!NetworkManager.isWiFiAvailable(context) &&
                            (PreferencesHelper.isConnectHomeNetwork() ||
                                    (activeSystem != null && getHomeNetworkSsidOfActiveSystem().equals("")))){
                        Control.getInstance().onTurnOnWiFiForWorkWithControllers();
                        NetworkManager.turnOnWiFi(context);
                    }

                    // Only a type 2 scan reports its start, and it does so after Wi-Fi has been
                    // turned on.
                    if (scanType == 2) {
                        MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager",
                                "scanControllers() call Control.getInstance().onScanControllersStarted()");
                        Control.getInstance().
                                onScanControllersStarted();
                    }
                    // Results go to the static instance as WiFiScanListener.
                    NetworkManager.getAllAvailableWiFiSSID(context, controllersManager);
                }
            }).start();
        }
    }

    /**
     * This scans for one known controller. An unknown identifier is reported to
     * ControllerReactivater and nothing else happens.
     */
    public void scanControllersForReactivateController(final ControllerIdentifier controllerIdentifier) {

        MivoLinLogWriter.getInstance().addLog("ControllersManager " +
                "scanControllersForReactivateController() controllerIdentifier = " + controllerIdentifier);

        controllerForReactivation = getControllerByIdentifier(controllerIdentifier);

        if (controllerForReactivation == null) {
            ControllerReactivater.getInstance().onCurrentControllerNotFound();
            return;
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager " +
                "scanControllersForReactivateController() setModeType(ModeType.Decrypt)");
        // The mode switches to Decrypt before the permission checks, so it changes even when the
        // method returns early.
        setModeType(ModeType.Decrypt);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (!PermissionsHelper.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        || !LocationHelper.isLocationEnable(context))) {
            //from Android 6 for find device needing access to fine location and enabled gps

            if (!PermissionsHelper.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Control.getInstance().onLocationPermissionDisableWhileControllersScanning();
                return;
            }

            // Unlike scanControllers(), there is no fallback to already known SSIDs; disabled
            // location always stops here.
            if (!LocationHelper.isLocationEnable(context)) {
                Control.getInstance().onLocationDisableWhileControllersScanning();
                return;
            }
        } else {

            scanningForOnlyGetAvailableSSIDs = false;

            currentTaskCanceled.set(false);

            // Fixed at 2, so this follows the same clean-start path as a full scan.
            scanType = 2;

            clearAllTasksQueues();

            try{
                ControllersDbManager.getInstance().removeUnusedInAnySystemControllersFromDb();

                ChannelCommandsManager.getInstance().updateCommandsFromDb();
            }
            catch (Exception e){
                MivoLinLogWriter.getInstance().addLog("ControllersManager scanControllersForReactivateController() " +
                        "removeUnusedInAnySystemControllersFromDb() Exception e = " + e);
            }

            updateControllersFromDb();

            new DaemonThread(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkManager.isWiFiAvailable(context) &&
                            (PreferencesHelper.isConnectHomeNetwork() ||
                                    (activeSystem != null && getHomeNetworkSsidOfActiveSystem().equals("")))){
                        Control.getInstance().onTurnOnWiFiForWorkWithControllers();
                        NetworkManager.turnOnWiFi(context);
                    }

                    // The start is reported to ControllerReactivater instead of Control.
                    ControllerReactivater.getInstance().onScanControllersStarted();

                    NetworkManager.getAllAvailableWiFiSSID(context, controllersManager);
                }
            }).start();
        }
    }

	@Override
	public void onAllWiFiNetworksScanned(List<ScanResult> scanResults)
	{
		MivoLinLogWriter.getInstance().addLog("ControllersManager onAllWiFiNetworksScanned() scanResults.size = " + (scanResults == null? "NULL":scanResults.size()));

		// Scan callbacks arriving within 1000 ms of the last accepted one are dropped whole, so
		// ImWiFiManager keeps the earlier results. For example, with the last scan at 10000 ms, a
		// callback at 10800 ms returns here.
		if(lastTimeWiFiScan + 1000L > System.currentTimeMillis())
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager onAllWiFiNetworksScanned() RETURN, scanned less than 1 sec ago, lastTimeWiFiScan = " + lastTimeWiFiScan);
			return;
		}
	
		lastTimeWiFiScan = System.currentTimeMillis();

		ImWiFiManager.getInstance().onWiFiScanned(scanResults);
		
		Control.getInstance().onWiFiScanned();

		// When home-network connection is off and a home SSID is known, all networks are enabled
		// again if there is no active controller or its network is missing from this scan.
		if(!PreferencesHelper.isConnectHomeNetwork() && !homeNetworkSsid.equals(""))
		{
			if(activeController == null || !isWiFiOfControllerAvailable(getIdentifierOfActiveController()))
			{
				try
				{
					ImWiFiManager.enableAllNetworks();
				}
				catch (WiFiChangeStateException e)
				{
					MivoLinLogWriter.getInstance().addLog("ControllersManager onAllWiFiNetworksScanned() WiFiChangeStateException = " + e);
					Control.getInstance().handleWiFiChangeStateException(e);
				}
			}
		}

		needWaitWiFiScan = false;

		Connector.getInstance().changeConnectionIfNecessary();

		// The cancel check comes after the network state and connection were refreshed, so a
		// canceled task still updates them but changes no mode or controllers.
		if(currentTaskCanceled.get())
		{
			return;
		}

		if(MODE.getType() == ModeType.EncryptExportImport)
		{
			return;
		}

		if(MODE.getType() == ModeType.Cloud && NetworkManager.isWiFiAvailable(context))
		{
			for(NetInfo curNetInfo: ImWiFiManager.getInstance().getAvailableNetsInfo())
			{
				if(PreferencesHelper.isConnectHomeNetwork() && activeSystem != null)
				{
					// && binds tighter than ||, so the empty-SSID check guards only the
					// home-network match. A controller MAC of the active system matches on its
					// own.
					if(curNetInfo.ssid.equals(getHomeNetworkSsidOfActiveSystem()) && !curNetInfo.ssid.equals("") ||
							ControllersSystemsHelper.isSystemContainsController(activeSystem, curNetInfo.mac))
					{
						MivoLinLogWriter.getInstance().addLog("ControllersManager onAllWiFiNetworksScanned() call setModeType(ModeType.EncryptControlling), curNetInfo.ssid = " + curNetInfo.ssid + ", curNetInfo.mac = " + curNetInfo.mac + ", curNetInfo.rssi = " + curNetInfo.rssi);
						setModeType(ModeType.EncryptControlling);
						break;
					}
				}
			}
		}

		// This flag is one-shot: a full pass resets it to true, so the next scan only refreshes
		// the available networks unless the flag is cleared again.
		if(scanningForOnlyGetAvailableSSIDs)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager onAllWiFiNetworksScanned() RETURN, scanningForOnlyGetAvailableSSIDs");
			return;
		}
		else
		{
			scanningForOnlyGetAvailableSSIDs = true;
		}

		LinkedHashSet<Controller> scannedControllers = getSortedControllerOfScanResult(ImWiFiManager.getInstance().getAvailableNetsInfo());

		// While the database load is running, an empty activated set is not final, so the merge
		// waits for it.
		if(ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb)
		{
			waitForUpdatingControllersFromDb();
		}

		synchronized (ALL_ACTIVATED_CONTROLLERS)
		{
			scannedControllers = ControllersHelper.setStoredDataToScannedControllers(ALL_ACTIVATED_CONTROLLERS, scannedControllers);
		}

		MivoLinLogWriter.getInstance().addLog("ControllersManager onAllWiFiNetworksScanned() scannedControllers.size() = " + scannedControllers.size());

		if(AppCore.getState() == AppState.ControllersAdding && scanType == 2)
		{
			onControllersScanned(scannedControllers);
			if(scannedControllers.size() > 0)
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager onAllWiFiNetworksScanned() call setModeType(ModeType.Decrypt);");
				setModeType(ModeType.Decrypt);
			}
		}

		if(scannedControllers.size() == 0)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager onAllWiFiNetworksScanned() cannedControllers.size() == 0");
			return;
		}

		MivoLinLogWriter.getInstance().addLog("ControllersManager onAllWiFiNetworksScanned() call onActiveSystemChanged() system = " +
				(ControllersSystemsManager.getInstance().getActiveSystem() == null ? "NULL" : ControllersSystemsManager.getInstance().getActiveSystem().getName()));
		onActiveSystemChanged(ControllersSystemsManager.getInstance().getActiveSystem());
		// The connection is revisited only when the phone is not on any controller network of the
		// system, and the active controller, if there is one, is visible.
		if(!ControllersSystemsHelper.isConnectedToNetworkOfOneOfSystemController(activeSystem))
		{
			if(activeController == null || isWiFiOfControllerAvailable(getIdentifierOfActiveController()))
			{
				Connector.getInstance().changeConnectionIfNecessary();
			}
		}
	}

	/**
	 * @param scanResult scanned networks
	 * @return controllers found in the scan result, sorted by their previous order
	 */
	private LinkedHashSet<Controller> getSortedControllerOfScanResult(Set<NetInfo> scanResult)
	{
		CopyOnWriteArraySet<Controller> unsortedControllers = new CopyOnWriteArraySet<>();

		// All per-scan outputs are reset here, so they describe only the current scan result.
		CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM.clear();

		controllersMacsSetKey = new HashSet<>();

		LinkedHashSet<Controller> sortedControllers;

		// During reactivation only hardware SSIDs of the same type as the controller being
		// reactivated are accepted. Every other controller SSID sets
		// isScannedControllersOfOtherType.
		ControllerType controllerTypeForAddingToSystem = controllerForReactivation == null? ControllerType.Undefined: controllerForReactivation.getType();

		lastScannedNotHiddenControllerNetworkMacs = new ArrayList<>();

		Set<String> macsOfAllControllers = ControllersSystemsManager.getInstance().getMacsOfAllControllersAllSystems();

		isScannedControllersOfOtherType = false;

		for(NetInfo curNetInfo: scanResult)
		{
			String curScannedSSID = curNetInfo.ssid;

			if(!ControllersSsidHelper.isSsidOfControllerWithAnyStatus(curScannedSSID))
			{
				continue;
			}

			ControllerType curScannedControllerType = ControllersSsidHelper.getControllerTypeBySsid(curScannedSSID);

			if(controllerTypeForAddingToSystem != ControllerType.Undefined &&
					(!ControllersSsidHelper.isSsidWithHardware(curScannedSSID) || curScannedControllerType != controllerTypeForAddingToSystem))
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager getSortedControllerOfScanResult() CONTINUE, controllerType = " + controllerTypeForAddingToSystem + ", curScannedSSID = " + curScannedSSID);
				isScannedControllersOfOtherType = true;
				continue;
			}

			IAppFeatures appFeatures = Control.getInstance().getAppFeatures();
			if(appFeatures != null && !appFeatures.isControllerTypeAvailable(curScannedControllerType))
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager getSortedControllerOfScanResult() CONTINUE, controllerTpye is not available curScannedControllerType = " + curScannedControllerType + ", curScannedSSID = " + curScannedSSID);
				isScannedControllersOfOtherType = true;
				continue;
			}

			// outside of adding mode only controllers with known macs are processed
			boolean needProcessController = true;
			if(scanType != 2 && AppCore.getState() != AppState.ControllersAdding)
			{
				needProcessController = macsOfAllControllers.contains(curNetInfo.mac);
			}
			else if(curNetInfo.ssid.equals("") && macsOfAllControllers.contains(curNetInfo.mac))
			{
				// In adding, a hidden network whose MAC already belongs to a system is not offered
				// again.
				needProcessController = false;
			}

			// A hidden SSID is replaced by the stored SSID of the active-system controller with
			// that MAC, so the SSID checks below see the real name.
			if(curScannedSSID.equals(""))
			{
				if(getControllerOfActiveSystemByMac(curNetInfo.mac) != null)
				{
					curNetInfo.ssid = getControllerSsidByMac(curNetInfo.mac);
					curScannedSSID = curNetInfo.ssid;
				}
			}
			else if(ControllersSsidHelper.isSsidOfNotActivatedController(curScannedSSID))
			{
				lastScannedNotHiddenControllerNetworkMacs.add(curNetInfo.mac);
			}

			boolean scannedNetInLastScanResults = NetworkManager.isSsidInLastScanResults(context, curScannedSSID);
			// Stored controllers that still carry this MAC lose it, but only once more than 60 s
			// have passed since adding started. With a start at 100000 ms, the reset is skipped
			// until the clock passes 160000 ms.
			if(ControllersSsidHelper.isSsidOfNotActivatedController(curScannedSSID) &&
					needProcessController &&
					scannedNetInLastScanResults &&
					timeOfStartAddController < System.currentTimeMillis() - 60000L)
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager getSortedControllerOfScanResult() 1 call setEmptyMacAndSsidForActivatedControllersWithMac(), mac = " + curNetInfo.mac);
				setEmptyMacAndSsidForActivatedControllersWithMac(curNetInfo.mac);
			}

			if(ControllersSsidHelper.isSsidOfNotActivatedController(curScannedSSID) || (curNetInfo.ssid.equals("") && MODE.getType() == ModeType.EncryptControlling && AppCore.getState() != AppState.ControllersAdding))
			{
				if(needProcessController)
				{
					// An all-zero MAC counts as unknown, and the MAC is taken from the SSID
					// instead.
					String mac = curNetInfo.mac.equals("00:00:00:00:00:00")? ControllersSsidHelper.getControllerMacBySsid(curScannedSSID): curNetInfo.mac;

					MivoLinLogWriter.getInstance().addLog("ControllersManager getSortedControllerOfScanResult() curNetInfo.ssid = " + curNetInfo.ssid + ", mac = " +  mac + ", unsortedControllers = " + Arrays.toString(unsortedControllers.toArray()));
					// Duplicates by MAC are skipped. Without an active system the permissions are
					// 0, so nothing is added.
					if(!ControllersHelper.isControllerInCollection(unsortedControllers, mac) && ControllersPermissionsHelper.isAddRemoveControllersPermission(getPermissionsOfActiveSystem()))
					{
						Controller newController = createNewEmptyControllerForActiveSystem(mac, curScannedSSID);

						MivoLinLogWriter.getInstance().addLog("ControllersManager getSortedControllerOfScanResult() unsortedControllers.add " + newController.getMAC());
						unsortedControllers.add(newController);

						// Any older entry with the same MAC is swapped out, so the adding set
						// holds only the newest instance per MAC.
						Controller controllerByMac = ControllersHelper.getControllerByMac(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, mac);
						if(controllerByMac != null)
						{
							CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM.remove(controllerByMac);
						}
						CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM.add(newController);
					}
				}
			}
		}

		sortedControllers = sortControllersByPreviousOrder(unsortedControllers);

		MivoLinLogWriter.getInstance().addLog("ControllersManager getSortedControllerOfScanResult() finish, sortedDevices.size = " + sortedControllers.size());

		return sortedControllers;
	}

	/**
	 * Returns 0, meaning no permissions, when there is no active system or reading the permissions
	 * throws.
	 */
	private int getPermissionsOfActiveSystem()
	{
		if(activeSystem == null)
		{
			return 0;
		}
		else
		{
			try
			{
				return activeSystem.getPermissions();
			}
			catch (Exception e)
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager getPermissionsOfActiveSystem() Exception = " + e);
			}
		}
		return 0;
	}

	/**
	 * Returns null when there is no active system, the add/remove permission is missing, or
	 * creation throws. Otherwise the new controller replaces any entry with the same MAC in the
	 * adding set.
	 */
	public Controller createNewEmptyControllerForAddingToActiveSystem(String controllerMac, String controllerSsid)
	{
		try
		{
			if(activeSystem == null || !ControllersPermissionsHelper.isAddRemoveControllersPermission(getPermissionsOfActiveSystem()))
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager createNewEmptyControllerForAddingToActiveSystem() RETURN, permission not granted");
				return null;
			}
			Controller newController = createNewEmptyControllerForActiveSystem(controllerMac, controllerSsid);
			Controller controllerByMac = ControllersHelper.getControllerByMac(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, controllerMac);
			if (controllerByMac != null)
			{
				CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM.remove(controllerByMac);
			}
			CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM.add(newController);

			return newController;
		}
		catch (Exception e)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager createNewEmptyControllerForAddingToActiveSystem() Exception = " + e);
		}
		return null;
	}

	private void setEmptyMacAndSsidForActivatedControllersWithMac(String mac)
	{
		ArrayList<Controller> activatedControllers = getControllersByMacOfAllSystem(mac);

		if(activatedControllers.size() == 0)
		{
			return;
		}

		for (Controller curController : activatedControllers)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager setEmptyMacAndSsidForActivatedControllersWithMac() curController mac = " + curController.getMAC() + ", idInDb = " + curController.getIdentifier());

			curController.setMAC("00:00:00:00:00:00");
			curController.setSsid("DEVICE1M");

			// The all-zero MAC is added before the old one is removed, so the system's MAC set is
			// never without an entry for this controller.
			ControllersSystemsManager.getInstance().addControllerMacOfSystem(curController.getSystemKey(), "00:00:00:00:00:00");
			ControllersSystemsManager.getInstance().removeControllerMacOfSystem(curController.getSystemKey(), mac);

			// The system's MAC set just changed, so the cached activeSystem is fetched again by
			// key.
			activeSystem = ControllersSystemsManager.getInstance().getSystemByKey(activeSystemKey);
		}

		storeControllersInDbAndUpdateCollectionLocalVariable(activatedControllers);
	}

	/**
	 * Same as the method above, but controllers of the active system keep their MAC and SSID, and
	 * activeSystem is not refetched.
	 */
	private void setEmptyMacAndSsidForActivatedControllersWithMacExceptActiveSystem(String mac)
	{
		ArrayList<Controller> activatedControllers = getControllersByMacOfAllSystem(mac);

		if(activatedControllers.size() == 0)
		{
			return;
		}

		for (Controller curController : activatedControllers)
		{
			if(curController.getSystemKey().equals(activeSystemKey))
			{
				continue;
			}

			MivoLinLogWriter.getInstance().addLog("ControllersManager setEmptyMacAndSsidForActivatedControllersWithMacExceptActiveSystem() curController mac = " + curController.getMAC() + ", idInDb = " + curController.getIdentifier());

			curController.setMAC("00:00:00:00:00:00");
			curController.setSsid("DEVICE1M");

			ControllersSystemsManager.getInstance().addControllerMacOfSystem(curController.getSystemKey(), "00:00:00:00:00:00");
			ControllersSystemsManager.getInstance().removeControllerMacOfSystem(curController.getSystemKey(), mac);
		}

		storeControllersInDbAndUpdateCollectionLocalVariable(activatedControllers);
	}

	/**
	 * Known controllers come first in their remembered order, and new ones are appended and
	 * remembered for later scans. The input set is emptied of matched entries. Previous [B, A] and
	 * scanned {A, C, B} give [B, A, C], and previous becomes [B, A, C]. Identifiers are only ever
	 * added to that list here.
	 */
	private LinkedHashSet<Controller> sortControllersByPreviousOrder(CopyOnWriteArraySet<Controller> unsortedControllers)
	{
		LinkedHashSet<Controller> res = new LinkedHashSet();

		for (ControllerIdentifier id : previousOrderOfControllersIdentifiers)
		{
			Controller controllerById = ControllersHelper.getControllerByIdentifier(unsortedControllers, id);
			if (controllerById != null)
			{
				res.add(controllerById);
				unsortedControllers.remove(controllerById);
			}
		}

		for (Controller curController : unsortedControllers)
		{
			res.add(curController);

			previousOrderOfControllersIdentifiers.add(curController.getIdentifier());
		}

		return res;
	}

	private void onControllersScanned(LinkedHashSet<Controller> scannedControllers)
	{
		MivoLinLogWriter.getInstance().addLog("ControllersManager onControllersScanned() start scannedControllers.size = " + scannedControllers.size());

		Set<String> notControllersMacs = ControllersHelper.getNotControllersMacs(notControllersSsids, scannedControllers);
		LinkedHashSet<Controller> tmpControllers = ControllersHelper.removeNotControllersSsid(notControllersSsids, scannedControllers);
		// Controllers whose MACs belong to excluded SSIDs are removed from the active system
		// before the rest are merged.
		removeControllers(activeSystemKey, getIdentifiersOfControllersByMacs(notControllersMacs));

		if(ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb)
		{
			waitForUpdatingControllersFromDb();
		}

		synchronized (ALL_ACTIVATED_CONTROLLERS)
		{
			// Every activated controller is marked Disable before the scan results are handed
			// over.
			ControllersHelper.setStateToControllers(ALL_ACTIVATED_CONTROLLERS, NetworkDevice.State.Disable);
		}

		tmpControllers = ControllersHelper.setStoredDataToScannedControllers(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, tmpControllers);

		ControllersHelper.replaceControllers(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, tmpControllers);
		synchronized (ALL_ACTIVATED_CONTROLLERS)
		{
			ControllersHelper.setIdForChannelsWithoutId(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, ALL_ACTIVATED_CONTROLLERS);
		}
		final LinkedHashSet<Controller> controllersForAdding = tmpControllers;

		MivoLinLogWriter.getInstance().addLog("ControllersManager onControllersScanned() scannedControllers.size = " + tmpControllers.size() + ", mode = " + MODE.getType());
		if(tmpControllers.size() != 0 && MODE.getType() != ModeType.Decrypt)
		{
			if(controllerForReactivation == null)
			{
				Control.getInstance().onControllersScanned(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM);
			}
			else
			{
				ControllerReactivater.getInstance().onControllersScanned(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, isScannedControllersOfOtherType);
			}
		}
		else if(tmpControllers.size() == 0)
		{
			if(controllerForReactivation == null)
			{
				Control.getInstance().onControllersScanned(tmpControllers);
			}
			else
			{
				ControllerReactivater.getInstance().onControllersScanned(tmpControllers, isScannedControllersOfOtherType);
			}
		}
		else
		{
			// In Decrypt mode a non-empty result is delivered on a separate daemon thread, and it
			// passes the local list rather than the adding set. controllerForReactivation is read
			// when the thread runs, not when it is started.
			new DaemonThread(new Runnable()
			{
				@Override
				public void run()
				{
					if(controllerForReactivation == null)
					{
						Control.getInstance().onControllersScanned(controllersForAdding);
					}
					else
					{
						ControllerReactivater.getInstance().onControllersScanned(controllersForAdding, isScannedControllersOfOtherType);
					}
				}
			}).start();
		}
	}

	/**
	 * Polls every 5 ms for up to 5000 ms until a connecting SSID appears or the task is canceled.
	 * An interrupt does not end the wait.
	 */
	private void waitingStartConnectionToControllerNetwork()
	{
		long timeForWaiting = 5000;
		long endTime = System.currentTimeMillis() + timeForWaiting;
		long curTime = System.currentTimeMillis();
		String connectingSsid = ImWiFiManager.getInstance().getConnectingSsid();
		while(connectingSsid.equals("") && endTime > curTime && !currentTaskCanceled.get())
		{
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			curTime = System.currentTimeMillis();
			connectingSsid = ImWiFiManager.getInstance().getConnectingSsid();
		}
	}

    /**
     * The database write runs on its own thread and is not awaited. The in-memory set is updated
     * before the save completes, and save failures are only logged.
     */
    private synchronized void storeControllersInDbAndUpdateCollectionLocalVariable(final Collection<Controller> CC){
        try {


            storeControllersInDb(CC);
            updateControllersInLocalVariable(CC);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager storeControllersInDbAndUpdateCollectionLocalVariable() Exception = " + e);
        }
    }

    private synchronized void storeControllerAndUpdateCollectionLocalVariable(final Controller c){
        try {
            // A reload from the db under way would replace the set with what the db held before
            // this controller is stored, as addControllerToActiveSystem waits for too.
            if (updatingControllersFromDb) waitForUpdatingControllersFromDb();
            storeControllerInDb(c);
            updateControllerInLocalVariable(c);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager storeControllerAndUpdateCollectionLocalVariable() Exception = " + e);
        }
    }

    private void updateControllersInLocalVariable(Collection<Controller> CC){
        // Locking the set makes each remove-then-add pair a single step for any other block that
        // locks the same set. Any entry with the same identifier is replaced by the new object.
        synchronized (ALL_ACTIVATED_CONTROLLERS) {
            for (Controller c : CC) {
                Controller ouldController = ControllersHelper.getControllerByIdentifier(ALL_ACTIVATED_CONTROLLERS, c.getIdentifier());
                if (ouldController != null) {
                    ALL_ACTIVATED_CONTROLLERS.remove(ouldController);
                }


                ALL_ACTIVATED_CONTROLLERS.add(c);
            }
        }
    }

    private void  updateControllerInLocalVariable(Controller c){
        synchronized (ALL_ACTIVATED_CONTROLLERS) {
                Controller ouldController = ControllersHelper.getControllerByIdentifier(ALL_ACTIVATED_CONTROLLERS, c.getIdentifier());
                if (ouldController != null) {
                    ALL_ACTIVATED_CONTROLLERS.remove(ouldController);
                }
                ALL_ACTIVATED_CONTROLLERS.add(c);
        }
    }

    private synchronized void storeControllerInDb(final Controller c){
        DaemonThread t = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                try{
                    ControllersDbManager.getInstance().saveControllers(Collections.singleton(c));
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager storeControllerInDb() Exception = " +e);
                }
            }
        });
        t.start();
    }

    private synchronized void storeControllersInDb(final Collection<Controller> C){
        // The collection is copied before the background thread starts, so later changes to the
        // caller's collection do not alter what gets saved.
        final LinkedHashSet<Controller> localControllers = new LinkedHashSet<>(C);
        DaemonThread t = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ControllersDbManager.getInstance().saveControllers(localControllers);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager storeControllersInDb() Exception = " +e);
                }
            }
        });
        t.start();
    }

    private void getControllersStatus(LinkedHashSet<Controller> CONTROLLERS){
        if(CONTROLLERS == null){
            return;
        }
        final LinkedHashSet<Controller> controllers = CONTROLLERS;
        // Status requests block for up to 8 s or 40 s each, so they run on a daemon thread rather
        // than on the caller's thread.
        DaemonThread t = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                disconnectFromControllerNetworkOfAnotherSystemIfNecessary();
                if(MODE.getType() == ModeType.EncryptControlling){
                    getControllersStatus_Encrypt(controllers);
                }else {
                    getControllersStatus_Decrypt(controllers);
                }
            }
        });
        t.start();
    }

    private void getControllersStatus_Decrypt(LinkedHashSet<Controller> CONTROLLERS) {

        for(Controller c : CONTROLLERS){

            Controller ouldController = getControllerByIdentifier(c.getIdentifier());
            if(ouldController != null){
                MivoLinLogWriter.getInstance().addLog("ControllersManager getControllersStatus_Decrypt() CONTINUE, already exist controller = "+c.getIdentifier());
                continue;
            }

            curControllerData = null;

            NetworkDevice.Status cStatus = NetworkDevice.Status.Undefined;
            // A controller that is neither Disable nor Updating keeps its stored status. Only
            // those two states trigger a blocking status request.
            if(c.getState() != NetworkDevice.State.Disable && c.getState() != NetworkDevice.State.Updating) {
                cStatus = c.getStatus();
            }else {
                cStatus = getControllerStatus(c.getIdentifier());
            }

            // An Undefined result drops queued decrypt tasks, clears the direct-connection target
            // and cancels the Wi-Fi connection.
            if(cStatus == NetworkDevice.Status.Undefined){
                TASKS_FOR_SEND_DECRYPT_MODE.clear();

                        MivoLinLogWriter.getInstance().addLog("ControllersManager getControllersStatus_Decrypt() set identifierOfControllerForDirectConnection = UNDEFINED");
                        setIdentifierOfControllerForDirectConnection(ControllerIdentifierUtils.createUndefined());
                        stopWiFiConnection();

            }

            c.setStatus(cStatus);
            // The Disable state is set before listeners are told, so they read the new state.
            if(cStatus == NetworkDevice.Status.Undefined){
                c.setState(NetworkDevice.State.Disable);
                Control.getInstance().onControllerStateChanged(c, c.getState());
            }

            boolean curControllerInRange = false;
            // Any exception here is logged and the controller is treated as not in range.
            try{
                if(curControllerData != null && curControllerData.getMAC().equals(c.getMAC())){
                    curControllerInRange = true;
                }
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager getControllersStatus_Decrypt() Exception = " + e);
            }

            if(curControllerInRange) {
                try {

                    c.setType(curControllerData.getType());
                    c.setAlias(curControllerData.getAlias());
                    ControllersHelper.updateController(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, c);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager getControllersStatus_Decrypt() Exception = " + e);
                }
            }

            curControllerData = null;
        }
    }

    private void stopWiFiConnection() {
        ImWiFiManager.getInstance().setConnectionTaskCanceled(true);
        Connector.getInstance().cancelCurrentConnection();
    }

    private void getControllersStatus_Encrypt(LinkedHashSet<Controller> CONTROLLERS){
        for(Controller c : CONTROLLERS){
            // Only controllers of the active system are considered.
            if(!ControllersSystemsHelper.isSystemContainsController(activeSystem, c.getMAC())){
                continue;
            }
            if(!identifierOfConnectedController.isUndefined()){
                getControllerStatus(identifierOfConnectedController);
            }else{
                // With no connected controller, only the first controller whose Wi-Fi is available
                // is queried, and the loop stops there.
                if(isWiFiOfControllerAvailable(c.getIdentifier())) {
                    getControllerStatus(c.getIdentifier());
                    break;
                }
            }
        }
    }

    private NetworkDevice.Status getControllerStatus(final ControllerIdentifier controllerIdentifier){

            if(controllerIdentifier.isUndefined()){
                MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerStatus() RETURN Undefined, controllerIdentifier == UNDEFINED");
                return NetworkDevice.Status.Undefined;
            }

            // In every mode except Decrypt, no status request is made while broadcast handshake
            // answers are awaited.
            if(MODE.getType() != ModeType.Decrypt){
                if(isWaitingBroadcastHandshakeAnswers){
                    MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerStatus() isWaitingBroadcastHandshakeAnswers = true, RETURN UNDEFINED");
                    return NetworkDevice.Status.Undefined;
                }
            }

            // The mode is captured before setModeType() may change it. Later checks therefore
            // still see Undefined, which the condition below accepts, and Undefined counts as
            // encrypt mode.
            final ModeType modeType = MODE.getType();
            if(modeType == ModeType.Undefined){
                MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerStatus() prev MODE = Undefined, call setModeType(ModeType.EncryptControlling)");
                setModeType(ModeType.EncryptControlling);
            }

            if(activeSystem != null && (modeType == ModeType.Undefined || modeType == ModeType.EncryptControlling  || modeType == ModeType.Decrypt)){

                Controller controller = getControllerByIdentifier(controllerIdentifier);
                if(AppCore.getState() == AppState.ControllersAdding || MODE.getType() == ModeType.Decrypt){
                    MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerStatus() set identifierOfControllerForDirectConnection = " + controllerIdentifier);
                    setIdentifierOfControllerForDirectConnection(controllerIdentifier);
                }else {
                    if (controller != null && controller.getIdentifier().equals(getIdentifierOfActiveController())) {
                        if(getControllerOfActiveSystemByMac(controller.getMAC()) != null) {
                            String ssid = ImWiFiManager.getInstance().getAvailableSsidByMac(controller.getMAC());
                            // A direct connection is targeted only when the MAC maps to a
                            // non-empty available SSID.
                            if (!ssid.equals("")) {
                                MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerStatus() set identifierOfControllerForDirectConnection = " + controllerIdentifier);
                                setIdentifierOfControllerForDirectConnection(controllerIdentifier);
                            }
                        }
                    }
                }

                Connector.getInstance().changeConnectionIfNecessary();

                final boolean encryptMode = modeType != ModeType.Decrypt;
                final Collection<ControllerTask> tasks = encryptMode ? TASKS_FOR_SEND_ENCRYPT_MODE : TASKS_FOR_SEND_DECRYPT_MODE;
                // Decrypt mode empties its queue first, so the duplicate check below can only
                // reject in encrypt mode.
                if(!encryptMode){
                    tasks.clear();
                }

                // If a task of this type is already queued for the same controller, a second one
                // is not added.
                if(ControllerTaskHelper.isTaskSameTypeOfController(tasks, controllerIdentifier, (byte) -32)){
                    MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerStatus() handshakeTask for this controller is in queue already, return Undefined, TASKS_FOR_SEND_ENCRYPT_MODE.size = "+TASKS_FOR_SEND_ENCRYPT_MODE.size());
                    return NetworkDevice.Status.Undefined;
                }

                String controllerMAC = getMacByControllerIdentifier(controllerIdentifier);
                // Decrypt mode skips MACs whose derived SSID is recorded in notControllersSsids.
                if(!encryptMode && notControllersSsids.contains(ControllersSsidHelper.getSsidOfNotActivatedController_WithoutHardware(controllerMAC))){
                    MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerStatus() return Undefined, because this is not 1-M Devices ssid = "+ControllersSsidHelper.getSsidOfNotActivatedController_WithoutHardware(controllerMAC));
                    return NetworkDevice.Status.Undefined;
                }

                // Status is reset before the task is queued, so a value left from an earlier
                // controller cannot end the wait early. The MAC field is what the wait loop uses
                // to derive the SSID it checks.
                curControllerStatus = NetworkDevice.Status.Undefined;
                this.curControllerMacForStatus = controllerMAC;

                /*
                  create new udpPacketId for current controller
                 */
                createNewUdpPacketIdForIdInDb(controllerIdentifier);

                // The key is only taken in encrypt mode with an active system. In all other cases
                // the task gets null.
                final SecretKey secretKey = encryptMode && activeSystem != null ? getSecretKeyOfActiveSystem() : null;

                // Checked after curControllerMacForStatus is set and the packet id is created. An
                // empty MAC still returns Undefined without queuing a task.
                if(controllerMAC.equals("")){
                    return NetworkDevice.Status.Undefined;
                }


                // In Decrypt mode, controllers that already belong to the active system get no
                // handshake.
                if(modeType == ModeType.Decrypt && activeSystem != null){
                    if(ControllersSystemsHelper.isSystemContainsController(activeSystem, controllerMAC)) {
                        return NetworkDevice.Status.Undefined;
                    }
                }


                MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager", "getControllerStatus() call new HandshakeTask() controllerIdentifier = "+controllerIdentifier);
                HandshakeTask task = new HandshakeTask(controllerIdentifier,
                        controllerMAC, encryptMode, secretKey);
                if (encryptMode) {
                    TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
                } else {
                    TASKS_FOR_SEND_DECRYPT_MODE.add(task);
                }

                waitingResponseFromControllerForStatusRequest();
                MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerStatus() controller = " + controllerMAC + ", controllerIdentifier = " + controllerIdentifier + ", curControllerStatus = " + curControllerStatus);
                // Cleared after the wait so later polls do not derive an SSID from this
                // controller's MAC.
                this.curControllerMacForStatus = "";
                return curControllerStatus;
            }else {
                MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerStatus() modeType = " + modeType + ", activeSystem = " + (activeSystem != null ? activeSystem.getName() : "NULL") + ", RETURN UNDEFINED");
                return NetworkDevice.Status.Undefined;
            }

    }

    private void waitingForConnectToControllerNetwork(String mac){
        // Polls every 100 ms for up to 60000 ms. The wait also ends early if the current task is
        // cancelled.
        long timeForTryConnect = System.currentTimeMillis() + 60000;
        boolean isConnectedToThisNetwork = ImWiFiManager.getInstance().isConnectedToWiFiWithMAC(mac);
        while (true){
            if(timeForTryConnect <= System.currentTimeMillis() || currentTaskCanceled.get()){
                break;
            }
            if(isConnectedToThisNetwork){
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // sleep() clears the interrupt flag when it throws. The interrupt is only printed
                // and polling continues until the deadline.
                e.printStackTrace();
            }
            isConnectedToThisNetwork = ImWiFiManager.getInstance().isConnectedToWiFiWithMAC(mac);
        }
    }

    private void waitingResponseFromControllerForStatusRequest(){
        // Clears any earlier cancel so that a cancel from a previous request cannot end this wait
        // at once.
        currentTaskCanceled.set(false);
        // The deadline depends on the mode. Decrypt waits up to 40000 ms and every other mode
        // waits 8000 ms. Each pass sleeps 10 ms, so Decrypt is roughly 4000 polls.
        long timeForAnswer = MODE.getType() == ModeType.Decrypt ? 40000 : 8000;
        long timeForTryConnect = System.currentTimeMillis() + timeForAnswer;
        // The first check uses the time read here. After that, the time is refreshed only after
        // each sleep.
        long currentTime = System.currentTimeMillis();
        while (true){
            // The loop never changes curControllerStatus itself, so this exit depends on another
            // thread replacing the Undefined that getControllerStatus() stored before queuing the
            // handshake task.
            if(timeForTryConnect <= currentTime || currentTaskCanceled.get() || curControllerStatus != NetworkDevice.Status.Undefined){
                break;
            }

            String controllerSsid = ControllersSsidHelper.getSsidOfNotActivatedController_WithoutHardware(curControllerMacForStatus);

            // Stops waiting once this MAC's derived SSID is recorded in notControllersSsids.
            if(notControllersSsids.contains(controllerSsid)){
                break;
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            currentTime = System.currentTimeMillis();
        }
    }

    /**
     * Clears needSendAndHandleControllersTask for the duration of a backup restore.
     * onFinishRestoreSystemsFromBackup() sets it back to true.
     */
    public void onStartRestoreSystemsFromBackup() {
        needSendAndHandleControllersTask = false;
    }

    public void onFinishRestoreSystemsFromBackup() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager onFinishRestoreSystemsFromBackup() ");
        needSendAndHandleControllersTask = true;
    }

    @Override
    public void stopWorkWithControllers() {
        // Returns early when work is already off, so repeated calls do nothing until work is
        // requested again.
        if (!needWork.get()) {
            return;
        }

        // Stays true until the background thread finishes or aborts. Every return inside that
        // thread resets it.
        stoppingWorkWithControllers = true;

        // Handlers are stopped before the list is cleared so none keeps running without a
        // reference.
        stopPrevUdpCommandsHandlers();
        UDP_HANDLERS.clear();

        ImWiFiManager.getInstance().releaseWiFiLock();

        ImLocationManager.getInstance().stop();

        setActiveController(ControllerIdentifierUtils.createUndefined());

        // Cleared only after the synchronous part, so the background checks see any start that
        // sets it again.
        needWork.set(false);
        started = false;
        needScanWiFiThreadWork = false;
        // The field is not nulled, so a later stop interrupts the same thread again. interrupt()
        // can throw SecurityException, which is only logged.
        if (periodicalScanWiFiThread != null) {
            try {
                periodicalScanWiFiThread.interrupt();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager stopWorkWithControllers() Exception = " + e);
            }
        }

        stopControllersStateCheckerThread();
        stopE6CheckerThread();

        MivoLinLogWriter.getInstance().addLog("ControllersManager stopWorkWithControllers() call setDisableAllControllersOfActiveSystem");
        // Controllers are disabled here and again in the background, after a state that may have
        // changed in between.
        setDisableAllControllersOfActiveSystem();

        // The shutdown is aborted as soon as work is requested again
        DaemonThread daemonThread = new DaemonThread(new Runnable() {

            @Override
            public void run() {
                // Background teardown checks needWork and starting between steps and abandons the
                // shutdown if a start was requested meanwhile. Every abort path must clear
                // stoppingWorkWithControllers and reset the active system objects. Steps already
                // done are not undone.
                if (needWork.get() || starting) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager stopWorkWithControllers() 1 set stoppingWorkWithControllers = false");
                    stoppingWorkWithControllers = false;
                    resetActiveSystemObjects();
                    return;
                }

                ImWiFiManager.getInstance().setConnectionTaskCanceled(true);
                Connector.getInstance().cancelCurrentConnection();

                NetworkManager.unregisterWiFiScanReceiver();

                // This thread runs alongside the rest of the teardown and is never joined, so the
                // database closes and resets below may happen while controllers are still being
                // stored.
                DaemonThread daemonThread = new DaemonThread(new Runnable() {

                    @Override
                    public void run() {
                        if (needWork.get() || starting) {
                            return;
                        }

                        storeControllersInDb(ALL_ACTIVATED_CONTROLLERS);
                        // Rechecked after storing, so unused controllers are not removed from the
                        // database if a start was requested during the store.
                        if (!needWork.get() && !starting) {
                            ControllersDbManager.getInstance().removeUnusedInAnySystemControllersFromDb();
                        }
                    }
                });

                daemonThread.start();

                if (needWork.get() || starting) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager stopWorkWithControllers() 2 set stoppingWorkWithControllers = false");
                    stoppingWorkWithControllers = false;
                    resetActiveSystemObjects();
                    return;
                }

                ConfigDbManager.getInstance().closeDb();
                SmartphoneDbManager.getInstance().closeDb();
                NotificationsDbManager.getInstance().closeDb();

                ChannelCommandsManager.getInstance().updateCommandsFromDb();

                ControllersSystemsManager.getInstance().setSystemListener(null);

                if (needWork.get() || starting) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager stopWorkWithControllers() 3 set stoppingWorkWithControllers = false");
                    stoppingWorkWithControllers = false;
                    resetActiveSystemObjects();
                    return;
                }

                stopUDP();

                stopAllTaskThreads();

                if (needWork.get() || starting) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager stopWorkWithControllers() 4 set stoppingWorkWithControllers = false");
                    stoppingWorkWithControllers = false;
                    resetActiveSystemObjects();
                    return;
                }

                MODE.setListener(null);

                setModeType(ModeType.Undefined);
                connectedToDefaultWiFi = false;

                if (needWork.get() || starting) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager stopWorkWithControllers() 5 set stoppingWorkWithControllers = false");
                    stoppingWorkWithControllers = false;
                    resetActiveSystemObjects();
                    return;
                }

                MivoLinLogWriter.getInstance().addLog("ControllersManager stopWorkWithControllers() call setDisableAllControllersOfActiveSystem()");
                setDisableAllControllersOfActiveSystem();

                if (needWork.get() || starting) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager stopWorkWithControllers() 6 set stoppingWorkWithControllers = false");
                    stoppingWorkWithControllers = false;
                    resetActiveSystemObjects();
                    return;
                }

                ControllersSystemsManager.getInstance().stop();

                resetActiveSystemObjects();

                // Set only after a full teardown. killProcessAfterConnectionToDefaultWifiConf acts
                // only when this is true and needWork is false.
                wasStop = true;

                MivoLinLogWriter.getInstance().addLog("ControllersManager stopWorkWithControllers() set stoppingWorkWithControllers = false");
                stoppingWorkWithControllers = false;
            }
        });

        daemonThread.start();
    }

    /**
     * activeSystem is nulled before homeNetworkSsid is recomputed, so the SSID is taken with no
     * active system.
     */
    private void resetActiveSystemObjects() {
        activeSystem = null;
        activeSystemKey = "";
        homeNetworkSsid = getHomeNetworkSsidOfActiveSystem();
        activeController = null;
    }

    private void removeControllersFromSequence(String key, Collection<ControllerIdentifier> controllersIdentifiers) {
        // Only the given controllers are dropped. The remaining uids keep their stored order.
        LinkedHashSet<ControllerUid> uids = PreferencesHelper.getControllersSequence(key);
        uids.removeAll(ControllerUidUtils.getControllersUidsFromIdentifiers(controllersIdentifiers));

        PreferencesHelper.saveControllersSequenceByUids(key, uids);
    }

    private void removeControllersFromDb(Collection<ControllerIdentifier> controllerIdentifiers) {
        // When the in-memory set is empty and a load from the database is in progress, waits for
        // that load first so removal sees the loaded controllers.
        if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb) {
            waitForUpdatingControllersFromDb();
        }

        removeChannelsGroupsWithControllersChannels(controllerIdentifiers);

        // Callers that hand this set to ControllersDbManager hold its monitor while they do.
        synchronized (ALL_ACTIVATED_CONTROLLERS) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager removeControllersFromDb() call ControllersDbManager.getInstance().removeControllers(controllersMacs) for controllerIdentifiers.size = " + controllerIdentifiers.size());
            ControllersDbManager.getInstance().removeControllers(controllerIdentifiers, ALL_ACTIVATED_CONTROLLERS);
        }

        ChannelCommandsManager.getInstance().updateCommandsFromDb();

        VisualGroupManager.getInstance().updateVisualGroupsFromDb();

        ControllersSystemsManager.getInstance().verifyControllersInSystems();

        // The active system is fetched again by key because verification may have changed it. If
        // that fails, the manager falls back to having no active system.
        if (activeSystem != null) {
            try {
                activeSystem = ControllersSystemsManager.getInstance().getSystemByKey(activeSystem.getKey());
                activeSystemKey = getKeyOfActiveSystem();

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager removeControllersFromDb() Exception = " + e);
                resetActiveSystemObjects();

            }

            homeNetworkSsid = getHomeNetworkSsidOfActiveSystem();
        }

        // The key is "" when there is no active system.
        Control.getInstance().onControllersRemoved(controllerIdentifiers, activeSystemKey);
    }

    /**
     * Returns "" when there is no active system or when getKey() throws.
     */
    private String getKeyOfActiveSystem() {
        try {
            return activeSystem == null ? "" : activeSystem.getKey();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getKeyOfActiveSystem() Exception = " + e);
            return "";
        }
    }

    private void removeChannelsGroupsWithControllersChannels(Collection<ControllerIdentifier> controllerIdentifiers) {
        for (ControllerIdentifier controllerIdentifier : controllerIdentifiers) {
            // Null identifiers are skipped.
            if (controllerIdentifier == null) {
                continue;

            }
            ChannelsGroupsManager.getInstance().removeGroupsWithAnyChannelOfController(controllerIdentifier);
        }
    }

    /**
     * Does not check needWork. The background thread returns early when started or starting is
     * set, so an ongoing or new start is left intact.
     */
    @Override
    public void off() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager off() ");

        stopWaitForActivationChannelResult();

        MivoLinLogWriter.getInstance().addLog("ControllersManager off() call CONTROLLERS_CHANNELS_LISTENERS.clear()");
        CONTROLLERS_CHANNELS_LISTENERS.clear();

        new DaemonThread(new Runnable() {

            @Override
            public void run() {
                LogsSender.removeZipFileOfLogs_Dir();

                ImLocationManager.getInstance().stop();

                MivoLinLogWriter.getInstance().writeAddedLogsToFile();

                MivoLinLogWriter.getInstance().addLog("ControllersManager off() call setDisableAllControllersOfActiveSystem()");
                setDisableAllControllersOfActiveSystem();

                if (started || starting) {
                    return;
                }

                PreferencesHelper.setOwnAppTurnOffWiFi(false);

                wasStop = true;
                needWork.set(false);

                killProcessAfterConnectionToDefaultWifiConf();
            }
        }).start();
    }

    /**
     * Unlike stopWorkWithControllers, the background thread never checks starting. Only the final
     * step rechecks needWork.
     */
    @Override
    public void stop() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager stop() ");

        if (!needWork.get()) {
            return;
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager stop() call CONTROLLERS_CHANNELS_LISTENERS.clear()");
        CONTROLLERS_CHANNELS_LISTENERS.clear();

        stopWaitForActivationChannelResult();

        ImLocationManager.getInstance().stop();

        MivoLinLogWriter.getInstance().writeAddedLogsToFile();

        needWork.set(false);
        started = false;
        needScanWiFiThreadWork = false;

        if (periodicalScanWiFiThread != null) {
            try {
                periodicalScanWiFiThread.interrupt();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager stop() Exception = " + e);
            }
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager stop() call setDisableAllControllersOfActiveSystem()");
        setDisableAllControllersOfActiveSystem();

        new DaemonThread(new Runnable() {

            @Override
            public void run() {
                LogsSender.removeZipFileOfLogs_Dir();

                MivoLinLogWriter.getInstance().writeAddedLogsToFile();

                stopWiFiConnection();

                NetworkManager.unregisterWiFiScanReceiver();

                connectedToDefaultWiFi = false;

                MivoLinLogWriter.getInstance().addLog("ControllersManager stop() call setDisableAllControllersOfActiveSystem()");
                setDisableAllControllersOfActiveSystem();

                disableNetworksOfControllersAtDevice();

                ConfigDbManager.getInstance().closeDb();
                SmartphoneDbManager.getInstance().closeDb();
                NotificationsDbManager.getInstance().closeDb();

                // Controllers are stored after other databases close. ControllersDbManager is not
                // among the closed ones.
                storeControllersInDb(ALL_ACTIVATED_CONTROLLERS);

                ControllersDbManager.getInstance().removeUnusedInAnySystemControllersFromDb();

                ChannelCommandsManager.getInstance().updateCommandsFromDb();

                ControllersSystemsManager.getInstance().setSystemListener(null);

                stopUDP();

                stopAllTaskThreads();

                ControllersSystemsManager.getInstance().stop();

                MivoLinLogWriter.getInstance().addLog("ControllersManager stop() call setModeType(ModeType.Undefined)");
                setModeType(ModeType.Undefined);

                ControllersSystemsManager.getInstance().stop();

                resetActiveSystemObjects();

                PreferencesHelper.setOwnAppTurnOffWiFi(false);

                wasStop = true;

                killProcessAfterConnectionToDefaultWifiConf();
            }
        }).start();
    }

    /**
     * With the home-network preference set, waits up to 10 s for that connection. It then acts
     * only if the manager is stopped and no start was requested, so a start during the wait
     * cancels the shutdown.
     */
    private void killProcessAfterConnectionToDefaultWifiConf() {
        if (killProcessRunning) {
            return;
        }
        if (PreferencesHelper.isConnectHomeNetwork()) {
            waitForConnectionToDefaultWiFi();
        }
        if (wasStop && !needWork.get()) {
            Speaker.getInstance().destroy();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            MivoLinLogWriter.getInstance().addLog("ControllersManager killProcessAfterConnectionToDefaultWifiConf() call CONTROLLERS_CHANNELS_LISTENERS.clear()");
            CONTROLLERS_CHANNELS_LISTENERS.clear();

            AppCore.unregisterNetworkStateReceiver();

            ControlAppClosed.getInstance().onCloseApp();

            MivoLinLogWriter.getInstance().addLog("ControllersManager killProcessAfterConnectionToDefaultWifiConf() call JobBuilder.startNetworkStatesJobs()");
            JobBuilder.startNetworkStatesJobs();
        }
    }

    /**
     * Polls every 50 ms for at most 10*1000 = 10000 ms. It returns early once
     * setConnectedToDefaultWiFiConf(true) is called.
     */
    private void waitForConnectionToDefaultWiFi() {
        long timeLimit = System.currentTimeMillis() + 10*1000;
        long currentTime = System.currentTimeMillis();
        while (!connectedToDefaultWiFi && timeLimit > currentTime) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            currentTime = System.currentTimeMillis();
        }
    }

    /**
     * Ends waitForConnectionToDefaultWiFi when set to true.
     */
    public void setConnectedToDefaultWiFiConf(boolean state) {
        connectedToDefaultWiFi = state;
    }

    private void disableNetworksOfControllersAtDevice() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager disableNetworksOfControllersAtDevice() call NetworkStateReceiver.reset()");
        NetworkStateReceiver.reset();
        ImWiFiManager.getInstance().removeControllersNetworksFromWiFiStoredAtDevice();
    }

    /**
     * Both the regular and the mobile UDP listener are removed.
     */
    private void stopUDP() {
        UDPReceiver.getInstance().removeReceivingDataListener(this);
        UDPReceiver.getInstance().removeReceivingDataListenerMobile(this);

    }

    /**
     * The controllers state checker and the E6 checker are also stopped synchronously by
     * stopWorkWithControllers.
     */
    private void stopAllTaskThreads() {
        stopEncryptModeTasksThreads();
        stopDecryptModeTasksThreads();
        stopPingThread();

        stopThreadHandshakeActiveController();
        stopThreadHandshakeNotActiveController();

        stopExportImportTasksThread();

        stopControllersStateCheckerThread();
        stopE6CheckerThread();

        stopHandlerUdpPackets();

    }

    //queues a request for the channel values of a controller
    public void getChannelsState(ControllerIdentifier connectedControllerIdentifier, boolean askPingAnswer) {
        waitingStarted();
        try {
            Controller controller = getControllerByIdentifier(connectedControllerIdentifier);
            if (controller == null) {
                return;
            }
            // A controller with no entry counts as already asked for channels and is skipped. An
            // entry holding null counts as not asked.
            Boolean getChannelsAfterLastGetParams = getChannelsAfterGetParams.get(connectedControllerIdentifier);
            boolean getChannelsWasSentAfterLastGetParams = true;
            if (getChannelsAfterGetParams.keySet().contains(connectedControllerIdentifier)) {
                if (getChannelsAfterGetParams.keySet().contains(connectedControllerIdentifier) && getChannelsAfterLastGetParams != null) {
                    getChannelsWasSentAfterLastGetParams = getChannelsAfterLastGetParams;
                } else getChannelsWasSentAfterLastGetParams = false;
            }

            Boolean getParamsAfterLastGetSystemInfo = getParamsAfterGetSystemInfo.get(connectedControllerIdentifier);
            boolean getParamsWasSentAfterLastGetSystemInfo = false;
            // Only firmware with an id in the system waits for parameters: no entry means skip,
            // and an entry holding null means go on.
            if (FirmwareHelper.isFirmwareWithIdInSystem(controller.getFirmwareVersion())) {
                if (getParamsAfterGetSystemInfo.keySet().contains(connectedControllerIdentifier)) {
                    if (getParamsAfterGetSystemInfo.keySet().contains(connectedControllerIdentifier) && getParamsAfterLastGetSystemInfo != null) {
                        getParamsWasSentAfterLastGetSystemInfo = getParamsAfterLastGetSystemInfo;
                    }
                } else getParamsWasSentAfterLastGetSystemInfo = true;
            }

            if (getChannelsWasSentAfterLastGetParams || getParamsWasSentAfterLastGetSystemInfo) {
                return;
            }
        } catch (Exception e) {
            // Any failure while reading the flags drops the request silently.
            return;
        }

        // Skips when a channels task (code -30) of this controller is already queued.
        if (ControllerTaskHelper.isTaskSameTypeOfController(TASKS_FOR_SEND_ENCRYPT_MODE, connectedControllerIdentifier, (byte) -30)) {
            return;
        }

        Controller controller = getControllerByIdentifier(connectedControllerIdentifier);
        if (controller == null) {
            return;
        }

        // Outside the active system, channels are only asked while broadcast handshake answers are
        // awaited.
        if (!ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(connectedControllerIdentifier) && !isWaitingBroadcastHandshakeAnswers) {
            //controller is not in the active system and no broadcast answers are awaited: ask its status instead
            getControllerStatus(connectedControllerIdentifier);
            return;
        }

        if (activeSystem == null) {
            return;
        }
        SecretKey key = getSecretKeyOfActiveSystem();
        if (key == null) {
            return;
        }

        GetChannelsTask task = new GetChannelsTask(connectedControllerIdentifier, getMacByControllerIdentifier(connectedControllerIdentifier), key);
        task.setPing(askPingAnswer);
        // When a task of this type is already queued for the controller, the new one, including
        // its ping flag, is dropped.
        if (!ControllerTaskHelper.isTaskTypeOfControllerInQueue(TASKS_FOR_SEND_ENCRYPT_MODE, task)) {
            TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
        }
    }

    private ControllerIdentifier getIdentifierForUdpPacketId(ControllerIdentifier controllerIdentifier) {
        // All packets count under the connected controller while the phone is on a controller's
        // own network.
        if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ImWiFiManager.getInstance().getSsid())) {
            //phone is connected to a controller's own network
            return identifierOfConnectedController;
        }

        // Also uses the connected controller when the phone is away from the active system's home
        // network (or there is no active system or home SSID). This needs a defined connected
        // controller, a mode other than Decrypt, a stored connection type other than HomeNetwork,
        // and no other-mobile identifier. In every other case the identifier itself is used.
        if ((activeSystem == null || getHomeNetworkSsidOfActiveSystem().equals("")
                || !getHomeNetworkSsidOfActiveSystem().equals(ImWiFiManager.getInstance().getSsid())) &&
                !identifierOfConnectedController.isUndefined() && MODE.getType() != ModeType.Decrypt &&
                ConnectorHelper.getStoredConnectionType(controllerIdentifier.systemKey) != ConnectionType.HomeNetwork &&
                !ControllerIdentifierUtils.isIdentifierOtherMobile(controllerIdentifier)) {
            return identifierOfConnectedController;
        }
        return controllerIdentifier;
    }

    public LinkedHashSet<String> getMacsByControllersIdentifiers(Collection<ControllerIdentifier> controllersIdentifiers) {
        LinkedHashSet<String> macs = new LinkedHashSet<>();
        for (ControllerIdentifier controllerIdentifier : controllersIdentifiers) {
            String mac = getMacByControllerIdentifier(controllerIdentifier);
            // Unknown controllers give "" and are left out; the set keeps first-seen order and
            // drops duplicate macs.
            if (!mac.equals("")) macs.add(mac);
        }
        return macs;
    }

    //return mac of controller by it identifier, or "" when not found
    public String getMacByControllerIdentifier(ControllerIdentifier controllerIdentifier) {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        String mac = controller == null ? "" : ControllersHelper.formatMac(controller.getMAC());
        // Falls back to controllers still being added to the active system.
        if (mac.equals("")) {
            mac = getMacByControllerIdentifier_ForAddingToActiveSystem(controllerIdentifier);
        }
        return mac;
    }

    //looks the mac up among controllers being added to the active system
    private String getMacByControllerIdentifier_ForAddingToActiveSystem(ControllerIdentifier controllerIdentifier) {
        Controller controller = getControllerForAddingToActiveSystem(controllerIdentifier);
        return controller == null ? "" : ControllersHelper.formatMac(controller.getMAC());
    }

    /**
     * Returns -1 for an undefined identifier and stores nothing then. Both this method and its
     * caller lock this object and the map, and the locks are reentrant, so the nested call cannot
     * deadlock.
     */
    private synchronized int createNewUdpPacketIdForIdInDb(ControllerIdentifier controllerIdentifier) {
        if (controllerIdentifier.isUndefined()) return -1;
        int packetId = -1;
        synchronized (UDP_PACKET_IDS_BY_IDS_IN_DB) {
            // A broadcast continues from the active controller's counter when it has one, else
            // starts at random. The value is then copied to every controller of the active system
            // that is not active, so they continue from the broadcast.
            if (controllerIdentifier.isBroadcast()) {
                if (activeController != null && UDP_PACKET_IDS_BY_IDS_IN_DB.get(getIdentifierOfActiveController()) != null) {
                    Integer packetIdObj = UDP_PACKET_IDS_BY_IDS_IN_DB.get(getIdentifierOfActiveController());
                    if (packetIdObj == null) packetIdObj = 0;
                    packetId = getNextUdpPacketId(packetIdObj);
                } else packetId = createNewPacketID();
                if (packetId != -1) {
                    for (ControllerIdentifier controllerOfActiveSystemWithDifferentIdInDb : getIdsInDbOfControllersOfActiveSystem()) {
                        if (!isControllerActive(controllerOfActiveSystemWithDifferentIdInDb)) {
                            UDP_PACKET_IDS_BY_IDS_IN_DB.put(controllerOfActiveSystemWithDifferentIdInDb, packetId);
                        }
                    }
                }
            } else {
                //extreme case of empty broadcast packet id
                if (UDP_PACKET_IDS_BY_IDS_IN_DB.get(ControllerIdentifierUtils.createBroadcast()) == null) {
                    packetId = createNewPacketID();
                } else {
                    // A single controller continues from the broadcast counter, or starts at
                    // random when the broadcast has none.
                    packetId = getNextUdpPacketId(UDP_PACKET_IDS_BY_IDS_IN_DB.get(ControllerIdentifierUtils.createBroadcast()));
                }
            }
            if (packetId != -1)
                UDP_PACKET_IDS_BY_IDS_IN_DB.put(controllerIdentifier, packetId);
        }
        return packetId;
    }

    public LinkedHashSet<ControllerIdentifier> getIdsInDbOfControllersOfActiveSystem() {
        return getIdentifiersOfControllersOfSystem(activeSystem);
    }

    public LinkedHashSet<ControllerIdentifier> getIdentifiersOfControllersOfSystem(ControllersSystem_v2 system) {
        // A null system or a system without a key gives an empty set.
        if (system == null) {
            return new LinkedHashSet<>();
        }
        String systemKey = system.getKey();
        if (systemKey == null) {
            return new LinkedHashSet<>();
        }
        // With no activated controllers while the db update runs, this waits so a load in progress
        // does not return an empty set.
        if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb) {
            waitForUpdatingControllersFromDb();
        }
        LinkedHashSet<ControllerIdentifier> idsOfControllers = new LinkedHashSet<>();
        synchronized (ALL_ACTIVATED_CONTROLLERS) {
            idsOfControllers = ControllersHelper.getControllersIdentifiersOfSystem(ALL_ACTIVATED_CONTROLLERS, systemKey);
        }
        return idsOfControllers;
    }

    public LinkedHashSet<ControllerIdentifier> getIdentifiersOfControllersOfSystem(String systemKey) {
        if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb) {
            waitForUpdatingControllersFromDb();
        }
        LinkedHashSet<ControllerIdentifier> idsOfControllers = new LinkedHashSet<>();
        synchronized (ALL_ACTIVATED_CONTROLLERS) {
            // An empty system key gives an empty set without consulting the controllers.
            idsOfControllers = systemKey.equals("") ? idsOfControllers :
                    ControllersHelper.getControllersIdentifiersOfSystem(ALL_ACTIVATED_CONTROLLERS, systemKey);
        }
        return idsOfControllers;
    }

    public LinkedHashSet<Integer> getIdsInDbOfControllersOfSystem(String systemKey) {
        if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb) {
            waitForUpdatingControllersFromDb();
        }
        LinkedHashSet<Integer> idsInDbOfControllers = new LinkedHashSet<>();
        synchronized (ALL_ACTIVATED_CONTROLLERS) {
            idsInDbOfControllers = systemKey.equals("") ? idsInDbOfControllers :
                    ControllersHelper.getControllersIdsInDbOfSystem(ALL_ACTIVATED_CONTROLLERS, systemKey);
        }
        return idsInDbOfControllers;
    }

    public LinkedHashSet<Integer> getIdsInDbOfControllersOfForAddingToActiveSystem() {
        return ControllersHelper.getIdsInDb(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM);
    }

    /**
     * Steps the counter by 10 and keeps it within 1..65535: 65530 gives 65540, which wraps to 5;
     * null counts as 0 and gives 10; -10 would give 0, which becomes 1.
     */
    public static int getNextUdpPacketId(Integer previousValueUdpPacketId) {
        int previousUdpPacketId = (previousValueUdpPacketId == null) ? 0 : previousValueUdpPacketId;
        int newUdpPacketId = previousUdpPacketId + 10;
        if (newUdpPacketId == 0)
            newUdpPacketId = 1;
        else if (newUdpPacketId > 65535) newUdpPacketId -= 65535;
        return newUdpPacketId;
    }

    /**
     * The counter is kept under the connected controller when one is defined, so every controller
     * reached through that network shares one sequence; otherwise it is kept under the given
     * identifier.
     */
    public synchronized int increaseAndReturnUdpPacketIdForMacByIdentifierOfConnectedController(ControllerIdentifier controllerIdentifier) {
        int udpPacketId;
        ControllerIdentifier identifierOfWiFiNetwork = identifierOfConnectedController.isUndefined() ? controllerIdentifier : identifierOfConnectedController;
        synchronized (UDP_PACKET_IDS_BY_IDS_IN_DB) {
            // The first use of a key seeds it with a random id, so the lookup below always finds a
            // value for it.
            if (!UDP_PACKET_IDS_BY_IDS_IN_DB.containsKey(identifierOfWiFiNetwork)) {
                udpPacketId = createNewPacketID();
                UDP_PACKET_IDS_BY_IDS_IN_DB.put(identifierOfWiFiNetwork, udpPacketId);
            }

            try {
                Integer previousUdpPacketId = UDP_PACKET_IDS_BY_IDS_IN_DB.get(identifierOfWiFiNetwork) != null ?
                        UDP_PACKET_IDS_BY_IDS_IN_DB.get(identifierOfWiFiNetwork) :
                        UDP_PACKET_IDS_BY_IDS_IN_DB.get(ControllerIdentifierUtils.createBroadcast());
                if (previousUdpPacketId == null) previousUdpPacketId = -1;
                // A missing value becomes -1 and is replaced by a fresh random id below, so -1 is
                // never stored or returned from here.
                udpPacketId = previousUdpPacketId == -1 ? -1 :
                        getNextUdpPacketId(previousUdpPacketId);
                // A request for another controller through the connected one takes its id from the
                // broadcast sequence via createNewUdpPacketIdForIdInDb.
                if (!identifierOfConnectedController.isUndefined() && !controllerIdentifier.equals(identifierOfWiFiNetwork)) {
                    udpPacketId = createNewUdpPacketIdForIdInDb(identifierOfConnectedController);
                }
            } catch (Exception e) {
                udpPacketId = createNewPacketID();
                MivoLinLogWriter.getInstance().addLog("ControllersManager increaseAndReturnUdpPacketIdForMacByIdentifierOfConnectedController() Exception = " + e);
            }
            if (udpPacketId == -1) {
                udpPacketId = createNewPacketID();
            }
            if (udpPacketId != -1) UDP_PACKET_IDS_BY_IDS_IN_DB.put(identifierOfWiFiNetwork, udpPacketId);
            // With a connected controller, the target also gets the same value, so both keys hold
            // the latest id.
            if (!identifierOfConnectedController.isUndefined()) {
                UDP_PACKET_IDS_BY_IDS_IN_DB.put(controllerIdentifier, udpPacketId);
            }
        }
        return udpPacketId;
    }

    /**
     * Starts a counter at a random point; a draw of 0 becomes 1, so a new id is never 0.
     */
    public static int createNewPacketID() {
        int packetID = 0;
        packetID = NumberHelper.getRandomIntFromRange(0, 65535);
        packetID = packetID == 0 ? 1 : packetID;
        return packetID;
    }

    //send request to controller to get it parameters
    private void getParams(ControllerIdentifier controllerIdentifier) {
        try {
            //skip when a get parameters task of this controller is already queued
            if (ControllerTaskHelper.isTaskSameTypeOfController(TASKS_FOR_SEND_ENCRYPT_MODE, controllerIdentifier, (byte) -28)) {
                return;
            }

            // No active system or no key queues nothing; failures are only logged.
            if (activeSystem == null) {
                return;
            }
            SecretKey key = getSecretKeyOfActiveSystem();
            if (key == null) {
                return;
            }

            GetParametersTask task = new GetParametersTask(controllerIdentifier, getMacByControllerIdentifier(controllerIdentifier), key);
            TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getParams() Exception = " + e);
        }
    }

    //control channel or set channel
    private void sendChannelValue(ControllerIdentifier controllerIdentifier, int channelNumber, int channelValue, boolean askPingAnswer) {
        if (!canControlByModeType()) {
            Control.getInstance().onTryControlWhilePermissionControlDenied();
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendChannelValue() RETURN, the control is banned by system permissions");
            return;
        }
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendChannelValue() RETURN, controller = NULL, controllerIdentifier = " + controllerIdentifier);
            return;
        }
        // A single channel is wrapped in a map so it goes through the same UI-to-model conversion
        // as sendChannelsValues.
        Map<Integer, Integer> channelValues = new HashMap<>();
        channelValues.put(channelNumber, channelValue);
        sendChannelsValueByUdp(controllerIdentifier, ControllersHelper.convertChannelsValuesFromUiForModel(controller, channelValues), askPingAnswer);
    }

    /**
     * With no active system control is always allowed. If both "only" flags are set and the
     * control flag is not, it is denied. Otherwise the home network of activeSystemKey allows
     * control only with the local-only flag, and any other network only with the remote-only flag.
     */
    private boolean canControlByModeType() {
        if (activeSystem == null) return true;
        boolean localControlOnly = ControllersPermissionsHelper.isLocalControlOnlyPermission(getPermissionsOfActiveSystem());
        boolean remoteControlOnly = ControllersPermissionsHelper.isRemoteControlOnlyPermission(getPermissionsOfActiveSystem());
        boolean canControl = ControllersPermissionsHelper.isControlPermission(getPermissionsOfActiveSystem());
        if (localControlOnly && remoteControlOnly && !canControl) return false;
        return isConnectedToHomeNetwork(activeSystemKey) ? localControlOnly : remoteControlOnly;
    }

    //control channels or set channels
    public void sendChannelsValues(ControllerIdentifier controllerIdentifier, Map<Integer, Integer> channelsValuesByNumbers, boolean askPingAnswer) {
        if (!canControlByModeType()) {
            Control.getInstance().onTryControlWhilePermissionControlDenied();
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendChannelsValues() the control is banned by system permissions");
            return;
        }
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendChannelsValues() controller = NULL, controllerIdentifier = " + controllerIdentifier + ", return");
            return;
        }

        Map<Integer, Integer> channelsValues = ControllersHelper.convertChannelsValuesFromUiForModel(controller, channelsValuesByNumbers);

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendChannelsValues() controllerIdentifier = " + controllerIdentifier + ", mac = " + controller.getMAC() + ", channelsValuesByNumbers = " + channelsValuesByNumbers + ", convertedChannelsValues = " + channelsValues);
        sendChannelsValueByUdp(controllerIdentifier, channelsValues, askPingAnswer);
    }

    private void sendChannelsValueByUdp(ControllerIdentifier controllerIdentifier, Map<Integer, Integer> channelsValuesByNumbers, boolean askPingAnswer) {
        SecretKey key = getSecretKeyOfActiveSystem();
        if (key == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendChannelsValueByUdp() RETURN, key == NULL");
            return;
        }

        Collection<ControllerTask> tasks = new HashSet<>();
        SetChannelsTask task = new SetChannelsTask(controllerIdentifier, getMacByControllerIdentifier(controllerIdentifier), channelsValuesByNumbers, key, askPingAnswer);
        //replace queued tasks of this controller with the same command code by the new task
        synchronized (TASKS_FOR_SEND_ENCRYPT_MODE) {
            tasks.addAll(TASKS_FOR_SEND_ENCRYPT_MODE);
            TASKS_FOR_SEND_ENCRYPT_MODE.clear();
            TASKS_FOR_SEND_ENCRYPT_MODE.addAll(ControllerTaskHelper.removeTaskOfControllerByCode(tasks, controllerIdentifier, task.getCommandCode()));
            TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
        }
    }

    //inject ip data
    private void sendIpData(ControllerIdentifier controllerIdentifier, IpData ipData) {
        int permissions = -1;
        boolean error = true;
        // A NullPointerException while reading permissions is taken as having no active system and
        // ends the call.
        try {
            permissions = getPermissionsOfActiveSystem();
            error = false;
        }catch (NullPointerException e){
            error = true;
        }
        if (error) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendIpData() RETURN, activeSystem == NULL");
            return;
        }
        boolean isChangeControllersParamPermission = ControllersPermissionsHelper.isChangeControllersParamPermission(permissions);
        // Control permission is checked before the change-parameters permission, and each denial
        // is reported to Control separately.
        if (!canControlByModeType()) {
            Control.getInstance().onTryControlWhilePermissionControlDenied();
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendIpData() the control is banned by system permissions");
            return;
        }
        if (!isChangeControllersParamPermission) {
            Control.getInstance().onTryChangeParamWhilePermissionDenied();
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendIpData() the change controllers parameters is banned by system permissions");
            return;
        }
        sendIpDataByUdp(controllerIdentifier, ipData);
    }

    private void sendIpDataByUdp(ControllerIdentifier controllerIdentifier, IpData ipData) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendIpDataByUdp() call setModeType(ModeType.EncryptControlling)");
        // The mode switches to EncryptControlling before the key and mac checks, so it stays
        // switched even when nothing is queued.
        setModeType(ModeType.EncryptControlling);
        SecretKey key = getSecretKeyOfActiveSystem();
        if (key == null) {
            return;
        }
        String mac = getMacByControllerIdentifier(controllerIdentifier);
        if (mac.equals("")) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendIpDataByUdp() RETURN, mac = " + mac + ", controllerIdentifier = " + controllerIdentifier);
            return;
        }
        // No task is queued without a key or a non-empty mac.
        ServiceTask task = new ServiceTask(controllerIdentifier, mac, (byte) 2, key, ipData, new byte[0]);
        TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
    }

    /**
     * The checks run in a fixed order: active system present, then control allowed by mode type,
     * then permission to change parameters. Only the first failing check reports to Control, so
     * with both permissions denied the user sees only the control-denied callback.
     */
    public void sendOnlyHardwareParamsValues(ControllerIdentifier controllerIdentifier, Map<Integer, Integer> paramsValues) {

        boolean gotPermissions = false;
        int permissionsOfActiveSystem = -1;

        // A NullPointerException from the permission lookup is taken to mean there is no active
        // system. The -1 fallback is never used, because gotPermissions stays false and the method
        // returns.
        try {
            permissionsOfActiveSystem = getPermissionsOfActiveSystem();
            gotPermissions = true;
        } catch (NullPointerException e) {
            // no active system
            permissionsOfActiveSystem = -1;
        }

        if (!gotPermissions) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendOnlyHardwareParamsValues()" +
                    " RETURN, activeSystem == NULL");
            return;
        }

        boolean changeParam = ControllersPermissionsHelper.isChangeControllersParamPermission(permissionsOfActiveSystem);

        if (!canControlByModeType()) {
            Control.getInstance().onTryControlWhilePermissionControlDenied();
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendOnlyHardwareParamsValues()" +
                    " the control is banned by system permissions");
            return;
        }

        if (!changeParam) {
            Control.getInstance().onTryChangeParamWhilePermissionDenied();
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendOnlyHardwareParamsValues()" +
                    " the change controllers parameters is banned by system permissions");
            return;
        }

        // Only hardware parameters are sent, and their numbers are converted before queuing. An
        // empty result still queues a task.
        paramsValues = ControllersParametersHelper.getOnlyHardwareParams(paramsValues);
        Map<Integer, Integer> intParamsValues = ControllersParametersHelper.convertNumbersOfParamsFromIntToByte(paramsValues);
        sendParamsByUdp(controllerIdentifier, intParamsValues);
    }

    /**
     * The mode is switched to EncryptControlling before the key and MAC checks, so the switch
     * happens even when nothing gets queued. The task is only queued here, not sent.
     */
    private void sendParamsByUdp(ControllerIdentifier controllerIdentifier,
                                 Map<Integer, Integer> paramsValues) {

        String mac = getMacByControllerIdentifier(controllerIdentifier);

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendParamsByUdp()" +
                " call setModeType(ModeType.EncryptControlling)" +
                ", controllerIdentifier = " + controllerIdentifier + ", mac = " + mac +
                ", paramsValues = " + paramsValues);

        if(MODE.getType() != ModeType.EncryptControlling){
            setModeType(ModeType.EncryptControlling);
        }

        SecretKey secretKeyOfActiveSystem = getSecretKeyOfActiveSystem();

        if (secretKeyOfActiveSystem == null) {
            return;
        }

        // An empty MAC means the identifier could not be mapped to a controller, so nothing is
        // queued.
        if (mac.equals("")) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendParamsByUdp() RETURN" +
                    ", mac = " + mac + ", controllerIdentifier = " + controllerIdentifier);
            return;
        }

        SetParameterTask task = new SetParameterTask(controllerIdentifier,
                mac, paramsValues, secretKeyOfActiveSystem);

        TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
    }

    /**
     * Works only in EncryptControlling mode and for a known system key. Blocks the caller while
     * tasks drain, up to 2 s per wait.
     */
    public void sendHomeNetworkDataForAllSystemControllers(final String systemKey, final String homeNetworkSsid,
                                                             String homeNetworkPassword) {

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendHomeNetworkDataForAllSystemControllers()" +
                " systemKey = " + systemKey + ", homeNetworkSsid = " + homeNetworkSsid);

        if(MODE.getType() != ModeType.EncryptControlling){
            return;
        }

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);

        if (system == null) {
            return;
        }

        stopPingThread();
        stopThreadHandshakeActiveController();
        stopThreadHandshakeNotActiveController();

        // Clears the sent flag so that the check further down reflects only what this call sent.
        if (activeSystem != null) {
            PreferencesHelper.setWasSentHomeNetworkData(activeSystemKey, false);
        }

        LinkedHashSet<ControllerIdentifier> identifiersOfControllerCollection = getIdentifiersOfControllersOfSystem(systemKey);

        // With a directly connected controller, the other active controllers not yet seen in the
        // home network are handled first and the connected one last. Once the connected controller
        // switches networks, the phone loses that link. Without a connected controller, every
        // active controller is sent to, with a wait after each.
        if (!identifierOfConnectedController.isUndefined()) {
            for (ControllerIdentifier controllerIdentifier : identifiersOfControllerCollection) {

                if (!controllerIdentifier.equals(identifierOfConnectedController) &&
                        !IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.keySet().contains(controllerIdentifier) &&
                        ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(controllerIdentifier)) {
                    sendHomeNetworkData(controllerIdentifier, homeNetworkSsid, homeNetworkPassword);
                }
            }
            sendHomeNetworkData(identifierOfConnectedController, homeNetworkSsid, homeNetworkPassword);
            waitingAllTaskWillBeSent();
        } else {
            for (ControllerIdentifier controllerIdentifier : ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM) {
                sendHomeNetworkData(controllerIdentifier, homeNetworkSsid, homeNetworkPassword);
                waitingAllTaskWillBeSent();
            }
        }

        // The follow-up thread starts only when the phone is not already on the home SSID and this
        // call recorded a successful send.
        if (!(ImWiFiManager.getInstance().getSsid().equals(homeNetworkSsid))) {
            if(activeSystem != null){
                if (PreferencesHelper.getWasSentHomeNetworkData(activeSystemKey)) {

                    new DaemonThread(new Runnable() {

                        @Override
                        public void run() {
                            Control.getInstance().onSentHomeNetworkDataToController();

                            // If the home SSID is visible, waits for the controllers to join it
                            // and then rescans. Otherwise it reports the network as set straight
                            // away.
                            if (isWiFiWithSsidAvailable(homeNetworkSsid)) {
                                waitControllersSetHomeNetwork(homeNetworkSsid);
                                try {
                                    ImWiFiManager.enableAllNetworks();
                                } catch (WiFiChangeStateException e) {
                                    MivoLinLogWriter.getInstance().addLog("ControllersManager sendHomeNetworkDataForAllSystemControllers()" +
                                            " WiFiChangeStateException = " + e);
                                    Control.getInstance().handleWiFiChangeStateException(e);
                                }
                                ImWiFiManager.getInstance().clearNetsInfo();
                                needWaitWiFiScan = true;
                                scanWiFiIfNecessary();
                            } else {
                                Control.getInstance().onSetHomeNetworkInController();
                            }

                            Control.getInstance().onStopWaitingWhileControllerSetNetworkData();

                            // Drops all handshake, channel and IP state so that controllers are
                            // discovered again from scratch once they are on the home network.
                            clearAllTasksQueues();
                            isWaitingBroadcastHandshakeAnswers = false;
                            startHandshakeInHomeNetworkFinished = true;

                            if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() > 0) {
                                ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.clear();
                                Control.getInstance().onDisconnectedFromAllControllersOfSystem();
                            }

                            synchronized (CONTROLLERS_RECEIVED_HANDSHAKE) {
                                CONTROLLERS_RECEIVED_HANDSHAKE.clear();
                            }

                            synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP) {
                                CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.clear();
                            }

                            CONTROLLERS_RECEIVED_CHANNELS.clear();

                            synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
                                IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.clear();
                            }

                            gotParametersControllersIdentifiers = new HashSet<>();
                            ImWiFiManager.getInstance().clearNetsInfo();
                            needWaitWiFiScan = true;
                            // Passing through Undefined makes the switch back a real change of
                            // type rather than a repeat of the current one.
                            setModeType(ModeType.Undefined);
                            MivoLinLogWriter.getInstance().addLog("ControllersManager sendHomeNetworkDataForAllSystemControllers()" +
                                    " call setModeType(ModeType.EncryptControlling)");
                            setModeType(ModeType.EncryptControlling);

                            // Waits 500 ms on a separate thread before the first handshake, so the
                            // caller thread is not held up.
                            new DaemonThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    sendFirstHandshake();
                                }
                            }).start();
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Blocks for up to 25 s, or 10 s when the SSID is empty, polling every 10 ms. It ends early on
     * cancel or once every controller is active on the home network. Networks are re-enabled and
     * the connection re-evaluated however the wait ends.
     */
    private void waitControllersSetHomeNetwork(String ssid) {

        isWaitingControllerSetHomeNetwork = true;
        Control.getInstance().startWaitControllersSetHomeNetworkData();

        ImWiFiManager.getInstance().clearNetsInfo();
        needWaitWiFiScan = true;

        long timeout = 25000;
        if (ssid.equals("")) {
            timeout = 10000;
        }

        long timeoutTimeMs = System.currentTimeMillis() + timeout;
        long curTimeMs = System.currentTimeMillis();
        currentTaskCanceled.set(false);

        while (timeoutTimeMs > curTimeMs && !currentTaskCanceled.get() &&
                !isAllControllersOfActiveSystemActiveInHomeNetwork()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            curTimeMs = System.currentTimeMillis();
        }

        isWaitingControllerSetHomeNetwork = false;
        try {
            ImWiFiManager.enableAllNetworks();
        } catch (WiFiChangeStateException e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager waitControllersSetHomeNetwork()" +
                    " WiFiChangeStateException = " + e);
            Control.getInstance().handleWiFiChangeStateException(e);
        }
        Connector.getInstance().changeConnectionIfNecessary();

        Control.getInstance().stopWaitControllersSetHomeNetworkData();
    }

    /**
     * Returns true only on a home-network connection with every controller of the system active.
     * For example, 3 controllers with 2 active gives false.
     */
    private boolean isAllControllersOfActiveSystemActiveInHomeNetwork() {
        boolean connectedByHomeNetwork = false;

        // && binds tighter than ||, so either a matching non-empty SSID or a stored HomeNetwork
        // connection type counts as connected.
        if (!homeNetworkSsid.equals("") && ImWiFiManager.getInstance().getSsid().equals(homeNetworkSsid) ||
                ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork) {
            connectedByHomeNetwork = true;
        } else if (!connectedByHomeNetwork) {
            return false;
        }

        if (getCountOfControllersInActiveSystem() == ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requires activeSystem to be non-null, since its key is read without a check.
     */
    private void sendHomeNetworkData(ControllerIdentifier controllerIdentifier, String ssid, String password) {

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendHomeNetworkData()" +
                " controllerIdentifier = " + controllerIdentifier +
                ", ssid = " + ssid +
                ", call setModeType(ModeType.EncryptControlling)");

        setModeType(ModeType.EncryptControlling);

        SecretKey secretKey = activeSystem.getSecretKey();

        HomeNetworkTask task = new HomeNetworkTask(controllerIdentifier, getMacByControllerIdentifier(controllerIdentifier),
                ssid, password, secretKey);

        // A non-broadcast task replaces everything queued and resets the list of tasks awaiting
        // answers. A broadcast task bypasses the queue.
        if(!controllerIdentifier.isBroadcast()) {
            TASKS_FOR_SEND_ENCRYPT_MODE.clear();
            tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<>();
            TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
            saveSentHomeNetworkData(task);
        } else {
            if(activeSystem != null) {
                if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() > 0) {
                    PreferencesHelper.setWasSentHomeNetworkData(activeSystemKey, true);
                }
            }
            sendTaskToControllerByUdpBroadcast(task);
        }
    }

    /**
     * Polls every 20 ms for up to 2 s until the send queue is empty. On timeout it returns
     * silently and leaves the tasks queued.
     */
    private void waitingAllTaskWillBeSent() {

        long timeoutAllTasksWillBeSent = System.currentTimeMillis() + 2000;
        int tasksSize = TASKS_FOR_SEND_ENCRYPT_MODE.size();

        while(tasksSize > 0 && (timeoutAllTasksWillBeSent > System.currentTimeMillis())) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            tasksSize = TASKS_FOR_SEND_ENCRYPT_MODE.size();
        }
    }

    /**
     * Three routes are tried. The first joins the controller's own Wi-Fi when it is visible, not
     * active and not already connected. The second goes through the home network, then broadcasts
     * a handshake. The third aborts when neither network is available. Firmware is sent only if a
     * suitable connection exists afterwards.
     */
    @Override
    public void updateFirmwareSingle(ControllerIdentifier controllerIdentifier, boolean reserve) {

        MivoLinLogWriter.getInstance().addLog("ControllersManager updateFirmware()" +
                " controllerIdentifier = " + controllerIdentifier);

        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller != null && activeSystem != null) {

            String controllerMac = getMacByControllerIdentifier(controllerIdentifier);

            if (!identifierOfConnectedController.equals(controllerIdentifier) &&
                    isWiFiOfControllerAvailable(controllerIdentifier) && !isControllerActive(controllerIdentifier)) {

                needFirmwareUpdate = true;
                setIdentifierOfControllerForDirectConnection(controllerIdentifier);
                currentTaskCanceled.set(false);

                Control.getInstance().onWaitConnectionToControllerToSendData(controllerIdentifier);

                // There is no timeout; only a matching BSSID or a cancel ends this loop.
                while (!ImWiFiManager.getInstance().getBssid().equals(controllerMac) && !currentTaskCanceled.get()) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (currentTaskCanceled.get()) {
                        needFirmwareUpdate = false;
                        Connector.getInstance().changeConnectionIfNecessary();
                    }
                }

                if (ImWiFiManager.getInstance().getBssid().equals(controllerMac)) {
                    firmwareUpdating = true;
                    clearAllTasksQueues();
                    getControllerStatus(controllerIdentifier);
                }
            }else if(!getHomeNetworkSsidOfActiveSystem().equals("") &&
                    !getHomeNetworkSsidOfActiveSystem().equals(ImWiFiManager.getInstance().getSsid())
                && isWiFiWithSsidAvailable(getHomeNetworkSsidOfActiveSystem()) &&
                    !identifierOfConnectedController.equals(controllerIdentifier) ||
                    ((ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork)
                && NetworkManager.checkNetwork(context) != NetState.Disabled)) {

                Connector.getInstance().changeConnectionIfNecessary();
                waitingConnectedHomeNetwork(getHomeNetworkSsidOfActiveSystem());
                sendBroadcastUdpHandshake();
            }else if (!isWiFiOfControllerAvailable(controllerIdentifier) && getHomeNetworkSsidOfActiveSystem().equals("")) {

                Control.getInstance().stopDialog();
                Control.getInstance().controllerNetworkIsAbsent(controller);
                return;
            }

            // activeSystem may have become null during the waits above.
            if(activeSystem == null){
                firmwareUpdating = false;
                needFirmwareUpdate = false;
                return;
            }

            if (isConnectedToControllerNetworkOrToSystemHomeNetwork(controllerMac) ||
                    (NetworkManager.checkNetwork(AppCore.getContext()) != NetState.Disabled)) {
                clearAllTasksQueues();
                sendFirmwareToController(controllerIdentifier,
                        reserve ? FirmwareHelper.getReserveFirmware(controller.getType()) :
                                FirmwareHelper.getAvailableFirmware(controller.getType()));
            }
        }
    }

    /**
     * Matches a controller access point whose SSID contains "DEVICE1M_" plus the formatted MAC in
     * upper case. For example, a formatted MAC "a1b2" needs "DEVICE1M_A1B2". A home-network
     * connection also counts.
     */
    public boolean isConnectedToControllerNetworkOrToSystemHomeNetwork(String controllerMac) {
        controllerMac = ControllersHelper.formatMac(controllerMac);

        return ImWiFiManager.getInstance().getSsid().contains("DEVICE1M_" + controllerMac.toUpperCase()) ||
                (!homeNetworkSsid.equals("") && ImWiFiManager.getInstance().getSsid().equals(homeNetworkSsid)) ||
                ((ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork)
                        && (NetworkManager.checkNetwork(context) != NetState.Disabled));
    }

    /**
     * Sends one block at a time and waits for its answer before sending the next. A missing
     * answer, a non-OK answer or a cancel stops the transfer. On success the controller is marked
     * Disable, and pinging resumes on a background thread after the wait for its reset. On failure
     * pinging resumes at once.
     */
    private void sendFirmwareToController(final ControllerIdentifier controllerIdentifier,
                                          ArrayList<byte[]> firmwareBlocks) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendFirmwareToController()" +
                " start, controllerIdentifier = " + controllerIdentifier + ", count of blocks of firmware = " +
                firmwareBlocks.size());
        stopPingForController(controllerIdentifier);

        firmwareUpdating = true;
        boolean sendResult = true;

        int blocksCount = firmwareBlocks.size();
        currentTaskCanceled.set(false);

        Control.getInstance().onFirmwareUpdatingStart(controllerIdentifier, blocksCount);

        for (int i = 0; i < blocksCount; i++) {

            // Clearing the slot before each block keeps the previous block's answer from being
            // read as this block's.
            curFirmwarePacketAnswerResult.put(controllerIdentifier, null);

            // Records which block is in flight while its answer is awaited.
            curPacketNumberFirmware = i;

            MivoLinLogWriter.getInstance().addLog("ControllersManager sendFirmwareToController()" +
                    " sendFirmwarePacket() packetNum = " + i + ", packetsCount = " + blocksCount);
            sendFirmwarePacket(controllerIdentifier, i, blocksCount, firmwareBlocks.get(i));

            waitingFirmwarePacketAnswer(controllerIdentifier);

            if (curFirmwarePacketAnswerResult.get(controllerIdentifier) == null ||
                    !FirmwareHelper.isAnswerOk(curFirmwarePacketAnswerResult.get(controllerIdentifier)) ||
                    currentTaskCanceled.get()) {
                onFirmwareUpdatingFailed(controllerIdentifier);
                sendResult = false;
                break;
            } else {
                Control.getInstance().onFirmwareUpdatingPacketSent(controllerIdentifier, i);
            }
        }

        Control.getInstance().onFirmwareUpdatingCompleted(controllerIdentifier, sendResult);

        if (sendResult) {
            updateParametersByNewFirmwareVersionIfNecessary(controllerIdentifier);

            stopPingForController(controllerIdentifier);
            setControllerState(controllerIdentifier, NetworkDevice.State.Disable);

            new DaemonThread(new Runnable() {
                @Override
                public void run() {
                    waitingControllerReset();
                    startPingForController(controllerIdentifier);
                }
            }).start();
        } else {
            startPingForController(controllerIdentifier);
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendFirmwareToController()" +
                " all packets has been sent");
        firmwareUpdating = false;
        needFirmwareUpdate = false;
    }

    //endregion

    private void updateParametersByNewFirmwareVersionIfNecessary(ControllerIdentifier controllerIdentifier) {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null)
            return;

        // Controllers whose firmware cannot use decimal timeouts get their stored timeouts
        // converted and saved again. Relay22/Relay220 and Sonoff100 are checked separately.
        if (ControllersHelper.isRelay22(controller) || ControllersHelper.isRelay220(controller)) {
            int firmVer = controller.getFirmwareVersion();
            boolean canUseDecTime = Relay22Helper.canUseDecimalTimeout(firmVer);
            if (!canUseDecTime) {
                ControllersParametersHelper.updateTimeoutsInRelay22ForDecimal(controller.getParameters());
                storeControllersInDb(new HashSet<>(Collections.singletonList(controller)));
            }
        }

        if (ControllersHelper.isRelaySonoff100(controller)) {
            int firmVer = controller.getFirmwareVersion();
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
        // Returns once UDPReceiver receives on its new socket, so an answer to what is sent next is
        // not lost; after at most 1 s even if it is still restarting.
        waitingUdpReceiverRestarting();


        MivoLinLogWriter.getInstance().addLog("ControllersManager udpInit() finish");
    }

    // ждем не дольше 1 сек, пока UDPReceiver перезапускается
    private void waitingUdpReceiverRestarting() {
        long waitingForPortCreateEndTime = System.currentTimeMillis() + 1000;
        long curTime = System.currentTimeMillis();
        while (waitingForPortCreateEndTime > curTime && (UDPReceiver.getInstance().isRestarting() || !UDPReceiver.getInstance().isReceiving())) {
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

    /**
     * Handles a handshake answer. It checks that the packet is from the active system and matches
     * a pending task, an old request or an unknown controller of that system. It then marks the
     * controller active, creates or updates it, and either sends home network data or starts the
     * system info, params and channels requests. When the controller reports its home network as
     * connected, secondStepVersion is the value stored in
     * IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.
     */
    private void handleCommandHandshake(UDPPacket_v1 updPacket, byte[] secondStepVersion) {

        // These steps run before any validation, so even a rejected packet stops the connection,
        // stops Wi-Fi and switches to Direct.
        onConnectionStop();
        stopWiFiConnection();

        controllingType = ControllingType.Direct;


        int packetId = updPacket.getRequestPacketId();
        String mac = updPacket.getResponseMac();

        // Packets of other systems are dropped before any controller state is touched.
        if (!isUpdPacketOfActiveSystem(updPacket)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                    + " responseMac = " + mac + " updPacket of not active system");
            return;
        }


        ControllerIdentifier identifierOfHandshakedController = getIdentifierOfControllerByMacOfActiveSystem(mac);

        // Once the controller the user tried to reach directly has answered, the pending target is
        // cleared.
        if (identifierOfHandshakedController.equals(identifierOfControllerForDirectConnectionFromUser)) {
            // сбрасываем идентификатор контроллера, к которому предпринималась прямое подключение из фрагмента пользователя
            setIdentifierForDirectConnectionFromUser(ControllerIdentifierUtils.createUndefined());
        }

        ControllerTask curTask = null;

        // In Decrypt mode the head of the queue is taken without matching. The check below then
        // rejects it unless its packet id equals this packet's id.
        if (MODE.getType() == ModeType.Decrypt && TASKS_FOR_SEND_DECRYPT_MODE != null && TASKS_FOR_SEND_DECRYPT_MODE.size() > 0) {
            curTask = TASKS_FOR_SEND_DECRYPT_MODE.get(0);
        }


        if (MODE.getType() == ModeType.EncryptControlling || MODE.getType() == ModeType.Undefined) {
            curTask = ControllerTaskHelper.getTaskByPacketIdAndControllerIdentifier(tasksEncryptModeWaitingAnswer,
                    packetId,
                    identifierOfHandshakedController,
                    -32);



            // The dialog stays open while a firmware update, config upload or get, statistics read
            // or reset wait is running.
            if (!firmwareUpdating && !configUploading && !configGetting && !gettingStatistics && !isWaitingControllerReset) {
                Control.getInstance().stopDialog();
            }
        }


        // If a handshake arrives after a broadcast handshake by IPs was sent for the same
        // non-empty system key, onFailedUdpBroadcast is reported.
        if (MODE.getType() == ModeType.EncryptControlling
                && systemKeyForBroadcastHandshakeByIps.equals(activeSystemKey)
                && !systemKeyForBroadcastHandshakeByIps.equals("")
                && sentBroadcastHandshakeByIps) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
            + " call onFailedUdpBroadcast(), systemKeyForBroadcastHandshakeByIps = " + systemKeyForBroadcastHandshakeByIps);
            Control.getInstance().onFailedUdpBroadcast(systemKeyForBroadcastHandshakeByIps);
        }


        String formattedMac = ControllersHelper.formatMac(mac);

        boolean commandFromUnknownInActiveSystemController = false;

        // The sender is "unknown" only in EncryptControlling with an active system, and only when
        // its formatted MAC is not among that system's controllers.
        if (MODE.getType() == ModeType.EncryptControlling
                && activeSystem != null) {
            Controller controller = getControllerOfActiveSystemByMac(formattedMac);
            if (controller == null) {
                // нет среди контроллеров активной системы
                commandFromUnknownInActiveSystemController = true;
            }
        }

        if (curTask == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                    + " responseMac = " + mac + " curTask = NULL");
        }

        boolean answerForOldRequest = false;
        try {
            // Only controllers not yet active can answer an old request. The MAC may match raw or
            // formatted. The packet id must equal the stored id or the stored id minus 10; for a
            // stored id of 300, both 300 and 290 match. With no stored id, the Integer unboxing
            // throws, the catch logs it, and answerForOldRequest stays false.
            if ((MODE.getType() == ModeType.EncryptControlling || MODE.getType() == ModeType.Undefined)
                    && !ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(identifierOfHandshakedController)) {
                if (!ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(identifierOfHandshakedController)) {

                    if (activeSystem != null && (activeSystem.getControllersMac().contains(mac) || activeSystem.getControllersMac().contains(formattedMac))
                            && (packetId == UDP_PACKET_IDS_BY_IDS_IN_DB.get(getIdentifierForUdpPacketId(identifierOfHandshakedController)) ||
                            packetId + 10 == UDP_PACKET_IDS_BY_IDS_IN_DB.get(getIdentifierForUdpPacketId(identifierOfHandshakedController)))) {
                        answerForOldRequest = true;
                    }


                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake() Exception = " + e);
        }



        // A handshake goes on only if it matched a task, answers an old request, or comes from an
        // unknown controller of the active system.
        if (curTask == null && !answerForOldRequest && !commandFromUnknownInActiveSystemController) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                    + " RETURN"
                    + ", curTask = NULL"
                    + ", answerForOldRequest = FALSE"
                    + ", commandFromUnknownInActiveSystemController = FALSE");
            return;
        } else if (!answerForOldRequest && curTask != null && curTask.getUdpPacketId() != packetId && !commandFromUnknownInActiveSystemController) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                    + " RETURN"
                    + ", curTask != NULL"
                    + ", answerForOldRequest = FALSE"
                    + ", commandFromUnknownInActiveSystemController = FALSE"
                    + ", curTask.getUdpPacketId() != requestPacketId" +
                    ", curTask.getUdpPacketId() = " + Converter.bytesToHex(Converter.intToByteArray_2(curTask.getUdpPacketId(), true))
                    + ", requestPacketId = " + Converter.bytesToHex(Converter.intToByteArray_2(packetId, true)));
            return;
        }


        if (curTask != null) {
            curTask.setConfirmed(true);
        }




        ControllerIdentifier identifier = getIdentifierForUdpPacketId(identifierOfHandshakedController);

        LAST_CHANNELS_PACKET_IDS.put(identifier, packetId);
        LAST_PARAMS_PACKET_IDS.put(identifier, packetId);



        int controllerVersion = updPacket.getControllerFirmwareVersionForHandshake();
        // Only the low 8 bits are kept; 0x1A5 becomes 0xA5. State, home network status and the
        // dynamic-IP flag are all decoded from this byte.
        byte controllerStatus = (byte) (updPacket.getControllerStatus() & 0xFF);

        NetworkDevice.Status controllerState = ControllersHelper.getStatusOfController(controllerStatus);
        NetworkDevice.Status homeNetworkStatus = ControllersHelper.getHomeNetworkStatus(controllerStatus);
        boolean dynamicIpInHomeNetwork = ControllersHelper.isIpInHomeNetworkDynamic(controllerStatus);
        int hardwareVersion = updPacket.getControllerHardwareVersion();
        ControllerType type = ControllerType.getTypeByHardwareVersion(hardwareVersion);
        // The default partner id is kept in Decrypt mode and for firmware without a partner id
        // field.
        long partnerId = PartnerIdUtils.createDefault();
        if (MODE.getType() != ModeType.Decrypt && FirmwareHelper.isFirmwareWithPartnerId(controllerVersion)) {
            partnerId = updPacket.getPartnerId();
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                + " responseMac = " + mac
                + ", controllerIdentifier = " + identifierOfHandshakedController
                + ", hardwareVersion = " + Converter.intToHexString(hardwareVersion)
                + ", firmwareVersion = " + FirmwareHelper.getFirmwareVersionAsString(controllerVersion)
                + ", partnerId = " + partnerId
                + ", partner = " + Partner.getPartnerById(partnerId)
                + ", type = " + type
                + ", status = " + controllerStatus
                + ", controllerStatus = " + controllerState
                + ", homeNetworkStatus = " + homeNetworkStatus
                + ", dynamicIpInHomeNetwork = " + dynamicIpInHomeNetwork
                + ", commandFromUnknownInActiveSystemController = " + commandFromUnknownInActiveSystemController);

        // A packet is dropped only when both the hardware type is unknown (null) and the partner
        // is Undefined.
        if (type == null && Partner.getPartnerById(partnerId) == Partner.Undefined) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                    + " RETURN"
                    + ", responseMac = " + mac
                    + ", type == NULL and partner == UNDEFINED");
            return;
        }


        Controller controller = null;
        // Decrypt mode looks among candidates for adding; other modes look among the active
        // system's controllers. Both lookups use the raw MAC.
        if (MODE.getType() == ModeType.Decrypt) {
            controller = getControllerOfActiveSystemForAddingByMac(mac);
        } else {
            controller = getControllerOfActiveSystemByMac(mac);
        }

        if (MODE.getType() == ModeType.EncryptControlling) {
            Control.getInstance().onReceiveHomeNetworkStatusOfController(controller, homeNetworkStatus);
        }


        // An Undefined type is only ever replaced by a known one, never set back to Undefined.
        if (controller != null && controller.getType() == ControllerType.Undefined) {
            ControllerType controllerType = ControllerType.getTypeByHardwareVersion(hardwareVersion);

            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                    + " controllerType of existController = Undefined"
                    + ", hardwareVersion = " + hardwareVersion
                    + ", controllerType = " + controllerType);
            if (controllerType != ControllerType.Undefined) {
                controller.setType(controllerType);
            }
        }


        // A repeated handshake from an already recorded controller returns here, before any of the
        // state below is written again.
        if (controller != null && isControllerGotHandshake(controller.getIdentifier())) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                    + " RETURN"
                    + ", have got Handshake already"
                    + ", identifier = " + controller.getIdentifier());
            return;
        }


        onReceiveDataFromController(controller);



        if (MODE.getType() == ModeType.EncryptControlling) {
            handleInfoOfController(identifierOfHandshakedController, updPacket);
        }



        // Counts reasons to persist the controller: it was created here, or its data changed.
        // Storing happens only outside Decrypt mode and only when the count is above 0.
        int add = 0;


        setControllerState(identifierOfHandshakedController, NetworkDevice.State.EnableUnchecked);


        // фиксируем что данный контроллер активен в сети
        int size = 0;
        // Reading the size and adding under one lock means at most one of two handshakes locked
        // here sees 0. So onConnectedToAnyControllerOfSystem fires for the first controller only.
        synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM) {
            size = ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size();
            ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.add(identifierOfHandshakedController);
        }


        if (size == 0) {
            Control.getInstance().onConnectedToAnyControllerOfSystem();
        }


        if (FirmwareHelper.isFirmwareAfterSoftwareError(controllerVersion)) {
            Control.getInstance().onReceiveFirmwareVersionAfterError(identifierOfHandshakedController);
        }



        boolean grantedPermissionAddRemoveControllers = false;
        // Any exception while reading permissions is treated as no permission.
        try {
            if (activeSystem != null
                    && ControllersPermissionsHelper.isAddRemoveControllersPermission(getPermissionsOfActiveSystem())) {
                grantedPermissionAddRemoveControllers = true;
            }
        } catch (Exception e) {
            grantedPermissionAddRemoveControllers = false;
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake() grantedPermissionAddRemoveControllers, Exception = " + e);
        }



        // A controller is created only with the add/remove permission, and only in Decrypt mode or
        // for an unknown sender. updateUdpPacketId then records this packet's id.
        if (controller == null && grantedPermissionAddRemoveControllers) {
            if (MODE.getType() == ModeType.Decrypt
                    || commandFromUnknownInActiveSystemController) {

                controller = createControllerByHandshake(controllerVersion, hardwareVersion, formattedMac, partnerId);

                add++;
                updateUdpPacketId(updPacket);
            }
        }



        if (controller != null) {
            // One timestamp is written to both maps, each under its own lock.
            long time = System.currentTimeMillis();

            synchronized (CONTROLLERS_RECEIVED_HANDSHAKE) {
                CONTROLLERS_RECEIVED_HANDSHAKE.put(identifierOfHandshakedController, time);
            }

            synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP) {
                CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.put(identifierOfHandshakedController, time);
            }





            // The first-step callback fires on each handshake until the controller has sent its
            // channels.
            if (!CONTROLLERS_RECEIVED_CHANNELS.contains(identifierOfHandshakedController)) {
                Control.getInstance().onConnectedToControllerFirstStep(identifierOfHandshakedController);
            }




            if (MODE.getType() == ModeType.EncryptControlling) {
                curControllerStatus = NetworkDevice.Status.DirectControlWithPassword;


                handleInfoOfController(identifierOfHandshakedController, updPacket);

                if (!isCheckControllersStateThreadWorking) {
                    // запускаем поток отслеживания доступности контроллеров в сети
                    startControllersStateCheckerThread();
                }



                if (!isCheckE6ThreadWorking) {
                    startE6CheckerThread();
                }
            }



            // Read before the update so that a firmware change can be detected after it.
            int previousControllerVersion = controller.getFirmwareVersion();

            if (updateControllerDataByHandshakeAnswerAndReturnWasAnyChange(controller, homeNetworkStatus, secondStepVersion, controllerState, type, controllerVersion, partnerId)) {
                add++;
            }





            // Decrypt mode only updates the adding candidates and never stores to the DB; other
            // modes update the activated set and store when add > 0.
            if (MODE.getType() == ModeType.Decrypt) {
                controller.setState(NetworkDevice.State.EnableUnchecked);


                ControllersHelper.updateController(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, controller);


            } else {
                controller.setIsIpDynamic(dynamicIpInHomeNetwork);

                synchronized (ALL_ACTIVATED_CONTROLLERS) {
                    ControllersHelper.updateController(ALL_ACTIVATED_CONTROLLERS, controller);
                }


                if (add > 0) {
                    storeControllerInDb(controller);
                }
            }



            // curControllerData is set only for a known type; otherwise it is reset to null.
            if (controller.getType() != null && controller.getType() != ControllerType.Undefined) {
                curControllerData = new NetworkDevice();

                try {
                    curControllerData.setType(controller.getType());
                    curControllerData.setAlias(controller.getAlias());
                    curControllerData.setMAC(controller.getMAC());
                } catch (NullPointerException e) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                            + " Exception = " + e);
                }

            } else {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                        + " controller.getType() = " + controller.getType()
                        + ", hardwareVersion = " + HardwareHelper.convertHardwareToString(hardwareVersion));
                curControllerData = null;
            }


            Collection<Controller> controllersToStore;


            // Gives ids to channels that have none, across all activated controllers. Only the
            // controllers this returns are stored.
            synchronized (ALL_ACTIVATED_CONTROLLERS) {
                controllersToStore = ControllersHelper.setIdForChannelsWithoutId(ALL_ACTIVATED_CONTROLLERS, ALL_ACTIVATED_CONTROLLERS);
            }


            if (controllersToStore.size() > 0) {
                storeControllersInDb(controllersToStore);
            }





            // The version read before the update differs from the handshake's version, so the
            // firmware changed.
            if (controllerVersion != previousControllerVersion) {
                // произошло обновление прошивки контроллера

                onControllerFirmwareChanged(identifierOfHandshakedController, controllerVersion);
            }


            // контроллер не из активной системы: запрашиваем данные о нём и выходим
            if (controller.getType() != null && controller.getType() != ControllerType.Undefined
                    && commandFromUnknownInActiveSystemController
                    && isUpdPacketOfActiveSystem(updPacket)) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                        + " responseMac = " + mac
                        + " 2 call setModeType(ModeType.EncryptControlling)"
                        + ", controllerType = " + controller.getType()
                        + ", hardware = " + HardwareHelper.convertHardwareToString(hardwareVersion));
                setModeType(ModeType.EncryptControlling);

                if (FirmwareHelper.isFirmwareWithIdInSystem(controllerVersion)) {
                    synchronized (MACS_OF_UNKNOWN_CONTROLLERS_IN_ACTIVE_SYSTEM) {
                        MACS_OF_UNKNOWN_CONTROLLERS_IN_ACTIVE_SYSTEM.add(ControllersHelper.formatMac(mac));
                    }

                    getParamsAfterGetSystemInfo.put(controller.getIdentifier(), true);

                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                            + " call getSystemInfoOfController() identifier = " + controller.getIdentifier());
                    getSystemInfoOfController(controller.getIdentifier());
                } else {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                            + " responseMac = " + mac
                            + " call onGetDataFromUnknownControllerInActiveSystem()");
                    onGetDataFromUnknownControllerInActiveSystem(controller, secondStepVersion);
                }
                return;
            }
        }

        // Overwrites the DirectControlWithPassword status set above with the state reported in the
        // handshake.
        curControllerStatus = controllerState;



        // The address is stored only while the controller reports its home network as connected.
        // The first such handshake for a system key sets the preference flag and switches to
        // EncryptControlling; the task sender, which stops while no controller of the system can
        // be reached yet, is started again as well (a second sender returns at once).
        if (controller != null && controller.getIdentifier() != null && homeNetworkStatus == NetworkDevice.Status.Connected) {
            synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
                IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.put(controller.getIdentifier(), secondStepVersion);
            }

            if (activeSystem != null && !PreferencesHelper.getWasSentHomeNetworkData(activeSystemKey)) {
                // пока не отправляли ssid и пароль хоть одному контроллеру системы
                PreferencesHelper.setWasSentHomeNetworkData(activeSystemKey, true);


                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                + " call setModeType(ModeType.EncryptControlling)");
                setModeType(ModeType.EncryptControlling);
                startTaskSenderThread();
            }


        }




        if (MODE.getType() == ModeType.EncryptControlling || MODE.getType() == ModeType.Undefined) {


            String ssidOfActiveSystem = getHomeNetworkSsidOfActiveSystem();

            // Nets info is refreshed only when the phone itself is on the system's home network
            // SSID.
            if (activeSystem != null && !ssidOfActiveSystem.equals("")) {
                String activeNet = ImWiFiManager.getInstance().getSsid();
                if (ssidOfActiveSystem.equals(activeNet)) {
                    ImWiFiManager.getInstance().updateNetsInfoByLastStoredScanResultsAtDevice();
                }
            }



            // This holds the result of isHomeNetworkDataEquals, so the first clause below sends
            // data only when that call returns false.
            boolean needToSendNetworkData = ControllersHelper.isHomeNetworkDataEquals(controller, ssidOfActiveSystem, getHomeNetworkPaswordOfActiveSystem());

            // && binds tighter than ||. Data is sent when the SSID is non-empty and any of these
            // holds: the controller is not connected, or is connected while the phone is on
            // another SSID, and the data differs; the status is HomeNetworkUndefined; or the phone
            // is on a controller's own SSID.
            if ((!ssidOfActiveSystem.equals("")
                    && (homeNetworkStatus != NetworkDevice.Status.Connected
                    || (homeNetworkStatus == NetworkDevice.Status.Connected
                    && !ImWiFiManager.getInstance().getSsid().equals(ssidOfActiveSystem))))
                    && !needToSendNetworkData
                    || (!ssidOfActiveSystem.equals("") && homeNetworkStatus == NetworkDevice.Status.HomeNetworkUndefined)
                    || !ssidOfActiveSystem.equals("") && ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ImWiFiManager.getInstance().getSsid())) {


                sendHomeNetworkData(identifierOfHandshakedController,
                        ssidOfActiveSystem,
                        getHomeNetworkPaswordOfActiveSystem());

            } else {

                // An answer from the broadcast MAC is handled as coming from activeController.
                if (mac.equals("ff:ff:ff:ff:ff:ff")) {
                    controller = activeController;
                }


                if (controller != null) {
                    // Pending parameters are sent first; in that case no request chain starts on
                    // this handshake.
                    if (controller.isNeedSendParameters()) {
                        Map<Integer, Integer> paramsOfController = ControllersParametersHelper.getParamsAsMap(controller.getParameters());

                        MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                                + " responseMac = " + mac
                                + " call sendOnlyHardwareParamsValues()");

                        sendOnlyHardwareParamsValues(controller.getIdentifier(), paramsOfController);

                    } else {


                        // The chain starts only with an active system, a non-empty home SSID and
                        // no controller connected over Wi-Fi.
                        if (activeSystem != null && !ssidOfActiveSystem.equals("") && identifierOfConnectedController.isUndefined()) {


                            getChannelsAfterGetParams.put(controller.getIdentifier(), true);

                            if (ControllersHelper.isChannelsGroupsData(controller.getType())) {
                                getChannelsSettingsAfterHandshake.put(controller.getIdentifier(), true);
                            }


                            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                                    + " responseMac = " + mac
                                    + " 22 call setModeType(ModeType.EncryptControlling)");
                            // Not while adding: setModeType applies the latest request, so a keyed
                            // controller's answer would override the adding's pending Decrypt.
                            if (AppCore.getState() != AppState.ControllersAdding) {
                                setModeType(ModeType.EncryptControlling);
                            }


                            if (FirmwareHelper.isFirmwareWithIdInSystem(controllerVersion)) {
                                // если прошивка поддерживает id контроллера в системе, берем его первым делом

                                getParamsAfterGetSystemInfo.put(controller.getIdentifier(), true);


                                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                                        + " responseMac = " + mac
                                        + " call getSystemInfoOfController() for controller.getIdentifier() = " + controller.getIdentifier());

                                getSystemInfoOfController(controller.getIdentifier());
                            } else {

                                // The null check guards Boolean unboxing. The flag is cleared
                                // before the request so that the request is made once, and 500 ms
                                // pass before getParams.
                                if (getChannelsSettingsAfterHandshake.get(controller.getIdentifier()) != null && getChannelsSettingsAfterHandshake.get(controller.getIdentifier())) {

                                    getChannelsSettingsAfterHandshake.put(controller.getIdentifier(), false);

                                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                                            + " call getChannelsSettings_ChannelsGroupsData(), controller = " + controller.getAlias());

                                    if (activeSystem != null) {
                                        getChannelsSettings_ChannelsGroupsData(controller, controller.getIdentifier());
                                    }

                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }

                                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                                        + " responseMac = " + mac
                                        + "call getParams() for controller " + controller.getIdentifier());
                                getParams(controller.getIdentifier());
                            }

                        }


                    }
                }
            }


        }





        // Mesh-wide requests run only when a controller is connected over Wi-Fi, the mode is
        // EncryptControlling and no long operation is running. They run on a daemon thread because
        // of the sleeps. The order is channel settings, then params, then channels, with a cancel
        // check before each step.
        if (!identifierOfConnectedController.isUndefined() && MODE.getType() == ModeType.EncryptControlling && !(firmwareUpdating || configUploading || configGetting || gettingStatistics)) {
            String finalMac = mac;
            new DaemonThread(new Runnable() {
                @Override
                public void run() {


                    if (currentTaskCanceled.get()) {
                        return;
                    }


                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                            + " responseMac = " + finalMac
                            + "call getChannelsSettingsForAllControllersInMesh()");


                    // The 1 s pause comes only when at least one channel-settings command was
                    // sent.
                    if (getChannelsSettingsForAllControllersInMeshAndReturnIsAnyCommandSend()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }

                    if (currentTaskCanceled.get()) {
                        return;
                    }



                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                            + " responseMac = " + finalMac
                            + " call getParamsForAllControllersInMesh()");
                    getParamsForAllControllersInMesh();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (currentTaskCanceled.get()) {
                        return;
                    }

                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                            + " responseMac = " + finalMac
                            + " call getChannelsForAllControllersInMesh()");
                    getChannelsForAllControllersInMesh(true);
                }
            }).start();


        }



    }

    /**
     * Copies handshake values onto the controller and fills in missing defaults. Returns true if
     * any field was set. The jalousie parameters added for relays do not change the result.
     */
    private boolean updateControllerDataByHandshakeAnswerAndReturnWasAnyChange(Controller controller, NetworkDevice.Status homeNetworkStatus, byte[] ipAddress,
                                                                                NetworkDevice.Status status, ControllerType controllerType, int firmwareVersion, long partnerId)
    {
        boolean doUpdate = false;

        // The MAC is resolved from the IP only while the home network is connected. Otherwise the
        // stored MAC is left as is.
        if (homeNetworkStatus == NetworkDevice.Status.Connected)
        {


            String mac = NetworkManager.findMacForIP(ipAddress);
            if (!controller.getMacNetInterface().equals(mac))
            {
                controller.setMacNetInterface(mac);
                doUpdate = true;
            }

        }

        boolean needUpdateAlias = false;
        if (controller.getStatus() != status)
        {
            controller.setStatus(status);
            doUpdate = true;
        }

        if (controller.getHomeNetworkStatus() != homeNetworkStatus)
        {


            controller.setHomeNetworkStatus(homeNetworkStatus);
            doUpdate = true;
        }


        // This must be checked before setType below. Once the type is copied from the handshake it
        // is no longer Undefined, and the alias refresh for a newly typed controller would never
        // trigger.
        if ((controller.getType() == ControllerType.Undefined) && (status != NetworkDevice.Status.DirectControlWithPassword))
        {
            needUpdateAlias = true;
        }
        if (controller.getType() != controllerType)
        {

            controller.setType(controllerType);
            doUpdate = true;
        }
        // Home network data counts as unset when it is null, empty or "-". It is then filled with
        // the active system's home SSID (not the phone's, which is the controller's own access
        // point while it is added), keeping any stored password, or "" when there is no data.
        // Failures are only logged, so the remaining updates still run.
        try
        {
            if ( (controller.getHomeNetworkData() == null) || (controller.getHomeNetworkData().mSsid.equals("")) || (controller.getHomeNetworkData().mSsid.equals("-")) )
            {
                doUpdate = true;
                controller.updateHomeNetworkData(getHomeNetworkSsidOfActiveSystem(),
                                                    controller.getHomeNetworkData() == null ? "" : controller.getHomeNetworkData().mPassword);
                doUpdate = true;
            }
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager updateControllerDataByHandshakeAnswerAndReturnWasAnyChange() HomeNetworkData Exception = " + e);
        }


        // This runs after the type and status updates, so the default alias is built from the
        // updated controller.
        if ((controller.getAlias().equals("")) || (needUpdateAlias))
        {

            controller.setAlias(createDefaultAliasForControllerOfActiveSystem(controller));
            doUpdate = true;
        }

        if (firmwareVersion != controller.getFirmwareVersion())
        {

            controller.setFirmwareVersion(firmwareVersion);
            doUpdate = true;
        }

        String hardware = getHardwareOfControllerForSsidByMac(controller.getMAC());

        // if new SSID and not current activated SSID, then set SSID of activated controller
        if (!controller.getSsid().equals(ControllersSsidHelper.getControllerSsidForActivatedControllerByMac_DEVICE1M(controller.getMAC(), hardware)) &&
                ControllersSsidHelper.isControllerWithActivatedSsidDEVICE1M(controller) && (controller.getStatus() != NetworkDevice.Status.Undefined) &&
                (controller.getStatus() != NetworkDevice.Status.NotConnected) && (controller.getStatus() != NetworkDevice.Status.NotActivated) && !ControllersSsidHelper.isSsidOfActivatedControllerWithNetworkDEVICE1M(controller.getSsid()) )
        {
            controller.setSsid(ControllersSsidHelper.getControllerSsidForActivatedControllerByMac_DEVICE1M(controller.getMAC(), hardware));
            doUpdate = true;
        }

        // Default channels come from the handshake's type. Channel commands are created only when
        // a system is active.
        if ((controller.getChannels() == null) ||                                              // build default channels if there are no channels
                (controller.getChannels().size() == 0) )
        {
            controller.setChannels(ControllersChannelsBuilder.buildDefaultChannels(controllerType));
            if (activeSystem != null)
            {
                ChannelCommandsManager.getInstance().createCommands(activeSystemKey, controller);
            }
            doUpdate = true;
        }

        if ((controller.getParameters() == null) || (controller.getParameters().size() == 0))    // build parameters if empty
        {
            controller.setParameters(ControllerParametersBuilder.build(controllerType));
            doUpdate = true;
        }

        if (controller.getPartnerId() !=  partnerId)
        {
            controller.setPartnerId(partnerId);
            doUpdate = true;
        }

        createGuardZonesIfNecessary(controller);

        // Relays missing parameter 14 get the comfort parameter set added once. Later handshakes
        // find 14 and skip this.
        if ( (ControllersHelper.isRelay22(controller) || ControllersHelper.isRelay220(controller)) &&
            (ControllersParametersHelper.getParamByNumber(14, controller.getParameters()) == null) )            // add jalousie comfort parameters if parameter 14 is missing
        {
            ControllersParametersHelper.addParamsToController(controller, ControllerParametersBuilder.buildRelay22JalousieComfortParams());
        }

        // The IP is stored and compared in Arrays.toString form, with signed bytes. For example,
        // {192,168,1,10} becomes "[-64, -88, 1, 10]", so the stored text must be produced the same
        // way to compare equal.
        String ipStr = Arrays.toString(ipAddress);
        if (!controller.getIpInMasterNetwork().equals(ipStr))
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager updateControllerDataByHandshakeAnswerAndReturnWasAnyChange() mac = " + controller.getMAC() + " call setIpInMasterNetwork = " + ipStr);
            controller.setIpInMasterNetwork(ipStr);
            doUpdate = true;
        }

        return doUpdate;
    }

    /**
     * Returns "" when there is no active system or the getter throws.
     */
    private String getHomeNetworkSsidOfActiveSystem()
    {
        String masterNetworkSsid = "";
        try
        {
            if (activeSystem != null)
            {
                masterNetworkSsid = activeSystem.getHomeNetworkSsid();
            }
        }
        catch (Exception e)
        {
            masterNetworkSsid = "";
            MivoLinLogWriter.getInstance().addLog("ControllersManager getHomeNetworkSsidOfActiveSystem() Exception = " + e);
        }
        return masterNetworkSsid;
    }

    /**
     * Returns "" when there is no active system or the getter throws.
     */
    private String getHomeNetworkPaswordOfActiveSystem()
    {
        String masterNetworkPassword = "";
        try
        {
            if (activeSystem != null)
            {
                masterNetworkPassword = activeSystem.getHomeNetworkPassword();
            }
        }
        catch (Exception e)
        {
            masterNetworkPassword = "";
            MivoLinLogWriter.getInstance().addLog("ControllersManager getHomeNetworkPaswordOfActiveSystem() Exception = " + e);
        }
        return masterNetworkPassword;
    }

    /**
     * Adopts a controller that answered but is not in the active system. Nothing changes if there
     * is no active system, the controller is null, or the add/remove permission is missing.
     */
    private void onGetDataFromUnknownControllerInActiveSystem(Controller controller, byte[] ipOfControllerInMasterNetwork)
    {
        MivoLinLogWriter.getInstance().addLog("ControllersManager onGetDataFromUnknownControllerInActiveSystem() activeSystem = " + (activeSystem == null ? "NULL" : activeSystem.getName()) +
                ", mac = " + (controller == null ? "NULL" : controller.getMAC()) + ", identifier = " + (controller == null ? "NULL" : controller.getIdentifier()));
        if (activeSystem == null)
        {
            return;
        }
        if (controller == null)
        {
            return;
        }
        if (!ControllersPermissionsHelper.isAddRemoveControllersPermission(getPermissionsOfActiveSystem()))
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onGetDataFromUnknownControllerInActiveSystem() RETURN, addRemoveControllers permission is not granted, permissions = " + getPermissionsOfActiveSystem());
            return;
        }

        ControllerIdentifier identifier = controller.getIdentifier();

        MivoLinLogWriter.getInstance().addLog("ControllersManager onGetDataFromUnknownControllerInActiveSystem() call setEmptyMacAndSsidForActivatedControllersWithMacExceptActiveSystem(), mac = " + controller.getMAC() + ", identifier = " + identifier);
        // This must run before adding. It clears this MAC from the other systems, so the MAC ends
        // up in the active system only.
        setEmptyMacAndSsidForActivatedControllersWithMacExceptActiveSystem(controller.getMAC());             // set SSID and MAC = "" if controller with same MAC was added to another system before

        // add unknown controller to active system
        MivoLinLogWriter.getInstance().addLog("ControllersManager onGetDataFromUnknownControllerInActiveSystem() call addControllerToActiveSystem(), identifier = " + identifier + ", mac = " + controller.getMAC());
        addControllerToActiveSystem(controller, controller.getMAC());

        // The controller is looked up again by MAC so the identifier sent to Control is the one
        // held by the active system after the add.
        Controller controllerOfActiveSystem = getControllerOfActiveSystemByMac(controller.getMAC());
        if (controllerOfActiveSystem != null)
        {
            identifier = controllerOfActiveSystem.getIdentifier();
            synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM)
            {
                ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.add(identifier);
            }
        }

        // Both handshake maps get the same timestamp for this controller.
        long time = System.currentTimeMillis();

        synchronized (CONTROLLERS_RECEIVED_HANDSHAKE)
        {
            CONTROLLERS_RECEIVED_HANDSHAKE.put(controller.getIdentifier(), time);
        }

        synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP)
        {
            CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.put(controller.getIdentifier(), time);
        }

        // Home-network IPs are recorded only in EncryptControlling mode.
        if (MODE.getType() == ModeType.EncryptControlling)
        {
            synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK)
            {
                IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.put(controller.getIdentifier(), ipOfControllerInMasterNetwork);
            }
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager onGetDataFromUnknownControllerInActiveSystem() call Control.getInstance().onAddUnknownControllerToActiveSystem(mac), identifier = " + identifier);
        Control.getInstance().onAddUnknownControllerToActiveSystem(identifier);
    }

    /**
     * Builds a controller from handshake data. The SSID prefix depends on the mode: Decrypt gives
     * STATION1M, any other mode gives DEVICE1M. The firmware decides whether the hardware version
     * is part of the SSID.
     */
    private Controller createControllerByHandshake(int firmwareVersion, int hardwareVersion, String macStr, long partnerId)
    {
        MivoLinLogWriter.getInstance().addLog("ControllersManager createControllerByHandshake() hardwareVersion = " + HardwareHelper.convertHardwareToString(hardwareVersion) +
                                                ", firmwareVersion = " + FirmwareHelper.getFirmwareVersionAsString(firmwareVersion)  + ", partner = " + Partner.getPartnerById(partnerId)
                                                + ", partnerId = " + partnerId);
        String ssid = "";
        if (MODE.getType() == ModeType.Decrypt)
        {
            ssid = "STATION1M";
        }
        else
        {
            ssid = "DEVICE1M";
        }

        if (FirmwareHelper.isFirmwareWithSsidWithHardware(firmwareVersion))
        {
            ssid = ControllersSsidHelper.createSsidWithHardware(ssid, macStr, hardwareVersion);
        }
        else
        {
            ssid = ControllersSsidHelper.createSsidWithoutHardware(ssid, macStr);
        }

        Controller controller = createNewEmptyControllerForActiveSystem(macStr, ssid);

        controller.setState(NetworkDevice.State.EnableUnchecked);
        controller.setType(ControllerType.getTypeByHardwareVersion(hardwareVersion));
        controller.setFirmwareVersion(firmwareVersion);
        controller.setPartnerId(partnerId);
        if (controller.getAlias().equals(""))
        {
            controller.setAlias(createDefaultAliasForControllerOfActiveSystem(controller));
        }

        // The active system's key is recorded as the last working key for the new controller.
        controller.setLastSuccessSecretKey(getSecretKeyOfActiveSystem());

        ControllersHelper.setHomeNetworkForController(controller, getHomeNetworkSsidOfActiveSystem(), getHomeNetworkPaswordOfActiveSystem());

        // In Decrypt mode the controller is only queued for adding. Any queued entry with the same
        // MAC is replaced, so there is at most one pending controller per MAC. In other modes it
        // is activated and stored at once.
        if (MODE.getType() == ModeType.Decrypt)
        {
            Controller controllerWithSameMac = ControllersHelper.getControllerByMac(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, controller.getMAC());
            if (controllerWithSameMac != null)
            {
                CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM.remove(controllerWithSameMac);
            }
            CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM.add(controller);
        }
        else
        {
            synchronized (ALL_ACTIVATED_CONTROLLERS)
            {
                ALL_ACTIVATED_CONTROLLERS.add(controller);
            }
            MivoLinLogWriter.getInstance().addLog("ControllersManager createControllerByHandshake() call storeControllerAndUpdateCollectionLocalVariable() controller = " +
                    controller.getIdentifier() + ", alias = " + controller.getAlias());
            storeControllerAndUpdateCollectionLocalVariable(controller);
        }

        return controller;
    }

    /**
     * The device starts Disable. Its type is set here only when the SSID encodes hardware,
     * otherwise it keeps the device default.
     */
    private Controller createNewEmptyControllerForActiveSystem(String macStr, String ssid)
    {
        String mac = ControllersHelper.formatMac(macStr);
        NetworkDevice device = new NetworkDevice();
        device.setMAC(mac);
        device.setState(NetworkDevice.State.Disable);
        device.setSsid(ssid);
        if (ControllersSsidHelper.isSsidWithHardware(ssid))
        {
            device.setType(ControllersSsidHelper.getControllerTypeBySsid(ssid));
        }
        device.setName(ControllersHelper.getNetworkDeviceTitleForShowing(device));
        device.setAlias(createDefaultAliasForControllerOfActiveSystem(device));
        device.setLastSuccessSecretKey(getSecretKeyOfActiveSystem());

        // A fresh identifier is taken from the systems manager for every call, including repeats
        // for the same MAC.
        ControllerIdentifier identifier = ControllersSystemsManager.getInstance().createControllerIdentifierForNewControllerOfActiveSystem();

        MivoLinLogWriter.getInstance().addLog("ControllersManager createNewEmptyControllerForActiveSystem() call new Controller()");
        return new Controller(device, identifier, "-", "-", null, PartnerIdUtils.createDefault(), "00:00:00:00:00:00");
    }

    private void getSystemInfoOfController(ControllerIdentifier identifier)         // request system info of controller
    {
        sendServiceCommandByUdp(identifier, (byte) 1);
    }

    private void getSystemInfoOfAllControllerInMesh()
    {
        sendServiceCommandBroadcastInMesh((byte) 1);
    }

    /**
     * Queues the command rather than sending it. It is dropped silently if there is no active
     * system or no secret key.
     */
    private void sendServiceCommandByUdp(ControllerIdentifier identifier, byte serviceCommandCode)
    {
        if (activeSystem == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendServiceCommandByUdp() RETURN, activeSystem == NULL");
            return;
        }
        SecretKey secretKey = getSecretKeyOfActiveSystem();
        if (secretKey == null)
        {
            return;
        }
        // The task has no IP yet and an empty payload.
        ServiceTask task = new ServiceTask(identifier, getMacByControllerIdentifier(identifier), serviceCommandCode, secretKey, IpData.createUndefined(), new byte[0]);
        TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
    }

    /**
     * A broadcast is only queued while a connected controller is known, because the mesh is
     * reached through it.
     */
    private void sendServiceCommandBroadcastInMesh(byte serviceCommandCode)
    {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendServiceCommandBroadcastInMesh() identifierOfConnectedController = " + identifierOfConnectedController);

        if (activeSystem == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendServiceCommandBroadcast() RETURN, activeSystem == NULL");
            return;
        }

        if (identifierOfConnectedController.isUndefined())
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendServiceCommandBroadcast() RETURN, identifierOfConnectedController is UNDEFINED");
            return;
        }

        SecretKey secretKey = getSecretKeyOfActiveSystem();

        if (secretKey == null)
        {
            return;
        }

        // The broadcast identifier pairs with the all-ones MAC. Removal of the task is requested
        // right after queuing, keyed by its command code, to allow time for answers.
        ServiceTask task = new ServiceTask(ControllerIdentifierUtils.createBroadcast(), "ff:ff:ff:ff:ff:ff", serviceCommandCode, secretKey, IpData.createUndefined(), new byte[0]);
        TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
        removeBroadcastTaskFromQueueWithDelayForWaitingAnswer(task.getCommandCode());
    }

	// setting key mode ---------------------------------------------------------------------

	private void handleCommandSetKey(UDPPacket_v1 updPacket) {

		// Handles a set-key answer. The controlling type and the pending identifier are reset
		// before the active-system check, so they change even when the packet is ignored.
		controllingType = ControllingType.Direct;

		identifierOfControllerForAdding = ControllerIdentifierUtils.createUndefined();

		int packetId = updPacket.getRequestPacketId();
		String mac = updPacket.getResponseMac();

		if(!isUpdPacketOfActiveSystem(updPacket)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandSetKey() " +
                    "updPacket of not active system");
            return;
        }

		ControllerIdentifier identifier =
				getIdentifierOfControllerByMacOfActiveSystem(mac);

		ControllerTask task = null;
		// Decrypt mode only looks at the head of the queue, while EncryptControlling searches the
		// waiting tasks by packet id and identifier.
		if (MODE.getType() == ModeType.Decrypt)
			if (!TASKS_FOR_SEND_DECRYPT_MODE.isEmpty())
				task = TASKS_FOR_SEND_DECRYPT_MODE.get(0);
		if (MODE.getType() == ModeType.EncryptControlling)
			task = ControllerTaskHelper.getTaskByPacketIdAndControllerIdentifier(
					tasksEncryptModeWaitingAnswer, packetId, identifier, -31);
		// A task is kept only if its own UDP packet id equals the request id in the answer, so an
		// answer to an older request confirms nothing.
		if (task != null)
			if (task.getUdpPacketId() != packetId) {
				task = null;
			}
		// The task is confirmed and the MAC leaves the key-set list before the controller lookup,
		// so an unknown controller still consumes the task.
		if (task != null) {
			controllerReset = true;
            removeControllerFromKeySetControllers(ControllersHelper.formatMac(mac));
            task.setConfirmed(true);
            Controller tmpController;
            // Activated controllers are searched first, then controllers waiting to join the
            // system, each under its own set's lock.
            synchronized (ALL_ACTIVATED_CONTROLLERS) {
                tmpController =
                        ControllersHelper.getControllerByIdentifier(ALL_ACTIVATED_CONTROLLERS, identifier);
            }
            if (tmpController == null) {
                synchronized (CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM) {
                    tmpController =
                            ControllersHelper.getControllerByIdentifier(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, identifier);
                }
            }
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandSetKey() " +
                    "controller = " + (tmpController == null ? "NULL" :
                            tmpController.getIdentifier() + ", mac = " + tmpController.getMAC()));
			if (tmpController != null) {
                onReceiveDataFromController(identifier);
            } else return;
			if (MODE.getType() == ModeType.EncryptControlling)
				handleInfoOfController(identifier, updPacket);

			// After the key is set, the controller is marked Disable.
			setControllerState(identifier, NetworkDevice.State.Disable);
			// Adding or reactivation happens only in the ControllersAdding state; a pending
			// reactivation target takes precedence over adding a new controller.
			if (AppCore.getState() == AppState.ControllersAdding) {
                timeOfStartAddController = System.currentTimeMillis();
                if (controllerForReactivation == null) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandSetKey() " +
                            "call addControllerToActiveSystem() mac = " + tmpController.getMAC());
                    addControllerToActiveSystem(identifier, tmpController.getMAC());
                } else {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandSetKey() " +
                            "call onReactivateController() mac = " + tmpController.getMAC());
                    onReactivateController(tmpController.getMAC());
                }
                // An empty set is passed here, with the identifier as the second argument.
                Control.getInstance().onControllersAddingToSystemFinished(
						new HashSet<ControllerIdentifier>(), identifier);
			}

		}
	}

    /**
     * The default alias is computed over active-system controllers and pending ones together, so a
     * pending controller's alias is taken into account.
     */
    private String createDefaultAliasForControllerOfActiveSystem(NetworkDevice controller) {
        Set<Controller> tmpControllers = new HashSet<>();
        tmpControllers.addAll(getControllersOfActiveSystem());
        tmpControllers.addAll(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM);
        return ControllersHelper.getDefaultAlias(tmpControllers, controller);
    }

	private void onFailReactivateController() {
        ControllerReactivater.getInstance().onFailReactivation();
    }

	/**
	 * Does nothing if no controller is pending reactivation; otherwise the stored controller takes
	 * the new MAC.
	 */
	private void onReactivateController(String mac) {
        if (controllerForReactivation == null) return;
        MivoLinLogWriter.getInstance().addLog("ControllersManager onReactivateController() " +
                "call updateMacOfControllerAndSetNeedUpdateParams(), " +
                        "controllerForReactivation = " + controllerForReactivation.getAlias() +
                        ", identifier = " + controllerForReactivation.getIdentifier() +
                        ", prevMac = " + controllerForReactivation.getMAC() +
                        ", newMac = " + mac);
        updateMacOfControllerAndSetNeedUpdateParams(controllerForReactivation, mac);
        ControllerReactivater.getInstance().onSuccessReactivation();
    }

    /**
     * Without the add/remove permission this returns before any change. Everything after the
     * permission check runs inside one catch-all, so failures are only logged and never reach the
     * caller.
     */
    private void addControllerToActiveSystem(Controller controller, String mac) {

        if(!ControllersPermissionsHelper.isAddRemoveControllersPermission(getPermissionsOfActiveSystem())) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() " +
                    "RETURN, addRemoveControllers permission is not granted, " +
                    "permissions = " + getPermissionsOfActiveSystem());
            return;
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() start, " +
                "mac = " + mac);

        try {

        ControllerIdentifier controllerIdentifier;
        if (controller == null) controllerIdentifier = ControllerIdentifierUtils.createUndefined();
        else controllerIdentifier = controller.getIdentifier();

        MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() " +
                "controllerIdentifier = " + controllerIdentifier);

        // ids within 100 of Integer.MAX_VALUE are replaced by a free id from the db
        boolean identifierOfRegistredController = Integer.MAX_VALUE - controllerIdentifier.idInDb <  100;

        // A new id is assigned only to a controller passed in by the caller whose id is in the
        // reserved range. For example, idInDb = Integer.MAX_VALUE - 50 gives a difference of 50,
        // which is below 100. Controllers resolved here by identifier or MAC keep their id.
        boolean needToSetNewId = false;

        // Fallback lookup, first by identifier and then by MAC in the active system.
        if (controller == null) {
            controller = getControllerByIdentifier(controllerIdentifier);
            if (controller == null) {
            controller = getControllerOfActiveSystemByMac(mac);
            }
            if (controller == null) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() " +
                        "RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier +
                        ", mac = " + mac);
                return;
            }
        } else if (identifierOfRegistredController) needToSetNewId = true;

        String macOfController = controller.getMAC();

        ControllersSystemsManager.getInstance().addControllerMacToSystemBySystemKey(
                this.activeSystem.getKey(), macOfController);

        if (activeSystem != null) {
            try {
                    activeSystem.addControllerMac(macOfController);
            } catch (NullPointerException exc) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() " +
                        "Exception = " + exc);
            }
        }

        // The identifier object is changed in place, so the later sequence entry and the
        // onControllerAdded lookup use the new id.
        if (needToSetNewId) {
            int id = getNextFreeIdInDbOfController();
            controllerIdentifier.idInDb = id;
            controller.setIdentifier(controllerIdentifier);
        }

		createGuardZonesIfNecessary(controller);

			// Waits for a database reload to finish before taking the lock on the activated set.
			if (updatingControllersFromDb) waitForUpdatingControllersFromDb();

			synchronized (ALL_ACTIVATED_CONTROLLERS) {

                Controller controllerForReplace =
                        ControllersHelper.getControllerByMac(ALL_ACTIVATED_CONTROLLERS, controller.getMAC());

            Controller tmpControllerByIdentifier =
                    ControllersHelper.getControllerByIdentifier(ALL_ACTIVATED_CONTROLLERS, controller.getIdentifier());

            MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() " +
                    "tmpControllerByMac = " +
                            (controllerForReplace == null ? "NULL" : controllerForReplace.getIdentifier()) +
                            ", tmpControllerByIdentifier = " +
                            (tmpControllerByIdentifier == null ? "NULL" : tmpControllerByIdentifier.getIdentifier()));

			// A controller whose MAC is already activated stays in place, and the new object is
			// not added. The database write below still runs.
			if (controllerForReplace == null) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() " +
                        "ALL_ACTIVATED_CONTROLLERS.add controller = " + controller.getIdentifier() +
                                ", id = " + controller.getIdentifier());
                ALL_ACTIVATED_CONTROLLERS.add(controller);
					// After each add, channels that lack an id get one, checked across all
					// activated controllers.
					ControllersHelper.setIdForChannelsWithoutId(
							ALL_ACTIVATED_CONTROLLERS, ALL_ACTIVATED_CONTROLLERS);
			}

		}

        storeControllerInDb(controller);

        // Command creation and the sequence append share one try. A NullPointerException in the
        // first step skips the second.
        if (activeSystem != null) {
            try {
                ChannelCommandsManager.getInstance().createCommands(activeSystemKey, controller);
                    addControllerToEndOfControllersSequence(activeSystem.getKey(),
                            controllerIdentifier.uid);
            } catch (NullPointerException exc) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() " +
                        "Exception = " + exc);
            }
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() call onControllerAdded()");
        // The controller is looked up again by identifier rather than passed directly.
        Control.getInstance().onControllerAdded(getControllerByIdentifier(controllerIdentifier));

        MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() " +
                "finish, controllerIdentifier = " + controllerIdentifier);

        // The connection is re-evaluated last, after the controller is stored and announced.
        Connector.getInstance().changeConnectionIfNecessary();

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() Exception = " + e);
        }

        }

	/**
	 * The controller may be null here; the other overload then resolves it by identifier or MAC.
	 */
	private void addControllerToActiveSystem(ControllerIdentifier identifier, String mac) {

        Controller controller = getControllerForAddingToActiveSystem(identifier);

        addControllerToActiveSystem(controller, mac);

    }

	/**
	 * Because the set is a LinkedHashSet, a new uid goes to the end, and a uid already present
	 * keeps its position.
	 */
	private void addControllerToEndOfControllersSequence(String systemKey, ControllerUid uid) {
        LinkedHashSet<ControllerUid> uids =
                PreferencesHelper.getControllersSequence(systemKey);
        uids.add(uid);
        PreferencesHelper.saveControllersSequenceByUids(systemKey, uids);
    }

	/**
	 * The new id is generated from the ids currently stored in the controllers database.
	 */
	private int getNextFreeIdInDbOfController() {
		return IDGenerator.createNewId(
				ControllersDbManager.getInstance().getControllersIds());
	}

    /**
     * Handles a get-channels reply: confirms the matching task, updates status, state and
     * firmware, and applies fresh channel values. fromControlGroup is passed through to listeners.
     */
    private void handleCommandGetChannelsValues(UDPPacket_v1 udpPacket, boolean channelsOn, boolean fromControlGroup) {

        // Set to Direct before the system check, so even rejected packets switch the controlling
        // type.
        controllingType = ControllingType.Direct;

        int udpPacketId = udpPacket.getRequestPacketId();
        String udpPacketMac = ControllersHelper.formatMac(udpPacket.getResponseMac());

        // Replies from controllers outside the active system are dropped before any task or state
        // is touched.
        if (!isUpdPacketOfActiveSystem(udpPacket)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetChannelsValues() updPacket of not active system");
            return;
        }

        ControllerIdentifier controllerIdentifier = getIdentifierOfControllerByMacOfActiveSystem(udpPacketMac);
        onReceiveDataFromController(controllerIdentifier);

        handleInfoOfController(controllerIdentifier, udpPacket);

        ControllerTask task = null;
        if (MODE.getType() == ModeType.Decrypt) {
            if (TASKS_FOR_SEND_DECRYPT_MODE.size() > 0) {
                task = TASKS_FOR_SEND_DECRYPT_MODE.get(0);
            }
        }
        if (MODE.getType() == ModeType.EncryptControlling) {
            byte packetType = -30;
            task = ControllerTaskHelper.getTaskByPacketIdAndControllerIdentifier(tasksEncryptModeWaitingAnswer, udpPacketId, controllerIdentifier, packetType);
        }

        // In Decrypt mode the head of the queue is taken without matching ids, so this id check is
        // what rejects replies to other requests.
        if (task != null &&
                task.getUdpPacketId() == udpPacketId) {
            if (task instanceof SetChannelsTask) {
                if (((SetChannelsTask) task).isGroupControlling()) {
                    // The group task completes only once sending has finished and every controller
                    // of the group has answered; an early reply removes its id but fires nothing
                    // while groupControllingTaskSending is true.
                    controllersIdentifiersOfControlGroupTask.remove(controllerIdentifier);
                    if (!groupControllingTaskSending && controllersIdentifiersOfControlGroupTask.size() == 0) {
                        Control.getInstance().onGroupControllingTaskCompleted();
                    }
                }
            }

            // The first matched reply from a controller records it and reports the second
            // connection step once.
            if (!isControllerGetChannels(controllerIdentifier)) {
                CONTROLLERS_RECEIVED_CHANNELS.add(controllerIdentifier);
                Control.getInstance().onConnectedToControllerSecondStepFirstTime(controllerIdentifier);
            }

            ControllerIdentifier identifierForLastPacketsIds = getIdentifierForUdpPacketId(controllerIdentifier);
            boolean freshData = ControllersHelper.isFreshData(LAST_CHANNELS_PACKET_IDS, identifierForLastPacketsIds, udpPacketId);
            if (freshData) {
                // The parameters id is advanced too, so a later parameters reply is checked for
                // freshness against this channels id as well.
                LAST_CHANNELS_PACKET_IDS.put(identifierForLastPacketsIds, udpPacketId);
                LAST_PARAMS_PACKET_IDS.put(identifierForLastPacketsIds, udpPacketId);
            }

            // Keeps only the low 8 bits of the status, e.g. 0x1A5 becomes 0xA5 (byte -91).
            byte status = (byte) (udpPacket.getControllerStatus() & 0xff);
            NetworkDevice.Status homeNetworkStatus = ControllersHelper.getHomeNetworkStatus(status);
            // The task is confirmed before the controller lookup, so it stays confirmed even when
            // the handler returns below.
            task.setConfirmed(true);

            Controller controller = getControllerByIdentifier(controllerIdentifier);
            if (controller == null) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetChannelsValues() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
                return;
            }

            Control.getInstance().onReceiveHomeNetworkStatusOfController(controller, homeNetworkStatus);

            // The firmware version is read from the packet only when channels are on.
            if(channelsOn){
                int firmwareVersionFromPacket = udpPacket.getControllerFirmwareVersionForGetChannelsValues();
                int prevFirmwareVersion = controller.getFirmwareVersion();
                if(firmwareVersionFromPacket != prevFirmwareVersion){
                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetChannelsValues() , controllerIdentifier = " + controllerIdentifier +
                            ", firmwareVersionFromPacket = " + FirmwareHelper.getFirmwareVersionAsString(firmwareVersionFromPacket) +
                            ", prevFirmwareVersion = " + FirmwareHelper.getFirmwareVersionAsString(prevFirmwareVersion) +
                            ", call onControllerFirmwareChanged()");
                    controller.setFirmwareVersion(firmwareVersionFromPacket);
                    onControllerFirmwareChanged(controllerIdentifier, firmwareVersionFromPacket);
                }
            }

            // The channels' signedness is passed so the raw values are decoded with the right
            // sign.
            LinkedHashMap chValuesAsMap = udpPacket.getChannelsValuesDirectControl(ControllersHelper.getSignedByChannelsNumbers(controller));
            LinkedHashMap convertedChValues = ControllersHelper.convertChannelsValuesFromModelForUi(controller, chValuesAsMap);

            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetChannelsValues() responseMac = " + udpPacketMac +
                    ", controllerIdentifier = " + controllerIdentifier +
                    ", chValues = " + chValuesAsMap +
                    ", convertedChValues = " + convertedChValues +
                    ", requestPacketId = " + Converter.bytesToHex(Converter.intToByteArray_2(udpPacketId, true)));

            controller.setHomeNetworkStatus(homeNetworkStatus);

            int controllersCount;
            // Reading the size and adding under one lock means that, among handlers locking this
            // set, only the one that finds it empty reports the first connected controller of the
            // system.
            synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM) {
                controllersCount = ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size();
                ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.add(controllerIdentifier);
            }
            if (controllersCount == 0) {
                Control.getInstance().onConnectedToAnyControllerOfSystem();
            }

            // Only a disabled controller is moved to EnableUnchecked; other states are left as
            // they are.
            if (controller.getState() == NetworkDevice.State.Disable) {
                setControllerState(controllerIdentifier, NetworkDevice.State.EnableUnchecked);
            }

            // Stale replies still update network status and state above, but never overwrite the
            // stored channel values or notify listeners.
            if (freshData) {
                // channel values before the update, passed to listeners for comparison
                LinkedHashMap<Integer, Integer> preparedChannels = ChannelsHelper.getChannelsValuesAsMap(controller.getChannels());
                ControllersHelper.setChannelsValuesToController(controller, convertedChValues);
                LinkedHashSet<OnChannelsAndParamsChangeListener> paramsChangeListeners = getChannelListeners(controllerIdentifier);
                if (paramsChangeListeners.size() > 0) {
                    for (OnChannelsAndParamsChangeListener paramsChangeListenerOfController : paramsChangeListeners) {
                        if (paramsChangeListenerOfController != null) {
                            Control.getInstance().onChannelsValuesChanged(paramsChangeListenerOfController, controllerIdentifier, controller.getChannels(), preparedChannels, fromControlGroup);
                        }
                    }
                } else {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetChannelsValues() channelStateListener == NULL, responseMac = " + udpPacketMac + ", controllerIdentifier = " + controllerIdentifier);
                }
            } else {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetChannelsValues() NOT FRESH DATA, identifierForLastPacketsIds = " + identifierForLastPacketsIds + ", requestPacketId = " + udpPacketId +
                        " (" + Converter.bytesToHex(Converter.intToByteArray_2(udpPacketId, true)) + "), LAST_CHANNELS_PACKET_IDS = " + LAST_CHANNELS_PACKET_IDS);
            }

            setChannelsActiveIfNecessary(controller);

            // Pending local parameters take priority over a request. Otherwise parameters are
            // requested on each channels reply until a non-empty parameters reply adds the
            // controller to gotParametersControllersIdentifiers.
            if (controller.isNeedSendParameters()) {
                sendOnlyHardwareParamsValues(controllerIdentifier, ControllersParametersHelper.getParamsAsMap(controller.getParameters()));
            } else if (!gotParametersControllersIdentifiers.contains(controllerIdentifier)) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetChannelsValues() call getParams() for mac = " + udpPacketMac);
                getParams(controllerIdentifier);
            }
        }
    }

    /**
     * Same matching and status handling as get-channels, but channel values and firmware are not
     * read from the reply and no parameters are requested.
     */
    private void handleCommandSetChannelsValues(UDPPacket_v1 udpPacket) {

        controllingType = ControllingType.Direct;

        int udpPacketId = udpPacket.getRequestPacketId();
        String udpPacketMac = ControllersHelper.formatMac(udpPacket.getResponseMac());

        if (!isUpdPacketOfActiveSystem(udpPacket)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandSetChannelsValues() updPacket of not active system");
            return;
        }

        ControllerIdentifier controllerIdentifier = getIdentifierOfControllerByMacOfActiveSystem(udpPacketMac);
        onReceiveDataFromController(controllerIdentifier);

        handleInfoOfController(controllerIdentifier, udpPacket);

        ControllerTask task = null;
        if (MODE.getType() == ModeType.Decrypt) {
            if (TASKS_FOR_SEND_DECRYPT_MODE.size() > 0) {
                task = TASKS_FOR_SEND_DECRYPT_MODE.get(0);
            }
        }
        if (MODE.getType() == ModeType.EncryptControlling) {
            byte packetType = -29;
            task = ControllerTaskHelper.getTaskByPacketIdAndControllerIdentifier(tasksEncryptModeWaitingAnswer, udpPacketId, controllerIdentifier, packetType);
        }

        if (task != null &&
                task.getUdpPacketId() == udpPacketId) {

            if (task instanceof SetChannelsTask) {
                if (((SetChannelsTask) task).isGroupControlling()) {
                    controllersIdentifiersOfControlGroupTask.remove(controllerIdentifier);
                    if (!groupControllingTaskSending && controllersIdentifiersOfControlGroupTask.size() == 0) {
                        Control.getInstance().onGroupControllingTaskCompleted();
                    }
                }
            }

            if (!isControllerGetChannels(controllerIdentifier)) {
                CONTROLLERS_RECEIVED_CHANNELS.add(controllerIdentifier);
                Control.getInstance().onConnectedToControllerSecondStepFirstTime(controllerIdentifier);
            }

            ControllerIdentifier fullControllerIdentifierFromUDPPacket = getIdentifierForUdpPacketId(controllerIdentifier);
            boolean isFreshData = ControllersHelper.isFreshData(LAST_CHANNELS_PACKET_IDS, fullControllerIdentifierFromUDPPacket, udpPacketId);
            if (isFreshData) {
                LAST_CHANNELS_PACKET_IDS.put(fullControllerIdentifierFromUDPPacket, udpPacketId);
                LAST_PARAMS_PACKET_IDS.put(fullControllerIdentifierFromUDPPacket, udpPacketId);
            }

            byte status = (byte) (udpPacket.getControllerStatus() & 0xff);
            NetworkDevice.Status homeNetworkStatus = ControllersHelper.getHomeNetworkStatus(status);
            task.setConfirmed(true);

            Controller controller = getControllerByIdentifier(controllerIdentifier);
            if (controller == null) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandSetChannelsValues() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
                return;
            }

            Control.getInstance().onReceiveHomeNetworkStatusOfController(controller, homeNetworkStatus);

            controller.setHomeNetworkStatus(homeNetworkStatus);

            int controllersCount;
            synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM) {
                controllersCount = ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size();
                ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.add(controllerIdentifier);
            }
            if (controllersCount == 0) {
                Control.getInstance().onConnectedToAnyControllerOfSystem();
            }

            if (controller.getState() == NetworkDevice.State.Disable) {
                setControllerState(controllerIdentifier, NetworkDevice.State.EnableUnchecked);
            }
        }
    }

    /**
     * Handles a parameters reply: applies the values, refreshes dependent names, groups and guard
     * zones, and may schedule a channels request.
     */
    private void handleCommandGetParameters(UDPPacket_v1 packet) {

        controllingType = ControllingType.Direct;

        int requestId = packet.getRequestPacketId();
        String responseMac = packet.getResponseMac();

        if (!isUpdPacketOfActiveSystem(packet)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetParameters() updPacket of not active system");
            return;
        }

        ControllerIdentifier controllerIdentifier = getIdentifierOfControllerByMacOfActiveSystem(responseMac);
        onReceiveDataFromController(controllerIdentifier);

        handleInfoOfController(controllerIdentifier, packet);

        ControllerTask task = null;
        if (MODE.getType() == ModeType.Decrypt) {
            if (TASKS_FOR_SEND_DECRYPT_MODE.size() > 0) {
                task = TASKS_FOR_SEND_DECRYPT_MODE.get(0);
            }
        }
        // A parameters reply may answer either of two request packet types, so the second type is
        // tried when the first finds no task.
        if (MODE.getType() == ModeType.EncryptControlling) {
            byte packetType = -28;
            task = ControllerTaskHelper.getTaskByPacketIdAndControllerIdentifier(tasksEncryptModeWaitingAnswer, requestId, controllerIdentifier, packetType);
            if (task == null) {
                byte otherPacketType = -27;
                task = ControllerTaskHelper.getTaskByPacketIdAndControllerIdentifier(tasksEncryptModeWaitingAnswer, requestId, controllerIdentifier, otherPacketType);
            }
        }
        if (task != null &&
                task.getUdpPacketId() == requestId) {

            ControllerIdentifier identifierForLastPacketsIds = getIdentifierForUdpPacketId(controllerIdentifier);
            boolean freshData = ControllersHelper.isFreshData(LAST_PARAMS_PACKET_IDS, identifierForLastPacketsIds, requestId);
            if (freshData) {
                LAST_PARAMS_PACKET_IDS.put(identifierForLastPacketsIds, requestId);
            }

            byte status = (byte) (packet.getControllerStatus() & 0xff);
            NetworkDevice.Status homeNetworkStatus = ControllersHelper.getHomeNetworkStatus(status);
            task.setConfirmed(true);

            // Looked up among all activated controllers, not only those of the active system; a
            // miss returns without logging.
            Controller controller;
            synchronized (ALL_ACTIVATED_CONTROLLERS) {
                controller = ControllersHelper.getControllerByIdentifier(ALL_ACTIVATED_CONTROLLERS, controllerIdentifier);
            }
            if (controller == null) {
                return;
            }

            LinkedHashMap valuesOfParamsByNames = packet.getParamsValuesDirectControl(ControllersHelper.getSignedByParamsNumbers(controller));
            // Null means the packet gave no usable parameter values; nothing is applied and the
            // task stays confirmed.
            if (valuesOfParamsByNames == null) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetParameters() valuesOfParamsByNames = NULL");
                return;
            }

            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetParameters() responseMac = " + ControllersHelper.formatMac(responseMac) +
                    ", paramsValues = " + valuesOfParamsByNames +
                    ", status = " + (int) status + ", homeNetworkStatus = " + homeNetworkStatus);

            // An empty parameter list makes the hardware parameters get sent again. The controller
            // is not added to gotParametersControllersIdentifiers, so a later channels reply asks
            // for parameters again.
            if (valuesOfParamsByNames.size() == 0) {
                sendOnlyHardwareParamsValues(controllerIdentifier, ControllersParametersHelper.getParamsAsMap(controller.getParameters()));
                return;
            }

            controller.setHomeNetworkStatus(homeNetworkStatus);
            gotParametersControllersIdentifiers.add(controllerIdentifier);
            // Runs while the controller still holds the previous parameters, so the old values are
            // what get compared with the received ones.
            notifyUserParamsChangedIfNecessary(controller, valuesOfParamsByNames);

            // Computed before setParametersToController overwrites the controller's parameters;
            // after that the comparison would be against the new values themselves.
            boolean isParamsUserChanged = !ControllersParametersHelper.isAllParamsEqualsExceptFlagsInMode(
                    controller.getParameters(),
                    valuesOfParamsByNames);

            ControllersHelper.setParametersToController(controller, valuesOfParamsByNames);
            ControllersHelpersFactory.getRfIrHelper(controller.getType()).setActivatedChannelsAsAddedAndReturnAnyChannelAdded(controller.getParameters());
            updateChannelsNamesByParams(controller, valuesOfParamsByNames);
            updateControlGroupsByControllerParameters(activeSystem, controller);
            updateChannelsOfGuardZonesByControllerParameter(controller);

            // Parameter listeners are notified only when the values differ beyond mode flags and
            // the reply is not stale.
            if (isParamsUserChanged) {
                Control.getInstance().onTryChangeControllerParametersByUser(controllerIdentifier, valuesOfParamsByNames);
                if (freshData) {
                    LinkedHashSet<OnChannelsAndParamsChangeListener> channelStateListeners = getChannelListeners(controllerIdentifier);
                    if (channelStateListeners.size() > 0) {
                        for (OnChannelsAndParamsChangeListener channelStateListener : channelStateListeners) {
                            if (channelStateListener != null) {
                                Control.getInstance().onParamsValuesChanged(channelStateListener, controllerIdentifier, controller.getParameters());
                            }
                        }
                    }
                }
            }

            // Local copy, so the null check and the identifier comparison see the same waiter.
            ActivationChannelWaiter currentWaiter = activationChannelWaiter;
            if (currentWaiter != null && currentWaiter.getControllerIdentifier().equals(controllerIdentifier)) {
                activationChannelWaiter.onResultHandled();
            }

            // A missing entry counts as false.
            Boolean getChannelsAfterGetParamsOfController = getChannelsAfterGetParams.get(controllerIdentifier);
            getChannelsAfterGetParamsOfController = getChannelsAfterGetParamsOfController != null ? getChannelsAfterGetParamsOfController : false;

            // The flag is cleared before the thread starts, so each request to fetch channels
            // after parameters triggers at most one fetch.
            if (getChannelsAfterGetParamsOfController) {
                getChannelsAfterGetParams.put(controllerIdentifier, false);
                // request channels state shortly after the parameters were applied
                new DaemonThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Gives the controller 200 ms after the parameters were applied before
                            // channels are requested.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The active system is checked after the delay, since it may have been
                        // cleared while sleeping.
                        if (activeSystem != null) {
                            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetParameters() call getChannelsState()");
                            getChannelsState(controllerIdentifier, false);
                        }
                    }

                }).start();
            }
        }
    }

    /**
     * Обновляет параметры для канала.
     */
    private void updateChannelsNamesByParams(Controller controller, Map<Integer, Integer> paramsValues) {
        // The controller is written to the DB only when the helper reports that names changed.
        if (ControllersHelper.updateChannelsNamesByParams(controller, paramsValues)) {
            storeControllerInDb(controller);
        }
    }

    /**
     * Обновляет данные групп управления в зависимости от параметров контроллера.
     */
    private void updateControlGroupsByControllerParameters(ControllersSystem_v2 system_v2, Controller controller) {
        // Without an active system there are no control groups to update.
        if (system_v2 == null) {
            return;
        }
        // Only the control groups of this system are passed on for possible item removal based on
        // the controller.
        ArrayList<String> uidOfSystemControlGroupsKeys = ControlGroupHelper.getControlGroupsKeysOfSystem(system_v2.getKey(), ControlGroupManager.getInstance().getAllGroups());
        ControlGroupHelper.removeItemsIfNecessaryFromControlGroups(ControlGroupManager.getInstance().getGroupsByKeys(system_v2.getKey(), uidOfSystemControlGroupsKeys), controller);
    }

    /**
     * Обновляет данные охранных зон в зависимости от параметров контроллера.
     */
    private void updateChannelsOfGuardZonesByControllerParameter(Controller controller) {
        GuardZoneManager.getInstance().updateChannelsOfGuardZonesByControllerParameter(controller);
    }

    // Обработчик пакета "отправка данных по управлению напрямую"
    private void handleCommandSetParameters(UDPPacket_v1 udpPacket_v1) {
        // controllingType becomes Direct before the active-system check, so even a packet of
        // another system switches it.
        controllingType = ControllingType.Direct;
        String mac = udpPacket_v1.getResponseMac();
        if (!this.isUpdPacketOfActiveSystem(udpPacket_v1)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandSetParameters() updPacket of not active system");
            return;
        }
        ControllerIdentifier controllerIdentifier = this.getIdentifierOfControllerByMacOfActiveSystem(mac);
        onReceiveDataFromController(controllerIdentifier);
        handleInfoOfController(controllerIdentifier, udpPacket_v1);
        Controller tempController = this.getControllerByIdentifier(controllerIdentifier);
        if (tempController != null) {
            // The follow-up flags are set before getSystemInfoOfController, so the answer chain
            // runs in order: system info, then parameters, then channel data, plus channel
            // settings for types with channel group data.
            if (tempController.isNeedSendParameters() && FirmwareHelper.isFirmwareWithIdInSystem(tempController.getFirmwareVersion())) {
                getChannelsAfterGetParams.put(tempController.getIdentifier(), true);
                if (ControllersHelper.isChannelsGroupsData(tempController.getType())) {
                    getChannelsSettingsAfterHandshake.put(tempController.getIdentifier(), true);
                }
                getParamsAfterGetSystemInfo.put(tempController.getIdentifier(), true);
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandSetParameters() responseMac = " + mac + " call getSystemInfoOfController() for controller.getIdentifier() = " + tempController.getIdentifier());
                this.getSystemInfoOfController(tempController.getIdentifier());
            }
            // The flag is cleared whether or not the request chain was started, so only the first
            // such packet for a controller can start it.
            tempController.setNeedSendParameters(false);
        }
        MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandSetParameters() call handleCommandGetParameters()");
        // After its own handling, the packet is passed on to handleCommandGetParameters.
        this.handleCommandGetParameters(udpPacket_v1);
    }

    /**
     * Ожидает завершения обновления контроллеров из БД, но не дольше 2 сек.
     */
    private void waitForUpdatingControllersFromDb() {
        // Waits at most 2000 ms, polling every 5 ms. An interrupt is printed and the wait goes on
        // until the flag clears or time runs out.
        long timeout = System.currentTimeMillis() + 2000; // 2 сек
        long curTime = System.currentTimeMillis();
        while (this.updatingControllersFromDb && (timeout > curTime)) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            curTime = System.currentTimeMillis();
        }
    }

    /**
     * Обработчик пакета "пакет данных каналов от контроллеров" 0xE6.
     */
    private void handleCommandChannelsFromController(UDPPacket_v1 udpPacket_v1) {
        controllingType = ControllingType.Direct;
        int packetId = udpPacket_v1.getRequestPacketId();
        String mac = ControllersHelper.formatMac(udpPacket_v1.getResponseMac());
        if (!this.isUpdPacketOfActiveSystem(udpPacket_v1)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandChannelsFromController() updPacket of not active system");
            return;
        }
        ControllerIdentifier controllerIdentifier = this.getIdentifierOfControllerByMacOfActiveSystem(mac);
        onReceiveDataFromController(controllerIdentifier);
        handleInfoOfController(controllerIdentifier, udpPacket_v1);

        // Counts 0xE6 packets per controller. The first packet stores 1.
        synchronized (COUNT_E6) {
            Integer count = COUNT_E6.get(controllerIdentifier);
            if (count == null) {
                count = 1;
            } else {
                count += 1;
            }
            COUNT_E6.put(controllerIdentifier, count);
        }

        Controller controller = this.getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            return;
        }
        // Masking with 0xff gives a 0..255 int. Casting it back to byte restores the original
        // status byte.
        int controllerStatus = (udpPacket_v1.getControllerStatus() & 0xff);
        controller.setHomeNetworkStatus(ControllersHelper.getHomeNetworkStatus((byte) controllerStatus));

        // ответ в e6 ставим в очередь обработки
        this.addAnswerToQueue((byte) 0xE6, controllerIdentifier, packetId);

        // проверка на дубли пакетов
        // ключ для хранения ID последнего полученного пакета от контроллера
        ControllerIdentifier identifierForLastPacketsIds = this.getIdentifierForUdpPacketId(controllerIdentifier);
        boolean freshData = ControllersHelper.isFreshData(this.LAST_CHANNELS_PACKET_IDS, identifierForLastPacketsIds, packetId);
        if (!freshData) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandChannelsFromController() NOT FRESH DATA, identifierForLastPacketsIds = " + identifierForLastPacketsIds + ", packetId = " + packetId);
        }

        if (freshData) {
            // сохраняем новый ID пакета для контроллера
            this.LAST_CHANNELS_PACKET_IDS.put(identifierForLastPacketsIds, packetId);
            // A fresh channels packet also records its id as the latest params packet id. The
            // params duplicate check then compares against this id as well, so a params packet
            // does not count as fresh against an id the channels packet already used.
            this.LAST_PARAMS_PACKET_IDS.put(identifierForLastPacketsIds, packetId);
            // Old values are captured before the new ones are written, so listeners receive both
            // the previous and the current state.
            LinkedHashMap<Integer, Integer> oldChannelsValues = ChannelsHelper.getChannelsValuesAsMap(controller.getChannels());
            Map<Integer, Integer> newChannelsValues = udpPacket_v1.getChannelsValuesDirectControl(ControllersHelper.getSignedByChannelsNumbers(controller));
            // Values from the packet are converted from model form to UI form before being stored
            // on the controller.
            newChannelsValues = ControllersHelper.convertChannelsValuesFromModelForUi(controller,newChannelsValues);
            ControllersHelper.setChannelsValuesToController(controller, newChannelsValues);
            // оповещаем тех, кто в этом заинтересован, что изменились значения для каналов
            LinkedHashSet<OnChannelsAndParamsChangeListener> listeners = this.getChannelListeners(controllerIdentifier);
            // Listeners are notified only when there is at least one and isControllerGetChannels
            // holds for this controller.
            if ((listeners.size() > 0) && this.isControllerGetChannels(controllerIdentifier)) {
                for (OnChannelsAndParamsChangeListener curListener : listeners) {
                    if (curListener != null) {
                        Control.getInstance().onChannelsValuesChanged(
                                curListener,
                                controllerIdentifier,
                                controller.getChannels(),
                                oldChannelsValues,
                                true
                        );
                    }
                }
            }
        }
    }

    /**
     * Обработчик пакета с параметрами от контроллера.
     */
    private void handleCommandParamsFromController(UDPPacket_v1 udpPacket_v1) {
        controllingType = ControllingType.Direct;
        int packetId = udpPacket_v1.getRequestPacketId();
        String mac = ControllersHelper.formatMac(udpPacket_v1.getResponseMac());

        if (!this.isUpdPacketOfActiveSystem(udpPacket_v1)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandParamsFromController() updPacket of not active system");
            return;
        }

        ControllerIdentifier controllerIdentifier = this.getIdentifierOfControllerByMacOfActiveSystem(mac);
        onReceiveDataFromController(controllerIdentifier);
        handleInfoOfController(controllerIdentifier, udpPacket_v1);

        Controller controller = this.getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            return;
        }
        int controllerStatus = (udpPacket_v1.getControllerStatus() & 0xff);
        controller.setHomeNetworkStatus(ControllersHelper.getHomeNetworkStatus((byte) controllerStatus));

        int countControllers;
        // The size is read before the add, under the same lock. onConnectedToAnyControllerOfSystem
        // fires here only for the first controller added while the set was empty, and later
        // packets from any controller of the system do not fire it again.
        synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM) {
            countControllers = ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size();
            ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.add(controllerIdentifier);
        }
        if (countControllers == 0) {
            Control.getInstance().onConnectedToAnyControllerOfSystem();
        }

        gotParametersControllersIdentifiers.add(controllerIdentifier);

        // ответ ставим в очередь для обработки
        this.addAnswerToQueue((byte) 0xE8, controllerIdentifier, packetId);

        // проверка на дубли пакетов
        // ключ для хранения ID последнего полученного пакета от контроллера
        ControllerIdentifier identifierForLastPacketsIds = this.getIdentifierForUdpPacketId(controllerIdentifier);
        if (!ControllersHelper.isFreshData(this.LAST_PARAMS_PACKET_IDS, identifierForLastPacketsIds, packetId)) {
            Integer lastPacketId = this.LAST_PARAMS_PACKET_IDS.get(identifierForLastPacketsIds);
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandParamsFromController() NOT FRESH DATA, packetId = " + Converter.bytesToHex(
                    Converter.intToByteArray_2(packetId, true)) + ", lastPacketId = " + (lastPacketId == null ? "NULL" : Converter.bytesToHex(
                    Converter.intToByteArray_2(lastPacketId, true))) + ", mac = " + ControllersHelper.formatMac(mac) + ", controllerIdentifier = " + controllerIdentifier);
        } else {
            // сохраняем новый ID пакета для контроллера
            this.LAST_PARAMS_PACKET_IDS.put(identifierForLastPacketsIds, packetId);

            LinkedHashMap paramsValues = udpPacket_v1.getParamsValuesDirectControl(ControllersHelper.getSignedByParamsNumbers(controller));
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandParamsFromController() controllerIdentifier = " + controllerIdentifier + ", mac = " + mac + ", paramsValues = " + paramsValues);

            // A null result stops handling here. The answer is already queued and the id is
            // already stored.
            if (paramsValues == null) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandParamsFromController() paramsValues = NULL");
                return;
            }
            // An empty params packet does not change the stored parameters. The hardware parameter
            // values already held for the controller are sent instead.
            if (paramsValues.size() == 0) {
                this.sendOnlyHardwareParamsValues(controllerIdentifier, ControllersParametersHelper.getParamsAsMap(controller.getParameters()));
            } else {
                // Parameters are first compared for user notification, then written to the
                // controller. Names, control groups and the user-change callback follow, all using
                // the new values.
                this.notifyUserParamsChangedIfNecessary(controller, paramsValues);
                ControllersHelper.setParametersToController(controller, paramsValues);
                // Устанавливаем описания для каналов
                this.updateChannelsNamesByParams(controller, paramsValues);
                // Обновляем данные группы управления для нашего контроллера
                this.updateControlGroupsByControllerParameters(this.activeSystem, controller);
                Control.getInstance().onTryChangeControllerParametersByUser(controllerIdentifier, paramsValues);
                // уведомляем тех, кто будет следить за завершением активации каналов
                if ((this.activationChannelWaiter != null) && this.activationChannelWaiter.getControllerIdentifier().equals(controllerIdentifier)) {
                    this.activationChannelWaiter.onResultHandled();
                }

                // уведомляем тех, кто будет следить за изменением параметров
                LinkedHashSet<OnChannelsAndParamsChangeListener> listeners = this.getChannelListeners(controllerIdentifier);
                if (listeners.size() > 0) {
                    for (OnChannelsAndParamsChangeListener curListener : listeners) {
                        if (curListener != null) {
                            Control.getInstance().onParamsValuesChanged(
                                    curListener,
                                    controllerIdentifier,
                                    controller.getParameters()
                            );
                        }
                    }
                }

                // чтобы сразу получить актуальные данные каналов
                this.getChannelsState(controllerIdentifier, false);
            }
        }
    }

    /**
     * Добавляет на обработку в задания пакета 0xE6 или 0xE8
     */
    private void addAnswerToQueue(byte command, ControllerIdentifier controllerIdentifier, int packetId) {
        try {
            String mac = this.getMacByControllerIdentifier(controllerIdentifier);
            ControllerTask controllerTask = null;
            // Commands other than 0xE6 and 0xE8 create no task. Any exception while building a
            // task is logged and the packet is not queued.
            switch (command) {
                case (byte) 0xE6:
                    controllerTask = new ChannelsFromControllerTask(
                            controllerIdentifier,
                            mac,
                            this.getSecretKeyOfActiveSystem(),
                            packetId
                    );
                    break;
                case (byte) 0xE8:
                    controllerTask = new ParamsFromControllerTask(
                            controllerIdentifier,
                            mac,
                            this.getSecretKeyOfActiveSystem(),
                            packetId
                    );
                    break;
            }
            if (controllerTask != null) {
                this.answersForControllerCommand.add(controllerTask);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager addAnswerToQueue() Exception = " + e);
        }
    }

    /**
     * Обработчик пакета "пакет вспомогательных действий при обновлении"
     */
    private void handleCommandUpdateFirmware(UDPPacket_v1 udpPacket_v1, byte[] senderMac) {
        if (this.activeSystem == null) {
            return;
        }
        if (!this.isUpdPacketOfActiveSystem(udpPacket_v1)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandUpdateFirmware() updPacket of not active system");
            return;
        }
        ControllerIdentifier controllerIdentifier;
        // If the stored home SSID is non-empty and matches the current Wi-Fi SSID, or the stored
        // connection type is HomeNetwork and the network is not disabled, the controller is found
        // by sender MAC among those in the home network. Otherwise it is found by the BSSID of the
        // current Wi-Fi. The non-empty check keeps an empty stored SSID from matching.
        if (
                ((!this.getHomeNetworkSsidOfActiveSystem().equals("")) && (ImWiFiManager.getInstance().getSsid().equals(this.getHomeNetworkSsidOfActiveSystem()))) ||
                        ((ConnectorHelper.getStoredConnectionType(this.activeSystemKey) == ConnectionType.HomeNetwork) && (NetworkManager.checkNetwork(this.context) != NetState.Disabled))
        ) {
            // In the home network the controller is resolved from the sender MAC passed with the
            // packet.
            controllerIdentifier = this.getControllerIdInDbFromAvailableInHomeNetwork(senderMac);
        } else {
            // Outside the home network the controller is resolved from the BSSID of the current
            // Wi-Fi.
            controllerIdentifier = this.getIdentifierOfControllerByMacOfActiveSystem(ImWiFiManager.getInstance().getBssid());
        }
        // если не нашли контроллер в нашей БД по макадресу на который прислан пакет, попробуем определить
        // контроллер по UID отправителя пакета
        if (controllerIdentifier.isUndefined()) {
            controllerIdentifier = this.getControllerIdentifierOfUdpPacketBySenderUidOfActiveSystem(udpPacket_v1.getSenderUID());
        }
        // FirmwareUpdater gets the answer before the task lookup, so it sees it even when no 0xE9
        // task is waiting.
        FirmwareUpdater.getInstance().onReceiveFirmwareAnswer(controllerIdentifier, udpPacket_v1);
        onReceiveDataFromController(controllerIdentifier);
        ControllerTask curTask = ControllerTaskHelper.getTaskTypeFromQueueByCommandCode(this.tasksEncryptModeWaitingAnswer, (byte) 0xE9, controllerIdentifier);
        if (curTask == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandUpdateFirmware() RETURN, controllerIdentifier = " + controllerIdentifier + ", curTask = NULL");
            return;
        }
        int packetNumberFromAnswer = udpPacket_v1.getPacketNumber();
        byte answer = udpPacket_v1.getFirmwareAnswer();
        MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandUpdateFirmware() answer = " + answer + ", packetNumberFromAnswer = " + packetNumberFromAnswer);

        // проверяем номер пакета, и если все правильно, то обновляем
        if (packetNumberFromAnswer == curPacketNumberFirmware) {
            // The result is kept per controller in a static map shared by all instances.
            curFirmwarePacketAnswerResult.put(controllerIdentifier, answer);
            curTask.setConfirmed(true);
        } else {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandUpdateFirmware() PACKET NUMBER FAILED, curPacketNumberFirmware = " + curPacketNumberFirmware + ", packetNumberFromAnswer = " + packetNumberFromAnswer);
        }
    }

    private void handleCommandUploadConfig(UDPPacket_v1 updPacket, byte[] senderAddress) {
        //Check - Active System or NOT
        if(activeSystem == null){
            return;
        }
        if(!isUpdPacketOfActiveSystem(updPacket)){
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandUploadConfig() updPacket of not active system");
            return;
        }

        ControllerIdentifier controllerIdentifier;

        //In the home network the controller is found by the sender IP, otherwise by the BSSID of the connected access point
        if ((!getHomeNetworkSsidOfActiveSystem().equals("") && ImWiFiManager.getInstance().getSsid().equals(getHomeNetworkSsidOfActiveSystem()))
            || (ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork && NetworkManager.checkNetwork(context) != NetState.Disabled)) {
            byte[] ip = senderAddress;
            controllerIdentifier = getControllerIdInDbFromAvailableInHomeNetwork(ip);
        } else {
            String bssid = ImWiFiManager.getInstance().getBssid();
            controllerIdentifier = getIdentifierOfControllerByMacOfActiveSystem(bssid);
        }

        if(controllerIdentifier.isUndefined()){
            byte[] senderUid = updPacket.getSenderUID();
            controllerIdentifier = getControllerIdentifierOfUdpPacketBySenderUidOfActiveSystem(senderUid);

        }

        onReceiveDataFromController(controllerIdentifier);

        handleInfoOfController(controllerIdentifier, updPacket);

        final ControllerTask curTask = ControllerTaskHelper.getTaskTypeFromQueueByCommandCode(tasksEncryptModeWaitingAnswer, (byte) 0xEA, controllerIdentifier);
        if(curTask == null){
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandUploadConfig() RETURN, controllerIdentifier = " + controllerIdentifier + ", curTask = NULL");
            return;
        }

        curTask.setConfirmed(true);

        byte answer = updPacket.getFirmwareAnswer();
        curConfigUpdatePacketAnswerResult.put(controllerIdentifier, answer);


    }

    private ControllerIdentifier getControllerIdInDbFromAvailableInHomeNetwork(byte[] ip) {
        Map<ControllerIdentifier,byte[]> ips;
        synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK){
            ips = new HashMap<>(IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK);
        }
        Set keys = ips.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            ControllerIdentifier key = (ControllerIdentifier) iter.next();
            byte[] value = ips.get(key);
            if(Arrays.equals(ip, value)){

                return key;
            }
        }

        return ControllerIdentifierUtils.createUndefined();
    }

    private void handleCommandGetConfig(UDPPacket_v1 updPacket, byte[] senderAddress) {
        //Check - Active System or NOT
        if(activeSystem == null){
            return;
        }
        if(!isUpdPacketOfActiveSystem(updPacket)){
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetConfig() updPacket of not active system");
            return;
        }

        if(!configGetting){
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetConfig() RETURN, configGetting == FALSE");
            return;
        }

        ControllerIdentifier controllerIdentifier;

        //In the home network the controller is found by the sender IP, otherwise by the BSSID of the connected access point
        if ((!getHomeNetworkSsidOfActiveSystem().equals("") && ImWiFiManager.getInstance().getSsid().equals(getHomeNetworkSsidOfActiveSystem()))
                || (ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork && NetworkManager.checkNetwork(context) != NetState.Disabled)) {
            byte[] ip = senderAddress;
            controllerIdentifier = getControllerIdInDbFromAvailableInHomeNetwork(ip);
        } else {
            String bssid = ImWiFiManager.getInstance().getBssid();
            controllerIdentifier = getIdentifierOfControllerByMacOfActiveSystem(bssid);
        }

        if(controllerIdentifier.isUndefined()){
            byte[] senderUid = updPacket.getSenderUID();
            controllerIdentifier = getControllerIdentifierOfUdpPacketBySenderUidOfActiveSystem(senderUid);
        }

        onReceiveDataFromController(controllerIdentifier);

        handleInfoOfController(controllerIdentifier, updPacket);

        final ControllerTask curTask = ControllerTaskHelper.getTaskTypeFromQueueByCommandCode(tasksEncryptModeWaitingAnswer, (byte) 0xEB, controllerIdentifier);
        if(curTask == null){
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetConfig() RETURN, controllerIdentifier = " + controllerIdentifier + ", curTask = NULL");
            return;
        }

        curTask.setConfirmed(true);

        byte packetNumber = (byte) updPacket.getPacketNumber();
        byte packetCount = (byte) updPacket.getPacketsCount();

        MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetConfig() packetNumber = " + packetNumber + ", packetCount = " + packetCount);
        if (packetNumber >= packetCount
            && packetNumber!=0//packetNumber = 0 and packetCount = 0 - the controller has no scenarios
        ) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetConfig() GetConfigFailed, packetNumber = " + packetNumber + ", packetCount = " + packetCount);
            onFailedGetConfigFromController(controllerIdentifier);
        } else {

            if(packetCount == 0){
                //packetNumber = 0 and packetCount = 0 - the controller has no scenarios
                onGetConfigFinished(controllerIdentifier);
                return;
            }

            byte[] configPart = updPacket.getConfigBlock();

            ArrayList<byte[]> configDataList = SCENARIOS_FROM_CONTROLLERS.get(controllerIdentifier);

            if (configDataList == null) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetConfig() GetConfigFailed, receivedBlocks == NULL, controllerIdentifier = " + controllerIdentifier);
                onFailedGetConfigFromController(controllerIdentifier);
                return;
            }

            configDataList.add(configPart);

            if (isLastPacket(packetNumber, packetCount)) {
                onGetConfigFinished(controllerIdentifier);
            } else {
                sendCommandGetScenarioPacket(controllerIdentifier);
            }

        }

    }

    private void onGetConfigFinished(ControllerIdentifier controllerIdentifier) {
        configGetting = false;

        ControlScenarios.getInstance().onConfigGettingSuccess(controllerIdentifier, SCENARIOS_FROM_CONTROLLERS.get(controllerIdentifier));
    }

    private void handleCommandExportDataRequest(UDPPacket_v1 updPacket, byte[] mobileAddress) {

        if(MODE.getType() != ModeType.EncryptExportImport){
            return;
        }

        importedDataSaved = false;

        if (updPacket.isExportAnswer()) {
            handleExportRequestAnswer(updPacket);
        } else {
            handleExportRequest(updPacket, mobileAddress);
        }
    }

    private void handleExportRequestAnswer(final UDPPacket_v1 updPacket) {
        receiveExportRequestAnswer = true;

        byte answer = updPacket.getExportRequestAnswer();
        MivoLinLogWriter.getInstance().addLog("ControllersManager handleExportRequestAnswer() answer = " + Converter.byteToHex(answer));
        //0x02 and 0x03 report an unsupported protocol version
        String description = "";
        if (answer == 2 || answer == 3) {
            description = ExportImportVersionUtils.getDescriptionOfUnsupportedProtocolVersion_Answer(answer);
        }

        if (!description.equals("")) {
            if (uiExportListener != null) {
                uiExportListener.onReceiveFailedExportRequest(description);
            }
        }
    }

    private void handleExportRequest(final UDPPacket_v1 updPacket, byte[] mobileAddress) {

        if (!tasksExportModeForSending.isEmpty()) {
            stopExportImportTasksThread();

            onExportFailed();
            return;
        }

        receiveExportRequest = true;

        exportDataRecipientIp = mobileAddress;
        String mobileName = updPacket.getMobileDeviceData();

        final int protocolVersion = updPacket.getExportProtocolVersion();
        MivoLinLogWriter.getInstance().addLog("ControllersManager handleExportRequest() protocolVersion = " + protocolVersion
            + ", MIN_SUPPORT_VERSION_FOR_EXPORT = 2"
            + ", MAX_SUPPORT_VERSION_FOR_EXPORT = 4"
        );

        if (ExportImportVersionUtils.isSupportedProtocolVersionForExport(protocolVersion)) {
            onReceiveExportRequestWithSupportedProtocolVersion(updPacket, mobileName, protocolVersion);
        } else {
            onReceiveExportRequestWithUnsupportedProtocolVersion(updPacket, protocolVersion);
        }
    }

    private void onReceiveExportRequestWithUnsupportedProtocolVersion(UDPPacket_v1 updPacket, int protocolVersion) {
        byte answer = ExportImportVersionUtils.getAnswerForCommandForUnsupportedProtocolVersion(protocolVersion);
        addAnswerExportToQueue((byte) 0xEC, updPacket.getPacketNumber(), answer);

        if (uiExportListener != null) {
            String description = ExportImportVersionUtils.getDescriptionOfUnsupportedProtocolVersion_Request(protocolVersion);
            uiExportListener.onReceiveFailedExportRequest(description);
        }
    }

    private void onReceiveExportRequestWithSupportedProtocolVersion(UDPPacket_v1 updPacket, String mobileDeviceData, int protocolVersion) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveExportRequestWithSupportedProtocolVersion() mobileDeviceData = " + mobileDeviceData);

        if (uiExportListener != null) {
            uiExportListener.onExportRequestReceived(mobileDeviceData, protocolVersion);
        }

        byte answer = (byte) 0xFF;//0xFF = Success answer
        addAnswerExportToQueue((byte) 0xEC, updPacket.getPacketNumber(), answer);
    }

    @Override
    public void exportDataToAnotherMobile(ExportSettings exportSettings, ConfigPacker.IConfigPackerListener configPackListener) {

        MivoLinLogWriter.getInstance().addLog("ControllersManager exportDataToAnotherMobile() protocolVersion = " + exportSettings.protocolVersion);

        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                if (ExportImportVersionUtils.isAvailableSeparateJsonExportImport(exportSettings.protocolVersion)) {
                    exportDataToAnotherMobile_SeparateJson(exportSettings.permissionsBySystemKey, exportSettings.controllersBySystemKey, configPackListener);
                } else {
                    exportDataToAnotherMobile_SingleJson(exportSettings.permissionsBySystemKey, configPackListener);
                }
            }
        }).start();

    }

    private void exportDataToAnotherMobile_SingleJson(
            Map<String, Integer> permissionsBySystemsKeys,
            ConfigPacker.IConfigPackerListener configPackerListener) {

        MivoLinLogWriter.getInstance().addLog("ControllersManager exportDataToAnotherMobile_SingleJson() permissionsBySystemsKeys = " + permissionsBySystemsKeys);

        ArrayList<byte[]> packets = ExportHelper.getDataForExport(1024, permissionsBySystemsKeys, configPackerListener);
        int allPacketsCount = packets.size();

        if (uiExportListener != null) {
            uiExportListener.onStartSendingData(allPacketsCount);
        }

        tasksExportWaitingAnswer = new CopyOnWriteArrayList<>();
        currentTaskCanceled.set(false);

        sendExportData(packets);

    }

    private void exportDataToAnotherMobile_SeparateJson(Map<String, Integer> permissionsBySystemsKeys,
                                                        Map<String, LinkedHashSet<ControllerIdentifier>> controllersBySystemsKeys,
                                                        ConfigPacker.IConfigPackerListener configPackerListener) {

        MivoLinLogWriter.getInstance().addLog("ControllersManager exportDataToAnotherMobile_SeparateJson() permissionsBySystemsKeys = " + permissionsBySystemsKeys);



        ExportHelper.getInstance().createDataForExport(1024, permissionsBySystemsKeys, controllersBySystemsKeys, configPackerListener);

        int allPacketsCount = ExportHelper.getPacketsCountForSend(1024);

        if (uiExportListener != null) {
            uiExportListener.onStartSendingData(allPacketsCount);
        }

        tasksExportWaitingAnswer = new CopyOnWriteArrayList<>();
        currentTaskCanceled.set(false);

        startExportDataToMobile(allPacketsCount);

    }

    private void handleCommandExportData(final UDPPacket_v1 updPacket, byte[] mobileAddress) {
        if (updPacket.isExportAnswer()) {
            handleExportAnswer(updPacket);
        } else {
            handleExportSending(updPacket, mobileAddress);
        }
    }

    private void handleExportAnswer(final UDPPacket_v1 updPacket) {

        int receivedPacketNumber = updPacket.getPacketNumber();

        if (receivedPacketNumber != curExportPacketNumber) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleExportAnswer() RETURN, receivedPacketNumber = " + receivedPacketNumber + ", curExportPacketNumber = " + curExportPacketNumber);
            return;
        }

        ControllerIdentifier controllerIdentifier = ControllerIdentifierUtils.createUndefined();

        ControllerTask curTask = ControllerTaskHelper.getTaskTypeFromQueueByCommandCode(tasksExportWaitingAnswer, (byte) 0xED, controllerIdentifier);
        if (curTask == null) {
            return;
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager handleExportAnswer() receivedPacketNumber = " + receivedPacketNumber + ", curExportPacketNumber = " + curExportPacketNumber + ", set curTask.setConfirmed(true)");

        curTask.setConfirmed(true);
        curExportPacketAnswerResult = updPacket.getExportAnswer();

        if (allExportPacketsSent) {
            ExportHelper.getInstance().onFinishExport();
        }

        if (allExportPacketsSent && uiExportListener != null) {
            if (curExportPacketAnswerResult == (byte) 0xFF) {
                uiExportListener.onExportSuccess();
            } else {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleExportAnswer() call uiExportListener.onExportFailed()");
                uiExportListener.onExportFailed();
            }
        }

    }

    private void handleExportSending(final UDPPacket_v1 updPacket, byte[] mobileAddress) {
        exportDataRecipientIp = mobileAddress;

        int importPacketsCount = updPacket.getPacketsCount();
        int importPacketNumber = updPacket.getPacketNumber();
        if (importPacketsCount < 1
                || importPacketNumber < 0
                || importPacketNumber >= importPacketsCount
                || (long) (importPacketsCount - 1) * 1024 > Integer.MAX_VALUE) {
            addAnswerExportToQueue((byte) 0xED, importPacketNumber, (byte) 0x01);
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleExportSending() RETURN, receivedPacketNumber = " + importPacketNumber + ", getPacketsCount = " + importPacketsCount);
            return;
        }

        if(!receiveAnyImportData){
            onAnyImportDataReceived(updPacket.getPacketsCount());
        }

        int receivedPacketNumber = updPacket.getPacketNumber();

        if (receivedPacketNumber == prevReceivedImportPacketNumber) {
            addAnswerExportToQueue((byte) 0xED, receivedPacketNumber, (byte) 0xFF);
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleExportSending() RETURN, receivedPacketNumber = " + receivedPacketNumber + ", prevReceivedImportPacketNumber = " + prevReceivedImportPacketNumber);
            return;
        } else if ((receivedPacketNumber < prevReceivedImportPacketNumber) || (prevReceivedImportPacketNumber != Integer.MIN_VALUE && receivedPacketNumber > prevReceivedImportPacketNumber + 1)) {
            addAnswerExportToQueue((byte) 0xED, receivedPacketNumber, (byte) 0x01);
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleExportSending() RETURN, receivedPacketNumber = " + receivedPacketNumber + ", prevReceivedImportPacketNumber = " + prevReceivedImportPacketNumber);
            return;
        }

        prevReceivedImportPacketNumber = receivedPacketNumber;

        if (uiImportListener != null) {
            uiImportListener.onReceivePacket(receivedPacketNumber + 1);
        }

        //Init when receive first packet of import
        if (receivedPacketNumber == 0) {
            importedDataWithoutLastPacket = new byte[((updPacket.getPacketsCount()) - 1) * 1024];
        }


        addAnswerExportToQueue((byte) 0xED, receivedPacketNumber, (byte) 0xFF);

        MivoLinLogWriter.getInstance().addLog("ControllersManager handleExportSending() receivedPacketNumber = " + receivedPacketNumber + ", getPacketsCount = " + updPacket.getPacketsCount());

        byte sendingDataType = updPacket.getExportSendingDataType();
        byte[] sendingDataBlock = updPacket.getExportSendingData();
        switch (sendingDataType) {
            case 0x00: {
                int packetNumber = receivedPacketNumber;
                int packetsCount = updPacket.getPacketsCount();
                handleImportPacket_SingleJson(sendingDataType, sendingDataBlock, packetNumber, packetsCount);
                break;
            }
            case 0x01: {
                int packetNumber = receivedPacketNumber;
                int packetsCount = updPacket.getPacketsCount();
                handleImportPacket_SeparateJson(sendingDataBlock, packetNumber, packetsCount);
                break;
            }
        }

    }

	// IMPORT/EXPORT:

	private void handleImportPacket_SingleJson(byte importType, byte[] packetData, int packetNumber, int packetsCount)
	{
		// Packet numbers are zero-based, so the packet with number packetsCount - 1 is the final
		// one.
		boolean needParseJson = packetNumber == packetsCount - 1;

		if(!needParseJson)
		{
			// Only non-final packets update the last-data timestamp.
			lastImportDataTime = System.currentTimeMillis();

			if(!importCheckerThreadWorking)
			{
				startImportCheckerThread();
			}

			// every packet except the last one carries 1024 bytes
			if(importedDataWithoutLastPacket == null || packetData == null || packetNumber < 0
					|| packetData.length < 1024
					|| (long) packetNumber * 1024 + 1024 > importedDataWithoutLastPacket.length)
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SingleJson() packet out of range, packetNumber = "
						+ packetNumber + ", packetsCount = " + packetsCount);

				return;
			}

			// Packet n fills bytes n*1024 to n*1024+1023. With a 3072-byte buffer, packets 0 to 2
			// fit. Packet 3 fails the range check above, because 3*1024+1024 = 4096 > 3072. That
			// check uses long arithmetic so that a large packetNumber cannot overflow int.
			int curIndex = packetNumber * 1024;
			System.arraycopy(packetData, 0, importedDataWithoutLastPacket, curIndex, 1024);
		}
		else
		{
			if(uiImportListener != null)
			{
				uiImportListener.onReceiveAllPackets();
			}

			stopImportCheckerThread();

			// The final packet can be any length and is appended after the fixed part. For
			// example, 3072 + 500 gives a 3572-byte blob.
			byte[] importedData = new byte[importedDataWithoutLastPacket.length + packetData.length];

			System.arraycopy(importedDataWithoutLastPacket, 0, importedData, 0, importedDataWithoutLastPacket.length);
			System.arraycopy(packetData, 0, importedData, importedDataWithoutLastPacket.length, packetData.length);

			Collection<String> importedUsersMacs = new LinkedHashSet<>();

			// When the bytes match the previous import, nothing is saved and importedUsersMacs
			// stays empty. The reloads from the database below still run.
			if(!Arrays.equals(prevImportedData, importedData))
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SingleJson() call saveImportedData()");
				importedUsersMacs = ImportHelper.saveImportedData(importType, importedData, Control.getInstance().needMigrateToUiChannelsNumbersAfterImport(), Control.getInstance());

				prevImportedData = importedData;
			}

			// Controllers are reloaded first, then systems, groups and guard zones, all from the
			// data just saved.
			updateControllersFromDb();

			MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SingleJson() call updateSystemsFromDb()");
			ControllersSystemsManager.getInstance().updateSystemsFromDb();

			MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SingleJson() call updateGroupsFromDb()");
			ControlGroupManager.getInstance().updateGroupsFromDb();

			MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SingleJson() call updateGuardZonesFromDb()");
			GuardZoneManager.getInstance().updateGuardZonesFromDb();

			prevReceivedImportPacketNumber = Integer.MIN_VALUE;


			if(uiImportListener != null)
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SingleJson() call uiImportListener.onImportSuccess()");
				uiImportListener.onImportSuccess(importedUsersMacs);
			}
		}
	}

	private void handleImportPacket_SeparateJson(byte[] packetData, int packetNumber, int packetsCount)
	{
		// Packet 0 starts a new import session in ImportHelper.
		if(packetNumber == 0)
		{
			ImportHelper.getInstance().onStartReceiveImportData();
		}

		// The end-of-file check runs before the final-packet check. A final packet that is also an
		// end-of-file packet therefore writes its JSON to a temporary file before
		// importFromTmpFiles() reads the files.
		if(ExportHelper.isPacketEndOfFile(packetData))
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SeparateJson() EOF, call onReceiveWholeDataOfCurrentImportJson()");
			onReceiveWholeDataOfCurrentImportJson();
		}

		boolean needParseJson = packetNumber == packetsCount - 1;

		if(!needParseJson)
		{
			lastImportDataTime = System.currentTimeMillis();

			if(!importCheckerThreadWorking)
			{
				startImportCheckerThread();
			}

			// End-of-file packets are markers only and are never appended to the JSON buffer.
			if(!ExportHelper.isPacketEndOfFile(packetData))
			{
				// Each packet allocates a new array and copies the whole buffer, so the cost grows
				// with the size of the file.
				byte[] curJsonData = new byte[importedDataCurJson.length + packetData.length];

				System.arraycopy(importedDataCurJson, 0, curJsonData, 0, importedDataCurJson.length);
				System.arraycopy(packetData, 0, curJsonData, importedDataCurJson.length, packetData.length);

				importedDataCurJson = curJsonData;
			}
		}
		else
		{
			if(uiImportListener != null)
			{
				uiImportListener.onReceiveAllPackets();
			}

			ImportHelper.getInstance().onFinishReceiveImportData();

			stopImportCheckerThread();

			prevReceivedImportPacketNumber = Integer.MIN_VALUE;

			Set<String> importedUsersMacs = new LinkedHashSet<>();

			MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SeparateJson() importedDataSaved = " + importedDataSaved);
			// After the first successful import this flag is true, and importFromTmpFiles() is
			// skipped on later final packets while it stays true.
			if(!importedDataSaved)
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SeparateJson() call importFromTmpFiles(), packetNumber = " + packetNumber + ", packetsCount = " + packetsCount);
				importedUsersMacs =
						ImportHelper.getInstance().importFromTmpFiles(Control.getInstance().needMigrateToUiChannelsNumbersAfterImport(), Control.getInstance());

				importedDataSaved = true;
			}

			updateControllersFromDb();

			ControllersSystemsManager.getInstance().updateSystemsFromDb();

			ControlGroupManager.getInstance().updateGroupsFromDb();

			VisualGroupManager.getInstance().updateVisualGroupsFromDb();

			ChannelsGroupsManager.getInstance().updateGroupsFromDb();

			GuardZoneManager.getInstance().updateGuardZonesFromDb();

			if(uiImportListener != null)
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SeparateJson() call uiImportListener.onImportSuccess()");
				uiImportListener.onImportSuccess(importedUsersMacs);
			}
		}
	}

	private void onReceiveWholeDataOfCurrentImportJson()
	{
		// Saves the finished JSON, then clears both buffers so that the next file starts empty.
		ImportHelper.getInstance().saveTmpFile(importedDataCurJson);

		prevImportedData = new byte[0];
		importedDataCurJson = new byte[0];
	}

	private void stopImportCheckerThread()
	{
		// Only clears the flag. It does not stop or join a running ImportCheckerThread.
		importCheckerThreadNeedWork = false;
	}

	private void startImportCheckerThread()
	{
		// The flag is set before start(), and start() guarantees that the new thread sees the
		// value true.
		importCheckerThreadNeedWork = true;

		new ImportCheckerThread().start();
	}

	// HELPERS:

	private void onAnyImportDataReceived(int importDataLength)
	{
		receiveAnyImportData = true;

		if(uiImportListener != null)
		{
			uiImportListener.onStartReceivingData(importDataLength);
		}
	}

	private void addAnswerExportToQueue(byte packetType, int requestPacketId, byte exportRequestAnswer)
	{
		ControllerTask task = null;

		SecretKey exportImportKey = Security.getExportImportSecretKey();

		// Without the key no answer is queued, and the import is reported as failed instead.
		if(exportImportKey == null)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager addAnswerExportToQueue() exportImportKey = NULL, call onFailImport()");

			onFailImport();

			return;
		}


		// Any other packetType leaves task null, so nothing is queued.
		switch (packetType)
		{
			case -20:
			{
				task = new ExportRequestAnswerTask(exportRequestAnswer, exportImportKey);
				task.setControllerIdentifier(ControllerIdentifierUtils.createOtherMobile());
			}
			break;
			case -19:
			{
				task = new ExportAnswerTask(requestPacketId, exportRequestAnswer, exportImportKey);
				task.setControllerIdentifier(ControllerIdentifierUtils.createOtherMobile());
			}
			break;
		}

		if(task != null)
		{
			answersForExportCommand.add(task);
		}
	}

	// COMMANDS HANDLE:

	private void handleCommandBlockEntities(UDPPacket_v1 packet)
	{
		// This is set to Direct even when the packet is rejected as not belonging to the active
		// system.
		controllingType = ControllingType.Direct;

		int requestPacketId = packet.getRequestPacketId();
		String macAddress = packet.getResponseMac();

		if(!isUpdPacketOfActiveSystem(packet))
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandBlockEntities() updPacket of not active system");

			return;
		}

		ControllerIdentifier controllerIdentifier =
				getIdentifierOfControllerByMacOfActiveSystem(macAddress);

		onReceiveDataFromController(controllerIdentifier);
		handleInfoOfController(controllerIdentifier, packet);

		ControllerTask curTask =
				ControllerTaskHelper.getTaskByPacketIdAndControllerIdentifier(
						tasksEncryptModeWaitingAnswer,
						requestPacketId,
						controllerIdentifier,
						-8);

		// A task is confirmed only if it was found for this controller and type and its own UDP
		// packet id equals the request id.
		if (curTask == null)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandBlockEntities() curTask = NULL");

			return;
		} else if(curTask.getUdpPacketId() != requestPacketId)
		{
			return;
		}

		// The task is confirmed before the payload is read, so a payload that fails to parse still
		// confirms the task. The handler then gets an empty array.
		curTask.setConfirmed(true);

		byte commandType = packet.getCommandType_BlockEntities();

		MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandBlockEntities() responseMac = " + macAddress
				+ ", commandType = " + commandType);

		byte[] data;

		try
		{
			data = packet.getDataOfCommand_BlockEntities();
		}
		catch(Exception e)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandService() FAILED getDataOfServiceCommand(), Exception = " + e);

			data = new byte[0];
		}

		handleCommandServiceByCommandType(controllerIdentifier, commandType, data);
	}

	private void handleCommandServiceByCommandType(ControllerIdentifier controllerIdentifier, byte commandType, byte[] data)
	{
		MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandServiceByCommandType() commandType = " + commandType);

		// Command types 0 to 3 go to the timer manager. Any other value is reported as a failed
		// timer read for this controller.
		switch (commandType)
		{
			case 0:
			{
				ControllerTimerManager.getInstance().onReceiveTimersData(controllerIdentifier, data);
			}
			break;
			case 1:
			{
				ControllerTimerManager.getInstance().onAnswerAddTimer(controllerIdentifier, data);
			}
			break;
			case 2:
			{
				ControllerTimerManager.getInstance().onAnswerSetTimer(controllerIdentifier, data);
			}
			break;
			case 3:
			{
				ControllerTimerManager.getInstance().onAnswerDeleteTimer(controllerIdentifier, data);
			}
			break;
			default:
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandServiceByCommandType() UNDEFINED commandType = " + commandType + ", call onFailGetTimers");

				ControlTimers.getInstance().onFailGetTimers(controllerIdentifier);
			}
		}
	}

	/**
	 * Works the same way as handleCommandBlockEntities(), but looks up tasks of type -18. It also
	 * stores the controller id data and may start follow-up requests.
	 */
	private void handleCommandService(UDPPacket_v1 packet, byte[] data)
	{
		controllingType = ControllingType.Direct;

		int requestPacketId = packet.getRequestPacketId();
		String macAddress = packet.getResponseMac();

		if(!isUpdPacketOfActiveSystem(packet))
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandService() updPacket of not active system");

			return;
		}

		ControllerIdentifier controllerIdentifier =
				getIdentifierOfControllerByMacOfActiveSystem(macAddress);

		onReceiveDataFromController(controllerIdentifier);
		handleInfoOfController(controllerIdentifier, packet);

		ControllerTask curTask =
				ControllerTaskHelper.getTaskByPacketIdAndControllerIdentifier(
						tasksEncryptModeWaitingAnswer,
						requestPacketId,
						controllerIdentifier,
						-18);

		if (curTask == null)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandService() curTask = NULL");

			return;
		} else if(curTask.getUdpPacketId() != requestPacketId)
		{
			return;
		}

		curTask.setConfirmed(true);

		byte commandType = packet.getServiceCommandType();

		MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandService() responseMac = " + macAddress
				+ ", commandType = " + commandType);

		int responseHardwareVersion = packet.getControllerHardwareVersion_ServiceCommand();
		int responseControllerIdInSystem = packet.getControllerIdInSystem();
		byte[] responseControllerIdCreator = packet.getControllerIdCreator();
		long responseControllerCreationTime = getCreationTimeOfControllerIdentifierFromUdpPacket(controllerIdentifier, packet);

		// The controller id and hardware version reported by the packet are recorded before the
		// service payload is handled.
		onReceiveControllerIdInActiveSystem(macAddress, responseControllerIdInSystem, responseControllerIdCreator, responseControllerCreationTime, responseHardwareVersion, data);



		byte[] serviceCommandData;

		try
		{
			serviceCommandData = packet.getDataOfServiceCommand();
		}
		catch(Exception e)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandService() FAILED getDataOfServiceCommand(), Exception = " + e);

			serviceCommandData = new byte[0];
		}

		handleServiceCommandByCommandType(controllerIdentifier, commandType, serviceCommandData);



		// A null Boolean counts as false, which avoids an unboxing NullPointerException.
		boolean needGetChannelsSettings = getChannelsSettingsAfterHandshake.get(controllerIdentifier) != null &&
				getChannelsSettingsAfterHandshake.get(controllerIdentifier);

		if(needGetChannelsSettings)
		{
			// Cleared before the request is sent, so a handshake triggers at most one
			// channel-settings request until the flag is set again.
			getChannelsSettingsAfterHandshake.put(controllerIdentifier, false);

			if(activeSystem != null) {
				Controller controller = getControllerByIdentifier(controllerIdentifier);

				if(controller != null) {
					MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandService() call getChannelsSettings_ChannelsGroupsData() controller = "
							+ controller.getAlias() + ", responseMac = " + macAddress);

					getChannelsSettings_ChannelsGroupsData(controller, controllerIdentifier);
				}
			}

			try {
				// This 500 ms pause runs only when channel settings were requested. It separates
				// that request from the getParams() call that may follow.
				Thread.sleep(500);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		boolean needGetParams = getParamsAfterGetSystemInfo.get(controllerIdentifier) != null
				&& getParamsAfterGetSystemInfo.get(controllerIdentifier);

		if(needGetParams)
		{
			// This flag is one-shot, like the channel-settings flag above.
			getParamsAfterGetSystemInfo.put(controllerIdentifier, false);

			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandService() call getParams() controllerIdentifier = "
					+ controllerIdentifier + ", responseMac = " + macAddress);

			getParams(controllerIdentifier);
		}
	}

	private void handleCommandMode(UDPPacket_v1 packet)
	{
		controllingType = ControllingType.Direct;

		int requestPacketId = packet.getRequestPacketId();
		String macAddress = packet.getResponseMac();

		if(!isUpdPacketOfActiveSystem(packet))
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandMode() updPacket of not active system");

			return;
		}

		ControllerIdentifier controllerIdentifier =
				getIdentifierOfControllerByMacOfActiveSystem(macAddress);

		onReceiveDataFromController(controllerIdentifier);
		handleInfoOfController(controllerIdentifier, packet);

		ControllerTask curTask =
				ControllerTaskHelper.getTaskByPacketIdAndControllerIdentifier(
						tasksEncryptModeWaitingAnswer,
						requestPacketId,
						controllerIdentifier,
						-7);

		if (curTask == null)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandMode() curTask = NULL");

			return;
		} else if(curTask.getUdpPacketId() != requestPacketId)
		{
			return;
		}

		curTask.setConfirmed(true);

		byte commandType = packet.getCommandType_Mode();

		MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandMode() responseMac = " + macAddress
				+ ", commandType = " + commandType);

		byte[] data;

		try
		{
			data = packet.getDataOfCommand_Mode();
		}
		catch(Exception e)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandMode() FAILED getDataOfServiceCommand(), Exception = " + e);

			data = new byte[0];
		}

		handleCommandModeByCommandType(controllerIdentifier, commandType, data);
	}

	private void handleCommandModeByCommandType(ControllerIdentifier controllerIdentifier, byte commandType, byte[] data)
	{
		MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandModeByCommandType() commandType = " + commandType);

		// Only command type 0 is handled. Other types are only logged.
		switch (commandType)
		{
			case 0:
			{
				handleCommandModeByCommandType_DeaDriveRemoteConfig(controllerIdentifier, data);
			}
			break;
			default:
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandModeByCommandType() UNDEFINED commandType = " + commandType);
			}
		}
	}

	private void handleCommandModeByCommandType_DeaDriveRemoteConfig(ControllerIdentifier controllerIdentifier, byte[] data)
	{
		MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandModeByCommandType_DeaDriveRemoteConfig()"
				+ " controllerIdentifier = " + controllerIdentifier
				+ ", data = " + (data == null ? "NULL" : Converter.bytesToHex(data)));

		// Only a failed answer is acted on. A successful answer causes no call here.
		if(ModeTask.isFailedAnswer_DeaDriveRemoteConfig(data))
		{
			Control.getInstance().onFailStartDeaDriveRemoteConfig(controllerIdentifier);
		}
	}

    /**
     * The controlling type is switched to Direct before the active-system check. So a packet from
     * another system still changes the mode, even though it is otherwise ignored.
     */
    private void handleCommandDataRequestFromController(UDPPacket_v1 updPacket) {
        controllingType = ControllingType.Direct;
        int requestPacketId = updPacket.getRequestPacketId();
        final String responseMac = updPacket.getResponseMac();

        if (!isUpdPacketOfActiveSystem(updPacket)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandDataRequestFromController() updPacket of not active system");
            return;
        }

        ControllerIdentifier controllerIdentifier = getIdentifierOfControllerByMacOfActiveSystem(responseMac);

        // Receipt and controller info are handled before the command payload is read. A payload
        // that fails to parse therefore does not lose them.
        onReceiveDataFromController(controllerIdentifier);
        handleInfoOfController(controllerIdentifier, updPacket);
        byte commandType = updPacket.getCommandType_DataRequestFromController();
        MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandDataRequestFromController() responseMac = " + responseMac +
                ", commandType = " + commandType);
        byte[] data ;
        try {
            data = updPacket.getDataOfCommand_DataRequestFromController();
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandDataRequestFromController() FAILED getDataOfServiceCommand(), Exception = " + ex);
            // A failed payload read falls back to an empty array, and dispatch still happens.
            // Command type 0 does not use the data.
            data = new byte[]{};
        }
        handleCommandDataRequestFromControllerByCommandType(controllerIdentifier, commandType, data, requestPacketId);
    }

    private void handleCommandDataRequestFromControllerByCommandType(ControllerIdentifier controllerIdentifier,
                                                                     byte commandType,
                                                                     byte[] data,
                                                                     int requestPacketId) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandDataRequestFromControllerByCommandType() commandType = " + commandType );

        // Only command type 0 (system id request) gets an answer. Any other value is only logged.
        switch (commandType) {
            case 0: {
                handleCommandDataRequestFromControllerByCommandType_SystemId(controllerIdentifier, requestPacketId);
                break;
            }
            default: {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandDataRequestFromControllerByCommandType() UNDEFINED commandType = " + commandType);
            }
        }
    }

    private void handleCommandDataRequestFromControllerByCommandType_SystemId(ControllerIdentifier controllerIdentifier, int requestPacketId ) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandDataRequestFromControllerByCommandType_SystemId() controllerIdentifier = " + controllerIdentifier);
        sendSystemIdToController(controllerIdentifier, requestPacketId);
    }

    /**
     * Answers use the system named by the identifier's own system key, not activeSystem. The
     * request packet id is passed back with the answer. No answer is queued when the controller or
     * system is not found.
     */
    private void sendSystemIdToController(ControllerIdentifier controllerIdentifier,  int requestPacketId) {
        Controller controller = getControllerByIdentifier(controllerIdentifier);

        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendSystemIdToController() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return;
        }

        String systemKey = controllerIdentifier.systemKey;

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (system == null) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager sendSystemIdToController() RETURN, system == NULL, systemKey = " + systemKey);
            return;

        } else {
            SecretKey secretKey = system.getSecretKey();

            DataRequestFromControllerTask task = new DataRequestFromControllerTask(controllerIdentifier,
                    controller.getMAC(),
                    secretKey,
                    requestPacketId,
                    (byte) 0,
                    systemKey);
            // The answer is only queued here, not sent.
            answersForControllerCommand.add(task);
        }
    }

    /**
     * Returns 0 when the controller is not stored or its firmware uses 8-byte identifiers.
     * Elsewhere in this class, 0 means no creation time was reported.
     */
    private long getCreationTimeOfControllerIdentifierFromUdpPacket(ControllerIdentifier controllerIdentifier, UDPPacket_v1 updPacket) {
        Controller controller = getControllerByIdentifier(controllerIdentifier);

        if (controller == null) return 0;

        long creationTime = 0;
        int firmvareVersion = controller.getFirmwareVersion();

        if (FirmwareHelper.isFirmwareWithControllerIdentifier16Bytes(firmvareVersion)) {
            creationTime = updPacket.getCreationTimeOfControllerIdentifier();
        }

        return creationTime;
    }

    //===RECEIVE CONTROLLER DATA IN ACTIVE SYSTEM======================================
    private void onReceiveControllerIdInActiveSystem(String macOfControllerSentData,
                                                           int idOfControllerSentData,
                                                           byte[] idOfCreatorOfControllerSentData,
                                                           long creationTime,
                                                           int hardwareVersionOfController,
                                                           byte[] parameters) {
        // Reconciles an identifier reported by the controller at this MAC with the stored data. It
        // covers three cases: an unknown controller, a known identifier seen at a new MAC, and an
        // identifier that differs from the one stored for the MAC.
        String formattedMac = ControllersHelper.formatMac(macOfControllerSentData);

        if (activeSystem == null) return;

        ControllerUid uid = new ControllerUid(idOfControllerSentData,
                idOfCreatorOfControllerSentData,
                creationTime);
        // This identifier is built only to look up a stored controller by the received uid.
        ControllerIdentifier controllerIdentifier = new ControllerIdentifier(activeSystemKey,
                uid,
                true,
                true,
                -1);
        MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerIdInActiveSystem() receivedControllerIdentifier = " + controllerIdentifier);

        Controller controller = getControllerByIdentifier(controllerIdentifier);

        // No stored controller has this uid and the MAC was marked unknown. The unknown controller
        // is handled, and processing then falls through to the MAC-based reconciliation below
        // (there is no return).
        if (controller == null && MACS_OF_UNKNOWN_CONTROLLERS_IN_ACTIVE_SYSTEM.contains(formattedMac)) {
            synchronized (MACS_OF_UNKNOWN_CONTROLLERS_IN_ACTIVE_SYSTEM) {
                MACS_OF_UNKNOWN_CONTROLLERS_IN_ACTIVE_SYSTEM.remove(formattedMac);
            }
            Controller unknownController = getControllerOfActiveSystemByMac(formattedMac);

            if (unknownController != null) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerIdInActiveSystem() call onGetDataFromUnknownControllerInActiveSystem(), controllerIdentifier = " + unknownController.getIdentifier());
                onGetDataFromUnknownControllerInActiveSystem(unknownController, parameters);
            }
        } else {

            // An empty string stands for "no controller with this uid". In that case the
            // MAC-change check below is skipped.
            String macOfControllerFromDB = controller == null ? "" : ControllersHelper.formatMac(controller.getMAC());

            //known identifier is now reported from another MAC
            if (!macOfControllerFromDB.equals("") && !macOfControllerFromDB.equals(formattedMac)) {

                MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerIdInActiveSystem() call updateMacOfControllerAndSetNeedUpdateParams() receivedControllerIdentifier = " + controllerIdentifier + ", prevMac = " + macOfControllerFromDB + ", newMac = " + formattedMac);

                // The MAC is moved to the controller that owns the uid first. Then other
                // unconfirmed controllers of the active system at that MAC are dropped. The return
                // skips reconciliation by MAC.
                updateMacOfControllerAndSetNeedUpdateParams(controller, macOfControllerSentData);
                removeControllerWithUnconfirmedIdentifierFromActiveSystem(macOfControllerSentData);
                return;
            }
        }

        // From here the stored controller is looked up by MAC, not by the received uid.
        Controller controllerFromDb = getControllerOfActiveSystemByMac(formattedMac);

        if (controllerFromDb == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerIdInActiveSystem() RETURN, controller == NULL, mac = " + formattedMac);
            return;
        }

        // The controller reported no creator, or it has 16-byte firmware but reported a zero
        // creation time. Missing stored parts are filled locally: the creator becomes this
        // device's MAC and a new creation time is generated. Then the stored identifier is pushed
        // to the controller.
        if (ControllerIdentifierUtils.isCreatorUndefined(idOfCreatorOfControllerSentData) ||
                (FirmwareHelper.isFirmwareWithControllerIdentifier16Bytes(controllerFromDb.getFirmwareVersion()) && creationTime == 0L)) {
            if (ControllerIdentifierUtils.isCreatorUndefined(controllerFromDb.getIdOfCreatorOfIdentifier())) {
                controllerFromDb.getIdentifier().uid.setCreator(DeviceHelper.getDeviceMacAsByteArray(context));
            }

            if (controllerFromDb.getCreationTimeOfIdentifierAsLong() == 0) {
                controllerFromDb.getIdentifier().uid.setCreationTime(ControllerUidUtils.createCreationTime());
            }

            MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerIdInActiveSystem() call sendControllerIdentifierToController()" +
                    " mac = " + controllerFromDb.getMAC() +
                    ", idInSystem = " + controllerFromDb.getIdInSystem() +
                    ", idOfCreator = " + Converter.bytesToHex(controllerFromDb.getIdOfCreatorOfIdentifier()) +
                    ", creationTime = " + Converter.bytesToHex(controllerFromDb.getCreationTimeOfIdentifierAsByteArray()));


            sendControllerIdentifierToController(controllerFromDb);
        } else if (controllerFromDb.isIdentifierConfirmed()) {
            onReceiveControllerId_PrevIdentifierConfirmed(controllerFromDb, idOfControllerSentData, idOfCreatorOfControllerSentData,
                    creationTime, hardwareVersionOfController);
        } else {
            onReceiveControllerId_PrevIdentifierUnconfirmed(controllerFromDb, idOfControllerSentData, idOfCreatorOfControllerSentData, creationTime);
        }
    }

    /**
     * The system's MAC list is updated while controller.getMAC() still returns the old MAC, so
     * this must stay before setMAC. Parameters are flagged for resending and all RF/IR channels
     * are marked unactivated.
     */
    private void updateMacOfControllerAndSetNeedUpdateParams(Controller controller, String newMac) {
        if (controller == null) return;
        MivoLinLogWriter.getInstance().addLog("ControllersManager updateMacOfControllerAndSetNeedUpdateParams() controller = " + controller.getAlias() + ", identifier = " + controller.getIdentifier() + ", prevMac = " + controller.getMAC() + ", newMac = " +
                newMac);
        ControllersSystemsManager.getInstance().removeControllerMacOfSystem(controller.getSystemKey(), controller.getMAC());
        ControllersSystemsManager.getInstance().addControllerMacOfSystem(controller.getSystemKey(), newMac);
        controller.setMAC(newMac);
        controller.setNeedSendParameters(true);

        ControllersHelpersFactory.getRfIrHelper(controller.getType()).setAllChannelsAsUnactivated(controller.getParameters());
        storeControllerAndUpdateCollectionLocalVariable(controller);
    }

    /**
     * Only controllers of the active system are removed, and only those whose identifier is not
     * both confirmed and creation-time confirmed. removeControllers is called only when at least
     * one matches.
     */
    private void removeControllerWithUnconfirmedIdentifierFromActiveSystem(String macOfControllerSentData) {
        Collection<Controller> controllersWithMac = getControllersByMacOfAllSystem(macOfControllerSentData);

        Collection<ControllerIdentifier> controllerIdentifiers = new HashSet<>();

        for (Controller controller: controllersWithMac) {
            if (controller.getIdentifier().confirmed && controller.getIdentifier().confirmedUidCreationTime) continue;

            if (controller.getSystemKey().equals(activeSystemKey)) {
                controllerIdentifiers.add(controller.getIdentifier());
            }
        }

        if (controllerIdentifiers.size() > 0) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager removeControllerWithUnconfirmedIdentifierFromActiveSystem() call removeControllers()");
            removeControllers(activeSystemKey, controllerIdentifiers);
        }
    }

    /**
     * Queues a key-setting task that writes the controller's stored identifier to it. A null
     * activeSystem throws in the try below, so no task is queued then.
     */
    private void sendControllerIdentifierToController(Controller controller) {
        SecretKey secretKey ;

        try {
            secretKey = activeSystem.getSecretKey();
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendControllerIdentifierToController() RETURN, Exception = " + ex);
            return;
        }

        String homeNetworkSsid = getHomeNetworkSsidOfActiveSystem();
        String homeNetworkPassword = activeSystem == null ? "" : activeSystem.getHomeNetworkPassword();

        int firmvareVersion = controller.getFirmwareVersion();
        boolean isSupportUIDWith16Bytes = FirmwareHelper.isFirmwareWithControllerIdentifier16Bytes(firmvareVersion);
        // Clearing parameters is never requested from this path.
        boolean supportClearingParameters = false;
        KeySettingTask keyTask = new KeySettingTask(controller.getIdentifier(),
                controller.getMAC(),
                controller.getIdentifier(),
                null,
                true,
                secretKey,
                homeNetworkSsid,
                homeNetworkPassword,
                isSupportUIDWith16Bytes,
                controller.getSystemKey(),
                supportClearingParameters);


        MivoLinLogWriter.getInstance().addLog("ControllersManager sendControllerIdentifierToController() add keyTask, controllerIdentifier = " + controller.getIdentifier() + ", idInSystem =" + controller.getIdInSystem() + ", idOfCreator = " + Converter.bytesToHex(controller.getIdOfCreatorOfIdentifier()));
        TASKS_FOR_SEND_ENCRYPT_MODE.add(keyTask);
    }

    //===RECEIVE CONTROLLER DATA IN ACTIVE SYSTEM PREV IDENTIFIER CONFIRMED
    private void onReceiveControllerId_PrevIdentifierConfirmed(Controller controllerFromDb,
                                                               int idOfControllerSentData,
                                                               byte[] idOfCreatorOfControllerSentData,
                                                               long creationTime,
                                                               int hardwareVersionOfController) {
        // Firmware with 16-byte identifiers also carries a creation time. 8-byte firmware is
        // compared on id and creator only.
        int firmvareVersion = controllerFromDb.getFirmwareVersion();
        if (FirmwareHelper.isFirmwareWithControllerIdentifier16Bytes(firmvareVersion)) {
            onReceiveControllerId_PrevIdentifierConfirmed_Identifier16Bytes(controllerFromDb,
                    idOfControllerSentData,
                    idOfCreatorOfControllerSentData,
                    creationTime, hardwareVersionOfController);
        } else {
            onReceiveControllerId_PrevIdentifierConfirmed_Identifier8Bytes(controllerFromDb,
                    idOfControllerSentData,
                    idOfCreatorOfControllerSentData);
        }
    }

    private void onReceiveControllerId_PrevIdentifierConfirmed_Identifier8Bytes(Controller controllerFromDb,
                                                                                int idOfControllerSentData,
                                                                                byte[] idOfCreatorOfControllerSentData) {
        MivoLinLogWriter.getInstance().addLog(
                "ControllersManager onReceiveControllerId_PrevIdentifierConfirmed_Identifier8Bytes()" +
                        " controller mac = " + controllerFromDb.getMAC() +
                        ", idInDb = " + controllerFromDb.getIdentifier() +
                        ", receivedIdInSystem = " + idOfControllerSentData +
                        ", receivedIdOfCreator = " + Converter.bytesToHex(idOfCreatorOfControllerSentData) +
                        ", existIdentifier = " + controllerFromDb.getIdentifier());

        // Same id in system and same creator means the stored controller already matches.
        if (controllerFromDb.getIdInSystem() == idOfControllerSentData
                && controllerFromDb.isEqualCreatorOfIdentifier(idOfCreatorOfControllerSentData)) {
            return;
        } else {

            // The MAC is captured before it is zeroed. The clone below takes over this MAC under
            // the received identifier.
            String macOfControllerFromDb = controllerFromDb.getMAC();

            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager onReceiveControllerId_PrevIdentifierConfirmed_Identifier8Bytes() setEmptyMac for mac = " + macOfControllerFromDb +
                            ", idInDb = " + controllerFromDb.getIdentifier());

            // The stored controller is kept but detached from the MAC by an all-zero address. Its
            // entry remains while the new identity gets its own controller.
            controllerFromDb.setMAC("00:00:00:00:00:00");
            storeControllerAndUpdateCollectionLocalVariable(controllerFromDb);

            // 8-byte firmware reports no creation time, so the clone keeps the stored one.
            cloneControllerAndAddItToActiveSystemWithNewIdentifier(controllerFromDb, macOfControllerFromDb,
                    idOfControllerSentData,
                    idOfCreatorOfControllerSentData,
                    controllerFromDb.getCreationTimeOfIdentifierAsLong()
            );
        }
    }

    private void onReceiveControllerId_PrevIdentifierConfirmed_Identifier16Bytes(Controller controllerFromDb,
                                                                                 int idOfControllerSentData,
                                                                                 byte[] idOfCreatorOfControllerSentData,
                                                                                 long creationTime,
                                                                                 int hardwareVersionOfController) {
        final ControllerIdentifier existIdentifier = controllerFromDb.getIdentifier();

        MivoLinLogWriter.getInstance().addLog(
                "ControllersManager onReceiveControllerId_PrevIdentifierConfirmed_Identifier16Bytes()" +
                        " controller mac = " + controllerFromDb.getMAC() +
                        ", idInDb = " + controllerFromDb.getIdentifier() +
                        ", receivedIdInSystem = " + idOfControllerSentData +
                        ", receivedIdOfCreator = " + Converter.bytesToHex(idOfCreatorOfControllerSentData) +
                        ", existIdentifier = " + controllerFromDb.getIdentifier() +
                        ", creationTimeConfirmed = " + existIdentifier.confirmedUidCreationTime);
        // A stored creation time that was never confirmed is not compared. Either it is taken from
        // the controller or the stored identifier is resent.
        if (existIdentifier.confirmedUidCreationTime) {
            onReceiveWholeConfirmedControllerIdentifier(controllerFromDb,
                    idOfControllerSentData,
                    idOfCreatorOfControllerSentData,
                    creationTime,
                    hardwareVersionOfController);
        } else {
            onReceiveControllerIdentifierWithUnconfirmedCreationTime(controllerFromDb,
                    idOfControllerSentData,
                    idOfCreatorOfControllerSentData,
                    creationTime);
        }
    }

    private void onReceiveWholeConfirmedControllerIdentifier(Controller controllerFromDb,
                                                             int idOfControllerSentData,
                                                             byte[] idOfCreatorOfControllerSentData,
                                                             long creationTime,
                                                             int hardwareVersionOfController) {

        ControllerType controllerType = controllerFromDb.getType();
        // The hardware-version comparison below needs the type, so without it nothing is changed.
        if (controllerType == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveWholeConfirmedControllerIdentifier() RETURN, controlletType == NULL");
            return;
        }

        MivoLinLogWriter.getInstance().addLog(
                "ControllersManager onReceiveWholeConfirmedControllerIdentifier()" +
                        " controller mac = " + controllerFromDb.getMAC() +
                        ", receivedIdInSystem = " + idOfControllerSentData +
                        ", receivedIdOfCreator = " + Converter.bytesToHex(idOfCreatorOfControllerSentData) +
                        ", existIdentifier = " + controllerFromDb.getIdentifier() +
                        ", controller.getCreationTimeOfIdentifierAsLong() = " + Converter.bytesToHex(Converter.longToByteArray_8(controllerFromDb.getCreationTimeOfIdentifierAsLong(), true)) +
                        ", receivedIdCreationTime = " + Converter.bytesToHex(Converter.longToByteArray_8(creationTime, true)));

        // Same id, same creator and same hardware version, but a different creation time. This is
        // treated as the same controller, so its uid is replaced in place and everything keyed by
        // it is rekeyed. If the hardware version differs, the else branch clones it instead.
        if (controllerFromDb.getIdInSystem() == idOfControllerSentData
                && controllerFromDb.isEqualCreatorOfIdentifier(idOfCreatorOfControllerSentData)
                && controllerFromDb.getCreationTimeOfIdentifierAsLong() != creationTime
                && (controllerType.getHardwareVersion() == hardwareVersionOfController)) {
            replaceControllerUid(controllerFromDb,
                    idOfControllerSentData,
                    idOfCreatorOfControllerSentData,
                    creationTime);
        } else if ((controllerFromDb.getIdInSystem() == idOfControllerSentData
                && controllerFromDb.isEqualCreatorOfIdentifier(idOfCreatorOfControllerSentData))
                && controllerFromDb.getCreationTimeOfIdentifierAsLong() == creationTime) {
            // All three parts match: nothing to do.
            return;
        } else {
            // Any other mismatch detaches the stored controller from this MAC. A clone carrying
            // the received creation time is then added (unlike the 8-byte path, which keeps the
            // stored time).
            String macOfControllerFromDb = controllerFromDb.getMAC();

            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager onReceiveWholeConfirmedControllerIdentifier()" +
                            " setEmptyMac for mac = " + macOfControllerFromDb +
                            ", idInDb = " + controllerFromDb.getIdentifier() +
                            ", receivedIdInSystem = " + idOfControllerSentData +
                            ", controller.getIdInSystem() = " + controllerFromDb.getIdInSystem() +
                            ", receivedIdOfCreator = " + Converter.bytesToHex(idOfCreatorOfControllerSentData) +
                            ", receivedIdInSystem = " + Converter.bytesToHex(controllerFromDb.getIdentifier().uid.getCreator()) +
                            ", receivedIdCreationTime = " + creationTime +
                            ", controller.getCreationTimeOfIdentifierAsLon) = " + controllerFromDb.getCreationTimeOfIdentifierAsLong());

            controllerFromDb.setMAC("00:00:00:00:00:00");
            storeControllerAndUpdateCollectionLocalVariable(controllerFromDb);

            cloneControllerAndAddItToActiveSystemWithNewIdentifier(controllerFromDb, macOfControllerFromDb,
                    idOfControllerSentData,
                    idOfCreatorOfControllerSentData,
                    creationTime
            );
        }
    }

    private void replaceControllerUid(Controller controllerFromDb,
                                      int idOfControllerSentData,
                                      byte[] idOfCreatorOfControllerSentData,
                                      long creationTime) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager replaceControllerUid()" +
                " controller mac = " + controllerFromDb.getMAC() +
                ", idInDb = " + controllerFromDb.getIdentifier() +
                ", receivedIdInSystem = " + idOfControllerSentData +
                ", receivedIdOfCreator = " + Converter.bytesToHex(idOfCreatorOfControllerSentData) +
                ", existIdentifier = " + controllerFromDb.getIdentifier() +
                ", controller.getCreationTimeOfIdentifierAsLong() = " + Converter.bytesToHex(Converter.longToByteArray_8(controllerFromDb.getCreationTimeOfIdentifierAsLong(), true)) +
                ", receivedIdCreationTime = " + Converter.bytesToHex(Converter.longToByteArray_8(creationTime, true)));
        // The old identifier is cloned before anything changes. It must still describe the
        // previous key when other entities are rekeyed.
        ControllerIdentifier oldIdentifier = ControllerIdentifierUtils.cloneIdentifier(controllerFromDb.getIdentifier());

        ControllerUid controllerUid =
                new ControllerUid(idOfControllerSentData,
                        idOfCreatorOfControllerSentData,
                        creationTime);
        // Only the uid changes. The system key, both confirmation flags and the database id are
        // kept.
        ControllerIdentifier newIdentifier =
                new ControllerIdentifier(oldIdentifier.systemKey,
                        controllerUid,
                        oldIdentifier.confirmed,
                        oldIdentifier.confirmedUidCreationTime,
                        oldIdentifier.idInDb);

        MivoLinLogWriter.getInstance().addLog("ControllersManager replaceControllerUid() newIdentifier = " + newIdentifier);

        // Other entities are rekeyed before the controller takes the new identifier and is stored.
        Control.getInstance().replaceKeysOfAllEntitiesByNewControllerIdentifier(oldIdentifier, newIdentifier);

        controllerFromDb.setIdentifier(newIdentifier);
        storeControllerAndUpdateCollectionLocalVariable(controllerFromDb);
    }

    private void onReceiveControllerIdentifierWithUnconfirmedCreationTime(Controller controllerFromDb,
                                                                          int idOfControllerSentData,
                                                                          byte[] idOfCreatorOfControllerSentData,
                                                                          long creationTime) {
        // A zero creation time means the controller has none yet, so the stored identifier is sent
        // to it instead of being overwritten.
        if (creationTime == 0) {

            sendControllerIdentifierToController(controllerFromDb);
        } else {
            saveReceivedControllerIdentifierWithTime(controllerFromDb,
                    idOfControllerSentData,
                    idOfCreatorOfControllerSentData,
                    creationTime);
        }
    }

    private void saveReceivedControllerIdentifierWithTime(Controller controllerFromDb,
                                                          int idOfControllerSentData,
                                                          byte[] idOfCreatorOfControllerSentData,
                                                          long creationTime) {
        // The received id, creator and time are accepted, and both confirmation flags are set.
        // Later packets from this controller then take the confirmed path.
        ControllersHelper.setIdentifierDataWithTime(controllerFromDb,
                idOfControllerSentData,
                idOfCreatorOfControllerSentData,
                true,
                creationTime,
                true);

        storeControllerAndUpdateCollectionLocalVariable(controllerFromDb);
    }

	/**
	 * Creates a copy of the creator controller under a new identifier in the same system. The copy
	 * gets the given MAC, default channels and default parameters, and it replaces any controller
	 * of the active system with that MAC.
	 */
	private void cloneControllerAndAddItToActiveSystemWithNewIdentifier(Controller creatorController, String MAC, int idInSystem2, byte[] idOfCreator2, long creationTimeSeconds2){
        ControllerIdentifier creatorControllerIdentifier = creatorController.getIdentifier();
        MivoLinLogWriter.getInstance().addLog("ControllersManager cloneControllerAndAddItToActiveSystemWithNewIdentifier() new ControllerUid() idInSystem = " + idInSystem2 + ", idOfCreator = " + Converter.bytesToHex(idOfCreator2) + ", mac = " + MAC + ", sourceIdentifier = " + creatorControllerIdentifier);
        ControllerUid receivedControllerIdentifier = new ControllerUid(idInSystem2, idOfCreator2, creationTimeSeconds2);
        ControllerIdentifier newControllerIdentifier = new ControllerIdentifier(creatorControllerIdentifier.systemKey, receivedControllerIdentifier, true, false, -2);
        MivoLinLogWriter.getInstance().addLog("ControllersManager cloneControllerAndAddItToActiveSystemWithNewIdentifier() identifier = " + newControllerIdentifier + ", call new Controller()");
        Controller clonedController = new Controller(creatorController.asNetworkDevice(), newControllerIdentifier, creatorController.getHomeNetworkSsidHash(), creatorController.getHomeNetworkPasswordHash(), creatorController.getHomeNetworkData(), creatorController.getPartnerId(), creatorController.getMacNetInterface());
        clonedController.setMAC(MAC);
        clonedController.setChannels(ControllersChannelsBuilder.buildDefaultChannels(clonedController.getType()));
        // Channel ids are assigned under the set's lock so the activated controllers passed
        // alongside do not change while ids are chosen.
        synchronized (ALL_ACTIVATED_CONTROLLERS){
            Set<Controller> clonedControllerInSet = new HashSet<>(Collections.singletonList(clonedController));
            ControllersHelper.setIdForChannelsWithoutId(clonedControllerInSet, ALL_ACTIVATED_CONTROLLERS);
        }
        clonedController.setParameters(ControllerParametersBuilder.build(clonedController.getType()));
        createGuardZonesIfNecessary(clonedController);
        // Looked up before the add so the set keeps a single controller per MAC after the
        // replacement.
        Controller prevControllerWithMac = getControllerOfActiveSystemByMac(MAC);
        // The remove and the add happen under one lock so other synchronized code never sees both
        // controllers or neither.
        synchronized (ALL_ACTIVATED_CONTROLLERS){
            if(prevControllerWithMac != null) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager cloneControllerAndAddItToActiveSystemWithNewIdentifier() ALL_ACTIVATED_CONTROLLERS remove prevControllerWithMac = " + prevControllerWithMac.getIdentifier());
                ALL_ACTIVATED_CONTROLLERS.remove(prevControllerWithMac);
            }
            ALL_ACTIVATED_CONTROLLERS.add(clonedController);
        }
        storeControllerInDb(clonedController);
        // Read back by MAC after storing, so Control is notified with the controller the set
        // actually holds.
        Controller addedController = getControllerOfActiveSystemByMac(MAC);
        MivoLinLogWriter.getInstance().addLog("ControllersManager cloneControllerAndAddItToActiveSystemWithNewIdentifier() call onControllerAdded()");
        Control.getInstance().onControllerAdded(addedController);
	}

	/**
	 * Confirms a controller's identifier. The new identifier keeps the system key and the idInDb.
	 * The IP map, Control and the database are updated with both the old and new identifier before
	 * the controller object itself gets the new data.
	 */
	private void onReceiveControllerId_PrevIdentifierUnconfirmed(Controller controller, int receivedIdInSystem, byte[] receivedIdCreator, long creationTimeSeconds){
		MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerId_PrevIdentifierUnconfirmed() receivedIdInSystem = " + receivedIdInSystem + ", receivedIdCreator = " + Converter.bytesToHex(receivedIdCreator) + ", stored controller mac = " + controller.getMAC() + ", idInSystem = " + controller.getIdentifier() + ", idOfCreator = " + Converter.bytesToHex(controller.getIdOfCreatorOfIdentifier()) + ", creationTime = " + Converter.bytesToHex(Converter.longToByteArray_8(creationTimeSeconds, true)));
		ControllerIdentifier unconfirmedIdentifier = controller.getIdentifier();

		MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerId_PrevIdentifierUnconfirmed() new ControllerUid(), idInSystem = " + receivedIdInSystem + ", idOfCreator = " + Converter.bytesToHex(receivedIdCreator));
		ControllerUid controllerId = new ControllerUid(receivedIdInSystem, receivedIdCreator, creationTimeSeconds);
		ControllerIdentifier confirmedIdentifier = new ControllerIdentifier(controller.getSystemKey(), controllerId, true, true, controller.getIdInDb());  //- keeps the idInDb of the stored controller
		updateControllerIdentifierForIp(unconfirmedIdentifier, confirmedIdentifier);
		MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerId_PrevIdentifierUnconfirmed() confirmedIdentifier = " + confirmedIdentifier + ", idInDb = " + unconfirmedIdentifier.idInDb + ", unconfirmedIdentifier = " + unconfirmedIdentifier + ", idInDb = " + unconfirmedIdentifier.idInDb);
		Control.getInstance().onConfirmControllerUid(unconfirmedIdentifier, confirmedIdentifier);

		ControllersDbManager.getInstance().updateControllerIdentifier(unconfirmedIdentifier, confirmedIdentifier);
		// Firmware with 16-byte identifiers also stores the creation time. Other firmware keeps
		// only the id in system and the creator id.
		if(FirmwareHelper.isFirmwareWithControllerIdentifier16Bytes(controller.getFirmwareVersion())) {
			ControllersHelper.setIdentifierDataWithTime(controller, receivedIdInSystem, receivedIdCreator, true, creationTimeSeconds, true);
		}
		else
		{
			ControllersHelper.setIdentifierData(controller, receivedIdInSystem, receivedIdCreator, true);
		}
		MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerId_PrevIdentifierUnconfirmed() call onControllerAdded()");
		Control.getInstance().onControllerAdded(controller);
	}

	/**
	 * Moves the IP entry from the unconfirmed to the confirmed identifier. If the unconfirmed
	 * identifier has no IP, the map is left unchanged.
	 */
	private void updateControllerIdentifierForIp(ControllerIdentifier unconfirmedIdentifier, ControllerIdentifier confirmedIdentifier){
		synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
			byte[] ip = null;
			Set<ControllerIdentifier> identifiers = IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.keySet();
			for (ControllerIdentifier identifier : identifiers) {
				if (identifier.equals(unconfirmedIdentifier)) {
					ip = IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.get(identifier);
				}
			}
			if (ip != null) {
				// The old key is removed before the new one is put, so the map never holds the
				// same IP under both identifiers.
				IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.remove(unconfirmedIdentifier);
				IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.put(confirmedIdentifier, ip);
			}
		}
	}

    /**
     * Command types other than 0, 1 and 4 are ignored.
     */
    private void handleServiceCommandByCommandType(ControllerIdentifier controllerIdentifier, byte commandType, byte[] updData){
        //- 0: reset, 1: system info, 4: time set
        switch (commandType){
            case 0: onResetController(controllerIdentifier);
                    break;
            case 1: onGetSystemInfoOfController(controllerIdentifier, updData);
                    break;
            case 4: onSentTimeToController(controllerIdentifier);
        }
    }

    /**
     * After the time is set, system info is requested again from the same controller.
     */
    private void onSentTimeToController(ControllerIdentifier controllerIdentifier){
        Control.getInstance().onSetTimeToController(controllerIdentifier);
        getSystemInfoOfController(controllerIdentifier);
    }

    /**
     * The controller is disabled before Control is notified, so listeners already see the disabled
     * state.
     */
    private void onResetController(ControllerIdentifier controllerIdentifier){
        MivoLinLogWriter.getInstance().addLog("ControllersManager onResetController() controllerIdentifier = " + controllerIdentifier);
        setControllerState(controllerIdentifier, NetworkDevice.State.Disable);
        Control.getInstance().onResetController(controllerIdentifier);
    }

	/**
	 * Any parse error is logged and stops the remaining fields. Fields handled before the error
	 * stay applied. Configuration and access table times are read for every firmware. IP data and
	 * UTC offset are read only for a known controller whose firmware sends them.
	 */
	private void onGetSystemInfoOfController(ControllerIdentifier controllerIdentifier, byte[] infoData){
		try {
			long configTimeOfController = UDPPacket_v1.getConfigurationTimeFromSystemInfo(infoData);   //- get config time from answer on SYSTEM_INFO command
			onReceiveConfigurationTimeFromController(controllerIdentifier, configTimeOfController);
			long accessTableTimeOfController = UDPPacket_v1.getAccessTableTimeFromSystemInfo(infoData);   //- get access table time from answer on SYSTEM_INFO command
			onReceiveAccessTableTimeFromController(controllerIdentifier, accessTableTimeOfController);
			Controller controller = getControllerByIdentifier(controllerIdentifier);
			if(controller !=  null && FirmwareHelper.isFirmwareWithStaticIp(controller.getFirmwareVersion())){
				IpData ipDataOfFirmware = UDPPacket_v1.getIpDataFromSystemInfo(infoData);
				onReceiveIpDataFromController(controllerIdentifier, ipDataOfFirmware);
			}
			if(controller != null && FirmwareHelper.isFirmwareWithUtcOffsetAtAnswer(controller.getFirmwareVersion())){
				int utcOffsetOfController = UDPPacket_v1.getUtcOffsetMinutesFromSystemInfo(infoData);   //- get utc offset from answer on SYSTEM_INFO command
				onReceiveUtcOffsetFromController(controllerIdentifier, utcOffsetOfController);
			}
			if (controller != null) {
				String macNetFromMesh = UDPPacket_v1.getMacNetFromSystemInfo(infoData);
				// An empty string means the answer carries no MAC_NET, and the stored value is
				// kept.
				if(macNetFromMesh.length() > 0){
					onReceiveMacNetFromController(controllerIdentifier, macNetFromMesh);
				}
			}
		} catch (Exception e){
			MivoLinLogWriter.getInstance().addLog("ControllersManager onGetSystemInfoOfController() Exception = " + e);
		}
	}

    private void onReceiveIpDataFromController(ControllerIdentifier controllerIdentifier, IpData ipData){
		MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveIpDataFromController() controllerIdentifier = " + controllerIdentifier + ", ipData = " + ipData);
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if(controller == null) return;
        controller.setIpData(ipData);
    }

	private void onReceiveUtcOffsetFromController(ControllerIdentifier controllerIdentifier, int utcOffsetMinutes){
		MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveUtcOffsetFromController() controllerIdentifier = " + controllerIdentifier + ", utcOffsetMinutes = " + utcOffsetMinutes);
		ControllerUtcOffsetManager.getInstance().setUtcOffset(controllerIdentifier, utcOffsetMinutes);
	}

	private void onReceiveMacNetFromController(ControllerIdentifier controllerIdentifier, String macNetInterface){
		MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveMacNetFromController() controllerIdentifier = " + controllerIdentifier + ", MAC_NET = " + macNetInterface);
		Controller controller = getControllerByIdentifier(controllerIdentifier);
		controller.setMacNetInterface(macNetInterface);
	}

	/**
	 * The controlling type switches to Direct before the packet is checked, so a dropped packet
	 * still changes it.
	 */
	private void handleCommandStatistics(UDPPacket updPacket){
		controllingType = ControllingType.Direct;
		int idUpdPacket = updPacket.getRequestPacketId();
		final String MAC = updPacket.getResponseMac();
		if(!isUpdPacketOfActiveSystem(updPacket)){   //- packets of controllers of another system are skipped
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandStatistics() RETURN, updPacket of not active system");
			return;
		}
		// Statistics packets that arrive while no download is running are dropped.
		if(!gettingStatistics){
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandStatistics() RETURN, gettingStatistics == false");
			return;
		}
		ControllerIdentifier controllerIdentifier = getIdentifierOfControllerByMacOfActiveSystem(MAC);
		onReceiveDataFromController(controllerIdentifier);
		handleInfoOfController(controllerIdentifier, updPacket);
		ControllerTask curTask = ControllerTaskHelper.getTaskByPacketIdAndControllerIdentifier(tasksEncryptModeWaitingAnswer, idUpdPacket, controllerIdentifier, -17);

		if (curTask == null){
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandStatistics() curTask = NULL");
		}
		else {
			if (idUpdPacket != curTask.getUdpPacketId()) return;
            curTask.setConfirmed(true);
			int packetsCount = updPacket.getCountPacketsStatistics();
			int packetNumber = updPacket.getCountPacketsNumber();
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandStatistics() packetsCount = " + packetsCount + ", packetNumber = " + packetNumber);
			// A number outside 0..packetsCount-1 (for example 4 of 4) aborts the whole download
			// rather than just skipping the packet.
			if (packetNumber >= packetsCount){
				MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandStatistics() RETURN, packetNumber = " + packetNumber + ", packetsCount = " + packetsCount + ", call onFailedReceiveStatistics()");
				onStatisticsReceivedFailed(controllerIdentifier);
				return;
			}
			// Statistics packets are accepted strictly in order. The counter starts at -1, so the
			// first accepted packet is 0. With prev = 2, packet 3 is taken, a repeated 3 gives 0
			// and packet 5 gives 3; both are dropped without ending the download.
			int numberToCheck = packetNumber - mPrevStatisticPacketNumber;
			if (numberToCheck != 1){
				MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandStatistics() RETURN, packetNumber = " + packetNumber + ", mPrevStatisticPacketNumber = " + mPrevStatisticPacketNumber);
				return;
			}
			mPrevStatisticPacketNumber = packetNumber;
			handleReceivedStatisticsData(updPacket.getDataOfStatistics());
			// Packets are numbered from 0, so with packetsCount = 4 the download completes on
			// packet 3.
			boolean isStatisticsGot = packetNumber == packetsCount - 1;
			if (isStatisticsGot){
				onStatisticsReceivedSuccess(controllerIdentifier);
			}
			else {
				Controller controller = getControllerByIdentifier(controllerIdentifier);
				if (controller == null){
					MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandStatistics() RETURN, controller == null, controllerIdentifier = " + controllerIdentifier + ", call onStatisticsReceivedFailed");
					onStatisticsReceivedFailed(controllerIdentifier);
				}

				IStatisticsGetCallback callback = mStatisticsCallbacks.get(controllerIdentifier);
				if (callback != null){
					callback.onReceiveStatisticsPacket(packetNumber, packetsCount);
				}

				// The flag is checked again after the callback, so a download that has ended in
				// the meantime sends no further request.
				if (!gettingStatistics){
					MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandStatistics() RETURN 2, gettingStatistics == false");
					return;
				}
				// Each accepted packet triggers the request for the next one, so only one request
				// is outstanding at a time.
				sendStatisticsRequest(controller, packetNumber + 1);
			}
		}
	}

	/**
	 * Each piece of information is read only when the controller supports it. Otherwise the answer
	 * is not parsed for it.
	 */
	private void handleInfoOfController(ControllerIdentifier controllerIdentifier, UDPPacket updPacket){
		if(canGetTimeInControllerFromAnswer(controllerIdentifier)) {
			long timeInController  = isMeshConnectionByAnotherController(controllerIdentifier) ? updPacket.getTimeInController_Mesh() : updPacket.getTimeInController();   //- a mesh connection through another controller has its own time position in the answer
			onReceiveTimeInController(controllerIdentifier, timeInController);
		}
        if(canGetWiFiLevelInControllerFromAnswer(controllerIdentifier)) {
            int wiFiLevelInController = updPacket.getWiFiLevelInController();
            onReceiveWiFiLevelInController(controllerIdentifier, wiFiLevelInController);
        }
        LinkedHashMap<String, Integer> meshPath = new LinkedHashMap<>();
        if(canGetMeshPathFromAnswer(controllerIdentifier)){
            meshPath = updPacket.getMeshPath();
            onReceiveMeshPath(controllerIdentifier, meshPath);
        }
	}

	private void handleReceivedStatisticsData(byte[] data){
		mStatisticsData.add(data);
	}

	/**
	 * State is reset before the callback runs. The callback gets the collected list, and the field
	 * then points to a new list, so later downloads do not change what the callback received.
	 */
	private void onStatisticsReceivedSuccess(ControllerIdentifier controllerIdentifier){
		gettingStatistics = false;
		mPrevStatisticPacketNumber = -1;
		IStatisticsGetCallback callback = mStatisticsCallbacks.get(controllerIdentifier);
		if (callback != null){
			callback.onStatisticsGotSuccess(controllerIdentifier, mStatisticsData);
		}
		mStatisticsData = new ArrayList<>();
		mStatisticsCallbacks.remove(controllerIdentifier);
	}

	/**
	 * Collected packets are discarded before the callback, so a failure never delivers partial
	 * data.
	 */
	private void onStatisticsReceivedFailed(ControllerIdentifier controllerIdentifier){
		gettingStatistics = false;
		mPrevStatisticPacketNumber = -1;
		mStatisticsData = new ArrayList<>();
		IStatisticsGetCallback callback = mStatisticsCallbacks.get(controllerIdentifier);
		if (callback != null){
			callback.onStatisticsGotFailed(controllerIdentifier);
		}
		mStatisticsCallbacks.remove(controllerIdentifier);
	}

	/**
	 * The getting flag is cleared before listeners are notified, so they can start a new
	 * configuration request.
	 */
	private void onFailedGetConfigFromController(ControllerIdentifier controllerIdentifier){
		configGetting = false;
		Control.getInstance().onFailedGetConfigFromController();
		ControlScenarios.getInstance().onConfigGettingFailed(controllerIdentifier);
	}

    /**
     * Maps the failed timer command to the matching failure notification. Unknown command types
     * are only logged.
     */
    private void onFailSendBlockEntitiesTask(BlockEntitiesTask task){
        int commandType = task.getCommandType();
        MivoLinLogWriter.getInstance().addLog("ControllersManager onFailSendBlockEntitiesTask() commandType = " + commandType);
        //- 0: get timers, 1: add timer, 2: update timer, 3: delete timers
        switch (commandType){
            case 0:ControlTimers.getInstance().onFailGetTimers(task.getControllerIdentifier()); break;
            case 1:ControlTimers.getInstance().onFailAddTimer(task.getControllerIdentifier()); break;
            case 2:
                LinkedHashSet<ControllerTimer> timers = task.getControllerTimers();
                // An update reports the number of the first timer in the set, or -1 when the set
                // is null or empty.
                byte number = timers == null || timers.size() == 0 ? (byte)-1 : timers.iterator().next().getNumber();
                ControlTimers.getInstance().onFailUpdateTimer(task.getControllerIdentifier(), number);
                break;
            case 3: ControlTimers.getInstance().onFailDeleteTimers(task.getControllerIdentifier()); break;
            default:MivoLinLogWriter.getInstance().addLog("ControllersManager onFailSendBlockEntitiesTask() UNDEFINED commandType = " + commandType);
        }
    }

	/**
	 * Packets from controllers outside the active system are dropped after the controlling type
	 * has been set. Command types other than 0 to 3 are ignored.
	 */
	private void handleCommandChannelsSettings(UDPPacket updPacket){
		controllingType = ControllingType.Direct;
        final String AND_MAC = updPacket.getResponseMac();
        if(!isUpdPacketOfActiveSystem(updPacket)){
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandChannelsSettings() updPacket of not active system");
            return;
        }
        ControllerIdentifier controllerIdentifier = getIdentifierOfControllerByMacOfActiveSystem(AND_MAC);
        onReceiveDataFromController(controllerIdentifier);
        handleInfoOfController(controllerIdentifier, updPacket);
        byte commandType_ChannelsActivationResetGetChannelConfig = updPacket.getTypeOfActivationChannelCommand();
        MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandChannelsSettings() commandType = " + commandType_ChannelsActivationResetGetChannelConfig);
        //- 0, 1, 3: activation or reset results, 2: groups info
        switch (commandType_ChannelsActivationResetGetChannelConfig){
            case 0:
            case 1:
            case 3: handleCommandChannelsSettings_ChannelsActivationOrResetResults(controllerIdentifier); break;
            case 2: handleCommandChannelsSettings_GroupsInfo(updPacket, controllerIdentifier); break;
        }
	}

    /**
     * An unknown controller is dropped without a log entry, unlike in
     * handleGroupsDataFromController().
     */
    private void handleCommandChannelsSettings_GroupsInfo( UDPPacket updPacket,
                                                           ControllerIdentifier controllerIdentifier )
    {
        Controller controller = getControllerByIdentifier( controllerIdentifier );

        if ( controller == null )
        {
            return;
        }

        // The helper depends on the controller type, so packet parsing follows that type's layout.
        ControllerHelperRfIrBase helper = ControllersHelpersFactory.getRfIrHelper( controller.getType() );

        LinkedHashMap<Integer, Byte> groupsNumbersByChannelsNumbers = updPacket.getGroupsIdsByChannelsNumbers( helper );
        LinkedHashMap<Byte, Integer> codesOfGroupsTypesByGroupsNumbers = updPacket.getCodesOfGroupsTypesByGroupsNumbers( helper );
        LinkedHashMap<Integer,Boolean>  isInChannelTypeByChannelsNumbers = updPacket.getIsInChannelTypeByChannelsNumbers( helper );
        LinkedHashMap<Integer, Boolean> isChannelAddedByChannelsNumbers = updPacket.getIsChannelAddedByChannelsNumbers( helper );

        MivoLinLogWriter.getInstance().addLog( "ControllersManager handleCommandChannelsSettings_GroupsInfo() " +
                "controllerIdentifier = " + controllerIdentifier + ", mac = " + controller.getMAC() +
                ", groupsNumbersByChannelsNumbers = " + groupsNumbersByChannelsNumbers +
                ", codesOfGroupsTypesByGroupsNumbers = " + codesOfGroupsTypesByGroupsNumbers +
                ", isInChannelTypeByChannelsNumbers = " + isInChannelTypeByChannelsNumbers +
                ", isChannelAddedByChannelsNumbers = " + isChannelAddedByChannelsNumbers
        );

        handleGroupsDataFromController( controllerIdentifier, groupsNumbersByChannelsNumbers, codesOfGroupsTypesByGroupsNumbers, isInChannelTypeByChannelsNumbers, isChannelAddedByChannelsNumbers );
    }

    private void handleGroupsDataFromController( final ControllerIdentifier controllerIdentifier,
                                                 final LinkedHashMap<Integer, Byte> groupsNumbersByChannelsNumbers,
                                                 LinkedHashMap<Byte, Integer> codesOfGroupsTypesByGroupsNumbers,
                                                 Map<Integer, Boolean>  isInChannelTypeByChannelsNumbers,
                                                 Map<Integer, Boolean> isChannelAddedByChannelsNumbers
    )
    {
        Controller controller = getControllerByIdentifier( controllerIdentifier );

        if ( controller == null )
        {
            MivoLinLogWriter.getInstance().addLog( "ControllersManager handleGroupsDataFromController() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier );
            return;
        }

        LinkedHashSet<OnChannelsAndParamsChangeListener> listenersForController = getChannelListeners( controllerIdentifier );

        // This runs before the group handling, so the parameters sent next already carry the
        // deactivations.
        boolean anyChannelsNonActive = setChannelsAsNotActivatedForNotAddedChannels( controller, isChannelAddedByChannelsNumbers );
        if ( anyChannelsNonActive )
        {
            // каналы, не добавленные в контроллер, сняты с активации — отправляем обновлённые параметры
            Map<Integer,Integer> controllerParams = ControllersParametersHelper.getParamsAsMap( controller.getParameters() );
            MivoLinLogWriter.getInstance().addLog( "ControllersManager handleGroupsDataFromController() call sendOnlyHardwareParamsValues() controllerIdentifier = " + controllerIdentifier + ", mac = " + controller.getMAC() + ", params = " + controllerParams );
            sendOnlyHardwareParamsValues( controllerIdentifier, controllerParams );
        }

        // The extended map is used both for creating groups and for the type lookup below, so both
        // steps see the same set of groups.
        LinkedHashMap<Byte, Integer> codesOfGroupsTypesByGroupsNumbers_withAdditional = ChannelsGroupHelper.setChannelGroupStandardForAbsentTypes( codesOfGroupsTypesByGroupsNumbers, groupsNumbersByChannelsNumbers );

        LinkedHashSet<String> keysOfNewChannelsGroups = ChannelsGroupsManager.getInstance().addChannelsGroupsIfNecessaryAndReturnKeysOfNewGroups_GateRf( controller, activeSystemKey,
                                                                                                                                                          codesOfGroupsTypesByGroupsNumbers_withAdditional, groupsNumbersByChannelsNumbers );
        // если созданы группы, то надо сохранить контроллер и оповестить слушателей
        if ( keysOfNewChannelsGroups.size() > 0 )
        {
            MivoLinLogWriter.getInstance().addLog( "ControllersManager handleGroupsDataFromController() keysOfNewChannelsGroups.size = " + keysOfNewChannelsGroups.size() );
            storeControllerInDb( controller );

            // Null entries in the listener set are skipped here and in the loops below.
            for ( final OnChannelsAndParamsChangeListener listener: listenersForController )
            {
                if ( listener != null )
                {
                    Control.getInstance().onAddedChannelsGroups( listener, keysOfNewChannelsGroups );
                }
            }
        }

        Collection<String> keysOfFailedGroups = ChannelsGroupsManager.getInstance().getKeysOfFailedGroups_GateRfIf( controller, groupsNumbersByChannelsNumbers, isInChannelTypeByChannelsNumbers, isChannelAddedByChannelsNumbers );
        if ( keysOfFailedGroups.size() > 0 )
        {
            ControllerHelperRfIrBase helper = ControllersHelpersFactory.getRfIrHelper( controller.getType() );
            LinkedHashSet<Integer> numbersOfNotAddedChannels = helper.getNumbersOfNotAddedChannels( controller.getParameters() );
            // From here on the collection holds only groups that could not be recreated. Listeners
            // and the final channel-state request see this reduced set. If every group was
            // recreated, the controller is still stored, but listeners get an empty collection.
            keysOfFailedGroups = ChannelsGroupsManager.getInstance().tryRecreateGroupsWithNotAddedChannelsAndReturnKeysOfNotRecreatedGroups_GateRf( keysOfFailedGroups, numbersOfNotAddedChannels );
            // удаляем из параметров контроллера ключи неудачных групп, которые не удалось пересоздать
            for ( String key: keysOfFailedGroups )
            {
                helper.removeKeyOfChannelsGroup( controller.getParameters(), key );
            }

            storeControllerInDb( controller );

            for ( final OnChannelsAndParamsChangeListener listener: listenersForController )
            {
                if ( listener != null )
                {
                    Control.getInstance().onChannelsGroupsFailed( listener, keysOfFailedGroups );
                }
            }
        }


        LinkedHashMap<Byte, ChannelsGroupType> typesByCodesOfGroupsTypes = ChannelsGroupHelper.getTypesByCodesInMapValues( codesOfGroupsTypesByGroupsNumbers_withAdditional );

        // типы новых групп по их Id
        LinkedHashMap<Byte, ChannelsGroupType> typesByNewGroupsIds = ChannelsGroupsManager.getInstance().getGroupsTypesByIdsOfNewGroups( controller, groupsNumbersByChannelsNumbers, typesByCodesOfGroupsTypes );

        if ( typesByNewGroupsIds.size() > 0 )
        {
            for ( final OnChannelsAndParamsChangeListener listener: listenersForController )
            {
                if ( listener != null )
                {
                    Control.getInstance().onGetIdsOfNewChannelsGroups( listener, controller, typesByNewGroupsIds, groupsNumbersByChannelsNumbers, isInChannelTypeByChannelsNumbers, activeSystemKey );
                }
            }
        }

        // если удалились неудачные группы или добавились новые, запрашиваем состояние каналов
        if ( keysOfFailedGroups.size() > 0 || typesByNewGroupsIds.size() > 0 )
        {
            getChannelsState( controllerIdentifier, true );
        }
    }

    /**
     * A channel missing from the map counts as not added. For example, activated {1, 2} with map
     * {1: true} marks channel 2 not added and unactivated, and returns true. An empty map
     * deactivates every activated channel.
     */
    private boolean setChannelsAsNotActivatedForNotAddedChannels( Controller controller, Map<Integer,Boolean> isChannelAddedByChannelsNumbers )
    {
        ControllerHelperRfIrBase helper = ControllersHelpersFactory.getRfIrHelper( controller.getType() );
        LinkedHashSet<Integer> numbersOfActivatedChannels = helper.getNumbersOfActivatedChannels( controller.getParameters() );
        boolean anyChannelsDeactivated = false;

        for ( Integer channelNumber: numbersOfActivatedChannels )
        {
            if ( channelNumber == null )
            {
                // A null channel number is looked up, and written back, as -1.
                channelNumber = -1;
            }

            Boolean channelIsAdded = isChannelAddedByChannelsNumbers.get( channelNumber );
            channelIsAdded = channelIsAdded == null ? false : channelIsAdded;

            if ( !channelIsAdded )
            {
                anyChannelsDeactivated = true;
                helper.setChannelAsNotAdded( controller.getParameters(), channelNumber );
                helper.setChannelAsUnactivated( controller.getParameters(), channelNumber );
            }
        }

        return anyChannelsDeactivated;
    }

    /**
     * This only starts waiting; the results are handled when they arrive.
     */
    private void handleCommandChannelsSettings_ChannelsActivationOrResetResults( ControllerIdentifier controllerId )
    {
        startWaitForActivationChannelResult( controllerId );
    }

    /**
     * Each call creates a new waiter and overwrites the field; a previous waiter is not stopped
     * here. The flag is set before start(), and only stopWaitForActivationChannelResult() clears
     * it again.
     */
    private void startWaitForActivationChannelResult( ControllerIdentifier controllerId )
    {
        activationChannelWaiter = new ActivationChannelWaiter();
        activationChannelWaiter.setName( "ActivationChannelWaiter" );
        activationChannelWaiter.setControllerIdentifier( controllerId );
        needWorkActivationChannelHandler = true;

        activationChannelWaiter.start();
    }

    private void stopWaitForActivationChannelResult()
    {
        needWorkActivationChannelHandler = false;
    }

    // тип команды: 0 — деактивация, 1 и 3 — активация
    private boolean isChannelsActivationCommandDone( boolean isActivated )
    {
        byte commandType = this.commandTypeForActivationChannel;
        // For example, type 3 with isActivated true gives true, and type 0 with isActivated true
        // gives false. The value is read once into a local, so both checks see the same type.
        return isActivated && ( commandType == 1 || commandType == 3 ) ||
                !isActivated && commandType == 0;
    }

    private void handleResultOfActivationChannelCommand( int channelNumberModel, byte resultsOfActivationChannelCommand )
    {
        // Results for channels outside the current command are ignored. After a reset the array is
        // empty, so late results are dropped as well.
        if ( !CollectionHelper.isArrayContains_Integer( channelsNumbersModelForActivation, channelNumberModel ) )
        {
            MivoLinLogWriter.getInstance().addLog( "ControllersManager handleResultOfActivationChannelCommand() RETURN, channelNumberModel = " + channelNumberModel + ", channelsNumbersModelForActivation = " + Arrays.toString( channelsNumbersModelForActivation ) );
            return;
        }
        MivoLinLogWriter.getInstance().addLog( "ControllersManager handleResultOfActivationChannelCommand() channelNumberModel = " + channelNumberModel + ", result = " + resultsOfActivationChannelCommand );

        // результат: 1 — успешно, 0 — ошибка
        switch ( resultsOfActivationChannelCommand )
        {
            case 1:
            {
                onActivationChannelCommandSuccess( channelNumberModel );
                break;
            }
            case 0:
            {
                onActivationChannelCommandFailed();
                break;
            }
            default:
            {
                MivoLinLogWriter.getInstance().addLog( "ControllersManager handleResultOfActivationChannelCommand() DO NOTHING, channelNumberModel = " + channelNumberModel + ", result = " + resultsOfActivationChannelCommand );
            }
        }

        // The key is cleared only after the switch, because onActivationChannelCommandSuccess()
        // reads it to decide whether to remove the group. It is cleared for every result that
        // reaches this point, including unknown codes, so a later deactivation will not remove
        // that group.
        mKeyOfRemovingChannelsGroup = "";
    }

    private void onActivationChannelCommandSuccess( int channelNumberModel )
    {
        MivoLinLogWriter.getInstance().addLog( "ControllersManager onActivationChannelCommandSuccess() controllerIdentifierForActivationChannel = " + controllerIdentifierForActivationChannel + ", channelsNumbersModelForActivation = " + Arrays.toString( channelsNumbersModelForActivation ) + ", commandTypeForActivationChannel = " + commandTypeForActivationChannel + ", channelNumberModel = " + channelNumberModel);
        Controller controller = getControllerByIdentifier( controllerIdentifierForActivationChannel );

        if ( controller == null )
        {
            MivoLinLogWriter.getInstance().addLog( "ControllersManager onActivationChannelCommandSuccess() RETURN, controller == NULL, controllerIdentifierForActivationChannel = " + controllerIdentifierForActivationChannel );

            return;
        }

        // Results arrive in model numbering, but the group lookup below takes the UI channel
        // number.
        int channelNumberUI = ChannelsHelper.convertModelChannelNumberToUiChannelNumber( channelNumberModel );

        switch ( commandTypeForActivationChannel )
        {
            case 1:
            case 3:
            {
                Control.getInstance().onChannelActivated();

                break;
            }
            case 0:
            {
                Control.getInstance().onChannelDeactivated();

                // если канал деактивирован при удалении его группы, удаляем группу
                ChannelsGroup groupOfChannel = ChannelsGroupsManager.getInstance().getChannelsGroupOfChannel( controllerIdentifierForActivationChannel, channelNumberUI );
                MivoLinLogWriter.getInstance().addLog( "ControllersManager onActivationChannelCommandSuccess() mKeyOfRemovingChannelsGroup = " + mKeyOfRemovingChannelsGroup + ", channelsGroup.key = " + (groupOfChannel == null ? "NULL" : groupOfChannel.key) );
                // The group is removed only when the deactivated channel belongs to the group
                // currently being removed. Other deactivations leave the groups unchanged.
                if ( groupOfChannel != null && groupOfChannel.key.equals( mKeyOfRemovingChannelsGroup ) )
                {
                    MivoLinLogWriter.getInstance().addLog( "ControllersManager onActivationChannelCommandSuccess() call removeChannelsGroupWithOptionalSendCommandToDevice_GateRf()" );

                    removeChannelsGroupWithOptionalSendCommandToDevice_GateRf( controllerIdentifierForActivationChannel, groupOfChannel.key );
                }

                break;
            }
        }

        // The controller is stored for every command type that reaches here, even types that match
        // no case.
        storeControllerInDb( controller );

        resetActivationChannelsObjects();
    }

    /**
     * On failure the controller is not stored, only the pending-command state is reset.
     */
    private void onActivationChannelCommandFailed()
    {
        MivoLinLogWriter.getInstance().addLog( "ControllersManager onActivationChannelCommandFailed() controllerIdentifierForActivationChannel = " + controllerIdentifierForActivationChannel + ", channelsNumbersModelForActivation = " + Arrays.toString( channelsNumbersModelForActivation ) + ", commandTypeForActivationChannel = " + commandTypeForActivationChannel);
        Control.getInstance().onCommandOfActivationChannelFailed();
        resetActivationChannelsObjects();
    }

    /**
     * This does not touch mKeyOfRemovingChannelsGroup; that key is cleared in
     * handleResultOfActivationChannelCommand() instead.
     */
    private void resetActivationChannelsObjects()
    {
        MivoLinLogWriter.getInstance().addLog( "ControllersManager resetActivationChannelsObjects() " );
        controllerIdentifierForActivationChannel = ControllerIdentifierUtils.createUndefined();
        channelsNumbersModelForActivation = new byte[0];
        commandTypeForActivationChannel = -1;
    }

    private void handleCommandChannelsAllowableValues( UDPPacket_v1 updPacket )
    {
        // The controlling type is set before the active-system check, so it changes even for
        // packets that are then ignored.
        controllingType = ControllingType.Direct;

        String mac = ControllersHelper.formatMac( updPacket.getResponseMac() );

        if ( !isUpdPacketOfActiveSystem( updPacket ) )
        {
            MivoLinLogWriter.getInstance().addLog( "ControllersManager handleCommandChannelsAllowableValues() updPacket of not active system" );
            return;
        }

        ControllerIdentifier controllerIdentifier = getIdentifierOfControllerByMacOfActiveSystem( mac );
        onReceiveDataFromController( controllerIdentifier );

        Controller controller = getControllerByIdentifier( controllerIdentifier );

        // The old values are copied before they are removed from the database, so the packet
        // parser can still use them. If the controller is unknown, the old map stays empty.
        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesOfChannels_Old = new LinkedHashMap<>();
        if ( controller != null )
        {
            allowableValuesOfChannels_Old.putAll( controller.getAllowableValuesOfChannels_Str() );
        }

        LinkedHashMap<Integer, String> tagsOfAvailableValuesByChannelsNumbers = ControllersHelper.getDefaultTagsOfAvailableValuesByChannelsNumbers( controller );

        removeAllAllowableChannelsValues_Str( controllerIdentifier );

        saveAllowableChannelsValues_Str( controllerIdentifier, updPacket.getAllowedChannelsValues( allowableValuesOfChannels_Old, tagsOfAvailableValuesByChannelsNumbers ) );
    }

    private void removeAllAllowableChannelsValues_Str( ControllerIdentifier controllerIdentifier )
    {
        String keyForController = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac( controllerIdentifier );

        ControllersDbManager.getInstance().removeAllAllowableChannelsValuesStrOfController( keyForController );
    }

    private void saveAllowableChannelsValues_Str( ControllerIdentifier controllerIdentifier, LinkedHashMap<Integer,ArrayList<ChannelAllowableValue>> valuesOfChannels )
    {
        String keyForController = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac( controllerIdentifier );

        ControllersDbManager.getInstance().saveAllowableChannelsValues_Str( keyForController, valuesOfChannels );

        // The controllers are reloaded after saving, so objects in memory carry the new allowable
        // values.
        updateControllersFromDb();
    }

    @Override
    public void onTryChangeIpDataByUser( ControllerIdentifier controllerIdentifier, IpData ipData )
    {
        if ( getControllerByIdentifier( controllerIdentifier ) == null )
        {
            MivoLinLogWriter.getInstance().addLog( "ControllersManager onTryChangeIpDataByUser() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier );
            return;
        }

        // For a known controller outside the active set, the change is dropped without a log
        // entry. The same holds for the parameter and channel changes below.
        if ( ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains( controllerIdentifier ) )
        {
            sendIpData( controllerIdentifier, ipData );
        }
    }

    @Override
    public void onTryChangeControllerParametersByUser( ControllerIdentifier controllerIdentifier, Map<Integer, Integer> changedParams )
    {
        Controller controller = getControllerByIdentifier( controllerIdentifier );

        if ( controller == null )
        {
            MivoLinLogWriter.getInstance().addLog( "ControllersManager onTryChangeControllerParametersByUser() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier );
            return;
        }

        // Only the changed parameter numbers are taken from the controller, overwritten with the
        // new values, and then filtered to hardware ones. For example, changedParams {5: 1} sends
        // parameter 5 as 1, and only if 5 is a hardware parameter.
        Map<Integer, Integer> onlyHardwareParams = ControllersParametersHelper.getOnlyHardwareParams( ControllersParametersHelper.updateParams( ControllersParametersHelper.getParamsAsMapWithNumbersOnly( controller.getParameters(), changedParams.keySet() ), changedParams ) );

        if ( ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains( controllerIdentifier ) )
        {
            sendOnlyHardwareParamsValues( controllerIdentifier, onlyHardwareParams );
        }
    }

    public void onTryChangeControllerChannelsByUser( ControllerIdentifier controllerIdentifier, Map<Integer, Integer> channelsValues )
    {
        if ( getControllerByIdentifier( controllerIdentifier ) == null )
        {
            MivoLinLogWriter.getInstance().addLog( "ControllersManager onTryChangeControllerChannelsByUser() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier );
            return;
        }

        if ( ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains( controllerIdentifier ) )
        {
            sendChannelsValues( controllerIdentifier, channelsValues, false );
        }
    }

    @Override
    public void onUiParametersChanged( Controller controller, Map<Integer, String> uiParameters )
    {
        Controller storedController = getControllerByIdentifier( controller.getIdentifier() );

        if ( storedController == null )
        {
            return;
        }

        ControllersHelper.setUiParameters( storedController, uiParameters );
        ControllersHelper.setSpeechStatus( storedController, uiParameters );
        storeControllerInDb( controller );
    }

    @Override
    public void onControllerAliasChanged( ControllerIdentifier controllerIdentifier, String alias )
    {
        saveControllerAlias( controllerIdentifier, alias );
    }

    public void saveControllerAlias( ControllerIdentifier controllerIdentifier, String alias )
    {
        Controller controller = getControllerByIdentifier( controllerIdentifier );

        // An unchanged alias skips both the store and the voice-tag thread. A null alias throws a
        // NullPointerException here.
        if ( controller != null && !alias.equals( controller.getAlias() ) )
        {
            controller.setAlias( alias );
            // The controller is stored as a one-element set.
            storeControllersInDb( new HashSet<>( Collections.singletonList( controller ) ) );

            // голосовые метки для нового псевдонима добавляются в отдельном потоке
            new DaemonThread( new Runnable()
            {
                @Override
                public void run()
                {
                    // The thread uses the identifier and alias captured at the time of the call.
                    VoiceData.addNewVoiceTagsForControllerIfNecessary( controllerIdentifier, alias );
                }
            } ).start();
        }
    }

    @Override
    public void onControllerFirmwareChanged( ControllerIdentifier controllerIdentifier, int firmware )
    {
        Control.getInstance().onControllerFirmwareChanged( controllerIdentifier, firmware );
    }

    @Override
    public void onTryChangeAllowedChannelsValuesStrByUser( ControllerIdentifier controllerIdentifier, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValues )
    {
        sendAllowableValuesOfChannels( controllerIdentifier, allowableValues );
    }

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
            ControllerUtcOffsetManager.getInstance().reset();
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

    @Override
    public void onSystemHomeNetworkDataChanged(final String key) {
        // Only a change to the currently active system matters here. Any other key just closes the
        // dialog.
        if (this.activeSystem == null || !this.activeSystemKey.equals(key)) {
            Control.getInstance().stopDialog();
            return;
        }
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(key);
        if (system == null) {
            Control.getInstance().stopDialog();
            return;
        }
        // A system with no controllers still gets its data refreshed below; only the dialog is
        // closed early.
        if (system.getControllersMac().size() == 0) {
            Control.getInstance().stopDialog();
        }
        Control.getInstance().onHomeNetworkDataChanged();
        this.activeSystem = system;
        // The key and SSID are re-read from the updated system because the home network data has
        // just changed.
        this.activeSystemKey = getKeyOfActiveSystem();
        this.homeNetworkSsid = getHomeNetworkSsidOfActiveSystem();
        // Only encrypt mode needs network work. Every other mode ends by closing the dialog.
        if (this.MODE != null && this.MODE.getType() == ModeType.EncryptControlling) {
            // Packet IDs and cached network info belong to the old home network, so they are
            // dropped before any new status request.
            this.UDP_PACKET_IDS_BY_IDS_IN_DB.clear();
            ImWiFiManager.getInstance().clearNetsInfo();
            this.needWaitWiFiScan = true;
            // Runs on a daemon thread so the SSID checks and status requests do not block the
            // caller. In this branch the dialog is not closed here.
            new DaemonThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When the phone is not on the home network, the mode drops to Undefined
                        // first. It is then set back to EncryptControlling in both branches below.
                        if (!ImWiFiManager.getInstance().getSsid().equals(ControllersManager.this.getHomeNetworkSsidOfActiveSystem())) {
                            MivoLinLogWriter.getInstance().addLog("ControllersManager onSystemHomeNetworkDataChanged() call setModeType(ModeType.Undefined)");
                            ControllersManager.this.setModeType(ModeType.Undefined);
                        }
                        // An empty SSID means the system has no home network. All remembered
                        // home-network IPs are dropped, and status is requested from every active
                        // controller of the system.
                        if (ControllersManager.this.getHomeNetworkSsidOfActiveSystem().equals("")) {
                            MivoLinLogWriter.getInstance().addLog("ControllersManager onSystemHomeNetworkDataChanged() 1 call setModeType(ModeType.EncryptControlling)");
                            ControllersManager.this.setModeType(ModeType.EncryptControlling);
                            // The IP map is a plain HashMap, so every access locks on the map
                            // itself.
                            synchronized (ControllersManager.this.IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
                                ControllersManager.this.IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.clear();
                            }
                            LinkedHashSet<Controller> activeControllersOfActiveSystem = null;
                            // Filtered under the same lock that removeController and
                            // removeControllers hold while removing entries.
                            synchronized (ControllersManager.this.ALL_ACTIVATED_CONTROLLERS) {
                                activeControllersOfActiveSystem = ControllersHelper.getControllersOfSystemBySystemKey(ControllersManager.this.ALL_ACTIVATED_CONTROLLERS, ControllersManager.this.activeSystemKey);
                            }
                            ControllersManager.this.getControllersStatus(activeControllersOfActiveSystem);
                        } else {
                            ImWiFiManager.getInstance().clearNetsInfo();
                            ControllersManager.this.needWaitWiFiScan = true;
                            MivoLinLogWriter.getInstance().addLog("ControllersManager onSystemHomeNetworkDataChanged() 2 call setModeType(ModeType.EncryptControlling)");
                            ControllersManager.this.setModeType(ModeType.EncryptControlling);
                            // If the active controller's own WiFi is visible, only that controller
                            // is asked. Otherwise the home network is scanned for controllers.
                            if (ControllersManager.this.activeController != null && ControllersManager.this.isWiFiOfControllerAvailable(ControllersManager.this.activeController.getIdentifier())) {
                                ControllersManager.this.getControllerStatus(ControllersManager.this.activeController.getIdentifier());
                            } else {
                                ControllersManager.this.scanAvailableControllersInHomeNetwork(ControllersManager.this.getHomeNetworkSsidOfActiveSystem());
                            }
                            // Off the home network the stored IPs cannot be used, so they are
                            // cleared and every active controller of the system is asked for
                            // status.
                            if (!ImWiFiManager.getInstance().getSsid().equals(ControllersManager.this.getHomeNetworkSsidOfActiveSystem())) {
                                synchronized (ControllersManager.this.IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
                                    ControllersManager.this.IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.clear();
                                }
                                LinkedHashSet<Controller> activeControllersOfActiveSystem2 = null;
                                synchronized (ControllersManager.this.ALL_ACTIVATED_CONTROLLERS) {
                                    activeControllersOfActiveSystem2 = ControllersHelper.getControllersOfSystemBySystemKey(ControllersManager.this.ALL_ACTIVATED_CONTROLLERS, ControllersManager.this.activeSystemKey);
                                }
                                ControllersManager.this.getControllersStatus(activeControllersOfActiveSystem2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MivoLinLogWriter.getInstance().addLog("ControllersManager onSystemHomeNetworkDataChanged() Thread, Exception = " + e);
                    }
                }
            }).start();
            return;
        }
        Control.getInstance().stopDialog();
    }

    @Override
    public void updateActiveSystem(final ControllersSystem_v2 system) {
        onActiveSystemChanged(system);
    }

    @Override
    public void onRemoveControllersFromSystem(ControllersSystem_v2 systemOfControllers, Collection<ControllerIdentifier> identifiers) {
        Control.getInstance().onControllersRemovingFromSystemStarted(identifiers);
        MivoLinLogWriter.getInstance().addLog("ControllersManager onRemoveControllersFromSystem() call setModeType(ModeType.EncryptControlling)");
        setModeType(ModeType.EncryptControlling);
        // Starts a new MAC set for this removal run. Each key-setting call below adds the
        // formatted MAC of its controller.
        this.controllersMacsSetKey = new HashSet();
        final Set<ControllerIdentifier> controllerIdentifiersWhichWillNotResetted = new HashSet();
        if (ControllersPermissionsHelper.isAddRemoveControllersPermission(systemOfControllers.getPermissions())) {
            // Iterates over a copy, so changes made to the caller's collection during removal do
            // not affect the loop.
            for (final ControllerIdentifier controllerIdentifier : new HashSet<>(identifiers)) {
                // Cleared before each identifier so that a confirmation left over from the
                // previous controller is not counted for this one.
                this.controllerReset = false;
                Controller tmpController = getControllerByIdentifier(controllerIdentifier);
                // A zero MAC means the controller counts as already reset
                if (tmpController == null || !tmpController.getMAC().equals("00:00:00:00:00:00")) {
                    new DaemonThread(new Runnable() {
                        @Override
                        public void run() {
                            ControllersManager.this.resetController(systemOfControllers, controllerIdentifier);
                        }
                    }).start();
                    // Blocks the calling thread until the reset started just above is confirmed or
                    // 1.5 s pass. Controllers are handled one after another, so removing three
                    // unconfirmed controllers can hold this thread for about 4.5 s.
                    waitingResetController();
                } else {
                    this.controllerReset = true;
                }
                // Unconfirmed controllers stay in the system and are reported back as not reset.
                // Confirmed ones are removed one at a time.
                if (this.controllerReset) {
                    removeControllers(systemOfControllers.getKey(), Collections.singleton(controllerIdentifier));
                } else {
                    controllerIdentifiersWhichWillNotResetted.add(controllerIdentifier);
                }
            }
        }
        // Keeps the caller's order. Anything not listed as unreset is reported as successfully
        // reset.
        Set<ControllerIdentifier> controllerIdentifiersSuccessfullyResetted = new LinkedHashSet(identifiers);
        controllerIdentifiersSuccessfullyResetted.removeAll(controllerIdentifiersWhichWillNotResetted);
        Control.getInstance().onControllersRemovingFromSystemFinished(controllerIdentifiersSuccessfullyResetted, controllerIdentifiersWhichWillNotResetted);
    }

    private void resetController(ControllersSystem_v2 systemOfControllers, ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager resetController() controllerIdentifier = " + controllerIdentifier);
        // A null key marks the task as a reset; setKeyForController sets controllerResetted from
        // it.
        setKeyForController(systemOfControllers, controllerIdentifier, null);
    }

    // Waits up to 1.5 s until the controller reset is confirmed
    private void waitingResetController() {
        long finishTime = System.currentTimeMillis() + 1500;
        // Polls every 50 ms, so about 30 checks at most. The loop ends as soon as controllerReset
        // turns true. An interrupt is only printed and does not end the wait early.
        for (long currentTime = System.currentTimeMillis(); !this.controllerReset && finishTime > currentTime; currentTime = System.currentTimeMillis()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A controller may be in several systems. Its database entry, sequence entry and activated
     * entry are removed only after no system lists its MAC any more.
     */
    private void removeController(ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager removeController() controllerIdentifier = " + controllerIdentifier);
        Controller tmpController = getControllerByIdentifier(controllerIdentifier);
        MivoLinLogWriter.getInstance().addLog("ControllersManager removeController() tmpController = " + (tmpController == null ? "NULL" : tmpController.getMAC()));
        if (tmpController != null) {
            ControllersSystem_v2 systemOfController = ControllersSystemsManager.getInstance().getSystemOfController(controllerIdentifier);
            String systemKeyOfController = systemOfController == null ? "" : systemOfController.getKey();
            String controllerMac = getMacByControllerIdentifier(controllerIdentifier);
            MivoLinLogWriter.getInstance().addLog("ControllersManager removeController() controllerMac = " + controllerMac);
            ControllersSystemsManager.getInstance().onRemovedController(systemOfController, controllerMac);
            if (this.activeSystem != null) {
                // Re-read by key so that activeSystem reflects the controller just removed.
                this.activeSystem = ControllersSystemsManager.getInstance().getSystemByKey(this.activeSystem.getKey());
            }
            String imageName = tmpController.getImage();
            removeControllerImage(imageName);
            // Shared MACs keep their data. Only the mapping to this system is dropped above.
            if (!ControllersSystemsManager.getInstance().isAnySystemContainsController(controllerMac)) {
                Set<ControllerIdentifier> controllerIdentifiers = new HashSet<>();
                controllerIdentifiers.add(controllerIdentifier);
                removeControllersFromSequence(systemKeyOfController, controllerIdentifiers);
                MivoLinLogWriter.getInstance().addLog("ControllersManager removeController() call removeControllersFromDb() for controllersIdentifiers.size = " + controllerIdentifiers.size());
                removeControllersFromDb(controllerIdentifiers);
                synchronized (this.ALL_ACTIVATED_CONTROLLERS) {
                    Controller controller = ControllersHelper.getControllerByIdentifier(this.ALL_ACTIVATED_CONTROLLERS, controllerIdentifier);
                    if (controller != null) {
                        MivoLinLogWriter.getInstance().addLog("ControllersManager removeController() ALL_ACTIVATED_CONTROLLERS remove controller1 = " + controller.getIdentifier());
                        this.ALL_ACTIVATED_CONTROLLERS.remove(controller);
                    }
                }
                for (ControllersSystem_v2 controllersSystem : ControllersSystemsManager.getInstance().getAllSystems()) {
                    if (controllersSystem != null && controllersSystem.getControllersMac().contains(controllerMac)) {
                        controllersSystem.removeControllerMac(controllerMac);
                    }
                }
            }
            removeControllerIdentifiersFromPreferences(controllerIdentifier);
            MivoLinLogWriter.getInstance().addLog("ControllersManager removeController() call verifyControlGroupsOfSystem()");
            verifyControlGroupsOfSystem(systemOfController);
            ImWiFiManager.removeControllersNetworksFromStoredAtDevice(controllerMac);
            MivoLinLogWriter.getInstance().addLog("ControllersManager removeController() finish");
        }
    }

    private void removeControllerImage(String imageName) {
        // An empty name means the controller has no image. Icons still used by another controller
        // are kept.
        if (!imageName.equals("") && !isMoreThanOneControllerUseIcon(imageName)) {
            ResourceUtils.removeImage(context, imageName);
        }
    }

    private void removeControllerIdentifiersFromPreferences(ControllerIdentifier controllerIdentifier) {
        String systemKey = controllerIdentifier.systemKey;
        // Any "last active" pointer to the removed controller is reset to undefined, so it is
        // never restored later.
        if (PreferencesHelper.getIdentifierOfLastActiveController(systemKey).equals(controllerIdentifier)) {
            PreferencesHelper.setIdentifierOfLastActiveController(systemKey, ControllerIdentifierUtils.createUndefined());
        }
        for (String visualGroupKey : VisualGroupManager.getInstance().getKeysOfVisualGroupsOfSystem(systemKey)) {
            if (PreferencesHelper.getIdentifierOfLastActiveControllerOfVisualGroup(systemKey, visualGroupKey).equals(controllerIdentifier)) {
                PreferencesHelper.setIdentifierOfLastActiveControllerOfVisualGroup(systemKey, visualGroupKey, ControllerIdentifierUtils.createUndefined());
            }
        }
    }

    @Override
    public synchronized void removeControllers(String systemKey, Collection<ControllerIdentifier> controllersIdentifiers) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager removeControllers() call removeControllersFromDb() for controllerIdentifiers.size = " + controllersIdentifiers.size());
        if (controllersIdentifiers.size() == 0) {
            return;
        }
        removeControllersFromSequence(systemKey, controllersIdentifiers);
        removeControllersFromDb(controllersIdentifiers);
        for (ControllerIdentifier curIdentifier : new HashSet<>(controllersIdentifiers)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager removeControllers() curIdentifier = " + curIdentifier);
            Controller tmpController = getControllerByIdentifier(curIdentifier);
            if (tmpController != null) {
                removeControllerImage(tmpController.getImage());
                String mac = tmpController.getMAC();
                ControllersSystemsManager.getInstance().onRemovedController(this.activeSystem, mac);
                synchronized (this.ALL_ACTIVATED_CONTROLLERS) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager removeController() ALL_ACTIVATED_CONTROLLERS remove tmpController = " + tmpController.getIdentifier());
                    this.ALL_ACTIVATED_CONTROLLERS.remove(tmpController);
                }
                // Equivalent to: the active controller is the one being removed.
                if (!(this.activeController == null || !this.activeController.getIdentifier().equals(curIdentifier))) {
                    this.activeController = null;
                }
                ImWiFiManager.removeControllersNetworksFromStoredAtDevice(mac);
            }
        }
        // Key and SSID are re-read because the stored system changed while controllers were
        // removed.
        if (this.activeSystem != null) {
            this.activeSystem = ControllersSystemsManager.getInstance().getSystemByKey(this.activeSystem.getKey());
            this.activeSystemKey = getKeyOfActiveSystem();
            this.homeNetworkSsid = getHomeNetworkSsidOfActiveSystem();
        }
        verifyControlGroupsOfSystem(this.activeSystem);
        ControllersSystemsManager.getInstance().onRemovedControllers(this.activeSystem, getMacsOfControllers(controllersIdentifiers));
        // Decrypt mode gets no finish notification from this method.
        if (this.MODE.getType() != ModeType.Decrypt) {
            Control.getInstance().onControllersRemovingFromSystemFinished(controllersIdentifiers, new HashSet<>());
        }
    }

    /**
     * Controllers without a known MAC are skipped. Order is kept and duplicate MACs collapse into
     * one entry.
     */
    private LinkedHashSet<String> getMacsOfControllers(Collection<ControllerIdentifier> controllerIdentifiers) {
        LinkedHashSet<String> macs = new LinkedHashSet<>();
        for (ControllerIdentifier controllerIdentifier : controllerIdentifiers) {
            String curMac = getMacByControllerIdentifier(controllerIdentifier);
            if (!curMac.equals("")) {
                macs.add(curMac);
            }
        }
        return macs;
    }

    /**
     * In encrypt mode the controller must already be known. Otherwise it is looked up among
     * controllers being added to the active system. Returns with no task if the controller is not
     * found.
     */
    private void setKeyForController(ControllersSystem_v2 systemOfController, ControllerIdentifier controllerIdentifier, final SecretKey key) {
        Controller controller;
        final boolean isEncryptMode = this.MODE.getType() == ModeType.EncryptControlling;
        if (isEncryptMode) {
            controller = getControllerByIdentifier(controllerIdentifier);
        } else {
            controller = getControllerForAddingToActiveSystem(controllerIdentifier);
        }
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager setKeyForController() RETURN, controller == NULL");
            return;
        }
        this.controllersMacsSetKey.add(ControllersHelper.formatMac(controller.getMAC()));
        // Only encrypt mode sends the system's secret key with the task.
        SecretKey secretKeyOfSystemOfController = isEncryptMode ? systemOfController.getSecretKey() : null;
        if (!isEncryptMode) {
            getControllerStatus(controllerIdentifier);
        }
        String controllerMac = getMacByControllerIdentifier(controllerIdentifier);
        // The firmware version decides whether the task uses 16-byte controller identifiers.
        boolean firmwareWithControllerIdentifier16Bytes = FirmwareHelper.isFirmwareWithControllerIdentifier16Bytes(controller.getFirmwareVersion());
        boolean controllerResetted = false;
        if (key == null) {
            controllerResetted = true;
        }
        KeySettingTask task = new KeySettingTask(controllerIdentifier, controllerMac, controllerIdentifier, key, isEncryptMode, secretKeyOfSystemOfController, systemOfController.getHomeNetworkSsid(), systemOfController.getHomeNetworkPassword(), firmwareWithControllerIdentifier16Bytes, controller.getSystemKey(), controllerResetted);
        // Encrypt mode queues tasks. Decrypt mode keeps only the newest task, so an earlier
        // pending one is replaced.
        if (isEncryptMode) {
            this.TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
        } else {
            this.TASKS_FOR_SEND_DECRYPT_MODE.clear();
            this.TASKS_FOR_SEND_DECRYPT_MODE.add(task);
        }
    }

    /**
     * Same as setKeyForController, but the controller also receives a new identifier. The old
     * identifier is used to find it and its MAC.
     */
    private void setKeyAndNewIdentifierForController(ControllerIdentifier oldControllerIdentifier, ControllersSystem_v2 systemOfController, ControllerIdentifier newControllerIdentifier, final SecretKey key) {
        boolean isEncryptMode = true;
        Controller controller;
        if (this.MODE.getType() != ModeType.EncryptControlling) {
            isEncryptMode = false;
        }
        if (isEncryptMode) {
            controller = getControllerByIdentifier(oldControllerIdentifier);
        } else {
            controller = getControllerForAddingToActiveSystem(oldControllerIdentifier);
        }
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager setKeyAndNewIdentifierForController() RETURN, controller == NULL");
            return;
        }
        this.controllersMacsSetKey.add(ControllersHelper.formatMac(controller.getMAC()));
        SecretKey secretKeyOfSystemOfController = isEncryptMode ? systemOfController.getSecretKey() : null;
        if (!isEncryptMode) {
            getControllerStatus(oldControllerIdentifier);
        }
        String controllerMac = getMacByControllerIdentifier(oldControllerIdentifier);
        // Always uses 16-byte identifiers, regardless of firmware. A null key marks the task as a
        // reset.
        KeySettingTask task = new KeySettingTask(oldControllerIdentifier, controllerMac, newControllerIdentifier, key, isEncryptMode, secretKeyOfSystemOfController, systemOfController.getHomeNetworkSsid(), systemOfController.getHomeNetworkPassword(), true, controller.getSystemKey(), key == null);
        if (isEncryptMode) {
            this.TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
        } else {
            this.TASKS_FOR_SEND_DECRYPT_MODE.clear();
            this.TASKS_FOR_SEND_DECRYPT_MODE.add(task);
        }
    }

    public DirectControlMode getMode() {
        return this.MODE;
    }

    @Override
    public void setModeType(ModeType modeType) {
        MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager", "setModeType() start modeType = " + modeType);
        mModeTypeForSet = modeType;
        MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager", "setModeType() mModeTypeForSet = " + mModeTypeForSet);
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager", "setModeType() before synchronized (MODE) mModeTypeForSet = " + mModeTypeForSet);
                // The field is read here, not captured at call time, so when calls come in quickly
                // every pending thread applies the latest requested type. The lock on MODE applies
                // these updates one at a time.
                synchronized (MODE) {
                    // The requested type is not applied as is: it is first converted using the
                    // connection type stored for the active system key.
                    final ModeType modeTypeByStoredConnectionType = ModeTypeHelper.convertModeTypeByStoredConnectionType(activeSystemKey, mModeTypeForSet);
                    MivoLinLogWriter.getInstance().addLog("ControllersManager setModeType()"
                            + " prevModeType = " + MODE.getType() + ", newModeType = " + mModeTypeForSet + ", modeTypeByStoredConnectionType = " + modeTypeByStoredConnectionType
                            + ", connectionType = " + ConnectorHelper.getStoredConnectionType(activeSystemKey));
                    MODE.setType(modeTypeByStoredConnectionType);
                }
            }
        }).start();
        MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager", "setModeType() finish modeType = " + modeType);
    }

    /**
     * While controllers are being added, Decrypt is the only mode that does not count as failed.
     */
    private static boolean isFailedModeByAppState(ModeType modeType) {
        return AppCore.getState() == AppState.ControllersAdding && modeType != ModeType.Decrypt;
    }

    @Override
    public void onDirectControlModeChanged(ModeType modeType) {
        MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager", "onDirectControlModeChanged() start modeType = " + modeType);

        // Known controllers are kept only when switching into EncryptControlling with at least one
        // active controller already recorded. Every other change resets the collections and
        // disables all controllers of the active system.
        if (modeType != ModeType.EncryptControlling || ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0) {
            initControllersCollections();
            MivoLinLogWriter.getInstance().addLog("ControllersManager onDirectControlModeChanged() call setDisableAllControllersOfActiveSystem()");
            setDisableAllControllersOfActiveSystem();
        } else {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onDirectControlModeChanged() modeType = " + modeType + ", ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() = " + ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size());
        }

        stopWiFiConnection();

        // Waits for a start that is still in progress before the needWork check below, so that a
        // start in progress is not cut short by an early return.
        if (!needWork.get() && starting) {
            MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager", "onDirectControlModeChanged() call waitingStarted()");
            waitingStarted();
        }

        // No mode handler runs while work is off or controllers are being stopped. The collection
        // reset and WiFi stop above have already happened by then.
        if (!needWork.get() || stoppingWorkWithControllers) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onDirectControlModeChanged() stoppingWorkWithControllers = " + stoppingWorkWithControllers + ", needWork = " + needWork.get() + ", return");
            return;
        }

        MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager", "onDirectControlModeChanged() 2 call waitingStarted()");
        waitingStarted();

        // The connection is adjusted and reported before the mode handler runs, so the handlers
        // see the connection state for the new mode.
        Connector.getInstance().changeConnectionIfNecessary();
        Control.getInstance().onConnectionChanged(NetworkManager.checkNetwork(context), ImWiFiManager.getInstance().getSsid(), MODE.getType(), ImWiFiManager.getInstance().getConnectingSsid());

        switch (modeType) {

            case Undefined:
                onModeBecameUndefined();
                break;

            case EncryptControlling:
                onModeBecameEncrypt();
                break;

            case Decrypt:
                onModeBecameDecrypt();
                break;

            case EncryptExportImport:
                onModeBecameExportImport();
                break;

        }

        MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager", "onDirectControlModeChanged() finish modeType = " + modeType);

    }

    private void onModeBecameDecrypt() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager onModeBecameDecrypt() start");

        ControllerUtcOffsetManager.getInstance().reset();
        userAllowToTurnOnWiFi = true;
        exportingImportingData = false;
        notControllersSsids = new HashSet<>();
        prevImportedData = new byte[]{};
        stopWiFiConnection();

        // Decrypt threads are started before the encrypt ones are stopped. The encrypt handler
        // below does the opposite.
        startDecryptModeTasksThreads();
        stopEncryptModeTasksThreads();
        startHandlerUdpPackets();

        MivoLinLogWriter.getInstance().addLog("ControllersManager onModeBecameDecrypt() finish");
    }

    private void onModeBecameEncrypt() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager onModeBecameEncrypt() start");

        CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM.clear();

        controllersMacsSetKey = new HashSet<>();

        if (activeSystem == null) {
            // Queued tasks are copied before the system is entered and added back afterwards, so
            // they survive anything that clears the queue meanwhile. The list allows duplicates,
            // so tasks still in the queue appear twice.
            ArrayList<ControllerTask> savedTasks = new ArrayList<>(TASKS_FOR_SEND_ENCRYPT_MODE);
            String systemKey = PreferencesHelper.getLastActiveSystemKey();
            MivoLinLogWriter.getInstance().addLog("ControllersManager onModeBecameEncrypt() call Control.getInstance().onEnteredInSystemFromUi(), systemKey = " + systemKey);
            Control.getInstance().onEnteredInSystemFromUi(systemKey);
            waitingActiveSystemNull();
            TASKS_FOR_SEND_ENCRYPT_MODE.addAll(savedTasks);
        }

        if (activeController == null && AppState.isIndividualControllingState(AppCore.getState())) {
            ControllerIdentifier controllerIdentifierFromUi = Control.getInstance().getActiveControllerFromUi();

            if (controllerIdentifierFromUi == null || controllerIdentifierFromUi.isUndefined()) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager onModeBecameEncrypt() controllerIdentifierFromUi for setActiveController() is UNDEFINED");
                // Falls back to the last stored controller. If no system is active yet, the last
                // stored system key is used instead of activeSystemKey.
                controllerIdentifierFromUi = PreferencesHelper.getIdentifierOfLastActiveController(activeSystem == null ? PreferencesHelper.getLastActiveSystemKey() : activeSystemKey);
            }

            // A controller that is not known to this manager is never made active.
            if (getControllerByIdentifier(controllerIdentifierFromUi) != null) {
                setActiveController(controllerIdentifierFromUi);
            }

        }

        exportingImportingData = false;

        notControllersSsids = new HashSet<>();
        prevImportedData = new byte[]{};

        Map<ControllerIdentifier, Long> connectedControllers = new HashMap<>();
        // Locks are nested in this order: the IP map, then the handshake map, then the UDP
        // handshake map. Code that holds more than one of them should take them in the same order.
        synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
            for (ControllerIdentifier controllerIdentifier : IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.keySet()) {
                Long lastReceivedHandshake;
                synchronized (CONTROLLERS_RECEIVED_HANDSHAKE) {
                    lastReceivedHandshake = CONTROLLERS_RECEIVED_HANDSHAKE.get(controllerIdentifier);
                }

                // Handshake time comes from the regular map first, then from the UDP map, and
                // otherwise defaults to now. For example, a controller found only in the home
                // network with no handshake at t=1000 is recorded as last seen at 1000.
                if (lastReceivedHandshake == null) {
                    synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP) {
                        lastReceivedHandshake = CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.get(controllerIdentifier);
                    }
                }

                if (lastReceivedHandshake == null) {
                    lastReceivedHandshake = System.currentTimeMillis();
                }
                connectedControllers.put(controllerIdentifier, lastReceivedHandshake);
            }
        }

        int prevControllersSize;
        synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM) {
            prevControllersSize = ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size();
            ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.addAll(connectedControllers.keySet());
        }

        // Both handshake maps receive the same times, which replace any earlier entries for these
        // controllers.
        synchronized (CONTROLLERS_RECEIVED_HANDSHAKE) {
            CONTROLLERS_RECEIVED_HANDSHAKE.putAll(connectedControllers);
        }

        synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP) {
            CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.putAll(connectedControllers);
        }

        // The mode change stopped the checker; a kept handshake is watched again as a received
        // one is, so a controller whose channels request was lost is handshaken again after 3.5 s.
        if (connectedControllers.size() > 0) {
            startControllersStateCheckerThread();
        }

        // Control is told only on the change from no active controllers to some, not on every mode
        // change.
        if (prevControllersSize == 0 && ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() > 0) {//если первый раз получили данные о контроллере(ах) то информируем этим контрол
            Control.getInstance().onConnectedToAnyControllerOfSystem();
        }

        stopDecryptModeTasksThreads();
        startEncryptModeTasksThreads();
        startHandlerUdpPackets();

        // The first handshake is sent only when nothing is queued and a system is active.
        // Otherwise the queued tasks go out first.
        if (TASKS_FOR_SEND_ENCRYPT_MODE.size() == 0 && activeSystem != null) {
            sendFirstHandshake();
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager onModeBecameEncrypt() finish");
    }

    private void onModeBecameUndefined() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager onModeBecameUndefined() ");

        ControllerUtcOffsetManager.getInstance().reset();
        exportingImportingData = false;
        prevImportedData = new byte[]{};
        stopAllTaskThreads();
    }

    private void onModeBecameExportImport() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager onModeBecameExportImport() ");

        ControllerUtcOffsetManager.getInstance().reset();
        // The systems manager is stopped and the active system objects are reset before
        // exportingImportingData is set.
        ControllersSystemsManager.getInstance().stop();
        resetActiveSystemObjects();

        exportingImportingData = true;
        prevImportedData = new byte[]{};
        stopAllTaskThreads();

        startExportImportModeTasksThreads();
        startHandlerUdpPackets();

    }

    private void startEncryptModeTasksThreads() {
        startTaskSenderThread();
        startPingThread();
        startHandshakeNotActiveControllerThread();
        startHandshakeActiveControllerThread();
    }

    private void startTaskSenderThread() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager startTaskSenderThread() ");
        // Waits up to 1500 ms in 10 ms steps for an earlier stop to finish, then goes on even if
        // it has not.
        long time = System.currentTimeMillis() + 1500;
        while (taskThreadEncryptModeNeedStopping && time > System.currentTimeMillis()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // There is no check for a running sender here, so each call starts a new sender thread.
        taskThreadEncryptModeNeedWork = true;
        TaskThreadEncryptMode taskThread = new TaskThreadEncryptMode();
        taskThread.setName("TaskSenderThreadEncryptMode");
        taskThread.start();
    }

    /**
     * Synchronized so that two callers cannot both pass the checks and start two ping threads.
     */
    private synchronized void startPingThread() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager startPingThread() ");

        long time = System.currentTimeMillis() + 1500;
        while (pingThreadStopping && time > System.currentTimeMillis()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Set before the running checks, so a ping thread that is still alive keeps working
        // instead of ending.
        needPingThreadWork = true;

        if (isPingThreadWorking) {
            return;
        }

        // This covers a thread that has started but has not yet set isPingThreadWorking.
        if (pingThread != null && pingThread.isAlive()) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager startPingThread() RETURN, already run");
            return;
        }

        pingThread = new PingThread();
        pingThread.setName("PingThread");
        pingThread.start();
    }

    private synchronized void startHandshakeNotActiveControllerThread() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager startHandshakeNotActiveControllerThread() ");

        // The handshake starters wait up to 3000 ms for an earlier stop, twice as long as the ping
        // and sender starters.
        long time = System.currentTimeMillis() + 3000;
        while (handshakeNotActiveControllerThreadStopping && time > System.currentTimeMillis()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        needHandshakeNotActiveControllerThreadWork = true;

        if (isHandshakeNotActiveControllerThreadWorking) {
            return;
        }

        if (threadHandshakeNotActiveController != null && threadHandshakeNotActiveController.isAlive()) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager startHandshakeNotActiveControllerThread() RETURN, already run");
            return;
        }

        threadHandshakeNotActiveController = new ThreadHandshakeNotActiveController();
        threadHandshakeNotActiveController.setName("HandshakeNotActiveControllerThread");
        threadHandshakeNotActiveController.start();

    }

    private synchronized void startHandshakeActiveControllerThread() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager startHandshakeActiveControllerThread() ");

        long time = System.currentTimeMillis() + 3000;
        while (handshakeActiveControllerThreadStopping && time > System.currentTimeMillis()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        needHandshakeActiveControllerThreadWork = true;

        if (isHandshakeActiveControllerThreadWorking) {
            return;
        }

        if (threadHandshakeActiveController != null && threadHandshakeActiveController.isAlive()) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager startHandshakeActiveControllerThread() RETURN, already run");
            return;
        }

        threadHandshakeActiveController = new ThreadHandshakeActiveController();
        threadHandshakeActiveController.setName("HandshakeActiveControllerThread");
        threadHandshakeActiveController.start();

    }

    /**
     * Each call starts another handler thread. The needWork flag is shared, so clearing it affects
     * every handler.
     */
    private void startHandlerUdpPackets() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager startHandlerUdpPackets() ");

        needWorkHandlerOfReceivedUdpPackets = true;

        HandlerReceivedUdpPackets handler = new HandlerReceivedUdpPackets();
        handler.setName("HandlerReceivedUdpPackets");
        handler.start();
    }

    private void stopEncryptModeTasksThreads() {
        stopTaskSenderThread();
        stopPingThread();
        stopThreadHandshakeActiveController();
        stopThreadHandshakeNotActiveController();

        // Pending waits for channel activation results are also ended when leaving encrypt mode.
        stopWaitForActivationChannelResult();

    }

    private void stopTaskSenderThread() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager stopTaskSenderThread() ");

        // The stopping flag is raised first, so a concurrent startTaskSenderThread waits until
        // this stop completes.
        taskThreadEncryptModeNeedStopping = true;
        taskThreadEncryptModeNeedWork = false;
        long time = System.currentTimeMillis() + 2000;
        // Waits at most 2000 ms in 100 ms steps. After that the stopping flag is cleared even if
        // the thread still reports that it is working.
        while (taskThreadEncryptModeWorking && time > System.currentTimeMillis()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        taskThreadEncryptModeNeedStopping = false;

        MivoLinLogWriter.getInstance().addLog("ControllersManager stopTaskSenderThread() finish taskThreadEncryptModeWorking = " + taskThreadEncryptModeWorking);
    }

    private void stopPingThread() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager stopPingThread() start");

        pingThreadStopping = true;
        needPingThreadWork = false;
        // Copied to a local so the null check and the interrupt use the same thread object even if
        // the field is replaced at the same time.
        PingThread currentPingThread = pingThread;
        if (currentPingThread != null) {
            try {
                // The interrupt wakes the thread from a sleep or wait, so it notices
                // needPingThreadWork is false without waiting out its delay.
                currentPingThread.interrupt();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager stopPingThread() Exception = " + e);
            }
        }
        long time = System.currentTimeMillis() + 3000;
        // Waits at most 3000 ms. A thread that is still running after that is left alone, and a
        // later start will find it through isPingThreadWorking.
        while (isPingThreadWorking && time > System.currentTimeMillis()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager stopPingThread() finish isPingThreadWorking = " + isPingThreadWorking);

        pingThreadStopping = false;

    }

    /**
     * Asks the thread to stop: it sets the stopping flag, clears the work flag and interrupts the
     * thread. It then polls the working flag every 100 ms for up to 3000 ms, about 30 checks.
     * After the timeout it returns even if the thread still reports working.
     */
    private void stopThreadHandshakeNotActiveController() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager stopThreadHandshakeNotActiveController() start");
        handshakeNotActiveControllerThreadStopping = true;
        needHandshakeNotActiveControllerThreadWork = false;
        if(threadHandshakeNotActiveController != null)
        {
            try {
                threadHandshakeNotActiveController.interrupt();
            }
            catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager stopThreadHandshakeNotActiveController() Exception = " + e);
            }
        }
        long time_finish = System.currentTimeMillis() + 3000;
        long time_current = System.currentTimeMillis();
        while(
                isHandshakeNotActiveControllerThreadWorking &&
                        time_finish > time_current) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            time_current = System.currentTimeMillis();
        }
        MivoLinLogWriter.getInstance().addLog("ControllersManager stopThreadHandshakeNotActiveController() finish isHandshakeNotActiveControllerThreadWorking = " + isHandshakeNotActiveControllerThreadWorking);
        handshakeNotActiveControllerThreadStopping = false;
    }

    /**
     * Same stop sequence as for the not-active handshake thread: flags, interrupt, then a wait of
     * at most 3000 ms.
     */
    private void stopThreadHandshakeActiveController() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager stopThreadHandshakeActiveController() start");
        handshakeActiveControllerThreadStopping = true;
        needHandshakeActiveControllerThreadWork = false;
        if(threadHandshakeActiveController != null)
        {
            try {
                threadHandshakeActiveController.interrupt();
            }
            catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager stopThreadHandshakeActiveController() Exception = " + e);
            }
        }
        long time_finish = System.currentTimeMillis() + 3000;
        long time_current = System.currentTimeMillis();
        while(
                isHandshakeActiveControllerThreadWorking &&
                        time_finish > time_current) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            time_current = System.currentTimeMillis();
        }
        MivoLinLogWriter.getInstance().addLog("ControllersManager stopThreadHandshakeActiveController() finish isHandshakeActiveControllerThreadWorking = " + isHandshakeActiveControllerThreadWorking);
        handshakeActiveControllerThreadStopping = false;
    }

    ////////////////////////////////////////

    private void startExportImportModeTasksThreads() {
        // Packets from an earlier run are dropped before the export thread starts.
        RECEIVED_UDP_PACKETS.clear();
        startExportTaskSenderThread();
    }

    private void startExportTaskSenderThread() {
        taskThreadExportModeNeedWork = true;
        new TaskThreadExportMode().start();
    }

    /**
     * No interrupt is sent. The thread must see the cleared flag by itself, and the wait ends
     * after at most 3000 ms.
     */
    private void stopExportImportTasksThread() {
        taskThreadExportModeNeedWork = false;
        long time_finish = System.currentTimeMillis() + 3000;
        long time_current = System.currentTimeMillis();
        while(taskThreadExportModeWorking && time_finish > time_current) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            time_current = System.currentTimeMillis();
        }
    }

    private void startDecryptModeTasksThreads() {
        startDecryptModeSynchTaskThread();
    }

    private void startDecryptModeSynchTaskThread() {
        synchTaskThreadDecryptModeNeedWork = true;
        new SynchTaskThreadDecryptMode().start();
    }

    private void stopDecryptModeTasksThreads() {
        stopDecryptModeSynchTaskThread();
    }

    /**
     * Waits at most 3000 ms for the decrypt synch thread to report it has stopped.
     */
    private void stopDecryptModeSynchTaskThread() {
        synchTaskThreadDecryptModeNeedWork = false;
        long time_finish = System.currentTimeMillis() + 3000;
        long time_current = System.currentTimeMillis();
        while(synchTaskThreadDecryptModeWorking && time_finish > time_current) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            time_current = System.currentTimeMillis();
        }
    }

    /////////// SYSTEM vars ////////////

    public String getAliasOfConnectedController() {
        String hostName = "";
        try {

            Controller controller = getControllerByIdentifier(identifierOfConnectedController);

            hostName = controller != null ? controller.getAlias() : hostName;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getAliasOfConnectedController() Exception e = " + e);
        }
        return hostName;
    }

    public Controller getActiveController() {
        return  activeController;
    }

    /**
     * Returns "" when there is no active controller or reading it throws.
     */
    public String getActiveControllerMac() {
        String mac = "";
        try {
            mac = activeController != null ? activeController.getMAC() : mac;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getActiveControllerMac() Exception e = " + e);
        }
        return mac;
    }

    public String getActiveControllerAlias() {
        String alias = "";
        try {
            alias = activeController != null ? activeController.getAlias() : alias;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getActiveControllerAlias() Exception e = " + e);
        }
        return alias;
    }

    /**
     * Never returns null: the undefined identifier stands for no active controller and for a
     * failed read.
     */
    public ControllerIdentifier getIdentifierOfActiveController() {
        try {
            return activeController == null ? ControllerIdentifierUtils.createUndefined() : activeController.getIdentifier();
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getIdentifierOfActiveController() Exception = " + e);
        }
        return ControllerIdentifierUtils.createUndefined();
    }

    @Override
    public void setActiveController(ControllerIdentifier newActiveControllerIdentifier) {

        // While a request for this identifier is in progress, a repeat call with the same
        // identifier returns at once. The marker is set below and put back to undefined when a
        // request ends, so the same controller can be requested again later.
        if(identifierForSetActiveController.equals(newActiveControllerIdentifier)) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager setActiveController() RETURN, already try set this controller as active, identifierForSetActiveController = " + identifierForSetActiveController + ", newActiveControllerIdentifier = " + newActiveControllerIdentifier
            );
            return;
        }

        Controller controller = getControllerByIdentifier(newActiveControllerIdentifier);

        if(controller == null) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager setActiveController() controller == NULL, newActiveControllerIdentifier = " + newActiveControllerIdentifier
            );
        }
        else {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager setActiveController() controller = " + controller.getAlias() + ", mac = " + controller.getMAC() + ", newActiveControllerIdentifier = " + newActiveControllerIdentifier
            );
        }

        Connector.getInstance().setNeedTryConnect(true);
        identifierForSetActiveController = newActiveControllerIdentifier;

        // An undefined identifier clears the active controller, and the Connector then
        // re-evaluates the connection.
        if(newActiveControllerIdentifier.isUndefined()) {
            activeController = null;
            identifierForSetActiveController = ControllerIdentifierUtils.createUndefined();
            Connector.getInstance().changeConnectionIfNecessary();
            return;
        }

        // Already active: nothing changes, only the in-progress marker is released.
        if(activeController != null && activeController.getIdentifier().equals(newActiveControllerIdentifier)) {
            identifierForSetActiveController = ControllerIdentifierUtils.createUndefined();
            return;
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager setActiveController() call waitingStarted()");

        waitingStarted();

        MivoLinLogWriter.getInstance().addLog("ControllersManager setActiveController() call waitingActiveSystemNull()");

        waitingActiveSystemNull();

        boolean isControllerOfActiveSystem = getSystemKeyByControllerIdentifier(newActiveControllerIdentifier).equals(activeSystemKey);

        MivoLinLogWriter.getInstance().addLog(
                "ControllersManager setActiveController() isControllerOfActiveSystem = " + isControllerOfActiveSystem
        );

        if(
                !isControllerOfActiveSystem
            )
        {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager setActiveController() activeSystem = " + (activeSystem == null ? "NULL" : "name = " + activeSystem.getName() + ", key = " + activeSystemKey) + " does not contain controller = " + newActiveControllerIdentifier
            );

            // The active system may switch only after this call, so its content is polled for up
            // to 3000 ms in 100 ms steps. The loop stops early if the current task is canceled. If
            // the controller's MAC is still not in the system, the request is dropped and the
            // marker cleared.
            long time_finish = System.currentTimeMillis() + 3000;
            long time_current = System.currentTimeMillis();

            String newActiveControllerMac = getMacByControllerIdentifier(newActiveControllerIdentifier);

            while(
                    !ControllersSystemsHelper.isSystemContainsController(activeSystem, newActiveControllerMac) &&
                            time_finish > time_current &&
                            !currentTaskCanceled.get()
                    ) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                time_current = System.currentTimeMillis();
            }

            if(
                    !ControllersSystemsHelper.isSystemContainsController(activeSystem, newActiveControllerMac)
                )
            {
                MivoLinLogWriter.getInstance().addLog(
                        "ControllersManager setActiveController() RETURN, after waiting changing activeSystem, activeSystem = " + (activeSystem == null ? "NULL" : activeSystem.getName()) + " does not contain controller = " + newActiveControllerMac
                );
                identifierForSetActiveController = ControllerIdentifierUtils.createUndefined();
                return;
            }
        }

        // Looked up again after the waits, not taken from the lookup at the start, because the
        // controller list may have changed meanwhile.
        activeController = getControllerByIdentifier(newActiveControllerIdentifier);
        Control.getInstance().onActiveControllerChanged();

        if(activeController != null) {

            Control.getInstance().onControllerStateChanged(activeController, activeController.getState());

            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager setActiveController() set identifierOfControllerForDirectConnection = " + newActiveControllerIdentifier
            );

            setIdentifierOfControllerForDirectConnection(newActiveControllerIdentifier);

            // The user's own direct-connection choice is cleared only when a home network is
            // known.
            if (!homeNetworkSsid.equals("")) {
                setIdentifierForDirectConnectionFromUser(ControllerIdentifierUtils.createUndefined());
            }
        }

        ImWiFiManager manager = ImWiFiManager.getInstance();

        manager.updateNetsInfoByLastStoredScanResultsAtDevice();
        String ssid = manager.getSsid();

        // The device leaves controller networks for other networks only when all of these hold:
        // encrypted controlling mode, the user preference is on, and the active system has a home
        // SSID. The phone must also be on no network or on a controller's network, and no active
        // controller is set or its own Wi-Fi is not available.
        if(
                MODE.getType() == ModeType.EncryptControlling &&
                        PreferencesHelper.isConnectHomeNetwork() &&
                        activeSystem != null &&
                        !getHomeNetworkSsidOfActiveSystem().equals("") &&
                        (ssid.equals("") || ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid)) &&
                        (
                            activeController == null ||
                            (
                                    !isWiFiOfControllerAvailable(activeController.getIdentifier())
                            )
                        )
            )
        {
            disableNetworksOfControllersAtDevice();
            try {
                ImWiFiManager.enableAllNetworksExceptNetworkDevices();
            } catch (WiFiChangeStateException e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager setActiveController() WiFiChangeStateException = " + e);
                // If the Wi-Fi change fails, the error goes to Control and the connection is not
                // re-evaluated.
                Control.getInstance().handleWiFiChangeStateException(e);
                return;
            }
        }

        Connector.getInstance().changeConnectionIfNecessary();

        // Resets the tracking of the active controller joining the home network. "-" stands for no
        // known previous home SSID.
        wasStartedScanWiFiForActiveController = false;
        activeControllerPrevHomeNetworkSsid = activeController != null && activeController.getHomeNetworkData() != null ? activeController.getHomeNetworkData().mSsid : "-";
        startTimeWaitingActiveControllerConnectToHomeNetwork = 0;

        // A status request is sent only for a controller not yet known. With a home network SSID,
        // known means it has an entry in the home-network IP map. Without one, it means it is in
        // the active-controllers set. No broadcast handshake may be awaiting answers, and the
        // first home-network handshake must have finished.
        if(
                (
                        ((activeSystem != null)
                                &&
                                ((!getHomeNetworkSsidOfActiveSystem().equals("")) && !IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.keySet().contains(newActiveControllerIdentifier)))
                        || (
                        (activeSystem != null)
                                &&
                                ((getHomeNetworkSsidOfActiveSystem().equals("")) && !ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(newActiveControllerIdentifier))
                )
                )
                        &&
                        (!isWaitingBroadcastHandshakeAnswers) && startHandshakeInHomeNetworkFinished
                )
        {
            // The status request runs on a daemon thread so this call does not block. The marker
            // is cleared only when that thread ends, so repeats for the same identifier are
            // ignored until then.
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    waitingStarted();
                    // Checked again because the handshake threads may have added the controller
                    // after the check above.
                    if(!ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(newActiveControllerIdentifier)) {
                        MivoLinLogWriter.getInstance().addLog(
                                "ControllersManager setActiveController() call getControllerStatus() newActiveControllerIdentifier = " + newActiveControllerIdentifier + ", " +
                                        "ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = " + ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM
                        );
                        getControllerStatus(newActiveControllerIdentifier);
                    }

                    identifierForSetActiveController = ControllerIdentifierUtils.createUndefined();
                }
            };
            new DaemonThread(action).start();
        }
        else {
            identifierForSetActiveController = ControllerIdentifierUtils.createUndefined();
        }

    }

    /**
     * Polls every 100 ms for up to 3000 ms until an active system exists, or until the current
     * task is canceled. A null system may remain afterwards, and callers handle that.
     */
    private void waitingActiveSystemNull()
    {
        long time_finish = System.currentTimeMillis() + 3000;
        long time_current = System.currentTimeMillis();

        while(
                activeSystem == null &&
                        time_finish > time_current &&
                        !currentTaskCanceled.get()
                ) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            time_current = System.currentTimeMillis();
        }
    }

    @Override
    public void onControlGroupChannelValueChanged(
            String systemKey,
            String groupKey,
            int channelNumberInGroup,
            int channelValue
    ) {

        MivoLinLogWriter.getInstance().addLog(
                "ControllersManager " +
                        "onControlGroupChannelValueChanged() groupKey = " + groupKey + ", channelNumber = " + channelNumberInGroup + ", channelValue = " + channelValue
        );

        if(activeSystem != null && activeSystemKey.equals(systemKey)) {
        }
        else {
            return;
        }


        Control.getInstance().onControlActionFromUser();


        // A new value cancels the previous group send. The cleared need-flag stops its loop at the
        // next controller, and this call waits up to 3000 ms for it to finish.
        if(groupControllingTaskSending) {
            stopSendingPrevGroupControllingTask();
            waitingStopSendingPrevGroupControllingTask();
        }

        groupControllingTaskSending = true;

        needSendGroupControllingTask = true;

        controllersIdentifiersOfControlGroupTask = new HashSet<>();

        LinkedHashMap<ControllerIdentifier, LinkedHashSet<Integer>> controllersChannelIds = getControlGroupChannelsForOneChannel(systemKey, groupKey, channelNumberInGroup, channelValue);

        ControllerIdentifier identifier;

        // The need-flag is checked before each controller so that a newer call can cut this loop
        // short.
        for (Map.Entry<ControllerIdentifier, LinkedHashSet<Integer>> entry : controllersChannelIds.entrySet()) {

            if(!(needSendGroupControllingTask)) {
                break;
            }

            identifier = entry.getKey();

            // Only controllers known as active in the active system are sent to. The others are
            // skipped and are not recorded in the task set.
            if(ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(identifier)) {
            }
            else {
                continue;
            }


            controllersIdentifiersOfControlGroupTask.add(identifier);


            // Without a home network SSID, each send is preceded by a 100 ms pause.
            if(getHomeNetworkSsidOfActiveSystem().equals("")) {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException ignored)
                {
                    ignored.printStackTrace();
                }
            }

            LinkedHashSet<Integer> channelNumberSet = entry.getValue();

            // The controller stays recorded in the task set even when it has no channels to send.
            if(channelNumberSet == null) {
                continue;
            }
            // Every channel mapped from the group channel gets the same value, and insertion order
            // is kept.
            LinkedHashMap<Integer, Integer> channelsValues = new LinkedHashMap<>();
            for (Integer channNumb :
                    channelNumberSet) {

                channelsValues.put(channNumb, channelValue);
            }
            sendChannelsValues(identifier, channelsValues, true);
        }

        groupControllingTaskSending = false;

    }

    /**
     * Reports completion once 2000 ms have passed since the last send time, polling every 50 ms.
     * For example, a send at 10000 ms completes at or after 12000 ms. The field is read on every
     * pass, so a later send pushes completion back.
     */
    private void setGroupControllingTaskCompletedWithDelay() {

        Runnable action = new Runnable() {
            @Override
            public void run() {
                long current_time = System.currentTimeMillis();
                while(groupControllingTaskSentByTime + 2000 > current_time) {

                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    current_time = System.currentTimeMillis();
                }
                Control.getInstance().onGroupControllingTaskCompleted();
            }
        };

        new DaemonThread(action).start();
    }

    private void stopSendingPrevGroupControllingTask() {
        needSendGroupControllingTask = false;

    }

    private void waitingStopSendingPrevGroupControllingTask() {
        long time_finish = System.currentTimeMillis() + 3000;
        long time_current = System.currentTimeMillis();

        while(groupControllingTaskSending && time_finish > time_current) {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException ignored)
            {
                ignored.printStackTrace();
            }
            time_current = System.currentTimeMillis();
        }
    }

    /**
     * An unknown group yields an empty map, so nothing is sent. Relay impulse groups need the
     * value to pick channels, and the other types depend only on the channel number.
     */
    private LinkedHashMap<ControllerIdentifier, LinkedHashSet<Integer>> getControlGroupChannelsForOneChannel(String systemKey, String groupKey, int channelNumberInGroup, int channelValue) {

        ControlGroupManager manager = ControlGroupManager.getInstance();

        ControlGroup_v2 controlGroup = manager.getGroupByKey(systemKey, groupKey);

        if(controlGroup == null) {
            return new LinkedHashMap<>();
        }

        switch (controlGroup.getType()) {

            case RelayImpulse:
                return getControlGroupChannelsForOneChannel_Impulse(controlGroup, channelNumberInGroup, channelValue);

            default:
                return getControlGroupChannelsForOneChannel_Common(controlGroup, channelNumberInGroup);
        }
    }

    public class ControlGroupDataContainerManyChannels {

        /**
         * The map is copied, so later changes to the caller's map do not alter this container.
         */
        ControlGroupDataContainerManyChannels(ControllerIdentifier controllerIdentifier, Map<Integer, Integer> channelsValuesByNumbers) {
            this.controllerIdentifier = controllerIdentifier;
            this.channelsValuesByNumbers = new HashMap<>();
            this.channelsValuesByNumbers.putAll(channelsValuesByNumbers);
        }

        public ControllerIdentifier controllerIdentifier;
        public Map<Integer, Integer> channelsValuesByNumbers;
    }

    /**
     * Returns, per controller, the numbers of the group's channels at channelIndex whose impulse
     * state would change, in item order. Items whose key resolves to no activated controller or no
     * channel are skipped. Every item must have a key at channelIndex.
     */
    private LinkedHashMap<ControllerIdentifier, LinkedHashSet<Integer>> getControlGroupChannelsForOneChannel_Impulse(ControlGroup_v2 group, int channelIndex, int newChannelValue) {

        LinkedHashMap<ControllerIdentifier, LinkedHashSet<Integer>> resultMap = new LinkedHashMap();

        for (ControlGroupItem_v2 item : group.getItems()) {

            Controller controller = null;
            String channelsKey = item.getChannelsKeys().get(channelIndex);
            synchronized (ALL_ACTIVATED_CONTROLLERS) {
                controller = ControllersHelper.getControllerByChannelKey(ALL_ACTIVATED_CONTROLLERS, channelsKey);
            }

            if (controller == null) {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelsKey);

            if (channel == null) {
                continue;
            }

            // A STOP request skips channels already at VALUE_IMPULSE_STOP. A START request skips
            // every channel not at VALUE_IMPULSE_STOP. Only channels that would actually change
            // are kept.
            int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

            // Пропускаем каналы, которые уже находятся в нужном импульсном состоянии.
            if ((newChannelValue == ChannelsHelper.VALUE_IMPULSE_STOP && channelValue == ChannelsHelper.VALUE_IMPULSE_STOP)
            || (newChannelValue == ChannelsHelper.VALUE_IMPULSE_START && channelValue != ChannelsHelper.VALUE_IMPULSE_STOP)) {
                continue;
            }

            ControllerIdentifier controllerIdentifier = controller.getIdentifier();

            LinkedHashSet numbersSet = resultMap.get(controllerIdentifier);

            if (numbersSet == null) {
                numbersSet = new LinkedHashSet();
            }

            numbersSet.add(channel.getNumber());
            resultMap.put(controllerIdentifier, numbersSet);
        }

        return resultMap;
    }

    /**
     * Same as the impulse variant but without the state filter: every resolvable channel at
     * channelIndex is returned.
     */
    private LinkedHashMap<ControllerIdentifier, LinkedHashSet<Integer>> getControlGroupChannelsForOneChannel_Common(ControlGroup_v2 group, int channelIndex) {

        LinkedHashMap<ControllerIdentifier, LinkedHashSet<Integer>> resultMap = new LinkedHashMap();

        for (ControlGroupItem_v2 item : group.getItems()) {

            Controller controller = null;
            String channelsKey = item.getChannelsKeys().get(channelIndex);
            synchronized (ALL_ACTIVATED_CONTROLLERS) {
                controller = ControllersHelper.getControllerByChannelKey(ALL_ACTIVATED_CONTROLLERS, channelsKey);
            }

            if (controller == null) {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelsKey);

            if (channel == null) {
                continue;
            }

            ControllerIdentifier controllerIdentifier = controller.getIdentifier();

            LinkedHashSet numbersSet = resultMap.get(controllerIdentifier);

            if (numbersSet == null) {
                numbersSet = new LinkedHashSet();
            }

            numbersSet.add(channel.getNumber());
            resultMap.put(controllerIdentifier, numbersSet);
        }

        return resultMap;
    }

    /**
     * Выполняет отправку значений каналов для заданного группового управления.
     * @param systemKey              идентификатор системы группового управления.
     * @param groupKey               идентификатор заданного группового управления.
     * @param channelsValuesByNumbers Map номеров каналов и их значений, значения которых требуется отправить по групповому управлению.
     */
    @Override
    public void onControlGroupChannelsValuesChanged(String systemKey, String groupKey, final Map<Integer, Integer> channelsValuesByNumbers) {

        MivoLinLogWriter.getInstance().addLog("ControllersManager onControlGroupChannelsValuesChanged() groupKey = " + groupKey + ", " + "channelsValuesByNumbersInGroup = " + channelsValuesByNumbers);

        // Commands for any system other than the active one are ignored.
        if ((activeSystem == null) || (!activeSystemKey.equals(systemKey))) {
            return;
        }

        Control.getInstance().onControlActionFromUser();

        // A group send still in progress is stopped and waited for before this one starts.
        if (groupControllingTaskSending) {
            stopSendingPrevGroupControllingTask();
            waitingStopSendingPrevGroupControllingTask();
        }
        groupControllingTaskSending = true;
        // Set true here so that a stop aimed at the previous send does not cancel this one.
        needSendGroupControllingTask = true;
        controllersIdentifiersOfControlGroupTask = new HashSet<>();
        ArrayList<ControlGroupDataContainerManyChannels> dataForChannels = getControlGroupChannelsForManyChannels(systemKey, groupKey, channelsValuesByNumbers);

        for (ControlGroupDataContainerManyChannels data : dataForChannels) {
            // Rechecked before each controller, so a stop request ends the loop between two sends.
            if (!needSendGroupControllingTask) {
                break;
            }
            // Controllers of the group that are not active in the active system are skipped
            // without notice.
            if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(data.controllerIdentifier)) {
                // With no home network SSID, each send is preceded by a 50 ms pause. An interrupt
                // only shortens the pause, and the send still goes out.
                if (getHomeNetworkSsidOfActiveSystem().equals("")) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                controllersIdentifiersOfControlGroupTask.add(data.controllerIdentifier);
                sendChannelsValues(data.controllerIdentifier, data.channelsValuesByNumbers, true);
            }
        }
        groupControllingTaskSending = false;
    }

    // Собираем информацию по каждому контроллеру из заданной группы.
    // Чтобы собрать все каналы, управление которыми заданно в рамках группового управления.
    // Это позволяет отравлять один пакет вместо нескольких, каждый из которых содержит только данные по одному каналу.
    public ArrayList<ControlGroupDataContainerManyChannels> getControlGroupChannelsForManyChannels(String systemKey, String groupKey, Map<Integer, Integer> channelsValuesByNumbers) {

        // Number of requested values. An item must match this count to be sent.
        int activeChannelsCont = channelsValuesByNumbers.size();
        ArrayList<ControlGroupDataContainerManyChannels> resultArray = new ArrayList<>();

        ControlGroup_v2 group = ControlGroupManager.getInstance().getGroupByKey(systemKey, groupKey);

        if (group == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getControlGroupChannelsForManyChannels() RETURN, group == NULL");
            return resultArray;
        }

        for (ControlGroupItem_v2 item : group.getItems()) {

            Controller controllerInGroup = null;
            Map<Integer, Integer> itemChannelsValuesByNumbers = new HashMap<>();

            for (int index = 0; index < item.getChannelsKeys().size(); index++) {

                String channelsKey = item.getChannelsKeys().get(index);
                Controller controller = null;
                synchronized (ALL_ACTIVATED_CONTROLLERS) {
                    controller = ControllersHelper.getControllerByChannelKey(ALL_ACTIVATED_CONTROLLERS, channelsKey);
                }

                // The first key whose controller is found fixes controllerInGroup for this item.
                // Later keys are kept only if they resolve to a controller with the same MAC, so
                // one item yields data for one controller only.
                if ((controllerInGroup != null) || (controller != null)) {
                    if (controllerInGroup == null) {
                        controllerInGroup = controller;
                    } else {
                        if (controller == null || !controllerInGroup.getMAC().equals(controller.getMAC())) {
                            continue;
                        }
                    }

                    Channel channel = ChannelsHelper.getChannelByKey(controllerInGroup.getChannels(), channelsKey);
                    if (channel != null) {
                        // The value is looked up by the key's position in the item, not by channel
                        // number. When that position has no value, the entry stored under
                        // CHANNEL_NUMBER_UNDEFINED serves as the value.
                        int channelValue = ChannelsHelper.getChannelValueByNumberFromMap(channelsValuesByNumbers, index);
                        if (channelValue == ChannelsHelper.VALUE_UNDEFINED) {
                            channelValue = ChannelsHelper.getChannelValueByNumberFromMap(channelsValuesByNumbers, ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                        }
                        itemChannelsValuesByNumbers.put(channel.getNumber(), channelValue);
                    }

                }
            }

            // An item is sent only if it collected as many channels as values were requested.
            // Example: 2 requested values and 3 keys, one on another controller, give 2 channels
            // and the item is kept. If only 1 key resolved, the item is dropped. Channels with the
            // same number share one map entry and count once.
            if ((itemChannelsValuesByNumbers.size() == activeChannelsCont) && (controllerInGroup != null)) {
                resultArray.add(new ControlGroupDataContainerManyChannels(controllerInGroup.getIdentifier(), itemChannelsValuesByNumbers));
            }
        }
        return resultArray;
    }

    // Удаляет контроллер из хеш-таблицы ключей
    private void removeControllerFromKeySetControllers(String controllerMac) {

        if (controllersMacsSetKey == null || controllersMacsSetKey.size() == 0) {
            return;
        }
        controllersMacsSetKey.remove(controllerMac);
    }

    // Удаляет из очереди задания шифрованного режима для этого контроллера и широковещательные, помечая их как проваленные.
    private void removeTasksForThisControllerFromQueueHeader_Encrypt(ControllerIdentifier controllerIdentifier) {
        if (TASKS_FOR_SEND_ENCRYPT_MODE.size() == 0) {
            return;
        }

        // Matching tasks are collected first and removed in one call after the loop.
        Set set = new HashSet();

        synchronized(TASKS_FOR_SEND_ENCRYPT_MODE){
            for (ControllerTask task : TASKS_FOR_SEND_ENCRYPT_MODE) {
                // Broadcast tasks are failed and dropped together with this controller's own
                // tasks. Each task is marked failed before it leaves the queue and the
                // waiting-answer list.
                if ((task.getControllerIdentifier().equals(controllerIdentifier)) || (task.getControllerIdentifier().isBroadcast())) {
                    task.failed();
                    set.add(task);
                    removeTaskFromPendingFragmentTasks(task.getCommandCode(), task.getControllerIdentifier());
                }
            }

            TASKS_FOR_SEND_ENCRYPT_MODE.removeAll(set);
            tasksEncryptModeWaitingAnswer.removeAll(set);
        }
    }

    // Возвращает true, если сеть любого контроллера из системы активна.
    private boolean isNetworkOfAnyControllerOfSystem(ControllersSystem_v2 system) {
        if (system == null) {
            return false;
        }

        // Any exception during the check is reported as no network available.
        try {
            for (ControllerIdentifier controllerIdentifier : getIdentifiersOfControllersOfSystem(system.getKey())) {
                if (isWiFiOfControllerAvailable(controllerIdentifier)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Address order: the controller's own Wi-Fi address, then the known home network IP, then the
     * GPRS error marker, then the broadcast IP. Callers must handle
     * NetworkManager.ERROR_BROADCAST_IP.
     */
    private byte[] getControllerIpForSendingData(ControllerIdentifier identifier){

        // Если текущая сеть Wi-Fi принадлежит контроллеру,
        // то отправка всегда идёт на NetworkDevice.IP
        if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ImWiFiManager.getInstance().getSsid())) {
            return NetworkDevice.IP;
        }

        // Если IP контроллера в Home сети известен, то данные отправляются на него.
        if (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.keySet().contains(identifier)) {
            return IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.get(identifier);
        }

        // Если подключение по GPRS и тип соединения не HomeNetwork, то возвращается ошибочный broadcast IP.
        if ((NetworkManager.checkNetwork(AppCore.getContext()) == NetState.GPRS) && (ConnectorHelper.getStoredConnectionType(activeSystemKey) != ConnectionType.HomeNetwork)) {
            return NetworkManager.ERROR_BROADCAST_IP;
        }

        // Иначе шлём на broadcast IP текущей сети.
        return getBroadcastIpForCurNetwork();
    }

    private byte[] getBroadcastIpForCurNetwork() {
        byte[] broadcastIp;

        // The stored user net mask is used only for a HomeNetwork connection with the automatic
        // mask turned off. The automatic mask defaults to on.
        if ((ConnectorHelper.getStoredConnectionType(activeSystemKey) != ConnectionType.HomeNetwork) ||
                (PreferencesHelper.isAutoNetMaskConnectionHomeNetwork(activeSystemKey, true))) {
            broadcastIp = NetworkManager.getBroadcastIpForCurNetwork(context);
        } else {
            broadcastIp = IpUtils.getStoredUserNetMask(activeSystemKey);
        }

        // Polls every 10 ms for up to 3000 ms while the address equals ERROR_BROADCAST_IP. After
        // the timeout, or on cancel, ERROR_BROADCAST_IP itself can be returned. spentTime holds
        // the deadline, not the elapsed time.
        long timeOut = 3000;
        long spentTime = System.currentTimeMillis() + timeOut;

        long curTime = System.currentTimeMillis();

        while ((Arrays.equals(broadcastIp, NetworkManager.ERROR_BROADCAST_IP)) && (spentTime > curTime) && (!currentTaskCanceled.get())) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Retries always ask the current network, even when the first value came from the
            // stored user net mask.
            broadcastIp = NetworkManager.getBroadcastIpForCurNetwork(context);
            curTime = System.currentTimeMillis();
        }

        return broadcastIp;
    }

    private void setDisableAllControllersOfActiveSystem() {

        MivoLinLogWriter.getInstance().addLog("ControllersManager setDisableAllControllersOfActiveSystem() ");

        // The set is emptied here first. The setControllerState calls below then see an empty set
        // and do not fire onDisconnectedFromAllControllersOfSystem a second time.
        if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() > 0) {
            ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.clear();

            Control.getInstance().onDisconnectedFromAllControllersOfSystem();
        }

        synchronized (CONTROLLERS_RECEIVED_HANDSHAKE) {
            CONTROLLERS_RECEIVED_HANDSHAKE.clear();
        }

        synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP) {
            CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.clear();
        }

        CONTROLLERS_RECEIVED_CHANNELS.clear();

        synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
            IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.clear();
        }

        gotParametersControllersIdentifiers = new HashSet<>();

        controllingType = ControllingType.None;

        if (activeSystem != null) {

            ControllerIdentifier[] activeControllers = getIdsInDbOfControllersOfActiveSystem().toArray(new ControllerIdentifier[0]);

            // Each controller is disabled through setControllerState, so the per-controller
            // disconnect events fire as well.
            for (ControllerIdentifier identifier : activeControllers) {
                Controller controller = getControllerByIdentifier(identifier);

                if (controller != null) {
                    setControllerState(controller.getIdentifier(), NetworkDevice.State.Disable);
                }
            }
        }
    }

    public void setControllerState(ControllerIdentifier identifier, NetworkDevice.State network_state) {
        Controller controller = getControllerByIdentifier(identifier);

        MivoLinLogWriter.getInstance().addLog("ControllersManager setControllerState() controller = " + (controller == null ? "NULL" : controller.getAlias()) + ", controllerIdentifier = " + identifier + ", state = " + network_state);

        // An unknown identifier changes nothing, not even the active set or the IP map.
        if (controller == null) {
            return;
        }

        // The size is read before removal, so onDisconnectedFromAllControllersOfSystem fires only
        // on the change from at least one active controller to none.
        int sizeOfActivatedOld = ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size();

        synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM) {
            if (network_state == NetworkDevice.State.Disable) {
                ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.remove(controller.getIdentifier());
            }
            if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0) {
                controllingType = ControllingType.None;
            }
        }

        synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
            if (network_state == NetworkDevice.State.Disable) {
                IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.remove(identifier);
            }
        }

        if ((sizeOfActivatedOld > 0) && (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0)) {
            Control.getInstance().onDisconnectedFromAllControllersOfSystem();
        }

        if (network_state == NetworkDevice.State.Disable) {

            // Long.MIN_VALUE makes the stored time older than any real timestamp.
            controller.setLastTimeInController(Long.MIN_VALUE);
            WIFI_LEVEL_IN_CONTROLLER_HOME_NETWORK.remove(identifier);

            synchronized (CONTROLLERS_RECEIVED_HANDSHAKE) {
                CONTROLLERS_RECEIVED_HANDSHAKE.remove(identifier);
            }

            synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP) {
                CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.remove(identifier);
            }

            // This must be read before the controller leaves CONTROLLERS_RECEIVED_CHANNELS, or the
            // second-step disconnect event would never fire.
            boolean isControllerConnectedSecondStep = isControllerGetChannels(identifier);
            CONTROLLERS_RECEIVED_CHANNELS.remove(identifier);
            LAST_CHANNELS_PACKET_IDS.remove(identifier);
            LAST_PARAMS_PACKET_IDS.remove(identifier);

            Control.getInstance().onDisconnectedFromController(identifier);

            if (isControllerConnectedSecondStep) {
                Control.getInstance().onDisconnectedFromControllerAfterSecondStepOfConnection(identifier);
            }
        }

        // The new state is set only after all per-controller data is cleared, and listeners are
        // told last.
        controller.setState(network_state);
        Control.getInstance().onControllerStateChanged(controller, network_state);
    }

    private void removeDoneTasks(CopyOnWriteArrayList<ControllerTask> tasksList) {
        if ((tasksList == null) || (tasksList.size() == 0)) {
            return;
        }

        Set<ControllerTask> set = new HashSet<>();
        for(ControllerTask controllerTask : tasksList){
            // Broadcast tasks are never removed here, even when done.
            if ((controllerTask.isDone())&&(!controllerTask.getControllerIdentifier().isBroadcast())) {
                // Код команды установки данных Home сети.
                if (controllerTask.getCommandCode() == -25) {
                    // A task with code -25 must be a HomeNetworkTask, or the cast in
                    // saveSentHomeNetworkData throws ClassCastException.
                    saveSentHomeNetworkData(controllerTask);
                }
                set.add(controllerTask);
                removeTaskFromPendingFragmentTasks(controllerTask.getCommandCode(), controllerTask.getControllerIdentifier());
            }
        }

        // A removed task is also dropped from both waiting-answer lists.
        if (set.size() > 0) {
            tasksList.removeAll(set);
            tasksEncryptModeWaitingAnswer.removeAll(set);
            tasksExportWaitingAnswer.removeAll(set);
        }
    }

    /**
     * Stores the SSID and password this task sent into the controller and persists the controller.
     * Unknown controllers are skipped.
     */
    private void saveSentHomeNetworkData(ControllerTask task) {
        HomeNetworkTask homeNetworkTask = (HomeNetworkTask)task;
        if(homeNetworkTask != null){
            Controller controller = getControllerByIdentifier(homeNetworkTask.getControllerIdentifier());
            if(controller != null){
                controller.updateHomeNetworkData(homeNetworkTask.getSsid(), homeNetworkTask.getPassword());
                storeControllerInDb(controller);
            }
        }
    }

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

	/**
	 * Needs a known connected controller and the active system's key. Otherwise it returns before
	 * anything is queued, though the mode switch has already happened by the time the key is
	 * checked.
	 */
	private void getParamsForAllControllersInMesh() {
		if (identifierOfConnectedController.isUndefined()) {
			MivoLinLogWriter.getInstance().addLog("ControllersManager getParamsForAllControllersInMesh() identifierOfConnectedController is UNDEFINED, return");
			return;
		}

		MivoLinLogWriter.getInstance().addLog("ControllersManager getParamsForAllControllersInMesh() call setModeType(ModeType.EncryptControlling)");
		setModeType(ModeType.EncryptControlling);
		SecretKey key = getSecretKeyOfActiveSystem();
		if (key == null) {
			MivoLinLogWriter.getInstance().addLog("ControllersManager getParamsForAllControllersInMesh() RETURN, key == NULL");
			return;
		}

		// broadcast request to every controller in the mesh
		GetParametersTask task = new GetParametersTask(ControllerIdentifierUtils.createBroadcast(), "ff:ff:ff:ff:ff:ff", key);
		// The broadcast task is scheduled for delayed removal rather than removal on the first
		// reply, so that answers from every controller in the mesh can arrive.
		TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
		removeBroadcastTaskFromQueueWithDelayForWaitingAnswer(task.getCommandCode());
	}

	/**
	 * Any exception, including a null activeSystem, gives null. Callers must check for null before
	 * building encrypted tasks.
	 */
	public SecretKey getSecretKeyOfActiveSystem() {
		try {
			return activeSystem.getSecretKey();
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("ControllersManager getSecretKeyOfActiveSystem() RETURN NULL, Exception = " + e);
			return null;
		}
	}

	/**
	 * Returns the field itself, not a copy.
	 */
	public List<String> getLastScannedNotHiddenControllerNetworkMacs() {
		return lastScannedNotHiddenControllerNetworkMacs;
	}

	public boolean isAnyActiveController() {
		synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM) {
			return ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() > 0;
		}
	}

	public boolean isControllerActive(ControllerIdentifier controllerIdentifier) {
		synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM) {
			return ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(controllerIdentifier);
		}
	}

	/**
	 * The two handshake maps are locked one after the other, so the answer is not an atomic view
	 * of both. A controller counts if it appears in either map.
	 */
	public boolean isControllerGotHandshake(ControllerIdentifier controllerIdentifier) {
		boolean result;
		synchronized (CONTROLLERS_RECEIVED_HANDSHAKE) {
			result = CONTROLLERS_RECEIVED_HANDSHAKE.containsKey(controllerIdentifier);
		}

		synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP) {
			result = result || CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.containsKey(controllerIdentifier);
		}

		return result;
	}

	private boolean isAnyControllerGotHandshakeByUdp() {
		synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP) {
			return CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.size() > 0;
		}
	}

	public boolean isControllerActiveAndGotChannels(ControllerIdentifier controllerIdentifier) {
		return isControllerActive(controllerIdentifier) && isControllerGetChannels(controllerIdentifier);
	}

	/**
	 * Each per-controller LinkedHashSet is not thread-safe, so it is created, changed and stored
	 * only under the map's lock. It keeps registration order and ignores a listener added twice.
	 */
	public void addControllerChannelsListener(ControllerIdentifier controllerIdentifier, OnChannelsAndParamsChangeListener listener) {
		if (listener == null) {
			return;
		}

		synchronized (CONTROLLERS_CHANNELS_LISTENERS) {
			LinkedHashSet<OnChannelsAndParamsChangeListener> listeners =
					CONTROLLERS_CHANNELS_LISTENERS.get(controllerIdentifier);
			if (listeners == null) {
				listeners = new LinkedHashSet<>();
			}
			listeners.add(listener);
			CONTROLLERS_CHANNELS_LISTENERS.put(controllerIdentifier, listeners);
		}
	}

	/**
	 * After the last listener is removed, an empty set stays in the map.
	 */
	public void removeControllerChannelsListener(ControllerIdentifier controllerIdentifier, OnChannelsAndParamsChangeListener listener) {
		if (listener == null) {
			return;
		}

		synchronized (CONTROLLERS_CHANNELS_LISTENERS) {
			LinkedHashSet<OnChannelsAndParamsChangeListener> listeners =
					CONTROLLERS_CHANNELS_LISTENERS.get(controllerIdentifier);

			if (listeners != null) {
				listeners.remove(listener);
			}
		}
	}

	public Controller getControllerForAddingToActiveSystem(ControllerIdentifier identifier) {
		return ControllersHelper.getControllerByIdentifier(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, identifier);
	}

	public Controller getControllerByUniversalKeyOfEntity(String universalKeyOfEntity) {
		return getControllerByIdentifier(UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(universalKeyOfEntity));
	}

	/**
	 * Blocks while the database load runs and the list is empty, but never starts a load itself.
	 */
	public Controller getControllerByIdInDb(int id) {
		if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb) {
			waitForUpdatingControllersFromDb();
		}

		synchronized (ALL_ACTIVATED_CONTROLLERS) {
			return ControllersHelper.getControllerByIdInDb(ALL_ACTIVATED_CONTROLLERS, id);
		}
	}

	public Controller getControllerByIdentifier(ControllerIdentifier identifier) {
		if (identifier == null) {
			return null;
		}

		if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb) {
			waitForUpdatingControllersFromDb();
		}

		// Only identifier and MAC lookups start a load when the list is empty and no load is
		// running. The size and flag are read outside the lock.
		if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && !updatingControllersFromDb) {
			updateControllersFromDb();
		}

		synchronized (ALL_ACTIVATED_CONTROLLERS) {
			return ControllersHelper.getControllerByIdentifier(ALL_ACTIVATED_CONTROLLERS, identifier);
		}
	}

	public Controller getControllerByUid(ControllerUid uid) {
		if (uid == null) {
			return null;
		}

		if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb) {
			waitForUpdatingControllersFromDb();
		}

		synchronized (ALL_ACTIVATED_CONTROLLERS) {
			return ControllersHelper.getControllerByUid(ALL_ACTIVATED_CONTROLLERS, uid);
		}
	}

	public LinkedHashSet<Controller> getControllersByIdentifiers(Collection<ControllerIdentifier> identifiers) {
		if (identifiers == null) {
			return new LinkedHashSet<>();
		}

		if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb) {
			waitForUpdatingControllersFromDb();
		}

		synchronized (ALL_ACTIVATED_CONTROLLERS) {
			return ControllersHelper.getControllersByIdentifiers(ALL_ACTIVATED_CONTROLLERS, identifiers);
		}
	}

	@Override
	public void addPendingFragmentTask(byte taskCode) {
		PENDING_FRAGMENT_TASK_CODES.add(taskCode);
	}

	/**
	 * Codes that are not fragment tasks are ignored. Only one occurrence is removed, since the
	 * same code may be pending more than once.
	 */
	private void removeTaskFromPendingFragmentTasks(byte taskCode, ControllerIdentifier controllerIdentifier) {
		if (!ControllerTaskHelper.isFragmentTask(taskCode)) {
			return;
		}

		synchronized (PENDING_FRAGMENT_TASK_CODES) {
			Byte codeToDelete = null;
			for (byte code : PENDING_FRAGMENT_TASK_CODES) {
				if (code == taskCode) {
					codeToDelete = code;
					break;
				}
			}

			if (codeToDelete != null) {
				// codeToDelete is a Byte, so this calls remove(Object). Passing the primitive byte
				// would call remove(int index) instead.
				PENDING_FRAGMENT_TASK_CODES.remove(codeToDelete);
			}

			// This fires whenever the list is empty and notification is enabled, even if nothing
			// was removed here.
			if (PENDING_FRAGMENT_TASK_CODES.size() == 0 && needNotifyOnFragmentTaskDone) {
				Control.getInstance().onFragmentTaskDone(controllerIdentifier);
			}
		}
	}

	/**
	 * Acts only when the SSID looks like a controller's and the BSSID differs from the MAC of the
	 * controller already recorded as connected.
	 */
	public void onConnectedToSomeControllerNetwork() {
		String ssid = ImWiFiManager.getInstance().getSsid();
		if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid)) {
			String bssid = ImWiFiManager.getInstance().getBssid();
			if (!this.getMacByControllerIdentifier(identifierOfConnectedController).equals(bssid)) {
				identifierOfConnectedController = getIdentifierOfControllerByMacOfActiveSystem(ImWiFiManager.getInstance().getBssid());
				// The identifier is reassigned first, because the cache cleanup and the handshake
				// retargeting below both use the new one.
				WIFI_LEVEL_IN_CONTROLLER_HOME_NETWORK.remove(identifierOfConnectedController);
				MESH_PATH.remove(identifierOfConnectedController);
				updateDataInCurrentHandshakesTasksIfNecessary();
			}
		}
	}

	/**
	 * Searches activated controllers first, then controllers waiting to be added to the active
	 * system. If neither has the MAC, the undefined identifier is returned.
	 */
	public ControllerIdentifier getIdentifierOfControllerByMacOfActiveSystem(String mac) {
		if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb) {
			waitForUpdatingControllersFromDb();
		}

		if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && !updatingControllersFromDb) {
			updateControllersFromDb();
		}

		ControllerIdentifier identifier;
		synchronized (ALL_ACTIVATED_CONTROLLERS) {
			identifier = ControllersHelper.getIdentifierOfControllerByMac(ALL_ACTIVATED_CONTROLLERS, activeSystemKey, mac);
		}

		if (identifier.isUndefined()) {
			synchronized (CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM) {
				identifier = ControllersHelper.getIdentifierOfControllerByMac(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, activeSystemKey, mac);
			}
		}

		return identifier;
	}

	public ArrayList<Controller> getControllersByMacOfAllSystem(String macOfController) {
		if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb) {
			waitForUpdatingControllersFromDb();
		}

		synchronized (ALL_ACTIVATED_CONTROLLERS) {
			return ControllersHelper.getControllersOfMac(ALL_ACTIVATED_CONTROLLERS, macOfController);
		}
	}

	public Controller getControllerOfSystemByMac(String mac, String systemKey) {
		if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb) {
			waitForUpdatingControllersFromDb();
		}

		synchronized (ALL_ACTIVATED_CONTROLLERS) {
			return ControllersHelper.getControllerOfSystemByMac(ALL_ACTIVATED_CONTROLLERS, systemKey, mac);
		}
	}

	public Controller getControllerOfActiveSystemByMac(String mac) {
		return getControllerOfSystemByMac(mac, activeSystemKey);
	}

	public Controller getControllerOfActiveSystemForAddingByMac(String mac) {
		// Unlike the other MAC lookups, this one formats the MAC first and does not wait for the
		// database load.
		return ControllersHelper.getControllerOfSystemByMac(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, activeSystemKey, ControllersHelper.formatMac(mac));
	}

	// Keeps only the first pending handshake task, retargeted to the connected controller
	private void updateDataInCurrentHandshakesTasksIfNecessary() {
		boolean existNonDoneHandshakeTask = false;
		Set<ControllerTask> nonDoneHandshakeTasksToRemove = new HashSet<>();
		// Surplus tasks are collected and removed afterwards. CopyOnWriteArrayList iterates a
		// snapshot, so removals made during the loop would not be seen by it.
		for (ControllerTask task : TASKS_FOR_SEND_ENCRYPT_MODE) {
			if (task instanceof HandshakeTask && !task.isDone()) {
				if (existNonDoneHandshakeTask) {
					nonDoneHandshakeTasksToRemove.add(task);
				} else {
					existNonDoneHandshakeTask = true;
					// With no connected controller, the surviving task keeps its old target.
					if (!identifierOfConnectedController.isUndefined()) {
						((HandshakeTask) task).updateControllerIdentifierAndMac(identifierOfConnectedController, getMacByControllerIdentifier(identifierOfConnectedController));
					}
				}
			}
		}

		TASKS_FOR_SEND_ENCRYPT_MODE.removeAll(nonDoneHandshakeTasksToRemove);
	}

	@Override
	public void startImportMode(String recipientSsid, String recipientIp) {
		MivoLinLogWriter.getInstance().addLog("ControllersManager startImportMode() ssid = " + recipientSsid + ", ip = " + recipientIp);

		exportDataRecipientIp = Converter.getIpByteArrayFromString(recipientIp);

		DaemonThread daemonThread = new DaemonThread(new Runnable() {
			@Override
			public void run() {
				MivoLinLogWriter.getInstance().addLog("ControllersManager startImportMode() call setModeType(ModeType.EncryptExportImport)");
				setModeType(ModeType.EncryptExportImport);

				String currentSsid = ImWiFiManager.getInstance().getSsid();
				// An empty SSID or a controller SSID means there is no usable network yet, so the
				// other saved networks are enabled again.
				if (currentSsid.equals("") || ControllersSsidHelper.isSsidOfControllerWithAnyStatus(currentSsid)) {
					try {
						ImWiFiManager.enableAllNetworksExceptNetworkDevices();
					} catch (WiFiChangeStateException e) {
						MivoLinLogWriter.getInstance().addLog("ControllersManager startImportMode() WiFiChangeStateException = " + e);
						Control.getInstance().handleWiFiChangeStateException(e);
					}
				}

				// Reset before waiting so an earlier cancel does not end this wait.
				currentTaskCanceled.set(false);
				// wait up to 20 seconds for a network connection
				long endTime = System.currentTimeMillis() + 20000L;

				long currentTime = System.currentTimeMillis();
				// Polls every 50 ms for at most 20000 ms, which is about 400 checks. An interrupt
				// is only logged, and polling continues.
				while (ImWiFiManager.getInstance().getSsid().equals("") && endTime > currentTime && !currentTaskCanceled.get()) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					currentTime = System.currentTimeMillis();
				}

				// Only the SSID decides the outcome. After a cancel, export requests still start
				// if a network is present.
				if (ImWiFiManager.getInstance().getSsid().equals("")) {
					if (uiImportListener != null) {
						uiImportListener.onImportSourcesSearchingFailed();
					}
				} else {
					startSendingExportRequestsThread();
				}
			}
		});

		daemonThread.start();
	}

	@Override
	public void resetNotControllersSsids() {
		// The set is replaced, not cleared, so code holding the old reference keeps seeing the old
		// contents.
		notControllersSsids = new HashSet<>();
	}

	@Override
	public void getStatistics(final ControllerIdentifier controllerIdentifier, IStatisticsGetCallback callback) {
		MivoLinLogWriter.getInstance().addLog("ControllersManager getStatistics() controllerIdentifier = " + controllerIdentifier);

		mStatisticsCallbacks.put(controllerIdentifier, callback);

		final Controller controller = getControllerByIdentifier(controllerIdentifier);
		if (controller == null) {
			MivoLinLogWriter.getInstance().addLog("ControllersManager getStatistics() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);

			Control.getInstance().onStatisticsGotFailed(controllerIdentifier);
			return;
		}

		boolean connect = connectToControllerNetworkOrToHomeNetworkAndSendHandshake(controllerIdentifier, -17);
		if (!connect) {
			MivoLinLogWriter.getInstance().addLog("ControllersManager getStatistics() RETURN, connect == FALSE");

			Control.getInstance().onStatisticsGotFailed(controllerIdentifier);
			return;
		}

		// Unlike the two earlier exits, this one does not report a failure to Control.
		if (activeSystem == null) {
			gettingStatistics = false;
			MivoLinLogWriter.getInstance().addLog("ControllersManager getStatistics() RETURN, activeSystem == NULL");
			return;
		}

		// A request is sent only on the controller's network or the system's home network, or when
		// server UDP replaces MQTT. Otherwise nothing further happens here.
		if (isConnectedToControllerNetworkOrToSystemHomeNetwork(controller.getMAC()) || useServerUdpInsteadMqtt(controllerIdentifier)) {
			// Queues are cleared so the statistics requests are not behind other tasks. The packet
			// counter is reset to -1 before packet 0 is requested.
			clearAllTasksQueues();
			gettingStatistics = true;
			mPrevStatisticPacketNumber = -1;
			sendStatisticsRequest(controller, 0);
		}
	}

	/**
	 * Without a key, no task is queued and nothing is reported.
	 */
	private void sendStatisticsRequest(Controller controller, int packetNumber) {
		SecretKey key = getSecretKeyOfActiveSystem();
		if (key == null) {
			return;
		}
		StatisticsTask task = new StatisticsTask(controller.getIdentifier(), controller.getMAC(), packetNumber, key);

		TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
	}

	@Override
	public void activateChannelFromUi(ControllerIdentifier controllerIdentifier, int channel) {
		MivoLinLogWriter.getInstance().addLog("ControllersManager activateChannelFromUi() controllerIdentifier = " + controllerIdentifier + ", channelNumber = " + channel);
		// The channel is narrowed to a byte. Values above 127 wrap, for example 200 becomes -56.
		byte[] channelsToActivate = new byte[]{(byte) channel};
		boolean activateFromUi = true;
		boolean clearAddedToActiveSystem = true;
		// Stored group data for this controller is sent along with the single channel, with the
		// Standard console group type.
		byte[] fullGroupNumbersToActivate = getStoredDataOfGroupsNumbersAndChannelsTypeAndChannelsAdded(controllerIdentifier);
		byte[] typesOfGroupsToActivate = getStoredDataOfTypesOfChannelsGroups(controllerIdentifier);
		ChannelsGroupType typeOfActiveConsoleGroup = ChannelsGroupType.Standard;
		sendChannelActivationCommand(controllerIdentifier, channelsToActivate, activateFromUi, clearAddedToActiveSystem, fullGroupNumbersToActivate, typesOfGroupsToActivate, typeOfActiveConsoleGroup);
	}

	@Override
	public void activateConsoleWithPrevParamsFromUi(ChannelsGroup channelsGroup) {
		// false reuses the group's previous parameters; activateConsoleWithNewParamsFromUi passes
		// true.
		activateConsoleFromUi(channelsGroup, false);
	}

	@Override
	public void activateConsoleWithNewParamsFromUi(ChannelsGroup channelsGroup) {
		activateConsoleFromUi(channelsGroup, true);
	}

    // ***************************************** CHANNELS ***********************************
    /**
     * Активация группы каналов из UI
     */
    public void activateConsoleFromUi(ChannelsGroup channelsGroup, boolean newParams) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager activateConsoleFromUi() type = "
                + channelsGroup.type + ", name = " + channelsGroup.name + ", newParams = " + newParams);
        byte[] channelsNumbers = ChannelsGroupHelper.getChannelsNumbers(channelsGroup);
        // An empty group has no channel to take a controller from, so an undefined identifier is
        // used. Otherwise the first channel's controller addresses the whole group. The group is
        // treated as belonging to that one controller.
        ControllerIdentifier controllerIdentifierForActivationChannel = channelsGroup.channels.size() == 0 ?
                ControllerIdentifierUtils.createUndefined() :
                channelsGroup.channels.iterator().next().controllerIdentifier;
        // Both helper arguments run the new-group check. Java evaluates them left to right, so the
        // groups data is built and stored before the types data.
        sendChannelActivationCommand(controllerIdentifierForActivationChannel, channelsNumbers, true, newParams,
                getStoredDataOfGroupsNumbersAndChannelsTypeAndChannelsAdded(controllerIdentifierForActivationChannel),
                getStoredDataOfTypesOfChannelsGroups(controllerIdentifierForActivationChannel),
                channelsGroup.type);
    }

    @Override
    public void deactivateChannelFromUi(ControllerIdentifier controllerIdentifier, int number) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager deactivateChannelFromUi() controllerIdentifier = "
                + controllerIdentifier + ", channelNumber = " + number);
        // The number is cast to a byte, so only its low 8 bits are kept. For example 200 becomes
        // (byte) -56, bit pattern 0xC8, and 300 becomes 44. A single channel is sent with the
        // Standard group type.
        sendChannelActivationCommand(controllerIdentifier, new byte[] {(byte) number}, false, false,
                getStoredDataOfGroupsNumbersAndChannelsTypeAndChannelsAdded(controllerIdentifier),
                getStoredDataOfTypesOfChannelsGroups(controllerIdentifier),
                ChannelsGroupType.Standard);
    }

    @Override
    public void deactivateConsoleFromUi(ChannelsGroup channelsGroup) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager deactivateConsoleFromUi() type = " + channelsGroup.type
                + ", name = " + channelsGroup.name);
        byte[] channelsNumbers = ChannelsGroupHelper.getChannelsNumbers(channelsGroup);
        ControllerIdentifier controllerIdentifierForActivationChannel = channelsGroup.channels.size() == 0 ?
                ControllerIdentifierUtils.createUndefined() :
                channelsGroup.channels.iterator().next().controllerIdentifier;
        // Deactivation always sends newParams = false.
        sendChannelActivationCommand(controllerIdentifierForActivationChannel, channelsNumbers, false, false,
                getStoredDataOfGroupsNumbersAndChannelsTypeAndChannelsAdded(controllerIdentifierForActivationChannel),
                getStoredDataOfTypesOfChannelsGroups(controllerIdentifierForActivationChannel),
                channelsGroup.type);
    }

    /**
     * Возвращает сохраненные данные групп каналов контроллера.
     * Если появились новые группы, контроллер сохраняется в БД, а слушатели уведомляются.
     */
    private byte[] getStoredDataOfGroupsNumbersAndChannelsTypeAndChannelsAdded(
            ControllerIdentifier controllerIdentifier) {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        // An unknown controller yields an empty array. In that case nothing is stored and no
        // listener is notified.
        if (controller == null) return new byte[0];

        LinkedHashSet<String> groupsKeysWithAddedChannels = ChannelsGroupsManager.getInstance()
                .verifyChannelsGroupsForAddedChannelsAndReturnKeysOfNewGroups_GateRf(activeSystemKey, controller);
        // The controller is stored and listeners are notified only when new groups with added
        // channels were found. Null listeners are skipped.
        if (groupsKeysWithAddedChannels.size() > 0) {
            storeControllerInDb(controller);

            LinkedHashSet<OnChannelsAndParamsChangeListener> channelConnectionListeners = getChannelListeners(controllerIdentifier);
            if (channelConnectionListeners.size() > 0) {
                for (OnChannelsAndParamsChangeListener controlToUiCallbacks : channelConnectionListeners) {
                    if (controlToUiCallbacks != null) {
                        Control.getInstance().onAddedChannelsGroups(controlToUiCallbacks, groupsKeysWithAddedChannels);
                    }
                }
            }
        }

        // The data is returned whether or not new groups were found.
        return ChannelsGroupsManager.getInstance().getGroupsDataWithAnotherUiInfo_GateRf(controller);
    }

    /**
     * Возвращает сохраненные данные типов групп каналов контроллера.
     * Если появились новые группы, контроллер сохраняется в БД, а слушатели уведомляются.
     */
    private byte[] getStoredDataOfTypesOfChannelsGroups(ControllerIdentifier controllerIdentifier) {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        // Same rules as the groups-data method above. Only the returned data differs.
        if (controller == null) return new byte[0];

        LinkedHashSet<String> groupsKeysWithAddedChannels = ChannelsGroupsManager.getInstance()
                .verifyChannelsGroupsForAddedChannelsAndReturnKeysOfNewGroups_GateRf(activeSystemKey, controller);
        if (groupsKeysWithAddedChannels.size() > 0) {
            storeControllerInDb(controller);

            LinkedHashSet<OnChannelsAndParamsChangeListener> channelConnectionListeners = getChannelListeners(controllerIdentifier);
            if (channelConnectionListeners.size() > 0) {
                for (OnChannelsAndParamsChangeListener controlToUiCallbacks : channelConnectionListeners) {
                    if (controlToUiCallbacks != null) {
                        Control.getInstance().onAddedChannelsGroups(controlToUiCallbacks, groupsKeysWithAddedChannels);
                    }
                }
            }
        }

        return ChannelsGroupsManager.getInstance().getDataOfGroupsTypes_GateRf(controller);
    }

    @Override
    public void stopWaitActivationChannelAnswer() {
        resetActivationChannelsObjects();
    }

    // ******************************************************* TIME ********************************************************
    @Override
    public void sendTimeToController(ControllerIdentifier controllerIdentifier, int timeZoneOffsetMinutes, long timestampMilisecond) {
        // Inactive controllers are skipped with just a log. Bulk time setting therefore reaches
        // only the active ones.
        if (!isControllerActive(controllerIdentifier)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendTimeToController() RETURN, controller is not connected, " +
                    "controllerIdentifier = " + controllerIdentifier);
            return;
        }
        sendTimeToControllerByUdp(controllerIdentifier, timeZoneOffsetMinutes, timestampMilisecond);
    }

    public void sendTimeToControllerByUdp(ControllerIdentifier controllerIdentifier,
                                          int timeZoneOffsetMinutes, long timestampMilisecond) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendTimeToControllerByUdp() controllerIdentifier = " +
                controllerIdentifier + ", timeZoneOffsetMinutes = " + timeZoneOffsetMinutes + ", timestampMillisecond = "
                + timestampMilisecond);
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendTimeToControllerByUdp() call " +
                "setModeType(ModeType.EncryptControlling)");
        // The mode switches to EncryptControlling before the key and MAC checks. The mode
        // therefore changes even when one of the checks below returns early.
        setModeType(ModeType.EncryptControlling);

        SecretKey secretKey = getSecretKeyOfActiveSystem();
        // Without a key for the active system nothing is queued, and nothing is logged.
        if (secretKey == null) return;

        String mac = getMacByControllerIdentifier(controllerIdentifier);
        // An empty MAC means the controller could not be resolved, so no task is queued.
        if (mac.equals("")) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendTimeToControllerByUdp() RETURN, mac = "
                    + mac + ", controllerIdentifier = " + controllerIdentifier);
            return;
        }

        byte[] timeDataCommand = ServiceTask.createTimeData(timeZoneOffsetMinutes, timestampMilisecond);
        ServiceTask serviceTask = new ServiceTask(controllerIdentifier, mac, (byte) 4,
                secretKey, IpData.createUndefined(), timeDataCommand);
        // The time reaches the controller only when the queued task is processed.
        TASKS_FOR_SEND_ENCRYPT_MODE.add(serviceTask);
    }

    @Override
    public void sendTimeToAllControllersOfSystem(String systemKey, int timeZoneOffsetMinutes, long timestampMilisecond) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendTimeToAllControllersOfSystem() systemKey = "
                + systemKey + ", timeZoneOffsetMinutes = " + timeZoneOffsetMinutes + ", timestampMillisecond = "
                + timestampMilisecond);
        Iterator<Controller> iterator = getControllersOfSystem(systemKey).iterator();
        while (iterator.hasNext()) {
            sendTimeToController(iterator.next().getIdentifier(), timeZoneOffsetMinutes, timestampMilisecond);
        }
    }

    @Override
    public void sendPingToController(ControllerIdentifier controllerIdentifier) {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendPingToController() RETURN, contorller == NULL" +
                    ", controllerIdentifier = " + controllerIdentifier);
            return;
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendPingToController() controller = " + controller.getAlias()
                + ", mac = " + controller.getMAC());

        // A ping is carried out as a channel-state request with the flag set to true.
        getChannelsState(controllerIdentifier, true);
    }

    @Override
    public void updateFirmwareMultiply(LinkedHashSet<ControllerIdentifier> identifiers) {
        // The caller's set is copied, and each filter below builds a new set. The input is never
        // changed, and LinkedHashSet keeps the caller's order.
        LinkedHashSet<ControllerIdentifier> checkedIdentifiers = new LinkedHashSet<>(identifiers);
        String currentNetworkSsId = ImWiFiManager.getInstance().getSsid();

        // вне домашней сети оставляем только контроллеры, которым можно отправить задачу через серверный UDP
        if (!NetworkManager.formatSsid(currentNetworkSsId).equals(homeNetworkSsid)
                && ConnectorHelper.getStoredConnectionType(activeSystemKey) != ConnectionType.HomeNetwork) {
            // Filters run in this order: server-UDP reachability, then activity, then new
            // firmware. Each empty result reports its own failure and stops before the updater is
            // called.
            checkedIdentifiers = getControllersCanSendServerUdp(checkedIdentifiers);
            if (checkedIdentifiers.size() == 0) {
                Control.getInstance().onFailFirmwareUpdateMultiply_NotConnectedToHomeNetwork();
                return;
            }
        }

        checkedIdentifiers = leftIdentifiersOfActiveControllers(checkedIdentifiers);
        if (checkedIdentifiers.size() == 0) {
            Control.getInstance().onFailFirmwareUpdateMultiply_ActiveControllersAbsent();
            return;
        }

        checkedIdentifiers = leftIdentifiersOfControllersAvailableNewFirmware(checkedIdentifiers);
        if (checkedIdentifiers.size() == 0) {
            Control.getInstance().notifyUserFailFirmwareUpdateMultiply_ControllersWithAvailableNewFirmwareAbsent();
            return;
        }

        FirmwareUpdater.getInstance().updateFirmware(checkedIdentifiers);
    }

    /**
     * Keeps the identifiers for which canSendUdpMultipleTask is true, in their original order.
     */
    private LinkedHashSet<ControllerIdentifier> getControllersCanSendServerUdp(Collection<ControllerIdentifier> identifiers) {
        LinkedHashSet<ControllerIdentifier> result = new LinkedHashSet<>();
        for (ControllerIdentifier identifier : identifiers) {
            if (canSendUdpMultipleTask(identifier)) result.add(identifier);
        }
        return result;
    }

    @Override
    public void setTimeAtControllers(LinkedHashSet<ControllerIdentifier> identifiers, int timeZoneOffsetMinutes, long timestampMilisecond) {
        for (ControllerIdentifier identifier : identifiers) {
            sendTimeToController(identifier, timeZoneOffsetMinutes, timestampMilisecond); // этот метод содержит проверку на активность контроллера
        }
    }

    @Override
    public void rebootControllersMultiply(LinkedHashSet<ControllerIdentifier> controllerIdentifiers) {
        for (ControllerIdentifier identifier : controllerIdentifiers) {
            rebootController(identifier);
        }
    }

    @Override
    public void onConnectionTypeChangedByUser(String systemKey, ConnectionType type) {
        // Pending tasks are cleared in every UDP handler, whatever systemKey is passed.
        clearUdpHandlers();
    }

    @Override
    public void sendCommand_DeaDriveStartRemoteConfig(ControllerIdentifier controllerIdentifier, String deaDriveSn,
                                                      int timeoutSec) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendCommand_DeaDriveStartRemoteConfig() " +
                "controllerIdentifier = " + controllerIdentifier + ", code = " + deaDriveSn + ", remoteConfigTimeout = " + timeoutSec);
        setModeType(ModeType.EncryptControlling);

        SecretKey secretKey = getSecretKeyOfActiveSystem();
        if (secretKey == null) return;

        String mac = getMacByControllerIdentifier(controllerIdentifier);
        if (mac.equals("")) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendTaskBlockEntity() RETURN, mac = "
                    + mac + ", controllerIdentifier = " + controllerIdentifier);
            return;
        }

        ModeTask task = new ModeTask(controllerIdentifier, mac, (byte) 0, secretKey,
                deaDriveSn, timeoutSec);
        TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
    }

    @Override
    public void sendCommand_DeaDriveStopRemoteConfig(ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendCommand_DeaDriveStopRemoteConfig() controllerIdentifier = "
                + controllerIdentifier);
        // Stop is sent as a start with an empty serial and a zero timeout. It goes through the
        // same mode switch, key check and MAC check.
        sendCommand_DeaDriveStartRemoteConfig(controllerIdentifier, "", 0);
    }

    @Override
    public void saveControllerIcon(ControllerIdentifier controllerIdentifier, String iconKey) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager saveControllerIcon() controllerIdentifier = " +
                controllerIdentifier + ", iconKey = " + iconKey);
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager saveControllerIcon() RETURN, controller == NULL");
            return;
        }
        controller.setImage(iconKey);
        storeControllerInDb(controller);
    }

    @Override
    public void saveControllerAliasAndIcon(final ControllerIdentifier controllerIdentifier, final String alias, String iconKey) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager saveControllerAliasAndIcon() controllerIdentifier = "
                + controllerIdentifier + ", alias = " + alias + ", iconKey = " + iconKey);
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager saveControllerAliasAndIcon() RETURN, controller == NULL");
            return;
        }
        controller.setAlias(alias);
        controller.setImage(iconKey);
        storeControllerInDb(controller);

        // The voice tags are added on a daemon thread so the caller is not blocked. This happens
        // after the alias has been stored.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                VoiceData.addNewVoiceTagsForControllerIfNecessary(controllerIdentifier, alias);
            }
        }).start();
    }

    private void clearUdpHandlers() {
        // Iterating the copy-on-write list works on a snapshot. The lock only excludes other code
        // that synchronizes on the same list.
        synchronized (UDP_HANDLERS) {
            for (UdpCommandHandler handler : UDP_HANDLERS) {
                handler.clearTasks();
            }
        }
    }

    // *************************************************** TIMERS *******************************************************
    public void getTimers(ControllerIdentifier controllerIdentifier) {
        // Block type 0 reads timers. It carries one undefined timer rather than an empty
        // collection. Across these four methods the types are 0 read, 1 add, 2 update and 3
        // delete.
        connectToHomeNetworkAndSendBlockEntitiesTask(controllerIdentifier, (byte) 0,
                Collections.singleton(ControllerTimerUtils.createUndefined()));
    }

    public void deleteTimers(ControllerIdentifier controllerIdentifier, Collection<Byte> timersNumbers) {
        // The timers to delete are looked up by number. Only what ControllerTimerManager returns
        // for those numbers goes into the task.
        connectToHomeNetworkAndSendBlockEntitiesTask(controllerIdentifier, (byte) 3,
                ControllerTimerManager.getInstance().getTimers(controllerIdentifier, timersNumbers));
    }

    public void addTimer(ControllerIdentifier controllerIdentifier, ControllerTimer timer) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager addTimer() timer = " + timer);
        connectToHomeNetworkAndSendBlockEntitiesTask(controllerIdentifier, (byte) 1, Collections.singleton(timer));
    }

    public void updateTimer(ControllerIdentifier controllerIdentifier, ControllerTimer timer) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager updateTimer() timer = " + timer);
        connectToHomeNetworkAndSendBlockEntitiesTask(controllerIdentifier, (byte) 2, Collections.singleton(timer));
    }

    private void connectToHomeNetworkAndSendBlockEntitiesTask(ControllerIdentifier controllerIdentifier, byte blockType,
                                                              Collection<ControllerTimer> timers) {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager connectToHomeNetworkAndSendBlockEntitiesTask() RETURN, " +
                    "controller == NULL, controllerIdentifier = " + controllerIdentifier);
            ControlTimers.getInstance().onTimersGotFailed(controllerIdentifier);
            return;
        }

        // The connection step is tried first. When it fails the method reports through
        // onTimersGotFailed and returns, so no task is queued.
        boolean connect = connectToControllerNetworkOrToHomeNetworkAndSendHandshake(controllerIdentifier, -8);
        if (!connect) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager connectToHomeNetworkAndSendBlockEntitiesTask() RETURN, connect == FALSE");
            ControlTimers.getInstance().onTimersGotFailed(controllerIdentifier);
            return;
        }

        // Unlike the two checks above, this return only logs; ControlTimers gets no callback.
        if (activeSystem == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager connectToHomeNetworkAndSendBlockEntitiesTask() RETURN, activeSystem == NULL");
            return;
        }

        // The task is queued only when the phone is on the controller's network or the system's
        // home network, or when server UDP is used in place of MQTT. Otherwise the method returns
        // with no task and no callback.
        if (isConnectedToControllerNetworkOrToSystemHomeNetwork(controller.getMAC()) ||
                useServerUdpInsteadMqtt(controllerIdentifier)) {
            sendTaskBlockEntity(controllerIdentifier, blockType, timers);
        }
    }

    private void sendTaskBlockEntity(ControllerIdentifier controllerIdentifier, byte blockType, Collection<ControllerTimer> timers) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendTaskBlockEntity() controllerIdentifier = "
                + controllerIdentifier + "call setModeType(ModeType.EncryptControlling)");
        setModeType(ModeType.EncryptControlling);

        SecretKey secretKey = getSecretKeyOfActiveSystem();
        if (secretKey == null) return;

        String mac = getMacByControllerIdentifier(controllerIdentifier);
        if (mac.equals("")) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendTaskBlockEntity() RETURN, mac = "
                    + mac + ", controllerIdentifier = " + controllerIdentifier);
            return;
        }

        BlockEntitiesTask task = new BlockEntitiesTask(controllerIdentifier, mac, blockType, secretKey,
                new LinkedHashSet<>(timers));
        TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
    }

    private LinkedHashSet<ControllerIdentifier> leftIdentifiersOfActiveControllers(
            Collection<ControllerIdentifier> identifiers) {
        // Keeps only active controllers, preserving order.
        LinkedHashSet<ControllerIdentifier> activeIdentifiers = new LinkedHashSet<>();
        for (ControllerIdentifier identifier : identifiers) {
            if (isControllerActive(identifier)) activeIdentifiers.add(identifier);
        }
        return activeIdentifiers;
    }

    private LinkedHashSet<ControllerIdentifier> leftIdentifiersOfControllersAvailableNewFirmware(
            Collection<ControllerIdentifier> identifiers) {
        // Keeps only controllers with newer firmware available, preserving order.
        LinkedHashSet<ControllerIdentifier> newFirmwareAvailableIdentifiers = new LinkedHashSet<>();
        for (ControllerIdentifier identifier : identifiers) {
            if (isAvailableNewFirmware(identifier)) newFirmwareAvailableIdentifiers.add(identifier);
        }
        return newFirmwareAvailableIdentifiers;
    }

    private boolean isAvailableNewFirmware(ControllerIdentifier controllerIdentifier) {
        // The controller found for the identifier, null included, is passed to FirmwareHelper
        // unchecked.
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        return FirmwareHelper.isAvailableNewFirmwareVersion(controller);
    }

    /**
     * Queues one channel activation command for a controller. It returns without queueing when the
     * active system has no key or the controller is unknown. The target, the model channel numbers
     * and the command code are stored in fields before the command is queued.
     */
    private void sendChannelActivationCommand(ControllerIdentifier controllerIdentifier, byte[] channelsNumbersUi,
                                              boolean activate, boolean activateFast, byte[] dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded,
                                              byte[] dataOfTypesOfGroups, ChannelsGroupType groupType)
    {
        // UI channel numbers are mapped one by one to model numbers. The result has the same
        // length and order as the input, so an empty input gives an empty array.
        byte[] channelsNumbersModel = new byte[channelsNumbersUi.length];

        for(int i = 0; i < channelsNumbersUi.length; i++)
        {
            channelsNumbersModel[i] = (byte) ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelsNumbersUi[i]);
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendChannelActivationCommand() controllerIdentifier = " +
        controllerIdentifier + ", channelsNumbersUi = " + Arrays.toString(channelsNumbersUi) + ", channelsNumbersModel = " +
        Arrays.toString(channelsNumbersModel) + ", activate = " + activate);

        SecretKey SECRET_KEY = getSecretKeyOfActiveSystem();

        if(SECRET_KEY == null)
        {
            return;
        }

        Controller controller = getControllerByIdentifier(controllerIdentifier);

        if(controller == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendChannelActivationCommand() RETURN" +
            ", controller == NULL, controllerIdentifier = " + controllerIdentifier);

            return;
        }

        byte commandCode = ChannelsSettingsCommand.getCommandCodeOfActivationCommand(activate, activateFast);

        byte[] activationData = ChannelsSettingsCommand.createActivationData(activate, groupType);

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendChannelActivationCommand() controllerMac = " +
        ControllersHelper.formatMac(controller.getMAC()) + ", activationData = " + Converter.bytesToHex(activationData)
        + ", dataOfTypesOfGroups = " + Converter.bytesToHex(dataOfTypesOfGroups));

        controllerIdentifierForActivationChannel = controllerIdentifier;

        // A copy, so the stored numbers stay independent of the array handed to the new command.
        channelsNumbersModelForActivation = channelsNumbersModel.clone();

        commandTypeForActivationChannel = commandCode;

        // Runs before the new command is added, so the removal cannot drop the command queued
        // below.
        removeTasksForThisControllerFromQueueHeader_Encrypt(controllerIdentifier);

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendChannelActivationCommand() " +
        "dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded = "
        + Converter.bytesToHex(dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded)
        + ", dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded.length = " + dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded.length);

        ChannelsSettingsCommand cmd = new ChannelsSettingsCommand(controllerIdentifier, controller.getMAC(), commandCode,
        dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded, dataOfTypesOfGroups, channelsNumbersModel, SECRET_KEY, activationData);

        TASKS_FOR_SEND_ENCRYPT_MODE.add(cmd);
    }

    /**
     * Blocking. It returns true at once when the controller is active and either the phone is on
     * the home network of the active system or server UDP is used. It returns false only when the
     * controller is unknown, or when its Wi-Fi is absent and no home SSID is stored.
     */
    private boolean connectToControllerNetworkOrToHomeNetworkAndSendHandshake(ControllerIdentifier controllerIdentifier, int taskType)
    {
        if(isControllerActive(controllerIdentifier))
        {
            if(isConnectedToHomeNetworkOfActiveSystem() || useServerUdpInsteadMqtt(controllerIdentifier))
            {
                return true;
            }
        }

        Controller controller = getControllerByIdentifier(controllerIdentifier);

        if(controller == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() RETURN false, controller == NULL, controllerIdentifier = " +
            controllerIdentifier);

            Control.getInstance().onStatisticsGotFailed(controllerIdentifier);

            return false;
        }

        String controllerMac = ControllersHelper.formatMac(controller.getMAC());

        //if WiFi of controller available and it is not connected to this controller --> need to connect
        if(!identifierOfConnectedController.equals(controllerIdentifier) && isWiFiOfControllerAvailable(controllerIdentifier))
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() set identifierOfControllerForDirectConnection = " +
            controllerIdentifier);

            setIdentifierOfControllerForDirectConnection(controllerIdentifier);

            Connector.getInstance().changeConnectionIfNecessary();

            MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() before waitingForConnectToControllerNetwork()");

            // The cancel flag is cleared before the wait starts, so a cancel left over from an
            // earlier task does not carry into this one.
            currentTaskCanceled.set(false);

            Control.getInstance().onStartWaitingConnectToControllerNetwork(controllerIdentifier);

            waitingForConnectToControllerNetwork(controllerMac);

            MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() " +
            "after waitingForConnectToControllerNetwork(), ImWiFiManager.getInstance().getBssid() = " +
            ImWiFiManager.getInstance().getBssid());

            // Success is judged by comparing the current BSSID with the formatted controller MAC.
            // formatMac() must therefore produce the same text form that getBssid() returns.
            if(ImWiFiManager.getInstance().getBssid().equals(controllerMac))
            {
                // Only these three task types set a flag before the status request. Any other type
                // requests the status without setting one.
                switch (taskType)
                {
                    case -21:
                    {
                        configGetting = true;

                        break;
                    }

                    case -22:
                    {
                        configUploading = true;

                        break;
                    }

                    case -17:
                    {
                        gettingStatistics = true;

                        break;
                    }
                }

                MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() " +
                "call getControllerStatus() mac = " + controllerMac);

                getControllerStatus(controllerIdentifier);

                Control.getInstance().onStopWaitingConnectToControllerNetwork();
            }
            else
            {
                MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() " +
                "call waitUserSelectControllerForConnection() mac = " + controllerMac);

                Control.getInstance().onStopWaitingConnectToControllerNetwork();

                Control.getInstance().onFailedConnectToControllerNetwork(controllerIdentifier);
            }
        }
        else if(!getHomeNetworkSsidOfActiveSystem().equals("") && !getHomeNetworkSsidOfActiveSystem().equals(ImWiFiManager.getInstance().getSsid())
                && isWiFiWithSsidAvailable(getHomeNetworkSsidOfActiveSystem())
                && !identifierOfConnectedController.equals(controllerIdentifier))
        {
            Connector.getInstance().changeConnectionIfNecessary();

            MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() " +
            "before waitingConnectedHomeNetwork()");

            waitingConnectedHomeNetwork(getHomeNetworkSsidOfActiveSystem());

            MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() " +
            "after waitingConnectedHomeNetwork(), call sendBroadcastUdpHandshake()");

            sendBroadcastUdpHandshake();
        }
        else
        {
            // With neither the controller's Wi-Fi nor a stored home SSID, there is no network left
            // to try, so the dialog is closed and the user is told.
            if(!isWiFiOfControllerAvailable(controllerIdentifier) && getHomeNetworkSsidOfActiveSystem().equals(""))
            {
                Control.getInstance().stopDialog();

                MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() " +
                "call Control.getInstance().controllerNetworkIsAbsent()");

                Control.getInstance().controllerNetworkIsAbsent(controller);

                return false;
            }

            // The broadcast handshake is sent only for a stored HomeNetwork connection on an
            // enabled network. The method still returns true when nothing is sent.
            if(ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork)
            {
                if(NetworkManager.checkNetwork(context) != NetState.Disabled)
                {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() " +
                    "ConnectionType.HomeNetwork call sendBroadcastUdpHandshake()");

                    sendBroadcastUdpHandshake();
                }
            }
        }

        return true;
    }

    /**
     * Resends the export request every 2 s for up to 120 s, which is about 60 sends. It stops
     * early when an answer arrives or the task is cancelled.
     */
    private void startSendingExportRequestsThread()
    {
        new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                UDPReceiver.getInstance().restartReceivingThreadMobile();

                UDPReceiver.getInstance().addReceivingDataListenerMobile(controllersManager);

                // Both flags are reset before the loop, so an answer from an earlier session does
                // not end this one.
                receiveAnyImportData = false;

                receiveExportRequestAnswer = false;

                long timeToWait = 120000;

                long waitTill = System.currentTimeMillis() + timeToWait;

                currentTaskCanceled.set(false);

                while(!receiveExportRequestAnswer && !currentTaskCanceled.get())
                {
                    // The deadline is checked before each send, so no request goes out after the
                    // 120 s window.
                    if (waitTill <= System.currentTimeMillis())
                    {
                        break;
                    }

                    sendExportRequest();

                    try
                    {
                        Thread.sleep(2000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }

                if(receiveExportRequestAnswer)
                {
                    onExportRequestAnswerReceived();
                }
                else
                {
                    onExportRequestFailed();
                }
            }
        }).start();
    }

    private void onExportRequestAnswerReceived()
    {
        if(uiImportListener != null)
        {
            uiImportListener.onExportRequestAnswerReceived();
        }
    }

    private void onExportRequestFailed()
    {
        if(uiImportListener != null)
        {
            uiImportListener.onImportSourcesSearchingFailed();
        }
    }

    /**
     * A missing export/import key ends the import through onFailImport(). Otherwise a fresh
     * request is queued and the packet counter restarts at 0.
     */
    private void sendExportRequest()
    {
        SecretKey exportImportKey = Security.getExportImportSecretKey();

        if(exportImportKey == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendExportRequest() exportImportKey = NULL" +
            ", call onFailImport()");

            onFailImport();
        }
        else
        {
            String modelOfDevice = DeviceHelper.getBrand() + " " + DeviceHelper.getModel();

            // A new packet id is created for every request, including each 2 s resend.
            createNewUdpPacketIdForIdInDb(ControllerIdentifierUtils.createOtherMobile());

            ExportRequestTask exportRequestTask = new ExportRequestTask(modelOfDevice, exportImportKey);

            exportRequestTask.setControllerIdentifier(ControllerIdentifierUtils.createOtherMobile());

            curExportPacketNumber = 0;

            tasksExportModeForSending.add(exportRequestTask);
        }
    }

    private void onFailImport()
    {
        ImportHelper.getInstance().onFinishReceiveImportData();

        if(uiImportListener != null)
        {
            uiImportListener.onImportFailed();
        }
    }

    @Override
    public void setUiImportListener(UiImportListener uiImportListener)
    {
        this.uiImportListener = uiImportListener;
    }

    @Override
    public void removeUiImportListener()
    {
        this.uiImportListener = null;
    }

    /**
     * Switches to EncryptExportImport mode and drops the current Wi-Fi connection. When the phone
     * is left on no network or on a controller network, other saved networks are enabled. It then
     * waits up to 20 s, polling every 50 ms, for any SSID.
     */
    @Override
    public void startExportMode()
    {
        new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                MivoLinLogWriter.getInstance().addLog("ControllersManager startExportMode() call setModeType(ModeType.EncryptExportImport)");

                setModeType(ModeType.EncryptExportImport);

                stopWiFiConnection();

                String currentSsid = ImWiFiManager.getInstance().getSsid();

                if(currentSsid.equals("") || ControllersSsidHelper.isSsidOfControllerWithAnyStatus(currentSsid))
                {
                    try
                    {
                        ImWiFiManager.enableAllNetworksExceptNetworkDevices();
                    }
                    catch (WiFiChangeStateException e)
                    {
                        MivoLinLogWriter.getInstance().addLog("ControllersManager startExportMode() WiFiChangeStateException = " + e);

                        Control.getInstance().handleWiFiChangeStateException(e);
                    }
                }

                long timeToWait = 20000;

                long waitTill = System.currentTimeMillis() + timeToWait;

                long currTime = System.currentTimeMillis();

                currentTaskCanceled.set(false);

                while(ImWiFiManager.getInstance().getSsid().equals("") &&
                        waitTill > currTime && !currentTaskCanceled.get())
                {
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    currTime = System.currentTimeMillis();
                }

                // Still no SSID after the wait or a cancel, so it is reported as a failed wait for
                // the export request.
                if(ImWiFiManager.getInstance().getSsid().equals(""))
                {
                    if(uiExportListener != null)
                        uiExportListener.onExportRequestWaitingFailed();
                }
                else
                {
                    startWaitingExportRequestThread();
                }
            }
        }).start();
    }

    /**
     * Restarts both receiving threads, then polls every 10 ms for up to 120 s until an export
     * request is flagged as received.
     */
    private void startWaitingExportRequestThread()
    {
        new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                UDPReceiver.getInstance().restartReceivingThread();

                UDPReceiver.getInstance().restartReceivingThreadMobile();

                UDPReceiver.getInstance().addReceivingDataListenerMobile(controllersManager);

                receiveExportRequest = false;

                currentTaskCanceled.set(false);

                long timeToWait = 120000;

                long waitTill = System.currentTimeMillis() + timeToWait;

                long currTime = System.currentTimeMillis();

                while(!receiveExportRequest && !currentTaskCanceled.get())
                {
                    if (waitTill <= currTime)
                    {
                        break;
                    }

                    currTime = System.currentTimeMillis();

                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }

                // A cancelled wait ends quietly. The failure callback fires only on timeout.
                if(!receiveExportRequest && !currentTaskCanceled.get())
                {
                    onExportRequestWaitingFailed();
                }
            }
        }).start();
    }

    private void onExportRequestWaitingFailed()
    {
        if(uiExportListener != null)
        {
            uiExportListener.onExportRequestWaitingFailed();
        }
    }

    private void sendExportData(ArrayList<byte[]> packets)
    {
        sendDbDataToAnotherMobile(packets);
    }

    /**
     * Sends the packets in order and stops at the first packet that fails, which has already
     * reported the failure, or on cancel. The loop variable shadows the field, and
     * sendCurExportPacket() copies it into the field.
     */
    private void sendDbDataToAnotherMobile(ArrayList<byte[]> packets)
    {
        int packetsCount = packets.size();

        boolean sendingSuccess = true;

        for(int curExportPacketNumber = 0; curExportPacketNumber < packetsCount; curExportPacketNumber++)
        {
            if(currentTaskCanceled.get() || !sendingSuccess)
            {
                break;
            }

            byte[] curPacket = packets.get(curExportPacketNumber);

            sendingSuccess = sendCurExportPacket((byte) 0,
                            curExportPacketNumber, packetsCount, curPacket);

        }
    }

    /**
     * Up to 10 attempts, each waiting up to 1.5 s, so at most about 15 s per packet. The receiving
     * thread is restarted before the 2nd and 5th attempts. An answer of -1 counts as delivered.
     */
    private boolean sendCurExportPacket(byte commandCode, int curExportPacketNumber, int packetsCount, byte[] data)
    {
        this.curExportPacketNumber = curExportPacketNumber;

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendCurExportPacket() curExportPacketNumber = " +
        this.curExportPacketNumber + ", packetsCount = " + packetsCount);

        byte attempt = 0;

        while(attempt < 10 && !currentTaskCanceled.get())
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendCurExportPacket() attempt = " + attempt);

            attempt++;

            if(attempt == 2 || attempt == 5)
            {
                UDPReceiver.getInstance().restartReceivingThreadMobile();
            }

            // Cleared before each send, so an answer left from the previous packet or attempt is
            // not taken for this one.
            curExportPacketAnswerResult = null;

            sendExportPacket(commandCode, curExportPacketNumber, packetsCount, data);

            // True only on the last index; with packetsCount 5, packet 4 sets it.
            allExportPacketsSent = curExportPacketNumber == packetsCount - 1;

            waitingExportPacketAnswer();

            // The null check comes first because comparing a null Byte with -1 unboxes it and
            // throws NullPointerException.
            if(curExportPacketAnswerResult != null && curExportPacketAnswerResult == -1)
            {
                MivoLinLogWriter.getInstance().addLog("ControllersManager sendCurExportPacket() sent success");

                return true;
            }
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendCurExportPacket() curExportPacketAnswerResult = " +
        curExportPacketAnswerResult + ", call onExportFailed()");

        onExportFailed();

        return false;
    }

    /**
     * Pulls packets from ExportHelper until it returns a failed-packet marker, a send fails, or
     * the task is cancelled. onFinishExport() is called on every exit.
     */
    private void startExportDataToMobile(int packetsCount)
    {
        int curPacketNumber = 0;

        byte[] nextPacket;

        boolean sendingSuccess = false;

        // A do-while, so one packet is always pulled, even when the task is already cancelled.
        do
        {
            nextPacket = ExportHelper.getInstance().getNextPacketForSend();

            if(!ExportHelper.isFailedPacket(nextPacket))
            {
                sendingSuccess = sendCurExportPacket((byte) 1, curPacketNumber,
                packetsCount, nextPacket);

                // Counts only packets actually handed to sendCurExportPacket(), so numbering stays
                // contiguous from 0.
                curPacketNumber++;
            }
        }
        while(!ExportHelper.isFailedPacket(nextPacket) && sendingSuccess && !currentTaskCanceled.get());

        ExportHelper.getInstance().onFinishExport();
    }

    /**
     * Replaces any pending export task with this packet, so a retry never leaves two copies of it
     * queued.
     */
    private void sendExportPacket(byte commandCode, int curExportPacketNumber, int packetsCount, byte[] data)
    {
        SecretKey exportImportKey = Security.getExportImportSecretKey();

        if(exportImportKey == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendExportPacket() exportImportKey = NULL");

            onFailImport();
        }
        else
        {
            ExportSendingTask exportSendingTask = new ExportSendingTask(curExportPacketNumber,
            packetsCount, commandCode, data, exportImportKey);

            exportSendingTask.setControllerIdentifier(ControllerIdentifierUtils.createOtherMobile());

            tasksExportModeForSending.clear();

            tasksExportModeForSending.add(exportSendingTask);

            MivoLinLogWriter.getInstance().addLog("ControllersManager sendExportPacket() " +
            "exportSendingTask has been added, tasksExportModeForSending.size = " + tasksExportModeForSending.size());
        }
    }

    /**
     * Polls every 5 ms for up to 1.5 s. It also stops early when the mode is no longer
     * EncryptExportImport.
     */
    private void waitingExportPacketAnswer()
    {
        long timeToWait = 1500;

        long waitTill = System.currentTimeMillis() + timeToWait;

        long currTime = System.currentTimeMillis();

        currentTaskCanceled.set(false);

        while(curExportPacketAnswerResult == null && waitTill > currTime
                && !currentTaskCanceled.get() && MODE.getType() == ModeType.EncryptExportImport)
        {
            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            currTime = System.currentTimeMillis();
        }
    }

    private void onExportFailed()
    {
        MivoLinLogWriter.getInstance().addLog("ControllersManager onExportFailed() ");

        ExportHelper.getInstance().onFinishExport();

        // A new empty list rather than clear(), so no export task is left pending after a failure.
        tasksExportModeForSending = new CopyOnWriteArrayList<>();

        if(uiExportListener != null)
        {
            uiExportListener.onExportFailed();
        }
    }

    /**
     * Records the current mode so that it can be compared with or returned to later.
     */
    public void saveCurrentModeTypeAsPrevModeType()
    {
        prevModeType = MODE.getType();
    }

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
            String mac = controller.getMAC();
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

    public void onReceiveTimeInController(ControllerIdentifier identifier, long timeInController) {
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

    /**
     * Records the time of last received data. It ignores undefined identifiers, out-of-range
     * database ids and controllers that are not found.
     */
    public void onReceiveDataFromController(ControllerIdentifier identifier) {
        if (identifier.isUndefined()) {

            return;
        }
        // Identifiers whose idInDb is above 2147483547 (100 below Integer.MAX_VALUE) are ignored,
        // so they never get a receive timestamp.
        if (identifier.idInDb > 2147483547) {

            return;
        }
        Controller ctrl = getControllerByIdentifier(identifier);
        if (ctrl == null) {

            return;
        }
        ctrl.setTimeOfLastReceivedData(System.currentTimeMillis());
    }

    /**
     * Same rules as the identifier overload, plus null is ignored.
     */
    private void onReceiveDataFromController(Controller controller) {
        if (controller == null) {

            return;
        }
        if (controller.getIdentifier().isUndefined()) {

            return;
        }
        if (controller.getIdentifier().idInDb > 2147483547) {

            return;
        }
        controller.setTimeOfLastReceivedData(System.currentTimeMillis());
    }

    /**
     * Only one checker thread runs at a time. The work flag is set before start() so the new
     * thread's loop sees it as true.
     */
    private synchronized void startControllersStateCheckerThread() {
        // Set before the running check: a checker told to stop but still alive keeps working
        // instead of ending with no checker left.
        needCheckControllersStateThreadWork = true;
        if (controllersStateCheckerThread != null && controllersStateCheckerThread.isAlive()) {

            return;
        }
        controllersStateCheckerThread = new ControllersStateCheckerThread();
        controllersStateCheckerThread.setName("ControllersStateChecker");
        controllersStateCheckerThread.start();
    }

    /**
     * The flag is cleared and the thread is interrupted, but it is not joined, so it may still be
     * running when this returns.
     */
    private void stopControllersStateCheckerThread() {
        needCheckControllersStateThreadWork = false;
        if (controllersStateCheckerThread != null) {
            try {
                controllersStateCheckerThread.interrupt();
            } catch(Exception ex) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager stopControllersStateCheckerThread() " +
                        "Exception = " + ex);
            }
        }
    }

    private synchronized void startE6CheckerThread() {
        if (commandsE6CheckerThread != null && commandsE6CheckerThread.isAlive()) {

            return;
        }
        needCheckE6ThreadWork = true;
        commandsE6CheckerThread = new CommandsE6CheckerThread();
        commandsE6CheckerThread.setName("E6StateChecker");
        commandsE6CheckerThread.start();
    }

    private void stopE6CheckerThread() {
        needCheckE6ThreadWork = false;
        if (commandsE6CheckerThread != null) {
            try {
                commandsE6CheckerThread.interrupt();
            } catch(Exception ex) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager stopE6CheckerThread() " +
                        "Exception = " + ex);
            }
        }
    }

    /**
     * Wakes any thread waiting on the packet list so it sees the cleared flag.
     */
    private void stopHandlerUdpPackets() {
        needWorkHandlerOfReceivedUdpPackets = false;
        synchronized (RECEIVED_UDP_PACKETS) {
            RECEIVED_UDP_PACKETS.notifyAll();
        }

    }

    public String getControllerIpInHomeNetwork(ControllerIdentifier identifier) {
        // Stays empty when no key matches. An empty array or a null value gives "".
        byte[] ipBytes = new byte[0];
        for (ControllerIdentifier activeControllerIdentifier : IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.keySet()) {
            if (activeControllerIdentifier.equals(identifier)) {
                ipBytes = IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.get(activeControllerIdentifier);
                break;
            }
        }
        if (ipBytes == null || ipBytes.length == 0) {
            return "";
        }
        return StringHelper.getIpFromByteArray(ipBytes);
    }

    public void updateControllersFromDb() {
        // This flag stays true while the controller set is rebuilt from the database.
        updatingControllersFromDb = true;

        LinkedHashSet<Controller> allControllers = ControllersHelper.getAllControllersFromDbAndSetDisableState();
        // The set is cleared and refilled under its own lock, and allowable channel values are
        // applied in the same block.
        synchronized (ALL_ACTIVATED_CONTROLLERS) {
            ALL_ACTIVATED_CONTROLLERS.clear();
            ALL_ACTIVATED_CONTROLLERS.addAll(allControllers);

            LinkedHashMap<String, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>>>
                    listOfChannelsAllowableValues = ControllersDbManager.getInstance().getAllowableChannelsValuesByControllersIdentifiers();

            for (String controllerKey : listOfChannelsAllowableValues.keySet()) {
                LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableChannels = listOfChannelsAllowableValues.get(controllerKey);
                // Keys with no values, or with no matching controller in the rebuilt set, are
                // skipped.
                if (allowableChannels == null) {
                    continue;
                }
                ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerKey);
                Controller controller = ControllersHelper.getControllerByIdentifier(ALL_ACTIVATED_CONTROLLERS, controllerIdentifier);
                if (controller == null) {
                    continue;
                }
                controller.setAllowableValuesOfChannels_Str(allowableChannels);
            }
        }

        updatingControllersFromDb = false;
    }

    public void startGetScenariosOfController(ControllerIdentifier controllerIdentifier) {
        synchronized (SCENARIOS_FROM_CONTROLLERS) {
            // Reset the collected blocks before any check, so block numbering starts at 0. Early
            // failures below still leave an empty list here.
            SCENARIOS_FROM_CONTROLLERS.put(controllerIdentifier, new ArrayList<>());
        }

        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null || activeSystem == null
                || !ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(controllerIdentifier)) {

            onFailedGetConfigFromController(controllerIdentifier);
            return;
        }

        // Set only after the controller and system checks pass.
        configGetting = true;

        boolean connect = connectToControllerNetworkOrToHomeNetworkAndSendHandshake(controllerIdentifier, -21);
        if (!connect) {
            onFailedGetConfigFromController(controllerIdentifier);
            MivoLinLogWriter.getInstance().addLog("ControllersManager startGetScenariosOfController() " +
                    "RETURN, connect == FALSE");
            return;
        }

        // activeSystem is read again after the connect step, because the check above does not
        // cover the time spent connecting.
        if (activeSystem == null) {
            onFailedGetConfigFromController(controllerIdentifier);
            MivoLinLogWriter.getInstance().addLog("ControllersManager startGetScenariosOfController() " +
                    "RETURN, activeSystem == NULL");
            return;
        }

        String controllerMac = ControllersHelper.formatMac(controller.getMAC());
        boolean onlyStationMode = isConnectedToControllerNetworkOrToSystemHomeNetwork(controllerMac);
        // Without a direct or home-network link, go on only when server UDP is used instead of
        // MQTT. Otherwise fail.
        if (!onlyStationMode && !useServerUdpInsteadMqtt(controllerIdentifier)) {

            onFailedGetConfigFromController(controllerIdentifier);
            return;
        }

        // Pending queued tasks are dropped before the new request is queued.
        clearAllTasksQueues();

        MivoLinLogWriter.getInstance().addLog("ControllersManager startGetScenariosOfController() " +
                "call sendConfigToController()");
        sendCommandGetScenarioPacket(controllerIdentifier);
    }

    private void sendCommandGetScenarioPacket(ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendCommandGetScenarioPacket() " +
                "set configGetting = true");

        SecretKey secretKey = getSecretKeyOfActiveSystem();
        // Without the system key no request task is queued.
        if (secretKey == null) {
            return;
        }

        // The next block number is the count of blocks stored so far. For example, with 3 blocks
        // stored, block 3 is requested. -1 means no list exists for this controller. The count is
        // narrowed to a byte.
        byte bn = getBlockNumberForGetConfig(controllerIdentifier);
        if (bn == -1) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager sendCommandGetScenarioPacket() " +
                    "RETURN, cblockNumber == -1, controllerIdentifier = " + controllerIdentifier);
            onFailedGetConfigFromController(controllerIdentifier);
            return;
        }

        String controllerMac = getMacByControllerIdentifier(controllerIdentifier);

        GetConfigTask configTask = new GetConfigTask(controllerIdentifier, controllerMac, bn, secretKey);

        TASKS_FOR_SEND_ENCRYPT_MODE.add(configTask);
    }

    private byte getBlockNumberForGetConfig(ControllerIdentifier controllerIdentifier) {
        ArrayList<byte[]> cfg = SCENARIOS_FROM_CONTROLLERS.get(controllerIdentifier);
        if (cfg == null) {
            return -1;
        }
        return (byte) cfg.size();
    }

    /**
     * Uploads each controller's packet list in turn. configUploading is cleared when all are done.
     */
    public void uploadConfig(Map<ControllerIdentifier, ArrayList<byte[]>> config) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager uploadConfig() start, set configUploading = true");
        configUploading = true;

        ControllerIdentifier firstUidForUpload = ControllerIdentifierUtils.createUndefined();
        // The controller we are connected to is uploaded first. The loop below skips it so it is
        // not uploaded twice.
        if (config.keySet().contains(identifierOfConnectedController)) {
            firstUidForUpload = identifierOfConnectedController;
        }
        MivoLinLogWriter.getInstance().addLog("ControllersManager uploadConfig() firstUidForUpload = " + firstUidForUpload);

        if (!firstUidForUpload.isUndefined()) {
            ArrayList<byte[]> bytesOfPacketsFromUser = config.get(firstUidForUpload);
            uploadConfigToController(firstUidForUpload, bytesOfPacketsFromUser);
        }

        for (ControllerIdentifier controllerIdentifier : config.keySet()) {
            // configUploading works as a cancel flag. It is checked between controllers and
            // between packets, and other code can clear it.
            if (!configUploading) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager uploadConfig() RETURN, configUploading == FALSE");
                return;
            }
            if (controllerIdentifier.equals(firstUidForUpload)) {
                continue;
            }

            ArrayList<byte[]> bytesOfPacketsFromUser = config.get(controllerIdentifier);
            uploadConfigToController(controllerIdentifier, bytesOfPacketsFromUser);
        }


        MivoLinLogWriter.getInstance().addLog("ControllersManager uploadConfig() finish set configUploading = false");
        configUploading = false;
    }

    private void uploadConfigToController(ControllerIdentifier controllerIdentifier,
                                          ArrayList<byte[]> bytesOfPacketsInConfig) {
        if (bytesOfPacketsInConfig == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager uploadConfigToController() " +
                    "RETURN config == NULL");
            return;
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager uploadConfigToController() " +
                "controllerIdentifier = " + controllerIdentifier + ", packetsCount = "
                + bytesOfPacketsInConfig.size());

        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null || activeSystem == null
                || !ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(controllerIdentifier)) {

            ControlScenarios.getInstance().onConfigUploadFailed(controllerIdentifier);
            return;
        }

        String controllerMac = ControllersHelper.formatMac(controller.getMAC());
        boolean connect = connectToControllerNetworkOrToHomeNetworkAndSendHandshake(controllerIdentifier, -22);
        if (!connect) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager uploadConfigToController() " +
                    "RETURN, connect == FALSE");
            return;
        }

        if (activeSystem == null) {
            // Clearing configUploading here also makes uploadConfig stop before the next
            // controller.
            configUploading = false;

            MivoLinLogWriter.getInstance().addLog("ControllersManager uploadConfigToController() " +
                    "RETURN, activeSystem == NULL");
            return;
        }

        boolean onlyStationMode = isConnectedToControllerNetworkOrToSystemHomeNetwork(controllerMac);
        if (!onlyStationMode && !useServerUdpInsteadMqtt(controllerIdentifier)) {

            return;
        }

        // Pending queued tasks are dropped before the config packets are queued.
        clearAllTasksQueues();

        MivoLinLogWriter.getInstance().addLog("ControllersManager uploadConfigToController() " +
                "call sendConfigToController()");
        sendConfigToController(controllerIdentifier, bytesOfPacketsInConfig);
    }

    /**
     * Sends packets one at a time, waiting for each answer before the next.
     */
    private void sendConfigToController(ControllerIdentifier identifier, ArrayList<byte[]> bytesOfPacketsInConfig) {
        // Pinging is paused while packets are sent and resumed after the loop, whether the upload
        // succeeded or failed.
        stopPingForController(identifier);

        int packetsCount = bytesOfPacketsInConfig.size();

        currentTaskCanceled.set(false);
        ControlScenarios.getInstance().onConfigUpdatingStart(identifier);

        boolean success = true;

        for (int i = 0; i < packetsCount; i++) {
            if (!configUploading) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager sendConfigToController() " +
                        "RETURN, configUploading == FALSE");
                return;
            }

            // Clear this controller's answer slot before sending, so a leftover answer from the
            // previous packet cannot be taken as the answer to this one.
            curConfigUpdatePacketAnswerResult.put(identifier, null);
            sendConfigPacket(identifier, i, packetsCount, bytesOfPacketsInConfig.get(i));

            waitingConfigPacketAnswer(identifier);

            Byte packetAnswer = curConfigUpdatePacketAnswerResult.get(identifier);
            // A null answer means the wait timed out or was cancelled. Either case, a bad answer
            // or a cancel stops the upload at this packet, and the later packets are not sent.
            if (packetAnswer == null || !ConfigHelper.isAnswerOk(packetAnswer) || currentTaskCanceled.get()) {
                success = false;
                break;
            }
        }
        if (!success) {
            onConfigUploadingFailed(identifier);
        }

        ControlScenarios.getInstance().onConfigUpdatingFinish(identifier, success);

        startPingForController(identifier);
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendConfigToController() " +
                "all packets has been sent");
    }

    private void sendConfigPacket(ControllerIdentifier identifier, int packetNum, int packetsCount, byte[] bytesOfPacketInConfig) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendConfigPacket() " +
                "packetNum = " + packetNum + ", packetsCount = " + packetsCount);

        SecretKey secretKey = getSecretKeyOfActiveSystem();
        // Without the system key nothing is queued. The wait that follows then runs until its
        // timeout or a cancel, unless an answer is recorded.
        if (secretKey == null) {
            return;
        }

        String controllerMac = getMacByControllerIdentifier(identifier);

        UploadConfigTask configTask = new UploadConfigTask(identifier, controllerMac, packetNum, packetsCount, bytesOfPacketInConfig, secretKey);

        TASKS_FOR_SEND_ENCRYPT_MODE.add(configTask);
    }

    private void waitingConfigPacketAnswer(ControllerIdentifier identifier) {
        // Poll every 10 ms for up to 10000 ms, about 1000 checks. The wait ends early on an answer
        // or on cancellation. An interrupt is caught and polling goes on.
        long timerValue = System.currentTimeMillis() + 10000;
        long time = System.currentTimeMillis();
        while (timerValue > time
                && curConfigUpdatePacketAnswerResult.get(identifier) == null
                && !currentTaskCanceled.get()) {

            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            time = System.currentTimeMillis();
        }
    }

    private void onConfigUploadingFailed(ControllerIdentifier identifier) {
        ControlScenarios.getInstance().onConfigUploadFailed(identifier);
    }

    public Controller getControllerByAllChannelsKeys(String channelsSystemKey, ArrayList<String> allControllerChannelsKeys) {
        return ControllersHelper.getControllerByAllChannelsKeys(getControllersOfSystem(channelsSystemKey), allControllerChannelsKeys);
    }

    public boolean isStarted() {
        return started;
    }

    public void onConnectingToControllerNetworkFailed(ControllerIdentifier identifier) {
        setControllerState(identifier, NetworkDevice.State.Disable);
    }

    public boolean isNeedFirmwareUpdate() {
        return needFirmwareUpdate;
    }

    public boolean isConfigUploading() {
        return configUploading;
    }

    public boolean isConfigGetting() {
        return configGetting;
    }

    public ControllerIdentifier getIdentifierOfControllerForDirectConnection() {
        // A controller chosen by the user overrides the automatically chosen one.
        if (!identifierOfControllerForDirectConnectionFromUser.isUndefined()) {
            return identifierOfControllerForDirectConnectionFromUser;
        }
        return identifierOfControllerForDirectConnection;
    }

    public String getControllerSsidForConnection(String mac) {
        String ssid;
        // In Decrypt mode the SSID comes from the available networks. Otherwise it may be built
        // from the MAC.
        if (MODE.getType() == ModeType.Decrypt) {
            ssid = ImWiFiManager.getInstance().getAvailableSsidByMac(mac);
            // A rescan empties the list until its results are in, while Connector takes the
            // controller from the device's last scan results: its SSID is read from those too.
            if (ssid.equals("")) {
                ImWiFiManager.getInstance().updateNetsInfoByLastStoredScanResultsAtDevice();
                ssid = ImWiFiManager.getInstance().getAvailableSsidByMac(mac);
            }

        } else {
            ssid = getControllerSsidByMac(mac);
        }

        return ssid;
    }

    /**
     * Returns "" when no network is found and no controller has this MAC.
     */
    public String getControllerSsidByMac(String cmac) {
        // An SSID found among scanned networks takes priority over a built one.
        String ssidNet = ImWiFiManager.getInstance().getSsidByMacOfAvailableNetworks(cmac);
        if (!ssidNet.equals("")) {
            return ssidNet;
        }

        LinkedHashSet<ControllerIdentifier> identifiersOfControllersWithSameMacAndActivatedDevice1mSsid =
                getIdentifiersOfControllersByMac(cmac);
        if (identifiersOfControllersWithSameMacAndActivatedDevice1mSsid.size() == 0) {
            return "";
        }
        // The first identifier in insertion order is used.
        ControllerIdentifier anyIdentifierOfActivatedController =
                identifiersOfControllersWithSameMacAndActivatedDevice1mSsid.iterator().next();

        String ssidHead;
        Controller controlledController = getControllerByIdentifier(anyIdentifierOfActivatedController);

        boolean deviceWithActivatedStationSsid =
                ControllersSsidHelper.isControllerWithActivatedSsidDEVICE1M(controlledController);

        // Use "STATION1M" when the controller is unknown, undefined or not activated, or has no
        // activated device SSID. Otherwise use "DEVICE1M".
        if (controlledController == null
                || controlledController.getStatus() == NetworkDevice.Status.Undefined
                || controlledController.getStatus() == NetworkDevice.Status.NotActivated
                || !deviceWithActivatedStationSsid) {

            ssidHead = "STATION1M";
        } else {
            ssidHead = "DEVICE1M";
        }

        // With no controller, firmware cannot be checked, so the name is built without hardware.
        if (controlledController == null) {
            return ControllersSsidHelper.createSsidWithoutHardware(ssidHead, cmac);
        }

        // The hardware version is added to the SSID only when the firmware supports it.
        boolean ssidWithHardware = FirmwareHelper.isFirmwareWithSsidWithHardware(controlledController.getFirmwareVersion());
        if (ssidWithHardware) {
            return ControllersSsidHelper.createSsidWithHardware(ssidHead, cmac,
                    controlledController.getType().getHardwareVersion());
        } else {
            return ControllersSsidHelper.createSsidWithoutHardware(ssidHead, cmac);
        }
    }

    public boolean isControllerGetChannels(ControllerIdentifier identifier) {
        return CONTROLLERS_RECEIVED_CHANNELS.contains(identifier);
    }

    public boolean isAnyControllerGetChannels() {
        int count = CONTROLLERS_RECEIVED_CHANNELS.size();

        return count > 0;
    }

    public boolean isAnyControllerOfCollectionGetChannels(Collection<ControllerIdentifier> controllerIdentifiers) {
        boolean isContain;

        for (ControllerIdentifier identifier : controllerIdentifiers) {
            isContain = isControllerGetChannels(identifier);
            if (isContain) {

                return true;
            }
        }

        return false;
    }

    public boolean isControllerGetHandshake(ControllerIdentifier identifier) {
        return isControllerGotHandshake(identifier);
    }

    public boolean isAnyControllerOfCollectionGetHandshake(Collection<ControllerIdentifier> controllerIdentifiers) {
        boolean isContain;

        for (ControllerIdentifier identifier : controllerIdentifiers) {
            isContain = isControllerGetHandshake(identifier);
            if (isContain) {

                return true;
            }
        }

        return false;
    }

    public boolean isControllerHardwareSettingsEnable(ControllerIdentifier identifier) {
        // True only when parameters can be changed, the controlling type is not None, and the
        // controller is active and has channels.
        return !(!canChangeParamsOfControllersOfActiveSystem()
                || getControllingType() == ControllingType.None
                || !isControllerActiveAndGotChannels(identifier));
    }

    /**
     * Without an active system the answer is always false. Otherwise only the change-parameters
     * permission of the active system decides.
     */
    public boolean canChangeParamsOfControllersOfActiveSystem()
    {
        if (ControllersSystemsManager.getInstance().getActiveSystem() == null)
            return false;

        int systemPermissions = getPermissionsOfActiveSystem();
        if (ControllersPermissionsHelper.isChangeControllersParamPermission(systemPermissions))
            return true;

        return false;
    }

    /**
     * A null or empty argument returns an empty set at once, without waiting for a database read.
     */
    public LinkedHashSet<String> getKeysOfUniqueCommandsOfControllersAndItsChannelsAndParams(Collection<ControllerIdentifier> controllerIdentifiers)
    {
        if (controllerIdentifiers == null || controllerIdentifiers.size() == 0)
            return new LinkedHashSet<>();

        LinkedHashSet<Controller> controllers = new LinkedHashSet<>();
        // The wait happens only while the set is empty and a database read is in progress. A
        // non-empty set is used as it is, even if a read is still running.
        if (ALL_ACTIVATED_CONTROLLERS.size() == 0)
        {
            if (updatingControllersFromDb)
            {
                waitForUpdatingControllersFromDb();
            }
        }
        // The copy is made under the set's lock, so the helpers below work on a snapshot that
        // later changes to the set cannot alter.
        synchronized (ALL_ACTIVATED_CONTROLLERS)
        {
            controllers.addAll(ALL_ACTIVATED_CONTROLLERS);
        }

        LinkedHashSet<Controller> requestedControllers = ControllersHelper.getControllersByIdentifiers(controllers, controllerIdentifiers);
        return ControllersHelper.getUniqueCommandsOfControllersAndItsChannelsAndParams(requestedControllers);
    }

    /**
     * This follows the same waiting and snapshot rules as the set variant above. Only the helper
     * that builds the result differs.
     */
    public LinkedHashMap<String, String> getKeysOfUniqueCommandsOfControllersAndItsChannelsAndParamsWithItsUniversalKeys (Collection<ControllerIdentifier> controllerIdentifiers)
    {
        if (controllerIdentifiers == null || controllerIdentifiers.size() == 0)
            return new LinkedHashMap<>();

        LinkedHashSet<Controller> controllers = new LinkedHashSet<>();
        if (ALL_ACTIVATED_CONTROLLERS.size() == 0)
        {
            if (updatingControllersFromDb)
            {
                waitForUpdatingControllersFromDb();
            }
        }
        synchronized (ALL_ACTIVATED_CONTROLLERS)
        {
            controllers.addAll(ALL_ACTIVATED_CONTROLLERS);
        }

        LinkedHashSet<Controller> requestedControllers = ControllersHelper.getControllersByIdentifiers(controllers, controllerIdentifiers);
        return ControllersHelper.getUniqueCommandsOfControllersAndItsChannelsAndParamsWithUniversalKeys(requestedControllers);
    }

    /**
     * An unknown controller reports speech as disabled.
     */
    public boolean isSpeechEnable(ControllerIdentifier controllerIdentifier)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null)
            return false;

        return ControllersParametersHelper.isSpeechEnable(controller.getParameters());
    }

    /**
     * An unknown controller yields an empty list, so callers can iterate without a null check.
     */
    public ArrayList<String> getSpeechTagsForNewChannelsValues(ControllerIdentifier controllerIdentifier, ArrayList<Channel> channelsWithNewValues, Map<Integer, Integer> hexColorMap_ChannelNumb_Value)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null)
        {
            return new ArrayList<>();
        }

        ArrayList<String> speechTags = ControllersHelper.getSpeechTagsForNewChannelsValues(controller, channelsWithNewValues, hexColorMap_ChannelNumb_Value);

        return speechTags;
    }

    /**
     * An unknown controller yields "", as does getSpeechTagDisconnected below.
     */
    public String getSpeechTagConnected(ControllerIdentifier controllerIdentifier)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null)
            return "";

        return ControllersHelper.getSpeechTagConnected(controller);
    }

    public String getSpeechTagDisconnected(ControllerIdentifier controllerIdentifier)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null)
            return "";

        return ControllersHelper.getSpeechTagDisconnected(controller);
    }

    /**
     * Unlike the other lookups, this one starts a database read itself when the set is still empty
     * after waiting. The controllersSystem argument must not be null.
     */
    public LinkedHashSet<Controller> getControllersOfSystem(ControllersSystem_v2 controllersSystem)
    {
        if (ALL_ACTIVATED_CONTROLLERS.size() == 0)
        {
            if (updatingControllersFromDb)
            {
                waitForUpdatingControllersFromDb();
            }
        }

        if (ALL_ACTIVATED_CONTROLLERS.size() == 0)
        {
            updateControllersFromDb();
        }

        synchronized (ALL_ACTIVATED_CONTROLLERS)
        {
            return ControllersHelper.getControllersOfSystemBySystemKey(ALL_ACTIVATED_CONTROLLERS, controllersSystem.getKey());
        }
    }

    /**
     * The result contains each key's controllers, sorted by id within that system, in the order
     * the keys are given. A controller reached twice appears only once, and systemKeys must not be
     * null.
     */
    public LinkedHashSet<Controller> getControllersOfSystems(Collection<String> systemKeys)
    {
        if (ALL_ACTIVATED_CONTROLLERS.size() == 0)
        {
            if (updatingControllersFromDb)
            {
                waitForUpdatingControllersFromDb();
            }
        }

        LinkedHashSet<Controller> controllers = new LinkedHashSet<>();
        for (String systemKey : systemKeys)
        {
            LinkedHashSet<Controller> controllersOfSystem = getControllersOfSystem(systemKey);
            controllers.addAll(controllersOfSystem);
        }

        return controllers;
    }

    /**
     * This uses the unsorted lookup because sorting cannot change the count.
     */
    public int getCountOfControllersOfSystem(String systemKey)
    {
        return getControllersOfSystem_Unsorted(systemKey).size();
    }

    public LinkedHashSet<Controller> getControllersOfSystem(String systemKey)
    {
        LinkedHashSet<Controller> controllersBySystemKey = getControllersOfSystem_Unsorted(systemKey);
        LinkedHashSet<Controller> sortedControllersBySystemKey = ControllersHelper.sortControllersByIdInSystem(controllersBySystemKey);
        return sortedControllersBySystemKey;
    }

    private LinkedHashSet<Controller> getControllersOfSystem_Unsorted(String systemKey)
    {
        if (ALL_ACTIVATED_CONTROLLERS.size() == 0)
        {
            if (updatingControllersFromDb)
            {
                waitForUpdatingControllersFromDb();
            }
        }

        LinkedHashSet<Controller> controllersOfSystem = null;

        synchronized (ALL_ACTIVATED_CONTROLLERS)
        {
            controllersOfSystem = ControllersHelper.getControllersOfSystemBySystemKey(ALL_ACTIVATED_CONTROLLERS, systemKey);
        }

        return controllersOfSystem;
    }

    public int getCountOfControllersInActiveSystem()
    {
        return getControllersOfActiveSystem().size();
    }

    /**
     * With no active system, or if the lookup throws, the result is an empty set, never null.
     */
    public LinkedHashSet<Controller> getControllersOfActiveSystem()
    {
        if (activeSystem == null)
            return new LinkedHashSet<>();

        if (ALL_ACTIVATED_CONTROLLERS.size() == 0)
        {
            if (updatingControllersFromDb)
            {
                waitForUpdatingControllersFromDb();
            }
        }

        try
        {
            LinkedHashSet<Controller> controllersOfSystem;
            synchronized (ALL_ACTIVATED_CONTROLLERS)
            {
                controllersOfSystem = ControllersHelper.getControllersOfSystemBySystemKey(ALL_ACTIVATED_CONTROLLERS, activeSystem.getKey());
            }
            return controllersOfSystem;
        }catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getControllersOfActiveSystem() Exception = " + e);
            return new LinkedHashSet<>();
        }
    }

    /**
     * The early return means getControllersOfActiveSystem is not consulted when no system is
     * active.
     */
    public LinkedHashSet<String> getMacsOfControllersOfActiveSystem()
    {
        if (activeSystem == null)
            return new LinkedHashSet<>();

        LinkedHashSet<Controller> controllersOfSystem = getControllersOfActiveSystem();
        return ControllersHelper.getControllersMacs(controllersOfSystem);
    }

    /**
     * Only SSIDs recognised as controller SSIDs are looked up. The MAC is derived from the SSID
     * and searched only among the active system's controllers.
     */
    public String getAliasOfControllerOfActiveSystemBySsid(String controllerSsid)
    {
        try
        {
            boolean res = ControllersSsidHelper.isSsidOfControllerWithAnyStatus(controllerSsid);
            if (!res)
                return "";

            String mac = ControllersSsidHelper.getControllerMacBySsid(controllerSsid);
            Controller controller = getControllerOfActiveSystemByMac(mac);

            return (controller != null) ? controller.getAlias() : "";
        }catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerAliasByMac() Exception = " + e);
            return "";
        }
    }

    public String getAliasOfControllerOfActiveSystemByMac(String macAddr)
    {
        try
        {
            Controller controller = getControllerOfActiveSystemByMac(macAddr);
            return (controller != null) ? controller.getAlias() : "";
        } catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerAliasByMac() Exception = " + e);
            return "";
        }
    }

    /**
     * Unknown controllers and null aliases are skipped, so the result can be shorter than the
     * input and positions may not line up with it.
     */
    public ArrayList<String> getControllersAlias(Collection<ControllerIdentifier> controllerIdentifiers)
    {
        ArrayList<String> aliases = new ArrayList<>();

        for (ControllerIdentifier cIdentifier : controllerIdentifiers)
        {
            Controller controller = getControllerByIdentifier(cIdentifier);
            if (controller != null && controller.getAlias() != null)
            {
                aliases.add(controller.getAlias());
            }
        }

        return aliases;
    }

    /**
     * Identifiers of unknown controllers are skipped, so they are not reported as lacking scenario
     * support.
     */
    public LinkedHashSet<ControllerIdentifier> getIdentifiersOfControllersWithFirmwareWithoutScenarios(Collection<ControllerIdentifier> controllerIdentifiers)
    {
        LinkedHashSet<ControllerIdentifier> controllerIdentifiersWithFirmwareVersionWithoutScenarios = new LinkedHashSet<>();

        for (ControllerIdentifier cIdentifier : controllerIdentifiers)
        {
            Controller controller = getControllerByIdentifier(cIdentifier);
            if (controller == null)
                continue;

            boolean isFirmwareWithScenarios = FirmwareHelper.isFirmwareWithScenarios(controller.getFirmwareVersion());
            if (!isFirmwareWithScenarios)
            {
                controllerIdentifiersWithFirmwareVersionWithoutScenarios.add(cIdentifier);
            }
        }

        return controllerIdentifiersWithFirmwareVersionWithoutScenarios;
    }

    /**
     * Unknown controllers are skipped here too. Only known controllers whose firmware lacks
     * sunrise and sunset scenarios are returned.
     */
    public LinkedHashSet<ControllerIdentifier> getIdentifiersOfControllersWithFirmwareWithoutSunriseSunset(Collection<ControllerIdentifier> controllerIdentifiers)
    {
        LinkedHashSet<ControllerIdentifier> controllerIdentifiersWithFirmwareVersionWithoutSunriseSunset = new LinkedHashSet<>();

        for (ControllerIdentifier cIdentifier : controllerIdentifiers)
        {
            Controller controller = getControllerByIdentifier(cIdentifier);
            if (controller == null)
                continue;

            boolean isFirmwareWithScenariosWithSunriseSunset = FirmwareHelper.isFirmwareWithScenariosWithSunriseSunset(controller.getFirmwareVersion());
            if (!isFirmwareWithScenariosWithSunriseSunset)
            {
                controllerIdentifiersWithFirmwareVersionWithoutSunriseSunset.add(cIdentifier);
            }
        }

        return controllerIdentifiersWithFirmwareVersionWithoutSunriseSunset;
    }

    /**
     * Undefined identifiers are never reported, even though they are not in the active set. Input
     * order is kept and duplicates collapse.
     */
    public LinkedHashSet<ControllerIdentifier> getIdentifiersOfNotConnectedControllers(Collection<ControllerIdentifier> controllerIdentifiers)
    {
        LinkedHashSet<ControllerIdentifier> controllerIdentifiersOfNotConnectedControllers = new LinkedHashSet<>();

        for (ControllerIdentifier cIdentifier : controllerIdentifiers)
        {
            if ((!cIdentifier.isUndefined()) && (!ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(cIdentifier)))
            {
                controllerIdentifiersOfNotConnectedControllers.add(cIdentifier);
            }
        }

        return controllerIdentifiersOfNotConnectedControllers;
    }

    /**
     * An unknown controller is logged and reported as incorrect, without consulting channel rules.
     */
    public boolean isValueCorrectOfChannel(ControllerIdentifier controllerIdentifier, int channelNumber, String value)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager isValueCorrectOfChannel() RETURN false, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return false;
        }

        boolean isCorrect = ControllersHelper.isValueCorrectOfChannel(controller, channelNumber, value);

        return isCorrect;
    }

    /**
     * An unknown controller is answered with true and logged, unlike isValueCorrectOfChannel,
     * which answers false.
     */
    public boolean isValueOfControllerHasTextTypeForInputByUser(ControllerIdentifier controllerIdentifier, byte valueByte)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager isValueOfControllerHasTextTypeForInputByUser() RETURN true, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return true;
        }

        return ControllersHelper.isValueOfControllerHasTextTypeForInputByUser(controller.getType(), valueByte);
    }

    public ControllersSystem_v2 getActiveSystem()
    {
        return activeSystem;
    }

    public String getAliasOfControllerByUid(
            ControllerIdentifier controllerIdentifier)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        String alias = "";
        if (controller != null)
            alias = controller.getAlias();
        return alias;
    }

    /**
     * Unknown controllers contribute "", so the result always has one entry per input. For
     * example, 3 identifiers with 1 unknown still give 3 aliases.
     */
    public ArrayList<String> getAliasesOfControllers(Collection<ControllerIdentifier> controllerIdentifiers)
    {
        ArrayList<String> aliases = new ArrayList<>();
        for (ControllerIdentifier identifier : controllerIdentifiers)
        {
            String alias = getAliasOfController(identifier);
            aliases.add(alias);
        }
        return aliases;
    }

    public String getAliasOfController(
            ControllerIdentifier controllerIdentifier)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        String alias = "";
        if (controller != null)
            alias = controller.getAlias();
        return alias;
    }

    /**
     * With no active system, or if anything throws, the answer is false. Otherwise it is true as
     * soon as one controller's network is not available.
     */
    private boolean isNetworkOfAnyControllerOfActiveSystemAbsent()
    {
        if (activeSystem == null)
            return false;
        try
        {
            LinkedHashSet<Controller> activeSystemControllers = getControllersOfActiveSystem();

            for (Controller activeSystemController : activeSystemControllers)
            {
                ControllerIdentifier controllerIdentifier = activeSystemController.getIdentifier();
                if (!isWiFiOfControllerAvailable(controllerIdentifier))
                {
                    return true;
                }
            }

            return false;
        }catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager isNetworkOfAnyControllerOfActiveSystemAbsent() Exception = " + e);
            return false;
        }
    }

    /**
     * A packet belongs to the active system only when its direct-control key encodes to the same
     * bytes as the active system's key. A packet without a key (plain, as while a controller is
     * added) belongs to it only in Decrypt mode.
     */
    private boolean isUpdPacketOfActiveSystem(UDPPacket paket)
    {
        SecretKey paketSecretKey = paket.getDirectControlSecretKey();
        if (paketSecretKey == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager isUpdPacketOfActiveSystem() RETURN, secretKey == NULL");
            return MODE.getType() == ModeType.Decrypt;
        }
        byte[] paketSecretKeyBytes = paketSecretKey.getEncoded();

        byte[] activeSystemSecretKeyBytes;
        // A failure while fetching the active system's key is logged and replaced with an empty
        // array, so the comparison still runs instead of throwing.
        try
        {
            SecretKey activeSystemSecretKey = getSecretKeyOfActiveSystem();
            activeSystemSecretKeyBytes = (activeSystemSecretKey == null) ? new byte[]{ } : activeSystemSecretKey.getEncoded();
        } catch (Exception e)
        {
            activeSystemSecretKeyBytes = new byte[]{ };
            MivoLinLogWriter.getInstance().addLog("ControllersManager isUpdPacketOfActiveSystem() Exception = " + e);
        }

        return Arrays.equals(paketSecretKeyBytes, activeSystemSecretKeyBytes);
    }

    /**
     * An undefined identifier returns "" without a lookup.
     */
    private String getSystemKeyByControllerIdentifier(ControllerIdentifier controllerIdentifier)
    {
        if (controllerIdentifier.isUndefined())
            return "";

        Controller controller = getControllerByIdentifier(controllerIdentifier);

        return (controller != null) ? controller.getSystemKey() : "";
    }

    /**
     * The field is assigned before the connector is asked to re-evaluate, so anything it reads
     * back during that call sees the new target.
     */
    private void setIdentifierOfControllerForDirectConnection(ControllerIdentifier identifier)
    {
        identifierOfControllerForDirectConnection = identifier;
        Connector.getInstance().changeConnectionIfNecessary();
    }

    public String getControllerAlias(ControllerIdentifier controllerIdentifier)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        String alias = "";
        if (controller != null)
        {
            alias = controller.getAlias();
        }
        return alias;
    }

    public boolean isControllerFirmwareWithStatistics(ControllerIdentifier controllerIdentifier)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);

        boolean isControllerFirmwareWithStatistics = (controller != null) && FirmwareHelper.isFirmwareWithStatistics(controller.getFirmwareVersion());

        return isControllerFirmwareWithStatistics;
    }

    /**
     * An unknown controller, an unknown channel number or any exception yields "".
     */
    public String getChannelName(ChannelData channelData)
    {
        try
        {
            Controller controller = getControllerByIdentifier(channelData.controllerIdentifier);
            if (controller == null)
                return "";

            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelData.channelNumber);

            String channelName = (channel != null) ? channel.getName() : "";
            return channelName;
        }catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getChannelName() Exception = " + e);
            return "";
        }
    }

    /**
     * An unknown controller or any exception counts as not an input channel. isOutChannel and
     * isVirtualChannel follow the same rule.
     */
    public boolean isInChannel(ChannelData channelData)
    {
        try
        {
            Controller controller = getControllerByIdentifier(channelData.controllerIdentifier);
            if (controller == null)
                return false;

            return ControllersHelper.isInChannel(controller, channelData.channelNumber);
        }catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager isInChannel() Exception = " + e);
            return false;
        }
    }

    public boolean isOutChannel(ChannelData channelData)
    {
        try
        {
            Controller controller = getControllerByIdentifier(channelData.controllerIdentifier);
            if (controller == null)
                return false;

            return ControllersHelper.isOutChannel(controller, channelData.channelNumber);
        }catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager isOutChannel() Exception = " + e);
            return false;
        }
    }

    public boolean isVirtualChannel(ChannelData channelData)
    {
        try
        {
            Controller controller = getControllerByIdentifier(channelData.controllerIdentifier);
            if (controller == null)
                return false;

            return controller.getHelper().isVirtualChannel(channelData.channelNumber);
        }catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager isVirtualChannel() Exception = " + e);
            return false;
        }
    }

    /**
     * Long.MIN_VALUE marks an unknown controller, so it cannot be mistaken for a real time.
     */
    public long getLastTimeInController(ControllerIdentifier controllerIdentifier)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);

        long time = (controller == null) ? Long.MIN_VALUE : controller.getLastTimeInController();

        return time;
    }

    /**
     * When a controller is connected, both it and the data source must have firmware that reports
     * controller time in answers. With no connected controller, only the source's firmware
     * decides.
     */
    private boolean canGetTimeInControllerFromAnswer(ControllerIdentifier controllerId)
    {
        if (!identifierOfConnectedController.isUndefined())
        {
            Controller connectedController = getControllerByIdentifier(identifierOfConnectedController);
            boolean canGetTimeInControllerFromAnswerOfController_1 = canGetTimeInControllerFromAnswer(connectedController);
            if (!canGetTimeInControllerFromAnswerOfController_1)
                return false;
        }

        Controller controller = getControllerByIdentifier(controllerId);
        boolean canGetTimeInControllerFromAnswerOfController_2 = canGetTimeInControllerFromAnswer(controller);

        return canGetTimeInControllerFromAnswerOfController_2;
    }

    /**
     * A null controller counts as unable to report time.
     */
    private boolean canGetTimeInControllerFromAnswer(Controller controller)
    {
        boolean canGetTimeInControllerFromAnswer = (controller != null) && FirmwareHelper.isFirmwareWithTimeInControllerInAnswer(controller.getFirmwareVersion());

        return canGetTimeInControllerFromAnswer;
    }

    /**
     * Mesh here means the phone has joined a network whose SSID is a controller SSID. Data then
     * counts as relayed whenever its source differs from the directly connected controller.
     */
    private boolean isMeshConnectionByAnotherController(ControllerIdentifier identifierOfDataSource)
    {
        boolean isMeshConnection = isMeshConnection();
        if (isMeshConnection)
        {
            return !identifierOfConnectedController.equals(identifierOfDataSource);
        }

        return false;
    }

    private boolean isMeshConnection()
    {
        String ssid = ImWiFiManager.getInstance().getSsid();

        boolean isMeshConnection = ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid);

        return isMeshConnection;
    }

    /**
     * On a mesh connection the Wi-Fi level is never taken from answers. Otherwise it depends on
     * the controller's firmware, and an unknown controller gives false.
     */
    private boolean canGetWiFiLevelInControllerFromAnswer(ControllerIdentifier controllerId)
    {
        boolean isMeshNetwork = isMeshConnection();
        if (isMeshNetwork)
        {
            return false;
        }

        Controller controller = getControllerByIdentifier(controllerId);
        boolean canGetWiFiLevelFromControllerFirmware = (controller != null) && FirmwareHelper.isFirmwareWithWiFiLevelInControllerInUdpPacket(controller.getFirmwareVersion());

        return canGetWiFiLevelFromControllerFirmware;
    }

    /**
     * A mesh path is expected only on a mesh connection, and never for the directly connected
     * controller itself. Beyond that, the source's firmware decides.
     */
    private boolean canGetMeshPathFromAnswer(ControllerIdentifier controllerId)
    {
        boolean isMeshConnection = isMeshConnection();
        if (!isMeshConnection)
        {
            return false;
        }

        if (controllerId.equals(identifierOfConnectedController))
        {
            return false;
        }

        Controller controller = getControllerByIdentifier(controllerId);
        boolean canGetMeshPathFromControllerFirmware = (controller != null) && FirmwareHelper.isFirmwareWithMeshPathInUdpPacket(controller.getFirmwareVersion());

        return canGetMeshPathFromControllerFirmware;
    }

    /**
     * The mesh and home-network cases read the level from different sources, so the branch is
     * chosen from the phone's current SSID.
     */
    public int getWiFiLevelInActiveController()
    {
        boolean isMeshConnection = isMeshConnection();
        if (isMeshConnection)
        {
            return getWiFiLevelInActiveController_Mesh();
        } else
        {
            return getWiFiLevelInActiveController_HomeNetwork();
        }
    }

    /**
     * Every failed precondition returns Integer.MIN_VALUE, so callers can treat that single value
     * as "no level". The order is: defined identifier, controller active, controller known,
     * firmware that reports the level, then a stored reading.
     */
    private int getWiFiLevelInActiveController_HomeNetwork()
    {
        ControllerIdentifier activeControllerIdentifier = getIdentifierOfActiveController();
        if (activeControllerIdentifier.isUndefined())
            return Integer.MIN_VALUE;

        boolean isActiveControllerConnected = isControllerActive(activeControllerIdentifier);
        if (!isActiveControllerConnected)
            return Integer.MIN_VALUE;

        Controller activeController = getControllerByIdentifier(activeControllerIdentifier);
        if (activeController == null)
            return Integer.MIN_VALUE;

        boolean isFirmwareWithWiFiLevelInActiveController = ( FirmwareHelper.isFirmwareWithWiFiLevelInControllerInUdpPacket(activeController.getFirmwareVersion()) );
        if (!isFirmwareWithWiFiLevelInActiveController)
            return Integer.MIN_VALUE;

        int wiFiLevelInActiveController = Integer.MIN_VALUE;
        try
        {
            // A controller with no stored reading keeps the Integer.MIN_VALUE default rather than
            // returning 0.
            Integer wiFiLevelInActiveController_integer = WIFI_LEVEL_IN_CONTROLLER_HOME_NETWORK.get(activeControllerIdentifier);
            if (wiFiLevelInActiveController_integer != null)
            {
                wiFiLevelInActiveController = wiFiLevelInActiveController_integer;
            }
        } catch (Exception e)
        { }

        return wiFiLevelInActiveController;
    }

    /**
     * Returns Integer.MIN_VALUE when no level is available: the active controller is undefined,
     * inactive or not found, or its firmware does not report the WiFi level in UDP packets.
     * Otherwise it returns the current access point's RSSI for a direct connection, or the weakest
     * level along the mesh path.
     */
    private int getWiFiLevelInActiveController_Mesh() {

        ControllerIdentifier activeControllerIdentifier = getIdentifierOfActiveController();

        if (activeControllerIdentifier.isUndefined()) {
            return Integer.MIN_VALUE;
        }


        if (!isControllerActive(activeControllerIdentifier)) {
            return Integer.MIN_VALUE;
        }


        Controller activeController = getControllerByIdentifier(activeControllerIdentifier);
        if (activeController == null) {
            return Integer.MIN_VALUE;
        }

        //проверка на версию прошивки - позволяет ли она получать уровень WiFi
        if (!FirmwareHelper.isFirmwareWithWiFiLevelInControllerInUdpPacket(activeController.getFirmwareVersion())) {
            return Integer.MIN_VALUE;
        }


        // The phone is attached to the active controller itself, so the access point's RSSI is the
        // whole path.
        if (activeControllerIdentifier.equals(identifierOfConnectedController)) {
            //подключены напрямую - уровень WiFi текущей точки доступа
            return ImWiFiManager.getInstance().getWiFiRssiByMac(ImWiFiManager.getInstance().getBssid());
        }
        else {
            return getMinRssiInMesh(activeControllerIdentifier);
        }

    }

    //минимальный уровень сигнала по пути в мэше, включая текущую точку доступа
    private int getMinRssiInMesh(ControllerIdentifier activeControllerIdentifier) {

        // Written on both the success and the exception path before the single return.
        int returnWiFiMeshLevel;

        // The current access point's RSSI is the starting minimum, so the result is never above
        // it. For example, an access point at -55 and a path {A:-60, B:-72} give -72. With no
        // stored path the result is the access point's own level.
        int rssiOfLastConnectedController =
                ImWiFiManager.getInstance().getWiFiRssiByMac(ImWiFiManager.getInstance().getBssid());
        int minRssi = rssiOfLastConnectedController;

        try {
            //делаем копию, чтобы не изменять, а получить минимальное значение
            LinkedHashMap<String, Integer> clone_mesh_Path = new LinkedHashMap<>();

            // The path is copied under the MESH_PATH lock and scanned outside it, so the lock is
            // held only for the copy. Other holders of the lock cannot change the map during the
            // scan.
            synchronized (MESH_PATH) {
                LinkedHashMap<String, Integer> meshPathOfActiveController = MESH_PATH.get(
                        activeControllerIdentifier);
                if (meshPathOfActiveController != null) {
                    clone_mesh_Path.putAll(meshPathOfActiveController);
                }
            }

            for (Integer rssi : clone_mesh_Path.values()) {
                // Null levels in the path are skipped and do not lower the minimum.
                if (rssi != null) {
                    if (rssi < minRssi) {
                        minRssi = rssi;
                    }
                }
            }

            returnWiFiMeshLevel = minRssi;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager getMinRssiInMesh() Exception e = " + e);
            // Any exception gives -100, not the Integer.MIN_VALUE that
            // getWiFiLevelInActiveController_Mesh returns when the level cannot be obtained.
            returnWiFiMeshLevel = -100;
        }

        return returnWiFiMeshLevel;
    }

    /**
     * Определяет, можно ли получить детальную информацию об уровнях сигнала по пути в мэше
     * до активного контроллера.
     */
    public boolean canGetDetailInfoOfWifiInActiveController() {

        // Detailed levels are offered only for a mesh connection. The remaining checks match
        // getWiFiLevelInActiveController_Mesh.
        if (!isMeshConnection()) {
            return false;
        }

        ControllerIdentifier activeControllerIdentifier = getIdentifierOfActiveController();

        if (activeControllerIdentifier.isUndefined()) {
            return false;
        }

        if (!isControllerActive(activeControllerIdentifier)) {
            return false;
        }

        Controller activeController = getControllerByIdentifier(activeControllerIdentifier);
        if (activeController == null) {
            return false;
        }

        if (!FirmwareHelper.isFirmwareWithWiFiLevelInControllerInUdpPacket(activeController.getFirmwareVersion())) {
            return false;
        }

        //если равны - контроллер подключен напрямую, а не через мэш
        return !activeControllerIdentifier.equals(identifierOfConnectedController);
    }

    /**
     * Уровни сигнала по пути в мэше до активного контроллера.
     *
     * @return LinkedHashMap = [алиас контроллера, уровень WiFi], пустая, если данных нет
     */
    public LinkedHashMap<String, Integer> getDetailInfoOfWifiInActiveController() {

        // Runs the same checks as canGetDetailInfoOfWifiInActiveController except
        // isMeshConnection(). Every failed check returns a new empty map.
        ControllerIdentifier activeControllerIdentifier = getIdentifierOfActiveController();

        if (activeControllerIdentifier.isUndefined()) {
            return new LinkedHashMap<>();
        }

        if (!isControllerActive(activeControllerIdentifier)) {
            return new LinkedHashMap<>();
        }

        Controller activeController = getControllerByIdentifier(activeControllerIdentifier);
        if (activeController == null) {
            return new LinkedHashMap<>();
        }

        if (!FirmwareHelper.isFirmwareWithWiFiLevelInControllerInUdpPacket(activeController.getFirmwareVersion())) {
            return new LinkedHashMap<>();
        }

        if (activeControllerIdentifier.equals(identifierOfConnectedController)) {
            return new LinkedHashMap<>();
        }

        return mapMeshPathForUi(activeControllerIdentifier);
    }

    /**
     * Mac на Alias
     */
    private LinkedHashMap<String, Integer> mapMeshPathForUi(ControllerIdentifier activeControllerIdentifier) {

        LinkedHashMap<String, Integer> meshVisual = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> meshPathOfActiveController = new LinkedHashMap<>();

        try {
            synchronized (MESH_PATH) {
                // When no path is stored for the controller, putAll(null) throws
                // NullPointerException. The catch turns that into an empty result.
                meshPathOfActiveController.putAll(MESH_PATH.get(activeControllerIdentifier));
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager mapMeshPathForUi() Exception = " + e);
            meshPathOfActiveController = new LinkedHashMap<>();
        }


        //меняем МАС адреса на Алиасы
        for (String mac : meshPathOfActiveController.keySet()) {
            // MACs with no matching controller in the active system get the alias "". Entries
            // whose aliases coincide merge into one key. The later RSSI wins, and the key keeps
            // its first position.
            Controller controller = getControllerOfActiveSystemByMac(mac);
            String alias = controller == null ? "" : controller.getAlias();
            meshVisual.put(alias, meshPathOfActiveController.get(mac));
        }

        return meshVisual;
    }

    /**
     * The controller is stored before Control is notified. Returns silently when the controller is
     * not found.
     */
    public void addChannelsGroup_GateRf(ControllerIdentifier controllerIdentifier,
            ChannelsGroup addingChannelsGroup_FromActiveSys) {

        Controller controllerHost = getControllerByIdentifier(controllerIdentifier);
        if (controllerHost == null) {
            return;
        }

        ControllersHelpersFactory.getRfIrHelper(controllerHost.getType())
                .addChannelsGroup(controllerHost.getParameters(), addingChannelsGroup_FromActiveSys);

        storeControllerInDb(controllerHost);

        Control.getInstance().onAddedChannelsGroup(addingChannelsGroup_FromActiveSys);
    }

    /**
     * Rebuilds the types-of-groups data without this group and the groups data for the group's
     * channels from the stored controller data. The group key is recorded before the deactivation
     * command is sent. Returns without sending when the controller or the group is not found.
     */
    public void sendCommandRemoveChannelsGroup_GateRf(ControllerIdentifier controllerIdentifier, String keyOfChannelGroup) {

        MivoLinLogWriter.getInstance().addLog(
                "ControllersManager " +
                        "sendCommandRemoveChannelsGroup_GateRf() controllerIdentifier = " + controllerIdentifier + ", " +
                        "keyOfChannelGroup = " + keyOfChannelGroup);

        Controller controllerHost = getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controllerHost == null) {
            return;
        }

        ChannelsGroup channelsGroup = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(
                keyOfChannelGroup);

        if (channelsGroup == null) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager " +
                            "sendCommandRemoveChannelsGroup_GateRf() " +
                            "RETURN, channelsGroup = NULL, keyOfChannelGroup = " + keyOfChannelGroup);
            return;
        }


        byte[] typesOfGroups = getStoredDataOfTypesOfChannelsGroups(controllerIdentifier);
        // The id is cast to byte, so only its low 8 bits are passed.
        typesOfGroups = ChannelsGroupHelper.removeDataOfTypeOfGroup(typesOfGroups, (byte) channelsGroup.idForGroupsData);

        byte[] channels_toDeactivateChannels = ChannelsGroupHelper.getChannelsNumbers(channelsGroup);
        byte[] dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded = getStoredDataOfGroupsNumbersAndChannelsTypeAndChannelsAdded(
                controllerIdentifier);


        byte[] dataOfGroups = ControllersHelpersFactory.getRfIrHelper(controllerHost.getType())
                .createGroupsData(dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded,
                        channels_toDeactivateChannels, (byte) -1);

        // Set before sendChannelActivationCommand so the key is already in place when the command
        // goes out.
        mKeyOfRemovingChannelsGroup = keyOfChannelGroup;

        sendChannelActivationCommand(controllerIdentifier,
                channels_toDeactivateChannels, false,
                false, dataOfGroups, typesOfGroups, ChannelsGroupType.Standard);
    }

    /**
     * The local removal always runs. The device command is sent only while the controller is
     * active.
     */
    public void removeChannelsGroupWithOptionalSendCommandToDevice_GateRf(ControllerIdentifier controllerIdentifier,
            String keyOfChannelsGroup) {

        boolean isControllerActive = isControllerActive(controllerIdentifier);

        MivoLinLogWriter.getInstance().addLog(
                "ControllersManager " +
                        "removeChannelsGroupWithOptionalSendCommandToDevice_GateRf() " +
                        "controllerIdentifier = " + controllerIdentifier + ", keyOfChannelGroup = " + keyOfChannelsGroup
                        +
                        ", controllerActive = " + isControllerActive);

        if (isControllerActive) {
            //команда отправляется, пока группа еще есть, и только потом группа удаляется
            sendCommandRemoveChannelsGroup_GateRf(controllerIdentifier,
                    keyOfChannelsGroup);
        }

        removeChannelsGroupWithoutSendCommandToDevice_GateRf(
                controllerIdentifier, keyOfChannelsGroup);
    }

    /**
     * Order matters here. The group's channels are read to clear names at 337 before removeGroup
     * drops the group at 341. Listeners are told only after the controller is stored.
     */
    private void removeChannelsGroupWithoutSendCommandToDevice_GateRf(ControllerIdentifier controllerIdentifier,
            String keyOfChannelsGroup) {

        Controller controllerHost = getControllerByIdentifier(controllerIdentifier);
        if (controllerHost == null) {
            return;
        }

        ChannelsGroup channelsGroup = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(
                keyOfChannelsGroup);

        if (channelsGroup == null) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager " +
                            "removeChannelsGroupWithoutSendCommandToDevice_GateRf() " +
                            "RETURN, channelsGroup = NULL, keyOfChannelGroup = " + keyOfChannelsGroup);
            return;
        }

        //убираем группу из контроллера, каналы группы помечаем как не добавленные и не активированные
        ControllersHelpersFactory.getRfIrHelper(controllerHost.getType())
                .removeChannelsGroupAndSetChannelsOfGroupAsNotAddedAndUnactivated(
                        controllerHost.getParameters(), channelsGroup);

        // Names of the removed group's channels on this controller are reset to "".
        ChannelsHelper.setNameForChannels(controllerHost.getChannels(), channelsGroup.channels, "");

        storeControllerInDb(controllerHost);

        ChannelsGroupsManager.getInstance().removeGroup(keyOfChannelsGroup);


        LinkedHashSet<OnChannelsAndParamsChangeListener> listeners = getChannelListeners(
                controllerHost.getIdentifier());
        if (listeners.size() > 0) {
            for (OnChannelsAndParamsChangeListener listener : listeners) {
                // Null entries in the listener set are skipped.
                if (listener != null) {
                    Control.getInstance().onChannelsGroupsRemoved(listener, Collections.singleton(keyOfChannelsGroup));
                }
            }
        }
    }

    /**
     * Positions are passed through to the RF/IR helper unchanged. The reordered controller is then
     * stored.
     */
    public void swapChannelsGroup_GateRf(ControllerIdentifier controllerIdentifier,
            int fromPosition, int toPosition) {

        Controller controllerHost = getControllerByIdentifier(controllerIdentifier);
        if (controllerHost == null) {
            return;
        }

        ControllersHelpersFactory.getRfIrHelper(controllerHost.getType())
                .swapChannelsGroups(controllerHost, fromPosition, toPosition);

        storeControllerInDb(controllerHost);
    }

    /**
     * The RF/IR helper updates the controller first. The channel object is then marked as input,
     * and the controller is stored.
     */
    public void setRfChannelAsInAndSetDefaultNameOfChannel(
            ControllerIdentifier controllerIdentifier, int channelNumber) {

        Controller controllerHost = getControllerByIdentifier(controllerIdentifier);
        if (controllerHost == null) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager " +
                            "setRfChannelAsInAndSetDefaultNameOfChannel() " +
                            "RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return;
        }

        ControllersHelpersFactory.getRfIrHelper(controllerHost.getType())
                .setChannelAsIn(controllerHost, channelNumber);

        Channel channel = ChannelsHelper.getChannelByNumb(controllerHost.getChannels(), channelNumber);
        if (channel == null) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager setRfChannelAsInAndSetDefaultNameOfChannel() " +
                            "RETURN, channel == NULL, channelNumber = " + channelNumber);
            return;
        }

        // An empty name is replaced by a generated default, and the channel's single-channel group
        // gets the same name. getName() must not return null here.
        if (channel.getName().equals("")) {

            String defaultNameForGroup = ChannelsGroupsManager.getInstance().createDefaultNameForChannelOfGroupSingleChannel(controllerHost,
                    channelNumber, true);
            channel.setName(defaultNameForGroup);

            ChannelsGroupsManager.getInstance().updateNameOfChannelsGroupOfChannel(
                    controllerIdentifier, channelNumber, defaultNameForGroup);
        }

        ChannelsHelper.setChannelAsIn(channel);

        storeControllerInDb(controllerHost);
    }

    /**
     * Mirrors setRfChannelAsInAndSetDefaultNameOfChannel, but sets the channel as output.
     */
    public void setRfChannelAsOutAndSetDefaultNameOfChannel(

            ControllerIdentifier controllerIdentifier,
            int channelNumber) {

        Controller controllerHost = getControllerByIdentifier(controllerIdentifier);
        if (controllerHost == null) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager " +
                            "setRfChannelAsOutAndSetDefaultNameOfChannel() " +
                            "RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return;
        }

        ControllersHelpersFactory.getRfIrHelper(controllerHost.getType())
                .setChannelAsOut(controllerHost, channelNumber);

        Channel channel = ChannelsHelper.getChannelByNumb(controllerHost.getChannels(), channelNumber);
        if (channel == null) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager " +
                            "setRfChannelAsOutAndSetDefaultNameOfChannel() " +
                            "RETURN, channel == NULL, channelNumber = " + channelNumber);
            return;
        }

        if (channel.getName().equals("")) {

            String defaultNameForGroup = ChannelsGroupsManager.getInstance().createDefaultNameForChannelOfGroupSingleChannel(controllerHost,
                    channelNumber, false);
            channel.setName(defaultNameForGroup);

            ChannelsGroupsManager.getInstance().updateNameOfChannelsGroupOfChannel(controllerIdentifier, channelNumber,
                    defaultNameForGroup);

        }


        ChannelsHelper.setChannelAsOut(channel);

        storeControllerInDb(controllerHost);
    }

    /**
     * Для RF-контроллеров. Устанавливает заданные каналы контроллера как выходы
     * Если у канала, который будет определен выходом, нет имени, имя будет автоматически создано
     */
    public void setRfChannelsAsOut(ControllerIdentifier controllerIdentifier,
            Collection<Integer> channelsNumbers) {

        Controller controllerHost = getControllerByIdentifier(controllerIdentifier);
        if (controllerHost == null) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager " +
                            "setRfChannelsAsOut() " +
                            "RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return;
        }

        //имена по умолчанию для каналов без имени

        ArrayList<String> defaultNames =
                ChannelsGroupHelper.getDefaultNamesForSeveralOutChannels(channelsNumbers.size());

        // Advances only for channels without a name, so it never passes the number of requested
        // channels. For 3 requested channels where 2 are unnamed, names 0 and 1 are used. Null
        // keys count toward the list size but take no name.
        int defaultNameChannelCount = 0;

        // Null channel numbers are skipped. A number with no Channel object is skipped after the
        // helper call.
        for (Integer key : channelsNumbers) {
            if (key == null) {
                continue;
            }


            // Each channel is changed in the controller parameters and on the Channel object. The
            // controller is stored once, after the loop.
            ControllersHelpersFactory.getRfIrHelper(controllerHost.getType())
                    .setChannelAsOut(controllerHost, key);

            Channel channel = ChannelsHelper.getChannelByNumb(controllerHost.getChannels(), key);
            if (channel == null) {
                MivoLinLogWriter.getInstance().addLog(
                        "ControllersManager setRfChannelsAsOut() CONTINUE, channel == NULL, channelNumber = " + key);
                continue;
            }
            if (channel.getName().equals("")) {

                String defaultName = defaultNames.get(defaultNameChannelCount);
                defaultNameChannelCount++;
                channel.setName(defaultName);
            }


            ChannelsHelper.setChannelAsOut(channel);
        }

        storeControllerInDb(controllerHost);
    }

    /**
     * Для RF-контроллеров. Устанавливает заданные каналы контроллера как входы
     * Если у канала, который будет определен входом, нет имени, имя будет автоматически создано
     */
    public void setRfChannelsAsIn(ControllerIdentifier controllerIdentifier,
            Collection<Integer> channelsNumbers) {

        Controller controllerHost = getControllerByIdentifier(controllerIdentifier);
        if (controllerHost == null) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager " +
                            "setRfChannelsAsIn() " +
                            "RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return;
        }

        //имена по умолчанию для каналов без имени

        ArrayList<String> defaultNames =
                ChannelsGroupHelper.getDefaultNamesForSeveralOutChannels(channelsNumbers.size());

        int defaultNameChannelCount = 0;
        // Null channel numbers are skipped. A number with no Channel object is skipped after the
        // helper call. The controller is stored once, after the loop.
        for (Integer key : channelsNumbers) {
            if (key == null) {
                continue;
            }

            ControllersHelpersFactory.getRfIrHelper(controllerHost.getType())
                    .setChannelAsIn(controllerHost, key);

            Channel channel = ChannelsHelper.getChannelByNumb(controllerHost.getChannels(), key);
            if (channel == null) {
                MivoLinLogWriter.getInstance().addLog(
                        "ControllersManager setRfChannelsAsIn() CONTINUE, channel == NULL, channelNumber = " + key);
                continue;
            }
            if (channel.getName().equals("")) {


                String defaultName = defaultNames.get(defaultNameChannelCount);
                defaultNameChannelCount++;
                channel.setName(defaultName);
            }


            ChannelsHelper.setChannelAsIn(channel);
        }

        storeControllerInDb(controllerHost);
    }

    /**
     * Returns null if getChannelListeners throws. Otherwise it returns its result as is.
     */
    public LinkedHashSet<OnChannelsAndParamsChangeListener> getUiListenerOfController(
            ControllerIdentifier controllerIdentifier) {

        try {
            return getChannelListeners(controllerIdentifier);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager getUiListenerOfController() Exception = " + e +
                            ", controllerIdentifier = " + controllerIdentifier + ", " +
                            "CONTROLLERS_CHANNELS_LISTENERS = " + CONTROLLERS_CHANNELS_LISTENERS);
            return null;
        }
    }

    /**
     * Задает имена по умолчанию каналам группы, принадлежащим контроллеру, и сохраняет контроллер в БД
     */
    public void setDefaultNamesForChannelsOfGroups(Controller controllerOfGroupForSetNameOfChannels,
            ChannelsGroup channelsGroup, Map<Integer, Boolean> channelNumber_isShort) {

        ArrayList<ChannelsGroup> channelsGroupsOfChannelsOfController = ChannelsGroupsManager.getInstance().getChannelsGroupsOfChannelsOfController(
                controllerOfGroupForSetNameOfChannels);

        // Works on the instance held by this manager, not the one passed in. The groups list at
        // 578 is still taken from the passed controller.
        Controller controllerForWork = getControllerByIdentifier(controllerOfGroupForSetNameOfChannels.getIdentifier());
        if (controllerForWork == null) {
            return;
        }

        // Counts the position within the whole group, including channels of other controllers. For
        // a group [X:1, Y:3, X:2], channel X:2 is named with position 2, not 1.
        int numberOfChannel = 0;
        for (ChannelData channelData : channelsGroup.channels) {


            if (channelData.controllerIdentifier.equals(controllerForWork.getIdentifier())) {

                Boolean isShort = channelNumber_isShort.get(channelData.channelNumber);
                // Channels without an entry in channelNumber_isShort keep their current names.
                if (isShort != null) {

                    String nameOfChannelOfGroup = ChannelsGroupHelper.createDefaultNameForChannelOfGroup(
                            channelsGroupsOfChannelsOfController,
                            controllerForWork.getChannels(),
                            channelData, isShort, channelsGroup.type, numberOfChannel);

                    Channel channel = controllerForWork.getChannel(channelData.channelNumber);
                    if (channel != null) {
                        channel.setName(nameOfChannelOfGroup);
                    }
                }
            }

            numberOfChannel++;
        }

        storeControllerInDb(controllerForWork);
    }

    /**
     * Задает типы каналам группы, принадлежащим контроллеру, и сохраняет контроллер в БД
     */
    public void setChannelsTypesForChannelsOfGroups(Controller controllerOfGroupForSetDefaultTypesOfChannels,
            ChannelsGroup channelsGroup, Map<Integer, Boolean> channel_IsShort_map) {

        // Channels of other controllers and channels without an entry in channel_IsShort_map are
        // left unchanged.
        Controller controllerForWork = getControllerByIdentifier(controllerOfGroupForSetDefaultTypesOfChannels.getIdentifier());
        if (controllerForWork == null) {
            return;
        }

        for (ChannelData channelData : channelsGroup.channels) {
            if (!channelData.controllerIdentifier.equals(controllerForWork.getIdentifier())) {
                continue;
            }

            int channelNumber = channelData.channelNumber;

            Boolean isShortOfChannel = channel_IsShort_map.get(channelNumber);
            if (isShortOfChannel == null) {
                continue;
            }

            ControllersHelper.setChannelTypeByChannelsOfGroup(controllerForWork, channelNumber, isShortOfChannel);

        }

        storeControllerInDb(controllerForWork);
    }

    /**
     * Активированные контроллеры, сгруппированные по ключам заданных систем
     */
    public Map<String, Collection<Controller>> getControllersBySystemsKeys(Collection<String> systemsKeys) {

        // Only systems that have at least one activated controller appear as keys. Key order
        // follows the iteration order of ALL_ACTIVATED_CONTROLLERS.
        Map<String, Collection<Controller>> systemKey__controllers = new LinkedHashMap<>();

        // The copy-on-write set already iterates over a snapshot. The lock only orders this loop
        // with other blocks synchronized on the same set.
        synchronized (ALL_ACTIVATED_CONTROLLERS) {
            for (Controller controller : ALL_ACTIVATED_CONTROLLERS) {
                if (!systemsKeys.contains(controller.getSystemKey())) {
                    continue;
                }

                // The set for a system is created when its first controller is found.
                if (systemKey__controllers.get(controller.getSystemKey()) == null) {
                    systemKey__controllers.put(controller.getSystemKey(), new LinkedHashSet<Controller>());
                }

                Collection<Controller> controllersOfSystem = systemKey__controllers.get(controller.getSystemKey());
                if (controllersOfSystem != null) {
                    controllersOfSystem.add(controller);
                }
            }
        }

        return systemKey__controllers;
    }

    /**
     * Ключ на Алиас для всех контроллеров системы
     */
    public LinkedHashMap<String, String> getAliasesByKeysOfAllControllersOfSystem(String systemKey) {
        // The lock stays held while the helper reads the set.
        synchronized (ALL_ACTIVATED_CONTROLLERS) {

            return ControllersHelper.getAliasesByKeysOfAllControllersOfSystem(systemKey,
                    ALL_ACTIVATED_CONTROLLERS);
        }
    }

    /**
     * Идентификатор на Алиас для всех контроллеров системы
     */
    public LinkedHashMap<ControllerIdentifier, String> getAliasesByIdentifiersOfAllControllersOfSystem(String systemKey) {
        synchronized (ALL_ACTIVATED_CONTROLLERS) {

            return ControllersHelper.getAliasesByIdentifiersOfAllControllersOfSystem(systemKey,
                    ALL_ACTIVATED_CONTROLLERS);
        }
    }

    /**
     * Узнаём аппаратную версию контроллера, берём оттуда версию, делаем из неё символ
     */
    public String getHardwareOfControllerForSsidByMac(String mac){
        // Prefers the controller in the active system. Otherwise it takes the first match from any
        // system, because the same MAC can be registered in several systems.
        Controller controller = getControllerOfActiveSystemByMac(mac);

        if (controller == null){
            ArrayList<Controller> controllersBySystem = getControllersByMacOfAllSystem(mac);
            controller = controllersBySystem.size() == 0 ? null : controllersBySystem.iterator().next();
        }

        if (controller == null)
            return "";

        String hardware = "";

        // The hardware symbol is added only for firmware whose SSID carries it and when the type
        // is known. In every other case the result is "", as it is for an unknown MAC.
        if(FirmwareHelper.isFirmwareWithSsidWithHardware(controller.getFirmwareVersion()) && controller.getType() != null){
            int hw = controller.getType().getHardwareVersion();
            hardware = HardwareHelper.convertHardwareToStringForSsid(hw);
        }

        return hardware;
    }

    public void setIdentifierForDirectConnectionFromUser(ControllerIdentifier identifierOfControllerForDirectConnectionFromUser) {
        this.identifierOfControllerForDirectConnectionFromUser = identifierOfControllerForDirectConnectionFromUser;
    }

    public void setDefaultNamesOfChannels_RfPalette(ControllerIdentifier controllerIdentifier, ArrayList<Integer> channelNumbers, ChannelsGroupType channelsGroupType) {
        Controller controller = this.getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return;

        LinkedHashMap<Integer, String> mapDefaultChannelNames = ChannelsGroupHelper.getDefaultNamesByChannelsNumbers(channelNumbers, channelsGroupType);

        ChannelsHelper.setChannelsNames(controller.getChannels(), mapDefaultChannelNames);

        // Saves the controller and also refreshes the in-memory copy, so the new channel names are
        // seen without a reload.
        this.storeControllerAndUpdateCollectionLocalVariable(controller);
    }

    public String getSignatureForNotificationOfController(ControllerIdentifier identifier) {
        // A null identifier, an unknown controller or one with no system key all give "".
        if(identifier == null) return "";

        Controller controller = this.getControllerByIdentifier(identifier);

        if(controller == null || controller.getSystemKey() == null)
            return "";

        ControllersSystemsManager systemsManager = ControllersSystemsManager.getInstance();
        String systemName = systemsManager.getNameOfSystem(controller.getSystemKey());

        return ControllersLabelsHelper.createSignatureForNotification(controller.getAlias(), systemName);
    }

    public void clearControllerForReactivation() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager clearControllerForReactivaion() ");

        // After this, no controller is waiting to be reactivated.
        this.controllerForReactivation = null;
    }

    public void activateNewControllerInsteadOldController(ControllerIdentifier identifierOfOldController, ControllerIdentifier identifierOfNewController) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager activateNewControllerInsteadOldController() identifierOfOldController = "
                + identifierOfOldController
                + ", identifierOfNewController = "
                + identifierOfNewController);

        ControllersSystem_v2 system = this.activeSystem;
        // Reuses the active system's secret key, so the new controller is keyed into the same
        // system as the one it replaces. activeSystem must be set before this is called.
        this.setKeyAndNewIdentifierForController(identifierOfNewController, system, identifierOfOldController, system.getSecretKey());
    }

    public String createNotificationTitleByActualAliasOfControllerAndSystemName_ControllerKey(String controllerKey, String defaultTitle) {
        try {
            // Any failure, or an empty title, falls back to defaultTitle, so a notification always
            // gets some title.
            String title = getInstance().getTitleForNotification_ControllerKey(controllerKey);
            if (!title.equals("")) return title;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendNotification() Exception = " + e);
        }

        return defaultTitle;
    }

    private String getTitleForNotification_ControllerKey(String controllerKey) {
        ControllerIdentifier identifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerKey);
        // A key that does not decode to an identifier gives "", and the caller treats that as no
        // title.
        if (ControllerIdentifierUtils.isUndefinedIdentifier(identifier)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getTitleForNotification_ControllerKey() RETURN, controllerIdentifier UNDEFINED" +
                    ", controllerKey = " + controllerKey);
            return "";
        }

        Controller controller = getControllerByIdentifier(identifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getTitleForNotification_ControllerKey() RETURN, controller == NULL" +
                    ", controllerKey = " + controllerKey +
                    ", controllerIdentifier = " + identifier);
            return "";
        }

        ControllersSystemsManager systemsManager = ControllersSystemsManager.getInstance();
        String systemName = systemsManager.getSystemName(controller.getSystemKey());
        String title = ControllersLabelsHelper.createSignatureForNotification(controller.getAlias(), systemName);

        return title;
    }

    public String createNotificationTitleByActualAliasOfControllerAndSystemName_ControllerUid(String controllerUidStr, String defaultTitle) {
        try {
            // Any failure, or an empty title, falls back to defaultTitle, so a notification always
            // gets some title.
            String title = getInstance().getTitleForNotification_ControllerUid(controllerUidStr);
            if (!title.equals("")) return title;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendNotification() Exception = " + e);
        }

        return defaultTitle;
    }

    private String getTitleForNotification_ControllerUid(String controllerUidStr) {
        ControllerIdentifier identifier = getControllerIdentifierByDeviceUid(controllerUidStr);
        if (ControllerIdentifierUtils.isUndefinedIdentifier(identifier)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getTitleForNotification_ControllerUid() RETURN, controllerIdentifier UNDEFINED" +
                    ", controllerUidStr = " + controllerUidStr);
            return "";
        }

        Controller controller = getControllerByIdentifier(identifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getTitleForNotification_ControllerUid() RETURN, controller == NULL" +
                    ", controllerUidStr = " + controllerUidStr +
                    ", controllerIdentifier = " + identifier);
            return "";
        }

        ControllersSystemsManager systemsManager = ControllersSystemsManager.getInstance();
        String systemName = systemsManager.getSystemName(controller.getSystemKey());
        String title = ControllersLabelsHelper.createSignatureForNotification(controller.getAlias(), systemName);

        return title;
    }

    /**
     * Never returns null. A hex string that fails to parse, an unknown UID or any exception gives
     * an undefined identifier, and callers test for that with isUndefinedIdentifier.
     */
    public ControllerIdentifier getControllerIdentifierByDeviceUid(String deviceUidStr) {
        ControllerIdentifier identifier;
        try {
            byte[] deviceUid = Converter.getByteArrayFromHexString(deviceUidStr);
            ControllerUid controllerUid = new ControllerUid(deviceUid);
            Controller controller = getInstance().getControllerByUid(controllerUid);
            if (controller == null)
                MivoLinLogWriter.getInstance().addLog("ControllersManager getSystemKeyByDeviceId() controller = NULL, deviceUidStr = " + deviceUidStr);
            identifier = controller == null ? ControllerIdentifierUtils.createUndefined() : controller.getIdentifier();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getSystemKeyByDeviceId() deviceUidStr = " + deviceUidStr + ", Exception = " + e);
            identifier = ControllerIdentifierUtils.createUndefined();
        }
        return identifier;
    }

    public void setNeedRemoveWiFiOfControllerAfterAppExit(ControllerIdentifier identifier, boolean need) {
        Controller controller = this.getControllerByIdentifier(identifier);
        if(controller == null) return;

        controller.setNeedRemoveWifiOfThisControllerAtPhoneAfterAppExit(need);

        // The flag is saved so it is still there when the app exits and the WiFi cleanup runs.
        this.storeControllerInDb(controller);
    }

    public boolean needRemoveWifiOfController(String ssid){
        String mac = ControllersSsidHelper.getControllerMacBySsid(ssid);

        // An SSID that yields no MAC is not one of our controllers, so its WiFi may be removed.
        if (mac.equals("")) return true;

        ArrayList<Controller> controllers = getControllersByMacOfAllSystem(mac);

        // One controller with this MAC, in any system, that must keep the WiFi is enough to keep
        // it. An empty list returns true.
        for (Controller controller : controllers) {
            if (!controller.needRemoveWifiOfThisControllerAtPhoneAfterAppExit())
                return false;
        }

        return true;
    }

    public boolean canUpdateFirmware(ControllerIdentifier identifier) {
        Controller controller = getInstance().getControllerByIdentifier(identifier);
        if(controller == null) return false;

        String versionCurrent = FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion());
        String versionAvailable = FirmwareHelper.getAvailableFirmwareVersion(controller.getType());

        // Both must hold. The controller must be reachable for multi-packet UDP, and the available
        // firmware must be newer than the installed one.
        if(this.canSendUdpMultipleTask(identifier) && FirmwareHelper.isAvailableVersionNewerThanCurrent(versionAvailable, versionCurrent))
            return true;

        return false;
    }

    public boolean canSendUdpMultipleTask(ControllerIdentifier identifier) {
        Controller controller = getInstance().getControllerByIdentifier(identifier);
        if (controller == null) return false;

        String currentSsid = ImWiFiManager.getInstance().getSsid();
        String soughtSsidByMac = ControllersSsidHelper.getControllerSsidForActivatedControllerByMac_DEVICE1M(controller.getMAC(), HardwareHelper.convertHardwareToString(controller.getType().getHardwareVersion()));

        // Only an active controller qualifies. The checks run from cheapest to broadest: the phone
        // is on the stored home network, or there is no home network and the phone is on this
        // controller's own SSID, or the current SSID belongs to this activated controller by MAC,
        // or some network is up and traffic goes through the server or the stored connection type
        // is HomeNetwork.
        if(this.isControllerActive(identifier)) {
            // An empty homeNetworkSsid means no home network is stored. It then falls back to
            // matching the SSID derived from the controller's MAC and hardware.
            if (!this.homeNetworkSsid.equals("") && currentSsid.equals(this.homeNetworkSsid))
                return true;
            else if (this.homeNetworkSsid.equals("") && currentSsid.equals(soughtSsidByMac))
                return true;
            else if (ControllersSsidHelper.isSsidOfActivatedController(controller.getMAC(), currentSsid))
                return true;
            else if (NetworkManager.checkNetwork(AppCore.getContext()) != NetState.Disabled && (this.useServerUdpInsteadMqtt(identifier) ||
                    ConnectorHelper.getStoredConnectionType(controller.getSystemKey()) == ConnectionType.HomeNetwork))
                return true;
        }
        return false;
    }

    private void createGuardZonesIfNecessary(Controller controller) {
        GuardZoneManager.getInstance().createGuardZonesIfNecessary(controller);
    }

    public boolean isMeshTaskDirectConnect() {
        // True while any one of the four direct-connection operations is in progress.
        return configGetting || configUploading || gettingStatistics || firmwareUpdating;
    }

    private void notifyUserParamsChangedIfNecessary(Controller controller, Map<Integer, Integer> oldValuesNewValuesMap) {
        String text = ControllersHelper.getTextForNotifyUserParamsChangedIfNecessary(controller, oldValuesNewValuesMap);
        if(!text.equals("")){
            MivoLinLogWriter.getInstance().addLog("ControllersManager notifyUserParamsChangedIfNecessary() controller = "
                    + controller.getAlias()
                    + ", mac = "
                    + controller.getMAC()
                    + ", id = "
                    + controller.getIdentifier()
                    + ", text = "
                    + text);
            Control.getInstance().notifyUserParamsChanged(text);
        }
    }

    public boolean canIgnoreModeForScenarios(ControllerIdentifier identifier){
        Controller controller = this.getControllerByIdentifier(identifier);
        if(controller == null) return false;

        return ControllersHelper.canIgnoreModeForScenarios(controller);
    }

    public Set<Byte> getAllModesOfController(ControllerIdentifier identifier){
        Controller controller = this.getControllerByIdentifier(identifier);
        if(controller == null) return new LinkedHashSet<>();

        return ControllersHelper.getAllModesOfController(controller);
    }

    private void setChannelsActiveIfNecessary(Controller controller) {
        this.setChannelsActiveIfNecessary_RfIrTemperature(controller);
    }

    /**
     * The channel value is taken as the truth. The stored parameter is rewritten only when the two
     * disagree, and only then is the controller saved and listeners told. No temperature channel,
     * or a null helper, means nothing happens.
     */
    private void setChannelsActiveIfNecessary_RfIrTemperature(Controller controller) {
        ControllerHelperRfIrBase rfIrHelper = controller.getRfIrHelper();
        if(rfIrHelper != null && rfIrHelper.hasTemperatureChannel()){
            boolean active1 = rfIrHelper.getRfIrHelper().isTemperatureChannelActive(controller.getParameters());
            boolean active2 = rfIrHelper.getRfIrHelper().isTemperatureChannelActiveByChannelValue(controller.getChannels(), rfIrHelper.getChannelNumberTemperature());

            if(active2 != active1) {
                rfIrHelper.getRfIrHelper().setTemperatureChannelActive(controller.getParameters(), active2);
                this.storeControllerInDb(controller);

                LinkedHashSet<OnChannelsAndParamsChangeListener> listeners = this.getChannelListeners(controller.getIdentifier());

                // Each listener gets the same identifier and parameters. Null entries in the set
                // are skipped.
                if (listeners.size() > 0) {
                    for (OnChannelsAndParamsChangeListener l : listeners) {
                        if (l != null)
                            Control.getInstance().onParamsValuesChanged(l, controller.getIdentifier(), controller.getParameters());
                    }
                }
            }
        }
    }

    public String getLabelOfChannel(String controllerKey) {
        // Loads controllers lazily on first use when the set is empty. The flag keeps this from
        // starting a second load while one is already running.
        if(ALL_ACTIVATED_CONTROLLERS.size() == 0 && !this.updatingControllersFromDb)
            this.updateControllersFromDb();

        ControllerIdentifier identifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerKey);

        ControllersManager contrMan = ControllersManager.getInstance();
        Controller controller = contrMan.getControllerByIdentifier(identifier);
        if(controller == null)
            return "";

        // The channel number is taken from the same key. A number that is not on the controller
        // gives "".
        int number = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(controllerKey);
        Channel ch = controller.getChannel(number);

        if(ch == null) return "";

        return ControllersLabelsHelper.createChannelLabel(controller, ch);
    }

    public boolean isSmoothChangingValueOfChannel(ControllerIdentifier controllerIdentifier, int oldValue, int currentVal) {
        Controller controller = this.getControllerByIdentifier(controllerIdentifier);
        // With no controller known, every change counts as smooth.
        if(controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager isSmoothChangingValueOfChannel() RETURN true, controller == NULL");
            return true;
        }
        return ControllersHelper.isSmoothChangingValueOfChannel(controller.getType(), oldValue, currentVal);
    }

    public void updateControllerIcon(ControllerIdentifier key, String icon) {
        try{
            Controller controller = this.getControllerByIdentifier(key);
            if(controller == null)
                return;

            controller.setImage(icon);

            // The icon change is saved. Any exception is only logged, so the caller never sees a
            // failure.
            this.storeControllerInDb(controller);
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("ControllersManager updateControllerIcon() Exception = " + e);
        }
    }

    public boolean isMoreThanOneControllerUseIcon(String icon) {
        // Stops at the second controller that uses the icon. One user, or none, returns false.
        synchronized (this.ALL_ACTIVATED_CONTROLLERS) {
            int count = 0;
            for (Controller controller: this.ALL_ACTIVATED_CONTROLLERS) {
                if (controller.getImage().equals(icon)) {
                    count++;
                    if (count > 1) return true;
                }
            }
        }
        return false;
    }

    public void onStartConnectToControllerNetwork(String mac) {
        Controller activeController = getControllerOfSystemByMac(mac, activeSystemKey);
        if(activeController == null) return;

        synchronized (this.MODE ){
            this.MODE.getType();
        }
    }

    public void addEncryptTask(ControllerTask task) {
        // Takes the list's own lock so adds line up with any other block that locks the same list.
        synchronized (this.TASKS_FOR_SEND_ENCRYPT_MODE) {
            this.TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
        }
    }

    public void onSuccessUpdateFirmware_Multiply(final ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager onSuccessUpdateFirmware_Multiply() controllerIdentifier = " + controllerIdentifier);
        Control.getInstance().onSuccessUpdateFirmware_Multiply(controllerIdentifier);

        // The controller is stopped from being pinged and marked Disable before it resets with the
        // new firmware. Otherwise pings during the reset would report it as lost.
        stopPingForController(controllerIdentifier);
        setControllerState(controllerIdentifier, NetworkDevice.State.Disable);

        // The reset wait blocks, so it runs off the caller's thread. Pinging resumes only after
        // waitingControllerReset() returns.
        new DaemonThread(new Runnable(){

            @Override
            public void run() {
                waitingControllerReset();
                startPingForController(controllerIdentifier);
            }}).start();
    }

    public void onFailedUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifier, int statusOfFailedFirmwareUpdating) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedUpdateFirmware_Multiply() controllerIdentifier = " + controllerIdentifier);
        Control.getInstance().onFailedUpdateFirmware_Multiply(controllerIdentifier, statusOfFailedFirmwareUpdating);
    }

    public void onAddControllerForUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifier) {
        Control.getInstance().onAddControllerForUpdateFirmware_Multiply(controllerIdentifier);
    }

    public void onStartUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifier) {
        Control.getInstance().onStartUpdateFirmware_Multiply(controllerIdentifier);
    }

    public void onSentFirmwarePacket_Multiply(ControllerIdentifier controllerIdentifier, int packetNumber, int packetsCount) {
        Control.getInstance().onSentFirmwarePacket_Multiply(controllerIdentifier, packetNumber, packetsCount);
    }

    public boolean isFirmwareUpdating_Multyply(ControllerIdentifier identifier) {
        return FirmwareUpdater.getInstance().isFirmwareUpdating_Multiply(identifier);
    }

    public int getPacketsCountFirmwareUpdating_Multiply(ControllerIdentifier identifier) {
        return FirmwareUpdater.getInstance().getPacketsCountFirmwareUpdating_Multiply(identifier);
    }

    public int getPacketNumberFirmwareUpdating_Multiply(ControllerIdentifier identifier) {
        return FirmwareUpdater.getInstance().getPacketNumberFirmwareUpdating_Multiply(identifier);
    }

    /**
     * An unknown identifier is ignored silently. All UI fields are set before the single database
     * store.
     */
    public void saveAllUiParams(ControllerIdentifier controllerIdentifier, int channelsAtScreenList, int uiFlags, Map<Integer, String> uiParams)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return;

        controller.setChannelsAtScreenList(channelsAtScreenList);
        controller.setUiFlags(uiFlags);
        ControllersHelper.setUiParameters(controller, uiParams);
        ControllersHelper.setSpeechStatus(controller, uiParams);

        storeControllerInDb(controller);
    }

    /**
     * A null controller is ignored. The log line is written before storing, so it appears even if
     * storing fails.
     */
    public void addOrUpdateController(Controller controller)
    {
        if (controller == null) return;

        MivoLinLogWriter.getInstance().addLog("ControllersManager addOrUpdateController() controller mac = " + controller.getMAC()
                + ", alias = " + controller.getAlias() + ", identifier = " + controller.getIdentifier()
                + ", systemKey = " + controller.getSystemKey());

        storeControllerAndUpdateCollectionLocalVariable(controller);
    }

    /**
     * Keeps the input order and drops duplicates and identifiers with no matching controller. The
     * cost is input size times controller count.
     */
    public ArrayList<ControllerIdentifier> leftExistControllersOnly(Collection<ControllerIdentifier> controllersIdentifiers)
    {
        ArrayList<ControllerIdentifier> existIdentifiers = new ArrayList<>();

        synchronized (ALL_ACTIVATED_CONTROLLERS)
        {
            for (ControllerIdentifier curIdentifier : controllersIdentifiers)
            {
                for (Controller controller : ALL_ACTIVATED_CONTROLLERS)
                {
                    if (controller.getIdentifier().equals(curIdentifier))
                    {
                        if (!existIdentifiers.contains(curIdentifier))
                        {
                            existIdentifiers.add(curIdentifier);
                        }
                        break;
                    }
                }
            }
        }

        return existIdentifiers;
    }

    public void setNeedNotifyOnFragmentTaskDone(boolean needNotifyOnFragmentTaskDone)
    {
        this.needNotifyOnFragmentTaskDone = needNotifyOnFragmentTaskDone;
    }

    /**
     * Returns images of controllers in the given systems that also appear in filesName, without
     * duplicates and in the order the controllers are iterated. If nothing matches, the array is
     * empty.
     */
    public String[] leftFilesNameOfSystemsOnly(String[] filesName, Collection<String> systemsKeys)
    {
        LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();

        Set<String> filesNameSet = new HashSet<>();
        Collections.addAll(filesNameSet, filesName);

        synchronized (ALL_ACTIVATED_CONTROLLERS)
        {
            for (Controller controller : ALL_ACTIVATED_CONTROLLERS)
            {
                if (systemsKeys.contains(controller.getSystemKey()) && filesNameSet.contains(controller.getImage()))
                {
                    linkedHashSet.add(controller.getImage());
                }
            }
        }

        String[] outputArray = new String[linkedHashSet.size()];

        int i = 0;
        Iterator<String> it = linkedHashSet.iterator();
        while (it.hasNext())
        {
            outputArray[i++] = it.next();
        }

        return outputArray;
    }

    /**
     * With no controllers loaded and no load in progress, it reloads from the database first. Any
     * exception while building the text is returned as the text instead of being thrown.
     */
    public String getCommonInfoForLog()
    {
        try
        {
            if (ALL_ACTIVATED_CONTROLLERS.size() == 0)
            {
                if (!updatingControllersFromDb)
                {
                    updateControllersFromDb();
                }
            }

            Collection<Controller> controllers = getAllControllers();


            String stringToLog = "size = " + controllers.size();

            for (Controller controller : controllers)
            {
                stringToLog = stringToLog.concat("\n")
                        .concat("alias: ").concat(controller.getAlias())
                        .concat(", MAC = ").concat(controller.getMAC())
                        .concat(", type = ").concat(controller.getType().toString())
                        .concat(", firmware = ").concat(FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()))
                        .concat(", id = ").concat(controller.getIdentifier().toString())
                ;
            }

            return stringToLog;
        }
        catch (Exception e)
        {
            return "getCommonInfoForLog Exception = " + e;
        }
    }

    /**
     * The guards run in order: server UDP must apply, the uid must be defined, the controller must
     * be known, and it must belong to the active system. The first failing guard logs and returns.
     */
    public void onReceiveControllerTaskByServerUdp(byte[] controllerUidBytes, byte[] dataBytesWoHeader)
    {
        if (!needHandleServerUdp())
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerTaskByServerUdp() RETURN, not server UDP controlling");
            return;
        }

        ControllerUid controllerUid = ControllerUidUtils.createUid(controllerUidBytes);

        if (ControllerUidUtils.isUidUndefined(controllerUid))
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerTaskByServerUdp() RETURN, uid UNDEFINED, controllerUidBytes = " + Converter.bytesToHex(controllerUidBytes));
            return;
        }

        Controller controller = getControllerByUid(controllerUid);
        if (controller == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerTaskByServerUdp() RETURN, controller == NULL, uid = " + controllerUid);
            return;
        }

        if (!controller.getSystemKey().equals(activeSystemKey))
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerTaskByServerUdp() RETURN, controller is not of active system, controller.getSystemKey() = " + controller.getSystemKey() + ", activeSystemKey = " + activeSystemKey);
            return;
        }

        handlePacketSendingDataFromControllerByServerUdp(controllerUidBytes, dataBytesWoHeader);
    }

    /**
     * Decides whether server-relayed packets are handled. A stored Internet connection type always
     * allows it. Otherwise an empty home SSID means no home network is known, so it refuses, and
     * being joined to the home SSID also refuses.
     */
    private boolean needHandleServerUdp()
    {
        // server handles only if no local connection
        if (ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.Internet) return true;

        if (homeNetworkSsid.equals("")) return false;

        if (homeNetworkSsid.equals(ImWiFiManager.getInstance().getSsid())) return false;

        return true;
    }

    /**
     * A stored HomeNetwork connection type always allows local handling. When a home SSID is known
     * and the phone is on a different network, local handling is allowed only if that network is a
     * controller's SSID. With no home SSID it is allowed.
     */
    private boolean needHandleLocalUdp()
    {
        if (ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork) return true;

        String currentSsid = ImWiFiManager.getInstance().getSsid();
        if (!homeNetworkSsid.equals("") && !homeNetworkSsid.equals(currentSsid))
        {
            if (!ControllersSsidHelper.isSsidOfControllerWithAnyStatus(currentSsid)) return false;
        }


        return true;
    }

    /**
     * Handles one server-relayed packet in a fixed order: parse it, record the sender's packet id,
     * update the per-controller packet ids, resolve the controller by MAC, drop early 0xE6
     * commands, then dispatch. A parse IOException is logged and the packet is dropped, so the
     * stored sender packet id keeps its previous value.
     */
    private void handlePacketSendingDataFromControllerByServerUdp(byte[] controllerUidBytes, byte[] dataBytesWoHeader)
    {
        UDPPacket_v1 udpPacket_v = new UDPPacket_v1();
        udpPacket_v.setPacketType((byte) 4);
        udpPacket_v.setDirectControlSecretKey(getSecretKeyOfActiveSystem());
        udpPacket_v.setReceivedData(dataBytesWoHeader);

        try
        {
            udpPacket_v.handleReceivedDataWithoutHeaderAndCrc((byte) 4, (byte) 3, controllerUidBytes);
        }
        catch (IOException e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handlePacketSendingDataFromControllerByServerUdp() RETURN, Exception = " + e);
            return;
        }

        udpPacketIdFromController.set(udpPacket_v.getUdpPacketIdFromSender());

        String macFromByteArray = ControllersHelper.formatMac(udpPacket_v.getResponseMac());
        byte receivedCommandCode = udpPacket_v.getCommandCodeOfDataSending();

        updateUdpPacketId(udpPacket_v);

        ControllerIdentifier controllerIdentifier = getIdentifierOfControllerByMacOfActiveSystem(macFromByteArray);

        // A 0xE6 command is dropped only when all three hold: it is 0xE6, the controller has no
        // handshake yet, and the phone is not joined to a controller's own SSID.
        if (receivedCommandCode == (byte) 0xE6 && !isControllerGotHandshake(controllerIdentifier) && !ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ImWiFiManager.getInstance().getSsid()))
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handlePacketSendingDataFromControllerByServerUdp() RETURN, there is not handshake yet, " +
                    "receivedCommandCode = " + String.format("%02X ", receivedCommandCode) + ", mac = " + macFromByteArray + ", controllerIdentifier = " + controllerIdentifier + ", connectedSsid = " + ImWiFiManager.getInstance().getSsid());
            return;
        }

        getControllerIdentifierOfUdpPacketBySenderUidOfActiveSystem(controllerUidBytes);

        byte[] responseMac = new byte[4];
        UdpCommandHandler udpCommandHandler = getUdpHandler(receivedCommandCode);
        if (udpCommandHandler != null)
        {
            udpCommandHandler.handleCommand(new UdpCommandData(receivedCommandCode, udpPacket_v, responseMac));
        }
    }

    /**
     * True only when the received id is exactly one after the last: last 41 and received 42 gives
     * true, 43 gives false. At Integer.MAX_VALUE the addition wraps, so only Integer.MIN_VALUE
     * matches.
     */
    private boolean isLastPacket(int lastPacketIdTemp, int receivedPacketId)
    {
        return lastPacketIdTemp + 1 == receivedPacketId;
    }

    /**
     * Never returns null. An unknown uid or any exception yields an undefined identifier instead.
     */
    public ControllerIdentifier getControllerIdentifierOfUdpPacketBySenderUidOfActiveSystem(byte[] senderUidBytes)
    {
        try
        {
            Controller curController = ControllersHelper.getControllerByUid(getControllersOfActiveSystem(), new ControllerUid(senderUidBytes));
            return curController == null ? ControllerIdentifierUtils.createUndefined() : curController.getIdentifier();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerIdentifierOfUdpPacketBySenderUidOfActiveSystem() " +
                    "Exception = " + e + ", senderUid = " + (senderUidBytes == null ? "NULL" : Converter.bytesToHex(senderUidBytes)));
            return ControllerIdentifierUtils.createUndefined();
        }
    }

    /**
     * Returns null when no system exists for the identifier's system key.
     */
    public SecretKey getSecretKeyOfSystemOfController(ControllerIdentifier controllerIdentifier)
    {
        ControllersSystem_v2 controllersSystem = ControllersSystemsManager.getInstance().getSystemByKey(controllerIdentifier.systemKey);

        if (controllersSystem == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getSecretKeyOfSystemOfController() RETURN NULL, " +
                    "system == NULL, systemKey = " + controllerIdentifier.systemKey);
            return null;
        }

        return controllersSystem.getSecretKey();
    }

    /**
     * Returns a copy, so callers can iterate while listeners are added or removed. An identifier
     * with no listeners gets a new empty set.
     */
    private LinkedHashSet<OnChannelsAndParamsChangeListener> getChannelListeners(ControllerIdentifier controllerIdentifier)
    {
        LinkedHashSet<OnChannelsAndParamsChangeListener> channelsListenersOfController;
        synchronized (CONTROLLERS_CHANNELS_LISTENERS)
        {
            channelsListenersOfController = CONTROLLERS_CHANNELS_LISTENERS.get(controllerIdentifier);
        }

        return channelsListenersOfController == null ? new LinkedHashSet<OnChannelsAndParamsChangeListener>() : new LinkedHashSet<>(channelsListenersOfController);
    }

    private void onReceiveAccessTableTimeFromController(ControllerIdentifier controllerIdentifier, long accessTableTime)
    {
    }

    private void onReceiveConfigurationTimeFromController(ControllerIdentifier controllerIdentifier, long configurationTime)
    {
    }

    private void pingRouter()
    {
    }

    public boolean isAnyControllerOfActiveSystemWithServerUdpInsteadMqtt()
    {
        return true;
    }

    public boolean isWaitingControllerSetHomeNetwork()
    {
        return false;
    }

    public boolean useServerUdpInsteadMqtt(ControllerIdentifier controllerIdentifier)
    {
        return true;
    }

    // region MQTT: the same updates and UI events as the UDP handlers, for values received by MQTT
    public void onMqttStartConnecting()
    {
        Control.getInstance().onConnectionStart();
    }

    public void onMqttConnected()
    {
        Control.getInstance().onMqttConnected();
    }

    public void onMqttDisconnected()
    {
        Control.getInstance().onMqttDisconnected();
    }

    public void onMqttParamValueSent()
    {
        Control.getInstance().onParamValueSentAndWaitingAnswer();
    }

    public void onMqttChannelValueSent()
    {
        Control.getInstance().onChannelValueSentAndWaitingAnswer();
    }

    public void onMqttChannelValueReceived(String controllerMac, byte channelNumber, int value)
    {
        onMqttAllChannelsValuesReceived(controllerMac, Collections.singletonMap((int) channelNumber, value));
    }

    public void onMqttParamValueReceived(String controllerMac, byte paramNumber, int value)
    {
        onMqttSeveralParamsValuesReceived(controllerMac, Collections.singletonMap((int) paramNumber, value));
    }

    public void onMqttAllChannelsValuesReceived(String controllerMac, Map<Integer, Integer> channelsValues)
    {
        Controller controller = getControllerOfActiveSystemByMac(controllerMac);
        if (controller == null) return;
        onReceiveDataFromController(controller);
        LinkedHashMap<Integer, Integer> oldChannelsValues = ChannelsHelper.getChannelsValuesAsMap(controller.getChannels());
        ControllersHelper.setChannelsValuesToController(controller, ControllersHelper.convertChannelsValuesFromModelForUi(controller, channelsValues));
        for (OnChannelsAndParamsChangeListener listener : getChannelListeners(controller.getIdentifier()))
        {
            if (listener != null) Control.getInstance().onChannelsValuesChanged(listener, controller.getIdentifier(), controller.getChannels(), oldChannelsValues, true);
        }
    }

    public void onMqttSeveralParamsValuesReceived(String controllerMac, Map<Integer, Integer> paramsValues)
    {
        Controller controller = getControllerOfActiveSystemByMac(controllerMac);
        if (controller == null) return;
        onReceiveDataFromController(controller);
        ControllersHelper.setParametersToController(controller, paramsValues);
        for (OnChannelsAndParamsChangeListener listener : getChannelListeners(controller.getIdentifier()))
        {
            if (listener != null) Control.getInstance().onParamsValuesChanged(listener, controller.getIdentifier(), controller.getParameters());
        }
    }

    public void onReceiveDataOfControllerByMqtt(String controllerMac, int hardware, int firmware, ControllerUid uid)
    {
        Controller controller = getControllerOfActiveSystemByMac(controllerMac);
        if (controller == null) return;
        onReceiveDataFromController(controller);
        if (firmware != controller.getFirmwareVersion())
        {
            controller.setFirmwareVersion(firmware);
            onControllerFirmwareChanged(controller.getIdentifier(), firmware);
        }
    }
    // endregion MQTT

    /**
     * Once per second, drops from the active set every controller that has stopped sending data or
     * that got a handshake but no channels within 3500 ms. It clears their entries in every
     * tracking map and re-sends a handshake as a ping to the ones that missed channels.
     */
    private class ControllersStateCheckerThread extends DaemonThread
    {
        @Override
        public void run()
        {
            // Returns at once while another run of this checker has the flag set.
            if (isCheckControllersStateThreadWorking) return;

            MivoLinLogWriter.getInstance().addLog("ControllersManager ControllersStateCheckerThread() start");

            isCheckControllersStateThreadWorking = true;

            while (needCheckControllersStateThreadWork)
            {
                final Set<ControllerIdentifier> identifiersToRemove = new HashSet<>();

                // The count is taken before any removal, so the disconnect callback below fires
                // only when the set goes from non-empty to empty, not on every pass while it stays
                // empty.
                int activeControllersCountBefore = ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size();

                Set<ControllerIdentifier> curActiveControllers;
                synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM)
                {
                    curActiveControllers = new HashSet<>(ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM);
                }

                for (ControllerIdentifier curControllerIdentifier : curActiveControllers)
                {
                    Controller controller = getControllerByIdentifier(curControllerIdentifier);
                    // A controller that is no longer in the collection counts as timed out and is
                    // disabled like a silent one.
                    boolean isTimeWithoutDataOk = controller != null && !ControllersHelper.isTimeoutWithoutDataOfController(controller.getTimeOfLastReceivedData());
                    if (!isTimeWithoutDataOk)
                    {
                        setControllerState(curControllerIdentifier, NetworkDevice.State.Disable);
                        identifiersToRemove.add(curControllerIdentifier);
                    }
                }


                Set<ControllerIdentifier> notReceivedChannelsControllers = new HashSet<>();
                // Both handshake maps are merged into one snapshot. For an identifier present in
                // both, the UDP time wins because it is put last.
                Map<ControllerIdentifier, Long> controllersReceivedHandshake = new HashMap<>();
                synchronized (CONTROLLERS_RECEIVED_HANDSHAKE)
                {
                    controllersReceivedHandshake.putAll(CONTROLLERS_RECEIVED_HANDSHAKE);
                }

                synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP)
                {
                    controllersReceivedHandshake.putAll(CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP);
                }


                long currentTime = System.currentTimeMillis();

                //check not received channels
                for (ControllerIdentifier curControllerIdentifier : controllersReceivedHandshake.keySet())
                {
                    synchronized (CONTROLLERS_RECEIVED_CHANNELS)
                    {
                        Long mSecWhenHandshakeResponseReceived = controllersReceivedHandshake.get(curControllerIdentifier);

                        if (!CONTROLLERS_RECEIVED_CHANNELS.contains(curControllerIdentifier)
                                && mSecWhenHandshakeResponseReceived != null
                                && currentTime > (mSecWhenHandshakeResponseReceived + 3500L)
                        )
                        {
                            MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager", "ControllersStateCheckerThread() add not receive channels curIdentifier = " + curControllerIdentifier);
                            notReceivedChannelsControllers.add(curControllerIdentifier);
                        }
                    }
                }

                identifiersToRemove.addAll(notReceivedChannelsControllers);


                synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM)
                {
                    ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.removeAll(identifiersToRemove);
                }

                synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK)
                {
                    for (ControllerIdentifier controllerIdentifier : identifiersToRemove)
                    {
                        IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.remove(controllerIdentifier);
                    }
                }


                if (activeControllersCountBefore > 0)
                {
                    if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0)
                    {
                        Control.getInstance().onDisconnectedFromAllControllersOfSystem();
                    }
                }


                synchronized (CONTROLLERS_RECEIVED_HANDSHAKE)
                {
                    for (ControllerIdentifier controllerIdentifier : identifiersToRemove)
                    {
                        CONTROLLERS_RECEIVED_HANDSHAKE.remove(controllerIdentifier);
                    }
                }

                synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP)
                {
                    for (ControllerIdentifier controllerIdentifier : identifiersToRemove)
                    {
                        CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.remove(controllerIdentifier);
                    }
                }

                CONTROLLERS_RECEIVED_CHANNELS.removeAll(identifiersToRemove);

                for (ControllerIdentifier controllerIdentifier : identifiersToRemove)
                {
                    LAST_CHANNELS_PACKET_IDS.remove(controllerIdentifier);
                    LAST_PARAMS_PACKET_IDS.remove(controllerIdentifier);
                }

                // The pings are sent only after the old handshake, channel and packet-id entries
                // are cleared, so the new handshake is tracked from a clean state.
                for (ControllerIdentifier controllerIdentifier : notReceivedChannelsControllers)
                {
                    addHandshakeTaskAsPing(controllerIdentifier);
                }


                // The sleep is skipped once a stop was requested, so the loop ends without a final
                // delay. An interrupt is only logged and the loop continues.
                if (needCheckControllersStateThreadWork)
                {
                    try
                    {
                        Thread.sleep(1000L);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // Reset after the loop so that a later thread can start the checks again.
            isCheckControllersStateThreadWorking = false;

            MivoLinLogWriter.getInstance().addLog("ControllersManager ControllersStateCheckerThread() finish");
        }
    }

    private class CommandsE6CheckerThread extends DaemonThread
    {
        @Override
        public void run()
        {
            // Returns at once while another run of this checker has the flag set.
            if (isCheckE6ThreadWorking) return;

            MivoLinLogWriter.getInstance().addLog("ControllersManager CommandsE6CheckerThread() start");

            isCheckE6ThreadWorking = true;

            while (needCheckE6ThreadWork)
            {
                checkE6Count();

                if (needCheckE6ThreadWork)
                {
                    try
                    {
                        Thread.sleep(1000L);
                    }
                    catch (Exception ignored) {}
                }
            }

            isCheckE6ThreadWorking = false;

            MivoLinLogWriter.getInstance().addLog("ControllersManager CommandsE6CheckerThread() finish");
        }


        /**
         * Counts are copied and cleared under one lock, so each pass sees only the commands
         * counted since the previous pass. The callback then runs outside the lock.
         */
        private void checkE6Count()
        {
            Map<ControllerIdentifier, Integer> tempCountE6;
            synchronized (COUNT_E6)
            {
                tempCountE6 = new HashMap<>(COUNT_E6);
                COUNT_E6.clear();
            }


            for (ControllerIdentifier curIdentifier : tempCountE6.keySet())
            {
                Integer countValue = tempCountE6.get(curIdentifier);
                // The threshold is strict: 21 or more in one interval triggers the callback,
                // exactly 20 does not.
                boolean isTooMuchCommands = countValue != null && countValue > 20;

                if (isTooMuchCommands)
                {
                    Control.getInstance().onReceiveTooManyE6(curIdentifier);
                }
            }
        }
    }

    /**
     * Loops while needScanWiFiThreadWork is set. Each pass starts a scan when conditions allow and
     * asks the Connector to change connection if needed.
     */
    private class PeriodicalScanWiFiThread extends DaemonThread
    {
        @Override
        public void run()
        {
            // A second instance returns at once, so only one scan loop runs at a time.
            if (isScanWiFiThreadWorking)
                return;

            MivoLinLogWriter.getInstance().addLog("ControllersManager PeriodicalScanWiFiThread() start");

            isScanWiFiThreadWorking = true;

            final int TIME_STEP = 1000;  //Делаем шаг ожидания в секунду
            try
            {
                Thread.sleep(TIME_STEP);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            while (needScanWiFiThreadWork)
            {
                setCurConnectionStateInUi();

                // Inside the inner parentheses && binds tighter than ||. So the third case needs
                // both an empty home SSID and a missing controller network. The first three
                // conditions must all hold before any state case is checked.
                if (NetworkManager.canScanWifi(context)
                        && !exportingImportingData  //Не во время экспорта/импорта данных
                        && activeSystem != null
                        && (AppState.isGroupControllingState(AppCore.getState())     //В экране группового управления
                        || AppState.isControllingListState(AppCore.getState())       //В списке управления
                        || getHomeNetworkSsidOfActiveSystem().equals("") && isNetworkOfAnyControllerOfActiveSystemAbsent()   //Домашняя сеть активной системы не задана и сеть какого-либо контроллера системы отсутствует
                        || (AppState.isIndividualControllingState(AppCore.getState()) && activeController != null && !ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(getIdentifierOfActiveController()))))     //В экране индивидуального управления, но активный контроллер не подключен
                {
                    // The static instance is passed as the scan result listener.
                    NetworkManager.getAllAvailableWiFiSSID(context, controllersManager);  //Запускаем сканирование Wi-Fi сетей

                    // Without waiting for a fresh scan, the last results stored on the device are
                    // applied straight away.
                    if (!needWaitWiFiScan)
                    {
                        // Обновляем информацию о сетях по последним результатам сканирования на устройстве
                        ImWiFiManager.getInstance().updateNetsInfoByLastStoredScanResultsAtDevice();
                    }

                    Connector.getInstance().changeConnectionIfNecessary();
                }

                long hereTimeout;
                // With no nets known the loop rescans after 1 s, otherwise after 10 s.
                int availableWiFiNets = ImWiFiManager.getInstance().getAvailableNetsInfo().size();
                if (availableWiFiNets == 0)  //Если доступных Wi-Fi сетей нет, уменьшаем таймаут
                    hereTimeout = 1000;
                else
                    hereTimeout = 10000;  //В остальных ситуациях используем дефолтный таймаут

                try
                {
                    Thread.sleep(hereTimeout);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            // Cleared only after the loop ends, so a restart requested before this line returns at
            // the check above.
            isScanWiFiThreadWorking = false;
            MivoLinLogWriter.getInstance().addLog("ControllersManager PeriodicalScanWiFiThread() finish");
        }
    }

    /**
     * Every 2.5 s, while in a network of the active system, sends a handshake to the active
     * controller if it has not got one yet.
     */
    private class ThreadHandshakeActiveController extends DaemonThread
    {
        @Override
        public void run()
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager ThreadHandshakeActiveController() start");

            waitingStartPingThreadDelay_ActiveController();

            // Checked after the start delay, so a stop requested during the delay ends the thread
            // without setting the working flag.
            if (isHandshakeActiveControllerThreadWorking || !needHandshakeActiveControllerThreadWork)
            {
                MivoLinLogWriter.getInstance().addLog("ControllersManager ThreadHandshakeActiveController() " + "return, " +
                        "isHandshakeActiveControllerThreadWorking = " + isHandshakeActiveControllerThreadWorking + ", " +
                        "needPingThreadWork = " + needHandshakeActiveControllerThreadWork);
                return;
            }

            isHandshakeActiveControllerThreadWorking = true;

            // Starting at 0 lets the first check run on the first pass.
            long timeoutAfterStartSendHandshake = 0;  //Время следующей проверки
            while (needHandshakeActiveControllerThreadWork)
            {
                if (activeSystem != null &&
                        (ControllersSystemsHelper.isConnectedToNetworkOfOneOfSystemController(activeSystem) || ControllersSystemsHelper.isConnectedToHomeNetworkOfSystem(activeSystem))  //Если мы находимся в сети любого контроллера системы либо в домашней сети системы
                        && timeoutAfterStartSendHandshake < System.currentTimeMillis())
                {
                    // The loop polls every 5 ms, but handshakes go out at most once per 2.5 s.
                    timeoutAfterStartSendHandshake = System.currentTimeMillis() + 2500;  //Делаем таймаут 2,5 секунд для возобновления проверки

                    // Skipped while broadcast answers are awaited or start handshakes in the home
                    // network are not finished. The 2.5 s timeout still restarts.
                    if (!isWaitingBroadcastHandshakeAnswers && startHandshakeInHomeNetworkFinished)     //Не ждём ответов на broadcast рукопожатие и стартовые хендшейки в домашней сети завершены
                        sendHandshakeToActiveControllerIfNecessary();  //Получаем идентификатор активного контроллера в текущей системе и шлём ему хендшейк, если он его ещё не получил
                }

                final int TIME_STEP = 5;  //Делаем шаг ожидания в 5 миллисекунд
                try
                {
                    Thread.sleep(TIME_STEP);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            isHandshakeActiveControllerThreadWorking = false;
            MivoLinLogWriter.getInstance().addLog("ControllersManager ThreadHandshakeActiveController() finish");
        }

        private void waitingStartPingThreadDelay_ActiveController()  //Ждём перед стартом, пока работа трэда нужна
        {
            final long STEP = 10;  //Делаем шаг ожидания в 10 миллисекунд
            // Waits up to 3000 ms in 10 ms steps and returns early once the thread is no longer
            // needed.
            final long TIME_TO_WAIT = 1500 + 1500;  //Ждём 3 секунды
            long endTime = System.currentTimeMillis();
            endTime += TIME_TO_WAIT;

            long curTime = System.currentTimeMillis();
            while (endTime > curTime)
            {
                if (!needHandshakeActiveControllerThreadWork)
                    return;

                try
                {
                    Thread.sleep(STEP);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                curTime = System.currentTimeMillis();
            }
        }

        private void sendHandshakeToActiveControllerIfNecessary()  //Получаем идентификатор активного контроллера в текущей системе и шлём ему хендшейк, если он его ещё не получил
        {
            try
            {
                if (activeSystem == null)
                    return;

                ControllerIdentifier controllerIdentifier = getIdentifierOfActiveController();
                if (!controllerIdentifier.isUndefined())
                {
                    if (!isControllerGotHandshake(getIdentifierOfActiveController()))
                    {
                        addHandshakeTasksAsPing(controllerIdentifier);
                    }
                }
            }
            catch (Exception e)
            {
                MivoLinLogWriter.getInstance().addLog("ControllersManager sendHandshakeToActiveControllerIfNecessary() Exception = " + e);
            }
        }
        
        private void addHandshakeTasksAsPing(ControllerIdentifier identifier)
        {
            // Only when no controller is connected and the active system has a non-empty home
            // SSID. Otherwise nothing is sent.
            if (identifierOfConnectedController.isUndefined()
                    && activeSystem != null && !getHomeNetworkSsidOfActiveSystem().equals(""))  //Хендшейки шлём только без подключённого контроллера и при заданной домашней сети активной системы
            {
                Set<ControllerIdentifier> suspendedControllersIdentifiers = new HashSet<>();
                // Copy under the lock and check outside it, so the lock is not held while a
                // handshake task is added.
                synchronized (SUSPENDED_PING_CONTROLLERS_IDS_IN_DB)
                {
                    suspendedControllersIdentifiers.addAll(SUSPENDED_PING_CONTROLLERS_IDS_IN_DB);
                }

                if (!suspendedControllersIdentifiers.contains(identifier))  //Если контроллер с переданным идентификатором не заблокирован на какое-то время
                {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager ThreadHandshakeActiveController addHandshakeTasksAsPing() call addHandshakeTaskAsPing() controllerIdentifier = " + identifier);
                    addHandshakeTaskAsPing(identifier);
                }
            }
        }
    }

    /**
     * Every 1 s or 4 s, handshakes controllers of the active system that sent no channel values.
     * In the home network it broadcasts to one 17-address IP window per pass.
     */
    private class ThreadHandshakeNotActiveController extends DaemonThread
    {
        /**
         * 17 addresses per attempt, so 15 attempts cover the whole byte range from -128 to 127.
         */
        private static final byte IP_RANGE_PER_ATTEMPT = 17;  //Задаём за одну итерацию хендшейка диапазон из 17 IP адресов
        private byte ipMin = -128;  //Начинаем с минимума -128
        private byte ipMax;   //Диапазон от ipMin до ipMax

        @Override
        public void run()
        {
            if (isHandshakeNotActiveControllerThreadWorking || !needHandshakeNotActiveControllerThreadWork)
            {
                MivoLinLogWriter.getInstance().addLog("ControllersManager ThreadHandshakeActiveController() " + "return, " +
                        "isHandshakeNotActiveControllerThreadWorking = " + isHandshakeNotActiveControllerThreadWorking + ", " +
                        "needHandshakeNotActiveControllerThreadWork = " + needHandshakeNotActiveControllerThreadWork);
                return;
            }

            isHandshakeNotActiveControllerThreadWorking = true;

            // The first pass runs 10 s after start.
            long handshakeCheckTimeout = System.currentTimeMillis() + 10000;
            while (needHandshakeNotActiveControllerThreadWork)
            {
                if (handshakeCheckTimeout < System.currentTimeMillis())
                {
                    final Set<ControllerIdentifier> receivedChannelsIds = new HashSet<>();
                    synchronized (CONTROLLERS_RECEIVED_CHANNELS)
                    {
                        receivedChannelsIds.addAll(CONTROLLERS_RECEIVED_CHANNELS);  //Копируем
                    }

                    // Inactive means in the DB for the active system but absent from
                    // CONTROLLERS_RECEIVED_CHANNELS.
                    Set<ControllerIdentifier> inactiveControllers = getInactiveControllersIdentifiers(getIdsInDbOfControllersOfActiveSystem(),
                            receivedChannelsIds);

                    // ipMax starts at 0, so the first pass moves ipMin from -128 to -111 and sends
                    // -111..-94. Windows then step by 17 up to 110..127. When ipMax reaches 127
                    // the range restarts at -128..-111. Each window's ipMax is the next window's
                    // ipMin.
                    if (ipMax == Byte.MAX_VALUE)
                        ipMin = Byte.MIN_VALUE;
                    else
                        ipMin += IP_RANGE_PER_ATTEMPT;
                    // The sum is computed as int and cast back to byte. Since 255 = 15 * 17, the
                    // last window ends at exactly 127 and never wraps past it.
                    ipMax = (byte) (ipMin + IP_RANGE_PER_ATTEMPT);

                    String ssid = ImWiFiManager.getInstance().getSsid();
                    // No handshakes are sent while connected to a controller's own network. The
                    // window still advances.
                    if (!ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid))
                        addHandshakeTasksAsPing(inactiveControllers, ipMin, ipMax);

                    long timeout;
                    //В домашней сети при наличии неактивных контроллеров проверяем чаще
                    if (isConnectedToHomeNetworkOfActiveSystem() && !ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid) ||
                            ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork)
                    {
                        if (inactiveControllers.size() != 0)
                            timeout = 1000;
                        else
                            timeout = 4000;
                    }
                    else
                        timeout = 4000;

                    handshakeCheckTimeout = System.currentTimeMillis() + timeout;
                }

                final int TIME_STEP = 5;  //Делаем шаг ожидания в 5 миллисекунд
                try
                {
                    Thread.sleep(TIME_STEP);
                }
                catch (InterruptedException e)
                {
                }
            }

            isHandshakeNotActiveControllerThreadWorking = false;
            MivoLinLogWriter.getInstance().addLog("ControllersManager ThreadHandshakeNotActiveController() finish");
        }

        private Set<ControllerIdentifier> getInactiveControllersIdentifiers(Collection<ControllerIdentifier> allControllerInDB,
                                                                            Collection<ControllerIdentifier> receivedChannelsIds)
        {
            // Set difference. It is empty when every controller has sent channels, and then the
            // per-controller path sends nothing.
            Set<ControllerIdentifier> result = new HashSet<>(allControllerInDB);
            result.removeAll(receivedChannelsIds);

            return result;
        }

        private void addHandshakeTasksAsPing(Set<ControllerIdentifier> identifiers, byte ipMin, byte ipMax)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager ThreadHandshakeNotActiveController addHandshakeTasksAsPing() " +
                    "identifiers.size = " + identifiers.size() + ", ipMin = " + ipMin + ", ipMax = " + ipMax);

            if (identifierOfConnectedController.isUndefined()
                    && activeSystem != null && !getHomeNetworkSsidOfActiveSystem().equals(""))  //Хендшейки шлём только без подключённого контроллера и при заданной домашней сети активной системы
            {
                Set<ControllerIdentifier> suspendedControllersIdentifiers = new HashSet<>();
                synchronized (SUSPENDED_PING_CONTROLLERS_IDS_IN_DB)
                {
                    suspendedControllersIdentifiers.addAll(SUSPENDED_PING_CONTROLLERS_IDS_IN_DB);
                }

                //В домашней сети шлём broadcast хендшейк по диапазону IP, иначе - хендшейк каждому контроллеру
                String ssid = ImWiFiManager.getInstance().getSsid();
                // && binds tighter than ||, so this reads (home network, not a controller's SSID,
                // stored type not Internet) or stored type is HomeNetwork. The stored HomeNetwork
                // type alone is enough to choose the IP-range broadcast.
                if (isConnectedToHomeNetworkOfActiveSystem() && !ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid) &&
                        ConnectorHelper.getStoredConnectionType(activeSystemKey) != ConnectionType.Internet ||
                        ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork)
                {
                    sendBroadcastUdpHandshakeToAllIpExceptConnected_IpRange(ipMin, ipMax);
                }
                else
                    sendHandshakeBroadcastIpForControllers(identifiers, suspendedControllersIdentifiers);
            }
            else
                MivoLinLogWriter.getInstance().addLog("ControllersManager ThreadHandshakeNotActiveController addHandshakeTasksAsPing() " +
                        "RETURN, identifierOfConnectedController = " + identifierOfConnectedController + ", " +
                        "ssidOfActiveSystem = " + getHomeNetworkSsidOfActiveSystem());
        }

        private void sendHandshakeBroadcastIpForControllers(Collection<ControllerIdentifier> identifiers, Set<ControllerIdentifier> suspendedControllersIdentifiers)
        {
            // Each handshake adds a 5 ms pause, so 20 controllers add about 100 ms to one pass.
            for (ControllerIdentifier id : identifiers)
            {
                if (!suspendedControllersIdentifiers.contains(id))  //Если контроллер с переданным идентификатором не заблокирован на какое-то время
                {
                    addHandshakeTaskAsPing(id);
                    sleepPingTimeoutBetweenDifferentControllers();
                }
            }
        }

        private void sleepPingTimeoutBetweenDifferentControllers()
        {
            final int TIMEOUT = 5;  //Таймаут 5 мс между различными контроллерами
            try
            {
                Thread.sleep(TIMEOUT);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every 10 s while a network is up, asks active controllers for channel values. In between,
     * once a second, it checks whether a direct connection to the active controller is needed.
     */
    private class PingThread extends DaemonThread {
        @Override
        public void run() {
            waitingStartPingThreadDelay();

            // Checked after the 500 ms delay, so a stop during the delay exits without marking the
            // thread as working.
            if (isPingThreadWorking || !needPingThreadWork)
            {
                MivoLinLogWriter.getInstance().addLog("ControllersManager PingThread() " + "return, " +
                        "isPingThreadWorking = " + isPingThreadWorking + ", " +
                        "needPingThreadWork.size = " + needPingThreadWork);
                return;
            }
            else
                MivoLinLogWriter.getInstance().addLog("ControllersManager PingThread() " + needPingThreadWork +
                        " ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size = " + ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size());

            isPingThreadWorking = true;

            long pingTimeout = 0;
            long directModeCheckTimeout = 0;

            while (needPingThreadWork)
            {
                // The direct-mode branch runs only on passes where the ping branch is not taken.
                if (activeSystem != null && NetworkManager.checkNetwork(context) != NetState.Disabled &&
                        pingTimeout < System.currentTimeMillis())
                {
                    pingTimeout = System.currentTimeMillis() + 10000;   //Делаем таймаут 10 секунд

                    if (!isWaitingBroadcastHandshakeAnswers && startHandshakeInHomeNetworkFinished)     //Не ждём ответов на broadcast рукопожатие и стартовые хендшейки в домашней сети завершены
                    {
                        sendPing();
                    }
                }
                else if (activeSystem != null && !ControllersSystemsHelper.isConnectedToNetworkOfOneOfSystemController(activeSystem)  //Если не подключены к сети какого-либо контроллера активной системы
                        && !ControllersSystemsHelper.isConnectedToHomeNetworkOfSystem(activeSystem)  //И не подключены к домашней сети активной системы
                        && directModeCheckTimeout < System.currentTimeMillis())
                {
                    ControllerIdentifier identifierOfControllerForDirectConnection = getIdentifierOfActiveController();

                    // The direct-connection target is set only when the identifier is defined and
                    // its Wi-Fi is visible. The MAC comparison below runs either way.
                    if (!identifierOfControllerForDirectConnection.isUndefined() && isWiFiOfControllerAvailable(identifierOfControllerForDirectConnection))  //Если идентификатор контроллера задан и его Wi-Fi доступен
                    {
                        MivoLinLogWriter.getInstance().addLog("ControllersManager PingThread() set identifierOfControllerForDirectConnection = "
                                + identifierOfControllerForDirectConnection);
                        setIdentifierOfControllerForDirectConnection(identifierOfControllerForDirectConnection);
                    }

                    String mac = getMacByControllerIdentifier(identifierOfControllerForDirectConnection);
                    String connectingMac = ImWiFiManager.getInstance().getConnectingMac();
                    if (!connectingMac.equals(mac))
                    {
                        Connector.getInstance().changeConnectionIfNecessary();
                    }
                    // Direct-mode checks repeat at most once per second.
                    directModeCheckTimeout = System.currentTimeMillis() + 1000;
                }

                final int TIME_STEP = 10;  //Делаем шаг ожидания в 10 миллисекунд
                try
                {
                    Thread.sleep(TIME_STEP);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            isPingThreadWorking = false;

            MivoLinLogWriter.getInstance().addLog("ControllersManager PingThread() finish");
        }

        private void waitingStartPingThreadDelay()  //Ждём перед стартом, пока работа трэда нужна
        {
            final long STEP = 10;  //Делаем шаг ожидания в 10 миллисекунд
            final long TIME_TO_WAIT = 500;  //Ждём 500 мс
            long endTime = System.currentTimeMillis();
            endTime += TIME_TO_WAIT;

            long curTime = System.currentTimeMillis();
            while (endTime > curTime)
            {
                if (!needPingThreadWork)
                    return;

                try
                {
                    Thread.sleep(STEP);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                curTime = System.currentTimeMillis();
            }
        }

        private void sendPing() {
            try {
                if (activeSystem == null)
                    return;

                if (NetworkManager.checkNetwork(context) == NetState.Disabled)
                    return;

                // With no controllers, a broadcast handshake is sent only if the home SSID is set.
                // With an empty SSID nothing is sent.
                if (getCountOfControllersInActiveSystem() == 0)   //Если в активной системе нет контроллеров
                {
                    String ssidOfActiveSystem = getHomeNetworkSsidOfActiveSystem();  //Получаем домашнюю сеть активной системы

                    if (!ssidOfActiveSystem.equals(""))  //Если домашняя сеть задана, шлём broadcast хендшейк
                    {
                        sendBroadcastUdpHandshake();
                    }
                }
                else  //Запрашиваем значения каналов у каждого активного контроллера активной системы
                {
                    addGetChannelsValueTasksAsPing(ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM);

                    // Channel requests go first. A first handshake follows only when no controller
                    // is active, and then the request loop had nothing to send.
                    if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0) {
                        sendFirstHandshake();
                    }
                }
            }
            catch (Exception e)
            {
                MivoLinLogWriter.getInstance().addLog("ControllersManager sendPing() " + "Exception = " + e);
            }
        }

        private void addGetChannelsValueTasksAsPing(Set<ControllerIdentifier> identifiers)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager addGetChannelsValueTasksAsPing() identifiers.size = " + identifiers.size());

            // Copy so the loop is not affected by concurrent changes to the passed set.
            Set<ControllerIdentifier> _ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new HashSet<>(identifiers);  //Копируем набор перед обходом

            // With a connected controller, one mesh request covers all controllers and suspended
            // IDs are not filtered.
            if (identifierOfConnectedController.isUndefined())  //Если нет подключённого контроллера, опрашиваем каждый контроллер отдельно
            {
                Set<ControllerIdentifier> suspendedControllersIdentifiers = new HashSet<>();
                synchronized (SUSPENDED_PING_CONTROLLERS_IDS_IN_DB)
                {
                    suspendedControllersIdentifiers.addAll(SUSPENDED_PING_CONTROLLERS_IDS_IN_DB);
                }

                for (ControllerIdentifier identifier : _ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM)
                {
                    if (!suspendedControllersIdentifiers.contains(identifier))  //Если контроллер с переданным идентификатором не заблокирован на какое-то время
                        addGetChannelsValueTaskAsPing(identifier);
                }
            }
            else
                getChannelsForAllControllersInMesh(true);
        }

        private void addGetChannelsValueTaskAsPing(ControllerIdentifier controllerIdentifier) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager addGetChannelsValueTaskAsPing() " + "controllerIdentifier = " + controllerIdentifier + " call getChannelsState()");

            getChannelsState(controllerIdentifier, true);
            // 5 ms gap after each request, so requests to different controllers are spread out.
            sleepPingTimeoutBetweenDifferentControllers();
        }

        private void sleepPingTimeoutBetweenDifferentControllers()
        {
            final int TIMEOUT = 5;  //Таймаут 5 мс между различными контроллерами
            try
            {
                Thread.sleep(TIMEOUT);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    private class TaskThreadEncryptMode extends DaemonThread {
        private boolean needSentHandshakeInPrevHomeNetworkOfActiveController = false;

        TaskThreadEncryptMode() {}

        @Override
        public void run() {
            MivoLinLogWriter.getInstance().addLog("ControllersManager TaskThreadEncryptMode() start, taskThreadEncryptModeWorking = " +
                    taskThreadEncryptModeWorking);

            // Only one loop may run. A second start returns at once, and the flag is cleared when
            // the loop exits.
            if (taskThreadEncryptModeWorking) {
                return;
            }
            taskThreadEncryptModeWorking = true;

            homeNetworkSsid = getHomeNetworkSsidOfActiveSystem();
            // With no home network configured there is no home handshake phase to wait for, so it
            // counts as finished.
            if (homeNetworkSsid.equals("")) {
                startHandshakeInHomeNetworkFinished = true;
            }

            MivoLinLogWriter.getInstance().addLog("ControllersManager TaskThreadEncryptMode() homeNetworkSsid = " +
                    homeNetworkSsid + ", taskThreadEncryptModeNeedWork = " +
                    taskThreadEncryptModeNeedWork + ", TASKS_FOR_SEND_ENCRYPT_MODE.size = " +
                    TASKS_FOR_SEND_ENCRYPT_MODE.size());

            // Clearing either flag stops the loop after the current pass. The queues are then
            // emptied.
            while (taskThreadEncryptModeNeedWork && needWork.get()) {
                removeDoneTasks(TASKS_FOR_SEND_ENCRYPT_MODE);

                removeFailedTasks(TASKS_FOR_SEND_ENCRYPT_MODE);

                String curConnectingSsid = ImWiFiManager.getInstance().getSsid();

                if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(curConnectingSsid)) {
                    onConnectedToSomeControllerNetwork();
                } else {
                    identifierOfConnectedController = ControllerIdentifierUtils.createUndefined();
                }

                sendAnswersForControllersCommands();

                // Tasks for the active controller go before the rest of the queue.
                ControllerTask curTask = getFirstTaskOfActiveController();
                if (curTask == null) {
                    curTask = getFirstTaskFromQueue();
                }

                // After the previous-home-network handshake is sent, the request is dropped within
                // 2000 ms. Sent at t=10000 and checked at t=11500, 12000 > 11500 clears it.
                if (needSentHandshakeInPrevHomeNetworkOfActiveController &&
                        timeOfSentHandshakeInPrevHomeNetOfActiveController != 0 &&
                        timeOfSentHandshakeInPrevHomeNetOfActiveController +
                                2000L > System.currentTimeMillis()) {
                    needSentHandshakeInPrevHomeNetworkOfActiveController = false;
                }

                homeNetworkSsid = getHomeNetworkSsidOfActiveSystem();

                if (!needSentHandshakeInPrevHomeNetworkOfActiveController) {
                    // When away from the home network with no cached scan results, the device's
                    // last stored scan results are reused instead of starting a scan, unless a
                    // scan is already awaited.
                    if (!homeNetworkSsid.equals("") && !curConnectingSsid.equals(homeNetworkSsid) &&
                            ConnectorHelper.getStoredConnectionType(activeSystemKey) != ConnectionType.HomeNetwork &&
                            NetworkManager.isWiFiAvailable(context) &&
                            ImWiFiManager.getInstance().getAvailableNetsInfo().size() == 0 && !needWaitWiFiScan) {
                        ImWiFiManager.getInstance().updateNetsInfoByLastStoredScanResultsAtDevice();
                    }

                    // Off the home network and not using a stored home-network connection, no
                    // broadcast answers can arrive. The phase is marked finished so tasks are not
                    // held back.
                    if (homeNetworkSsid.equals("") || (!curConnectingSsid.equals(homeNetworkSsid) &&
                            (ConnectorHelper.getStoredConnectionType(activeSystemKey) != ConnectionType.HomeNetwork))) {
                        isWaitingBroadcastHandshakeAnswers = false;
                        startHandshakeInHomeNetworkFinished = true;
                    }

                    if (((!homeNetworkSsid.equals("") && curConnectingSsid.equals(homeNetworkSsid)) ||
                            (ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork &&
                                    NetworkManager.checkNetwork(context) != NetState.Disabled)) &&
                            !isWaitingBroadcastHandshakeAnswers &&
                            startHandshakeInHomeNetworkFinished) {

                        // The break leaves the whole loop, ending the thread and clearing all
                        // queues. This happens when the system has no active controllers, has no
                        // sent home data, the phone is not on a controller network, and the
                        // previous home SSID is unknown or not visible.
                        if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0 && activeSystem != null &&
                                !PreferencesHelper.getWasSentHomeNetworkData(activeSystemKey)
                                && !isNetworkOfAnyControllerOfSystem(activeSystem) && ImWiFiManager.getInstance().getAvailableNetsInfo().size() > 0) {

                            if (activeControllerPrevHomeNetworkSsid.equals("-")) {
                                break;
                            }

                            if (!isWiFiWithSsidAvailable(activeControllerPrevHomeNetworkSsid)) {
                                break;
                            }
                        }

                        needSendHandshakeAsPing = true;
                    }
                }

                if (curTask != null) {
                    // Until the broadcast wait is over and a system is active, the task stays
                    // queued for a later pass.
                    if (!isWaitingBroadcastHandshakeAnswers && startHandshakeInHomeNetworkFinished && activeSystem != null) {
                        if (curTask.isFailed()) {
                            MivoLinLogWriter.getInstance().addLog("ControllersManager TaskThreadEncryptMode() 2 " +
                                    "curTask.isFailed() call onTaskSendingFailed() curTask = " +
                                    String.format("%02X ", curTask.getCommandCode()) +
                                    " controllerIdentifier = " + curTask.getControllerIdentifier() +
                                    ", udpPacketId = " + Converter.bytesToHex(Converter.intToByteArray_2(curTask.getUdpPacketId(), true)));
                            onTaskSendingFailed(curTask);
                        }

                        // Sent at most once while the timestamp stays non-zero.
                        if (needSentHandshakeInPrevHomeNetworkOfActiveController &&
                                ImWiFiManager.getInstance().getSsid().equals(activeControllerPrevHomeNetworkSsid) &&
                                !activeControllerPrevHomeNetworkSsid.equals("") &&
                                timeOfSentHandshakeInPrevHomeNetOfActiveController == 0) {
                            timeOfSentHandshakeInPrevHomeNetOfActiveController = System.currentTimeMillis();
                            MivoLinLogWriter.getInstance().addLog("ControllersManager TaskThreadEncryptMode() 1 call sendBroadcastUdpHandshake()");
                            sendBroadcastUdpHandshake();
                        }

                        // Controller IPs learned in the home network are dropped once the phone
                        // has left it, so they are not used from another network.
                        if (!homeNetworkSsid.equals("") && !curConnectingSsid.equals(homeNetworkSsid) &&
                                IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.size() > 0 &&
                                ConnectorHelper.getStoredConnectionType(activeSystemKey) != ConnectionType.HomeNetwork) {
                            // The map is a plain HashMap. Clearing and the logging of its contents
                            // both lock on the map itself.
                            synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
                                IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.clear();
                            }
                        }

                        // Broadcast only when in the home network, no controller IP is known yet,
                        // and the active controller's own WiFi is not visible.
                        if (((!homeNetworkSsid.equals("") && curConnectingSsid.equals(homeNetworkSsid)) ||
                                (ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork &&
                                        NetworkManager.checkNetwork(context) != NetState.Disabled)) &&
                                IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.size() == 0 &&
                                !isWaitingBroadcastHandshakeAnswers &&
                                (activeController == null || !isWiFiOfControllerAvailable(activeController.getIdentifier()))) {

                            MivoLinLogWriter.getInstance().addLog("ControllersManager TaskThreadEncryptMode() 2 call sendBroadcastUdpHandshake()");

                            sendBroadcastUdpHandshake();

                            // The flag stays set for the whole blocking wait, so the checks above
                            // skip a new broadcast meanwhile.
                            isWaitingBroadcastHandshakeAnswers = true;
                            waitingBroadcastHandshakeAnswers();
                            isWaitingBroadcastHandshakeAnswers = false;
                            startHandshakeInHomeNetworkFinished = true;
                        }

                        // A known IP lets the task go straight to the controller without a
                        // handshake.
                        boolean ip_is_known = IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.keySet().
                                contains(curTask.getControllerIdentifier());

                        boolean isHomeNetworkCase = !homeNetworkSsid.equals("") &&
                                (homeNetworkSsid.equals(activeControllerPrevHomeNetworkSsid) ||
                                        (homeNetworkSsid.equals(curConnectingSsid) &&
                                                ((activeController == null) || !(ip_is_known))));

                        // in the home network the tasks are sent directly while controlling
                        // or while the active controller's own WiFi isn't visible
                        boolean isNeedToSendHandshake = !ip_is_known && !(isHomeNetworkCase &&
                                (AppState.isControllingState(AppCore.getState()) ||
                                        (activeController != null && !isWiFiOfControllerAvailable(activeController.getIdentifier()))));

                        if (isNeedToSendHandshake) {
                            // Command code -32 is 0xE0 as an unsigned byte. A packet id of -1
                            // triggers a refresh of the data in the pending handshake tasks before
                            // sending.
                            if (curTask.getCommandCode() == -32) {
                                if (curTask.getUdpPacketId() == -1) {
                                    updateDataInCurrentHandshakesTasksIfNecessary();
                                }
                                sendAllTasksOfSystemControllersIfPossible(activeSystem);
                            } else {
                                // Any one of these lets the task be sent now. Otherwise it waits
                                // for a later pass.
                                if (((activeController == null) && AppState.isControllingState(AppCore.getState())) ||
                                        ((activeController != null) && (curTask.getControllerIdentifier() == activeController.getIdentifier())) ||
                                        (curTask.getControllerIdentifier().isBroadcast()) ||
                                        (homeNetworkSsid.equals("")) ||
                                        ((activeController != null) && (isWiFiOfControllerAvailable(activeController.getIdentifier())))) {
                                    if (ControllersSystemsHelper.isConnectedToNetworkOfOneOfSystemController(activeSystem)) {
                                        sendAllTasksOfSystemControllersIfPossible(activeSystem);
                                    } else {
                                        // Leaving the controller networks drops the socket, and
                                        // every controller of the active system is marked
                                        // disabled.
                                        if (udpSocket != null) {
                                            closeUDPSocket();
                                            synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
                                                MivoLinLogWriter.getInstance().addLog(
                                                        "ControllersManager TaskThreadEncryptMode() 2 call setDisableAllControllersOfActiveSystem(), activeController = " +
                                                        ((activeController == null) ? "NULL" : activeController.getMAC()) + ", activeControllerPrevHomeNetworkSsid = " +
                                                        activeControllerPrevHomeNetworkSsid
                                                        + ", IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK = " +
                                                        IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK);
                                            }
                                        }
                                        setDisableAllControllersOfActiveSystem();
                                        if (!ControllersSystemsHelper.isConnectingToNetworkOfOneOfSystemController(activeSystem)) {
                                            if (!homeNetworkSsid.equals("") && activeController != null && activeSystem != null) {
                                                long curTime = System.currentTimeMillis();
                                                // Poll every 5 ms for up to 5000 ms for scan
                                                // results. The poll ends early if results arrive or
                                                // the task is cancelled.
                                                long timeForStopAvailableNetsInfo = curTime + 5000;

                                                // wait up to 5 s for the WiFi scan results
                                                while (ImWiFiManager.getInstance().getAvailableNetsInfo().size() == 0 &&
                                                        timeForStopAvailableNetsInfo > curTime && !currentTaskCanceled.get()) {
                                                    try {
                                                        Thread.sleep(5);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }

                                                    curTime = System.currentTimeMillis();
                                                }

                                                if (activeSystem != null && activeController != null &&
                                                        isWiFiOfControllerAvailable(activeController.getIdentifier())) {
                                                    try {
                                                        if (isWiFiOfControllerAvailable(activeController.getIdentifier())) {
                                                            // The 10 s timer starts when the controller first
                                                            // reports Connected to the home network. A fresh
                                                            // scan is forced if its WiFi is still visible 10000
                                                            // ms later, or if its home network data differs from
                                                            // the system's. Started at t=20000, a check at
                                                            // t=30001 forces the scan.
                                                            if (activeController.getHomeNetworkStatus() == NetworkDevice.Status.Connected &&
                                                                    startTimeWaitingActiveControllerConnectToHomeNetwork == 0) {
                                                                startTimeWaitingActiveControllerConnectToHomeNetwork = System.currentTimeMillis();
                                                            } else if ((startTimeWaitingActiveControllerConnectToHomeNetwork + 10000 <
                                                                        System.currentTimeMillis() &&
                                                                        isWiFiOfControllerAvailable(activeController.getIdentifier())) ||
                                                                        ControllersHelper.isHomeNetworkDataEquals(activeController, getHomeNetworkSsidOfActiveSystem(),
                                                                                activeSystem.getPassword()) == false) {
                                                                ImWiFiManager.getInstance().clearNetsInfo();
                                                                needWaitWiFiScan = true;
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        MivoLinLogWriter.getInstance().addLog("ControllersManager TaskThreadEncryptMode() Exception = " + e);
                                                    }
                                                }

                                                // After a scan, a visible previous home network that
                                                // is not being joined gets a handshake on the next
                                                // pass. Otherwise a new scan starts if none is
                                                // running, and its results return to this manager.
                                                if (activeSystem != null && activeController != null &&
                                                        wasStartedScanWiFiForActiveController &&
                                                        ImWiFiManager.getInstance().getAvailableNetsInfo().size() > 0 &&
                                                        isWiFiWithSsidAvailable(activeControllerPrevHomeNetworkSsid) &&
                                                        !ImWiFiManager.getInstance().getConnectingSsid().equals(activeControllerPrevHomeNetworkSsid)) {
                                                    needSentHandshakeInPrevHomeNetworkOfActiveController = true;
                                                } else if (!NetworkManager.isScanningWiFi() && taskThreadEncryptModeNeedWork) {
                                                    ImWiFiManager.getInstance().clearNetsInfo();
                                                    needWaitWiFiScan = true;
                                                    wasStartedScanWiFiForActiveController = true;
                                                    NetworkManager.getAllAvailableWiFiSSID(context, controllersManager);
                                                }
                                            }

                                            // Pause before the next pass: 2000 ms without scan
                                            // results, 1000 ms with them.
                                            try {
                                                if (ImWiFiManager.getInstance().getAvailableNetsInfo().size() == 0) {
                                                    Thread.sleep(2000);
                                                } else {
                                                    Thread.sleep(1000);
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            sendAllTasksOfSystemControllersIfPossible(activeSystem);
                        }
                    }
                }

                try {
                    // A 5 ms pause keeps the loop from spinning on the CPU while the queue is
                    // empty, as in the export loop.
                    Thread.sleep(5L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The working flag is cleared before the queues, so a new loop may start while they
            // are being emptied.
            taskThreadEncryptModeWorking = false;

            TASKS_FOR_SEND_ENCRYPT_MODE.clear();

            tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<>();

            answersForControllerCommand = new CopyOnWriteArrayList<>();

            PENDING_FRAGMENT_TASK_CODES.clear();

            MivoLinLogWriter.getInstance().addLog("ControllersManager TaskThreadEncryptMode() finish");
        }

        private ControllerTask getFirstTaskOfActiveController() {
            return ControllersManager.this.activeController == null ? null
                    : ControllerTaskHelper.getFirstTaskOfController(ControllersManager.this.TASKS_FOR_SEND_ENCRYPT_MODE,
                    ControllersManager.this.activeController);
        }

        /**
         * Another thread can empty the list between the size check and get(0); the catch turns
         * that into a null result instead of an exception.
         */
        private ControllerTask getFirstTaskFromQueue() {
            ControllerTask task = null;
            try {
                if (ControllersManager.this.TASKS_FOR_SEND_ENCRYPT_MODE.size() != 0) {
                    task = ControllersManager.this.TASKS_FOR_SEND_ENCRYPT_MODE.get(0);
                }
            } catch (Exception e) {}
            return task;
        }

        /**
         * A null or empty list does nothing. Broadcast tasks are never dropped here, even when
         * failed. Failed tasks are collected first so that each one gets its failure handling
         * before being removed from this list and both waiting-answer lists.
         */
        private void removeFailedTasks(CopyOnWriteArrayList<ControllerTask> list) {
            if (list != null && list.size() != 0) {
                Set set = new HashSet<>();
                for (ControllerTask task : list) {
                    if (task.isFailed() && !task.getControllerIdentifier().isBroadcast()) {
                        set.add(task);
                        ControllersManager.this.removeTaskFromPendingFragmentTasks(task.getCommandCode(),
                                task.getControllerIdentifier());
                    }
                }
                for (ControllerTask task : (Set<ControllerTask>) set) {
                    onTaskSendingFailed(task);
                }
                if (set.size() > 0) {
                    list.removeAll(set);
                    ControllersManager.this.tasksEncryptModeWaitingAnswer.removeAll(set);
                    ControllersManager.this.tasksExportWaitingAnswer.removeAll(set);
                }
            }
        }

        /**
         * Failure handling runs in a fixed order. The task leaves the waiting list and the pending
         * fragments, the queue head for the same controller is cleared, and its MAC leaves the key
         * set. The type-specific callbacks below run after that.
         */
        private void onTaskSendingFailed(ControllerTask task) {
            MivoLinLogWriter.getInstance()
                    .addLog("ControllersManager TaskThreadEncryptMode() onTaskSendingFailed() udpPacketId = "
                    + Converter.bytesToHex(Converter.intToByteArray_2(task.getUdpPacketId(), true)));
            ControllersManager.this.tasksEncryptModeWaitingAnswer.remove(task);
            ControllersManager.this.removeTaskFromPendingFragmentTasks(task.getCommandCode(),
                    task.getControllerIdentifier());
            ControllersManager.this.removeTasksForThisControllerFromQueueHeader_Encrypt(task.getControllerIdentifier());
            String macByControllerIdentifier = ControllersManager.this.getMacByControllerIdentifier(task.getControllerIdentifier());
            ControllersManager.this.removeControllerFromKeySetControllers(ControllersHelper.formatMac(macByControllerIdentifier));
            if (task instanceof SetChannelsTask && ((SetChannelsTask) task).isGroupControlling()) {
                ControllersManager.this.controllersIdentifiersOfControlGroupTask.remove(task.getControllerIdentifier());
                // The group is reported complete only once no group sending is in progress and the
                // last controller of the group has dropped out, by failure or otherwise.
                if (!ControllersManager.this.groupControllingTaskSending
                        && ControllersManager.this.controllersIdentifiersOfControlGroupTask.size() == 0) {
                    Control.getInstance().onGroupControllingTaskCompleted();
                }
            }
            // Only GetParametersTask and ServiceTask failures disable a controller, and only if
            // that controller has not reported its channels.
            if (!ControllersManager.this.isControllerGetChannels(task.getControllerIdentifier())
                    && (task instanceof GetParametersTask || task instanceof ServiceTask)) {
                MivoLinLogWriter.getInstance()
                        .addLog("ControllersManager onTaskSendingFailed() set setControllerState(Disable), commandCode = "
                        + String.format("%02X ", Byte.valueOf(task.getCommandCode())) + ", packetId = "
                        + Converter.bytesToHex(Converter.intToByteArray_2(task.getUdpPacketId(), true))
                        + ", controllerIdentifier = " + task.getControllerIdentifier());
                ControllersManager.this.setControllerState(task.getControllerIdentifier(), NetworkDevice.State.Disable);
            }
            // The statistics and config failure callbacks fire only while the matching fetch is in
            // progress.
            if (task instanceof StatisticsTask && ControllersManager.this.gettingStatistics) {
                ControllersManager.this.onStatisticsReceivedFailed(task.getControllerIdentifier());
            }
            if (task instanceof GetConfigTask && ControllersManager.this.configGetting) {
                ControllersManager.this.onFailedGetConfigFromController(task.getControllerIdentifier());
            }
            if (task instanceof UpdateFirmwareTask) {
                FirmwareUpdater.getInstance().onTaskFailed(task.getControllerIdentifier());
            }
            if (task instanceof BlockEntitiesTask) {
                ControllersManager.this.onFailSendBlockEntitiesTask((BlockEntitiesTask) task);
            }
        }

        /**
         * Each answer is sent once with no retry or confirmation. The list is then replaced by a
         * new empty one instead of being cleared.
         */
        private void sendAnswersForControllersCommands() {
            for (Iterator iterator = ControllersManager.this.answersForControllerCommand.iterator(); iterator.hasNext();) {
                ControllerTask task = (ControllerTask) iterator.next();
                sendAnswerForControllerCommand(task);
            }
            ControllersManager.this.answersForControllerCommand = new CopyOnWriteArrayList<>();
        }

        private void sendAnswerForControllerCommand(ControllerTask task) {
            byte[] controllerIp = ControllersManager.this.getControllerIpForSendingData(task.getControllerIdentifier());
            ControllersManager.this.sendTaskToController(task, controllerIp);
        }

        private void sendAllTasksOfSystemControllersIfPossible(ControllersSystem_v2 system) {
            if (system == null) {
                return;
            }
            int sendingPossible;
            // Because && binds tighter than ||, this is a list of alternatives. Sending is
            // possible if the current SSID equals the system's non-empty home SSID, or a home SSID
            // is known and the network is not disabled, or the phone is on one of the system
            // controllers' networks, or a task with code -25 is queued, or the stored connection
            // type is HomeNetwork and the network is not disabled.
            if (!system.getHomeNetworkSsid().equals("")
                    && ImWiFiManager.getInstance().getSsid().equals(system.getHomeNetworkSsid())
                    || !ControllersManager.this.homeNetworkSsid.equals("")
                    && NetworkManager.checkNetwork(ControllersManager.this.context) != NetState.Disabled
                    || ControllersSystemsHelper.isConnectedToNetworkOfOneOfSystemController(system)
                    || ControllerTaskHelper.isTaskTypeInQueue(ControllersManager.this.TASKS_FOR_SEND_ENCRYPT_MODE,
                    (byte) -25) || ConnectorHelper.getStoredConnectionType(ControllersManager.this.activeSystemKey)
                    == ConnectionType.HomeNetwork
                    && NetworkManager.checkNetwork(ControllersManager.this.context) != NetState.Disabled) {
                sendingPossible = 1;
            } else {
                sendingPossible = 0;
            }
            if (ControllersSystemsHelper.isConnectedToNetworkOfOneOfSystemController(system)) {
                ControllersManager.this.onConnectedToSomeControllerNetwork();
            }
            // Sockets are created lazily, only when sending is possible and either socket is
            // missing. Sending still needs udpSocket to be non-null after udpInit().
            if (sendingPossible != 0 && (ControllersManager.this.udpSocket == null || ControllersManager.this.udpSocketMobile == null)) {
                MivoLinLogWriter.getInstance()
                        .addLog("ControllersManager sendAllTasksOfSystemControllersIfPossible() call udpInit()()");
                ControllersManager.this.udpInit();
            }
            // Exceptions are logged and swallowed so one bad send does not stop the caller's loop.
            if (ControllersManager.this.udpSocket != null && sendingPossible != 0) {
                try {
                    sendAllTasksIfPossible();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance()
                            .addLog("ControllersManager sendAllTasksOfSystemControllersIfPossible() Exception = " + e);
                }
            }
        }

        /**
         * Walks a snapshot of the encrypt queue and sends every task that is due. Tasks whose
         * address resolves to ERROR_BROADCAST_IP are skipped unless that controller uses server
         * UDP instead of MQTT.
         */
        private void sendAllTasksIfPossible() {
            for (ControllerTask task : ControllersManager.this.TASKS_FOR_SEND_ENCRYPT_MODE) {
                if (canSendTask(task)) {
                    byte[] controllerIp = ControllersManager.this.getControllerIpForSendingData(task.getControllerIdentifier());
                    if (Arrays.equals(controllerIp, NetworkManager.ERROR_BROADCAST_IP)
                            && !ControllersManager.this.useServerUdpInsteadMqtt(task.getControllerIdentifier())) {
                        continue;
                    }
                    // A handshake already received from this controller confirms the handshake task
                    if (task.getCommandCode() == -32
                            && ControllersManager.this.isControllerGetHandshake(task.getControllerIdentifier())) {
                        task.setConfirmed(true);
                        continue;
                    }
                    ControllersManager.this.sendTaskToController(task, controllerIp);
                    // A task needing confirmation is added to the waiting list only if no matching
                    // task is already there, so resends do not create duplicates.
                    if (task.isNeedConfirm()
                            && !ControllerTaskHelper.isSameTask(ControllersManager.this.tasksEncryptModeWaitingAnswer,
                            task)) {
                        ControllersManager.this.tasksEncryptModeWaitingAnswer.add(task);
                    }
                }
            }
        }

        /**
         * A packet id of -1 blocks sending. While a firmware update is pending, only command codes
         * -23 and -32 may go out.
         */
        private boolean canSendTask(ControllerTask task) {
            boolean timeForNextAttemptSending = ControllerTaskHelper.isTimeForNextAttemptSending(task);
            return task.isNeedBeSent() && timeForNextAttemptSending && task.getUdpPacketId() != -1
                    && (!ControllersManager.this.needFirmwareUpdate || task.getCommandCode() == -23
                    || task.getCommandCode() == -32);
        }
    }

    private class TaskThreadExportMode extends DaemonThread {
        TaskThreadExportMode() {
            Thread.currentThread().setPriority(10);
        }

        /**
         * A second start returns at once while the first loop is still marked as working. The loop
         * runs until taskThreadExportModeNeedWork is cleared.
         */
        @Override
        public void run() {
            MivoLinLogWriter.getInstance().addLog("ControllersManager TaskThreadExportMode() start");
            if (ControllersManager.this.taskThreadExportModeWorking) {
                return;
            }
            ControllersManager.this.taskThreadExportModeWorking = true;
            // Each export session starts again from the no-import-packet-yet value.
            ControllersManager.this.prevReceivedImportPacketNumber = Integer.MIN_VALUE;
            while (ControllersManager.this.taskThreadExportModeNeedWork) {
                ControllersManager manager = ControllersManager.this;
                // Finished tasks are removed before the head is chosen, so only an unfinished task
                // is considered for sending.
                manager.removeDoneTasks(manager.tasksExportModeForSending);
                sendAnswersForExportCommands();
                ControllerTask firstExportTask = getFirstExportTask();
                if (firstExportTask != null) {
                    sendExportTaskIfPossible(firstExportTask);
                }
                try {
                    // A 5 ms pause keeps the loop from spinning on the CPU while still sending
                    // export packets with little delay.
                    Thread.sleep(5L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // On exit the export queue, the export answers and tasksEncryptModeWaitingAnswer are
            // all replaced with empty lists.
            ControllersManager.this.taskThreadExportModeWorking = false;
            ControllersManager.this.tasksExportModeForSending = new CopyOnWriteArrayList<>();
            ControllersManager.this.tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<>();
            ControllersManager.this.answersForExportCommand = new CopyOnWriteArrayList<>();
            MivoLinLogWriter.getInstance().addLog("ControllersManager TaskThreadExportMode() finish");
        }

        private ControllerTask getFirstExportTask() {
            ControllerTask task = null;
            try {
                return ControllersManager.this.tasksExportModeForSending != null
                        && ControllersManager.this.tasksExportModeForSending.size() != 0
                        ? ControllersManager.this.tasksExportModeForSending.get(0) : task;
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager getFirstExportTask() Exception = " + e);
                return null;
            }
        }

        private void sendAnswersForExportCommands() {
            for (Iterator iterator = ControllersManager.this.answersForExportCommand.iterator(); iterator.hasNext();) {
                ControllerTask task = (ControllerTask) iterator.next();
                sendExportTask(task, ControllersManager.this.exportDataRecipientIp);
            }
            ControllersManager.this.answersForExportCommand = new CopyOnWriteArrayList<>();
        }

        /**
         * Every send, resends included, takes a fresh UDP packet id from the counter kept for the
         * createOtherMobile() identifier. A null task is ignored.
         */
        private void sendExportTask(ControllerTask task, byte[] recipientIp) {
            if (task == null) {
                return;
            }
            task.setUdpPacketId(ControllersManager.this.increaseAndReturnUdpPacketIdForMacByIdentifierOfConnectedController(ControllerIdentifierUtils.createOtherMobile()));
            byte[] commandDataForSending = task.getCommandDataForSending();
            int dataLength = task.getDataLength();
            UDPPacket_v1 packet = new UDPPacket_v1();
            packet.setDataLength(dataLength);
            MivoLinLogWriter.getInstance()
                    .addLog("ControllersManager sendExportTask() commandCode = "
                    + String.format("%02X ", Byte.valueOf(task.getCommandCode())) + ", udpPacketId = "
                    + Converter.bytesToHex(Converter.intToByteArray_2(task.getUdpPacketId(), true)) + ", ip = "
                    + Arrays.toString(recipientIp));
            // The task is put on the waiting-answer list before the packet goes out, so an answer
            // that comes back quickly can still find it.
            ControllersManager.this.tasksExportWaitingAnswer.add(task);
            ControllersManager manager = ControllersManager.this;
            manager.sendUDPCommand(manager.getKeyOfActiveSystem(), task.getControllerIdentifier(), recipientIp, (byte) 4,
                    commandDataForSending, packet, true);
            task.hasBeenSent();
            if (ControllersManager.this.uiExportListener != null) {
                ControllersManager.this.uiExportListener.onSentExportPacket(ControllersManager.this.curExportPacketNumber
                        + 1);
            }
            MivoLinLogWriter.getInstance()
                    .addLog("ControllersManager sendExportTask() call task.hasBeenSent(), task = "
                    + String.format("%02X ", Byte.valueOf(task.getCommandCode())) + ", udpPacketId = "
                    + Converter.bytesToHex(Converter.intToByteArray_2(task.getUdpPacketId(), true))
                    + ", curExportPacketNumber = " + ControllersManager.this.curExportPacketNumber);
        }

        /**
         * Only the queue head is handled per pass. It is sent only when it still needs sending and
         * its next-attempt time has come.
         */
        private void sendExportTaskIfPossible(ControllerTask task) {
            boolean timeForNextAttemptSending = ControllerTaskHelper.isTimeForNextAttemptSending(task);
            if (task.isNeedBeSent() && timeForNextAttemptSending) {
                sendExportTask(task, ControllersManager.this.exportDataRecipientIp);
            }
        }
    }

    /**
     * Works the decrypt queue one head task at a time, every 200 ms. On exit the queue is cleared.
     */
    private class SynchTaskThreadDecryptMode extends DaemonThread {
        @Override
        public void run() {
            MivoLinLogWriter.getInstance().addLog("ControllersManager SynchTaskThreadDecryptMode() start");
            if (ControllersManager.this.synchTaskThreadDecryptModeWorking) {
                return;
            }
            ControllersManager.this.synchTaskThreadDecryptModeWorking = true;
            while (ControllersManager.this.synchTaskThreadDecryptModeNeedWork) {
                ControllersManager manager = ControllersManager.this;
                manager.removeDoneTasks(manager.TASKS_FOR_SEND_DECRYPT_MODE);
                String ssid = ImWiFiManager.getInstance().getSsid();
                // The connected-controller identifier is kept only while the phone is on the SSID
                // of a not-activated controller. Otherwise it is reset to undefined.
                if (ssid.equals("") || !ControllersSsidHelper.isSsidOfNotActivatedController(ssid)) {
                    ControllersManager.this.identifierOfConnectedController = ControllerIdentifierUtils.createUndefined();
                }
                ControllerTask task;
                if (ControllersManager.this.TASKS_FOR_SEND_DECRYPT_MODE.size() == 0) {
                    task = null;
                } else {
                    task = ControllersManager.this.TASKS_FOR_SEND_DECRYPT_MODE.get(0);
                }
                if (task != null) {
                    ControllerIdentifier controllerIdentifier = task.getControllerIdentifier();
                    // The direct-connection target follows the controller of the current head
                    // task.
                    if (!ControllersManager.this.identifierOfControllerForDirectConnection.equals(controllerIdentifier)) {
                        MivoLinLogWriter.getInstance()
                                .addLog("ControllersManager SynchTaskThreadDecryptMode() set identifierOfControllerForDirectConnection = "
                                + controllerIdentifier);
                        ControllersManager.this.setIdentifierOfControllerForDirectConnection(controllerIdentifier);
                    }
                    String macByControllerIdentifier = ControllersManager.this.getMacByControllerIdentifier(task.getControllerIdentifier());
                    if (task.isFailed()) {
                        // When a task with code -32 fails, that controller's SSID without the
                        // hardware part is added to notControllersSsids.
                        if (task.getCommandCode() == -32) {
                            String ssidOfNotActivatedController_WithoutHardware = ControllersSsidHelper.getSsidOfNotActivatedController_WithoutHardware(macByControllerIdentifier);
                            ControllersManager.this.notControllersSsids.add(ssidOfNotActivatedController_WithoutHardware);
                            MivoLinLogWriter.getInstance()
                                    .addLog("ControllersManager SynchTaskThreadDecryptMode() notControllersSsids add "
                                    + ssidOfNotActivatedController_WithoutHardware);
                        }
                        onTaskSendingFailed_DecryptMode(task);
                    }
                    // Tasks are sent only while the phone is on the Wi-Fi network with this
                    // controller's MAC. Otherwise the socket is closed and every controller of the
                    // active system is set to disabled, but only if a socket was open.
                    if (ImWiFiManager.getInstance().isConnectedToWiFiWithMAC(macByControllerIdentifier)) {
                        sendDecryptTaskIfPossible(task);
                    } else if (ControllersManager.this.udpSocket != null) {
                        ControllersManager.this.closeUDPSocket();
                        MivoLinLogWriter.getInstance()
                                .addLog("ControllersManager SynchTaskThreadDecryptMode() call setDisableAllControllersOfActiveSystem()");
                        ControllersManager.this.setDisableAllControllersOfActiveSystem();
                    }
                }
                // A connection change is requested only when no connection attempt is in progress,
                // that is, when both the connecting MAC and the connecting SSID are empty.
                if (ImWiFiManager.getInstance().getConnectingMac().equals("")
                        && ImWiFiManager.getInstance().getConnectingSsid().equals("")) {
                    Connector.getInstance().changeConnectionIfNecessary();
                }
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            ControllersManager.this.synchTaskThreadDecryptModeWorking = false;
            ControllersManager.this.TASKS_FOR_SEND_DECRYPT_MODE.clear();
            MivoLinLogWriter.getInstance().addLog("ControllersManager SynchTaskThreadDecryptMode() finish");
        }

        private void onTaskSendingFailed_DecryptMode(ControllerTask task) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager onTaskSendingFailed_DecryptMode() onTaskSendingFailed_DecryptMode() task = " + String.format("%02X ", task.getCommandCode()) + ", udpPacketId = " + Converter.bytesToHex(Converter.intToByteArray_2(task.getUdpPacketId(), true)));

            // Fails and drops only the leading run of queued tasks for this controller; tasks
            // queued behind another controller's task stay in place.
            removeTasksForThisControllerFromQueueHeader(task.getControllerIdentifier());

            // -31: key setting command for decrypt mode
            if (task.getCommandCode() == -31) {

                // The UDP receiving thread is restarted only when no controller of the active
                // system is active.
                if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0) {

                    UDPReceiver.getInstance().restartReceivingThread();
                }

                onFailedKeySettingTask_Decrypt(task.getControllerIdentifier());
            }
        }

        private void onFailedKeySettingTask_Decrypt(final ControllerIdentifier controllerIdentifier) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedKeySettingTask_Decrypt() controllerIdentifier = " + controllerIdentifier + ", identifierOfControllerForAdding = " + identifierOfControllerForAdding);

            // Recovery runs only for the controller currently being added; failures for any other
            // controller end here.
            if (!controllerIdentifier.equals(identifierOfControllerForAdding)) return;

            DaemonThread daemonThread = new DaemonThread(new Runnable() {
                @Override
                public void run() {


                    try {
                        // Waits 10 s before recovering. An interrupt only shortens the wait and
                        // the recovery still runs.
                        Thread.sleep(10000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }


                    Controller controller = ControllersManager.this.getControllerByIdentifier(controllerIdentifier);

                    // Falls back to the controller pending addition, since it may not be
                    // registered yet.
                    if (controller == null) controller = ControllersManager.this.getControllerForAddingToActiveSystem(controllerIdentifier);

                    if (controller == null) {

                        MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedKeySettingTask_Decrypt() RETURN controller == NULL");

                        return;
                    }

                    MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedKeySettingTask_Decrypt() call clearNetsInfo() and wifiOffOn(500)");

                    ImWiFiManager.getInstance().clearNetsInfo();

                    ImWiFiManager.getInstance().wifiOffOn(500);

                    // Set before the scan thread starts, so the flag is already in place when the
                    // scan reports back to this manager as its listener.
                    scanningForOnlyGetAvailableSSIDs = true;

                    new DaemonThread(new Runnable() {
                        @Override
                        public void run() {

                            NetworkManager.getAllAvailableWiFiSSID(context, ControllersManager.controllersManager);
                        }
                    }).start();

                    MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedKeySettingTask_Decrypt() call waitScanResult() ");
                    // Blocks until scan results arrive; the SSID lookup below depends on them.
                    waitScanResult();

                    String ssid = ImWiFiManager.getInstance().getSsidByMacOfAvailableNetworks(controller.getMAC());

                    MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedKeySettingTask_Decrypt() mac = " +  controller.getMAC() + ", ssid = " + ssid);

                    Set<ControllerIdentifier> identifiersOfFailedAddControllers;
                    // If the controller still broadcasts an SSID of a not-activated controller,
                    // its identifier is reported as failed. Otherwise the empty set leads to a
                    // retry.
                    if (ControllersSsidHelper.isSsidOfNotActivatedController(ssid)) {

                        identifiersOfFailedAddControllers = new HashSet<>(Collections.singleton(controllerIdentifier));

                    } else {
                        identifiersOfFailedAddControllers = new HashSet<>();
                    }


                    // Empty set: the add or reactivation is retried and its start time is reset.
                    if (identifiersOfFailedAddControllers.size() == 0) {

                        timeOfStartAddController = System.currentTimeMillis();

                        if (controllerForReactivation == null) {

                            MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedKeySettingTask_Decrypt() call addControllerToActiveSystem() mac = " +  controller.getMAC());

                            addControllerToActiveSystem(controllerIdentifier, controller.getMAC());

                        } else {

                            MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedKeySettingTask_Decrypt() call onReactivateController() mac = " +  controller.getMAC());

                            onReactivateController(controller.getMAC());
                        }
                    }

                    // The outcome is always reported after any retry, with either an empty or a
                    // one-element set.
                    if (controllerForReactivation == null) {

                        MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedKeySettingTask_Decrypt() call onControllersAddingToSystemFinished() identifiersOfFailedAddControllers.size = " + identifiersOfFailedAddControllers.size());

                        Control.getInstance().onControllersAddingToSystemFinished(identifiersOfFailedAddControllers, controllerIdentifier);

                    } else {

                        MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedKeySettingTask_Decrypt() call onFailReactivateController() identifiersOfFailedAddControllers.size = " + identifiersOfFailedAddControllers.size());

                        onFailReactivateController();
                    }

                }
            });
            daemonThread.start();
        }

        private void removeTasksForThisControllerFromQueueHeader(ControllerIdentifier controllerIdentifier) {

            // Locks the list so the head can't change between the scan and removeAll.
            synchronized (TASKS_FOR_SEND_DECRYPT_MODE) {

                Set<ControllerTask> tasksForRemoving = new HashSet<>();

                // Stops at the first task for a different controller, so only the head of the
                // queue is cleared. An empty queue removes nothing.
                for (ControllerTask curTask : TASKS_FOR_SEND_DECRYPT_MODE) {
                    if (!curTask.getControllerIdentifier().equals(controllerIdentifier)) {
                        break;
                    }
                    curTask.failed();
                    tasksForRemoving.add(curTask);
                }

                TASKS_FOR_SEND_DECRYPT_MODE.removeAll(tasksForRemoving);
            }

        }

        private void sendDecryptTaskIfPossible(final ControllerTask task) {

            boolean rightTimeForCurAttempt = ControllerTaskHelper.isTimeForNextAttemptSending(task);

            MivoLinLogWriter.getInstance().addLog("ControllersManager sendDecryptTaskIfPossible() task = " + String.format("%02X ", task.getCommandCode()) + ", isTimeForNextAttemptSending = " + rightTimeForCurAttempt);

            // Sends only when the task still needs sending, its retry time has come and its UDP
            // packet id is not -1.
            if (task.isNeedBeSent() && rightTimeForCurAttempt && task.getUdpPacketId() != -1) {

                // -32: UDP sockets are reinitialized before this command
                if (task.getCommandCode() == -32) {

                    // Sockets are closed before udpInit() so the reinitialised sockets replace
                    // them.
                    ControllersManager.this.closeUDPSockets();

                    MivoLinLogWriter.getInstance().addLog("ControllersManager sendDecryptTaskIfPossible() call udpInit()()");

                    ControllersManager.this.udpInit();
                }

                sendTaskToController(task, NetworkDevice.IP);
            }
        }
    }

    private class ActivationChannelWaiter extends DaemonThread {

        private ControllerIdentifier controllerIdentifier;

        private boolean resultHandled;


        void setControllerIdentifier(ControllerIdentifier controllerIdentifier) {
            this.controllerIdentifier = controllerIdentifier;
        }


        ControllerIdentifier getControllerIdentifier() {
            return controllerIdentifier;
        }


        void onResultHandled() {
            resultHandled = true;
        }


        @Override
        public void run() {

            MivoLinLogWriter.getInstance().addLog("ControllersManager ActivationChannelWaiter() start, controllerIdentifier = " + controllerIdentifier);

            // Waits up to 25 s, polling every 5 ms, for a result, a cancel or a stop request.
            int timeout = 25000;

            long maxTime = System.currentTimeMillis() + timeout;

            long curTime = System.currentTimeMillis();

            while (needWorkActivationChannelHandler
                    && !resultHandled
                    && !currentTaskCanceled.get()
                    && maxTime > curTime) {

                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                curTime = System.currentTimeMillis();
            }

            // If the handler was stopped, nothing is reported; only the finish is logged.
            if (needWorkActivationChannelHandler) {

                MivoLinLogWriter.getInstance().addLog("ControllersManager ActivationChannelWaiter() resultHandled = " + resultHandled + ", controllerIdentifier = " + controllerIdentifier);

                // Reached on timeout or cancel without a result.
                if (!resultHandled) {

                    onActivationChannelCommandFailed();
                }

                Controller controller = getControllerByIdentifier(controllerIdentifier);

                boolean channelsActivated = false;

                if (controller != null) {

                    for (ControllersParameter curParam : controller.getParameters()) {

                        if (curParam.getNumber() >= 0) {
                            MivoLinLogWriter.getInstance().addLog("ControllersManager ActivationChannelWaiter() curParam: number = " + curParam.getNumber() + ", value = " + curParam.getValue());
                        }
                    }

                    ControllerHelperRfIrBase rfIrBaseControllerHelper = controller.getRfIrHelper();

                    if (rfIrBaseControllerHelper != null) {

                        // Stays false when the controller or its RF/IR helper is missing. With a
                        // helper it is true only if every requested channel is activated, and also
                        // true when no channels were requested.
                        channelsActivated = true;

                        for (byte curUiChannelNumber : channelsNumbersModelForActivation) {

                            // Each model channel number is converted before the activation check.
                            int channelNumber = ChannelsHelper.convertModelChannelNumberToUiChannelNumber(curUiChannelNumber);

                            boolean curActivated = rfIrBaseControllerHelper.isChannelActivated(controller.getParameters(), (byte) channelNumber);

                            if (!isChannelsActivationCommandDone((curActivated))) {
                                channelsActivated = false;
                            }
                        }
                    }
                }

                for (byte curChannelNumber : channelsNumbersModelForActivation) {

                    // Per-channel results are reported only when a result was handled. After a
                    // timeout, only the failure above is reported.
                    if (resultHandled) {
                        handleResultOfActivationChannelCommand(curChannelNumber, ((byte) (channelsActivated ? 1 : 0)));
                    }
                }
            }

            MivoLinLogWriter.getInstance().addLog("ControllersManager ActivationChannelWaiter() finish, controllerIdentifier = " + controllerIdentifier);
        }
    }

    private class ImportCheckerThread extends DaemonThread {

        @Override
        public void run() {

            // Returns at once if a checker is already running.
            if (importCheckerThreadWorking) return;

            int maxTimeForImport = 15000;

            MivoLinLogWriter.getInstance().addLog("ControllersManager ImportCheckerThread() start");

            importCheckerThreadWorking = true;

            boolean wasRestartUDPMobileReceiverThread = false;

            while (importCheckerThreadNeedWork) {


                // Restarts the mobile receiver once, when import data has been silent for more
                // than 1.5 s but less than 15 s. With the last data at t = 0, the restart happens
                // after t = 1500 ms and failure after t = 15000 ms.
                if (!wasRestartUDPMobileReceiverThread
                        && lastImportDataTime + maxTimeForImport > System.currentTimeMillis()
                        && lastImportDataTime + 1500 < System.currentTimeMillis()){

                    UDPReceiver.getInstance().restartReceivingThreadMobile();
                    wasRestartUDPMobileReceiverThread = true;
                }

                if (lastImportDataTime + maxTimeForImport < System.currentTimeMillis()) {

                    MivoLinLogWriter.getInstance().addLog("ControllersManager ImportCheckerThread() call onFailImport()");

                    onFailImport();

                    // Ends the loop so the failure is reported only once.
                    importCheckerThreadNeedWork = false;
                }

                // Skips the sleep when the loop is about to end.
                if (importCheckerThreadNeedWork) {

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }

            // Resets to "no packet received" for the next import.
            prevReceivedImportPacketNumber = Integer.MIN_VALUE;

            importCheckerThreadWorking = false;

            MivoLinLogWriter.getInstance().addLog("ControllersManager ImportCheckerThread() finish");
        }
    }

    private class HandlerReceivedUdpPackets extends DaemonThread {

        @Override
        public void run() {

            MivoLinLogWriter.getInstance().addLog("ControllersManager HandlerReceivedUdpPackets() start");

            // A second handler returns at once; the start is logged before this check.
            if (workingHandlerOfReceivedUdpPackets) return;

            workingHandlerOfReceivedUdpPackets = true;

            while (needWorkHandlerOfReceivedUdpPackets) {

                if (RECEIVED_UDP_PACKETS.size() > 0) {

                    try {

                        // Packets are handled oldest first.
                        DatagramPacket datagramPacket = RECEIVED_UDP_PACKETS.get(0);

                        RECEIVED_UDP_PACKETS.remove(0);

                        // An exception from one packet is logged and the loop moves on to the
                        // next.
                        handleUDPPacket(datagramPacket);
                    } catch (Exception e) {

                        MivoLinLogWriter.getInstance().addLog("ControllersManager HandlerReceivedUdpPackets() Exception = " + e);
                    }
                } else {
                    // Woken by stopHandlerUdpPackets.
                    synchronized (RECEIVED_UDP_PACKETS) {
                        try {
                            if (RECEIVED_UDP_PACKETS.isEmpty() && needWorkHandlerOfReceivedUdpPackets) {
                                RECEIVED_UDP_PACKETS.wait();
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }

            workingHandlerOfReceivedUdpPackets = false;

            // Packets still queued when the handler stops are discarded.
            RECEIVED_UDP_PACKETS.clear();

            MivoLinLogWriter.getInstance().addLog("ControllersManager HandlerReceivedUdpPackets() finish");
        }
    }
}
