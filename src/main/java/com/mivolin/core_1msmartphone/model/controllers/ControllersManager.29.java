package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.statistics.IStatisticsGetCallback;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTaskHelper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.GetParametersTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.HandshakeTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.StatisticsTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.WiFiChangeStateException;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;

public class ControllersManager
		implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener, IDirectControlListener, ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener, ModelListener {
	private ControllersSystem_v2 activeSystem;
	private boolean gettingStatistics;
	private UiImportListener uiImportListener;
	private byte[] exportDataRecipientIp;

	private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();
	private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP = new HashMap<>();
	private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE = new HashMap<>();
	private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();
	private final CopyOnWriteArraySet<Controller> CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();
	private final ConcurrentHashMap<ControllerIdentifier, LinkedHashSet<OnChannelsAndParamsChangeListener>> CONTROLLERS_CHANNELS_LISTENERS = new ConcurrentHashMap<>();
	private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<>();
	private final HashMap<ControllerIdentifier, Integer> WIFI_LEVEL_IN_CONTROLLER_HOME_NETWORK = new HashMap<>();
	private final HashMap<ControllerIdentifier, LinkedHashMap<String, Integer>> MESH_PATH = new HashMap<>();

	private final CopyOnWriteArrayList<Byte> PENDING_FRAGMENT_TASK_CODES = new CopyOnWriteArrayList<>();

	private List<String> lastScannedNotHiddenControllerNetworkMacs = new ArrayList<>();
	private String activeSystemKey = "";

	private ControllerIdentifier identifierOfConnectedController = ControllerIdentifierUtils.createUndefined();

	private Set<String> notControllersSsids = new HashSet<>();

	private boolean updatingControllersFromDb = false;

	private boolean needNotifyOnFragmentTaskDone = true;

	private AtomicBoolean currentTaskCanceled = new AtomicBoolean(false);

	/**
	 * Needs a known connected controller and the active system's key. Otherwise it returns before
	 * anything is queued, though the mode switch has already happened by the time the key is
	 * checked.
	 */
	private void getParamsForAllControllersInMesh() {
		if (identifierOfConnectedController.isUndefined()) {
			MivoLinLogWriter.getInstance().addLog("ControllersManager getParamsForAllControllersInMesh() identifierOfConnectedController is UNDEFINED, return");
			return;
		}

		MivoLinLogWriter.getInstance().addLog("ControllersManager getParamsForAllControllersInMesh() call setModeType(ModeType.EncryptControlling)");
		setModeType(ModeType.EncryptControlling);
		SecretKey key = getSecretKeyOfActiveSystem();
		if (key == null) {
			MivoLinLogWriter.getInstance().addLog("ControllersManager getParamsForAllControllersInMesh() RETURN, key == NULL");
			return;
		}

		// broadcast request to every controller in the mesh
		GetParametersTask task = new GetParametersTask(ControllerIdentifierUtils.createBroadcast(), "ff:ff:ff:ff:ff:ff", key);
		// The broadcast task is scheduled for delayed removal rather than removal on the first
		// reply, so that answers from every controller in the mesh can arrive.
		TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
		removeBroadcastTaskFromQueueWithDelayForWaitingAnswer(task.getCommandCode());
	}

	/**
	 * Any exception, including a null activeSystem, gives null. Callers must check for null before
	 * building encrypted tasks.
	 */
	public SecretKey getSecretKeyOfActiveSystem() {
		try {
			return activeSystem.getSecretKey();
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("ControllersManager getSecretKeyOfActiveSystem() RETURN NULL, Exception = " + e);
			return null;
		}
	}

	/**
	 * Returns the field itself, not a copy.
	 */
	public List<String> getLastScannedNotHiddenControllerNetworkMacs() {
		return lastScannedNotHiddenControllerNetworkMacs;
	}

	public boolean isAnyActiveController() {
		synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM) {
			return ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() > 0;
		}
	}

	public boolean isControllerActive(ControllerIdentifier controllerIdentifier) {
		synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM) {
			return ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(controllerIdentifier);
		}
	}

	/**
	 * The two handshake maps are locked one after the other, so the answer is not an atomic view
	 * of both. A controller counts if it appears in either map.
	 */
	public boolean isControllerGotHandshake(ControllerIdentifier controllerIdentifier) {
		boolean result;
		synchronized (CONTROLLERS_RECEIVED_HANDSHAKE) {
			result = CONTROLLERS_RECEIVED_HANDSHAKE.containsKey(controllerIdentifier);
		}

		synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP) {
			result = result || CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.containsKey(controllerIdentifier);
		}

		return result;
	}

	private boolean isAnyControllerGotHandshakeByUdp() {
		synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP) {
			return CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.size() > 0;
		}
	}

	public boolean isControllerActiveAndGotChannels(ControllerIdentifier controllerIdentifier) {
		return isControllerActive(controllerIdentifier) && isControllerGetChannels(controllerIdentifier);
	}

	/**
	 * Each per-controller LinkedHashSet is not thread-safe, so it is created, changed and stored
	 * only under the map's lock. It keeps registration order and ignores a listener added twice.
	 */
	public void addControllerChannelsListener(ControllerIdentifier controllerIdentifier, OnChannelsAndParamsChangeListener listener) {
		if (listener == null) {
			return;
		}

		synchronized (CONTROLLERS_CHANNELS_LISTENERS) {
			LinkedHashSet<OnChannelsAndParamsChangeListener> listeners =
					CONTROLLERS_CHANNELS_LISTENERS.get(controllerIdentifier);
			if (listeners == null) {
				listeners = new LinkedHashSet<>();
			}
			listeners.add(listener);
			CONTROLLERS_CHANNELS_LISTENERS.put(controllerIdentifier, listeners);
		}
	}

	/**
	 * After the last listener is removed, an empty set stays in the map.
	 */
	public void removeControllerChannelsListener(ControllerIdentifier controllerIdentifier, OnChannelsAndParamsChangeListener listener) {
		if (listener == null) {
			return;
		}

		synchronized (CONTROLLERS_CHANNELS_LISTENERS) {
			LinkedHashSet<OnChannelsAndParamsChangeListener> listeners =
					CONTROLLERS_CHANNELS_LISTENERS.get(controllerIdentifier);

			if (listeners != null) {
				listeners.remove(listener);
			}
		}
	}

	public Controller getControllerForAddingToActiveSystem(ControllerIdentifier identifier) {
		return ControllersHelper.getControllerByIdentifier(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, identifier);
	}

	public Controller getControllerByUniversalKeyOfEntity(String universalKeyOfEntity) {
		return getControllerByIdentifier(UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(universalKeyOfEntity));
	}

	/**
	 * Blocks while the database load runs and the list is empty, but never starts a load itself.
	 */
	public Controller getControllerByIdInDb(int id) {
		if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb) {
			waitForUpdatingControllersFromDb();
		}

		synchronized (ALL_ACTIVATED_CONTROLLERS) {
			return ControllersHelper.getControllerByIdInDb(ALL_ACTIVATED_CONTROLLERS, id);
		}
	}

	public Controller getControllerByIdentifier(ControllerIdentifier identifier) {
		if (identifier == null) {
			return null;
		}

		if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb) {
			waitForUpdatingControllersFromDb();
		}

		// Only identifier and MAC lookups start a load when the list is empty and no load is
		// running. The size and flag are read outside the lock.
		if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && !updatingControllersFromDb) {
			updateControllersFromDb();
		}

		synchronized (ALL_ACTIVATED_CONTROLLERS) {
			return ControllersHelper.getControllerByIdentifier(ALL_ACTIVATED_CONTROLLERS, identifier);
		}
	}

	public Controller getControllerByUid(ControllerUid uid) {
		if (uid == null) {
			return null;
		}

		if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb) {
			waitForUpdatingControllersFromDb();
		}

		synchronized (ALL_ACTIVATED_CONTROLLERS) {
			return ControllersHelper.getControllerByUid(ALL_ACTIVATED_CONTROLLERS, uid);
		}
	}

	public LinkedHashSet<Controller> getControllersByIdentifiers(Collection<ControllerIdentifier> identifiers) {
		if (identifiers == null) {
			return new LinkedHashSet<>();
		}

		if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb) {
			waitForUpdatingControllersFromDb();
		}

		synchronized (ALL_ACTIVATED_CONTROLLERS) {
			return ControllersHelper.getControllersByIdentifiers(ALL_ACTIVATED_CONTROLLERS, identifiers);
		}
	}

	@Override
	public void addPendingFragmentTask(byte taskCode) {
		PENDING_FRAGMENT_TASK_CODES.add(taskCode);
	}

	/**
	 * Codes that are not fragment tasks are ignored. Only one occurrence is removed, since the
	 * same code may be pending more than once.
	 */
	private void removeTaskFromPendingFragmentTasks(byte taskCode, ControllerIdentifier controllerIdentifier) {
		if (!ControllerTaskHelper.isFragmentTask(taskCode)) {
			return;
		}

		synchronized (PENDING_FRAGMENT_TASK_CODES) {
			Byte codeToDelete = null;
			for (byte code : PENDING_FRAGMENT_TASK_CODES) {
				if (code == taskCode) {
					codeToDelete = code;
					break;
				}
			}

			if (codeToDelete != null) {
				// codeToDelete is a Byte, so this calls remove(Object). Passing the primitive byte
				// would call remove(int index) instead.
				PENDING_FRAGMENT_TASK_CODES.remove(codeToDelete);
			}

			// This fires whenever the list is empty and notification is enabled, even if nothing
			// was removed here.
			if (PENDING_FRAGMENT_TASK_CODES.size() == 0 && needNotifyOnFragmentTaskDone) {
				Control.getInstance().onFragmentTaskDone(controllerIdentifier);
			}
		}
	}

	/**
	 * Acts only when the SSID looks like a controller's and the BSSID differs from the MAC of the
	 * controller already recorded as connected.
	 */
	public void onConnectedToSomeControllerNetwork() {
		String ssid = ImWiFiManager.getInstance().getSsid();
		if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid)) {
			String bssid = ImWiFiManager.getInstance().getBssid();
			if (!this.getMacByControllerIdentifier(identifierOfConnectedController).equals(bssid)) {
				identifierOfConnectedController = getIdentifierOfControllerByMacOfActiveSystem(ImWiFiManager.getInstance().getBssid());
				// The identifier is reassigned first, because the cache cleanup and the handshake
				// retargeting below both use the new one.
				WIFI_LEVEL_IN_CONTROLLER_HOME_NETWORK.remove(identifierOfConnectedController);
				MESH_PATH.remove(identifierOfConnectedController);
				updateDataInCurrentHandshakesTasksIfNecessary();
			}
		}
	}

	/**
	 * Searches activated controllers first, then controllers waiting to be added to the active
	 * system. If neither has the MAC, the undefined identifier is returned.
	 */
	public ControllerIdentifier getIdentifierOfControllerByMacOfActiveSystem(String mac) {
		if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb) {
			waitForUpdatingControllersFromDb();
		}

		if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && !updatingControllersFromDb) {
			updateControllersFromDb();
		}

		ControllerIdentifier identifier;
		synchronized (ALL_ACTIVATED_CONTROLLERS) {
			identifier = ControllersHelper.getIdentifierOfControllerByMac(ALL_ACTIVATED_CONTROLLERS, activeSystemKey, mac);
		}

		if (identifier.isUndefined()) {
			synchronized (CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM) {
				identifier = ControllersHelper.getIdentifierOfControllerByMac(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, activeSystemKey, mac);
			}
		}

		return identifier;
	}

	public ArrayList<Controller> getControllersByMacOfAllSystem(String macOfController) {
		if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb) {
			waitForUpdatingControllersFromDb();
		}

		synchronized (ALL_ACTIVATED_CONTROLLERS) {
			return ControllersHelper.getControllersOfMac(ALL_ACTIVATED_CONTROLLERS, macOfController);
		}
	}

	public Controller getControllerOfSystemByMac(String mac, String systemKey) {
		if (ALL_ACTIVATED_CONTROLLERS.size() == 0 && updatingControllersFromDb) {
			waitForUpdatingControllersFromDb();
		}

		synchronized (ALL_ACTIVATED_CONTROLLERS) {
			return ControllersHelper.getControllerOfSystemByMac(ALL_ACTIVATED_CONTROLLERS, systemKey, mac);
		}
	}

	public Controller getControllerOfActiveSystemByMac(String mac) {
		return getControllerOfSystemByMac(mac, activeSystemKey);
	}

	public Controller getControllerOfActiveSystemForAddingByMac(String mac) {
		// Unlike the other MAC lookups, this one formats the MAC first and does not wait for the
		// database load.
		return ControllersHelper.getControllerOfSystemByMac(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, activeSystemKey, ControllersHelper.formatMac(mac));
	}

	// Keeps only the first pending handshake task, retargeted to the connected controller
	private void updateDataInCurrentHandshakesTasksIfNecessary() {
		boolean existNonDoneHandshakeTask = false;
		Set<ControllerTask> nonDoneHandshakeTasksToRemove = new HashSet<>();
		// Surplus tasks are collected and removed afterwards. CopyOnWriteArrayList iterates a
		// snapshot, so removals made during the loop would not be seen by it.
		for (ControllerTask task : TASKS_FOR_SEND_ENCRYPT_MODE) {
			if (task instanceof HandshakeTask && !task.isDone()) {
				if (existNonDoneHandshakeTask) {
					nonDoneHandshakeTasksToRemove.add(task);
				} else {
					existNonDoneHandshakeTask = true;
					// With no connected controller, the surviving task keeps its old target.
					if (!identifierOfConnectedController.isUndefined()) {
						((HandshakeTask) task).updateControllerIdentifierAndMac(identifierOfConnectedController, getMacByControllerIdentifier(identifierOfConnectedController));
					}
				}
			}
		}

		TASKS_FOR_SEND_ENCRYPT_MODE.removeAll(nonDoneHandshakeTasksToRemove);
	}

	@Override
	public void startImportMode(String recipientSsid, String recipientIp) {
		MivoLinLogWriter.getInstance().addLog("ControllersManager startImportMode() ssid = " + recipientSsid + ", ip = " + recipientIp);

		exportDataRecipientIp = Converter.getIpByteArrayFromString(recipientIp);

		DaemonThread daemonThread = new DaemonThread(new Runnable() {
			@Override
			public void run() {
				MivoLinLogWriter.getInstance().addLog("ControllersManager startImportMode() call setModeType(ModeType.EncryptExportImport)");
				setModeType(ModeType.EncryptExportImport);

				String currentSsid = ImWiFiManager.getInstance().getSsid();
				// An empty SSID or a controller SSID means there is no usable network yet, so the
				// other saved networks are enabled again.
				if (currentSsid.equals("") || ControllersSsidHelper.isSsidOfControllerWithAnyStatus(currentSsid)) {
					try {
						ImWiFiManager.enableAllNetworksExceptNetworkDevices();
					} catch (WiFiChangeStateException e) {
						MivoLinLogWriter.getInstance().addLog("ControllersManager startImportMode() WiFiChangeStateException = " + e);
						Control.getInstance().handleWiFiChangeStateException(e);
					}
				}

				// Reset before waiting so an earlier cancel does not end this wait.
				currentTaskCanceled.set(false);
				// wait up to 20 seconds for a network connection
				long endTime = System.currentTimeMillis() + 20000L;

				long currentTime = System.currentTimeMillis();
				// Polls every 50 ms for at most 20000 ms, which is about 400 checks. An interrupt
				// is only logged, and polling continues.
				while (ImWiFiManager.getInstance().getSsid().equals("") && endTime > currentTime && !currentTaskCanceled.get()) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					currentTime = System.currentTimeMillis();
				}

				// Only the SSID decides the outcome. After a cancel, export requests still start
				// if a network is present.
				if (ImWiFiManager.getInstance().getSsid().equals("")) {
					if (uiImportListener != null) {
						uiImportListener.onImportSourcesSearchingFailed();
					}
				} else {
					startSendingExportRequestsThread();
				}
			}
		});

		daemonThread.start();
	}

	@Override
	public void resetNotControllersSsids() {
		// The set is replaced, not cleared, so code holding the old reference keeps seeing the old
		// contents.
		notControllersSsids = new HashSet<>();
	}

	private int mPrevStatisticPacketNumber = -1;

	private Map<ControllerIdentifier, IStatisticsGetCallback> mStatisticsCallbacks = new HashMap<>();

	@Override
	public void getStatistics(final ControllerIdentifier controllerIdentifier, IStatisticsGetCallback callback) {
		MivoLinLogWriter.getInstance().addLog("ControllersManager getStatistics() controllerIdentifier = " + controllerIdentifier);

		mStatisticsCallbacks.put(controllerIdentifier, callback);

		final Controller controller = getControllerByIdentifier(controllerIdentifier);
		if (controller == null) {
			MivoLinLogWriter.getInstance().addLog("ControllersManager getStatistics() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);

			Control.getInstance().onStatisticsGotFailed(controllerIdentifier);
			return;
		}

		boolean connect = connectToControllerNetworkOrToHomeNetworkAndSendHandshake(controllerIdentifier, -17);
		if (!connect) {
			MivoLinLogWriter.getInstance().addLog("ControllersManager getStatistics() RETURN, connect == FALSE");

			Control.getInstance().onStatisticsGotFailed(controllerIdentifier);
			return;
		}

		// Unlike the two earlier exits, this one does not report a failure to Control.
		if (activeSystem == null) {
			gettingStatistics = false;
			MivoLinLogWriter.getInstance().addLog("ControllersManager getStatistics() RETURN, activeSystem == NULL");
			return;
		}

		// A request is sent only on the controller's network or the system's home network, or when
		// server UDP replaces MQTT. Otherwise nothing further happens here.
		if (isConnectedToControllerNetworkOrToSystemHomeNetwork(controller.getMAC()) || useServerUdpInsteadMqtt(controllerIdentifier)) {
			// Queues are cleared so the statistics requests are not behind other tasks. The packet
			// counter is reset to -1 before packet 0 is requested.
			clearAllTasksQueues();
			gettingStatistics = true;
			mPrevStatisticPacketNumber = -1;
			sendStatisticsRequest(controller, 0);
		}
	}

	/**
	 * Without a key, no task is queued and nothing is reported.
	 */
	private void sendStatisticsRequest(Controller controller, int packetNumber) {
		SecretKey key = getSecretKeyOfActiveSystem();
		if (key == null) {
			return;
		}
		StatisticsTask task = new StatisticsTask(controller.getIdentifier(), controller.getMAC(), packetNumber, key);

		TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
	}

	@Override
	public void activateChannelFromUi(ControllerIdentifier controllerIdentifier, int channel) {
		MivoLinLogWriter.getInstance().addLog("ControllersManager activateChannelFromUi() controllerIdentifier = " + controllerIdentifier + ", channelNumber = " + channel);
		// The channel is narrowed to a byte. Values above 127 wrap, for example 200 becomes -56.
		byte[] channelsToActivate = new byte[]{(byte) channel};
		boolean activateFromUi = true;
		boolean clearAddedToActiveSystem = true;
		// Stored group data for this controller is sent along with the single channel, with the
		// Standard console group type.
		byte[] fullGroupNumbersToActivate = getStoredDataOfGroupsNumbersAndChannelsTypeAndChannelsAdded(controllerIdentifier);
		byte[] typesOfGroupsToActivate = getStoredDataOfTypesOfChannelsGroups(controllerIdentifier);
		ChannelsGroupType typeOfActiveConsoleGroup = ChannelsGroupType.Standard;
		sendChannelActivationCommand(controllerIdentifier, channelsToActivate, activateFromUi, clearAddedToActiveSystem, fullGroupNumbersToActivate, typesOfGroupsToActivate, typeOfActiveConsoleGroup);
	}

	@Override
	public void activateConsoleWithPrevParamsFromUi(ChannelsGroup channelsGroup) {
		// false reuses the group's previous parameters; activateConsoleWithNewParamsFromUi passes
		// true.
		activateConsoleFromUi(channelsGroup, false);
	}

	@Override
	public void activateConsoleWithNewParamsFromUi(ChannelsGroup channelsGroup) {
		activateConsoleFromUi(channelsGroup, true);
	}

}
