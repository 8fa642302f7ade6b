package com.mivolin.imcontrollers.gui.activities;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.navigation.NavigationView;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.IModel;
import com.mivolin.core_1msmartphone.control.MainUiControllersListener;
import com.mivolin.core_1msmartphone.control.config.ControlScenarios;
import com.mivolin.core_1msmartphone.control.config.ScenariosUi;
import com.mivolin.core_1msmartphone.control.controller_timers.IControllerTimersView;
import com.mivolin.core_1msmartphone.control.reactivate_controller.IReactivaterControllerView;
import com.mivolin.core_1msmartphone.control.ui_listeners.ColorPickerListener;
import com.mivolin.core_1msmartphone.model.app.Constants;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerActionListener;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupUiListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataModel;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.lock.LockManager;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandsListener;
import com.mivolin.core_1msmartphone.model.voice.VoicePreferencesHelper;
import com.mivolin.core_1msmartphone.utils.OsHelper;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.ThreadHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.dialogs.chart.DialogChartView;
import com.mivolin.imcontrollers.gui.fragments.ControlGroupsListFragment;
import com.mivolin.imcontrollers.gui.lock.lock_input.LockInputActivity;
import com.mivolin.imcontrollers.gui.statistics.DialogControllersStatistics;
import com.mivolin.imcontrollers.gui.statistics.StatisticsFragmentPresenter;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.ControllerParametersViewListener;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard.GuardZoneParamsView;
import java.util.HashSet;
import java.util.Set;

/**
 * Main screen that serves as the UI for the model, ControlGroupManager and ControlScenarios. It
 * handles results of the screens it opens by request code in onActivityResult.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        MainUiControllersListener, ControllersUI, ControllerParametersListener, ControllerActionListener,
        ControlGroupUiListener, ControllerParametersViewListener,
        IReactivaterControllerView, GuardZoneParamsView.GuardZoneParamsViewListener, IControllerTimersView,
        ScenariosUi {

    private Resources r;
    private ControllersSystemsManager controllersSystemsManager;
    private boolean circleDialogShown;
    private ProgressDialog progressBarDialog;
    private DialogControllersStatistics dialogControllerStatistics;
    private IModel mModel;
    private boolean lockVerified;
    private MainActivity thisActivity;
    private boolean onStopByOwnApp;
    private ColorPickerListener colorPickerListener;
    private boolean mSystemSelectedByrUser;
    private boolean wasStoppedInOnStop = false;
    private  boolean locationForSystemSettings;
    private boolean removingSystem = false;
    private boolean permissionRequesting;
    private String curPermissionLabel = "";

    /**
     * Handles user click on "Remove system" button
     */
    private void handleClickRemoveSystem() {

        // Does nothing without an active system. The dialog receives the name, controller count
        // and permissions, and its result arrives with request code 8.
        ControllersSystem_v2 activeSys = controllersSystemsManager.getActiveSystem();
        if (activeSys == null) return;

        Intent intent = new Intent(this, ConfirmDeleteSystemDialog.class);
        intent.putExtra("system_name", activeSys.getName());
        intent.putExtra("controllers_count",
                controllersSystemsManager.getCountOfControllersOfSystem(activeSys.getKey()));
        intent.putExtra("system_permissions", activeSys.getPermissions());

        openAnotherActivity(intent, 8);
    }

    /**
     * Posted to the UI thread. With no active system, no fragment is shown.
     */
    private void showControlGroupsListFragment() {

        postOnUiThread(() -> {
            ControllersSystem_v2 csys = controllersSystemsManager.getActiveSystem();
            if (csys == null) return;
            showToolbar();
            setFragment(ControlGroupsListFragment.newInstance(csys.getKey()));
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        MivoLinLogWriter.getInstance().addLog("cMainActivity onActivityResult() requestCode = " + requestCode);

        // Cleared on any result, so onStart asks for the lock again after the next stop that does
        // not come from this app's own screens.
        onStopByOwnApp = false;

        // Codes 0 and 11 reload systems and channel commands from the database. If at least one
        // system exists, the model re-enters the active system, or the first one when none is
        // active.
        if (requestCode == 0 ||
                requestCode == 11) {
            controllersSystemsManager.updateSystemsFromDb();
            ChannelCommandsManager.getInstance().updateCommandsFromDb();

            if (controllersSystemsManager.getAllSystemsKeys().size() != 0) {
                initSpinnerSystems();
                initSpinnerVisualGroups();
                ControllersSystem_v2 activeSys = controllersSystemsManager.getActiveSystem();
                String keyForEnter = (activeSys == null) ? controllersSystemsManager.getKeyOfFirstSystem()
                        : activeSys.getKey();
                mModel.onEnteredInSystemFromUi(keyForEnter);
            }
        } else if (requestCode == 1) {
            initSpinnerSystems();
            initSpinnerVisualGroups();
            mModel.onExportFinishedFromUi();
        } else if (requestCode == 3) {

            if (curPermissionLabel.equals("")) return;

            // If the permission is still not granted on return, the request flag is cleared and
            // the user is told which features are restricted.
            if (!PermissionsHelper.isPermissionGranted(App.getContext(), curPermissionLabel)) {
                permissionRequesting = false;
                showToastPermissionDeniedRestricts(curPermissionLabel);
            }
        } else if (requestCode == 14) {
            handleAppUpdateResult(resultCode);
        } else if (requestCode == 5) {
            handlePreferencesChanges(data);
        } else if (requestCode == 6) {
            handleRemoveFailedRemovedControllersDialogResult(resultCode, data);
        } else if (requestCode == 7) {
            handleColorPickerDialogResult(resultCode, data);
        } else if (requestCode == 8) {
            handleConfirmDeleteSystemDialogResult(resultCode, data);
        } else if (requestCode == 12) {

            handleActivityLockResult(resultCode);
        }
    }

    /**
     * Handles result of the update process.
     * @param resultCode Result code from the update process.
     */
    private void handleAppUpdateResult(int resultCode) {

        MivoLinLogWriter.getInstance().addLog("cMainActivity handleAppUpdateResult() resultCode = " + resultCode);

        if (resultCode != Activity.RESULT_OK) {
            String errText = getString(R.string.app_update_failed);
            ToastUtils.showErrToast(App.getContext(), errText, Toast.LENGTH_LONG);
        }

    }

    /**
     * Handles result of the Activity that locks the app when the lock is set.
     * @param resultCode Result of the Activity call.
     */
    private void handleActivityLockResult(int resultCode) {
        if (resultCode == Activity.RESULT_CANCELED) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity handleActivityLockResult() resultCode = RESULT_CANCELED");
            // A cancelled lock screen turns the model off and closes the activity.
            mModel.offFromUi();
            finish();
        } else if (resultCode == Activity.RESULT_OK) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity handleActivityLockResult() resultCode = RESULT_OK, call " +
                    "onFinishRestoreSystemsFromBackup()");
            startWorkWithControllers();

            // Once set, onStart skips the lock screen and onResume no longer returns early.
            lockVerified = true;
        }
    }

    private void handleLocationEnableDialogForSystemSettings() {

        locationForSystemSettings = false;
        showSystemParametersFragment();
        mModel.onLocationSettingsDialogClosed();
    }

    private void handleRemoveFailedRemovedControllersDialogResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Set<String> controllersIdentifiers = new HashSet<>();

            try {
                // A missing intent or an extra of another type throws here. The exception is only
                // logged and the empty set from above is kept.
                controllersIdentifiers = (Set<String>) data.getSerializableExtra("controllers_identifiers");
            } catch (Exception e) {
                MivoLinLogWriter.getInstance()
                        .addLog("cMainActivity handleRemoveFailedRemovedControllersDialogResult() Exception = "
                                + e);
            }

            // A null extra becomes an empty set, so the model always receives a non-null HashSet.
            HashSet<String> copy = (controllersIdentifiers != null) ? new HashSet<>(controllersIdentifiers) : new HashSet<>();
            mModel.removeControllersFromUi(copy);
        }
    }

    private void handleColorPickerDialogResult(int resultCode, Intent data) {

        // With no listener waiting, the picker result is dropped.
        if (colorPickerListener == null) return;

        if (resultCode == Activity.RESULT_CANCELED) {
            colorPickerListener.onColorPickingCanceled();
        } else if (resultCode == Activity.RESULT_OK) {

            // Missing extras default to white at brightness 100.
            int initColor = data.getIntExtra("init_color", Color.WHITE);
            int colorBrightness = data.getIntExtra("color_brightness", 100);
            colorPickerListener.onColorPicked(initColor, colorBrightness);
        }
        // Cleared for every result code, so each listener receives at most one result.
        colorPickerListener = null;
    }

    private void handleConfirmDeleteSystemDialogResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A missing extra defaults to removing the system and resetting its controllers.
            int removeSystemType = data.getIntExtra("remove_system_type",
                    Constants.REMOVE_SYSTEM_AND_RESET_CONTROLLERS);
            boolean needResetControllers = (removeSystemType == Constants.REMOVE_SYSTEM_AND_RESET_CONTROLLERS);
            removeActiveSystem(needResetControllers);
        }
    }

    private void removeActiveSystem(boolean resetControllers) {

        ControllersSystem_v2 activeSystem = controllersSystemsManager.getActiveSystem();
        MivoLinLogWriter.getInstance().addLog("cMainActivity removeActiveSystem() resetControllers = "
                + resetControllers + ", activeSystem = "
                + (activeSystem == null ? "NULL" : activeSystem.getName()));

        if (activeSystem == null) return;

        // Stays true until onActiveSystemRemoved clears it, which happens after the model finishes
        // removing the system.
        removingSystem = true;
        // The dialog is requested before the removal thread starts, because that thread waits on
        // circleDialogShown before it calls the model.
        showCircleDialog(getString(R.string.deleting_system));
        removeSystemAndItsControlGroupsAndControllers(activeSystem, resetControllers);
    }


    /**
     * Removes the given system and all its control groups in a separate thread, not in the UI thread,
     * after waiting up to 2 seconds for the circle dialog to be shown.
     * @param systemForRemove System to remove.
     * @param withResetAndRemoveAllControllers Whether the controllers of the system are reset too.
     */
    private void removeSystemAndItsControlGroupsAndControllers(ControllersSystem_v2 systemForRemove,
                                                             boolean withResetAndRemoveAllControllers) {

        // Runs on a daemon thread so the UI thread can show the circle dialog. It polls
        // circleDialogShown every ThreadHelper.THREAD_WAIT ms for at most 2000 ms, then removes
        // the system whether or not the dialog appeared. If the dialog never shows, removal starts
        // about 2 s after this call. An interrupt is only printed and the loop keeps waiting.
        new DaemonThread(() -> {

            long timeTimeOut = System.currentTimeMillis() + 2000;
            long timeNow = System.currentTimeMillis();
            while (!circleDialogShown && timeTimeOut > timeNow) {
                try {
                    Thread.sleep(ThreadHelper.THREAD_WAIT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timeNow = System.currentTimeMillis();
            }

            mModel.removeActiveSystemFromUi(systemForRemove, withResetAndRemoveAllControllers);

        }).start();
    }

    @Override
    public void onActiveSystemRemoved() {
        // Spinners are rebuilt first and then rebuilt again after entering the first remaining
        // system. With no systems left, the start screen is shown instead.
        initSpinnerSystems();
        initSpinnerVisualGroups();
        stopDialog();
        removingSystem = false;
        if (controllersSystemsManager.getAllSystemsKeys().size() == 0) {
            showStart();
        } else {
            mModel.onEnteredInSystemFromUi(controllersSystemsManager.getKeyOfFirstSystem());
            initSpinnerSystems();
            initSpinnerVisualGroups();
        }
    }

    @Override
    public void onStartGetStatistics() {
        showCircleDialog(r.getString(R.string.wait_done_task));
    }

    @Override
    public void onGetFirstStatisticsPacket(final int progressBarMax) {

        postOnUiThread(() -> {
            // Replaces the indeterminate circle dialog with a determinate bar whose max is the
            // packet count supplied by the model.
            stopDialog_CurrentThread();
            progressBarDialog = new ProgressDialog(thisActivity);
            progressBarDialog.setTitle(getResources()
                    .getString(R.string.controller_get_statistics_dialog_title));
            progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBarDialog.setMax(progressBarMax);

            // Cancelling the dialog with back asks the model to cancel the running task. Touches
            // outside the dialog do not cancel it.
            progressBarDialog.setOnCancelListener((dialog) -> {
                mModel.setCurrentTaskCanceledFromUi(true);
            });

            progressBarDialog.setCanceledOnTouchOutside(false);
            progressBarDialog.show();

            // Starts at 1 because this callback fires on the first packet already received.
            progressBarDialog.setProgress(1);
        });
    }

    @Override
    public void onReceiveStatisticsPacket(final int packetNumber) {

        // Checked on the calling thread. A packet that arrives before the dialog from
        // onGetFirstStatisticsPacket is showing is not displayed.
        if ((progressBarDialog == null) || !progressBarDialog.isShowing()) return;

        postOnUiThread(() -> {
            try {
                progressBarDialog.setProgress(packetNumber);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("cMainActivity onReceiveStatisticsPacket() Exception = " + e);
            }
        });
    }

    @Override
    public void notifyUserControllerNotActive(String controllerIdentifier) {
        String errText = r.getString(R.string.controller_is_not_active, controllerIdentifier);
        ToastUtils.showErrToast(App.getContext(), errText, Toast.LENGTH_SHORT);
    }

    @Override
    public void onStopGetStatistics() {
        stopDialog();
        dismissProgressBarDialog();
    }

    private void dismissProgressBarDialog() {
        // Checked at call time. The field itself is cleared on the UI thread inside the posted
        // runnable.
        if (progressBarDialog == null) return;

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBarDialog.dismiss();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity dismissProgressBarDialog() Exception = " +
                            e);
                }
                // Cleared even when dismiss throws, so onReceiveStatisticsPacket stops updating
                // the old dialog.
                progressBarDialog = null;
            }
        });
    }

    @Override
    public void notifyUserStatisticsGotFailed(String controllerIdentifier) {
        String errorStr = r.getString(R.string.failed_get_statistics, controllerIdentifier);
        ToastUtils.showErrToast(App.getContext(), errorStr, Toast.LENGTH_LONG);
    }

    @Override
    public void notifyUserStatisticsParsingFailed(String controllerIdentifier) {
        String errorStr = r.getString(R.string.failed_parsing_statistics, controllerIdentifier);
        ToastUtils.showErrToast(App.getContext(), errorStr, Toast.LENGTH_LONG);
    }

    @Override
    public void showStatistics(final String systemKey,
                               final StatisticsDataModel statisticsDataModel) {

        MivoLinLogWriter.getInstance().addLog("cMainActivity showStatistics() systemKey = " + systemKey +
                ", controllerIdentifier = " + statisticsDataModel.controllerIdentifier +
                ", statisticsDataModel.minCorrectDate = " + statisticsDataModel.minCorrectDate +
                ", statisticsDataModel.maxCorrectDate = " + statisticsDataModel.maxCorrectDate +
                ", blocksSize = " + statisticsDataModel.blocks.size());

        // The presenter gets the data before the statistics dialog is created on the UI thread.
        StatisticsFragmentPresenter.getInstance().setData(systemKey, statisticsDataModel);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogControllerStatistics = DialogFactory
                        .createDialogControllerStatistics(thisActivity);
                dialogControllerStatistics.show();
            }
        });

        // Both the circle and progress dialogs close after the statistics dialog is posted.
        stopDialog();
        dismissProgressBarDialog();
    }

    /**
     * Shows dialog with charts.
     * @param controller Controller for which charts are shown.
     * @param sdm Statistics data model itself.
     */
    @Override
    public void showCharts(final Controller controller, final StatisticsDataModel sdm,
                            int channelNumberForDefaultChart) {

        MivoLinLogWriter.getInstance().addLog("cMainActivity showCharts() controller = "
                + (controller == null ? "NULL" : controller.getAlias()) +
                ", controllerIdentifier = " + sdm.controllerIdentifier +
                ", statisticsDataModel.minCorrectDate = " + sdm.minCorrectDate +
                ", statisticsDataModel.maxCorrectDate = " + sdm.maxCorrectDate +
                ", blocksSize = " + sdm.blocks.size() +
                ", channelNumberForDefaultChart = " + channelNumberForDefaultChart);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DialogChartView(thisActivity, controller, sdm,
                        channelNumberForDefaultChart).show();
            }
        });

        stopDialog();
        dismissProgressBarDialog();

    }

    @Override
    public void onStopGetTimers() {
        stopDialog();
        dismissProgressBarDialog();
    }

    @Override
    public void notifyUserTimersGotFailed(String controllerIdentifier) {
        stopDialog();
        String errorStr = r.getString(R.string.failed_get_timers, controllerIdentifier);
        ToastUtils.showErrToast(App.getContext(), errorStr, Toast.LENGTH_LONG);
    }

    @Override
    public void onStartChannelActivation() {
        showCircleDialog(getString(R.string.wait_done_task));
    }

    @Override
    public void onStartChannelDeactivation() {
        showCircleDialog(getString(R.string.wait_done_task));
    }

    @Override
    public void onChannelActivated() {
        stopDialog();
    }

    @Override
    public void onChannelDeactivated() {
        stopDialog();
    }

    @Override
    public void onCommandOfActivationChannelFailed() {
        stopDialog();
        String errorStr = getString(R.string.error_channel_activation_command);
        ToastUtils.showErrToast(App.getContext(), errorStr, Toast.LENGTH_LONG);
    }

    /**
     * Changes work of application if after closing the preference screen the corresponding preference is changed.
     *
     * @param data Data of the intent that was used to open the preference screen.
     */
    private void handlePreferencesChanges(Intent data) {
        // The keep-awake preference is reapplied on every return from preferences, whether or not
        // it changed.
        boolean keepDisplayOnWhileInApp = PreferencesHelper.isKeepAwake();
        setStayAwake(keepDisplayOnWhileInApp);

        if (data != null) {
            boolean isThemeChanged = data.getBooleanExtra("was_theme_changed", false);

            // A theme change restarts the activity through changeTheme.
            if (isThemeChanged) {
                changeTheme();
            }
        }
    }

    /**
     * Starts this activity class again from a background thread after 500 ms, then calls
     * OsHelper.killAppProcess().
     */
    private void changeTheme() {
        MivoLinLogWriter.getInstance().addLog("cMainActivity changeTheme() ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                int sleepT = 500;

                try {
                    Thread.sleep(sleepT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                thisActivity.startActivity(new Intent(thisActivity, thisActivity.getClass()));
            }
        }).start();

        OsHelper.killAppProcess();
    }

    public void onClickedCreateNewSystem() {
        createNewSystemAndEnterInIt();
    }

    /**
     * Creates newly empty system, enters in it and shows WorkFragment with new system information.
     */
    private void createNewSystemAndEnterInIt() {
        MivoLinLogWriter.getInstance().addLog("cMainActivity createNewSystemAndEnterInIt() ");
        // Creates the system, enters it, and then shows the work screen. The network view gets the
        // current mode and an empty second argument.
        enterInDefaultNewSystem(createNewDefaultSystem());
        showWork();
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(), "");
    }

    public void onClickedImportSystem() {
        onStartImportByUser();
    }

    public void onClickedBackupFromFile() {
        openBackupActivity();
    }

    @Override
    public void onStart() {
        super.onStart();

        MivoLinLogWriter.getInstance().addLog("cMainActivity onStart() " + "start, wasStoppedInOnStop = " + wasStoppedInOnStop);

        startThreadDisplayChannelsValuesNeedWork();
        setStayAwake(PreferencesHelper.isKeepAwake());

        PreferencesHelper.setCanOpenMainActivityFromNotificationDialog(false);

        // The lock screen is shown only when a pattern lock is required, it has not been verified
        // yet, and the stop was not caused by this app's own screens. In every other case the lock
        // counts as verified.
        if (LockManager.getInstance().needVerifiedPatternLock() && !lockVerified && !onStopByOwnApp) {
            showLockActivity();
        } else {
            lockVerified = true;
            onLockVerified();
        }

        MivoLinLogWriter.getInstance().addLog("cMainActivity onStart() finish");
    }

    private void showLockActivity() {
        Intent intent = new Intent(this, LockInputActivity.class);
        openAnotherActivity(intent, 12);
    }

    private void onLockVerified() {

        VoicePreferencesHelper.setWasStopByUser(false);

        // This activity is registered as the model's UI before work starts, so callbacks from that
        // work reach it.
        mModel.setUi(this);
        ControlGroupManager.getInstance().setUiListener(this);
        // Work with controllers restarts only after a stop in onStop, and only when fine location
        // is granted or at least one system exists.
        if ((PermissionsHelper.isPermissionGranted(App.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ||
        controllersSystemsManager.getAllSystemsKeys().size() > 0) &&
                wasStoppedInOnStop) {
            mModel.startWorkWithControllersFromUi(App.getContext());
        }

        MivoLinLogWriter.getInstance().addLog("cMainActivity onLockVerified() call showFirstFragment()");
        showFirstFragment();
        MivoLinLogWriter.getInstance().addLog("cMainActivity onLockVerified() after showFirstFragment()");

        // Same condition as above. Views are disabled after showFirstFragment so that the Disable
        // state goes to the fragment that is now current.
        if ((PermissionsHelper.isPermissionGranted(App.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ||
                controllersSystemsManager.getAllSystemsKeys().size() > 0) &&
                wasStoppedInOnStop) {
            disableAllControllersViews();
        }
    }

    /**
     * Disables view of each controller.
     */
    private void disableAllControllersViews() {

        for (Controller controller : ControllersManager.getInstance().getAllControllers()) {
            sendControllerStateToCurFragment(controller, NetworkDevice.State.Disable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MivoLinLogWriter.getInstance().addLog("cMainActivity onResume() start");

        mSystemSelectedByrUser = false;

        // Registered on every resume and removed again in onPause.
        ControlScenarios.getInstance().setUi(thisActivity);

        // Until the lock is verified, resume stops here: no network check, no voice listening and
        // no model resume.
        if (LockManager.getInstance().needVerifiedPatternLock() && !lockVerified) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onResume() RETURN, lock not verified");
            return;
        }

        onConnectionChanged(NetworkManager.checkNetwork(App.getContext()),
                ImWiFiManager.getInstance().getSsid(), ControllersManager.getInstance().getMode().getType(),
                ImWiFiManager.getInstance().getConnectingSsid());

        // A failure here is only logged so the rest of onResume still runs.
        try {
            updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(), "");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onResume() Exception = " + e);
        }

        startListeningVoiceCommandIfNecessary();
        mModel.onResumeMainActivity();

        MivoLinLogWriter.getInstance().addLog("cMainActivity onResume() finish");

    }

    private void startListeningVoiceCommandIfNecessary() {
        // Listening starts only when voice control at start is enabled, the user has not stopped
        // it, and it is not already listening or suspended. onLockVerified clears the user-stop
        // flag each time the lock is passed.
        if (PreferencesHelper.isVoiceControlAtStart() &&
                !VoicePreferencesHelper.wasStopByUser() &&
                !VoiceCommandsListener.getInstance().isListeningOrSuspended()) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoiceCommandsListener.getInstance().startListening(Control.getInstance());
                }
            });

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MivoLinLogWriter.getInstance().addLog("cMainActivity onPause() ");

        ControlScenarios.getInstance().removeUi(thisActivity);

        // The circle dialog is closed on every pause, and voice listening stops so that onResume
        // can restart it.
        stopDialog();

        stopListeningVoiceCommandsIfNecessary();
    }

    private void stopListeningVoiceCommandsIfNecessary() {

        if (VoiceCommandsListener.getInstance().isListeningOrSuspended()) {
            VoiceCommandsListener.getInstance().stopListening();
        }
    }
}
