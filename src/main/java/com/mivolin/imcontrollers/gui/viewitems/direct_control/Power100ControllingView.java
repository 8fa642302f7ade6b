/*
 * Shows a direct-control panel for a relay controller with power metering: an on/off output on
 * channel 0, readings for current power, voltage, amperage and a total power counter, and a
 * temperature sensor line. The constructor loads colours, inflates and wires the views, applies
 * the controller's enabled state through onControllerStateChanged and, if the controller is active
 * with channels, pushes its own channels through onChannelStateChanged, the same path later
 * updates take. Incoming channel lists are routed by channel number to per-channel setters that
 * format and display each value. User actions leave through outListener.onChannelValueChanged as
 * controller identifier, channel number and value; the counter dialog sends its initial value to
 * channel 5 multiplied by 1000.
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

/**
 * The superclass supplies inflater, parentViewGroup, mainActivity, outListener,
 * mControllerIdentifier, getControllerWithActualData and the vibrate and countdown helpers used
 * here.
 */
public class Power100ControllingView extends ControllingView {
    private static final String TAG = "1m_c" + Power100ControllingView.class.getSimpleName();
    /**
     * Prefix for every log line this class writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "c" + Power100ControllingView.class.getSimpleName() + " ";

    //upper limit of the initial value of the total power counter entered by the user
    private static final double TOTAL_POWER_MAX_VALUE = 999999.999;

    /**
     * Resolved once when the class loads, so the placeholder follows the locale active at that
     * moment; shown for power, voltage and amperage when disabled, and for a negative total power
     * value.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.sensor_absent_value);

    /**
     * An empty sensor text also makes setVisibilitySensorContainer hide the sensor row unless
     * another sensor has text.
     */
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "";

    /**
     * Resources of this view's context, used for the default out-channel name.
     */
    private Resources r;
    /**
     * Accent colour for the current power reading while the controller is enabled.
     */
    private int textColorActive;
    /**
     * Colour for readings and sensor texts while the controller is disabled.
     */
    private int textColorDisable;
    /**
     * Theme text colour for the sensor texts while enabled.
     */
    private int textColorMain;

    //drawable file ref
    private int inChannelBgDisable;
    /**
     * Background of the input-readings block when enabled; a channel 2 update also restores it.
     */
    private int inChannelBgInactive;

    //last applied state of the controller (null until the first call)
    private Boolean curStateEnable = null;

    /**
     * Root of the inflated layout; every findViewById lookup in this class goes through it.
     */
    private View mainView;

    /**
     * Replaced by each call to showTotalPowerSettings and set to null after the value is applied.
     */
    private EditText etInitTotalPowerValue;
    /**
     * The counter dialog currently shown; the apply button dismisses it.
     */
    private AlertDialog adCounterSettings;

    private TextView tvCurPowerValue;
    private TextView tvVoltageValue;
    private TextView tvAmperageValue;
    private TextView tvTotalPowerValue;

    /**
     * Opens the counter dialog; enabled with the controller and again by each total power update.
     */
    private View butTotalPowerSettings;
    /**
     * Opens the chart through the listener; also re-enabled by every channel update batch.
     */
    private View butChart;

    /**
     * Row of the three sensor texts; its visibility is recalculated after every channel update.
     */
    private View llSensors;
    private TextView tvSensor1;
    private TextView tvSensor2;
    private TextView tvSensor3;

    /**
     * Container of the input readings whose background marks enabled or disabled.
     */
    private RelativeLayout rlInChannelsContainer;

    /**
     * Attached to the counter field: when it gains focus, which the dialog's onShow requests, the
     * device may vibrate and the soft keyboard is requested.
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

    /**
     * initViews must run before onControllerStateChanged, which dereferences the buttons and texts
     * it looks up.
     */
    public Power100ControllingView(Context context, final MainActivity mainActivity, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, IDirectControlListener outListener, boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        initObjects();
        initViews();

        // Decides both the initial enabled look and whether the current channel values can be
        // shown right away.
        boolean controllerEnabledAndGotChannels = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(controllerEnabledAndGotChannels);

        if (controllerEnabledAndGotChannels) {
            // The controller's channels are wrapped in a map keyed by its own identifier so they
            // follow the same route as external updates.
            Map<ControllerIdentifier, ArrayList<Channel>> controllersChannels = new HashMap<>();
            controllersChannels.put(mControllerIdentifier, controller.getChannels());

            onChannelStateChanged(controllersChannels);
        }
    }

    //enables or disables the controls according to the controller state
    @Override
    public void onControllerStateChanged(boolean curControllerStateEnable) {
        // curStateEnable is null only before the first call, so the first call always applies;
        // later calls with an unchanged state return without touching the views.
        if (curStateEnable != null) if (curStateEnable == curControllerStateEnable) return;

        curStateEnable = curControllerStateEnable;

        // The output buttons are enabled even when the off button is hidden.
        butChOutOn.setEnabled(curControllerStateEnable);
        butChOutOff.setEnabled(curControllerStateEnable);

        butTotalPowerSettings.setEnabled(curControllerStateEnable);
        butChart.setEnabled(curControllerStateEnable);

        rlInChannelsContainer.setBackgroundResource(curControllerStateEnable ? inChannelBgInactive : inChannelBgDisable);
        tvCurPowerValue.setTextColor(curControllerStateEnable ? textColorActive : textColorDisable);

        llSensors.setEnabled(curControllerStateEnable);
        tvSensor1.setTextColor(curControllerStateEnable ? textColorMain : textColorDisable);
        tvSensor2.setTextColor(curControllerStateEnable ? textColorMain : textColorDisable);
        tvSensor3.setTextColor(curControllerStateEnable ? textColorMain : textColorDisable);

        // Only disabling clears the readings; enabling keeps the old texts until channel updates
        // overwrite them.
        if (!curControllerStateEnable) {
            tvCurPowerValue.setText(IN_CHANNEL_DISABLE_STATE);
            // Total power uses a literal placeholder instead of IN_CHANNEL_DISABLE_STATE.
            tvTotalPowerValue.setText("---");
            tvVoltageValue.setText(IN_CHANNEL_DISABLE_STATE);
            tvAmperageValue.setText(IN_CHANNEL_DISABLE_STATE);

            tvSensor1.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvSensor2.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvSensor3.setText(SENSOR_CHANNEL_DISABLE_STATE);
        }
    }

    /**
     * Assigned in initViews; the countdown text sits beside the on button.
     */
    private View butChOutOn;
    private View butChOutOff;
    private TextView countdownOut;

    /**
     * Channel groups have no effect on this view.
     */
    @Override
    public void addChannelsGroups(Collection<String> groups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {

    }

    /**
     * Must run before onControllerStateChanged, which reads the colours and background ids stored
     * here.
     */
    private void initObjects() {
        r = getContext().getResources();
        // Colours are read through the application context while r comes from this view's context.
        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;
    }

    private void initViews() {
        // Inflated without attaching to the parent and then added to this view itself.
        mainView = inflater.inflate(R.layout.controlling_view_relay_power, parentViewGroup, false);
        addView(mainView);

        //out channel
        butChOutOn = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_out_on);
        butChOutOff = mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_out_off);

        // A missing controller or missing channel 0 is logged but does not stop initialisation;
        // the off button is then hidden.
        Controller controller = getControllerWithActualData();
        Channel channel = controller == null ? null : controller.getChannel(0);
        if (controller == null || channel == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViews() FAIL, controller = " + (controller == null ? "NULL" : "type = " + controller.getType() + ", identifier = " + controller.getIdentifier()) + ", outChannel = NULL");
        }

        // With no known channel 0, or an impulse channel, the off button is removed and the on
        // button's click toggles the output instead.
        boolean butOffOutHidden = controller == null || channel == null || channel.getIsImpulse();
        butChOutOff.setVisibility(butOffOutHidden ? View.GONE : View.VISIBLE);

        countdownOut = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_out_on_channel_value_countdown);

        //in channel
        tvCurPowerValue = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_power_current_value);
        tvVoltageValue = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_voltage_value);
        tvAmperageValue = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_amperage_value);
        tvTotalPowerValue = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_power_total_value);

        butTotalPowerSettings = mainView.findViewById(R.id.iv_relay_sonoff_power_total_power_settings);
        butChart = mainView.findViewById(R.id.iv_relay_sonoff_power_chart);

        rlInChannelsContainer = (RelativeLayout) mainView.findViewById(R.id.rl_relay_sonoff_power_in_channels_container);

        // Listeners are attached before titles are set; the text setters do not replace them.
        setViewListeners();

        initChannelsNames();
        initChannelsCommandsTitles();

        initViewsOfSensors();
    }

    /**
     * Titles the output with channel 0's name, falling back to the default out-channel string when
     * the channel is missing or its name is empty; any exception is logged and the title is left
     * unchanged.
     */
    private void initChannelsNames() {
        try {
            Controller controller = getControllerWithActualData();

            Channel outChannel = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            String chNameOut = outChannel == null ? r.getString(R.string.controllers_channel_out) : outChannel.getName();
            if (chNameOut.equals("")) chNameOut = r.getString(R.string.controllers_channel_out);
            TextView tvVCh1Name = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_out_title);
            tvVCh1Name.setText(chNameOut);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }
    }

    /**
     * Looks up the commands of this controller's channels for the active system and gives each
     * channel with a non-null command set to setCommandName; without a controller an empty key
     * list is requested.
     */
    public void initChannelsCommandsTitles() {
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        Controller controller = getControllerWithActualData();
        ArrayList<String> channelsKeys = controller == null ? new ArrayList<String>() : ChannelsHelper.getChannelsKeys(controller, controller.getChannels());

        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        Map<String, Set<ChannelCommand_v2>> commands = commandsManager.getCommandsOfChannels(systemKey, channelsKeys);
        for (String channelKey : commands.keySet()) {
            Set<ChannelCommand_v2> channelCommands = commands.get(channelKey);
            if (channelCommands == null) continue;

            setCommandName(channelKey, channelCommands);
        }
    }

    /**
     * Only channel 0 carries button titles; empty command sets and keys not found among the
     * controller's channels are ignored.
     */
    private void setCommandName(String channelKey, Set<ChannelCommand_v2> channelCommands) {
        if (channelCommands.size() == 0) return;

        Controller controller = getControllerWithActualData();
        Channel channel = controller == null ? null : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if (channel == null) return;

        if (channel.getNumber() == 0) setCommandsNameForOutChannel(channelCommands);
    }

    /**
     * Button titles come from the aliases of the OutOn and OutOff commands, with the default on
     * and off strings when a command of that type is absent.
     */
    private void setCommandsNameForOutChannel(Set<ChannelCommand_v2> channelCommands) {
        ChannelCommand_v2 commandOnVersion2 = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutOn);
        String butOnTitle = commandOnVersion2 == null ? AppCore.getContext().getString(R.string.controllers_but_on) : commandOnVersion2.getAlias();

        ChannelCommand_v2 commandOffVersion2 = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutOff);
        String butOffTitle = commandOffVersion2 == null ? AppCore.getContext().getString(R.string.controllers_but_off) : commandOffVersion2.getAlias();

        TextView tvButOutOn = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_out_on_channel_title);
        tvButOutOn.setText(butOnTitle);

        // The off button itself is a TextView, so its title is written straight into it.
        TextView tvButOutOff = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_power_ch_out_off);
        tvButOutOff.setText(butOffTitle);
    }

    /**
     * Covers the output buttons, the counter settings button and the chart button.
     */
    private void setViewListeners() {
        setChOut1ButtonsListeners();

        setSettingsOfTotalPowerOnClickListener();
        setChartOnClickListener();
    }

    /**
     * #out channel buttons#
     **/
    private void setChOut1ButtonsListeners() {
        // The on button gets both a click and a long-click listener; the off button only a click.
        setChOutOnOnClickListener();
        setChOut1OnOnLongClickListener();

        setChOutOffOnClickListener();
    }

    /**
     * Sends channel 0 a value of 1, or toggles when the off button is not visible.
     */
    private void setChOutOnOnClickListener() {
        butChOutOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                int chValue = 1;
                //without a separate off button the on button toggles the out channel
                if (butChOutOff.getVisibility() != View.VISIBLE) {
                    // The current value is read from ControllersManager at click time; if the
                    // controller or channel 0 is missing nothing is sent.
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if (controller == null) return;

                    Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
                    if (channel == null) return;

                    // Toggle example: current value 1 sends 0, current value 0 sends 1; any
                    // non-zero value counts as on.
                    int curValueAsInt = ChannelsHelper.getChannelValueAsInteger(channel);
                    if (curValueAsInt != 0) chValue = 0;
                }

                outListener.onChannelValueChanged(mControllerIdentifier, 0, chValue);
            }
        });
    }

    /**
     * A long press starts the countdown flow for channel 0; returning true consumes the event so
     * the click action does not also fire.
     */
    private void setChOut1OnOnLongClickListener() {
        butChOutOn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                trySendChannelValueCountdownTimer(0);
                return true;
            }
        });
    }

    /**
     * Always sends 0 to channel 0, whatever the current value.
     */
    private void setChOutOffOnClickListener() {
        butChOutOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
            }
        });
    }

    //* counter and chart *//

    private void setSettingsOfTotalPowerOnClickListener() {
        // Opens a fresh counter dialog on every click.
        butTotalPowerSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                showTotalPowerSettings();
            }
        });
    }

    /**
     * Delegates to onClickChart, which catches and logs failures.
     */
    private void setChartOnClickListener() {
        butChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                onClickChart();
            }
        });
    }

    /**
     * Unlike the output handlers, this checks outListener for null and logs any exception from the
     * listener.
     */
    private void onClickChart() {
        try {
            if (outListener != null) outListener.onClickChart(mControllerIdentifier);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickChart() Exception = " + e);
        }
    }

    /**
     * Without an InputMethodManager the request is skipped.
     */
    private void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Builds a new dialog each call: the field starts at "0" with the cursor at the end, edits
     * pass through the validating watcher, and focus, requested in onShow, selects all text and
     * asks for the keyboard.
     */
    private void showTotalPowerSettings() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        final View vContent = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);
        etInitTotalPowerValue = (EditText) vContent.findViewById(R.id.et_relay_sonoff_counter_init_value);
        etInitTotalPowerValue.setText("0");
        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length());
        // Each dialog gets its own watcher, so its rollback text starts empty.
        etInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        etInitTotalPowerValue.setSelectAllOnFocus(true);
        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        View butApplyNewInitValue = vContent.findViewById(R.id.but_relay_sonoff_counter_apply_init_value);
        butApplyNewInitValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Reads and scales the entry, sends it, then clears the field reference before
                // closing the dialog.
                int newInitValue = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);
                applyNewInitValue(newInitValue);

                etInitTotalPowerValue = null;

                adCounterSettings.dismiss();
            }
        });

        builder.setView(vContent);

        adCounterSettings = builder.create();
        // Focus is requested only once the dialog is shown, which triggers etFocusChangeListener.
        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                etInitTotalPowerValue.requestFocus();
            }
        });
        adCounterSettings.show();
    }

    /**
     * Channel 5 is the total power counter, the same number setChannelState shows in
     * tvTotalPowerValue.
     */
    private void applyNewInitValue(int newInitValue) {
        outListener.onChannelValueChanged(mControllerIdentifier, 5, newInitValue);
    }

    /**
     * Keeps the field to accepted values: an edit that fails the checks is replaced by the last
     * accepted text.
     */
    private TextWatcher createAllowZeroTextWatcher() {
        return new TextWatcher() {
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is accepted and clears the rollback text.
                if (s.length() == 0) {
                    previousText = "";

                    return;
                }

                if (s.toString().equals("0")) previousText = "";
                // Example: with "12.5" accepted, typing "12.5x" fails to parse and "1000000"
                // exceeds the maximum, so both revert to "12.5"; the replace calls
                // afterTextChanged again with that text, which passes and ends the cycle.
                if (isInitValueOfTotalPowerCorrect(s.toString()) && StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(s.toString())) {
                    // Stores the whole current text as the new rollback point.
                    previousText = s.toString().substring(0, s.length());
                } else {
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }

    /**
     * True only when the text parses as a double between 0 and TOTAL_POWER_MAX_VALUE inclusive;
     * any parse exception, including for null, gives false, and "NaN" fails the comparison.
     */
    public static boolean isInitValueOfTotalPowerCorrect(String strValue) {
        boolean correct;

        try {
            double doubleValue = Double.valueOf(strValue);
            correct = doubleValue >= 0 && doubleValue <= TOTAL_POWER_MAX_VALUE;
        } catch (Exception e) {
            correct = false;
        }

        return correct;
    }

    //* sensors *//

    private void initViewsOfSensors() {
        // Reads the sensor type from the controller's mode parameter (15 when absent) to choose
        // how many sensor texts are visible; sensors 2 and 3 stay INVISIBLE rather than GONE so
        // they keep their place.
        llSensors = mainView.findViewById(R.id.ll_relay_sonoff_power_sensors_container);

        tvSensor1 = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_power_sensor1);
        tvSensor2 = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_power_sensor2);
        tvSensor3 = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_power_sensor3);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller != null) {
            ControllersParameter modeParameter = ControllersParametersHelper.getModeParam(controller.getParameters());
            //15: no sensor
            byte sensorType = modeParameter == null ? 15 : ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParameter.getValue());

            // Type 15 hides the row here, but setVisibilitySensorContainer below sets the final
            // visibility.
            boolean hideSensorPlace = sensorType == 15;
            llSensors.setVisibility(hideSensorPlace ? View.GONE : View.VISIBLE);

            boolean sensor2Visible = ModeSensorHelper.isMoreThanOneChannelsBySensorType(sensorType);
            tvSensor2.setVisibility(sensor2Visible ? View.VISIBLE : View.INVISIBLE);

            boolean sensor3Visible = ModeSensorHelper.isMoreThanTwoChannelsBySensorType(sensorType);
            tvSensor3.setVisibility(sensor3Visible ? View.VISIBLE : View.INVISIBLE);
        }

        // Overrides the visibility just set: the row shows only if a controller exists and at
        // least one sensor text is non-empty.
        setVisibilitySensorContainer(controller);
    }

    /**
     * Called at setup and after every channel update, since a channel 7 update may fill tvSensor1.
     */
    private void setVisibilitySensorContainer(Controller controller) {
        boolean canShowSensorContainer = controller != null && (!tvSensor1.getText().toString().equals("") || !tvSensor2.getText().toString().equals("") || !tvSensor3.getText().toString().equals(""));
        llSensors.setVisibility(canShowSensorContainer ? View.VISIBLE : View.GONE);
    }

    /**
     * Parameter changes are not applied to this view.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllersParameters) {

    }

    /**
     * Controller time is not shown by this view.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllersTimes) {

    }

    /**
     * Ignored when the controller is inactive or the map has no or an empty list for this
     * controller.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels) {
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) return;

        ArrayList<Channel> controllersChannels = channels.get(mControllerIdentifier);
        if (controllersChannels == null || controllersChannels.size() == 0) return;

        // Marks the controller enabled without restyling the views, so a following
        // onControllerStateChanged(true) returns early while a change to false still applies.
        curStateEnable = true;

        Controller curController = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        setChannelsState(controllersChannels, curController);

        setVisibilitySensorContainer(curController);
    }

    private void setChannelsState(ArrayList<Channel> channels, Controller controller) {
        for (Channel channel : channels) {
            setChannelState(channel, controller);
        }

        // The chart button is re-enabled by every update batch, whatever channels it contains.
        butChart.setEnabled(true);
    }

    /**
     * Routes one channel by its number to its setter; a null channel or number is logged and
     * skipped.
     */
    private void setChannelState(Channel channel, Controller controller) {
        if (channel == null || channel.getNumber() == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setChannelState() " + "channel = " + (channel == null ? "NULL" : channel.getNumber()));
            return;
        }

        int channelNumb = channel.getNumber();
        int chValue = ChannelsHelper.getChannelValueAsInteger(channel);

        // Numbers used: 0 output, 2 current power, 3 voltage, 4 amperage, 5 total power, 7
        // temperature; others, such as 1 and 6, are ignored.
        switch (channelNumb) {
            case 0: {
                setStateOutChannel(chValue);
            }
            break;

            case 2: {
                // Restores the enabled background, since a power value means the inputs are live.
                rlInChannelsContainer.setBackgroundResource(inChannelBgInactive);
                setStateCurPowerChannel(chValue);
            }
            break;

            case 3:
                setStateVoltageChannel(chValue);
                break;

            case 4:
                setStateAmperageChannel(chValue);
                break;

            case 5:
                setStateTotalPowerChannel(chValue);
                break;

            case 7: {
                // Without a controller the temperature is not shown; returning here only ends this
                // single channel's handling.
                if (controller == null) return;

                String sensorTemperatureValue = ModeSensorHelper.convertTemperatureForUi(chValue);
                // An empty converted value is shown as-is without a unit, which leaves the sensor
                // text empty.
                if (sensorTemperatureValue.equals(SENSOR_CHANNEL_DISABLE_STATE)) tvSensor1.setText(sensorTemperatureValue);
                else {
                    tvSensor1.setText(sensorTemperatureValue + " " + ModeSensorHelper.MEA_TEMPERATURE);
                    tvSensor1.setTextColor(textColorMain);
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Delegates to the display variant without a daily average.
     */
    private void setStateOutChannel(int chValue) {
        setStateOutChannel_WithoutDailyAverage(chValue);
    }

    /**
     * Also re-enables the counter button; a negative value shows the placeholder, otherwise the
     * raw value is shown scaled down by 1000, matching the ×1000 used when sending the initial
     * value.
     */
    private void setStateTotalPowerChannel(int chValue) {
        butTotalPowerSettings.setEnabled(true);

        String outTxt = chValue < 0 ? IN_CHANNEL_DISABLE_STATE : StringHelper.getValueAsStringOfLongDivided1000(chValue);
        tvTotalPowerValue.setText(outTxt);
    }

    //* out channel *//

    private void setStateOutChannel_DailyAverage(int chValue) {
    }

    /**
     * Bit 15 (0x8000) marks an active countdown: the countdown text is shown and bit 14 (0x4000)
     * decides the state, clear meaning on and set meaning off; without bit 15 any non-zero value
     * means on.
     */
    private void setStateOutChannel_WithoutDailyAverage(int chValue) {
        butChOutOn.setEnabled(true);
        butChOutOff.setEnabled(true);

        //8xyy
        boolean withCountdownTimerEnabled = (chValue & 0x8000) != 0;
        if (withCountdownTimerEnabled) {
            // Example: 0x8005 has bit 14 clear, giving 1 (on); 0xC005 has it set, giving 0 (off).
            int outReversedStatusInt = (chValue & 0x4000) == 0 ? 1 : 0;

            countdownOut.setVisibility(View.VISIBLE);
            String countdownTxt = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(chValue);
            countdownOut.setText(countdownTxt);

            // Replaces the packed value so the activation below reflects only on or off.
            chValue = outReversedStatusInt;
        } else {
            countdownOut.setVisibility(View.GONE);
        }

        // Exactly one of the two buttons is marked activated.
        butChOutOn.setActivated(chValue != 0);
        butChOutOff.setActivated(chValue == 0);
    }

    /**
     * Shows the raw value scaled down by 10 in the accent colour, overriding any disabled colour.
     */
    private void setStateCurPowerChannel(int chValue) {
        String outTxt = StringHelper.getValueAsStringOfIntDivided10(chValue);
        tvCurPowerValue.setText(outTxt);
        tvCurPowerValue.setTextColor(textColorActive);
    }

    /**
     * Voltage is shown as the raw value scaled down by 100.
     */
    private void setStateVoltageChannel(int chValue) {
        tvVoltageValue.setText(StringHelper.getValueAsStringOfIntDivided100(chValue));
    }

    /**
     * Amperage is shown as the raw value scaled down by 100, like voltage.
     */
    private void setStateAmperageChannel(int chValue) {
        tvAmperageValue.setText(StringHelper.getValueAsStringOfIntDivided100(chValue));
    }

    //initial value of the counter is sent to the device multiplied by 1000
    private int getValueFromEditTextOfInitValueOfTotalPower(EditText et) {
        // Returns 0 for a null field, empty text, "0" or "."; otherwise the text is scaled by 1000
        // and parsed, with parse failures logged and read as 0; the watcher's maximum 999999.999
        // scales to 999999999, within int range.
        if (et == null) return 0;

        String textInEditText = et.getText().toString();
        if (textInEditText.equals("") || textInEditText.equals("0") || textInEditText.equals(".")) return 0;

        String strValue = StringHelper.multiplyStringValue1000(textInEditText);

        try {
            return Integer.valueOf(strValue);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower() Exception = " + e);
            return 0;
        }
    }

}
