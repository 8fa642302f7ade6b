package com.mivolin.imcontrollers.gui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.google.android.material.navigation.NavigationView;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.IModel;
import com.mivolin.core_1msmartphone.control.MainUiControllersListener;
import com.mivolin.core_1msmartphone.control.config.ScenariosUi;
import com.mivolin.core_1msmartphone.control.controller_timers.IControllerTimersView;
import com.mivolin.core_1msmartphone.control.reactivate_controller.IReactivaterControllerView;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpackedData;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioData;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerActionListener;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupUiListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.ConfigOfControllerDialog;
import com.mivolin.imcontrollers.gui.dialogs.DialogControllerInfo;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.dialogs.SelectDeviceNetworkForConnectionDialog;
import com.mivolin.imcontrollers.gui.fragments.ControllersAddingFragment;
import com.mivolin.imcontrollers.gui.fragments.IndividualControlTabsFragment;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.ControllerParametersViewListener;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard.GuardZoneParamsView;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Main screen. It receives callbacks from the core model and controllers and turns them into
 * fragments, dialogs and toasts. Several callbacks hop to the UI thread before touching views.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        MainUiControllersListener, ControllersUI, ControllerParametersListener, ControllerActionListener,
        ControlGroupUiListener, ControllerParametersViewListener, IReactivaterControllerView,
        GuardZoneParamsView.GuardZoneParamsViewListener, IControllerTimersView, ScenariosUi {
    @Override
    public void updateActiveSystem() {
        initSpinnerSystems();
    }

    @Override
    public void showViewsByActiveSystem() {
        showWork();
    }

    private DialogControllerInfo mDialogControllerInfo;
    private Dialog dialogControllerMenu;
    /**
     * Holds an undefined identifier rather than null whenever no info dialog is open, so the
     * equals() call in showInfoOfController never needs a null check.
     * onDismissDialogControllerInfo puts this sentinel back.
     */
    private ControllerIdentifier mControllerIdentifierOfDialogControllerInfo = ControllerIdentifierUtils.createUndefined();
    //ControlGroupUiListener interface
    @Override
    public void removeViewOfChannelsGroups(final OnChannelsAndParamsChangeListener channelStateListener, final Collection<String> keysOfGroups) {
        // A null listener ends the call before anything is posted, so the runnable never sees
        // null.
        if (channelStateListener == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception from the listener is logged and swallowed, so a failed view update
                // does not propagate out of the UI-thread runnable.
                try {
                    channelStateListener.removeChannelsGroups(keysOfGroups);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity removeViewOfChannelsGroups() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void addViewOfChannelsGroups(final OnChannelsAndParamsChangeListener channelStateListener, final Collection<String> keysOfGroups) {
        // Same null guard as removeViewOfChannelsGroups.
        if (channelStateListener == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions are logged and swallowed, as in the removal path.
                    channelStateListener.addChannelsGroups(keysOfGroups);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity addViewOfChannelsGroups() Exception = " + e);
                }
            }
        });
    }

    // ControllerParametersViewListener implementation
    @Override
    public void goToControllerSettings(ControllerIdentifier controllerIdentifier) {
        // Opening settings from the parameters view always passes true for the ignore flag.
        showControllerParameterFragment(controllerIdentifier, true);
    }

    @Override
    public void notifyUserBackupParseExceptionWhileImport() {
        // The toast uses the application context, so it does not depend on this activity's window.
        String message = getString(R.string.import_parse_configs_failed);
        ToastUtils.showErrToast(App.getContext(), message, Toast.LENGTH_LONG);
    }

    @Override
    public void showConfigOfController(String controllerAlias, LinkedHashMap<String, ScenarioData> scenariosDataByScenariosTitles,
                                       ConfigUnpackedData configData) {
        // Calls size() on the map for the log, so a null map throws before any dialog is touched.
        MivoLinLogWriter.getInstance().addLog("cMainActivity showConfigOfController() controllerAlias = " + controllerAlias +
                ", scenariosDataByScenariosTitles.size = " + scenariosDataByScenariosTitles.size());
        stopDialog();
        ConfigOfControllerDialog.newInstance(controllerAlias, scenariosDataByScenariosTitles, configData).show(getSupportFragmentManager(), "config_dialog");
    }

    @Override
    public void notifyUserConnectStation1mManually(String ssidStation1m) {
        // If no controller for adding matches the MAC from the SSID, only the manual-connection
        // dialog appears. That dialog is shown in every case.
        final String controllerMac = ControllersSsidHelper.getControllerMacBySsid(ssidStation1m);
        Controller controller = ControllersManager.getInstance().getControllerOfActiveSystemForAddingByMac(controllerMac);
        if (controller != null) showControllerForAdding(controller);
        showDialogConnectStation1mManually(ssidStation1m);
    }

    private void showDialogConnectStation1mManually(String ssidStation1m) {
        Resources r = App.getContext().getResources();
        // The builder is prepared on the calling thread; only create() and show() are deferred to
        // the UI thread.
        final AlertDialog.Builder adConnectStation1mManually = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        adConnectStation1mManually.setCustomTitle(createDialogTitle(r.getString(R.string.connect_station1m_manually_title)));
        String text = App.getContext().getString(R.string.connect_station1m_manually_text, ssidStation1m);
        adConnectStation1mManually.setMessage(text);
        adConnectStation1mManually.setPositiveButton(r.getString(R.string.but_understand), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Vibrates, if vibration is needed, before the dialog closes.
                VibrateHelper.vibrateIfNecessary();
                arg0.dismiss();
            }
        });
        // Not cancelable, so the "understand" button is the only way to close this dialog.
        adConnectStation1mManually.setCancelable(false);

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both create() and show() are inside the try, so a failure in either only logs,
                // and the dialog is skipped.
                try {
                    final AlertDialog dialog = adConnectStation1mManually.create();
                    // Buttons are decorated in onShow because an AlertDialog only creates its
                    // buttons once it is shown.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), dialog);
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity showDialogConnectStation1mManually() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void selectDeviceNetworkForConnection(LinkedHashMap<ControllerIdentifier, String> controllerIdentifiersByNamesToConnect, String titleText) {
        SelectDeviceNetworkForConnectionDialog selectDeviceNetworkForConnectionDialog = SelectDeviceNetworkForConnectionDialog.newInstance(controllerIdentifiersByNamesToConnect, titleText);
        try {
            // DialogFragment.show can throw, for example after the activity state has been saved.
            // The exception is logged and the dialog is not shown.
            selectDeviceNetworkForConnectionDialog.show(getSupportFragmentManager(), "select_device_for_connection_dialog");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity selectDeviceNetworkForConnection() Exception = " + e);
        }
    }

    @Override
    public void notifyControllersForAddingAbsent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dialogs must be built on the UI thread, and this callback may come from
                // elsewhere.
                DialogFactory.showDialogControllerAddingTroubles(thisActivity);
            }
        });
    }

    @Override
    public void showControllerForAdding(final Controller controller) {
        stopDialog();
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment curFragment = getCurFragment();
                // The fragment is checked when the runnable runs, not when it was posted. If
                // another screen is current by then, the controller is silently dropped.
                if (!(curFragment instanceof ControllersAddingFragment)) return;
                ControllersAddingFragment controllersAddingFragment = (ControllersAddingFragment) curFragment;
                controllersAddingFragment.showControllerForAdding(controller);
            }
        });
    }

    @Override
    public void selectControllerForAdding(final Collection<Controller> controllers) {
        // Reads controllers.size() before anything else, so a null collection throws here, before
        // stopDialog.
        MivoLinLogWriter.getInstance().addLog("cMainActivity selectControllerForAdding() controllers.size = " + controllers.size());
        stopDialog();
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment curFragment = getCurFragment();
                // Same rule as showControllerForAdding: the list is discarded unless the adding
                // screen is current when the runnable runs.
                if (!(curFragment instanceof ControllersAddingFragment)) return;
                ControllersAddingFragment controllersAddingFragment = (ControllersAddingFragment) curFragment;
                controllersAddingFragment.selectControllerForAdding(controllers);
            }
        });

    }

    @Override
    public void notifyUserUdpBroadcastFailed(final String systemKey, final String errorMessage) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        // These builders take strings from the field r, whereas showDialogConnectStation1mManually
        // reads its resources from the App context.
        builder.setCustomTitle(createDialogTitle(r.getString(R.string.udp_broadcast_failed_dialog_title)));
        builder.setView(createViewForDialogUdpBroadcastFailed(systemKey, errorMessage));
        builder.setPositiveButton(r.getString(R.string.but_understand), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                VibrateHelper.vibrateIfNecessary();
                arg0.dismiss();
            }
        });
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), dialog);
                    }
                });
                // Only show() is guarded here. An exception from create() or setOnShowListener is
                // not caught in this runnable.
                try {
                    dialog.show();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity notifyUserUdpBroadcastFailed() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void notifyUserAboutMobileInternetDuringConnectedControllerNetwork() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        builder.setCustomTitle(createDialogTitle(r.getString(R.string.mobile_internet_during_connected_controller_network_dialog_title)));
        builder.setView(createViewForDialogMobileInternetDuringConnectedControllerNetwork());
        builder.setPositiveButton(r.getString(R.string.but_understand), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                VibrateHelper.vibrateIfNecessary();
                arg0.dismiss();
            }
        });
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), dialog);
                    }
                });
                try {
                    dialog.show();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity notifyUserAboutMobileInternetDuringConnectedControllerNetwork() Exception = " + e);
                }
            }
        });
    }

    @Override
    public ControllerIdentifier getActiveControllerFromUi() {
        // Any screen other than the individual control tabs reports an undefined identifier, never
        // null.
        Fragment curFragment = getCurFragment();
        if (!(curFragment instanceof IndividualControlTabsFragment))
            return ControllerIdentifierUtils.createUndefined();
        IndividualControlTabsFragment individualControlTabsFragment = (IndividualControlTabsFragment) curFragment;
        return individualControlTabsFragment.getIdentifierOfActiveController();
    }

    @Override
    public void showControllerMenu(ControllerIdentifier controllerIdentifier, Collection<Integer> controllerActions, Collection<Integer> controllerActionsDisabled, String hdrText, boolean autooffAndAutoicnworkActionWithSet) {
        // Blocks stacking a second controller menu. While one is showing, the new request and all
        // of its arguments are dropped, not merged.
        boolean bShown = dialogControllerMenu != null && dialogControllerMenu.isShowing();
        if (bShown) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity showControllerMenu() RETURN, the dialog is shown already");
            return;
        }

        dialogControllerMenu = DialogFactory.showDialogMenuOfController(thisActivity, controllerIdentifier, controllerActions, controllerActionsDisabled, hdrText, autooffAndAutoicnworkActionWithSet, thisActivity);
    }

    @Override
    public void hideControllerMenu() {
        if (dialogControllerMenu == null) return;
        try {
            dialogControllerMenu.dismiss();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity hideControllerMenu() Exception = " + e);
        } finally {
            // Cleared in finally, so the reference is released even when dismiss() throws.
            dialogControllerMenu = null;
        }
    }

    @Override
    public void onCommandSettingsOfControllerFromControllerMenu(ControllerIdentifier controllerIdentifier,
                                                                boolean igoreOthwerParams) {
        // The ignore flag from the menu is forwarded unchanged. goToControllerSettings always
        // passes true instead.
        showControllerParameterFragment(controllerIdentifier, igoreOthwerParams);
    }

    @Override
    public void onCommandShowInfoOfControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        showInfoOfController(controllerIdentifier);
    }

    @Override
    public void onCommandScenariosOfControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        DialogFactory.createAndShowDialogShowScenariosInfoOfController(thisActivity, controllerIdentifier);
    }

    @Override
    public void onCommandStatisticsOfControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        DialogFactory.createAndShowDialogShowStatisticsInfoOfController(thisActivity, controllerIdentifier);
    }

    @Override
    public void onCommandResetControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        onRebootCommandFromUser(controllerIdentifier);
    }

    @Override
    public void onCommandReactivateControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        // The identifier's systemKey must resolve to a known system. Otherwise reactivation is
        // abandoned without telling the user.
        ControllersSystem_v2 curSystem = ControllersSystemsManager.getInstance().getSystemByKey(controllerIdentifier.systemKey);
        if (null == curSystem) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onCommandReactivateControllerFromControllerMenu() RETURN, system == null, systemKey = " + controllerIdentifier.systemKey);
            return;
        }
        String permissions = curSystem.getPermissions();
        // Reactivation needs the add/remove-controllers permission. Without it the model notifies
        // the user, and nothing else happens.
        if (!ControllersPermissionsHelper.isAddRemoveControllersPermission(permissions)) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onCommandReactivateControllerFromControllerMenu() RETURN, AddRemoveControllers permission is not granted");
            mModel.notifyUserPermissionAddRemoveControllersNotGranted();
            return;
        }
        onReactivateCommandFromUser(controllerIdentifier);
    }

    @Override
    public void onCommandDeleteControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        ControllersSystem_v2 curSystem = ControllersSystemsManager.getInstance().getSystemByKey(controllerIdentifier.systemKey);
        if (null == curSystem) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onCommandDeleteControllerFromControllerMenu() RETURN, system == null, systemKey = " + controllerIdentifier.systemKey);
            return;
        }

        String permissions = curSystem.getPermissions();
        // Deletion is gated by the same permission. The confirmation dialog only appears once that
        // check has passed.
        if (!ControllersPermissionsHelper.isAddRemoveControllersPermission(permissions)) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onCommandDeleteControllerFromControllerMenu() RETURN, AddRemoveControllers permission is not granted");
            mModel.notifyUserPermissionAddRemoveControllersNotGranted();
            return;
        }
        DialogFactory.showDialogConfirmDeleteController(thisActivity, controllerIdentifier);
    }

    //interface ControllerParametersListener***********************************************************
    @Override
    public void notifyUserParamsChanged(final String controllerName) {
        // Wrapped in runOnUiThread for the same reason: the dialog must be created on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFactory.createAndShowDialogChangedCalibrationParams(thisActivity, controllerName);
            }
        });
    }

    //interface ControllerActionListener***************************************************************
    @Override
    public void showInfoOfController(final ControllerIdentifier controllerIdentifier) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // At most one info dialog is kept. A request for the controller already on screen
                // leaves that dialog as it is. A request for a different controller dismisses the
                // open dialog before the new one replaces it.
                if (mDialogControllerInfo != null && mDialogControllerInfo.isShowing()) {
                    if (mControllerIdentifierOfDialogControllerInfo.equals(controllerIdentifier))
                        return;
                    mDialogControllerInfo.dismiss();
                }
                mControllerIdentifierOfDialogControllerInfo = controllerIdentifier;
                mDialogControllerInfo = DialogFactory.createDialogShowInfoOfController(thisActivity, controllerIdentifier);
                // The dismiss listener clears both fields, so a dialog closed by the user is not
                // mistaken for one that is still showing.
                mDialogControllerInfo.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onDismissDialogControllerInfo();
                    }
                });
                mDialogControllerInfo.show();
            }
        });
    }

    @Override
    public void onReceiveTooManyE6(String controllerName) {
        String message = App.getContext().getString(R.string.too_many_e6, controllerName);
        ToastUtils.showErrToast(App.getContext(), message, Toast.LENGTH_LONG);
    }

    @Override
    public void updateControllerIdentifierAtView(ControllerIdentifier oldIdentifier, ControllerIdentifier newIdentifier) {
        Fragment curFragment = getCurFragment();
        if (curFragment instanceof IndividualControlTabsFragment) {
            IndividualControlTabsFragment individualControlTabsFragment = (IndividualControlTabsFragment) curFragment;
            individualControlTabsFragment.updateControllerIdentifierAtTab(oldIdentifier, newIdentifier);
        }
    }

    //private
    private MainActivity thisActivity;
    private IModel mModel;
    /**
     * Resources read by the UDP-broadcast and mobile-internet dialog builders.
     */
    private Resources r;
    /**
     * Integer.MIN_VALUE means no Wi-Fi level is known for the device. It is reset to that value
     * whenever the app leaves IndividualControlling.
     */
    private int bottomViewWifiLevelInDevice = Integer.MIN_VALUE;

    private void dismissDialogControllerInfoIfNecessary() {
        // Does nothing when no info dialog exists or it is already hidden.
        if (mDialogControllerInfo != null && mDialogControllerInfo.isShowing())
            mDialogControllerInfo.dismiss();
    }

    private void onDismissDialogControllerInfo() {
        mControllerIdentifierOfDialogControllerInfo = ControllerIdentifierUtils.createUndefined();
        mDialogControllerInfo = null;
    }

    private View createViewForDialogUdpBroadcastFailed(final String systemKey, final String errorMessage) {
        // Inflated without a parent because the view becomes the dialog's content.
        View view = getLayoutInflater().inflate(R.layout.dialog_check_box, null);
        //text
        String text = App.getContext().getString(R.string.udp_broadcast_failed_dialog_text, errorMessage);
        TextView tvDialogCheckbox = (TextView) view.findViewById(R.id.tv_dialog_checkbox);
        tvDialogCheckbox.setText(text);
        //checkBox
        CheckBox chbDialogCheckbox = (CheckBox) view.findViewById(R.id.chb_dialog_checkbox);
        chbDialogCheckbox.setText(R.string.udp_broadcast_failed_dialog_chb);
        chbDialogCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The checkbox is phrased as "do not show again", so the stored flag is its
                // inverse. It is saved per system key, so muting one system leaves the others
                // notifying.
                PreferencesHelper.setNeedNotificationUdpBroadcastFailed(systemKey, !b);
            }
        });
        return view;
    }

    private View createViewForDialogMobileInternetDuringConnectedControllerNetwork() {
        View view = getLayoutInflater().inflate(R.layout.dialog_check_box, null);
        //text
        String text = App.getContext().getString(R.string.mobile_internet_during_connected_controller_network_dialog_text);
        TextView tvDialogCheckbox = (TextView) view.findViewById(R.id.tv_dialog_checkbox);
        tvDialogCheckbox.setText(text);
        //checkBox
        CheckBox chbDialogCheckbox = (CheckBox) view.findViewById(R.id.chb_dialog_checkbox);
        chbDialogCheckbox.setText(R.string.mobile_internet_during_connected_controller_network_dialog_chb);
        chbDialogCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Inverted like the UDP checkbox, but this flag is global and not tied to any
                // system.
                PreferencesHelper.setNeedNotifyUserAboutGprsDuringConnectedControllerNetwork(!b);
            }
        });
        return view;
    }

    /**
     * Forwards the user's choice straight to the model; the activity keeps no state for it.
     */
    public void onSelectControllerForConnection(ControllerIdentifier controllerIdentifier) {
        mModel.onSelectControllerForConnection(controllerIdentifier);
    }

    @Override
    public void onAppStateChanged(AppState appState) {
        decorToolbarByAppState(appState);
        // Leaving IndividualControlling forgets the last Wi-Fi level, so a stale reading is not
        // carried to other screens.
        if (appState != AppState.IndividualControlling)
            bottomViewWifiLevelInDevice = Integer.MIN_VALUE;
        // The network view is refreshed after every state change, using the current controllers
        // mode type.
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(), "");
    }

    @Override
    public void onActiveControllerChanged() {
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(), "");
    }

    @Override
    public void setActiveController(ControllerIdentifier controllerIdentifier) {
        try {
            Fragment curFragment = getCurFragment();
            // A null current fragment is the only case rejected. Any other fragment is replaced by
            // the tabs for this controller.
            if (curFragment == null) {
                MivoLinLogWriter.getInstance().addLog("cMainActivity setActiveController() RETURN, curFragment == NULL");
                return;
            }

            showIndividualControlTabsFragmentForController(controllerIdentifier);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity setActiveController() Exception = " + e);
        }
    }

    @Override
    public void onActiveSystemChanged() {
        // Redecorated from AppCore's current state, since this callback receives no state of its
        // own.
        decorToolbarByAppState(AppCore.getState());
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(), "");
    }
}
