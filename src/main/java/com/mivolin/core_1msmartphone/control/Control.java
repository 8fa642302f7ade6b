/*
 * Routes traffic between the app's UI and the controllers model as a process-wide singleton. UI
 * requests usually move to a DaemonThread and call the model (the ControllersManager singleton) or
 * other managers. Model events come back through public callbacks that relay them to the
 * MainUiControllersListener set by setUi, or to the export and import listeners. Relays mostly
 * check ui for null or catch the exception it causes, and they log failures instead of throwing.
 * Start-up runs through startWorkWithControllersFromUi, whose Worker thread migrates stored data
 * and starts the server facade before the model; channel activation shares two flags between a
 * worker that polls for up to 70 seconds and the callbacks that report the controller's answer.
 */
package com.mivolin.core_1msmartphone.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.IAppFeatures;
import com.mivolin.core_1msmartphone.control.config.ControlScenarios;
import com.mivolin.core_1msmartphone.control.server.ControlServer;
import com.mivolin.core_1msmartphone.control.show_chart.ShowChartManager;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogConnectionTypeCallback;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiExportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiTaskListener;
import com.mivolin.core_1msmartphone.firebase.FirebaseUtils;
import com.mivolin.core_1msmartphone.model.app.AppStateListener;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.home_network_status.HomeNetworkStatusHandler;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.speech.Speaker;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.export_import.ImportHelper;
import com.mivolin.core_1msmartphone.model.location.ILocationListener;
import com.mivolin.core_1msmartphone.model.migration.Migrater;
import com.mivolin.core_1msmartphone.model.migration.MigrationException_ToControllerIdentifier;
import com.mivolin.core_1msmartphone.model.migration.MigrationHelper;
import com.mivolin.core_1msmartphone.model.migration.idindb_to_uid.MigraterIdInDbToUid;
import com.mivolin.core_1msmartphone.model.migration.idindb_to_uid.MigrationException_ToControllerUid;
import com.mivolin.core_1msmartphone.model.migration.idindb_to_uid.MigrationHelperIdInDbToUid;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.server.ServerFacade;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandsListener;
import com.mivolin.core_1msmartphone.model.voice.VoiceDBManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.model.widget.IWidgetsUi;
import com.mivolin.core_1msmartphone.utils.AppVersionUtils;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.OsHelper;
import com.mivolin.core_1msmartphone.utils.ResourceUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.control.add_controller.AddController;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigPacker;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.export_import.ExportImportVersionUtils;
import com.mivolin.core_1msmartphone.model.export_import.ExportSettings;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import org.json.JSONException;
import org.json.JSONObject;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.network.NetState;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import android.net.NetworkInfo;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItemHelper;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import java.util.LinkedHashMap;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceAssistant;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandData;
import com.mivolin.core_1msmartphone.model.voice.VoiceControlCommand;
import com.mivolin.core_1msmartphone.model.voice.VoicePreferencesHelper;
import com.mivolin.core_1msmartphone.model.voice.app_commands.VoiceAppCommandsHelper;
import com.mivolin.core_1msmartphone.model.widget.widget_executor.WidgetCommandExecutor;
import com.mivolin.core_1msmartphone.model.widget.widget_microphone.WidgetVoiceListener;
import java.util.List;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.config.ConfigManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.DeaRemoteConfigHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.ControllersChannelsBuilder;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersBuilder;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import java.util.Locale;
import android.location.Location;
import com.mivolin.core_1msmartphone.control.controller_timers.ControlTimers;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogControllerTimersCallback;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.location.ImLocationManager;
import com.mivolin.core_1msmartphone.model.location.LocationHelper;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.analytics.AnalyticsLogger;
import android.os.Build;
import com.mivolin.core_1msmartphone.control.controller_timers.IControllerTimersView;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupCommand;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpackedData;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioData;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.menu.ControllerMenuHelper;
import com.mivolin.core_1msmartphone.model.controllers.menu.ControllerMenuItemData;
import com.mivolin.core_1msmartphone.model.notifications.fcm.FcmNotificationsManager;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.firmware.update_info.FirmwareUpdateInfo;
import com.mivolin.core_1msmartphone.model.controllers.firmware.update_info.FirmwareUpdateInfoUtils;
import com.mivolin.core_1msmartphone.model.notifications.MivoLinNotification;
import com.mivolin.core_1msmartphone.model.time.ImTimeHelper;
import com.mivolin.core_1msmartphone.utils.AudioUtils;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import java.util.TimeZone;
import android.app.Activity;
import com.mivolin.core_1msmartphone.model.app_vendor.AppVendor;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataModel;

/**
 * Serves both directions of traffic. The IModel methods are called by the UI. The listener
 * interfaces receive model events: export, import, controller parameters, location, app version,
 * connection-type dialog, home network status, import helper and voice commands. Many of those
 * listener methods just forward to the matching UI or listener field.
 */
public class Control implements IModel, AppStateListener, UiExportListener,
        UiImportListener, ControllerParametersListener, ILocationListener,
        AppVersionUtils.IAppVersionCallback, IDialogConnectionTypeCallback, HomeNetworkStatusHandler.IHomeNetworkStatusHandlerCallback, ImportHelper.IImportListener, VoiceCommandsListener.IVoiceCommandsListenerCallback {
    private static final String TAG = "1m_Control";
    /**
     * TAG_LOG prefixes entries written through the log writer; TAG is used only for the console
     * debug lines printed by saveCommonInfoForLogs.
     */
    private static final String TAG_LOG = "Control ";
    private IAppFacade mAppFacade;
    /**
     * These three fields are filled by init. Until then getAppFeatures, getMessagesActivity and
     * getWidgetsUi return null, getOwnAppVendor returns AppVendor.Undefined and
     * isAppVendorAvaiable returns false.
     */
    private IAppFeatures mAppFeatures;
    private Class mMessagesActivityClass;
    /**
     * When a task listener is set, cancelCurrentTaskFromUi cancels through it and the model's
     * cancelCurrentTask is not called.
     */
    private UiTaskListener mUiTaskListener;
    /**
     * Export UI listener. Every export forwarder below checks it for null first, so export events
     * that arrive while no screen is registered are dropped.
     */
    private UiExportListener uiExportListener;
    /**
     * Import UI listener. Most import callbacks check it for null, and onImportError falls back to
     * the main ui when it is null.
     */
    private UiImportListener uiImportListener;
    private IWidgetsUi mWidgetsUi;
    /**
     * Captured on each toggleVoiceControlState call and later handed to WidgetCommandExecutor when
     * a widget voice command is executed.
     */
    private IUserNotificator mUserNotificator;

    /**
     * Lazily created singleton. Several calls that register this object as a callback pass this
     * static field instead of this, which is the same object once getInstance has run.
     */
    private static Control control;
    /**
     * Main UI listener set by setUi. It can be null while the app is in the background, so callers
     * check it, catch the resulting NullPointerException, or both. Methods that first copy it into
     * a local use that one reference for both the null check and the call, even if setUi runs
     * meanwhile on another thread.
     */
    private MainUiControllersListener ui;

    /*** Model's parts ***/
    private ModelListener model;

    /**
     * Set true just before the UI is asked to rotate, and cleared by onChangedScreenOrientation.
     * isChangingScreenOrientationByOwnApp reports it, so the UI can tell an app-driven rotation
     * from any other.
     */
    private boolean changeOrientationByOwnApp;
    /**
     * Read by isUiReady only on API levels below LOLLIPOP; on newer levels the UI is reported
     * ready regardless.
     */
    private boolean isUiReady;
    /**
     * True between onControllersRemovingFromSystemStarted and
     * onControllersRemovingFromSystemFinished; while it is set, stopDialog leaves the UI dialog
     * open.
     */
    private boolean removingControllers;
    /**
     * Activation handshake. waitChannelActivationAnswer sets waiting true and receive false, then
     * polls. onChannelActivated, onChannelDeactivated and onCommandOfActivationChannelFailed set
     * receive true and waiting false, which ends the poll. cancelCurrentTaskFromUi clears only
     * waiting, so the worker leaves the poll with receive still false and reports a failed
     * activation.
     */
    private boolean receiveChannelActivationAnswer;
    private boolean waitingChannelActivationAnswer;
    /**
     * Keys of systems already told about a failed UDP broadcast. The set is static and guarded by
     * synchronizing on itself. This class never removes entries, so each system gets that
     * notification at most once per process.
     */
    private static final Set<String> SYSTEMS_KEYS_FAILED_BROADCAST = new HashSet<>();
    /**
     * The system whose settings asked for a location. onLocationDetermined saves the result under
     * this key, so a second request made before the first answers sends the first result to the
     * second system.
     */
    private String systemKeyForLocation;
    /**
     * Once-per-process guard for the speech-language notice. It is set before the UI call, so a
     * failed or skipped call is not retried.
     */
    private boolean wasNotifDefLanguageNotAvailableForSpeech;
    /**
     * True when listening was started from the widget. Commands are then resolved across all
     * systems and run through WidgetCommandExecutor, and listening stops once a command is
     * handled.
     */
    private boolean mVoiceListeningFromWidget;

    /**
     * Derived from the protocol version of a full-mode QR code and exposed by
     * needMigrateToUiChannelsNumbersAfterImport; it keeps the value from the most recent such
     * scan.
     */
    private boolean mNeedMigrateToUiChannelsNumbersAfterImport;
    private boolean currentTaskCanceled;

    /**
     * Bound to the main looper. postOnUiThread uses it so Speaker calls made from daemon threads
     * run on the main thread.
     */
    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());
    private final long TIMEOUT_NOTIF_WIFI_LEVEL;
    private final long TIMEOUT_CONTROLLER_CHANNEL_ACTIVATION;
    private final long TIMEOUT_WAIT_ANSWER_CHANNEL_ACTIVATION;
    private final long TIMEOUT_CHANNEL_ACTIVATION;
    /**
     * Guarded by synchronizing on the set itself. speakAloudNotificationsIfNecessary skips
     * notification bodies already in it, and onStopSpeaking clears it.
     */
    private final LinkedHashSet<String> TEXTS_FOR_SPEAK_ALOUD;
    /**
     * Wall-clock times in ms of the last near-controller notice and the last weak-signal notice.
     * Because they start at 0, the first check always passes its throttle.
     */
    private long lastNotifNeedFarDistanceFromController;
    private long lastNotifWeakWiFi;

    /**
     * Sentinel equal to the Integer.MIN_VALUE that getTimeZoneOffsetMinutes returns when no time
     * zone is stored for a system.
     */
    public static final int TIMEZONE_UNDEFINED = Integer.MIN_VALUE;

    public void setAppFacade(IAppFacade appFacade) {
        mAppFacade = appFacade;
    }

    /**
     * Private constructor for the singleton. It fixes the timeout constants and the speech text
     * set, binds model to the ControllersManager singleton and registers this object as AppCore's
     * app state listener. onStateChanged therefore starts receiving states as soon as getInstance
     * first runs, whether or not setUi was called.
     */
    private Control() {
        TIMEOUT_NOTIF_WIFI_LEVEL = 30000L;
        TIMEOUT_CONTROLLER_CHANNEL_ACTIVATION = 60000L;
        TIMEOUT_WAIT_ANSWER_CHANNEL_ACTIVATION = 10000L;
        TIMEOUT_CHANNEL_ACTIVATION = 70000L;
        TEXTS_FOR_SPEAK_ALOUD = new LinkedHashSet<>();
        lastNotifNeedFarDistanceFromController = 0L;
        lastNotifWeakWiFi = 0L;
        model = ControllersManager.getInstance();
        AppCore.setAppStateListener(this);
    }

    /**
     * Synchronized on the class, so concurrent first calls create exactly one instance; later
     * calls return the stored one.
     */
    public static synchronized Control getInstance() {
        if (control == null) {
            control = new Control();
        }
        return control;
    }


    // --------------------- start --------------------- start --------------------- start ---------------------

    @Override
    public void startWorkWithSystemFromUi(final Context context, final String systemKey) {
        // Runs off the caller's thread. The key is saved as last active and made the active system
        // first, and only then does controller work start, so startWorkWithControllersFromUi finds
        // this system when it checks for an active one.
        Thread th = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                PreferencesHelper.setLastActiveSystemKey(systemKey);
                ControllersSystemsManager.getInstance().onEnteredInSystem(systemKey); // first set active system
                startWorkWithControllersFromUi(context); // after start all work with controllers (should be in another thread)
            }
        });
        th.start();
    }

    @Override
    public void startWorkWithControllersFromUi(final Context context) {
        // Starts three daemon threads that run concurrently. The Worker thread performs the
        // ordered start-up: migrations, singletons, server facade, logs, Wi-Fi data, model start,
        // active system. th1 sends device info to the server, and th2 verifies stored channel
        // commands and, once per install, stored image scaling. Neither th1 nor th2 waits for the
        // Worker thread.
        Thread th = new DaemonThread(new Runnable() {
            @Override
            public void run() {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startWorkWithControllersFromUi() start");

                // Migrations run before initSingletons and model.start, so the later steps read
                // migrated data. A failure is handled inside the helper and the sequence
                // continues, because even the fatal cases only schedule a process kill 5 seconds
                // later.
                migrateToNewDataStructureIfNecessary();

                migrateToControllersUidsIfNecessary();

                // Returns at once, since initSingletons starts its own daemon thread; those
                // singletons may still be warming up while the server and the model start.
                initSingletons();

                ServerFacade.getInstance().start();
                ServerFacade.getInstance().setListener(ControlServer.getInstance());

                MivoLinLogWriter.getInstance().removeOldLogs();

                ImWiFiManager.getInstance().updateWiFiNetworkData(); // to have up to date wifi info

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startWorkWithControllersFromUi() call model.start()");

                model.start(); // folllowing code after this line must be non UI code in order not to block UI thread

                ControllersSystem_v2 activeSystem = ControllersSystemsManager.getInstance().getActiveSystem(); // can be null at the beginning if user not entered in any system

                // With no active system yet, onActiveSystemChanged is not called and start-up ends
                // after model.start.
                if (activeSystem != null) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startWorkWithControllersFromUi() call onActiveSystemChanged(), activeSystem = " + activeSystem.getName());
                    model.onActiveSystemChanged(activeSystem);
                }
            }
        });
        // The name identifies this start-up thread in thread dumps and debugger views.
        th.setName("Worker");
        th.start();

        Thread th1 = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                sendDeviceInfoToServer();
            }
        });
        th1.start();

        Thread th2 = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // verify commands of all entities of all systems
                ChannelCommandsManager.getInstance().verifyCommandsOfAllEntitiesOfSystems(ControllersSystemsManager.getInstance().getAllSystemsKeys());

                // verify scaled stored images once
                if (!PreferencesHelper.getWasVerifyScaleStoredImages(false)) {
                    // The preference defaults to false and is set only after
                    // verifyScaleStoredImages returns. The pass therefore runs once per install,
                    // and repeats on the next start if it was cut short.
                    ResourceUtils.verifyScaleStoredImages(context);
                    PreferencesHelper.setWasVerifyScaleStoredImages(true);
                }
            }
        });
        th2.start();
    }

    private void migrateToNewDataStructureIfNecessary() {
        // Only the identifier migration exception is handled here. Any other exception thrown by
        // Migrater ends the Worker thread before the remaining start-up steps run.
        try {
            Migrater.migrateToNewDataStructureIfNecessary();
        } catch (MigrationException_ToControllerIdentifier e) {
            handleFailedMigrationToControllersIdentifiers(e);
        }
    }

    /**
     * Tells the user first, then recovers according to the kind of failure. Cache data or
     * controllers failures schedule a process kill after 5000 ms, a voice tags failure rebuilds
     * the voice database and a scenarios failure rebuilds the config database. A failure of any
     * other kind is only logged and shown.
     */
    private void handleFailedMigrationToControllersIdentifiers(MigrationException_ToControllerIdentifier e) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleFailedMigrationToControllersIdentifiers() " + e);

        try {
            // ui may still be null at this point of start-up; the broad catch absorbs the
            // NullPointerException so the recovery branch below still runs.
            this.ui.notifyUserFailedMigrationToControllersIdentifiers(e.getMessage());
        } catch (Exception ee) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleFailedMigrationToControllersIdentifiers() Exception = " + ee);
        }

        if (MigrationHelper.isFailedMigrateToControllersIdentifiers_CacheData(e)
                || MigrationHelper.isFailedMigrateToControllersIdentifiers_Controllers(e)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleFailedMigrationToControllersIdentifiers() call killAppProcessWithDelay(5000)");
            OsHelper.killAppProcessWithDelay(5000); // 5 sec
        } else if (MigrationHelper.isFailedMigrateToControllersIdentifiers_VoiceTags(e)) {
            recreateVoiceTagsDb(); // recreate tables and re-init voice tags
        } else if (MigrationHelper.isFailedMigrateToControllersIdentifiers_Scenarios(e)) {
            recreateScenariosDb();
        }
    }

    /**
     * VoiceData.init runs after recreateDb so the in-memory voice tags are rebuilt against the
     * recreated database.
     */
    private void recreateVoiceTagsDb() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "recreateVoiceTagsDb() ");
        VoiceDBManager.getInstance().recreateDb();
        VoiceData.init();
    }

    private void recreateScenariosDb() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "recreateScenariosDb() ");
        ConfigDbManager.getInstance().recreateDb();
        ScenarioManager.getInstance(); // after re-creating db need to set default scenarios
    }

    private void migrateToControllersUidsIfNecessary() {
        try {
            MigraterIdInDbToUid.migrateIfNecessary();
        } catch (MigrationException_ToControllerUid e) {
            handleFailedMigrationToControllersUids(e);
        }

    }

    /**
     * Same pattern as the identifier handler, but only a cache data failure leads to the delayed
     * kill. Voice tag and scenario failures rebuild their databases, and other kinds are only
     * logged and shown.
     */
    private void handleFailedMigrationToControllersUids(MigrationException_ToControllerUid e) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleFailedMigrationToControllersUids() " + e);

        try {
            this.ui.notifyUserFailedMigrationToControllersUids(e.getMessage());
        } catch (Exception ee) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleFailedMigrationToControllersUids() Exception = " + ee);
        }

        if (MigrationHelperIdInDbToUid.isFailedMigrateToControllersUids_CacheData(e)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleFailedMigrationToControllersUids() call killAppProcessWithDelay(5000)");
            OsHelper.killAppProcessWithDelay(5000); // 5 sec
        } else if (MigrationHelperIdInDbToUid.isFailedMigrateToControllersUids_VoiceTags(e)) {
            recreateVoiceTagsDb(); // recreate tables and re-init voice tags
        } else if (MigrationHelperIdInDbToUid.isFailedMigrateToControllersUids_Scenarios(e)) {
            recreateScenariosDb();
        }
    }

    /**
     * Warms up the speech, voice database and action singletons by calling getInstance on a
     * separate daemon thread. VoiceData.init is skipped when it is already done or in progress, so
     * an init running elsewhere is not started a second time.
     */
    private void initSingletons() {
        Thread th2 = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                Speaker.getInstance();

                VoiceDBManager.getInstance();

                if (!VoiceData.isInit() && !VoiceData.isInitialising()) {
                    VoiceData.init();
                }

                ActionManager.getInstance();

            }
        });
        th2.start();
    }

    // --------------------- stop --------------------- stop --------------------- stop ---------------------

    @Override
    public void stopFromUi() {
        // stopFromUi and offFromUi differ only in model.stop versus model.off. Both then restore
        // AppCore's default app params and stop statistics and chart work.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopFromUi() ");
        model.stop();
        AppCore.setDefaultStatesOfAppParams();
        StatisticsManager.getInstance().stopWork();
        ShowChartManager.getInstance().stopWork();
    }

    @Override
    public void offFromUi() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "offFromUi() ");
        model.off();
        AppCore.setDefaultStatesOfAppParams();
        StatisticsManager.getInstance().stopWork();
        ShowChartManager.getInstance().stopWork();
    }

    @Override
    public void stopWorkWithControllersFromUi() {
        // Stops the server facade first, saves the log snapshot asynchronously and then stops
        // controller work. Unlike stopFromUi, it leaves AppCore's app params unchanged.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopWorkWithControllersFromUi() ");
        ServerFacade.getInstance().stop();
        saveCommonInfoForLogs();
        model.stopWorkWithControllers();
        StatisticsManager.getInstance().stopWork();
        ShowChartManager.getInstance().stopWork();
    }

    /**
     * Builds one text block of app version, device model, device MAC, the 20-byte server UID as
     * hex, the messaging token, and summaries of systems and controllers. The block is stored in
     * preferences, where getCommonInfoForLog reads it back. It runs on its own daemon thread and
     * is called again after controllers are added or removed, systems are removed and firmware
     * changes, so the stored copy follows the latest state.
     */
    private void saveCommonInfoForLogs() {
        Thread te = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "saveCommonInfoForLogs() start");

                String versionInfo = "APP: " + AppCore.getAppVersion();
                String deviceInfo = "\nDEVICE: " + DeviceHelper.getDeviceBrandModelAndroidVersion();
                String macDeviceInfo = "\nDEVICE MAC: " + DeviceHelper.getDeviceMacAsString(AppCore.getContext());
                String deviceUidInfo = "\nUID: " + Converter.bytesToHex(DeviceHelper.getUidForServer_20Bytes(AppCore.getContext()));
                String fcmInfo = "\nFCM: " + FirebaseUtils.getDeviceIdForFCM(); // Cloud Messaging device token
                String systemsInfo = "\nSYSTEMS: " + ControllersSystemsManager.getInstance().getCommonInfoForLog();
                String controllersInfo = "\nCONTROLLERS: " + ControllersManager.getInstance().getCommonInfoForLog();

                String commonInfo = TAG_LOG + versionInfo + deviceInfo + macDeviceInfo + deviceUidInfo + fcmInfo + systemsInfo + controllersInfo;
                PreferencesHelper.setCommonInfoForLog(commonInfo);

                MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "saveCommonInfoForLogs() finish");
            }
        });
        te.start();
    }

    @Override
    public void onStartRestoreSystemsFromBackup() {
        ControllersManager.getInstance().onStartRestoreSystemsFromBackup();
    }

    @Override
    public void onFinishRestoreSystemsFromBackup() {
        ControllersManager.getInstance().onFinishRestoreSystemsFromBackup();
    }

    @Override
    public void onSystemHomeNetworkDataChangedFromUi() {
        // An empty active key is treated as no active system, and the model is then not notified.
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (!activeSystemKey.equals("")) {
            this.model.onSystemHomeNetworkDataChanged(activeSystemKey);
        }
    }

    @Override
    public void clearDataFromUi() {
        this.model.clearData();
    }

    @Override
    public void removeActiveSystemFromUi(final ControllersSystem_v2 system, final boolean resetControllers) {
        // Removal runs on a daemon thread. The UI hears onActiveSystemRemoved only after
        // removeSystem returns, and the connector re-evaluates its target last, once the system is
        // gone.
        Thread th = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                removeSystem(system, resetControllers);

                try {
                    ui.onActiveSystemRemoved();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeActiveSystemFromUi() Exception = " + e);
                }

                Connector.getInstance().changeConnectionIfNecessary();
            }
        });
        th.start();
    }

    /**
     * Removes a system in a fixed order. Unique voice-tag updates are paused, its control groups
     * dropped and its controllers optionally reset on the devices. Its scenario config and voice
     * entries are removed, the UI is told removal started, and the model drops its controllers.
     * The system is removed, the log snapshot refreshed and voice data resumed and rebuilt. Voice
     * entries are cleared while the controllers are still registered, because
     * removeSystemsAndTheirEntitiesFromVoiceDb finds them through ControllersManager by system
     * key.
     */
    private void removeSystem(ControllersSystem_v2 system, boolean resetControllers) {
        VoiceData.setNeedUpdateUniqueVoiceTags(false);

        String systemKey = system.getKey();

        ControlGroupManager.getInstance().removeAllControlGroupsOfSystem(systemKey);

        LinkedHashSet<ControllerIdentifier> controllersIdentifiersOfSystem = ControllersSystemsManager.getInstance().getIdentifiersOfControllersOfSystem(systemKey);

        // A device reset is attempted only when asked for and when the system has controllers.
        // Without the add/remove permission the user is told, and removal still continues locally.
        if (resetControllers && controllersIdentifiersOfSystem.size() > 0) {
            if (ControllersPermissionsHelper.isAddRemoveControllersPermission(system.getPermissions())) {
                ControllersSystemsManager.getInstance().tryRemoveControllersFromSystem(system, controllersIdentifiersOfSystem);
            } else {
                notifyUserPermissionAddRemoveControllersNotGranted();
            }
        }

        ControlScenarios.getInstance().removeConfigOfSystem(systemKey);

        removeSystemsAndTheirEntitiesFromVoiceDb(Collections.singletonList(systemKey));

        // Setting the removal flag here keeps stopDialog from closing the UI dialog until
        // onControllersRemovingFromSystemFinished clears it.
        onControllersRemovingFromSystemStarted(ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(system));

        this.model.removeControllers(systemKey, ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(system));


        ControllersSystemsManager.getInstance().removeSystem(systemKey);

        saveCommonInfoForLogs();

        // Unique voice-tag updates stayed off for the whole removal. Turning them back on and
        // calling init rebuilds voice data once, after all the deletions.
        VoiceData.setNeedUpdateUniqueVoiceTags(true);
        VoiceData.init();
    }

    /**
     * Variant of removeSystem used before an import. It skips the device reset and the log
     * snapshot, works on the caller's thread and ends with its own connection check. An unknown
     * key makes it a no-op.
     */
    public void removeSystemBeforeImport(String systemKey) {
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (system == null) {
            return;
        }

        VoiceData.setNeedUpdateUniqueVoiceTags(false);

        ControlGroupManager.getInstance().removeAllControlGroupsOfSystem(systemKey);

        ControlScenarios.getInstance().removeConfigOfSystem(systemKey);

        removeSystemsAndTheirEntitiesFromVoiceDb(Collections.singletonList(systemKey));

        onControllersRemovingFromSystemStarted(ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(system));

        this.model.removeControllers(systemKey, ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(system));

        ControllersSystemsManager.getInstance().removeSystem(systemKey);

        VoiceData.setNeedUpdateUniqueVoiceTags(true);
        VoiceData.init();

        Connector.getInstance().changeConnectionIfNecessary();
    }

    @Override
    public void notifyUserPermissionAddRemoveControllersNotGranted() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyUserPermissionAddRemoveControllersNotGranted() ");
        try {
            MainUiControllersListener ui = this.ui;
            if (ui != null) {
                ui.notifyUserPermissionAddRemoveControllersNotGranted();
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyUserPermissionAddRemoveControllersNotGranted() Exception = " + e);
        }
    }

    @Override
    public void removeControllersFromUi(final Collection<ControllerIdentifier> controllerIdentifiers) {
        // The UI is told removal started on the caller's thread, before the daemon thread starts.
        // The active system key is read inside the thread, when the removal actually runs.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeControllersFromUi() controllerIdentifiers.size = " + controllerIdentifiers.size());
        onControllersRemovingFromSystemStarted(controllerIdentifiers);
        Thread th = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
                model.removeControllers(activeSystemKey, controllerIdentifiers);
            }
        });
        th.start();
    }

    @Override
    public void onEnteredInSystemFromUi(String systemKey) {
        // The system becomes active before the connector decides whether a connection change is
        // needed.
        ControllersSystemsManager.getInstance().onEnteredInSystem(systemKey);
        Connector.getInstance().changeConnectionIfNecessary();
    }

    @Override
    public void setActiveControllerFromUi(final ControllerIdentifier controllerIdentifier) {
        // The model update and the UI refresh run on a daemon thread in that order, so the bottom
        // view reflects the newly set active controller.
        Thread th = new DaemonThread(new Runnable() {
            @Override
            public void run() {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setActiveControllerFromUi() controllerIdentifier = " + controllerIdentifier);

                model.setActiveController(controllerIdentifier);

                updateBottomViewInUiByControllerState(controllerIdentifier);
            }
        });
        th.start();
    }

    /**
     * Chooses one bottom-view state for the given controller. Second step is shown when its
     * channels are already received and it is the active one. First step is shown when the active
     * controller has completed the handshake, and disconnected otherwise. When the given
     * controller is not the active one, nothing is drawn.
     */
    private void updateBottomViewInUiByControllerState(ControllerIdentifier controllerIdentifier) {
        ControllerIdentifier identifierActive = ControllersManager.getInstance().getIdentifierOfActiveController();

        if (ui != null) { // ui can be null when app is in background

            try {
                if (ControllersManager.getInstance().isControllerGetChannels(controllerIdentifier) && controllerIdentifier.equals(identifierActive)) { // channels already got && active controller is that controller
                    ui.onConnectedToControllerSecondStep(controllerIdentifier);
                } else if (ControllersManager.getInstance().isControllerGetHandshake(identifierActive) && controllerIdentifier == identifierActive) { //maybe redundant condition
                    ui.onConnectedToControllerFirstStep(controllerIdentifier);
                } else if (controllerIdentifier == identifierActive) { //maybe redundant condition
                    ui.onDisconnectedFromController(controllerIdentifier);
                } // when disconnecting need not again draw status - otherwise can be wrong status displayed
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateBottomViewInUiByControllerState() Exception = " + e);
            }
        }
    }



    /**
     * Asks the connector to try connecting again, then notifies the UI only when an active system
     * exists.
     */
    public void onActiveSystemChanged() {

        Connector.getInstance().setNeedTryConnect(true);

        if (this.ui != null && ControllersSystemsManager.getInstance().getActiveSystem() != null)
        {
            try
            {
                this.ui.onActiveSystemChanged();
            }
            catch (NullPointerException e)
            {
                MivoLinLogWriter.getInstance().addLog("" +
                        "Control onActiveSystemChanged() Exception = " + e);
            }
        }
    }

    /**
     * Notifies the UI first. Then, for a defined active controller that ControllersManager reports
     * as active, it checks the firmware version. A version flagged as after a software error opens
     * that controller's info through onReceiveFirmwareVersionAfterError.
     */
    public void onActiveControllerChanged() {

        if (this.ui != null)
        {
            try
            {
                this.ui.onActiveControllerChanged();
            }
            catch (NullPointerException e)
            {
                MivoLinLogWriter.getInstance().addLog("" +
                        "Control onActiveControllerChanged() Exception = " + e);
            }
        }

        Controller activeController = ControllersManager.getInstance().getActiveController();
        if (activeController == null || activeController.getIdentifier().isUndefined() ||
                !ControllersManager.getInstance().isControllerActive(activeController.getIdentifier()))
        {
            return;
        }

        int firmwareVersion = activeController.getFirmwareVersion();
        if (FirmwareHelper.isFirmwareAfterSoftwareError(firmwareVersion))
        {
            this.onReceiveFirmwareVersionAfterError(activeController.getIdentifier());
        }
    }

    @Override
    public void onHardwareParamsSentFailed(ControllerIdentifier controllerIdentifier) {

        // Classifies the failure for the user. A controller that is not active with channels takes
        // precedence, then a missing change-params permission; anything else is an undefined
        // cause. With no active system the permission counts as granted. For example, a connected
        // controller in a system without that permission yields the permission message.
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getActiveSystem();
        boolean isPermissionEnabled = system == null || ControllersPermissionsHelper.isChangeControllersParamPermission(system.getPermissions());
        boolean isControllerConnected = ControllersManager.getInstance().isControllerActiveAndGotChannels(controllerIdentifier);

        if (!isControllerConnected)
        {
            this.onFailedSentParamsToController_ControllerNotConnected();
        }
        else
        {
            if (!isPermissionEnabled)
            {
                this.onFailedSentParamsToController_PermissionNotGranted();
            }
            else
            {
                this.onFailedSentParamsToController_CauseUndefined();
            }
        }
    }

    /**
     * These notifiers call ui without a null check; the broad catch turns a missing UI into a log
     * entry.
     */
    private void onFailedSentParamsToController_ControllerNotConnected()
    {
        try
        {
            this.ui.notifyUserFailedSentParamsToController_ControllerNotConnected();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onFailedSentParamsToController_ControllerNotConnected() Exception = " + e);
        }
    }

    private void onFailedSentParamsToController_PermissionNotGranted()
    {
        try
        {
            this.ui.notifyUserFailedSentParamsToController_PermissionNotGranted();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onFailedSentParamsToController_PermissionNotGranted() Exception = " + e);
        }
    }

    private void onFailedSentParamsToController_CauseUndefined()
    {
        try
        {
            this.ui.notifyUserFailedSentParamsToController_CauseUndefined();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onFailedSentParamsToController_CauseUndefined() Exception = " + e);
        }
    }

    @Override
    public void onHardwareParamsOfControllerDisable(ControllerIdentifier controllerIdentifier) {

        // Same three-way classification as onHardwareParamsSentFailed, routed to the
        // disabled-parameters messages.
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getActiveSystem();
        boolean isPermissionEnabled = system == null || ControllersPermissionsHelper.isChangeControllersParamPermission(system.getPermissions());
        boolean isControllerConnected = ControllersManager.getInstance().isControllerActiveAndGotChannels(controllerIdentifier);

        if (!isControllerConnected)
        {
            this.onHardwareParamsOfControllerDisable_ControllerNotConnected();
        }
        else
        {
            if (!isPermissionEnabled)
            {
                this.onHardwareParamsOfControllerDisable_PermissionNotGranted();
            }
            else
            {
                this.onHardwareParamsOfControllerDisable_CauseUndefined();
            }
        }
    }

    private void onHardwareParamsOfControllerDisable_ControllerNotConnected()
    {
        try
        {
            this.ui.notifyUserHardwareParamsOfControllerDisable_ControllerNotConnected();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onHardwareParamsOfControllerDisable_ControllerNotConnected() Exception = " + e);
        }
    }

    private void onHardwareParamsOfControllerDisable_PermissionNotGranted()
    {
        try
        {
            this.ui.notifyUserHardwareParamsOfControllerDisable_PermissionNotGranted();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onHardwareParamsOfControllerDisable_PermissionNotGranted() Exception = " + e);
        }
    }

    private void onHardwareParamsOfControllerDisable_CauseUndefined()
    {
        try
        {
            this.ui.notifyUserHardwareParamsOfControllerDisable_CauseUndefined();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onHardwareParamsOfControllerDisable_CauseUndefined() Exception = " + e);
        }
    }

    @Override
	public void rebootController(ControllerIdentifier controllerIdentifier) {

        if (this.model != null)
        {
            this.model.rebootController(controllerIdentifier);
        }
	}

	@Override
    public void onClickAddControllerToActiveSystem()
    {
        // Clears any controller pending reactivation first, so the add flow that starts next
        // begins without one.
        ControllersManager.getInstance().clearControllerForReactivation();

        MivoLinLogWriter.getInstance().addLog("" +
                "Control onClickAddControllerToActiveSystem() ");

        AddController.getInstance().onStartAddControllerFromUi(this.ui);
    }

	@Override
    public void tryScanFreeControllersFromUi()
    {
        MivoLinLogWriter.getInstance().addLog("" +
                "Control tryScanFreeControllersFromUi() ");

        // Prepares a fresh scan. The connector may try again, the model forgets SSIDs it had ruled
        // out as non-controller, cached Wi-Fi info is dropped, and Wi-Fi is switched on if
        // unavailable. The scan itself runs on a daemon thread with scan type 2, after waiting up
        // to 2 s for the model to start.
        Connector.getInstance().setNeedTryConnect(true);

        this.model.resetNotControllersSsids();

        ImWiFiManager.getInstance().clearNetsInfo();

        if (!NetworkManager.isWiFiAvailable(AppCore.getContext()))
        {
            NetworkManager.turnOnWiFi(AppCore.getContext());
        }

        DaemonThread daemon = new DaemonThread(new Runnable()
        {
            @Override
            public void run() {

                waitingModelStarted();

                model.scanControllers(2);
            }
        });

        daemon.start();
    }

    @Override
    public void tryAddController_ApConnection(String systemKey, ControllerIdentifier controllerIdentifier)
    {
        MivoLinLogWriter.getInstance().addLog("" +
                "Control tryAddController_ApConnection() systemKey = " + systemKey + ", controllerIdentifier = " +
                controllerIdentifier);

        ControllersSystemsManager.getInstance().tryAddControllerToSystem(systemKey, controllerIdentifier);
    }

    @Override
    public void stopAddControllersFromUi() {

        try
        {
            this.model.stopAddControllers();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control stopAddControllersFromUi() Exception = " + e);
        }
    }

    /**
     * Polls every 5 ms for at most 2000 ms and returns either way, so the caller may scan a model
     * that has not started. For example, if the model reports started after 1.3 s, the method
     * returns at about that time; if it never does, it returns after 2 s. An interrupt is printed
     * and the loop keeps waiting.
     */
    private void waitingModelStarted()
    {
        if (ControllersManager.getInstance().isStarted())
        {
            return;
        }

        // wait up to WAITING_TIMEOUT ms until ControllersManager is started

        final long WAITING_TIMEOUT = 2000;
        long finishWaitingTime = System.currentTimeMillis() + WAITING_TIMEOUT;
        long time = System.currentTimeMillis();

        while (!ControllersManager.getInstance().isStarted() && finishWaitingTime > time)
        {
            try
            {
                Thread.sleep(5);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            time = System.currentTimeMillis();
        }
    }

    /**
     * Same as tryScanFreeControllersFromUi, but with the caller's scan type and without resetting
     * the connector, the ruled-out SSIDs or the cached Wi-Fi info.
     */
    public void tryScanControllersFromUi(final int scanType)
    {
        if (!NetworkManager.isWiFiAvailable(AppCore.getContext()))
        {
            NetworkManager.turnOnWiFi(AppCore.getContext());
        }

        DaemonThread daemon = new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                waitingModelStarted();

                model.scanControllers(scanType);
            }
        });

        daemon.start();
    }

    @Override
    public void onUserGrantedLocationPermission()
    {
        // Decrypt mode scans with type 2 and any other mode with type 1; the scan then runs like
        // tryScanControllersFromUi.
        int scanType;

        if (ControllersManager.getInstance().getMode().getType() == ModeType.Decrypt)
        {
           scanType = 2;
        }
        else
        {
            scanType = 1;
        }

        if (!NetworkManager.isWiFiAvailable(AppCore.getContext()))
        {
            NetworkManager.turnOnWiFi(AppCore.getContext());
        }

        DaemonThread daemon = new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                waitingModelStarted();

                model.scanControllers(scanType);
            }
        });

        daemon.start();
    }

    @Override
    public void onEnterInControllerParameters()
    {
        this.model.addPendingFragmentTask((byte) -27);
    }

    @Override
    public void onUserAllowToTurnOnWiFi()
    {
        this.model.onUserAllowToTurnOnWiFi();
    }

	@Override
    public void cancelCurrentTaskFromUi()
    {
        // Clearing the waiting flag ends a running waitChannelActivationAnswer poll within one 50
        // ms step. Because receive stays false, that worker reports
        // onCommandOfActivationChannelFailed. The task itself is then cancelled through the UI
        // task listener if one is set, otherwise through the model.
        this.waitingChannelActivationAnswer = false;

        if (this.mUiTaskListener != null)
        {
            this.mUiTaskListener.cancelCurrentTask();
        }
        else
        {
            this.model.cancelCurrentTask();
        }
    }

    @Override
    public void setCurrentTaskCanceledFromUi(boolean value)
    {
        this.model.setCurrentTaskCanceled(value);
    }

	@Override
	public void setUi(MainUiControllersListener ui) {

		// Null is accepted and means the UI is gone; most relays below cope with that by checking
		// or by catching.
		this.ui = ui;

	}

    public void onSentHomeNetworkDataToController() {

        if (this.ui != null)
        {
            try {
                this.ui.onSentHomeNetworkDataToController();
            }
            catch (NullPointerException e)
            {
                MivoLinLogWriter.getInstance().addLog(""+
                        "Control onSentHomeNetworkDataToController() Exception = " + e);
            }
        }

    }

     public void onStopWaitingWhileControllerSetNetworkData() {

         if (this.ui != null)
         {
             try {
                 this.ui.onStopWaitingWhileControllerSetNetworkData();
             }
             catch (NullPointerException e)
             {
                 MivoLinLogWriter.getInstance().addLog(""+
                         "Control onStopWaitingWhileControllerSetNetworkData() Exception = " + e);
             }
         }
     }

    @Override
	public void startImportFromUi() {

        this.startImportMode();
	}

    private void startImportMode()
    {
        // Remembers the current mode as previous, so resumePrevModeType can restore it later. This
        // happens, for example, after an export finishes or when the user switches to the home
        // network connection.
        ControllersManager.getInstance().saveCurrentModeTypeAsPrevModeType();

        if (this.ui != null)
        {
            try
            {
                this.ui.onStartImportMode();
            }
            catch (NullPointerException e) {

                MivoLinLogWriter.getInstance().addLog("" +
                        "Control startImportMode() Exception = " + e);
            }
        }
    }

	@Override
    public void startExportFromUi()
    {
        // Reports failure code 0 when there are no systems and code 1 when none of them carries
        // the export permission; otherwise it enters export mode.
        Set<ControllersSystem_v2> systems = ControllersSystemsManager.getInstance().getAllSystems();

        if (systems.size() == 0) {

            if (this.ui != null) {
                try {
                    this.ui.onStartExportFailed(0);
                }
                catch (NullPointerException e) {

                    MivoLinLogWriter.getInstance().addLog("" +
                            "Control startExportFromUi() Exception = " + e);
                }
            }
        }
        else {

            if (this.canExportAnySystem(systems)) {

                this.startExportMode();
            } else {

                if (this.ui != null) {
                    try {
                        this.ui.onStartExportFailed(1);
                    }
                    catch (NullPointerException e) {

                        MivoLinLogWriter.getInstance().addLog("" +
                                "Control startExportFromUi() Exception = " + e);
                    }
                }
            }
        }
    }

    /**
     * Returns true at the first system with export permission; an empty set returns false.
     */
    private boolean canExportAnySystem(Set<ControllersSystem_v2> systems) {

        for (ControllersSystem_v2 system : systems) {

            if (ControllersPermissionsHelper.isExportSystemPermission(system.getPermissions())) {

                return true;
            }
        }

        return false;
    }

     /**
      * Same as startImportMode, but opens the export UI after saving the previous mode.
      */
     private void startExportMode()
     {
         ControllersManager.getInstance().saveCurrentModeTypeAsPrevModeType();

         if (this.ui != null) {
             try
             {
                 this.ui.onStartExportMode();
             }
             catch (NullPointerException e) {

                 MivoLinLogWriter.getInstance().addLog("" +
                         "Control startExportMode() Exception = " + e);
             }
         }
     }

    @Override
    public void onExportFinishedFromUi () {

        // Restoring the previous mode runs on a daemon thread, so the UI caller returns at once.
        DaemonThread daemon = new DaemonThread(new Runnable() {

            @Override
            public void run() {

                model.resumePrevModeType();
            }

        });

        daemon.start();
    }

    @Override
    public void setUiExportListener (UiExportListener uiExportListener) {

        // The model gets this Control as its export listener, not the UI one. Events then pass
        // through the forwarders below, which drop them once removeUiExportListener clears the
        // field.
        this.uiExportListener = uiExportListener;
        this.model.setUiExportListener(this);
    }

    @Override
    public void removeUiExportListener () {

        this.uiExportListener = null;
        this.model.removeUiExportListener();
    }

    @Override
    public void startExportingFromUi () {

        this.model.startExportMode();
    }

    @Override
    public void exportDataToAnotherMobile(ExportSettings exportSettings, ConfigPacker.IConfigPackerListener listener)
    {
        this.model.exportDataToAnotherMobile(exportSettings, listener);
    }

    /**
     * The UI hears the new state first, then the connector re-checks its connection, then the
     * model is told.
     */
    @Override
    public void onStateChanged(AppState newState) {

        if (this.ui != null) {
            try {
                this.ui.onAppStateChanged(newState);
            }
            catch (NullPointerException e) {

                MivoLinLogWriter.getInstance().addLog("" +
                        "Control onStateChanged() Exception = " + e);
            }
        }

        Connector.getInstance().changeConnectionIfNecessary();
        this.model.onAppStateChanged(newState);
    }

    @Override
    public void onExportRequestReceived(String masterDeviceIp, int port)
    {
        // Every export forwarder follows this pattern: a null listener drops the event.
        if (this.uiExportListener != null)
        {
            this.uiExportListener.onExportRequestReceived(masterDeviceIp, port);
        }
    }

    @Override
    public void onReceiveFailedExportRequest (String errorMessage) {

        if (this.uiExportListener != null) {

            this.uiExportListener.onReceiveFailedExportRequest(errorMessage);
        }
    }

    @Override
    public void onExportRequestWaitingFailed () {

        if (this.uiExportListener != null) {

            this.uiExportListener.onExportRequestWaitingFailed();
        }
    }

    @Override
    public void onStartSendingData (int packetCount) {

        if (this.uiExportListener != null) {

            this.uiExportListener.onStartSendingData(packetCount);
        }
    }

    @Override
    public void onSentExportPacket (int packetsSentCount) {

        if (this.uiExportListener != null) {

            // Adds one before forwarding, so a model count of 0 reaches the UI as 1.
            // onReceivePacket, onFirmwareUpdatingPacketSent and onReceiveStatisticsPacket do the
            // same.
            this.uiExportListener.onSentExportPacket(packetsSentCount + 1);
        }
    }

    @Override
    public void onExportSuccess() {

        if (this.uiExportListener != null) {

            this.uiExportListener.onExportSuccess();
        }
    }

    @Override
    public void onExportFailed() {

        if (this.uiExportListener != null) {

            this.uiExportListener.onExportFailed();
        }
    }

    @Override
    public void onUserSetImportMode()
    {
        // Switches the model to EncryptExportImport mode when the user picks import.
        this.model.setModeType(ModeType.EncryptExportImport);
    }

    @Override
    public void setUiImportListener(UiImportListener uiImportListener) 
    {
        // As with export, the model reports to this Control, which forwards to the stored import
        // listener.
        this.uiImportListener = uiImportListener;
        this.model.setUiImportListener(this);
    }

    @Override
    public void removeUiImportListener() {

        this.uiImportListener = null;
        this.model.removeUiImportListener();
    }

    @Override
    public void onImportQrCodeScanned(String qrCodeData)
    {
        // Rejects empty data first, then an unavailable app vendor, then dispatches on full or
        // lite format. Any other content, and any exception thrown while checking, ends in the
        // same qr_failed message to the import listener.
        if (qrCodeData == null || qrCodeData.length() == 0)
        {
            String message = AppCore.getContext().getString(R.string.qr_failed);
            this.onScanImportQrFailed(message);
            return;
        }

        try
        {
            boolean isAvailableAppVendor = ImportHelper.isAvailableAppVendor(qrCodeData);
            if (!isAvailableAppVendor)
            {
                String message = AppCore.getContext().getString(R.string.qr_failed);
                this.onScanImportQrFailed(message);
                return;
            }

            if (ImportHelper.isScannedDataOfModeFull(qrCodeData))
            {
                this.onImportQrCodeScanned_ModeFull(qrCodeData);
            }
            else if (ImportHelper.isScannedDataOfModeLite(qrCodeData))
            {
                this.onImportQrCodeScanned_ModeLite(qrCodeData);
            }
            else
            {
                String message = AppCore.getContext().getString(R.string.qr_failed);
                this.onScanImportQrFailed(message);
            }
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onImportQrCodeScanned() ");

            String message = AppCore.getContext().getString(R.string.qr_failed);
            this.onScanImportQrFailed(message);
        }
    }

    private void onImportQrCodeScanned_ModeFull(String qrCodeData)
    {
        String key, sid, ip;
        int exportProtocolVersion;

        try
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onImportQrCodeScanned() qrCodeJson = " + qrCodeData);

            // A missing key, ssid or ip field throws JSONException, which is caught below as a
            // scan failure; only protocol_version is optional.
            JSONObject jsonObject = new JSONObject(qrCodeData);

            String keyName  = "key";
            String sidName  = "ssid";
            String ipName   = "ip";

            key     = jsonObject.getString(keyName);
            sid     = jsonObject.getString(sidName);
            ip      = jsonObject.getString(ipName);

            try {
                exportProtocolVersion = jsonObject.getInt("protocol_version");
            } catch (JSONException e) {
                // Without a protocol_version the version becomes -1, and that value still goes
                // through the support check below.
                exportProtocolVersion = -1;
                MivoLinLogWriter.getInstance().addLog("Control onImportQrCodeScanned() exportProtocolVersion Exception = " + e);
            }
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onImportQrCodeScanned() Exception = " + e);

            String message = AppCore.getContext().getString(R.string.qr_failed);
            this.onScanImportQrFailed(message);
            return;
        }

        // The key must be non-empty and hex only. For example, "A1B2" passes, while "A1G2" fails
        // with the import_key_failed message.
        if (key.equals("") || !StringHelper.isHexOnly(key))
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onImportQrCodeScanned() key failed, keyData = " + key);

            String message = AppCore.getContext().getString(R.string.import_key_failed);
            this.onScanImportQrFailed(message);
            return;
        }

        // For an unsupported version the user gets a description built for that version, and the
        // import does not start.
        if (!ExportImportVersionUtils.isSupportedProtocolVersionForImport(exportProtocolVersion))
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onImportQrCodeScanned() exportProtocolVersion = " + exportProtocolVersion +
                    ", MIN_SUPPORT_VERSION_FOR_IMPORT = -1, MAX_SUPPORT_VERSION_FOR_IMPORT = 4");

            String message = ExportImportVersionUtils.getDescriptionOfUnsupportedProtocolVersion_QrCode(exportProtocolVersion);

            this.onScanImportQrFailed(message);
        }
        else
        {
            // The migration flag is set before the import begins, so later import steps can read
            // it through needMigrateToUiChannelsNumbersAfterImport.
            this.mNeedMigrateToUiChannelsNumbersAfterImport =
                    ExportImportVersionUtils.needMigrateToUiChannelsNumbersAfterImport(exportProtocolVersion);

            this.setScannedKeyAsExportImportKey(key);

            // The ssid and the QR code's ip value are handed to tryStartImport in that order.
            this.tryStartImport(sid, ip);
        }
    }

    /**
     * Exceptions from the lite start are only logged; no failure message reaches the import
     * listener from here.
     */
    private void onImportQrCodeScanned_ModeLite(String qrCodeData)
    {
        try
        {
            this.tryStartImport_ModeLite(qrCodeData);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onImportQrCodeScanned_ModeLite() Exception = " + e);
        }
    }

    public boolean needMigrateToUiChannelsNumbersAfterImport()
    {
        return mNeedMigrateToUiChannelsNumbersAfterImport;
    }

    private void onScanImportQrFailed(String message)
    {
        MivoLinLogWriter.getInstance().addLog("" +
                "Control onScanImportQrFailed() message = " + message);

        if (this.uiImportListener != null)
        {
            this.uiImportListener.onStartImportFailed(message);
        }
    }

    /**
     * Converts the hex key to bytes. An empty result reports import_key_failed; otherwise the
     * bytes become the export/import secret key in Security.
     */
    private void setScannedKeyAsExportImportKey(String hexKey)
    {
        byte[] keyBytes = Converter.getByteArrayFromHexString(hexKey);

        if (keyBytes.length == 0)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control setScannedKeyAsExportImportKey() key failed, keyData = " + hexKey);

            String message = AppCore.getContext().getString(R.string.import_key_failed);
            this.onScanImportQrFailed(message);
            return;
        }

        Security.createExportImportSecretKeyByBytes(keyBytes);
    }

    @Override
    public void onStartImport() {
        if (uiImportListener != null) {
            uiImportListener.onStartImport();
        }
    }

    /**
     * Import starts only when the phone is on the Wi-Fi network named in the QR code. A match
     * tells the listener and puts the model in import mode. A mismatch reports
     * import_wifi_not_correspond with the expected SSID; for example, QR SSID "Home" while
     * connected to "Office" names "Home" in the message.
     */
    private void tryStartImport(String ssidToSearch, String password) {
        String currentSsid = ImWiFiManager.getInstance().getSsid();
        if (currentSsid.equals(ssidToSearch)) {
            uiImportListener.onStartImport();
            model.startImportMode(ssidToSearch, password);
        } else {
            if (uiImportListener != null) {
                uiImportListener.onStartImportFailed(AppCore.getContext().getString(R.string.import_wifi_not_correspond, ssidToSearch));
            }
        }
    }

    /**
     * The listener hears onStartImport at once. The data is imported on a daemon thread after a
     * 500 ms pause, and the outcome comes back through onFinishImportLite.
     */
    private void tryStartImport_ModeLite(final String data) {
        uiImportListener.onStartImport();
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // short delay before the import starts
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ImportHelper.importData_ModeLite(data);
            }
        }).start();
    }

    /**
     * Maps the lite import result onto the same success and failure callbacks the full import
     * uses.
     */
    public void onFinishImportLite(boolean isSuccess, Collection<String> permittedControllersNetworks) {
        if (uiImportListener != null) {
            if (isSuccess) {
                uiImportListener.onImportSuccess(permittedControllersNetworks);
            } else { // is error
                uiImportListener.onImportFailed();
            }
        }
    }

    @Override
    public void onImportSourcesSearchingFailed() {
        if (uiImportListener != null) {
            uiImportListener.onImportSourcesSearchingFailed();
        }
    }

    @Override
    public void onExportRequestAnswerReceived() {
        if (uiImportListener != null) {
            uiImportListener.onExportRequestAnswerReceived();
        }
    }

    @Override
    public void onStartReceivingData(int bytesCount) {
        if (uiImportListener != null) {
            uiImportListener.onStartReceivingData(bytesCount);
        }
    }

    @Override
    public void onReceivePacket(int bytesCount) {
        if (uiImportListener != null) {
            uiImportListener.onReceivePacket(bytesCount + 1);
        }
    }

    @Override
    public void onReceiveAllPackets() {
        if (uiImportListener != null) {
            uiImportListener.onReceiveAllPackets();
        }
    }

    @Override
    public void onImportSuccess(Collection<String> permittedControllersNetworks) {
        if (uiImportListener != null) {
            uiImportListener.onImportSuccess(permittedControllersNetworks);
        }
    }

    @Override
    public void onImportFailed() {
        if (uiImportListener != null) {
            uiImportListener.onImportFailed();
        }
    }

    @Override
    public void onStartImportFailed(String errorString) {
        if (uiImportListener != null) {
            uiImportListener.onStartImportFailed(errorString);
        }
    }

    @Override
    public void notifyUserImportError(int errorCode, int errorType) {
        onImportError(errorCode, errorType);
    }

    public void onScanControllersStarted() {
        if (ui != null) {
            try {
                ui.onScanControllersStarted();
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onScanControllersStarted() Exception = " + e);
            }
        }
    }

    /**
     * Copies the scanned controllers into an ordered set before handing off to a daemon thread, so
     * later changes to the caller's collection do not affect the UI, and duplicates by equals
     * collapse. During controller adding, none found, one found and several found lead to three
     * different UI calls. In other states the list is passed on as is.
     */
    public void onControllersScanned(Collection<Controller> controllers) {
        MivoLinLogWriter.getInstance().addLog("Control onControllersScanned() controllers.size = " + controllers.size());
        final LinkedHashSet<Controller> tmpControllers = new LinkedHashSet<Controller>(controllers);
        new DaemonThread(new Runnable() {

            @Override
            public void run() {
                // здесь вычислим контроллеры для открытия диалога выбора при добавлении
                Controller controllerForAdding;
                if (tmpControllers.size() == 0) {
                    controllerForAdding = null;
                } else {
                    controllerForAdding = tmpControllers.iterator().next(); // this must be the only controllerForAdding, but not for sure
                }
                if (ui != null) {
                    try {
                        if (AppCore.getState() == AppState.ControllersAdding) {
                            // во время добавления показываем диалог ручного выбора контроллера, или единственный контроллер, если он там один
                            if (tmpControllers.size() == 0) { // не обнаружены контроллеры для добавления
                                ui.notifyControllersForAddingAbsent();
                            } else if (tmpControllers.size() == 1) {
                                // Before a candidate is shown, automatic connection attempts stop
                                // and the current connection is cancelled, so the connector does
                                // not switch networks while the dialog is open.
                                Connector.getInstance().setNeedTryConnect(false);
                                Connector.getInstance().cancelCurrentConnection();
                                ui.showControllerForAdding(controllerForAdding);
                            } else {
                                Connector.getInstance().setNeedTryConnect(false);
                                Connector.getInstance().cancelCurrentConnection();
                                ui.selectControllerForAdding(tmpControllers);
                            }
                        } else {
                            ui.onControllersScanned(tmpControllers);
                        }
                    } catch (NullPointerException e) {
                        MivoLinLogWriter.getInstance().addLog("Control onControllersScanned() Exception = " + e);
                    }
                }

            }
        }).start();


    }

    public void onControllersAddingToSystemStarted() {
        if (ui != null) {
            try {
                ui.onControllersAddingToSystemStarted();
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onControllersAddingToSystemStarted() Exception = " + e);
            }
        }

    }

    public void onControllersAddingToSystemFinished(Set<ControllerIdentifier> controllers, ControllerIdentifier unknownControllerKey) {
        ControllersManager.getInstance().setNeedAddControllerAfterConnectionToItsNetwork(false); // so reset the flag here as we finished to add here

        if (ui != null) {
            try {
                ui.onControllersAddingToSystemFinished(controllers, unknownControllerKey, false);
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onControllersAddingToSystemFinished() Exception = " + e);
            }
        }
    }

    /**
     * Reuses the adding-finished UI callback with an empty set and true as the last argument; the
     * normal finish path passes false.
     */
    public void onAddUnknownControllerToActiveSystem(ControllerIdentifier unknownControllerKey) {
        HashSet<ControllerIdentifier> controllers = new HashSet<ControllerIdentifier>();

        if (ui != null) {
            try {
                ui.onControllersAddingToSystemFinished(controllers, unknownControllerKey, true);
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onAddUnknownControllerToActiveSystem() Exception = " + e);
            }
        }
    }

    public void onControllersRemovingFromSystemStarted(Collection<ControllerIdentifier> controllersKeys) {
        removingControllers = true;
        if (ui != null) {
            try {
                ui.onControllersRemovingFromSystemStarted(controllersKeys);
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onControllersRemovingFromSystemStarted() Exception = " + e);
            }
        }
    }

    /**
     * Clears the removal flag so stopDialog works again.
     */
    public void onControllersRemovingFromSystemFinished(Collection<ControllerIdentifier> controllersKeysSelected, Collection<ControllerIdentifier> controllersKeysNotSelected) {
        removingControllers = false;
        if (ui != null) {
            try {
                ui.onControllersRemovingFromSystemFinished(controllersKeysSelected, controllersKeysNotSelected);
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onControllersRemovingFromSystemFinished() Exception = " + e);
            }
        }
    }

    public void onControlActionFromUser() {
        if (ui != null) {
            try {
                ui.onControlActionFromUser();
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onControlActionFromUser() Exception = " + e);
            }
        }
    }

    public void onControllerStateChanged(Controller controller, NetworkDevice.State toNewState) {
        if (ui != null) {
            try {
                if (ControllersManager.getInstance().getMode().getType() == ModeType.Decrypt) {
                    ui.onControllerStateChanged(controller, toNewState);
                } else {
                    ui.onControllerStateChanged(controller, toNewState);
                }
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onControllerStateChanged() Exception = " + e);
            }
        }
    }

    /**
     * Suppressed during controller removal, so the dialog stays until
     * onControllersRemovingFromSystemFinished.
     */
    @Override
    public void stopDialog() {
        if (ui != null) {
            if (!removingControllers) {

                try {
                    ui.stopDialog();
                } catch (NullPointerException e) {
                    MivoLinLogWriter.getInstance().addLog("Control stopDialog() Exception = " + e);
                }
            }
        }
    }

    @Override
    public IDialogConnectionTypeCallback getDialogConnectionTypeCallback() {
        // Returns the singleton, which is this same object once it has been created.
        return Control.getInstance();
    }

    /**
     * There is no null check here; a missing UI is absorbed by the NullPointerException catch.
     */
    public void onControllerChangedPassword(ControllerIdentifier controllerWithChangedPassword) {
        try {
            ui.onControllerChangedPassword(controllerWithChangedPassword);
        } catch (NullPointerException e) {
            MivoLinLogWriter.getInstance().addLog("Control onControllerChangedPassword() Exception = " + e);
        }
    }

    /**
     * Wraps the channels into a one-entry map keyed by controller for the UI. Speech is handled
     * afterwards and does not depend on the UI relay succeeding, though speaking itself still
     * needs a UI.
     */
    public void onChannelsValuesChanged(OnChannelsAndParamsChangeListener onChannelsAndParamsChangeListener, ControllerIdentifier controllerKey, ArrayList<Channel> channels, Map<Integer, Integer> channelsToValues, boolean isSpeechEnable) {
        if (ui != null) {
            try {
                Map<ControllerIdentifier, ArrayList<Channel>> map = new HashMap<ControllerIdentifier, ArrayList<Channel>>();
                map.put(controllerKey, channels);
                ui.onChannelsValuesChanged(onChannelsAndParamsChangeListener, map);
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onChannelsValuesChanged() Exception = " + e);
            }
        } else {
            MivoLinLogWriter.getInstance().addLog("Control onChannelsValuesChanged() ui == NULL");
        }

        // speak aloud the changed channels values
        if (isSpeechEnable) {
            speakAloudChannelsValuesIfNecessary(controllerKey, channels, channelsToValues);
        }
    }

    /**
     * Speaks nothing unless speech is enabled for this controller. Each non-empty tag is spoken
     * unforced, so it is also dropped when voice notifications are off in preferences.
     */
    private void speakAloudChannelsValuesIfNecessary(ControllerIdentifier controllerKey, ArrayList<Channel> channels, Map<Integer, Integer> channelsToValues) {
        if (!ControllersManager.getInstance().isSpeechEnable(controllerKey)) {
            return;
        }

        for (String toSpeak : ControllersManager.getInstance().getSpeechTagsForNewChannelsValues(controllerKey, channels, channelsToValues)) {
            if (!toSpeak.equals("")) {
                speakAloudWithSuspendVoiceListening(toSpeak, false);
            }
        }
    }

    /**
     * Unlike onChannelsValuesChanged there is no catch here, so an exception from the UI reaches
     * the caller.
     */
    public void onParamsValuesChanged(OnChannelsAndParamsChangeListener onChannelsAndParamsChangeListener, ControllerIdentifier controllerKey, ArrayList<ControllersParameter> params) {
        if (ui != null) {
            Map<ControllerIdentifier, ArrayList<ControllersParameter>> map = new HashMap<ControllerIdentifier, ArrayList<ControllersParameter>>();
            map.put(controllerKey, params);
            ui.onParamsValuesChanged(onChannelsAndParamsChangeListener, map);
        }
    }

    public void onTurnOnWiFiForWorkWithControllers() {
        if (ui != null) {
            ui.onTurnOnWiFiForWorkWithControllers();
        }
    }

    public void onFragmentTaskDone(ControllerIdentifier controllerKey) {
        if (ui != null) {
            ui.onFragmentTaskDone(controllerKey);
        }
    }

    public void onDataClear() {
        if (ui != null) {
            ui.onDataClear();
        }
    }

    /**
     * Shown only when the preference, default false, says the user was not yet notified; this
     * method reads that flag but does not set it.
     */
    public void onLocationPermissionDisableWhileControllersScanning() {
        boolean userNotifiedAlready = PreferencesHelper.wasNotificationLocationPermissionDisableWhileControllersScanning(false);
        MivoLinLogWriter.getInstance().addLog("Control onLocationPermissionDisableWhileControllersScanning() userNotifiedAlready = " + userNotifiedAlready);
        if (userNotifiedAlready) {
            return;
        }

        if (ui != null) {
            ui.onLocationPermissionDisableWhileControllersScanning();
        }
    }

    public void onLocationDisableWhileControllersScanning() {
        boolean userNotifiedAlready = PreferencesHelper.wasNotificationLocationDisableWhileControllersScanning(false);
        MivoLinLogWriter.getInstance().addLog("Control onLocationDisableWhileControllersScanning() userNotifiedAlready = " + userNotifiedAlready);
        if (userNotifiedAlready) {
            return;
        }

        if (ui != null) {
            ui.onLocationDisableWhileControllersScanning();
        }
    }

    /**
     * For Wi-Fi, the UI gets the passed state right away and the signal level is checked. For any
     * other state, a daemon thread waits 200 ms, re-reads network state, SSIDs and mode, and sends
     * those current values instead of the passed ones.
     */
    public void onConnectionChanged(NetState netState, String ssidConnected, ModeType modeType, String connectingSsid) {
        try {
            if (ui != null) {
                if (netState == NetState.WiFi) {
                    ui.onConnectionChanged(netState, ssidConnected, modeType, connectingSsid);
                    notifUiAboutWiFiLevelIfNecessary(ssidConnected);
                } else {
                    new DaemonThread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(200); // short delay, then re-read the current network state
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            NetState mNetState = NetworkManager.checkNetwork(AppCore.getContext());
                            String mSsidConnected = ImWiFiManager.getInstance().getSsid();
                            ModeType mModeType = ControllersManager.getInstance().getMode().getType();
                            String mConnectingSsid = ImWiFiManager.getInstance().getConnectingSsid();

                            if (ui != null) {
                                ui.onConnectionChanged(mNetState, mSsidConnected, mModeType, mConnectingSsid);
                            }
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onConnectionChanged() Exception = " + e);
        }
    }

    /**
     * Two independent notices, each throttled to one per 30 000 ms. Above -20 dBm on a
     * controller's network, the user is asked to move away. Between -80 and -100 dBm, both
     * exclusive, the signal is reported weak. For example, -85 dBm at t=0 s notifies, the same
     * reading at 20 s is suppressed, and at 31 s it notifies again. The caller has already checked
     * ui for null.
     */
    private void notifUiAboutWiFiLevelIfNecessary(String ssidConnected) {
        int wiFiSignalLevelDbm = ImWiFiManager.getInstance().getWiFiRssiBySsid(ssidConnected);

        if (wiFiSignalLevelDbm > -20 && lastNotifNeedFarDistanceFromController + 30000 < System.currentTimeMillis() &&
                ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssidConnected)) // если расстояние мало (WiFi сигнал мощный), и мы подключены к сети контроллера
        {
            lastNotifNeedFarDistanceFromController = System.currentTimeMillis();
            ui.needFarDistanceFromController();
        }

        if (wiFiSignalLevelDbm < -80 && wiFiSignalLevelDbm > -100 && lastNotifWeakWiFi + 30000 < System.currentTimeMillis()) {
            lastNotifWeakWiFi = System.currentTimeMillis();
            ui.onWeakWiFi();
            ImWiFiManager.getInstance().onWeakWiFi(ssidConnected);
        }
    }

    /**
     * Finds the controller by MAC within the active system; an unknown MAC returns silently
     * without touching the UI.
     */
    public void onSetTimeToController(String macOfConnectedController)
    {
        if (ui != null) {
            //  ищем Controller по мак-адресу
            String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
            Controller controller = ControllersManager.getInstance().getControllerOfSystemByMac(macOfConnectedController, activeSystemKey);
            if (controller == null) {
                return;
            }

            try {
                ui.onSetTimeToController(controller.getAlias());
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("Control onSetTimeToController() Exception = " + e);
            }
        }
    }

    /**
     * Same as the MAC variant, but resolves the controller by identifier without restricting it to
     * the active system.
     */
    public void onSetTimeToController(ControllerIdentifier controllerKey)
    {
        if (ui != null) {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerKey);
            if (controller == null) {
                return;
            }
            try {
                ui.onSetTimeToController(controller.getAlias());
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("Control onSetTimeToController() Exception = " + e);
            }
        }
    }

    public void onResetController(ControllerIdentifier controllerKey) {
        if (ui != null) {
            try {
                ui.onResetController(controllerKey);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("Control onResetController() Exception = " + e);
            }
        }
    }

    /**
     * Same near-controller check as notifUiAboutWiFiLevelIfNecessary, but on the connecting SSID
     * and with a 120 000 ms throttle. Both checks share lastNotifNeedFarDistanceFromController, so
     * a notice from either one resets the wait for both.
     */
    public void onConnectionStart() {
        if (ui != null) {
            String connectingSsid = ImWiFiManager.getInstance().getConnectingSsid();
            try {
                int wiFiSignalLevelDbm = ImWiFiManager.getInstance().getWiFiRssiBySsid(connectingSsid);

                if (wiFiSignalLevelDbm > -20 && lastNotifNeedFarDistanceFromController + 120000 < System.currentTimeMillis() &&
                        ControllersSsidHelper.isSsidOfControllerWithAnyStatus(connectingSsid)) // если расстояние мало (WiFi сигнал мощный), и мы подключаемся к сети контроллера
                {
                    lastNotifNeedFarDistanceFromController = System.currentTimeMillis();
                    ui.needFarDistanceFromController();
                }

                ui.onConnectionStart();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("Control onConnectionStart() Exceptio = " + e);
            }
        }
    }

    public void onConnectionStop() {
        if (ui != null) {
            try {
                ui.onConnectionStop();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("Control onConnectionStop() Excepion = " + e);
            }
        }
    }

    /**
     * In the Scenarios state these connection events go to ControlScenarios; otherwise the UI gets
     * the controller's alias. The next three methods follow the same split.
     */
    public void onStartWaitingConnectToControllerNetwork(ControllerIdentifier controllerIdentifier) {
        if (AppCore.getState() == AppState.Scenarios) {
            ControlScenarios.getInstance().onStartWaitingConnectToControllerNetwork(controllerIdentifier);
        } else {
            String controllerAlias = ControllersManager.getInstance().getAliasOfController(controllerIdentifier);
            if (ui != null) {
                ui.onStartWaitingConnectToControllerNetwork(controllerAlias);
            }
        }
    }

    public void onStopWaitingConnectToControllerNetwork() {
        if (AppCore.getState() == AppState.Scenarios) {
            ControlScenarios.getInstance().onStopWaitingConnectToControllerNetwork();
        } else {
            if (ui != null) {
                ui.onStopWaitingConnectToControllerNetwork();
            }
        }
    }

    public void onFailedConnectToControllerNetwork(ControllerIdentifier controllerIdentifier) {
        if (AppCore.getState() == AppState.Scenarios) {
            ControlScenarios.getInstance().onFailedConnectToControllerNetwork(controllerIdentifier);
        } else {
            String controllerAlias = ControllersManager.getInstance().getAliasOfController(controllerIdentifier);
            if (ui != null) {
                ui.onFailedConnectToControllerNetwork(controllerAlias);
            }
        }
    }

    public void onConfigUploadFailed(ControllerIdentifier controllerIdentifier) {
        if (AppCore.getState() == AppState.Scenarios) {
            ControlScenarios.getInstance().onConfigUploadFailed(controllerIdentifier);
        } else {
            String controllerAlias = ControllersManager.getInstance().getAliasOfController(controllerIdentifier);
            if (ui != null) {
                ui.onConfigUploadFailed(controllerAlias);
            }
        }
    }

    /**
     * Clears any user-chosen direct connection first. While adding controllers, the connector
     * stops and the user is asked to connect manually. Otherwise, for a known controller of the
     * active system, the count of visible networks of the system's controllers decides. 0 retries
     * through changeConnectionIfNecessary, 1 stops and suggests removing the device network
     * manually, and 2 or more stop and offer a choice. An SSID that maps to no controller just
     * triggers the retry.
     */
    public void onAttemptConnectToControllerNetworkFailed(String ssid) {
        MivoLinLogWriter.getInstance().addLog("Control onAttemptConnectToControllerNetworkFailed() ssid = " + ssid + ", AppCore.getState() = " + AppCore.getState());
        ControllersManager.getInstance().setIdentifierForDirectConnectionFromUser(ControllerIdentifierUtils.createUndefined());
        if (AppCore.getState() == AppState.ControllersAdding) {
            ControllersManager.getInstance().setNeedAddControllerAfterConnectionToItsNetwork(false);
            Connector.getInstance().setNeedTryConnect(false);
            Connector.getInstance().cancelCurrentConnection();
            notifyUserConnectStation1mManually(ssid);
        } else {
            String mac = ControllersSsidHelper.getControllerMacBySsid(ssid);
            Controller controller = ControllersManager.getInstance().getControllerOfActiveSystemByMac(mac);
            if (controller == null) {
                Connector.getInstance().changeConnectionIfNecessary();
                return;
            }
            int count = getCountOfDevicesNetworksOfActiveSystem();
            MivoLinLogWriter.getInstance().addLog("Control onAttemptConnectToControllerNetworkFailed() countOfDevicesNetworksOfActiveSystem = " + count);
            if (count == 0) {
                Connector.getInstance().changeConnectionIfNecessary();
            } else if (count == 1) {
                Connector.getInstance().setNeedTryConnect(false);
                Connector.getInstance().cancelCurrentConnection();
                notifyUserRemoveDeviceNetworkManually(ssid);
            } else {
                Connector.getInstance().setNeedTryConnect(false);
                Connector.getInstance().cancelCurrentConnection();
                selectDeviceNetworkForConnectionForActiveSystem(ssid);
            }
        }
    }

    /**
     * Counts how many of the active system's controller SSIDs ImWiFiManager currently sees as
     * available.
     */
    private int getCountOfDevicesNetworksOfActiveSystem() {
        ArrayList<String> ssids = ControllersSsidHelper.getSsidsOfControllers(ControllersManager.getInstance().getControllersOfActiveSystem());
        return ImWiFiManager.getInstance().getCountOfAvailableNetworks(ssids);
    }

    private void notifyUserConnectStation1mManually(String ssid) {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            try {
                ui.notifyUserConnectStation1mManually(ssid);
            } catch (NullPointerException exception) {
                MivoLinLogWriter.getInstance().addLog("Control notifyUserConnectStation1mManually() Exception = " + exception);
            }
        }
    }

    /**
     * Shown only while the preference says the user has not been told and the SSID belongs to a
     * controller; this method does not set the preference.
     */
    private void notifyUserRemoveDeviceNetworkManually(String ssid) {
        MivoLinLogWriter.getInstance().addLog("Control notifyUserRemoveDeviceNetworkManually() ssid = " + ssid);
        if (!PreferencesHelper.wasNotifyUserAboutFailedConnectionToControllerNetwork() && ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid)) {
            MainUiControllersListener ui = this.ui;
            if (ui != null) {
                ui.onFailedAllAttemptsToConnectToControllerNetwork(ssid);
            }
        }
    }

    private void selectDeviceNetworkForConnectionForActiveSystem(String ssidOfFailedConnection) {
        MivoLinLogWriter.getInstance().addLog("Control selectDeviceNetworkForConnection() ssidOfFailedConnection = " + ssidOfFailedConnection);
        if (ui != null) {
            try {
                LinkedHashMap<ControllerIdentifier, String> aliasesByIdentifiersOfControllersWithAvailableNetworksOfActiveSystem = getAliasesByIdentifiersOfControllersWithAvailableNetworksOfActiveSystem();
                ui.selectDeviceNetworkForConnection(aliasesByIdentifiersOfControllersWithAvailableNetworksOfActiveSystem, ssidOfFailedConnection);
            } catch (NullPointerException exception) {
                MivoLinLogWriter.getInstance().addLog("Control selectDeviceNetworkForConnection() Exception = " + exception);
            }
        }
    }

    /**
     * Passes every controller of the active system, together with the active system key, to
     * ControllersHelper and returns its identifier-to-alias map.
     */
    private LinkedHashMap<ControllerIdentifier, String> getAliasesByIdentifiersOfControllersWithAvailableNetworksOfActiveSystem() {
        LinkedHashSet<Controller> controllersOfActiveSystem = ControllersManager.getInstance().getControllersOfActiveSystem();
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        return ControllersHelper.getAliasesByIdentifiersOfAllControllersOfSystem(activeSystemKey, controllersOfActiveSystem);
    }

    @Override
    public void onSelectControllerForConnection(final ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("Control onSelectControllerForConnection() controllerIdentifier = " + controllerIdentifier);
        // The chosen identifier is stored before connection attempts are re-enabled and triggered,
        // so the connector sees the user's choice on that same pass.
        DaemonThread daemonThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                ControllersManager.getInstance().setIdentifierForDirectConnectionFromUser(controllerIdentifier);
                Connector.getInstance().setNeedTryConnect(true);
                Connector.getInstance().changeConnectionIfNecessary();
            }
        });
        daemonThread.start();
    }

    public void onFailedAllAttemptsToConnectToControllerNetwork(String ssid) {
        MivoLinLogWriter.getInstance().addLog("Control onFailedAllAttemptsToConnectToControllerNetwork() ssid = " + ssid);
        notifyUserRemoveDeviceNetworkManually(ssid);
    }

    /**
     * CONNECTED is filtered out; every other detailed Wi-Fi state reaches the UI.
     */
    public void onWiFiDetailStateReceive(NetworkInfo.DetailedState detailedState) {
        if (ui != null) {
            if (detailedState != NetworkInfo.DetailedState.CONNECTED) {
                ui.onWiFiDetailStateReceive(detailedState);
            }
        }
    }

    public void onHomeNetworkDataChanged() {
        // The relays from here to onWiFiScanned copy ui to a local and forward only when it is
        // present, without catching exceptions from the UI.
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onHomeNetworkDataChanged();
        }
    }

    public void onMqttConnected() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onMqttConnected();
        }
    }

    public void onMqttDisconnected() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onMqttDisconnected();
        }
    }

    public void onGroupControllingTaskCompleted() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onGroupControllingTaskCompleted();
        }
    }

    public void controllerNetworkIsAbsent(Controller controller) {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.controllerNetworkIsAbsent(controller);
        }
    }

    public void needTurnOnWiFi() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.needTurnOnWiFi();
        }
    }

    public void onParamValueSentAndWaitingAnswer() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onParamValueSentAndWaitingAnswer();
        }
    }

    public void startWaitControllersSetHomeNetworkData() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.startWaitControllersSetHomeNetworkData();
        }
    }

    public void stopWaitControllersSetHomeNetworkData() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.stopWaitControllersSetHomeNetworkData();
        }
    }

    public void onWaitConnectionToControllerToSendData(ControllerIdentifier controllerIdentifier) {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onWaitConnectionToControllerToSendData(controllerIdentifier);
        }
    }

    public void onChannelValueSentAndWaitingAnswer() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onChannelValueSentAndWaitingAnswer();
        }
    }

    public void onFirmwareUpdatingStart(ControllerIdentifier identifier, int numberOfPackets) {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onFirmwareUpdatingStart(identifier, numberOfPackets);
        }
    }

    public void onFirmwareUpdatingPacketSent(ControllerIdentifier identifier, int numberOfPacket) {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onFirmwareUpdatingPacketSent(identifier, numberOfPacket + 1);
        }
    }

    public void onFirmwareUpdatingCompleted(ControllerIdentifier identifier, boolean success) {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onFirmwareUpdatingCompleted(identifier, success);
        }
    }

    public void onFirmwareUpdatingFailed(ControllerIdentifier identifier, byte failureId) {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onFirmwareUpdatingFailed(identifier, failureId);
        }
    }

    public void onWiFiScanned() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onWiFiScanned();
        }
    }

    @Override
    public void askApplyChangesFailedScenarios(Collection<String> groupKeys) {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.askApplyChangesFailedScenarios(groupKeys);
        }
    }

    @Override
    public void onTryChangeControllerParametersByUser(ControllerIdentifier controllerIdentifier, Map<Integer, Integer> paramIdsAndValues) {
        try {
            // The cast throws ClassCastException when the UI does not implement
            // ControllerParametersListener, and a null ui gives NullPointerException. Both are
            // logged and the event is dropped.
            ControllerParametersListener uiListener = (ControllerParametersListener) ui;
            uiListener.onTryChangeControllerParametersByUser(controllerIdentifier, paramIdsAndValues);
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog("Control onTryChangeControllerParametersByUser() Exception = " + exception);
        }
    }

    @Override
    public void onControllerFirmwareChanged(ControllerIdentifier updatedControllerIdentifier, int newFirmware) {
        // The log snapshot is refreshed before the UI hears about the new firmware.
        saveCommonInfoForLogs();
        try {
            ControllerParametersListener uiListener = (ControllerParametersListener) ui;
            uiListener.onControllerFirmwareChanged(updatedControllerIdentifier, newFirmware);
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog("Control onControllerFirmwareChanged() Exception = " + exception);
        }
    }

    public void onConnectedToAnyControllerOfSystem() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onConnectedToAnyControllerOfSystem();
        }
    }

    public void onDisconnectedFromAllControllersOfSystem() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onDisconnectedFromAllControllersOfSystem();
        }
    }

    /**
     * In a group-control state, nothing is shown while any controller of the last used control
     * group still has channels or a handshake. Otherwise the UI is told in any group state, or in
     * an individual state only when the disconnected controller is the active one.
     */
    public void onDisconnectedFromController(ControllerIdentifier controllerIdentifier) {
        if (ui != null) {
            AppState state = AppCore.getState();
            boolean isGroupControllingState = AppState.isGroupControllingState(state);
            if (isGroupControllingState) {
                if (isAnyControllerOfActiveGroupGetChannels() || isAnyControllerOfActiveGroupGetHandshake()) {
                    return;
                }
            }
            Controller activeController = ControllersManager.getInstance().getActiveController();
            boolean needSelectTab = isGroupControllingState
                    || (AppState.isIndividualControllingState(state) && activeController != null && activeController.getIdentifier().equals(controllerIdentifier));
            if (needSelectTab) {
                ui.onDisconnectedFromController(controllerIdentifier);
            }
        }
    }

    public void onDisconnectedFromControllerAfterSecondStepOfConnection(ControllerIdentifier controllerIdentifier) {
        speakAloudDisconnectionFromControllerIfNecessary(controllerIdentifier);
    }

    /**
     * Uses the controller's disconnected speech tag. Disabled speech or an empty tag means
     * silence, and the unforced call also respects the voice notifications preference.
     */
    private void speakAloudDisconnectionFromControllerIfNecessary(ControllerIdentifier controllerIdentifier) {
        if (ui != null) {
            boolean speechIsEnable = ControllersManager.getInstance().isSpeechEnable(controllerIdentifier);
            if (speechIsEnable) {
                String text = ControllersManager.getInstance().getSpeechTagDisconnected(controllerIdentifier);
                if (!text.equals("")) {
                    boolean needStatus = false;
                    speakAloudWithSuspendVoiceListening(text, needStatus);
                }
            }
        }
    }

    /**
     * In Decrypt mode the first step is reported to the UI as the second. In other modes the tab
     * is selected in group state when needUpdateBottomViewOfControlGroupStateOfFirstStep agrees.
     * In list or visual-group state it needs some controller that already has channels, and in
     * individual state this must be the active controller.
     */
    public void onConnectedToControllerFirstStep(ControllerIdentifier controllerIdentifier) {
        if (ui != null) {
            ModeType modeType = ControllersManager.getInstance().getMode().getType();
            if (modeType == ModeType.Decrypt) {
                ui.onConnectedToControllerSecondStep(controllerIdentifier);
            } else {
                Controller activeController = ControllersManager.getInstance().getActiveController();
                boolean someControllerOfActiveListHasChannels = ControllersManager.getInstance().isAnyControllerGetChannels();
                AppState state = AppCore.getState();
                boolean needSelectTab = (AppState.isGroupControllingState(state) && needUpdateBottomViewOfControlGroupStateOfFirstStep(controllerIdentifier))
                        || (AppState.isControllingListState(state) && someControllerOfActiveListHasChannels)
                        || (AppState.isVisualGroupState(state) && someControllerOfActiveListHasChannels)
                        || (AppState.isIndividualControllingState(state) && activeController != null && activeController.getIdentifier().equals(controllerIdentifier));
                if (needSelectTab) {
                    ui.onConnectedToControllerFirstStep(controllerIdentifier);
                }
            }
        }
    }

    /**
     * Decides whether a first-step connection should update the group view. No active system, or a
     * group already holding channels, gives false. No groups, no stored last group, or an empty
     * last group gives true; otherwise the answer is whether this controller is in that group. For
     * example, a last group covering controllers A and B, with no channels yet and an event for C,
     * gives false.
     */
    private boolean needUpdateBottomViewOfControlGroupStateOfFirstStep(ControllerIdentifier identifier) {
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (activeSystemKey.equals("")) {
            return false;
        }
        if (isAnyControllerOfActiveGroupGetChannels()) {
            return false;
        }
        int countOfGroups = ControlGroupManager.getInstance().getGroupsOfSystem(activeSystemKey).size();
        if (countOfGroups == 0) {
            return true;
        }
        String lastControlGroupKey = PreferencesHelper.getLastControlGroupKey(activeSystemKey);
        ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(activeSystemKey, lastControlGroupKey);
        if (controlGroup == null) {
            return true;
        }
        if (controlGroup.getItems().size() == 0) {
            return true;
        }
        Set<ControllerIdentifier> identifiers = ControlGroupItemHelper.getControllersIdentifiersOfItems(controlGroup.getItems());
        return identifiers.contains(identifier) == true;
    }

    /**
     * The active group is the last control group key stored in preferences for the active system.
     * Each missing piece along the way (system, groups, group, items) yields false.
     */
    private boolean isAnyControllerOfActiveGroupGetChannels() {
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (activeSystemKey.equals("")) {
            return false;
        }
        int countOfGroups = ControlGroupManager.getInstance().getGroupsOfSystem(activeSystemKey).size();
        if (countOfGroups == 0) {
            return false;
        }
        String lastControlGroupKey = PreferencesHelper.getLastControlGroupKey(activeSystemKey);
        ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(activeSystemKey, lastControlGroupKey);
        if (controlGroup == null) {
            return false;
        }
        if (controlGroup.getItems().size() == 0) {
            return false;
        }
        Set<ControllerIdentifier> identifiers = ControlGroupItemHelper.getControllersIdentifiersOfItems(controlGroup.getItems());
        return ControllersManager.getInstance().isAnyControllerOfCollectionGetChannels(identifiers);
    }

    /**
     * Same lookup as isAnyControllerOfActiveGroupGetChannels, but asks whether any of the group's
     * controllers has completed the handshake.
     */
    private boolean isAnyControllerOfActiveGroupGetHandshake() {
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (activeSystemKey.equals("")) {
            return false;
        }
        int countOfGroups = ControlGroupManager.getInstance().getGroupsOfSystem(activeSystemKey).size();
        if (countOfGroups == 0) {
            return false;
        }
        String lastControlGroupKey = PreferencesHelper.getLastControlGroupKey(activeSystemKey);
        ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(activeSystemKey, lastControlGroupKey);
        if (controlGroup == null) {
            return false;
        }
        if (controlGroup.getItems().size() == 0) {
            return false;
        }
        Set<ControllerIdentifier> identifiers = ControlGroupItemHelper.getControllersIdentifiersOfItems(controlGroup.getItems());
        return ControllersManager.getInstance().isAnyControllerOfCollectionGetHandshake(identifiers);
    }

    /**
     * List and visual-group states always select the tab. Group state needs a group controller
     * with channels, and individual state needs this to be the active controller.
     */
    private void onConnectedToControllerSecondStep(ControllerIdentifier controllerIdentifier) {
        if (ui != null) {
            Controller activeController = ControllersManager.getInstance().getActiveController();
            AppState state = AppCore.getState();
            boolean needSelectTab = (AppState.isGroupControllingState(state) && isAnyControllerOfActiveGroupGetChannels())
                    || AppState.isControllingListState(state)
                    || AppState.isVisualGroupState(state)
                    || (AppState.isIndividualControllingState(state) && activeController != null && activeController.getIdentifier().equals(controllerIdentifier));
            if (needSelectTab) {
                ui.onConnectedToControllerSecondStep(controllerIdentifier);
            }
        }
    }

    /**
     * On the first second-step connection the view is updated as usual. With speech enabled and a
     * non-empty connected tag, that tag is then spoken unforced.
     */
    public void onConnectedToControllerSecondStepFirstTime(ControllerIdentifier controllerIdentifier) {
        onConnectedToControllerSecondStep(controllerIdentifier);
        if (ui != null) {
            boolean speechEnable = ControllersManager.getInstance().isSpeechEnable(controllerIdentifier);
            if (speechEnable) {
                String text = ControllersManager.getInstance().getSpeechTagConnected(controllerIdentifier);
                if (!text.equals("")) {
                    boolean needStatus = false;
                    speakAloudWithSuspendVoiceListening(text, needStatus);
                }
            }
        }
    }

    /**
     * Replays the controller's current state to a freshly selected tab. Connected with channels
     * shows the second step, and active without channels shows the first step. In both cases the
     * controller is then marked EnableUnchecked and its present channels are pushed to each
     * subscribed listener. Otherwise the tab shows disconnected and the controller is marked
     * Disable. Listener updates happen only when both the listeners and the controller are found.
     */
    @Override
    public void onControllerTabSelected(ControllerIdentifier controllerIdentifier) {
        if (ui == null) {
            return;
        }
        LinkedHashSet<OnChannelsAndParamsChangeListener> listeners = ControllersManager.getInstance().getUiListenerOfController(controllerIdentifier);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (ControllersManager.getInstance().isControllerActiveAndGotChannels(controllerIdentifier)) {
            ui.onConnectedToControllerSecondStep(controllerIdentifier);
            if (listeners != null && controller != null) {
                ui.onControllerStateChanged(controller, NetworkDevice.State.EnableUnchecked);
                Map<ControllerIdentifier, ArrayList<Channel>> channelsChanged = new HashMap<ControllerIdentifier, ArrayList<Channel>>();
                channelsChanged.put(controller.getIdentifier(), controller.getChannels());
                for (OnChannelsAndParamsChangeListener listener : listeners) {
                    ui.onChannelsValuesChanged(listener, channelsChanged);
                }
            }
        } else {
            if (ControllersManager.getInstance().isControllerActive(controllerIdentifier)) {
                ui.onConnectedToControllerFirstStep(controllerIdentifier);
                if (listeners != null && controller != null) {
                    ui.onControllerStateChanged(controller, NetworkDevice.State.EnableUnchecked);
                    Map<ControllerIdentifier, ArrayList<Channel>> channelsChanged = new HashMap<ControllerIdentifier, ArrayList<Channel>>();
                    channelsChanged.put(controller.getIdentifier(), controller.getChannels());
                    for (OnChannelsAndParamsChangeListener listener : listeners) {
                        ui.onChannelsValuesChanged(listener, channelsChanged);
                    }
                }
            } else {
                ui.onDisconnectedFromController(controllerIdentifier);
                if (listeners != null && controller != null) {
                    ui.onControllerStateChanged(controller, NetworkDevice.State.Disable);
                }
            }
        }
    }

    //=================================================================
    //  voice commands
    //=================================================================


    @Override
    public void toggleVoiceControlState(boolean fromWidget, IUserNotificator mUserNotificator) {
        // A listener that is listening or suspended is stopped and marked as stopped by the user.
        // Otherwise listening starts with this singleton as the callback, and the widget flag
        // records where the request came from. The notificator is stored in both cases.
        boolean isCommandsListenerRunning =
                VoiceCommandsListener.getInstance().isListeningOrSuspended();

        if (isCommandsListenerRunning) {
            VoicePreferencesHelper.setWasStopByUser(true);
            VoiceCommandsListener.getInstance().stopListening();
            mVoiceListeningFromWidget = false;
        } else {
            VoicePreferencesHelper.setWasStopByUser(false);
            VoiceCommandsListener.getInstance().startListening(control);
            mVoiceListeningFromWidget = fromWidget;
        }

        this.mUserNotificator = mUserNotificator;
    }

    @Override
    public void stopVoiceControlByUser() {
        // Unlike stopVoiceListening, this neither marks the stop as made by the user nor updates
        // the UI or the widget.
        VoiceCommandsListener.getInstance().stopListening();
    }

    /**
     * UI and widget are notified in separate try blocks, so a failure in one does not keep the
     * other from updating; the suspend and stop methods below do the same.
     */
    public void onVoiceListeningStart() {
        try {
            if (ui != null) {
                ui.onVoiceListeningStart();
            }
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("Control onVoiceListeningStart() Exception = " + e);
        }

        try {
            WidgetVoiceListener.getInstance().onStartListening();
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("Control onVoiceListeningStart() widget Exception = " + e);
        }
    }

    public void onVoiceListeningStop() {
        try {
            if (ui != null) {
                ui.onVoiceListeningStop();
            }
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("Control onVoiceListeningStart() Exception = " + e);
        }

        try {
            WidgetVoiceListener.getInstance().onStopListening();
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("Control onVoiceListeningStop() widget Exception = " + e);
        }
    }

    public void onVoiceListeningSuspend() {
        try {
            if (ui != null) {
                ui.onSuspendVoiceListening();
            }
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("Control onVoiceListeningStart() Exception = " + e);
        }

        try {
            WidgetVoiceListener.getInstance().onSuspendListening();
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("Control onVoiceListeningStart() widget Exception = " + e);
        }
    }

    @Override
    public void onVoiceCommand(final String voiceCommandData) {
        // Handles one recognised phrase on a daemon thread. In one-attempt mode, or when listening
        // came from the widget, listening stops first. The phrase is resolved against all systems
        // when it came from the widget, otherwise against the active system only.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                //stop listening here in case of 1-attempt or listening from widget
                if (PreferencesHelper.isVoiceControlOneAttempt() || mVoiceListeningFromWidget) {
                    stopVoiceListening();
                }

                ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getActiveSystem();
                String activeSystemKey = system == null ? "" : system.getKey();
                List<VoiceControlCommand> voiceCommands;
                if (mVoiceListeningFromWidget) {
                    //get voice commands from all systems
                    voiceCommands = VoiceAssistant.getVoiceControlCommandByFullVoiceData_AllSystems(voiceCommandData);
                } else {
                    //get voice commands for active system
                    voiceCommands = VoiceAssistant.getVoiceControlCommandByFullVoiceData(activeSystemKey, voiceCommandData);
                }

                // A single failed result means the whole phrase was not understood, and an error
                // is shown unless the phrase is empty. With several results, failed ones are
                // skipped silently; for example, two results where one failed run only the other.
                if (voiceCommands.size() == 1 && VoiceAssistant.isControlCommandFailed(voiceCommands.iterator().next())) {   // there is an error
                    if (!voiceCommandData.equals("")) {
                        String failDescription = VoiceAssistant.getFailDescription(voiceCommands.iterator().next().getFailCode());
                        MivoLinLogWriter.getInstance().addLog("Control onVoiceCommand() voiceCommandData = " + voiceCommandData + ", " + failDescription);

                        onVoiceCommandError(failDescription, voiceCommandData);
                        VoiceCommandsListener.getInstance().resetPartialResults();
                    }
                } else {
                    //commands without fail
                    VoiceControlCommand lastFixedCommand = null;
                    for (VoiceControlCommand command : voiceCommands) {
                        if (!VoiceAssistant.isControlCommandFailed(command)) {
                            // App-level commands are handled here. A close command turns the UI
                            // off and returns at once, so later commands, the partial-results
                            // reset and the final selection are all skipped.
                            if (VoiceAppCommandsHelper.isCommandOfApp(command.getCommandData().getCommandKey())) {
                                handleCommandOfAppControl(command);
                                if (VoiceAppCommandsHelper.isCommandOfAppClose(command.getCommandData().getCommandKey())) {
                                    return;
                                }
                            } else {
                                // From the widget, every command goes to WidgetCommandExecutor,
                                // which also stops listening. lastFixedCommand is never set on
                                // this path, so no controller or group gets selected afterwards.
                                if (mVoiceListeningFromWidget) {
                                    sendVoiceCommandFromWidget(command, voiceCommandData, mUserNotificator);
                                } else {
                                    ControllersSystem_v2 systemOfCommand = ControllersSystemsManager.getInstance().getSystemByKey(command.getSystemKey());
                                    if (systemOfCommand == null) {
                                        continue;
                                    }

                                    //check if user is connected to the system of the command
                                    if (!activeSystemKey.equals(systemOfCommand.getKey())) {
                                        String errorTitle = VoiceAssistant.getFailDescription_Common();
                                        String errorMessage = AppCore.getContext().getString(R.string.voice_error_message_not_connected_to_the_system, systemOfCommand.getName());
                                        onVoiceCommandError(errorTitle, errorMessage);
                                        continue;
                                    }

                                    // Only commands handed to sendControlCommandToModel become
                                    // lastFixedCommand, so the selection below follows the last
                                    // one handed on.
                                    sendControlCommandToModel(command, voiceCommandData);
                                    lastFixedCommand = command;
                                }
                            }
                        }
                    }

                    //после распознавания голосовой команды сбрасываем результаты предыдущего распознавания,
                    //чтобы при последующих окончаниях речи, в результат не попала предыдущая сказанная фраза
                    VoiceCommandsListener.getInstance().resetPartialResults();


                    //After execution of the last command (in case of a list of commands or a single command)
                    //set active controller or control group on UI (if necessary)
                    if (lastFixedCommand != null) {
                        setActiveByVoiceCommandControllerOrControlGroupIfNecessary(lastFixedCommand);
                    }
                }

            }
        }).start();
    }

    /**
     * Only the close command has an effect here: the UI is switched off if it is present.
     */
    private void handleCommandOfAppControl(VoiceControlCommand nextCommand) {
        if (ui != null && VoiceAppCommandsHelper.isCommandOfAppClose(nextCommand.getCommandData().getCommandKey())) {
            try {
                ui.off();
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog("Control handleCommandOfAppControl() Exception = " + e);
            }
        }
    }

    /**
     * Selects the command's controller in the UI when the command names one, otherwise its control
     * group when that key still resolves. With neither, or with no UI, nothing changes, and any
     * exception is logged.
     */
    private void setActiveByVoiceCommandControllerOrControlGroupIfNecessary(VoiceControlCommand lastFixedCommand) {
        try {
            VoiceCommandData lastFixedCommandData = lastFixedCommand.getCommandData();

            //set active controller or control group to UI (if necessary)
            ControllerIdentifier lastFixedCommandControllerIdentifier = lastFixedCommandData == null ? ControllerIdentifierUtils.createUndefined() : lastFixedCommandData.getControllerIdentifier();
            String lastFixedCommandGroupKey = lastFixedCommandData == null ? "" : lastFixedCommandData.getControlGroupKey();
            if (lastFixedCommandControllerIdentifier.isUndefined() && lastFixedCommandGroupKey.equals("")) {
                return;
            }

            if (ui != null) {
                if (!lastFixedCommandControllerIdentifier.isUndefined()) {
                    ui.setActiveController(lastFixedCommandControllerIdentifier);
                } else if (!lastFixedCommandGroupKey.equals("")) {
                    ControlGroup_v2 lastFixedCommandGroup = ControlGroupManager.getInstance().getGroupByKey(lastFixedCommandGroupKey);
                    if (lastFixedCommandGroup != null) {
                        ui.setActiveControlGroup(lastFixedCommandGroup.getKey());
                    }
                }
            }
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("Control setActiveByVoiceCommandControllerOrControlGroupIfNecessary() Exception = " + e);
        }
    }

    /**
     * Re-checks the command before sending. Its system must exist and be the active one, and the
     * controller is looked up first, the group only when no controller matches. An inactive
     * controller is reported by alias. Channel number -1 and parameter number -1 mean not set, so
     * the target is a channel, else a parameter, else the whole controller. Each send is preceded
     * by a user notification.
     */
    private void sendControlCommandToModel(VoiceControlCommand command, String voiceCommandData) {
        try {
            VoiceCommandData nextCommandFullData = command.getCommandData();
            MivoLinLogWriter.getInstance().addLog("Control sendControlCommandToModel() command: systemKey = " + command.getSystemKey()
                    + ", controllerIdInDb = " + nextCommandFullData.getControllerIdentifier()
                    + ", groupKey = " + nextCommandFullData.getControlGroupKey()
                    + ", channelNumber = " + nextCommandFullData.getChannelNumber()
                    + ", paramNumber = " + nextCommandFullData.getParamNumber()
                    + ", commandKey = " + nextCommandFullData.getCommandKey()
                    + ", value = " + nextCommandFullData.getValue());

            ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(command.getSystemKey());
            if (system == null) {
                MivoLinLogWriter.getInstance().addLog("Control sendControlCommandToModel() system is NULL for systemKey = " + command.getSystemKey());
                onVoiceCommandError(VoiceAssistant.getFailDescription_Common(), "");
                return;
            }

            if (mVoiceListeningFromWidget) {
                sendVoiceCommandFromWidget(command, voiceCommandData, mUserNotificator);
            } else {
                //check if user is connected to the system of the command
                if (!ControllersSystemsManager.getInstance().getActiveSystemKey().equals(system.getKey())) {
                    String errorTitle = VoiceAssistant.getFailDescription_Common();
                    String errorMessage = AppCore.getContext().getString(R.string.voice_error_message_not_connected_to_the_system, system.getName());
                    onVoiceCommandError(errorTitle, errorMessage);
                    return;
                }

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(command.getCommandData().getControllerIdentifier());
                ControlGroup_v2 controlGroup = null;
                if (controller == null) {
                    controlGroup = ControlGroupManager.getInstance().getGroupByKey(command.getCommandData().getControlGroupKey());
                }
                if (controller == null && controlGroup == null) {
                    MivoLinLogWriter.getInstance().addLog("Control sendControlCommandToModel() controller and controlGroup are NULL for controllerIdInDb = " + command.getCommandData().getControllerIdentifier() + " and controlGroupKey = " + command.getCommandData().getControlGroupKey());
                    onVoiceCommandError(VoiceAssistant.getFailDescription_Common(), "");
                    return;
                }

                if (controlGroup != null) {//send command to group
                    notifyUserVoiceCommandGroup(voiceCommandData, controlGroup, nextCommandFullData.getCommandKey(), nextCommandFullData.getValue());
                    sendVoiceCommandOfControlGroup(controlGroup, nextCommandFullData.getCommandKey(), nextCommandFullData.getValue());
                } else if (controller != null) {//send command to controller

                    if (!ControllersManager.getInstance().isControllerActive(controller.getIdentifier())) {
                        // An exception from a missing UI lands in the outer catch; either way
                        // nothing is sent to an inactive controller.
                        ui.notifyUserNotConnectedToController(controller.getAlias());
                        return;
                    }

                    if (command.getCommandData().getChannelNumber() != -1) {
                        notifyUserVoiceCommandChannel(voiceCommandData, controller, command.getCommandData().getChannelNumber(), nextCommandFullData.getCommandKey(), nextCommandFullData.getValue());
                        sendVoiceCommandOfControllerChannel(controller, command.getCommandData().getChannelNumber(), nextCommandFullData.getCommandKey(), nextCommandFullData.getValue());
                    } else if (command.getCommandData().getParamNumber() != -1) {

                        notifyUserVoiceCommandParam(voiceCommandData, controller, command.getCommandData().getParamNumber(), nextCommandFullData.getCommandKey(), nextCommandFullData.getValue());
                        sendVoiceCommandOfControllerParam(controller, command.getCommandData().getParamNumber(), nextCommandFullData.getCommandKey(), nextCommandFullData.getValue());
                    } else {
                        notifyUserVoiceCommandController(voiceCommandData, controller, nextCommandFullData.getCommandKey(), nextCommandFullData.getValue());
                        sendVoiceCommandOfController(controller, nextCommandFullData.getCommandKey(), nextCommandFullData.getValue());
                    }
                }
            }

        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("Control sendControlCommandToModel() Exception = " + e);
        }

    }

    /**
     * Execution goes to WidgetCommandExecutor with the stored notificator, then the user is told
     * what ran, then listening stops. A widget session therefore ends after its first executed
     * command.
     */
    private void sendVoiceCommandFromWidget(VoiceControlCommand command, String fullVoiceCommandData, IUserNotificator userNotificator) {
        MivoLinLogWriter.getInstance().addLog("Control sendVoiceCommandFromWidget() command: systemKey = " + command.getSystemKey()
                + ", controllerIdInDb = " + command.getCommandData().getControllerIdentifier()
                + ", groupKey = " + command.getCommandData().getControlGroupKey()
                + ", channelNumber = " + command.getCommandData().getChannelNumber()
                + ", paramNumber = " + command.getCommandData().getParamNumber()
                + ", commandKey = " + command.getCommandData().getCommandKey()
                + ", value = " + command.getCommandData().getValue());


        WidgetCommandExecutor.getInstance().executeVoiceCommand(command, userNotificator);
        notifyUserWidgetVoiceCommand(command, fullVoiceCommandData);

        stopVoiceListening();
    }

    /**
     * Builds the target description the same way as the in-app path, trying the controller first
     * and the control group only when no controller matches.
     */
    private void notifyUserWidgetVoiceCommand(VoiceControlCommand command, String fullVoiceCommandData) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(command.getCommandData().getControllerIdentifier());
        ControlGroup_v2 controlGroup = null;
        if (controller == null) {
            controlGroup = ControlGroupManager.getInstance().getGroupByKey(command.getCommandData().getControlGroupKey());
        }
        if (controller == null && controlGroup == null) {
            MivoLinLogWriter.getInstance().addLog("Control notifyUserWidgetVoiceCommand() controller and controlGroup are NULL for controllerIdInDb = " + command.getCommandData().getControllerIdentifier() + " and controlGroupKey = " + command.getCommandData().getControlGroupKey());
            onVoiceCommandError(VoiceAssistant.getFailDescription_Common(), "");
            return;
        }

        VoiceCommandData widgetNextCommandFullData = command.getCommandData();
        if (controlGroup!= null) {
            // notify about command execution to user
            notifyUserVoiceCommandGroup(fullVoiceCommandData, controlGroup, widgetNextCommandFullData.getCommandKey(), widgetNextCommandFullData.getValue());
        } else if (controller != null) {
            // notify about command execution to user
            if (command.getCommandData().getChannelNumber() != -1) {
                notifyUserVoiceCommandChannel(fullVoiceCommandData, controller, command.getCommandData().getChannelNumber(), widgetNextCommandFullData.getCommandKey(), widgetNextCommandFullData.getValue());
            } else if (command.getCommandData().getParamNumber() != -1) {
                notifyUserVoiceCommandParam(fullVoiceCommandData, controller, command.getCommandData().getParamNumber(), widgetNextCommandFullData.getCommandKey(), widgetNextCommandFullData.getValue());
            } else {
                notifyUserVoiceCommandController(fullVoiceCommandData, controller, widgetNextCommandFullData.getCommandKey(), widgetNextCommandFullData.getValue());
            }
        }
    }

    private void notifyUserVoiceCommandGroup(String voiceCommandData, ControlGroup_v2 controlGroup, String commandKey, int value) {
        String targetName = controlGroup.getName();
        notifyUserVoiceCommand(voiceCommandData, targetName, commandKey, value);
    }

    private void notifyUserVoiceCommandController(String voiceCommandData, NetworkDevice controller, String commandKey, int value) {
        String targetName = controller.getAlias();
        notifyUserVoiceCommand(voiceCommandData, targetName, commandKey, value);
    }

    /**
     * A missing channel leaves only the alias followed by a space as the target name.
     */
    private void notifyUserVoiceCommandChannel(String voiceCommandData, NetworkDevice controller, int channelNumber, String commandKey, int value) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        String targetName = controller.getAlias() + " " + (channel == null ? "" : channel.getName());

        notifyUserVoiceCommand(voiceCommandData, targetName, commandKey, value);
    }

    private void notifyUserVoiceCommandParam(String voiceCommandData, Controller controller, int paramNumber, String commandKey, int value) {
        ControllersParameter parameter = controller.getParam(paramNumber);
        String targetName = controller.getAlias() + " " + (parameter == null ? "" : parameter.getTitle());

        notifyUserVoiceCommand(voiceCommandData, targetName, commandKey, value);
    }

    /**
     * Joins target, command name and value, followed by the original phrase in parentheses; a
     * negative value or an unknown command key adds an empty part. For example, target "Gate", an
     * unknown key, value 50 and phrase "open gate" give "Gate  50", two line breaks, then "(open
     * gate)".
     */
    private void notifyUserVoiceCommand(String voiceCommandData, String targetName, String commandKey, int value) {
        ChannelCommandType commandType = ChannelCommandType.getTypeByKey(commandKey);
        String additionalInfo = targetName + " " + (commandType == null ? "" : commandType.getName()) + " " + (value >= 0 ? String.valueOf(value) : "")
                + "\n\n(" + voiceCommandData + ")";
        try {
            ui.notifyUserVoiceCommand(additionalInfo);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control notifyUserVoiceCommand() Exception = " + e);
        }
    }

    /**
     * The command key must be one that the group's type allows. Channel values come from
     * ControlGroupHelper and go to the model as a group change for that group's system.
     */
    private void sendVoiceCommandOfControlGroup(ControlGroup_v2 controlGroup, String commandKey, int value) {
        if (!ControlGroupHelper.getAllCommandsKeysByControlGroupType(controlGroup.getType()).contains(commandKey)) {
            MivoLinLogWriter.getInstance().addLog("Control sendVoiceCommandOfControlGroup() failed command for controlGroupType, controlGroupType = " + controlGroup.getType() + ", commandKey = " + commandKey);
            return;
        }

        Map<Integer, Integer> channelsValuesOfGroup = ControlGroupHelper.getChannelsValues(controlGroup, commandKey, value);

        ((ControlGroupChannelsListener) model).onControlGroupChannelsValuesChanged(controlGroup.getSystemKey(), controlGroup.getKey(), channelsValuesOfGroup);
    }

    /**
     * The key must be allowed for the controller's type and mode. The helper turns key and value
     * into channel values, which the model applies as a direct change.
     */
    private void sendVoiceCommandOfController(Controller controller, String commandKey, int value) {
        if (!ControllersHelper.getCommandsKeysOfControllerByControllerTypeAndMode(controller).contains(commandKey)) {
            MivoLinLogWriter.getInstance().addLog("Control sendVoiceCommandOfController() failed command for controller, controllerType = " + controller.getType() + ", commandKey = " + commandKey);
            return;
        }

        Map<Integer, Integer> channelsValuesOfController = ControllersHelper.getChannelsValuesOfController(controller, commandKey, value);

        ((IDirectControlListener) model).onChannelsValuesChanged(controller.getIdentifier(), channelsValuesOfController);
    }

    //--- Voice commands ---
    /**
     * Private.
     */
    private void sendVoiceCommandOfControllerChannel(final Controller controller, final int channelNumber, final String commandKey, int outModeOutValue) {
        // Fails quietly, with a log entry only, when the channel is missing or the key is not
        // allowed for it. The value is chosen by key: OutOn 1, OutOff 0, OutSetValue the spoken
        // value, OutOpen 100, OutClose 25, and any other allowed key 0. The channel number is
        // narrowed to a byte for the model call.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (null == channel) {
            MivoLinLogWriter.getInstance().addLog("Control sendVoiceCommandOfControllerChannel() channel is NULL");
            return;
        }
        if (!ControllersHelper.getCommandsKeysOfControllerChannelByControllerTypeAndMode(controller, channel)
                .contains(commandKey)) {
            MivoLinLogWriter.getInstance().addLog("Control sendVoiceCommandOfControllerChannel() failed command for controller channel, controllerType = " +
                                                   controller.getType() + ", channelNumber = " + channelNumber + ", commandKey = " + commandKey);
            return;
        }
        //==> prepare channel value
        int channelValue = 0;
        if (commandKey.equals(ChannelCommandType.OutOn.toString()))
            channelValue = 1;
        else if (commandKey.equals(ChannelCommandType.OutOff.toString()))
            channelValue = 0;
        else if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            channelValue = outModeOutValue;
        else if (commandKey.equals(ChannelCommandType.OutOpen.toString()))
            channelValue = 100;
        else if (commandKey.equals(ChannelCommandType.OutClose.toString()))
            channelValue = 25;
        ((IDirectControlListener) model).onChannelValueChanged(
                controller.getIdentifier(),
                (byte) channelNumber, channelValue);
    }

    /**
     * Private.
     */
    private void sendVoiceCommandOfControllerParam(final Controller controller, int paramNumber, String commandKey, int outModeInValue) {
        // The value comes from ControllersHelper for this parameter, key and spoken value.
        // VALUE_UNDEFINED aborts; otherwise a one-entry map of parameter number to value goes to
        // the model.
        ControllersParameter param = controller.getParam(paramNumber);
        if (null == param) {
            MivoLinLogWriter.getInstance().addLog("Control sendVoiceCommandOfControllerParam() param is NULL");
            return;
        }
        if (!ControllersHelper.getCommandsKeysOfControllerParamByControllerTypeAndMode(controller, param)
                .contains(commandKey)) {
            MivoLinLogWriter.getInstance().addLog("Control sendVoiceCommandOfControllerParam() failed command for controller channel, controllerType = " +
                    controller.getType() + ", paramNumber = " + paramNumber + ", commandKey = " + commandKey);
            return;
        }
        //--- calculate paramValue ---
        int paramValue = ControllersHelper.getParamValueOfController(controller, paramNumber, commandKey, outModeInValue);
        if (paramValue == ControllersParametersHelper.VALUE_UNDEFINED) {
            MivoLinLogWriter.getInstance().addLog("Control sendVoiceCommandOfControllerParam() failed command, because paramValue is undefined");
            return;
        }
        //--- create map ---
        Map<Integer, Integer> paramsNumbersAndValues = new HashMap<>();
        paramsNumbersAndValues.put(paramNumber, paramValue);
        //--- call model ---
        ((IDirectControlListener) model).onParamValueChanged(controller.getIdentifier(), paramsNumbersAndValues);
    }

    /**
     * Private.
     * @param errorTitle
     * @param errorMessage
     */
    private void onVoiceCommandError(final String errorTitle, final String errorMessage) {
        // Joins title and message with CR LF, so an empty message leaves just the title and the
        // line break. The UI is called without a null check, and failures are only logged.
        String error = errorTitle + "\r\n" + errorMessage;
        try {
            ui.notifyUserVoiceCommandError(error);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("Control onVoiceCommandError() Exception = " + ex);
        }
    }

    /**
     * Refreshes the log snapshot, deletes the controllers' voice tags, then rewrites the scenarios
     * that used them.
     */
    public void onControllersRemoved(Collection<ControllerIdentifier> controllersIdentifiers, String voiceMessageTextToSpeakAloud) {
        saveCommonInfoForLogs();
        //--- voice tags of removed controllers ---
        removeVoiceTagsOfControllersAndItsChildrenEntitiesFromDb(controllersIdentifiers);
        //--- config entities of controllers ---
        removeControllersAndItsChildrenEntitiesFromConfigDb(controllersIdentifiers, voiceMessageTextToSpeakAloud);
    }

    /**
     * Private.
     * @param controllersIdentifiers
     */
    private void removeVoiceTagsOfControllersAndItsChildrenEntitiesFromDb(Collection<ControllerIdentifier> controllersIdentifiers) {
        VoiceDBManager.getInstance().removeControllersAndItsChildrenEntitiesFromDb(controllersIdentifiers);
    }

    /**
     * Private.
     * @param controllersIdentifiers
     * @param voiceMessageTextToSpeakAloud
     */
    private void removeControllersAndItsChildrenEntitiesFromConfigDb(Collection<ControllerIdentifier> controllersIdentifiers, String voiceMessageTextToSpeakAloud) {
        //--> get affected scenarios titles
        LinkedHashSet<String> scenariosTitles =
                ConfigManager.getInstance()
                        .getScenariosTitlesByControllersUids(controllersIdentifiers);
        //--> replace entities in scenarios by undefined controller
        ConfigManager.getInstance()
                .replaceControllersAndItsChildrenEntitiesInScenariosByUndefinedController(
                        controllersIdentifiers, voiceMessageTextToSpeakAloud);
        //--> need notify user only if has affected scenarios !
        MainUiControllersListener ui = this.ui;
        // The titles were collected before the replace call, so they name the scenarios that still
        // referenced the removed controllers. The user is asked to check them only when there is
        // at least one and a UI is present.
        if (scenariosTitles.size() > 0 && ui != null)
            ui.needCheckScenariosByUser(scenariosTitles);
    }

    public void onControlGroupsRemoved(Collection<String> controlGroupsKeys) {
        // !!! Do not clear controlGroupsKeys here !!!
        //--- voice tags of removed control groups ---
        removeVoiceTagsOfControlGroupsFromDb(controlGroupsKeys);
        //--- config entities of control groups ---
        removeControlGroupsFromConfigDb(controlGroupsKeys);
    }

    /**
     * Private.
     * @param controlGroupsKeys
     */
    private void removeVoiceTagsOfControlGroupsFromDb(Collection<String> controlGroupsKeys) {
        // Voice tags are removed first; then the scenarios that reference these groups are looked
        // up for the user to check.
        VoiceDBManager.getInstance().removeControlGroups(controlGroupsKeys);
    }

    /**
     * Private.
     * @param controlGroupsKeys
     */
    private void removeControlGroupsFromConfigDb(Collection<String> controlGroupsKeys) {
        //--> get affected scenarios titles
        LinkedHashSet<String> scenariosTitles =
                ConfigManager.getInstance()
                        .getScenariosTitlesByControlGroupsKeys(controlGroupsKeys);
        //--> need notify user only if has affected scenarios !
        if (scenariosTitles.size() > 0)
            ui.needCheckScenariosByUser(scenariosTitles);
    }

    @Override
    public ArrayList<String> getFailedScenariosTitlesAfterChangeControllerParams(ControllerIdentifier identifier, Map<Integer, Integer> updatedParams) {
        //--- get controller ---
        Controller old_controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);
        // An unknown controller affects no scenarios, so an empty list comes back.
        if (null == old_controller)
            return new ArrayList<>();
        //===> calculate changed keys of Controller entities by updated Controller params >>>
        //--- get key of entities by configs keys ---
        LinkedHashMap<String, HashSet<String>> entitiesKeysByConfigsKeys = ConfigManager.getInstance().getKeysOfControllerEntitiesByScenariosKeys(old_controller);
        //--- copy controller ---
        NetworkDevice network_device = new NetworkDevice();
        // The copy is rebuilt from the type's default channels and parameters plus the
        // controller's MAC and identity, and then the proposed parameters are applied to it.
        // Comparing it with the stored controller gives the entity keys the change would alter.
        network_device.setType(old_controller.getType());
        network_device.setChannels(ControllersChannelsBuilder.buildDefaultChannels(old_controller.getType()));
        network_device.setParameters(ControllerParametersBuilder.build(old_controller.getType()));
        network_device.setMAC(old_controller.getMAC());
        MivoLinLogWriter.getInstance().addLog("Control getFailedScenariosTitlesAfterChangeControllerParams() call new Controller()");
        Controller new_controller = new Controller(
                network_device,
                old_controller.getIdentifier(),
                old_controller.getHomeNetworkSsidHash(),
                old_controller.getHomeNetworkPasswordHash(),
                old_controller.getHomeNetworkData(),
                old_controller.getPartnerId(),
                old_controller.getMacNetInterface());
        //--- update params in the copy controller ---
        ControllersHelper.setParametersToController(new_controller, updatedParams);
        //--- get changed entities of controller by configs keys ---
        HashSet<String> changedControllerEntitiesKeys =
                ControllersHelper.getKeysOfDifferentEntities(old_controller, new_controller);
        // A scenario fails when any of its entity keys is among the changed ones. For example,
        // with S1 using keys {a, b}, S2 using {c} and changed keys {b}, only S1's title is
        // returned.
        LinkedHashSet<String> failedConfigKeys = new LinkedHashSet<>();
        for (String configKey : entitiesKeysByConfigsKeys.keySet()) {
            for (String changedKey : changedControllerEntitiesKeys) {
                if (entitiesKeysByConfigsKeys.get(configKey).contains(changedKey)) {
                    failedConfigKeys.add(configKey);
                    break;
                }
            }
        }
        //<=== calculate changed entities of Controller by updated Controller params <<<
        return ScenarioManager.getInstance().getScenariosTitlesByKeys(failedConfigKeys);
    }

    /**
     * The snapshot is refreshed and the new controller's voice tags are added on a daemon thread,
     * so the caller does not wait for the voice database.
     */
    public void onControllerAdded(Controller newController) {
        saveCommonInfoForLogs();
        //--- voice tags ---
        addControllerToVoiceDbInNewThread(newController);
    }

    /**
     * Private.
     * @param newController
     */
    private void addControllerToVoiceDbInNewThread(final Controller newController) {
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                VoiceData.addController(newController);
            }
        }).start();
    }

    public void onControlGroupCreated(String newControlGroupKey) {
        //--- voice tags ---
        addGroupToVoiceDb(newControlGroupKey);
    }

    /**
     * Private.
     * @param newControlGroupKey
     */
    private void addGroupToVoiceDb(final String newControlGroupKey) {
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                VoiceData.addNewControlGroup(newControlGroupKey);
            }
        }).start();
    }

    //--- speech ---
    /**
     * Speak aloud.
     * @param text
     * @param isNeedForceSpeakAloud - determines do we notify user forced or not.
     */
    private void speakAloudWithSuspendVoiceListening(String text, boolean isNeedForceSpeakAloud) {
        // A forced call ignores the voice notifications preference, while an unforced one is
        // dropped when that preference is off. Without a UI nothing is spoken here.
        if (!isNeedForceSpeakAloud && !PreferencesHelper.isVoiceNotificationsEnable())
            return;
        if (null != ui)
            ui.speakAloud(text);
    }

    /**
     * Clears the pending notification texts before telling the UI that speaking stopped.
     */
    public void onStopSpeaking() {
        clearTextForSpeakAloud();
        if (null != ui)
            ui.onStopSpeaking();
    }

    /**
     * Clear text for speaking aloud.
     */
    private void clearTextForSpeakAloud() {
        synchronized (TEXTS_FOR_SPEAK_ALOUD) {
            TEXTS_FOR_SPEAK_ALOUD.clear();
        }
    }

    /**
     * In one-attempt mode, or when listening came from the widget, an error ends listening;
     * otherwise listening is suspended and then restarted.
     */
    public void onErrorVoiceListening() {
        if (PreferencesHelper.isVoiceControlOneAttempt() ||
            mVoiceListeningFromWidget) {
            stopVoiceListening();
            return;
        }
        //suspend listening
        suspendVoiceListening();
    }

    /**
     * Marking the stop as made by the user keeps the restart in suspendVoiceListening from
     * reviving listening. Listener, UI and widget are then stopped in that order, with UI and
     * widget failures logged separately.
     */
    private void stopVoiceListening() {
        //set flag it was stopping by user
        VoicePreferencesHelper.setWasStopByUser(true);
        //--- model ---
        VoiceCommandsListener.getInstance().stopListening();
        //--- UI ---
        try {
            if (null != ui)
                ui.onVoiceListeningStop();
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("Control stopVoiceListening() ui Exception = " + ex);
        }
        //--- Widget ---
        try {
            WidgetVoiceListener.getInstance().onStopListening();
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("Control stopVoiceListening() widget Exception = " + ex);
        }
    }

    /**
     * Private.
     */
    private void suspendVoiceListening() {
        //notify voiceListener about suspending
        VoiceCommandsListener.getInstance().setSuspendNextStartListening(true);
        //update UI
        if (null != ui)
            ui.onSuspendVoiceListening();
        //runnable for resuming listening
        DaemonThread daemonThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A 0 ms sleep adds no real delay; the restart check follows as soon as this
                    // thread runs.
                    Thread.sleep(0L);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                //restart listening if it was not stopped by user
                if (!VoicePreferencesHelper.wasStopByUser() &&
                        null != ui) {
                    // Restarts only if the user has not stopped listening meanwhile and a UI
                    // exists to restart it.
                    ui.restartVoiceListening();
                }
            }
        });
        daemonThread.start();
    }

    @Override
    public void notifyUserVoiceNotificationsAreDisabled() {
        if (null != ui)
            ui.notifyUserVoiceNotificationsAreDisabled();
    }

    public void defaultLanguageNotAvailableForSpeech() {
        //return if has been already notification
        if (wasNotifDefLanguageNotAvailableForSpeech)
            return;
        // The flag is set before the UI call, so the notice is attempted at most once per process,
        // even if ui is null and the call fails.
        wasNotifDefLanguageNotAvailableForSpeech = true;
        Locale locale = Locale.getDefault();
        String defLanguage =  locale.getDisplayLanguage();
        MivoLinLogWriter.getInstance().addLog("Control defaultLanguageNotAvailableForSpeech() defaultLanguage = " + defLanguage);
        try {
            ui.notifyUserDefaultLanguageNotAvailableForSpeech(defLanguage);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("Control defaultLanguageNotAvailableForSpeech() Exception = " + ex);
        }
    }

    @Override
    public String getAndroidDeviceType() {
        // The text depends on the tablet flag stored in preferences, not on a live screen check.
        String type;
        if (DeviceHelper.isTabletByStoredPref())
            type = AppCore.getContext().getString(R.string.tablet_of);
        else
            type = AppCore.getContext().getString(R.string.phone_of);
        return type;
    }

    @Override
    public void onCommandRemoveControllersFromUser(final Collection<ControllerIdentifier> controllersIdentifiers) {
        //in new thread
        DaemonThread daemonThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // Outside Cloud mode the controllers are reset and removed through the active
                // system. In Cloud mode they are only removed locally, which is also when
                // needAddTextForDialogOfRemovingOfControllers returns true.
                if (isRemovingOfControllersAvailableByMode())
                    resetAndRemoveControllersFromActiveSystem(controllersIdentifiers);
                else
                    doNotResetAndRemoveControllersFromActiveSystem(controllersIdentifiers);
            }
        });
        daemonThread.start();
    }

    @Override
    public boolean needAddTextForDialogOfRemovingOfControllers() {
        return !isRemovingOfControllersAvailableByMode();
    }

    @Override
    public boolean isRemovingOfControllersAvailableByMode() {
        return (ControllersManager.getInstance().getMode().getType() != ModeType.Cloud);
    }

    //>>>---------- Export ------------
    @Override
    public void saveUiParamsOfController(Controller controller,
                                         int version_for_all_user_params,
                                         int version_for_deaDrive_channelsTitles,
                                         Map<Integer, String> paramsNamesFromUser,
                                         Map<Integer, ArrayList<String>> channelsTitlesFromUser,
                                         int versionDataForChannelsGroups,
                                         Map<String, String> channelsGroupsNamesFromUser) {
        //--- check ---
        if (null == controller)
            return;
        //--- save all user params---
        try {
            // Each of the three saves has its own try block, so a failure in one is logged and the
            // others still run; a null controller skips all three.
            ControllersManager.getInstance().saveAllUiParams(controller.getIdentifier(),
                                                            version_for_all_user_params,
                                                            version_for_deaDrive_channelsTitles,
                                                            paramsNamesFromUser);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("Control saveUiParamsOfController() saveAllUiParams Exception = " + ex);
        }
        //--- save channels commands titles ---
        try {
            ChannelCommandsManager.getInstance().saveChannelsCommandsTitlesInDb(
                                                            controller.getMAC(),
                                                            channelsTitlesFromUser,
                                                            versionDataForChannelsGroups);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("Control saveUiParamsOfController() saveChannelsCommandsTitlesInDb Exception = " + ex);
        }
        //--- update channels groups names ---
        try {
            ChannelsGroupsManager.getInstance().updateGroupsNames(channelsGroupsNamesFromUser);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("Control saveUiParamsOfController() updateGroupsNames Exception = " + ex);
        }
    }

    //DEA DRIVE Remote Config >>>
    @Override
    public void startDeaDriveRemoteConfig(ControllerIdentifier controllerIdentifier,
                                          String symbolOfRemoteConfiguratorDeviceCode,
                                          int hours,
                                          int minutes) {
        // The hours and minutes are turned into a hardware timeout by the remote-config helper
        // before the start command is sent.
        MivoLinLogWriter.getInstance().addLog("Control startDeaDriveRemoteConfig() code = " + symbolOfRemoteConfiguratorDeviceCode +
                                              ", hours = " + hours + ", minutes = " + minutes);
        //--- calculate rem config timeout ---
        int hwTimeout = DeaRemoteConfigHelper.calculateRemoteConfigTimeout(hours, minutes);
        //--- call model ---
        if (null != model)
            model.sendCommand_DeaDriveStartRemoteConfig(controllerIdentifier, symbolOfRemoteConfiguratorDeviceCode, hwTimeout);
    }

    @Override
    public void stopDeaDriveRemoteConfig(ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("Control stopDeaDriveRemoteConfig() ");
        //--- call model ---
        if (null != model)
            model.sendCommand_DeaDriveStopRemoteConfig(controllerIdentifier);
    }
    //<<< DEA DRIVE Remote Config <<<

    @Override
    public void saveControllerIcon(ControllerIdentifier identifier, String iconName) {
        if (null != model)
            model.saveControllerIcon(identifier, iconName);
    }

    @Override
    public void saveControllerAliasAndIcon(ControllerIdentifier identifier, String alias, String iconName) {
        if (null != model)
            model.saveControllerAliasAndIcon(identifier, alias, iconName);
    }

    // <<<---------- Export ------------

    // >>>---------- Import ------------
    @Override
    public void onUserInputHomeNetworkData(String homeNetworkSystemHash, String ssid, String password) {
        // Only the password length is logged. The system's home network changes only when the SSID
        // or the password differs; for example, the same SSID with a new password still triggers
        // changeSystemHomeNetwork. An unknown key returns with a log entry.
        MivoLinLogWriter.getInstance().addLog("Control onUserInputHomeNetworkData() systemKey = " + homeNetworkSystemHash +
                ", ssid = " + ssid +
                ", password.length = " + password.length());
        //--- retrieve system ---
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(homeNetworkSystemHash);
        if (null == system) {
            MivoLinLogWriter.getInstance().addLog("Control onUserInputHomeNetworkData() RETURN, system == NULL, systemKey = " + homeNetworkSystemHash);
            return;
        }
        //--- does home network data is different ? ---
        boolean isDifferentSsid = !(system.getHomeNetworkSsid().equals(ssid));
        boolean isDifferentPass = !(system.getHomeNetworkPassword().equals(password));
        boolean isNeedChangeSystemHomeNetworkData = isDifferentSsid || isDifferentPass;
        if (isNeedChangeSystemHomeNetworkData) {
            MivoLinLogWriter.getInstance().addLog("Control onUserInputHomeNetworkData() call changeSystemHomeNetwork()");
            ControllersSystemsManager.getInstance().changeSystemHomeNetwork(homeNetworkSystemHash, ssid, password);
        }
    }

    @Override
    public void onCommandFromUser_ChangeChannelsValues(LinkedHashMap<ControllerIdentifier, LinkedHashMap<Integer, Integer>> controllerChannelsValues) {
        // Sends each controller's non-empty map as one direct change and skips null or empty ones.
        // An exception ends the loop, leaving later controllers unsent.
        if (null == controllerChannelsValues)
            return;
        //--- call model ---
        try {
            IDirectControlListener directControlListener = (IDirectControlListener) model;
            LinkedHashMap<Integer, Integer> channelsNumbersAndValues;
            for (ControllerIdentifier identifier : controllerChannelsValues.keySet()) {
                channelsNumbersAndValues = controllerChannelsValues.get(identifier);
                if (null != channelsNumbersAndValues && channelsNumbersAndValues.size() > 0) {
                    directControlListener.onChannelsValuesChanged(
                            identifier,
                            channelsNumbersAndValues);
                }
            }
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("Control onCommandFromUser_ChangeChannelsValues() Exception = " + ex);
        }
    }

    @Override
    public void onCommandFromUser_ChangeParamsValues(Map<ControllerIdentifier, Map<Integer, Integer>> controllerParamsValues) {
        // Same pattern as the channels variant, for parameter values; a null or empty outer map
        // returns at once.
        if (null == controllerParamsValues || controllerParamsValues.size() == 0)
            return;
        //--- call model ---
        try {
            IDirectControlListener directControlListener = (IDirectControlListener) model;
            Map<Integer, Integer> paramsNumbersAndValues;
            for (ControllerIdentifier identifier : controllerParamsValues.keySet()) {
                paramsNumbersAndValues = controllerParamsValues.get(identifier);
                if (null != paramsNumbersAndValues && paramsNumbersAndValues.size() > 0) {
                    directControlListener.onParamValueChanged(
                            identifier,
                            paramsNumbersAndValues);
                }
            }
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("Control onCommandFromUser_ChangeParamsValues() Exception = " + ex);
        }
    }

    //----------- For life monitoring of Controller:
    @Override
    public void subscribeController(ControllerIdentifier controllerIdentifier, OnChannelsAndParamsChangeListener listener) {
        ControllersManager.getInstance().addControllerChannelsListener(controllerIdentifier, listener);
    }

    @Override
    public void unsubscribeController(ControllerIdentifier controllerIdentifier, OnChannelsAndParamsChangeListener listener) {
        ControllersManager.getInstance().removeControllerChannelsListener(controllerIdentifier, listener);
    }

    @Override
    public boolean isControllerActive(ControllerIdentifier controllerIdentifier) {
        return ControllersManager.getInstance().isControllerActive(controllerIdentifier);
    }

    @Override
    public Controller getController(ControllerIdentifier controllerIdentifier) {
        return ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
    }

    @Override
    public LinkedHashSet<Controller> getControllersOfActiveSystem() {
        return ControllersManager.getInstance().getControllersOfActiveSystem();
    }

  @Override
  public ControllersSystem_v2 getActiveSystem() {
    return ControllersSystemsManager.getInstance().getActiveSystem();
  }

  @Override
  public ControllersSystem_v2 getSystemByKey(String key) {
    return ControllersSystemsManager.getInstance().getSystemByKey(key);
  }

  @Override
  public LinkedHashSet<ControllersSystem_v2> getAllSystems() {
    return ControllersSystemsManager.getInstance().getAllSystems();
  }

  @Override
  public void setActiveSystem(String systemKey) {
    // Same as onEnteredInSystemFromUi, including the connection check.
    onEnteredInSystemFromUi(systemKey);
  }

  @Override
  public boolean isSetHomeNetworkInActiveSystem() {
    return ControllersSystemsManager.getInstance().isSetHomeNetworkInActiveSystem();
  }

  @Override
  public void onChangeControllerAliasByUser(ControllerIdentifier controllerIdentifier, String alias) {
    try {
      ControllersManager.getInstance().saveControllerAlias(controllerIdentifier, alias);
    } catch (Exception e) {
      MivoLinLogWriter.getInstance().addLog("Control onChangeControllerAliasByUser() Exception = " + e);
    }
  }

  @Override
  public void onChangeSystemNameByUser(String systemKey, String name) {
    try {
      ControllersSystemsManager.getInstance().changeSystemName(systemKey, name);
    } catch (Exception e) {
      MivoLinLogWriter.getInstance().addLog("Control onChangeSystemNameByUser() Exception = " + e);
    }
  }

  @Override
  public IDialogControllerTimersCallback getDialogControllerTimersCallback() {
    return ControlTimers.getInstance();
  }

  @Override
  public void removeSystemFromUi(String systemKey, boolean resetController, IRemoveSystemCallback callback) {

    // removeSystem runs on the caller's thread, so the callback's success fires after all removal
    // steps; the connection check follows on a daemon thread. An unknown key reports failure to
    // the callback, and the callback may be null.
    ControllersSystem_v2 systemForRemove = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
    if (systemForRemove == null) {
      MivoLinLogWriter.getInstance().addLog("Control removeSystemFromUi() RETURN, system == NULL, systemKey = " + systemKey);
      if (callback != null) callback.onFailRemoveSystem(systemKey);
      return;
    }

    //  remove controllers from model and from GUI
    removeSystem(systemForRemove, resetController);

    if (callback != null) callback.onSuccessRemoveSystem(systemKey);

    //  call for change connection if necessary
    new DaemonThread(new Runnable() {
      @Override
      public void run() {
        Connector.getInstance().changeConnectionIfNecessary();
      }
    }).start();
  }

  /**
   * Nothing happens when no system is active.
   */
  private void resetAndRemoveControllersFromActiveSystem(Collection<ControllerIdentifier> controllerIdentifiers) {

    ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getActiveSystem();
    if (system == null)
      return;
    ControllersSystemsManager.getInstance().tryRemoveControllersFromSystem(system, controllerIdentifiers);
  }

  private void doNotResetAndRemoveControllersFromActiveSystem(Collection<ControllerIdentifier> controllerIdentifiers) {
    removeControllersFromUi(controllerIdentifiers);
  }

  @Override
  public boolean isAvailableNewFirmware(ControllerIdentifier controllerIdentifier) {

    // Compares the available firmware version for the controller's type with its current version
    // as a string; a null identifier or an unknown controller gives false.
    if (controllerIdentifier == null)
      return false;

    //  get controller
    Controller controller = getController(controllerIdentifier);
    if (controller == null)
      return false;

    //  compose current firmware version for controller
    String controllerFirmwareAsVersionString = FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion());

    //  get available firmware version
    String firmwareAvailableVersion = FirmwareHelper.getAvailableFirmwareVersion(controller.getType());

    //  check what available firmware is newer than current firmware for controller
    return FirmwareHelper.isAvailableVersionNewerThanCurrent(firmwareAvailableVersion, controllerFirmwareAsVersionString);
  }

  @Override
  public void tryGetLocationForSystemSettings(String systemKey) {
    // Stores the system key for the result callback. Fine location permission and enabled location
    // services are then required; each missing one asks the UI for it and stops here.
    // onLocationSettingsDialogClosed resumes the flow after the settings dialog.
    systemKeyForLocation = systemKey;

    //  check what permissions granted
    if (!PermissionsHelper.isPermissionGranted(AppCore.getContext(), "android.permission.ACCESS_FINE_LOCATION")) {
      if (ui != null)
        ui.needPermissionLocationForSystemSettings(systemKey);
      return;
    }

    //  check what location enable
    if (!LocationHelper.isLocationEnable(AppCore.getContext())) {
      if (ui != null)
        ui.needLocationEnableForSystemSettings(systemKey);
      return;
    }

    //  get current location
    getCurrentLocation();
  }

  /**
   * Tells the UI first, then asks ImLocationManager on a daemon thread for a coarse location with
   * a 30 000 ms limit. The answer arrives in onLocationDetermined or onLocationDetermineFailed.
   */
  private void getCurrentLocation() {
    //  notify ui: start getting location process
    if (ui != null)
      try {
        ui.onStartGetLocation();
      } catch (NullPointerException e) {
        MivoLinLogWriter.getInstance().addLog("Control getCurrentLocation() Exception = " + e);
      }

    new DaemonThread(new Runnable() {
      @Override
      public void run() {
        MivoLinLogWriter.getInstance().addLog("Control getLocation() ");
        ImLocationManager.getInstance().getCurrentCoarseLocation(control, 30000L);
      }
    }).start();
  }

  @Override
  public void onLocationDetermined(Location location) {

    // The address is resolved for the log and the UI, and the location with its sunrise/sunset
    // data is saved under systemKeyForLocation.
    String locationAddress = LocationHelper.getAddressByLocation(location);
    MivoLinLogWriter.getInstance().addLog("Control onLocationDetermined() location = "
        + location + ", address = " + locationAddress);

    //  save location and sunrise/sunset data
    LocationHelper.saveLocationAndSunriseSunsetData(systemKeyForLocation, location);

    //  notify UI: location determine success
    if (ui != null)
      try {
        ui.onSuccessGetLocation(locationAddress);
      } catch (NullPointerException e) {
        MivoLinLogWriter.getInstance().addLog("Control onLocationDetermined() Exception = " + e);
      }
  }

  @Override
  public void onLocationDetermineFailed(int errorCode, String errorText) {
    MivoLinLogWriter.getInstance().addLog("Control onLocationDetermineFailed() errorCode = "
        + errorCode + ", errorText = " + errorText);

    //  notify UI: location determine failed
    if (ui != null)
      try {
        ui.onErrorGetLocation(errorText);
      } catch (NullPointerException e) {
        MivoLinLogWriter.getInstance().addLog("Control onLocationDetermineFailed() Exception = " + e);
      }
  }

  @Override
  public void onLocationSettingsDialogClosed() {
    //  check what location is enable
    boolean locationEnable = LocationHelper.isLocationEnable(AppCore.getContext());
    MivoLinLogWriter.getInstance().addLog("Control onLocationSettingsDialogClosed() locationEnable = " + locationEnable);

    //  location enable - get location
    if (locationEnable)
      getCurrentLocation();
    else//  location disable - cancel system settings process
    try {
      ui.notifyUserLocatingFailed();
    } catch (Exception e) {
      MivoLinLogWriter.getInstance().addLog("Control onLocationSettingsDialogClosed() Exception = " + e);
    }
  }

  @Override
  public void handleWiFiSecurityException(Exception e) {
    //  check what we already alert user
    boolean useNotifiedAlready = PreferencesHelper.wasNotifyUserWiFiSecurityException();
    if (!useNotifiedAlready) {
      MivoLinLogWriter.getInstance().addLog("Control handleWiFiSecurityException() Exception = " + e);
      PreferencesHelper.setWasNotifyUserWiFiSecurityException(true);
      try {
        ui.notifyUserWiFiSecurityException();
      } catch (Exception ex) {
        MivoLinLogWriter.getInstance().addLog("Control handleWiFiSecurityException() Exception = " + ex);
      }
    }
  }

  @Override
  public void handleWiFiChangeStateException(Exception e) {
    //  check what user already notified
    boolean useNotifiedAlready = PreferencesHelper.wasNotifyUserWiFiChangeStateException();
    MivoLinLogWriter.getInstance().addLog("Control handleWiFiChangeStateException() useNotifiedAlready = " + useNotifiedAlready + ", Exception = " + e);

    //  we notify user only for Xiaomi devices and only at first time
    if (!DeviceHelper.isXiaomi())
      return;

    if (!useNotifiedAlready)
      if (ui != null)
        try {
          ui.notifyUserWiFiChangeStateException();
        } catch (Exception ex) {
          MivoLinLogWriter.getInstance().addLog("Control handleWiFiChangeStateException() Exception = " + ex);
        }
  }

  /**
   * Deletes the systems, then their controllers with child entities, then their channels groups
   * with tags. Controllers and groups are looked up by system key, so this must run before they
   * are removed elsewhere.
   */
  public void removeSystemsAndTheirEntitiesFromVoiceDb(Collection<String> systemsKeys) {

    //  clean DB from systems
    VoiceDBManager.getInstance().removeSystems(systemsKeys);

    //  clean DB from controllers
    LinkedHashSet<ControllerIdentifier> controllerIdentifiers = ControllersHelper.getControllersIdentifiers(
        ControllersManager.getInstance().getControllersOfSystems(systemsKeys));
    VoiceDBManager.getInstance().removeControllersAndItsChildrenEntitiesFromDb(controllerIdentifiers);

    //  clean DB from channels groups (and its tags)
    LinkedHashSet<String> keysOfRemovedChannelsGroups = ChannelsGroupsManager.getInstance().getKeysOfChannelsGroupsOfSystems(systemsKeys);
    VoiceDBManager.getInstance().removeChannelsGroupsAndTheirTags(keysOfRemovedChannelsGroups);
  }

  @Override
  public void getStatistics(ControllerIdentifier controllerIdentifier) {
    StatisticsManager.getInstance().getStatistics(controllerIdentifier, model);
  }

  public void notifyUserControllerNotActive(ControllerIdentifier controllerIdentifier) {
    String controllerInDeviceAlias = ControllersManager.getInstance().getControllerAlias(controllerIdentifier);
    try {
      ui.notifyUserControllerNotActive(controllerInDeviceAlias);
    } catch (NullPointerException e) {
      MivoLinLogWriter.getInstance().addLog("Control getStatistics() Exception = " + e);
    }
  }

  /**
   * A length of 0 marks the first packet and sends the total size; later packets report length
   * plus one as progress.
   */
  public void onReceiveStatisticsPacket(int length, int packetTotalSize) {
    if (ui == null)
      return;

    if (length == 0) {//  this is first statistics packet
      try {
        ui.onGetFirstStatisticsPacket(packetTotalSize);
      } catch (Exception e) {
        MivoLinLogWriter.getInstance().addLog("Control onReceiveStatisticsPacket() Exception = " + e);
      }
    } else//  this is not first statistics packet
      try {
        ui.onReceiveStatisticsPacket(length + 1);
      } catch (Exception e) {
        MivoLinLogWriter.getInstance().addLog("Control onReceiveStatisticsPacket() Exception = " + e);
      }
  }

  public void onStatisticsGotFailed(ControllerIdentifier controllerIdentifier) {

    MivoLinLogWriter.getInstance().addLog("Control onStatisticsGotFailed() controllerIdentifier = " + controllerIdentifier);

    String controllerInDeviceAlias = ControllersManager.getInstance().getControllerAlias(controllerIdentifier);

    //  notify UI about failed
    try {
      ui.onStopGetStatistics();
      ui.notifyUserStatisticsGotFailed(controllerInDeviceAlias);

    } catch (NullPointerException e) {
      MivoLinLogWriter.getInstance().addLog("Control onStatisticsGotFailed() Exception = " + e);
    }
  }

  @Override
  public void logAnalyticsData_StartWork() {
    new DaemonThread(new Runnable() {
      @Override
      public void run() {
        logAnalytics_HardwareOfAllSystems();
      }
    }).start();
  }

  private void logAnalytics_HardwareOfAllSystems() {

    //  call for log hardware of system
    for (String systemKey : ControllersSystemsManager.getInstance().getAllSystemsKeys())
      logAnalytics_HardwareOfSystem(systemKey);
  }

  private void logAnalytics_HardwareOfSystem(String systemKey) {

    // Only the SHA-1 hash of the system key goes to analytics, together with the hardware list of
    // the system's controllers.
    String hashedSystemKey = Security.makeSHA1Hash(systemKey);

    //  get hardware of all controllers in system
    ArrayList<CharSequence> hardwareArrayList = ControllersHelper.getHardwareAsCharSequenceArrayList(
        ControllersManager.getInstance().getControllersOfSystem(systemKey));
    AnalyticsLogger.getInstance().logSystemHardware(hashedSystemKey, hardwareArrayList);
  }

  /**
   * Refused in Cloud mode. Otherwise the UI shows that activation started, and an NPE from that
   * call aborts. A daemon thread then waits for the circle dialog, sends the activation and waits
   * up to 70 s for an answer, reporting failure if none came. A null ui skips the UI call but the
   * command is still sent.
   */
  @Override
  public void activateChannelFromUi(final ControllerIdentifier controllerIdentifier, final int channelNumber) {

    //  check what mode not CLOUD
    if (ControllersManager.getInstance().getMode().getType() == ModeType.Cloud) {
      try {
        ui.notifyUserNotAvailableActivateChannelByMqtt();
      } catch (Exception e) {
        MivoLinLogWriter.getInstance().addLog("Control activateChannelFromUi() Exception = " + e);
      }
      return;
    }

    //  notify UI
    if (ui != null)
      try {
        ui.onStartChannelActivation();
      } catch (NullPointerException e) {
        MivoLinLogWriter.getInstance().addLog("Control activateChannelFromUi() NullPointerException = " + e);
        return;
      }
    //  call for send activate command
    new DaemonThread(new Runnable() {
      @Override
      public void run() {
        //  wait when wait circle dialog will be shown. Need for solve problem then controller confirm activation very fast
        waitCircleDialogShown();

        //  check what operation was canceled
        if (currentTaskCanceled)
          return;

        model.activateChannelFromUi(controllerIdentifier, channelNumber);

        waitChannelActivationAnswer();

        //  check what activation answer was received
        if (!receiveChannelActivationAnswer) {
          MivoLinLogWriter.getInstance().addLog("Control activateChannelFromUi() call onCommandOfActivationChannelFailed()");
          onCommandOfActivationChannelFailed();
          return;
        }
      }
    }).start();


  }

  /**
   * Console variant without the Cloud-mode check; a failing UI start aborts without a log entry.
   */
  @Override
  public void activateConsoleWithPrevParamsFromUi(final ChannelsGroup channelsGroup) {

    //  notify UI
    if (ui != null)
      try {
        ui.onStartChannelActivation();
      } catch (NullPointerException e) {
        return;
      }
    //  call for send activate command
    new DaemonThread(new Runnable() {
      @Override
      public void run() {
        //  wait when wait circle dialog will be shown. Need for solve problem then controller confirm activation very fast
        waitCircleDialogShown();

        //  check what operation was canceled
        if (currentTaskCanceled)
          return;

        model.activateConsoleWithPrevParamsFromUi(channelsGroup);

        waitChannelActivationAnswer();

        //  check what activation answer was received
        if (!receiveChannelActivationAnswer) {
          MivoLinLogWriter.getInstance().addLog("Control activateConsoleWithPrevParamsFromUi() call onCommandOfActivationChannelFailed()");
          onCommandOfActivationChannelFailed();
        }
      }
    }).start();


  }

  /**
   * Same flow, for a console with new parameters.
   */
  @Override
  public void activateConsoleWithNewParamsFromUi(final ChannelsGroup channelsGroup) {

    //  notify UI
    if (ui != null)
      try {
        ui.onStartChannelActivation();
      } catch (NullPointerException e) {
        MivoLinLogWriter.getInstance().addLog("Control activateConsoleWithNewParamsFromUi() NullPointerException = " + e);
        return;
      }
    //  call for send activate command
    new DaemonThread(new Runnable() {
      @Override
      public void run() {
        //  wait when wait circle dialog will be shown. Need for solve problem then controller confirm activation very fast
        waitCircleDialogShown();

        //  check what operation was canceled
        if (currentTaskCanceled)
          return;

        model.activateConsoleWithNewParamsFromUi(channelsGroup);

        waitChannelActivationAnswer();

        //  check what activation answer was received
        if (!receiveChannelActivationAnswer) {
          MivoLinLogWriter.getInstance().addLog("Control activateConsoleWithNewParamsFromUi() call onCommandOfActivationChannelFailed()");
          onCommandOfActivationChannelFailed();
        }
      }
    }).start();

  }

  /**
   * Deactivation uses the same flags and the same 70 s wait as activation; there is no Cloud-mode
   * check.
   */
  @Override
  public void deactivateChannelFromUi(final ControllerIdentifier controllerIdentifier, final int channelNumber) {

    //  notify UI
    if (ui != null)
      try {
        ui.onStartChannelDeactivation();
      } catch (NullPointerException e) {
        MivoLinLogWriter.getInstance().addLog("Control deactivateChannelFromUi() NullPointerException = " + e);
        return;
      }
    //  call for send deactivate command
    new DaemonThread(new Runnable() {
      @Override
      public void run() {
        //  wait when wait circle dialog will be shown. Need for solve problem then controller confirm activation very fast
        waitCircleDialogShown();

        if (currentTaskCanceled)
          return;

        model.deactivateChannelFromUi(controllerIdentifier, channelNumber);

        waitChannelActivationAnswer();

        //  check what activation answer was received
        if (!receiveChannelActivationAnswer) {
          //  stop waiting activation
          //  need for prevent behaviour when we receive any activation answer and it will processed as
          //  response to activation command but we not wait this command
          model.stopWaitActivationChannelAnswer();
          MivoLinLogWriter.getInstance().addLog("Control deactivateChannelFromUi() call onCommandOfActivationChannelFailed()");
          onCommandOfActivationChannelFailed();
          return;
        }
      }
    }).start();
  }

  /**
   * Console variant of deactivateChannelFromUi, with the same timeout handling.
   */
  @Override
  public void deactivateConsoleFromUi(final ChannelsGroup channelsGroup) {

    //  notify UI
    if (ui != null)
      try {
        ui.onStartChannelDeactivation();
      } catch (NullPointerException e) {
        MivoLinLogWriter.getInstance().addLog("Control deactivateConsoleFromUi() NullPointerException = " + e);
        return;
      }
    //  call for send deactivate command
    new DaemonThread(new Runnable() {
      @Override
      public void run() {
        //  wait when wait circle dialog will be shown. Need for solve problem then controller confirm activation very fast
        waitCircleDialogShown();

        if (currentTaskCanceled)
          return;

        model.deactivateConsoleFromUi(channelsGroup);

        waitChannelActivationAnswer();

        //  check what activation answer was received
        if (!receiveChannelActivationAnswer) {
          //  stop waiting activation
          //  need for prevent behaviour when we receive any activation answer and it will processed as
          //  response to activation command but we not wait this command
          model.stopWaitActivationChannelAnswer();
          MivoLinLogWriter.getInstance().addLog("Control deactivateConsoleFromUi() call onCommandOfActivationChannelFailed()");
          onCommandOfActivationChannelFailed();
          return;
        }
      }
    }).start();


  }

  /**
   * Sets the flags that end the waitChannelActivationAnswer poll with success, then informs the
   * UI; onChannelDeactivated does the same.
   */
  public void onChannelActivated() {
    receiveChannelActivationAnswer = true;
    waitingChannelActivationAnswer = false;

    if (ui != null)
      try {
        ui.onChannelActivated();
      } catch (NullPointerException e) {
        MivoLinLogWriter.getInstance().addLog("Control onChannelActivated() NullPointerException = " + e);
      }
  }

  public void onChannelDeactivated() {

    receiveChannelActivationAnswer = true;
    waitingChannelActivationAnswer = false;

    if (ui != null)
      try {
        ui.onChannelDeactivated();
      } catch (NullPointerException e) {
        MivoLinLogWriter.getInstance().addLog("Control onChannelDeactivated() NullPointerException = " + e);
      }
  }

  /**
   * Arms the flags and polls every 50 ms for up to 70 000 ms. For example, an answer after 3.2 s
   * ends the loop within about 50 ms of it; with no answer, the caller finds receive still false
   * after 70 s.
   */
  private void waitChannelActivationAnswer() {
    waitingChannelActivationAnswer = true;
    receiveChannelActivationAnswer = false;

    int waitTimeout = 70 * 1000;

    long endTime = System.currentTimeMillis() + waitTimeout;
    long currentTime = System.currentTimeMillis();
    while (waitingChannelActivationAnswer && endTime > currentTime) {

      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      currentTime = System.currentTimeMillis();
    }
  }

    /**
     * Marks the answer as received, which ends the poll, so a worker waiting on it does not report
     * the failure a second time; then tells the UI.
     */
    public void onCommandOfActivationChannelFailed() {
        receiveChannelActivationAnswer = true;
        waitingChannelActivationAnswer = false;
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            try {
                ui.onCommandOfActivationChannelFailed();

            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onCommandOfActivationChannelFailed()" +
                        " NullPointerException = " + e);
            }
        }
    }

    /**
     * Resets the cancel flag, then polls in 50 ms steps for at most 2000 ms while
     * waitingChannelActivationAnswer is true and no cancel is seen.
     */
    private void waitCircleDialogShown() {
            // ждем ответа на активацию не дольше 2 секунд или до отмены задачи
            currentTaskCanceled = false;
            long maxTime = 2000, stop = System.currentTimeMillis() + maxTime, current = System.currentTimeMillis();

            while (waitingChannelActivationAnswer && stop > current && !currentTaskCanceled) {

                try {
                    Thread.sleep(50);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                current = System.currentTimeMillis();
            }
    }

    /**
     * Returns on a null or empty group or a null command. An activation command re-activates the
     * console with its previous parameters; any other command sets the matching channel to 1.
     */
    @Override
    public void testChannelsGroupAfterActivation(ChannelsGroup channelsGroup, ChannelsGroupCommand controlCommand) {

        if (channelsGroup == null || channelsGroup.channels == null || channelsGroup.channels.size() == 0 || controlCommand == null) {

            return;
        }

        try {

            if (ChannelsGroupHelper.isActivationCommand(channelsGroup.type, controlCommand.getCommandCode())) {

                activateConsoleWithPrevParamsFromUi(channelsGroup);

            } else {

                sendCommandOnForChannel(channelsGroup, controlCommand);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control testChannelsGroupAfterActivation() " +
                    " Exception = " + e);
        }

    }

    /**
     * Uses the controller of the group's first channel and the channel at the command's index
     * within the group. A negative index is logged and nothing is sent.
     */
    private void sendCommandOnForChannel(ChannelsGroup group, ChannelsGroupCommand controlCommand) {

        ChannelData channelData = group.channels.iterator().next();
        ControllerIdentifier controllerIdentifier = channelData.controllerIdentifier;

        int index = ChannelsGroupHelper.getIndexOfControlCommand(group.type, controlCommand.getCommandCode());
        if (index < 0) {
            MivoLinLogWriter.getInstance().addLog("Control sendCommandOnForChannel()" +
                    " RETURN, index = " + index + ", controlCommand: title = " + controlCommand.getDefaultTitle() +
                    " code = " + controlCommand.getCommandCode());

            return;
        }
        int channelNumber = ChannelsGroupHelper.getChannelNumberByNumberInInGroup(group, index);
        Map<Integer, Integer> channelsValues = new LinkedHashMap<>();
        channelsValues.put(channelNumber, 1);

        IDirectControlListener directControlListener = (IDirectControlListener)model;
        directControlListener.onChannelsValuesChanged(controllerIdentifier, channelsValues);
    }

    /**
     * Removes the group views from the UI, then drops the groups from ChannelsGroupsManager;
     * onChannelsGroupsRemoved only updates the UI.
     */
    public void onChannelsGroupsFailed(OnChannelsAndParamsChangeListener onChannelsAndParamsChangeListener, Collection<String> keys) {
        try {

            ui.removeViewOfChannelsGroups(onChannelsAndParamsChangeListener, keys);

        } catch (NullPointerException e) {
            MivoLinLogWriter.getInstance().addLog("Control onChannelsGroupsFailed()" +
                    " NullPointerException = " + e);
        }
        ChannelsGroupsManager.getInstance().removeGroups(keys);
    }

    public void onChannelsGroupsRemoved(OnChannelsAndParamsChangeListener onChannelsAndParamsChangeListener, Collection<String> keys) {
        try {

            ui.removeViewOfChannelsGroups(onChannelsAndParamsChangeListener, keys);

        } catch (NullPointerException e) {
            MivoLinLogWriter.getInstance().addLog("Control onChannelsGroupsFailed()" +
                    " NullPointerException = " + e);
        }
    }

    /**
     * For each key of groupsTypesByIdsOfNewGroups, the controller's existing groups under that key
     * are removed; new groups are then created and given default names. A second pass sets channel
     * types, renames using a freshly fetched controller and adds each group to it. If the
     * controller vanishes midway, the method returns without telling the UI; otherwise the added
     * group keys go to onAddedChannelsGroups.
     */
    public void onGetIdsOfNewChannelsGroups(OnChannelsAndParamsChangeListener listener, Controller controller, LinkedHashMap<Byte,
            ChannelsGroupType> groupsTypesByIdsOfNewGroups, LinkedHashMap<Integer, Byte> groupsNumbersByChannelsNumbers,
                                            Map<Integer, Boolean> changeLockWithGroupChannels, String databaseIdentifier) {
        MivoLinLogWriter.getInstance().addLog("Control onGetIdsOfNewChannelsGroups()" +
                " controller = " + controller.getAlias() +
                ", groupsTypesByIdsOfNewGroups = " + groupsTypesByIdsOfNewGroups +
                ", groupsNumbersByChannelsNumbers = " + groupsNumbersByChannelsNumbers);
        /* удаляем прежние группы контроллера с этими id и затем создаем их заново*/

        for (Byte groupType: groupsTypesByIdsOfNewGroups.keySet()) {

            ChannelsGroupsManager.getInstance().removeGroupsOfController(controller.getIdentifier(), groupType);
        }
        LinkedHashSet<String> idsOfAddedGroups = ChannelsGroupsManager.getInstance().
                createNewGroups(groupsTypesByIdsOfNewGroups, controller, groupsNumbersByChannelsNumbers, databaseIdentifier);
        for (String key: idsOfAddedGroups) {

            ChannelsGroup changedGroup = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(key);
            if (changedGroup == null) {

                continue;
            }
            ControllersManager.getInstance().setDefaultNamesForChannelsOfGroups(controller,
                    changedGroup, changeLockWithGroupChannels);
        }
        for (String key: idsOfAddedGroups) {

            ChannelsGroup changedGroup = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(key);
            if (changedGroup == null) {

                continue;
            }
            ControllersManager.getInstance().setChannelsTypesForChannelsOfGroups(controller, changedGroup,
                    changeLockWithGroupChannels);
            Controller controllerHere = ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
            if (controllerHere == null) {

                return;
            }

            ControllersManager.getInstance().setDefaultNamesForChannelsOfGroups(controllerHere, changedGroup,
                    changeLockWithGroupChannels);

            // controller is reassigned to the latest stored instance, so the next iteration works
            // on current data.
            controller = ControllersManager.getInstance().getControllerByIdentifier(controllerHere.getIdentifier());
            if (controller == null) {

                return;
            }
            ControllersManager.getInstance().addChannelsGroup_GateRf(controller.getIdentifier(), changedGroup);
        }

        onAddedChannelsGroups(listener, idsOfAddedGroups);
    }

    public void onAddedChannelsGroups(OnChannelsAndParamsChangeListener onChannelsAndParamsChangeListener, LinkedHashSet<String> keys) {
        try {

            ui.addViewOfChannelsGroups(onChannelsAndParamsChangeListener, keys);

        } catch (NullPointerException e) {
            MivoLinLogWriter.getInstance().addLog("Control onAddedChannelsGroups()" +
                    " NullPointerException = " + e);
        }
    }

    public void goToControllerSettings(ControllerIdentifier controllerIdentifier) {

        try {

            ui.goToControllerSettings(controllerIdentifier);

        } catch (NullPointerException ee) {

            MivoLinLogWriter.getInstance().addLog("Control goToControllerSettings() Exception = " + ee);
        }
    }

    /**
     * Uses two nested daemon threads: the outer one only starts the inner one, which adds default
     * voice tags for each channel of the group.
     */
    public void onAddedChannelsGroup(final ChannelsGroup channelsGroup) {

        new DaemonThread(new Runnable() {
            @Override
            public void run() {

                Control.this.addDefaultVoiceTagsOfChannelsOfChannelsGroup(channelsGroup);
            }
        }).start();
    }

    private void addDefaultVoiceTagsOfChannelsOfChannelsGroup(final ChannelsGroup channelsGroup) {

        new DaemonThread(new Runnable() {
            @Override
            public void run() {

                for (ChannelData channelData: channelsGroup.channels) {

                    Control.this.addDefaultVoiceTagsOfChannelByChannelData(channelData);
                }
            }
        }).start();
    }

    /**
     * Skips, with a log entry, channels whose controller or channel number no longer resolves.
     * Otherwise tags are added under the channel's current name when needed.
     */
    private void addDefaultVoiceTagsOfChannelByChannelData(final ChannelData channelData) {

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(channelData.controllerIdentifier);
        if (controller == null) {

            MivoLinLogWriter.getInstance().addLog("Control addDefaultVoiceTagsOfChannelByChannelData() RETURN" +
                    ", controller == NULL, controllerIdentifier = " + channelData.controllerIdentifier);
            return;
        }
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelData.channelNumber);
        if (channel == null) {

            MivoLinLogWriter.getInstance().addLog("Control addDefaultVoiceTagsOfChannelByChannelData() RETURN" +
                    ", channel == NULL, channelNumber = " + channelData.channelNumber);
            return;
        }
        VoiceData.addNewVoiceTagsForChannelIfNecessary(channelData.controllerIdentifier, channelData.channelNumber,
                channel.getName());
    }

    public void handleBackupParseExceptionWhileImport() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            try {
                ui.notifyUserBackupParseExceptionWhileImport();

            } catch (NullPointerException nul) {

                MivoLinLogWriter.getInstance().addLog("Control handleBackupParseExceptionWhileImport() " +
                        "Exception = " + nul);
            }
        }
    }

    // app state
    @Override
    public boolean isUiReady() {
        // On LOLLIPOP and later this is always true; only older API levels depend on setUiReady.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || isUiReady;
    }

    @Override
    public void setAppState(AppState appState) {
        AppCore.setState(appState);
    }

    @Override
    public boolean isFirstLaunch() {
        // Defaults to true when the preference was never written.
        return PreferencesHelper.isFirstLaunch(true);
    }

    @Override
    public void setFirstLaunchCompleted() {
        PreferencesHelper.setFirstLaunch(false);
    }

    @Override
    public void setUiReady(boolean uiReady) {
        isUiReady = uiReady;
    }

    /**
     * Nothing happens when both identifiers are equal. Otherwise controllerIdentifier is passed as
     * the previous identifier and orig as the new one, first to the stores and then to the UI.
     */
    public void onConfirmControllerUid(ControllerIdentifier controllerIdentifier, ControllerIdentifier orig) {
        if (controllerIdentifier.equals(orig)) {

            return;
        }
        // заменяем во всех сущностях прежние идентификаторы контроллера на новые
        replaceKeysOfAllEntitiesByNewControllerIdentifier(controllerIdentifier, orig);
        // обновляем идентификатор в UI
        updateControllerIdentifierAtView(controllerIdentifier, orig);
    }

    private void updateControllerIdentifierAtView(ControllerIdentifier prevIdentifier, ControllerIdentifier newUid) {
        MivoLinLogWriter.getInstance().addLog("Control updateControllerIdentifierAtView() prevIdentifier = " +
                prevIdentifier + ", newIdentifier = " + newUid);
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            try {

                ui.updateControllerIdentifierAtView(prevIdentifier, newUid);

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("Control updateControllerIdentifierAtView() Exception = " + e);
            }
        }
    }

    /**
     * Seven stores are updated one after another on a daemon thread, and the caller returns before
     * they finish. They are not updated together, so a reader may find some stores changed and
     * others not yet.
     */
    public void replaceKeysOfAllEntitiesByNewControllerIdentifier(final ControllerIdentifier prevIdentifier, final ControllerIdentifier newIdentifier) {

        new DaemonThread(new Runnable() {
            @Override
            public void run() {

                ChannelCommandsManager.getInstance().replaceKeysOfCommandsByNewControllerIdentifier(prevIdentifier, newIdentifier);
                ControlGroupManager.getInstance().replaceKeysOfCommandsItemsByNewControllerIdentifier(prevIdentifier, newIdentifier);
                ConfigManager.getInstance().replaceKeysOfAllEntitiesOfScenariosByNewControllerIdentifier(prevIdentifier, newIdentifier);
                VoiceData.replaceKeysOfAllEntitiesOfVoiceDataByNewControllerIdentifier(prevIdentifier, newIdentifier);
                VisualGroupManager.getInstance().replaceControllerIdentifier(prevIdentifier, newIdentifier);
                ChannelsGroupsManager.getInstance().replaceControllerIdentifier(prevIdentifier, newIdentifier);
                FcmNotificationsManager.getInstance().replaceControllerIdentifier(prevIdentifier, newIdentifier);
            }
        }).start();
    }

    /**
     * Without a UI the received config is dropped, with a log entry.
     */
    public void onGotConfigFromController(String hash_config, LinkedHashMap<String, ScenarioData> settings, final ConfigUnpackedData rawData) {

        MainUiControllersListener ui = this.ui;
        if (ui == null) {

            MivoLinLogWriter.getInstance().addLog("Control onGotConfigFromController() RETURN, ui == NULL");
            return;
        }
        try {

            ui.showConfigOfController(hash_config, settings, rawData);
        } catch (NullPointerException ne) {

            MivoLinLogWriter.getInstance().addLog("Control showConfigOfController() Exception = " + ne);
        }
    }

    /**
     * An empty config read just closes the UI dialog, as does the failed read below.
     */
    public void onGotEmptyConfigFromController() {

        MainUiControllersListener ui = this.ui;
        if (ui == null) {

            return;
        }
        try {

            ui.stopDialog();
        } catch (NullPointerException ne) {

            MivoLinLogWriter.getInstance().addLog("Control onGotEmptyConfigFromController() Exception = " + ne);
        }
    }

    public void onFailedGetConfigFromController() {

        MainUiControllersListener ui = this.ui;
        if (ui == null) {

            return;
        }
        try {

            ui.stopDialog();

        } catch (NullPointerException ne) {

            MivoLinLogWriter.getInstance().addLog("Control showConfigOfController() Exception = " + ne);
        }
    }

    public void onReceiveHomeNetworkStatusOfController(Controller controller, NetworkDevice.Status status) {

        HomeNetworkStatusHandler.getInstance().onReceiveHomeNetworkStatus(controller, status, control);
    }

    /**
     * The new token is saved before device info is resent, so the server receives it.
     */
    public void onRefreshedDeviceIdForFCM(String token) {
        FirebaseUtils.saveDeviceIdForFCM(token);
        sendDeviceInfoToServer();
    }

    private void sendDeviceInfoToServer() {
        ServerFacade.getInstance().sendMobileInfoToServer();
    }

    /**
     * Clears the failure flag and re-enables the notification in preferences. The in-memory set is
     * not touched, so a system already notified in this process stays suppressed.
     */
    public void onSuccessUdpBroadcast(String systemKey) {

        PreferencesHelper.setUdpBroadcastFailed(systemKey, false);
        PreferencesHelper.setNeedNotificationUdpBroadcastFailed(systemKey, true);
    }

    /**
     * The failure is always recorded. The notice is considered only when the system is not yet in
     * the set and preferences allow it, and the key is added before notifying.
     */
    public void onFailedUdpBroadcast(String systemKey) {

        PreferencesHelper.setUdpBroadcastFailed(systemKey, true);
        if (needShowNotificationUdpBroadcastFailed(systemKey)) {

            synchronized (SYSTEMS_KEYS_FAILED_BROADCAST) {

                SYSTEMS_KEYS_FAILED_BROADCAST.add(systemKey);
            }

            notifyUserUdpBroadcastFailed(systemKey);
        }
    }

    private boolean needShowNotificationUdpBroadcastFailed(String systemKey) {

        synchronized (SYSTEMS_KEYS_FAILED_BROADCAST) {

            if (SYSTEMS_KEYS_FAILED_BROADCAST.contains(systemKey)) {
                return false;
            }
        }
        return PreferencesHelper.isNeedNotificationUdpBroadcastFailed(systemKey);
    }

    /**
     * Skips the notice when the stored connection type is HomeNetwork but the SSID being connected
     * differs from the system's home SSID. For example, home "Home" while connecting to "Guest"
     * returns early. Unknown systems are ignored.
     */
    private void notifyUserUdpBroadcastFailed(String systemKey) {

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (system == null) {
            return;
        }
        ConnectionType connectionType = ConnectorHelper.getStoredConnectionType(systemKey);
        String homeNetworkSsid = system.getHomeNetworkSsid(), connectingSsid = ImWiFiManager.getInstance().getConnectingSsid();

        if (connectionType == ConnectionType.HomeNetwork && !connectingSsid.equals(homeNetworkSsid)) {

            MivoLinLogWriter.getInstance().addLog("Control notifyUserUdpBroadcastFailed() RETURN" +
                    " homeNetwork = " + homeNetworkSsid + ", connectedSsid = " + connectingSsid);

            return;
        }
        MainUiControllersListener ui = this.ui;
        if (ui != null) {

            try{

                ui.notifyUserUdpBroadcastFailed(systemKey, system.getName());

            } catch (Exception e) {

                MivoLinLogWriter.getInstance().addLog("Control notifyUseUdpBroadcastFailed() Exception = " + e);
            }
        }
    }

    /**
     * Returns an undefined identifier when there is no UI or when the UI throws.
     */
    public ControllerIdentifier getActiveControllerFromUi() {

        MainUiControllersListener ui = this.ui;
        if (ui == null) {

            return ControllerIdentifierUtils.createUndefined();
        }
        try {

            return ui.getActiveControllerFromUi();

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog("Control getActiveControllerFromUi() Exception = " + e);
        }
        return ControllerIdentifierUtils.createUndefined();
    }

    /**
     * Hidden and disabled menu entries are computed from the controller before the menu is shown;
     * an unknown controller is logged and no menu opens.
     */
    @Override
    public void onClickControllerMenu(ControllerIdentifier controllerIdentifier, boolean onControllersListToUser) {

        if (ui == null) {

            return;
        }
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {

            MivoLinLogWriter.getInstance().addLog("Control onClickControllerMenu() RETURN, controller == NULL" +
                    ", controllerIdentifier = " + controllerIdentifier);
            return;
        }
        Collection<Integer> codesOfHiddenItems = ControllerMenuHelper.getCodesOfHiddenItemsOfControllerMenu(controller);
        Collection<Integer> codesOfDisabledItems = ControllerMenuHelper.getCodesOfDisabledItemsOfControllerMenu(controller);
        try {
            
            ui.showControllerMenu(controllerIdentifier, codesOfHiddenItems, codesOfDisabledItems, controller.getAlias(), onControllersListToUser);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog("Control onClickControllerMenu() Exception = " + e);
        }
    }

    @Override
    public void onClickControllerMenuItem(ControllerMenuItemData controllerMenuItemData, boolean onControllersListToUser, IControllerTimersView controllerTimersView) {

        // The menu is closed before its action runs.
        hideControllerMenu();
        executeMenuCommand(controllerMenuItemData, onControllersListToUser, controllerTimersView);
    }

    private void hideControllerMenu() {

        MainUiControllersListener ui = this.ui;
        if (ui == null) {

            return;
        }
        try {

            ui.hideControllerMenu();

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog("Control hideControllerMenu() Exception = " + e);
        }
    }

    /**
     * Unknown action codes fall through the switch and do nothing.
     */
    private void executeMenuCommand(ControllerMenuItemData menuItemData, boolean onControllersListToUser, final IControllerTimersView view) {
        switch (menuItemData.actionCode) {
            case ControllerMenuHelper.ACTION_CODE_SETTINGS:
                onCommandSettingsOfControllerFromControllerMenu(menuItemData.controllerIdentifier, onControllersListToUser);
                break;
            case ControllerMenuHelper.ACTION_CODE_INFO:
                onCommandShowInfoOfControllerFromControllerMenu(menuItemData.controllerIdentifier);
                break;
            case ControllerMenuHelper.ACTION_CODE_STATISTICS:
                onCommandStatisticsOfControllerFromControllerMenu(menuItemData.controllerIdentifier);
                break;
            case ControllerMenuHelper.ACTION_CODE_RESET:
                onCommandResetControllerFromControllerMenu(menuItemData.controllerIdentifier);
                break;
            case ControllerMenuHelper.ACTION_CODE_DELETE:
                onCommandDeleteControllerFromControllerMenu(menuItemData.controllerIdentifier);
                break;
            case ControllerMenuHelper.ACTION_CODE_REACTIVATE:
                onCommandReactivateControllerFromControllerMenu(menuItemData.controllerIdentifier);
                break;
            case ControllerMenuHelper.ACTION_CODE_SET_TIME:
                onCommandSendTimeToControllerFromControllerMenu(menuItemData.controllerIdentifier);
                break;
            case ControllerMenuHelper.ACTION_CODE_SCENARIOS:
                onCommandScenariosOfControllerFromControllerMenu(menuItemData.controllerIdentifier);
                break;
            case ControllerMenuHelper.ACTION_CODE_TIMERS:
                onCommandGetTimersFromControllerMenu(menuItemData.controllerIdentifier, view);
                break;
        }
    }

    private void onCommandSettingsOfControllerFromControllerMenu(ControllerIdentifier controllerIdentifier, boolean onControllersListToUser) {
        MainUiControllersListener ui = this.ui;
        if (ui == null) {
            return;
        }

        try {
            ui.onCommandSettingsOfControllerFromControllerMenu(controllerIdentifier, onControllersListToUser);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onCommandSettingsOfControllerFromControllerMenu() Exception = " + e);
        }
    }

    private void onCommandStatisticsOfControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        MainUiControllersListener ui = this.ui;
        if (ui == null) {
            return;
        }

        try {
            ui.onCommandStatisticsOfControllerFromControllerMenu(controllerIdentifier);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onCommandStatisticsOfControllerFromControllerMenu() Exception = " + e);
        }
    }

    /**
     * Uses the system's configured offset or, when none is stored, the winter-time UTC offset from
     * DateHelper. The timestamp is taken here on the caller's thread, before the send runs on a
     * daemon thread.
     */
    private void onCommandSendTimeToControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        int timeZoneOffsetMinutes = getTimeZoneOffsetMinutes(controllerIdentifier.systemKey);
        if(timeZoneOffsetMinutes == Integer.MIN_VALUE)
            timeZoneOffsetMinutes = DateHelper.getUtcOffset_Minutes_WinterTime();
        else
            timeZoneOffsetMinutes = getTimeZoneOffsetMinutes(controllerIdentifier.systemKey);

        final int timeZoneOffset = timeZoneOffsetMinutes;
        final long timestamp = System.currentTimeMillis();

        new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                model.sendTimeToController(controllerIdentifier, timeZoneOffset, timestamp);
            }
        }).start();
    }

    private void onCommandResetControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        MainUiControllersListener ui = this.ui;
        if (ui == null) {
            return;
        }
        try {
            ui.onCommandResetControllerFromControllerMenu(controllerIdentifier);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onCommandResetControllerFromControllerMenu() Exception = " + e);
        }
    }

    /**
     * A ping is sent to the controller before the info screen opens.
     */
    private void onCommandShowInfoOfControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        if (ui == null) {
            return;
        }

        model.sendPingToController(controllerIdentifier);

        try {
            ui.onCommandShowInfoOfControllerFromControllerMenu(controllerIdentifier);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onCommandShowInfoOfControllerFromControllerMenu() Exception = " + e);
        }
    }

    private void onCommandScenariosOfControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        MainUiControllersListener ui = this.ui;
        if (ui == null) {
            return;
        }

        try {
            ui.onCommandScenariosOfControllerFromControllerMenu(controllerIdentifier);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onCommandScenariosOfControllerFromControllerMenu() Exception = " + e);
        }
    }

    private void onCommandReactivateControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        MainUiControllersListener ui = this.ui;
        if (ui == null) {
            return;
        }

        try {
            ui.onCommandReactivateControllerFromControllerMenu(controllerIdentifier);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onCommandReactivateControllerFromControllerMenu() Exception = " + e);
        }
    }

    private void onCommandDeleteControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        MainUiControllersListener ui = this.ui;
        if (ui == null) {
            return;
        }

        try {
            ui.onCommandDeleteControllerFromControllerMenu(controllerIdentifier);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onCommandDeleteControllerFromControllerMenu() Exception = " + e);
        }
    }

    private void onCommandGetTimersFromControllerMenu(ControllerIdentifier controllerIdentifier, final IControllerTimersView view) {
        ControlTimers.getInstance().onCommandGetTimersFromControllerMenu(view, controllerIdentifier);
    }

    /**
     * Nothing is spoken in silent mode. Bodies of notifications flagged for speech and not already
     * in TEXTS_FOR_SPEAK_ALOUD are collected in order with duplicates removed, and they are spoken
     * after the lock is released.
     */
    public void speakAloudNotificationsIfNecessary(Collection<MivoLinNotification> notifications)
    {
        if(AudioUtils.isSilentMode(AppCore.getContext()))
        {
            MivoLinLogWriter.getInstance().addLog("Control speakAloudNotificationsIfNecessary() RETURN, SILENT MODE");
            return;
        }
        LinkedHashSet<String> texts = new LinkedHashSet<>();
        synchronized (TEXTS_FOR_SPEAK_ALOUD)
        {
            for(MivoLinNotification notification: notifications)
            {
                if(notification.needSpeakAloud())
                {
                    if(!TEXTS_FOR_SPEAK_ALOUD.contains(notification.body))
                    {
                        texts.add(notification.body);
                    }
                }
            }
        }
        speakAloudNotificationTexts(texts);
    }

    /**
     * With a UI, each text is spoken through it as forced. Without one, Speaker queues it on the
     * main thread after earlier texts.
     */
    private void speakAloudNotificationTexts(Collection<String> texts)
    {
        for(String text: texts)
        {
            if(ui != null)
            {
                speakAloudWithSuspendVoiceListening(text, true);
            }
            else
            {
                speakAloud(text);
            }
        }
    }

    private void speakAloud(final String text)
    {
        postOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MivoLinLogWriter.getInstance().addLog("Control speakAloud() text = " + text);
                Speaker.getInstance().speakAfterPrevTexts(text);
            }
        });
    }

    private void postOnUiThread(Runnable runnable)
    {
        HANDLER_OF_UI_THREAD.post(runnable);
    }

    /**
     * Speaker is destroyed on the main thread, where the speak calls also run.
     */
    @Override
    public void onCommandStopSpeakAloudFromUser()
    {
        postOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Speaker.getInstance().destroy();
            }
        });
    }

    /**
     * The was-notified preference is set first, before checking whether the user wants this notice
     * at all, so it is recorded even when nothing is shown.
     */
    public void notifyUserAboutMobileInternetDuringConnectedControllerNetwork()
    {
        PreferencesHelper.setWasNotifyUserAboutGprsDuringConnectedControllerNetwork(true);

        if(!PreferencesHelper.needNotifyUserAboutMobileInternetDuringConnectedControllerNetwork())
        {
            return;
        }

        MainUiControllersListener ui = this.ui;
        if(ui != null)
        {
            try
            {
                ui.notifyUserAboutMobileInternetDuringConnectedControllerNetwork();
            }
            catch(Exception e)
            {
                MivoLinLogWriter.getInstance().addLog("Control notifyUserAboutMobileInternetDuringConnectedControllerNetwork() Exception = " + e);
            }
        }
    }

    public void notifyUserParamsChanged(String changesText)
    {
        MainUiControllersListener ui = this.ui;
        if (ui != null)
        {
            try
            {
                ui.notifyUserParamsChanged(changesText);
            }
            catch(Exception e)
            {
                MivoLinLogWriter.getInstance().addLog("Control notifyUserParamsChanged() Exception = " + e);
            }
        }
    }

    /**
     * Acts only for the current active controller, opening its info screen.
     */
    public void onReceiveFirmwareVersionAfterError(ControllerIdentifier controllerIdentifier)
    {
        boolean isActiveController = ControllersManager.getInstance().getIdentifierOfActiveController().equals(controllerIdentifier);

        MivoLinLogWriter.getInstance().addLog("Control onReceiveFirmwareVersionAfterError() controllerIdentifier = " + controllerIdentifier + ", isActiveController = " + isActiveController);

        if(isActiveController)
        {
            MainUiControllersListener ui = this.ui;
            if(ui != null)
            {
                try
                {
                    ui.showInfoOfController(controllerIdentifier);
                }
                catch (Exception e)
                {
                    MivoLinLogWriter.getInstance().addLog("Control onReceiveFirmwareVersionAfterError() Exception = " + e);
                }
            }
        }
    }

    public void onReceiveTooManyE6(ControllerIdentifier controllerIdentifier)
    {
        MivoLinLogWriter.getInstance().addLog("Control onReceiveTooManyE6() controllerIdentifier = " + controllerIdentifier);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if(controller == null) // Если контроллер был удалён (например, пользователем), но пакет E6 всё равно пришёл.
        {
            return;
        }

        MainUiControllersListener ui = this.ui;
        if(ui != null)
        {
            try
            {
                ui.onReceiveTooManyE6(controller.getAlias());
            }
            catch(Exception e)
            {
                MivoLinLogWriter.getInstance().addLog("Control onReceiveTooManyE6() Exception = " + e);
            }
        }
    }

    /**
     * An undefined identifier does nothing. On a daemon thread, an unknown system key returns.
     * Otherwise the key and the controller are stored as last active in preferences, the UI
     * selects the controller and setActiveControllerFromUi runs, which starts one more thread.
     * ControllersSystemsManager's active system is not changed here.
     */
    @Override
    public void goToIndividualControlFragment(final String systemKey, final ControllerIdentifier controllerIdentifier)
    {
        MivoLinLogWriter.getInstance().addLog("Control goToIndividualControlFragment() systemKey = " + systemKey + ", controllerIdentifier = " + controllerIdentifier);

        if(controllerIdentifier.isUndefined())
        {
            return;
        }

        final DaemonThread daemonThread = new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ControllersSystem_v2 currentSystem = ControllersSystemsManager.getInstance().getActiveSystem();
                    MivoLinLogWriter.getInstance().addLog("Control goToIndividualControlFragment() activeSystem key = " + (currentSystem == null ? "NULL" : currentSystem.getKey()));

                    ControllersSystem_v2 newSystem = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
                    if(newSystem == null)
                    {
                        MivoLinLogWriter.getInstance().addLog("Control goToIndividualControlFragment() RETURN, newSystem == NULL, systemKey = " + systemKey);
                        return;
                    }

                    PreferencesHelper.setLastActiveSystemKey(systemKey);
                    PreferencesHelper.setIdentifierOfLastActiveController(systemKey, controllerIdentifier);
                    MivoLinLogWriter.getInstance().addLog("Control goToIndividualControlFragment() call showViewsByActiveSystem()");
                    if(ui != null)
                    {
                        ui.setActiveController(controllerIdentifier);
                    }
                    setActiveControllerFromUi(controllerIdentifier);
                }
                catch(Exception e)
                {
                    MivoLinLogWriter.getInstance().addLog("Control goToIndividualControlFragment() Exception = " + e);
                }
            }
        });
        daemonThread.setName("Thread goToIndividualControlFragment");
        daemonThread.start();
    }

    /**
     * Returns the stored zone ID, a line break, and the offset in parentheses after the gmt
     * string. Only positive offsets get a plus sign, and a system with no stored zone shows --:--.
     * For example, a zone with a raw offset of 3 600 000 ms and the daylight flag on gives 120
     * minutes, shown as a plus followed by ImTimeHelper's formatting of 120.
     */
    @Override
    public String getTimeZoneOffsetOfSystem(String systemKey)
    {
        String key = PreferencesHelper.getTimeZoneOffset(systemKey, "");
        int offsetInMinutes = getTimeZoneOffsetMinutes(systemKey);
        String offset;
        if(offsetInMinutes == Integer.MIN_VALUE)
            offset = "--:--";
        else
            offset = ImTimeHelper.convertMinutesToHourMinutes(offsetInMinutes);

        String gmt = AppCore.getContext().getString(R.string.gmt) + " ";
        if(offsetInMinutes > 0)
            gmt += "+";
        offset = "(" + gmt + offset + ")";

        return key + "\n" + offset;
    }

    /**
     * Returns the raw offset in minutes, plus 60 when the system's daylight flag is set, or
     * Integer.MIN_VALUE when no zone is stored. For example, 3 600 000 ms / 60 / 1000 = 60, plus
     * 60 with daylight on = 120. The zone's own daylight rules are not used, and
     * TimeZone.getTimeZone returns GMT for an unrecognised ID, which then counts as 0.
     */
    public int getTimeZoneOffsetMinutes(String systemKey)
    {
        String key = PreferencesHelper.getTimeZoneOffset(systemKey, "");
        if(key.equals(""))
        {
            return Integer.MIN_VALUE;
        }

        TimeZone tz = TimeZone.getTimeZone(key);

        int rawOffsetMinutes;
        if(tz == null)
        {
            rawOffsetMinutes = DateHelper.getUtcOffset_Minutes_WinterTime();
        }
        else
            rawOffsetMinutes = tz.getRawOffset() / 60 / 1000;

        int daylightHourOffset = 0;
        if(PreferencesHelper.getDaylightTime(systemKey, false))
        {
            daylightHourOffset = 60;
        }
        return rawOffsetMinutes + daylightHourOffset;
    }

    @Override
    public void setTimezoneOfSystem(String systemKey, String timeZoneStr)
    {
        // Stores the zone and pushes the new time to all controllers of the system at once;
        // setDaylightTime does the same for the daylight flag.
        PreferencesHelper.setTimeZoneOffset(systemKey, timeZoneStr);
        sendTimeToAllControllersOfSystem(systemKey);
    }

    @Override
    public void setDaylightTime(String systemKey, boolean isOn)
    {
        PreferencesHelper.setDaylightTime(systemKey, isOn);
        sendTimeToAllControllersOfSystem(systemKey);
    }

    /**
     * Falls back to DateHelper's winter-time UTC offset when the system has no zone, captures the
     * timestamp now and sends on a daemon thread.
     */
    private void sendTimeToAllControllersOfSystem(final String systemKey)
    {
        int timeZoneOffsetMinutes = getTimeZoneOffsetMinutes(systemKey);
        if(timeZoneOffsetMinutes == Integer.MIN_VALUE)
            timeZoneOffsetMinutes = DateHelper.getUtcOffset_Minutes_WinterTime();
        else
            timeZoneOffsetMinutes = getTimeZoneOffsetMinutes(systemKey);

        final int timeZoneOffset = timeZoneOffsetMinutes;
        final long timestamp = System.currentTimeMillis();

        final DaemonThread daemonThread = new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                model.sendTimeToAllControllersOfSystem(systemKey, timeZoneOffset, timestamp);
            }
        });
        daemonThread.start();
    }

    /**
     * The flag is set before the UI call, so onChangedScreenOrientation can clear it when the
     * rotation lands; a UI failure is only logged.
     */
    public void changeScreenOrientationToLandscape()
    {
        changeOrientationByOwnApp = true;

        try
        {
            ui.setOrientation_Landscape();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("Control changeScreenOrientationToLandscape() Exception = " + e);
        }
    }

    public void changeScreenOrientationToPortrait()
    {
        changeOrientationByOwnApp = true;

        try
        {
            ui.setOrientation_Portrait();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("Control changeScreenOrientationToPortrait() Exception = " + e);
        }
    }

    public IAppFeatures getAppFeatures()
    {
       return mAppFeatures;
    }

    public Class getMessagesActivity()
    {
        return mMessagesActivityClass;
    }

    public IWidgetsUi getWidgetsUi()
    {
        return mWidgetsUi;
    }

    @Override
    public void init(IAppFeatures appFeatures, Class messagesActivity, IWidgetsUi widgetsUi)
    {
        mAppFeatures = appFeatures;
        mMessagesActivityClass = messagesActivity;
        mWidgetsUi = widgetsUi;
    }

    @Override
    public void onChangedScreenOrientation()
    {
        changeOrientationByOwnApp = false;
    }

    @Override
    public boolean isChangingScreenOrientationByOwnApp()
    {
        return changeOrientationByOwnApp;
    }

    public void onReceiveTimeInController(Controller controller, OnChannelsAndParamsChangeListener listener)
    {
        try
        {
            ui.onReceiveTimeInController(controller, listener);
        }
        catch(Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("Control onReceiveTimeInController() Exception = " + e);
        }
    }

    @Override
    public void rebootControllersMultiply(final LinkedHashSet<ControllerIdentifier> controllersIdentifiers)
    {
        // Runs on the caller's thread, unlike the firmware paths below, which hand off to daemon
        // threads.
        MivoLinLogWriter.getInstance().addLog("Control rebootControllersMultiply() controllersIdentifiers.size = " + controllersIdentifiers.size());

        model.rebootControllersMultiply(controllersIdentifiers);
    }

    @Override
    public void updateFirmwareMultiply(final LinkedHashSet<ControllerIdentifier> controllersIdentifiers)
    {
        // When update info exists it is shown first, and the update waits for
        // onConfirmUpdateFirmwareMultiplyAfterShowUpdateInfo. With no info the update starts at
        // once on the caller's thread.
        ArrayList<FirmwareUpdateInfo> updateInfo = FirmwareUpdateInfoUtils.createInfo(ControllersManager.getInstance().getControllersByIdentifiers(controllersIdentifiers));
        MivoLinLogWriter.getInstance().addLog("Control updateFirmwareMultiply() controllersIdentifiers.size = " + controllersIdentifiers.size() + ", updateInfo.size = " + updateInfo.size());
        if(updateInfo.size() > 0)
        {
            showFirmwareUpdateInfo(updateInfo, controllersIdentifiers, true, false);
        }
        else
        {
            // Begin updating.
            model.updateFirmwareMultiply(controllersIdentifiers);
        }
    }

    @Override
    public void stopUpdateFirmware()
    {
        // Stopping a firmware update cancels whatever task the model is currently running.
        model.cancelCurrentTask();
    }

    private void showFirmwareUpdateInfo(ArrayList<FirmwareUpdateInfo> updateInfo,
                                        LinkedHashSet<ControllerIdentifier> controllersIdentifiers,
                                        boolean multiply,
                                        boolean isOtaUpdateVersionCommand)
    {
        MainUiControllersListener ui = this.ui;
        if(ui == null)
            return;
        try
        {
            // The UI gets a copy of the identifier set, so changes it makes do not touch the
            // caller's set.
            ui.showFirmwareUpdateInfo(updateInfo, new LinkedHashSet<>(controllersIdentifiers), multiply, isOtaUpdateVersionCommand);
        }
        catch(Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("Control showFirmwareUpdateInfo() Exception = " + e);
        }
    }

    @Override
    public void onConfirmUpdateFirmwareMultiplyAfterShowUpdateInfo(final LinkedHashSet<ControllerIdentifier> controllersIdentifiers)
    {
        MivoLinLogWriter.getInstance().addLog("Control onConfirmUpdateFirmwareMultiplyAfterShowUpdateInfo() controllersIdentifiers.size = " + controllersIdentifiers.size());
        new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                model.updateFirmwareMultiply(controllersIdentifiers);
            }
        }).start();
    }

    @Override
    public void updateFirmwareSingle(final ControllerIdentifier controllerIdentifier, final boolean isOtaUpdateVersionCommand)
    {
        LinkedHashSet<ControllerIdentifier> controllersIdentifiers = new LinkedHashSet<>();
        controllersIdentifiers.add(controllerIdentifier);
        // Works like the multiply variant for one controller, but a direct update runs on a daemon
        // thread.
        ArrayList<FirmwareUpdateInfo> updateInfo = FirmwareUpdateInfoUtils.createInfo(Collections.singleton(ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier)));
        MivoLinLogWriter.getInstance().addLog("Control updateFirmwareSingle() controllerIdentifier = " + controllerIdentifier + ", updateInfo.size = " + updateInfo.size());
        if(updateInfo.size() > 0)
        {
            showFirmwareUpdateInfo(updateInfo, controllersIdentifiers, false, isOtaUpdateVersionCommand);
        }
        else
        {
            // Начинаем обновление.
            new DaemonThread(new Runnable()
            {
                @Override
                public void run()
                {
                    model.updateFirmwareSingle(controllerIdentifier, isOtaUpdateVersionCommand);
                }
            }).start();
        }
    }
	/** Starts the firmware update of a single controller in a background thread. */
	@Override
	public void onConfirmUpdateFirmwareSingleAfterShowUpdateInfo(final ControllerIdentifier controllerIdentifier, final boolean reserve){
		MivoLinLogWriter.getInstance().addLog("Control onConfirmUpdateFirmwareSingleAfterShowUpdateInfo() controllerIdentifier = " + controllerIdentifier + ", reserve = " + reserve);
		// reserve is passed to updateFirmwareSingle in the position of isOtaUpdateVersionCommand.
		DaemonThread firmwareUpdateThread = new DaemonThread(new Runnable() {
			@Override
			public void run() {
				model.updateFirmwareSingle(controllerIdentifier, reserve);
			}
		});
		firmwareUpdateThread.start();
	}

	/** Sets the clock of the selected controllers. */
	@Override
	public void setTimeSelectedControllers(final LinkedHashSet<ControllerIdentifier> controllersIdentifiers) {
		// All selected controllers get the active system's offset, or the winter-time fallback.
		// The timestamp is fixed here, and the set is copied before the daemon thread runs.
		final String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
		final int timeZoneOffsetMinutes;
        if(getTimeZoneOffsetMinutes(activeSystemKey) == Integer.MIN_VALUE)
            timeZoneOffsetMinutes=DateHelper.getUtcOffset_Minutes_WinterTime();
        else
            timeZoneOffsetMinutes=getTimeZoneOffsetMinutes(activeSystemKey);
		final long timestampMillisecond = System.currentTimeMillis();

		MivoLinLogWriter.getInstance().addLog("Control setTimeSelectedControllers() activeSystemKey = " + activeSystemKey
				+ ", timeZoneOffsetMinutes = " + timeZoneOffsetMinutes + ", timestampMillisecond = " + timestampMillisecond
				+ ", controllersIdentifiers.size = " + controllersIdentifiers.size());

		final LinkedHashSet<ControllerIdentifier> identifiers = new LinkedHashSet<>(controllersIdentifiers);
		DaemonThread daemonThread = new DaemonThread(new Runnable() {
			@Override
			public void run() {
				model.setTimeAtControllers(identifiers, timeZoneOffsetMinutes, timestampMillisecond);
            }
		});
		daemonThread.start();
	}

    /**
     * The firmware relays below return when there is no UI and log any exception thrown by it.
     */
    public void onFailFirmwareUpdateMultiply_ActiveControllersAbsent() {
        if(ui == null)
            return;

        try {
			ui.notifyUserFailFirmwareUpdateMultiply_ActiveControllersAbsent();
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onFailFirmwareUpdateMultiply_ActiveControllersAbsent() Exception = " + e);
        }
    }

    public void notifyUserFailFirmwareUpdateMultiply_ControllersWithAvailableNewFirmwareAbsent() {
        if(ui == null)
            return;

        try {
			ui.notifyUserFailFirmwareUpdateMultiply_ControllersWithAvailableNewFirmwareAbsent();
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control notifyUserFailFirmwareUpdateMultiply_ControllersWithAvailableNewFirmwareAbsent() Exception = " + e);
        }
    }

    public void onFailFirmwareUpdateMultiply_NotConnectedToHomeNetwork() {
        if(ui == null)
            return;

        try {
			ui.onFailFirmwareUpdateMultiply_NotConnectedToHomeNetwork();
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onFailFirmwareUpdateMultiply_NotConnectedToHomeNetwork() Exception = " + e);
        }
    }

    public void onAddControllerForUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifier) {
        if(ui == null)
            return;

        try {
			ui.onAddControllerForUpdateFirmware_Multiply(controllerIdentifier);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onAddControllerForUpdateFirmware_Multiply() Exception = " + e);
        }

    }

    public void onStartUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifier) {
        if(ui == null)
            return;

        try {
			ui.onStartUpdateFirmware_Multiply(controllerIdentifier);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onStartUpdateFirmware_Multiply() Exception = " + e);
        }
    }

    public void onSentFirmwarePacket_Multiply(ControllerIdentifier controllerIdentifier, int currentPacketNum, int totalPacketNum) {
        if(ui == null)
            return;

        try {
			ui.onSentFirmwarePacket_Multiply(controllerIdentifier, currentPacketNum, totalPacketNum);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onSentFirmwarePacket_Multiply() Exception = " + e);
        }
    }

    public void onSuccessUpdateFirmware_Multiply(final ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("Control onSuccessUpdateFirmware_Multiply() controllerIdentifier = " + controllerIdentifier);

        if(ui == null)
            return;

        try {
			ui.onSuccessUpdateFirmware_Multiply(controllerIdentifier);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onSuccessUpdateFirmware_Multiply() Exception = " + e);
        }
    }

	public void onFailedUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifier, int nError) {
		MivoLinLogWriter.getInstance().addLog("Control onFailedUpdateFirmware_Multiply() controllerIdentifier = " + controllerIdentifier);

		if(ui==null)
			return;

		try {
			// The error code is narrowed to a byte before FirmwareHelper turns it into text.
			String errorDescription = FirmwareHelper.getErrorDescription(AppCore.getContext(), (byte) nError);
			ui.onFailedUpdateFirmware_Multiply(controllerIdentifier, errorDescription);
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onFailedUpdateFirmware_Multiply() Exception = " + e);
		}
	}

	/** Checks for a newer app version at the market. */
	@Override
	public void onResumeMainActivity() {
		checkAppVersionAtPlayMarket();
	}

	@Override
	public String getKeyOfLastActiveSystem() {
		return PreferencesHelper.getLastActiveSystemKey();
	}

	// Check the appropriate version of the application at Google Play
	private void checkAppVersionAtPlayMarket(){

        // Check the network
        Context context = AppCore.getContext();

        // Checks only when internet is available and the API level is 21 or later; the result
        // arrives through onNewAppVersionAvailable on this singleton.
        if(NetworkManager.isAnyInternetAvailable(context) && Build.VERSION.SDK_INT >= 21){

            // We perform a check in a separate thread
            DaemonThread checkAppThread = new DaemonThread(new Runnable() {

                @Override
                public void run() {
                    AppVersionUtils.getInstance().checkUpdate(AppCore.getContext(), control);
                }
            });
            checkAppThread.start();
        }
    }

	@Override
	public void onNewAppVersionAvailable(int availableVersionCode) {
		MivoLinLogWriter.getInstance().addLog("Control onNewAppVersionAvailable() availableVersionCode = " + availableVersionCode);

		try{

			// In order not to irritate the user, he is notified only once about the same
			int notifiedVersionCode = PreferencesHelper.getAppVersionNotifiedUserNewAppVersionAtMarket(0);
			// Notifies once per version: the last notified code, default 0, must be below the
			// available one. For example, with 120 stored, 120 does nothing, while 121 notifies
			// and stores 121. The code is stored even when ui is null.
			if(notifiedVersionCode>=availableVersionCode)
				return;

			if(ui!=null)
				ui.notifyUserNewAppVersionAtMarket();

			//Remember that such a warning has been done already
			PreferencesHelper.setAppVersionNotifiedUserNewAppVersionAtMarket(availableVersionCode);
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onNewAppVersionAvailable() Exception = " + e);
		}
	}

	@Override
	public void updateApplicationFromPlayMarket(Activity activity, int availableVersionCode) {
		MivoLinLogWriter.getInstance().addLog("Control updateApplicationFromPlayMarket() ");

		AppVersionUtils.getInstance().updateImmediate(activity, availableVersionCode);
	}

	@Override
	public void onConnectionTypeChangedByUser(String systemKey, ConnectionType connectionType) {

		// Stores the connection type first so the connector's check sees it, then informs the
		// model. Switching to HomeNetwork also restores the previous mode, and the UI then shows a
		// connection start.
		ConnectorHelper.storeConnectionType(systemKey, connectionType);

		Connector.getInstance().changeConnectionIfNecessary();

		model.onConnectionTypeChangedByUser(systemKey, connectionType);

		// After switching to the home network, the previous mode is resumed
		if (connectionType == ConnectionType.HomeNetwork) {
			model.resumePrevModeType();
		}

		if (ui != null) {
			try {
				ui.onConnectionStart();
			} catch (Exception e) {
				MivoLinLogWriter.getInstance().addLog("Control onConnectionTypeChangedByUser() Exception = " + e);
			}
		}
	}

	@Override
	public void verifyWiFiStateChangePermission() {
		ImWiFiManager.getInstance().verifyPermissionChangeWiFiState();
	}

	@Override
	public String getCommonInfoForLog() {
		// Returns the text last stored by saveCommonInfoForLogs, or an empty string before the
		// first save.
		return PreferencesHelper.getCommonInfoForLog("");
	}

	@Override
	public void setUiTaskListener(UiTaskListener uiTaskListener) {
		mUiTaskListener = uiTaskListener;
	}

	/**
	 * These permission notices call ui unguarded; a missing UI ends in a logged exception.
	 */
	public void onTryControlWhilePermissionControlDenied(){
		try {
			ui.notifyUserPermissionControlDenied();
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onTryControlWhilePermissionControlDenied() Exception = " + e);
		}
	}
	public void onTryChangeParamWhilePermissionDenied(){
		try {
			ui.notifyUserPermissionChangeParamsDenied();
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onTryChangeParamWhilePermissionDenied() Exception = " + e);
		}

	}
	public void onTryMonitorWhilePermissionDenied(){
		try {
			ui.notifyUserPermissionMonitorDenied();
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onTryMonitorWhilePermissionDenied() Exception = " + e);
		}
	}

	public void onSetHomeNetworkInController(){
		try {
			ui.notifyUserSetHomeNetworkInController();
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onSetHomeNetworkInController() Exception = " + e);
		}
	}

	@Override
	public void onControllerAliasChanged(ControllerIdentifier controllerIdentifier, String alias) {
	}

	public void onCanNotSetAllowableChannelsValuesByMqtt(String error){
		try {
			ui.notifyUserCanNotSetAllowableChannelsValuesByMqtt(error);
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onCanNotSetAllowableChannelsValuesByMqtt() Exception = " + e);
		}
	}

	@Override
	public void notifyUserWrongPassword(String controllerAlias) {
        try {
            if(ui != null)
            ui.notifyUserWrongPassword(controllerAlias);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control notifyUserWrongPassword() Exception = " + e);
        }
    }

	@Override
	public void notifyUserSsidNotFound(String controllerAlias) {
        try {
            if(ui != null)
            ui.notifyUserSsidNotFound(controllerAlias);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control notifyUserSsidNotFound() Exception = " + e);
        }
    }

	@Override
	public void onImportError(int errorCode, int errorType) {
		// Prefers the import listener when one is registered; otherwise the main UI shows the
		// error.
		try {
			if(uiImportListener != null)
				uiImportListener.notifyUserImportError(errorCode, errorType);
			else{
				if(ui != null)
				ui.notifyUserImportError(errorCode, errorType);
			}

		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onImportError() Exception = " + e);
		}
	}

	@Override
	public void notifyUserVoiceCommandError(int error) {
		try {
			if(ui != null)
			ui.notifyUserVoiceCommandError(error);

		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control notifyUserVoiceCommandError() Exception = " + e);
		}
	}

	public Context getContext(){
		return AppCore.getContext();
	}

    public void onFailGetCharts_NotConnectedHomeNetwork(String controllerAlias) {
        try {
            if(ui != null)
				ui.notifyUserFailGetCharts_NotConnectedHomeNetwork(controllerAlias);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onFailGetCharts_NotConnectedHomeNetwork() Exception = " + e);
        }
    }

	// Statistics
	
	public void onStartGetGetStatistics(){
		// Both statistics start methods share one UI notification; only their log lines differ.
		MivoLinLogWriter.getInstance().addLog("Control onStartGetGetStatistics() ");

		notifyUiOnStartGetStatistics();
	}

	public void onStartGetGetStatisticsForCharts(){
		MivoLinLogWriter.getInstance().addLog("Control onStartGetGetStatisticsForCharts() ");

		notifyUiOnStartGetStatistics();
	}

	/**
	 * Only NullPointerException is caught here; other exceptions from the UI reach the caller.
	 */
	private void notifyUiOnStartGetStatistics(){
		try{
			ui.onStartGetStatistics();
		}
		catch (NullPointerException e) {
			MivoLinLogWriter.getInstance().addLog("Control notifyUiOnStartGetStatistics() Exception = " + e);
		}
	}

	public void onStopGetStatistics(){
		MivoLinLogWriter.getInstance().addLog("Control onStopGetStatistics() ");

		try{
			ui.onStopGetStatistics();
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onStopGetStatistics() Exception = " + e);
		}
	}

	public void showStatistics(String controllerAlias, StatisticsDataModel statistics){
		MivoLinLogWriter.getInstance().addLog("Control showStatistics() ");

		try{
			ui.showStatistics(controllerAlias, statistics);
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control showStatistics() Exception = " + e);
		}
	}

	public void notifyUserStatisticsParsingFailed(ControllerIdentifier controllerIdentifier){
		MivoLinLogWriter.getInstance().addLog("Control notifyUserStatisticsParsingFailed() ");
		
		String controllerAlias = ControllersManager.getInstance().getControllerAlias(controllerIdentifier);
		
		try{
			ui.notifyUserStatisticsParsingFailed(controllerAlias);
		}
		catch (NullPointerException e) {
			MivoLinLogWriter.getInstance().addLog("Control notifyUserStatisticsParsingFailed() Exception = " + e);
		}
	}

	public void showCharts(Controller controller, StatisticsDataModel statistics, int periodDays){
		MivoLinLogWriter.getInstance().addLog("Control showCharts() ");

		try{
			ui.showCharts(controller, statistics, periodDays);
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control showCharts() Exception = " + e);
		}
	}

	public void onFailStartDeaDriveRemoteConfig(final ControllerIdentifier controllerIdentifier){
		MivoLinLogWriter.getInstance().addLog("Control onFailStartDeaDriveRemoteConfig() controllerIdentifier = " + controllerIdentifier);

		String controllerAlias = ControllersManager.getInstance().getAliasOfController(controllerIdentifier);

		try{
			if(ui!=null)
				ui.notifyUserDeaDriveRemoteConfigStartFail(controllerAlias);
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onFailStartDeaDriveRemoteConfig() Exception = " + e);
		}
	}

	/**
	 * Falls back to Undefined until init supplies the app features.
	 */
	public AppVendor getOwnAppVendor(){
		return mAppFeatures == null?AppVendor.Undefined:mAppFeatures.getOwnVendor();
	}

	public boolean isAppVendorAvaiable(AppVendor vendor){
		return mAppFeatures!= null && mAppFeatures.isVendorAvailable(vendor);
	}

	@Override
	public void onTryChangeAllowedChannelsValuesStrByUser(ControllerIdentifier controllerIdentifier,
			LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowedChannelsValuesStr) {
	}

	@Override
	public void onTryChangeIpDataByUser(ControllerIdentifier controllerIdentifier, IpData ipData) {
	}

	@Override
	public void onUiParametersChanged(Controller controller, Map<Integer, String> parameters) {
	}
}
