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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff300Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffTouchHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.sensors.ModeSensorUiHelper;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SonoffTouchParametersView extends ControllerParametersViewBase {

    private static final String TAG = "1m_cSonoffTouchParametersView";
    /**
     * Prefix put in front of every message this class adds to the shared log writer.
     */
    private static final String TAG_LOG = "cSonoffTouchParametersView ";

    /**
     * Positions in spMode's adapter. On firmware without the thermo mode that adapter holds only
     * the first entry, so POSITION_MODE_THERMO can be chosen only on thermo-capable firmware.
     * getModePositionByModeCode maps the stored mode codes 12 to 15 to THERMO and every other code
     * to STANDARD.
     */
    private static final int POSITION_MODE_STANDARD = 0;
    private static final int POSITION_MODE_THERMO = 1;

    /**
     * Positions in the regulator-mode spinner. getIndexForSpinnerRegulatorMode returns them for a
     * stored mode code and decorRegulatorViewsByMode dispatches on them. The pairs WARM/LIGHT,
     * COLD/DARK, WET/HIGH_PRESSURE and DRY/LOW_PRESSURE each share one decoration routine, and the
     * current sensor type decides which half of the pair applies.
     */
    private static final int POSITION_MODE_REGULATOR_WARM = 0;
    private static final int POSITION_MODE_REGULATOR_COLD = 1;
    private static final int POSITION_MODE_REGULATOR_WET = 2;
    private static final int POSITION_MODE_REGULATOR_DRY = 3;
    private static final int POSITION_MODE_REGULATOR_HIGH_PRESSURE = 4;
    private static final int POSITION_MODE_REGULATOR_LOW_PRESSURE = 5;
    private static final int POSITION_MODE_REGULATOR_LIGHT = 6;
    private static final int POSITION_MODE_REGULATOR_DARK = 7;
    private static final int POSITION_MODE_REGULATOR_CO2 = 8;
    private static final int POSITION_MODE_REGULATOR_DUST = 9;


    private View mainView;
    private Resources r;
    private LayoutInflater layoutInflater;

    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    private CheckBox chbSpeechStatus;

    /**
     * Regulator-mode titles, built once from all values of RelaySonoffTouchHelper.SENSOR_TYPES.
     * The same adapter is attached to each new spRegulatorMode that initSpinnerRegulatorMode binds
     * after the thermo layout is inflated again. The code uses its item positions as the
     * POSITION_MODE_REGULATOR_ constants.
     */
    private ArrayAdapter<String> spArrayAdapterRegulatorMode;

    private Spinner spMode;
    private ArrayAdapter<String> spinnerArrayAdapterModes;
    /**
     * True until spMode's listener has run once. The first callback after the listener is attached
     * skips setDefaultValuesOfParamsByMode, so opening the screen does not overwrite the stored
     * parameters. Every later selection resets the parameters to that mode's defaults.
     */
    private boolean startOnItemSelectedOfSpMode = true;

    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    /**
     * Host for the per-mode sub-layout. showContainerOfMode empties it and inflates a fresh layout
     * each time a mode is shown, so after every mode switch the fields bound for that mode are new
     * view objects.
     */
    private ViewGroup containerOfParamsByMode;

    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    private EditText chInName;
    private EditText chOutName;

    private EditText chInCommandActiveUsualMode;
    private EditText chInCommandInactiveUsualMode;
    private EditText chOutCommandOn;
    private EditText chOutCommandOff;
    private TextView tvChInUsualMode;
    private TextView tvChOutUsualMode;
    /**
     * Chevrons drawn at the end of the collapsible section headers. arrowDown is set after a
     * section collapses and arrowUp after it expands.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;

    private EditText etSpeechTagOutOn;
    private EditText etSpeechTagOutOff;
    private EditText etSpeechTagInButtonOn;
    private EditText etSpeechTagInButtonOff;

    // parameters of channels of Regulator
    private int prevVisualMode = Integer.MIN_VALUE;

    private TextView tvRegulatorChOut;
    private EditText etRegulatorMinValue;
    private EditText etRegulatorMaxValue;
    private EditText etRegulatorChOutName;
    private EditText etRegulatorChOutDelayOff;
    private EditText etRegulatorLevelComfort;
    private EditText etRegulatorDeviationNegative;
    private EditText etRegulatorDeviationPositive;
    private Spinner spRegulatorInitValue;
    private Spinner spRegulatorMode;
    private Spinner spRegulatorSensorType;
    private EditText etSpeechTagOutOnRegulator;
    private EditText etSpeechTagOutOffRegulator;

    /**
     * Current controller alias. It starts as controller.getAlias() and onControllerAliasChanged
     * replaces it. The channel-name watchers search speech tags for it to find where a newly typed
     * channel name should be inserted.
     */
    private String controllerAlias;
    /**
     * Localized words appended after the alias and channel name when a speech tag has no stored
     * value of its own.
     */
    private String speechTagOn;
    private String speechTagOff;
    private String speechTagButPressed;
    private String speechTagButUnpressed;

    /**
     * Titles for the two delay fields. The type spinner listener shows the impulse pair for any
     * position other than 1 and the trigger pair for position 1.
     */
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    /**
     * Set once in the constructor from the firmware version. When true, the standard delay editors
     * accept decimals and zero, stored values are shown divided by 10 and read back multiplied by
     * 10. When false, they take whole numbers through a watcher that rejects zero, and an empty or
     * zero entry is read back as 1.
     */
    private boolean canUseDecimalTimeoutAndZeroTimeout;
    private Spinner chOutType;

    private Spinner chOutInitValue;
    private EditText chOutDelayOn;
    private EditText chOutDelayOff;

    // -128 means that no sensor type is selected yet
    private byte prevSelectedSensorType = -128;


    public SonoffTouchParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, Activity parentActivity) {
        super(context, inflater, parentViewGroup, controller, parentActivity);


        layoutInflater = inflater;

        // некоторые Sonoff Touch могут иметь таймаут ВКЛ и ВЫКЛ = 0, в тоже время ряд прошивок позволяет иметь десятичные части в таймаутах
        canUseDecimalTimeoutAndZeroTimeout = RelaySonoff300Helper.canUseDecimalTimeout(controller.getFirmwareVersion());

        // canUseDecimalTimeoutAndZeroTimeout must be known before initViews runs, because the
        // delay editors take their input type, watcher and scaling from it. initObjects also has
        // to run before initViews, since binding the views uses its strings, adapters, drawables
        // and controllerAlias.
        initObjects();
        initViews();
    }

    private void initObjects() {
        r = getContext().getResources();

        initDelayOnOffTitleStrings();

        initSpinnerAdapterModes();
        initSpinnerAdapterType();
        initSpinnerAdapterRegulatorMode();

        initSpinnerAdapterInitValue();

        initArrowsDrawables();
        initSpeechTagsDefaultValues();

        controllerAlias = controller.getAlias();
    }

    private void initDelayOnOffTitleStrings() {
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);
        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    private void initSpinnerAdapterModes() {
        // Firmware without the thermo mode gets only the standard mode in the list.
        ArrayList<String> strings = FirmwareHelper.isFirmwareSonoffTouchWithModeThermo(controller.getFirmwareVersion())
                ? new ArrayList<>(Arrays.asList(r.getStringArray(R.array.sonoff_touch_modes)))
                : new ArrayList<>(Arrays.asList(r.getStringArray(R.array.sonoff_touch_modes)).subList(0, POSITION_MODE_STANDARD + 1));
        // When the firmware lacks the thermo mode, subList(0, POSITION_MODE_STANDARD + 1) keeps
        // exactly one entry, so the spinner can only show position 0. getIndexForSpinnerMode
        // returns 0 on such firmware, which keeps the two consistent.
        spinnerArrayAdapterModes = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, strings);
        spinnerArrayAdapterModes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterType() {
        // The rest of the class relies on these positions: the type spinner listener and
        // getTypeValueBySpinnerValue treat position 1 as trigger and position 0 as impulse.
        ArrayList<String> strings = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_type_impulse)));
        spinnerArrayAdapterTypes = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, strings);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue() {
        // ControllersParametersHelper.getPositionByInitValue turns the stored value of parameter 4
        // into a position here, and getInitValueByPosition turns a position back into that value.
        ArrayList<String> strings = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_init_values_on_off)));
        spinnerArrayAdapterInitValues = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, strings);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterRegulatorMode() {
        // ModeSensorHelper supplies the titles for the sensor types this relay knows.
        // getIndexForSpinnerRegulatorMode returns the POSITION_MODE_REGULATOR_ constants as
        // positions in this adapter, and decorRegulatorViewsByMode reads them the same way.
        ArrayList<String> modesStr = ModeSensorHelper.getTitlesOfModesBySensorsTypes(RelaySonoffTouchHelper.SENSOR_TYPES.values());
        spArrayAdapterRegulatorMode = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, modesStr);
        spArrayAdapterRegulatorMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        // Vector chevrons loaded through VectorDrawableCompat with the application resources.
        // Every collapsible header in both mode layouts reuses the same two drawable objects.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues() {
        speechTagOn = r.getString(R.string.speech_tag_on);
        speechTagOff = r.getString(R.string.speech_tag_off);
        speechTagButPressed = r.getString(R.string.speech_tag_but_pressed);
        speechTagButUnpressed = r.getString(R.string.speech_tag_but_unpressed);
    }

    private void initViews() {
        mainView = inflater.inflate(R.layout.controller_parameters_view_sonoff_touch, parentViewGroup, false);
        addView(mainView);

        // Order matters here. The mode container must exist before showParamsByMode fills it, and
        // spMode must be bound before showParamsByMode asks getModePosition for the mode. The
        // speech checkbox is bound later, which is why initViewsByMode has to cope with
        // chbSpeechStatus still being null on this first pass.
        initContainersOfModes();
        // With hardware parameters disabled, the internet, Modbus and scenario rows are hidden and
        // spMode is never bound. getModePosition then falls back to the mode stored in the
        // controller parameters, and the checkbox fields stay unset.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        }
        else {
            initSpinnerMode();
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
        }
        showParamsByMode();

        // setVisibilityForAllSpeechElements, which this call reaches, looks up speech containers
        // inside the sub-layout that showParamsByMode has just inflated.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // Applies the app font to the whole inflated tree, including the first mode sub-layout.
        // Sub-layouts inflated later get their fonts in initViewsByMode.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Used once at startup to show the current mode. Later mode switches go through spMode's
     * listener, which makes the same two calls.
     */
    private void showParamsByMode() {
        int modePosition = getModePosition();
        showContainerOfMode(modePosition);
        initViewsByMode(modePosition);
    }

    /**
     * The spinner takes precedence when it is bound; otherwise the stored mode decides. Example:
     * with hardware params disabled and a stored mode code of 14, getModePositionByModeCode
     * returns POSITION_MODE_THERMO.
     */
    private int getModePosition() {
        if (!hardwareParamsDisable && spMode != null) {
            return spMode.getSelectedItemPosition();
        }
        return getModePositionByModeCode(getModeCodeByControllerParam());
    }

    /**
     * Returns -1 when the controller has no mode parameter, and getModePositionByModeCode maps -1
     * to the standard position. Otherwise the relay helper extracts the mode code from the raw
     * parameter value.
     */
    private int getModeCodeByControllerParam() {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (modeParam == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getModeCodeByControllerParam() RETURN -1, modeParam == NULL");
            return -1;
        }

        return RelaySonoffTouchHelper.getInstance().getModeCode(modeParam.getValue());
    }

    /**
     * Binds the fields of the sub-layout just inflated for modePosition; any other position binds
     * nothing. Speech visibility is applied again at the end, because the containers in the new
     * sub-layout have not yet been set to match the checkbox.
     */
    private void initViewsByMode(int modePosition) {
        switch (modePosition) {
            case POSITION_MODE_STANDARD:
                initViews_Standard();
                break;
            case POSITION_MODE_THERMO:
                initViewsFor_Thermo();
                break;
        }

        // fonts of the layout inflated for the mode
        FontHelper.replaceFonts(AppCore.getContext(), containerOfParamsByMode);

        // chbSpeechStatus is still null during the first call from initViews, which binds it
        // afterwards and applies the visibility itself.
        if (chbSpeechStatus != null) {
            int visibility = chbSpeechStatus.isChecked() ? View.VISIBLE : View.GONE;
            setVisibilityForAllSpeechElements(visibility);
        }
    }

    /**
     * The channel names are bound before the speech tags, because the default tags built by
     * initEditTextSpeechTagOutOn and the three similar methods read those names through getOutName
     * and getInName.
     */
    private void initViews_Standard() {
        initEditTextDelayOnChOut();
        initEditTextDelayOffChOut();
        initSpinnerTypeChOut();
        initSpinnerInitValueChOut();

        initEditTextOutName();
        initEditTextInName();

        initCommandsViews();

        initLlChOutUsualMode();
        initLlChInUsualMode();

        initEditTextSpeechTagOutOn();
        initEditTextSpeechTagOutOff();
        initEditTextSpeechTagInButtonOn();
        initEditTextSpeechTagInButtonOff();
    }

    /**
     * Speech tags and the min/max value fields are bound in every case. The other regulator
     * controls are bound only when hardware parameters are enabled. initSpinnerRegulatorMode must
     * run before getVisualModeOfRegulator, which reads that spinner's position.
     */
    private void initViewsFor_Thermo() {
        initEditTextSpeechTagOutOnRegulator();
        initEditTextSpeechTagOutOffRegulator();

        initEditTextMinValueChOut();
        initEditTextMaxValueChOut();

        if (hardwareParamsDisable) {
            // Without the regulator mode spinner, min/max are saved in the stored mode.
            ControllersParameter storedModeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
            if (storedModeParam != null) {
                // The min/max watchers and getMinValue/getMaxValue validate and convert with
                // prevVisualMode. No regulator spinner will set it in this branch, so it is
                // derived here from the raw stored mode value.
                prevVisualMode = ModeSensorHelper.getVisualModeByParamValue(storedModeParam.getValue());
            }
            // The regulator section is hidden. The speech tags and min/max fields bound above can
            // still be read by getAllUiParameters_Thermo.
            mainView.findViewById(R.id.params_relay_temp_hum_container).setVisibility(View.GONE);
            return;
        }

        initLlRegulatorChOut();
        initSpinnerRegulatorMode();

        // Visual mode for the position now set in spRegulatorMode. It decides which sensor types
        // the sensor-type spinner offers.
        int visualModeCodeByNumber = getVisualModeOfRegulator();
        initSpinnerRegulatorSensorType(visualModeCodeByNumber);
        initButSensorTypeInfo();

        initEditTextRegulatorLevelComfortChOut();
        initEditTextRegulatorDeviationNegativeChOut();
        initEditTextRegulatorDeviationPositiveChOut();

        initEditTextRegulatorDelayOffChOut();
        initSpinnerInitValueChOut_Regulator();
        initEditTextChOutName_Regulator();
    }

    /**
     * Parameter -101 is the key under which getSpeechTagsOfChannelsRegulator writes this tag back.
     * A stored title of exactly five spaces counts as no tag, and then the default is the alias
     * plus the localized on word, without a channel name. An empty result is replaced by a single
     * space.
     */
    private void initEditTextSpeechTagOutOnRegulator() {
        etSpeechTagOutOnRegulator = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_temp_hum);
        ControllersParameter speechTagParameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String tagForOn = controller.getAlias() + " " + speechTagOn;
        if (speechTagParameter != null && !speechTagParameter.getTitle().equals("     ")) {
            tagForOn = speechTagParameter.getTitle();
        }
        if (tagForOn.equals("")) {
            tagForOn = " ";
        }
        etSpeechTagOutOnRegulator.setText(tagForOn);
        etSpeechTagOutOnRegulator.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Same rules as the regulator on tag, using parameter -102 and the localized off word.
     */
    private void initEditTextSpeechTagOutOffRegulator() {
        etSpeechTagOutOffRegulator = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_temp_hum);
        ControllersParameter speechTagParameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String tagForOff = controller.getAlias() + " " + speechTagOff;
        if (speechTagParameter != null && !speechTagParameter.getTitle().equals("     ")) {
            tagForOff = speechTagParameter.getTitle();
        }
        if (tagForOff.equals("")) {
            tagForOff = " ";
        }
        etSpeechTagOutOffRegulator.setText(tagForOff);
        etSpeechTagOutOffRegulator.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Clicking the header toggles the output section. A visible section is hidden and gets
     * arrowDown; a section in any other state is shown and gets arrowUp. The header starts with
     * arrowDown.
     */
    private void initLlRegulatorChOut() {
        tvRegulatorChOut = findViewById(R.id.tv_relay_temp_hum_param_out_container);
        tvRegulatorChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvRegulatorChOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (findViewById(R.id.ll_relay_temp_hum_param_out_container).getVisibility() ==  View.VISIBLE) {
                    tvRegulatorChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_temp_hum_param_out_container).setVisibility(View.GONE);
                }
                else {
                    tvRegulatorChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_temp_hum_param_out_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Selects the regulator position derived from the stored mode parameter and clamps an
     * out-of-range index to 0. If that parameter is missing, the spinner is left without an
     * adapter and without a listener.
     */
    private void initSpinnerRegulatorMode() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_temp_hum_relay_mode_container).setVisibility(View.GONE);
            return;
        }

        spRegulatorMode = mainView.findViewById(R.id.params_relay_temp_hum_relay_mode);
        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, params);
        if (modeParam == null) {
            return;
        }

        int position = getIndexForSpinnerRegulatorMode(modeParam.getValue());
        position = position < spArrayAdapterRegulatorMode.getCount() ? position : 0;
        initSpinner(spRegulatorMode, spArrayAdapterRegulatorMode, position);
        spRegulatorMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                VibrateHelper.vibrateIfNecessary();
                // The visual mode is recomputed for the new position, and the sensor-type spinner
                // is rebuilt so that it lists only the types that fit this mode.
                int visualModeCode = getVisualModeOfRegulator();
                initSpinnerRegulatorSensorType(visualModeCode);

                // prevVisualMode is updated before the defaults are written. The setText calls run
                // the field watchers, which validate against prevVisualMode, so with the old mode
                // still set the new defaults could be rejected and replaced by the previous text.
                if (needSetDefaultValuesOfParamsRegulator(visualModeCode)) {
                    prevVisualMode = visualModeCode;
                    initDefaultValuesOfParamsRegulator(visualModeCode);
                }
                decorRegulatorViewsByMode(position);
                // Set on every selection. As a result, the first selection after binding only
                // records the mode, because needSetDefaultValuesOfParamsRegulator returns false
                // while prevVisualMode still holds Integer.MIN_VALUE.
                prevVisualMode = visualModeCode;
                spRegulatorMode.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Uses the type the user last picked. Until one has been recorded (the field is still -128),
     * the type is derived from the raw mode parameter value.
     */
    private byte getCurrentSensorType(int modeCode) {
        if (prevSelectedSensorType == -128) {
            return ModeSensorHelper.getSensorTypeByValueOfModeParam(modeCode);
        }

        return prevSelectedSensorType;
    }

    /**
     * Converts the spinner position into a visual mode through ModeSensorHelper, using this
     * relay's sensor types. The numbering of visual modes is listed above setDefaultValue_Comfort.
     */
    private int getVisualModeOfRegulator() {
        int regulatorModeNumber = spRegulatorMode.getSelectedItemPosition();
        ArrayList<Byte> sensorTypes = getSensorsTypes(); // for sonoff
        return ModeSensorHelper.getVisualModeCodeByNumber(regulatorModeNumber, sensorTypes);
    }

    private ArrayList<Byte> getSensorsTypes() {
        return new ArrayList<>(RelaySonoffTouchHelper.SENSOR_TYPES.values());
    }

    /**
     * The relay helper extracts the mode code. For codes 12 to 15 the current sensor type then
     * picks the position. Example: code 13 with a luminosity type returns
     * POSITION_MODE_REGULATOR_DARK (7), while code 10 returns WET whatever the type. A code, or a
     * code and type combination, that no branch matches falls back to WARM (0).
     */
    private int getIndexForSpinnerRegulatorMode(int modeParamCode) {
        switch (RelaySonoffTouchHelper.getInstance().getModeCode(modeParamCode)) {
            case 12:
                byte sensorType = getCurrentSensorType(modeParamCode);
                if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType)) {return POSITION_MODE_REGULATOR_WARM;}
                if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorType)) {return POSITION_MODE_REGULATOR_LIGHT;}
                if (ModeSensorHelper.isSensorTypeOfCO2(sensorType)) {return POSITION_MODE_REGULATOR_CO2;}
                if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {return POSITION_MODE_REGULATOR_DUST;}
                break;

            case 13:
                sensorType = getCurrentSensorType(modeParamCode);
                if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType)) {return POSITION_MODE_REGULATOR_COLD;}
                if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorType)) {return POSITION_MODE_REGULATOR_DARK;}
                break;

            case 10: return POSITION_MODE_REGULATOR_WET;
            case 11: return POSITION_MODE_REGULATOR_DRY;

            case 14:
                sensorType = getCurrentSensorType(modeParamCode);
                if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorType)) {return POSITION_MODE_REGULATOR_WARM;}
                if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorType)) {return POSITION_MODE_REGULATOR_WET;}
                if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorType)) {return POSITION_MODE_REGULATOR_HIGH_PRESSURE;}
                break;

            case 15:
                sensorType = getCurrentSensorType(modeParamCode);
                if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorType)) {return POSITION_MODE_REGULATOR_COLD;}
                if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorType)) {return POSITION_MODE_REGULATOR_DRY;}
                if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorType)) {return POSITION_MODE_REGULATOR_LOW_PRESSURE;}
                break;
        }

        return POSITION_MODE_REGULATOR_WARM;
    }

    /**
     * Any exception thrown by the decoration helpers is logged here instead of leaving the
     * selection listener.
     */
    private void decorRegulatorViewsByMode(int regulatorModePosition) {
        try {
            switch (regulatorModePosition) {
                case POSITION_MODE_REGULATOR_WARM:
                case POSITION_MODE_REGULATOR_LIGHT:
                    decorViewsWarmOrLightMode();
                    break;
                case POSITION_MODE_REGULATOR_COLD:
                case POSITION_MODE_REGULATOR_DARK:
                    decorViewsColdOrDarkMode();
                    break;
                case POSITION_MODE_REGULATOR_WET:
                case POSITION_MODE_REGULATOR_HIGH_PRESSURE:
                    decorViewsWetOrHightPressureMode();
                    break;
                case POSITION_MODE_REGULATOR_DRY:
                case POSITION_MODE_REGULATOR_LOW_PRESSURE:
                    decorViewsDryOrLowPressureMode();
                    break;
                case POSITION_MODE_REGULATOR_CO2:
                    decorViewsCO2Mode();
                    break;
                case POSITION_MODE_REGULATOR_DUST:
                    decorViewsDustMode();
                    break;
            }
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decorRegulatorViewsByMode() Exception = " + e);
        }
    }

    /**
     * For WARM and LIGHT the position alone does not say which family applies;
     * prevSelectedSensorType decides. A temperature type gives the temperature title and unit, and
     * any other type gives the luminosity ones.
     */
    private void decorViewsWarmOrLightMode() {
        String outContainerTitle = ModeSensorHelper.isSensorTypeOfTemperature_AnySensorIndex(prevSelectedSensorType)
                ? r.getString(R.string.controllers_channel_temperature)
                : r.getString(R.string.controllers_channel_luminosity);
        setOutChContainerTitle(outContainerTitle);
        setMeasureForParamTitles(ModeSensorHelper.isSensorTypeOfTemperature_AnySensorIndex(prevSelectedSensorType)
                ? ModeSensorHelper.MEA_TEMPERATURE
                : ModeSensorHelper.MEA_LUMINOSITY);
    }

    /**
     * Makes the same temperature-or-luminosity choice as decorViewsWarmOrLightMode, for the COLD
     * and DARK positions.
     */
    private void decorViewsColdOrDarkMode() {
        String outContainerTitle = ModeSensorHelper.isSensorTypeOfTemperature_AnySensorIndex(prevSelectedSensorType)
                ? r.getString(R.string.controllers_channel_temperature)
                : r.getString(R.string.controllers_channel_luminosity);
        setOutChContainerTitle(outContainerTitle);
        setMeasureForParamTitles(ModeSensorHelper.isSensorTypeOfTemperature_AnySensorIndex(prevSelectedSensorType)
                ? ModeSensorHelper.MEA_TEMPERATURE
                : ModeSensorHelper.MEA_LUMINOSITY);
    }

    /**
     * A humidity type gives the humidity title and unit; any other type gives the pressure ones.
     * decorViewsDryOrLowPressureMode below makes the same choice.
     */
    private void decorViewsWetOrHightPressureMode() {
        String outContainerTitle = ModeSensorHelper.isSensorTypeOfHumidity_AnyChannelIndex(prevSelectedSensorType)
                ? r.getString(R.string.controllers_channel_humidity)
                : r.getString(R.string.controllers_channel_pressure);
        setOutChContainerTitle(outContainerTitle);
        setMeasureForParamTitles(ModeSensorHelper.isSensorTypeOfHumidity_AnyChannelIndex(prevSelectedSensorType)
                ? ModeSensorHelper.MEA_HUMIDITY
                : ModeSensorHelper.MEA_PRESSURE);
    }

    private void decorViewsDryOrLowPressureMode() {
        String outContainerTitle = ModeSensorHelper.isSensorTypeOfHumidity_AnyChannelIndex(prevSelectedSensorType)
                ? r.getString(R.string.controllers_channel_humidity)
                : r.getString(R.string.controllers_channel_pressure);
        setOutChContainerTitle(outContainerTitle);
        setMeasureForParamTitles(ModeSensorHelper.isSensorTypeOfHumidity_AnyChannelIndex(prevSelectedSensorType)
                ? ModeSensorHelper.MEA_HUMIDITY
                : ModeSensorHelper.MEA_PRESSURE);
    }

    private void decorViewsCO2Mode() {
        setOutChContainerTitle(r.getString(R.string.controllers_channel_co2));
        setMeasureForParamTitles(ModeSensorHelper.MEA_CO2);
    }

    /**
     * Passing an empty unit makes setMeasureForParamTitles leave the titles without a suffix.
     */
    private void decorViewsDustMode() {
        setOutChContainerTitle(r.getString(R.string.controllers_channel_dust_aqi));
        setMeasureForParamTitles("");
    }

    private void setOutChContainerTitle(String title) {
        tvRegulatorChOut.setText(title);
    }

    /**
     * Example: with unit text U, the comfort title becomes its base text followed by ", U". With
     * an empty unit the base titles are used unchanged. The title views are looked up in mainView
     * on every call, so they always belong to the sub-layout currently shown.
     */
    private void setMeasureForParamTitles(String measureName) {
        String withMeasureName = "";
        if (!measureName.equals("")) {
            withMeasureName = ", " + measureName;
        }

        // показать единицу измерений рядом с заголовками всех параметров, зависящих от типа сенсора
        String comfortTitle = AppCore.getContext().getString(R.string.param_title_comfort_level) + withMeasureName;
        ((TextView)mainView.findViewById(R.id.tv_params_relay_temp_hum_level_comfort_title)).setText(comfortTitle);

        String deviationNegativeTitle = AppCore.getContext().getString(R.string.param_title_deviation_minus) + withMeasureName;
        ((TextView)mainView.findViewById(R.id.tv_params_relay_temp_hum_deviation_negative_title)).setText(deviationNegativeTitle);

        String deviationPositiveTitle = AppCore.getContext().getString(R.string.param_title_deviation_plus) + withMeasureName;
        ((TextView)mainView.findViewById(R.id.tv_params_relay_temp_hum_deviation_positive_title)).setText(deviationPositiveTitle);

        String minValueTitle = AppCore.getContext().getString(R.string.param_title_min_value) + withMeasureName;
        ((TextView)mainView.findViewById(R.id.tv_params_relay_temp_hum_min_value_title)).setText(minValueTitle);

        String maxValueTitle = AppCore.getContext().getString(R.string.param_title_max_value) + withMeasureName;
        ((TextView)mainView.findViewById(R.id.tv_params_relay_temp_hum_max_value_title)).setText(maxValueTitle);

    }

    /**
     * Each setter picks a raw model value for the visual mode and converts it to display text
     * through ModeSensorHelper. Modes outside 0 to 9 get fixed strings.
     */
    private void initDefaultValuesOfParamsRegulator(int visualModeOfRegulator) {
        setDefaultValue_Comfort(visualModeOfRegulator);
        setDefaultValue_DeviationNegative(visualModeOfRegulator);
        setDefaultValue_DeviationPositive(visualModeOfRegulator);
        setDefaultValue_MinComfortValueForDisplay(visualModeOfRegulator);
        setDefaultValue_MaxComfortValueForDisplay(visualModeOfRegulator);
    }

    /**
     * The current values are kept when there is no previous mode yet (Integer.MIN_VALUE), or when
     * the old and new modes both fall in the temperature, humidity or pressure group. Any other
     * change returns true, and the comfort, deviation and min/max fields are reset.
     */
    private boolean needSetDefaultValuesOfParamsRegulator(int visualModeOfRegulator) {
        if (prevVisualMode == Integer.MIN_VALUE) {
            return false;
        }

        if (ModeSensorHelper.isVisualModeTemperature(prevVisualMode) && ModeSensorHelper.isVisualModeTemperature(visualModeOfRegulator)) {
            return false;
        }
        if (ModeSensorHelper.isVisualModeHumidity(prevVisualMode) && ModeSensorHelper.isVisualModeHumidity(visualModeOfRegulator)) {
            return false;
        }
        if (ModeSensorHelper.isVisualModePressure(prevVisualMode) && ModeSensorHelper.isVisualModePressure(visualModeOfRegulator)) {
            return false;
        }

        return true;
    }

    // visual modes: 0, 1 - temperature; 2, 3 - humidity; 4, 5 - pressure; 6, 7 - luminosity; 8 - CO2; 9 - dust
    private void setDefaultValue_Comfort(int visualModeOfRegulator) {
        // The numbers passed below are raw model values, and each convert*ForUi helper turns them
        // into display text for its unit. An unknown mode shows "0.0".
        String comfortDefaultStr;
        switch (visualModeOfRegulator) {
            case 0:
            case 1:
                comfortDefaultStr = ModeSensorHelper.convertTemperatureForUi(220);
                break;
            case 2:
            case 3:
                comfortDefaultStr = ModeSensorHelper.convertHumidityForUi(500);
                break;
            case 4:
            case 5:
                comfortDefaultStr = ModeSensorHelper.convertPressureForUi(10133);
                break;
            case 6:
            case 7:
                comfortDefaultStr = ModeSensorHelper.convertLuminosityForUi(500);
                break;
            case 8:
                comfortDefaultStr = ModeSensorHelper.convertCO2ForUi(900);
                break;
            case 9:
                comfortDefaultStr = ModeSensorHelper.convertDustForUi(50);
                break;
            default:
                comfortDefaultStr = "0.0";
                break;
        }

        etRegulatorLevelComfort.setText(comfortDefaultStr);
    }

    /**
     * Follows the same per-mode layout as setDefaultValue_Comfort, with the raw values used for
     * the negative deviation. Both pressure modes use 67.
     */
    private void setDefaultValue_DeviationNegative(int visualModeOfRegulator) {
        String str;
        switch (visualModeOfRegulator) {
            case 0:
            case 1:
                str = ModeSensorHelper.convertTemperatureForUi(20);
                break;
            case 2:
            case 3:
                str = ModeSensorHelper.convertHumidityForUi(50);
                break;
            case 4:
            case 5:
                str = ModeSensorHelper.convertPressureForUi(67);
                break;
            case 6:
            case 7:
                str = ModeSensorHelper.convertLuminosityForUi(100);
                break;
            case 8:
                str = ModeSensorHelper.convertCO2ForUi(100);
                break;
            case 9:
                str = ModeSensorHelper.convertDustForUi(10);
                break;
            default:
                str = "0.0";
                break;
        }

        etRegulatorDeviationNegative.setText(str);
    }

    /**
     * Uses the same table as setDefaultValue_DeviationNegative, so both deviations start equal for
     * every mode.
     */
    private void setDefaultValue_DeviationPositive(int visualModeOfRegulator) {
        String str;
        switch (visualModeOfRegulator) {
            case 0:
            case 1:
                str = ModeSensorHelper.convertTemperatureForUi(20);
                break;
            case 2:
            case 3:
                str = ModeSensorHelper.convertHumidityForUi(50);
                break;
            case 4:
            case 5:
                str = ModeSensorHelper.convertPressureForUi(67);
                break;
            case 6:
            case 7:
                str = ModeSensorHelper.convertLuminosityForUi(100);
                break;
            case 8:
                str = ModeSensorHelper.convertCO2ForUi(100);
                break;
            case 9:
                str = ModeSensorHelper.convertDustForUi(10);
                break;
            default:
                str = "0.0";
                break;
        }

        etRegulatorDeviationPositive.setText(str);
    }

    /**
     * Default lower bound for display in each mode. Pressure is the only group whose default
     * minimum is not 0.
     */
    private void setDefaultValue_MinComfortValueForDisplay(int visualModeOfRegulator) {
        String str;
        switch (visualModeOfRegulator) {
            case 0:
            case 1:
                str = ModeSensorHelper.convertTemperatureForUi(0);
                break;
            case 2:
            case 3:
                str = ModeSensorHelper.convertHumidityForUi(0);
                break;
            case 4:
            case 5:
                str = ModeSensorHelper.convertPressureForUi(9000);
                break;
            case 6:
            case 7:
                str = ModeSensorHelper.convertLuminosityForUi(0);
                break;
            case 8:
                str = ModeSensorHelper.convertCO2ForUi(0);
                break;
            case 9:
                str = ModeSensorHelper.convertDustForUi(0);
                break;
            default:
                str = "0.0";
                break;
        }

        etRegulatorMinValue.setText(str);
    }

    /**
     * Default upper bound for display in each mode. An unknown mode shows "100.0" here instead of
     * the "0.0" the other setters use.
     */
    private void setDefaultValue_MaxComfortValueForDisplay(int visualModeOfRegulator) {
        String str;
        switch (visualModeOfRegulator) {
            case 0:
            case 1:
                str = ModeSensorHelper.convertTemperatureForUi(1000);
                break;
            case 2:
            case 3:
                str = ModeSensorHelper.convertHumidityForUi(1000);
                break;
            case 4:
            case 5:
                str = ModeSensorHelper.convertPressureForUi(10800);
                break;
            case 6:
            case 7:
                str = ModeSensorHelper.convertLuminosityForUi(10000);
                break;
            case 8:
                str = ModeSensorHelper.convertCO2ForUi(2000);
                break;
            case 9:
                str = ModeSensorHelper.convertDustForUi(500);
                break;
            default:
                str = "100.0";
                break;
        }

        etRegulatorMaxValue.setText(str);
    }

    /**
     * Called again each time the regulator mode changes. The remembered type is kept if it still
     * fits the visual mode; otherwise, or if none is remembered, it is reset to the type encoded
     * in the stored mode parameter. The spinner is disabled when the adapter offers only one type.
     * Nothing is bound when the mode parameter is missing.
     */
    private void initSpinnerRegulatorSensorType(int visualModeCode) {
        spRegulatorSensorType = mainView.findViewById(R.id.params_relay_temp_hum_sensor_type);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, params);
        if (modeParam == null) {
            return;
        }

        int position = 0;
        if (prevSelectedSensorType == -128 ||
                !ModeSensorHelper.isSensorTypeCorrespondVisualMode(prevSelectedSensorType, visualModeCode)) {
            prevSelectedSensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParam.getValue());
        }
        ArrayAdapter<String> adapter = getAdapterForSensorTypeByVisualMode(visualModeCode);
        position = getIndexOfSensorType(prevSelectedSensorType, visualModeCode, adapter);
        // An index that is not inside the new adapter is clamped to 0, and initSpinner clamps it
        // again.
        position = position < adapter.getCount() ? position : 0;
        initSpinner(spRegulatorSensorType, adapter, position);
        spRegulatorSensorType.setEnabled(adapter.getCount() > 1);

        spRegulatorSensorType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                VibrateHelper.vibrateIfNecessary();
                spRegulatorSensorType.requestFocus();
                // Records the choice so that later mode switches, the decoration helpers and
                // getCurrentSensorType all use it.
                prevSelectedSensorType = getSelectedSensorTypeFromSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private int getIndexOfSensorType(byte sensorTypeCode, int visualModeCode, ArrayAdapter<String> adapter) {
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(sensorTypeCode, visualModeCode, RelaySonoffTouchHelper.SENSOR_TYPES, adapter);
    }


    private ArrayAdapter<String> getAdapterForSensorTypeByVisualMode(int visualModeCode) {
        // The adapter is built for the visual mode from this relay's sensor types, with the
        // energy-monitor flag taken from isEnergyMonitorUsed.
        return ModeSensorUiHelper.getAdapterForSensorTypeByVisualMode(visualModeCode, RelaySonoffTouchHelper.SENSOR_TYPES, isEnergyMonitorUsed());
    }

    private void initButSensorTypeInfo() {
        mainView.findViewById(R.id.but_params_relay_temp_hum_sensor_type_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpInfoOfSensorType();
            }
        });
    }

    /**
     * The help text depends on the type currently selected in the spinner (or the fallback from
     * getSelectedSensorTypeFromSpinner) and on the controller type.
     */
    private void showHelpInfoOfSensorType() {
        showHelpInfo(ModeSensorHelper.getHelpInfoOfSensorType(getSelectedSensorTypeFromSpinner(), controller.getType()));
    }

    /**
     * Parameter 7 is the key that getParameters_Thermo fills from this field. With hardware params
     * disabled, only the row is hidden and the field is not bound.
     */
    private void initEditTextRegulatorLevelComfortChOut() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_temp_hum_level_comfort_container).setVisibility(View.GONE);
            return;
        }

        etRegulatorLevelComfort = mainView.findViewById(R.id.params_relay_temp_hum_level_comfort);
        initEditTextOfParamByVisualModeOfControllerRegulator(etRegulatorLevelComfort, 7);

        etRegulatorLevelComfort.addTextChangedListener(createTextWatcherForMinMaxValue());
    }

    /**
     * Parameter 6 is the key that getParameters_Thermo fills from this field. The deviation
     * watcher validates every edit against prevVisualMode.
     */
    private void initEditTextRegulatorDeviationNegativeChOut() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_temp_hum_deviation_negative_container).setVisibility(View.GONE);
            return;
        }

        etRegulatorDeviationNegative = mainView.findViewById(R.id.params_relay_temp_hum_deviation_negative);
        initEditTextOfParamByVisualModeOfControllerRegulator(etRegulatorDeviationNegative, 6);

        etRegulatorDeviationNegative.addTextChangedListener(createTextWatcherForDeviations());
    }

    /**
     * Parameter 5 is the key that getParameters_Thermo fills from this field. It uses the same
     * watcher as the negative deviation.
     */
    private void initEditTextRegulatorDeviationPositiveChOut() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_temp_hum_deviation_positive_container).setVisibility(View.GONE);
            return;
        }

        etRegulatorDeviationPositive = mainView.findViewById(R.id.params_relay_temp_hum_deviation_positive);
        initEditTextOfParamByVisualModeOfControllerRegulator(etRegulatorDeviationPositive, 5);

        etRegulatorDeviationPositive.addTextChangedListener(createTextWatcherForDeviations());
    }

    /**
     * Min and max are stored under -31 and -32. getAllUiParameters_Thermo converts the text back
     * to model values and returns them under the same keys. Both fields are bound even when
     * hardware params are disabled.
     */
    private void initEditTextMinValueChOut() {
        etRegulatorMinValue = mainView.findViewById(R.id.params_relay_temp_hum_min_value);
        initEditTextOfParamByVisualModeOfControllerRegulator(etRegulatorMinValue, -31);

        etRegulatorMinValue.addTextChangedListener(createTextWatcherForMinMaxValue());
    }

    private void initEditTextMaxValueChOut() {
        etRegulatorMaxValue = mainView.findViewById(R.id.params_relay_temp_hum_max_value);
        initEditTextOfParamByVisualModeOfControllerRegulator(etRegulatorMaxValue, -32);

        etRegulatorMaxValue.addTextChangedListener(createTextWatcherForMinMaxValue());
    }

    /**
     * Undoes any edit that fails ModeSensorHelper's value and format checks for the current visual
     * mode. previousText holds the last accepted text. An empty field is accepted and clears it; a
     * lone "0" clears it first, so a rejected "0" falls back to an empty field. A rejected edit is
     * replaced by previousText, and that replace fires the watcher again with the restored text.
     */
    private TextWatcher createTextWatcherForMinMaxValue() {
        return new LoadedValueTextWatcher() {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                if (editable.toString().equals("0")) {
                    previousText = "";
                }

                boolean isCorrect = ModeSensorHelper.isValueCorrect(prevVisualMode, editable.toString())
                        && ModeSensorHelper.isCorrectFormatOfValue(prevVisualMode, editable.toString());
                if (isCorrect) {
                    previousText = editable.toString().substring(0, editable.length());
                } else {
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };
    }

    /**
     * Falls back to the localized output name when channel 0 is missing or has an empty name. Any
     * exception is logged and leaves the field as it was.
     */
    private void initEditTextChOutName_Regulator() {
        try {
            etRegulatorChOutName = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_name_temp_hum);
            Channel channel = controller.getChannel(0);
            String chOutName = channel == null || channel.getName().equals("") ? AppCore.getContext().getString(R.string.controllers_channel_out) : channel.getName();
            etRegulatorChOutName.setText(chOutName);
            etRegulatorChOutName.setOnFocusChangeListener(etFocusChangeListener);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextChOutName_Regulator() Exception = " + e);
        }
    }

    /**
     * Parameter 3 is shown divided by 10 (a stored 37 shows as "3.7") and uses the watcher that
     * allows zero and decimals. getOutDelayOffValueOfRegulator reads it back through
     * getValueOfTimeEditTextItem.
     */
    private void initEditTextRegulatorDelayOffChOut() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_temp_hum_delay_off_container).setVisibility(View.GONE);
            return;
        }

        etRegulatorChOutDelayOff = mainView.findViewById(R.id.params_relay_temp_hum_delay_off);
        initEditTextOfParamWithDividedAtTenValue(etRegulatorChOutDelayOff, 3);

        etRegulatorChOutDelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Uses parameter 4, the same key that getParameters_Thermo fills from
     * getOutInitValueOfRegulator.
     */
    private void initSpinnerInitValueChOut_Regulator() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_temp_hum_init_value_container).setVisibility(View.GONE);
            return;
        }

        spRegulatorInitValue = mainView.findViewById(R.id.sp_params_relay_temp_hum_init_value);
        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter initValueParam = ControllersParametersHelper.getParamByNumber(4, params);
        if (initValueParam == null) {
            return;
        }

        int position = ControllersParametersHelper.getPositionByInitValue(initValueParam.getValue());
        initSpinnerInitValues(spRegulatorInitValue, position);
    }

    /**
     * The stored value is shown divided by 10, so 37 becomes "3.7" and 0 becomes "0.0". A missing
     * parameter leaves both the text and the focus listener unset.
     */
    private void initEditTextOfParamWithDividedAtTenValue(EditText editText, int paramNumber) {
        ControllersParameter controllersParameter = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if (controllersParameter == null) {
            return;
        }

        int paramValue = controllersParameter.getValue();

        String str = String.valueOf((double)paramValue / 10.0);
        editText.setText(str);

        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Converts the raw stored value for display using the visual mode derived from the stored mode
     * parameter, not the one in the regulator spinner. Nothing is set when either parameter is
     * missing.
     */
    private void initEditTextOfParamByVisualModeOfControllerRegulator(EditText editText, int paramNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if (param == null) {
            return;
        }

        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (modeParam == null) {
            return;
        }

        int regulatorVisualMode = ModeSensorHelper.getVisualModeByParamValue(modeParam.getValue());
        editText.setText(ModeSensorHelper.convertValueOfMainChannelForUi(regulatorVisualMode, param.getValue()));
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Same collapse/expand toggle as initLlRegulatorChOut, applied to the standard mode's output
     * section.
     */
    private void initLlChOutUsualMode() {
        tvChOutUsualMode = findViewById(R.id.tv_relay_sonoff_param_out_container_usual_mode);
        tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOutUsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_relay_sonoff_param_out_container_usual_mode).getVisibility() ==  View.VISIBLE) {
                    tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_sonoff_param_out_container_usual_mode).setVisibility(View.GONE);
                }
                else {
                    tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_sonoff_param_out_container_usual_mode).setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Same collapse/expand toggle, applied to the input button section.
     */
    private void initLlChInUsualMode() {
        tvChInUsualMode = findViewById(R.id.tv_relay_sonoff_param_in_button);
        tvChInUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChInUsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (findViewById(R.id.ll_relay_sonoff_param_in_button_container).getVisibility() ==  View.VISIBLE) {
                    tvChInUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_sonoff_param_in_button_container).setVisibility(View.GONE);
                }
                else {
                    tvChInUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_sonoff_param_in_button_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Parameter 1 holds the output type. Any value that ChannelsHelper does not classify as
     * impulse selects position 1. The type-dependent delay titles and the off-command row are set
     * only by the listener, for position 1 or for any other position.
     */
    private void initSpinnerTypeChOut() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chOutType = mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_type);
        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter chOutTypeParam = ControllersParametersHelper.getParamByNumber(1, params);
        if (chOutTypeParam == null) {
            return;
        }

        int position = 0; // IMPULSE
        if (!ChannelsHelper.isImpulseByType(chOutTypeParam.getValue())) {
            position = 1;
        }

        initSpinnerType(chOutType, position);
        chOutType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                VibrateHelper.vibrateIfNecessary();
                if (position == 1) {
                    showOffTitleOut();
                    setDelayOnOffTitlesForTriggerMode();
                }
                else {
                    hideOffTitleOut();
                    setDelayOnOffTitlesForImpulseMode();
                }

                chOutType.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void hideOffTitleOut() {
        mainView.findViewById(R.id.params_relay_sonoff_ch1_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitleOut() {
        mainView.findViewById(R.id.params_relay_sonoff_ch1_command_off_container).setVisibility(View.VISIBLE);
    }

    private void setDelayOnOffTitlesForTriggerMode() {
        TextView title = mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_on_title);
        title.setText(delayOnTitleTriggerTitle);

        title = mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_off_title);
        title.setText(delayOffTitleTriggerTitle);
    }

    private void setDelayOnOffTitlesForImpulseMode() {
        TextView title = mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_on_title);
        title.setText(delayOnTitleImpulseTitle);

        title = mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_off_title);
        title.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Parameter 4 gives the initial state. getOutInitValue converts the selected position back to
     * a value.
     */
    private void initSpinnerInitValueChOut() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOutInitValue = mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_initial_state);
        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter initValueParam = ControllersParametersHelper.getParamByNumber(4, params);
        if (initValueParam == null) {
            return;
        }

        int position = ControllersParametersHelper.getPositionByInitValue(initValueParam.getValue());
        initSpinnerInitValues(chOutInitValue, position);
    }

    private void initSpinnerType(Spinner spinnerTypes, int position) {
        initSpinner(spinnerTypes, spinnerArrayAdapterTypes, position);
    }

    private void initSpinnerInitValues(Spinner spinnerInitValues, int position) {
        initSpinner(spinnerInitValues, spinnerArrayAdapterInitValues, position);
    }

    /**
     * The adapter is set before the selection so that the position refers to its items. An
     * out-of-range position falls back to 0.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> arrayAdapter, int position){
        spinner.setAdapter(arrayAdapter);
        position = position < arrayAdapter.getCount() ? position : 0;
        spinner.setSelection(position);
    }

    private void initContainersOfModes() {
        containerOfParamsByMode = mainView.findViewById(R.id.params_sonoff_touch_param_by_mode_container);
    }

    /**
     * On firmware without the thermo mode the mode row is hidden, but the spinner is still bound,
     * so getModePosition reads position 0 from it. With no mode parameter the spinner gets neither
     * an adapter nor a listener.
     */
    private void initSpinnerMode() {
        if (!FirmwareHelper.isFirmwareSonoffTouchWithModeThermo(controller.getFirmwareVersion())) {
            mainView.findViewById(R.id.params_sonoff_touch_mode_container).setVisibility(View.GONE);
        }

        spMode = mainView.findViewById(R.id.sp_params_sonoff_touch_mode);
        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, params);
        if (modeParam == null) {
            return;
        }

        int position = getIndexForSpinnerMode(RelaySonoffTouchHelper.getInstance().getModeCode(modeParam.getValue()));
        initSpinner(spMode, spinnerArrayAdapterModes, position);
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                VibrateHelper.vibrateIfNecessary();
                // The defaults are written into the controller's parameters before the sub-layout
                // is rebuilt, so the fields that initViewsByMode binds show them.
                if (!startOnItemSelectedOfSpMode) {
                    setDefaultValuesOfParamsByMode(position);
                }
                showContainerOfMode(position);
                initViewsByMode(position);

                // Cleared only after the first callback has run, so that callback never writes
                // defaults.
                startOnItemSelectedOfSpMode = false;
                spMode.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Example: code 13 on thermo-capable firmware gives 1, while code 12 on firmware without the
     * thermo mode gives 0, the only position that adapter has.
     */
    private int getIndexForSpinnerMode(int modeCode) {
        if (modeCode == 0 ||
                !FirmwareHelper.isFirmwareSonoffTouchWithModeThermo(controller.getFirmwareVersion())) return 0;
        switch (modeCode) {
            case 12:
            case 13:
            case 14:
            case 15:
               return 1;
            default: return 0;
        }
    }

    /**
     * Writes into the controller's own ControllersParameter objects, which every other reader of
     * controller.getParameters() sees. List index i holds the default for parameter number i, and
     * parameters the controller lacks are skipped. An unknown position leaves the list empty, so
     * nothing changes.
     */
    private void setDefaultValuesOfParamsByMode(int modePosition) {
        ArrayList<Integer> defaultValuesOfParams = new ArrayList<>();
        // параметр по индексу 0 - это режим, его не выставляем
        int startIndex = 1;

        switch (modePosition) {
            case POSITION_MODE_STANDARD:
                defaultValuesOfParams = RelaySonoffTouchHelper.DEFAULT_VALUES_OF_PARAMS_MODE_STANDARD;
                break;

            case POSITION_MODE_THERMO:
                defaultValuesOfParams = RelaySonoffTouchHelper.DEFAULT_VALUES_OF_PARAMS_MODE_THERMO;
                break;
        }

        for (int i = startIndex; i < defaultValuesOfParams.size(); i++) {
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(i, controller.getParameters());
            if (param == null) {
                continue;
            }

            param.setValue(defaultValuesOfParams.get(i));
        }
    }

    /**
     * Removes whatever sub-layout was shown and adds the newly inflated one. For an unknown
     * position the container is left empty.
     */
    private void showContainerOfMode(int modePosition) {

        View containerView = getViewOfParamsByPositionOfMode(modePosition);

        containerOfParamsByMode.removeAllViews();
        if(containerView != null) {
            containerOfParamsByMode.addView(containerView);
        }
    }

    /**
     * Every call inflates a new view tree with no parent. Fields bound to the previous tree no
     * longer point at views on screen until initViewsByMode rebinds them.
     */
    private View getViewOfParamsByPositionOfMode(int modePosition) {
        View containerView;
        switch (modePosition) {
            case 0:
                containerView = layoutInflater.inflate(R.layout.params_relay_one_out_in_button, null);
                break;
            case 1:
                containerView = layoutInflater.inflate(R.layout.params_relay_temp_hum, null);
                break;
            default:
                containerView = null;
        }

        return containerView;
    }

    /**
     * The checked state comes from the stored mode value. getFlagsByte writes the opposite of this
     * state as the internet-control-disable flag.
     */
    private void initCheckBoxInternetControl() {
        chbInternetControl = mainView.findViewById(R.id.params_internet_control);
        int modeValue = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean internetControlStatusChecked = ControllersParametersHelper.isEnableInternetControl(modeValue);
        chbInternetControl.setChecked(internetControlStatusChecked);
    }

    /**
     * The Modbus checkbox lives in the view with id params_diode. It is read with
     * isEnableModBusControl and written back through addDiodeOnOffFlagToFlagsByte.
     */
    private void initCheckBoxModbusControl() {
        chbModBusControl = mainView.findViewById(R.id.params_diode);
        int modeValue = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean chbModbusControlChecked = ControllersParametersHelper.isEnableModBusControl(modeValue);

        chbModBusControl.setChecked(chbModbusControlChecked);
    }

    /**
     * Parameter 2 is the on delay. The input type and the watcher follow
     * canUseDecimalTimeoutAndZeroTimeout: either decimal entry with zero allowed, or whole numbers
     * checked by createNewDelayOnOffTextWatcher.
     */
    private void initEditTextDelayOnChOut() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_sonoff_ch1_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOutDelayOn = mainView.findViewById(R.id.params_relay_sonoff_ch1_delay_on);
        initEditTextOfParamWithNotZeroValue(chOutDelayOn, 2);

        chOutDelayOn.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
        chOutDelayOn.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createNewDelayOnOffTextWatcher());
    }

    /**
     * The checked state comes from the stored mode value. The flag builders write the opposite as
     * the scenarios-disable flag.
     */
    private void initCheckBoxScenarios() {
        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);
        int modeValue = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean scenariosStatusChecked = ControllersParametersHelper.isEnableScenarios(modeValue);
        chbScenarios.setChecked(scenariosStatusChecked);
    }

    /**
     * Shows "IP " followed by whatever ControllersManager returns as this controller's
     * home-network address.
     */
    private void initTextViewIp() {
        String ip = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        TextView tvIp = mainView.findViewById(R.id.params_ip);
        tvIp.setText(ip);
    }

    /**
     * Besides toggling the speech fields, the listener warns when speech is turned on here while
     * voice notifications are off in the app preferences.
     */
    private void initCheckBoxSpeech() {
        chbSpeechStatus = mainView.findViewById(R.id.chb_params_speech);
        boolean speechStateChecked = ControllersParametersHelper.isSpeechEnable(controller.getParameters());

        chbSpeechStatus.setChecked(speechStateChecked);

        int visibility = speechStateChecked ? View.VISIBLE : View.GONE;
        setVisibilityForAllSpeechElements(visibility);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int visibility = isChecked ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(visibility);

                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    /**
     * PARAM_NUMBER_SPEECH_TAG_CONNECTED holds a custom tag unless its title is exactly five
     * spaces. Otherwise the default is the alias plus the localized connected phrase. Unlike the
     * channel tags, an empty result is kept as it is.
     */
    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter speechTagParameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        String tagForCon = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        if (speechTagParameter != null && !speechTagParameter.getTitle().equals("     ")) {
            tagForCon = speechTagParameter.getTitle();
        }
        etSpeechTagConnected.setText(tagForCon);
    }

    /**
     * Same rules as initEditTextSpeechTagConnected, applied to the disconnected tag.
     */
    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter speechTagParameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        String tagForDis = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        if (speechTagParameter != null && !speechTagParameter.getTitle().equals("     ")) {
            tagForDis = speechTagParameter.getTitle();
        }
        etSpeechTagDisconnected.setText(tagForDis);
    }

    /**
     * The connection tags are always toggled, but which channel tags are toggled depends on the
     * mode, so the current sub-layout must already be inflated. This view's findViewById also
     * finds ids in the sub-layout, because the sub-layout sits inside mainView.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        int modePosition = getModePosition();
        switch (modePosition) {
            case POSITION_MODE_STANDARD:
                findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container).setVisibility(visibility);
                findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container).setVisibility(visibility);
                findViewById(R.id.params_relay_sonoff_in_button_speech_tag_on_container).setVisibility(visibility);
                findViewById(R.id.params_relay_sonoff_in_button_speech_tag_off_container).setVisibility(visibility);
                break;
            case POSITION_MODE_THERMO:
                findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_temp_hum).setVisibility(visibility);
                findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_temp_hum).setVisibility(visibility);
                break;
            default:
                break;
        }

    }

    /**
     * Watcher for whole-number delays. It uses the same restore-on-reject scheme as the min/max
     * watcher, with isDelayOnOffCorrect_DisallowZero making the decision. Typing "0" first clears
     * previousText, so a rejected zero becomes an empty field.
     */
    private TextWatcher createNewDelayOnOffTextWatcher() {
        return new LoadedValueTextWatcher() {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                if (editable.toString().equals("0")) {
                    previousText = "";
                }

                if (ControllersParametersHelper.isDelayOnOffCorrect_DisallowZero(editable.toString())) {
                    previousText = editable.toString().substring(0, editable.length());
                } else {
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };
    }

    /**
     * Watcher for decimal delays. The text must pass both isDelayOnOffCorrect and
     * isDoubleWithOnlyOneDecimalAfterPoint; otherwise the last accepted text is restored, which
     * fires the watcher again.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        return new LoadedValueTextWatcher() {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                if (editable.toString().equals("0")) {
                    previousText = "";
                }

                boolean isCorrect = ControllersParametersHelper.isDelayOnOffCorrect(editable.toString())
                        && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(editable.toString());

                if (isCorrect) {
                    previousText = editable.toString().substring(0, editable.length());
                } else {
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };
    }

    /**
     * Deviation watcher. It applies the same checks against prevVisualMode as the min/max watcher,
     * so its result changes when the regulator mode changes.
     */
    private TextWatcher createTextWatcherForDeviations() {
        return new LoadedValueTextWatcher() {
            private String previousText = "";

             @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                if (editable.toString().equals("0")) {
                    previousText = "";
                }

                boolean isCorrect = ModeSensorHelper.isValueCorrect(prevVisualMode, editable.toString())
                        && ModeSensorHelper.isCorrectFormatOfValue(prevVisualMode, editable.toString());
                if (isCorrect) {
                    previousText = editable.toString().substring(0, editable.length());
                } else {
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };
    }

    /**
     * Parameter 3 is the off delay. The input type and watcher are chosen the same way as for the
     * on delay.
     */
    private void initEditTextDelayOffChOut() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_sonoff_ch1_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOutDelayOff = mainView.findViewById(R.id.params_relay_sonoff_ch1_delay_off);
        initEditTextOfParamWithNotZeroValue(chOutDelayOff, 3);

        chOutDelayOff.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
        chOutDelayOff.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createNewDelayOnOffTextWatcher());
    }

    /**
     * Example: with decimals allowed, a stored 25 shows as "2.5" and 0 shows as "0.0". Otherwise 0
     * shows as "1" and 7 as "7", which matches getValueOfTimeEditTextItem turning an empty or zero
     * entry back into 1.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText editText, int paramNumber) {
        ControllersParameter controllersParameter = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if (controllersParameter == null) {
            return;
        }

        int paramValue = controllersParameter.getValue() == 0 ? 1 : controllersParameter.getValue();

        String str = canUseDecimalTimeoutAndZeroTimeout ? String.valueOf((double)controllersParameter.getValue() / 10.0) : String.valueOf(paramValue);
        editText.setText(str);

        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Channel 0 is the output. A null or empty name shows the localized default. Any exception
     * from the lookup is logged and leaves the field empty. The watcher is added after the text is
     * set, so it reacts only to later edits.
     */
    private void initEditTextOutName() {
        chOutName = mainView.findViewById(R.id.params_relay_sonoff_ch1_name);
        try {
            String name = controller.getChannel(0).getName();
            String chOutName = name == null || name.equals("") ? r.getString(R.string.controllers_channel_out) : controller.getChannel(0).getName();
            this.chOutName.setText(chOutName);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOutName() Exception = " + e);
            this.chOutName.setText("");
        }

        chOutName.setOnFocusChangeListener(etFocusChangeListener);
        chOutName.addTextChangedListener(createTextWatcherForOutName());
    }

    /**
     * beforeTextChanged saves the full text before each edit. afterTextChanged uses it to decide
     * between two cases: if the name was empty, the new name is inserted into both output speech
     * tags; if it had a value, the old name is swapped for the new one as a whole word.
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
                String newAlias = s.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut(newAlias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAlias);
                }
            }

            // Pads the tag with spaces so the alias is found only as a whole word. Example: tag
            // "Hall on" with alias "Hall" becomes " Hall on ", and position is 0 + 4 + 2 = 6, the
            // index just past the alias and its trailing space, where StringHelper.insertSubstring
            // is asked to insert the name. Without the alias, position stays 0.
            private void addNewAliasToSpeechTagsOfOut(String newAliasChOut) {
                String speechTag = " " + etSpeechTagOutOn.getText() + " ";
                int position = 0;

                if (speechTag.contains(" " + controllerAlias + " ")) {
                    position = speechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2; // 2 - space symbols
                }

                speechTag = StringHelper.insertSubstring(speechTag, " " + newAliasChOut + " ", position).trim();
                etSpeechTagOutOn.setText(speechTag);

                speechTag = " " + etSpeechTagOutOff.getText() + " ";

                position = 0;
                if (speechTag.contains(" " + controllerAlias + " ")) {
                    position = speechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2; // 2 - space symbols
                }

                speechTag = StringHelper.insertSubstring(speechTag, " " + newAliasChOut + " ", position).trim();
                etSpeechTagOutOff.setText(speechTag);
            }

            // Example: old name "Lamp", new name "Light", tag "Hall Lamp on" becomes "Hall Light
            // on". The padding lets the first and last words match and prevents partial matches
            // such as "Lamp" inside "Lamps".
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String toReplacePrevAlias, String toReplaceNewAlias) {
                toReplacePrevAlias = toReplacePrevAlias.trim();
                toReplaceNewAlias = toReplaceNewAlias.trim();

                String speechTag = " " + etSpeechTagOutOn.getText().toString() + " ";
                speechTag = speechTag.replace(" " +toReplacePrevAlias + " ", " " + toReplaceNewAlias + " ").trim();
                etSpeechTagOutOn.setText(speechTag);

                speechTag = " " + etSpeechTagOutOff.getText().toString() + " ";
                speechTag = speechTag.replace(" " + toReplacePrevAlias + " ", " " + toReplaceNewAlias + " ").trim();
                etSpeechTagOutOff.setText(speechTag);
            }
        };
    }

    /**
     * Channel 1 is the input button. It uses the same fallbacks as the output name, and its
     * watcher updates the two button speech tags.
     */
    private void initEditTextInName() {
        chInName = mainView.findViewById(R.id.params_relay_sonoff_in_button_name);
        try {
            String name = controller.getChannel(1).getName();
            String chInName = name == null || name.equals("") ? r.getString(R.string.controllers_channel_button) : controller.getChannel(1).getName();
            this.chInName.setText(chInName);
        }
        catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextInName() Exception = " + e);
            this.chInName.setText("");
        }

        chInName.setOnFocusChangeListener(etFocusChangeListener);
        chInName.addTextChangedListener(createTextWatcherForInButtonName());
    }

    /**
     * Same insert-or-replace logic as createTextWatcherForOutName, applied to the button's pressed
     * and released tags.
     */
    private TextWatcher createTextWatcherForInButtonName() {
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
                String newAlias = s.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfInButton(newAlias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfInButton(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfInButton(String newAliasChIn) {
                String speechTag = " " + etSpeechTagInButtonOn.getText() + " ";
                int position = 0;

                if (speechTag.contains(" " + controllerAlias + " ")) {
                    position = speechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2; // 2 - space symbols
                }

                speechTag = StringHelper.insertSubstring(speechTag, " " + newAliasChIn + " ", position).trim();
                etSpeechTagInButtonOn.setText(speechTag);

                speechTag = " " + etSpeechTagInButtonOff.getText() + " ";

                position = 0;
                if (speechTag.contains(" " + controllerAlias + " ")) {
                    position = speechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2; // 2 - space symbols
                }

                speechTag = StringHelper.insertSubstring(speechTag, " " + newAliasChIn + " ", position).trim();
                etSpeechTagInButtonOff.setText(speechTag);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfInButton(String toReplacePrevAlias, String toReplaceNewAlias) {
                toReplacePrevAlias = toReplacePrevAlias.trim();
                toReplaceNewAlias = toReplaceNewAlias.trim();

                String speechTag = " " + etSpeechTagInButtonOn.getText().toString() + " ";
                speechTag = speechTag.replace(" " +toReplacePrevAlias + " ", " " + toReplaceNewAlias + " ").trim();
                etSpeechTagInButtonOn.setText(speechTag);

                speechTag = " " + etSpeechTagInButtonOff.getText().toString() + " ";
                speechTag = speechTag.replace(" " + toReplacePrevAlias + " ", " " + toReplaceNewAlias + " ").trim();
                etSpeechTagInButtonOff.setText(speechTag);
            }
        };
    }

    /**
     * No command fields are bound when there is no active system key, and the command title
     * getters then return empty lists.
     */
    private void initCommandsViews() {
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (activeSystemKey.equals("")) {
            return;
        }

        initCommandsViewsOfChOut(activeSystemKey);
        initCommandsViewsOfChIn(activeSystemKey);
    }

    /**
     * Channel number 0 carries the output commands and channel 1 the input commands. A missing
     * channel leaves its two fields unbound.
     */
    private void initCommandsViewsOfChOut(String activeSystemKey) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel == null) {
            return;
        }

        initEditTextChOutCommandOn(activeSystemKey, channel);
        initEditTextChOutCommandOff(activeSystemKey, channel);
    }

    private void initEditTextChOutCommandOn(String activeSystemKey, Channel toChannelOut) {
        chOutCommandOn = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_command_on);

        // Commands are looked up for the active system and a channel key built from the controller
        // and channel. If no OutOn command exists, or its alias is empty, the localized on label
        // is shown.
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, toChannelOut);
        Set<ChannelCommand_v2> channelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, channelKey);
        ChannelCommand_v2 outOnCommand = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutOn);

        String chOutCommandOnAlias = outOnCommand == null || outOnCommand.getAlias().equals("") ? r.getString(R.string.controllers_but_on) : outOnCommand.getAlias();
        chOutCommandOn.setText(chOutCommandOnAlias);
    }

    private void initEditTextChOutCommandOff(String activeSystemKey, Channel toChannelOut) {
        chOutCommandOff = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_command_off);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, toChannelOut);
        Set<ChannelCommand_v2> channelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, channelKey);
        ChannelCommand_v2 outOffCommand = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutOff);

        String chOutCommandOffAlias = outOffCommand == null || outOffCommand.getAlias().equals("") ? r.getString(R.string.controllers_but_off) : outOffCommand.getAlias();
        chOutCommandOff.setText(chOutCommandOffAlias);
    }

    private void initCommandsViewsOfChIn(String activeSystemKey) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel == null) {
            return;
        }

        initEditTextChInCommandOnActiveUsualMode(activeSystemKey, channel);
        initEditTextChInCommandOnInactiveUsualMode(activeSystemKey, channel);
    }

    /**
     * Shows the InActive command's alias, or the localized pressed label when that command is
     * missing or has an empty alias. The InInactive field below works the same way with the
     * released label.
     */
    private void initEditTextChInCommandOnActiveUsualMode(String activeSystemKey, Channel toChannelIn) {
        chInCommandActiveUsualMode = mainView.findViewById(R.id.et_params_relay_sonoff_in_button_command_active);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, toChannelIn);
        Set<ChannelCommand_v2> channelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, channelKey);
        ChannelCommand_v2 inActiveCommand = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.InActive);

        String chInCommandActiveUsualModeAlias = inActiveCommand == null || inActiveCommand.getAlias().equals("") ? r.getString(R.string.controllers_state_button_pressed) : inActiveCommand.getAlias();
        chInCommandActiveUsualMode.setText(chInCommandActiveUsualModeAlias);
    }

    private void initEditTextChInCommandOnInactiveUsualMode(String activeSystemKey, Channel toChannelIn) {
        chInCommandInactiveUsualMode = mainView.findViewById(R.id.et_params_relay_sonoff_in_button_command_inactive);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, toChannelIn);
        Set<ChannelCommand_v2> channelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, channelKey);
        ChannelCommand_v2 inInactiveCommand = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.InInactive);

        String chInCommandInactiveUsualModeAlias = inInactiveCommand == null || inInactiveCommand.getAlias().equals("") ? r.getString(R.string.controllers_state_button_unpressed) : inInactiveCommand.getAlias();
        chInCommandInactiveUsualMode.setText(chInCommandInactiveUsualModeAlias);
    }

    /**
     * Parameter -101 gives the stored tag unless its title is exactly five spaces. The default
     * joins the alias, the current output name and the on word. An empty result is replaced by a
     * single space.
     */
    private void initEditTextSpeechTagOutOn() {
        etSpeechTagOutOn = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on);

        ControllersParameter speechTagParameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String tagForOn = controller.getAlias() + " " + getOutName() + " " + speechTagOn;
        if (speechTagParameter != null && !speechTagParameter.getTitle().equals("     ")) {
            tagForOn = speechTagParameter.getTitle();
        }
        if (tagForOn.equals("")) {
            tagForOn = " ";
        }

        etSpeechTagOutOn.setText(tagForOn);
        etSpeechTagOutOn.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Same rules as the on tag, using parameter -102 and the off word.
     */
    private void initEditTextSpeechTagOutOff() {
        etSpeechTagOutOff = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off);

        ControllersParameter speechTagParameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String tagForOff = controller.getAlias() + " " + getOutName() + " " + speechTagOff;
        if (speechTagParameter != null && !speechTagParameter.getTitle().equals("     ")) {
            tagForOff = speechTagParameter.getTitle();
        }
        if (tagForOff.equals("")) {
            tagForOff = " ";
        }

        etSpeechTagOutOff.setText(tagForOff);
        etSpeechTagOutOff.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Same rules, using parameter -103, the input button name and the pressed word.
     */
    private void initEditTextSpeechTagInButtonOn() {
        etSpeechTagInButtonOn = mainView.findViewById(R.id.et_params_relay_sonoff_in_button_speech_tag_on);

        ControllersParameter speechTagParameter = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        String tagForOn = controller.getAlias() + " " + getInName() + " " + speechTagButPressed;
        if (speechTagParameter != null && !speechTagParameter.getTitle().equals("     ")) {
            tagForOn = speechTagParameter.getTitle();
        }
        if (tagForOn.equals("")) {
            tagForOn = " ";
        }

        etSpeechTagInButtonOn.setText(tagForOn);
        etSpeechTagInButtonOn.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Same rules, using parameter -104, the input button name and the released word.
     */
    private void initEditTextSpeechTagInButtonOff() {
        etSpeechTagInButtonOff = mainView.findViewById(R.id.et_params_relay_sonoff_in_button_speech_tag_off);

        ControllersParameter speechTagParameter = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        String tagForOff = controller.getAlias() + " " + getInName() + " " + speechTagButUnpressed;
        if (speechTagParameter != null && !speechTagParameter.getTitle().equals("     ")) {
            tagForOff = speechTagParameter.getTitle();
        }
        if (tagForOff.equals("")) {
            tagForOff = " ";
        }

        etSpeechTagInButtonOff.setText(tagForOff);
        etSpeechTagInButtonOff.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Always returns 0. The mode actually sent with the parameters is built by getModeAndFlags.
     */
    @Override
    public int getControllerModeCode() {
        return 0;
    }

    /**
     * Returns an empty map when hardware params are disabled. Otherwise the mode parameter
     * receives the packed mode-and-flags value and the mode's own numbered parameters are added.
     * All values are read from the widgets when this is called.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {

        if (hardwareParamsDisable) {
            return new HashMap<>();
        }

        Map<Integer, Integer> params = new HashMap<>();

        int modePosition = getModePosition();
        int modeAndFlags = getModeAndFlags(modePosition);
        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlags);
        Map<Integer, Integer> paramsByMode = getParametersByMode(modePosition);
        params.putAll(paramsByMode);

        return params;
    }

    private int getModeAndFlags(int modePosition) {
        switch (modePosition) {
            case POSITION_MODE_STANDARD: return getModeAndFlags_Standard();
            case POSITION_MODE_THERMO: return getModeAndFlagsOfRegulator();
        }

        return 0;
    }

    /**
     * The mode byte for code 0 goes first and the flags byte second. Converter.byteArrayToInt
     * packs them, with false as its second argument.
     */
    private int getModeAndFlags_Standard() {
        byte[] modeAndFlagsBytes = new byte[]{ControllersParametersHelper.getModeByte(0), getFlagsByte()};
        return Converter.byteArrayToInt(modeAndFlagsBytes, false);
    }

    /**
     * The regulator mode code is derived from the visual mode and the selected sensor type, and
     * the sensor-type bits are added to its byte, which is followed by the flags byte. Afterwards
     * bit 15 is copied from the stored mode parameter, which counts as 0 when that parameter is
     * missing.
     */
    private int getModeAndFlagsOfRegulator() {
        byte modeWithSensorType = ControllersParametersHelper.addSensorTypeBitsToModeByte(
                ControllersParametersHelper.getModeByte(getModeOfRegulator()), getSelectedSensorTypeFromSpinner());
        byte[] modeAndFlagsBytes = new byte[]{modeWithSensorType, getFlagsByteOfControl()};
        int modeAndFlags = Converter.byteArrayToInt(modeAndFlagsBytes, false);

        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        int modeParamValue = modeParam != null ? modeParam.getValue() : 0;

        // bit 15 is kept as it is in the current mode parameter
        modeAndFlags = HexHelper.setBitValue(modeAndFlags, 15, HexHelper.getBit(15, modeParamValue));

        return modeAndFlags;
    }

    /**
     * Maps the spinner's title back to a code through RelaySonoffTouchHelper.SENSOR_TYPES. Returns
     * 15 when the spinner is unbound, has no selection (the exception is swallowed), or shows a
     * title that is not in the map.
     */
    private byte getSelectedSensorTypeFromSpinner() {
        byte sensorType = 15;

        try {
            String selectedTitle = spRegulatorSensorType.getSelectedItem().toString();
            Byte realSensorType = RelaySonoffTouchHelper.SENSOR_TYPES.get(selectedTitle);
            sensorType = realSensorType != null ? realSensorType.byteValue() : sensorType;
        } catch (Exception e) {}

        return sensorType;
    }

    private int getModeOfRegulator() {
        int visualModeOfRegulator = getVisualModeOfRegulator();
        return ModeSensorHelper.getModeByVisualMode(visualModeOfRegulator, getSelectedSensorTypeFromSpinner());
    }

    /**
     * Sets the disable flags when the internet control or scenarios box is unchecked, and sets the
     * diode flag when the Modbus box is checked.
     */
    private byte getFlagsByteOfControl() {
        byte flags = (byte)0;
        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, !chbInternetControl.isChecked());
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, chbModBusControl.isChecked());
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !chbScenarios.isChecked());

        return flags;
    }
    /**
     * Builds the same flags as getFlagsByteOfControl and is used for the standard mode.
     */
    private byte getFlagsByte() {
        byte flags = (byte)0;
        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, !chbInternetControl.isChecked());
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, chbModBusControl.isChecked());
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !chbScenarios.isChecked());

        return flags;
    }

    private Map<Integer, Integer> getParametersByMode(int modePosition) {
        switch (modePosition) {
            case POSITION_MODE_STANDARD: return getParameters_Standard();
            case POSITION_MODE_THERMO: return getParameters_Thermo();
        }

        return new HashMap<>();
    }

    /**
     * Keys 1 to 4 hold the output type, on delay, off delay and initial state, all read from the
     * standard-mode widgets.
     */
    private Map<Integer, Integer> getParameters_Standard() {
        Map<Integer, Integer> params = new HashMap<>();
        params.put(1, getOutTypeValue());
        params.put(2, getOutDelayOnValue());
        params.put(3, getOutDelayOffValue());
        params.put(4, getOutInitValue());

        return params;
    }

    /**
     * Starts with the thermo default for each key the relay helper marks as a regulator default,
     * then overwrites keys 7, 6, 5, 3 and 4 from the widgets. Because of this order, widget values
     * win wherever keys overlap.
     */
    private Map<Integer, Integer> getParameters_Thermo() {
        Map<Integer, Integer> params = new HashMap<>();
        for (int key = 1; key < RelaySonoffTouchHelper.DEFAULT_VALUES_OF_PARAMS_MODE_THERMO.size(); key++) {
            if (RelaySonoffTouchHelper.isDefaultParamForModeRegulator(key)) {
                params.put(key, RelaySonoffTouchHelper.DEFAULT_VALUES_OF_PARAMS_MODE_THERMO.get(key));
            }
        }
        params.put(7, getOutLevelComfortValueOfRegulator());
        params.put(6, getOutDeviationNegativeValueOfRegulator());
        params.put(5, getOutDeviationPositiveValueOfRegulator());
        params.put(3, getOutDelayOffValueOfRegulator());
        params.put(4, getOutInitValueOfRegulator());

        return params;
    }

    /**
     * The text is converted to a model value with prevVisualMode, the same mode the watchers
     * validated it against.
     */
    private int getOutLevelComfortValueOfRegulator() {
        return ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode,
                etRegulatorLevelComfort.getText().toString());
    }

    private int getOutDeviationNegativeValueOfRegulator() {
        return ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode,
                etRegulatorDeviationNegative.getText().toString());
    }

    private int getOutDeviationPositiveValueOfRegulator() {
        return ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode,
                etRegulatorDeviationPositive.getText().toString());
    }

    private int getOutDelayOffValueOfRegulator() {
        return getValueOfTimeEditTextItem(etRegulatorChOutDelayOff);
    }

    private int getOutInitValueOfRegulator() {
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(spRegulatorInitValue));
    }

    private int getOutTypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOutType));
    }

    private int getOutDelayOnValue() {
        return getValueOfTimeEditTextItem(chOutDelayOn);
    }

    private int getOutDelayOffValue() {
        return getValueOfTimeEditTextItem(chOutDelayOff);
    }

    private int getOutInitValue() {
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOutInitValue));
    }

    /**
     * Returns the position, not the title; each caller converts it with its own mapping.
     */
    private int getValueOfSpinnerItem(Spinner spinnerItem) {
        return spinnerItem.getSelectedItemPosition();
    }

    /**
     * Whole-number mode: an empty field or "0" gives 1, unparsable text is logged and gives 1, and
     * a parsed 0 becomes 1, so 0 is never returned; "5" gives 5. Decimal mode: the value is
     * multiplied by 10 and truncated, so "2.5" gives 25, while empty or unparsable text is logged
     * and gives 0.
     */
    private int getValueOfTimeEditTextItem(EditText editText) {
        String valueStr = editText.getText().toString();

        if (!canUseDecimalTimeoutAndZeroTimeout) {
            int value = 1;
            if (!valueStr.equals("") && !valueStr.equals("0")) {
                try {
                    value = Integer.valueOf(valueStr);
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutDelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
                }

                value = value == 0 ? 1 : value;
            }
            return value;
        }

        int value = 0;
        try {
            value = (int)(Double.valueOf(valueStr) *  10.0);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutDelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
        }

        return value;
    }

    /**
     * Mode-specific names and tags are added first. The speech status and the two connection tags
     * follow and are added in every mode.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> parameters = new HashMap<>();

        int modePosition = getModePosition();
        switch (modePosition) {
            case POSITION_MODE_STANDARD:
                Map<Integer, String> stringParamsByMode = getAllUiParameters_Standard();
                parameters.putAll(stringParamsByMode);
                break;
            case POSITION_MODE_THERMO:
                Map<Integer, String> stringParamsByMode_Thermo = getAllUiParameters_Thermo();
                parameters.putAll(stringParamsByMode_Thermo);
                break;
        }

        String speechEnable = getParamValueSpeechEnable();
        parameters.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, speechEnable);

        Map<Integer, String> speechTagsOfConnection = getSpeechTagsOfConnection();
        parameters.putAll(speechTagsOfConnection);

        return parameters;
    }

    /**
     * -1 and -2 hold the output and input names, and the channel speech tags go under -101 to
     * -104.
     */
    private Map<Integer, String> getAllUiParameters_Standard() {
        Map<Integer, String> params = new HashMap<>();

        String outName = getOutName();
        params.put(-1, outName);

        String inName = getInName();
        params.put(-2, inName);

        Map<Integer, String> speechTagsOfChannels = getSpeechTagsOfChannels();
        params.putAll(speechTagsOfChannels);

        return params;
    }

    /**
     * Reads the stored channel 1 name instead of a field, or uses the localized button name when
     * channel 1 is missing. Keys -3 and -4 always receive the localized temperature and humidity
     * names.
     */
    private Map<Integer, String> getAllUiParameters_Thermo() {
        Map<Integer, String> params = new HashMap<>();

        String outName = getOutName_Regulator();
        params.put(-1, outName);

        String minValue = getMinValue();
        params.put(-31, minValue);

        String maxValue = getMaxValue();
        params.put(-32, maxValue);

        Channel channelIn = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        String inName = channelIn == null ? r.getString(R.string.controllers_channel_button) : channelIn.getName();
        params.put(-2, inName);

        String temperatureName = r.getString(R.string.controllers_channel_temperature);
        params.put(-3, temperatureName);

        String humidityName = r.getString(R.string.controllers_channel_humidity);
        params.put(-4, humidityName);

        Map<Integer, String> speechTagsOfChannels = getSpeechTagsOfChannelsRegulator();
        params.putAll(speechTagsOfChannels);

        return params;
    }

    /**
     * If reading the field throws, the exception is logged and the stored channel 0 name is used,
     * or the localized output name when there is no such channel.
     */
    private String getOutName_Regulator() {
        try {
            String title = etRegulatorChOutName.getText().toString();
            return title;
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutName_Regulator() Exception = " + e);
        }

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        return channel != null ? channel.getName() : r.getString(R.string.controllers_channel_out);
    }

    /**
     * The text is converted to a model value with prevVisualMode and returned as the decimal text
     * of that number.
     */
    private String getMinValue() {
        return String.valueOf(ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode, etRegulatorMinValue.getText().toString()));
    }

    private String getMaxValue() {
        return String.valueOf(ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode, etRegulatorMaxValue.getText().toString()));
    }

    private Map<Integer, String> getSpeechTagsOfChannelsRegulator() {
        Map<Integer, String> speechTags = new HashMap<>();

        String speechTagOutOn = getSpeechTagOutOnRegulator();
        speechTags.put(-101, speechTagOutOn);

        String speechTagOutOff = getSpeechTagOutOffRegulator();
        speechTags.put(-102, speechTagOutOff);

        return speechTags;
    }

    /**
     * Returns an empty string when the thermo sub-layout was never bound.
     */
    private String getSpeechTagOutOnRegulator() {
        return etSpeechTagOutOnRegulator == null
                ? ""
                : etSpeechTagOutOnRegulator.getText().toString();
    }

    private String getSpeechTagOutOffRegulator() {
        return etSpeechTagOutOffRegulator == null
                ? ""
                : etSpeechTagOutOffRegulator.getText().toString();
    }

    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> speechTags = new HashMap<>();

        String speechTagOutOn = getSpeechTagOutOn();
        speechTags.put(-101, speechTagOutOn);

        String speechTagOutOff = getSpeechTagOutOff();
        speechTags.put(-102, speechTagOutOff);

        String speechTagButtonOn = getSpeechTagInButtonOn();
        speechTags.put(-103, speechTagButtonOn);

        String speechTagButtonOff = getSpeechTagInButtonOff();
        speechTags.put(-104, speechTagButtonOff);

        return speechTags;
    }

    private String getSpeechTagOutOn() {
        return etSpeechTagOutOn.getText().toString();
    }

    private String getSpeechTagOutOff() {
        return etSpeechTagOutOff.getText().toString();
    }

    private String getSpeechTagInButtonOn() {
        return etSpeechTagInButtonOn.getText().toString();
    }

    private String getSpeechTagInButtonOff() {
        return etSpeechTagInButtonOff.getText().toString();
    }

    /**
     * Returns one of two literal values, the form in which the speech status parameter is stored.
     */
    private String getParamValueSpeechEnable() {
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> speechTags = new HashMap<>();

        String speechTagConnected = getSpeechTagConnected();
        speechTags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, speechTagConnected);

        String speechTagDisconnected = getSpeechTagDisconnected();
        speechTags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, speechTagDisconnected);

        return speechTags;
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

    private String getInName() {
        return chInName.getText().toString();
    }

    /**
     * Only the standard mode has command fields. Key 0 holds the output's on and off titles and
     * key 1 the button's pressed and released titles. Any other mode gets an empty map.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        int modePosition = getModePosition();

        switch (modePosition) {
            case POSITION_MODE_STANDARD:
                Map<Integer, ArrayList<String>> commands = getAllCommandsTitles_Standard();
                return commands;
        }
        return new HashMap<>();
    }

    private Map<Integer, ArrayList<String>> getAllCommandsTitles_Standard() {
        Map<Integer, ArrayList<String>> commands = new HashMap<>();

        ArrayList<String> toCommandsOfChOut = getChOutCommandsTitles_Standard();
        commands.put(0, toCommandsOfChOut);

        ArrayList<String> toCommandsOfChIn = getChInCommandsTitles_Standard();
        commands.put(1, toCommandsOfChIn);


        return commands;
    }

    /**
     * Returns an empty list unless initCommandsViewsOfChOut bound both fields.
     */
    private ArrayList<String> getChOutCommandsTitles_Standard() {
        ArrayList<String> toCommands = new ArrayList<>();
        if (chOutCommandOn == null || chOutCommandOff == null) {
            return toCommands;
        }

        String chOutCommandOnTitle = chOutCommandOn.getText().toString();
        toCommands.add(chOutCommandOnTitle);

        String chOutCommandOffTitle = chOutCommandOff.getText().toString();
        toCommands.add(chOutCommandOffTitle);

        return toCommands;
    }

    private ArrayList<String> getChInCommandsTitles_Standard() {
        ArrayList<String> toCommands = new ArrayList<>();
        if (chInCommandActiveUsualMode == null || chInCommandInactiveUsualMode == null) {
            return toCommands;
        }

        String chInCommandActiveUsualModeTitle = chInCommandActiveUsualMode.getText().toString();
        toCommands.add(chInCommandActiveUsualModeTitle);

        String chInCommandInactiveUsualModeTitle = chInCommandInactiveUsualMode.getText().toString();
        toCommands.add(chInCommandInactiveUsualModeTitle);

        return toCommands;
    }

    /**
     * Returns a new, empty map on every call.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {

        LinkedHashMap<Integer,  ArrayList<ChannelAllowableValue>> allowableValuesOfChannels = new LinkedHashMap<>();

        return allowableValuesOfChannels;
    }

    /**
     * controllerAlias is replaced first, so that the channel-name watchers search for the new
     * alias from then on. An empty old alias means the new one is put in front of every tag;
     * otherwise it is swapped in as a whole word.
     */
    @Override
    public void onControllerAliasChanged(String aliasOfDevice, String newAliasOfDevice) {
        this.controllerAlias = newAliasOfDevice;

        if (aliasOfDevice.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAliasOfDevice);
        }
        else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(aliasOfDevice, newAliasOfDevice);
        }
    }

    /**
     * Live channel state, parameter and time updates, and channel-group changes have no effect on
     * this view; these callbacks are empty.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsOfControllersInIdentifier) {

    }

    @Override
    public void addChannelsGroups(Collection<String> groupsKeys) {

    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsOfControllersInIdentifier) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timesOfControllerInIdentifier) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groupsKeys) {

    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    /**
     * Example: alias "Hall" and tag "connected" give "Hall connected". The mode decides which
     * channel tags also get the prefix. A failure, for example on a field the current mode never
     * bound, is logged and stops the remaining updates.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAliasOfDevice) {
        try {
            String speechTag = newAliasOfDevice + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(speechTag);

            speechTag = newAliasOfDevice + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(speechTag);

            int modePosition = getModePosition();
            switch (modePosition) {
                case POSITION_MODE_STANDARD:

                    speechTag = newAliasOfDevice + " " + etSpeechTagOutOn.getText().toString();
                    etSpeechTagOutOn.setText(speechTag);

                    speechTag = newAliasOfDevice + " " + etSpeechTagOutOff.getText().toString();
                    etSpeechTagOutOff.setText(speechTag);

                    speechTag = newAliasOfDevice + " " + etSpeechTagInButtonOn.getText().toString();
                    etSpeechTagInButtonOn.setText(speechTag);

                    speechTag = newAliasOfDevice + " " + etSpeechTagInButtonOff.getText().toString();
                    etSpeechTagInButtonOff.setText(speechTag);
                    break;

                case POSITION_MODE_THERMO:

                    speechTag = newAliasOfDevice + " " + etSpeechTagOutOnRegulator.getText().toString();
                    etSpeechTagOutOnRegulator.setText(speechTag);

                    speechTag = newAliasOfDevice + " " + etSpeechTagOutOffRegulator.getText().toString();
                    etSpeechTagOutOffRegulator.setText(speechTag);
                    break;
            }
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Performs a whole-word swap in the same way as the channel-name watchers: each tag is padded
     * with spaces, " old " becomes " new ", and the result is trimmed. Both aliases are trimmed
     * first so that surrounding spaces do not block a match.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String toReplacePrevAlias, String toReplaceNewAlias) {
        try {
            toReplacePrevAlias = toReplacePrevAlias.trim();
            toReplaceNewAlias = toReplaceNewAlias.trim();

            String speechTag = " " + etSpeechTagConnected.getText().toString() + " ";
            speechTag = speechTag.replace(" " + toReplacePrevAlias + " ", " " + toReplaceNewAlias + " ").trim();
            etSpeechTagConnected.setText(speechTag);

            speechTag = " " + etSpeechTagDisconnected.getText().toString() + " ";
            speechTag = speechTag.replace(" " + toReplacePrevAlias + " ", " " + toReplaceNewAlias + " ").trim();
            etSpeechTagDisconnected.setText(speechTag);

            int modePosition = getModePosition();
            switch (modePosition) {
                case POSITION_MODE_STANDARD:

                    speechTag = " " + etSpeechTagOutOn.getText().toString() + " ";
                    speechTag = speechTag.replace(" " +toReplacePrevAlias + " ", " " + toReplaceNewAlias + " ").trim();
                    etSpeechTagOutOn.setText(speechTag);

                    speechTag = " " + etSpeechTagOutOff.getText().toString() + " ";
                    speechTag = speechTag.replace(" " +toReplacePrevAlias + " ", " " + toReplaceNewAlias + " ").trim();
                    etSpeechTagOutOff.setText(speechTag);

                    speechTag = " " + etSpeechTagInButtonOn.getText().toString() + " ";
                    speechTag = speechTag.replace(" " +toReplacePrevAlias + " ", " " + toReplaceNewAlias + " ").trim();
                    etSpeechTagInButtonOn.setText(speechTag);

                    speechTag = " " + etSpeechTagInButtonOff.getText().toString() + " ";
                    speechTag = speechTag.replace(" " +toReplacePrevAlias + " ", " " + toReplaceNewAlias + " ").trim();
                    etSpeechTagInButtonOff.setText(speechTag);
                    break;

                case POSITION_MODE_THERMO:

                    speechTag = " " + etSpeechTagOutOnRegulator.getText().toString() + " ";
                    speechTag = speechTag.replace(" " +toReplacePrevAlias + " ", " " + toReplaceNewAlias + " ").trim();
                    etSpeechTagOutOnRegulator.setText(speechTag);

                    speechTag = " " + etSpeechTagOutOffRegulator.getText().toString() + " ";
                    speechTag = speechTag.replace(" " +toReplacePrevAlias + " ", " " + toReplaceNewAlias + " ").trim();
                    etSpeechTagOutOffRegulator.setText(speechTag);
                    break;
            }
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Codes 12 to 15 map to the thermo position. Every other value, including the -1 returned for
     * a missing parameter, maps to the standard position.
     */
    private int getModePositionByModeCode(int modeCode) {
        switch (modeCode) {
            case 12:
            case 13:
            case 14:
            case 15:
                return POSITION_MODE_THERMO;
        }
        return POSITION_MODE_STANDARD;
    }

    /**
     * Builds the value bit by bit: isOneSide false sets 1, and spinner position 0 sets 4. Example:
     * position 0 gives 5 and position 1 gives 1. The only caller here passes false.
     */
    private int getTypeValueBySpinnerValue(boolean isOneSide, int spinnerValue) {
        int value = 0;
        if (!isOneSide) {
            value |= 1;
        }
        if (spinnerValue == 0) {
            value |= 4;
        }

        return value;
    }

    /**
     * Always returns false, so the sensor-type adapters are built with the energy-monitor flag
     * off.
     */
    private boolean isEnergyMonitorUsed() {
        return false;
    }
}
