package com.mivolin.core_1msmartphone.model.controllers;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.reactivate_controller.ControllerReactivater;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.location.LocationHelper;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener,
        IDirectControlListener, ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener,
        ModelListener {

    private final DirectControlMode MODE;

    private Context context = AppCore.getContext();

    private static ControllersManager controllersManager;

    private AtomicBoolean currentTaskCanceled = new AtomicBoolean(false);

    private ControllersSystem_v2 activeSystem;

    private ControllingType controllingType;

    private final ConcurrentHashMap<ControllerIdentifier, Integer> LAST_CHANNELS_PACKET_IDS = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<ControllerIdentifier, Integer> LAST_PARAMS_PACKET_IDS = new ConcurrentHashMap<>();
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();
    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP = new HashMap<>();
    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE = new HashMap<>();
    private final CopyOnWriteArraySet<ControllerIdentifier> CONTROLLERS_RECEIVED_CHANNELS = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<Controller> CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<>();

    private String activeSystemKey = "";

    private boolean scanningForOnlyGetAvailableSSIDs = true;

    private CopyOnWriteArrayList<ControllerTask> tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<>();

    private Set<ControllerIdentifier> gotParametersControllersIdentifiers = new HashSet<>();

    private boolean updatingControllersFromDb = false;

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
     * Clearing this flag ends waitingBroadcastHandshakeAnswers() early.
     */
    private boolean isWaitingBroadcastHandshakeAnswers;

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

    /**
     * Keys are the controllers that answered in the home network.
     * isAllControllersAnsweredForBroadcastHandshake() compares them with the system's controllers.
     */
    private final Map<ControllerIdentifier, byte[]> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK =
            new HashMap<>();

    private void storeDefaultWiFiConf() {
        //store current wifi config for restoring
        ImWiFiManager.getInstance().storeCurrentWiFi();
    }

    /**
     * -1 means no scan is in progress, and stopAddControllers() restores it.
     */
    private int scanType = -1;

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

    private Controller controllerForReactivation = null;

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
}
