package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.controller_timers.ControlTimers;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZoneManager;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTaskHelper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ExportAnswerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ExportRequestAnswerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ModeTask;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimerManager;
import com.mivolin.core_1msmartphone.model.export_import.ExportHelper;
import com.mivolin.core_1msmartphone.model.export_import.ImportHelper;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupManager;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.SecretKey;

/**
 * Handles UDP traffic from controllers and other mobiles, including import packets, export answers
 * and encrypted command answers, and routes the results to the timer, group, system and guard-zone
 * managers.
 */
public class ControllersManager implements
		WiFiScanListener,
		ReceivingUDPDataListener,
		ControllerParametersListener,
		IDirectControlListener,
		ControllersSystemListener,
		DirectControlModeListener,
		ControlGroupChannelsListener,
		ModelListener
{
	private ControllersSystem_v2 activeSystem;

	private ControllingType controllingType;

	private byte[] importedDataWithoutLastPacket;

	private boolean receiveAnyImportData;

	private UiImportListener uiImportListener;

	/**
	 * Copy-on-write lists let one thread iterate the lists while another thread adds to them,
	 * without a ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<ControllerTask> tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<ControllerTask>();
	private CopyOnWriteArrayList<ControllerTask> answersForExportCommand = new CopyOnWriteArrayList<ControllerTask>();

	/**
	 * Holds one-shot flags per controller. A missing key and false both mean that no follow-up
	 * request is due.
	 */
	private Map<ControllerIdentifier, Boolean> getParamsAfterGetSystemInfo = new HashMap<>();
	private Map<ControllerIdentifier, Boolean> getChannelsSettingsAfterHandshake = new HashMap<>();

	/**
	 * Reset to Integer.MIN_VALUE whenever an import finishes, in either import mode.
	 */
	private int prevReceivedImportPacketNumber = Integer.MIN_VALUE;
	private long lastImportDataTime = 0;
	private boolean importCheckerThreadWorking = false;
	private boolean importCheckerThreadNeedWork = false;

	/**
	 * Holds the last fully imported blob. If the same bytes arrive again, the save to the database
	 * is skipped.
	 */
	private byte[] prevImportedData = new byte[0];

	private boolean importedDataSaved = false;

	/**
	 * Bytes of the JSON file being received in separate-JSON mode. This buffer is emptied after
	 * each end-of-file packet.
	 */
	private byte[] importedDataCurJson = new byte[0];










	// IMPORT/EXPORT:

	private void handleImportPacket_SingleJson(byte importType, byte[] packetData, int packetNumber, int packetsCount)
	{
		// Packet numbers are zero-based, so the packet with number packetsCount - 1 is the final
		// one.
		boolean needParseJson = packetNumber == packetsCount - 1;

		if(!needParseJson)
		{
			// Only non-final packets update the last-data timestamp.
			lastImportDataTime = System.currentTimeMillis();

			if(!importCheckerThreadWorking)
			{
				startImportCheckerThread();
			}

			// every packet except the last one carries 1024 bytes
			if(importedDataWithoutLastPacket == null || packetData == null || packetNumber < 0
					|| packetData.length < 1024
					|| (long) packetNumber * 1024 + 1024 > importedDataWithoutLastPacket.length)
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SingleJson() packet out of range, packetNumber = "
						+ packetNumber + ", packetsCount = " + packetsCount);

				return;
			}

			// Packet n fills bytes n*1024 to n*1024+1023. With a 3072-byte buffer, packets 0 to 2
			// fit. Packet 3 fails the range check above, because 3*1024+1024 = 4096 > 3072. That
			// check uses long arithmetic so that a large packetNumber cannot overflow int.
			int curIndex = packetNumber * 1024;
			System.arraycopy(packetData, 0, importedDataWithoutLastPacket, curIndex, 1024);
		}
		else
		{
			if(uiImportListener != null)
			{
				uiImportListener.onReceiveAllPackets();
			}

			stopImportCheckerThread();

			// The final packet can be any length and is appended after the fixed part. For
			// example, 3072 + 500 gives a 3572-byte blob.
			byte[] importedData = new byte[importedDataWithoutLastPacket.length + packetData.length];

			System.arraycopy(importedDataWithoutLastPacket, 0, importedData, 0, importedDataWithoutLastPacket.length);
			System.arraycopy(packetData, 0, importedData, importedDataWithoutLastPacket.length, packetData.length);

			Collection<String> importedUsersMacs = new LinkedHashSet<>();

			// When the bytes match the previous import, nothing is saved and importedUsersMacs
			// stays empty. The reloads from the database below still run.
			if(!Arrays.equals(prevImportedData, importedData))
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SingleJson() call saveImportedData()");
				importedUsersMacs = ImportHelper.saveImportedData(importType, importedData, Control.getInstance().needMigrateToUiChannelsNumbersAfterImport(), Control.getInstance());

				prevImportedData = importedData;
			}

			// Controllers are reloaded first, then systems, groups and guard zones, all from the
			// data just saved.
			updateControllersFromDb();

			MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SingleJson() call updateSystemsFromDb()");
			ControllersSystemsManager.getInstance().updateSystemsFromDb();

			MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SingleJson() call updateGroupsFromDb()");
			ControlGroupManager.getInstance().updateGroupsFromDb();

			MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SingleJson() call updateGuardZonesFromDb()");
			GuardZoneManager.getInstance().updateGuardZonesFromDb();

			prevReceivedImportPacketNumber = Integer.MIN_VALUE;


			if(uiImportListener != null)
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SingleJson() call uiImportListener.onImportSuccess()");
				uiImportListener.onImportSuccess(importedUsersMacs);
			}
		}
	}

	private void handleImportPacket_SeparateJson(byte[] packetData, int packetNumber, int packetsCount)
	{
		// Packet 0 starts a new import session in ImportHelper.
		if(packetNumber == 0)
		{
			ImportHelper.getInstance().onStartReceiveImportData();
		}

		// The end-of-file check runs before the final-packet check. A final packet that is also an
		// end-of-file packet therefore writes its JSON to a temporary file before
		// importFromTmpFiles() reads the files.
		if(ExportHelper.isPacketEndOfFile(packetData))
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SeparateJson() EOF, call onReceiveWholeDataOfCurrentImportJson()");
			onReceiveWholeDataOfCurrentImportJson();
		}

		boolean needParseJson = packetNumber == packetsCount - 1;

		if(!needParseJson)
		{
			lastImportDataTime = System.currentTimeMillis();

			if(!importCheckerThreadWorking)
			{
				startImportCheckerThread();
			}

			// End-of-file packets are markers only and are never appended to the JSON buffer.
			if(!ExportHelper.isPacketEndOfFile(packetData))
			{
				// Each packet allocates a new array and copies the whole buffer, so the cost grows
				// with the size of the file.
				byte[] curJsonData = new byte[importedDataCurJson.length + packetData.length];

				System.arraycopy(importedDataCurJson, 0, curJsonData, 0, importedDataCurJson.length);
				System.arraycopy(packetData, 0, curJsonData, importedDataCurJson.length, packetData.length);

				importedDataCurJson = curJsonData;
			}
		}
		else
		{
			if(uiImportListener != null)
			{
				uiImportListener.onReceiveAllPackets();
			}

			ImportHelper.getInstance().onFinishReceiveImportData();

			stopImportCheckerThread();

			prevReceivedImportPacketNumber = Integer.MIN_VALUE;

			Set<String> importedUsersMacs = new LinkedHashSet<>();

			MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SeparateJson() importedDataSaved = " + importedDataSaved);
			// After the first successful import this flag is true, and importFromTmpFiles() is
			// skipped on later final packets while it stays true.
			if(!importedDataSaved)
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SeparateJson() call importFromTmpFiles(), packetNumber = " + packetNumber + ", packetsCount = " + packetsCount);
				importedUsersMacs =
						ImportHelper.getInstance().importFromTmpFiles(Control.getInstance().needMigrateToUiChannelsNumbersAfterImport(), Control.getInstance());

				importedDataSaved = true;
			}

			updateControllersFromDb();

			ControllersSystemsManager.getInstance().updateSystemsFromDb();

			ControlGroupManager.getInstance().updateGroupsFromDb();

			VisualGroupManager.getInstance().updateVisualGroupsFromDb();

			ChannelsGroupsManager.getInstance().updateGroupsFromDb();

			GuardZoneManager.getInstance().updateGuardZonesFromDb();

			if(uiImportListener != null)
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager handleImportPacket_SeparateJson() call uiImportListener.onImportSuccess()");
				uiImportListener.onImportSuccess(importedUsersMacs);
			}
		}
	}

	private void onReceiveWholeDataOfCurrentImportJson()
	{
		// Saves the finished JSON, then clears both buffers so that the next file starts empty.
		ImportHelper.getInstance().saveTmpFile(importedDataCurJson);

		prevImportedData = new byte[0];
		importedDataCurJson = new byte[0];
	}

	private void stopImportCheckerThread()
	{
		// Only clears the flag. It does not stop or join a running ImportCheckerThread.
		importCheckerThreadNeedWork = false;
	}

	private void startImportCheckerThread()
	{
		// The flag is set before start(), and start() guarantees that the new thread sees the
		// value true.
		importCheckerThreadNeedWork = true;

		new ImportCheckerThread().start();
	}










	// HELPERS:

	private void onAnyImportDataReceived(int importDataLength)
	{
		receiveAnyImportData = true;

		if(uiImportListener != null)
		{
			uiImportListener.onStartReceivingData(importDataLength);
		}
	}

	private void addAnswerExportToQueue(byte packetType, int requestPacketId, byte exportRequestAnswer)
	{
		ControllerTask task = null;

		SecretKey exportImportKey = Security.getExportImportSecretKey();

		// Without the key no answer is queued, and the import is reported as failed instead.
		if(exportImportKey == null)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager addAnswerExportToQueue() exportImportKey = NULL, call onFailImport()");

			onFailImport();

			return;
		}


		// Any other packetType leaves task null, so nothing is queued.
		switch (packetType)
		{
			case -20:
			{
				task = new ExportRequestAnswerTask(exportRequestAnswer, exportImportKey);
				task.setControllerIdentifier(ControllerIdentifierUtils.createOtherMobile());
			}
			break;
			case -19:
			{
				task = new ExportAnswerTask(requestPacketId, exportRequestAnswer, exportImportKey);
				task.setControllerIdentifier(ControllerIdentifierUtils.createOtherMobile());
			}
			break;
		}

		if(task != null)
		{
			answersForExportCommand.add(task);
		}
	}










	// COMMANDS HANDLE:

	private void handleCommandBlockEntities(UDPPacket_v1 packet)
	{
		// This is set to Direct even when the packet is rejected as not belonging to the active
		// system.
		controllingType = ControllingType.Direct;

		int requestPacketId = packet.getRequestPacketId();
		String macAddress = packet.getResponseMac();

		if(!isUpdPacketOfActiveSystem(packet))
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandBlockEntities() updPacket of not active system");

			return;
		}

		ControllerIdentifier controllerIdentifier =
				getIdentifierOfControllerByMacOfActiveSystem(macAddress);

		onReceiveDataFromController(controllerIdentifier);
		handleInfoOfController(controllerIdentifier, packet);

		ControllerTask curTask =
				ControllerTaskHelper.getTaskByPacketIdAndControllerIdentifier(
						tasksEncryptModeWaitingAnswer,
						requestPacketId,
						controllerIdentifier,
						-8);

		// A task is confirmed only if it was found for this controller and type and its own UDP
		// packet id equals the request id.
		if (curTask == null)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandBlockEntities() curTask = NULL");

			return;
		} else if(curTask.getUdpPacketId() != requestPacketId)
		{
			return;
		}

		// The task is confirmed before the payload is read, so a payload that fails to parse still
		// confirms the task. The handler then gets an empty array.
		curTask.setConfirmed(true);

		byte commandType = packet.getCommandType_BlockEntities();

		MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandBlockEntities() responseMac = " + macAddress
				+ ", commandType = " + commandType);

		byte[] data;

		try
		{
			data = packet.getDataOfCommand_BlockEntities();
		}
		catch(Exception e)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandService() FAILED getDataOfServiceCommand(), Exception = " + e);

			data = new byte[0];
		}

		handleCommandServiceByCommandType(controllerIdentifier, commandType, data);
	}

	private void handleCommandServiceByCommandType(ControllerIdentifier controllerIdentifier, byte commandType, byte[] data)
	{
		MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandServiceByCommandType() commandType = " + commandType);

		// Command types 0 to 3 go to the timer manager. Any other value is reported as a failed
		// timer read for this controller.
		switch (commandType)
		{
			case 0:
			{
				ControllerTimerManager.getInstance().onReceiveTimersData(controllerIdentifier, data);
			}
			break;
			case 1:
			{
				ControllerTimerManager.getInstance().onAnswerAddTimer(controllerIdentifier, data);
			}
			break;
			case 2:
			{
				ControllerTimerManager.getInstance().onAnswerSetTimer(controllerIdentifier, data);
			}
			break;
			case 3:
			{
				ControllerTimerManager.getInstance().onAnswerDeleteTimer(controllerIdentifier, data);
			}
			break;
			default:
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandServiceByCommandType() UNDEFINED commandType = " + commandType + ", call onFailGetTimers");

				ControlTimers.getInstance().onFailGetTimers(controllerIdentifier);
			}
		}
	}

	/**
	 * Works the same way as handleCommandBlockEntities(), but looks up tasks of type -18. It also
	 * stores the controller id data and may start follow-up requests.
	 */
	private void handleCommandService(UDPPacket_v1 packet, byte[] data)
	{
		controllingType = ControllingType.Direct;

		int requestPacketId = packet.getRequestPacketId();
		String macAddress = packet.getResponseMac();

		if(!isUpdPacketOfActiveSystem(packet))
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandService() updPacket of not active system");

			return;
		}

		ControllerIdentifier controllerIdentifier =
				getIdentifierOfControllerByMacOfActiveSystem(macAddress);

		onReceiveDataFromController(controllerIdentifier);
		handleInfoOfController(controllerIdentifier, packet);

		ControllerTask curTask =
				ControllerTaskHelper.getTaskByPacketIdAndControllerIdentifier(
						tasksEncryptModeWaitingAnswer,
						requestPacketId,
						controllerIdentifier,
						-18);

		if (curTask == null)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandService() curTask = NULL");

			return;
		} else if(curTask.getUdpPacketId() != requestPacketId)
		{
			return;
		}

		curTask.setConfirmed(true);

		byte commandType = packet.getServiceCommandType();

		MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandService() responseMac = " + macAddress
				+ ", commandType = " + commandType);

		int responseHardwareVersion = packet.getControllerHardwareVersion_ServiceCommand();
		int responseControllerIdInSystem = packet.getControllerIdInSystem();
		byte[] responseControllerIdCreator = packet.getControllerIdCreator();
		long responseControllerCreationTime = getCreationTimeOfControllerIdentifierFromUdpPacket(controllerIdentifier, packet);

		// The controller id and hardware version reported by the packet are recorded before the
		// service payload is handled.
		onReceiveControllerIdInActiveSystem(macAddress, responseControllerIdInSystem, responseControllerIdCreator, responseControllerCreationTime, responseHardwareVersion, data);



		byte[] serviceCommandData;

		try
		{
			serviceCommandData = packet.getDataOfServiceCommand();
		}
		catch(Exception e)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandService() FAILED getDataOfServiceCommand(), Exception = " + e);

			serviceCommandData = new byte[0];
		}

		handleServiceCommandByCommandType(controllerIdentifier, commandType, serviceCommandData);



		// A null Boolean counts as false, which avoids an unboxing NullPointerException.
		boolean needGetChannelsSettings = getChannelsSettingsAfterHandshake.get(controllerIdentifier) != null &&
				getChannelsSettingsAfterHandshake.get(controllerIdentifier);

		if(needGetChannelsSettings)
		{
			// Cleared before the request is sent, so a handshake triggers at most one
			// channel-settings request until the flag is set again.
			getChannelsSettingsAfterHandshake.put(controllerIdentifier, false);

			if(activeSystem != null) {
				Controller controller = getControllerByIdentifier(controllerIdentifier);

				if(controller != null) {
					MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandService() call getChannelsSettings_ChannelsGroupsData() controller = "
							+ controller.getAlias() + ", responseMac = " + macAddress);

					getChannelsSettings_ChannelsGroupsData(controller, controllerIdentifier);
				}
			}

			try {
				// This 500 ms pause runs only when channel settings were requested. It separates
				// that request from the getParams() call that may follow.
				Thread.sleep(500);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		boolean needGetParams = getParamsAfterGetSystemInfo.get(controllerIdentifier) != null
				&& getParamsAfterGetSystemInfo.get(controllerIdentifier);

		if(needGetParams)
		{
			// This flag is one-shot, like the channel-settings flag above.
			getParamsAfterGetSystemInfo.put(controllerIdentifier, false);

			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandService() call getParams() controllerIdentifier = "
					+ controllerIdentifier + ", responseMac = " + macAddress);

			getParams(controllerIdentifier);
		}
	}

	private void handleCommandMode(UDPPacket_v1 packet)
	{
		controllingType = ControllingType.Direct;

		int requestPacketId = packet.getRequestPacketId();
		String macAddress = packet.getResponseMac();

		if(!isUpdPacketOfActiveSystem(packet))
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandMode() updPacket of not active system");

			return;
		}

		ControllerIdentifier controllerIdentifier =
				getIdentifierOfControllerByMacOfActiveSystem(macAddress);

		onReceiveDataFromController(controllerIdentifier);
		handleInfoOfController(controllerIdentifier, packet);

		ControllerTask curTask =
				ControllerTaskHelper.getTaskByPacketIdAndControllerIdentifier(
						tasksEncryptModeWaitingAnswer,
						requestPacketId,
						controllerIdentifier,
						-7);

		if (curTask == null)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandMode() curTask = NULL");

			return;
		} else if(curTask.getUdpPacketId() != requestPacketId)
		{
			return;
		}

		curTask.setConfirmed(true);

		byte commandType = packet.getCommandType_Mode();

		MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandMode() responseMac = " + macAddress
				+ ", commandType = " + commandType);

		byte[] data;

		try
		{
			data = packet.getDataOfCommand_Mode();
		}
		catch(Exception e)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandMode() FAILED getDataOfServiceCommand(), Exception = " + e);

			data = new byte[0];
		}

		handleCommandModeByCommandType(controllerIdentifier, commandType, data);
	}

	private void handleCommandModeByCommandType(ControllerIdentifier controllerIdentifier, byte commandType, byte[] data)
	{
		MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandModeByCommandType() commandType = " + commandType);

		// Only command type 0 is handled. Other types are only logged.
		switch (commandType)
		{
			case 0:
			{
				handleCommandModeByCommandType_DeaDriveRemoteConfig(controllerIdentifier, data);
			}
			break;
			default:
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandModeByCommandType() UNDEFINED commandType = " + commandType);
			}
		}
	}

	private void handleCommandModeByCommandType_DeaDriveRemoteConfig(ControllerIdentifier controllerIdentifier, byte[] data)
	{
		MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandModeByCommandType_DeaDriveRemoteConfig()"
				+ " controllerIdentifier = " + controllerIdentifier
				+ ", data = " + (data == null ? "NULL" : Converter.bytesToHex(data)));

		// Only a failed answer is acted on. A successful answer causes no call here.
		if(ModeTask.isFailedAnswer_DeaDriveRemoteConfig(data))
		{
			Control.getInstance().onFailStartDeaDriveRemoteConfig(controllerIdentifier);
		}
	}
}
