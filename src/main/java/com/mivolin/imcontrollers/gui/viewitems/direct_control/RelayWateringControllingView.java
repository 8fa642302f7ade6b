/*
 * Runs a direct-control screen for a watering relay: a round button toggles output channel 0 and
 * its drop image follows input channel 2, two buttons switch auto and manual mode through bit 15
 * of the mode parameter, and an optional panel shows power, voltage, amperage and a total counter
 * whose start value can be set in a dialog. The constructor builds the views and then feeds the
 * controller's current state through the same callbacks that later deliver updates. Click handlers
 * never redraw anything themselves; they send requests to outListener. Button states change only
 * when onControllerStateChanged, onChannelStateChanged or onParamsChanged runs.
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

/**
 * Implements the round-button listener so that clicks on the big button come to
 * onClickAtRoundImageButton. initRoundImageButton registers it.
 */
public class RelayWateringControllingView
        extends ControllingView
        implements RoundImageButton.RoundImageButtonOnClickListener
{
    private static final String TAG = "1m_cRelayWateringControllingView";
    private static final String TAG_LOG = "cRelayWateringControllingView ";

    /**
     * Shown in place of an energy-monitor reading when EnergyMonitorHelper reports that value as
     * undefined.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = "---";

    /**
     * Drop images for input channel 2. getDrawableByValue picks primary for 0, accent for any
     * other valid value, and disable for negatives and 0xFFFF. The disable image is also used
     * while the controller is off.
     */
    private Drawable drawablePrimary;
    private Drawable drawableAccent;
    private Drawable drawableDisable;
    private int textColorDisable;
    private int textColorActive;

    /**
     * These hold resource IDs, not resolved drawables, because they are passed to
     * setBackgroundResource.
     */
    private int inChannelBgDisable;
    private int inChannelBgInactive;

    private View mainView;
    private RoundImageButton roundImageButton;
    private View butModeAuto;
    private View butModeManual;

    /**
     * Three states: null means no state has been applied yet, so the first
     * onControllerStateChanged call always runs in full. onChannelStateChanged sets it to true
     * directly, without redrawing.
     */
    private Boolean curStateEnable = null;

    /**
     * Holds the first energy monitor the controller reports, or null if it has none. With null the
     * panel is hidden and setChannelsStateEnergyMonitor returns at once.
     */
    private EnergyMonitorHelper energyMonitorHelper = null;

    private View vEnergyMonitorContainer;

    private TextView tvPower;
    private TextView tvVoltage;
    private TextView tvAmperage;
    private TextView tvTotal;

    private View butTotalPowerSettings;

    /**
     * Both are set only while the counter dialog is built and shown. The field reference is
     * cleared after Apply.
     */
    private AlertDialog adCounterSettings;
    private EditText etInitTotalPowerValue;




    public RelayWateringControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater, ViewGroup parentViewGroup,
                                        Controller controller, IDirectControlListener outListener, boolean needRecreateAfterParamChanging)
    {
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        // initObjects must run first, because initEnergyMonitorContainer reads energyMonitorHelper
        // to decide whether the panel is visible.
        initObjects();
        initViews();

        // замена шрифтов на основной шрифт
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);

        // This call always applies, because curStateEnable is still null. It also sets the enabled
        // state of the button and mode buttons before any data exists.
        boolean isActiveAndGotChannels = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);

        onControllerStateChanged(isActiveAndGotChannels);

        // Only when the controller is active and has channels are its current channels and
        // parameters replayed through the update callbacks. That way the first frame matches the
        // controller's cached state instead of waiting for the next update.
        if(isActiveAndGotChannels==true)
        {
            Map<ControllerIdentifier, ArrayList<Channel>> channelsChangedMap = new HashMap<ControllerIdentifier, ArrayList<Channel>>();
            channelsChangedMap.put(this.mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channelsChangedMap);

            Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap = new HashMap<ControllerIdentifier, ArrayList<ControllersParameter>>();
            paramsMap.put(this.mControllerIdentifier, controller.getParameters());
            onParamsChanged(paramsMap);
        }
    }

    @Override
    public void onControllerStateChanged(boolean isEnable)
    {
        // The null check comes before comparing, so unboxing the Boolean cannot fail. A repeated
        // state is skipped, which keeps the views from being redrawn for no change.
        if(null!=curStateEnable && isEnable==curStateEnable) return; // нет изменений

        curStateEnable = isEnable;

        roundImageButton.setEnabled(isEnable);
        // Disabling the controller also locks the total-counter settings button.
        // setChannelsStateEnergyMonitor_Total turns it back on on the next channel update.
        butTotalPowerSettings.setEnabled(isEnable);


        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        if(null!=controller)
        {
            // The mode buttons follow the flags byte of the mode parameter. With isEnable false,
            // setModeButtonsState disables both and clears their activated state.
            ControllersParameter controllersParameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());

            if(null!=controllersParameter)
            {
                setModeButtonsState(isEnable, ControllersParametersHelper.getFlagsByte(controllersParameter.getValue()));
            }
        }

        if(isEnable==false)
        {
           // Going inactive always shows the grey drop. Going active shows the drop that matches
           // input channel 2's current value, if that channel exists.
           roundImageButton.setImage(drawableDisable);
        }
        else
        {
            Channel inChannel = null;
            if(null!=controller)
            {
                inChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            }
            if(null!=inChannel) setStateInChannel(ChannelsHelper.getChannelValueAsInteger(inChannel));
        }

        // The panel background switches between inactive and disabled. Its visibility was fixed at
        // construction and does not change here.
        vEnergyMonitorContainer.setBackgroundResource(isEnable==true ? inChannelBgInactive : inChannelBgDisable);
    }

    private void initObjects()
    {
        this.drawablePrimary    = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.drop_primary_dark_192);
        this.drawableAccent     = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.drop_accent_dark_192);
        this.drawableDisable     = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.drop_disable_192);
        this.textColorActive    = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        this.textColorDisable   = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        this.inChannelBgDisable = R.drawable.in_channel_bg_disable;
        this.inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        // Uses the first helper only. An empty list gives null, which turns off every
        // energy-monitor path guarded by a null check.
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(getControllerWithActualData());
        energyMonitorHelper = (energyMonitorHelpers.size()==0 ? null : energyMonitorHelpers.get(0));
    }


    private void initViews()
    {
        // Inflated with parentViewGroup only for layout params (attachToRoot false), then added to
        // this view, which owns it.
        mainView = inflater.inflate(R.layout.controlling_view_relay_watering, parentViewGroup, false);
        addView(mainView);

        // The order matters. initRoundImageButton calls setModeButtonsState, which needs
        // butModeAuto and butModeManual from initModeButtons. onControllerStateChanged later needs
        // butTotalPowerSettings and the panel views.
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

        // Visible only if the controller exists, a helper was found and the helper says the
        // monitor is used according to the current parameters. This is checked once, so a later
        // change to the parameters does not show or hide the panel.
        vEnergyMonitorContainer.setVisibility(
                (controller!=null && energyMonitorHelper!=null && energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters())==true
                        ? View.VISIBLE
                        : View.GONE
                )
        );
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
        // The settings button opens the dialog for the counter's start value.
        butTotalPowerSettings.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                vibrateIfNecessary();
                                showTotalPowerSettings();
                            }
                        }
                );
    }


    //----------------------
    // Диалог настроек общего значения потребляемой энергии
    //----------------------

    private void showSoftKeyboard(View view)
    {
        // SHOW_IMPLICIT asks for the keyboard without forcing it. The system may decline.
        InputMethodManager imm = (InputMethodManager) AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(null!=imm) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Gives feedback and opens the keyboard when the start-value field gains focus. The dialog's
     * OnShowListener triggers that focus.
     */
    private View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if(hasFocus==true)
            {
                VibrateHelper.vibrateIfNecessary();
                showSoftKeyboard(v);
            }
        }
    };

    private void showTotalPowerSettings()
    {
        // A new dialog and layout are built on every open, so each one starts at "0". There is no
        // root, because AlertDialog supplies the container.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity,ThemeHelper.getIdInResourceAlertDialogTheme());
        View dialogLayout = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        etInitTotalPowerValue = (EditText)dialogLayout.findViewById(R.id.et_relay_sonoff_counter_init_value);

        // The field starts at "0" with the cursor at the end. setSelectAllOnFocus means the first
        // key the user types replaces the zero.
        etInitTotalPowerValue.setText("0");
        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length());
        etInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        etInitTotalPowerValue.setSelectAllOnFocus(true);
        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        View butApplyInitValue =  dialogLayout.findViewById(R.id.but_relay_sonoff_counter_apply_init_value);
        butApplyInitValue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vibrateIfNecessary();
                // Reads the text as thousandths, sends it, clears the field reference and closes
                // the dialog. Dismissing the dialog any other way sends nothing.
                int newInitValue = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);
                applyNewInitValue(newInitValue);
                etInitTotalPowerValue = null;
                adCounterSettings.dismiss();
            }
        });

        dialogBuilder.setView(dialogLayout);

        adCounterSettings = dialogBuilder.create();

        // Focus is requested only once the dialog is showing. At that point the focus listener can
        // open the keyboard against a window that is attached.
        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                etInitTotalPowerValue.requestFocus();
            }
        });

        adCounterSettings.show();
    }

    /**
     * ChannelsHelper splits the int into a small word and a big word. Both go to the monitor's two
     * total channels in a single onChannelsValuesChanged call. LinkedHashMap keeps the small-word
     * channel first when the map is iterated.
     */
    private void applyNewInitValue(int value)
    {
        int smallWord = ChannelsHelper.getSmallWordOfValue(value);
        int bigWord   = ChannelsHelper.getBigWordOfValue(value);

        Map<Integer,Integer> newChannelsValues = new LinkedHashMap<>();

        newChannelsValues.put(energyMonitorHelper.getChannelNumberTotalSmallWord(), smallWord);
        newChannelsValues.put(energyMonitorHelper.getChannelNumberTotalBigWord(), bigWord);

        outListener.onChannelsValuesChanged(mControllerIdentifier, newChannelsValues);
    }

    /**
     * Each watcher remembers the last text it accepted in previousText. Any edit that either
     * helper check rejects is rolled back to that text. For example, if "1.5" was accepted and the
     * next keystroke produces rejected text, the field goes back to "1.5".
     */
    private TextWatcher createAllowZeroTextWatcher()
    {
        return new TextWatcher()
        {
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){}

            @Override
            public void afterTextChanged(Editable s)
            {
                // Clearing the field is always allowed and resets the rollback target to empty.
                if(s.length()==0)
                {
                    previousText="";
                }
                else
                {
                    // For "0" the rollback target is cleared before checking. If "0" is then
                    // rejected, the field becomes empty instead of showing older text.
                    if(s.toString().equals("0")) previousText = "";

                    if(EnergyMonitorHelper.isInitValueOfTotalPowerCorrect(s.toString())
                            && StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(s.toString())
                            )
                    {
                        // substring(0, length) is the whole text. It is stored as the new rollback
                        // target.
                        previousText = s.toString().substring(0, s.length());
                    }
                    else
                    {
                        // Changing the Editable inside afterTextChanged calls this watcher again
                        // with the restored text. If previousText is empty, that second call takes
                        // the length-0 branch.
                        s.replace(0, s.length(), previousText);
                    }
                }
            }
        };
    }

    /**
     * Returns the entered value scaled by multiplyStringValue1000, for applyNewInitValue. It
     * returns 0 for null, "", "0" or a lone ".".
     */
    private int getValueFromEditTextOfInitValueOfTotalPower(EditText editText)
    {
        if(null==editText) return (0);

        String sourceStringValue = editText.getText().toString();

        if(sourceStringValue.equals("") || sourceStringValue.equals("0") || sourceStringValue.equals(".")) return (0);

        String valueStringX1000 = StringHelper.multiplyStringValue1000(sourceStringValue);

        try
        {
            // Integer.valueOf throws NumberFormatException for text that is not an integer
            // literal, or for values above 2147483647. That is logged and 0 is returned.
            return (Integer.valueOf(valueStringX1000));
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getValueFromEditTextOfInitValueOfTotalPower() Exception = "+e);
        }

        return (0);
    }



    //----------------------
    // Основной функционал (изменение состояния канала вывода)
    //----------------------

    private void initRoundImageButton()
    {
        // The round button reports clicks to this class. Its circle can be tapped only in manual
        // mode, and setModeButtonsState keeps that in step when flags arrive.
        roundImageButton = (RoundImageButton) mainView.findViewById(R.id.but_relay_watering);
        roundImageButton.setRoundImageButtonOnClickListener(this);

        Controller controller = getControllerWithActualData();
        ControllersParameter paramFlags = (null==controller ? null : ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters()));

        if(null!=paramFlags)
        {
            byte flagsByte = ControllersParametersHelper.getFlagsByte(paramFlags.getValue());

            // Enables the mode buttons from the cached flags before the controller state is known.
            // The constructor's onControllerStateChanged call then sets the real enabled state.
            setModeButtonsState(true, flagsByte);

            if(RelaySonoff100Helper.isAutoHandlingFlag(flagsByte))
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
        butModeAuto = mainView.findViewById(R.id.but_relay_watering_auto);
        butModeAuto.setOnClickListener
        (
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

                    if(null==controller) return;

                    ControllersParameter paramFlags = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());

                    if(null==paramFlags) return;

                    // Clears bit 15 (auto) in a copy of the current mode value and sends it. The
                    // activated state of the buttons changes only when onParamsChanged brings back
                    // the new flags.
                    int newValue = HexHelper.setBitValue(paramFlags.getValue(), 15, ((byte) 0)); // 16-ый бит 0=auto

                    Map<Integer,Integer> mapParams = new HashMap<>();
                    mapParams.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, newValue);

                    outListener.onParamValueChanged(mControllerIdentifier, mapParams);
                }
            }
        );

        butModeManual = mainView.findViewById(R.id.but_relay_watering_manual);
        butModeManual.setOnClickListener
        (
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

                    if(null==controller) return;

                    ControllersParameter paramFlags = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());

                    if(null==paramFlags) return;

                    // Sets bit 15 (manual). The other bits of the cached value are sent unchanged.
                    int newValue = HexHelper.setBitValue(paramFlags.getValue(), 15, ((byte) 1)); // 16-ый бит 1=manual

                    Map<Integer,Integer> mapParams = new HashMap<>();
                    mapParams.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, newValue);

                    outListener.onParamValueChanged(mControllerIdentifier, mapParams);
                }
            }
        );
    }




    /**
     * Channel groups and controller time do not affect this view, so these callbacks do nothing.
     */
    @Override
    public void addChannelsGroups(Collection<String> groupsAddName){}
    @Override
    public void removeChannelsGroups(Collection<String> channelsRemove){}

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> mapControllerIdentifierAndSystemTime){}

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels)
    {
        // Updates for an inactive controller are dropped, so that the disabled look set by
        // onControllerStateChanged stays in place.
        if(ControllersManager.getInstance().isControllerActive(this.mControllerIdentifier)==false) return;

        ArrayList<Channel> channelsOfController = channels.get(this.mControllerIdentifier);

        // The map may carry other controllers. Only this controller's non-empty list is used.
        if(null==channelsOfController || channelsOfController.size()==0) return;

        // если пришли значения у каналов, то контроллер включен
        curStateEnable = true;

        // Relay channels go first, then the energy panel. Each looks up its own channels in the
        // same list.
        setChannelsState(channelsOfController);
        setChannelsStateEnergyMonitor(channelsOfController);
    }

    private void setChannelsStateEnergyMonitor(ArrayList<Channel> channels)
    {
        if(null==energyMonitorHelper) return;

        // Any channel data for an active controller returns the panel to the inactive background,
        // in case it had been greyed out.
        vEnergyMonitorContainer.setBackgroundResource(inChannelBgInactive);

        setChannelsStateEnergyMonitor_Power(channels);
        setChannelsStateEnergyMonitor_Voltage(channels);
        setChannelsStateEnergyMonitor_Amperage(channels);
        setChannelsStateEnergyMonitor_Total(channels);
    }
    private void setChannelsStateEnergyMonitor_Power(ArrayList<Channel> channels)
    {
        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Power(channels);
        // Power is the only reading whose text colour also changes. Voltage, amperage and total
        // change only their text.
        if(EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)==true)
        {
            tvPower.setText(IN_CHANNEL_DISABLE_STATE);
            tvPower.setTextColor(textColorDisable);
        }
        else
        {
            tvPower.setText(value);
            tvPower.setTextColor(textColorActive);
        }
    }
    private void setChannelsStateEnergyMonitor_Voltage(ArrayList<Channel> channels)
    {
        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Voltage(channels);
        if(EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)==true)
        {
            tvVoltage.setText(IN_CHANNEL_DISABLE_STATE);
        }
        else
        {
            tvVoltage.setText(value);
        }
    }
    private void setChannelsStateEnergyMonitor_Amperage(ArrayList<Channel> channels)
    {
        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Amperage(channels);
        if(EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)==true)
        {
            tvAmperage.setText(IN_CHANNEL_DISABLE_STATE);
        }
        else
        {
            tvAmperage.setText(value);
        }
    }
    private void setChannelsStateEnergyMonitor_Total(ArrayList<Channel> channels)
    {
        // Re-enabled on every channel update, whether or not the total value is defined.
        butTotalPowerSettings.setEnabled(true);

        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Total(channels);
        if(EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)==true)
        {
            tvTotal.setText(IN_CHANNEL_DISABLE_STATE);
        }
        else
        {
            tvTotal.setText(value);
        }
    }

    private void setChannelsState(ArrayList<Channel> channels)
    {
        for(Channel channel : channels)
        {
            setChannelState(channel);
        }
    }

    private void setChannelState(Channel channel)
    {
        // Only channel 0 (output) and channel 2 (input) are handled. Any other channel number is
        // ignored.
        int numb = channel.getNumber();
        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (numb)
        {
            case 0 : // канал вывода
                setStateOutChannel(value);
                break;

            case 2 : // канал ввода
                setStateInChannel(value);
                break;
        }
    }

    private void setStateOutChannel(int value)
    {
        // The daily-average part is removed from the raw value before it is shown, the same way
        // onClickAtRoundImageButton reads it.
        setStateOutChannel_WithoutDailyAverage(ControllersHelper.getValueOfOutChannelWithoutDailyAverageAsInt(value));
    }
    private void setStateOutChannel_WithoutDailyAverage(int value)
    {
        roundImageButton.setEnabled(true);
        // The circle is active for any positive output value.
        roundImageButton.setCircleActive(value>0 ? true : false);
    }

    private void setStateInChannel(int value)
    {
        roundImageButton.setImage(getDrawableByValue(value));
    }
    private Drawable getDrawableByValue(int value)
    {
        Drawable result;

        // Example: -1 or 0xFFFF (65535) gives the grey drop, 0 gives the primary drop, and 1 or
        // 300 gives the accent drop.
        if(value<0 || value==0xFFFF)
        {
            result = drawableDisable;
        }
        else
        {
            result = (value==0 ?  drawablePrimary : drawableAccent);
        }

        return (result);
    }


    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params)
    {
        // Only this controller's parameters are used. A missing or empty list leaves the mode
        // buttons as they are.
        ArrayList<ControllersParameter> paramsOfController = params.get(this.mControllerIdentifier);

        if(null==paramsOfController || paramsOfController.size()==0) return;

        ControllersParameter paramFlags = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, paramsOfController);

        if(null!=paramFlags)
        {
            // Always passes true, so receiving parameters re-enables the mode buttons even if the
            // controller was shown as disabled.
            setModeButtonsState(true, ControllersParametersHelper.getFlagsByte(paramFlags.getValue()));
        }
    }

    /**
     * In auto mode the auto button is activated and the round button's circle is locked. In manual
     * mode it is the other way round. With isEnable false both buttons are cleared and the circle
     * is left as it was.
     */
    private void setModeButtonsState(boolean isEnable, byte flagsByte)
    {
        butModeAuto.setEnabled(isEnable);
        butModeManual.setEnabled(isEnable);

        if(isEnable==false)
        {
            butModeAuto.setActivated(false);
            butModeManual.setActivated(false);
        }
        else
        {
            if(RelaySonoff100Helper.isAutoHandlingFlag(flagsByte))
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
    public void onClickAtRoundImageButton(RoundImageButton roundImageButtonClicked)
    {
        // Toggles output channel 0 based on the manager's cached value, without the daily-average
        // part. A current value of 3 sends 0, and 0 sends 1. Nothing changes locally until the
        // channel update arrives.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        if(null==controller) return;

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0); // изменяем состояние 0-го канала

        if(null==channel) return;

        int valueNew = (ControllersHelper.getValueOfOutChannelWithoutDailyAverageAsInt(ChannelsHelper.getChannelValueAsInteger(channel))>0 ? 0 : 1); // 1 если 0, 0 если >0

        outListener.onChannelValueChanged(mControllerIdentifier, 0, valueNew);
    }

}
