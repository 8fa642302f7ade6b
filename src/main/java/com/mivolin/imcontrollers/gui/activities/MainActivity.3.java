package com.mivolin.imcontrollers.gui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.google.android.material.navigation.NavigationView;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.IModel;
import com.mivolin.core_1msmartphone.control.MainUiControllersListener;
import com.mivolin.core_1msmartphone.control.config.ScenariosUi;
import com.mivolin.core_1msmartphone.control.controller_timers.IControllerTimersView;
import com.mivolin.core_1msmartphone.control.reactivate_controller.IReactivaterControllerView;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.ControllerActionListener;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupUiListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.ThreadHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.core_1msmartphone.utils.log.LogsSendException;
import com.mivolin.core_1msmartphone.utils.log.LogsSender;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.backup.BackupView;
import com.mivolin.imcontrollers.gui.fragments.CheckingListener;
import com.mivolin.imcontrollers.gui.fragments.ControlGroupsListFragment;
import com.mivolin.imcontrollers.gui.fragments.ControllersAddingFragment;
import com.mivolin.imcontrollers.gui.fragments.SystemParametersFragment;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.ControllersListFragment;
import com.mivolin.imcontrollers.gui.fragments.group_control.GroupControlTabsFragment;
import com.mivolin.imcontrollers.gui.notifications.NotificationsActivityView;
import com.mivolin.imcontrollers.gui.scenarios.ScenarioActivityView;
import com.mivolin.imcontrollers.gui.smartphones.SmartphonesSettingsActivityView;
import com.mivolin.imcontrollers.gui.tariff.TariffZonesActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.UserNotificator;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.ControllerParametersViewListener;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard.GuardZoneParamsView;
import com.mivolin.imcontrollers.gui.visual_groups.VisualGroupParametersFragment;
import com.mivolin.imcontrollers.gui.visual_groups.VisualGroupsListFragment;

/**
 * Main screen. It hosts the control fragments, handles the toolbar menu and navigation drawer, and
 * implements the core UI listener interfaces it is registered for.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        MainUiControllersListener,
        ControllersUI,
        ControllerParametersListener,
        ControllerActionListener,
        ControlGroupUiListener,
        ControllerParametersViewListener,
        IReactivaterControllerView, GuardZoneParamsView.GuardZoneParamsViewListener,
        IControllerTimersView, ScenariosUi {

    private MainActivity thisActivity;
    private IModel mModel;
    private ControllersSystemsManager controllersSystemsManager;
    private Resources r;
    private Menu menu;
    /**
     * Set to true just before this activity starts another screen through openAnotherActivity.
     */
    private boolean onStopByOwnApp = false;
    /**
     * Guards sendLogs against a second run while logs are being written, zipped and sent. It is
     * cleared on a zip failure or after the send attempt, whether or not that attempt throws.
     */
    private boolean sendingLogs = false;
    /**
     * Polled from a background thread by waitDialogBecomeShown. While it is null or not showing,
     * the wait continues until its timeout.
     */
    private Dialog dialog;
    /**
     * Chooses where onCloseVisualGroupParams goes: back to the visual groups list when true,
     * otherwise to the last remembered control screen.
     */
    private boolean returnToVisualGroupListAfterSetParamsOfGroup;
    private boolean needRecreateControlFragment;

    /**
     * Asks whether to save visual group params before leaving. Both buttons refresh the visual
     * group spinner and leave through onCloseVisualGroupParams. If the dialog is dismissed any
     * other way, neither handler runs. Exceptions while building the dialog are logged, not
     * rethrown.
     */
    private void showDialogConfirmExitWithoutSaveVisualGroupParams(VisualGroupParametersFragment visualGroupParametersFragment) {

        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
            builder1.setCustomTitle(
                    createDialogTitle(
                            r.getString(R.string.visual_group_dialog_exit_without_params_title)
                    )
            );
            builder1.setMessage(
                    r.getString(R.string.visual_group_dialog_exit_without_params_text)
            );
            builder1.setPositiveButton(
                    r.getString(R.string.but_save),
                    (dialog, id) -> {
                        VibrateHelper.vibrateIfNecessary();
                        // Saves before dismissing and before the spinner is rebuilt, so the
                        // rebuilt items come from the saved params.
                        visualGroupParametersFragment.saveParamsOfVisualGroup();
                        dialog.dismiss();
                        initSpinnerVisualGroups();
                        onCloseVisualGroupParams();
                    }
            );
            builder1.setNegativeButton(
                    r.getString(R.string.but_not_save),
                    (dialog, id) -> {
                        VibrateHelper.vibrateIfNecessary();
                        dialog.dismiss();
                        initSpinnerVisualGroups();
                        onCloseVisualGroupParams();
                    }
            );

            AlertDialog dialog = builder1.create();
            // Buttons are decorated in the show listener because an AlertDialog's buttons exist
            // only once it is shown.
            dialog.setOnShowListener(dialogInterface -> ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), dialog));
            dialog.show();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity showDialogConfirmExitWithoutSaveVisualGroupParams() Exception = " + e);
        }
    }

    private void onCloseVisualGroupParams() {

        // Spinner items are reset for the active system before navigating away.
        setItemsOfSpinnerVisualGroupByActiveSystem();

        if (returnToVisualGroupListAfterSetParamsOfGroup) {
            openVisualGroupsSettings();
        } else {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onCloseVisualGroupParams() call showPrevControlFragment()");
            // Set before showPrevControlFragment, so it is already true when the control fragment
            // is shown again.
            needRecreateControlFragment = true;
            showPrevControlFragment();
        }
    }

    /**
     * Restores the control screen remembered for the active system. Code 0 opens individual tabs
     * for the last active controller, 1 opens group tabs for the last group key, 2 the controllers
     * list and 3 the control groups list. Any other code shows nothing.
     */
    private void showPrevControlFragment() {

        String systemKey = controllersSystemsManager.getActiveSystemKey();

        // An empty active key returns before any preference is read with it.
        if (systemKey.equals("")) {
            return;
        }

        int fragmentType = PreferencesHelper.getLastControlFragmentTypeCode(systemKey);

        switch (fragmentType) {

            case 0: {

                showIndividualControlTabsFragment(getIdentifierOfLastActiveControllerOfActiveSystem());

                break;
            }

            case 1: {

                String controlGroupKey = PreferencesHelper.getLastControlGroupKey(systemKey);
                showGroupControlTabsFragmentOfActiveSystem(controlGroupKey);

                break;
            }

            case 2: {

                showControllersListFragment();

                break;
            }

            case 3: {

                showControlGroupsListFragment();

                break;
            }

            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        // Kept before decorToolbarByAppState runs, so the field already holds the freshly inflated
        // menu.
        this.menu = menu;

        decorToolbarByAppState(AppCore.getState());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Vibrates for every item, including ids passed on to super.
        VibrateHelper.vibrateIfNecessary();

        int id = item.getItemId();

        if (id == R.id.action_check_all) {

            onClickCheckAll();

            return true;

        } else if (id == R.id.action_remove) {

            onClickRemoveSelectedItems();

            return true;

        } else if (id == R.id.action_update_firmware) {

            onClickUpdateFirmwareSelectedItems();

            return true;

        } else if (id == R.id.action_set_time) {

            onClickSetTimeSelectedItems();

            return true;

        } else if (id == R.id.action_list) {

            // Only IndividualControlling opens the controllers list. Every other state opens the
            // control groups list.
            if (AppCore.getState() == AppState.IndividualControlling) {
                showControllersListFragment();
            } else {
                showControlGroupsListFragment();
            }

            return true;

        } else if (id == R.id.action_group_control) {

            String systemKey = controllersSystemsManager.getActiveSystemKey();

            // With an empty active key the item is still consumed but nothing is shown.
            if (systemKey.equals("")) {
                return true;
            }

            String groupKey = PreferencesHelper.getLastControlGroupKey(systemKey);

            showGroupControlTabsFragmentOfActiveSystem(groupKey);

            return true;

        } else if (id == R.id.action_individual_control) {

            String systemKey = controllersSystemsManager.getActiveSystemKey();

            if (systemKey.equals("")) {
                return true;
            }

            showIndividualControlTabsFragment(getIdentifierOfLastActiveControllerOfActiveSystem());

            return true;

        } else if (id == R.id.action_read_alert) {

            showAlertDialog();

            return true;

        } else if (id == R.id.action_refresh) {

            onClickRefresh();

            return true;

        } else if (id == R.id.action_reboot) {

            onClickReboot();

            return true;

        } else if (id == R.id.action_voice) {

            // The voice toggle runs only with RECORD_AUDIO granted. Otherwise only the permission
            // is requested, and the toggle is not repeated here.
            if (PermissionsHelper.isPermissionGranted(
                    App.getContext(),
                    Manifest.permission.RECORD_AUDIO
                    )
            ) {
                mModel.toggleVoiceControlState(
                        false, UserNotificator.getInstance()
                );
            } else {
                requestRecordAudioPermission();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onClickRefresh () {

        Fragment curFr = getCurFragment();

        // A null current fragment fails instanceof, so nothing happens. Only
        // ControllersAddingFragment reacts to refresh.
        if (curFr instanceof ControllersAddingFragment) {
            ((ControllersAddingFragment)curFr).onClickRefresh();
        }
    }

    private void onClickCheckAll() {

        Fragment curFr = getCurFragment();

        if (curFr instanceof CheckingListener) {
            ((CheckingListener)curFr).checkAll();
        }
    }

    private void onClickRemoveSelectedItems () {

        Fragment curFr = getCurFragment();

        // A null fragment is logged and ignored. Fragments of any other type are ignored without a
        // log.
        if (curFr == null) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onClickRemoveSelectedItems() RETURN, curFragment == NULL");
            return;
        }

        if (curFr instanceof ControllersListFragment) {
            ((ControllersListFragment)curFr).onClickRemoveSelectedControllers();
        } else if (curFr instanceof ControlGroupsListFragment) {
            ((ControlGroupsListFragment)curFr).onClickRemoveSelectedGroups();
        } else if (curFr instanceof VisualGroupsListFragment) {
            ((VisualGroupsListFragment)curFr).onClickRemoveSelectedGroups();
        }
    }

    private void onClickUpdateFirmwareSelectedItems() {

        Fragment curFr = getCurFragment();

        if (curFr == null) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onClickUpdateFirmwareSelectedItems() RETURN, curFragment == NULL");
            return;
        }

        if (curFr instanceof ControllersListFragment) {
            ((ControllersListFragment)curFr).onClickUpdateFirmwareSelectedItems();
        }
    }

    private void onClickReboot () {

        Fragment curFr = getCurFragment();

        if (curFr == null) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onClickReboot() RETURN, curFragment == NULL");
            return;
        }

        if (curFr instanceof ControllersListFragment) {
            ((ControllersListFragment)curFr).onClickRebootSelectedItems();
        }
    }

    private void onClickSetTimeSelectedItems () {

        Fragment curFr = getCurFragment();

        if (curFr == null) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onClickSetTimeSelectedItems() RETURN, curFragment == NULL");
            return;
        }

        if (curFr instanceof ControllersListFragment) {
            ((ControllersListFragment)curFr).onClickSetTimeSelectedItems();
        }
    }

    private void showSystemParametersFragment() {

        ControllersSystem_v2 systemToChangeParameters = controllersSystemsManager.getActiveSystem();

        // With no active system there is nothing to edit, so an error toast is shown and the
        // fragment is not opened.
        if (systemToChangeParameters == null) {
            ToastUtils.showErrToast(this, getResources().getString(R.string.import_no_system_for_settings));
            MivoLinLogWriter.getInstance().addLog("cMainActivity showSystemParametersFragment() activeSystem==null");

            return;
        }

        setFragment(SystemParametersFragment.newInstance(systemToChangeParameters.getKey()));
    }

    public void showGroupControlTabsFragmentOfActiveSystem(String groupKey) {

        // Posted to the UI thread, so this may be called from any thread. The active system is
        // read when the runnable runs, not when it is posted.
        postOnUiThread(() -> {

            ControllersSystem_v2 activeSystem = controllersSystemsManager.getActiveSystem();

            // The toolbar is shown even when there is no active system and only an error toast
            // follows.
            showToolbar();

            if (activeSystem == null) {

                MivoLinLogWriter.getInstance().addLog("cMainActivity showGroupControlTabsFragmentOfActiveSystem() call errSystemAbsentMessage");
                String err = r.getString(R.string.controllers_system_absent);
                ToastUtils.showErrToast(App.getContext(), err);

            } else {

                String systemKey = activeSystem.getKey();

                // Group tabs open only when the system has at least one control group. With none,
                // the control groups list is opened instead and groupKey is unused.
                if (ControlGroupHelper.getControlGroupsKeysOfSystem(systemKey, ControlGroupManager.getInstance().getAllGroups()).size() > 0) {
                    setFragment(GroupControlTabsFragment.newInstance(systemKey, groupKey));
                } else {
                    setFragment(ControlGroupsListFragment.newInstance(systemKey));
                }
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        VibrateHelper.vibrateIfNecessary();

        // Every item except the app title closes the drawer. All items, the title included, are
        // still passed on to doMenuActionAfterCloseDrawer.
        if (item.getItemId() != R.id.nav_group_app_title) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }

        doMenuActionAfterCloseDrawer(item);

        return true;
    }

    private void doMenuActionAfterCloseDrawer(MenuItem item) {

        // The action runs only after the drawer has closed or the wait has timed out, and it is
        // then moved back to the UI thread.
        new DaemonThread(() -> {

            waitDrawerClosing();
            doMenuActionUiThread(item);

        }).start();
    }

    /**
     * Runs on a background thread. It polls every THREAD_WAIT ms and returns as soon as the drawer
     * is closed, or after 500 ms even if it is still open. An interrupt is printed and the loop
     * keeps polling.
     */
    private void waitDrawerClosing () {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        long timeToWaitClosing = 500; // msec
        long timeEnd = System.currentTimeMillis() + timeToWaitClosing;
        long curTime = System.currentTimeMillis();

        while (drawer.isDrawerOpen(GravityCompat.START) && timeEnd > curTime) {

            try {
                Thread.sleep(ThreadHelper.THREAD_WAIT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            curTime = System.currentTimeMillis();
        }
    }

    private void doMenuActionUiThread (MenuItem item) {

        runOnUiThread(() -> {
            switch (item.getItemId()) {

                case R.id.nav_smartphones_settings: {
                    showSmartphonesSettings();
                    break;
                }

                case R.id.nav_notifications: {
                    showNotifications();
                    break;
                }

                case R.id.nav_visual_groups: {
                    openVisualGroupsSettings();
                    break;
                }

                case R.id.nav_system_settings: {
                    handleClickSystemSettings();
                    break;
                }

                case R.id.nav_add_controller: {
                    onStartAddControllersToExistSystem();
                    break;
                }

                case R.id.nav_system_remove: {
                    handleClickRemoveSystem();
                    break;
                }

                case R.id.nav_clear_data: {
                    clearData();
                    break;
                }

                case R.id.nav_app_settings: {
                    showAppSettings();
                    break;
                }

                case R.id.nav_backup: {
                    openBackupActivity();
                    break;
                }

                case R.id.nav_voice_tags: {

                    if (PermissionsHelper.isPermissionGranted(
                            App.getContext(),
                            Manifest.permission.RECORD_AUDIO
                    )
                    ) {
                        showVoiceTagsSettings();
                    } else {
                        requestRecordAudioPermission();
                    }

                    break;
                }

                case R.id.nav_tariffs: {
                    openTariffsActivity();
                    break;
                }

                case R.id.nav_scenarios: {
                    openScenariosActivity();
                    break;
                }

                case R.id.nav_about: {
                    openAbout();
                    break;
                }

                case R.id.nav_import: {
                    onStartImportByUser();
                    break;
                }

                case R.id.nav_export: {
                    onStartExportByUser();
                    break;
                }

                case R.id.nav_send_logs: {
                    sendLogs();
                    break;
                }

                default:
                    // Any drawer id without a case here throws on the UI thread, so a new drawer
                    // item needs a case.
                    throw new IllegalStateException("Unexpected value: " + item.getItemId());
            }
        });
    }

    private void showSmartphonesSettings () {
        // Every screen goes through openAnotherActivity with its own request code.
        openAnotherActivity(new Intent(this, SmartphonesSettingsActivityView.class), 15);
    }

    private void showNotifications () {
        openAnotherActivity(new Intent(this, NotificationsActivityView.class), 13);
    }

    private void openVisualGroupsSettings() {

        // With no active system nothing happens, and the toolbar is not shown either.
        postOnUiThread(() -> {

            ControllersSystem_v2 activeSystem = controllersSystemsManager.getActiveSystem();

            if (activeSystem == null) {
                return;
            }

            showToolbar();
            setFragment(VisualGroupsListFragment.newInstance(activeSystem.getKey()));
        });
    }

    private void onStartImportByUser () {
        mModel.startImportFromUi();
    }

    private void onStartExportByUser() {
        mModel.startExportFromUi();
    }

    private void openAbout() {
        openAnotherActivity(new Intent(this, AboutActivity.class), 2);
    }

    private void openBackupActivity() {
        openAnotherActivity(new Intent(this, BackupView.class), 11);
    }

    private void openScenariosActivity () {
        Intent intent = new Intent(this, ScenarioActivityView.class);
        // The active key is passed as is, including an empty string.
        intent.putExtra("system_key", controllersSystemsManager.getActiveSystemKey());
        openAnotherActivity(intent, 10);
    }

    private void openTariffsActivity() {
        Intent intent = new Intent(this, TariffZonesActivity.class);
        intent.putExtra("system_key", controllersSystemsManager.getActiveSystemKey());
        openAnotherActivity(intent, 16);
    }

    private void sendLogs() {

        // The check and the set both run on the calling thread before the worker starts, so two
        // calls from the UI thread cannot both get past it.
        if (sendingLogs)
            return;

        sendingLogs = true;

        // The worker waits up to 1 s for this dialog to be showing before it starts writing logs.
        showCircleDialog(App.getContext().getString(R.string.wait_done_task));

        new DaemonThread(() -> {

            waitDialogBecomeShown();

            // Each log write has its own try, so a failure in one still lets the other write and
            // the zip run.
            try {
                MivoLinLogWriter.getInstance().writeAddedLogsToFile();

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("cMainActivity sendLogs() writeAddedLogsToFile Exception = " + e);
            }

            try {
                MivoLinLogWriter.getInstance().writeAddedLogsToFile_InnerFolder();

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("cMainActivity sendLogs() writeAddedLogsToFile_InnerFolder Exception = " + e);
            }

            try {
                // If the zip fails, a toast is shown, the dialog is stopped and the flag is
                // cleared, and no email intent is started.
                LogsSender.zipLogs_Dir();

            } catch (LogsSendException e) {
                MivoLinLogWriter.getInstance().addLog("cMainActivity sendLogs() 1 Exception = " + e.getMessage());
                ToastUtils.showErrToast(App.getContext(), e.getMessage(), 1);
                stopDialog();
                sendingLogs = false;

                return;
            }

            // Stops the dialog and starts the email intent with this activity, on the UI thread.
            runOnUiThread(() -> {

                stopDialog();

                try {
                    LogsSender.sendLogs_IntentEmail(thisActivity);

                } catch (LogsSendException e) {

                    MivoLinLogWriter.getInstance().addLog("cMainActivity sendLogs() 2 Exception = " + e.getMessage());
                    ToastUtils.showErrToast(App.getContext(), e.getMessage(), 1);
                }

                // Cleared whether or not sending threw, so logs can be sent again.
                sendingLogs = false;
            });

        }).start();
    }

    /**
     * Called from the log-sending worker. It returns once the dialog is non-null and showing, or
     * after 1000 ms, polling every THREAD_WAIT ms.
     */
    private void waitDialogBecomeShown() {

        long maxTimeToWait = 1000; // msec
        long timeEnd = System.currentTimeMillis() + maxTimeToWait;
        long curTime = System.currentTimeMillis();

        MivoLinLogWriter.getInstance().addLog("cMainActivity waitDialogBecomeShown() sleep, " + " start");

        // wait until the dialog is shown or the time runs out
        while ((dialog == null || !dialog.isShowing()) && timeEnd > curTime) {

            try {
                Thread.sleep(ThreadHelper.THREAD_WAIT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            curTime = System.currentTimeMillis();
        }

        MivoLinLogWriter.getInstance().addLog("cMainActivity waitDialogBecomeShown() sleep, " + " finish");
    }

    /**
     * Data is cleared only through the positive button. The dialog is cancelable, so back or an
     * outside touch just dismisses it.
     */
    private void clearData() {

        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
            builder1.setCustomTitle(
                    createDialogTitle(
                            thisActivity.getResources().getString(R.string.clear_data_dialog_title)
                    )
            );
            builder1.setMessage(thisActivity.getResources().getString(R.string.clear_data_dialog_text));

            builder1.setPositiveButton(
                    thisActivity.getResources().getString(R.string.clear_data_dialog_positive_but_text),
                    (dialog, id) -> {
                        VibrateHelper.vibrateIfNecessary();
                        mModel.clearDataFromUi();

                        dialog.dismiss();
                    }
            );

            builder1.setNegativeButton(
                    thisActivity.getResources().getString(R.string.clear_data_dialog_negative_but_text),
                    (dialog, id) -> {
                        VibrateHelper.vibrateIfNecessary();

                        dialog.dismiss();
                    }
            );

            builder1.setCancelable(true);

            AlertDialog dialog = builder1.create();
            dialog.setOnShowListener(dialogInterface -> ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), dialog));
            dialog.show();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity clearData() Exception = " + e);
        }
    }

    /**
     * The root of R.layout.dialog_title must be a TextView, or the cast throws. With a null
     * parent, the root's layout_ attributes are not applied.
     */
    public View createDialogTitle(String title) {

        LayoutInflater inflater = thisActivity.getLayoutInflater();
        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.dialog_title, null);
        // the root of the layout is the title text view
        ((TextView) customView).setText(title);

        return customView;
    }

    private void showAppSettings() {
        openAnotherActivity(new Intent(this, PreferencesApp.class), 5);
    }

    private void showVoiceTagsSettings() {
        openAnotherActivity(new Intent(this, VoiceCommandsSettingsActivity.class), 9);
    }

    /**
     * Every screen opened from here first dismisses the controller info dialog and sets
     * onStopByOwnApp, so the flag is already true when this activity stops for the new screen.
     */
    private void openAnotherActivity (Intent intent, int requestCode) {

        dismissDialogControllerInfoIfNecessary();
        onStopByOwnApp = true;
        startActivityForResult(intent, requestCode);
    }

    public void handleClickSystemSettings() {

        final ControllersSystem_v2 activeSystem = controllersSystemsManager.getActiveSystem();

        if (activeSystem == null) {
            return;
        }

        // check is change system access permitted
        if (ControllersPermissionsHelper.isChangeSystemParamPermission(activeSystem.getPermissions())) {
            showSystemParametersFragment();
        }
        else {
            ToastUtils.showErrToast(App.getContext(), getString(R.string.permission_change_system_param_denied));
            MivoLinLogWriter.getInstance().addLog("cMainActivity onOptionsItemSelected() the change system parameters is banned by system permissions");
        }
    }
}
