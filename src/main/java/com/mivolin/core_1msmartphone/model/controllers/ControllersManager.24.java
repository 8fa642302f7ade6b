package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.KeySettingTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupManager;
import com.mivolin.core_1msmartphone.utils.ResourceUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.crypto.SecretKey;

public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener, IDirectControlListener, ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener, ModelListener {
    private Controller activeController;
    private ControllersSystem_v2 activeSystem;
    /**
     * Cleared whenever the home network of the active system changes in encrypt mode.
     */
    private final ConcurrentHashMap<ControllerIdentifier, Integer> UDP_PACKET_IDS_BY_IDS_IN_DB = new ConcurrentHashMap<>();
    private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_DECRYPT_MODE = new CopyOnWriteArrayList<>();
    /**
     * Not thread-safe on its own; it is only touched inside synchronized blocks on the map.
     */
    private final Map<ControllerIdentifier, byte[]> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK = new HashMap<>();
    private String activeSystemKey = "";
    private Set<String> controllersMacsSetKey = new HashSet<>();
    private String homeNetworkSsid = "";
    /**
     * Cleared before each reset wait, and set to true when a reset is confirmed. A zero MAC also
     * sets it directly.
     */
    private boolean controllerReset = false;
    /**
     * Set whenever cached network info is cleared, meaning a fresh WiFi scan is expected.
     */
    private boolean needWaitWiFiScan = false;
    private Context context = AppCore.getContext();
    private final DirectControlMode MODE;

    @Override
    public void onSystemHomeNetworkDataChanged(final String key) {
        // Only a change to the currently active system matters here. Any other key just closes the
        // dialog.
        if (this.activeSystem == null || !this.activeSystemKey.equals(key)) {
            Control.getInstance().stopDialog();
            return;
        }
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(key);
        if (system == null) {
            Control.getInstance().stopDialog();
            return;
        }
        // A system with no controllers still gets its data refreshed below; only the dialog is
        // closed early.
        if (system.getControllersMac().size() == 0) {
            Control.getInstance().stopDialog();
        }
        Control.getInstance().onHomeNetworkDataChanged();
        this.activeSystem = system;
        // The key and SSID are re-read from the updated system because the home network data has
        // just changed.
        this.activeSystemKey = getKeyOfActiveSystem();
        this.homeNetworkSsid = getHomeNetworkSsidOfActiveSystem();
        // Only encrypt mode needs network work. Every other mode ends by closing the dialog.
        if (this.MODE != null && this.MODE.getType() == ModeType.EncryptControlling) {
            // Packet IDs and cached network info belong to the old home network, so they are
            // dropped before any new status request.
            this.UDP_PACKET_IDS_BY_IDS_IN_DB.clear();
            ImWiFiManager.getInstance().clearNetsInfo();
            this.needWaitWiFiScan = true;
            // Runs on a daemon thread so the SSID checks and status requests do not block the
            // caller. In this branch the dialog is not closed here.
            new DaemonThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When the phone is not on the home network, the mode drops to Undefined
                        // first. It is then set back to EncryptControlling in both branches below.
                        if (!ImWiFiManager.getInstance().getSsid().equals(ControllersManager.this.getHomeNetworkSsidOfActiveSystem())) {
                            MivoLinLogWriter.getInstance().addLog("ControllersManager onSystemHomeNetworkDataChanged() call setModeType(ModeType.Undefined)");
                            ControllersManager.this.setModeType(ModeType.Undefined);
                        }
                        // An empty SSID means the system has no home network. All remembered
                        // home-network IPs are dropped, and status is requested from every active
                        // controller of the system.
                        if (ControllersManager.this.getHomeNetworkSsidOfActiveSystem().equals("")) {
                            MivoLinLogWriter.getInstance().addLog("ControllersManager onSystemHomeNetworkDataChanged() 1 call setModeType(ModeType.EncryptControlling)");
                            ControllersManager.this.setModeType(ModeType.EncryptControlling);
                            // The IP map is a plain HashMap, so every access locks on the map
                            // itself.
                            synchronized (ControllersManager.this.IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
                                ControllersManager.this.IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.clear();
                            }
                            LinkedHashSet<Controller> activeControllersOfActiveSystem = null;
                            // Filtered under the same lock that removeController and
                            // removeControllers hold while removing entries.
                            synchronized (ControllersManager.this.ALL_ACTIVATED_CONTROLLERS) {
                                activeControllersOfActiveSystem = ControllersHelper.getControllersOfSystemBySystemKey(ControllersManager.this.ALL_ACTIVATED_CONTROLLERS, ControllersManager.this.activeSystemKey);
                            }
                            ControllersManager.this.getControllersStatus(activeControllersOfActiveSystem);
                        } else {
                            ImWiFiManager.getInstance().clearNetsInfo();
                            ControllersManager.this.needWaitWiFiScan = true;
                            MivoLinLogWriter.getInstance().addLog("ControllersManager onSystemHomeNetworkDataChanged() 2 call setModeType(ModeType.EncryptControlling)");
                            ControllersManager.this.setModeType(ModeType.EncryptControlling);
                            // If the active controller's own WiFi is visible, only that controller
                            // is asked. Otherwise the home network is scanned for controllers.
                            if (ControllersManager.this.activeController != null && ControllersManager.this.isWiFiOfControllerAvailable(ControllersManager.this.activeController.getIdentifier())) {
                                ControllersManager.this.getControllerStatus(ControllersManager.this.activeController.getIdentifier());
                            } else {
                                ControllersManager.this.scanAvailableControllersInHomeNetwork(ControllersManager.this.getHomeNetworkSsidOfActiveSystem());
                            }
                            // Off the home network the stored IPs cannot be used, so they are
                            // cleared and every active controller of the system is asked for
                            // status.
                            if (!ImWiFiManager.getInstance().getSsid().equals(ControllersManager.this.getHomeNetworkSsidOfActiveSystem())) {
                                synchronized (ControllersManager.this.IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK) {
                                    ControllersManager.this.IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.clear();
                                }
                                LinkedHashSet<Controller> activeControllersOfActiveSystem2 = null;
                                synchronized (ControllersManager.this.ALL_ACTIVATED_CONTROLLERS) {
                                    activeControllersOfActiveSystem2 = ControllersHelper.getControllersOfSystemBySystemKey(ControllersManager.this.ALL_ACTIVATED_CONTROLLERS, ControllersManager.this.activeSystemKey);
                                }
                                ControllersManager.this.getControllersStatus(activeControllersOfActiveSystem2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MivoLinLogWriter.getInstance().addLog("ControllersManager onSystemHomeNetworkDataChanged() Thread, Exception = " + e);
                    }
                }
            }).start();
            return;
        }
        Control.getInstance().stopDialog();
    }

    @Override
    public void updateActiveSystem(final ControllersSystem_v2 system) {
        onActiveSystemChanged(system);
    }

    @Override
    public void onRemoveControllersFromSystem(ControllersSystem_v2 systemOfControllers, Collection<ControllerIdentifier> identifiers) {
        Control.getInstance().onControllersRemovingFromSystemStarted(identifiers);
        MivoLinLogWriter.getInstance().addLog("ControllersManager onRemoveControllersFromSystem() call setModeType(ModeType.EncryptControlling)");
        setModeType(ModeType.EncryptControlling);
        // Starts a new MAC set for this removal run. Each key-setting call below adds the
        // formatted MAC of its controller.
        this.controllersMacsSetKey = new HashSet();
        final Set<ControllerIdentifier> controllerIdentifiersWhichWillNotResetted = new HashSet();
        if (ControllersPermissionsHelper.isAddRemoveControllersPermission(systemOfControllers.getPermissions())) {
            // Iterates over a copy, so changes made to the caller's collection during removal do
            // not affect the loop.
            for (final ControllerIdentifier controllerIdentifier : new HashSet<>(identifiers)) {
                // Cleared before each identifier so that a confirmation left over from the
                // previous controller is not counted for this one.
                this.controllerReset = false;
                Controller tmpController = getControllerByIdentifier(controllerIdentifier);
                // A zero MAC means the controller counts as already reset
                if (tmpController == null || !tmpController.getMAC().equals("00:00:00:00:00:00")) {
                    new DaemonThread(new Runnable() {
                        @Override
                        public void run() {
                            ControllersManager.this.resetController(systemOfControllers, controllerIdentifier);
                        }
                    }).start();
                    // Blocks the calling thread until the reset started just above is confirmed or
                    // 1.5 s pass. Controllers are handled one after another, so removing three
                    // unconfirmed controllers can hold this thread for about 4.5 s.
                    waitingResetController();
                } else {
                    this.controllerReset = true;
                }
                // Unconfirmed controllers stay in the system and are reported back as not reset.
                // Confirmed ones are removed one at a time.
                if (this.controllerReset) {
                    removeControllers(systemOfControllers.getKey(), Collections.singleton(controllerIdentifier));
                } else {
                    controllerIdentifiersWhichWillNotResetted.add(controllerIdentifier);
                }
            }
        }
        // Keeps the caller's order. Anything not listed as unreset is reported as successfully
        // reset.
        Set<ControllerIdentifier> controllerIdentifiersSuccessfullyResetted = new LinkedHashSet(identifiers);
        controllerIdentifiersSuccessfullyResetted.removeAll(controllerIdentifiersWhichWillNotResetted);
        Control.getInstance().onControllersRemovingFromSystemFinished(controllerIdentifiersSuccessfullyResetted, controllerIdentifiersWhichWillNotResetted);
    }

    private void resetController(ControllersSystem_v2 systemOfControllers, ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager resetController() controllerIdentifier = " + controllerIdentifier);
        // A null key marks the task as a reset; setKeyForController sets controllerResetted from
        // it.
        setKeyForController(systemOfControllers, controllerIdentifier, null);
    }

    // Waits up to 1.5 s until the controller reset is confirmed
    private void waitingResetController() {
        long finishTime = System.currentTimeMillis() + 1500;
        // Polls every 50 ms, so about 30 checks at most. The loop ends as soon as controllerReset
        // turns true. An interrupt is only printed and does not end the wait early.
        for (long currentTime = System.currentTimeMillis(); !this.controllerReset && finishTime > currentTime; currentTime = System.currentTimeMillis()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A controller may be in several systems. Its database entry, sequence entry and activated
     * entry are removed only after no system lists its MAC any more.
     */
    private void removeController(ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager removeController() controllerIdentifier = " + controllerIdentifier);
        Controller tmpController = getControllerByIdentifier(controllerIdentifier);
        MivoLinLogWriter.getInstance().addLog("ControllersManager removeController() tmpController = " + (tmpController == null ? "NULL" : tmpController.getMAC()));
        if (tmpController != null) {
            ControllersSystem_v2 systemOfController = ControllersSystemsManager.getInstance().getSystemOfController(controllerIdentifier);
            String systemKeyOfController = systemOfController == null ? "" : systemOfController.getKey();
            String controllerMac = getMacByControllerIdentifier(controllerIdentifier);
            MivoLinLogWriter.getInstance().addLog("ControllersManager removeController() controllerMac = " + controllerMac);
            ControllersSystemsManager.getInstance().onRemovedController(systemOfController, controllerMac);
            if (this.activeSystem != null) {
                // Re-read by key so that activeSystem reflects the controller just removed.
                this.activeSystem = ControllersSystemsManager.getInstance().getSystemByKey(this.activeSystem.getKey());
            }
            String imageName = tmpController.getImage();
            removeControllerImage(imageName);
            // Shared MACs keep their data. Only the mapping to this system is dropped above.
            if (!ControllersSystemsManager.getInstance().isAnySystemContainsController(controllerMac)) {
                Set<ControllerIdentifier> controllerIdentifiers = new HashSet<>();
                controllerIdentifiers.add(controllerIdentifier);
                removeControllersFromSequence(systemKeyOfController, controllerIdentifiers);
                MivoLinLogWriter.getInstance().addLog("ControllersManager removeController() call removeControllersFromDb() for controllersIdentifiers.size = " + controllerIdentifiers.size());
                removeControllersFromDb(controllerIdentifiers);
                synchronized (this.ALL_ACTIVATED_CONTROLLERS) {
                    Controller controller = ControllersHelper.getControllerByIdentifier(this.ALL_ACTIVATED_CONTROLLERS, controllerIdentifier);
                    if (controller != null) {
                        MivoLinLogWriter.getInstance().addLog("ControllersManager removeController() ALL_ACTIVATED_CONTROLLERS remove controller1 = " + controller.getIdentifier());
                        this.ALL_ACTIVATED_CONTROLLERS.remove(controller);
                    }
                }
                for (ControllersSystem_v2 controllersSystem : ControllersSystemsManager.getInstance().getAllSystems()) {
                    if (controllersSystem != null && controllersSystem.getControllersMac().contains(controllerMac)) {
                        controllersSystem.removeControllerMac(controllerMac);
                    }
                }
            }
            removeControllerIdentifiersFromPreferences(controllerIdentifier);
            MivoLinLogWriter.getInstance().addLog("ControllersManager removeController() call verifyControlGroupsOfSystem()");
            verifyControlGroupsOfSystem(systemOfController);
            ImWiFiManager.removeControllersNetworksFromStoredAtDevice(controllerMac);
            MivoLinLogWriter.getInstance().addLog("ControllersManager removeController() finish");
        }
    }

    private void removeControllerImage(String imageName) {
        // An empty name means the controller has no image. Icons still used by another controller
        // are kept.
        if (!imageName.equals("") && !isMoreThanOneControllerUseIcon(imageName)) {
            ResourceUtils.removeImage(context, imageName);
        }
    }

    private void removeControllerIdentifiersFromPreferences(ControllerIdentifier controllerIdentifier) {
        String systemKey = controllerIdentifier.systemKey;
        // Any "last active" pointer to the removed controller is reset to undefined, so it is
        // never restored later.
        if (PreferencesHelper.getIdentifierOfLastActiveController(systemKey).equals(controllerIdentifier)) {
            PreferencesHelper.setIdentifierOfLastActiveController(systemKey, ControllerIdentifierUtils.createUndefined());
        }
        for (String visualGroupKey : VisualGroupManager.getInstance().getKeysOfVisualGroupsOfSystem(systemKey)) {
            if (PreferencesHelper.getIdentifierOfLastActiveControllerOfVisualGroup(systemKey, visualGroupKey).equals(controllerIdentifier)) {
                PreferencesHelper.setIdentifierOfLastActiveControllerOfVisualGroup(systemKey, visualGroupKey, ControllerIdentifierUtils.createUndefined());
            }
        }
    }

    @Override
    public synchronized void removeControllers(String systemKey, Collection<ControllerIdentifier> controllersIdentifiers) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager removeControllers() call removeControllersFromDb() for controllerIdentifiers.size = " + controllersIdentifiers.size());
        if (controllersIdentifiers.size() == 0) {
            return;
        }
        removeControllersFromSequence(systemKey, controllersIdentifiers);
        removeControllersFromDb(controllersIdentifiers);
        for (ControllerIdentifier curIdentifier : new HashSet<>(controllersIdentifiers)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager removeControllers() curIdentifier = " + curIdentifier);
            Controller tmpController = getControllerByIdentifier(curIdentifier);
            if (tmpController != null) {
                removeControllerImage(tmpController.getImage());
                String mac = tmpController.getMAC();
                ControllersSystemsManager.getInstance().onRemovedController(this.activeSystem, mac);
                synchronized (this.ALL_ACTIVATED_CONTROLLERS) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager removeController() ALL_ACTIVATED_CONTROLLERS remove tmpController = " + tmpController.getIdentifier());
                    this.ALL_ACTIVATED_CONTROLLERS.remove(tmpController);
                }
                // Equivalent to: the active controller is the one being removed.
                if (!(this.activeController == null || !this.activeController.getIdentifier().equals(curIdentifier))) {
                    this.activeController = null;
                }
                ImWiFiManager.removeControllersNetworksFromStoredAtDevice(mac);
            }
        }
        // Key and SSID are re-read because the stored system changed while controllers were
        // removed.
        if (this.activeSystem != null) {
            this.activeSystem = ControllersSystemsManager.getInstance().getSystemByKey(this.activeSystem.getKey());
            this.activeSystemKey = getKeyOfActiveSystem();
            this.homeNetworkSsid = getHomeNetworkSsidOfActiveSystem();
        }
        verifyControlGroupsOfSystem(this.activeSystem);
        ControllersSystemsManager.getInstance().onRemovedControllers(this.activeSystem, getMacsOfControllers(controllersIdentifiers));
        // Decrypt mode gets no finish notification from this method.
        if (this.MODE.getType() != ModeType.Decrypt) {
            Control.getInstance().onControllersRemovingFromSystemFinished(controllersIdentifiers, new HashSet<>());
        }
    }

    /**
     * Controllers without a known MAC are skipped. Order is kept and duplicate MACs collapse into
     * one entry.
     */
    private LinkedHashSet<String> getMacsOfControllers(Collection<ControllerIdentifier> controllerIdentifiers) {
        LinkedHashSet<String> macs = new LinkedHashSet<>();
        for (ControllerIdentifier controllerIdentifier : controllerIdentifiers) {
            String curMac = getMacByControllerIdentifier(controllerIdentifier);
            if (!curMac.equals("")) {
                macs.add(curMac);
            }
        }
        return macs;
    }

    /**
     * In encrypt mode the controller must already be known. Otherwise it is looked up among
     * controllers being added to the active system. Returns with no task if the controller is not
     * found.
     */
    private void setKeyForController(ControllersSystem_v2 systemOfController, ControllerIdentifier controllerIdentifier, final SecretKey key) {
        Controller controller;
        final boolean isEncryptMode = this.MODE.getType() == ModeType.EncryptControlling;
        if (isEncryptMode) {
            controller = getControllerByIdentifier(controllerIdentifier);
        } else {
            controller = getControllerForAddingToActiveSystem(controllerIdentifier);
        }
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager setKeyForController() RETURN, controller == NULL");
            return;
        }
        this.controllersMacsSetKey.add(ControllersHelper.formatMac(controller.getMAC()));
        // Only encrypt mode sends the system's secret key with the task.
        SecretKey secretKeyOfSystemOfController = isEncryptMode ? systemOfController.getSecretKey() : null;
        if (!isEncryptMode) {
            getControllerStatus(controllerIdentifier);
        }
        String controllerMac = getMacByControllerIdentifier(controllerIdentifier);
        // The firmware version decides whether the task uses 16-byte controller identifiers.
        boolean firmwareWithControllerIdentifier16Bytes = FirmwareHelper.isFirmwareWithControllerIdentifier16Bytes(controller.getFirmwareVersion());
        boolean controllerResetted = false;
        if (key == null) {
            controllerResetted = true;
        }
        KeySettingTask task = new KeySettingTask(controllerIdentifier, controllerMac, controllerIdentifier, key, isEncryptMode, secretKeyOfSystemOfController, systemOfController.getHomeNetworkSsid(), systemOfController.getHomeNetworkPassword(), firmwareWithControllerIdentifier16Bytes, controller.getSystemKey(), controllerResetted);
        // Encrypt mode queues tasks. Decrypt mode keeps only the newest task, so an earlier
        // pending one is replaced.
        if (isEncryptMode) {
            this.TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
        } else {
            this.TASKS_FOR_SEND_DECRYPT_MODE.clear();
            this.TASKS_FOR_SEND_DECRYPT_MODE.add(task);
        }
    }

    /**
     * Same as setKeyForController, but the controller also receives a new identifier. The old
     * identifier is used to find it and its MAC.
     */
    private void setKeyAndNewIdentifierForController(ControllerIdentifier oldControllerIdentifier, ControllersSystem_v2 systemOfController, ControllerIdentifier newControllerIdentifier, final SecretKey key) {
        boolean isEncryptMode = true;
        Controller controller;
        if (this.MODE.getType() != ModeType.EncryptControlling) {
            isEncryptMode = false;
        }
        if (isEncryptMode) {
            controller = getControllerByIdentifier(oldControllerIdentifier);
        } else {
            controller = getControllerForAddingToActiveSystem(oldControllerIdentifier);
        }
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager setKeyAndNewIdentifierForController() RETURN, controller == NULL");
            return;
        }
        this.controllersMacsSetKey.add(ControllersHelper.formatMac(controller.getMAC()));
        SecretKey secretKeyOfSystemOfController = isEncryptMode ? systemOfController.getSecretKey() : null;
        if (!isEncryptMode) {
            getControllerStatus(oldControllerIdentifier);
        }
        String controllerMac = getMacByControllerIdentifier(oldControllerIdentifier);
        // Always uses 16-byte identifiers, regardless of firmware. A null key marks the task as a
        // reset.
        KeySettingTask task = new KeySettingTask(oldControllerIdentifier, controllerMac, newControllerIdentifier, key, isEncryptMode, secretKeyOfSystemOfController, systemOfController.getHomeNetworkSsid(), systemOfController.getHomeNetworkPassword(), true, controller.getSystemKey(), key == null);
        if (isEncryptMode) {
            this.TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
        } else {
            this.TASKS_FOR_SEND_DECRYPT_MODE.clear();
            this.TASKS_FOR_SEND_DECRYPT_MODE.add(task);
        }
    }

    public DirectControlMode getMode() {
        return this.MODE;
    }

}
