package com.mivolin.core_1msmartphone.model.controllers;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.app_closed.ControlAppClosed;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.controllers.components.UdpCommandHandler;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.speech.Speaker;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.job_scheduler.JobBuilder;
import com.mivolin.core_1msmartphone.model.location.ImLocationManager;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.NetworkStateReceiver;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.network.udp.UDPReceiver;
import com.mivolin.core_1msmartphone.model.notifications.db.NotificationsDbManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.smartphone.db.SmartphoneDbManager;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.core_1msmartphone.utils.log.LogsSender;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener, IDirectControlListener, ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener, ModelListener {

    private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();
    /**
     * The per-controller listener sets are LinkedHashSet, which is not thread-safe. The whole map
     * is cleared on off, stop and final shutdown.
     */
    private final ConcurrentHashMap<ControllerIdentifier, LinkedHashSet<OnChannelsAndParamsChangeListener>> CONTROLLERS_CHANNELS_LISTENERS = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<UdpCommandHandler> UDP_HANDLERS = new CopyOnWriteArrayList<>();
    private Controller activeController;
    private String activeSystemKey = "";
    private ControllersSystem_v2 activeSystem;
    private boolean connectedToDefaultWiFi;
    private boolean killProcessRunning;
    private boolean started;
    private boolean starting;
    private boolean stoppingWorkWithControllers;
    private boolean wasStop;
    private boolean needScanWiFiThreadWork;
    private PeriodicalScanWiFiThread periodicalScanWiFiThread;
    /**
     * Shared by the stop paths and their background threads. Clearing it marks the end of work,
     * and seeing it set again aborts a pending shutdown.
     */
    private AtomicBoolean needWork = new AtomicBoolean(false);
    private final DirectControlMode MODE;
    private String homeNetworkSsid = "";
    private boolean updatingControllersFromDb = false;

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

}
