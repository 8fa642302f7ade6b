package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItem_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.HomeNetworkTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.IpUtils;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracks the controllers of the active system: which are active, which finished a handshake, which
 * sent channels, and their home network IPs. It also holds the encrypted-mode task queues and
 * sends group control values.
 */
public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener, IDirectControlListener, ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener, ModelListener {

    /**
     * Both packet ID maps lose a controller's entry when that controller is set to Disable.
     */
    private final ConcurrentHashMap<ControllerIdentifier, Integer> LAST_CHANNELS_PACKET_IDS = new ConcurrentHashMap<>(); // Здесь хранятся ID последних пакетов с информацией о каналах, для каждого контроллера.
    private final ConcurrentHashMap<ControllerIdentifier, Integer> LAST_PARAMS_PACKET_IDS = new ConcurrentHashMap<>(); // Здесь хранятся ID последних пакетов с информацией о параметрах, для каждого контроллера.
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>(); // Контроллеры, к которым подключены в активной системе.
    private ControllingType controllingType;

    /**
     * These two maps and the home network IP map are changed inside synchronized blocks on the map
     * itself in this class.
     */
    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP = new HashMap<>(); // Контроллеры, с которыми уже установлено handshake по UDP.
    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE = new HashMap<>(); // Контроллеры, с которыми уже установлено handshake.
    private final CopyOnWriteArraySet<ControllerIdentifier> CONTROLLERS_RECEIVED_CHANNELS = new CopyOnWriteArraySet<>(); // Здесь хранятся ID контроллеров, которые отправили информацию о каналах (CHANNELS) за текущую сессию по активной системе.
    private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<>();
    private final HashMap<ControllerIdentifier, Integer> WIFI_LEVEL_IN_CONTROLLER_HOME_NETWORK = new HashMap<>();
    private final Map<ControllerIdentifier, byte[]> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK = new HashMap<>();

    private String activeSystemKey = "";
    private ControllersSystem_v2 activeSystem;
    private CopyOnWriteArrayList<ControllerTask> tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ControllerTask> tasksExportWaitingAnswer = new CopyOnWriteArrayList<>();
    private Set<String> controllersMacsSetKey = new HashSet<>();
    private Set<ControllerIdentifier> gotParametersControllersIdentifiers = new HashSet<>(); // Идентификаторы контроллеров, от которых уже получены параметры.
    private boolean groupControllingTaskSending = false;
    private boolean needSendGroupControllingTask = true;
    private Set<ControllerIdentifier> controllersIdentifiersOfControlGroupTask = new HashSet<>();

    private Context context = AppCore.getContext();
    /**
     * When set, the wait for a valid broadcast IP ends early.
     */
    private AtomicBoolean currentTaskCanceled = new AtomicBoolean(false);

    public class ControlGroupDataContainerManyChannels {

        /**
         * The map is copied, so later changes to the caller's map do not alter this container.
         */
        ControlGroupDataContainerManyChannels(ControllerIdentifier controllerIdentifier, Map<Integer, Integer> channelsValuesByNumbers) {
            this.controllerIdentifier = controllerIdentifier;
            this.channelsValuesByNumbers = new HashMap<>();
            this.channelsValuesByNumbers.putAll(channelsValuesByNumbers);
        }

        public ControllerIdentifier controllerIdentifier;
        public Map<Integer, Integer> channelsValuesByNumbers;
    }

    /**
     * Returns, per controller, the numbers of the group's channels at channelIndex whose impulse
     * state would change, in item order. Items whose key resolves to no activated controller or no
     * channel are skipped. Every item must have a key at channelIndex.
     */
    private LinkedHashMap<ControllerIdentifier, LinkedHashSet<Integer>> getControlGroupChannelsForOneChannel_Impulse(ControlGroup_v2 group, int channelIndex, int newChannelValue) {

        LinkedHashMap<ControllerIdentifier, LinkedHashSet<Integer>> resultMap = new LinkedHashMap();

        for (ControlGroupItem_v2 item : group.getItems()) {

            Controller controller = null;
            String channelsKey = item.getChannelsKeys().get(channelIndex);
            synchronized (ALL_ACTIVATED_CONTROLLERS) {
                controller = ControllersHelper.getControllerByChannelKey(ALL_ACTIVATED_CONTROLLERS, channelsKey);
            }

            if (controller == null) {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelsKey);

            if (channel == null) {
                continue;
            }

            // A STOP request skips channels already at VALUE_IMPULSE_STOP. A START request skips
            // every channel not at VALUE_IMPULSE_STOP. Only channels that would actually change
            // are kept.
            int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

            // Пропускаем каналы, которые уже находятся в нужном импульсном состоянии.
            if ((newChannelValue == ChannelsHelper.VALUE_IMPULSE_STOP && channelValue == ChannelsHelper.VALUE_IMPULSE_STOP)
            || (newChannelValue == ChannelsHelper.VALUE_IMPULSE_START && channelValue != ChannelsHelper.VALUE_IMPULSE_STOP)) {
                continue;
            }

            ControllerIdentifier controllerIdentifier = controller.getIdentifier();

            LinkedHashSet numbersSet = resultMap.get(controllerIdentifier);

            if (numbersSet == null) {
                numbersSet = new LinkedHashSet();
            }

            numbersSet.add(channel.getNumber());
            resultMap.put(controllerIdentifier, numbersSet);
        }

        return resultMap;
    }

    /**
     * Same as the impulse variant but without the state filter: every resolvable channel at
     * channelIndex is returned.
     */
    private LinkedHashMap<ControllerIdentifier, LinkedHashSet<Integer>> getControlGroupChannelsForOneChannel_Common(ControlGroup_v2 group, int channelIndex) {

        LinkedHashMap<ControllerIdentifier, LinkedHashSet<Integer>> resultMap = new LinkedHashMap();

        for (ControlGroupItem_v2 item : group.getItems()) {

            Controller controller = null;
            String channelsKey = item.getChannelsKeys().get(channelIndex);
            synchronized (ALL_ACTIVATED_CONTROLLERS) {
                controller = ControllersHelper.getControllerByChannelKey(ALL_ACTIVATED_CONTROLLERS, channelsKey);
            }

            if (controller == null) {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelsKey);

            if (channel == null) {
                continue;
            }

            ControllerIdentifier controllerIdentifier = controller.getIdentifier();

            LinkedHashSet numbersSet = resultMap.get(controllerIdentifier);

            if (numbersSet == null) {
                numbersSet = new LinkedHashSet();
            }

            numbersSet.add(channel.getNumber());
            resultMap.put(controllerIdentifier, numbersSet);
        }

        return resultMap;
    }

    /**
     * Выполняет отправку значений каналов для заданного группового управления.
     * @param systemKey              идентификатор системы группового управления.
     * @param groupKey               идентификатор заданного группового управления.
     * @param channelsValuesByNumbers Map номеров каналов и их значений, значения которых требуется отправить по групповому управлению.
     */
    @Override
    public void onControlGroupChannelsValuesChanged(String systemKey, String groupKey, final Map<Integer, Integer> channelsValuesByNumbers) {

        MivoLinLogWriter.getInstance().addLog("ControllersManager onControlGroupChannelsValuesChanged() groupKey = " + groupKey + ", " + "channelsValuesByNumbersInGroup = " + channelsValuesByNumbers);

        // Commands for any system other than the active one are ignored.
        if ((activeSystem == null) || (!activeSystemKey.equals(systemKey))) {
            return;
        }

        Control.getInstance().onControlActionFromUser();

        // A group send still in progress is stopped and waited for before this one starts.
        if (groupControllingTaskSending) {
            stopSendingPrevGroupControllingTask();
            waitingStopSendingPrevGroupControllingTask();
        }
        groupControllingTaskSending = true;
        // Set true here so that a stop aimed at the previous send does not cancel this one.
        needSendGroupControllingTask = true;
        controllersIdentifiersOfControlGroupTask = new HashSet<>();
        ArrayList<ControlGroupDataContainerManyChannels> dataForChannels = getControlGroupChannelsForManyChannels(systemKey, groupKey, channelsValuesByNumbers);

        for (ControlGroupDataContainerManyChannels data : dataForChannels) {
            // Rechecked before each controller, so a stop request ends the loop between two sends.
            if (!needSendGroupControllingTask) {
                break;
            }
            // Controllers of the group that are not active in the active system are skipped
            // without notice.
            if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(data.controllerIdentifier)) {
                // With no home network SSID, each send is preceded by a 50 ms pause. An interrupt
                // only shortens the pause, and the send still goes out.
                if (getHomeNetworkSsidOfActiveSystem().equals("")) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                controllersIdentifiersOfControlGroupTask.add(data.controllerIdentifier);
                sendChannelsValues(data.controllerIdentifier, data.channelsValuesByNumbers, true);
            }
        }
        groupControllingTaskSending = false;
    }

    // Собираем информацию по каждому контроллеру из заданной группы.
    // Чтобы собрать все каналы, управление которыми заданно в рамках группового управления.
    // Это позволяет отравлять один пакет вместо нескольких, каждый из которых содержит только данные по одному каналу.
    public ArrayList<ControlGroupDataContainerManyChannels> getControlGroupChannelsForManyChannels(String systemKey, String groupKey, Map<Integer, Integer> channelsValuesByNumbers) {

        // Number of requested values. An item must match this count to be sent.
        int activeChannelsCont = channelsValuesByNumbers.size();
        ArrayList<ControlGroupDataContainerManyChannels> resultArray = new ArrayList<>();

        ControlGroup_v2 group = ControlGroupManager.getInstance().getGroupByKey(systemKey, groupKey);

        if (group == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getControlGroupChannelsForManyChannels() RETURN, group == NULL");
            return resultArray;
        }

        for (ControlGroupItem_v2 item : group.getItems()) {

            Controller controllerInGroup = null;
            Map<Integer, Integer> channelssdf = new HashMap<>();

            for (int index = 0; index < item.getChannelsKeys().size(); index++) {

                String channelsKey = item.getChannelsKeys().get(index);
                Controller controller = null;
                synchronized (ALL_ACTIVATED_CONTROLLERS) {
                    controller = ControllersHelper.getControllerByChannelKey(ALL_ACTIVATED_CONTROLLERS, channelsKey);
                }

                // The first key whose controller is found fixes controllerInGroup for this item.
                // Later keys are kept only if they resolve to a controller with the same MAC, so
                // one item yields data for one controller only.
                if ((controllerInGroup != null) || (controller != null)) {
                    if (controllerInGroup == null) {
                        controllerInGroup = controller;
                    } else {
                        if (controller == null || !controllerInGroup.getMAC().equals(controller.getMAC())) {
                            continue;
                        }
                    }

                    Channel channellll = ChannelsHelper.getChannelByKey(controllerInGroup.getChannels(), channelsKey);
                    if (channellll != null) {
                        // The value is looked up by the key's position in the item, not by channel
                        // number. When that position has no value, the entry stored under
                        // CHANNEL_NUMBER_UNDEFINED serves as the value.
                        int number = ChannelsHelper.getChannelValueByNumberFromMap(channelsValuesByNumbers, index);
                        if (number == ChannelsHelper.VALUE_UNDEFINED) {
                            number = ChannelsHelper.getChannelValueByNumberFromMap(channelsValuesByNumbers, ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                        }
                        channelssdf.put(channellll.getNumber(), number);
                    }

                }
            }

            // An item is sent only if it collected as many channels as values were requested.
            // Example: 2 requested values and 3 keys, one on another controller, give 2 channels
            // and the item is kept. If only 1 key resolved, the item is dropped. Channels with the
            // same number share one map entry and count once.
            if ((channelssdf.size() == activeChannelsCont) && (controllerInGroup != null)) {
                resultArray.add(new ControlGroupDataContainerManyChannels(controllerInGroup.getIdentifier(), channelssdf));
            }
        }
        return resultArray;
    }

    // Удаляет контроллер из хеш-таблицы ключей
    private void removeControllerFromKeySetControllers(String controllerMac) {

        if (controllersMacsSetKey == null || controllersMacsSetKey.size() == 0) {
            return;
        }
        controllersMacsSetKey.remove(controllerMac);
    }

    // Удаляет из очереди задания шифрованного режима для этого контроллера и широковещательные, помечая их как проваленные.
    private void removeTasksForThisControllerFromQueueHeader_Encrypt(ControllerIdentifier controllerIdentifier) {
        if (TASKS_FOR_SEND_ENCRYPT_MODE.size() == 0) {
            return;
        }

        // Matching tasks are collected first and removed in one call after the loop.
        Set set = new HashSet();

        synchronized(TASKS_FOR_SEND_ENCRYPT_MODE){
            for (ControllerTask task : TASKS_FOR_SEND_ENCRYPT_MODE) {
                // Broadcast tasks are failed and dropped together with this controller's own
                // tasks. Each task is marked failed before it leaves the queue and the
                // waiting-answer list.
                if ((task.getControllerIdentifier().equals(controllerIdentifier)) || (task.getControllerIdentifier().isBroadcast())) {
                    task.failed();
                    set.add(task);
                    removeTaskFromPendingFragmentTasks(task.getCommandCode(), task.getControllerIdentifier());
                }
            }

            TASKS_FOR_SEND_ENCRYPT_MODE.removeAll(set);
            tasksEncryptModeWaitingAnswer.removeAll(set);
        }
    }

    // Возвращает true, если сеть любого контроллера из системы активна.
    private boolean isNetworkOfAnyControllerOfSystem(ControllersSystem_v2 system) {
        if (system == null) {
            return false;
        }

        // Any exception during the check is reported as no network available.
        try {
            for (ControllerIdentifier controllerIdentifier : getIdentifiersOfControllersOfSystem(system.getKey())) {
                if (isWiFiOfControllerAvailable(controllerIdentifier)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Address order: the controller's own Wi-Fi address, then the known home network IP, then the
     * GPRS error marker, then the broadcast IP. Callers must handle
     * NetworkManager.ERROR_BROADCAST_IP.
     */
    private byte[] getControllerIpForSendingData(ControllerIdentifier identifier){

        // Если текущая сеть Wi-Fi принадлежит контроллеру,
        // то отправка всегда идёт на NetworkDevice.IP
        if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ImWiFiManager.getInstance().getSsid())) {
            return NetworkDevice.IP;
        }

        // Если IP контроллера в Home сети известен, то данные отправляются на него.
        if (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.keySet().contains(identifier)) {
            return IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.get(identifier);
        }

        // Если подключение по GPRS и тип соединения не HomeNetwork, то возвращается ошибочный broadcast IP.
        if ((NetworkManager.checkNetwork(AppCore.getContext()) == NetState.GPRS) && (ConnectorHelper.getStoredConnectionType(activeSystemKey) != ConnectionType.HomeNetwork)) {
            return NetworkManager.ERROR_BROADCAST_IP;
        }

        // Иначе шлём на broadcast IP текущей сети.
        return getBroadcastIpForCurNetwork();
    }

    private byte[] getBroadcastIpForCurNetwork() {
        byte[] broadcastIp;

        // The stored user net mask is used only for a HomeNetwork connection with the automatic
        // mask turned off. The automatic mask defaults to on.
        if ((ConnectorHelper.getStoredConnectionType(activeSystemKey) != ConnectionType.HomeNetwork) ||
                (PreferencesHelper.isAutoNetMaskConnectionHomeNetwork(activeSystemKey, true))) {
            broadcastIp = NetworkManager.getBroadcastIpForCurNetwork(context);
        } else {
            broadcastIp = IpUtils.getStoredUserNetMask(activeSystemKey);
        }

        // Polls every 10 ms for up to 3000 ms while the address equals ERROR_BROADCAST_IP. After
        // the timeout, or on cancel, ERROR_BROADCAST_IP itself can be returned. spentTime holds
        // the deadline, not the elapsed time.
        long timeOut = 3000;
        long spentTime = System.currentTimeMillis() + timeOut;

        long curTime = System.currentTimeMillis();

        while ((Arrays.equals(broadcastIp, NetworkManager.ERROR_BROADCAST_IP)) && (spentTime > curTime) && (!currentTaskCanceled.get())) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Retries always ask the current network, even when the first value came from the
            // stored user net mask.
            broadcastIp = NetworkManager.getBroadcastIpForCurNetwork(context);
            curTime = System.currentTimeMillis();
        }

        return broadcastIp;
    }

    private void setDisableAllControllersOfActiveSystem() {

        MivoLinLogWriter.getInstance().addLog("ControllersManager setDisableAllControllersOfActiveSystem() ");

        // The set is emptied here first. The setControllerState calls below then see an empty set
        // and do not fire onDisconnectedFromAllControllersOfSystem a second time.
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

        controllingType = ControllingType.None;

        if (activeSystem != null) {

            ControllerIdentifier[] activeControllers = getIdsInDbOfControllersOfActiveSystem().toArray(new ControllerIdentifier[0]);

            // Each controller is disabled through setControllerState, so the per-controller
            // disconnect events fire as well.
            for (ControllerIdentifier identifier : activeControllers) {
                Controller controller = getControllerByIdentifier(identifier);

                if (controller != null) {
                    setControllerState(controller.getIdentifier(), NetworkDevice.State.Disable);
                }
            }
        }
    }

    private void setControllerState(ControllerIdentifier identifier, NetworkDevice.State network_state) {
        Controller controller = getControllerByIdentifier(identifier);

        MivoLinLogWriter.getInstance().addLog("ControllersManager setControllerState() controller = " + (controller == null ? "NULL" : controller.getAlias()) + ", controllerIdentifier = " + identifier + ", state = " + network_state);

        // An unknown identifier changes nothing, not even the active set or the IP map.
        if (controller == null) {
            return;
        }

        // The size is read before removal, so onDisconnectedFromAllControllersOfSystem fires only
        // on the change from at least one active controller to none.
        int sizeOfActivatedOld = ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size();

        synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM) {
            if (network_state == NetworkDevice.State.Disable) {
                ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.remove(controller.getIdentifier());
            }
            if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0) {
                controllingType = ControllingType.None;
            }
        }

        synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
            if (network_state == NetworkDevice.State.Disable) {
                IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.remove(identifier);
            }
        }

        if ((sizeOfActivatedOld > 0) && (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0)) {
            Control.getInstance().onDisconnectedFromAllControllersOfSystem();
        }

        if (network_state == NetworkDevice.State.Disable) {

            // Long.MIN_VALUE makes the stored time older than any real timestamp.
            controller.setLastTimeInController(Long.MIN_VALUE);
            WIFI_LEVEL_IN_CONTROLLER_HOME_NETWORK.remove(identifier);

            synchronized (CONTROLLERS_RECEIVED_HANDSHAKE) {
                CONTROLLERS_RECEIVED_HANDSHAKE.remove(identifier);
            }

            synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP) {
                CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.remove(identifier);
            }

            // This must be read before the controller leaves CONTROLLERS_RECEIVED_CHANNELS, or the
            // second-step disconnect event would never fire.
            boolean isControllerConnectedSecondStep = isControllerGetChannels(identifier);
            CONTROLLERS_RECEIVED_CHANNELS.remove(identifier);
            LAST_CHANNELS_PACKET_IDS.remove(identifier);
            LAST_PARAMS_PACKET_IDS.remove(identifier);

            Control.getInstance().onDisconnectedFromController(identifier);

            if (isControllerConnectedSecondStep) {
                Control.getInstance().onDisconnectedFromControllerAfterSecondStepOfConnection(identifier);
            }
        }

        // The new state is set only after all per-controller data is cleared, and listeners are
        // told last.
        controller.setState(network_state);
        Control.getInstance().onControllerStateChanged(controller, network_state);
    }

    private void removeDoneTasks(CopyOnWriteArrayList<ControllerTask> tasksList) {
        if ((tasksList == null) || (tasksList.size() == 0)) {
            return;
        }

        Set<ControllerTask> set = new HashSet<>();
        for(ControllerTask controllerTask : tasksList){
            // Broadcast tasks are never removed here, even when done.
            if ((controllerTask.isDone())&&(!controllerTask.getControllerIdentifier().isBroadcast())) {
                // Код команды установки данных Home сети.
                if (controllerTask.getCommandCode() == -25) {
                    // A task with code -25 must be a HomeNetworkTask, or the cast in
                    // saveSentHomeNetworkData throws ClassCastException.
                    saveSentHomeNetworkData(controllerTask);
                }
                set.add(controllerTask);
                removeTaskFromPendingFragmentTasks(controllerTask.getCommandCode(), controllerTask.getControllerIdentifier());
            }
        }

        // A removed task is also dropped from both waiting-answer lists.
        if (set.size() > 0) {
            tasksList.removeAll(set);
            tasksEncryptModeWaitingAnswer.removeAll(set);
            tasksExportWaitingAnswer.removeAll(set);
        }
    }

    /**
     * Stores the SSID and password this task sent into the controller and persists the controller.
     * Unknown controllers are skipped.
     */
    private void saveSentHomeNetworkData(ControllerTask task) {
        HomeNetworkTask homeNetworkTask = (HomeNetworkTask)task;
        if(homeNetworkTask != null){
            Controller controller = getControllerByIdentifier(homeNetworkTask.getControllerIdentifier());
            if(controller != null){
                controller.updateHomeNetworkData(homeNetworkTask.getSsid(), homeNetworkTask.getPassword());
                storeControllerInDb(controller);
            }
        }
    }
}
