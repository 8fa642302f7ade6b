/*
 * Shows a four-output control panel for one controller, with an energy-monitor block for power,
 * voltage, amperage and a total counter. The constructor inflates the layout, finds the views,
 * wires the buttons and then draws the current state. Each On or Off press sends a single channel
 * value through outListener, and a long press on On asks for a countdown timer.
 * onChannelStateChanged redraws the buttons, countdowns and readings, and onParamsChanged hides
 * the Off button of impulse-type outputs. A dialog lets the user set the starting value of the
 * total counter, which is sent as two channel words.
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
 * Builds on ControllingView, whose fields this class reads: inflater, parentViewGroup,
 * mainActivity, outListener and mControllerIdentifier. The UI numbers outputs 1..4, while the
 * controller model numbers the same channels 0..3, so every handler converts between the two
 * schemes.
 */
public class GosundP1ControllingView extends ControllingView
{
    private static final String TAG = "1m_cGosundP1ControllingView";
    /**
     * Prefix for every line this view writes through MivoLinLogWriter, so log entries name the
     * method that failed.
     */
    private static final String TAG_LOG = "GosundP1ControllingView ";

    /**
     * The first energy-monitor helper found for the controller, or null if it has none. When it is
     * null, setChannelsStateEnergyMonitor returns early and the total-counter settings button
     * stays disabled, which keeps applyNewInitValue from ever running without a helper.
     */
    private EnergyMonitorHelper energyMonitorHelper;

    private Resources r;

    private View mainView;

    private View butOut1On;
    private View butOut1Off;

    private View butOut2On;
    private View butOut2Off;

    private View butOut3On;
    private View butOut3Off;

    private View butOut4On;
    private View butOut4Off;

    private View llSensors;

    private TextView tvSensor1;

    private TextView tvSensor2;

    private TextView tvSensor3;

    // ---- Энергомониторинг ---- //

    private View vEnergyMonitorContainer;

    private View butTotalPowerSettings;

    /**
     * Counter dialog created by showTotalPowerSettings. The Apply handler dismisses it through
     * this field.
     */
    private AlertDialog adCounterSettings;

    /**
     * Input field of the open counter dialog. It is reassigned each time the dialog is shown and
     * cleared to null after Apply.
     */
    private EditText etInitTotalPowerValue;

    private TextView tvPower;

    private TextView tvVoltage;

    private TextView tvAmperage;

    private TextView tvTotal;

    // Обратные отсчёты работы каналов //

    private TextView countdownOut1;

    private TextView countdownOut2;

    private TextView countdownOut3;

    private TextView countdownOut4;

    /**
     * The last enabled state applied by onControllerStateChanged. It starts as null so that the
     * first call always runs, and later calls with the same value return at once.
     */
    private Boolean curStateEnable = null;

    private static final String SENSOR_CHANNEL_DISABLE_STATE = "";
    /**
     * Placeholder text shown in place of an energy reading that EnergyMonitorHelper reports as
     * undefined.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = "---";

    /**
     * These hold resolved ARGB colour values, not resource ids, so they go straight to
     * setTextColor.
     */
    private int textColorActive;
    private int textColorDisable;
    private int textColorMain;

    /**
     * These hold drawable resource ids, passed to setBackgroundResource.
     */
    private int inChannelBgDisable;
    private int inChannelBgInactive;

    /**
     * Shared focus listener for the counter input. Gaining focus gives haptic feedback and asks
     * for the soft keyboard. The dialog's onShow requests focus, and that is what opens the
     * keyboard when the dialog appears.
     */
    private View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus == true)
            {
                VibrateHelper.vibrateIfNecessary();

                showSoftKeyboard(v);
            }
        }
    };

    public GosundP1ControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller,
                                   IDirectControlListener outListener, boolean needRecreateAfterParamChanging)
    {
        // The order of steps matters. initObjects must run first, because initViews reads r for
        // the channel titles, and onControllerStateChanged reads energyMonitorHelper and the views
        // that initViews finds.
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener,needRecreateAfterParamChanging);

        initObjects();

        initViews();

        // The first call to onControllerStateChanged always applies, because curStateEnable is
        // still null. This sets every button's enabled state to match whether the controller is
        // active and has channels.
        boolean isControllerAvailable = ControllersManager.
                        getInstance().
                        isControllerActiveAndGotChannels(mControllerIdentifier);

        onControllerStateChanged(isControllerAvailable);

        if (isControllerAvailable == true)
        {
            // The controller's own channel list is wrapped in a one-entry map keyed by this view's
            // identifier, so the initial drawing runs through the same onChannelStateChanged path
            // as live updates. The list comes from the controller passed to the constructor, not
            // from a fresh lookup.
            Map<ControllerIdentifier, ArrayList<Channel>> map = new HashMap<>();

            map.put(mControllerIdentifier, controller.getChannels());

            onChannelStateChanged(map);
        }
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> map)
    {
        // Ничего не делаем
    }

    @Override
    public void onControllerStateChanged(boolean enable)
    {
        // This check skips repeated notifications. If onChannelStateChanged has already forced
        // curStateEnable to true, a later call with true does nothing, but a call with false still
        // disables everything.
        if ((curStateEnable != null) && (curStateEnable == enable))
        {
            return;
        }

        curStateEnable = enable;

        // The counter settings button needs both an active controller and an energy-monitor
        // helper. Without a helper it stays disabled even when the controller is up.
        butTotalPowerSettings.setEnabled(enable && energyMonitorHelper != null);

        butOut1On.setEnabled(enable);
        butOut1Off.setEnabled(enable);

        butOut2On.setEnabled(enable);
        butOut2Off.setEnabled(enable);

        butOut3On.setEnabled(enable);
        butOut3Off.setEnabled(enable);

        butOut4On.setEnabled(enable);
        butOut4Off.setEnabled(enable);

        // The panel background is reset to the inactive drawable whether the view is enabled or
        // disabled.
        vEnergyMonitorContainer.setBackgroundResource(inChannelBgInactive);
    }

    private void initObjects()
    {
        // The view's own context resolves the channel title strings, while the colours below come
        // from the application context through AppCore.
        r = getContext().getResources();

        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        Controller controller = getControllerWithActualData();

        ArrayList<EnergyMonitorHelper> list = ControllersHelper.getEnergyMonitorHelpers(controller);

        // Only the first helper in the list is used. An empty list leaves the field null, which
        // switches off every energy-monitor update in this view.
        energyMonitorHelper = list.size() == 0 ? null : list.get(0);
    }

    private void initViews()
    {
        // The layout is inflated against parentViewGroup so its layout params resolve, but it is
        // not attached there. It is added to this view on the next line instead.
        mainView = inflater.inflate(R.layout.controlling_view_socket4ch_sens_energy, parentViewGroup, false);

        addView(mainView);

        butOut1On = mainView.findViewById(R.id.direct_control_socket4ch_out1_on);
        butOut1Off = mainView.findViewById(R.id.direct_control_socket4ch_out1_off);

        butOut2On = mainView.findViewById(R.id.direct_control_socket4ch_out2_on);
        butOut2Off = mainView.findViewById(R.id.direct_control_socket4ch_out2_off);

        butOut3On = mainView.findViewById(R.id.direct_control_socket4ch_out3_on);
        butOut3Off = mainView.findViewById(R.id.direct_control_socket4ch_out3_off);

        butOut4On = mainView.findViewById(R.id.direct_control_socket4ch_out4_on);
        butOut4Off = mainView.findViewById(R.id.direct_control_socket4ch_out4_off);

        countdownOut1 = (TextView) mainView.findViewById(R.id.direct_control_socket4ch_out1_on_channel_value_countdown);
        countdownOut2 = (TextView) mainView.findViewById(R.id.direct_control_socket4ch_out2_on_channel_value_countdown);
        countdownOut3 = (TextView) mainView.findViewById(R.id.direct_control_socket4ch_out3_on_channel_value_countdown);
        countdownOut4 = (TextView) mainView.findViewById(R.id.direct_control_socket4ch_out4_on_channel_value_countdown);

        // The energy-monitor views, including butTotalPowerSettings, must be found here before the
        // constructor calls onControllerStateChanged, which enables or disables that button.
        initViewsOfEnergyMonitor();

        setViewListeners();

        initChannelsNames();

        initChannelsCommandsTitles();

        // The Off buttons are shown or hidden by channel type from the parameters already known,
        // so impulse outputs look right before the first onParamsChanged arrives.
        Controller controller = getControllerWithActualData();

        if (controller != null)
        {
            ArrayList<ControllersParameter> params = controller.getParameters();

            updateButtonsByChannelsTypes(params);
        }
    }

    private void initViewsOfEnergyMonitor()
    {
        initEnergyMonitorContainer();

        initEnergyMonitorPower();

        initEnergyMonitorVoltage();

        initEnergyMonitorAmperage();

        initEnergyMonitorTotal();

        initEnergyMonitorTotalSettings();
    }

    private void initEnergyMonitorContainer()
    {
        vEnergyMonitorContainer = mainView.findViewById(R.id.rl_energy_monitor_container);

        // The energy block is always made visible. When there is no helper, its readings keep
        // whatever text the layout defines, because nothing ever updates them.
        vEnergyMonitorContainer.setVisibility(View.VISIBLE);
    }

    private void initEnergyMonitorPower()
    {
        tvPower = (TextView) mainView.findViewById(R.id.direct_control_energy_monitor_power_current_value);
    }

    private void initEnergyMonitorVoltage()
    {
        tvVoltage = (TextView) mainView.findViewById(R.id.direct_control_energy_monitor_voltage_value);
    }

    private void initEnergyMonitorAmperage()
    {
        tvAmperage = (TextView) mainView.findViewById(R.id.direct_control_energy_monitor_amperage_value);
    }

    private void initEnergyMonitorTotal()
    {
        tvTotal = (TextView) mainView.findViewById(R.id.direct_control_energy_monitor_power_total_value);
    }

    private void initEnergyMonitorTotalSettings()
    {
        butTotalPowerSettings = mainView.findViewById(R.id.iv_energy_monitor_total_settings);

        // A tap gives haptic feedback and opens the counter dialog. The button can only be enabled
        // when energyMonitorHelper is non-null, as set in onControllerStateChanged and
        // setChannelsStateEnergyMonitor_Total.
        butTotalPowerSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vibrateIfNecessary();

                showTotalPowerSettings();
            }
        });
    }

    /**
     * Asks the system input method service, obtained from the application context, to show the
     * keyboard for the focused field. If the service is unavailable, nothing happens.
     */
    private void showSoftKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) AppCore.
                                                getContext().
                                                getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null)
        {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void showTotalPowerSettings()
    {
        // A new dialog is built on every open, themed from ThemeHelper and tied to the activity.
        // Closing it without pressing Apply sends nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        final View counterSettings = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        etInitTotalPowerValue = (EditText) counterSettings.findViewById(R.id.et_relay_sonoff_counter_init_value);

        // Set init value
        etInitTotalPowerValue.setText("0");

        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length());

        // The watcher is attached after the initial setText, so the starting "0" is never checked
        // by it, and its remembered text stays empty until the first edit.
        TextWatcher watcher = createAllowZeroTextWatcher();

        etInitTotalPowerValue.addTextChangedListener(watcher);

        etInitTotalPowerValue.setSelectAllOnFocus(true);

        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        View buttonApplyInitValue = counterSettings.findViewById(R.id.but_relay_sonoff_counter_apply_init_value);

        buttonApplyInitValue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vibrateIfNecessary();

                // Reads the field, converts it and sends it. The field reference is then cleared
                // before the dialog closes, so the next opening builds a fresh one.
                int value = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);

                applyNewInitValue(value);

                etInitTotalPowerValue = null;

                adCounterSettings.dismiss();
            }
        });

        builder.setView(counterSettings);

        adCounterSettings = builder.create();

        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // Requesting focus once the dialog is on screen fires etFocusChangeListener, which
                // vibrates and brings up the keyboard.
                etInitTotalPowerValue.requestFocus();
            }
        });

        adCounterSettings.show();
    }

    /**
     * Widens the value to long and lets ChannelsHelper split it into a small word and a big word.
     * Both go out in one onChannelsValuesChanged call, addressed to the total-counter channel
     * numbers that energyMonitorHelper reports. The LinkedHashMap keeps the small word first in
     * iteration order. The caller must ensure energyMonitorHelper is non-null.
     */
    private void applyNewInitValue(int value)
    {
        long longVal = value;

        int smallWord = ChannelsHelper.getSmallWordOfValue(longVal);
        int bigWord = ChannelsHelper.getBigWordOfValue(longVal);

        Map<Integer, Integer> changedChannels = new LinkedHashMap<>();

        changedChannels.put(energyMonitorHelper.getChannelNumberTotalSmallWord(), smallWord);
        changedChannels.put(energyMonitorHelper.getChannelNumberTotalBigWord(), bigWord);

        outListener.onChannelsValuesChanged(mControllerIdentifier, changedChannels);
    }

    /**
     * Builds a watcher that rolls back any edit that fails validation. The text after the change
     * must pass EnergyMonitorHelper.isInitValueOfTotalPowerCorrect and have at most three digits
     * after the point. Otherwise the whole content is replaced with the last accepted text.
     */
    private TextWatcher createAllowZeroTextWatcher()
    {
        TextWatcher watcher = new TextWatcher()
        {
            // Last accepted text, used as the rollback target. It is reset to empty whenever the
            // field is cleared.
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Ничего не делаем
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Ничего не делаем
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // An empty field is allowed and resets the rollback target, so the user can erase
                // everything and start over.
                if (editable.length() == 0)
                {
                    previousText = "";

                    return;
                }

                // A lone "0" first clears the rollback target. If the validity check below then
                // rejects "0", the field is rolled back to empty rather than to an older value.
                if (editable.toString().equals("0"))
                {
                    previousText = "";
                }

                if ((EnergyMonitorHelper.isInitValueOfTotalPowerCorrect(editable.toString()) == true) &&
                    (StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(editable.toString()) == true))
                {
                    // The accepted text becomes the new rollback target. The substring covers the
                    // whole string, so this is just a copy of the current text.
                    previousText = editable.toString().substring(0, editable.length());
                }
                else
                {
                    // Replacing the content fires afterTextChanged again, this time with the last
                    // accepted text, which passes and ends the cycle. For example, with "12.5"
                    // accepted, typing to "12.5678" fails the three-decimal check and the field
                    // reverts to "12.5".
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };

        return watcher;
    }

    /**
     * Returns 0 for a null field and for the inputs "", "0" and ".". Any other text goes through
     * StringHelper.multiplyStringValue1000 and is then parsed as an int. A parse failure,
     * including a result beyond Integer.MAX_VALUE (2147483647), is logged and gives 0, so Apply
     * then sends a zero starting value.
     */
    private int getValueFromEditTextOfInitValueOfTotalPower(EditText editText)
    {
        if (editText == null)
        {
            return 0;
        }

        String textValue = editText.getText().toString();

        if ((textValue.equals("") == true) ||
            (textValue.equals("0") == true) ||
            (textValue.equals(".") == true))
        {
            return 0;
        }

        String textAsInteger = StringHelper.multiplyStringValue1000(textValue);

        try
        {
            int value = Integer.valueOf(textAsInteger);

            return value;
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower() " +
                                                  "Exception = " + e);

            return 0;
        }
    }

    /**
     * Sets the four output titles from model channels 0..3 in turn. A missing channel or an empty
     * name falls back to the matching string resource. The whole block shares one try, so an
     * exception, such as a null name, is logged and leaves the remaining titles with their layout
     * text.
     */
    private void initChannelsNames()
    {
        try
        {
            String defaultChannelName;

            Controller controller = getControllerWithActualData();

            Channel channel0 = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);

            defaultChannelName = channel0 != null && channel0.getName().equals("") == false ?
                                channel0.getName() : r.getString(R.string.controllers_channel_out1);

            TextView tvChannel0Name = (TextView) mainView.findViewById(R.id.tv_direct_control_socket4ch_out1_channel_title);

            tvChannel0Name.setText(defaultChannelName);

            // ------------------------------- CHANNEL 1 ------------------------------------------ //

            Channel channel1 = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);

            defaultChannelName = channel1 != null && channel1.getName().equals("") == false ?
                                 channel1.getName() : r.getString(R.string.controllers_channel_out2);

            TextView tvChannel1Name = (TextView) mainView.findViewById(R.id.tv_direct_control_socket4ch_out2_channel_title);

            tvChannel1Name.setText(defaultChannelName);

            // ------------------------------- CHANNEL 2 ------------------------------------------ //

            Channel channel2 = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);

            defaultChannelName = channel2 != null && channel2.getName().equals("") == false ?
                                 channel2.getName() : r.getString(R.string.controllers_channel_out3);

            TextView tvChannel2Name = (TextView) mainView.findViewById(R.id.tv_direct_control_socket4ch_out3_channel_title);

            tvChannel2Name.setText(defaultChannelName);

            // ------------------------------- CHANNEL 3 ------------------------------------------ //

            Channel channel3 = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);

            defaultChannelName = channel3 != null && channel3.getName().equals("") == false ?
                                 channel3.getName() : r.getString(R.string.controllers_channel_out4);

            TextView tvChannel3Name = (TextView) mainView.findViewById(R.id.tv_direct_control_socket4ch_out4_channel_title);

            tvChannel3Name.setText(defaultChannelName);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() " +
                                                  "Exception e = " + e);
        }
    }

    private void setViewListeners()
    {
        setChOut1ButtonsListeners();

        setChOut2ButtonsListeners();

        setChOut3ButtonsListeners();

        setChOut4ButtonsListeners();
    }

    /**
     * Each output gets an Off click, an On click and an On long-press. The Off button has no
     * long-press.
     */
    private void setChOut1ButtonsListeners()
    {
        setChOut1OffClickListener();
        setChOut1OnClickListener();

        setChOut1OnOnLongClickListener();
    }

    private void setChOut2ButtonsListeners()
    {
        setChOut2OffClickListener();
        setChOut2OnClickListener();

        setChOut2OnOnLongClickListener();
    }

    private void setChOut3ButtonsListeners()
    {
        setChOut3OffClickListener();
        setChOut3OnClickListener();

        setChOut3OnOnLongClickListener();
    }

    private void setChOut4ButtonsListeners()
    {
        setChOut4OffClickListener();
        setChOut4OnClickListener();

        setChOut4OnOnLongClickListener();
    }

    // ---- Channel OUT #0 ---- //

    private void setChOut1OffClickListener()
    {
        // Off sends value 0 for model channel 0 unconditionally. Unlike On, it does not look up
        // the controller or the channel first.
        butOut1Off.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                GosundP1ControllingView.this.vibrateIfNecessary();

                GosundP1ControllingView.this.outListener.onChannelValueChanged(
                                                    GosundP1ControllingView.this.mControllerIdentifier,
                                                    0, 0);
            }
        });
    }

    private void setChOut1OnClickListener()
    {
        butOut1On.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                GosundP1ControllingView.this.vibrateIfNecessary();

                // The controller is looked up fresh from ControllersManager on every press. If the
                // controller or its channel 0 is missing, the press sends nothing, even though it
                // has already vibrated.
                Controller controller = ControllersManager.
                                            getInstance().
                                            getControllerByIdentifier(mControllerIdentifier);

                if (controller == null)
                {
                    return;
                }

                // <-- Channel 0
                Channel channel0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);

                if (channel0 == null)
                {
                    return;
                }

                // By default On sends 1. If the Off button is hidden, which
                // updateButtonsByChannelType does for impulse-type channels, and the channel
                // currently reads non-zero, On sends 0 instead and acts as a toggle. For example,
                // with Off hidden and channel value 1, the press sends 0.
                boolean valueOfButtonChanged = true;

                if ((GosundP1ControllingView.this.butOut1Off.getVisibility() != View.VISIBLE) &&
                    (ChannelsHelper.getChannelValueAsInteger(channel0) != 0))
                {
                    // Приходится выключить канал, т.к. он был включен, а кнопка показывает выключатель
                    valueOfButtonChanged = false;
                }

                int outValue = valueOfButtonChanged == true ? 1 : 0;

                GosundP1ControllingView.this.outListener.onChannelValueChanged(
                                                        GosundP1ControllingView.this.mControllerIdentifier,
                                                        0, outValue);
            }
        });
    }

    // ---- Channel OUT #1 ---- //

    private void setChOut2OffClickListener()
    {
        // Same as the output 1 Off handler, but for model channel 1.
        butOut2Off.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                GosundP1ControllingView.this.vibrateIfNecessary();

                GosundP1ControllingView.this.outListener.onChannelValueChanged(mControllerIdentifier,
                                                                        1, 0);
            }
        });
    }

    private void setChOut2OnClickListener()
    {
        butOut2On.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                GosundP1ControllingView.this.vibrateIfNecessary();

                // Same toggle rule as output 1, applied to model channel 1 and the butOut2Off
                // visibility.
                Controller controller = ControllersManager.
                                            getInstance().
                                            getControllerByIdentifier(mControllerIdentifier);

                if (controller == null)
                {
                    return;
                }

                // <-- Channel 1
                Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);

                if (channel1 == null)
                {
                    return;
                }

                boolean valueOfButtonChanged = true;

                if ((GosundP1ControllingView.this.butOut2Off.getVisibility() != View.VISIBLE) &&
                    (ChannelsHelper.getChannelValueAsInteger(channel1) != 0))
                {
                    // Приходится выключить канал, т.к. он был включен, а кнопка показывает выключатель
                    valueOfButtonChanged = false;
                }

                int outValue = valueOfButtonChanged == true ? 1 : 0;

                GosundP1ControllingView.this.outListener.onChannelValueChanged(
                                                        GosundP1ControllingView.this.mControllerIdentifier,
                                                        1, outValue);
            }
        });
    }

    // ---- Channel OUT #2 ---- //

    private void setChOut3OffClickListener()
    {
        // Same as the output 1 Off handler, but for model channel 2.
        butOut3Off.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                GosundP1ControllingView.this.vibrateIfNecessary();

                GosundP1ControllingView.this.outListener.onChannelValueChanged(
                                                        GosundP1ControllingView.this.mControllerIdentifier,
                                                        2, 0);
            }
        });
    }

    private void setChOut3OnClickListener()
    {
        butOut3On.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                GosundP1ControllingView.this.vibrateIfNecessary();

                // Same toggle rule as output 1, applied to model channel 2 and the butOut3Off
                // visibility.
                Controller controller = ControllersManager.
                                            getInstance().
                                            getControllerByIdentifier(mControllerIdentifier);

                if (controller == null)
                {
                    return;
                }

                // <-- Channel 2
                Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);

                if (channel2 == null)
                {
                    return;
                }

                boolean valueOfButtonChanged = true;

                if ((GosundP1ControllingView.this.butOut3Off.getVisibility() != View.VISIBLE) &&
                    (ChannelsHelper.getChannelValueAsInteger(channel2) != 0))
                {
                    // Приходится выключить канал, т.к. он был включен, а кнопка показывает выключатель
                    valueOfButtonChanged = false;
                }

                int outValue = valueOfButtonChanged == true ? 1 : 0;

                GosundP1ControllingView.this.outListener.onChannelValueChanged(
                                                        GosundP1ControllingView.this.mControllerIdentifier,
                                                        2, outValue);
            }
        });
    }

    // ---- Channel OUT #3 ---- //

    private void setChOut4OffClickListener()
    {
        // Same as the output 1 Off handler, but for model channel 3.
        butOut4Off.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                GosundP1ControllingView.this.vibrateIfNecessary();

                GosundP1ControllingView.this.outListener.onChannelValueChanged(
                                                        GosundP1ControllingView.this.mControllerIdentifier,
                                                        3, 0);
            }
        });
    }

    private void setChOut4OnClickListener()
    {
        butOut4On.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                GosundP1ControllingView.this.vibrateIfNecessary();

                // Same toggle rule as output 1, applied to model channel 3 and the butOut4Off
                // visibility.
                Controller controller = ControllersManager.
                                            getInstance().
                                            getControllerByIdentifier(mControllerIdentifier);

                if (controller == null)
                {
                    return;
                }

                // <-- Channel 3
                Channel channel3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);

                if (channel3 == null)
                {
                    return;
                }

                boolean valueOfButtonChanged = true;

                if ((GosundP1ControllingView.this.butOut4Off.getVisibility() != View.VISIBLE) &&
                    (ChannelsHelper.getChannelValueAsInteger(channel3) != 0))
                {
                    // Приходится выключить канал
                    valueOfButtonChanged = false;
                }

                int outValue = valueOfButtonChanged == true ? 1 : 0;

                GosundP1ControllingView.this.outListener.onChannelValueChanged(
                                                        GosundP1ControllingView.this.mControllerIdentifier,
                                                        3, outValue);
            }
        });
    }

    /**
     * A long press on On passes the model channel number to the inherited
     * trySendChannelValueCountdownTimer. Returning true consumes the gesture, so Android does not
     * also deliver a normal click that would send an on or off value.
     */
    private void setChOut1OnOnLongClickListener()
    {
        butOut1On.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                trySendChannelValueCountdownTimer(0);

                return true;
            }
        });
    }

    private void setChOut2OnOnLongClickListener()
    {
        butOut2On.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                trySendChannelValueCountdownTimer(1);

                return true;
            }
        });
    }

    private void setChOut3OnOnLongClickListener()
    {
        butOut3On.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                trySendChannelValueCountdownTimer(2);

                return true;
            }
        });
    }

    private void setChOut4OnOnLongClickListener()
    {
        butOut4On.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                trySendChannelValueCountdownTimer(3);

                return true;
            }
        });
    }

    /**
     * Labels the On and Off controls with command aliases for the active system. Channel keys come
     * from the controller, and for a null controller an empty list is passed on. The command sets
     * are then looked up per key in ChannelCommandsManager, and each non-null set is handed to
     * setCommandName.
     */
    public void initChannelsCommandsTitles()
    {
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        Controller controller = getControllerWithActualData();

        ArrayList<String> channelsKeys = controller == null ?
                                            new ArrayList<String>() :
                                            ChannelsHelper.getChannelsKeys(controller, controller.getChannels());

        Map<String, Set<ChannelCommand_v2>> commandsOfChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, channelsKeys);

        for (String channelKey : commandsOfChannels.keySet())
        {
            Set<ChannelCommand_v2> commandsOfChannel = commandsOfChannels.get(channelKey);

            if (commandsOfChannel != null)
            {
                setCommandName(channelKey, commandsOfChannel);
            }
        }
    }

    /**
     * An empty command set leaves the labels unchanged. Otherwise the key is resolved back to a
     * model channel, and its number 0..3 picks the output 1..4 label pair. Keys with no matching
     * channel, or numbers outside 0..3, are ignored.
     */
    private void setCommandName(String channelKey, Set<ChannelCommand_v2> commandsOfChannel)
    {
        if (commandsOfChannel.size() == 0)
        {
            return;
        }

        Controller controller = getControllerWithActualData();

        Channel channel = controller == null ? null : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);

        if (channel == null)
        {
            return;
        }

        switch (channel.getNumber())
        {
            case 0:
            {
                setCommandsNameForOut1Channel(commandsOfChannel);

                break;
            }

            case 1:
            {
                setCommandsNameForOut2Channel(commandsOfChannel);

                break;
            }

            case 2:
            {
                setCommandsNameForOut3Channel(commandsOfChannel);

                break;
            }

            case 3:
            {
                setCommandsNameForOut4Channel(commandsOfChannel);

                break;
            }
        }
    }

    /**
     * Each label uses the alias of the matching OutOn or OutOff command, falling back to the
     * default On or Off string when that command is absent. The On text goes to a separate title
     * view, while the Off text is set on the Off button itself, which the cast requires to be a
     * TextView.
     */
    private void setCommandsNameForOut1Channel(Set<ChannelCommand_v2> commandsOfChannel)
    {
        ChannelCommand_v2 command;

        String alias;

        // ---- On ---- //

        command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutOn);

        alias = command == null ? AppCore.getContext().getString(R.string.controllers_but_on) : command.getAlias();

        TextView tvOnForChannel1 = (TextView) mainView.findViewById(R.id.direct_control_socket4ch_out1_on_channel_title);

        tvOnForChannel1.setText(alias);

        // ---- Off ---- //

        command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutOff);

        alias = command == null ? AppCore.getContext().getString(R.string.controllers_but_off) : command.getAlias();

        TextView tvOffForChannel1 = (TextView) mainView.findViewById(R.id.direct_control_socket4ch_out1_off);

        tvOffForChannel1.setText(alias);
    }

    /**
     * Same as the output 1 version, but for the output 2 views.
     */
    private void setCommandsNameForOut2Channel(Set<ChannelCommand_v2> commandsOfChannel)
    {
        ChannelCommand_v2 command;

        String alias;

        // ---- On ---- //

        command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutOn);

        alias = command == null ? AppCore.getContext().getString(R.string.controllers_but_on) : command.getAlias();

        TextView tvOnForChannel2 = (TextView) mainView.findViewById(R.id.direct_control_socket4ch_out2_on_channel_title);

        tvOnForChannel2.setText(alias);

        // ---- Off ---- //

        command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutOff);

        alias = command == null ? AppCore.getContext().getString(R.string.controllers_but_off) : command.getAlias();

        TextView tvOffForChannel2 = (TextView) mainView.findViewById(R.id.direct_control_socket4ch_out2_off);

        tvOffForChannel2.setText(alias);
    }

    /**
     * Same as the output 1 version, but for the output 3 views.
     */
    private void setCommandsNameForOut3Channel(Set<ChannelCommand_v2> commandsOfChannel)
    {
        ChannelCommand_v2 command;

        String alias;

        // ---- On ---- //

        command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutOn);

        alias = command == null ? AppCore.getContext().getString(R.string.controllers_but_on) : command.getAlias();

        TextView tvOnForChannel3 = (TextView) mainView.findViewById(R.id.direct_control_socket4ch_out3_on_channel_title);

        tvOnForChannel3.setText(alias);

        // ---- Off ---- //

        command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutOff);

        alias = command == null ? AppCore.getContext().getString(R.string.controllers_but_off) : command.getAlias();

        TextView tvOffForChannel3 = (TextView) mainView.findViewById(R.id.direct_control_socket4ch_out3_off);

        tvOffForChannel3.setText(alias);
    }

    /**
     * Same as the output 1 version, but for the output 4 views.
     */
    private void setCommandsNameForOut4Channel(Set<ChannelCommand_v2> commandsOfChannel)
    {
        ChannelCommand_v2 command;

        String alias;

        // ---- On ---- //

        command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutOn);

        alias = command == null ? AppCore.getContext().getString(R.string.controllers_but_on) : command.getAlias();

        TextView tvOnForChannel4 = (TextView) mainView.findViewById(R.id.direct_control_socket4ch_out4_on_channel_title);

        tvOnForChannel4.setText(alias);

        // ---- Off ---- //

        command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutOff);

        alias = command == null ? AppCore.getContext().getString(R.string.controllers_but_off) : command.getAlias();

        TextView tvOffForChannel4 = (TextView) mainView.findViewById(R.id.direct_control_socket4ch_out4_off);

        tvOffForChannel4.setText(alias);
    }

    private void initViewsOfSensors()
    {
        llSensors = mainView.findViewById(R.id.ll_socket4ch_sensors_container);

        tvSensor1 = (TextView) mainView.findViewById(R.id.direct_control_socket4ch_sensor1);
        tvSensor2 = (TextView) mainView.findViewById(R.id.direct_control_socket4ch_sensor2);
        tvSensor3 = (TextView) mainView.findViewById(R.id.direct_control_socket4ch_sensor3);

        llSensors.setVisibility(View.INVISIBLE);
        tvSensor1.setVisibility(View.INVISIBLE);
        tvSensor2.setVisibility(View.INVISIBLE);
        tvSensor3.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> map)
    {
        // Updates are ignored while the controller is inactive, and also when the map has no
        // channels, or an empty list, for this view's identifier. In those cases the last drawn
        // state stays on screen.
        if (ControllersManager.getInstance().isControllerActive(mControllerIdentifier) == false)
        {
            return;
        }

        ArrayList<Channel> channels = map.get(mControllerIdentifier);

        if ((channels == null) || (channels.size() == 0))
        {
            return;
        }

        // The state is marked enabled without going through onControllerStateChanged, because
        // setStateOutChannel_WithoutDailyAverage enables each output button itself. This also
        // makes a later onControllerStateChanged(true) a no-op.
        curStateEnable = true;

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        setChannelsState(channels, controller);

        setChannelsStateEnergyMonitor(channels);

        setVisibilitySensorContainer(controller);
    }

    /**
     * Resets the panel background and then fills the four readings from the same channel list. If
     * there is no helper, the readings are left untouched.
     */
    private void setChannelsStateEnergyMonitor(ArrayList<Channel> list)
    {
        if (energyMonitorHelper == null)
        {
            return;
        }

        vEnergyMonitorContainer.setBackgroundResource(inChannelBgInactive);

        setChannelsStateEnergyMonitor_Power(list);

        setChannelsStateEnergyMonitor_Voltage(list);

        setChannelsStateEnergyMonitor_Amperage(list);

        setChannelsStateEnergyMonitor_Total(list);
    }

    /**
     * Power is the only reading whose colour changes: the disable colour for the placeholder, the
     * accent colour for a real value.
     */
    private void setChannelsStateEnergyMonitor_Power(ArrayList<Channel> list)
    {
        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Power(list);

        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value) == true)
        {
            tvPower.setText(GosundP1ControllingView.IN_CHANNEL_DISABLE_STATE);

            tvPower.setTextColor(textColorDisable);
        }
        else
        {
            tvPower.setText(value);

            tvPower.setTextColor(textColorActive);
        }
    }

    /**
     * Voltage, like amperage and total, changes only its text. Its colour stays as the layout
     * defines it.
     */
    private void setChannelsStateEnergyMonitor_Voltage(ArrayList<Channel> list)
    {
        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Voltage(list);

        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value) == true)
        {
            tvVoltage.setText(GosundP1ControllingView.IN_CHANNEL_DISABLE_STATE);
        }
        else
        {
            tvVoltage.setText(value);
        }
    }

    private void setChannelsStateEnergyMonitor_Amperage(ArrayList<Channel> list)
    {
        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Amperage(list);

        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value) == true)
        {
            tvAmperage.setText(GosundP1ControllingView.IN_CHANNEL_DISABLE_STATE);
        }
        else
        {
            tvAmperage.setText(value);
        }
    }

    /**
     * Every energy update re-enables the counter settings button. That is only reached when
     * energyMonitorHelper is non-null.
     */
    private void setChannelsStateEnergyMonitor_Total(ArrayList<Channel> list)
    {
        butTotalPowerSettings.setEnabled(true);

        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Total(list);

        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value) == true)
        {
            tvTotal.setText(GosundP1ControllingView.IN_CHANNEL_DISABLE_STATE);
        }
        else
        {
            tvTotal.setText(value);
        }
    }

    /**
     * Each channel is drawn on its own. Channels the list does not contain keep their previous
     * look.
     */
    private void setChannelsState(ArrayList<Channel> channels, Controller controller)
    {
        for (Channel channel : channels)
        {
            setChannelState(channel, controller);
        }
    }

    private void setChannelState(Channel channel, Controller controller)
    {
        int channelNumber = channel.getNumber(); // [0..3]

        // This converts model channel number 0..3 to UI index 1..4 for the drawing helpers. Any
        // other channel number is ignored.
        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (channelNumber)
        {
            // --------------------  Channel 0 ---------------------- //

            case 0:
            {
                setStateOutChannel_WithoutDailyAverage(1, value);

                break;
            }

            // --------------------  Channel 1 ---------------------- //

            case 1:
            {
                setStateOutChannel_WithoutDailyAverage(2, value);

                break;
            }

            // --------------------  Channel 2 ---------------------- //

            case 2:
            {
                setStateOutChannel_WithoutDailyAverage(3, value);

                break;
            }

            // --------------------  Channel 3 ---------------------- //

            case 3:
            {
                setStateOutChannel_WithoutDailyAverage(4, value);

                break;
            }
        }
    }

    /**
     * The parameter is the UI index 1..4, and the countdown lookup is non-null only in that range.
     * With a timer, the on or off state comes from bit 0x4000: for example, 0x8000 draws as on and
     * 0xC000 as off, with the countdown text shown. Without a timer, the raw value is used and any
     * non-zero value counts as on.
     */
    private void setStateOutChannel_WithoutDailyAverage(int channel, int value)
    {
        TextView countdown = getCountdownByChannelIndex(channel);

        // Countdown: bit 0x8000 - timer exists, bit 0x4000 - timer status
        if ((value & 0x8000) != 0)
        {
            int valueOfChannel = (value & 0x4000) == 0 ? 1 : 0;

            countdown.setVisibility(View.VISIBLE);
            countdown.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));

            value = valueOfChannel;
        }
        // No countdown
        else
        {
            countdown.setVisibility(View.GONE);
        }

        // <-- On button

        View butOn = getButtonOnByChannelIndex(channel);

        // Both buttons are enabled here whatever curStateEnable says. Exactly one of the pair is
        // marked activated, showing the current state.
        if (butOn != null)
        {
            butOn.setEnabled(true);
            butOn.setActivated(value != 0);
        }

        // <-- Off button

        View butOff = getButtonOffByChannelIndex(channel);

        if (butOff != null)
        {
            butOff.setEnabled(true);
            butOff.setActivated(value == 0);
        }
    }

    private void setStateSensor(int sensorNumber, int value, Controller controller)
    {
        if (controller == null) return;

        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());

        if (modeParam == null) return;

        byte mode = ControllersParametersHelper.getModeByte(modeParam.getValue());

        byte sensorType = controller.getHelper().getChannelIndexOfSensorByChannelNumber(sensorNumber);

        String strVal = ModeSensorHelper.getValueWithMea(sensorType, value, mode);

        switch (sensorType)
        {
            // <-- T1 - sensor1

            case 1:
            {
                tvSensor1.setText(strVal);
                tvSensor1.setTextColor(textColorMain);

                break;
            }

            // <-- T2 - sensor2

            case 2:
            {
                tvSensor2.setText(strVal);
                tvSensor2.setTextColor(textColorMain);

                break;
            }

            // <-- T3 - sensor 3

            case 3:
            {
                tvSensor3.setText(strVal);
                tvSensor3.setTextColor(textColorMain);

                break;
            }
        }
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> mapParams)
    {
        // If the map has no entry for this controller, null is passed, and the callee then does
        // nothing.
        updateButtonsByChannelsTypes(mapParams.get(mControllerIdentifier));
    }

    /**
     * Applies the channel-type rule to UI indexes 1 through 4. A null or empty parameter list
     * leaves button visibility as it is.
     */
    private void updateButtonsByChannelsTypes(ArrayList<ControllersParameter> params)
    {
        if ((params == null) || (params.size() == 0))
        {
            return;
        }

        for (int chIndex = 1; chIndex < 5; chIndex++)
        {
            updateButtonsByChannelType(chIndex, params);
        }
    }

    /**
     * Reads the type parameter for the output. An impulse type hides the Off button (GONE); any
     * other type shows it. This visibility is also what the On click handlers check for their
     * toggle rule. A missing parameter leaves visibility unchanged.
     */
    private void updateButtonsByChannelType(int channelIndex, ArrayList<ControllersParameter> params)
    {
        int number = getParamNumberOfChannelTypeByChannelIndex(channelIndex);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(number, params);

        if (parameter == null)
        {
            return; // Do nothing
        }

        boolean active = ChannelsHelper.isImpulseByType(parameter.getValue());

        View vOff = getButtonOffByChannelIndex(channelIndex);

        if (vOff != null)
        {
            vOff.setVisibility(active == true ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Maps UI index 1..4 to the Off button and returns null for any other index. Callers check for
     * null.
     */
    private View getButtonOffByChannelIndex(int channelIndex)
    {
        switch (channelIndex)
        {
            case 1: return butOut1Off;

            case 2: return butOut2Off;

            case 3: return butOut3Off;

            case 4: return butOut4Off;

            default: return null;
        }
    }

    /**
     * Maps UI index 1..4 to the On button and returns null for any other index.
     */
    private View getButtonOnByChannelIndex(int channelIndex)
    {
        switch (channelIndex)
        {
            case 1: return butOut1On;

            case 2: return butOut2On;

            case 3: return butOut3On;

            case 4: return butOut4On;

            default: return null;
        }
    }

    /**
     * Maps UI index 1..4 to its countdown view. Any other index returns null, which
     * setStateOutChannel_WithoutDailyAverage does not guard against, so only 1..4 may be passed.
     */
    private TextView getCountdownByChannelIndex(int channelIndex)
    {
        switch (channelIndex)
        {
            case 1: return countdownOut1;

            case 2: return countdownOut2;

            case 3: return countdownOut3;

            case 4: return countdownOut4;

            default: return null;
        }
    }

    /**
     * Type parameter numbers advance by four per output: index 1 gives 1, 2 gives 5, 3 gives 9 and
     * 4 gives 13. Integer.MIN_VALUE is returned for any other index, and callers only pass 1..4.
     */
    private int getParamNumberOfChannelTypeByChannelIndex(int channelIndex)
    {
        switch (channelIndex)
        {
            case 1: return 1;

            case 2: return 5;

            case 3: return 9;

            case 4: return 13;

            default: return Integer.MIN_VALUE;
        }
    }

    private void setVisibilitySensorContainer(Controller controller)
    {

    }

    @Override
    public void addChannelsGroups(Collection<String> _channelsGroups)
    {

    }

    @Override
    public void removeChannelsGroups(Collection<String> _channelsKeys)
    {

    }
}
