/*
 * Drives a direct-control panel for a metering controller: it inflates a layout, wires the output
 * buttons for channel 0 and shows incoming readings from channels 1 to 4 and 6. It also offers a
 * dialog that sends a starting energy value to channel 6. Construction must run in order:
 * initObjects loads resources and colors, initViews finds views and attaches listeners, and
 * onControllerStateChanged applies the enabled or disabled look. Only then are the current channel
 * values pushed through onChannelStateChanged. Later updates arrive through the same superclass
 * callbacks, and every user action leaves through outListener.onChannelValueChanged as identifier,
 * channel number and value. curStateEnable is shared between both state callbacks.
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
import android.widget.RelativeLayout;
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
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MeterDC100ControllingView extends ControllingView {

    private static final String TAG = "1m_cMeterDC100ControllingView";
    private static final String TAG_LOG = "cMeterDC100ControllingView ";
    /**
     * Upper bound, inclusive, for the starting total typed in the dialog. Multiplied by 1000 it
     * gives 999999999, which still fits in an int when the entry is sent.
     */
    private static final double TOTAL_POWER_MAX_VALUE = 999999.999;
    /**
     * Placeholder text, read once when the class loads, shown for readings while the controller is
     * disabled or a total is negative.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.sensor_absent_value);

    private View mainView;
    private View butChOutOn, butChOutOff;
    private TextView countdownOut;
    private TextView tvCurPowerValue, tvTotalPowerValue, tvVoltageValue, tvAmperageValue;
    private View butTotalPowerSettings, butChart;
    private RelativeLayout rlInChannelsContainer;

    private int textColorActive, textColorDisable;
    private int inChannelBgDisable, inChannelBgInactive;

    private Resources r;

    /**
     * Null means no state has been applied yet, so the first onControllerStateChanged call is
     * never skipped as unchanged.
     */
    private Boolean curStateEnable = null;

    public MeterDC100ControllingView(
            Context context,
            MainActivity mainActivity,
            LayoutInflater mInflater,
            ViewGroup parentViewGroup,
            Controller mController,
            IDirectControlListener mOutListener,
            boolean needRecreateAfterParamChanging
    ) {
        super(context, mainActivity, mInflater, parentViewGroup, mController, mOutListener, needRecreateAfterParamChanging);

        // Must run before initViews, because initChannelsNames reads strings through r.
        initObjects();
        initViews();

        boolean isControllerEnableAndGotChannels = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // Called after initViews because it touches the buttons and text views; it always runs
        // once here since curStateEnable is still null.
        onControllerStateChanged(isControllerEnableAndGotChannels);

        if(isControllerEnableAndGotChannels) {
            // Wraps this controller's own channel list in the same map shape the live callback
            // receives, so initial values are drawn through the same path as later updates.
            Map<ControllerIdentifier, ArrayList<Channel>> controllerChannelsMap = new HashMap<>();
            controllerChannelsMap.put(mControllerIdentifier, mController.getChannels());
            onChannelStateChanged(controllerChannelsMap);
        }
    }

    private void initViews() {
        Controller actualController = getControllerWithActualData();

        mainView = inflater.inflate(R.layout.controlling_view_meter_dds238_4w, parentViewGroup, false);
        // The layout is inflated without attaching and then added to this view explicitly.
        addView(mainView);

        butChOutOn = mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_out_on);
        butChOutOff = mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_out_off);

        // Contactor mode holds when output channel 0 is not impulse. The Off button's visibility
        // set here is later read by the On click listener to choose between sending 1 and
        // toggling.
        boolean isContactorControl = (actualController != null) && !actualController.getChannel(0).getIsImpulse();
        butChOutOff.setVisibility(isContactorControl ? View.VISIBLE : View.GONE);

        countdownOut = mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_out_on_channel_value_countdown);

        tvCurPowerValue = mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_power_current_value);
        tvVoltageValue = mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_voltage_value);
        tvAmperageValue = mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_amperage_value);
        tvTotalPowerValue = mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_power_total_value);

        butTotalPowerSettings = mainView.findViewById(R.id.iv_meter_dds238_4w_total_power_settings);
        butChart = mainView.findViewById(R.id.iv_meter_dds238_4w_chart);

        rlInChannelsContainer = mainView.findViewById(R.id.rl_meter_dds238_4w_in_channels_container);

        // Both fields point to the same view. The total power settings dialog is opened by
        // clicking this value, not butTotalPowerSettings, which only has its enabled state
        // changed.
        mButInitValueSum = mSumValue = mainView.findViewById(R.id.control_meter_dds238_4w_sumenergy_value);

        setViewListeners();
        initChannelsNames();
        initChannelsCommandsTitles();
    }

    private void initObjects() {
        r = getContext().getResources();
        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;
    }

    /**
     * applies actual channels names (including new actual names)
     */
    private void initChannelsNames() {
        // Any exception while resolving the name is logged, and the title keeps whatever text the
        // layout gives it.
        try {
            Controller actualController = getControllerWithActualData();
            Channel channelOut0 = (actualController == null)
                    ? null
                    : ChannelsHelper.getChannelByNumb(actualController.getChannels(), 0);

            String nameCh0 = (channelOut0 == null)
                    ? r.getString(R.string.controllers_channel_out)
                    : channelOut0.getName();

            // An empty stored name falls back to the generic output title, as a missing controller
            // or channel does.
            if (nameCh0.equals("")) {
                nameCh0 = r.getString(R.string.controllers_channel_out);
            }

            TextView txtName = mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_out_title);

            txtName.setText(nameCh0);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }
    }

    /**
     * loads and applies this controller's channels command titles (including new actual titles)
     */
    public void initChannelsCommandsTitles() {
        // Command aliases are looked up per channel key within the active system. With no
        // controller the key list is empty, so no titles change and the layout defaults remain.
        String domain = ControllersSystemsManager.getInstance().getActiveSystemKey();

        Controller actualController = getControllerWithActualData();

        ArrayList<String> channelsKeys = (actualController == null)
                ? new ArrayList<>()
                : ChannelsHelper.getChannelsKeys(actualController, actualController.getChannels());

        Map<String, Set<ChannelCommand_v2>> channelsCommandsMapByChannel =
                ChannelCommandsManager.getInstance().getCommandsOfChannels(domain, channelsKeys);

        for (String ckey : channelsCommandsMapByChannel.keySet()) {
            Set<ChannelCommand_v2> channelCommands = channelsCommandsMapByChannel.get(ckey);

            if (channelCommands != null) {
                setCommandName(ckey, channelCommands);
            }
        }
    }

    /**
     * set command names for each command of each channel
     * (it is only set as TextView text)
     */
    private void setCommandName(String channelKey, Set<ChannelCommand_v2> commands) {

        if (commands.size() == 0) {
            return;
        }

        Controller actualController = getControllerWithActualData();
        Channel channel = (actualController == null)
                ? null
                : ChannelsHelper.getChannelByKey(actualController.getChannels(), channelKey);

        if (channel == null) {
            return;
        }

        // Only output channel 0 has command buttons; commands of other channels are ignored.
        int nchannel = channel.getNumber();

        if (nchannel == 0) {
            setCommandsNameForOutChannel(commands);
        }
    }

    /**
     * applies titles of the On and Off commands of the OUT channel
     */
    private void setCommandsNameForOutChannel(Set<ChannelCommand_v2> commands) {
        ChannelCommand_v2 cmd = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
        // The command's alias becomes the button title when a command of that type exists;
        // otherwise the default On or Off string is used.
        String onName = (cmd == null) ? AppCore.getContext().getString(R.string.controllers_but_on) : cmd.getAlias();

        cmd = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
        String offName = (cmd == null) ? AppCore.getContext().getString(R.string.controllers_but_off) : cmd.getAlias();

        ((TextView) mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_out_on_channel_title)).setText(onName);
        ((TextView) mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_out_off)).setText(offName);
    }


    // ****** for Sum_Counter values ***********

    private TextView mSumValue;
    private View mButInitValueSum;

    private void setStateSum_Counter(int inValue) {
        // Receiving a channel 6 value re-enables the sum view even if it was disabled by
        // onControllerStateChanged.
        mButInitValueSum.setEnabled(true);
        mSumValue.setVisibility(VISIBLE);
        // Formats the raw counter with divisor 1000 and three decimals, then appends the kWh unit;
        // the dialog sends this channel its value in the same thousandths format.
        String value = ChannelsHelper.convertChannelValueToStringForAnalogChannel(inValue, 1000.0F, 3) + " " + AppCore.getContext().getString(R.string.mea_volume_kWh);
        mSumValue.setText(value);
    }

    // ******* setup view *********

    private void setViewListeners() {
        setChOut1ButtonsListeners();
        setSettingsOfTotalPowerOnClickListener();
        setChartOnClickListener();
    }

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
                // Contactor mode keeps this 1; only impulse mode replaces it below.
                int value = 1;

                boolean contactorControl = (butChOutOff.getVisibility() == View.VISIBLE);

                // for contactor control always send value = 1, otherwise toggle the current state
                if (!contactorControl) {
                    // Reads the latest channel value from the manager rather than the displayed
                    // state. If the controller or channel is missing, nothing is sent.
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

                    if (controller == null) {
                        return;
                    }

                    Channel channelOut = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
                    if (channelOut == null) {
                        return;
                    }

                    int curChOutOn = ChannelsHelper.getChannelValueAsInteger(channelOut);

                    // Impulse mode toggles: a current value of 0 sends 1, and any nonzero value
                    // (including one with countdown bits set) sends 0.
                    value = (curChOutOn == 0) ? 1 : 0;
                }

                outListener.onChannelValueChanged(mControllerIdentifier, 0, value);
            }
        });
    }

    private void setChOut1OnOnLongClickListener() {
        butChOutOn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the regular click handler does not
                // also send a value.
                trySendChannelValueCountdownTimer(0);
                return true;
            }
        });
    }

    private void setChOutOffOnClickListener() {
        butChOutOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                // Off always sends 0 to channel 0, whatever the current state.
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
            }
        });
    }

    private void setSettingsOfTotalPowerOnClickListener() {
        mButInitValueSum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                showTotalPowerSettings();
            }
        });
    }

    private void setChartOnClickListener() {
        butChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                onClickChart();
            }
        });
    }

    private void onClickChart() {
        try {
            if (outListener != null) {
                outListener.onClickChart(mControllerIdentifier);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickChart() Exception = " + e);
        }
    }


    // For edit text to enter total power, etc.
    private EditText etInitTotalPowerValue;

    /**
     * Shows the soft keyboard for the given view
     *
     * @param v -target view
     */
    private void showSoftKeyboard(View v) {
        // If no input method service is available, the keyboard is simply not shown.
        InputMethodManager imm = (InputMethodManager) AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * One listener instance is shared by every dialog opened. It vibrates and raises the keyboard
     * only when focus is gained.
     */
    private View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                VibrateHelper.vibrateIfNecessary();
                showSoftKeyboard(v);
            }
        }
    };

    private void showTotalPowerSettings() {
        // A new dialog and edit field are built on each open. The field reference is kept in a
        // member so the show and apply listeners can reach it.
        AlertDialog.Builder builderBilldatePeriod = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        View view = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        etInitTotalPowerValue = (EditText) view.findViewById(R.id.et_relay_sonoff_counter_init_value);

        // Starts at "0" with the cursor at the end. Select-all on focus then lets the first
        // keystroke replace the zero.
        etInitTotalPowerValue.setText("0");
        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length());
        etInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        etInitTotalPowerValue.setSelectAllOnFocus(true);
        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        view.findViewById(R.id.but_relay_sonoff_counter_apply_init_value).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Converts the typed kWh text to an integer in thousandths and sends it to channel
                // 6. The field is then released and the dialog closed.
                int sendValue = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);
                applyNewInitValue(sendValue);
                etInitTotalPowerValue = null;
                adCounterSettings.dismiss();
            }
        });
        builderBilldatePeriod.setView(view);

        adCounterSettings = builderBilldatePeriod.create();

        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Requesting focus once the dialog is visible fires etFocusChangeListener, which
                // opens the soft keyboard.
                etInitTotalPowerValue.requestFocus();
            }
        });

        adCounterSettings.show();
    }

    private AlertDialog adCounterSettings;

    /**
     * sends the new init value to channel 6
     *
     * @param sendValue - in Counter Value format (will be send to controller (Wh))
     */
    private void applyNewInitValue(int sendValue) {
        // Channel 6 is the same channel whose value setStateSum_Counter displays.
        outListener.onChannelValueChanged(mControllerIdentifier, 6, sendValue);
    }

    private TextWatcher createAllowZeroTextWatcher() {
        return new TextWatcher() {

            // Last text accepted by this watcher; a rejected edit is rolled back to it.
            private String lastValid = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty field is allowed, so the user can clear it and type a new number; it
                // also resets the rollback target.
                if (s.length() == 0) {
                    lastValid = "";
                    return;
                }

                // Clears the rollback target for a lone zero. If "0" then passes the checks below,
                // lastValid is set again to "0".
                if (s.toString().equals("0")) {
                    lastValid = "";
                }

                // Text must parse within range and pass the three-decimal check. For example,
                // "1000000" exceeds 999999.999 and is reverted to the previous valid text.
                if (isInitValueOfTotalPowerCorrect(s.toString()) && StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(s.toString())) {
                    lastValid = s.toString().substring(0, s.length());
                } else {
                    // This replace re-enters afterTextChanged with lastValid, which is either
                    // empty (returns at once) or previously accepted, so the recursion ends after
                    // one pass.
                    s.replace(0, s.length(), lastValid);
                }
            }
        };
    }

    /**
     * check start of Counter value for validity
     *
     * @param valStr - string with value from start dialog
     * @return - correct/ incorrect
     */
    public static boolean isInitValueOfTotalPowerCorrect(String valStr) {
        // Any parse failure, such as "-", "." or letters, leaves the result false. The accepted
        // range is 0 to TOTAL_POWER_MAX_VALUE, both ends included.
        boolean res = false;
        try {
            double val = Double.valueOf(valStr);
            res = (val >= 0 && val <= TOTAL_POWER_MAX_VALUE);
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * @param et - edit text view containing Counter Init value
     * @return - value (Wh)
     */
    private int getValueFromEditTextOfInitValueOfTotalPower(EditText et) {

        // A null field, an empty string, a lone "0" or a lone "." all yield 0 without calling the
        // string helper.
        if (et == null) {
            return 0;
        }

        String valueString = et.getText().toString();

        if (valueString.equals("") || valueString.equals("0") || valueString.equals(".")) {
            return 0;
        }

        // The value is scaled by 1000 as a string, producing the integer form the controller
        // expects on channel 6.
        String strWithoutPoint = StringHelper.multiplyStringValue1000(valueString);

        int res = 0;

        try {
            // If the scaled string does not parse as an int, the failure is logged and 0 is
            // returned, so 0 would be sent.
            res = Integer.valueOf(strWithoutPoint);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower() Exception = " + e);
        }

        return res;
    }

    // **************************** methods of superclass [ControllingView] ***************************************************************************************************

    @Override
    public void onControllerStateChanged(boolean newState) {
        // Repeating the current state does nothing, so views are restyled only on a real change.
        if (curStateEnable != null && curStateEnable == newState) {
            return;
        }

        curStateEnable = newState;

        butChOutOn.setEnabled(newState);
        butChOutOff.setEnabled(newState);
        butTotalPowerSettings.setEnabled(newState);
        butChart.setEnabled(newState);

        // The input area background and current power color follow the state; voltage and amperage
        // keep their colors.
        int bgInChannelResId = newState ? inChannelBgInactive : inChannelBgDisable;
        rlInChannelsContainer.setBackgroundResource(bgInChannelResId);

        int textColor = newState ? textColorActive : textColorDisable;
        tvCurPowerValue.setTextColor(textColor);

        // On disable every reading is replaced by the placeholder, except total power, which shows
        // "---". Values are not restored on enable; they wait for the next channel update.
        if (!newState) {
            tvCurPowerValue.setText(IN_CHANNEL_DISABLE_STATE);
            tvTotalPowerValue.setText("---");
            tvVoltageValue.setText(IN_CHANNEL_DISABLE_STATE);
            tvAmperageValue.setText(IN_CHANNEL_DISABLE_STATE);
        }
        mButInitValueSum.setEnabled(newState);
        if (!newState) {
            mSumValue.setText(IN_CHANNEL_DISABLE_STATE);
        }
    }

    // for monitoring States

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsStates) {
        // Updates are dropped while the controller is inactive, and only this controller's entry
        // in the map is used.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) {
            return;
        }

        ArrayList<Channel> channelList = channelsStates.get(mControllerIdentifier);

        if (channelList != null && channelList.size() != 0) {
            // Marks the state enabled without restyling, so a following
            // onControllerStateChanged(true) returns early. The per-channel setters re-enable
            // their own controls instead.
            curStateEnable = true;
            setChannelsState(channelList);
        }
    }

    private void setChannelsState(ArrayList<Channel> channels) {

        // Channels are applied in list order; each is routed by its number in setChannelState.
        for (Channel channel : channels) {
            setChannelState(channel);
        }
        // always enable the "chart" button when a state is received
        butChart.setEnabled(true);
    }

    /**
     * Parameter, time and channel-group callbacks are accepted and ignored by this view.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsStates) {
    }

    private void setChannelState(Channel cha) {
        int chaNumber = cha.getNumber();
        // Each reading is taken as an integer. Channels numbered 5 or above 6 match no case and
        // are ignored.
        int chaValue = ChannelsHelper.getChannelValueAsInteger(cha);

        switch (chaNumber) {
            case 0:
                setStateOutChannel(chaValue);
                break;
            case 1:
                // A channel 1 reading restores the active input background that a disable
                // replaced.
                rlInChannelsContainer.setBackgroundResource(inChannelBgInactive);
                setStateCurPowerChannel(chaValue);
                break;
            case 2:
                setStateVoltageChannel(chaValue);
                break;
            case 3:
                setStateAmperageChannel(chaValue);
                break;
            case 4:
                setStateTotalPowerChannel(chaValue);
                break;
            case 6:
                setStateSum_Counter(chaValue);
                break;
        }
    }

    private void setStateOutChannel(int outValue) {
        setStateOutChannel_WithoutDailyAverage(outValue);
    }

    private void setStateOutChannel_DailyAverage(int outValue) {
    }

    private void setStateOutChannel_WithoutDailyAverage(int outValue) {

        // Any output reading re-enables both buttons, regardless of curStateEnable.
        butChOutOn.setEnabled(true);
        butChOutOff.setEnabled(true);

        boolean isChOutOn = false;

        // bit 0x8000 marks a countdown timer, bit 0x4000 is set when the output is off
        boolean isCounterSet = (outValue & 0x8000) != 0;
        // With the countdown bit, on means bit 0x4000 is clear. For example, 0x800A is on with the
        // countdown shown, while 0xC00A is off with the countdown shown.
        if (isCounterSet) {
            isChOutOn = (outValue & 0x4000) == 0;
            countdownOut.setVisibility(View.VISIBLE);
            countdownOut.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(outValue));
        } else {
            // Without the countdown bit, any nonzero value counts as on and the countdown is
            // hidden.
            isChOutOn = (outValue != 0);
            countdownOut.setVisibility(View.GONE);
        }

        // The two buttons always show opposite activated states.
        butChOutOn.setActivated(isChOutOn);
        butChOutOff.setActivated(!isChOutOn);
    }

    private void setStateCurPowerChannel(int inValue) {
        // The raw reading is formatted by a helper for values scaled by 10, and the text is
        // recolored active in case a disable had greyed it.
        tvCurPowerValue.setText(StringHelper.getValueAsStringOfIntDivided10(inValue));

        int textColor = textColorActive;
        tvCurPowerValue.setTextColor(textColor);
    }

    private void setStateTotalPowerChannel(int inValue) {
        butTotalPowerSettings.setEnabled(true);
        // A negative total shows the placeholder; otherwise the long-valued helper formats it with
        // the divide-by-10 scale.
        String tPowerValueString = (inValue < 0) ? IN_CHANNEL_DISABLE_STATE : StringHelper.getValueAsStringOfLongDivided10(inValue);
        tvTotalPowerValue.setText(tPowerValueString);
    }

    private void setStateVoltageChannel(int inValue) {
        // Voltage and amperage both use the divide-by-100 formatter.
        tvVoltageValue.setText(StringHelper.getValueAsStringOfIntDivided100(inValue));
    }

    private void setStateAmperageChannel(int inValue) {
        tvAmperageValue.setText(StringHelper.getValueAsStringOfIntDivided100(inValue));
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllerOnSystemTime) {
    }

    @Override
    public void addChannelsGroups(Collection<String> groupsStr) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> groupsStr) {
    }
}
