package com.mivolin.core_1msmartphone.control;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.IAppFeatures;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogConnectionTypeCallback;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiExportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiTaskListener;
import com.mivolin.core_1msmartphone.model.app.AppStateListener;
import com.mivolin.core_1msmartphone.model.app_vendor.AppVendor;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.home_network_status.HomeNetworkStatusHandler;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataModel;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.export_import.ImportHelper;
import com.mivolin.core_1msmartphone.model.location.ILocationListener;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandsListener;
import com.mivolin.core_1msmartphone.utils.AppVersionUtils;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Bridge between the model and the UI. UI callbacks are wrapped so that an exception from the UI
 * is logged instead of propagating back into the model or a worker thread.
 */
public class Control implements
        IModel,
        AppStateListener,
        UiExportListener,
		UiImportListener,
        ControllerParametersListener,
        ILocationListener,
        AppVersionUtils.IAppVersionCallback,
        IDialogConnectionTypeCallback,
        HomeNetworkStatusHandler.IHomeNetworkStatusHandlerCallback,
        ImportHelper.IImportListener,
        VoiceCommandsListener.IVoiceCommandsListenerCallback{

	/**
	 * The version check in checkAppVersionAtPlayMarket reports to this static field, not to the
	 * instance that started it.
	 */
	private static Control control;
	private MainUiControllersListener ui;
	private IAppFeatures mAppFeatures;
	private ModelListener model;
	private UiImportListener uiImportListener;

	private UiTaskListener mUiTaskListener;
	/** Starts the firmware update of a single controller in a background thread. */
	@Override
	public void onConfirmUpdateFirmwareSingleAfterShowUpdateInfo(final ControllerIdentifier controllerIdentifier, final boolean reserve){
		MivoLinLogWriter.getInstance().addLog("Control onConfirmUpdateFirmwareSingleAfterShowUpdateInfo() controllerIdentifier = " + controllerIdentifier + ", reserve = " + reserve);
		// The model update runs on a separate thread, so the caller returns at once. The
		// parameters are final because the runnable captures them.
		DaemonThread firmwareUpdateThread = new DaemonThread(new Runnable() {
			@Override
			public void run() {
				model.updateFirmwareSingle(controllerIdentifier, reserve);
			}
		});
		firmwareUpdateThread.start();
	}

	
	
	/** Sets the clock of the selected controllers. */
	@Override
	public void setTimeSelectedControllers(final LinkedHashSet<ControllerIdentifier> controllersIdentifiers) {
		final String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
		final int timeZoneOffsetMinutes;
        // getTimeZoneOffsetMinutes returns Integer.MIN_VALUE when the active system has no usable
        // offset. In that case the winter-time UTC offset is used instead, so a zone at UTC+2 in
        // winter gives 120. The getter is called a second time on the other branch, so both calls
        // must agree.
        if(getTimeZoneOffsetMinutes(activeSystemKey) == Integer.MIN_VALUE)
            timeZoneOffsetMinutes=DateHelper.getUtcOffset_Minutes_WinterTime();
        else
            timeZoneOffsetMinutes=getTimeZoneOffsetMinutes(activeSystemKey);
		// The timestamp is taken on the calling thread before the worker starts, so every selected
		// controller is sent the same instant.
		final long timestampMillisecond = System.currentTimeMillis();

		MivoLinLogWriter.getInstance().addLog("Control setTimeSelectedControllers() activeSystemKey = " + activeSystemKey
				+ ", timeZoneOffsetMinutes = " + timeZoneOffsetMinutes + ", timestampMillisecond = " + timestampMillisecond
				+ ", controllersIdentifiers.size = " + controllersIdentifiers.size());

		// The set is copied before it is handed to the worker thread, so the caller can change its
		// own set after this returns. LinkedHashSet keeps the caller's order.
		final LinkedHashSet<ControllerIdentifier> identifiers = new LinkedHashSet<>(controllersIdentifiers);
		// The model call runs on its own thread with the captured offset, timestamp and copied
		// set.
		DaemonThread daemonThread = new DaemonThread(new Runnable() {
			@Override
			public void run() {
				model.setTimeAtControllers(identifiers, timeZoneOffsetMinutes, timestampMillisecond);
            }
		});
		daemonThread.start();
	}

    /**
     * The multi-controller firmware callbacks below return silently when no UI is attached and log
     * any exception the UI throws.
     */
    public void onFailFirmwareUpdateMultiply_ActiveControllersAbsent() {
        if(ui == null)
            return;

        try {
			ui.notifyUserFailFirmwareUpdateMultiply_ActiveControllersAbsent();
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onFailFirmwareUpdateMultiply_ActiveControllersAbsent() Exception = " + e);
        }
    }

    public void notifyUserFailFirmwareUpdateMultiply_ControllersWithAvailableNewFirmwareAbsent() {
        if(ui == null)
            return;

        try {
			ui.notifyUserFailFirmwareUpdateMultiply_ControllersWithAvailableNewFirmwareAbsent();
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control notifyUserFailFirmwareUpdateMultiply_ControllersWithAvailableNewFirmwareAbsent() Exception = " + e);
        }
    }

    public void onFailFirmwareUpdateMultiply_NotConnectedToHomeNetwork() {
        if(ui == null)
            return;

        try {
			ui.onFailFirmwareUpdateMultiply_NotConnectedToHomeNetwork();
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onFailFirmwareUpdateMultiply_NotConnectedToHomeNetwork() Exception = " + e);
        }
    }

    public void onAddControllerForUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifier) {
        if(ui == null)
            return;

        try {
			ui.onAddControllerForUpdateFirmware_Multiply(controllerIdentifier);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onAddControllerForUpdateFirmware_Multiply() Exception = " + e);
        }

    }

    public void onStartUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifier) {
        if(ui == null)
            return;

        try {
			ui.onStartUpdateFirmware_Multiply(controllerIdentifier);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onStartUpdateFirmware_Multiply() Exception = " + e);
        }
    }

    public void onSentFirmwarePacket_Multiply(ControllerIdentifier controllerIdentifier, int currentPacketNum, int totalPacketNum) {
        if(ui == null)
            return;

        try {
			ui.onSentFirmwarePacket_Multiply(controllerIdentifier, currentPacketNum, totalPacketNum);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onSentFirmwarePacket_Multiply() Exception = " + e);
        }
    }

    /**
     * This is logged before the ui check, so a success is recorded even when no UI is attached.
     */
    public void onSuccessUpdateFirmware_Multiply(final ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("Control onSuccessUpdateFirmware_Multiply() controllerIdentifier = " + controllerIdentifier);

        if(ui == null)
            return;

        try {
			ui.onSuccessUpdateFirmware_Multiply(controllerIdentifier);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onSuccessUpdateFirmware_Multiply() Exception = " + e);
        }
    }

	/**
	 * This is logged before the ui check, and errorDescription is built only when a UI is
	 * attached.
	 */
	public void onFailedUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifier, int nError) {
		MivoLinLogWriter.getInstance().addLog("Control onFailedUpdateFirmware_Multiply() controllerIdentifier = " + controllerIdentifier);

		if(ui==null)
			return;

		try {
			// The cast keeps only the low 8 bits of nError, so 255 becomes -1 and 256 becomes 0
			// before the description lookup.
			String errorDescription = FirmwareHelper.getErrorDescription(AppCore.getContext(), (byte) nError);
			ui.onFailedUpdateFirmware_Multiply(controllerIdentifier, errorDescription);
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onFailedUpdateFirmware_Multiply() Exception = " + e);
		}
	}
	
	
	/** Checks for a newer app version at the market. */
	@Override
	public void onResumeMainActivity() {
		checkAppVersionAtPlayMarket();
	}
	
	@Override
	public String getKeyOfLastActiveSystem() {
		return PreferencesHelper.getLastActiveSystemKey();
	}
	
	// Check the appropriate version of the application at Google Play
	private void checkAppVersionAtPlayMarket(){

        // Check the network
        Context context = AppCore.getContext();

        // The check is skipped without notice when no internet is available or the API level is
        // below 21.
        if(NetworkManager.isAnyInternetAvailable(context) && Build.VERSION.SDK_INT >= 21){

            // We perform a check in a separate thread
            DaemonThread checkAppThread = new DaemonThread(new Runnable() {

                @Override
                public void run() {
                    AppVersionUtils.getInstance().checkUpdate(AppCore.getContext(), control);
                }
            });
            checkAppThread.start();
        }
    }

	@Override
	public void onNewAppVersionAvailable(int availableVersionCode) {
		MivoLinLogWriter.getInstance().addLog("Control onNewAppVersionAvailable() availableVersionCode = " + availableVersionCode);

		try{

			// In order not to irritate the user, he is notified only once about the same
			int notifiedVersionCode = PreferencesHelper.getAppVersionNotifiedUserNewAppVersionAtMarket(0);
			// The user is notified only when the available code is above the last one stored, and
			// 0 is the default. With 42 stored, a report of 42 returns here, while 43 notifies and
			// then stores 43.
			if(notifiedVersionCode>=availableVersionCode)
				return;

			// The version is recorded even when ui is null, so a version reported while no UI is
			// attached is never shown to the user later.
			if(ui!=null)
				ui.notifyUserNewAppVersionAtMarket();

			//Remember that such a warning has been done already
			PreferencesHelper.setAppVersionNotifiedUserNewAppVersionAtMarket(availableVersionCode);
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onNewAppVersionAvailable() Exception = " + e);
		}
	}

	@Override
	public void updateApplicationFromPlayMarket(Activity activity, int availableVersionCode) {
		MivoLinLogWriter.getInstance().addLog("Control updateApplicationFromPlayMarket() ");

		AppVersionUtils.getInstance().updateImmediate(activity, availableVersionCode);
	}
    
    
	@Override
	public void onConnectionTypeChangedByUser(String systemKey, ConnectionType connectionType) {

		// The new type is persisted first; the connector change and the model notification below
		// run only after it is saved, in that order.
		ConnectorHelper.storeConnectionType(systemKey, connectionType);

		Connector.getInstance().changeConnectionIfNecessary();

		model.onConnectionTypeChangedByUser(systemKey, connectionType);

		// After switching to the home network, the previous mode is resumed
		if (connectionType == ConnectionType.HomeNetwork) {
			// This runs after the model has been told about the new connection type.
			model.resumePrevModeType();
		}

		if (ui != null) {
			try {
				ui.onConnectionStart();
			} catch (Exception e) {
				MivoLinLogWriter.getInstance().addLog("Control onConnectionTypeChangedByUser() Exception = " + e);
			}
		}
	}

	@Override
	public void verifyWiFiStateChangePermission() {
		ImWiFiManager.getInstance().verifyPermissionChangeWiFiState();
	}

	@Override
	public String getCommonInfoForLog() {
		return PreferencesHelper.getCommonInfoForLog("");
	}

	@Override
	public void setUiTaskListener(UiTaskListener uiTaskListener) {
		// Stored only. This listener is not called anywhere in this class.
		mUiTaskListener = uiTaskListener;
	}

	/**
	 * ui is not checked here or in the permission and home-network notifiers below. With ui null
	 * the call throws, and the catch logs it.
	 */
	public void onTryControlWhilePermissionControlDenied(){
		try {
			ui.notifyUserPermissionControlDenied();
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onTryControlWhilePermissionControlDenied() Exception = " + e);
		}
	}
	public void onTryChangeParamWhilePermissionDenied(){
		try {
			ui.notifyUserPermissionChangeParamsDenied();
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onTryChangeParamWhilePermissionDenied() Exception = " + e);
		}

	}
	public void onTryMonitorWhilePermissionDenied(){
		try {
			ui.notifyUserPermissionMonitorDenied();
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onTryMonitorWhilePermissionDenied() Exception = " + e);
		}
	}

	public void onSetHomeNetworkInController(){
		try {
			ui.notifyUserSetHomeNetworkInController();
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onSetHomeNetworkInController() Exception = " + e);
		}
	}
	
	/**
	 * Required by ControllerParametersListener and does nothing here.
	 */
	@Override
	public void onControllerAliasChanged(ControllerIdentifier controllerIdentifier, String alias) {
	}

	/**
	 * ui is not checked here either. A null ui ends up in the log through the catch.
	 */
	public void onCanNotSetAllowableChannelsValuesByMqtt(String error){
		try {
			ui.notifyUserCanNotSetAllowableChannelsValuesByMqtt(error);
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onCanNotSetAllowableChannelsValuesByMqtt() Exception = " + e);
		}
	}

	@Override
	public void notifyUserWrongPassword(String controllerAlias) {
        try {
            // The null check is inside the try, so a missing UI skips the call and an exception
            // from the UI is logged.
            if(ui != null)
            ui.notifyUserWrongPassword(controllerAlias);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control notifyUserWrongPassword() Exception = " + e);
        }
    }

	@Override
	public void notifyUserSsidNotFound(String controllerAlias) {
        try {
            if(ui != null)
            ui.notifyUserSsidNotFound(controllerAlias);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control notifyUserSsidNotFound() Exception = " + e);
        }
    }

	@Override
	public void onImportError(int type, int error) {
		try {
			// Import errors go to the dedicated import listener when one is set, otherwise to the
			// main UI, never to both.
			if(uiImportListener != null)
				uiImportListener.notifyUserImportError(type, error);
			else{
				if(ui != null)
				ui.notifyUserImportError(type, error);
			}

		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onImportError() Exception = " + e);
		}
	}

	@Override
	public void notifyUserVoiceCommandError(int error) {
		try {
			if(ui != null)
			ui.notifyUserVoiceCommandError(error);

		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control notifyUserVoiceCommandError() Exception = " + e);
		}
	}

	public Context getContext(){
		return AppCore.getContext();
	}

    public void onFailGetCharts_NotConnectedHomeNetwork(String controllerAlias) {
        try {
            if(ui != null)
				ui.notifyUserFailGetCharts_NotConnectedHomeNetwork(controllerAlias);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onFailGetCharts_NotConnectedHomeNetwork() Exception = " + e);
        }
    }
	

	
	// Statistics
	
	public void onStartGetGetStatistics(){
		MivoLinLogWriter.getInstance().addLog("Control onStartGetGetStatistics() ");

		notifyUiOnStartGetStatistics();
	}


	public void onStartGetGetStatisticsForCharts(){
		MivoLinLogWriter.getInstance().addLog("Control onStartGetGetStatisticsForCharts() ");

		notifyUiOnStartGetStatistics();
	}

	
	/**
	 * Only NullPointerException is caught here, so that a missing ui is logged. Any other
	 * exception thrown by the UI reaches the caller.
	 */
	private void notifyUiOnStartGetStatistics(){
		try{
			ui.onStartGetStatistics();
		}
		catch (NullPointerException e) {
			MivoLinLogWriter.getInstance().addLog("Control notifyUiOnStartGetStatistics() Exception = " + e);
		}
	}
	
	
	
	public void onStopGetStatistics(){
		MivoLinLogWriter.getInstance().addLog("Control onStopGetStatistics() ");

		try{
			ui.onStopGetStatistics();
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onStopGetStatistics() Exception = " + e);
		}
	}
	

	
	public void showStatistics(String controllerAlias, StatisticsDataModel statistics){
		MivoLinLogWriter.getInstance().addLog("Control showStatistics() ");

		try{
			ui.showStatistics(controllerAlias, statistics);
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control showStatistics() Exception = " + e);
		}
	}
	
	
	/**
	 * The alias is looked up before the UI call. As in notifyUiOnStartGetStatistics, only
	 * NullPointerException is caught.
	 */
	public void notifyUserStatisticsParsingFailed(ControllerIdentifier controllerIdentifier){
		MivoLinLogWriter.getInstance().addLog("Control notifyUserStatisticsParsingFailed() ");
		
		String controllerAlias = ControllersManager.getInstance().getControllerAlias(controllerIdentifier);
		
		try{
			ui.notifyUserStatisticsParsingFailed(controllerAlias);
		}
		catch (NullPointerException e) {
			MivoLinLogWriter.getInstance().addLog("Control notifyUserStatisticsParsingFailed() Exception = " + e);
		}
	}
	
	
	
	public void showCharts(Controller controller, StatisticsDataModel statistics, int periodDays){
		MivoLinLogWriter.getInstance().addLog("Control showCharts() ");

		try{
			ui.showCharts(controller, statistics, periodDays);
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control showCharts() Exception = " + e);
		}
	}


	public void onFailStartDeaDriveRemoteConfig(final ControllerIdentifier controllerIdentifier){
		MivoLinLogWriter.getInstance().addLog("Control onFailStartDeaDriveRemoteConfig() controllerIdentifier = " + controllerIdentifier);

		// The alias is resolved even when ui is null, before the guarded UI call.
		String controllerAlias = ControllersManager.getInstance().getAliasOfController(controllerIdentifier);

		try{
			if(ui!=null)
				ui.notifyUserDeaDriveRemoteConfigStartFail(controllerAlias);
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("Control onFailStartDeaDriveRemoteConfig() Exception = " + e);
		}
	}
	
	public AppVendor getOwnAppVendor(){
		// Returns AppVendor.Undefined when no app features have been supplied.
		return mAppFeatures == null?AppVendor.Undefined:mAppFeatures.getOwnVendor();
	}

	public boolean isAppVendorAvaiable(AppVendor vendor){
		// Returns false when no app features have been supplied, whatever vendor is asked for.
		return mAppFeatures!= null && mAppFeatures.isVendorAvailable(vendor);
	}

	/**
	 * Required by the implemented listeners and does nothing here.
	 */
	@Override
	public void onTryChangeAllowedChannelsValuesStrByUser(ControllerIdentifier controllerIdentifier,
			LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowedChannelsValuesStr) {
	}
	
	/**
	 * Required by the implemented listeners and does nothing here.
	 */
	@Override
	public void onTryChangeIpDataByUser(ControllerIdentifier controllerIdentifier, IpData ipData) {
	}

	/**
	 * Required by the implemented listeners and does nothing here.
	 */
	@Override
	public void onUiParametersChanged(Controller controller, Map<Integer, String> parameters) {
	}

}
