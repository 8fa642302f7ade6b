package com.mivolin.imcontrollers.gui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.google.android.material.navigation.NavigationView;
import com.mivolin.core_1msmartphone.control.MainUiControllersListener;
import com.mivolin.core_1msmartphone.control.config.ScenariosUi;
import com.mivolin.core_1msmartphone.control.controller_timers.IControllerTimersView;
import com.mivolin.core_1msmartphone.control.reactivate_controller.IReactivaterControllerView;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerActionListener;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupUiListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.firmware.update_info.FirmwareUpdateInfo;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZone;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogControllerInfo;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.dialogs.DialogFirmwareUpdateInfo;
import com.mivolin.imcontrollers.gui.dialogs.GuardZoneChannelsDialog;
import com.mivolin.imcontrollers.gui.fragments.IndividualControlTabsFragment;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.ControllersListFragment;
import com.mivolin.imcontrollers.gui.fragments.group_control.GroupControlTabsFragment;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.ControllerParametersViewListener;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard.GuardZoneParamsView;
import com.mivolin.imcontrollers.gui.visual_groups.VisualGroupParametersFragment;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        MainUiControllersListener, ControllersUI, ControllerParametersListener, ControllerActionListener,
        ControlGroupUiListener, ControllerParametersViewListener, IReactivaterControllerView,
        GuardZoneParamsView.GuardZoneParamsViewListener, IControllerTimersView, ScenariosUi {

    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());

    private MainActivity thisActivity;
    private DialogFirmwareUpdateInfo mDialogFirmwareUpdateInfo;
    private DialogControllerInfo mDialogControllerInfo;
    private androidx.appcompat.app.AlertDialog mDialogWiFiChangeStateException;

    //region управление группами
    private ControllersSystemsManager controllersSystemsManager;
    private String keyOfVisualGroup = "";
    private boolean needRecreateControlFragment;
    private boolean returnToVisualGroupListAfterSetParamsOfGroup; //если true, после применения настроек группы вернуться в список групп
    //endregion

    private ControllerType controllerTypeForScanController = ControllerType.Undefined;

    /**
     * Runs the refresh on a daemon thread so the 200 ms pause never blocks the UI thread. Only the
     * updateTab() calls are posted back to the UI thread. An interrupt during the sleep is only
     * printed, and the refresh still goes ahead.
     */
    private void updateTabInFragmentIfNecessary() {
        DaemonThread t = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                MivoLinLogWriter.getInstance().addLog("cMainActivity updateTabInFragmentIfNecessary() sleep,  start");
                try {
                    // short delay before refreshing the tab of the current fragment
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MivoLinLogWriter.getInstance().addLog("cMainActivity updateTabInFragmentIfNecessary() sleep,  finish");

                // The fragment is looked up after the delay, so whichever fragment is current by
                // then gets the refresh. If there is none, nothing happens.
                final Fragment f = getCurFragment();
                if (f == null) return;

                // Only the individual and group tab fragments have tabs to refresh. Any other
                // current fragment is ignored.
                if (f instanceof IndividualControlTabsFragment) {
                    postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((IndividualControlTabsFragment) f).updateTab();
                        }
                    });
                } else if (f instanceof GroupControlTabsFragment) {
                    postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((GroupControlTabsFragment) f).updateTab();
                        }
                    });
                }
            }
        });
        t.start();
    }

    public void onTabFragmentResume() {
        updateTabInFragmentIfNecessary();
    }

    /**
     * Always queues the runnable on the main looper, even when the caller is already on the UI
     * thread. It then runs later, not inline as runOnUiThread would.
     */
    public void postOnUiThread(Runnable r) {
        HANDLER_OF_UI_THREAD.post(r);
    }

    public void onSystemNameChanged() {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                initSpinnerSystems();
            }
        });
    }

    /**
     * The builder is prepared on the calling thread. Only create() and show() are posted to the UI
     * thread, so this may be called from any thread.
     */
    public void showSystemSettingsInfo() {
        int id = ThemeHelper.getIdInResourceAlertDialogTheme();
        final AlertDialog.Builder adSystemSettingsInfo = new AlertDialog.Builder(thisActivity, id);
        adSystemSettingsInfo.setCustomTitle(createDialogTitle(getString(R.string.action_settings_system)));
        // The system name is wrapped in double quotes before it goes into the message.
        adSystemSettingsInfo.setMessage(getString(R.string.alert_home_network, "\"" + controllersSystemsManager.getActiveSystemName() + "\""));
        adSystemSettingsInfo.setPositiveButton(thisActivity.getResources().getString(R.string.alert_home_network_but_positive),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        VibrateHelper.vibrateIfNecessary();
                        dialog.dismiss();
                        handleClickSystemSettings();
                    }
                });
        adSystemSettingsInfo.setNegativeButton(thisActivity.getResources().getString(R.string.alert_home_network_but_negative),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        VibrateHelper.vibrateIfNecessary();
                        dialog.dismiss();
                    }
                });
        adSystemSettingsInfo.setCancelable(true);

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog d = adSystemSettingsInfo.create();

                // The buttons of an AlertDialog exist only once it is shown, so they are styled
                // from the show listener and not before.
                d.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), d);
                    }
                });

                // A failed show() is only logged. The user then sees no dialog and gets no other
                // notice.
                try {
                    d.show();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity showSystemSettingsInfo() Exception = " + e);
                }
            }
        });

    }

    /**
     * Order matters: the field, the stored per-system key and the spinner are updated first. The
     * recreate flag is set before showPrevControlFragment(), so it is already true while that
     * method runs.
     */
    public void goToVisualGroup(String groupKey) {
        MivoLinLogWriter.getInstance().addLog("cMainActivity goToVisualGroup() groupKey = " + groupKey + ", keyOfVisualGroup = " + keyOfVisualGroup);

        keyOfVisualGroup = groupKey;
        // Stored under the key of the active system, so each system remembers its own last group.
        setLastVisualGroupOfActiveSystem(groupKey);
        setItemsOfSpinnerVisualGroupByActiveSystem();
        MivoLinLogWriter.getInstance().addLog("cMainActivity goToVisualGroup() call showPrevControlFragment()");
        needRecreateControlFragment = true;
        showPrevControlFragment();
    }

    //region Управление видимыми группами
    private void setLastVisualGroupOfActiveSystem(String key) {
        PreferencesHelper.setLastVisualGroupKey(controllersSystemsManager.getActiveSystemKey(), key);
    }

    public void openSettingOfVisualGroupFromListOfVisualGroups(String groupKey) {
        MivoLinLogWriter.getInstance().addLog("cMainActivity openSettingOfVisualGroupFromListOfVisualGroups() groupKey = " + groupKey);
        // true: applying the settings leads back to the list of visual groups.
        showVisualGroupParametersFragment(groupKey, true);
    }

    private void showVisualGroupParametersFragment(String groupKey, boolean returnToVisualGroupListAfterSetParamsOfGroup) {
        this.returnToVisualGroupListAfterSetParamsOfGroup = returnToVisualGroupListAfterSetParamsOfGroup;
        Fragment fragment = VisualGroupParametersFragment.newInstance(groupKey);
        setFragment(fragment);
    }

    public void onApplyParamsOfVisualGroup() {
        onCloseVisualGroupParams();
    }

    /**
     * Unlike showSystemSettingsInfo(), the dialog is created and shown on the calling thread, so
     * this must be called on the UI thread. The parameter hides the field of the same name.
     */
    public void notifyUserVisualGroupIsEmpty(final String keyOfVisualGroup) {
        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        builder.setCustomTitle(createDialogTitle(getString(R.string.visual_group_empty_dialog_title)));
        builder.setMessage(getString(R.string.visual_group_empty_dialog_text));
        builder.setPositiveButton(thisActivity.getResources().getString(R.string.but_add),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        VibrateHelper.vibrateIfNecessary();
                        // Uses the key passed in, not the currently selected group. false means
                        // the parameters screen does not return to the group list after applying.
                        showVisualGroupParametersFragment(keyOfVisualGroup, false);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(thisActivity.getResources().getString(R.string.but_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        VibrateHelper.vibrateIfNecessary();
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(true);

        final AlertDialog d = builder.create();

        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), d);
            }
        });
        try {
            d.show();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity notifyUserVisualGroupIsEmpty() Exception = " + e);
        }
    }

    /**
     * Clears the selected group only if it is among the removed ones, and stops at the first
     * match. An empty collection changes nothing. Elements must be non-null, since equals() is
     * called on each.
     */
    public void onRemovedVisualGroups(Collection<String> groupsKeys) {
        for (String key : groupsKeys) {
            if (key.equals(keyOfVisualGroup)) {
                // Reset to the same value the field starts with.
                keyOfVisualGroup = "";
                return;
            }
        }
    }
    //endregion

    @Override
    public void notifyUserControllerNotFound() {
        String message = getString(R.string.controller_not_found);
        ToastUtils.showErrToast(App.getContext(), message, Toast.LENGTH_LONG);
    }

    @Override
    public void startScanNotActivatedControllersWithType(ControllerType controllerType) {
        MivoLinLogWriter.getInstance().addLog("cMainActivity startScanNotActivatedControllersWithType() controllerType = " + controllerType);
        // Remembered before the checking fragment is shown. Until the first scan request it stays
        // Undefined.
        this.controllerTypeForScanController = controllerType;
        showCheckingFragmentForAddControllers(controllersSystemsManager.getActiveSystemKey(), controllerType);
    }

    //region ControllersUI - реализация обратного вызова от менеджера системы

    @Override
    public void onStartScanControllers() {
        onScanControllersStarted();
    }

    //endregion

    //region IReactivaterControllerView
    @Override
    public void notifyControllersForReactivateAbsent() {
        stopDialog();
        notifyControllersForAddingAbsent();
    }

    @Override
    public void notifyControllersForReactivateAbsentButPresentControllersWithOtherHardware() {
        // Stopped before the toast, the same as when no controller is found at all.
        stopDialog();
        String message = getString(R.string.absent_networks_for_reactivate_controller_but_present_network_other_hardware);
        ToastUtils.showErrToast(App.getContext(), message, Toast.LENGTH_LONG);
    }

    @Override
    public void showControllerForReactivate(Controller controllerForReactivate) {
        // Reactivation reuses the adding flow to show and select the candidate controllers.
        showControllerForAdding(controllerForReactivate);
    }

    @Override
    public void selectControllerForReactivate(LinkedHashSet<Controller> controllersForSelect) {
        selectControllerForAdding(controllersForSelect);
    }

    /**
     * Posted because this may be called off the UI thread, and the wait dialog must be shown from
     * it.
     */
    @Override
    public void onStartActivateControllerInsteadAnotherOne() {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = App.getContext().getResources().getString(R.string.wait_done_task);
                showCircleDialog(message);
            }
        });
    }

    @Override
    public void onFinishReactivationController(boolean result) {
        // Success offers to upload scenarios to the reactivated controller. Failure only shows an
        // error toast.
        if (result)
            showDialogUploadScenariosToReactivatedController();
        else
            notifyFailedReactivationController();
    }

    private void showDialogUploadScenariosToReactivatedController() {
        // Runs at once if already on the UI thread, otherwise it is queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFactory.showDialogUploadScenariosToReactivatedController(thisActivity);
            }
        });
    }

    private void notifyFailedReactivationController() {
        String message = getString(R.string.reactivate_controller_failed);
        ToastUtils.showErrToast(App.getContext(), message, Toast.LENGTH_LONG);
    }

    //endregion

    //region обработка запроса на установку автофункции: показ диалога выбора датчика

    @Override
    public void showDialogSelectSensorForAddToGuardZone(final ControllerIdentifier controllerIdForSet, final LinkedHashSet<Integer> availableSensors,
                                                        final int channelNum, final GuardZoneParamsView guardZoneParamsView) {
        DialogFactory.showDialogSelectSensorForAddToGuardZone(thisActivity, controllerIdForSet, availableSensors, channelNum, guardZoneParamsView);
    }

    //endregion

    //region GuardZoneChannelsDialog
    public GuardZoneChannelsDialog showGuardZoneDialog(GuardZone guardZone,
                                                       ControllerIdentifier controllerIdentifier,
                                                       GuardZoneChannelsDialog.GuardZoneControlDialogListener guardZoneControlDialogListener,
                                                       boolean isVisualGroup) {
        // Returned so the caller can keep a handle on the dialog it opened.
        GuardZoneChannelsDialog guardZoneChannelsDialog = new GuardZoneChannelsDialog(this, controllerIdentifier, guardZone, guardZoneControlDialogListener, isVisualGroup);
        guardZoneChannelsDialog.show();
        return guardZoneChannelsDialog;
    }
    //endregion

    public void showDialogCountdownTimer(ControllerIdentifier controllerIdentifier, int channelNum, IDirectControlListener directControlListener) {
        DialogFactory.showDialogChannelValueCountdown(thisActivity, controllerIdentifier, channelNum, directControlListener);
    }

    public void showDialogCountdownTimer_ControlGroup(String systemKey, String groupKey, int channelNum,
                                                      int controllerChannelValue, ControlGroupChannelsListener dieChannelControlGroupListener) {
        DialogFactory.showDialogChannelValueCountdown_ControlGroup(thisActivity, systemKey, groupKey, channelNum, controllerChannelValue, dieChannelControlGroupListener);
    }

    @Override
    public void setOrientation_Landscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void setOrientation_Portrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onReceiveTimeInController(final Controller controller, final OnChannelsAndParamsChangeListener onChannelsAndParamsChangeListener) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The time is pushed into the info dialog only if it is open and shows this same
                // controller. Otherwise the dialog keeps its old value.
                if (mDialogControllerInfo != null && mDialogControllerInfo.isShowing() &&
                        controller.getIdentifier().equals(mDialogControllerInfo.getControllerIdentifier())) {
                    mDialogControllerInfo.updateTime(controller.getLastTimeInController());
                }

                // Any exception from the listener is logged and swallowed. An uncaught exception
                // in a runnable on the main thread would end the app.
                if (onChannelsAndParamsChangeListener != null) {
                    try {
                        // One entry, keyed by the controller identifier, holding its last received
                        // time.
                        final Map timeOfController = new HashMap<>();
                        timeOfController.put(controller.getIdentifier(), controller.getLastTimeInController());
                        onChannelsAndParamsChangeListener.onReceiveTimeOfController(timeOfController);
                    } catch (Exception e) {
                        MivoLinLogWriter.getInstance().addLog("cMainActivity onReceiveTimeInController() Exception = " + e);
                    }
                }
            }
        });
    }

    @Override
    public void showFirmwareUpdateInfo(final ArrayList<FirmwareUpdateInfo> availableNewFirmwareToControllersInfo,
                                       final LinkedHashSet<ControllerIdentifier> controllersId,
                                       final boolean canUpdateMultiply, final boolean isVisualGroup) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one firmware update dialog at a time. A request that arrives while one is
                // showing is dropped, not queued or merged.
                if (mDialogFirmwareUpdateInfo != null && mDialogFirmwareUpdateInfo.isShowing())
                    return;
                mDialogFirmwareUpdateInfo = DialogFactory.createDialogFirmwareUpdateInfo(thisActivity, availableNewFirmwareToControllersInfo, controllersId, canUpdateMultiply, isVisualGroup);
                mDialogFirmwareUpdateInfo.show();
            }
        });
    }

    @Override
    public void notifyUserFailFirmwareUpdateMultiply_ActiveControllersAbsent() {
        String message = getString(R.string.firmware_update_multiply_fail_active_controllers_absent);
        ToastUtils.showErrToast(thisActivity, message, Toast.LENGTH_LONG);
    }

    @Override
    public void notifyUserFailFirmwareUpdateMultiply_ControllersWithAvailableNewFirmwareAbsent() {
        String message = getString(R.string.firmware_update_multiply_fail_controllers_available_new_firmware_absent);
        ToastUtils.showErrToast(thisActivity, message, Toast.LENGTH_LONG);
    }

    @Override
    public void onFailFirmwareUpdateMultiply_NotConnectedToHomeNetwork() {
        String message = getString(R.string.firmware_update_multiply_fail_not_connected_to_home_network);
        ToastUtils.showErrToast(thisActivity, message, Toast.LENGTH_LONG);
    }

    /**
     * The firmware events in this group are handled on the caller's thread, not posted. They reach
     * only the controllers list or the individual tab fragment. With any other fragment, or none,
     * the event is dropped.
     */
    @Override
    public void onAddControllerForUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifierForUpdateFirmware) {
        final Fragment curFragment = getCurFragment();
        if (curFragment == null) return;

        if (curFragment instanceof ControllersListFragment) {
            ((ControllersListFragment) curFragment).onAddControllerForUpdateFirmware_Multiply(controllerIdentifierForUpdateFirmware);
        } else if (curFragment instanceof IndividualControlTabsFragment) {
            ((IndividualControlTabsFragment) curFragment).onAddControllerForUpdateFirmware_Multiply(controllerIdentifierForUpdateFirmware);
        }
    }

    @Override
    public void onStartUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifierForUpdateFirmware) {
        final Fragment curFragment = getCurFragment();
        if (curFragment == null) return;

        if (curFragment instanceof ControllersListFragment) {
            ((ControllersListFragment) curFragment).onStartUpdateFirmware_Multiply(controllerIdentifierForUpdateFirmware);
        } else if (curFragment instanceof IndividualControlTabsFragment) {
            ((IndividualControlTabsFragment) curFragment).onStartUpdateFirmware_Multiply(controllerIdentifierForUpdateFirmware);
        }
    }

    @Override
    public void onSentFirmwarePacket_Multiply(ControllerIdentifier controllerIdentifier, int curFirmwarePacket, int firmwarePacketsCount) {
        final Fragment curFragment = getCurFragment();
        if (curFragment == null) return;

        if (curFragment instanceof ControllersListFragment) {
            ((ControllersListFragment) curFragment).onSentFirmwarePacket_Multiply(controllerIdentifier, curFirmwarePacket, firmwarePacketsCount);
        } else if (curFragment instanceof IndividualControlTabsFragment) {
            ((IndividualControlTabsFragment) curFragment).onSentFirmwarePacket_Multiply(controllerIdentifier, curFirmwarePacket, firmwarePacketsCount);
        }
    }

    @Override
    public void onSuccessUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifier) {
        final Fragment curFragment = getCurFragment();
        if (curFragment == null) return;

        if (curFragment instanceof ControllersListFragment) {
            ((ControllersListFragment) curFragment).onSuccessUpdateFirmware_Multiply(controllerIdentifier);
        } else if (curFragment instanceof IndividualControlTabsFragment) {
            ((IndividualControlTabsFragment) curFragment).onSuccessUpdateFirmware_Multiply(controllerIdentifier);
        }
    }

    @Override
    public void onFailedUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifier, String message) {
        final Fragment curFragment = getCurFragment();
        if (curFragment == null) return;

        if (curFragment instanceof ControllersListFragment) {
            ((ControllersListFragment) curFragment).onFailedUpdateFirmware_Multiply(controllerIdentifier, message);
        } else if (curFragment instanceof IndividualControlTabsFragment) {
            ((IndividualControlTabsFragment) curFragment).onFailedUpdateFirmware_Multiply(controllerIdentifier, message);
        }
    }

    @Override
    public void notifyUserNewAppVersionAtMarket() {
        DialogFactory.showDialogNewVersionAtPlayMarket(thisActivity, 14);
    }

    /**
     * The lock is held only while the runnable is handed to the UI thread. The showing-check and
     * the dialog creation run later on the UI thread, which keeps at most one such dialog on
     * screen.
     */
    @Override
    public synchronized void notifyUserWiFiChangeStateException() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialogWiFiChangeStateException != null && mDialogWiFiChangeStateException.isShowing())
                    return;
                mDialogWiFiChangeStateException = DialogFactory.createDialogWiFiChangeStateException(thisActivity);
                if (mDialogWiFiChangeStateException.isShowing())
                    return;

                mDialogWiFiChangeStateException.show();

                // The flag is stored only after show() was called. An early return above leaves it
                // untouched.
                PreferencesHelper.setWasNotifyUserWiFiChangeStateException(true);
            }
        });
    }

    @Override
    public void notifyUserPermissionAddRemoveControllersNotGranted() {
        ToastUtils.showErrToast(App.getContext(), App.getContext().getResources().getString(R.string.permission_add_remove_controller_denied));
    }


    @Override
    public void notifyUserFailedMigrationToControllersIdentifiers(String message) {
        ToastUtils.showErrToast(App.getContext(), message);
    }

    @Override
    public void notifyUserFailedMigrationToControllersUids(String message) {
        ToastUtils.showErrToast(App.getContext(), message);
    }

    @Override
    public void notifyUserFailedSentParamsToController_ControllerNotConnected() {
        ToastUtils.showErrToast(App.getContext(), App.getContext().getString(R.string.controllers_parameters_sent_failed_controller_not_connected), Toast.LENGTH_LONG);
    }

    @Override
    public void notifyUserFailedSentParamsToController_PermissionNotGranted() {
        ToastUtils.showErrToast(App.getContext(), App.getContext().getString(R.string.controllers_parameters_sent_failed_controller_permission_not_granted), Toast.LENGTH_LONG);
    }

    @Override
    public void notifyUserFailedSentParamsToController_CauseUndefined() {
        ToastUtils.showErrToast(App.getContext(), App.getContext().getString(R.string.controllers_parameters_sent_failed_controller_cause_undefined), Toast.LENGTH_LONG);
    }

    @Override
    public void notifyUserHardwareParamsOfControllerDisable_ControllerNotConnected() {
        // A plain toast, not an error toast: parameters are only partly shown, and nothing failed
        // to send.
        ToastUtils.showToast(App.getContext(), App.getContext().getString(R.string.controllers_parameters_not_all_params_available_controller_not_connected), Toast.LENGTH_LONG);
    }

}
