/*
 * Builds and drives one controller's direct-control panel: an output relay with either on/off
 * buttons or a single toggle button plus a countdown readout, readouts for current power, voltage,
 * amperage and accumulated total, a dialog that sets the total counter's start value, a chart
 * shortcut, and a 0–100 LED slider with on and off buttons. The constructor inflates the layout
 * and wires the listeners. It then pushes the controller's current state through
 * onControllerStateChanged and onChannelStateChanged, the same overrides that later notifications
 * arrive through. Incoming channel values are routed by channel number to per-channel setters that
 * format text and set button activation. Relay, LED and counter actions go out through
 * outListener.onChannelValueChanged rather than being applied locally, so shown values change when
 * channel data comes back. The curStateEnable flag is shared by both update paths, so a repeated
 * enable or disable notice is skipped.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SP10Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PowerSocketWithLedControllingView extends ControllingView {

    private static final String TAG = "1m_cPowerSocketWithLedControllingView";
    private static final String TAG_LOG = "cPowerSocketWithLedControllingView ";

    /**
     * Upper limit for the counter start value typed in the dialog; scaled by 1000 before sending,
     * it becomes 999999999, still below Integer.MAX_VALUE (2147483647), so the int parse can
     * succeed.
     */
    private final static double TOTAL_POWER_MAX_VALUE = 999999.999;
    /**
     * Resolved once at class load from the application context; used as the placeholder for
     * readouts with no data and for a negative total power value.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.sensor_absent_value);

    private Resources r;

    private int textColorActive;
    private int textColorDisable;
    /**
     * These two hold drawable resource ids, not colors, and are passed to setBackgroundResource.
     */
    private int inChannelBgDisable;
    private int inChannelBgInactive;


    private View mainView;

    private View butChOutOn;
    private View butChOutOff;
    private TextView countdownOut;

    private TextView tvCurPowerValue;
    private TextView tvTotalPowerValue;
    private TextView tvVoltageValue;
    private TextView tvAmperageValue;
    private View butTotalPowerSettings;

    private AlertDialog adCounterSettings;
    private EditText etInitTotalPowerValue;

    private View butChart;

    private RelativeLayout rlInChannelsContainer;

    /**
     * Last applied enabled state; it is null until the first onControllerStateChanged call, so
     * that first call always applies, and afterwards an equal state is skipped.
     */
    private Boolean curStateEnable = null;

    //LED
    private SeekBar mSbLed;
    private int mLedPrevValue; // value before the user started dragging, restored after the change request is sent

    private View butLedOn;
    private View butLedOff;

    public PowerSocketWithLedControllingView(Context context,
                                             MainActivity activity,
                                             LayoutInflater inflater,
                                             ViewGroup parentViewGroup,
                                             Controller controller,
                                             IDirectControlListener outListener,
                                             boolean needRecreateAfterParamChanging) {
        super(context, activity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        // initObjects must run first because initChannelsNames, called from initViews, reads the
        // Resources stored in r.
        initObjects();
        initViews();

        boolean isControllerEnableAndGotChannelsData = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // curStateEnable is still null here, so this call always applies and the controls start in
        // the matching enabled or disabled look.
        onControllerStateChanged(isControllerEnableAndGotChannelsData);

        // Wraps the controller's own channel list in a one-entry map so the regular update path
        // can draw the initial values.
        if(isControllerEnableAndGotChannelsData) {
            Map<ControllerIdentifier, ArrayList<Channel>> mapChannelsCur = new HashMap<>();
            mapChannelsCur.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(mapChannelsCur);
        }
    }

    ////////////////////////////////
    //
    // INHERITED METHODS FROM BASE CONTROLLING VIEW
    //
    ////////////////////////////////

    @Override
    public void onControllerStateChanged(boolean isControllerEnable) {

        // E.g. a second disable notice while already disabled returns here and does not reset the
        // texts again.
        if( (curStateEnable != null) && (curStateEnable.booleanValue() == isControllerEnable) ) return;

        curStateEnable = isControllerEnable;

        //CH OUT
        butChOutOn.setEnabled(isControllerEnable);
        butChOutOff.setEnabled(isControllerEnable);

        //Total power
        butTotalPowerSettings.setEnabled(isControllerEnable);

        //Chart
        butChart.setEnabled(isControllerEnable);

        butLedOff.setEnabled(isControllerEnable);
        butLedOn.setEnabled(isControllerEnable);

        mSbLed.setEnabled(isControllerEnable);
        // A bar set to GONE by initSeekBar stays gone; otherwise INVISIBLE keeps its layout space
        // while disabled.
        if (mSbLed.getVisibility() != View.GONE) mSbLed.setVisibility(isControllerEnable ? View.VISIBLE : View.INVISIBLE);

        //Channels background
        rlInChannelsContainer.setBackgroundResource(isControllerEnable ? inChannelBgInactive : inChannelBgDisable);

        //CH POWER current value
        tvCurPowerValue.setTextColor(isControllerEnable ? textColorActive : textColorDisable);

        // Only the disable path writes placeholders; on enable the readouts keep them until
        // channel values arrive through setChannelState. The total uses "---" instead of the
        // shared placeholder.
        if(!isControllerEnable) {// set init values to the controls
            tvCurPowerValue.setText(IN_CHANNEL_DISABLE_STATE);
            tvTotalPowerValue.setText("---");
            tvVoltageValue.setText(IN_CHANNEL_DISABLE_STATE);
            tvAmperageValue.setText(IN_CHANNEL_DISABLE_STATE);
        }
    }

    @Override
    public void addChannelsGroups(Collection<String> addedChannelsGroups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> removedChannelGroups) {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> _mapParametersOfAllCurControllers) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> _mapChannelsOfAllCurControllers) {//local format of channels

        // Updates for an inactive controller are dropped, so the placeholders set on disable stay
        // in place.
        if(!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) return;

        ArrayList<Channel> newChannels = _mapChannelsOfAllCurControllers.get(mControllerIdentifier);
        // A missing or empty list leaves the view unchanged.
        if((newChannels == null) || (newChannels.size() == 0)) return;

        // Marking the state enabled here means a following onControllerStateChanged(true) is
        // skipped; the controls are instead enabled one by one by the channel setters.
        curStateEnable = true;

        setChannelsState(newChannels);
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> _mapChannelsOfAllCurControllers) {

    }

    ////////////////////////////////
    //
    // PRIVATE METHODS
    //
    ////////////////////////////////

    private void initObjects() {
        r = this.getContext().getResources();

        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

    }

    private void initViews() {

        //set sub view to container
        mainView = inflater.inflate(R.layout.controlling_view_power_socket_with_led, parentViewGroup, false);
        this.addView(mainView);

        //CH OUT
        butChOutOn = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_out_on);

        butChOutOff = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_out_off);

        Controller controller = getControllerWithActualData();
        // True when there is no controller data or channel 0 reports impulse; only an explicitly
        // non-impulse channel 0 shows the separate Off button.
        boolean isImpulse = ((controller != null) && (!controller.getChannel(0).getIsImpulse())) ? false : true;

        // With Off hidden, the On button works as a toggle; its click listener detects that mode
        // from this visibility.
        if(isImpulse) butChOutOff.setVisibility(View.GONE);
        else          butChOutOff.setVisibility(View.VISIBLE);

        countdownOut = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_out_on_channel_value_countdown);

        //Current power
        tvCurPowerValue = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_power_current_value);

        //Voltage
        tvVoltageValue = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_voltage_value);

        //Amperage
        tvAmperageValue = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_amperage_value);

        //Total power
        tvTotalPowerValue = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_power_total_value);
        butTotalPowerSettings = mainView.findViewById(R.id.iv_relay_sonoff_power_total_power_settings);

        //Chart
        butChart = mainView.findViewById(R.id.iv_relay_sonoff_power_chart);

        //In channels container
        rlInChannelsContainer = mainView.findViewById(R.id.rl_relay_sonoff_power_in_channels_container);

        // Listener setup needs the buttons looked up above to be non-null.
        setViewListeners();

        initChannelsNames();
        initChannelsCommandsTitles();

        // The LED views are looked up last, yet onControllerStateChanged in the constructor uses
        // them, so they must exist before initViews returns.
        initViewLed();
        initButLedOff();
        initButLedOn();
    }

    private void initChannelsNames() {

        try{
            Controller controller = getControllerWithActualData();

            Channel channelOut = (controller == null) ? null :
                    ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);

            String chName = (channelOut == null) ?
                    r.getString(R.string.controllers_channel_out) :
                    channelOut.getName();

            // An empty channel name also falls back to the default title.
            if(chName.equals("")) chName = r.getString(R.string.controllers_channel_out);

            ( (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_out_title) ).setText(chName);
        }
        catch (Exception e){
            // Any failure is only logged; the title keeps the text from the layout.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }
    }

    public void initChannelsCommandsTitles() {

        String curSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        Controller controller = getControllerWithActualData(); // for filter by controller visibility

        ArrayList<String> allChannelsKeys = (controller == null) ?
                new ArrayList<String>() : //don`t set commands for an offline controller
                ChannelsHelper.getChannelsKeys(controller, controller.getChannels());

        // Commands are looked up for the active system and grouped by channel key; keys mapped to
        // a null set are skipped below.
        Map<String, Set<ChannelCommand_v2>> mapChannelsCommands =
                ChannelCommandsManager.getInstance().getCommandsOfChannels(curSystemKey, allChannelsKeys);

        for(String curChannelKey : mapChannelsCommands.keySet()) {

            Set<ChannelCommand_v2> curChannelCommands = mapChannelsCommands.get(curChannelKey);

            if (curChannelCommands != null) setCommandName(curChannelKey, curChannelCommands);
        }
    }

    private void setCommandName(String channelKey, Set<ChannelCommand_v2> commands) {
        // An empty command set leaves the layout's button texts as they are.
        if (commands.size() == 0) return;

        Controller controller = getControllerWithActualData();
        Channel channel = (controller == null) ? null : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        // The key is mapped back to a channel number because titles are placed by number; a
        // channel without a number is ignored.
        if (channel == null || channel.getNumber() == null) return;

        int channelNumber = channel.getNumber();

        // Only channel 0 has command buttons on this panel; other numbers fall through.
        switch (channelNumber) {
            case 0:
                setCommandsNameForOutChannel(commands);
                break;
            default:
                break;
        }
    }

    private void setCommandsNameForOutChannel(Set<ChannelCommand_v2> channelCommands) {

        ChannelCommand_v2 chCommandOn = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutOn);
        // A command's alias replaces the default On text; with no OutOn command the default string
        // is used, and the same holds for Off below.
        String chCommandOnName = (chCommandOn == null) ? AppCore.getContext().getString(R.string.controllers_but_on) : chCommandOn.getAlias();

        ChannelCommand_v2 chCommandOff = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutOff);
        String chCommandOffName = (chCommandOff == null) ? AppCore.getContext().getString(R.string.controllers_but_off) : chCommandOff.getAlias();

        TextView butOn = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_out_on_channel_title);
        butOn.setText(chCommandOnName);

        // The Off button view itself takes the text, while the On text goes to a separate title
        // view.
        TextView butOff = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_out_off);
        butOff.setText(chCommandOffName);
    }

    private void setViewListeners() {

        //CH OUT
        setChOut1ButtonsListeners();

        //Settings of Total power & chart
        setSettingsOfTotalPowerOnClickListener();
        setChartOnClickListener();
    }

    //CH OUT 1
    private void setChOut1ButtonsListeners() {

        setChOutOnOnClickListener();
        setChOut1OnOnLongClickListener();

        setChOutOffOnClickListener();
    }

    private void setChOutOnOnClickListener() {

        butChOutOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateIfNecessary();

                // In two-button mode On always sends 1.
                int chValueUpdated = 1; // default value

                // single button mode: toggle the current out value
                if(butChOutOff.getVisibility() != View.VISIBLE){
                    // The controller is read from the manager at click time, so the toggle uses
                    // the latest channel 0 value.
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if(controller == null) return;

                    Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
                    if(channel == null) return;

                    int curOutValue = ChannelsHelper.getChannelValueAsInteger(channel);
                    // Any nonzero value counts as on, including countdown values with bit 0x8000
                    // set; e.g. a value of 0x8000 or 1 sends 0, while 0 sends the default 1.
                    if(curOutValue != 0) chValueUpdated = 0;
                }

                outListener.onChannelValueChanged(mControllerIdentifier, 0, chValueUpdated);
            }
        });
    }

    private void setChOut1OnOnLongClickListener() {

        butChOutOn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Channel 0 is passed to the inherited countdown timer method.
                trySendChannelValueCountdownTimer(0);

                // Returning true consumes the long press, so the regular click is not also fired.
                return true;
            }
        });
    }

    private void setChOutOffOnClickListener() {

        butChOutOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateIfNecessary();

                // Off always sends 0, whatever the countdown state.
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
            }
        });
    }

    //settings of total power
    private void setSettingsOfTotalPowerOnClickListener() {

        butTotalPowerSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateIfNecessary();

                showTotalPowerSettings();
            }
        });
    }

    //Chart
    private void setChartOnClickListener() {

        butChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateIfNecessary();

                onClickChart();
            }
        });
    }

    private void onClickChart() {

        try {
            // Exceptions from the listener are logged instead of leaving the click handler.
            if(outListener != null) outListener.onClickChart(mControllerIdentifier);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickChart() Exception = " + e);
        }
    }

    //////////////////////////////////////////
    //
    // ON FOCUS CHANGE LISTENER FOR EDIT TEXT
    //
    //////////////////////////////////////////
    private View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View view, boolean hasFocus) {

            // This also fires from the requestFocus in the dialog's show listener, so opening the
            // dialog vibrates and raises the keyboard.
            if (hasFocus) {

                VibrateHelper.vibrateIfNecessary();

                showSoftKeyboard(view);
            }
        }
    };

    private void showSoftKeyboard(View view) {

        InputMethodManager inputMethodManager =
                (InputMethodManager) AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_IMPLICIT is a request the system may decline; a missing manager is skipped.
        if (inputMethodManager != null) inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    //////////////////////////////////////////
    //
    // COUNTER SETTINGS
    //
    //////////////////////////////////////////
    private void showTotalPowerSettings() {

        // Built on mainActivity with the app's current dialog theme, and a new dialog is built on
        // each open.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        // Inflated with a null root because the dialog supplies the container through setView.
        View viewDialog = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        //init edit text
        etInitTotalPowerValue = viewDialog.findViewById(R.id.et_relay_sonoff_counter_init_value);
        // The starting "0" is set before the watcher is attached, so the watcher's remembered text
        // begins empty and an invalid first edit clears the field instead of restoring 0.
        etInitTotalPowerValue.setText("0");
        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length());
        etInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        // Select-all on focus lets the first digit typed replace the 0.
        etInitTotalPowerValue.setSelectAllOnFocus(true);
        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        //init button apply
        View butApplyInitValue = viewDialog.findViewById(R.id.but_relay_sonoff_counter_apply_init_value);
        butApplyInitValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateIfNecessary();

                int newInitValue = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);

                applyNewInitValue(newInitValue);

                // The field reference is dropped once its value is read; the next opening assigns
                // a fresh one.
                etInitTotalPowerValue = null;

                adCounterSettings.dismiss();
            }
        });

        builder.setView(viewDialog);
        // Kept in a field so the apply listener, created before the dialog exists, can dismiss it.
        adCounterSettings = builder.create();
        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // Focusing on show triggers etFocusChangeListener, which opens the keyboard.
                etInitTotalPowerValue.requestFocus();
            }
        });
        adCounterSettings.show();
    }

    /**
     * Sends the scaled start value for channel 5; the panel shows it only when channel 5 returns
     * through setStateTotalPowerChannel, which divides by 1000 again.
     */
    private void applyNewInitValue(int newInitValue) {

        // channel 5 holds the total power
        outListener.onChannelValueChanged(mControllerIdentifier, 5, newInitValue);
    }

    /**
     * Builds a watcher that undoes any edit failing the range check or the three-decimal check by
     * restoring the last accepted text.
     */
    private TextWatcher createAllowZeroTextWatcher() {

        return new TextWatcher() {

            // Last text that passed both checks; each dialog gets its own watcher, so this starts
            // empty on each opening.
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // An emptied field is allowed and resets the remembered text, so a later invalid
                // edit reverts to empty.
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                // A lone "0" first clears the remembered text; the checks below store it again
                // when they accept it.
                if (editable.toString().equals("0")) {
                    previousText = "";
                }

                // Example: with 999999.999 remembered, typing another 9 before the point gives
                // 9999999.999, which exceeds TOTAL_POWER_MAX_VALUE, so the field is set back to
                // 999999.999.
                if (((isInitValueOfTotalPowerCorrect(editable.toString())) &&
                        (StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(editable.toString())))) {
                    previousText = editable.toString().substring(0, editable.length());
                } else {
                    // Replacing re-enters afterTextChanged with the restored text, which passes
                    // the checks again or, when empty, stops at the length check.
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };
    }

    public static boolean isInitValueOfTotalPowerCorrect(String str) {

        boolean isCorrect = false;

        try {
            // Double.valueOf accepts forms such as 1e3, which parses to 1000 and passes; NaN fails
            // both comparisons, and null or non-numeric input throws and stays false.
            double value = Double.valueOf(str);

            if ((value >= 0) && (value <= TOTAL_POWER_MAX_VALUE)) isCorrect = true;
        } catch (Exception e) {
            //input that is not a number is treated as incorrect
        }

        return isCorrect;
    }

    private int getValueFromEditTextOfInitValueOfTotalPower(EditText editText) {

        // A null field yields 0.
        if (editText == null) return 0;

        String strValue = editText.getText().toString();

        // Empty text, a single 0 and a lone point all map to 0 without parsing.
        if (strValue.equals("") || strValue.equals("0") || strValue.equals(".")) return 0;

        // The decimal text is scaled as a string by the helper and then parsed as an int; a parse
        // failure is logged and 0 is returned and sent.
        String multipliedStrValue = StringHelper.multiplyStringValue1000(strValue);

        int value = 0;
        try {
            value = Integer.valueOf(multipliedStrValue);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower() Exception = " + e);
        }

        return value;
    }

    // LED
    private void initViewLed() {
        mSbLed = (SeekBar) mainView.findViewById(R.id.sb_power_socket_led);
        // Channel 7 is the LED channel, matching the dispatch in setChannelState.
        initSeekBar(mSbLed, 7);
    }

    private void initSeekBar(final SeekBar sbChannel, final int channelNumber) {

        Controller controller = getControllerWithActualData();

        // When the controller is missing or channel 7 is not visible, the bar is hidden and gets
        // no listener, max or background. Later state updates leave it hidden.
        boolean isChannelVisible = (controller != null) && SP10Helper.getInstance().isChannelVisible(controller.getParameters(), channelNumber);
        if(!isChannelVisible) {
            sbChannel.setVisibility(View.GONE);
            return;
        }

        sbChannel.setVisibility(View.VISIBLE);

        GradientDrawable gradientDrawable = getGradientViewForLedChannel();
        ViewHelper.setBackground(sbChannel, gradientDrawable);

        // The 0–100 range matches the values the LED off and on buttons send.
        sbChannel.setMax(100);

        // Stays at 0 until a channel 7 value arrives through setStateLed.
        sbChannel.setProgress(0);

        sbChannel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //the shown value is restored after the change request; the actual value comes from the model
                if (seekBar == mSbLed) mLedPrevValue = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Keeps the sent value within 0 to 100 before the request.
                if(seekBar.getProgress() > 100) seekBar.setProgress(100);
                else if (seekBar.getProgress() < 0) seekBar.setProgress(0);

                onUserTryChangeChannelValue(channelNumber, seekBar.getProgress());

                if (seekBar == mSbLed) seekBar.setProgress(mLedPrevValue);
            }
        });
    }

    private GradientDrawable getGradientViewForLedChannel() {
        return ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(Color.WHITE);
    }

    private void onUserTryChangeChannelValue(int channelNumber, int channelValue) {

        // Shared exit point for LED changes from the bar and from both buttons.
        outListener.onChannelValueChanged(mControllerIdentifier, channelNumber, channelValue);
    }

    private void initButLedOff() {

        butLedOff = mainView.findViewById(R.id.direct_control_power_socket_with_led_but_led_off);

        butLedOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LED off sends the bottom of the 0–100 range.
                onUserTryChangeChannelValue(7, 0);
            }
        });
    }

    private void initButLedOn() {

        butLedOn = mainView.findViewById(R.id.direct_control_power_socket_with_led_but_led_on);

        butLedOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LED on sends the top of the 0–100 range.
                onUserTryChangeChannelValue(7, 100);
            }
        });
    }

    ////////////////////////////////
    //
    // METHODS FOR APPLY NEW DATA - NOTIFY METHODS TYPES
    //
    ////////////////////////////////

    private void setChannelsState(ArrayList<Channel> channels) {

        // Each channel is applied on its own; numbers not handled in setChannelState are ignored.
        for (Channel curChannel : channels) setChannelState(curChannel);

        // Any accepted update enables the chart button, even when the list holds only channels
        // this panel ignores.
        butChart.setEnabled(true);
    }

    private void setChannelState(Channel curChannel) {
        // A channel without a number cannot be routed, so it is only logged.
        if (curChannel == null || curChannel.getNumber() == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setChannelState() channel = " + ((curChannel == null) ? "NULL" : curChannel.getNumber()));
            return;
        }

        int curChNumber = curChannel.getNumber();

        int curChValue = ChannelsHelper.getChannelValueAsInteger(curChannel);

        // 0 - out, 7 - led, 2 - current power, 3 - voltage, 4 - amperage, 5 - total power
        switch (curChNumber) {
            case 0:
                setStateOutChannel(curChValue);
                break;
            case 7:
                setStateLed(curChValue);
                break;
            case 2:
                // The current power channel also sets the container background to the inactive
                // drawable, replacing the disabled one set by onControllerStateChanged(false).
                rlInChannelsContainer.setBackgroundResource(inChannelBgInactive);
                setStateCurPowerChannel(curChValue);
                break;
            case 3:
                setStateVoltageChannel(curChValue);
                break;
            case 4:
                setStateAmperageChannel(curChValue);
                break;
            case 5:
                setStateTotalPowerChannel(curChValue);
                break;
            default:
                break;
        }
    }

    private void setStateOutChannel(int chValue) {

        setStateOutChannel_WithoutDailyAverage(chValue);
    }

    private void setStateOutChannel_WithoutDailyAverage(int chValue) {

        // A channel 0 value re-enables both out buttons even if the view was marked disabled.
        butChOutOn.setEnabled(true);
        butChOutOff.setEnabled(true);

        boolean isChannelOutOn = false;

        // Bit 0x8000 flags a running countdown, and then bit 0x4000 marks the output as off:
        // 0x8000 shows on, 0xC000 shows off, each with the remaining countdown text.
        if( (chValue & 0x8000) != 0){ //countdown is active

            isChannelOutOn = (chValue & 0x4000) == 0;

            countdownOut.setVisibility(View.VISIBLE);
            countdownOut.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(chValue));

        }else{//countdown is not active

            countdownOut.setVisibility(View.GONE);

            // Without a countdown, 0 is off and any other value is on.
            isChannelOutOn = (chValue != 0);
        }

        // The two buttons are always activated opposite to each other; in toggle mode only On's
        // activation is visible.
        butChOutOn.setActivated(isChannelOutOn);
        butChOutOff.setActivated(!isChannelOutOn);
    }

    private void setStateCurPowerChannel(int chValue) {

        // The color is set here because the disable path greyed the text out.
        String strPower = StringHelper.getValueAsStringOfIntDivided10(chValue);

        tvCurPowerValue.setText(strPower);
        tvCurPowerValue.setTextColor(textColorActive);
    }

    private void setStateTotalPowerChannel(int chValue) {

        // Receiving channel 5 is what re-enables the counter settings button after a disable.
        butTotalPowerSettings.setEnabled(true);

        // A negative value shows the placeholder; otherwise the helper divides by 1000, undoing
        // the scaling applied to values sent from the counter dialog.
        String strTotalPower = (chValue < 0) ?
                IN_CHANNEL_DISABLE_STATE :
                StringHelper.getValueAsStringOfLongDivided1000(chValue);

        tvTotalPowerValue.setText(strTotalPower);
    }

    private void setStateVoltageChannel(int chValue) {

        // Voltage and amperage share the same divide-by-100 formatting.
        String strVoltage = StringHelper.getValueAsStringOfIntDivided100(chValue);

        tvVoltageValue.setText(strVoltage);
    }

    private void setStateAmperageChannel(int chValue) {

        String strAmperage = StringHelper.getValueAsStringOfIntDivided100(chValue);

        tvAmperageValue.setText(strAmperage);
    }

    private void setStateLed(int ledValue) {
        mSbLed.setEnabled(true);
        // A GONE bar, hidden by initSeekBar, stays hidden even though the LED buttons are enabled.
        if (mSbLed.getVisibility() != View.GONE) mSbLed.setVisibility(View.VISIBLE);
        // setProgress clamps to the 0–100 range, so a value of 150 shows a full bar, yet the On
        // button is not activated because it checks for exactly 100.
        mSbLed.setProgress(ledValue);

        butLedOff.setEnabled(true);
        // Only the exact ends activate a button; e.g. 50 leaves both LED buttons unactivated.
        butLedOff.setActivated(ledValue == 0);

        butLedOn.setEnabled(true);
        butLedOn.setActivated(ledValue == 100);
    }
}
