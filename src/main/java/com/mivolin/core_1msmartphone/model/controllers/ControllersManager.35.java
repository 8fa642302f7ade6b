package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the activated controllers, the UI listeners of each controller and the per-controller mesh
 * path levels. It also routes channels group changes on RF gate controllers to their parameters,
 * the database and the listeners.
 */
public class ControllersManager
        implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener,
        IDirectControlListener, ControllersSystemListener, DirectControlModeListener,
        ControlGroupChannelsListener, ModelListener {


    //все активированные контроллеры
    private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();

    /**
     * UI listeners per controller. LinkedHashSet keeps their registration order for notifications.
     */
    private final ConcurrentHashMap<ControllerIdentifier, LinkedHashSet<OnChannelsAndParamsChangeListener>>
            CONTROLLERS_CHANNELS_LISTENERS = new ConcurrentHashMap<>();

    //уровни сигнала по пути в мэше (MAC -> RSSI) для каждого контроллера, доступ через синхронизацию
    private final HashMap<ControllerIdentifier, LinkedHashMap<String, Integer>> MESH_PATH = new HashMap<>();

    //контроллер, к которому телефон подключен напрямую
    private ControllerIdentifier identifierOfConnectedController = ControllerIdentifierUtils.createUndefined();

    /**
     * Key of the channels group whose removal command was last sent.
     */
    private String mKeyOfRemovingChannelsGroup = "";


    /**
     * Returns Integer.MIN_VALUE when no level is available: the active controller is undefined,
     * inactive or not found, or its firmware does not report the WiFi level in UDP packets.
     * Otherwise it returns the current access point's RSSI for a direct connection, or the weakest
     * level along the mesh path.
     */
    private int getWiFiLevelInActiveController_Mesh() {

        ControllerIdentifier activeControllerIdentifier = getIdentifierOfActiveController();

        if (activeControllerIdentifier.isUndefined()) {
            return Integer.MIN_VALUE;
        }


        if (!isControllerActive(activeControllerIdentifier)) {
            return Integer.MIN_VALUE;
        }


        Controller activeController = getControllerByIdentifier(activeControllerIdentifier);
        if (activeController == null) {
            return Integer.MIN_VALUE;
        }

        //проверка на версию прошивки - позволяет ли она получать уровень WiFi
        if (!FirmwareHelper.isFirmwareWithWiFiLevelInControllerInUdpPacket(activeController.getFirmwareVersion())) {
            return Integer.MIN_VALUE;
        }


        // The phone is attached to the active controller itself, so the access point's RSSI is the
        // whole path.
        if (activeControllerIdentifier.equals(identifierOfConnectedController)) {
            //подключены напрямую - уровень WiFi текущей точки доступа
            return ImWiFiManager.getInstance().getWiFiRssiByMac(ImWiFiManager.getInstance().getBssid());
        }
        else {
            return getMinRssiInMesh(activeControllerIdentifier);
        }

    }


    //минимальный уровень сигнала по пути в мэше, включая текущую точку доступа
    private int getMinRssiInMesh(ControllerIdentifier activeControllerIdentifier) {

        // Written on both the success and the exception path before the single return.
        int returnWiFiMeshLevel;

        // The current access point's RSSI is the starting minimum, so the result is never above
        // it. For example, an access point at -55 and a path {A:-60, B:-72} give -72. With no
        // stored path the result is the access point's own level.
        int rssiOfLastConnectedController =
                ImWiFiManager.getInstance().getWiFiRssiByMac(ImWiFiManager.getInstance().getBssid());
        int minRssi = rssiOfLastConnectedController;

        try {
            //делаем копию, чтобы не изменять, а получить минимальное значение
            LinkedHashMap<String, Integer> clone_mesh_Path = new LinkedHashMap<>();

            // The path is copied under the MESH_PATH lock and scanned outside it, so the lock is
            // held only for the copy. Other holders of the lock cannot change the map during the
            // scan.
            synchronized (MESH_PATH) {
                LinkedHashMap<String, Integer> meshPathOfActiveController = MESH_PATH.get(
                        activeControllerIdentifier);
                if (meshPathOfActiveController != null) {
                    clone_mesh_Path.putAll(meshPathOfActiveController);
                }
            }

            for (Integer rssi : clone_mesh_Path.values()) {
                // Null levels in the path are skipped and do not lower the minimum.
                if (rssi != null) {
                    if (rssi < minRssi) {
                        minRssi = rssi;
                    }
                }
            }

            returnWiFiMeshLevel = minRssi;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager getMinRssiInMesh() Exception e = " + e);
            // Any exception gives -100, not the Integer.MIN_VALUE that
            // getWiFiLevelInActiveController_Mesh returns when the level cannot be obtained.
            returnWiFiMeshLevel = -100;
        }

        return returnWiFiMeshLevel;
    }


    /**
     * Определяет, можно ли получить детальную информацию об уровнях сигнала по пути в мэше
     * до активного контроллера.
     */
    public boolean canGetDetailInfoOfWifiInActiveController() {

        // Detailed levels are offered only for a mesh connection. The remaining checks match
        // getWiFiLevelInActiveController_Mesh.
        if (!isMeshConnection()) {
            return false;
        }

        ControllerIdentifier activeControllerIdentifier = getIdentifierOfActiveController();

        if (activeControllerIdentifier.isUndefined()) {
            return false;
        }

        if (!isControllerActive(activeControllerIdentifier)) {
            return false;
        }

        Controller activeController = getControllerByIdentifier(activeControllerIdentifier);
        if (activeController == null) {
            return false;
        }

        if (!FirmwareHelper.isFirmwareWithWiFiLevelInControllerInUdpPacket(activeController.getFirmwareVersion())) {
            return false;
        }

        //если равны - контроллер подключен напрямую, а не через мэш
        return !activeControllerIdentifier.equals(identifierOfConnectedController);
    }


    /**
     * Уровни сигнала по пути в мэше до активного контроллера.
     *
     * @return LinkedHashMap = [алиас контроллера, уровень WiFi], пустая, если данных нет
     */
    public LinkedHashMap<String, Integer> getDetailInfoOfWifiInActiveController() {

        // Runs the same checks as canGetDetailInfoOfWifiInActiveController except
        // isMeshConnection(). Every failed check returns a new empty map.
        ControllerIdentifier activeControllerIdentifier = getIdentifierOfActiveController();

        if (activeControllerIdentifier.isUndefined()) {
            return new LinkedHashMap<>();
        }

        if (!isControllerActive(activeControllerIdentifier)) {
            return new LinkedHashMap<>();
        }

        Controller activeController = getControllerByIdentifier(activeControllerIdentifier);
        if (activeController == null) {
            return new LinkedHashMap<>();
        }

        if (!FirmwareHelper.isFirmwareWithWiFiLevelInControllerInUdpPacket(activeController.getFirmwareVersion())) {
            return new LinkedHashMap<>();
        }

        if (activeControllerIdentifier.equals(identifierOfConnectedController)) {
            return new LinkedHashMap<>();
        }

        return mapMeshPathForUi(activeControllerIdentifier);
    }


    /**
     * Mac на Alias
     */
    private LinkedHashMap<String, Integer> mapMeshPathForUi(ControllerIdentifier activeControllerIdentifier) {

        LinkedHashMap<String, Integer> meshVisual = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> meshPathOfActiveController = new LinkedHashMap<>();

        try {
            synchronized (MESH_PATH) {
                // When no path is stored for the controller, putAll(null) throws
                // NullPointerException. The catch turns that into an empty result.
                meshPathOfActiveController.putAll(MESH_PATH.get(activeControllerIdentifier));
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager mapMeshPathForUi() Exception = " + e);
            meshPathOfActiveController = new LinkedHashMap<>();
        }


        //меняем МАС адреса на Алиасы
        for (String mac : meshPathOfActiveController.keySet()) {
            // MACs with no matching controller in the active system get the alias "". Entries
            // whose aliases coincide merge into one key. The later RSSI wins, and the key keeps
            // its first position.
            Controller controller = getControllerOfActiveSystemByMac(mac);
            String alias = controller == null ? "" : controller.getAlias();
            meshVisual.put(alias, meshPathOfActiveController.get(mac));
        }

        return meshVisual;
    }

    /**
     * The controller is stored before Control is notified. Returns silently when the controller is
     * not found.
     */
    public void addChannelsGroup_GateRf(ControllerIdentifier controllerIdentifier,
            ChannelsGroup addingChannelsGroup_FromActiveSys) {

        Controller controllerHost = getControllerByIdentifier(controllerIdentifier);
        if (controllerHost == null) {
            return;
        }

        ControllersHelpersFactory.getRfIrHelper(controllerHost.getType())
                .addChannelsGroup(controllerHost.getParameters(), addingChannelsGroup_FromActiveSys);

        storeControllerInDb(controllerHost);

        Control.getInstance().onAddedChannelsGroup(addingChannelsGroup_FromActiveSys);
    }


    /**
     * Rebuilds the types-of-groups data without this group and the groups data for the group's
     * channels from the stored controller data. The group key is recorded before the deactivation
     * command is sent. Returns without sending when the controller or the group is not found.
     */
    public void sendCommandRemoveChannelsGroup_GateRf(ControllerIdentifier controllerIdentifier, String keyOfChannelGroup) {

        MivoLinLogWriter.getInstance().addLog(
                "ControllersManager " +
                        "sendCommandRemoveChannelsGroup_GateRf() controllerIdentifier = " + controllerIdentifier + ", " +
                        "keyOfChannelGroup = " + keyOfChannelGroup);

        Controller controllerHost = getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controllerHost == null) {
            return;
        }

        ChannelsGroup channelsGroup = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(
                keyOfChannelGroup);

        if (channelsGroup == null) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager " +
                            "sendCommandRemoveChannelsGroup_GateRf() " +
                            "RETURN, channelsGroup = NULL, keyOfChannelGroup = " + keyOfChannelGroup);
            return;
        }


        byte[] typesOfGroups = getStoredDataOfTypesOfChannelsGroups(controllerIdentifier);
        // The id is cast to byte, so only its low 8 bits are passed.
        typesOfGroups = ChannelsGroupHelper.removeDataOfTypeOfGroup(typesOfGroups, (byte) channelsGroup.idForGroupsData);

        byte[] channels_toDeactivateChannels = ChannelsGroupHelper.getChannelsNumbers(channelsGroup);
        byte[] dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded = getStoredDataOfGroupsNumbersAndChannelsTypeAndChannelsAdded(
                controllerIdentifier);


        byte[] dataOfGroups = ControllersHelpersFactory.getRfIrHelper(controllerHost.getType())
                .createGroupsData(dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded,
                        channels_toDeactivateChannels, (byte) -1);

        // Set before sendChannelActivationCommand so the key is already in place when the command
        // goes out.
        mKeyOfRemovingChannelsGroup = keyOfChannelGroup;

        sendChannelActivationCommand(controllerIdentifier,
                channels_toDeactivateChannels, false,
                false, dataOfGroups, typesOfGroups, ChannelsGroupType.Standard);
    }


    /**
     * The local removal always runs. The device command is sent only while the controller is
     * active.
     */
    public void removeChannelsGroupWithOptionalSendCommandToDevice_GateRf(ControllerIdentifier controllerIdentifier,
            String keyOfChannelsGroup) {

        boolean isControllerActive = isControllerActive(controllerIdentifier);

        MivoLinLogWriter.getInstance().addLog(
                "ControllersManager " +
                        "removeChannelsGroupWithOptionalSendCommandToDevice_GateRf() " +
                        "controllerIdentifier = " + controllerIdentifier + ", keyOfChannelGroup = " + keyOfChannelsGroup
                        +
                        ", controllerActive = " + isControllerActive);

        if (isControllerActive) {
            //команда отправляется, пока группа еще есть, и только потом группа удаляется
            sendCommandRemoveChannelsGroup_GateRf(controllerIdentifier,
                    keyOfChannelsGroup);
        }

        removeChannelsGroupWithoutSendCommandToDevice_GateRf(
                controllerIdentifier, keyOfChannelsGroup);
    }

    /**
     * Order matters here. The group's channels are read to clear names at 337 before removeGroup
     * drops the group at 341. Listeners are told only after the controller is stored.
     */
    private void removeChannelsGroupWithoutSendCommandToDevice_GateRf(ControllerIdentifier controllerIdentifier,
            String keyOfChannelsGroup) {

        Controller controllerHost = getControllerByIdentifier(controllerIdentifier);
        if (controllerHost == null) {
            return;
        }

        ChannelsGroup channelsGroup = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(
                keyOfChannelsGroup);

        if (channelsGroup == null) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager " +
                            "removeChannelsGroupWithoutSendCommandToDevice_GateRf() " +
                            "RETURN, channelsGroup = NULL, keyOfChannelGroup = " + keyOfChannelsGroup);
            return;
        }

        //убираем группу из контроллера, каналы группы помечаем как не добавленные и не активированные
        ControllersHelpersFactory.getRfIrHelper(controllerHost.getType())
                .removeChannelsGroupAndSetChannelsOfGroupAsNotAddedAndUnactivated(
                        controllerHost.getParameters(), channelsGroup);

        // Names of the removed group's channels on this controller are reset to "".
        ChannelsHelper.setNameForChannels(controllerHost.getChannels(), channelsGroup.channels, "");

        storeControllerInDb(controllerHost);

        ChannelsGroupsManager.getInstance().removeGroup(keyOfChannelsGroup);


        LinkedHashSet<OnChannelsAndParamsChangeListener> listeners = getChannelListeners(
                controllerHost.getIdentifier());
        if (listeners.size() > 0) {
            for (OnChannelsAndParamsChangeListener listener : listeners) {
                // Null entries in the listener set are skipped.
                if (listener != null) {
                    Control.getInstance().onChannelsGroupsRemoved(listener, Collections.singleton(keyOfChannelsGroup));
                }
            }
        }
    }


    /**
     * Positions are passed through to the RF/IR helper unchanged. The reordered controller is then
     * stored.
     */
    public void swapChannelsGroup_GateRf(ControllerIdentifier controllerIdentifier,
            int fromPosition, int toPosition) {

        Controller controllerHost = getControllerByIdentifier(controllerIdentifier);
        if (controllerHost == null) {
            return;
        }

        ControllersHelpersFactory.getRfIrHelper(controllerHost.getType())
                .swapChannelsGroups(controllerHost, fromPosition, toPosition);

        storeControllerInDb(controllerHost);
    }

    /**
     * The RF/IR helper updates the controller first. The channel object is then marked as input,
     * and the controller is stored.
     */
    public void setRfChannelAsInAndSetDefaultNameOfChannel(
            ControllerIdentifier controllerIdentifier, int channelNumber) {

        Controller controllerHost = getControllerByIdentifier(controllerIdentifier);
        if (controllerHost == null) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager " +
                            "setRfChannelAsInAndSetDefaultNameOfChannel() " +
                            "RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return;
        }

        ControllersHelpersFactory.getRfIrHelper(controllerHost.getType())
                .setChannelAsIn(controllerHost, channelNumber);

        Channel channel = ChannelsHelper.getChannelByNumb(controllerHost.getChannels(), channelNumber);
        if (channel == null) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager setRfChannelAsInAndSetDefaultNameOfChannel() " +
                            "RETURN, channel == NULL, channelNumber = " + channelNumber);
            return;
        }

        // An empty name is replaced by a generated default, and the channel's single-channel group
        // gets the same name. getName() must not return null here.
        if (channel.getName().equals("")) {

            String defaultNameForGroup = ChannelsGroupsManager.getInstance().createDefaultNameForChannelOfGroupSingleChannel(controllerHost,
                    channelNumber, true);
            channel.setName(defaultNameForGroup);

            ChannelsGroupsManager.getInstance().updateNameOfChannelsGroupOfChannel(
                    controllerIdentifier, channelNumber, defaultNameForGroup);
        }

        ChannelsHelper.setChannelAsIn(channel);

        storeControllerInDb(controllerHost);
    }


    /**
     * Mirrors setRfChannelAsInAndSetDefaultNameOfChannel, but sets the channel as output.
     */
    public void setRfChannelAsOutAndSetDefaultNameOfChannel(

            ControllerIdentifier controllerIdentifier,
            int channelNumber) {

        Controller controllerHost = getControllerByIdentifier(controllerIdentifier);
        if (controllerHost == null) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager " +
                            "setRfChannelAsOutAndSetDefaultNameOfChannel() " +
                            "RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return;
        }

        ControllersHelpersFactory.getRfIrHelper(controllerHost.getType())
                .setChannelAsOut(controllerHost, channelNumber);

        Channel channel = ChannelsHelper.getChannelByNumb(controllerHost.getChannels(), channelNumber);
        if (channel == null) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager " +
                            "setRfChannelAsOutAndSetDefaultNameOfChannel() " +
                            "RETURN, channel == NULL, channelNumber = " + channelNumber);
            return;
        }

        if (channel.getName().equals("")) {

            String defaultNameForGroup = ChannelsGroupsManager.getInstance().createDefaultNameForChannelOfGroupSingleChannel(controllerHost,
                    channelNumber, false);
            channel.setName(defaultNameForGroup);

            ChannelsGroupsManager.getInstance().updateNameOfChannelsGroupOfChannel(controllerIdentifier, channelNumber,
                    defaultNameForGroup);

        }


        ChannelsHelper.setChannelAsOut(channel);

        storeControllerInDb(controllerHost);
    }


    /**
     * Для RF-контроллеров. Устанавливает заданные каналы контроллера как выходы
     * Если у канала, который будет определен выходом, нет имени, имя будет автоматически создано
     */
    public void setRfChannelsAsOut(ControllerIdentifier controllerIdentifier,
            Collection<Integer> channelsNumbers) {

        Controller controllerHost = getControllerByIdentifier(controllerIdentifier);
        if (controllerHost == null) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager " +
                            "setRfChannelsAsOut() " +
                            "RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return;
        }

        //имена по умолчанию для каналов без имени

        ArrayList<String> defaultNames =
                ChannelsGroupHelper.getDefaultNamesForSeveralOutChannels(channelsNumbers.size());

        // Advances only for channels without a name, so it never passes the number of requested
        // channels. For 3 requested channels where 2 are unnamed, names 0 and 1 are used. Null
        // keys count toward the list size but take no name.
        int defaultNameChannelCount = 0;

        // Null channel numbers are skipped. A number with no Channel object is skipped after the
        // helper call.
        for (Integer key : channelsNumbers) {
            if (key == null) {
                continue;
            }


            // Each channel is changed in the controller parameters and on the Channel object. The
            // controller is stored once, after the loop.
            ControllersHelpersFactory.getRfIrHelper(controllerHost.getType())
                    .setChannelAsOut(controllerHost, key);

            Channel channel = ChannelsHelper.getChannelByNumb(controllerHost.getChannels(), key);
            if (channel == null) {
                MivoLinLogWriter.getInstance().addLog(
                        "ControllersManager setRfChannelsAsOut() CONTINUE, channel == NULL, channelNumber = " + key);
                continue;
            }
            if (channel.getName().equals("")) {

                String defaultName = defaultNames.get(defaultNameChannelCount);
                defaultNameChannelCount++;
                channel.setName(defaultName);
            }


            ChannelsHelper.setChannelAsOut(channel);
        }

        storeControllerInDb(controllerHost);
    }


    /**
     * Для RF-контроллеров. Устанавливает заданные каналы контроллера как входы
     * Если у канала, который будет определен входом, нет имени, имя будет автоматически создано
     */
    public void setRfChannelsAsIn(ControllerIdentifier controllerIdentifier,
            Collection<Integer> channelsNumbers) {

        Controller controllerHost = getControllerByIdentifier(controllerIdentifier);
        if (controllerHost == null) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager " +
                            "setRfChannelsAsIn() " +
                            "RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return;
        }

        //имена по умолчанию для каналов без имени

        ArrayList<String> defaultNames =
                ChannelsGroupHelper.getDefaultNamesForSeveralOutChannels(channelsNumbers.size());

        int defaultNameChannelCount = 0;
        // Null channel numbers are skipped. A number with no Channel object is skipped after the
        // helper call. The controller is stored once, after the loop.
        for (Integer key : channelsNumbers) {
            if (key == null) {
                continue;
            }

            ControllersHelpersFactory.getRfIrHelper(controllerHost.getType())
                    .setChannelAsIn(controllerHost, key);

            Channel channel = ChannelsHelper.getChannelByNumb(controllerHost.getChannels(), key);
            if (channel == null) {
                MivoLinLogWriter.getInstance().addLog(
                        "ControllersManager setRfChannelsAsIn() CONTINUE, channel == NULL, channelNumber = " + key);
                continue;
            }
            if (channel.getName().equals("")) {


                String defaultName = defaultNames.get(defaultNameChannelCount);
                defaultNameChannelCount++;
                channel.setName(defaultName);
            }


            ChannelsHelper.setChannelAsIn(channel);
        }

        storeControllerInDb(controllerHost);
    }


    /**
     * Returns null if getChannelListeners throws. Otherwise it returns its result as is.
     */
    public LinkedHashSet<OnChannelsAndParamsChangeListener> getUiListenerOfController(
            ControllerIdentifier controllerIdentifier) {

        try {
            return getChannelListeners(controllerIdentifier);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager getUiListenerOfController() Exception = " + e +
                            ", controllerIdentifier = " + controllerIdentifier + ", " +
                            "CONTROLLERS_CHANNELS_LISTENERS = " + CONTROLLERS_CHANNELS_LISTENERS);
            return null;
        }
    }

    /**
     * Задает имена по умолчанию каналам группы, принадлежащим контроллеру, и сохраняет контроллер в БД
     */
    public void setDefaultNamesForChannelsOfGroups(Controller controllerOfGroupForSetNameOfChannels,
            ChannelsGroup channelsGroup, Map<Integer, Boolean> channelNumber_isShort) {

        ArrayList<ChannelsGroup> channelsGroupsOfChannelsOfController = ChannelsGroupsManager.getInstance().getChannelsGroupsOfChannelsOfController(
                controllerOfGroupForSetNameOfChannels);

        // Works on the instance held by this manager, not the one passed in. The groups list at
        // 578 is still taken from the passed controller.
        Controller controllerForWork = getControllerByIdentifier(controllerOfGroupForSetNameOfChannels.getIdentifier());
        if (controllerForWork == null) {
            return;
        }

        // Counts the position within the whole group, including channels of other controllers. For
        // a group [X:1, Y:3, X:2], channel X:2 is named with position 2, not 1.
        int numberOfChannel = 0;
        for (ChannelData channelData : channelsGroup.channels) {


            if (channelData.controllerIdentifier.equals(controllerForWork.getIdentifier())) {

                Boolean isShort = channelNumber_isShort.get(channelData.channelNumber);
                // Channels without an entry in channelNumber_isShort keep their current names.
                if (isShort != null) {

                    String nameOfChannelOfGroup = ChannelsGroupHelper.createDefaultNameForChannelOfGroup(
                            channelsGroupsOfChannelsOfController,
                            controllerForWork.getChannels(),
                            channelData, isShort, channelsGroup.type, numberOfChannel);

                    Channel channel = controllerForWork.getChannel(channelData.channelNumber);
                    if (channel != null) {
                        channel.setName(nameOfChannelOfGroup);
                    }
                }
            }

            numberOfChannel++;
        }

        storeControllerInDb(controllerForWork);
    }


    /**
     * Задает типы каналам группы, принадлежащим контроллеру, и сохраняет контроллер в БД
     */
    public void setChannelsTypesForChannelsOfGroups(Controller controllerOfGroupForSetDefaultTypesOfChannels,
            ChannelsGroup channelsGroup, Map<Integer, Boolean> channel_IsShort_map) {

        // Channels of other controllers and channels without an entry in channel_IsShort_map are
        // left unchanged.
        Controller controllerForWork = getControllerByIdentifier(controllerOfGroupForSetDefaultTypesOfChannels.getIdentifier());
        if (controllerForWork == null) {
            return;
        }

        for (ChannelData channelData : channelsGroup.channels) {
            if (!channelData.controllerIdentifier.equals(controllerForWork.getIdentifier())) {
                continue;
            }

            int channelNumber = channelData.channelNumber;

            Boolean isShortOfChannel = channel_IsShort_map.get(channelNumber);
            if (isShortOfChannel == null) {
                continue;
            }

            ControllersHelper.setChannelTypeByChannelsOfGroup(controllerForWork, channelNumber, isShortOfChannel);

        }

        storeControllerInDb(controllerForWork);
    }


    /**
     * Активированные контроллеры, сгруппированные по ключам заданных систем
     */
    public Map<String, Collection<Controller>> getControllersBySystemsKeys(Collection<String> systemsKeys) {

        // Only systems that have at least one activated controller appear as keys. Key order
        // follows the iteration order of ALL_ACTIVATED_CONTROLLERS.
        Map<String, Collection<Controller>> systemKey__controllers = new LinkedHashMap<>();

        // The copy-on-write set already iterates over a snapshot. The lock only orders this loop
        // with other blocks synchronized on the same set.
        synchronized (ALL_ACTIVATED_CONTROLLERS) {
            for (Controller controller : ALL_ACTIVATED_CONTROLLERS) {
                if (!systemsKeys.contains(controller.getSystemKey())) {
                    continue;
                }

                // The set for a system is created when its first controller is found.
                if (systemKey__controllers.get(controller.getSystemKey()) == null) {
                    systemKey__controllers.put(controller.getSystemKey(), new LinkedHashSet<Controller>());
                }

                Collection<Controller> controllersOfSystem = systemKey__controllers.get(controller.getSystemKey());
                if (controllersOfSystem != null) {
                    controllersOfSystem.add(controller);
                }
            }
        }

        return systemKey__controllers;
    }


    /**
     * Ключ на Алиас для всех контроллеров системы
     */
    public LinkedHashMap<String, String> getAliasesByKeysOfAllControllersOfSystem(String systemKey) {
        // The lock stays held while the helper reads the set.
        synchronized (ALL_ACTIVATED_CONTROLLERS) {

            return ControllersHelper.getAliasesByKeysOfAllControllersOfSystem(systemKey,
                    ALL_ACTIVATED_CONTROLLERS);
        }
    }

    /**
     * Идентификатор на Алиас для всех контроллеров системы
     */
    public LinkedHashMap<ControllerIdentifier, String> getAliasesByIdentifiersOfAllControllersOfSystem(String systemKey) {
        synchronized (ALL_ACTIVATED_CONTROLLERS) {

            return ControllersHelper.getAliasesByIdentifiersOfAllControllersOfSystem(systemKey,
                    ALL_ACTIVATED_CONTROLLERS);
        }
    }



}
