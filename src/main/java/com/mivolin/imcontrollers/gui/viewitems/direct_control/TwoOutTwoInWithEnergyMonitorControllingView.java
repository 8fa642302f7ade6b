/*
 * Builds and refreshes a direct-control panel for one controller. Channels 0 and 1 drive outputs,
 * channels 2 and 3 are inputs, and optional energy-monitor, sensor and ADC readouts sit alongside
 * them. The constructor reads the mode bits and the first energy-monitor helper. It then inflates
 * one of four output layouts (cases 0 to 3 of the mode switch), wires that layout's buttons, and
 * labels them from channel names and stored command aliases. Finally it applies the current enable
 * state and channel values. Button presses become single channel values or command-derived value
 * maps sent through outListener, and later updates arrive through onControllerStateChanged and
 * onChannelStateChanged. The mode chosen at construction decides which button fields are ever
 * assigned, so every method that touches output buttons first dispatches on that same mode.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Subclass of ControllingView. It relies on inherited members that are not declared here:
 * inflater, parentViewGroup, mainActivity, outListener, mControllerIdentifier,
 * getControllerWithActualData, vibrateIfNecessary and trySendChannelValueCountdownTimer.
 */
public class TwoOutTwoInWithEnergyMonitorControllingView extends ControllingView {

    private static final String TAG = "1m_cTwoOutTwoInControllingView";
    /**
     * Prefix prepended to every message this class writes through MivoLinLogWriter, so log lines
     * can be traced back to this view.
     */
    private static final String TAG_LOG = "cTwoOutTwoInControllingView ";

    /**
     * Mode bits taken from the controller's mode parameter in initObjects. The field stays 0 when
     * there is no controller or no mode parameter, and it is never reassigned afterwards, so the
     * layout chosen at construction holds for the life of the view.
     */
    private int mode;

    /**
     * Button fields for all four modes are declared, but initViews looks up only the set belonging
     * to the current mode and the rest stay null. That is why onControllerStateChanged,
     * setViewListeners and the state setters switch on the mode before touching any of them.
     */
    private View chOut1Off;
    private View chOut1On;
    private TextView chIn1Text;
    private View chOut2On;
    private View chOut2Off;
    private TextView chIn2Text;
    private View vEnergyMonitorContainer;
    private View butTotalPowerSettings;

    private View chOutComfort;

    private View chCurtainModeOpen;
    private View chCurtainModeStop;

    private View chOut1Lift;
    private View chOut2Lower;

    private View chRolletModeOpen;
    private View chRolletModeClose;
    private View chRolletModeStop;

    private View chOut1TurnUp;
    private View chOut2TurnDown;
    private View chJalousieModeStop;

    private View chCurtainModeClose;
    private View chCurtainModePartOpen;

    private LinearLayout llInCh1;
    private LinearLayout llInCh2;

    private View llSensors;
    private TextView tvSensor1;
    private TextView tvSensor2;
    private TextView tvSensor3;

    private TextView tvPower;
    private TextView tvVoltage;
    private TextView tvAmperage;
    private TextView tvTotal;

    private TextView tvADC;

    /**
     * Countdown labels under the two on buttons. They are assigned only in mode case 0, and
     * setStateOut1 and setStateOut2 show or hide them per update.
     */
    private TextView countdownOut1;
    private TextView countdownOut2;

    /**
     * First helper returned by ControllersHelper.getEnergyMonitorHelpers, or null when the list is
     * empty. A null value hides the energy-monitor container and makes
     * setChannelsStateEnergyMonitor return at once.
     */
    private EnergyMonitorHelper energyMonitorHelper;
    /**
     * Input field of the currently open counter dialog. It is set when the dialog is built and
     * cleared after Apply, and getValueFromEditTextOfInitValueOfTotalPower returns 0 if handed
     * null.
     */
    private EditText etInitTotalPowerValue;

    /**
     * Texts shown on the two input labels for the active and inactive states. They start as the
     * shared resource strings and may be replaced per input by command aliases in
     * setCommandsNameForInChannel.
     */
    private String in1ActiveAlias;
    private String in2ActiveAlias;
    private String in1InactiveAlias;
    private String in2InactiveAlias;
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "";
    /**
     * Text put on both input labels when the controller becomes inactive. It stays until the next
     * channel update rewrites the labels.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = "---";

    private View mainView;

    //records & constants for enable state
    private Boolean curStateEnable = null;
    /**
     * Text colours are resolved colour ints. The inChannelBg fields below instead hold drawable
     * resource IDs, because they are passed to setBackgroundResource.
     */
    private int textColorActive;
    private int textColorInactive;
    private int textColorDisable;

    private int textColorMain;
    private int inChannelBgDisable;
    private int inChannelBgActive;
    private int inChannelBgInactive;

    /**
     * Dialog opened by the total-power settings button. It is kept in a field so the Apply click
     * handler, which is created before the dialog exists, can dismiss it.
     */
    private AlertDialog adCounterSettings;

    private Resources resources;

    /**
     * Shared by the counter dialog's input field. Gaining focus, including the requestFocus issued
     * when the dialog is shown, vibrates if enabled and asks for the soft keyboard.
     */
    private View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                        VibrateHelper.vibrateIfNecessary();
                        showSoftKeyboard(view);
                }
        }
    };

    /**
     * Applies the controller's enabled or disabled state to the buttons, labels and backgrounds.
     */
    @Override
    public void onControllerStateChanged(boolean active) {
        // curStateEnable starts as null, so the first call always runs. After that a call with the
        // same state as the last one applied returns without touching any view.
        if ((curStateEnable != null) && (curStateEnable.booleanValue() == active)) {
            return;
        }

        curStateEnable = Boolean.valueOf(active);

        // The total-power button is switched with the state here.
        // setChannelsStateEnergyMonitor_Total re-enables it on every channel update.
        butTotalPowerSettings.setEnabled(active);

        // Only the button fields assigned for this mode in initViews are non-null, so each case
        // touches exactly the views of its own layout. A mode value outside 0 to 3 leaves all
        // output buttons untouched.
        byte modeByte = ControllersParametersHelper.getModeBits(mode);
        switch (modeByte) {
            case 0:
                chOut1On.setEnabled(active);
                chOut1Off.setEnabled(active);
                chOut2On.setEnabled(active);
                chOut2Off.setEnabled(active);

                break;
            case 1:
                chRolletModeOpen.setEnabled(active);
                chRolletModeClose.setEnabled(active);
                chRolletModeStop.setEnabled(active);

                break;
            case 2:
                chOut1Lift.setEnabled(active);
                chOut2Lower.setEnabled(active);

                chOut1TurnUp.setEnabled(active);
                chOut2TurnDown.setEnabled(active);
                chOutComfort.setEnabled(active);
                chJalousieModeStop.setEnabled(active);

                break;
            case 3:
                chCurtainModeOpen.setEnabled(active);
                chCurtainModeClose.setEnabled(active);
                chCurtainModeStop.setEnabled(active);
                chCurtainModePartOpen.setEnabled(active);

                break;
        }

        chIn1Text.setTextColor(active ? textColorInactive : textColorDisable);
        chIn2Text.setTextColor(active ? textColorInactive : textColorDisable);

        // Placeholders are written only when disabling. When enabling, the labels keep whatever
        // they show until onChannelStateChanged writes real values.
        if (!active) {
            chIn1Text.setText(IN_CHANNEL_DISABLE_STATE);
            chIn2Text.setText(IN_CHANNEL_DISABLE_STATE);
            tvSensor1.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvSensor2.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvSensor3.setText(SENSOR_CHANNEL_DISABLE_STATE);
        }

        llSensors.setEnabled(active);
        tvSensor1.setTextColor(active ? textColorMain : textColorDisable);
        tvSensor2.setTextColor(active ? textColorMain : textColorDisable);
        tvSensor3.setTextColor(active ? textColorMain : textColorDisable);

        // Enabling resets all three containers to the inactive background. A highlighted input
        // background is restored only by setStateIn1 or setStateIn2 on the next update.
        llInCh1.setBackgroundResource(active ? inChannelBgInactive : inChannelBgDisable);
        llInCh2.setBackgroundResource(active ? inChannelBgInactive : inChannelBgDisable);
        vEnergyMonitorContainer.setBackgroundResource(active ? inChannelBgInactive : inChannelBgDisable);
    }

    public TwoOutTwoInWithEnergyMonitorControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, IDirectControlListener outListener) {
        // The extra true argument is passed through to ControllingView unchanged.
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener, true);

        // initObjects must run first, because initViews reads mode, energyMonitorHelper, resources
        // and the colours it sets. The enable state is then applied only after initViews has
        // assigned every view that onControllerStateChanged touches.
        initObjects();
        initViews();

        // A null controller or one that fails the manager's isControllerActiveAndGotChannels check
        // starts the view disabled, with placeholders in the input and sensor labels.
        boolean active = (controller != null) && (ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier));
        onControllerStateChanged(active);

        if (active) {
            // Reuses the update path by wrapping the controller's current channels in a one-entry
            // map keyed by this view's identifier, so the initial display follows the same rules
            // as later updates.
            Map<ControllerIdentifier, ArrayList<Channel>> channelStateRecords = new HashMap<>();
            channelStateRecords.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channelStateRecords);
        }
    }

    /**
     * Caches resources, default labels, colours, the mode and the energy-monitor helper. It must
     * run before initViews.
     */
    private void initObjects() {
        resources = getContext().getResources();

        // Both inputs start with the same shared active and inactive strings, and command aliases
        // may later override them per input.
        in1ActiveAlias = resources.getString(R.string.controllers_state_active);
        in2ActiveAlias = resources.getString(R.string.controllers_state_active);
        in1InactiveAlias = resources.getString(R.string.controllers_state_inactive);
        in2InactiveAlias = resources.getString(R.string.controllers_state_inactive);

        // Colours are resolved once through the application context, so a theme change after
        // construction is not reflected in this view.
        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgActive = R.drawable.in_channel_bg_active;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        // The mode comes from the parameter found by PARAM_NUMBER_MODE_OF_CONTROLLER. If either
        // the controller or that parameter is missing, mode keeps its default of 0.
        Controller controller = getControllerWithActualData();
        if (controller != null) {
            ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
            if (paramMode != null) {
                mode = ControllersParametersHelper.getModeBits(paramMode.getValue());
            }
        }

        // The controller is passed even when null. Only the first helper in the returned list is
        // used, and the list must not be null for size() to be called.
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        energyMonitorHelper = (energyMonitorHelpers.size() == 0) ? null : energyMonitorHelpers.get(0);
    }

    /**
     * Inflates the main layout, then the output layout for the current mode, and sets up the
     * input, ADC, energy-monitor and sensor views. It ends by binding listeners and filling
     * titles.
     */
    private void initViews() {
        Controller controller = getControllerWithActualData();

        // Inflated with attachToRoot false and added to this view explicitly, so parentViewGroup
        // supplies layout parameters only.
        mainView = inflater.inflate(R.layout.controlling_view_relay_two_in_two_out_with_energy_monitor, parentViewGroup, false);
        addView(mainView);

        ViewGroup container = (ViewGroup) mainView.findViewById(R.id.direct_control_relay122_out_channels_container);
        // Clears the output container before the mode layout is inflated into it, so only one
        // mode's buttons are ever present.
        container.removeAllViews();

        byte modeByte = ControllersParametersHelper.getModeBits(mode);
        switch (modeByte) {
            case 0:
                inflater.inflate(R.layout.controlling_view_relay22_standard, container, true);

                chOut1On = mainView.findViewById(R.id.direct_control_relay122_ch_out1_on);
                chOut1Off = mainView.findViewById(R.id.direct_control_relay122_ch_out1_off);
                // The off button is shown only for a non-impulse channel. The on button's click
                // handler later reads this visibility to decide whether the channel is impulse.
                // initContainerOfControlOut1_Usual below recomputes the same visibility combined
                // with the channel-visibility parameter, and its result is the one that stays.
                boolean visDay = (controller != null) && (!controller.getChannel(0).getIsImpulse());
                chOut1Off.setVisibility((visDay) ? View.VISIBLE : View.GONE);
                countdownOut1 = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch_out1_on_channel_value_countdown);

                chOut2On = mainView.findViewById(R.id.direct_control_relay122_ch_out2_on);
                chOut2Off = mainView.findViewById(R.id.direct_control_relay122_ch_out2_off);
                visDay = (controller != null) && (!controller.getChannel(1).getIsImpulse());
                chOut2Off.setVisibility((visDay) ? View.VISIBLE : View.GONE);
                countdownOut2 = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch_out2_on_channel_value_countdown);

                //init container of control out1, out2
                initContainerOfControlOut1_Usual();
                initContainerOfControlOut2_Usual();

                break;
            case 1:
                inflater.inflate(R.layout.controlling_view_relay22_rollet, container, true);

                chRolletModeOpen = mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_open);
                chRolletModeClose = mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_close);
                chRolletModeStop = mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_stop);

                break;
            case 2:
                inflater.inflate(R.layout.controlling_view_relay22_jalousie, container, true);

                chOut1Lift = mainView.findViewById(R.id.direct_control_relay122_ch_out1_lift);
                chOut2Lower = mainView.findViewById(R.id.direct_control_relay122_ch_out2_lower);

                chOut1TurnUp = mainView.findViewById(R.id.direct_control_relay122_ch_out1_turn_up);
                chOut2TurnDown = mainView.findViewById(R.id.direct_control_relay122_ch_out2_turn_down);
                chOutComfort = mainView.findViewById(R.id.direct_control_relay122_comfort);
                chJalousieModeStop = mainView.findViewById(R.id.direct_control_relay122_jalousie_stop);

                break;
            case 3:
                inflater.inflate(R.layout.controlling_view_relay22_curtain, container, true);

                chCurtainModeOpen = mainView.findViewById(R.id.direct_control_relay122_ch_curtain_mode_open);
                chCurtainModeClose = mainView.findViewById(R.id.direct_control_relay122_ch_curtain_mode_close);
                chCurtainModeStop = mainView.findViewById(R.id.direct_control_relay122_ch_curtain_mode_stop);
                chCurtainModePartOpen = mainView.findViewById(R.id.direct_control_relay122_ch_cutrain_mode_part_open);

                break;
        }

        // Input rows use channel indexes 2 and 3 in Relay22Helper.isChannelVisible. With a null
        // controller, both rows and the divider are hidden.
        llInCh1 = (LinearLayout) mainView.findViewById(R.id.ll_relay122_in_ch1);
        chIn1Text = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch1_in_state);
        boolean vis = (controller != null) && (Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 2));
        llInCh1.setVisibility((vis) ? View.VISIBLE : View.GONE);

        llInCh2 = (LinearLayout) mainView.findViewById(R.id.ll_relay122_in_ch2);
        chIn2Text = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch2_in_state);
        vis = (controller != null) && (Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 3));
        llInCh2.setVisibility((vis) ? View.VISIBLE : View.GONE);

        // the divider is shown only when both input channels are visible
        vis = (llInCh1.getVisibility() == View.VISIBLE) && (llInCh2.getVisibility() == View.VISIBLE);
        mainView.findViewById(R.id.ll_relay122_in_divider).setVisibility((vis) ? View.VISIBLE : View.GONE);

        // The ADC row appears only for the Relay22E type. Its title is the name of channel number
        // 12, or "ADC" when that channel is absent.
        if ((controller != null) && (controller.getType() == ControllerType.Relay22E)) {
            mainView.findViewById(R.id.ll_relay122_in_adc).setVisibility(View.VISIBLE);
            Channel channelADC_In = (controller == null) ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 12);
            String nameADC_In = (channelADC_In == null) ? "ADC" : channelADC_In.getName();
            TextView tvADC_Title = (TextView) mainView.findViewById(R.id.direct_control_relay122_adc_in_title);
            tvADC_Title.setText(nameADC_In);
        } else {
            mainView.findViewById(R.id.ll_relay122_in_adc).setVisibility(View.GONE);
        }
        // Looked up for every controller type, because setStateADC writes to it whenever a
        // channel-12 value arrives for a Relay22E.
        tvADC = (TextView) mainView.findViewById(R.id.direct_control_relay122_adc_in_state);

        // Order matters. Listeners need the mode buttons found above, and
        // initChannelsCommandsTitles may write to chIn1Text and chIn2Text, so both must come after
        // those lookups. initViewsOfSensors assigns llSensors, which onControllerStateChanged
        // needs right after this method returns.
        initViewsOfEnergyMonitor();

        setViewListeners();

        initChannelsNames();

        initChannelsCommandsTitles();

        initViewsOfSensors();
    }

    private void initViewsOfEnergyMonitor() {
        initEnergyMonitorContainer();
        initEnergyMonitorPower();
        initEnergyMonitorVoltage();
        initEnergyMonitorAmperage();
        initEnergyMonitorTotal();
        initEnergyMonitorTotalSettings();
    }

    private void initEnergyMonitorContainer() {
        vEnergyMonitorContainer = mainView.findViewById(R.id.rl_energy_monitor_container);
        Controller controller = getControllerWithActualData();
        // Shown only when a helper exists and reports the energy monitor as used in the
        // controller's parameters; otherwise it is GONE. Values are still written into the hidden
        // views on updates whenever a helper exists.
        boolean vis = (controller != null) && (energyMonitorHelper != null) && (energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters()));
        vEnergyMonitorContainer.setVisibility((vis) ? View.VISIBLE : View.GONE);
    }

    private void initEnergyMonitorPower() {
        tvPower = (TextView) mainView.findViewById(R.id.direct_control_energy_monitor_power_current_value);
    }

    private void initEnergyMonitorVoltage() {
        tvVoltage = (TextView) mainView.findViewById(R.id.direct_control_energy_monitor_voltage_value);
    }

    private void initEnergyMonitorAmperage() {
        tvAmperage = (TextView) mainView.findViewById(R.id.direct_control_energy_monitor_amperage_value);
    }

    private void initEnergyMonitorTotal() {
        tvTotal = (TextView) mainView.findViewById(R.id.direct_control_energy_monitor_power_total_value);
    }

    private void initEnergyMonitorTotalSettings() {
        butTotalPowerSettings = mainView.findViewById(R.id.iv_energy_monitor_total_settings);
        // The click handler vibrates if enabled and then opens the dialog for setting the
        // total-power counter's initial value.
        butTotalPowerSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                showTotalPowerSettings();
            }
        });
    }

    /**
     * Asks the input method service to show the keyboard for the given view. When the service is
     * unavailable, nothing happens.
     */
    private void showSoftKeyboard(View view) {
        InputMethodManager inputMethodManager;
        inputMethodManager = (InputMethodManager) AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Builds a new counter dialog on each click, using the themed AlertDialog style and
     * mainActivity as context, and replaces the field references to the previous dialog and input.
     */
    private void showTotalPowerSettings() {
        int themeId = ThemeHelper.getIdInResourceAlertDialogTheme();
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, themeId);
        View v = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        etInitTotalPowerValue = (EditText) v.findViewById(R.id.et_relay_sonoff_counter_init_value);
        // Starts at "0" with the cursor at the end. Because select-all-on-focus is set, the first
        // keystroke after the dialog shows replaces the whole value.
        etInitTotalPowerValue.setText("0");
        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length());
        // Input is filtered by createAllowZeroTextWatcher, which reverts any text that fails the
        // energy-monitor checks.
        etInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        etInitTotalPowerValue.setSelectAllOnFocus(true);
        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);
        v.findViewById(R.id.but_relay_sonoff_counter_apply_init_value).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                // The text is converted to an int before sending. An empty or unparsable entry
                // ends up as 0, which is sent as the new initial value.
                int newInitValue = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);
                applyNewInitValue(newInitValue);
                // Cleared before dismissing, so a later read through this field gets null and the
                // conversion yields 0 instead of reading a closed dialog.
                etInitTotalPowerValue = null;
                adCounterSettings.dismiss();
            }
        });

        builder.setView(v);
        adCounterSettings = builder.create();
        // Focus is requested only once the dialog is on screen. That triggers
        // etFocusChangeListener, which opens the soft keyboard.
        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                etInitTotalPowerValue.requestFocus();
            }
        });
        adCounterSettings.show();
    }

    /**
     * Sends the new initial counter value as two 16-bit-style words in one map through
     * outListener, without waiting for confirmation.
     */
    private void applyNewInitValue(int newInitValueOriInt) {
        long newInitValueOriLong = (long) newInitValueOriInt;
        // The int is widened to long and split by ChannelsHelper into its small and big words.
        int countdownTimerValueSmallWord = ChannelsHelper.getSmallWordOfValue(newInitValueOriLong);
        int countdownTimerValueBigWord = ChannelsHelper.getBigWordOfValue(newInitValueOriLong);
        Map<Integer, Integer> valuesMap = new LinkedHashMap<>();
        // A LinkedHashMap keeps insertion order, so channel 7 (small word) comes before channel 8
        // (big word) when the listener iterates the map.
        valuesMap.put(Integer.valueOf(7), Integer.valueOf(countdownTimerValueSmallWord));
        valuesMap.put(Integer.valueOf(8), Integer.valueOf(countdownTimerValueBigWord));
        outListener.onChannelsValuesChanged(mControllerIdentifier, valuesMap);
    }

    /**
     * Returns a watcher that keeps the field's text within what EnergyMonitorHelper and
     * StringHelper accept, by remembering the last accepted text and restoring it on rejection.
     */
    private TextWatcher createAllowZeroTextWatcher() {
        return new TextWatcher() {
            // Last text that passed both checks. Each watcher created here has its own copy,
            // starting empty.
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is always allowed and clears the remembered text, so deleting
                // everything never gets reverted.
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }

                // For exactly "0" the remembered text is cleared first. If "0" then fails the
                // checks, the field falls back to empty rather than to an older value.
                if (s.toString().equals("0")) {
                    previousText = "";
                }

                // Both checks must pass for the text to be remembered. For example, with "1.25"
                // accepted, typing a character that makes the next text fail either check restores
                // "1.25".
                if (EnergyMonitorHelper.isInitValueOfTotalPowerCorrect(s.toString()) && StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(s.toString())) {
                    previousText = s.toString().substring(0, s.length());
                } else {
                    // Replacing the Editable inside afterTextChanged re-enters this method with
                    // the restored text. That text was accepted before (or is empty), so the
                    // second pass does not replace again.
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }

    /**
     * Converts the dialog text to the int sent to the controller. Null field, "", "0" and "." all
     * give 0 without parsing.
     */
    private int getValueFromEditTextOfInitValueOfTotalPower(EditText editText) {
        if (editText == null) {
            return 0;
        }
        String strValue = editText.getText().toString();
        if ((strValue.equals("")) || (strValue.equals("0")) || (strValue.equals("."))) {
            return 0;
        }
        // The text is rewritten by StringHelper.multiplyStringValue1000 before parsing, so the
        // integer sent is the scaled form of what the user typed.
        strValue = StringHelper.multiplyStringValue1000(strValue);
        try {
            // Integer.valueOf throws for text outside the int range or with a fractional part
            // left. The exception is logged and 0 is returned.
            return Integer.valueOf(strValue);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower() Exception = " + e);
        }
        return 0;
    }

    /**
     * Shows or hides the title, on and off views of output 1 according to channel-visibility index
     * 0. The off button additionally requires the channel not to be impulse.
     */
    private void initContainerOfControlOut1_Usual() {
        Controller controller = getControllerWithActualData();

        boolean vis = (controller != null) && (Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 0));
        mainView.findViewById(R.id.direct_control_relay122_ch1_title).setVisibility((vis) ? View.VISIBLE : View.GONE);
        mainView.findViewById(R.id.direct_control_relay122_ch_out1_on).setVisibility((vis) ? View.VISIBLE : View.GONE);
        boolean visImp = (controller != null) && (!controller.getChannel(0).getIsImpulse());
        // With vis false, every view of the channel is GONE. With vis true, off follows the
        // impulse flag, which is what the on button's impulse detection relies on.
        mainView.findViewById(R.id.direct_control_relay122_ch_out1_off).setVisibility(((visImp) && vis) ? View.VISIBLE : View.GONE);
    }

    /**
     * Same as the output 1 version, for channel index 1 and the output 2 views.
     */
    private void initContainerOfControlOut2_Usual() {
        Controller controller = getControllerWithActualData();

        boolean vis = (controller != null) && (Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 1));
        mainView.findViewById(R.id.direct_control_relay122_ch2_title).setVisibility((vis) ? View.VISIBLE : View.GONE);
        mainView.findViewById(R.id.direct_control_relay122_ch_out2_on).setVisibility((vis) ? View.VISIBLE : View.GONE);
        boolean visImp = (controller != null) && (!controller.getChannel(1).getIsImpulse());
        mainView.findViewById(R.id.direct_control_relay122_ch_out2_off).setVisibility(((visImp) && vis) ? View.VISIBLE : View.GONE);
    }

    /**
     * Output titles are filled only when mode equals 0, since the title views belong to the
     * standard output layout. Input titles exist in the main layout and are always filled.
     */
    private void initChannelsNames() {
        if (mode == 0) {
            initChannelsNames_Out();
        }
        initChannelsNames_In();
    }

    /**
     * Uses each channel's own name and falls back to the Out1 or Out2 resource string when the
     * controller, the channel or its name is missing or empty. Any exception is logged instead of
     * propagating out of construction.
     */
    private void initChannelsNames_Out() {
        Controller controller = getControllerWithActualData();

        try {
            Channel channel_1 = (controller == null) ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            String out1Title = (channel_1 == null) ? "" : channel_1.getName();
            if (out1Title.equals("")) {
                out1Title = resources.getString(R.string.controllers_channel_out1);
            }
            TextView tvOut1ChannelTitle = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch1_title);
            tvOut1ChannelTitle.setText(out1Title);

            Channel channel_2 = (controller == null) ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
            String out2Title = (channel_2 == null) ? "" : channel_2.getName();
            if (out2Title.equals("")) {
                out2Title = resources.getString(R.string.controllers_channel_out2);
            }
            TextView tvOut2ChannelTitle = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch2_title);
            tvOut2ChannelTitle.setText(out2Title);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames_Out() Exception e = " + e);
        }
    }

    /**
     * Same name-or-default rule for channel numbers 2 and 3 and the two input title views.
     */
    private void initChannelsNames_In() {
        Controller controller = getControllerWithActualData();

        try {
            Channel channel_1 = (controller == null) ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            String in1Title = (channel_1 == null) ? "" : channel_1.getName();
            if (in1Title.equals("")) {
                in1Title = resources.getString(R.string.controllers_channel_in1);
            }
            TextView tvIn1ChannelTitle = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch1_in_title);
            tvIn1ChannelTitle.setText(in1Title);

            Channel channel_2 = (controller == null) ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
            String in2Title = (channel_2 == null) ? "" : channel_2.getName();
            if (in2Title.equals("")) {
                in2Title = resources.getString(R.string.controllers_channel_in2);
            }
            TextView tvIn2ChannelTitle = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch2_in_title);
            tvIn2ChannelTitle.setText(in2Title);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames_In() Exception e = " + e);
        }
    }

    /**
     * Labels the mode buttons and input states from the command aliases stored for the active
     * system. It is public, so it can also be re-run from outside after construction.
     */
    public void initChannelsCommandsTitles() {
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        // With no active system key, no lookup is done and every button keeps the text from its
        // layout.
        if (systemKey.equals("")) {
            return;
        }

        Controller controller = getControllerWithActualData();
        // A null controller gives an empty key list. What the manager returns for no keys decides
        // whether any titles are set.
        ArrayList<String> channels = (controller == null) ?
                new ArrayList<String>() :
                ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
        // Each entry maps one channel key to its commands, and each entry is labelled
        // independently by setCommandName, so the order of keys does not matter.
        Map<String, Set<ChannelCommand_v2>> commandsOfChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, channels);
        for (String channelKey : commandsOfChannels.keySet()) {
            Set<ChannelCommand_v2> channelCommands = commandsOfChannels.get(channelKey);
            setCommandName(systemKey, channelKey, channelCommands);
        }
    }

    /**
     * Dispatches one channel's commands to the labeller for the current mode. Mode values other
     * than 0 to 3 label nothing.
     */
    private void setCommandName(String systemKey, String channelKey, Set<ChannelCommand_v2> channelCommands) {
        byte modeByte = ControllersParametersHelper.getModeBits(mode);
        switch (modeByte) {
            case 0:
                setCommandNameInUsualMode(systemKey, channelKey, channelCommands);

                break;
            case 1:
                setCommandNameInRolletMode(systemKey, channelKey, channelCommands);

                break;
            case 2:
                setCommandNameInJalousieMode(systemKey, channelKey, channelCommands);

                break;
            case 3:
                setCommandNameInCurtainMode(channelKey, channelCommands);

                break;
        }
    }

    /**
     * Labels the on and off buttons of outputs 0 and 1 from OutOn and OutOff aliases, or from
     * default strings, and passes inputs 2 and 3 to setCommandsNameForInChannel.
     */
    private void setCommandNameInUsualMode(String systemKey, String channelKey, Set<ChannelCommand_v2> channelCommands) {
        // An empty command set returns before anything else, so missing OutOn or OutOff commands
        // are created only for channels that already have at least one command.
        if (channelCommands.size() == 0) {
            return;
        }

        String onCommandAlias = AppCore.getContext().getString(R.string.controllers_but_on);
        String offCommandAlias = AppCore.getContext().getString(R.string.controllers_but_off);

        Controller controller = getControllerWithActualData();
        Channel channel = (controller == null) ? null : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if (channel == null) {
            return;
        }
        int channelNumber = channel.getNumber();

        // When an alias is missing, this pass still shows the default string and asks
        // ChannelCommandsManager to create the command type for this system and channel key.
        switch (channelNumber) {
            case 0:
            case 1:
                ChannelCommand_v2 commandOn = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutOn);
                if (commandOn != null) {
                    onCommandAlias = commandOn.getAlias();
                } else {
                    ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, ChannelCommandType.OutOn);
                }

                ChannelCommand_v2 commandOff = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutOff);
                if (commandOff != null) {
                    offCommandAlias = commandOff.getAlias();
                } else {
                    ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, ChannelCommandType.OutOff);
                }

                break;
        }

        // Channel numbers other than 0 to 3 fall through both switches with no effect.
        switch (channelNumber) {
            case 0:
                TextView tvChannelOut1OnTitle = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch_out1_on_channel_title);
                tvChannelOut1OnTitle.setText(onCommandAlias);

                // Here the off button itself is the TextView whose text is set, while the on
                // button shows its title in a separate child view.
                TextView tvChannelOut1OffTitle = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch_out1_off);
                tvChannelOut1OffTitle.setText(offCommandAlias);

                break;
            case 1:
                TextView tvChannelOut2OnTitle = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch_out2_on_channel_title);
                tvChannelOut2OnTitle.setText(onCommandAlias);

                TextView tvChannelOut2OffTitle = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch_out2_off);
                tvChannelOut2OffTitle.setText(offCommandAlias);

                break;
            case 2:
            case 3:
                setCommandsNameForInChannel(channelNumber, channelCommands);

                break;
        }
    }

    /**
     * Labels the open and close buttons from the first matching command of channel 0 or 1. Inputs
     * 2 and 3 are handed to setCommandsNameForInChannel.
     */
    private void setCommandNameInRolletMode(String systemKey, String channelKey, Set<ChannelCommand_v2> channelCommands) {
        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return;
        }

        if (channelCommands.size() == 0) {
            return;
        }

        ChannelCommand_v2 command = null;
        // Takes the first command, in the set's iteration order, whose type is OutOpen, OutClose,
        // InInactive or InActive. If a channel has several of these, the set order decides which
        // alias is shown.
        for (ChannelCommand_v2 tmpCommand : channelCommands) {
            if (
                    (tmpCommand.getType() == ChannelCommandType.OutOpen) ||
                            (tmpCommand.getType() == ChannelCommandType.OutClose) ||
                            (tmpCommand.getType() == ChannelCommandType.InInactive) ||
                            (tmpCommand.getType() == ChannelCommandType.InActive)
                    ) {
                command = tmpCommand;
                break;
            }
        }

        // When none of the four types is present, only channels 0 and 1 get a default command
        // created (OutOpen and OutClose respectively), and this pass sets no text at all.
        if (command == null) {
            //no suitable command: create the default open/close command for channel Out1 or Out2
            Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setCommandNameInRolletMode() command == NULL channel number = " + ((channel == null) ? "NULL" : channel.getNumber()));
            if (channel != null) {
                ChannelCommandType commandType = null;
                if (channel.getNumber() == 0) {
                    commandType = ChannelCommandType.OutOpen;
                } else if (channel.getNumber() == 1) {
                    commandType = ChannelCommandType.OutClose;
                }
                if (commandType != null) {
                    ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, commandType);
                }
            }
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setCommandNameInRolletMode() command == NULL, return");
            return;
        }

        // The chosen command is used only for channels 0 and 1. For inputs the whole set is
        // rescanned by setCommandsNameForInChannel.
        String commandAlias = command.getAlias();
        Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if (channel == null) {
            return;
        }

        int channelNumber = channel.getNumber();
        switch (channelNumber) {
            case 0:
                TextView tvButtonRolletOpenTitle = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_open);
                tvButtonRolletOpenTitle.setText(commandAlias);

                break;
            case 1:
                TextView tvButtonRolletCloseTitle = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_close);
                tvButtonRolletCloseTitle.setText(commandAlias);

                break;
            case 2:
            case 3:
                setCommandsNameForInChannel(channelNumber, channelCommands);

                break;
        }
    }

    /**
     * Only the comfort button (channel 0) gets a title. Channel 1 has no case, so the lift, lower
     * and turn buttons keep their layout text; inputs go to setCommandsNameForInChannel.
     */
    private void setCommandNameInJalousieMode(String systemKey, String channelKey, Set<ChannelCommand_v2> channelCommands) {
        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return;
        }

        if (channelCommands.size() == 0) {
            return;
        }

        Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if (channel == null) {
            return;
        }
        int channelNumber = channel.getNumber();

        String commandAlias = "";
        // For channel 0, a missing OutComfort alias falls back to the comfort string and triggers
        // creation of that command type. For other channels commandAlias stays empty and is
        // unused.
        if (channelNumber == 0) {
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutComfort);
            commandAlias = (command == null) ? AppCore.getContext().getString(R.string.controllers_but_comfort) : command.getAlias();
            if (command == null) {
                ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, ChannelCommandType.OutComfort);
            }
        }

        // Channel numbers other than 0, 2 and 3 have no case and leave all views unchanged.
        switch (channelNumber) {
            case 0:
                TextView tvButtonJalousieComfortTitle = (TextView) mainView.findViewById(R.id.direct_control_relay122_comfort);
                tvButtonJalousieComfortTitle.setText(commandAlias);

                break;
            case 2:
            case 3:
                setCommandsNameForInChannel(channelNumber, channelCommands);

                break;
        }
    }

    /**
     * Unlike the other modes, no missing command is created here. Absent aliases are simply
     * replaced by the open, part-open or close strings.
     */
    private void setCommandNameInCurtainMode(String channelKey, Set<ChannelCommand_v2> channelCommands) {
        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return;
        }

        if (channelCommands.size() == 0) {
            return;
        }

        Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if (channel == null) {
            return;
        }
        int channelNumber = channel.getNumber();

        // Channel 0 labels two buttons, open and part-open. Channel 1 labels the close button.
        switch (channelNumber) {
            case 0:
                ChannelCommand_v2 commandClose = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutOpen);
                String commandCloseAlias = (commandClose == null) ?
                        AppCore.getContext().getString(R.string.controllers_but_open) :
                        commandClose.getAlias();
                TextView tvButtonCurtainOpenTitle = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch_curtain_mode_open);
                tvButtonCurtainOpenTitle.setText(commandCloseAlias);

                ChannelCommand_v2 commandPartOpen = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutPartOpen);
                String commandPartOpenAlias = (commandPartOpen == null) ?
                        AppCore.getContext().getString(R.string.controllers_but_part_open) :
                        commandPartOpen.getAlias();
                TextView tvButtonCurtainPartOpenTitle = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch_cutrain_mode_part_open);
                tvButtonCurtainPartOpenTitle.setText(commandPartOpenAlias);

                break;
            case 1:
                ChannelCommand_v2 commandOpen = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutClose);
                String commandOpenAlias = (commandOpen == null) ?
                        AppCore.getContext().getString(R.string.controllers_but_close) :
                        commandOpen.getAlias();
                TextView tvButtonCurtainCloseTitle = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch_curtain_mode_close);
                tvButtonCurtainCloseTitle.setText(commandOpenAlias);

                break;
            case 2:
            case 3:
                setCommandsNameForInChannel(channelNumber, channelCommands);

                break;
        }
    }

    /**
     * Scans every command of an input channel. Only numbers 2 and 3 are handled, and the label is
     * updated as soon as a matching command is seen.
     */
    private void setCommandsNameForInChannel(int numberChannel, Set<ChannelCommand_v2> channelCommands) {
        for (ChannelCommand_v2 command : channelCommands) {
            if (command.getType() == ChannelCommandType.InActive) {
                if (numberChannel == 2) {
                    in1ActiveAlias = command.getAlias();
                    chIn1Text.setText(in1ActiveAlias);
                } else if (numberChannel == 3) {
                    in2ActiveAlias = command.getAlias();
                    chIn2Text.setText(in2ActiveAlias);
                }
            } else if (command.getType() == ChannelCommandType.InInactive) {
                if (numberChannel == 2) {
                    in1InactiveAlias = command.getAlias();
                    chIn1Text.setText(in1ActiveAlias);
                } else if (numberChannel == 3) {
                    in2InactiveAlias = command.getAlias();
                    chIn2Text.setText(in2ActiveAlias);
                }
            }
        }
    }

    /**
     * Binds click handlers only to the buttons that exist for the current mode, so no null button
     * is ever dereferenced. An unknown mode leaves the panel without handlers.
     */
    private void setViewListeners() {
        byte modeByte = ControllersParametersHelper.getModeBits(mode);
        switch (modeByte) {
            case 0:
                setChOut1ButtonsListeners();
                setChOut2ButtonsListeners();

                break;
            case 1:
                setChRolletModeButtonOpenOnClickListener();
                setChRolletModeButtonCloseOnClickListener();
                setChRolletModeButtonStopOnClickListener();

                break;
            case 2:
                setChOut1JalousieButtonsListeners();
                setChOut2JalousieButtonsListeners();
                setChOutComfortClickListener();
                setChOutJalousieStopClickListener();

                break;
            case 3:
                setChCurtainModeButtonOpenOnClickListener();
                setChCurtainModeButtonCloseOnClickListener();
                setChCurtainModeButtonStopOnClickListener();
                setChCurtainModeButtonPartOpenOnClickListener();

                break;
        }
    }

    private void setChOut1ButtonsListeners() {
        setChOut1OnOnClickListener();
        setChOut1OnOnLongClickListener();

        setChOut1OffOnClickListener();
    }

    /**
     * The on click sends 1, or for an impulse channel a value derived from the channel's current
     * value, to channel 0 through outListener.
     */
    private void setChOut1OnOnClickListener() {
        chOut1On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();

                int newValue = 1;
                // The off button is hidden when the channel is impulse or when the whole channel
                // is hidden. A hidden channel also hides this on button, so a click with off
                // hidden means an impulse channel.
                boolean isImpulse = (chOut1Off.getVisibility() != View.VISIBLE);
                if (isImpulse) {
                    // Reads the live controller from ControllersManager rather than
                    // getControllerWithActualData. If the controller or channel 0 is missing, the
                    // click sends nothing.
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if (controller == null) {
                        return;
                    }
                    Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
                    if (channel == null) {
                        return;
                    }
                    // The current integer value passes through
                    // ChannelsHelper.resetChannelValueCountDown, and the result replaces the plain
                    // 1.
                    newValue = ChannelsHelper.getChannelValueAsInteger(channel);
                    newValue = ChannelsHelper.resetChannelValueCountDown(newValue);
                }
                outListener.onChannelValueChanged(mControllerIdentifier, 0, newValue);
            }
        });
    }

    /**
     * A long press on output 1's on button asks the base class to send a countdown-timer value for
     * channel 0.
     */
    private void setChOut1OnOnLongClickListener() {
        chOut1On.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                trySendChannelValueCountdownTimer(0);
                // Returning true consumes the long press, so the normal on click does not also
                // fire when the finger lifts.
                return true;
            }
        });
    }

    /**
     * Off always sends 0 for channel 0, independent of impulse state or countdown.
     */
    private void setChOut1OffOnClickListener() {
        chOut1Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
            }
        });
    }

    private void setChOut2ButtonsListeners() {
        setChOut2OnOnClickListener();
        setChOut2OnOnLongClickListener();

        setChOut2OffOnClickListener();
    }

    /**
     * Same as output 1, but for channel 1, reading impulse state from chOut2Off's visibility.
     */
    private void setChOut2OnOnClickListener() {
        chOut2On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();

                int newValue = 1;
                boolean isImpulse = (chOut2Off.getVisibility() != View.VISIBLE);
                if (isImpulse) {
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if (controller == null) {
                        return;
                    }
                    Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
                    if (channel == null) {
                        return;
                    }
                    newValue = ChannelsHelper.getChannelValueAsInteger(channel);
                    newValue = ChannelsHelper.resetChannelValueCountDown(newValue);
                }
                outListener.onChannelValueChanged(mControllerIdentifier, 1, newValue);
            }
        });
    }

    /**
     * A long press asks the base class to send a countdown-timer value for channel 1 and consumes
     * the event.
     */
    private void setChOut2OnOnLongClickListener() {
        chOut2On.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                trySendChannelValueCountdownTimer(1);
                return true;
            }
        });
    }

    private void setChOut2OffOnClickListener() {
        chOut2Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                outListener.onChannelValueChanged(mControllerIdentifier, 1, 0);
            }
        });
    }

    /**
     * Rollet buttons do not address one channel. Each sends a command type name that
     * sendCommandToListener turns into a value map.
     */
    private void setChRolletModeButtonOpenOnClickListener() {
        chRolletModeOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                sendCommandToListener(ChannelCommandType.OutOpen.toString());
            }
        });
    }

    private void setChRolletModeButtonCloseOnClickListener() {
        chRolletModeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                sendCommandToListener(ChannelCommandType.OutClose.toString());
            }
        });
    }

    private void setChRolletModeButtonStopOnClickListener() {
        chRolletModeStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                sendCommandToListener(ChannelCommandType.OutStop.toString());
            }
        });
    }

    /**
     * In jalousie mode, output 1's buttons send OutLift and OutTurnUp. Output 2's buttons below
     * send OutLower and OutTurnDown.
     */
    private void setChOut1JalousieButtonsListeners() {
        setChOut1LiftClickListener();
        setChOut1TurnUpClickListener();
    }

    private void setChOut1LiftClickListener() {
        chOut1Lift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                sendCommandToListener(ChannelCommandType.OutLift.toString());
            }
        });
    }

    private void setChOut1TurnUpClickListener() {
        chOut1TurnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                sendCommandToListener(ChannelCommandType.OutTurnUp.toString());
            }
        });
    }

    private void setChOut2JalousieButtonsListeners() {
        setChOut2LowerClickListener();
        setChOut2TurnDownClickListener();
    }

    private void setChOut2LowerClickListener() {
        chOut2Lower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                sendCommandToListener(ChannelCommandType.OutLower.toString());
            }
        });
    }

    private void setChOut2TurnDownClickListener() {
        chOut2TurnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                sendCommandToListener(ChannelCommandType.OutTurnDown.toString());
            }
        });
    }

    private void setChOutComfortClickListener() {
        chOutComfort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                sendCommandToListener(ChannelCommandType.OutComfort.toString());
            }
        });
    }

    private void setChOutJalousieStopClickListener() {
        chJalousieModeStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                sendCommandToListener(ChannelCommandType.OutStop.toString());
            }
        });
    }

    /**
     * The curtain buttons send the same OutOpen, OutClose and OutStop names as the rollet buttons,
     * plus OutPartOpen, so the value maps differ only through the mode parameter value.
     */
    private void setChCurtainModeButtonOpenOnClickListener() {
        chCurtainModeOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                sendCommandToListener(ChannelCommandType.OutOpen.toString());
            }
        });
    }

    private void setChCurtainModeButtonCloseOnClickListener() {
        chCurtainModeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                sendCommandToListener(ChannelCommandType.OutClose.toString());
            }
        });
    }

    private void setChCurtainModeButtonStopOnClickListener() {
        chCurtainModeStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                sendCommandToListener(ChannelCommandType.OutStop.toString());
            }
        });
    }

    private void setChCurtainModeButtonPartOpenOnClickListener() {
        chCurtainModePartOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                sendCommandToListener(ChannelCommandType.OutPartOpen.toString());
            }
        });
    }

    /**
     * Converts a command type name into channel values for the whole controller and forwards them
     * in one call.
     */
    private void sendCommandToListener(String commandId) {
        Controller controller = getControllerWithActualData();
        ControllersParameter paramMode = (controller == null) ? null : ControllersParametersHelper.getModeParam(controller.getParameters());
        // Without a controller or mode parameter the click is dropped silently. No message or log
        // entry is produced.
        if (paramMode == null) {
            return;
        }

        // Relay22Helper builds the map from the raw mode parameter value and the command name. The
        // third argument is always 0 here.
        Map<Integer, Integer> valuesMapToSend = Relay22Helper.getInstance().getChannelsValuesOfController(paramMode.getValue(), commandId, 0);
        outListener.onChannelsValuesChanged(mControllerIdentifier, valuesMapToSend);
    }

    /**
     * Finds the sensor container and its three labels and shows the second and third labels
     * according to the sensor type in the mode parameter. It then decides whether the container is
     * visible.
     */
    private void initViewsOfSensors() {
        llSensors = mainView.findViewById(R.id.ll_relay_sonoff_dualr2_sensors_container);
        tvSensor1 = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_dualr2_sensor1);
        tvSensor2 = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_dualr2_sensor2);
        tvSensor3 = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_dualr2_sensor3);

        // Uses the live controller from ControllersManager. When it is null the label visibilities
        // are left as the layout defines them.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        if (controller != null) {
            ControllersParameter paramMode = ControllersParametersHelper.getModeParam(controller.getParameters());
            byte sensorType = (paramMode == null) ?
                    15
                    :
                    ModeSensorHelper.getSensorTypeByValueOfModeParam(paramMode.getValue());
            // INVISIBLE rather than GONE keeps the space of an unused label, so the remaining
            // labels do not shift position.
            tvSensor2.setVisibility((ModeSensorHelper.isMoreThanOneChannelsBySensorType(sensorType)) ? View.VISIBLE : View.INVISIBLE);
            tvSensor3.setVisibility((ModeSensorHelper.isMoreThanTwoChannelsBySensorType(sensorType)) ? View.VISIBLE : View.INVISIBLE);
        }

        setVisibilitySensorContainer(controller);
    }

    /**
     * The container is visible only when all of these hold: the controller's model and firmware
     * support sensors (Dual R2 or its HTTP variant, or Relay22E, with sensor firmware), or it is
     * the Albohes SH08 or Link2Ch models; the parameters report a sensor present; and at least one
     * label already has text.
     */
    private void setVisibilitySensorContainer(Controller controller) {
        boolean visible = (controller != null) &&
                (
                        ((ControllersHelper.isRelaySonoffDualR2(controller)) || (ControllersHelper.isRelaySonoffDualR2Http(controller))) && (FirmwareHelper.isFirmwareWithSensor_SonoffDualR2(controller.getFirmwareVersion()))
                        ||
                                (ControllersHelper.isRelay22E(controller)) && (FirmwareHelper.isFirmwareWithSensor_Relay22E(controller.getFirmwareVersion()))
                        ||
                                (ControllersHelper.isAlbohesSh08(controller))
                        ||
                                (ControllersHelper.isLink2Ch(controller))
                ) &&
                (ModeSensorHelper.isSensorPresent(controller.getParameters()))
                && ((!tvSensor1.getText().toString().equals("")) || (!tvSensor2.getText().toString().equals("")) || (!tvSensor3.getText().toString().equals("")));
        // Because an empty label counts as no reading, the container stays hidden after
        // construction or disabling. It appears once onChannelStateChanged has written a value and
        // re-runs this check.
        llSensors.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies a batch of channel values for this view's controller: outputs and inputs per mode,
     * then energy monitor, sensors and ADC.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelStateRecords) {
        // Updates for an inactive controller are ignored, so the disabled placeholders stay on
        // screen.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) {
            return;
        }

        // The map may hold records for other controllers. A missing or empty list for this
        // identifier changes nothing.
        ArrayList<Channel> channels = channelStateRecords.get(mControllerIdentifier);
        if ((channels == null) || (channels.size() == 0)) {
            return;
        }

        // Marks the view as enabled without calling onControllerStateChanged, because the mode
        // setters below enable their own buttons. A following onControllerStateChanged(true) is
        // therefore skipped by its guard.
        this.curStateEnable = Boolean.valueOf(true);

        byte modeByte = ControllersParametersHelper.getModeBits(mode);
        switch (modeByte) {
            case 0:
                setChannelsStateUsualMode(channels);

                break;
            case 1:
                setChannelsStateRolletMode(channels);

                break;
            case 2:
                setChannelsStateJalousieMode(channels);

                break;
            case 3:
                setChannelsStateCurtainMode(channels);

                break;
        }

        // Energy-monitor values are read from the same channel list regardless of the output mode.
        setChannelsStateEnergyMonitor(channels);

        // Sensor texts must be written before the visibility check, since the container is shown
        // only when some label is non-empty.
        setChannelsStateSensor(channels);
        setVisibilitySensorContainer(ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier));
    }

    /**
     * Skipped entirely when no energy-monitor helper exists. Otherwise the container's background
     * is reset and each of the four readouts is refreshed from this batch.
     */
    private void setChannelsStateEnergyMonitor(ArrayList<Channel> channels) {
        if (energyMonitorHelper == null) {
            return;
        }

        // Undoes the disabled background set by onControllerStateChanged(false), even though the
        // container itself may be hidden.
        vEnergyMonitorContainer.setBackgroundResource(inChannelBgInactive);
        setChannelsStateEnergyMonitor_Power(channels);
        setChannelsStateEnergyMonitor_Voltage(channels);
        setChannelsStateEnergyMonitor_Amperage(channels);
        setChannelsStateEnergyMonitor_Total(channels);
    }

    /**
     * Looks up the three sensor channels, whose numbers depend on the controller type, and for a
     * Relay22E also the ADC channel 12. Channels absent from this batch keep their previous text.
     */
    private void setChannelsStateSensor(ArrayList<Channel> channels) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }

        // Each sensor channel is passed by its own number, and setStateSensor maps that number
        // back to a label index through the controller's helper.
        Channel channelSensor1 = ChannelsHelper.getChannelByNumb(channels, getChannelNumberSensor1());
        if (channelSensor1 != null) {
            setStateSensor(channelSensor1.getNumber(), ChannelsHelper.getChannelValueAsInteger(channelSensor1), controller);
        }

        Channel channelSensor2 = ChannelsHelper.getChannelByNumb(channels, getChannelNumberSensor2());
        if (channelSensor2 != null) {
            setStateSensor(channelSensor2.getNumber(), ChannelsHelper.getChannelValueAsInteger(channelSensor2), controller);
        }

        Channel channelSensor3 = ChannelsHelper.getChannelByNumb(channels, getChannelNumberSensor3());
        if (channelSensor3 != null) {
            setStateSensor(channelSensor3.getNumber(), ChannelsHelper.getChannelValueAsInteger(channelSensor3), controller);
        }

        // The ADC channel is read only for a Relay22E, matching initViews, which shows the ADC row
        // only for that type.
        if (controller.getType() == ControllerType.Relay22E) {
            Channel channelADC = ChannelsHelper.getChannelByNumb(channels, 12);
            if (channelADC != null) {
                int adcValue = ChannelsHelper.getChannelValueAsInteger(channelADC);
                setStateADC(adcValue);
            }
        }
    }

    /**
     * Channel number that carries sensor 1. For example, a Relay22E reads it from channel 9 and
     * any other controller from channel 4; sensors 2 and 3 follow the same pattern (10/5 and
     * 11/6).
     */
    private int getChannelNumberSensor1() {
        return ControllersHelper.isRelay22E(getControllerWithActualData()) ?
                9
                :
                4
                ;
    }

    private int getChannelNumberSensor2() {
        return ControllersHelper.isRelay22E(getControllerWithActualData()) ?
                10
                :
                5
                ;
    }

    private int getChannelNumberSensor3() {
        return ControllersHelper.isRelay22E(getControllerWithActualData()) ?
                11
                :
                6
                ;
    }

    /**
     * Shows the ADC reading. The row's background is reset and the value label made visible on
     * each update.
     */
    private void setStateADC(int adc) {
        mainView.findViewById(R.id.ll_relay122_in_adc).setBackgroundResource(inChannelBgInactive);

        tvADC.setVisibility(View.VISIBLE);
        // The raw integer is converted by ModeSensorHelper for display, and the MEA_ADC unit text
        // is appended.
        String ADC = ModeSensorHelper.convertADCForUi_Channel(adc) + ModeSensorHelper.MEA_ADC;
        String msgStr = ADC;
        tvADC.setText(msgStr);
    }

    /**
     * Formats one sensor value and writes it into the label chosen by the sensor index. It returns
     * early without a controller or mode parameter.
     */
    private void setStateSensor(int channelNumber, int channelValue, Controller controller) {
        if (controller == null) {
            return;
        }

        ControllersParameter paramMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (paramMode == null) {
            return;
        }
        // The mode byte of the mode parameter selects how getValueWithMea formats the raw value.
        byte sensorTypeByValueOfModeParam = ControllersParametersHelper.getModeByte(paramMode.getValue());

        // The controller's helper translates a channel number into a sensor index. Only indexes 1,
        // 2 and 3 reach a label, and any other result is formatted but discarded.
        byte sensorNumb = controller.getHelper().getChannelIndexOfSensorByChannelNumber(channelNumber);
        String resStr = ModeSensorHelper.getValueWithMea(sensorNumb, channelValue, sensorTypeByValueOfModeParam);

        switch (sensorNumb) {
            case 1:
                tvSensor1.setText(resStr);
                // Restores the main colour, since onControllerStateChanged(false) greyed the label
                // out.
                tvSensor1.setTextColor(textColorMain);

                break;
            case 2:
                tvSensor2.setText(resStr);
                tvSensor2.setTextColor(textColorMain);

                break;
            case 3:
                tvSensor3.setText(resStr);
                tvSensor3.setTextColor(textColorMain);

                break;
        }
    }

    /**
     * Shows "---" in the disabled colour when the helper reports the value as undefined, otherwise
     * the value in the accent colour. Power is the only readout whose colour changes this way.
     */
    private void setChannelsStateEnergyMonitor_Power(ArrayList<Channel> channels) {
        String strValue = energyMonitorHelper.getValueOfEnergyMonitorChannel_Power(channels);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(strValue)) {
            tvPower.setText("---");
            tvPower.setTextColor(textColorDisable);
        } else {
            tvPower.setText(strValue);
            tvPower.setTextColor(textColorActive);
        }
    }

    private void setChannelsStateEnergyMonitor_Voltage(ArrayList<Channel> channels) {
        String strValue = energyMonitorHelper.getValueOfEnergyMonitorChannel_Voltage(channels);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(strValue)) {
            tvVoltage.setText("---");
        } else {
            tvVoltage.setText(strValue);
        }
    }

    private void setChannelsStateEnergyMonitor_Amperage(ArrayList<Channel> channels) {
        String strValue = energyMonitorHelper.getValueOfEnergyMonitorChannel_Amperage(channels);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(strValue)) {
            tvAmperage.setText("---");
        } else {
            tvAmperage.setText(strValue);
        }
    }

    /**
     * Writes the total value, or "---" when it is undefined.
     */
    private void setChannelsStateEnergyMonitor_Total(ArrayList<Channel> channels) {
        // Re-enables the settings button on every update, because onControllerStateChanged's guard
        // skips a later enable call once the state was already marked true.
        butTotalPowerSettings.setEnabled(true);

        String strValue = energyMonitorHelper.getValueOfEnergyMonitorChannel_Total(channels);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(strValue)) {
            tvTotal.setText("---");
        } else {
            tvTotal.setText(strValue);
        }
    }

    /**
     * Reads channels 0 to 3 by number. Open and close each light up when their own channel value
     * is above zero, and both can be lit at once if both channels report a value.
     */
    private void setChannelsStateRolletMode(ArrayList<Channel> channels) {
        setStateRolletModeOpen(ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 0)));
        setStateRolletModeClose(ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 1)));
        setStateIn1(ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 2)));
        setStateIn2(ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 3)));

        // Stop has no channel of its own, so it is only re-enabled here.
        chRolletModeStop.setEnabled(true);
    }

    private void setStateRolletModeOpen(int state) {
        chRolletModeOpen.setEnabled(true);
        chRolletModeOpen.setActivated(state > 0);
    }

    private void setStateRolletModeClose(int state) {
        chRolletModeClose.setEnabled(true);
        chRolletModeClose.setActivated(state > 0);
    }

    /**
     * Routes every record by channel number. Numbers other than 0 to 3, such as sensor or energy
     * channels, are ignored by this loop.
     */
    private void setChannelsStateUsualMode(ArrayList<Channel> channels) {
        for (Channel channelStateRecord : channels) {
            setChannelStateUsualMode(channelStateRecord);
        }
    }

    /**
     * Decodes one channel record to an integer and forwards it to the output or input setter for
     * its number.
     */
    private void setChannelStateUsualMode(Channel channelStateRecord) {
        int channelNumber = channelStateRecord.getNumber();
        int channelState = ChannelsHelper.getChannelValueAsInteger(channelStateRecord);
        switch (channelNumber) {
            case 0:
                setStateOut1(channelState);

                break;
            case 1:
                setStateOut2(channelState);

                break;
            case 2:
                setStateIn1(channelState);

                break;
            case 3:
                setStateIn2(channelState);

                break;
        }
    }

    /**
     * Enables both output 1 buttons and lights exactly one of them. It also shows the countdown
     * label when the value carries a countdown.
     */
    private void setStateOut1(int out_1) {
        chOut1On.setEnabled(true);
        chOut1Off.setEnabled(true);

        // A plain value counts as on when nonzero. For example, 1 lights on and hides the
        // countdown, while 0 lights off.
        boolean state1 = (out_1 != 0);
        // bit 0x8000 marks a countdown timer value, bit 0x4000 holds its state
        if ((out_1 & 0x8000) != 0) {
            // For example, 0x8005 has the countdown bit set and 0x4000 clear, so on is lit. 0xC005
            // has both bits set, so off is lit; in both cases the countdown text is shown.
            state1 = (out_1 & 0x4000) == 0;
            countdownOut1.setVisibility(View.VISIBLE);
            String countdownValue = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(out_1);
            countdownOut1.setText(countdownValue);
        } else {
            countdownOut1.setVisibility(View.GONE);
        }
        chOut1On.setActivated(state1);
        chOut1Off.setActivated(!state1);
    }

    private void setStateOut1_WithoutDailyAverage(int out_1) {
        if (out_1 == 0) {
            chOut1On.setActivated(false);
            chOut1Off.setActivated(true);
        } else {
            chOut1On.setActivated(true);
            chOut1Off.setActivated(false);
        }

        Controller controller = getControllerWithActualData();
        if ((controller != null) && (FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion())) && (ChannelsHelper.isChannelValueCountdownTimer(out_1))) {
            countdownOut1.setVisibility(View.VISIBLE);
            String countdownValue = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(out_1);
            countdownOut1.setText(countdownValue);
        } else {
            countdownOut1.setVisibility(View.GONE);
        }
    }

    private void setStateOut1_WithDailyAverage(int out_1) {
        setStateOut1_WithoutDailyAverage(ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ControllersHelper.getValueOfOutChannelWithoutDailyAverage(out_1)));
        byte dailyAverage = ControllersHelper.getDailyAverageOfChannel(out_1);
        setDailyAverageOut1Usual(dailyAverage);
    }

    /**
     * Same decoding as setStateOut1, applied to channel 1 and the output 2 buttons and countdown
     * label.
     */
    private void setStateOut2(int out_2) {
        chOut2On.setEnabled(true);
        chOut2Off.setEnabled(true);

        boolean state2 = (out_2 != 0);
        // bit 0x8000 marks a countdown timer value, bit 0x4000 holds its state
        if ((out_2 & 0x8000) != 0) {
            state2 = (out_2 & 0x4000) == 0;
            countdownOut2.setVisibility(View.VISIBLE);
            String countdownValue = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(out_2);
            countdownOut2.setText(countdownValue);
        } else {
            countdownOut2.setVisibility(View.GONE);
        }
        chOut2On.setActivated(state2);
        chOut2Off.setActivated(!state2);
    }

    private void setStateOut2_WithoutDailyAverage(int out_2) {
        if (out_2 == 0) {
            chOut2On.setActivated(false);
            chOut2Off.setActivated(true);
        } else {
            chOut2On.setActivated(true);
            chOut2Off.setActivated(false);
        }

        Controller controller = getControllerWithActualData();
        if ((controller != null) && (FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion())) && (ChannelsHelper.isChannelValueCountdownTimer(out_2))) {
            countdownOut2.setVisibility(View.VISIBLE);
            String countdownValue = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(out_2);
            countdownOut2.setText(countdownValue);
        } else {
            countdownOut2.setVisibility(View.GONE);
        }
    }

    private void setStateOut2_WithDailyAverage(int out_2) {
        setStateOut2_WithoutDailyAverage(ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ControllersHelper.getValueOfOutChannelWithoutDailyAverage(out_2)));
        byte dailyAverage = ControllersHelper.getDailyAverageOfChannel(out_2);
        setDailyAverageOut2Usual(dailyAverage);
    }

    /**
     * A value of 0 shows the inactive alias in the inactive colour on the plain background. Any
     * other value shows the active alias in the accent colour on the highlighted background.
     */
    private void setStateIn1(int in1) {
        if (in1 == 0) {
            llInCh1.setBackgroundResource(inChannelBgInactive);
            chIn1Text.setText(in1InactiveAlias);
            chIn1Text.setTextColor(textColorInactive);
        } else {
            llInCh1.setBackgroundResource(inChannelBgActive);
            chIn1Text.setText(in1ActiveAlias);
            chIn1Text.setTextColor(textColorActive);
        }
    }

    private void setStateIn2(int in2) {
        if (in2 == 0) {
            llInCh2.setBackgroundResource(inChannelBgInactive);
            chIn2Text.setText(in2InactiveAlias);
            chIn2Text.setTextColor(textColorInactive);
        } else {
            llInCh2.setBackgroundResource(inChannelBgActive);
            chIn2Text.setText(in2ActiveAlias);
            chIn2Text.setTextColor(textColorActive);
        }
    }

    /**
     * Routes each record by channel number to the jalousie setters. Other channel numbers still
     * reach the stop-enable step in setChannelStateJalousieMode.
     */
    private void setChannelsStateJalousieMode(ArrayList<Channel> channels) {
        for (Channel channelStateRecord : channels) {
            setChannelStateJalousieMode(channelStateRecord);
        }
    }

    private void setChannelStateJalousieMode(Channel channelStateRecord) {
        int channelNumber = channelStateRecord.getNumber();
        int channelState = ChannelsHelper.getChannelValueAsInteger(channelStateRecord);
        switch (channelNumber) {
            case 0:
                setStateOut1Jalousie(channelState);

                break;
            case 1:
                setStateOut2Jalousie(channelState);

                break;
            case 2:
                setStateIn1Jalousie(channelState);

                break;
            case 3:
                setStateIn2Jalousie(channelState);

                break;
        }
        // Runs once for every record in the batch, so stop is enabled even if the batch contains
        // no output channels.
        chJalousieModeStop.setEnabled(true);
    }

    /**
     * Enables output 1's three buttons and chooses a decoder according to whether channel index 0
     * uses the daily-average value format.
     */
    private void setStateOut1Jalousie(int out_1) {
        chOut1Lift.setEnabled(true);
        chOut1TurnUp.setEnabled(true);
        chOutComfort.setEnabled(true);

        if (ControllersHelper.isValueOfOutChannelWithDailyAverage(getControllerWithActualData(), 0)) {
            setStateOut1Jalousie_WithDailyAverage(out_1);
        } else {
            setStateOut1Jalousie_WithoutDailyAverage(out_1);
        }
    }

    /**
     * Unpacks the plain output value from the packed form with ControllersHelper and feeds it to
     * the same switch, then passes the daily-average byte on separately.
     */
    private void setStateOut1Jalousie_WithDailyAverage(int out_1) {
        setStateOut1Jalousie_WithoutDailyAverage(ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ControllersHelper.getValueOfOutChannelWithoutDailyAverage(out_1)));
        byte dailyAverage = ControllersHelper.getDailyAverageOfChannel(out_1);
        setDailyAverageOut1Jalousie(dailyAverage);
    }

    /**
     * At most one of lift, turn-up and comfort is lit: 100 lights lift, 1 lights turn-up and 200
     * lights comfort. Any other value, including 0, clears all three.
     */
    private void setStateOut1Jalousie_WithoutDailyAverage(int out_1) {
        switch (out_1) {
            case 100:
                chOut1Lift.setActivated(true);
                chOut1TurnUp.setActivated(false);
                chOutComfort.setActivated(false);

                break;
            case 1:
                chOut1Lift.setActivated(false);
                chOut1TurnUp.setActivated(true);
                chOutComfort.setActivated(false);

                break;
            case 200:
                chOut1Lift.setActivated(false);
                chOut1TurnUp.setActivated(false);
                chOutComfort.setActivated(true);

                break;
            default:
                chOut1Lift.setActivated(false);
                chOut1TurnUp.setActivated(false);
                chOutComfort.setActivated(false);

                break;
        }
    }

    /**
     * Enables output 2's buttons and decodes the value with or without the daily-average format
     * for channel index 1.
     */
    private void setStateOut2Jalousie(int out_2) {
        chOut2Lower.setEnabled(true);
        chOut2TurnDown.setEnabled(true);

        if (ControllersHelper.isValueOfOutChannelWithDailyAverage(getControllerWithActualData(), 1)) {
            setStateOut2Jalousie_WithDailyAverage(out_2);
        } else {
            setStateOut2Jalousie_WithoutDailyAverage(out_2);
        }
    }

    private void setStateOut2Jalousie_WithDailyAverage(int out_2) {
        setStateOut2Jalousie_WithoutDailyAverage(ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ControllersHelper.getValueOfOutChannelWithoutDailyAverage(out_2)));
        byte dailyAverage = ControllersHelper.getDailyAverageOfChannel(out_2);
        setDailyAverageOut2Jalousie(dailyAverage);
    }

    /**
     * 1 lights turn-down and 100 lights lower. Every other value clears both.
     */
    private void setStateOut2Jalousie_WithoutDailyAverage(int out_2) {
        switch (out_2) {
            case 1:
                chOut2Lower.setActivated(false);
                chOut2TurnDown.setActivated(true);

                break;
            case 100:
                chOut2Lower.setActivated(true);
                chOut2TurnDown.setActivated(false);

                break;
            default:
                chOut2Lower.setActivated(false);
                chOut2TurnDown.setActivated(false);

                break;
        }
    }

    /**
     * Same input display rule as setStateIn1: 0 shows the inactive alias, and any other value the
     * active alias with the highlighted background.
     */
    private void setStateIn1Jalousie(int in1) {
        if (in1 == 0) {
            llInCh1.setBackgroundResource(inChannelBgInactive);
            chIn1Text.setText(in1InactiveAlias);
            chIn1Text.setTextColor(textColorInactive);
        } else {
            llInCh1.setBackgroundResource(inChannelBgActive);
            chIn1Text.setText(in1ActiveAlias);
            chIn1Text.setTextColor(textColorActive);
        }
    }

    private void setStateIn2Jalousie(int in2) {
        if (in2 == 0) {
            llInCh2.setBackgroundResource(inChannelBgInactive);
            chIn2Text.setText(in2InactiveAlias);
            chIn2Text.setTextColor(textColorInactive);
        } else {
            llInCh2.setBackgroundResource(inChannelBgActive);
            chIn2Text.setText(in2ActiveAlias);
            chIn2Text.setTextColor(textColorActive);
        }
    }

    /**
     * Routes each record to the curtain setters by channel number. Stop is re-enabled after each
     * record.
     */
    private void setChannelsStateCurtainMode(ArrayList<Channel> channels) {
        for (Channel channelStateRecord : channels) {
            setChannelStateCurtainMode(channelStateRecord);
        }
    }

    /**
     * Decodes one record and dispatches it like the other modes, leaving unknown channel numbers
     * to the stop-enable step alone.
     */
    private void setChannelStateCurtainMode(Channel channelStateRecord) {
        int channelNumber = channelStateRecord.getNumber();
        int channelState = ChannelsHelper.getChannelValueAsInteger(channelStateRecord);
        switch (channelNumber) {
            case 0:
                setStateOut1Curtain(channelState);

                break;
            case 1:
                setStateOut2Curtain(channelState);

                break;
            case 2:
                setStateIn1Curtain(channelState);

                break;
            case 3:
                setStateIn2Curtain(channelState);

                break;
        }
        chCurtainModeStop.setEnabled(true);
    }

    /**
     * Enables open and part-open, both driven by channel 0, and picks the decoder for channel
     * index 0's value format.
     */
    private void setStateOut1Curtain(int out_1) {
        chCurtainModeOpen.setEnabled(true);
        chCurtainModePartOpen.setEnabled(true);

        if (ControllersHelper.isValueOfOutChannelWithDailyAverage(getControllerWithActualData(), 0)) {
            setStateOut1Curtain_WithDailyAverage(out_1);
        } else {
            setStateOut1Curtain_WithoutDailyAverage(out_1);
        }
    }

    private void setStateOut1Curtain_WithDailyAverage(int out_1) {
        setStateOut1Curtain_WithoutDailyAverage(ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ControllersHelper.getValueOfOutChannelWithoutDailyAverage(out_1)));
        byte dailyAverage = ControllersHelper.getDailyAverageOfChannel(out_1);
        setDailyAverageOut1Curtain(dailyAverage);
    }

    /**
     * Each button lights only on its exact value, 100 for open and 200 for part-open. Any other
     * value clears both.
     */
    private void setStateOut1Curtain_WithoutDailyAverage(int out_1) {
        chCurtainModeOpen.setActivated((out_1 == 100));
        chCurtainModePartOpen.setActivated((out_1 == 200));
    }

    private void setStateOut2Curtain(int out_2) {
        chCurtainModeClose.setEnabled(true);

        if (ControllersHelper.isValueOfOutChannelWithDailyAverage(getControllerWithActualData(), 0)) {
            setStateOut2Curtain_WithDailyAverage(out_2);
        } else {
            setStateOut2Curtain_WithoutDailyAverage(out_2);
        }
    }

    private void setStateOut2Curtain_WithDailyAverage(int out_2) {
        setStateOut2Curtain_WithoutDailyAverage(ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ControllersHelper.getValueOfOutChannelWithoutDailyAverage(out_2)));
        byte dailyAverage = ControllersHelper.getDailyAverageOfChannel(out_2);
        setDailyAverageOut2Curtain(dailyAverage);
    }

    /**
     * The close button lights only on exactly 100.
     */
    private void setStateOut2Curtain_WithoutDailyAverage(int out_2) {
        chCurtainModeClose.setActivated((out_2 == 100));
    }

    private void setStateIn1Curtain(int in1) {
        if (in1 == 0) {
            llInCh1.setBackgroundResource(inChannelBgInactive);
            chIn1Text.setText(in1InactiveAlias);
            chIn1Text.setTextColor(textColorInactive);
        } else {
            llInCh1.setBackgroundResource(inChannelBgActive);
            chIn1Text.setText(in1ActiveAlias);
            chIn1Text.setTextColor(textColorActive);
        }
    }

    private void setStateIn2Curtain(int in2) {
        if (in2 == 0) {
            llInCh2.setBackgroundResource(inChannelBgInactive);
            chIn2Text.setText(in2InactiveAlias);
            chIn2Text.setTextColor(textColorInactive);
        } else {
            llInCh2.setBackgroundResource(inChannelBgActive);
            chIn2Text.setText(in2ActiveAlias);
            chIn2Text.setTextColor(textColorActive);
        }
    }

    private void setDailyAverageOut1Usual(byte dailyAverage) {
    }

    private void setDailyAverageOut2Usual(byte dailyAverage) {
    }

    private void setDailyAverageOut1Jalousie(byte dailyAverage) {
    }

    private void setDailyAverageOut2Jalousie(byte dailyAverage) {
    }

    private void setDailyAverageOut1Curtain(byte dailyAverage) {
    }

    private void setDailyAverageOut2Curtain(byte dailyAverage) {
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsRecords) {
        //not used in this view for updating ui
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timesByControllers) {
        //not used in this view for updating ui
    }

    @Override
    public void addChannelsGroups(Collection<String> channelsGroupsIds) {
        //not used in this view for updating ui
    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroupsIds) {
        //not used in this view for updating ui
    }

}
