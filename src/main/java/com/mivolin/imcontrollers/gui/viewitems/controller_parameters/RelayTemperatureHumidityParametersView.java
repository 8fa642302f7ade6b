/*
 * Builds and runs the settings screen for a one-output relay controller that switches on a
 * measured value, then turns the screen back into parameter maps. The constructor prepares
 * adapters, icons and default speech words, inflates the layout and fills each field from the
 * controller's stored parameters. When hardwareParamsDisable is set, it hides the hardware part
 * and builds only the display and speech fields. The prevVisualMode field ties the mode spinner to
 * the value fields: the mode listener updates it, and the text watchers and save converters all
 * read it. getAllControllerParameters and getAllUiParameters read the widgets back into numbered
 * maps.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelayTempHumHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.sensors.ModeSensorUiHelper;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RelayTemperatureHumidityParametersView extends ControllerParametersViewBase {

    private static final String TAG = "1m_cRelayTempHumParametersView";
    /**
     * Prefix put in front of each message this class writes to the app log, so its entries can be
     * found among others.
     */
    private static final String TAG_LOG = "cRelayTempHumParametersView ";

    //region Variables

    private View mainView;

    /**
     * Name field for output channel 0. It is filled from the channel or a default string and
     * returned under key -1 by getAllUiParameters.
     */
    private EditText etChOutName;

    /**
     * Flag checkboxes read from the stored mode parameter and written back through getFlagsByte.
     * They are only created in the editable branch of initViews, so they stay null when
     * hardwareParamsDisable is set.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;

    /**
     * Speech texts for the controller connecting and disconnecting. They are saved under the
     * speech-tag parameter numbers and rewritten by onControllerAliasChanged when the alias
     * changes.
     */
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    /**
     * Speech texts for the output switching on and off, saved under keys -101 and -102 and also
     * rewritten on alias changes.
     */
    private EditText etSpeechTagOutOn;
    private EditText etSpeechTagOutOff;

    /**
     * Value fields whose text is converted with the visual mode, except etOutDelayOff, which is
     * shown as the stored value divided by ten and saved multiplied by ten.
     */
    private EditText etLevelComfort;
    private EditText etDeviationNegative;
    private EditText etDeviationPositive;
    private EditText etMinValue;
    private EditText etMaxValue;
    private EditText etOutDelayOff;

    /**
     * spSensorType is created lazily on the first initSpinnerSensorType call and rebuilt on later
     * calls; the null checks in getSelectedSensorTypeFromSpinner and
     * isCurSensorTypeCompatibleEnergyMonitor depend on that.
     */
    private Spinner spSensorType;
    private Spinner spInitValue;
    private Spinner spMode;

    private CheckBox chbSpeechStatus;

    private TextView tvChOut;

    /**
     * Chevron icons that initLlChOut swaps on the output header to show whether its container is
     * open.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;

    /**
     * Resources of this view's context, set first in initObjects because the adapters and speech
     * defaults read strings from it.
     */
    private Resources r;

    /**
     * Adapters built once in initObjects and attached in initSpinnerMode and initSpinnerInitValue.
     */
    private ArrayAdapter<String> spArrayAdapterMode;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;

    /**
     * Default words appended after the controller alias when no stored output speech tag is
     * usable.
     */
    private String speechTagOn;
    private String speechTagOff;

    /**
     * Stays null when the firmware lacks energy monitor support or hardware settings are disabled,
     * so isEnergyMonitorUsed falls back to the stored settings.
     */
    private CheckBox chbEnergyMonitor;

    /**
     * Last visual mode applied to the fields. Integer.MIN_VALUE means no mode has been applied
     * yet, which makes needSetDefaultValuesOfParams skip resetting defaults. The watchers and the
     * model converters validate and convert with this value, not with the spinner's current
     * position.
     */
    private int prevVisualMode = Integer.MIN_VALUE;

    //endregion

    //region Constructor

    public RelayTemperatureHumidityParametersView(Context context, LayoutInflater inflater,
                                                  ViewGroup parentViewGroup, Controller controller,
                                                  Activity activity) {
        // The base constructor must run first because it supplies inflater, parentViewGroup,
        // controller and hardwareParamsDisable. initObjects then has to run before initViews,
        // since the view setup uses r, the adapters, the arrows and the speech defaults.
        super(context, inflater, parentViewGroup, controller, activity);

        //region Init

        initObjects();
        initViews();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);

        //endregion
    }

    //endregion

    //region Init objects

    private void initObjects() {
        // Everything else in initObjects depends on this field.
        r = getContext().getResources();

        initSpinnerAdapterMode();
        initSpinnerAdapterInitValue();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();
    }

    private void initSpinnerAdapterMode() {
        // The spinner positions map back to visual modes through getVisualModeCodeByNumber with
        // the same SENSOR_TYPES values, so both lists come from one source.
        ArrayList<String> modeTitles = ModeSensorHelper.getTitlesOfModesBySensorsTypes(RelayTempHumHelper.SENSOR_TYPES.values());
        spArrayAdapterMode = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, modeTitles);
        spArrayAdapterMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue() {
        // The array is copied into a new ArrayList so the adapter gets a resizable list instead of
        // the fixed-size view that Arrays.asList returns.
        ArrayList<String> initValues = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_init_values_on_off)));
        spinnerArrayAdapterInitValues = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, initValues);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        // Both icons are made once here; the header click handler only switches between these
        // instances.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues() {
        // These strings are only used as fallbacks in initEditTextSpeechTagOutOn and
        // initEditTextSpeechTagOutOff.
        speechTagOn = r.getString(R.string.speech_tag_on);
        speechTagOff = r.getString(R.string.speech_tag_off);
    }

    //endregion

    //region Init views

    private void initViews() {
        // Inflated with attachToRoot false and then added to this view. The layout becomes a child
        // of this object, not of parentViewGroup.
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_temp_hum, parentViewGroup, false);
        addView(mainView);

        // In this branch no mode, sensor or value spinner and none of the flag checkboxes is
        // created. The stored mode is still turned into prevVisualMode so the min and max fields
        // convert and validate with it.
        if (hardwareParamsDisable) {
            // Without the mode spinner, the values are shown and saved in the stored mode.
            ControllersParameter storedModeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
            // If the mode parameter is missing, prevVisualMode keeps its Integer.MIN_VALUE marker.
            if (storedModeParam != null) {
                prevVisualMode = ModeSensorHelper.getVisualModeByParamValue(storedModeParam.getValue());
            }
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_temp_hum_mode_sensor_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_level_comfort_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_deviation_negative_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_deviation_positive_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_delay_off_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_energy_monitor_contaner).setVisibility(View.GONE);
        }
        else {
            // Order matters here. initSpinnerMode must come before initSpinnerSensorType because
            // getVisualMode reads spMode. The value fields are filled before the mode listener can
            // later write defaults into them.
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initChbScenarios();
            initEditTextLevelComfortChOut();
            initEditTextDeviationNegativeChOut();
            initEditTextDeviationPositiveChOut();
            initEditTextDelayOffChOut();
            initSpinnerInitValue();
            initRtcViews();
            initSpinnerMode();
            initSpinnerSensorType(getVisualMode());
            initButSensorTypeInfo();
            // This runs after the first sensor-type build. At that point chbEnergyMonitor is still
            // null, so the first adapter is chosen from the stored energy monitor settings, not
            // from the checkbox.
            initCheckBoxEnergyMonitor();
            // This comes last because getModeCodeWithSensorType reads both the mode and sensor
            // type spinners.
            initButInfoMode();
        }

        // The display range and speech fields are built in both branches, so getAllUiParameters
        // can always read them.
        initEditTextMinValueChOut();
        initEditTextMaxValueChOut();
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        initLlChOut();
        initEditTextChannelOutName();
        initEditTextSpeechTagOutOn();
        initEditTextSpeechTagOutOff();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    //endregion

    //region Init elements

    private void initLlChOut() {
        // The header starts with the down arrow. Each click flips the container between VISIBLE
        // and GONE and sets the matching arrow, so icon and state stay paired as long as the
        // container starts hidden in the layout.
        tvChOut = findViewById(R.id.tv_relay_temp_hum_param_out_container);

        tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_temp_hum_param_out_container).getVisibility() == View.VISIBLE) {
                    tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_temp_hum_param_out_container).setVisibility(View.GONE);
                }
                else {
                    tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_temp_hum_param_out_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initSpinnerMode() {
        spMode = mainView.findViewById(R.id.params_relay_temp_hum_relay_mode);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, params);
        // Without a stored mode parameter the method returns before attaching the adapter or
        // listener, so the spinner stays empty.
        if (modeParam == null) {
            return;
        }
        // The stored mode value is turned into a spinner position. A position past the adapter's
        // end falls back to 0, the first mode.
        int modeNumber = ModeSensorHelper.getModeNumberFromModeParamValue(modeParam.getValue(), getSensorsTypes());
        modeNumber = (modeNumber < spArrayAdapterMode.getCount()) ? modeNumber : 0;

        initSpinner(spMode, spArrayAdapterMode, modeNumber);

        // On each selection: rebuild the sensor type list for the new mode, reset the value fields
        // if the measured quantity changed, relabel the units, and record the mode.
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();

                int visualMode = getVisualMode();
                initSpinnerSensorType(visualMode);
                // prevVisualMode is set to the new mode before the defaults are written. The
                // watchers check each setText against prevVisualMode, so the new defaults are
                // validated in the new mode's format and not rejected under the old one.
                if (needSetDefaultValuesOfParams(visualMode)) {
                    prevVisualMode = visualMode;
                    initDefaultValuesOfParams(visualMode);
                }
                decorViewsByVisualMode(visualMode);
                // This assignment also covers selections that need no defaults, including the
                // first callback, when prevVisualMode still holds Integer.MIN_VALUE.
                prevVisualMode = visualMode;
                // Taking focus pulls it off any value field being edited, which triggers that
                // field's focus-change listener.
                spMode.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initButInfoMode() {
        //
        // Выборка режима работы и показ для него help info
        //

        View button = findViewById(R.id.iv_params_relay_temp_hum_mode_help_info);

        // Help info is looked up once at construction. The click handler is attached only when
        // that lookup returns non-empty info.
        int modeCode = getModeCodeWithSensorType();
        HelpInfo helpInfo = ControllersHelper.getHelpInfoOfMode(controller, modeCode);
        button.setVisibility(View.GONE);
        if (!helpInfo.isEmpty()) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mode code is recomputed on every click, so the help matches the current
                    // spinner choices. Any exception yields empty help info instead of leaving the
                    // click unhandled.
                    HelpInfo helpInfo;
                    try {
                        int modeCode = getModeCodeWithSensorType();
                        helpInfo = ControllersHelper.getHelpInfoOfMode(controller, modeCode);
                    }
                    catch (Exception e) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() ButInfoMode Exception = " + e);
                        helpInfo = HelpInfo.createEmpty();
                    }
                    showHelpInfo(helpInfo);
                }
            });
        }
    }

    /**
     * Combines the visual mode and the selected sensor type into one mode byte with the sensor
     * type bits added. Because a byte widens to int with sign extension, a byte with its top bit
     * set comes back as a negative int.
     */
    private int getModeCodeWithSensorType() {
        int visualMode = getVisualMode();
        byte sensorType = getSelectedSensorTypeFromSpinner();
        byte mode = (byte) ModeSensorHelper.getModeByVisualMode(visualMode, sensorType);
        mode = ControllersParametersHelper.addSensorTypeBitsToModeByte(mode, sensorType);
        return mode;
    }

    /**
     * Maps the spinner position through the SENSOR_TYPES values to the visual mode code used by
     * the default, decor and converter methods.
     */
    private int getVisualMode() {
        int position = spMode.getSelectedItemPosition();
        return ModeSensorHelper.getVisualModeCodeByNumber(position, getSensorsTypes());
    }

    /**
     * Returns a new list on every call, so callers cannot change the shared SENSOR_TYPES map
     * through it.
     */
    private ArrayList<Byte> getSensorsTypes() {
        return new ArrayList<>(RelayTempHumHelper.SENSOR_TYPES.values());
    }

    /**
     * Each setter below writes a text into a watched field, so each value passes through that
     * field's watcher using prevVisualMode.
     */
    private void initDefaultValuesOfParams(int visualMode) {
        setDefaultValue_Comfort(visualMode);
        setDefaultValue_DeviationNegative(visualMode);
        setDefaultValue_DeviationPositive(visualMode);
        setDefaultValue_MinComfortValueForDisplay(visualMode);
        setDefaultValue_MaxComfortValueForDisplay(visualMode);
    }

    /**
     * Returns true only when the measured quantity changes. For example, temperature to
     * temperature, humidity to humidity and pressure to pressure all keep the user's values. Any
     * pair not matched by these three checks, including a move from one of them to another kind,
     * returns true and resets the fields.
     */
    private boolean needSetDefaultValuesOfParams(int visualMode) {
        //
        // Нужно ставить дефолтные значения, если переключили с одного типа измеряемой величины на другой
        //

        if (prevVisualMode == Integer.MIN_VALUE) { // Это первая иннициализация
            return false;
        }

        if (ModeSensorHelper.isVisualModeTemperature(prevVisualMode) &&
                ModeSensorHelper.isVisualModeTemperature(visualMode)) { // Нет переключения между типами измеряемых величин

            return false;
        }
        else if (ModeSensorHelper.isVisualModeHumidity(prevVisualMode) &&
                ModeSensorHelper.isVisualModeHumidity(visualMode)) { // Нет переключения между типами измеряемых величин

            return false;
        }
        else if (ModeSensorHelper.isVisualModePressure(prevVisualMode) &&
                ModeSensorHelper.isVisualModePressure(visualMode)) { // Нет переключения между типами измеряемых величин

            return false;
        }

        return true; // Переключение между типами измеряемых величин
    }

    /**
     * The cases pair visual modes as the decor switch does: 0–1, 2–3, 4–5 and 6–7 share a
     * converter, and 8 and 9 have their own. Each passes a model-unit value such as 22*10 = 220 to
     * its converter. Modes outside 0–9 get the literal "0.0".
     */
    private void setDefaultValue_Comfort(int visualMode) {
        String comfort;
        switch (visualMode) {
            case 0:
            case 1:
                comfort = ModeSensorHelper.convertTemperatureForUi(22*10);
                break;
            case 2:
            case 3:
                comfort = ModeSensorHelper.convertHumidityForUi(50*10);
                break;
            case 4:
            case 5:
                comfort = ModeSensorHelper.convertPressureForUi(10133);
                break;
            case 6:
            case 7:
                comfort = ModeSensorHelper.convertLuminosityForUi(5*100);
                break;
            case 8:
                comfort = ModeSensorHelper.convertCO2ForUi(9*100);
                break;
            case 9:
                comfort = ModeSensorHelper.convertDustForUi(50);
                break;
            default: comfort = "0.0";
        }
        etLevelComfort.setText(comfort);
    }

    /**
     * Lower deviation default. It uses the same model-unit amounts per mode as the upper
     * deviation, so a fresh mode starts with a symmetric band around the comfort level.
     */
    private void setDefaultValue_DeviationNegative(int visualMode) {
        String minValueForDisplay;
        switch (visualMode) {
            case 0:
            case 1:
                minValueForDisplay = ModeSensorHelper.convertTemperatureForUi(2*10);
                break;
            case 2:
            case 3:
                minValueForDisplay = ModeSensorHelper.convertHumidityForUi(5*10);
                break;
            case 4:
            case 5:
                minValueForDisplay = ModeSensorHelper.convertPressureForUi(67);
                break;
            case 6:
            case 7:
                minValueForDisplay = ModeSensorHelper.convertLuminosityForUi(100);
                break;
            case 8:
                minValueForDisplay = ModeSensorHelper.convertCO2ForUi(100);
                break;
            case 9:
                minValueForDisplay = ModeSensorHelper.convertDustForUi(10);
                break;
            default: minValueForDisplay = "0.0";
        }
        etDeviationNegative.setText(minValueForDisplay);
    }

    /**
     * Looks up the selected title in SENSOR_TYPES. A null spinner, no selection, or a title
     * missing from the map (whose null result throws when unboxed) are all caught, and the method
     * returns (byte)0x0F.
     */
    private byte getSelectedSensorTypeFromSpinner() {
        byte sensorType;
        try {
            sensorType = RelayTempHumHelper.SENSOR_TYPES.get( spSensorType.getSelectedItem().toString() );
        }
        catch (Exception e) {
            sensorType = (byte)0x0F;
        }
        return sensorType;
    }

    /**
     * Upper deviation default. It mirrors setDefaultValue_DeviationNegative case by case and
     * writes to etDeviationPositive.
     */
    private void setDefaultValue_DeviationPositive(int visualMode) {
        String minValueForDisplay;
        switch (visualMode) {
            case 0:
            case 1:
                minValueForDisplay = ModeSensorHelper.convertTemperatureForUi(2*10);
                break;
            case 2:
            case 3:
                minValueForDisplay = ModeSensorHelper.convertHumidityForUi(5*10);
                break;
            case 4:
            case 5:
                minValueForDisplay = ModeSensorHelper.convertPressureForUi(67);
                break;
            case 6:
            case 7:
                minValueForDisplay = ModeSensorHelper.convertLuminosityForUi(100);
                break;
            case 8:
                minValueForDisplay = ModeSensorHelper.convertCO2ForUi(100);
                break;
            case 9:
                minValueForDisplay = ModeSensorHelper.convertDustForUi(10);
                break;
            default: minValueForDisplay = "0.0";
        }
        etDeviationPositive.setText(minValueForDisplay);
    }

    /**
     * Lower end of the display range per mode. Every mode starts from a model value of 0, except
     * pressure, which starts from 9000.
     */
    private void setDefaultValue_MinComfortValueForDisplay(int visualMode) {
        String minValueForDisplay;
        switch (visualMode) {
            case 0:
            case 1:
                minValueForDisplay = ModeSensorHelper.convertTemperatureForUi(0);
                break;
            case 2:
            case 3:
                minValueForDisplay = ModeSensorHelper.convertHumidityForUi(0);
                break;
            case 4:
            case 5:
                minValueForDisplay = ModeSensorHelper.convertPressureForUi(9000);
                break;
            case 6:
            case 7:
                minValueForDisplay = ModeSensorHelper.convertLuminosityForUi(0);
                break;
            case 8:
                minValueForDisplay = ModeSensorHelper.convertCO2ForUi(0);
                break;
            case 9:
                minValueForDisplay = ModeSensorHelper.convertDustForUi(0);
                break;
            default: minValueForDisplay = "0.0";
        }

        etMinValue.setText(minValueForDisplay);
    }

    /**
     * Upper end of the display range per mode. Unmatched modes get "100.0", unlike the other
     * setters, which fall back to "0.0".
     */
    private void setDefaultValue_MaxComfortValueForDisplay(int visualMode) {
        String maxValueForDisplay;
        switch (visualMode) {
            case 0:
            case 1:
                maxValueForDisplay = ModeSensorHelper.convertTemperatureForUi(1000);
                break;
            case 2:
            case 3:
                maxValueForDisplay = ModeSensorHelper.convertHumidityForUi(1000);
                break;
            case 4:
            case 5:
                maxValueForDisplay = ModeSensorHelper.convertPressureForUi(10800);
                break;
            case 6:
            case 7:
                maxValueForDisplay = ModeSensorHelper.convertLuminosityForUi(10000);
                break;
            case 8:
                maxValueForDisplay = ModeSensorHelper.convertCO2ForUi(2000);
                break;
            case 9:
                maxValueForDisplay = ModeSensorHelper.convertDustForUi(500);
                break;
            default: maxValueForDisplay = "100.0";
        }
        etMaxValue.setText(maxValueForDisplay);
    }

    /**
     * Called at startup, from the mode listener and from the energy monitor checkbox. Only the
     * first call takes the sensor type from the stored mode parameter; later calls keep the
     * current selection while the adapter is rebuilt.
     */
    private void initSpinnerSensorType(int visualMode) {
        //
        // Тип датчика.
        //
        byte sensorType;
        if (spSensorType != null) { // Инициализация этого спиннера происходит несколько раз. Инициализация нужна при каждом измеении состояния чекбоксов об использовании энергомониторов.
            sensorType = getSelectedSensorTypeFromSpinner();
        }
        else {
            spSensorType = mainView.findViewById(R.id.params_relay_temp_hum_sensor_type);

            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, params);
            if (modeParam == null) {
                // If the mode parameter is missing on the first call, spSensorType is already
                // assigned but gets no adapter. Later calls then take the other branch and fall
                // back to (byte)0x0F.
                return;
            }
            sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParam.getValue());
        }

        // The adapter depends on both the visual mode and whether an energy monitor is in use,
        // which is why both the mode and checkbox listeners rebuild it.
        ArrayAdapter<String> sensorsTypesAdapter = getAdapterForSensorTypeByVisualMode(visualMode);

        int visualSensorType = getIndexOfSensorType(sensorType, visualMode, sensorsTypesAdapter);
        // When the previous sensor type is not in the new adapter, the index can be past its end,
        // so selection falls back to the first entry.
        visualSensorType = (visualSensorType < sensorsTypesAdapter.getCount()) ? visualSensorType : 0;

        // With one entry or none there is nothing to choose, so the spinner is disabled.
        spSensorType.setEnabled(sensorsTypesAdapter.getCount() > 1);
        initSpinner(spSensorType, sensorsTypesAdapter, visualSensorType);

        // Setting a listener replaces the one from an earlier call, so each rebuild leaves exactly
        // one listener attached.
        spSensorType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();
                spSensorType.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private int getIndexOfSensorType(byte sensorType, int visualMode, ArrayAdapter<String> sensorsTypesAdapter) {
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(sensorType, visualMode, RelayTempHumHelper.SENSOR_TYPES, sensorsTypesAdapter);
    }

    private ArrayAdapter<String> getAdapterForSensorTypeByVisualMode(int visualMode) {
        return ModeSensorUiHelper.getAdapterForSensorTypeByVisualMode(visualMode, RelayTempHumHelper.SENSOR_TYPES, isEnergyMonitorUsed());
    }

    /**
     * The handler reads the spinner when clicked, so the help always matches the current sensor
     * type.
     */
    private void initButSensorTypeInfo() {
        mainView.findViewById(R.id.but_params_relay_temp_hum_sensor_type_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfoOfSensorType();
            }
        });
    }

    private void showHelpInfoOfSensorType() {

        byte sensorType = getSelectedSensorTypeFromSpinner();
        HelpInfo helpInfo = ModeSensorHelper.getHelpInfoOfSensorType(sensorType, controller.getType());
        showHelpInfo(helpInfo);
    }

    /**
     * The checkbox wins when it exists in editable mode, because the user's choice may not yet be
     * in the controller. Otherwise the answer comes from stored data and needs all of the
     * following: the controller is found in ControllersManager, an energy monitor helper exists,
     * the firmware supports it, and the stored parameters mark the monitor as used.
     */
    private boolean isEnergyMonitorUsed() {
        if (!hardwareParamsDisable && chbEnergyMonitor != null) { // Возможно, данные об использовании энергомоннитора еще не попали в controller, но мы их по интерфейсу уже знаем
            return chbEnergyMonitor.isChecked();
        }

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(this.controller.getIdentifier());
        if (controller == null) {
            return false;
        }

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(this.controller);
        EnergyMonitorHelper energyMonitorHelper;
        // Only the first energy monitor helper is consulted; an empty list counts as no monitor.
        if (energyMonitorHelpers.size() == 0) {
            energyMonitorHelper = null;
        }
        else {
            energyMonitorHelper = energyMonitorHelpers.get(0);
        }

        return (energyMonitorHelper != null
                && FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())
                && energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters()));
    }

    /**
     * Parameter 4 is mapped to a spinner position. If it is missing, the spinner is left without
     * an adapter.
     */
    private void initSpinnerInitValue() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_temp_hum_init_value_container).setVisibility(View.GONE);
            return;
        }
        spInitValue = mainView.findViewById(R.id.sp_params_relay_temp_hum_init_value);
        ControllersParameter initValueParam = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());
        if (initValueParam == null) {
            return;
        }
        int position = ControllersParametersHelper.getPositionByInitValue(initValueParam.getValue());
        initSpinner(spInitValue, spinnerArrayAdapterInitValues, position);
    }

    /**
     * Positions at or past the adapter's count are reset to 0 before selection.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> spinnerArrayAdapter, int position) {
        spinner.setAdapter(spinnerArrayAdapter);
        position = (position >= spinnerArrayAdapter.getCount()) ? 0 : position;
        spinner.setSelection(position);
    }

    //endregion

    //region Decor views by visual mode

    private void decorViewsByVisualMode(int visualMode) {
        // Visual modes outside 0–9 leave the unit titles unchanged.
        switch (visualMode) {
            case 0: decorViewsWarmMode(); break;
            case 1: decorViewsColdMode(); break;
            case 2: decorViewsWetMode(); break;
            case 3: decorViewsDryMode(); break;
            case 4: decorViewsHighPressureMode(); break;
            case 5: decorViewsLowPressureMode(); break;
            case 6: decorViewsLightMode(); break;
            case 7: decorViewsDarkMode(); break;
            case 8: decorViewsCO2Mode(); break;
            case 9: decorViewsDustMode(); break;
        }
    }

    /**
     * Each pair of opposite modes shares a unit, so both methods in a pair call the same title
     * setter.
     */
    private void decorViewsWarmMode() {
        setMeasureForParamTitles_Temp();
    }

    private void decorViewsColdMode() {
        setMeasureForParamTitles_Temp();
    }

    private void decorViewsWetMode() {
        setMeasureForParamTitles_Hum();
    }

    private void decorViewsDryMode() {
        setMeasureForParamTitles_Hum();
    }

    private void decorViewsHighPressureMode() {
        setMeasureForParamTitles_Pressure();
    }

    private void decorViewsLowPressureMode() {
        setMeasureForParamTitles_Pressure();
    }

    private void decorViewsLightMode() {
        setMeasureForParamTitles_Luminosity();
    }

    private void decorViewsDarkMode() {
        setMeasureForParamTitles_Luminosity();
    }

    private void decorViewsCO2Mode() {
        setMeasureForParamTitles_CO2();
    }

    private void decorViewsDustMode() {
        setMeasureForParamTitles_Dust();
    }

    private void setMeasureForParamTitles_Temp() {
        setMeasureForParamTitles("°C");
    }

    private void setMeasureForParamTitles_Hum() {
        setMeasureForParamTitles(ModeSensorHelper.MEA_HUMIDITY);
    }

    private void setMeasureForParamTitles_Pressure() {
        setMeasureForParamTitles(ModeSensorHelper.MEA_PRESSURE);
    }

    private void setMeasureForParamTitles_Luminosity() {
        setMeasureForParamTitles(ModeSensorHelper.MEA_LUMINOSITY);
    }

    private void setMeasureForParamTitles_CO2() {
        setMeasureForParamTitles(ModeSensorHelper.MEA_CO2);
    }

    private void setMeasureForParamTitles_Dust() {
        setMeasureForParamTitles("");
    }

    /**
     * A non-empty unit is appended as ", unit", for example "°C" gives the comfort title plus ",
     * °C". An empty unit, as for dust, leaves the bare titles. All five value titles get the same
     * suffix.
     */
    private void setMeasureForParamTitles(String measure) {
        String suffix = (!measure.equals("")) ? ", " + measure : "";

        String levelComfortTitle = AppCore.getContext().getString(R.string.param_title_comfort_level) + suffix;
        ((TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_level_comfort_title)).setText(levelComfortTitle);

        String minusTitle = AppCore.getContext().getString(R.string.param_title_deviation_minus) + suffix;
        ((TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_deviation_negative_title)).setText(minusTitle);

        String plusTitle = AppCore.getContext().getString(R.string.param_title_deviation_plus) + suffix;
        ((TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_deviation_positive_title)).setText(plusTitle);

        String minValueTitle = AppCore.getContext().getString(R.string.param_title_min_value) + suffix;
        ((TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_min_value_title)).setText(minValueTitle);

        String maxValueTitle = AppCore.getContext().getString(R.string.param_title_max_value) + suffix;
        ((TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_max_value_title)).setText(maxValueTitle);
    }

    //endregion

    //region Init internet control

    private void initCheckBoxInternetControl() {
        // All three flag checkboxes decode one stored mode parameter value. getFlagsByte encodes
        // them back, inverting the internet and scenario boxes into disable flags.
        chbInternetControl = mainView.findViewById(R.id.params_internet_control);
        int param = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enableInternetControl = ControllersParametersHelper.isEnableInternetControl(param);
        chbInternetControl.setChecked(enableInternetControl);
    }

    private void initCheckBoxModbusControl() {
        chbModBusControl = mainView.findViewById(R.id.params_diode);
        int param = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enableModBusControl = ControllersParametersHelper.isEnableModBusControl(param);
        chbModBusControl.setChecked(enableModBusControl);
    }

    //endregion

    //region Init ip

    private void initTextViewIp() {
        // Shows the address ControllersManager reports for the controller in the home network,
        // prefixed with "IP ".
        String ip = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        ((TextView) mainView.findViewById(R.id.params_ip)).setText(ip);
    }

    /**
     * On firmware without energy monitor support the block is hidden and chbEnergyMonitor stays
     * null.
     */
    private void initCheckBoxEnergyMonitor() {
        if (!FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())) {
            mainView.findViewById(R.id.params_relay_temp_hum_energy_monitor_contaner).setVisibility(View.GONE);
            return;
        }

        chbEnergyMonitor = mainView.findViewById(R.id.chb_params_relay_temp_hum_energy_monitor);

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper;
        if (energyMonitorHelpers.size() == 0) {
            energyMonitorHelper = null;
        }
        else {
            energyMonitorHelper = energyMonitorHelpers.get(0);
        }

        // The initial check state reflects only the stored parameters of the first helper. No
        // helper means unchecked.
        boolean energyMonitorUsedByHardwareSettings =
                (energyMonitorHelper != null
                        && energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters()));

        chbEnergyMonitor.setChecked(energyMonitorUsedByHardwareSettings);

        chbEnergyMonitor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the monitor on with an incompatible sensor only shows a warning. The
                // checkbox stays checked, and the sensor list is rebuilt for the monitor either
                // way.
                if (isChecked == true && !isCurSensorTypeCompatibleEnergyMonitor()) {
                    notifyUserCurSensorTypeUncompatibleEnergyMonitor();
                }
                initSpinnerSensorType(getVisualMode());
            }
        });
    }

    //endregion

    //region Is sensor type compatible energy monitor

    private boolean isCurSensorTypeCompatibleEnergyMonitor() {
        // Before the sensor spinner exists there is nothing to conflict with, so the check passes.
        if (spSensorType == null) {
            return true;
        }

        byte sensorType = getSelectedSensorTypeFromSpinner();
        return ModeSensorHelper.isSensorTypeCompatibleEnergyMonitorByPorts(sensorType);
    }

    //endregion

    //region Notify user - current sensor type is uncompatible with energy monitor

    private void notifyUserCurSensorTypeUncompatibleEnergyMonitor() {
        // The error toast names the currently selected sensor type through the
        // sensor_type_uncompatible_energy_monitor format string.
        byte sensorType = getSelectedSensorTypeFromSpinner();
        String sensorTitle = ModeSensorHelper.getSensorTitleBySensorType(sensorType);

        String text = AppCore.getContext().getString(R.string.sensor_type_uncompatible_energy_monitor, sensorTitle);
        ToastUtils.showErrToast(AppCore.getContext(), text, Toast.LENGTH_LONG);
    }

    //endregion

    //region Init scenarios

    private void initChbScenarios() {
        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);
        int param = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enableScenarios = ControllersParametersHelper.isEnableScenarios(param);
        chbScenarios.setChecked(enableScenarios);
    }

    //endregion

    //region Init speech tag mesasage and type mesasage

    private void initCheckBoxSpeech() {
        // The speech checkbox controls the visibility of every speech field. It also warns the
        // user when speech is switched on while voice notifications are off in the app
        // preferences.
        chbSpeechStatus = mainView.findViewById(R.id.chb_params_speech);

        boolean speechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(speechEnable);

        setVisibilityForAllSpeechElements(speechEnable ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked == true ? View.VISIBLE : View.GONE);
                if (isChecked == true && PreferencesHelper.isVoiceNotificationsEnable() == false) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter speechTagConnected = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        String tag = "";
        // A stored title of exactly five spaces counts as unset, like a missing parameter. In that
        // case the tag is built from the alias plus the default connected text.
        if (speechTagConnected != null && !speechTagConnected.getTitle().equals("     ")) {
            tag = speechTagConnected.getTitle();
        }
        else {
            tag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        }
        etSpeechTagConnected.setText(tag);
    }

    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter speechTagDisconnected = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        String tag = "";
        if (speechTagDisconnected != null && !speechTagDisconnected.getTitle().equals("     ")) {
            tag = speechTagDisconnected.getTitle();
        }
        else {
            tag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        }
        etSpeechTagDisconnected.setText(tag);
    }

    /**
     * In hardware-disabled mode the outer relay block follows the speech switch, while its value,
     * range, delay and init containers are always hidden, so only speech-related parts can appear.
     */
    private void setVisibilityForAllSpeechElements(int speechVisibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(speechVisibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(speechVisibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(speechVisibility);

        findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_temp_hum).setVisibility(speechVisibility);
        findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_temp_hum).setVisibility(speechVisibility);

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_temp_hum).setVisibility(speechVisibility);
            mainView.findViewById(R.id.params_relay_temp_hum_level_comfort_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_deviation_negative_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_deviation_positive_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_min_value_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_max_value_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_delay_off_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_init_value_container).setVisibility(View.GONE);
        }
    }

    //endregion

    //region Init level comfort

    private void initEditTextLevelComfortChOut() {
        // Parameter 7 is shown converted by the stored mode; the value is saved back under key 7
        // in getAllControllerParameters.
        etLevelComfort = mainView.findViewById(R.id.params_relay_temp_hum_level_comfort);

        initEditTextOfParamByVisualModeOfController(etLevelComfort, 7);

        // The watcher is attached after the stored value is shown, so that value is not checked on
        // load. The first edit takes it as the rollback text when it passes the checks, so a
        // rejected first edit restores the stored value.
        etLevelComfort.addTextChangedListener(createTextWatcherForMinMaxValue());
    }

    /**
     * Keeps the last accepted text in before and reverts any edit that fails either check for
     * prevVisualMode. For example, if the field held "21.5" and an edit makes a check fail, the
     * text goes back to "21.5".
     */
    private TextWatcher createTextWatcherForMinMaxValue() {
        return new LoadedValueTextWatcher() {
            private String before = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is always accepted and clears the rollback text, so a later
                // rejected edit empties the field.
                if (s.length() == 0) {
                    before = "";
                    return;
                }

                // Clearing before here means that if "0" fails the checks below, the field is
                // emptied, not restored.
                if (s.toString().equals("0")) {
                    before = "";
                }

                if ((ModeSensorHelper.isValueCorrect(prevVisualMode, s.toString())) &&
                        (ModeSensorHelper.isCorrectFormatOfValue(prevVisualMode, s.toString()))) {
                    before = s.toString().substring(0, s.length());
                }
                else {
                    // Changing the Editable inside afterTextChanged makes the framework call the
                    // watcher again with the restored text. An empty rollback returns at the
                    // length check, and a stored rollback text is checked again.
                    s.replace(0, s.length(), before);
                }
            }
        };
    }

    /**
     * Same rollback scheme as the other watchers, but validated by the delay range check and the
     * one-decimal format check instead of the mode-based checks, so it does not depend on
     * prevVisualMode.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        return new LoadedValueTextWatcher() {
            private String before = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    before = "";
                    return;
                }

                if (s.toString().equals("0")) {
                    before = "";
                }

                if ((ControllersParametersHelper.isDelayOnOffCorrect(s.toString())) &&
                        (StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString()))) {
                    before = s.toString().substring(0, s.length());
                }
                else {
                    s.replace(0, s.length(), before);
                }
            }
        };
    }

    /**
     * Builds the same watcher as createTextWatcherForMinMaxValue. Each call returns a new
     * instance, so each field keeps its own rollback text.
     */
    private TextWatcher createTextWatcherForDeviations() {
        return new LoadedValueTextWatcher() {
            private String before = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    before = "";
                    return;
                }

                if (s.toString().equals("0")) {
                    before = "";
                }

                if ((ModeSensorHelper.isValueCorrect(prevVisualMode, s.toString())) &&
                        (ModeSensorHelper.isCorrectFormatOfValue(prevVisualMode, s.toString()))) {
                    before = s.toString().substring(0, s.length());
                }
                else {
                    s.replace(0, s.length(), before);
                }
            }
        };
    }

    //endregion

    //region Init deviation of negative

    private void initEditTextDeviationNegativeChOut() {
        etDeviationNegative = mainView.findViewById(R.id.params_relay_temp_hum_deviation_negative);

        // Parameter 6 feeds the lower deviation field and is saved back under key 6.
        initEditTextOfParamByVisualModeOfController(etDeviationNegative, 6);

        etDeviationNegative.addTextChangedListener(createTextWatcherForDeviations());
    }

    //endregion

    //region Init deviation of positive

    private void initEditTextDeviationPositiveChOut() {
        etDeviationPositive = mainView.findViewById(R.id.params_relay_temp_hum_deviation_positive);

        // Parameter 5 feeds the upper deviation field and is saved back under key 5.
        initEditTextOfParamByVisualModeOfController(etDeviationPositive, 5);

        etDeviationPositive.addTextChangedListener(createTextWatcherForDeviations());
    }

    //endregion

    //region Init min value

    private void initEditTextMinValueChOut() {
        etMinValue = mainView.findViewById(R.id.params_relay_temp_hum_min_value);

        // The display range uses UI parameter numbers -31 and -32, and getAllUiParameters saves
        // them back under the same keys as strings.
        initEditTextOfParamByVisualModeOfController(etMinValue, -31);

        etMinValue.addTextChangedListener(createTextWatcherForMinMaxValue());
    }

    //endregion

    //region Init max value

    private void initEditTextMaxValueChOut() {
        etMaxValue = mainView.findViewById(R.id.params_relay_temp_hum_max_value);

        initEditTextOfParamByVisualModeOfController(etMaxValue, -32);

        etMaxValue.addTextChangedListener(createTextWatcherForMinMaxValue());
    }

    //endregion

    //region Init delay off

    private void initEditTextDelayOffChOut() {
        etOutDelayOff = mainView.findViewById(R.id.params_relay_temp_hum_delay_off);

        // Parameter 3 is shown divided by ten and read back by getValueOfEditTextMultiplyTen. For
        // example, a stored 25 shows as "2.5".
        initEditTextOfParamWithDividedAtTenValue(etOutDelayOff, 3);

        etOutDelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextOfParamWithDividedAtTenValue(EditText editText, int numberParam) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(numberParam, controller.getParameters());
        if (param == null) {
            return;
        }
        // Dividing by a double keeps the tenth. For example, 30 becomes "3.0" and not "3".
        editText.setText(String.valueOf(param.getValue() / (double)10));
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOfParamByVisualModeOfController(EditText editText, int numberParam) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(numberParam, controller.getParameters());
        if (param == null) {
            return;
        }

        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (modeParam == null) {
            return;
        }

        // The text is converted with the stored mode's visual mode. The mode spinner's selection
        // does not affect this conversion.
        editText.setText(ModeSensorHelper.convertValueOfMainChannelForUi(ModeSensorHelper.getVisualModeByParamValue(modeParam.getValue()), param.getValue()));
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    //endregion

    //region Init rtc views

    private void initRtcViews() {
        // The RTC block is shown only when a helper exists for the controller type and it returns
        // non-empty RTC help.
        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        if (controllerHelper == null) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }
        final HelpInfo helpInfoOfRtc = controllerHelper.getHelpInfoOfRtc();
        if (helpInfoOfRtc == null || helpInfoOfRtc.isEmpty()) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }
        mainView.findViewById(R.id.rtc_container).setVisibility(View.VISIBLE);

        mainView.findViewById(R.id.but_rtc_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfo(helpInfoOfRtc);
            }
        });
    }

    //endregion

    //region Init channel out name

    private void initEditTextChannelOutName() {
        etChOutName = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_name_temp_hum);

        Channel channel = controller.getChannel(0);
        // Falls back to the default output name when channel 0 is missing or its name is empty.
        String chOutName = (channel != null && !channel.getName().equals("")) ? channel.getName() :
                AppCore.getContext().getString(R.string.controllers_channel_out);
        etChOutName.setText(chOutName);
        etChOutName.setOnFocusChangeListener(etFocusChangeListener);
    }

    //endregion

    //region Init speech tag message in on and off ch in

    private void initEditTextSpeechTagOutOn() {
        etSpeechTagOutOn = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_temp_hum);

        ControllersParameter speechTagOn = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String tag = "";
        // Same five-space rule as for the connection tags, but the fallback uses the speechTagOn
        // default loaded in initObjects.
        if (speechTagOn != null && !speechTagOn.getTitle().equals("     ")) {
            tag = speechTagOn.getTitle();
        }
        else {
            tag = controller.getAlias() + " " + this.speechTagOn;
        }

        // An empty stored title is replaced by a single space, so the field never loads empty.
        tag = !tag.equals("") ? tag : " ";
        etSpeechTagOutOn.setText(tag);
        etSpeechTagOutOn.setOnFocusChangeListener(etFocusChangeListener);
    }

    //endregion

    //region Init speech tag message in on and off ch out

    private void initEditTextSpeechTagOutOff() {
        etSpeechTagOutOff = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_temp_hum);

        ControllersParameter speechTagOff = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String tag = "";
        if (speechTagOff != null && !speechTagOff.getTitle().equals("     ")) {
            tag = speechTagOff.getTitle();
        }
        else {
            tag = controller.getAlias() + " " + this.speechTagOff;
        }

        tag = !tag.equals("") ? tag : " ";
        etSpeechTagOutOff.setText(tag);
        etSpeechTagOutOff.setOnFocusChangeListener(etFocusChangeListener);
    }

    //endregion

    //region Get all controller parameters

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // With hardware settings disabled nothing is sent. The spinners and flag checkboxes read
        // below do not exist in that mode.
        if (hardwareParamsDisable) {
            return new HashMap<>();
        }

        Map<Integer, Integer> params = new HashMap<>();
        // The fixed defaults go in first so that the real values put afterwards replace them. Key
        // 4 is set to 0 here and then replaced by getOutInitValue.
        params.putAll(createUnusedParams());

        int visualMode = ModeSensorHelper.getVisualModeCodeByNumber(spMode.getSelectedItemPosition(), getSensorsTypes());
        // The mode comes from the spinners' current state. The value fields below are still
        // converted with prevVisualMode, which the mode listener keeps equal to the selected mode.
        int mode = getModeAndFlags(ModeSensorHelper.getModeByVisualMode(visualMode, getSelectedSensorTypeFromSpinner()));
        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, mode);
        params.put(7, getOutLevelComfortValue());
        params.put(6, getOutDeviationNegativeValue());
        params.put(5, getOutDeviationPositiveValue());
        params.put(3, getOutDelayOffValue());
        params.put(4, getOutInitValue());

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper;
        if (energyMonitorHelpers.size() == 0) {
            energyMonitorHelper = null;
        }
        else {
            energyMonitorHelper = energyMonitorHelpers.get(0);
        }
        // The energy monitor parameter is added only when a helper exists and the firmware
        // supports it. Its parameter number comes from the helper.
        if (energyMonitorHelper != null &&
                FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())) {

            params.put(energyMonitorHelper.getNumberParamOfModeEnergyMonitor(), getParamEnergyMonitorUsed());
        }

        return params;
    }

    /**
     * Returns 0 when there is no helper, no managed controller, or no firmware support. Otherwise
     * it returns the stored value unchanged in hardware-disabled mode, or lets the helper merge
     * the checkbox state into the stored value.
     */
    private int getParamEnergyMonitorUsed() {
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper;
        if (energyMonitorHelpers.size() == 0) {
            energyMonitorHelper = null;
        }
        else {
            energyMonitorHelper = energyMonitorHelpers.get(0);
        }
        if (energyMonitorHelper == null) {
            return 0;
        }

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(this.controller.getIdentifier());
        if (controller == null) {
            return 0;
        }

        if (!FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())) {
            return 0;
        }

        if (hardwareParamsDisable) {
            ControllersParameter energyMonitor = energyMonitorHelper.getParamOfModeEnergyMonitor(controller.getParameters());
            return energyMonitor != null ? energyMonitor.getValue() : 0;
        }
        else {
            // A missing checkbox counts as unchecked, and a missing stored parameter yields 0
            // without consulting the helper.
            boolean checked = chbEnergyMonitor != null ? chbEnergyMonitor.isChecked() : false;
            ControllersParameter energyMonitor = energyMonitorHelper.getParamOfModeEnergyMonitor(controller.getParameters());
            return energyMonitor != null
                    ? energyMonitorHelper.getValueForParamOfEnergyMonitorUsed(energyMonitor.getValue(), checked)
                    : 0;
        }
    }

    /**
     * Maps the selected position back to the stored init value, the reverse of
     * getPositionByInitValue used at load.
     */
    private int getOutInitValue() {
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(spInitValue));
    }

    private int getValueOfSpinnerItem(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    private Map<Integer, Integer> createUnusedParams() {
        Map<Integer, Integer> params = new HashMap<>();
        params.put(1, 1);
        params.put(2, 0);
        params.put(4, 0);
        params.put(8, 0);
        return params;
    }

    private int getModeAndFlags(int mode) {
        // The mode byte gets the selected sensor type bits, so saving and
        // getModeCodeWithSensorType encode the sensor type the same way.
        byte modeByte = ControllersParametersHelper.addSensorTypeBitsToModeByte(ControllersParametersHelper.getModeByte(mode), getSelectedSensorTypeFromSpinner());

        // Converter packs the mode byte and the flags byte into one int value for the mode
        // parameter.
        int modeAndFlags = Converter.byteArrayToInt(new byte[] {
                modeByte,
                getFlagsByte()
        }, false);

        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        int value = (modeParam != null) ? modeParam.getValue() : 0;
        // Bit 15 is copied from the stored mode value, or cleared when there is none, so only the
        // mode and flags change on save.
        int visualValueBit = HexHelper.getBit(15, value);
        modeAndFlags = HexHelper.setBitValue(modeAndFlags, 15, visualValueBit);// Сохраняем предыдущее значение и изменяем только параметр флагов и сам режим работы
        return modeAndFlags;
    }

    /**
     * The internet and scenario checkboxes are inverted into disable flags, while the ModBus
     * checkbox is passed as checked.
     */
    private byte getFlagsByte() {
        byte flags = 0;

        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, !chbInternetControl.isChecked());
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, chbModBusControl.isChecked());
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !chbScenarios.isChecked());

        return flags;
    }

    /**
     * The comfort text is converted to the model integer with prevVisualMode, the mode its watcher
     * validated against.
     */
    private int getOutLevelComfortValue() {
        int value = ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode, etLevelComfort.getText().toString());
        return value;
    }

    private int getOutDeviationNegativeValue() {
        String strValue = etDeviationNegative.getText().toString();
        int value =  ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode, strValue);
        return value;
    }

    private int getOutDeviationPositiveValue() {
        String strValue = etDeviationPositive.getText().toString();
        int value =  ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode, strValue);
        return value;
    }

    private int getOutDelayOffValue() {
        return getValueOfEditTextMultiplyTen(etOutDelayOff);
    }

    /**
     * Parses the text and multiplies by ten, truncating with the int cast; for example "2.5" gives
     * 25. Empty or unparseable text throws NumberFormatException, is logged, and yields 0.
     */
    private int getValueOfEditTextMultiplyTen(EditText editText) {
        String valueStr = editText.getText().toString();
        int value;
        try {
            value = ((int) (Double.valueOf(valueStr) * 10));
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutDelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
            value = 0;
        }
        return value;
    }

    //endregion

    //region Get all ui parameters

    @Override
    public Map<Integer, String> getAllUiParameters() {
        // UI parameters use negative or named keys with string values. Keys -3 and -4 are channel
        // titles chosen from the selected sensor type.
        Map<Integer, String> params = new HashMap<>();
        params.put(-1, getOutName());
        params.put(-3, getNameOfTemperatureOrLuminosity());
        params.put(-4, getNameOfHumidityOrPressure());
        // The min and max texts are converted to model integers and stored as their decimal
        // strings.
        params.put(-31, getMinValue());
        params.put(-32, getMaxValue());
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        params.putAll(getSpeechTagsOfConnection());
        params.putAll(getSpeechTagsOfChannels());
        return params;
    }

    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> params = new HashMap<>();

        params.put(-101, getSpeechTagOutOn());
        params.put(-102, getSpeechTagOutOff());

        return params;
    }

    private String getSpeechTagOutOn() {
        return etSpeechTagOutOn.getText().toString();
    }

    private String getSpeechTagOutOff() {
        return etSpeechTagOutOff.getText().toString();
    }

    private String getParamValueSpeechEnable() {
        // Speech state is saved as one of the two literal strings "speech_enable" or
        // "speech_disable".
        return (chbSpeechStatus.isChecked() == true) ? "speech_enable" : "speech_disable";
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
        return etChOutName.getText().toString();
    }

    /**
     * Luminosity sensor types get the luminosity title. All other types, including the 0x0F
     * fallback, get the temperature title.
     */
    private String getNameOfTemperatureOrLuminosity() {
        byte sensorType = getSelectedSensorTypeFromSpinner();
        return ModeSensorHelper.isSensorTypeOfLuminosity(sensorType)
                ? AppCore.getContext().getResources().getString(R.string.controllers_channel_luminosity)
                : AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature);
    }

    /**
     * Humidity sensor types get the humidity title; every other type is labelled pressure.
     */
    private String getNameOfHumidityOrPressure() {
        byte sensorType = getSelectedSensorTypeFromSpinner();
        return ModeSensorHelper.isSensorTypeOfHumidity_AnyChannelIndex(sensorType)
                ? AppCore.getContext().getResources().getString(R.string.controllers_channel_humidity)
                : AppCore.getContext().getResources().getString(R.string.controllers_channel_pressure);
    }

    private String getMinValue() {
        return String.valueOf(ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode, etMinValue.getText().toString()));
    }

    private String getMaxValue() {
        return String.valueOf(ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode, etMaxValue.getText().toString()));
    }

    //endregion

    //region Get all commands titles

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        // Only key 1 has command titles: the pressed and released button states, in that order.
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();
        commandsTitles.put(1, getChInButtonCommandsTitles());
        return commandsTitles;
    }

    //endregion

    //region Get allowable values of channels str

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // This controller reports no allowable channel values, so the map is always empty.
        return new LinkedHashMap<>();
    }

    //endregion

    //region Add channels groups

    @Override
    public void addChannelsGroups(Collection<String> groups) {
        // Ничего не делаем
    }

    //endregion

    //region Onc channel state changed

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsByController) {
        // Ничего не делаем
    }

    //endregion

    //region On controller alias changed

    @Override
    public void onControllerAliasChanged(String prevModifiedControllerAlias, String newModifiedControllerAlias) {
        // With an empty previous alias there is nothing to replace, so the new alias is put in
        // front of each speech text; otherwise the old alias is swapped out as a whole word.
        if (prevModifiedControllerAlias.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newModifiedControllerAlias);
        }
        else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevModifiedControllerAlias, newModifiedControllerAlias);
        }
    }

    //endregion

    //region On params changed

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsByController) {
        // Ничего не делаем
    }

    //endregion

    //region On receive time of controller

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timesByController) {
        // Ничего не делаем
    }

    //endregion

    //region Remove channels groups

    @Override
    public void removeChannelsGroups(Collection<String> groups) {
        // Ничего не делаем
    }

    //endregion

    //region Is waiting for receive params

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    //endregion

    //region Why ban apply params

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    //endregion

    //region Add new alias to speech tags of connected and disconnected

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newModifiedControllerAlias) {
        // The alias and a space are put in front of all four speech fields. Any exception is
        // logged and stops the remaining fields from being changed.
        try {
            String speechTagConnected = newModifiedControllerAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(speechTagConnected);

            String speechTagDisconnected = newModifiedControllerAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(speechTagDisconnected);

            String speechTagOutOn = newModifiedControllerAlias + " " + etSpeechTagOutOn.getText().toString();
            etSpeechTagOutOn.setText(speechTagOutOn);

            String speechTagOutOff = newModifiedControllerAlias + " " + etSpeechTagOutOff.getText().toString();
            etSpeechTagOutOff.setText(speechTagOutOff);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    //endregion

    //region Replace prev alias by new alias in speech tags of connected and disconnected

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevModifiedControllerAlias, String newModifiedControllerAlias) {
        try {
            // Both aliases are trimmed, so stray spaces around them cannot stop the space-bounded
            // match below.
            prevModifiedControllerAlias = prevModifiedControllerAlias.trim();
            newModifiedControllerAlias = newModifiedControllerAlias.trim();

            // Padding with spaces lets the alias match at the start and end and only as a whole
            // word. For example, with "Hall" changed to "Lobby", "Hall is on" becomes " Lobby is
            // on " and is trimmed to "Lobby is on", while "Hallway on" is left unchanged.
            String speechTagConnected = " " + etSpeechTagConnected.getText().toString() + " ";
            speechTagConnected = speechTagConnected.replace(" " + prevModifiedControllerAlias + " ", " " + newModifiedControllerAlias + " ");
            speechTagConnected = speechTagConnected.trim();
            etSpeechTagConnected.setText(speechTagConnected);

            String speechTagDisconnected = " " + etSpeechTagDisconnected.getText().toString() + " ";
            speechTagDisconnected = speechTagDisconnected.replace(" " + prevModifiedControllerAlias + " ", " " + newModifiedControllerAlias + " ");
            speechTagDisconnected = speechTagDisconnected.trim();
            etSpeechTagDisconnected.setText(speechTagDisconnected);

            String speechTagOutOn = " " + etSpeechTagOutOn.getText().toString() + " ";
            speechTagOutOn = speechTagOutOn.replace(" " + prevModifiedControllerAlias + " ", " " + newModifiedControllerAlias + " ");
            speechTagOutOn = speechTagOutOn.trim();
            etSpeechTagOutOn.setText(speechTagOutOn);

            String speechTagOutOff = " " + etSpeechTagOutOff.getText().toString() + " ";
            speechTagOutOff = speechTagOutOff.replace(" " + prevModifiedControllerAlias + " ", " " + newModifiedControllerAlias + " ");
            speechTagOutOff = speechTagOutOff.trim();
            etSpeechTagOutOff.setText(speechTagOutOff);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    //endregion

    //region Get controller mode code

    @Override
    public int getControllerModeCode() {
        // Always returns 0 for this view.
        return 0;
    }

    //endregion

    //region Get ch in button commands titles

    private ArrayList<String> getChInButtonCommandsTitles() {
        // Titles come from r, so they follow the app's current language resources.
        ArrayList<String> commandsTitles = new ArrayList<>();
        commandsTitles.add(r.getString(R.string.controllers_state_button_pressed));
        commandsTitles.add(r.getString(R.string.controllers_state_button_unpressed));
        return commandsTitles;
    }

    //endregion
}
