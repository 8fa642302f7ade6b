package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.IAppFeatures;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.reactivate_controller.ControllerReactivater;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetInfo;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiChangeStateException;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener,
										   ControllerParametersListener, IDirectControlListener,
										   ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener, ModelListener
{
	private final DirectControlMode MODE;

	/**
	 * Compound reads and writes also synchronize on this set, because the copy-on-write class
	 * makes only single calls atomic.
	 */
	private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();
	private final CopyOnWriteArraySet<Controller> CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();

	private Controller activeController;
	private ControllersSystem_v2 activeSystem;

	/**
	 * Starts at -1. The value 2 is checked together with the ControllersAdding state.
	 */
	private int scanType = -1;
	private List<String> lastScannedNotHiddenControllerNetworkMacs = new ArrayList<>();

	private CopyOnWriteArrayList<ControllerIdentifier> previousOrderOfControllersIdentifiers = new CopyOnWriteArrayList<>();

	private String activeSystemKey = "";
	private boolean scanningForOnlyGetAvailableSSIDs = true;
	private Set<String> controllersMacsSetKey = new HashSet<>();
	private String homeNetworkSsid = "";
	private Set<String> notControllersSsids = new HashSet<>();
	private boolean needWaitWiFiScan = false;
	private long lastTimeWiFiScan = 0;
	private boolean updatingControllersFromDb = false;
	private boolean isScannedControllersOfOtherType;

	private long timeOfStartAddController = 0;
	private Controller controllerForReactivation = null;

	private Context context = AppCore.getContext();

	private AtomicBoolean currentTaskCanceled = new AtomicBoolean(false);

	@Override
	public void onAllWiFiNetworksScanned(List<ScanResult> scanResults)
	{
		MivoLinLogWriter.getInstance().addLog("ControllersManager onAllWiFiNetworksScanned() scanResults.size = " + (scanResults == null? "NULL":scanResults.size()));

		// Scan callbacks arriving within 1000 ms of the last accepted one are dropped whole, so
		// ImWiFiManager keeps the earlier results. For example, with the last scan at 10000 ms, a
		// callback at 10800 ms returns here.
		if(lastTimeWiFiScan + 1000L > System.currentTimeMillis())
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager onAllWiFiNetworksScanned() RETURN, scanned less than 1 sec ago, lastTimeWiFiScan = " + lastTimeWiFiScan);
			return;
		}
	
		lastTimeWiFiScan = System.currentTimeMillis();

		ImWiFiManager.getInstance().onWiFiScanned(scanResults);
		
		Control.getInstance().onWiFiScanned();

		// When home-network connection is off and a home SSID is known, all networks are enabled
		// again if there is no active controller or its network is missing from this scan.
		if(!PreferencesHelper.isConnectHomeNetwork() && !homeNetworkSsid.equals(""))
		{
			if(activeController == null || !isWiFiOfControllerAvailable(getIdentifierOfActiveController()))
			{
				try
				{
					ImWiFiManager.enableAllNetworks();
				}
				catch (WiFiChangeStateException e)
				{
					MivoLinLogWriter.getInstance().addLog("ControllersManager onAllWiFiNetworksScanned() WiFiChangeStateException = " + e);
					Control.getInstance().handleWiFiChangeStateException(e);
				}
			}
		}

		needWaitWiFiScan = false;

		Connector.getInstance().changeConnectionIfNecessary();

		// The cancel check comes after the network state and connection were refreshed, so a
		// canceled task still updates them but changes no mode or controllers.
		if(currentTaskCanceled.get())
		{
			return;
		}

		if(MODE.getType() == ModeType.EncryptExportImport)
		{
			return;
		}

		if(MODE.getType() == ModeType.Cloud && NetworkManager.isWiFiAvailable(context))
		{
			for(NetInfo curNetInfo: ImWiFiManager.getInstance().getAvailableNetsInfo())
			{
				if(PreferencesHelper.isConnectHomeNetwork() && activeSystem != null)
				{
					// && binds tighter than ||, so the empty-SSID check guards only the
					// home-network match. A controller MAC of the active system matches on its
					// own.
					if(curNetInfo.ssid.equals(getHomeNetworkSsidOfActiveSystem()) && !curNetInfo.ssid.equals("") ||
							ControllersSystemsHelper.isSystemContainsController(activeSystem, curNetInfo.mac))
					{
						MivoLinLogWriter.getInstance().addLog("ControllersManager onAllWiFiNetworksScanned() call setModeType(ModeType.EncryptControlling), curNetInfo.ssid = " + curNetInfo.ssid + ", curNetInfo.mac = " + curNetInfo.mac + ", curNetInfo.rssi = " + curNetInfo.rssi);
						setModeType(ModeType.EncryptControlling);
						break;
					}
				}
			}
		}

		// This flag is one-shot: a full pass resets it to true, so the next scan only refreshes
		// the available networks unless the flag is cleared again.
		if(scanningForOnlyGetAvailableSSIDs)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager onAllWiFiNetworksScanned() RETURN, scanningForOnlyGetAvailableSSIDs");
			return;
		}
		else
		{
			scanningForOnlyGetAvailableSSIDs = true;
		}

		LinkedHashSet<Controller> scannedControllers = getSortedControllerOfScanResult(ImWiFiManager.getInstance().getAvailableNetsInfo());

		// While the database load is running, an empty activated set is not final, so the merge
		// waits for it.
		if(ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb)
		{
			waitForUpdatingControllersFromDb();
		}

		synchronized (ALL_ACTIVATED_CONTROLLERS)
		{
			scannedControllers = ControllersHelper.setStoredDataToScannedControllers(ALL_ACTIVATED_CONTROLLERS, scannedControllers);
		}

		MivoLinLogWriter.getInstance().addLog("ControllersManager onAllWiFiNetworksScanned() scannedControllers.size() = " + scannedControllers.size());

		if(AppCore.getState() == AppState.ControllersAdding && scanType == 2)
		{
			onControllersScanned(scannedControllers);
			if(scannedControllers.size() > 0)
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager onAllWiFiNetworksScanned() call setModeType(ModeType.Decrypt);");
				setModeType(ModeType.Decrypt);
			}
		}

		if(scannedControllers.size() == 0)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager onAllWiFiNetworksScanned() cannedControllers.size() == 0");
			return;
		}

		MivoLinLogWriter.getInstance().addLog("ControllersManager onAllWiFiNetworksScanned() call onActiveSystemChanged() system = " +
				(ControllersSystemsManager.getInstance().getActiveSystem() == null ? "NULL" : ControllersSystemsManager.getInstance().getActiveSystem().getName()));
		onActiveSystemChanged(ControllersSystemsManager.getInstance().getActiveSystem());
		// The connection is revisited only when the phone is not on any controller network of the
		// system, and the active controller, if there is one, is visible.
		if(!ControllersSystemsHelper.isConnectedToNetworkOfOneOfSystemController(activeSystem))
		{
			if(activeController == null || isWiFiOfControllerAvailable(getIdentifierOfActiveController()))
			{
				Connector.getInstance().changeConnectionIfNecessary();
			}
		}
	}

	/**
	 * @param scanResult scanned networks
	 * @return controllers found in the scan result, sorted by their previous order
	 */
	private LinkedHashSet<Controller> getSortedControllerOfScanResult(Set<NetInfo> scanResult)
	{
		CopyOnWriteArraySet<Controller> unsortedControllers = new CopyOnWriteArraySet<>();

		// All per-scan outputs are reset here, so they describe only the current scan result.
		CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM.clear();

		controllersMacsSetKey = new HashSet<>();

		LinkedHashSet<Controller> sortedControllers;

		// During reactivation only hardware SSIDs of the same type as the controller being
		// reactivated are accepted. Every other controller SSID sets
		// isScannedControllersOfOtherType.
		ControllerType controllerTypeForAddingToSystem = controllerForReactivation == null? ControllerType.Undefined: controllerForReactivation.getType();

		lastScannedNotHiddenControllerNetworkMacs = new ArrayList<>();

		Set<String> macsOfAllControllers = ControllersSystemsManager.getInstance().getMacsOfAllControllersAllSystems();

		isScannedControllersOfOtherType = false;

		for(NetInfo curNetInfo: scanResult)
		{
			String curScannedSSID = curNetInfo.ssid;

			if(!ControllersSsidHelper.isSsidOfControllerWithAnyStatus(curScannedSSID))
			{
				continue;
			}

			ControllerType curScannedControllerType = ControllersSsidHelper.getControllerTypeBySsid(curScannedSSID);

			if(controllerTypeForAddingToSystem != ControllerType.Undefined &&
					(!ControllersSsidHelper.isSsidWithHardware(curScannedSSID) || curScannedControllerType != controllerTypeForAddingToSystem))
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager getSortedControllerOfScanResult() CONTINUE, controllerType = " + controllerTypeForAddingToSystem + ", curScannedSSID = " + curScannedSSID);
				isScannedControllersOfOtherType = true;
				continue;
			}

			IAppFeatures appFeatures = Control.getInstance().getAppFeatures();
			if(appFeatures != null && !appFeatures.isControllerTypeAvailable(curScannedControllerType))
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager getSortedControllerOfScanResult() CONTINUE, controllerTpye is not available curScannedControllerType = " + curScannedControllerType + ", curScannedSSID = " + curScannedSSID);
				isScannedControllersOfOtherType = true;
				continue;
			}

			// outside of adding mode only controllers with known macs are processed
			boolean needProcessController = true;
			if(scanType != 2 && AppCore.getState() != AppState.ControllersAdding)
			{
				needProcessController = macsOfAllControllers.contains(curNetInfo.mac);
			}
			else if(curNetInfo.ssid.equals("") && macsOfAllControllers.contains(curNetInfo.mac))
			{
				// In adding, a hidden network whose MAC already belongs to a system is not offered
				// again.
				needProcessController = false;
			}

			// A hidden SSID is replaced by the stored SSID of the active-system controller with
			// that MAC, so the SSID checks below see the real name.
			if(curScannedSSID.equals(""))
			{
				if(getControllerOfActiveSystemByMac(curNetInfo.mac) != null)
				{
					curNetInfo.ssid = getControllerSsidByMac(curNetInfo.mac);
					curScannedSSID = curNetInfo.ssid;
				}
			}
			else if(ControllersSsidHelper.isSsidOfNotActivatedController(curScannedSSID))
			{
				lastScannedNotHiddenControllerNetworkMacs.add(curNetInfo.mac);
			}

			boolean scannedNetInLastScanResults = NetworkManager.isSsidInLastScanResults(context, curScannedSSID);
			// Stored controllers that still carry this MAC lose it, but only once more than 60 s
			// have passed since adding started. With a start at 100000 ms, the reset is skipped
			// until the clock passes 160000 ms.
			if(ControllersSsidHelper.isSsidOfNotActivatedController(curScannedSSID) &&
					needProcessController &&
					scannedNetInLastScanResults &&
					timeOfStartAddController < System.currentTimeMillis() - 60000L)
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager getSortedControllerOfScanResult() 1 call setEmptyMacAndSsidForActivatedControllersWithMac(), mac = " + curNetInfo.mac);
				setEmptyMacAndSsidForActivatedControllersWithMac(curNetInfo.mac);
			}

			if(ControllersSsidHelper.isSsidOfNotActivatedController(curScannedSSID) || (curNetInfo.ssid.equals("") && MODE.getType() == ModeType.EncryptControlling && AppCore.getState() != AppState.ControllersAdding))
			{
				if(needProcessController)
				{
					// An all-zero MAC counts as unknown, and the MAC is taken from the SSID
					// instead.
					String mac = curNetInfo.mac.equals("00:00:00:00:00:00")? ControllersSsidHelper.getControllerMacBySsid(curScannedSSID): curNetInfo.mac;

					MivoLinLogWriter.getInstance().addLog("ControllersManager getSortedControllerOfScanResult() curNetInfo.ssid = " + curNetInfo.ssid + ", mac = " +  mac + ", unsortedControllers = " + Arrays.toString(unsortedControllers.toArray()));
					// Duplicates by MAC are skipped. Without an active system the permissions are
					// 0, so nothing is added.
					if(!ControllersHelper.isControllerInCollection(unsortedControllers, mac) && ControllersPermissionsHelper.isAddRemoveControllersPermission(getPermissionsOfActiveSystem()))
					{
						Controller newController = createNewEmptyControllerForActiveSystem(mac, curScannedSSID);

						MivoLinLogWriter.getInstance().addLog("ControllersManager getSortedControllerOfScanResult() unsortedControllers.add " + newController.getMAC());
						unsortedControllers.add(newController);

						// Any older entry with the same MAC is swapped out, so the adding set
						// holds only the newest instance per MAC.
						Controller controllerByMac = ControllersHelper.getControllerByMac(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, mac);
						if(controllerByMac != null)
						{
							CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM.remove(controllerByMac);
						}
						CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM.add(newController);
					}
				}
			}
		}

		sortedControllers = sortControllersByPreviousOrder(unsortedControllers);

		MivoLinLogWriter.getInstance().addLog("ControllersManager getSortedControllerOfScanResult() finish, sortedDevices.size = " + sortedControllers.size());

		return sortedControllers;
	}

	/**
	 * Returns 0, meaning no permissions, when there is no active system or reading the permissions
	 * throws.
	 */
	private int getPermissionsOfActiveSystem()
	{
		if(activeSystem == null)
		{
			return 0;
		}
		else
		{
			try
			{
				return activeSystem.getPermissions();
			}
			catch (Exception e)
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager getPermissionsOfActiveSystem() Exception = " + e);
			}
		}
		return 0;
	}

	/**
	 * Returns null when there is no active system, the add/remove permission is missing, or
	 * creation throws. Otherwise the new controller replaces any entry with the same MAC in the
	 * adding set.
	 */
	public Controller createNewEmptyControllerForAddingToActiveSystem(String controllerMac, String controllerSsid)
	{
		try
		{
			if(activeSystem == null || !ControllersPermissionsHelper.isAddRemoveControllersPermission(getPermissionsOfActiveSystem()))
			{
				MivoLinLogWriter.getInstance().addLog("ControllersManager createNewEmptyControllerForAddingToActiveSystem() RETURN, permission not granted");
				return null;
			}
			Controller newController = createNewEmptyControllerForActiveSystem(controllerMac, controllerSsid);
			Controller controllerByMac = ControllersHelper.getControllerByMac(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, controllerMac);
			if (controllerByMac != null)
			{
				CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM.remove(controllerByMac);
			}
			CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM.add(newController);

			return newController;
		}
		catch (Exception e)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager createNewEmptyControllerForAddingToActiveSystem() Exception = " + e);
		}
		return null;
	}

	private void setEmptyMacAndSsidForActivatedControllersWithMac(String mac)
	{
		ArrayList<Controller> activatedControllers = getControllersByMacOfAllSystem(mac);

		if(activatedControllers.size() == 0)
		{
			return;
		}

		for (Controller curController : activatedControllers)
		{
			MivoLinLogWriter.getInstance().addLog("ControllersManager setEmptyMacAndSsidForActivatedControllersWithMac() curController mac = " + curController.getMAC() + ", idInDb = " + curController.getIdentifier());

			curController.setMAC("00:00:00:00:00:00");
			curController.setSsid("DEVICE1M");

			// The all-zero MAC is added before the old one is removed, so the system's MAC set is
			// never without an entry for this controller.
			ControllersSystemsManager.getInstance().addControllerMacOfSystem(curController.getSystemKey(), "00:00:00:00:00:00");
			ControllersSystemsManager.getInstance().removeControllerMacOfSystem(curController.getSystemKey(), mac);

			// The system's MAC set just changed, so the cached activeSystem is fetched again by
			// key.
			activeSystem = ControllersSystemsManager.getInstance().getSystemByKey(activeSystemKey);
		}

		storeControllersInDbAndUpdateCollectionLocalVariable(activatedControllers);
	}

	/**
	 * Same as the method above, but controllers of the active system keep their MAC and SSID, and
	 * activeSystem is not refetched.
	 */
	private void setEmptyMacAndSsidForActivatedControllersWithMacExceptActiveSystem(String mac)
	{
		ArrayList<Controller> activatedControllers = getControllersByMacOfAllSystem(mac);

		if(activatedControllers.size() == 0)
		{
			return;
		}

		for (Controller curController : activatedControllers)
		{
			if(curController.getSystemKey().equals(activeSystemKey))
			{
				continue;
			}

			MivoLinLogWriter.getInstance().addLog("ControllersManager setEmptyMacAndSsidForActivatedControllersWithMacExceptActiveSystem() curController mac = " + curController.getMAC() + ", idInDb = " + curController.getIdentifier());

			curController.setMAC("00:00:00:00:00:00");
			curController.setSsid("DEVICE1M");

			ControllersSystemsManager.getInstance().addControllerMacOfSystem(curController.getSystemKey(), "00:00:00:00:00:00");
			ControllersSystemsManager.getInstance().removeControllerMacOfSystem(curController.getSystemKey(), mac);
		}

		storeControllersInDbAndUpdateCollectionLocalVariable(activatedControllers);
	}

	/**
	 * Known controllers come first in their remembered order, and new ones are appended and
	 * remembered for later scans. The input set is emptied of matched entries. Previous [B, A] and
	 * scanned {A, C, B} give [B, A, C], and previous becomes [B, A, C]. Identifiers are only ever
	 * added to that list here.
	 */
	private LinkedHashSet<Controller> sortControllersByPreviousOrder(CopyOnWriteArraySet<Controller> unsordedControllers)
	{
		LinkedHashSet<Controller> res = new LinkedHashSet();

		for (ControllerIdentifier id : previousOrderOfControllersIdentifiers)
		{
			Controller controllerById = ControllersHelper.getControllerByIdentifier(unsordedControllers, id);
			if (controllerById != null)
			{
				res.add(controllerById);
				unsordedControllers.remove(controllerById);
			}
		}

		for (Controller curController : unsordedControllers)
		{
			res.add(curController);

			previousOrderOfControllersIdentifiers.add(curController.getIdentifier());
		}

		return res;
	}

	private void onControllersScanned(LinkedHashSet<Controller> scannedControllers)
	{
		MivoLinLogWriter.getInstance().addLog("ControllersManager onControllersScanned() start scannedControllers.size = " + scannedControllers.size());

		Set<String> notControllersMacs = ControllersHelper.getNotControllersMacs(notControllersSsids, scannedControllers);
		LinkedHashSet<Controller> tmpControllers = ControllersHelper.removeNotControllersSsid(notControllersSsids, scannedControllers);
		// Controllers whose MACs belong to excluded SSIDs are removed from the active system
		// before the rest are merged.
		removeControllers(activeSystemKey, getIdentifiersOfControllersByMacs(notControllersMacs));

		if(ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb)
		{
			waitForUpdatingControllersFromDb();
		}

		synchronized (ALL_ACTIVATED_CONTROLLERS)
		{
			// Every activated controller is marked Disable before the scan results are handed
			// over.
			ControllersHelper.setStateToControllers(ALL_ACTIVATED_CONTROLLERS, NetworkDevice.State.Disable);
		}

		tmpControllers = ControllersHelper.setStoredDataToScannedControllers(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, tmpControllers);

		ControllersHelper.replaceControllers(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, tmpControllers);
		synchronized (ALL_ACTIVATED_CONTROLLERS)
		{
			ControllersHelper.setIdForChannelsWithoutId(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, ALL_ACTIVATED_CONTROLLERS);
		}
		final LinkedHashSet<Controller> controllersForAdding = tmpControllers;

		MivoLinLogWriter.getInstance().addLog("ControllersManager onControllersScanned() scannedControllers.size = " + tmpControllers.size() + ", mode = " + MODE.getType());
		if(tmpControllers.size() != 0 && MODE.getType() != ModeType.Decrypt)
		{
			if(controllerForReactivation == null)
			{
				Control.getInstance().onControllersScanned(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM);
			}
			else
			{
				ControllerReactivater.getInstance().onControllersScanned(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, isScannedControllersOfOtherType);
			}
		}
		else if(tmpControllers.size() == 0)
		{
			if(controllerForReactivation == null)
			{
				Control.getInstance().onControllersScanned(tmpControllers);
			}
			else
			{
				ControllerReactivater.getInstance().onControllersScanned(tmpControllers, isScannedControllersOfOtherType);
			}
		}
		else
		{
			// In Decrypt mode a non-empty result is delivered on a separate daemon thread, and it
			// passes the local list rather than the adding set. controllerForReactivation is read
			// when the thread runs, not when it is started.
			new DaemonThread(new Runnable()
			{
				@Override
				public void run()
				{
					if(controllerForReactivation == null)
					{
						Control.getInstance().onControllersScanned(controllersForAdding);
					}
					else
					{
						ControllerReactivater.getInstance().onControllersScanned(controllersForAdding, isScannedControllersOfOtherType);
					}
				}
			}).start();
		}
	}

	/**
	 * Polls every 5 ms for up to 5000 ms until a connecting SSID appears or the task is canceled.
	 * An interrupt does not end the wait.
	 */
	private void waitingStartConnectionToControllerNetwork()
	{
		long timeForWaiting = 5000;
		long endTime = System.currentTimeMillis() + timeForWaiting;
		long curTime = System.currentTimeMillis();
		String connectingSsid = ImWiFiManager.getInstance().getConnectingSsid();
		while(connectingSsid.equals("") && endTime > curTime && !currentTaskCanceled.get())
		{
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			curTime = System.currentTimeMillis();
			connectingSsid = ImWiFiManager.getInstance().getConnectingSsid();
		}
	}
}
