package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.content.res.Resources;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffDualHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SonoffDualParametersView extends ControllerParametersViewBase {

    private Resources r;

    private CheckBox chbEnergyMonitor;
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    private CheckBox chbSecurityModeRollet;

    private Spinner chOut1Type;
    private EditText chOut1DelayOn;
    private EditText chOut1DelayOff;
    private Spinner chOut1InitValue;
    private EditText chOut1Name;
    private Spinner chOut2Type;
    private EditText chOut2DelayOn;
    private EditText chOut2DelayOff;
    private Spinner chOut2InitValue;
    private EditText chOut2Name;

    private EditText impulseTime;
    private EditText blockTimeout;

    private EditText etLiftMaxTime;
    private EditText etLiftBlockTime;
    private EditText etRotationMaxTime;
    private EditText etRotationBlockTime;
    private EditText etComfortLowerPercentage;
    private EditText etComfortRotationStepsCount;

    private EditText chIn1Name;
    private EditText chIn2Name;
    private EditText chIn1NameRolletMode;
    private EditText chIn2NameRolletMode;
    private EditText chIn1NameJalousieMode;
    private EditText chIn2NameJalousieMode;
    private EditText chInButtonNameUsual;
    private EditText chInButtonNameRollet;
    private EditText chInButtonNameJalousie;

    private EditText etSpeechTagOut1OnUsual;
    private EditText etSpeechTagOut1OffUsual;
    private EditText etSpeechTagOut2OnUsual;
    private EditText etSpeechTagOut2OffUsual;
    private EditText etSpeechTagIn1OnUsual;
    private EditText etSpeechTagIn1OffUsual;
    private EditText etSpeechTagIn2OnUsual;
    private EditText etSpeechTagIn2OffUsual;
    private EditText etSpeechTagInButtonOnUsual;
    private EditText etSpeechTagInButtonOffUsual;

    private EditText etSpeechTagOpen;
    private EditText etSpeechTagClose;

    private EditText etSpeechTagLift;
    private EditText etSpeechTagLower;
    private EditText etSpeechTagTurnUp;
    private EditText etSpeechTagTurnDown;
    private EditText etSpeechTagComfort;

    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    private EditText etSpeechTagIn1OnRollet;
    private EditText etSpeechTagIn1OffRollet;
    private EditText etSpeechTagIn2OnRollet;
    private EditText etSpeechTagIn2OffRollet;
    private EditText etSpeechTagInButtonOnRollet;
    private EditText etSpeechTagInButtonOffRollet;

    private EditText etSpeechTagIn1OnJalousie;
    private EditText etSpeechTagIn1OffJalousie;
    private EditText etSpeechTagIn2OnJalousie;
    private EditText etSpeechTagIn2OffJalousie;
    private EditText etSpeechTagInButtonOnJalousie;
    private EditText etSpeechTagInButtonOffJalousie;

    private CheckBox chbSpeechStatus;

    private Spinner relayMode;

    /**
     * Raw mode value. All mode switches read it through getModeBits, not directly.
     */
    private int mMode = 0;

    /**
     * Chooses between the tenths-of-seconds encoding and the integer encoding in
     * getValueOfTimeEditTextItem.
     */
    private boolean canUseDecimalTimeoutAndZeroTimeout;

    /**
     * Returns an empty map when hardware parameters are disabled, so nothing is written for the
     * controller. Otherwise parameter 0 is always present. Mode bits outside 0..2 add no channel
     * parameters.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        Map<Integer, Integer> result = new HashMap<>();

        if (hardwareParamsDisable) {
            return result;
        }

        byte modeBits = ControllersParametersHelper.getModeBits(mMode);
        int modeAndFlagsParamValue = getModeAndFlags(modeBits);

        result.put(0, modeAndFlagsParamValue);

        switch (modeBits) {
            case 0: {
                setParamsForUsualMode(result);
                break;
            }
            case 1: {
                setParamsForRolletMode(result);
                break;
            }
            case 2: {
                setParamsForJalousieMode(result);
                break;
            }
        }
        // Only the first energy monitor helper is used. Its parameter number comes from the
        // helper, not from a fixed key.
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper = null;
        if (energyMonitorHelpers.size() > 0) {
            energyMonitorHelper = energyMonitorHelpers.get(0);
        }

        // The firmware is checked here on this view's controller, and checked again inside
        // getParamEnergyMonitorUsed on the instance held by ControllersManager. If that second
        // lookup fails, the parameter is still written, with the value 0.
        if (energyMonitorHelper != null && FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())) {
            result.put(energyMonitorHelper.getNumberParamOfModeEnergyMonitor(),
                    getParamEnergyMonitorUsed());
        }
        return result;
    }

    /**
     * Returns 0 when there is no helper, no managed controller with this identifier, no
     * energy-monitor firmware, or no stored parameter. Otherwise it starts from the stored value
     * on the managed controller.
     */
    private int getParamEnergyMonitorUsed() {
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper = null;
        if (energyMonitorHelpers.size() > 0) {
            energyMonitorHelper = energyMonitorHelpers.get(0);
        }
        if (energyMonitorHelper == null)
            return 0;

        Controller usedController = ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());

        if (usedController == null)
            return 0;
        if (!FirmwareHelper.isFirmwareWithEnergyMonitor(usedController.getFirmwareVersion())) {
            return 0;
        }
        if (hardwareParamsDisable) {
            ControllersParameter paramOfModeEnergyMonitor = energyMonitorHelper.getParamOfModeEnergyMonitor(usedController.getParameters());
            return paramOfModeEnergyMonitor != null ? paramOfModeEnergyMonitor.getValue() : 0;
        } else {
            // An unbound checkbox counts as unchecked. The helper combines the stored value with
            // this state instead of replacing it.
            boolean isEnergyMonitorUsed = chbEnergyMonitor != null && chbEnergyMonitor.isChecked();
            ControllersParameter paramOfModeEnergyMonitor = energyMonitorHelper.getParamOfModeEnergyMonitor(usedController.getParameters());
            return paramOfModeEnergyMonitor != null ? energyMonitorHelper.getValueForParamOfEnergyMonitorUsed(paramOfModeEnergyMonitor.getValue(), isEnergyMonitorUsed) : 0;
        }
    }

    /**
     * Spinner positions 1 and 2 map to the same mode codes. Any other position maps to 0,
     * including -1 when nothing is selected.
     */
    private int getModeCodeBySpinnerMode() {
        int spinnerValue = getValueOfSpinnerItem(relayMode);
        int result;
        switch (spinnerValue) {
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 0:
            default:
                result = 0;
        }
        return result;
    }

    /**
     * When parameter 0 is missing, every mode section is hidden and -1 is returned, a code none of
     * the mode switches match.
     */
    private int getModeCodeByControllerParam() {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        if (modeParam == null) {
            hideParamsOfAllModes();
        }
        return modeParam != null ? (int) RelaySonoffDualHelper.getInstance().getModeCode(modeParam.getValue()) : -1;
    }

    /**
     * Builds parameter 0 by putting the mode byte and the flags byte into a two-byte array and
     * letting Converter combine them. The false argument sets the byte order, so swapping the
     * array slots changes the stored value.
     */
    private int getModeAndFlags(int modeBits) {
        byte modeByte = ControllersParametersHelper.getModeByte(modeBits);
        byte flagsByte = getFlagsByte();
        byte[] result = new byte[2];
        result[0] = modeByte;
        result[1] = flagsByte;
        return Converter.byteArrayToInt(result, false);
    }

    /**
     * Internet control and scenarios are stored as disable flags, so their checkboxes are inverted
     * before being written. The ModBus checkbox drives the diode on/off flag. Every checkbox read
     * here must already be bound, because there is no null check.
     */
    private byte getFlagsByte() {
        byte result = 0;
        boolean flagValue = false;

        flagValue = !chbInternetControl.isChecked();
        result = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(result, flagValue);

        flagValue = chbModBusControl.isChecked();
        result = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(result, flagValue);

        flagValue = !chbScenarios.isChecked();
        result = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(result, flagValue);

        // Security flag only applies in rollet mode
        flagValue = ControllersParametersHelper.getModeBits(mMode) == 1
                && chbSecurityModeRollet.isChecked();
        result = ControllersParametersHelper.addSecurityFlagToFlagsByte(result, flagValue);

        return result;
    }

    /**
     * Parameters 1-4 belong to output 1 and 5-8 to output 2, in the order type, delay on, delay
     * off, initial value. Put order does not matter because this is a map.
     */
    private void setParamsForUsualMode(Map<Integer, Integer> params) {
        params.put(1,
                getOut1TypeValue());

        params.put(5,
                getOut2TypeValue());

        params.put(2,
                getOut1DelayOnValue());
        params.put(3,
                getOut1DelayOffValue());
        params.put(4,
                getOut1InitValue());

        params.put(6,
                getOut2DelayOnValue());
        params.put(7,
                getOut2DelayOffValue());
        params.put(8,
                getOut2InitValue());
    }

    /**
     * Both outputs are forced to type 5 and initial value 0. The delay-on slots (2 and 6) carry
     * the impulse time and the delay-off slots (3 and 7) carry the block timeout, with the same
     * values on both channels.
     */
    private void setParamsForRolletMode(Map<Integer, Integer> params) {
        int impulseTime = getImpulseTime();
        int blockTime = getBlockTimeout();
        params.put(1, 5);
        params.put(5, 5);

        params.put(2, impulseTime);
        params.put(3, blockTime);
        params.put(4, 0);

        params.put(6, impulseTime);
        params.put(7, blockTime);
        params.put(8, 0);
    }

    /**
     * Uses the same slots as rollet mode, but output 1 carries the lift times and output 2 the
     * rotation times. Comfort values go to parameters 13 and 14 only in this mode, so other modes
     * leave them out of the map entirely.
     */
    private void setParamsForJalousieMode(Map<Integer, Integer> params) {
        int liftMaxTime = getLiftMaxTime();
        int liftBlockTime = getLiftBlockTime();
        int rotationMaxTime = getRotationMaxTime();
        int rotationBlockTime = getRotationBlockTime();
        // This is a percentage and a step count, not a time. It is read as a plain integer without
        // the tenths scaling.
        int comfortLowerPercentage = getComfortLowerTime();
        int comfortRotationStepsCount = getComfortRotationStepsCount();
        params.put(1, 5);
        params.put(5, 5);

        params.put(2, liftMaxTime);
        params.put(3, liftBlockTime);
        params.put(4, 0);

        params.put(6, rotationMaxTime);
        params.put(7, rotationBlockTime);
        params.put(8, 0);

        params.put(13, comfortLowerPercentage);
        params.put(14, comfortRotationStepsCount);
    }

    private int getOut1TypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOut1Type));
    }

    private int getOut2TypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOut2Type));
    }

    private int getOut1DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOn);
    }

    private int getOut1DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOff);
    }

    /**
     * The spinner position is not the stored value; the helper maps the position to the
     * initial-value code.
     */
    private int getOut1InitValue() {
        int result = getValueOfSpinnerItem(chOut1InitValue);
        result = ControllersParametersHelper.getInitValueByPosition(result);
        return result;
    }

    private int getOut2DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut2DelayOn);
    }

    private int getOut2DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut2DelayOff);
    }

    private int getOut2InitValue() {
        int result = getValueOfSpinnerItem(chOut2InitValue);
        result = ControllersParametersHelper.getInitValueByPosition(result);
        return result;
    }

    private int getValueOfSpinnerItem(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Converts a time field to the code the controller stores, using one of two encodings chosen
     * by canUseDecimalTimeoutAndZeroTimeout. In decimal mode the text is in seconds and the code
     * is tenths, truncated: "1.5" gives 15, "0.05" gives 0, and empty or unparseable text gives 0.
     * In integer mode the text is taken as-is, but empty text, "0" or unparseable text (including
     * "2.5") all become 1, so zero cannot be sent. Negative numbers are not clamped in either
     * mode.
     */
    private int getValueOfTimeEditTextItem(EditText editText) {
        int result = 0;
        String valueStr = editText.getText().toString();
        if (canUseDecimalTimeoutAndZeroTimeout) {
            double timeout = 0;
            try {
                // Получаем код из текстовой записи значения в секундах, например, 0.1 сек = код 1
                timeout = Double.valueOf(valueStr) * 10;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
            }
            // The cast truncates toward zero rather than rounding.
            result = (int)timeout;
        } else {
            if (valueStr.equals("") || valueStr.equals("0")) {
                result = 1;
            } else {

                try {
                    result = Integer.valueOf(valueStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
                }

                // A parse failure leaves result at 0, so this also covers unparseable text.
                if (result == 0)
                    result = 1;
            }
        }
        return result;
    }

    private int getImpulseTime() {
        return getValueOfTimeEditTextItem(impulseTime);
    }

    private int getBlockTimeout() {
        return getValueOfTimeEditTextItem(blockTimeout);
    }

    private int getLiftMaxTime() {
        return getValueOfTimeEditTextItem(etLiftMaxTime);
    }

    private int getLiftBlockTime() {
        return getValueOfTimeEditTextItem(etLiftBlockTime);
    }

    private int getRotationMaxTime() {
        return getValueOfTimeEditTextItem(etRotationMaxTime);
    }

    private int getRotationBlockTime() {
        return getValueOfTimeEditTextItem(etRotationBlockTime);
    }

    private int getComfortLowerTime() {
        return getValueOfEditTextItem(etComfortLowerPercentage);
    }

    private int getComfortRotationStepsCount() {
        return getValueOfEditTextItem(etComfortRotationStepsCount);
    }

    /**
     * Plain integer field with no time scaling and no minimum. Empty text, "0" and unparseable
     * text all give 0. Used for the jalousie comfort values, where 0 is a valid value.
     */
    private int getValueOfEditTextItem(EditText editText) {
        int result = 0;
        String valueStr = editText.getText().toString();
        if (valueStr.equals("") || valueStr.equals("0")) {
            result = 0;
        }
        else {

            try {
                result = Integer.valueOf(valueStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView getComfortRotationStepsCount() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
            }
        }
        return result;
    }

    /**
     * Negative keys keep UI strings apart from hardware parameter numbers. -1..-5 are names, -100
     * is the speech switch, -99/-98 are the connection tags, and -101..-117 are channel tags.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> result = new HashMap<>();
        result.put(-1, getOut1Name());
        result.put(-2, getOut2Name());
        result.put(-3, getIn1Name());
        result.put(-4, getIn2Name());
        result.put(-5, getInButtonName());
        result.put(-100, getParamValueSpeechEnable());
        result.putAll(getSpeechTagsOfConnection());
        // Only the current mode's channel tags are included. Tags typed for other modes are not
        // returned.
        result.putAll(getSpeechTagsOfChannelsByMode());
        return result;

    }

    private String getOut1Name() {
        return chOut1Name.getText().toString();
    }

    private String getOut2Name() {
        return chOut2Name.getText().toString();
    }

    /**
     * Each mode has its own input-name field, but all of them share key -3. Mode bits outside 0..2
     * fall back to a string resource, which needs r to be set.
     */
    private String getIn1Name() {
        String result = "";
        byte modeBits = ControllersParametersHelper.getModeBits(mMode);
        switch (modeBits) {
            case 0: {
                result = chIn1Name.getText().toString();
                break;
            }
            case 1: {
                result = chIn1NameRolletMode.getText().toString();
                break;
            }
            case 2: {
                result = chIn1NameJalousieMode.getText().toString();
                break;
            }
            default: {
                result = r.getString(R.string.controllers_channel_in1);
            }
        }
        return result;
    }

    private String getIn2Name() {
        String result = "";
        byte modeBits = ControllersParametersHelper.getModeBits(mMode);
        switch (modeBits) {
            case 0: {
                result = chIn2Name.getText().toString();
                break;
            }
            case 1: {
                result = chIn2NameRolletMode.getText().toString();
                break;
            }
            case 2: {
                result = chIn2NameJalousieMode.getText().toString();
                break;
            }
            default: {
                result = r.getString(R.string.controllers_channel_in2);
            }
        }
        return result;
    }

    private String getInButtonName() {
        String result = "";
        byte modeBits = ControllersParametersHelper.getModeBits(mMode);
        switch (modeBits) {
            case 0: {
                result = chInButtonNameUsual.getText().toString();
                break;
            }
            case 1: {
                result = chInButtonNameRollet.getText().toString();
                break;
            }
            case 2: {
                result = chInButtonNameJalousie.getText().toString();
                break;
            }
            default: {
                result = r.getString(R.string.controllers_channel_button);
            }
        }
        return result;
    }

    private String getParamValueSpeechEnable() {
        // The value is one of these two literal strings, not a boolean.
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> result = new HashMap<>();
        result.put(-99, getSpeechTagConnected());
        result.put(-98, getSpeechTagDisconnected());
        return result;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    private Map<Integer, String> getSpeechTagsOfChannelsByMode() {
        Map<Integer, String> result;
        byte modeBits = ControllersParametersHelper.getModeBits(mMode);
        switch (modeBits) {
            case 0: {
                result = getSpeechTagsOfChannelsUsual();
                break;
            }
            case 1: {
                result = getSpeechTagsOfChannelsRollet();
                break;
            }
            case 2: {
                result = getSpeechTagsOfChannelsJalousie();
                break;
            }
            default: {
                result = new HashMap<>();
            }
        }
        return result;
    }

    /**
     * Output tags -101..-104 exist only in usual mode.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsUsual() {
        Map<Integer, String> result = new HashMap<>();
        result.put(-101, getSpeechTagOut1OnUsual());
        result.put(-102, getSpeechTagOut1OffUsual());
        result.put(-103, getSpeechTagOut2OnUsual());
        result.put(-104, getSpeechTagOut2OffUsual());
        result.put(-105, getSpeechTagIn1OnUsual());
        result.put(-106, getSpeechTagIn1OffUsual());
        result.put(-107, getSpeechTagIn2OnUsual());
        result.put(-108, getSpeechTagIn2OffUsual());
        result.put(-116, getSpeechTagInButtonOnUsual());
        result.put(-117, getSpeechTagInButtonOffUsual());
        return result;
    }

    private String getSpeechTagOut1OnUsual() {
        return etSpeechTagOut1OnUsual.getText().toString();
    }

    private String getSpeechTagOut1OffUsual() {
        return etSpeechTagOut1OffUsual.getText().toString();
    }

    private String getSpeechTagOut2OnUsual() {
        return etSpeechTagOut2OnUsual.getText().toString();
    }

    private String getSpeechTagOut2OffUsual() {
        return etSpeechTagOut2OffUsual.getText().toString();
    }

    private String getSpeechTagIn1OnUsual() {
        return etSpeechTagIn1OnUsual.getText().toString();
    }

    private String getSpeechTagIn1OffUsual() {
        return etSpeechTagIn1OffUsual.getText().toString();
    }

    private String getSpeechTagIn2OnUsual() {
        return etSpeechTagIn2OnUsual.getText().toString();
    }

    private String getSpeechTagIn2OffUsual() {
        return etSpeechTagIn2OffUsual.getText().toString();
    }

    private String getSpeechTagInButtonOnUsual() {
        return etSpeechTagInButtonOnUsual.getText().toString();
    }

    private String getSpeechTagInButtonOffUsual() {
        return etSpeechTagInButtonOffUsual.getText().toString();
    }

    /**
     * Rollet mode replaces the output tags with open/close (-109/-110). Input and button tags
     * reuse keys -105..-108, -116 and -117 in every mode.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsRollet() {
        Map<Integer, String> result = new HashMap<>();
        result.put(-109, getSpeechTagOpen());
        result.put(-110, getSpeechTagClose());
        result.put(-105, getSpeechTagIn1OnRollet());
        result.put(-106, getSpeechTagIn1OffRollet());
        result.put(-107, getSpeechTagIn2OnRollet());
        result.put(-108, getSpeechTagIn2OffRollet());
        result.put(-116, getSpeechTagInButtonOnRollet());
        result.put(-117, getSpeechTagInButtonOffRollet());
        return result;
    }

    private String getSpeechTagOpen() {
        return etSpeechTagOpen.getText().toString();
    }

    private String getSpeechTagClose() {
        return etSpeechTagClose.getText().toString();
    }

    private String getSpeechTagIn1OnRollet() {
        return etSpeechTagIn1OnRollet.getText().toString();
    }

    private String getSpeechTagIn1OffRollet() {
        return etSpeechTagIn1OffRollet.getText().toString();
    }

    private String getSpeechTagIn2OnRollet() {
        return etSpeechTagIn2OnRollet.getText().toString();
    }

    private String getSpeechTagIn2OffRollet() {
        return etSpeechTagIn2OffRollet.getText().toString();
    }

    private String getSpeechTagInButtonOnRollet() {
        return etSpeechTagInButtonOnRollet.getText().toString();
    }

    private String getSpeechTagInButtonOffRollet() {
        return etSpeechTagInButtonOffRollet.getText().toString();
    }

    /**
     * Jalousie mode uses -111..-115 for the motion commands. The shared input and button keys are
     * the same as in the other modes.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsJalousie() {
        Map<Integer, String> result = new HashMap<>();
        result.put(-111, getSpeechTagLift());
        result.put(-112, getSpeechTagLower());
        result.put(-113, getSpeechTagTurnUp());
        result.put(-114, getSpeechTagTurnDown());
        result.put(-115, getSpeechTagComfort());
        result.put(-105, getSpeechTagIn1OnJalousie());
        result.put(-106, getSpeechTagIn1OffJalousie());
        result.put(-107, getSpeechTagIn2OnJalousie());
        result.put(-108, getSpeechTagIn2OffJalousie());
        result.put(-116, getSpeechTagInButtonOnJalousie());
        result.put(-117, getSpeechTagInButtonOffJalousie());
        return result;
    }

    private String getSpeechTagLift() {
        return etSpeechTagLift.getText().toString();
    }

    private String getSpeechTagLower() {
        return etSpeechTagLower.getText().toString();
    }

    private String getSpeechTagTurnUp() {
        return etSpeechTagTurnUp.getText().toString();
    }

    private String getSpeechTagTurnDown() {
        return etSpeechTagTurnDown.getText().toString();
    }

    private String getSpeechTagComfort() {
        return etSpeechTagComfort.getText().toString();
    }

    private String getSpeechTagIn1OnJalousie() {
        return etSpeechTagIn1OnJalousie.getText().toString();
    }

    private String getSpeechTagIn1OffJalousie() {
        return etSpeechTagIn1OffJalousie.getText().toString();
    }

    private String getSpeechTagIn2OnJalousie() {
        return etSpeechTagIn2OnJalousie.getText().toString();
    }

    private String getSpeechTagIn2OffJalousie() {
        return etSpeechTagIn2OffJalousie.getText().toString();
    }

    private String getSpeechTagInButtonOnJalousie() {
        return etSpeechTagInButtonOnJalousie.getText().toString();
    }

    private String getSpeechTagInButtonOffJalousie() {
        return etSpeechTagInButtonOffJalousie.getText().toString();
    }

    /**
     * Command titles follow the current mode bits. An unknown mode gives an empty map.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        Map<Integer, ArrayList<String>> result;

        switch (ControllersParametersHelper.getModeBits(mMode)) {
            case 0: {
                result = getAllCommandsTitlesForUsualMode();
                break;
            }
            case 1: {
                result = getAllCommandsTitlesForRolletMode();
                break;
            }
            case 2: {
                result = getAllCommandsTitlesForJalousieMode();
                break;
            }
            default: {
                result = new HashMap<>();
            }
        }

        return result;
    }

}
