package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;
import android.content.res.Resources;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22EHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameter form for a two-output, two-input controller with an energy monitor. Controller
 * parameters are keyed by number, with 0 holding mode and flags. UI parameters use negative keys
 * starting at -1.
 */
public class TwoOutTwoInWithEnergyMonitorParametersView extends ControllerParametersViewBase implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {
    /**
     * The mode bits of this value choose the layout: 0 usual, 1 rollet, 2 jalousie, 3 curtain.
     * They also drive which fields are read on save.
     */
    private int mMode = 0;
    private boolean mNeedMode;
    private Resources r;

    private Spinner relayMode;
    private Spinner chOut1Type;
    private Spinner chOut2Type;
    private Spinner chIn1Type;
    private Spinner chIn2Type;
    private EditText chOut1Name;
    private EditText chOut2Name;
    private EditText chIn1Name;
    private EditText chIn2Name;
    private EditText chIn1NameRolletMode;
    private EditText chIn2NameRolletMode;
    private EditText chOut1DelayOn;
    private EditText chOut1DelayOff;
    private Spinner chOut1InitValue;
    private EditText chOut2DelayOn;
    private EditText chOut2DelayOff;
    private Spinner chOut2InitValue;

    private Spinner chIn1Link;
    private Spinner chIn2Link;
    private EditText etImpulseTime_Rollet;
    private EditText etBlockTimeout_Rollet;

    private Spinner chInLinkRolletMode;
    private Spinner chInLinkJalousieMode;
    private EditText etLiftMaxTime;
    private EditText etLiftBlockTime;
    private EditText etRotationMaxTime;
    private EditText etRotationBlockTime;

    private CheckBox chbModBusControl;
    private CheckBox chbInternetControl;

    private CheckBox chbEnergyMonitor;
    private CheckBox chbSecurityModeRollet;
    private CheckBox chbScenarios;

    private CheckBox chbSpeechStatus;

    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private EditText etSpeechTagOut1OnUsual;
    private EditText etSpeechTagOut1OffUsual;
    private EditText etSpeechTagOut2OnUsual;
    private EditText etSpeechTagOut2OffUsual;

    private EditText chIn1NameJalousieMode;
    private EditText chIn2NameJalousieMode;
    private EditText etComfortLowerPercentage;
    private EditText etComfortRotationStepsCount; // Число шагов поворота ламели в положении Комфорт

    // for CURTAIN mode
    private EditText chIn1NameCurtainMode;
    private EditText chIn2NameCurtainMode;
    private EditText etCommandImpulseTime_Curtain;
    private EditText etPartOpenTime_Curtain;
    private CheckBox chbVisibilityIn1_Curtain;
    private CheckBox chbVisibilityIn2_Curtain;

    /**
     * Selects the time format used by getValueOfTimeEditTextItem. When true, decimals and zero are
     * accepted and every time parameter is written in tenths. When false, values are whole numbers
     * with a minimum of 1.
     */
    private boolean canUseDecimalTimeoutAndZeroTimeout;

    /**
     * Curtain input 1 visibility is read from channel index 2 of the stored parameters, and input
     * 2 from index 3.
     */
    private void initChbVisibilityIn1_Curtain() {
        chbVisibilityIn1_Curtain = (CheckBox) findViewById(R.id.chb_params_relay122_ch3_visibility_gate1);
        boolean visibility = Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityIn1_Curtain.setChecked(visibility);
    }

    private void initChbVisibilityIn2_Curtain() {
        chbVisibilityIn2_Curtain = (CheckBox) findViewById(R.id.chb_params_relay122_ch4_visibility_gate1);
        boolean visibility = Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 3);
        chbVisibilityIn2_Curtain.setChecked(visibility);
    }

    /**
     * Возвращает полный список значений всех параметров контроллера.
     * В этот список должны попасть все абсолютно значения параметров.
     * @return полный список значений параметров контроллера
     * Ключ элемента этой коллекции - это номер параметра контроллера.
     */
    @Override
    public Map<Integer,Integer> getAllControllerParameters() {
        // With hardware parameters disabled nothing is written, so the returned map is empty
        // rather than partial.
        if(hardwareParamsDisable) {
            return new HashMap<Integer, Integer>();
        }
        Map<Integer,Integer> result = new HashMap<Integer, Integer>();
        // получить код mMode и установить ее параметры в коллекцию
        int mode = getModeAndFlags(mMode);
        result.put(0, mode);
        // Установить остальные параметры, в зависимости от кода mMode
        byte modeCode = ControllersParametersHelper.getModeBits(mMode);
        // Mode bits 0 to 3 pick the writer for parameters 1 to 12. Jalousie mode also writes 13
        // and 14. For any other bits only parameter 0, plus the energy monitor parameter, is
        // returned.
        switch (modeCode) {
            case 0:
                setParamsForUsualMode(result);
                break;
            case 1:
                setParamsForRolletMode(result);
                break;
            case 2:
                setParamsForJalousieMode(result);
                break;
            case 3:
                setParamsForCurtainMode(result);
                break;
        }

        ArrayList<EnergyMonitorHelper> modulesHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper moduleHelper = modulesHelpers.size() == 0 ? null : modulesHelpers.get(0);
        // The energy monitor parameter number comes from the helper. It is written only when a
        // helper exists and the firmware supports the monitor.
        if (moduleHelper != null && FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())) {
            result.put(moduleHelper.getNumberParamOfModeEnergyMonitor(), getParamEnergyMonitorUsed());
        }
        return result;
    }

    /**
     * Returns 0 when there is no energy monitor helper, when the controller is not found by
     * identifier, or when its firmware lacks energy monitor support. The local controller, taken
     * from ControllersManager, shadows the field. Only the first helper is used.
     */
    private int getParamEnergyMonitorUsed() {
        ArrayList<EnergyMonitorHelper> modulesHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper moduleHelper = modulesHelpers.size() == 0 ? null : modulesHelpers.get(0);
        if (moduleHelper == null) {
            return 0;
        }
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(this.controller.getIdentifier());
        if (controller == null) {
            return 0;
        }
        if (!FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())) {
            return 0;
        }
        if (hardwareParamsDisable) { // если значения из контроллера
            ControllersParameter parameter = moduleHelper.getParamOfModeEnergyMonitor(controller.getParameters());
            return parameter != null ? parameter.getValue() : 0;
        } else { // если возвращаем знечения пользователя из интерфейса
            ControllersParameter parameter = moduleHelper.getParamOfModeEnergyMonitor(controller.getParameters());
            return parameter != null ? moduleHelper.getValueForParamOfEnergyMonitorUsed(parameter.getValue(), isEnergyMonitorUsed()) : 0;
        }
    }

    private boolean isEnergyMonitorUsed() {
        return chbEnergyMonitor != null && chbEnergyMonitor.isChecked();
    }

    /**
     * Возвращает код режима по позиции, выбранной в спинере режимов
     * @return код режима, для неизвестной позиции - 0
     */
    private int getModeCodeBySpinnerMode() {
        // Positions 0 to 3 map to the same mode code. Any other position, including -1 when
        // nothing is selected, gives 0.
        int position = getValueOfSpinnerItem(relayMode);
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
        }
        return 0;
    }

    /**
     * Возвращает режим для вывода в спинер на форме параметров
     * по коду режима из контроллера
     * @return если хоть значение из контроллера отсутствует, возвращает -1
     */
    private int getModeCodeByControllerParam() {
        if (!mNeedMode) {
            return 0;
        }
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        if (parameter == null) {
            hideParamsOfAllModes();
            return -1;
        }
        return Relay22EHelper.getInstance().getModeCode(parameter.getValue());
    }

    /**
     * Packs the mode byte (with the sensor type bits added) and the flags byte into the single int
     * stored as parameter 0.
     */
    private int getModeAndFlags(int modeFromSpinner) {
        byte modeByte = ControllersParametersHelper.getModeByte(modeFromSpinner);
        modeByte = ControllersParametersHelper.addSensorTypeBitsToModeByte(modeByte, getSelectedSensorTypeFromSpinner());
        byte flagsByte = getFlagsByte();
        // then put into int
        byte[] addedBytes = {modeByte, flagsByte};
        return Converter.byteArrayToInt(addedBytes, false);
    }

    /**
     * Internet control and scenarios are stored as disable flags, so their checkboxes are inverted
     * before they are added. The security flag can be set only when the mode bits are 1. Every
     * other mode always clears it, whatever the checkbox shows.
     */
    private byte getFlagsByte() {
        byte flagsByte = 0;
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, !chbInternetControl.isChecked());
        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsByte, chbModBusControl.isChecked());
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, !chbScenarios.isChecked());
        flagsByte = ControllersParametersHelper.addSecurityFlagToFlagsByte(flagsByte, ControllersParametersHelper.getModeBits(mMode) != 1 ? false : chbSecurityModeRollet.isChecked());
        return flagsByte;
    }

    // UsualParams -------------------------------------------------------------------------------

    private void setParamsForUsualMode(Map<Integer,Integer> result) {
        result.put(1, getOut1TypeValue());
        result.put(5, getOut2TypeValue());
        result.put(9, getIn1TypeValue());
        result.put(11, getIn2TypeValue());


        Integer param2 = getOut1DelayOnValue();
        result.put(2, param2);
        Integer param3 = getOut1DelayOffValue();
        result.put(3, param3);
        Integer param4 = getOut1InitValue();
        result.put(4, param4);


        Integer param6 = getOut2DelayOnValue();
        result.put(6, param6);
        Integer param7 = getOut2DelayOffValue();
        result.put(7, param7);
        Integer param8 = getOut2InitValue();
        result.put(8, param8);

        // Links are stored as raw spinner positions.
        result.put(10, getIn1Link());
        result.put(12, getIn2Link());

    }

    private int getOut1TypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOut1Type));
    }

    private int getOut2TypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOut2Type));
    }

    private int getIn1TypeValue() {
        return getTypeValueBySpinnerValue(true, getValueOfSpinnerItem(chIn1Type));
    }

    private int getIn2TypeValue() {
        return getTypeValueBySpinnerValue(true, getValueOfSpinnerItem(chIn2Type));
    }

    private int getOut1DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOn);
    }

    private int getOut1DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOff);
    }

    private int getOut1InitValue() {
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut1InitValue));
    }

    private int getOut2DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut2DelayOn);
    }

    private int getOut2DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut2DelayOff);
    }

    private int getOut2InitValue() {
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut2InitValue));
    }

    /**
     * Returns the selected position, not the item value, so the spinner's item order defines the
     * stored numbers.
     */
    private int getValueOfSpinnerItem(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Time fields are parsed in one of two formats. In whole-number mode, an empty field, "0", a
     * zero value or unparsable text all give 1. In decimal mode, the value is multiplied by 10 and
     * truncated: "2.5" gives 25 and "2.57" gives 25, while empty or unparsable text gives 0.
     */
    private int getValueOfTimeEditTextItem(EditText editText) {
        String valueStr = editText.getText().toString();
        int result = 1; // значение по умолчанию
        // In whole-number mode a decimal such as "2.5" fails Integer.valueOf and falls back to 1,
        // so it is not rounded.
        if (!canUseDecimalTimeoutAndZeroTimeout) {
            if (!valueStr.equals("") && !valueStr.equals("0")) {
                Integer resultInt = null;
                try {
                    resultInt = Integer.valueOf(valueStr);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + ex);
                }
                // нулевое значение заменяется значением по умолчанию
                result = resultInt != null && resultInt != 0 ? resultInt : result;
            }
        } else { // вернуть значение с учетом того, что может введена десятичная дробь
            result = 0; // значение по умолчанию
            try {
                Double d = Double.valueOf(valueStr);
                Double dd = d * 10;
                result = dd.intValue();
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + ex);
            }
        }
        return result;
    }

    private int getIn1Link() {
        return getValueOfSpinnerItem(chIn1Link);
    }

    private int getIn2Link() {
        return getValueOfSpinnerItem(chIn2Link);
    }

    // RolletParams ------------------------------------------------------------------------------

    private void setParamsForRolletMode(Map<Integer,Integer> result) {
        Integer impulseTime = getImpulseTime();
        Integer secBlockTime = getBlockTimeout();
        // In both rollet and jalousie mode, link spinner position 0 writes 0 to parameters 10 and
        // 12. Any other position writes 1 and 2. The two helper names read the same position 0 as
        // "unlinked" and "linked" respectively.
        Integer outChannelLink = isInChannelsUnlinkedInRolletMode() ? 0 : 1; // если каналы не связаны, то 0
        Integer inChannelLink = isInChannelsUnlinkedInRolletMode() ? 0 : 2; // если каналы связаны, то 2

        // type out
        result.put(1, 5);
        result.put(5, 5);

        // type in
        result.put(9, 4);
        result.put(11, 4);

        // Both outputs share the same impulse time and block timeout, and both initial values are
        // 0.
        result.put(2, impulseTime);
        result.put(3, secBlockTime);
        result.put(4, 0);

        result.put(6, impulseTime);
        result.put(7, secBlockTime);
        result.put(8, 0);

        result.put(10, outChannelLink);
        result.put(12, inChannelLink);
    }

    private int getImpulseTime() {
        return getValueOfTimeEditTextItem(etImpulseTime_Rollet);
    }

    private int getBlockTimeout() {
        return getValueOfTimeEditTextItem(etBlockTimeout_Rollet);
    }

    private boolean isInChannelsUnlinkedInRolletMode() {
        return chInLinkRolletMode.getSelectedItemPosition() == 0 ? true : false;
    }

    // JalousitParams ----------------------------------------------------------------------------

    private void setParamsForJalousieMode(Map<Integer,Integer> result) {
        Integer liftMaxTime = getLiftMaxTime();
        Integer liftBlockTime = getLiftBlockTime();
        Integer rotationMaxTime = getRotationMaxTime();
        Integer rotationBlockTime = getRotationBlockTime();
        Integer comfortLowerTime = getComfortLowerTime();
        Integer comfortRotationStepsCount = getComfortRotationStepsCount();
        Integer outChannelLink = isInChannelsLinkedInJalousieMode() ? 0 : 1;
        Integer inChannelLink = isInChannelsLinkedInJalousieMode() ? 0 : 2;

        // type out
        result.put(1, 5);
        result.put(5, 5);

        // type in
        result.put(9, 4);
        result.put(11, 4);

        // Output 1 parameters carry the lift times and output 2 parameters carry the rotation
        // times.
        result.put(2, liftMaxTime);
        result.put(3, liftBlockTime);
        result.put(4, 0); // Время воздействия на выход 0

        result.put(6, rotationMaxTime);
        result.put(7, rotationBlockTime);
        result.put(8, 0); // Время воздействия на выход 0

        result.put(10, outChannelLink);
        result.put(12, inChannelLink);

        // non mode
        result.put(13, comfortLowerTime);
        result.put(14, comfortRotationStepsCount);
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

    // CurtainParams ----------------------------------------------------------------------------
    // for curtain mode
    private int getCommandImpulseTime_Curtain() {
        return getValueOfTimeEditTextItem(etCommandImpulseTime_Curtain);
    }
    private int getPartOpenTime_Curtain() {
        return getValueOfTimeEditTextItem(etPartOpenTime_Curtain);
    }
    private void setParamsForCurtainMode(Map<Integer,Integer> result) {
        Integer commandImpulseTime = getCommandImpulseTime_Curtain();
        Integer partOpenTime = getPartOpenTime_Curtain();

        // type out
        result.put(1, 5);
        result.put(5, 5);
        // type in
        result.put(9, 4);
        result.put(11, 4);
        // Curtain mode uses only the on-time slots: output 1 gets the command impulse and output 2
        // the part-open time. Block times, initial values and links are all 0.
        result.put(2, commandImpulseTime);
        result.put(3, 0);
        result.put(4, 0); // Время воздействия на выход 0
        // out channel 2 - part open. Use channel 2 parameters
        result.put(6, partOpenTime);
        result.put(7, 0);
        result.put(8, 0);
        // link is not used
        result.put(10, 0);
        result.put(12, 0);
    }

    /**
     * An empty field, "0" or unparsable text gives 0. Unlike time fields, zero is kept here.
     */
    private int getValueOfEditTextItem(EditText editText) {
        int result = 0; // значение по умолчанию
        String valueStr = editText.getText().toString();
        if (!valueStr.equals("") && !valueStr.equals("0")) {
            Integer resultInt = null;
            try {
                resultInt = Integer.valueOf(valueStr);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getComfortRotationStepsCount() NumberFormatException valueStr = " + valueStr + ", exception = " + ex);
            }
            result = resultInt != null ? resultInt : result; // если что-то пошло не так, значение по умолчанию
        }
        return result;
    }

    private boolean isInChannelsLinkedInJalousieMode() {
        return chInLinkJalousieMode.getSelectedItemPosition() == 0 ? true : false;
    }

    /**
     * Возвращает полный список значений всех параметров пользовательского интерфейса,
     * относящихся к контроллеру.
     * В этот список должны попасть все параметры, значения которых отображаются
     * на пользовательском интерфейсе, предназначенном для редактирования параметров контроллера:
     * - названия входов/выходрв, видимость каналов, звуковые тэги, которые озвучивают
     * значения каналов и любые другие изменения.
     * @return полный список значений параметров
     * Ключ элемента этой коллекции - это номер параметра пользовательского интерфейса.
     * Номера параметров пользовательского интерфейса начинаются с -1
     */
    @Override
    public Map<Integer,String> getAllUiParameters() {
        Map<Integer,String> result = new HashMap<>();
        result.put(-1, getOut1Name());
        result.put(-2, getOut2Name());
        result.put(-3, getIn1Name());
        result.put(-4, getIn2Name());
        if (ControllersHelper.isRelay22E(controller)) {
            result.put(-17, getADCName());
        }
        byte oldSensorType = getSelectedSensorTypeFromSpinner();
        if (ModeSensorHelper.isSensorPresent(oldSensorType)) { // если датчики стоят, добавим их названия
            // Sensor names take priority over energy monitor names. For Relay22E the sensor keys
            // shift by one to -14..-16 because -17 holds the ADC name. Energy monitor names always
            // use -13..-15.
            int indexAdd = ControllersHelper.isRelay22E(controller) ? 1 : 0; // для 22 номера начинаются с -14, для остальных - с -13
            result.put(-13 - indexAdd, getSensor1Name(oldSensorType));
            result.put(-14 - indexAdd, getSensor2Name(oldSensorType));
            result.put(-15 - indexAdd, getSensor3Name(oldSensorType));
        } else if (isEnergyMonitorUsed()) { // если используется энергоконтроль
            result.put(-13, getPowerDefaultName());
            result.put(-14, getVoltagerDefaultName());
            result.put(-15, getAmperageDefaultName());
        }
        result.put(-5, getVisibilityOut1()); // -5
        result.put(-6, getVisibilityOut2()); // -6
        result.put(-7, getVisibilityIn1()); // -7
        result.put(-8, getVisibilityIn2()); // -8
        result.put(-100, getParamValueSpeechEnable()); // -100
        result.putAll(getSpeechTagsOfConnection());
        result.putAll(getSpeechTagsOfChannelsByMode());
        return result;
    }

    /**
     * A missing output name field falls back to the default channel name from resources.
     */
    private String getOut1Name() {
        return chOut1Name  == null ? AppCore.getContext().getString(R.string.controllers_channel_out1) : chOut1Name.getText().toString();
    }
    private String getOut2Name() {
        return chOut2Name == null ? AppCore.getContext().getString(R.string.controllers_channel_out2) : chOut2Name.getText().toString();
    }

    /**
     * The input name is taken from the field of the current mode. Unknown mode bits give the
     * default resource name.
     */
    private String getIn1Name() {
        switch (ControllersParametersHelper.getModeBits(mMode)) {
            case 0:
                return chIn1Name.getText().toString();
            case 1:
                return chIn1NameRolletMode.getText().toString();
            case 2:
                return chIn1NameJalousieMode.getText().toString();
            case 3:
                return chIn1NameCurtainMode.getText().toString();
        }
        return r.getString(R.string.controllers_channel_in1);
    }

    private String getIn2Name() {
        switch (ControllersParametersHelper.getModeBits(mMode)) {
            case 0:
                return chIn2Name.getText().toString();
            case 1:
                return chIn2NameRolletMode.getText().toString();
            case 2:
                return chIn2NameJalousieMode.getText().toString();
            case 3:
                return chIn2NameCurtainMode.getText().toString();
        }
        return r.getString(R.string.controllers_channel_in2);
    }

    /**
     * Speech enablement is stored as one of two fixed strings, not as a flag.
     */
    private String getParamValueSpeechEnable() {
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer,String> getSpeechTagsOfConnection() {
        Map<Integer,String> result = new HashMap<>();
        result.put(-99, getSpeechTagConnected()); // -99
        result.put(-98, getSpeechTagDisconnected()); // -98
        return result;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    /**
     * For unknown mode bits no channel speech tags are added, only the connection tags.
     */
    private Map<Integer,String> getSpeechTagsOfChannelsByMode() {
        switch (ControllersParametersHelper.getModeBits(mMode)) {
            case 0:
                return getSpeechTagsOfChannelsUsual();
            case 1:
                return getSpeechTagsOfChannelsRollet();
            case 2:
                return getSpeechTagsOfChannelsJalousie();
            case 3:
                return getSpeechTagsOfChannelsCurtain();
        }
        return new HashMap<>();
    }

    private Map<Integer,String> getSpeechTagsOfChannelsUsual() {
        Map<Integer,String> result = new HashMap<>();
        result.put(-101, getSpeechTagOut1OnUsual()); // -101
        result.put(-102, getSpeechTagOut1OffUsual()); // -102
        result.put(-103,  getSpeechTagOut2OnUsual()); // -103
        result.put(-104,  getSpeechTagOut2OffUsual()); // -104
        result.put(-105, getSpeechTagIn1OnUsual()); // -105
        result.put(-106, getSpeechTagIn1OffUsual()); // -106
        result.put(-107, getSpeechTagIn2OnUsual()); // -107
        result.put(-108, getSpeechTagIn2OffUsual()); // -108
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

}
