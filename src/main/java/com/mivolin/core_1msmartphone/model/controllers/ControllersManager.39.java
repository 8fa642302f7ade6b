package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsHelper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.net.DatagramSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Central manager for controllers of the active system. It reacts to WiFi scans, incoming UDP
 * data, parameter, mode, system and control-group events, and runs the encrypted-mode task loop
 * below.
 */
public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener,
       IDirectControlListener, ControllersSystemListener, DirectControlModeListener,
       ControlGroupChannelsListener, ModelListener {

    /**
     * This instance is passed as the scan listener when the task loop starts a WiFi scan.
     */
    private static ControllersManager controllersManager = null;

    private Context context = AppCore.getContext();

    // state fields

    private ControllersSystem_v2 activeSystem;
    private String activeSystemKey = "";
    private Controller activeController;
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM =
            new CopyOnWriteArraySet<>();

    // encrypted systems commands fields

    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE =
            new CopyOnWriteArrayList<>();
    /**
     * Codes are kept as boxed Bytes, so contains/remove compare by value.
     */
    private final CopyOnWriteArrayList<Byte> PENDING_FRAGMENT_TASK_CODES = new CopyOnWriteArrayList<>();

    private boolean taskThreadEncryptModeWorking;
    private boolean taskThreadEncryptModeNeedWork;

    private boolean startHandshakeInHomeNetworkFinished;

    private DatagramSocket udpSocket;

    private boolean isWaitingBroadcastHandshakeAnswers = false;
    private final Map<ControllerIdentifier, byte []> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK =
            new HashMap<>();

    /**
     * This list and the next are replaced with new instances when the loop ends, not cleared, so
     * anyone still holding the old list keeps its contents.
     */
    private CopyOnWriteArrayList<ControllerTask> tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ControllerTask> answersForControllerCommand = new CopyOnWriteArrayList<>();

    private String homeNetworkSsid = "";

    private AtomicBoolean needWork = new AtomicBoolean(false);

    private ControllerIdentifier identifierOfConnectedController =
            ControllerIdentifierUtils.createUndefined();

    private boolean needSendHandshakeAsPing = true;

    /**
     * 0 means the 10 s wait for the active controller to join the home network has not started.
     */
    private long startTimeWaitingActiveControllerConnectToHomeNetwork = 0;
    private boolean wasStartedScanWiFiForActiveController = false;

    /**
     * "-" is the initial value. The loop treats it as "previous home network not known" and stops
     * on it, which is different from an empty SSID.
     */
    private String activeControllerPrevHomeNetworkSsid = "-";

    /**
     * 0 means the handshake in the active controller's previous home network has not been sent
     * yet. It is set once, just before sending.
     */
    private long timeOfSentHandshakeInPrevHomeNetOfActiveController = 0;

    private boolean needWaitWiFiScan = false;

    /**
     * Checked by the 5 s scan-wait loop so a cancelled task does not keep polling.
     */
    private AtomicBoolean currentTaskCanceled = new AtomicBoolean(false);

    /**
     * Loop that sends queued encrypted-mode tasks. It chooses between broadcasting a handshake in
     * the home network, sending directly, or scanning WiFi for the active controller.
     */
    private class TaskThreadEncryptMode extends DaemonThread {
        private boolean needSentHandshakeInPrevHomeNetworkOfActiveController = false;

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
    }
}
