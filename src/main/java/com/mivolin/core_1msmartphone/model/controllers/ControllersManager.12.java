package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.hardware.HardwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTaskHelper;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.partners.Partner;
import com.mivolin.core_1msmartphone.model.partners.PartnerIdUtils;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listener for model, Wi-Fi scan, UDP, parameter, direct-control, system, mode and control-group
 * callbacks. It keeps the per-controller state of the active system. Most collections are either
 * concurrent or plain maps that are written under a lock on the map itself.
 */
public class ControllersManager implements ModelListener, WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener, IDirectControlListener,  ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener {

    private boolean configUploading;
    private boolean configGetting;
    private boolean gettingStatistics;


    private boolean firmwareUpdating;


    private Controller activeController;



    private ControllersSystem_v2 activeSystem;
    private NetworkDevice curControllerData;
    private NetworkDevice.Status curControllerStatus;


    private ControllingType controllingType;


    /**
     * Per-controller UDP packet id. The handshake uses it to recognise answers to old requests,
     * either the stored id itself or the stored id minus 10.
     */
    private final ConcurrentHashMap<ControllerIdentifier, Integer> UDP_PACKET_IDS_BY_IDS_IN_DB = new ConcurrentHashMap<>();


    /**
     * Set to the handshake's request packet id on every accepted handshake. It uses the same
     * identifier that keys UDP_PACKET_IDS_BY_IDS_IN_DB.
     */
    private final ConcurrentHashMap<ControllerIdentifier, Integer> LAST_CHANNELS_PACKET_IDS = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<ControllerIdentifier, Integer> LAST_PARAMS_PACKET_IDS = new ConcurrentHashMap<>();


    // id всех активных (присутствующих в текущей сети) контроллеров системы
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();

    /**
     * Both handshake maps are plain HashMaps, so writes lock on the map itself. The value is
     * System.currentTimeMillis() of the accepted handshake.
     */
    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP = new HashMap<>();
    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE = new HashMap<>();

    // список контроллеров активной системы, которые уже передали свои каналы
    private final CopyOnWriteArraySet<ControllerIdentifier> CONTROLLERS_RECEIVED_CHANNELS = new CopyOnWriteArraySet<>();



    private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();

    // список контроллеров, которые определены как контроллеры активной системы при разрешении добавлять новые контроллеры в систему
    private final CopyOnWriteArraySet<Controller> CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();

    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_DECRYPT_MODE = new CopyOnWriteArrayList<>();




    // key = id, value = ip контроллера
    private final Map<ControllerIdentifier, byte[]> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK = new HashMap<>();

    /**
     * Holds MACs in ControllersHelper.formatMac form and is written under a lock on the set.
     */
    private final Set<String> MACS_OF_UNKNOWN_CONTROLLERS_IN_ACTIVE_SYSTEM = new HashSet<>();



    private String activeSystemKey = "";

    /**
     * Tasks sent in EncryptControlling or Undefined mode. A handshake is matched to one of them by
     * packet id and controller identifier.
     */
    private CopyOnWriteArrayList<ControllerTask> tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<>();


    /**
     * Per-controller chaining flags. This one is set true just before getSystemInfoOfController is
     * called for that controller.
     */
    private Map<ControllerIdentifier, Boolean> getParamsAfterGetSystemInfo = new HashMap<>();
    private Map<ControllerIdentifier, Boolean> getChannelsAfterGetParams = new HashMap<>();
    private Map<ControllerIdentifier, Boolean> getChannelsSettingsAfterHandshake = new HashMap<>();




    // идентификатор контроллера, к которому идет посредством wi-fi или оно уже подключено
    private ControllerIdentifier identifierOfConnectedController = ControllerIdentifierUtils.createUndefined();


    private final DirectControlMode MODE;


    private boolean isCheckE6ThreadWorking = false;
    private boolean isCheckControllersStateThreadWorking = false;


    private boolean isWaitingControllerReset = false;


    private ControllerIdentifier identifierOfControllerForDirectConnectionFromUser = ControllerIdentifierUtils.createUndefined();
    private String systemKeyForBroadcastHandshakeByIps = "";
    private boolean sentBroadcastHandshakeByIps = false;


    /**
     * The mesh request thread checks this before each of its steps, so setting it stops the
     * remaining requests.
     */
    private AtomicBoolean currentTaskCanceled = new AtomicBoolean(false);


    /**
     * Handles a handshake answer. It checks that the packet is from the active system and matches
     * a pending task, an old request or an unknown controller of that system. It then marks the
     * controller active, creates or updates it, and either sends home network data or starts the
     * system info, params and channels requests. When the controller reports its home network as
     * connected, secondStepVersion is the value stored in
     * IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.
     */
    private void handleCommandHandshake(UDPPacket_v1 updPacket, byte[] secondStepVersion) {

        // These steps run before any validation, so even a rejected packet stops the connection,
        // stops Wi-Fi and switches to Direct.
        onConnectionStop();
        stopWiFiConnection();

        controllingType = ControllingType.Direct;


        int packetId = updPacket.getRequestPacketId();
        String mac = updPacket.getResponseMac();

        // Packets of other systems are dropped before any controller state is touched.
        if (!isUpdPacketOfActiveSystem(updPacket)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                    + " responseMac = " + mac + " updPacket of not active system");
            return;
        }


        ControllerIdentifier identifierOfHandshakedController = getIdentifierOfControllerByMacOfActiveSystem(mac);

        // Once the controller the user tried to reach directly has answered, the pending target is
        // cleared.
        if (identifierOfHandshakedController.equals(identifierOfControllerForDirectConnectionFromUser)) {
            // сбрасываем идентификатор контроллера, к которому предпринималась прямое подключение из фрагмента пользователя
            setIdentifierForDirectConnectionFromUser(ControllerIdentifierUtils.createUndefined());
        }

        ControllerTask curTask = null;

        // In Decrypt mode the head of the queue is taken without matching. The check below then
        // rejects it unless its packet id equals this packet's id.
        if (MODE.getType() == ModeType.Decrypt && TASKS_FOR_SEND_DECRYPT_MODE != null && TASKS_FOR_SEND_DECRYPT_MODE.size() > 0) {
            curTask = TASKS_FOR_SEND_DECRYPT_MODE.get(0);
        }


        if (MODE.getType() == ModeType.EncryptControlling || MODE.getType() == ModeType.Undefined) {
            curTask = ControllerTaskHelper.getTaskByPacketIdAndControllerIdentifier(tasksEncryptModeWaitingAnswer,
                    packetId,
                    identifierOfHandshakedController,
                    -32);



            // The dialog stays open while a firmware update, config upload or get, statistics read
            // or reset wait is running.
            if (!firmwareUpdating && !configUploading && !configGetting && !gettingStatistics && !isWaitingControllerReset) {
                Control.getInstance().stopDialog();
            }
        }


        // If a handshake arrives after a broadcast handshake by IPs was sent for the same
        // non-empty system key, onFailedUdpBroadcast is reported.
        if (MODE.getType() == ModeType.EncryptControlling
                && systemKeyForBroadcastHandshakeByIps.equals(activeSystemKey)
                && !systemKeyForBroadcastHandshakeByIps.equals("")
                && sentBroadcastHandshakeByIps) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
            + " call onFailedUdpBroadcast(), systemKeyForBroadcastHandshakeByIps = " + systemKeyForBroadcastHandshakeByIps);
            Control.getInstance().onFailedUdpBroadcast(systemKeyForBroadcastHandshakeByIps);
        }


        String formattedMac = ControllersHelper.formatMac(mac);

        boolean commandFromUnknownInActiveSystemController = false;

        // The sender is "unknown" only in EncryptControlling with an active system, and only when
        // its formatted MAC is not among that system's controllers.
        if (MODE.getType() == ModeType.EncryptControlling
                && activeSystem != null) {
            Controller controller = getControllerOfActiveSystemByMac(formattedMac);
            if (controller == null) {
                // нет среди контроллеров активной системы
                commandFromUnknownInActiveSystemController = true;
            }
        }

        if (curTask == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                    + " responseMac = " + mac + " curTask = NULL");
        }

        boolean answerForOldRequest = false;
        try {
            // Only controllers not yet active can answer an old request. The MAC may match raw or
            // formatted. The packet id must equal the stored id or the stored id minus 10; for a
            // stored id of 300, both 300 and 290 match. With no stored id, the Integer unboxing
            // throws, the catch logs it, and answerForOldRequest stays false.
            if ((MODE.getType() == ModeType.EncryptControlling || MODE.getType() == ModeType.Undefined)
                    && !ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(identifierOfHandshakedController)) {
                if (!ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(identifierOfHandshakedController)) {

                    if (activeSystem != null && (activeSystem.getControllersMac().contains(mac) || activeSystem.getControllersMac().contains(formattedMac))
                            && (packetId == UDP_PACKET_IDS_BY_IDS_IN_DB.get(getIdentifierForUdpPacketId(identifierOfHandshakedController)) ||
                            packetId + 10 == UDP_PACKET_IDS_BY_IDS_IN_DB.get(getIdentifierForUdpPacketId(identifierOfHandshakedController)))) {
                        answerForOldRequest = true;
                    }


                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake() Exception = " + e);
        }



        // A handshake goes on only if it matched a task, answers an old request, or comes from an
        // unknown controller of the active system.
        if (curTask == null && !answerForOldRequest && !commandFromUnknownInActiveSystemController) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                    + " RETURN"
                    + ", curTask = NULL"
                    + ", answerForOldRequest = FALSE"
                    + ", commandFromUnknownInActiveSystemController = FALSE");
            return;
        } else if (!answerForOldRequest && curTask != null && curTask.getUdpPacketId() != packetId && !commandFromUnknownInActiveSystemController) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                    + " RETURN"
                    + ", curTask != NULL"
                    + ", answerForOldRequest = FALSE"
                    + ", commandFromUnknownInActiveSystemController = FALSE"
                    + ", curTask.getUdpPacketId() != requestPacketId" +
                    ", curTask.getUdpPacketId() = " + Converter.bytesToHex(Converter.intToByteArray_2(curTask.getUdpPacketId(), true))
                    + ", requestPacketId = " + Converter.bytesToHex(Converter.intToByteArray_2(packetId, true)));
            return;
        }


        if (curTask != null) {
            curTask.setConfirmed(true);
        }




        ControllerIdentifier identifier = getIdentifierForUdpPacketId(identifierOfHandshakedController);

        LAST_CHANNELS_PACKET_IDS.put(identifier, packetId);
        LAST_PARAMS_PACKET_IDS.put(identifier, packetId);



        int controllerVersion = updPacket.getControllerFirmwareVersionForHandshake();
        // Only the low 8 bits are kept; 0x1A5 becomes 0xA5. State, home network status and the
        // dynamic-IP flag are all decoded from this byte.
        byte controllerStatus = (byte) (updPacket.getControllerStatus() & 0xFF);

        NetworkDevice.Status controllerState = ControllersHelper.getStatusOfController(controllerStatus);
        NetworkDevice.Status homeNetworkStatus = ControllersHelper.getHomeNetworkStatus(controllerStatus);
        boolean dynamicIpInHomeNetwork = ControllersHelper.isIpInHomeNetworkDynamic(controllerStatus);
        int hardwareVersion = updPacket.getControllerHardwareVersion();
        ControllerType type = ControllerType.getTypeByHardwareVersion(hardwareVersion);
        // The default partner id is kept in Decrypt mode and for firmware without a partner id
        // field.
        long partnerId = PartnerIdUtils.createDefault();
        if (MODE.getType() != ModeType.Decrypt && FirmwareHelper.isFirmwareWithPartnerId(controllerVersion)) {
            partnerId = updPacket.getPartnerId();
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                + " responseMac = " + mac
                + ", controllerIdentifier = " + identifierOfHandshakedController
                + ", hardwareVersion = " + Converter.intToHexString(hardwareVersion)
                + ", firmwareVersion = " + FirmwareHelper.getFirmwareVersionAsString(controllerVersion)
                + ", partnerId = " + partnerId
                + ", partner = " + Partner.getPartnerById(partnerId)
                + ", type = " + type
                + ", status = " + controllerStatus
                + ", controllerStatus = " + controllerState
                + ", homeNetworkStatus = " + homeNetworkStatus
                + ", dynamicIpInHomeNetwork = " + dynamicIpInHomeNetwork
                + ", commandFromUnknownInActiveSystemController = " + commandFromUnknownInActiveSystemController);

        // A packet is dropped only when both the hardware type is unknown (null) and the partner
        // is Undefined.
        if (type == null && Partner.getPartnerById(partnerId) == Partner.Undefined) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                    + " RETURN"
                    + ", responseMac = " + mac
                    + ", type == NULL and partner == UNDEFINED");
            return;
        }


        Controller controller = null;
        // Decrypt mode looks among candidates for adding; other modes look among the active
        // system's controllers. Both lookups use the raw MAC.
        if (MODE.getType() == ModeType.Decrypt) {
            controller = getControllerOfActiveSystemForAddingByMac(mac);
        } else {
            controller = getControllerOfActiveSystemByMac(mac);
        }

        if (MODE.getType() == ModeType.EncryptControlling) {
            Control.getInstance().onReceiveHomeNetworkStatusOfController(controller, homeNetworkStatus);
        }


        // An Undefined type is only ever replaced by a known one, never set back to Undefined.
        if (controller != null && controller.getType() == ControllerType.Undefined) {
            ControllerType controllerType = ControllerType.getTypeByHardwareVersion(hardwareVersion);

            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                    + " controllerType of existController = Undefined"
                    + ", hardwareVersion = " + hardwareVersion
                    + ", controllerType = " + controllerType);
            if (controllerType != ControllerType.Undefined) {
                controller.setType(controllerType);
            }
        }


        // A repeated handshake from an already recorded controller returns here, before any of the
        // state below is written again.
        if (controller != null && isControllerGotHandshake(controller.getIdentifier())) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                    + " RETURN"
                    + ", have got Handshake already"
                    + ", identifier = " + controller.getIdentifier());
            return;
        }


        onReceiveDataFromController(controller);



        if (MODE.getType() == ModeType.EncryptControlling) {
            handleInfoOfController(identifierOfHandshakedController, updPacket);
        }



        // Counts reasons to persist the controller: it was created here, or its data changed.
        // Storing happens only outside Decrypt mode and only when the count is above 0.
        int add = 0;


        setControllerState(identifierOfHandshakedController, NetworkDevice.State.EnableUnchecked);


        // фиксируем что данный контроллер активен в сети
        int size = 0;
        // Reading the size and adding under one lock means at most one of two handshakes locked
        // here sees 0. So onConnectedToAnyControllerOfSystem fires for the first controller only.
        synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM) {
            size = ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size();
            ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.add(identifierOfHandshakedController);
        }


        if (size == 0) {
            Control.getInstance().onConnectedToAnyControllerOfSystem();
        }


        if (FirmwareHelper.isFirmwareAfterSoftwareError(controllerVersion)) {
            Control.getInstance().onReceiveFirmwareVersionAfterError(identifierOfHandshakedController);
        }



        boolean grantedPermissionAddRemoveControllers = false;
        // Any exception while reading permissions is treated as no permission.
        try {
            if (activeSystem != null
                    && ControllersPermissionsHelper.isAddRemoveControllersPermission(getPermissionsOfActiveSystem())) {
                grantedPermissionAddRemoveControllers = true;
            }
        } catch (Exception e) {
            grantedPermissionAddRemoveControllers = false;
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake() grantedPermissionAddRemoveControllers, Exception = " + e);
        }



        // A controller is created only with the add/remove permission, and only in Decrypt mode or
        // for an unknown sender. updateUdpPacketId then records this packet's id.
        if (controller == null && grantedPermissionAddRemoveControllers) {
            if (MODE.getType() == ModeType.Decrypt
                    || commandFromUnknownInActiveSystemController) {

                controller = createControllerByHandshake(controllerVersion, hardwareVersion, formattedMac, partnerId);

                add++;
                updateUdpPacketId(updPacket);
            }
        }



        if (controller != null) {
            // One timestamp is written to both maps, each under its own lock.
            long time = System.currentTimeMillis();

            synchronized (CONTROLLERS_RECEIVED_HANDSHAKE) {
                CONTROLLERS_RECEIVED_HANDSHAKE.put(identifierOfHandshakedController, time);
            }

            synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP) {
                CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.put(identifierOfHandshakedController, time);
            }





            // The first-step callback fires on each handshake until the controller has sent its
            // channels.
            if (!CONTROLLERS_RECEIVED_CHANNELS.contains(identifierOfHandshakedController)) {
                Control.getInstance().onConnectedToControllerFirstStep(identifierOfHandshakedController);
            }




            if (MODE.getType() == ModeType.EncryptControlling) {
                curControllerStatus = NetworkDevice.Status.DirectControlWithPassword;


                handleInfoOfController(identifierOfHandshakedController, updPacket);

                if (!isCheckControllersStateThreadWorking) {
                    // запускаем поток отслеживания доступности контроллеров в сети
                    startControllersStateCheckerThread();
                }



                if (!isCheckE6ThreadWorking) {
                    startE6CheckerThread();
                }
            }



            // Read before the update so that a firmware change can be detected after it.
            int previousControllerVersion = controller.getFirmwareVersion();

            if (updateControllerDataByHandshakeAnswerAndReturnWasAnyChange(controller, homeNetworkStatus, secondStepVersion, controllerState, type, controllerVersion, partnerId)) {
                add++;
            }





            // Decrypt mode only updates the adding candidates and never stores to the DB; other
            // modes update the activated set and store when add > 0.
            if (MODE.getType() == ModeType.Decrypt) {
                controller.setState(NetworkDevice.State.EnableUnchecked);


                ControllersHelper.updateController(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, controller);


            } else {
                controller.setIsIpDynamic(dynamicIpInHomeNetwork);

                synchronized (ALL_ACTIVATED_CONTROLLERS) {
                    ControllersHelper.updateController(ALL_ACTIVATED_CONTROLLERS, controller);
                }


                if (add > 0) {
                    storeControllerInDb(controller);
                }
            }



            // curControllerData is set only for a known type; otherwise it is reset to null.
            if (controller.getType() != null && controller.getType() != ControllerType.Undefined) {
                curControllerData = new NetworkDevice();

                try {
                    curControllerData.setType(controller.getType());
                    curControllerData.setAlias(controller.getAlias());
                    curControllerData.setMAC(controller.getMAC());
                } catch (NullPointerException e) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                            + " Exception = " + e);
                }

            } else {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                        + " controller.getType() = " + controller.getType()
                        + ", hardwareVersion = " + HardwareHelper.convertHardwareToString(hardwareVersion));
                curControllerData = null;
            }


            Collection<Controller> controllersToStore;


            // Gives ids to channels that have none, across all activated controllers. Only the
            // controllers this returns are stored.
            synchronized (ALL_ACTIVATED_CONTROLLERS) {
                controllersToStore = ControllersHelper.setIdForChannelsWithoutId(ALL_ACTIVATED_CONTROLLERS, ALL_ACTIVATED_CONTROLLERS);
            }


            if (controllersToStore.size() > 0) {
                storeControllersInDb(controllersToStore);
            }





            // The version read before the update differs from the handshake's version, so the
            // firmware changed.
            if (controllerVersion != previousControllerVersion) {
                // произошло обновление прошивки контроллера

                onControllerFirmwareChanged(identifierOfHandshakedController, controllerVersion);
            }


            // контроллер не из активной системы: запрашиваем данные о нём и выходим
            if (controller.getType() != null && controller.getType() != ControllerType.Undefined
                    && commandFromUnknownInActiveSystemController
                    && isUpdPacketOfActiveSystem(updPacket)) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                        + " responseMac = " + mac
                        + " 2 call setModeType(ModeType.EncryptControlling)"
                        + ", controllerType = " + controller.getType()
                        + ", hardware = " + HardwareHelper.convertHardwareToString(hardwareVersion));
                setModeType(ModeType.EncryptControlling);

                if (FirmwareHelper.isFirmwareWithIdInSystem(controllerVersion)) {
                    synchronized (MACS_OF_UNKNOWN_CONTROLLERS_IN_ACTIVE_SYSTEM) {
                        MACS_OF_UNKNOWN_CONTROLLERS_IN_ACTIVE_SYSTEM.add(ControllersHelper.formatMac(mac));
                    }

                    getParamsAfterGetSystemInfo.put(controller.getIdentifier(), true);

                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                            + " call getSystemInfoOfController() identifier = " + controller.getIdentifier());
                    getSystemInfoOfController(controller.getIdentifier());
                } else {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                            + " responseMac = " + mac
                            + " call onGetDataFromUnknownControllerInActiveSystem()");
                    onGetDataFromUnknownControllerInActiveSystem(controller, secondStepVersion);
                }
                return;
            }
        }

        // Overwrites the DirectControlWithPassword status set above with the state reported in the
        // handshake.
        curControllerStatus = controllerState;



        // The address is stored only while the controller reports its home network as connected.
        // The first such handshake for a system key sets the preference flag and switches to
        // EncryptControlling.
        if (controller != null && controller.getIdentifier() != null && homeNetworkStatus == NetworkDevice.Status.Connected) {
            synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
                IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.put(controller.getIdentifier(), secondStepVersion);
            }

            if (activeSystem != null && !PreferencesHelper.getWasSentHomeNetworkData(activeSystemKey)) {
                // пока не отправляли ssid и пароль хоть одному контроллеру системы
                PreferencesHelper.setWasSentHomeNetworkData(activeSystemKey, true);


                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                + " call setModeType(ModeType.EncryptControlling)");
                setModeType(ModeType.EncryptControlling);
            }


        }




        if (MODE.getType() == ModeType.EncryptControlling || MODE.getType() == ModeType.Undefined) {


            String ssidOfActiveSystem = getHomeNetworkSsidOfActiveSystem();

            // Nets info is refreshed only when the phone itself is on the system's home network
            // SSID.
            if (activeSystem != null && !ssidOfActiveSystem.equals("")) {
                String activeNet = ImWiFiManager.getInstance().getSsid();
                if (ssidOfActiveSystem.equals(activeNet)) {
                    ImWiFiManager.getInstance().updateNetsInfoByLastStoredScanResultsAtDevice();
                }
            }



            // This holds the result of isHomeNetworkDataEquals, so the first clause below sends
            // data only when that call returns false.
            boolean needToSendNetworkData = ControllersHelper.isHomeNetworkDataEquals(controller, ssidOfActiveSystem, getHomeNetworkPaswordOfActiveSystem());

            // && binds tighter than ||. Data is sent when the SSID is non-empty and any of these
            // holds: the controller is not connected, or is connected while the phone is on
            // another SSID, and the data differs; the status is HomeNetworkUndefined; or the phone
            // is on a controller's own SSID.
            if ((!ssidOfActiveSystem.equals("")
                    && (homeNetworkStatus != NetworkDevice.Status.Connected
                    || (homeNetworkStatus == NetworkDevice.Status.Connected
                    && !ImWiFiManager.getInstance().getSsid().equals(ssidOfActiveSystem))))
                    && !needToSendNetworkData
                    || (!ssidOfActiveSystem.equals("") && homeNetworkStatus == NetworkDevice.Status.HomeNetworkUndefined)
                    || !ssidOfActiveSystem.equals("") && ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ImWiFiManager.getInstance().getSsid())) {


                sendHomeNetworkData(identifierOfHandshakedController,
                        ssidOfActiveSystem,
                        getHomeNetworkPaswordOfActiveSystem());

            } else {

                // An answer from the broadcast MAC is handled as coming from activeController.
                if (mac.equals("ff:ff:ff:ff:ff:ff")) {
                    controller = activeController;
                }


                if (controller != null) {
                    // Pending parameters are sent first; in that case no request chain starts on
                    // this handshake.
                    if (controller.isNeedSendParameters()) {
                        Map<Integer, Integer> paramsOfController = ControllersParametersHelper.getParamsAsMap(controller.getParameters());

                        MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                                + " responseMac = " + mac
                                + " call sendOnlyHardwareParamsValues()");

                        sendOnlyHardwareParamsValues(controller.getIdentifier(), paramsOfController);

                    } else {


                        // The chain starts only with an active system, a non-empty home SSID and
                        // no controller connected over Wi-Fi.
                        if (activeSystem != null && !ssidOfActiveSystem.equals("") && identifierOfConnectedController.isUndefined()) {


                            getChannelsAfterGetParams.put(controller.getIdentifier(), true);

                            if (ControllersHelper.isChannelsGroupsData(controller.getType())) {
                                getChannelsSettingsAfterHandshake.put(controller.getIdentifier(), true);
                            }


                            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                                    + " responseMac = " + mac
                                    + " 22 call setModeType(ModeType.EncryptControlling)");
                            setModeType(ModeType.EncryptControlling);


                            if (FirmwareHelper.isFirmwareWithIdInSystem(controllerVersion)) {
                                // если прошивка поддерживает id контроллера в системе, берем его первым делом

                                getParamsAfterGetSystemInfo.put(controller.getIdentifier(), true);


                                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                                        + " responseMac = " + mac
                                        + " call getSystemInfoOfController() for controller.getIdentifier() = " + controller.getIdentifier());

                                getSystemInfoOfController(controller.getIdentifier());
                            } else {

                                // The null check guards Boolean unboxing. The flag is cleared
                                // before the request so that the request is made once, and 500 ms
                                // pass before getParams.
                                if (getChannelsSettingsAfterHandshake.get(controller.getIdentifier()) != null && getChannelsSettingsAfterHandshake.get(controller.getIdentifier())) {

                                    getChannelsSettingsAfterHandshake.put(controller.getIdentifier(), false);

                                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                                            + " call getChannelsSettings_ChannelsGroupsData(), controller = " + controller.getAlias());

                                    if (activeSystem != null) {
                                        getChannelsSettings_ChannelsGroupsData(controller, controller.getIdentifier());
                                    }

                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }

                                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                                        + " responseMac = " + mac
                                        + "call getParams() for controller " + controller.getIdentifier());
                                getParams(controller.getIdentifier());
                            }

                        }


                    }
                }
            }


        }





        // Mesh-wide requests run only when a controller is connected over Wi-Fi, the mode is
        // EncryptControlling and no long operation is running. They run on a daemon thread because
        // of the sleeps. The order is channel settings, then params, then channels, with a cancel
        // check before each step.
        if (!identifierOfConnectedController.isUndefined() && MODE.getType() == ModeType.EncryptControlling && !(firmwareUpdating || configUploading || configGetting || gettingStatistics)) {
            String finalMac = mac;
            new DaemonThread(new Runnable() {
                @Override
                public void run() {


                    if (currentTaskCanceled.get()) {
                        return;
                    }


                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                            + " responseMac = " + finalMac
                            + "call getChannelsSettingsForAllControllersInMesh()");


                    // The 1 s pause comes only when at least one channel-settings command was
                    // sent.
                    if (getChannelsSettingsForAllControllersInMeshAndReturnIsAnyCommandSend()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }

                    if (currentTaskCanceled.get()) {
                        return;
                    }



                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                            + " responseMac = " + finalMac
                            + " call getParamsForAllControllersInMesh()");
                    getParamsForAllControllersInMesh();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (currentTaskCanceled.get()) {
                        return;
                    }

                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandHandshake()"
                            + " responseMac = " + finalMac
                            + " call getChannelsForAllControllersInMesh()");
                    getChannelsForAllControllersInMesh(true);
                }
            }).start();


        }



    }



}
