/*
 * Describes, to a generic controller framework, one device with a single discrete output channel
 * (0), five energy-monitor channels (1 to 5) and up to three sensor channels (6 to 8), and returns
 * 9 as its complex virtual channel number. Many overrides give fixed or empty answers. The logic
 * that varies maps the output value to On, Off or Stop command keys, and decides which sensor
 * channels exist from the mode value, the parameters or the firmware version. It also converts
 * values between UI strings and model ints and builds statistics rows. Energy-monitor, port and
 * statistics handling goes to three helper objects that the private constructor builds once, on
 * the first getInstance call.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Only getInstance creates an object, because the constructor is private. So the three helper
 * fields are shared by every caller and are built exactly once.
 */
public class EnergyFilter1mHelper extends ControllerHelperBase {
    private static final String TAG = "1m_" + "cRelayEnergyFilterHelper";
    private final String TAG_LOG = "cRelayEnergyFilterHelper ";

    public static final byte MODE_PARAM_VALUE = (byte) 0;

    /**
     * Parameter numbers. The non-negative ones 9 to 12 are handed to the energy-monitor, port and
     * statistic helpers in the constructor. The negative ones are looked up by number in the
     * controller's parameter collection: the output visibility in getParamOfVisibility, and the
     * output speech tags in getSpeechTagForNewValueOfOutChannel.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_INIT_VALUE = 1;
    public static final int PARAM_NUMB_TIMEOUT_OPERATE_AT_LIMIT = 2;
    public static final int PARAM_NUMB_MIN_VOLTAGE = 3;
    public static final int PARAM_NUMB_MAX_VOLTAGE = 4;
    public static final int PARAM_NUMB_MIN_AMPERAGE = 5;
    public static final int PARAM_NUMB_MAX_AMPERAGE = 6;
    public static final int PARAM_NUMB_MIN_POWER = 7;
    public static final int PARAM_NUMB_MAX_POWER = 8;
    /**
     * The energy monitor's initial value is split over two parameters, a small word and a big
     * word, and both numbers go to EnergyMonitorHelper.
     */
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD = 9;
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD = 10;
    /**
     * These four visibility numbers are used only through EnergyMonitorHelper, which
     * getParamOfVisibility calls for channels 1 to 5.
     */
    private static final int PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY = -11;
    private static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY = -12;
    private static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY = -13;
    private static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY = -14;
    /**
     * Read by isChannelVisible for channel 0. The channel is shown only when this parameter exists
     * with value 1, or when it is absent.
     */
    public static final int PARAM_NUMB_OUT_VISIBILITY = -10;
    private static final int PARAM_NUMB_PORTS1 = 11;
    private static final int PARAM_NUMB_STATISTICS = 12;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 13;
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    /**
     * getSpeechTagForNewValueOfOutChannel picks the OFF number when the output value is 0 and the
     * ON number for any other value.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;
    /**
     * The four energy-monitor speech-tag numbers are not in numeric order by quantity. The
     * constructor passes them in power, voltage, amperage, total order, giving -103, -105, -104,
     * -106.
     */
    private static final int PARAM_NUMB_POWER_SPEECH_TAG_VALUE = -103;
    private static final int PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE = -104;
    private static final int PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE = -105;
    private static final int PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE = -106;

    /**
     * Channel 0 is the only output channel. Channels 4 and 5 carry the two halves of the energy
     * total, which getChannelValueBySmallAndBigWordsIfNecessary merges into one value. Channels 6
     * to 8 map to sensor indexes 1 to 3.
     */
    public static final int CH_NUMB_OUT = 0;
    public static final int CH_NUMB_ENERGY_MONITOR_POWER = 1;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE = 2;
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE = 3;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD = 4;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD = 5;
    public static final int CH_NUMB_SENSOR1 = 6;
    public static final int CH_NUMB_SENSOR2 = 7;
    public static final int CH_NUMB_SENSOR3 = 8;
    public static final int CH_NUMB_VIRTUAL = 9;

    /**
     * Public default values for the limit and timeout parameters; every one of them is zero.
     */
    public static final int DEFAULT_VALUE_MIN_VOLTAGE = 0;
    public static final int DEFAULT_VALUE_MAX_VOLTAGE = 0;
    public static final int DEFAULT_VALUE_MIN_AMPERAGE = 0;
    public static final int DEFAULT_VALUE_MAX_AMPERAGE = 0;
    public static final int DEFAULT_VALUE_MIN_POWER = 0;
    public static final int DEFAULT_VALUE_MAX_POWER = 0;
    public static final int DEFAULT_VALUE_TIMEOUT_OPERATE_AT_LIMIT = 0;

    /**
     * Set once in the constructor and never reassigned. The getters return these same objects to
     * every caller.
     */
    private EnergyMonitorHelper mEnergyMonitorHelper;
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;

    /**
     * Maps sensor titles to their codes. The static initializer fills it, and LinkedHashMap keeps
     * that insertion order. getSensorsTypes returns a new map with these entries, so changes to
     * the returned map do not reach this one.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    /**
     * Channel-name parameter numbers for the three sensor channels, in the same order as channel
     * numbers 6 to 8.
     */
    public static final int PARAM_NUMB_SENSOR1_NAME = -2;
    public static final int PARAM_NUMB_SENSOR2_NAME = -3;
    public static final int PARAM_NUMB_SENSOR3_NAME = -4;

    /**
     * Packs two port codes into one int. The int is then given to PortHelper, together with the
     * port list from getPorts and parameter number 11.
     */
    private EnergyFilter1mHelper() {

        // The packing starts from 0, and the Gpio14 code goes in at offset 0.
        int portCode = ControllerPort.Gpio14.getCode();
        int encoded = 0;
        encoded = PortHelper.addCodeOfPortToParamValue(encoded, 0, portCode);

        // The Gpio2 code goes in at offset 1. Each call receives the value built so far, so both
        // codes end up in the same int.
        portCode = ControllerPort.Gpio2.getCode();
        int offset = 1;
        encoded = PortHelper.addCodeOfPortToParamValue(encoded, offset, portCode);

        // Arguments in order: the five energy-monitor channel numbers, the two initial-value
        // parameter numbers, four visibility numbers and four speech-tag numbers. Within each
        // group the order is power, voltage, amperage, total. Four numeric settings follow.
        mEnergyMonitorHelper = new EnergyMonitorHelper(
                CH_NUMB_ENERGY_MONITOR_POWER,
                CH_NUMB_ENERGY_MONITOR_VOLTAGE,
                CH_NUMB_ENERGY_MONITOR_AMPERAGE,
                CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD,
                CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD,
                PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD,
                PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD,
                PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY,
                PARAM_NUMB_POWER_SPEECH_TAG_VALUE,
                PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE,
                PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE,
                PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE,
                10,
                100,
                1,
                1000);
        // getPorts builds a new list here, and PortHelper keeps the result for the life of this
        // object.
        mPortHelper = new PortHelper(getPorts(), PARAM_NUMB_PORTS1, Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, encoded, 0, 0, 0);
        // Statistics use parameter number 12.
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    /**
     * The method is static synchronized, so the null check and the construction both run under the
     * class lock. Two threads cannot build two objects. The first call also builds all three
     * helpers.
     */
    public static synchronized EnergyFilter1mHelper getInstance() {
        if (instance == null)
            instance = new EnergyFilter1mHelper();
        return instance;
    }

    static {
        // The absent-sensor entry is inserted first, so it comes first when the map or a copy of
        // it is iterated. The remaining entries follow in the order written here, which is not the
        // order of their codes.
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
     * Stays null until the first getInstance call. The static block above does not touch it, so
     * its place after that block has no effect.
     */
    private static EnergyFilter1mHelper instance = null;

    /**
     * The fixed channel number 9, whatever the controller's state.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        // Only channel 0 is a two-value discrete channel. The energy-monitor and sensor channels
        // are not.
        return(channelNumber == CH_NUMB_OUT);
    }

    @Override
    public boolean isChannelsGroupsData() {
        // The device does not report channel-group data, which fits the empty
        // setChannelTypeByChannelsOfGroup below.
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsOfGroup, int paramMode, boolean process_impulse) {
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public Map<String, String> getCommandTitles(String controllerKey, String channelByKey, ArrayList<String> commandTitles, int paramModeOfApplication) {
        Map<String, String> commandTitlesOfController = new HashMap<>();
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelByKey);
        for (ChannelCommand_v2 command : commands) {
            if(command.getType() == ChannelCommandType.OutStop) {
                commandTitlesOfController.put(command.getKey(), ChannelCommandType.OutStop.getName());
            } else if(command.getType() == ChannelCommandType.DiscreteInverse) {
                commandTitlesOfController.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else if((commandTitles.size() >= 2 || (command.getType() != ChannelCommandType.OutOff && command.getType() != ChannelCommandType.InInactive))) {
                int index = (commandTitles.size() > 1 && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive)) ? 1 : 0;
                commandTitlesOfController.put(
                        command.getKey(),
                        commandTitles.get(index));
            }
        }
        return commandTitlesOfController;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    /**
     * The device has no selectable modes. This and the nearby mode queries return new empty sets
     * or -1.
     */
    @Override
    public Set<Byte> getModes() {
        return new HashSet<Byte>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        return new LinkedHashSet<Byte>();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<Byte>();
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        return -1;
    }

    /**
     * Lists every command key the device can use, in a fixed order. The per-channel sets from
     * getCommandsKeysOfChannel are always subsets of this set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> keysOfAllCommands = new LinkedHashSet<>();
        keysOfAllCommands.add(ChannelCommandType.OutOn.toString());
        keysOfAllCommands.add(ChannelCommandType.OutOff.toString());
        keysOfAllCommands.add(ChannelCommandType.OutStop.toString());
        keysOfAllCommands.add(ChannelCommandType.InActive.toString());
        keysOfAllCommands.add(ChannelCommandType.InInactive.toString());
        keysOfAllCommands.add(ChannelCommandType.InValue.toString());
        keysOfAllCommands.add(ChannelCommandType.DiscreteInverse.toString());
        return keysOfAllCommands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) return new LinkedHashSet<>();
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (!ChannelsHelper.isInChannelByType(channel.getChannelType()))
        {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        } else {
            commandsKeys.add(ChannelCommandType.InValue.toString());
        }
        return commandsKeys;
    }

    /**
     * Parameters and the controller as a whole carry no commands. This method and the ones down to
     * getCommandsKeysOfController return new empty sets.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    /**
     * Ignores the given channels and returns {0}, the only control channel.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> numbers = new LinkedHashSet<>();
        numbers.add(CH_NUMB_OUT);
        return numbers;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int paramModeOfApplication, int channelNumber) {
        // Every channel except the output, including the energy-monitor and sensor channels, is
        // treated as changing smoothly.
        return(channelNumber != CH_NUMB_OUT);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int paramModeOfApplication) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        return getCommandsKeysOfChannel(channel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    /**
     * Parameter values never map to a command key; the empty string is the "no key" answer here.
     */
    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    /**
     * Only channel 0 yields a key; any other number returns "". For channel 0: a channel missing
     * from the collection gives OutOff. Value 0 gives OutStop for an impulse channel and OutOff
     * otherwise. Any non-zero value, including a negative one, gives OutOn. Example: value 0 on a
     * non-impulse channel gives OutOff; value 1 gives OutOn.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        String commandKey = "";
        if (isOutChannel(channelNumber)) {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            // Without the Channel object its impulse flag cannot be read, so the value is not
            // checked and OutOff is returned.
            if(channel == null) commandKey = ChannelCommandType.OutOff.toString();
            else if (channelValue == 0) {
                ChannelCommandType type;
                type = channel.getIsImpulse() ? ChannelCommandType.OutStop : ChannelCommandType.OutOff;
                commandKey = type.toString();
            }
            else commandKey = ChannelCommandType.OutOn.toString();
        }
        return commandKey;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);
    }

    /**
     * commandKey must be non-null because equals is called on it. OutSetValue passes channelValue
     * through, OutOn gives 1 and OutOff gives 0. Any other key, OutStop and DiscreteInverse
     * included, gives Integer.MIN_VALUE. Example: ("OutOn", 57) gives 1, and ("OutSetValue", 57)
     * gives 57.
     */
    private int getChannelValueByCommandKeyOfRelay(String commandKey, int channelValue) {
        int value = Integer.MIN_VALUE;
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            value = channelValue;
        } else if(commandKey.equals(ChannelCommandType.OutOn.toString())) {
            value = 1;
        } else if(commandKey.equals(ChannelCommandType.OutOff.toString())) {
            value = 0;
        }
        return value;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * No channel carries a significant value for any command here, so -1 is returned.
     */
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        byte channelNumber = -1;
        return channelNumber;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    /**
     * On a channel the user may enter a value only for InValue.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    /**
     * On a parameter the user may enter a value only for OutSetValue.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        int channelValue = Integer.MIN_VALUE;
        return channelValue;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    /**
     * Returns the parameters helper's undefined marker, not Integer.MIN_VALUE like the nearby
     * methods.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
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
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Channel 0 gets OutOn and OutOff. Sensor channels get InValue only if the sensor the mode
     * value describes exposes that channel. The energy-monitor channels and channel 9 get an empty
     * set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        if(channelNumber == CH_NUMB_OUT) {
            states.add(ChannelState.OutOn.getKey());
            states.add(ChannelState.OutOff.getKey());
        } else if(isInChannel(channelNumber)) {
            states.add(ChannelState.InValue.getKey());
        } else if(isSensorChannel(channelNumber)) {
            // Sensor 1 needs a sensor to be present. Sensors 2 and 3 also need the sensor type to
            // provide a second or third channel. All of this is read from controllerMode, not from
            // the parameters.
            switch (channelNumber) {
            case CH_NUMB_SENSOR1:
                if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) {
                    states.add(ChannelState.InValue.getKey());
                }
                break;
            case CH_NUMB_SENSOR2:
                if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode) &&
                   ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    states.add(ChannelState.InValue.getKey());
                }
                break;
            case CH_NUMB_SENSOR3:
                if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                        && ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    states.add(ChannelState.InValue.getKey());
                }
                break;
            }
        }
        return states;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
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
    public String getCommandTitle(int controllerMode, String commandKey) {
         return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int paramModeOfApplication, ControllersParameter param, String commandKey) {
        return "";
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    /**
     * Rejects negative readings on power, voltage and amperage only. Any value passes on the two
     * total words, the output and the sensors. Example: -5 on channel 2 gives false, and -5 on
     * channel 4 gives true.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        boolean isCorrect = true;
        switch (channelNumber) {
        case CH_NUMB_ENERGY_MONITOR_VOLTAGE:
        case CH_NUMB_ENERGY_MONITOR_AMPERAGE:
        case CH_NUMB_ENERGY_MONITOR_POWER:
            if(channelValue < 0) {
                isCorrect = false;
            }
        }
        return isCorrect;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public String getParamMea(byte paramMode, int paramNumber) {
        return "";
    }

    /**
     * Example: a mode byte of 0x35 masks to 0x05, giving code 5. The result is always in the range
     * 0 to 15.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        // the mode is kept in the low nibble of the mode byte
        return (byte) (ControllersParametersHelper.getModeByte(controllerMode) & 0xf);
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
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    /**
     * Marks the output and the three sensor channels as signed. The energy-monitor channels have
     * no entry in the map.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<>();
        signedByChannelsNumbers.put(CH_NUMB_OUT, true);
        signedByChannelsNumbers.put(CH_NUMB_SENSOR1, true);
        signedByChannelsNumbers.put(CH_NUMB_SENSOR2, true);
        signedByChannelsNumbers.put(CH_NUMB_SENSOR3, true);
        return signedByChannelsNumbers;
    }

    /**
     * Values need no scaling in either direction for this device. This and the converters below
     * return a new map that copies the input, so a caller may change the result without touching
     * its argument. A null map makes the copy constructor throw NullPointerException.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> convertedValues = new LinkedHashMap<Integer, Integer>(channelsValues);
        return convertedValues;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        LinkedHashMap<Integer, Integer> convertedValues = new LinkedHashMap<Integer, Integer>(paramsValues);
        return convertedValues;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> convertedValues = new LinkedHashMap<Integer, Integer>(channelsValues);
        return convertedValues;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> convertedValues = new LinkedHashMap<Integer, Integer>(channelsValues);
        return convertedValues;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        // Unlike the other converters this one copies into a HashMap, so the input's key order is
        // not kept.
        Map<Integer, Integer> convertedValues = new HashMap<Integer, Integer>(paramsValues);
        return convertedValues;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    /**
     * Channel 0 is always offered. Sensor channel 6 is added only when the parameters show a
     * sensor present, and 7 and 8 only under that condition and per sensor type. This reads the
     * parameters, whereas getStatesKeysOfChannelByControllerMode reads the mode value.
     * Energy-monitor channels are not offered for scenario clauses.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> allAvailableChannels = new LinkedHashSet<>();
        allAvailableChannels.add(CH_NUMB_OUT);
        if(ModeSensorHelper.isSensorPresent(params)) {
            allAvailableChannels.add(CH_NUMB_SENSOR1);
            if(ModeSensorHelper.isSecondChannelBySensorType(params)) {
                allAvailableChannels.add(CH_NUMB_SENSOR2);
            }
            if(ModeSensorHelper.isThirdChannelBySensorType(params)) {
                allAvailableChannels.add(CH_NUMB_SENSOR3);
            }
        }
        return allAvailableChannels;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> outNumbers = new LinkedHashSet<>();
        outNumbers.add(CH_NUMB_OUT);
        return outNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * Adds at most one tag, the output's, and returns an empty list when no matching parameter
     * exists.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<>();
        String tag = getSpeechTagForNewValueOfOutChannel(channelsValues, params);
        if(tag != null)
            speechTags.add(tag);
        return speechTags;
    }

    /**
     * Walks the channels in the map's order. For channel 0 it chooses the ON or OFF speech-tag
     * parameter number, looks that parameter up in params, and stops at the first one found,
     * returning its title. Example: {0:1} looks up -101, and {0:0} looks up -102. The result is
     * null when nothing matches.
     */
    private String getSpeechTagForNewValueOfOutChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        String tag = null;
        int paramNumber;
        for (Integer channelNumber : channelsValues.keySet()) {
            // Reset on each pass so the number chosen for one channel does not carry over to the
            // next one.
            paramNumber = Integer.MIN_VALUE;
            switch (channelNumber) {
                case CH_NUMB_OUT:
                    paramNumber = channelsValues.get(channelNumber) == 0 ?
                            PARAM_NUMB_OUT_SPEECH_TAG_OFF :
                            PARAM_NUMB_OUT_SPEECH_TAG_ON;
                    break;
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, params);
            if(param != null) {
                tag = param.getTitle();
                break;
            }
        }
        return tag;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    /**
     * Collects the keys of output channels whose type is impulse.
     * getKeysOfIndependenceOutTriggerChannels takes the non-impulse ones, so the two methods split
     * the output channels by the same type test.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> mIndependenceOutImpulseChannels = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber()) &&
                    ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                mIndependenceOutImpulseChannels.add(
                        UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return mIndependenceOutImpulseChannels;
    }

    /**
     * The controller mode is ignored. Output channels not of impulse type are returned as trigger
     * channels.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> mIndependenceOutTriggerChannels = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber()) &&
                    !ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                mIndependenceOutTriggerChannels.add(
                        UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return mIndependenceOutTriggerChannels;
    }

    /**
     * Channel 0 is the only output.
     */
    private boolean isOutChannel(int channelNumber) {
        return channelNumber == CH_NUMB_OUT;
    }

    private boolean isInChannel(int channelNumber) {
        return false;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        // User input for the controller is treated as text, whatever the mode.
        return true;
    }

    /**
     * Sensor channels are parsed by ModeSensorHelper with sensor index 1 to 3 and the mode value.
     * Every other channel, the energy-monitor ones included, goes through the discrete-channel
     * string parser. Channel 0 uses the same parser through a private wrapper.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        int valueForModel = 0;
        switch (channelNumber) {
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
                byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
                valueForModel = ModeSensorHelper.convertValueForModel(controllerMode, sensorIndex, channelValue);
                break;
            case CH_NUMB_OUT:
                valueForModel = convertChannelValueFromUiToModel_DiscreteChannels(channelValue);
                break;
            default:
                valueForModel = ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
                break;
        }
        return valueForModel;
    }

    private int convertChannelValueFromUiToModel_DiscreteChannels(String value) {
        int channelValue = ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(value);
        return channelValue;
    }

    /**
     * The reverse of convertChannelValueFromUiToModel. Sensor values are formatted per sensor
     * index and mode. All other channels are formatted as discrete values.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        String valueForModel;
        switch (channelNumber) {
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
                byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
                // -10000 marks an absent sensor
                valueForModel = channelValue == -10000 ?
                        RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR :
                        ModeSensorHelper.convertValueForUi(controllerMode, sensorIndex, channelValue);
                break;
            case CH_NUMB_OUT:
                valueForModel = convertChannelValueFromModelToUi_DiscreteChannels(channelValue);
                break;
            default:
                valueForModel = ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
                break;
        }
        return valueForModel;
    }

    /**
     * Returns 1, 2 or 3 for channels 6, 7 and 8, matching getSensorsIndexesByChannelsNumbers, and
     * -128 for any other channel.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        byte sensorIndex = -128;
        switch (channelNumber) {
            case CH_NUMB_SENSOR1:
                sensorIndex = 1;
                break;
            case CH_NUMB_SENSOR2:
                sensorIndex = 2;
                break;
            case CH_NUMB_SENSOR3:
                sensorIndex = 3;
                break;
        }
        return sensorIndex;
    }

    private String convertChannelValueFromModelToUi_DiscreteChannels(int value) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(value);
    }

    /**
     * Every parameter uses the same conversion call with 1 as its second argument, whatever the
     * mode or number. The next method does the reverse.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        return "";
    }

    /**
     * Adds the three sensor channels whenever the firmware supports a sensor, without checking
     * that one is attached. getChannelsNumbersOfStatisticsByControllerMode also checks that.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> numbers = new ArrayList<>();
        numbers.add(CH_NUMB_OUT);
        if(FirmwareHelper.isFirmwareWithSensor_EnergyFilter1m(firmwareVersion)) {
            numbers.add(CH_NUMB_SENSOR1);
            numbers.add(CH_NUMB_SENSOR2);
            numbers.add(CH_NUMB_SENSOR3);
        }
        return numbers;
    }

    /**
     * Channel 0 is always included. The sensor channels are added only if the firmware supports a
     * sensor and the mode value's sensor type is not the absent one. Channels 7 and 8 also depend
     * on that type.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();
        numbers.add(CH_NUMB_OUT);
        if(FirmwareHelper.isFirmwareWithSensor_EnergyFilter1m(firmwareVersion)) {
            // sensor type 15 means no sensor is attached
            if(ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerMode) != 15) {
                numbers.add(CH_NUMB_SENSOR1);
                if(ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    numbers.add(CH_NUMB_SENSOR2);
                }
                if(ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    numbers.add(CH_NUMB_SENSOR3);
                }
            }
        }
        return numbers;
    }

    /**
     * The list holds the single number 0, whatever the firmware.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> numbers = new ArrayList<>();
        numbers.add(CH_NUMB_OUT);
        return numbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();
        numbers.add(CH_NUMB_OUT);
        return numbers;
    }

    /**
     * Builds one statistics row per output channel in channelsValues. Null keys, channels other
     * than 0, null values and channels missing from the collection are skipped. The row text is
     * the alias of the command that matches the value, or "" if there is none. For a
     * countdown-timer value, the converted timer in brackets is appended. Example: alias "On" and
     * a countdown value give "On (<timer>)".
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey,
            byte mode,
            Collection<Channel> channels,
            Map<Integer, Integer> channelsValues,
            Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> statisticsEntities = new ArrayList<>();
        Integer channelValue;
        String countdownTimerValue, commandMsg, channelTitle, channelKey;
        Channel channel;
        ChannelCommand_v2 command;
        Set<ChannelCommand_v2> channelCommands;
        StatisticsEntityDataUi statisticsEntityDataUi;
        for (Integer outChannelNumber : channelsValues.keySet()) {
            if (outChannelNumber == null) continue;
            if (!isOutChannel(outChannelNumber)) continue;
            channelValue = channelsValues.get(outChannelNumber);
            if (channelValue == null) continue;
            channel = ChannelsHelper.getChannelByNumb(channels, outChannelNumber);
            if (channel == null) continue;
            countdownTimerValue = "";
            if (ChannelsHelper.isChannelValueCountdownTimer(channelValue)) {
                countdownTimerValue = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")";
            }
            // The key includes the mode byte, so it must match the keys used to build the commands
            // map.
            channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            channelCommands = commands.get(channelKey);
            // The command key is found first and then resolved to the channel's stored command to
            // get its user-facing alias.
            commandMsg = getCommandKeyByChannelValue(mode, outChannelNumber, channelValue, channels);
            command = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommands, commandMsg);
            commandMsg = command == null ? "" : command.getAlias();
            commandMsg += countdownTimerValue;
            channelTitle = channel.getName();
            // A missing name becomes "" so the row always has a title string.
            channelTitle = channelTitle == null ? "" : channelTitle;
            statisticsEntityDataUi = new StatisticsEntityDataUi(channelTitle, commandMsg, "", outChannelNumber);
            statisticsEntities.add(statisticsEntityDataUi);
        }
        return statisticsEntities;
    }

    /**
     * Walks the SparseIntArray by index and keeps only sensor channels whose Channel object
     * exists. For a sensor, the command alias is replaced by the reading formatted for the UI, and
     * the unit comes from getMeaByChannelNumber.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey,
            byte mode,
            Collection<Channel> channels,
            SparseIntArray channelsValues,
            Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> statisticsEntities = new ArrayList<>();
        int channelNumber, channelValue;
        String commandKey, commandMsg, channelTitle, channelKey, channelMea;
        Channel channel;
        Set<ChannelCommand_v2> channelCommands;
        ChannelCommand_v2 command;
        StatisticsEntityDataUi statisticsEntityDataUi;
        for (int i = 0; i < channelsValues.size(); i++) {
            channelNumber = channelsValues.keyAt(i);
            if (!isInChannel(channelNumber) && !isSensorChannel(channelNumber))
                continue;
            channelValue = channelsValues.get(channelNumber);
            channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) continue;
            channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            channelCommands = commands.get(channelKey);
            // For a sensor channel getCommandKeyByChannelValue returns "", and the lookup result
            // is then overwritten in the switch below.
            commandKey = getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels);
            command = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommands, commandKey);
            commandMsg = command == null ? "" : command.getAlias();

            switch (channelNumber) {
                case CH_NUMB_SENSOR1:
                case CH_NUMB_SENSOR2:
                case CH_NUMB_SENSOR3:
                    byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
                    commandMsg = ModeSensorHelper.convertValueForUi(mode, sensorIndex, channelValue);
                    break;
            }

            channelMea = getMeaByChannelNumber(channelNumber, mode);
            channelTitle = channel.getName();
            statisticsEntityDataUi = new StatisticsEntityDataUi(channelTitle, commandMsg, channelMea, channelNumber);
            statisticsEntities.add(statisticsEntityDataUi);
        }
        return statisticsEntities;
    }

    /**
     * Only sensor channels have a unit. Every other channel gets "".
     */
    private String getMeaByChannelNumber(int channelNumber, byte paramModeOfApplication) {
        String mea = "";
        if(isSensorChannel(channelNumber)) {
            mea = getMeaByChannelNumber_Sensor(channelNumber, paramModeOfApplication);
        }
        return mea;
    }

    /**
     * The unit depends on the sensor index (1 to 3) and the mode value, since different sensor
     * types report different quantities per index.
     */
    private String getMeaByChannelNumber_Sensor(int channelNumber, byte paramModeOfApplication) {
        byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
        return ModeSensorHelper.getMeaByChannelIndex(sensorIndex, paramModeOfApplication);
    }

    /**
     * True for channels 6, 7 and 8 only.
     */
    private boolean isSensorChannel(int channelNumber) {
        return channelNumber == CH_NUMB_SENSOR1 ||
                channelNumber == CH_NUMB_SENSOR2 ||
                channelNumber == CH_NUMB_SENSOR3;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * No channel has help text; an empty HelpInfo is returned for each.
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    /**
     * Both strings come from the application context held by AppCore, so it must be set before
     * this is called.
     */
    @Override
    public HelpInfo getHelpInfoOfRtc() {
        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String message = AppCore.getContext().getString(R.string.help_info_rtc_text_sda_gpio4_scl_gpio5);
        return new HelpInfo(title, message);
    }

    /**
     * A new list each call, holding the single shared energy-monitor helper.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        ArrayList<EnergyMonitorHelper> helpers = new ArrayList<>();
        helpers.add(mEnergyMonitorHelper);
        return helpers;
    }

    /**
     * A new list on each call, in the order Undefined, Gpio2, Gpio14, Gpio15. The constructor
     * passes one such list to PortHelper.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {
        ArrayList<ControllerPort> ports = new ArrayList<>();
        ports.add(ControllerPort.Undefined);
        ports.add(ControllerPort.Gpio2);
        ports.add(ControllerPort.Gpio14);
        ports.add(ControllerPort.Gpio15);
        return ports;
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * A channel is hidden only when its visibility parameter exists and its value is not 1.
     * Example: a value of 0 or 2 hides it. A missing parameter, or a channel with no visibility
     * mapping such as a sensor, stays visible.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> paramsOfController, int channelNumber) {
        boolean isVisible = true;
        ControllersParameter param = getParamOfVisibility(paramsOfController, channelNumber);
        if(param != null)
            isVisible = param.getValue() == 1;
        return isVisible;
    }

    /**
     * Channel 0 uses its own parameter, -10. Channels 1 to 5 ask EnergyMonitorHelper. Any other
     * channel gets null.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> paramsOfController, int channelNumber) {
        ControllersParameter param = null;
        switch (channelNumber) {
            case CH_NUMB_OUT:
                param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_VISIBILITY, paramsOfController);
                break;
            case CH_NUMB_ENERGY_MONITOR_POWER:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
                param = mEnergyMonitorHelper.getParamOfVisibility(paramsOfController, channelNumber);
                break;
        }
        return param;
    }

    /**
     * Asking for either total-word channel returns the combined total from channels 4 (small word)
     * and 5 (big word). A half missing from the response counts as 0. Any other channel returns
     * its raw value, or VALUE_UNDEFINED when the response lacks it.
     */
    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        int value = ChannelsHelper.VALUE_UNDEFINED;
        switch (channelNumber) {
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
                int hwValSmallWord = responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, 0);
                int hwValBigWord = responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, 0);
                value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(hwValSmallWord, hwValBigWord, false);
                break;
            default:
                value = responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
                break;
        }
        return value;
    }

    /**
     * The same channel-to-index pairs as getChannelIndexOfSensorByChannelNumber, in channel order,
     * in a new map each call.
     */
    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        LinkedHashMap<Integer, Integer> indexesByNumbers = new LinkedHashMap<>();
        indexesByNumbers.put(CH_NUMB_SENSOR1, 1);
        indexesByNumbers.put(CH_NUMB_SENSOR2, 2);
        indexesByNumbers.put(CH_NUMB_SENSOR3, 3);
        return indexesByNumbers;
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        // Copies SENSOR_TYPES, keeping its insertion order.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

}
