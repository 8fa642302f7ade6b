package com.mivolin.core_1msmartphone.model.controllers;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersLabelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareUpdater;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZoneManager;
import com.mivolin.core_1msmartphone.model.controllers.hardware.HardwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the controllers of the active system and responds to WiFi scans, UDP data, parameter
 * changes, system changes and direct-control mode changes. Firmware update events are passed on to
 * Control.
 */
public class ControllersManager implements  WiFiScanListener,
                                            ReceivingUDPDataListener,
                                            ControllerParametersListener,
                                            IDirectControlListener,
                                            ControllersSystemListener,
                                            DirectControlModeListener,
                                            ControlGroupChannelsListener,
                                            ModelListener
{
    private ControllersSystem_v2 activeSystem;
    private boolean configGetting;
    private boolean configUploading;
    private boolean firmwareUpdating;
    private boolean gettingStatistics;

    /**
     * Controllers of all systems that have been activated. The copy-on-write set lets callers
     * iterate while others add or remove.
     */
    private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();

    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<>();

    /**
     * "" means no active system key is set.
     */
    private String activeSystemKey = "";
    /**
     * "" means no home network is stored. canSendUdpMultipleTask depends on this.
     */
    private String homeNetworkSsid = "";
    /**
     * Starts undefined until the user picks a controller for direct connection.
     */
    private ControllerIdentifier identifierOfControllerForDirectConnectionFromUser = ControllerIdentifierUtils.createUndefined();

    /**
     * Set while controllers are being loaded from the database. getLabelOfChannel checks it so it
     * does not start a second load.
     */
    private boolean updatingControllersFromDb = false;
    private Controller controllerForReactivation = null;

    private final DirectControlMode MODE;

    /**
     * Узнаём аппаратную версию контроллера, берём оттуда версию, делаем из неё символ
     */
    public String getHardwareOfControllerForSsidByMac(String mac){
        // Prefers the controller in the active system. Otherwise it takes the first match from any
        // system, because the same MAC can be registered in several systems.
        Controller controller = getControllerOfActiveSystemByMac(mac);

        if (controller == null){
            ArrayList<Controller> controllersBySystem = getControllersByMacOfAllSystem(mac);
            controller = controllersBySystem.size() == 0 ? null : controllersBySystem.iterator().next();
        }

        if (controller == null)
            return "";

        String hardware = "";

        // The hardware symbol is added only for firmware whose SSID carries it and when the type
        // is known. In every other case the result is "", as it is for an unknown MAC.
        if(FirmwareHelper.isFirmwareWithSsidWithHardware(controller.getFirmwareVersion()) && controller.getType() != null){
            int hw = controller.getType().getHardwareVersion();
            hardware = HardwareHelper.convertHardwareToStringForSsid(hw);
        }

        return hardware;
    }

    public void setIdentifierForDirectConnectionFromUser(ControllerIdentifier identifierOfControllerForDirectConnectionFromUser) {
        this.identifierOfControllerForDirectConnectionFromUser = identifierOfControllerForDirectConnectionFromUser;
    }

    public void setDefaultNamesOfChannels_RfPalette(ControllerIdentifier controllerIdentifier, ArrayList<Integer> channelNumbers, ChannelsGroupType channelsGroupType) {
        Controller controller = this.getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return;

        LinkedHashMap<Integer, String> mapDefaultChannelNames = ChannelsGroupHelper.getDefaultNamesByChannelsNumbers(channelNumbers, channelsGroupType);

        ChannelsHelper.setChannelsNames(controller.getChannels(), mapDefaultChannelNames);

        // Saves the controller and also refreshes the in-memory copy, so the new channel names are
        // seen without a reload.
        this.storeControllerAndUpdateCollectionLocalVariable(controller);
    }

    public String getSignatureForNotificationOfController(ControllerIdentifier identifier) {
        // A null identifier, an unknown controller or one with no system key all give "".
        if(identifier == null) return "";

        Controller controller = this.getControllerByIdentifier(identifier);

        if(controller == null || controller.getSystemKey() == null)
            return "";

        ControllersSystemsManager systemsManager = ControllersSystemsManager.getInstance();
        String systemName = systemsManager.getNameOfSystem(controller.getSystemKey());

        return ControllersLabelsHelper.createSignatureForNotification(controller.getAlias(), systemName);
    }

    public void clearControllerForReactivaion() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager clearControllerForReactivaion() ");

        // After this, no controller is waiting to be reactivated.
        this.controllerForReactivation = null;
    }

    public void activateNewControllerInsteadOldController(ControllerIdentifier identifierOfOldController, ControllerIdentifier identifierOfNewController) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager activateNewControllerInsteadOldController() identifierOfOldController = "
                + identifierOfOldController
                + ", identifierOfNewController = "
                + identifierOfNewController);

        ControllersSystem_v2 system = this.activeSystem;
        // Reuses the active system's secret key, so the new controller is keyed into the same
        // system as the one it replaces. activeSystem must be set before this is called.
        this.setKeyAndNewIdentifierForController(identifierOfNewController, system, identifierOfOldController, system.getSecretKey());
    }

    public String createNotificationTitleByActualAliasOfControllerAndSystemName_ControllerKey(String controllerKey, String defaultTitle) {
        try {
            // Any failure, or an empty title, falls back to defaultTitle, so a notification always
            // gets some title.
            String title = getInstance().getTitleForNotification_ControllerKey(controllerKey);
            if (!title.equals("")) return title;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendNotification() Exception = " + e);
        }

        return defaultTitle;
    }

    private String getTitleForNotification_ControllerKey(String controllerKey) {
        ControllerIdentifier identifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerKey);
        // A key that does not decode to an identifier gives "", and the caller treats that as no
        // title.
        if (ControllerIdentifierUtils.isUndefinedIdentifier(identifier)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getTitleForNotification_ControllerKey() RETURN, controllerIdentifier UNDEFINED" +
                    ", controllerKey = " + controllerKey);
            return "";
        }

        Controller controller = getControllerByIdentifier(identifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getTitleForNotification_ControllerKey() RETURN, controller == NULL" +
                    ", controllerKey = " + controllerKey +
                    ", controllerIdentifier = " + identifier);
            return "";
        }

        ControllersSystemsManager systemsManager = ControllersSystemsManager.getInstance();
        String systemName = systemsManager.getSystemName(controller.getSystemKey());
        String title = ControllersLabelsHelper.createSignatureForNotification(controller.getAlias(), systemName);

        return title;
    }

    public String createNotificationTitleByActualAliasOfControllerAndSystemName_ControllerUid(String controllerUidStr, String defaultTitle) {
        try {
            // Any failure, or an empty title, falls back to defaultTitle, so a notification always
            // gets some title.
            String title = getInstance().getTitleForNotification_ControllerUid(controllerUidStr);
            if (!title.equals("")) return title;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendNotification() Exception = " + e);
        }

        return defaultTitle;
    }

    private String getTitleForNotification_ControllerUid(String controllerUidStr) {
        ControllerIdentifier identifier = getControllerIdentifierByDeviceUid(controllerUidStr);
        if (ControllerIdentifierUtils.isUndefinedIdentifier(identifier)) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getTitleForNotification_ControllerUid() RETURN, controllerIdentifier UNDEFINED" +
                    ", controllerUidStr = " + controllerUidStr);
            return "";
        }

        Controller controller = getControllerByIdentifier(identifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getTitleForNotification_ControllerUid() RETURN, controller == NULL" +
                    ", controllerUidStr = " + controllerUidStr +
                    ", controllerIdentifier = " + identifier);
            return "";
        }

        ControllersSystemsManager systemsManager = ControllersSystemsManager.getInstance();
        String systemName = systemsManager.getSystemName(controller.getSystemKey());
        String title = ControllersLabelsHelper.createSignatureForNotification(controller.getAlias(), systemName);

        return title;
    }

    /**
     * Never returns null. A hex string that fails to parse, an unknown UID or any exception gives
     * an undefined identifier, and callers test for that with isUndefinedIdentifier.
     */
    public ControllerIdentifier getControllerIdentifierByDeviceUid(String deviceUidStr) {
        ControllerIdentifier identifier;
        try {
            byte[] deviceUid = Converter.getByteArrayFromHexString(deviceUidStr);
            ControllerUid controllerUid = new ControllerUid(deviceUid);
            Controller controller = getInstance().getControllerByUid(controllerUid);
            if (controller == null)
                MivoLinLogWriter.getInstance().addLog("ControllersManager getSystemKeyByDeviceId() controller = NULL, deviceUidStr = " + deviceUidStr);
            identifier = controller == null ? ControllerIdentifierUtils.createUndefined() : controller.getIdentifier();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getSystemKeyByDeviceId() deviceUidStr = " + deviceUidStr + ", Exception = " + e);
            identifier = ControllerIdentifierUtils.createUndefined();
        }
        return identifier;
    }

    public void setNeedRemoveWiFiOfControllerAfterAppExit(ControllerIdentifier identifier, boolean need) {
        Controller controller = this.getControllerByIdentifier(identifier);
        if(controller == null) return;

        controller.setNeedRemoveWifiOfThisControllerAtPhoneAfterAppExit(need);

        // The flag is saved so it is still there when the app exits and the WiFi cleanup runs.
        this.storeControllerInDb(controller);
    }

    public boolean needRemoveWifiOfController(String ssid){
        String mac = ControllersSsidHelper.getControllerMacBySsid(ssid);

        // An SSID that yields no MAC is not one of our controllers, so its WiFi may be removed.
        if (mac.equals("")) return true;

        ArrayList<Controller> controllers = getControllersByMacOfAllSystem(mac);

        // One controller with this MAC, in any system, that must keep the WiFi is enough to keep
        // it. An empty list returns true.
        for (Controller controller : controllers) {
            if (!controller.needRemoveWifiOfThisControllerAtPhoneAfterAppExit())
                return false;
        }

        return true;
    }

    public boolean canUpdateFirmware(ControllerIdentifier identifier) {
        Controller controller = getInstance().getControllerByIdentifier(identifier);
        if(controller == null) return false;

        String versionCurrent = FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion());
        String versionAvailable = FirmwareHelper.getAvailableFirmwareVersion(controller.getType());

        // Both must hold. The controller must be reachable for multi-packet UDP, and the available
        // firmware must be newer than the installed one.
        if(this.canSendUdpMultipleTask(identifier) && FirmwareHelper.isAvailableVersionNewerThanCurrent(versionAvailable, versionCurrent))
            return true;

        return false;
    }

    public boolean canSendUdpMultipleTask(ControllerIdentifier identifier) {
        Controller controller = getInstance().getControllerByIdentifier(identifier);
        if (controller == null) return false;

        String currentSsid = ImWiFiManager.getInstance().getSsid();
        String soughtSsidByMac = ControllersSsidHelper.getControllerSsidForActivatedControllerByMac_DEVICE1M(controller.getMAC(), HardwareHelper.convertHardwareToString(controller.getType().getHardwareVersion()));

        // Only an active controller qualifies. The checks run from cheapest to broadest: the phone
        // is on the stored home network, or there is no home network and the phone is on this
        // controller's own SSID, or the current SSID belongs to this activated controller by MAC,
        // or some network is up and traffic goes through the server or the stored connection type
        // is HomeNetwork.
        if(this.isControllerActive(identifier)) {
            // An empty homeNetworkSsid means no home network is stored. It then falls back to
            // matching the SSID derived from the controller's MAC and hardware.
            if (!this.homeNetworkSsid.equals("") && currentSsid.equals(this.homeNetworkSsid))
                return true;
            else if (this.homeNetworkSsid.equals("") && currentSsid.equals(soughtSsidByMac))
                return true;
            else if (ControllersSsidHelper.isSsidOfActivatedController(controller.getMAC(), currentSsid))
                return true;
            else if (NetworkManager.checkNetwork(AppCore.getContext()) != NetState.Disabled && (this.useServerUdpInsteadMqtt(identifier) ||
                    ConnectorHelper.getStoredConnectionType(controller.getSystemKey()) == ConnectionType.HomeNetwork))
                return true;
        }
        return false;
    }

    private void createGuardZonesIfNecessary(Controller controller) {
        GuardZoneManager.getInstance().createGuardZonesIfNecessary(controller);
    }

    public boolean isMeshTaskDirectConnect() {
        // True while any one of the four direct-connection operations is in progress.
        return configGetting || configUploading || gettingStatistics || firmwareUpdating;
    }

    private void notifyUserParamsChangedIfNecessary(Controller controller, Map<Integer, Integer> oldValuesNewValuesMap) {
        String text = ControllersHelper.getTextForNotifyUserParamsChangedIfNecessary(controller, oldValuesNewValuesMap);
        if(!text.equals("")){
            MivoLinLogWriter.getInstance().addLog("ControllersManager notifyUserParamsChangedIfNecessary() controller = "
                    + controller.getAlias()
                    + ", mac = "
                    + controller.getMAC()
                    + ", id = "
                    + controller.getIdentifier()
                    + ", text = "
                    + text);
            Control.getInstance().notifyUserParamsChanged(text);
        }
    }

    public boolean canIgnoreModeForSceanrios(ControllerIdentifier identifier){
        Controller controller = this.getControllerByIdentifier(identifier);
        if(controller == null) return false;

        return ControllersHelper.canIgnoreModeForSceanrios(controller);
    }

    public Set<Byte> getAllModesOfController(ControllerIdentifier identifier){
        Controller controller = this.getControllerByIdentifier(identifier);
        if(controller == null) return new LinkedHashSet<>();

        return ControllersHelper.getAllModesOfController(controller);
    }

    private void setChannelsActiveIfNecessary(Controller controller) {
        this.setChannelsActiveIfNecessary_RfIrTemperature(controller);
    }

    /**
     * The channel value is taken as the truth. The stored parameter is rewritten only when the two
     * disagree, and only then is the controller saved and listeners told. No temperature channel,
     * or a null helper, means nothing happens.
     */
    private void setChannelsActiveIfNecessary_RfIrTemperature(Controller controller) {
        ControllerHelperRfIrBase rfIrHelper = controller.getRfIrHelper();
        if(rfIrHelper != null && rfIrHelper.hasTemperatureChannel()){
            boolean active1 = rfIrHelper.getRfIrHelper().isTemperatureChannelActive(controller.getParameters());
            boolean active2 = rfIrHelper.getRfIrHelper().isTemperatureChannelActiveByChannelValue(controller.getChannels(), rfIrHelper.getChannelNumberTemperature());

            if(active2 != active1) {
                rfIrHelper.getRfIrHelper().setTemperatureChannelActive(controller.getParameters(), active2);
                this.storeControllerInDb(controller);

                LinkedHashSet<OnChannelsAndParamsChangeListener> listeners = this.getChannelListeners(controller.getIdentifier());

                // Each listener gets the same identifier and parameters. Null entries in the set
                // are skipped.
                if (listeners.size() > 0) {
                    for (OnChannelsAndParamsChangeListener l : listeners) {
                        if (l != null)
                            Control.getInstance().onParamsValuesChanged(l, controller.getIdentifier(), controller.getParameters());
                    }
                }
            }
        }
    }

    public String getLabelOfChannel(String controllerKey) {
        // Loads controllers lazily on first use when the set is empty. The flag keeps this from
        // starting a second load while one is already running.
        if(ALL_ACTIVATED_CONTROLLERS.size() == 0 && !this.updatingControllersFromDb)
            this.updateControllersFromDb();

        ControllerIdentifier identifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerKey);

        ControllersManager contrMan = ControllersManager.getInstance();
        Controller controller = contrMan.getControllerByIdentifier(identifier);
        if(controller == null)
            return "";

        // The channel number is taken from the same key. A number that is not on the controller
        // gives "".
        int number = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(controllerKey);
        Channel ch = controller.getChannel(number);

        if(ch == null) return "";

        return ControllersLabelsHelper.createChannelLabel(controller, ch);
    }

    public boolean isSmoothChangingValueOfChannel(ControllerIdentifier controllerIdentifier, int oldValue, int currentVal) {
        Controller controller = this.getControllerByIdentifier(controllerIdentifier);
        // With no controller known, every change counts as smooth.
        if(controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager isSmoothChangingValueOfChannel() RETURN true, controller == NULL");
            return true;
        }
        return ControllersHelper.isSmoothChangingValueOfChannel(controller.getType(), oldValue, currentVal);
    }

    public void updateControllerIcon(ControllerIdentifier key, String icon) {
        try{
            Controller controller = this.getControllerByIdentifier(key);
            if(controller == null)
                return;

            controller.setImage(icon);

            // The icon change is saved. Any exception is only logged, so the caller never sees a
            // failure.
            this.storeControllerInDb(controller);
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("ControllersManager updateControllerIcon() Exception = " + e);
        }
    }

    public boolean isMoreThanOneControllerUseIcon(String icon) {
        // Stops at the second controller that uses the icon. One user, or none, returns false.
        synchronized (this.ALL_ACTIVATED_CONTROLLERS) {
            int count = 0;
            for (Controller controller: this.ALL_ACTIVATED_CONTROLLERS) {
                if (controller.getImage().equals(icon)) {
                    count++;
                    if (count > 1) return true;
                }
            }
        }
        return false;
    }

    public void onStartConnectToControllerNetwork(String mac) {
        Controller activeController = getControllerOfSystemByMac(mac, activeSystemKey);
        if(activeController == null) return;

        synchronized (this.MODE ){
            this.MODE.getType();
        }
    }

    public void addEncryptTask(ControllerTask task) {
        // Takes the list's own lock so adds line up with any other block that locks the same list.
        synchronized (this.TASKS_FOR_SEND_ENCRYPT_MODE) {
            this.TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
        }
    }

    public void onSuccessUpdateFirmware_Multiply(final ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager onSuccessUpdateFirmware_Multiply() controllerIdentifier = " + controllerIdentifier);
        Control.getInstance().onSuccessUpdateFirmware_Multiply(controllerIdentifier);

        // The controller is stopped from being pinged and marked Disable before it resets with the
        // new firmware. Otherwise pings during the reset would report it as lost.
        stopPingForController(controllerIdentifier);
        setControllerState(controllerIdentifier, NetworkDevice.State.Disable);

        // The reset wait blocks, so it runs off the caller's thread. Pinging resumes only after
        // waitingControllerReset() returns.
        new DaemonThread(new Runnable(){

            @Override
            public void run() {
                waitingControllerReset();
                startPingForController(controllerIdentifier);
            }}).start();
    }

    public void onFailedUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifier, int statusOfFailedFirmwareUpadting) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedUpdateFirmware_Multiply() controllerIdentifier = " + controllerIdentifier);
        Control.getInstance().onFailedUpdateFirmware_Multiply(controllerIdentifier, statusOfFailedFirmwareUpadting);
    }

    public void onAddControllerForUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifier) {
        Control.getInstance().onAddControllerForUpdateFirmware_Multiply(controllerIdentifier);
    }

    public void onStartUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifier) {
        Control.getInstance().onStartUpdateFirmware_Multiply(controllerIdentifier);
    }

    public void onSentFirmwarePacket_Multiply(ControllerIdentifier controllerIdentifier, int packetNumber, int packetsCount) {
        Control.getInstance().onSentFirmwarePacket_Multiply(controllerIdentifier, packetNumber, packetsCount);
    }

    public boolean isFirmwareUpdating_Multyply(ControllerIdentifier identifier) {
        return FirmwareUpdater.getInstance().isFirmwareUpdating_Multiply(identifier);
    }

    public int getPacketsCountFirmwareUpdating_Multiply(ControllerIdentifier identifier) {
        return FirmwareUpdater.getInstance().getPacketsCountFirmwareUpdating_Multiply(identifier);
    }

    public int getPacketNumberFirmwareUpdating_Multiply(ControllerIdentifier identifier) {
        return FirmwareUpdater.getInstance().getPacketNumberFirmwareUpdating_Multiply(identifier);
    }



}
