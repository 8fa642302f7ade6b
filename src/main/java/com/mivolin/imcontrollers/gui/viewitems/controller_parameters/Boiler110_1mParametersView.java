/*
 * Builds the parameter form for one controller and converts between the controller's stored
 * parameters and the form's widgets. The constructor runs initObjects first, which prepares
 * resources, the port helper, spinner adapters, arrow drawables and default speech words. It then
 * runs initViews, which inflates the layout and fills each widget from the controller's parameter
 * list and channels. While the user types, per-field TextWatchers reject invalid temperature and
 * deviation text. The base class then collects the edits through two getters:
 * getAllControllerParameters returns numeric device parameters keyed by parameter number, and
 * getAllUiParameters returns text values keyed mostly by negative numbers. The inherited
 * hardwareParamsDisable flag hides the hardware widgets and leaves them unbound.
 * onControllerAliasChanged rewrites the alias inside the four speech tag fields.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Boiler110_1mHelper;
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
 * Holds a reference to every bound widget so the getters can read values back after editing. When
 * hardwareParamsDisable is set, initViews never binds the hardware widgets, so those fields stay
 * null.
 */
public class Boiler110_1mParametersView extends ControllerParametersViewBase {

    /**
     * Prefix for every message written to MivoLinLogWriter by the alias-rewriting methods.
     */
    private static final String TAG_LOG = "cBoiler110_1mParametersView ";
    private static final String TAG = "1m_cBoiler110_1mParametersView";

    /**
     * Coolant level and deviation fields show values in display form; the getters convert the text
     * back to raw model values with ModeSensorHelper using mode 0.
     */
    private EditText etAgentMax;
    private EditText etAgentMin;
    private EditText etDeviationNegative;
    private EditText etDeviationPositive;
    private Spinner spInverseOut;
    private Spinner spInitValue;
    private EditText etChOutName;
    private EditText etChTempName;
    private EditText etChTempAgentName;
    /**
     * Both adapters are built in initObjects before initViews binds them, so the adapters must
     * exist before any initSpinner call.
     */
    private ArrayAdapter<String> spinnerArrayAdapterInverseValues;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    private Resources resources;
    /**
     * Each port spinner has its own adapter over the port titles from portHelper; the selected
     * positions are packed into one port parameter by getParamsOfPorts.
     */
    private ArrayAdapter<String> spArrayAdapterPortSensorEnvironment;
    private Spinner spPortSensorEnvironment;
    private Spinner spPortSensorCoolant;
    private ArrayAdapter<String> spArrayAdapterPortSensorCoolant;
    /**
     * Taken from the controller's helper, or an undefined helper when no controller was passed; it
     * maps spinner positions to port codes and back.
     */
    private PortHelper portHelper;
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    /**
     * Root of the inflated layout; hardware widgets are looked up through it, while the
     * channel-out toggle and speech visibility use the inherited findViewById.
     */
    private View mainView;
    private EditText etMaxValue;
    private EditText etMinValue;
    private CheckBox chbControlCoolantAtManualMode;
    private EditText etSpeechTagOutOn;
    private EditText etSpeechTagOutOff;
    private TextView tvChOut;
    private TextView tvTemp;
    private TextView tvAgent;
    /**
     * Chevron shown on the channel-out title: down while its container is collapsed, up while it
     * is expanded.
     */
    private Drawable arrowDown;
    /**
     * Localized on and off words appended to the controller alias when no speech tag for the
     * output is stored.
     */
    private String speechTagOff;
    private String speechTagOn;
    private Drawable arrowUp;

    /**
     * Positions in the R.array.inverse spinner; initSpinnerInverseOut selects one, and
     * getOutInverseValue treats position 1 as inverted.
     */
    private static final int POSITION_INVERSE_FALSE = 0;
    private static final int POSITION_INVERSE_TRUE = 1;

    /**
     * initObjects must run before initViews, because initViews binds the adapters and drawables
     * that initObjects creates. Fonts are replaced last so every inflated text view is covered.
     */
    public Boiler110_1mParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                      Controller controller, Activity containerActivity) {
        super(context, inflater, parentViewGroup, controller, containerActivity);
        initObjects();
        initViews();
        FontHelper.replaceFonts(AppCore.getContext(),(ViewGroup) mainView);
    }

    /**
     * Always reports mode code 0 for this form, matching the 0 passed to getModeAndFlags when
     * parameters are collected.
     */
    @Override
    public int getControllerModeCode() {
        return 0;
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        Map<Integer, ArrayList<String>> allCommandsTitles = new HashMap<>();

        allCommandsTitles.put(1,getChInButtonCommandsTitles());

        return allCommandsTitles;
    }

    @Override
    public void onControllerAliasChanged(String oldAliasWithLeadingSpaces, String newAliasWithLeadingSpaces) {
        if (oldAliasWithLeadingSpaces.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAliasWithLeadingSpaces);
        } else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(oldAliasWithLeadingSpaces,newAliasWithLeadingSpaces);
        }
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> fullStatesSet) {

    }

    @Override
    public void addChannelsGroups(Collection<String> customGroupsTitles) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> customGroupsTitles) {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> fullChangedParams) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> receivedTimeOfControllersOfPackage) {

    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    private void initObjects() {
        // The port helper must be set before the two port adapters are built, because they take
        // their titles from it.
        resources = getContext().getResources();
        // A null controller is handled only here; every other initializer dereferences controller
        // directly.
        portHelper = controller == null ? PortHelper.createUndefined() : controller.getHelper().getPortHelper();

        initSpinnerAdapterInitValue();
        initSpinnerAdapterInverseOut();
        initSpinnerAdapterPortSensorEnvironment();
        initSpinnerAdapterPortSensorCoolant();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();
    }

    private void initSpinnerAdapterInverseOut() {
        // The array order must match POSITION_INVERSE_FALSE and POSITION_INVERSE_TRUE, because
        // spinner positions are read as inverse flags.
        ArrayList<String> initVale = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.inverse)));

        spinnerArrayAdapterInverseValues = new ArrayAdapter<String>
                (AppCore.getContext(), R.layout.spinner_simple_item, initVale);

        spinnerArrayAdapterInverseValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue() {
        // Spinner positions in this list are mapped to and from stored values by
        // ControllersParametersHelper.getPositionByInitValue and getInitValueByPosition.
        ArrayList<String> initSensorValue = new ArrayList<>(Arrays.asList(
                resources.getStringArray(R.array.controllers_channel_init_values_on_off)));

        spinnerArrayAdapterInitValues = new ArrayAdapter<String>
                (AppCore.getContext(), R.layout.spinner_simple_item, initSensorValue);

        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterPortSensorEnvironment() {
        // Each call asks portHelper for the titles of all ports; a spinner position is later
        // passed back to portHelper as a port index.
        ArrayList<String> allTitles = portHelper.getPortsTitles_AllPorts();

        spArrayAdapterPortSensorEnvironment = new ArrayAdapter<String>
                (AppCore.getContext(), R.layout.spinner_simple_item,allTitles);

        spArrayAdapterPortSensorEnvironment.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterPortSensorCoolant() {
        ArrayList<String> allTitles = portHelper.getPortsTitles_AllPorts();

        spArrayAdapterPortSensorCoolant = new ArrayAdapter<String>
                (AppCore.getContext(), R.layout.spinner_simple_item,allTitles);

        spArrayAdapterPortSensorCoolant.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        // No theme is passed, so the vectors resolve against the application resources only.
        arrowDown = VectorDrawableCompat.create((AppCore.getContext().getResources()), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create((AppCore.getContext().getResources()), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues() {
        speechTagOn = resources.getString(R.string.speech_tag_on);
        speechTagOff = resources.getString(R.string.speech_tag_off);
    }

    private void initViews() {
        // The layout is inflated without attaching to the parent and then added to this view
        // explicitly.
        mainView = inflater.inflate(R.layout.controller_parameters_view_boiler110_1m, parentViewGroup, false);
        addView(mainView);

        // With hardware parameters disabled, the hardware containers are hidden and their widgets
        // are never bound, which is why getAllControllerParameters returns early in that case.
        if (hardwareParamsDisable){
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_boiler110_1m_level_min_agent_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_boiler110_1m_level_max_agent_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_boiler110_1m_deviation_negative_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_boiler110_1m_deviation_positive_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_boiler110_1m_sensor_temperature_out_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_boiler110_1m_sensor_temperature_inner_container).setVisibility(View.GONE);
        } else {
            // Checkboxes, level and deviation fields, spinners and sensor titles are filled only
            // when hardware parameters are editable.
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initChbScenarios();
            initEditTextLevelMinAgentChOut();
            initEditTextLevelMaxAgentChOut();
            initEditTextDeviationNegativeChOut();
            initEditTextDeviationPositiveChOut();
            initSpinnerInverseOut();
            initSpinnerInitValue();
            initSpinnerPortSensorEnvironment();
            initSpinnerPortSensorCoolant();
            initTypeOfSensorEnvironment();
            initTypeOfSensorCoolant();
        }

        // Speech settings and channel names are bound in both branches, so getAllUiParameters can
        // always read them.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        initLlChOut();
        initEditTextChannelOutName();
        initEditTextSpeechTagOutOn();
        initEditTextSpeechTagOutOff();
        initEditTextTempName();
        initEditTextTempAgentName();

        // The unit suffix is added to the titles after the views exist, overriding whatever title
        // text the layout holds.
        setMeasureForParamsTitles();

        FontHelper.replaceFonts(AppCore.getContext(),(ViewGroup) mainView);
    }

    private void initLlChOut() {
        // Starts with the down arrow; each click flips both the arrow and the visibility of the
        // output-parameters container.
        tvChOut = findViewById(R.id.tv_boiler110_1m_param_out_container);
        tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The container's current visibility decides the direction: visible collapses it
                // to GONE, and anything else expands it.
                if (findViewById(R.id.ll_boiler110_1m_param_out_container).getVisibility() == View.VISIBLE) {
                    tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_boiler110_1m_param_out_container).setVisibility(View.GONE);
                } else {
                    tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_boiler110_1m_param_out_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initSpinnerInverseOut() {
        // When reached from initViews this flag is already false, so the branch that binds the
        // spinner runs.
        if (hardwareParamsDisable){
            mainView.findViewById(R.id.params_boiler110_1m_out_inverse_container).setVisibility(View.GONE);
            return;
        } else {
            mainView.findViewById(R.id.params_boiler110_1m_out_inverse_container).setVisibility(View.VISIBLE);
        }

        spInverseOut =  mainView.findViewById(R.id.params_boiler110_1m_out_inverse);

        // Parameter 9 holds a channel type value whose inverse bit is tested by ChannelsHelper; a
        // missing parameter leaves the spinner at not inverted.
        ControllersParameter inverseParam = ControllersParametersHelper.getParamByNumber
                (9, controller.getParameters());

        int position = POSITION_INVERSE_FALSE;

        if (inverseParam != null) {
            if (ChannelsHelper.isInverseByType(inverseParam.getValue())) {
                position = POSITION_INVERSE_TRUE;
            }
        }
        initSpinner(spInverseOut, spinnerArrayAdapterInverseValues, position);
    }

    private void initSpinnerInitValue() {
        // When reached from initViews the flag is false, so the container stays as laid out.
        if (hardwareParamsDisable){
            mainView.findViewById(R.id.params_boiler110_1m_init_value_container).setVisibility(View.GONE);
            return;
        }

        spInitValue = mainView.findViewById(R.id.sp_params_boiler110_1m_init_value);
        // Parameter 2 holds the output's initial value; if it is missing, the method returns
        // before any adapter is set on the spinner.
        ControllersParameter initValueParam = ControllersParametersHelper.
                getParamByNumber(2, controller.getParameters());
        if (initValueParam==null) return;

        int position = ControllersParametersHelper.getPositionByInitValue(initValueParam.getValue());

        initSpinner(spInitValue, spinnerArrayAdapterInitValues, position);
    }

    private void initSpinnerPortSensorEnvironment() {
        // Sensor slot 0 is the environment sensor; portHelper turns the stored port parameter into
        // a spinner position for that slot.
        spPortSensorEnvironment =  mainView.findViewById(R.id.sp_params_boiler110_1m_sensor_temperature_out_port);

        int position = portHelper.getPositionOfCurrentPort_AllPorts(controller.getParameters(), 0);
        initSpinner(spPortSensorEnvironment, spArrayAdapterPortSensorEnvironment, position );

        // Only the spinner is hidden on older firmware; its selection is still set, so
        // getParamsOfPorts reads a position either way.
        if (!FirmwareHelper.isFirmwareWithPorts_ThermoLimiter2Sensors1m(controller.getFirmwareVersion())) {
            spPortSensorEnvironment.setVisibility(View.GONE);
        } else {
            spPortSensorEnvironment.setVisibility(View.VISIBLE);
        }

        if (hardwareParamsDisable){
            mainView.findViewById(R.id.params_boiler110_1m_sensor_temperature_out_container).setVisibility(View.GONE);
        }
    }

    private void initSpinnerPortSensorCoolant() {
        // Sensor slot 1 is the coolant sensor; otherwise this mirrors the environment spinner.
        spPortSensorCoolant =  mainView.findViewById(R.id.sp_params_boiler110_1m_sensor_temperature_inner_port);

        int position = portHelper.getPositionOfCurrentPort_AllPorts(controller.getParameters(), 1);
        initSpinner(spPortSensorCoolant, spArrayAdapterPortSensorCoolant, position );

        if (!FirmwareHelper.isFirmwareWithPorts_ThermoLimiter2Sensors1m(controller.getFirmwareVersion())) {
            spPortSensorCoolant.setVisibility(View.GONE);
        } else {
            spPortSensorCoolant.setVisibility(View.VISIBLE);
        }

        if (hardwareParamsDisable){
            mainView.findViewById(R.id.params_boiler110_1m_sensor_temperature_inner_container).setVisibility(View.GONE);
        }
    }

    /**
     * Positions past the end fall back to 0; for example, an adapter with 3 items and a position
     * of 5 selects item 0. A spinner with one item or none is disabled, because there is nothing
     * to choose.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> spinnerAdapter, int position) {
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(position>=spinnerAdapter.getCount()?0:position);
        spinner.setEnabled(spinnerAdapter.getCount()>1);
    }

    private void setMeasureForParamsTitles() {
        // Each title is a localized label followed by ", °C", because the four fields hold
        // temperatures.
        String title;
        title = AppCore.getContext().getString(R.string.param_title_agent_min_level) + ", °C";
        ((TextView)mainView.findViewById(R.id.tv_params_boiler110_1m_level_min_coolant_title)).setText(title);
        title = AppCore.getContext().getString(R.string.param_title_agent_max_level) + ", °C";
        ((TextView)mainView.findViewById(R.id.tv_params_boiler110_1m_level_max_coolant_title)).setText(title);
        title = AppCore.getContext().getString(R.string.param_title_deviation_minus) + ", °C";
        ((TextView)mainView.findViewById(R.id.tv_params_boiler110_1m_deviation_negative_title)).setText(title);
        title = AppCore.getContext().getString(R.string.param_title_deviation_plus) + ", °C";
        ((TextView)mainView.findViewById(R.id.tv_params_boiler110_1m_deviation_positive_title)).setText(title);
    }

    private void initCheckBoxInternetControl() {
        // The mode parameter packs several enable flags; internet control, ModBus and scenarios
        // each decode their own flag from the same value.
        chbInternetControl = mainView.findViewById(R.id.params_internet_control);

        int modeParam = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isEnableInternetControl = ControllersParametersHelper.isEnableInternetControl(modeParam);
        chbInternetControl.setChecked(isEnableInternetControl);
    }

    private void initCheckBoxModbusControl() {
        // The ModBus checkbox is bound to the params_diode view and is written back by
        // getFlagsByte through the diode flag.
        chbModBusControl = mainView.findViewById(R.id.params_diode);

        int modeParam = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isEnableModBusControl = ControllersParametersHelper.isEnableModBusControl(modeParam);
        chbModBusControl.setChecked(isEnableModBusControl);
    }

    private void initTextViewIp() {
        // The IP comes from ControllersManager for this controller's identifier and is shown
        // read-only.
        String ip = "IP " + ControllersManager.getInstance().
                getControllerIpInHomeNetwork(controller.getIdentifier());

        TextView textViewIp = mainView.findViewById(R.id.params_ip);
        textViewIp.setText(ip);
    }

    private void initChbScenarios() {
        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);

        int modeParam = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isScenariesEnabled = ControllersParametersHelper.isEnableScenarios(modeParam);
        chbScenarios.setChecked(isScenariesEnabled);
    }

    private void initCheckBoxSpeech() {
        // The stored speech state sets both the checkbox and the visibility of all speech fields
        // before the listener is attached, so initial setup triggers no warning.
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);
        boolean checkSpeech = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(checkSpeech);
        setVisibilityForAllSpeechElements(checkSpeech ? VISIBLE : GONE);
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? VISIBLE : GONE);
                // Turning speech on while voice notifications are disabled in app preferences
                // warns the user, but the checkbox stays checked.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()){
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = mainView.findViewById(R.id.et_params_speech_tag_connect);
        // A stored title of five spaces counts as no tag, like a missing parameter; in both cases
        // the default is the alias, a space and the localized connected text.
        ControllersParameter controllerSpeechTagConnectedParam = ControllersParametersHelper.
                getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED,
                        controller.getParameters());

        String speechTag;
        if ((controllerSpeechTagConnectedParam == null) || (controllerSpeechTagConnectedParam.getTitle().equals("     "))) {
            speechTag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        } else {
            speechTag = controllerSpeechTagConnectedParam.getTitle();
        }
        etSpeechTagConnected.setText(speechTag);
    }

    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        // Reads the disconnected tag parameter, despite the local name; the rule for five spaces
        // or a missing parameter and the default built from the alias are the same as for the
        // connected tag.
        ControllersParameter controllerSpeechTagConnectedParam = ControllersParametersHelper.
                getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED,
                        controller.getParameters());

        String speechTag;
        if ((controllerSpeechTagConnectedParam == null) || (controllerSpeechTagConnectedParam.getTitle().equals("     "))) {
            speechTag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        } else {
            speechTag = controllerSpeechTagConnectedParam.getTitle();
        }
        etSpeechTagDisconnected.setText(speechTag);
    }

    private void setVisibilityForAllSpeechElements(int visible) {
        // The same visibility is applied to the connect and disconnect tags, the explanation text,
        // and the output on and off tag containers.
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visible);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visible);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visible);
        findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_temp_hum).setVisibility(visible);
        findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_temp_hum).setVisibility(visible);

        // With hardware parameters disabled, the params_boiler110_1m view follows the speech
        // state, and the listed hardware containers are set back to GONE on every call so toggling
        // speech cannot reveal them.
        if (hardwareParamsDisable){
            mainView.findViewById(R.id.params_boiler110_1m).setVisibility(visible);
            mainView.findViewById(R.id.params_boiler110_1m_level_min_agent_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_boiler110_1m_level_max_agent_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_boiler110_1m_deviation_negative_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_boiler110_1m_deviation_positive_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_boiler110_1m_init_value_container).setVisibility(View.GONE);
        }
    }

    private void initEditTextLevelMinAgentChOut() {
        // Parameter 5 is the minimum coolant level; the watcher keeps the field limited to valid
        // temperatures.
        etAgentMin = mainView.findViewById(R.id.params_boiler110_1m_level_min_coolant);
        initEditTextOfParamByVisualModeOfController(etAgentMin, 5, false);
        etAgentMin.addTextChangedListener(createTextWatcherForTemperatureValue());
    }

    private void initEditTextLevelMaxAgentChOut() {
        // Parameter 6 is the maximum coolant level, validated like the minimum.
        etAgentMax = mainView.findViewById(R.id.params_boiler110_1m_level_max_coolant);
        initEditTextOfParamByVisualModeOfController(etAgentMax, 6, false);
        etAgentMax.addTextChangedListener(createTextWatcherForTemperatureValue());
    }

    /**
     * Each call returns a new watcher with its own txt, so fields never share the last accepted
     * text. Invalid input is undone by replacing the whole Editable with txt. That replacement
     * fires afterTextChanged again, this time with text that was already accepted.
     */
    private TextWatcher createTextWatcherForTemperatureValue(){
        return new TextWatcher() {
            private String txt="";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field is always allowed, and it forgets the last accepted text.
                if (s.length()==0){
                    txt = "";
                    return;
                }

                // A lone "0" resets txt first, so if "0" fails validation the field is cleared
                // rather than restored; if it passes, txt becomes "0".
                if (s.toString().equals("0")) {
                    txt = "";
                }

                boolean correct = ModeSensorHelper.isValueCorrect(0, s.toString())
                        && ModeSensorHelper.isCorrectFormatOfValue(0, s.toString());

                if (correct) {
                    // The whole current text becomes the new fallback for later invalid edits.
                    txt = s.toString().substring(0,s.length());
                } else {
                    s.replace(0, s.length(), txt);
                }
            }
        };
    }

    /**
     * Works like the temperature watcher, except that the value check is
     * ModeSensorHelper.isCorrectValueOfTemperatureDeviation.
     */
    private TextWatcher createTextWatcherForDeviationValue(){
        return new TextWatcher() {
            private String txt="";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length()==0){
                    txt = "";
                    return;
                }

                // As in the temperature watcher, a rejected lone "0" clears the field instead of
                // restoring earlier text.
                if (s.toString().equals("0")) {
                    txt = "";
                }

                boolean correct = ModeSensorHelper.isCorrectValueOfTemperatureDeviation(s.toString())
                        && ModeSensorHelper.isCorrectFormatOfValue(0, s.toString());

                if (correct) {
                    txt = s.toString().substring(0,s.length());
                } else {
                    s.replace(0, s.length(), txt);
                }
            }
        };
    }

    private void initEditTextDeviationNegativeChOut() {
        // Parameter 3 is the negative deviation; the text is converted back by
        // getOutDeviationNegativeValue.
        etDeviationNegative = mainView.findViewById(R.id.params_boiler110_1m_deviation_negative);
        initEditTextOfParamByVisualModeOfController(etDeviationNegative, 3,true);
        etDeviationNegative.addTextChangedListener(createTextWatcherForDeviationValue());
    }

    private void initEditTextDeviationPositiveChOut() {
        // Parameter 4 is the positive deviation, validated by the same deviation watcher.
        etDeviationPositive = mainView.findViewById(R.id.params_boiler110_1m_deviation_positive);
        initEditTextOfParamByVisualModeOfController(etDeviationPositive, 4,false);
        etDeviationPositive.addTextChangedListener(createTextWatcherForDeviationValue());
    }

    private void initEditTextOfParamByVisualModeOfController(EditText editText, int paramNumber, boolean withSign) {
        // If either the value parameter or the mode parameter is missing, the field is left as
        // laid out and gets no focus listener.
        ControllersParameter param = ControllersParametersHelper
                .getParamByNumber(paramNumber, controller.getParameters());

        if (param==null) return;

        ControllersParameter modeParam = ControllersParametersHelper
                .getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());

        if (modeParam==null) return;

        int value = param.getValue();
        // The raw stored value is converted to display text using mode 0, the counterpart of
        // convertValueOfMainChannelForModel in the getters.
        String text = ModeSensorHelper.convertValueOfMainChannelForUi(0,value);
        editText.setText(text);

        // Uses the focus listener shared from the base class, like the channel name and speech tag
        // fields.
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initTypeOfSensorEnvironment() {
        // The sensor type is shown as text derived from the parameter list by Boiler110_1mHelper;
        // it cannot be edited here.
        String sensorName = Boiler110_1mHelper.getTitleOfSensorEnvironment(controller.getParameters());
        TextView tvTypeOfSensor = mainView.findViewById(R.id.params_boiler110_1m_sensor_temperature_out);
        tvTypeOfSensor.setText(sensorName);
    }

    private void initTypeOfSensorCoolant() {
        String sensorName = Boiler110_1mHelper.getTitleOfSensorCoolant(controller.getParameters());
        TextView tvTypeOfSensor = mainView.findViewById(R.id.params_boiler110_1m_sensor_temperature_inner);
        tvTypeOfSensor.setText(sensorName);
    }

    private void initEditTextChannelOutName() {
        String nameChannel;
        etChOutName = mainView.findViewById(R.id.et_params_boiler110_1m_name_out);
        // Channel 0 is the output. A missing channel or an empty name shows the localized default,
        // which getOutName later returns as the name.
        Channel channel = controller.getChannel(0);
        nameChannel = (channel == null) || (channel.getName().equals(""))
                ? AppCore.getContext().getString(R.string.controllers_channel_out)
                : channel.getName();
        etChOutName.setText(nameChannel);
        etChOutName.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextTempName() {
        String nameChannel;
        etChTempName = mainView.findViewById(R.id.et_params_boiler110_1m_name_temp);
        // Channel 2 gets the inner boiler temperature default name when missing or unnamed.
        Channel channel = controller.getChannel(2);
        nameChannel = (channel == null) || (channel.getName().equals(""))
                ? AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_inner)
                : channel.getName();
        etChTempName.setText(nameChannel);
        etChTempName.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextTempAgentName() {
        String nameChannel;
        etChTempAgentName = mainView.findViewById(R.id.et_params_boiler110_1m_name_agent);
        // Channel 3 gets the inlet temperature default name when missing or unnamed.
        Channel channel = controller.getChannel(3);
        nameChannel = (channel == null) || (channel.getName().equals(""))
                ? AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_in)
                : channel.getName();
        etChTempAgentName.setText(nameChannel);
        etChTempAgentName.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOutOn() {
        etSpeechTagOutOn = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_temp_hum);
        // Parameter -101 holds the output's on tag; five spaces or a missing parameter yield the
        // alias, a space and the default on word.
        ControllersParameter channelSpeechTagOutOnParam = ControllersParametersHelper.
                getParamByNumber(-101, controller.getParameters());

        String speechTag;
        if ((channelSpeechTagOutOnParam == null) || (channelSpeechTagOutOnParam.getTitle().equals("     "))) {
            speechTag = controller.getAlias() + " " + speechTagOn;
        } else {
            speechTag = channelSpeechTagOutOnParam.getTitle();
        }
        // A stored empty title becomes a single space, so the field never starts empty.
        speechTag = speechTag.equals("") ? " " : speechTag;

        etSpeechTagOutOn.setText(speechTag);
        etSpeechTagOutOn.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOutOff() {
        etSpeechTagOutOff = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_temp_hum);
        // Parameter -102 holds the output's off tag, with the same fallback rules as the on tag.
        ControllersParameter channelSpeechTagOutOFFParam = ControllersParametersHelper.
                getParamByNumber(-102, controller.getParameters());

        String speechTag;
        if ((channelSpeechTagOutOFFParam == null) ||  (channelSpeechTagOutOFFParam.getTitle().equals("     "))) {
            speechTag = controller.getAlias() + " " + speechTagOff;
        } else {
            speechTag = channelSpeechTagOutOFFParam.getTitle();
        }
        speechTag = speechTag.equals("") ? " " : speechTag;

        etSpeechTagOutOff.setText(speechTag);
        etSpeechTagOutOff.setOnFocusChangeListener(etFocusChangeListener);
    }

//region get params values

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // The hardware widgets are unbound in this mode, so no device parameters are reported at
        // all.
        if (hardwareParamsDisable) {
            return new HashMap<>();
        }

        // Each key is a device parameter number: the mode with its flags, 5 and 6 for the coolant
        // limits, 3 and 4 for the deviations, 2 for the initial value, 9 for the type with
        // inverse, plus one port parameter.
        Map<Integer, Integer> controllerParameters = new HashMap<>();

        controllerParameters.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, getModeAndFlags(0));
        controllerParameters.put(5, getValueAgentMin());
        controllerParameters.put(6, getValueAgentMax());
        controllerParameters.put(3, getValueDeviationNegativeOutTemperatureAndCoolant());
        controllerParameters.put(4, getOutDeviationPositiveValue());
        controllerParameters.put(2, getOutInitValue());
        controllerParameters.put(9, getOutInverseValue());
        controllerParameters.putAll(getParamsOfPorts());

        return controllerParameters;
    }

    /**
     * Bit 0 (value 1) is set outside on/off mode, and bit 2 (value 4) when the output spinner is
     * at position 0. For example, inputs of false, 1 and not inverted give 1 before ChannelsHelper
     * adds the inverse.
     */
    private int getTypeValueBySpinnerValue(boolean onOffMode, int chOutSpinnerPosition, boolean isInverted) {
        int typeValue = 0;
        if (!onOffMode)
            typeValue |= 1;
        if (chOutSpinnerPosition==0)
            typeValue |= 4;

        typeValue = ChannelsHelper.addInverseToType(typeValue, isInverted);

        return typeValue;
    }

    private int getOutInverseValue() {
        boolean isInverted = getValueOfSpinnerItem(spInverseOut)==1;
        // Mode and position are fixed, so only the inverse spinner changes the result.
        int typeValue = getTypeValueBySpinnerValue(false, 1, isInverted);
        return typeValue;
    }

    private int getOutInitValue() {
        // Maps the selected spinner position back to the stored initial value, the reverse of
        // initSpinnerInitValue.
        int initValuePosition = getValueOfSpinnerItem(spInitValue);
        int initValue = ControllersParametersHelper.getInitValueByPosition(initValuePosition);

        return initValue;
    }

    private int getValueOfSpinnerItem(Spinner spinner) {
        // Returns the selected index, or AdapterView.INVALID_POSITION when the spinner has nothing
        // selected.
        return spinner.getSelectedItemPosition();
    }

    private int getModeAndFlags(int mode) {
        // The mode byte and flags byte are packed into one int before the bits from the old
        // parameter are copied in.
        byte modeByte = ControllersParametersHelper.getModeByte(mode);
        byte flagsByte = getFlagsByte();
        int modeAndFlags = Converter.byteArrayToInt(new byte[]{modeByte,flagsByte}, false);

        // bit 15 keeps its current value from the mode parameter
        ControllersParameter oldParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        // A missing mode parameter counts as 0, so bit 15 is then cleared.
        int oldValue = oldParam!=null?oldParam.getValue():0;
        int oldValueOfControlCoolant = HexHelper.getBit(15, oldValue);

        modeAndFlags = HexHelper.setBitValue(modeAndFlags,15,oldValueOfControlCoolant);
        // Applied last, so the manual-mode coolant bit takes precedence over anything set above.
        modeAndFlags = addBitControlCoolantAtManualMode(modeAndFlags);

        return modeAndFlags;
    }

    private byte getFlagsByte() {
        // Internet control and scenarios are stored as disable flags, so the negated checkbox
        // state is passed; ModBus uses the diode flag with the state as is.
        byte flag = 0;
        flag = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flag, !chbInternetControl.isChecked());
        flag = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flag, chbModBusControl.isChecked());
        flag = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flag, !chbScenarios.isChecked());

        return flag;
    }

    private int addBitControlCoolantAtManualMode(int modeAndFlags) {
        // Without the checkbox the bit keeps its value from the mode parameter, and a missing
        // parameter counts as checked, so the helper is then passed true.
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        boolean isChecked = chbControlCoolantAtManualMode==null
                ? modeParam == null || Boiler110_1mHelper.isControlCoolantAtManualMode(modeParam.getValue())
                : chbControlCoolantAtManualMode.isChecked();
        modeAndFlags = Boiler110_1mHelper.setControlCoolantAtManualMode(modeAndFlags,isChecked);
        return modeAndFlags;
    }

    private int getValueAgentMin() {
        // Converts the display text back to the raw value with mode 0, mirroring how
        // initEditTextOfParamByVisualModeOfController showed it.
        return ModeSensorHelper.convertValueOfMainChannelForModel(0,etAgentMin.getText().toString());
    }

    private int getValueAgentMax() {
        return ModeSensorHelper.convertValueOfMainChannelForModel(0,etAgentMax.getText().toString());
    }

    private int getValueDeviationNegativeOutTemperatureAndCoolant() {
        // The negative deviation is read from one field and sent as parameter 3.
        return getOutDeviationNegativeValue();
    }

    private int getOutDeviationNegativeValue() {
        return ModeSensorHelper.convertValueOfMainChannelForModel(0,etDeviationNegative.getText().toString());
    }

    private int getOutDeviationPositiveValue() {
        return ModeSensorHelper.convertValueOfMainChannelForModel(0,etDeviationPositive.getText().toString());
    }

    private Map<Integer, Integer> getParamsOfPorts() {
        // Both sensor ports share one parameter, whose number portHelper gives for index 1. Its
        // value starts at 0 and gains the environment port code in slot 0 and the coolant port
        // code in slot 1.
        int number = portHelper.getNumberOfParam(1);
        int value = 0;

        value = addCodeOfPortToParamValueByPortPosition(value, spPortSensorEnvironment, 0);
        value = addCodeOfPortToParamValueByPortPosition(value, spPortSensorCoolant, 1);

        Map<Integer, Integer> paramsOfPorts = new LinkedHashMap<>();
        paramsOfPorts.put(number,value);
        return paramsOfPorts;
    }

    private int addCodeOfPortToParamValueByPortPosition(int value, Spinner spPortOfSensor, int positionOfSensor) {
        // A spinner that was never bound adds no port code, leaving the value unchanged.
        if (spPortOfSensor==null) return value;
        value = portHelper.addCodeOfPortToParamValueByPortPosition_AllPorts(value,spPortOfSensor.getSelectedItemPosition(),positionOfSensor);
        return value;
    }
//endregion

    @Override
    public Map<Integer, String> getAllUiParameters() {
        // Unlike the device parameters, these are collected even when hardware parameters are
        // disabled. Keys -1, -3 and -4 carry the names of channels 0, 2 and 3.
        Map<Integer, String> controllerUIParameters = new HashMap<>();

        controllerUIParameters.put(-1, getOutName());
        controllerUIParameters.put(-3, getNameOfTemp());
        controllerUIParameters.put(-4, getNameOfTempAgent());

        controllerUIParameters.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        controllerUIParameters.putAll(getSpeechTagsOfConnection());
        controllerUIParameters.putAll(getSpeechTagsOfChannels());

        return controllerUIParameters;
    }

    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> speechTagsOfChannels = new HashMap<>();

        // Keys -101 and -102 are the same parameter numbers that initEditTextSpeechTagOutOn and
        // initEditTextSpeechTagOutOff read.
        speechTagsOfChannels.put(-101, getSpeechTagOutOn());
        speechTagsOfChannels.put(-102, getSpeechTagOutOff());

        return speechTagsOfChannels;
    }

    private String getSpeechTagOutOn() {
        return etSpeechTagOutOn.getText().toString();
    }

    private String getSpeechTagOutOff() {
        return etSpeechTagOutOff.getText().toString();
    }

    private String getParamValueSpeechEnable() {
        // The speech status is stored as one of these two text values, not as a number.
        return chbSpeechStatus.isChecked() ? "speech_enable"
                : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> speechTagsOfConnection = new HashMap<>();

        // Writes back under the same parameter numbers that the connected and disconnected fields
        // were filled from.
        speechTagsOfConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        speechTagsOfConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

        return speechTagsOfConnection;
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

    private String getNameOfTemp() {
        return etChTempName.getText().toString();
    }

    private String getNameOfTempAgent() {
        return etChTempAgentName.getText().toString();
    }

//region work with command titles

    private ArrayList<String> getChInButtonCommandsTitles() {
        // Pressed comes first and unpressed second; getAllCommandsTitles places this list under
        // key 1.
        ArrayList<String> commandsTitles = new ArrayList<>();
        commandsTitles.add(resources.getString(R.string.controllers_state_button_pressed));
        commandsTitles.add(resources.getString(R.string.controllers_state_button_unpressed));
        return commandsTitles;
    }
//endregion

//region work with speech tags aliases

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAliasWithLeadingSpaces) {
        try {
            // The alias is prefixed with a space to each tag; for example, alias "Boiler" and tag
            // "connected" give "Boiler connected". If any step throws, the exception is logged and
            // the remaining fields stay unchanged.
            String tagConnected = newAliasWithLeadingSpaces + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(tagConnected);

            String tagDisconnected = newAliasWithLeadingSpaces + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(tagDisconnected);

            String tagChOutOn = newAliasWithLeadingSpaces + " " + etSpeechTagOutOn.getText().toString();
            etSpeechTagOutOn.setText(tagChOutOn);

            String tagChOutOff = newAliasWithLeadingSpaces + " " + etSpeechTagOutOff.getText().toString();
            etSpeechTagOutOff.setText(tagChOutOff);
        } catch (Exception ex){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + ex);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAliasWithLeadingSpaces, String newAliasWithLeadingSpaces){
        try {
            // Both aliases are trimmed, then each tag is padded with one space on both sides so
            // the alias matches only as a whole word, even at the start or end of the tag.
            prevAliasWithLeadingSpaces = prevAliasWithLeadingSpaces.trim();
            newAliasWithLeadingSpaces = newAliasWithLeadingSpaces.trim();

            String tagConnected =  " " + etSpeechTagConnected.getText().toString() + " ";
            // For example, old "Boiler", new "Kitchen" and tag "Boiler connected" become " Kitchen
            // connected ", which is trimmed to "Kitchen connected"; a tag containing "Boilers" is
            // not changed.
            tagConnected = tagConnected.replace(" " + prevAliasWithLeadingSpaces + " ", " " + newAliasWithLeadingSpaces + " ");
            etSpeechTagConnected.setText(tagConnected.trim());

            String tagDisconnected =  " " + etSpeechTagDisconnected.getText().toString() + " ";
            tagDisconnected = tagDisconnected.replace(" " + prevAliasWithLeadingSpaces + " ", " " + newAliasWithLeadingSpaces + " ");
            etSpeechTagDisconnected.setText(tagDisconnected.trim());

            String tagChOutOn =  " " + etSpeechTagOutOn.getText().toString() + " ";
            tagChOutOn = tagChOutOn.replace(" " + prevAliasWithLeadingSpaces + " ", " " + newAliasWithLeadingSpaces + " ");
            etSpeechTagOutOn.setText(tagChOutOn.trim());

            String tagChOutOff =  " " + etSpeechTagOutOff.getText().toString() + " ";
            tagChOutOff = tagChOutOff.replace(" " + prevAliasWithLeadingSpaces + " ", " " + newAliasWithLeadingSpaces + " ");
            etSpeechTagOutOff.setText(tagChOutOff.trim());
        } catch (Exception ex){
            // Exceptions are logged and swallowed, so any field after the failing one keeps its
            // previous text.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + ex);
        }
    }

//endregion
}
