package com.mivolin.imcontrollers.gui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import com.google.android.material.navigation.NavigationView;
import com.mivolin.core_1msmartphone.control.MainUiControllersListener;
import com.mivolin.core_1msmartphone.control.config.ScenariosUi;
import com.mivolin.core_1msmartphone.control.controller_timers.IControllerTimersView;
import com.mivolin.core_1msmartphone.control.reactivate_controller.IReactivaterControllerView;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerActionListener;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupUiListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.speech.Speaker;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroup;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupManager;
import com.mivolin.core_1msmartphone.model.visual_group.visual_group_item.VisualGroupItemHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandsListener;
import com.mivolin.core_1msmartphone.utils.ThreadHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.helpers.MainActivityToolBarHelper;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.fragments.ControllerParametersFragment;
import com.mivolin.imcontrollers.gui.fragments.IndividualControlTabsFragment;
import com.mivolin.imcontrollers.gui.fragments.SystemParametersFragment;
import com.mivolin.imcontrollers.gui.fragments.group_control.GroupControlTabsFragment;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.ControllerParametersViewListener;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard.GuardZoneParamsView;
import java.util.Collection;
import java.util.LinkedHashSet;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        MainUiControllersListener, ControllersUI, ControllerParametersListener, ControllerActionListener, ControlGroupUiListener,
        ControllerParametersViewListener, IReactivaterControllerView, GuardZoneParamsView.GuardZoneParamsViewListener,
        IControllerTimersView, ScenariosUi {
    private Resources r;

    private boolean locationForSystemSettings;
    private boolean permissionLocationForSystemSettings;
    private String systemKeyForLocationPermission = "";

    private MainActivity thisActivity;

    private Menu menu;
    /**
     * (для проверки стоит ли заменять иконку микрофона)
     */
    private Drawable iconMicrophoneInactive;
    /**
     * True from speakAloud until onStopSpeaking. It decides whether voice listening may be
     * resumed.
     */
    private boolean speaking;

    /**
     * (ключ визуальной группы, по которой фильтруется индикация подключения контроллеров)
     */
    private String keyOfVisualGroup = "";


    /**
     * Переключиться на таб управления указанных группы в режиме Группового Управления
     * (или в режиме Индивидуального Управления переключиться и показать Групповой Таб с активной
     * указанной группой).
     *
     * @param groupKey ключ системной группы управления.
     */
    @Override
    public void setActiveControlGroup(final String groupKey) {
        try {
            final Fragment fragment = getCurFragment();

            // With no current fragment, nothing can be switched; the call is logged and ignored.
            if (fragment == null) {
                MivoLinLogWriter.getInstance().addLog("cMainActivity setActiveControlGroup() RETURN, curFragment == NULL");
                return;
            }

            if (fragment instanceof GroupControlTabsFragment) {
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((GroupControlTabsFragment) fragment).setActiveGroup(groupKey);
                    }
                });

            } else if (fragment instanceof IndividualControlTabsFragment) {
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGroupControlTabsFragmentOfActiveSystem(groupKey);
                    }
                });
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity setActiveControlGroup() Exception = " + e);
        }
    }

    @Override
    public void onStartImportMode() {
        Intent intent = new Intent(MainActivity.this, ImportActivity.class);
        openAnotherActivity(intent, 0);
    }

    @Override
    public void onStartExportMode() {
        Intent intent = new Intent(MainActivity.this, ExportActivity.class);
        openAnotherActivity(intent, 1);
    }

    @Override
    public void onStartExportFailed(int showFailCode) {
        String failText = getTextOfExportFailed(showFailCode);
        ToastUtils.showErrToast(App.getContext(), failText);
        MivoLinLogWriter.getInstance().addLog("cMainActivity onStartExportFailed() failText = " + failText);
    }

    private String getTextOfExportFailed(int showFailCode) {
        // Code 0 means there is nothing to export and code 1 means permission was denied. Any
        // other code gets a generic text with the number appended, so code 5 gives the
        // export_failed_code text followed by " 5".
        if (showFailCode == 0) {
            return r.getString(R.string.export_no_data);
        }
        if (showFailCode == 1) {
            return r.getString(R.string.permission_system_export_denied);
        }
        return r.getString(R.string.export_failed_code) + " " + showFailCode;
    }

    @Override
    public void needCheckScenariosByUser(LinkedHashSet<String> ifRemovedControllers) {
        // An empty set shows no toast at all.
        if (ifRemovedControllers.size() == 0)
            return;

        String text = "";
        // Each name is prefixed with a newline, so {"A", "B"} becomes "\nA\nB" and every name
        // appears on its own line in the message.
        for (String s : ifRemovedControllers) {
            text = text.concat("\n").concat(s);
        }
        text = App.getContext().getString(R.string.scenarios_failed_check_scenarios_message, text);
        ToastUtils.showErrToast(App.getContext(), text);
    }

    @Override
    public void askApplyChangesFailedScenarios(Collection<String> ifAppliedController) {
        if (ifAppliedController.size() == 0) {
            return;
        }

        String text = "";
        for (String s : ifAppliedController) {
            text = text.concat("\n").concat(s);
        }
        showDialogWithFailedScenarios(text);
    }

    private void showDialogWithFailedScenarios(String text) {
        try {
            final Resources r = App.getContext().getResources();
            final AlertDialog.Builder adScenariosFailed = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
            adScenariosFailed.setCustomTitle(createDialogTitle(r.getString(R.string.attention)));

            adScenariosFailed.setMessage(App.getContext().getString(R.string.scenarios_failed_ask_apply_changes_message, text));

            adScenariosFailed.setPositiveButton(r.getString(R.string.but_apply), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VibrateHelper.vibrateIfNecessary();
                    // The fragment is looked up when the button is clicked, not when the dialog is
                    // built. If another fragment is current by then, only the dialog closes.
                    Fragment fragment = getCurFragment();
                    if (fragment instanceof ControllerParametersFragment) {
                        ((ControllerParametersFragment) fragment).trySendIpDataAndHardwareParamsToController();
                    }
                    dialog.dismiss();
                }
            });

            adScenariosFailed.setNegativeButton(r.getString(R.string.but_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VibrateHelper.vibrateIfNecessary();
                    dialog.dismiss();
                }
            });

            // Not cancelable, so the user must choose Apply or Cancel.
            adScenariosFailed.setCancelable(false);

            final AlertDialog dialog = adScenariosFailed.create();


            // Buttons are decorated in the show listener because an AlertDialog's buttons exist
            // only once it is shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), dialog);
                }
            });

            dialog.show();

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity showDialogWithFailedScenarios() Excetion = " + e);
        }
    }

    @Override
    public void onSentHomeNetworkDataToController() {
        startWaitControllersSetHomeNetworkData();
    }

    @Override
    public void onStopWaitingWhileControllerSetNetworkData() {
        stopWaitControllersSetHomeNetworkData();
    }

    @Override
    public void onVoiceListeningStart() {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivityToolBarHelper.setActiveIconForMicrophoneAtActionBar(menu);
                MainActivityToolBarHelper.setActionBarBgAccent(thisActivity);
            }
        });
    }

    @Override
    public void onVoiceListeningStop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MainActivityToolBarHelper.setActionBarBgPrimary(thisActivity);
                    // This is a reference comparison with the stored inactive drawable.
                    // onSuspendVoiceListening always installs a newly created drawable, so after a
                    // suspend this check fails and the inactive icon is put back.
                    if (menu.findItem(R.id.action_voice).getIcon() == iconMicrophoneInactive) {
                        return;
                    }
                    menu.findItem(R.id.action_voice).setIcon(iconMicrophoneInactive);

                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity onVoiceListeningStop() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void onSuspendVoiceListening() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MainActivityToolBarHelper.setActionBarBgPrimary(thisActivity);
                    // Creates a new drawable on each call. It never equals iconMicrophoneInactive
                    // by reference.
                    menu.findItem(R.id.action_voice).setIcon(VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.microphone_off_accent, null));

                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity onSuspendVoiceListening() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void restartVoiceListening() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Listening resumes only when nothing is being spoken. While speech is in
                // progress, onStopSpeaking does the resume instead.
                if (!speaking) {
                    MainActivityToolBarHelper.setActionBarBgAccent(thisActivity);
                    VoiceCommandsListener.getInstance().setSuspendNextStartListening(false);
                }
            }
        });
    }

    @Override
    public void speakAloud(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before either path is taken, so restartVoiceListening and onStopSpeaking see
                // the speech as in progress even while the daemon thread is still waiting.
                speaking = true;

                // When listening is active, it is suspended first so the spoken text is not picked
                // up as a voice command.
                if (VoiceCommandsListener.getInstance().isStartedAndNotStoppedFromUi()) {
                    suspendVoiceListeningAndThanSpeakAloud(text);

                } else {
                    Speaker.getInstance().speakAfterPrevTexts(text);
                }
            }
        });
    }

    /**
     * Запросить остановку нового прослушивания, подождать, пока прослушивание остановится
     * (но не дольше 2 секунд), затем воспроизвести указанное сообщение.
     *
     * @param text сообщение для воспроизведения.
     */
    private void suspendVoiceListeningAndThanSpeakAloud(final String text) {
        // Asks the listener not to start its next listening round before waiting for the current
        // one to end. Otherwise a new round could begin while the text is being spoken.
        VoiceCommandsListener.getInstance().setSuspendNextStartListening(true);

        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // Polls at most about 2000 ms for the listener to stop: with THREAD_WAIT at 100 ms
                // that is up to about 20 checks. After the deadline the text is spoken even if
                // listening is still running.
                long timeDeadline = System.currentTimeMillis() + 2000;
                long timeNow = System.currentTimeMillis();
                MivoLinLogWriter.getInstance().addLog("cMainActivity suspendVoiceListeningAndThanSpeakAloud() sleep,  start");

                while (VoiceCommandsListener.getInstance().isListening() && timeDeadline > timeNow) {
                    try {
                        Thread.sleep(ThreadHelper.THREAD_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    timeNow = System.currentTimeMillis();
                }

                MivoLinLogWriter.getInstance().addLog("cMainActivity suspendVoiceListeningAndThanSpeakAloud() sleep,  finish");

                // Speaking is handed back to the UI thread, so the Speaker is always called from
                // there, on both paths of speakAloud.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MivoLinLogWriter.getInstance().addLog("cMainActivity DaemonThread() text = " + text);
                        Speaker.getInstance().speakAfterPrevTexts(text);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onStopSpeaking() {
        // Cleared before the check so that a later restartVoiceListening on the UI thread can
        // resume listening.
        speaking = false;
        if (VoiceCommandsListener.getInstance().isStartedAndNotStoppedFromUi()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is checked again on the UI thread because speakAloud may have set
                    // it back to true between the write above and this runnable. In that case
                    // listening stays suspended for the new text.
                    if (speaking) {
                        return;
                    }
                    VoiceCommandsListener.getInstance().setSuspendNextStartListening(false);
                }
            });
        }
    }

    @Override
    public void notifyUserVoiceNotificationsAreDisabled() {
        ToastUtils.showToast(App.getContext(), App.getContext().getString(R.string.speech_voice_notifications_disabled), Toast.LENGTH_LONG);
    }

    @Override
    public void onDisconnectedFromAllControllersOfSystem() {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ll_connection_info).setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.colorDisableDark));
            }
        });
    }

    @Override
    public void onDisconnectedFromController(ControllerIdentifier controllerIdentifier) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the first connection step, a disconnect darkens the indicator whatever
                // visual group is selected.
                findViewById(R.id.ll_connection_info).setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.colorDisableDark));
            }
        });
    }

    @Override
    public void onConnectedToControllerFirstStep(ControllerIdentifier controllerIdentifier) {
        // Filters only when a specific visual group is selected. An empty key or the "all" group
        // lights the indicator for any controller. If the key matches no group, there is also no
        // filtering.
        if (!keyOfVisualGroup.equals("") && !VisualGroup.isGroupAll(keyOfVisualGroup)) {
            VisualGroup group = VisualGroupManager.getInstance().getGroupByKey(keyOfVisualGroup);
            if (group != null) {
                // Controllers outside the selected visual group leave the indicator unchanged.
                if (!VisualGroupItemHelper.isItemsContainControllerIdentifier(group.items, controllerIdentifier))
                    return;
            }
        }

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ll_connection_info).setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.colorAccentDark));
            }
        });
    }

    @Override
    public void onConnectedToControllerSecondStep(ControllerIdentifier controllerIdentifier) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ll_connection_info).setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.colorPrimaryDark));
            }
        });

        // The controller may be unknown to the manager. In that case only the indicator colour
        // changes and the fragment is not told.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller != null) {
            // A controller that has just connected is reported as enabled but not yet checked.
            sendControllerStateToCurFragment(controller, NetworkDevice.State.EnableUnchecked);
        }
    }

    @Override
    public void needFarDistanceFromController() {
        ToastUtils.showToast(App.getContext(), App.getContext().getString(R.string.need_far_distance_from_controller));
    }

    @Override
    public void onWeakWiFi() {
        ToastUtils.showToast(App.getContext(), App.getContext().getString(R.string.weak_wifi));
    }

    @Override
    public void notifyUserNotConnectedToController(String controllerName) {
        String text = getString(R.string.not_connected_to_controller, controllerName);
        ToastUtils.showErrToast(App.getContext(), text);
        // The same text is both shown and spoken, so the user is told even when not looking at the
        // screen.
        speakAloud(text);
    }

    @Override
    public void notifyUserAboutUseMqttBroker_Cloud1msmartCom() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFactory.createAndShowDialogUseMqttBroker_Cloud1msmartCom(thisActivity);
            }
        });
    }

    @Override
    public void onFailedAllAttemptsToConnectToControllerNetwork(String controllerNetworkName) {
        // The preference is written before the dialog is built, so it is set even if showing the
        // dialog fails.
        PreferencesHelper.setWasNotifyUserAboutFailedConnectionToControllerNetwork(true);

        final Resources r = App.getContext().getResources();
        final AlertDialog.Builder adConnectToControllerNetworkFailed = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        adConnectToControllerNetworkFailed.setCustomTitle(createDialogTitle(r.getString(R.string.dialog_failed_connect_controller_network_title)));
        adConnectToControllerNetworkFailed.setMessage(getString(R.string.dialog_failed_connect_controller_network_text, controllerNetworkName));

        adConnectToControllerNetworkFailed.setPositiveButton(r.getString(R.string.but_understand), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                VibrateHelper.vibrateIfNecessary();
                try {
                    dialog.dismiss();

                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity onClick() Exception = " + e);
                }
            }
        });

        adConnectToControllerNetworkFailed.setCancelable(false);

        // The builder is prepared on the calling thread. Only creating and showing the dialog is
        // posted to the UI thread.
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = adConnectToControllerNetworkFailed.create();


                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), dialog);
                    }
                });

                try {
                    // Failures while showing, for example when the activity window is no longer
                    // available, are logged and the dialog is dropped.
                    dialog.show();

                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity onFailedAllAttemptsToConnectToControllerNetwork() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void off() {
        finish();
    }

    @Override
    public void needPermissionLocationForSystemSettings(String systemKey) {
        // The flag and system key are kept in fields so they outlive this call, while
        // requestLocationPermission runs.
        this.permissionLocationForSystemSettings = true;
        this.systemKeyForLocationPermission = systemKey;
        requestLocationPermission();
    }

    @Override
    public void needLocationEnableForSystemSettings(final String systemKey) {
        final Resources r = App.getContext().getResources();
        final AlertDialog.Builder adWiFiScanningNeedLocation = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        adWiFiScanningNeedLocation.setTitle(r.getString(R.string.need_location_enable_dialog_title_system_settings));
        adWiFiScanningNeedLocation.setMessage(r.getString(R.string.need_location_enable_dialog_text_system_settings));

        adWiFiScanningNeedLocation.setPositiveButton(r.getString(R.string.wifi_scanning_need_location_dialog_but_positive),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        VibrateHelper.vibrateIfNecessary();
                        // The flag is raised before the settings screen opens, with request code 4
                        // alongside import 0 and export 1.
                        locationForSystemSettings = true;
                        Intent viewIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        openAnotherActivity(viewIntent, 4);
                        dialog.dismiss();
                    }
                });

        adWiFiScanningNeedLocation.setNegativeButton(r.getString(R.string.wifi_scanning_need_location_dialog_but_negative),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        VibrateHelper.vibrateIfNecessary();
                        // Declining closes any progress dialog as well, then explains the
                        // restriction with an error toast.
                        stopDialog();
                        String text = App.getContext().getResources().getString(R.string.need_location_enable_restriction_toast_system_settings);
                        ToastUtils.showErrToast(App.getContext(), text);
                        dialog.dismiss();
                    }
                });

        adWiFiScanningNeedLocation.setCancelable(false);

        try {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog dialog = adWiFiScanningNeedLocation.create();

                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), dialog);
                        }
                    });

                    dialog.show();
                }
            });

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onLocationDisableWhileControllersScanning() Exception = " + e);
            String text = getString(R.string.need_location_enable_restriction_toast_system_settings);
            ToastUtils.showErrToast(App.getContext(), text);
        }
    }

    @Override
    public void onStartGetLocation() {
        showCircleDialog(App.getContext().getString(R.string.locating));
    }

    @Override
    public void onSuccessGetLocation(final String placeName) {
        // The progress dialog is closed before the result is handled. The location is passed on
        // only if the system parameters screen is still current.
        stopDialog();

        final Fragment fragment = getCurFragment();
        if (fragment instanceof SystemParametersFragment) {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((SystemParametersFragment) fragment).updateLocation(placeName);
                }
            });
        }
    }

    @Override
    public void onErrorGetLocation(String message) {
        // The progress dialog is closed on failure too, so it never stays open after an error.
        stopDialog();
        ToastUtils.showErrToast(App.getContext(), message);
    }

    @Override
    public void onStartWaitingConnectToControllerNetwork(String controllerNetworkName) {
        showCircleDialog(App.getContext().getString(R.string.connecting_to, controllerNetworkName));
    }

    @Override
    public void onStopWaitingConnectToControllerNetwork() {
        stopDialog();
    }

    @Override
    public void onFailedConnectToControllerNetwork(String controllerNetworkName) {
        String text = App.getContext().getString(R.string.connection_to_failed, controllerNetworkName);
        ToastUtils.showErrToast(App.getContext(), text);
    }

    @Override
    public void notifyUserAboutScenariosWithoutControllers(String controllerName) {
        String text = App.getContext().getString(R.string.upload_config_failed_no_controllers, controllerName);
        ToastUtils.showErrToast(App.getContext(), text);
    }

    @Override
    public void onUnpackException(String controllerName) {
        String text = App.getContext().getString(R.string.controller_unpack_config_failed, controllerName);
        ToastUtils.showErrToast(App.getContext(), text);
    }

    @Override
    public void notifyUserScenariosAbsent() {
        String text = App.getContext().getString(R.string.controller_get_empty_config);
        ToastUtils.showToast(App.getContext(), text);
    }

    @Override
    public void notifyUserConfigClearSuccess(String controllerName) {
        String text = App.getContext().getString(R.string.controller_clear_config_success, controllerName);
        ToastUtils.showSuccessToast(App.getContext(), text);
    }

    @Override
    public void notifyUserConfigUploadFailed(String controllerName, boolean clear) {
        String text;
        if (clear)
            text = App.getContext().getString(R.string.controller_clear_config_failed, controllerName);
        else
            text = App.getContext().getString(R.string.controller_upload_config_failed, controllerName);
        ToastUtils.showErrToast(App.getContext(), text);
    }

    @Override
    public void notifyUserConfigGettingFailed(String controllerName) {
        String text = App.getContext().getString(R.string.controller_get_config_failed, controllerName);
        ToastUtils.showErrToast(App.getContext(), text);
    }
}
