/*
 * Shows the live readings of one metering controller and lets the user switch its output and set
 * its energy counter. The constructor calls initObjects and then initViews, which inflate the
 * layout and fill in titles from the controller's data. After that it pushes the current state
 * through onControllerStateChanged and onChannelStateChanged. Channel updates are routed by
 * channel number in setChannelState to per-channel setters. Output and counter changes go back
 * through outListener as (controller, channel number, value) calls. The counter dialog keeps its
 * EditText in a field that its listeners share.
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

public class MeterDDS238_4WControllingView extends ControllingView {
    private final static String TAG = "1m_cMeterDDS238_4WControllingView";
    private final static String TAG_LOG = "cMeterDDS238_4WControllingView ";
    /**
     * Resolved once, when the class loads, through AppCore.getContext(), so the application
     * context must already be set before this class is first used.
     */
    private final static String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.sensor_absent_value);
    /**
     * Inclusive upper bound for the counter start value typed in the dialog. Scaled by 1000 it is
     * 999,999,999, which still fits below Integer.MAX_VALUE (2,147,483,647) when the dialog parses
     * it as an int.
     */
    private final static double TOTAL_POWER_MAX_VALUE = 999999.999;

    private View mainView;
    private View butChOutOn;
    private View butChOutOff;
    private View butChart;
    /**
     * Holds the same TextView as mSumValue (both are assigned at once in initViews), so enabling
     * or clicking this field acts on the counter text itself.
     */
    private View mButInitValueSum;
    private TextView tvCurPowerValue;
    private TextView tvTotalPowerValue;
    private View butTotalPowerSettings;
    private TextView tvVoltageValue;
    private TextView tvAmperageValue;
    private TextView mSumValue;
    private TextView countdownOut;

    private int inChannelBgInactive;
    private int inChannelBgDisable;
    private int textColorActive;
    private int textColorDisable;
    private RelativeLayout rlInChannelsContainer;

    private Resources resources;
    /**
     * Last state applied by onControllerStateChanged. Null means nothing has been applied yet, so
     * the first call always runs.
     */
    private Boolean curStateEnable = null;

    private EditText etInitTotalPowerValue;
    private AlertDialog adCounterSettings;

    public MeterDDS238_4WControllingView(Context context, MainActivity mainActivity,
                                         LayoutInflater inflater, ViewGroup parentViewGroup,
                                         Controller controllerModel, IDirectControlListener outListener, final boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, parentViewGroup, controllerModel, outListener, needRecreateAfterParamChanging);

        // initObjects must run first, because initViews reads the resources field and the drawable
        // ids it sets. Both must finish before the state calls below touch the views.
        initObjects();
        initViews();

        // Applies the enabled or disabled look once. If the controller already has channels, it
        // wraps them in a single-entry map keyed by this view's identifier and reuses the normal
        // channel-update path.
        boolean enable = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(enable);
        if(enable) {
            Map<ControllerIdentifier, ArrayList<Channel>> channelsGot = new HashMap<>();
            channelsGot.put(mControllerIdentifier, controllerModel.getChannels());
            onChannelStateChanged(channelsGot);
        }
    }

    @Override
    public void onControllerStateChanged(boolean state) {
        // Skips repeated calls with the same state, so the placeholder texts are not rewritten on
        // every notification.
        if((curStateEnable != null) && (curStateEnable == state)) {
            return;
        }

        curStateEnable = state;

        butChOutOn.setEnabled(state);
        butChOutOff.setEnabled(state);
        butTotalPowerSettings.setEnabled(state);
        butChart.setEnabled(state);

        rlInChannelsContainer.setBackgroundResource(state ? inChannelBgInactive : inChannelBgDisable);
        tvCurPowerValue.setTextColor(state ? textColorActive : textColorDisable);
        if(!state) {
            tvCurPowerValue.setText(IN_CHANNEL_DISABLE_STATE);
            // Total power gets a literal dash placeholder, while the other readings use the shared
            // absent-value string.
            tvTotalPowerValue.setText("---");
            tvVoltageValue.setText(IN_CHANNEL_DISABLE_STATE);
            tvAmperageValue.setText(IN_CHANNEL_DISABLE_STATE);
        }

        mButInitValueSum.setEnabled(state);
        if(!state) mSumValue.setText(IN_CHANNEL_DISABLE_STATE);
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsChanged) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsChanged) {

        // Updates are dropped while the controller is inactive, so disabled placeholders are not
        // overwritten by stale channel data.
        if(!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) return;

        ArrayList<Channel> channels = channelsChanged.get(mControllerIdentifier);

        if((channels == null) || (channels.size() == 0)) return;

        // Marks the view enabled without going through onControllerStateChanged. A later
        // onControllerStateChanged(true) is then ignored, because the per-channel setters below
        // have already enabled their own controls.
        curStateEnable = true;

        setChannelsState(channels);
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> receivedTimeFromControllers) {

    }

    @Override
    public void addChannelsGroups(Collection<String> groups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {

    }

    private void initObjects() {
        //objects
        resources = getContext().getResources();

        // Colors are resolved against the application context, while the resources field comes
        // from this view's context.
        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;
    }

    private void initViews() {
        //получаем контроллер, чтобы посмотреть, импульсный ли канал out
        Controller controller = getControllerWithActualData();

        // Inflates with attachToRoot false and then adds the result to this view, so mainView is
        // the inflated root and not the parent group.
        addView(mainView = inflater.inflate(R.layout.controlling_view_meter_dds238_4w, parentViewGroup, false));

        butChOutOn = mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_out_on);
        butChOutOff = mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_out_off);
        // With no controller data the output is treated as impulse. The separate OFF button is
        // then hidden, and the ON button's click handler switches to toggle mode.
        boolean ch0IsImpulse = (controller == null) || controller.getChannel(0).getIsImpulse();
        int viewVisibility = ch0IsImpulse ? View.GONE : View.VISIBLE;
        butChOutOff.setVisibility(viewVisibility);

        countdownOut = (TextView) mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_out_on_channel_value_countdown);

        tvCurPowerValue = (TextView) mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_power_current_value);
        tvVoltageValue = (TextView) mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_voltage_value);
        tvAmperageValue = (TextView) mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_amperage_value);
        tvTotalPowerValue = (TextView) mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_power_total_value);
        butTotalPowerSettings = mainView.findViewById(R.id.iv_meter_dds238_4w_total_power_settings);
        butChart = mainView.findViewById(R.id.iv_meter_dds238_4w_chart);
        rlInChannelsContainer = (RelativeLayout) mainView.findViewById(R.id.rl_meter_dds238_4w_in_channels_container);
        mButInitValueSum = mSumValue = (TextView) mainView.findViewById(R.id.control_meter_dds238_4w_sumenergy_value);

        //set Listeners
        setViewListeners();
        //init channels names
        initChannelsNames();
        //init channels commands titles
        initChannelsCommandsTitles();
    }

    private void initChannelsNames() {
        try {
            // Falls back to the default output title when the controller, channel 0 or its name is
            // missing or empty. Any exception is only logged, leaving the layout's own title in
            // place.
            Controller controller = getControllerWithActualData();
            Channel channelOut = (controller == null) ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            String channelOutName = (channelOut == null)
                    ? resources.getString(R.string.controllers_channel_out)
                    : channelOut.getName();
            if (channelOutName.equals("")) {
                channelOutName = resources.getString(R.string.controllers_channel_out);
            }
            TextView tvChannelOutName = (TextView) mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_out_title);
            tvChannelOutName.setText(channelOutName);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }
    }

    /**
     * Looks up the configured commands of all this controller's channels for the active system.
     * Each non-null set is passed on, so labels can be replaced by user aliases. With no
     * controller, an empty key list is queried.
     */
    public void initChannelsCommandsTitles() {
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        Controller controller = getControllerWithActualData();
        ArrayList<String> channelKeys = controller == null ? new ArrayList<String>() :
                ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
        Map<String, Set<ChannelCommand_v2>> channelsCommands =
                ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, channelKeys);
        for(String channelKey : channelsCommands.keySet()) {
            Set<ChannelCommand_v2> commands = channelsCommands.get(channelKey);
            if(commands == null) continue;
            setCommandName(channelKey, commands);
        }
    }

    /**
     * Only channel 0 has command labels here. Empty sets or keys that match no channel leave the
     * current button texts as they are.
     */
    private void setCommandName(String channelKey, Set<ChannelCommand_v2> commands) {
        if(commands.size() == 0) return;
        Controller controller = getControllerWithActualData();
        Channel channel = controller == null ? null :
                ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if(channel == null) return;

        int channelNumb = channel.getNumber();
        if(channelNumb == 0) {
            setCommandsNameForOutChannel(commands);
        }
    }

    //устанавливаем названия комманд для канала OUT
    private void setCommandsNameForOutChannel(Set<ChannelCommand_v2> commands) {
        // Each button falls back to the stock on or off string when no command of that type is
        // configured, so the two labels are resolved independently.
        ChannelCommand_v2 command_on = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
        String command_on_name = command_on == null ?
                AppCore.getContext().getString(R.string.controllers_but_on) :
                command_on.getAlias();
        ChannelCommand_v2 command_off = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
        String command_off_name = command_off == null ?
                AppCore.getContext().getString(R.string.controllers_but_off) :
                command_off.getAlias();


        // The ON label lives in a child title view, while the OFF button is itself the TextView
        // whose text is replaced.
        TextView butOn = (TextView) mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_out_on_channel_title);
        butOn.setText(command_on_name);
        TextView butOff = (TextView) mainView.findViewById(R.id.direct_control_meter_dds238_4w_ch_out_off);
        butOff.setText(command_off_name);
    }

    //6
    private void setStateSum_Counter(int value_totalpower) {
        // Makes the counter visible and clickable again after a disabled state. The raw value is
        // passed with a divisor of 1000 and 3 digits, the same scale the dialog uses when it sends
        // a new start value.
        mSumValue.setVisibility(View.VISIBLE);
        mButInitValueSum.setEnabled(true);
        String stateDisable = ChannelsHelper.convertChannelValueToStringForAnalogChannel(value_totalpower, 1000.0F, 3) + " " +
                AppCore.getContext().getString(R.string.mea_volume_kWh);
        mSumValue.setText(stateDisable);
    }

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
            public void onClick(View v) {
                vibrateIfNecessary();

                // Defaults to switching on. Toggling is used only when the OFF button is hidden,
                // i.e. for an impulse output or unknown controller data.
                int newStatusOfOutChannel = 1;

                //если есть отдельная кнопка выключения, просто включаем канал, иначе переключаем его состояние
                if(butChOutOff.getVisibility() == View.VISIBLE) {
                    newStatusOfOutChannel = 1;
                }
                else {
                    // Reads the current channel value from ControllersManager at click time rather
                    // than from the last displayed state. If the controller or channel is missing,
                    // nothing is sent.
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if(controller == null) return;
                    Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
                    if(channel == null) return;
                    int curChannelValue = ChannelsHelper.getChannelValueAsInteger(channel);
                    // Any nonzero value counts as on, including one with the countdown flag set,
                    // so, for example, 0x8000 sends 0.
                    newStatusOfOutChannel = (curChannelValue == 0) ? 1 : 0;
                }

                outListener.onChannelValueChanged(mControllerIdentifier, 0, newStatusOfOutChannel);
            }
        });
    }

    private void setChOut1OnOnLongClickListener() {
        butChOutOn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Delegates to the base class's countdown timer for channel 0. Returning true
                // consumes the long press, so onClick does not also fire.
                trySendChannelValueCountdownTimer(0);
                return true;
            }
        });
    }

    private void setChOutOffOnClickListener() {
        butChOutOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Always sends 0, whatever the current state, so repeated presses are harmless.
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
            }
        });
    }


    private void setSettingsOfTotalPowerOnClickListener() {
        // The listener sits on the counter value text (the same view as mSumValue), so tapping the
        // reading opens the start-value dialog.
        mButInitValueSum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            // The chart request is only forwarded. A missing listener does nothing, and any
            // exception it throws is logged rather than propagated.
            if (outListener != null) {
                outListener.onClickChart(mControllerIdentifier);
            }
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickChart() Exception = " + e);
        }
    }


    private void showSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard as a non-explicit request. It is called from the
            // focus listener when the dialog's field gains focus.
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void showTotalPowerSettings() {
        // Builds a new dialog on every call and stores both the field and the dialog in members,
        // so the click and show listeners reach the current instances.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        View dialogView = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);
        etInitTotalPowerValue = (EditText) dialogView.findViewById(R.id.et_relay_sonoff_counter_init_value);
        //инициализируем значение в эдит текст... фиктивное
        etInitTotalPowerValue.setText("0");
        // Places the cursor after the seeded "0". setSelectAllOnFocus then selects the text when
        // the field gains focus, so typing replaces the zero.
        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length());
        etInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        etInitTotalPowerValue.setSelectAllOnFocus(true);
        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        View applyNewValue = dialogView.findViewById(R.id.but_relay_sonoff_counter_apply_init_value);
        applyNewValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                //получаем значение из эдитТекст
                int newValue = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);
                //отсылаем команду
                applyNewInitValue(newValue);
                // Clears the shared field before dismissing, so the next dialog binds a fresh
                // EditText.
                etInitTotalPowerValue = null;
                adCounterSettings.dismiss();
            }
        });
        builder.setView(dialogView);

        adCounterSettings = builder.create();
        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Requesting focus once the dialog is visible triggers etFocusChangeListener,
                // which vibrates and opens the keyboard.
                etInitTotalPowerValue.requestFocus();
            }
        });

        adCounterSettings.show();
    }

    //отправляем команду: записать значение аккумулированной активной энергии в канале 6
    private void applyNewInitValue(int newValue) {

        // Sends the scaled integer to channel 6, the channel that setChannelState displays through
        // setStateSum_Counter.
        outListener.onChannelValueChanged(mControllerIdentifier, 6, newValue);
    }

    private TextWatcher createAllowZeroTextWatcher() {
        return new TextWatcher() {
            // Last text that passed validation, restored whenever an edit is rejected.
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty field is allowed and resets the fallback, so deleting everything is not
                // undone.
                if(s.length() == 0) {
                    previousText = "";
                    return;
                }

                if(s.toString().equals("0")) {
                    previousText = "";
                }

                // Keeps the edit only if it parses within 0..TOTAL_POWER_MAX_VALUE and passes the
                // three-decimal check. For example, typing a digit that makes "999999.999" into
                // "9999999.999" exceeds the bound and reverts.
                if(
                        isInitValueOfTotalPowerCorrect(s.toString()) &&
                        StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(s.toString())
                        )

                {
                    previousText = s.toString().substring(0, s.length());
                }
                else {
                    // Replacing the text fires afterTextChanged again with previousText, which is
                    // empty or already valid, so the recursion stops after one pass.
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }

    /**
     * A parse failure of any kind, such as a lone "." or a minus sign, yields false. "NaN" parses
     * but fails both comparisons, so it is also rejected.
     */
    public static boolean isInitValueOfTotalPowerCorrect(String value) {
        boolean result = false;

        try {
            double dValue = Double.valueOf(value);
            if(dValue >= 0 && dValue <= TOTAL_POWER_MAX_VALUE) {
                result = true;
            }
        }
        catch (Exception e) { }

        return result;
    }

    private int getValueFromEditTextOfInitValueOfTotalPower(EditText et) {
        // A null field, empty text, "0" or a lone "." all send 0 without parsing.
        if(et == null) return 0;
        String stringValue = et.getText().toString();
        if(
                stringValue.equals("") ||
                stringValue.equals("0") ||
                stringValue.equals(".")
                )
        {
            return 0;
        }


        // Scales the decimal text to the integer unit the channel uses. Because the watcher bounds
        // the value at 999999.999, a successful scale stays within int range.
        String stringValueResult = StringHelper.multiplyStringValue1000(stringValue);

        //пытаемся получить int-значение
        int value = 0;
        try {
            // If parsing fails, the error is logged and 0 is returned, so 0 is still sent to the
            // channel.
            value = Integer.valueOf(stringValueResult);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower() Exception = " + e);
        }

        return value;
    }

    private void setChannelsState(ArrayList<Channel> channels) {

        for(Channel channel : channels) {
            setChannelState(channel);
        }

        // The chart button is enabled after every channel update, even if no channel in the list
        // is the power channel.
        butChart.setEnabled(true);
    }

    private void setChannelState(Channel channel) {
        int channelNumb = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
        // Channel 5, and any number not listed, is ignored. The cases can come in any order within
        // one update.
        switch (channelNumb) {
            case 0: {

                //0 - канал OUT
                setStateOutChannel(channelValue);
                break;
            }
            case 1: {
                //1 - канал current_power
                rlInChannelsContainer.setBackgroundResource(inChannelBgInactive);
                setStateCurPowerChannel(channelValue);
                break;
            }
            case 4: {
                //4 - канал total_power
                setStateTotalPowerChannel(channelValue);
                break;
            }
            case 2: {
                //2 - канал_напряжения
                setStateVoltageChannel(channelValue);
                break;
            }
            case 3: {

                //3 - канал тока
                setStateAmperageChannel(channelValue);
                break;
            }
            case 6: {

                //6 - counter
                setStateSum_Counter(channelValue);
                break;
            }
            default: {

                break;
            }
        }

    }

    private void setStateOutChannel(int value) {
        setStateOutChannel_WithoutDailyAverage(value);
    }

    private void setStateOutChannel_DailyAverage(int value) {

    }

    private void setStateOutChannel_WithoutDailyAverage(int value) {
        // Both buttons are re-enabled by any output update, independently of
        // onControllerStateChanged.
        butChOutOn.setEnabled(true);
        butChOutOff.setEnabled(true);

        boolean activeButtonON = false;
        //0x8000 - запущен таймер обратного отсчета, 0x4000 - таймер на выключение
        if((value & 0x8000) != 0) {
            // Example: 0xC000 has both flags set, so ON is shown inactive and OFF active while the
            // countdown text is visible. 0x8000 alone shows ON active.
            activeButtonON = (value & 0x4000) == 0;
            //включена или выключена
            countdownOut.setVisibility(View.VISIBLE);
            countdownOut.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
        }
        else {
            // Without a running countdown, any nonzero value counts as on.
            activeButtonON = value != 0;
            countdownOut.setVisibility(View.GONE);
        }

        butChOutOn.setActivated(activeButtonON);

        // Exactly one of the two buttons is activated at a time.
        butChOutOff.setActivated(!activeButtonON);
    }

    private void setStateCurPowerChannel(int value) {
        // Current power is shown as the raw integer with no scaling, and its color is reset to
        // active after a disabled state.
        tvCurPowerValue.setText(String.valueOf(value));
        tvCurPowerValue.setTextColor(textColorActive);
    }

    private void setStateTotalPowerChannel(int value) {
        butTotalPowerSettings.setEnabled(true);
        // A negative value shows the absent marker. Otherwise the value is formatted by the
        // divide-by-1000 helper.
        String stateDisable = value < 0 ? IN_CHANNEL_DISABLE_STATE :
                StringHelper.getValueAsStringOfLongDivided1000(value);
        tvTotalPowerValue.setText(stateDisable);
    }

    private void setStateVoltageChannel(int value) {
        // Formatted by the divide-by-10 helper, unlike amperage, which uses the divide-by-100
        // helper.
        tvVoltageValue.setText(StringHelper.getValueAsStringOfIntDivided10(value));
    }

    private void setStateAmperageChannel(int value) {
        tvAmperageValue.setText(StringHelper.getValueAsStringOfIntDivided100(value));
    }

    /**
     * Created as a field so that each new dialog's EditText can share one listener. It acts only
     * when focus is gained, so losing focus leaves the keyboard state alone.
     */
    private View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                // Calls VibrateHelper directly rather than the base class's vibrateIfNecessary
                // used by the button handlers.
                VibrateHelper.vibrateIfNecessary();
                //показываем клавиатуру
                showSoftKeyboard(v);
            }
        }
    };
}
