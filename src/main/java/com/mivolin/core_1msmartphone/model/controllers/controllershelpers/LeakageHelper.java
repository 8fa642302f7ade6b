/*
 * Maps the channels, parameters, commands, states and statistics of a two-tap controller for the
 * rest of the app. The controller has two outputs (taps), two inputs that act as leak sensors or
 * pulse counters, tap position and current channels, and 32-bit counters split into two word
 * channels. LeakageHelper is a lazily created singleton; the base-class contract is met by the
 * override methods, and the static helpers decode the mode word, tap calibration state and
 * periodic autocalibration flags from raw parameter values. Counter words are joined into one
 * value on the small-word channel for display and split back into two words for the model and for
 * sending. Most overrides that do not apply to this controller return empty collections, empty
 * strings or Integer.MIN_VALUE.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.channels.virtual.VirtualChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reached only through getInstance(), because the constructor is private. The only per-instance
 * state is the port helper and the statistics helper; every other member works from its arguments
 * and the constants below.
 */
public class LeakageHelper extends ControllerHelperBase {

    private static final String TAG_LOG = "cLeakageHelper ";
	/**
	 * Tag passed to MivoLinLogWriter for the debug lines printed by the tap-percentage and
	 * calibration-comparison code.
	 */
	private static final String TAG = "1m_cLeakageHelper";

	//режимы входных каналов
	public final static int MODE_2_LEAKAGES = 0;
	/**
	 * Values of bits 1..0 of the mode byte as read by getModeInChannels(). A bit pattern of 3
	 * matches none of these, and the index mappers then fall back to index 0.
	 */
	public final static int MODE_LEAKAGE_COUNTER = 1;
	public final static int MODE_2_COUNTERS = 2;

    //режимы управления кранами
    public final static int MODE_TAPS_CONTROL_REVERSE = 0;
    /**
     * Values of bits 3..2 of the mode byte as read by getModeTaps(). In the separate mode,
     * isChannelVisible() hides the second tap output, whatever its visibility parameter says.
     */
    public final static int MODE_TAPS_CONTROL_SEPARATE = 1;

	public final static int MIN_VALUE = 0;
	public final static int MAX_VALUE = 100;

	public final static int DEFAULT_VALUE_PER_PULSE = 0;
	public final static int DEFAULT_VALUE_CALIBRATION = 0;

    /**
     * Returned by getParamDelayOnValue() when the controller has no delay-on parameter for a tap;
     * that comparison then reports no change.
     */
    public static final int VALUE_DELAY_ON_UNDEFINED = -1;
    public static final int VALUE_STATE_UNDEFINED = -1;

    public static final int VALUE_COMMAND_START_CALIBRATE = 0;

	//каналы
	//выходы Out1 и Out2
    public static final int CH_NUMB_OUT1 = 0; //номер канала с индексом 1 (0x00) выхода 1 (Out1)
    /**
     * The only mode an output channel can have. It equals MODE_CH_IN, so the channel number, not
     * the mode byte, tells inputs and outputs apart.
     */
    private static final byte MODE_CH_OUT = (byte) 0x00;

	//значения состояния для выходов Out1 и Out2
	public static final int VALUE_CLOSE = 0;
	/**
	 * Output channel values. 0 is fully closed and 100 is fully open; 25, 50 and 75 are the
	 * closing, intermediate and opening states. getChannelValueByCommandKey... returns the same
	 * numbers as literals, so changing one here needs the same change there.
	 */
	public static final int VALUE_CLOSING = 25;
	public static final int VALUE_INTERSTITIAL = 50;
	public static final int VALUE_OPEN = 100;
	public static final int VALUE_OPENING = 75;

    public static final int CH_NUMB_OUT2 = 1; //номер канала с индексом 2 (0x01) выхода 2 (Out2)

	//входы Leakage1 и Leakage2
    public static final int CH_NUMB_LEAKAGE1 = 2; //номер канала с индексом 3 (0x02) входа 1 (Leakage1)
    public static final int CH_NUMB_LEAKAGE2 = 3; //номер канала с индексом 4 (0x03) входа 2 (Leakage2)
    private static final byte MODE_CH_IN = (byte) 0x00;

    //значения параметров некалиброванного крана
    private static final int DELAY_ON_TAP_NOT_CALIBRATED = 300;
    /**
     * Delay-on and current values a tap reports before calibration. If the current value equals
     * one of these, the tap counts as uncalibrated and no change warning is raised for that
     * parameter, e.g. a stored delay-on of 300 never triggers the dialog.
     */
    private static final int AMPERAGE_TAP_NOT_CALIBRATED = 30;

	//позиции кранов
    public static final int CH_NUMB_TIME_CURRENT_POSITION_TAP1 = 4; //номер канала 5 (index 0x04)
    public static final int CH_NUMB_TIME_CURRENT_POSITION_TAP2 = 5; //номер канала 6 (index 0x05)
    /**
     * Tap current channels. Like the position channels they are inputs, offer only the InValue
     * command and state, and are shown as plain numbers in mA.
     */
    public static final int CH_NUMB_AMPERAGE_TAP1 = 6;
    public static final int CH_NUMB_AMPERAGE_TAP2 = 7;

	//кнопка
    public static final int CH_NUMB_BUTTON = 8; //номер канала 9 (index 0x08)

    //счетчик1 и счетчик2
    public static final int CH_NUMB_COUNTER1_SMALL_WORD = 9; //младшее слово счетчика 1
    /**
     * Each counter is 32 bits spread over two consecutive 16-bit channels. The UI works on the
     * joined value, which is stored under the small-word number; the model and sending paths split
     * it back into both channels.
     */
    public static final int CH_NUMB_COUNTER1_BIG_WORD = 10; //старшее слово счетчика 1
    public static final int CH_NUMB_COUNTER2_SMALL_WORD = 11; //младшее слово счетчика 2
    public static final int CH_NUMB_COUNTER2_BIG_WORD = 12; //старшее слово счетчика 2

    //виртуальный канал
    public static final int CH_NUMB_VIRTUAL = 13;

    /**
     * Byte modes returned by getModes(); the controller only distinguishes manual from automatic
     * handling.
     */
    private static final int MODE_MANUAL = 0;
    private static final int MODE_AUTO = 1;

    /**
     * Masks for the mode parameter. AUTO is applied with AND (see isParamMaskAnd) and clears bit
     * 15, e.g. 0x8005 & 0x7fff = 0x0005. MANUAL is 0x8000, the bit 15 alone.
     */
    private static final int MASK_MODE_MANUAL = 0x8000;
    private static final int MASK_MODE_AUTO = 0x7fff;

    //бит режима автоуправления
    public static final int BIT_NUMBER_OF_AUTO_HANDLING = 15;
    /**
     * Bit 15 at 0 means automatic handling, which is what the AND with MASK_MODE_AUTO produces.
     */
    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE = 0;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE = 1;

    /**
     * Negative numbers keep these app-side name and visibility parameters apart from the
     * controller parameters, which are numbered from 0 up.
     */
    public static final int PARAM_NUMB_OUT1_NAME = -1;
    public static final int PARAM_NUMB_OUT2_NAME = -2;
    public static final int PARAM_NUMB_LEAKAGE1_NAME = -3;
    public static final int PARAM_NUMB_LEAKAGE2_NAME = -4;
    public static final int PARAM_NUMB_COUNTER1_NAME = -5;
    public static final int PARAM_NUMB_COUNTER2_NAME = -6;
    public static final int PARAM_NUMB_TAP1_VISIBILITY = -7;
    public static final int PARAM_NUMB_TAP2_VISIBILITY = -8;
    public static final int PARAM_NUMB_IN1_VISIBILITY = -9;
    public static final int PARAM_NUMB_IN2_VISIBILITY = -10;
    //значения меток для параметров каналов :
    public final static int PARAM_NUMB_OUT1_SPEECH_TAG_OPEN = -101;
    /**
     * Parameters whose titles are the spoken phrases for a new channel state.
     * getSpeechTagsForNewChannelsValues() picks one of these per changed channel and reads its
     * title.
     */
    public final static int PARAM_NUMB_OUT1_SPEECH_TAG_CLOSE = -102;
    public final static int PARAM_NUMB_OUT1_SPEECH_TAG_CLOSING = -103;
    public final static int PARAM_NUMB_OUT2_SPEECH_TAG_OPEN = -104;
    public final static int PARAM_NUMB_OUT2_SPEECH_TAG_CLOSE = -106;
    public final static int PARAM_NUMB_OUT2_SPEECH_TAG_OPENING = -105;
    public final static int PARAM_NUMB_IN1_SPEECH_TAG_ON = -108, PARAM_NUMB_IN1_SPEECH_TAG_OFF = -109;
    public final static int PARAM_NUMB_IN2_SPEECH_TAG_ON = -110, PARAM_NUMB_IN2_SPEECH_TAG_OFF = -111;
    public final static int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -112, PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -113;
    public final static int PARAM_NUMB_IN_COUNTER1_SPEECH_TAG_VALUE = -114;
    public final static int PARAM_NUMB_IN_COUNTER2_SPEECH_TAG_VALUE = -115;

    public final static int PARAM_NUMB_OUT1_SPEECH_TAG_OPENING = -116;
    public final static int PARAM_NUMB_OUT2_SPEECH_TAG_CLOSING = -117;

    //параметры контроллера
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    /**
     * Full travel time of tap 1. convertTapProgressValueToPercentageForUi divides the position
     * channel value by it to get the percentage.
     */
    public static final int PARAM_NUMB_OUT1_DELAY_ON = 1; //время перехода крана 1 в крайнее положение
    public static final int PARAM_NUMB_OUT1_AMPERAGE = 2; //ток срабатывания, мА
    /**
     * Holds 0 before calibration, 1 while calibrating and 2 after a successful calibration (see
     * STATE_* below).
     */
    public static final int PARAM_NUMB_OUT1_STATE = 3; //состояние калибровки крана 1

    public static final int PARAM_NUMB_OUT2_DELAY_ON = 4; //время перехода крана 2 в крайнее положение
    public static final int PARAM_NUMB_OUT2_AMPERAGE = 5; //ток срабатывания, мА
    public static final int PARAM_NUMB_OUT2_STATE = 6; //состояние калибровки крана 2

    public static final int PARAM_NUMB_VALUE_PER_PULSE_COUNTER1 = 7;
    public static final int PARAM_NUMB_VALUE_PER_PULSE_COUNTER2 = 8;
    public static final int PARAM_NUMB_CALIBRATION = 9;
    /**
     * Number of the statistics parameter; handed to the StatisticHelper held by the singleton.
     */
    private static final int PARAM_NUMB_STATISTICS = 10;

    //значение на сколько (в процентах) различаются калиброванные параметры, чтобы их считать разными
    private static final int CALIBRATED_VALUE_DIFFERENCE_PERCENTAGE = 20;

    //допуск при округлении процента положения крана
    private static final float TOLERANCE_PERCENTAGE = 8f;

    /**
     * Both lists are read from string-array resources when the class is first loaded, so
     * AppCore.getContext() must already return a context by then. Their order matches the indexes
     * used by getModeByModesIndexes().
     */
    public static ArrayList<String> MODES_IN_CHANNELS = new ArrayList<String>(Arrays.asList(AppCore.getContext().getResources().getStringArray(R.array.leakage_modes)));
    public static ArrayList<String> MODES_TAPS = new ArrayList<String>(Arrays.asList(AppCore.getContext().getResources().getStringArray(R.array.leakage_mode_taps_variants)));

	private static LeakageHelper instance;

	/**
	 * getPorts() returns a new empty list and uses no fields, so calling it from a field
	 * initializer gives the port helper no ports.
	 */
	private PortHelper mPortHelper = new PortHelper(getPorts(),
			Integer.MIN_VALUE,
			Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            0,0,0,0);

	private StatisticHelper mStatisticHelper = new StatisticHelper( PARAM_NUMB_STATISTICS );

	private LeakageHelper() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized LeakageHelper getInstance() {
		if (instance == null) {
			instance = new LeakageHelper();
		}
		return instance;
	}

    //установка флагов периодической автокалибровки кранов
    public static int setPeriodicalAutoCalibrationToParamValue(int paramLastAutoCalibrationValue, boolean checked_tap1, boolean checked_tap2){
        // Writes tap 1's flag into bit 7 and tap 2's into bit 15, with value 1 for enabled and 0
        // for disabled. The other bits, which hold the month of the last autocalibration, are
        // passed through. With bit 7 set and bit 15 cleared, 0x0305 becomes 0x0385.
        int result = HexHelper.setBitValue(paramLastAutoCalibrationValue, BIT_NUMBER_PERIODICAL_AUTO_CALIBRATE_TAP1, (checked_tap1) ? BIT_VALUE_PERIODICAL_AUTO_CALIBRATE_TRUE : BIT_VALUE_PERIODICAL_AUTO_CALIBRATE_FALSE);
        result = HexHelper.setBitValue(result, BIT_NUMBER_PERIODICAL_AUTO_CALIBRATE_TAP2, (checked_tap2) ? BIT_VALUE_PERIODICAL_AUTO_CALIBRATE_TRUE : BIT_VALUE_PERIODICAL_AUTO_CALIBRATE_FALSE);
        return result;
    }

    //флаги периодической автокалибровки и месяц прошлой автокалибровки
    private static final int BIT_NUMBER_PERIODICAL_AUTO_CALIBRATE_IN_BYTE = 7;
    /**
     * Each tap flag is the top bit of its own byte of the 16-bit value: bit 7 of the low byte for
     * tap 1 and bit 15 for tap 2. The low seven bits of each byte hold a month number.
     */
    private static final int BIT_NUMBER_PERIODICAL_AUTO_CALIBRATE_TAP1 = 7;
    private static final int BIT_NUMBER_PERIODICAL_AUTO_CALIBRATE_TAP2 = BIT_NUMBER_OF_AUTO_HANDLING;
    private static final int BIT_VALUE_PERIODICAL_AUTO_CALIBRATE_FALSE = 0;
    private static final int BIT_VALUE_PERIODICAL_AUTO_CALIBRATE_TRUE = 1;

    public static boolean isPeriodicalAutoCalibration(int paramLastAutoCalibrationValue, int tapNumb){
        // Any tap number other than 1 reads tap 2's flag.
        int bitNumb = (tapNumb == 1) ? BIT_NUMBER_PERIODICAL_AUTO_CALIBRATE_TAP1 : BIT_NUMBER_PERIODICAL_AUTO_CALIBRATE_TAP2;
        int bitvalue = HexHelper.getBit(bitNumb, paramLastAutoCalibrationValue);
        return bitvalue == BIT_VALUE_PERIODICAL_AUTO_CALIBRATE_TRUE;
    }

    public static String getLastAutoCalibrationDate(int paramLastAutoCalibrationValue, int tapNumb) {
        String date = "";

        // The two-byte array from Converter.intToByteArray_2 gives one byte per tap; tap 1 reads
        // element 0 and any other tap number reads element 1.
        byte[] data = Converter.intToByteArray_2(paramLastAutoCalibrationValue, true);
        //байт крана
        byte dateByte = data[(tapNumb == 1) ? 0 : 1];
        //старший бит байта - флаг автокалибровки, его отбрасываем
        int dateInt = HexHelper.setBitValue(dateByte, BIT_NUMBER_PERIODICAL_AUTO_CALIBRATE_IN_BYTE, BIT_VALUE_PERIODICAL_AUTO_CALIBRATE_FALSE) & 0xFF;

        // After the flag bit is cleared and the value is masked with 0xFF, dateInt is a
        // non-negative month number passed to DateHelper.getMonthName.
        date = DateHelper.getMonthName(dateInt);
        return date;
    }

    //положение крана в процентах
    public static String convertTapProgressValueToPercentageForUi(Controller controller, int tapNumb, int newProgressValue) {

        // Formats a tap position channel value as a percentage string. Positive values are
        // progress in the opening direction and negative values in the closing direction, both
        // measured against the tap's delay-on parameter. A null controller gives an empty string.
        if (controller == null){
            return "";
        }

        // A value of 0 and a missing delay-on parameter both show the "sensor absent" text, not a
        // percentage.
        if (newProgressValue == 0){
            return AppCore.getContext().getString(R.string.sensor_absent_value);
        }

        ControllersParameter paramDelayOn = controller.getParam(getParamNumberDelayOn(tapNumb));

        if (paramDelayOn == null){
            return AppCore.getContext().getString(R.string.sensor_absent_value);
        }

        String percentageStr = "";

        //если задано < 0, то закрывается кран
        if (newProgressValue >= 0){
            // E.g. value 150 with delay-on 300 gives 50.0, shown as "50%".
            percentageStr = String.valueOf(convertTapProgressValue_Open(newProgressValue, paramDelayOn.getValue()));
        }
        else{
            // E.g. value -150 with delay-on 300: 150 / 300 is 50 percent of travel toward closed,
            // so 100 - 50 leaves 50 percent open.
            percentageStr = String.valueOf(convertTapProgressValue_Close(newProgressValue, paramDelayOn.getValue()));
        }

        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "convertTapProgressValueToPercentageForUi() newValueOfChannelTapPosition = "+newProgressValue+
                ", paramDelayOn.getValue() = "+paramDelayOn.getValue()+", percentageStr = "+percentageStr);

        // The float text is passed to StringHelper.formatDigitalString with 0 as second argument
        // before the percent sign is added.
        return StringHelper.formatDigitalString(percentageStr, 0) + "%";
    }

    /**
     * Percent open from progress in the opening direction. Values at or above delay-on give 100,
     * which also covers delay-on 0 with no division. E.g. 280 / 300 gives 93.3, and 93.3 + 8 >=
     * 100 snaps it to 100; 20 / 300 gives 6.7, which is below 8 and becomes 0.
     */
    private static float convertTapProgressValue_Open(int newChannelValue, int delayOnParamValue){

        float fPercentageProgressValue = 0;

        if(newChannelValue >= delayOnParamValue){
            fPercentageProgressValue = 100f;
        }
        else{
            fPercentageProgressValue = (float)newChannelValue / (float)delayOnParamValue * 100f;
        }

        // Only matters when delay-on is negative and the division gives a negative result.
        fPercentageProgressValue = Math.abs(fPercentageProgressValue);

        //значения в пределах допуска от крайних положений приравниваются к ним
        if (fPercentageProgressValue + TOLERANCE_PERCENTAGE >= 100f){
            fPercentageProgressValue = 100f;
        }
        else if (fPercentageProgressValue < TOLERANCE_PERCENTAGE){
            fPercentageProgressValue = 0;
        }

        return fPercentageProgressValue;
    }

    /**
     * Percent open from progress in the closing direction: the travel fraction of |value| is taken
     * away from 100. E.g. -290 with delay-on 300: 96.7 percent travelled, 3.3 left, which is below
     * 8 and becomes 0. A |value| at or above delay-on also gives 0.
     */
    private static float convertTapProgressValue_Close(int newChannelValue, int delayOnParamValue){

        float fPercentageProgressValue = 0;

        if ((Math.abs(newChannelValue) >= delayOnParamValue)){
            fPercentageProgressValue = 100f;
        }
        else{
            fPercentageProgressValue = (float)Math.abs(newChannelValue) / (float)delayOnParamValue * 100f;
        }

        // 100 minus the travelled share; abs keeps the result non-negative, though the branch
        // above already caps the share at 100.
        fPercentageProgressValue = Math.abs(100f - fPercentageProgressValue);

        //значения в пределах допуска от крайних положений приравниваются к ним
        if (fPercentageProgressValue + TOLERANCE_PERCENTAGE >= 100f){
            fPercentageProgressValue = 100f;
        }
        else if (fPercentageProgressValue < TOLERANCE_PERCENTAGE){
            fPercentageProgressValue = 0;
        }

        return fPercentageProgressValue;
    }

    /**
     * Converts the raw mode parameter into the position in MODES_IN_CHANNELS. The indexes equal
     * the mode values, so 0, 1 and 2 map to themselves and the unmapped pattern 3 gives 0.
     */
    public static int getLeakageModeInChannelsIndexByValueOfModeParam(int receivedValue){

        int result = 0;

        // ControllersParametersHelper.getModeBits reduces the full parameter value to the mode
        // byte read below.
        byte modeInChannelsByte = ControllersParametersHelper.getModeBits(receivedValue);

        switch (getModeInChannels(modeInChannelsByte)){
            case LeakageHelper.MODE_2_LEAKAGES:
                result = 0;
                break;
            case LeakageHelper.MODE_LEAKAGE_COUNTER:
                result = 1;
                break;
            case LeakageHelper.MODE_2_COUNTERS:
                result = 2;
                break;
        }

        return result;
    }

    /**
     * Same conversion for MODES_TAPS, reading bits 3..2 instead; patterns 2 and 3 give index 0.
     */
    public static int getLeakageModeTapsIndexByValueOfModeParam(int receivedValue){

        int result = 0;

        byte modeTapsByte = ControllersParametersHelper.getModeBits(receivedValue);

        switch (getModeTaps(modeTapsByte)){
            case LeakageHelper.MODE_TAPS_CONTROL_REVERSE:
                result = 0;
                break;
            case LeakageHelper.MODE_TAPS_CONTROL_SEPARATE:
                result = 1;
                break;
        }

        return result;
    }

	//идет калибровка любого из кранов
	public static boolean isCalibratingAnyTap(Collection<ControllersParameter> controllerParamsFromFirmware){
        // True while either tap's state parameter equals STATE_CALIBRATING; a tap without a state
        // parameter counts as not calibrating.
        return (isCalibratingTap1(controllerParamsFromFirmware) || isCalibratingTap2(controllerParamsFromFirmware));
	}

    /**
     * These wrappers fix the tap number for isTapInState(); tap 1 reads PARAM_NUMB_OUT1_STATE and
     * tap 2 reads PARAM_NUMB_OUT2_STATE.
     */
    public static boolean isCalibratingTap1(Collection<ControllersParameter> controllerParamsFromFirmware) {
        return isCalibratingTap(controllerParamsFromFirmware, 1);
    }

    public static boolean isCalibratingTap2(Collection<ControllersParameter> controllerParamsFromFirmware) {
        return isCalibratingTap(controllerParamsFromFirmware, 2);
    }

    public static boolean isCalibratedTap1(Collection<ControllersParameter> controllerParamsFromFirmware) {
        return isTapCalibrated(controllerParamsFromFirmware, 1);
    }

    public static boolean isCalibratedTap2(Collection<ControllersParameter> controllerParamsFromFirmware) {
        return isTapCalibrated(controllerParamsFromFirmware, 2);
    }

    public static boolean isTap1WithoutCalibration(Collection<ControllersParameter> controllerParamsFromFirmware) {
        return isTapWithoutCalibration(controllerParamsFromFirmware, 1);
    }

    public static boolean isTap2WithoutCalibration(Collection<ControllersParameter> controllerParamsFromFirmware) {
        return isTapWithoutCalibration(controllerParamsFromFirmware, 2);
    }

    //---------------------------------------------------------------------------------------- helpers

	//состояния калибровки крана (значение параметра состояния крана)
	private static final int STATE_WITHOUT_CALIBRATION = 0;
	/**
	 * Values of the tap state parameters PARAM_NUMB_OUT1_STATE and PARAM_NUMB_OUT2_STATE.
	 */
	private static final int STATE_CALIBRATING = 1;
	private static final int STATE_CALIBRATION_SUCCESS = 2;

	private static boolean isCalibratingTap(Collection<ControllersParameter> controllerParamsFromFirmware, int tapNumb){
		return isTapInState(controllerParamsFromFirmware, tapNumb, STATE_CALIBRATING);
	}

	/**
	 * Калибровка крана успешно завершена
	 * @param controllerParamsFromFirmware параметры контроллера
	 * @param tapNumb номер крана
	 * @return true, если кран откалиброван
	 */
    public static boolean isTapCalibrated(Collection<ControllersParameter> controllerParamsFromFirmware, int tapNumb){
		return isTapInState(controllerParamsFromFirmware, tapNumb, STATE_CALIBRATION_SUCCESS);
	}

	private static boolean isTapWithoutCalibration(Collection<ControllersParameter> controllerParamsFromFirmware, int tapNumb) {
		return isTapInState(controllerParamsFromFirmware, tapNumb, STATE_WITHOUT_CALIBRATION);
	}

	/**
	 * Узнать находится ли кран в указанном состоянии калибровки
	 * @param controllerParamsFromFirmware параметры контроллера
	 * @param tapNumb номер крана
	 * @param state состояние крана
	 * @return true, если кран в состоянии state
	 */
	private static boolean isTapInState(Collection<ControllersParameter> controllerParamsFromFirmware, int tapNumb, int state) {
		// Any tap number other than 1 reads tap 2's state. With no state parameter the answer is
		// false for every state, so an absent parameter counts as neither calibrated nor
		// uncalibrated.
		ControllersParameter paramState = ControllersParametersHelper.getParamByNumber((tapNumb == 1) ? PARAM_NUMB_OUT1_STATE : PARAM_NUMB_OUT2_STATE, controllerParamsFromFirmware);
        return paramState != null && paramState.getValue() == state;
	}

	//------------------------- helpers end --------------------------------------------------------------------------

    public static boolean isAutoHandlingFlag(byte controllerModeCode) {
        int bitAutoFlag = HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, controllerModeCode);
        return (bitAutoFlag == BIT_VALUE_OF_AUTO_HANDLING_TRUE);
    }

    /**
     * Изменился ли ток срабатывания относительно откалиброванного значения
     * @param calibratedParam откалиброванное значение параметра
     * @return true, если значение изменилось и кран был откалиброван
     */
    private static boolean isCalibratedAmperageChanged(Map<Integer, Integer> controllerSettings, int controllerTapNumb, int calibratedParam) {

        // controllerSettings holds the new values keyed by parameter number. If it has no current
        // value for this tap, no change is reported.
        Integer currentAmperage = controllerSettings.get(getParamNumberAmperage(controllerTapNumb));

        // A change only counts if the stored value was a real calibration result, i.e. not the
        // uncalibrated default 30 mA.
        if (currentAmperage != null && isCalibratedAmperageChanged(calibratedParam, currentAmperage)) {
            return isAmperageCalibrated(calibratedParam);
        }
        return false;
    }

    /**
     * Изменилось ли время перехода относительно откалиброванного значения
     * @param calibratedParam откалиброванное значение параметра
     * @return true, если значение изменилось и кран был откалиброван
     */
    private static boolean isCalibratedDelayOnChanged(Map<Integer, Integer> controllerSettings, int controllerTapNumb, int calibratedParam) {

        // Same check for travel time: the new delay-on value must be in the map, differ beyond the
        // threshold, and the stored value must not be the uncalibrated default 300.
        Integer currentDelayOn = controllerSettings.get(getParamNumberDelayOn(controllerTapNumb));

        if (currentDelayOn != null && isCalibratedDelayOnChanged(calibratedParam, currentDelayOn)) {
            return isDelayOnCalibrated(calibratedParam);
        }
        return false;
    }

    /**
     * Logs both values and delegates to the shared percentage comparison.
     */
    private static boolean isCalibratedAmperageChanged(int value1, int value2){

        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "isCalibratedAmperageChanged() amperage1 = "+value1+", amperage2 = "+value2);

        return isCalibratedParamChanged(value1, value2);
    }

    private static boolean isCalibratedDelayOnChanged(int value1, int value2) {

        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "isCalibratedDelayOnChanged() delayOn1 = "+value1+", delayOn2 = "+value2);

        return isCalibratedParamChanged(value1, value2);
    }

    /**
     * Both tap parameters share one rule: NumberHelper.isDifferenceMore decides whether the two
     * values differ by more than 20 percent. The debug line runs the same comparison a second time
     * only to print its result.
     */
    private static boolean isCalibratedParamChanged(int param1, int param2){

        int percent = CALIBRATED_VALUE_DIFFERENCE_PERCENTAGE;

        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "isCalibratedParamChanged() value1 = "+param1+", value2 = "+ param2+", return "+ NumberHelper.isDifferenceMore(param1, param2, percent));

        return NumberHelper.isDifferenceMore(param1, param2, percent);
    }

    //режим входных каналов - биты 1..0
    public static int getModeInChannels(byte modeByte) {
        // Bits 1..0 of the mode byte, e.g. 0x06 gives 2 (MODE_2_COUNTERS).
        return HexHelper.getBitsAsInteger(modeByte, (byte) 1, (byte) 0);
    }

    //режим кранов - биты 3..2
    public static int getModeTaps(byte modeByte) {
        // Bits 3..2 of the mode byte, e.g. 0x06 gives 1 (MODE_TAPS_CONTROL_SEPARATE).
        return HexHelper.getBitsAsInteger(modeByte, (byte) 3, (byte) 2);
    }

    /**
     * Builds a mode byte from the two picker positions, the reverse of the two index readers
     * above. Out-of-range indexes fall back to mode 0.
     */
    public static int getModeByModesIndexes(int modeChannelsIndex, int modeTapsIndex) {

        int modeInChannels = getModeInChannelsByIndex(modeChannelsIndex);
        int modeTaps = getModeTapsByIndex(modeTapsIndex);

        // Input mode in bits 1..0 and tap mode in bits 3..2, e.g. indexes 1 and 1 give 1 | (1 <<
        // 2) = 5.
        int mode = modeInChannels | (modeTaps << 2);

        return mode;
    }

    /**
     * Видимость канала для пользователя по параметрам видимости
     * @param params параметры
     * @param channelNumb номер канала
     * @return true, если канал виден
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int channelNumb) {

        // Stays null for channels with no visibility parameter, such as the button, the position
        // and current channels, and the virtual channel, so those are always visible.
        ControllersParameter visibleParameter = null;

        switch (channelNumb){
            case LeakageHelper.CH_NUMB_OUT1:
            {
                visibleParameter = ControllersParametersHelper.getParamByNumber(LeakageHelper.PARAM_NUMB_TAP1_VISIBILITY, params);
            }
            break;
            case LeakageHelper.CH_NUMB_OUT2:
            {
                // The mode parameter is read on every call for tap 2, so a change to separate mode
                // hides it at once.
                int modeValueOfController = ControllersParametersHelper.getValueOfModeParam(params);
                byte modeOfController = ControllersParametersHelper.getModeBits(modeValueOfController);
                int mode2 = getModeTaps(modeOfController);

                //при раздельном режиме кранов второй кран не виден
                if (mode2 == MODE_TAPS_CONTROL_SEPARATE)
                    return false;
                visibleParameter = ControllersParametersHelper.getParamByNumber(LeakageHelper.PARAM_NUMB_TAP2_VISIBILITY, params);
            }
            break;
            case LeakageHelper.CH_NUMB_LEAKAGE1:
            {
                visibleParameter = ControllersParametersHelper.getParamByNumber(LeakageHelper.PARAM_NUMB_IN1_VISIBILITY, params);
            }
            break;
            case LeakageHelper.CH_NUMB_LEAKAGE2:
            {
                visibleParameter = ControllersParametersHelper.getParamByNumber(LeakageHelper.PARAM_NUMB_IN2_VISIBILITY, params);
            }
            break;
            case LeakageHelper.CH_NUMB_COUNTER1_SMALL_WORD:
            case LeakageHelper.CH_NUMB_COUNTER1_BIG_WORD:
            {
                // Each counter shares the visibility of the input it occupies: counter 1 uses
                // input 1's parameter and counter 2 uses input 2's, for both words.
                visibleParameter = ControllersParametersHelper.getParamByNumber(LeakageHelper.PARAM_NUMB_IN1_VISIBILITY, params);
            }
            break;
            case LeakageHelper.CH_NUMB_COUNTER2_SMALL_WORD:
            case LeakageHelper.CH_NUMB_COUNTER2_BIG_WORD:
            {
                visibleParameter = ControllersParametersHelper.getParamByNumber(LeakageHelper.PARAM_NUMB_IN2_VISIBILITY, params);
            }
            break;
        }

        // A channel is hidden only when its visibility parameter exists and holds a value other
        // than 1.
        if (visibleParameter == null || visibleParameter.getValue() == 1){
            return true;
        }
        else{
            return false;
        }

    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Названия команд канала. Для команд открытия/активности берется первое название из списка,
     * для закрытия/неактивности - второе (если оно есть), для промежуточных - название типа команды.
     * @param deviceKey ключ устройства
     * @param modeKey ключ канала
     * @param titles названия состояний канала
     * @param controllerType тип контроллера
     * @return названия команд по их ключам
     */
    @Override
    public Map<String, String> getCommandTitles(String deviceKey, String modeKey, ArrayList<String> titles, int controllerType) {

        // Maps each command key of the channel to a display title. Intermediate tap commands
        // (stop, interstitial, closing, opening) use their own type name. Close and inactive use
        // the second title when there are at least two. Every other command uses the first title,
        // so an empty titles list throws as soon as such a command comes up.
        Map<String, String> result = new HashMap<>();

        String commandTitle = "";

        for (ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(deviceKey, modeKey)) {
            ChannelCommandType commandType = command.getType();

            if (commandType == ChannelCommandType.OutStop || commandType == ChannelCommandType.OutInterstitial
                    || commandType == ChannelCommandType.OutClosing || commandType == ChannelCommandType.OutOpening){
                commandTitle = commandType.getName();
            }
            else if (titles.size() > 1 && (commandType == ChannelCommandType.OutClose
                    || commandType == ChannelCommandType.InInactive)) { //неактивно
                commandTitle = titles.get(1);
            } else { //активно
                commandTitle = titles.get(0);
            }

            // Keys come from ChannelCommandsManager; a repeated key keeps the title of its last
            // command.
            result.put(command.getKey(), commandTitle);
        }

        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {

        // Every channel command this controller supports, in a fixed insertion order that callers
        // see through the LinkedHashSet.
        LinkedHashSet<String> list = new LinkedHashSet<>();
        list.add( ChannelCommandType.OutOpen.toString() );
        list.add( ChannelCommandType.OutClose.toString() );
        list.add( ChannelCommandType.OutOpening.toString() );
        list.add( ChannelCommandType.OutClosing.toString() );
        list.add( ChannelCommandType.OutInterstitial.toString() );
        list.add( ChannelCommandType.InActive.toString() );
        list.add( ChannelCommandType.InInactive.toString() );
        list.add( ChannelCommandType.InValue.toString() );

        return list;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {

        // The channel mode is ignored: each channel has only one mode here.
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {

        // A null channel gives an empty set; counters, the button and the virtual channel also get
        // an empty set through the switch.
        if (channel == null){
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> result = new LinkedHashSet<>();

        switch (channel.getNumber()){
            case LeakageHelper.CH_NUMB_LEAKAGE1:
            case LeakageHelper.CH_NUMB_LEAKAGE2:
            {
                result.add( ChannelCommandType.InActive.toString() );
                result.add( ChannelCommandType.InInactive.toString() );
            }
            break;

            case LeakageHelper.CH_NUMB_TIME_CURRENT_POSITION_TAP1:
            case LeakageHelper.CH_NUMB_TIME_CURRENT_POSITION_TAP2:
            case LeakageHelper.CH_NUMB_AMPERAGE_TAP1:
            case LeakageHelper.CH_NUMB_AMPERAGE_TAP2:
            {
                result.add(ChannelCommandType.InValue.toString());
            }
            break;

            case LeakageHelper.CH_NUMB_OUT1:
            case LeakageHelper.CH_NUMB_OUT2:
            {
                result.add( ChannelCommandType.OutOpen.toString() );
                result.add( ChannelCommandType.OutClose.toString() );
            }
            break;
        }

        return result;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {

        // Only the two tap outputs are controllable; the channels argument is not consulted.
        Set<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(LeakageHelper.CH_NUMB_OUT1);
        channelsNumbers.add(LeakageHelper.CH_NUMB_OUT2);

        return channelsNumbers;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        // The mode parameter 0 is the only parameter with masks; the other mask methods check
        // membership in this set first.
        return Collections.singleton(LeakageHelper.PARAM_NUMB_RELAY_MODE_TYPE);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {

        // Unlike getCommandsKeysOfChannel, there is no null check, so the channel must be
        // non-null. For outputs, the position and current channels, and the leak inputs the keys
        // are the same; counters get none.
        LinkedHashSet<String> result = new LinkedHashSet<>();

        switch (channel.getNumber()){
            case LeakageHelper.CH_NUMB_OUT1:
            case LeakageHelper.CH_NUMB_OUT2:
            {
                result.add( ChannelCommandType.OutOpen.toString() );
                result.add( ChannelCommandType.OutClose.toString() );
            }
            break;

            case LeakageHelper.CH_NUMB_TIME_CURRENT_POSITION_TAP1:
            case LeakageHelper.CH_NUMB_TIME_CURRENT_POSITION_TAP2:
            case LeakageHelper.CH_NUMB_AMPERAGE_TAP1:
            case LeakageHelper.CH_NUMB_AMPERAGE_TAP2:
            {
                result.add(ChannelCommandType.InValue.toString());
            }
            break;

            case LeakageHelper.CH_NUMB_LEAKAGE1:
            case LeakageHelper.CH_NUMB_LEAKAGE2:
            {
                result.add( ChannelCommandType.InActive.toString() );
                result.add( ChannelCommandType.InInactive.toString() );
            }
            break;
        }

        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getModeCode(int controllerMode) {
        // ControllersParametersHelper.getModeByte turns the full mode value into the byte code.
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {

        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(LeakageHelper.CH_NUMB_OUT1);
        result.add(LeakageHelper.CH_NUMB_OUT2);

        // Counters never appear in scenario clauses; only leak inputs are added, so in
        // MODE_2_COUNTERS only the two outputs are offered.
        int modeInChannels = getModeInChannels(ControllersParametersHelper.getModeBits(controllerMode));

        // In leak-plus-counter mode input 1 is the leak sensor and input 2 is the counter, so only
        // LEAKAGE1 is added.
        if (modeInChannels == LeakageHelper.MODE_LEAKAGE_COUNTER){
            result.add(LeakageHelper.CH_NUMB_LEAKAGE1);
        }
        else if (modeInChannels == LeakageHelper.MODE_2_LEAKAGES){
            result.add(LeakageHelper.CH_NUMB_LEAKAGE1);
            result.add(LeakageHelper.CH_NUMB_LEAKAGE2);
        }

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {

        // Both tap outputs are returned in every mode; the arguments are not consulted.
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(LeakageHelper.CH_NUMB_OUT1);
        result.add(LeakageHelper.CH_NUMB_OUT2);

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // Only InValue, used by the position and current channels, takes a value typed by the
        // user. commandKey must be non-null.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // The channel mode is ignored, for the same reason as for commands.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Ключи состояний канала
     * @param channelNumber номер канала
     * @return ключи состояний
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {

        // Output states follow the VALUE_* numbers noted beside each line. Channels not listed,
        // including the counter big words, the button and the virtual channel, get an empty set.
        LinkedHashSet<String> result = new LinkedHashSet<>();

        switch(channelNumber){
            case LeakageHelper.CH_NUMB_OUT1:
            case LeakageHelper.CH_NUMB_OUT2:
            {
                result.add(ChannelState.OutOpen.getKey()); //100
                result.add(ChannelState.OutClose.getKey()); //0
                result.add( ChannelState.OutOpening.toString() ); //75
                result.add( ChannelState.OutClosing.toString() ); //25
                result.add( ChannelState.OutInterstitial.toString() ); //50
            }
            break;

            case LeakageHelper.CH_NUMB_LEAKAGE1:
            case LeakageHelper.CH_NUMB_LEAKAGE2:
            {
                result.add( ChannelState.InActive.getKey());
                result.add( ChannelState.InInactive.getKey());
            }
            break;

            case LeakageHelper.CH_NUMB_TIME_CURRENT_POSITION_TAP1:
            case LeakageHelper.CH_NUMB_TIME_CURRENT_POSITION_TAP2:
            case LeakageHelper.CH_NUMB_AMPERAGE_TAP1:
            case LeakageHelper.CH_NUMB_AMPERAGE_TAP2:
            {
                result.add(ChannelState.InValue.getKey());
            }
            break;

            // Only the small-word channels carry counter states, because the joined counter value
            // lives there.
            case LeakageHelper.CH_NUMB_COUNTER1_SMALL_WORD:
            case LeakageHelper.CH_NUMB_COUNTER2_SMALL_WORD:
            {
                result.add(ChannelState.InValue.getKey());
            }
            break;
        }

        return result;
    }

    @Override
    public Set<Byte> getModes() {

        // A fresh HashSet on each call, so callers may modify it.
        Set<Byte> modes = new HashSet<Byte>();

        modes.add((byte) MODE_MANUAL);
        modes.add((byte) MODE_AUTO);

        return modes;
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {

        // Outputs and inputs each have one mode; the virtual channel and the button fall through
        // to the empty set.
        if (isOutChannel(channelNumber)){
            return getOutChannelsModes();
        }
        if (isInChannel(channelNumber)){
            return getInChannelsModes();
        }
        //виртуальные и прочие каналы
        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_OUT);
        return modes;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_IN);
        return modes;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        if (isInChannel(channel.getNumber())) {
            return getModeOfInChannel();
        }
        if (isOutChannel(channel.getNumber())) {
            return getModeOfOutChannel();
        }
        // Other channels also get 0, which is the same value as both channel modes.
        return 0;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {

        // Converts a tap command into the output value it sets. OutSetValue passes channelValue
        // through; the fixed commands return the VALUE_* numbers (open 100, closed 0, closing 25,
        // opening 75, intermediate 50). Unknown keys return Integer.MIN_VALUE. commandKey must be
        // non-null.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return channelValue;
        }
        else if (commandKey.equals(ChannelCommandType.OutOpen.toString())){
            return 100;
        }
        else if (commandKey.equals(ChannelCommandType.OutClose.toString())){
            return 0;
        }
        else if (commandKey.equals(ChannelCommandType.OutClosing.toString())){
            return 25;
        }
        else if (commandKey.equals(ChannelCommandType.OutOpening.toString())){
            return 75;
        }
        else if (commandKey.equals(ChannelCommandType.OutInterstitial.toString())){
            return 50;
        }

        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {

        // Same mapping as the method above; the controller mode and channel number are not used by
        // either.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return channelValue;
        }
        else if (commandKey.equals(ChannelCommandType.OutOpen.toString())){
            return 100;
        }
        else if (commandKey.equals(ChannelCommandType.OutClose.toString())){
            return 0;
        }
        else if (commandKey.equals(ChannelCommandType.OutClosing.toString())){
            return 25;
        }
        else if (commandKey.equals(ChannelCommandType.OutOpening.toString())){
            return 75;
        }
        else if (commandKey.equals(ChannelCommandType.OutInterstitial.toString())){
            return 50;
        }

        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {

        // Any parameter other than the mode parameter has no mask and gives Integer.MIN_VALUE.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)){
            return Integer.MIN_VALUE;
        }

        // The auto mask is applied with AND (isParamMaskAnd) and the manual mask is the other
        // kind, so the command key alone picks both the mask and how it is combined.
        if (commandKey.equals(ChannelCommandType.SetParamAuto.toString())){
            return MASK_MODE_AUTO;
        }
        if (commandKey.equals(ChannelCommandType.SetParamManual.toString())){
            return MASK_MODE_MANUAL;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Ключ команды по значению канала
     * @param controllerMode код режима
     * @param channelNumber номер канала
     * @param channelValue значение канала
     * @param channels каналы устройства
     * @return ключ команды или пустая строка
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {

        // Reverse of the command-to-value mapping. Outputs must hold one of the five exact VALUE_*
        // numbers; anything else, such as 60, gives an empty string. Inputs, counters included,
        // map 0 to inactive and any positive value to active; negative values give an empty
        // string, as do the button and the virtual channel.
        String commandKey = "";

        if (isOutChannel(channelNumber)){
            switch (channelValue){
                case VALUE_CLOSE:
                    commandKey = ChannelCommandType.OutClose.toString();
                    break;
                case VALUE_CLOSING:
                    commandKey = ChannelCommandType.OutClosing.toString();
                    break;
                case VALUE_INTERSTITIAL:
                    commandKey = ChannelCommandType.OutInterstitial.toString();
                    break;
                case VALUE_OPENING:
                    commandKey = ChannelCommandType.OutOpening.toString();
                    break;
                case VALUE_OPEN:
                    commandKey = ChannelCommandType.OutOpen.toString();
                    break;
            }
        }
        else if (isInChannel(channelNumber)){
            if (channelValue == 0){
                commandKey = ChannelCommandType.InInactive.toString();
            }
            else if (channelValue > 0){
                commandKey = ChannelCommandType.InActive.toString();
            }
        }

        return commandKey;
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {

        // Channels missing from the map (counters, button, virtual) are left to the caller's
        // default for unsigned values.
        Map<Integer, Boolean> result = new HashMap<>();

        result.put(CH_NUMB_OUT1, true);
        result.put(CH_NUMB_OUT2, true);
        result.put(CH_NUMB_LEAKAGE1, true);
        result.put(CH_NUMB_LEAKAGE2, true);
        result.put(CH_NUMB_TIME_CURRENT_POSITION_TAP1, true);
        result.put(CH_NUMB_TIME_CURRENT_POSITION_TAP2, true);
        result.put(CH_NUMB_AMPERAGE_TAP1, true);
        result.put(CH_NUMB_AMPERAGE_TAP2, true);

        return result;
    }

    //значения счетчиков из двух слов объединяются в одно значение на канале младшего слова
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {

        // Insertion order follows the input map's key order. A counter is emitted only when its
        // big word is reached and both words are present. The joined value goes under the
        // small-word key and the raw big word is kept under its own key; a counter with only one
        // word present is dropped.
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        for (Integer channelNumb : channelsValues.keySet()) {
            // Small words are skipped here and written only when the matching big word comes up,
            // so the joined value never gets overwritten by the raw small word.
            if (channelNumb == null || channelNumb == CH_NUMB_COUNTER1_SMALL_WORD || channelNumb == CH_NUMB_COUNTER2_SMALL_WORD) {
                continue;
            }

            if (channelNumb == CH_NUMB_COUNTER1_BIG_WORD) {
                if (channelsValues.get(CH_NUMB_COUNTER1_SMALL_WORD) != null && channelsValues.get(CH_NUMB_COUNTER1_BIG_WORD) != null) {
                    int counterValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(CH_NUMB_COUNTER1_SMALL_WORD),
                            channelsValues.get(CH_NUMB_COUNTER1_BIG_WORD), false);
                    result.put(CH_NUMB_COUNTER1_SMALL_WORD, counterValue);
                    result.put(CH_NUMB_COUNTER1_BIG_WORD, channelsValues.get(CH_NUMB_COUNTER1_BIG_WORD));
                }
                continue;
            }

            if (channelNumb == CH_NUMB_COUNTER2_BIG_WORD) {
                if (channelsValues.get(CH_NUMB_COUNTER2_SMALL_WORD) != null && channelsValues.get(CH_NUMB_COUNTER2_BIG_WORD) != null) {
                    int counterValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(CH_NUMB_COUNTER2_SMALL_WORD),
                            channelsValues.get(CH_NUMB_COUNTER2_BIG_WORD), false);
                    result.put(CH_NUMB_COUNTER2_SMALL_WORD, counterValue);
                    result.put(CH_NUMB_COUNTER2_BIG_WORD, channelsValues.get(CH_NUMB_COUNTER2_BIG_WORD));
                }
                continue;
            }

            // Every other channel, including the button and the virtual channel, is copied
            // unchanged.
            result.put(channelNumb, channelsValues.get(channelNumb));
        }

        return result;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        // Parameters need no word joining, so a plain copy is returned.
        return new LinkedHashMap<>(paramsValues);
    }

    //значения счетчиков раскладываются обратно на младшее и старшее слова
    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {

        // Reverse of convertChannelsValuesFromModelForUi: the joined counter under the small-word
        // key becomes two word entries.
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        for (Integer channelNumb : channelsValues.keySet()) {
            if (channelNumb == null) {
                continue;
            }

            // The value under the small-word key is taken as the whole counter and split back into
            // two words. If the input also holds the big-word key, that entry is skipped and the
            // big word comes from the split. A null value under the small-word key throws on
            // unboxing.
            if ((channelNumb == CH_NUMB_COUNTER1_BIG_WORD && channelsValues.containsKey(CH_NUMB_COUNTER1_SMALL_WORD))
                    || (channelNumb == CH_NUMB_COUNTER2_BIG_WORD && channelsValues.containsKey(CH_NUMB_COUNTER2_SMALL_WORD))) {
                continue;
            }

            if (channelNumb == CH_NUMB_COUNTER1_SMALL_WORD) {
                result.putAll(convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_COUNTER1_SMALL_WORD),
                        CH_NUMB_COUNTER1_SMALL_WORD, CH_NUMB_COUNTER1_BIG_WORD));
                continue;
            }

            if (channelNumb == CH_NUMB_COUNTER2_SMALL_WORD) {
                result.putAll(convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_COUNTER2_SMALL_WORD),
                        CH_NUMB_COUNTER2_SMALL_WORD, CH_NUMB_COUNTER2_BIG_WORD));
                continue;
            }

            // Non-counter channels, and a big word whose small word is absent, are copied
            // unchanged.
            result.put(channelNumb, channelsValues.get(channelNumb));
        }

        return result;
    }

    private static Map<Integer, Integer> convertTotalPowerValueAsValuesOfTwoChannels(int totalValue, int smallWordChannelNumb, int bigWordChannelNumb) {

        // Widened to long before the split, so the helpers see the full 32-bit pattern of the int.
        long value = totalValue;
        int smallWord = ChannelsHelper.getSmallWordOfValue(value);
        int bigWord = ChannelsHelper.getBigWordOfValue(value);

        Map<Integer, Integer> result = new HashMap<>();
        result.put(smallWordChannelNumb, smallWord);
        result.put(bigWordChannelNumb, bigWord);

        return result;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Values received from the controller go through the same joining as values headed for the
        // UI.
        return convertChannelsValuesFromModelForUi(controllerMode, channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {

        // Splits counters like the UI-to-model path but does not skip big-word entries. If the
        // input also holds a big word, whichever of its raw value and the split value is put later
        // in iteration order stays in the result.
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        for (Integer channelNumb : channelsValues.keySet()) {
            if (channelNumb == null) {
                continue;
            }

            if (channelNumb == CH_NUMB_COUNTER1_SMALL_WORD) {
                result.putAll(convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_COUNTER1_SMALL_WORD),
                        CH_NUMB_COUNTER1_SMALL_WORD, CH_NUMB_COUNTER1_BIG_WORD));
                continue;
            }

            if (channelNumb == CH_NUMB_COUNTER2_SMALL_WORD) {
                result.putAll(convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_COUNTER2_SMALL_WORD),
                        CH_NUMB_COUNTER2_SMALL_WORD, CH_NUMB_COUNTER2_BIG_WORD));
                continue;
            }

            result.put(channelNumb, channelsValues.get(channelNumb));
        }

        return result;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        // Only the virtual channel has a single toggle command: value 0 gives OutOn, any other
        // value gives OutOff. Every other channel gives an empty string.
        if (isVirtualChannel(channel.getNumber())) {
            if (ChannelsHelper.getChannelValueAsInteger(channel) == 0) {
                return ChannelCommandType.OutOn.toString();
            }
            return ChannelCommandType.OutOff.toString();
        }
        return "";
    }

    //речевые метки для новых значений каналов
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {

        // Collects one spoken phrase per changed channel, in the input map's order.
        ArrayList<String> result = new ArrayList<>();

        for (Integer channelNumbObj : channelsValues.keySet()) {
            int channelNumb = channelNumbObj;
            int paramNumb = Integer.MIN_VALUE;
            // Unboxing a null value throws.
            int channelValue = channelsValues.get(channelNumb);

            // The intermediate value 50, and every value or channel with no case, leaves paramNumb
            // at Integer.MIN_VALUE. None of the speech-tag constants use that number, and only a
            // parameter found under paramNumb adds a title.
            if (channelNumb == CH_NUMB_OUT1) {
                switch (channelValue) {
                    case VALUE_CLOSE:
                        paramNumb = PARAM_NUMB_OUT1_SPEECH_TAG_CLOSE;
                        break;
                    case VALUE_CLOSING:
                        paramNumb = PARAM_NUMB_OUT1_SPEECH_TAG_CLOSING;
                        break;
                    case VALUE_OPENING:
                        paramNumb = PARAM_NUMB_OUT1_SPEECH_TAG_OPENING;
                        break;
                    case VALUE_OPEN:
                        paramNumb = PARAM_NUMB_OUT1_SPEECH_TAG_OPEN;
                        break;
                }
            }
            else if (channelNumb == CH_NUMB_OUT2) {
                switch (channelValue) {
                    case VALUE_CLOSE:
                        paramNumb = PARAM_NUMB_OUT2_SPEECH_TAG_CLOSE;
                        break;
                    case VALUE_CLOSING:
                        paramNumb = PARAM_NUMB_OUT2_SPEECH_TAG_CLOSING;
                        break;
                    case VALUE_OPENING:
                        paramNumb = PARAM_NUMB_OUT2_SPEECH_TAG_OPENING;
                        break;
                    case VALUE_OPEN:
                        paramNumb = PARAM_NUMB_OUT2_SPEECH_TAG_OPEN;
                        break;
                }
            }
            else if (channelNumb == CH_NUMB_LEAKAGE1) {
                // Leak inputs: 0 gives the "off" phrase and any other value, negatives included,
                // gives the "on" phrase.
                paramNumb = channelValue == 0 ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            }
            else if (channelNumb == CH_NUMB_LEAKAGE2) {
                paramNumb = channelValue == 0 ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;
            }

            ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(paramNumb, params);
            if (speechTagParam != null) {
                result.add(speechTagParam.getTitle());
            }
        }

        return result;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        // Every input, counters and current channels included, is reported as two-valued, as is
        // any virtual flag channel.
        return isInChannel(channelNumber) || VirtualChannelsHelper.isFlagByNumber(channelNumber);
    }

    /**
     * Получение ключей импульсных выходных каналов
     * @return ключи каналов
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller){

        // Keys are built from the controller and channel by
        // UniversalKeyHelper_ControllerIdentifier; only the two tap outputs are considered, split
        // by whether ChannelsHelper sees an impulse type.
        LinkedHashSet<String> impulseChannels = new LinkedHashSet<>();

        for (Channel channel : channels){

            if (isOutChannel(channel.getNumber())){

                if (ChannelsHelper.isImpulseByType(channel.getChannelType())){
                    impulseChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
                }
            }
        }
        return impulseChannels;
    }

    /**
     * Получение ключей не импульсных выходных каналов
     * @return ключи каналов
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller){

        // The complement of the impulse method: tap outputs whose type is not impulse.
        LinkedHashSet<String> triggerChannels = new LinkedHashSet<>();

        for (Channel channel : channels){

            if (isOutChannel(channel.getNumber())){

                if (!ChannelsHelper.isImpulseByType(channel.getChannelType())){
                    triggerChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
                }
            }
        }
        return triggerChannels;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Treats every channel's text as discrete, whatever its number.
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return convertChannelValueFromModelToUi(channelNumber, channelValue);
    }

    private String convertChannelValueFromModelToUi(int channelNumb, int channelValue) {
        // Outputs and leak inputs get state titles. Position and current channels get the raw
        // number with factor 1.0 and no decimals. Counter small words get factor 1000.0 with 3
        // decimals. Every other channel, counter big words included, gives an empty string.
        switch (channelNumb) {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
                return getTitleOfOutChannelState(channelValue);
            case CH_NUMB_LEAKAGE1:
            case CH_NUMB_LEAKAGE2:
                return getTitleOfInChannelState(channelValue);
            case CH_NUMB_TIME_CURRENT_POSITION_TAP1:
            case CH_NUMB_TIME_CURRENT_POSITION_TAP2:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);
            case CH_NUMB_AMPERAGE_TAP1:
            case CH_NUMB_AMPERAGE_TAP2:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);
            case CH_NUMB_COUNTER1_SMALL_WORD:
            case CH_NUMB_COUNTER2_SMALL_WORD:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1000.0F, 3);
            default:
                return "";
        }
    }

    private String getTitleOfOutChannelState(int channelValue) {
        // Values other than the five VALUE_* numbers look up an empty key; if getTypeByKey returns
        // null, the title is empty.
        ChannelCommandType commandType = ChannelCommandType.getTypeByKey(channelValue == VALUE_CLOSE ? ChannelCommandType.OutClose.toString()
                : channelValue == VALUE_CLOSING ? ChannelCommandType.OutClosing.toString()
                : channelValue == VALUE_INTERSTITIAL ? ChannelCommandType.OutInterstitial.toString()
                : channelValue == VALUE_OPEN ? ChannelCommandType.OutOpen.toString()
                : channelValue == VALUE_OPENING ? ChannelCommandType.OutOpening.toString() : "");
        return commandType != null ? commandType.getName() : "";
    }

    private String getTitleOfInChannelState(int channelValue) {
        // Any positive value reads as "leak" and zero or negative as "no leak".
        return channelValue > 0 ? AppCore.getContext().getResources().getString(R.string.state_leakage)
                : AppCore.getContext().getResources().getString(R.string.state_no_leakage);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Both parameter conversions use factor 1 for every parameter number.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {

        // Fixed list of every channel except the virtual one, regardless of firmware version.
        ArrayList<Integer> result = new ArrayList<>();
        result.add(CH_NUMB_OUT1);
        result.add(CH_NUMB_OUT2);
        result.add(CH_NUMB_LEAKAGE1);
        result.add(CH_NUMB_LEAKAGE2);
        result.add(CH_NUMB_TIME_CURRENT_POSITION_TAP1);
        result.add(CH_NUMB_TIME_CURRENT_POSITION_TAP2);
        result.add(CH_NUMB_AMPERAGE_TAP1);
        result.add(CH_NUMB_AMPERAGE_TAP2);
        result.add(CH_NUMB_BUTTON);
        result.add(CH_NUMB_COUNTER1_SMALL_WORD);
        result.add(CH_NUMB_COUNTER1_BIG_WORD);
        result.add(CH_NUMB_COUNTER2_SMALL_WORD);
        result.add(CH_NUMB_COUNTER2_BIG_WORD);

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {

        // Outputs first, then the inputs in use for the current input mode, then the four tap
        // position and current channels; the LinkedHashSet keeps this order. The unmapped mode
        // pattern 3 adds no input channels.
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT1);
        result.add(CH_NUMB_OUT2);

        switch (getModeInChannels(ControllersParametersHelper.getModeBits(controllerMode))) {
            case MODE_2_LEAKAGES:
                result.add(CH_NUMB_LEAKAGE1);
                result.add(CH_NUMB_LEAKAGE2);
                break;
            case MODE_LEAKAGE_COUNTER:
                result.add(CH_NUMB_LEAKAGE1);
                result.add(CH_NUMB_COUNTER1_SMALL_WORD);
                result.add(CH_NUMB_COUNTER1_BIG_WORD);
                break;
            case MODE_2_COUNTERS:
                result.add(CH_NUMB_COUNTER1_SMALL_WORD);
                result.add(CH_NUMB_COUNTER1_BIG_WORD);
                result.add(CH_NUMB_COUNTER2_SMALL_WORD);
                result.add(CH_NUMB_COUNTER2_BIG_WORD);
                break;
        }

        result.add(CH_NUMB_TIME_CURRENT_POSITION_TAP1);
        result.add(CH_NUMB_TIME_CURRENT_POSITION_TAP2);
        result.add(CH_NUMB_AMPERAGE_TAP1);
        result.add(CH_NUMB_AMPERAGE_TAP2);

        return result;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        // Only the mode parameter is tracked in statistics.
        ArrayList<Integer> result = new ArrayList<>();
        result.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return result;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
            byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {

        // Builds exactly two rows, one for each tap output. A missing value gives an empty state
        // and a missing channel an empty name.
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        Integer valueOut1 = channelsValues.get(CH_NUMB_OUT1);
        // Numbers other than the five VALUE_* states are shown as plain digits.
        String stateOut1 = valueOut1 == null ? "" : getTitleOfOutChannelStateForStatistics(valueOut1);
        Channel channelOut1 = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_OUT1);
        String nameOut1 = channelOut1 == null ? "" : channelOut1.getName();

        Integer valueOut2 = channelsValues.get(CH_NUMB_OUT2);
        String stateOut2 = valueOut2 == null ? "" : getTitleOfOutChannelStateForStatistics(valueOut2);
        Channel channelOut2 = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_OUT2);
        String nameOut2 = channelOut2 == null ? "" : channelOut2.getName();

        //одинаковые имена заменяются стандартными, чтобы каналы различались
        if (nameOut1.equals(nameOut2)) {
            // Also applies when both names are empty because neither channel was found.
            nameOut1 = getDefaultChannelName(CH_NUMB_OUT1);
            nameOut2 = getDefaultChannelName(CH_NUMB_OUT2);
        }

        result.add(new StatisticsEntityDataUi(nameOut1, stateOut1, "", CH_NUMB_OUT1));
        result.add(new StatisticsEntityDataUi(nameOut2, stateOut2, "", CH_NUMB_OUT2));

        return result;
    }

    private String getTitleOfOutChannelStateForStatistics(int channelValue) {
        if (channelValue == VALUE_CLOSE) {
            return ChannelState.OutClose.getTitle();
        }
        if (channelValue == VALUE_CLOSING) {
            return ChannelState.OutClosing.getTitle();
        }
        if (channelValue == VALUE_INTERSTITIAL) {
            return ChannelState.OutInterstitial.getTitle();
        }
        if (channelValue == VALUE_OPEN) {
            return ChannelState.OutOpen.getTitle();
        }
        if (channelValue == VALUE_OPENING) {
            return ChannelState.OutOpening.getTitle();
        }
        return String.valueOf(channelValue);
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey,
            byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        // Walks the recorded keys in SparseIntArray order; outputs, the button and the virtual
        // channel are skipped because they are not inputs.
        for (int index = 0; index < channelsValues.size(); index++) {
            int channelNumb = channelsValues.keyAt(index);

            //старшие слова счетчиков учитываются вместе с младшими
            if (!isInChannel(channelNumb) || channelNumb == CH_NUMB_COUNTER1_BIG_WORD || channelNumb == CH_NUMB_COUNTER2_BIG_WORD) {
                // Big words are joined into the small-word row, so one row is produced per
                // counter.
                continue;
            }

            int channelValue;
            if (channelNumb == CH_NUMB_COUNTER1_SMALL_WORD) {
                // SparseIntArray.get returns 0 for an absent key, so a missing big word joins as 0
                // rather than dropping the row.
                channelValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(CH_NUMB_COUNTER1_SMALL_WORD),
                        channelsValues.get(CH_NUMB_COUNTER1_BIG_WORD), false);
            } else if (channelNumb == CH_NUMB_COUNTER2_SMALL_WORD) {
                channelValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(CH_NUMB_COUNTER2_SMALL_WORD),
                        channelsValues.get(CH_NUMB_COUNTER2_BIG_WORD), false);
            } else {
                channelValue = channelsValues.get(channelNumb);
            }

            // Position channels use factor 10.0 with one decimal and the seconds unit in
            // statistics, unlike the whole numbers of convertChannelValueFromModelToUi.
            String valueStr = channelNumb != CH_NUMB_TIME_CURRENT_POSITION_TAP1 && channelNumb != CH_NUMB_TIME_CURRENT_POSITION_TAP2
                    ? convertChannelValueFromModelToUi(channelNumb, channelValue)
                    : ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 10.0F, 1);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumb);
            // A channel without a Channel object is labelled with the generic word "channel" plus
            // its number.
            String channelName = channel == null
                    ? AppCore.getContext().getString(R.string.controllers_channel) + " " + channelNumb
                    : channel.getName();

            String mea = getMeaByChannelNumber(channelNumb);

            result.add(new StatisticsEntityDataUi(channelName, valueStr, mea, channelNumb));
        }

        return result;
    }

    /**
     * Unit suffix for statistics rows: seconds for position, mA for current, cubic metres for
     * counter small words; empty otherwise.
     */
    private String getMeaByChannelNumber(int channelNumb) {
        switch (channelNumb) {
            case CH_NUMB_TIME_CURRENT_POSITION_TAP1:
            case CH_NUMB_TIME_CURRENT_POSITION_TAP2:
                return AppCore.getContext().getString(R.string.sec);
            case CH_NUMB_AMPERAGE_TAP1:
            case CH_NUMB_AMPERAGE_TAP2:
                return AppCore.getContext().getString(R.string.mea_milli_amper);
            case CH_NUMB_COUNTER1_SMALL_WORD:
            case CH_NUMB_COUNTER2_SMALL_WORD:
                return AppCore.getContext().getString(R.string.mea_volume_meter_cube);
            default:
                return "";
        }
    }

    /**
     * Used when the two tap names clash; the leak entries are not reached by the shown callers.
     */
    private String getDefaultChannelName(int channelNumb) {
        switch (channelNumb) {
            case CH_NUMB_OUT1:
                return AppCore.getContext().getString(R.string.controllers_channel_tap1);
            case CH_NUMB_OUT2:
                return AppCore.getContext().getString(R.string.controllers_channel_tap2);
            case CH_NUMB_LEAKAGE1:
                return AppCore.getContext().getString(R.string.controllers_channel_leakage1);
            case CH_NUMB_LEAKAGE2:
                return AppCore.getContext().getString(R.string.controllers_channel_leakage2);
            default:
                return "";
        }
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {

        // Masks exist only for the mode parameter, so any other number gives no commands.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramMaskNumber)){
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> result = new LinkedHashSet<>();

        switch (paramMaskNumber){

            case LeakageHelper.PARAM_NUMB_RELAY_MODE_TYPE:
            {
                result.add(ChannelCommandType.SetParamAuto.toString());
                result.add(ChannelCommandType.SetParamManual.toString());
            }
            break;
        }

        return result;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {

        // Titled with the generic "control" string; other parameters get an empty title.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)){
            return "";
        }

        String result = "";

        switch (paramNumber){
            case LeakageHelper.PARAM_NUMB_RELAY_MODE_TYPE:
                result = AppCore.getContext().getString(R.string.control);
                break;
        }

        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {

        // Unlike the per-parameter method, this needs no mode: both mask commands are always
        // returned.
        LinkedHashSet<String> result = new LinkedHashSet<>();

        result.add(ChannelCommandType.SetParamAuto.toString());
        result.add(ChannelCommandType.SetParamManual.toString());

        return result;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }
        // Only the exact mask values map back; any other value gives an empty string.
        if (paramMaskValue == MASK_MODE_AUTO) {
            return ChannelCommandType.SetParamAuto.getName();
        }
        if (paramMaskValue == MASK_MODE_MANUAL) {
            return ChannelCommandType.SetParamManual.getName();
        }
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return Integer.MIN_VALUE;
        }
        // Matches the display names of the commands, not their keys, since this parses UI text;
        // unknown text gives Integer.MIN_VALUE.
        if (paramMaskValue.equals(ChannelCommandType.SetParamAuto.getName())) {
            return MASK_MODE_AUTO;
        }
        if (paramMaskValue.equals(ChannelCommandType.SetParamManual.getName())) {
            return MASK_MODE_MANUAL;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        // True only for the auto command on the mode parameter; the manual mask is the other
        // combination.
        return getControlParametersMaskNumbers(controllerMode).contains(paramNumber)
                && commandKey.equals(ChannelCommandType.SetParamAuto.toString());
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }
        // Same value check as convertParamMaskValueFromModelToUi, but it returns the command key
        // instead of its display name.
        if (paramValue == MASK_MODE_AUTO) {
            return ChannelCommandType.SetParamAuto.toString();
        }
        if (paramValue == MASK_MODE_MANUAL) {
            return ChannelCommandType.SetParamManual.toString();
        }
        return "";
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Both tap outputs get daily averages in statistics; the mode is not consulted.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        // The controller has no energy monitors, channel help or ports, so fresh empty objects are
        // returned.
        return new ArrayList<>();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        // The same helper for the singleton's lifetime, built with no ports.
        return mPortHelper;
    }

    //текст предупреждения, если новые значения откалиброванных параметров кранов заметно отличаются от текущих
    @Override
    public String getTextForNotifyUserParamsChangedIfNecessary(Collection<ControllersParameter> params,
            Map<Integer, Integer> paramsNewValues, Collection<Channel> channels) {

        // params holds the values now on the controller and paramsNewValues the values about to be
        // set. An empty string means no warning is needed. When both taps changed, their two texts
        // are joined by a blank line.
        boolean tap1Changed = isCalibratedParamsChanged(params, paramsNewValues, 1);
        boolean tap2Changed = isCalibratedParamsChanged(params, paramsNewValues, 2);

        if (tap1Changed && tap2Changed) {
            return getTextForDialogCalibratedParamsChanged_Tap1AndTap2(params, paramsNewValues, channels);
        }
        if (tap1Changed) {
            return getTextForDialogCalibratedParamsChanged_Tap1(params, paramsNewValues, channels);
        }
        if (tap2Changed) {
            return getTextForDialogCalibratedParamsChanged_Tap2(params, paramsNewValues, channels);
        }
        return "";
    }

    private boolean isCalibratedParamsChanged(Collection<ControllersParameter> params, Map<Integer, Integer> newParamsValues, int tapNumb) {
        // Either parameter alone is enough to warn about a tap.
        return isCalibratedAmperageChanged(params, newParamsValues, tapNumb) || isCalibratedDelayOnChanged(params, newParamsValues, tapNumb);
    }

    private boolean isCalibratedAmperageChanged(Collection<ControllersParameter> params, Map<Integer, Integer> newParamsValues, int tapNumb) {
        int amperageValue = getParamAmperageValue(params, tapNumb);
        // A tap with no current parameter on the controller is never compared.
        return amperageValue != -1 && isCalibratedAmperageChanged(newParamsValues, tapNumb, amperageValue);
    }

    private int getParamAmperageValue(Collection<ControllersParameter> params, int tapNumb) {
        ControllersParameter paramAmperage = ControllersParametersHelper.getParamByNumber(getParamNumberAmperage(tapNumb), params);
        // -1 marks an absent parameter, so a stored value of -1 is also treated as absent.
        return paramAmperage == null ? -1 : paramAmperage.getValue();
    }

    private boolean isCalibratedDelayOnChanged(Collection<ControllersParameter> params, Map<Integer, Integer> newParamsValues, int tapNumb) {
        int delayOnValue = getParamDelayOnValue(params, tapNumb);
        // Same rule for delay-on, with VALUE_DELAY_ON_UNDEFINED (also -1) as the absent marker.
        return delayOnValue != VALUE_DELAY_ON_UNDEFINED && isCalibratedDelayOnChanged(newParamsValues, tapNumb, delayOnValue);
    }

    private int getParamDelayOnValue(Collection<ControllersParameter> params, int tapNumb) {
        ControllersParameter paramDelayOn = ControllersParametersHelper.getParamByNumber(getParamNumberDelayOn(tapNumb), params);
        return paramDelayOn == null ? VALUE_DELAY_ON_UNDEFINED : paramDelayOn.getValue();
    }

    private String getTextForDialogCalibratedParamsChanged_Tap1AndTap2(Collection<ControllersParameter> params,
            Map<Integer, Integer> newParamsValues, Collection<Channel> channels) {
        // A blank line separates the two tap texts.
        return getTextForDialogCalibratedParamsChanged_Tap1(params, newParamsValues, channels) + "\n\n"
                + getTextForDialogCalibratedParamsChanged_Tap2(params, newParamsValues, channels);
    }

    private String getTextForDialogCalibratedParamsChanged_Tap1(Collection<ControllersParameter> params,
            Map<Integer, Integer> newParamsValues, Collection<Channel> channels) {

        // Channel name, or the generic tap label with the number when the channel is absent.
        String tapName = getNameOfTapChannel(channels, 1);

        Integer newDelayOn = newParamsValues.get(PARAM_NUMB_OUT1_DELAY_ON);
        // New values not in the map show as empty text; delay-on uses factor 10.0 with one decimal
        // and current uses 1.0 with none.
        String newDelayOnStr = newDelayOn == null ? ""
                : ChannelsHelper.convertChannelValueToStringForAnalogChannel(newDelayOn, 10.0F, 1);

        Integer newAmperage = newParamsValues.get(PARAM_NUMB_OUT1_AMPERAGE);
        String newAmperageStr = newAmperage != null
                ? ChannelsHelper.convertChannelValueToStringForAnalogChannel(newAmperage, 1.0F, 0) : "";

        int currentAmperage = getParamAmperageValue(params, 1);
        // Current values come from the controller parameters; an absent one is formatted from -1.
        String currentDelayOnStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(getParamDelayOnValue(params, 1), 10.0F, 1);
        String currentAmperageStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(currentAmperage, 1.0F, 0);

        // Argument order for the format string: tap name, new delay-on, current delay-on, new
        // current, current current.
        return AppCore.getContext().getString(R.string.calibrated_params_of_taps_changed_dialog_text,
                tapName, newDelayOnStr, currentDelayOnStr, newAmperageStr, currentAmperageStr);
    }

    private String getTextForDialogCalibratedParamsChanged_Tap2(Collection<ControllersParameter> params,
            Map<Integer, Integer> newParamsValues, Collection<Channel> channels) {

        // Mirrors the tap 1 text, reading the OUT2 parameters and the second output channel.
        String tapName = getNameOfTapChannel(channels, 2);

        Integer newDelayOn = newParamsValues.get(PARAM_NUMB_OUT2_DELAY_ON);
        String newDelayOnStr = newDelayOn == null ? ""
                : ChannelsHelper.convertChannelValueToStringForAnalogChannel(newDelayOn, 10.0F, 1);

        Integer newAmperage = newParamsValues.get(PARAM_NUMB_OUT2_AMPERAGE);
        String newAmperageStr = newAmperage != null
                ? ChannelsHelper.convertChannelValueToStringForAnalogChannel(newAmperage, 1.0F, 0) : "";

        int currentAmperage = getParamAmperageValue(params, 2);
        String currentDelayOnStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(getParamDelayOnValue(params, 2), 10.0F, 1);
        String currentAmperageStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(currentAmperage, 1.0F, 0);

        return AppCore.getContext().getString(R.string.calibrated_params_of_taps_changed_dialog_text,
                tapName, newDelayOnStr, currentDelayOnStr, newAmperageStr, currentAmperageStr);
    }

    private static String getNameOfTapChannel(Collection<Channel> channels, int tapNumb) {
        // Any tap number other than 1 looks up the second output.
        Channel channel = ChannelsHelper.getChannelByNumb(channels, tapNumb == 1 ? CH_NUMB_OUT1 : CH_NUMB_OUT2);
        return channel == null ? AppCore.getContext().getString(R.string.controllers_channel_tap) + " " + tapNumb
                : channel.getName();
    }

    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        // Either word of a counter gives the joined 32-bit value, with a missing word read as 0.
        switch (channelNumber) {
            case CH_NUMB_COUNTER1_SMALL_WORD:
            case CH_NUMB_COUNTER1_BIG_WORD:
                return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(CH_NUMB_COUNTER1_SMALL_WORD, 0),
                        responseChannelsValues.get(CH_NUMB_COUNTER1_BIG_WORD, 0), false);
            case CH_NUMB_COUNTER2_SMALL_WORD:
            case CH_NUMB_COUNTER2_BIG_WORD:
                return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(CH_NUMB_COUNTER2_SMALL_WORD, 0),
                        responseChannelsValues.get(CH_NUMB_COUNTER2_BIG_WORD, 0), false);
            default:
                // Other channels are read directly, with ChannelsHelper.VALUE_UNDEFINED when
                // absent.
                return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
        }
    }

    /**
     * Index 0 and any out-of-range index give MODE_2_LEAKAGES.
     */
    private static int getModeInChannelsByIndex(int modeIndex) {
        switch (modeIndex){
            case 1:
                return LeakageHelper.MODE_LEAKAGE_COUNTER;
            case 2:
                return LeakageHelper.MODE_2_COUNTERS;
        }

        return LeakageHelper.MODE_2_LEAKAGES;
    }

    private byte getModeOfInChannel() {
        return MODE_CH_IN;
    }

    private byte getModeOfOutChannel() {
        return MODE_CH_OUT;
    }

    /**
     * Only index 1 selects separate control; every other index gives reverse control.
     */
    private static int getModeTapsByIndex(int modeIndex) {
        switch (modeIndex){
            case 1:
                return LeakageHelper.MODE_TAPS_CONTROL_SEPARATE;
        }

        return LeakageHelper.MODE_TAPS_CONTROL_REVERSE;
    }

    /**
     * Tap 1 maps to the OUT1 parameters and any other number to the OUT2 parameters; the delay-on
     * mapper below follows the same rule.
     */
    private static int getParamNumberAmperage(int tapNumb) {
        return tapNumb == 1 ? LeakageHelper.PARAM_NUMB_OUT1_AMPERAGE : LeakageHelper.PARAM_NUMB_OUT2_AMPERAGE;
    }

    private static int getParamNumberDelayOn(int tapNumb) {
        return tapNumb == 1 ? LeakageHelper.PARAM_NUMB_OUT1_DELAY_ON : LeakageHelper.PARAM_NUMB_OUT2_DELAY_ON;
    }

    private static boolean isAmperageCalibrated(int amperageParamValue) {
        // Only the exact default 30 counts as uncalibrated; any other stored value counts as a
        // calibration result.
        return amperageParamValue != AMPERAGE_TAP_NOT_CALIBRATED;
    }

    private static boolean isDelayOnCalibrated(int delayOnParamValue) {
        return delayOnParamValue != DELAY_ON_TAP_NOT_CALIBRATED;
    }

    public static boolean isInChannel(int channelNumb) {
        // Ten input numbers: both leak inputs, both position and both current channels, and all
        // four counter words. The outputs, the button and the virtual channel are not inputs.
        return channelNumb == LeakageHelper.CH_NUMB_LEAKAGE1
                || channelNumb == LeakageHelper.CH_NUMB_LEAKAGE2
                || channelNumb == LeakageHelper.CH_NUMB_TIME_CURRENT_POSITION_TAP1
                || channelNumb == LeakageHelper.CH_NUMB_TIME_CURRENT_POSITION_TAP2
                || channelNumb == LeakageHelper.CH_NUMB_AMPERAGE_TAP1
                || channelNumb == LeakageHelper.CH_NUMB_AMPERAGE_TAP2
                || channelNumb == LeakageHelper.CH_NUMB_COUNTER1_SMALL_WORD
                || channelNumb == LeakageHelper.CH_NUMB_COUNTER1_BIG_WORD
                || channelNumb == LeakageHelper.CH_NUMB_COUNTER2_SMALL_WORD
                || channelNumb == LeakageHelper.CH_NUMB_COUNTER2_BIG_WORD;
    }

    public static boolean isOutChannel(int channelNumb) {
        // Only channels 0 and 1 are outputs.
        return channelNumb == LeakageHelper.CH_NUMB_OUT1 || channelNumb == LeakageHelper.CH_NUMB_OUT2;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey){
        return false;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // -128 is the same for every channel number, since no channel here is reported as a sensor
        // index.
        return -128;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter parameter, String commandKey) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey){
        return "";
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // The virtual channel is number 13, the one after the last counter word.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        // The controller has no display-mode parameter, so callers must handle null.
        return null;
    }

    @Override
    public String getParamMea(byte paramMode, int paramNumb) {
        return "";
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerMode, int channelNumb) {
        // Only the tap outputs and leak inputs change in steps. Every other channel, including the
        // button, counters and the virtual channel, is treated as smoothly changing.
        return channelNumb != CH_NUMB_OUT1 && channelNumb != CH_NUMB_OUT2
                && channelNumb != CH_NUMB_LEAKAGE1 && channelNumb != CH_NUMB_LEAKAGE2;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // No range checks are made for either value form; every value is accepted.
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        // Command titles are always rebuilt through getCommandTitles(), whatever the controller.
        return true;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumb) {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int channelType, boolean isImpulse) {}

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {}

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
            Collection<ChannelsGroup> groups) {
        // Channel groups are not used, so nothing is verified and no change is reported.
        return false;
    }
}
