/*
 * Describes a relay controller with two outputs, two inputs, five energy-monitor channels, three
 * sensor channels, an ADC channel and a virtual channel, driven in one of four modes: usual,
 * rollet, jalousie or curtain. Most overrides reduce an int argument to mode bits with
 * ControllersParametersHelper.getModeBits and switch on the result. The class maps between command
 * keys, per-output values, controller states, speech-tag parameters, statistics rows and UI
 * strings. The value pairs written by getChannelsValuesOfController and
 * getChannelValueByCommandKeyAndControllerValue are the ones read back by
 * getCommandKeyByChannelValue, the state-title decoders and the speech-tag builders, so changing a
 * VALUE_ constant changes all of these together. The sub-helpers are built once in the private
 * constructor, and callers reach the single instance through getInstance.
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
import com.mivolin.core_1msmartphone.model.controllers.ControllerState;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.CurtainHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.JalousieHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Apart from the log tags, the only fields are the sub-helpers created in the constructor. All
 * per-controller data (parameters, channels, values) arrives as method arguments, so one shared
 * instance can serve every controller of this type.
 */
public class Relay22EHelper extends ControllerHelperBase {

    /**
     * Prefix for the single log line written when getCommandTitles cannot find a custom title at
     * the computed index.
     */
    private static final String TAG_LOG = "cRelay22EHelper ";
    private final String TAG;

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls cannot build two
     * helpers.
     */
    private static Relay22EHelper instance;

    //параметры
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    /**
     * Non-negative numbers are controller parameters. updateChannelsTypeByParameters reads the
     * four *_TYPE entries, and getModeOfInChannel reads IN1_LINK and IN2_LINK.
     * PARAM_NUMB_RELAY_MODE_TYPE (0) holds the mode that the speech-tag and statistics methods
     * read.
     */
    public static final int PARAM_NUMB_OUT1_TYPE = 1;
    public static final int PARAM_NUMB_OUT1_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT1_INIT_VALUE = 4;
    public static final int PARAM_NUMB_OUT2_TYPE = 5;
    public static final int PARAM_NUMB_OUT2_DELAY_ON = 6;
    public static final int PARAM_NUMB_OUT2_DELAY_OFF = 7;
    public static final int PARAM_NUMB_OUT2_INIT_VALUE = 8;
    public static final int PARAM_NUMB_IN1_TYPE = 9;
    public static final int PARAM_NUMB_IN1_LINK = 10;
    public static final int PARAM_NUMB_IN2_TYPE = 11;
    public static final int PARAM_NUMB_IN2_LINK = 12;
    public static final int PARAM_NUMB_OUT_COMFORT_LOWER_TIME = 13;
    public static final int PARAM_NUMB_OUT_COMFORT_ROTATION_STEPS_COUNT = 14;
    /**
     * Both init words and the statistics parameter are only handed to sub-helpers in the
     * constructor, so their meaning lives in EnergyMonitorHelper and StatisticHelper.
     */
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD = 15;
    private static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD = 16;

    private static final int PARAM_NUMB_STATISTICS = 17;

    /**
     * Negative numbers from -1 to -13 are per-channel names, visibility flags and the display
     * mode. getParamOfVisibility picks one of the visibility entries by channel, and
     * isChannelVisible treats a value of 1 as visible.
     */
    public static final int PARAM_NUMB_OUT1_NAME = -1;
    public static final int PARAM_NUMB_OUT2_NAME = -2;
    public static final int PARAM_NUMB_IN1_NAME = -3;
    public static final int PARAM_NUMB_IN2_NAME = -4;
    public static final int PARAM_NUMB_OUT1_VISIBILITY = -5;
    public static final int PARAM_NUMB_OUT2_VISIBILITY = -6;
    public static final int PARAM_NUMB_IN1_VISIBILITY = -7;
    public static final int PARAM_NUMB_IN2_VISIBILITY = -8;
    private static final int PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY = -9;
    private static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY = -10;
    private static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY = -11;
    private static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY = -12;
    public static final int PARAM_NUMB_DISPLAY_MODE = -13;

    /**
     * Speech-tag parameters whose titles are spoken when a channel changes. The builders choose
     * *_ON for a non-zero value and *_OFF for zero, for example OUT2 set to 0 picks -104.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_OFF = -108;

    //speech tags
    public static final int PARAM_NUMB_SPEECH_TAG_OPEN_ROLLET = -109;
    /**
     * Mode-specific speech tags chosen from the pair of output values in the rollet, jalousie and
     * curtain speech builders. Entries -119 to -122 go only to EnergyMonitorHelper.
     */
    public static final int PARAM_NUMB_SPEECH_TAG_CLOSE_ROLLET = -110;
    public static final int PARAM_NUMB_SPEECH_TAG_LIFT = -111;
    public static final int PARAM_NUMB_SPEECH_TAG_LOWER = -112;
    public static final int PARAM_NUMB_SPEECH_TAG_TURN_UP = -113;
    public static final int PARAM_NUMB_SPEECH_TAG_TURN_DOWN = -114;
    public static final int PARAM_NUMB_SPEECH_TAG_COMFORT = -115;
    public static final int PARAM_NUMB_SPEECH_TAG_OPEN_CURTAIN = -116;
    public static final int PARAM_NUMB_SPEECH_TAG_CLOSE_CURTAIN = -117;
    public static final int PARAM_NUMB_SPEECH_TAG_STEP_CURTAIN = -118;
    private static final int PARAM_NUMB_POWER_SPEECH_TAG_VALUE = -119;
    private static final int PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE = -120;
    private static final int PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE = -121;
    private static final int PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE = -122;

    //имена датчиков
    public static final int PARAM_NUMB_SENSOR1_NAME = -14;
    /**
     * Name parameters for the three sensor channels (-14 to -16) and for the ADC channel.
     */
    public static final int PARAM_NUMB_SENSOR2_NAME = -15;
    public static final int PARAM_NUMB_SENSOR3_NAME = -16;

    public static final int PARAM_NUMB_ADC_NAME = -17;

    //значения
    public static final int MODE_USUAL = 0;
    /**
     * Compared against getModeBits results throughout. getModeKey maps 1, 2 and 3 to "rollet",
     * "jalousie" and "gate1", and MODE_USUAL has no key.
     */
    public static final int MODE_ROLLET = 1;
    public static final int MODE_JALOUSIE = 2;
    public static final int MODE_CURTAIN = 3; // ворота (занавес)

    /**
     * Output channel modes. getModeOfOutChannel reports IMPULSE when the channel's impulse flag is
     * set and STATIC otherwise.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    /**
     * Input channel modes equal the raw values of the IN1/IN2 link parameters, so
     * getModeOfInChannel can return the parameter value unchanged after checking it is 0, 1 or 2.
     */
    public static final byte MODE_CH_IN_UNLINKED = 0;
    private static final byte MODE_CH_IN_LINKED_TO_OUT1 = 1;
    private static final byte MODE_CH_IN_LINKED_TO_OUT2 = 2;

    /**
     * The only mode offered to sensor, ADC and energy-monitor channels, through
     * getInChannelsModes_ValueOnly.
     */
    public static final byte MODE_CH_IN_VALUE = 0;

    //дополнительные значения
    public static final int VALUE_LIFT = 100;
    /**
     * Jalousie output values. LIFT and LOWER are both 100, and TURN_UP and TURN_DOWN are both 1,
     * so decoding depends on which output carries the value: 100 on OUT1 means lift, and 100 on
     * OUT2 means lower.
     */
    public static final int VALUE_LOWER = 100;
    public static final int VALUE_TURN_UP = 1;
    public static final int VALUE_TURN_DOWN = 1;
    public static final int VALUE_COMFORT = 200;
    /**
     * Curtain output values. Open and close are both 100 and are told apart by output. Part-open
     * is 200 on OUT1 only. Stop writes 50 to both outputs, which is how the statistics decoder
     * recognises the Stopping state.
     */
    private static final int VALUE_CURTAIN_OPEN = 100;
    private static final int VALUE_CURTAIN_PART_OPEN = 200;
    private static final int VALUE_CURTAIN_CLOSE = 100;
    private static final int VALUE_CURTAIN_STOP = 50;

    //-------------------------------------------------------------------
    // каналы
    //-------------------------------------------------------------------
    public static final int CH_NUMB_OUT1 = 0;
    /**
     * OUT1 and OUT2 (0 and 1) are the only control channels. In rollet, jalousie and curtain modes
     * they are written as a pair, while IN1 and IN2 (2 and 3) stay independent.
     */
    public static final int CH_NUMB_OUT2 = 1;
    public static final int CH_NUMB_IN1 = 2;
    public static final int CH_NUMB_IN2 = 3;
    /**
     * Energy-monitor channels 4 to 8. The total is split over a small word (7) and a big word (8)
     * that getChannelValueBySmallAndBigWordsIfNecessary joins back into one value.
     */
    public static final int CH_NUMB_ENERGY_MONITOR_POWER = 4;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE = 5;
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE = 6;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD = 7;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD = 8;

    /**
     * Sensor channels 9 to 11 correspond to sensor indexes 1 to 3 in
     * getChannelIndexOfSensorByChannelNumber and getSensorsIndexesByChannelsNumbers. The ADC (12)
     * has no sensor index.
     */
    public static final int CH_NUMB_IN_SENSOR1 = 9;
    public static final int CH_NUMB_IN_SENSOR2 = 10;
    public static final int CH_NUMB_IN_SENSOR3 = 11;
    public static final int CH_NUMB_IN_ADC = 12;

    /**
     * Returned by getNumberOfComplexVirtualChannel.
     */
    public static final int CH_NUMB_VIRTUAL = 13;



    // Типы датчиков
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    static {
        // Insertion order is the order callers see through getSensorsTypes, so the absent entry
        // comes first. Its code 15 is the same code that
        // getAllChannelsNumbersByControllerModeForScenarioClause treats as no sensor fitted.
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_ABSENT_TITLE, (byte) 15);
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
     * Assigned once in the private constructor and never replaced, so every caller shares the same
     * sub-helper objects.
     */
    private EnergyMonitorHelper mEnergyMonitorHelper;
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;
    private RolletHelper mRolletHelper;
    private JalousieHelper mJalousieHelper;
    private CurtainHelper mCurtainHelper;

    /**
     * Lazily creates the single helper. The synchronized modifier makes the null check and the
     * assignment atomic.
     */
    public static synchronized Relay22EHelper getInstance() {
        if (null == instance) {
            instance = new Relay22EHelper();
        }
        return instance;
    }

    /**
     * Builds the sub-helpers and passes them this controller's channel and parameter numbers, so
     * the sub-helpers need no knowledge of the relay layout.
     */
    private Relay22EHelper() {
        TAG = "1m_cRelay22EHelper";
        // Receives the five energy channel numbers, the two init-value words, the four visibility
        // parameters and the four speech-tag parameters in that order. The four trailing numbers
        // are passed through as they stand.
        mEnergyMonitorHelper = new EnergyMonitorHelper(CH_NUMB_ENERGY_MONITOR_POWER, CH_NUMB_ENERGY_MONITOR_VOLTAGE,
                CH_NUMB_ENERGY_MONITOR_AMPERAGE, CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD,
                CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD,
                PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD, PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY, PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY, PARAM_NUMB_POWER_SPEECH_TAG_VALUE,
                PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE, PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE,
                PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE, 10, 100, 1, 1000);
        // Uses getPorts, which here returns an empty list, so the port helper is built with no
        // ports.
        mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0, 0);
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
        // The rollet, jalousie and curtain helpers each get OUT1 and OUT2, because
        // getCommandKeyOfControllerByChannelsValues delegates to them to decode a command from the
        // pair of output values.
        mRolletHelper = new RolletHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);
        mJalousieHelper = new JalousieHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);
        mCurtainHelper = new CurtainHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);
    }

    //-----------------------------------------------------------------------------------
    // Public
    //-----------------------------------------------------------------------------------

    public static boolean canUseDecimalTimeout(int firmwareVersion) {
        // Formats the numeric firmware version as a string and compares it with the fixed version
        // string using FirmwareHelper's ordering.
        return FirmwareHelper.isFirstVersionNewerThanSecond(FirmwareHelper.getFirmwareVersionAsString(firmwareVersion), "0.7.2.59");
    }

    /**
     * A channel with no visibility parameter counts as visible, which covers sensors, the ADC and
     * the virtual channel, for which getParamOfVisibility returns null. Otherwise only the value 1
     * is visible, so 0 or 2 hides the channel.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> controllerParams, int channelNumber) {
        ControllersParameter param = getParamOfVisibility(controllerParams, channelNumber);
        if (null == param) {
            return true;
        }

        return param.getValue() == 1;
    }

    /**
     * This controller provides no RTC help, so an empty HelpInfo is returned.
     */
    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    /**
     * The virtual channel is always independent. In usual mode (mode bits 0) every channel is
     * independent. In other modes only IN1 and IN2 are, because commands there set OUT1 and OUT2
     * together, as getChannelsValuesOfController shows.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        if (isVirtualChannel(channelNumber)) {
            return true;
        }

        if(ControllersParametersHelper.getModeBits(controllerMode) != 0) {
            return isInChannel(channelNumber);
        }
        return true;
    }

    /**
     * Looks up the display-mode parameter (-13) in the given collection and returns it unchanged.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_DISPLAY_MODE, params);
    }

    /**
     * The relay exposes no ports. A new empty list is returned on each call.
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
     * Channels other than the two total words are read with VALUE_UNDEFINED as the default. For
     * channel 7 or 8, both words are read with a default of 0, so a missing half counts as zero,
     * and both channel numbers yield the same combined total.
     */
    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
         if (channelNumber != CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD && channelNumber != CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD) {
            return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
         }

        int valueSmallWord = responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, 0);
        int valueBigWord = responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, 0);
        return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(valueSmallWord, valueBigWord, false);
    }

    /**
     * Maps channels 9, 10 and 11 to sensor indexes 1, 2 and 3 in insertion order. The ADC channel
     * is left out because it is not indexed as a sensor.
     */
    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();
        result.put(CH_NUMB_IN_SENSOR1, 1);
        result.put(CH_NUMB_IN_SENSOR2, 2);
        result.put(CH_NUMB_IN_SENSOR3, 3);
        return result;
    }

    /**
     * Returns a copy, so edits by the caller do not reach the static SENSOR_TYPES map.
     */
    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * True for channels 4 to 8, the power, voltage, amperage and two total-energy words.
     */
    private boolean isInChannelOfEnergyMonitor(int channelNumber) {
        return channelNumber == CH_NUMB_ENERGY_MONITOR_AMPERAGE || channelNumber == CH_NUMB_ENERGY_MONITOR_VOLTAGE
                || channelNumber == CH_NUMB_ENERGY_MONITOR_POWER || channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD
                || channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD;
    }

    /**
     * Includes the ADC along with the three sensors, so every caller that uses this check treats
     * the ADC like a value-only sensor.
     */
    private boolean isInChannelOfSensor(int channelNumber) {
        return channelNumber == CH_NUMB_IN_SENSOR1 || channelNumber == CH_NUMB_IN_SENSOR2
                || channelNumber == CH_NUMB_IN_SENSOR3 || channelNumber == CH_NUMB_IN_ADC;
    }

    /**
     * No controller-level command takes a user-entered value. Compare
     * canUserSetValueOfThisCommandForControllerChannel, which allows InValue.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    /**
     * Parameter commands are not supported, so none accepts a user value.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    /**
     * Parameter masks are not used by this controller. The UI form is empty, and the reverse
     * conversion answers Integer.MIN_VALUE to mean no value.
     */
    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Statistics values need no conversion for this controller, so the same object is returned.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    /**
     * Returns 1, 2 or 3 for the sensor channels. Every other channel, the ADC included, gets
     * Byte.MIN_VALUE, which callers must treat as "not a sensor".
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
     * This run of overrides covers parameter masks, parameter commands and summed values, none of
     * which this controller has. They return "", Integer.MIN_VALUE or -1 as the "nothing" answer
     * for their type.
     */
    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int firmwareVersion, ControllersParameter param, String commandKey) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Reports channel 13 as the complex virtual channel.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getParamMea(byte mode, int paramNumb) {
        return "";
    }

    /**
     * Parameters have no modes here, so -1 is returned for every parameter.
     */
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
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
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    /**
     * No string-valued allowable-value lists exist and no channel groups are supplied, so both
     * answers are false.
     */
    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    /**
     * Only IN1 and IN2 count as inputs. Sensors, the ADC and energy-monitor channels are
     * recognised separately by isInChannelOfSensor and isInChannelOfEnergyMonitor.
     */
    public boolean isInChannel(int channelNumber) {
        return channelNumber == CH_NUMB_IN1 || channelNumber == CH_NUMB_IN2;
    }

    /**
     * Only OUT1 and OUT2. The overrides further down that take extra arguments all reduce to this
     * check.
     */
    public boolean isOutChannel(int channelNumber) {
        return channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2;
    }

    /**
     * Parameter masks are never AND-combined and parameters are never signed, because this
     * controller has none of either.
     */
    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    /**
     * The literals 0 to 3 are OUT1, OUT2, IN1 and IN2, so those four switch in steps.
     * Energy-monitor, sensor, ADC and virtual channels change smoothly, whatever the firmware
     * version.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int firmwareVersion, int channelNumber) {
        return channelNumber != 0 && channelNumber != 1 && channelNumber != 2 && channelNumber != 3;
    }

    /**
     * Negative values are rejected only for IN1, IN2, power, voltage, amperage and the ADC.
     * Outputs, sensors and the total words pass any value, so a sensor reading of -5 is accepted
     * while IN1 = -1 is not.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        if (channelNumber == CH_NUMB_IN1 || channelNumber == CH_NUMB_IN2 || channelNumber == CH_NUMB_ENERGY_MONITOR_POWER
                || channelNumber == CH_NUMB_ENERGY_MONITOR_VOLTAGE || channelNumber == CH_NUMB_ENERGY_MONITOR_AMPERAGE
                || channelNumber == CH_NUMB_IN_ADC) {
            if (channelValue < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * String values are not validated for any channel.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    /**
     * Every mode accepts text input for controller values.
     */
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte mode) {
        return true;
    }

    /**
     * Command titles are always wanted for this controller, and getCommandTitles provides them.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    /**
     * No command needs channel values summed.
     */
    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    /**
     * Channel types come from parameters through updateChannelsTypeByParameters, so group
     * membership changes nothing here.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int firmwareVersion, boolean value) {
    }

    /**
     * Channel groups are never adjusted, so the method reports no change.
     */
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    /**
     * Outputs and inputs each have their own visibility parameter, and energy-monitor channels are
     * resolved by EnergyMonitorHelper. Any other channel gets null, which isChannelVisible treats
     * as visible.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> controllerParams, int channelNumber) {
        switch (channelNumber) {
            case CH_NUMB_OUT1:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_VISIBILITY, controllerParams);

            case CH_NUMB_OUT2:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_VISIBILITY, controllerParams);

            case CH_NUMB_IN1:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_VISIBILITY, controllerParams);

            case CH_NUMB_IN2:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_VISIBILITY, controllerParams);

            case CH_NUMB_ENERGY_MONITOR_POWER:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
                return mEnergyMonitorHelper.getParamOfVisibility(controllerParams, channelNumber);

            default:
                return null;
        }
    }

    /**
     * Returns the statistics helper built once in the constructor.
     */
    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * All four type parameters are read before any channel is touched. If any one is missing, the
     * method returns without changing any channel, so a partly loaded parameter list never leaves
     * the impulse flags half-updated. Channels missing from the controller are skipped one by one.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_TYPE, controller.getParameters());
        if (null == param) {
            return;
        }
        boolean isOut1Impulse = ChannelsHelper.isImpulseByType(param.getValue());

        param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_TYPE, controller.getParameters());
        if (null == param) {
            return;
        }
        boolean isOut2Impulse = ChannelsHelper.isImpulseByType(param.getValue());

        param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_TYPE, controller.getParameters());
        if (null == param) {
            return;
        }
        boolean isIn1Impulse = ChannelsHelper.isImpulseByType(param.getValue());

        param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_TYPE, controller.getParameters());
        if (null == param) {
            return;
        }
        boolean isIn2Impulse = ChannelsHelper.isImpulseByType(param.getValue());

        Channel ch = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1);
        if (null != ch) {
            ChannelsHelper.setChannelImpulse(ch, isOut1Impulse);
        }

        ch = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT2);
        if (null != ch) {
            ChannelsHelper.setChannelImpulse(ch, isOut2Impulse);
        }

        ch = ControllersHelper.getChannelByNumb(controller, CH_NUMB_IN1);
        if (null != ch) {
            ChannelsHelper.setChannelImpulse(ch, isIn1Impulse);
        }

        ch = ControllersHelper.getChannelByNumb(controller, CH_NUMB_IN2);
        if (null != ch) {
            ChannelsHelper.setChannelImpulse(ch, isIn2Impulse);
        }
    }

    /**
     * Builds a command-key-to-title map for the commands the manager lists for this mode and type
     * string. Stop and inverse get fixed names. The rest are filtered by the mode bits of the int
     * argument and titled from customCommandsTitles by position. For example, with titles
     * ["A","B"] in usual mode, OutOn and InActive get "A", and OutOff and InInactive get "B".
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerMode, String controllerType, ArrayList<String> customCommandsTitles, int firmwareVersion) {
        Map<String, String> commandTitles = new HashMap<>();

        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerMode, controllerType);
        for (ChannelCommand_v2 command: commands) {
            // OutStop and DiscreteInverse are titled before the custom-title logic runs, so they
            // keep their built-in names whatever titles the user supplied.
            if (command.getType() == ChannelCommandType.OutStop) {
                commandTitles.put(command.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }
            if (command.getType() == ChannelCommandType.DiscreteInverse) {
                commandTitles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
                continue;
            }

            // With fewer than two custom titles there is no second title for the off or inactive
            // half of a pair, so those commands are left out of the map.
            if (customCommandsTitles.size() < 2) {
                if ((command.getType() == ChannelCommandType.OutOff) || (command.getType() == ChannelCommandType.InInactive)) {
                    continue;
                }
            }

            // A command survives only if it is an input command or an output command of the
            // current mode. For mode values above 3, no branch matches and nothing is filtered.
            byte mode = ControllersParametersHelper.getModeBits(firmwareVersion);
            if ((mode == 0) && !isUsualModeOutCommand(command.getType()) && !isInCommand(command.getType())) {
                    continue;
            } else if ((mode == 1) && !isRolletModeOutCommand(command.getType())  && !isInCommand(command.getType())) {
                continue;
            } else if ((mode == 2) && !isJalousieModeOutCommand(command.getType()) && !isInCommand(command.getType())) {
                continue;
            } else if ((mode == 3) && !isCurtainModeOutCommand(command.getType()) && !isInCommand(command.getType())) {
                continue;
            }

            // A single custom title is shared by every command. Otherwise the slot is 0 for the
            // first command of a pair, 1 for the second and 2 for comfort. In jalousie mode with
            // titles ["L","T","C"], OutTurnUp gets "T" and OutComfort gets "C".
            int commandNumber = customCommandsTitles.size() == 1 ? 0 : getCommandNumberInCommandsList(command.getType());
            String title;
            // An index past the end of the list, such as slot 2 with only two titles or any slot
            // with an empty list, is logged and gives an empty title rather than failing the whole
            // map.
            try {
                title = customCommandsTitles.get(commandNumber);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandTitles() ");
                title = "";
            }
            commandTitles.put(command.getKey(), title);
        }

        return commandTitles;
    }

    /**
     * InActive and InInactive are accepted in every mode because the inputs keep their own
     * commands whatever drives the outputs.
     */
    private boolean isInCommand(ChannelCommandType type) {
        return type == ChannelCommandType.InActive || type == ChannelCommandType.InInactive;
    }

    /**
     * Usual-mode output commands, matching the OUT1 and OUT2 keys offered by
     * getCommandsKeysOfControllerChannelByControllerTypeAndMode.
     */
    private boolean isUsualModeOutCommand(ChannelCommandType type) {
        return type == ChannelCommandType.OutOn || type == ChannelCommandType.OutOff || type == ChannelCommandType.OutStop;
    }

    /**
     * Rollet-mode commands, the same three keys that getCommandsKeysOfControllerByMode lists for
     * MODE_ROLLET.
     */
    private boolean isRolletModeOutCommand(ChannelCommandType type) {
        return type == ChannelCommandType.OutOpen || type == ChannelCommandType.OutClose || type == ChannelCommandType.OutStop;
    }

    /**
     * Jalousie-mode commands, the same six keys that getCommandsKeysOfControllerByMode lists for
     * MODE_JALOUSIE.
     */
    private boolean isJalousieModeOutCommand(ChannelCommandType type) {
        return type == ChannelCommandType.OutLift || type == ChannelCommandType.OutLower || type == ChannelCommandType.OutTurnUp
                || type == ChannelCommandType.OutTurnDown || type == ChannelCommandType.OutComfort || type == ChannelCommandType.OutStop;
    }

    /**
     * Curtain-mode commands, including part-open, which only curtain mode has.
     */
    private boolean isCurtainModeOutCommand(ChannelCommandType type) {
        return type == ChannelCommandType.OutOpen || type == ChannelCommandType.OutClose || type == ChannelCommandType.OutPartOpen
                || type == ChannelCommandType.OutStop;
    }

    /**
     * Slot in the custom-title list. OutComfort is checked first, so it gets slot 2 even though it
     * is not listed as the second of a pair.
     */
    private int getCommandNumberInCommandsList(ChannelCommandType type) {
        if (type == ChannelCommandType.OutComfort) {
            return 2;
        } else if (isSecondCommandInThePairOfCommands(type)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Commands that take slot 1 in the custom-title list, the off or inactive half of each pair.
     */
    private boolean isSecondCommandInThePairOfCommands(ChannelCommandType type) {
        return type == ChannelCommandType.OutOff || type == ChannelCommandType.OutTurnUp
                || type == ChannelCommandType.OutTurnDown || type == ChannelCommandType.InInactive
                || type == ChannelCommandType.OutPartOpen || type == ChannelCommandType.OutStop;
    }

    /**
     * A fixed list of every per-channel command key this controller knows, in insertion order and
     * independent of mode or channel.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        commands.add(ChannelCommandType.OutOn.toString());
        commands.add(ChannelCommandType.OutOff.toString());
        commands.add(ChannelCommandType.OutStop.toString());
        commands.add(ChannelCommandType.InActive.toString());
        commands.add(ChannelCommandType.InInactive.toString());
        commands.add(ChannelCommandType.InValue.toString());
        commands.add(ChannelCommandType.DiscreteInverse.toString());
        return commands;
    }

    /**
     * Same choice as getCommandsKeysOfChannel, but whether an output is impulse comes from the
     * channelMode argument rather than the channel's stored type. An impulse output gets On, Stop
     * and Inverse, and a static output gets On, Off and Inverse. Channels of no known kind, and a
     * null channel, get an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if (null == selectedChannel) {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        if (isInChannel(selectedChannel.getNumber())) {
            commands.add(ChannelCommandType.InActive.toString());
            commands.add(ChannelCommandType.InInactive.toString());
        } else if(isInChannelOfSensor(selectedChannel.getNumber()) || isInChannelOfEnergyMonitor(selectedChannel.getNumber())) {
            commands.add(ChannelCommandType.InValue.toString());
        } else if (isOutChannel(selectedChannel.getNumber())) {
            commands.add(ChannelCommandType.OutOn.toString());
            if(channelMode == MODE_CH_OUT_IMPULSE) {
                commands.add(ChannelCommandType.OutStop.toString());
            } else {
                commands.add(ChannelCommandType.OutOff.toString());
            }
            commands.add(ChannelCommandType.DiscreteInverse.toString());
        }

       return commands;
    }

    /**
     * Inputs get Active and Inactive. Sensors, the ADC and energy-monitor channels get InValue.
     * Outputs get On, then Stop or Off depending on whether ChannelsHelper reads the channel type
     * as impulse, then Inverse.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (null == channel) {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        if (isInChannel(channel.getNumber())) {
            commands.add(ChannelCommandType.InActive.toString());
            commands.add(ChannelCommandType.InInactive.toString());
        } else if(isInChannelOfSensor(channel.getNumber()) || isInChannelOfEnergyMonitor(channel.getNumber())) {
            commands.add(ChannelCommandType.InValue.toString());
        } else if (isOutChannel(channel.getNumber())) {
            commands.add(ChannelCommandType.OutOn.toString());
            boolean isImpulse = ChannelsHelper.isImpulseByType(channel.getChannelType());
            if(isImpulse) {
                commands.add(ChannelCommandType.OutStop.toString());
            } else {
                commands.add(ChannelCommandType.OutOff.toString());
            }
            commands.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return commands;
    }

    /**
     * Parameters carry no commands for this controller, so these three return empty sets.
     */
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

    /**
     * Union of the controller-level commands of all three non-usual modes, unfiltered.
     * getCommandsKeysOfControllerByMode gives the per-mode subset.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        commands.add(ChannelCommandType.OutOpen.toString());
        commands.add(ChannelCommandType.OutClose.toString());
        commands.add(ChannelCommandType.OutLift.toString());
        commands.add(ChannelCommandType.OutLower.toString());
        commands.add(ChannelCommandType.OutTurnUp.toString());
        commands.add(ChannelCommandType.OutTurnDown.toString());
        commands.add(ChannelCommandType.OutComfort.toString());
        commands.add(ChannelCommandType.OutStop.toString());
        commands.add(ChannelCommandType.OutPartOpen.toString());
        return commands;
    }

    /**
     * OUT1 and OUT2 are always the control channels, whatever channels are passed in.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        return channelsNumbers;
    }

    /**
     * No parameter or parameter mask acts as a control, so both sets are empty.
     */
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }

    /**
     * Accepts the keys produced by getModeKey. Any other string, including the empty key of usual
     * mode, gets an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        if (controllerModeKey.equals("rollet")) {
            return getCommandsKeysOfControllerByMode(MODE_ROLLET);
        } else if (controllerModeKey.equals("jalousie")) {
            return getCommandsKeysOfControllerByMode(MODE_JALOUSIE);
        } else if (controllerModeKey.equals("gate1")) {
            return getCommandsKeysOfControllerByMode(MODE_CURTAIN);
        }
        return new LinkedHashSet<>();
    }

    /**
     * Usual mode and unknown mode values get an empty set, because in usual mode outputs are
     * commanded per channel instead. Rollet gives three keys, jalousie six and curtain four, in
     * the insertion order shown.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int firmwareVersion) {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        byte mode = ControllersParametersHelper.getModeBits(firmwareVersion);
        switch (mode) {
            case MODE_ROLLET:
                commands.add(ChannelCommandType.OutOpen.toString());
                commands.add(ChannelCommandType.OutClose.toString());
                commands.add(ChannelCommandType.OutStop.toString());
                break;

            case MODE_JALOUSIE:
                commands.add(ChannelCommandType.OutLift.toString());
                commands.add(ChannelCommandType.OutLower.toString());
                commands.add(ChannelCommandType.OutTurnUp.toString());
                commands.add(ChannelCommandType.OutTurnDown.toString());
                commands.add(ChannelCommandType.OutComfort.toString());
                commands.add(ChannelCommandType.OutStop.toString());
                break;

            case MODE_CURTAIN:
                commands.add(ChannelCommandType.OutOpen.toString());
                commands.add(ChannelCommandType.OutClose.toString());
                commands.add(ChannelCommandType.OutStop.toString());
                commands.add(ChannelCommandType.OutPartOpen.toString());
                break;
        }

        return commands;
    }

    /**
     * Returns the built-in name only for keys that belong to the current mode. A jalousie key
     * asked for in rollet mode, or any key in usual mode, yields "".
     */
    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        byte mode = ControllersParametersHelper.getModeBits(controllerMode);
        switch (mode) {
            case MODE_ROLLET:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    return ChannelCommandType.OutOpen.getName();
                } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    return ChannelCommandType.OutClose.getName();
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    return ChannelCommandType.OutStop.getName();
                }
                break;

            case MODE_JALOUSIE:
                if (commandKey.equals(ChannelCommandType.OutLift.toString())) {
                    return ChannelCommandType.OutLift.getName();
                } else if (commandKey.equals(ChannelCommandType.OutLower.toString())) {
                    return ChannelCommandType.OutLower.getName();
                } else if (commandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
                    return ChannelCommandType.OutTurnUp.getName();
                } else if (commandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
                    return ChannelCommandType.OutTurnDown.getName();
                } else if (commandKey.equals(ChannelCommandType.OutComfort.toString())) {
                    return ChannelCommandType.OutComfort.getName();
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    return ChannelCommandType.OutStop.getName();
                }
                break;

            case MODE_CURTAIN:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    return ChannelCommandType.OutOpen.getName();
                } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    return ChannelCommandType.OutClose.getName();
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    return ChannelCommandType.OutStop.getName();
                } else if (commandKey.equals(ChannelCommandType.OutPartOpen.toString())) {
                    return ChannelCommandType.OutPartOpen.getName();
                }
                break;
        }

        return "";
    }

    /**
     * Outputs get commands only in usual mode; in the other modes they are driven through
     * controller commands. The impulse choice here uses channel.getIsImpulse. Sensors and the ADC
     * get InValue, while inputs and energy-monitor channels get an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (channel.getNumber() == CH_NUMB_OUT1 || channel.getNumber() == CH_NUMB_OUT2) {
            int mode = ControllersParametersHelper.getModeBits(controllerMode);
            if (mode == MODE_USUAL) {
                commands.add(ChannelCommandType.OutOn.toString());
                if (channel.getIsImpulse()) {
                    commands.add(ChannelCommandType.OutStop.toString());
                } else {
                    commands.add(ChannelCommandType.OutOff.toString());
                }
                commands.add(ChannelCommandType.DiscreteInverse.toString());
            }
        } else if (channel.getNumber() == CH_NUMB_IN_SENSOR1 || channel.getNumber() == CH_NUMB_IN_SENSOR2
                    || channel.getNumber() == CH_NUMB_IN_SENSOR3 || channel.getNumber() == CH_NUMB_IN_ADC) {
            commands.add(ChannelCommandType.InValue.toString());
        }

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    /**
     * The mode code is just the mode bits of the argument.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeBits(controllerMode);
    }

    /**
     * Inverse of the key tests in getCommandsKeysOfControllerByModeKey and getModeTitleByModeKey.
     * Usual mode and unknown values give "".
     */
    @Override
    public String getModeKey(int controllerMode) {
        byte mode = ControllersParametersHelper.getModeBits(controllerMode);
        if (mode == MODE_ROLLET) {
            return "rollet";
        } else if (mode == MODE_JALOUSIE) {
            return "jalousie";
        } else if (mode == MODE_CURTAIN) {
            return "gate1";
        }
        return "";
    }

    /**
     * Reads the mode titles from a string-array resource and picks the entry whose index equals
     * the mode number 0 to 3. For mode bits 2 it returns the third entry. Mode values outside the
     * array give "".
     */
    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        ArrayList<String> modesTitles = new ArrayList<>(Arrays.asList(AppCore.getContext().getResources().getStringArray(R.array.controllers_relay_mode)));
        int index = getModeNumberFromModeByte(getModeCode(controllerMode));
        return index < 0 || index >= modesTitles.size() ? "" : modesTitles.get(index);
    }

    /**
     * Applies getModeBits to an already reduced byte, then maps 0 to 3 to themselves. Anything
     * else gives -1, which the caller treats as having no title.
     */
    private int getModeNumberFromModeByte(byte mode_byte) {
        switch (ControllersParametersHelper.getModeBits(mode_byte)) {
            case MODE_USUAL:
                return 0;
            case MODE_ROLLET:
                return 1;
            case MODE_JALOUSIE:
                return 2;
            case MODE_CURTAIN:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Localised title for a mode key. An unknown key gives "".
     */
    @Override
    public String getModeTitleByModeKey(String modeKey) {
        if (modeKey.equals("rollet")) {
            return AppCore.getContext().getResources().getString(R.string.control_group_rollet);
        } else if (modeKey.equals("jalousie")) {
            return AppCore.getContext().getResources().getString(R.string.control_group_jalousie);
        } else if (modeKey.equals("gate1")) {
            return AppCore.getContext().getResources().getString(R.string.control_group_curtain);
        }
        return "";
    }

    /**
     * Channels usable in scenario clauses, in order: outputs (usual mode only), inputs, the sensor
     * channels, then the ADC, which is always present. In the other modes the outputs are left out
     * because they are commanded as a pair. Energy-monitor channels are never listed.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        byte controllerMode = ControllersParametersHelper.getModeBits(firmwareVersion);
        switch(controllerMode) {
            case MODE_USUAL:
                result.add(CH_NUMB_OUT1);
                result.add(CH_NUMB_OUT2);
                result.add(CH_NUMB_IN1);
                result.add(CH_NUMB_IN2);
                break;

            case MODE_ROLLET:
            case MODE_JALOUSIE:
            case MODE_CURTAIN:
                result.add(CH_NUMB_IN1);
                result.add(CH_NUMB_IN2);
                break;
        }

        // The sensor type comes from the value of the mode parameter. Type 15 means no sensor, so
        // none of the three sensor channels is added. Otherwise SENSOR1 is always added, and
        // SENSOR2 and SENSOR3 only for sensor types that ModeSensorHelper says have them.
        byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(ControllersParametersHelper.getValueOfModeParam(params));
        // 15 - датчик отсутствует
        if (sensorType != 15) {
            result.add(CH_NUMB_IN_SENSOR1);
            if (ModeSensorHelper.isSecondChannelBySensorType(params)) {
                result.add(CH_NUMB_IN_SENSOR2);
            }
            if (ModeSensorHelper.isThirdChannelBySensorType(params)) {
                result.add(CH_NUMB_IN_SENSOR3);
            }
        }
        result.add(CH_NUMB_IN_ADC);

        return result;
    }

    /**
     * Only usual mode exposes OUT1 and OUT2 as separate output channels. Other and unknown modes
     * give an empty set.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int firmwareVersion, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        byte controllerMode = ControllersParametersHelper.getModeBits(firmwareVersion);
        switch(controllerMode) {
            case MODE_USUAL:
                result.add(CH_NUMB_OUT1);
                result.add(CH_NUMB_OUT2);
                break;

            case MODE_ROLLET:
            case MODE_JALOUSIE:
            case MODE_CURTAIN:
                break;
        }

        return result;
    }

    /**
     * No parameters act as outputs.
     */
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Only InValue takes a user-entered value at channel level, used for sensor, ADC and
     * energy-monitor comparisons.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return (commandKey.equals(ChannelCommandType.InValue.toString()));
    }

    /**
     * Translates a controller command into values for OUT1 and OUT2. For example, rollet OutOpen
     * gives {OUT1:1, OUT2:0}, and jalousie OutComfort gives {OUT1:200, OUT2:0}. Curtain open,
     * close and part-open write one output only, so their maps hold a single entry. Usual mode and
     * unknown keys give an empty map.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        Map<Integer, Integer> valuesInt = new HashMap<>();

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);
        switch (mode) {
            case MODE_ROLLET:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    valuesInt.put(CH_NUMB_OUT1, 1);
                    valuesInt.put(CH_NUMB_OUT2, 0);
                } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    valuesInt.put(CH_NUMB_OUT1, 0);
                    valuesInt.put(CH_NUMB_OUT2, 1);
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    valuesInt.put(CH_NUMB_OUT1, 0);
                    valuesInt.put(CH_NUMB_OUT2, 0);
                }
                break;

            case MODE_JALOUSIE:
                if (commandKey.equals(ChannelCommandType.OutLift.toString())) {
                    valuesInt.put(CH_NUMB_OUT1, VALUE_LIFT);
                    valuesInt.put(CH_NUMB_OUT2, 0);
                } else if (commandKey.equals(ChannelCommandType.OutLower.toString())) {
                    valuesInt.put(CH_NUMB_OUT1, 0);
                    valuesInt.put(CH_NUMB_OUT2, VALUE_LOWER);
                } else if (commandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
                    valuesInt.put(CH_NUMB_OUT1, VALUE_TURN_UP);
                    valuesInt.put(CH_NUMB_OUT2, 0);
                } else if (commandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
                    valuesInt.put(CH_NUMB_OUT1, 0);
                    valuesInt.put(CH_NUMB_OUT2, VALUE_TURN_DOWN);
                } else if (commandKey.equals(ChannelCommandType.OutComfort.toString())) {
                    valuesInt.put(CH_NUMB_OUT1, VALUE_COMFORT);
                    valuesInt.put(CH_NUMB_OUT2, 0);
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    valuesInt.put(CH_NUMB_OUT1, 0);
                    valuesInt.put(CH_NUMB_OUT2, 0);
                }
                break;

            case MODE_CURTAIN:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    valuesInt.put(CH_NUMB_OUT1, VALUE_CURTAIN_OPEN);
                } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    valuesInt.put(CH_NUMB_OUT2, VALUE_CURTAIN_CLOSE);
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    valuesInt.put(CH_NUMB_OUT1, VALUE_CURTAIN_STOP);
                    valuesInt.put(CH_NUMB_OUT2, VALUE_CURTAIN_STOP);
                } else if (commandKey.equals(ChannelCommandType.OutPartOpen.toString())) {
                    valuesInt.put(CH_NUMB_OUT1, VALUE_CURTAIN_PART_OPEN);
                }
                break;
        }

        return  valuesInt;
    }

    /**
     * Controller commands never set parameters here, so the undefined marker is always returned.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * Union of the rollet and jalousie state keys, with Waiting kept once. The curtain set holds
     * the same three keys as the rollet set, so it is covered as well.
     */
    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.addAll(getStatesOfRolletMode());
        states.addAll(getStatesOfJalousieMode());
        return states;
    }

    /**
     * Usual mode has no controller states, so it and unknown mode values give an empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        byte mode = ControllersParametersHelper.getModeBits(controllerMode);
        switch (mode) {
            case MODE_USUAL:
                return new LinkedHashSet<>();

            case MODE_ROLLET:
                return getStatesOfRolletMode();

            case MODE_JALOUSIE:
                return getStatesOfJalousieMode();

            case MODE_CURTAIN:
                return getStatesOfCurtainMode();
        }
        return new LinkedHashSet<>();
    }

    /**
     * Rollet states in insertion order. getStateKeyByControllerCommandKey maps OutWait, OutOpen
     * and OutClose onto them.
     */
    private LinkedHashSet<String> getStatesOfRolletMode() {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.add(ControllerState.Waiting.getKey());
        states.add(ControllerState.Opening.getKey());
        states.add(ControllerState.Closing.getKey());
        return states;
    }

    /**
     * Jalousie states, one per movement command plus Waiting. getCommandKeyByControllerStateKey
     * maps each one back to its command.
     */
    private LinkedHashSet<String> getStatesOfJalousieMode() {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.add(ControllerState.Waiting.getKey());
        states.add(ControllerState.Lifting.getKey());
        states.add(ControllerState.Lowering.getKey());
        states.add(ControllerState.TurningUp.getKey());
        states.add(ControllerState.TurningDown.getKey());
        states.add(ControllerState.Comfort.getKey());
        return states;
    }

    /**
     * Curtain states offered for conditions. The statistics decoder can also produce Stopping and
     * PartOpening, which are not in this set.
     */
    private LinkedHashSet<String> getStatesOfCurtainMode() {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.add(ControllerState.Waiting.getKey());
        states.add(ControllerState.Opening.getKey());
        states.add(ControllerState.Closing.getKey());
        return states;
    }

    /**
     * The channel mode does not affect states, so this forwards to the mode-only overload.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Mode-specific states are collected first. Sensor and ADC channels then always get InValue
     * whatever the mode, while energy-monitor and virtual channels end up with an empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> states = new LinkedHashSet<>();

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);
        switch (mode) {
            case MODE_USUAL:
                states.addAll(getStatesKeysOfChannelUsualMode(channelNumber));
                break;

            case MODE_ROLLET:
                states.addAll(getStatesKeysOfChannelRolletMode(channelNumber));
                break;

            case MODE_JALOUSIE:
                states.addAll(getStatesKeysOfChannelJalousieMode(channelNumber));
                break;

            case MODE_CURTAIN:
                states.addAll(getStatesKeysOfChannelCurtainMode(channelNumber));
                break;
        }

        switch (channelNumber) {
            case CH_NUMB_IN_SENSOR1:
            case CH_NUMB_IN_SENSOR2:
            case CH_NUMB_IN_SENSOR3:
            case CH_NUMB_IN_ADC:
                states.add(ChannelState.InValue.getKey());
                break;
        }

        return states;
    }

    /**
     * In usual mode outputs get On and Off, and inputs get Active and Inactive.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelUsualMode(int channelNumber) {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        switch (channelNumber) {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
                states.add(ChannelState.OutOn.getKey());
                states.add(ChannelState.OutOff.getKey());
                break;
            case CH_NUMB_IN1:
            case CH_NUMB_IN2:
                states.add(ChannelState.InActive.getKey());
                states.add(ChannelState.InInactive.getKey());
                break;
        }
        return states;
    }

    /**
     * In rollet mode the outputs have no channel states of their own, so only the inputs get
     * Active and Inactive.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelRolletMode(int channelNumber) {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        switch (channelNumber) {
            case CH_NUMB_IN1:
            case CH_NUMB_IN2:
                states.add(ChannelState.InActive.getKey());
                states.add(ChannelState.InInactive.getKey());
                break;
        }
        return states;
    }

    /**
     * Jalousie keeps the same input-only rule as rollet.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelJalousieMode(int channelNumber) {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        switch (channelNumber) {
            case CH_NUMB_IN1:
            case CH_NUMB_IN2:
                states.add(ChannelState.InActive.getKey());
                states.add(ChannelState.InInactive.getKey());
                break;
        }
        return states;
    }

    /**
     * Curtain keeps the same input-only rule as rollet and jalousie.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelCurtainMode(int channelNumber) {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        switch (channelNumber) {
            case CH_NUMB_IN1:
            case CH_NUMB_IN2:
                states.add(ChannelState.InActive.getKey());
                states.add(ChannelState.InInactive.getKey());
                break;
        }
        return states;
    }

    /**
     * The four mode codes 0 to 3, in a HashSet, so no iteration order is promised.
     */
    @Override
    public Set<Byte> getModes() {
        Set<Byte> modes = new HashSet<>();
        modes.add((byte) MODE_USUAL);
        modes.add((byte) MODE_ROLLET);
        modes.add((byte) MODE_JALOUSIE);
        modes.add((byte) MODE_CURTAIN);
        return modes;
    }

    /**
     * Outputs get static and impulse, inputs get the three link modes, and value-only channels get
     * the single value mode. Other channel numbers get an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        } else if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        } else if (isInChannelOfSensor(channelNumber) || isInChannelOfEnergyMonitor(channelNumber)) {
            return getInChannelsModes_ValueOnly();
        }
        return new LinkedHashSet<>();
    }

    /**
     * Ordered static, then impulse. A new set is returned on each call.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_OUT_STATIC);
        modes.add(MODE_CH_OUT_IMPULSE);
        return modes;
    }

    /**
     * Ordered unlinked, linked to OUT1, linked to OUT2, matching the link-parameter values 0, 1
     * and 2.
     */
    public static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_IN_UNLINKED);
        modes.add(MODE_CH_IN_LINKED_TO_OUT1);
        modes.add(MODE_CH_IN_LINKED_TO_OUT2);
        return modes;
    }

    /**
     * Holds only MODE_CH_IN_VALUE.
     */
    private static LinkedHashSet<Byte> getInChannelsModes_ValueOnly() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_IN_VALUE);
        return modes;
    }

    /**
     * Only IN1 and IN2 take the link-parameter path. Every other channel, sensors and the virtual
     * channel included, is reported as static or impulse from its impulse flag.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        return isInChannel(channel.getNumber()) ?
                getModeOfInChannel(controller, channel) :
                getModeOfOutChannel(channel);
    }

    private byte getModeOfOutChannel(Channel channel) {
        boolean isImpulse = channel.getIsImpulse();
        return isImpulse ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }

    /**
     * IN1 reads the IN1 link parameter and IN2 reads the IN2 link parameter. A missing parameter
     * or a value other than 0, 1 or 2 gives -1, so a link value of 2 yields
     * MODE_CH_IN_LINKED_TO_OUT2 and 5 yields -1.
     */
    private byte getModeOfInChannel(NetworkDevice controller, Channel channel){
        if (!isInChannel(channel.getNumber())) {
            return -1;
        }

        int paramNumb = channel.getNumber() == CH_NUMB_IN1 ? PARAM_NUMB_IN1_LINK : PARAM_NUMB_IN2_LINK;
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, controller.getParameters());
        if (null == param) {
            return -1;
        }

        int linkType = param.getValue();
        switch (linkType) {
            case MODE_CH_IN_UNLINKED:
                return MODE_CH_IN_UNLINKED;
            case MODE_CH_IN_LINKED_TO_OUT1:
                return MODE_CH_IN_LINKED_TO_OUT1;
            case MODE_CH_IN_LINKED_TO_OUT2:
                return MODE_CH_IN_LINKED_TO_OUT2;
            default:
                return -1;
        }
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * OutSetValue passes channelValue through in any mode. Otherwise the value depends on mode,
     * command and output, and OutWait is treated like OutStop. In usual mode the channel number is
     * ignored. Integer.MIN_VALUE means no value for this pair, for example a rollet command asked
     * for IN1.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);
        switch (mode) {
            case MODE_USUAL:
                if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
                    return 1;
                } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
                    return 0;
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    return 0;
                }
                break;

            // Rollet values: open drives OUT1 and close drives OUT2 with 1, and the other output
            // gets 0. Stop and Wait give 0 on both.
            case MODE_ROLLET:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    if (channelNumber == CH_NUMB_OUT1) {
                        return 1;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return 0;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    if (channelNumber == CH_NUMB_OUT1) {
                        return 0;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return 1;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString()) || commandKey.equals(ChannelCommandType.OutWait.toString())) {
                    if ((channelNumber == CH_NUMB_OUT1) || (channelNumber == CH_NUMB_OUT2)) {
                        return 0;
                    }
                }
                break;

            // Jalousie values follow the pairs written by getChannelsValuesOfController. Lift,
            // turn-up and comfort drive OUT1, and lower and turn-down drive OUT2.
            case MODE_JALOUSIE:
                if (commandKey.equals(ChannelCommandType.OutLift.toString())) {
                    if (channelNumber == CH_NUMB_OUT1) {
                        return VALUE_LIFT;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return 0;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutLower.toString())) {
                    if (channelNumber == CH_NUMB_OUT1) {
                        return 0;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return VALUE_LOWER;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
                    if (channelNumber == CH_NUMB_OUT1) {
                        return VALUE_TURN_UP;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return 0;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
                    if (channelNumber == CH_NUMB_OUT1) {
                        return 0;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return VALUE_TURN_DOWN;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutComfort.toString())) {
                    if (channelNumber == CH_NUMB_OUT1) {
                        return VALUE_COMFORT;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return 0;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString()) || commandKey.equals(ChannelCommandType.OutWait.toString())) {
                    if ((channelNumber == CH_NUMB_OUT1) || (channelNumber == CH_NUMB_OUT2)) {
                        return 0;
                    }
                }
                break;

            // Unlike getChannelsValuesOfController, which writes only one output for curtain open
            // or close, this gives 0 for the opposite output, so OutOpen asked for OUT2 returns 0.
            // Stop and Wait give 50 on either output.
            case MODE_CURTAIN:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    if (channelNumber == CH_NUMB_OUT1) {
                        return VALUE_CURTAIN_OPEN;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return 0;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    if (channelNumber == CH_NUMB_OUT1) {
                        return 0;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return VALUE_CURTAIN_CLOSE;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString()) || commandKey.equals(ChannelCommandType.OutWait.toString())) {
                    if ((channelNumber == CH_NUMB_OUT1) || (channelNumber == CH_NUMB_OUT2)) {
                        return VALUE_CURTAIN_STOP;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutPartOpen.toString())) {
                    if (channelNumber == CH_NUMB_OUT1) {
                        return VALUE_CURTAIN_PART_OPEN;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return 0;
                    }
                }
                break;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Per-channel commands exist only in usual mode, where On gives 1 and Off or Stop give 0 for
     * any channel number. Other modes answer Integer.MIN_VALUE unless the key is OutSetValue.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);
        switch (mode) {
            case MODE_USUAL:
                if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
                    return 1;
                } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
                    return 0;
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    return 0;
                }
                break;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * The non-usual modes decode a command from the OUT1/OUT2 pair through the mode helpers built
     * with those two channel numbers. Usual mode has no controller command.
     */
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        byte mode = ControllersParametersHelper.getModeBits(controllerMode);
        switch (mode) {
            case MODE_USUAL:
                return "";

            case MODE_ROLLET:
                return mRolletHelper.getCommandKeyOfControllerByChannelsValues(channelsValues);

            case MODE_JALOUSIE:
                return mJalousieHelper.getCommandKeyOfControllerByChannelsValues(channelsValues);

            case MODE_CURTAIN:
                return mCurtainHelper.getCommandKeyOfControllerByChannelsValues(channelsValues);
        }

        return "";
    }

    /**
     * Reduces the int mode to mode bits before calling the private overload. That overload reduces
     * its byte again before switching on output modes.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        return getCommandKeyByChannelValue(ControllersParametersHelper.getModeBits(controllerMode), channelNumber, channelValue, channels);
    }

    /**
     * Inputs: 0 gives InInactive and a positive value gives InActive, so a negative value falls
     * through to "". Sensors and the ADC always give InValue. Energy-monitor and virtual channels
     * give "". Outputs are decoded by mode below.
     */
    private String getCommandKeyByChannelValue(byte mode, int channelNumber, int channelValue, Collection<Channel> allChannels) {
        if (isInChannel(channelNumber)) {
            if (channelValue == 0) {
                return ChannelCommandType.InInactive.toString();
            } else if (channelValue > 0) {
                return ChannelCommandType.InActive.toString();
            }
        } else if (isInChannelOfSensor(channelNumber)) {
            return ChannelCommandType.InValue.toString();
        } else if (isOutChannel(channelNumber)) {
            switch (ControllersParametersHelper.getModeBits(mode)) {
                case MODE_USUAL:
                    // An output missing from the list decodes as OutOff. Otherwise 0 decodes as
                    // OutStop for an impulse output or OutOff for a static one, and any non-zero
                    // value, negatives included, decodes as OutOn.
                    Channel ch = ChannelsHelper.getChannelByNumb(allChannels, channelNumber);
                    if (null == ch) {
                        return ChannelCommandType.OutOff.toString();
                    }
                    return channelValue == 0 ? (ch.getIsImpulse() ? ChannelCommandType.OutStop.toString() : ChannelCommandType.OutOff.toString()) :
                            ChannelCommandType.OutOn.toString();

                // Each output's value implies the direction. OUT1 at 1 means opening and OUT1 at 0
                // means closing, while OUT2 at 0 means opening and OUT2 at 1 means closing.
                // Negative values give "".
                case MODE_ROLLET:
                    if (channelValue == 0) {
                        if (channelNumber == CH_NUMB_OUT1) {
                            return ChannelCommandType.OutClose.toString();
                        } else if (channelNumber == CH_NUMB_OUT2) {
                            return ChannelCommandType.OutOpen.toString();
                        }
                    } else if (channelValue > 0) {
                        if (channelNumber == CH_NUMB_OUT1) {
                            return ChannelCommandType.OutOpen.toString();
                        } else if (channelNumber == CH_NUMB_OUT2) {
                            return ChannelCommandType.OutClose.toString();
                        }
                    }
                    break;

                // The output number separates values that are equal, so 100 on OUT1 is lift and
                // 100 on OUT2 is lower, while 1 on OUT1 is turn-up. Zero (stop) and any other
                // value give "".
                case MODE_JALOUSIE:
                    if(channelValue == VALUE_LIFT && channelNumber == CH_NUMB_OUT1) {
                        return ChannelCommandType.OutLift.toString();
                    } else if (channelValue == VALUE_LOWER && channelNumber == CH_NUMB_OUT2) {
                        return ChannelCommandType.OutLower.toString();
                    } else if (channelValue == VALUE_TURN_UP && channelNumber == CH_NUMB_OUT1) {
                        return  ChannelCommandType.OutTurnUp.toString();
                    } else if (channelValue == VALUE_TURN_DOWN && channelNumber == CH_NUMB_OUT2) {
                        return ChannelCommandType.OutTurnDown.toString();
                    } else if (channelValue == VALUE_COMFORT && channelNumber == CH_NUMB_OUT1) {
                        return ChannelCommandType.OutComfort.toString();
                    }
                    break;

                // 100 on OUT1 is open, 100 on OUT2 is close and 200 on OUT1 is part-open. The stop
                // value 50 and any other combination give "".
                case MODE_CURTAIN:
                    if(channelValue == VALUE_CURTAIN_OPEN && channelNumber == CH_NUMB_OUT1) {
                        return ChannelCommandType.OutOpen.toString();
                    } else if (channelValue == VALUE_CURTAIN_CLOSE && channelNumber == CH_NUMB_OUT2) {
                        return ChannelCommandType.OutClose.toString();
                    } else if (channelValue == VALUE_CURTAIN_PART_OPEN && channelNumber == CH_NUMB_OUT1) {
                        return ChannelCommandType.OutPartOpen.toString();
                    }
                    break;
            }
        }
        return "";
    }

    /**
     * Names the output that carries the non-zero value of a controller command, for example OUT2
     * for jalousie OutLower. Stop commands and usual mode have no such output and give -1.
     */
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        byte mode = ControllersParametersHelper.getModeBits(controllerMode);
        switch (mode) {
            case MODE_USUAL:
                break;

            case MODE_ROLLET:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    return CH_NUMB_OUT1;
                } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    return CH_NUMB_OUT2;
                }
                break;

            case MODE_JALOUSIE:
                if (commandKey.equals(ChannelCommandType.OutLift.toString())) {
                    return CH_NUMB_OUT1;
                } else if (commandKey.equals(ChannelCommandType.OutLower.toString())) {
                    return CH_NUMB_OUT2;
                } else if (commandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
                    return CH_NUMB_OUT1;
                } else if (commandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
                    return CH_NUMB_OUT2;
                } else if (commandKey.equals(ChannelCommandType.OutComfort.toString())) {
                    return CH_NUMB_OUT1;
                }
                break;

            case MODE_CURTAIN:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    return CH_NUMB_OUT1;
                } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    return CH_NUMB_OUT2;
                } else if (commandKey.equals(ChannelCommandType.OutPartOpen.toString())) {
                    return CH_NUMB_OUT1;
                }
                break;
        }
        return -1;
    }

    /**
     * The non-zero value that getChannelNumberWithSignificantValueByControllerMode points at, for
     * example 1 for both rollet open and close. In curtain mode Stop also has a value (50), even
     * though no single output is named for it. Usual mode and unmatched keys give
     * Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        byte mode = ControllersParametersHelper.getModeBits(controllerMode);
        switch (mode) {
            case MODE_USUAL:
                break;

            case MODE_ROLLET:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    return 1;
                } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    return 1;
                }
                break;

            case MODE_JALOUSIE:
                if (commandKey.equals(ChannelCommandType.OutLift.toString())) {
                    return VALUE_LIFT;
                } else if (commandKey.equals(ChannelCommandType.OutLower.toString())) {
                    return VALUE_LOWER;
                } else if (commandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
                    return VALUE_TURN_UP;
                } else if (commandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
                    return VALUE_TURN_DOWN;
                } else if (commandKey.equals(ChannelCommandType.OutComfort.toString())) {
                    return VALUE_COMFORT;
                }
                break;

            case MODE_CURTAIN:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    return VALUE_CURTAIN_OPEN;
                } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    return VALUE_CURTAIN_CLOSE;
                } else if (commandKey.equals(ChannelCommandType.OutPartOpen.toString())) {
                    return VALUE_CURTAIN_PART_OPEN;
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    return VALUE_CURTAIN_STOP;
                }
                break;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Opening and Closing map to OutOpen and OutClose, which rollet and curtain share. Stopping
     * and PartOpening have no entry and give "".
     */
    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        if (stateKey.equals(ControllerState.Waiting.getKey())) {
            return ChannelCommandType.OutWait.toString();
        } else if (stateKey.equals(ControllerState.Opening.getKey())) {
            return ChannelCommandType.OutOpen.toString();
        } else if (stateKey.equals(ControllerState.Closing.getKey())) {
            return ChannelCommandType.OutClose.toString();
        } else if (stateKey.equals(ControllerState.Waiting.getKey())) {
            return ChannelCommandType.OutWait.toString();
        } else if (stateKey.equals(ControllerState.Lifting.getKey())) {
            return ChannelCommandType.OutLift.toString();
        } else if (stateKey.equals(ControllerState.Lowering.getKey())) {
            return ChannelCommandType.OutLower.toString();
        } else if (stateKey.equals(ControllerState.TurningUp.getKey())) {
            return ChannelCommandType.OutTurnUp.toString();
        } else if (stateKey.equals(ControllerState.TurningDown.getKey())) {
            return ChannelCommandType.OutTurnDown.toString();
        } else if (stateKey.equals(ControllerState.Comfort.getKey())) {
            return ChannelCommandType.OutComfort.toString();
        }
        return "";
    }

    /**
     * Inverse of getCommandKeyByControllerStateKey. OutStop and OutPartOpen have no state and give
     * "".
     */
    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        if (controllerCommandKey.equals(ChannelCommandType.OutWait.toString())) {
            return ControllerState.Waiting.getKey();
        } else if (controllerCommandKey.equals(ChannelCommandType.OutOpen.toString())) {
            return ControllerState.Opening.getKey();
        } else if (controllerCommandKey.equals(ChannelCommandType.OutClose.toString())) {
            return ControllerState.Closing.getKey();
        } else if (controllerCommandKey.equals(ChannelCommandType.OutWait.toString())) {
            return ControllerState.Waiting.getKey();
        } else if (controllerCommandKey.equals(ChannelCommandType.OutLift.toString())) {
            return ControllerState.Lifting.getKey();
        } else if (controllerCommandKey.equals(ChannelCommandType.OutLower.toString())) {
            return ControllerState.Lowering.getKey();
        } else if (controllerCommandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
            return ControllerState.TurningUp.getKey();
        } else if (controllerCommandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
            return ControllerState.TurningDown.getKey();
        } else if (controllerCommandKey.equals(ChannelCommandType.OutComfort.toString())) {
            return ControllerState.Comfort.getKey();
        }
        return "";
    }

    /**
     * Only rollet and jalousie count as modes with several states. Curtain and usual return false.
     */
    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        byte mode = ControllersParametersHelper.getModeBits(controllerMode);
        return mode == MODE_ROLLET || mode == MODE_JALOUSIE;
    }

    /**
     * Every listed channel is signed except the ADC. Energy-monitor and virtual channels have no
     * entry, so callers see null for them.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> result = new HashMap<>();
        result.put(CH_NUMB_OUT1, true);
        result.put(CH_NUMB_OUT2, true);
        result.put(CH_NUMB_IN1, true);
        result.put(CH_NUMB_IN2, true);
        result.put(CH_NUMB_IN_SENSOR1, true);
        result.put(CH_NUMB_IN_SENSOR2, true);
        result.put(CH_NUMB_IN_SENSOR3, true);
        result.put(CH_NUMB_IN_ADC, false);
        return result;
    }

    /**
     * No value scaling is needed between model, UI and wire. Each of these six conversions returns
     * a fresh copy, and the LinkedHashMap variants keep the input's iteration order.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    /**
     * Single toggle commands exist only in usual mode. The other modes give "".
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        byte mode = ControllersParametersHelper.getModeBits(controllerMode);
        if (mode != MODE_USUAL) {
            return "";
        }
        return getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);
    }

    /**
     * Inputs give "". For every other channel, an impulse type always gives OutOn, and a static
     * type toggles: value 0 gives OutOn and any other value gives OutOff.
     */
    private String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(Channel channel) {
        String commandKey = "";
        if (isInChannel(channel.getNumber())) {
            return commandKey;
        }

        boolean isImpulse = ChannelsHelper.isImpulseByType(channel.getChannelType());
        if (!isImpulse) {
            int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
            if (channelValue == 0) {
                commandKey = ChannelCommandType.OutOn.toString();
            } else {
                commandKey = ChannelCommandType.OutOff.toString();
            }
        } else {
            commandKey = ChannelCommandType.OutOn.toString();
        }

        return commandKey;
    }

    /**
     * The mode comes from the value of parameter 0 in params, not from an argument. Without that
     * parameter nothing is spoken. The result holds the titles of the matching speech-tag
     * parameters, in the order of the value map.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, params);
        if (null == param) {
            return new ArrayList<>();
        }

        byte mode = ControllersParametersHelper.getModeBits(param.getValue());
        switch (mode) {
            case MODE_USUAL:
                return getSpeechTagsForNewChannelsValuesUsual(channelsValues, params);

            case MODE_ROLLET:
                return getSpeechTagsForNewChannelsValuesRollet(channelsValues, params);

            case MODE_JALOUSIE:
                return getSpeechTagsForNewChannelsValuesJalousie(channelsValues, params);

            case MODE_CURTAIN:
                return getSpeechTagsForNewChannelsValuesCurtain(channelsValues, params);
        }
        return new ArrayList<>();
    }

    /**
     * For {OUT1:1, IN2:0} this yields the titles of OUT1_SPEECH_TAG_ON and IN2_SPEECH_TAG_OFF.
     * Other channels keep Integer.MIN_VALUE as the number, which none of the constants here uses,
     * and are skipped when no parameter is found.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesUsual(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> result = new ArrayList<>();

        for (int channelNumber: channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;

            if (channelNumber == CH_NUMB_OUT1) {
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_OUT1_SPEECH_TAG_OFF : PARAM_NUMB_OUT1_SPEECH_TAG_ON;
            } else if (channelNumber == CH_NUMB_OUT2) {
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_OUT2_SPEECH_TAG_OFF : PARAM_NUMB_OUT2_SPEECH_TAG_ON;
            } else if (channelNumber == CH_NUMB_IN1) {
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            } else if (channelNumber == CH_NUMB_IN2) {
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, params);
            if (null == param) {
                continue;
            }
            result.add(param.getTitle());
        }

        return result;
    }

    /**
     * Only an output value of exactly 1 is spoken, open on OUT1 and close on OUT2. Outputs at 0,
     * as sent for stop, add nothing. Inputs follow the usual on/off rule.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesRollet(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> result = new ArrayList<>();

        for (int channelNumber: channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;

            if (channelNumber == CH_NUMB_OUT1 && channelsValues.get(channelNumber) == 1) {
                paramNumber = PARAM_NUMB_SPEECH_TAG_OPEN_ROLLET;
            } else if (channelNumber == CH_NUMB_OUT2 && channelsValues.get(channelNumber) == 1) {
                paramNumber = PARAM_NUMB_SPEECH_TAG_CLOSE_ROLLET;
            } else if (channelNumber == CH_NUMB_IN1) {
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            } else if (channelNumber == CH_NUMB_IN2) {
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, params);
            if (null == param) {
                continue;
            }
            result.add(param.getTitle());
        }

        return result;
    }

    /**
     * On OUT1, 100 speaks lift, 200 comfort and 1 turn-up. On OUT2, 100 speaks lower and 1
     * turn-down. Other values are mapped to Byte.MIN_VALUE, a number none of the speech constants
     * uses, so they add nothing.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesJalousie(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> result = new ArrayList<>();

        for (int channelNumber: channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;

            if (channelNumber == CH_NUMB_OUT1) {
                switch(channelsValues.get(channelNumber)) {
                    case VALUE_LIFT:
                        paramNumber = PARAM_NUMB_SPEECH_TAG_LIFT;
                        break;
                    case VALUE_COMFORT:
                        paramNumber = PARAM_NUMB_SPEECH_TAG_COMFORT;
                        break;
                    case VALUE_TURN_UP:
                        paramNumber = PARAM_NUMB_SPEECH_TAG_TURN_UP;
                        break;
                    default:
                        paramNumber = Byte.MIN_VALUE;
                        break;
                }
            } else if (channelNumber == CH_NUMB_OUT2) {
                switch(channelsValues.get(channelNumber)) {
                    case VALUE_LOWER:
                        paramNumber = PARAM_NUMB_SPEECH_TAG_LOWER;
                        break;
                    case VALUE_TURN_DOWN:
                        paramNumber = PARAM_NUMB_SPEECH_TAG_TURN_DOWN;
                        break;
                    default:
                        paramNumber = Byte.MIN_VALUE;
                        break;
                }
            } else if (channelNumber == CH_NUMB_IN1) {
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            } else if (channelNumber == CH_NUMB_IN2) {
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, params);
            if (null == param) {
                continue;
            }
            result.add(param.getTitle());
        }

        return result;
    }

    /**
     * OUT1 at 100 speaks open and at 200 speaks the step tag. OUT2 at 100 speaks close. The stop
     * value 50 on either output maps to Byte.MIN_VALUE and adds nothing.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesCurtain(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> result = new ArrayList<>();

        for (int channelNumber: channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;

            if (channelNumber == CH_NUMB_OUT1) {
                switch(channelsValues.get(channelNumber)) {
                    case VALUE_CURTAIN_OPEN:
                        paramNumber = PARAM_NUMB_SPEECH_TAG_OPEN_CURTAIN;
                        break;
                    case VALUE_CURTAIN_PART_OPEN:
                        paramNumber = PARAM_NUMB_SPEECH_TAG_STEP_CURTAIN;
                        break;
                    default:
                        paramNumber = Byte.MIN_VALUE;
                        break;
                 }
            } else if (channelNumber == CH_NUMB_OUT2) {
                paramNumber = channelsValues.get(channelNumber) == VALUE_CURTAIN_CLOSE ? PARAM_NUMB_SPEECH_TAG_CLOSE_CURTAIN : Byte.MIN_VALUE;
            } else if (channelNumber == CH_NUMB_IN1) {
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            } else if (channelNumber == CH_NUMB_IN2) {
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, params);
            if (null == param) {
                continue;
            }
            result.add(param.getTitle());
        }

        return result;
    }

    /**
     * In usual mode every channel number answers true, sensors included. In the other modes only
     * IN1 and IN2 do, because the outputs carry multi-valued codes such as 100 and 200. Unknown
     * modes give false.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        byte mode = ControllersParametersHelper.getModeBits(controllerMode);
        switch (mode) {
            case MODE_USUAL:
                return true;
            case MODE_ROLLET:
            case MODE_JALOUSIE:
            case MODE_CURTAIN:
                return isInChannel(channelNumber);
        }
        return false;
    }

    /**
     * Keys of outputs whose type is impulse, returned only in usual mode. Other modes give an
     * empty set because their outputs are not independent.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        byte mode = ControllersParametersHelper.getModeBits(controllerMode);
        if (mode != MODE_USUAL) {
            return new LinkedHashSet<>();
        }
        return getIdsOfIndependenceOutImpulseChannels_Usual(channels, controller);
    }

    /**
     * Walks every channel and builds a universal key for each impulse-type output.
     */
    private LinkedHashSet<String> getIdsOfIndependenceOutImpulseChannels_Usual(Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for(Channel ch: channels) {
            if (isOutChannel(ch.getNumber()) && ChannelsHelper.isImpulseByType(ch.getChannelType())) {
                ids.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch));
            }
        }
        return ids;
    }

    /**
     * Counterpart of the impulse variant for static-type outputs. Again, only usual mode returns
     * anything.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        byte mode = ControllersParametersHelper.getModeBits(controllerMode);
        if (mode != MODE_USUAL) {
            return new LinkedHashSet<>();
        }
        return getIdsOfIndependenceOutTriggerChannels_Usual(channels, controller);
    }

    /**
     * Selects outputs whose type is not impulse, so each output lands in exactly one of the two
     * key sets.
     */
    private LinkedHashSet<String> getIdsOfIndependenceOutTriggerChannels_Usual(Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for(Channel ch: channels) {
            if (isOutChannel(ch.getNumber()) && !ChannelsHelper.isImpulseByType(ch.getChannelType())) {
                ids.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch));
            }
        }
        return ids;
    }

    /**
     * Sensor strings are parsed by ModeSensorHelper using the sensor index 1 to 3 and the mode int
     * as given. The ADC is parsed as an analog value with factor 1, and every other channel as a
     * discrete value.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        switch (channelNumber) {
            case CH_NUMB_IN_SENSOR1:
            case CH_NUMB_IN_SENSOR2:
            case CH_NUMB_IN_SENSOR3:
                byte channelIndexOfSensor = getChannelIndexOfSensorByChannelNumber(channelNumber);
                return ModeSensorHelper.convertValueForModel(controllerMode, channelIndexOfSensor, channelValue);

            case CH_NUMB_IN_ADC:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1f);

            default:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
        }
    }

    /**
     * Sensor values are formatted per sensor index and mode, with -10000 shown as the
     * absent-sensor text. The ADC uses the analog formatter with factor 1, and all other channels
     * the discrete formatter.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        switch (channelNumber) {
            case CH_NUMB_IN_SENSOR1:
            case CH_NUMB_IN_SENSOR2:
            case CH_NUMB_IN_SENSOR3:
                byte channelIndexOfSensor = getChannelIndexOfSensorByChannelNumber(channelNumber);
                // -10000 - значение отсутствующего датчика
                return channelValue == -10000 ? RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR :
                        ModeSensorHelper.convertValueForUi(controllerMode, channelIndexOfSensor, channelValue);

            case CH_NUMB_IN_ADC:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1f, 0);

            default:
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        }
    }

    /**
     * Every parameter uses the same string conversion with factor 1, whatever the mode or
     * parameter number.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    /**
     * Outputs and inputs are always included. Sensor channels are included only when the firmware
     * supports a sensor and the mode value reports one fitted; SENSOR2 and SENSOR3 depend further
     * on the sensor type. The ADC is always last.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(CH_NUMB_OUT1);
        result.add(CH_NUMB_OUT2);
        result.add(CH_NUMB_IN1);
        result.add(CH_NUMB_IN2);
        if (FirmwareHelper.isFirmwareWithSensor_Relay22E(firmwareVersion) && ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) {
            result.add(CH_NUMB_IN_SENSOR1);
            if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                result.add(CH_NUMB_IN_SENSOR2);
            }
            if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                result.add(CH_NUMB_IN_SENSOR3);
            }
        }
        result.add(CH_NUMB_IN_ADC);

        return result;
    }

    /**
     * Unlike the mode-aware variant, all three sensor channels are listed whenever the firmware
     * supports a sensor, whatever sensor is fitted.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result = new ArrayList<>();

        result.add(CH_NUMB_OUT1);
        result.add(CH_NUMB_OUT2);
        result.add(CH_NUMB_IN1);
        result.add(CH_NUMB_IN2);
        if (FirmwareHelper.isFirmwareWithSensor_Relay22E(firmwareVersion)) {
            result.add(CH_NUMB_IN_SENSOR1);
            result.add(CH_NUMB_IN_SENSOR2);
            result.add(CH_NUMB_IN_SENSOR3);
        }
        result.add(CH_NUMB_IN_ADC);

        return result;
    }

    /**
     * Statistics record only the mode parameter, whatever the firmware or mode.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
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

    /**
     * In usual mode each output gets its own row. In the other modes a single row labelled as
     * controller state carries the decoded state title and the undefined channel number. A mode
     * above 3 yields that row with an empty title.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte firmwareVersion, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commandsOfControllerChannels) {
        byte mode = ControllersParametersHelper.getModeBits(firmwareVersion);
        if (mode == MODE_USUAL) {
            return getChannelsCommandsForStatistics_OutChannels_Usual(controllerKey, firmwareVersion, channels, channelsValues, controller, commandsOfControllerChannels);
        } else {
            String commandStateTitle = "";
            switch(mode) {
                case MODE_ROLLET:
                    commandStateTitle = getStateTitleByChannelsValues_Rollet(channelsValues);
                    break;
                case MODE_JALOUSIE:
                    commandStateTitle = getStateTitleByChannelsValues_Jalousie(channelsValues);
                    break;
                case MODE_CURTAIN:
                    commandStateTitle = getStateTitleByChannelsValues_Curtain(channelsValues);
                    break;
            }
            ArrayList<StatisticsEntityDataUi> commands = new ArrayList<>();
            String channelName = AppCore.getContext().getString(R.string.statistics_controller_state_label);
            commands.add(new StatisticsEntityDataUi(channelName, commandStateTitle, "", ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));
            return commands;
        }
    }

    /**
     * Skips non-outputs, null values and channels not in the list. The row title is the alias of
     * the command remembered for the channel's key, plus a countdown suffix when present.
     */
    private ArrayList<StatisticsEntityDataUi> getChannelsCommandsForStatistics_OutChannels_Usual(String controllerType, byte firmwareVersion, Collection<Channel> channels, Map<Integer, Integer> channelValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commandsOfControllerChannels) {
        ArrayList<StatisticsEntityDataUi> commands = new ArrayList<>();

        for (Integer channelNumber: channelValues.keySet()) {
            if (null == channelNumber || !isOutChannel(channelNumber)) {
                continue;
            }

            Integer value = channelValues.get(channelNumber);
            if (null == value) {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (null == channel) {
                continue;
            }

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, firmwareVersion);

            String sValue = ChannelsHelper.isChannelValueCountdownTimer(value) ?
                    " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value) + ")" : "";

            // A countdown-timer value stands for a running output, so it is looked up as value 1,
            // which decodes to OutOn, while the timer itself is shown in brackets after the alias.
            int valueTemp = ChannelsHelper.isChannelValueCountdownTimer(value) ? 1 : value;
            ChannelCommand_v2 rememberedCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(commandsOfControllerChannels.get(key), getCommandKeyByChannelValue(firmwareVersion, channelNumber, valueTemp, channels));

            String commandTitle = rememberedCommand == null ? "" : rememberedCommand.getAlias();

            String channelTitle = commandTitle.concat(sValue);


            String channelName = channel.getName();
            commands.add(new StatisticsEntityDataUi(channelName, channelTitle, "", channelNumber));
        }

        return commands;
    }

    /**
     * Needs both output values. 0/0 is Waiting, positive/0 is Opening and 0/positive is Closing.
     * Any other pair, such as 1/1, leaves the key empty, and the title is then whatever
     * getTypeByKey gives for it, or "".
     */
    private String getStateTitleByChannelsValues_Rollet(Map<Integer, Integer> channelsValues) {
        Integer valueOUT1 = channelsValues.get(CH_NUMB_OUT1);
        Integer valueOUT2 = channelsValues.get(CH_NUMB_OUT2);

        if (null == valueOUT1 || null == valueOUT2) {
            return "";
        }

        String commandKey = "";
        if (valueOUT1 == 0 && valueOUT2 == 0) {
            commandKey = ControllerState.Waiting.getKey();
        } else if (valueOUT1 > 0 && valueOUT2 == 0) {
            commandKey = ControllerState.Opening.getKey();
        } else if (valueOUT1 == 0 && valueOUT2 > 0) {
            commandKey = ControllerState.Closing.getKey();
        }
        ControllerState state = ControllerState.getTypeByKey(commandKey);
        return state == null ? "" : state.getTitle();
    }

    /**
     * Matches the exact pairs written by getChannelsValuesOfController, checking 0/0 first.
     * Comfort tests only OUT1 == 200, so OUT2 does not matter in that case.
     */
    private String getStateTitleByChannelsValues_Jalousie(Map<Integer, Integer> channelsValues) {
        Integer valueOUT1 = channelsValues.get(CH_NUMB_OUT1);
        Integer valueOUT2 = channelsValues.get(CH_NUMB_OUT2);

        if (null == valueOUT1 || null == valueOUT2) {
            return "";
        }

        String commandKey = "";
        if (valueOUT1 == 0 && valueOUT2 == 0) {
            commandKey = ControllerState.Waiting.getKey();
        } else if (valueOUT1 == VALUE_LIFT && valueOUT2 == 0) {
            commandKey = ControllerState.Lifting.getKey();
        } else if (valueOUT1 == 0 && valueOUT2 == VALUE_LOWER) {
            commandKey = ControllerState.Lowering.getKey();
        } else if (valueOUT1 == VALUE_TURN_UP && valueOUT2 == 0) {
            commandKey = ControllerState.TurningUp.getKey();
        } else if (valueOUT1 == 0 && valueOUT2 == VALUE_TURN_DOWN) {
            commandKey = ControllerState.TurningDown.getKey();
        } else if (valueOUT1 == VALUE_COMFORT) {
            commandKey = ControllerState.Comfort.getKey();
        }
        ControllerState state = ControllerState.getTypeByKey(commandKey);
        return state == null ? "" : state.getTitle();
    }

    /**
     * Adds Stopping for 50/50 and PartOpening for 200/0 to the rollet-like states, using exact
     * curtain values. Both outputs must be present in the map.
     */
    private String getStateTitleByChannelsValues_Curtain(Map<Integer, Integer> channelsValues) {
        Integer valueOUT1 = channelsValues.get(CH_NUMB_OUT1);
        Integer valueOUT2 = channelsValues.get(CH_NUMB_OUT2);

        if (null == valueOUT1 || null == valueOUT2) {
            return "";
        }

        String commandKey = "";
        if (valueOUT1 == 0 && valueOUT2 == 0) {
            commandKey = ControllerState.Waiting.getKey();
        } else if (valueOUT1 == VALUE_CURTAIN_STOP && valueOUT2 == VALUE_CURTAIN_STOP) {
            commandKey = ControllerState.Stopping.getKey();
        } else if (valueOUT1 == VALUE_CURTAIN_OPEN && valueOUT2 == 0) {
            commandKey = ControllerState.Opening.getKey();
        } else if (valueOUT1 == 0 && valueOUT2 == VALUE_CURTAIN_CLOSE) {
            commandKey = ControllerState.Closing.getKey();
        } else if (valueOUT1 == VALUE_CURTAIN_PART_OPEN && valueOUT2 == 0) {
            commandKey = ControllerState.PartOpening.getKey();
        }
        ControllerState state = ControllerState.getTypeByKey(commandKey);
        return state == null ? "" : state.getTitle();
    }

    /**
     * Builds one statistics row per input, sensor or ADC channel present in the sparse array and
     * in the channel list. Energy-monitor channels are skipped. Locals are declared outside the
     * loop, and every branch assigns name, title and unit before the row is added.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte firmwareVersion, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commandsOfControllerChannels) {
        ArrayList<StatisticsEntityDataUi> commands = new ArrayList<>();

        String key = "";
        byte mode = 0;
        String channelName = "";
        String channelTitle = "";
        String channelMea = "";
        ChannelCommand_v2 rememberedCommand;
        String commandTitle = "";

        for(int i = 0; i < channelsValues.size(); i++) {
            int channelNumber = channelsValues.keyAt(i);
            if (isInChannel(channelNumber) || isInChannelOfSensor(channelNumber)) {
                int value = channelsValues.get(channelNumber);
                Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
                if (null == channel) {
                    continue;
                }

                key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, firmwareVersion);
                rememberedCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(commandsOfControllerChannels.get(key), getCommandKeyByChannelValue(firmwareVersion, channelNumber, value, channels));
                // Sensor rows take their name from the sensor type and index, and their value and
                // unit from ModeSensorHelper, with the firmware byte used as the mode value. The
                // ADC row uses the channel's own name with no unit. Input rows show the alias of
                // the remembered command.
                switch (channelNumber) {
                    case CH_NUMB_IN_SENSOR1:
                        mode = ModeSensorHelper.getSensorTypeByValueOfModeParam(firmwareVersion);
                        channelName = ModeSensorHelper.getDefaultChannelName((byte) 1, mode);
                        channelTitle = convertChannelValueFromModelToUi(firmwareVersion, channelNumber, value);
                        channelMea = ModeSensorHelper.getMeaByChannelIndex(getChannelIndexOfSensorByChannelNumber(CH_NUMB_IN_SENSOR1), firmwareVersion);
                        break;
                    case CH_NUMB_IN_SENSOR2:
                        mode = ModeSensorHelper.getSensorTypeByValueOfModeParam(firmwareVersion);
                        channelName = ModeSensorHelper.getDefaultChannelName((byte) 2, mode);
                        channelTitle = convertChannelValueFromModelToUi(firmwareVersion, channelNumber, value);
                        channelMea = ModeSensorHelper.getMeaByChannelIndex(getChannelIndexOfSensorByChannelNumber(CH_NUMB_IN_SENSOR2), firmwareVersion);
                        break;
                    case CH_NUMB_IN_SENSOR3:
                        mode = ModeSensorHelper.getSensorTypeByValueOfModeParam(firmwareVersion);
                        channelName = ModeSensorHelper.getDefaultChannelName((byte) 3, mode);
                        channelTitle = convertChannelValueFromModelToUi(firmwareVersion, channelNumber, value);
                        channelMea = ModeSensorHelper.getMeaByChannelIndex(getChannelIndexOfSensorByChannelNumber(CH_NUMB_IN_SENSOR3), firmwareVersion);
                        break;
                    case CH_NUMB_IN_ADC:
                        channelName = channel.getName();
                        channelTitle = convertChannelValueFromModelToUi(firmwareVersion, channelNumber, value);
                        channelMea = "";
                        break;
                    default:
                        channelName = channel.getName();
                        if(null == rememberedCommand) {
                            commandTitle = "";
                        } else {
                            commandTitle = rememberedCommand.getAlias();
                        }
                        channelTitle = commandTitle;
                        channelMea = "";
                }
                commands.add(new StatisticsEntityDataUi(channelName, channelTitle, channelMea, channelNumber));
            }
        }
        return commands;
    }

    /**
     * Parameter masks carry no commands for this controller, so both sets are empty.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    /**
     * Only outputs have a daily-average value.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * These overloads ignore their extra arguments and reduce to the single-number checks.
     */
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
     * The list holds just the one energy-monitor helper built in the constructor.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        ArrayList<EnergyMonitorHelper> helpers = new ArrayList<>();
        helpers.add(mEnergyMonitorHelper);
        return helpers;
    }

    /**
     * No channel help is provided, so an empty HelpInfo is returned for every channel.
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    /**
     * Returns false without touching any channel when the mode parameter reports no sensor.
     * Otherwise each of the three sensor channels is renamed to match the fitted sensor type.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        if (!ModeSensorHelper.isSensorPresentByValueOfModeParam(ControllersParametersHelper.getValueOfModeParam(paramsValues))) {
            return false;
        }

        boolean wasChanged = updateChannelNameSensor1AndReturnWasChanged(channels, paramsValues);
        // Each update call sits on the left of ||, so it runs even when an earlier channel already
        // changed. Putting wasChanged first would skip later renames.
        wasChanged = updateChannelNameSensor2AndReturnWasChanged(channels, paramsValues) || wasChanged;
        wasChanged = updateChannelNameSensor3AndReturnWasChanged(channels, paramsValues) || wasChanged;

        return wasChanged;
    }

    /**
     * SENSOR1 takes a luminosity, temperature, CO2 or dust default name by sensor-type category.
     * An unmatched type leaves the name alone. True is returned only when the name actually
     * differs, including when the old name was null.
     */
    private static boolean updateChannelNameSensor1AndReturnWasChanged(Collection<Channel> channels, Map<Integer, Integer> params) {
        Channel ch = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_IN_SENSOR1);
        if (null != ch) {
            String newName = "";
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(ControllersParametersHelper.getValueOfModeParam(params));
            if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNameLuminosity();
            } else if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNameTemperature();
            } else if (ModeSensorHelper.isSensorTypeOfCO2(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNameCO2();
            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNameDustAqi();
            }

            if (!(newName.equals(""))) {
                if (null == ch.getName() || !ch.getName().equals(newName)) {
                    ch.setName(newName);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * SENSOR2 takes a humidity, pressure, temperature or PM1.0 dust name, following the same rule
     * of renaming only on a real difference.
     */
    private static boolean updateChannelNameSensor2AndReturnWasChanged(Collection<Channel> channels, Map<Integer, Integer> params) {
        Channel ch = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_IN_SENSOR2);
        if (null != ch) {
            String newName = "";
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(ControllersParametersHelper.getValueOfModeParam(params));
            if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNameHumidity();
            } else if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNamePressure();
            } else if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNameTemperature();
            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNameDust_1_0();
            }

            if (!(newName.equals(""))) {
                if (null == ch.getName() || !ch.getName().equals(newName)) {
                    ch.setName(newName);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * SENSOR3 takes a humidity, pressure or PM2.5 dust name. Sensor types with no third-channel
     * category leave the channel unchanged.
     */
    private static boolean updateChannelNameSensor3AndReturnWasChanged(Collection<Channel> channels, Map<Integer, Integer> params) {
        Channel ch = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_IN_SENSOR3);
        if (null != ch) {
            String newName = "";
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(ControllersParametersHelper.getValueOfModeParam(params));
            if (ModeSensorHelper.isSensorTypeOfHumidity_ThirdChannelIndex(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNameHumidity();
            } else if (ModeSensorHelper.isSensorTypeOfPressure_ThirdChannelIndex(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNamePressure();
            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNameDust_2_5();
            }

            if (!(newName.equals(""))) {
                if (null == ch.getName() || !ch.getName().equals(newName)) {
                    ch.setName(newName);
                    return true;
                }
            }
        }

        return false;
    }
}
