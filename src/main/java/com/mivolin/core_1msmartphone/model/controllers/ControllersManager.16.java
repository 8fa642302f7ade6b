package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareUpdater;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZoneManager;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ChannelsFromControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTaskHelper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ParamsFromControllerTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.ArrayList;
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
 * Модель данных контроллеров.
 *
 */
public class ControllersManager implements
        WiFiScanListener,
        ReceivingUDPDataListener,
        ControllerParametersListener,
        IDirectControlListener,
        ControllersSystemListener,
        DirectControlModeListener,
        ControlGroupChannelsListener,
        ModelListener {

    /**
     * The context is taken from AppCore once, when the object is created.
     */
    private Context context = AppCore.getContext();
    private ControllersSystem_v2 activeSystem;
    private ControllingType controllingType;

    // ID последних обработанных пакетов каналов и параметров по контроллерам
    private final ConcurrentHashMap<ControllerIdentifier, Integer> LAST_CHANNELS_PACKET_IDS = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<ControllerIdentifier, Integer> LAST_PARAMS_PACKET_IDS = new ConcurrentHashMap<>();

    // контроллеры активной системы, из которых уже получили данные
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();

    // Счетчики количества полученных пакетов E6
    private final Map<ControllerIdentifier, Integer> COUNT_E6 = new HashMap<>();

    private ActivationChannelWaiter activationChannelWaiter;

    // ключ активной системы
    private String activeSystemKey = "";

    // задачи, ожидающие ответа от контроллера
    private CopyOnWriteArrayList<ControllerTask> tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<>();

    // задачи для ответов на команды, полученные от контроллеров
    private CopyOnWriteArrayList<ControllerTask> answersForControllerCommand = new CopyOnWriteArrayList<>();

    // множество идентификаторов контроллеров, от которых уже получали параметры
    private Set<ControllerIdentifier> gotParametersControllersIdentifiers = new HashSet<>();

    private int curPacketNumberFirmware = -1; // номер очередного пакета, отправляемого контроллеру при обновлении
    /**
     * Static, so the results are shared across all ControllersManager instances.
     */
    private static Map<ControllerIdentifier, Byte> curFirmwarePacketAnswerResult = new HashMap<>();

    /**
     * These flags are set in handleCommandSetParameters to chain follow-up requests per
     * controller.
     */
    private Map<ControllerIdentifier, Boolean> getParamsAfterGetSystemInfo = new HashMap<>(); // запрос параметров после получения информации о системе
    private Map<ControllerIdentifier, Boolean> getChannelsAfterGetParams = new HashMap<>(); // запрос данных каналов после получения параметров
    private Map<ControllerIdentifier, Boolean> getChannelsSettingsAfterHandshake = new HashMap<>();

    private boolean updatingControllersFromDb = false;

    /**
     * Обновляет параметры для канала.
     */
    private void updateChannelsNamesByParams(Controller controller, Map<Integer, Integer> paramsValues) {
        // The controller is written to the DB only when the helper reports that names changed.
        if (ControllersHelper.updateChannelsNamesByParams(controller, paramsValues)) {
            storeControllerInDb(controller);
        }
    }

    /**
     * Обновляет данные групп управления в зависимости от параметров контроллера.
     */
    private void updateControlGroupsByControllerParameters(ControllersSystem_v2 system_v2, Controller controller) {
        // Without an active system there are no control groups to update.
        if (system_v2 == null) {
            return;
        }
        // Only the control groups of this system are passed on for possible item removal based on
        // the controller.
        ArrayList<String> uidOfSystemControlGroupsKeys = ControlGroupHelper.getControlGroupsKeysOfSystem(system_v2.getKey(), ControlGroupManager.getInstance().getAllGroups());
        ControlGroupHelper.removeItemsIfNecessaryFromControlGroups(ControlGroupManager.getInstance().getGroupsByKeys(system_v2.getKey(), uidOfSystemControlGroupsKeys), controller);
    }

    /**
     * Обновляет данные охранных зон в зависимости от параметров контроллера.
     */
    private void updateChannelsOfGuardZonesByControllerParameter(Controller controller) {
        GuardZoneManager.getInstance().updateChannelsOfGuardZonesByControllerParameter(controller);
    }

    // Обработчик пакета "отправка данных по управлению напрямую"
    private void handleCommandSetParameters(UDPPacket_v1 udpPacket_v1) {
        // controllingType becomes Direct before the active-system check, so even a packet of
        // another system switches it.
        controllingType = ControllingType.Direct;
        String mac = udpPacket_v1.getResponseMac();
        if (!this.isUpdPacketOfActiveSystem(udpPacket_v1)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandSetParameters() updPacket of not active system");
            return;
        }
        ControllerIdentifier controllerIdentifier = this.getIdentifierOfControllerByMacOfActiveSystem(mac);
        onReceiveDataFromController(controllerIdentifier);
        handleInfoOfController(controllerIdentifier, udpPacket_v1);
        Controller tempController = this.getControllerByIdentifier(controllerIdentifier);
        if (tempController != null) {
            // The follow-up flags are set before getSystemInfoOfController, so the answer chain
            // runs in order: system info, then parameters, then channel data, plus channel
            // settings for types with channel group data.
            if (tempController.isNeedSendParameters() && FirmwareHelper.isFirmwareWithIdInSystem(tempController.getFirmwareVersion())) {
                getChannelsAfterGetParams.put(tempController.getIdentifier(), true);
                if (ControllersHelper.isChannelsGroupsData(tempController.getType())) {
                    getChannelsSettingsAfterHandshake.put(tempController.getIdentifier(), true);
                }
                getParamsAfterGetSystemInfo.put(tempController.getIdentifier(), true);
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandSetParameters() responseMac = " + mac + " call getSystemInfoOfController() for controller.getIdentifier() = " + tempController.getIdentifier());
                this.getSystemInfoOfController(tempController.getIdentifier());
            }
            // The flag is cleared whether or not the request chain was started, so only the first
            // such packet for a controller can start it.
            tempController.setNeedSendParameters(false);
        }
        MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandSetParameters() call handleCommandGetParameters()");
        // After its own handling, the packet is passed on to handleCommandGetParameters.
        this.handleCommandGetParameters(udpPacket_v1);
    }

    /**
     * Ожидает завершения обновления контроллеров из БД, но не дольше 2 сек.
     */
    private void waitForUpdatingControllersFromDb() {
        // Waits at most 2000 ms, polling every 5 ms. An interrupt is printed and the wait goes on
        // until the flag clears or time runs out.
        long timeout = System.currentTimeMillis() + 2000; // 2 сек
        long curTime = System.currentTimeMillis();
        while (this.updatingControllersFromDb && (timeout > curTime)) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            curTime = System.currentTimeMillis();
        }
    }

    /**
     * Обработчик пакета "пакет данных каналов от контроллеров" 0xE6.
     */
    private void handleCommandChannelsFromController(UDPPacket_v1 udpPacket_v1) {
        controllingType = ControllingType.Direct;
        int packetId = udpPacket_v1.getRequestPacketId();
        String mac = ControllersHelper.formatMac(udpPacket_v1.getResponseMac());
        if (!this.isUpdPacketOfActiveSystem(udpPacket_v1)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandChannelsFromController() updPacket of not active system");
            return;
        }
        ControllerIdentifier controllerIdentifier = this.getIdentifierOfControllerByMacOfActiveSystem(mac);
        onReceiveDataFromController(controllerIdentifier);
        handleInfoOfController(controllerIdentifier, udpPacket_v1);

        // Counts 0xE6 packets per controller. The first packet stores 1.
        synchronized (COUNT_E6) {
            Integer count = COUNT_E6.get(controllerIdentifier);
            if (count == null) {
                count = 1;
            } else {
                count += 1;
            }
            COUNT_E6.put(controllerIdentifier, count);
        }

        Controller controller = this.getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            return;
        }
        // Masking with 0xff gives a 0..255 int. Casting it back to byte restores the original
        // status byte.
        int controllerStatus = (udpPacket_v1.getControllerStatus() & 0xff);
        controller.setHomeNetworkStatus(ControllersHelper.getHomeNetworkStatus((byte) controllerStatus));

        // ответ в e6 ставим в очередь обработки
        this.addAnswerToQueue((byte) 0xE6, controllerIdentifier, packetId);

        // проверка на дубли пакетов
        // ключ для хранения ID последнего полученного пакета от контроллера
        ControllerIdentifier identifierForLastPacketsIds = this.getIdentifierForUdpPacketId(controllerIdentifier);
        boolean freshData = ControllersHelper.isFreshData(this.LAST_CHANNELS_PACKET_IDS, identifierForLastPacketsIds, packetId);
        if (!freshData) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandChannelsFromController() NOT FRESH DATA, identifierForLastPacketsIds = " + identifierForLastPacketsIds + ", packetId = " + packetId);
        }

        if (freshData) {
            // сохраняем новый ID пакета для контроллера
            this.LAST_CHANNELS_PACKET_IDS.put(identifierForLastPacketsIds, packetId);
            // A fresh channels packet also records its id as the latest params packet id. The
            // params duplicate check then compares against this id as well, so a params packet
            // does not count as fresh against an id the channels packet already used.
            this.LAST_PARAMS_PACKET_IDS.put(identifierForLastPacketsIds, packetId);
            // Old values are captured before the new ones are written, so listeners receive both
            // the previous and the current state.
            LinkedHashMap<Integer, Integer> oldChannelsValues = ChannelsHelper.getChannelsValuesAsMap(controller.getChannels());
            Map<Integer, Integer> newChannelsValues = udpPacket_v1.getChannelsValuesDirectControl(ControllersHelper.getSignedByChannelsNumbers(controller));
            // Values from the packet are converted from model form to UI form before being stored
            // on the controller.
            newChannelsValues = ControllersHelper.convertChannelsValuesFromModelForUi(controller,newChannelsValues);
            ControllersHelper.setChannelsValuesToController(controller, newChannelsValues);
            // оповещаем тех, кто в этом заинтересован, что изменились значения для каналов
            LinkedHashSet<OnChannelsAndParamsChangeListener> listeners = this.getChannelListeners(controllerIdentifier);
            // Listeners are notified only when there is at least one and isControllerGetChannels
            // holds for this controller.
            if ((listeners.size() > 0) && this.isControllerGetChannels(controllerIdentifier)) {
                for (OnChannelsAndParamsChangeListener curListener : listeners) {
                    if (curListener != null) {
                        Control.getInstance().onChannelsValuesChanged(
                                curListener,
                                controllerIdentifier,
                                controller.getChannels(),
                                oldChannelsValues,
                                true
                        );
                    }
                }
            }
        }
    }

    /**
     * Обработчик пакета с параметрами от контроллера.
     */
    private void handleCommandParamsFromController(UDPPacket_v1 udpPacket_v1) {
        controllingType = ControllingType.Direct;
        int packetId = udpPacket_v1.getRequestPacketId();
        String mac = ControllersHelper.formatMac(udpPacket_v1.getResponseMac());

        if (!this.isUpdPacketOfActiveSystem(udpPacket_v1)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandParamsFromController() updPacket of not active system");
            return;
        }

        ControllerIdentifier controllerIdentifier = this.getIdentifierOfControllerByMacOfActiveSystem(mac);
        onReceiveDataFromController(controllerIdentifier);
        handleInfoOfController(controllerIdentifier, udpPacket_v1);

        Controller controller = this.getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            return;
        }
        int controllerStatus = (udpPacket_v1.getControllerStatus() & 0xff);
        controller.setHomeNetworkStatus(ControllersHelper.getHomeNetworkStatus((byte) controllerStatus));

        int countControllers;
        // The size is read before the add, under the same lock. onConnectedToAnyControllerOfSystem
        // fires here only for the first controller added while the set was empty, and later
        // packets from any controller of the system do not fire it again.
        synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM) {
            countControllers = ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size();
            ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.add(controllerIdentifier);
        }
        if (countControllers == 0) {
            Control.getInstance().onConnectedToAnyControllerOfSystem();
        }

        gotParametersControllersIdentifiers.add(controllerIdentifier);

        // ответ ставим в очередь для обработки
        this.addAnswerToQueue((byte) 0xE8, controllerIdentifier, packetId);

        // проверка на дубли пакетов
        // ключ для хранения ID последнего полученного пакета от контроллера
        ControllerIdentifier identifierForLastPacketsIds = this.getIdentifierForUdpPacketId(controllerIdentifier);
        if (!ControllersHelper.isFreshData(this.LAST_PARAMS_PACKET_IDS, identifierForLastPacketsIds, packetId)) {
            Integer lastPacketId = this.LAST_PARAMS_PACKET_IDS.get(identifierForLastPacketsIds);
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandParamsFromController() NOT FRESH DATA, packetId = " + Converter.bytesToHex(
                    Converter.intToByteArray_2(packetId, true)) + ", lastPacketId = " + (lastPacketId == null ? "NULL" : Converter.bytesToHex(
                    Converter.intToByteArray_2(lastPacketId, true))) + ", mac = " + ControllersHelper.formatMac(mac) + ", controllerIdentifier = " + controllerIdentifier);
        } else {
            // сохраняем новый ID пакета для контроллера
            this.LAST_PARAMS_PACKET_IDS.put(identifierForLastPacketsIds, packetId);

            LinkedHashMap paramsValues = udpPacket_v1.getParamsValuesDirectControl(ControllersHelper.getSignedByParamsNumbers(controller));
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandParamsFromController() controllerIdentifier = " + controllerIdentifier + ", mac = " + mac + ", paramsValues = " + paramsValues);

            // A null result stops handling here. The answer is already queued and the id is
            // already stored.
            if (paramsValues == null) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandParamsFromController() paramsValues = NULL");
                return;
            }
            // An empty params packet does not change the stored parameters. The hardware parameter
            // values already held for the controller are sent instead.
            if (paramsValues.size() == 0) {
                this.sendOnlyHardwareParamsValues(controllerIdentifier, ControllersParametersHelper.getParamsAsMap(controller.getParameters()));
            } else {
                // Parameters are first compared for user notification, then written to the
                // controller. Names, control groups and the user-change callback follow, all using
                // the new values.
                this.notifyUserParamsChangedIfNecessary(controller, paramsValues);
                ControllersHelper.setParametersToController(controller, paramsValues);
                // Устанавливаем описания для каналов
                this.updateChannelsNamesByParams(controller, paramsValues);
                // Обновляем данные группы управления для нашего контроллера
                this.updateControlGroupsByControllerParameters(this.activeSystem, controller);
                Control.getInstance().onTryChangeControllerParametersByUser(controllerIdentifier, paramsValues);
                // уведомляем тех, кто будет следить за завершением активации каналов
                if ((this.activationChannelWaiter != null) && this.activationChannelWaiter.getControllerIdentifier().equals(controllerIdentifier)) {
                    this.activationChannelWaiter.onResultHandled();
                }

                // уведомляем тех, кто будет следить за изменением параметров
                LinkedHashSet<OnChannelsAndParamsChangeListener> listeners = this.getChannelListeners(controllerIdentifier);
                if (listeners.size() > 0) {
                    for (OnChannelsAndParamsChangeListener curListener : listeners) {
                        if (curListener != null) {
                            Control.getInstance().onParamsValuesChanged(
                                    curListener,
                                    controllerIdentifier,
                                    controller.getParameters()
                            );
                        }
                    }
                }

                // чтобы сразу получить актуальные данные каналов
                this.getChannelsState(controllerIdentifier, false);
            }
        }
    }

    /**
     * Добавляет на обработку в задания пакета 0xE6 или 0xE8
     */
    private void addAnswerToQueue(byte command, ControllerIdentifier controllerIdentifier, int packetId) {
        try {
            String mac = this.getMacByControllerIdentifier(controllerIdentifier);
            ControllerTask controllerTask = null;
            // Commands other than 0xE6 and 0xE8 create no task. Any exception while building a
            // task is logged and the packet is not queued.
            switch (command) {
                case (byte) 0xE6:
                    controllerTask = new ChannelsFromControllerTask(
                            controllerIdentifier,
                            mac,
                            this.getSecretKeyOfActiveSystem(),
                            packetId
                    );
                    break;
                case (byte) 0xE8:
                    controllerTask = new ParamsFromControllerTask(
                            controllerIdentifier,
                            mac,
                            this.getSecretKeyOfActiveSystem(),
                            packetId
                    );
                    break;
            }
            if (controllerTask != null) {
                this.answersForControllerCommand.add(controllerTask);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager addAnswerToQueue() Exception = " + e);
        }
    }

    /**
     * Обработчик пакета "пакет вспомогательных действий при обновлении"
     */
    private void handleCommandUpdateFirmware(UDPPacket_v1 udpPacket_v1, byte[] senderMac) {
        if (this.activeSystem == null) {
            return;
        }
        if (!this.isUpdPacketOfActiveSystem(udpPacket_v1)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandUpdateFirmware() updPacket of not active system");
            return;
        }
        ControllerIdentifier controllerIdentifier;
        // If the stored home SSID is non-empty and matches the current Wi-Fi SSID, or the stored
        // connection type is HomeNetwork and the network is not disabled, the controller is found
        // by sender MAC among those in the home network. Otherwise it is found by the BSSID of the
        // current Wi-Fi. The non-empty check keeps an empty stored SSID from matching.
        if (
                ((!this.getHomeNetworkSsidOfActiveSystem().equals("")) && (ImWiFiManager.getInstance().getSsid().equals(this.getHomeNetworkSsidOfActiveSystem()))) ||
                        ((ConnectorHelper.getStoredConnectionType(this.activeSystemKey) == ConnectionType.HomeNetwork) && (NetworkManager.checkNetwork(this.context) != NetState.Disabled))
        ) {
            // In the home network the controller is resolved from the sender MAC passed with the
            // packet.
            controllerIdentifier = this.getControllerIdInDbFromAvailableInHomeNetwork(senderMac);
        } else {
            // Outside the home network the controller is resolved from the BSSID of the current
            // Wi-Fi.
            controllerIdentifier = this.getIdentifierOfControllerByMacOfActiveSystem(ImWiFiManager.getInstance().getBssid());
        }
        // если не нашли контроллер в нашей БД по макадресу на который прислан пакет, попробуем определить
        // контроллер по UID отправителя пакета
        if (controllerIdentifier.isUndefined()) {
            controllerIdentifier = this.getControllerIdentifierOfUdpPacketBySenderUidOfActiveSystem(udpPacket_v1.getSenderUID());
        }
        // FirmwareUpdater gets the answer before the task lookup, so it sees it even when no 0xE9
        // task is waiting.
        FirmwareUpdater.getInstance().onReceiveFirmwareAnswer(controllerIdentifier, udpPacket_v1);
        onReceiveDataFromController(controllerIdentifier);
        ControllerTask curTask = ControllerTaskHelper.getTaskTypeFromQueueByCommandCode(this.tasksEncryptModeWaitingAnswer, (byte) 0xE9, controllerIdentifier);
        if (curTask == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandUpdateFirmware() RETURN, controllerIdentifier = " + controllerIdentifier + ", curTask = NULL");
            return;
        }
        int packetNumberFromAnswer = udpPacket_v1.getPacketNumber();
        byte answer = udpPacket_v1.getFirmwareAnswer();
        MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandUpdateFirmware() answer = " + answer + ", packetNumberFromAnswer = " + packetNumberFromAnswer);

        // проверяем номер пакета, и если все правильно, то обновляем
        if (packetNumberFromAnswer == curPacketNumberFirmware) {
            // The result is kept per controller in a static map shared by all instances.
            curFirmwarePacketAnswerResult.put(controllerIdentifier, answer);
            curTask.setConfirmed(true);
        } else {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandUpdateFirmware() PACKET NUMBER FAILED, curPacketNumberFirmware = " + curPacketNumberFirmware + ", packetNumberFromAnswer = " + packetNumberFromAnswer);
        }
    }
}
