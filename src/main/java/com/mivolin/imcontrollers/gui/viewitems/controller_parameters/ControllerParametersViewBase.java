/*
 * Abstract base for the screen that edits one controller's parameters, itself a RelativeLayout
 * that listens for channel and parameter changes and for guard-zone requests. The constructor
 * stores the controller, inflater, parent and activity, then decides hardwareParamsDisable through
 * ControllersManager and reports a disabled controller to the model. Each concrete view supplies
 * the abstract accessors for its mode code, parameter maps, allowable channel values and command
 * titles. The base adds shared helpers: alert dialogs and toasts, the help dialog, the soft
 * keyboard, forwarding of guard-zone sensor selection to the activity, and posting work to the UI
 * thread.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.dialogs.HelpInfoDialog;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard.GuardZoneParamsView;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard.GuardZoneParamsView.GuardZoneParamsViewListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public abstract class ControllerParametersViewBase extends RelativeLayout
                                                    implements OnChannelsAndParamsChangeListener,
                                                                GuardZoneParamsViewListener{

    /**
     * Prefix put before each message this class writes to MivoLinLogWriter.
     */
    private final static String TAG_LOG = "cControllerParametersViewBase ";
    private final static String TAG = "1m_cControllerParametersViewBase";

    /**
     * Bound to the main looper, so postOnUiThread reaches the UI thread from any calling thread;
     * each view instance creates its own handler.
     */
    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());

    protected LayoutInflater inflater = null;
    protected ViewGroup parentViewGroup = null;
    protected boolean hardwareParamsDisable = false;    //если true - значит данный тип контроллера не поддерживает изменение аппаратных параметров из приложения
    protected Controller controller = null;
    protected Activity activity = null;


    /**
     * Shared focus listener that subclasses can attach to their input fields: gaining focus
     * vibrates if settings allow and requests the keyboard, while losing focus does nothing.
     */
    protected View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus){
                VibrateHelper.vibrateIfNecessary();
                showSoftKeyboard(v);
            }
        }
    };

    /**
     * The controller may be null; the fields are assigned first, then the hardware-settings check
     * runs.
     */
    public ControllerParametersViewBase(Context context, LayoutInflater inflater,
                                        ViewGroup parentViewGroup, Controller controller,
                                        Activity activity){
        super(context);

        this.controller = controller;
        this.inflater = inflater;
        this.parentViewGroup = parentViewGroup;
        this.activity = activity;

        // A null controller gives true, so no hardware editing; a controller whose identifier
        // ControllersManager reports as enabled gives false.
        hardwareParamsDisable = !(controller != null &&
                                    ControllersManager.getInstance().isControllerHardwareSettingsEnable(controller.getIdentifier()));

        // The model is told only when a controller exists, because the notice needs its
        // identifier.
        if (hardwareParamsDisable && controller != null){
            AppCore.getModel().onHardwareParamsOfControllerDisable(controller.getIdentifier());
        }
    }

    /**
     * These hooks are never called by the base class itself; code holding the view reads them.
     */
    public abstract int getControllerModeCode();

    public abstract Map<Integer, String> getAllUiParameters();

    public abstract Map<Integer, Integer> getAllControllerParameters();

    public abstract LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str();

    public abstract boolean isWaitingForReceiveParams();

    public abstract void onControllerAliasChanged(String preAlias, String newAlias);

    public abstract Map<Integer, ArrayList<String>> getAllCommandsTitles();

    public abstract String whyBanApplyParams();

    public boolean isHardwareParamsDisable(){return hardwareParamsDisable; }
    public boolean isHardwareParamsEnable(){return !hardwareParamsDisable; }

    /**
     * Requires a non-null controller, since its firmware version is read first. Firmware with
     * permanent MQTT returns without a dialog; otherwise an attention dialog with a single close
     * button is shown.
     */
    protected void notifyUserInternetControlDisableDuringControllingByInternet() {

        if (FirmwareHelper.isFirmwareWithPermanentMqtt(controller.getFirmwareVersion())){
            return;
        }

        final Resources resources = AppCore.getContext().getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());
        builder.setCustomTitle(createDialogTitle(resources.getString(R.string.attention)));
        builder.setMessage(AppCore.getContext().getString(R.string.internet_control_disable_during_internet_controlling));
        builder.setPositiveButton(resources.getString(R.string.but_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VibrateHelper.vibrateIfNecessary();
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        // Button styling waits for onShow because the dialog's buttons are only created once it is
        // shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInt) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), dialog);
            }
        });
        dialog.show();
    }

    /**
     * The root of the dialog_title layout must be a TextView, or the cast throws
     * ClassCastException.
     */
    protected View createDialogTitle(String title){
        View titleView = activity.getLayoutInflater().inflate(R.layout.dialog_title, null);
        ((TextView)titleView).setText(title);
        return titleView;
    }

    /**
     * Always a one-element set; a null controller yields an undefined identifier, so change
     * notifications still get an identifier to match.
     */
    @Override
    public Collection<ControllerIdentifier> getControllersIdentifiers() {
        return Collections.singleton(controller == null ? ControllerIdentifierUtils.createUndefined() : controller.getIdentifier());
    }

    /**
     * helpInfo must be non-null because its text goes into the log, and the activity must be a
     * MainActivity or the cast throws.
     */
    protected void showHelpInfo(HelpInfo helpInfo) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                "showHelpInfo() controller = " +
                (controller == null ? "NULL" : controller.getAlias() + " (" + controller.getType() + ")") +
                ", helpInfo.text = " + helpInfo.text);
        HelpInfoDialog.newInstance(helpInfo).show(((MainActivity) activity).getSupportFragmentManager(), "help_info");
    }

    protected void notifyUserEnergyMonitorAnSensorNotUsedSimultaneously() {
        String errMessage = AppCore.getContext().getString(R.string.sensor_and_energy_monitor_not_used_simultaneously);
        ToastUtils.showErrToast(AppCore.getContext(), errMessage, Toast.LENGTH_LONG);
    }

    /**
     * If the activity does not implement the listener, the failed cast is logged and nothing is
     * shown. A null activity casts to null and is skipped just the same.
     */
    @Override
    public void showDialogSelectSensorForAddToGuardZone(ControllerIdentifier controllerIdentifier, LinkedHashSet<Integer> onlineSensors, int oldZoneCode, GuardZoneParamsView zoneParamsView) {
        GuardZoneParamsViewListener listener = null;
        try {
            listener = (GuardZoneParamsViewListener) activity;
        }
        catch (Exception ex){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogSelectSensorForAddToGuardZone() Exception = " + ex);
        }

        if (listener != null) {
            listener.showDialogSelectSensorForAddToGuardZone(controllerIdentifier, onlineSensors, oldZoneCode, zoneParamsView);
        }
    }

    /**
     * SHOW_IMPLICIT makes this a request the system may decline; a missing input service means
     * nothing happens.
     */
    protected void showSoftKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    protected void notifyUserVoiceNotificationsAreDisabled() {
        AppCore.getModel().notifyUserVoiceNotificationsAreDisabled();
    }

    /**
     * The action is queued, not run directly, even when this is called on the UI thread.
     */
    protected void postOnUiThread(Runnable action) {
        HANDLER_OF_UI_THREAD.post(action);
    }
}
