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

/**
 * Process-wide entry point between the UI and the controllers model. Most UI requests are moved
 * onto daemon threads here.
 */
public class Control implements IModel, AppStateListener, UiExportListener,
        UiImportListener, ControllerParametersListener, ILocationListener,
        AppVersionUtils.IAppVersionCallback, IDialogConnectionTypeCallback, HomeNetworkStatusHandler.IHomeNetworkStatusHandlerCallback, ImportHelper.IImportListener, VoiceCommandsListener.IVoiceCommandsListenerCallback {
    private static final String TAG = "1m_Control";
    private static final String TAG_LOG = "Control ";
    private IAppFacade mAppFacade;
    private IAppFeatures mAppFeatures;
    private Class mMessagesActivityClass;
    private UiTaskListener mUiTaskListener;
    private UiExportListener uiExportListener;
    private UiImportListener uiImportListener;
    private IWidgetsUi mWidgetsUi;
    private IUserNotificator mUserNotificator;

    private static Control control;
    private MainUiControllersListener ui;

    /*** Model's parts ***/
    private ModelListener model;

    private boolean changeOrientationByOwnApp;
    private boolean isUiReady;
    private boolean removingControllers;
    private boolean receiveChannelActivationAnswer;
    private boolean waitingChannelActivationAnswer;
    private static final Set<String> SYSTEMS_KEYS_FAILED_BROADCAST = new HashSet<>();
    private String systemKeyForLocation;
    private boolean wasNotifDefLanguageNotAvailableForSpeech;
    private boolean mVoiceListeningFromWidget;

    private boolean mNeedMigrateToUiChannelsNumbersAfterImport;
    private boolean currentTaskCanceled;

    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());
    private final long TIMEOUT_NOTIF_WIFI_LEVEL;
    private final long TIMEOUT_CONTROLLER_CHANNEL_ACTIVATION;
    private final long TIMEOUT_WAIT_ANSWER_CHANNEL_ACTIVATION;
    private final long TIMEOUT_CHANNEL_ACTIVATION;
    private final LinkedHashSet<String> TEXTS_FOR_SPEAK_ALOUD;
    private long lastNotifNeedFarDistanceFromController;
    private long lastNotifWeakWiFi;

    /**
     * Integer.MIN_VALUE is used as a sentinel that no real timezone offset takes.
     */
    public static final int TIMEZONE_UNDEFINED = Integer.MIN_VALUE;

    public void setAppFacade(IAppFacade appFacade) {
        mAppFacade = appFacade;
    }

    /**
     * Timeouts are in milliseconds, for example 30000 = 30 s. 70000 equals 60000 + 10000. The
     * constructor registers this object as the app state listener, so only the first getInstance()
     * call registers.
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
     * Synchronized so threads calling in at the same time share a single instance.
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
        // The order matters: the key is saved, then the system becomes active, and only then does
        // controller work start. startWorkWithControllersFromUi() starts its own threads as well.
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
        // Migrations run first on this thread, identifier migration before uid migration, and both
        // finish before any singleton init, server start or model.start(). A failed migration may
        // schedule a process kill, but this thread goes on after the handler returns.
        Thread th = new DaemonThread(new Runnable() {
            @Override
            public void run() {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startWorkWithControllersFromUi() start");

                migrateToNewDataStructureIfNecessary();

                migrateToControllersUidsIfNecessary();

                initSingletones();

                ServerFacade.getInstance().start();
                ServerFacade.getInstance().setListener(ControlServer.getInstance());

                MivoLinLogWriter.getInstance().removeOldLogs();

                ImWiFiManager.getInstance().updateWiFiNetworkData(); // to have up to date wifi info

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startWorkWithControllersFromUi() call model.start()");

                model.start(); // folllowing code after this line must be non UI code in order not to block UI thread

                ControllersSystem_v2 activeSystem = ControllersSystemsManager.getInstance().getActiveSystem(); // can be null at the beginning if user not entered in any system

                // With no active system, the model is started but no system change is sent.
                if (activeSystem != null) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startWorkWithControllersFromUi() call onActiveSystemChanged(), activeSystem = " + activeSystem.getName());
                    model.onActiveSystemChanged(activeSystem);
                }
            }
        });
        // The name makes this thread easy to tell apart from the other unnamed daemon threads.
        th.setName("Worker");
        th.start();

        // These two threads start right away and are not ordered against the Worker thread, so
        // command verification and image scaling can run before or during the migrations and
        // model.start() above.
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
                    // The flag is set only after verifyScaleStoredImages returns. If that call
                    // throws, the flag stays false and the check runs again on the next start.
                    ResourceUtils.verifyScaleStoredImages(context);
                    PreferencesHelper.setWasVerifyScaleStoredImages(true);
                }
            }
        });
        th2.start();
    }

    private void migrateToNewDataStructureIfNecessary() {
        try {
            Migrater.migrateToNewDataStructureIfNecessary();
        } catch (MigrationException_ToControllerIdentifier e) {
            handleFailedMigrationToControllersIdentifiers(e);
        }
    }

    /**
     * Exceptions from the UI callback, including a NullPointerException while ui is not set yet,
     * are caught and logged so the recovery branch below always runs. Only one branch of the
     * if/else chain runs for a given exception.
     */
    private void handleFailedMigrationToControllersIdentifiers(MigrationException_ToControllerIdentifier e) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleFailedMigrationToControllersIdentifiers() " + e);

        try {
            this.ui.notifyUserFailedMigrationToControllersIdentifiers(e.getMessage());
        } catch (Exception ee) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleFailedMigrationToControllersIdentifiers() Exception = " + ee);
        }

        if (MigrationHelper.isFailedMigrateToControllersIdentifiers_CacheData(e)
                || MigrationHelper.isFailedMigrateToControllersIdentifiers_Controllers(e)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleFailedMigrationToControllersIdentifiers() call killAppProcessWithDelay(5000)");
            OsHelper.killAppProcessWithDelay(5000); // 5 sec
        } else if (!MigrationHelper.isFailedMigrateToControllersIdentifiers_VoiceTags(e)) {
            recreateVoiceTagsDb(); // recreate tables and re-init voice tags
        } else if (!MigrationHelper.isFailedMigrateToControllersIdentifiers_Scenarios(e)) {
            recreateScenariosDb();
        }
    }

    private void recreateVoiceTagsDb() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "recreateVoiceTagsDb() ");
        VoiceDBManager.getInstance().recreateDb();
        // Init must follow recreateDb() so voice data is built from the recreated tables.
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
     * Same pattern as the identifier migration handler, but only a cache-data failure leads to the
     * delayed process kill.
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
        } else if (!MigrationHelperIdInDbToUid.isFailedMigrateToControllersUids_VoiceTags(e)) {
            recreateVoiceTagsDb(); // recreate tables and re-init voice tags
        } else if (!MigrationHelperIdInDbToUid.isFailedMigrateToControllersUids_Scenarios(e)) {
            recreateScenariosDb();
        }
    }

    /**
     * Runs on its own thread, so the Worker does not wait for it. model.start() can run before
     * these singletons are built.
     */
    private void initSingletones() {
        Thread th2 = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                Speaker.getInstance();

                VoiceDBManager.getInstance();

                // The isInitialising check keeps a second init from starting while one is already
                // running.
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
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopFromUi() ");
        // Same steps as offFromUi() apart from the model call, model.stop() here and model.off()
        // there.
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
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopWorkWithControllersFromUi() ");
        // The server is stopped before the model so that no server listener call reaches a model
        // that is stopping.
        ServerFacade.getInstance().stop();
        // Runs on a separate thread, so it can read systems and controllers after
        // model.stopWorkWithControllers() below has started or finished.
        saveCommonInfoForLogs();
        model.stopWorkWithControllers();
        StatisticsManager.getInstance().stopWork();
        ShowChartManager.getInstance().stopWork();
    }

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

                // The combined string holds the device MAC, the device UID in hex and the
                // messaging token, and is stored in preferences.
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
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        // An empty key is skipped, so the model is not notified. A null key would throw here.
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
        // Removal runs off the calling thread. The UI is told only after the removal finishes, and
        // the connection is re-evaluated last. A UI callback failure is logged and does not skip
        // the connection check.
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
     * Unique voice-tag updates are switched off for the whole removal and back on just before
     * VoiceData.init(), so the tags are rebuilt once at the end. The system record is removed last
     * because the steps before it still look up its controllers and config by key.
     */
    private void removeSystem(ControllersSystem_v2 system, boolean resetControllers) {
        VoiceData.setNeedUpdateUniqueVoiceTags(false);

        String systemKey = system.getKey();

        ControlGroupManager.getInstance().removeAllControlGroupsOfSystem(systemKey);

        LinkedHashSet<ControllerIdentifier> controllersIdentifiersOfSystem = ControllersSystemsManager.getInstance().getIdentifiersOfControllersOfSystem(systemKey);

        // Controllers are reset only when asked for and the system has any. Without add/remove
        // permission the user is only told, and the rest of the removal still goes ahead.
        if (resetControllers && controllersIdentifiersOfSystem.size() > 0) {
            if (ControllersPermissionsHelper.isAddRemoveControllersPermission(system.getPermissions())) {
                ControllersSystemsManager.getInstance().tryRemoveControllersFromSystem(system, controllersIdentifiersOfSystem);
            } else {
                notifyUserPermissionAddRemoveControllersNotGranted();
            }
        }

        ControlScenarios.getInstance().removeConfigOfSystem(systemKey);

        removeSystemsAndTheirEntitiesFromVoiceDb(Collections.singletonList(systemKey));

        // Identifiers are read again from ControllersManager here, after the optional reset, so
        // both calls see the controllers that are left at this point.
        onControllersRemovingFromSystemStarted(ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(system));

        this.model.removeControllers(systemKey, ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(system));


        ControllersSystemsManager.getInstance().removeSystem(systemKey);

        saveCommonInfoForLogs();

        VoiceData.setNeedUpdateUniqueVoiceTags(true);
        VoiceData.init();
    }

    /**
     * An unknown key makes this a no-op. Same order as removeSystem(), but controllers are never
     * reset and the log info is not saved. This runs on the caller's thread and re-checks the
     * connection at the end.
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
            // The field is copied to a local so it cannot become null between the check and the
            // call.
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
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeControllersFromUi() controllerIdentifiers.size = " + controllerIdentifiers.size());
        // The removal-started notice runs on the caller's thread before the background removal
        // begins. The active system key is read later, when the thread runs, so it is the key
        // active at that moment.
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
        // Runs on the caller's thread, unlike startWorkWithSystemFromUi(), and re-checks the
        // connection right away.
        ControllersSystemsManager.getInstance().onEnteredInSystem(systemKey);
        Connector.getInstance().changeConnectionIfNecessary();
    }

    @Override
    public void setActiveControllerFromUi(final ControllerIdentifier controllerIdentifier) {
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
     * Only the active controller's view is redrawn. Channels received gives the second step, a
     * handshake only gives the first step, and otherwise the view shows disconnected. A non-active
     * controller leaves the view untouched. A NullPointerException, for example from a null
     * identifier, is caught and logged.
     */
    private void updateBottomViewInUiByControllerState(ControllerIdentifier controllerIdentifier) {
        ControllerIdentifier identifierActive = ControllersManager.getInstance().getIdentifierOfActiveController();

        // The check does not stop ui from being cleared by another thread before the calls below,
        // which is why NullPointerException is also caught.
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


}
