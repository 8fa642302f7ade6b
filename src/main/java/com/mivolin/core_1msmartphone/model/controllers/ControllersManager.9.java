package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.HomeNetworkTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.SetParameterTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiChangeStateException;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;

/**
 * Receives Wi-Fi scan, UDP, parameter, direct-control, system, mode, channel-group and model
 * callbacks, and queues encrypted tasks for the controllers of the active system. Several methods
 * here block their calling thread while they wait.
 */
public class ControllersManager
        implements WiFiScanListener,
        ReceivingUDPDataListener,
        ControllerParametersListener,
        IDirectControlListener,
        ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener, ModelListener {

    private ControllersSystem_v2 activeSystem;
    private boolean startHandshakeInHomeNetworkFinished;
    private boolean needFirmwareUpdate;
    private boolean firmwareUpdating;


    /* CONSTANTS */
    private final DirectControlMode MODE;
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();

    /**
     * These HashMaps are guarded by synchronizing on the map itself, as the clearing code does.
     */
    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP = new HashMap<>();
    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE = new HashMap<>();
    private final CopyOnWriteArraySet<ControllerIdentifier> CONTROLLERS_RECEIVED_CHANNELS = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<>();
    private final Map<ControllerIdentifier, byte[]> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK = new HashMap<>();

    private String activeSystemKey = "";
    private CopyOnWriteArrayList<ControllerTask> tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<>();
    private boolean isWaitingBroadcastHandshakeAnswers;
    private boolean isWaitingControllerSetHomeNetwork;
    private Set<ControllerIdentifier> gotParametersControllersIdentifiers = new HashSet<>();

    private int curPacketNumberFirmware = -1;
    /**
     * The map is static, so answer results are shared by every instance of this class.
     */
    private static Map<ControllerIdentifier, Byte> curFirmwarePacketAnswerResult = new HashMap<>();
    private String homeNetworkSsid = "";
    private ControllerIdentifier identifierOfConnectedController = ControllerIdentifierUtils.createUndefined();
    private boolean needWaitWiFiScan = false;
    private Context context = AppCore.getContext();
    /**
     * The flag is reset at the start of each blocking wait, so a cancel affects only the wait that
     * is running.
     */
    private AtomicBoolean currentTaskCanceled = new AtomicBoolean(false);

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

        long timoutAllTasksWillBeSent = System.currentTimeMillis() + 2000;
        int tasksSize = TASKS_FOR_SEND_ENCRYPT_MODE.size();

        while(tasksSize > 0 && (timoutAllTasksWillBeSent > System.currentTimeMillis())) {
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

}
