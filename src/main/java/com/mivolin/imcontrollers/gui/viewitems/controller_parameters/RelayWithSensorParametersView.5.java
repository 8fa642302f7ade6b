package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.sensors.ModeSensorUiHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Parameters screen for a relay that is regulated by a sensor reading. Hardware-only fields are
 * hidden and left null when hardwareParamsDisable is set, so code touching them must only run when
 * hardware params are enabled.
 */
public class RelayWithSensorParametersView extends ControllerParametersViewBase {
    //Main
    private View mainView;
    private ArrayList<ControllersParameter> controllerParams;

    private LinkedHashMap<String,Byte> sensorsTypesByTitles;
    // -128 means "sensor type not determined yet"
    private byte prevSelectedSensorType = -128;
    /**
     * Integer.MIN_VALUE means no visual mode has been shown yet; see
     * needSetDefaultValuesOfParamsRegulator.
     */
    private int prevVisualMode = Integer.MIN_VALUE;

    //Controllers elements
    private Spinner spRegulatorSensorType;
    private Spinner spRegulatorInitValue;
    private Spinner spPortIn1;
    private Spinner spPortIn2;
    private CheckBox chbEnergyMonitor;
    private EditText etRegulatorLevelComfort;
    private EditText etRegulatorDeviationNegative;
    private EditText etRegulatorDeviationPositive;
    private EditText etRegulatorChOutDelayOff;
    private EditText etRegulatorMinValue;
    private EditText etRegulatorMaxValue;

    private EditText etRegulatorChOutName;




    //
    // Regulators
    //
    private void decorViewsLuminosity(){
        setMeasureForParamTitles(ModeSensorHelper.MEA_LUMINOSITY);
    }
    private void decorViewsHumidity(){
        setMeasureForParamTitles(ModeSensorHelper.MEA_HUMIDITY);
    }
    private void decorViewsPressure(){
        setMeasureForParamTitles(ModeSensorHelper.MEA_PRESSURE);
    }
    private void decorViewsCO2Mode(){
        setMeasureForParamTitles(ModeSensorHelper.MEA_CO2);
    }
    /**
     * Dust readings get no unit in the titles.
     */
    private void decorViewsDustMode(){
        setMeasureForParamTitles("");
    }
    /**
     * Reads the mode from the manager's copy of the controller, not from this.controller. Returns
     * -128, the "not determined" value, when that copy or its mode parameter is missing.
     */
    private byte getSensorTypeByControllerParam(){
        ControllersManager controllersManager = ControllersManager.getInstance();

        Controller controllerWithActualParams = controllersManager.getControllerByIdentifier(this.controller.getIdentifier());
        if(controllerWithActualParams == null) {
            return -128;
        }

        ControllersParameter mode_param = ControllersParametersHelper.getModeParam(controllerWithActualParams.getParameters());
        if(mode_param == null) {
            return -128;
        }
        return ModeSensorHelper.getSensorTypeByValueOfModeParam(mode_param.getValue());
    }
    /**
     * An empty measure leaves the titles without a suffix. A non-empty one is appended after a
     * comma, e.g. "Comfort level" with "%" becomes "Comfort level, %".
     */
    private void setMeasureForParamTitles(String mea){
        String meaForDisplay = "";
        if(!mea.equals("")) {
            meaForDisplay = ", " + mea;
        }

        //Comfort_level
        String text_comfortLevel = AppCore.getContext().getString(R.string.param_title_comfort_level) + meaForDisplay;
        TextView tv_comfortLevel = (TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_level_comfort_title);
        tv_comfortLevel.setText(text_comfortLevel);

        //Deviation negative
        String text_deviationMinus = AppCore.getContext().getString(R.string.param_title_deviation_minus) + meaForDisplay;
        TextView tv_deviationMinus = (TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_deviation_negative_title);
        tv_deviationMinus.setText(text_deviationMinus);

        //Deviation positive
        String text_deviationPlus = AppCore.getContext().getString(R.string.param_title_deviation_plus) + meaForDisplay;
        TextView tv_deviationPlus = (TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_deviation_positive_title);
        tv_deviationPlus.setText(text_deviationPlus);

        //Min value of comfort level
        String text_minValueOfComfortLevel = AppCore.getContext().getString(R.string.param_title_min_value) + meaForDisplay;
        TextView tv_minValueOfComfortLevel = (TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_min_value_title);
        tv_minValueOfComfortLevel.setText(text_minValueOfComfortLevel);

        //Max value of comfort level
        String text_maxValueOfComfortLevel = AppCore.getContext().getString(R.string.param_title_max_value) + meaForDisplay;
        TextView tv_maxValueOfComfortLevel = (TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_max_value_title);
        tv_maxValueOfComfortLevel.setText(text_maxValueOfComfortLevel);
    }
    /**
     * Needs the comfort and both deviation fields, which are bound only when hardware params are
     * enabled; the min and max fields are always bound.
     */
    private void initDefaultValuesOfParamsRegulator(int visualMode){
        setDefaultValue_Comfort(visualMode);
        setDefaultValue_DeviationNegative(visualMode);
        setDefaultValue_DeviationPositive(visualMode);
        setDefaultValue_MinComfortValueForDisplay(visualMode);
        setDefaultValue_MaxComfortValueForDisplay(visualMode);
    }
    /**
     * Says whether a change of visual mode should overwrite the regulator fields with defaults.
     * The first call, while prevVisualMode is still Integer.MIN_VALUE, returns false so values
     * loaded from the controller are kept. Staying within the temperature, humidity or pressure
     * family also keeps the user's values. Any other change returns true, including a switch
     * between two luminosity modes (6 to 7), because those families have no branch here.
     */
    private boolean needSetDefaultValuesOfParamsRegulator(int visualMode){
        if(this.prevVisualMode == Integer.MIN_VALUE){
            return false;
        }
        if(ModeSensorHelper.isVisualModeTemperature(this.prevVisualMode) && ModeSensorHelper.isVisualModeTemperature(visualMode)){
            return false;
        }else if(ModeSensorHelper.isVisualModeHumidity(this.prevVisualMode) && ModeSensorHelper.isVisualModeHumidity(visualMode)){
            return false;
        }else if(ModeSensorHelper.isVisualModePressure(this.prevVisualMode) && ModeSensorHelper.isVisualModePressure(visualMode)){
            return false;
        }else{
            return true;
        }
    }
    /**
     * Visual modes come in pairs (0/1, 2/3, 4/5, 6/7) that share one default; 8 and 9 stand alone.
     * Raw values go through the matching ModeSensorHelper converter, and any other mode keeps
     * "0.0".
     */
    private void setDefaultValue_Comfort(int visualMode) {
        String value = "0.0";
        switch(visualMode){
            case 0:
            case 1:
                value = ModeSensorHelper.convertTemperatureForUi(220);
                break;
            case 2:
            case 3:
                value = ModeSensorHelper.convertHumidityForUi(500);
                break;
            case 4:
            case 5:
                value = ModeSensorHelper.convertPressureForUi(10133);
                break;
            case 6:
            case 7:
                value = ModeSensorHelper.convertLuminosityForUi(500);
                break;
            case 8:
                value = ModeSensorHelper.convertCO2ForUi(900);
                break;
            case 9:
                value = ModeSensorHelper.convertDustForUi(50);
                break;
        }
        etRegulatorLevelComfort.setText(value);
    }
    private void setDefaultValue_DeviationNegative(int visualMode) {
        String value = "0.0";
        switch(visualMode){
            case 0:
            case 1:
                value = ModeSensorHelper.convertTemperatureForUi(20);
                break;
            case 2:
            case 3:
                value = ModeSensorHelper.convertHumidityForUi(50);
                break;
            case 4:
            case 5:
                value = ModeSensorHelper.convertPressureForUi(67);
                break;
            case 6:
            case 7:
                value = ModeSensorHelper.convertLuminosityForUi(100);
                break;
            case 8:
                value = ModeSensorHelper.convertCO2ForUi(100);
                break;
            case 9:
                value = ModeSensorHelper.convertDustForUi(10);
                break;
        }
        etRegulatorDeviationNegative.setText(value);
    }
    private void setDefaultValue_DeviationPositive(int visualMode) {
        String value = "0.0";
        switch(visualMode){
            case 0:
            case 1:
                value = ModeSensorHelper.convertTemperatureForUi(20);
                break;
            case 2:
            case 3:
                value = ModeSensorHelper.convertHumidityForUi(50);
                break;
            case 4:
            case 5:
                value = ModeSensorHelper.convertPressureForUi(67);
                break;
            case 6:
            case 7:
                value = ModeSensorHelper.convertLuminosityForUi(100);
                break;
            case 8:
                value = ModeSensorHelper.convertCO2ForUi(100);
                break;
            case 9:
                value = ModeSensorHelper.convertDustForUi(10);
                break;
        }
        etRegulatorDeviationPositive.setText(value);
    }
    /**
     * Any other mode keeps "0.0"; the max setter below falls back to "100.0" instead.
     */
    private void setDefaultValue_MinComfortValueForDisplay(int visualMode) {
        String value = "0.0";
        switch(visualMode){
            case 0:
            case 1:
                value = ModeSensorHelper.convertTemperatureForUi(0);
                break;
            case 2:
            case 3:
                value = ModeSensorHelper.convertHumidityForUi(0);
                break;
            case 4:
            case 5:
                value = ModeSensorHelper.convertPressureForUi(9000);
                break;
            case 6:
            case 7:
                value = ModeSensorHelper.convertLuminosityForUi(0);
                break;
            case 8:
                value = ModeSensorHelper.convertCO2ForUi(0);
                break;
            case 9:
                value = ModeSensorHelper.convertDustForUi(0);
                break;
        }
        etRegulatorMinValue.setText(value);
    }
    private void setDefaultValue_MaxComfortValueForDisplay(int visualMode) {
        String value = "100.0";
        switch(visualMode){
            case 0:
            case 1:
                value = ModeSensorHelper.convertTemperatureForUi(1000);
                break;
            case 2:
            case 3:
                value = ModeSensorHelper.convertHumidityForUi(1000);
                break;
            case 4:
            case 5:
                value = ModeSensorHelper.convertPressureForUi(10800);
                break;
            case 6:
            case 7:
                value = ModeSensorHelper.convertLuminosityForUi(10000);
                break;
            case 8:
                value = ModeSensorHelper.convertCO2ForUi(2000);
                break;
            case 9:
                value = ModeSensorHelper.convertDustForUi(500);
                break;
        }
        etRegulatorMaxValue.setText(value);
    }

    /**
     * On the first call the sensor type comes from parameter 0 of this.controller. If that
     * parameter is missing, this returns before the spinner gets an adapter or a listener. On
     * later calls the previous type is kept if it fits the new visual mode.
     */
    private void initSpinnerRegulatorSensorType(int visualMode){
        spRegulatorSensorType = (Spinner) mainView.findViewById(R.id.params_relay_temp_hum_sensor_type);

        //Get selected value of sensor type
        if(this.prevSelectedSensorType == -128){
            ControllersParameter mode_param = ControllersParametersHelper.getParamByNumber(0, this.controller.getParameters());
            if(mode_param == null){
                return;
            }
            this.prevSelectedSensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(mode_param.getValue());
        }else{
            if(!ModeSensorHelper.isSensorTypeCorrespondVisualMode(prevSelectedSensorType, visualMode)){
                //Previous sensor doesn't fit the visual mode: take the first sensor of the list for this mode
                this.prevSelectedSensorType = ModeSensorHelper.getFirstSensorTypeOfVisualMode(visualMode, this.sensorsTypesByTitles, chbEnergyMonitor.isChecked());
            }
        }

        ArrayAdapter<String> adapter = getAdapterForSensorTypeByVisualMode(visualMode);
        int indexOfSensorTypeInAdapter = getIndexOfSensorType(this.prevSelectedSensorType, visualMode, adapter);
        // The helper may return an index past the end of the adapter; fall back to the first
        // entry.
        if(indexOfSensorTypeInAdapter >= adapter.getCount()) indexOfSensorTypeInAdapter = 0;
        initSpinner(this.spRegulatorSensorType, adapter, indexOfSensorTypeInAdapter);
        // With a single choice there is nothing to pick, so the spinner is disabled.
        this.spRegulatorSensorType.setEnabled(adapter.getCount() > 1);

        //Add listener
        this.spRegulatorSensorType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                VibrateHelper.vibrateIfNecessary();
                spRegulatorSensorType.requestFocus();
                byte currentSensorType = getSelectedSensorTypeFromSpinner();
                RelayWithSensorParametersView.this.prevSelectedSensorType = currentSensorType;
                initSpinnerPortIn1ChannelRegulatorMode();
                initSpinnerPortIn2ChannelRegulatorMode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    private int getIndexOfSensorType(byte sensorType, int visualMode, ArrayAdapter<String> adapter){
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(sensorType, visualMode, this.sensorsTypesByTitles, adapter);
    }
    private ArrayAdapter<String> getAdapterForSensorTypeByVisualMode(int visualMode){
        return ModeSensorUiHelper.getAdapterForSensorTypeByVisualMode(visualMode, this.sensorsTypesByTitles, isEnergyMonitorUsed());
    }
    private void initButSensorTypeInfo(){
        View but = mainView.findViewById(R.id.but_params_relay_temp_hum_sensor_type_help_info);
        but.setOnClickListener(new View.OnClickListener() {
            // Help text depends on the currently selected sensor type and ports, so it is built at
            // click time.
            @Override
            public void onClick(View view) {
                showHelpInfoOfSensorType();
            }
        });
    }
    private void showHelpInfoOfSensorType(){
        byte selectedSensorType = getSelectedSensorTypeFromSpinner();
        ArrayList<ControllerPort> selectedPorts = getSelectedPorts();

        String helpInfo = ModeSensorHelper.getHelpInfoOfSensorType(selectedSensorType, this.controller.getType(), selectedPorts);
        showHelpInfo(helpInfo);
    }
    /**
     * Returns an empty list when the firmware has no ports or the controller has no port helper.
     * Otherwise it always holds two entries, one per input spinner.
     */
    private ArrayList<ControllerPort> getSelectedPorts(){
        if(!isPortsEnableByFirmwareVersion()){
            return new ArrayList<>();
        }

        PortHelper portHelper = this.controller.getHelper().getPortHelper();
        if(portHelper == null || !portHelper.isPortsPresent()){
            return new ArrayList<>();
        }

        int selectedIndex_port_1 = spPortIn1.getSelectedItemPosition();
        // A spinner position is resolved against the energy-monitor-compatible ports when the
        // monitor is used, and against all ports otherwise.
        ControllerPort selected_port_1 = isEnergyMonitorUsed() ? portHelper.getPortByPosition_CompatEnergyMonitor(selectedIndex_port_1) : portHelper.getPortByPosition_AllPorts(selectedIndex_port_1);

        int selectedIndex_port_2 = spPortIn2.getSelectedItemPosition();
        ControllerPort selected_port_2 = isEnergyMonitorUsed() ? portHelper.getPortByPosition_CompatEnergyMonitor(selectedIndex_port_2) : portHelper.getPortByPosition_AllPorts(selectedIndex_port_2);

        ArrayList<ControllerPort> ports = new ArrayList<>();
        ports.add(selected_port_1);
        ports.add(selected_port_2);

        return ports;
    }
    /**
     * With no checkbox to read, the answer comes from stored state. It is true only if the
     * controller has an energy monitor helper, the manager's copy has firmware supporting it, and
     * its parameters mark it as used. A controller not found in the manager gives false.
     */
    private boolean isEnergyMonitorUsed(){
        //Without the checkbox, read the state from the stored controller parameters
        if(this.hardwareParamsDisable || this.chbEnergyMonitor == null){
            ControllersManager controllersManager = ControllersManager.getInstance();
            Controller controllerWithActualParams = controllersManager.getControllerByIdentifier(this.controller.getIdentifier());
            if(controllerWithActualParams == null) {
                return false;
            }

            ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(this.controller);
            // Only the first energy monitor helper is considered; an empty list means no monitor.
            EnergyMonitorHelper controllerEnergyMonitorHelper =energyMonitorHelpers.size() == 0 ? null : energyMonitorHelpers.get(0);

            return controllerEnergyMonitorHelper != null && FirmwareHelper.isFirmwareWithEnergyMonitor(controllerWithActualParams.getFirmwareVersion()) && controllerEnergyMonitorHelper.isEnergyMonitorUsed(controllerWithActualParams.getParameters());
        }
        return this.chbEnergyMonitor.isChecked();
    }
    private void initEditTextRegulatorLevelComfortChOut(){
        // Hidden hardware fields are never bound, so etRegulatorLevelComfort stays null here.
        if(hardwareParamsDisable) {
            View params_rel_container = mainView.findViewById(R.id.params_relay_temp_hum_level_comfort_container);
            params_rel_container.setVisibility(View.GONE);
            return;
        }
        etRegulatorLevelComfort = (EditText) mainView.findViewById(R.id.params_relay_temp_hum_level_comfort);
        //Set value
        initEditTextOfParamByVisualModeOfControllerRegulator(this.etRegulatorLevelComfort, 7);
        // The comfort level shares the min/max watcher, so all three fields are checked together.
        this.etRegulatorLevelComfort.addTextChangedListener(this.createTextWatcherForRegulatorMinMaxValue());
    }
    private void initEditTextRegulatorDeviationNegativeChOut(){
        if(hardwareParamsDisable) {
            View params_rel_container = mainView.findViewById(R.id.params_relay_temp_hum_deviation_negative_container);
            params_rel_container.setVisibility(View.GONE);
            return;
        }
        etRegulatorDeviationNegative = (EditText) mainView.findViewById(R.id.params_relay_temp_hum_deviation_negative);
        //Set value
        initEditTextOfParamByVisualModeOfControllerRegulator(this.etRegulatorDeviationNegative, 6);
        this.etRegulatorDeviationNegative.addTextChangedListener(this.createTextWatcherForRegulatorDeviations());
    }
    private void initEditTextRegulatorDeviationPositiveChOut(){
        if(hardwareParamsDisable) {
            View params_rel_container = mainView.findViewById(R.id.params_relay_temp_hum_deviation_positive_container);
            params_rel_container.setVisibility(View.GONE);
            return;
        }
        etRegulatorDeviationPositive = (EditText) mainView.findViewById(R.id.params_relay_temp_hum_deviation_positive);
        //Set value
        initEditTextOfParamByVisualModeOfControllerRegulator(this.etRegulatorDeviationPositive, 5);
        this.etRegulatorDeviationPositive.addTextChangedListener(this.createTextWatcherForRegulatorDeviations());
    }
    /**
     * Min and max are display bounds and stay visible even when hardware params are hidden.
     */
    private void initEditTextMinValueChOut(){
        etRegulatorMinValue = (EditText) mainView.findViewById(R.id.params_relay_temp_hum_min_value);
        //Set value (for UI)
        initEditTextOfParamByVisualModeOfControllerRegulator(this.etRegulatorMinValue, -31);
        this.etRegulatorMinValue.addTextChangedListener(this.createTextWatcherForRegulatorMinMaxValue());
    }
    private void initEditTextMaxValueChOut(){
        etRegulatorMaxValue = (EditText) mainView.findViewById(R.id.params_relay_temp_hum_max_value);
        //Set value (for UI)
        initEditTextOfParamByVisualModeOfControllerRegulator(this.etRegulatorMaxValue, -32);
        this.etRegulatorMaxValue.addTextChangedListener(this.createTextWatcherForRegulatorMinMaxValue());
    }
    /**
     * Uses the name of channel 0. A missing channel or an empty name falls back to the default
     * output title.
     */
    private void initEditTextChOutName_Regulator(){
        this.etRegulatorChOutName = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_name_temp_hum);
        String channelName;
        Channel channel = this.controller.getChannel(0);
        if((channel != null) && !channel.getName().equals(""))
            channelName = channel.getName();
        else
            channelName = AppCore.getContext().getString(R.string.controllers_channel_out);
        this.etRegulatorChOutName.setText(channelName);
        this.etRegulatorChOutName.setOnFocusChangeListener(this.etFocusChangeListener);
    }
    private void initEditTextRegulatorDelayOffChOut(){
        if(hardwareParamsDisable) {
            View params_rel_container = mainView.findViewById(R.id.params_relay_temp_hum_delay_off_container);
            params_rel_container.setVisibility(View.GONE);
            return;
        }
        etRegulatorChOutDelayOff = (EditText) mainView.findViewById(R.id.params_relay_temp_hum_delay_off);
        //Set value
        this.initEditTextOfParamWithDividedAtTenValue(this.etRegulatorChOutDelayOff, 3);
        // This watcher accepts zero as a delay.
        this.etRegulatorChOutDelayOff.addTextChangedListener(this.createAllowZeroTextWatcherForDelayOnOff());
    }

    //
    // Base methods
    //
    private void initEditTextOfParamWithDividedAtTenValue(EditText et, int paramNumber){
        // Unlike the visual-mode fields, this reads from controllerParams. The stored value is
        // shown in tenths, e.g. 35 becomes "3.5", and 30 becomes "3.0" because
        // String.valueOf(double) always keeps a decimal.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, this.controllerParams);
        if(param == null){
            return;
        }
        double value = param.getValue() / 10.0;
        et.setText(String.valueOf(value));
        et.setOnFocusChangeListener(this.etFocusChangeListener);
    }
    /**
     * The text is formatted for the visual mode derived from parameter 0, read from
     * this.controller. If the parameter itself or parameter 0 is missing, the field keeps its text
     * and gets no focus listener.
     */
    private void initEditTextOfParamByVisualModeOfControllerRegulator(EditText et, int paramNumber){
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, this.controller.getParameters());
        if(param == null){
            return;
        }
        ControllersParameter general_param_mode = ControllersParametersHelper.getParamByNumber(0, this.controller.getParameters());
        if(general_param_mode == null){
            return;
        }
        int visualMode = ModeSensorHelper.getVisualModeByParamValue(general_param_mode.getValue());

        String strValue = ModeSensorHelper.convertValueOfMainChannelForUi(visualMode, param.getValue());
        et.setText(strValue);
        et.setOnFocusChangeListener(this.etFocusChangeListener);
    }
    private void initEditTextOfParamWithDividedAt600Value(EditText et, int paramNumber){
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, this.controllerParams);
        if(param == null){
            return;
        }
        // The stored value is shown divided by 600, e.g. 1200 becomes "2.0".
        double value = param.getValue() / 600.0;
        et.setText(String.valueOf(value));
        et.setOnFocusChangeListener(this.etFocusChangeListener);
    }
    private void initSpinnerInitValueChOut_Regulator(){
        if(hardwareParamsDisable) {
            View params_rel_container = mainView.findViewById(R.id.params_relay_temp_hum_init_value_container);
            params_rel_container.setVisibility(View.GONE);
            return;
        }
        this.spRegulatorInitValue = (Spinner) mainView.findViewById(R.id.sp_params_relay_temp_hum_init_value);

        ControllersParameter initValueParam = ControllersParametersHelper.getParamByNumber(4, this.controllerParams);
        if(initValueParam == null){
            return;
        }

        // Parameter 4 is mapped to a spinner position. If it is missing, the spinner is bound but
        // left uninitialised.
        int positionByInitValue = ControllersParametersHelper.getPositionByInitValue(initValueParam.getValue());
        initSpinnerInitValues(this.spRegulatorInitValue, positionByInitValue);
    }
}
