package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.controller_timers.ControlTimers;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.components.UdpCommandHandler;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareUpdater;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.tasks.BlockEntitiesTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ModeTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ServiceTask;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimer;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimerManager;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimerUtils;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.SecretKey;

/**
 * Класс управления контроллерами
 */
public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener,
        IDirectControlListener, ControllersSystemListener, DirectControlModeListener,
        ControlGroupChannelsListener, ModelListener {

    private ControllersSystem_v2 activeSystem;

    /**
     * Queue of tasks for encrypted mode. Methods here only add to it and never send anything
     * themselves. A copy-on-write list lets tasks be added while another thread iterates it, and
     * an iteration sees only the tasks present when it started.
     */
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<UdpCommandHandler> UDP_HANDLERS = new CopyOnWriteArrayList<>();

    private String activeSystemKey = "";

    private String homeNetworkSsid = "";

    // ***************************************** CHANNELS ***********************************
    /**
     * Активация группы каналов из UI
     */
    public void activateConsoleFromUi(ChannelsGroup channelsGroup, boolean newParams) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager activateConsoleFromUi() type = "
                + channelsGroup.type + ", name = " + channelsGroup.name + ", newParams = " + newParams);
        byte[] channelsNumbers = ChannelsGroupHelper.getChannelsNumbers(channelsGroup);
        // An empty group has no channel to take a controller from, so an undefined identifier is
        // used. Otherwise the first channel's controller addresses the whole group. The group is
        // treated as belonging to that one controller.
        ControllerIdentifier controllerIdentifierForActivationChannel = channelsGroup.channels.size() == 0 ?
                ControllerIdentifierUtils.createUndefined() :
                channelsGroup.channels.iterator().next().controllerIdentifier;
        // Both helper arguments run the new-group check. Java evaluates them left to right, so the
        // groups data is built and stored before the types data.
        sendChannelActivationCommand(controllerIdentifierForActivationChannel, channelsNumbers, true, newParams,
                getStoredDataOfGroupsNumbersAndChannelsTypeAndChannelsAdded(controllerIdentifierForActivationChannel),
                getStoredDataOfTypesOfChannelsGroups(controllerIdentifierForActivationChannel),
                channelsGroup.type);
    }

    @Override
    public void deactivateChannelFromUi(ControllerIdentifier controllerIdentifier, int number) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager deactivateChannelFromUi() controllerIdentifier = "
                + controllerIdentifier + ", channelNumber = " + number);
        // The number is cast to a byte, so only its low 8 bits are kept. For example 200 becomes
        // (byte) -56, bit pattern 0xC8, and 300 becomes 44. A single channel is sent with the
        // Standard group type.
        sendChannelActivationCommand(controllerIdentifier, new byte[] {(byte) number}, false, false,
                getStoredDataOfGroupsNumbersAndChannelsTypeAndChannelsAdded(controllerIdentifier),
                getStoredDataOfTypesOfChannelsGroups(controllerIdentifier),
                ChannelsGroupType.Standard);
    }

    @Override
    public void deactivateConsoleFromUi(ChannelsGroup channelsGroup) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager deactivateConsoleFromUi() type = " + channelsGroup.type
                + ", name = " + channelsGroup.name);
        byte[] channelsNumbers = ChannelsGroupHelper.getChannelsNumbers(channelsGroup);
        ControllerIdentifier controllerIdentifierForActivationChannel = channelsGroup.channels.size() == 0 ?
                ControllerIdentifierUtils.createUndefined() :
                channelsGroup.channels.iterator().next().controllerIdentifier;
        // Deactivation always sends newParams = false.
        sendChannelActivationCommand(controllerIdentifierForActivationChannel, channelsNumbers, false, false,
                getStoredDataOfGroupsNumbersAndChannelsTypeAndChannelsAdded(controllerIdentifierForActivationChannel),
                getStoredDataOfTypesOfChannelsGroups(controllerIdentifierForActivationChannel),
                channelsGroup.type);
    }

    /**
     * Возвращает сохраненные данные групп каналов контроллера.
     * Если появились новые группы, контроллер сохраняется в БД, а слушатели уведомляются.
     */
    private byte[] getStoredDataOfGroupsNumbersAndChannelsTypeAndChannelsAdded(
            ControllerIdentifier controllerIdentifier) {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        // An unknown controller yields an empty array. In that case nothing is stored and no
        // listener is notified.
        if (controller == null) return new byte[0];

        LinkedHashSet<String> groupsKeysWithAddedChannels = ChannelsGroupsManager.getInstance()
                .verifyChannelsGroupsForAddedChannelsAndReturnKeysOfNewGroups_GateRf(activeSystemKey, controller);
        // The controller is stored and listeners are notified only when new groups with added
        // channels were found. Null listeners are skipped.
        if (groupsKeysWithAddedChannels.size() > 0) {
            storeControllerInDb(controller);

            LinkedHashSet<OnChannelsAndParamsChangeListener> channelConnectionListeners = getChannelListeners(controllerIdentifier);
            if (channelConnectionListeners.size() > 0) {
                for (OnChannelsAndParamsChangeListener controlToUiCallbacks : channelConnectionListeners) {
                    if (controlToUiCallbacks != null) {
                        Control.getInstance().onAddedChannelsGroups(controlToUiCallbacks, groupsKeysWithAddedChannels);
                    }
                }
            }
        }

        // The data is returned whether or not new groups were found.
        return ChannelsGroupsManager.getInstance().getGroupsDataWithAnotherUiInfo_GateRf(controller);
    }

    /**
     * Возвращает сохраненные данные типов групп каналов контроллера.
     * Если появились новые группы, контроллер сохраняется в БД, а слушатели уведомляются.
     */
    private byte[] getStoredDataOfTypesOfChannelsGroups(ControllerIdentifier controllerIdentifier) {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        // Same rules as the groups-data method above. Only the returned data differs.
        if (controller == null) return new byte[0];

        LinkedHashSet<String> groupsKeysWithAddedChannels = ChannelsGroupsManager.getInstance()
                .verifyChannelsGroupsForAddedChannelsAndReturnKeysOfNewGroups_GateRf(activeSystemKey, controller);
        if (groupsKeysWithAddedChannels.size() > 0) {
            storeControllerInDb(controller);

            LinkedHashSet<OnChannelsAndParamsChangeListener> channelConnectionListeners = getChannelListeners(controllerIdentifier);
            if (channelConnectionListeners.size() > 0) {
                for (OnChannelsAndParamsChangeListener controlToUiCallbacks : channelConnectionListeners) {
                    if (controlToUiCallbacks != null) {
                        Control.getInstance().onAddedChannelsGroups(controlToUiCallbacks, groupsKeysWithAddedChannels);
                    }
                }
            }
        }

        return ChannelsGroupsManager.getInstance().getDataOfGroupsTypes_GateRf(controller);
    }

    @Override
    public void stopWaitActivationChannelAnswer() {
        resetActivationChannelsObjects();
    }

    // ******************************************************* TIME ********************************************************
    @Override
    public void sendTimeToController(ControllerIdentifier controllerIdentifier, int timeZoneOffsetMinutes, long timestampMilisecond) {
        // Inactive controllers are skipped with just a log. Bulk time setting therefore reaches
        // only the active ones.
        if (!isControllerActive(controllerIdentifier)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendTimeToController() RETURN, controller is not connected, " +
                    "controllerIdentifier = " + controllerIdentifier);
            return;
        }
        sendTimeToControllerByUdp(controllerIdentifier, timeZoneOffsetMinutes, timestampMilisecond);
    }

    public void sendTimeToControllerByUdp(ControllerIdentifier controllerIdentifier,
                                          int timeZoneOffsetMinutes, long timestampMilisecond) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendTimeToControllerByUdp() controllerIdentifier = " +
                controllerIdentifier + ", timeZoneOffsetMinutes = " + timeZoneOffsetMinutes + ", timestampMillisecond = "
                + timestampMilisecond);
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendTimeToControllerByUdp() call " +
                "setModeType(ModeType.EncryptControlling)");
        // The mode switches to EncryptControlling before the key and MAC checks. The mode
        // therefore changes even when one of the checks below returns early.
        setModeType(ModeType.EncryptControlling);

        SecretKey secretKey = getSecretKeyOfActiveSystem();
        // Without a key for the active system nothing is queued, and nothing is logged.
        if (secretKey == null) return;

        String mac = getMacByControllerIdentifier(controllerIdentifier);
        // An empty MAC means the controller could not be resolved, so no task is queued.
        if (mac.equals("")) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendTimeToControllerByUdp() RETURN, mac = "
                    + mac + ", controllerIdentifier = " + controllerIdentifier);
            return;
        }

        byte[] timeDataCommand = ServiceTask.createTimeData(timeZoneOffsetMinutes, timestampMilisecond);
        ServiceTask serviceTask = new ServiceTask(controllerIdentifier, mac, (byte) 4,
                secretKey, IpData.createUndefined(), timeDataCommand);
        // The time reaches the controller only when the queued task is processed.
        TASKS_FOR_SEND_ENCRYPT_MODE.add(serviceTask);
    }

    @Override
    public void sendTimeToAllControllersOfSystem(String systemKey, int timeZoneOffsetMinutes, long timestampMilisecond) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendTimeToAllControllersOfSystem() systemKey = "
                + systemKey + ", timeZoneOffsetMinutes = " + timeZoneOffsetMinutes + ", timestampMillisecond = "
                + timestampMilisecond);
        Iterator<Controller> iterator = getControllersOfSystem(systemKey).iterator();
        while (iterator.hasNext()) {
            sendTimeToController(iterator.next().getIdentifier(), timeZoneOffsetMinutes, timestampMilisecond);
        }
    }

    @Override
    public void sendPingToController(ControllerIdentifier controllerIdentifier) {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendPingToController() RETURN, contorller == NULL" +
                    ", controllerIdentifier = " + controllerIdentifier);
            return;
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendPingToController() controller = " + controller.getAlias()
                + ", mac = " + controller.getMAC());

        // A ping is carried out as a channel-state request with the flag set to true.
        getChannelsState(controllerIdentifier, true);
    }

    @Override
    public void updateFirmwareMultiply(LinkedHashSet<ControllerIdentifier> identifiers) {
        // The caller's set is copied, and each filter below builds a new set. The input is never
        // changed, and LinkedHashSet keeps the caller's order.
        LinkedHashSet<ControllerIdentifier> checkedIdentifiers = new LinkedHashSet<>(identifiers);
        String currentNetworkSsId = ImWiFiManager.getInstance().getSsid();

        // вне домашней сети оставляем только контроллеры, которым можно отправить задачу через серверный UDP
        if (!NetworkManager.formatSsid(currentNetworkSsId).equals(homeNetworkSsid)
                && ConnectorHelper.getStoredConnectionType(activeSystemKey) != ConnectionType.HomeNetwork) {
            // Filters run in this order: server-UDP reachability, then activity, then new
            // firmware. Each empty result reports its own failure and stops before the updater is
            // called.
            checkedIdentifiers = getControllersCanSendServerUdp(checkedIdentifiers);
            if (checkedIdentifiers.size() == 0) {
                Control.getInstance().onFailFirmwareUpdateMultiply_NotConnectedToHomeNetwork();
                return;
            }
        }

        checkedIdentifiers = leftIdentifiersOfActiveControllers(checkedIdentifiers);
        if (checkedIdentifiers.size() == 0) {
            Control.getInstance().onFailFirmwareUpdateMultiply_ActiveControllersAbsent();
            return;
        }

        checkedIdentifiers = leftIdentifiersOfControllersAvailableNewFirmware(checkedIdentifiers);
        if (checkedIdentifiers.size() == 0) {
            Control.getInstance().notifyUserFailFirmwareUpdateMultiply_ControllersWithAvailableNewFirmwareAbsent();
            return;
        }

        FirmwareUpdater.getInstance().updateFirmware(checkedIdentifiers);
    }

    /**
     * Keeps the identifiers for which canSendUdpMultipleTask is true, in their original order.
     */
    private LinkedHashSet<ControllerIdentifier> getControllersCanSendServerUdp(Collection<ControllerIdentifier> identifiers) {
        LinkedHashSet<ControllerIdentifier> result = new LinkedHashSet<>();
        for (ControllerIdentifier identifier : identifiers) {
            if (canSendUdpMultipleTask(identifier)) result.add(identifier);
        }
        return result;
    }

    @Override
    public void setTimeAtControllers(LinkedHashSet<ControllerIdentifier> identifiers, int timeZoneOffsetMinutes, long timestampMilisecond) {
        for (ControllerIdentifier identifier : identifiers) {
            sendTimeToController(identifier, timeZoneOffsetMinutes, timestampMilisecond); // этот метод содержит проверку на активность контроллера
        }
    }

    @Override
    public void rebootControllersMultiply(LinkedHashSet<ControllerIdentifier> controllerIdentifiers) {
        for (ControllerIdentifier identifier : controllerIdentifiers) {
            rebootController(identifier);
        }
    }

    @Override
    public void onConnectionTypeChangedByUser(String systemKey, ConnectionType type) {
        // Pending tasks are cleared in every UDP handler, whatever systemKey is passed.
        clearUdpHandlers();
    }

    @Override
    public void sendCommand_DeaDriveStartRemoteConfig(ControllerIdentifier controllerIdentifier, String deaDriveSn,
                                                      int timeoutSec) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendCommand_DeaDriveStartRemoteConfig() " +
                "controllerIdentifier = " + controllerIdentifier + ", code = " + deaDriveSn + ", remoteConfigTimeout = " + timeoutSec);
        setModeType(ModeType.EncryptControlling);

        SecretKey secretKey = getSecretKeyOfActiveSystem();
        if (secretKey == null) return;

        String mac = getMacByControllerIdentifier(controllerIdentifier);
        if (mac.equals("")) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendTaskBlockEntity() RETURN, mac = "
                    + mac + ", controllerIdentifier = " + controllerIdentifier);
            return;
        }

        ModeTask task = new ModeTask(controllerIdentifier, mac, (byte) 0, secretKey,
                deaDriveSn, timeoutSec);
        TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
    }

    @Override
    public void sendCommand_DeaDriveStopRemoteConfig(ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendCommand_DeaDriveStopRemoteConfig() controllerIdentifier = "
                + controllerIdentifier);
        // Stop is sent as a start with an empty serial and a zero timeout. It goes through the
        // same mode switch, key check and MAC check.
        sendCommand_DeaDriveStartRemoteConfig(controllerIdentifier, "", 0);
    }

    @Override
    public void saveControllerIcon(ControllerIdentifier controllerIdentifier, String iconKey) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager saveControllerIcon() controllerIdentifier = " +
                controllerIdentifier + ", iconKey = " + iconKey);
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager saveControllerIcon() RETURN, controller == NULL");
            return;
        }
        controller.setImage(iconKey);
        storeControllerInDb(controller);
    }

    @Override
    public void saveControllerAliasAndIcon(final ControllerIdentifier controllerIdentifier, final String alias, String iconKey) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager saveControllerAliasAndIcon() controllerIdentifier = "
                + controllerIdentifier + ", alias = " + alias + ", iconKey = " + iconKey);
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager saveControllerAliasAndIcon() RETURN, controller == NULL");
            return;
        }
        controller.setAlias(alias);
        controller.setImage(iconKey);
        storeControllerInDb(controller);

        // The voice tags are added on a daemon thread so the caller is not blocked. This happens
        // after the alias has been stored.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                VoiceData.addNewVoiceTagsForControllerIfNecessary(controllerIdentifier, alias);
            }
        }).start();
    }

    private void clearUdpHandlers() {
        // Iterating the copy-on-write list works on a snapshot. The lock only excludes other code
        // that synchronizes on the same list.
        synchronized (UDP_HANDLERS) {
            for (UdpCommandHandler handler : UDP_HANDLERS) {
                handler.clearTasks();
            }
        }
    }

    // *************************************************** TIMERS *******************************************************
    public void getTimers(ControllerIdentifier controllerIdentifier) {
        // Block type 0 reads timers. It carries one undefined timer rather than an empty
        // collection. Across these four methods the types are 0 read, 1 add, 2 update and 3
        // delete.
        connectToHomeNetworkAndSendBlockEntitiesTask(controllerIdentifier, (byte) 0,
                Collections.singleton(ControllerTimerUtils.createUndefined()));
    }

    public void deleteTimers(ControllerIdentifier controllerIdentifier, Collection<Byte> timersNumbers) {
        // The timers to delete are looked up by number. Only what ControllerTimerManager returns
        // for those numbers goes into the task.
        connectToHomeNetworkAndSendBlockEntitiesTask(controllerIdentifier, (byte) 3,
                ControllerTimerManager.getInstance().getTimers(controllerIdentifier, timersNumbers));
    }

    public void addTimer(ControllerIdentifier controllerIdentifier, ControllerTimer timer) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager addTimer() timer = " + timer);
        connectToHomeNetworkAndSendBlockEntitiesTask(controllerIdentifier, (byte) 1, Collections.singleton(timer));
    }

    public void updateTimer(ControllerIdentifier controllerIdentifier, ControllerTimer timer) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager updateTimer() timer = " + timer);
        connectToHomeNetworkAndSendBlockEntitiesTask(controllerIdentifier, (byte) 2, Collections.singleton(timer));
    }

    private void connectToHomeNetworkAndSendBlockEntitiesTask(ControllerIdentifier controllerIdentifier, byte blockType,
                                                              Collection<ControllerTimer> timers) {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager connectToHomeNetworkAndSendBlockEntitiesTask() RETURN, " +
                    "controller == NULL, controllerIdentifier = " + controllerIdentifier);
            ControlTimers.getInstance().onTimersGotFailed(controllerIdentifier);
            return;
        }

        // The connection step is tried first. When it fails the method reports through
        // onTimersGotFailed and returns, so no task is queued.
        boolean connect = connectToControllerNetworkOrToHomeNetworkAndSendHandshake(controllerIdentifier, -8);
        if (!connect) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager connectToHomeNetworkAndSendBlockEntitiesTask() RETURN, connect == FALSE");
            ControlTimers.getInstance().onTimersGotFailed(controllerIdentifier);
            return;
        }

        // Unlike the two checks above, this return only logs; ControlTimers gets no callback.
        if (activeSystem == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager connectToHomeNetworkAndSendBlockEntitiesTask() RETURN, activeSystem == NULL");
            return;
        }

        // The task is queued only when the phone is on the controller's network or the system's
        // home network, or when server UDP is used in place of MQTT. Otherwise the method returns
        // with no task and no callback.
        if (isConnectedToControllerNetworkOrToSystemHomeNetwork(controller.getMAC()) ||
                useServerUdpInsteadMqtt(controllerIdentifier)) {
            sendTaskBlockEntity(controllerIdentifier, blockType, timers);
        }
    }

    private void sendTaskBlockEntity(ControllerIdentifier controllerIdentifier, byte blockType, Collection<ControllerTimer> timers) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendTaskBlockEntity() controllerIdentifier = "
                + controllerIdentifier + "call setModeType(ModeType.EncryptControlling)");
        setModeType(ModeType.EncryptControlling);

        SecretKey secretKey = getSecretKeyOfActiveSystem();
        if (secretKey == null) return;

        String mac = getMacByControllerIdentifier(controllerIdentifier);
        if (mac.equals("")) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendTaskBlockEntity() RETURN, mac = "
                    + mac + ", controllerIdentifier = " + controllerIdentifier);
            return;
        }

        BlockEntitiesTask task = new BlockEntitiesTask(controllerIdentifier, mac, blockType, secretKey,
                new LinkedHashSet<>(timers));
        TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
    }

    private LinkedHashSet<ControllerIdentifier> leftIdentifiersOfActiveControllers(
            Collection<ControllerIdentifier> identifiers) {
        // Keeps only active controllers, preserving order.
        LinkedHashSet<ControllerIdentifier> activeIdentifiers = new LinkedHashSet<>();
        for (ControllerIdentifier identifier : identifiers) {
            if (isControllerActive(identifier)) activeIdentifiers.add(identifier);
        }
        return activeIdentifiers;
    }

    private LinkedHashSet<ControllerIdentifier> leftIdentifiersOfControllersAvailableNewFirmware(
            Collection<ControllerIdentifier> identifiers) {
        // Keeps only controllers with newer firmware available, preserving order.
        LinkedHashSet<ControllerIdentifier> newFirmwareAvailableIdentifiers = new LinkedHashSet<>();
        for (ControllerIdentifier identifier : identifiers) {
            if (isAvailableNewFirmware(identifier)) newFirmwareAvailableIdentifiers.add(identifier);
        }
        return newFirmwareAvailableIdentifiers;
    }

    private boolean isAvailableNewFirmware(ControllerIdentifier controllerIdentifier) {
        // The controller found for the identifier, null included, is passed to FirmwareHelper
        // unchecked.
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        return FirmwareHelper.isAvailableNewFirmwareVersion(controller);
    }
}
