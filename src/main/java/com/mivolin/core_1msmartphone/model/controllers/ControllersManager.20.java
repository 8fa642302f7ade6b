package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.config.ControlScenarios;
import com.mivolin.core_1msmartphone.control.controller_timers.ControlTimers;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.controllers.mode.ControllersChannelsBuilder;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersBuilder;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.statistics.IStatisticsGetCallback;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.tasks.BlockEntitiesTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTaskHelper;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimer;
import com.mivolin.core_1msmartphone.model.controllers.utc_offset.ControllerUtcOffsetManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener,
										   ControllerParametersListener, IDirectControlListener,
                                           ControllersSystemListener,
										   DirectControlModeListener,
                                           ControlGroupChannelsListener, ModelListener {
	/**
	 * A copy-on-write set. Compound updates are still done under synchronized so they happen as
	 * one step.
	 */
	private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();
	//stores the ips of controllers of the active system that were found in the home network
	private final Map<ControllerIdentifier, byte[]> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK = new HashMap<>();
	private ControllingType controllingType;
	private CopyOnWriteArrayList<ControllerTask> tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<>();
	private ArrayList<byte[]> mStatisticsData = new ArrayList<>();
	/**
	 * One download at a time: this flag, the packet counter and the collected data are shared by
	 * all controllers. Only the callbacks are kept per controller.
	 */
	private boolean gettingStatistics;
	/**
	 * -1 means no packet has been accepted yet.
	 */
	private int mPrevStatisticPacketNumber = -1;
	private Map<ControllerIdentifier, IStatisticsGetCallback> mStatisticsCallbacks = new HashMap<>();
    private boolean configGetting;

	/**
	 * Creates a copy of the creator controller under a new identifier in the same system. The copy
	 * gets the given MAC, default channels and default parameters, and it replaces any controller
	 * of the active system with that MAC.
	 */
	private void cloneControllerAndAddItToActiveSystemWithNewIdentifier(Controller creatorController, String MAC, int idInSystem2, byte[] idOfCreator2, long creationTimeSeconds2){
        ControllerIdentifier creatorControllerIdentifier = creatorController.getIdentifier();
        MivoLinLogWriter.getInstance().addLog("ControllersManager cloneControllerAndAddItToActiveSystemWithNewIdentifier() new ControllerUid() idInSystem = " + idInSystem2 + ", idOfCreator = " + Converter.bytesToHex(idOfCreator2) + ", mac = " + MAC + ", sourceIdentifier = " + creatorControllerIdentifier);
        ControllerUid receivedControllerIdentifier = new ControllerUid(idInSystem2, idOfCreator2, creationTimeSeconds2);
        ControllerIdentifier newControllerIdentifier = new ControllerIdentifier(creatorControllerIdentifier.systemKey, receivedControllerIdentifier, true, false, -2);
        MivoLinLogWriter.getInstance().addLog("ControllersManager cloneControllerAndAddItToActiveSystemWithNewIdentifier() identifier = " + newControllerIdentifier + ", call new Controller()");
        Controller clonedController = new Controller(creatorController.asNetworkDevice(), newControllerIdentifier, creatorController.getHomeNetworkSsidHash(), creatorController.getHomeNetworkPasswordHash(), creatorController.getHomeNetworkData(), creatorController.getPartnerId(), creatorController.getMacNetInterface());
        clonedController.setMAC(MAC);
        clonedController.setChannels(ControllersChannelsBuilder.buildDefaultChannels(clonedController.getType()));
        // Channel ids are assigned under the set's lock so the activated controllers passed
        // alongside do not change while ids are chosen.
        synchronized (ALL_ACTIVATED_CONTROLLERS){
            Set<Controller> clonedControllerInSet = new HashSet<>(Collections.singletonList(clonedController));
            ControllersHelper.setIdForChannelsWithoutId(clonedControllerInSet, ALL_ACTIVATED_CONTROLLERS);
        }
        clonedController.setParameters(ControllerParametersBuilder.build(clonedController.getType()));
        createGuardZonesIfNecessary(clonedController);
        // Looked up before the add so the set keeps a single controller per MAC after the
        // replacement.
        Controller prevControllerWithMac = getControllerOfActiveSystemByMac(MAC);
        // The remove and the add happen under one lock so other synchronized code never sees both
        // controllers or neither.
        synchronized (ALL_ACTIVATED_CONTROLLERS){
            if(prevControllerWithMac != null) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager cloneControllerAndAddItToActiveSystemWithNewIdentifier() ALL_ACTIVATED_CONTROLLERS remove prevControllerWithMac = " + prevControllerWithMac.getIdentifier());
                ALL_ACTIVATED_CONTROLLERS.remove(prevControllerWithMac);
            }
            ALL_ACTIVATED_CONTROLLERS.add(clonedController);
        }
        storeControllerInDb(clonedController);
        // Read back by MAC after storing, so Control is notified with the controller the set
        // actually holds.
        Controller addedController = getControllerOfActiveSystemByMac(MAC);
        MivoLinLogWriter.getInstance().addLog("ControllersManager cloneControllerAndAddItToActiveSystemWithNewIdentifier() call onControllerAdded()");
        Control.getInstance().onControllerAdded(addedController);
	}

	/**
	 * Confirms a controller's identifier. The new identifier keeps the system key and the idInDb.
	 * The IP map, Control and the database are updated with both the old and new identifier before
	 * the controller object itself gets the new data.
	 */
	private void onReceiveControllerId_PrevIdentifierUnconfirmed(Controller controller, int receivedIdInSystem, byte[] receivedIdCreator, long creationTimeSeconds){
		MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerId_PrevIdentifierUnconfirmed() receivedIdInSystem = " + receivedIdInSystem + ", receivedIdCreator = " + Converter.bytesToHex(receivedIdCreator) + ", stored controller mac = " + controller.getMAC() + ", idInSystem = " + controller.getIdentifier() + ", idOfCreator = " + Converter.bytesToHex(controller.getIdOfCreatorOfIdentifier()) + ", creationTime = " + Converter.bytesToHex(Converter.longToByteArray_8(creationTimeSeconds, true)));
		ControllerIdentifier unconfirmedIdentifier = controller.getIdentifier();

		MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerId_PrevIdentifierUnconfirmed() new ControllerUid(), idInSystem = " + receivedIdInSystem + ", idOfCreator = " + Converter.bytesToHex(receivedIdCreator));
		ControllerUid controllerId = new ControllerUid(receivedIdInSystem, receivedIdCreator, creationTimeSeconds);
		ControllerIdentifier confirmedIdentifier = new ControllerIdentifier(controller.getSystemKey(), controllerId, true, true, controller.getIdInDb());  //- keeps the idInDb of the stored controller
		updateControllerIdentifierForIp(unconfirmedIdentifier, confirmedIdentifier);
		MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerId_PrevIdentifierUnconfirmed() confirmedIdentifier = " + confirmedIdentifier + ", idInDb = " + unconfirmedIdentifier.idInDb + ", unconfirmedIdentifier = " + unconfirmedIdentifier + ", idInDb = " + unconfirmedIdentifier.idInDb);
		Control.getInstance().onConfirmControllerUid(unconfirmedIdentifier, confirmedIdentifier);

		ControllersDbManager.getInstance().updateControllerIdentifier(unconfirmedIdentifier, confirmedIdentifier);
		// Firmware with 16-byte identifiers also stores the creation time. Other firmware keeps
		// only the id in system and the creator id.
		if(FirmwareHelper.isFirmwareWithControllerIdentifier16Bytes(controller.getFirmwareVersion())) {
			ControllersHelper.setIdentifierDataWithTime(controller, receivedIdInSystem, receivedIdCreator, true, creationTimeSeconds, true);
		}
		else
		{
			ControllersHelper.setIdentifierData(controller, receivedIdInSystem, receivedIdCreator, true);
		}
		MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerId_PrevIdentifierUnconfirmed() call onControllerAdded()");
		Control.getInstance().onControllerAdded(controller);
	}
	
	/**
	 * Moves the IP entry from the unconfirmed to the confirmed identifier. If the unconfirmed
	 * identifier has no IP, the map is left unchanged.
	 */
	private void updateControllerIdentifierForIp(ControllerIdentifier unconfirmedIdentifier, ControllerIdentifier confirmedIdentifier){
		synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
			byte[] ip = null;
			Set<ControllerIdentifier> identifiers = IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.keySet();
			for (ControllerIdentifier identifier : identifiers) {
				if (identifier.equals(unconfirmedIdentifier)) {
					ip = IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.get(identifier);
				}
			}
			if (ip != null) {
				// The old key is removed before the new one is put, so the map never holds the
				// same IP under both identifiers.
				IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.remove(unconfirmedIdentifier);
				IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.put(confirmedIdentifier, ip);
			}
		}
	}

    /**
     * Command types other than 0, 1 and 4 are ignored.
     */
    private void handleServiceCommandByCommandType(ControllerIdentifier controllerIdentifier, byte commandType, byte[] updData){
        //- 0: reset, 1: system info, 4: time set
        switch (commandType){
            case 0: onResetController(controllerIdentifier);
                    break;
            case 1: onGetSystemInfoOfController(controllerIdentifier, updData);
                    break;
            case 4: onSentTimeToController(controllerIdentifier);
        }
    }

    /**
     * After the time is set, system info is requested again from the same controller.
     */
    private void onSentTimeToController(ControllerIdentifier controllerIdentifier){
        Control.getInstance().onSetTimeToController(controllerIdentifier);
        getSystemInfoOfController(controllerIdentifier);
    }

    /**
     * The controller is disabled before Control is notified, so listeners already see the disabled
     * state.
     */
    private void onResetController(ControllerIdentifier controllerIdentifier){
        MivoLinLogWriter.getInstance().addLog("ControllersManager onResetController() controllerIdentifier = " + controllerIdentifier);
        setControllerState(controllerIdentifier, NetworkDevice.State.Disable);
        Control.getInstance().onResetController(controllerIdentifier);
    }

	/**
	 * Any parse error is logged and stops the remaining fields. Fields handled before the error
	 * stay applied. Configuration and access table times are read for every firmware. IP data and
	 * UTC offset are read only for a known controller whose firmware sends them.
	 */
	private void onGetSystemInfoOfController(ControllerIdentifier controllerIdentifier, byte[] infoData){
		try {
			long configTimeOfController = UDPPacket_v1.getConfigurationTimeFromSystemInfo(infoData);   //- get config time from answer on SYSTEM_INFO command
			onReceiveConfigurationTimeFromController(controllerIdentifier, configTimeOfController);
			long accessTableTimeOfController = UDPPacket_v1.getAccessTableTimeFromSystemInfo(infoData);   //- get access table time from answer on SYSTEM_INFO command
			onReceiveAccessTableTimeFromController(controllerIdentifier, accessTableTimeOfController);
			Controller controller = getControllerByIdentifier(controllerIdentifier);
			if(controller !=  null && FirmwareHelper.isFirmwareWithStaticIp(controller.getFirmwareVersion())){
				IpData ipDataOfFirmware = UDPPacket_v1.getIpDataFromSystemInfo(infoData);
				onReceiveIpDataFromController(controllerIdentifier, ipDataOfFirmware);
			}
			if(controller != null && FirmwareHelper.isFirmwareWithUtcOffsetAtAnswer(controller.getFirmwareVersion())){
				int utcOffsetOfController = UDPPacket_v1.getUtcOffsetMinutesFromSystemInfo(infoData);   //- get utc offset from answer on SYSTEM_INFO command
				onReceiveUtcOffsetFromController(controllerIdentifier, utcOffsetOfController);
			}
			if (controller != null) {
				String macNetFromMesh = UDPPacket_v1.getMacNetFromSystemInfo(infoData);
				// An empty string means the answer carries no MAC_NET, and the stored value is
				// kept.
				if(macNetFromMesh.length() > 0){
					onReceiveMacNetFromController(controllerIdentifier, macNetFromMesh);
				}
			}
		} catch (Exception e){
			MivoLinLogWriter.getInstance().addLog("ControllersManager onGetSystemInfoOfController() Exception = " + e);
		}
	}

    private void onReceiveIpDataFromController(ControllerIdentifier controllerIdentifier, IpData ipData){
		MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveIpDataFromController() controllerIdentifier = " + controllerIdentifier + ", ipData = " + ipData);
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if(controller == null) return;
        controller.setIpData(ipData);
    }

	private void onReceiveUtcOffsetFromController(ControllerIdentifier controllerIdentifier, int utcOffsetMinutes){
		MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveUtcOffsetFromController() controllerIdentifier = " + controllerIdentifier + ", utcOffsetMinutes = " + utcOffsetMinutes);
		ControllerUtcOffsetManager.getInsctance().setUtcOffset(controllerIdentifier, utcOffsetMinutes);
	}

	private void onReceiveMacNetFromController(ControllerIdentifier controllerIdentifier, String macNetInterface){
		MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveMacNetFromController() controllerIdentifier = " + controllerIdentifier + ", MAC_NET = " + macNetInterface);
		Controller controller = getControllerByIdentifier(controllerIdentifier);
		controller.setMacNetInterface(macNetInterface);
	}

	/**
	 * The controlling type switches to Direct before the packet is checked, so a dropped packet
	 * still changes it.
	 */
	private void handleCommandStatistics(UDPPacket updPacket){
		controllingType = ControllingType.Direct;
		int idUpdPacket = updPacket.getRequestPacketId();
		final String MAC = updPacket.getResponseMac();
		if(!isUpdPacketOfActiveSystem(updPacket)){   //- packets of controllers of another system are skipped
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandStatistics() RETURN, updPacket of not active system");
			return;
		}
		// Statistics packets that arrive while no download is running are dropped.
		if(!gettingStatistics){
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandStatistics() RETURN, gettingStatistics == false");
			return;
		}
		ControllerIdentifier controllerIdentifier = getIdentifierOfControllerByMacOfActiveSystem(MAC);
		onReceiveDataFromController(controllerIdentifier);
		handleInfoOfController(controllerIdentifier, updPacket);
		ControllerTask curTask = ControllerTaskHelper.getTaskByPacketIdAndControllerIdentifier(tasksEncryptModeWaitingAnswer, idUpdPacket, controllerIdentifier, -17);

		if (curTask == null){
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandStatistics() curTask = NULL");
		}
		else {
			if (idUpdPacket != curTask.getUdpPacketId()) return;
            curTask.setConfirmed(true);
			int packetsCount = updPacket.getCountPacketsStatistics();
			int packetNumber = updPacket.getCountPacketsNumber();
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandStatistics() packetsCount = " + packetsCount + ", packetNumber = " + packetNumber);
			// A number outside 0..packetsCount-1 (for example 4 of 4) aborts the whole download
			// rather than just skipping the packet.
			if (packetNumber >= packetsCount){
				MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandStatistics() RETURN, packetNumber = " + packetNumber + ", packetsCount = " + packetsCount + ", call onFailedReceiveStatistics()");
				onStatisticsReceivedFailed(controllerIdentifier);
				return;
			}
			// Statistics packets are accepted strictly in order. The counter starts at -1, so the
			// first accepted packet is 0. With prev = 2, packet 3 is taken, a repeated 3 gives 0
			// and packet 5 gives 3; both are dropped without ending the download.
			int numberToCheck = packetNumber - mPrevStatisticPacketNumber;
			if (numberToCheck != 1){
				MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandStatistics() RETURN, packetNumber = " + packetNumber + ", mPrevStatisticPacketNumber = " + mPrevStatisticPacketNumber);
				return;
			}
			mPrevStatisticPacketNumber = packetNumber;
			handleReceivedStatisticsData(updPacket.getDataOfStatistics());
			// Packets are numbered from 0, so with packetsCount = 4 the download completes on
			// packet 3.
			boolean isStatisticsGot = packetNumber == packetsCount - 1;
			if (isStatisticsGot){
				onStatisticsReceivedSuccess(controllerIdentifier);
			}
			else {
				Controller controller = getControllerByIdentifier(controllerIdentifier);
				if (controller == null){
					MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandStatistics() RETURN, controller == null, controllerIdentifier = " + controllerIdentifier + ", call onStatisticsReceivedFailed");
					onStatisticsReceivedFailed(controllerIdentifier);
				}

				IStatisticsGetCallback callback = mStatisticsCallbacks.get(controllerIdentifier);
				if (callback != null){
					callback.onReceiveStatisticsPacket(packetNumber, packetsCount);
				}

				// The flag is checked again after the callback, so a download that has ended in
				// the meantime sends no further request.
				if (!gettingStatistics){
					MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandStatistics() RETURN 2, gettingStatistics == false");
					return;
				}
				// Each accepted packet triggers the request for the next one, so only one request
				// is outstanding at a time.
				sendStatisticsRequest(controller, packetNumber + 1);
			}
		}
	}

	/**
	 * Each piece of information is read only when the controller supports it. Otherwise the answer
	 * is not parsed for it.
	 */
	private void handleInfoOfController(ControllerIdentifier controllerIdentifier, UDPPacket updPacket){
		if(canGetTimeInControllerFromAnswer(controllerIdentifier)) {
			long timeInController  = isMeshConnectionByAnotherController(controllerIdentifier) ? updPacket.getTimeInController_Mesh() : updPacket.getTimeInController();   //- a mesh connection through another controller has its own time position in the answer
			onReceiveTimeInController(controllerIdentifier, timeInController);
		}
        if(canGetWiFiLevelInControllerFromAnswer(controllerIdentifier)) {
            int wiFiLevelInController = updPacket.getWiFiLevelInController();
            onReceiveWiFiLevelInController(controllerIdentifier, wiFiLevelInController);
        }
        LinkedHashMap<String, Integer> meshPath = new LinkedHashMap<>();
        if(canGetMeshPathFromAnswer(controllerIdentifier)){
            meshPath = updPacket.getMeshPath();
            onReceiveMeshPath(controllerIdentifier, meshPath);
        }
	}

	private void handleReceivedStatisticsData(byte[] data){
		mStatisticsData.add(data);
	}

	/**
	 * State is reset before the callback runs. The callback gets the collected list, and the field
	 * then points to a new list, so later downloads do not change what the callback received.
	 */
	private void onStatisticsReceivedSuccess(ControllerIdentifier controllerIdentifier){
		gettingStatistics = false;
		mPrevStatisticPacketNumber = -1;
		IStatisticsGetCallback callback = mStatisticsCallbacks.get(controllerIdentifier);
		if (callback != null){
			callback.onStatisticsGotSuccess(controllerIdentifier, mStatisticsData);
		}
		mStatisticsData = new ArrayList<>();
		mStatisticsCallbacks.remove(controllerIdentifier);
	}

	/**
	 * Collected packets are discarded before the callback, so a failure never delivers partial
	 * data.
	 */
	private void onStatisticsReceivedFailed(ControllerIdentifier controllerIdentifier){
		gettingStatistics = false;
		mPrevStatisticPacketNumber = -1;
		mStatisticsData = new ArrayList<>();
		IStatisticsGetCallback callback = mStatisticsCallbacks.get(controllerIdentifier);
		if (callback != null){
			callback.onStatisticsGotFailed(controllerIdentifier);
		}
		mStatisticsCallbacks.remove(controllerIdentifier);
	}

	/**
	 * The getting flag is cleared before listeners are notified, so they can start a new
	 * configuration request.
	 */
	private void onFailedGetConfigFromController(ControllerIdentifier controllerIdentifier){
		configGetting = false;
		Control.getInstance().onFailedGetConfigFromController();
		ControlScenarios.getInstance().onConfigGettingFailed(controllerIdentifier);
	}

    /**
     * Maps the failed timer command to the matching failure notification. Unknown command types
     * are only logged.
     */
    private void onFailSendBlockEntitiesTask(BlockEntitiesTask task){
        int commandType = task.getCommandType();
        MivoLinLogWriter.getInstance().addLog("ControllersManager onFailSendBlockEntitiesTask() commandType = " + commandType);
        //- 0: get timers, 1: add timer, 2: update timer, 3: delete timers
        switch (commandType){
            case 0:ControlTimers.getInstance().onFailGetTimers(task.getControllerIdentifier()); break;
            case 1:ControlTimers.getInstance().onFailAddTimer(task.getControllerIdentifier()); break;
            case 2:
                LinkedHashSet<ControllerTimer> timers = task.getControllerTimers();
                // An update reports the number of the first timer in the set, or -1 when the set
                // is null or empty.
                byte number = timers == null || timers.size() == 0 ? (byte)-1 : timers.iterator().next().getNumber();
                ControlTimers.getInstance().onFailUpdateTimer(task.getControllerIdentifier(), number);
                break;
            case 3: ControlTimers.getInstance().onFailDeleteTimers(task.getControllerIdentifier()); break;
            default:MivoLinLogWriter.getInstance().addLog("ControllersManager onFailSendBlockEntitiesTask() UNDEFINED commandType = " + commandType);
        }
    }

	/**
	 * Packets from controllers outside the active system are dropped after the controlling type
	 * has been set. Command types other than 0 to 3 are ignored.
	 */
	private void handleCommandChannelsSettings(UDPPacket updPacket){
		controllingType = ControllingType.Direct;
        final String AND_MAC = updPacket.getResponseMac();
        if(!isUpdPacketOfActiveSystem(updPacket)){
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandChannelsSettings() updPacket of not active system");
            return;
        }
        ControllerIdentifier controllerIdentifier = getIdentifierOfControllerByMacOfActiveSystem(AND_MAC);
        onReceiveDataFromController(controllerIdentifier);
        handleInfoOfController(controllerIdentifier, updPacket);
        byte commandType_ChannelsActivationResetGetChannelConfig = updPacket.getTypeOfActivationChannelCommand();
        MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandChannelsSettings() commandType = " + commandType_ChannelsActivationResetGetChannelConfig);
        //- 0, 1, 3: activation or reset results, 2: groups info
        switch (commandType_ChannelsActivationResetGetChannelConfig){
            case 0:
            case 1:
            case 3: handleCommandChannelsSettings_ChannelsActivationOrResetResults(controllerIdentifier); break;
            case 2: handleCommandChannelsSettings_GroupsInfo(updPacket, controllerIdentifier); break;
        }
	}
}
