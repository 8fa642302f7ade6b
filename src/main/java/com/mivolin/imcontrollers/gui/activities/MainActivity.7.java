package com.mivolin.imcontrollers.gui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.material.navigation.NavigationView;
import com.mivolin.core_1msmartphone.control.IModel;
import com.mivolin.core_1msmartphone.control.MainUiControllersListener;
import com.mivolin.core_1msmartphone.control.config.ScenariosUi;
import com.mivolin.core_1msmartphone.control.controller_timers.IControllerTimersView;
import com.mivolin.core_1msmartphone.control.reactivate_controller.IReactivaterControllerView;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IUiTaskCallback;
import com.mivolin.core_1msmartphone.model.alert.AlertManager;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerActionListener;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupUiListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroup;
import com.mivolin.core_1msmartphone.utils.ThreadHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.CircleServiceDialog;
import com.mivolin.imcontrollers.gui.fragments.ControllerParametersFragment;
import com.mivolin.imcontrollers.gui.fragments.IndividualControlTabsFragment;
import com.mivolin.imcontrollers.gui.fragments.group_control.GroupControlTabsFragment;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.ControllerParametersViewListener;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard.GuardZoneParamsView;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Hosts the screens as fragments in fragmentContainerId and receives controller, network, firmware
 * and dialog callbacks. Many callbacks post their UI work with postOnUiThread, and dialog waits
 * run on daemon threads.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
                    , MainUiControllersListener
                    , ControllersUI
                    , ControllerParametersListener
                    , ControllerActionListener
                    , ControlGroupUiListener
                    , ControllerParametersViewListener
                    , IReactivaterControllerView
                    , GuardZoneParamsView.GuardZoneParamsViewListener
                    , IControllerTimersView
                    , ScenariosUi {

    private MainActivity thisActivity;

    private boolean                showControllersListAfterControllerSettings;

    private boolean                isDialogNeedWiFiShown = false;

    private Resources r;

    private IModel  mModel;

    private int fragmentContainerId;

    private Dialog dialog;
    private String circleDialogMessage = "";
    private boolean circleDialogShown;

    @Override
    public void onWiFiScanned() {
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(),"");
    }

    @Override
    public void onConnectionStop() {
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(),"");
    }

    @Override
    public void onMqttConnected() {
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(),"");
    }

    @Override
    public void onMqttDisconnected() {
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(),"");
    }

    @Override
    public void onWiFiDetailStateReceive(NetworkInfo.DetailedState detailedState) {
        String description= ConnectorHelper.getDescriptionOfWiFiDetailState(detailedState);
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(),description);
    }

    @Override
    public void onHomeNetworkDataChanged() {

        // Nothing is updated without an active system. menu stays null until the options menu has
        // been set up.
        if (controllersSystemsManager.getActiveSystem()==null) return;
        if (menu==null) return;

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The read-alert action is visible only while at least one alert exists. An
                    // empty alert list hides it.
                    menu.findItem(R.id.action_read_alert).setVisible(AlertManager.getInstance().getAlerts().size() > 0);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity onHomeNetworkDataChanged() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void onGroupControllingTaskCompleted() {
        Fragment fr = getCurFragment();
        if (fr instanceof GroupControlTabsFragment) {
            // fr is checked on the calling thread. The posted call goes to that instance even if
            // the container has changed by then.
            postOnUiThread(() -> ((GroupControlTabsFragment)fr).onGroupControllingTaskCompleted());
        }
    }

    @Override
    public void controllerNetworkIsAbsent(Controller controller) {
        ToastUtils.showErrToast(App.getContext(),App.getContext().getString(R.string.controller_network_absent,controller.getAlias()));
    }

    @Override
    public void needTurnOnWiFi() {
        showNeedWiFiDialog();
    }

    private void showNeedWiFiDialog() {

        // The flag is set before posting, so repeated needTurnOnWiFi calls before the dialog
        // appears do not stack dialogs. The positive button, negative button and cancel each clear
        // it again.
        if (isDialogNeedWiFiShown) return;
        isDialogNeedWiFiShown = true;

        // The preference is cleared when the dialog is requested, before the user answers.
        PreferencesHelper.setNeedShowAlertHomeNetwork(false);
        postOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

                View titleView = createDialogTitle(r.getString(R.string.alert_dialog_need_turn_on_wifi_title));
                builder.setCustomTitle(titleView);

                builder.setMessage(r.getString(R.string.alert_dialog_need_turn_on_wifi_text));

                builder.setPositiveButton(r.getString(R.string.alert_dialog_need_turn_on_wifi_but_positive), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        VibrateHelper.vibrateIfNecessary();
                        mModel.onUserAllowToTurnOnWiFi();
                        isDialogNeedWiFiShown = false;
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(r.getString(R.string.alert_dialog_need_turn_on_wifi_but_negative), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        VibrateHelper.vibrateIfNecessary();
                        isDialogNeedWiFiShown = false;
                        dialog.dismiss();
                    }
                });

                builder.setOnCancelListener((d) -> isDialogNeedWiFiShown = false);

                final AlertDialog dialog = builder.create();

                // The buttons are styled on show, since an AlertDialog's buttons exist only after
                // it is shown.
                dialog.setOnShowListener((d) -> ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), dialog));

                try {
                    dialog.show();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity showNeedWiFiDialog() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void onParamValueSentAndWaitingAnswer() {
        // The wait dialog closes itself after at most 5000 ms if nobody has closed it earlier.
        showWaitDialogAndDismissItAfterDelay(5000);
    }

    @Override
    public void startWaitControllersSetHomeNetworkData() {
        updateBottomInfoView(null,
                App.getContext().getString(R.string.waiting_controller_set_home_network),
                null,
                Integer.MIN_VALUE,
                ContextCompat.getColor(App.getContext(),R.color.colorAccent),
                ContextCompat.getColor(App.getContext(),R.color.text_main_light));

    }

    @Override
    public void stopWaitControllersSetHomeNetworkData() {
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(),"");
    }

    @Override
    public void onWaitConnectionToControllerToSendData(ControllerIdentifier controllerIdentifier) {

        // запишем идентификатор контроллера
        saveIdentifierOfLastActiveControllerOfActiveSystem(controllerIdentifier);

        MivoLinLogWriter.getInstance().addLog("cMainActivity onWaitConnectionToControllerToSendData() call mModel.setActiveControllerFromUi() controllerIdentifier = "+controllerIdentifier);
        // Order matters here. The controller is recorded and made active in the model before its
        // individual-control fragment is shown.
        mModel.setActiveControllerFromUi(controllerIdentifier);
        // перешли на фрагмент с управлением по одному контроллеру
        showIndividualControlTabsFragment(controllerIdentifier);

        String controllerAlias = ControllersManager.getInstance().getControllerAlias(controllerIdentifier);
        // Must be set before the waiting thread starts, because that thread shows whatever
        // circleDialogMessage holds at the end of its waits.
        circleDialogMessage = App.getContext().getString(R.string.connecting_to_controller_network,controllerAlias);

        showCircleDialogAfterIndividualFragmentShown();
    }

    private void saveIdentifierOfLastActiveControllerOfActiveSystem(ControllerIdentifier controllerIdentifier) {
        String systemKey = controllersSystemsManager.getActiveSystemKey();

            // The empty default of keyOfVisualGroup and the "all" group store the last controller
            // per system. Any other visual group stores it per system and group.
            if (keyOfVisualGroup.equals("")||VisualGroup.isGroupAll(keyOfVisualGroup)) {
                PreferencesHelper.setIdentifierOfLastActiveController(systemKey, controllerIdentifier);
            } else {
                PreferencesHelper.setIdentifierOfLastActiveControllerOfVisualGroup(systemKey, keyOfVisualGroup,controllerIdentifier);
            }
    }

    private void showCircleDialogAfterIndividualFragmentShown() {

        // The waits run off the UI thread, so sleeping here does not hold up the fragment
        // transaction being waited for.
        DaemonThread daemonThread = new DaemonThread(() -> {

                Fragment fr = getCurFragment();

                MivoLinLogWriter.getInstance().addLog("cMainActivity showCircleDialogAfterIndividualFragmentShown() sleep,  start");
                // Shows the connecting dialog only once the individual-control fragment is in the
                // container and resumed. This daemon thread polls every ThreadHelper.THREAD_WAIT,
                // and neither loop has a time limit, so it keeps polling until both conditions
                // hold.
                while (!(fr instanceof IndividualControlTabsFragment)) {
                    try {
                        Thread.sleep(ThreadHelper.THREAD_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    fr = getCurFragment();
                }
                MivoLinLogWriter.getInstance().addLog("cMainActivity showCircleDialogAfterIndividualFragmentShown() sleep,  start 2");
                // fr is not reassigned here. The loop waits for that same fragment instance to
                // reach the resumed state before the dialog is posted over it.
                while (!(fr.isResumed())) {
                    try {
                        Thread.sleep(ThreadHelper.THREAD_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                MivoLinLogWriter.getInstance().addLog("cMainActivity showCircleDialogAfterIndividualFragmentShown() sleep,  finish");

                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // circleDialogMessage is read when this runnable runs, not when the thread
                        // started. A newer message assigned in between is the one shown.
                        showCircleDialog(circleDialogMessage);
                    }
                });
            }
        );
        daemonThread.start();
    }

    private void showWaitDialogAndDismissItAfterDelay(long delay) {

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCircleDialog(App.getContext().getResources().getString(R.string.wait_done_task));
            }
        });

        Runnable r = new Runnable() {
            @Override
            public void run() {

                // в поток придет раньше чем запустится диалог на экране
                // надо дождаться когда он появится
                waitingDialogShown();

                // The deadline is taken after waitingDialogShown returns. With delay 5000 the
                // dialog stays at most about 5 s after it appeared, or after the 2 s wait ran out.
                long distantFuture   = System.currentTimeMillis() + delay;
                long currentTime     = System.currentTimeMillis();

                MivoLinLogWriter.getInstance().addLog("cMainActivity showWaitDialogAndDismissItAfterDelay() sleep,  start");
                // Ends early once circleDialogShown turns false, for example when the user cancels
                // the dialog. If the dialog never appeared, the loop does not run at all.
                while (circleDialogShown&&(distantFuture > currentTime)) {
                    try {
                        Thread.sleep(ThreadHelper.THREAD_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    currentTime = System.currentTimeMillis();
                }
                MivoLinLogWriter.getInstance().addLog("cMainActivity showWaitDialogAndDismissItAfterDelay() sleep,  finish");

                // circleDialogShown does not say which dialog is up. A circle dialog shown by
                // another call during the wait is closed here too.
                if (circleDialogShown) {
                    try {
                        stopDialog();
                    } catch (Exception e) {
                        MivoLinLogWriter.getInstance().addLog("cMainActivity showWaitDialogAndDismissItAfterDelay() Exception = " + e);
                    }
                }
            }

            // Waits at most 2000 ms for onShow to set circleDialogShown. If the dialog has not
            // appeared by then, the caller goes on with the flag still false.
            private void waitingDialogShown() {

                long distantFuture   = System.currentTimeMillis() + 2000;
                long currentTime     = System.currentTimeMillis();

                MivoLinLogWriter.getInstance().addLog("cMainActivity waitingDialogShown() sleep,  start");
                while ((!circleDialogShown)&&(distantFuture > currentTime)) {
                    try {
                        Thread.sleep(ThreadHelper.THREAD_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    currentTime = System.currentTimeMillis();
                }
                MivoLinLogWriter.getInstance().addLog("cMainActivity waitingDialogShown() sleep,  finish");
            }

        };
        DaemonThread t = new DaemonThread(r);

        t.start();
    }

    private ProgressDialog progressBarDialog;

    @Override
    public void onFirmwareUpdatingStart(ControllerIdentifier controllerIdentifier,
                                        int firmwarePacketsCount) {

        postOnUiThread(new Runnable() {
            @Override
            public void run() {

                stopDialog_CurrentThread(); // остановим любой GIF

                progressBarDialog = new ProgressDialog(thisActivity);
                progressBarDialog.setTitle(getResources().getString(R.string.controller_update_firmware_dialog_title));
                progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The maximum is the packet count and progress is the packet number. With 40
                // packets, packet 10 shows as 10 of 40.
                progressBarDialog.setMax(firmwarePacketsCount);
                // Cancelling closes the progress dialog and only marks the task cancelled in the
                // model.
                progressBarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mModel.setCurrentTaskCanceledFromUi(true);
                    }
                });
                progressBarDialog.setCanceledOnTouchOutside(false);
                progressBarDialog.show();
            }
        });
    }

    @Override
    public void onFirmwareUpdatingPacketSent(ControllerIdentifier controllerIdentifier,
                                             int firmwarePacketNumber) {
        // Packet updates are dropped while no progress dialog is showing. That includes packets
        // reported before the posted creation in onFirmwareUpdatingStart has run.
        if (progressBarDialog==null||(!progressBarDialog.isShowing())) return;

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBarDialog.setProgress(firmwarePacketNumber);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity onFirmwareUpdatingPacketSent() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void onFirmwareUpdatingCompleted(ControllerIdentifier controllerIdentifier,
                                            boolean successUpdating) {
        if (progressBarDialog==null) return;

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBarDialog.dismiss();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity onFirmwareUpdatingCompleted() Exception = " + e);
                }
                // Cleared so later packet or completion calls return early. The restart circle
                // dialog follows only a successful update.
                progressBarDialog = null;
                if (successUpdating) showCircleDialog(getResources().getString(R.string.controller_restart_dialog_title));
            }
        });
    }

    @Override
    public void onFirmwareUpdatingFailed(ControllerIdentifier controllerIdentifier, byte errCode) {


        // On failure the dialog is closed through the model, and errCode is turned into the text
        // of the error toast.
        mModel.stopDialog();
        ToastUtils.showErrToast(App.getContext(), FirmwareHelper.getErrorDescription(App.getContext(),errCode));



    }

    private String keyOfVisualGroup = "";

    public void showCircleDialog(String s) {

        try {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCircleDialogInCurrentThread(s);
                }
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity showCircleDialog() Exception = " + e);
        }
    }

    public void showCircleDialog(String s, IUiTaskCallback callback) {

        try {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCircleDialogInCurrentThread(s, callback);
                }
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity showCircleDialog() Exception = " + e);
        }
    }

    public void showCircleDialogInCurrentThread(String textMessage) {

        circleDialogMessage = textMessage;

        try {
            // Any previous dialog is closed before the field is replaced, so this.dialog only
            // refers to the newest one.
            stopDialog_CurrentThread();

            this.dialog = new CircleServiceDialog(thisActivity,textMessage);
            this.dialog.setCanceledOnTouchOutside(false);

            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    VibrateHelper.vibrateIfNecessary();
                    // Cancelling through back or the dialog itself cancels the model's current
                    // task.
                    mModel.cancelCurrentTaskFromUi();
                    circleDialogShown = false;
                }
            });
            // The wait loops in this class rely on this listener to set circleDialogShown. It also
            // clears the model's cancelled-task mark for the new task.
            this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    mModel.setCurrentTaskCanceledFromUi(false);
                    circleDialogShown = true;
                }
            });

            try {
                this.dialog.show();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("cMainActivity showCircleDialogInCurrentThread() dialog.show() Exception = " + e);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity showCircleDialogInCurrentThread() Exception = " + e);
        }

    }

    /**
     * This overload sets no OnShowListener, so showing it never sets circleDialogShown to true and
     * leaves the model's cancel mark untouched.
     */
    public void showCircleDialogInCurrentThread(String textMessage, IUiTaskCallback callback) {

        circleDialogMessage = textMessage;

        try {
            stopDialog_CurrentThread();

            this.dialog = new CircleServiceDialog(thisActivity,textMessage);
            this.dialog.setCanceledOnTouchOutside(false);

            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    VibrateHelper.vibrateIfNecessary();

                    // Cancelling is handed to the callback instead of the model. With a null
                    // callback, cancelling only closes the dialog and clears the flag.
                    if (callback!=null) callback.onCancelTaskFromUi();

                    circleDialogShown = false;
                }
            });

            try {
                this.dialog.show();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("cMainActivity showCircleDialogInCurrentThread() dialog.show() Exception = " + e);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity showCircleDialogInCurrentThread() Exception = " + e);
        }
    }

    private void showControllersInCurFragment(final LinkedHashSet<Controller> controllers) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                ControllersUI ui = getCurFragmentAsControllerUi();
                if (ui != null) {
                    ui.onControllersScanned(controllers);
                }
            }
        });
    }

    private ControllersUI getCurFragmentAsControllerUi() {
        Fragment fr = getCurFragment();
        if (fr!=null) {
           try {
               // A fragment that does not implement ControllersUI throws ClassCastException here,
               // which yields null. Callers then skip the call.
               return (ControllersUI)fr;
           } catch (Exception e) {
           }
        }
        return null;
    }

    private ControllerParametersListener getCurFragmentAsControllerParamListener() {
        Fragment fr = getCurFragment();
        if (fr!=null) {
            try {
               // Same as above: a fragment without ControllerParametersListener yields null, and
               // the parameter call is skipped.
               return (ControllerParametersListener) fr;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Returns the fragment currently in fragmentContainerId. It returns null when the container is
     * empty or the lookup throws.
     */
    private Fragment getCurFragment() {
        Fragment fr = null;
        try {
            FragmentManager fragmentManager = thisActivity.getSupportFragmentManager();
            fr = fragmentManager.findFragmentById(fragmentContainerId );
            return fr;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity getCurFragment() Exception = " + e);
            return null;
        }
    }

    private Menu menu;
    private Toolbar toolbar;
    private ControllersSystemsManager controllersSystemsManager;

    public void showControllerParameterFragment(ControllerIdentifier controllerIdentifier,
                                                   boolean showControllersListAfterControllerSettings) {

        // Remembered for leaving the parameters screen. The fragment is set before the model is
        // told that parameters were entered.
        this.showControllersListAfterControllerSettings = showControllersListAfterControllerSettings;

        Fragment fragment = ControllerParametersFragment.newInstance(controllerIdentifier);

        setFragment(fragment);
        mModel.onEnterInControllerParameters();

    }

    public void hideToolbar() {

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The connection info strip and the toolbar are always hidden together, and
                // showToolbar shows both again.
                findViewById(R.id.ll_connection_info).setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
            }
        });
    }

    public void showToolbar() {

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ll_connection_info).setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onTryChangeControllerParametersByUser(ControllerIdentifier controllerIdentifier,
                                                      Map<Integer, Integer> controllerParams) {

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                ControllerParametersListener ui = getCurFragmentAsControllerParamListener();
                if (ui != null) {
                    ui.onTryChangeControllerParametersByUser(controllerIdentifier, controllerParams);
                }
            }
        });
    }

    @Override
    public boolean isCircleDialogShown() {
        // Also read from the daemon threads above. Only the dialog show and cancel callbacks
        // change it.
        return circleDialogShown;
    }

    @Override
    public void onControllerFirmwareChanged(ControllerIdentifier controllerIdentifier,
                                            int newControllerFirmwareVersion) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                ControllerParametersListener ui = getCurFragmentAsControllerParamListener();
                if (ui != null) {
                    ui.onControllerFirmwareChanged(controllerIdentifier, newControllerFirmwareVersion);
                }
            }
        });
    }


}
