package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;
import android.text.InputType;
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

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffCislHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.YewelinkRelayHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Parameter screen for relay controllers with a sensor. The mode spinner swaps in one of five
 * layouts. Mode, inverse and flag values come from controllerParams, while visibility and speech
 * tags come from controller.getParameters().
 */
public class RelayWithSensorParametersView extends ControllerParametersViewBase {

    private CheckBox chbInternetControl;

    private ArrayList<ControllersParameter> controllerParams;

    private Spinner spMode;
    private Spinner spInChannelInverse;
    private Spinner spRegulatorSensorType;

    private CheckBox chbVisibilityOut_Usual;
    private CheckBox chbVisibilityIn1_Usual;
    private CheckBox chbVisibilityIn2_Usual;
    private CheckBox chbEnergyMonitor;

    private CheckBox chbScenarios;
    private CheckBox chbSpeechStatus;
    private CheckBox chbModBusControl;

    private Spinner spIn2ChannelInverse;
    private EditText etChOutDelayOn;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    private LayoutInflater layoutInflater;



    /**
     * True only until the mode spinner's first onItemSelected call, which fires when the saved
     * selection is applied; that first call must keep the stored parameter values instead of
     * overwriting them with mode defaults.
     */
    private boolean startOnItemSelectedOfSpMode = true;

    private ViewGroup containerOfParamsByMode;

    /**
     * Mirrors the mode spinner position (0..4) and is 0 until the first selection.
     */
    private int mMode = 0;

    private ArrayAdapter<String> spinnerArrayAdapterModes; //для списка Режимов
    private ArrayAdapter<String> spinnerArrayAdapterInInverse; //для списка инверсности для dry contact
    private ArrayAdapter<String> spinnerArrayAdapterIn2Inverse; //для списка инверсности для dry contact
    private ArrayAdapter<String> spinnerArrayAdapterTypes; //для списка типа реле
    private ArrayAdapter<String> spinnerArrayAdapterInitValues; //для списка начальных состояний
    private View mainView;


    private boolean canUseDecimalTimeoutAndZeroTimeout;


    /**
     * Ports depend on firmware for Sonoff100, are always available for R3 and are never available
     * for other types.
     */
    private boolean isPortsEnableByFirmwareVersion() {
        if (ControllersHelper.isRelaySonoff100(controller)) {
            return FirmwareHelper.isFirmwareWithPorts_Sonoff100(controller.getFirmwareVersion());
        }else if (ControllersHelper.isSonoffR3(controller)) {
            return true;
        }
        return false;
    }


    /**
     * заполняем поля для параметра номер 6 - Инверсия состояния входа
     */

    private void initSpinnerInverseInChannelRelayMode(){
        // With hardware parameters disabled the container is hidden and spInChannelInverse is not
        // assigned here.
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_in2_inverse_container).setVisibility(View.GONE);
            return;
        }
        else{
            mainView.findViewById(R.id.params_sonoff_in2_inverse_container).setVisibility(View.VISIBLE);
        }


        spInChannelInverse = (Spinner) mainView.findViewById(R.id.params_sonoff_in2_inverse);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(6, controllerParams);
        int val = 0;
        if (p != null) {
            // The spinner position is 1 when the stored value is an inverse type and 0 otherwise.
            // A missing parameter 6 also gives 0.
            val = ChannelsHelper.isInverseByType(p.getValue()) ? 1 : 0;
        }

        initSpinner(spInChannelInverse, spinnerArrayAdapterInInverse, val);
    }

    /**
     * заполняем поля для параметра номер 5 - Инверсия состояния второго входа
     */

    private void initSpinnerInverseIn2ChannelRelayMode(){
        // With hardware parameters disabled the container is hidden and spIn2ChannelInverse is not
        // assigned here.
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_in3_inverse_container).setVisibility(View.GONE);
            return;
        }
        else{
            mainView.findViewById(R.id.params_sonoff_in3_inverse_container).setVisibility(View.VISIBLE);
        }

        spIn2ChannelInverse = (Spinner) mainView.findViewById(R.id.params_sonoff_in3_inverse);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(5, controllerParams);
        int val = 0;
        if (p != null) {
            val = ChannelsHelper.isInverseByType(p.getValue()) ? 1 : 0;
        }

        initSpinner(spIn2ChannelInverse, spinnerArrayAdapterIn2Inverse, val);
    }


    /**
     * Инициализация списка типов реле
     */
    private void initSpinnerType(Spinner s, int selectedId){
        ArrayAdapter<String> adapter = spinnerArrayAdapterTypes;

        initSpinner(s, adapter, selectedId);
    }

    /**
     * Инициализация списка выбора начального состояния реле
     */
    private void initSpinnerInitValues(Spinner s, int selectedId){
        ArrayAdapter<String> adapter = spinnerArrayAdapterInitValues;

        initSpinner(s, adapter, selectedId);
    }

    private void initSpinner(Spinner s, ArrayAdapter<String> adapter, int selectedId) {
        s.setAdapter(adapter);
        // An index at or beyond the adapter size falls back to the first item, e.g. selectedId 3
        // with 2 entries selects 0.
        if(selectedId >= adapter.getCount()){
            selectedId = 0;
        }

        s.setSelection(selectedId);
    }


    private void initChbVisibilityUsualMode(){
        initChbVisibilityOut1_Usual();
        initChbVisibilityIn1_Usual();
        initChbVisibilityIn2_Usual();


    }

    /**
     * инициализация состояния чекбокса Видимости Выхода1
     */
    private void initChbVisibilityOut1_Usual() {
        chbVisibilityOut_Usual = (CheckBox) findViewById(R.id.chb_params_sonoff100_out_visibility_usual);

        boolean visibility;

        // Channel index 0 is the output. Sonoff Cisl and Yewelink relays have their own helpers,
        // and every other type uses RelaySonoff100Helper.
        if (ControllersHelper.isSonoffCisl(controller)) {
            visibility = SonoffCislHelper.getInstance().isChannelVisible(controller.getParameters(), 0);
        }else if (ControllersHelper.isYewelinkRelay(controller)) {
            visibility = YewelinkRelayHelper.getInstance().isChannelVisible(controller.getParameters(), 0);
        }else {
            visibility = RelaySonoff100Helper.getInstance().isChannelVisible(controller.getParameters(), 0);
        }

        chbVisibilityOut_Usual.setChecked(visibility);
    }
    /**
     * инициализация состояния чекбокса Видимости Входа1
     */
    private void initChbVisibilityIn1_Usual() {
        chbVisibilityIn1_Usual = (CheckBox) findViewById(R.id.chb_params_sonoff100_in2_visibility_usual);

        boolean visibility;

        // Channel index 2 is the first input, with the same per-type helper choice as for the
        // output.
        if (ControllersHelper.isSonoffCisl(controller)) {
            visibility = SonoffCislHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        }else if (ControllersHelper.isYewelinkRelay(controller)) {
            visibility = YewelinkRelayHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        }else {
            visibility = RelaySonoff100Helper.getInstance().isChannelVisible(controller.getParameters(), 2);
        }

        chbVisibilityIn1_Usual.setChecked(visibility);
    }
    /**
     * инициализация состояния чекбокса Видимости Входа2
     */
    private void initChbVisibilityIn2_Usual() {
        chbVisibilityIn2_Usual = (CheckBox) findViewById(R.id.chb_params_sonoff100_in3_visibility_usual);

        boolean visibility;

        // Unlike the output and first input, the channel index for the second input comes from
        // getNumberOfChannelIn2, and the controller's own helper is used instead of a per-type
        // branch.
        visibility = controller.getHelper().isChannelVisible(controller.getParameters(), getNumberOfChannelIn2());

        chbVisibilityIn2_Usual.setChecked(visibility);
    }


    private void initContainersOfModes(){
        containerOfParamsByMode = (ViewGroup) mainView.findViewById(R.id.params_relay_with_sensor_param_by_mode_container);
    }

    private void initSpinnerMode(){
        spMode = (Spinner) mainView.findViewById(R.id.sp_params_relay_sensor_mode);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(0, controllerParams);
        // Without parameter 0 the spinner gets no adapter and no listener, so no mode layout is
        // shown and mMode stays 0.
        if(p == null){
            return;
        }

        int modeCode = RelaySonoff100Helper.getInstance().getModeCode(p.getValue());
        int selectedIndex = getIndexForSpinnerMode(modeCode);

        initSpinner(spMode, spinnerArrayAdapterModes, selectedIndex);


        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();

                // mMode is read by the energy monitor listener and by
                // setVisibilityForAllSpeechElements, so it is updated before anything below runs.
                mMode = spMode.getSelectedItemPosition();
                // при первом вызове (инициализации) значения параметров не сбрасываются
                if (!startOnItemSelectedOfSpMode) {
                    setDefaultValuesOfParamsByMode(position);
                }
                // The new mode layout is attached before the mode views are initialised, so
                // lookups made afterwards see the freshly inflated views.
                showContainerOfMode(position);
                initViewsByMode(position);
                // Cleared only after the first pass, so every later mode change by the user resets
                // parameters 1 and up to the new mode's defaults.
                startOnItemSelectedOfSpMode = false;

                spMode.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setDefaultValuesOfParamsByMode(int nPos) {
        // Stays empty for a position outside 0..4, so such a position resets nothing.
        ArrayList<Integer> list = new ArrayList<>(); ;

        switch(nPos){
            case 0:
                list = RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_RELAY;
                break;
            case 1:
                list = RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_TEMP_HUM;
                break;
            case 2:
                list = RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_MOTION;
                break;
            case 3:
                list = RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_DOOR;
                break;
            case 4:
                list = RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_WATERING;
                break;
        }

        // Starts at 1 so parameter 0, which holds the mode code read in initSpinnerMode, is never
        // overwritten. List index i is written to parameter number i, and parameters missing from
        // controllerParams are skipped.
        for (int i = 1; i < list.size(); i++) {
            ControllersParameter p = ControllersParametersHelper.getParamByNumber(i, controllerParams);
            if (p != null) {
                p.setValue(list.get(i));
            }
        }

    }

    /**
     * Maps a stored mode code to a spinner position: 0→0, sensor mode→1, 1→2, 2→3, 3→4, anything
     * else→0. The sensor check runs before codes 1..3, so it wins if a sensor code equals one of
     * them. These positions must match the adapter order, the layouts in
     * getViewOfParamsByPositionOfMode and the default lists in setDefaultValuesOfParamsByMode.
     */
    private int getIndexForSpinnerMode(int modeCode) {
        int selectedIndex;
        if (modeCode == 0) {
            selectedIndex  = 0;
        }else if (RelaySonoff100Helper.getInstance().isModeWithSensor(modeCode)) {
            selectedIndex  = 1;
        } else if (modeCode == 1) {
            selectedIndex  = 2;
        }else if (modeCode == 2) {
            selectedIndex  = 3;
        }else if (modeCode == 3) {
            selectedIndex  = 4;
        }else {
            selectedIndex = 0;
        }

        return selectedIndex;
    }

    private void showContainerOfMode(int nPos) {
        View vChild = getViewOfParamsByPositionOfMode(nPos);

        // Always cleared, so a position with no layout leaves the container empty. Views are
        // inflated without a parent, so their root layout attributes are not applied.
        containerOfParamsByMode.removeAllViews();
        if(vChild != null) {
            containerOfParamsByMode.addView(vChild);
        }

        return;
    }



    private View getViewOfParamsByPositionOfMode(int nPos) {

        View result = null;

        switch(nPos){
            case 0:
                result = layoutInflater.inflate(R.layout.params_relay_two_in_one_out, null);
                break;
            case 1:
                result = layoutInflater.inflate(R.layout.params_relay_temp_hum, null);
                break;
            case 2:
                result = layoutInflater.inflate(R.layout.params_relay_motion, null);
                break;
            case 3:
                result = layoutInflater.inflate(R.layout.params_relay_door, null);
                break;
            case 4:
                result = layoutInflater.inflate(R.layout.params_relay_watering, null);
                break;
        }

        return result;
    }

    private void initCheckBoxInternetControl(){
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);

        boolean enable = ControllersParametersHelper.isEnableInternetControl(
                ControllersParametersHelper.getValueOfModeParam(controllerParams));

        chbInternetControl.setChecked(enable);
    }

    private void initCheckBoxModbusControl(){
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);

        boolean enable = ControllersParametersHelper.isEnableModBusControl(
                ControllersParametersHelper.getValueOfModeParam(controllerParams));

        chbModBusControl.setChecked(enable);
    }



    private void initTextViewIp(){

        String ipInHome = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());

        String ipAddress = "IP " + ipInHome;
        TextView ta = (TextView) mainView.findViewById((R.id.params_ip));
        ta.setText(ipAddress);
    }

    /**
     * ИНИЦИАЛИЗАЦИЯ ЧЕКБОКСА ИСПОЛЬЗОВАНИЕ ЭНЕРГОМОНИТОРА
     */
    private void initCheckBoxEnergyMonitor(){
        chbEnergyMonitor = (CheckBox) mainView.findViewById(R.id.chb_params_relay_with_sensor_energy_monitor);

        ArrayList<EnergyMonitorHelper> listMonitors = ControllersHelper.getEnergyMonitorHelpers(controller);
        // Only the first energy monitor helper is consulted. With none, the checkbox starts
        // unchecked.
        EnergyMonitorHelper energyMonitorHelper = listMonitors.size() == 0 ? null : listMonitors.get(0);
        boolean isUsed = energyMonitorHelper != null && energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters());

        // Checked before the listener is attached, so the initial state does not trigger the port
        // and sensor re-initialisation.
        chbEnergyMonitor.setChecked(isUsed);


        // The listener is attached only when the firmware supports the energy monitor and hardware
        // parameters are enabled. Otherwise the container is hidden and the checkbox only mirrors
        // the stored state.
        if(!FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion()) || hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_with_sensor_energy_monitor_container).setVisibility(View.GONE);
        } else {
            chbEnergyMonitor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only modes 0 and 1 have views that depend on the energy monitor. In other
                    // modes toggling only changes the checkbox.
                    switch (mMode) {
                        case 0: {
                            setVisibilityContainerIn2UsualMode();
                            setVisibilityContainerIn1UsualModeByEnergyMonitorUsed();
                            initSpinnerAdapterPorts();
                            initSpinnerPortIn1ChannelRelayMode();
                            initSpinnerPortIn2ChannelRelayMode();
                            break;
                        }
                        case 1: {
                            // The user is only warned. The checkbox stays checked and the views
                            // are rebuilt anyway.
                            if (isChecked && !isCurSensorTypeCompatibleEnergyMonitor()) {
                                notifyUserCurSensorTypeUncompatibleEnergyMonitor();
                            }
                            initSpinnerRegulatorSensorType(getVisualModeOfRegulator());
                            initButSensorTypeInfo();
                            initSpinnerAdapterPorts();
                            initSpinnerPortIn1ChannelRegulatorMode();
                            initSpinnerPortIn2ChannelRegulatorMode();
                            break;
                        }
                    }
                }
            });
        }


    }

    /**
     * Проверка текущего Типа Сенсора на совместимость с энергомониторингом по инициализации
     * @return true, если текущий Тип сенсора совместим с использванием модуля энергомониторинга, иначе false
     */
    private boolean isCurSensorTypeCompatibleEnergyMonitor() {
        // If the regulator sensor spinner was never set up, the type counts as compatible, so no
        // warning is shown.
        if (spRegulatorSensorType == null) {
            return true;
        }
        byte sensorType = getSelectedSensorTypeFromSpinner();
        return ModeSensorHelper.isSensorTypeCompatibleEnergyMonitorByPorts(sensorType);
    }


    /**
     * Уведомление пользователя о том, что выбранный Тип сенсора несовместим
     * с измерением энергопотребления
     */
    private void notifyUserCurSensorTypeUncompatibleEnergyMonitor() {
        byte sensorType = getSelectedSensorTypeFromSpinner();
        String sensorTitle = ModeSensorHelper.getSensorTitleBySensorType(sensorType);

        String err = AppCore.getContext().getString(
                R.string.sensor_type_uncompatible_energy_monitor, sensorTitle);

        ToastUtils.showErrToast(AppCore.getContext(), err, Toast.LENGTH_LONG);
    }



    private void initChbScenarios(){
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        boolean enable = ControllersParametersHelper.isEnableScenarios(
                ControllersParametersHelper.getValueOfModeParam(controllerParams));

        chbScenarios.setChecked(enable);
    }


    private void initCheckBoxSpeech(){
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        boolean enable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        // Checked before the listener is attached, so the initial visibility is applied explicitly
        // on the next line rather than through the listener.
        chbSpeechStatus.setChecked(enable);

        int visibility = enable ? View.VISIBLE : View.GONE;
        setVisibilityForAllSpeechElements(visibility);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                int visibility = isChecked ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(visibility);

                // The user is only notified. The speech checkbox stays checked.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected(){

        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter p = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());

        String tag = "";
        // A title of five spaces is treated as unset, as is a missing parameter -99. Both fall
        // back to the alias plus the default "connected" text.
        if(p != null && !p.getTitle().equals("     ")){
            tag = p.getTitle();
        }else{
            tag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        }

        etSpeechTagConnected.setText(tag);
    }

    private void initEditTextSpeechTagDisconnected(){

        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter p = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());

        String tag = "";
        // Same rule as for parameter -99, applied to the "disconnected" tag stored in parameter
        // -98.
        if(p != null && !p.getTitle().equals("     ")){
            tag = p.getTitle();
        }else{
            tag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        }

        etSpeechTagDisconnected.setText(tag);
    }

    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        // The views below belong to the mode layout currently in containerOfParamsByMode. If a
        // view is absent, the exception is logged rather than thrown, and the common speech
        // containers above are already updated.
        try {

            // Cases follow the mode spinner positions 0..4.
            switch (mMode) {
                case 0:
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container).setVisibility(visibility);

                    findViewById(R.id.params_relay_sonoff_in_button_speech_tag_on_container).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_in_button_speech_tag_off_container).setVisibility(visibility);
                    break;
                case 1:
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_temp_hum).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_temp_hum).setVisibility(visibility);
                    break;
                case 2:
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_motion).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_motion).setVisibility(visibility);

                    findViewById(R.id.params_relay_sonoff_in_speech_tag_on_container_motion).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_in_speech_tag_off_container_motion).setVisibility(visibility);
                    break;
                case 3:
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_door).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_door).setVisibility(visibility);

                    findViewById(R.id.params_relay_sonoff_in_speech_tag_on_container_door).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_in_speech_tag_off_container_door).setVisibility(visibility);
                    break;
                case 4:
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_watering).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_watering).setVisibility(visibility);

                    findViewById(R.id.params_relay_sonoff_in_speech_tag_on_container_watering).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_in_speech_tag_off_container_watering).setVisibility(visibility);
                    break;
                default:
                    break;
            }
        }catch(Exception e){
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView setVisibilityForAllSpeechElements() Exception = " + e);
        }

    }

    /**
     * задержка на включение выхода
     */
    private void initEditTextDelayOnChOut() {
        // With hardware parameters disabled the container is hidden and etChOutDelayOn is not
        // assigned here.
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_sonoff_ch1_delay_on_container).setVisibility(View.GONE);
            return;
        }

        etChOutDelayOn = (EditText) mainView.findViewById(R.id.params_relay_sonoff_ch1_delay_on);
        initEditTextOfParamWithNotZeroValue(etChOutDelayOn, 2);
        // The same flag chooses both the keyboard type and the text watcher, so decimal input and
        // the zero-allowing watcher always go together.
        etChOutDelayOn.setInputType(canUseDecimalTimeoutAndZeroTimeout
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_CLASS_NUMBER);

        etChOutDelayOn.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout
                ? createAllowZeroTextWatcherForDelayOnOff()
                : createNewDelayOnOffTextWatcher());
    }







}
