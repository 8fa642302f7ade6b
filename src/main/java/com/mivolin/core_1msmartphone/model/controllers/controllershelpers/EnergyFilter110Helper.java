/*
 * Describes one relay controller type with an energy monitor to the rest of the app. Channel 0 is
 * the relay output, channels 1–5 carry power, voltage, amperage and a total split into two 16-bit
 * words, and 6–8 are optional sensor channels. The class maps command keys to channel values and
 * back, builds the command and state key sets offered to the user, converts values between model
 * integers and UI text, and builds statistics rows. Energy-monitor, port and statistics behaviour
 * is handed to three sub-helpers built once in the private constructor and shared through
 * getInstance. Sensor handling goes through ModeSensorHelper, driven either by the parameter list
 * or by the mode value.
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
 * Extends ControllerHelperBase and answers its queries for this controller type. Only getInstance
 * creates objects, because the constructor is private. Many controller-level and parameter-level
 * queries return empty sets, "", -1 or Integer.MIN_VALUE.
 */
public class EnergyFilter110Helper extends ControllerHelperBase
{
    private static final String TAG = "1m_cRelayEnergyFilterHelper110";

    /**
     * Channel 0 is the only out channel. isOutChannel compares against it alone, and
     * getControlChannelsNumbers and getOutChannelsNumbersByMode both return just this number.
     */
    public static final int CH_NUMB_OUT = 0;
    public static final int DEFAULT_VALUE_TIMEOUT_OPERATE_AT_LIMIT = 0;
    /**
     * Positive parameter numbers index the controller's parameter list. Of these, only
     * PARAM_NUMB_RELAY_MODE_TYPE is reported for statistics.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_INIT_VALUE = 1;
    public static final int PARAM_NUMB_MIN_VOLTAGE = 3;
    public static final int PARAM_NUMB_MAX_VOLTAGE = 4;
    public static final int PARAM_NUMB_MIN_AMPERAGE = 5;
    public static final int PARAM_NUMB_MAX_AMPERAGE = 6;
    public static final int PARAM_NUMB_MIN_POWER = 7;
    public static final int PARAM_NUMB_MAX_POWER = 8;

    /**
     * Negative parameter numbers are looked up through
     * ControllersParametersHelper.getParamByNumber in the same way as positive ones.
     * getParamOfVisibility reads -10 to decide whether channel 0 is shown.
     */
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    public static final int PARAM_NUMB_OUT_VISIBILITY = -10;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 13;
    public static final int PARAM_NUMB_SENSOR1_NAME = -2;
    public static final int PARAM_NUMB_SENSOR2_NAME = -3;
    public static final int PARAM_NUMB_SENSOR3_NAME = -4;

    /**
     * getSpeechTagForNewValueOfOutChannel reads parameter -102 when the new out value is 0 and
     * -101 for any other value, then uses that parameter's title as the spoken tag.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;

    /**
     * Channels 1–5 are handed to EnergyMonitorHelper. Channels 6–8 are sensor channels, which
     * getChannelIndexOfSensorByChannelNumber maps to indexes 1–3. Channel 9 is what
     * getNumberOfComplexVirtualChannel returns.
     */
    public static final int CH_NUMB_ENERGY_MONITOR_POWER = 1;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE = 2;
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE = 3;
    /**
     * The running total arrives split across channels 4 and 5.
     * getChannelValueBySmallAndBigWordsIfNecessary joins the two words into a single value.
     */
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD = 4;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD = 5;
    public static final int CH_NUMB_SENSOR1 = 6;
    public static final int CH_NUMB_SENSOR2 = 7;
    public static final int CH_NUMB_SENSOR3 = 8;
    public static final int CH_NUMB_VIRTUAL = 9;

    public static final int DEFAULT_VALUE_MIN_POWER = 0;
    public static final int DEFAULT_VALUE_MAX_POWER = 0;
    public static final int DEFAULT_VALUE_MIN_VOLTAGE = 0;
    public static final int DEFAULT_VALUE_MAX_VOLTAGE = 0;
    public static final int DEFAULT_VALUE_MIN_AMPERAGE = 0;
    public static final int DEFAULT_VALUE_MAX_AMPERAGE = 0;

    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD = 9;
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD = 10;

    public static final byte MODE_PARAM_VALUE = 0;

    /**
     * Created lazily by getInstance. Because that method is static synchronized, the class lock
     * guards the null check and the assignment.
     */
    private static EnergyFilter110Helper instance;

    /**
     * Maps sensor titles to sensor type codes in insertion order, with the absent entry first.
     * getSensorsTypes returns a copy of it, so callers see that same order.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    static {
        // The absent entry uses 15, the same code that
        // getChannelsNumbersOfStatisticsByControllerMode compares against before it adds any
        // sensor channel.
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_ABSENT_TITLE, (byte)15);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2301_DHT21_TITLE, (byte)1);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DHT11_TITLE, (byte)0);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2302_DHT22_TITLE, (byte)2);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte)3);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE, (byte)4);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SONOFF_SI7021_TITLE, (byte)5);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE, (byte)6);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BH1750_TITLE, (byte)7);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BME280_TITLE, (byte)8);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_MHZ19_TITLE, (byte)9);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DSM501_TITLE, (byte)10);
    }

    /**
     * Visibility parameter numbers for channels 1–4. They are passed to EnergyMonitorHelper, which
     * answers the visibility lookup that getParamOfVisibility delegates for channels 1–5.
     */
    private static final int PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY = -11;
    private static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY = -12;
    private static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY = -13;
    private static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY = -14;

    /**
     * Speech-tag parameter numbers for the monitor values. Voltage is -105 and amperage is -104,
     * so when editing keep the constructor argument order (power, voltage, amperage, total) rather
     * than the numeric order.
     */
    private static final int PARAM_NUMB_POWER_SPEECH_TAG_VALUE = -103;
    private static final int PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE = -105;
    private static final int PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE = -104;
    private static final int PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE = -106;

    /**
     * Parameter 11 is given to PortHelper and parameter 12 to StatisticHelper. These are the only
     * places where these numbers are used here.
     */
    private static final int PARAM_NUMB_PORTS1 = 11;
    private static final int PARAM_NUMB_STATISTICS = 12;

    public static final int PARAM_NUMB_TIMEOUT_OPERATE_AT_LIMIT = 2;

    /**
     * Built once in the constructor. getParamOfVisibility uses it, and getEnergyMonitorHelpers
     * returns it as the single entry of its list.
     */
    private EnergyMonitorHelper mEnergyMonitorHelper;

    /**
     * Built from getPorts() and the packed default ports1. getPortHelper hands it out.
     */
    private PortHelper mPortHelper;

    /**
     * Bound to parameter 12 in the constructor and returned as-is by getStatisticHelper.
     */
    private StatisticHelper mStatisticHelper;

    private final String TAG_LOG = "cRelayEnergyFilterHelper110";

    /**
     * Runs once, from getInstance. It packs the default port codes, then creates the three
     * sub-helpers that the later queries share.
     */
    private EnergyFilter110Helper()
    {
        // Starts from 0 and packs the code of Gpio4 into slot 0 and the code of Gpio5 into slot 1
        // through PortHelper.addCodeOfPortToParamValue. The result becomes the default value for
        // parameter 11.
        int ports1 = 0;
        ports1 = PortHelper.addCodeOfPortToParamValue(ports1, 0, ControllerPort.Gpio4.getCode());
        ports1 = PortHelper.addCodeOfPortToParamValue(ports1, 1, ControllerPort.Gpio5.getCode());

        // Passes the five monitor channel numbers, then two -1 values, then the visibility and
        // speech-tag parameter numbers in power, voltage, amperage, total order, then four fixed
        // numbers. The argument order must match EnergyMonitorHelper's constructor.
        mEnergyMonitorHelper = new EnergyMonitorHelper(CH_NUMB_ENERGY_MONITOR_POWER,
                CH_NUMB_ENERGY_MONITOR_VOLTAGE, CH_NUMB_ENERGY_MONITOR_AMPERAGE,
                CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD,
                -1, -1,
                PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY, PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY, PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY,
                PARAM_NUMB_POWER_SPEECH_TAG_VALUE, PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE,
                PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE, PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE,
                100, 100, 10, 1000);

        // Gives PortHelper the selectable port list from getPorts() and parameter 11 with the
        // packed ports1 value. The remaining slots receive Integer.MIN_VALUE and 0.
        mPortHelper = new PortHelper(getPorts(), PARAM_NUMB_PORTS1, Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, ports1, 0, 0, 0);

        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    /**
     * Lazy singleton. The first call runs the constructor, and every later call returns that same
     * object, so all callers share its sub-helpers.
     */
    public static synchronized EnergyFilter110Helper getInstance()
    {
        if (instance == null)
            instance = new EnergyFilter110Helper();
        return instance;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str()
    {
        return false;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode)
    {
        return false;
    }

    /**
     * A channel with no visibility parameter is shown. Otherwise only the value 1 shows it, and 0
     * or any other value hides it. For example, sensor channel 7 has no case in
     * getParamOfVisibility, so it gets null and is reported visible.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int channelNumber)
    {
        ControllersParameter visibilityParam = getParamOfVisibility(params, channelNumber);
        if (visibilityParam == null)
            return true;
        else
            return visibilityParam.getValue() == 1;
    }

    /**
     * Channel 0 reads parameter -10, channels 1–5 ask EnergyMonitorHelper, and any other channel
     * number falls through the switch and returns null.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> params, int channelNumber)
    {
        ControllersParameter result = null;
        switch (channelNumber)
        {
            case CH_NUMB_OUT:
                result = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_VISIBILITY, params);
                break;

            case CH_NUMB_ENERGY_MONITOR_POWER:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
                result = mEnergyMonitorHelper.getParamOfVisibility(params, channelNumber);
                break;
        }
        return result;
    }

    @Override
    public StatisticHelper getStatisticHelper()
    {
        return mStatisticHelper;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller)
    {
       return true;
    }

    /**
     * Builds a map from command key to title for the commands that ChannelCommandsManager holds
     * for this channel and mode. currentControllerStateId is not read. The result is a fresh
     * HashMap, so its order is not defined.
     */
    @Override
    public Map<String, String> getCommandTitles(String stateTitlePart, String controllerMode, ArrayList<String> stateTitles, int currentControllerStateId)
    {
        Map<String, String> commandTitles = new HashMap<>();
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(stateTitlePart, controllerMode);
        for (ChannelCommand_v2 command: commands)
        {
            // OutStop and DiscreteInverse always take their type's own name, whatever state titles
            // are supplied.
            if (command.getType() == ChannelCommandType.OutStop)
                commandTitles.put(command.getKey(), ChannelCommandType.OutStop.getName());
            else if (command.getType() == ChannelCommandType.DiscreteInverse)
                commandTitles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            else if (stateTitles.size() < 2 &&
                    (command.getType() == ChannelCommandType.OutOff ||
                            command.getType() == ChannelCommandType.InInactive))
                continue;
            else
            {
                // With two or more state titles, OutOff and InInactive take title 1 and every
                // other command takes title 0. For example, titles ["On","Off"] give OutOn→"On"
                // and OutOff→"Off". An empty title list makes get(0) throw for any remaining
                // command type.
                int titleIndex = 0;
                if (stateTitles.size() > 1 && (command.getType() == ChannelCommandType.OutOff ||
                        command.getType() == ChannelCommandType.InInactive))
                    titleIndex = 1;
                commandTitles.put(command.getKey(), stateTitles.get(titleIndex));
            }
        }
        return commandTitles;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels()
    {
        // Lists all seven channel command types this controller uses, in a fixed order.
        // getCommandsKeysOfChannel offers each channel only a subset of them.
        LinkedHashSet<String> commandsTypes = new LinkedHashSet<>();
        commandsTypes.add(ChannelCommandType.OutOn.toString());
        commandsTypes.add(ChannelCommandType.OutOff.toString());
        commandsTypes.add(ChannelCommandType.OutStop.toString());
        commandsTypes.add(ChannelCommandType.InActive.toString());
        commandsTypes.add(ChannelCommandType.InInactive.toString());
        commandsTypes.add(ChannelCommandType.InValue.toString());
        commandsTypes.add(ChannelCommandType.DiscreteInverse.toString());

        return commandsTypes;
    }

    /**
     * The channel mode does not change the offer here, so the call delegates to
     * getCommandsKeysOfChannel.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode)
    {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode)
    {
        // A null channel gives an empty set. controllerMode is not used.
        if (channel == null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> commands = new LinkedHashSet<>();
        // Input-type channels are offered only InValue. Every other channel gets OutOn, OutOff and
        // DiscreteInverse, in that order. The decision comes from the channel's type, not its
        // number.
        if (ChannelsHelper.isInChannelByType(channel.getChannelType()))
        {
            commands.add(ChannelCommandType.InValue.toString());
        }
        else
        {
            commands.add(ChannelCommandType.OutOn.toString());
            commands.add(ChannelCommandType.OutOff.toString());
            commands.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commands;
    }

    /**
     * No parameter commands exist for this controller, so this method and the parameter-key
     * methods below return empty sets.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters()
    {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks()
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode)
    {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode)
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController()
    {
        return new LinkedHashSet<>();
    }

    /**
     * Returns only channel 0, whatever channels are passed in.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels)
    {
        Set<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);

        return result;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode)
    {
        return new HashSet<>();
    }

    /**
     * Every channel except the out relay is marked as smoothly changing, including the monitor and
     * sensor channels.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerMode, int channelNumber)
    {
        return channelNumber != CH_NUMB_OUT;
    }

    /**
     * Power, voltage and amperage reject negative readings. Every other channel number, including
     * the two total words, accepts any int.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue)
    {
        switch (channelNumber)
        {
            case CH_NUMB_ENERGY_MONITOR_POWER:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE:
                return channelValue >= 0;
        }
        return true;
    }

    /**
     * Text values are accepted for every channel without checks.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString)
    {
        return true;
    }

    /**
     * Only the relay channel is a two-state channel.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber)
    {
        return channelNumber == CH_NUMB_OUT;
    }

    @Override
    public boolean isChannelsGroupsData()
    {
        return false;
    }

    /**
     * Channel names are not derived from parameters here. Returning false tells the caller that
     * nothing changed.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues)
    {
        return false;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber)
    {
        return true;
    }

    /**
     * Channel groups are not used by this controller (see isChannelsGroupsData), so groups are
     * left as they are and no change is reported.
     */
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                        Collection<ChannelsGroup> groups)
    {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int channelNumber, boolean needIntAnswer)
    {

    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller)
    {

    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int modeParamValue)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params)
    {
        return getCommandsKeysOfChannel(channel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey)
    {
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey)
    {
        return "";
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey)
    {
        return false;
    }

    /**
     * Only InValue lets the user type a value for a channel. A null commandKey throws, because
     * equals is called on it.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey)
    {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    /**
     * Compares against OutSetValue. As with the channel variant, commandKey must not be null.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey)
    {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    /**
     * Keeps only the low four bits of the mode byte. For example, 0x3A gives 0x0A (10), and -1
     * gives 15, because the byte is widened to int before the mask is applied.
     */
    @Override
    public byte getModeCode(int controllerMode)
    {
        byte modeByte = ControllersParametersHelper.getModeByte(controllerMode);
        return (byte)(modeByte & ((byte)15));
    }

    /**
     * Channels and parameters have no modes on this controller, so both return -1.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel)
    {
        return -1;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param)
    {
        return -1;
    }

    /**
     * Channel 0 is always offered for scenario clauses. Sensor channels are added from the
     * parameter list: 6 when any sensor is present, then 7 and 8 only if that sensor type has a
     * second or third channel. controllerMode itself is not read.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();
        channelNumbers.add(CH_NUMB_OUT);

        if (ModeSensorHelper.isSensorPresent(params))
        {
            channelNumbers.add(CH_NUMB_SENSOR1);
            if (ModeSensorHelper.isSecondChannelBySensorType(params))
                channelNumbers.add(CH_NUMB_SENSOR2);
            if (ModeSensorHelper.isThirdChannelBySensorType(params))
                channelNumbers.add(CH_NUMB_SENSOR3);
        }

        return channelNumbers;
    }

    /**
     * The relay is the sole out channel in every mode. The mode, channels and params are ignored.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> outChannelNumbers = new LinkedHashSet<>();
        outChannelNumbers.add(CH_NUMB_OUT);
        return outChannelNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    /**
     * Channel values are not derived from controller commands, so the map is empty. The next two
     * methods return their "no value" results, VALUE_UNDEFINED and Integer.MIN_VALUE.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue)
    {
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue)
    {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey,
                                                                      Map<Integer, Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte modeCode)
    {
        return true;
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
     * The channel mode plays no part here, so this delegates to the variant without it.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Channel 0 offers OutOn then OutOff. Sensor channels offer InValue only when the mode value
     * shows a sensor present and, for channels 7 and 8, when that sensor type has the extra
     * channel. Monitor channels 1–5 and unknown numbers give an empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        if (channelNumber == CH_NUMB_OUT)
        {
            states.add(ChannelState.OutOn.getKey());
            states.add(ChannelState.OutOff.getKey());
        }
        else if (isInChannel(channelNumber))
            states.add(ChannelState.InValue.getKey());
        else if (isSensorChannel(channelNumber))
        {
            switch (channelNumber)
            {
                case CH_NUMB_SENSOR1:
                    if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode))
                        states.add(ChannelState.InValue.getKey());
                    break;
                case CH_NUMB_SENSOR2:
                    if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode) &&
                            ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode))
                        states.add(ChannelState.InValue.getKey());
                    break;
                case CH_NUMB_SENSOR3:
                    if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode) &&
                            ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode))
                        states.add(ChannelState.InValue.getKey());
                    break;
            }
        }
        return states;
    }

    @Override
    public Set<Byte> getModes()
    {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber)
    {
        return new LinkedHashSet<>();
    }

    /**
     * Both the controller-value and channel-value variants ignore mode and channel number and
     * share the relay mapping below.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);
    }

    /**
     * OutSetValue passes commandValue through, OutOn gives 1, OutOff gives 0, and any other key
     * gives Integer.MIN_VALUE. A null commandKey throws.
     */
    private int getChannelValueByCommandKeyOfRelay(String commandKey, int commandValue)
    {
        int value = Integer.MIN_VALUE;
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            value = commandValue;
        else if (commandKey.equals(ChannelCommandType.OutOn.toString()))
            value = 1;
        else if (commandKey.equals(ChannelCommandType.OutOff.toString()))
            value = 0;
        return value;
    }

    /**
     * Maps an out channel's value back to a command key. A channel missing from the collection
     * gives OutOff. Value 0 gives OutStop for impulse channels and OutOff otherwise, and any
     * non-zero value gives OutOn. Non-out channels get "".
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels)
    {
        String channelCommand = "";
        if (isOutChannel(channelNumber))
        {
            Channel relayChannel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (relayChannel == null)
                channelCommand = ChannelCommandType.OutOff.toString();
            else if (channelValue == 0)
            {
                ChannelCommandType commandType;
                if (relayChannel.getIsImpulse())
                    commandType = ChannelCommandType.OutStop;
                else
                    commandType = ChannelCommandType.OutOff;
                channelCommand = commandType.toString();
            }
            else
                channelCommand = ChannelCommandType.OutOn.toString();
        }
        else
            channelCommand = "";

        return channelCommand;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return "";
    }

    /**
     * Flags the relay and the three sensor channels as signed. Monitor channels have no entry in
     * the map at all.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode)
    {
        Map<Integer, Boolean> result = new HashMap<>();
        result.put(CH_NUMB_OUT, true);
        result.put(CH_NUMB_SENSOR1, true);
        result.put(CH_NUMB_SENSOR2, true);
        result.put(CH_NUMB_SENSOR3, true);
        return result;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int modeParamValue, String commandKey, int channelNumber)
    {
        return false;
    }

    /**
     * Values need no scaling on this controller. Each convert method returns a new map holding the
     * same entries, so the caller can change its result without touching the input.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues)
    {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues)
    {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new LinkedHashMap<>(channelsValues);
    }

    /**
     * The list holds at most one tag, from the out channel, and is empty when no matching
     * speech-tag parameter exists.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        ArrayList<String> tags = new ArrayList<>();
        String tagOfOut = getSpeechTagForNewValueOfOutChannel(channelsValues, params);
        if (tagOfOut != null)
            tags.add(tagOfOut);
        return tags;
    }

    /**
     * Walks the channel numbers in the map's insertion order and stops at the first speech-tag
     * parameter found.
     */
    private String getSpeechTagForNewValueOfOutChannel(LinkedHashMap<Integer, Integer> channelValues,
                                                       Collection<ControllersParameter> params)
    {
        ControllersParameter param = null;
        for (int chNumb: channelValues.keySet())
        {
            int paramNumb = Integer.MIN_VALUE;
            // Channels other than 0 keep paramNumb at Integer.MIN_VALUE, which none of this
            // class's parameter numbers use. Those channels are still looked up, and the loop
            // moves on if nothing matches.
            if (chNumb == CH_NUMB_OUT)
            {
                // Unboxing requires a non-null value for channel 0. For example, {0: 0} selects
                // -102 and {0: 1} selects -101.
                int chValue = channelValues.get(chNumb);
                paramNumb = chValue == 0 ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON;
            }
            param = ControllersParametersHelper.getParamByNumber(paramNumb, params);
            if (param != null)
                break;
        }

        return param != null ? param.getTitle() : null;
    }

    /**
     * Collects a key for each out channel whose type is impulse.
     * getKeysOfIndependenceOutTriggerChannels uses the negated test, so between them each out
     * channel appears in exactly one of the two sets.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params, Controller controller)
    {
        LinkedHashSet<String> keysOfIndependenceOutImpulseChannels = new LinkedHashSet<>();
        for (Channel channel: channels)
            if (isOutChannel(channel.getNumber()) &&
                    ChannelsHelper.isImpulseByType(channel.getChannelType()))
                keysOfIndependenceOutImpulseChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                        controller, channel));
        return keysOfIndependenceOutImpulseChannels;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels,
                                                                         Controller controller)
    {
        LinkedHashSet<String> keysOfIndependenceOutTriggerChannels = new LinkedHashSet<>();
        for (Channel channel: channels)
            if (isOutChannel(channel.getNumber()) &&
                    !ChannelsHelper.isImpulseByType(channel.getChannelType()))
                keysOfIndependenceOutTriggerChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                        controller, channel));
        return keysOfIndependenceOutTriggerChannels;
    }

    /**
     * The relay and any unlisted channel use the discrete string conversion. Sensor channels are
     * converted by ModeSensorHelper, using the mode and the sensor index 1–3.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue)
    {
        switch (channelNumber)
        {
            case CH_NUMB_OUT:
                return convertChannelValueFromUiToModel_DiscreteChannels(channelValue);

            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
                return convertChannelValueFromUiToModel_Sensors(controllerMode, channelNumber, channelValue);

            default:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
        }
    }

    private int convertChannelValueFromUiToModel_DiscreteChannels(String channelValue)
    {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    /**
     * The channel number is turned into a sensor index first. Channel 6 becomes index 1 before
     * ModeSensorHelper parses the text.
     */
    private int convertChannelValueFromUiToModel_Sensors(int modeParamValue, int channelNumber, String channelValue)
    {
        return ModeSensorHelper.convertValueForModel(modeParamValue, getChannelIndexOfSensorByChannelNumber(channelNumber), channelValue);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue)
    {
        switch (channelNumber)
        {
            case CH_NUMB_OUT:
                return convertChannelValueFromModelToUi_DiscreteChannels(channelValue);

            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
                return convertChannelValueFromModelToUi_Sensors(controllerMode, channelNumber, channelValue);

            default:
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        }
    }

    private String convertChannelValueFromModelToUi_DiscreteChannels(int channelValue)
    {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    /**
     * Other raw values are formatted by ModeSensorHelper for the sensor index that matches the
     * channel number.
     */
    private String convertChannelValueFromModelToUi_Sensors(int modeParamValue, int channelNumber, int channelValue)
    {
        String value;
        byte channelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
        // -10000 marks an absent sensor
        if (channelValue == -10000)
            value = RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR;
        else
            value = ModeSensorHelper.convertValueForUi(modeParamValue, channelIndex, channelValue);
        return value;
    }

    /**
     * Parameters share one string conversion, called with 1. The mode and paramNumber are ignored.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue)
    {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue)
    {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    /**
     * Parameter masks are not used, so both mask conversions return their "no value" results.
     */
    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue)
    {
        return "";
    }

    /**
     * Channel 0 is always included. All three sensor channels are added whenever the firmware
     * version supports a sensor, whatever sensor is actually configured.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion)
    {
        ArrayList<Integer> channelNumbers = new ArrayList<>();
        channelNumbers.add(CH_NUMB_OUT);

        if (FirmwareHelper.isFirmwareWithSensor_EnergyFilter1m(firmwareVersion))
        {
            channelNumbers.add(CH_NUMB_SENSOR1);
            channelNumbers.add(CH_NUMB_SENSOR2);
            channelNumbers.add(CH_NUMB_SENSOR3);
        }

        return channelNumbers;
    }

    /**
     * Narrower than getChannelsNumbersOfStatistics because it also checks the mode value. For
     * example, firmware with sensor support and a sensor type that has only one channel gives [0,
     * 6].
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                                 int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();
        channelNumbers.add(CH_NUMB_OUT);

        // sensor type 15 means that no sensor is connected
        if (FirmwareHelper.isFirmwareWithSensor_EnergyFilter1m(firmwareVersion) &&
                ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerMode) != 15)
        {
            channelNumbers.add(CH_NUMB_SENSOR1);
            if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode))
                channelNumbers.add(CH_NUMB_SENSOR2);
            if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode))
                channelNumbers.add(CH_NUMB_SENSOR3);
        }

        return channelNumbers;
    }

    /**
     * Parameter 0 is the only parameter tracked in statistics, for every firmware and mode.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion)
    {
        ArrayList<Integer> paramNumbers = new ArrayList<>();
        paramNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                               int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> paramNumbers = new LinkedHashSet<>();
        paramNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramNumbers;
    }

    /**
     * Builds one statistics row for each usable out-channel value, following the iteration order
     * of channelsValues. controllerKey is not read.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
                                    byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller,
                                    Map<String, Set<ChannelCommand_v2>> commands)
    {
        ArrayList<StatisticsEntityDataUi> statisticEntities = new ArrayList<>();

        for (Integer channelNumber: channelsValues.keySet())
        {
            // Skips null keys, non-out channels, null values and channels missing from the
            // collection, so a row is only built from a complete set of data.
            if (channelNumber == null || !isOutChannel(channelNumber))
                continue;
            Integer channelValue = channelsValues.get(channelNumber);
            if (channelValue == null)
                continue;

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null)
                continue;

            // A countdown-timer value appends its delay in parentheses to the title, for example "
            // (…)". Plain on/off values add nothing.
            String valueOfDelayToBeOff = "";
            if (ChannelsHelper.isChannelValueCountdownTimer(channelValue))
            {
                String delayToBeOff = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue);
                valueOfDelayToBeOff = " (" + delayToBeOff + ")";
            }

            // The value is turned into a command key (OutOn, OutOff or OutStop). The alias the
            // user gave that command under this channel's key, built with the mode, becomes the
            // row title.
            String commandKey = getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels);

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(key), commandKey);

            String commandTitle = command == null ? "" : command.getAlias();
            commandTitle += valueOfDelayToBeOff;

            // A null name is replaced by "" so the row always has text. The in-channel variant
            // below passes the name through without this check.
            String channelName = channel.getName();
            if (channelName == null)
                channelName = "";
            StatisticsEntityDataUi entity = new StatisticsEntityDataUi(channelName, commandTitle, "", channelNumber);
            statisticEntities.add(entity);
        }

        return statisticEntities;
    }

    /**
     * Builds statistics rows for sensor channels from a SparseIntArray. That array iterates keys
     * in ascending order, so rows come out in channel-number order.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey,
                            byte mode, Collection<Channel> channels, SparseIntArray channelsValues,
                            Controller controller, Map<String, Set<ChannelCommand_v2>> commands)
    {
        ArrayList<StatisticsEntityDataUi> statisticEntities = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++)
        {
            int channelNumber = channelsValues.keyAt(i);
            if (isInChannel(channelNumber) || isSensorChannel(channelNumber))
            {
                int channelValue = channelsValues.get(channelNumber);
                Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
                // Channels that appear in the values but not in the collection are skipped.
                if (channel == null)
                    continue;

                String commandKey = getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels);

                String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,
                        channel, mode);
                ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(key), commandKey);

                String commandTitle;
                // Sensor rows show the formatted reading from ModeSensorHelper instead of a
                // command alias. For those rows the command looked up above is not used.
                if (channelNumber == CH_NUMB_SENSOR1 ||
                        channelNumber == CH_NUMB_SENSOR2 ||
                        channelNumber == CH_NUMB_SENSOR3)
                    commandTitle = ModeSensorHelper.convertValueForUi(mode,
                            getChannelIndexOfSensorByChannelNumber(channelNumber), channelValue);
                else
                    commandTitle = command == null ? "" : command.getAlias();
                // Sensor rows get a unit from the sensor index and mode. Any other channel gets
                // "".
                String mea = getMeaByChannelNumber(channelNumber, mode);
                StatisticsEntityDataUi entity = new StatisticsEntityDataUi(channel.getName(),
                        commandTitle, mea, channelNumber);
                statisticEntities.add(entity);
            }
        }

        return statisticEntities;
    }

    /**
     * Returns "" for non-sensor channels. Sensor channels take their unit from
     * getMeaByChannelNumber_Sensor.
     */
    private String getMeaByChannelNumber(int channelNumber, byte mode)
    {
        String mea = "";
        if (channelNumber == CH_NUMB_SENSOR1 ||
                channelNumber == CH_NUMB_SENSOR2 ||
                channelNumber == CH_NUMB_SENSOR3)
            mea = getMeaByChannelNumber_Sensor(channelNumber, mode);

        return mea;
    }

    private String getMeaByChannelNumber_Sensor(int channelNumber, byte mode)
    {
        byte channelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
        return ModeSensorHelper.getMeaByChannelIndex(channelIndex, mode);
    }

    private boolean isOutChannel(int channelNumber)
    {
        return channelNumber == CH_NUMB_OUT;
    }

    /**
     * No channel number counts as an in channel on this controller. Sensors are identified
     * separately by isSensorChannel.
     */
    private boolean isInChannel(int channelNumber)
    {
        return false;
    }

    private boolean isSensorChannel(int channelNumber)
    {
        return channelNumber == CH_NUMB_SENSOR1 ||
                channelNumber == CH_NUMB_SENSOR2 ||
                channelNumber == CH_NUMB_SENSOR3;
    }

    /**
     * Sensor channels 6, 7 and 8 map to indexes 1, 2 and 3. Any other number gives Byte.MIN_VALUE
     * (-128).
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber)
    {
        switch (channelNumber)
        {
            case CH_NUMB_SENSOR1:
                return 1;
            case CH_NUMB_SENSOR2:
                return 2;
            case CH_NUMB_SENSOR3:
                return 3;
            default:
                return Byte.MIN_VALUE;
        }
    }

    /**
     * Same mapping as getChannelIndexOfSensorByChannelNumber, returned as a new map in channel
     * order.
     */
    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers()
    {
        LinkedHashMap<Integer, Integer> indexesByChannelsNumbers = new LinkedHashMap<>();
        indexesByChannelsNumbers.put(CH_NUMB_SENSOR1, 1);
        indexesByChannelsNumbers.put(CH_NUMB_SENSOR2, 2);
        indexesByChannelsNumbers.put(CH_NUMB_SENSOR3, 3);
        return indexesByChannelsNumbers;
    }

    /**
     * Returns a copy, so changes to the result do not alter SENSOR_TYPES. The sensor order is
     * kept.
     */
    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes()
    {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * No mode keys, titles, parameter masks or parameter commands are defined. The methods from
     * here to getCommandKeyByParamValue return "", null, false or Integer.MIN_VALUE.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel)
    {
        return "";
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params)
    {
        return null;
    }

    @Override
    public String getModeKey(int controllerMode)
    {
        return "";
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode)
    {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey)
    {
        return "";
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber)
    {
        return "";
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber)
    {
        return false;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int firmware, ControllersParameter param, String commandKey)
    {
        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey)
    {
        return "";
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey)
    {
        return false;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue)
    {
        return "";
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue)
    {
        return "";
    }

    /**
     * Channel 9 is reported as the complex virtual channel.
     */
    @Override
    public int getNumberOfComplexVirtualChannel()
    {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public String getParamMea(byte mode, int paramNumber)
    {
        return "";
    }

    /**
     * Only the relay channel keeps a daily average.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber)
    {
        return isOutChannel(channelNumber);
    }

    /**
     * The overloads ignore the mode and the channel collection and decide from the number alone.
     */
    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber)
    {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber)
    {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber)
    {
        return isInChannel(channelNumber);
    }

    /**
     * A new one-element list holding the shared helper, so adding to it does not affect this
     * object.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers()
    {
        ArrayList<EnergyMonitorHelper> result = new ArrayList<>();
        result.add(mEnergyMonitorHelper);
        return result;
    }

    /**
     * No channel has help text, so an empty HelpInfo is returned for every channel number.
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels,
            Collection<ControllersParameter> params)
    {
        return HelpInfo.createEmpty();
    }


    /**
     * Reads both strings from the app context on each call, so the text follows the current
     * locale.
     */
    @Override
    public HelpInfo getHelpInfoOfRtc()
    {
        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String text = AppCore.getContext().getString(R.string.help_info_rtc_text_sda_gpio4_scl_gpio5);
        return new HelpInfo(title, text);
    }

    /**
     * Builds a new list on each call. Undefined comes first, followed by Gpio2, Gpio14 and Gpio15.
     * The constructor also calls this to set up PortHelper.
     */
    @Override
    public ArrayList<ControllerPort> getPorts()
    {
        ArrayList<ControllerPort> ports = new ArrayList<>();
        ports.add(ControllerPort.Undefined);
        ports.add(ControllerPort.Gpio2);
        ports.add(ControllerPort.Gpio14);
        ports.add(ControllerPort.Gpio15);
        return ports;
    }

    @Override
    public PortHelper getPortHelper()
    {
        return mPortHelper;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return -1;
    }

    /**
     * Statistics values need no conversion, so the same object is returned.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data)
    {
        return data;
    }

    /**
     * Reads one channel value from a device response. The two total words are combined into one
     * value, and any other channel is read directly.
     */
    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode,
                                                            int channelNumber, SparseIntArray responseChannelsValues)
    {
        int channelValue;
        switch (channelNumber)
        {
            case EnergyFilter110Helper.CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case EnergyFilter110Helper.CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
                // Either word channel produces the combined total. A missing word counts as 0, so
                // a response carrying only channel 4 still combines with a big word of 0.
                int smallWord = responseChannelsValues.get(EnergyFilter110Helper.CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, 0);

                int bigWord = responseChannelsValues.get(EnergyFilter110Helper.CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, 0);

                channelValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWord, bigWord, false);
                break;

            default:
                // A channel absent from the response gives ChannelsHelper.VALUE_UNDEFINED instead
                // of 0.
                channelValue = responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
                break;
        }

        return channelValue;
    }
}
