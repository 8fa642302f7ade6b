package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeTypeHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.utc_offset.ControllerUtcOffsetManager;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener,
        IDirectControlListener, ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener, ModelListener {

    //region общие объекты
    private final CopyOnWriteArraySet<Controller> CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();
    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP = new HashMap<>();
    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE = new HashMap<>();
    private final DirectControlMode MODE;
    private final Map<ControllerIdentifier, byte[]> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK = new HashMap<>();
    //endregion

    //region переменные для записи задач в энкрипт режимах
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<>();
    //endregion

    private Context context = AppCore.getContext();
    private String activeSystemKey = "";
    private ControllersSystem_v2 activeSystem;
    private Controller activeController;
    private Set<String> controllersMacsSetKey = new HashSet<>();
    private AtomicBoolean needWork = new AtomicBoolean(false);

    private boolean exportingImportingData;
    private boolean stoppingWorkWithControllers;

    private boolean taskThreadEncryptModeWorking;
    private boolean taskThreadEncryptModeNeedWork;
    private boolean taskThreadEncryptModeNeedStopping;

    private boolean starting;
    private boolean userAllowToTurnOnWiFi = false;
    private Set<String> notControllersSsids = new HashSet<>();

    private boolean pingThreadStopping;
    private PingThread pingThread;
    private boolean needPingThreadWork;
    private boolean isPingThreadWorking;

    private boolean handshakeNotActiveControllerThreadStopping;
    private boolean needHandshakeNotActiveControllerThreadWork;
    private boolean isHandshakeNotActiveControllerThreadWorking;
    private ThreadHandshakeNotActiveController threadHandshakeNotActiveController;

    private boolean handshakeActiveControllerThreadStopping;
    private boolean needHandshakeActiveControllerThreadWork;
    private boolean isHandshakeActiveControllerThreadWorking;
    private ThreadHandshakeActiveController threadHandshakeActiveController;

    private boolean needWorkHandlerOfReceivedUdpPackets = false;

    private byte[] prevImportedData = new byte[]{};

    private ModeType mModeTypeForSet = ModeType.Undefined;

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

        ControllerUtcOffsetManager.getInsctance().reset();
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

        ControllerUtcOffsetManager.getInsctance().reset();
        exportingImportingData = false;
        prevImportedData = new byte[]{};
        stopAllTaskThreads();
    }

    private void onModeBecameExportImport() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager onModeBecameExportImport() ");

        ControllerUtcOffsetManager.getInsctance().reset();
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
}
