package com.mivolin.imcontrollers.gui.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.navigation.NavigationView;
import com.mivolin.core_1msmartphone.control.MainUiControllersListener;
import com.mivolin.core_1msmartphone.control.config.ScenariosUi;
import com.mivolin.core_1msmartphone.control.controller_timers.ControlTimers;
import com.mivolin.core_1msmartphone.control.controller_timers.IControllerTimersView;
import com.mivolin.core_1msmartphone.control.reactivate_controller.IReactivaterControllerView;
import com.mivolin.core_1msmartphone.control.ui_listeners.ColorPickerListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerActionListener;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupUiListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimer;
import com.mivolin.core_1msmartphone.utils.ThreadHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogControllerTimers;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.export_import.ImportErrorUtils;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.ControllerParametersViewListener;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard.GuardZoneParamsView;
import com.mivolin.imcontrollers.gui.voice.VoiceErrorUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Main screen that receives callbacks from the core: it turns them into toasts and dialogs, hosts
 * the controller timers dialog, and runs a background loop that hands buffered channel values to
 * their listeners at most once per 100 ms.
 */
public class MainActivity extends AppCompatActivity
	implements NavigationView.OnNavigationItemSelectedListener,
	MainUiControllersListener,
	ControllersUI, ControllerParametersListener, ControllerActionListener, ControlGroupUiListener,
	ControllerParametersViewListener, IReactivaterControllerView, GuardZoneParamsView.GuardZoneParamsViewListener,
	IControllerTimersView, ScenariosUi {

    /**
     * Channel values waiting to be shown, grouped by listener and then by controller. Access is
     * guarded by locking on this map; the display loop copies and clears it in one step, so each
     * batch is delivered once.
     */
    private final HashMap<OnChannelsAndParamsChangeListener, Map<ControllerIdentifier, ArrayList<Channel>>> CHANNELS_VALUES_FOR_DISPLAY = new HashMap<>();

	/**
	 * Run flag for the display loop. Clearing it ends the loop after its current sleep. Runnables
	 * already posted to the UI thread also check it, so they drop their batch after a stop.
	 */
	private boolean mThreadDiaplayChannelsValuesNeedWork;
	/**
	 * Set by the loop itself while it runs. A restart polls it so the previous loop can finish
	 * before a new one starts.
	 */
	private boolean mThreadDiaplayChannelsValuesWorking;

	private DialogControllerTimers mDialogControllerTimers;

	private Resources r;
	/**
	 * Context for dialogs, including inside anonymous runnables, where "this" refers to the
	 * runnable.
	 */
	private MainActivity thisActivity;


	@Override
	public void notifyUserHardwareParamsOfControllerDisable_PermissionNotGranted () {
		String msg = App.getContext().getString(R.string.controllers_parameters_not_all_params_available_permission_not_granted);
		ToastUtils.showToast(App.getContext(), msg, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserHardwareParamsOfControllerDisable_CauseUndefined () {
		String msg = App.getContext().getString(R.string.controllers_parameters_not_all_params_available_cause_undefined);
		ToastUtils.showToast(App.getContext(), msg, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserVoiceCommand(String msg) {
		ToastUtils.showSuccessToast(App.getContext(), msg, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserVoiceCommandError(String msg) {
		ToastUtils.showErrToast(App.getContext(), msg, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserDefaultLanguageNotAvailableForSpeech(String language) {
		String msg = App.getContext().getResources().getString(R.string.speech_language_not_available, language);
		ToastUtils.showErrToast(App.getContext(), msg, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserLocatingFailed () {
		String msg = App.getContext().getResources().getString(R.string.need_location_enable_restriction_toast_system_settings);
		ToastUtils.showErrToast(App.getContext(), msg);
	}

	@Override
	public void notifyUserWiFiSecurityException () {
		String msg = App.getContext().getString(R.string.wifi_security_exception);
		ToastUtils.showErrToast(App.getContext(), msg);
	}

	@Override
	public void notifyUserNotAvailableActivateChannelByMqtt() {
		final String errorString = App.getContext().getString(R.string.activate_rf_ir_channel_banned_by_connection_type);
		ToastUtils.showErrToast(App.getContext(), errorString, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserNotAvailableDeactivateChannelByMqtt() {
		final String errorString = App.getContext().getString(R.string.deactivate_rf_ir_channel_banned_by_connection_type);
		ToastUtils.showErrToast(App.getContext(), errorString, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserNotAvailableActivateConsoleWithPrevParamsByMqtt() {
		final String errorString = App.getContext().getString(R.string.activate_rf_ir_console_banned_by_connection_type);
		ToastUtils.showErrToast(App.getContext(), errorString, Toast.LENGTH_LONG);
	}

	/**
	 * Shows the same message as activating with previous params.
	 */
	@Override
	public void notifyUserNotAvailableActivateConsoleWithNewParamsByMqtt() {
		final String errorString = App.getContext().getString(R.string.activate_rf_ir_console_banned_by_connection_type);
		ToastUtils.showErrToast(App.getContext(), errorString, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserNotAvailableDeactivateConsoleByMqtt() {
		final String errorString = App.getContext().getString(R.string.deactivate_rf_ir_console_banned_by_connection_type);
		ToastUtils.showErrToast(App.getContext(), errorString, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserPermissionControlDenied () {
		String msg = App.getContext().getResources().getString(R.string.permission_control_denied);
		ToastUtils.showErrToast(App.getContext(), msg);
	}

	@Override
	public void notifyUserPermissionChangeParamsDenied () {
		String msg = App.getContext().getResources().getString(R.string.permission_change_controllers_param_denied);
		ToastUtils.showErrToast(App.getContext(), msg);
	}

	@Override
	public void notifyUserPermissionMonitorDenied () {
		String msg = App.getContext().getResources().getString(R.string.permission_monitor_denied);
		ToastUtils.showErrToast(App.getContext(), msg);
	}

	@Override
	public void notifyUserCanNotSetAllowableChannelsValuesByMqtt(String errorString) {
		ToastUtils.showErrToast(App.getContext(), errorString);
	}

	@Override
	public void notifyUserWrongPassword (String ssid) {
		String msg = App.getContext().getResources().getString(R.string.controller_with_wrong_password, ssid);
		ToastUtils.showErrToast(App.getContext(), msg);
	}

	@Override
	public void notifyUserSsidNotFound (String ssid) {
		String msg = App.getContext().getResources().getString(R.string.controller_with_ssid_not_found, ssid);
		ToastUtils.showErrToast(App.getContext(), msg);
	}

	@Override
	public void notifyUserImportError (int errorCode, int errorDetails) {
		String message = ImportErrorUtils.createMessage(App.getContext(), errorCode, errorDetails);
		ToastUtils.showErrToast(App.getContext(), message);
	}

	@Override
	public void notifyUserVoiceCommandError (int errorCode) {
		String msg = VoiceErrorUtils.getErrorMessage(App.getContext(), errorCode);
		// An empty message means there is nothing to show, so no toast appears.
		if (!msg.equals("")) {
			ToastUtils.showErrToast(App.getContext(), msg);
		}
	}


	@Override
	public void notifyUserFailGetCharts_NotConnectedHomeNetwork (String ssid) {
		final String title = getString(R.string.dialog_need_connect_home_network_title);
		final String text = getString(R.string.dialog_need_connect_home_network_text);
		final String buttonText = getString(R.string.but_understand);
		DialogFactory.showAlertDialogSingleButton(thisActivity, title, text, buttonText);
	}

	@Override
	public void notifyUserDeaDriveRemoteConfigStartFail (final String details) {
		final String title = getString(R.string.dea_drive_remote_config_start_fail_dialog_title);
		final String text = getString(R.string.dea_drive_remote_config_start_fail_dialog_text, details);
		final String buttonText = getString(R.string.but_understand);
		// The strings are resolved first, and the dialog is shown through runOnUiThread, so this
		// callback can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogFactory.showAlertDialogSingleButton(thisActivity, title, text, buttonText);
			}
		});
	}

	@Override
	public void onStartGetTimers() {
		showCircleDialog(r.getString(R.string.wait_done_task));
	}

	@Override
	public void onStartDeleteTimers(ControllerIdentifier controllerIdentifier) {
		showCircleDialogInCurrentThread(r.getString(R.string.wait_done_task));
	}

	@Override
	public void onStartUpdateTimer(ControllerIdentifier controllerIdentifier) {
		showCircleDialogInCurrentThread(r.getString(R.string.wait_done_task));
	}

	@Override
	public void onStopGetTimers(ControllerIdentifier controllerIdentifier) {
		// Delegates to the no-argument overload; the identifier is not used.
		onStopGetTimers();
	}

	@Override
	public void notifyUserTimersGotFailed(ControllerIdentifier controllerIdentifier, String error) {
		// Delegates to the single-argument overload; the identifier is not used.
		notifyUserTimersGotFailed(error);
	}

	@Override
	public void notifyUserTimerChangeFailed(final ControllerIdentifier controllerIdentifier, final int timerId) {
        MivoLinLogWriter.getInstance().addLog("cMainActivity notifyUserTimerChangeFailed() controllerIdentifier = " + controllerIdentifier + ", timerId = " + timerId);

        // The progress dialog is closed and the error toast shown whatever the timerId.
        stopDialog();

        String msg = getString(R.string.fail_update_controller_timer);
        ToastUtils.showErrToast(App.getContext(), msg, Toast.LENGTH_LONG);

		// A timerId of -1 leaves the timers dialog untouched; any other value lets the dialog
		// react to the failed change.
		if (timerId != -1) {
			runOnUiThread(new Runnable() {
				public void run() {
					// The dialog may have been dismissed between posting and running, so it is
					// checked on the UI thread.
					if (mDialogControllerTimers != null && mDialogControllerTimers.isShowing()) {
						mDialogControllerTimers.onFailChangeTimerData(controllerIdentifier, timerId);
					}
				}
			});
		}
	}

	/**
	 * Closes the progress dialog, then on the UI thread does one of two things. If the open timers
	 * dialog belongs to the same controller, it is updated in place. Otherwise any open dialog is
	 * dismissed and replaced by a new one for this controller.
	 */
	@Override
	public void onReceiveTimers(final ControllerIdentifier controllerIdentifier, final ArrayList<ControllerTimer> timers, final int maxCountTimers) {
	    MivoLinLogWriter.getInstance().addLog("cMainActivity onReceiveTimers() timers.size = " + timers);

	    stopDialog();

		// Copy taken before posting; the new dialog receives this copy, not the caller's list.
		final ArrayList<ControllerTimer> timersLocal = new ArrayList<ControllerTimer>(timers);

		runOnUiThread(new Runnable() {
			public void run() {
				if (mDialogControllerTimers != null && mDialogControllerTimers.isShowing()) {
					if (mDialogControllerTimers.getControllerIdentifier().equals(controllerIdentifier)) {
						mDialogControllerTimers.updateTimers(timers);
						return;
					} else {
						mDialogControllerTimers.dismiss();
					}
				}

				mDialogControllerTimers = DialogFactory.createDialogControllerTimers(thisActivity, controllerIdentifier, timersLocal, maxCountTimers, ControlTimers.getInstance());
				mDialogControllerTimers.show();
			}
		});
	}

	@Override
	public void showTimerSettings(ControllerTimer timer) {
		// Ignored when no timers dialog is showing.
		if (mDialogControllerTimers == null || !mDialogControllerTimers.isShowing()) {
			return;
		}
		mDialogControllerTimers.showTimerSettings(timer);
	}

	@Override
	public void notifyUserFailCreateTimer_OutChannelsAbsent(ControllerIdentifier controllerIdentifier) {
		// Each create, add and delete failure closes the progress dialog before showing its toast.
		stopDialog();
		String msg = getString(R.string.fail_create_controller_timer_out_channels_absent);
		ToastUtils.showErrToast(App.getContext(), msg, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserFailCreateTimer_DeviceTypeNotSupported(ControllerIdentifier controllerIdentifier) {
		stopDialog();
		String msg = getString(R.string.fail_create_controller_timer_device_type_not_supported);
		ToastUtils.showErrToast(App.getContext(), msg, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserAddTimerFailed(ControllerIdentifier controllerIdentifier) {
		stopDialog();
		String msg = getString(R.string.fail_add_controller_timer);
		ToastUtils.showErrToast(App.getContext(), msg, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserDeleteTimerFailed(ControllerIdentifier controllerIdentifier) {
		stopDialog();
		String msg = getString(R.string.fail_delete_controller_timer);
		ToastUtils.showErrToast(App.getContext(), msg, Toast.LENGTH_LONG);
	}

	private ColorPickerListener colorPickerListener;

	@Override
	public void showColorPickerDialog(ControllerIdentifier controllerIdentifier, ColorPickerListener checkedColorListener, int color, int brightness) {
		// Only the most recent listener is kept; it belongs to the color picker activity opened
		// with request code 7.
		colorPickerListener = checkedColorListener;

        Intent intent = new Intent(this, ColorPickerDialog.class);
        intent.putExtra("init_color", color);
        intent.putExtra("color_brightness", brightness);
        // request code 7: color picker result
        openAnotherActivity(intent, 7);
	}


	@Override
    public void notifyPackStepFailed(String sEditedScenarioName, String sEditedStepName) {
        String msg = App.getContext().getString(R.string.pack_scenario_step_failed, sEditedStepName, sEditedScenarioName);
        ToastUtils.showErrToast(App.getContext(), msg);
    }

    @Override
    public void notifyPackStepClauseFailed(String sEditedScenarioName, String sEditedStepName) {
        String msg = App.getContext().getString(R.string.pack_scenario_step_clause_failed, sEditedStepName, sEditedScenarioName);
        ToastUtils.showErrToast(App.getContext(), msg);
    }


	/**
	 * Restarts the display loop in this order: clear the run flag, wait up to one second for the
	 * old loop to report it has stopped, then set the flag and start a new daemon thread. If the
	 * flag were set again before the wait, the old loop would keep running and two loops would
	 * drain the same map. Synchronized so that two restarts cannot interleave these steps.
	 */
	private synchronized void startThreadDisplayChannelsValuesNeedWork() {
		stopThreadDisplayChannelsValuesNeedWork();

		waitStopThreadDisplayChannelsValuesNeedWork();

		mThreadDiaplayChannelsValuesNeedWork = true;

		new DaemonThread (new Runnable() {

			// Starting at zero makes the first check pass at once.
			private long timeLastDisplay = 0;

			@Override
			public void run() {
				MivoLinLogWriter.getInstance().addLog("cMainActivity ThreadDisplayChannelsValuesNeedWork() start");
				mThreadDiaplayChannelsValuesWorking = true;

				// Polls every ThreadHelper.THREAD_WAIT ms, but isTimeDisplay limits delivery to
				// one batch per 100 ms.
				while (mThreadDiaplayChannelsValuesNeedWork) {
					if (isTimeDisplay()) {
						timeLastDisplay = System.currentTimeMillis();

						displayChannelsValues();
					}

					try {
						Thread.sleep(ThreadHelper.THREAD_WAIT);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				mThreadDiaplayChannelsValuesWorking = false;
				MivoLinLogWriter.getInstance().addLog("cMainActivity ThreadDisplayChannelsValuesNeedWork() finish");
			}

			// True only when strictly more than 100 ms have passed since the last delivery. For
			// example, if the last delivery was at 1000, this returns false up to 1100 and true
			// from 1101.
			private boolean isTimeDisplay() {
				final long TIME_INTERVAL = 100;

				long timeCurrent = System.currentTimeMillis();
				long timeAllowedForReadChannels = timeLastDisplay + TIME_INTERVAL;

				if (timeAllowedForReadChannels < timeCurrent) {
					return true;
				} else {
					return false;
				}
			}

			private void displayChannelsValues() {
				// The batch is copied out so that listeners run outside the lock. Writers are
				// blocked only for the copy and the clear.
				Map<OnChannelsAndParamsChangeListener, Map<ControllerIdentifier, ArrayList<Channel>>> readedChannelsValuesForDisplay = new HashMap<>();

				synchronized (CHANNELS_VALUES_FOR_DISPLAY) {
					readedChannelsValuesForDisplay.putAll(CHANNELS_VALUES_FOR_DISPLAY);
					CHANNELS_VALUES_FOR_DISPLAY.clear();
				}

				Set<OnChannelsAndParamsChangeListener> listeners = readedChannelsValuesForDisplay.keySet();

				for (OnChannelsAndParamsChangeListener listener : listeners) {
					Map<ControllerIdentifier, ArrayList<Channel>> changedChannels = readedChannelsValuesForDisplay.get(listener);

					// A listener mapped to null is skipped, since HashMap allows null values.
					if (changedChannels == null) {
						continue;
					}

					displayChannelsValuesOfListener(listener, changedChannels);
				}
			}

			// Posts one runnable per listener. An exception from one listener is logged and does
			// not affect the other listeners or the loop.
			private void displayChannelsValuesOfListener(final OnChannelsAndParamsChangeListener listener, final Map<ControllerIdentifier, ArrayList<Channel>> controllersAndChannelsForOneListener) {
				postOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked again on the UI thread because the runnable may run after the
						// loop was asked to stop.
						if (!mThreadDiaplayChannelsValuesNeedWork) {
							return;
						}

						try {
							listener.onChannelStateChanged(controllersAndChannelsForOneListener);
						} catch (Exception e) {
							MivoLinLogWriter.getInstance().addLog("cMainActivity displayChannelsValuesOfListener() Exception = " + e);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Waits in 10 ms steps for at most 1000 ms and returns early once the old loop clears its
	 * working flag. After a timeout it returns anyway, and the old loop may still be running.
	 */
	private void waitStopThreadDisplayChannelsValuesNeedWork() {
		long timeEnd = System.currentTimeMillis() + 1000;
		long timeCurrent = System.currentTimeMillis();

		while ((mThreadDiaplayChannelsValuesWorking) && (timeEnd > timeCurrent)) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			timeCurrent = System.currentTimeMillis();
		}
	}

	/**
	 * Only requests a stop; it does not wait for the loop to end.
	 */
	private void stopThreadDisplayChannelsValuesNeedWork() {
		mThreadDiaplayChannelsValuesNeedWork = false;
	}


	/**
	 * Does nothing. This and the other empty callbacks below are accepted and ignored.
	 */
	@Override
	public void onChannelValueSentAndWaitingAnswer() {

	}

	public void onClickIconScenariosDisabled() {
		final String title = getString(R.string.dialog_scenarios_disabled_title);
		final String text = getString(R.string.dialog_scenarios_disabled_text);
		final String buttonText = getString(R.string.but_understand);
		DialogFactory.showAlertDialogSingleButton(thisActivity, title, text, buttonText);
	}

	public void onClickIconInternetControlDisabled() {
		final String title = getString(R.string.dialog_internet_control_disabled_title);
		final String text = getString(R.string.dialog_internet_control_disabled_text);
		final String buttonText = getString(R.string.but_understand);
		DialogFactory.showAlertDialogSingleButton(thisActivity, title, text, buttonText);
	}

	public void onClickIconNotActivated() {
		final String title = getString(R.string.dialog_device_not_activated_title);
		final String text = getString(R.string.dialog_device_not_activated_text);
		final String buttonText = getString(R.string.but_understand);
		DialogFactory.showAlertDialogSingleButton(thisActivity, title, text, buttonText);
	}

	@Override
	public void notifyUserControllerNotActive(ControllerIdentifier controllerIdentifier, String message) {

	}

	@Override
	public void notifyUserSetHomeNetworkInController() {

	}

	@Override
	public void onConfigClearFailed(ControllerIdentifier controllerIdentifier) {

	}

	@Override
	public void onConfigUpdatingFinish(ControllerIdentifier controllerIdentifier, boolean success) {

	}

	@Override
	public void onConfigUpdatingStart(ControllerIdentifier controllerIdentifier) {

	}

	@Override
	public void onConfigUploadFailed(ControllerIdentifier controllerIdentifier) {

	}

	@Override
	public void onConnectedToAnyControllerOfSystem() {

	}

	@Override
	public void onControllerAliasChanged(ControllerIdentifier controllerIdentifier, String alias) {

	}

	@Override
	public void onControllerChangedPassword(ControllerIdentifier controllerIdentifier) {

	}

	@Override
	public void onControllerConnectionInfoReceived(ControllerIdentifier controllerIdentifier, LinkedHashMap<String, Integer> connectionInfo, int value) {

	}

	@Override
	public void onScenarioCreated(Scenario scenario) {

	}

	@Override
	public void onScenarioStepCreated(ScenarioStep step) {

	}

	@Override
	public void onScenarioStepDataChanged(String stepCreationId) {

	}

	@Override
	public void onScenariosRemoved(Collection<String> collection) {

	}

	@Override
	public void onScenarioStepRemoved(String stepCreationId) {

	}

	@Override
	public void onFailedPackScenarios(LinkedHashMap<ControllerIdentifier, Integer> linkedHashMap) {

	}

	@Override
	public void onStartGetTimers(ControllerIdentifier controllerIdentifier) {

	}

	@Override
	public void onTryChangeAllowedChannelsValuesStrByUser(ControllerIdentifier controllerIdentifier, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValues) {

	}

	@Override
	public void onTryChangeIpDataByUser(ControllerIdentifier controllerIdentifier, IpData ipData) {

	}

	@Override
	public void onTurnOnWiFiForWorkWithControllers() {

	}

	@Override
	public void onUiParametersChanged(Controller controller, Map<Integer, String> parameters) {

	}
}
