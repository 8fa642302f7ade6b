/*
 * Builds and keeps current a direct-control panel for one relay controller shown with door images:
 * a round button whose image follows input channel 2 and whose tap toggles output channel 0, auto
 * and manual mode buttons tied to bit 15 of the mode parameter, and an optional energy-monitor
 * block with power, voltage, amperage and a total counter whose starting value can be set in a
 * dialog. The constructor inflates the layout and finds the views, then replays the controller's
 * current state through the same callbacks that later updates use. Updates arrive through
 * onControllerStateChanged, onChannelStateChanged and onParamsChanged, which only repaint views.
 * User actions go out through outListener as channel or parameter changes and do not touch the
 * views directly, so the screen changes only when the matching update comes back. curStateEnable
 * caches the last applied enabled state, so a repeated notification of the same state is skipped.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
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
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.viewitems.RoundImageButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RelayDoorControllingView extends ControllingView implements RoundImageButton.RoundImageButtonOnClickListener
{
    private static final String TAG = "1m_cRelayDoorControllingView";
    /**
     * Prefix for messages written to the log when the counter value typed in the dialog cannot be
     * converted.
     */
    private static final String TAG_LOG = "cRelayDoorControllingView ";

    /**
     * Shown in an energy-monitor field when EnergyMonitorHelper reports that field's value as
     * undefined.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = "---";

    //------ Поля объекта ------

    private View mainView;
    private RoundImageButton roundImageButton;
    private Drawable drawablePrimary;
    private Drawable drawableAccent;
    private Drawable drawableDisable;
    /**
     * Stays null until the first onControllerStateChanged call, so that first call always runs.
     * After that it holds the last enabled state that was applied.
     */
    private Boolean curStateEnable = null;
    private int textColorActive;
    private int textColorInactive;
    private int textColorDisable;
    /**
     * These three hold drawable resource ids rather than resolved colours and are passed to
     * setBackgroundResource.
     */
    private int inChannelBgActive;
    private int inChannelBgInactive;
    private int inChannelBgDisable;
    /**
     * The first energy-monitor helper found for the controller, or null if there is none. When it
     * is null, every energy-monitor update in setChannelsStateEnergyMonitor is skipped.
     */
    private EnergyMonitorHelper energyMonitorHelper;
    private View vEnergyMonitorContainer;
    private TextView tvPower;
    private TextView tvVoltage;
    private TextView tvAmperage;
    private TextView tvTotal;
    private View butTotalPowerSettings;
    private View butModeAuto;
    private View butModeManual;
    private AlertDialog adCounterSettings;
    /**
     * Field of the counter dialog that is open now. It is set to null once its value has been
     * applied.
     */
    private EditText etInitTotalPowerValue;

    //------ Конструктор ------

    public RelayDoorControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater,
                                    ViewGroup parentViewGroup, Controller controller, IDirectControlListener outListener,
                                    boolean needRecreateAfterParamChanging)
    {
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        // initObjects must run first because initEnergyMonitorContainer reads energyMonitorHelper.
        // The views must exist before onControllerStateChanged touches the buttons.
        initObjects();
        initViews();
        FontHelper.replaceFonts(AppCore.getContext(),(ViewGroup)mainView);

        // This is a stricter check than isControllerActive: the controller must also have received
        // its channels before the current values are replayed.
        boolean controllerActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // curStateEnable is still null at this point, so the early-return check cannot skip this
        // call.
        onControllerStateChanged(controllerActive);
        if (controllerActive)
        {
            // Wraps this controller's own channels and parameters in single-entry maps keyed by
            // its identifier, so the normal update callbacks can paint the starting state.
            Map<ControllerIdentifier, ArrayList<Channel>> channels = new HashMap<>();
            channels.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channels);

            Map<ControllerIdentifier, ArrayList<ControllersParameter>> params = new HashMap<>();
            params.put(mControllerIdentifier, controller.getParameters());
            onParamsChanged(params);
        }
    }

    //------ Обработчики событий ------

    private View.OnFocusChangeListener etFocusChangeListener =  new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // When the dialog field gains focus, the phone vibrates if needed and the soft
            // keyboard is requested. Losing focus does nothing.
            if (hasFocus)
            {
                VibrateHelper.vibrateIfNecessary();
                showSoftKeyboard(v);
            }
        }
    };

    //------ Методы ------

    @Override
    public void onControllerStateChanged(boolean controllerActive)
    {
        // Returns early when the state has not changed since the last call.
        if (curStateEnable != null && curStateEnable.booleanValue() == controllerActive) return;
        curStateEnable = controllerActive;
        butTotalPowerSettings.setEnabled(controllerActive);
        roundImageButton.setEnabled(controllerActive);

        // Reads the controller fresh from the manager. The mode buttons are repainted only if the
        // mode parameter exists; otherwise they keep their previous enabled and activated flags.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller != null)
        {
            ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(
                    ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
            if (modeParam != null)
            {
                byte flags = ControllersParametersHelper.getFlagsByte(modeParam.getValue());
                setModeButtonsState(controllerActive, flags);
            }
        }

        // An inactive controller always shows the disabled image. An active one takes its image
        // from input channel 2, and the output-channel ring is not touched here.
        if (!controllerActive)
        {
            roundImageButton.setImage(drawableDisable);
        }
        else
        {
            Channel channel = controller == null? null :
                    ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            if (channel != null)
            {
                setStateInChannel(ChannelsHelper.getChannelValueAsInteger(channel));
            }
        }

        // Only the inactive and disable backgrounds are chosen here. setChannelsStateEnergyMonitor
        // also resets the background to inactive on every channel update.
        vEnergyMonitorContainer.setBackgroundResource(controllerActive? inChannelBgInactive : inChannelBgDisable);
    }

    private void initObjects()
    {
        // The drawables and colours are resolved once per view and reused on every update.
        drawablePrimary = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.door_primary_dark_192);
        drawableAccent = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.door_accent_dark_192);
        drawableDisable = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.door_disable_192);

        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgActive = R.drawable.in_channel_bg_active;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers =
                ControllersHelper.getEnergyMonitorHelpers(getControllerWithActualData());
        // When the controller has more than one energy-monitor helper, only the first is used.
        energyMonitorHelper = energyMonitorHelpers.size() == 0? null : energyMonitorHelpers.get(0);
    }

    private void initViews()
    {
        // Inflated without attaching to the parent and then added to this view with addView.
        mainView = inflater.inflate(R.layout.controlling_view_relay_door, parentViewGroup, false);
        addView(mainView);
        // initModeButtons must come before initRoundImageButton, because the latter calls
        // setModeButtonsState, which reads both mode buttons.
        initViewsOfEnergyMonitor();
        initModeButtons();
        initRoundImageButton();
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
        Controller controller = getControllerWithActualData();
        // Visible only when the controller is known, a helper exists and the helper says the
        // monitor is in use for the current parameters. Hidden fields still receive channel
        // updates.
        vEnergyMonitorContainer.setVisibility(controller != null && energyMonitorHelper != null
                && energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters())? View.VISIBLE : View.GONE);
    }

    private void initEnergyMonitorPower()
    {
        tvPower = mainView.findViewById(R.id.direct_control_energy_monitor_power_current_value);
    }

    private void initEnergyMonitorVoltage()
    {
        tvVoltage = mainView.findViewById(R.id.direct_control_energy_monitor_voltage_value);
    }

    private void initEnergyMonitorAmperage()
    {
        tvAmperage = mainView.findViewById(R.id.direct_control_energy_monitor_amperage_value);
    }

    private void initEnergyMonitorTotal()
    {
        tvTotal = mainView.findViewById(R.id.direct_control_energy_monitor_power_total_value);
    }

    private void initEnergyMonitorTotalSettings()
    {
        // onControllerStateChanged enables or disables this button, and every energy-monitor
        // channel update enables it again.
        butTotalPowerSettings = mainView.findViewById(R.id.iv_energy_monitor_total_settings);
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

    private void showSoftKeyboard(View view)
    {
        InputMethodManager inputManager = (InputMethodManager)AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard is requested only when a manager was
        // obtained.
        if (inputManager != null) inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private void showTotalPowerSettings()
    {
        // A new themed dialog is built on each tap. The content view is inflated with no parent
        // because the dialog becomes its owner.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        View view = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        etInitTotalPowerValue = view.findViewById(R.id.et_relay_sonoff_counter_init_value);
        // The field starts as "0" with the cursor at the end. Select-all on focus means the first
        // keystroke replaces that zero.
        etInitTotalPowerValue.setText("0");
        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length());
        etInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        etInitTotalPowerValue.setSelectAllOnFocus(true);
        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        view.findViewById(R.id.but_relay_sonoff_counter_apply_init_value).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vibrateIfNecessary();
                // Reads the typed value, already scaled by the helper below, and sends it to the
                // counter channels. The field reference is then cleared and the dialog closed.
                long initValue = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);
                applyNewInitValue((int)(initValue));
                etInitTotalPowerValue = null;
                adCounterSettings.dismiss();
            }
        });

        builder.setView(view);
        adCounterSettings = builder.create();
        // Focus is requested once the dialog is shown. This triggers etFocusChangeListener, which
        // opens the soft keyboard.
        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                etInitTotalPowerValue.requestFocus();
            }
        });
        adCounterSettings.show();
    }

    private void applyNewInitValue(int value)
    {
        // Splits the value into small and big words through ChannelsHelper and sends both counter
        // channels in one listener call. The LinkedHashMap keeps the small-word entry first in
        // iteration order.
        int valueSmallWord = ChannelsHelper.getSmallWordOfValue(value);
        int valueBigWord = ChannelsHelper.getBigWordOfValue(value);

        Map<Integer, Integer> processedChannels = new LinkedHashMap<>();
        processedChannels.put(energyMonitorHelper.getChannelNumberTotalSmallWord(), valueSmallWord);
        processedChannels.put(energyMonitorHelper.getChannelNumberTotalBigWord(), valueBigWord);
        outListener.onChannelsValuesChanged(mControllerIdentifier, processedChannels);
    }

    /**
     * Rejects any edit that makes the text invalid by restoring the last accepted text.
     */
    private TextWatcher createAllowZeroTextWatcher()
    {
        return new TextWatcher()
        {
            // The last text that passed validation. It is used as the fallback for a rejected
            // edit.
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Проверка не нужна.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Проверка не нужна.
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // An empty field is allowed and also clears the fallback.
                if (s.length() == 0)
                {
                    previousText = "";
                    return;
                }
                // When the text is exactly "0", the fallback is reset to empty. A rejected "0"
                // therefore clears the field instead of restoring older text.
                if (s.toString().equals("0")) previousText = "";

                boolean isCorrect =
                        EnergyMonitorHelper.isInitValueOfTotalPowerCorrect(s.toString()) &&
                                StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(s.toString());
                // The text must pass both the energy-monitor range check and the decimal check (at
                // most three digits after the point). For example, with "12.5" accepted, typing
                // "x" to make "12.5x" restores "12.5". That replacement fires this method again,
                // where "12.5" passes and is stored again.
                if (!isCorrect)
                    s.replace(0, s.length(), this.previousText);
                else
                    previousText = s.toString().substring(0, s.length());
            }
        };
    }

    /**
     * Null, "", "0" and "." all give 0 without conversion. Any other text is converted by
     * StringHelper.multiplyStringValue1000 and parsed as an int.
     */
    private int getValueFromEditTextOfInitValueOfTotalPower(EditText editText)
    {
        if (editText == null) return 0;
        String strValue = editText.getText().toString();
        if (strValue.equals("") || strValue.equals("0") || strValue.equals(".")) return 0;
        String multStrValue = StringHelper.multiplyStringValue1000(strValue);
        try
        {
            return Integer.valueOf(multStrValue);
        }
        catch (Exception ex)
        {
            // A parse failure, such as a result too large for an int, is logged and treated as 0.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower() Exception = " + ex);
            return 0;
        }
    }

    private void initRoundImageButton()
    {
        roundImageButton = mainView.findViewById(R.id.but_relay_door);
        roundImageButton.setRoundImageButtonOnClickListener(this);

        Controller controller = getControllerWithActualData();
        // Sets the mode buttons from the mode parameter, marked active regardless of the real
        // controller state. The constructor's next call to onControllerStateChanged corrects their
        // enabled state.
        ControllersParameter param = controller == null? null : ControllersParametersHelper
                .getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (param != null)
        {
            byte flags = ControllersParametersHelper.getFlagsByte(param.getValue());
            setModeButtonsState(true, flags);
            // In auto mode the ring is disabled; in manual mode it is enabled.
            if (RelaySonoff100Helper.isAutoHandlingFlag(flags))
            {
                roundImageButton.setCircleEnable(false);
            }
            else
            {
                roundImageButton.setCircleEnable(true);
            }
        }
    }

    private void initModeButtons()
    {
        butModeAuto = mainView.findViewById(R.id.but_relay_door_auto);
        butModeAuto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each click reads the controller and mode parameter fresh. It does nothing if
                // either is missing.
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return;
                ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(
                        ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
                if (modeParam == null) return;

                // Бит 15 = 0: автоматический режим
                int newValue = HexHelper.setBitValue(modeParam.getValue(), 15, 0);
                Map<Integer, Integer> params = new HashMap<>();
                params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, newValue);
                outListener.onParamValueChanged(mControllerIdentifier, params);
            }
        });

        butModeManual = mainView.findViewById(R.id.but_relay_door_manual);
        butModeManual.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return;
                ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(
                        ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
                if (modeParam == null) return;

                // Бит 15 = 1: ручной режим
                int newValue = HexHelper.setBitValue(modeParam.getValue(), 15, 1);
                Map<Integer, Integer> params = new HashMap<>();
                params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, newValue);
                outListener.onParamValueChanged(mControllerIdentifier, params);
            }
        });
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsByControllers)
    {
        // Updates are ignored while the controller is inactive, and so is any map without channels
        // for this controller.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) return;
        ArrayList<Channel> channels = channelsByControllers.get(mControllerIdentifier);
        if (channels == null || channels.size() == 0) return;
        // Marks the state enabled without repainting the mode buttons. Because of this, a later
        // onControllerStateChanged(true) returns early.
        curStateEnable = true;
        setChannelsState(channels);
        setChannelsStateEnergyMonitor(channels);
    }

    private void setChannelsStateEnergyMonitor(ArrayList<Channel> channels)
    {
        if (energyMonitorHelper == null) return;
        // Resets the block to the inactive background on every update, replacing the disable
        // background that onControllerStateChanged may have set.
        vEnergyMonitorContainer.setBackgroundResource(inChannelBgInactive);
        setChannelsStateEnergyMonitor_Power(channels);
        setChannelsStateEnergyMonitor_Voltage(channels);
        setChannelsStateEnergyMonitor_Amperage(channels);
        setChannelsStateEnergyMonitor_Total(channels);
    }

    private void setChannelsStateEnergyMonitor_Power(ArrayList<Channel> channels)
    {
        String powerValue = energyMonitorHelper.getValueOfEnergyMonitorChannel_Power(channels);
        // Only the power field also changes colour: disable colour when undefined, accent colour
        // otherwise. The other three fields change only their text.
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(powerValue))
        {
            tvPower.setText(IN_CHANNEL_DISABLE_STATE);
            tvPower.setTextColor(textColorDisable);
        }
        else
        {
            tvPower.setText(powerValue);
            tvPower.setTextColor(textColorActive);
        }
    }

    private void setChannelsStateEnergyMonitor_Voltage(ArrayList<Channel> channels)
    {
        String voltageValue = energyMonitorHelper.getValueOfEnergyMonitorChannel_Voltage(channels);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(voltageValue))
            tvVoltage.setText(IN_CHANNEL_DISABLE_STATE);
        else
            tvVoltage.setText(voltageValue);
    }

    private void setChannelsStateEnergyMonitor_Amperage(ArrayList<Channel> channels)
    {
        String amperageValue = energyMonitorHelper.getValueOfEnergyMonitorChannel_Amperage(channels);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(amperageValue))
            tvAmperage.setText(IN_CHANNEL_DISABLE_STATE);
        else
            tvAmperage.setText(amperageValue);
    }

    private void setChannelsStateEnergyMonitor_Total(ArrayList<Channel> channels)
    {
        // Each channel update enables the total-settings button again, even after
        // onControllerStateChanged disabled it.
        butTotalPowerSettings.setEnabled(true);
        String totalValie = energyMonitorHelper.getValueOfEnergyMonitorChannel_Total(channels);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(totalValie))
            tvTotal.setText(IN_CHANNEL_DISABLE_STATE);
        else
            tvTotal.setText(totalValie);
    }

    private void setChannelsState(ArrayList<Channel> channels)
    {
        for (Channel channel : channels)
        {
            setChannelState(channel);
        }
    }

    private void setChannelState(Channel channel)
    {
        // Channel numbers other than 0 and 2 are ignored.
        int channelNum = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        // Канал 0 - выходной, канал 2 - входной
        switch (channelNum)
        {
            case 0:
            {
                setStateOutChannel(channelValue);
                break;
            }
            case 2:
            {
                setStateInChannel(channelValue);
                break;
            }
        }
    }

    private void setStateOutChannel(int channelValue)
    {
        // The daily-average part is removed through ControllersHelper before the on/off decision
        // is made.
        setStateOutChannel_WithoutDailyAverage(ControllersHelper.getValueOfOutChannelWithoutDailyAverageAsInt(channelValue));
    }

    private void setStateOutChannel_WithoutDailyAverage(int channelValue)
    {
        roundImageButton.setEnabled(true);
        // The ring shows as active for any positive output value and inactive for zero or a
        // negative value.
        roundImageButton.setCircleActive(channelValue > 0);
    }

    private void setStateInChannel(int channelValue)
    {
        Drawable drawable = getDrawableByValue(channelValue);
        roundImageButton.setImage(drawable);
    }

    private Drawable getDrawableByValue(int value)
    {
        // A negative value or the value 0xFFFF gives the disabled image, zero gives the primary
        // image, and anything else gives the accent image. For example, 1 shows accent and 0 shows
        // primary.
        if (value < 0 || value == 0xFFFF) return drawableDisable;
        if (value == 0) return drawablePrimary;
        return drawableAccent;
    }

    /**
     * Does nothing in this view.
     */
    @Override
    public void addChannelsGroups(Collection<String> addedGroups)
    {

    }

    /**
     * Does nothing in this view.
     */
    @Override
    public void removeChannelsGroups(Collection<String> removedGroups)
    {

    }

    /**
     * Does nothing in this view.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> modifyTimesAsLong)
    {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsByControllers)
    {
        // Reads only the mode parameter and always repaints the mode buttons as enabled. Unlike
        // onChannelStateChanged, it does not check whether the controller is active.
        ArrayList<ControllersParameter> params = paramsByControllers.get(mControllerIdentifier);
        if (params == null || params.size() == 0) return;
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, params);
        if (param != null)
        {
            byte flagsByte = ControllersParametersHelper.getFlagsByte(param.getValue());
            setModeButtonsState(true, flagsByte);
        }
    }

    /**
     * When the controller is inactive, both buttons are disabled and neither is activated. When it
     * is active, exactly one button is activated according to the auto flag, and the ring is
     * enabled only in manual mode.
     */
    private void setModeButtonsState(boolean controllerActive, byte paramFlags)
    {
        butModeAuto.setEnabled(controllerActive);
        butModeManual.setEnabled(controllerActive);
        if (!controllerActive)
        {
            butModeAuto.setActivated(false);
            butModeManual.setActivated(false);
        }
        else
        {
            if (RelaySonoff100Helper.isAutoHandlingFlag(paramFlags))
            {
                butModeAuto.setActivated(true);
                butModeManual.setActivated(false);
                roundImageButton.setCircleEnable(false);
            }
            else
            {
                butModeAuto.setActivated(false);
                butModeManual.setActivated(true);
                roundImageButton.setCircleEnable(true);
            }
        }
    }

    @Override
    public void onClickAtRoundImageButton(RoundImageButton but)
    {
        // Toggles output channel 0. The current value, with the daily average removed, goes to 1
        // if it is 0 and to 0 otherwise; for example, 5 becomes 0. Only the request is sent; the
        // ring repaints when the channel update comes back.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) return;
        Channel outChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (outChannel == null) return;

        int outChannelValue = ControllersHelper.getValueOfOutChannelWithoutDailyAverageAsInt(
                ChannelsHelper.getChannelValueAsInteger(outChannel));
        int newOutChannelValue = outChannelValue == 0? 1 : 0;

        outListener.onChannelValueChanged(mControllerIdentifier, 0, newOutChannelValue);
    }
}
