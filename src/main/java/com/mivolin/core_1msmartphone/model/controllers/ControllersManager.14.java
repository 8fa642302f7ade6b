package com.mivolin.core_1msmartphone.model.controllers;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.reactivate_controller.ControllerReactivater;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTaskHelper;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.utils.IDGenerator;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class ControllersManager implements
		WiFiScanListener,
		ReceivingUDPDataListener,
		ControllerParametersListener,
		IDirectControlListener,
		ControllersSystemListener,
		DirectControlModeListener,
		ControlGroupChannelsListener,
		ModelListener {

	private ControllersSystem_v2 activeSystem;

	private ControllingType controllingType;

	private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();

	private final CopyOnWriteArraySet<Controller> CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();

	private final CopyOnWriteArrayList<ControllerTask>
        TASKS_FOR_SEND_DECRYPT_MODE = new CopyOnWriteArrayList<>();

	private String activeSystemKey = "";

	private CopyOnWriteArrayList<ControllerTask> tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<>();

	private boolean controllerReset = false;

	private ControllerIdentifier identifierOfControllerForAdding =
        ControllerIdentifierUtils.createUndefined();

	private boolean updatingControllersFromDb = false;

	private long timeOfStartAddController = 0;

	private Controller controllerForReactivation = null;
	
	private final DirectControlMode MODE;

	// setting key mode ---------------------------------------------------------------------

	private void handleCommandSetKey(UDPPacket_v1 updPacket) {

		// Handles a set-key answer. The controlling type and the pending identifier are reset
		// before the active-system check, so they change even when the packet is ignored.
		controllingType = ControllingType.Direct;

		identifierOfControllerForAdding = ControllerIdentifierUtils.createUndefined();

		int packetId = updPacket.getRequestPacketId();
		String mac = updPacket.getResponseMac();

		if(!isUpdPacketOfActiveSystem(updPacket)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandSetKey() " +
                    "updPacket of not active system");
            return;
        }

		ControllerIdentifier identifier =
				getIdentifierOfControllerByMacOfActiveSystem(mac);

		ControllerTask task = null;
		// Decrypt mode only looks at the head of the queue, while EncryptControlling searches the
		// waiting tasks by packet id and identifier.
		if (MODE.getType() == ModeType.Decrypt)
			if (!TASKS_FOR_SEND_DECRYPT_MODE.isEmpty())
				task = TASKS_FOR_SEND_DECRYPT_MODE.get(0);
		if (MODE.getType() == ModeType.EncryptControlling)
			task = ControllerTaskHelper.getTaskByPacketIdAndControllerIdentifier(
					tasksEncryptModeWaitingAnswer, packetId, identifier, -31);
		// A task is kept only if its own UDP packet id equals the request id in the answer, so an
		// answer to an older request confirms nothing.
		if (task != null)
			if (task.getUdpPacketId() != packetId) {
				task = null;
			}
		// The task is confirmed and the MAC leaves the key-set list before the controller lookup,
		// so an unknown controller still consumes the task.
		if (task != null) {
			controllerReset = true;
            removeControllerFromKeySetControllers(ControllersHelper.formatMac(mac));
            task.setConfirmed(true);
            Controller tmpController;
            // Activated controllers are searched first, then controllers waiting to join the
            // system, each under its own set's lock.
            synchronized (ALL_ACTIVATED_CONTROLLERS) {
                tmpController =
                        ControllersHelper.getControllerByIdentifier(ALL_ACTIVATED_CONTROLLERS, identifier);
            }
            if (tmpController == null) {
                synchronized (CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM) {
                    tmpController =
                            ControllersHelper.getControllerByIdentifier(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, identifier);
                }
            }
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandSetKey() " +
                    "controller = " + (tmpController == null ? "NULL" :
                            tmpController.getIdentifier() + ", mac = " + tmpController.getMAC()));
			if (tmpController != null) {
                onReceiveDataFromController(identifier);
            } else return;
			if (MODE.getType() == ModeType.EncryptControlling)
				handleInfoOfController(identifier, updPacket);

			// After the key is set, the controller is marked Disable.
			setControllerState(identifier, NetworkDevice.State.Disable);
			// Adding or reactivation happens only in the ControllersAdding state; a pending
			// reactivation target takes precedence over adding a new controller.
			if (AppCore.getState() == AppState.ControllersAdding) {
                timeOfStartAddController = System.currentTimeMillis();
                if (controllerForReactivation == null) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandSetKey() " +
                            "call addControllerToActiveSystem() mac = " + tmpController.getMAC());
                    addControllerToActiveSystem(identifier, tmpController.getMAC());
                } else {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandSetKey() " +
                            "call onReactivateController() mac = " + tmpController.getMAC());
                    onReactivateController(tmpController.getMAC());
                }
                // An empty set is passed here, with the identifier as the second argument.
                Control.getInstance().onControllersAddingToSystemFinished(
						new HashSet<Controller>(), identifier);
			}

		}
	}

    /**
     * The default alias is computed over active-system controllers and pending ones together, so a
     * pending controller's alias is taken into account.
     */
    private String createDefaultAliasForControllerOfActiveSystem(NetworkDevice controller) {
        Set<Controller> tmpControllers = new HashSet<>();
        tmpControllers.addAll(getControllersOfActiveSystem());
        tmpControllers.addAll(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM);
        return ControllersHelper.getDefaultAlias(tmpControllers, controller);
    }

	private void onFailReactivateController() {
        ControllerReactivater.getInstance().onFailReactivation();
    }

	/**
	 * Does nothing if no controller is pending reactivation; otherwise the stored controller takes
	 * the new MAC.
	 */
	private void onReactivateController(String mac) {
        if (controllerForReactivation == null) return;
        MivoLinLogWriter.getInstance().addLog("ControllersManager onReactivateController() " +
                "call updateMacOfControllerAndSetNeedUpdateParams(), " +
                        "controllerForReactivation = " + controllerForReactivation.getAlias() +
                        ", identifier = " + controllerForReactivation.getIdentifier() +
                        ", prevMac = " + controllerForReactivation.getMAC() +
                        ", newMac = " + mac);
        updateMacOfControllerAndSetNeedUpdateParams(controllerForReactivation, mac);
        ControllerReactivater.getInstance().onSuccessReactivation();
    }

    /**
     * Without the add/remove permission this returns before any change. Everything after the
     * permission check runs inside one catch-all, so failures are only logged and never reach the
     * caller.
     */
    private void addControllerToActiveSystem(Controller controller, String mac) {

        if(!ControllersPermissionsHelper.isAddRemoveControllersPermission(getPermissionsOfActiveSystem())) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() " +
                    "RETURN, addRemoveControllers permission is not granted, " +
                    "permissions = " + getPermissionsOfActiveSystem());
            return;
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() start, " +
                "mac = " + mac);

        try {

        ControllerIdentifier controllerIdentifier;
        if (controller == null) controllerIdentifier = ControllerIdentifierUtils.createUndefined();
        else controllerIdentifier = controller.getIdentifier();

        MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() " +
                "controllerIdentifier = " + controllerIdentifier);

        // ids within 100 of Integer.MAX_VALUE are replaced by a free id from the db
        boolean identifierOfRegistredController = Integer.MAX_VALUE - controllerIdentifier.idInDb <  100;

        // A new id is assigned only to a controller passed in by the caller whose id is in the
        // reserved range. For example, idInDb = Integer.MAX_VALUE - 50 gives a difference of 50,
        // which is below 100. Controllers resolved here by identifier or MAC keep their id.
        boolean needToSetNewId = false;

        // Fallback lookup, first by identifier and then by MAC in the active system.
        if (controller == null) {
            controller = getControllerByIdentifier(controllerIdentifier);
            if (controller == null) {
            controller = getControllerOfActiveSystemByMac(mac);
            }
            if (controller == null) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() " +
                        "RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier +
                        ", mac = " + mac);
                return;
            }
        } else if (identifierOfRegistredController) needToSetNewId = true;

        String macOfController = controller.getMAC();

        ControllersSystemsManager.getInstance().addControllerMacToSystemBySystemKey(
                this.activeSystem.getKey(), macOfController);

        if (activeSystem != null) {
            try {
                    activeSystem.addControllerMac(macOfController);
            } catch (NullPointerException exc) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() " +
                        "Exception = " + exc);
            }
        }

        // The identifier object is changed in place, so the later sequence entry and the
        // onControllerAdded lookup use the new id.
        if (needToSetNewId) {
            int id = getNextFreeIdInDbOfController();
            controllerIdentifier.idInDb = id;
            controller.setIdentifier(controllerIdentifier);
        }

		createGuardZonesIfNecessary(controller);

			// Waits for a database reload to finish before taking the lock on the activated set.
			if (updatingControllersFromDb) waitForUpdatingControllersFromDb();

			synchronized (ALL_ACTIVATED_CONTROLLERS) {

                Controller controllerForReplace =
                        ControllersHelper.getControllerByMac(ALL_ACTIVATED_CONTROLLERS, controller.getMAC());

            Controller tmpControllerByIdentifier =
                    ControllersHelper.getControllerByIdentifier(ALL_ACTIVATED_CONTROLLERS, controller.getIdentifier());

            MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() " +
                    "tmpControllerByMac = " +
                            (controllerForReplace == null ? "NULL" : controllerForReplace.getIdentifier()) +
                            ", tmpControllerByIdentifier = " +
                            (tmpControllerByIdentifier == null ? "NULL" : tmpControllerByIdentifier.getIdentifier()));

			// A controller whose MAC is already activated stays in place, and the new object is
			// not added. The database write below still runs.
			if (controllerForReplace == null) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() " +
                        "ALL_ACTIVATED_CONTROLLERS.add controller = " + controller.getIdentifier() +
                                ", id = " + controller.getIdentifier());
                ALL_ACTIVATED_CONTROLLERS.add(controller);
					// After each add, channels that lack an id get one, checked across all
					// activated controllers.
					ControllersHelper.setIdForChannelsWithoutId(
							ALL_ACTIVATED_CONTROLLERS, ALL_ACTIVATED_CONTROLLERS);
			}

		}

        storeControllerInDb(controller);

        // Command creation and the sequence append share one try. A NullPointerException in the
        // first step skips the second.
        if (activeSystem != null) {
            try {
                ChannelCommandsManager.getInstance().createCommands(activeSystemKey, controller);
                    addControllerToEndOfControllersSequence(activeSystem.getKey(),
                            controllerIdentifier.uid);
            } catch (NullPointerException exc) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() " +
                        "Exception = " + exc);
            }
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() call onControllerAdded()");
        // The controller is looked up again by identifier rather than passed directly.
        Control.getInstance().onControllerAdded(getControllerByIdentifier(controllerIdentifier));

        MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() " +
                "finish, controllerIdentifier = " + controllerIdentifier);

        // The connection is re-evaluated last, after the controller is stored and announced.
        Connector.getInstance().changeConnectionIfNecessary();

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager addControllerToActiveSystem() Exception = " + e);
        }

        }

	/**
	 * The controller may be null here; the other overload then resolves it by identifier or MAC.
	 */
	private void addControllerToActiveSystem(ControllerIdentifier identifier, String mac) {

        Controller controller = getControllerForAddingToActiveSystem(identifier);

        addControllerToActiveSystem(controller, mac);

    }

	/**
	 * Because the set is a LinkedHashSet, a new uid goes to the end, and a uid already present
	 * keeps its position.
	 */
	private void addControllerToEndOfControllersSequence(String systemKey, ControllerUid uid) {
        LinkedHashSet<ControllerUid> uids =
                PreferencesHelper.getControllersSequence(systemKey);
        uids.add(uid);
        PreferencesHelper.saveControllersSequenceByUids(systemKey, uids);
    }

	/**
	 * The new id is generated from the ids currently stored in the controllers database.
	 */
	private int getNextFreeIdInDbOfController() {
		return IDGenerator.createNewId(
				ControllersDbManager.getInstance().getControllersIds());
	}

}
