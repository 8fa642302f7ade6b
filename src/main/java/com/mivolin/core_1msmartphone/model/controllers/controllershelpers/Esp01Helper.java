/*
 * Maps one controller's numbers onto the app's terms: the full mode parameter value, channels 0 to
 * 4 plus virtual energy channels 5 to 9, and parameter numbers. Its outputs are command keys,
 * state keys, channel and parameter modes, speech tags, statistics rows and UI strings. Most
 * methods first reduce the mode value with getModeCode and then branch on the code: relay 0,
 * motion 1, door 2, watering 3, and the sensor codes 10 to 15. Those sensor codes are tested
 * either through isModeWithSensor or by an explicit switch. A lazily created singleton holds an
 * energy monitor helper, a port helper and a statistics helper, built once and shared by every
 * call. Converters turn UI text into model ints and back, and the mask methods turn auto/manual
 * commands on parameter 0 into 0x7FFF or 0x8000.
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
 * Keeps no per-controller state: each controller's parameters, channels and mode value arrive as
 * arguments, so one instance can serve every controller of this kind. Only the three helper
 * objects built in the constructor live across calls.
 */
public class Esp01Helper extends ControllerHelperBase {

    private static final String TAG = "1m_cEsp01Helper";

    private final String TAG_LOG = "cEsp01Helper ";

    /**
     * Defaults that fill the slots of the DEFAULT_VALUES_OF_PARAMS_* lists below; for example
     * DEFAULT_VALUE_MOTION_DELAY fills slot 2 (PARAM_NUMB_OUT_DELAY_ON) of the motion list.
     */
    private static final int DEFAULT_VALUE_OUT_TYPE = 1;
    private static final int DEFAULT_VALUE_IN_BUTTON_LINK_RELAY_MODE = 1;
    private static final int DEFAULT_VALUE_INIT_VALUE = 0;
    private static final int DEFAULT_VALUE_TEMP_HUM_COMFORT = 220;
    private static final int DEFAULT_VALUE_TEMP_HUM_STATE = 240;
    private static final int DEFAULT_VALUE_TEMP_HUM_DEVIATION = 20;
    private static final int DEFAULT_VALUE_MOTION_DELAY = 200;
    private static final int DEFAULT_VALUE_DOOR_DELAY = 200;
    /**
     * The watering delays fill both slots 2 and 3 of the watering list; every other list keeps the
     * off delay at DEFAULT_VALUE_DELAY_OFF, which is 0.
     */
    private static final int DEFAULT_VALUE_WATERING_DELAY_ON = 18000;
    private static final int DEFAULT_VALUE_WATERING_DELAY_OFF = 18000;
    private static final int DEFAULT_VALUE_DELAY_ON = 0;
    private static final int DEFAULT_VALUE_DELAY_OFF = 0;
    private static final int DEFAULT_VALUE_IN_CHANNEL_TYPE_RELAY_MODE = 0;
    private static final int DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE = 0;

    /**
     * Public range ends 0 and 1000, declared next to the parameter numbers -31 and -32 further
     * down.
     */
    public static final int DEFAULT_VALUE_TEMP_HUM_MAX_VALUE = 1000;
    public static final int DEFAULT_VALUE_TEMP_HUM_MIN_VALUE = 0;


    /**
     * Mode codes returned by getAllChannelModes, getChannelMode, getAllParamModes and
     * getParamMode. MODE_PARAM_VALUE, MODE_CH_OUT_STATIC, MODE_CH_IN_VALUE and MODE_CH_IN_UNLINKED
     * all equal 0, so a mode byte only has meaning together with the kind of channel or parameter
     * it came from.
     */
    public static final byte MODE_PARAM_VALUE = 0;

    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    public static final byte MODE_CH_IN_VALUE = 0;

    public static final byte MODE_CH_IN_UNLINKED = 0;
    public static final byte MODE_CH_IN_LINKED_TO_OUT = 1;

    /**
     * Handed to StatisticHelper in the constructor.
     */
    private static final int PARAM_NUMB_STATISTICS = 11;


    /**
     * In sensor modes, channels 2, 3 and 4 double as sensor channels 1 to 3 through the
     * CH_NUMB_IN_SENSOR* aliases. Every sensor branch below tests those aliases rather than the
     * input names.
     */
    public static final int CH_NUMB_OUT = 0; //канал выхода реле
    public static final int CH_NUMB_IN_BUTTON = 1; //канал кнопки, значения 0-9
    public static final int CH_NUMB_IN = 2; //канал внешнего входа/датчика
    public static final int CH_NUMB_IN2 = 3; //канал внешнего 2-го входа/датчика
    public static final int CH_NUMB_IN_COUNTER_CURRENT = 4; //канал мгновенного потребления
    //
    public static final int CH_NUMB_IN_SENSOR1 = CH_NUMB_IN; //канал первого датчика
    public static final int CH_NUMB_IN_SENSOR2 = CH_NUMB_IN2; //канал 2-го датчика
    public static final int CH_NUMB_IN_SENSOR3 = CH_NUMB_IN_COUNTER_CURRENT; //канал 3-го датчика

    //Modes
    public static final int MODE_RELAY = 0;
    /**
     * MODE_RELAY is also the result when the mode parameter is missing, because the lookups below
     * fall back to parameter value 0 before calling getModeCode.
     */
    public static final int MODE_MOTION = 1;
    public static final int MODE_DOOR = 2;
    public static final int MODE_WATERING = 3;

    //SENSORS TYPES
    //list order is the order they are shown
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    static {

        // Keys are display titles from ModeSensorHelper and values are sensor type codes. The
        // values in this order (1, 0, 2, 3, 5, 9) are what getSensors and
        // getModeTitleForStatisticsOfSensors hand on. Inserting or moving an entry therefore
        // shifts the index of every later sensor title.
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2301_DHT21_TITLE, (byte) 1);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DHT11_TITLE, (byte) 0);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2302_DHT22_TITLE, (byte) 2);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte) 3);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SONOFF_SI7021_TITLE, (byte) 5);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_MHZ19_TITLE, (byte) 9);

    }


    /**
     * One default list per mode, where the list position equals the parameter number. Position 0
     * is the mode (PARAM_NUMB_RELAY_MODE_TYPE), 1 the out type, 2 delay on, 3 delay off and 4 the
     * init value. Positions 5 to 7 are the button and input settings, and 8 is the state
     * (PARAM_NUMB_STATE). These are public mutable ArrayLists, so code that edits one changes the
     * defaults seen by everyone.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_RELAY = new ArrayList<>(
            Arrays.asList(
                    MODE_RELAY, DEFAULT_VALUE_OUT_TYPE, DEFAULT_VALUE_DELAY_ON, DEFAULT_VALUE_DELAY_OFF, DEFAULT_VALUE_INIT_VALUE,
                    DEFAULT_VALUE_IN_BUTTON_LINK_RELAY_MODE, DEFAULT_VALUE_IN_CHANNEL_TYPE_RELAY_MODE, DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE,
                    0
            )
    );

    /**
     * Sensor defaults: position 0 holds mode code 12, and positions 5 and 6 take the deviation
     * default for PARAM_NUMB_LEVEL_DEVIATION_PLUS and _MINUS. Position 7 is the comfort value and
     * 8 the state.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_TEMP_HUM = new ArrayList<>(
            Arrays.asList(
                    12, DEFAULT_VALUE_OUT_TYPE, DEFAULT_VALUE_DELAY_ON, DEFAULT_VALUE_DELAY_OFF, DEFAULT_VALUE_INIT_VALUE,
                    DEFAULT_VALUE_TEMP_HUM_DEVIATION, DEFAULT_VALUE_TEMP_HUM_DEVIATION,
                    DEFAULT_VALUE_TEMP_HUM_COMFORT, DEFAULT_VALUE_TEMP_HUM_STATE
            )
    );

    /**
     * Differs from the relay list in three slots: position 0 holds the mode code, position 2
     * (delay on) is 200 instead of 0, and position 5 is 0 instead of the button default 1.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_MOTION = new ArrayList<>(
            Arrays.asList(
                    MODE_MOTION, DEFAULT_VALUE_OUT_TYPE, DEFAULT_VALUE_MOTION_DELAY, DEFAULT_VALUE_DELAY_OFF, DEFAULT_VALUE_INIT_VALUE,
                    0, DEFAULT_VALUE_IN_CHANNEL_TYPE_RELAY_MODE, DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE,
                    0
            )
    );

    /**
     * Same shape as the motion list, with MODE_DOOR and the door delay of 200 in position 2.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_DOOR = new ArrayList<>(
            Arrays.asList(
                    MODE_DOOR, DEFAULT_VALUE_OUT_TYPE, DEFAULT_VALUE_DOOR_DELAY, DEFAULT_VALUE_DELAY_OFF, DEFAULT_VALUE_INIT_VALUE,
                    0, DEFAULT_VALUE_IN_CHANNEL_TYPE_RELAY_MODE, DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE,
                    0
            )
    );

    /**
     * Watering sets both delays, positions 2 and 3, to 18000, while positions 5 to 8 match motion
     * and door.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_WATERING = new ArrayList<>(
            Arrays.asList(
                    MODE_WATERING, DEFAULT_VALUE_OUT_TYPE, DEFAULT_VALUE_WATERING_DELAY_ON, DEFAULT_VALUE_WATERING_DELAY_OFF, DEFAULT_VALUE_INIT_VALUE,
                    0, DEFAULT_VALUE_IN_CHANNEL_TYPE_RELAY_MODE, DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE,
                    0
            )
    );

    /**
     * Parameter 0 holds the full mode value that getModeCode reduces. It is also the one parameter
     * that takes the auto/manual mask in getControlParametersMaskNumbers.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    /**
     * Numbers 5 and 6 are shared: in sensor modes they are the deviation pair, while
     * PARAM_NUMB_IN_BUTTON_TYPE and PARAM_NUMB_IN_TYPE use the same numbers in the other modes.
     */
    public static final int PARAM_NUMB_STATE = 8;
    public static final int PARAM_NUMB_LEVEL_DEVIATION_PLUS = 5;
    public static final int PARAM_NUMB_LEVEL_DEVIATION_MINUS = 6;

    /**
     * Out-channel parameters 1 to 4. PARAM_NUMB_OUT_TYPE is read by updateChannelsTypeByParameters
     * to make channel 0 impulse or static.
     */
    public static final int PARAM_NUMB_OUT_TYPE = 1;
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4;
    /**
     * The negative numbers from here on never clash with the slots 0 to 11 this class gives device
     * parameters. They are still looked up with getParamByNumber like any other parameter.
     */
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;

    /**
     * Speech tags come in ON/OFF pairs. The getSpeechTagsForNewValueOf* methods use the OFF number
     * when the new channel value is 0 and the ON number for any other value.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;

    /**
     * Speech tag numbers for the four energy readings; within this class they go only to
     * EnergyMonitorHelper, in the order power, voltage, amperage, total.
     */
    private static final int PARAM_NUMB_POWER_SPEECH_TAG_VALUE = -111;
    private static final int PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE = -113;
    private static final int PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE = -112;
    private static final int PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE = -114;


    /**
     * Name, type and speech tag numbers for the button, which is channel 1.
     */
    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2;
    public static final int PARAM_NUMB_IN_BUTTON_TYPE = 5;

    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104;

    /**
     * Visibility numbers read by getParamOfVisibility. isChannelVisible shows a channel when its
     * parameter is missing or equal to 1.
     */
    public static final int PARAM_NUMB_IN1_VISIBILITY = -10;
    public static final int PARAM_NUMB_IN_BUTTON_VISIBILITY = -9;
    public static final int PARAM_NUMB_OUT_VISIBILITY = -8;

    /**
     * Parameter numbers paired with DEFAULT_VALUE_TEMP_HUM_MIN_VALUE and
     * DEFAULT_VALUE_TEMP_HUM_MAX_VALUE.
     */
    public static final int PARAM_NUMB_TEMP_HUM_MIN_VALUE = -31;
    public static final int PARAM_NUMB_TEMP_HUM_MAX_VALUE = -32;

    /**
     * Number 7 is also the comfort parameter in sensor modes, which is why the sensor branches
     * below compare the parameter number with 7 directly.
     */
    public static final int PARAM_NUMB_IN_LINK = 7;
    public static final int PARAM_NUMB_IN_TYPE = 6;

    public static final int PARAM_NUMB_IN_CHANNEL_NAME = -3;

    /**
     * Name and unit label numbers -4 to -7, used with the counter channels.
     */
    public static final int PARAM_NUMB_IN_TOTAL_NAME_MODE_COUNTER = -6;
    public static final int PARAM_NUMB_UNIT_LABEL_MODE_COUNTER = -4;

    public static final int PARAM_NUMB_UNIT_CUR_CONSUMPTION_LABEL_MODE_COUNTER = -5;

    public static final int PARAM_NUMB_IN_CUR_CONSUMPTION_NAME_MODE_COUNTER = -7;

    /**
     * ON/OFF speech tag pairs for input 2 in motion, door and watering modes; each mode's
     * speech-tag method reads only its own pair.
     */
    public static final int PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF = -106;

    public static final int PARAM_NUMB_IN_DOOR_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_IN_DOOR_SPEECH_TAG_OFF = -108;

    public static final int PARAM_NUMB_IN_WATERING_SPEECH_TAG_ON = -109;
    public static final int PARAM_NUMB_IN_WATERING_SPEECH_TAG_OFF = -110;

    /**
     * Visibility numbers for the energy readings. They are passed to EnergyMonitorHelper, which
     * answers getParamOfVisibility for channels 5 to 9.
     */
    private static final int PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY = -11;
    private static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY = -12;
    private static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY = -13;
    private static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY = -14;

    /**
     * The initial energy total is kept as two parameters, 9 and 10, matching the two total
     * channels 8 and 9.
     */
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD = 9;
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD = 10;

    /**
     * Visibility and name numbers for input 3 and for the third sensor channel.
     */
    public static final int PARAM_NUMB_IN2_VISIBILITY = -16;

    public static final int PARAM_NUMB_IN2_CHANNEL_NAME = -17;
    public static final int PARAM_NUMB_SENSOR3_NAME = -15;


    /**
     * In sensor modes the button keeps channel number 1.
     */
    public static final int CH_NUMB_IN_TEMP_HUM_BUTTON = CH_NUMB_IN_BUTTON;

    /**
     * Masks for parameter 0. ANDing with MASK_MODE_AUTO clears bit 15 and keeps the low bits, for
     * example 0x8123 & 0x7FFF = 0x0123. MASK_MODE_MANUAL has only bit 15 set. isParamMaskAnd tells
     * callers which of the two is applied as an AND.
     */
    private static final int MASK_MODE_MANUAL = 0x8000;
    private static final int MASK_MODE_AUTO = 0x7FFF;

    /**
     * isAutoHandlingFlag reads a 0 in this bit as automatic handling and a 1 as manual.
     */
    public static final int BIT_NUMBER_OF_AUTO_HANDLING = 15;//нумерация с 0
    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE = 0;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE = 1;

    /**
     * Set once by getInstance and never cleared.
     */
    private static Esp01Helper instance;

    /**
     * Virtual channels count down from 10: power 5, voltage 6, amperage 7, total small word 8 and
     * total big word 9. This keeps them clear of the real channels 0 to 4.
     */
    public static final int CH_NUMB_VIRTUAL = 10;

    /**
     * The counter total words reuse 2 and 3, the numbers of CH_NUMB_IN and CH_NUMB_IN2, so a
     * channel number alone doesn't say which meaning applies.
     */
    public static final int CH_NUMB_IN_COUNTER_TOTAL_BIG_WORD = 3;
    public static final int CH_NUMB_IN_COUNTER_TOTAL_SMALL_WORD = 2;

    /**
     * Channel numbers given to EnergyMonitorHelper and recognised by getParamOfVisibility,
     * isValueCorrectOfChannel and getChannelValueBySmallAndBigWordsIfNecessary.
     */
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD = CH_NUMB_VIRTUAL - 1;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD = CH_NUMB_VIRTUAL - 2;
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE = CH_NUMB_VIRTUAL - 3;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE = CH_NUMB_VIRTUAL - 4;
    public static final int CH_NUMB_ENERGY_MONITOR_POWER = CH_NUMB_VIRTUAL - 5;

    /**
     * Built once in the constructor and shared by every call. isChannelVisible and the relay
     * channel list call mEnergyMonitorHelper without a null check, so it must be set before they
     * run.
     */
    private EnergyMonitorHelper mEnergyMonitorHelper;
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;

    /**
     * Private, so getInstance is the only way to obtain an object. It builds the energy monitor
     * and port helpers, then a StatisticHelper for parameter 11.
     */
    private Esp01Helper() {
        super();

        initEnergyMonitoHelper();
        initPortHelper();

        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    /**
     * Gives EnergyMonitorHelper the virtual channels 5 to 9, the init-value parameters 9 and 10,
     * the visibility numbers -11 to -14 and the speech tag numbers -111 to -114. Four fixed
     * numbers follow and are passed as they stand.
     */
    private void initEnergyMonitoHelper() {

        int channelNumbEnergyMonitorPower = CH_NUMB_ENERGY_MONITOR_POWER;
        int channelNumbEnergyMonitorVoltage = CH_NUMB_ENERGY_MONITOR_VOLTAGE;
        int channelNumbEnergyMonitorAmperage = CH_NUMB_ENERGY_MONITOR_AMPERAGE;

        int channelNumbEnergyMonitorTotalSmallWord = CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD;
        int channelNumbEnergyMonitorTotalBigWord = CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD;

        int paramNumbVisibilityPower = PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY;
        int paramNumbVisibilityVoltage = PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY;
        int paramNumbVisibilityAmperage = PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY;
        int paramNumbVisibilityTotal = PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY;

        int paramNumbSpeechTagValuePower = PARAM_NUMB_POWER_SPEECH_TAG_VALUE;
        int paramNumbSpeechTagValueVoltage = PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE;
        int paramNumbSpeechTagValueAmperage = PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE;
        int paramNumbSpeechTagValueTotal = PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE;

        int paramNumbInitValueSmallWord = PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD;
        int paramNumbInitValueBigWord = PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD;

        // Order matters: every group lists power, voltage, amperage and then total. Swapping two
        // of these int arguments still compiles but mixes up the readings.
        mEnergyMonitorHelper = new EnergyMonitorHelper(
                channelNumbEnergyMonitorPower,
                channelNumbEnergyMonitorVoltage,
                channelNumbEnergyMonitorAmperage,
                channelNumbEnergyMonitorTotalSmallWord,
                channelNumbEnergyMonitorTotalBigWord,
                paramNumbInitValueSmallWord,
                paramNumbInitValueBigWord,
                paramNumbVisibilityPower,
                paramNumbVisibilityVoltage,
                paramNumbVisibilityAmperage,
                paramNumbVisibilityTotal,
                paramNumbSpeechTagValuePower,
                paramNumbSpeechTagValueVoltage,
                paramNumbSpeechTagValueAmperage,
                paramNumbSpeechTagValueTotal,
                10,
                100,
                1,
                1000);
    }

    /**
     * Builds one packed int holding the fixed RX/TX pair: starting from 0,
     * addCodeOfPortToParamValue adds Gpio3's code for slot 0 and then Gpio1's code for slot 1.
     */
    private void initPortHelper() {
        //RX
        ControllerPort port1 = ControllerPort.Gpio3;
        int portNumber1 = 0;
        //TX
        ControllerPort port2 = ControllerPort.Gpio1;
        int portNumber2 = 1;

        int paramValue = 0;

        paramValue = PortHelper.addCodeOfPortToParamValue(paramValue, portNumber1, port1.getCode());
        paramValue = PortHelper.addCodeOfPortToParamValue(paramValue, portNumber2, port2.getCode());

        // getPorts() returns an empty list for this controller, so the RX/TX pair reaches
        // PortHelper only through paramValue. The Integer.MIN_VALUE and 0 arguments are passed as
        // they stand.
        mPortHelper = new PortHelper(getPorts(),
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                paramValue,
                0, 0, 0);
    }

    /**
     * Synchronized on the class, so two threads making the first call at the same moment still end
     * up with one shared instance.
     */
    public static synchronized Esp01Helper getInstance() {
        if (instance == null) {
            instance = new Esp01Helper();
        }
        return instance;
    }

    /**
     * Takes the mode bits out of the full value and accepts codes 10 to 15, the same codes the
     * explicit switches below use. Any other code, relay 0 included, gives false.
     */
    public static boolean isInRegulatorMode(int paramValueMode) {
        byte modeBits = ControllersParametersHelper.getModeBits(paramValueMode);
        switch (modeBits) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return true;
            default:
                return false;
        }
    }

    /**
     * Turns the packed firmware number into a version string and asks FirmwareHelper whether it is
     * newer than 0.7.2.59.
     */
    public static boolean canUseDecimalTimeout(int controllerSoftVersion) {
        String firmwareFirstVersion = FirmwareHelper.getFirmwareVersionAsString(controllerSoftVersion);
        String firmwareSecondVersionToCompare = "0.7.2.59";
        return FirmwareHelper.isFirstVersionNewerThanSecond(firmwareFirstVersion, firmwareSecondVersionToCompare);
    }

    /**
     * A missing visibility parameter means visible, while a present one must equal exactly 1, so 0
     * or any other value hides the channel. Example: CH_NUMB_IN with parameter -10 set to 1 is
     * still hidden while the energy monitor is in use.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int channelNumb) {
        ControllersParameter paramVisibility = getParamOfVisibility(params, channelNumb);

        boolean isChannelRequired = true;

        //the first input is taken by the energy monitor when it is used
        if (channelNumb == CH_NUMB_IN && mEnergyMonitorHelper.isEnergyMonitorUsed(params)) {
            isChannelRequired = false;
        }

        return (paramVisibility == null || paramVisibility.getValue() == 1) && isChannelRequired;
    }

    /**
     * Maps a channel to its visibility parameter. Channel 4 and unknown numbers get null, which
     * isChannelVisible reads as visible. The energy channels 5 to 9 are answered by
     * mEnergyMonitorHelper.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> parameters, int channelNumb) {
        switch (channelNumb) {
            case CH_NUMB_OUT:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_VISIBILITY, parameters);
            case CH_NUMB_IN_BUTTON:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN_BUTTON_VISIBILITY, parameters);
            case CH_NUMB_IN:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_VISIBILITY, parameters);
            case CH_NUMB_IN2:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_VISIBILITY, parameters);
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE:
            case CH_NUMB_ENERGY_MONITOR_POWER:

                return mEnergyMonitorHelper.getParamOfVisibility(parameters, channelNumb);


            default:
                return null;
        }
    }

    /**
     * Returns the StatisticHelper made in the constructor.
     */
    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Reads parameter 1 (out type), asks ChannelsHelper whether that value means impulse, and sets
     * channel 0 to match. Without the parameter or without channel 0, nothing changes.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        //the out channel is impulse or static by the out type param
        ControllersParameter paramVisibility = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_TYPE, controller.getParameters());

        if (paramVisibility == null) {
            return;
        }

        boolean isImpulse = ChannelsHelper.isImpulseByType(paramVisibility.getValue());

        Channel channelOut = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);

        if (channelOut != null) {
            ChannelsHelper.setChannelImpulse(channelOut, isImpulse);
        }
    }

    /**
     * Only relay mode asks for command titles; a missing mode parameter counts as value 0.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return isModeRelay(controller);
    }

    /**
     * Walks the commands ChannelCommandsManager lists for type and modeKey. OutStop and
     * DiscreteInverse always get their own type names. The others take a speech tag: OutOff and
     * InInactive take index 1, everything else index 0. With tags [A, B], OutOn gets A and OutOff
     * gets B. With only [A], OutOn gets A and OutOff gets no entry.
     */
    @Override
    public Map<String, String> getCommandTitles(String type, String modeKey, ArrayList<String> actionsSpeechTags, int paramValueMode) {
        //Set the impulse and static actions names from speech tags
        Map<String, String> titles = new HashMap<>();

        for (ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(type, modeKey)) {

            if (command.getType() == ChannelCommandType.OutStop) {
                titles.put(command.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }

            if (command.getType() == ChannelCommandType.DiscreteInverse) {
                titles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
                continue;
            }

            //with less than two titles OFF and INACTIVE get no title
            if ((actionsSpeechTags.size() < 2) && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive)) {
                continue;
            }

            //OFF or INACTIVE take the second title, the rest take the first
            int actionIndex = (actionsSpeechTags.size() > 1) && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive) ? 1 : 0;

            // Guards the empty list: with no tags, index 0 is out of range and the command is left
            // without a title.
            if (actionIndex < actionsSpeechTags.size()) {
                titles.put(command.getKey(), actionsSpeechTags.get(actionIndex));
            }
        }

        return titles;
    }

    /**
     * Asks HexHelper for bit 15 of the flags byte and compares it with
     * BIT_VALUE_OF_AUTO_HANDLING_TRUE, which is 0.
     */
    public static boolean isAutoHandlingFlag(byte flags) {
        return HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, flags) == BIT_VALUE_OF_AUTO_HANDLING_TRUE;
    }

    private boolean isModeRelay(NetworkDevice controller) {
        return getModeCode(controller) == MODE_RELAY;
    }

    /**
     * Reads parameter 0 of the device, treats a missing parameter as value 0, and hands the value
     * to the int overload, which keeps only the mode bits.
     */
    public byte getModeCode(NetworkDevice controller) {
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());
        return getModeCode(paramMode != null ? paramMode.getValue() : 0);
    }

    /**
     * Delegates to ModeSensorHelper. Several methods below test codes 10 to 15 with a switch
     * instead, so changing the set of sensor modes means updating both places.
     */
    public boolean isModeWithSensor(int modeCode) {
        return ModeSensorHelper.isModeWithSensor(modeCode);
    }

    /**
     * Returns the view type of the controller for the mode param value.
     *
     * @param modeParamValue - mode param value of controller
     * @return view type
     */
    public int getVisualTypeByMode(int modeParamValue) {

        // Checks run in order and the first match wins: relay gives 28, any sensor mode 6, motion
        // 7, watering 19, door 18, and any other code 0.
        byte modeCode = getModeCode(modeParamValue);

        if (modeCode == MODE_RELAY) {
            return 28;
        }

        if (isModeWithSensor(modeCode)) {
            return 6;
        }

        if (modeCode == MODE_MOTION) {
            return 7;
        }


        if (modeCode == MODE_WATERING) {
            return 19;
        }

        if (modeCode == MODE_DOOR) {
            return 18;
        }

        return 0;

    }

    /**
     * Every command key a channel of this controller may use, in a fixed order; the per-channel
     * methods below return subsets of this set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        keys.add(ChannelCommandType.OutOn.toString());
        keys.add(ChannelCommandType.OutOff.toString());
        keys.add(ChannelCommandType.OutStop.toString());
        keys.add(ChannelCommandType.InActive.toString());
        keys.add(ChannelCommandType.InInactive.toString());
        keys.add(ChannelCommandType.InValue.toString());
        keys.add(ChannelCommandType.DiscreteInverse.toString());
        return keys;
    }

    /**
     * Unlike getCommandsKeysOfChannel, the relay branch here takes impulse or static from the
     * channelMode argument, where MODE_CH_OUT_IMPULSE selects OutStop, instead of from the
     * channel's stored type. The button always gets InValue alone, whatever the mode, and a null
     * channel gets an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if (selectedChannel == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> keysOfControllersChannels = new LinkedHashSet<>();


        if (selectedChannel.getNumber().intValue() == CH_NUMB_IN_BUTTON) {
            keysOfControllersChannels.addAll(Collections.singleton(ChannelCommandType.InValue.toString()));
            return keysOfControllersChannels;
        }


        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY) {

            keysOfControllersChannels = getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(selectedChannel, channelMode);

        } else if (modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {

            keysOfControllersChannels = getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(selectedChannel);

        } else if (isModeWithSensor(modeCode)) {

            keysOfControllersChannels = getCommandsKeysOfChannelWithInChannelAnalogAndOutChannelDiscrete(selectedChannel);


        } else {
            keysOfControllersChannels = new LinkedHashSet<>();
        }

        return keysOfControllersChannels;
    }

    /**
     * Inputs get InActive and InInactive. Outputs get OutOn, then OutStop in impulse mode or
     * OutOff otherwise, then DiscreteInverse, and callers see that order.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(Channel channel, byte channelMode) {

        LinkedHashSet<String> keysOfControllerChannel = new LinkedHashSet<>();

        boolean isChannelIn = ChannelsHelper.isInChannelByType(channel.getChannelType());

        if (isChannelIn) {

            keysOfControllerChannel.add(ChannelCommandType.InActive.toString());
            keysOfControllerChannel.add(ChannelCommandType.InInactive.toString());
        } else {

            keysOfControllerChannel.add(ChannelCommandType.OutOn.toString());

            if (channelMode == MODE_CH_OUT_IMPULSE) {
                keysOfControllerChannel.add(ChannelCommandType.OutStop.toString());
            } else {
                keysOfControllerChannel.add(ChannelCommandType.OutOff.toString());
            }

            keysOfControllerChannel.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return keysOfControllerChannel;
    }

    /**
     * Same split as the channelMode overload, but impulse comes from the channel's stored type,
     * and sensor modes are picked out by the explicit codes 10 to 15.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        LinkedHashSet<String> keysOfChannel = new LinkedHashSet<>();

        if (channel == null) {
            return keysOfChannel;
        }

        if (channel.getNumber().intValue() == CH_NUMB_IN_BUTTON) {

            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        byte modeCode = getModeCode(getModeCode(controllerMode));

        if (modeCode == MODE_RELAY) {

            keysOfChannel = getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(channel);

        } else if (modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {

            keysOfChannel = getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(channel);

        } else {

            switch (modeCode) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    keysOfChannel = getCommandsKeysOfChannelWithInChannelAnalogAndOutChannelDiscrete(channel);
                    break;
                default:
                    keysOfChannel = new LinkedHashSet<>();
                    break;
            }
        }

        return keysOfChannel;
    }

    /**
     * The output's keys follow ChannelsHelper.isImpulseByType on the channel's own type; for
     * example an impulse output yields OutOn, OutStop, DiscreteInverse.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(Channel channel) {

        LinkedHashSet<String> keysOfControllerChannel = new LinkedHashSet<>();

        boolean isChannelIn = ChannelsHelper.isInChannelByType(channel.getChannelType());

        if (isChannelIn) {
            keysOfControllerChannel.add(ChannelCommandType.InActive.toString());
            keysOfControllerChannel.add(ChannelCommandType.InInactive.toString());
        } else {

            keysOfControllerChannel.add(ChannelCommandType.OutOn.toString());

            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                keysOfControllerChannel.add(ChannelCommandType.OutStop.toString());
            } else {
                keysOfControllerChannel.add(ChannelCommandType.OutOff.toString());
            }

            keysOfControllerChannel.add(ChannelCommandType.DiscreteInverse.toString());

        }
        return keysOfControllerChannel;
    }

    /**
     * Motion, door and watering outputs are always treated as static: they get OutOn and OutOff,
     * never OutStop.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(Channel channel) {

        LinkedHashSet<String> experCommands = new LinkedHashSet<>();

        boolean isChannelIn = ChannelsHelper.isInChannelByType(channel.getChannelType());

        if (isChannelIn) {

            experCommands.add(ChannelCommandType.InActive.toString());
            experCommands.add(ChannelCommandType.InInactive.toString());
        } else {

            experCommands.add(ChannelCommandType.OutOn.toString());
            experCommands.add(ChannelCommandType.OutOff.toString());

            experCommands.add(ChannelCommandType.DiscreteInverse.toString());

        }

        return experCommands;
    }

    /**
     * In sensor modes inputs carry a value, so they get InValue only. The button returns an empty
     * set here, although the public callers already answer for the button before reaching this
     * method.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelAnalogAndOutChannelDiscrete(Channel channel) {

        LinkedHashSet<String> keysOfControllerChannel = new LinkedHashSet<>();

        if (channel.getNumber().intValue() == CH_NUMB_IN_BUTTON) {
            return keysOfControllerChannel;
        }

        boolean isChannelIn = ChannelsHelper.isInChannelByType(channel.getChannelType());

        if (isChannelIn) {
            keysOfControllerChannel.add(ChannelCommandType.InValue.toString());

        } else {

            keysOfControllerChannel.add(ChannelCommandType.OutOn.toString());
            keysOfControllerChannel.add(ChannelCommandType.OutOff.toString());
            keysOfControllerChannel.add(ChannelCommandType.DiscreteInverse.toString());

        }

        return keysOfControllerChannel;
    }

    /**
     * OutSetValue is the only command any parameter of this controller takes.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        Set<String> keysCommands = new HashSet<>();
        keysCommands.add(ChannelCommandType.OutSetValue.toString());
        return keysCommands;
    }

    /**
     * paramMode is ignored; the answer depends on the parameter and the controller mode only.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    /**
     * Only parameter 7 in a sensor mode has a command. A null parameter or any other mode gives an
     * empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        if (param == null) {
            return new LinkedHashSet<>();
        }

        int modeCode = getModeCode(controllerMode);

        if (isModeWithSensor(modeCode)) {

            return getCommandsKeysOfParameterOfSensors(param);

        } else {

            return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<String> getCommandsKeysOfParameterOfSensors(ControllersParameter parameter) {
        LinkedHashSet<String> experCommands = new LinkedHashSet<>();

        //param 7 is the comfort value in sensor modes
        if (parameter.getNumber() == 7) {
            experCommands.add(ChannelCommandType.OutSetValue.toString());
        }

        return experCommands;
    }

    /**
     * The controller itself has no commands in any mode; only channels and parameters have them.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }


    /**
     * Channel 0 is the only control channel, whatever channels are passed in.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> channelNumbers = new LinkedHashSet<>();

        channelNumbers.add(CH_NUMB_OUT);

        return channelNumbers;
    }

    /**
     * In sensor modes parameter 7 is controllable; every other mode has no control parameters.
     */
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {

        byte modeCode = getModeCode(controllerMode);

        if (isModeWithSensor(modeCode)) {

            return getControlParametersNumbersOfSensors();

        } else {

            return new LinkedHashSet<>();
        }


    }

    private Set<Integer> getControlParametersNumbersOfSensors() {
        Set<Integer> parametersNumbers = new HashSet<>();

        parametersNumbers.add(7);

        return parametersNumbers;
    }

    /**
     * Relay and unknown codes get a fresh empty HashSet. The mask modes get
     * Collections.singleton(0), which is immutable, so callers must not add to the result.
     */
    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {

        byte modeCode = getModeCode(controllerMode);

        //param 0 holds the auto/manual flag in these modes
        if (modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return Collections.singleton(0);
        }

        switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return Collections.singleton(0);
            default:
                return new HashSet<>();
        }
    }

    /**
     * Controller-level commands are empty for any mode key and, in the next method, for any mode
     * value.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int paramValueMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Relay output: OutOn and DiscreteInverse come first, then OutStop or OutOff from the
     * channel's impulse flag, so the order differs from the motion, door and watering versions.
     * Inputs 2 and 3 get the two In keys. Any other channel, the button included, gets an empty
     * set.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfRelay(Channel channel) {
        LinkedHashSet<String> keysOfControllerChannel = new LinkedHashSet<>();

        if (channel.getNumber().intValue() == CH_NUMB_OUT) {

            keysOfControllerChannel.add(ChannelCommandType.OutOn.toString());
            keysOfControllerChannel.add(ChannelCommandType.DiscreteInverse.toString());

            boolean isImpulse = channel.getIsImpulse();

            if (isImpulse) {
                keysOfControllerChannel.add(ChannelCommandType.OutStop.toString());
            } else {
                keysOfControllerChannel.add(ChannelCommandType.OutOff.toString());
            }
        } else if (channel.getNumber().intValue() == CH_NUMB_IN || channel.getNumber().intValue() == CH_NUMB_IN2) {

            keysOfControllerChannel.add(ChannelCommandType.InActive.toString());
            keysOfControllerChannel.add(ChannelCommandType.InInactive.toString());

        }

        return keysOfControllerChannel;
    }

    /**
     * Motion output keys follow the channel's impulse flag. Only input 2 gets the In keys, so
     * input 3 yields an empty set in this mode.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfMotion(Channel channel) {
        LinkedHashSet<String> keysOfControllerChannel = new LinkedHashSet<>();

        if (channel.getNumber().intValue() == CH_NUMB_OUT) {

            keysOfControllerChannel.add(ChannelCommandType.OutOn.toString());

            boolean isImpulse = channel.getIsImpulse();

            if (isImpulse) {
                keysOfControllerChannel.add(ChannelCommandType.OutStop.toString());
            } else {
                keysOfControllerChannel.add(ChannelCommandType.OutOff.toString());
            }

            keysOfControllerChannel.add(ChannelCommandType.DiscreteInverse.toString());

        } else if (channel.getNumber().intValue() == CH_NUMB_IN) {

            keysOfControllerChannel.add(ChannelCommandType.InActive.toString());
            keysOfControllerChannel.add(ChannelCommandType.InInactive.toString());

        }

        return keysOfControllerChannel;
    }


    /**
     * Door mode uses the same layout as motion: impulse flag for the output, In keys only for
     * input 2.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfDoor(Channel channel) {
        LinkedHashSet<String> keysOfControllerChannel = new LinkedHashSet<>();

        if (channel.getNumber().intValue() == CH_NUMB_OUT) {

            keysOfControllerChannel.add(ChannelCommandType.OutOn.toString());

            boolean isImpulse = channel.getIsImpulse();

            if (isImpulse) {
                keysOfControllerChannel.add(ChannelCommandType.OutStop.toString());
            } else {
                keysOfControllerChannel.add(ChannelCommandType.OutOff.toString());
            }

            keysOfControllerChannel.add(ChannelCommandType.DiscreteInverse.toString());

        } else if (channel.getNumber().intValue() == CH_NUMB_IN) {

            keysOfControllerChannel.add(ChannelCommandType.InActive.toString());
            keysOfControllerChannel.add(ChannelCommandType.InInactive.toString());

        }

        return keysOfControllerChannel;
    }


    /**
     * Watering mode uses the same layout as motion and door.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfWatering(Channel channel) {
        LinkedHashSet<String> keysOfControllerChannel = new LinkedHashSet<>();

        if (channel.getNumber().intValue() == CH_NUMB_OUT) {

            keysOfControllerChannel.add(ChannelCommandType.OutOn.toString());

            boolean isImpulse = channel.getIsImpulse();

            if (isImpulse) {
                keysOfControllerChannel.add(ChannelCommandType.OutStop.toString());
            } else {
                keysOfControllerChannel.add(ChannelCommandType.OutOff.toString());
            }

            keysOfControllerChannel.add(ChannelCommandType.DiscreteInverse.toString());

        } else if (channel.getNumber().intValue() == CH_NUMB_IN) {

            keysOfControllerChannel.add(ChannelCommandType.InActive.toString());
            keysOfControllerChannel.add(ChannelCommandType.InInactive.toString());

        }

        return keysOfControllerChannel;
    }


    /**
     * Sensor modes: the output gets a fixed static set with no OutStop, and channels 2, 3 and 4
     * (sensors 1 to 3) get InValue. params is not read.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfSensors(Channel channel) {

        LinkedHashSet<String> keysOfControllerChannel = new LinkedHashSet<>();

        if (channel.getNumber().intValue() == CH_NUMB_OUT) {
            keysOfControllerChannel.add(ChannelCommandType.OutOn.toString());
            keysOfControllerChannel.add(ChannelCommandType.OutOff.toString());
            keysOfControllerChannel.add(ChannelCommandType.DiscreteInverse.toString());

        } else if (
                channel.getNumber().intValue() == CH_NUMB_IN_SENSOR1
                        || channel.getNumber().intValue() == CH_NUMB_IN_SENSOR2
                        || channel.getNumber().intValue() == CH_NUMB_IN_SENSOR3) {

            keysOfControllerChannel.add(ChannelCommandType.InValue.toString());

        }
        return keysOfControllerChannel;
    }

    /**
     * The button is answered first with InValue. The checks then run relay, sensor, motion, door,
     * watering, and that order decides which helper a code reaches.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        if (channel.getNumber().intValue() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> keysOfControllersChannels = new LinkedHashSet<>();

        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY) {

            keysOfControllersChannels = getCommandsKeysOfControllerChannelByControllerTypeAndModeOfRelay(channel);

        } else if (isModeWithSensor(modeCode)) {

            keysOfControllersChannels = getCommandsKeysOfControllerChannelByControllerTypeAndModeOfSensors(channel);

        } else if (modeCode == MODE_MOTION) {

            keysOfControllersChannels = getCommandsKeysOfControllerChannelByControllerTypeAndModeOfMotion(channel);

        } else if (modeCode == MODE_DOOR) {

            keysOfControllersChannels = getCommandsKeysOfControllerChannelByControllerTypeAndModeOfDoor(channel);

        } else if (modeCode == MODE_WATERING) {

            keysOfControllersChannels = getCommandsKeysOfControllerChannelByControllerTypeAndModeOfWatering(channel);

        } else {
            keysOfControllersChannels = new LinkedHashSet<>();
        }

        return keysOfControllersChannels;
    }


    /**
     * Only sensor modes give parameter keys, OutSetValue for parameter 7. Relay and every other
     * mode give an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {

        LinkedHashSet<String> keysOfControllerParams = new LinkedHashSet<>();

        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY) {

            keysOfControllerParams = getCommandsKeysOfControllerParamByControllerTypeAndModeOfRelay();

        } else if (isModeWithSensor(modeCode)) {

            keysOfControllerParams = getCommandsKeysOfControllerParamByControllerTypeAndModeOfSensors(controllerParam);

        } else {
            keysOfControllerParams = new LinkedHashSet<>();
        }

        return keysOfControllerParams;
    }


    private LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndModeOfRelay() {
        return new LinkedHashSet<>();
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndModeOfSensors(ControllersParameter parameter) {
        LinkedHashSet<String> keysOfControllerParams = new LinkedHashSet<>();

        if (parameter.getNumber() == 7) {
            keysOfControllerParams.add(ChannelCommandType.OutSetValue.toString());
        }

        return keysOfControllerParams;
    }


    /**
     * The title is the OutSetValue name only for parameter 7 with the OutSetValue key in a sensor
     * mode. Every other case gives an empty string.
     */
    @Override
    public String getCommandsTitleOfControllerParam(int paramValueMode, ControllersParameter param, String commandKey) {

        byte modeCode = getModeCode(paramValueMode);

        if (isModeWithSensor(modeCode)) {
            return getCommandsTitleOfControllerParamOfSensors(param, commandKey);

        } else {
            return "";
        }
    }

    private String getCommandsTitleOfControllerParamOfSensors(ControllersParameter param, String commandKey) {

        if (param.getNumber() == 7 && commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return ChannelCommandType.OutSetValue.getName();
        }

        return "";
    }

    /**
     * Most mode tests in this class pass through here. It keeps only the mode bits of the full
     * parameter value, as ControllersParametersHelper.getModeBits computes them.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeBits(controllerMode);
    }


    /**
     * Relay returns its plain title. The other known modes build the mode title, a slash, then the
     * auto or manual word read from the flags, so motion in auto gives the motion title followed
     * by /auto. An unknown code returns an empty string before the flags are read. A sensor mode
     * whose title can't be found leaves only the auto or manual word.
     */
    @Override
    public String getModeTitleForStatistics(int controllerMode) {

        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY) {

            return getModeTitleForStatisticsOfRelay();

        }

        String title = "";

        if (isModeWithSensor(modeCode)) {

            title = getModeTitleForStatisticsOfSensors(controllerMode);

        } else if (modeCode == MODE_MOTION) {

            title = getModeTitleForStatisticsOfMotion();

        } else if (modeCode == MODE_DOOR) {

            title = getModeTitleForStatisticsOfDoor();

        } else if (modeCode == MODE_WATERING) {

            title = getModeTitleForStatisticsOfWatering();

        } else {
            return "";
        }

        return (!title.equals("") ? title + "/" : title) + getTitleOfAutoOrManualMode(controllerMode);
    }


    /**
     * Takes the flags byte of the mode value. A 0 in bit 15 picks the auto string; any other
     * result picks manual.
     */
    private String getTitleOfAutoOrManualMode(int paramValueMode) {

        byte paramModeValueFlags = ControllersParametersHelper.getFlagsByte(paramValueMode);

        return isAutoHandlingFlag(paramModeValueFlags)
                ? AppCore.getContext().getString(R.string.controllers_channel_mode_auto)
                : AppCore.getContext().getString(R.string.controllers_channel_mode_manual);
    }

    private String getModeTitleForStatisticsOfRelay() {

        return AppCore.getContext().getString(R.string.mode_relay);

    }

    private String getModeTitleForStatisticsOfMotion() {
        return AppCore.getContext().getString(R.string.mode_motion);
    }


    private String getModeTitleForStatisticsOfDoor() {
        return AppCore.getContext().getString(R.string.mode_door);
    }

    private String getModeTitleForStatisticsOfWatering() {
        return AppCore.getContext().getString(R.string.mode_watering);
    }


    /**
     * Builds titles for the SENSOR_TYPES values in insertion order and picks the entry at the
     * mode's sensor number. A number outside the list, including a negative one, gives an empty
     * string.
     */
    private String getModeTitleForStatisticsOfSensors(int paramValueMode) {
        ArrayList<String> sensorsTitlesOfModes = ModeSensorHelper.getTitlesOfModesBySensorsTypes(SENSOR_TYPES.values());

        int modeNumb = getModeNumberFromModeByte_Sensors(paramValueMode);


        if (modeNumb >= 0 && modeNumb < sensorsTitlesOfModes.size()) {
            return sensorsTitlesOfModes.get(modeNumb);
        } else {
            return "";
        }

    }

    /**
     * ModeSensorHelper turns the mode value into an index over the same sensor order that
     * SENSOR_TYPES holds.
     */
    private int getModeNumberFromModeByte_Sensors(int paramValueMode) {
        ArrayList<Byte> sensors = getSensors();

        return ModeSensorHelper.getModeNumberFromModeParamValue(paramValueMode, sensors);
    }

    /**
     * Returns a new list on each call, so callers can change it without touching SENSOR_TYPES.
     */
    private ArrayList<Byte> getSensors() {
        return new ArrayList<>(SENSOR_TYPES.values());
    }


    /**
     * Returns the channels a scenario condition can use in this mode. The LinkedHashSet keeps the
     * order in which the per-mode helpers add them.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {

        LinkedHashSet<Integer> channelNumbers;

        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY) {

            channelNumbers = getAllChannelsNumbersByControllerModeOfRelay(params);

        } else if (isModeWithSensor(modeCode)) {

            channelNumbers = getAllChannelsNumbersByControllerModeOfSensors(params);

        } else if (modeCode == MODE_MOTION) {

            channelNumbers = getAllChannelsNumbersByControllerModeOfMotion();

        } else if (modeCode == MODE_DOOR) {

            channelNumbers = getAllChannelsNumbersByControllerModeOfDoor();

        } else if (modeCode == MODE_WATERING) {

            channelNumbers = getAllChannelsNumbersByControllerModeOfWatering();

        } else {
            channelNumbers = new LinkedHashSet<>();
        }

        return channelNumbers;
    }



    /**
     * Relay adds the output, the button, input 1 unless the energy monitor is in use, and then
     * input 2. params is needed only for the energy monitor test.
     */
    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfRelay(Collection<ControllersParameter> parameters) {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();

        channelNumbers.add(CH_NUMB_OUT);

        channelNumbers.add(CH_NUMB_IN_BUTTON);

        if (!mEnergyMonitorHelper.isEnergyMonitorUsed(parameters)) {
            channelNumbers.add(CH_NUMB_IN);
        }

        channelNumbers.add(CH_NUMB_IN2);

        return channelNumbers;
    }

    /**
     * Motion, door and watering all offer the output, the button and input 1 only.
     */
    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfMotion() {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();

        channelNumbers.add(CH_NUMB_OUT);

        channelNumbers.add(CH_NUMB_IN_BUTTON);

        channelNumbers.add(CH_NUMB_IN);

        return channelNumbers;
    }

    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfDoor() {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();

        channelNumbers.add(CH_NUMB_OUT);

        channelNumbers.add(CH_NUMB_IN_BUTTON);

        channelNumbers.add(CH_NUMB_IN);

        return channelNumbers;
    }

    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfWatering() {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();

        channelNumbers.add(CH_NUMB_OUT);

        channelNumbers.add(CH_NUMB_IN_BUTTON);

        channelNumbers.add(CH_NUMB_IN);

        return channelNumbers;
    }


    /**
     * Sensor modes always give the output and sensor 1. Sensor 2 (channel 3) and sensor 3 (channel
     * 4) are added only when ModeSensorHelper says the sensor type in the parameters has them. The
     * button comes last.
     */
    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfSensors(Collection<ControllersParameter> parameters) {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();

        channelNumbers.add(CH_NUMB_OUT);

        channelNumbers.add(CH_NUMB_IN);

        if (ModeSensorHelper.isSecondChannelBySensorType(parameters)) {
            channelNumbers.add(CH_NUMB_IN2);
        }

        if (ModeSensorHelper.isThirdChannelBySensorType(parameters)) {
            channelNumbers.add(CH_NUMB_IN_COUNTER_CURRENT);
        }

        channelNumbers.add(CH_NUMB_IN_BUTTON);

        return channelNumbers;
    }


    /**
     * Channel 0 is returned whatever the mode, channels or parameters.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {

        LinkedHashSet<Integer> channelNumbers;

        channelNumbers = new LinkedHashSet<>();

        channelNumbers.add(CH_NUMB_OUT);

        return channelNumbers;
    }


    /**
     * Sensor modes return {7}; other modes return an empty set.
     */
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {

        byte modeCode = getModeCode(controllerMode);

        if (isModeWithSensor(modeCode)) {

            return getOutControlParamsNumbersByModeOfSensors();

        } else {

            return new LinkedHashSet<>();

        }

    }


    private LinkedHashSet<Integer> getOutControlParamsNumbersByModeOfSensors() {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();

        paramsNumbers.add(7);

        return paramsNumbers;
    }


    /**
     * Only InValue lets the user enter a value for a channel and only OutSetValue for a parameter.
     * Controller commands never take a value.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    /**
     * No controller command maps to channel values, so the map is always empty.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {

        return new HashMap<>();
    }

    /**
     * Handled only in sensor modes; other modes return VALUE_UNDEFINED.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        byte modeCode = getModeCode(controllerMode);

        if (isModeWithSensor(modeCode)) {
            return getParamValueOfSensors(paramNumber, commandKey, controlChanelValue);

        } else {
            return ControllersParametersHelper.VALUE_UNDEFINED;
        }
    }

    /**
     * Parameter 7 with OutSetValue scales the value by 10, so 23 becomes 230; any other case gives
     * VALUE_UNDEFINED. The int product wraps for inputs beyond about 214 million.
     */
    private int getParamValueOfSensors(int paramNumb, String commandKey, int oldValue) {

        if (paramNumb == 7 && commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return oldValue * 10;
        }

        return ControllersParametersHelper.VALUE_UNDEFINED;
    }


    /**
     * Channel sums aren't used here: the sum is Integer.MIN_VALUE and needSumChannelValue answers
     * false for every channel.
     */
    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumb) {
        return false;
    }


    /**
     * No controller-level states exist, for any mode.
     */
    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }


    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * channelMode is ignored, so the states depend on the controller mode and channel number only.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Relay, motion, door and watering are matched before the sensor test. Unknown codes give an
     * empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {

        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY) {

            return getStatesKeysOfChannelByControllerModeOfRelay(channelNumber);

        } else if (modeCode == MODE_MOTION) {

            return getStatesKeysOfChannelByControllerModeOfMotion(channelNumber);

        } else if (modeCode == MODE_DOOR) {

            return getStatesKeysOfChannelByControllerModeOfDoor(channelNumber);

        } else if (modeCode == MODE_WATERING) {

            return getStatesKeysOfChannelByControllerModeOfWatering(channelNumber);

        } else if (isModeWithSensor(modeCode)) {

            return getStatesKeysOfChannelByControllerModeOfSensors(channelNumber);

        } else {

            return new LinkedHashSet<>();

        }


    }


    /**
     * Relay: the output has OutOn and OutOff, inputs 2 and 3 have InActive and InInactive, and any
     * other channel, the button included, has none.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfRelay(int channelNumb) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        if (channelNumb == CH_NUMB_OUT) {

            keys.add(ChannelState.OutOn.getKey());
            keys.add(ChannelState.OutOff.getKey());

        } else if (channelNumb == CH_NUMB_IN || channelNumb == CH_NUMB_IN2) {

            keys.add(ChannelState.InActive.getKey());
            keys.add(ChannelState.InInactive.getKey());
        }

        return keys;
    }


    /**
     * Motion is like relay but only input 2 has In states.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfMotion(int channelNumb) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        if (channelNumb == CH_NUMB_OUT) {

            keys.add(ChannelState.OutOn.getKey());
            keys.add(ChannelState.OutOff.getKey());

        } else if (channelNumb == CH_NUMB_IN) {

            keys.add(ChannelState.InActive.getKey());
            keys.add(ChannelState.InInactive.getKey());
        }

        return keys;
    }

    /**
     * Watering and door give input 2 the states InValue and InInactive, a different pair from
     * motion's InActive and InInactive.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfWatering(int channelNumb) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        if (channelNumb == CH_NUMB_OUT) {

            keys.add(ChannelState.OutOn.getKey());
            keys.add(ChannelState.OutOff.getKey());

        } else if (channelNumb == CH_NUMB_IN) {

            keys.add(ChannelState.InValue.getKey());
            keys.add(ChannelState.InInactive.getKey());
        }

        return keys;
    }

    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfDoor(int channelNumb) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        if (channelNumb == CH_NUMB_OUT) {

            keys.add(ChannelState.OutOn.getKey());
            keys.add(ChannelState.OutOff.getKey());

        } else if (channelNumb == CH_NUMB_IN) {
            keys.add(ChannelState.InValue.getKey());
            keys.add(ChannelState.InInactive.getKey());
        }

        return keys;
    }


    /**
     * Sensor modes: the output has OutOn and OutOff, and sensors 1 to 3 (channels 2, 3, 4) have
     * the single InValue state.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfSensors(int channelNumb) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        if (channelNumb == CH_NUMB_OUT) {

                keys.add(ChannelState.OutOn.getKey());
                keys.add(ChannelState.OutOff.getKey());

        } else if (channelNumb == CH_NUMB_IN_SENSOR1
                || channelNumb == CH_NUMB_IN_SENSOR2
                || channelNumb == CH_NUMB_IN_SENSOR3) {

                keys.add(ChannelState.InValue.getKey());

        }

        return keys;
    }


    /**
     * Ten mode codes in a HashSet, so iteration order is not the order they are added.
     */
    @Override
    public Set<Byte> getModes() {
        Set<Byte> paramValuesMode = new HashSet<>();

        paramValuesMode.add((byte) MODE_RELAY);
        paramValuesMode.add((byte) MODE_MOTION);
        paramValuesMode.add((byte) MODE_DOOR);
        paramValuesMode.add((byte) MODE_WATERING);

        //sensor modes
        paramValuesMode.add((byte) 12);
        paramValuesMode.add((byte) 13);
        paramValuesMode.add((byte) 14);
        paramValuesMode.add((byte) 15);
        paramValuesMode.add((byte) 10);
        paramValuesMode.add((byte) 11);


        return paramValuesMode;
    }


    /**
     * Relay outputs may be static or impulse, and inputs 2 and 3 linked or unlinked. In every
     * other known mode the output is static only and inputs 2 to 4 carry a value only. The button
     * and unknown modes get an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {

        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY) {

            return getAllChannelModesOfRelay(channelNumber);

        } else if (isModeWithSensor(modeCode) || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {

            return getAllChannelModesOfSensors(channelNumber);

        } else {

            return new LinkedHashSet<>();
        }

    }


    private LinkedHashSet<Byte> getAllChannelModesOfRelay(int channelNumb) {

        LinkedHashSet<Byte> channelModes = new LinkedHashSet<>();

        if (isOutChannel(channelNumb)) {
            channelModes = getOutChannelsModes_ImpulseAndStatic();
        } else if (isInChannelOfRelay(channelNumb)) {
            channelModes = getInChannelsModes_LinkedAndUnlinked();
        }

        return channelModes;
    }


    private LinkedHashSet<Byte> getAllChannelModesOfSensors(int channelNumb) {

        LinkedHashSet<Byte> channelModes = new LinkedHashSet<>();

        if (isOutChannel(channelNumb)) {
            channelModes = getOutChannelsModes_StaticOnly();
        } else if (isInChannelOfSensor(channelNumb)) {
            channelModes = getInChannelsModes_ValueOnly();
        }

        return channelModes;
    }

    /**
     * isInChannel and isInChannelOfRelay both accept 2 and 3; isInChannelOfSensor also accepts 4.
     */
    private boolean isInChannel(int channelNumb) {
        return channelNumb == CH_NUMB_IN || channelNumb == CH_NUMB_IN2;
    }

    private boolean isInChannelOfRelay(int channelNumb) {
        return channelNumb == CH_NUMB_IN || channelNumb == CH_NUMB_IN2;
    }

    private boolean isInChannelOfSensor(int channelNumb) {
        return channelNumb == CH_NUMB_IN
                || channelNumb == CH_NUMB_IN2
                || channelNumb == CH_NUMB_IN_COUNTER_CURRENT;
    }


    private boolean isOutChannel(int channelNumb) {
        return channelNumb == CH_NUMB_OUT;
    }


    /**
     * Static is listed before impulse, and callers see the set in that order.
     */
    private LinkedHashSet<Byte> getOutChannelsModes_ImpulseAndStatic() {
        LinkedHashSet<Byte> channelModes = new LinkedHashSet<>();
        channelModes.add(MODE_CH_OUT_STATIC);
        channelModes.add(MODE_CH_OUT_IMPULSE);
        return channelModes;
    }


    private LinkedHashSet<Byte> getOutChannelsModes_StaticOnly() {
        LinkedHashSet<Byte> channelModes = new LinkedHashSet<>();
        channelModes.add(MODE_CH_OUT_STATIC);

        return channelModes;
    }

    private LinkedHashSet<Byte> getInChannelsModes_LinkedAndUnlinked() {
        LinkedHashSet<Byte> channelModes = new LinkedHashSet<>();
        channelModes.add(MODE_CH_IN_UNLINKED);
        channelModes.add(MODE_CH_IN_LINKED_TO_OUT);

        return channelModes;
    }

    private static LinkedHashSet<Byte> getInChannelsModes_ValueOnly() {
        LinkedHashSet<Byte> channelModes = new LinkedHashSet<>();
        channelModes.add(MODE_CH_IN_VALUE);

        return channelModes;
    }


    /**
     * Reads the mode from the controller's parameter 0, which counts as 0 when missing. Relay
     * inputs always report MODE_CH_IN_UNLINKED, and PARAM_NUMB_IN_LINK isn't read here. In the
     * other known modes any channel outside 2 to 4, the button included, reports
     * MODE_CH_OUT_STATIC. Unknown modes give -1.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {

        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());

        int paramModeValue = paramMode != null ? paramMode.getValue() : 0;

        byte mode = getModeCode(paramModeValue);

        if (mode == MODE_RELAY) {

            return getChannelModeOfRelay(channel);

        } else if (isModeWithSensor(mode) || mode == MODE_MOTION || mode == MODE_DOOR || mode == MODE_WATERING) {

            return getChannelModeOfSensors(channel);

        } else {
            return -1;
        }

    }


    private byte getChannelModeOfRelay(Channel channel) {
        return isInChannelOfRelay(channel.getNumber().intValue())
                ? getModeOfInChannelOfRelay()
                : getModeOfOutChannel_DiscreteOrImpulse(channel);
    }


    private byte getChannelModeOfSensors(Channel channel) {
        return isInChannelOfSensor(channel.getNumber().intValue())
                ? getModeOfInChannel_ValueOnly()
                : getModeOfOutChannel_DiscreteOnly();
    }


    /**
     * Impulse comes from the channel's stored flag, not from parameter 1.
     */
    private byte getModeOfOutChannel_DiscreteOrImpulse(Channel channel) {
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }


    private byte getModeOfInChannelOfRelay() {
        return MODE_CH_IN_UNLINKED;
    }


    private byte getModeOfInChannel_ValueOnly() {
        return MODE_CH_IN_VALUE;
    }


    private byte getModeOfOutChannel_DiscreteOnly() {
        return MODE_CH_OUT_STATIC;

    }

    /**
     * Only parameter 7 in a sensor mode has a mode, MODE_PARAM_VALUE; everything else gets an
     * empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        byte modeCode = getModeCode(controllerMode);

        if (isModeWithSensor(modeCode)) {

            return getAllParamModesOfSensors(paramNumber);

        } else {

            return new LinkedHashSet<>();

        }

    }

    private LinkedHashSet<Byte> getAllParamModesOfSensors(int paramNumb) {
        if (paramNumb == 7) {

            return getModesOfParamComfort();

        } else {
            return new LinkedHashSet<>();
        }
    }


    private LinkedHashSet<Byte> getModesOfParamComfort() {
        LinkedHashSet<Byte> paramModes = new LinkedHashSet<>();
        paramModes.add(MODE_PARAM_VALUE);
        return paramModes;

    }


    /**
     * Returns MODE_PARAM_VALUE for parameter 7 in a sensor mode. Non-sensor modes and every other
     * parameter give -1.
     */
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());

        int paramModeValue = paramMode != null ? paramMode.getValue() : 0;

        byte mode = getModeCode(paramModeValue);

        if (isModeWithSensor(mode)) {
            return getParamModeOfSensors(param);

        } else {

            return -1;

        }

    }

    private byte getParamModeOfSensors(ControllersParameter param) {
        if (param.getNumber() == 7) {
            return MODE_PARAM_VALUE;
        } else {
            return -1;
        }
    }

    /**
     * Relay, motion, door and watering share one table, and sensor modes use another with the same
     * content. OutSetValue passes the value through, OutOn gives 1, OutOff and OutStop give 0, and
     * any other key gives Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {

            return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);

        } else if (isModeWithSensor(modeCode)) {

            return getChannelValueByCommandKeyOfSensors(commandKey, channelValue);

        } else {
            return Integer.MIN_VALUE;
        }

    }

    private int getChannelValueByCommandKeyOfRelay(String commandKey, int controllerValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return controllerValue;
        }

        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }


        if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }

        if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    private int getChannelValueByCommandKeyOfSensors(String commandKey, int controllerValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return controllerValue;
        }


        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }

        if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }

        if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }

        return Integer.MIN_VALUE;
    }


    /**
     * Gives the same answer as getChannelValueByCommandKeyAndControllerValue for the same
     * arguments; channelNumber is not read.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {

            return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);

        } else if (isModeWithSensor(modeCode)) {

            return getChannelValueByCommandKeyOfSensors(commandKey, channelValue);

        } else {

            return Integer.MIN_VALUE;

        }

    }

    /**
     * commandKey isn't read. In a sensor mode parameter 7 takes the control channel value
     * unchanged; everything else gives Integer.MIN_VALUE.
     */
    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {

        byte modeCode = getModeCode(controllerMode);

        if (isModeWithSensor(modeCode)) {

            return getParamValueByCommandKeyOfSensors(paramNumber, controlChannelValue);

        } else {
            return Integer.MIN_VALUE;
        }

    }

    /**
     * First checks that the parameter is a mask parameter for this mode, which only 0 can be, then
     * maps the command. In motion mode, parameter 0 with SetParamAuto gives 0x7FFF and with
     * SetParamManual 0x8000. Any other key gives Integer.MIN_VALUE.
     */
    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {

        Set<Integer> maskParamsNumbers = getControlParametersMaskNumbers(controllerMode);

        if (!maskParamsNumbers.contains(paramNumber)) {
            return Integer.MIN_VALUE;
        }

        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return getParamMaskAndValueByCommandKey_WithModeAutoManual(commandKey);

        } else {
            switch (modeCode) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    return getParamMaskAndValueByCommandKey_WithModeAutoManual(commandKey);
                default:
                    return Integer.MIN_VALUE;
            }
        }

    }


    private int getParamMaskAndValueByCommandKey_WithModeAutoManual(String commandKey) {
        if (commandKey.equals(ChannelCommandType.SetParamAuto.toString())) {
            return MASK_MODE_AUTO;
        }

        if (commandKey.equals(ChannelCommandType.SetParamManual.toString())) {
            return MASK_MODE_MANUAL;
        }

        return Integer.MIN_VALUE;
    }


    private int getParamValueByCommandKeyOfSensors(int paramNumb, int controllerValue) {

        if (paramNumb == 7) {
            return controllerValue;
        }

        return Integer.MIN_VALUE;
    }


    /**
     * Reverse of the value tables above. The button is always InValue. For the output, 0 gives
     * OutStop on an impulse channel and OutOff on a static one, a positive value gives OutOn, a
     * negative value an empty key, and a channel missing from channels OutOff. In sensor modes
     * inputs 2 to 4 give InValue and other channels an empty key. Elsewhere inputs follow the
     * sign: 0 is InInactive, positive InActive, negative empty.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelCommandType.InValue.toString();
        }

        String commandKey = "";

        byte modeCode = getModeCode(controllerMode);

        if (isOutChannel(channelNumber)) {

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

            if (channel == null) {
                return ChannelCommandType.OutOff.toString();
            }

            if (channelValue == 0) {

                commandKey = channel.getIsImpulse() ? ChannelCommandType.OutStop.toString() : ChannelCommandType.OutOff.toString();

            } else if (channelValue > 0) {

                commandKey = ChannelCommandType.OutOn.toString();
            }

        } else if (isModeWithSensor(modeCode)) {

            if (channelNumber == CH_NUMB_IN_SENSOR1
                || channelNumber == CH_NUMB_IN_SENSOR2
                || channelNumber == CH_NUMB_IN_SENSOR3) {

                commandKey = ChannelCommandType.InValue.toString();
            }

        } else if (channelValue == 0) {

            commandKey = ChannelCommandType.InInactive.toString();

        } else if (channelValue > 0) {

            commandKey = ChannelCommandType.InActive.toString();

        }

        return commandKey;
    }


    /**
     * Returns OutSetValue for parameter 7 in a sensor mode and an empty string otherwise;
     * paramValue is not read.
     */
    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return isModeWithSensor(getModeCode(controllerMode)) && paramNumber == 7
                ? ChannelCommandType.OutSetValue.toString()
                : "";
    }


    /**
     * Marks channels 0, 2, 3 and 4 as signed in every mode; the button, channel 1, has no entry in
     * the map.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        return getSignedByChannelsNumbersUsualMode();
    }

    private Map<Integer, Boolean> getSignedByChannelsNumbersUsualMode() {
        Map<Integer, Boolean> signedByChannels = new HashMap<>();

        signedByChannels.put(CH_NUMB_OUT, true);
        signedByChannels.put(CH_NUMB_IN, true);
        signedByChannels.put(CH_NUMB_IN2, true);
        signedByChannels.put(CH_NUMB_IN_COUNTER_CURRENT, true);

        return signedByChannels;
    }

    /**
     * Only parameter 7 in codes 10 to 15 is signed.
     */
    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        byte modeCode = getModeCode(controllerMode);

        switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return paramNumber == 7;
            default:
                return false;
        }
    }

    /**
     * Values need no scaling for this controller. Each channel converter returns a new
     * LinkedHashMap with the same entries in the input map's iteration order, so editing the
     * result leaves the caller's map intact.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesUsualMode(channelsValues);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesUsualMode(Map<Integer, Integer> paramValues) {
        LinkedHashMap<Integer, Integer> channelValuesNew = new LinkedHashMap<>(paramValues);

        return channelValuesNew;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        LinkedHashMap<Integer, Integer> paramsValuesNew = new LinkedHashMap<>(paramsValues);

        return paramsValuesNew;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesUsualMode(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesForSendingUsualMode(channelsValues);
    }

    /**
     * Copies into a HashMap, so unlike the channel converters the input order isn't kept.
     */
    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramValues) {
        HashMap<Integer, Integer> paramsValues = new HashMap<>(paramValues);

        return paramsValues;
    }


    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesForSendingUsualMode(channelsValues);
    }


    private LinkedHashMap<Integer, Integer> convertChannelsValuesForSendingUsualMode(Map<Integer, Integer> channelValues) {
        LinkedHashMap<Integer, Integer> channelValuesNew = new LinkedHashMap<>(channelValues);

        return channelValuesNew;
    }

    private Set<String> getParamsNumbersByControllerTypeForMqttOfRelay() {
        return new HashSet<>(
                Arrays.asList(
                        String.valueOf(1),
                        String.valueOf(2)));
    }

    private Set<String> getParamsNumbersByControllerTypeForMqttOfSensors() {
        return new HashSet<>(
                Arrays.asList(
                        String.valueOf(1),
                        String.valueOf(6),
                        String.valueOf(7),
                        String.valueOf(8)));
    }

    /**
     * Picks the single command for a channel. A static output whose value is not 0 gets OutOff;
     * otherwise the output gets OutOn, so impulse outputs always get OutOn. Non-output channels
     * get an empty key.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {

        if (!isOutChannel(channel.getNumber().intValue())) {
            return "";
        }

        if (!ChannelsHelper.isImpulseByType(channel.getChannelType()) && ChannelsHelper.getChannelValueAsInteger(channel) != 0) {
            return ChannelCommandType.OutOff.toString();
        }

        return ChannelCommandType.OutOn.toString();
    }


    /**
     * Reduces the mode value with getModeByte and then getModeCode before branching. The sensor
     * test runs first. Each branch collects at most one tag per channel kind, skips null results,
     * and puts the output's tag first.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {

        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, params);

        int paramModeValue = paramMode != null ? paramMode.getValue() : 0;

        byte modeValue = ControllersParametersHelper.getModeByte(paramModeValue);

        byte modeCode = getModeCode(modeValue);

        if (isModeWithSensor(modeCode)) {

            return getSpeechTagsForNewChannelsValuesSensors(channelsValues, params);

        } else if (modeCode == MODE_RELAY) {

            return getSpeechTagsForNewChannelsValuesRelay(channelsValues, params);

        } else if (modeCode == MODE_MOTION) {

            return getSpeechTagsForNewChannelsValuesMotion(channelsValues, params);

        } else if (modeCode == MODE_DOOR) {

            return getSpeechTagsForNewChannelsValuesDoor(channelsValues, params);

        } else if (modeCode == MODE_WATERING) {

            return getSpeechTagsForNewChannelsValuesWatering(channelsValues, params);

        } else {

            return new ArrayList<>();
        }

    }


    /**
     * Relay mode gives the output's tag first, then the button's.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesRelay(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {

        ArrayList<String> speechTags = new ArrayList<>();

        String speechTag;

        speechTag = getSpeechTagForNewValueOfOutChannel(channelsValues, parameters);
        if (speechTag != null) {
            speechTags.add(speechTag);
        }

        speechTag = getSpeechTagsForNewValueOfInButtonChannel(channelsValues, parameters);
        if (speechTag != null) {
            speechTags.add(speechTag);
        }

        return speechTags;
    }


    /**
     * Sensor modes produce a tag for the output channel only.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesSensors(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {

        ArrayList<String> speechTags = new ArrayList<>();

        String speechTag;

        speechTag = getSpeechTagForNewValueOfOutChannel(channelsValues, parameters);
        if (speechTag != null) {
            speechTags.add(speechTag);
        }

        return speechTags;
    }

    /**
     * Motion mode gives the output's tag first, then input 2's motion tag.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesMotion(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {

        ArrayList<String> speechTags = new ArrayList<>();
        String speechTag;

        speechTag = getSpeechTagForNewValueOfOutChannel(channelsValues, parameters);
        if (speechTag != null) {
            speechTags.add(speechTag);
        }

        speechTag = getSpeechTagsForNewValueOfInMotionChannel(channelsValues, parameters);
        if (speechTag != null) {
            speechTags.add(speechTag);
        }

        return speechTags;
    }

    /**
     * Door mode gives the output's tag first, then input 2's door tag.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesDoor(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {

        ArrayList<String> speechTags = new ArrayList<>();
        String speechTag;

        speechTag = getSpeechTagForNewValueOfOutChannel(channelsValues, parameters);
        if (speechTag != null) {
            speechTags.add(speechTag);
        }

        speechTag = getSpeechTagsForNewValueOfInDoorChannel(channelsValues, parameters);
        if (speechTag != null) {
            speechTags.add(speechTag);
        }

        return speechTags;
    }

    /**
     * Watering mode gives the output's tag first, then input 2's watering tag.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesWatering(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {

        ArrayList<String> speechTags = new ArrayList<>();
        String speechTag;

        speechTag = getSpeechTagForNewValueOfOutChannel(channelsValues, parameters);
        if (speechTag != null) {
            speechTags.add(speechTag);
        }

        speechTag = getSpeechTagsForNewValueOfInWateringChannel(channelsValues, parameters);
        if (speechTag != null) {
            speechTags.add(speechTag);
        }

        return speechTags;
    }


    /**
     * Walks the changed channels in the map's insertion order. Channel 0 with value 0 looks up
     * parameter -102 and any other value looks up -101; the first parameter found supplies its
     * title. Other channels look up Integer.MIN_VALUE as the parameter number. With no match the
     * result is null, which the callers drop.
     */
    private String getSpeechTagForNewValueOfOutChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {

        for (int channelNumb : channelsValues.keySet()) {

            int paramNumb = Integer.MIN_VALUE;

            if (channelNumb == CH_NUMB_OUT) {

                paramNumb = channelsValues.get(channelNumb) == 0 ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON;

            }

            ControllersParameter paramResponse = ControllersParametersHelper.getParamByNumber(paramNumb, parameters);

            if (paramResponse != null) {

                return paramResponse.getTitle();

            }

        }

        return null;
    }


    /**
     * Same walk for the button, channel 1: value 0 uses parameter -104 and any other value -103.
     */
    private String getSpeechTagsForNewValueOfInButtonChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {

        for (int channelNumb : channelsValues.keySet()) {

            int paramNumb = Integer.MIN_VALUE;

            if (channelNumb == CH_NUMB_IN_BUTTON) {

                paramNumb = channelsValues.get(channelNumb) == 0 ? PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF : PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON;

            }

            ControllersParameter paramResponse = ControllersParametersHelper.getParamByNumber(paramNumb, parameters);

            if (paramResponse != null) {
                return paramResponse.getTitle();
            }

        }

        return null;
    }


    /**
     * Same walk for input 2 in motion mode, with -106 for value 0 and -105 otherwise.
     */
    private String getSpeechTagsForNewValueOfInMotionChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {

        for (int channel_numb : channelsValues.keySet()) {

            int paramNumb = Integer.MIN_VALUE;

            if (channel_numb == CH_NUMB_IN) {

                paramNumb = channelsValues.get(channel_numb) == 0 ? PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF : PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON;

            }

            ControllersParameter paramResponse = ControllersParametersHelper.getParamByNumber(paramNumb, parameters);

            if (paramResponse != null) {
                return paramResponse.getTitle();
            }

        }

        return null;
    }


    /**
     * Door variant: input 2 uses -108 for value 0 and -107 otherwise.
     */
    private String getSpeechTagsForNewValueOfInDoorChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {

        for (int channel_numb : channelsValues.keySet()) {

            int paramNumb = Integer.MIN_VALUE;

            if (channel_numb == CH_NUMB_IN) {

                paramNumb = channelsValues.get(channel_numb) == 0 ? PARAM_NUMB_IN_DOOR_SPEECH_TAG_OFF : PARAM_NUMB_IN_DOOR_SPEECH_TAG_ON;

            }

            ControllersParameter paramResponse = ControllersParametersHelper.getParamByNumber(paramNumb, parameters);

            if (paramResponse != null) {
                return paramResponse.getTitle();
            }

        }

        return null;
    }


    /**
     * Watering variant: input 2 uses -110 for value 0 and -109 otherwise.
     */
    private String getSpeechTagsForNewValueOfInWateringChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {

        for (int channel_numb : channelsValues.keySet()) {

            int paramNumb = Integer.MIN_VALUE;

            if (channel_numb == CH_NUMB_IN) {

                paramNumb = channelsValues.get(channel_numb) == 0 ? PARAM_NUMB_IN_WATERING_SPEECH_TAG_OFF : PARAM_NUMB_IN_WATERING_SPEECH_TAG_ON;

            }

            ControllersParameter paramResponse = ControllersParametersHelper.getParamByNumber(paramNumb, parameters);

            if (paramResponse != null) {
                return paramResponse.getTitle();
            }

        }

        return null;
    }


    /**
     * Only the button and the energy readings on channels 5, 6 and 7 are range checked. Every
     * other channel, the two total words 8 and 9 included, accepts any int.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            //the values for a button from 0 to 9
            return channelValue >= 0 && channelValue <= 9;
        }

        //energy monitor values can't be negative
        if (channelNumber == CH_NUMB_ENERGY_MONITOR_POWER
                || channelNumber == CH_NUMB_ENERGY_MONITOR_VOLTAGE
                || channelNumber == CH_NUMB_ENERGY_MONITOR_AMPERAGE) {
            return channelValue >= 0;
        }

        return true;
    }

    /**
     * Parses the button text the way convertChannelValueFromUiToModel does, as analog with factor
     * 1.0, then applies the 0 to 9 range. Other channels pass without being parsed.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        if (channelNumber != CH_NUMB_IN_BUTTON) {
            return true;
        }

        int channelValueInt = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);

        //the values for a button from "0" to "9"
        return channelValueInt >= 0 && channelValueInt <= 9;


    }

    /**
     * True for every channel in modes 0 to 3 and for the output in any mode. For example, sensor
     * input 2 in code 12 gives false.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {

        byte ModeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        return ModeCode == 0 || ModeCode == 1 || ModeCode == 2 || ModeCode == 3
                || channelNumber == CH_NUMB_OUT;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    /**
     * Collects keys of outputs whose type is impulse. getKeysOfIndependenceOutTriggerChannels
     * below takes the non-impulse ones, so together they cover every output.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for (Channel channel : channels) {

            if (isOutChannel(channel.getNumber().intValue()) && ChannelsHelper.isImpulseByType(channel.getChannelType())) {

                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }

        return keys;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for (Channel channel : channels) {

            if (isOutChannel(channel.getNumber().intValue()) && !ChannelsHelper.isImpulseByType(channel.getChannelType())) {

                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }

        return keys;
    }

    /**
     * Button text is parsed as analog with factor 1.0 in every mode. Modes 0 to 3 parse discrete
     * text. Codes 10 to 15 hand sensor channels to ModeSensorHelper with sensor index 1 to 3.
     * Anything else gives -1.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0F);
        }

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {

            return convertChannelValueFromUiToModel_DiscreteChannels(channelValue);

        }

        switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertChannelValueFromUiToModel_Sensors(controllerMode, channelNumber, channelValue);
            default:
                return -1;
        }

    }


    private int convertChannelValueFromUiToModel_DiscreteChannels(String channelValue) {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    /**
     * The output and the button parse as discrete. Channels 2 to 4 convert through
     * ModeSensorHelper using the full mode value and sensor index 1 to 3. Other channels give -1.
     */
    private int convertChannelValueFromUiToModel_Sensors(int paramValueMode, int channelNumb, String channelValue) {
        if (channelNumb == CH_NUMB_OUT || channelNumb == CH_NUMB_IN_BUTTON) {
            return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
        } else if (channelNumb == CH_NUMB_IN_SENSOR1
                || channelNumb == CH_NUMB_IN_SENSOR2
                || channelNumb == CH_NUMB_IN_SENSOR3) {

            return ModeSensorHelper.convertValueForModel(paramValueMode, getChannelIndexOfSensorByChannelNumber(channelNumb), channelValue);
        } else {
            return -1;
        }
    }

    /**
     * Mirror of convertChannelValueFromUiToModel. The button becomes an analog string with factor
     * 1.0 and 0 decimals, and unknown modes give an empty string.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {

        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);
        }

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {

            return convertChannelValueFromModelToUi_DiscreteChannels(channelValue);

        }

        switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertChannelValueFromModelToUi_Sensors(controllerMode, channelNumber, channelValue);
            default:
                return "";
        }
    }


    private String convertChannelValueFromModelToUi_DiscreteChannels(int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    /**
     * The index from getChannelIndexOfSensorByChannelNumber tells ModeSensorHelper which of the
     * sensor's readings is being formatted.
     */
    private String convertChannelValueFromModelToUi_Sensors(int paramValueMode, int channelNumb, int channelValue) {
        if (channelNumb == CH_NUMB_OUT || channelNumb == CH_NUMB_IN_BUTTON) {
            return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        } else if (channelNumb == CH_NUMB_IN_SENSOR1
                || channelNumb == CH_NUMB_IN_SENSOR2
                || channelNumb == CH_NUMB_IN_SENSOR3) {

            //-10000 is sent when the sensor value is absent
            return channelValue == -10000
                    ? ModeSensorHelper.VALUE_SENSOR_ABSENT_STR
                    : ModeSensorHelper.convertValueForUi(paramValueMode, getChannelIndexOfSensorByChannelNumber(channelNumb), channelValue);
        } else {
            return "";
        }
    }

    /**
     * In sensor modes parameter 7 goes through the comfort converter. Other parameters and modes 0
     * to 3 use plain parsing with factor 1, and unknown codes give -1.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {

            return convertParamValueFromUiToModel_Usual(paramValue);

        }

        switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertParamValueFromUiToModel_Sensors(controllerMode, paramNumber, paramValue);
            default:
                return -1;
        }

    }

    private int convertParamValueFromUiToModel_Usual(String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    private int convertParamValueFromUiToModel_Sensors(int paramValueMode, int paramNumb, String paramValue) {
        if (paramNumb == 7) {
            return ModeSensorHelper.convertValueComfortForModel(paramValueMode, paramValue);
        } else {
            return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
        }
    }

    /**
     * Formatting counterpart of convertParamValueFromUiToModel; unknown codes give an empty
     * string.
     */
    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {

            return convertParamValueFromModelToUi_Usual(paramValue);

        }

        switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertParamValueFromModelToUi_Sensors(controllerMode, paramNumber, paramValue);
            default:
                return "";
        }
    }

    private String convertParamValueFromModelToUi_Usual(int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    private String convertParamValueFromModelToUi_Sensors(int paramValueMode, int paramNumb, int paramValue) {
        if (paramNumb == 7) {
            return ModeSensorHelper.convertValueComfortForUi(paramValueMode, paramValue);
        } else {
            return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
        }
    }

    /**
     * A fixed list of channels 0 to 4, whatever the firmware version.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> channelsNumbers = new ArrayList<>();

        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        channelsNumbers.add(CH_NUMB_IN);
        channelsNumbers.add(CH_NUMB_IN2);
        channelsNumbers.add(CH_NUMB_IN_COUNTER_CURRENT);

        return channelsNumbers;
    }

    /**
     * The output and the button come first in every mode, followed by the inputs the mode uses: 2
     * and 3 for relay, 2 for motion, door and watering. For codes 10 to 15 channel 2 is added,
     * plus 3 and 4 when ModeSensorHelper finds them in the sensor type held in the mode value.
     * firmwareVersion and params are not read.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        if (modeCode == MODE_RELAY) {

            channelsNumbers.add(CH_NUMB_IN);
            channelsNumbers.add(CH_NUMB_IN2);

        } else if (modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {

            channelsNumbers.add(CH_NUMB_IN);

        } else {

            switch (modeCode) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    channelsNumbers.add(CH_NUMB_IN);

                    if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {

                        channelsNumbers.add(CH_NUMB_IN2);
                    }

                    if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {

                        channelsNumbers.add(CH_NUMB_IN_COUNTER_CURRENT);
                    }
                    break;
                default:
                    break;
            }

        }

        return channelsNumbers;
    }

    /**
     * Mode parameter 0 and comfort parameter 7, whatever the firmware version.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> paramsNumbers = new ArrayList<>();

        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        paramsNumbers.add(7);

        return paramsNumbers;
    }

    /**
     * Parameter 0 always, plus 7 in codes 10 to 15.
     */
    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();

        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        switch (modeCode) {

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                paramsNumbers.add(7);
                break;
            default:
                break;

        }

        return paramsNumbers;
    }


    /**
     * Builds one row per output found in channelsValues. Entries with a null key or value,
     * non-output numbers, or no matching channel object are skipped. The command key comes from
     * getCommandKeyByChannelValue, and its alias is looked up in the command set stored under the
     * channel key built with the mode. A missing command leaves the alias empty, and a missing
     * name becomes an empty string.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> data = new ArrayList<>();

        for (Integer channelNumb : channelsValues.keySet()) {

            if (channelNumb == null) {
                continue;
            }

            if (!isOutChannel(channelNumb.intValue())) {
                continue;
            }

            Integer channelValue = channelsValues.get(channelNumb);

            if (channelValue == null) {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumb);

            if (channel == null) {
                continue;
            }

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

            Set<ChannelCommand_v2> channelsCommandsOfControllers = commands.get(channelKey);

            String commandKey = getCommandKeyByChannelValue(mode, channelNumb, channelValue, channels);

            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelsCommandsOfControllers, commandKey);

            String commandAlias = command != null ? command.getAlias() : "";

            String channelName = channel.getName();

            if (channelName == null) {
                channelName = "";
            }

            data.add(new StatisticsEntityDataUi(channelName, commandAlias, "", channelNumb.intValue()));
        }


        return data;
    }

    /**
     * Dispatches on the mode code. Only relay needs the channels, the controller and the commands;
     * motion, door, watering and sensor modes build rows from the values alone.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {

        byte modeCode = getModeCode(mode);

        if (modeCode == MODE_RELAY) {

            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Relay(controllerKey, mode, channels, channelsValues, controller, commands);

        } else if (modeCode == MODE_MOTION) {

            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Motion(channelsValues);

        } else if (modeCode == MODE_DOOR) {

            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Door(channelsValues);

        } else if (modeCode == MODE_WATERING) {

            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Watering(channelsValues);

        }

        switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Sensors(channelsValues, mode);
            default:
                return new ArrayList<>();
        }


    }


    /**
     * Only inputs 2, 3 and the button produce rows, and only when the channel object exists. The
     * button's key is InValue, so its row shows the formatted value instead of a command alias.
     * Button rows use the button string; other rows use the channel name, falling back to the
     * generic input string when it is null or empty.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Relay(
            String controllerType, byte paramValueMode, Collection<Channel> channels, SparseIntArray channelsValues,
            Controller controller, Map<String, Set<ChannelCommand_v2>> channelsCommands) {

        ArrayList<StatisticsEntityDataUi> data = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {

            int channelNumb = channelsValues.keyAt(i);

            if (!isInChannelOfRelay(channelNumb) && channelNumb != CH_NUMB_IN_BUTTON) {
                continue;
            }

            int channelValue = channelsValues.get(channelNumb);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumb);

            if (channel == null) {
                continue;
            }

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, paramValueMode);

            Set<ChannelCommand_v2> channelsCommandsOfController = channelsCommands.get(channelKey);

            String commandKey = getCommandKeyByChannelValue(paramValueMode, channelNumb, channelValue, channels);

            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelsCommandsOfController, commandKey);

            String commandAlias = "";
            if (commandKey.equals(ChannelCommandType.InValue.toString())) {

                commandAlias = convertChannelValueFromModelToUi(paramValueMode, channelNumb, channelValue);

            } else {
                commandAlias = command == null ? "" : command.getAlias();
            }


            String channelName;
            if (channelNumb == CH_NUMB_IN_BUTTON) {
                channelName = AppCore.getContext().getString(R.string.unit_button);
            } else {
                channelName = channel.getName();
            }

            if (channelName == null || channelName.equals("")) {
                channelName = AppCore.getContext().getString(R.string.controllers_channel_in);
            }

            data.add(new StatisticsEntityDataUi(channelName, commandAlias, "", channelNumb));
        }


        return data;
    }

    /**
     * SparseIntArray keys iterate in ascending order, so the button row comes before the input
     * rows. An input value above 0 shows the motion string; 0 or below shows the absent string.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Motion(SparseIntArray channelsValues) {

        ArrayList<StatisticsEntityDataUi> data = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {

            int channelNumb = channelsValues.keyAt(i);

            if (!isInChannelOfRelay(channelNumb) && channelNumb != CH_NUMB_IN_BUTTON) {
                continue;
            }

            int channelValue = channelsValues.get(channelNumb);

            String channelValueUi;

            if (channelNumb == CH_NUMB_IN_BUTTON) {

                channelValueUi = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);

            } else {

                channelValueUi = channelValue > 0 ? AppCore.getContext().getString(R.string.state_motion) : AppCore.getContext().getString(R.string.state_motion_absent);

            }


            String channelNumbName = channelNumb == CH_NUMB_IN_BUTTON
                    ? AppCore.getContext().getString(R.string.unit_button)
                    : AppCore.getContext().getString(R.string.param_title_sensor);


            data.add(new StatisticsEntityDataUi(channelNumbName, channelValueUi, "", channelNumb));
        }


        return data;
    }

    /**
     * Door mode: a positive input value shows the open string, anything else the closed one.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Door(SparseIntArray channelsValues) {

        ArrayList<StatisticsEntityDataUi> data = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {

            int channelNumb = channelsValues.keyAt(i);

            if (!isInChannelOfRelay(channelNumb) && channelNumb != CH_NUMB_IN_BUTTON) {
                continue;
            }

            int channelValue = channelsValues.get(channelNumb);

            String channelValueUi;

            if (channelNumb == CH_NUMB_IN_BUTTON) {

                channelValueUi = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);

            } else {

                channelValueUi = channelValue > 0 ? AppCore.getContext().getString(R.string.state_door_open) : AppCore.getContext().getString(R.string.state_door_close);

            }


            String channelNumbName = channelNumb == CH_NUMB_IN_BUTTON
                    ? AppCore.getContext().getString(R.string.unit_button)
                    : AppCore.getContext().getString(R.string.param_title_sensor);


            data.add(new StatisticsEntityDataUi(channelNumbName, channelValueUi, "", channelNumb));
        }


        return data;
    }

    /**
     * Watering mode: a positive input value shows the dry string, anything else the wet one.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Watering(SparseIntArray channelsValues) {

        ArrayList<StatisticsEntityDataUi> data = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {

            int channelNumb = channelsValues.keyAt(i);

            if (!isInChannelOfRelay(channelNumb) && channelNumb != CH_NUMB_IN_BUTTON) {
                continue;
            }

            int channelValue = channelsValues.get(channelNumb);

            String channelValueUi;

            if (channelNumb == CH_NUMB_IN_BUTTON) {

                channelValueUi = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);

            } else {

                channelValueUi = channelValue > 0 ? AppCore.getContext().getString(R.string.state_dry) : AppCore.getContext().getString(R.string.state_wet);

            }


            String channelNumbName = channelNumb == CH_NUMB_IN_BUTTON
                    ? AppCore.getContext().getString(R.string.unit_button)
                    : AppCore.getContext().getString(R.string.param_title_sensor);


            data.add(new StatisticsEntityDataUi(channelNumbName, channelValueUi, "", channelNumb));
        }


        return data;
    }

    /**
     * Accepts channels 2 to 4 and the button. Sensor values are formatted with the mode value, so
     * -10000 shows the absent text. Row names come from ModeSensorHelper's default for sensor
     * index 1 to 3 and the sensor type in the mode. A unit is looked up for every row, including
     * the button, whose index is Byte.MIN_VALUE.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Sensors(SparseIntArray channelsValues, byte paramValueMode) {

        ArrayList<StatisticsEntityDataUi> data = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {

            int channelNumb = channelsValues.keyAt(i);

            if (!isInChannelOfSensor(channelNumb) && channelNumb != CH_NUMB_IN_BUTTON) {
                continue;
            }

            int channelValue = channelsValues.get(channelNumb);

            String channelValueUi;

            if (channelNumb == CH_NUMB_IN_BUTTON) {

                channelValueUi = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);
            } else {

                channelValueUi = convertChannelValueFromModelToUi_Sensors(paramValueMode, channelNumb, channelValue);

            }


            String channelNumbName;

            if (channelNumb == CH_NUMB_IN_BUTTON) {
                channelNumbName = AppCore.getContext().getString(R.string.unit_button);
            } else if (channelNumb == CH_NUMB_IN_SENSOR1) {
                channelNumbName = ModeSensorHelper.getDefaultChannelName((byte) 1, ModeSensorHelper.getSensorTypeByValueOfModeParam(paramValueMode));
            } else if (channelNumb == CH_NUMB_IN_SENSOR2) {
                channelNumbName = ModeSensorHelper.getDefaultChannelName((byte) 2, ModeSensorHelper.getSensorTypeByValueOfModeParam(paramValueMode));
            } else if (channelNumb == CH_NUMB_IN_SENSOR3) {
                channelNumbName = ModeSensorHelper.getDefaultChannelName((byte) 3, ModeSensorHelper.getSensorTypeByValueOfModeParam(paramValueMode));
            } else {
                channelNumbName = "";
            }

            String mea = ModeSensorHelper.getMeaByChannelIndex(getChannelIndexOfSensorByChannelNumber(channelNumb), paramValueMode);
            data.add(new StatisticsEntityDataUi(channelNumbName, channelValueUi, mea, channelNumb));
        }


        return data;
    }

    /**
     * Units come from ModeSensorHelper in sensor modes; other modes have no unit.
     */
    @Override
    public String getParamMea(byte paramValueMode, int paramNumb) {

        if (isModeWithSensor(paramValueMode)) {
            return getParamMea_Sensors(paramValueMode, paramNumb);
        } else {
            return "";
        }

    }

    private String getParamMea_Sensors(byte paramValueMode, int paramNumb) {
        return ModeSensorHelper.getParamMea(paramValueMode, paramNumb);
    }


    /**
     * In a mask mode, parameter 0 offers SetParamAuto then SetParamManual. Non-mask parameters and
     * other modes give an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {

        Set<Integer> maskParamsNumbers = getControlParametersMaskNumbers(controllerMode);

        if (!maskParamsNumbers.contains(paramMaskNumber)) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> commands;

        byte modeCode = getModeCode(controllerMode);


        if (modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            commands = getCommandsKeysOfControllerParamMaskByControllerTypeAndMode_WithModeAutoManual(paramMaskNumber);

        } else switch (modeCode) {

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                commands = getCommandsKeysOfControllerParamMaskByControllerTypeAndMode_WithModeAutoManual(paramMaskNumber);
                break;
            default:
                commands = new LinkedHashSet<>();
        }

        return commands;
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode_WithModeAutoManual(int paramMaskNumb) {

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (paramMaskNumb == 0) {
            commands.add(ChannelCommandType.SetParamAuto.toString());
            commands.add(ChannelCommandType.SetParamManual.toString());
        }

        return commands;
    }

    /**
     * In a mask mode, parameter 0 is titled with the control string; everything else gets an empty
     * title.
     */
    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {

        Set<Integer> maskParamsNumbers = getControlParametersMaskNumbers(controllerMode);

        if (!maskParamsNumbers.contains(paramNumber)) {
            return "";
        }

        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return getTitleOfParamMask_WithModeAutoManual(paramNumber);

        } else switch (modeCode) {

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return getTitleOfParamMask_WithModeAutoManual(paramNumber);
            default:
                return "";
        }

    }

    private String getTitleOfParamMask_WithModeAutoManual(int paramNumb) {
        switch (paramNumb) {
            case 0:
                return AppCore.getContext().getString(R.string.control);
            default:
                return "";
        }
    }

    /**
     * Every mask command this controller knows, auto first.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        commands.add(ChannelCommandType.SetParamAuto.toString());
        commands.add(ChannelCommandType.SetParamManual.toString());

        return commands;
    }

    /**
     * Only the exact mask values get names: 0x7FFF gives the SetParamAuto name and 0x8000 the
     * SetParamManual name. Any other value, for example 0x8001, gives an empty string.
     */
    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        Set<Integer> maskParamsNumbers = getControlParametersMaskNumbers(controllerMode);

        if (!maskParamsNumbers.contains(paramNumber)) {
            return "";
        }

        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {

            return convertParamMaskValueFromModelToUi_WithModeAutoManual(paramNumber, paramMaskValue);

        } else switch (modeCode) {

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertParamMaskValueFromModelToUi_WithModeAutoManual(paramNumber, paramMaskValue);
            default:
                return "";
        }

    }


    private String convertParamMaskValueFromModelToUi_WithModeAutoManual(int paramNumb, int paramValue) {

        if (paramNumb == 0) {

            if (paramValue == MASK_MODE_AUTO) {
                return ChannelCommandType.SetParamAuto.getName();
            } else if (paramValue == MASK_MODE_MANUAL) {
                return ChannelCommandType.SetParamManual.getName();
            }

        }

        return "";

    }

    /**
     * Inverse of convertParamMaskValueFromModelToUi. It matches the command names exactly and
     * returns Integer.MIN_VALUE for any other text or for a non-mask parameter.
     */
    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {

        Set<Integer> maskParamsNumbers = getControlParametersMaskNumbers(controllerMode);

        if (!maskParamsNumbers.contains(paramNumber)) {
            return Integer.MIN_VALUE;
        }

        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {

            return convertParamMaskValueFromUiToModel_WithModeAutoManual(paramNumber, paramMaskValue);

        } else switch (modeCode) {

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertParamMaskValueFromUiToModel_WithModeAutoManual(paramNumber, paramMaskValue);
            default:
                return Integer.MIN_VALUE;
        }

    }

    private int convertParamMaskValueFromUiToModel_WithModeAutoManual(int paramNumb, String title) {
        if (paramNumb == 0) {

            if (title.equals(ChannelCommandType.SetParamAuto.getName())) {
                return MASK_MODE_AUTO;
            } else if (title.equals(ChannelCommandType.SetParamManual.getName())) {
                return MASK_MODE_MANUAL;
            }

        }

        return Integer.MIN_VALUE;

    }

    /**
     * True means the mask is applied with AND: SetParamAuto's 0x7FFF clears bit 15 and keeps the
     * low bits. SetParamManual gives false, and so does any other key.
     */
    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {

        Set<Integer> maskParamsNumbers = getControlParametersMaskNumbers(controllerMode);

        if (!maskParamsNumbers.contains(paramNumber)) {
            return false;
        }

        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {

            return isParamMaskAnd_WithModeAutoManual(paramNumber, commandKey);

        } else switch (modeCode) {

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return isParamMaskAnd_WithModeAutoManual(paramNumber, commandKey);
            default:
                return false;
        }

    }

    private boolean isParamMaskAnd_WithModeAutoManual(int paramNumb, String commandKey) {

        if (paramNumb == 0) {

            if (commandKey.equals(ChannelCommandType.SetParamAuto.toString())) {
                return true;
            } else if (commandKey.equals(ChannelCommandType.SetParamManual.toString())) {
                return false;
            }

        }

        return false;
    }

    /**
     * Turns 0x7FFF or 0x8000 on parameter 0 back into the matching command key; any other value
     * gives an empty string.
     */
    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {

        Set<Integer> maskParamsNumbers = getControlParametersMaskNumbers(controllerMode);

        if (!maskParamsNumbers.contains(paramNumber)) {
            return "";
        }

        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {

            return getCommandKeyByParamMaskValue_WithModeAutoManual(paramNumber, paramValue);

        } else switch (modeCode) {

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return getCommandKeyByParamMaskValue_WithModeAutoManual(paramNumber, paramValue);
            default:
                return "";
        }

    }

    private String getCommandKeyByParamMaskValue_WithModeAutoManual(int paramNumb, int paramValue) {

        if (paramNumb == 0) {

            if (paramValue == MASK_MODE_AUTO) {
                return ChannelCommandType.SetParamAuto.toString();
            } else if (paramValue == MASK_MODE_MANUAL) {
                return ChannelCommandType.SetParamManual.toString();
            }

        }

        return "";

    }

    /**
     * Only channel 0 has a daily average. The overloads below ignore the mode and the channel
     * collection and test the number alone.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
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
     * A one-item list holding the shared energy monitor helper.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {

        ArrayList<EnergyMonitorHelper> possibleHelpers = new ArrayList<>();

        possibleHelpers.add(mEnergyMonitorHelper);

        return possibleHelpers;
    }

    /**
     * Help exists only in relay mode. An undefined mode value or any other mode gives the empty
     * help.
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {

        int paramValueMode = ControllersParametersHelper.getValueOfModeParam(params);

        if (paramValueMode == ControllersParametersHelper.VALUE_UNDEFINED) {
            return HelpInfo.createEmpty();
        }

        byte modeCode = getModeCode(paramValueMode);

        if (modeCode != MODE_RELAY) {
            return HelpInfo.createEmpty();
        }

        return getHelpInfoOfChannel_Relay(channelNumber, channels);

    }

    /**
     * Inputs 2 and 3 have help texts; other channels get the empty help. A channel missing from
     * allChannels contributes an empty name.
     */
    private HelpInfo getHelpInfoOfChannel_Relay (int channelNumb, Collection<Channel> allChannels) {

        Channel channel = ChannelsHelper.getChannelByNumb(allChannels, channelNumb);

        String channelName = channel == null ? "" : channel.getName();

        switch (channelNumb) {
            case CH_NUMB_IN:
                return getHelpInfoOfChannel_Relay_In1(channelName);
            case CH_NUMB_IN2:
                return getHelpInfoOfChannel_Relay_In2(channelName);
            default:
                return HelpInfo.createEmpty();
        }

    }

    private HelpInfo getHelpInfoOfChannel_Relay_In1(String channelName) {
        String title = getTitleForHelpInfo(AppCore.getContext().getString(R.string.controllers_channel_in1), channelName);
        String description = AppCore.getContext().getString(R.string.help_info_esp01_in1);

        return new HelpInfo(title, description);
    }

    private HelpInfo getHelpInfoOfChannel_Relay_In2(String channelName) {
        String title = getTitleForHelpInfo(AppCore.getContext().getString(R.string.controllers_channel_in2), channelName);
        String description = AppCore.getContext().getString(R.string.help_info_esp01_in2);

        return new HelpInfo(title, description);
    }

    /**
     * Appends the alias in brackets unless it is empty or equal to the base. Base In1 with alias
     * Lamp gives In1 (Lamp); alias In1 gives just In1. A null argument gives the title of the
     * empty help.
     */
    private String getTitleForHelpInfo(String base, String alias) {

        if (base == null || alias == null) {
            return HelpInfo.createEmpty().title;
        }

        return base.equals(alias) || alias.equals("") ? base : base + " (" + alias + ")";
    }

    /**
     * This controller has no clock help.
     */
    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    /**
     * Renames sensor channels only in codes 10 to 15 and reports whether any name changed. An
     * undefined mode value or any other mode leaves names alone and returns false.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {

        int paramModeValue = ControllersParametersHelper.getValueOfModeParam(paramsValues);

        if (paramModeValue == ControllersParametersHelper.VALUE_UNDEFINED) {
            return false;
        }

        byte modeCode = getModeCode(paramModeValue);

        switch (modeCode) {

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return updateChannelsNamesByParams_Sensors(channels, paramsValues);
            default:
                return false;
        }
    }

    /**
     * Uses the non-short-circuit | so all three updates run even after an earlier one has returned
     * true.
     */
    private boolean updateChannelsNamesByParams_Sensors(Collection<Channel> channels, Map<Integer, Integer> allParams) {

        return updateChannelNameOfSensor1AndReturnWasChanged(channels, allParams)
                | updateChannelNameSensor2AndReturnWasChanged(channels, allParams)
                | updateChannelNameSensor3AndReturnWasChanged(channels, allParams);
    }

    /**
     * Chooses sensor 1's default name from the sensor type in the mode value. A type outside the
     * four kinds tested, or an empty default, leaves the name and returns false. A null current
     * name counts as different, so it gets replaced.
     */
    private static boolean updateChannelNameOfSensor1AndReturnWasChanged(Collection<Channel> channels, Map<Integer, Integer> allParams) {

        Channel channel = ChannelsHelper.getChannelByNumb(channels, Esp01Helper.CH_NUMB_IN_SENSOR1);

        if (channel == null) {
            return false;
        }

        int paramModeValue = ControllersParametersHelper.getValueOfModeParam(allParams);

        byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(paramModeValue);

        String channelNameNeededByMode;

        if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorType)) {

            channelNameNeededByMode = ModeSensorHelper.getDefaultChannelNameLuminosity();

        } else if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType)) {

            channelNameNeededByMode = ModeSensorHelper.getDefaultChannelNameTemperature();

        } else if (ModeSensorHelper.isSensorTypeOfCO2(sensorType)) {

            channelNameNeededByMode = ModeSensorHelper.getDefaultChannelNameCO2();

        } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {

            channelNameNeededByMode = ModeSensorHelper.getDefaultChannelNameDustAqi();

        } else {

            return false;
        }

        boolean isChannelNameOfSensor1ModeLinkedNoVerify = !channelNameNeededByMode.equals("");

        if (!isChannelNameOfSensor1ModeLinkedNoVerify) {
            return false;
        }

        if (!channelNameNeededByMode.equals(channel.getName())) {

            channel.setName(channelNameNeededByMode);

            return true;

        } else {

            return false;
        }
    }

    /**
     * Sensor 2 takes its default name from the sensor type. A null name is first set to the
     * input-2 string, and that change stays even when the method then returns false for a type
     * with no default.
     */
    private static boolean updateChannelNameSensor2AndReturnWasChanged(Collection<Channel> channels, Map<Integer, Integer> allParams) {

        Channel channel = ChannelsHelper.getChannelByNumb(channels, Esp01Helper.CH_NUMB_IN_SENSOR2);


        if (channel != null) {

            int paramModeValue = ControllersParametersHelper.getValueOfModeParam(allParams);

            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(paramModeValue);

            String channelNameNeededByMode;

            if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorType)) {

                channelNameNeededByMode = ModeSensorHelper.getDefaultChannelNameHumidity();

            } else if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorType)) {

                channelNameNeededByMode = ModeSensorHelper.getDefaultChannelNamePressure();

            } else if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorType)) {

                channelNameNeededByMode = ModeSensorHelper.getDefaultChannelNameTemperature();

            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {

                channelNameNeededByMode = ModeSensorHelper.getDefaultChannelNameDust_1_0();

            } else {

                channelNameNeededByMode = "";
            }

            if (channel.getName() == null) {
                channel.setName(AppCore.getContext().getString(R.string.controllers_channel_in2));
            }

            boolean isChannelNameOfSensor2ModeLinkedNoVerify = !channelNameNeededByMode.equals("");

            if (!isChannelNameOfSensor2ModeLinkedNoVerify) {
                return false;
            }

            if (!channel.getName().equals(channelNameNeededByMode)) {

                channel.setName(channelNameNeededByMode);

                return true;
            }

        }

        return false;
    }

    /**
     * Same steps as sensor 2, applied to channel 4 with the humidity, pressure and dust tests for
     * the third reading. A null name is first set to the input-2 string here as well.
     */
    private static boolean updateChannelNameSensor3AndReturnWasChanged(Collection<Channel> channels, Map<Integer, Integer> allParams) {

        Channel channel = ChannelsHelper.getChannelByNumb(channels, Esp01Helper.CH_NUMB_IN_SENSOR3);


        if (channel != null) {

            int paramModeValue = ControllersParametersHelper.getValueOfModeParam(allParams);

            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(paramModeValue);

            String channelNameNeededByMode;

            if (ModeSensorHelper.isSensorTypeOfHumidity_ThirdChannelIndex(sensorType)) {

                channelNameNeededByMode = ModeSensorHelper.getDefaultChannelNameHumidity();

            } else if (ModeSensorHelper.isSensorTypeOfPressure_ThirdChannelIndex(sensorType)) {

                channelNameNeededByMode = ModeSensorHelper.getDefaultChannelNamePressure();

            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {

                channelNameNeededByMode = ModeSensorHelper.getDefaultChannelNameDust_2_5();

            } else {

                channelNameNeededByMode = "";
            }

            if (channel.getName() == null) {
                channel.setName(AppCore.getContext().getString(R.string.controllers_channel_in2));
            }

            boolean isChannelNameOfSensor3ModeLinkedNoVerify = !channelNameNeededByMode.equals("");

            if (!isChannelNameOfSensor3ModeLinkedNoVerify) {
                return false;
            }

            if (!channel.getName().equals(channelNameNeededByMode)) {

                channel.setName(channelNameNeededByMode);

                return true;
            }

        }

        return false;
    }

    /**
     * Returns an empty list; the constructor passes it on to PortHelper.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    /**
     * No channel groups: group data is off, and verification never reports a change.
     */
    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    /**
     * Maps a channel to its sensor index: 2 gives 1, 3 gives 2, 4 gives 3. Any other channel gives
     * Byte.MIN_VALUE, which is -128.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {

        switch (channelNumber) {
            case CH_NUMB_IN_SENSOR1:
                return 1;

            case CH_NUMB_IN_SENSOR2:
                return 2;

            case CH_NUMB_IN_SENSOR3:
                return 3;
            default:
                return Byte.MIN_VALUE;
        }
    }

    /**
     * The output and the button change in steps. Inputs 2 and 3 change smoothly only in sensor
     * modes. Every other number, channel 4 and the energy channels 5 to 9 included, is treated as
     * smooth.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int paramValueMode, int channelNumb) {

        if (channelNumb == CH_NUMB_OUT || channelNumb == CH_NUMB_IN_BUTTON) {
            return false;
        }

        if (channelNumb == CH_NUMB_IN || channelNumb == CH_NUMB_IN2) {
            return isModeWithSensor(getModeCode(paramValueMode));
        }

        return true;

    }

    /**
     * Plain channels are read with VALUE_UNDEFINED as the default when absent. Either total word
     * is combined with the other by ChannelsHelper, a missing word counting as 0, so asking for 8
     * or for 9 returns the same total.
     */
    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {

        if (channelNumber != CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD && channelNumber != CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD) {
            return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
        }

        //the energy total is split into two words
        return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, 0),
                responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, 0),
                false);
    }

    /**
     * Same 2 to 1, 3 to 2, 4 to 3 mapping as getChannelIndexOfSensorByChannelNumber, in that
     * order.
     */
    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        LinkedHashMap<Integer, Integer> sensorsIndexes = new LinkedHashMap<>();

        sensorsIndexes.put(CH_NUMB_IN_SENSOR1, 1);
        sensorsIndexes.put(CH_NUMB_IN_SENSOR2, 2);
        sensorsIndexes.put(CH_NUMB_IN_SENSOR3, 3);

        return sensorsIndexes;
    }

    /**
     * Returns a copy, so callers can't change the shared SENSOR_TYPES through it.
     */
    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * Every channel acts on its own, so changes to a group's channel type do nothing here.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> allChannels, int groupNumb, boolean isImpulse) {
        //Do nothing

    }


    /**
     * No controller states or controller commands exist. The mappings from here on return empty
     * strings, Integer.MIN_VALUE, -1, false or null.
     */
    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {

        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    /**
     * Returns 10, the base the virtual energy channel numbers count down from.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    /**
     * Statistics need no conversion here, so the same object comes back.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    /**
     * Parameters that keep their defaults in motion mode: 1, 3, 4, 5, 6 and 8. Delay on (2), which
     * the motion default list sets to 200, is not among them.
     */
    public static boolean isDefaultParamForModeMotion(int paramNumb) {
        return paramNumb == PARAM_NUMB_OUT_TYPE
                || paramNumb == PARAM_NUMB_OUT_DELAY_OFF
                || paramNumb == PARAM_NUMB_OUT_INIT_VALUE
                || paramNumb == PARAM_NUMB_IN_BUTTON_TYPE
                || paramNumb == PARAM_NUMB_IN_TYPE
                || paramNumb == PARAM_NUMB_STATE;
    }


    /**
     * Door mode uses the same parameter set as motion.
     */
    public static boolean isDefaultParamForModeDoor(int paramNumb) {

        return paramNumb == PARAM_NUMB_OUT_TYPE
                || paramNumb == PARAM_NUMB_OUT_DELAY_OFF
                || paramNumb == PARAM_NUMB_OUT_INIT_VALUE
                || paramNumb == PARAM_NUMB_IN_BUTTON_TYPE
                || paramNumb == PARAM_NUMB_IN_TYPE
                || paramNumb == PARAM_NUMB_STATE;

    }


    /**
     * Sensor modes: parameters 1, 2, 4 and 8.
     */
    public static boolean isDefaultParamForModeSensors(int paramNumb) {

        return paramNumb == PARAM_NUMB_OUT_TYPE
                || paramNumb == PARAM_NUMB_OUT_DELAY_ON
                || paramNumb == PARAM_NUMB_OUT_INIT_VALUE
                || paramNumb == PARAM_NUMB_STATE;

    }


    /**
     * Relay mode: only the state parameter, 8.
     */
    public static boolean isDefaultParamForModeRelay(int paramNumb) {

        return paramNumb == PARAM_NUMB_STATE;
    }

    /**
     * Watering mode: parameters 1, 4, 5, 6 and 8; both delays, 2 and 3, are left out.
     */
    public static boolean isDefaultParamForModeWatering(int paramNumb) {

        return paramNumb == PARAM_NUMB_OUT_TYPE
                || paramNumb == PARAM_NUMB_OUT_INIT_VALUE
                || paramNumb == PARAM_NUMB_IN_BUTTON_TYPE
                || paramNumb == PARAM_NUMB_IN_TYPE
                || paramNumb == PARAM_NUMB_STATE;

    }
}
