package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.config.ControlScenarios;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.config.ConfigHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.GetConfigTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.UploadConfigTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;

/**
 * Central manager for controllers. It holds the active system, its active controllers, the queued
 * encrypted tasks and config upload and download state, and it receives Wi-Fi, UDP, parameter,
 * mode and system callbacks.
 */
public class ControllersManager
implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener,
        IDirectControlListener, ControllersSystemListener, DirectControlModeListener,
        ControlGroupChannelsListener, ModelListener {

    private boolean started;
    private boolean needFirmwareUpdate;
    private boolean configUploading;
    private boolean configGetting;

    private ControllersStateCheckerThread controllersStateCheckerThread;
    private CommandsE6CheckerThread commandsE6CheckerThread;

    private ControllersSystem_v2 activeSystem;
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<ControllerIdentifier> CONTROLLERS_RECEIVED_CHANNELS = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();

    private boolean needWorkHandlerOfReceivedUdpPackets;
    private final CopyOnWriteArrayList<DatagramPacket> RECEIVED_UDP_PACKETS = new CopyOnWriteArrayList<>();
    /**
     * Tasks are only queued here. They are not sent from these methods.
     */
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<>();
    /**
     * Per controller, the config blocks received so far. The list size gives the next block number
     * to request.
     */
    private final HashMap<ControllerIdentifier, ArrayList<byte[]>> SCENARIOS_FROM_CONTROLLERS = new HashMap<>();

    private final Map<ControllerIdentifier, byte[]> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK = new HashMap<>();

    private ControllerIdentifier identifierOfConnectedController = ControllerIdentifierUtils.createUndefined();
    /**
     * Static, so this map is shared by every instance. A null value means no answer has been
     * recorded yet for the packet in flight.
     */
    private static Map<ControllerIdentifier, Byte> curConfigUpdatePacketAnswerResult = new HashMap<>();

    private boolean needCheckE6ThreadWork = false;
    private boolean needCheckControllersStateThreadWork = false;
    private final DirectControlMode MODE;
    private ControllerIdentifier identifierOfControllerForDirectConnection =
            ControllerIdentifierUtils.createUndefined();
    private ControllerIdentifier identifierOfControllerForDirectConnectionFromUser =
            ControllerIdentifierUtils.createUndefined();

    private boolean updatingControllersFromDb = false;
    private AtomicBoolean currentTaskCanceled = new AtomicBoolean(false);

    /**
     * Records the time of last received data. It ignores undefined identifiers, out-of-range
     * database ids and controllers that are not found.
     */
    private void onReceiveDataFromController(ControllerIdentifier identifier) {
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
        if (controllersStateCheckerThread != null && controllersStateCheckerThread.isAlive()) {

            return;
        }
        needCheckControllersStateThreadWork = true;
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
}
