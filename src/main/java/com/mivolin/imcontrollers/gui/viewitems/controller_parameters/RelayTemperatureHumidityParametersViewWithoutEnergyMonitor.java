/*
 * Builds a settings panel for one relay controller whose output follows a sensor reading, and
 * turns the user's input back into numbered parameter maps. It inflates a layout and fills the
 * mode and sensor type spinners, threshold fields, delay, start value, names and speech tags from
 * controller.getParameters(). The constructor calls initObjects before initViews, because the
 * adapters, arrow drawables and default tag words must exist before any view uses them. The mode
 * spinner drives the rest: it rebuilds the sensor type list, may reset threshold defaults,
 * relabels units and updates prevVisualMode, which the text watchers and the read-back conversions
 * share. When hardwareParamsDisable is set, the hardware rows are hidden and only names, min/max
 * and speech items are bound.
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

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelayTempHumHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Names used here but not declared (controller, inflater, parentViewGroup, hardwareParamsDisable,
 * etFocusChangeListener, showHelpInfo, notifyUserVoiceNotificationsAreDisabled) come from
 * ControllerParametersViewBase.
 */
public class RelayTemperatureHumidityParametersViewWithoutEnergyMonitor extends ControllerParametersViewBase {

    /**
     * Prefix put in front of every MivoLinLogWriter entry written by this class.
     */
    private static final String TAG_LOG = "cRelayTemperatureHumidityParametersViewWithoutEnergyMonitor ";
    private static final String TAG = "1m_cRelayTemperatureHumidityParametersViewWithoutEnergyMonitor";

    /**
     * Root of the inflated layout. Most lookups go through it, while a few use this view's own
     * findViewById, which works only after addView in initViews.
     */
    private View mainView;
    /**
     * spMode and spSensorType stay null when hardwareParamsDisable is set. spSensorType is looked
     * up lazily on the first call to initSpinnerSensorType.
     */
    private Spinner spMode, spInitValue, spSensorType;

    private EditText etChOutName;

    /**
     * The three threshold fields map to controller params 7, 6 and 5. Their text is in display
     * units of the mode held in prevVisualMode.
     */
    private EditText etLevelComfort;
    private EditText etDeviationNegative;
    private EditText etDeviationPositive;

    /**
     * Holds param 3 shown divided by ten; getValueOfEditTextMultiplyTen reverses that when reading
     * back.
     */
    private EditText etOutDelayOff;

    /**
     * Min and max are UI params -31 and -32. They are bound in both branches of initViews, so they
     * exist even when hardware params are hidden.
     */
    private EditText etMinValue;
    private EditText etMaxValue;

    /**
     * Header of the output block; a click on it shows or hides the block and swaps its arrow.
     */
    private TextView tvChOut;

    /**
     * Arrows are created once and shared by every toggle of the output block header: down means
     * closed, up means open.
     */
    private Drawable arrowUp, arrowDown;

    /**
     * Built once in initObjects. The mode adapter's item order must match getSensorsTypes, because
     * positions are mapped back to mode codes with that list.
     */
    private ArrayAdapter<String> spArrayAdapterMode,
            spinnerArrayAdapterInitValues;

    /**
     * Last applied visual mode code. Integer.MIN_VALUE means no mode selection has run yet, which
     * stops needSetDefaultValuesOfParams from overwriting stored values on the first callback.
     * Watchers validate against it and the threshold getters convert with it.
     */
    private int prevVisualMode = Integer.MIN_VALUE;

    /**
     * The checkbox controls the visibility of every speech row. The four tag fields feed UI
     * params.
     */
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected, etSpeechTagDisconnected;
    private EditText etSpeechTagOutOn, etSpeechTagOutOff;

    /**
     * Localized words appended to the alias when no on/off speech tag is stored for the output.
     */
    private String speechTagOn, speechTagOff;

    /**
     * Cached in initObjects before any helper that reads string resources from it.
     */
    private Resources r;

    /**
     * Bound only when hardware params are shown; getFlagsByte reads all three to build the flags
     * byte.
     */
    private CheckBox chbInternetControl, chbModBusControl, chbScenarios;

    // *********************************************************************
    // --------------------------------------------- startup initialization
    // *********************************************************************

    public RelayTemperatureHumidityParametersViewWithoutEnergyMonitor(
            Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
            Controller controller, Activity activity) {
        // The superclass must be built first, since initObjects and initViews read the inherited
        // controller, inflater and hardwareParamsDisable.
        super(context, inflater, parentViewGroup, controller, activity);

        initObjects();
        initViews();

        // Runs after initViews has inflated and added mainView, so the whole tree exists when
        // fonts are replaced.
        FontHelper.replaceFonts(AppCore.getContext(),
                (ViewGroup) mainView);
    }

    @Override
    public String whyBanApplyParams() {
        // This view returns an empty string in every state.
        return "";
    }

    private void initObjects() {
        // Set first because initSpinnerAdapterInitValue and initSpeechTagsDefaultValues read
        // resources through r.
        r = getContext().getResources();

        initSpinnerAdapterMode();
        initSpinnerAdapterInitValue();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();
    }

    private void initSpinnerAdapterMode() {
        // One title per mode for all sensor types in SENSOR_TYPES. The same collection is used by
        // getVisualMode to map a position back to a mode code, so both must keep the same order.
        ArrayList<String> list
                = ModeSensorHelper.getTitlesOfModesBySensorsTypes(RelayTempHumHelper.SENSOR_TYPES.values());

        spArrayAdapterMode = new ArrayAdapter<String>(AppCore.getContext(),
                R.layout.spinner_simple_item, list);
        spArrayAdapterMode
                .setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue() {
        // Copied into a new ArrayList so the adapter does not hold the fixed-size list that
        // Arrays.asList returns.
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(r
                .getStringArray(R.array.controllers_channel_init_values_on_off)));

        spinnerArrayAdapterInitValues = new ArrayAdapter<String>(
                AppCore.getContext(), R.layout.spinner_simple_item, list);
        spinnerArrayAdapterInitValues
                .setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        // Both arrows come from vector resources through VectorDrawableCompat, so the same call
        // works across platform versions.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(),
                R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(),
                R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues() {
        // Used by initEditTextSpeechTagOutOn and initEditTextSpeechTagOutOff as the suffix after
        // the alias.
        speechTagOn = r.getString(R.string.speech_tag_on);
        speechTagOff = r.getString(R.string.speech_tag_off);
    }

    private void initViews() {

        // init views and spinners

        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_temp_hum_without_energy_monitor,
                parentViewGroup,
                false);
        // Must come before initLlChOut and setVisibilityForAllSpeechElements, which search this
        // view's children with findViewById rather than mainView.
        addView(mainView);

        // Only containers are hidden here; the spinners, flag checkboxes and threshold fields stay
        // null, which is why getAllControllerParameters returns an empty map in this mode.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);

            mainView.findViewById(R.id.params_temp_hum_mode_sensor_container).setVisibility(View.GONE);

            mainView.findViewById(R.id.params_relay_temp_hum_level_comfort_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_deviation_negative_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_deviation_positive_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_delay_off_container).setVisibility(View.GONE);
        }
        else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initChbScenarios();

            // The threshold fields are bound before initSpinnerMode so they exist whenever the
            // mode listener resets them to defaults.
            initEditTextLevelComfortChOut();
            initEditTextDeviationNegativeChOut();
            initEditTextDeviationPositiveChOut();
            initEditTextDelayOffChOut();

            initSpinnerInitValue();
            initSpinnerMode();
            // Must follow initSpinnerMode, because getVisualMode reads spMode's selected position.
            initSpinnerSensorType(getVisualMode());
            initButSensorTypeInfo();
        }

        // Min and max are UI params, so they are bound whether or not hardware params are shown.
        initEditTextMinValueChOut();
        initEditTextMaxValueChOut();

        // The speech checkbox sets the visibility of the tag rows at once, from the stored speech
        // status.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // The output block header and the output's name and on/off tags are bound last, after the
        // shared speech rows.
        initLlChOut();
        initEditTextChannelOutName();
        initEditTextSpeechTagOutOn();
        initEditTextSpeechTagOutOff();

        FontHelper.replaceFonts(AppCore.getContext(),
                (ViewGroup) mainView);
    }

    // *********************************************************************
    // -------------------------------------- startup init of visual parts
    // *********************************************************************

    private void initLlChOut() {
        // Starts with the down arrow. A click treats any visibility other than VISIBLE as closed,
        // so an INVISIBLE block is opened rather than hidden.
        tvChOut = (TextView) findViewById(R.id.tv_relay_temp_hum_param_out_container);
        tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null,
                arrowDown, null);

        tvChOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // change drawable
                if (findViewById(R.id.ll_relay_temp_hum_param_out_container).getVisibility() == View.VISIBLE) {
                    tvChOut.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, arrowDown, null);
                    // hide param container
                    findViewById(R.id.ll_relay_temp_hum_param_out_container).setVisibility(View.GONE);
                } else {
                    tvChOut.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, arrowUp, null);
                    // show param container
                    findViewById(R.id.ll_relay_temp_hum_param_out_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initSpinnerMode() {
        spMode = (Spinner) mainView.findViewById(R.id.params_relay_temp_hum_relay_mode);
        ArrayList<ControllersParameter> params = controller.getParameters();
        // Without the mode param the spinner gets no adapter and no listener, so mode changes have
        // no effect.
        ControllersParameter par = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, params);

        if (par == null) {
            return;
        }

        // set selected item
        // if the mode number is out of the adapter range then set first item
        int modeNum = ModeSensorHelper.getModeNumberFromModeParamValue(par.getValue(), getSensorsTypes());
        // initSpinner clamps the same way, so an index past the end falls back to position 0 at
        // both steps.
        int selItem = modeNum;
        if (selItem >= spArrayAdapterMode.getCount()) {
            selItem = 0;
        }

        initSpinner(spMode, spArrayAdapterMode, selItem);

        // On each selection the listener rebuilds the sensor type list for the new mode, resets
        // thresholds only when the measured quantity changes, relabels units, and records the mode
        // in prevVisualMode.
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();

                int visualModeCode = getVisualMode();

                initSpinnerSensorType(visualModeCode);

                if (needSetDefaultValuesOfParams(visualModeCode)) {
                    // Set before the defaults are written, because setText fires the watchers,
                    // which validate against prevVisualMode; with the old mode the new defaults
                    // could be rejected and the fields restored.
                    prevVisualMode = visualModeCode;
                    initDefaultValuesOfParams(visualModeCode);
                }

                decorViewsByVisualMode(visualModeCode);
                // Assigned here as well for the branch that skips defaults. After the first
                // callback it is no longer MIN_VALUE, so later switches can reset values.
                prevVisualMode = visualModeCode;
                spMode.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private int getVisualMode() {
        // The spinner position is turned into a visual mode code using the same sensor type list
        // the adapter was built from.
        int modeNumber = spMode.getSelectedItemPosition();
        ArrayList<Byte> sensorsTypes = getSensorsTypes();

        return ModeSensorHelper.getVisualModeCodeByNumber(modeNumber, sensorsTypes);
    }

    private ArrayList<Byte> getSensorsTypes() {
        // A fresh list on every call, copied from SENSOR_TYPES.values(); repeated calls on the
        // same map give the same order.
        return new ArrayList<>(RelayTempHumHelper.SENSOR_TYPES.values());
    }

    private void initDefaultValuesOfParams(int visualMode) {
        // Only the comfort level, both deviations, and min and max are reset; delay and start
        // value keep the user's input.
        setDefaultValue_Comfort(visualMode);
        setDefaultValue_DeviationNegative(visualMode);
        setDefaultValue_DeviationPositive(visualMode);
        setDefaultValue_MinComfortValueForDisplay(visualMode);
        setDefaultValue_MaxComfortValueForDisplay(visualMode);
    }

    private boolean needSetDefaultValuesOfParams(int visualMode) {
        // Covers the first callback after setup, so the stored values loaded from the controller
        // are kept.
        if (prevVisualMode == Integer.MIN_VALUE) {
            // initialization of view
            return false;
        }

        // Only the temperature, humidity and pressure families are checked. Any other pair of
        // modes reaches the final return true, so the defaults are rewritten.
        if (ModeSensorHelper.isVisualModeTemperature(prevVisualMode)
                && ModeSensorHelper.isVisualModeTemperature(visualMode)) {
            return false;
        }

        if (ModeSensorHelper.isVisualModeHumidity(prevVisualMode)
                && ModeSensorHelper.isVisualModeHumidity(visualMode)) {
            return false;
        }

        if (ModeSensorHelper.isVisualModePressure(prevVisualMode)
                && ModeSensorHelper.isVisualModePressure(visualMode)) {
            return false;
        }

        // Example: if prevVisualMode is a temperature mode and the new one is a humidity mode,
        // none of the three checks match, so this returns true and the defaults are written.
        return true;
    }

    private void setDefaultValue_Comfort(int visualMode) {
        String defaultValue;

        // Mode codes come in pairs that share a conversion: 0-1, 2-3, 4-5 and 6-7, with 8 and 9
        // alone. Any other code gets the literal "0.0".
        switch (visualMode) {
            case 0:
            case 1:
                defaultValue = ModeSensorHelper.convertTemperatureForUi(220);
                break;
            case 2:
            case 3:
                defaultValue = ModeSensorHelper.convertHumidityForUi(500);
                break;
            case 4:
            case 5:
                defaultValue = ModeSensorHelper.convertPressureForUi(10133);
                break;
            case 6:
            case 7:
                defaultValue = ModeSensorHelper.convertLuminosityForUi(500);
                break;
            case 8:
                defaultValue = ModeSensorHelper.convertCO2ForUi(900);
                break;
            case 9:
                defaultValue = ModeSensorHelper.convertDustForUi(50);
                break;
            default:
                defaultValue = "0.0";
                break;
        }

        // setText fires the comfort watcher, which checks the default against prevVisualMode; the
        // listener has already set it to this mode.
        etLevelComfort.setText(defaultValue);
    }

    private void setDefaultValue_DeviationNegative(int visualMode) {
        String defaultValue;

        // Uses the same raw values as setDefaultValue_DeviationPositive, so both deviations start
        // equal for each mode.
        switch (visualMode) {
            case 0:
            case 1:
                defaultValue = ModeSensorHelper.convertTemperatureForUi(20);
                break;
            case 2:
            case 3:
                defaultValue = ModeSensorHelper.convertHumidityForUi(50);
                break;
            case 4:
            case 5:
                defaultValue = ModeSensorHelper.convertPressureForUi(67);
                break;
            case 6:
            case 7:
                defaultValue = ModeSensorHelper.convertLuminosityForUi(100);
                break;
            case 8:
                defaultValue = ModeSensorHelper.convertCO2ForUi(100);
                break;
            case 9:
                defaultValue = ModeSensorHelper.convertDustForUi(10);
                break;
            default:
                defaultValue = "0.0";
                break;
        }

        // As with the comfort field, the deviation watcher re-checks this text against
        // prevVisualMode.
        etDeviationNegative.setText(defaultValue);
    }

    private void setDefaultValue_DeviationPositive(int visualMode) {
        String defaultValue;

        switch (visualMode) {
            case 0:
            case 1:
                defaultValue = ModeSensorHelper.convertTemperatureForUi(20);
                break;
            case 2:
            case 3:
                defaultValue = ModeSensorHelper.convertHumidityForUi(50);
                break;
            case 4:
            case 5:
                defaultValue = ModeSensorHelper.convertPressureForUi(67);
                break;
            case 6:
            case 7:
                defaultValue = ModeSensorHelper.convertLuminosityForUi(100);
                break;
            case 8:
                defaultValue = ModeSensorHelper.convertCO2ForUi(100);
                break;
            case 9:
                defaultValue = ModeSensorHelper.convertDustForUi(10);
                break;
            default:
                defaultValue = "0.0";
                break;
        }

        etDeviationPositive.setText(defaultValue);
    }

    private void setDefaultValue_MinComfortValueForDisplay(int visualMode) {
        String minValue;

        // The lower display bound is 0 for every mode pair except pressure, which uses its own raw
        // value.
        switch (visualMode) {
            case 0:
            case 1:
                minValue = ModeSensorHelper.convertTemperatureForUi(0);
                break;
            case 2:
            case 3:
                minValue = ModeSensorHelper.convertHumidityForUi(0);
                break;
            case 4:
            case 5:
                minValue = ModeSensorHelper.convertPressureForUi(9000);
                break;
            case 6:
            case 7:
                minValue = ModeSensorHelper.convertLuminosityForUi(0);
                break;
            case 8:
                minValue = ModeSensorHelper.convertCO2ForUi(0);
                break;
            case 9:
                minValue = ModeSensorHelper.convertDustForUi(0);
                break;
            default:
                minValue = "0.0";
                break;
        }

        etMinValue.setText(minValue);
    }

    private void setDefaultValue_MaxComfortValueForDisplay(int visualMode) {
        String maxValue;

        // An unknown code gets "100.0" here, while min gets "0.0", so the range stays non-empty.
        switch (visualMode) {
            case 0:
            case 1:
                maxValue = ModeSensorHelper.convertTemperatureForUi(1000);
                break;
            case 2:
            case 3:
                maxValue = ModeSensorHelper.convertHumidityForUi(1000);
                break;
            case 4:
            case 5:
                maxValue = ModeSensorHelper.convertPressureForUi(10800);
                break;
            case 6:
            case 7:
                maxValue = ModeSensorHelper.convertLuminosityForUi(10000);
                break;
            case 8:
                maxValue = ModeSensorHelper.convertCO2ForUi(2000);
                break;
            case 9:
                maxValue = ModeSensorHelper.convertDustForUi(500);
                break;
            default:
                maxValue = "100.0";
                break;
        }

        // The min/max watcher also re-checks this text against prevVisualMode.
        etMaxValue.setText(maxValue);
    }

    /**
     * Keeps the sensor type across mode changes: the first call reads the type from the stored
     * mode param, and later calls reuse the spinner's current choice and look it up in the new
     * mode's adapter.
     */
    private void initSpinnerSensorType(int visualMode) {
        byte prevSensorType;
        if (spSensorType != null) {
            // The spinner still holds the old adapter here, so this is the type chosen under the
            // previous mode.
            prevSensorType = getSelectedSensorTypeFromSpinner();
        }
        else {
            spSensorType = (Spinner) mainView.findViewById(R.id.params_relay_temp_hum_sensor_type);

            ControllersParameter par = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
            if (par == null) {
                // Without the mode param the spinner is found but gets no adapter. The next call
                // then takes the first branch, which reads the type through
                // getSelectedSensorTypeFromSpinner and gets its fallback value 0x0F.
                return;
            }

            prevSensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(par.getValue());
        }

        ArrayAdapter<String> adapter = getAdapterForSensorTypeByVisualMode(visualMode);
        int index = getIndexOfSensorType(prevSensorType, visualMode, adapter);
        int idPos;

        // A type missing from the new adapter gives an index past its end, and the first item is
        // chosen instead.
        if (index >= adapter.getCount()) {
            idPos = 0;
        }
        else {
            idPos = index;
        }

        // With only one choice for the mode the spinner is disabled, so the user cannot change the
        // type.
        spSensorType.setEnabled(adapter.getCount() > 1);
        initSpinner(spSensorType, adapter, idPos);

        // Each call sets a new listener, replacing the one set by the earlier call.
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

    private int getIndexOfSensorType(byte sensorTypePreviousController, int visualModeCurrent,
                                     ArrayAdapter<String> adapterForNewSensorType) {

        // The lookup is done by ModeSensorHelper against the full SENSOR_TYPES map and the adapter
        // built for the current mode.
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(sensorTypePreviousController, visualModeCurrent,
                RelayTempHumHelper.SENSOR_TYPES, adapterForNewSensorType);
    }

    private ArrayAdapter<String> getAdapterForSensorTypeByVisualMode(int visualMode) {

        // Passes the energy-monitor flag from isEnergyMonitorUsed, which is always false in this
        // class.
        return ModeSensorUiHelper.getAdapterForSensorTypeByVisualMode(visualMode,
                RelayTempHumHelper.SENSOR_TYPES, isEnergyMonitorUsed());
    }

    private void initButSensorTypeInfo() {
        // The help button shows text for the sensor type selected at the time of the click, not at
        // setup.
        mainView.findViewById(R.id.but_params_relay_temp_hum_sensor_type_help_info)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHelpInfoOfSensorType();
                    }
                });
    }

    private void showHelpInfoOfSensorType() {
        // When nothing valid is selected, getSelectedSensorTypeFromSpinner gives 0x0F, and help is
        // requested for that value.
        showHelpInfo(ModeSensorHelper.getHelpInfoOfSensorType(getSelectedSensorTypeFromSpinner(),
                controller.getType()));
    }

    private void initSpinnerInitValue() {

        // Hides the start-value row and leaves spInitValue null.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_temp_hum_init_value_container).setVisibility(View.GONE);
            return;
        }

        spInitValue = (Spinner) mainView.findViewById(R.id.sp_params_relay_temp_hum_init_value);

        // set value
        ArrayList<ControllersParameter> params = controller.getParameters();
        // Param 4 holds the start value. Its value is mapped to a spinner position here, and
        // getOutInitValue maps the position back.
        ControllersParameter par = ControllersParametersHelper.getParamByNumber(4, params);
        if (par == null) {
            return;
        }

        int selectedpos = ControllersParametersHelper.getPositionByInitValue(par
                .getValue());
        initSpinner(spInitValue, spinnerArrayAdapterInitValues, selectedpos);
    }

    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int itemSelectedPos) {
        // The adapter is set before the selection. An index past the adapter's end falls back to
        // 0.
        spinner.setAdapter(adapter);
        if (itemSelectedPos >= adapter.getCount()) {
            itemSelectedPos = 0;
        }
        spinner.setSelection(itemSelectedPos);
    }

    private void decorViewsByVisualMode(int visualMode) {
        // Codes outside 0..9 leave the field titles as they were.
        switch (visualMode) {
            case 0:
                decorViewsWarmMode();
                break;
            case 1:
                decorViewsColdMode();
                break;
            case 2:
                decorViewsWetMode();
                break;
            case 3:
                decorViewsDryMode();
                break;
            case 4:
                decorViewsHighPressureMode();
                break;
            case 5:
                decorViewsLowPressureMode();
                break;
            case 6:
                decorViewsLightMode();
                break;
            case 7:
                decorViewsDarkMode();
                break;
            case 8:
                decorViewsCO2Mode();
                break;
            case 9:
                decorViewsDustMode();
                break;
        }
    }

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
        // Temperature uses a literal unit string, while the other quantities take theirs from
        // ModeSensorHelper.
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
        // Passing an empty unit leaves the titles without a suffix.
        setMeasureForParamTitles("");
    }

    private void setMeasureForParamTitles(String measure) {
        String measureStr;
        // Example: "°C" gives the suffix ", °C", so the comfort title reads like "<title>, °C". An
        // empty measure gives no comma.
        if (!measure.equals("")) {
            measureStr = ", " + measure;
        }
        else {
            measureStr = "";
        }

        // level comfort

        String title = AppCore.getContext().getString(R.string.param_title_comfort_level) + measureStr;
        TextView tv = (TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_level_comfort_title);
        tv.setText(title);

        // deviation negative

        title = AppCore.getContext().getString(R.string.param_title_deviation_minus) + measureStr;
        tv = (TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_deviation_negative_title);
        tv.setText(title);

        // deviation positive

        title = AppCore.getContext().getString(R.string.param_title_deviation_plus) + measureStr;
        tv = (TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_deviation_positive_title);
        tv.setText(title);

        // min value

        title = AppCore.getContext().getString(R.string.param_title_min_value) + measureStr;
        tv = (TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_min_value_title);
        tv.setText(title);

        // max value

        title = AppCore.getContext().getString(R.string.param_title_max_value) + measureStr;
        tv = (TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_max_value_title);
        tv.setText(title);
    }

    private void initCheckBoxInternetControl() {
        // The internet, ModBus and scenario checkboxes each decode their state from the same mode
        // param value.
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);

        int controllerMode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isCheck = ControllersParametersHelper.isEnableInternetControl(controllerMode);

        chbInternetControl.setChecked(isCheck);
    }

    private void initCheckBoxModbusControl() {
        // The ModBus checkbox is found under the id params_diode; getFlagsByte writes its state
        // through addDiodeOnOffFlagToFlagsByte.
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);

        int controllerMode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isCheck = ControllersParametersHelper.isEnableModBusControl(controllerMode);

        chbModBusControl.setChecked(isCheck);
    }

    private void initTextViewIp() {
        // The text is "IP " followed by whatever the manager returns for this controller's
        // identifier.
        String str = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        ((TextView) mainView.findViewById(R.id.params_ip)).setText(str);
    }

    private void initChbScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        int controllerMode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isCheck = ControllersParametersHelper.isEnableScenarios(controllerMode);

        chbScenarios.setChecked(isCheck);
    }

    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView
                .findViewById(R.id.chb_params_speech);

        boolean speechStatus = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        // Checked before the listener is attached, so loading the stored state does not show the
        // voice-notification warning.
        chbSpeechStatus.setChecked(speechStatus);

        int visibleValue = speechStatus ? View.VISIBLE : View.GONE;
        // The rows are shown or hidden once here, because the listener below is not yet attached
        // and so does not run for the initial state.
        setVisibilityForAllSpeechElements(visibleValue);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int visibleValue = isChecked ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(visibleValue);

                // The warning shows only when speech is switched on while voice notifications are
                // off app-wide.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter par = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());

        String str;
        // A title of five spaces counts as no stored tag. Example: alias "Hall" gives "Hall " plus
        // the localized connected word.
        if ((par == null) || (par.getTitle().equals("     "))) {
            str = controller.getAlias();
            str += " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        }
        else {
            str = par.getTitle();
        }

        etSpeechTagConnected.setText(str);
    }

    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter par = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());

        String str;
        // Same rule as the connected tag, with the disconnected word as suffix.
        if ((par == null) || (par.getTitle().equals("     "))) {
            str = controller.getAlias();
            str += " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        }
        else {
            str = par.getTitle();
        }

        etSpeechTagDisconnected.setText(str);
    }

    private void setVisibilityForAllSpeechElements(int visibleValue) {
        // Looks up through this view rather than mainView, so it needs addView to have run.
        findViewById(R.id.ll_params_speech_tag_connect_container)
                .setVisibility(visibleValue);

        findViewById(R.id.ll_params_speech_tag_disconnect_container)
                .setVisibility(visibleValue);

        findViewById(R.id.tv_params_another_speech_tags_explanation)
                .setVisibility(visibleValue);

        findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_temp_hum)
                .setVisibility(visibleValue);

        findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_temp_hum)
                .setVisibility(visibleValue);


        // In this mode the whole relay block follows the speech checkbox, and the parameter rows
        // inside it are forced GONE again on every call, so showing the block never reveals them.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_temp_hum).setVisibility(visibleValue);

            mainView.findViewById(R.id.params_relay_temp_hum_level_comfort_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_deviation_negative_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_deviation_positive_container).setVisibility(View.GONE);

            mainView.findViewById(R.id.params_relay_temp_hum_min_value_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_max_value_container).setVisibility(View.GONE);

            mainView.findViewById(R.id.params_relay_temp_hum_delay_off_container).setVisibility(View.GONE);

            mainView.findViewById(R.id.params_relay_temp_hum_init_value_container).setVisibility(View.GONE);
        }
    }

    private void initEditTextLevelComfortChOut() {
        etLevelComfort = (EditText) mainView.findViewById(R.id.params_relay_temp_hum_level_comfort);
        // The stored value is written before the watcher is attached, so loading it skips
        // validation, and the watcher's first accepted edit starts from it.
        initEditTextOfParamByVisualModeOfController(etLevelComfort, 7);

        TextWatcher tw = createTextWatcherForMinMaxValue();
        etLevelComfort.addTextChangedListener(tw);
    }

    private TextWatcher createTextWatcherForMinMaxValue() {
        // Each call returns a new watcher with its own last-accepted text s, so fields never share
        // it. A rejected edit puts s back into the field.
        return new LoadedValueTextWatcher() {
            // The watcher is attached only after the stored value is written. The first edit takes
            // that value as s when it passes the checks, so a rejected first edit restores it.
            private String s = "";


            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field is allowed and clears s, so a later rejected edit empties the
                // field again.
                if (editable.length() == 0) {
                    s = "";
                    return;
                }

                // "0" clears s before the checks. Example: if "0" fails the checks, the field is
                // emptied rather than restored to the earlier text.
                if (editable.toString().equals("0")) {
                    s = "";
                }

                // Both checks use prevVisualMode, so the allowed range and format follow the last
                // applied mode, not the spinner's current choice.
                boolean tmpIsCorrect
                        = ModeSensorHelper.isValueCorrect(prevVisualMode, editable.toString());

                boolean formatIsCorrect
                        = ModeSensorHelper.isCorrectFormatOfValue(prevVisualMode, editable.toString());

                if (tmpIsCorrect && formatIsCorrect) {
                    s = editable.toString().substring(0, editable.length());
                }
                else {
                    // Replacing the text runs this watcher again with s, which is either empty,
                    // handled by the first branch, or text that passed the checks earlier.
                    editable.replace(0, editable.length(), s);
                }
            }
        };
    }

    /**
     * Same restore scheme, but the checks do not depend on the mode: isDelayOnOffCorrect decides
     * the range, and the text must be a number with at most one digit after the point.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        return new LoadedValueTextWatcher() {
            private String s = "";


            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    s = "";
                    return;
                }

                if (editable.toString().equals("0")) {
                    s = "";
                }

                boolean tmpIsCorrect = ControllersParametersHelper.isDelayOnOffCorrect(editable.toString());

                boolean formatIsCorrect
                        = StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(editable.toString());

                if (tmpIsCorrect && formatIsCorrect) {
                    s = editable.toString().substring(0, editable.length());
                }
                else {
                    editable.replace(0, editable.length(), s);
                }
            }
        };
    }

    /**
     * Same checks as the min/max watcher; it is a separate factory so each deviation field gets
     * its own instance and its own last-accepted text.
     */
    private TextWatcher createTextWatcherForDeviations() {
        return new LoadedValueTextWatcher() {
            private String s = "";


            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    s = "";
                    return;
                }

                if (editable.toString().equals("0")) {
                    s = "";
                }

                boolean tmpIsCorrect
                        = ModeSensorHelper.isValueCorrect(prevVisualMode, editable.toString());

                boolean formatIsCorrect
                        = ModeSensorHelper.isCorrectFormatOfValue(prevVisualMode, editable.toString());

                if (tmpIsCorrect && formatIsCorrect) {
                    s = editable.toString().substring(0, editable.length());
                }
                else {
                    editable.replace(0, editable.length(), s);
                }
            }
        };
    }

    private void initEditTextDeviationNegativeChOut() {
        etDeviationNegative = (EditText) mainView.findViewById(R.id.params_relay_temp_hum_deviation_negative);
        // Param 6 is shown in the stored mode's units.
        initEditTextOfParamByVisualModeOfController(etDeviationNegative, 6);

        TextWatcher tw = createTextWatcherForDeviations();
        etDeviationNegative.addTextChangedListener(tw);
    }

    private void initEditTextDeviationPositiveChOut() {
        etDeviationPositive = (EditText) mainView.findViewById(R.id.params_relay_temp_hum_deviation_positive);
        // Param 5 is shown in the stored mode's units.
        initEditTextOfParamByVisualModeOfController(etDeviationPositive, 5);

        TextWatcher tw = createTextWatcherForDeviations();
        etDeviationPositive.addTextChangedListener(tw);
    }

    private void initEditTextMinValueChOut() {
        etMinValue = (EditText) mainView.findViewById(R.id.params_relay_temp_hum_min_value);
        // The min value is read from the controller's parameter list under UI number -31 and
        // written back through getAllUiParameters.
        initEditTextOfParamByVisualModeOfController(etMinValue, -31);

        TextWatcher tw = createTextWatcherForMinMaxValue();
        etMinValue.addTextChangedListener(tw);
    }

    private void initEditTextMaxValueChOut() {
        etMaxValue = (EditText) mainView.findViewById(R.id.params_relay_temp_hum_max_value);
        // The max value is read under UI number -32; the display value is converted back in
        // getMaxValue.
        initEditTextOfParamByVisualModeOfController(etMaxValue, -32);

        TextWatcher tw = createTextWatcherForMinMaxValue();
        etMaxValue.addTextChangedListener(tw);
    }

    private void initEditTextDelayOffChOut() {
        etOutDelayOff = (EditText) mainView.findViewById(R.id.params_relay_temp_hum_delay_off);
        // Param 3 is shown divided by ten and read back multiplied by ten.
        initEditTextOfParamWithDividedAtTenValue(etOutDelayOff, 3);

        TextWatcher tw = createAllowZeroTextWatcherForDelayOnOff();
        etOutDelayOff.addTextChangedListener(tw);
    }

    private void initEditTextOfParamWithDividedAtTenValue(EditText editText, int mainParamNumber) {
        ControllersParameter par = ControllersParametersHelper.getParamByNumber(mainParamNumber,
                controller.getParameters());

        if (par == null) {
            return;
        }

        // Divides as a double. Example: a stored 25 shows "2.5", and a stored 30 shows "3.0".
        double val = par.getValue();
        val = val / 10;
        editText.setText(String.valueOf(val));
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOfParamByVisualModeOfController(EditText editText, int forModeParamNumber) {

        ControllersParameter par = ControllersParametersHelper.getParamByNumber(forModeParamNumber,
                controller.getParameters());

        if (par == null) {
            return;
        }

        ControllersParameter parModeController = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                controller.getParameters());

        if (parModeController == null) {
            return;
        }

        // Uses the mode saved in the controller rather than the spinner, so values are shown in
        // the units they were stored with.
        int visualMode = ModeSensorHelper.getVisualModeByParamValue(parModeController.getValue());

        String valueStr = ModeSensorHelper.convertValueOfMainChannelForUi(visualMode, par.getValue());

        editText.setText(valueStr);
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextChannelOutName() {

        etChOutName = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_name_temp_hum);
        // Channel 0 is the output. A null channel or an empty name shows the localized default
        // name.
        Channel channelOut = controller.getChannel(0);

        String etChannelOutName = (channelOut != null && !channelOut.getName().equals("")) ? channelOut.getName()
                : AppCore.getContext().getString(R.string.controllers_channel_out);

        etChOutName.setText(etChannelOutName);
        etChOutName.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOutOn() {
        etSpeechTagOutOn = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_temp_hum);
        // -101 is the output's on tag and -102 its off tag; a five-space title counts as no tag,
        // as for the connection tags.
        ControllersParameter par = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());

        String str;
        if ((par == null) || (par.getTitle().equals("     "))) {
            str = controller.getAlias();
            str += " " + speechTagOn;
        }
        else {
            str = par.getTitle();
        }

        // An empty result, for example an empty alias with a stored empty title, becomes one
        // space.
        if (str.equals("")) {
            str = " ";
        }

        etSpeechTagOutOn.setText(str);
        etSpeechTagOutOn.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOutOff() {
        etSpeechTagOutOff = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_temp_hum);
        ControllersParameter par = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());

        String str;
        if ((par == null) || (par.getTitle().equals("     "))) {
            str = controller.getAlias();
            str += " " + speechTagOff;
        }
        else {
            str = par.getTitle();
        }

        if (str.equals("")) {
            str = " ";
        }

        etSpeechTagOutOff.setText(str);
        etSpeechTagOutOff.setOnFocusChangeListener(etFocusChangeListener);
    }

    // *********************************************************************
    // ------------------------------------------------------ get parameters
    // user entered
    // *********************************************************************

    /**
     * Key - parameter number, Value - parameter value
     */

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // In this mode the hardware fields were never bound, so no controller params are returned.
        if (hardwareParamsDisable) {
            return new HashMap<>();
        }

        // Fixed values go in first so the puts below override any shared key; param 4 is
        // overwritten by the start value.
        Map<Integer, Integer> params = new HashMap<>(createUnusedParams());

        // The mode comes from the spinner, while the threshold getters convert with
        // prevVisualMode; after the mode listener has run, both name the same mode.
        int visualMode = ModeSensorHelper.getVisualModeCodeByNumber(spMode.getSelectedItemPosition(),
                getSensorsTypes());

        // The mode for the current visual mode and selected sensor type is then packed with the
        // flags by getModeAndFlags.
        int kitchenFanMode = ModeSensorHelper.getModeByVisualMode(visualMode, getSelectedSensorTypeFromSpinner());
        int modeAndFlags = getModeAndFlags(kitchenFanMode);
        // Params 7, 6, 5, 3 and 4 follow: comfort level, negative deviation, positive deviation,
        // delay and start value.
        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlags);

        int levelComfort = getOutLevelComfortValue();
        params.put(7, levelComfort);

        int deviationNegative = getOutDeviationNegativeValue();
        params.put(6, deviationNegative);

        int deviationPositive = getOutDeviationPositiveValue();
        params.put(5, deviationPositive);

        int delayOff = getOutDelayOffValue();
        params.put(3, delayOff);

        int initValue = getOutInitValue();
        params.put(4, initValue);

        return params;
    }

    private int getOutInitValue() {
        int pos = getValueOfSpinnerItem(spInitValue);
        return ControllersParametersHelper.getInitValueByPosition(pos);
    }

    private int getValueOfSpinnerItem(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Params 1, 2, 4 and 8 get fixed values; getAllControllerParameters overwrites param 4 later.
     */
    private Map<Integer, Integer> createUnusedParams() {
        Map<Integer, Integer> params = new HashMap<>();

        params.put(1, 1);

        params.put(2, 0);

        params.put(4, 0);

        params.put(8, 0);

        return params;
    }

    private int getModeAndFlags(int mode) {
        // The mode byte gets the sensor type bits added, then the flags byte is joined to it, and
        // bit 15 is copied from the stored mode param (0 when that param is absent).
        byte modeByte = ControllersParametersHelper.getModeByte(mode);

        byte sensorType = getSelectedSensorTypeFromSpinner();

        // relay mode and sensor type are both packed into 1 byte
        byte modeSensorByte = ControllersParametersHelper.addSensorTypeBitsToModeByte(modeByte, sensorType);

        byte flagsByte = getFlagsByte();
        // The two bytes are joined into one int by Converter, whose false argument sets the byte
        // order.
        byte val[] = new byte[]{modeSensorByte, flagsByte};
        int modeAndFlags = Converter.byteArrayToInt(val, false);

        ControllersParameter par = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        int value = par != null ? par.getValue() : 0;

        // the high bit (15) keeps its value from the current mode param
        int addedBit = HexHelper.getBit(15, value);
        modeAndFlags = HexHelper.setBitValue(modeAndFlags, 15, addedBit);

        return modeAndFlags;
    }

    private byte getSelectedSensorTypeFromSpinner() {
        byte sensorType;
        // Any failure (no spinner yet, no selection, or a title missing from SENSOR_TYPES) gives
        // 0x0F, so callers always get a value.
        try {
            String sensorTypeStr = spSensorType.getSelectedItem().toString();
            Byte sensorTypeByte = RelayTempHumHelper.SENSOR_TYPES.get(sensorTypeStr);
            sensorType = sensorTypeByte != null ? sensorTypeByte : 0x0F;
        } catch(Exception e) {
            sensorType = 0x0F;
        }

        return sensorType;
    }

    private byte getFlagsByte() {
        // Flags start from zero. Internet control and scenarios store their disabled state, the
        // inverse of the checkbox, while ModBus stores its enabled state.
        boolean isDisableInternetControl = !chbInternetControl.isChecked();
        byte flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte((byte) 0,
                isDisableInternetControl);

        boolean isEnableModBus = chbModBusControl.isChecked();
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, isEnableModBus);

        boolean scenariosDisabled = !chbScenarios.isChecked();
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, scenariosDisabled);

        return flags;
    }

    private int getOutLevelComfortValue() {
        // Converts with prevVisualMode, the mode the text was validated against. The two deviation
        // getters below do the same.
        return ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode,
                etLevelComfort.getText().toString());
    }

    private int getOutDeviationNegativeValue() {
        return ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode,
                etDeviationNegative.getText().toString());
    }

    private int getOutDeviationPositiveValue() {
        return ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode,
                etDeviationPositive.getText().toString());
    }

    private int getOutDelayOffValue() {
        return getValueOfEditTextMultiplyTen(etOutDelayOff);
    }

    /**
     * Reverses the divide-by-ten display. Example: "2.5" gives 25, and the cast drops any further
     * fraction. Empty or unparsable text logs the error and gives 0.
     */
    private int getValueOfEditTextMultiplyTen(EditText editText) {
        String valStr = editText.getText().toString();
        int valInt = 0;

        try {
            double valDouble = Double.valueOf(valStr);
            valInt = (int) (valDouble * 10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutDelayOnValue() NumberFormatException"
                    + " valueStr = " + valStr
                    + ", exception = " + e);
        }

        return valInt;
    }

    /**
     * Key - ui parameter number (negative), like -1, -2.... <br>
     * Value - value entered by user in the gui element.<br>
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        // UI params use negative keys: -1 output name, -3 and -4 quantity names, -31 and -32 min
        // and max. The speech status and tags are added after them.
        Map<Integer, String> params = new HashMap<>();

        // name for out
        params.put(-1, getOutName());

        // name of temperature or luminosity
        params.put(-3, getNameOfTemperatureOrLuminosity());

        // name of humidity or pressure
        params.put(-4, getNameOfHumidityOrPressure());

        // min value
        params.put(-31, getMinValue());

        // max value
        params.put(-32, getMaxValue());

        // speech enable
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        // Keys from the two helper maps do not overlap the ones above, so putAll adds to the map
        // without replacing entries.
        params.putAll(getSpeechTagsOfConnection());
        params.putAll(getSpeechTagsOfChannels());

        return params;
    }

    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> params = new HashMap<>();

        // on
        params.put(-101, getSpeechTagOutOn());

        // off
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
        // The speech status is sent as one of two literal tokens, not as a boolean.
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> params = new HashMap<>();

        // connected
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());

        // disconnected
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

    private String getNameOfTemperatureOrLuminosity() {
        // The -3 name is the luminosity title for a luminosity sensor type, otherwise the
        // temperature title.
        boolean isLuminosity =
                ModeSensorHelper.isSensorTypeOfLuminosity(getSelectedSensorTypeFromSpinner());

        return isLuminosity
                ? AppCore.getContext().getResources().getString(R.string.controllers_channel_luminosity)
                : AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature);
    }

    private String getNameOfHumidityOrPressure() {
        // The -4 name is the humidity title for a humidity sensor type, otherwise the pressure
        // title.
        boolean isHumidity =
                ModeSensorHelper.isSensorTypeOfHumidity_AnyChannelIndex(getSelectedSensorTypeFromSpinner());

        return isHumidity
                ? AppCore.getContext().getResources().getString(R.string.controllers_channel_humidity)
                : AppCore.getContext().getResources().getString(R.string.controllers_channel_pressure);
    }

    /**
     * Converted to the model integer with the mode the field is shown for and stored as decimal text.
     */
    private String getMinValue() {
        return String.valueOf(ModeSensorHelper.convertValueOfMainChannelForModel(getVisualModeForMinMax(),
                etMinValue.getText().toString()));
    }

    private String getMaxValue() {
        return String.valueOf(ModeSensorHelper.convertValueOfMainChannelForModel(getVisualModeForMinMax(),
                etMaxValue.getText().toString()));
    }

    /**
     * prevVisualMode once a mode was applied; before that, the stored mode the fields were shown with.
     */
    private int getVisualModeForMinMax() {
        // With hardware params hidden there is no mode spinner, so prevVisualMode stays MIN_VALUE
        // and the stored-mode path is used. With no mode param at all, MIN_VALUE is returned.
        if (prevVisualMode != Integer.MIN_VALUE) {
            return prevVisualMode;
        }
        ControllersParameter par = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        return par != null ? ModeSensorHelper.getVisualModeByParamValue(par.getValue()) : prevVisualMode;
    }

    /**
     * Get command titles for ui buttons
     * Key - parameter number,
     * Value - list of titles
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        // Only key 1 gets titles: pressed first, then unpressed.
        Map<Integer, ArrayList<String>> params = new HashMap<>();

        // channel in (button)
        params.put(1, getChInButtonCommandsTitles());

        return params;
    }

    @Override
    public void onControllerAliasChanged(String oldAlias, String newAlias) {
        // With no previous alias there is nothing to replace, so the new alias is put in front of
        // each of the four tags.
        if (oldAlias.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
            return;
        }

        replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(oldAlias, newAlias);
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // This view gives no allowable channel values, so the map is always empty.
        return new LinkedHashMap<>();
    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        // A failure is logged. Tags set before the failing step keep their new text, and the rest
        // are left as they were.
        try {
            String str;

            // Example: alias "Hall" and tag "on" give "Hall on".
            str = newAlias;
            str += " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(str);

            str = newAlias;
            str += " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(str);

            str = newAlias;
            str += " " + etSpeechTagOutOn.getText().toString();
            etSpeechTagOutOn.setText(str);

            str = newAlias;
            str += " " + etSpeechTagOutOff.getText().toString();
            etSpeechTagOutOff.setText(str);


        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "addNewAliasToSpeechTagsOfConnectedAndDisconnected()"
                    + " Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias) {

        try {
            // Both aliases are trimmed so the space-padded match below finds whole words.
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();

            String str;

            // connected
            str = " " + etSpeechTagConnected.getText().toString() + " ";
            str = str.replace(" " + prevAlias + " ",
                    " " + newAlias + " ");
            // Trimming removes the padding added above, along with any spaces the tag had at
            // either end.
            str = str.trim();
            etSpeechTagConnected.setText(str);

            // disconnected
            str = " " + etSpeechTagDisconnected.getText().toString() + " ";
            str = str.replace(" " + prevAlias + " ",
                    " " + newAlias + " ");
            str = str.trim();
            etSpeechTagDisconnected.setText(str);

            // on
            str = " " + etSpeechTagOutOn.getText().toString() + " ";
            str = str.replace(" " + prevAlias + " ",
                    " " + newAlias + " ");
            str = str.trim();
            etSpeechTagOutOn.setText(str);

            // off
            str = " " + etSpeechTagOutOff.getText().toString() + " ";
            str = str.replace(" " + prevAlias + " ",
                    " " + newAlias + " ");
            str = str.trim();
            etSpeechTagOutOff.setText(str);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() "
                    + "Exception = " + e);
        }
    }

    private ArrayList<String> getChInButtonCommandsTitles() {
        ArrayList<String> statesTitles = new ArrayList<>();
        // Order matters: index 0 is the pressed title, index 1 the unpressed title.
        statesTitles.add(r
                .getString(R.string.controllers_state_button_pressed));
        statesTitles.add(r
                .getString(R.string.controllers_state_button_unpressed));

        return statesTitles;
    }

    private boolean isEnergyMonitorUsed() {
        // This class is the variant without an energy monitor, so the sensor type adapters are
        // always built with false.
        return false;
    }

    /**
     * Parameter, channel state and time updates are ignored; this panel shows only what was loaded
     * when it was built.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsUpdated) {
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsUpdated) {
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> updates) {
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        // This view never waits for params, so it always returns false.
        return false;
    }

    @Override
    public int getControllerModeCode() {
        // Always 0 for this view.
        return 0;
    }

    /**
     * Channel group changes are ignored; this handler and the removal handler below are empty.
     */
    @Override
    public void addChannelsGroups(Collection<String> title) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> title) {
    }
}
