package com.mivolin.imcontrollers.gui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import com.google.android.material.navigation.NavigationView;
import com.mivolin.core_1msmartphone.control.IModel;
import com.mivolin.core_1msmartphone.control.MainUiControllersListener;
import com.mivolin.core_1msmartphone.control.config.ControlScenarios;
import com.mivolin.core_1msmartphone.control.config.ScenariosUi;
import com.mivolin.core_1msmartphone.control.controller_timers.IControllerTimersView;
import com.mivolin.core_1msmartphone.control.reactivate_controller.IReactivaterControllerView;
import com.mivolin.core_1msmartphone.control.ui_listeners.ColorPickerListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerActionListener;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupUiListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.OsHelper;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.helpers.MainActivityToolBarHelper;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.fragments.ControlGroupParametersFragment;
import com.mivolin.imcontrollers.gui.fragments.IndividualControlTabsFragment;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.ControllerParametersViewListener;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard.GuardZoneParamsView;
import java.util.HashMap;
import java.util.Map;

/**
 * Main screen. It handles permission flows for location and audio, confirmation dialogs for
 * controller commands, control group screens and the colour picker.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
                    MainUiControllersListener, ControllersUI,
                    ControllerParametersListener, ControllerActionListener,
                    ControlGroupUiListener, ControllerParametersViewListener,
                    IReactivaterControllerView, GuardZoneParamsView.GuardZoneParamsViewListener,
                    IControllerTimersView, ScenariosUi {

    private IModel mModel;

    private MainActivity thisActivity;
    private boolean permissionRequesting;
    /**
     * Holds the label of the permission whose dialog is open. The negative button and the
     * app-settings path read it after the request method has returned.
     */
    private String curPermissionLabel = "";
    private Toolbar toolbar;
    private Menu menu;
    private Drawable iconDrawer;
    private ControllersSystemsManager controllersSystemsManager;
    private ColorPickerListener colorPickerListener;

    /**
     * These two fields choose what a location grant leads to. When
     * permissionLocationForSystemSettings is set, a grant fetches the location for
     * systemKeyForLocationPermission; otherwise it starts work with controllers and Wi-Fi
     * scanning.
     */
    private String systemKeyForLocationPermission = "";
    private boolean permissionLocationForSystemSettings;
    /**
     * Stays Undefined until a scan for a specific controller type is prepared.
     */
    private ControllerType controllerTypeForScanController = ControllerType.Undefined;
    private boolean needRecreateControlFragment;

    @Override
    public void notifyUserSuccessSaveScenariosFromController() {
        String msg = App.getContext().getString(R.string.save_scenarios_from_controller_success);
        ToastUtils.showSuccessToast(App.getContext(), msg);
    }
    @Override
    public void notifyUserFailedSaveScenariosFromController() {
        String msg = App.getContext().getString(R.string.save_scenarios_from_controller_failed);
        ToastUtils.showErrToast(App.getContext(), msg);
    }
    @Override
    public void notifyUserSuccessSaveScenarioFromController() {
        String msg = App.getContext().getString(R.string.save_scenario_from_controller_success);
        ToastUtils.showSuccessToast(App.getContext(), msg);
    }
    @Override
    public void notifyUserFailedSaveScenarioFromController() {
        String msg = App.getContext().getString(R.string.save_scenario_from_controller_failed);
        ToastUtils.showErrToast(App.getContext(), msg);
    }

    @Override
    public void onConfigUploadFailed(String errMessage) {
        // The progress dialog is closed before the error toast, so it does not stay open after a
        // failed upload.
        stopDialog();
        String msgError = App.getContext().getString(R.string.controller_upload_config_failed, errMessage);
        ToastUtils.showErrToast(App.getContext(), msgError, Toast.LENGTH_SHORT);
    }

    //helpers

    private void decorToolbarByAppState(final AppState appState) {
        // Posted so the toolbar is changed on the UI thread whatever thread reports the new app
        // state.
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivityToolBarHelper.decorToolbarByAppState(thisActivity, appState, menu, toolbar, iconDrawer);
            }
        });
    }


    //permissions

    public void requestLocationPermission() {
        requestPermissionWithRationaleIfNecessary("android.permission.ACCESS_FINE_LOCATION");
    }

    private void requestRecordAudioPermission() {
        requestPermissionWithRationaleIfNecessary("android.permission.RECORD_AUDIO");
    }

    public void requestPermissionWithRationaleIfNecessary(String permissionLabel) {
        // Only one permission request runs at a time. The flag is cleared when a result arrives,
        // when the rationale dialog is declined, or when the rationale check throws.
        if (permissionRequesting) { return; }
        permissionRequesting = true;

        boolean needShowRationale;
        try {
            needShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    permissionLabel);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity requestPermissionWithRationaleIfNecessary() Exception = " + ex);
            permissionRequesting = false;
            return;
        }

        if (needShowRationale) {
            curPermissionLabel = permissionLabel;
            showPermissionRationaleDialog(permissionLabel, false);
        } else {
            requestPermissionByLabel(permissionLabel, false);
        }
    }

    /**
     * Builds the dialog on the UI thread, because it can be reached from permission callbacks and
     * button handlers. Passing true for permissionDeniedNeverAskAgain makes the positive button
     * open app settings; passing false makes it request again under the after-rationale code.
     */
    private void showPermissionRationaleDialog(final String permissionLabel, final boolean permissionDeniedNeverAskAgain) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg;
                // While location is requested for system settings, the settings-specific text
                // replaces the generic rationale. showToastPermissionDeniedRestricts applies the
                // same rule.
                if (permissionLabel.equals("android.permission.ACCESS_FINE_LOCATION") && permissionLocationForSystemSettings) {
                    msg = App.getContext().getString(R.string.need_location_enable_dialog_text_system_settings);
                } else {
                    msg = PermissionsHelper.getPermissionRationale(App.getContext(), permissionLabel);
                }


                // An empty rationale means there is nothing to explain, so the permission is
                // requested at once without a dialog.
                if (msg.equals("")) {
                    requestPermissionByLabel(permissionLabel, false);
                    return;
                }

                Resources res = App.getContext().getResources();

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        thisActivity,
                        ThemeHelper.getIdInResourceAlertDialogTheme());
                View titleView = createDialogTitle(res.getString(R.string.permission_rationale_dialog_title));
                builder.setCustomTitle(titleView);
                builder.setMessage(msg);
                builder.setPositiveButton(res.getString(R.string.permission_rationale_dialog_but_positive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VibrateHelper.vibrateIfNecessary();
                                if (permissionDeniedNeverAskAgain) {
                                    String title = PermissionsHelper.getPermissionGroupTitle(App.getContext(), permissionLabel);
                                    String msg = App.getContext().getString(R.string.permission_rationale_app_settings, title);
                                    ToastUtils.showToast(App.getContext(), msg);
                                    curPermissionLabel = permissionLabel;
                                    openApplicationSettings();
                                } else {
                                    // Try again to request the permission.
                                    requestPermissionByLabel(permissionLabel, true);
                                }
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(res.getString(R.string.permission_rationale_dialog_but_negative),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VibrateHelper.vibrateIfNecessary();
                                permissionRequesting = false;
                                showToastPermissionDeniedRestricts(curPermissionLabel);
                                dialog.dismiss();
                            }
                        });
                // Not cancelable, so the user must press a button. Every path then either clears
                // permissionRequesting or starts a new request.
                builder.setCancelable(false);
                final AlertDialog alertDialog = builder.create();
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), alertDialog);
                    }
                });
                // A failure to show the dialog is only logged, so a show attempt made while the
                // window is unavailable does not crash the activity.
                try {
                    alertDialog.show();
                } catch (Exception ex) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity showPermissionRationaleDialog() Exception = " + ex);
                }
            }
        });
    }

    private void openApplicationSettings() {
        final String APP_SETTINGS_INTENT= Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        // The "package:" URI opens this app's own details page in system settings, where a
        // permission denied for good can still be granted.
        Uri uri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(APP_SETTINGS_INTENT, uri);

        openAnotherActivity(intent, 3);
    }

    private void requestPermissionByLabel(String permissionLabel, boolean afterRationale) {
        // Only the location, external storage and record-audio labels are mapped; any other label
        // is ignored without a request or a toast.
        if (permissionLabel.equals("android.permission.ACCESS_FINE_LOCATION")) {
            requestPermissionLocation(afterRationale);
        }
        else if (permissionLabel.equals("android.permission.READ_EXTERNAL_STORAGE")) {
            requestPermissionExternalStorage();
        } else if (permissionLabel.equals("android.permission.RECORD_AUDIO")) {
            requestPermissionRecordAudio();
        }
    }

    private void requestPermissionLocation(boolean afterRationale) {
        try {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    afterRationale ? 52 : 51);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity requestPermissionLocation() Exception = "
                    + ex);
            showToastPermissionDeniedRestricts("android.permission.ACCESS_FINE_LOCATION");
        }
    }

    private void requestPermissionExternalStorage() {
        try {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    53);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity requestPermissionExternalStorage() Exception = "
                    + ex);
            showToastPermissionDeniedRestricts("android.permission.READ_EXTERNAL_STORAGE");
        }
    }

    private void requestPermissionRecordAudio() {
        try {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    54);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity requestPermissionRecordAudio() Exception = "
                    + ex);
            showToastPermissionDeniedRestricts("android.permission.RECORD_AUDIO");
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        permissionRequesting = false;
        // Location uses two codes: 51 for the first request and 52 for the retry after the
        // rationale dialog. Keep them in step with requestPermissionLocation, because a denial
        // under 51 shows the dialog again and a denial under 52 only shows a toast, so the user is
        // never asked in a loop.
        if (requestCode == 51) {
            // Results are handled only when exactly one grant result comes back. An empty array,
            // as Android returns when the request is interrupted, is ignored, but the guard flag
            // above is still cleared.
            if (grantResults.length == 1) {
                handlePermissionLocationResponse(grantResults[0]);
            }
        } else if (requestCode == 52) {
            if (grantResults.length == 1) {
                handlePermissionLocationResponseAfterRational(grantResults[0]);
            }
        }
        if (requestCode == 54) {
            if (grantResults.length == 1) {
                handlePermissionRecordAudioResponse(grantResults[0]);
            }
        } else if (requestCode == 55) {
            if (grantResults.length == 1) {
                handlePermissionRecordAudioResponseAfterRational(grantResults[0]);
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void handlePermissionLocationResponse(int result) {
        if (result == PackageManager.PERMISSION_DENIED) {
            // Right after a denial, a false rationale answer means the user chose not to be asked
            // again. The dialog then sends the user to the app settings page instead of asking
            // again.
            boolean permissionDeniedNeverAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            curPermissionLabel = "android.permission.ACCESS_FINE_LOCATION";
            showPermissionRationaleDialog("android.permission.ACCESS_FINE_LOCATION", permissionDeniedNeverAskAgain);
        } else if (permissionLocationForSystemSettings) {
            onLocationPermissionGranted_SystemSettings();
        } else {
            onLocationPermissionGranted_WiFiScanning();
        }
    }

    private void onLocationPermissionGranted_SystemSettings() {
        mModel.tryGetLocationForSystemSettings(systemKeyForLocationPermission);
    }

    private void onLocationPermissionGranted_WiFiScanning() {
        startWorkWithControllers();
        // When no system was active last, scanning falls back to the first known system.
        String keySystem = PreferencesHelper.getLastActiveSystemKey().equals("") ?
                controllersSystemsManager.getKeyOfFirstSystem() :
                PreferencesHelper.getLastActiveSystemKey();
        ControllerType controllerType = getControllerTypeForScanControllers();
        Fragment curFragment = getCurFragment();
        // The scanning fragment is shown only if a fragment is already on screen and it is not the
        // individual control tabs.
        if (curFragment != null && !(curFragment instanceof IndividualControlTabsFragment)) {
            showCheckingFragmentForAddControllers(keySystem, controllerType);
        }
    }

    private ControllerType getControllerTypeForScanControllers() {
        return controllerTypeForScanController;
    }

    /**
     * Second answer after the rationale. A denial ends with a toast and no further dialog.
     */
    private void handlePermissionLocationResponseAfterRational(int result) {
        if (result == PackageManager.PERMISSION_DENIED) {
            showToastPermissionDeniedRestricts("android.permission.ACCESS_FINE_LOCATION");
        } else if (permissionLocationForSystemSettings) {
            mModel.tryGetLocationForSystemSettings(systemKeyForLocationPermission);
        } else {
            mModel.onUserGrantedLocationPermission();
        }
    }

    private void showToastPermissionDeniedRestricts(String permissionLabel) {
        String msg;
        if (permissionLabel.equals("android.permission.ACCESS_FINE_LOCATION") && permissionLocationForSystemSettings) {
            msg = App.getContext().getString(R.string.need_location_enable_dialog_text_system_settings);
        } else {
            msg = PermissionsHelper.getPermissionDeniedRestrictions(thisActivity, permissionLabel);
        }
        // An empty restriction text shows nothing.
        if (!msg.equals("")) {
            ToastUtils.showErrToast(thisActivity, msg);
        }
    }

    private void handlePermissionRecordAudioResponse(int result) {
        if (result == PackageManager.PERMISSION_DENIED) {
            boolean permissionDeniedNeverAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.RECORD_AUDIO);
            curPermissionLabel = "android.permission.RECORD_AUDIO";
            showPermissionRationaleDialog("android.permission.RECORD_AUDIO", permissionDeniedNeverAskAgain);
        }
    }

    private void handlePermissionRecordAudioResponseAfterRational(int result) {
        if (result == PackageManager.PERMISSION_DENIED) {
            showToastPermissionDeniedRestricts("android.permission.RECORD_AUDIO");
        }
    }


    @Override
    public void onRebootCommandFromUser(final ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("cMainActivity " +
                "onRebootCommandFromUser() controllerIdentifier = " + controllerIdentifier);

        Controller controller = ControllersManager.getInstance()
                .getControllerByIdentifier(controllerIdentifier);
        // An unknown identifier is logged and no dialog is shown.
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity " +
                    "onRebootCommandFromUser() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                thisActivity,
                ThemeHelper.getIdInResourceAlertDialogTheme());
        View titleView = createDialogTitle(thisActivity.getResources().getString(R.string.reboot_controller_dialog_title));
        builder.setCustomTitle(titleView);
        builder.setMessage(getString(R.string.reboot_controller_dialog_text, controller.getAlias()));
        builder.setPositiveButton(thisActivity.getResources()
                        .getString(R.string.reboot_controller_dialog_positive_but_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VibrateHelper.vibrateIfNecessary();
                        mModel.rebootController(controllerIdentifier);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(thisActivity.getResources()
                        .getString(R.string.reboot_controller_dialog_negative_but_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VibrateHelper.vibrateIfNecessary();
                        dialog.dismiss();
                    }
                });
        // Cancelable: dismissing the dialog or pressing the negative button sends nothing to the
        // controller.
        builder.setCancelable(true);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), alertDialog);
            }
        });
        try {
            alertDialog.show();
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onRebootCommandFromUser() Exception = " + ex);
        }
    }

    @Override
    public void onReactivateCommandFromUser(final ControllerIdentifier identifier) {
        DialogFactory.showDialogConfirmReactivateController(thisActivity, identifier, thisActivity);
    }

    @Override
    public void onClearScenariosCommandFromUser(ControllerIdentifier identifier) {
        DialogFactory.showDialogConfirmClearScenariosOfController(thisActivity, identifier);
    }

    @Override
    public void onGetScenariosCommandFromUser(final ControllerIdentifier controllerIdentifier) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            return;
        }
        String firmwareVer = controller.getFirmwareVersion();

        // Old firmware cannot return scenarios. In that case the user gets an error and no dialog
        // or thread is started.
        if (!FirmwareHelper.isFirmwareWithGetScenarios(firmwareVer)) {
            String msg = getString(R.string.get_config_banned_by_old_firmware);
            ToastUtils.showErrToast(App.getContext(), msg, Toast.LENGTH_LONG);
            return;
        }

        showCircleDialog(App.getContext().getString(R.string.wait_done_task));

        // The fetch runs off the UI thread. It waits until the circle dialog is actually shown, so
        // the progress indicator is visible before the controller is queried.
        DaemonThread thread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                waitDialogBecomeShown();
                ControlScenarios controlScenarios = ControlScenarios.getInstance();
                controlScenarios.getScenariosOfController(controllerIdentifier);
            }
        });
        thread.start();
    }

    @Override
    public void onClearStatisticsCommandFromUser(ControllerIdentifier identifier) {
        DialogFactory.showDialogConfirmClearStatisticsOfController(thisActivity, identifier);
    }

    @Override
    public void onChangeParamValueFromUser(ControllerIdentifier controllerIdentifier, int paramId, int value) {
        // The manager takes a map of id to value, so a single edit is wrapped as a one-entry map.
        // For example, paramId 5 set to 100 becomes {5=100}.
        Map<Integer, Integer> changes = new HashMap<>();
        changes.put(paramId, value);
        ControllersManager.getInstance().onTryChangeControllerParametersByUser(controllerIdentifier, changes);
    }

    @Override
    public void onChangeChannelValueFromUser(ControllerIdentifier controllerIdentifier, int channelId, int value) {
        Map<Integer, Integer> changes = new HashMap<>();
        changes.put(channelId, value);
        ControllersManager.getInstance().onTryChangeControllerChannelsByUser(controllerIdentifier, changes);
    }


    private void setStayAwake(boolean needStayAwake) {
        MivoLinLogWriter.getInstance().addLog("cMainActivity setStayAwake() needStayAwake = " + needStayAwake);
        final Window win = thisActivity.getWindow();
        final WindowManager.LayoutParams winParams = win.getAttributes();
        // Setting the flag needs the attributes written back to the window. Clearing it uses
        // clearFlags directly. The OS-level stay-awake setting is changed in both cases.
        if (needStayAwake) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            thisActivity.getWindow().setAttributes(winParams);
        } else {
            thisActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        OsHelper.setStayAwake(App.getContext(), needStayAwake);
    }

    //public methods

    public void setVisibilityCheckAll(boolean isVisible) {
        // The menu field stays null until the options menu exists, so calls made before then fail
        // and are only logged.
        try {
            menu.findItem(R.id.action_check_all).setVisible(isVisible);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity setVisibilityCheckAll() ");
        }
    }

    //control groups
    public void showControlGroupParametersFragment(String systemKey, String controlGroupKey) {
        Fragment fragment = getCurFragment();
        // The fragment is rebuilt only when none is shown, when another fragment type is on
        // screen, when the shown one belongs to a different system, or when a rebuild is forced. A
        // different controlGroupKey in the same system keeps the existing fragment.
        if (fragment == null || !(fragment instanceof ControlGroupParametersFragment) ||
            !((ControlGroupParametersFragment) fragment).getSystemKey().equals(systemKey)
                || needRecreateControlFragment) {
            // The force flag is reset before replacing, so it triggers exactly one rebuild.
            needRecreateControlFragment = false;
            setFragment(ControlGroupParametersFragment.newInstance(systemKey, controlGroupKey));
        }
    }

    public void onClickedCreateNewControlGroup(String systemKey) {
        ControlGroupManager controlGroupManager = ControlGroupManager.getInstance();
        controlGroupManager.createNewEmptyUndefinedTypeGroup(systemKey);
    }


    @Override
    public void showControlGroupSettings(ControlGroup_v2 group) {
        showControlGroupParametersFragment(
                group.getSystemKey(),
                group.getKey());
    }


    //work with color picker activity
    @Override
    public void showColorPickerDialog(ColorPickerListener listener, int initColor, int brighnessPercent) {
        // The listener is kept until the picker activity, opened with request code 7, returns a
        // colour.
        colorPickerListener = listener;
        Intent intent = new Intent(this, ColorPickerDialog.class);
        intent.putExtra("init_color", initColor);
        intent.putExtra("color_brightness", brighnessPercent);
        openAnotherActivity(intent, 7);
    }


    /**
     * The identifier is not used; the answer only reflects whether the circle dialog is currently
     * showing.
     */
    @Override
    public boolean isNotifyUserStartLongTask(ControllerIdentifier controllerIdentifier) {
        return isCircleDialogShown();
    }


    //window focus
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refreshes the tab only when focus is regained, for example after returning from settings
        // or the colour picker.
        if (hasFocus) {
            updateTabInFragmentIfNecessary();
        }
    }
}
