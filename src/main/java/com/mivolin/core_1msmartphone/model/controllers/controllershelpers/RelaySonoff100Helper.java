/*
 * Describes one relay controller type to the rest of the app: which channels, parameters,
 * commands, states and modes it offers, and how values move between the device model, the UI,
 * speech tags and statistics. Almost every method first reduces a mode parameter value to a mode
 * code with getModeCode and then branches on it: relay (0), motion, door and watering (1 to 3), or
 * the sensor codes 10 to 15 that getModes lists, with isModeWithSensor making the sensor decision
 * in most places. Channel numbers are reused between modes, so channels 2 to 4 are relay inputs in
 * one mode and sensor readings in another. One shared instance, created lazily by getInstance,
 * owns an energy monitor helper, a port helper and a statistics helper that other code reaches
 * through getters. Auto or manual handling is read from the flags of the mode parameter and set
 * through the mask values 32767 and 32768 on parameter 0.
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
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.HexHelper;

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
 * Keeps no per-device state: its only instance fields are the three helpers set in the
 * constructor, so every answer depends on the arguments passed in, most often a raw mode parameter
 * value, a channel number or a parameter list.
 */
public class RelaySonoff100Helper extends ControllerHelperBase
{
    private static final String TAG = "1m_c" + RelaySonoff100Helper.class.getSimpleName();

    private final String TAG_LOG = "c" + RelaySonoff100Helper.class.getSimpleName() + " ";
    /**
     * The single shared instance, created on first use; it is read and written only inside the
     * synchronized getInstance.
     */
    private static RelaySonoff100Helper instance = null;
    /**
     * Built once in the constructor with channels 5 to 9 and parameters 9 and 10;
     * getParamOfVisibility hands energy channels to it, and the relay scenario channel list asks
     * it whether the energy monitor is in use.
     */
    private EnergyMonitorHelper mEnergyMonitorHelper;

    /**
     * Port assignment helper for parameter 11, built by initPortHelper from the port list that
     * getPorts returns.
     */
    private PortHelper mPortHelper;

    /**
     * Statistics helper bound to parameter 12; getStatisticHelper returns this same object on
     * every call.
     */
    private StatisticHelper mStatisticHelper;

    // the value of the mode parameter and types sensors

    public static final byte MODE_PARAM_VALUE = 0;

    // mode relay

    public static final int MODE_RELAY = 0;

    // modes regulators

    public static final int MODE_MOTION = 1;
    /**
     * Motion, door and watering share codes 1 to 3 and mostly share one behaviour: a discrete
     * output on channel 0 and a single discrete input on channel 2.
     */
    public static final int MODE_DOOR = 2;
    public static final int MODE_WATERING = 3;

    // modes sensors

    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    /**
     * Insertion order matters more than code order here: getSensors and
     * getModeTitleForStatisticsOfSensors both walk the values in this order, so the entry with
     * code 1 sits at index 0 and the one with code 0 at index 1. Reordering these lines changes
     * which title a sensor index selects.
     */
    static
    {
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2301_DHT21_TITLE, (byte) 1);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DHT11_TITLE, (byte) 0);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2302_DHT22_TITLE, (byte) 2);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte) 3);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE, (byte) 4);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SONOFF_SI7021_TITLE, (byte) 5);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE, (byte) 6);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BH1750_TITLE, (byte) 7);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BME280_TITLE, (byte) 8);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_MHZ19_TITLE, (byte) 9);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DSM501_TITLE, (byte) 10);
    }

    /**
     * Relay-mode defaults used at positions 5 to 8 of DEFAULT_VALUES_OF_PARAMS_MODE_RELAY: the
     * input links and the second input's type default to 0, while the board button's type defaults
     * to 1.
     */
    private static final int DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE = 0;
    private static final int DEFAULT_VALUE_IN_CHANNEL_TYPE_RELAY_MODE = 0;
    private static final int DEFAULT_VALUE_IN_BUTTON_LINK_RELAY_MODE = 1;

    /**
     * Defaults shared by the per-mode lists below; the deviation, comfort and state values fill
     * positions 5 to 8 of the sensor list, and the delay values fill positions 2 and 3 of the
     * motion, door and watering lists.
     */
    private static final int DEFAULT_VALUE_OUT_TYPE = 1;
    private static final int DEFAULT_VALUE_TEMP_HUM_DEVIATION = 20;
    private static final int DEFAULT_VALUE_TEMP_HUM_COMFORT = 220;
    private static final int DEFAULT_VALUE_TEMP_HUM_STATE = 240;
    private static final int DEFAULT_VALUE_DOOR_DELAY = 200;
    private static final int DEFAULT_VALUE_WATERING_DELAY_ON = 18000;
    private static final int DEFAULT_VALUE_WATERING_DELAY_OFF = 18000;
    private static final int DEFAULT_VALUE_MOTION_DELAY = 200;
    private static final int DEFAULT_VALUE_DELAY_ON = 0;
    private static final int DEFAULT_VALUE_DELAY_OFF = 0;
    private static final int DEFAULT_VALUE_INIT_VALUE = 0;

    /**
     * Default bounds that pair with the parameter numbers PARAM_NUMB_TEMP_HUM_MIN_VALUE (-31) and
     * PARAM_NUMB_TEMP_HUM_MAX_VALUE (-32).
     */
    public static final int DEFAULT_VALUE_TEMP_HUM_MIN_VALUE = 0;
    public static final int DEFAULT_VALUE_TEMP_HUM_MAX_VALUE = 1000;

    // default values of the parameters 0..8
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_RELAY = new ArrayList<>(Arrays.asList(
            MODE_RELAY, // [0] mode
            DEFAULT_VALUE_OUT_TYPE, // [1] out type
            DEFAULT_VALUE_DELAY_ON, // [2] out delay on
            DEFAULT_VALUE_DELAY_OFF, // [3] out delay off
            DEFAULT_VALUE_INIT_VALUE, // [4] out init value
            DEFAULT_VALUE_IN_BUTTON_LINK_RELAY_MODE, // [5] in1 (button on board) input type
            DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE, // [6] in1 (button on board) linked to out1 (relay1)
            DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE, // [7] in2 (in2) linked to out1 (relay1)
            DEFAULT_VALUE_IN_CHANNEL_TYPE_RELAY_MODE)); // [8] in2 (in2) input type

    /**
     * Position 0 holds the literal 12, one of the sensor mode codes getModes lists, rather than a
     * named constant. As in every list here there are nine entries and each index equals a
     * parameter number, but positions 5 to 8 hold thresholds and a state where the relay list
     * holds input settings.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_TEMP_HUM = new ArrayList<>(Arrays.asList(
            12, // [0] mode
            DEFAULT_VALUE_OUT_TYPE, // [1] out type
            DEFAULT_VALUE_DELAY_ON, // [2] out delay on
            DEFAULT_VALUE_DELAY_OFF, // [3] out delay off
            DEFAULT_VALUE_INIT_VALUE, // [4] out init value
            DEFAULT_VALUE_TEMP_HUM_DEVIATION, // [5] deviation plus
            DEFAULT_VALUE_TEMP_HUM_DEVIATION, // [6] deviation minus
            DEFAULT_VALUE_TEMP_HUM_COMFORT, // [7] comfort (temperature or humidity)
            DEFAULT_VALUE_TEMP_HUM_STATE)); // [8] state

    /**
     * Differs from the door list only in the mode code at position 0; both use a delay-on default
     * of 200 at position 2 and 0 for every later position.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_MOTION = new ArrayList<>(Arrays.asList(
            MODE_MOTION, // [0] mode
            DEFAULT_VALUE_OUT_TYPE, // [1] out type
            DEFAULT_VALUE_MOTION_DELAY, // [2] out delay on
            DEFAULT_VALUE_INIT_VALUE, // [3] out delay off
            DEFAULT_VALUE_INIT_VALUE, // [4] out init value
            DEFAULT_VALUE_INIT_VALUE, // [5] deviation plus
            DEFAULT_VALUE_INIT_VALUE, // [6] deviation minus
            DEFAULT_VALUE_INIT_VALUE, // [7] comfort (temperature or humidity)
            DEFAULT_VALUE_INIT_VALUE)); // [8] state

    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_DOOR = new ArrayList<>(Arrays.asList(
            MODE_DOOR, // [0] mode
            DEFAULT_VALUE_OUT_TYPE, // [1] out type
            DEFAULT_VALUE_DOOR_DELAY, // [2] out delay on
            DEFAULT_VALUE_INIT_VALUE, // [3] out delay off
            DEFAULT_VALUE_INIT_VALUE, // [4] out init value
            DEFAULT_VALUE_INIT_VALUE, // [5] deviation plus
            DEFAULT_VALUE_INIT_VALUE, // [6] deviation minus
            DEFAULT_VALUE_INIT_VALUE, // [7] comfort (temperature or humidity)
            DEFAULT_VALUE_INIT_VALUE)); // [8] state

    /**
     * The only default list with non-zero values at both delay positions 2 and 3; positions 4 to 8
     * are all 0.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_WATERING = new ArrayList<>(Arrays.asList(
            MODE_WATERING, // [0] mode
            DEFAULT_VALUE_OUT_TYPE, // [1] out type
            DEFAULT_VALUE_WATERING_DELAY_ON, // [2] out delay on
            DEFAULT_VALUE_WATERING_DELAY_OFF, // [3] out delay off
            DEFAULT_VALUE_INIT_VALUE, // [4] out init value
            DEFAULT_VALUE_INIT_VALUE, // [5] deviation plus
            DEFAULT_VALUE_INIT_VALUE, // [6] deviation minus
            DEFAULT_VALUE_INIT_VALUE, // [7] comfort (temperature or humidity)
            DEFAULT_VALUE_INIT_VALUE)); // [8] state

    /**
     * Numbers 0 to 12 are positions in the device's own parameter list and match the indexes of
     * the default lists above; the negative numbers below form a separate range that never
     * collides with them.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_OUT_TYPE = 1;
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4;
    public static final int PARAM_NUMB_LEVEL_DEVIATION_PLUS = 5;
    public static final int PARAM_NUMB_LEVEL_DEVIATION_MINUS = 6;
    public static final int PARAM_NUMB_STATE = 8;

    public static final int PARAM_NUMB_COMFORT = 7;

    /**
     * Positions 11 and 12 come right after the energy monitor's two init words at 9 and 10.
     */
    private static final int PARAM_NUMB_PORTS1 = 11;
    private static final int PARAM_NUMB_STATISTICS = 12;

    public static final int PARAM_NUMB_IN1_VISIBILITY = -10;

    /**
     * Shares number 5 with PARAM_NUMB_IN2_TYPE and PARAM_NUMB_LEVEL_DEVIATION_PLUS: in relay mode
     * position 5 is an input type, in sensor modes it is the plus deviation, so only the current
     * mode tells which meaning applies.
     */
    public static final int PARAM_NUMB_IN_BUTTON_TYPE = 5;

    public static final int PARAM_NUMB_IN2_VISIBILITY = -15;
    public static final int PARAM_NUMB_IN2_CHANNEL_NAME = -16;
    public static final int PARAM_NUMB_IN2_TYPE = 5;

    public static final int PARAM_NUMB_OUT_VISIBILITY = -8;
    public static final int PARAM_NUMB_IN_BUTTON_VISIBILITY = -9;

    /**
     * Numbers 6 and 7 coincide with PARAM_NUMB_LEVEL_DEVIATION_MINUS and PARAM_NUMB_COMFORT; the
     * relay default list stores input links at these two positions.
     */
    public static final int PARAM_NUMB_IN_TYPE = 6;
    public static final int PARAM_NUMB_IN_LINK = 7;
    public static final int PARAM_NUMB_SENSOR3_NAME = -17;

    /**
     * Speech-tag parameters come in on/off pairs; the getSpeechTagsForNewValueOf* methods pick the
     * off number when the new channel value is 0 and the on number otherwise, then return that
     * parameter's title.
     */
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104;

    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;

    public static final int PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF = -106;

    public static final int PARAM_NUMB_IN_DOOR_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_IN_DOOR_SPEECH_TAG_OFF = -108;

    public static final int PARAM_NUMB_IN_WATERING_SPEECH_TAG_ON = -109;
    public static final int PARAM_NUMB_IN_WATERING_SPEECH_TAG_OFF = -110;

    /**
     * Handed to EnergyMonitorHelper in the order power, voltage, amperage, total, which is not the
     * numeric order of these constants (-111, -113, -112, -114).
     */
    private static final int PARAM_NUMB_POWER_SPEECH_TAG_VALUE = -111;
    private static final int PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE = -112;
    private static final int PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE = -113;
    private static final int PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE = -114;

    /**
     * Visibility parameters for the energy channels; isChannelVisible reaches them through
     * mEnergyMonitorHelper.getParamOfVisibility rather than the switch in getParamOfVisibility.
     */
    private static final int PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY = -11;
    private static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY = -12;
    private static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY = -13;
    private static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY = -14;

    public static final int PARAM_NUMB_IN_CHANNEL_NAME = -3;
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;

    public static final int PARAM_NUMB_IN_CUR_CONSUMPTION_NAME_MODE_COUNTER = -7;
    public static final int PARAM_NUMB_IN_TOTAL_NAME_MODE_COUNTER = -6;

    public static final int PARAM_NUMB_UNIT_LABEL_MODE_COUNTER = -4;

    public static final int PARAM_NUMB_UNIT_CUR_CONSUMPTION_LABEL_MODE_COUNTER = -5;

    public static final int PARAM_NUMB_TEMP_HUM_MIN_VALUE = -31;
    public static final int PARAM_NUMB_TEMP_HUM_MAX_VALUE = -32;

    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2;

    /**
     * Base channel numbers: 0 is the single output every mode exposes, 1 is the channel for
     * user-set values (it always gets the InValue command), and 2 and 3 are the relay-mode inputs.
     */
    public static final int CH_NUMB_OUT = 0;
    public static final int CH_NUMB_IN_BUTTON = 1;
    public static final int CH_NUMB_IN = 2;
    public static final int CH_NUMB_IN2 = 3;

    /**
     * Aliases that reuse numbers 1 to 4, so a channel number alone does not tell its role; callers
     * check the mode before reading channels 2, 3 or 4.
     */
    public static final int CH_NUMB_IN_TEMP_HUM_BUTTON = CH_NUMB_IN_BUTTON;
    public static final int CH_NUMB_IN_COUNTER_TOTAL_SMALL_WORD = CH_NUMB_IN;
    public static final int CH_NUMB_IN_COUNTER_TOTAL_BIG_WORD = CH_NUMB_IN2;
    /**
     * Counter current and the third sensor both use channel 4.
     */
    public static final int CH_NUMB_IN_COUNTER_CURRENT = 4;

    public static final int CH_NUMB_IN_SENSOR1 = CH_NUMB_IN;
    public static final int CH_NUMB_IN_SENSOR2 = CH_NUMB_IN2;
    public static final int CH_NUMB_IN_SENSOR3 = CH_NUMB_IN_COUNTER_CURRENT;

    /**
     * Energy monitor channels 5 to 9; the total is split into a small word on 8 and a big word on
     * 9 that getChannelValueBySmallAndBigWordsIfNecessary joins into one value.
     */
    public static final int CH_NUMB_ENERGY_MONITOR_POWER = 5;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE = 6;
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE = 7;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD = 8;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD = 9;
    /**
     * These two are parameter numbers, not channels: the energy total's init value also spans two
     * words, stored at positions 9 and 10 of the parameter list.
     */
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD = 9;
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD = 10;

    /**
     * Returned by getNumberOfComplexVirtualChannel; 10 is one above the highest energy channel, 9.
     */
    public static final int CH_NUMB_VIRTUAL = 10;

    /**
     * isAutoHandlingFlag treats bit 15 equal to 0 as auto handling and equal to 1 as manual.
     */
    public static final int BIT_NUMBER_OF_AUTO_HANDLING = 15;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE = 0;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE = 1;

    /**
     * Channel modes returned by getAllChannelModes and getChannelMode; output and input modes
     * reuse the byte values 0 and 1, so the channel's kind must be known before a mode byte can be
     * read.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    public static final byte MODE_CH_IN_UNLINKED = 0;
    public static final byte MODE_CH_IN_LINKED_TO_OUT = 1;

    public static final byte MODE_CH_IN_VALUE = 0;

    /**
     * 32767 has bits 0 to 14 set and 32768 has only bit 15 set, the bit
     * BIT_NUMBER_OF_AUTO_HANDLING names; ANDing with the first clears that bit, which
     * BIT_VALUE_OF_AUTO_HANDLING_TRUE reads as auto. isParamMaskAnd reports an AND mask only for
     * the auto command.
     */
    private static final int MASK_MODE_AUTO = 32767;
    private static final int MASK_MODE_MANUAL = 32768;

    /**
     * Private so getInstance is the only way to obtain an object. initPortHelper calls getPorts,
     * which builds a fresh list and reads no fields, so it gives the full list even before
     * construction has finished.
     */
    private RelaySonoff100Helper()
    {
        initEnergyMonitoHelper();
        initPortHelper();

        mStatisticHelper=new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    private void initEnergyMonitoHelper()
    {
        // Arguments are grouped as channel numbers, init-value parameter numbers, visibility
        // parameter numbers and speech-tag parameter numbers, in that order; swapping two of them
        // would make the helper read the wrong channel or parameter.
        mEnergyMonitorHelper=new EnergyMonitorHelper(CH_NUMB_ENERGY_MONITOR_POWER, CH_NUMB_ENERGY_MONITOR_VOLTAGE, CH_NUMB_ENERGY_MONITOR_AMPERAGE,
                CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD,
                PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD, PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD,
                PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY, PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY,PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY,
                PARAM_NUMB_POWER_SPEECH_TAG_VALUE, PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE, PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE, PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE,
                10,
                100,
                1,
                1000);
    }

    private void initPortHelper()
    {
        // Builds one default parameter value holding the code of GPIO14 in slot 0 and GPIO3 in
        // slot 1; addCodeOfPortToParamValue returns the updated int, so the first call's result
        // must be passed into the second or slot 0 would be lost.
        int portNumbAndValue = 0;
        portNumbAndValue = PortHelper.addCodeOfPortToParamValue(portNumbAndValue, 0, ControllerPort.Gpio14.getCode());
        portNumbAndValue = PortHelper.addCodeOfPortToParamValue(portNumbAndValue, 1, ControllerPort.Gpio3.getCode());

        mPortHelper = new PortHelper(getPorts(), PARAM_NUMB_PORTS1,
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                portNumbAndValue,
                0, 0, 0);
    }

    /**
     * Synchronized so that two threads calling at once cannot each construct an instance and end
     * up holding different helper objects.
     */
    public static synchronized RelaySonoff100Helper getInstance()
    {
        if (instance == null)
        {
            instance = new RelaySonoff100Helper();
        }
        return instance;
    }

    /**
     * Returns true only for mode codes 10 to 15, the codes getModes lists as sensor modes; relay
     * (0) and the motion, door and watering codes (1 to 3) return false.
     */
    public static boolean isInRegulatorMode(int paramMode)
    {
        byte mode = ControllersParametersHelper.getModeBits(paramMode);

        switch (mode)
        {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            {
                return true;
            }
            default:
            {
                return false;
            }
        }
    }

    /**
     * Formats the controller's firmware code as a version string and asks FirmwareHelper whether
     * it is newer than the fixed threshold in the call; only then may timeouts carry a decimal
     * part.
     */
    public static boolean canUseDecimalTimeout(int firmwareCodeOfController)
    {
        return FirmwareHelper.isFirstVersionNewerThanSecond(FirmwareHelper.getFirmwareVersionAsString(firmwareCodeOfController), "0.7.2.59");
    }

    /**
     * No controller-level command here accepts a user value; the channel and parameter variants
     * further down accept InValue and OutSetValue respectively.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey)
    {
        return false;
    }

    /**
     * A channel with no visibility parameter counts as visible, and otherwise only the value 1
     * shows it, so 0 or any other stored value hides the channel.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> controllersParametersOfCurrentNetworkDevice, int channelNumb)
    {
        ControllersParameter parameterOfVisibility = getParamOfVisibility(controllersParametersOfCurrentNetworkDevice, channelNumb);
        if (parameterOfVisibility == null)
        {
            return true;
        }
        return parameterOfVisibility.getValue() == 1 ? true : false;
    }

    /**
     * Maps channels 0 to 3 to their fixed visibility parameters and passes energy channels 5 to 9
     * to the energy helper. Channels 4 and 10 and any unknown number fall through to null, which
     * isChannelVisible reads as visible.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> controllersParametersOfCurrentNetworkDevice, int channelNumb)
    {
        switch (channelNumb)
        {
            case CH_NUMB_OUT:
            {
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_VISIBILITY, controllersParametersOfCurrentNetworkDevice);
            }
            case CH_NUMB_IN_BUTTON:
            {
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN_BUTTON_VISIBILITY, controllersParametersOfCurrentNetworkDevice);
            }
            case CH_NUMB_IN:
            {
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_VISIBILITY, controllersParametersOfCurrentNetworkDevice);
            }
            case CH_NUMB_IN2:
            {
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_VISIBILITY, controllersParametersOfCurrentNetworkDevice);
            }
            case CH_NUMB_ENERGY_MONITOR_POWER:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            {
                return mEnergyMonitorHelper.getParamOfVisibility(controllersParametersOfCurrentNetworkDevice, channelNumb);
            }
        }
        return null;
    }

    @Override
    public StatisticHelper getStatisticHelper()
    {
        return mStatisticHelper;
    }

    /**
     * Copies the impulse setting from the out-type parameter (1) onto output channel 0. If the
     * parameter or the channel is missing, nothing changes, so the channel keeps whatever impulse
     * flag it had before.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller)
    {
        ControllersParameter outType = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_OUT_TYPE, controller.getParameters());
        if (outType == null)
        {
            return;
        }

        boolean isImpulse = ChannelsHelper.isImpulseByType(outType.getValue());
        Channel channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);
        if (channel != null)
        {
            ChannelsHelper.setChannelImpulse(channel, isImpulse);
        }
    }

    /**
     * Only relay mode gets custom command titles; a controller without a mode parameter counts as
     * relay, because getModeCode(NetworkDevice) falls back to MODE_RELAY.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller)
    {
        return isModeRelay(controller);
    }

    /**
     * Builds command key to title entries for one channel. With titles ["On", "Off"], OutOn and
     * InActive get "On" (index 0) and OutOff and InInactive get "Off" (index 1); with a single
     * title, the off and inactive commands are skipped and the on commands take it; with an empty
     * list, only OutStop and DiscreteInverse get titles.
     */
    @Override
    public Map<String, String> getCommandTitles(String networkDeviceKey, String channelKey,
                                                  ArrayList<String> possibleCommandsTitles, int channelNumb)
    {
        Map<String, String> customCommandsTitles = new HashMap<>();

        for (ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(networkDeviceKey, channelKey))
        {
            // OutStop and DiscreteInverse always keep their own type names, whatever titles were
            // offered.
            if (command.getType() == ChannelCommandType.OutStop)
            {
                customCommandsTitles.put(command.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }
            if (command.getType() == ChannelCommandType.DiscreteInverse)
            {
                customCommandsTitles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
                continue;
            }

            // no separate title for the "off" commands when only one title is given
            if (possibleCommandsTitles.size()<2 && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive))
            {
                continue;
            }

            // Index 0 is the title for every command other than off/inactive; index 1 is used for
            // those only when at least two titles exist. The bounds check keeps an empty list from
            // throwing.
            int start = 0; // assign by default

            if (possibleCommandsTitles.size()>1 && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive))
            {
                start = 1;
            }

            if (start < possibleCommandsTitles.size())
            {
                customCommandsTitles.put(command.getKey(), possibleCommandsTitles.get(start));
            }
        }
        return customCommandsTitles;
    }

    /**
     * True when bit 15 of the flags is 0 (BIT_VALUE_OF_AUTO_HANDLING_TRUE); a set bit means manual
     * handling.
     */
    public static boolean isAutoHandlingFlag(byte flags)
    {
        return HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, flags) == BIT_VALUE_OF_AUTO_HANDLING_TRUE;
    }

    /**
     * A device without a mode parameter counts as relay, because getModeCode(NetworkDevice)
     * substitutes MODE_RELAY for the missing value.
     */
    private boolean isModeRelay(NetworkDevice networkDevice)
    {
        return getModeCode(networkDevice)==MODE_RELAY;
    }

    /**
     * Looks up parameter 0 in the device's parameters and reduces it to a mode code; a missing
     * parameter yields the relay code rather than an error.
     */
    public byte getModeCode(NetworkDevice networkDevice)
    {
        ControllersParameter modeParameter = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, networkDevice.getParameters());

        return getModeCode(modeParameter!=null? modeParameter.getValue() : MODE_RELAY);
    }

    /**
     * Sensor-mode test used by most branches in this class; the codes it accepts are decided in
     * ModeSensorHelper.
     */
    public boolean isModeWithSensor(int modeCode)
    {
        return ModeSensorHelper.isModeWithSensor(modeCode);
    }

    /**
     * Checks run in the order relay, sensor, motion, watering, door, and any other mode gives 0.
     * The returned numbers are passed on unchanged to the caller.
     */
    public int getVisualTypeByMode(int paramMode)
    {
        byte mode = getModeCode(paramMode);

        if (mode == MODE_RELAY)
        {
            return 28;
        }

        if (isModeWithSensor(mode))
        {
            return 6;
        }
        else if (mode == MODE_MOTION)
        {
            return 7;
        }
        else if (mode == MODE_WATERING)
        {
            return 19;
        }
        else if (mode == MODE_DOOR)
        {
            return 18;
        }

        return 0;
    }

    /**
     * Union of every channel command key any mode can offer, in a fixed insertion order kept by
     * the LinkedHashSet.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels()
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        result.add(ChannelCommandType.OutOn.toString());
        result.add(ChannelCommandType.OutOff.toString());
        result.add(ChannelCommandType.OutStop.toString());
        result.add(ChannelCommandType.InActive.toString());
        result.add(ChannelCommandType.InInactive.toString());
        result.add(ChannelCommandType.InValue.toString());
        result.add(ChannelCommandType.DiscreteInverse.toString());

        return result;
    }

    /**
     * A null channel yields an empty set. Channel 1 always gets only InValue, whatever the mode;
     * other channels are answered by mode, and in relay mode the channelMode argument, not the
     * channel's type, decides between OutStop and OutOff.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode)
    {
        if (selectedChannel == null)
        {
            return new LinkedHashSet<>();
        }

        // channel for set user values
        if (selectedChannel.getNumber() == CH_NUMB_IN_BUTTON)
        {
            return new LinkedHashSet<>(Collections.singletonList(ChannelCommandType.InValue.toString()));
        }

        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY)
        {
            return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(selectedChannel, channelMode);
        }
        else if (modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING)
        {
            return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(selectedChannel);
        }
        else if (isModeWithSensor(modeCode))
        {
            return getCommandsKeysOfChannelWithInChannelAnalogAndOutChannelDiscrete(selectedChannel);
        }

        return new LinkedHashSet<>();
    }

    /**
     * Inputs get active and inactive; the output gets OutOn, then OutStop when channelMode is
     * MODE_CH_OUT_IMPULSE and OutOff otherwise, then DiscreteInverse, in that order.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(Channel channel, byte channelMode)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channel.getChannelType()))
        {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }
        else
        {
            result.add(ChannelCommandType.OutOn.toString());
            if (channelMode == MODE_CH_OUT_IMPULSE)
            {
                result.add(ChannelCommandType.OutStop.toString());
            }
            else
            {
                result.add(ChannelCommandType.OutOff.toString());
            }
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return result;
    }

    /**
     * Same choice as the ByChannelMode variant, except that the impulse decision comes from the
     * channel's type and the sensor branch matches the literal codes 10 to 15 rather than calling
     * isModeWithSensor.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode)
    {
        if (channel == null)
        {
            return new LinkedHashSet<>();
        }

        // channel for set user values
        if (channel.getNumber() == CH_NUMB_IN_BUTTON)
        {
            return new LinkedHashSet<>(Collections.singletonList(ChannelCommandType.InValue.toString()));
        }

        byte modeCode = getModeCode(getModeCode(controllerMode));

        if (modeCode == MODE_RELAY)
        {
            return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(channel);
        }
        else if (modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING)
        {
            return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(channel);
        }
        else
        {
            switch (modeCode)
            {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    return getCommandsKeysOfChannelWithInChannelAnalogAndOutChannelDiscrete(channel);
            }
        }

        return new LinkedHashSet<>();
    }

    /**
     * As the overload above, but impulse-or-static is read from the channel's type through
     * ChannelsHelper.isImpulseByType instead of a passed mode byte.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(Channel channel)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channel.getChannelType()))
        {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }
        else
        {
            result.add(ChannelCommandType.OutOn.toString());
            if (ChannelsHelper.isImpulseByType(channel.getChannelType()))
            {
                result.add(ChannelCommandType.OutStop.toString());
            }
            else
            {
                result.add(ChannelCommandType.OutOff.toString());
            }
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return result;
    }

    /**
     * Motion, door and watering outputs always get OutOff, never OutStop, whatever the channel's
     * type.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(Channel channel)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channel.getChannelType()))
        {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }
        else
        {
            result.add(ChannelCommandType.OutOn.toString());
            result.add(ChannelCommandType.OutOff.toString());
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return result;
    }

    /**
     * In sensor modes inputs are analog, so they get InValue only; channel 1 gets an empty set and
     * the output keeps its three discrete commands.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelAnalogAndOutChannelDiscrete(Channel channel)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channel.getNumber() == CH_NUMB_IN_BUTTON)
        {
            return result;
        }
        else if (ChannelsHelper.isInChannelByType(channel.getChannelType()))
        {
            result.add(ChannelCommandType.InValue.toString());
        }
        else
        {
            result.add(ChannelCommandType.OutOn.toString());
            result.add(ChannelCommandType.OutOff.toString());
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return result;
    }

    /**
     * OutSetValue is the only parameter command this class knows.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters()
    {
        Set<String> result = new HashSet<>();

        result.add(ChannelCommandType.OutSetValue.toString());

        return result;
    }

    /**
     * The parameter mode is ignored; the answer depends only on the parameter and the controller
     * mode.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode)
    {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    /**
     * Only sensor modes have parameter commands, and within them only the comfort parameter 7; a
     * null parameter gives an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode)
    {
        if (param == null)
        {
            return new LinkedHashSet<>();
        }

        byte modeCode = getModeCode(controllerMode);

        if (isModeWithSensor(modeCode))
        {
            return getCommandsKeysOfParameterOfSensors(param);
        }

        return new LinkedHashSet<>();
    }

    private LinkedHashSet<String> getCommandsKeysOfParameterOfSensors(ControllersParameter parameter)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (parameter.getNumber() == PARAM_NUMB_COMFORT)
        {
            result.add(ChannelCommandType.OutSetValue.toString());
        }

        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController()
    {
        return new LinkedHashSet<>();
    }

    /**
     * Channel 0 is always the only control channel; the passed channels are not read.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels)
    {
        Set<Integer> controlChannelsNumbers = new LinkedHashSet<>();

        controlChannelsNumbers.add(CH_NUMB_OUT);

        return controlChannelsNumbers;
    }

    /**
     * Sensor modes expose comfort parameter 7 for control; every other mode exposes none.
     */
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode)
    {
        byte mode = getModeCode(controllerMode);

        if (isModeWithSensor(mode))
        {
            return getControlParametersNumbersOfSensors();
        }

        return new LinkedHashSet<>();
    }

    private Set<Integer> getControlParametersNumbersOfSensors()
    {
        Set<Integer> result = new HashSet<>();

        result.add(PARAM_NUMB_COMFORT);

        return result;
    }

    /**
     * Gate for every mask method below: only parameter 0, the mode parameter, is maskable, and
     * only in the motion, door, watering and 10 to 15 modes. Relay and unknown modes get an empty
     * set, so their mask calls return the neutral value of each method.
     */
    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode)
    {
        byte mode = getModeCode(controllerMode);

        switch (mode)
        {
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return Collections.singleton(PARAM_NUMB_RELAY_MODE_TYPE);
        }

        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int paramMode)
    {
        return new LinkedHashSet<>();
    }

    /**
     * The channel must not be null, since its number is read first. Channel 1 always gets only
     * InValue; other channels are answered by the mode branch, where the sensor check runs before
     * the motion, door and watering checks.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel,
                                                             Collection<ControllersParameter> params)
    {
        // channel for set user values
        if (channel.getNumber() == CH_NUMB_IN_BUTTON)
        {
            return new LinkedHashSet<>(Collections.singletonList(ChannelCommandType.InValue.toString()));
        }

        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY)
        {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfRelay(channel);
        }
        else if (isModeWithSensor(modeCode))
        {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfSensors(channel);
        }
        else if (modeCode == MODE_MOTION)
        {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfMotion(channel);
        }
        else if (modeCode == MODE_DOOR)
        {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfDoor(channel);
        }
        else if (modeCode == MODE_WATERING)
        {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfWatering(channel);
        }

        return new LinkedHashSet<>();
    }

    /**
     * Output 0 gets OutStop when its impulse flag is set and OutOff otherwise; inputs 2 and 3 get
     * active and inactive. Any other channel number yields an empty set.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfRelay(Channel channel)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channel.getNumber() == CH_NUMB_OUT)
        {
            result.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse())
            {
                result.add(ChannelCommandType.OutStop.toString());
            }
            else
            {
                result.add(ChannelCommandType.OutOff.toString());
            }
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }
        else if (channel.getNumber() == CH_NUMB_IN || channel.getNumber() == CH_NUMB_IN2)
        {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }
        return result;
    }

    /**
     * Only channel 2 is an input here, so channel 3 gets an empty set, unlike in relay mode.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfMotion(Channel channel)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channel.getNumber() == CH_NUMB_OUT)
        {
            result.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse())
            {
                result.add(ChannelCommandType.OutStop.toString());
            }
            else
            {
                result.add(ChannelCommandType.OutOff.toString());
            }
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }
        else if (channel.getNumber() == CH_NUMB_IN)
        {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }
        return result;
    }

    /**
     * Gives the same result as the motion variant for every channel.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfDoor(Channel channel)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channel.getNumber() == CH_NUMB_OUT)
        {
            result.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse())
            {
                result.add(ChannelCommandType.OutStop.toString());
            }
            else
            {
                result.add(ChannelCommandType.OutOff.toString());
            }
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }
        else if (channel.getNumber() == CH_NUMB_IN)
        {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }
        return result;
    }

    /**
     * Gives the same result as the motion and door variants for every channel.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfWatering(Channel channel)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channel.getNumber() == CH_NUMB_OUT)
        {
            result.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse())
            {
                result.add(ChannelCommandType.OutStop.toString());
            }
            else
            {
                result.add(ChannelCommandType.OutOff.toString());
            }
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }
        else if (channel.getNumber() == CH_NUMB_IN)
        {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }
        return result;
    }

    /**
     * The output never gets OutStop in sensor modes; the three sensor channels 2, 3 and 4 each get
     * InValue only.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfSensors(Channel channel)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channel.getNumber() == CH_NUMB_OUT)
        {
            result.add(ChannelCommandType.OutOn.toString());
            result.add(ChannelCommandType.OutOff.toString());
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }
        else if (channel.getNumber() == CH_NUMB_IN_SENSOR1 || channel.getNumber() == CH_NUMB_IN_SENSOR2 || channel.getNumber() == CH_NUMB_IN_SENSOR3)
        {
            result.add(ChannelCommandType.InValue.toString());
        }
        return result;
    }

    /**
     * Relay mode has no parameter commands; sensor modes offer OutSetValue for comfort parameter 7
     * only; other modes get an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam)
    {
        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY)
        {
            return getCommandsKeysOfControllerParamByControllerTypeAndModeOfRelay();
        }
        else if (isModeWithSensor(modeCode))
        {
            return getCommandsKeysOfControllerParamByControllerTypeAndModeOfSensors(controllerParam);
        }

        return new LinkedHashSet<>();
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndModeOfRelay()
    {
        return new LinkedHashSet<>();
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndModeOfSensors(ControllersParameter param)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (param.getNumber() == PARAM_NUMB_COMFORT)
        {
            result.add(ChannelCommandType.OutSetValue.toString());
        }
        return result;
    }

    /**
     * Returns the OutSetValue type name only for the comfort parameter in a sensor mode with the
     * matching command key; every other combination gives an empty string.
     */
    @Override
    public String getCommandsTitleOfControllerParam(int paramMode, ControllersParameter controllersParameter, String commandKey)
    {
        byte modeCode = getModeCode(paramMode);

        if (isModeWithSensor(modeCode))
        {
            return getCommandsTitleOfControllerParamOfSensors(controllersParameter, commandKey);
        }

        return "";
    }

    private String getCommandsTitleOfControllerParamOfSensors(ControllersParameter param, String commandKey)
    {
        if (param.getNumber() == PARAM_NUMB_COMFORT )
        {
            if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            {
                return ChannelCommandType.OutSetValue.getName();
            }
        }
        return "";
    }

    /**
     * Every int-taking method routes through here; getModeBits reduces a full mode parameter value
     * to the code compared against the MODE_* constants and the literals 10 to 15.
     */
    @Override
    public byte getModeCode(int controllerMode)
    {
        return ControllersParametersHelper.getModeBits(controllerMode);
    }

    @Override
    public String getModeKey(int controllerMode)
    {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey)
    {
        return "";
    }

    /**
     * Relay returns its plain title with no auto/manual part; motion, watering, door and sensor
     * modes append one, so motion with the auto flag gives "<motion>/<auto>". An empty sensor
     * title gives the auto/manual text alone, and unknown modes give an empty string.
     */
    @Override
    public String getModeTitleForStatistics(int controllerMode)
    {
        byte modeCode = getModeCode(controllerMode);

        String title = "";

        if (modeCode == MODE_RELAY)
        {
            return getModeTitleForStatisticsOfRelay();
        }
        else if (isModeWithSensor(modeCode))
        {
            title = getModeTitleForStatisticsOfSensors(controllerMode);
        }
        else if (modeCode == MODE_MOTION)
        {
            title = getModeTitleForStatisticsOfMotion();
        }
        else if (modeCode == MODE_WATERING)
        {
            title= getModeTitleForStatisticsOfWatering();
        }
        else if (modeCode == MODE_DOOR)
        {
            title= getModeTitleForStatisticsOfDoor();
        }
        else
        {
            return "";
        }

        // The slash is added only after a non-empty mode title, so an unmatched sensor type does
        // not produce a leading "/".
        if (!title.equals("")) title+="/";
        return title + getTitleOfAutoOrManualMode(controllerMode);
    }

    /**
     * Reads the flags byte of the same mode value and picks the auto or manual string resource;
     * any value that is not auto counts as manual.
     */
    private String getTitleOfAutoOrManualMode(int paramModeValue)
    {
        if (isAutoHandlingFlag(ControllersParametersHelper.getFlagsByte(paramModeValue)))
        {
            return AppCore.getContext().getString(R.string.controllers_channel_mode_auto);
        }
        return AppCore.getContext().getString(R.string.controllers_channel_mode_manual);
    }

    private String getModeTitleForStatisticsOfRelay()
    {
        return AppCore.getContext().getString(R.string.mode_relay);
    }

    private String getModeTitleForStatisticsOfMotion()
    {
        return AppCore.getContext().getString(R.string.mode_motion);
    }

    private String getModeTitleForStatisticsOfDoor()
    {
        return AppCore.getContext().getString(R.string.mode_door);
    }

    private String getModeTitleForStatisticsOfWatering()
    {
        return AppCore.getContext().getString(R.string.mode_watering);
    }

    /**
     * Builds the title list from SENSOR_TYPES in its insertion order and picks the entry at the
     * sensor index of this mode value; an index outside the list, such as -1, gives an empty
     * string.
     */
    private String getModeTitleForStatisticsOfSensors(int paramMode)
    {
        Collection<Byte> sensorsTypesCodes = SENSOR_TYPES.values();

        ArrayList<String> titlesOfSensorsTypes = ModeSensorHelper.getTitlesOfModesBySensorsTypes(sensorsTypesCodes);

        int sensorTypeIndex = getModeNumberFromModeByte_Sensors(paramMode);

        if (sensorTypeIndex>=0 && sensorTypeIndex<titlesOfSensorsTypes.size())
        {
            return titlesOfSensorsTypes.get(sensorTypeIndex);
        }

        return "";
    }

    // index of the sensor type of the mode among the sensors types of this controller

    private int getModeNumberFromModeByte_Sensors(int paramModeMultiBits)
    {
        // Passes the codes in SENSOR_TYPES order, the same order
        // getModeTitleForStatisticsOfSensors uses for its titles, so the returned index selects
        // the matching title.
        ArrayList<Byte> sensorsTypesCodes = getSensors();

        return ModeSensorHelper.getModeNumberFromModeParamValue(paramModeMultiBits, sensorsTypesCodes);
    }

    /**
     * Returns a new list on each call, so callers can change it without touching SENSOR_TYPES.
     */
    private ArrayList<Byte> getSensors() {
        return new ArrayList<>(SENSOR_TYPES.values());
    }

    /**
     * Lists the channels a scenario clause may refer to in each mode; the parameters are needed
     * because relay mode hides channel 3 when the energy monitor is in use, and sensor modes add
     * channels by sensor type.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode,
                                                                                         Collection<ControllersParameter> params)
    {
        byte modeCode = getModeCode(controllerMode);


        if (modeCode == MODE_RELAY)
        {
            return getAllChannelsNumbersByControllerModeOfRelay(params);
        }
        else if (isModeWithSensor(modeCode))
        {
            return getAllChannelsNumbersByControllerModeOfSensors(params);
        }
        else if (modeCode == MODE_MOTION)
        {
            return getAllChannelsNumbersByControllerModeOfMotion();
        }
        else if (modeCode == MODE_DOOR)
        {
            return getAllChannelsNumbersByControllerModeOfDoor();
        }
        else if (modeCode == MODE_WATERING)
        {
            return getAllChannelsNumbersByControllerModeOfWatering();
        }

        return new LinkedHashSet<>();
    }

    /**
     * Channels 0, 1 and 2 are always listed; channel 3 is added only when no energy monitor helper
     * exists or the parameters show the monitor unused.
     */
    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfRelay(Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN_BUTTON);
        result.add(CH_NUMB_IN);

        if (mEnergyMonitorHelper==null || !mEnergyMonitorHelper.isEnergyMonitorUsed(params))
        {
            result.add(CH_NUMB_IN2);
        }

        return result;
    }

    /**
     * Motion, door and watering each list the same three channels: output 0, channel 1 and input
     * 2.
     */
    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfMotion()
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN_BUTTON);
        result.add(CH_NUMB_IN);

        return result;
    }

    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfDoor()
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN_BUTTON);
        result.add(CH_NUMB_IN);

        return result;
    }

    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfWatering()
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN_BUTTON);
        result.add(CH_NUMB_IN);

        return result;
    }

    /**
     * Output and first sensor come first, the second and third sensors only when the sensor type
     * provides them, and channel 1 last; the LinkedHashSet keeps that order for callers.
     */
    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfSensors(Collection<ControllersParameter> controllersParameters)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN_SENSOR1);

        if (ModeSensorHelper.isSecondChannelBySensorType(controllersParameters))
        {
            result.add(CH_NUMB_IN_SENSOR2);
        }
        if (ModeSensorHelper.isThirdChannelBySensorType(controllersParameters))
        {
            result.add(CH_NUMB_IN_SENSOR3);
        }
        result.add(CH_NUMB_IN_BUTTON);

        return result;
    }

    /**
     * Channel 0 is the only output in every mode; the arguments are not read.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(CH_NUMB_OUT);

        return result;
    }

    /**
     * Comfort parameter 7 is the only output control parameter, and only in sensor modes.
     */
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode)
    {
        byte modeCode = getModeCode(controllerMode);

        if (isModeWithSensor(modeCode))
        {
            return getOutControlParamsNumbersByModeOfSensors();
        }

        return new LinkedHashSet<>();
    }

    private LinkedHashSet<Integer> getOutControlParamsNumbersByModeOfSensors()
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(PARAM_NUMB_COMFORT);

        return result;
    }

    /**
     * Only InValue lets the user type a value for a channel.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey)
    {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    /**
     * Only OutSetValue lets the user type a value for a parameter.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey)
    {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    /**
     * Scales a control value into a parameter value in sensor modes only; any other mode,
     * parameter or command gives VALUE_UNDEFINED.
     */
    @Override
    public int getParamValueOfController(int controllerMode,  int paramNumber, String commandKey, int controlChanelValue)
    {
        byte modeCode = getModeCode(controllerMode);

        if (isModeWithSensor(modeCode))
        {
            return getParamValueOfSensors(paramNumber, commandKey, controlChanelValue);
        }

        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * The comfort value is multiplied by 10, so a control value of 22 becomes 220, the same number
     * as DEFAULT_VALUE_TEMP_HUM_COMFORT.
     */
    private int getParamValueOfSensors(int paramNumber, String commandKey, int value)
    {
        if (paramNumber == PARAM_NUMB_COMFORT && commandKey.equals(ChannelCommandType.OutSetValue.toString()))
        {
            return value*10;
        }

        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue)
    {
        return new HashMap<>();
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes()
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    /**
     * The channel mode is dropped and the answer comes from the controller mode alone.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels,
                                                                                      Collection<ControllersParameter> params)
    {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * The relay, motion, door and watering checks run before the sensor check; an unknown mode
     * gives an empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY)
        {
            return getStatesKeysOfChannelByControllerModeOfRelay(channelNumber);
        }
        else if (modeCode == MODE_MOTION)
        {
            return getStatesKeysOfChannelByControllerModeOfMotion(channelNumber);
        }
        else if (modeCode == MODE_DOOR)
        {
            return getStatesKeysOfChannelByControllerModeOfDoor(channelNumber);
        }
        else if (modeCode == MODE_WATERING)
        {
            return getStatesKeysOfChannelByControllerModeOfWatering(channelNumber);
        }
        else if (isModeWithSensor(modeCode))
        {
            return getStatesKeysOfChannelByControllerModeOfSensors(channelNumber);
        }

        return new LinkedHashSet<>();
    }

    /**
     * Output 0 has on and off states; inputs 2 and 3 have active and inactive; other channels have
     * none.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfRelay(int channelNumb)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channelNumb == CH_NUMB_OUT)
        {
            result.add(ChannelState.OutOn.getKey());
            result.add(ChannelState.OutOff.getKey());
        }
        else if (channelNumb == CH_NUMB_IN || channelNumb == CH_NUMB_IN2)
        {
            result.add(ChannelState.InActive.getKey());
            result.add(ChannelState.InInactive.getKey());
        }
        return result;
    }

    /**
     * Only input 2 has states in motion mode, active and inactive; channel 3 gets an empty set.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfMotion(int channelNumb)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channelNumb == CH_NUMB_OUT)
        {
            result.add(ChannelState.OutOn.getKey());
            result.add(ChannelState.OutOff.getKey());
        }
        else if (channelNumb == CH_NUMB_IN)
        {
            result.add(ChannelState.InActive.getKey());
            result.add(ChannelState.InInactive.getKey());
        }
        return result;
    }

    /**
     * The input offers InValue and InInactive here, where the motion variant offers InActive and
     * InInactive.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfWatering(int channelNumb)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channelNumb == CH_NUMB_OUT)
        {
            result.add(ChannelState.OutOn.getKey());
            result.add(ChannelState.OutOff.getKey());
        }
        else if (channelNumb == CH_NUMB_IN)
        {
            result.add(ChannelState.InValue.getKey());
            result.add(ChannelState.InInactive.getKey());
        }
        return result;
    }

    /**
     * Same states as the watering variant: on/off for the output and InValue/InInactive for input
     * 2.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfDoor(int channelNumb)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channelNumb == CH_NUMB_OUT)
        {
            result.add(ChannelState.OutOn.getKey());
            result.add(ChannelState.OutOff.getKey());
        }
        else if (channelNumb == CH_NUMB_IN)
        {
            result.add(ChannelState.InValue.getKey());
            result.add(ChannelState.InInactive.getKey());
        }
        return result;
    }

    /**
     * The output has on and off; each sensor channel 2, 3 and 4 has a single InValue state.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfSensors(int channelNumb)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channelNumb == CH_NUMB_OUT)
        {
            result.add(ChannelState.OutOn.getKey());
            result.add(ChannelState.OutOff.getKey());
        }
        else if (channelNumb == CH_NUMB_IN_SENSOR1 || channelNumb == CH_NUMB_IN_SENSOR2 || channelNumb == CH_NUMB_IN_SENSOR3)
        {
            result.add(ChannelState.InValue.getKey());
        }
        return result;
    }

    /**
     * Nine codes in all: relay 0, the three regulator codes 1 to 3 and the sensor codes 10 to 15.
     * A HashSet is used, so the listing order in the arrays is not kept.
     */
    @Override
    public Set<Byte> getModes()
    {
        Set<Byte> result = new HashSet<>();
        result.add((byte) MODE_RELAY);

        byte modesRegulators[] = new byte[]{MODE_MOTION,
                MODE_DOOR,
                MODE_WATERING
        };

        for (byte modeRegulator : modesRegulators)
        {
            result.add(modeRegulator);
        }

        // modes with sensors
        byte modesSensors[] = new byte[]{12, 13, 14, 15, 10, 11};
        for (byte modeSensor : modesSensors)
        {
            result.add(modeSensor);
        }

        return result;
    }

    /**
     * Relay mode has its own channel modes; sensor, motion, door and watering modes all share the
     * sensor variant, and any other mode gives an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber)
    {
        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY)
        {
            return getAllChannelModesOfRelay(channelNumber);
        }
        else if (isModeWithSensor(modeCode) || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING)
        {
            return getAllChannelModesOfSensors(channelNumber);
        }

        return new LinkedHashSet<>();
    }

    /**
     * The output may be static or impulse, inputs 2 and 3 may be unlinked or linked to the output,
     * and any other channel has no modes.
     */
    private LinkedHashSet<Byte> getAllChannelModesOfRelay(int channelNumb)
    {
        if (isOutChannel(channelNumb))
        {
            return getOutChannelsModes_ImpulseAndStatic();
        }
        else if (isInChannelOfRelay(channelNumb))
        {
            return getInChannelsModes_LinkedAndUnlinked();
        }
        return new LinkedHashSet<>();
    }

    /**
     * Outside relay mode the output is static only and channels 2 to 4 are value-only; channel 1
     * gets an empty set.
     */
    private LinkedHashSet<Byte> getAllChannelModesOfSensors(int channelNumb)
    {
        if (isOutChannel(channelNumb))
        {
            return getOutChannelsModes_StaticOnly();
        }
        else if (isInChannelOfSensor(channelNumb))
        {
            return getInChannelsModes_ValueOnly();
        }
        return new LinkedHashSet<>();
    }

    /**
     * Accepts the same channels as isInChannelOfRelay; it backs the public isInChannel(Collection,
     * int) override.
     */
    private boolean isInChannel(int channelNumb) {
        return (channelNumb == CH_NUMB_IN || channelNumb == CH_NUMB_IN2);
    }

    private boolean isInChannelOfRelay(int channelNumb) {
        return (channelNumb == CH_NUMB_IN || channelNumb == CH_NUMB_IN2);
    }

    private boolean isInChannelOfSensor(int channelNumb) {
        return (channelNumb == CH_NUMB_IN_SENSOR1 || channelNumb == CH_NUMB_IN_SENSOR2 || channelNumb == CH_NUMB_IN_SENSOR3);
    }

    private boolean isOutChannel(int channelNumb) {
        return channelNumb == CH_NUMB_OUT;
    }

    private LinkedHashSet<Byte> getOutChannelsModes_ImpulseAndStatic()
    {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();

        result.add(MODE_CH_OUT_STATIC);
        result.add(MODE_CH_OUT_IMPULSE);

        return result;
    }

    private LinkedHashSet<Byte> getOutChannelsModes_StaticOnly()
    {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();

        result.add(MODE_CH_OUT_STATIC);

        return result;
    }

    private LinkedHashSet<Byte> getInChannelsModes_LinkedAndUnlinked()
    {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();

        result.add(MODE_CH_IN_UNLINKED);
        result.add(MODE_CH_IN_LINKED_TO_OUT);

        return result;
    }

    /**
     * Constant answer used by getChannelModeOfRelay for inputs 2 and 3.
     */
    private byte getModeOfInChannelOfRelay()
    {
        return MODE_CH_IN_UNLINKED;
    }

    private static LinkedHashSet<Byte> getInChannelsModes_ValueOnly()
    {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();

        result.add(MODE_CH_IN_VALUE);

        return result;
    }

    private byte getModeOfInChannel_ValueOnly()
    {
        return MODE_CH_IN_VALUE;
    }

    private byte getModeOfOutChannel_DiscreteOnly()
    {
        return MODE_CH_OUT_STATIC;
    }

    /**
     * Reads parameter 0 from the controller and falls back to relay when it is missing; an
     * unrecognised mode code returns -1.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel)
    {
        ControllersParameter modeParameter = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());

        byte modeCode = getModeCode(modeParameter!=null? modeParameter.getValue() : MODE_RELAY);

        if (modeCode == MODE_RELAY)
        {
            return getChannelModeOfRelay(channel);
        }
        else if (isModeWithSensor(modeCode) || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING)
        {
            return getChannelModeOfSensors(channel);
        }

        return (byte) -1;
    }

    private byte getChannelModeOfRelay(Channel channel)
    {
        // Channels 2 and 3 report unlinked; every other channel, channel 1 included, takes the
        // output path and reports static or impulse from its impulse flag.
        return isInChannelOfRelay(channel.getNumber())? getModeOfInChannelOfRelay() : getModeOfOutChannel_DiscreteOrImpulse(channel);
    }

    private byte getChannelModeOfSensors(Channel channel)
    {
        // Channels 2, 3 and 4 report value mode and every other channel reports static output
        // mode.
        return isInChannelOfSensor(channel.getNumber())? getModeOfInChannel_ValueOnly() : getModeOfOutChannel_DiscreteOnly();
    }

    private byte getModeOfOutChannel_DiscreteOrImpulse(Channel channel)
    {
        return channel.getIsImpulse()? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }

    /**
     * Only the comfort parameter has modes, and only in sensor modes; everything else gives an
     * empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber)
    {
        byte modeCode = getModeCode(controllerMode);

        if (isModeWithSensor(modeCode))
        {
            return getAllParamModesOfSensors(paramNumber);
        }
        return new LinkedHashSet<>();
    }

    private LinkedHashSet<Byte> getAllParamModesOfSensors(int paramNumb)
    {
        if (paramNumb == PARAM_NUMB_COMFORT)
        {
            return getModesOfParamComfort();
        }
        else
        {
            return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<Byte> getModesOfParamComfort()
    {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();

        result.add(MODE_PARAM_VALUE);

        return result;
    }

    /**
     * Returns MODE_PARAM_VALUE for comfort parameter 7 in sensor modes and -1 otherwise, with a
     * missing mode parameter read as relay.
     */
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param)
    {
        ControllersParameter modeParameter = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());

        byte modeCode = getModeCode(modeParameter!=null? modeParameter.getValue() : MODE_RELAY);

        if (isModeWithSensor(modeCode))
        {
            return getParamModeOfSensors(param);
        }

        return (byte) -1;
    }

    private byte getParamModeOfSensors(ControllersParameter parameter)
    {
        if (parameter.getNumber() == PARAM_NUMB_COMFORT)
        {
            return MODE_PARAM_VALUE;
        }
        return (byte)-1;
    }

    /**
     * OutSetValue passes the value through, OutOn gives 1, and OutOff and OutStop both give 0; an
     * unknown key gives Integer.MIN_VALUE, the no-value marker used across this class.
     */
    private int getChannelValueByCommandKeyOfRelay(String commandKey, int controllerValue)
    {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) return controllerValue;
        else if (commandKey.equals(ChannelCommandType.OutOn.toString())) return 1;
        else if (commandKey.equals(ChannelCommandType.OutOff.toString())) return 0;
        else if (commandKey.equals(ChannelCommandType.OutStop.toString())) return 0;
        return Integer.MIN_VALUE;
    }

    /**
     * Gives the same mapping as the relay variant, kept as a separate method for sensor modes.
     */
    private int getChannelValueByCommandKeyOfSensors(String commandKey, int controllerValue)
    {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) return controllerValue;
        else if (commandKey.equals(ChannelCommandType.OutOn.toString())) return 1;
        else if (commandKey.equals(ChannelCommandType.OutOff.toString())) return 0;
        else if (commandKey.equals(ChannelCommandType.OutStop.toString())) return 0;
        return Integer.MIN_VALUE;
    }

    /**
     * In sensor modes the comfort value passes through unchanged; unlike getParamValueOfController
     * it is not multiplied by 10. The command key is not consulted.
     */
    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue)
    {
        byte modeCode = getModeCode(controllerMode);

        if (isModeWithSensor(modeCode))
        {
            return getParamValueByCommandKeyOfSensors(paramNumber, controlChannelValue);
        }

        return Integer.MIN_VALUE;
    }

    private int getParamValueByCommandKeyOfSensors(int paramNumb, int paramValue)
    {
        if (paramNumb == PARAM_NUMB_COMFORT )
        {
            return paramValue;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Parameters outside getControlParametersMaskNumbers return Integer.MIN_VALUE before the mode
     * is examined, so relay mode never yields a mask.
     */
    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue)
    {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
        {
            return Integer.MIN_VALUE;
        }

        byte modeCode = getModeCode(controllerMode);

        switch (modeCode)
        {
            case MODE_MOTION:
            case MODE_WATERING:
            case MODE_DOOR:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return getParamMaskAndValueByCommandKey_WithModeAutoManual(commandKey);
        }

        return Integer.MIN_VALUE;
    }

    /**
     * SetParamAuto gives 32767 and SetParamManual gives 32768; any other key gives
     * Integer.MIN_VALUE.
     */
    private int getParamMaskAndValueByCommandKey_WithModeAutoManual(String commandKey)
    {
        if (commandKey.equals(ChannelCommandType.SetParamAuto.toString()))
        {
            return MASK_MODE_AUTO;
        }
        else if (commandKey.equals(ChannelCommandType.SetParamManual.toString()))
        {
            return MASK_MODE_MANUAL;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Motion, watering and door share the relay mapping and sensor modes use their own; the
     * channel number is not consulted.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_WATERING || modeCode == MODE_DOOR)
        {
            return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);
        }
        else if (isModeWithSensor(modeCode))
        {
            return getChannelValueByCommandKeyOfSensors(commandKey, channelValue);
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Mirrors getChannelValueByCommandKeyAndControllerValue exactly, dispatching on the same modes
     * to the same helpers.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_WATERING || modeCode == MODE_DOOR)
        {
            return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);
        }
        else if (isModeWithSensor(modeCode))
        {
            return getChannelValueByCommandKeyOfSensors(commandKey, channelValue);
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Channel 1 always maps to InValue. The output maps 0 to OutStop when its impulse flag is set
     * and to OutOff otherwise, and any non-zero value to OutOn; a missing output channel maps to
     * OutOff. Sensor channels give InValue; other inputs give InInactive for 0, InActive for a
     * positive value, and an empty string for a negative one.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels)
    {
        // there are several identical commands for a channel, it does not matter which one we give out

        if (channelNumber == CH_NUMB_IN_BUTTON)
        {
            return ChannelCommandType.InValue.toString();
        }

        byte modeCode = getModeCode(controllerMode);

        String controllerCommand = "";

        if (isOutChannel(channelNumber))
        {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            // Without the channel object the impulse flag is unknown, so the static off command is
            // returned.
            if (channel==null)
            {
                return ChannelCommandType.OutOff.toString();
            }

            if (channelValue == 0)
            {
                controllerCommand = channel.getIsImpulse()? ChannelCommandType.OutStop.toString() : ChannelCommandType.OutOff.toString();
            }
            else
            {
                controllerCommand = ChannelCommandType.OutOn.toString();
            }
        }
        else if (isModeWithSensor(modeCode))
        {
            // In sensor modes a non-sensor channel such as 5 falls through and returns the empty
            // initial command.
            if (channelNumber == CH_NUMB_IN_SENSOR1 || channelNumber == CH_NUMB_IN_SENSOR2 || channelNumber == CH_NUMB_IN_SENSOR3)
            {
                return ChannelCommandType.InValue.toString();
            }
        }
        else
        {
            if (channelValue == 0)
            {
                controllerCommand = ChannelCommandType.InInactive.toString();
            }
            else if (channelValue > 0)
            {
                controllerCommand = ChannelCommandType.InActive.toString();
            }
        }

        return controllerCommand;
    }

    /**
     * Only comfort parameter 7 in a sensor mode maps to a command; the parameter value does not
     * change the answer.
     */
    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue)
    {
        byte modeCode = getModeCode(controllerMode);

        if (!isModeWithSensor(modeCode))
        {
            return "";
        }

        if (paramNumber == PARAM_NUMB_COMFORT)
        {
            return ChannelCommandType.OutSetValue.toString();
        }

        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey)
    {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey)
    {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey)
    {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumb)
    {
        return false;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str()
    {
        return false;
    }

    /**
     * Marks channels 0, 2, 3 and 4 as signed whatever the mode; the sensor aliases resolve to 2, 3
     * and 4, so the map holds four entries.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode)
    {
        Map<Integer, Boolean> result = new HashMap<>();

        result.put(CH_NUMB_OUT, true);
        result.put(CH_NUMB_IN_SENSOR1, true);
        result.put(CH_NUMB_IN_SENSOR2, true);
        result.put(CH_NUMB_IN_SENSOR3, true);

        return result;
    }

    /**
     * Only the comfort parameter is signed, and only in modes 10 to 15; every other parameter and
     * mode is unsigned.
     */
    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber)
    {
        byte modeCode = getModeCode(controllerMode);

        switch (modeCode)
        {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return paramNumber == PARAM_NUMB_COMFORT;
        }

        return false;
    }

    /**
     * Returns a copy in the source map's iteration order, so later changes to either map do not
     * reach the other.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return convertChannelsValuesUsualMode(channelsValues);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesUsualMode(Map<Integer, Integer> channelsValues)
    {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues)
    {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues)
    {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return convertChannelsValuesForSendingUsualMode(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return convertChannelsValuesForSendingUsualMode(channelsValues);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesForSendingUsualMode(Map<Integer, Integer> channelsValues)
    {
        return new LinkedHashMap<>(channelsValues);
    }

    /**
     * Non-output channels have no single command. An impulse output always gets OutOn; a static
     * output gets the command that flips its current value, so 1 gives OutOff and 0 gives OutOn.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel)
    {
        if (!isOutChannel(channel.getNumber()))
        {
            return "";
        }

        if (ChannelsHelper.isImpulseByType(channel.getChannelType()))
        {
            return ChannelCommandType.OutOn.toString();
        }

        return ChannelsHelper.getChannelValueAsInteger(channel) != 0? ChannelCommandType.OutOff.toString() : ChannelCommandType.OutOn.toString();
    }

    /**
     * A missing mode parameter is read as relay. The sensor check runs first, then relay, motion,
     * door and watering; other modes get an empty list.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        ControllersParameter modeParameter = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, params);

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte( modeParameter!=null? modeParameter.getValue() : MODE_RELAY));

        if (isModeWithSensor(modeCode))
        {
            return getSpeechTagsForNewChannelsValuesSensors(channelsValues, params);
        }
        else if (modeCode == MODE_RELAY)
        {
            return getSpeechTagsForNewChannelsValuesRelay(channelsValues, params);
        }
        else if (modeCode == MODE_MOTION)
        {
            return getSpeechTagsForNewChannelsValuesMotion(channelsValues, params);
        }
        else if (modeCode == MODE_DOOR)
        {
            return getSpeechTagsForNewChannelsValuesDoor(channelsValues, params);
        }
        else if (modeCode == MODE_WATERING)
        {
            return getSpeechTagsForNewChannelsValuesWatering(channelsValues, params);
        }

        return new ArrayList<>();
    }

    /**
     * Up to two tags: one for a new output value and one for a new channel 1 value; lookups that
     * find no tag return null and are left out.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesRelay(LinkedHashMap<Integer, Integer> newChannelsValuesFromUiForModel, Collection<ControllersParameter> controllersParametersOfCurrentNetworkDevice)
    {
        ArrayList<String> result = new ArrayList<>();

        String bufStr = getSpeechTagForNewValueOfOutChannel(newChannelsValuesFromUiForModel, controllersParametersOfCurrentNetworkDevice);

        if (bufStr!=null)
        {
            result.add(bufStr);
        }

        bufStr = getSpeechTagsForNewValueOfInButtonChannel(newChannelsValuesFromUiForModel, controllersParametersOfCurrentNetworkDevice);

        if (bufStr!=null)
        {
            result.add(bufStr);
        }

        return result;
    }

    /**
     * In sensor modes only a new output value produces a tag.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesSensors(LinkedHashMap<Integer, Integer> newChannelsValuesFromUiForModel, Collection<ControllersParameter> controllersParametersOfCurrentNetworkDevice)
    {
        ArrayList<String> result = new ArrayList<>();

        String bufStr = getSpeechTagForNewValueOfOutChannel(newChannelsValuesFromUiForModel, controllersParametersOfCurrentNetworkDevice);

        if (bufStr!=null)
        {
            result.add(bufStr);
        }

        return result;
    }

    /**
     * Adds the output tag and the motion tag for input 2, each only when its parameter exists.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesMotion(LinkedHashMap<Integer, Integer> newChannelsValuesFromUiForModel, Collection<ControllersParameter> controllersParametersOfCurrentNetworkDevice)
    {
        ArrayList<String> result = new ArrayList<>();

        String bufStr = getSpeechTagForNewValueOfOutChannel(newChannelsValuesFromUiForModel, controllersParametersOfCurrentNetworkDevice);

        if (bufStr!=null)
        {
            result.add(bufStr);
        }

        bufStr = getSpeechTagsForNewValueOfInMotionChannel(newChannelsValuesFromUiForModel, controllersParametersOfCurrentNetworkDevice);

        if (bufStr!=null)
        {
            result.add(bufStr);
        }

        return result;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesDoor(LinkedHashMap<Integer, Integer> newChannelsValuesFromUiForModel, Collection<ControllersParameter> controllersParametersOfCurrentNetworkDevice)
    {
        ArrayList<String> result = new ArrayList<>();

        String bufStr = getSpeechTagForNewValueOfOutChannel(newChannelsValuesFromUiForModel, controllersParametersOfCurrentNetworkDevice);

        if (bufStr!=null)
        {
            result.add(bufStr);
        }

        bufStr = getSpeechTagsForNewValueOfInDoorChannel(newChannelsValuesFromUiForModel, controllersParametersOfCurrentNetworkDevice);

        if (bufStr!=null)
        {
            result.add(bufStr);
        }

        return result;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesWatering(LinkedHashMap<Integer, Integer> newChannelsValuesFromUiForModel, Collection<ControllersParameter> controllersParametersOfCurrentNetworkDevice)
    {
        ArrayList<String> result = new ArrayList<>();

        String bufStr = getSpeechTagForNewValueOfOutChannel(newChannelsValuesFromUiForModel, controllersParametersOfCurrentNetworkDevice);

        if (bufStr!=null)
        {
            result.add(bufStr);
        }

        bufStr = getSpeechTagsForNewValueOfInWateringChannel(newChannelsValuesFromUiForModel, controllersParametersOfCurrentNetworkDevice);

        if (bufStr!=null)
        {
            result.add(bufStr);
        }

        return result;
    }

    /**
     * Returns the title of the first speech-tag parameter found: for channel 0, value 0 picks
     * PARAM_NUMB_OUT_SPEECH_TAG_OFF and any other value the on tag. Other channels look up
     * Integer.MIN_VALUE, a number no parameter constant here uses. A null value stored for channel
     * 0 throws NullPointerException on unboxing.
     */
    private String getSpeechTagForNewValueOfOutChannel(LinkedHashMap<Integer, Integer> newChannelsValuesFromUiForModel, Collection<ControllersParameter> controllersParametersOfCurrentNetworkDevice)
    {
        Set<Integer> newChannelsValuesFromUiForModelNumbers = newChannelsValuesFromUiForModel.keySet();

        String result = null;
        ControllersParameter bufParameter;

        for (int channelNumb : newChannelsValuesFromUiForModelNumbers)
        {
            int paramNumb = Integer.MIN_VALUE;
            if (channelNumb==CH_NUMB_OUT)
            {
                paramNumb=(newChannelsValuesFromUiForModel.get(channelNumb)==0? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON);
            }

            bufParameter = ControllersParametersHelper.getParamByNumber(paramNumb, controllersParametersOfCurrentNetworkDevice);

            if (bufParameter!=null)
            {
                result = bufParameter.getTitle();
                break;
            }
        }

        return result;
    }

    /**
     * Same pattern as the output variant, keyed on channel 1 and the button on/off tag parameters.
     */
    private String getSpeechTagsForNewValueOfInButtonChannel(LinkedHashMap<Integer, Integer> newChannelsValuesFromUiForModel, Collection<ControllersParameter> controllersParametersOfCurrentNetworkDevice)
    {
        Set<Integer> newChannelsValuesFromUiForModelNumbers = newChannelsValuesFromUiForModel.keySet();

        String result = null;
        ControllersParameter bufParameter;

        for (int channelNumb : newChannelsValuesFromUiForModelNumbers)
        {
            int paramNumb = Integer.MIN_VALUE;
            if (channelNumb == CH_NUMB_IN_BUTTON)
            {
                paramNumb=(newChannelsValuesFromUiForModel.get(channelNumb)==0? PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF : PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON);
            }

            bufParameter = ControllersParametersHelper.getParamByNumber(paramNumb, controllersParametersOfCurrentNetworkDevice);

            if (bufParameter!=null)
            {
                result = bufParameter.getTitle();
                break;
            }
        }

        return result;
    }

    /**
     * Same pattern keyed on input 2 with the motion tag parameters.
     */
    private String getSpeechTagsForNewValueOfInMotionChannel(LinkedHashMap<Integer, Integer> newChannelsValuesFromUiForModel, Collection<ControllersParameter> controllersParametersOfCurrentNetworkDevice)
    {
        Set<Integer> newChannelsValuesFromUiForModelNumbers = newChannelsValuesFromUiForModel.keySet();

        String result = null;
        ControllersParameter bufParameter;

        for (int channelNumb : newChannelsValuesFromUiForModelNumbers)
        {
            int paramNumb = Integer.MIN_VALUE;
            if (channelNumb==CH_NUMB_IN)
            {
                paramNumb=(newChannelsValuesFromUiForModel.get(channelNumb)==0? PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF : PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON);
            }
            bufParameter = ControllersParametersHelper.getParamByNumber(paramNumb, controllersParametersOfCurrentNetworkDevice);

            if (bufParameter!=null)
            {
                result = bufParameter.getTitle();
                break;
            }
        }

        return result;
    }

    /**
     * Same pattern keyed on input 2 with the door tag parameters.
     */
    private String getSpeechTagsForNewValueOfInDoorChannel(LinkedHashMap<Integer, Integer> newChannelsValuesFromUiForModel, Collection<ControllersParameter> controllersParametersOfCurrentNetworkDevice)
    {
        Set<Integer> newChannelsValuesFromUiForModelNumbers = newChannelsValuesFromUiForModel.keySet();

        String result = null;
        ControllersParameter bufParameter;

        for (int channelNumb : newChannelsValuesFromUiForModelNumbers)
        {
            int paramNumb = Integer.MIN_VALUE;
            if (channelNumb==CH_NUMB_IN)
            {
                paramNumb=(newChannelsValuesFromUiForModel.get(channelNumb)==0? PARAM_NUMB_IN_DOOR_SPEECH_TAG_OFF : PARAM_NUMB_IN_DOOR_SPEECH_TAG_ON);
            }
            bufParameter = ControllersParametersHelper.getParamByNumber(paramNumb, controllersParametersOfCurrentNetworkDevice);

            if (bufParameter!=null)
            {
                result = bufParameter.getTitle();
                break;
            }
        }

        return result;
    }

    /**
     * Same pattern keyed on input 2 with the watering tag parameters.
     */
    private String getSpeechTagsForNewValueOfInWateringChannel(LinkedHashMap<Integer, Integer> newChannelsValuesFromUiForModel, Collection<ControllersParameter> controllersParametersOfCurrentNetworkDevice)
    {
        Set<Integer> newChannelsValuesFromUiForModelNumbers = newChannelsValuesFromUiForModel.keySet();

        String result = null;
        ControllersParameter bufParameter;

        for (int channelNumb : newChannelsValuesFromUiForModelNumbers)
        {
            int paramNumb = Integer.MIN_VALUE;
            if (channelNumb==CH_NUMB_IN)
            {
                paramNumb=(newChannelsValuesFromUiForModel.get(channelNumb)==0? PARAM_NUMB_IN_WATERING_SPEECH_TAG_OFF : PARAM_NUMB_IN_WATERING_SPEECH_TAG_ON);
            }
            bufParameter = ControllersParametersHelper.getParamByNumber(paramNumb, controllersParametersOfCurrentNetworkDevice);

            if (bufParameter!=null)
            {
                result = bufParameter.getTitle();
                break;
            }
        }

        return result;
    }

    // parameters verification

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue)
    {
        byte modeCode = getModeCode(controllerMode);

        // Channel 1 accepts 0 to 9 in every mode, so 10 or -1 is rejected.
        if (channelNumber == CH_NUMB_IN_BUTTON)
        {
            return channelValue >= 0 && channelValue <= 9;
        }
        else if (channelNumber == CH_NUMB_IN2 || channelNumber == CH_NUMB_IN)
        {
            // Inputs 2 and 3 accept any value in modes 10 to 15 and only non-negative values
            // otherwise, so -5 on channel 2 is rejected in motion mode but accepted in mode 12.
            switch (modeCode)
            {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    return true;
            }
            return channelValue>=0;
        }
        else if (channelNumber == CH_NUMB_ENERGY_MONITOR_POWER ||
                channelNumber == CH_NUMB_ENERGY_MONITOR_AMPERAGE ||
                channelNumber == CH_NUMB_ENERGY_MONITOR_VOLTAGE)
        {
            return channelValue>=0;
        }
        return true;
    }

    /**
     * True for every channel in relay, motion, watering and door modes; in other modes only output
     * 0 counts as two-valued.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber)
    {
        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        return modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_WATERING || modeCode == MODE_DOOR || channelNumber == CH_NUMB_OUT;
    }

    /**
     * Collects a key for each output channel whose type is impulse; the key comes from
     * UniversalKeyHelper_ControllerIdentifier for this controller and channel.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels,
                                                                                      Collection<ControllersParameter> params, Controller controller)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        for(Channel channel: channels)
        {
            if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType()))
            {
                result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,channel));
            }
        }

        return result;
    }

    /**
     * The complement of the impulse variant: keys for output channels whose type is not impulse.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        for(Channel channel: channels)
        {
            if (isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType()))
            {
                result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,channel));
            }
        }

        return result;
    }

    /**
     * Only channel 1 is checked, by parsing the string the same way
     * convertChannelValueFromUiToModel does and requiring 0 to 9; other channels always pass.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString)
    {
        if (channelNumber==CH_NUMB_IN_BUTTON)
        {
            int valueInInt = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
            return valueInInt >= 0 && valueInInt <= 9;
        }
        return true;
    }

    /**
     * Channel 1 is parsed as an analog value with factor 1.0 in every mode. Otherwise the discrete
     * modes use the discrete parser, modes 10 to 15 use the sensor converter, and any other mode
     * returns -1.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue)
    {
        if (channelNumber == CH_NUMB_IN_BUTTON)
        {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0f);
        }

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_WATERING || modeCode == MODE_DOOR)
        {
            return convertChannelValueFromUiToModel_DiscreteChannels(channelValue);
        }

        switch (modeCode)
        {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertChannelValueFromUiToModel_Sensors(controllerMode, channelNumber, channelValue);
        }

        return -1;
    }

    private int convertChannelValueFromUiToModel_DiscreteChannels(String value)
    {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(value);
    }

    /**
     * Output and channel 1 use the discrete parser; sensor channels are converted by
     * ModeSensorHelper using their sensor index 1 to 3; any other channel returns -1.
     */
    private int convertChannelValueFromUiToModel_Sensors(int paramMode, int channelNumb, String value)
    {
        if (channelNumb == CH_NUMB_OUT || channelNumb == CH_NUMB_IN_BUTTON)
        {
            return convertChannelValueFromUiToModel_DiscreteChannels(value);
        }
        else if (channelNumb == CH_NUMB_IN_SENSOR1 || channelNumb == CH_NUMB_IN_SENSOR2 || channelNumb == CH_NUMB_IN_SENSOR3)
        {
            return ModeSensorHelper.convertValueForModel(paramMode, getChannelIndexOfSensorByChannelNumber(channelNumb), value);
        }

        return -1;
    }

    /**
     * Mirror of convertChannelValueFromUiToModel: channel 1 as analog text with no decimals,
     * discrete modes as discrete text, sensor modes through the sensor converter, and an empty
     * string for other modes.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue)
    {
        if (channelNumber == CH_NUMB_IN_BUTTON)
        {
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0f, 0);
        }

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_WATERING || modeCode == MODE_DOOR)
        {
            return convertChannelValueFromModelToUi_DiscreteChannels(channelValue);
        }

        switch (modeCode)
        {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertChannelValueFromModelToUi_Sensors(controllerMode, channelNumber, channelValue);
        }

        return "";
    }

    private String convertChannelValueFromModelToUi_DiscreteChannels(int value)
    {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(value);
    }

    private String convertChannelValueFromModelToUi_Sensors(int paramMode, int channelNumb, int value)
    {
        if (channelNumb == CH_NUMB_OUT || channelNumb == CH_NUMB_IN_BUTTON)
        {
            return convertChannelValueFromModelToUi_DiscreteChannels(value);
        }
        else if (channelNumb == CH_NUMB_IN_SENSOR1 || channelNumb == CH_NUMB_IN_SENSOR2 || channelNumb == CH_NUMB_IN_SENSOR3)
        {
            // value of an absent sensor
            if (value==-10000)
            {
                return ModeSensorHelper.VALUE_SENSOR_ABSENT_STR;
            }

            return ModeSensorHelper.convertValueForUi(paramMode, getChannelIndexOfSensorByChannelNumber(channelNumb), value);
        }

        return "";
    }

    /**
     * Discrete modes parse parameters with factor 1; modes 10 to 15 go through the sensor
     * converter; any other mode returns -1.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue)
    {
        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_WATERING || modeCode == MODE_DOOR)
        {
            return convertParamValueFromUiToModel_Usual(paramValue);
        }

        switch (modeCode)
        {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertParamValueFromUiToModel_Sensors(controllerMode, paramNumber, paramValue);
        }

        return -1;
    }

    private int convertParamValueFromUiToModel_Usual(String value)
    {
        return ControllersParametersHelper.convertParamValueFromString(value, 1);
    }

    /**
     * Only the comfort parameter uses the mode-specific converter; every other parameter is parsed
     * with factor 1.
     */
    private int convertParamValueFromUiToModel_Sensors(int paramMode, int paramNumb, String value)
    {
        if (paramNumb == PARAM_NUMB_COMFORT)
        {
            return ModeSensorHelper.convertValueComfortForModel(paramMode, value);
        }
        return ControllersParametersHelper.convertParamValueFromString(value, 1);
    }

    /**
     * Mirror of convertParamValueFromUiToModel, returning an empty string for unknown modes.
     */
    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue)
    {
        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_WATERING || modeCode == MODE_DOOR)
        {
            return convertParamValueFromModelToUi_Usual(paramValue);
        }

        switch (modeCode)
        {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertParamValueFromModelToUi_Sensors(controllerMode, paramNumber, paramValue);
        }

        return "";
    }

    private String convertParamValueFromModelToUi_Usual(int value)
    {
        return ControllersParametersHelper.convertParamValueToString(value, 1);
    }

    /**
     * Only the comfort parameter uses the mode-specific formatting; every other parameter is
     * formatted with factor 1.
     */
    private String convertParamValueFromModelToUi_Sensors(int paramMode, int paramNumb, int value)
    {
        if (paramNumb == PARAM_NUMB_COMFORT)
        {
            return ModeSensorHelper.convertValueComfortForUi(paramMode, value);
        }
        return ControllersParametersHelper.convertParamValueToString(value, 1);
    }

    // statistics: data for graphs

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion)
    {
        // Channels 0 to 4 regardless of mode; the firmware version is not consulted.
        ArrayList<Integer> result = new ArrayList<>();

        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN_BUTTON);
        result.add(CH_NUMB_IN);
        result.add(CH_NUMB_IN2);
        result.add(CH_NUMB_IN_COUNTER_CURRENT);

        return result;
    }

    /**
     * Channels 0 and 1 are always included. Relay adds inputs 2 and 3, motion, door and watering
     * add input 2, and sensor modes add sensor 1 plus sensors 2 and 3 when the mode value's sensor
     * type provides them.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN_BUTTON);

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        if (modeCode == MODE_RELAY)
        {
            result.add(CH_NUMB_IN);
            result.add(CH_NUMB_IN2);
        }
        else if (modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING)
        {
            result.add(CH_NUMB_IN);
        }
        else
        {
            switch (modeCode)
            {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                {
                    result.add(CH_NUMB_IN_SENSOR1);
                    if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode))
                    {
                        result.add(CH_NUMB_IN_SENSOR2);
                    }
                    if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode))
                    {
                        result.add(CH_NUMB_IN_SENSOR3);
                    }
                    break;
                }
            }
        }

        return result;
    }

    /**
     * The mode parameter 0 and comfort parameter 7, whatever the firmware.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion)
    {
        ArrayList<Integer> result = new ArrayList<>();

        result.add(PARAM_NUMB_RELAY_MODE_TYPE);
        result.add(PARAM_NUMB_COMFORT);

        return result;
    }

    /**
     * Parameter 0 in every mode; comfort parameter 7 is added only in modes 10 to 15.
     */
    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(PARAM_NUMB_RELAY_MODE_TYPE);

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        switch (modeCode)
        {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            {
                result.add(PARAM_NUMB_COMFORT);
                break;
            }
        }

        return result;
    }

    @Override
    public boolean isChannelsGroupsData()
    {
        return false;
    }

    /**
     * Builds one statistics row per output channel present in both the values map and the channel
     * list; null keys, null values and unknown channels are skipped. The state text is the alias
     * of the matching command, and the unit is always empty.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands)
    {
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUis = new ArrayList<>();

        Set<Integer> conditions = channelsValues.keySet();
        for(Integer condition: conditions)
        {
            if (condition==null || !isOutChannel(condition))
            {
                continue;
            }

            Integer statisticValue = channelsValues.get(condition);

            if (statisticValue == null)
            {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, condition);

            if (channel==null)
            {
                continue;
            }

            // set name and unit
            String stateName = "";
            String unitName = "";

            String bufStr = "";
            // A countdown value adds its converted text in parentheses after the alias, for
            // example "<alias> (<countdown>)".
            if (ChannelsHelper.isChannelValueCountdownTimer(statisticValue))
            {
                bufStr = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(statisticValue) + ")";
            }

            // only commands aliases are used here
            Set<ChannelCommand_v2> availableCommands = commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode));
            // The command key comes from getCommandKeyByChannelValue, so the impulse flag decides
            // between the OutStop and OutOff aliases for 0; if no command with that key exists,
            // the state text is empty.
            ChannelCommand_v2 channelCommand_v2 = ChannelCommandsHelper.getCommandByKeyOfType_v2(availableCommands, getCommandKeyByChannelValue(mode, condition, statisticValue, channels));
            stateName = channelCommand_v2==null? "" : channelCommand_v2.getAlias();

            stateName += bufStr;

            bufStr = channel.getName();
            if (bufStr==null)
            {
                bufStr = "";
            }

            StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(bufStr, stateName, unitName, condition);
            statisticsEntityDataUis.add(statisticsEntityDataUi);
        }

        return statisticsEntityDataUis;
    }

    /**
     * Relay rows use command aliases, the motion, door and watering rows use fixed state strings,
     * sensor modes format readings, and any other mode gives an empty list.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands)
    {
        byte modeCode = getModeCode(mode);

        if (modeCode == MODE_RELAY)
        {
            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Relay(controllerKey, mode, channels, channelsValues, controller, commands);
        }
        else if (modeCode == MODE_MOTION)
        {
            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Motion(channelsValues);
        }
        else if (modeCode == MODE_DOOR)
        {
            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Door(channelsValues);
        }
        else if (modeCode == MODE_WATERING)
        {
            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Watering(channelsValues);
        }

        switch (modeCode)
        {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Sensors(channelsValues, mode);
        }

        return new ArrayList<>();
    }

    /**
     * Rows cover channels 1, 2 and 3 present in the channel list. Channel 1 maps to InValue and
     * shows its converted number; inputs show the alias of InActive or InInactive, or an empty
     * string for a negative value.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Relay(String networkDeviceKey, byte paramValue, Collection<Channel> networkDeviceChannels, SparseIntArray statisticsData, Controller networkDevice, Map<String, Set<ChannelCommand_v2>> commandsOfUiByChannel)
    {
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUis = new ArrayList<>();

        for(int index = 0; index< statisticsData.size(); index++)
        {
            int channelNumb = statisticsData.keyAt(index);
            if (isInChannelOfRelay(channelNumb) || channelNumb == CH_NUMB_IN_BUTTON)
            {
                int value = statisticsData.get(channelNumb);

                Channel channel = ChannelsHelper.getChannelByNumb(networkDeviceChannels, channelNumb);

                if (channel==null)
                {
                    continue;
                }

                Set<ChannelCommand_v2> availableCommands = commandsOfUiByChannel.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(networkDevice, channel, paramValue));
                String commandKeyByChannelValue = getCommandKeyByChannelValue(paramValue, channelNumb, value, networkDeviceChannels);
                ChannelCommand_v2 channelCommand_v2 = ChannelCommandsHelper.getCommandByKeyOfType_v2(availableCommands, commandKeyByChannelValue);

                String stateValue = commandKeyByChannelValue.equals(ChannelCommandType.InValue.toString())?
                        convertChannelValueFromModelToUi(paramValue, channelNumb, value) : (channelCommand_v2==null? "" : channelCommand_v2.getAlias());

                String nameOfChannel="";

                if (channelNumb == CH_NUMB_IN_BUTTON)
                {
                    nameOfChannel = AppCore.getContext().getString(R.string.unit_button);
                }
                else
                {
                    nameOfChannel = channel.getName();
                }

                // A channel with no name, or an empty one, falls back to the generic input string
                // resource.
                if (nameOfChannel== null || nameOfChannel.equals(""))
                {
                    nameOfChannel = AppCore.getContext().getString(R.string.controllers_channel_in);
                }

                StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(nameOfChannel, stateValue, "", channelNumb);
                statisticsEntityDataUis.add(statisticsEntityDataUi);
            }
        }

        return statisticsEntityDataUis;
    }

    /**
     * Channels 2 and 3 both pass the filter and get the sensor label; a value above 0 reads as
     * motion and 0 or below as no motion, while channel 1 shows its number.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Motion(SparseIntArray statisticsData)
    {
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUis = new ArrayList<>();

        for(int index = 0; index< statisticsData.size(); index++)
        {
            int channelNumb = statisticsData.keyAt(index);
            if (isInChannelOfRelay(channelNumb) || channelNumb == CH_NUMB_IN_BUTTON)
            {
                int value = statisticsData.get(channelNumb);

                String stateValue = channelNumb == CH_NUMB_IN_BUTTON? ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1.0f, 0) : (value>0? AppCore.getContext().getString(R.string.state_motion) : AppCore.getContext().getString(R.string.state_motion_absent));
                String nameOfChannel = channelNumb == CH_NUMB_IN_BUTTON? AppCore.getContext().getString(R.string.unit_button) : AppCore.getContext().getString(R.string.param_title_sensor);
                StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(nameOfChannel, stateValue, "", channelNumb);
                statisticsEntityDataUis.add(statisticsEntityDataUi);
            }
        }

        return statisticsEntityDataUis;
    }

    /**
     * Same layout as the motion variant, with above 0 read as door open and 0 or below as closed.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Door(SparseIntArray statisticsData)
    {
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUis = new ArrayList<>();

        for(int index = 0; index< statisticsData.size(); index++)
        {
            int channelNumb = statisticsData.keyAt(index);
            if (isInChannelOfRelay(channelNumb) || channelNumb == CH_NUMB_IN_BUTTON)
            {
                int value = statisticsData.get(channelNumb);

                String stateValue = channelNumb == CH_NUMB_IN_BUTTON? ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1.0f, 0) : (value>0? AppCore.getContext().getString(R.string.state_door_open) : AppCore.getContext().getString(R.string.state_door_close));
                String nameOfChannel = channelNumb == CH_NUMB_IN_BUTTON? AppCore.getContext().getString(R.string.unit_button) : AppCore.getContext().getString(R.string.param_title_sensor);
                StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(nameOfChannel, stateValue, "", channelNumb);
                statisticsEntityDataUis.add(statisticsEntityDataUi);
            }
        }

        return statisticsEntityDataUis;
    }

    /**
     * Same layout as the motion variant, with above 0 read as dry and 0 or below as wet.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Watering(SparseIntArray statisticsData)
    {
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUis = new ArrayList<>();

        for(int index = 0; index< statisticsData.size(); index++)
        {
            int channelNumb = statisticsData.keyAt(index);
            if (isInChannelOfRelay(channelNumb) || channelNumb == CH_NUMB_IN_BUTTON)
            {
                int value = statisticsData.get(channelNumb);

                String stateValue = channelNumb == CH_NUMB_IN_BUTTON? ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1.0f, 0) : (value>0? AppCore.getContext().getString(R.string.state_dry) : AppCore.getContext().getString(R.string.state_wet));
                String nameOfChannel = channelNumb == CH_NUMB_IN_BUTTON? AppCore.getContext().getString(R.string.unit_button) : AppCore.getContext().getString(R.string.param_title_sensor);
                StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(nameOfChannel, stateValue, "", channelNumb);
                statisticsEntityDataUis.add(statisticsEntityDataUi);
            }
        }

        return statisticsEntityDataUis;
    }

    /**
     * Rows for channel 1 and sensor channels 2 to 4. Channel 1 shows its raw number; sensors show
     * converted readings, named by their index 1 to 3 and the sensor type taken from the mode
     * value.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Sensors(SparseIntArray statisticsData, byte paramValue)
    {
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUis = new ArrayList<>();

        for(int index = 0; index< statisticsData.size(); index++)
        {
            int channelNumb = statisticsData.keyAt(index);
            if (isInChannelOfSensor(channelNumb) || channelNumb == CH_NUMB_IN_BUTTON)
            {
                int value = statisticsData.get(channelNumb);

                String stateValue = channelNumb == CH_NUMB_IN_BUTTON? ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1.0f, 0) : convertChannelValueFromModelToUi_Sensors(paramValue, channelNumb, value);

                String nameOfChannel = "";
                String unitName = "";

                switch (channelNumb)
                {
                    case CH_NUMB_IN_BUTTON:
                    {
                        nameOfChannel = AppCore.getContext().getString(R.string.unit_button);
                        break;
                    }
                    case CH_NUMB_IN_SENSOR1:
                    {
                        // for first sensor for some sensors name binds to mode
                        nameOfChannel = ModeSensorHelper.getDefaultChannelName((byte) 1, ModeSensorHelper.getSensorTypeByValueOfModeParam(paramValue));
                        break;
                    }
                    case CH_NUMB_IN_SENSOR2:
                    {
                        nameOfChannel = ModeSensorHelper.getDefaultChannelName((byte) 2, ModeSensorHelper.getSensorTypeByValueOfModeParam(paramValue));
                        break;
                    }
                    case CH_NUMB_IN_SENSOR3:
                    {
                        nameOfChannel = ModeSensorHelper.getDefaultChannelName((byte) 3, ModeSensorHelper.getSensorTypeByValueOfModeParam(paramValue));
                        break;
                    }
                }

                // The unit comes from the sensor index; channel 1 passes index -128 here.
                unitName = ModeSensorHelper.getMeaByChannelIndex(getChannelIndexOfSensorByChannelNumber(channelNumb), paramValue);

                StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(nameOfChannel, stateValue, unitName, channelNumb);
                statisticsEntityDataUis.add(statisticsEntityDataUi);
            }
        }

        return statisticsEntityDataUis;
    }

    /**
     * Sensor channels 2, 3 and 4 map to indexes 1, 2 and 3; any other channel gets -128, the
     * smallest byte value.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber)
    {
        switch (channelNumber)
        {
            case CH_NUMB_IN_SENSOR1:
                return 1;
            case CH_NUMB_IN_SENSOR2:
                return 2;
            case CH_NUMB_IN_SENSOR3:
                return 3;
            default:
                return -128;
        }
    }

    /**
     * Statistics arrive in their final form, so the same object is returned untouched.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data)
    {
        return data;
    }

    /**
     * The value is passed to isModeWithSensor as given, without going through getModeCode; only
     * sensor modes have parameter units.
     */
    @Override
    public String getParamMea(byte paramValue, int paramNumb)
    {
        if (isModeWithSensor(paramValue))
        {
            return getParamMea_Sensors(paramValue, paramNumb);
        }

        return "";
    }

    private String getParamMea_Sensors(byte paramValue, int paramNumb)
    {
        return ModeSensorHelper.getParamMea(paramValue, paramNumb);
    }

    /**
     * Mask commands exist only for the maskable mode parameter 0 and are the auto and manual pair.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber)
    {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramMaskNumber))
        {
            return new LinkedHashSet<>();
        }

        byte modeCode = getModeCode(controllerMode);

        switch (modeCode)
        {
            case MODE_MOTION:
            case MODE_WATERING:
            case MODE_DOOR:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return getCommandsKeysOfControllerParamMaskByControllerTypeAndMode_WithModeAutoManual(paramMaskNumber);
        }

        return new LinkedHashSet<>();
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode_WithModeAutoManual(int paramNumber)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (paramNumber == PARAM_NUMB_RELAY_MODE_TYPE)
        {
            result.add(ChannelCommandType.SetParamAuto.toString());
            result.add(ChannelCommandType.SetParamManual.toString());
        }

        return result;
    }

    /**
     * The mode parameter's mask title is the control string resource; every other case gives an
     * empty string.
     */
    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber)
    {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
        {
            return "";
        }

        byte modeCode = getModeCode(controllerMode);

        switch (modeCode)
        {
            case MODE_MOTION:
            case MODE_WATERING:
            case MODE_DOOR:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return getTitleOfParamMask_WithModeAutoManual(paramNumber);
        }

        return "";
    }

    private String getTitleOfParamMask_WithModeAutoManual(int paramNumber)
    {
        if (paramNumber != PARAM_NUMB_RELAY_MODE_TYPE)
        {
            return "";
        }
        return AppCore.getContext().getString(R.string.control);
    }

    /**
     * The full set of mask command keys this class uses, auto before manual.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks()
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        result.add(ChannelCommandType.SetParamAuto.toString());
        result.add(ChannelCommandType.SetParamManual.toString());

        return result;
    }

    /**
     * Maps 32767 to the auto command name and 32768 to the manual name; other values and
     * non-maskable parameters give an empty string.
     */
    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue)
    {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
        {
            return "";
        }

        byte modeCode = getModeCode(controllerMode);

        switch (modeCode)
        {
            case MODE_MOTION:
            case MODE_WATERING:
            case MODE_DOOR:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertParamMaskValueFromModelToUi_WithModeAutoManual(paramNumber, paramMaskValue);
        }

        return "";
    }

    private String convertParamMaskValueFromModelToUi_WithModeAutoManual(int paramNumber, int value)
    {
        if (paramNumber == PARAM_NUMB_RELAY_MODE_TYPE)
        {
            if (value == MASK_MODE_AUTO)
            {
                return ChannelCommandType.SetParamAuto.getName();
            }
            if (value == MASK_MODE_MANUAL)
            {
                return ChannelCommandType.SetParamManual.getName();
            }
        }
        return "";
    }

    /**
     * The UI text is compared with the command names from getName, not the toString keys, so only
     * those exact names convert to 32767 or 32768.
     */
    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue)
    {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
        {
            return Integer.MIN_VALUE;
        }

        byte modeCode = getModeCode(controllerMode);

        switch (modeCode)
        {
            case MODE_MOTION:
            case MODE_WATERING:
            case MODE_DOOR:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertParamMaskValueFromUiToModel_WithModeAutoManual(paramNumber, paramMaskValue);
        }

        return Integer.MIN_VALUE;
    }

    private int convertParamMaskValueFromUiToModel_WithModeAutoManual(int paramNumber, String value)
    {
        if (paramNumber == PARAM_NUMB_RELAY_MODE_TYPE)
        {
            if (value.equals(ChannelCommandType.SetParamAuto.getName()))
            {
                return MASK_MODE_AUTO;
            }
            if (value.equals(ChannelCommandType.SetParamManual.getName()))
            {
                return MASK_MODE_MANUAL;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * True only for the auto command on parameter 0 in a maskable mode, meaning its mask is
     * applied with AND.
     */
    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey)
    {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
        {
            return false;
        }

        byte modeCode = getModeCode(controllerMode);

        switch (modeCode)
        {
            case MODE_MOTION:
            case MODE_WATERING:
            case MODE_DOOR:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return isParamMaskAnd_WithModeAutoManual(paramNumber, commandKey);
        }

        return false;
    }

    private boolean isParamMaskAnd_WithModeAutoManual(int paramNumber, String commandKey)
    {
        return paramNumber == PARAM_NUMB_RELAY_MODE_TYPE && commandKey.equals(ChannelCommandType.SetParamAuto.toString());
    }

    /**
     * Inverse of getParamMaskValueByCommandKey: 32767 gives the auto key, 32768 the manual key,
     * and anything else an empty string.
     */
    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue)
    {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
        {
            return "";
        }

        byte modeCode = getModeCode(controllerMode);

        switch (modeCode)
        {
            case MODE_MOTION:
            case MODE_WATERING:
            case MODE_DOOR:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return getCommandKeyByParamMaskValue_WithModeAutoManual(paramNumber, paramValue);
        }

        return "";
    }

    private String getCommandKeyByParamMaskValue_WithModeAutoManual(int paramNumber, int value)
    {
        if (paramNumber == PARAM_NUMB_RELAY_MODE_TYPE)
        {
            if (value == MASK_MODE_AUTO)
            {
                return ChannelCommandType.SetParamAuto.toString();
            }
            if (value == MASK_MODE_MANUAL)
            {
                return ChannelCommandType.SetParamManual.toString();
            }
        }
        return "";
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode)
    {
        return false;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode)
    {
        return true;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return convertChannelsValuesUsualMode(channelsValues);
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params)
    {
        return null;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber)
    {
        return true;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int paramValue, boolean flag)
    {

    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                        Collection<ChannelsGroup> groups)
    {
        return false;
    }

    /**
     * 10 is the channel number used for the complex virtual channel.
     */
    @Override
    public int getNumberOfComplexVirtualChannel()
    {
        return CH_NUMB_VIRTUAL;
    }

    /**
     * Only output 0 carries a daily average, in every mode.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber)
    {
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

    /**
     * A one-element list holding the helper built in the constructor.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers()
    {
        ArrayList<EnergyMonitorHelper> result = new ArrayList<>();

        result.add(mEnergyMonitorHelper);

        return result;
    }

    /**
     * Help text exists only for relay inputs 2 and 3; a parameter list without a mode value, or
     * any other mode or channel, gets an empty HelpInfo.
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels,
                                         Collection<ControllersParameter> params)
    {
        int paramModeMultiBits = ControllersParametersHelper.getValueOfModeParam(params);
        if (paramModeMultiBits == ControllersParametersHelper.VALUE_UNDEFINED)
        {
            return HelpInfo.createEmpty();
        }

        if (getModeCode(paramModeMultiBits)==MODE_RELAY)
        {
            return getHelpInfoOfChannel_Relay(channelNumber, channels);
        }

        return HelpInfo.createEmpty();
    }

    private HelpInfo getHelpInfoOfChannel_Relay(int channelNumb, Collection<Channel> controllerChannels)
    {
        Channel channel = ChannelsHelper.getChannelByNumb(controllerChannels, channelNumb);
        String channelName = channel==null? "" : channel.getName();

        switch (channelNumb)
        {
            case CH_NUMB_IN:
            {
                return getHelpInfoOfChannel_Relay_In1(channelName);
            }
            case CH_NUMB_IN2:
            {
                return getHelpInfoOfChannel_Relay_In2(channelName);
            }
        }
        return HelpInfo.createEmpty();
    }

    private HelpInfo getHelpInfoOfChannel_Relay_In1(String channelName)
    {
        String title = getTitleForHelpInfo(AppCore.getContext().getString(R.string.controllers_channel_in1), channelName);
        String text = AppCore.getContext().getString(R.string.help_info_sonoff100_relay_in1);

        return new HelpInfo(title,text);
    }

    private HelpInfo getHelpInfoOfChannel_Relay_In2(String channelName)
    {
        String title = getTitleForHelpInfo(AppCore.getContext().getString(R.string.controllers_channel_in2), channelName);
        String text = AppCore.getContext().getString(R.string.help_info_sonoff100_relay_in2);

        return new HelpInfo(title,text);
    }

    /**
     * Joins the base title and channel name, so "In 1" with "Lamp" gives "In 1 (Lamp)"; an empty
     * or identical name gives the base title alone, and a null argument gives the empty HelpInfo
     * title.
     */
    private String getTitleForHelpInfo(String titleBase, String channelName)
    {
        if (titleBase==null || channelName==null)
        {
            return HelpInfo.createEmpty().title;
        }

        if (titleBase.equals(channelName) || channelName.equals(""))
        {
            return titleBase;
        }

        return titleBase + " (" + channelName + ")";
    }

    /**
     * Renames sensor channels only in modes 10 to 15; a missing mode value or any other mode
     * returns false without touching names.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues)
    {
        int paramMode = ControllersParametersHelper.getValueOfModeParam(paramsValues);
        if (paramMode == ControllersParametersHelper.VALUE_UNDEFINED)
        {
            return false;
        }

        byte modeCode = getModeCode(paramMode);

        switch (modeCode)
        {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return updateChannelsNamesByParams_Sensors(channels, paramsValues);
        }

        return false;
    }

    @Override
    public HelpInfo getHelpInfoOfRtc()
    {
        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        // Reads the controller-specific real-time clock help text from the string resources.
        String text = AppCore.getContext().getString(R.string.help_info_rtc_text_sonoff100);

        return new HelpInfo(title,text);
    }

    /**
     * Because || short-circuits, a rename of the first channel ends the call before the second and
     * third channels are checked, so the result reports whether any one rename happened.
     */
    private boolean updateChannelsNamesByParams_Sensors(Collection<Channel> channels, Map<Integer, Integer> parametersValues)
    {
        return updateChannelNameOfSensor1AndReturnWasChanged(channels, parametersValues) ||
                updateChannelNameSensor2AndReturnWasChanged(channels, parametersValues) ||
                updateChannelNameSensor3AndReturnWasChanged(channels, parametersValues);
    }

    /**
     * Picks a default name from the sensor type: luminosity, then temperature, CO2 and dust, in
     * that order. A channel without a name is renamed too, since a non-empty string never equals
     * null.
     */
    private static boolean updateChannelNameOfSensor1AndReturnWasChanged(Collection<Channel> channels,
                                                                         Map<Integer, Integer> parametersValues)
    {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_IN_SENSOR1);

        if (channel==null)
        {
            return false;
        }

        int paramMode = ControllersParametersHelper.getValueOfModeParam(parametersValues);
        byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(paramMode);

        String bufStr;

        if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorType))
        {
            bufStr = ModeSensorHelper.getDefaultChannelNameLuminosity();
        }
        else if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType))
        {
            bufStr = ModeSensorHelper.getDefaultChannelNameTemperature();
        }
        else if (ModeSensorHelper.isSensorTypeOfCO2(sensorType))
        {
            bufStr = ModeSensorHelper.getDefaultChannelNameCO2();
        }
        else if (ModeSensorHelper.isSensorTypeOfDust(sensorType))
        {
            bufStr = ModeSensorHelper.getDefaultChannelNameDustAqi();
        }
        else
        {
            bufStr = "";
        }

        // An empty choice means this sensor type has no default for channel 2, so the current name
        // is kept.
        if (!bufStr.equals("") && !bufStr.equals(channel.getName()))
        {
            channel.setName(bufStr);

            return true;
        }

        return false;
    }

    /**
     * Same pattern as the first channel, choosing humidity, pressure, temperature or the dust 1.0
     * name.
     */
    private static boolean updateChannelNameSensor2AndReturnWasChanged(Collection<Channel> channels,
                                                                       Map<Integer, Integer> parametersValues)
    {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_IN_SENSOR2);

        if (channel==null)
        {
            return false;
        }

        int paramMode = ControllersParametersHelper.getValueOfModeParam(parametersValues);
        byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(paramMode);

        String bufStr;

        if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorType))
        {
            bufStr = ModeSensorHelper.getDefaultChannelNameHumidity();
        }
        else if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorType))
        {
            bufStr = ModeSensorHelper.getDefaultChannelNamePressure();
        }
        else if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorType))
        {
            bufStr = ModeSensorHelper.getDefaultChannelNameTemperature();
        }
        else if (ModeSensorHelper.isSensorTypeOfDust(sensorType))
        {
            bufStr = ModeSensorHelper.getDefaultChannelNameDust_1_0();
        }
        else
        {
            bufStr = "";
        }

        // A null name is replaced by the second-input string before the comparison below; that
        // fallback alone does not make the method report a change.
        if (channel.getName() == null)
        {
            channel.setName(AppCore.getContext().getString(R.string.controllers_channel_in2));
        }

        if (!bufStr.equals("") && !channel.getName().equals(bufStr))
        {
            channel.setName(bufStr);

            return true;
        }

        return false;
    }

    /**
     * Same pattern as the second channel, choosing humidity, pressure or the dust 2.5 name, with
     * the same null-name fallback.
     */
    private static boolean updateChannelNameSensor3AndReturnWasChanged(Collection<Channel> channels,
                                                                       Map<Integer, Integer> parametersValues)
    {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_IN_SENSOR3);

        if (channel==null)
        {
            return false;
        }

        int paramMode = ControllersParametersHelper.getValueOfModeParam(parametersValues);
        byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(paramMode);

        String bufStr;

        if (ModeSensorHelper.isSensorTypeOfHumidity_ThirdChannelIndex(sensorType))
        {
            bufStr = ModeSensorHelper.getDefaultChannelNameHumidity();
        }
        else if (ModeSensorHelper.isSensorTypeOfPressure_ThirdChannelIndex(sensorType))
        {
            bufStr = ModeSensorHelper.getDefaultChannelNamePressure();
        }
        else if (ModeSensorHelper.isSensorTypeOfDust(sensorType))
        {
            bufStr = ModeSensorHelper.getDefaultChannelNameDust_2_5();
        }
        else
        {
            bufStr = "";
        }

        if (channel.getName() == null)
        {
            channel.setName(AppCore.getContext().getString(R.string.controllers_channel_in2));
        }

        if (!bufStr.equals("") && !channel.getName().equals(bufStr))
        {
            channel.setName(bufStr);

            return true;
        }

        return false;
    }

    /**
     * Six ports including Undefined, in a fixed order; initPortHelper hands this list to
     * PortHelper.
     */
    @Override
    public ArrayList<ControllerPort> getPorts()
    {
        ArrayList<ControllerPort> result = new ArrayList<>();

        result.add(ControllerPort.Undefined);
        result.add(ControllerPort.Gpio1);
        result.add(ControllerPort.Gpio2);
        result.add(ControllerPort.Gpio3);
        result.add(ControllerPort.Gpio14);
        result.add(ControllerPort.Gpio15);

        return result;
    }

    @Override
    public PortHelper getPortHelper()
    {
        return mPortHelper;
    }

    /**
     * The output and channel 1 never change smoothly; inputs 2 and 3 do only in sensor modes,
     * checked on the raw paramMode value; every other channel, energy channels included, returns
     * true.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int paramMode, int channelNumb)
    {
        switch (channelNumb)
        {
            case CH_NUMB_OUT:
                return false;

            case CH_NUMB_IN_BUTTON:
                return false;

            case CH_NUMB_IN:
                return isModeWithSensor(paramMode);

            case CH_NUMB_IN2:
            {
                return isModeWithSensor(paramMode);
            }
        }
        return true;
    }

    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber,
                                                            SparseIntArray responseChannelsValues)
    {
        // For either energy total channel, both words are read, with 0 standing in for a missing
        // word, and combined into one value by ChannelsHelper.
        if (channelNumber==CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD || channelNumber==CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD )
        {
            return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, 0),
                    responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, 0),
                    false);
        }

        // Any other channel returns its own value, or VALUE_UNDEFINED when the response lacks it.
        return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
    }

    /**
     * Same channel-to-index pairs as getChannelIndexOfSensorByChannelNumber, in channel order 2,
     * 3, 4.
     */
    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers()
    {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        result.put(CH_NUMB_IN_SENSOR1, 1);
        result.put(CH_NUMB_IN_SENSOR2, 2);
        result.put(CH_NUMB_IN_SENSOR3, 3);

        return result;
    }

    /**
     * Returns a copy, so a caller changing it leaves SENSOR_TYPES as it was; insertion order is
     * kept.
     */
    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes()
    {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * Numbers are positions in DEFAULT_VALUES_OF_PARAMS_MODE_DOOR; 0, 2 and 7 are not in the set.
     */
    public static boolean isDefaultParamForModeDoor(int paramNumb)
    {
        return paramNumb == 1 || paramNumb == 3 || paramNumb == 4 || paramNumb == 5 || paramNumb == 6 || paramNumb == 8;
    }

    /**
     * Same set as the door variant; positions 0, 2 and 7 are excluded.
     */
    public static boolean isDefaultParamForModeMotion(int paramNumb)
    {
        return paramNumb == 1 || paramNumb == 3 || paramNumb == 4 || paramNumb == 5 || paramNumb == 6 || paramNumb == 8;
    }

    /**
     * Only position 8 counts for relay mode.
     */
    public static boolean isDefaultParamForModeRelay(int paramNumb)
    {
        return paramNumb == 8;
    }

    /**
     * Positions 1, 2, 4 and 8 count for sensor modes, which leaves out the deviations and comfort
     * at 5 to 7.
     */
    public static boolean isDefaultParamForModeSensors(int paramNumb)
    {
        return paramNumb == 1 || paramNumb == 2 || paramNumb == 4 || paramNumb == 8;
    }

    /**
     * Watering leaves out both delay positions 2 and 3 as well as 0 and 7.
     */
    public static boolean isDefaultParamForModeWatering(int paramNumb)
    {
        return paramNumb == 1 || paramNumb == 4 || paramNumb == 5 || paramNumb == 6 || paramNumb == 8;
    }
}
