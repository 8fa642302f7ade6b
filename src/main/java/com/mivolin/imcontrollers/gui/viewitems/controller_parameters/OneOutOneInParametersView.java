/*
 * Builds a settings form for a controller with an output channel (number 0) and an input button
 * channel (number 1). It fills the form from the controller's stored parameters, channel names and
 * channel commands, then returns the edited values as maps. The constructor first decides whether
 * decimal delays are supported. initObjects then prepares strings, adapters and drawables, and
 * initViews inflates the layout and wires every field. getAllControllerParameters,
 * getAllUiParameters and getAllCommandsTitles read directly from those widgets, so they rely on
 * initViews having run. The name, alias and speech-tag fields share state through text watchers
 * that rewrite the speech tags as names change.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import com.mivolin.imcontrollers.gui.utils.LoadedValueTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff300Helper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Extends ControllerParametersViewBase, which supplies controller, inflater, parentViewGroup,
 * hardwareParamsDisable, etFocusChangeListener and showHelpInfo, since none of these are declared
 * here.
 */
public class OneOutOneInParametersView extends ControllerParametersViewBase
{
    /**
     * Root of the inflated layout; most widget lookups go through it, while the collapsible
     * sections and speech rows use this view's own findViewById, which reaches the same children
     * once mainView is added.
     */
    private View mainView;
    /**
     * Resources of the view's context, set first in initObjects; every string and array lookup in
     * the init helpers depends on it.
     */
    private Resources r;

    private static final String TAG_LOG = "cOneOutOneInParametersView ";
    private static final String TAG = "1m_cOneOutOneInParametersView";

    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    private ArrayAdapter<String> spArrayAdapterSensorType;

    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;
    private Drawable arrowDown;
    private Drawable arrowUp;
    private String speechTagOn;
    private String speechTagOff;
    private String speechTagButPressed;
    private String speechTagButUnpressed;
    /**
     * Controller alias that the name watchers search for when deciding where to insert a channel
     * name in a speech tag; onControllerAliasChanged keeps it current.
     */
    private String controllerAlias;
    /**
     * -128 is Byte.MIN_VALUE and marks "not read yet": initSpinnerSensorType loads the type from
     * the mode parameter only while this value is still present, and the spinner listener
     * overwrites it with each later choice.
     */
    private byte prevSelectedSensorType = -128;
    /**
     * Set once in the constructor from the firmware version, before any view exists. It switches
     * the delay fields between whole numbers with a minimum of 1 and tenths that may be zero, both
     * when shown and when read back.
     */
    private boolean canUseDecimalTimeoutAndZeroTimeout;

    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    private Spinner spSensorType;
    private Spinner chOutType;
    private EditText chOutDelayOn;
    private EditText chOutDelayOff;
    private Spinner chOutInitValue;
    private EditText chOutName;
    private EditText chInName;
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private TextView tvChOutUsualMode;
    private TextView tvChInUsualMode;

    private EditText etSpeechTagOutOn;
    private EditText etSpeechTagOutOff;
    private EditText etSpeechTagInButtonOn;
    private EditText etSpeechTagInButtonOff;

    private EditText chOutCommandOn;
    private EditText chOutCommandOff;

    private EditText chInCommandActiveUsualMode;
    private EditText chInCommandInactiveUsualMode;


    /**
     * The two init calls run in a fixed order: initObjects prepares what initViews consumes
     * (resources, adapters, arrows, default tag texts, alias).
     */
    public OneOutOneInParametersView(Context context, LayoutInflater inflater,
                                     ViewGroup parentViewGroup, Controller controller, Activity activity)
    {
        super(context, inflater, parentViewGroup, controller, activity);

        // Must be computed before initViews, because the delay field setup and
        // initEditTextOfParamWithNotZeroValue read it to pick the input type, watcher and display
        // format.
        canUseDecimalTimeoutAndZeroTimeout = RelaySonoff300Helper.canUseDecimalTimeout(controller.getFirmwareVersion());
        initObjects();
        initViews();
    }

    private void initObjects()
    {
        // Assigned before the helpers below, all of which read strings or arrays through r.
        r = getContext().getResources();

        initDelayOnOffTitleStrings();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        initSpinnerAdaptersSensorType();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();

        controllerAlias = controller.getAlias();
    }

    private void initDelayOnOffTitleStrings()
    {
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);
        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    private void initSpinnerAdapterType()
    {
        // The order of this array matters: position 0 is treated as impulse and position 1 as
        // trigger by the chOutType listener and getTypeValueBySpinnerValue.
        ArrayList<String> arSpinnerTypes = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_type_impulse)));

        spinnerArrayAdapterTypes = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arSpinnerTypes);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue()
    {
        // The order of this array must agree with
        // ControllersParametersHelper.getPositionByInitValue and getInitValueByPosition, which
        // convert between parameter 4 and a spinner position.
        String[] initValues = r.getStringArray(R.array.controllers_channel_init_values_on_off);
        ArrayList<String> arSpinnerInitValue = new ArrayList<>(Arrays.asList(initValues));

        spinnerArrayAdapterInitValues = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arSpinnerInitValue);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdaptersSensorType()
    {
        // Titles come from SENSOR_TYPES; getSelectedSensorTypeFromSpinner maps a selected title
        // back through the same map, so the list and the map must stay in step.
        final ArrayList<String> titlesOfSensors = ModeSensorHelper.getTitlesOfSensors(RelaySonoff300Helper.SENSOR_TYPES);
        spArrayAdapterSensorType = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, titlesOfSensors);
        spArrayAdapterSensorType.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables()
    {
        // Created once and shared by both collapsible headers as the right compound drawable:
        // arrowDown while a section is collapsed and arrowUp while it is open.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues()
    {
        speechTagOn = r.getString(R.string.speech_tag_on);
        speechTagOff = r.getString(R.string.speech_tag_off);
        speechTagButPressed = r.getString(R.string.speech_tag_but_pressed);
        speechTagButUnpressed = r.getString(R.string.speech_tag_but_unpressed);
    }

    private void initViews()
    {
        // Inflated with attachToRoot false and then added explicitly, so the widgets are reachable
        // both through mainView and through this view.
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_one_out_in_button, parentViewGroup, false);
        addView(mainView);

        // When hardware params are disabled, the hardware rows are hidden instead of wired, which
        // leaves chbInternetControl, chbModBusControl, chbScenarios and spSensorType null.
        // getAllControllerParameters returns early in that case, so getFlagsByte never reads them.
        if(hardwareParamsDisable == true)
        {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).setVisibility(View.GONE);
        }
        else
        {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
            initSpinnerSensorType();
            initButSensorTypeInfo();
            initRtcViews();
        }

        boolean isSensorAvailable = hardwareParamsDisable == false && FirmwareHelper.isFirmwareWithSensor_Sonoff300(controller.getFirmwareVersion()) == true;
        mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).setVisibility(isSensorAvailable == true ? View.VISIBLE : View.GONE);

        // The speech checkbox is set up before the tag fields. setVisibilityForAllSpeechElements
        // touches only container rows, which already exist in the inflated layout.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // Each of these four helpers hides its own container and returns when hardware params are
        // disabled, so chOutDelayOn, chOutDelayOff, chOutType and chOutInitValue are null in that
        // case.
        initEditTextDelayOnChOut();
        initEditTextDelayOffChOut();
        initSpinnerTypeChOut();
        initSpinnerInitValueChOut();

        // Names must be filled before the channel speech tags further down, because
        // initEditTextSpeechTagOutOn and its siblings build their default texts from getOutName
        // and getInName.
        initEditTextOutName();
        initEditTextInName();

        initCommandsViews();

        initLlChOutUsualMode();
        initLlChInUsualMode();

        // The tag fields are assigned after the name fields, whose watchers write into them. The
        // watchers fire only on later edits, because each name is set before its watcher is
        // attached.
        initEditTextSpeechTagOutOn();
        initEditTextSpeechTagOutOff();
        initEditTextSpeechTagInButtonOn();
        initEditTextSpeechTagInButtonOff();


        // Applied last so the replacement reaches every child created above.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }


    /**
     * Tapping the header flips the output section between GONE and VISIBLE and swaps the arrow to
     * match. Any state other than VISIBLE, including INVISIBLE, counts as collapsed and is opened.
     */
    private void initLlChOutUsualMode()
    {
        tvChOutUsualMode = (TextView) findViewById(R.id.tv_relay_sonoff_param_out_container_usual_mode);
        tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOutUsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(findViewById(R.id.ll_relay_sonoff_param_out_container_usual_mode).getVisibility() == View.VISIBLE)
                {
                    tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_sonoff_param_out_container_usual_mode).setVisibility(View.GONE);
                }
                else
                {
                    tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_sonoff_param_out_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same toggle as initLlChOutUsualMode, applied to the input button section and its own header.
     */
    private void initLlChInUsualMode()
    {
        tvChInUsualMode = (TextView) findViewById(R.id.tv_relay_sonoff_param_in_button);
        tvChInUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChInUsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(findViewById(R.id.ll_relay_sonoff_param_in_button_container).getVisibility() == View.VISIBLE)
                {
                    tvChInUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_sonoff_param_in_button_container).setVisibility(View.GONE);
                }
                else
                {
                    tvChInUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_sonoff_param_in_button_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reads parameter 1 (out type) to preselect the spinner: a value that
     * ChannelsHelper.isImpulseByType accepts selects position 0, and anything else selects
     * position 1. If the parameter is missing, the spinner gets no adapter and no listener.
     */
    private void initSpinnerTypeChOut()
    {
        if(hardwareParamsDisable == true)
        {
            mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chOutType = (Spinner) mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_type);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());

        if(param == null)
            return;

        boolean isImpulse = ChannelsHelper.isImpulseByType(param.getValue());

        initSpinnerType(chOutType, isImpulse == false ? 1 : 0);

        chOutType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                VibrateHelper.vibrateIfNecessary();

                // Position 1 is trigger mode, which needs the off-command row and the trigger
                // delay titles. Any other position is handled as impulse, which hides the off
                // command and uses the impulse titles.
                if(position == 1) //1 - trigger
                {
                    showOffTitleOut();
                    setDelayOnOffTitlesForTriggerMode();
                }
                else
                {
                    hideOffTitleOut();
                    setDelayOnOffTitlesForImpulseMode();
                }

                // Focus moves to the spinner, so a delay or name field being edited loses focus
                // and its focus listener runs.
                chOutType.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    private void hideOffTitleOut()
    {
        View commandOff = mainView.findViewById(R.id.params_relay_sonoff_ch1_command_off_container);
        commandOff.setVisibility(View.GONE);
    }

    private void showOffTitleOut()
    {
        View commandOff = mainView.findViewById(R.id.params_relay_sonoff_ch1_command_off_container);
        commandOff.setVisibility(View.VISIBLE);
    }

    private void setDelayOnOffTitlesForTriggerMode()
    {
        TextView tvTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_on_title);
        tvTitle.setText(delayOnTitleTriggerTitle);

        tvTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_off_title);
        tvTitle.setText(delayOffTitleTriggerTitle);
    }

    private void setDelayOnOffTitlesForImpulseMode()
    {
        TextView tvTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_on_title);
        tvTitle.setText(delayOnTitleImpulseTitle);

        tvTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_off_title);
        tvTitle.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Parameter 4 holds the initial output state. ControllersParametersHelper converts it to a
     * spinner position, and initSpinner falls back to 0 if that position is past the list.
     */
    private void initSpinnerInitValueChOut()
    {
        if(hardwareParamsDisable == true)
        {
            mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOutInitValue = (Spinner) mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_initial_state);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());

        if (param == null)
            return;

        int position = ControllersParametersHelper.getPositionByInitValue(param.getValue());
        initSpinnerInitValues(chOutInitValue, position);
    }

    private void initSpinnerType(Spinner spType, int position)
    {
        initSpinner(spType, spinnerArrayAdapterTypes, position);
    }

    private void initSpinnerInitValues(Spinner spType, int position)
    {
        initSpinner(spType, spinnerArrayAdapterInitValues, position);
    }

    /**
     * Positions past the end fall back to the first item: with two items, position 2 or 5 selects
     * 0 while 1 is kept. Negative positions are passed through unchanged.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> spinnerAdapter, int position)
    {
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(position >= spinnerAdapter.getCount() ? 0 : position);
    }

    /**
     * Each of the three hardware checkboxes decodes one flag from the same mode parameter value.
     * getFlagsByte writes them back, negating internet control and scenarios because those are
     * stored as disable flags.
     */
    private void initCheckBoxInternetControl()
    {
        chbInternetControl = mainView.findViewById(R.id.params_internet_control);
        boolean isEnableInternetControl = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(isEnableInternetControl);
    }

    private void initCheckBoxModbusControl()
    {
        chbModBusControl = mainView.findViewById(R.id.params_diode);
        boolean isEnableModbusControl = ControllersParametersHelper.isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(isEnableModbusControl);
    }

    /**
     * Parameter 2 is delay on. In decimal mode the field accepts a decimal point and gets the
     * zero-allowing watcher; otherwise it accepts digits only and gets the disallow-zero watcher.
     */
    private void initEditTextDelayOnChOut()
    {
        if(hardwareParamsDisable == true)
        {
            mainView.findViewById(R.id.params_relay_sonoff_ch1_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOutDelayOn = (EditText) mainView.findViewById(R.id.params_relay_sonoff_ch1_delay_on);
        initEditTextOfParamWithNotZeroValue(chOutDelayOn, 2/*param.delay_on*/);

        // The input type is set after setText, so it restricts later keyboard input but does not
        // check the value already shown.
        chOutDelayOn.setInputType(canUseDecimalTimeoutAndZeroTimeout == true ? InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
        chOutDelayOn.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout == true ? createAllowZeroTextWatcherForDelayOnOff() : createNewDelayOnOffTextWatcher());
    }

    private void initCheckBoxScenarios()
    {
        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);
        boolean isEnableScenarios = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(isEnableScenarios);
    }

    private void initTextViewIp()
    {
        // The IP comes from ControllersManager's record for this controller's identifier and is
        // shown with an "IP " prefix.
        String ip = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        ((TextView) mainView.findViewById(R.id.params_ip)).setText(ip);
    }

    /**
     * The listener is attached after setChecked, so restoring the saved state does not raise the
     * voice-notification warning. Only a later tick does, and only while voice notifications are
     * turned off in preferences.
     */
    private void initCheckBoxSpeech()
    {
        chbSpeechStatus = mainView.findViewById(R.id.chb_params_speech);

        boolean isSpeechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(isSpeechEnable);
        setVisibilityForAllSpeechElements(isSpeechEnable == true ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                setVisibilityForAllSpeechElements(isChecked == true ? View.VISIBLE : View.GONE);

                if(isChecked == true)
                {
                    if(PreferencesHelper.isVoiceNotificationsEnable() == false)
                    {
                        notifyUserVoiceNotificationsAreDisabled();
                    }
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected()
    {
        etSpeechTagConnected = mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());

        // A missing parameter and a title of exactly five spaces are handled the same way. Both
        // fall back to the alias, a space and the connected text; for example, alias "Hall" gives
        // "Hall " followed by that string.
        String tagText = param == null || param.getTitle().equals("     ") ? controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected) : param.getTitle();
        etSpeechTagConnected.setText(tagText);
    }

    private void initEditTextSpeechTagDisconnected()
    {
        etSpeechTagDisconnected = mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());

        // Same fallback rule as the connected tag, using the disconnected text.
        String tagText = param == null || param.getTitle().equals("     ") ? controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected) : param.getTitle();
        etSpeechTagDisconnected.setText(tagText);
    }

    /**
     * Covers the two connection tag rows, the explanation text and the four channel tag rows. It
     * is called once during init and then from the checkbox listener.
     */
    private void setVisibilityForAllSpeechElements(int visibility)
    {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);

        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container).setVisibility(visibility);
        findViewById(R.id.params_relay_sonoff_in_button_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_relay_sonoff_in_button_speech_tag_off_container).setVisibility(visibility);
    }

    /**
     * Integer-mode watcher. Each accepted text is remembered in previousText, and a text the
     * disallow-zero check rejects is rewritten to the last accepted one. For example, if "25" was
     * accepted and the next edit fails, the field returns to "25". The replace call fires
     * afterTextChanged again with the restored text.
     */
    private TextWatcher createNewDelayOnOffTextWatcher()
    {
        return new LoadedValueTextWatcher()
        {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // An empty field is allowed and clears the memory, so the next accepted text
                // starts fresh; getValueOfTimeEditTextItem later reads empty as 1.
                if(s.length() == 0)
                {
                    previousText = "";
                    return;
                }

                // previousText is emptied before the check runs, so if "0" is rejected the field
                // is rewound to empty rather than to an older value.
                if(s.toString().equals("0") == true)
                {
                    previousText = "";
                }

                boolean isCorrect = ControllersParametersHelper.isDelayOnOffCorrect_DisallowZero(s.toString());
                if(isCorrect == true)
                {
                    previousText = s.toString().substring(0, s.length());
                }
                else
                {
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }

    /**
     * Decimal-mode watcher using the same rewind scheme. A text passes only when
     * isDelayOnOffCorrect accepts it and StringHelper.isDoubleWithOnlyOneDecimalAfterPoint accepts
     * it, which fits values that are stored in tenths.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff()
    {
        return new LoadedValueTextWatcher()
        {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if(s.length() == 0)
                {
                    previousText = "";
                    return;
                }

                if(s.toString().equals("0") == true)
                {
                    previousText = "";
                }

                boolean isCorrect = (ControllersParametersHelper.isDelayOnOffCorrect(s.toString()) == true &&
                                     StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString()) == true);

                if(isCorrect == true)
                {
                    previousText = s.toString().substring(0, s.length());
                }
                else
                {
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }

    /**
     * Parameter 3 is delay off; it is set up the same way as delay on, including the choice of
     * input type and watcher.
     */
    private void initEditTextDelayOffChOut()
    {
        if(hardwareParamsDisable == true)
        {
            mainView.findViewById(R.id.params_relay_sonoff_ch1_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOutDelayOff = (EditText) mainView.findViewById(R.id.params_relay_sonoff_ch1_delay_off);
        initEditTextOfParamWithNotZeroValue(chOutDelayOff, 3/*param.delay_Off*/);

        chOutDelayOff.setInputType(canUseDecimalTimeoutAndZeroTimeout == true ? InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
        chOutDelayOff.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout == true ? createAllowZeroTextWatcherForDelayOnOff() : createNewDelayOnOffTextWatcher());
    }

    /**
     * Shared by both delay fields. Integer mode shows the stored value with 0 replaced by 1 (0
     * gives "1", 5 gives "5"). Decimal mode shows the stored value divided by ten with zero kept
     * (25 gives "2.5", 0 gives "0.0"). A missing parameter leaves the text and focus listener
     * unset.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText editText, int paramNumber)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());

        if(param == null)
            return;

        int value = param.getValue() != 0 ? param.getValue() : 1;

        String valToSet = canUseDecimalTimeoutAndZeroTimeout == false ? String.valueOf(value) : String.valueOf(param.getValue() / 10.0d);
        editText.setText(valToSet);

        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOutName()
    {
        chOutName = (EditText) mainView.findViewById(R.id.params_relay_sonoff_ch1_name);

        try
        {
            String name = controller.getChannel(0).getName();
            // A null or empty name for channel 0 falls back to the channel-out resource string.
            // Any exception, such as channel 0 not existing, is logged and leaves the field empty.
            String nameToSet = (name != null && name.equals("") == false) ? controller.getChannel(0).getName() : r.getString(R.string.controllers_channel_out);
            chOutName.setText(nameToSet);
        }
        catch(Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOutName() Exception = " + e);
            chOutName.setText("");
        }

        chOutName.setOnFocusChangeListener(etFocusChangeListener);

        // The watcher is attached only after the initial setText, so loading the saved name does
        // not rewrite the speech tags.
        chOutName.addTextChangedListener(createTextWatcherForOutName());
    }

    /**
     * Keeps the output channel's two speech tags in step with its name on every edit.
     * beforeTextChanged records the old name, and afterTextChanged either inserts the new name
     * (when the old name was empty) or swaps the old name for the new one.
     */
    private TextWatcher createTextWatcherForOutName()
    {
        return new TextWatcher()
        {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String newAlias = s.toString();

                // A field that was empty before the edit has no old name to replace, so the new
                // name is inserted instead.
                if(prevAlias.equals("") == true)
                {
                    addNewAliasToSpeechTagsOfOut(newAlias);
                }
                else
                {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut(String newAlias)
            {
                //----Add alias to channel Out speech on----
                String strSpeechOn = " " + etSpeechTagOutOn.getText() + " ";

                // The tag is padded with spaces so whole-word matches also work at its edges. If
                // the controller alias appears as a word, the name goes right after it: for " Hall
                // on " with alias "Hall", indexOf gives 0 and 0 + 4 + 2 = 6, just past " Hall ".
                // Otherwise the name goes at index 0.
                int indexToInsert = !strSpeechOn.contains(" " + controllerAlias + " ") ? 0 : strSpeechOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                strSpeechOn = StringHelper.insertSubstring(strSpeechOn, " " + newAlias + " ", indexToInsert).trim();

                etSpeechTagOutOn.setText(strSpeechOn);

                //----Add alias to channel Out speech off----
                String strSpeechOff = " " + etSpeechTagOutOff.getText() + " ";

                indexToInsert = !strSpeechOff.contains(" " + controllerAlias + " ") ? 0 : strSpeechOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                strSpeechOff = StringHelper.insertSubstring(strSpeechOff, " " + newAlias + " ", indexToInsert).trim();

                etSpeechTagOutOff.setText(strSpeechOff);
            }

            // Both names are trimmed, and only space-separated whole occurrences are replaced.
            // Editing "Lamp" to "Lamps" turns "Hall Lamp on" into "Hall Lamps on", while
            // "Lampshade" is left alone. If the old name is not found, the tag is only trimmed.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String prevAlias, String newAlias)
            {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                //----Replace prev alias by new alias in channel Out speech on ----
                String strSpeechOn = " " + etSpeechTagOutOn.getText().toString() + " ";
                strSpeechOn = strSpeechOn.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagOutOn.setText(strSpeechOn);

                //----Replace prev alias by new alias in channel Out speech off ----
                String strSpeechOff = " " + etSpeechTagOutOff.getText().toString() + " ";
                strSpeechOff = strSpeechOff.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagOutOff.setText(strSpeechOff);
            }
        };
    }

    /**
     * Works like initEditTextOutName, but for channel 1 with the button resource string as
     * fallback; its watcher is likewise attached after the initial text.
     */
    private void initEditTextInName()
    {
        chInName = (EditText) mainView.findViewById(R.id.params_relay_sonoff_in_button_name);

        try
        {
            String name = controller.getChannel(1).getName();
            String nameToSet = (name != null && name.equals("") == false) ? controller.getChannel(1).getName() : r.getString(R.string.controllers_channel_button);
            chInName.setText(nameToSet);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextInName() Exception = " + e);
            chInName.setText("");
        }

        chInName.setOnFocusChangeListener(etFocusChangeListener);

        chInName.addTextChangedListener(createTextWatcherForInButtonName());
    }

    /**
     * Mirror of createTextWatcherForOutName, applied to the input button's two speech tags.
     */
    private TextWatcher createTextWatcherForInButtonName()
    {
        return new TextWatcher()
        {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String newAlias = s.toString();

                // The same empty-versus-replace split as for the output name.
                if(prevAlias.equals("") == true)
                {
                    addNewAliasToSpeechTagsOfInButton(newAlias);
                }
                else
                {
                    replacePrevAliasByNewAliasInSpeechTagsOfInButton(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfInButton(String newAlias)
            {
                //----Add alias to channel In button speech on----
                String strSpeechOn = " " + etSpeechTagInButtonOn.getText() + " ";

                // Same insertion rule as for the output tags: right after the controller alias as
                // a whole word, or at index 0 when the alias is absent.
                int indexToInsert = !strSpeechOn.contains(" " + controllerAlias + " ") ? 0 : strSpeechOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                strSpeechOn = StringHelper.insertSubstring(strSpeechOn, " " + newAlias + " ", indexToInsert).trim();

                etSpeechTagInButtonOn.setText(strSpeechOn);

                //----Add alias to channel In button speech off----
                String strSpeechOff = " " + etSpeechTagInButtonOff.getText() + " ";

                indexToInsert = !strSpeechOff.contains(" " + controllerAlias + " ") ? 0 : strSpeechOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                strSpeechOff = StringHelper.insertSubstring(strSpeechOff, " " + newAlias + " ", indexToInsert).trim();

                etSpeechTagInButtonOff.setText(strSpeechOff);
            }

            // Same trimmed whole-word replacement as the output version, applied to the button's
            // pressed and unpressed tags.
            private void replacePrevAliasByNewAliasInSpeechTagsOfInButton(String prevAlias, String newAlias)
            {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                //----Replace prev alias by new alias in channel In button speech on ----
                String strSpeechOn = " " + etSpeechTagInButtonOn.getText().toString() + " ";
                strSpeechOn = strSpeechOn.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagInButtonOn.setText(strSpeechOn);

                //----Replace prev alias by new alias in channel In button speech off ----
                String strSpeechOff = " " + etSpeechTagInButtonOff.getText().toString() + " ";
                strSpeechOff = strSpeechOff.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagInButtonOff.setText(strSpeechOff);
            }
        };
    }

    /**
     * The mode parameter supplies the sensor type only on the first call; later calls reuse the
     * last choice held in prevSelectedSensorType. If the mode parameter is missing, the spinner is
     * left unconfigured.
     */
    private void initSpinnerSensorType()
    {
        spSensorType = (Spinner) mainView.findViewById(R.id.params_relay_temp_hum_sensor_type);

        final ArrayList<ControllersParameter> parameters = controller.getParameters();
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, parameters);

        if(param == null)
            return;

        if(prevSelectedSensorType == -128)
            prevSelectedSensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(param.getValue());

        int index = getIndexOfSensorType(prevSelectedSensorType, spArrayAdapterSensorType);
        // Indices past the end of the adapter fall back to the first item.
        index = index >= spArrayAdapterSensorType.getCount() ? 0 : index;

        initSpinner(spSensorType, spArrayAdapterSensorType, index);
        // With one sensor title or none there is nothing to choose, so the spinner is disabled.
        spSensorType.setEnabled(spArrayAdapterSensorType.getCount() > 1 ? true : false);

        spSensorType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                VibrateHelper.vibrateIfNecessary();

                spSensorType.requestFocus();
                // Remembered so that a later rebuild of this spinner restores the user's choice
                // rather than the stored mode.
                prevSelectedSensorType = getSelectedSensorTypeFromSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    private int getIndexOfSensorType(byte sensorType, ArrayAdapter<String> spArrayAdapterSensorType)
    {
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(sensorType, RelaySonoff300Helper.SENSOR_TYPES, spArrayAdapterSensorType);
    }

    private void initButSensorTypeInfo()
    {
        View view = mainView.findViewById(R.id.but_params_relay_temp_hum_sensor_type_help_info);

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showHelpInfoOfSensorType();
            }
        });
    }

    private void showHelpInfoOfSensorType()
    {
        // Help is looked up for whatever is currently selected, so it follows the spinner without
        // waiting for the values to be saved.
        HelpInfo helpInfo = ModeSensorHelper.getHelpInfoOfSensorType(getSelectedSensorTypeFromSpinner(), controller.getType());
        showHelpInfo(helpInfo);
    }

    /**
     * Maps the selected title back through SENSOR_TYPES. It returns 15 when nothing is selected
     * (the null item throws and is caught), when the title is not a key, or on any other
     * exception.
     */
    private byte getSelectedSensorTypeFromSpinner()
    {
        byte selectedSensorType = 15;

        try
        {
            String selectedTitle = spSensorType.getSelectedItem().toString();
            Byte val = RelaySonoff300Helper.SENSOR_TYPES.get(selectedTitle);
            selectedSensorType = val != null ? val : 15;
        }
        catch(Exception e)
        {
        }

        return selectedSensorType;
    }

    /**
     * The RTC row is shown only when a helper exists for the controller type and that helper
     * returns non-empty RTC help. The help object is captured once and reused by the click
     * listener.
     */
    private void initRtcViews()
    {
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());

        if (helper == null)
        {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }

        final HelpInfo rtcHelpInfo = helper.getHelpInfoOfRtc();

        if (rtcHelpInfo == null || rtcHelpInfo.isEmpty() == true)
        {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }

        mainView.findViewById(R.id.rtc_container).setVisibility(View.VISIBLE);

        mainView.findViewById(R.id.but_rtc_help_info).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showHelpInfo(rtcHelpInfo);
            }
        });
    }

    /**
     * Without an active system key no command lookups happen, so all four command fields stay null
     * and getAllCommandsTitlesForUsualMode leaves them out.
     */
    private void initCommandsViews()
    {
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        if(systemKey.equals("") == true)
            return;

        initCommandsViewsOfChOut(systemKey);
        initCommandsViewsOfChIn(systemKey);
    }

    /**
     * Channel number 0 is the output; if it is absent, its two command fields stay null.
     */
    private void initCommandsViewsOfChOut(String systemKey)
    {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);

        if(channel == null)
            return;

        initEditTextChOutCommandOn(systemKey, channel);
        initEditTextChOutCommandOff(systemKey, channel);
    }

    private void initEditTextChOutCommandOn(String systemKey, Channel channel)
    {
        chOutCommandOn = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_command_on);

        // Commands are stored per system key and per channel key built from the controller and
        // channel. The OutOn command's alias is shown, or the "on" button string when there is no
        // command or its alias is empty.
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> channelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutOn);

        String cmdTitle = command == null || command.getAlias().equals("") == true ? r.getString(R.string.controllers_but_on) : command.getAlias();
        chOutCommandOn.setText(cmdTitle);
    }

    private void initEditTextChOutCommandOff(String systemKey, Channel channel)
    {
        chOutCommandOff = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_command_off);

        // Same lookup for the OutOff command, falling back to the "off" button string.
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> channelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutOff);

        String cmdTitle = command == null || command.getAlias().equals("") == true ? r.getString(R.string.controllers_but_off) : command.getAlias();
        chOutCommandOff.setText(cmdTitle);
    }

    /**
     * Channel number 1 is the input button; if it is absent, its two command fields stay null.
     */
    private void initCommandsViewsOfChIn(String systemKey)
    {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);

        if(channel == null)
            return;

        initEditTextChInCommandOnActiveUsualMode(systemKey, channel);
        initEditTextChInCommandOnInactiveUsualMode(systemKey, channel);
    }

    private void initEditTextChInCommandOnActiveUsualMode(String systemKey, Channel channel)
    {
        chInCommandActiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_in_button_command_active);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> channelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);
        // The InActive command supplies the pressed title, and the pressed-state string is used
        // when it is missing or empty.
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.InActive);

        String cmdTitle = command == null || command.getAlias().equals("") == true ? r.getString(R.string.controllers_state_button_pressed) : command.getAlias();
        chInCommandActiveUsualMode.setText(cmdTitle);

    }

    private void initEditTextChInCommandOnInactiveUsualMode(String systemKey, Channel channel)
    {
        chInCommandInactiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_in_button_command_inactive);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> channelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);
        // The InInactive command supplies the unpressed title, with the unpressed-state string as
        // fallback.
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.InInactive);

        String cmdTitle = command == null || command.getAlias().equals("") == true ? r.getString(R.string.controllers_state_button_unpressed) : command.getAlias();
        chInCommandInactiveUsualMode.setText(cmdTitle);
    }

    private void initEditTextSpeechTagOutOn()
    {
        etSpeechTagOutOn = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on);

        // -101 to -104 are the numbers of the four channel speech tags, and
        // getSpeechTagsOfChannels writes them back under the same numbers. A missing parameter or
        // a five-space title gives "<alias> <out name> <on text>", and an empty result becomes a
        // single space.
        final ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());

        String tagText = param == null || param.getTitle().equals("     ") ? controller.getAlias() + " " + getOutName() + " " + speechTagOn : param.getTitle();
        tagText = tagText.equals("") == true ? " " : tagText;
        etSpeechTagOutOn.setText(tagText);

        etSpeechTagOutOn.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOutOff()
    {
        etSpeechTagOutOff = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off);

        final ControllersParameter param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());

        String tagText = param == null || param.getTitle().equals("     ") ? controller.getAlias() + " " + getOutName() + " " + speechTagOff : param.getTitle();
        tagText = tagText.equals("") == true ? " " : tagText;
        etSpeechTagOutOff.setText(tagText);

        etSpeechTagOutOff.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagInButtonOn()
    {
        etSpeechTagInButtonOn = mainView.findViewById(R.id.et_params_relay_sonoff_in_button_speech_tag_on);

        final ControllersParameter param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());

        // The button tags are built from getInName, so chInName must already be filled when this
        // runs.
        String tagText = param == null || param.getTitle().equals("     ") ? controller.getAlias() + " " + getInName() + " " + speechTagButPressed : param.getTitle();
        tagText = tagText.equals("") == true ? " " : tagText;
        etSpeechTagInButtonOn.setText(tagText);

        etSpeechTagInButtonOn.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagInButtonOff()
    {
        etSpeechTagInButtonOff = mainView.findViewById(R.id.et_params_relay_sonoff_in_button_speech_tag_off);

        final ControllersParameter param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());

        String tagText = param == null || param.getTitle().equals("     ") ? controller.getAlias() + " " + getInName() + " " + speechTagButUnpressed : param.getTitle();
        tagText = tagText.equals("") == true ? " " : tagText;
        etSpeechTagInButtonOff.setText(tagText);

        etSpeechTagInButtonOff.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Returns an empty map when hardware params are disabled. Otherwise it returns five entries:
     * the packed mode word, out type (1), delay on (2), delay off (3) and initial value (4), using
     * the numbers the init methods read.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters()
    {
        if(hardwareParamsDisable == true)
            return new HashMap<>();

        Map<Integer, Integer> parameters = new HashMap<>();

        int mode = getModeAndFlags(0);
        parameters.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, mode);
        parameters.put(1, getOutTypeValue());
        parameters.put(2, getOutDelayOnValue());
        parameters.put(3, getOutDelayOffValue());
        parameters.put(4, getOutInitValue());

        return parameters;
    }

    /**
     * Byte 0 is the mode byte for the given index, with the selected sensor type bits merged in;
     * byte 1 is the flags byte. Converter.byteArrayToInt combines the two, called with false as
     * its second argument. The only caller passes 0.
     */
    private int getModeAndFlags(int numberInArray)
    {
        byte[] modeBytes = new byte[2];
        modeBytes[0] = ControllersParametersHelper.getModeByte(numberInArray);
        modeBytes[0] = ControllersParametersHelper.addSensorTypeBitsToModeByte(modeBytes[0], getSelectedSensorTypeFromSpinner());
        modeBytes[1] = getFlagsByte();

        return Converter.byteArrayToInt(modeBytes, false);
    }

    private byte getFlagsByte()
    {
        byte flagsByte = (byte) 0;
        // The checkboxes hold "enabled", while the flags store disable bits for internet control
        // and scenarios, hence the negations. ModBus is written through the diode flag without
        // negation.
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, !chbInternetControl.isChecked());
        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsByte, chbModBusControl.isChecked());
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, !chbScenarios.isChecked());

        return flagsByte;
    }

    private int getOutTypeValue()
    {
        // The spinner position goes through getTypeValueBySpinnerValue with isTriggerMode false,
        // giving 5 for position 0 and 1 for any other position.
        int spinnerValue = getValueOfSpinnerItem(chOutType);
        int typeVal = getTypeValueBySpinnerValue(false, spinnerValue);

        return typeVal;
    }

    private int getOutDelayOnValue()
    {
        return getValueOfTimeEditTextItem(chOutDelayOn);
    }

    private int getOutDelayOffValue()
    {
        return getValueOfTimeEditTextItem(chOutDelayOff);
    }

    private int getOutInitValue()
    {
        int positionValue = getValueOfSpinnerItem(chOutInitValue);
        // Converts the selected position back to the stored initial value through the same helper
        // pair used when loading parameter 4.
        int initValue = ControllersParametersHelper.getInitValueByPosition(positionValue);

        return initValue;
    }

    private int getValueOfSpinnerItem(Spinner spinner)
    {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Integer mode: empty, "0", zero and unparseable text all give 1, so "" gives 1, "7" gives 7
     * and "x" gives 1 plus a log entry. Decimal mode: the value is multiplied by ten and cast to
     * int, so "2.5" gives 25 and "0" gives 0; empty or unparseable text logs and gives 0.
     */
    private int getValueOfTimeEditTextItem(EditText editText)
    {
        String bufStr = editText.getText().toString();

        if(canUseDecimalTimeoutAndZeroTimeout == false)
        {
            int res = 1;

            if(bufStr.equals("") == false && bufStr.equals("0") == false)
            {
                try
                {
                    int bufInt = Integer.valueOf(bufStr);
                    res = bufInt != 0 ? bufInt : 1;
                }
                catch(NumberFormatException e)
                {
                    e.printStackTrace();
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutDelayOnValue() NumberFormatException valueStr = " + bufStr + ", exception = " + e);
                }
            }

            return res;
        }
        else
        {
            int res = 0;

            try
            {
                double bufDouble = Double.valueOf(bufStr);
                // The cast truncates toward zero, so 1.25 × 10 = 12.5 becomes 12.
                res = (int) (bufDouble * 10d);
            }
            catch(NumberFormatException e)
            {
                e.printStackTrace();
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutDelayOnValue() NumberFormatException valueStr = " + bufStr + ", exception = " + e);
            }

            return res;
        }
    }

    /**
     * Keys -1 and -2 are the two channel names. Keys -3 to -5 are default names for sensor
     * channels 1 to 3, computed from the selected sensor type rather than read from fields. These
     * are followed by the speech status and the six speech tags.
     */
    @Override
    public Map<Integer, String> getAllUiParameters()
    {
        Map<Integer, String> parameters = new HashMap<>();

        parameters.put(-1, getOutName());
        parameters.put(-2, getInName());

        // Read once so all three sensor names use the same type.
        final byte sensorType = getSelectedSensorTypeFromSpinner();

        parameters.put(-3, getSensor1Name(sensorType));
        parameters.put(-4, getSensor2Name(sensorType));
        parameters.put(-5, getSensor3Name(sensorType));

        parameters.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        parameters.putAll(getSpeechTagsOfConnection());
        parameters.putAll(getSpeechTagsOfChannels());

        return parameters;
    }

    private Map<Integer, String> getSpeechTagsOfChannels()
    {
        Map<Integer, String> parameters = new HashMap<>();

        parameters.put(-101, getSpeechTagOutOn());
        parameters.put(-102, getSpeechTagOutOff());
        parameters.put(-103, getSpeechTagInButtonOn());
        parameters.put(-104, getSpeechTagInButtonOff());

        return parameters;
    }

    private String getSpeechTagOutOn()
    {
        return etSpeechTagOutOn.getText().toString();
    }

    private String getSpeechTagOutOff()
    {
        return etSpeechTagOutOff.getText().toString();
    }

    private String getSpeechTagInButtonOn()
    {
        return etSpeechTagInButtonOn.getText().toString();
    }

    private String getSpeechTagInButtonOff()
    {
        return etSpeechTagInButtonOff.getText().toString();
    }

    /**
     * The speech status is sent as one of two fixed strings rather than as a number.
     */
    private String getParamValueSpeechEnable()
    {
        return chbSpeechStatus.isChecked() == true ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection()
    {
        Map<Integer, String> parameters = new HashMap<>();

        // The connection tags use the same parameter numbers their init methods read, so saved
        // text round-trips.
        parameters.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        parameters.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

        return parameters;
    }

    private String getSpeechTagConnected()
    {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected()
    {
        return etSpeechTagDisconnected.getText().toString();
    }

    private String getOutName()
    {
        return chOutName.getText().toString();
    }

    private String getInName()
    {
        return chInName.getText().toString();
    }

    private String getSensor1Name(byte sensorType)
    {
        String sensorName = ModeSensorHelper.getDefaultChannelName((byte) 1, sensorType);
        return sensorName;
    }

    private String getSensor2Name(byte sensorType)
    {
        String sensorName = ModeSensorHelper.getDefaultChannelName((byte) 2, sensorType);
        return sensorName;
    }

    private String getSensor3Name(byte sensorType)
    {
        String sensorName = ModeSensorHelper.getDefaultChannelName((byte) 3, sensorType);
        return sensorName;
    }

    /**
     * Only usual-mode command titles exist here, so the result is the usual-mode map as is.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles()
    {
        Map<Integer, ArrayList<String>> commandsTitles = getAllCommandsTitlesForUsualMode();

        return commandsTitles;
    }

    /**
     * controllerAlias is updated first, so the name watchers use the new alias as their insertion
     * point. An empty previous alias prepends the new one to all six tags; otherwise only the
     * connected and disconnected tags get whole-word replacement, and the four channel tags stay
     * as they are.
     */
    @Override
    public void onControllerAliasChanged(String previousAlias, String newAlias)
    {
        controllerAlias = newAlias;

        if(previousAlias.equals("") == true)
        {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        }
        else
        {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(previousAlias, newAlias);
        }
    }

    /**
     * No allowable values are supplied for any channel, so the result is always an empty ordered
     * map.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str()
    {
        return new LinkedHashMap<>();
    }

    /**
     * Plain prefixing with one space: "on" becomes "Hall on", and nothing is trimmed. An exception
     * is logged and skips the tags not yet updated.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias)
    {
        try
        {
            //----Add alias to connected speech----
            String strSpeechConnected = newAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(strSpeechConnected);

            //----Add alias to disconnected speech----
            String strSpeechDisconnected = newAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(strSpeechDisconnected);

            //----Add alias to channel Out speech on----
            String strSpeechOn = newAlias + " " + etSpeechTagOutOn.getText().toString();
            etSpeechTagOutOn.setText(strSpeechOn);

            //----Add alias to channel Out speech off----
            String strSpeechOff = newAlias + " " + etSpeechTagOutOff.getText().toString();
            etSpeechTagOutOff.setText(strSpeechOff);

            //----Add alias to channel In button speech on----
            strSpeechOn = newAlias + " " + etSpeechTagInButtonOn.getText().toString();
            etSpeechTagInButtonOn.setText(strSpeechOn);

            //----Add alias to channel In button speech off----
            strSpeechOff = newAlias + " " + etSpeechTagInButtonOff.getText().toString();
            etSpeechTagInButtonOff.setText(strSpeechOff);
        }
        catch(Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Uses the same space padding, trimming and whole-word replacement as the name watchers; an
     * exception is logged instead of propagated.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias)
    {
        try
        {
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();

            //----Replace prev alias by new alias in connected speech ----
            String strSpeechConnected = " " + etSpeechTagConnected.getText().toString() + " ";
            strSpeechConnected = strSpeechConnected.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagConnected.setText(strSpeechConnected);

            //----Replace prev alias by new alias in disconnected speech ----
            String strSpeechDisconnected = " " + etSpeechTagDisconnected.getText().toString() + " ";
            strSpeechDisconnected = strSpeechDisconnected.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagDisconnected.setText(strSpeechDisconnected);
        }
        catch(Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Key 0 maps to the output titles [on, off] and key 1 to the input titles [active, inactive],
     * in that order.
     */
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode()
    {
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();

        // Command fields that were never looked up (no active system or no channel) are skipped.
        if(chOutCommandOn != null && chOutCommandOff != null)
            commandsTitles.put(0, getChOutCommandsTitlesUsualMode());
        if(chInCommandActiveUsualMode != null && chInCommandInactiveUsualMode != null)
            commandsTitles.put(1, getChInCommandsTitlesUsualMode());

        return commandsTitles;
    }

    private ArrayList<String> getChOutCommandsTitlesUsualMode()
    {
        ArrayList<String> commandsTitles = new ArrayList<>();

        commandsTitles.add(chOutCommandOn.getText().toString());
        commandsTitles.add(chOutCommandOff.getText().toString());

        return commandsTitles;
    }

    private ArrayList<String> getChInCommandsTitlesUsualMode()
    {
        ArrayList<String> commandsTitles = new ArrayList<>();

        commandsTitles.add(chInCommandActiveUsualMode.getText().toString());
        commandsTitles.add(chInCommandInactiveUsualMode.getText().toString());

        return commandsTitles;
    }

    /**
     * The value-1 bit is set when not in trigger mode, and the value-4 bit is set for spinner
     * position 0. With isTriggerMode false, position 0 gives 1 | 4 = 5 and position 1 gives 1.
     */
    private int getTypeValueBySpinnerValue(boolean isTriggerMode, int spinnerValue)
    {
        int typeValue = 0;

        //Type:
        typeValue = typeValue | (isTriggerMode == false ? 1 : 0); //0bin0000 0001
        typeValue = typeValue | (spinnerValue == 0 ? 4 : 0); //spinner position 0 (impulse): bin0000 0100 - 4, otherwise 0


        return typeValue;
    }

    /**
     * These listeners do nothing here, so the form does not react to live parameter, channel-state
     * or time updates, or to channel group changes.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> identifiersWithParameters) {}

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> identifiersWithChannels) {}

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> identifiersWithMillis) {}

    @Override
    public void addChannelsGroups(Collection<String> systemKeys) {}

    @Override
    public void removeChannelsGroups(Collection<String> systemKeys) {}

    /**
     * Always returns the fixed code 0.
     */
    @Override
    public int getControllerModeCode()
    {
        return 0;
    }

    /**
     * Always false, so callers never wait on this form for parameters.
     */
    @Override
    public boolean isWaitingForReceiveParams()
    {
        return false;
    }

    /**
     * Always returns an empty string.
     */
    @Override
    public String whyBanApplyParams()
    {
        return "";
    }
}
