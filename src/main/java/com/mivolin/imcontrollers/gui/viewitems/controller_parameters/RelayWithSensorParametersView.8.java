package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;
import android.content.res.Resources;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RelayWithSensorParametersView extends ControllerParametersViewBase {

	private CheckBox chbSpeechStatus;

	// реле
	// выход
	private CheckBox chbVisibilityOut_Usual;

	private EditText etRelayChOutName;
	private Spinner spChOutType;
	private EditText etChOutDelayOn;
	private EditText etChOutDelayOff;
	private Spinner spChOutInitValue;
	private EditText etSpeechTagOutOnRelay;
	private EditText etSpeechTagOutOffRelay;
	private CheckBox chbVisibilityIn2_Usual;
	private EditText etRelayChIn2Name;
	private Spinner spIn2ChannelInverse;

	private CheckBox chbVisibilityIn1_Usual;
	private EditText etRelayChInButtonName;
	private CheckBox chbScenarios;
	private CheckBox chbModBusControl;
	private CheckBox chbInternetControl;
	private EditText etSpeechTagInButtonOnRelay;
	private EditText etSpeechTagInButtonOffRelay;

	private Spinner spInChannelLink;

	// канал1
	private EditText etRelayChInName;
	private Spinner spChInType;
	private Spinner spInChannelInverse;
	private EditText etDoorDelay;
	private EditText etMotionDelay;
	private EditText etWateringDelayOn;
	private EditText etWateringDelayOff;

	// порты
	private Spinner spPortIn1;
	private Spinner spPortIn2;

	// параметры регулятора
	private Spinner spRegulatorInitValue;
	private EditText etRegulatorMinValue;
	private EditText etRegulatorMaxValue;
	private EditText etRegulatorLevelComfort;
	private EditText etRegulatorDeviationNegative;
	private EditText etRegulatorDeviationPositive;

	private EditText etRegulatorChOutName;
	private EditText etRegulatorChOutDelayOff;
	private EditText etSpeechTagOutOnRegulator;
	private EditText etSpeechTagOutOffRegulator;

	private EditText etSpeechTagConnected;
	private EditText etSpeechTagDisconnected;

	private Resources r;

	/**
	 * Integer.MIN_VALUE marks that no visual mode has been recorded yet. Regulator values are
	 * converted with whatever is held here.
	 */
	private int prevVisualMode = Integer.MIN_VALUE;

	/**
	 * Switches time parsing between whole numbers with a minimum of 1 and tenths, where zero is
	 * allowed.
	 */
	private boolean canUseDecimalTimeoutAndZeroTimeout;
	// 0 - реле, 1 - регулятор, 2 - движение, 3 - дверь, 4 - полив
	private int mMode = 0;

	/**
	 * Packs two bytes into one int in this order: the mode byte from getModeByte(3), then the
	 * control flags byte.
	 */
	private int getModeAndFlagsOfWatering(){
		byte[] modeAndFlags = new byte[2];
		modeAndFlags[0] = ControllersParametersHelper.getModeByte(3);
		modeAndFlags[1] = getFlagsByteOfControl();
		return Converter.byteArrayToInt(modeAndFlags, false);
	}

	/**
	 * The internet and scenario flags are "disable" flags, so they are set when their checkboxes
	 * are unchecked. The ModBus checkbox value goes into the diode on/off flag as it stands.
	 */
	private byte getFlagsByteOfControl(){
		byte result = 0;
		result = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(result, !chbInternetControl.isChecked());
		result = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(result, chbModBusControl.isChecked());
		return ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(result, !chbScenarios.isChecked());
	}

	private int getOutTypeValue(){
		return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(spChOutType), false);
	}

	/**
	 * Bit 1 is set for outputs and bit 4 when the spinner is at position 0. The inverse flag is
	 * applied last, so an output at position 0 starts from 5 before inversion.
	 */
	private int getTypeValueBySpinnerValue(boolean input, int spinnerValue, boolean diverse){
		int value = 0;
		value |= !input ? 1 : 0;
		value |= spinnerValue == 0 ? 4 : 0;

		value = ChannelsHelper.addInverseToType(value, diverse);

		return value;
	}

	private int getOutDelayOnValue(){
		return getValueOfTimeEditTextItem(etChOutDelayOn);
	}

	private int getOutDelayOffValue(){
		return getValueOfTimeEditTextItem(etChOutDelayOff);
	}

	private int getOutInitValue(){
		return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(spChOutInitValue));
	}

	private int getOutInitValueOfRegulator(){
		return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(spRegulatorInitValue));
	}

	private int getInChannelLink(){
		return getValueOfSpinnerItem(spInChannelLink);
	}

	private int getInChannelType(){
		return getTypeValueBySpinnerValue(true, getValueOfSpinnerItem(spChInType), getValueOfSpinnerItem(spInChannelInverse) == 1);
	}

	private int getIn2ChannelType(){
		return getTypeValueBySpinnerValue(true, 0, getValueOfSpinnerItem(spIn2ChannelInverse) == 1);
	}

	private int getValueOfSpinnerItem(Spinner spinner){
		return spinner.getSelectedItemPosition();
	}

	/**
	 * Two parsing rules apply, chosen by canUseDecimalTimeoutAndZeroTimeout. In whole-number mode
	 * the result is never 0: empty text, "0", unparsable text and anything that parses to zero
	 * (such as "00") all give 1. Negative whole numbers pass through unchanged.
	 */
	private int getValueOfTimeEditTextItem(EditText timeEdTxt){
		int timeResult = 1;
		String valueStr = timeEdTxt.getText().toString();
		if(!canUseDecimalTimeoutAndZeroTimeout){
			if(!valueStr.equals("") && !valueStr.equals("0")) {
				try {
					timeResult = Integer.valueOf(valueStr);
				} catch (NumberFormatException e) {
					MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView " +
							"getOutDelayOnValue() NumberFormatException valueStr = " + valueStr +
							", exception = " + e);
					timeResult = 1;
				}
				// нулевая задержка недопустима
				if(timeResult == 0)
					timeResult = 1;
			}
		}
		else{
			// In decimal mode the text is scaled by 10 and truncated toward zero, so "1.25" gives
			// 12 and "0" gives 0. Empty text fails Double.valueOf and falls to the catch, giving 0
			// rather than 1.
			try {
				double timeValue = Double.valueOf(valueStr);
				timeResult = (int) (timeValue * 10);
			} catch (NumberFormatException e) {
				MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView " +
						"getOutDelayOnValue() NumberFormatException valueStr = " + valueStr +
						", exception = " + e);
				timeResult = 0;
			}
		}

		return timeResult;
	}

	private int getOutLevelComfortValueOfRegulator(){
		String valueStr = etRegulatorLevelComfort.getText().toString();
		// The comfort level and deviations are converted by the same rule as the min and max
		// values.
		return ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode, valueStr);
	}

	private int getOutDeviationNegativeValueOfRegulator(){
		String valueStr = etRegulatorDeviationNegative.getText().toString();
		return ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode, valueStr);
	}

	private int getOutDeviationPositiveValueOfRegulator(){
		String valueStr = etRegulatorDeviationPositive.getText().toString();
		return ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode, valueStr);
	}

	private int getMotionDelay(){
		return getValueOfEditTextMultiplyTen(etMotionDelay);
	}

	private int getDoorDelay(){
		return getValueOfEditTextMultiplyTen(etDoorDelay);
	}

	private int getWateringDelayOn(){
		return getValueOfEditTextMultiply600(etWateringDelayOn);
	}

	private int getWateringDelayOff(){
		return getValueOfEditTextMultiply600(etWateringDelayOff);
	}

	private int getValueOfEditTextMultiplyTen(EditText timeEdTxt){
		return getValueOfEditTextMultiplyFactor(timeEdTxt, 10);
	}

	private int getValueOfEditTextMultiply600(EditText timeEdTxt){
		return getValueOfEditTextMultiplyFactor(timeEdTxt, 60*10);
	}

	/**
	 * The text is parsed as a double, multiplied by factor and truncated toward zero. With factor
	 * 600, "1.5" gives 900; with factor 10, "2.5" gives 25. Unparsable or empty text gives 0.
	 * "NaN" casts to 0, and values beyond the int range saturate at Integer.MAX_VALUE or
	 * MIN_VALUE.
	 */
	private int getValueOfEditTextMultiplyFactor(EditText timeEdTxt, int factor){
		int timeResult;
		double timeValue;
		String valueStr = timeEdTxt.getText().toString();

		try {
			timeValue = Double.valueOf(valueStr);
		} catch (NumberFormatException e) {
			MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView " +
					"getOutDelayOnValue() NumberFormatException valueStr = " + valueStr +
					", exception = " + e);
			return 0;
		}

		timeResult = (int) (timeValue * factor);

		return timeResult;
	}

	private int getOutDelayOffValueOfRegulator(){
		return getValueOfTimeEditTextItem(etRegulatorChOutDelayOff);
	}

	/**
	 * Without a port helper an empty map is returned, so no port parameter is written. Otherwise
	 * both input port spinners fold into a single value stored under the helper's parameter number
	 * for 1.
	 */
	private Map<Integer, Integer> getParamsOfPorts(){
		PortHelper portHelper = controller.getHelper().getPortHelper();
		if(portHelper == null)
			return new HashMap<>();

		int portSettingValue = 0;
		int numPortsSettingParam = portHelper.getNumberOfParam(1);

		// Input 1 is port position 0 and input 2 is position 1. A missing spinner leaves the
		// accumulated value unchanged.
		portSettingValue = addCodeOfPortToParamValueByPortPosition(portHelper, portSettingValue, spPortIn1, 0);
		portSettingValue = addCodeOfPortToParamValueByPortPosition(portHelper, portSettingValue, spPortIn2, 1);

		Map<Integer, Integer> paramsForWriting = new LinkedHashMap<>();
		paramsForWriting.put(numPortsSettingParam, portSettingValue);
		return paramsForWriting;
	}

	private int addCodeOfPortToParamValueByPortPosition(PortHelper portHelper, int portSettingValue,
			Spinner spinner, int portNumb){
		if(spinner == null)
			return portSettingValue;

		// The energy-monitor variant of the port encoding is used whenever an energy monitor is in
		// use.
		return isEnergyMonitorUsed() ?
				portHelper.addCodeOfPortToParamValueByPortPosition_CompatEnergyMonitor(portSettingValue,
						spinner.getSelectedItemPosition(), portNumb) :
				portHelper.addCodeOfPortToParamValueByPortPosition_AllPorts(portSettingValue,
						spinner.getSelectedItemPosition(), portNumb);
	}

	// возвращает параметры контроллера, пользователь может программировать непосредственно
	@Override
	public Map<Integer, String> getAllUiParameters() {
		Map<Integer, String> mapResult = new HashMap<>();

		// An mMode outside 0..4 contributes no mode-specific entries, and the result then holds
		// only the speech entries added below.
		switch (mMode){
			case 0:
				mapResult.putAll(getAllUiParametersOfRelay());
				break;

			case 1:
				mapResult.putAll(getAllUiParametersOfRegulator());
				break;

			case 2:
				mapResult.putAll(getAllUiParametersOfMotion());
				break;

			case 3:
				mapResult.putAll(getAllUiParametersOfDoor());
				break;

			case 4:
				mapResult.putAll(getAllUiParametersOfWatering());
				break;
		}

		// These shared entries are added after the mode map, so -100, -99 and -98 always take
		// these values.
		mapResult.put(-100, getParamValueSpeechEnable());

		mapResult.putAll(getSpeechTagsOfConnection());

		return mapResult;
	}

	private String getParamValueSpeechEnable(){
		return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
	}

	private Map<Integer, String> getSpeechTagsOfConnection(){
		Map<Integer, String> mapResult = new HashMap<>();
		mapResult.put(-99, getSpeechTagConnected());
		mapResult.put(-98, getSpeechTagDisconnected());
		return mapResult;
	}

	/**
	 * An absent speech tag field yields an empty tag rather than null.
	 */
	private String getSpeechTagConnected(){
		if(etSpeechTagConnected == null)
			return "";
		return etSpeechTagConnected.getText().toString();
	}

	private String getSpeechTagDisconnected(){
		if(etSpeechTagDisconnected == null)
			return "";
		return etSpeechTagDisconnected.getText().toString();
	}

	// получение параметров и значений элементов управления для режима реле с сенсором
	private Map<Integer, String> getAllUiParametersOfRelay(){

		Map<Integer, String> mapResult = new HashMap<>();

		mapResult.put(-1, getOutChannelName());
		mapResult.put(-2, getInButtonName());
		mapResult.put(-3, getInChannelName());
		// The in2 name key depends on the board: -17 on Esp01, -16 otherwise. On Esp01, -16
		// carries the in2 visibility instead (see below), so the two keys must stay in step.
		mapResult.put(ControllersHelper.isEsp01(controller) ? -17 : -16, getIn2ChannelName());

		if(ControllersHelper.isSonoffCisl(controller)){
			mapResult.put(-8, getVisibilityOut_Usual());
			mapResult.put(-10, getVisibilityIn1_Usual());
			mapResult.put(-15, getVisibilityIn2_Usual());
		}else if(ControllersHelper.isYewelinkRelay(controller)){
			mapResult.put(-8, getVisibilityOut_Usual());
			mapResult.put(-10, getVisibilityIn1_Usual());
			mapResult.put(-15, getVisibilityIn2_Usual());
		}else if(ControllersHelper.isEsp01(controller)){
			mapResult.put(-8, getVisibilityOut_Usual());
			mapResult.put(-10, getVisibilityIn1_Usual());
			mapResult.put(-16, getVisibilityIn2_Usual());
		}else{
			mapResult.put(-8, getVisibilityOut_Usual());
			mapResult.put(-10, getVisibilityIn1_Usual());
			mapResult.put(-15, getVisibilityIn2_Usual());
		}

		// Channels 3 and 4 take their stored names; when a channel is absent, the unit label
		// stands in as its title.
		Channel consumpChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
		String consumpTitle = consumpChannel == null ?
				r.getString(R.string.unit_label_kw_h) :
				consumpChannel.getName();
		mapResult.put(-4, consumpTitle);

		Channel powerChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
		String powerTitle = powerChannel == null ?
				r.getString(R.string.unit_label_w) :
				powerChannel.getName();
		mapResult.put(-5, powerTitle);

		mapResult.putAll(getSpeechTagsOfChannelsRelay());

		return mapResult;
	}

	private String getOutChannelName(){
		if(etRelayChOutName == null)
			return AppCore.getContext().getString(R.string.controllers_channel_out);
		return etRelayChOutName.getText().toString();
	}

	private String getInButtonName(){
		if(etRelayChInButtonName == null)
			return AppCore.getContext().getString(R.string.controllers_channel_button);
		return etRelayChInButtonName.getText().toString();
	}

	private String getInChannelName(){
		if(etRelayChInName == null)
			return AppCore.getContext().getString(R.string.controllers_channel_in1);
		return etRelayChInName.getText().toString();
	}

	private String getIn2ChannelName(){
		if(etRelayChIn2Name == null)
			return AppCore.getContext().getString(R.string.controllers_channel_in2);
		return etRelayChIn2Name.getText().toString();
	}

	private String getVisibilityOut_Usual() {
		return getVisibilityChannel(chbVisibilityOut_Usual);
	}

	private String getVisibilityIn1_Usual() {
		return getVisibilityChannel(chbVisibilityIn1_Usual);
	}

	private String getVisibilityIn2_Usual() {
		// With an energy monitor in use, in2 is always reported as "gone", except on Esp01.
		if(isEnergyMonitorUsed() && !ControllersHelper.isEsp01(controller)){
			return "gone";
		}
		return getVisibilityChannel(chbVisibilityIn2_Usual);
	}

	/**
	 * A missing checkbox means "visible". A channel can be hidden only in relay mode (mMode 0),
	 * and only when its box is unchecked.
	 */
	private String getVisibilityChannel(CheckBox chbView){
		if(chbView == null){
			return "visible";
		}
		return mMode == 0 && !chbView.isChecked() ? "gone" :
				"visible";
	}

	private Map<Integer, String> getSpeechTagsOfChannelsRelay(){
		Map<Integer, String> mapResult = new HashMap<>();
		mapResult.put(-101, getSpeechTagOutOnRelay());
		mapResult.put(-102, getSpeechTagOutOffRelay());
		mapResult.put(-103, getSpeechTagInButtonOnRelay());
		mapResult.put(-104, getSpeechTagInButtonOffRelay());
		return mapResult;
	}

	private String getSpeechTagOutOnRelay(){
		if(etSpeechTagOutOnRelay == null)
			return "";
		return etSpeechTagOutOnRelay.getText().toString();
	}

	private String getSpeechTagOutOffRelay(){
		if(etSpeechTagOutOffRelay == null)
			return "";
		return etSpeechTagOutOffRelay.getText().toString();
	}

	private String getSpeechTagInButtonOnRelay(){
		if(etSpeechTagInButtonOnRelay == null)
			return "";
		return etSpeechTagInButtonOnRelay.getText().toString();
	}

	private String getSpeechTagInButtonOffRelay(){
		if(etSpeechTagInButtonOffRelay == null)
			return "";
		return etSpeechTagInButtonOffRelay.getText().toString();
	}

	// получение параметров и значений элементов управления для режима регулятора с сенсором
	private Map<Integer, String> getAllUiParametersOfRegulator(){

		Map<Integer, String> mapResult = new HashMap<>();

		String outChannelName = getOutName_Regulator();
		mapResult.put(-1, outChannelName);

		mapResult.put(-31, getMinValue());
		mapResult.put(-32, getMaxValue());

		// The button title comes from the stored channel 1 name and is not editable in regulator
		// mode.
		Channel channelButton = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
		String buttonTitle = channelButton == null ?
				r.getString(R.string.controllers_channel_button) :
				channelButton.getName();
		mapResult.put(-2, buttonTitle);

		// Sensor channel names -3, -16 and -17 are defaults chosen by the selected sensor type,
		// not user text.
		String firstChannelOfSensor = getNameOfFirstChannelOfSensor_Regulator();
		mapResult.put(-3, firstChannelOfSensor);

		String secondChannelOfSensor = getNameOfSecondChannelOfSensor_Regulator();
		mapResult.put(-16, secondChannelOfSensor);

		String thirdChannelOfSensor = getNameOfThirdChannelOfSensor_Regulator();
		mapResult.put(-17, thirdChannelOfSensor);

		Channel channelPower = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
		String channelPowerTitle = channelPower == null ?
				r.getString(R.string.unit_label_w) :
				channelPower.getName();
		mapResult.put(-5, channelPowerTitle);

		mapResult.putAll(getSpeechTagsOfChannelsRegulator());

		return mapResult;
	}

	/**
	 * If reading the edit text throws, for example because the view is absent, the stored name of
	 * channel 0 is used, or the default out label when that channel is absent.
	 */
	private String getOutName_Regulator(){
		try {
			return etRegulatorChOutName.getText().toString();
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView " +
					"getOutName_Regulator() Exception = " + e);
			Channel channelOut = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
			return channelOut == null ? r.getString(R.string.controllers_channel_out) :
					channelOut.getName();
		}
	}

	// название канала
	private String getNameOfFirstChannelOfSensor_Regulator(){
		return ModeSensorHelper.getDefaultChannelName((byte)1, getSelectedSensorTypeFromSpinner());
	}

	// название канала
	private String getNameOfSecondChannelOfSensor_Regulator(){
		return ModeSensorHelper.getDefaultChannelName((byte)2, getSelectedSensorTypeFromSpinner());
	}

	// название канала
	private String getNameOfThirdChannelOfSensor_Regulator(){
		return ModeSensorHelper.getDefaultChannelName((byte)3, getSelectedSensorTypeFromSpinner());
	}

	// получение минимального значения основного канала, приведенное к "стандартному"
	private String getMinValue(){
		// When the field is absent, the value currently stored in parameter -31 is returned
		// unchanged. Otherwise the text is converted using the last recorded visual mode.
		if(etRegulatorMinValue == null){
			return String.valueOf(controller.getParam(-31).getValue());
		}
		String valueStr = etRegulatorMinValue.getText().toString();
		int minValue = ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode, valueStr);
		return String.valueOf(minValue);
	}

	// получение максимального значения основного канала, приведенное к "стандартному"
	private String getMaxValue(){
		// Same rule as getMinValue, using parameter -32.
		if(etRegulatorMaxValue == null){
			return String.valueOf(controller.getParam(-32).getValue());
		}
		String valueStr = etRegulatorMaxValue.getText().toString();
		int maxValue = ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode, valueStr);
		return String.valueOf(maxValue);
	}

	private Map<Integer, String> getSpeechTagsOfChannelsRegulator(){
		Map<Integer, String> mapResult = new HashMap<>();
		mapResult.put(-101, getSpeechTagOutOnRegulator());
		mapResult.put(-102, getSpeechTagOutOffRegulator());
		return mapResult;
	}

	private String getSpeechTagOutOnRegulator(){
		if(etSpeechTagOutOnRegulator == null)
			return "";
		return etSpeechTagOutOnRegulator.getText().toString();
	}

	private String getSpeechTagOutOffRegulator(){
		if(etSpeechTagOutOffRegulator == null)
			return "";
		return etSpeechTagOutOffRegulator.getText().toString();
	}

	// получение параметров и значений элементов управления для режима движение
	private Map<Integer, String> getAllUiParametersOfMotion(){
		// The map starts from the previously stored titles, and -3 below overrides whatever they
		// held.
		Map<Integer, String> mapResult = new HashMap<>(getAllPrevStoredCommandsTitles());

		String name = r.getString(R.string.controllers_channel_in_motion);
		mapResult.put(-3, name);

		mapResult.putAll(getSpeechTagsOfChannelsMotion());

		return mapResult;
	}

	// получение параметров и значений элементов управления для режима дверь
	private Map<Integer, String> getAllUiParametersOfDoor(){
		Map<Integer, String> mapResult = new HashMap<>(getAllPrevStoredCommandsTitles());

		String name = r.getString(R.string.controllers_channel_in_door);
		mapResult.put(-3, name);

		mapResult.putAll(getSpeechTagsOfChannelsDoor());

		return mapResult;
	}

	// получение параметров и значений элементов управления для режима полив
	private Map<Integer, String> getAllUiParametersOfWatering(){
		Map<Integer, String> mapResult = new HashMap<>(getAllPrevStoredCommandsTitles());

		String name = r.getString(R.string.controllers_channel_in_watering);
		mapResult.put(-3, name);

		mapResult.putAll(getSpeechTagsOfChannelsWatering());

		return mapResult;
	}

	private Map<Integer, String> getSpeechTagsOfChannelsMotion(){
		Map<Integer, String> mapResult = new HashMap<>();
		mapResult.put(-101, getSpeechTagOutOnMotion());
		mapResult.put(-102, getSpeechTagOutOffMotion());
		mapResult.put(-105, getSpeechTagInOnMotion());
		mapResult.put(-106, getSpeechTagInOffMotion());
		return mapResult;
	}

	private Map<Integer, String> getSpeechTagsOfChannelsDoor(){
		Map<Integer, String> mapResult = new HashMap<>();
		mapResult.put(-101, getSpeechTagOutOnDoor());
		mapResult.put(-102, getSpeechTagOutOffDoor());
		mapResult.put(-107, getSpeechTagInOnDoor());
		mapResult.put(-108, getSpeechTagInOffDoor());
		return mapResult;
	}

}
