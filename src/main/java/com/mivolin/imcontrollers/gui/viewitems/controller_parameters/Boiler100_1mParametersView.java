/*
 * Builds the settings screen for a two-sensor boiler controller and turns the user's edits back
 * into parameter maps. The constructor runs initObjects and then initViews. initObjects prepares
 * the spinner adapters, arrow icons, default speech words and the port helper. initViews then
 * inflates the layout and fills each widget from the controller's current parameter list. Callers
 * read the edits back through getAllControllerParameters, which returns numeric controller
 * parameters, and getAllUiParameters, which returns string app-side parameters; both read the
 * widget fields set during construction. When the inherited hardwareParamsDisable flag is set, the
 * hardware widgets are hidden and never initialized, and getAllControllerParameters returns an
 * empty map.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import com.mivolin.imcontrollers.gui.utils.LoadedValueTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Boiler100_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;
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

public class Boiler100_1mParametersView extends ControllerParametersViewBase {

    /**
     * Prefix for the log lines written when rewriting speech tags after an alias change fails.
     */
    private static final String TAG_LOG = "cBoiler100_1mParametersView ";

    private static final String TAG = "1m_c"+Boiler100_1mParametersView.class.getSimpleName();
    /**
     * Root of the inflated layout; every widget lookup below goes through it or through this view.
     */
    private View mainView;
    private Resources resources;
    private Spinner spInverseOut;
    private Spinner spInitValue;
    private EditText etChOutName;
    private Spinner spPortSensorEnvironment;
    private Spinner spPortSensorCoolant;

    private EditText etLevelComfort;
    private EditText etDeviationNegative;
    private EditText etDeviationPositive;
    private EditText etCoolantLimit;
    private EditText etMinValue;
    private EditText etMaxValue;

    /**
     * The four adapters are built in initObjects, before initViews needs them to populate the
     * spinners.
     */
    private ArrayAdapter<String> spinnerArrayAdapterInverseValues;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    private ArrayAdapter<String> spArrayAdapterPortSensorEnvironment;
    private ArrayAdapter<String> spArrayAdapterPortSensorCoolant;
    /**
     * Provides the port titles, spinner positions and port-code packing used by both sensor
     * spinners; when there is no controller it is an undefined placeholder.
     */
    private PortHelper portHelper;

    private CheckBox chbInternetControl;
    private CheckBox chbScenarios;

    private CheckBox chbModBusControl;

    /**
     * Spinner positions for the inverse choice: position 0 is preselected unless parameter 10
     * reports an inverse type.
     */
    private static final int POSITION_INVERSE_FALSE = 0;
    private static final int POSITION_INVERSE_TRUE = 1;
    /**
     * Icons for the collapse toggle on the output-channel header: down while the section is
     * collapsed, up while it is expanded.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;
    private TextView tvChOut;
    private CheckBox chbControlCoolantAtManualMode;

    /**
     * Default words added after the controller alias when no stored output on/off speech tag
     * exists.
     */
    private String speechTagOn;
    private String speechTagOff;
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private EditText etSpeechTagOutOn;
    private EditText etSpeechTagOutOff;
    private EditText etDeltaPreheating;


    /**
     * The call order matters: initViews uses the adapters, drawables, port helper and speech
     * defaults that initObjects creates. Fonts are then replaced across the whole inflated tree.
     */
    public Boiler100_1mParametersView(Context context, LayoutInflater layoutInflater, ViewGroup parentViewGroup, Controller controller, Activity activity) {
        super(context, layoutInflater, parentViewGroup, controller, activity);
        initObjects();
        initViews();
        ViewGroup rootView = (ViewGroup) mainView;
        FontHelper.replaceFonts(AppCore.getContext(), rootView);
    }

    /**
     * resources must be assigned first because the inverse and init-value adapters read string
     * arrays from it. portHelper must be set before the two port adapters, which take their titles
     * from it.
     */
    private void initObjects(){
        resources = getContext().getResources();
        portHelper = controller == null ? PortHelper.createUndefined() :
                controller.getHelper().getPortHelper();
        // Each spinner gets its own adapter instance, even where two spinners show the same
        // titles.
        initSpinnerAdapterInverseOut();
        initSpinnerAdapterInitValue();
        initSpinnerAdapterPortSensorEnvironment();
        initSpinnerAdapterPortSensorCoolant();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();
    }

    private void initSpinnerAdapterInverseOut(){
        // The fixed-size list from Arrays.asList is wrapped in an ArrayList so the adapter holds a
        // list that can grow or shrink.
        List<String> inverseValues = new ArrayList<>(
                Arrays.asList(resources.getStringArray(R.array.inverse)));
        spinnerArrayAdapterInverseValues = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, inverseValues);
        spinnerArrayAdapterInverseValues.setDropDownViewResource(R.layout.spinner_dropdown_item);

    }

    private void initSpinnerAdapterInitValue(){
        List<String> initValues = new ArrayList<>(
                Arrays.asList(resources.getStringArray(R.array.controllers_channel_init_values_on_off)));
        spinnerArrayAdapterInitValues = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, initValues);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterPortSensorEnvironment(){
        // Lists every port the helper knows for this controller; the environment and coolant
        // spinners offer the same choices.
        ArrayList<String> portTitles = portHelper.getPortsTitles_AllPorts();
        spArrayAdapterPortSensorEnvironment = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, portTitles);
        spArrayAdapterPortSensorEnvironment.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterPortSensorCoolant(){
        ArrayList<String> portTitles = portHelper.getPortsTitles_AllPorts();
        spArrayAdapterPortSensorCoolant = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, portTitles);
        spArrayAdapterPortSensorCoolant.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Vector drawables are loaded through the compat loader so they can be set as compound
     * drawables on the header text.
     */
    private void initArrowsDrawables(){
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    /**
     * These default words are used only by the output on/off tag fields.
     */
    private void initSpeechTagsDefaultValues() {
        speechTagOn = resources.getString(R.string.speech_tag_on);
        speechTagOff = resources.getString(R.string.speech_tag_off);
    }

    /**
     * The layout is inflated without attaching it and then added explicitly to this view. Widgets
     * inside the hardware branch stay null when the flag is set. The min/max, speech and
     * output-name widgets are always initialized, because getAllUiParameters reads them
     * unconditionally.
     */
    private void initViews(){
        int resId = R.layout.controller_parameters_view_boiler100_1m;
        mainView = inflater.inflate(resId, parentViewGroup, false);
        addView(mainView);

        // Hides the internet, Modbus, scenarios, temperature-setting and sensor containers, and
        // skips their init so their fields stay null.
        if(hardwareParamsDisable){
            findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            findViewById(R.id.params_boiler100_1m_level_comfort_container).setVisibility(View.GONE);
            findViewById(R.id.params_boiler100_1m_deviation_negative_container).setVisibility(View.GONE);
            findViewById(R.id.params_boiler100_1m_delta_preheating_container).setVisibility(View.GONE);
            findViewById(R.id.params_boiler100_1m_deviation_positive_container).setVisibility(View.GONE);
            findViewById(R.id.params_boiler100_1m_sensor_temperature_out_container).setVisibility(View.GONE);
            findViewById(R.id.params_boiler100_1m_sensor_temperature_inner_container).setVisibility(View.GONE);
        }
        else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initChbScenarios();

            initEditTextLevelComfortChOut();
            initEditTextDeviationNegativeChOut();
            initEditTextDeviationPositiveChOut();
            initEditTextCoolantLimit();
            initEditTextDeltaPreheating();

            initSpinnerInverseOut();
            initSpinnerInitValue();
            initSpinnerPortSensorEnvironment();
            initSpinnerPortSensorCoolant();
            initChbControlCoolantAtManualMode();
            initTypeOfSensorEnvironment();
            initTypeOfSensorCoolant();

        }
        // These run in both branches, since getAllUiParameters reads etMinValue and etMaxValue
        // whatever the flag.
        initEditTextMinValueChOut();
        initEditTextMaxValueChOut();

        // The speech checkbox sets the visibility of the tag fields, so it must run before the
        // user sees the screen. The tag fields are filled right after it.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        initLlChOut();

        initEditTextChannelOutName();
        initEditTextSpeechTagOutOn();
        initEditTextSpeechTagOutOff();

        // Runs after all other init so the unit suffix overwrites whatever title text the layout
        // declares.
        setMeasureForParamsTitles();

        ViewGroup rootView = (ViewGroup) mainView;
        FontHelper.replaceFonts(AppCore.getContext(), rootView);
    }

    /**
     * Makes the output-channel header collapse and expand its container. The arrow always starts
     * pointing down, whatever the container's visibility in the layout.
     */
    private void initLlChOut() {
        tvChOut = (TextView) findViewById(R.id.tv_boiler100_1m_param_out_container);
        tvChOut.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowDown, null);
        tvChOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The container's current visibility decides the direction of the toggle, so no
                // separate expanded flag is kept.
                if(findViewById(R.id.ll_boiler100_1m_param_out_container).getVisibility() == View.VISIBLE){
                    tvChOut.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowDown, null);
                    findViewById(R.id.ll_boiler100_1m_param_out_container).setVisibility(View.GONE);
                }else{
                    tvChOut.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowUp, null);
                    findViewById(R.id.ll_boiler100_1m_param_out_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Preselects the inverse spinner from parameter 10. A missing parameter, or a type that
     * ChannelsHelper does not judge inverse, leaves position 0.
     */
    private void initSpinnerInverseOut(){
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_boiler100_1m_out_inverse_container).setVisibility(View.GONE);
            return;
        }
        else{
            mainView.findViewById(R.id.params_boiler100_1m_out_inverse_container).setVisibility(View.VISIBLE);
        }

        spInverseOut = mainView.findViewById(R.id.params_boiler100_1m_out_inverse);
        int inverse = POSITION_INVERSE_FALSE;
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(10, controller.getParameters());
        if (param != null && ChannelsHelper.isInverseByType(param.getValue())) {
            inverse = POSITION_INVERSE_TRUE;
        }

        // Sets the adapter and clamps the position before selecting it.
        initSpinner(spInverseOut, spinnerArrayAdapterInverseValues, inverse);
    }

    /**
     * If parameter 2 is missing, this returns before any adapter is set. The spinner then shows no
     * items, and getOutInitValue reads whatever position it reports.
     */
    private void initSpinnerInitValue(){
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_boiler100_1m_init_value_container).setVisibility(View.GONE);
            return;
        }

        spInitValue = mainView.findViewById(R.id.sp_params_boiler100_1m_init_value);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(2, controller.getParameters());
        if (param == null) {
            return;
        }
        // Maps the stored init value to a spinner index; getOutInitValue performs the reverse
        // mapping with getInitValueByPosition.
        int position = ControllersParametersHelper.getPositionByInitValue(param.getValue());

        initSpinner(spInitValue, spinnerArrayAdapterInitValues, position);
    }

    /**
     * Port index 0 is the environment sensor, the same index that getParamsOfPorts uses when
     * packing the selection. The spinner is hidden on firmware without port selection, but its
     * selected position is still read on save.
     */
    private void initSpinnerPortSensorEnvironment() {
        spPortSensorEnvironment = mainView.findViewById(R.id.sp_params_boiler100_1m_sensor_temperature_out_port);
        int position = portHelper.getPositionOfCurrentPort_AllPorts(controller.getParameters(), 0);
        initSpinner(spPortSensorEnvironment, spArrayAdapterPortSensorEnvironment, position);
        boolean enableSpPortSensorEnvironment = FirmwareHelper.isFirmwareWithPorts_ThermoLimiter2Sensors1m(controller.getFirmwareVersion());
        spPortSensorEnvironment.setVisibility(enableSpPortSensorEnvironment ? View.VISIBLE : View.GONE);
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_boiler100_1m_sensor_temperature_out_container).setVisibility(View.GONE);
        }
    }

    /**
     * Same as the environment spinner but for port index 1, the coolant sensor.
     */
    private void initSpinnerPortSensorCoolant() {
        spPortSensorCoolant = mainView.findViewById(R.id.sp_params_boiler100_1m_sensor_temperature_inner_port);
        int position = portHelper.getPositionOfCurrentPort_AllPorts(controller.getParameters(), 1);
        initSpinner(spPortSensorCoolant, spArrayAdapterPortSensorCoolant, position);
        boolean enableSpPortSensorCoolant = FirmwareHelper.isFirmwareWithPorts_ThermoLimiter2Sensors1m(controller.getFirmwareVersion());
        spPortSensorCoolant.setVisibility(enableSpPortSensorCoolant ? View.VISIBLE : View.GONE);
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_boiler100_1m_sensor_temperature_inner_container).setVisibility(View.GONE);
        }
    }
    
    /**
     * Positions past the end of the list fall back to 0; for example, position 5 with three titles
     * selects item 0. The spinner is disabled when it has one item or none, since there is nothing
     * to choose.
     */
    private void initSpinner(Spinner spinner,
                             ArrayAdapter<String> arrayAdapter,
                             int position){
        spinner.setAdapter(arrayAdapter);
        if(position >= arrayAdapter.getCount()){
            position = 0;
        }
        spinner.setSelection(position);

        boolean canEnabled = arrayAdapter.getCount() > 1;
        spinner.setEnabled(canEnabled);
    }

    /**
     * Appends the ", °C" unit to each temperature title, including the min and max titles, which
     * are visible even when hardware parameters are disabled.
     */
    private void setMeasureForParamsTitles(){
        String defaultText = AppCore.getContext().getString(R.string.param_title_comfort_level) + ", °C";
        TextView textView = mainView.findViewById(R.id.tv_params_boiler100_1m_level_comfort_title);
        textView.setText(defaultText);

        defaultText = AppCore.getContext().getString(R.string.param_title_deviation_minus) + ", °C";
        textView = mainView.findViewById(R.id.tv_params_boiler100_1m_deviation_negative_title);
        textView.setText(defaultText);

        defaultText = AppCore.getContext().getString(R.string.param_title_delta_preheating) + ", °C";
        textView = mainView.findViewById(R.id.tv_params_boiler100_1m_delta_preheating_title);
        textView.setText(defaultText);

        defaultText = AppCore.getContext().getString(R.string.param_title_deviation_plus) + ", °C";
        textView = mainView.findViewById(R.id.tv_params_boiler100_1m_deviation_positive_title);
        textView.setText(defaultText);

        defaultText = AppCore.getContext().getString(R.string.param_title_boiler_temperature_inner_limit) + ", °C";
        textView = mainView.findViewById(R.id.tv_params_boiler100_1m_temperature_inner_limit_title);
        textView.setText(defaultText);

        defaultText = AppCore.getContext().getString(R.string.param_title_min_value) + ", °C";
        textView = mainView.findViewById(R.id.tv_params_boiler100_1m_min_value_title);
        textView.setText(defaultText);

        defaultText = AppCore.getContext().getString(R.string.param_title_max_value) + ", °C";
        textView = mainView.findViewById(R.id.tv_params_boiler100_1m_max_value_title);
        textView.setText(defaultText);

    }

    /**
     * The checkbox is always hidden, yet its checked state is still written into the mode value by
     * addBitControlCoolantAtManualMode. It defaults to checked when the mode parameter is missing.
     */
    private void initChbControlCoolantAtManualMode() {
        chbControlCoolantAtManualMode = mainView.findViewById(R.id.params_boiler100_1m_sensor_temperature_inner_control_at_manual_mode);
        chbControlCoolantAtManualMode.setVisibility(View.GONE);
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        boolean isChbControlCoolantAtManualModeChecked = true;
        if (modeParam != null) {
            isChbControlCoolantAtManualModeChecked = Boiler100_1mHelper.isControlCoolantAtManualMode(modeParam.getValue());
        }
        chbControlCoolantAtManualMode.setChecked(isChbControlCoolantAtManualModeChecked);
    }

    /**
     * The three flag checkboxes all read the same mode parameter value; each helper tests its own
     * flag within it.
     */
    private void initCheckBoxInternetControl(){
        chbInternetControl = mainView.findViewById(R.id.params_internet_control);
        int flags = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isChecked = ControllersParametersHelper.isEnableInternetControl(flags);
        chbInternetControl.setChecked(isChecked);
    }

    private void initCheckBoxModbusControl(){
        // The Modbus checkbox uses the params_diode widget, and getFlagsByte writes its state
        // through the diode on/off flag.
        chbModBusControl = mainView.findViewById(R.id.params_diode);
        int flags = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isChecked = ControllersParametersHelper.isEnableModBusControl(flags);
        chbModBusControl.setChecked(isChecked);

    }

    /**
     * Shows the controller's address in the home network as reported by ControllersManager,
     * prefixed with "IP ".
     */
    private void initTextViewIp(){
        ControllersManager controllersManager = ControllersManager.getInstance();
        String text = "IP " + controllersManager.getControllerIpInHomeNetwork(controller.getIdentifier());
        TextView textView = mainView.findViewById(R.id.params_ip);
        textView.setText(text);

    }

    private void initChbScenarios(){
        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);
        int flags = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isChecked = ControllersParametersHelper.isEnableScenarios(flags);
        chbScenarios.setChecked(isChecked);
    }

    /**
     * The tag rows follow the checkbox, both at start and on every change. Checking it while voice
     * notifications are disabled in the app preferences also warns the user.
     */
    private void initCheckBoxSpeech(){
        chbSpeechStatus = mainView.findViewById(R.id.chb_params_speech);
        boolean isChecked = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(isChecked);
        int visibility = isChecked ? View.VISIBLE : View.GONE;
        setVisibilityForAllSpeechElements(visibility);
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                int visibility = checked ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(visibility);
                if(checked && !PreferencesHelper.isVoiceNotificationsEnable()){
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    /**
     * The default tag is the alias followed by the connected word. A stored title replaces it
     * unless the title is five spaces.
     */
    private void initEditTextSpeechTagConnected(){
        etSpeechTagConnected = mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        String tag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        // a title of five spaces means the stored tag is not used
        if (param != null && !param.getTitle().equals("     ")) {
            tag = param.getTitle();
        }
        etSpeechTagConnected.setText(tag);

    }

    /**
     * Same rule as the connected tag, using the disconnected parameter and word.
     */
    private void initEditTextSpeechTagDisconnected(){
        etSpeechTagDisconnected = mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        String tag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        if (param != null && !param.getTitle().equals("     ")) {
            tag = param.getTitle();
        }
        etSpeechTagDisconnected.setText(tag);
    }

    /**
     * Shows or hides the five speech rows. With hardware parameters disabled, the
     * params_boiler100_1m container follows the same visibility, and the listed setting containers
     * are forced GONE on every call so toggling speech never reveals them.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_temp_hum).setVisibility(visibility);
        findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_temp_hum).setVisibility(visibility);
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_boiler100_1m).setVisibility(visibility);
            mainView.findViewById(R.id.params_boiler100_1m_level_comfort_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_boiler100_1m_deviation_negative_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_boiler100_1m_delta_preheating_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_boiler100_1m_deviation_positive_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_boiler100_1m_min_value_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_boiler100_1m_max_value_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_boiler100_1m_init_value_container).setVisibility(View.GONE);
        }
    }

    /**
     * Loads parameter 3 into the comfort-level field and guards it with the temperature validator.
     */
    private void initEditTextLevelComfortChOut() {
        etLevelComfort = mainView.findViewById(R.id.params_boiler100_1m_level_comfort);
        initEditTextOfParamByVisualModeOfController(etLevelComfort, 3, false);
        etLevelComfort.addTextChangedListener(createTextWatcherForTemperatureValue());
    }

    /**
     * Keeps the last accepted text and restores it whenever an edit fails the checks.
     * Editable.replace fires afterTextChanged again with the restored text, which normally passes
     * and ends the cycle.
     */
    private TextWatcher createTextWatcherForTemperatureValue() {
        TextWatcher textWatcher = new LoadedValueTextWatcher() {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field is allowed, and it resets the fallback so a rejected next entry
                // reverts to empty.
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                // Resets the fallback for "0": if "0" passes it becomes the accepted text; if it
                // fails, the field is cleared instead of going back to an earlier value.
                if (editable.toString().equals("0")) {
                    previousText = "";
                }
                // invalid input is reverted to the last accepted text
                if(ModeSensorHelper.isValueCorrect(0, editable.toString()) &&
                        ModeSensorHelper.isCorrectFormatOfValue(0, editable.toString())){
                    previousText = editable.toString().substring(0, editable.length());
                }
                else{
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };
        return textWatcher;
    }

    /**
     * Same revert-on-reject behavior as the temperature watcher, but the value is checked against
     * the deviation rule instead of the general value rule.
     */
    private TextWatcher createTextWatcherForDeviationValue() {
        TextWatcher textWatcher = new LoadedValueTextWatcher() {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                if (editable.toString().equals("0")) {
                    previousText = "";
                }
                String message = editable.toString();
                if (ModeSensorHelper.isCorrectValueOfTemperatureDeviation(message) &&
                        ModeSensorHelper.isCorrectFormatOfValue(0, editable.toString())) {
                    previousText = editable.toString().substring(0, editable.length());
                }
                else{
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };
        return textWatcher;
    }

    /**
     * Loads parameter 4 and guards it with the deviation validator.
     */
    private void initEditTextDeviationNegativeChOut() {
        etDeviationNegative = mainView.findViewById(R.id.params_boiler100_1m_deviation_negative);
        initEditTextOfParamByVisualModeOfController(etDeviationNegative, 4, true);
        etDeviationNegative.addTextChangedListener(createTextWatcherForDeviationValue());
    }

    /**
     * On firmware without this feature the container is hidden and etDeltaPreheating stays null,
     * which makes getAllControllerParameters leave out parameter 7.
     */
    private void initEditTextDeltaPreheating() {
        boolean enable = FirmwareHelper.isFirmwareThermoLimiterWithCoolantNegativeDeviation(controller.getFirmwareVersion());
        if(!enable){
            mainView.findViewById(R.id.params_boiler100_1m_delta_preheating_container).setVisibility(View.GONE);
            return;
        }
        etDeltaPreheating = mainView.findViewById(R.id.params_boiler100_1m_delta_preheating);
        initEditTextOfParamByVisualModeOfController(etDeltaPreheating, 7, false);
        etDeltaPreheating.addTextChangedListener(createTextWatcherForDeviationValue());
    }

    /**
     * Loads parameter 5 and guards it with the deviation validator.
     */
    private void initEditTextDeviationPositiveChOut() {
        etDeviationPositive = mainView.findViewById(R.id.params_boiler100_1m_deviation_positive);
        initEditTextOfParamByVisualModeOfController(etDeviationPositive, 5, false);
        etDeviationPositive.addTextChangedListener(createTextWatcherForDeviationValue());
    }

    /**
     * Loads parameter 6 and guards it with the temperature validator; getCoolantLimitValue reads
     * it back.
     */
    private void initEditTextCoolantLimit(){
        etCoolantLimit = mainView.findViewById(R.id.params_boiler100_1m_temperature_inner_limit);
        initEditTextOfParamByVisualModeOfController(etCoolantLimit, 6, false);
        etCoolantLimit.addTextChangedListener(createTextWatcherForTemperatureValue());

    }

    /**
     * The min and max values come from parameters -31 and -32 in the controller's list.
     * getAllUiParameters writes them back under the same keys as strings.
     */
    private void initEditTextMinValueChOut(){
        etMinValue = mainView.findViewById(R.id.params_boiler100_1m_min_value);
        initEditTextOfParamByVisualModeOfController(etMinValue, -31, false);
        etMinValue.addTextChangedListener(createTextWatcherForTemperatureValue());

    }

    private void initEditTextMaxValueChOut(){
        etMaxValue = mainView.findViewById(R.id.params_boiler100_1m_max_value);
        initEditTextOfParamByVisualModeOfController(etMaxValue, -32, false);
        etMaxValue.addTextChangedListener(createTextWatcherForTemperatureValue());
    }

    /**
     * Needs both the requested parameter and the mode parameter to be present. If either is
     * missing, the field keeps its layout text and gets no focus listener. The value is converted
     * for display with channel 0, and the get*Value methods use the matching model conversion.
     */
    private void initEditTextOfParamByVisualModeOfController(EditText editText, int paramNumber, boolean displayOnDegree){
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if(param == null){
            return;
        }
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if(modeParam == null){
            return;
        }
        String value = ModeSensorHelper.convertValueOfMainChannelForUi(0, param.getValue());
        editText.setText(value);
        // Uses the focus listener inherited from the base view, shared by every editable field
        // here.
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Only displays the sensor type title; it is not read back on save.
     */
    private void initTypeOfSensorEnvironment(){
        String text = Boiler100_1mHelper.getTitleOfSensorEnvironment(controller.getParameters());
        TextView textView = mainView.findViewById(R.id.params_boiler100_1m_sensor_temperature_out);
        textView.setText(text);
    }

    private void initTypeOfSensorCoolant(){
        String text = Boiler100_1mHelper.getTitleOfSensorCoolant(controller.getParameters());
        TextView textView = mainView.findViewById(R.id.params_boiler100_1m_sensor_temperature_inner);
        textView.setText(text);
    }

    /**
     * Falls back to the default output title when channel 0 is missing or its name is empty.
     */
    private void initEditTextChannelOutName() {
        etChOutName = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_name_temp_hum);

        Channel outChannel = controller.getChannel(0);
        String name = outChannel == null || outChannel.getName().equals("") ? AppCore.getContext().getString(R.string.controllers_channel_out) : outChannel.getName();
        etChOutName.setText(name);
        etChOutName.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Loads the output-on tag from parameter -101, defaulting to the alias plus the on word. An
     * empty stored title becomes a single space, so the field never starts empty.
     */
    private void initEditTextSpeechTagOutOn() {
        etSpeechTagOutOn = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_temp_hum);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String tag = controller.getAlias() + " " + speechTagOn;
        if (param != null && !param.getTitle().equals("     ")) {
            tag = param.getTitle();
        }
        if(tag.equals("")){
            tag = " ";
        }
        etSpeechTagOutOn.setText(tag);
        etSpeechTagOutOn.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Mirror of the output-on tag, using parameter -102 and the off word.
     */
    private void initEditTextSpeechTagOutOff() {
        etSpeechTagOutOff = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_temp_hum);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String tag = controller.getAlias() + " " + speechTagOff;
        if (param != null && !param.getTitle().equals("     ")) {
            tag = param.getTitle();
        }
        if(tag.equals("")){
            tag = " ";
        }
        etSpeechTagOutOff.setText(tag);
        etSpeechTagOutOff.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Builds the numeric parameters to send: the mode, 3, 4, 5, 6, 2, 7 when the delta field
     * exists, 10, and the packed port parameter. It reads the hardware widgets directly, which is
     * why it returns an empty map before touching them when those widgets were never initialized.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        if(hardwareParamsDisable){
            return new HashMap<>();
        }
        Map<Integer, Integer> params = new HashMap<>();
        // Mode 0 is combined with the flag checkboxes; getControllerModeCode reports the same 0.
        int mode = getModeAndFlags(0);
        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, mode);
        params.put(3, getOutLevelComfortValue());
        params.put(4,getValueDeviationNegativeOutTemperatureAndCoolant());
        params.put(5, getOutDeviationPositiveValue());
        params.put(6, getCoolantLimitValue());
        params.put(2, getOutInitValue());
        if (etDeltaPreheating != null) {
            params.put(7, getDeltaPreheatingValue());
        }
        params.put(10, getOutInverseValue());
        Map<Integer, Integer> portsParams = getParamsOfPorts();
        // putAll adds the single packed port entry last.
        params.putAll(portsParams);
        return params;
    }

    /**
     * Builds a channel type bit by bit: bit 0 is set when onOff is false, and bit 2 when the
     * inverse position is POSITION_INVERSE_FALSE. ChannelsHelper then applies the inverse marking
     * according to isButton.
     */
    private int getTypeValueBySpinnerValue(boolean onOff, int inverseSpValue, boolean isButton){
        int type = 0;
        if(!onOff) {
            type |= 1;
        }
        if(inverseSpValue == POSITION_INVERSE_FALSE){
            type |= 4;
        }
        type = ChannelsHelper.addInverseToType(type, isButton);
        return type;
    }

    /**
     * The spinner affects the result only through isButton. onOff is always false and the position
     * passed is always POSITION_INVERSE_TRUE, so the base type is 1 before addInverseToType. For
     * example, position 1 gives addInverseToType(1, true).
     */
    private int getOutInverseValue(){
        int spValueInverse = getValueOfSpinnerItem(spInverseOut);
        boolean isButton = spValueInverse == POSITION_INVERSE_TRUE ? true : false;
        int spinerValueInverse = POSITION_INVERSE_TRUE;
        return getTypeValueBySpinnerValue(false, spinerValueInverse, isButton);
    }

    /**
     * Reverses getPositionByInitValue, turning the selected index into the stored init value.
     */
    private int getOutInitValue(){
        int initValuePosition = getValueOfSpinnerItem(spInitValue);
        return ControllersParametersHelper.getInitValueByPosition(initValuePosition);
    }

    private int getValueOfSpinnerItem(Spinner spinner){
        return spinner.getSelectedItemPosition();
    }

    /**
     * Packs the mode byte and the flags byte into one int with Converter's byte order. Bit 15 is
     * then copied from the controller's current mode parameter, or 0 if that parameter is missing,
     * and the coolant-control bit is applied last.
     */
    private int getModeAndFlags(int mode){
        byte[] bytes = new byte[2];
        bytes[0] = ControllersParametersHelper.getModeByte(mode);
        bytes[1] = getFlagsByte();
        int modeValue = Converter.byteArrayToInt(bytes, false);
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        int modeForController = modeParam == null ? 0 : modeParam.getValue();
        // bit 15 is kept as the controller currently reports it
        int isButton = HexHelper.getBit(15, modeForController);
        int resultMode = HexHelper.setBitValue(modeValue, 15, isButton);
        resultMode = addBitControlCoolantAtManualMode(resultMode);
        return resultMode;
    }

    /**
     * Internet control and scenarios are stored as disable flags, so their checkboxes are negated.
     * The Modbus checkbox goes straight into the diode flag.
     */
    private byte getFlagsByte(){
        byte flagsByte = (byte)0x0;
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, !chbInternetControl.isChecked());
        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsByte, chbModBusControl.isChecked());
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, !chbScenarios.isChecked());

        return flagsByte;
    }

    /**
     * A null checkbox counts as checked, matching the default of true used when the mode parameter
     * is missing.
     */
    private int addBitControlCoolantAtManualMode(int mode) {
        boolean isChChecked = chbControlCoolantAtManualMode == null || chbControlCoolantAtManualMode.isChecked();
        int newMode = Boiler100_1mHelper.setControlCoolantAtManualMode(mode, isChChecked);
        return newMode;
    }

    /**
     * Each value getter converts the field text with channel 0, the reverse of the display
     * conversion in initEditTextOfParamByVisualModeOfController.
     */
    private int getOutLevelComfortValue(){
        String levelComfort = etLevelComfort.getText().toString();
        return ModeSensorHelper.convertValueOfMainChannelForModel(0, levelComfort);
    }

    /**
     * Parameter 4 takes its value only from the negative-deviation field.
     */
    private int getValueDeviationNegativeOutTemperatureAndCoolant() {
        return getOutDeviationNegativeValue();
    }

    private int getOutDeviationNegativeValue(){
        String deviationNegative = etDeviationNegative.getText().toString();
        return ModeSensorHelper.convertValueOfMainChannelForModel(0, deviationNegative);
    }

    /**
     * Called only when etDeltaPreheating is non-null, which getAllControllerParameters checks
     * first.
     */
    private int getDeltaPreheatingValue() {
        String deltaPreheating = etDeltaPreheating.getText().toString();
        return ModeSensorHelper.convertValueOfMainChannelForModel(0, deltaPreheating);
    }

    private int getOutDeviationPositiveValue(){
        String deviationPositive = etDeviationPositive.getText().toString();
        return ModeSensorHelper.convertValueOfMainChannelForModel(0, deviationPositive);
    }

    private int getCoolantLimitValue() {
        String coolantLimit = etCoolantLimit.getText().toString();
        return ModeSensorHelper.convertValueOfMainChannelForModel(0, coolantLimit);
    }

    /**
     * Both sensor ports are packed into one parameter value starting from 0. The parameter number
     * comes from the port helper. Ports are added in index order, 0 then 1, and the map holds a
     * single entry.
     */
    private Map<Integer, Integer> getParamsOfPorts(){
        int paramNumber = portHelper.getNumberOfParam(1);
        int portsValue = 0x0;
        portsValue = addCodeOfPortToParamValueByPortPosition(portsValue, spPortSensorEnvironment, 0);
        portsValue = addCodeOfPortToParamValueByPortPosition(portsValue, spPortSensorCoolant, 1);

        LinkedHashMap<Integer, Integer> params = new LinkedHashMap<>();
        params.put(paramNumber, portsValue);
        return params;
    }
    
    /**
     * A null spinner leaves the value unchanged; otherwise the selected index is encoded at the
     * given port position.
     */
    private int addCodeOfPortToParamValueByPortPosition(int paramValue, Spinner spinner, int portPosition){
        if(spinner == null){
            return paramValue;
        }
        int positionInSpinner = spinner.getSelectedItemPosition();
        return portHelper.addCodeOfPortToParamValueByPortPosition_AllPorts(paramValue, positionInSpinner, portPosition);
    }

    /**
     * Builds the app-side string parameters: -1 output name, -3 and -5 fixed sensor names, -31 and
     * -32 min/max, speech status, and the four speech tags. It is not gated by the hardware flag
     * because every field it reads is always initialized.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> params = new HashMap<>();
        params.put(-1, getOutName());
        params.put(-3, getNameOfTemperature());
        params.put(-5, getNameOfTemperatureCoolant());
        params.put(-31, getMinValue());
        params.put(-32, getMaxValue());
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        Map<Integer, String> speechTagsOfConnection = getSpeechTagsOfConnection();
        params.putAll(speechTagsOfConnection);
        Map<Integer, String> speechTagsOfChannels = getSpeechTagsOfChannels();
        params.putAll(speechTagsOfChannels);
        return params;
    }

    /**
     * Keys -101 and -102 match the parameters the output tag fields were loaded from.
     */
    private Map<Integer, String> getSpeechTagsOfChannels() {
        HashMap<Integer, String> ditalIn = new HashMap<>();
        ditalIn.put(-101, getSpeechTagOutOn());
        ditalIn.put(-102, getSpeechTagOutOff());
        return ditalIn;
    }

    private String getSpeechTagOutOn(){
        return etSpeechTagOutOn.getText().toString();
    }

    private String getSpeechTagOutOff(){
        return etSpeechTagOutOff.getText().toString();
    }

    /**
     * Stored as one of two fixed words rather than a boolean.
     */
    private String getParamValueSpeechEnable(){
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        HashMap<Integer, String> tags = new HashMap<>();
        tags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        tags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
        return tags;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    private String getOutName() {
        return etChOutName.getText().toString();
    }

    /**
     * Both sensor names always come from fixed resources, not from any field the user can edit.
     */
    private String getNameOfTemperature(){
        return AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature_boiler_out);
    }

    private String getNameOfTemperatureCoolant(){
        return AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature_boiler_inner);
    }

    /**
     * Saves the converted model integer as decimal text, not the text shown in the field.
     */
    private String getMinValue() {
        return String.valueOf(ModeSensorHelper.convertValueOfMainChannelForModel(0, etMinValue.getText().toString()));
    }

    private String getMaxValue() {
        return String.valueOf(ModeSensorHelper.convertValueOfMainChannelForModel(0, etMaxValue.getText().toString()));
    }

    /**
     * Channel 1 gets two command titles, pressed then unpressed, in that order.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        Map<Integer, ArrayList<String>> commands = new HashMap<>();
        commands.put(1, getChInButtonCommandsTitles());
        return commands;
    }

    /**
     * No channel has allowable values to offer, so an empty map is returned.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    /**
     * Parameter updates that arrive after construction do not refresh these widgets; this and the
     * following no-op callbacks leave the screen as built.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap) {

    }

    @Override
    public void addChannelsGroups(Collection<String> channelGroups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelGroups) {

    }

    /**
     * Matches the mode 0 that getModeAndFlags packs on save.
     */
    @Override
    public int getControllerModeCode() {
        return 0;
    }

    /**
     * This view never waits for parameters, since everything is read at construction.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    /**
     * An empty previous alias means the tags hold no alias yet, so the new alias is prefixed.
     * Otherwise every whole-word occurrence of the old alias is replaced.
     */
    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias) {
        if (prevAlias.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAlias, newAlias);
        }
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsMap) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllerTime) {

    }

    /**
     * An empty reason means applying the parameters is never blocked from this view.
     */
    @Override
    public String whyBanApplyParams() {
        return "";
    }

    /**
     * Prefixes the alias and a space to all four tag fields; for example, "connected" with alias
     * "Kitchen" becomes "Kitchen connected". Any exception is logged and swallowed, so fields
     * already updated keep their new text.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        try {
            String newTag = newAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(newTag);
            newTag = newAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(newTag);
            newTag = newAlias + " " + etSpeechTagOutOn.getText().toString();
            etSpeechTagOutOn.setText(newTag);
            newTag = newAlias + " " + etSpeechTagOutOff.getText().toString();
            etSpeechTagOutOff.setText(newTag);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() " + "Exception = " + e);
        }
    }

    /**
     * Example: old alias "Hall", new "Office", tag "Hall connected". It is padded to " Hall
     * connected ", replaced to " Office connected ", then trimmed to "Office connected". "Hallway
     * connected" stays unchanged. The trim also turns a single-space output tag into an empty one.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias) {
        try {
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();

            // padding with spaces lets only whole-word occurrences of the alias be replaced
            String newTag = " " + etSpeechTagConnected.getText().toString() + " ";
            newTag = newTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
            newTag = newTag.trim();
            etSpeechTagConnected.setText(newTag);

            newTag = " " + etSpeechTagDisconnected.getText().toString() + " ";
            newTag = newTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
            newTag = newTag.trim();
            etSpeechTagDisconnected.setText(newTag);

            newTag = " " + etSpeechTagOutOn.getText().toString() + " ";
            newTag = newTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
            newTag = newTag.trim();
            etSpeechTagOutOn.setText(newTag);
            newTag = " " + etSpeechTagOutOff.getText().toString() + " ";
            newTag = newTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
            newTag = newTag.trim();
            etSpeechTagOutOff.setText(newTag);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() " + "Exception = " + e);
        }
    }


    /**
     * Titles come from this view's resources in a fixed order: pressed first, unpressed second.
     */
    private ArrayList<String> getChInButtonCommandsTitles() {
        ArrayList<String> commandNames = new ArrayList<>();
        commandNames.add(resources.getString(R.string.controllers_state_button_pressed));
        commandNames.add(resources.getString(R.string.controllers_state_button_unpressed));
        return commandNames;
    }

}
