/*
 * Describes an eight-output relay controller with five sensor inputs and answers the shared
 * controller-helper questions for it: which channel numbers exist, which command and state keys
 * each channel offers, how values map between commands, the model, the UI and statistics rows, and
 * which parameter numbers hold names, delays, visibility and speech tags. Output channels 0 to 7
 * can be static or impulse; updateChannelsTypeByParameters sets each channel's impulse flag from
 * one bitmask parameter. Later queries then read that flag or the channel type to choose OutStop
 * or OutOff. Sensor channels 8 to 12 carry only InValue readings. The one instance is created
 * lazily and also holds a port helper and a statistics helper built when it is constructed. Many
 * hooks for controller-level commands, parameters and masks return empty sets, empty strings,
 * false or Integer.MIN_VALUE.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Obtained only through getInstance, since the constructor is private. All channel and parameter
 * numbers below are plain ints that callers compare directly, so renumbering one means editing
 * every switch and fixed list in this class.
 */
public class Relay8BHelper extends ControllerHelperBase {
    private static final String TAG = "1m_cRelay8BHelper";
    /**
     * Shared by every caller because it is static and mutable; getSensorsTypes returns a copy, so
     * edits to the returned map leave this one unchanged.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();
    private static Relay8BHelper instance;

    private Relay8BHelper(){}
    /**
     * Synchronized so that two threads making the first call still get the same object; the field
     * initializers, including the port and statistics helpers, run once inside that first
     * construction.
     */
    public synchronized static Relay8BHelper getInstance(){
        if(instance == null) {
            instance = new Relay8BHelper();
        }
        return instance;
    }

    /**
     * Parameter numbers are matched against controller parameter lists through
     * ControllersParametersHelper.getParamByNumber; 0 is also the only parameter reported for
     * statistics.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 2;
    public static final int PARAM_NUMB_OUT_INIT_LASTVALUE = 3;
    //out channels numbers
    public static final int CH_NUMB_OUT1 = 0;
    /**
     * Outputs use the contiguous numbers 0 to 7; isOutChannel lists them one by one, so a new
     * output needs a new entry there and in every fixed list below.
     */
    public static final int CH_NUMB_OUT2 = 1;
    public static final int CH_NUMB_OUT3 = 2;
    public static final int CH_NUMB_OUT4 = 3;
    public static final int CH_NUMB_OUT5 = 4;
    public static final int CH_NUMB_OUT6 = 5;
    public static final int CH_NUMB_OUT7 = 6;
    public static final int CH_NUMB_OUT8 = 7;
    //in channels numbers
    public static final int CH_TEMP_DS = 8;
    public static final int CH_TEMP_I2C = 9;
    public static final int CH_HUM_I2C = 10;
    public static final int CH_PRESS_I2C = 11;
    public static final int CH_LUM_I2C = 12;
    public static final int CH_NUMB_VIRTUAL = 13;
    //speech tags
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_OFF = -108;
    public static final int PARAM_NUMB_OUT5_SPEECH_TAG_ON = -109;
    public static final int PARAM_NUMB_OUT5_SPEECH_TAG_OFF = -110;
    public static final int PARAM_NUMB_OUT6_SPEECH_TAG_ON = -111;
    public static final int PARAM_NUMB_OUT6_SPEECH_TAG_OFF = -112;
    public static final int PARAM_NUMB_OUT7_SPEECH_TAG_ON = -113;
    public static final int PARAM_NUMB_OUT7_SPEECH_TAG_OFF = -114;
    public static final int PARAM_NUMB_OUT8_SPEECH_TAG_ON = -115;
    public static final int PARAM_NUMB_OUT8_SPEECH_TAG_OFF = -116;
    //имена каналов (-1 - -8, -17 - -21)
    public static final int PARAM_NUMB_OUT1_NAME = -1;
    public static final int PARAM_NUMB_OUT2_NAME = -2;
    public static final int PARAM_NUMB_OUT3_NAME = -3;
    public static final int PARAM_NUMB_OUT4_NAME = -4;
    public static final int PARAM_NUMB_OUT5_NAME = -5;
    public static final int PARAM_NUMB_OUT6_NAME = -6;
    public static final int PARAM_NUMB_OUT7_NAME = -7;
    public static final int PARAM_NUMB_OUT8_NAME = -8;
    public static final int PARAM_NUMB_TEMP_DS_NAME = -17;
    public static final int PARAM_NUMB_TEMP_I2C_NAME = -18;
    public static final int PARAM_NUMB_HUM_I2C_NAME = -19;
    public static final int PARAM_NUMB_PRESS_I2C_NAME = -20;
    public static final int PARAM_NUMB_LUM_I2C_NAME = -21;
    //OUT_CHANNEL_MODES
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;
    //задержки
    public static final int PARAM_NUMB_OUT1_DELAY_ON = 4;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 5;
    public static final int PARAM_NUMB_OUT2_DELAY_ON = 6;
    public static final int PARAM_NUMB_OUT2_DELAY_OFF = 7;
    public static final int PARAM_NUMB_OUT3_DELAY_ON = 8;
    public static final int PARAM_NUMB_OUT3_DELAY_OFF = 9;
    public static final int PARAM_NUMB_OUT4_DELAY_ON = 10;
    public static final int PARAM_NUMB_OUT4_DELAY_OFF = 11;
    public static final int PARAM_NUMB_OUT5_DELAY_ON = 12;
    public static final int PARAM_NUMB_OUT5_DELAY_OFF = 13;
    public static final int PARAM_NUMB_OUT6_DELAY_ON = 14;
    public static final int PARAM_NUMB_OUT6_DELAY_OFF = 15;
    public static final int PARAM_NUMB_OUT7_DELAY_ON = 16;
    public static final int PARAM_NUMB_OUT7_DELAY_OFF = 17;
    public static final int PARAM_NUMB_OUT8_DELAY_ON = 18;
    public static final int PARAM_NUMB_OUT8_DELAY_OFF = 19;
    //видимость каналов (-9 - -16)
    private static final int PARAM_NUMB_OUT1_VISIBILITY = -9;
    private static final int PARAM_NUMB_OUT2_VISIBILITY = -10;
    private static final int PARAM_NUMB_OUT3_VISIBILITY = -11;
    private static final int PARAM_NUMB_OUT4_VISIBILITY = -12;
    private static final int PARAM_NUMB_OUT5_VISIBILITY = -13;
    private static final int PARAM_NUMB_OUT6_VISIBILITY = -14;
    private static final int PARAM_NUMB_OUT7_VISIBILITY = -15;
    private static final int PARAM_NUMB_OUT8_VISIBILITY = -16;
    //импульсы
    public static final int PARAM_NUMB_OUT_IMPULSE = 1;
    //параметры статистики
    private static final int PARAM_NUMB_STATISTICS = 20;

    /**
     * Built during construction from getPorts(), which returns an empty list here, with the
     * remaining arguments passed as the literals shown.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE,
            Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0,
            0, 0, 0);
    private EnergyMonitorHelper mEnergyMonitorHelper;
    /**
     * Bound to statistics parameter 20 and handed out unchanged by getStatisticHelper.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    /**
     * Static and independent of the instance: the result is true only when FirmwareHelper reports
     * the firmware string for controllerType as newer than the fixed threshold string.
     */
    public static boolean canUseDecimalTimeout(int controllerType){
        if(FirmwareHelper.isFirstVersionNewerThanSecond(FirmwareHelper.getFirmwareVersionAsString(controllerType), "0.7.2.59"))
            return true;
        else
            return false;
    }

    /**
     * A channel with no visibility parameter counts as visible, which covers every sensor and any
     * unknown number. For an output the parameter must equal exactly 1; 0 or any other value hides
     * it. Example: parameter -11 with value 0 hides OUT3.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> parameters, int nChannel)
    {
        ControllersParameter paramOfVisibility = getParamOfVisibility(parameters, nChannel);
        if(paramOfVisibility == null)
            return true;
        if(paramOfVisibility.getValue() == 1)
            return true;
        else
            return false;
    }

    /**
     * Resolves channel numbers 0 to 7 to visibility parameters -9 to -16; every other channel,
     * sensors included, yields null, which isChannelVisible reads as visible.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> parameters, int nChannel)
    {
        ControllersParameter param;
        switch (nChannel)
        {
            case CH_NUMB_OUT1: param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_VISIBILITY, parameters); break;
            case CH_NUMB_OUT2: param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_VISIBILITY, parameters); break;
            case CH_NUMB_OUT3: param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT3_VISIBILITY, parameters); break;
            case CH_NUMB_OUT4: param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT4_VISIBILITY, parameters); break;
            case CH_NUMB_OUT5: param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT5_VISIBILITY, parameters); break;
            case CH_NUMB_OUT6: param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT6_VISIBILITY, parameters); break;
            case CH_NUMB_OUT7: param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT7_VISIBILITY, parameters); break;
            case CH_NUMB_OUT8: param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT8_VISIBILITY, parameters); break;
            case CH_TEMP_DS: param = null; break;
            case CH_TEMP_I2C: param = null; break;
            case CH_HUM_I2C: param = null; break;
            case CH_PRESS_I2C: param = null; break;
            case CH_LUM_I2C: param = null; break;
            default: param = null;
        }
        return param;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Copies the impulse bitmask onto the output channels. Each channel present is set both ways,
     * so a cleared bit turns impulse mode off. Example: value 5 (binary 101) makes OUT1 and OUT3
     * impulse and the other six static. Without the parameter nothing changes, and channels
     * missing from the controller are skipped. Call this before any query that reads getIsImpulse
     * or the channel type.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller)
    {
        ArrayList<ControllersParameter> parameters = controller.getParameters();
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_IMPULSE, parameters);
        if(param == null) return;
        Channel channel;
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1);
        if(channel != null){
            // Each test masks one bit, 1 << k for channel k, and any set bit reads as true.
            ChannelsHelper.setChannelImpulse(channel, (param.getValue() & 1) > 0);
        }
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT2);
        if(channel != null) {
            ChannelsHelper.setChannelImpulse(channel, (param.getValue() & 2) > 0);
        }
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT3);
        if(channel != null) {
            ChannelsHelper.setChannelImpulse(channel, (param.getValue() & 4) > 0);
        }
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT4);
        if(channel != null) {
            ChannelsHelper.setChannelImpulse(channel, (param.getValue() & 8) > 0);
        }
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT5);
        if(channel != null) {
            ChannelsHelper.setChannelImpulse(channel, (param.getValue() & 16) > 0);
        }
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT6);
        if(channel != null) {
            ChannelsHelper.setChannelImpulse(channel, (param.getValue() & 32) > 0);
        }
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT7);
        if(channel != null) {
            ChannelsHelper.setChannelImpulse(channel, (param.getValue() & 64) > 0);
        }
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT8);
        if(channel != null) {
            ChannelsHelper.setChannelImpulse(channel, (param.getValue() & 128) > 0);
        }
    }

    /**
     * Maps each command registered for the channel to a display title. OutStop and DiscreteInverse
     * always get their own type name. Other commands take titles from commandTitles: with fewer
     * than two entries OutOff and InInactive are left out, with exactly one entry the rest use
     * index 0, and with two or more the second command of a pair uses index 1. Example: ["Open",
     * "Close"] gives OutOn "Open" and OutOff "Close". The loop body calls get(0) for OutOn and
     * other commands outside those pairs, so an empty list makes it throw
     * IndexOutOfBoundsException.
     */
    @Override
    public Map<String, String> getCommandTitles(String commandType, String controllerIdentifier, ArrayList<String> commandTitles, int channelMode) {
        Map<String, String> titles = new HashMap<>();
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(commandType, controllerIdentifier);
        for(ChannelCommand_v2 command : commands)
        {
            if(command.getType() == ChannelCommandType.OutStop){
                titles.put(command.getKey(), ChannelCommandType.OutStop.getName());
            } else if(command.getType() == ChannelCommandType.DiscreteInverse){
                titles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else {
                int number;
                // This test runs before the single-entry branch, so with one title the off side of
                // a pair is dropped instead of sharing the on title.
                if(commandTitles.size() < 2 && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive)){
                    continue;
                } else if(commandTitles.size() == 1){
                    number = 0;
                } else {
                    number = getCommandNumberInCommandsList(command.getType());
                }
                titles.put(command.getKey(), commandTitles.get(number));
            }
        }
        return titles;
    }

    /**
     * Index 1 goes to the second command of an on/off pair and index 0 to all others, matching the
     * order in which commandTitles is read.
     */
    private static int getCommandNumberInCommandsList(ChannelCommandType channelCommandType)
    {
        return isSecondCommandInThePairOfCommands(channelCommandType) ? 1 : 0;
    }

    private static boolean isSecondCommandInThePairOfCommands(ChannelCommandType channelCommandType)
    {
        return (
                channelCommandType == ChannelCommandType.OutOff ||
                channelCommandType == ChannelCommandType.InInactive);
    }

    /**
     * Lists every key any channel of this controller can offer, in a fixed order; the per-channel
     * methods below return subsets of it.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels()
    {
        LinkedHashSet<String> commandKeys = new LinkedHashSet<String>();
        commandKeys.add(ChannelCommandType.OutOn.toString());
        commandKeys.add(ChannelCommandType.OutOff.toString());
        commandKeys.add(ChannelCommandType.OutStop.toString());
        commandKeys.add(ChannelCommandType.InValue.toString());
        commandKeys.add(ChannelCommandType.DiscreteInverse.toString());
        commandKeys.add(ChannelCommandType.InActive.toString());
        commandKeys.add(ChannelCommandType.InInactive.toString());
        return commandKeys;
    }

    /**
     * Sensors offer only InValue. Outputs offer OutOn, then OutStop when the channel type is
     * impulse or OutOff otherwise, then DiscreteInverse. controllerMode is not used, and a null
     * channel yields an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode)
    {
        if(channel == null) return new LinkedHashSet<String>();
        LinkedHashSet<String> commandKeys = new LinkedHashSet<String>();
        if(ChannelsHelper.isInChannelByType(channel.getChannelType())){
            commandKeys.add(ChannelCommandType.InValue.toString());
        } else {
            commandKeys.add(ChannelCommandType.OutOn.toString());
            if(ChannelsHelper.isImpulseByType(channel.getChannelType())){
                commandKeys.add(ChannelCommandType.OutStop.toString());
            } else {
                commandKeys.add(ChannelCommandType.OutOff.toString());
            }
            commandKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return commandKeys;
    }

    /**
     * Like getCommandsKeysOfChannel, but impulse or static comes from the channelMode argument, so
     * the result follows the supplied mode even when the channel's stored type differs.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode)
    {
        if(selectedChannel == null) return new LinkedHashSet<String>();
        LinkedHashSet<String> commandKeys = new LinkedHashSet<String>();
        if(ChannelsHelper.isInChannelByType(selectedChannel.getChannelType())){
            commandKeys.add(ChannelCommandType.InValue.toString());
        } else {
            commandKeys.add(ChannelCommandType.OutOn.toString());
            if(channelMode == 1/*импульсный*/){
                commandKeys.add(ChannelCommandType.OutStop.toString());
            } else {
                commandKeys.add(ChannelCommandType.OutOff.toString());
            }
            commandKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return commandKeys;
    }

    /**
     * Parameters, parameter modes, parameter masks and the controller itself offer no command keys
     * on this device; each of these methods returns a new empty set.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters()
    {
        Set<String> commandKeys = new HashSet<>();
        return commandKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode)
    {
        LinkedHashSet<String> commandKeys = new LinkedHashSet<>();
        return commandKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode)
    {
        LinkedHashSet<String> commandKeys = new LinkedHashSet<String>();
        return commandKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    /**
     * Always the eight outputs in order; the channels argument is not read, and sensors are never
     * control channels.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels)
    {
        Set<Integer> channelsNumbers = new LinkedHashSet<Integer>();
        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);
        channelsNumbers.add(CH_NUMB_OUT5);
        channelsNumbers.add(CH_NUMB_OUT6);
        channelsNumbers.add(CH_NUMB_OUT7);
        channelsNumbers.add(CH_NUMB_OUT8);
        return channelsNumbers;
    }

    /**
     * No parameter or parameter mask is controllable here, so both sets are empty for every mode.
     */
    public Set<Integer> getControlParametersNumbers(int controllerMode)
    {
        Set<Integer> parametersNumbers = new HashSet<Integer>();
        return parametersNumbers;
    }

    public Set<Integer> getControlParametersMaskNumbers(int controllerMode)
    {
        return new HashSet<>();
    }

    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey){
        return new LinkedHashSet<String>();
    }

    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode)
    {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<String>();
        return commandsKeys;
    }

    /**
     * Chooses OutStop or OutOff from the channel's impulse flag rather than its type. There is no
     * null or input-channel check, so callers pass a non-null output channel.
     */
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params)
    {
        LinkedHashSet<String> commandKeys = new LinkedHashSet<>();
        commandKeys.add(ChannelCommandType.OutOn.toString());
        if(channel.getIsImpulse()){
            commandKeys.add(ChannelCommandType.OutStop.toString());
        } else {
            commandKeys.add(ChannelCommandType.OutOff.toString());
        }
        commandKeys.add(ChannelCommandType.DiscreteInverse.toString());
        return commandKeys;
    }

    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam)
    {
        LinkedHashSet<String> commandKeys = new LinkedHashSet<>();
        return commandKeys;
    }

    /**
     * Uses the shared mode-to-byte conversion unchanged; nothing specific to this device is
     * applied.
     */
    public byte getModeCode(int controllerMode)
    {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * All thirteen real channels, outputs then sensors; the virtual channel 13 is left out. Both
     * arguments are ignored.
     */
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<Integer>();
        numbers.add(CH_NUMB_OUT1);
        numbers.add(CH_NUMB_OUT2);
        numbers.add(CH_NUMB_OUT3);
        numbers.add(CH_NUMB_OUT4);
        numbers.add(CH_NUMB_OUT5);
        numbers.add(CH_NUMB_OUT6);
        numbers.add(CH_NUMB_OUT7);
        numbers.add(CH_NUMB_OUT8);
        numbers.add(CH_TEMP_DS);
        numbers.add(CH_TEMP_I2C);
        numbers.add(CH_HUM_I2C);
        numbers.add(CH_PRESS_I2C);
        numbers.add(CH_LUM_I2C);
        return numbers;
    }

    /**
     * The eight outputs regardless of mode, channels or parameters.
     */
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<Integer>();
        numbers.add(CH_NUMB_OUT1);
        numbers.add(CH_NUMB_OUT2);
        numbers.add(CH_NUMB_OUT3);
        numbers.add(CH_NUMB_OUT4);
        numbers.add(CH_NUMB_OUT5);
        numbers.add(CH_NUMB_OUT6);
        numbers.add(CH_NUMB_OUT7);
        numbers.add(CH_NUMB_OUT8);
        return numbers;
    }

    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode){
        LinkedHashSet<Integer> out = new LinkedHashSet<>();
        return out;
    }

    /**
     * Only a channel command can take a user-entered value, and only when it is InValue;
     * controller and parameter commands never can. commandKey must be non-null because equals is
     * called on it.
     */
    public boolean canUserSetValueOfThisCommandForController(String commandKey){
        return false;
    }

    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey){
        return false;
    }

    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey)
    {
        if(commandKey.equals(ChannelCommandType.InValue.toString())){
            return true;
        } else {
            return false;
        }
    }

    /**
     * No controller-level command sets channel or parameter values, so these return an empty map
     * and VALUE_UNDEFINED.
     */
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue){
        return new HashMap<>();
    }

    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue){
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * The controller has no modes or controller states, so both state sets are empty.
     */
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }

    public LinkedHashSet<String> getStatesByMode(int controllerMode){
        return new LinkedHashSet<>();
    }

    /**
     * Outputs report OutOn and OutOff, impulse ones included, because the channels argument is not
     * read; sensors report InValue. Any other number, such as the virtual channel 13, gets an
     * empty set.
     */
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();
        switch (channelNumber){
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
            case CH_NUMB_OUT5:
            case CH_NUMB_OUT6:
            case CH_NUMB_OUT7:
            case CH_NUMB_OUT8:
                statesKeys.add(ChannelState.OutOn.getKey());
                statesKeys.add(ChannelState.OutOff.getKey());
                break;
            case CH_TEMP_DS:
            case CH_TEMP_I2C:
            case CH_HUM_I2C:
            case CH_PRESS_I2C:
            case CH_LUM_I2C:
                statesKeys.add(ChannelState.InValue.getKey());
                break;
        }
        return statesKeys;
    }

    /**
     * channelMode makes no difference to the states here, so this delegates unchanged.
     */
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params){
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    public Set<Byte> getModes()
    {
        return new HashSet<>();
    }

    /**
     * Outputs can be static or impulse; sensors and unknown numbers have no modes.
     */
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber)
    {
        if(isOutChannel(channelNumber)) return getOutChannelsModes();
        if(isInChannel(channelNumber)) return getInChannelsModes();
        return new LinkedHashSet<>();
    }

    /**
     * A new set on each call, so callers may change it without affecting others.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes()
    {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_OUT_STATIC);
        modes.add(MODE_CH_OUT_IMPULSE);
        return modes;
    }

    public static LinkedHashSet<Byte> getInChannelsModes()
    {
        return new LinkedHashSet<>();
    }

    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber)
    {
        LinkedHashSet<Byte> params = new LinkedHashSet<>();
        return params;
    }

    /**
     * Turns a command into the value it writes: OutSetValue passes channelValue through, OutOn
     * gives 1, and both OutOff and OutStop give 0. Any other key gives Integer.MIN_VALUE, meaning
     * no value. Mode and channel number are not used.
     */
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return channelValue;
        } else if(commandKey.equals(ChannelCommandType.OutOn.toString())){
            return 1;
        } else if(commandKey.equals(ChannelCommandType.OutOff.toString())){
            return 0;
        } else if(commandKey.equals(ChannelCommandType.OutStop.toString())){
            return 0;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Same mapping as getChannelValueByCommandKeyAndControllerValue, kept under the second name
     * that the base class also exposes.
     */
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return channelValue;
        } else if(commandKey.equals(ChannelCommandType.OutOn.toString())){
            return 1;
        } else if(commandKey.equals(ChannelCommandType.OutOff.toString())){
            return 0;
        } else if(commandKey.equals(ChannelCommandType.OutStop.toString())){
            return 0;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Sensors return -1, meaning no mode. Every other number, including 13, is read as an output
     * from its impulse flag, so channel must be non-null.
     */
    public byte getChannelMode(NetworkDevice controller, Channel channel)
    {
        if(isInChannel(channel.getNumber())) return -1;
        return getModeOfOutChannel(channel);
    }

    /**
     * The impulse flag set by updateChannelsTypeByParameters decides the mode, giving 1 for
     * impulse and 0 for static.
     */
    private static byte getModeOfOutChannel(Channel channel){
        if(channel.getIsImpulse()){
            return MODE_CH_OUT_IMPULSE;
        } else {
            return MODE_CH_OUT_STATIC;
        }
    }

    /**
     * The device has no controller-level or parameter commands to recover from values, so these
     * return an empty string.
     */
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues){
        return "";
    }

    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue){
        return "";
    }

    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue){
        return "";
    }

    /**
     * Inverse of the value mapping. Sensors give InValue. For an output, 0 gives OutStop when the
     * impulse flag is set and OutOff otherwise, and any nonzero value gives OutOn. Example: 0 on
     * impulse OUT2 gives OutStop. An output missing from channels falls back to OutOff, and
     * numbers outside both sets give an empty string.
     */
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels)
    {
        String commandKey;
        if(isInChannel(channelNumber)){
            commandKey = ChannelCommandType.InValue.toString();
        } else if(isOutChannel(channelNumber)){
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if(channel == null) return ChannelCommandType.OutOff.toString();
            if(channelValue == 0){
                if(channel.getIsImpulse()){
                    commandKey = ChannelCommandType.OutStop.toString();
                } else {
                    commandKey = ChannelCommandType.OutOff.toString();
                }
            } else {
                commandKey = ChannelCommandType.OutOn.toString();
            }
        } else {
            commandKey = "";
        }
        return commandKey;
    }

    /**
     * Every one of the thirteen real channels is marked signed; the virtual channel 13 has no
     * entry.
     */
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode)
    {
        Map<Integer, Boolean> signedIndicators = new HashMap<>();
        signedIndicators.put(CH_NUMB_OUT1, true);
        signedIndicators.put(CH_NUMB_OUT2, true);
        signedIndicators.put(CH_NUMB_OUT3, true);
        signedIndicators.put(CH_NUMB_OUT4, true);
        signedIndicators.put(CH_NUMB_OUT5, true);
        signedIndicators.put(CH_NUMB_OUT6, true);
        signedIndicators.put(CH_NUMB_OUT7, true);
        signedIndicators.put(CH_NUMB_OUT8, true);
        signedIndicators.put(CH_TEMP_DS, true);
        signedIndicators.put(CH_TEMP_I2C, true);
        signedIndicators.put(CH_HUM_I2C, true);
        signedIndicators.put(CH_PRESS_I2C, true);
        signedIndicators.put(CH_LUM_I2C, true);
        return signedIndicators;
    }

    /**
     * These converters copy entries unchanged into a new map, so the caller's map is never shared.
     * The LinkedHashMap versions keep the source's iteration order and the HashMap versions do
     * not. A null argument makes putAll throw NullPointerException.
     */
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues){
        LinkedHashMap<Integer, Integer> valuesDataForUi = new LinkedHashMap<>();
        valuesDataForUi.putAll(channelsValues);
        return valuesDataForUi;
    }

    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues){
        LinkedHashMap<Integer, Integer> valuesDataForUi = new LinkedHashMap<>();
        valuesDataForUi.putAll(paramsValues);
        return valuesDataForUi;
    }

    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues){
        Map<Integer, Integer> valuesDataForModel = new HashMap<>();
        valuesDataForModel.putAll(channelsValues);
        return valuesDataForModel;
    }

    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues){
        Map<Integer, Integer> valuesDataForModel = new HashMap<>();
        valuesDataForModel.putAll(paramsValues);
        return valuesDataForModel;
    }

    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues){
        LinkedHashMap<Integer, Integer> valuesDataForModel = new LinkedHashMap<>();
        valuesDataForModel.putAll(channelsValues);
        return valuesDataForModel;
    }

    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues){
        Map<Integer, Integer> valuesDataForModel = new HashMap<>();
        valuesDataForModel.putAll((channelsValues));
        return valuesDataForModel;
    }

    /**
     * controllerMode does not change the answer on this device.
     */
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel){
        return getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);
    }

    /**
     * An impulse output, judged by its type, has OutOn as its only command; any other channel has
     * no single command, shown as an empty string.
     */
    private static String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(Channel channel){
        if(isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType()))
        {
            return ChannelCommandType.OutOn.toString();
        } else {
            return "";
        }
    }

    /**
     * Collects spoken tags for changed output values, in the iteration order of channelsValues. A value
     * of 0 picks the OFF tag parameter and any other value the ON one. The tag text is that
     * parameter's title. Values must not be null, since each is unboxed for the comparison.
     */
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        ArrayList<String> speechTags = new ArrayList<>();
        for(int channelNumber : channelsValues.keySet()){
            // Sensor and other keys keep Integer.MIN_VALUE, which matches none of the speech tag
            // numbers declared here.
            int numberParam = Integer.MIN_VALUE;
            if(channelNumber == CH_NUMB_OUT1){
                numberParam = (channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_OUT1_SPEECH_TAG_OFF : PARAM_NUMB_OUT1_SPEECH_TAG_ON);
            } else if(channelNumber == CH_NUMB_OUT2){
                numberParam = (channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_OUT2_SPEECH_TAG_OFF : PARAM_NUMB_OUT2_SPEECH_TAG_ON);
            } else if(channelNumber == CH_NUMB_OUT3){
                numberParam = (channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_OUT3_SPEECH_TAG_OFF : PARAM_NUMB_OUT3_SPEECH_TAG_ON);
            } else if(channelNumber == CH_NUMB_OUT4){
                numberParam = (channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_OUT4_SPEECH_TAG_OFF : PARAM_NUMB_OUT4_SPEECH_TAG_ON);
            } else if(channelNumber == CH_NUMB_OUT5){
                numberParam = (channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_OUT5_SPEECH_TAG_OFF : PARAM_NUMB_OUT5_SPEECH_TAG_ON);
            } else if(channelNumber == CH_NUMB_OUT6){
                numberParam = (channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_OUT6_SPEECH_TAG_OFF : PARAM_NUMB_OUT6_SPEECH_TAG_ON);
            } else if(channelNumber == CH_NUMB_OUT7){
                numberParam = (channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_OUT7_SPEECH_TAG_OFF : PARAM_NUMB_OUT7_SPEECH_TAG_ON);
            } else if(channelNumber == CH_NUMB_OUT8){
                numberParam = (channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_OUT8_SPEECH_TAG_OFF : PARAM_NUMB_OUT8_SPEECH_TAG_ON);
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(numberParam, params);
            // A missing tag parameter is skipped, so the list can be shorter than channelsValues.
            if(param != null){
                speechTags.add(param.getTitle());
            }
        }
        return speechTags;
    }

    /**
     * Sensors take their names from ModeSensorHelper, with the two temperature channels suffixed
     * "1" and "2". Every other number gets the localized channel word, a space and the raw number,
     * so OUT1 shows as channel 0. Needs AppCore's context.
     */
    public static String getDefaultChannelName(int channelNumber)
    {
        String channelName;
        switch (channelNumber){
            case CH_TEMP_DS: channelName = ModeSensorHelper.getDefaultChannelNameTemperature() + "1"; break;
            case CH_TEMP_I2C: channelName = ModeSensorHelper.getDefaultChannelNameTemperature() + "2"; break;
            case CH_HUM_I2C: channelName = ModeSensorHelper.getDefaultChannelNameHumidity(); break;
            case CH_PRESS_I2C: channelName = ModeSensorHelper.getDefaultChannelNamePressure(); break;
            case CH_LUM_I2C: channelName = ModeSensorHelper.getDefaultChannelNameLuminosity(); break;
            default: channelName = AppCore.getContext().getString(R.string.controllers_channel) + " " + channelNumber;
        }
        return channelName;
    }

    /**
     * Only the five sensor numbers 8 to 12 qualify; 13 is not an input.
     */
    public static boolean isInChannel(int channelNumber){
        return (channelNumber == CH_TEMP_DS || channelNumber == CH_TEMP_I2C ||
                channelNumber == CH_HUM_I2C || channelNumber == CH_PRESS_I2C ||
                channelNumber == CH_LUM_I2C);
    }

    /**
     * Only numbers 0 to 7 qualify; 13 is not an output.
     */
    public static boolean isOutChannel(int channelNumber){
        return (channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2 ||
                channelNumber == CH_NUMB_OUT3 || channelNumber == CH_NUMB_OUT4 ||
                channelNumber == CH_NUMB_OUT5 || channelNumber == CH_NUMB_OUT6 ||
                channelNumber == CH_NUMB_OUT7 || channelNumber == CH_NUMB_OUT8);
    }

    /**
     * Keys of outputs whose type is impulse, in the iteration order of channels; controllerMode
     * and params are not read.
     */
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller)
    {
        LinkedHashSet<String> keys = new LinkedHashSet<String>();
        for(Channel channel : channels){
            if(isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())){
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return keys;
    }

    /**
     * The complement among outputs: those whose type is not impulse. Sensors appear in neither
     * this set nor the impulse one.
     */
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller)
    {
        LinkedHashSet<String> keys = new LinkedHashSet<String>();
        for(Channel channel : channels)
        {
            if(isOutChannel(channel.getNumber())){
                if(ChannelsHelper.isImpulseByType(channel.getChannelType())) continue;
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return keys;
    }

    public boolean isParamSigned(int controllerMode, int paramNumber){
        return false;
    }

    /**
     * Sensor text is parsed by its quantity's converter, and the two temperature channels share
     * one. Any other number, outputs included, is parsed as an analog value with factor 1.0. Keep
     * this switch in step with convertChannelValueFromModelToUi.
     */
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue){
        int value_ = Integer.MIN_VALUE;
        switch (channelNumber){
            case CH_TEMP_DS: value_ = ModeSensorHelper.convertTemperatureForModel(channelValue); break;
            case CH_TEMP_I2C: value_ = ModeSensorHelper.convertTemperatureForModel(channelValue); break;
            case CH_HUM_I2C: value_ = ModeSensorHelper.convertHumidityForModel(channelValue); break;
            case CH_PRESS_I2C: value_ = ModeSensorHelper.convertPressureForModel(channelValue); break;
            case CH_LUM_I2C: value_ = ModeSensorHelper.convertLuminosityForModel(channelValue); break;
            default: value_ = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0f);
        }
        return value_;
    }

    /**
     * Reverse of convertChannelValueFromUiToModel; outputs and unknown numbers are formatted as
     * analog values with factor 1.0 and a last argument of 0.
     */
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue){
        String valueStr = "";
        switch (channelNumber){
            case CH_TEMP_DS: valueStr = ModeSensorHelper.convertTemperatureForUi(channelValue); break;
            case CH_TEMP_I2C: valueStr = ModeSensorHelper.convertTemperatureForUi(channelValue); break;
            case CH_HUM_I2C: valueStr = ModeSensorHelper.convertHumidityForUi(channelValue); break;
            case CH_PRESS_I2C: valueStr = ModeSensorHelper.convertPressureForUi(channelValue); break;
            case CH_LUM_I2C: valueStr = ModeSensorHelper.convertLuminosityForUi(channelValue); break;
            default: valueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0f, 0);
        }
        return valueStr;
    }

    /**
     * Parameters are converted with factor 1 for every mode and parameter number.
     */
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue){
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue){
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    /**
     * The same thirteen channels as the scenario list; firmwareVersion is not read.
     */
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion)
    {
        ArrayList<Integer> numbers = new ArrayList<>();
        numbers.add(CH_NUMB_OUT1);
        numbers.add(CH_NUMB_OUT2);
        numbers.add(CH_NUMB_OUT3);
        numbers.add(CH_NUMB_OUT4);
        numbers.add(CH_NUMB_OUT5);
        numbers.add(CH_NUMB_OUT6);
        numbers.add(CH_NUMB_OUT7);
        numbers.add(CH_NUMB_OUT8);
        numbers.add(CH_TEMP_DS);
        numbers.add(CH_TEMP_I2C);
        numbers.add(CH_HUM_I2C);
        numbers.add(CH_PRESS_I2C);
        numbers.add(CH_LUM_I2C);
        return numbers;
    }

    /**
     * Same channels and order as getChannelsNumbersOfStatistics, returned as a set and independent
     * of all three arguments.
     */
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();
        numbers.add(CH_NUMB_OUT1);
        numbers.add(CH_NUMB_OUT2);
        numbers.add(CH_NUMB_OUT3);
        numbers.add(CH_NUMB_OUT4);
        numbers.add(CH_NUMB_OUT5);
        numbers.add(CH_NUMB_OUT6);
        numbers.add(CH_NUMB_OUT7);
        numbers.add(CH_NUMB_OUT8);
        numbers.add(CH_TEMP_DS);
        numbers.add(CH_TEMP_I2C);
        numbers.add(CH_HUM_I2C);
        numbers.add(CH_PRESS_I2C);
        numbers.add(CH_LUM_I2C);
        return numbers;
    }

    /**
     * The relay mode parameter 0 is the only parameter recorded in statistics, whatever the
     * firmware or mode.
     */
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion){
        ArrayList<Integer> numbers = new ArrayList<>();
        numbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return numbers;
    }

    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params){
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();
        numbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return numbers;
    }

    /**
     * Builds one row per output value. A row's text is the alias of the command that the value
     * maps back to, found among allPossibleCommands under the controller, channel and mode key,
     * plus a bracketed countdown when the value encodes a timer. Example: 1 on OUT1 maps to OutOn,
     * and that command's alias becomes the row text. A missing command leaves only the timer part,
     * or nothing.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> allPossibleCommands)
    {
        ArrayList<StatisticsEntityDataUi> commands = new ArrayList<>();
        for(Integer channelNumber : channelsValues.keySet()){
            // Null keys and values, sensor channels and numbers absent from channels are skipped
            // without a row, so the result can be shorter than the map.
            if(channelNumber == null) continue;
            if(isInChannel(channelNumber)) continue;
            Integer channelValue = channelsValues.get(channelNumber);
            if(channelValue == null) continue;
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if(channel == null) continue;
            String controllerAndChannelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            String timer = ChannelsHelper.isChannelValueCountdownTimer(channelValue) ? (" (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")") : "";
            // Mode is passed in the controllerMode position of getCommandKeyByChannelValue, which
            // does not use it on this device.
            ChannelCommand_v2 channelCommandPrev = ChannelCommandsHelper.getCommandByKeyOfType_v2(allPossibleCommands.get(controllerAndChannelKey), getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels));
            String command = channelCommandPrev == null ? "" : channelCommandPrev.getAlias();
            command = command + timer;
            commands.add(new StatisticsEntityDataUi(channel.getName(), command, "", channelNumber));
        }
        return commands;
    }

    /**
     * One row per sensor value in channelsValues, and other keys are ignored. A sensor missing from
     * channels still gets a row, with an empty name.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands)
    {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();
        for(int i = 0; i < channelsValues.size(); i++){
            int channelNumber = channelsValues.keyAt(i);
            if(isInChannel(channelNumber)) {
                // Reads by key rather than by position, which gives the same value here since the
                // key came from keyAt(i).
                String valueStr = convertChannelValueFromModelToUi(mode, channelNumber, channelsValues.get(channelNumber));
                Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
                String channelName = channel == null ? "" : channel.getName();
                // Each sensor supplies its unit, and the two temperature channels share one.
                String channelMeasurement = getChannelMea(channelNumber);
                result.add(new StatisticsEntityDataUi(channelName, valueStr, channelMeasurement, channelNumber));
            }
        }
        return result;
    }

    /**
     * Unit label per sensor; outputs and unknown numbers get an empty string.
     */
    private String getChannelMea(int channelNumber){
        String mea;
        switch (channelNumber){
            case CH_TEMP_DS:
            case CH_TEMP_I2C:
                mea = ModeSensorHelper.MEA_TEMPERATURE;
                break;
            case CH_HUM_I2C:
                mea = ModeSensorHelper.MEA_HUMIDITY;
                break;
            case CH_PRESS_I2C:
                mea = ModeSensorHelper.MEA_PRESSURE_SHORT;
                break;
            case CH_LUM_I2C:
                mea = ModeSensorHelper.MEA_LUMINOSITY;
                break;
            default:
                mea = "";
        }
        return mea;
    }

    /**
     * The stubs from here on answer that the device has no string-valued channels, parameter
     * masks, controller modes, display-mode parameter or controller command titles.
     */
    public boolean hasAllowableValuesOfChannels_Str () {
        return false;
    }

    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber){
        return new LinkedHashSet<>();
    }

    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params){
        return null;
    }

    public String getTitleOfParamMask(int controllerMode, int paramNumber){
        return "";
    }

    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue){
        return "";
    }

    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue){
        return Integer.MIN_VALUE;
    }

    /**
     * Only output values are averaged per day in statistics.
     */
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber){
        return isOutChannel(channelNumber);
    }

    /**
     * These overloads ignore the mode or the channel collection and defer to the static number
     * test.
     */
    public boolean isOutChannel(int controllerMode, int channelNumber){
        return isOutChannel(channelNumber);
    }

    public boolean isOutChannel(Collection<Channel> channels, int channelNumber){
        return isOutChannel(channelNumber);
    }

    public boolean isInChannel(Collection<Channel> channels, int channelNumber){
        return isInChannel(channelNumber);
    }

    /**
     * Channel values are never summed for a controller command here.
     */
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues){
        return Integer.MIN_VALUE;
    }

    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber){
        return false;
    }

    /**
     * Returns true for every mode; channel values are treated as two-state and independent of each
     * other whatever the number.
     */
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode){
        return true;
    }

    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber)
    {
        return true;
    }

    /**
     * Outputs switch between discrete states, so they are not smooth; every other number, sensors
     * and 13 included, counts as changing smoothly.
     */
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber)
    {
        switch (channelNumber){
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
            case CH_NUMB_OUT5:
            case CH_NUMB_OUT6:
            case CH_NUMB_OUT7:
            case CH_NUMB_OUT8: return false;
            default: return true;
        }
    }

    public boolean isChannelIndependent(int controllerMode, int channelNumber){
        return true;
    }

    /**
     * Both overloads accept any value for any channel; there is no range check here.
     */
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue){
        return true;
    }

    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString){
        return true;
    }

    public String getModeKey(int controllerMode){
        return "";
    }

    public String getModeTitleForStatistics(int controllerMode){
        return "";
    }

    /**
     * Returns 13, the only number in this class outside both the input and output sets.
     */
    public int getNumberOfComplexVirtualChannel(){
        return CH_NUMB_VIRTUAL;
    }

    public String getModeTitleByModeKey(String modeKey){
        return "";
    }

    public String getCommandTitle(int controllerMode, String commandKey){
        return "";
    }

    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey){
        return false;
    }

    public String getCommandKeyByControllerStateKey(String stateKey){
        return "";
    }

    public String getStateKeyByControllerCommandKey(String controllerCommandKey){
        return "";
    }

    public String getCommandsTitleOfControllerParam(int controllerIdentifier, ControllersParameter param, String commandKey){
        return "";
    }

    /**
     * No controller, parameter or mask command produces a value here, so Integer.MIN_VALUE comes
     * back.
     */
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues){
        return Integer.MIN_VALUE;
    }

    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue){
        return Integer.MIN_VALUE;
    }

    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue){
        return Integer.MIN_VALUE;
    }

    /**
     * The device reports no energy monitors; the mEnergyMonitorHelper field is not involved.
     */
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers(){
        return new ArrayList<>();
    }

    /**
     * No help text for channels or the clock; both give HelpInfo.createEmpty().
     */
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params){
        return HelpInfo.createEmpty();
    }

    public HelpInfo getHelpInfoOfRtc(){
        return HelpInfo.createEmpty();
    }

    public boolean needSetCommandsTitles(Controller controller){
        return true;
    }

    /**
     * A new empty list on each call; the port helper field was built from this list.
     */
    public ArrayList<ControllerPort> getPorts()
    {
        return new ArrayList<>();
    }

    public PortHelper getPortHelper()
    {
        return mPortHelper;
    }

    /**
     * Channel groups, name parameters and sensor indexes are not used on this device.
     */
    public boolean isChannelsGroupsData(){
        return false;
    }

    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues){
        return false;
    }

    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers()
    {
        return new LinkedHashMap<>();
    }

    /**
     * Copies the shared static map so callers cannot change it through the result.
     */
    public LinkedHashMap<String, Byte> getSensorsTypes(){
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * Byte.MIN_VALUE and -1 mean that no sensor index, parameter mode or significant channel
     * exists.
     */
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber){
        return Byte.MIN_VALUE;
    }

    public String getParamMea(byte paramMode, int paramNumber){
        return "";
    }

    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode){
        return -1;
    }

    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups){
        return false;
    }

    public boolean isControllerModeWithSeveralStates(int controllerMode){
        return false;
    }

    public byte getParamMode(NetworkDevice controller, ControllersParameter param){
        return -1;
    }

    /**
     * Channel types are not changed by group membership here; the body is empty.
     */
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int channelNumber, boolean isInChannel) {}

    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    /**
     * Statistics data needs no conversion for this device and is returned as the same object.
     */
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }
}
