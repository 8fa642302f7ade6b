package com.mivolin.core_1msmartphone.control;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.control.add_controller.AddController;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogConnectionTypeCallback;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiExportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiTaskListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.app.AppStateListener;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigPacker;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.home_network_status.HomeNetworkStatusHandler;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.export_import.ExportImportVersionUtils;
import com.mivolin.core_1msmartphone.model.export_import.ExportSettings;
import com.mivolin.core_1msmartphone.model.export_import.ImportHelper;
import com.mivolin.core_1msmartphone.model.location.ILocationListener;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandsListener;
import com.mivolin.core_1msmartphone.utils.AppVersionUtils;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Control implements   IModel, AppStateListener,
                                        UiExportListener,
                                            UiImportListener,
                                            ControllerParametersListener,
                                            ILocationListener,
                                            AppVersionUtils.IAppVersionCallback,
                                            IDialogConnectionTypeCallback,
                                            HomeNetworkStatusHandler.IHomeNetworkStatusHandlerCallback,
                                            ImportHelper.IImportListener,
                                            VoiceCommandsListener.IVoiceCommandsListenerCallback
{

    private ModelListener                   model;
    private MainUiControllersListener       ui;
    private UiTaskListener                  mUiTaskListener;
    private UiExportListener                uiExportListener;
    private UiImportListener                uiImportListener;
    private boolean waitingChannelActivationAnswer;
    private boolean mNeedMigrateToUiChannelsNumbersAfterImport;


    public void onActiveSystemChanged() {

        // Set before the UI check, so a connection attempt is requested even when no UI is
        // attached or there is no active system.
        Connector.getInstance().setNeedTryConnect(true);

        // The UI hears about the change only when an active system exists after it.
        if (this.ui != null && ControllersSystemsManager.getInstance().getActiveSystem() != null)
        {
            // Only a NullPointerException from the UI callback is caught and logged here. Any
            // other exception from onActiveSystemChanged propagates to the caller.
            try
            {
                this.ui.onActiveSystemChanged();
            }
            catch (NullPointerException e)
            {
                MivoLinLogWriter.getInstance().addLog("" +
                        "Control onActiveSystemChanged() Exception = " + e);
            }
        }
    }


    public void onActiveControllerChanged() {

        if (this.ui != null)
        {
            try
            {
                this.ui.onActiveControllerChanged();
            }
            catch (NullPointerException e)
            {
                MivoLinLogWriter.getInstance().addLog("" +
                        "Control onActiveControllerChanged() Exception = " + e);
            }
        }

        // Stops when there is no active controller, its identifier is undefined, or the manager
        // does not count it as active. The null test must come first, because the later tests call
        // getIdentifier().
        Controller activeController = ControllersManager.getInstance().getActiveController();
        if (activeController == null || activeController.getIdentifier().isUndefined() ||
                !ControllersManager.getInstance().isControllerActive(activeController.getIdentifier()))
        {
            return;
        }

        String firmwareVersion = activeController.getFirmwareVersion();
        if (FirmwareHelper.isFirmwareAfterSoftwareError(firmwareVersion))
        {
            this.onReceiveFirmwareVersionAfterError(activeController.getIdentifier());
        }
    }


    @Override
    public void onHardwareParamsSentFailed(ControllerIdentifier controllerIdentifier) {

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getActiveSystem();
        // With no active system, the permission counts as granted. A connected controller then
        // falls through to the undefined-cause branch.
        boolean isPermissionEnabled = system == null || ControllersPermissionsHelper.isChangeControllersParamPermission(system.getPermissions());
        boolean isControllerConnected = ControllersManager.getInstance().isControllerActiveAndGotChannels(controllerIdentifier);

        // Connection is checked before permission. A disconnected controller is reported as not
        // connected even when the permission is also missing.
        if (!isControllerConnected)
        {
            this.onFailedSentParamsToController_ControllerNotConnected();
        }
        else
        {
            if (!isPermissionEnabled)
            {
                this.onFailedSentParamsToController_PermissionNotGranted();
            }
            else
            {
                this.onFailedSentParamsToController_CauseUndefined();
            }
        }
    }


    /**
     * This and the other private notify helpers do not test ui for null. A null ui throws inside
     * the try, and catch (Exception) logs it, so nothing reaches the caller.
     */
    private void onFailedSentParamsToController_ControllerNotConnected()
    {
        try
        {
            this.ui.notifyUserFailedSentParamsToController_ControllerNotConnected();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onFailedSentParamsToController_ControllerNotConnected() Exception = " + e);
        }
    }


    private void onFailedSentParamsToController_PermissionNotGranted()
    {
        try
        {
            this.ui.notifyUserFailedSentParamsToController_PermissionNotGranted();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onFailedSentParamsToController_PermissionNotGranted() Exception = " + e);
        }
    }


    private void onFailedSentParamsToController_CauseUndefined()
    {
        try
        {
            this.ui.notifyUserFailedSentParamsToController_CauseUndefined();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onFailedSentParamsToController_CauseUndefined() Exception = " + e);
        }
    }


    @Override
    public void onHardwareParamsOfControllerDisable(ControllerIdentifier controllerIdentifier) {

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getActiveSystem();
        // Same rules as onHardwareParamsSentFailed. No active system means the permission counts
        // as granted, and connection is tested before permission.
        boolean isPermissionEnabled = system == null || ControllersPermissionsHelper.isChangeControllersParamPermission(system.getPermissions());
        boolean isControllerConnected = ControllersManager.getInstance().isControllerActiveAndGotChannels(controllerIdentifier);

        if (!isControllerConnected)
        {
            this.onHardwareParamsOfControllerDisable_ControllerNotConnected();
        }
        else
        {
            if (!isPermissionEnabled)
            {
                this.onHardwareParamsOfControllerDisable_PermissionNotGranted();
            }
            else
            {
                this.onHardwareParamsOfControllerDisable_CauseUndefined();
            }
        }
    }


    private void onHardwareParamsOfControllerDisable_ControllerNotConnected()
    {
        try
        {
            this.ui.notifyUserHardwareParamsOfControllerDisable_ControllerNotConnected();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onHardwareParamsOfControllerDisable_ControllerNotConnected() Exception = " + e);
        }
    }


    private void onHardwareParamsOfControllerDisable_PermissionNotGranted()
    {
        try
        {
            this.ui.notifyUserHardwareParamsOfControllerDisable_PermissionNotGranted();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onHardwareParamsOfControllerDisable_PermissionNotGranted() Exception = " + e);
        }
    }


    private void onHardwareParamsOfControllerDisable_CauseUndefined()
    {
        try
        {
            this.ui.notifyUserHardwareParamsOfControllerDisable_CauseUndefined();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onHardwareParamsOfControllerDisable_CauseUndefined() Exception = " + e);
        }
    }


    @Override
	public void rebootController(ControllerIdentifier controllerIdentifier) {

        // With no model, the reboot request is dropped without notice.
        if (this.model != null)
        {
            this.model.rebootController(controllerIdentifier);
        }
	}

	
	@Override
    public void onClickAddControllerToActiveSystem()
    {
        // Pending reactivation state is cleared before the add flow starts with the current ui.
        ControllersManager.getInstance().clearControllerForReactivaion();

        MivoLinLogWriter.getInstance().addLog("" +
                "Control onClickAddControllerToActiveSystem() ");

        AddController.getInstance().onStartAddControllerFromUi(this.ui);
    }
	
	
	@Override
    public void tryScanFreeControllersFromUi()
    {
        MivoLinLogWriter.getInstance().addLog("" +
                "Control tryScanFreeControllersFromUi() ");

        Connector.getInstance().setNeedTryConnect(true);

        // The non-controller SSIDs and the Wi-Fi network info are both reset before the new scan
        // runs, so results from an earlier scan are not reused.
        this.model.resetNotControllersSsids();

        ImWiFiManager.getInstance().clearNetsInfo();

        // Wi-Fi is switched on from the calling thread. The scan thread below waits only for the
        // manager to start, not for Wi-Fi to become available.
        if (!NetworkManager.isWiFiAvailable(AppCore.getContext()))
        {
            NetworkManager.turnOnWiFi(AppCore.getContext());
        }

        DaemonThread daemon = new DaemonThread(new Runnable()
        {
            @Override
            public void run() {

                waitingModelStarted();

                // This path always scans with type 2, whatever the current mode.
                model.scanControllers(2);
            }
        });

        daemon.start();
    }


    @Override
    public void tryAddController_ApConnection(String systemKey, ControllerIdentifier controllerIdentifier)
    {
        MivoLinLogWriter.getInstance().addLog("" +
                "Control tryAddController_ApConnection() systemKey = " + systemKey + ", controllerIdentifier = " +
                controllerIdentifier);

        ControllersSystemsManager.getInstance().tryAddControllerToSystem(systemKey, controllerIdentifier);
    }


    @Override
    public void stopAddControllersFromUi() {

        try
        {
            this.model.stopAddControllers();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control stopAddControllersFromUi() Exception = " + e);
        }
    }


    /**
     * Blocks the calling thread until ControllersManager reports started or about 2000 ms have
     * passed, whichever comes first. There is no result, so callers scan in both cases. Every
     * caller shown runs this on a DaemonThread, so the thread that asked for the scan is not held
     * up.
     */
    private void waitingModelStarted()
    {
        if (ControllersManager.getInstance().isStarted())
        {
            return;
        }

        // wait up to WAITING_TIMEOUT ms until ControllersManager is started

        final long WAITING_TIMEOUT = 2000;
        long finishWaitingTime = System.currentTimeMillis() + WAITING_TIMEOUT;
        long time = System.currentTimeMillis();

        // The time is re-read after each 5 ms sleep, so the loop makes roughly 2000 / 5 = 400
        // passes at most before giving up.
        while (!ControllersManager.getInstance().isStarted() && finishWaitingTime > time)
        {
            try
            {
                Thread.sleep(5);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            time = System.currentTimeMillis();
        }
    }


    public void tryScanControllersFromUi(final int scanType)
    {
        if (!NetworkManager.isWiFiAvailable(AppCore.getContext()))
        {
            NetworkManager.turnOnWiFi(AppCore.getContext());
        }

        DaemonThread daemon = new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                waitingModelStarted();

                model.scanControllers(scanType);
            }
        });

        daemon.start();
    }


    @Override
    public void onUserGrantedLocationPermission()
    {
        // Assigned exactly once on each branch, so the variable is effectively final and the
        // anonymous Runnable below may capture it.
        int scanType;

        // Decrypt mode scans with type 2, and every other mode with type 1.
        if (ControllersManager.getInstance().getMode().getType() == ModeType.Decrypt)
        {
           scanType = 2;
        }
        else
        {
            scanType = 1;
        }

        if (!NetworkManager.isWiFiAvailable(AppCore.getContext()))
        {
            NetworkManager.turnOnWiFi(AppCore.getContext());
        }

        DaemonThread daemon = new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                waitingModelStarted();

                model.scanControllers(scanType);
            }
        });

        daemon.start();
    }


    @Override
    public void onEnterInControllerParameters()
    {
        this.model.addPendingFragmentTask((byte) -27);
    }


    @Override
    public void onUserAllowToTurnOnWiFi()
    {
        this.model.onUserAllowToTurnOnWiFi();
    }

	
	@Override
    public void cancelCurrentTaskFromUi()
    {
        // The flag is cleared whichever object ends up handling the cancel.
        this.waitingChannelActivationAnswer = false;

        // When a UI task listener is registered, it takes the cancel and the model is not told
        // directly.
        if (this.mUiTaskListener != null)
        {
            this.mUiTaskListener.cancelCurrentTask();
        }
        else
        {
            this.model.cancelCurrentTask();
        }
    }


    @Override
    public void setCurrentTaskCanceledFromUi(boolean value)
    {
        this.model.setCurrentTaskCanceled(value);
    }


	@Override
	public void setUi(MainUiControllersListener ui) {

		this.ui = ui;

	}
	
	
    public void onSentHomeNetworkDataToController() {

        if (this.ui != null)
        {
            try {
                this.ui.onSentHomeNetworkDataToController();
            }
            catch (NullPointerException e)
            {
                MivoLinLogWriter.getInstance().addLog(""+
                        "Control onSentHomeNetworkDataToController() Exception = " + e);
            }
        }

    }
	
     public void onStopWaitingWhileControllerSetNetworkData() {

         if (this.ui != null)
         {
             try {
                 this.ui.onStopWaitingWhileControllerSetNetworkData();
             }
             catch (NullPointerException e)
             {
                 MivoLinLogWriter.getInstance().addLog(""+
                         "Control onStopWaitingWhileControllerSetNetworkData() Exception = " + e);
             }
         }
     }


    @Override
	public void startImportFromUi() {

        this.startImportMode();
	}


    private void startImportMode()
    {
        // The mode saved here is the one resumePrevModeType restores when onExportFinishedFromUi
        // runs.
        ControllersManager.getInstance().saveCurrentModeTypeAsPrevModeType();

        if (this.ui != null)
        {
            try
            {
                this.ui.onStartImportMode();
            }
            catch (NullPointerException e) {

                MivoLinLogWriter.getInstance().addLog("" +
                        "Control startImportMode() Exception = " + e);
            }
        }
    }
	
	
	@Override
    public void startExportFromUi()
    {
        Set<ControllersSystem_v2> systems = ControllersSystemsManager.getInstance().getAllSystems();

        // An empty system set gives failure code 0. A non-empty set with no exportable system
        // gives code 1.
        if (systems.size() == 0) {

            if (this.ui != null) {
                try {
                    this.ui.onStartExportFailed(0);
                }
                catch (NullPointerException e) {

                    MivoLinLogWriter.getInstance().addLog("" +
                            "Control startExportFromUi() Exception = " + e);
                }
            }
        }
        else {

            if (this.canExportAnySystem(systems)) {

                this.startExportMode();
            } else {

                if (this.ui != null) {
                    try {
                        this.ui.onStartExportFailed(1);
                    }
                    catch (NullPointerException e) {

                        MivoLinLogWriter.getInstance().addLog("" +
                                "Control startExportFromUi() Exception = " + e);
                    }
                }
            }
        }
    }


    private boolean canExportAnySystem(Set<ControllersSystem_v2> systems) {

        // Returns true at the first system with export permission. An empty set gives false,
        // though the caller has already handled that case.
        for (ControllersSystem_v2 system : systems) {

            if (ControllersPermissionsHelper.isExportSystemPermission(system.getPermissions())) {

                return true;
            }
        }

        return false;
    }


     private void startExportMode()
     {
         ControllersManager.getInstance().saveCurrentModeTypeAsPrevModeType();

         if (this.ui != null) {
             try
             {
                 this.ui.onStartExportMode();
             }
             catch (NullPointerException e) {

                 MivoLinLogWriter.getInstance().addLog("" +
                         "Control startExportMode() Exception = " + e);
             }
         }
     }
    
    
    @Override
    public void onExportFinishedFromUi () {

        // The previous mode is restored on a daemon thread, off the caller's thread.
        DaemonThread daemon = new DaemonThread(new Runnable() {

            @Override
            public void run() {

                model.resumePrevModeType();
            }

        });

        daemon.start();
    }
    
    
    @Override
    public void setUiExportListener (UiExportListener uiExportListener) {

        this.uiExportListener = uiExportListener;
        // The model is handed this object, not the UI listener. Its callbacks pass through the
        // forwarding methods below, which drop events while uiExportListener is null.
        this.model.setUiExportListener(this);
    }
    
    
    @Override
    public void removeUiExportListener () {

        // Once the field is cleared, export events still arriving from the model are silently
        // dropped.
        this.uiExportListener = null;
        this.model.removeUiExportListener();
    }
    
    
    @Override
    public void startExportingFromUi () {

        this.model.startExportMode();
    }

    @Override
    public void exportDataToAnotherMobile(ExportSettings exportSettings, ConfigPacker.IConfigPackerListener listener)
    {
        this.model.exportDataToAnotherMobile(exportSettings, listener);
    }


    @Override
    public void onStateChanged(AppState newState) {

        // The UI sees the new state first. The connector may then switch connection, and only
        // after that is the model told.
        if (this.ui != null) {
            try {
                this.ui.onAppStateChanged(newState);
            }
            catch (NullPointerException e) {

                MivoLinLogWriter.getInstance().addLog("" +
                        "Control onStateChanged() Exception = " + e);
            }
        }

        Connector.getInstance().changeConnectionIfNecessary();
        this.model.onAppStateChanged(newState);
    }


    @Override
    public void onExportRequestReceived(String masterDeviceIp, int port)
    {
        if (this.uiExportListener != null)
        {
            this.uiExportListener.onExportRequestReceived(masterDeviceIp, port);
        }
    }
    
    
    @Override
    public void onReceiveFailedExportRequest (String errorMessage) {

        if (this.uiExportListener != null) {

            this.uiExportListener.onReceiveFailedExportRequest(errorMessage);
        }
    }
    
    
    @Override
    public void onExportRequestWaitingFailed () {

        if (this.uiExportListener != null) {

            this.uiExportListener.onExportRequestWaitingFailed();
        }
    }
    
    
    @Override
    public void onStartSendingData (int packetCount) {

        if (this.uiExportListener != null) {

            this.uiExportListener.onStartSendingData(packetCount);
        }
    }
    
    
    @Override
    public void onSentExportPacket (int packetsSentCount) {

        if (this.uiExportListener != null) {

            // The listener gets the count plus one, so 0 from the model reaches the UI as 1.
            this.uiExportListener.onSentExportPacket(packetsSentCount + 1);
        }
    }
    
    
    @Override
    public void onExportSuccess() {

        if (this.uiExportListener != null) {

            this.uiExportListener.onExportSuccess();
        }
    }


    @Override
    public void onExportFailed() {

        if (this.uiExportListener != null) {

            this.uiExportListener.onExportFailed();
        }
    }


    @Override
    public void onUserSetImportMode()
    {
        this.model.setModeType(ModeType.EncryptExportImport);
    }
    
    
    @Override
    public void setUiImportListener(UiImportListener uiImportListener) 
    {
        this.uiImportListener = uiImportListener;
        // As with export, the model talks to this object, and the import callbacks are forwarded
        // only while uiImportListener is set.
        this.model.setUiImportListener(this);
    }
    
    
    @Override
    public void removeUiImportListener() {

        this.uiImportListener = null;
        this.model.removeUiImportListener();
    }


    @Override
    public void onImportQrCodeScanned(String qrCodeData)
    {
        // Null or empty QR data fails at once with qr_failed, without any parsing.
        if (qrCodeData == null || qrCodeData.length() == 0)
        {
            String message = AppCore.getContext().getString(R.string.qr_failed);
            this.onScanImportQrFailed(message);
            return;
        }

        try
        {
            // The vendor check runs before the mode checks. Any exception from these helpers ends
            // in the same qr_failed message.
            boolean isAvailableAppVendor = ImportHelper.isAvailableAppVendor(qrCodeData);
            if (!isAvailableAppVendor)
            {
                String message = AppCore.getContext().getString(R.string.qr_failed);
                this.onScanImportQrFailed(message);
                return;
            }

            // Full is tested before Lite, so data that matches both is handled as Full.
            if (ImportHelper.isScannedDataOfModeFull(qrCodeData))
            {
                this.onImportQrCodeScanned_ModeFull(qrCodeData);
            }
            else if (ImportHelper.isScannedDataOfModeLite(qrCodeData))
            {
                this.onImportQrCodeScanned_ModeLite(qrCodeData);
            }
            else
            {
                String message = AppCore.getContext().getString(R.string.qr_failed);
                this.onScanImportQrFailed(message);
            }
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onImportQrCodeScanned() ");

            String message = AppCore.getContext().getString(R.string.qr_failed);
            this.onScanImportQrFailed(message);
        }
    }


    /**
     * Expects a JSON object with string fields "key", "ssid" and "ip". If any is missing or the
     * text is not JSON, the outer catch reports qr_failed.
     */
    private void onImportQrCodeScanned_ModeFull(String qrCodeData)
    {
        String key, sid, ip;
        int exportProtocolVersion;

        try
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onImportQrCodeScanned() qrCodeJson = " + qrCodeData);

            JSONObject jsonObject = new JSONObject(qrCodeData);

            String keyName  = "key";
            String sidName  = "ssid";
            String ipName   = "ip";

            key     = jsonObject.getString(keyName);
            sid     = jsonObject.getString(sidName);
            ip      = jsonObject.getString(ipName);

            // protocol_version is optional. If it is missing or not an int, JSONObject.getInt
            // throws JSONException and the version becomes -1. That value is then judged by
            // isSupportedProtocolVersionForImport like any other.
            try {
                exportProtocolVersion = jsonObject.getInt("protocol_version");
            } catch (JSONException e) {
                exportProtocolVersion = -1;
                MivoLinLogWriter.getInstance().addLog("Control onImportQrCodeScanned() exportProtocolVersion Exception = " + e);
            }
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onImportQrCodeScanned() Exception = " + e);

            String message = AppCore.getContext().getString(R.string.qr_failed);
            this.onScanImportQrFailed(message);
            return;
        }

        // The key is checked before the protocol version, so a bad key is reported as
        // import_key_failed even when the version is also unsupported.
        if (key.equals("") || !StringHelper.isHexOnly(key))
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onImportQrCodeScanned() key failed, keyData = " + key);

            String message = AppCore.getContext().getString(R.string.import_key_failed);
            this.onScanImportQrFailed(message);
            return;
        }

        if (!ExportImportVersionUtils.isSupportedProtocolVersionForImport(exportProtocolVersion))
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onImportQrCodeScanned() exportProtocolVersion = " + exportProtocolVersion +
                    ", MIN_SUPPORT_VERSION_FOR_IMPORT = -1, MAX_SUPPORT_VERSION_FOR_IMPORT = 4");

            String message = ExportImportVersionUtils.getDescriptionOfUnsupportedProtocolVersion_QrCode(exportProtocolVersion);

            this.onScanImportQrFailed(message);
        }
        else
        {
            // The migration flag changes only on a supported version. After a rejected QR code it
            // keeps its earlier value.
            this.mNeedMigrateToUiChannelsNumbersAfterImport =
                    ExportImportVersionUtils.needMigrateToUiChannelsNumbersAfterImport(exportProtocolVersion);

            // The secret key is created from the scanned hex before the import connection is
            // attempted.
            this.setScannedKeyAsExportImportKey(key);

            this.tryStartImport(sid, ip);
        }
    }


    private void onImportQrCodeScanned_ModeLite(String qrCodeData)
    {
        try
        {
            // Exceptions on the Lite path are only logged; onScanImportQrFailed is not called
            // here.
            this.tryStartImport_ModeLite(qrCodeData);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control onImportQrCodeScanned_ModeLite() Exception = " + e);
        }
    }


    /**
     * Holds the value from the last supported Full-mode QR scan, and false before any such scan.
     */
    public boolean needMigrateToUiChannelsNumbersAfterImport()
    {
        return mNeedMigrateToUiChannelsNumbersAfterImport;
    }


    private void onScanImportQrFailed(String message)
    {
        // The message is always logged, but reaches the UI only while an import listener is set.
        MivoLinLogWriter.getInstance().addLog("" +
                "Control onScanImportQrFailed() message = " + message);

        if (this.uiImportListener != null)
        {
            this.uiImportListener.onStartImportFailed(message);
        }
    }


    private void setScannedKeyAsExportImportKey(String hexKey)
    {
        byte[] keyBytes = Converter.getByteArrayFromHexString(hexKey);

        // A conversion that yields no bytes is reported the same way as an empty or non-hex key.
        if (keyBytes.length == 0)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "Control setScannedKeyAsExportImportKey() key failed, keyData = " + hexKey);

            String message = AppCore.getContext().getString(R.string.import_key_failed);
            this.onScanImportQrFailed(message);
            return;
        }

        Security.createExportImportSecretKeyByBytes(keyBytes);
    }
}
