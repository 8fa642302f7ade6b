/*
 * Builds and drives the direct-control panel for one relay controller that also reports electrical
 * readings. The panel has an output switch on channel 0, current power (2), voltage (3), amperage
 * (4), a total energy counter (5) and up to three sensor readouts (7 to 9). The constructor
 * inflates the layout, wires the listeners, applies the enabled or disabled look through
 * onControllerStateChanged, and then replays the controller's current channels through
 * onChannelStateChanged. Later updates arrive through the same two callbacks, and every channel
 * value is routed by its number to a setter that formats it into one view. User actions do not
 * change the controller directly; they call outListener.onChannelValueChanged with a channel
 * number and a raw integer value.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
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
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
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
import java.util.Map;
import java.util.Set;

public class RelayPowerControllingView extends ControllingView {

    private static final String TAG = "1m_c" + "RelayPowerControllingView";
    private static final String TAG_LOG = "c" + "RelayPowerControllingView" + " ";

    private TextView countdownOut;

    private TextView tvCurPowerValue;
    private TextView tvVoltageValue;
    private TextView tvAmperageValue;
    private TextView tvTotalPowerValue;

    private View butTotalPowerSettings;
    private View butChart; 

    private RelativeLayout rlInChannelsContainer;

    private View butChOutOn;
    private View butChOutOff;
    private TextView tvSensor1;
    private TextView tvSensor2;
    private TextView tvSensor3;

    private AlertDialog adCounterSettings;

    private EditText etInitTotalPowerValue;

    private static final double TOTAL_POWER_MAX_VALUE = 999999.999;

    private int textColorActive;
    private int textColorDisable;
    private int textColorMain;

    /**
     * Resolved once when the class loads, so AppCore must already hold a context by then; it is
     * shown for absent readings and for a negative energy counter.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.sensor_absent_value);
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "";

    private View llSensors;
    private View mainView;
    private Resources r;
    private int inChannelBgInactive;
    private int inChannelBgDisable;
    /**
     * Holds three states: null before the first call, then the last applied state. Null lets the
     * first onControllerStateChanged always apply its styling, whichever value it gets.
     */
    private Boolean curStateEnable = null;

    public RelayPowerControllingView(Context context,
                                     MainActivity mainActivity,
                                     LayoutInflater inflater,
                                     ViewGroup parentViewGroup,
                                     Controller controller,
                                     IDirectControlListener outListener,
                                     boolean needRecreateAfterParamChanging) {
        // initObjects must run before initViews because initChannelsNames reads the resources held
        // in r. Both must finish before onControllerStateChanged, which touches views that
        // initViews looks up.
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        initObjects();
        initViews();

        boolean isEnableController = ControllersManager.getInstance().isControllerActiveAndGotChannels
                (mControllerIdentifier);

        // Applies the enabled or disabled look even when the controller is inactive, so the
        // readouts start with placeholder text and not layout defaults.
        onControllerStateChanged(isEnableController);

        // Channel values are pushed only for an active controller with channels, through the same
        // path that live updates take.
        if(isEnableController) {
            Map<ControllerIdentifier, ArrayList<Channel>> map = new HashMap<>();
            map.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(map);
        }
    }

    @Override
    public void onControllerStateChanged(boolean isEnableController) {
        // Repeated calls with an unchanged state are ignored, so an update that only repeats the
        // current state does not clear the sensor readouts.
        if(curStateEnable != null && curStateEnable == isEnableController) return;

        curStateEnable = isEnableController;

        butChOutOn.setEnabled(isEnableController);
        butChOutOff.setEnabled(isEnableController);

        butTotalPowerSettings.setEnabled(isEnableController);
        butChart.setEnabled(isEnableController);
        rlInChannelsContainer.setBackgroundResource(
                isEnableController ? inChannelBgInactive : inChannelBgDisable);
        tvCurPowerValue.setTextColor(isEnableController ? textColorActive : textColorDisable);

        llSensors.setEnabled(isEnableController);
        tvSensor1.setTextColor(isEnableController ? textColorMain : textColorDisable);
        tvSensor2.setTextColor(isEnableController ? textColorMain : textColorDisable);
        tvSensor3.setTextColor(isEnableController ? textColorMain : textColorDisable);
        // Sensor texts are cleared on every real state change, both to enabled and to disabled;
        // they fill again only when channels 7 to 9 report. Until then
        // setVisibilitySensorContainer hides the sensor block, because all three texts are empty.
        tvSensor1.setText(SENSOR_CHANNEL_DISABLE_STATE);
        tvSensor2.setText(SENSOR_CHANNEL_DISABLE_STATE);
        tvSensor3.setText(SENSOR_CHANNEL_DISABLE_STATE);

        // Reporting inactive replaces the readings with placeholders; reporting active keeps the
        // old texts until fresh channel values overwrite them.
        if(!isEnableController) {
            tvCurPowerValue.setText(IN_CHANNEL_DISABLE_STATE);
            tvTotalPowerValue.setText("---");
            tvVoltageValue.setText(IN_CHANNEL_DISABLE_STATE);
            tvAmperageValue.setText(IN_CHANNEL_DISABLE_STATE);
        }
    }

    private void initObjects() {
        r = getContext().getResources();

        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();
        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;
    }

    private void initViews() {
        // The inflated root is kept in mainView because the later lookups search only inside it.
        addView(mainView = inflater.inflate(R.layout.controlling_view_relay_power, parentViewGroup, false));

        butChOutOn = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_out_on);
        butChOutOff = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_out_off);

        Controller controller = getControllerWithActualData();

        // channel 0 is the relay output
        Channel outChannel = controller == null ? null : controller.getChannel(0);
        if(controller == null || outChannel == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViews() FAIL, controller = " +
                    (controller == null ? "NULL" : "type = " + controller.getType() + ", identifier = " +
                            controller.getIdentifier()) + ", outChannel = NULL");
        }

        // A missing controller or output channel counts as impulse mode, which hides the Off
        // button. The visibility chosen here later tells the On click handler which value to send.
        boolean isImpulse = controller == null || outChannel == null || outChannel.getIsImpulse();
        butChOutOff.setVisibility(isImpulse ? View.GONE : View.VISIBLE);

        countdownOut = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_out_on_channel_value_countdown);

        tvCurPowerValue = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_power_current_value);
        tvVoltageValue = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_voltage_value);
        tvAmperageValue = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_amperage_value);

        tvTotalPowerValue = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_power_total_value);
        butTotalPowerSettings = mainView.findViewById(R.id.iv_relay_sonoff_power_total_power_settings);
        butChart = mainView.findViewById(R.id.iv_relay_sonoff_power_chart);
        rlInChannelsContainer = mainView.findViewById(R.id.rl_relay_sonoff_power_in_channels_container);

        setViewListeners();
        initChannelsNames();
        initChannelsCommandsTitles();
        initViewsOfSensors();
    }

    /**
     * Failures are only logged, so a broken channel list leaves the default title from the layout
     * in place and does not stop view setup.
     */
    private void initChannelsNames(){
        try {
            Controller controller = getControllerWithActualData();

            Channel out1 = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(),
                    0);

            String outName = (out1 == null) ? r.getString(R.string.controllers_channel_out) :
                    out1.getName();

            // An empty channel name falls back to the same generic output label as a missing
            // channel.
            if(outName.equals("")){
                outName = r.getString(R.string.controllers_channel_out);
            }

            TextView tvChannelTitle = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_out_title);
            tvChannelTitle.setText(outName);
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"initChannelsNames() Exception e = "+e);
        }
    }

    /**
     * Titles come from the commands stored for the currently active system. Channels without
     * commands keep the labels from the layout, because setCommandName returns early on an empty
     * set.
     */
    public void initChannelsCommandsTitles() {
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        Controller controller = getControllerWithActualData();
        ArrayList<String> channelsKeys = controller == null ? new ArrayList<String>() :
                ChannelsHelper.getChannelsKeys(controller, controller.getChannels());

        Map<String, Set<ChannelCommand_v2>> mapCommands = ChannelCommandsManager.getInstance().
                getCommandsOfChannels(activeSystemKey, channelsKeys);

        // Entries with a null command set are skipped; only the output channel's commands are used
        // further down.
        for(String channelKey : mapCommands.keySet()) {
            Set<ChannelCommand_v2> commands = mapCommands.get(channelKey);
            if(commands == null) continue;

            setCommandName(channelKey, commands);
        }
    }

    private void setCommandName(String channelKey, Set<ChannelCommand_v2> commands) {
        if(commands.size() == 0) return;

        Controller controller = getControllerWithActualData();

        Channel channel = controller == null ? null : ChannelsHelper.getChannelByKey(
                controller.getChannels(), channelKey);

        // A key that does not match any channel of the live controller is ignored.
        if(channel == null) return;

        //set name
        if(channel.getNumber() == 0) {
            setCommandsNameForOutChannel(commands);
        }
    }

    /**
     * Each missing command type falls back to its own default label on its own, so an alias for On
     * alone still leaves Off with the generic text.
     */
    private void setCommandsNameForOutChannel(Set<ChannelCommand_v2> commands) {
        ChannelCommand_v2 commandOn = ChannelCommandsHelper.getCommandByType_v2(commands,
                        ChannelCommandType.OutOn);
        String nameOn = commandOn == null ? AppCore.getContext().getString(R.string.controllers_but_on) : commandOn.getAlias();

        ChannelCommand_v2 commandOff = ChannelCommandsHelper.getCommandByType_v2(commands,
                        ChannelCommandType.OutOff);
        String nameOff = commandOff == null ? AppCore.getContext().getString(R.string.controllers_but_off) : commandOff.getAlias();

        TextView tvNameOn = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_out_on_channel_title);
        // Off uses the button view itself as its label, while On has a separate title view beside
        // the countdown.
        TextView tvNameOff = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_out_off);
        tvNameOn.setText(nameOn);
        tvNameOff.setText(nameOff);
    }

    //region listeners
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

                int newOutValue;

                // A visible Off button means a normal switch, so On always sends 1. In impulse
                // mode, where Off is hidden, the value is rebuilt from the channel's current raw
                // value by resetChannelValueCountDown.
                if (butChOutOff.getVisibility() == View.VISIBLE) {

                    newOutValue = 1;
                } else {

                    Controller controller = ControllersManager.getInstance()
                            .getControllerByIdentifier(mControllerIdentifier);
                    // The impulse path needs the stored channel value, so it sends nothing when
                    // the controller or channel 0 cannot be found.
                    if (controller == null) return;

                    Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(),
                            0);
                    if (channel == null) return;

                    int value = ChannelsHelper.getChannelValueAsInteger(channel);
                    newOutValue = ChannelsHelper.resetChannelValueCountDown(value);
                }

                outListener.onChannelValueChanged(mControllerIdentifier,
                        0, newOutValue);
            }
        });
    }

    private void setChOut1OnOnLongClickListener() {

        butChOutOn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press hands channel 0 to the inherited countdown helper and returns true.
                // That consumes the press, so the normal click handler does not also fire.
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

                // Off always sends raw value 0 to channel 0, which
                // setStateOutChannel_WithoutDailyAverage reads as off when no countdown bit is
                // set.
                outListener.onChannelValueChanged(mControllerIdentifier,
                        0, 0);
            }
        });
    }

    private void setSettingsOfTotalPowerOnClickListener() {

        butTotalPowerSettings.setOnClickListener(new View.OnClickListener() {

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

            // The listener may be null here, and any exception it throws is logged rather than
            // passed to the click dispatcher.
            if (outListener != null)
                outListener.onClickChart(mControllerIdentifier);
        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickChart()" + " Exception = " + e);
        }
    }

    /**
     * Shared by every counter dialog; the focus gained when a dialog opens brings up the soft
     * keyboard.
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

    private void showSoftKeyboard(View view) {

        // Android provides InputMethodManager from CUPCAKE onwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {

            InputMethodManager imm = (InputMethodManager)
                    AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null)
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    //endregion

    private void showTotalPowerSettings() {

        // A new dialog and a new EditText are created on every click, replacing the field
        // reference left by any earlier dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity,
                ThemeHelper.getIdInResourceAlertDialogTheme());
        View v = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        this.etInitTotalPowerValue = v.findViewById(
                R.id.et_relay_sonoff_counter_init_value);
        // Starts at 0 with the cursor at the end, and selects everything on focus, so typing
        // replaces the zero at once.
        etInitTotalPowerValue.setText("0");
        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length());
        etInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        etInitTotalPowerValue.setSelectAllOnFocus(true);
        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        v.findViewById(R.id.but_relay_sonoff_counter_apply_init_value).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // The typed decimal is scaled to an integer before sending. Empty, ".", a parse
                // failure or a null field all become 0.
                int newInitValueOfTotalPower = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);
                applyNewInitValue(newInitValueOfTotalPower);

                // The field is cleared before dismissing, so later reads through
                // getValueFromEditTextOfInitValueOfTotalPower on this reference return 0.
                etInitTotalPowerValue = null;
                adCounterSettings.dismiss();
            }
        });

        builder.setView(v);

        adCounterSettings = builder.create();
        // Focus is requested only once the dialog is shown; that fires etFocusChangeListener,
        // which opens the keyboard for the field.
        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                etInitTotalPowerValue.requestFocus();
            }
        });
        adCounterSettings.show();
    }

    private void applyNewInitValue(int newInitValue) {

        // channel 5 holds the total energy counter
        outListener.onChannelValueChanged(mControllerIdentifier,
                5, newInitValue);
    }

    /**
     * Rejects edits by rolling the text back to the last accepted string, so the field only ever
     * holds a number from 0 to TOTAL_POWER_MAX_VALUE with at most three decimals. For example,
     * typing a fourth decimal into "12.345" makes "12.3456", which fails the decimal check and is
     * replaced by "12.345" again.
     */
    private TextWatcher createAllowZeroTextWatcher() {

        return new TextWatcher() {

            // Starts empty, so an invalid first character such as "-" is rolled back to an empty
            // field.
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() == 0) {
                    previousText = "";
                    return;
                }
                // Resets the rollback target when the field holds a lone zero. The validity check
                // below then applies as usual.
                if (s.toString().equals("0")) previousText = "";

                if (isInitValueOfTotalPowerCorrect(s.toString()) &&
                        StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(s.toString())) {
                    previousText = s.toString().substring(0, s.length());
                } else {
                    // Replacing the text runs this watcher again with previousText. That is either
                    // empty, which returns at once, or was accepted before, so the nested pass
                    // stops after one step.
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }

    /**
     * Public and static so the range rule can be checked without a view instance. Text that does
     * not parse, including "", counts as incorrect because the exception is swallowed and the
     * result stays false.
     */
    public static boolean isInitValueOfTotalPowerCorrect(String s) {

        boolean isCorrect = false;

        try {

            double value = Double.valueOf(s);

            // Both bounds are inclusive. The upper bound scaled by 1000 is 999999999, which still
            // fits in an int when the value is later converted.
            if (value >= 0 && value <= TOTAL_POWER_MAX_VALUE) isCorrect = true;

        } catch (Exception e) {}

        return isCorrect;
    }

    private int getValueFromEditTextOfInitValueOfTotalPower(EditText et) {

        if (et == null) return 0;

        String stringValue = et.getText().toString();
        // These inputs are mapped to 0 directly instead of going through the scaling helper.
        if(stringValue.equals("") || stringValue.equals("0") || stringValue.equals(".")) return 0;

        // The counter is sent as an integer thousand times the typed value.
        // setStateTotalPowerChannel divides by 1000 again for display.
        String stringValueMultiply1000 = StringHelper.multiplyStringValue1000(stringValue);

        try {

            // Integer parsing fails on anything that is not a plain whole number; such input is
            // logged and sent as 0.
            return Integer.valueOf(stringValueMultiply1000);
        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower()" +
                    " Exception = " + e);

            return 0;
        }
    }

    private void initViewsOfSensors() {
        llSensors = mainView.findViewById(R.id.ll_relay_sonoff_power_sensors_container);

        Controller controller = ControllersManager.getInstance().
                                getControllerByIdentifier(mControllerIdentifier);

        // For KS621 controllers the first and third readout views are swapped, so channel 7 lands
        // in the sensor3 view and channel 9 in sensor1.
        if (ControllersHelper.isKS621(controller)) {
            tvSensor1 = mainView.findViewById(R.id.direct_control_relay_sonoff_power_sensor3);
            tvSensor2 = mainView.findViewById(R.id.direct_control_relay_sonoff_power_sensor2);
            tvSensor3 = mainView.findViewById(R.id.direct_control_relay_sonoff_power_sensor1);
        } else {
            tvSensor1 = mainView.findViewById(R.id.direct_control_relay_sonoff_power_sensor1);
            tvSensor2 = mainView.findViewById(R.id.direct_control_relay_sonoff_power_sensor2);
            tvSensor3 = mainView.findViewById(R.id.direct_control_relay_sonoff_power_sensor3);
        }

        // With no controller the visibility steps are skipped and setVisibilitySensorContainer
        // alone decides, hiding the block.
        if(controller != null) {
            ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
            // 15 means no sensor
            byte modeByte = modeParam == null ? 15 : ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParam.getValue());

            llSensors.setVisibility(modeByte == 15 ? View.GONE : View.VISIBLE);

            // Unused readout slots become INVISIBLE rather than GONE, so the used readouts keep
            // their positions in the layout.
            tvSensor2.setVisibility (ModeSensorHelper.isMoreThanOneChannelsBySensorType(modeByte) ? View.VISIBLE : View.INVISIBLE);
            tvSensor3.setVisibility(ModeSensorHelper.isMoreThanTwoChannelsBySensorType(modeByte) ? View.VISIBLE : View.INVISIBLE);
        }

        setVisibilitySensorContainer(controller); //проверка что надо показывать конкретно эти сенсоры
    }

    /**
     * Shows the sensor block only if every check passes: the controller exists, its helper lists
     * sensor types, the firmware supports sensors, a sensor is present in its parameters, and at
     * least one readout has text. Otherwise the block is GONE. Because the texts are checked, the
     * block stays hidden until a channel from 7 to 9 has reported.
     */
    private void setVisibilitySensorContainer(Controller controller) {
        if (controller == null || controller.getHelper().getSensorsTypes().size() == 0 ||
            !FirmwareHelper.isFirmwareWithSensor_SonoffPower(controller.getFirmwareVersion()) ||
            !ModeSensorHelper.isSensorPresent(controller.getParameters()) ||
            (tvSensor1.getText().toString().equals("") &&
             tvSensor2.getText().toString().equals("") &&
             tvSensor3.getText().toString().equals(""))) {

            llSensors.setVisibility(View.GONE);
        } else {
            llSensors.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> map) {

        // Updates for an inactive controller are dropped, even when the map contains its channels.
        if(!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) return;

        ArrayList<Channel> channels= map.get(mControllerIdentifier);
        if(channels == null || channels.size() == 0) return;

        // Marks the panel as enabled without restyling it, so a later
        // onControllerStateChanged(true) returns early. The per-channel setters enable the
        // relevant buttons themselves.
        curStateEnable = true;

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        setChannelsState(channels, controller);
        // Runs after the channel setters so the check sees the sensor texts they have just
        // written.
        setVisibilitySensorContainer(controller);
    }

    private void setChannelsState(ArrayList<Channel> channels, Controller controller) {
        for(Channel channel : channels) {
            setChannelState(channel, controller);
        }

        // Enabled after any non-empty update, whichever channels it carried.
        butChart.setEnabled(true);
    }

    private void setChannelState(Channel channel, Controller controller) {
        // Channels with no number cannot be routed; they are logged and skipped, and the remaining
        // channels in the list are still processed.
        if(channel == null || channel.getNumber() == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setChannelState() channel = " +
                    (channel == null ? "NULL" : channel.getNumber()));

            return;
        }

        int channelNumber = channel.getNumber();
        // Every channel is read as a raw integer; each case scales or decodes it in its own
        // setter.
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (channelNumber) {
            case 0: { // relay output
                setStateOutChannel(channelValue);
                break;
            }
            case 3: { // voltage
                setStateVoltageChannel(channelValue);
                break;
            }
            case 4: { // amperage
                setStateAmperageChannel(channelValue);
                break;
            }
            case 2: { // current power
                // Restores the active background that onControllerStateChanged(false) may have
                // replaced, once power readings arrive again.
                rlInChannelsContainer.setBackgroundResource(inChannelBgInactive);
                setStateCurPowerChannel(channelValue);
                break;
            }
            case 5: { // total energy
                setStateTotalPowerChannel(channelValue);
                break;
            }
            case 7:
            case 8:
            case 9: { // sensors
                // Sensor formatting needs the controller's mode parameter, so without a controller
                // the sensor channel is skipped and the loop moves to the next channel.
                if(controller == null) return;

                setStateSensor(channelNumber, channelValue, controller);
                break;
            }
        }
    }

    private void setStateOutChannel(int value) {
        setStateOutChannel_WithoutDailyAverage(value);
    }

    private void setStateOutChannel_WithoutDailyAverage(int value) {
        butChOutOn.setEnabled(true);
        butChOutOff.setEnabled(true);

        boolean outOnValue;

        // 0x8000: countdown timer active, 0x4000: countdown timer type
        if((value & 0x8000)!=0){
            // With a countdown running, the 0x4000 bit decides the shown state. For example,
            // 0x8000 plus a time counts as on, while 0xC000 plus a time counts as off.
            outOnValue = (value & 0x4000) == 0;
            countdownOut.setVisibility(View.VISIBLE);
            countdownOut.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
        }else{
            // Without a countdown any non-zero raw value counts as on; for example, 1 activates On
            // and 0 activates Off.
            outOnValue = value != 0;
            countdownOut.setVisibility(View.GONE);
        }

        // On and Off are always set opposite, so exactly one of the two buttons appears active.
        butChOutOn.setActivated(outOnValue);
        butChOutOff.setActivated(!outOnValue);
    }

    private void setStateOutChannel_DailyAverage(int value) {
    }

    private void setStateSensor(int channelNumber, int channelValue, Controller controller) {
        if(controller == null) return;

        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        // Without a mode parameter the sensor's unit and type are unknown, so its readout is left
        // unchanged.
        if(modeParam == null) return;

        byte modeByte = ControllersParametersHelper.getModeByte(modeParam.getValue());

        // sensor channels 7, 8, 9 map to sensor value indices 1, 2, 3
        byte sensorType = 1;

        switch(channelNumber) {
            case 8: {
                sensorType = 2;
                break;
            }
            case 9: {
                sensorType = 3;
                break;
            }
        }

        // Formats the raw reading with its measurement suffix, using the sensor index and the mode
        // byte of the controller's parameters.
        String value = ModeSensorHelper.getValueWithMea(sensorType, channelValue, modeByte);

        if(channelNumber == 7) {
            tvSensor1.setText(value);
            tvSensor1.setTextColor(textColorMain);
        } else if(channelNumber == 8) {
            tvSensor2.setText(value);
            tvSensor2.setTextColor(textColorMain);
        } else if(channelNumber == 9) {
            tvSensor3.setText(value);
            tvSensor3.setTextColor(textColorMain);
        }
    }

    private void setStateCurPowerChannel(int value) {

        // The raw power value is divided by 10 for display; unlike total energy, negative values
        // are formatted as they are.
        tvCurPowerValue.setText(StringHelper.getValueAsStringOfIntDivided10(value));
        tvCurPowerValue.setTextColor(textColorActive);
    }

    private void setStateTotalPowerChannel(int value) {

        // The counter settings button becomes usable as soon as any counter value arrives, even if
        // the value is negative.
        butTotalPowerSettings.setEnabled(true);

        // A negative counter shows the absent-reading string. Otherwise the value is shown divided
        // by 1000, matching the ×1000 scaling applied when a new start value is sent.
        String stringValue = value < 0 ? IN_CHANNEL_DISABLE_STATE : StringHelper.getValueAsStringOfLongDivided1000(value);

        tvTotalPowerValue.setText(stringValue);
    }

    private void setStateVoltageChannel(int value) {
        // The raw voltage is divided by 100 for display, the same scale used for amperage.
        tvVoltageValue.setText(StringHelper.getValueAsStringOfIntDivided100(value));
    }

    private void setStateAmperageChannel(int value) {

        tvAmperageValue.setText(StringHelper.getValueAsStringOfIntDivided100(value));
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> map) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> map) {

    }

    @Override
    public void addChannelsGroups(Collection<String> channelsKeys) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsKeys) {

    }
}
