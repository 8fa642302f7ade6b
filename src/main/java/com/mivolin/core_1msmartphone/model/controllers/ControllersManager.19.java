package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.DataRequestFromControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.KeySettingTask;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.SecretKey;

/**
 * Receives controller packets and Wi-Fi scan results and reconciles what controllers report about
 * themselves with the stored controllers of the active system. Replies are not sent here. They are
 * queued as tasks in TASKS_FOR_SEND_ENCRYPT_MODE and answersForControllerCommand.
 */
public class ControllersManager implements WiFiScanListener,
        ReceivingUDPDataListener,
        ControllerParametersListener,
        IDirectControlListener,
        ControllersSystemListener,
        DirectControlModeListener,
        ControlGroupChannelsListener, ModelListener {

    private Context context = AppCore.getContext();

    private ControllersSystem_v2 activeSystem;

    /**
     * Key-setting tasks built by sendControllerIdentifierToController are appended here. A
     * copy-on-write list lets it be iterated while other threads add to it.
     */
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<>();

    private ControllingType controllingType;

    /**
     * A MAC stays in this set only until the first identifier arrives from it with no matching
     * controller. It is removed before that data is handled, so each mark is acted on once.
     */
    private final Set<String> MACS_OF_UNKNOWN_CONTROLLERS_IN_ACTIVE_SYSTEM = new HashSet<>();

    /**
     * Every identifier built from received data uses this as its system key. Removal of
     * unconfirmed controllers also compares against it.
     */
    private String activeSystemKey = "";

    //===RECEIVE CONTROLLER DATA==========================================================

    //===Command DataRequestFromController================================

    //answers to data requests from controllers
    private CopyOnWriteArrayList<ControllerTask> answersForControllerCommand = new CopyOnWriteArrayList<>();

    /**
     * The controlling type is switched to Direct before the active-system check. So a packet from
     * another system still changes the mode, even though it is otherwise ignored.
     */
    private void handleCommandDataRequestFromController(UDPPacket_v1 updPacket) {
        controllingType = ControllingType.Direct;
        int requestPacketId = updPacket.getRequestPacketId();
        final String responseMac = updPacket.getResponseMac();

        if (!isUpdPacketOfActiveSystem(updPacket)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandDataRequestFromController() updPacket of not active system");
            return;
        }

        ControllerIdentifier controllerIdentifier = getIdentifierOfControllerByMacOfActiveSystem(responseMac);

        // Receipt and controller info are handled before the command payload is read. A payload
        // that fails to parse therefore does not lose them.
        onReceiveDataFromController(controllerIdentifier);
        handleInfoOfController(controllerIdentifier, updPacket);
        byte commandType = updPacket.getCommandType_DataRequestFromController();
        MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandDataRequestFromController() responseMac = " + responseMac +
                ", commandType = " + commandType);
        byte[] data ;
        try {
            data = updPacket.getDataOfCommand_DataRequestFromController();
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandDataRequestFromController() FAILED getDataOfServiceCommand(), Exception = " + ex);
            // A failed payload read falls back to an empty array, and dispatch still happens.
            // Command type 0 does not use the data.
            data = new byte[]{};
        }
        handleCommandDataRequestFromControllerByCommandType(controllerIdentifier, commandType, data, requestPacketId);
    }

    private void handleCommandDataRequestFromControllerByCommandType(ControllerIdentifier controllerIdentifier,
                                                                     byte commandType,
                                                                     byte[] data,
                                                                     int requestPacketId) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandDataRequestFromControllerByCommandType() commandType = " + commandType );

        // Only command type 0 (system id request) gets an answer. Any other value is only logged.
        switch (commandType) {
            case 0: {
                handleCommandDataRequestFromControllerByCommandType_SystemId(controllerIdentifier, requestPacketId);
                break;
            }
            default: {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandDataRequestFromControllerByCommandType() UNDEFINED commandType = " + commandType);
            }
        }
    }

    private void handleCommandDataRequestFromControllerByCommandType_SystemId(ControllerIdentifier controllerIdentifier, int requestPacketId ) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandDataRequestFromControllerByCommandType_SystemId() controllerIdentifier = " + controllerIdentifier);
        sendSystemIdToController(controllerIdentifier, requestPacketId);
    }

    /**
     * Answers use the system named by the identifier's own system key, not activeSystem. The
     * request packet id is passed back with the answer. No answer is queued when the controller or
     * system is not found.
     */
    private void sendSystemIdToController(ControllerIdentifier controllerIdentifier,  int requestPacketId) {
        Controller controller = getControllerByIdentifier(controllerIdentifier);

        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendSystemIdToController() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return;
        }

        String systemKey = controllerIdentifier.systemKey;

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (system == null) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager sendSystemIdToController() RETURN, system == NULL, systemKey = " + systemKey);
            return;

        } else {
            SecretKey secretKey = system.getSecretKey();

            DataRequestFromControllerTask task = new DataRequestFromControllerTask(controllerIdentifier,
                    controller.getMAC(),
                    secretKey,
                    requestPacketId,
                    (byte) 0,
                    systemKey);
            // The answer is only queued here, not sent.
            answersForControllerCommand.add(task);
        }
    }

    /**
     * Returns 0 when the controller is not stored or its firmware uses 8-byte identifiers.
     * Elsewhere in this class, 0 means no creation time was reported.
     */
    private long getCreationTimeOfControllerIdentifierFromUdpPacket(ControllerIdentifier controllerIdentifier, UDPPacket_v1 updPacket) {
        Controller controller = getControllerByIdentifier(controllerIdentifier);

        if (controller == null) return 0;

        long creationTime = 0;
        long firmvareVersion = controller.getFirmwareVersion();

        if (FirmwareHelper.isFirmwareWithControllerIdentifier16Bytes(firmvareVersion)) {
            creationTime = updPacket.getCreationTimeOfControllerIdentifier();
        }

        return creationTime;
    }

    //===RECEIVE CONTROLLER DATA IN ACTIVE SYSTEM======================================
    private void onReceiveControllerIdInActiveSystem(String macOfControllerSentData,
                                                           int idOfControllerSentData,
                                                           byte[] idOfCreatorOfControllerSentData,
                                                           long creationTime,
                                                           int hardwareVersionOfController,
                                                           byte[] parameters) {
        // Reconciles an identifier reported by the controller at this MAC with the stored data. It
        // covers three cases: an unknown controller, a known identifier seen at a new MAC, and an
        // identifier that differs from the one stored for the MAC.
        String formattedMac = ControllersHelper.formatMac(macOfControllerSentData);

        if (activeSystem == null) return;

        ControllerUid uid = new ControllerUid(idOfControllerSentData,
                idOfCreatorOfControllerSentData,
                creationTime);
        // This identifier is built only to look up a stored controller by the received uid.
        ControllerIdentifier controllerIdentifier = new ControllerIdentifier(activeSystemKey,
                uid,
                true,
                true,
                -1);
        MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerIdInActiveSystem() receivedControllerIdentifier = " + controllerIdentifier);

        Controller controller = getControllerByIdentifier(controllerIdentifier);

        // No stored controller has this uid and the MAC was marked unknown. The unknown controller
        // is handled, and processing then falls through to the MAC-based reconciliation below
        // (there is no return).
        if (controller == null && MACS_OF_UNKNOWN_CONTROLLERS_IN_ACTIVE_SYSTEM.contains(formattedMac)) {
            synchronized (MACS_OF_UNKNOWN_CONTROLLERS_IN_ACTIVE_SYSTEM) {
                MACS_OF_UNKNOWN_CONTROLLERS_IN_ACTIVE_SYSTEM.remove(formattedMac);
            }
            Controller unknownController = getControllerOfActiveSystemByMac(formattedMac);

            if (unknownController != null) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerIdInActiveSystem() call onGetDataFromUnknownControllerInActiveSystem(), controllerIdentifier = " + unknownController.getIdentifier());
                onGetDataFromUnknownControllerInActiveSystem(unknownController, parameters);
            }
        } else {

            // An empty string stands for "no controller with this uid". In that case the
            // MAC-change check below is skipped.
            String macOfControllerFromDB = controller == null ? "" : ControllersHelper.formatMac(controller.getMAC());

            //known identifier is now reported from another MAC
            if (!macOfControllerFromDB.equals("") && !macOfControllerFromDB.equals(formattedMac)) {

                MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerIdInActiveSystem() call updateMacOfControllerAndSetNeedUpdateParams() receivedControllerIdentifier = " + controllerIdentifier + ", prevMac = " + macOfControllerFromDB + ", newMac = " + formattedMac);

                // The MAC is moved to the controller that owns the uid first. Then other
                // unconfirmed controllers of the active system at that MAC are dropped. The return
                // skips reconciliation by MAC.
                updateMacOfControllerAndSetNeedUpdateParams(controller, macOfControllerSentData);
                removeControllerWithUnconfirmedIdentifierFromActiveSystem(macOfControllerSentData);
                return;
            }
        }

        // From here the stored controller is looked up by MAC, not by the received uid.
        Controller controllerFromDb = getControllerOfActiveSystemByMac(formattedMac);

        if (controllerFromDb == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerIdInActiveSystem() RETURN, controller == NULL, mac = " + formattedMac);
            return;
        }

        // The controller reported no creator, or it has 16-byte firmware but reported a zero
        // creation time. Missing stored parts are filled locally: the creator becomes this
        // device's MAC and a new creation time is generated. Then the stored identifier is pushed
        // to the controller.
        if (ControllerIdentifierUtils.isCreatorUndefined(idOfCreatorOfControllerSentData) ||
                (FirmwareHelper.isFirmwareWithControllerIdentifier16Bytes(controllerFromDb.getFirmwareVersion()) && creationTime == 0L)) {
            if (ControllerIdentifierUtils.isCreatorUndefined(controllerFromDb.getIdOfCreatorOfIdentifier())) {
                controllerFromDb.getIdentifier().uid.setCreator(DeviceHelper.getDeviceMacAsByteArray(context));
            }

            if (controllerFromDb.getCreationTimeOfIdentifierAsLong() == 0) {
                controllerFromDb.getIdentifier().uid.setCreationTime(ControllerUidUtils.createCreationTime());
            }

            MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerIdInActiveSystem() call sendControllerIdentifierToController()" +
                    " mac = " + controllerFromDb.getMAC() +
                    ", idInSystem = " + controllerFromDb.getIdInSystem() +
                    ", idOfCreator = " + Converter.bytesToHex(controllerFromDb.getIdOfCreatorOfIdentifier()) +
                    ", creationTime = " + Converter.bytesToHex(controllerFromDb.getCreationTimeOfIdentifierAsByteArray()));


            sendControllerIdentifierToController(controllerFromDb);
        } else if (controllerFromDb.isIdentifierConfirmed()) {
            onReceiveControllerId_PrevIdentifierConfirmed(controllerFromDb, idOfControllerSentData, idOfCreatorOfControllerSentData,
                    creationTime, hardwareVersionOfController);
        } else {
            onReceiveControllerId_PrevIdentifierUnconfirmed(controllerFromDb, idOfControllerSentData, idOfCreatorOfControllerSentData, creationTime);
        }
    }

    /**
     * The system's MAC list is updated while controller.getMAC() still returns the old MAC, so
     * this must stay before setMAC. Parameters are flagged for resending and all RF/IR channels
     * are marked unactivated.
     */
    private void updateMacOfControllerAndSetNeedUpdateParams(Controller controller, String newMac) {
        if (controller == null) return;
        MivoLinLogWriter.getInstance().addLog("ControllersManager updateMacOfControllerAndSetNeedUpdateParams() controller = " + controller.getAlias() + ", identifier = " + controller.getIdentifier() + ", prevMac = " + controller.getMAC() + ", newMac = " +
                newMac);
        ControllersSystemsManager.getInstance().removeControllerMacOfSystem(controller.getSystemKey(), controller.getMAC());
        ControllersSystemsManager.getInstance().addControllerMacOfSystem(controller.getSystemKey(), newMac);
        controller.setMAC(newMac);
        controller.setNeedSendParameters(true);

        ControllersHelpersFactory.getRfIrHelper(controller.getType()).setAllChannelsAsUnactivated(controller.getParameters());
        storeControllerAndUpdateCollectionLocalVariable(controller);
    }

    /**
     * Only controllers of the active system are removed, and only those whose identifier is not
     * both confirmed and creation-time confirmed. removeControllers is called only when at least
     * one matches.
     */
    private void removeControllerWithUnconfirmedIdentifierFromActiveSystem(String macOfControllerSentData) {
        Collection<Controller> controllersWithMac = getControllersByMacOfAllSystem(macOfControllerSentData);

        Collection<ControllerIdentifier> controllerIdentifiers = new HashSet<>();

        for (Controller controller: controllersWithMac) {
            if (controller.getIdentifier().confirmed && controller.getIdentifier().confirmedUidCreationTime) continue;

            if (controller.getSystemKey().equals(activeSystemKey)) {
                controllerIdentifiers.add(controller.getIdentifier());
            }
        }

        if (controllerIdentifiers.size() > 0) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager removeControllerWithUnconfirmedIdentifierFromActiveSystem() call removeControllers()");
            removeControllers(activeSystemKey, controllerIdentifiers);
        }
    }

    /**
     * Queues a key-setting task that writes the controller's stored identifier to it. A null
     * activeSystem throws in the try below, so no task is queued then.
     */
    private void sendControllerIdentifierToController(Controller controller) {
        SecretKey secretKey ;

        try {
            secretKey = activeSystem.getSecretKey();
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendControllerIdentifierToController() RETURN, Exception = " + ex);
            return;
        }

        String homeNetworkSsid = getHomeNetworkSsidOfActiveSystem();
        String homeNetworkPassword = activeSystem == null ? "" : activeSystem.getHomeNetworkPassword();

        long firmvareVersion = controller.getFirmwareVersion();
        boolean isSupportUIDWith16Bytes = FirmwareHelper.isFirmwareWithControllerIdentifier16Bytes(firmvareVersion);
        // Clearing parameters is never requested from this path.
        boolean supportClearingParameters = false;
        KeySettingTask keyTask = new KeySettingTask(controller.getIdentifier(),
                controller.getMAC(),
                controller.getIdentifier(),
                null,
                true,
                secretKey,
                homeNetworkSsid,
                homeNetworkPassword,
                isSupportUIDWith16Bytes,
                controller.getSystemKey(),
                supportClearingParameters);


        MivoLinLogWriter.getInstance().addLog("ControllersManager sendControllerIdentifierToController() add keyTask, controllerIdentifier = " + controller.getIdentifier() + ", idInSystem =" + controller.getIdInSystem() + ", idOfCreator = " + Converter.bytesToHex(controller.getIdOfCreatorOfIdentifier()));
        TASKS_FOR_SEND_ENCRYPT_MODE.add(keyTask);
    }

    //===RECEIVE CONTROLLER DATA IN ACTIVE SYSTEM PREV IDENTIFIER CONFIRMED
    private void onReceiveControllerId_PrevIdentifierConfirmed(Controller controllerFromDb,
                                                               int idOfControllerSentData,
                                                               byte[] idOfCreatorOfControllerSentData,
                                                               long creationTime,
                                                               int hardwareVersionOfController) {
        // Firmware with 16-byte identifiers also carries a creation time. 8-byte firmware is
        // compared on id and creator only.
        long firmvareVersion = controllerFromDb.getFirmwareVersion();
        if (FirmwareHelper.isFirmwareWithControllerIdentifier16Bytes(firmvareVersion)) {
            onReceiveControllerId_PrevIdentifierConfirmed_Identifier16Bytes(controllerFromDb,
                    idOfControllerSentData,
                    idOfCreatorOfControllerSentData,
                    creationTime, hardwareVersionOfController);
        } else {
            onReceiveControllerId_PrevIdentifierConfirmed_Identifier8Bytes(controllerFromDb,
                    idOfControllerSentData,
                    idOfCreatorOfControllerSentData);
        }
    }

    private void onReceiveControllerId_PrevIdentifierConfirmed_Identifier8Bytes(Controller controllerFromDb,
                                                                                int idOfControllerSentData,
                                                                                byte[] idOfCreatorOfControllerSentData) {
        MivoLinLogWriter.getInstance().addLog(
                "ControllersManager onReceiveControllerId_PrevIdentifierConfirmed_Identifier8Bytes()" +
                        " controller mac = " + controllerFromDb.getMAC() +
                        ", idInDb = " + controllerFromDb.getIdentifier() +
                        ", receivedIdInSystem = " + idOfControllerSentData +
                        ", receivedIdOfCreator = " + Converter.bytesToHex(idOfCreatorOfControllerSentData) +
                        ", existIdentifier = " + controllerFromDb.getIdentifier());

        // Same id in system and same creator means the stored controller already matches.
        if (controllerFromDb.getIdInSystem() == idOfControllerSentData
                && controllerFromDb.isEqualCreatorOfIdentifier(idOfCreatorOfControllerSentData)) {
            return;
        } else {

            // The MAC is captured before it is zeroed. The clone below takes over this MAC under
            // the received identifier.
            String macOfControllerFromDb = controllerFromDb.getMAC();

            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager onReceiveControllerId_PrevIdentifierConfirmed_Identifier8Bytes() setEmptyMac for mac = " + macOfControllerFromDb +
                            ", idInDb = " + controllerFromDb.getIdentifier());

            // The stored controller is kept but detached from the MAC by an all-zero address. Its
            // entry remains while the new identity gets its own controller.
            controllerFromDb.setMAC("00:00:00:00:00:00");
            storeControllerAndUpdateCollectionLocalVariable(controllerFromDb);

            // 8-byte firmware reports no creation time, so the clone keeps the stored one.
            cloneControllerAndAddItToActiveSystemWithNewIdentifier(controllerFromDb, macOfControllerFromDb,
                    idOfControllerSentData,
                    idOfCreatorOfControllerSentData,
                    controllerFromDb.getCreationTimeOfIdentifierAsLong()
            );
        }
    }

    private void onReceiveControllerId_PrevIdentifierConfirmed_Identifier16Bytes(Controller controllerFromDb,
                                                                                 int idOfControllerSentData,
                                                                                 byte[] idOfCreatorOfControllerSentData,
                                                                                 long creationTime,
                                                                                 int hardwareVersionOfController) {
        final ControllerIdentifier existIdentifier = controllerFromDb.getIdentifier();

        MivoLinLogWriter.getInstance().addLog(
                "ControllersManager onReceiveControllerId_PrevIdentifierConfirmed_Identifier16Bytes()" +
                        " controller mac = " + controllerFromDb.getMAC() +
                        ", idInDb = " + controllerFromDb.getIdentifier() +
                        ", receivedIdInSystem = " + idOfControllerSentData +
                        ", receivedIdOfCreator = " + Converter.bytesToHex(idOfCreatorOfControllerSentData) +
                        ", existIdentifier = " + controllerFromDb.getIdentifier() +
                        ", creationTimeConfirmed = " + existIdentifier.confirmedUidCreationTime);
        // A stored creation time that was never confirmed is not compared. Either it is taken from
        // the controller or the stored identifier is resent.
        if (existIdentifier.confirmedUidCreationTime) {
            onReceiveWholeConfirmedControllerIdentifier(controllerFromDb,
                    idOfControllerSentData,
                    idOfCreatorOfControllerSentData,
                    creationTime,
                    hardwareVersionOfController);
        } else {
            onReceiveControllerIdentifierWithUnconfirmedCreationTime(controllerFromDb,
                    idOfControllerSentData,
                    idOfCreatorOfControllerSentData,
                    creationTime);
        }
    }

    private void onReceiveWholeConfirmedControllerIdentifier(Controller controllerFromDb,
                                                             int idOfControllerSentData,
                                                             byte[] idOfCreatorOfControllerSentData,
                                                             long creationTime,
                                                             int hardwareVersionOfController) {

        ControllerType controllerType = controllerFromDb.getType();
        // The hardware-version comparison below needs the type, so without it nothing is changed.
        if (controllerType == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveWholeConfirmedControllerIdentifier() RETURN, controlletType == NULL");
            return;
        }

        MivoLinLogWriter.getInstance().addLog(
                "ControllersManager onReceiveWholeConfirmedControllerIdentifier()" +
                        " controller mac = " + controllerFromDb.getMAC() +
                        ", receivedIdInSystem = " + idOfControllerSentData +
                        ", receivedIdOfCreator = " + Converter.bytesToHex(idOfCreatorOfControllerSentData) +
                        ", existIdentifier = " + controllerFromDb.getIdentifier() +
                        ", controller.getCreationTimeOfIdentifierAsLong() = " + Converter.bytesToHex(Converter.longToByteArray_8(controllerFromDb.getCreationTimeOfIdentifierAsLong(), true)) +
                        ", receivedIdCreationTime = " + Converter.bytesToHex(Converter.longToByteArray_8(creationTime, true)));

        // Same id, same creator and same hardware version, but a different creation time. This is
        // treated as the same controller, so its uid is replaced in place and everything keyed by
        // it is rekeyed. If the hardware version differs, the else branch clones it instead.
        if (controllerFromDb.getIdInSystem() == idOfControllerSentData
                && controllerFromDb.isEqualCreatorOfIdentifier(idOfCreatorOfControllerSentData)
                && controllerFromDb.getCreationTimeOfIdentifierAsLong() != creationTime
                && (controllerType.getHardwareVersion() == hardwareVersionOfController)) {
            replaceControllerUid(controllerFromDb,
                    idOfControllerSentData,
                    idOfCreatorOfControllerSentData,
                    creationTime);
        } else if ((controllerFromDb.getIdInSystem() == idOfControllerSentData
                && controllerFromDb.isEqualCreatorOfIdentifier(idOfCreatorOfControllerSentData))
                && controllerFromDb.getCreationTimeOfIdentifierAsLong() == creationTime) {
            // All three parts match: nothing to do.
            return;
        } else {
            // Any other mismatch detaches the stored controller from this MAC. A clone carrying
            // the received creation time is then added (unlike the 8-byte path, which keeps the
            // stored time).
            String macOfControllerFromDb = controllerFromDb.getMAC();

            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager onReceiveWholeConfirmedControllerIdentifier()" +
                            " setEmptyMac for mac = " + macOfControllerFromDb +
                            ", idInDb = " + controllerFromDb.getIdentifier() +
                            ", receivedIdInSystem = " + idOfControllerSentData +
                            ", controller.getIdInSystem() = " + controllerFromDb.getIdInSystem() +
                            ", receivedIdOfCreator = " + Converter.bytesToHex(idOfCreatorOfControllerSentData) +
                            ", receivedIdInSystem = " + Converter.bytesToHex(controllerFromDb.getIdentifier().uid.getCreator()) +
                            ", receivedIdCreationTime = " + creationTime +
                            ", controller.getCreationTimeOfIdentifierAsLon) = " + controllerFromDb.getCreationTimeOfIdentifierAsLong());

            controllerFromDb.setMAC("00:00:00:00:00:00");
            storeControllerAndUpdateCollectionLocalVariable(controllerFromDb);

            cloneControllerAndAddItToActiveSystemWithNewIdentifier(controllerFromDb, macOfControllerFromDb,
                    idOfControllerSentData,
                    idOfCreatorOfControllerSentData,
                    creationTime
            );
        }
    }

    private void replaceControllerUid(Controller controllerFromDb,
                                      int idOfControllerSentData,
                                      byte[] idOfCreatorOfControllerSentData,
                                      long creationTime) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager replaceControllerUid()" +
                " controller mac = " + controllerFromDb.getMAC() +
                ", idInDb = " + controllerFromDb.getIdentifier() +
                ", receivedIdInSystem = " + idOfControllerSentData +
                ", receivedIdOfCreator = " + Converter.bytesToHex(idOfCreatorOfControllerSentData) +
                ", existIdentifier = " + controllerFromDb.getIdentifier() +
                ", controller.getCreationTimeOfIdentifierAsLong() = " + Converter.bytesToHex(Converter.longToByteArray_8(controllerFromDb.getCreationTimeOfIdentifierAsLong(), true)) +
                ", receivedIdCreationTime = " + Converter.bytesToHex(Converter.longToByteArray_8(creationTime, true)));
        // The old identifier is cloned before anything changes. It must still describe the
        // previous key when other entities are rekeyed.
        ControllerIdentifier oldIdentifier = ControllerIdentifierUtils.cloneIdentifier(controllerFromDb.getIdentifier());

        ControllerUid controllerUid =
                new ControllerUid(idOfControllerSentData,
                        idOfCreatorOfControllerSentData,
                        creationTime);
        // Only the uid changes. The system key, both confirmation flags and the database id are
        // kept.
        ControllerIdentifier newIdentifier =
                new ControllerIdentifier(oldIdentifier.systemKey,
                        controllerUid,
                        oldIdentifier.confirmed,
                        oldIdentifier.confirmedUidCreationTime,
                        oldIdentifier.idInDb);

        MivoLinLogWriter.getInstance().addLog("ControllersManager replaceControllerUid() newIdentifier = " + newIdentifier);

        // Other entities are rekeyed before the controller takes the new identifier and is stored.
        Control.getInstance().replaceKeysOfAllEntitiesByNewControllerIdentifier(oldIdentifier, newIdentifier);

        controllerFromDb.setIdentifier(newIdentifier);
        storeControllerAndUpdateCollectionLocalVariable(controllerFromDb);
    }

    private void onReceiveControllerIdentifierWithUnconfirmedCreationTime(Controller controllerFromDb,
                                                                          int idOfControllerSentData,
                                                                          byte[] idOfCreatorOfControllerSentData,
                                                                          long creationTime) {
        // A zero creation time means the controller has none yet, so the stored identifier is sent
        // to it instead of being overwritten.
        if (creationTime == 0) {

            sendControllerIdentifierToController(controllerFromDb);
        } else {
            saveReceivedControllerIdentifierWithTime(controllerFromDb,
                    idOfControllerSentData,
                    idOfCreatorOfControllerSentData,
                    creationTime);
        }
    }

    private void saveReceivedControllerIdentifierWithTime(Controller controllerFromDb,
                                                          int idOfControllerSentData,
                                                          byte[] idOfCreatorOfControllerSentData,
                                                          long creationTime) {
        // The received id, creator and time are accepted, and both confirmation flags are set.
        // Later packets from this controller then take the confirmed path.
        ControllersHelper.setIdentifierDataWithTime(controllerFromDb,
                idOfControllerSentData,
                idOfCreatorOfControllerSentData,
                true,
                creationTime,
                true);

        storeControllerAndUpdateCollectionLocalVariable(controllerFromDb);
    }
}
