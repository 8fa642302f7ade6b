package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameter editor for a relay that can also run from a sensor input. mMode selects the layout of
 * the parameter map: 0 relay, 1 regulator, 2 motion, 3 door, 4 watering. Map keys are controller
 * parameter numbers.
 */
public class RelayWithSensorParametersView extends ControllerParametersViewBase {

    /**
     * Starts at 0, so the relay branch of each mode switch is used until it is changed.
     */
    private int mMode = 0;

    private View mainView;

    private Spinner spRegulatorMode, spRegulatorSensorType;

    private String speechTagOn, speechTagOff, speechTagDoorOn, speechTagDoorOff,
            speechTagMotionOn, speechTagMotionOff, speechTagWateringOn, speechTagWateringOff;
    private EditText etSpeechTagOutOffRegulator, etSpeechTagOutOnDoor, etSpeechTagOutOffDoor,
            etSpeechTagInOnDoor, etSpeechTagInOffDoor,
            etSpeechTagOutOnMotion, etSpeechTagOutOffMotion, etSpeechTagInOnMotion, etSpeechTagInOffMotion,
            etSpeechTagOutOnWatering, etSpeechTagOutOffWatering, etSpeechTagInOnWatering, etSpeechTagInOffWatering;

    private CheckBox chbEnergyMonitor;

    /**
     * Insertion order matters: its values are matched to spinner positions when the regulator mode
     * is resolved.
     */
    private LinkedHashMap<String, Byte> sensorsTypesByTitles;

    private void initEditTextSpeechTagOutOffRegulator() {
        etSpeechTagOutOffRegulator = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_temp_hum);
        // Parameter -102 is also read by the motion, door and watering "out off" fields. All of
        // these start with the same text.
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String speechTagText = " ";
        // A stored title of exactly five spaces is treated as unset. A missing parameter is
        // treated the same way, and both fall back to the controller alias plus the suffix.
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagOff;
        } else {
            speechTagText = parameter.getTitle();
        }
        // An empty result is replaced by a single space, so the field is never set to empty text.
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagOutOffRegulator.setText(speechTagText);
        etSpeechTagOutOffRegulator.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOutOnMotion() {
        etSpeechTagOutOnMotion = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_motion);
        // Parameter -101 is shared by all "out on" fields, and -105 and -106 by the "in on" and
        // "in off" fields of each sensor mode.
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagOn;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagOutOnMotion.setText(speechTagText);
        etSpeechTagOutOnMotion.setOnFocusChangeListener(etFocusChangeListener);
    }
    private void initEditTextSpeechTagOutOffMotion() {
        etSpeechTagOutOffMotion = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_motion);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagOff;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagOutOffMotion.setText(speechTagText);
        etSpeechTagOutOffMotion.setOnFocusChangeListener(etFocusChangeListener);
    }
    private void initEditTextSpeechTagInOnMotion() {
        etSpeechTagInOnMotion = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_on_motion);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagMotionOn;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagInOnMotion.setText(speechTagText);
        etSpeechTagInOnMotion.setOnFocusChangeListener(etFocusChangeListener);
    }
    private void initEditTextSpeechTagInOffMotion() {
        etSpeechTagInOffMotion = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_off_motion);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagMotionOff;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagInOffMotion.setText(speechTagText);
        etSpeechTagInOffMotion.setOnFocusChangeListener(etFocusChangeListener);
    }


    private void initEditTextSpeechTagOutOnDoor() {
        etSpeechTagOutOnDoor = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_door);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagOn;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagOutOnDoor.setText(speechTagText);
        etSpeechTagOutOnDoor.setOnFocusChangeListener(etFocusChangeListener);
    }
    private void initEditTextSpeechTagOutOffDoor() {
        etSpeechTagOutOffDoor = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_door);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagOff;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagOutOffDoor.setText(speechTagText);
        etSpeechTagOutOffDoor.setOnFocusChangeListener(etFocusChangeListener);
    }
    private void initEditTextSpeechTagInOnDoor() {
        etSpeechTagInOnDoor = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_on_door);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagDoorOn;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagInOnDoor.setText(speechTagText);
        etSpeechTagInOnDoor.setOnFocusChangeListener(etFocusChangeListener);
    }
    private void initEditTextSpeechTagInOffDoor() {
        etSpeechTagInOffDoor = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_off_door);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagDoorOff;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagInOffDoor.setText(speechTagText);
        etSpeechTagInOffDoor.setOnFocusChangeListener(etFocusChangeListener);
    }



    private void initEditTextSpeechTagOutOnWatering() {
        etSpeechTagOutOnWatering = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_watering);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagOn;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagOutOnWatering.setText(speechTagText);
        etSpeechTagOutOnWatering.setOnFocusChangeListener(etFocusChangeListener);
    }
    private void initEditTextSpeechTagOutOffWatering() {
        etSpeechTagOutOffWatering = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_watering);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagOff;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagOutOffWatering.setText(speechTagText);
        etSpeechTagOutOffWatering.setOnFocusChangeListener(etFocusChangeListener);
    }
    private void initEditTextSpeechTagInOnWatering() {
        etSpeechTagInOnWatering = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_on_watering);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagWateringOn;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagInOnWatering.setText(speechTagText);
        etSpeechTagInOnWatering.setOnFocusChangeListener(etFocusChangeListener);
    }
    private void initEditTextSpeechTagInOffWatering() {
        etSpeechTagInOffWatering = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_off_watering);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagWateringOff;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagInOffWatering.setText(speechTagText);
        etSpeechTagInOffWatering.setOnFocusChangeListener(etFocusChangeListener);
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // When hardware parameters are disabled, nothing is reported, not even the mode at key 0.
        if (hardwareParamsDisable) {
            return new HashMap<>();
        }

        Map<Integer, Integer> out = new HashMap<>();

        int modeByte = mMode;
        // Key 0 always carries the combined mode byte and control-flags byte for the current
        // mMode. Codes outside 0–4 give 0 here and no mode parameters below.
        out.put(0, getModeAndFlags(modeByte));

        Map<Integer, Integer> params = getParametersByMode(modeByte);
        out.putAll(params);

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        // Only the first energy-monitor helper is used. Its entry is written only when this
        // controller's firmware supports the monitor.
        EnergyMonitorHelper energyMonitorHelper = energyMonitorHelpers.size() == 0 ? null : energyMonitorHelpers.get(0);
        if (energyMonitorHelper != null && FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())) {
            out.put(energyMonitorHelper.getNumberParamOfModeEnergyMonitor(), getParamEnergyMonitorUsed());
        }

        // Port parameters are added last. Any parameter number they share with the mode parameters
        // or the energy-monitor entry takes the port value.
        out.putAll(getParamsOfPorts());

        return out;
    }

    private int getParamEnergyMonitorUsed() {
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper = energyMonitorHelpers.size() == 0 ? null : energyMonitorHelpers.get(0);
        // Returns 0 in each of these cases: no helper, the controller is not known to
        // ControllersManager, that copy's firmware lacks the monitor, or the controller stores no
        // energy-monitor parameter.
        if (energyMonitorHelper == null) return 0;

        Controller controllerFromManager = ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if (controllerFromManager == null) return 0;

        if (!FirmwareHelper.isFirmwareWithEnergyMonitor(controllerFromManager.getFirmwareVersion())) return 0;

        // With hardware parameters disabled, the stored value is returned unchanged and the
        // checkbox is ignored.
        if (hardwareParamsDisable) {
            ControllersParameter paramFromController = energyMonitorHelper.getParamOfModeEnergyMonitor(controllerFromManager.getParameters());
            return paramFromController != null ? paramFromController.getValue() : 0;
        }

        // A checkbox that was never inflated counts as unchecked.
        boolean oldEnergyMonitorIsTurnedOn = chbEnergyMonitor != null && chbEnergyMonitor.isChecked();
        ControllersParameter paramFromController = energyMonitorHelper.getParamOfModeEnergyMonitor(controllerFromManager.getParameters());
        return paramFromController != null ?
                energyMonitorHelper.getValueForParamOfEnergyMonitorUsed(paramFromController.getValue(), oldEnergyMonitorIsTurnedOn) :
                0;
    }

    /**
     * Returns -1 when the controller holds no parameter 0. -1 matches no case in the mode
     * switches, so it would yield no mode parameters and a mode value of 0.
     */
    private int getModeCodeByControllerParam() {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        if (modeParam == null) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView getModeCodeByControllerParam() RETURN -1, modeParam == NULL");
            return -1;
        }
        return RelaySonoff100Helper.getInstance().getModeCode(modeParam.getValue());
    }

    private Map<Integer, Integer> getParametersByMode(int modeCode) {
        switch (modeCode) {
            //типы ПОРТОВ будут добавлены отдельно в любом режиме!
            case 0: return getParametersOfRelay();
            case 1: return getParametersOfRegulator();
            case 2: return getParametersOfMotion();
            case 3: return getParametersOfDoor();
            case 4: return getParametersOfWatering();
            default: return new HashMap<>();
        }
    }

    private Map<Integer, Integer> getParametersOfRelay() {
        Map<Integer, Integer> out = new HashMap<>();

        // Starts at 1 because parameter 0 is the mode value. Defaults are written first so the UI
        // values put below overwrite them for the same numbers.
        for (int i = 1; i < RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_RELAY.size(); i++) {
            if (RelaySonoff100Helper.isDefaultParamForModeRelay(i)) {
                out.put(i, RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_RELAY.get(i));
            }
        }

        out.put(1, getOutTypeValue());

        out.put(2, getOutDelayOnValue());

        out.put(3, getOutDelayOffValue());

        out.put(4, getOutInitValue());

        // Parameter 6 holds the first input channel type and parameter 5 the second. The numbers
        // are not in channel order.
        out.put(6, getInChannelType());

        out.put(5, getIn2ChannelType());

        out.put(7, getInChannelLink());

        return out;
    }

    private Map<Integer, Integer> getParametersOfRegulator() {
        Map<Integer, Integer> out = new HashMap<>();

        // Only parameters flagged as defaults for the sensor modes are pre-filled. Numbers 3 to 7
        // are then overwritten from the UI.
        for (int i = 1; i < RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_TEMP_HUM.size(); i++) {
            if (RelaySonoff100Helper.isDefaultParamForModeSensors(i)) {
                out.put(i, RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_TEMP_HUM.get(i));
            }
        }

        out.put(7, getOutLevelComfortValueOfRegulator());
        out.put(6, getOutDeviationNegativeValueOfRegulator());
        out.put(5, getOutDeviationPositiveValueOfRegulator());
        out.put(3, getOutDelayOffValueOfRegulator());

        out.put(4, getOutInitValueOfRegulator());

        return out;
    }

    private Map<Integer, Integer> getParametersOfMotion() {
        Map<Integer, Integer> out = new HashMap<>();

        for (int i = 1; i < RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_MOTION.size(); i++) {
            if (RelaySonoff100Helper.isDefaultParamForModeMotion(i)) {
                out.put(i, RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_MOTION.get(i));
            }
        }

        // Motion mode sends only the delay from the UI. Every other number comes from the defaults
        // table, if flagged.
        out.put(2, getMotionDelay());

        return out;
    }

    private Map<Integer, Integer> getParametersOfDoor() {
        Map<Integer, Integer> out = new HashMap<>();

        for (int i = 1; i < RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_DOOR.size(); i++) {
            if (RelaySonoff100Helper.isDefaultParamForModeDoor(i)) {
                out.put(i, RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_DOOR.get(i));
            }
        }

        out.put(2, getDoorDelay());

        return out;
    }

    private Map<Integer, Integer> getParametersOfWatering() {
        Map<Integer, Integer> out = new HashMap<>();

        for (int i = 1; i < RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_WATERING.size(); i++) {
            if (RelaySonoff100Helper.isDefaultParamForModeWatering(i)) {
                out.put(i, RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_WATERING.get(i));
            }
        }

        // Watering sends both delays from the UI, over any defaults at 2 and 3.
        out.put(2, getWateringDelayOn());
        out.put(3, getWateringDelayOff());

        return out;
    }

    private int getModeAndFlags(int modeByte) {
        switch (modeByte) {
            case 0: return getModeAndFlagsOfRelay();
            case 1: return getModeAndFlagsOfRegulator();
            case 2: return getModeAndFlagsOfMotion();
            case 3: return getModeAndFlagsOfDoor();
            case 4: return getModeAndFlagsOfWatering();
            default: return 0;
        }
    }

    private int getModeAndFlagsOfRelay() {
        byte byteMode = ControllersParametersHelper.getModeByte(0);
        byte byteFlagsControl = getFlagsByteOfControl();
        // Packs the mode byte and the control-flags byte into one int, in the byte order given by
        // the false flag of byteArrayToInt.
        return Converter.byteArrayToInt(new byte[] {byteMode, byteFlagsControl}, false);
    }

    private int getModeAndFlagsOfRegulator() {
        // The regulator mode depends on the selected sensor type. The same type is then merged
        // into the mode byte, so both steps must read the same spinner selection.
        byte byteMode = ControllersParametersHelper.getModeByte(getModeOfRegulator());
        byte byteSub = getSelectedSensorTypeFromSpinner();
        //добавляем биты типа датчика в байт режима
        byteMode = ControllersParametersHelper.addSensorTypeBitsToModeByte(byteMode, byteSub);

        byte byteFlagsControl = getFlagsByteOfControl();
        int out = Converter.byteArrayToInt(new byte[] {byteMode, byteFlagsControl}, false);

        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        int oldModeCode = modeParam != null ? modeParam.getValue() : 0;

        //добавляем старший бит (из старого кода) в старший разряд нового кода режима
        out = HexHelper.setBitValue(out, 15, HexHelper.getBit(15, oldModeCode));

        return out;
    }

    /**
     * Returns 15 when no sensor type is selected. The same happens when the selected title is not
     * in sensorsTypesByTitles, or when any lookup throws (no spinner item, map or spinner not set
     * yet). Callers therefore always get a byte, never an exception.
     */
    private byte getSelectedSensorTypeFromSpinner() {
        //значение, если датчик не выбран
        byte sensorTypeNoSensor = 15;
        try {
            Byte sensorTypeByteValue = sensorsTypesByTitles.get(spRegulatorSensorType.getSelectedItem().toString());
            return sensorTypeByteValue != null ? sensorTypeByteValue : sensorTypeNoSensor;
        } catch (Exception ex) {
            return sensorTypeNoSensor;
        }
    }

    private int getModeOfRegulator() {
        // The spinner position is turned into a mode using the sensor-type values in map order.
        // This only works while sensorsTypesByTitles keeps the order in which the spinner items
        // were built.
        int visualModeCode = ModeSensorHelper.getVisualModeCodeByNumber(spRegulatorMode.getSelectedItemPosition(), sensorsTypesByTitles.values());
        return ModeSensorHelper.getModeByVisualMode(visualModeCode, getSelectedSensorTypeFromSpinner());
    }

    private int getModeAndFlagsOfMotion() {
        byte byteMode = ControllersParametersHelper.getModeByte(1);
        byte byteFlagsControl = getFlagsByteOfControl();
        return Converter.byteArrayToInt(new byte[] {byteMode, byteFlagsControl}, false);
    }

    private int getModeAndFlagsOfDoor() {
        byte byteMode = ControllersParametersHelper.getModeByte(2);
        byte byteFlagsControl = getFlagsByteOfControl();
        return Converter.byteArrayToInt(new byte[] {byteMode, byteFlagsControl}, false);
    }

}
