package com.mivolin.imcontrollers.gui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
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
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerActionListener;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupUiListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.helpers.MainActivityConnectionViewHelper;
import com.mivolin.imcontrollers.gui.fragments.ControllerParametersFragment;
import com.mivolin.imcontrollers.gui.fragments.IndividualControlTabsFragment;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.ControllerParametersViewListener;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard.GuardZoneParamsView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives controller, channel, parameter and network callbacks from the core layer and forwards
 * them to the current fragment or to the bottom connection panel. Most callbacks can arrive off
 * the UI thread, so view work is posted with postOnUiThread().
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        MainUiControllersListener, ControllersUI,
        ControllerParametersListener, ControllerActionListener, ControlGroupUiListener, ControllerParametersViewListener,
        IReactivaterControllerView, GuardZoneParamsView.GuardZoneParamsViewListener, IControllerTimersView, ScenariosUi {

    private Resources r;
    private Dialog dialog;
    private boolean circleDialogShown;

    /**
     * Latest channel lists per controller, kept separately for each listener. Every access must
     * synchronize on this map.
     */
    private final HashMap<OnChannelsAndParamsChangeListener, Map<ControllerIdentifier, ArrayList<Channel>>>
            CHANNELS_VALUES_FOR_DISPLAY = new HashMap<>();
    private IModel mModel;

    private boolean showControllersListAfterControllerSettings;
    private String bottomViewText = "";
    private Drawable bottomViewDrawable;
    /**
     * Integer.MIN_VALUE means "not set". It never equals a real colour, so the first
     * updateBottomInfoView() call always redraws.
     */
    private int bottomViewTextColor = Integer.MIN_VALUE;
    /**
     * Integer.MIN_VALUE also hides tv_cur_wifi_device in updateViewOfWifiLevelInDevice().
     */
    private int bottomViewWifiLevelInDevice = Integer.MIN_VALUE;
    private boolean bottomViewWiFiLevelInDeviceClickable;
    private boolean permissionLocationForSystemSettings;
    private AlertDialog adLocationDisableWhileControllersScanning;

    private MainActivity thisActivity;
    private ControllersSystemsManager controllersSystemsManager;

    @Override
    public void onControllerStateChanged(Controller controller, NetworkDevice.State state) {
        sendControllerStateToCurFragment(controller, state);
    }

    private void sendControllerStateToCurFragment(Controller controller, NetworkDevice.State state) {
        Fragment fragmentTmp = getCurFragment();
        if (!(fragmentTmp instanceof ControllersUI)) {
            return;
        }
        // The cast keeps the Fragment type for the check below. The fragment is captured now, so
        // the posted runnable updates this fragment even if another one has replaced it by then.
        ControllersUI curFragment = (Fragment & ControllersUI) fragmentTmp;

        // The tabs fragment gets no state updates until the model reports its UI as ready. These
        // updates are dropped, not queued.
        if (curFragment instanceof IndividualControlTabsFragment) {
            if (!mModel.isUiReady()) {
                return;
            }
        }

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    curFragment.onControllerStateChanged(controller, state);
                } catch (ClassCastException e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity sendControllerStateToCurFragment() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void stopDialog() {
        // Returns early when there is nothing to dismiss. The runnable checks the field again,
        // because it may have changed before the runnable runs.
        if (dialog == null)
            return;

        try {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            MivoLinLogWriter.getInstance().addLog("cMainActivity stopDialog() Exception = " + e);
                            e.printStackTrace();
                        }
                    }
                    // The dialog is cleared even if dismiss() threw, so a broken dialog is not
                    // dismissed again.
                    dialog = null;
                    circleDialogShown = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopDialog_CurrentThread() {
        // Dismisses at once on the calling thread, unlike stopDialog(), which posts the work. If
        // dismissing throws, it falls back to stopDialog().
        Dialog currentDialog = this.dialog;
        if (currentDialog == null) {
            return;
        }
        try {
            if (currentDialog.isShowing()) {
                try {
                    this.dialog.dismiss();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity stopDialog_CurrentThread() " +
                            "call stopDialog(), 1 Exception = " + e);
                    stopDialog();
                }
            }
            this.dialog = null;
            circleDialogShown = false;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity stopDialog_CurrentThread() " +
                    "call stopDialog(), 2 Exception = " + e);
            stopDialog();
        }
    }


    @Override
    public void onChannelsValuesChanged(OnChannelsAndParamsChangeListener listener,
                                        Map<ControllerIdentifier, ArrayList<Channel>> allChannels) {
        // With no active system, channel values are dropped and not stored.
        if (controllersSystemsManager.getActiveSystem() == null) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onChannelsValuesChanged() " +
                    "RETURN, activeSystem == NULL");
            return;
        }
        Fragment fragmentTmp = getCurFragment();
        if (!(fragmentTmp instanceof ControllersUI)) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onChannelsValuesChanged() " +
                    "RETURN, !(f instanceof ControllersUI), f = " + fragmentTmp);
            return;
        }

        ControllersUI curFragment = (Fragment & ControllersUI) fragmentTmp;
        ControllerIdentifier identifierOfActiveController = ControllersManager.getInstance()
                .getIdentifierOfActiveController();
        // For the tabs fragment, values are kept only if this listener covers the active
        // controller and the UI is ready. Other ControllersUI fragments skip this filter.
        if ((curFragment instanceof IndividualControlTabsFragment) &&
                (!listener.getControllersIdentifiers().contains(identifierOfActiveController) || !mModel.isUiReady())) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onChannelsValuesChanged() RETURN, " +
                    "setActiveController isUiReady = " + mModel.isUiReady() +
                    ", identifierOfActiveController = " + identifierOfActiveController +
                    ", listener.getControllersIdentifiers() = " + Arrays.toString(listener.getControllersIdentifiers().toArray())
            );
            return;
        }

        // Values are only stored here for later display. Nothing is pushed to the view from this
        // method.
        if (ControllersManager.getInstance().canMonitorByModeType()) {
            addChannelsValuesForDisplay(listener, allChannels);
        }
    }

    /**
     * Merges into this listener's stored map. An update for B over stored {A, B} gives {A, new B},
     * so controllers missing from an update keep their last list.
     */
    private void addChannelsValuesForDisplay(OnChannelsAndParamsChangeListener listener, Map<ControllerIdentifier, ArrayList<Channel>> allChannels) {
        synchronized (CHANNELS_VALUES_FOR_DISPLAY) {
            Map<ControllerIdentifier, ArrayList<Channel>> allChannels2 =
                    CHANNELS_VALUES_FOR_DISPLAY.get(listener);
            if (allChannels2 == null) {
                allChannels2 = new HashMap<>();
            }
            allChannels2.putAll(allChannels);
            // The put only matters the first time, when a new map was created above.
            CHANNELS_VALUES_FOR_DISPLAY.put(listener, allChannels2);
        }
    }
    @Override
    public void onParamsValuesChanged(final OnChannelsAndParamsChangeListener listener,
                                      final Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsByControllerIdentifier) {
        if (controllersSystemsManager.getActiveSystem() == null) {
            return;
        }
        // Parameter updates are dropped unless monitoring is allowed for the current mode type.
        if (ControllersManager.getInstance().canMonitorByModeType()) {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Fragment fragment = getCurFragment();
                        if (fragment instanceof IndividualControlTabsFragment) {
                            ((IndividualControlTabsFragment) fragment)
                                    .onParamsValuesChanged(paramsByControllerIdentifier);
                        }
                    } catch (Exception e) {
                        MivoLinLogWriter.getInstance().addLog("cMainActivity run() Exception = " + e);
                    }
                    // The listener is notified whatever the current fragment is, and even if
                    // updating the fragment threw.
                    listener.onParamsChanged(paramsByControllerIdentifier);
                }
            });
        }
    }
    @Override
    public void onControlActionFromUser() {
        updateTabInFragmentIfNecessary();
    }

    @Override
    public void onFragmentTaskDone(ControllerIdentifier mControllerIdentifier) {
        Fragment curFragment = getCurFragment();
        if (curFragment == null) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onFragmentTaskDone() RETURN, curFragment == NULL");
            return;
        }

        boolean isNeedCloseFragment;
        if (curFragment instanceof ControllerParametersFragment) {
            ControllerParametersFragment controllerFragment =
                    (ControllerParametersFragment) curFragment;
            // An undefined identifier matches any controller. Otherwise only the fragment showing
            // that controller is closed.
            isNeedCloseFragment =
                    controllerFragment.needCloseFragmentByReceiveParams() &&
                            (mControllerIdentifier.isUndefined() || mControllerIdentifier.equals(controllerFragment.getControllerIdentifier()));
            if (isNeedCloseFragment) {
                if (showControllersListAfterControllerSettings) {
                    stopDialogAndShowControllersListFragmentOfActiveSystem();
                } else {
                    stopDialog();
                    showIndividualControlTabsFragmentForActiveSystem();
                }
            }
        } else if (!(curFragment instanceof IndividualControlTabsFragment) &&
                showControllersListAfterControllerSettings) {
            stopDialogAndShowControllersListFragmentOfActiveSystem();
        } else {
            showIndividualControlTabsFragmentForActiveSystem();
        }
    }

    private void stopDialogAndShowControllersListFragmentOfActiveSystem() {
        // The dialog is stopped before the check, so it closes even when there is no active
        // system.
        stopDialog();
        if (controllersSystemsManager.getActiveSystem() == null) {
            return;
        }
        showControllersListFragment();
    }

    @Override
    public void onDataClear() {
        MivoLinLogWriter.getInstance().addLog("cMainActivity onDataClear() ");
        showFirstFragment();
    }




    @Override
    public void onLocationPermissionDisableWhileControllersScanning() {
        PreferencesHelper.setWasNotificationLocationPermissionDisableWhileControllersScanning(true);
        permissionLocationForSystemSettings = false;
        requestLocationPermission();
    }

    @Override
    public void onLocationDisableWhileControllersScanning() {
        // This preference is cleared by the "do not show again" checkbox.
        if (PreferencesHelper.getNeedShowDialogLocationDisableWhileControllersScanning()) {
            showDialogLocationDisableWhileControllersScanning();
        }
    }

    private void showDialogLocationDisableWhileControllersScanning() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // A second, one-time gate: the flag is written before the dialog is built. A dialog that
        // fails to show still counts as shown, and the dialog appears at most once while these
        // preferences last.
        final boolean wasShow = preferences.getBoolean("was_notif_location_disable", false);
        if (wasShow) {
            return;
        }
        preferences.edit().putBoolean("was_notif_location_disable", true).apply();
        Resources resources = App.getContext().getResources();
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(thisActivity,
                        ThemeHelper.getIdInResourceAlertDialogTheme());
        String title = resources.getString(R.string.wifi_scanning_need_location_dialog_title);
        alertDialogBuilder.setCustomTitle(createDialogTitle(title));
        alertDialogBuilder.setCancelable(true);
        // Cancelling with back or a touch outside acts like the Cancel button, except that the
        // checkbox is not saved. stopDialog() acts on the shared dialog field. This alert is
        // tracked separately in adLocationDisableWhileControllersScanning.
        alertDialogBuilder.setOnCancelListener(dialog -> {
            VibrateHelper.vibrateIfNecessary();
            stopDialog();
            String toastStr = App.getContext().getResources()
                    .getString(R.string.wifi_scanning_need_location_restriction_toast_scan);
            ToastUtils.showErrToast(App.getContext(), toastStr);
        });
        View inflate = createViewForDialogLocationDisableWhileControllersScanning();
        alertDialogBuilder.setView(inflate);

        // The catch only sees failures in posting. Errors inside the runnable surface when it
        // runs.
        try {
            postOnUiThread(() -> {
                // The field is assigned only when the runnable runs. The button handlers read it
                // later.
                adLocationDisableWhileControllersScanning = alertDialogBuilder.create();
                adLocationDisableWhileControllersScanning.show();
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onLocationDisableWhileControllersScanning() Exception = " + e);
            ToastUtils.showErrToast(App.getContext(),
                    getString(R.string.wifi_scanning_need_location_dialog_text_wifi_scan));
        }
    }

    private View createViewForDialogLocationDisableWhileControllersScanning() {
        LayoutInflater inflater = getLayoutInflater();
        // The view has no parent because the AlertDialog takes it with setView(). The root
        // layout's own layout params are therefore ignored.
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_two_but, null);
        initTextForDialogLocationDisableWhileControllersScanning(view);
        CheckBox chbDoNotShowAgain = initChbDoNotShowAgainForDialogLocationDisableWhileControllersScanning(view);
        initButOkForDialogLocationDisableWhileControllersScanning(view, chbDoNotShowAgain);
        initButCancelForDialogLocationDisableWhileControllersScanning(view, chbDoNotShowAgain);
        return view;
    }

    private void initTextForDialogLocationDisableWhileControllersScanning(View view) {
        TextView textViewErrStartScanning = view.findViewById(R.id.tv_dialog_two_but_text);
        String textStartScanning =
                r.getString(R.string.wifi_scanning_need_location_dialog_text_wifi_scan);
        textViewErrStartScanning.setText(textStartScanning);
    }

    private CheckBox initChbDoNotShowAgainForDialogLocationDisableWhileControllersScanning(View view) {
        CheckBox chbDoNotShowAgain = view.findViewById(R.id.chb_dialog_two_but_do_not_show_again);
        chbDoNotShowAgain.setVisibility(View.VISIBLE);
        return chbDoNotShowAgain;
    }

    private void initButOkForDialogLocationDisableWhileControllersScanning(View view, CheckBox chbDoNotShowAgain) {
        TextView butSettingsStartScanning = view.findViewById(R.id.but_dialog_two_but_right);
        String butTextSettingsStartScanning =
                r.getString(R.string.wifi_scanning_need_location_dialog_but_positive);
        butSettingsStartScanning.setText(butTextSettingsStartScanning);
        butSettingsStartScanning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();

                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                openAnotherActivity(intent, 4);
                // A checked box means "do not show again", so the saved value is its inverse.
                final boolean needShow = !chbDoNotShowAgain.isChecked();
                PreferencesHelper.setNeedShowDialogLocationDisableWhileControllersScanning(needShow);
                try {
                    adLocationDisableWhileControllersScanning.dismiss();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity initButOkForDialogLocationDisableWhileControllersScanning onClick() Exception e = " + e);
                }
            }
        });
    }

    private void initButCancelForDialogLocationDisableWhileControllersScanning(View view, CheckBox chbDoNotShowAgain) {
        View butCancel = view.findViewById(R.id.but_dialog_two_but_left);
        butCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();
                MainActivity.this.stopDialog();
                String toastStr = App.getContext().getResources()
                        .getString(R.string.wifi_scanning_need_location_restriction_toast_scan);
                ToastUtils.showErrToast(App.getContext(), toastStr);
                boolean needShow = !chbDoNotShowAgain.isChecked();
                PreferencesHelper.setNeedShowDialogLocationDisableWhileControllersScanning(needShow);
                try {
                    adLocationDisableWhileControllersScanning.dismiss();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity initButCancelForDialogLocationDisableWhileControllersScanning onClick() Exception e = " + e);
                }
            }
        });
    }

    @Override
    public void onConnectionChanged(NetState netState, String netName, ModeType oldModeType, String alias) {
        // netName and alias are not used here. The panel is always drawn with an empty alias.
        updateNetworkConnectionView(oldModeType, "");
    }


    @Override
    public void onSetTimeToController(String timeStr) {
        String str = getString(R.string.on_set_time_to_controller_message, timeStr);
        ToastUtils.showSuccessToast(App.getContext(), str, Toast.LENGTH_LONG);
    }

    /**
     * This method updates info about connection in bottom panel.
     *
     * @param oldModeType old {@link ModeType}
     * @param alias controller alias used in the connection text.
     */
    private void updateNetworkConnectionView(ModeType oldModeType, String alias) {
        String connectingSsid = ImWiFiManager.getInstance().getConnectingSsid();
        String curSsid = ImWiFiManager.getInstance().getSsid();
        NetState netState;
        // The system is asked only when neither a current nor a connecting SSID is known. A
        // connection still in progress already counts as WiFi.
        if (curSsid.equals("") && connectingSsid.equals("")) {
            netState = NetworkManager.checkNetwork(App.getContext());
        } else {
            netState = NetState.WiFi;
        }
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        String strNet;
        if (ControllersSsidHelper.isSsidOfActivatedControllerWithNetworkDEVICE1M(curSsid)) {
            strNet = MainActivityConnectionViewHelper.getNetworkTextWithControllerAlias(curSsid, alias);
        } else {
            strNet = "";
        }
        // Produces ", <connectedBy> <helper text>". If the helper text is empty, strNet stays
        // empty.
        if (!strNet.equals("")) {
            strNet = ", " + getString(R.string.connectedBy) + " " + strNet;
        }

        String wifiRssiForDisplay = ImWiFiManager.getInstance()
                .getWiFiRssiForDisplay(ImWiFiManager.getInstance().getBssid());
        String prefixWiFiRssi;
        // For a failed SSID, the RSSI is left out and only a separating space remains.
        if (NetworkManager.isFailedSsid(curSsid)) {
            prefixWiFiRssi = " ";
        } else {
            prefixWiFiRssi = wifiRssiForDisplay + " ";
        }

        String connectionTitleStr;
        // Controller SSIDs are shown as the raw SSID, or as the mesh label with the connected-by
        // suffix when there is one.
        if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(curSsid)){
            if (strNet.equals("")) {
                connectionTitleStr = prefixWiFiRssi + curSsid;
            } else {
                connectionTitleStr = prefixWiFiRssi + getString(R.string.mesh) + strNet;
            }
        } else {
            connectionTitleStr = prefixWiFiRssi + MainActivityConnectionViewHelper
                    .getConnectionTitle(activeSystemKey, netState, curSsid, oldModeType, connectingSsid, alias);
        }
        int textColor = MainActivityConnectionViewHelper.getConnectionTitleTextColor(connectionTitleStr);

        int wiFiLevelInActiveController = ControllersManager.getInstance().getWiFiLevelInActiveController();
        final int wifiLevelTextColor =
                MainActivityConnectionViewHelper.getTextColorForWifiLevelInDevice(wiFiLevelInActiveController);
        final Drawable wifiLevelInDevice = MainActivityConnectionViewHelper.getInstance()
                .getWifiLevelInDevice(wiFiLevelInActiveController);
        updateBottomInfoView(MainActivityConnectionViewHelper.getInstance().getConnectionDrawable(netState, curSsid),
                connectionTitleStr, wifiLevelInDevice, wiFiLevelInActiveController, textColor, wifiLevelTextColor);
    }

    /**
     * This method updates bottom view based on passed parameters.
     *
     * @param drawableMessage drawable for dravble left in TextView in bottom message view.
     * @param message message text string.
     * @param wifiLevelInDevice drawable of wifi level image in device.
     * @param wifiLevelInDeviceText wifi level value in device.
     * @param textColorMessage text color attribute int for bottom message view.
     * @param textColorWifiLevelInDevice text color attribute int for wifi level value in device string.
     */
    private void updateBottomInfoView(final Drawable drawableMessage, String message,
                                      final Drawable wifiLevelInDevice, int wifiLevelInDeviceText,
                                      final int textColorMessage, final int textColorWifiLevelInDevice) {
        // Skips the redraw when nothing shown has changed. Drawables are compared by reference,
        // and a null cached drawable always redraws. Outside IndividualControlling the cached
        // level is MIN_VALUE, so this matches only if the passed level is MIN_VALUE too.
        if (bottomViewText != null && bottomViewText.equals(message) &&
                bottomViewTextColor == textColorMessage &&
                bottomViewDrawable != null &&
                bottomViewDrawable == drawableMessage &&
                wifiLevelInDeviceText == bottomViewWifiLevelInDevice &&
                bottomViewWiFiLevelInDeviceClickable == MainActivityConnectionViewHelper.isClickableWiFiLevelInDevice()) {
            return;
        }
        // The cache is updated before the UI-ready check below. A call that returns there still
        // counts as drawn, so an identical later call is skipped.
        bottomViewText = message;
        bottomViewDrawable = drawableMessage;
        bottomViewTextColor = textColorMessage;
        // Outside individual control, the device WiFi level is stored as MIN_VALUE so that its
        // view is hidden.
        bottomViewWifiLevelInDevice = AppCore.getState() == AppState.IndividualControlling ?
                wifiLevelInDeviceText : Integer.MIN_VALUE;
        bottomViewWiFiLevelInDeviceClickable = MainActivityConnectionViewHelper.isClickableWiFiLevelInDevice();

        Fragment fragmentTmp = getCurFragment();
        if (fragmentTmp instanceof ControllersUI) {
            ControllersUI curFragment = (Fragment & ControllersUI) fragmentTmp;

            if (curFragment instanceof IndividualControlTabsFragment) {
                if (!mModel.isUiReady()) {
                    return;
                }
            }
        }

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TextView textViewWifiCur = findViewById(R.id.tv_cur_wifi);
                    textViewWifiCur.setCompoundDrawables(drawableMessage, null, null, null);
                    // Reads the field rather than message, so the text shown is the latest cached
                    // one when the runnable runs.
                    textViewWifiCur.setText(bottomViewText);
                    textViewWifiCur.setTextColor(textColorMessage);

                    updateViewOfWifiLevelInDevice(textColorWifiLevelInDevice, wifiLevelInDevice);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance()
                            .addLog("cMainActivity updateBottomInfoView() Exception = " + e);
                }
            }
        });
    }

    private void updateViewOfWifiLevelInDevice(int wifiLevelTextColor, Drawable wifiLevelInDevice) {
        TextView tvWifiLevelInDevice = findViewById(R.id.tv_cur_wifi_device);
        // Hidden when no level is set, or while the controller is waiting for a home network.
        if (bottomViewWifiLevelInDevice == Integer.MIN_VALUE || ControllersManager.getInstance().isWaitingControllerSetHomeNetwork()) {
            tvWifiLevelInDevice.setVisibility(View.GONE);
        } else {
            tvWifiLevelInDevice.setVisibility(View.VISIBLE);
            tvWifiLevelInDevice.setText(String.valueOf(bottomViewWifiLevelInDevice));
            tvWifiLevelInDevice.setTextColor(wifiLevelTextColor);
            tvWifiLevelInDevice.setCompoundDrawables(wifiLevelInDevice, null, null, null);
        }
        // Clickability and background are refreshed on every call, even when the view is hidden.
        tvWifiLevelInDevice.setClickable(MainActivityConnectionViewHelper.isClickableWiFiLevelInDevice());
        ViewHelper.setBackground(tvWifiLevelInDevice,
                MainActivityConnectionViewHelper.getInstance().getBgOfWifiLevelInDevice());
    }

    @Override
    public void onResetController(ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance()
                .addLog("cMainActivity onResetController() controllerIdentifier = " + controllerIdentifier);
        showIndividualControlTabsFragment(controllerIdentifier);
    }

    @Override
    public void onConnectionStart() {
        // The current mode type is passed as the old mode type.
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(), "");
    }
}
