package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTaskHelper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.GetChannelsTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.GetParametersTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ServiceTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.SetChannelsTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.crypto.SecretKey;

public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener,
        ControllerParametersListener, IDirectControlListener, ControllersSystemListener,
        DirectControlModeListener, ControlGroupChannelsListener, ModelListener {
    private final DirectControlMode MODE;
    private boolean isWaitingBroadcastHandshakeAnswers;
    /**
     * Undefined while no controller's own network is connected.
     */
    private ControllerIdentifier identifierOfConnectedController = ControllerIdentifierUtils.createUndefined();
    /**
     * Ids stored here are never -1.
     */
    private final ConcurrentHashMap<ControllerIdentifier, Integer> UDP_PACKET_IDS_BY_IDS_IN_DB = new ConcurrentHashMap<>();
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<Controller> CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();
    /**
     * Encrypted tasks waiting to be sent; at most one per controller and command code is kept by
     * the checks below.
     */
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<>();
    private Controller activeController;
    private ControllersSystem_v2 activeSystem; //check not null in methods before use
    private String activeSystemKey = "";
    private boolean updatingControllersFromDb = false;

    //per controller: whether parameters were requested after the last system info
    private Map<ControllerIdentifier, Boolean> getParamsAfterGetSystemInfo = new HashMap<>();
    //per controller: whether channels were requested after the last parameters
    private Map<ControllerIdentifier, Boolean> getChannelsAfterGetParams = new HashMap<>();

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
}
