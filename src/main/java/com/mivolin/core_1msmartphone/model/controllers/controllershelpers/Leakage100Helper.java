/*
 * A singleton helper that tells the rest of the app how one kind of controller behaves. It defines
 * which channel numbers are outputs or inputs, which command and state keys each channel takes,
 * how raw channel and parameter values map to command keys, titles, speech-tag parameters and UI
 * text, and which channels feed statistics. Channel 0 is the only out channel, and its values 0,
 * 25, 50, 75 and 100 are tap positions; channels 6 and 7 hold two words of one counter value,
 * which the conversion methods join for the UI and split again for the model. Static helpers read
 * tap calibration bits and state from parameters and turn a signed tap progress value into a
 * percentage scaled by the delay-on parameter. getTextForNotifyUserParamsChangedIfNecessary
 * compares new calibration parameters with earlier values to build a warning text; many other
 * overrides return fixed empty sets, empty strings or Integer.MIN_VALUE.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reached only through getInstance, because the constructor is private; its two instance fields,
 * the statistic helper and the port helper, are therefore built once per process and shared by
 * every caller.
 */
public class Leakage100Helper extends ControllerHelperBase {

    private static final String TAG = "1m_c" + Leakage100Helper.class.getSimpleName();
    private static final String TAG_LOG = "c" + Leakage100Helper.class.getSimpleName() + " ";

    //controlParameters
    //0. Relay mode/type
    public final static int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Non-negative numbers are controller parameters. Delay-on is the progress value that counts
     * as a fully moved tap in the percentage conversion, and delay-on and amperage are also the
     * two values whose calibration changes are reported to the user.
     */
    public final static int PARAM_NUMB_OUT_DELAY_ON = 1;
    public final static int PARAM_NUMB_OUT_AMPERAGE = 2;
    /**
     * Its value is compared against STATE_WITHOUT_CALIBRATION, STATE_CALIBRATING and
     * STATE_CALIBRATION_SUCCESS by isTapInState.
     */
    public final static int PARAM_NUMB_OUT_STATE = 3;
    public final static int PARAM_NUMB_VALUE_PER_PULSE_COUNTER = 4;
    public static final int PARAM_NUMB_CALIBRATION = 5;
    /**
     * Passed to the StatisticHelper built below and used nowhere else in this class.
     */
    private static final int PARAM_NUMB_STATISTICS = 6;

    /**
     * Negative numbers are parameters kept in the same collection as controller parameters:
     * visibility flags read by isChannelVisible, names, and speech-tag parameters whose titles
     * getSpeechTagsForNewChannelsValues collects.
     */
    public static final int PARAM_NUMB_TAP_VISIBILITY = -5;

    public static final int PARAM_NUMB_LEAKAGE_WIRE_NAME = -2;
    public static final int PARAM_NUMB_LEAKAGE_WIRE_VISIBILITY = -6;
    public static final int PARAM_NUMB_LEAKAGE_WIRE_SPEECH_TAG_ON = -104;
    public static final int PARAM_NUMB_LEAKAGE_WIRE_SPEECH_TAG_OFF = -105;
    public static final int PARAM_NUMB_LEAKAGE_RF_NAME = -3;
    public static final int PARAM_NUMB_LEAKAGE_RF_VISIBILITY = -7;
    public static final int PARAM_NUMB_LEAKAGE_RF_SPEECH_TAG_ON = -106;
    public static final int PARAM_NUMB_LEAKAGE_RF_SPEECH_TAG_OFF = -107;

    public static final int PARAM_NUMB_COUNTER_NAME = -4;
    public static final int PARAM_NUMB_COUNTER_VISIBILITY = -8;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -108;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -109;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OPEN = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_CLOSE = -102;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_CLOSING = -103;
    public static final int PARAM_NUMB_IN_COUNTER_SPEECH_TAG_VALUE = -110;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OPENING = -111;
    public static final int PARAM_NUMB_OUT1_NAME = -1;

    /**
     * Out and in channels share mode code 0, so getAllChannelModes and getChannelMode return 0 for
     * either kind.
     */
    private static final byte MODE_CH_OUT = 0;
    private static final byte MODE_CH_IN = 0;

    // value per pulse
    public static final int DEFAULT_VALUE_PER_PULSE = 0;

    // calibration value
    public static final int DEFAULT_VALUE_CALIBRATION = 0;
    public static final int VALUE_COMMAND_START_CALIBRATE = 0;

    //channels values
    public static final int VALUE_DELAY_ON_UNDEFINED = -1;

    /**
     * Out-channel positions on a 0 to 100 scale. The command-key conversions map keys to these
     * values, and getCommandKeyByChannelValue and the title methods map them back; a value between
     * them, such as 60, matches no key.
     */
    public static final int VALUE_OPEN = 100;
    public static final int VALUE_CLOSE = 0;
    public static final int VALUE_CLOSING = 25;
    public static final int VALUE_OPENING = 75;
    public static final int VALUE_INTERSTITIAL = 50;
    /**
     * Returned when the amperage or delay-on parameter is missing, so a parameter that really
     * holds -1 is treated as missing too.
     */
    public static final int VALUE_STATE_UNDEFINED = -1;
    //channels numbers
    public final static int CH_NUMB_OUT = 0;
    /**
     * Channels 1 and 2 are leakage inputs, 3 and 4 are tap readings; note that 3 is the position
     * time and 4 the amperage, the reverse of declaration order.
     */
    public final static int CH_NUMB_LEAKAGE_WIRE = 1;
    public final static int CH_NUMB_LEAKAGE_RF = 2;
    public final static int CH_NUMB_AMPERAGE_TAP = 4;
    public final static int CH_NUMB_TIME_CURRENT_POSITION_TAP = 3;
    public static final int MAX_VALUE = 100;
    public static final int MIN_VALUE = 0;
    public final static int CH_NUMB_BUTTON = 5;
    /**
     * Channels 6 and 7 hold the two words of one counter value; for the UI the combined value is
     * shown under channel 6, and channel 6 is split into both words again when values go back to
     * the model or out for sending.
     */
    public final static int CH_NUMB_COUNTER_SMALL_WORD = 6;
    public final static int CH_NUMB_COUNTER_BIG_WORD = 7;
    /**
     * Returned by getNumberOfComplexVirtualChannel; no statistics or in/out classification
     * includes it.
     */
    public final static int CH_NUMB_VIRTUAL = 8;
    /**
     * Percentages within 5 of either end snap to 0 or 100 in both tap progress conversions.
     */
    private static final float TOLERANCE_PERCENTAGE = 5F;
    /**
     * Passed as the percentage threshold to NumberHelper.isDifferenceMore when deciding whether a
     * calibrated delay-on or amperage has changed.
     */
    private static final int CALIBRATED_VALUE_DIFFERENCE_PERCENTAGE = 20;
    /**
     * The amperage and delay-on values that mean the tap is not calibrated; a new value equal to
     * one of these never counts as a calibrated change.
     */
    private static final int AMPERAGE_TAP_NOT_CALIBRATED = 30;
    private static final int DELAY_ON_TAP_NOT_CALIBRATED = 300;

    /**
     * Bit 7 carries the periodical auto-calibration flag, both in the whole parameter value and in
     * its first byte; bit 15 is always cleared when the flag is written.
     */
    private static final int BIT_NUMBER_PERIODICAL_AUTO_CALIBRATE_IN_BYTE = 7;
    private static final int BIT_NUMBER_PERIODICAL_AUTO_CALIBRATE_TAP1 = 7;
    private static final int BIT_NUMBER_PERIODICAL_AUTO_CALIBRATE_TAP2 = 15;
    private static final int BIT_VALUE_PERIODICAL_AUTO_CALIBRATE_FALSE = 0;
    private static final int BIT_VALUE_PERIODICAL_AUTO_CALIBRATE_TRUE = 1;

    /**
     * Inverted encoding: bit 15 reading 0 means auto handling is on, which matches MASK_MODE_AUTO
     * clearing bit 15 below.
     */
    public static final int BIT_NUMBER_OF_AUTO_HANDLING = 15;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE = 1;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE = 0;

    //statistic
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    //ports
    private PortHelper mPortHelper = new PortHelper(getPorts(),
            Integer.MIN_VALUE, Integer.MIN_VALUE,
            Integer.MIN_VALUE, Integer.MIN_VALUE,
            0, 0, 0, 0);

    /**
     * The two masks split 16 bits: auto keeps bits 0 to 14 and manual is bit 15 alone.
     * isParamMaskAnd reports true only for the auto command, so the auto mask is applied with AND
     * and clears bit 15; for example 0x8005 AND 0x7FFF gives 0x0005.
     */
    private static final int MASK_MODE_AUTO = 0b0111_1111_1111_1111;
    private static final int MASK_MODE_MANUAL = 0b1000_0000_0000_0000;
    /**
     * Returned by getModes as the two controller modes.
     */
    private static final int MODE_MANUAL = 0;
    private static final int MODE_AUTO = 1;

    private Leakage100Helper() {

    }

    /**
     * Holds the single instance once getInstance has created it.
     */
    private static Leakage100Helper instance = null;// здесь хранится однажды созданный экземпляр класса

    /**
     * Synchronized so that concurrent first calls cannot create two instances; every later call
     * returns the same object.
     */
    public static synchronized Leakage100Helper getInstance() {
        if (instance == null) {
            instance = new Leakage100Helper();
        }

        return instance;
    }

    /**
     * Possible values of parameter 3, read by isTapInState.
     */
    private static final int STATE_WITHOUT_CALIBRATION = 0;
    private static final int STATE_CALIBRATING = 1;
    private static final int STATE_CALIBRATION_SUCCESS = 2;

    /**
     * Writes the requested flag into bit 7, always clears bit 15 and leaves every other bit of
     * currentValue untouched. Example: currentValue 0x8005 with isPeriodical true gives 0x8085
     * after the first call and 0x0085 after the second.
     */
    public static int setPeriodicalAutoCalibrationToParamValue(int currentValue, boolean isPeriodical) {
        int newValue = HexHelper.setBitValue(currentValue,
                BIT_NUMBER_PERIODICAL_AUTO_CALIBRATE_TAP1,
                isPeriodical ? BIT_VALUE_PERIODICAL_AUTO_CALIBRATE_TRUE : BIT_VALUE_PERIODICAL_AUTO_CALIBRATE_FALSE);

        return HexHelper.setBitValue(newValue, BIT_NUMBER_PERIODICAL_AUTO_CALIBRATE_TAP2, BIT_VALUE_PERIODICAL_AUTO_CALIBRATE_FALSE);
    }

    /**
     * Looks only at bit 7, so the state of bit 15 or of any other bit does not change the answer.
     */
    public static boolean isPeriodicalAutoCalibration(int paramValue) {
        return HexHelper.getBit(BIT_NUMBER_PERIODICAL_AUTO_CALIBRATE_TAP1, paramValue)
                == BIT_VALUE_PERIODICAL_AUTO_CALIBRATE_TRUE;
    }

    /**
     * Splits the value into bytes and takes byte 0, whose bit 7 is the periodical flag. Clearing
     * that bit leaves the month number, so a byte of 0x83 becomes 3 before it is turned into a
     * month name; the widening and cast back to byte give the same result for a negative byte.
     */
    public static String getLastAutoCalibrationDate(int paramValue) {
        byte[] bytes = Converter.intToByteArray_2(paramValue, true);
        byte calibrationMonth = bytes[0];

        calibrationMonth = (byte) HexHelper.setBitValue(calibrationMonth, BIT_NUMBER_PERIODICAL_AUTO_CALIBRATE_IN_BYTE, BIT_VALUE_PERIODICAL_AUTO_CALIBRATE_FALSE);

        return DateHelper.getMonthName(calibrationMonth);
    }

    /**
     * Returns an empty string for a null controller, and the sensor-absent text when the progress
     * is 0 or the controller has no delay-on parameter. A non-negative progress is read as opening
     * and a negative one as closing, both scaled by delay-on. The float is then formatted with no
     * decimals and given a percent sign; for example, delay-on 300 and progress 150 give 50
     * percent.
     */
    public static String convertTapProgressValueToPercentageForUi(Controller controller, int currentTapProgressValue) {
        if (controller == null) {
            return "";
        }
        // Zero is caught before any scaling, so a progress of 0 never produces "0%".
        if (currentTapProgressValue == 0) {
            return AppCore.getContext().getString(R.string.sensor_absent_value);
        }

        int valueOfParamDelayOn = getParamNumberDelayOn();
        ControllersParameter controllersParameter = controller.getParam(valueOfParamDelayOn);

        if (controllersParameter == null) {
            return AppCore.getContext().getString(R.string.sensor_absent_value);
        }

        // A delay-on of 0 never divides: any non-negative progress is at least 0, so the open
        // branch returns 100 and the close branch returns 0.
        int delayOnMSecValue = controllersParameter.getValue();

        // The sign of the progress selects the direction: -150 with delay-on 300 goes to the close
        // conversion and also gives 50.
        String percentageValue = String.valueOf(currentTapProgressValue >= 0
                ? convertTapProgressValue_Open(currentTapProgressValue, delayOnMSecValue)
                : convertTapProgressValue_Close(currentTapProgressValue, delayOnMSecValue));

        int numberAfterDecimalStr = 0;
        String progressValueStr = percentageValue;

        progressValueStr = StringHelper.formatDigitalString(progressValueStr, numberAfterDecimalStr);

        progressValueStr += "%";
        return progressValueStr;
    }

    /**
     * Progress at or beyond delay-on counts as 100; otherwise it is the share of delay-on in
     * percent. Results within 5 of 100 snap to 100 and results under 5 snap to 0. Example with
     * delay-on 300: 290 gives 96.7, which snaps to 100, and 10 gives 3.3, which snaps to 0.
     */
    private static float convertTapProgressValue_Open(int tapProgressValue, int delayOnValue) {
        float roundedValue = Math.abs(tapProgressValue >= delayOnValue ? 100 : tapProgressValue / (float) delayOnValue * 100);
        roundedValue = ((roundedValue + TOLERANCE_PERCENTAGE) >= 100.0F) ? 100.0F : roundedValue;
        roundedValue = (roundedValue < TOLERANCE_PERCENTAGE) ? 0.0F : roundedValue;
        return roundedValue;
    }

    /**
     * Works on the magnitude and returns what is left of the travel, 100 minus the share already
     * covered, so closing counts down. With delay-on 300: -150 gives 50, -290 gives 3.3, which
     * snaps to 0, and -10 gives 96.7, which snaps to 100.
     */
    private static float convertTapProgressValue_Close(int tapProgressValue, int delayOnValue) {
        tapProgressValue = Math.abs(tapProgressValue);
        float roundedValue = Math.abs(100 - (tapProgressValue >= delayOnValue ? 100 : tapProgressValue / (float) delayOnValue * 100));
        roundedValue = ((roundedValue + TOLERANCE_PERCENTAGE) >= 100.0F) ? 100.0F : roundedValue;
        roundedValue = (roundedValue < TOLERANCE_PERCENTAGE) ? 0.0F : roundedValue;
        return roundedValue;
    }

    /**
     * Same result as isCalibratingTap, which checks the single state parameter 3.
     */
    public static boolean isCalibratingAnyTap(Collection<ControllersParameter> parameters) {
        return isCalibratingTap(parameters);
    }


    public static boolean isCalibratedTap(Collection<ControllersParameter> parameters) {
        return isTapCalibrated(parameters);
    }

    public static boolean isCalibratingTap(Collection<ControllersParameter> parameters) {
        return isTapInState(parameters, STATE_CALIBRATING);
    }

    public static boolean isTapCalibrated(Collection<ControllersParameter> parameters) {
        return isTapInState(parameters, STATE_CALIBRATION_SUCCESS);
    }

    public static boolean isTapWithoutCalibration(Collection<ControllersParameter> parameters) {
        return isTapInState(parameters, STATE_WITHOUT_CALIBRATION);
    }

    /**
     * Returns false when parameter 3 is absent, so for such a controller all three state checks
     * are false at the same time.
     */
    private static boolean isTapInState(Collection<ControllersParameter> parameters, int stateValue) {
        ControllersParameter stateParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_STATE, parameters);

        if (stateParam == null) {
            return false;
        }

        int stateParamValue = stateParam.getValue();

        return stateParamValue == stateValue;
    }

    /**
     * True when bit 15 reads 0, the inverted value set by BIT_VALUE_OF_AUTO_HANDLING_TRUE.
     */
    public static boolean isAutoHandlingFlag(byte paramValue) {
        return HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, paramValue) == BIT_VALUE_OF_AUTO_HANDLING_TRUE;
    }

    /**
     * Looks up the earlier amperage in the map under parameter number 2. With no earlier value
     * there is nothing to compare and the result is false. Otherwise the new value must pass the
     * 20 percent difference check and must not be the uncalibrated value 30.
     */
    private static boolean isCalibratedAmperageChanged(Map<Integer, Integer> channelsValues, int newAmperageChannelValue) {
        int amperageChannelNumber = getParamNumberAmperage();
        Integer oldCalibratedValue = channelsValues.get(amperageChannelNumber);

        if (oldCalibratedValue == null) {
            return false;
        }

        return ((isCalibratedAmperageChanged(newAmperageChannelValue, oldCalibratedValue)
                && isAmperageCalibrated(newAmperageChannelValue))
        );
    }

    /**
     * Same rule for delay-on: the earlier value is read under parameter number 1, and the
     * uncalibrated value is 300.
     */
    private static boolean isCalibratedDelayOnChanged(Map<Integer, Integer> channelsValues, int newDelayOnChannelValue) {
        int delayOnChannelNumber = getParamNumberDelayOn();
        Integer oldCalibratedValue = channelsValues.get(delayOnChannelNumber);

        if (oldCalibratedValue == null) {
            return false;
        }

        return ((isCalibratedDelayOnChanged(newDelayOnChannelValue, oldCalibratedValue))
                && isDelayOnCalibrated(newDelayOnChannelValue));
    }

    private static boolean isCalibratedAmperageChanged(int newTapAmperageValue, int oldTapAmperageValue) {
        return isCalibratedParamChanged(newTapAmperageValue, oldTapAmperageValue);
    }

    private static boolean isCalibratedDelayOnChanged(int newTapDelayOnValue, int oldTapDelayOnValue) {
        return isCalibratedParamChanged(newTapDelayOnValue, oldTapDelayOnValue);
    }

    /**
     * Passes the new value first and the old one second, with the 20 percent threshold, to
     * NumberHelper.isDifferenceMore.
     */
    private static boolean isCalibratedParamChanged(int newTapParamValue, int oldTapParamValue) {
        return NumberHelper.isDifferenceMore(newTapParamValue, oldTapParamValue, CALIBRATED_VALUE_DIFFERENCE_PERCENTAGE);
    }

    /**
     * Maps each channel to its visibility parameter; channels 6 and 7 share one. A channel with no
     * visibility parameter, or whose parameter is missing from the list, counts as visible.
     * Otherwise only the value 1 means visible, so 0 or 2 hides the channel.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> controllersParameters, int channelNumber) {
        ControllersParameter visibleParam = null;
        switch (channelNumber) {
            case CH_NUMB_OUT:
                visibleParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_TAP_VISIBILITY, controllersParameters);
                break;
            case CH_NUMB_LEAKAGE_WIRE:
                visibleParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_LEAKAGE_WIRE_VISIBILITY, controllersParameters);
                break;
            case CH_NUMB_LEAKAGE_RF:
                visibleParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_LEAKAGE_RF_VISIBILITY, controllersParameters);
                break;
            case CH_NUMB_COUNTER_SMALL_WORD:
            case CH_NUMB_COUNTER_BIG_WORD:
                visibleParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_COUNTER_VISIBILITY, controllersParameters);
                break;
        }
        return (visibleParam == null) || (visibleParam.getValue() == 1);
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Gives each stored command of this video and controller pair a title. Out stop, interstitial,
     * closing and opening commands take their type's own name. Every other command takes
     * commands[0], except OutClose and InInactive, which take commands[1] when at least two titles
     * are given. Example: ["Open","Closed"] gives OutClose "Closed", while ["Open"] alone gives it
     * "Open". commands must not be empty when such a command exists.
     */
    @Override
    public Map<String, String> getCommandTitles(String videoName, String controllerKey, ArrayList<String> commands, int videoChannelNumber) {
        //key - command key, value - title for user
        Map<String, String> commandsTitles = new HashMap<>();
        for (ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(videoName, controllerKey)) {
            if (command.getType() == ChannelCommandType.OutStop
                    || command.getType() == ChannelCommandType.OutInterstitial
                    || command.getType() == ChannelCommandType.OutClosing
                    || command.getType() == ChannelCommandType.OutOpening) {
                commandsTitles.put(command.getKey(), command.getType().getName());
                continue;
            }
            boolean commandForCloseChannel = (commands.size() > 1) &&
                    (command.getType() == ChannelCommandType.OutClose
                            || command.getType() == ChannelCommandType.InInactive);
            int index = commandForCloseChannel ? 1 : 0;
            commandsTitles.put(command.getKey(), commands.get(index));
        }
        return commandsTitles;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // Every command key any channel of this controller can take, five out keys followed by
        // three in keys, in that order.
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        commands.add(ChannelCommandType.OutOpen.toString());
        commands.add(ChannelCommandType.OutClose.toString());
        commands.add(ChannelCommandType.OutOpening.toString());
        commands.add(ChannelCommandType.OutClosing.toString());
        commands.add(ChannelCommandType.OutInterstitial.toString());

        commands.add(ChannelCommandType.InActive.toString());
        commands.add(ChannelCommandType.InInactive.toString());
        commands.add(ChannelCommandType.InValue.toString());

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    /**
     * A null channel gives an empty set. Leakage channels 1 and 2 take InActive and InInactive,
     * tap channels 3 and 4 take InValue, and out channel 0 takes only OutOpen and OutClose.
     * Channels 5 to 8 get no commands.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_LEAKAGE_WIRE ||
                channel.getNumber() == 2) {
            commands.add(ChannelCommandType.InActive.toString());
            commands.add(ChannelCommandType.InInactive.toString());
        } else if (channel.getNumber() == 3 ||
                channel.getNumber() == 4) {
            commands.add(ChannelCommandType.InValue.toString());
        } else if (channel.getNumber() == 0) {
            commands.add(ChannelCommandType.OutOpen.toString());
            commands.add(ChannelCommandType.OutClose.toString());
        }
        return commands;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        Set<String> commands = new HashSet<>();
        return commands;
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

    /**
     * The result is always {0}, whatever channels holds.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> controlChannels = new LinkedHashSet<>();

        controlChannels.add(CH_NUMB_OUT);

        return controlChannels;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        Set<Integer> controlParams = new HashSet<>();
        return controlParams;
    }

    /**
     * Parameter 0 is the only mask parameter in every mode; each mask method below checks against
     * this set and returns its empty or Integer.MIN_VALUE result for any other number.
     */
    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return Collections.singleton(PARAM_NUMB_RELAY_MODE_TYPE);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int model) {
        return new LinkedHashSet<>();
    }

    /**
     * Same mapping as getCommandsKeysOfChannel, but channel must not be null.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        // Neither controllerMode nor params affects the result.
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        if (channel.getNumber() == 0) {
            commands.add(ChannelCommandType.OutOpen.toString());
            commands.add(ChannelCommandType.OutClose.toString());
        } else if (channel.getNumber() == 3 ||
                channel.getNumber() == 4) {
            commands.add(ChannelCommandType.InValue.toString());
        } else if (channel.getNumber() == 1 ||
                channel.getNumber() == 2) {
            commands.add(ChannelCommandType.InActive.toString());
            commands.add(ChannelCommandType.InInactive.toString());
        }
        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        // Any parameter other than 0 gives an empty set; parameter 0 gets the auto and manual mask
        // commands.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramMaskNumber)) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (paramMaskNumber == PARAM_NUMB_RELAY_MODE_TYPE) {
            commands.add(ChannelCommandType.SetParamAuto.toString());
            commands.add(ChannelCommandType.SetParamManual.toString());
        }
        return commands;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        // Only parameter 0 has a title, the control string; every other number gets an empty
        // string.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }
        switch (paramNumber) {
            case PARAM_NUMB_RELAY_MODE_TYPE:
                return AppCore.getContext().getString(R.string.control);
            default:
                return "";
        }
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        commands.add(ChannelCommandType.SetParamAuto.toString());
        commands.add(ChannelCommandType.SetParamManual.toString());

        return commands;
    }

    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        // Scenario clauses can use only the out channel and the two leakage channels, in that
        // order.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_LEAKAGE_WIRE);
        channelsNumbers.add(CH_NUMB_LEAKAGE_RF);

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);
        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // Only InValue lets the user type a value; commandKey must not be null.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // Channels 0 to 4 are marked signed; tap progress, for example, is negative while closing.
        // Channels 5 to 8 have no entry.
        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<>();
        signedByChannelsNumbers.put(CH_NUMB_OUT, true);
        signedByChannelsNumbers.put(CH_NUMB_LEAKAGE_WIRE, true);
        signedByChannelsNumbers.put(CH_NUMB_LEAKAGE_RF, true);
        signedByChannelsNumbers.put(CH_NUMB_TIME_CURRENT_POSITION_TAP, true);
        signedByChannelsNumbers.put(CH_NUMB_AMPERAGE_TAP, true);

        return signedByChannelsNumbers;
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
        LinkedHashSet<String> states = new LinkedHashSet<>();
        return states;
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        return states;
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // The channel mode is ignored, since both channel kinds share mode 0.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Leakage channels report active and inactive, and counter channel 6 and tap channels 3
        // and 4 report a value. Out channel 0 reports its five positions, and channel 7 gets no
        // states.
        LinkedHashSet<String> states = new LinkedHashSet<>();
        switch (channelNumber) {
            case CH_NUMB_LEAKAGE_WIRE:
            case CH_NUMB_LEAKAGE_RF:
                states.add(ChannelState.InActive.getKey());
                states.add(ChannelState.InInactive.getKey());
                break;
            case CH_NUMB_COUNTER_SMALL_WORD:
                states.add(ChannelState.InValue.getKey());
                break;
            case CH_NUMB_AMPERAGE_TAP:
            case CH_NUMB_TIME_CURRENT_POSITION_TAP:
                states.add(ChannelState.InValue.getKey());
                break;
            case CH_NUMB_OUT:
                states.add(ChannelState.OutOpen.getKey());
                states.add(ChannelState.OutClose.getKey());
                states.add(ChannelState.OutOpening.toString());
                states.add(ChannelState.OutClosing.toString());
                states.add(ChannelState.OutInterstitial.toString());
        }
        return states;
    }

    @Override
    public Set<Byte> getModes() {
        // The two controller modes, manual 0 and auto 1.
        Set<Byte> modes = new HashSet<>();
        modes.add((byte) MODE_MANUAL);
        modes.add((byte) MODE_AUTO);
        return modes;
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        // Out channel 0 gets the out modes and in channels get the in modes, each the single value
        // 0; channels 5 and 8 get an empty set.
        if (Leakage100Helper.isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        }
        if (Leakage100Helper.isInChannel(channelNumber)) {
            return getInChannelsModes();
        }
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
        // Every branch gives 0, because the in and out mode constants are both 0; channel must not
        // be null.
        if (isInChannel(channel.getNumber())) {
            return getModeOfInChannel();
        }
        if (isOutChannel(channel.getNumber())) {
            return getModeOfOutChannel();
        }
        return 0;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) { return new LinkedHashSet<>(); }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // OutSetValue passes the given value through, and each position command maps to its fixed
        // value, for example OutClosing to 25. Any other key, including the in-channel keys, gives
        // Integer.MIN_VALUE. The channel number is not checked, and commandKey must not be null.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
            return VALUE_OPEN;
        } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
            return VALUE_CLOSE;
        } else if (commandKey.equals(ChannelCommandType.OutClosing.toString())) {
            return VALUE_CLOSING;
        } else if (commandKey.equals(ChannelCommandType.OutOpening.toString())) {
            return VALUE_OPENING;
        } else if (commandKey.equals(ChannelCommandType.OutInterstitial.toString())) {
            return VALUE_INTERSTITIAL;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Same mapping as getChannelValueByCommandKeyAndControllerValue, with the same
        // pass-through for OutSetValue and Integer.MIN_VALUE for unknown keys.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
            return VALUE_OPEN;
        } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
            return VALUE_CLOSE;
        } else if (commandKey.equals(ChannelCommandType.OutClosing.toString())) {
            return VALUE_CLOSING;
        } else if (commandKey.equals(ChannelCommandType.OutOpening.toString())) {
            return VALUE_OPENING;
        } else if (commandKey.equals(ChannelCommandType.OutInterstitial.toString())) {
            return VALUE_INTERSTITIAL;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        // Only parameter 0 has mask values: auto maps to 0x7FFF and manual to 0x8000; anything
        // else gives Integer.MIN_VALUE.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return Integer.MIN_VALUE;
        }

        if (commandKey.equals(ChannelCommandType.SetParamAuto.toString())) {
            return MASK_MODE_AUTO;
        } else if (commandKey.equals(ChannelCommandType.SetParamManual.toString())) {
            return MASK_MODE_MANUAL;
        } else {
            return Integer.MIN_VALUE;
        }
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
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter controllersParameter, String commandKey) {
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        // For the out channel, only an exact position gives a key, so 60 gives an empty string.
        // For in channels, 0 gives InInactive, a positive value gives InActive and a negative
        // value gives an empty string. Channels 5 and 8 always give an empty string.
        String title = "";
        if (Leakage100Helper.isOutChannel(channelNumber)) {
            switch (channelValue) {
                case VALUE_CLOSE:
                    title = ChannelCommandType.OutClose.toString();
                    break;
                case VALUE_CLOSING:
                    title = ChannelCommandType.OutClosing.toString();
                    break;
                case VALUE_INTERSTITIAL:
                    title = ChannelCommandType.OutInterstitial.toString();
                    break;
                case VALUE_OPEN:
                    title = ChannelCommandType.OutOpen.toString();
                    break;
                case VALUE_OPENING:
                    title = ChannelCommandType.OutOpening.toString();
                    break;
            }
        } else if (Leakage100Helper.isInChannel(channelNumber)) {
            if (channelValue == 0) {
                title = ChannelCommandType.InInactive.toString();
            } else if (channelValue > 0) {
                title = ChannelCommandType.InActive.toString();
            }
        }
        return title;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        // Matches exact mask values only, so a full parameter value such as 0x8005 gives an empty
        // string.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }

        switch (paramValue) {
            case MASK_MODE_AUTO:
                return ChannelCommandType.SetParamAuto.toString();
            case MASK_MODE_MANUAL:
                return ChannelCommandType.SetParamManual.toString();

            default:
                return "";
        }
    }

    @Override
    public String getParamMea(byte mode, int paramNumber) {
        return "";
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Copies the map in its iteration order, but channel 6's combined counter is replaced by
        // its two words, put under 6 and 7. Null keys are skipped, and the value under 6 must not
        // be null because it is unboxed. If the input also has key 7, whichever of the two is
        // iterated later decides the value stored under 7.
        Map<Integer, Integer> resultMap = new LinkedHashMap<>();

        for (Integer channelNumber : channelsValues.keySet()) {
            if (channelNumber == null) {
                continue;
            }

            if (channelNumber == CH_NUMB_COUNTER_SMALL_WORD) {
                int totalPower = channelsValues.get(CH_NUMB_COUNTER_SMALL_WORD);
                Map<Integer, Integer> channelsValuesAsValuesOfTwoChannels =
                        convertTotalPowerValueAsValuesOfTwoChannels
                                (totalPower, CH_NUMB_COUNTER_SMALL_WORD, CH_NUMB_COUNTER_BIG_WORD);
                resultMap.putAll(channelsValuesAsValuesOfTwoChannels);
                continue;
            }
            resultMap.put(channelNumber, channelsValues.get(channelNumber));
        }
        return resultMap;
    }

    // splits one counter value into the small and big words of two channels
    private static Map<Integer, Integer> convertTotalPowerValueAsValuesOfTwoChannels(int totalPower, int smallWordChannelNumber, int bigWordChannelNumber) {
        // Widened to long before ChannelsHelper takes the two words; a negative total is split
        // from its sign-extended long form.
        long value = totalPower;
        int smallWord = ChannelsHelper.getSmallWordOfValue(value);
        int bigWord = ChannelsHelper.getBigWordOfValue(value);
        Map<Integer, Integer> channelsValues = new HashMap<>();
        channelsValues.put(smallWordChannelNumber, smallWord);
        channelsValues.put(bigWordChannelNumber, bigWord);
        return channelsValues;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Received values go through the same word joining as model values shown in the UI.
        return convertChannelsValuesFromModelForUi(controllerMode, channelsValues);
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        // Only virtual channels have a single command, and it switches the current state: a value
        // of 0 offers OutOn and any other value offers OutOff. Every other channel gets an empty
        // string. channel must not be null.
        if (isVirtualChannel(channel.getNumber())) {
            int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
            if (channelValue == 0) {
                return ChannelCommandType.OutOn.toString();
            } else {
                return ChannelCommandType.OutOff.toString();
            }
        }
        return "";
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer>
                                                                       channelsValues,
                                                               Collection<ControllersParameter>
                                                                       params) {
        // For each changed channel, picks the speech-tag parameter for its new value and adds that
        // parameter's title if the parameter exists.
        ArrayList<String> strings = new ArrayList<>();
        for (Integer channelNumber : channelsValues.keySet()) {
            // Stays Integer.MIN_VALUE for the out value 50, for out values that are not positions,
            // and for channels other than 0 to 2, so nothing is added for them unless a parameter
            // uses that number.
            int paramNumber = Integer.MIN_VALUE;
            int channelValue = channelsValues.get(channelNumber);
            if (channelNumber == CH_NUMB_OUT) {
                if (channelValue == Leakage100Helper.VALUE_OPEN)
                    paramNumber = Leakage100Helper.PARAM_NUMB_OUT_SPEECH_TAG_OPEN;
                else if (channelValue == Leakage100Helper.VALUE_CLOSE)
                    paramNumber = Leakage100Helper.PARAM_NUMB_OUT_SPEECH_TAG_CLOSE;
                else if (channelValue == Leakage100Helper.VALUE_CLOSING)
                    paramNumber = Leakage100Helper.PARAM_NUMB_OUT_SPEECH_TAG_CLOSING;
                else if (channelValue == Leakage100Helper.VALUE_OPENING)
                    paramNumber = Leakage100Helper.PARAM_NUMB_OUT_SPEECH_TAG_OPENING;
            } else if (channelNumber == Leakage100Helper.CH_NUMB_LEAKAGE_WIRE) {
                // A leakage value of 0 selects the OFF tag and any other value, negative included,
                // selects the ON tag.
                paramNumber = channelsValues.get(channelNumber) == 0
                        ? Leakage100Helper.PARAM_NUMB_LEAKAGE_WIRE_SPEECH_TAG_OFF
                        : Leakage100Helper.PARAM_NUMB_LEAKAGE_WIRE_SPEECH_TAG_ON;
            } else if (channelNumber == Leakage100Helper.CH_NUMB_LEAKAGE_RF) {
                paramNumber = channelsValues.get(channelNumber) == 0
                        ? Leakage100Helper.PARAM_NUMB_LEAKAGE_RF_SPEECH_TAG_OFF
                        : Leakage100Helper.PARAM_NUMB_LEAKAGE_RF_SPEECH_TAG_ON;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, params);

            if (param != null) {
                strings.add(param.getTitle());
            }
        }
        return strings;
    }


    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        // In channels and virtual flag channels count as having only two values.
        return isInChannel(channelNumber) || VirtualChannelsHelper.isFlagByNumber(channelNumber);
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        // Collects universal keys of out channels, which means channel 0 only, whose type is
        // impulse. The trigger variant below takes the other out channels, so each out channel
        // lands in exactly one of the two sets.
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (Leakage100Helper.isOutChannel(channel.getNumber())) {
                if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                    commands.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
                }
            }
        }
        return commands;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (Leakage100Helper.isOutChannel(channel.getNumber())) {
                if (!ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                    commands.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
                }
            }
        }
        return commands;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        // Parameters pass through unchanged as a new map, so the caller's map is not shared.
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // When key 7 is reached and both words are present, channel 6 gets the combined counter
        // and channel 7 keeps its raw word. If either word is missing, key 7 is dropped and key 6
        // stays raw. Because key 6 is also copied raw when it is reached, the combined value
        // survives only if key 6 is iterated before key 7. Null keys are skipped.
        LinkedHashMap<Integer, Integer> fixedChannelsValues = new LinkedHashMap<>();
        for (Integer channelNumber : channelsValues.keySet()) {
            if (channelNumber == null) {
                continue;
            }

            if (channelNumber == CH_NUMB_COUNTER_BIG_WORD) {
                if ((channelsValues.get(CH_NUMB_COUNTER_SMALL_WORD) != null) && (channelsValues.get(CH_NUMB_COUNTER_BIG_WORD) != null)) {
                    int totalPower = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(CH_NUMB_COUNTER_SMALL_WORD), channelsValues.get(CH_NUMB_COUNTER_BIG_WORD), false);
                    fixedChannelsValues.put(CH_NUMB_COUNTER_SMALL_WORD, totalPower);
                    fixedChannelsValues.put(channelNumber, channelsValues.get(channelNumber));
                }

                continue;
            }
            fixedChannelsValues.put(channelNumber, channelsValues.get(channelNumber));
        }
        return fixedChannelsValues;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Same splitting as convertChannelsValuesForSending: channel 6's combined counter becomes
        // two words under 6 and 7, and other keys are copied as they are.
        LinkedHashMap<Integer, Integer> resultMap = new LinkedHashMap<>();
        for (Integer channelNumber : channelsValues.keySet()) {
            if (channelNumber == null) {
                continue;
            }

            if (channelNumber == CH_NUMB_COUNTER_SMALL_WORD) {
                int totalPower = channelsValues.get(CH_NUMB_COUNTER_SMALL_WORD);
                Map<Integer, Integer> channelsValuesAsValuesOfTwoChannels =
                        convertTotalPowerValueAsValuesOfTwoChannels
                                (totalPower, CH_NUMB_COUNTER_SMALL_WORD, CH_NUMB_COUNTER_BIG_WORD);
                resultMap.putAll(channelsValuesAsValuesOfTwoChannels);
                continue;
            }
            resultMap.put(channelNumber, channelsValues.get(channelNumber));
        }
        return resultMap;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // No help text is given for any channel or for the clock.
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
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
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int channelTypeId, boolean isTypeForChain) {

    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return convertChannelValueFromModelToUi(channelNumber, channelValue);
    }

    /**
     * The out channel shows a command name and leakage channels show leakage or no-leakage text.
     * Counter 6 is formatted with divisor 1000 and 3 decimals, and tap channels 3 and 4 with
     * divisor 1 and no decimals. Channels 5, 7 and 8 give an empty string.
     */
    private String convertChannelValueFromModelToUi(int channelNumber, int value) {
        String strValue = "";
        switch (channelNumber) {
            case CH_NUMB_OUT:
                return getTitleOfOutChannelState(value);
            case CH_NUMB_LEAKAGE_WIRE:
            case CH_NUMB_LEAKAGE_RF:
                return getTitleOfInChannelState(value);
            case CH_NUMB_COUNTER_SMALL_WORD:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1000.0F, 3);
            case CH_NUMB_TIME_CURRENT_POSITION_TAP:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1, 0);
            case CH_NUMB_AMPERAGE_TAP:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1, 0);
            default:
        }
        return strValue;
    }

    /**
     * Maps an exact position to its command type's display name through the key lookup; returns an
     * empty string when the lookup yields no type.
     */
    private String getTitleOfOutChannelState(int value) {
        String commandKey = "";
        if (value == VALUE_CLOSE) {
            commandKey = ChannelCommandType.OutClose.toString();
        } else if (value == VALUE_CLOSING) {
            commandKey = ChannelCommandType.OutClosing.toString();
        } else if (value == VALUE_INTERSTITIAL) {
            commandKey = ChannelCommandType.OutInterstitial.toString();
        } else if (value == VALUE_OPEN) {
            commandKey = ChannelCommandType.OutOpen.toString();
        } else if (value == VALUE_OPENING) {
            commandKey = ChannelCommandType.OutOpening.toString();
        }
        ChannelCommandType command = ChannelCommandType.getTypeByKey(commandKey);
        return (command != null) ? command.getName() : "";
    }

    /**
     * Any positive value means leakage, while 0 and negative values mean no leakage.
     */
    private String getTitleOfInChannelState(int value) {
        if (value > 0) {
            return AppCore.getContext().getResources().getString(R.string.state_leakage);
        } else {
            return AppCore.getContext().getResources().getString(R.string.state_no_leakage);
        }
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        // Every parameter is converted with a scale of 1, whatever its number or mode; the reverse
        // method below uses the same scale.
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber) {
        // Only the out and leakage channels change in steps; every other channel, including the
        // counter and tap readings, counts as smooth.
        return channelNumber != CH_NUMB_OUT
                && channelNumber != CH_NUMB_LEAKAGE_WIRE
                && channelNumber != CH_NUMB_LEAKAGE_RF;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // The same value, -128, for every channel, so no channel is linked to a sensor index.
        return -128;
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // Every numbered channel except virtual channel 8 takes part in statistics;
        // firmwareVersion is ignored.
        ArrayList<Integer> channelsNumbers = new ArrayList<>();
        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_LEAKAGE_WIRE);
        channelsNumbers.add(CH_NUMB_LEAKAGE_RF);
        channelsNumbers.add(CH_NUMB_TIME_CURRENT_POSITION_TAP);
        channelsNumbers.add(CH_NUMB_AMPERAGE_TAP);
        channelsNumbers.add(CH_NUMB_BUTTON);
        channelsNumbers.add(CH_NUMB_COUNTER_SMALL_WORD);
        channelsNumbers.add(CH_NUMB_COUNTER_BIG_WORD);

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        ArrayList<Integer> channelsNumbers = getChannelsNumbersOfStatistics(firmwareVersion);
        return new LinkedHashSet<>(channelsNumbers);
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        // Parameter 0 is the only parameter recorded in statistics, whatever the firmware or mode.
        ArrayList<Integer> paramsNumbers = new ArrayList<>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        // Always returns exactly one entry, for channel 0. A missing value leaves its state title
        // empty, and a missing channel leaves its name empty.
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUis = new ArrayList<>();

        Integer stateValue = channelsValues.get(CH_NUMB_OUT);
        String stateTitle = stateValue == null ? "" : getTitleOfOutChannelStateForStatistics(stateValue);
        Channel channel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_OUT);
        String channelName = (channel == null) ? "" : channel.getName();
        statisticsEntityDataUis.add(new StatisticsEntityDataUi
                (channelName, stateTitle, "", CH_NUMB_OUT));
        return statisticsEntityDataUis;
    }

    /**
     * Position values map to state titles; any other value is shown as the raw number, so 60 gives
     * "60".
     */
    private String getTitleOfOutChannelStateForStatistics(int value) {
        if (value == VALUE_CLOSE) {
            return ChannelState.OutClose.getTitle();
        } else if (value == VALUE_CLOSING) {
            return ChannelState.OutClosing.getTitle();
        } else if (value == VALUE_INTERSTITIAL) {
            return ChannelState.OutInterstitial.getTitle();
        } else if (value == VALUE_OPEN) {
            return ChannelState.OutOpen.getTitle();
        } else if (value == VALUE_OPENING) {
            return ChannelState.OutOpening.getTitle();
        }
        return String.valueOf(value);
    }

    /**
     * Reports in channels only. Channel 7 is skipped because its value is folded into channel 6. A
     * channel missing from channels is named by the generic title plus its number.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUis = new ArrayList<>();
        // Walks the array's keys in its own order and keeps in channels other than 7; channel 5
        // and channel 8 are left out as well.
        for (int i = 0; i < channelsValues.size(); i++) {
            int channelNumber = channelsValues.keyAt(i);

            if (isInChannel(channelNumber) && channelNumber != CH_NUMB_COUNTER_BIG_WORD) {
                int channelValue;
                // SparseIntArray.get returns 0 for a missing key, so an absent word counts as 0 in
                // the combined counter.
                if (channelNumber == CH_NUMB_COUNTER_SMALL_WORD) {
                    Integer smallWordValue = channelsValues.get(CH_NUMB_COUNTER_SMALL_WORD);
                    Integer bigWordValue = channelsValues.get(CH_NUMB_COUNTER_BIG_WORD);
                    channelValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWordValue, bigWordValue, false);
                } else {
                    channelValue = channelsValues.get(channelNumber);
                }

                // Channel 3 is formatted here with divisor 10 and one decimal and paired with the
                // seconds unit, unlike the general UI conversion, which uses divisor 1.
                String stateTitle = (channelNumber == CH_NUMB_TIME_CURRENT_POSITION_TAP)
                        ? ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 10, 1)
                        : convertChannelValueFromModelToUi(channelNumber, channelValue);
                Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
                // A channel missing from channels is named by the generic title and its number,
                // for example the generic title followed by " 4".
                String channelName = (channel == null) ? AppCore.getContext().getString(R.string.controllers_channel) + " " + channelNumber : channel.getName();
                String mea = getMeaByChannelNumber(channelNumber);
                statisticsEntityDataUis.add(new StatisticsEntityDataUi(channelName,
                        stateTitle, mea, channelNumber));
            }
        }
        return statisticsEntityDataUis;
    }

    /**
     * Units for the counter, amperage and position-time channels; every other channel has none.
     */
    private String getMeaByChannelNumber(int channelNumber) {
        switch (channelNumber) {
            case CH_NUMB_COUNTER_SMALL_WORD:
                return AppCore.getContext().getString(R.string.mea_volume_meter_cube);
            case CH_NUMB_AMPERAGE_TAP:
                return AppCore.getContext().getString(R.string.mea_milli_amper);
            case CH_NUMB_TIME_CURRENT_POSITION_TAP:
                return AppCore.getContext().getString(R.string.sec);
            default:
                return "";
        }
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        // No parameter selects a display mode for this controller.
        return null;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Every channel, analog ones included, is parsed as a discrete value.
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        // Turns the two exact mask values into command names; any other value, or any parameter
        // other than 0, gives an empty string.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }

        if (paramMaskValue == MASK_MODE_AUTO) {
            return ChannelCommandType.SetParamAuto.getName();
        } else if (paramMaskValue == MASK_MODE_MANUAL) {
            return ChannelCommandType.SetParamManual.getName();
        } else {
            return "";
        }
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        // Reverses convertParamMaskValueFromModelToUi by matching the display names exactly. Any
        // other text, or a parameter other than 0, gives Integer.MIN_VALUE, and paramMaskValue
        // must not be null.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return Integer.MIN_VALUE;
        }

        if (paramMaskValue.equals(ChannelCommandType.SetParamAuto.getName())) {
            return MASK_MODE_AUTO;
        } else if (paramMaskValue.equals(ChannelCommandType.SetParamManual.getName())) {
            return MASK_MODE_MANUAL;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        // Only the auto command on parameter 0 is applied with AND, which matches its mask
        // clearing bit 15.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return false;
        }
        return commandKey.equals(ChannelCommandType.SetParamAuto.toString());
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return true;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Only the out channel keeps a daily average.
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
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }


    private byte getModeOfInChannel() {
        return MODE_CH_IN;
    }

    private byte getModeOfOutChannel() {
        return MODE_CH_OUT;
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        // A new empty list on each call; it is also called once while the port helper field is
        // built.
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    /**
     * The parameters collection supplies the new calibration values, and the map supplies the
     * earlier values keyed by parameter number, delay-on 1 and amperage 2. A text is built only
     * when one of the two changes counts as calibrated; otherwise the result is an empty string.
     */
    @Override
    public String getTextForNotifyUserParamsChangedIfNecessary(Collection<ControllersParameter> params,
                                                               Map<Integer, Integer> paramsNewValues,
                                                               Collection<Channel> channels) {
        return isCalibratedParamsChanged(params, paramsNewValues)
                ? getTextForDialogCalibratedParamsChanged(params, paramsNewValues, channels)
                : "";
    }

    private boolean isCalibratedParamsChanged(Collection<ControllersParameter> parameters,
                                              Map<Integer, Integer> channelsValues) {
        // A change in either value is enough; amperage is checked first, and delay-on only when
        // amperage shows no change.
        return ((isCalibratedAmperageChanged(parameters, channelsValues))
                || (isCalibratedDelayOnChanged(parameters, channelsValues))
        );
    }

    private boolean isCalibratedAmperageChanged(Collection<ControllersParameter> parameters,
                                                Map<Integer, Integer> channelsValues) {
        int newTapAmperageValue = getParamAmperageValue(parameters);
        // A missing amperage parameter gives -1, which stops the check before the map is read.
        return (newTapAmperageValue != VALUE_STATE_UNDEFINED)
                && ((isCalibratedAmperageChanged(channelsValues, newTapAmperageValue)));
    }

    private int getParamAmperageValue(Collection<ControllersParameter> parameters) {
        ControllersParameter controllersParameter = ControllersParametersHelper.
                getParamByNumber(getParamNumberAmperage(), parameters);
        if (controllersParameter == null) {
            return VALUE_STATE_UNDEFINED;
        }
        return controllersParameter.getValue();
    }

    private boolean isCalibratedDelayOnChanged(Collection<ControllersParameter> parameters,
                                               Map<Integer, Integer> channelsValues) {
        int newTapDelayOnValue = getParamDelayOnValue(parameters);
        // Same short-circuit for delay-on: without the parameter, the result is false.
        return (newTapDelayOnValue != VALUE_STATE_UNDEFINED)
                && ((isCalibratedDelayOnChanged(channelsValues, newTapDelayOnValue)));
    }

    private int getParamDelayOnValue(Collection<ControllersParameter> parameters) {
        ControllersParameter controllersParameter = ControllersParametersHelper.
                getParamByNumber(getParamNumberDelayOn(), parameters);
        if (controllersParameter == null) {
            return VALUE_STATE_UNDEFINED;
        }
        return controllersParameter.getValue();
    }

    private String getTextForDialogCalibratedParamsChanged
            (Collection<ControllersParameter> parameters,
             Map<Integer, Integer> channelsValues,
             Collection<Channel> channels) {
        // Fills the dialog text with five values in this order: the tap name, old and new
        // delay-on, then old and new amperage.
        String tapName = getNameOfTapChannel(channels);
        Integer oldDelayOn = channelsValues.get(getParamNumberDelayOn());
        // An earlier value that is missing from the map shows as an empty string. Delay-on is
        // formatted with divisor 10 and one decimal, and amperage with divisor 1 and no decimals.
        String oldDelayOnStr = oldDelayOn == null
                ? "" : ChannelsHelper.convertChannelValueToStringForAnalogChannel(oldDelayOn, 10, 1);
        Integer oldAmperage = channelsValues.get(getParamNumberAmperage());
        String oldAmperageStr = oldAmperage == null
                ? "" : ChannelsHelper.convertChannelValueToStringForAnalogChannel(oldAmperage, 1, 0);
        int newAmperage = getParamAmperageValue(parameters);
        // New values come from the parameters collection; a missing parameter is formatted as -1.
        String newDelayOnStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(getParamDelayOnValue(parameters), 10, 1);
        String newAmperageStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(newAmperage, 1, 0);
        return AppCore.getContext().
                getString(R.string.calibrated_params_of_taps_changed_dialog_text, tapName,
                        oldDelayOnStr, newDelayOnStr, oldAmperageStr,
                        newAmperageStr);
    }

    private static String getNameOfTapChannel(Collection<Channel> channels) {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_OUT);
        // If channel 0 is not in the collection, the generic tap title followed by " 1" stands in
        // for its name.
        return (channel == null) ? AppCore.getContext().getString(R.string.controllers_channel_tap) + " " + "1"
                : channel.getName();
    }

    /**
     * Both number getters return fixed parameter numbers; the calibration checks and the dialog
     * read delay-on and amperage through them.
     */
    private static int getParamNumberAmperage() {
        return PARAM_NUMB_OUT_AMPERAGE;
    }

    private static int getParamNumberDelayOn() {
        return PARAM_NUMB_OUT_DELAY_ON;
    }

    //new param isn't not calibrated value
    private static boolean isAmperageCalibrated(int newValue) {
        return newValue != AMPERAGE_TAP_NOT_CALIBRATED;
    }

    //new param isn't not calibrated value
    private static boolean isDelayOnCalibrated(int newValue) {
        return newValue != DELAY_ON_TAP_NOT_CALIBRATED;
    }

    public static boolean isInChannel(int channelNumber) {
        // In channels are 1, 2, 3, 4, 6 and 7; button channel 5 and virtual channel 8 are neither
        // in nor out channels.
        return channelNumber == CH_NUMB_LEAKAGE_WIRE || channelNumber == CH_NUMB_LEAKAGE_RF
                || channelNumber == CH_NUMB_TIME_CURRENT_POSITION_TAP
                || channelNumber == CH_NUMB_AMPERAGE_TAP
                || channelNumber == CH_NUMB_COUNTER_SMALL_WORD
                || channelNumber == CH_NUMB_COUNTER_BIG_WORD;
    }

    public static boolean isOutChannel(int channelNumber) {
        return channelNumber == CH_NUMB_OUT;
    }

    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        // For channel 6 or 7, returns the combined counter, with missing words read as 0, so both
        // channel numbers give the same value. Every other channel returns its own value, or
        // ChannelsHelper.VALUE_UNDEFINED when it is absent.
        if (channelNumber == CH_NUMB_COUNTER_SMALL_WORD || channelNumber == CH_NUMB_COUNTER_BIG_WORD) {
            Integer smallWordValue = responseChannelsValues.get(CH_NUMB_COUNTER_SMALL_WORD, 0);
            Integer bigWordValue = responseChannelsValues.get(CH_NUMB_COUNTER_BIG_WORD, 0);
            int newChannelValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWordValue, bigWordValue, false);
            return newChannelValue;
        }
        else {
            return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
        }
    }


}
