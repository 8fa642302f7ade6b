package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTaskHelper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.SetChannelsTask;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tracks controllers of the active system and handles their UDP replies, matching each reply to
 * its pending task and keeping the freshest channel and parameter data.
 */
public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener, IDirectControlListener, ControllersSystemListener,
        DirectControlModeListener, ControlGroupChannelsListener, ModelListener {

    private final DirectControlMode MODE;

    private ControllersSystem_v2 activeSystem;
    private ControllingType controllingType;

    private ActivationChannelWaiter activationChannelWaiter;

    /**
     * Last accepted request ids per controller; a reply is applied only when isFreshData accepts
     * its id against these.
     */
    private final ConcurrentHashMap<ControllerIdentifier, Integer> LAST_CHANNELS_PACKET_IDS = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<ControllerIdentifier, Integer> LAST_PARAMS_PACKET_IDS = new ConcurrentHashMap<>();
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<ControllerIdentifier> CONTROLLERS_RECEIVED_CHANNELS = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();

    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_DECRYPT_MODE = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ControllerTask> tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<>();

    private Set<ControllerIdentifier> gotParametersControllersIdentifiers = new HashSet<>();
    private Map<ControllerIdentifier, Boolean> getChannelsAfterGetParams = new HashMap<>();

    private boolean groupControllingTaskSending = false;
    private Set<ControllerIdentifier> controllersIdentifiersOfControlGroupTask = new HashSet<>();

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
}
