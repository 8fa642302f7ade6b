/*
 * Shows and drives one controller on a single screen: a switchable output channel, power, voltage,
 * current and total-energy readings with their configured limits, and up to three sensor readings.
 * The constructor builds colours and the helper first (initObjects), then inflates and wires the
 * views (initViews), then pushes the current controller state and channels through the same
 * callbacks that later live updates use. Incoming channel values go through setChannelState, which
 * routes each channel number to its own setter. Parameter maps go through setLimits. Button
 * presses and the total-energy dialog report new values back through
 * outListener.onChannelValueChanged rather than changing the controller directly.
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
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EnergyFilter1mControllingView extends ControllingView {


    private static final String TAG = "1m_c" + EnergyFilter1mControllingView.class.getSimpleName();
    /**
     * Prefix for every MivoLinLogWriter entry written by this view.
     */
    private static final String TAG_LOG = "c" + EnergyFilter1mControllingView.class.getSimpleName() + " ";

    /**
     * The order matters: initViews reads colours, resources and energyMonitorHelper that
     * initObjects sets. onControllerStateChanged dereferences the sensor views that initViews
     * assigns last. Because curStateEnable is still null here, this first onControllerStateChanged
     * call always applies its full enable/disable styling.
     */
    public EnergyFilter1mControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, IDirectControlListener outListener, boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
        initObjects();
        initViews();

        boolean isControllerActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(isControllerActive);
        // Only an active controller that already has channels gets its current channel values
        // replayed. They are wrapped in a one-entry map keyed by this view's own identifier, so
        // onChannelStateChanged finds them under mControllerIdentifier.
        if (isControllerActive) {
            Map<ControllerIdentifier, ArrayList<Channel>> map = new HashMap<>();
            map.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(map);
        }
    }

    /**
     * Colour ints resolved once in initViews' prerequisite initObjects: accent for live power, the
     * disabled colour for inactive text, and the theme's main colour for sensor text.
     */
    private int textColorActive;
    private int textColorDisable;
    private int textColorMain;

    /**
     * Drawable resource ids, not colours; they are passed to setBackgroundResource on the
     * input-values container.
     */
    private int inChannelBgDisable;
    private int inChannelBgInactive;

    private Resources r;

    /**
     * Root of the inflated layout; every findViewById in this class searches from it, so it must
     * exist before any setter or limit method runs.
     */
    private View mainView;

    // относятся к OUT-каналу
    private View butChOutOn;
    private View butChOutOff;
    /**
     * Shown only while the output channel value carries the countdown flag checked in
     * setStateOutChannel.
     */
    private TextView countdownOut;

    // относятся к IN-каналам
    private ViewGroup rlInChannelsContainer;

    private TextView tvCurPowerValue;
    private TextView tvVoltageValue;
    private TextView tvAmperageValue;
    private TextView tvTotalPowerValue;
    private View butTotalPowerSettings;
    /**
     * Held in fields because the apply-button and onShow callbacks created inside
     * showTotalPowerSettings reach the dialog and its input through them.
     */
    private AlertDialog adCounterSettings;
    private EditText etInitTotalPowerValue;

    private View llSensors;
    private TextView tvSensor1;
    private TextView tvSensor2;
    private TextView tvSensor3;

    // null - состояние контроллера ещё не задано
    // true - контроллер активен
    // false - контроллер неактивен
    private Boolean curStateEnable = null;

    /**
     * Resolved once when the class is loaded, so AppCore must already have a context at that
     * point; shown in the reading fields when the controller is inactive or the total value is
     * negative.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.sensor_absent_value);
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "";
    /**
     * Upper bound used by isInitValueOfTotalPowerCorrect. With three decimals, 999999.999 scaled
     * by a thousand is 999999999, which is still below Integer.MAX_VALUE.
     */
    private static final double TOTAL_POWER_MAX_VALUE = 999999.999;

    /**
     * First energy-monitor helper of the controller, or null when there is none. Every value and
     * limit conversion checks it, so with null the readings and limit labels are simply not
     * filled.
     */
    private EnergyMonitorHelper energyMonitorHelper;

    /**
     * Attached to the total-energy input in the dialog. Gaining focus, including the focus
     * requested in onShow, vibrates if enabled and asks for the soft keyboard.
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

    @Override
    public void onControllerStateChanged(boolean isControllerActive) {
        // Repeated notifications with the same state are ignored. onChannelStateChanged also sets
        // curStateEnable to true, so a later "active" notification after channel data arrived does
        // nothing here.
        if (curStateEnable != null && curStateEnable == isControllerActive) return;
        curStateEnable = isControllerActive;

        butChOutOn.setEnabled(isControllerActive);
        butChOutOff.setEnabled(isControllerActive);

        butTotalPowerSettings.setEnabled(isControllerActive);

        // When the controller becomes active, only colours and enabled flags change. The reading
        // texts keep whatever they showed until setChannelState writes fresh values.
        rlInChannelsContainer.setBackgroundResource(isControllerActive ? inChannelBgInactive : inChannelBgDisable);

        tvCurPowerValue.setTextColor(isControllerActive ? textColorActive : textColorDisable);

        if (!isControllerActive) {
            tvCurPowerValue.setText(IN_CHANNEL_DISABLE_STATE);

            tvTotalPowerValue.setText("---");

            tvVoltageValue.setText(IN_CHANNEL_DISABLE_STATE);
            tvAmperageValue.setText(IN_CHANNEL_DISABLE_STATE);
        }

        // Sensor texts are cleared on deactivation, but llSensors visibility is recomputed only by
        // setVisibilitySensorContainer, not here.
        llSensors.setEnabled(isControllerActive);
        tvSensor1.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvSensor2.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvSensor3.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        if (!isControllerActive) {
            tvSensor1.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvSensor2.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvSensor3.setText(SENSOR_CHANNEL_DISABLE_STATE);
        }
    }

    /**
     * Must run before initViews. setLimits and the channel setters depend on energyMonitorHelper,
     * and the name fallback in initChannelsNames uses r.
     */
    private void initObjects() {
        r = getContext().getResources();

        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        // If the controller exposes several energy-monitor helpers, only the first is used; an
        // empty list leaves the field null.
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(getControllerWithActualData());
        energyMonitorHelper = (energyMonitorHelpers.size() == 0) ? null : energyMonitorHelpers.get(0);
    }

    /**
     * Each step below uses fields set by the previous ones. Listeners need the buttons found
     * first, and the limit methods need mainView. Sensor views are looked up last and are
     * therefore still null until this method ends.
     */
    private void initViews() {

        Controller controller = getControllerWithActualData();

        // Inflated with attachToRoot false and then added to this view itself, so the layout's
        // parameters come from parentViewGroup while this ControllingView owns it.
        mainView = inflater.inflate(R.layout.controlling_view_energy_filter_1m, parentViewGroup, false);
        addView(mainView);

        butChOutOn = mainView.findViewById(R.id.direct_control_energy_filter_1m_ch_out_on);
        butChOutOff = mainView.findViewById(R.id.direct_control_energy_filter_1m_ch_out_off);
        // For an impulse output channel the Off button is hidden. That hidden state is what the On
        // click listener later tests to decide between a plain 1 and a recomputed countdown value.
        // This line expects channel 0 to exist whenever a controller is present.
        butChOutOff.setVisibility((controller != null && controller.getChannel(0).getIsImpulse()) ? View.GONE : View.VISIBLE);
        countdownOut = (TextView) mainView.findViewById(R.id.direct_control_energy_filter_1m_ch_out_on_channel_value_countdown);

        tvCurPowerValue = (TextView) mainView.findViewById(R.id.direct_control_energy_filter_1m_ch_power_current_value);
        tvVoltageValue = (TextView) mainView.findViewById(R.id.direct_control_energy_filter_1m_ch_voltage_value);
        tvAmperageValue = (TextView) mainView.findViewById(R.id.direct_control_energy_filter_1m_ch_amperage_value);
        tvTotalPowerValue = (TextView) mainView.findViewById(R.id.direct_control_energy_filter_1m_ch_power_total_value);
        butTotalPowerSettings = mainView.findViewById(R.id.iv_energy_filter_1m_total_power_settings);

        rlInChannelsContainer = (ViewGroup) mainView.findViewById(R.id.rl_energy_filter_1m_in_channels_container);

        setViewListeners();
        initChannelsNames();
        initChannelsCommandsTitles();
        // Without a controller, the limit labels keep their layout defaults here and are only set
        // once onParamsChanged arrives.
        if (controller != null) {
            setLimits(controller.getParameters());
        }
        initViewsOfSensors();
    }

    /**
     * Uses the name of channel 0, falling back to the generic output label when the channel is
     * missing or its name is empty. Any exception, such as a null name reaching equals, is logged
     * and the title is left as in the layout.
     */
    private void initChannelsNames() {
        try {
            Controller controller = getControllerWithActualData();
            Channel channelOut = (controller == null ) ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);

            String outName = channelOut == null ? r.getString(R.string.controllers_channel_out) : channelOut.getName();

            if (outName.equals("")) {
                outName = r.getString(R.string.controllers_channel_out);
            }

            final TextView tvOutName = (TextView) mainView.findViewById(R.id.direct_control_energy_filter_1m_ch_out_title);

            tvOutName.setText(outName);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }

    }

    /**
     * Looks up the command sets of all this controller's channels in the active system and hands
     * each non-null set to setCommandName. With no controller the key list is empty, so the lookup
     * gets no keys.
     */
    public void initChannelsCommandsTitles() {
        String active_system_key = ControllersSystemsManager.getInstance().getActiveSystemKey();

        Controller controller = getControllerWithActualData();

        ArrayList<String> keys = controller == null ? new ArrayList<String>() : ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
        final Map<String, Set<ChannelCommand_v2>> commands = ChannelCommandsManager.getInstance()
                .getCommandsOfChannels(active_system_key, keys);

        Iterator<String> iterator = commands.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            final Set<ChannelCommand_v2> channelCommands = commands.get(key);
            if (channelCommands != null) setCommandName(key, channelCommands);
        }
    }

    /**
     * Empty sets, keys that no longer match a channel, and channels other than number 0 are
     * ignored. Only the output channel has command buttons in this layout.
     */
    private void setCommandName(String key, Set<ChannelCommand_v2> channelCommands) {
        if (channelCommands.size() == 0) return;

        final Controller controller = getControllerWithActualData();
        final Channel channel = (controller == null) ? null : ChannelsHelper.getChannelByKey(controller.getChannels(), key);

        if (channel == null) return;

        if (channel.getNumber() == 0) {
            setCommandsNameForOutChannel(channelCommands);
        }
    }

    /**
     * Each button shows the alias of the matching OutOn/OutOff command, or the default on/off
     * string when that command type is absent. The two titles are independent, so one button can
     * be renamed while the other keeps its default.
     */
    private void setCommandsNameForOutChannel(Set<ChannelCommand_v2> commands) {

        String titleOn = null;
        ChannelCommand_v2 channelCommandOn = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
        if (channelCommandOn == null) {
            titleOn = AppCore.getContext().getString(R.string.controllers_but_on);
        } else {
            titleOn = channelCommandOn.getAlias();
        }

        String titleOff = null;
        ChannelCommand_v2 channelCommandOff = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
        if (channelCommandOff == null) {
            titleOff = AppCore.getContext().getString(R.string.controllers_but_off);
        } else {
            titleOff = channelCommandOff.getAlias();
        }

        // The same ids as butChOutOn and butChOutOff, cast to TextView. These buttons are
        // therefore expected to be text views in the layout.
        TextView butOn_title = (TextView) mainView.findViewById(R.id.direct_control_energy_filter_1m_ch_out_on);
        TextView butOff_title = (TextView) mainView.findViewById(R.id.direct_control_energy_filter_1m_ch_out_off);

        butOn_title.setText(titleOn);
        butOff_title.setText(titleOff);
    }

    private void setViewListeners() {

        setChOut1ButtonsListeners();

        setSettingsOfTotalPowerOnClickListener();
    }


    /**
     * The Off button has no long-click handler; only On offers the countdown action.
     */
    private void setChOut1ButtonsListeners() {
        setChOutOnOnClickListener();
        setChOutOffOnClickListener();
        setChOutOnOnLongClickListener();
    }

    /**
     * With the Off button visible, On always sends 1 for channel 0. With it hidden (impulse
     * channel), the controller's current channel 0 value is fetched and passed through
     * ChannelsHelper.resetChannelValueCountDown before sending. If the controller or channel
     * cannot be found, nothing is sent.
     */
    private void setChOutOnOnClickListener() {
        butChOutOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();

                int valueToSend = 1;

                if (!(butChOutOff.getVisibility() == View.VISIBLE)) {

                    // Taken from ControllersManager rather than getControllerWithActualData, so it
                    // reflects the manager's current value for this identifier.
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if (controller == null) {
                        return;
                    }
                    Channel channelOut = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);

                    if (channelOut == null) {
                        return ;
                    }

                    valueToSend = ChannelsHelper.getChannelValueAsInteger(channelOut);
                    valueToSend = ChannelsHelper.resetChannelValueCountDown(valueToSend);
                }

                outListener.onChannelValueChanged(mControllerIdentifier, 0, valueToSend);
            }
        });
    }

    /**
     * Returning true consumes the long press, so Android does not also deliver the normal click
     * and send the plain On value.
     */
    private void setChOutOnOnLongClickListener() {
        butChOutOn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Delegates to the inherited countdown-timer flow for channel 0.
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
                // Off always sends 0 for channel 0, regardless of any running countdown.
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
            }
        });
    }

    private void setSettingsOfTotalPowerOnClickListener() {
        butTotalPowerSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                showTotalPowerSettings();
            }
        });
    }

    /**
     * Uses the application context's input method service. A null manager is tolerated and the
     * keyboard is simply not requested.
     */
    private void showSoftKeyboard(View v) {
        final InputMethodManager imm = (InputMethodManager) AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.showSoftInput(
                    v,
                    InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Builds a fresh dialog on every press and overwrites adCounterSettings and
     * etInitTotalPowerValue. The apply button sends the parsed value as the new value of channel 4
     * through applyNewInitValue and then closes the dialog. Closing without apply sends nothing.
     */
    private void showTotalPowerSettings() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        View counterSettings = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        etInitTotalPowerValue = counterSettings.findViewById(R.id.et_relay_sonoff_counter_init_value);
        // Starting from "0" with the cursor at the end, plus select-all on focus, means the first
        // digit typed replaces the zero instead of being appended to it.
        etInitTotalPowerValue.setText("0");
        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length());
        etInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        etInitTotalPowerValue.setSelectAllOnFocus(true);
        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        View applyingInitValue = counterSettings.findViewById(R.id.but_relay_sonoff_counter_apply_init_value);
        applyingInitValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Parsing happens before the field is nulled;
                // getValueFromEditTextOfInitValueOfTotalPower returns 0 if it ever gets a null
                // field.
                int newInitvalue = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);
                applyNewInitValue(newInitvalue);
                etInitTotalPowerValue = null;
                adCounterSettings.dismiss();
            }
        });

        builder.setView(counterSettings);

        adCounterSettings = builder.create();
        // Focus is requested only once the dialog is shown, which triggers etFocusChangeListener
        // and so the soft keyboard.
        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                etInitTotalPowerValue.requestFocus();
            }
        });
        adCounterSettings.show();
    }

    /**
     * Channel 4 is the channel that setStateTotalPowerChannel displays, so the new starting value
     * goes to the same channel the total reading comes from.
     */
    private void applyNewInitValue(int newInitValue) {
        outListener.onChannelValueChanged(mControllerIdentifier, 4, newInitValue);
    }

    /**
     * Keeps the input limited to text that both parses within 0..TOTAL_POWER_MAX_VALUE and passes
     * the three-decimal check, by rolling back to the last accepted text. Example: with "12.345"
     * accepted, typing "6" gives "12.3456". That fails the decimal check, so the text is replaced
     * with "12.345". The replace call re-enters this watcher, which then accepts "12.345" again
     * and stops.
     */
    private TextWatcher createAllowZeroTextWatcher() {
        TextWatcher textWatcher = new TextWatcher() {
            // Last accepted text, per dialog instance, since each dialog creates its own watcher.
            // An empty field resets it, so an invalid first entry after clearing rolls back to
            // empty.
            private String previousText = "";
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {// если пустая строка, то просто пропускаем
                    previousText = "";
                    return;
                }

                if (editable.toString().equals("0")) {
                    previousText = "";
                }
                // остальные случаи
                if (isInitValueOfTotalPowerCorrect(editable.toString())
                        && StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(editable.toString())) {
                    // The substring covers the whole text, so this stores the full accepted
                    // string.
                    previousText = editable.toString().substring(0, editable.length());
                } else {// восстановление предыдущих значений
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };

        return textWatcher;
    }

    /**
     * Any text that Double.valueOf rejects, such as "-" or "abc", makes this return false through
     * the caught exception. A value exactly equal to TOTAL_POWER_MAX_VALUE is still accepted.
     */
    public static boolean isInitValueOfTotalPowerCorrect(String totalPowerValue) {
        try {
            double initPowerValue = Double.valueOf(totalPowerValue);
            if (initPowerValue >= 0 && initPowerValue <= TOTAL_POWER_MAX_VALUE) return true;
        } catch (Exception e) { }
        return false;
    }

    /**
     * Returns the integer form of the entered total that StringHelper.multiplyStringValue1000
     * produces. Empty text, "0", a lone "." and a null field all short-circuit to 0. If the
     * helper's result does not parse as an int, the exception is logged and 0 is returned as well.
     */
    private int getValueFromEditTextOfInitValueOfTotalPower(EditText et) {
        if (et == null) return 0;
        String sInitValue_et = et.getText().toString();
        if (sInitValue_et.equals("") || sInitValue_et.equals("0") || sInitValue_et.equals(".")) return 0;

        // варианты:
        // 5
        // 5.
        // 10.456
        // 12.5
        String initValue_et1000 = StringHelper.multiplyStringValue1000(sInitValue_et);

        try {
            int initValue = Integer.valueOf(initValue_et1000);
            return initValue;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower() Exception = " + e);
        }

        return 0;
    }

    /**
     * Runs at the end of initViews. Assigning the sensor fields here is what makes them safe for
     * onControllerStateChanged in the constructor.
     */
    private void initViewsOfSensors() {

        llSensors = mainView.findViewById(R.id.ll_energy_filter_sensors_container);

        tvSensor1 = (TextView) mainView.findViewById(R.id.direct_control_energy_filter_sensor1);
        tvSensor2 = (TextView) mainView.findViewById(R.id.direct_control_energy_filter_sensor2);
        tvSensor3 = (TextView) mainView.findViewById(R.id.direct_control_energy_filter_sensor3);

        // скрываем блок сенсоров, если тип сенсора 15 (нет сенсоров), и показываем 2-й/3-й сенсор по их количеству
        final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller != null) {
            final ControllersParameter param = ControllersParametersHelper.getModeParam(controller.getParameters());

            // A controller without a mode parameter is treated as sensor type 15, the same as a
            // mode that reports no sensors.
            final byte sensorType = (param == null) ? 15 : ModeSensorHelper.getSensorTypeByValueOfModeParam(param.getValue());
            llSensors.setVisibility((sensorType == 15) ? View.GONE : View.VISIBLE);
            // Extra sensor rows use INVISIBLE rather than GONE, so the remaining rows keep their
            // layout positions.
            tvSensor2.setVisibility(ModeSensorHelper.isMoreThanOneChannelsBySensorType(sensorType) ? View.VISIBLE : View.INVISIBLE);
            tvSensor3.setVisibility(ModeSensorHelper.isMoreThanTwoChannelsBySensorType(sensorType) ? View.VISIBLE : View.INVISIBLE);
        }
        // Runs even when the controller is null and has the final say on llSensors visibility. It
        // can therefore hide the block that the mode check above just showed, for example when all
        // three sensor texts are still empty.
        setVisibilitySensorContainer(controller);
    }

    /**
     * The block is visible only when all four conditions hold: a controller exists, its firmware
     * passes the EnergyFilter1m sensor check, its parameters report a sensor present, and at least
     * one sensor text is non-empty. Called again after every sensor update, so the block appears
     * once the first reading is written.
     */
    private void setVisibilitySensorContainer(Controller controller) {
        final boolean visible = (controller != null
                    && FirmwareHelper.isFirmwareWithSensor_EnergyFilter1m(controller.getFirmwareVersion())
                    && ModeSensorHelper.isSensorPresent(controller.getParameters())
        )
                    && (!tvSensor1.getText().toString().equals("")
                        || !tvSensor2.getText().toString().equals("")
                        || !tvSensor3.getText().toString().equals("")
        );
        llSensors.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addChannelsGroups(Collection<String> keysOfChannelsGroups) {
        // не используется
    }

    @Override
    public void removeChannelsGroups(Collection<String> keysOfChannelsGroups) {
        // не используется
    }

    /**
     * Ignores updates while this controller is not active, and ignores maps without a non-empty
     * channel list for this identifier.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> map) {
        boolean onlyMyController = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);
        if (!onlyMyController) return;

        ArrayList<Channel> channels = map.get(mControllerIdentifier);

        if (channels == null || channels.size() == 0) return;

        // Marks the view enabled without restyling it. The channel setters enable the buttons
        // themselves, and a following onControllerStateChanged(true) becomes a no-op.
        curStateEnable = true;

        setChannelsState(channels);
    }

    /**
     * Only the limit labels react to parameter changes. The sensor layout chosen from the mode
     * parameter in initViewsOfSensors is not rebuilt here.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> map) {

        ArrayList<ControllersParameter> setupParams = map.get(mControllerIdentifier);
        if (setupParams == null) return;
        setLimits(setupParams);
    }

    private void setChannelsState(ArrayList<Channel> channels) {

        for (Channel channel : channels) {
            setChannelState(channel);
        }
    }

    /**
     * Channel numbers not listed here, such as 5 or anything above 8, are silently ignored.
     */
    private void setChannelState(Channel ch) {

        int channelNumber = (int) ch.getNumber();

        // The same integer form of the channel value is used for every case; each setter decides
        // how to decode it.
        int channelValue = ChannelsHelper.getChannelValueAsInteger(ch);

        switch (channelNumber) {

            case 0: // out
                setStateOutChannel(channelValue);
                break;

            // A current-power reading also resets the input container to the "inactive" background
            // used for an active controller, undoing the disabled background.
            case 1: // cur_power
                rlInChannelsContainer.setBackgroundResource(inChannelBgInactive);
                setStateCurPowerChannel(channelValue);
                break;

            case 2: // voltage
                setStateVoltageChannel(channelValue);
                break;

            case 3: // amperage
                setStateAmperageChannel(channelValue);
                break;

            case 4: // total power
                setStateTotalPowerChannel(channelValue);
                break;

            case 6:
            case 7:
            case 8:
                // сенсоры
                final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                // Returns from the whole method for channels 6 to 8 when the manager no longer
                // knows this controller, so no sensor text changes.
                if (controller == null) return;
                setStateSensor(channelNumber, channelValue, controller);
                break;
        }
    }

    /**
     * When bit 15 is set, the value is in countdown form: bit 14 clear means On, and the countdown
     * label is shown. Otherwise any non-zero value means On. Examples: 32768 (bit 15 only) gives
     * On with a countdown, 49152 (bits 15 and 14) gives Off with a countdown, and 1 gives On with
     * no countdown.
     */
    private void setStateOutChannel(int channelValue) {

        boolean isStatusOn;

        butChOutOn.setEnabled(true);
        butChOutOff.setEnabled(true);

        if((channelValue & (1 << 15)) != 0) {
            isStatusOn = ((channelValue & (1 << 14)) == 0);

            countdownOut.setVisibility(View.VISIBLE);
            countdownOut.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue));
        } else {
            isStatusOn = channelValue != 0;

            countdownOut.setVisibility(View.GONE);
        }

        butChOutOn.setActivated(isStatusOn);
        // Exactly one of the two buttons is activated at a time, even when the Off button is
        // hidden.
        butChOutOff.setActivated(!isStatusOn);
    }

    /**
     * Channel 1 values are converted with the helper's channel-1 rule. The accent colour is set
     * here again, so a reading restores the colour that deactivation greyed out.
     */
    private void setStateCurPowerChannel(int channelValue) {
        if (energyMonitorHelper == null) return;
        final String channelValueOUT = energyMonitorHelper.convertChannelValueFromModelToUi(1, channelValue);

        tvCurPowerValue.setText(channelValueOUT);
        tvCurPowerValue.setTextColor(textColorActive);
    }

    /**
     * Receiving the total re-enables the settings button. A negative value shows the absent marker
     * instead of being converted.
     */
    private void setStateTotalPowerChannel(int channelValue) {
        if (energyMonitorHelper == null) return;
        butTotalPowerSettings.setEnabled(true);
        String channelValueUi = (channelValue < 0) ? IN_CHANNEL_DISABLE_STATE : energyMonitorHelper.convertChannelValueFromModelToUi(4, channelValue);
        tvTotalPowerValue.setText(channelValueUi);
    }

    /**
     * Each setter passes its own channel number (2 for voltage, 3 for current) to the helper so it
     * picks the matching conversion.
     */
    private void setStateVoltageChannel(int channelValue) {
        if (energyMonitorHelper == null) return;
        String channelValueUi = energyMonitorHelper.convertChannelValueFromModelToUi(2, channelValue);
        tvVoltageValue.setText(channelValueUi);
    }

    private void setStateAmperageChannel(int channelValue) {
        if (energyMonitorHelper == null) return;
        String channelValueUi = energyMonitorHelper.convertChannelValueFromModelToUi(3, channelValue);
        tvAmperageValue.setText(channelValueUi);
    }

    /**
     * Maps channel 6, 7 and 8 to sensor index 1, 2 and 3. Each reading is formatted together with
     * the mode byte from the controller's mode parameter, and nothing is shown when that parameter
     * is missing. After writing, the container visibility is re-evaluated, because a first
     * non-empty text can make the block appear.
     */
    private void setStateSensor(int channelNumber, int channelValue, final Controller controller) {
        if (controller == null) return;
        final ControllersParameter paramMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (paramMode == null) return;
        byte typeSensor;
        switch (channelNumber) {
            case 6:
                typeSensor = 1;
                break;
            case 7:
                typeSensor = 2;
                break;
            case 8:
                typeSensor = 3;
                break;
            // Not reached through setChannelState, which only calls this for 6 to 8; kept as a
            // logged early exit.
            default:
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStateSensor() RETURN, channelIndex == -1, channelNumber = " + channelNumber);
                return;
        }
        final byte mode = ControllersParametersHelper.getModeByte(paramMode.getValue());
        String channelValueUi = ModeSensorHelper.getValueWithMea(typeSensor, channelValue, mode);
        TextView tv_Sensor = getTextViewOfSensor(channelNumber);
        if (tv_Sensor != null) {
            tv_Sensor.setText(channelValueUi);
            tv_Sensor.setTextColor(textColorMain);
        }
        setVisibilitySensorContainer(controller);
    }

    /**
     * Same 6/7/8 mapping as setStateSensor. Any other number returns null, and the caller skips
     * the text update.
     */
    private TextView getTextViewOfSensor(int channelNumber) {
        switch (channelNumber) {
            case 6:
                return tvSensor1;
            case 7:
                return tvSensor2;
            case 8:
                return tvSensor3;
            default:
                return null;
        }
    }

    /**
     * Parameter numbers map to labels as follows: 7/8 set the power min/max, 3/4 the voltage
     * min/max, and 5/6 the current min/max. Each is converted with the matching channel rule (1, 2
     * or 3).
     */
    private void setLimits(Collection<ControllersParameter> parameters) {

        setLimits_Power(parameters);
        setLimits_Voltage(parameters);
        setLimits_Amperage(parameters);
    }

    private void setLimits_Power(Collection<ControllersParameter> parameters) {
        setLimits_Power_Min(parameters);
        setLimits_Power_Max(parameters);
    }

    /**
     * A missing parameter counts as 0. A limit is shown only when it is positive and a helper
     * exists; otherwise the label is GONE, so a limit of 0 reads as "no limit".
     */
    private void setLimits_Power_Min(Collection<ControllersParameter> parameters) {

        TextView tvLimit = (TextView) mainView.findViewById(R.id.direct_control_energy_filter_1m_ch_power_current_value_limit_min);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(7, parameters);
        int limitValue = (param == null ? 0 : param.getValue());

        if (limitValue > 0 && energyMonitorHelper != null) {
            tvLimit.setVisibility(View.VISIBLE);
            tvLimit.setText(energyMonitorHelper.convertChannelValueFromModelToUi(1, limitValue));

        } else {
            tvLimit.setVisibility(View.GONE);
        }

    }

    /**
     * Same rule as the minimum: parameter 8, converted with the channel-1 rule, shown only when
     * positive.
     */
    private void setLimits_Power_Max(Collection<ControllersParameter> parameters) {
        TextView tvLimit = (TextView) mainView.findViewById(R.id.direct_control_energy_filter_1m_ch_power_current_value_limit_max);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(8, parameters);
        int limitValue = (param == null ? 0 : param.getValue());
        if (limitValue > 0 && energyMonitorHelper != null) {
            tvLimit.setVisibility(View.VISIBLE);
            tvLimit.setText(energyMonitorHelper.convertChannelValueFromModelToUi(1, limitValue));
        } else {
            tvLimit.setVisibility(View.GONE);
        }
    }

    private void setLimits_Voltage(Collection<ControllersParameter> parameters) {
        setLimits_Voltage_Min(parameters);
        setLimits_Voltage_Max(parameters);
    }

    /**
     * Voltage limits use parameters 3 and 4 with the channel-2 conversion; non-positive or missing
     * values hide the label.
     */
    private void setLimits_Voltage_Min(Collection<ControllersParameter> parameters) {
        TextView tvLimit = (TextView) mainView.findViewById(R.id.direct_control_energy_filter_1m_ch_voltage_limit_min);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(3, parameters);
        int limitValue = (param == null ? 0 : param.getValue());
        if (limitValue > 0 && energyMonitorHelper != null) {
            tvLimit.setVisibility(View.VISIBLE);
            tvLimit.setText(energyMonitorHelper.convertChannelValueFromModelToUi(2, limitValue));
        } else {
            tvLimit.setVisibility(View.GONE);
        }
    }

    private void setLimits_Voltage_Max(Collection<ControllersParameter> parameters) {
        TextView tvLimit = (TextView) mainView.findViewById(R.id.direct_control_energy_filter_1m_ch_voltage_limit_max);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(4, parameters);
        int limitValue = (param == null ? 0 : param.getValue());
        if (limitValue > 0 && energyMonitorHelper != null) {
            tvLimit.setVisibility(View.VISIBLE);
            tvLimit.setText(energyMonitorHelper.convertChannelValueFromModelToUi(2, limitValue));
        } else {
            tvLimit.setVisibility(View.GONE);
        }
    }

    private void setLimits_Amperage(Collection<ControllersParameter> parameters) {
        setLimits_Amperage_Min(parameters);
        setLimits_Amperage_Max(parameters);
    }

    /**
     * Current limits use parameters 5 and 6 with the channel-3 conversion; non-positive or missing
     * values hide the label.
     */
    private void setLimits_Amperage_Min(Collection<ControllersParameter> parameters) {
        TextView tvLimit = (TextView) mainView.findViewById(R.id.direct_control_energy_filter_1m_ch_amperage_limit_min);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(5, parameters);
        int limitValue = (param == null ? 0 : param.getValue());
        if (limitValue > 0 && energyMonitorHelper != null) {
            tvLimit.setVisibility(View.VISIBLE);
            tvLimit.setText(energyMonitorHelper.convertChannelValueFromModelToUi(3, limitValue));
        } else {
            tvLimit.setVisibility(View.GONE);
        }
    }

    private void setLimits_Amperage_Max(Collection<ControllersParameter> parameters) {
        TextView tvLimit = (TextView) mainView.findViewById(R.id.direct_control_energy_filter_1m_ch_amperage_limit_max);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(6, parameters);
        int limitValue = (param == null ? 0 : param.getValue());
        if (limitValue > 0 && energyMonitorHelper != null) {
            tvLimit.setVisibility(View.VISIBLE);
            tvLimit.setText(energyMonitorHelper.convertChannelValueFromModelToUi(3, limitValue));
        } else {
            tvLimit.setVisibility(View.GONE);
        }
    }

    /**
     * Controller time is not displayed on this screen, so the callback is left empty.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> time) {
        // не используется
    }

}
