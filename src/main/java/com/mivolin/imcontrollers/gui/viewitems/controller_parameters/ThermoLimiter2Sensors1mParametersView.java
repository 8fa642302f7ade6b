/*
 * Builds and drives the settings screen for a two-sensor thermo limiter controller. It inflates
 * one layout and fills its checkboxes, edit texts and spinners from the controller's stored
 * parameters, then reads them back into numbered parameter maps. The constructor must run
 * initObjects before initViews, because the spinners are bound to adapters and a port helper that
 * initObjects creates. getAllControllerParameters packs the widgets into device parameters: the
 * mode word, temperatures, deviations, init value, output type and ports. getAllUiParameters
 * returns negative-numbered, app-side strings such as names, limits and speech tags. Text watchers
 * keep the temperature and deviation fields on their last accepted text, and alias changes rewrite
 * the four speech tags in place.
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
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ThermoLimiter2Sensors1MHelper;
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
import java.util.Map;

/**
 * Extends the base parameters view, whose fields controller, inflater, parentViewGroup,
 * hardwareParamsDisable and etFocusChangeListener are used here. When hardwareParamsDisable is
 * true, the device widgets in the disabled branch of initViews are never bound, so their fields
 * stay null.
 */
public class ThermoLimiter2Sensors1mParametersView extends ControllerParametersViewBase {

    private static final String TAG = "1m_c" + ThermoLimiter2Sensors1mParametersView.class.getSimpleName();
    /**
     * Prefix for lines sent to the app log writer by the alias-rewrite methods; the trailing space
     * separates it from the method name that follows.
     */
    private static final String TAG_LOG = "c" + ThermoLimiter2Sensors1mParametersView.class.getSimpleName() + " ";

    /**
     * Spinner positions in the inverse adapter: position 1 means the output is inverted, and any
     * other position means not inverted, as read by getOutInverseValue.
     */
    private static final int POSITION_INVERSE_FALSE = 0;
    private static final int POSITION_INVERSE_TRUE = 1;

    private Resources resources;
    /**
     * Root of the inflated layout; most lookups go through it, while the output toggle and the
     * speech visibility code use this view's own findViewById.
     */
    private View mainView;
    private TextView tvChOut;
    /**
     * Chevron icons shown at the right of tvChOut: arrowDown marks the output section as collapsed
     * and arrowUp as expanded. They are created in initObjects, so they exist before initLlChOut
     * uses them.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;

    /**
     * Port helper of the controller, or an undefined one when the controller is null; it supplies
     * port titles, current port positions and the packing of port codes into one parameter.
     */
    private PortHelper portHelper;

    /**
     * Adapters are built once in initObjects and bound to spinners in initViews; initSpinner reads
     * their item count to clamp the selection.
     */
    private ArrayAdapter<String> spinnerArrayAdapterInverseValues;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    private ArrayAdapter<String> spArrayAdapterPortSensorEnvironment;
    private ArrayAdapter<String> spArrayAdapterPortSensorCoolant;

    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    /**
     * Stays null when hardware parameters are disabled; addBitControlCoolantAtManualMode then
     * treats it as checked.
     */
    private CheckBox chbControlCoolantAtManualMode;

    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    private EditText etLevelComfort;
    private EditText etDeviationNegative;
    private EditText etDeviationCoolantNegative;
    private EditText etDeviationPositive;
    private EditText etCoolantLimit;
    private EditText etMinValue;
    private EditText etMaxValue;

    /**
     * Default words appended to the alias when the stored on/off speech tags for the output are
     * missing or blank.
     */
    private String speechTagOn;
    private String speechTagOff;

    private Spinner spInverseOut;
    private Spinner spInitValue;
    private Spinner spPortSensorEnvironment;
    private Spinner spPortSensorCoolant;

    private EditText etChOutName;
    private EditText etSpeechTagOutOn;
    private EditText etSpeechTagOutOff;

    /**
     * Runs the base setup, then initObjects and initViews in that order, since initViews binds
     * spinners to adapters and uses drawables that initObjects creates; fonts are replaced on the
     * inflated tree last.
     */
    public ThermoLimiter2Sensors1mParametersView(
        Context context,
        LayoutInflater inflater,
        ViewGroup parentViewGroup,
        Controller controller,
        Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);

        initObjects();
        initViews();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    @Override
    public String whyBanApplyParams() {
        // An empty reason means nothing in this view blocks applying the parameters.
        return "";
    }

    @Override
    public int getControllerModeCode() {
        // The mode code is fixed at 0 for this view; getAllControllerParameters builds the mode
        // word from the same value.
        return 0;
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {

        // With hardware parameters disabled, the device checkboxes and edit texts were never bound
        // in initViews, so returning an empty map here also keeps the getters below from reading
        // null widgets.
        if (hardwareParamsDisable == true) {
            return new HashMap<>();
        }

        // Keys are device parameter numbers: 0 is the mode word, 2 the init value, 3 the comfort
        // level, 4 the negative deviation, 5 the positive deviation, 6 the coolant limit and 9 the
        // output type. One more port parameter is added, whose number comes from the port helper.
        // A HashMap keeps no order, so the put order below has no effect.
        Map<Integer, Integer> params = new HashMap<>();
        int modeCode = 0;

        //mode
        params.put(
            0,
            getModeAndFlags(modeCode)
        );

        //level comfort
        params.put(
            3,
            getOutLevelComfortValue()
        );

        //deviation negative
        params.put(
            4,
            getValueDeviationNegativeOutTemperatureAndCoolant()
        );

        //deviation positive
        params.put(
            5,
            getOutDeviationPositiveValue()
        );

        //coolant limit
        params.put(
            6,
            getCoolantLimitValue()
        );

        //init value
        params.put(
            2,
            getOutInitValue()
        );

        //inverse
        params.put(
            9,
            getOutInverseValue()
        );

        //ports
        params.putAll(getParamsOfPorts());

        return params;
    }

    /**
     * Starts from an empty byte and lets each helper set its bit. Internet control and scenarios
     * are passed inverted, because the checkboxes show "enabled" while those helpers take a
     * disable flag. The ModBus checkbox is passed as-is to the diode flag helper. All three
     * checkboxes must be bound before this runs.
     */
    private byte getFlagsByte() {
        byte bFlags = 0;

        bFlags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(bFlags, !chbInternetControl.isChecked());
        bFlags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(bFlags, chbModBusControl.isChecked());
        bFlags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(bFlags, !chbScenarios.isChecked());

        return bFlags;
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> uiParams = new HashMap<>();

        // Negative keys are app-side values rather than device parameters: -1 is the output
        // channel name, and -3 to -5 are fixed channel titles taken from resources.
        uiParams.put(-1, getOutName());

        uiParams.put(-3, getNameOfTemperature());

        uiParams.put(-4, getNameOfHumidity());

        uiParams.put(-5, getNameOfTemperatureCoolant());

        // -31 and -32 hold the min and max limits as the model integer converted from the edit
        // text, turned back into a string; initEditTextMinValueChOut and initEditTextMaxValueChOut
        // load them again by the same numbers.
        uiParams.put(-31, getMinValue());

        uiParams.put(-32, getMaxValue());

        // Speech status is stored as one of two fixed strings rather than as a boolean.
        uiParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        uiParams.putAll(getSpeechTagsOfConnection());

        uiParams.putAll(getSpeechTagsOfChannels());

        return uiParams;
    }

    /**
     * -101 and -102 are the same numbers that initEditTextSpeechTagOutOn and
     * initEditTextSpeechTagOutOff look up when filling the fields.
     */
    private Map<Integer, String> getSpeechTagsOfChannels() {

        Map<Integer, String> uiParams = new HashMap<>();

        uiParams.put(-101, getSpeechTagOutOn());
        uiParams.put(-102, getSpeechTagOutOff());

        return uiParams;
    }

    private String getSpeechTagOutOn() {
        return etSpeechTagOutOn.getText().toString();
    }

    private String getSpeechTagOutOff() {
        return etSpeechTagOutOff.getText().toString();
    }


    private String getParamValueSpeechEnable() {
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> uiParams = new HashMap<>();

        uiParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        uiParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

        return uiParams;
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

    private String getNameOfTemperature() {
        return AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature);
    }

    private String getNameOfHumidity() {
        return AppCore.getContext().getResources().getString(R.string.controllers_channel_humidity);
    }

    private String getNameOfTemperatureCoolant() {
        return AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature_coolant);
    }

    /**
     * Converts the text with the main-channel model conversion for channel 0, the same path the
     * device temperature parameters take, then stores the resulting integer as a string.
     */
    private String getMinValue() {
        return String.valueOf(
            ModeSensorHelper.convertValueOfMainChannelForModel(
                0,
                etMinValue.getText().toString()));
    }

    private String getMaxValue() {
        return String.valueOf(
            ModeSensorHelper.convertValueOfMainChannelForModel(
                0,
                etMaxValue.getText().toString()));
    }

    /**
     * Builds the 16-bit mode parameter by putting the mode byte at array index 0 and the flags
     * byte at index 1, combined by Converter with its flag set to false. Bit 15 is then copied
     * from the controller's current mode parameter, or from 0 when that parameter is missing. For
     * example, a stored value with bit 15 set keeps it set, whatever the two bytes produced for
     * that bit. Finally, the coolant-at-manual-mode bit is applied.
     */
    private int getModeAndFlags(int modeCode) {
        byte bMode = ControllersParametersHelper.getModeByte(modeCode);
        byte bFlags = getFlagsByte();

        byte bHigh, bLow;
        bLow = bMode;
        bHigh = bFlags;
        byte[] byArray = new byte[2];
        byArray[0] = bLow;
        byArray[1] = bHigh;

        int value = Converter.byteArrayToInt(byArray, false);

        int paramValue = 0;
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(
            ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
            controller.getParameters());

        if (modeParam != null) {
            paramValue = modeParam.getValue();
        }

        // bit 15 is carried over from the current mode parameter
        value = HexHelper.setBitValue(value, 15, HexHelper.getBit(15, paramValue));

        value = addBitControlCoolantAtManualMode(value);

        return value;
    }

    /**
     * A null checkbox (hardware parameters disabled) counts as checked. This matches
     * initChbControlCoolantAtManualMode, which also checks the box when no mode parameter exists.
     */
    private int addBitControlCoolantAtManualMode(int modeValue) {
        int newValue = ThermoLimiter2Sensors1MHelper.setControlCoolantAtManualMode(
            modeValue,
            chbControlCoolantAtManualMode == null ? true : chbControlCoolantAtManualMode.isChecked());

        return newValue;
    }

    /**
     * Converts the comfort field text to the device integer for channel 0; the deviation, coolant
     * limit and min/max fields share the same conversion.
     */
    private int getOutLevelComfortValue() {
        return ModeSensorHelper.convertValueOfMainChannelForModel(
            0,
            etLevelComfort.getText().toString());
    }

    /**
     * When the coolant-deviation firmware check fails, parameter 4 carries only the single outside
     * negative deviation. Otherwise two bytes are packed: the outside deviation at index 0 and the
     * coolant deviation at index 1. Each value is cast to byte, keeping only its low 8 bits, so a
     * converted value of 300 would become 44. etDeviationCoolantNegative is bound only when the
     * same firmware check passes.
     */
    private int getValueDeviationNegativeOutTemperatureAndCoolant() {
        if (!FirmwareHelper.isFirmwareThermoLimiterWithCoolantNegativeDeviation(controller.getFirmwareVersion())) {
            return getOutDeviationNegativeValue();
        }

        byte bHigh, bLow;
        bLow = (byte) getOutDeviationNegativeValue();
        bHigh = (byte) getCoolantDeviationNegativeValue();
        byte[] byArray = new byte[2];
        byArray[0] = bLow;
        byArray[1] = bHigh;

        int value = Converter.byteArrayToInt(byArray, false);

        return value;
    }

    private int getOutDeviationNegativeValue() {
        return ModeSensorHelper.convertValueOfMainChannelForModel(
            0,
            etDeviationNegative.getText().toString());
    }

    /**
     * Reads etDeviationCoolantNegative, which is bound only when the coolant-deviation firmware
     * check passes, so it must be called only on that branch.
     */
    private int getCoolantDeviationNegativeValue() {
        return ModeSensorHelper.convertValueOfMainChannelForModel(
            0,
            etDeviationCoolantNegative.getText().toString());
    }

    private int getOutDeviationPositiveValue() {
        return ModeSensorHelper.convertValueOfMainChannelForModel(
            0,
            etDeviationPositive.getText().toString());
    }

    private int getCoolantLimitValue() {
        return ModeSensorHelper.convertValueOfMainChannelForModel(
            0,
            etCoolantLimit.getText().toString());
    }

    /**
     * Maps the selected spinner position to the device init value through the helper;
     * initSpinnerInitValue does the reverse mapping with getPositionByInitValue.
     */
    private int getOutInitValue() {
        int position = getValueOfSpinnerItem(spInitValue);
        int initValueOfChannel = ControllersParametersHelper.getInitValueByPosition(position);

        return initValueOfChannel;
    }

    private int getValueOfSpinnerItem(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Builds the type value for parameter 9 as "not a short press" with impulse mode 1, and takes
     * the inverse bit from the spinner.
     */
    private int getOutInverseValue() {
        int type = 1;
        boolean inverseValue = getValueOfSpinnerItem(spInverseOut) == POSITION_INVERSE_TRUE;
        return getTypeValueBySpinnerValue(false, type, inverseValue);
    }

    /**
     * Starts at 0, adds 1 when shortPress is false and 4 when impulsMode is 0, then lets
     * ChannelsHelper add the inverse marker. For the call from getOutInverseValue, shortPress
     * false and impulsMode 1 give 1 before the inverse step, since 4 is not added.
     */
    private int getTypeValueBySpinnerValue(boolean shortPress, int impulsMode, boolean inverseValue) {
        int type = 0;
        type |= shortPress == false ? 1 : 0;
        type |= impulsMode == 0 ? 4 : 0;

        type = ChannelsHelper.addInverseToType(type, inverseValue);

        return type;
    }

    /**
     * Both sensor ports share one parameter. Starting from 0, the environment port is packed at
     * slot 0 and the coolant port at slot 1, and the result is returned under the number the port
     * helper gives for index 1.
     */
    private Map<Integer, Integer> getParamsOfPorts() {
        int paramNumber = portHelper.getNumberOfParam(1);

        int portsValue = 0;
        portsValue = addCodeOfPortToParamValueByPortPosition(portsValue, spPortSensorEnvironment, 0);
        portsValue = addCodeOfPortToParamValueByPortPosition(portsValue, spPortSensorCoolant, 1);

        Map<Integer, Integer> params = new LinkedHashMap<>();
        params.put(paramNumber, portsValue);

        return params;
    }

    /**
     * A null spinner leaves the value unchanged, so that slot contributes nothing to the packed
     * ports value.
     */
    private int addCodeOfPortToParamValueByPortPosition(int portsValue, Spinner spPort, int portNumber) {
        if (spPort == null) {
            return portsValue;
        }

        return portHelper.addCodeOfPortToParamValueByPortPosition_AllPorts(
            portsValue, spPort.getSelectedItemPosition(), portNumber);
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // No channel in this view has allowable string values, so the map is empty.
        return new LinkedHashMap<>();
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {

        // Only channel 1 has command titles: index 0 is the pressed state and index 1 the
        // unpressed state.
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();

        commandsTitles.put(
            1,
            getChInButtonCommandsTitles()
        );

        return commandsTitles;
    }

    private ArrayList<String> getChInButtonCommandsTitles() {
        ArrayList<String> commandsTitles = new ArrayList<>();
        commandsTitles.add(resources.getString(R.string.controllers_state_button_pressed));
        commandsTitles.add(resources.getString(R.string.controllers_state_button_unpressed));

        return commandsTitles;
    }

    /**
     * This view does not react to controller time, channel state or parameter updates while it is
     * open; these three callbacks are empty.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllerIdsAndTimeMillis) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsOfControllers) {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsOfControllers) {

    }

    /**
     * Nothing in this view asks the controller for parameters, so it reports that it is not
     * waiting for them.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    /**
     * Order matters here. resources and portHelper are set first because the adapters read string
     * arrays from resources and port titles from portHelper. A null controller gets an undefined
     * port helper, so the port adapters can still be built.
     */
    private void initObjects() {
        resources = getContext().getResources();

        portHelper = controller == null ? PortHelper.createUndefined() : controller.getHelper().getPortHelper();

        initSpinnerAdapterInverseOut();
        initSpinnerAdapterInitValue();
        initSpinnerAdapterPortSensorEnvironment();
        initSpinnerAdapterPortSensorCoolant();

        initArrowsDrawables();
        initSpeechTagsDefaultValues();
    }

    /**
     * Items come from the inverse string array; their order must match POSITION_INVERSE_FALSE and
     * POSITION_INVERSE_TRUE.
     */
    private void initSpinnerAdapterInverseOut() {
        String [] inputValues = resources.getStringArray(R.array.inverse);
        ArrayList<String> values = new ArrayList<>(Arrays.asList(inputValues));
        spinnerArrayAdapterInverseValues = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, values);
        spinnerArrayAdapterInverseValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue() {
        // The positions of these items are what getInitValueByPosition and getPositionByInitValue
        // translate to and from device values.
        String [] inputValues = resources.getStringArray(R.array.controllers_channel_init_values_on_off);
        ArrayList<String> values = new ArrayList<>(Arrays.asList(inputValues));
        spinnerArrayAdapterInitValues = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, values);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterPortSensorEnvironment() {
        // The environment and coolant spinners both list the port titles from the same helper
        // call, so a given position means the same port in either spinner.
        ArrayList<String> portsTitlesForModbusProbesAndWeb = portHelper.getPortsTitles_AllPorts();

        spArrayAdapterPortSensorEnvironment = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, portsTitlesForModbusProbesAndWeb);
        spArrayAdapterPortSensorEnvironment.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterPortSensorCoolant() {
        ArrayList<String> portsTitlesForModbusProbesAndWeb = portHelper.getPortsTitles_AllPorts();

        spArrayAdapterPortSensorCoolant = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, portsTitlesForModbusProbesAndWeb);
        spArrayAdapterPortSensorCoolant.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    /**
     * Cached from resources so that the output speech tag fields can fall back to the alias plus
     * these words.
     */
    private void initSpeechTagsDefaultValues() {
        speechTagOn = resources.getString(R.string.speech_tag_on);
        speechTagOff = resources.getString(R.string.speech_tag_off);
    }

    private void initViews() {

        // Inflated without attaching (false) and then added explicitly with addView, so the layout
        // tree becomes a child of this view.
        mainView = inflater.inflate(R.layout.controller_parameters_view_thermo_limiter_2sensors_1m, parentViewGroup, false);
        addView(mainView);

        // With hardware parameters disabled, the device sections are hidden and their init methods
        // are skipped, so those widget fields stay null. The fields initialised after this if/else
        // are bound in both cases.
        if (hardwareParamsDisable == true) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);

            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_level_comfort_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_deviation_negative_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_deviation_coolant_negative_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_deviation_positive_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_sensor_environment_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_sensor_coolant_container).setVisibility(View.GONE);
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
            initEditTextDeviationCoolantNegativeChOut();

            initSpinnerInverseOut();
            initSpinnerInitValue();
            initSpinnerPortSensorEnvironment();
            initSpinnerPortSensorCoolant();
            initChbControlCoolantAtManualMode();

            initTypeOfSensorEnvironment();
            initTypeOfSensorCoolant();
        }

        // ThermoStat110 controllers hide both sensor sections regardless of the disabled flag; the
        // port spinner init methods apply the same rule.
        if (controller.getType() == ControllerType.ThermoStat110) {
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_sensor_environment_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_sensor_coolant_container).setVisibility(View.GONE);
        }

        // Min/max, speech settings, the output name and the speech tags are app-side values, so
        // they are bound even when hardware parameters are disabled. initCheckBoxSpeech runs after
        // the min/max init, and in disabled mode its visibility pass then hides their containers.
        initEditTextMinValueChOut();
        initEditTextMaxValueChOut();

        initCheckBoxSpeech();

        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        initLlChOut();
        initEditTextChannelOutName();
        initEditTextSpeechTagOutOn();
        initEditTextSpeechTagOutOff();

        // Titles are rewritten after all fields are set up, each gaining the Celsius unit.
        setMeasureForParamsTitles();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void initLlChOut() {
        // The icon starts as arrowDown without reading the container's actual visibility, which
        // comes from the layout.
        tvChOut = (TextView) findViewById(R.id.tv_thermo_limiter_2sensors_1m_param_out_container);
        tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the output section: VISIBLE becomes GONE with a down arrow, and any
                // other state (GONE or INVISIBLE) becomes VISIBLE with an up arrow.
                if (findViewById(R.id.ll_thermo_limiter_2sensors_1m_param_out_container).getVisibility() == View.VISIBLE) {
                    tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_thermo_limiter_2sensors_1m_param_out_container).setVisibility(View.GONE);
                } else {
                    tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_thermo_limiter_2sensors_1m_param_out_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initSpinnerInverseOut() {
        if (hardwareParamsDisable == true) {
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_out_inverse_container).setVisibility(View.GONE);
            return;
        }

        mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_out_inverse_container).setVisibility(View.VISIBLE);

        spInverseOut = (Spinner) mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_out_inverse);

        // Reads the stored type of parameter 9; a missing parameter selects the not-inverted
        // position.
        ControllersParameter channelParameter = ControllersParametersHelper.getParamByNumber(
            9,
            controller.getParameters());

        boolean isInversed = channelParameter == null ? false : ChannelsHelper.isInverseByType(channelParameter.getValue());
        int position = isInversed ? POSITION_INVERSE_TRUE : POSITION_INVERSE_FALSE;

        initSpinner(spInverseOut, spinnerArrayAdapterInverseValues, position);
    }

    private void initSpinnerInitValue() {

        if (hardwareParamsDisable == true) {
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_init_value_container).setVisibility(View.GONE);
            return;
        }

        // The spinner is looked up before the parameter; when parameter 2 is missing, the method
        // returns before initSpinner, so no adapter or selection is set on it.
        spInitValue = (Spinner) mainView.findViewById(R.id.sp_params_thermo_limiter_2sensors_1m_init_value);
        ControllersParameter initValueParam = ControllersParametersHelper.getParamByNumber(
            2,
            controller.getParameters());

        if (initValueParam == null) {
            return;
        }

        int initValue = initValueParam.getValue();
        int position = ControllersParametersHelper.getPositionByInitValue(initValue);

        initSpinner(spInitValue, spinnerArrayAdapterInitValues, position);
    }

    private void initSpinnerPortSensorEnvironment() {
        spPortSensorEnvironment = (Spinner) mainView.findViewById(R.id.sp_params_thermo_limiter_2sensors_1m_sensor_environment_port);

        // Position of the port currently stored for slot 0, the same slot that getParamsOfPorts
        // writes the environment port into.
        int positionPort = portHelper.getPositionOfCurrentPort_AllPorts(controller.getParameters(), 0);
        initSpinner(spPortSensorEnvironment, spArrayAdapterPortSensorEnvironment, positionPort);

        // On firmware without port support only the spinner itself is hidden and its container
        // stays; the next check hides the whole container when hardware parameters are disabled or
        // the controller is a ThermoStat110.
        spPortSensorEnvironment.setVisibility(FirmwareHelper.isFirmwareWithPorts_ThermoLimiter2Sensors1m(controller.getFirmwareVersion()) ? View.VISIBLE : View.GONE);

        if (hardwareParamsDisable == true || controller.getType() == ControllerType.ThermoStat110) {
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_sensor_environment_container).setVisibility(View.GONE);
        }
    }

    private void initSpinnerPortSensorCoolant() {
        spPortSensorCoolant = (Spinner) mainView.findViewById(R.id.sp_params_thermo_limiter_2sensors_1m_sensor_coolant_port);

        // Slot 1 matches the coolant slot used by getParamsOfPorts.
        int positionPort = portHelper.getPositionOfCurrentPort_AllPorts(controller.getParameters(), 1);
        initSpinner(spPortSensorCoolant, spArrayAdapterPortSensorCoolant, positionPort);

        spPortSensorCoolant.setVisibility(FirmwareHelper.isFirmwareWithPorts_ThermoLimiter2Sensors1m(controller.getFirmwareVersion()) ? View.VISIBLE : View.GONE);

        if (hardwareParamsDisable == true || controller.getType() == ControllerType.ThermoStat110) {
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_sensor_coolant_container).setVisibility(View.GONE);
        }
    }

    /**
     * A position past the end falls back to 0: for example, with 2 items and position 5, item 0 is
     * selected. The spinner is disabled when the adapter has one item or none, since there is
     * nothing to choose.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> spinnerArrayAdapter, int position) {
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection(position >= spinnerArrayAdapter.getCount() ? 0 : position);
        spinner.setEnabled(spinnerArrayAdapter.getCount() > 1);
    }

    /**
     * Each title becomes its resource string followed by ", °C", so a title string T is shown as
     * "T, °C".
     */
    private void setMeasureForParamsTitles() {
        String strLevelComfort = AppCore.getContext().getString(R.string.param_title_comfort_level);
        String strLevelComfortWithMeasure = strLevelComfort + ", °C";
        ((TextView) mainView.findViewById(R.id.tv_params_thermo_limiter_2sensors_1m_level_comfort_title)).setText(strLevelComfortWithMeasure);

        String strDeviationNegative = AppCore.getContext().getString(R.string.param_title_deviation_minus);
        String strDeviationNegativeWithMeasure = strDeviationNegative + ", °C";
        ((TextView) mainView.findViewById(R.id.tv_params_thermo_limiter_2sensors_1m_deviation_negative_title)).setText(strDeviationNegativeWithMeasure);

        String strDeviationCoolantNegative = AppCore.getContext().getString(R.string.param_title_deviation_coolant_minus);
        String strDeviationNegativeCoolantWithMeasure = strDeviationCoolantNegative + ", °C";
        ((TextView) mainView.findViewById(R.id.tv_params_thermo_limiter_2sensors_1m_deviation_coolant_negative_title)).setText(strDeviationNegativeCoolantWithMeasure);

        String strDeviationPositive = AppCore.getContext().getString(R.string.param_title_deviation_plus);
        String strDeviationPositiveWithMeasure = strDeviationPositive + ", °C";
        ((TextView) mainView.findViewById(R.id.tv_params_thermo_limiter_2sensors_1m_deviation_positive_title)).setText(strDeviationPositiveWithMeasure);

        String strCoolantLimit = AppCore.getContext().getString(R.string.param_title_coolant_limit);
        String strCoolantLimitWithMeasure = strCoolantLimit + ", °C";
        ((TextView) mainView.findViewById(R.id.tv_params_thermo_limiter_2sensors_1m_coolant_limit_title)).setText(strCoolantLimitWithMeasure);

        String strMinValue = AppCore.getContext().getString(R.string.param_title_min_value);
        String strMinValueWithMeasure = strMinValue + ", °C";
        ((TextView) mainView.findViewById(R.id.tv_params_thermo_limiter_2sensors_1m_min_value_title)).setText(strMinValueWithMeasure);

        String strMaxValue = AppCore.getContext().getString(R.string.param_title_max_value);
        String strMaxValueWithMeasure = strMaxValue + ", °C";
        ((TextView) mainView.findViewById(R.id.tv_params_thermo_limiter_2sensors_1m_max_value_title)).setText(strMaxValueWithMeasure);
    }

    /**
     * Bound only on the enabled path. A missing mode parameter leaves the box checked, the same
     * default that addBitControlCoolantAtManualMode uses for a null box.
     */
    private void initChbControlCoolantAtManualMode() {
        chbControlCoolantAtManualMode = (CheckBox) mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_sensor_coolant_control_at_manual_mode);

        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        boolean controlCoolantAtManualMode = modeParam == null || ThermoLimiter2Sensors1MHelper.isControlCoolantAtManualMode(modeParam.getValue());

        chbControlCoolantAtManualMode.setChecked(controlCoolantAtManualMode);
    }

    /**
     * Internet control, ModBus control and scenarios are all read from the value of the current
     * mode parameter, the same word that getModeAndFlags rebuilds from these boxes.
     */
    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);
        boolean isEnableInternetControl = ControllersParametersHelper.isEnableInternetControl(
            ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbInternetControl.setChecked(isEnableInternetControl);
    }

    private void initCheckBoxModbusControl() {
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);
        boolean isEnableModBusControl = ControllersParametersHelper.isEnableModBusControl(
            ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbModBusControl.setChecked(isEnableModBusControl);
    }


    /**
     * Shows the controller's home-network IP prefixed with "IP "; the text is for display only and
     * appears in no parameter map.
     */
    private void initTextViewIp() {
        String strIp = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());

        ((TextView) mainView.findViewById(R.id.params_ip)).setText(strIp);
    }

    private void initChbScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);
        boolean isEnableScenarios = ControllersParametersHelper.isEnableScenarios(
            ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbScenarios.setChecked(isEnableScenarios);
    }

    private void initCheckBoxSpeech() {
        // The box is set before the listener is attached, so loading the stored state neither
        // triggers the listener nor warns about disabled voice notifications.
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);
        boolean checked = ControllersParametersHelper.isSpeechEnable(controller.getParameters());

        chbSpeechStatus.setChecked(checked);
        setVisibilityForAllSpeechElements(checked ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);

                // Warns only when speech is switched on for this controller while voice
                // notifications are off in the app preferences.
                if (isChecked == true && PreferencesHelper.isVoiceNotificationsEnable() == false) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
            ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED,
            controller.getParameters());
        // A missing parameter, or a title of exactly five spaces, counts as unset and yields the
        // alias, a space and the default "connected" word. Any other title, even an empty one, is
        // shown as stored.
        String str = (param == null || param.getTitle().equals("     ")) ?
            (controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected)) : param.getTitle();

        etSpeechTagConnected.setText(str);
    }

    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
            ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED,
            controller.getParameters());
        String str = (param == null || param.getTitle().equals("     ")) ?
            (controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected)) : param.getTitle();

        etSpeechTagDisconnected.setText(str);
    }

    /**
     * Shows or hides the speech tag fields together. In disabled mode the thermo limiter section
     * follows the same visibility, but the device containers, min, max and init value are hidden
     * again on every call, so toggling speech never reveals them.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_temp_hum).setVisibility(visibility);
        findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_temp_hum).setVisibility(visibility);

        if (hardwareParamsDisable == true) {
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m).setVisibility(visibility);
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_level_comfort_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_deviation_negative_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_deviation_coolant_negative_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_deviation_positive_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_min_value_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_max_value_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_init_value_container).setVisibility(View.GONE);
        }
    }

    private void initEditTextLevelComfortChOut() {

        etLevelComfort = (EditText) mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_level_comfort);
        // The stored value is set before the watcher is attached, so it is not validated. The
        // first edit takes it as previousText when it passes the checks, so a rejected first edit
        // restores it.
        initEditTextOfParamByVisualModeOfController(etLevelComfort, 3, false);

        // Comfort level is a temperature, so it is checked with isValueCorrect for channel 0; the
        // deviation fields use a separate watcher.
        TextWatcher textWatcher = createTextWatcherForTemperatureValue();

        etLevelComfort.addTextChangedListener(textWatcher);
    }

    /**
     * Each call returns a new watcher with its own previousText, so fields never share rollback
     * state. Empty text clears previousText and is allowed. Text that passes both checks becomes
     * previousText (substring over the full length copies the whole text), and any other text is
     * replaced by previousText. Replacing the Editable runs afterTextChanged again with the
     * restored text. Example: with previousText "21", an edit giving a failing "21a" reverts the
     * field to "21".
     */
    private TextWatcher createTextWatcherForTemperatureValue() {
        return new LoadedValueTextWatcher() {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                // If "0" itself fails the checks below, it is replaced with empty text rather than
                // the earlier value; if it passes, previousText becomes "0" as usual.
                if (editable.toString().equals("0")) {
                    previousText = "";
                }

                boolean correct = ModeSensorHelper.isValueCorrect(0, editable.toString()) &&
                    ModeSensorHelper.isCorrectFormatOfValue(0, editable.toString());

                if (correct == true) {
                    previousText = editable.toString().substring(0, editable.length());
                }
                else {
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };
    }

    /**
     * Uses the same rollback logic as the temperature watcher, but the range check is
     * isCorrectValueOfTemperatureDeviation; the format check is shared.
     */
    private TextWatcher createTextWatcherForDeviationValue() {
        return new LoadedValueTextWatcher() {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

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

                boolean correct = ModeSensorHelper.isCorrectValueOfTemperatureDeviation(editable.toString()) &&
                    ModeSensorHelper.isCorrectFormatOfValue(0, editable.toString());

                if (correct == true) {
                    previousText = editable.toString().substring(0, editable.length());
                }
                else {
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };
    }

    /**
     * Passes true to select one word of parameter 4; the coolant field passes false for the other
     * word. On the write side, this field's value goes to array index 0 and the coolant value to
     * index 1.
     */
    private void initEditTextDeviationNegativeChOut() {

        etDeviationNegative = (EditText) mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_deviation_negative);
        initEditTextOfParamByVisualModeOfController(etDeviationNegative, 4, true);

        TextWatcher textWatcher = createTextWatcherForDeviationValue();

        etDeviationNegative.addTextChangedListener(textWatcher);
    }

    private void initEditTextDeviationCoolantNegativeChOut() {
        // Without coolant-deviation firmware, the container is hidden and
        // etDeviationCoolantNegative stays null; the getter side checks the same firmware
        // condition before reading the field.
        if (!FirmwareHelper.isFirmwareThermoLimiterWithCoolantNegativeDeviation(controller.getFirmwareVersion())) {
            mainView
                .findViewById(R.id.params_thermo_limiter_2sensors_1m_deviation_coolant_negative_container)
                .setVisibility(View.GONE);
            return;
        }

        etDeviationCoolantNegative = (EditText) mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_deviation_coolant_negative);
        initEditTextOfParamByVisualModeOfController(etDeviationCoolantNegative, 4, false);

        TextWatcher textWatcher = createTextWatcherForDeviationValue();

        etDeviationCoolantNegative.addTextChangedListener(textWatcher);
    }

    private void initEditTextDeviationPositiveChOut() {

        etDeviationPositive = (EditText) mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_deviation_positive);
        // Parameter 5 holds a single value, so the word flag is ignored; only parameter 4 is
        // split.
        initEditTextOfParamByVisualModeOfController(etDeviationPositive, 5, false);

        TextWatcher textWatcher = createTextWatcherForDeviationValue();

        etDeviationPositive.addTextChangedListener(textWatcher);
    }

    private void initEditTextCoolantLimit() {

        etCoolantLimit = (EditText) mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_coolant_limit);
        // The coolant limit is a temperature, so it uses the temperature watcher rather than the
        // deviation one.
        initEditTextOfParamByVisualModeOfController(etCoolantLimit, 6, false);

        TextWatcher textWatcher = createTextWatcherForTemperatureValue();

        etCoolantLimit.addTextChangedListener(textWatcher);
    }

    private void initEditTextMinValueChOut() {

        etMinValue = (EditText) mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_min_value);
        // -31 is an app-side number, yet it is looked up in the same parameter list as the device
        // values and still needs the mode parameter present to be shown.
        initEditTextOfParamByVisualModeOfController(etMinValue, -31, false);

        TextWatcher textWatcher = createTextWatcherForTemperatureValue();

        etMinValue.addTextChangedListener(textWatcher);
    }

    private void initEditTextMaxValueChOut() {

        etMaxValue = (EditText) mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_max_value);
        initEditTextOfParamByVisualModeOfController(etMaxValue, -32, false);

        TextWatcher textWatcher = createTextWatcherForTemperatureValue();

        etMaxValue.addTextChangedListener(textWatcher);
    }

    /**
     * Fills a field from stored parameter paramNumber, but only when both that parameter and the
     * mode parameter exist; otherwise the text and focus listener are left untouched. Parameter 4
     * is split into words, with negativeDeviation choosing which one, and any other number is
     * shown whole. The conversion uses channel 0, the same channel the getters use when converting
     * back with convertValueOfMainChannelForModel.
     */
    private void initEditTextOfParamByVisualModeOfController(EditText editText, int paramNumber, boolean negativeDeviation) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
            paramNumber,
            controller.getParameters());

        if (param == null) {
            return;
        }

        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(
            ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
            controller.getParameters());

        if (modeParam == null) {
            return;
        }

        // the negative deviation parameter holds two values, one per word
        editText.setText(
            ModeSensorHelper.convertValueOfMainChannelForUi(
                0,
                paramNumber == 4 ?
                    (int) ControllersParametersHelper.getWordOfParamValue(param.getValue(), negativeDeviation) :
                    param.getValue()));

        // The base class's shared focus listener is attached only when a value was loaded.
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initTypeOfSensorEnvironment() {
        // The helper derives the sensor type titles from the stored parameters; they are display
        // only and are not read back.
        String title = ThermoLimiter2Sensors1MHelper.getTitleOfSensorEnvironment(controller.getParameters());
        ((TextView) mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_sensor_environment)).setText(title);
    }

    private void initTypeOfSensorCoolant() {
        String title = ThermoLimiter2Sensors1MHelper.getTitleOfSensorCoolant(controller.getParameters());
        ((TextView) mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_sensor_coolant)).setText(title);
    }

    private void initEditTextChannelOutName() {
        etChOutName = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_name_temp_hum);

        // Channel 0 is the output; a missing channel or an empty name shows the default output
        // title.
        Channel out = controller.getChannel(0);

        String str = (out == null || out.getName().equals("")) ?
            AppCore.getContext().getString(R.string.controllers_channel_out) : out.getName();

        etChOutName.setText(str);

        etChOutName.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOutOn() {
        etSpeechTagOutOn = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_temp_hum);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
            -101,
            controller.getParameters());

        // A missing or five-space title falls back to the alias plus the cached "on" word. An
        // empty stored title is shown as a single space instead.
        String str = (param == null || param.getTitle().equals("     ")) ?
            controller.getAlias() + " " + speechTagOn : param.getTitle();

        if (str.equals("")) {
            str = " ";
        }

        etSpeechTagOutOn.setText(str);
        etSpeechTagOutOn.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOutOff() {
        etSpeechTagOutOff = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_temp_hum);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
            -102,
            controller.getParameters());

        // Applies the same fallback and empty-to-space rule as the "on" tag, using the cached
        // "off" word.
        String str = (param == null || param.getTitle().equals("     ")) ?
            controller.getAlias() + " " + speechTagOff : param.getTitle();

        if (str.equals("")) {
            str = " ";
        }

        etSpeechTagOutOff.setText(str);
        etSpeechTagOutOff.setOnFocusChangeListener(etFocusChangeListener);
    }

    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias) {
        // With an empty previous alias there is nothing to replace, so the new alias is put in
        // front of each tag; otherwise the old alias is swapped wherever it stands as a separate
        // word.
        if (prevAlias.equals(""))
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        else
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAlias, newAlias);
    }

    /**
     * Channel groups are not used in this view, so adding and removing them does nothing.
     */
    @Override
    public void addChannelsGroups(Collection<String> codesGroups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> codesGroups) {

    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        // Prefixes the alias and a space to all four tags; for example, alias "Hall" and tag "on"
        // give "Hall on". Any exception is logged with the method name, and the fields updated
        // before it keep their new text.
        try {
            String strSpeechTagConnected = newAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(strSpeechTagConnected);

            String strSpeechTagDisconnected = newAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(strSpeechTagDisconnected);

            String strChAonSpeechTag = newAlias + " " + etSpeechTagOutOn.getText().toString();
            etSpeechTagOutOn.setText(strChAonSpeechTag);

            String strChAoffSpeechTag = newAlias + " " + etSpeechTagOutOff.getText().toString();
            etSpeechTagOutOff.setText(strChAoffSpeechTag);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() " + "Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias) {
        try {
            // Both aliases are trimmed, and each tag is padded with a space on both sides, so only
            // whole-word matches change, including at the start or end. Example: with prev "Hall"
            // and new "Den", tag "Hall on" becomes " Hall on ", then " Den on ", trimmed to "Den
            // on"; "Hallway on" is left alone.
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();

            String strSpeechTagConnected = " " + etSpeechTagConnected.getText().toString() + " ";
            strSpeechTagConnected = strSpeechTagConnected.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagConnected.setText(strSpeechTagConnected);

            String strSpeechTagDisconnected = " " + etSpeechTagDisconnected.getText().toString() + " ";
            strSpeechTagDisconnected = strSpeechTagDisconnected.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagDisconnected.setText(strSpeechTagDisconnected);

            String strConnectChAonTag = " " + etSpeechTagOutOn.getText().toString() + " ";
            strConnectChAonTag = strConnectChAonTag.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagOutOn.setText(strConnectChAonTag);

            String strConnectChAoffTag = " " + etSpeechTagOutOff.getText().toString() + " ";
            strConnectChAoffTag = strConnectChAoffTag.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagOutOff.setText(strConnectChAoffTag);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() " + "Exception = " + e);
        }
    }
}
