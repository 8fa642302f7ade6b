/*
 * Builds the parameter editor for a controller with two relay outputs. It inflates one layout and
 * fills its spinners, checkboxes and text fields from the controller's numbered parameters, its
 * channel names and the stored channel commands of the active system. The constructor prepares
 * strings, adapters and drawables first, then wires every widget; the getters later read the same
 * widgets back into maps of controller parameters, UI parameters and command titles. With
 * hardwareParamsDisable set, hardware groups are hidden, their widgets are never created and no
 * controller parameters are returned. Text watchers keep the per-output speech tags in step with
 * the controller alias and the output names.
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
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffT1_2Helper;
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
 * Numbers 1 to 4 hold output 1's type, on delay, off delay and initial state, and 5 to 8 the same
 * for output 2; each number is read in an init method and written back under the same key by
 * getAllControllerParameters. Negative keys carry text for the UI side: -1 and -2 the output
 * names, -3 to -5 sensor names, -101 to -104 the on and off speech tags of each output.
 */
public class Switch2ParametersView extends ControllerParametersViewBase {


    private final static String TAG = "1m_cSwitch2ParametersView";
    /**
     * Prefix put before each message this view sends to MivoLinLogWriter, so its entries can be
     * picked out of the shared log.
     */
    private final static String TAG_LOG = "cSwitch2ParametersView ";

    /**
     * True for controllers that ControllersHelper.isRelaySonoffT1_2 accepts; set once in
     * initObjects. It then decides whether sensor-type bits go into the mode byte and whether
     * sensor names go into the UI parameters. Together with firmware support, it also decides
     * whether the sensor-type row is shown.
     */
    private boolean needSensors;

    private Resources r;

    private View mainView;

    /**
     * Delay captions swapped by the output type spinners: impulse captions for position 0, trigger
     * captions for position 1.
     */
    private String delayOnTitleImpulseTitle, delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle, delayOffTitleTriggerTitle;
    /**
     * Words appended to each output's default speech tag, after the controller alias and the
     * output name.
     */
    private String speechTagOn, speechTagOff;

    /**
     * Header text views that fold and unfold each output's settings block; the chevron at their
     * right end follows the block's visibility.
     */
    private TextView tvOut1Container, tvOut2Container;
    private Drawable arrowDown, arrowUp;

    /**
     * Each adapter is shared by the matching spinner of both outputs, so their item lists cannot
     * differ between outputs.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;

    /**
     * The type and initial-state spinners stay null when hardwareParamsDisable is set;
     * getAllControllerParameters returns before reading them in that case.
     */
    private Spinner spOut1Type, spOut1InitValue, spSensorType;
    private Spinner spOut2Type, spOut2InitValue;
    private EditText etOut1Name, etOut2Name;
    private EditText etOut1DelayOn, etOut1DelayOff;
    private EditText etOut2DelayOn, etOut2DelayOff;
    /**
     * Command fields stay null when no active system key is available or the output's channel is
     * not found; getCommandsTitles_Out1 and getCommandsTitles_Out2 check for this.
     */
    private EditText etOut1CommandOn, etOut1CommandOff;
    private EditText etOut2CommandOn, etOut2CommandOff;
    private CheckBox chbInternetControl, chbModBusControl;
    private CheckBox chbSpeechStatus, chbScenarios;
    private EditText etSpeechTagConnected, etSpeechTagDisconnected;
    private EditText etSpeechTagOut1On, etSpeechTagOut1Off;
    private EditText etSpeechTagOut2On, etSpeechTagOut2Off;

    /**
     * Controller alias as this view currently knows it; seeded from the controller and replaced in
     * onControllerAliasChanged. The name watchers search for it to decide where an output name
     * belongs in a speech tag.
     */
    private String controllerAlias;



    /**
     * Lists the titles of RelaySonoffT1_2Helper.SENSOR_TYPES; getSelectedSensorTypeFromSpinner
     * maps the selected title back to a type through the same map.
     */
    private ArrayAdapter<String> spArrayAdapterSensorType;
    // -128 - тип датчика ещё не определён
    private byte prevSelectedSensorType = -128;


    /**
     * super runs first so controller, inflater and the other inherited fields exist. initObjects
     * must precede initViews because the views read the resources, adapters, chevrons, default
     * speech words, controllerAlias and needSensors that it sets.
     */
    public Switch2ParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                             Controller controller, Activity activityContainer){
        super(context, inflater, parentViewGroup, controller, activityContainer);

        initObjects();
        initViews();

    }


    private void initObjects(){

        // Every string lookup below goes through r, so it is assigned before any of the helpers
        // run.
        r = getContext().getResources();

        initDelayOnOffTitleStrings();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();

        initSpinnerAdaptersSensorType();

        initArrowsDrawables();

        initSpeechTagsDefaultValues();

        controllerAlias = controller.getAlias();

        // Must be set here, before initViews, where it feeds the visibility test for the
        // sensor-type row.
        needSensors = ControllersHelper.isRelaySonoffT1_2(controller);

    }

    private void initDelayOnOffTitleStrings() {
        this.delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        this.delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);
        this.delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        this.delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    private void initSpinnerAdapterType() {
        ArrayList<String> list =
                new ArrayList<String>(Arrays.asList(r.getStringArray(R.array.controllers_channel_type_impulse)));
        // The array is copied into an ArrayList so the adapter holds a resizable list; the
        // fixed-size list from Arrays.asList would reject add or remove through the adapter. The
        // listeners and getTypeValueBySpinnerValue treat position 0 as impulse and position 1 as
        // trigger.
        spinnerArrayAdapterTypes = new ArrayAdapter<String>(
                AppCore.getContext(), R.layout.spinner_simple_item, list);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue() {
        ArrayList<String> list =
                new ArrayList<String>(Arrays.asList(r.getStringArray(R.array.controllers_channel_init_values_on_off)));
        // ControllersParametersHelper.getPositionByInitValue and getInitValueByPosition map these
        // positions to and from parameter values, so the array order has to match those helpers.
        spinnerArrayAdapterInitValues = new ArrayAdapter<String>(
                AppCore.getContext(), R.layout.spinner_simple_item, list);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdaptersSensorType() {
        // Titles double as lookup keys: a selected title that is not a key of SENSOR_TYPES is
        // later turned into the fallback type 15 by getSelectedSensorTypeFromSpinner.
        ArrayList<String> titlesOfSensors = ModeSensorHelper.getTitlesOfSensors(RelaySonoffT1_2Helper.SENSOR_TYPES);
        spArrayAdapterSensorType = new ArrayAdapter<String>(
                AppCore.getContext(), R.layout.spinner_simple_item, titlesOfSensors);
        spArrayAdapterSensorType.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        // arrowDown marks a folded output block and arrowUp an unfolded one; both are built once
        // and reused on every toggle.
        this.arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        this.arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues() {
        this.speechTagOn = r.getString(R.string.speech_tag_on);
        this.speechTagOff = r.getString(R.string.speech_tag_off);
    }

    /**
     * This view has no channel groups, so both group callbacks do nothing.
     */
    @Override
    public void addChannelsGroups(Collection<String> rawGroupNames) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> rawGroupNames) {

    }
    //================================================================================
    // Для инициализации
    //--------------------------------------------------------------------------------
    private void initViews() {

        // Passing parentViewGroup with attachToRoot false gives the inflated root layout
        // parameters suited to that parent without attaching it there; addView then places it
        // inside this view.
        this.mainView = inflater.inflate(R.layout.controller_parameters_view_relay_switch2, parentViewGroup, false);
        addView(mainView);

        // Only the hiding happens here. The hardware init methods are skipped, so
        // chbInternetControl, chbModBusControl and chbScenarios remain null. getFlagsByte is
        // reached only through getAllControllerParameters, which returns early in this mode.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();

            initCheckBoxScenarios();
            // Runs even when needSensors is false; the row it fills is then hidden by the
            // visibility test below, and the spinner is read for saving only when needSensors is
            // true.
            initSpinnerSensorType();
            initButSensorTypeInfo();
        }

        // All three conditions are needed: hardware parameters enabled, firmware that
        // FirmwareHelper reports as supporting a sensor, and a controller type with sensors. The
        // result overrides the GONE set above, and it agrees with it because hardwareParamsDisable
        // makes the test false.
        boolean needShowSensorTypeElements = !hardwareParamsDisable &&
                FirmwareHelper.isFirmwareWithSensor_SonoffT1_1(controller.getFirmwareVersion())
                && needSensors;
        mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).setVisibility(

                needShowSensorTypeElements ? View.VISIBLE : View.GONE);

        // Order matters in this block. The name fields are created before the speech-tag fields
        // because the default output tags call getName_Out1 and getName_Out2. The name watchers
        // write into the speech-tag fields, which exist only after the later calls.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        initEditTextDelayOn_Out1();
        initEditTextDelayOff_Out1();
        initEditTextDelayOn_Out2();
        initEditTextDelayOff_Out2();
        initSpinnerType_Out1();
        initSpinnerType_Out2();
        initSpinnerInitValue_Out1();
        initSpinnerInitValue_Out2();
        initEditTextName_Out1();
        initEditTextName_Out2();
        // Command fields are filled after the names but do not depend on them; they may stay null
        // when there is no active system.
        initCommandsViews();

        initContainer_Out1();
        initContainer_Out2();

        initEditTextSpeechTagOn_Out1();
        initEditTextSpeechTagOff_Out1();
        initEditTextSpeechTagOn_Out2();
        initEditTextSpeechTagOff_Out2();

        // Applies the app fonts to the whole inflated tree after every widget has been set up.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    //================================================================================
    //--------------------------------------------------------------------------------
    private void initContainer_Out1() {
        // Each click reads the block's current visibility instead of keeping a flag. A visible
        // block becomes GONE with the down chevron; anything else becomes VISIBLE with the up
        // chevron.
        tvOut1Container = (TextView) findViewById(R.id.tv_relay_switch2_param_out1_container);
        tvOut1Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvOut1Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_switch2_param_out1_container).getVisibility() == View.VISIBLE) {
                    tvOut1Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_switch2_param_out1_container).setVisibility(View.GONE);
                } else {
                    tvOut1Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_switch2_param_out1_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //--------------------------------------------------------------------------------
    private void initSpinnerType_Out1() {
        // Hides the row and leaves spOut1Type null; nothing else reads it in this mode.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_switch2_out1_relay_type_container).setVisibility(View.GONE);
            return;
        }

        spOut1Type = (Spinner) mainView.findViewById(R.id.params_relay_switch2_out1_relay_type);

        ArrayList<ControllersParameter> parameters = controller.getParameters();
        // Parameter number 1 is output 1's type. When it is missing, the spinner is left without
        // an adapter or listener. Reading it later then gives AdapterView.INVALID_POSITION, which
        // is -1, so getTypeValueBySpinnerValue yields 1, the non-impulse value.
        ControllersParameter paramTypeOut = ControllersParametersHelper.getParamByNumber(1, parameters);
        if (paramTypeOut == null) {
            return;
        }
        int valueOfParam_Type = paramTypeOut.getValue();

        // Maps the stored value to a position: an impulse type gives 0, any other value gives 1.
        int typePosition = ChannelsHelper.isImpulseByType(valueOfParam_Type) ? 0 : 1;
        initSpinnerType(spOut1Type, typePosition);
        // Attached after the selection is set. Android still reports the spinner's selection to
        // this listener on layout, and that is when the command-off row and delay captions first
        // match the loaded type.
        spOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();

                // Position 1, trigger mode, shows the off-command row and the trigger captions;
                // position 0, impulse mode, hides the off-command row and uses the impulse
                // captions.
                if (position == 1) {
                    showOffTitle_Out1();
                    setDelayOnOffTitlesForTriggerMode_Out1();
                } else {
                    hideOffTitle_Out1();
                    setDelayOnOffTitlesForImpulseMode_Out1();
                }


                spOut1Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //--------------------------------------------------------------------------------
    private void hideOffTitle_Out1() {
        // Only the off-command row for output 1 is hidden; etOut1CommandOff keeps its text and is
        // still returned by getCommandsTitles_Out1.
        mainView.findViewById(R.id.params_relay_switch2_out1_command_off_container).setVisibility(View.GONE);

    }

    //--------------------------------------------------------------------------------
    private void showOffTitle_Out1() {
        mainView.findViewById(R.id.params_relay_switch2_out1_command_off_container).setVisibility(View.VISIBLE);

    }
    //--------------------------------------------------------------------------------
    private void setDelayOnOffTitlesForTriggerMode_Out1() {
        ((TextView) mainView.findViewById(R.id.tv_params_relay_switch2_out1_delay_on_title))
                .setText(delayOnTitleTriggerTitle);
        ((TextView) mainView.findViewById(R.id.tv_params_relay_switch2_out1_delay_off_title))
                .setText(delayOffTitleTriggerTitle);
    }
    //--------------------------------------------------------------------------------
    private void setDelayOnOffTitlesForImpulseMode_Out1() {
        ((TextView) mainView.findViewById(R.id.tv_params_relay_switch2_out1_delay_on_title))
                .setText(delayOnTitleImpulseTitle);
        ((TextView) mainView.findViewById(R.id.tv_params_relay_switch2_out1_delay_off_title))
                .setText(delayOffTitleImpulseTitle);
    }

    //--------------------------------------------------------------------------------
    private void initSpinnerInitValue_Out1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_switch2_out1_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        spOut1InitValue = (Spinner) mainView.findViewById(R.id.params_relay_switch2_out1_relay_initial_state);

        ArrayList<ControllersParameter> parameters = controller.getParameters();
        // Parameter number 4 is output 1's initial state; a missing parameter leaves the spinner
        // without an adapter.
        ControllersParameter paramInitValue =
                ControllersParametersHelper.getParamByNumber(4, parameters);
        if (paramInitValue == null) {
            return;
        }
        int valueOfParam_InitValue = paramInitValue.getValue();

        // initSpinner replaces a position past the end of the adapter with 0.
        int positionByInitValue = ControllersParametersHelper.getPositionByInitValue(valueOfParam_InitValue);
        initSpinnerInitValues(spOut1InitValue, positionByInitValue);
    }

    //--------------------------------------------------------------------------------
    private void initContainer_Out2() {
        // Same fold and unfold toggle as for output 1, acting on output 2's block.
        tvOut2Container = (TextView) findViewById(R.id.tv_relay_switch2_param_out2_container);
        tvOut2Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvOut2Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_switch2_param_out2_container).getVisibility() == View.VISIBLE) {
                    tvOut2Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_switch2_param_out2_container).setVisibility(View.GONE);
                } else {
                    tvOut2Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_switch2_param_out2_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //--------------------------------------------------------------------------------
    private void initSpinnerType_Out2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_switch2_out2_relay_type_container).setVisibility(View.GONE);
            return;
        }

        spOut2Type = (Spinner) mainView.findViewById(R.id.params_relay_switch2_out2_relay_type);

        ArrayList<ControllersParameter> parameters = controller.getParameters();
        // Parameter number 5 is output 2's type; its handling mirrors initSpinnerType_Out1,
        // including the -1 position when the parameter is missing.
        ControllersParameter paramTypeOut =
                ControllersParametersHelper.getParamByNumber(5, parameters);
        if (paramTypeOut == null) {
            return;
        }
        int valueOfParam_Type = paramTypeOut.getValue();

        int typePosition = ChannelsHelper.isImpulseByType(valueOfParam_Type) ? 0 : 1;
        initSpinnerType(spOut2Type, typePosition);
        // Mirrors the output 1 listener, switching output 2's off-command row and delay captions.
        spOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();

                if (position == 1) {
                    showOffTitle_Out2();
                    setDelayOnOffTitlesForTriggerMode_Out2();
                } else {
                    hideOffTitle_Out2();
                    setDelayOnOffTitlesForImpulseMode_Out2();
                }


                spOut2Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //--------------------------------------------------------------------------------
    private void hideOffTitle_Out2() {
        mainView.findViewById(R.id.params_relay_switch2_out2_command_off_container).setVisibility(View.GONE);

    }

    //--------------------------------------------------------------------------------
    private void showOffTitle_Out2() {
        mainView.findViewById(R.id.params_relay_switch2_out2_command_off_container).setVisibility(View.VISIBLE);

    }

    //--------------------------------------------------------------------------------
    private void setDelayOnOffTitlesForTriggerMode_Out2() {
        ((TextView) mainView.findViewById(R.id.tv_params_relay_switch2_out2_delay_on_title))
                .setText(delayOnTitleTriggerTitle);
        ((TextView) mainView.findViewById(R.id.tv_params_relay_switch2_out2_delay_off_title))
                .setText(delayOffTitleTriggerTitle);
    }

    //--------------------------------------------------------------------------------
    private void setDelayOnOffTitlesForImpulseMode_Out2() {
        ((TextView) mainView.findViewById(R.id.tv_params_relay_switch2_out2_delay_on_title))
                .setText(delayOnTitleImpulseTitle);
        ((TextView) mainView.findViewById(R.id.tv_params_relay_switch2_out2_delay_off_title))
                .setText(delayOffTitleImpulseTitle);
    }

    //--------------------------------------------------------------------------------
    private void initSpinnerInitValue_Out2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_switch2_out2_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        spOut2InitValue = (Spinner) mainView.findViewById(R.id.params_relay_switch2_out2_relay_initial_state);

        ArrayList<ControllersParameter> parameters = controller.getParameters();
        // Parameter number 8 is output 2's initial state.
        ControllersParameter paramInitValue =
                ControllersParametersHelper.getParamByNumber(8, parameters);
        if (paramInitValue == null) {
            return;
        }
        int valueOfParam_InitValue = paramInitValue.getValue();

        int positionByInitValue =
                ControllersParametersHelper.getPositionByInitValue(valueOfParam_InitValue);
        initSpinnerInitValues(spOut2InitValue, positionByInitValue);
    }

    //--------------------------------------------------------------------------------
    private void initSpinnerType(Spinner spinner, int typePosition) {
        initSpinner(spinner, spinnerArrayAdapterTypes, typePosition);
    }

    //--------------------------------------------------------------------------------
    private void initSpinnerInitValues(Spinner spinner, int position) {
        initSpinner(spinner, spinnerArrayAdapterInitValues, position);
    }

    //--------------------------------------------------------------------------------
    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int position) {
        spinner.setAdapter(adapter);
        int count = adapter.getCount();
        // Clamps only the upper end: with two items, position 3 becomes 0 while 1 stays 1. The
        // adapter is set before setSelection so the position is resolved against its items.
        int selectedItem = position >= count ? 0 : position;
        spinner.setSelection(selectedItem);
    }

    //--------------------------------------------------------------------------------
    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);
        // Both checkboxes decode the same mode value fetched by getValueOfModeParam, each through
        // its own ControllersParametersHelper test, reading the current parameter list every time.
        int modeByte = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean internetControlEnable = ControllersParametersHelper.isEnableInternetControl(modeByte);
        chbInternetControl.setChecked(internetControlEnable);
    }

    //--------------------------------------------------------------------------------
    private void initCheckBoxModbusControl() {
        // The ModBus checkbox sits at the params_diode id, and getFlagsByte writes its state
        // through addDiodeOnOffFlagToFlagsByte.
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);
        int modeByte = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean modbusControlEnable = ControllersParametersHelper.isEnableModBusControl(modeByte);
        chbModBusControl.setChecked(modbusControlEnable);
    }

    //--------------------------------------------------------------------------------
    private void initEditTextDelayOn_Out1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_switch2_out1_delay_on_container).setVisibility(View.GONE);
            return;
        }

        etOut1DelayOn = (EditText) mainView.findViewById(R.id.params_relay_switch2_out1_delay_on);
        // Parameter number 2 is output 1's on delay, stored in tenths: a stored 25 shows as 2.5.
        initEditTextOfParamWithNotZeroValue(etOut1DelayOn, 2);
        // Number keyboard with a decimal point but no sign, so values such as 2.5 can be typed and
        // a minus cannot.
        etOut1DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etOut1DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }
        //--------------------------------------------------------------------------------
        private void initEditTextDelayOff_Out1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_switch2_out1_delay_off_container).setVisibility(View.GONE);
            return;
        }

        etOut1DelayOff = (EditText) mainView.findViewById(R.id.params_relay_switch2_out1_delay_off);
        // Parameter number 3 is output 1's off delay, handled like the on delay.
        initEditTextOfParamWithNotZeroValue(etOut1DelayOff, 3);
        etOut1DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etOut1DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    //--------------------------------------------------------------------------------
    private void initEditTextDelayOn_Out2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_switch2_out2_delay_on_container).setVisibility(View.GONE);
            return;
        }

        etOut2DelayOn = (EditText) mainView.findViewById(R.id.params_relay_switch2_out2_delay_on);

        // Parameter number 6 is output 2's on delay.
        initEditTextOfParamWithNotZeroValue(etOut2DelayOn, 6);
        etOut2DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etOut2DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }
    //--------------------------------------------------------------------------------
    private void initEditTextDelayOff_Out2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_switch2_out2_delay_off_container).setVisibility(View.GONE);
            return;
        }

        etOut2DelayOff = (EditText) mainView.findViewById(R.id.params_relay_switch2_out2_delay_off);
        // Parameter number 7 is output 2's off delay.
        initEditTextOfParamWithNotZeroValue(etOut2DelayOff, 7);
        etOut2DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etOut2DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    //--------------------------------------------------------------------------------
    private void initCheckBoxScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        ArrayList<ControllersParameter> parameters = controller.getParameters();
        // Takes the first list entry by position, unlike the other init methods, which search by
        // parameter number; the list must not be empty, or get(0) throws.
        ControllersParameter modeParam = parameters.get(0);
        int modeByte = modeParam.getValue();
        boolean scenariosEnable = ControllersParametersHelper.isEnableScenarios(modeByte);
        chbScenarios.setChecked(scenariosEnable);
    }

    //--------------------------------------------------------------------------------
    private void initSpinnerSensorType() {
        spSensorType = (Spinner) mainView.findViewById(R.id.params_relay_temp_hum_sensor_type);
        ArrayList<ControllersParameter> parameters = controller.getParameters();
        // Sensor-type bits are kept in the mode parameter; without it, the spinner is left with no
        // adapter and no listener.
        ControllersParameter paramModeAndFlags =
                ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, parameters);
        if (paramModeAndFlags == null) {
            return;
        }
        int valueOfParamModeAndFlags = paramModeAndFlags.getValue();

        // Decodes the type from the mode parameter only while the field still holds its initial
        // marker; a type already stored, for instance by the listener, is kept.
        if (prevSelectedSensorType == -128) {
            prevSelectedSensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(valueOfParamModeAndFlags);
        }

        int typeOfSensorPosition = getIndexOfSensorType(prevSelectedSensorType, spArrayAdapterSensorType);
        // An index at or past the adapter's count becomes 0, so the first sensor title is
        // selected.
        typeOfSensorPosition = typeOfSensorPosition >= spArrayAdapterSensorType.getCount() ? 0 : typeOfSensorPosition;

        initSpinner(spSensorType, spArrayAdapterSensorType, typeOfSensorPosition);
        // With a single sensor type there is nothing to choose, so the spinner is disabled but
        // still shows that type.
        spSensorType.setEnabled(spArrayAdapterSensorType.getCount() > 1);

        spSensorType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();


                spSensorType.requestFocus();

                // Keeps prevSelectedSensorType equal to the type on screen, including the
                // selection Android reports on first layout.
                prevSelectedSensorType = getSelectedSensorTypeFromSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //--------------------------------------------------------------------------------
    private int getIndexOfSensorType(byte sensorType, ArrayAdapter<String> adapter) {
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(sensorType, RelaySonoffT1_2Helper.SENSOR_TYPES, adapter);
    }

    //--------------------------------------------------------------------------------
    private void initButSensorTypeInfo() {
        mainView.findViewById(R.id.but_params_relay_temp_hum_sensor_type_help_info)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHelpInfoOfSensorType();
                    }
                });
    }

    //--------------------------------------------------------------------------------
    private void showHelpInfoOfSensorType() {
        // Help is picked from the sensor type now selected on screen, not the one stored in the
        // parameter, together with the controller's type.
        byte selectedSensorType = getSelectedSensorTypeFromSpinner();
        HelpInfo helpInfo = ModeSensorHelper.getHelpInfoOfSensorType(selectedSensorType, controller.getType());
        showHelpInfo(helpInfo);
    }
    //--------------------------------------------------------------------------------

    private byte getSelectedSensorTypeFromSpinner() {
        // 15 is returned when spSensorType is null, when it has no selection (getSelectedItem
        // gives null and toString throws into the empty catch), or when the selected title is not
        // a key of SENSOR_TYPES.
        byte sensorType = 15;
        try {
            String keyOfSelectedElement = spSensorType.getSelectedItem().toString();
            Byte value = RelaySonoffT1_2Helper.SENSOR_TYPES.get(keyOfSelectedElement);
            if (value != null) {
                sensorType = value;
            }
        } catch (Exception ignored) {
        }
        return sensorType;
    }
    //--------------------------------------------------------------------------------
    private void initTextViewIp() {
        // Looks up the address by the controller's identifier and puts the IP prefix in front for
        // the label.
        String ip = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        String ipText = "IP " + ip;
        ((TextView) mainView.findViewById(R.id.params_ip)).setText(ipText);
    }

    //--------------------------------------------------------------------------------
    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);
        // The speech status comes from the controller's parameters; the seven speech rows follow
        // it now and on every later toggle.
        boolean speechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(speechEnable);
        setVisibilityForAllSpeechElements(speechEnable ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);
                // Checking the box while voice notifications are off in the app preferences still
                // shows the rows; notifyUserVoiceNotificationsAreDisabled is called in addition to
                // tell the user.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable())
                    notifyUserVoiceNotificationsAreDisabled();
            }
        });
    }

    //--------------------------------------------------------------------------------
    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter paramSpeechTag =
                ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        // A missing parameter or a title of exactly five spaces counts as unset and produces a
        // default. For example, with alias Home the field reads Home, a space, then the
        // speech_tag_connected string.
        String speechTag = paramSpeechTag == null || paramSpeechTag.getTitle().equals("     ") ?
                controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected) :
                paramSpeechTag.getTitle();
        etSpeechTagConnected.setText(speechTag);
    }
    //--------------------------------------------------------------------------------
    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter paramSpeechTag =
                ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        // Same rule as the connected tag, with the speech_tag_disconnected string as the default
        // ending.
        String speechTag = paramSpeechTag == null || paramSpeechTag.getTitle().equals("     ") ?
                controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected) :
                paramSpeechTag.getTitle();
        etSpeechTagDisconnected.setText(speechTag);
    }

    //--------------------------------------------------------------------------------
    private void setVisibilityForAllSpeechElements(int visibility) {
        // Covers the connection tags, the explanation text and the on and off tags of both
        // outputs, so the speech checkbox shows or hides all of them together.
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        findViewById(R.id.params_relay_switch2_out1_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_relay_switch2_out1_speech_tag_off_container).setVisibility(visibility);
        findViewById(R.id.params_relay_switch2_out2_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_relay_switch2_out2_speech_tag_off_container).setVisibility(visibility);
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        // Each delay field gets its own watcher, so previousText tracks one field only. The loaded
        // value is set before the watcher is attached; the first edit takes it as previousText
        // when it passes the checks, so a rejected first edit restores it.
        return new LoadedValueTextWatcher() {
            //................................................................................
            private String previousText = "";

            // обработчики событий для EditText, редактирующего задержку включения или выключения
            //................................................................................

            //................................................................................
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            //................................................................................
            public void afterTextChanged(Editable s) {
                // An empty field is allowed and also resets previousText. A rejected edit made
                // right after clearing the field therefore empties it again instead of restoring
                // an older value.
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }

                // A lone 0 first clears previousText. If 0 passes the checks below, it becomes the
                // new previous text; if it fails, the field is emptied rather than returned to the
                // earlier value.
                if (s.toString().equals("0")){
                    previousText = "";
                }

                // Text is kept only when ControllersParametersHelper accepts it as a delay and
                // StringHelper accepts it as a number with one decimal after the point. For
                // example, if StringHelper rejects 2.55, typing it after 2.5 brings back 2.5.
                if (
                        ControllersParametersHelper.isDelayOnOffCorrect(s.toString())
                                && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString())) {
                    previousText = s.toString().substring(0, s.length());
                } else {
                    // Replacing the Editable calls this watcher again with the restored text. That
                    // text is either empty and returns at once, or was accepted earlier, so the
                    // re-entry ends after one pass.
                    s.replace(0, s.length(), previousText); // возвращаемся к предыдущим данным
                }
            }
        };
    }

    //--------------------------------------------------------------------------------
    // используется для инициализации полей задержек:
    //      через parameters получаем целое число deci (десятые доли),
    //      заносим в поле ввода число в формате double = deci / 10
    private void initEditTextOfParamWithNotZeroValue(EditText editText, int numberParam) {
        ArrayList<ControllersParameter> parameters = controller.getParameters();
        ControllersParameter deciParam = ControllersParametersHelper.getParamByNumber(numberParam, parameters);
        // A missing parameter leaves the field empty and without the shared focus listener.
        if (deciParam == null) {
            return;
        }
        int deci = deciParam.getValue();
        double d = ((double) deci / 10);
        // String.valueOf on a double always prints a decimal part: 20 becomes 2.0 and 0 becomes
        // 0.0.
        editText.setText(String.valueOf(d));
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    //--------------------------------------------------------------------------------
    private void initEditTextName_Out1() {
        etOut1Name = (EditText) mainView.findViewById(R.id.params_relay_switch2_out1_name);
        try {
            // Channel index 0 is output 1. A null or empty name shows the generic output string;
            // any exception, such as getChannel failing, is logged and the field is left empty.
            String alias = controller.getChannel(0).getName();
            String text = (alias == null || alias.equals("")) ?
                    r.getString(R.string.controllers_channel_out) :
                    controller.getChannel(0).getName();
            etOut1Name.setText(text);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextName_Out1() Exception = " + e);
            etOut1Name.setText("");
        }
        // The watcher is added after the text is set, so loading the name does not rewrite speech
        // tags; the speech-tag fields are created only later in initViews.
        etOut1Name.setOnFocusChangeListener(etFocusChangeListener);
        etOut1Name.addTextChangedListener(createTextWatcherForName_Out1());
    }

    private TextWatcher createTextWatcherForName_Out1() {
        // beforeTextChanged saves the whole old text and afterTextChanged compares it with the new
        // one, so every text change moves the name in both speech tags of output 1.
        return new TextWatcher() {
            //----------------------------------------------
            String prevAlias = "";
            //----------------------------------------------
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            //----------------------------------------------
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            //----------------------------------------------
            @Override
            public void afterTextChanged(Editable s) {
                String newChannelAlias = s.toString();
                // An empty old name leaves nothing to replace, so the new name is inserted;
                // otherwise the old name is swapped for the new one wherever it stands as a whole
                // word.
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut(newChannelAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newChannelAlias);
                }
            }

            //................................................................................
            private void addNewAliasToSpeechTagsOfOut(String newChannelAlias) {
                // Padding with spaces lets whole words match at the start and end. With
                // controllerAlias Home and the tag Home on, the padded text has the alias at index
                // 0, so positionIndex = 0 + 4 + 2 = 6, just past the alias and its trailing space.
                // When the alias is not found, the name goes at index 0.
                String originOutSpeechTagOnWithSpaces = " " + etSpeechTagOut1On.getText() +" ";
                int positionIndex = 0;
                if (originOutSpeechTagOnWithSpaces.contains(" " + controllerAlias + " ")) {
                    positionIndex = originOutSpeechTagOnWithSpaces.indexOf(" " + controllerAlias + " ");
                    positionIndex += controllerAlias.length() + 2;
                }
                String resultOutSpeechTagOn = StringHelper.
                        insertSubstring(originOutSpeechTagOnWithSpaces, " " + newChannelAlias + " ", positionIndex);
                resultOutSpeechTagOn = resultOutSpeechTagOn.trim();
                etSpeechTagOut1On.setText(resultOutSpeechTagOn);

                // The off tag gets the same insertion, with the alias searched for separately in
                // its own text.
                String originOutSpeechTagOffWithSpaces = " " + etSpeechTagOut1Off.getText() +" ";
                positionIndex = 0;
                if (originOutSpeechTagOffWithSpaces.contains(" " + controllerAlias + " ")) {
                    positionIndex = originOutSpeechTagOffWithSpaces.indexOf(" " + controllerAlias + " ");
                    positionIndex += controllerAlias.length() + 2;
                }
                String resultOutSpeechTagOff = StringHelper.
                        insertSubstring(originOutSpeechTagOffWithSpaces, " " + newChannelAlias + " ", positionIndex);
                resultOutSpeechTagOff = resultOutSpeechTagOff.trim();
                etSpeechTagOut1Off.setText(resultOutSpeechTagOff);
            }

            //................................................................................
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String previous, String current) {
                // Both names are trimmed and matched only between spaces: with old Lamp and new
                // Light, Home Lamp on becomes Home Light on, while a word such as Lamps is left
                // alone.
                String old = previous.trim();
                String newAlias = current.trim();

                String originOutSpeechTagOn = etSpeechTagOut1On.getText().toString();
                originOutSpeechTagOn = " " + originOutSpeechTagOn + " ";
                String resultOutSpeechTagOn = originOutSpeechTagOn.replace(" " + old + " ",
                        " " + newAlias + " ");
                resultOutSpeechTagOn = resultOutSpeechTagOn.trim();
                etSpeechTagOut1On.setText(resultOutSpeechTagOn);

                String originOutSpeechTagOff = etSpeechTagOut1Off.getText().toString();
                originOutSpeechTagOff = " " + originOutSpeechTagOff + " ";
                String resultOutSpeechTagOff = originOutSpeechTagOff.replace(" " + old + " ",
                        " " + newAlias + " ");
                resultOutSpeechTagOff = resultOutSpeechTagOff.trim();
                etSpeechTagOut1Off.setText(resultOutSpeechTagOff);
            }
        };
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    private void initEditTextName_Out2() {
        // Mirror of initEditTextName_Out1 for channel index 1 and output 2's fields, with the
        // watcher again added after the text is set.
        etOut2Name = (EditText) mainView.findViewById(R.id.params_relay_switch2_out2_name);
        try {
            String alias = controller.getChannel(1).getName();

            String text = (alias == null || alias.equals("")) ?
                    r.getString(R.string.controllers_channel_out) :
                    controller.getChannel(1).getName();
            etOut2Name.setText(text);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextName_Out2() Exception = " + e);
            etOut2Name.setText("");
        }
        etOut2Name.setOnFocusChangeListener(etFocusChangeListener);
        etOut2Name.addTextChangedListener(createTextWatcherForName_Out2());
    }

    private TextWatcher createTextWatcherForName_Out2() {
        // Same logic as the output 1 name watcher, editing output 2's on and off speech tags
        // instead.
        return new TextWatcher() {
            //----------------------------------------------
            String prevAlias = "";
            //----------------------------------------------
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            //----------------------------------------------
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            //----------------------------------------------
            @Override
            public void afterTextChanged(Editable s) {
                String newChannelAlias = s.toString();
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut(newChannelAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newChannelAlias);
                }
            }

            //................................................................................
            private void addNewAliasToSpeechTagsOfOut(String newChannelAlias) {
                String originOutSpeechTagOnWithSpaces = " " + etSpeechTagOut2On.getText() +" ";
                int positionIndex = 0;
                if (originOutSpeechTagOnWithSpaces.contains(" " + controllerAlias + " ")) {
                    positionIndex = originOutSpeechTagOnWithSpaces.indexOf(" " + controllerAlias + " ");
                    positionIndex += controllerAlias.length() + 2;
                }
                String resultOutSpeechTagOn = StringHelper.
                        insertSubstring(originOutSpeechTagOnWithSpaces, " " + newChannelAlias + " ", positionIndex);
                resultOutSpeechTagOn = resultOutSpeechTagOn.trim();
                etSpeechTagOut2On.setText(resultOutSpeechTagOn);

                String originOutSpeechTagOffWithSpaces = " " + etSpeechTagOut2Off.getText() +" ";
                positionIndex = 0;
                if (originOutSpeechTagOffWithSpaces.contains(" " + controllerAlias + " ")) {
                    positionIndex = originOutSpeechTagOffWithSpaces.indexOf(" " + controllerAlias + " ");
                    positionIndex += controllerAlias.length() + 2;
                }
                String resultOutSpeechTagOff = StringHelper.
                        insertSubstring(originOutSpeechTagOffWithSpaces, " " + newChannelAlias + " ", positionIndex);
                resultOutSpeechTagOff = resultOutSpeechTagOff.trim();
                etSpeechTagOut2Off.setText(resultOutSpeechTagOff);
            }

            //................................................................................
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String previous, String current) {
                String old = previous.trim();
                String newAlias = current.trim();

                String originOutSpeechTagOn = etSpeechTagOut2On.getText().toString();
                originOutSpeechTagOn = " " + originOutSpeechTagOn + " ";
                String resultOutSpeechTagOn = originOutSpeechTagOn.replace(" " + old + " ",
                        " " + newAlias + " ");
                resultOutSpeechTagOn = resultOutSpeechTagOn.trim();
                etSpeechTagOut2On.setText(resultOutSpeechTagOn);

                String originOutSpeechTagOff = etSpeechTagOut2Off.getText().toString();
                originOutSpeechTagOff = " " + originOutSpeechTagOff + " ";
                String resultOutSpeechTagOff = originOutSpeechTagOff.replace(" " + old + " ",
                        " " + newAlias + " ");
                resultOutSpeechTagOff = resultOutSpeechTagOff.trim();
                etSpeechTagOut2Off.setText(resultOutSpeechTagOff);
            }
        };
    }

    //--------------------------------------------------------------------------------
    // ничего не делает, если не удалось получить текущую систему
    private void initCommandsViews(){

        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        // On this early return, etOut1CommandOn and the other command fields stay null, and
        // getAllCommandsTitles returns empty lists for both outputs.
        if (systemKey.equals("")){
            return;
        }

        initCommandsViews_Out1(systemKey);
        initCommandsViews_Out2(systemKey);
    }

    //--------------------------------------------------------------------------------
    private void initCommandsViews_Out1(String activeSystemKey){

        // Looks the channel up by its number 0 in the channel list; if it is absent, both command
        // fields of output 1 stay null.
        Channel out1Ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);

        if (out1Ch == null)
            return;

        initEditTextCommandOn_Out1(activeSystemKey, out1Ch);
        initEditTextCommandOff_Out1(activeSystemKey, out1Ch);
    }

    //--------------------------------------------------------------------------------
    private void initEditTextCommandOn_Out1(String activeSystemKey, Channel out1Ch) {
        etOut1CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay_switch2_out1_command_on);
        // Commands are stored per system and per channel key, so the key is built from this
        // controller and channel before querying the active system.
        String out1ChKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, out1Ch);

        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, out1ChKey);
        ChannelCommand_v2 commandOn = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
        // A missing OutOn command, or one with an empty alias, shows the controllers_but_on string
        // instead.
        String commandTitle = (
                commandOn == null
                        || commandOn.getAlias().equals("")) ?
                r.getString(R.string.controllers_but_on) :
                commandOn.getAlias();
        etOut1CommandOn.setText(commandTitle);
    }

    //--------------------------------------------------------------------------------
    private void initEditTextCommandOff_Out1(String activeSystemKey, Channel out1Ch) {
        etOut1CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay_switch2_out1_command_off);
        String out1ChKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, out1Ch);
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, out1ChKey);
        ChannelCommand_v2 commandOff = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
        // Same fallback with the OutOff command and the controllers_but_off string.
        String commandTitle = (
                commandOff == null
                        || commandOff.getAlias().equals("")) ?
                r.getString(R.string.controllers_but_off) :
                commandOff.getAlias();
        etOut1CommandOff.setText(commandTitle);
    }

    //--------------------------------------------------------------------------------
    private void initEditTextSpeechTagOn_Out1() {
        etSpeechTagOut1On = (EditText) mainView.findViewById(R.id.et_params_relay_switch2_out1_speech_tag_on);
        // Speech tag -101 is output 1's on tag, the same key getSpeechTagsOfChannels saves it
        // under. An unset tag defaults to alias, output name and speechTagOn: alias Home and name
        // Lamp give Home Lamp followed by that word.
        ControllersParameter paramSpeechTag =
                ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String speechTag = paramSpeechTag == null || paramSpeechTag.getTitle().equals("     ") ?
                controller.getAlias() + " " + getName_Out1() + " " + speechTagOn :
                paramSpeechTag.getTitle();
        // A stored empty tag is shown as one space, so the field never loads empty.
        speechTag = speechTag.equals("") ? " " : speechTag;
        etSpeechTagOut1On.setText(speechTag);
        etSpeechTagOut1On.setOnFocusChangeListener(etFocusChangeListener);
    }

    //--------------------------------------------------------------------------------
    private void initEditTextSpeechTagOff_Out1() {
        etSpeechTagOut1Off = (EditText) mainView.findViewById(R.id.et_params_relay_switch2_out1_speech_tag_off);
        // -102 holds output 1's off tag, defaulting with speechTagOff in place of speechTagOn.
        ControllersParameter paramSpeechTag =
                ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String speechTag = paramSpeechTag == null || paramSpeechTag.getTitle().equals("     ") ?
                controller.getAlias() + " " + getName_Out1() + " " + speechTagOff :
                paramSpeechTag.getTitle();
        speechTag = speechTag.equals("") ? " " : speechTag;
        etSpeechTagOut1Off.setText(speechTag);
        etSpeechTagOut1Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    //--------------------------------------------------------------------------------
    private void initCommandsViews_Out2(String activeSystemKey){

        // Channel number 1 is output 2; if it is missing, its command fields stay null.
        Channel out2Ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);

        if (out2Ch == null)
            return;

        initEditTextCommandOn_Out2(activeSystemKey, out2Ch);
        initEditTextCommandOff_Out2(activeSystemKey, out2Ch);
    }

    //--------------------------------------------------------------------------------
    private void initEditTextCommandOn_Out2(String activeSystemKey, Channel out2Ch) {
        etOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay_switch2_out2_command_on);
        // Same key construction and command lookup as for output 1, applied to output 2's channel.
        String out2ChKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, out2Ch);

        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, out2ChKey);
        ChannelCommand_v2 commandOn = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
        String commandTitle = (
                commandOn == null
                        || commandOn.getAlias().equals("")) ?
                r.getString(R.string.controllers_but_on) :
                commandOn.getAlias();
        etOut2CommandOn.setText(commandTitle);
    }

    //--------------------------------------------------------------------------------
    private void initEditTextCommandOff_Out2(String activeSystemKey, Channel out2Ch) {
        etOut2CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay_switch2_out2_command_off);
        String out2ChKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, out2Ch);
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, out2ChKey);
        ChannelCommand_v2 commandOff = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
        String commandTitle = (
                commandOff == null
                        || commandOff.getAlias().equals("")) ?
                r.getString(R.string.controllers_but_off) :
                commandOff.getAlias();
        etOut2CommandOff.setText(commandTitle);
    }

    //--------------------------------------------------------------------------------
    private void initEditTextSpeechTagOn_Out2() {
        etSpeechTagOut2On = (EditText) mainView.findViewById(R.id.et_params_relay_switch2_out2_speech_tag_on);
        // -103 and -104 hold output 2's on and off tags, defaulting with getName_Out2.
        ControllersParameter paramSpeechTag =
                ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        String speechTag = paramSpeechTag == null || paramSpeechTag.getTitle().equals("     ") ?
                controller.getAlias() + " " + getName_Out2() + " " + speechTagOn :
                paramSpeechTag.getTitle();
        speechTag = speechTag.equals("") ? " " : speechTag;
        etSpeechTagOut2On.setText(speechTag);
        etSpeechTagOut2On.setOnFocusChangeListener(etFocusChangeListener);
    }

    //--------------------------------------------------------------------------------
    private void initEditTextSpeechTagOff_Out2() {
        etSpeechTagOut2Off = (EditText) mainView.findViewById(R.id.et_params_relay_switch2_out2_speech_tag_off);
        ControllersParameter paramSpeechTag =
                ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        String speechTag = paramSpeechTag == null || paramSpeechTag.getTitle().equals("     ") ?
                controller.getAlias() + " " + getName_Out2() + " " + speechTagOff :
                paramSpeechTag.getTitle();
        speechTag = speechTag.equals("") ? " " : speechTag;
        etSpeechTagOut2Off.setText(speechTag);
        etSpeechTagOut2Off.setOnFocusChangeListener(etFocusChangeListener);
    }
    //================================================================================

    //================================================================================
    // НАЧАЛО для отправки параметров на контроллер, его сохранения и для передачи в настройках
    //--------------------------------------------------------------------------------
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // No hardware widgets exist in this mode, so an empty map is returned and none of them are
        // read.
        if (hardwareParamsDisable) {
            return new HashMap<Integer, Integer>();
        }

        Map<Integer, Integer> controllerParams = new HashMap<Integer, Integer>();
        // Mode and flags are packed into one value under the mode parameter number; keys 1 to 8
        // then repeat the numbers read by the init methods.
        controllerParams.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, getModeAndFlags(0));

        controllerParams.put(1, getTypeValue_Out1());
        controllerParams.put(2, getDelayOnValue_Out1());
        controllerParams.put(3, getDelayOffValue_Out1());
        controllerParams.put(4, getInitValue_Out1());

        controllerParams.put(5, getTypeValue_Out2());
        controllerParams.put(6, getDelayOnValue_Out2());
        controllerParams.put(7, getDelayOffValue_Out2());
        controllerParams.put(8, getInitValue_Out2());

        return controllerParams;
    }

    //--------------------------------------------------------------------------------
    private int getModeAndFlags(int paramMode) {
        // Starts from the mode byte that ControllersParametersHelper gives for mode 0. Sensor-type
        // bits from the spinner are added only when needSensors is set. The pair of mode and flags
        // is then packed into an int by Converter.byteArrayToInt, with the byte order set by that
        // helper's false argument.
        byte resMode = ControllersParametersHelper.getModeByte(paramMode);
        if (needSensors){
            resMode = ControllersParametersHelper.addSensorTypeBitsToModeByte(resMode, getSelectedSensorTypeFromSpinner());
        }
        byte flags = getFlagsByte();
        byte[] modeByteAndFlagsByte = new byte[]{resMode, flags};
        return Converter.byteArrayToInt(modeByteAndFlagsByte, false);
    }

    //--------------------------------------------------------------------------------
    private byte getFlagsByte() {
        // Internet control and scenarios are written as disable flags, so their checkbox states
        // are inverted; the ModBus checkbox goes in unchanged.
        byte flagsByte = 0;
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, !chbInternetControl.isChecked());
        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsByte, chbModBusControl.isChecked());
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, !chbScenarios.isChecked());
        return flagsByte;
    }

    //--------------------------------------------------------------------------------
    private int getTypeValue_Out1() {
        // Output 1 is never treated as inverted here: spinner position 0 gives 1 | 4 = 5 and
        // position 1 gives 1.
        int typeVal = getValueOfSpinnerItem(spOut1Type);
        return getTypeValueBySpinnerValue(false, typeVal);
    }

    //--------------------------------------------------------------------------------
    private int getDelayOnValue_Out1() {
        return getValueOfTimeEditTextItem(etOut1DelayOn);
    }

    //--------------------------------------------------------------------------------
    private int getDelayOffValue_Out1() {
        return getValueOfTimeEditTextItem(etOut1DelayOff);
    }

    //--------------------------------------------------------------------------------
    private int getInitValue_Out1() {
        // Inverse of getPositionByInitValue, which is used at load time.
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(spOut1InitValue));
    }

    //--------------------------------------------------------------------------------

    private int getTypeValue_Out2() {
        int typeVal = getValueOfSpinnerItem(spOut2Type);
        return getTypeValueBySpinnerValue(false, typeVal);
    }

    //--------------------------------------------------------------------------------
    private int getDelayOnValue_Out2() {
        return getValueOfTimeEditTextItem(etOut2DelayOn);
    }

    //--------------------------------------------------------------------------------
    private int getDelayOffValue_Out2() {
        return getValueOfTimeEditTextItem(etOut2DelayOff);
    }

    //--------------------------------------------------------------------------------
    private int getInitValue_Out2() {
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(spOut2InitValue));
    }

    //--------------------------------------------------------------------------------
    private int getValueOfSpinnerItem(Spinner spinner) {
        // Returns the position, not the title; a spinner never given an adapter reports
        // AdapterView.INVALID_POSITION, which is -1.
        return spinner.getSelectedItemPosition();
    }

    //--------------------------------------------------------------------------------
    private int getValueOfTimeEditTextItem(EditText editText) {
        // Turns the text back into tenths: 2.5 becomes 25. An empty or unparsable field throws
        // NumberFormatException, which is logged, and 0 is returned; the cast truncates any
        // fraction left after multiplying by 10.
        String stringTime = editText.getText().toString();
        int valueDelay = 0;
        try {
            valueDelay = (int) (Double.valueOf(stringTime) * 10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDelayOnValue_Out1() NumberFormatException valueStr = " + stringTime + ", exception = " + e);
        }
        return valueDelay;
    }

    //--------------------------------------------------------------------------------
    @Override
    public Map<Integer, String> getAllUiParameters() {
        // Built whether or not hardwareParamsDisable is set; only the sensor names depend on
        // needSensors.
        Map<Integer, String> uiParameters = new HashMap<Integer, String>();


        uiParameters.put(-1, getName_Out1());
        uiParameters.put(-2, getName_Out2());

        if (needSensors){
            // One read of the spinner feeds all three sensor names, so they agree on the type; an
            // unknown or missing selection gives type 15.
            byte sensorType = getSelectedSensorTypeFromSpinner();
            uiParameters.put(-3, getSensor1Name(sensorType));
            uiParameters.put(-4, getSensor2Name(sensorType));
            uiParameters.put(-5, getSensor3Name(sensorType));
        }

        // Speech status is stored as the text speech_enable or speech_disable rather than as a
        // number.
        uiParameters.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        uiParameters.putAll(getSpeechTagsOfConnection());
        uiParameters.putAll(getSpeechTagsOfChannels());
        return uiParameters;
    }

    //--------------------------------------------------------------------------------
    private Map<Integer, String> getSpeechTagsOfChannels(){
        Map<Integer, String> out = new HashMap<Integer, String>();
        out.put(-101, getSpeechTagOn_Out1());
        out.put(-102, getSpeechTagOff_Out1());
        out.put(-103, getSpeechTagOn_Out2());
        out.put(-104, getSpeechTagOff_Out2());
        return out;
    }

    //--------------------------------------------------------------------------------
    private String getSpeechTagOn_Out1(){
        return etSpeechTagOut1On.getText().toString();
    }
    //--------------------------------------------------------------------------------
    private String getSpeechTagOff_Out1(){
        return etSpeechTagOut1Off.getText().toString();
    }

    //--------------------------------------------------------------------------------
    private String getSpeechTagOn_Out2(){
        return etSpeechTagOut2On.getText().toString();
    }
    //--------------------------------------------------------------------------------
    private String getSpeechTagOff_Out2(){
        return etSpeechTagOut2Off.getText().toString();
    }

    //--------------------------------------------------------------------------------
    private String getParamValueSpeechEnable(){
        return chbSpeechStatus.isChecked() ?
                "speech_enable" :
                "speech_disable";
    }

    //--------------------------------------------------------------------------------
    private Map<Integer, String> getSpeechTagsOfConnection(){
        Map<Integer, String> out = new HashMap<Integer, String>();
        out.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        out.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
        return out;
    }

    //--------------------------------------------------------------------------------
    private String getSpeechTagConnected(){
        return etSpeechTagConnected.getText().toString();
    }
    //--------------------------------------------------------------------------------
    private String getSpeechTagDisconnected(){
        return etSpeechTagDisconnected.getText().toString();
    }

    //--------------------------------------------------------------------------------
    private String getName_Out1() {
        // Reads the live field, so default speech tags and the UI parameters use whatever name is
        // on screen.
        return etOut1Name.getText().toString();
    }
    private String getName_Out2() {
        return etOut2Name.getText().toString();
    }


    //--------------------------------------------------------------------------------
    private String getSensor1Name(byte sensorType) {
        // Sensor channels have no name field here; each name is ModeSensorHelper's default for
        // sensor channel 1, 2 or 3 and the selected type.
        return ModeSensorHelper.getDefaultChannelName((byte) 1, sensorType);
    }

    //--------------------------------------------------------------------------------
    private String getSensor2Name(byte sensorType) {
        return ModeSensorHelper.getDefaultChannelName((byte) 2, sensorType);
    }

    //--------------------------------------------------------------------------------
    private String getSensor3Name(byte sensorType) {
        return ModeSensorHelper.getDefaultChannelName((byte) 3, sensorType);
    }

    //--------------------------------------------------------------------------------
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        // Keyed by output index 0 and 1; each list holds the on title, then the off title, or
        // nothing when the command fields were not created.
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<Integer, ArrayList<String>>();
        commandsTitles.put(0, getCommandsTitles_Out1());
        commandsTitles.put(1, getCommandsTitles_Out2());
        return commandsTitles;
    }

    //................................................................................
    @Override
    public void onControllerAliasChanged(String oldAlias, String newAlias) {

        // The new alias is stored before the tags are edited, so later output-name edits search
        // for it when placing a name.
        controllerAlias = newAlias;

        // An empty old alias leaves nothing to replace, so the new alias is put in front of each
        // tag; otherwise it replaces the old one as a whole word.
        if (oldAlias.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(oldAlias, newAlias);
        }
    }

    //--------------------------------------------------------------------------------
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // These channels have no allowable values, so an empty ordered map is returned.
        return new LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>>();
    }

    //................................................................................
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        // Puts the alias and a space in front of all six tags: Home plus connected gives Home
        // connected. Any exception is logged, and fields updated before it keep their new text.
        try{
            // добавляем новый ник в начало спикерных тегов:
            String newSpeechTagOfConnecting = newAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(newSpeechTagOfConnecting);
            String newSpeechTagOfDisconnecting = newAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(newSpeechTagOfDisconnecting);


            String newSpeechTagOfOut1On = newAlias + " " + etSpeechTagOut1On.getText().toString();
            etSpeechTagOut1On.setText(newSpeechTagOfOut1On);
            String newSpeechTagOfOut1Off = newAlias + " " + etSpeechTagOut1Off.getText().toString();
            etSpeechTagOut1Off.setText(newSpeechTagOfOut1Off);
            String newSpeechTagOfOut2On = newAlias + " " + etSpeechTagOut2On.getText().toString();
            etSpeechTagOut2On.setText(newSpeechTagOfOut2On);
            String newSpeechTagOfOut2Off = newAlias + " " + etSpeechTagOut2Off.getText().toString();
            etSpeechTagOut2Off.setText(newSpeechTagOfOut2Off);


        } catch (Exception e){
            MivoLinLogWriter.getInstance().
                    addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    //................................................................................
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String old, String current) {
        try {
            // Trimmed aliases are matched only between spaces after padding. With old Home and new
            // Flat, the tag Home Lamp on becomes Flat Lamp on, and a longer word that merely
            // starts with Home is untouched.
            old = old.trim();
            String newAlias = current.trim();

            // заменяем старый ник в спикерных тегах контроллера и его выходов на значение ника-параметра,
            // который находится в редактируемом поле
            String originSpeechTagOfConnecting = etSpeechTagConnected.getText().toString();
            originSpeechTagOfConnecting = " " + originSpeechTagOfConnecting + " ";
            String resultTagOfConnecting = originSpeechTagOfConnecting.replace(" " + old + " ",
                    " " + newAlias + " ");
            resultTagOfConnecting = resultTagOfConnecting.trim();
            etSpeechTagConnected.setText(resultTagOfConnecting);

            String originSpeechTagOfDisconnecting = etSpeechTagDisconnected.getText().toString();
            originSpeechTagOfDisconnecting = " " + originSpeechTagOfDisconnecting + " ";
            String resultDisconnecting = originSpeechTagOfDisconnecting.replace(" " + old + " ",
                    " " + newAlias + " ");
            resultDisconnecting = resultDisconnecting.trim();
            etSpeechTagDisconnected.setText(resultDisconnecting);





            // The output tags get the same replacement, so the controller alias changes in every
            // speech tag on the screen.
            String originSpeechTagOfOut1On = etSpeechTagOut1On.getText().toString();
            originSpeechTagOfOut1On = " " + originSpeechTagOfOut1On + " ";
            String resultOfOut1On = originSpeechTagOfOut1On.replace(" " + old + " ",
                    " " + newAlias + " ");
            resultOfOut1On = resultOfOut1On.trim();
            etSpeechTagOut1On.setText(resultOfOut1On);

            String originSpeechTagOfOut1Off = etSpeechTagOut1Off.getText().toString();
            originSpeechTagOfOut1Off = " " + originSpeechTagOfOut1Off + " ";
            String resultOfOut1Off = originSpeechTagOfOut1Off.replace(" " + old + " ",
                    " " + newAlias + " ");
            resultOfOut1Off = resultOfOut1Off.trim();
            etSpeechTagOut1Off.setText(resultOfOut1Off);




            String originSpeechTagOfOut2On = etSpeechTagOut2On.getText().toString();
            originSpeechTagOfOut2On = " " + originSpeechTagOfOut2On + " ";
            String resultOfOut2On = originSpeechTagOfOut2On.replace(" " + old + " ",
                    " " + newAlias + " ");
            resultOfOut2On = resultOfOut2On.trim();
            etSpeechTagOut2On.setText(resultOfOut2On);

            String originSpeechTagOfOut2Off = etSpeechTagOut2Off.getText().toString();
            originSpeechTagOfOut2Off = " " + originSpeechTagOfOut2Off + " ";
            String resultOfOut2Off = originSpeechTagOfOut2Off.replace(" " + old + " ",
                    " " + newAlias + " ");
            resultOfOut2Off = resultOfOut2Off.trim();
            etSpeechTagOut2Off.setText(resultOfOut2Off);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().
                    addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    //--------------------------------------------------------------------------------
    // Все пользовательские названия кнопок установки каналов в нужном состоянии
    private ArrayList<String> getCommandsTitles_Out1() {
        ArrayList<String> titles = new ArrayList<String>();
        // Empty when initCommandsViews left the fields null, so callers get no titles rather than
        // an exception.
        if (etOut1CommandOn == null || etOut1CommandOff == null) {
            return titles;
        }
        titles.add(etOut1CommandOn.getText().toString());
        titles.add(etOut1CommandOff.getText().toString());
        return titles;
    }
    //--------------------------------------------------------------------------------
    // Все пользовательские названия кнопок установки каналов в нужном состоянии
    private ArrayList<String> getCommandsTitles_Out2() {
        ArrayList<String> titles = new ArrayList<String>();
        // Same null check as for output 1, for output 2's command fields.
        if (etOut2CommandOn == null || etOut2CommandOff == null) {
            return titles;
        }
        titles.add(etOut2CommandOn.getText().toString());
        titles.add(etOut2CommandOff.getText().toString());

        return titles;
    }

    //--------------------------------------------------------------------------------
    // по позиции в спинере типа выхода возвращаем значение параметра типа:
    // бит 1 - если выход не инвертирован,
    // бит 4 - если выбрана позиция 0 (импульсный режим)
    private int getTypeValueBySpinnerValue(boolean isInverted, int spinnerValue) {
        // With isInverted false, position 0 gives 1 | 4 = 5 and position 1 gives 1; the invalid
        // position -1 also gives 1.
        int typeValue = 0;
        typeValue |= isInverted ? 0 : 1;
        typeValue |= spinnerValue == 0 ? 4 : 0;
        return typeValue;
    }

    //--------------------------------------------------------------------------------
    // КОНЕЦ для отправки параметров на контроллер, его сохранения и для передачи в настройках
    //================================================================================

    //--------------------------------------------------------------------------------
    @Override
    public boolean isWaitingForReceiveParams() {
        // Always reports false, so callers never wait for parameters from the controller before
        // using this view.
        return false;
    }

    //--------------------------------------------------------------------------------
    @Override
    public int getControllerModeCode() {
        // Reports mode code 0 in every case, independent of any widget.
        return 0;
    }



    //--------------------------------------------------------------------------------
    @Override
    public String whyBanApplyParams() {
        // Returns the same empty string on every call without checking any widget.
        return "";
    }

    //--------------------------------------------------------------------------------
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> allUpdatedParams) {

    }

    /**
     * Channel state updates, like the parameter and time updates in the neighbouring callbacks,
     * are ignored here; the widgets keep the values loaded at construction.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> allUpdatedChannels) {

    }

    //--------------------------------------------------------------------------------
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllerTimeMap) {

    }
}
