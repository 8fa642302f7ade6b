/*
 * Builds and reads back the settings panel for a controller with one relay output, adding
 * temperature/humidity sensor controls only for the RelaySonoffT1_1 and RelaySonoffT1_1_HTTP
 * types. The constructor stores the controller, prepares adapters, strings and drawables, then
 * inflates the layout and fills each widget from the controller's numbered parameters, its channel
 * 0 and the channel commands of the active system. When hardwareParamsDisable is set, the hardware
 * widgets are hidden and never looked up, and getAllControllerParameters returns an empty map
 * without reading them. Hardware values come back as integers keyed by parameter number, UI-only
 * values as strings keyed by negative numbers and speech parameter constants, and command titles
 * keyed by channel 0. Edits to the controller alias or the output name are pushed into the speech
 * phrase fields by whole-word string replacement.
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
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffT1_1Helper;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Switch1ParametersView extends ControllerParametersViewBase {
    private static final String TAG = "1m_cSwitch1ParametersView";
    private static final String TAG_LOG = "cSwitch1ParametersView ";

    /**
     * Root inflated from the relay layout and added as this view's only child here; most lookups
     * go through it, while a few use this view's own findViewById, which searches the same
     * subtree.
     */
    private View mainView;

    /**
     * chOutType and chOutInitValue stay null when hardwareParamsDisable is set, because their init
     * methods return before the lookup; spSensorType is assigned only for the two Sonoff T1 types
     * and only when hardware parameters are enabled.
     */
    private Spinner chOutType;
    private Spinner chOutInitValue;
    private Spinner spSensorType;
    /**
     * The delay fields stay null when hardware parameters are disabled; the two command fields are
     * always looked up in initCommandsViews, and the name field always in initEditTextOutName.
     */
    private EditText chOutDelayOn;
    private EditText chOutDelayOff;
    private EditText chOutCommandOn;
    private EditText chOutCommandOff;
    private EditText chOutName;

    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    private EditText etSpeechTagOutOn;
    private EditText etSpeechTagOutOff;

    /**
     * The three hardware checkboxes stay null when hardwareParamsDisable is set; chbSpeechStatus
     * is assigned in every case.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    private CheckBox chbSpeechStatus;

    private TextView tvChOutUsualMode;

    private Resources resources;

    /**
     * The type and initial-value adapters are always created in initObjects;
     * spArrayAdapterSensorType exists only for the two Sonoff T1 types.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    private ArrayAdapter<String> spArrayAdapterSensorType;

    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    /**
     * Current controller alias, first taken from the controller and replaced in
     * onControllerAliasChanged; the output-name watcher uses it to find where to insert the output
     * name inside the output phrases.
     */
    private String controllerAlias;

    /**
     * Localized on/off words appended to the default output speech phrases when no phrase is
     * stored for parameters -101 and -102.
     */
    private String speechTagOn;
    private String speechTagOff;

    /**
     * Chevrons for the collapsible output header: down while the container is collapsed, up while
     * it is expanded.
     */
    private Drawable arrowDown, arrowUp;

    /**
     * Same object as the base class's controller field; it is stored before initObjects runs
     * because initObjects checks its type.
     */
    private Controller controllerIn;
    //-128 - тип датчика еще не прочитан из параметров
    private byte prevSelectedSensorType = -128;

    /**
     * Order matters here: initObjects must finish before initViews, because initViews binds the
     * adapters, shows the arrow drawables and builds default phrases from the speech words that
     * initObjects prepares.
     */
    public Switch1ParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);

        controllerIn = controller;

        initObjects();

        initViews();
    }

    /**
     * resources is assigned first because the title, type-adapter, initial-value-adapter and
     * speech-word helpers all read it.
     */
    private void initObjects() {
        resources = getContext().getResources();

        initDelayOnOffTitleStrings();

        initSpinnerAdapterType();

        initSpinnerAdapterInitValue();

        // The sensor adapter is built only for the two Sonoff T1 types, the same condition under
        // which initViews binds the sensor spinner.
        if( controllerIn.getType() == ControllerType.RelaySonoffT1_1 || controllerIn.getType() == ControllerType.RelaySonoffT1_1_HTTP)
            initSpinnerAdaptersSensorType();

        initArrowsDrawables();

        initSpeechTagsDefaultValues();

        controllerAlias = controller.getAlias();
    }

    private void initDelayOnOffTitleStrings() {
        delayOnTitleImpulseTitle = resources.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = resources.getString(R.string.controllers_channel_delay_off_title_impulse);

        delayOnTitleTriggerTitle = resources.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = resources.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    /**
     * Titles come from a string array resource; position 0 is treated as impulse and position 1 as
     * trigger by initSpinnerTypeChOut and getTypeValueBySpinnerValue, so the array order must
     * match. The adapter is built on AppCore's context, not this view's.
     */
    private void initSpinnerAdapterType() {
        List<String> titles = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.controllers_channel_type_impulse)));

        spinnerArrayAdapterTypes = new ArrayAdapter<>(AppCore.getContext(),
                R.layout.spinner_simple_item, titles);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * List positions are mapped to and from stored values by getPositionByInitValue and
     * getInitValueByPosition, so the order of this array must match those helpers.
     */
    private void initSpinnerAdapterInitValue() {
        List<String> titles = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.controllers_channel_init_values_on_off)));

        spinnerArrayAdapterInitValues = new ArrayAdapter<>(AppCore.getContext(),
                R.layout.spinner_simple_item, titles);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * getSelectedSensorTypeFromSpinner looks the selected title up as a key in
     * RelaySonoffT1_1Helper.SENSOR_TYPES, so the titles produced here from that same map are what
     * make the reverse lookup work.
     */
    private void initSpinnerAdaptersSensorType() {
        ArrayList<String> sensorTitles = ModeSensorHelper.getTitlesOfSensors(RelaySonoffT1_1Helper.SENSOR_TYPES);

        spArrayAdapterSensorType = new ArrayAdapter<>(AppCore.getContext(),
                R.layout.spinner_simple_item, sensorTitles);
        spArrayAdapterSensorType.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Both chevrons are loaded through VectorDrawableCompat with a null theme.
     */
    private void initArrowsDrawables() {
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues() {
        speechTagOn = resources.getString(R.string.speech_tag_on);
        speechTagOff = resources.getString(R.string.speech_tag_off);
    }

    /**
     * Inflates without attaching (attachToRoot false) and then adds mainView explicitly. With
     * hardware parameters disabled, the internet, ModBus, scenario and sensor containers are
     * hidden and their init methods skipped, so those checkbox fields stay null; the speech,
     * delay, type, initial-value, name, command and collapse setup run in both cases, and the
     * hardware ones among them hide their own containers.
     */
    private void initViews() {

        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_switch1, parentViewGroup, false);
        addView(mainView);

        if(hardwareParamsDisable) { //если параметры контроллера недоступны, скрываем соответствующие элементы
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(GONE);

            mainView.findViewById(R.id.params_relay_temp_hum_sensor_container).setVisibility(GONE);
        }
        else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();

            // The IP label is filled only on this branch; with hardware parameters disabled it
            // keeps the layout's text.
            initTextViewIp();

            initCheckBoxScenarios();

            // Only the two Sonoff T1 types get the sensor controls; every other type hides the
            // whole sensor container.
            if(controllerIn.getType() == ControllerType.RelaySonoffT1_1
                    || controllerIn.getType() == ControllerType.RelaySonoffT1_1_HTTP) {
                initSpinnerSensorType();

                initButSensorTypeInfo();


                // The sensor-type row is shown only when FirmwareHelper accepts the controller's
                // firmware version; the spinner is initialized either way, so getModeAndFlags
                // still reads its selection while the row is hidden.
                boolean isFirmwareWithSensor = !hardwareParamsDisable && FirmwareHelper.isFirmwareWithSensor_SonoffT1_1(controller.getFirmwareVersion());

                mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container)
                        .setVisibility(isFirmwareWithSensor ? VISIBLE : GONE);


            } else {
                mainView.findViewById(R.id.params_relay_temp_hum_sensor_container).setVisibility(GONE);
            }

        }

        // The speech checkbox runs first and applies its visibility pass at once;
        // setVisibilityForAllSpeechElements finds containers by id, so it does not need the speech
        // edit-text fields that are assigned afterwards.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();


        initEditTextDelayOnChOut();
        initEditTextDelayOffChOut();

        initSpinnerTypeChOut();

        initSpinnerInitValueChOut();

        // The output name must be loaded before initEditTextSpeechTagOutOn/Off, whose default
        // phrases read getOutName(); its watcher is attached only after the name is set, so
        // loading it does not touch the output phrase fields, which are still null at this point.
        initEditTextOutName();

        initCommandsViews();

        initLlChOutUsualMode();

        initEditTextSpeechTagOutOn();
        initEditTextSpeechTagOutOff();




        // Fonts are replaced as the last step, after every widget under mainView has been set up.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }



    /**
     * Makes the output header a toggle: each click flips the container between VISIBLE and GONE by
     * its current visibility and swaps the chevron to match. The header starts with the down
     * chevron whatever the container's initial visibility in the layout.
     */
    private void initLlChOutUsualMode() {
        tvChOutUsualMode = findViewById(R.id.tv_relay_switch1_param_out_container);
        tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOutUsualMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(findViewById(R.id.ll_relay_switch1_param_out_container).getVisibility() == VISIBLE) {
                    tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_switch1_param_out_container).setVisibility(GONE);
                } else {
                    tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_switch1_param_out_container).setVisibility(VISIBLE);
                }
            }
        });
    }



    /**
     * Parameter 1 holds the output type; ChannelsHelper.isImpulseByType selects position 0 for
     * impulse and 1 otherwise. If the parameter is missing, the spinner is left with no adapter
     * and no listener.
     */
    private void initSpinnerTypeChOut() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_switch1_out1_relay_type_container).setVisibility(GONE);
            return;
        }

        chOutType = mainView.findViewById(R.id.params_relay_switch1_out1_relay_type);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());

        if(param == null)
            return;

        boolean isImpulseMode = ChannelsHelper.isImpulseByType(param.getValue());
        int typePos = isImpulseMode ? 0 : 1;

        initSpinnerType(chOutType, typePos);

        // Position 1 (trigger) shows the off-command row and the trigger delay titles; any other
        // position hides that row and sets the impulse titles. The row and titles are changed only
        // in this listener, so the layout's initial state stands until it runs.
        chOutType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();
                if(position == 1) {
                    showOffTitleOut();
                    setDelayOnOffTitlesForTriggerMode();
                } else {
                    hideOffTitleOut();
                    setDelayOnOffTitlesForImpulseMode();
                }

                chOutType.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void hideOffTitleOut() {
        mainView.findViewById(R.id.params_relay_switch1_out1_command_off_container).setVisibility(GONE);
    }

    private void showOffTitleOut() {
        mainView.findViewById(R.id.params_relay_switch1_out1_command_off_container).setVisibility(VISIBLE);
    }

    private void setDelayOnOffTitlesForTriggerMode() {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_switch1_out1_delay_on_title)).setText(delayOnTitleTriggerTitle);
        ((TextView)mainView.findViewById(R.id.tv_params_relay_switch1_out1_delay_off_title)).setText(delayOffTitleTriggerTitle);
    }

    private void setDelayOnOffTitlesForImpulseMode() {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_switch1_out1_delay_on_title)).setText(delayOnTitleImpulseTitle);
        ((TextView)mainView.findViewById(R.id.tv_params_relay_switch1_out1_delay_off_title)).setText(delayOffTitleImpulseTitle);
    }

    /**
     * Parameter 4 holds the initial output state; getPositionByInitValue turns it into a list
     * position, and getOutInitValue maps the selection back with getInitValueByPosition.
     */
    private void initSpinnerInitValueChOut() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_switch1_out1_relay_initial_state_container).setVisibility(GONE);
            return;
        }

        chOutInitValue = mainView.findViewById(R.id.params_relay_switch1_out1_relay_initial_state);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());

        if(param == null)
            return;

        int position = ControllersParametersHelper.getPositionByInitValue(param.getValue());

        initSpinnerInitValues(chOutInitValue, position);
    }

    private void initSpinnerType(Spinner spinner, int position) {
        initSpinner(spinner, spinnerArrayAdapterTypes, position);
    }

    private void initSpinnerInitValues(Spinner spinner, int position) {
        initSpinner(spinner, spinnerArrayAdapterInitValues, position);
    }

    /**
     * Positions at or above the adapter count fall back to 0: position 3 with two entries selects
     * entry 0.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> spAdapter, int position) {
        spinner.setAdapter(spAdapter);
        spinner.setSelection(position >= spAdapter.getCount() ? 0 : position);
    }

    /**
     * Checked when isEnableInternetControl returns true for the mode parameter's value;
     * getFlagsByte writes the opposite of this checkbox as the internet-control-disable flag.
     */
    private void initCheckBoxInternetControl() {
        chbInternetControl = mainView.findViewById(R.id.params_internet_control);

        boolean disableInternetControl = ControllersParametersHelper.isEnableInternetControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(disableInternetControl);
    }

    /**
     * The ModBus checkbox is the view with id params_diode; its state comes from
     * isEnableModBusControl and is written back uninverted through addDiodeOnOffFlagToFlagsByte.
     */
    private void initCheckBoxModbusControl() {
        chbModBusControl = mainView.findViewById(R.id.params_diode);

        boolean disableDiode = ControllersParametersHelper.isEnableModBusControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(disableDiode);
    }

    /**
     * Parameter 2, shown in tenths: a stored 15 appears as "1.5". Input is limited to decimal
     * numbers, and the watcher rolls back text that fails validation.
     */
    private void initEditTextDelayOnChOut() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_switch1_out1_delay_on_container).setVisibility(GONE);
            return;
        }

        chOutDelayOn = mainView.findViewById(R.id.params_relay_switch1_out1_delay_on);

        initEditTextOfParamWithNotZeroValue(chOutDelayOn, 2);

        chOutDelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOutDelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Same pattern as internet control: checked from isEnableScenarios, written back inverted as
     * the scenarios-disable flag.
     */
    private void initCheckBoxScenarios() {
        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);

        boolean isEnableScenarios = ControllersParametersHelper.isEnableScenarios(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(isEnableScenarios);
    }

    /**
     * The sensor type is encoded in the mode parameter; without that parameter the spinner gets no
     * adapter and no listener. The choice is kept in prevSelectedSensorType: the mode value is
     * decoded only while the field still holds -128, and each later selection overwrites it.
     */
    private void initSpinnerSensorType() {
        spSensorType = mainView.findViewById(R.id.params_relay_temp_hum_sensor_type);

        ArrayList<ControllersParameter> params = controller.getParameters();

        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, params);
        if (paramMode == null) return;

        if(prevSelectedSensorType == -128)
            prevSelectedSensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(paramMode.getValue());


        int typePos = getIndexOfSensorType(prevSelectedSensorType, spArrayAdapterSensorType);

        // Indexes at or above the count become 0; initSpinner repeats the same clamp.
        typePos = typePos >= spArrayAdapterSensorType.getCount() ? 0 : typePos;

        initSpinner(spSensorType, spArrayAdapterSensorType, typePos);

        // With one entry or none there is nothing to choose, so the spinner is disabled.
        boolean enable = spArrayAdapterSensorType.getCount() > 1;
        spSensorType.setEnabled(enable);

        spSensorType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();
                spSensorType.requestFocus();

                prevSelectedSensorType = getSelectedSensorTypeFromSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * ModeSensorHelper resolves the position using the same SENSOR_TYPES map the adapter titles
     * came from.
     */
    private int getIndexOfSensorType(byte sensorType, ArrayAdapter<String> spAdapter) {
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(sensorType,
                RelaySonoffT1_1Helper.SENSOR_TYPES, spAdapter);
    }

    private void initButSensorTypeInfo() {
        mainView.findViewById(R.id.but_params_relay_temp_hum_sensor_type_help_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpInfoOfSensorType();
            }
        });
    }

    /**
     * Help is looked up for the type currently selected in the spinner, together with the
     * controller type.
     */
    private void showHelpInfoOfSensorType() {
        HelpInfo helpText = ModeSensorHelper.getHelpInfoOfSensorType(
                getSelectedSensorTypeFromSpinner(), controller.getType());
        showHelpInfo(helpText);
    }

    /**
     * Looks up the selected title in SENSOR_TYPES and returns 15 when it is not there. Any
     * exception is swallowed, including the NullPointerException when spSensorType was never
     * assigned (other controller types, or hardware parameters disabled), so getModeAndFlags can
     * call this for every controller type and still get 15.
     */
    private byte getSelectedSensorTypeFromSpinner() {
        //15 - значение по умолчанию, если тип датчика не выбран
        byte sensorTypeValue = 15;
        try {
            Byte sensorType = RelaySonoffT1_1Helper.SENSOR_TYPES.get(spSensorType.getSelectedItem().toString());

            if (sensorType != null)
                sensorTypeValue = sensorType;
        }
        catch (Exception ex) {
        }
        return sensorTypeValue;
    }

    /**
     * Text is "IP " followed by whatever ControllersManager returns for this controller's
     * identifier.
     */
    private void initTextViewIp() {
        String txtIp = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());

        TextView txtViewIp = mainView.findViewById(R.id.params_ip);
        txtViewIp.setText(txtIp);
    }



    /**
     * The initial state comes from isSpeechEnable, and the same visibility is applied to the
     * speech containers both at once and on each toggle. Turning it on while the app-level voice
     * preference is off calls notifyUserVoiceNotificationsAreDisabled; turning it off does not.
     */
    private void initCheckBoxSpeech() {
        chbSpeechStatus = mainView.findViewById(R.id.chb_params_speech);

        boolean enable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(enable);

        int visibility = enable ? VISIBLE : GONE;
        setVisibilityForAllSpeechElements(visibility);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int visibility = isChecked ? VISIBLE : GONE;
                setVisibilityForAllSpeechElements(visibility);

                if(isChecked && !PreferencesHelper.isVoiceNotificationsEnable())
                    notifyUserVoiceNotificationsAreDisabled();
            }
        });
    }

    /**
     * Shows the stored title, or, when the parameter is missing or holds the placeholder, the
     * controller alias, a space and the localized "connected" phrase.
     */
    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED,
                controller.getParameters());

        //заглушка из 5 пробелов означает, что тег не задан
        String value;
        // The placeholder test is exact equality, so a title made of any other whitespace is shown
        // as it is.
        if(param == null || param.getTitle().equals("     ")) {
            value = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        } else {
            value = param.getTitle();
        }

        etSpeechTagConnected.setText(value);
    }

    /**
     * Mirror of the connected tag, using PARAM_NUMBER_SPEECH_TAG_DISCONNECTED and the localized
     * "disconnected" phrase.
     */
    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED,
                controller.getParameters());

        //заглушка из 5 пробелов означает, что тег не задан
        String value;
        if(param == null || param.getTitle().equals("     ")) {
            value = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        } else {
            value = param.getTitle();
        }
        etSpeechTagDisconnected.setText(value);
    }

    /**
     * Covers the connection tags, the explanation text and the output on/off tag containers; it
     * looks each up by id on every call, so it works before the speech fields are assigned.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        findViewById(R.id.params_relay_switch1_out1_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_relay_switch1_out1_speech_tag_off_container).setVisibility(visibility);
    }

    /**
     * Each call returns a new watcher with its own previousText, so delay-on and delay-off keep
     * separate last-valid values. previousText starts empty and the loaded delay is set before the
     * watcher is attached, so until a valid edit is cached, a rejected edit leaves the field
     * empty.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        return new LoadedValueTextWatcher() {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty text is accepted as it is and clears the cache; getValueOfTimeEditTextItem
                // later turns empty text into 0.
                if(s.length() == 0) { //если пользователь все удалил
                    previousText = "";
                    return;
                }

                //если 0 и не поставлена точка
                if(s.toString().equals("0")) {
                    // A bare "0" clears the cache first, so if "0" is then rejected the field
                    // reverts to empty rather than to an older value; if accepted, "0" becomes the
                    // cached value.
                    previousText = "";
                }

                //корректное время включения/выключения кэшируем и будем использовать, если пользователь вводит невозможное значение
                if(ControllersParametersHelper.isDelayOnOffCorrect(s.toString()) &&
                        StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString())) { //если пользователь ввел корректное число с 1 символом после точки
                    // substring(0, length) copies the whole text; an accepted value such as "2.5"
                    // becomes the fallback for later rejected edits.
                    previousText = s.toString().substring(0, s.length());
                } else { //иначе вводим однозначно корректное предыдущее значение
                    // Replacing the Editable inside afterTextChanged runs the watchers again on
                    // the restored text; that pass sees either a value accepted earlier or empty
                    // text, so it ends without another replacement.
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }

    /**
     * Parameter 3, handled the same way as the on delay, with its own watcher instance.
     */
    private void initEditTextDelayOffChOut() {

        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_switch1_out1_delay_off_container).setVisibility(GONE);
            return;
        }

        chOutDelayOff = mainView.findViewById(R.id.params_relay_switch1_out1_delay_off);

        initEditTextOfParamWithNotZeroValue(chOutDelayOff, 3);

        chOutDelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOutDelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Shows the stored value in tenths, so 15 becomes "1.5" and 0 becomes "0.0". When the
     * parameter is missing, the field keeps the layout's text and gets no focus listener.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText editText, int paramNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());

        if(param == null)
            return;

        editText.setText(String.valueOf(param.getValue() / 10D));
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Name of channel 0: a null or empty name falls back to the localized default output title.
     * Any exception while reading the channel is logged and leaves the field empty.
     */
    private void initEditTextOutName() {
        chOutName = mainView.findViewById(R.id.params_relay_switch1_out1_name);

        try {
            String name = controller.getChannel(0).getName() != null ?
                    (controller.getChannel(0).getName().equals("") ? resources.getString(R.string.controllers_channel_out) : controller.getChannel(0).getName())
                    : resources.getString(R.string.controllers_channel_out);
            chOutName.setText(name);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOutName() Exception = " + ex);
            chOutName.setText("");
        }

        chOutName.setOnFocusChangeListener(etFocusChangeListener);

        chOutName.addTextChangedListener(createTextWatcherForOutName());
    }

    /**
     * beforeTextChanged captures the whole old name and afterTextChanged compares it with the new
     * one: an empty old name means the new one is inserted into both output phrases, otherwise
     * every whole-word old name is replaced. Because this runs on each edit, typing "La" after "L"
     * replaces " L " with " La " in the phrases.
     */
    private TextWatcher createTextWatcherForOutName() {
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                @SuppressWarnings("UnnecessaryLocalVariable")
                String newAlias = s.toString();

                if(prevAlias.equals("")) //добавляем новый псевдоним
                    addNewAliasToSpeechTagsOfOut(newAlias);
                else //заменяем предыдущий псевдоним на новый
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAlias);
            }

            // Each phrase is padded with spaces so the controller alias matches only as a whole
            // word. The position passed to insertSubstring is just past the padded alias: for
            // "Hall on" with alias "Hall", " Hall " sits at index 0, giving 0 + 4 + 2 = 6. If the
            // alias is absent, position 0 puts the name at the front; the result is trimmed.
            private void addNewAliasToSpeechTagsOfOut(String alias) {
                //генерируем новые смартфразы: имя выхода вставляем после псевдонима контроллера
                String newSpeechPhraseOn = " " + etSpeechTagOutOn.getText() + " ";
                int position = newSpeechPhraseOn.contains(" " + controllerAlias + " ") ? newSpeechPhraseOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2 : 0;
                newSpeechPhraseOn = StringHelper.insertSubstring(newSpeechPhraseOn, " " + alias + " ", position).trim();
                etSpeechTagOutOn.setText(newSpeechPhraseOn);

                String newSpeechPhraseOff = " " + etSpeechTagOutOff.getText() + " ";
                position = newSpeechPhraseOff.contains(" " + controllerAlias + " ") ? newSpeechPhraseOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2 : 0;
                newSpeechPhraseOff = StringHelper.insertSubstring(newSpeechPhraseOff, " " + alias + " ", position).trim();
                etSpeechTagOutOff.setText(newSpeechPhraseOff);
            }

            // Both names are trimmed and the phrases padded, so only whole words change: with old
            // "Lamp" and new "Light", "Lamp on" becomes "Light on" while "Lamps on" stays
            // unchanged.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String prevAlias, String newAlias) {
                String prevReplaced = prevAlias.trim();
                String newReplaced = newAlias.trim();

                //задаём новые смартфразы
                String newSpeechPhraseOn = (" " + etSpeechTagOutOn.getText().toString() + " ").replace(" " + prevReplaced + " ", " " + newReplaced + " ").trim();
                etSpeechTagOutOn.setText(newSpeechPhraseOn);

                String newSpeechPhraseOff = (" " + etSpeechTagOutOff.getText().toString() + " ").replace(" " + prevReplaced + " ", " " + newReplaced + " ").trim();
                etSpeechTagOutOff.setText(newSpeechPhraseOff);
            }
        };
    }

    /**
     * Both fields are looked up before the early return, so getChOutCommandsTitlesUsualMode always
     * has widgets to read; with no active system they keep the layout's text.
     */
    private void initCommandsViews() {
        chOutCommandOn = mainView.findViewById(R.id.et_params_relay_switch1_out1_command_on);
        chOutCommandOff = mainView.findViewById(R.id.et_params_relay_switch1_out1_command_off);

        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        if(activeSystemKey.equals(""))
            return;

        initCommandsViewsOfChOut(activeSystemKey);
    }

    /**
     * Commands belong to channel number 0; if the controller has no such channel, both fields keep
     * the layout's text.
     */
    private void initCommandsViewsOfChOut(String systenKey) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);

        if(channel == null)
            return;

        initEditTextChOutCommandOn(systenKey, channel);
        initEditTextChOutCommandOff(systenKey, channel);
    }

    /**
     * Commands are fetched by the active system key and a channel key built from controller and
     * channel; the OutOn command's alias is shown, falling back to the localized "on" label when
     * the command is missing or its alias is empty.
     */
    private void initEditTextChOutCommandOn(String systemKey, Channel channel) {
        chOutCommandOn = mainView.findViewById(R.id.et_params_relay_switch1_out1_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);

        String name = command != null ? (command.getAlias().equals("") ? resources.getString(R.string.controllers_but_on) : command.getAlias()) :
                resources.getString(R.string.controllers_but_on);

        chOutCommandOn.setText(name);
    }

    /**
     * Same lookup for the OutOff command, falling back to the localized "off" label.
     */
    private void initEditTextChOutCommandOff(String systemKey, Channel channel) {
        chOutCommandOff = mainView.findViewById(R.id.et_params_relay_switch1_out1_command_off);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);

        String name = command != null ? (command.getAlias().equals("") ? resources.getString(R.string.controllers_but_off) : command.getAlias()) :
                resources.getString(R.string.controllers_but_off);

        chOutCommandOff.setText(name);
    }

    /**
     * Parameter -101 keeps the phrase in its title. When it is missing or holds the five-space
     * placeholder, the default is the alias, the output name and speechTagOn joined by spaces, for
     * example "Hall Lamp " followed by that word. A stored empty title is shown as a single space.
     */
    private void initEditTextSpeechTagOutOn() {
        etSpeechTagOutOn = mainView.findViewById(R.id.et_params_relay_switch1_out1_speech_tag_on);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101,
                controller.getParameters());

        String value = param == null || param.getTitle().equals("     ") ?
                controller.getAlias() + " " + getOutName() + " " + speechTagOn : param.getTitle();
        value = value.equals("") ? " " : value;

        etSpeechTagOutOn.setText(value);
        etSpeechTagOutOn.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Mirror of the on phrase, using parameter -102 and speechTagOff.
     */
    private void initEditTextSpeechTagOutOff() {
        etSpeechTagOutOff = mainView.findViewById(R.id.et_params_relay_switch1_out1_speech_tag_off);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-102,
                controller.getParameters());

        String value = param == null || param.getTitle().equals("     ") ?
                controller.getAlias() + " " + getOutName() + " " + speechTagOff : param.getTitle();
        value = value.equals("") ? " " : value;

        etSpeechTagOutOff.setText(value);
        etSpeechTagOutOff.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Returns an empty map when hardware parameters are disabled, which also keeps the getters
     * below from touching widgets that were never looked up. Otherwise it writes the packed
     * mode/flags value and parameters 1 to 4, the same numbers the init methods read.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        if(hardwareParamsDisable)
            return new HashMap<>();
        
        Map<Integer, Integer> params = new HashMap<>();
        
        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, getModeAndFlags(0));
        params.put(1, getOutTypeValue());
        params.put(2, getOutDelayOnValue());
        params.put(3, getOutDelayOffValue());
        params.put(4, getOutInitValue());
        
        return params;
    }

    /**
     * Byte 0 is the mode byte for number 0 with the selected sensor-type bits merged in, and byte
     * 1 holds the checkbox flags; Converter.byteArrayToInt joins the two, called with false as its
     * second argument.
     */
    private int getModeAndFlags(@SuppressWarnings("SameParameterValue") int numberParamMode) {
        byte modeByte = ControllersParametersHelper.getModeByte(numberParamMode);
        modeByte = ControllersParametersHelper.addSensorTypeBitsToModeByte(modeByte, getSelectedSensorTypeFromSpinner());

        byte flagsByte = getFlagsByte();

        byte[] modeAndFlags = new byte[2];
        modeAndFlags[0] = modeByte;
        modeAndFlags[1] = flagsByte;

        return Converter.byteArrayToInt(modeAndFlags, false);
    }

    /**
     * Starts from 0 and passes it through each helper for one flag; internet control and scenarios
     * are written inverted, ModBus as checked.
     */
    private byte getFlagsByte() {
        byte flags = 0;

        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, !chbInternetControl.isChecked());
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, chbModBusControl.isChecked());
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !chbScenarios.isChecked());

        return flags;
    }

    /**
     * Converts the spinner position to type bits; false marks the spinner as an output.
     */
    private int getOutTypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOutType));
    }

    private int getOutDelayOnValue() {
        return getValueOfTimeEditTextItem(chOutDelayOn);
    }

    private int getOutDelayOffValue() {
        return getValueOfTimeEditTextItem(chOutDelayOff);
    }

    /**
     * The selected position is turned back into a stored value by the inverse of the mapping used
     * in initSpinnerInitValueChOut.
     */
    private int getOutInitValue() {
        int positionOfInitValue = getValueOfSpinnerItem(chOutInitValue);

        return ControllersParametersHelper.getInitValueByPosition(positionOfInitValue);
    }

    private int getValueOfSpinnerItem(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Parses the text and scales it to tenths, with the int cast truncating toward zero: "1.5"
     * gives 15 and "0.0" gives 0. Empty text or a bare "." throws NumberFormatException, which is
     * logged, and 0 is returned.
     */
    private int getValueOfTimeEditTextItem(EditText etValue) {
        String valueStr = etValue.getText().toString();

        int timeValue = 0;
        try {
            timeValue = (int) (Double.valueOf(valueStr) * 10);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutDelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + ex);
        }

        return timeValue;
    }

    private int getTypeValueBySpinnerValue(boolean isSpinnerForInOut, int spinnerValue) {
        int typeValue = 0;

        //бит 0 - выход, бит 2 - импульсный режим (позиция 0 в списке)
        typeValue |= isSpinnerForInOut ? 0 : 1;
        // With isSpinnerForInOut false, position 0 gives 1 | 4 = 5 and any other position gives 1;
        // passing true would leave bit 0 clear.
        typeValue |= spinnerValue == 0 ? 4 : 0;

        return typeValue;
    }

    /**
     * Returns an empty string in every case; nothing in this view produces a reason.
     */
    @Override
    public String whyBanApplyParams() {
        return "";
    }

    /**
     * Keys: -1 is the output name; -2 to -4 are default names of sensor channels 1 to 3 for the
     * selected sensor type, only for the two Sonoff T1 types; PARAM_NUMBER_SPEECH_STATUS carries
     * "speech_enable" or "speech_disable"; the connection tags and the output tags -101/-102
     * follow. Unlike getAllControllerParameters, it is filled even with hardware parameters
     * disabled, since each widget it reads is assigned in that case too.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> uiParams = new HashMap<>();

        uiParams.put(-1, getOutName());

        if( controllerIn.getType() == ControllerType.RelaySonoffT1_1
                || controllerIn.getType() == ControllerType.RelaySonoffT1_1_HTTP) {
            byte selectedSensorType = getSelectedSensorTypeFromSpinner();
            uiParams.put(-2, getSensor1Name(selectedSensorType));
            uiParams.put(-3, getSensor2Name(selectedSensorType));
            uiParams.put(-4, getSensor3Name(selectedSensorType));
        }


        String valueSpeechEnable = getParamValueSpeechEnable();
        uiParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, valueSpeechEnable);

        //speech tags of connection
        uiParams.putAll(getSpeechTagsOfConnection());

        uiParams.putAll(getSpeechTagsOfChannels());

        return uiParams;
    }

    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> speechTags = new HashMap<>();

        speechTags.put(-101, getSpeechTagOutOn());
        speechTags.put(-102, getSpeechTagOutOff());

        return speechTags;
    }

    private String getSpeechTagOutOn() {
        return etSpeechTagOutOn.getText().toString();
    }

    private String getSpeechTagOutOff() {
        return etSpeechTagOutOff.getText().toString();
    }

    private String getParamValueSpeechEnable() {
       return chbSpeechStatus.isChecked() ?
               "speech_enable" :
               "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> params = new HashMap<>();

        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

        return params;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    private String getOutName() {
        return chOutName.getText().toString();
    }


    private String getSensor1Name(byte sensorType) {
        return ModeSensorHelper.getDefaultChannelName((byte) 1, sensorType);
    }

    private String getSensor2Name(byte sensorType) {
        return ModeSensorHelper.getDefaultChannelName((byte) 2, sensorType);
    }

    private String getSensor3Name(byte sensorType) {
        return ModeSensorHelper.getDefaultChannelName((byte) 3, sensorType);
    }

    /**
     * Key 0 is channel number 0, the same channel whose commands initCommandsViews loads; the list
     * holds the on title first, then the off title.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        Map<Integer, ArrayList<String>> commands = new HashMap<>();

        commands.put(0, getChOutCommandsTitlesUsualMode());

        return commands;
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> map) {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> map) {
        //nothing
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> map) {
        //nothing
    }

    @Override
    public int getControllerModeCode() {
        return 0;
    }

    /**
     * Stores the new alias first, so later output-name edits insert after it. An empty old alias
     * means the new one is prepended with a space to all four phrases; otherwise whole-word
     * occurrences of the old alias are swapped for the new one.
     */
    @Override
    public void onControllerAliasChanged(String oldAlias, String newAlias) {
        controllerAlias = newAlias;

        if (oldAlias.equals("")) //добавляем новый псевдоним
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        else //заменяем предыдущий псевдоним на новый
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(oldAlias, newAlias);
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    /**
     * Prepends the alias and a space to the connection tags and the output tags. Any exception is
     * logged and stops the remaining updates, leaving the fields already changed as they are.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String alias) {
        try {
            String newActivateEvent = alias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(newActivateEvent);

            String newDeactivateEvent = alias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(newDeactivateEvent);

            String newSpeechPhraseOn = alias + " " + etSpeechTagOutOn.getText().toString();
            etSpeechTagOutOn.setText(newSpeechPhraseOn);

            String newSpeechPhraseOff = alias + " " + etSpeechTagOutOff.getText().toString();
            etSpeechTagOutOff.setText(newSpeechPhraseOff);

        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + ex);
        }
    }

    /**
     * Uses the same space padding as the output-name watcher over all four fields, so with old
     * "Hall" and new "Hallway", "Hall lamp on" becomes "Hallway lamp on" while "Hallmark" stays
     * unchanged. Any exception is logged and stops the remaining updates.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias) {
        try {
            String prevReplaced = prevAlias.trim();
            String newReplaced = newAlias.trim();

            String newActivateEvent = (" " + etSpeechTagConnected.getText().toString() + " ").replace(" " + prevReplaced + " ", " " + newReplaced + " ").trim();
            etSpeechTagConnected.setText(newActivateEvent);

            String newDeactivateEvent = (" " + etSpeechTagDisconnected.getText().toString() + " ").replace(" " + prevReplaced + " ", " " + newReplaced + " ").trim();
            etSpeechTagDisconnected.setText(newDeactivateEvent);

            //задаём новые смартфразы
            String newSpeechPhraseOn = (" " + etSpeechTagOutOn.getText().toString() + " ").replace(" " + prevReplaced + " ", " " + newReplaced + " ").trim();
            etSpeechTagOutOn.setText(newSpeechPhraseOn);

            String newSpeechPhraseOff = (" " + etSpeechTagOutOff.getText().toString() + " ").replace(" " + prevReplaced + " ", " " + newReplaced + " ").trim();
            etSpeechTagOutOff.setText(newSpeechPhraseOff);

        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + ex);
        }
    }

    /**
     * Reads both command fields, which initCommandsViews assigns whether or not an active system
     * exists.
     */
    private ArrayList<String> getChOutCommandsTitlesUsualMode() {
        ArrayList<String> commands = new ArrayList<>();

        commands.add(chOutCommandOn.getText().toString());
        commands.add(chOutCommandOff.getText().toString());

        return commands;
    }

    @Override
    public void addChannelsGroups(Collection<String> collection) {
        //nothing
    }

    @Override
    public void removeChannelsGroups(Collection<String> collection) {
        //nothing
    }
}
