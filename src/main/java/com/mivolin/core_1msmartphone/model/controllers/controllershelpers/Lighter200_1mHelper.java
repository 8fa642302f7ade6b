/*
 * Describes one two-output device model to the shared controller code: which channel numbers
 * exist, which commands each channel offers, how channel values map to command keys, how values
 * convert between UI strings and model integers, and how statistics rows are built. Channels 0 and
 * 1 are outputs, whose static or impulse type comes from parameters 1 and 5 through
 * updateChannelsTypeByParameters, and channel 2 is a button input that only takes InValue. Most
 * controller-level and parameter-level overrides return empty collections, empty strings or
 * sentinels such as Integer.MIN_VALUE. The statistics methods feed each recorded value through
 * getCommandKeyByChannelValue and then look up that command's alias in a map keyed by channel key.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Singleton holder of this device's rules; callers reach it only through getInstance, because the
 * constructor is private, and its two helper fields are created once with that instance.
 */
public class Lighter200_1mHelper extends ControllerHelperBase
{
    /**
     * Built from getPorts(), which returns a new empty list, so this port helper is given no
     * ports; the instance-method call is made during field initialisation and works because
     * getPorts reads no fields.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
            Integer.MIN_VALUE, 0, 0, 0, 0);

    /**
     * Passed to StatisticHelper at construction; the positive parameter numbers declared below run
     * from 0 to 8, so 9 lies just past them.
     */
    private static final int PARAM_NUMB_STATISTICS = 9;

    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Output channel modes: getModeOfOutChannel and getCommandsKeysOfChannelByChannelMode choose
     * between these two values, and getOutChannelsModes lists them in this order.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;


    /**
     * Returned by getNumberOfComplexVirtualChannel; it lies just past the real channel numbers 0,
     * 1 and 2.
     */
    public static final int CH_NUMB_VIRTUAL = 3;
    /**
     * The button channel is not an input for isInChannel, so every method that treats it specially
     * compares the number with this constant directly.
     */
    public static final int CH_NUMB_IN_BUTTON = 2;

    public static final int CH_NUMB_OUT1 = 0;
    public static final int CH_NUMB_OUT2 = 1;

    /**
     * The values of these two parameters are read as channel type codes by
     * updateChannelsTypeByParameters, which decides from them whether each output is impulse or
     * static.
     */
    public static final int PARAM_NUMB_OUT1_TYPE = 1;
    public static final int PARAM_NUMB_OUT2_TYPE = 5;

    /**
     * Negative numbers keep these name parameters apart from the device parameters numbered 0 to
     * 8.
     */
    public static final int PARAM_NUMB_OUT1_CHANNEL_NAME = -1;
    public static final int PARAM_NUMB_OUT2_CHANNEL_NAME = -2;
    public static final int PARAM_NUMB_SENSOR1_NAME = -3;
    public static final int PARAM_NUMB_SENSOR2_NAME = -4;
    public static final int PARAM_NUMB_SENSOR3_NAME = -5;

    /**
     * Looked up by getSpeechTagsForNewChannelsValues: the ON tag of an output is chosen when its
     * new value is non-zero, and the OFF tag when it is 0.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;

    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104;


    /**
     * Parameter 0 is also the only parameter that the statistics methods list.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;


    /**
     * The first output's block runs from parameter 1 to 4 (type, delay on, delay off, initial
     * value), and the second output's block repeats that layout at 5 to 8, offset by 4.
     */
    public static final int PARAM_NUMB_OUT1_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 3;


    public static final int PARAM_NUMB_OUT1_INIT_VALUE = 4;

    public static final int PARAM_NUMB_OUT2_DELAY_ON = 6;
    public static final int PARAM_NUMB_OUT2_DELAY_OFF = 7;




    public static final int PARAM_NUMB_OUT2_INIT_VALUE = 8;



    /**
     * Only 0 and 1 are outputs; the button (2) and the virtual channel (3) both give false.
     */
    public static boolean isOutChannel(int channelNumber)
    {
        return channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2;
    }

    /**
     * Always false, so each "else if (isInChannel...)" branch in this class is never taken, and
     * the button channel reaches the input handling only through explicit CH_NUMB_IN_BUTTON
     * checks.
     */
    public static boolean isInChannel(int channelNumber)
    {
        return false;
    }

    private static Lighter200_1mHelper instance;

    private Lighter200_1mHelper()
    {
    }

    /**
     * Lazy creation; synchronized makes concurrent first calls share one instance instead of each
     * building its own.
     */
    public static synchronized Lighter200_1mHelper getInstance()
    {
        if (instance == null)
        {
            instance = new Lighter200_1mHelper();
        }
        return instance;
    }





    /**
     * getModes returns an empty set, so these mode lookups return neutral values (0, empty string,
     * empty set) whatever controllerMode they receive.
     */
    @Override
    public byte getModeCode(int controllerMode)
    {
        return 0;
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

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public String getParamMea(byte paramMode, int firmwareId) {
        return "";
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Byte> getModes()
    {
        return new HashSet<>();
    }

    /**
     * Builds command key to title pairs for the commands that ChannelCommandsManager holds for key
     * and key2. OutStop and DiscreteInverse take their type's own name; other commands take a
     * title from statesTitles. Example with ["On","Off"]: OutOn gets "On", OutOff gets "Off", and
     * InInactive gets "On". With one title, OutOff and InInactive are left out. statesTitles must
     * hold at least one entry whenever any other command is present, or get(0) throws. The result
     * is a HashMap, so it keeps no order.
     */
    public Map<String, String> getCommandTitles(String key, String key2, ArrayList<String> statesTitles, int firmwareId)
    {
        Map<String, String> commandTitles = new HashMap<>();

        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(key,key2);

        for (ChannelCommand_v2 com : commands)
        {
            if (com.getType() == ChannelCommandType.OutStop)
            {
                commandTitles.put(com.getKey(), ChannelCommandType.OutStop.getName());
            }
            else if (com.getType() == ChannelCommandType.DiscreteInverse)
            {
                commandTitles.put(com.getKey(),ChannelCommandType.DiscreteInverse.getName());
            }
            else
            {
                // With fewer than two titles there is no second title for an "off" command, so
                // those commands get no entry at all rather than reusing the first title.
                if ((statesTitles.size() < 2) && ((com.getType() == ChannelCommandType.OutOff) || (com.getType() == ChannelCommandType.InInactive)))
                {
                    continue;
                }

                // The value 1 serves both as the minimum size minus one and as the index of the
                // "off" title in statesTitles.
                int statesCountForOffOut = 1;
                if ((statesTitles.size() > statesCountForOffOut) && (com.getType() == ChannelCommandType.OutOff))
                {
                    commandTitles.put(com.getKey(), statesTitles.get(statesCountForOffOut));
                }
                else
                {
                    commandTitles.put(com.getKey(), statesTitles.get(0));
                }
            }
        }

        return commandTitles;
    }

    /**
     * The full set of output command keys in a fixed order, given whatever the channel's type;
     * per-channel methods below narrow it to OutStop or OutOff.
     */
    public LinkedHashSet<String> getCommandsKeysOfChannels()
    {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.OutOff.toString());

        commandsKeys.add(ChannelCommandType.OutStop.toString());
        commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());

        return commandsKeys;
    }

    /**
     * The button gets only InValue. An output gets OutOn, then OutStop when channelMode is impulse
     * or OutOff otherwise, then DiscreteInverse. Any other channel gets an empty set. Output
     * status comes from the stored type, but the stop/off choice comes from channelMode, so a
     * caller can preview a mode the channel does not have yet: a static output asked with mode 1
     * gives [OutOn, OutStop, DiscreteInverse].
     */
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if (selectedChannel == null)
        {
            return new LinkedHashSet<>();
        }

        if (selectedChannel.getNumber() == CH_NUMB_IN_BUTTON)
        {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (ChannelsHelper.isOutChannelByType(selectedChannel.getChannelType()))
        {
            commands.add(ChannelCommandType.OutOn.toString());

            if (channelMode == MODE_CH_OUT_IMPULSE)
            {
                commands.add(ChannelCommandType.OutStop.toString());
            }
            else
            {
                commands.add(ChannelCommandType.OutOff.toString());
            }

            commands.add(ChannelCommandType.DiscreteInverse.toString());

        }

        return commands;
    }

    /**
     * Same ordering as getCommandsKeysOfChannelByChannelMode, but the stop/off choice comes from
     * the channel's own type through ChannelsHelper.isImpulseByType.
     */
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode)
    {
        if (channel == null)
        {
            return new LinkedHashSet<>();
        }

        if (channel.getNumber() == CH_NUMB_IN_BUTTON)
        {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (ChannelsHelper.isOutChannelByType(channel.getChannelType()))
        {
            commands.add(ChannelCommandType.OutOn.toString());

            if (ChannelsHelper.isImpulseByType(channel.getChannelType()))
            {
                commands.add(ChannelCommandType.OutStop.toString());
            }
            else
            {
                commands.add(ChannelCommandType.OutOff.toString());
            }

            commands.add(ChannelCommandType.DiscreteInverse.toString());

        }

        return commands;
    }

    /**
     * Outputs get {static, impulse}; since isInChannel is always false, every other channel
     * number, the button included, gets an empty set.
     */
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber)
    {
        if  (isOutChannel(channelNumber))
        {
            return getOutChannelsModes();
        }
        else if (isInChannel(channelNumber))
        {
            return getInChannelsModes();
        }
        else
        {
            return new LinkedHashSet<>();
        }
    }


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

    /**
     * channel must not be null. Because isInChannel never matches, every channel, the button
     * included, is answered from its impulse flag.
     */
    public byte getChannelMode(NetworkDevice controller, Channel channel)
    {
        if (isInChannel(channel.getNumber()))
        {
            return 0;
        }
        else
        {
            return getModeOfOutChannel(channel);
        }
    }

    /**
     * Reads the channel's impulse flag rather than its type code, unlike getCommandsKeysOfChannel.
     */
    private static byte getModeOfOutChannel(Channel channel)
    {
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }

    /**
     * Parameters have no modes here: an empty set, -1 and null stand for "none".
     */
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber)
    {
        return new LinkedHashSet<>();
    }

    public byte getParamMode(NetworkDevice controller, ControllersParameter param)
    {
        return -1;
    }

    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params)
    {
        return null;
    }


    /**
     * Sentinels for "no channel" (-1) and "no value" (Integer.MIN_VALUE), whatever the command
     * key.
     */
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    /**
     * Maps a command key to the value it drives the channel to. OutSetValue passes value through,
     * OutOn gives 1, and OutOff and OutStop give 0. Any other key, DiscreteInverse included,
     * yields Integer.MIN_VALUE as "no value". key must not be null, and controllerMode and
     * channelNumber do not affect the result.
     */
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
        {
            return channelValue;
        }
        else if (commandKey.equals(ChannelCommandType.OutOn.toString()))
        {
            return 1;
        }
        else if (commandKey.equals(ChannelCommandType.OutOff.toString()))
        {
            return 0;
        }
        else if (commandKey.equals(ChannelCommandType.OutStop.toString()))
        {
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Gives the same mapping as getChannelValueByCommandKeyAndControllerValue: OutSetValue passes
     * the value through, OutOn gives 1, OutOff and OutStop give 0, and anything else gives
     * Integer.MIN_VALUE. The two bodies are separate copies, so a change to one mapping leaves the
     * other unchanged; commandKey must not be null.
     */
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
        {
            return channelValue;
        }
        else if (commandKey.equals(ChannelCommandType.OutOn.toString()))
        {
            return 1;
        }
        else if (commandKey.equals(ChannelCommandType.OutOff.toString()))
        {
            return 0;
        }
        else if (commandKey.equals(ChannelCommandType.OutStop.toString()))
        {
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Reverses the value mapping for display and statistics. The button always gets InValue,
     * whatever its value. For an output, 0 gives OutStop on an impulse channel and OutOff on a
     * static one, and any non-zero value, negative included, gives OutOn. Example: impulse channel
     * 1 with value 0 gives OutStop, and with value 5 gives OutOn. Other numbers give an empty
     * string.
     */
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels)
    {
        if (channelNumber == CH_NUMB_IN_BUTTON)
        {
            return ChannelCommandType.InValue.toString();
        }

        if (isOutChannel(channelNumber))
        {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            // When the output is missing from channels its type is unknown, so the key falls back
            // to OutOff whatever the value.
            if (channel == null)
            {
                return ChannelCommandType.OutOff.toString();
            }

            ChannelCommandType type;

            if (channelValue == 0)
            {
                if (channel.getIsImpulse())
                {
                    type = ChannelCommandType.OutStop;
                }
                else
                {
                    type = ChannelCommandType.OutOff;
                }
            }
            else
            {
                type = ChannelCommandType.OutOn;
            }

            String channelKey = type.toString();

            return channelKey;
        }
        else if (isInChannel(channelNumber))
        {
            if (channelValue == 0)
            {
                return ChannelCommandType.InInactive.toString();
            }
            else if (channelValue > 0)
            {
                return ChannelCommandType.InActive.toString();
            }
            else
            {
                return "";
            }
        }
        else
        {
            return "";
        }
    }



    /**
     * Returns true for every channel number, the button included.
     */
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber)
    {
        return true;
    }

    /**
     * Picks the one command a single tap should send: an impulse output, or any output whose
     * integer value is 0, gets OutOn, and a static output that is on gets OutOff. Example: a
     * static output at 1 gives OutOff, and at 0 gives OutOn. isInChannel always returns false, so
     * the empty-key branch is never taken; channel must not be null.
     */
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel)
    {
        if (isInChannel(channel.getChannelType()))
        {
            return "";
        }

        if (ChannelsHelper.isImpulseByType(channel.getChannelType()) || (ChannelsHelper.getChannelValueAsInteger(channel) == 0))
        {
            return ChannelCommandType.OutOn.toString();
        }
        else
        {
            return ChannelCommandType.OutOff.toString();
        }
    }

    /**
     * These overloads ignore the channels collection and the mode, and decide by the channel
     * number alone.
     */
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber)
    {
        return isOutChannel(channelNumber);
    }

    public boolean isInChannel(Collection<Channel> channels, int channelNumber)
    {
        return isInChannel(channelNumber);
    }

    public boolean isOutChannel(int controllerMode, int channelNumber)
    {
        return isOutChannel(channelNumber);
    }

    public boolean isChannelsGroupsData() {
        return false;
    }

    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Only InValue, the button's command, lets the user enter a value; commandKey must not be
     * null.
     */
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey)
    {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    /**
     * No controller-level commands exist here, so these return an empty map, an undefined
     * parameter value, and false for "names changed".
     */
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue)
    {
        return new HashMap<>();
    }

    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue)
    {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues)
    {
        return false;
    }

    /**
     * Copies the output types stored in parameters 1 and 5 onto channels 0 and 1. Both parameters
     * are read before any channel is touched, and if either is missing the method returns with
     * neither channel changed, even when parameter 1 was found. Each parameter value is tested as
     * a channel type code with ChannelsHelper.isImpulseByType. An output channel missing from the
     * controller is skipped without affecting the other one.
     */
    public void updateChannelsTypeByParameters(Controller controller)
    {
        ControllersParameter typeTkParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_TYPE, controller.getParameters());
        if (typeTkParam == null)
        {
            return;
        }

        boolean isOut1Impulse = ChannelsHelper.isImpulseByType(typeTkParam.getValue());

        typeTkParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_TYPE, controller.getParameters());
        if (typeTkParam == null)
        {
            return;
        }

        boolean isOut2Impulse = ChannelsHelper.isImpulseByType(typeTkParam.getValue());


        Channel channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1);
        if (channel != null)
        {
            ChannelsHelper.setChannelImpulse(channel, isOut1Impulse);
        }

        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT2);
        if (channel != null)
        {
            ChannelsHelper.setChannelImpulse(channel, isOut2Impulse);
        }
    }

    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups)
    {
        return false;
    }

    /**
     * The control channels are always 0 and 1 in that order; the channels argument is not
     * consulted.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> numbers = new LinkedHashSet<>();
        numbers.add(CH_NUMB_OUT1);
        numbers.add(CH_NUMB_OUT2);
        return numbers;
    }

    /**
     * Left empty, so group-driven type changes do not alter this device's channels.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> controllerChannels, int channelNumber, boolean isImpulse)
    {

    }


    /**
     * Parameters and the controller itself carry no commands here, so each of these returns an
     * empty collection.
     */
    public Set<String> getCommandsKeysOfParameters()
    {
        return new HashSet<>();
    }

    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode)
    {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    public LinkedHashSet<String> getCommandsKeysOfController()
    {
        return new LinkedHashSet<>();
    }

    public Set<Integer> getControlParametersNumbers(int controllerMode)
    {
        return new HashSet<>();
    }

    public Set<Integer> getControlParametersMaskNumbers(int controllerMode)
    {
        return new HashSet<>();
    }

    /**
     * "No key" and "no value" sentinels, since there are no controller-level commands.
     */
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode) {
        return new LinkedHashSet<>();
    }

    /**
     * The button gets only InValue. Any other channel, an output or not, gets OutOn, then OutStop
     * or OutOff depending on its impulse flag, then DiscreteInverse; mode and params are not
     * consulted, and channel must not be null.
     */
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        if (channel.getNumber() == CH_NUMB_IN_BUTTON)
        {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> keys = new LinkedHashSet<>();

        keys.add(ChannelCommandType.OutOn.toString());

        if (channel.getIsImpulse())
        {
            keys.add(ChannelCommandType.OutStop.toString());
        }
        else
        {
            keys.add(ChannelCommandType.OutOff.toString());
        }

        keys.add(ChannelCommandType.DiscreteInverse.toString());

        return keys;
    }

    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    /**
     * Scenario clauses may refer to both outputs and the button, in the order 0, 1, 2, whatever
     * mode or params are given.
     */
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params){
        LinkedHashSet<Integer> channelsNumbers= new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        return channelsNumbers;
    }

    /**
     * Always outputs 0 and 1; the mode, channels and params arguments do not change the result.
     */
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> channelsNumbers= new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        return channelsNumbers;
    }


    /**
     * The controller has no states of its own, so every state query returns an empty set.
     */
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }

    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * channelMode does not matter for states, so this delegates to the mode-only variant.
     */
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Each output, impulse or static, offers the OutOn and OutOff states; the button and any other
     * number get an empty set.
     */
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        if ((channelNumber == CH_NUMB_OUT1) || (channelNumber == CH_NUMB_OUT2)) {
            keys.add(ChannelState.OutOn.getKey());
            keys.add(ChannelState.OutOff.getKey());
        }

        return keys;
    }


    /**
     * Byte.MIN_VALUE for every channel number, which getMeaByChannelNumber_Sensor passes on to
     * ModeSensorHelper as the sensor index.
     */
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber)
    {
        return Byte.MIN_VALUE;
    }

    /**
     * The button's text is parsed as an analog value with step 1; outputs and any other number are
     * parsed as discrete values, so the output branch and the final fallback give the same result.
     */
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue)
    {
        if (channelNumber == CH_NUMB_IN_BUTTON)
        {
            final float step = 1;
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, step);
        }
        else if ((channelNumber == CH_NUMB_OUT1) || (channelNumber == CH_NUMB_OUT2))
        {
            return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
        }

        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    /**
     * Mirrors convertChannelValueFromUiToModel: outputs and unknown numbers are shown as discrete
     * values, and the button as an analog value with factor 1 and no decimal digits.
     */
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue)
    {
        if ((channelNumber == CH_NUMB_OUT1) || (channelNumber == CH_NUMB_OUT2))
        {
            return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        }
        else if (channelNumber == CH_NUMB_IN_BUTTON)
        {
            final int decimalDigitsCount = 0;

            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, decimalDigitsCount);
        }

        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    /**
     * Every parameter converts with factor 1, whatever its number or the mode.
     */
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue)
    {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue)
    {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    /**
     * Outputs 0 and 1 are always in statistics; button channel 2 is added only when FirmwareHelper
     * reports the firmware has a button channel. The LinkedHashSet variant below applies the same
     * rule.
     */
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> numbers = new ArrayList<>();

        numbers.add(0);
        numbers.add(1);

        if(FirmwareHelper.isFirmwareWithButtonChannel_Lighter200(firmwareVersion))
        {
            numbers.add(2);
        }

        return numbers;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        numbers.add(0);
        numbers.add(1);

        if(FirmwareHelper.isFirmwareWithButtonChannel_Lighter200(firmwareVersion))
        {
            numbers.add(2);
        }

        return numbers;
    }

    /**
     * Only parameter 0, the same number as PARAM_NUMB_RELAY_MODE_TYPE, is recorded in statistics;
     * the firmware version does not change this.
     */
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion)
    {
        ArrayList<Integer> numbers = new ArrayList<>();
        numbers.add(0);

        return numbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();
        numbers.add(0);

        return numbers;
    }

    /**
     * Every channel counts as independent, and no parameter as signed.
     */
    public boolean isChannelIndependent(int controllerMode, int channelNumber)
    {
        return true;
    }

    public boolean isParamSigned(int controllerMode, int paramNumber)
    {
        return false;
    }

    /**
     * Only the outputs are listed as signed; the button has no entry, so a lookup for channel 2
     * finds null.
     */
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode)
    {
        Map<Integer, Boolean> params = new HashMap<>();
        params.put(CH_NUMB_OUT1, true);
        params.put(CH_NUMB_OUT2, true);
        return params;
    }

    /**
     * Fixed answers, whatever the mode, firmware or channel: controller values take text input,
     * and no channel changes smoothly.
     */
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode)
    {
        return true;
    }

    public boolean isSmoothChangingValueOfChannel(int firmwareId, int channelNumber)
    {
        return false;
    }

    /**
     * A new HashMap copy, so later changes to the result leave the caller's map as it was;
     * channelsValues must not be null.
     */
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        Map<Integer, Integer> map = new HashMap<>(channelsValues);
        return map;
    }

    /**
     * Command titles are always needed; the parameter-mask and parameter command lookups that
     * follow all return "none" sentinels.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int firmwareId, ControllersParameter controllersParameter, String commandKey) {
        return "";
    }

    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    /**
     * No controller-level command takes a user value, and channel values are never summed.
     */
    public boolean canUserSetValueOfThisCommandForController(String commandKey)
    {
        return false;
    }

    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }

    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber)
    {
        return false;
    }

    public boolean hasAllowableValuesOfChannels_Str()
    {
        return false;
    }

    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    /**
     * Copies into LinkedHashMap keep the source map's iteration order and return the values
     * unchanged.
     */
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new LinkedHashMap<>(channelsValues);
    }

    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues)
    {
        return new LinkedHashMap<>(paramsValues);
    }

    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new LinkedHashMap<>(channelsValues);
    }

    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    /**
     * For each output in channelsValues, looks up the speech tag parameter for its new state and adds
     * that parameter's title, in the order of channelsValues. Values must not be null, because they are
     * unboxed for the comparison with 0. Example: {0: 1, 1: 0} looks up -101, then -104.
     */
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        ArrayList<String> list = new ArrayList<>();

        for(int channelNumber : channelsValues.keySet())
        {
            // Stays Integer.MIN_VALUE for any number other than the two outputs, for example the
            // button; the lookup below still runs, and adds a title only if params holds a
            // parameter with that number.
            int speechTagParamNumber = Integer.MIN_VALUE;

            switch (channelNumber)
            {
                case CH_NUMB_OUT1:
                {
                    if(channelsValues.get(channelNumber) == 0)
                    {
                        speechTagParamNumber = PARAM_NUMB_OUT1_SPEECH_TAG_OFF;
                    }
                    else
                    {
                        speechTagParamNumber = PARAM_NUMB_OUT1_SPEECH_TAG_ON;
                    }
                    break;
                }
                case CH_NUMB_OUT2:
                {
                    if(channelsValues.get(channelNumber) == 0)
                    {
                        speechTagParamNumber = PARAM_NUMB_OUT2_SPEECH_TAG_OFF;
                    }
                    else
                    {
                        speechTagParamNumber = PARAM_NUMB_OUT2_SPEECH_TAG_ON;
                    }
                    break;
                }
                default:
                {
                    break;
                }
            }

            ControllersParameter tagParam = ControllersParametersHelper.getParamByNumber(speechTagParamNumber, params);
            // Outputs whose speech tag parameter is absent add nothing, so the list can be shorter
            // than channelsValues.
            if(tagParam != null)
            {
                list.add(tagParam.getTitle());
            }
        }

        return list;
    }




    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Only the button is checked: its text, once converted, must lie in 0..9. Text for any other
     * channel is accepted as it stands.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            int number = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
            if ((number < 0) || (number > 9)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue)
    {
        // Outputs accept any non-negative value, so values above 1 also pass; the button needs
        // 0..9, and other numbers always pass.
        if ((channelNumber == CH_NUMB_OUT1) || (channelNumber == CH_NUMB_OUT2))
        {
            return channelValue >= 0;
        }
        else if (channelNumber == CH_NUMB_IN_BUTTON)
        {
            return (channelValue >= 0) && (channelValue <= 9);
        }

        return true;
    }

    /**
     * Together with getKeysOfIndependenceOutTriggerChannels, this splits the outputs by channel
     * type, so each output key lands in exactly one of the two sets. Order follows
     * channels.
     */
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params,
                                                                            Controller controller)
    {
        LinkedHashSet<String> channelsControlItems = new LinkedHashSet<>();

        for (Channel channel : channels)
        {
            if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType()))
            {
                // Keys come from the controller and channel; the set drops duplicate keys and
                // keeps the order of first insertion.
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                channelsControlItems.add(channelKey);
            }
        }

        return channelsControlItems;
    }

    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels,
                                                                            Controller controller)
    {
        LinkedHashSet<String> channelsControlItems = new LinkedHashSet<>();

        for (Channel channel : channels)
        {
            // The negated type test is the complement of the impulse method's test, and this
            // variant takes no params argument.
            if (isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType()))
            {
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                channelsControlItems.add(channelKey);
            }
        }

        return channelsControlItems;
    }

    /**
     * No energy monitors and no help content: an empty list and empty HelpInfo objects.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        HelpInfo helpInfo = HelpInfo.createEmpty();
        return helpInfo;
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        HelpInfo helpInfo = HelpInfo.createEmpty();
        return helpInfo;
    }

    /**
     * Returns a new empty list on each call, including the call made while mPortHelper is being
     * initialised.
     */
    public ArrayList<ControllerPort> getPorts()
    {
        ArrayList<ControllerPort> ports = new ArrayList<>();
        return ports;
    }

    public PortHelper getPortHelper()
    {
        return mPortHelper;
    }

    public static boolean canUseDecimalTimeout(int firmwareId)
    {
        String version = FirmwareHelper.getFirmwareVersionAsString(firmwareId);
        return (FirmwareHelper.isFirstVersionNewerThanSecond(version, "0.7.2.59"));
    }

    /**
     * Statistics values pass through unchanged.
     */
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data)
    {
        return data;
    }

    /**
     * Builds one row for each recorded output value. Null keys, the button, null values and
     * channels missing from channels are skipped. The command key comes from
     * getCommandKeyByChannelValue with the statistics mode, and the row text is that command's
     * alias from the command set stored under the channel's key for this mode. Example: static
     * output 0 recorded as 1 gives OutOn, so the row shows OutOn's alias under the channel's name.
     * A countdown-timer value adds its converted time in brackets after the alias.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels,
                                                                                                             Map<Integer, Integer> channelsValues, Controller controller,
                                                                                                             Map<String, Set<ChannelCommand_v2>> controllerModeKeyAndCommandsMap) {
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUiList = new ArrayList<>();

        for(Integer chNumb : channelsValues.keySet())
        {
            if (chNumb == null)
            {
                continue;
            }

            if (isInChannel(chNumb) || (chNumb == CH_NUMB_IN_BUTTON))
            {
                continue;
            }

            Integer chValue = channelsValues.get(chNumb);
            if (chValue == null)
            {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);
            if (channel == null)
            {
                continue;
            }

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            // The key includes the mode, so commands are looked up per mode in
            // controllerModeKeyAndCommandsMap.
            Set<ChannelCommand_v2> commands = controllerModeKeyAndCommandsMap.get(channelKey);
            String commandKey = getCommandKeyByChannelValue(mode, chNumb, chValue, channels);

            String countDownStr = "";
            String meaStr = "";
            if(ChannelsHelper.isChannelValueCountdownTimer(chValue))
            {
                countDownStr = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(chValue);
                countDownStr = " (" + countDownStr + ")";
            }
            ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands, commandKey);
            // No matching command leaves the alias empty, but the row is still added with the
            // channel's name.
            String cmdStr = channelCommand == null ? "" : channelCommand.getAlias();
            cmdStr = cmdStr.concat(countDownStr);
            meaStr = "";
            String titleOfCh = channel.getName();
            StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(titleOfCh, cmdStr, meaStr, chNumb);
            statisticsEntityDataUiList.add(statisticsEntityDataUi);

        }

        return statisticsEntityDataUiList;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels,
                                                                                                            SparseIntArray channelsValues, Controller controller,
                                                                                                            Map<String, Set<ChannelCommand_v2>> controllerModeKeyAndCommandsMap) {
        // Goes through the SparseIntArray by index; since isInChannel is false, only the button's
        // entries produce rows. The alias lookup runs first, and then its text is replaced by the
        // value written as an integer (factor 1, no decimals). The title comes from the
        // unit_button string resource instead of the channel name, but the channel must still be
        // found in channels or the entry is skipped.
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUiList = new ArrayList<>();

        for(int pos = 0; pos < channelsValues.size(); pos++)
        {
            int chNumb = channelsValues.keyAt(pos);
            if (isInChannel(chNumb) || (chNumb == CH_NUMB_IN_BUTTON))
            {
                // The key came from keyAt, so this get finds the stored value rather than its
                // default of 0.
                int chValue = channelsValues.get(chNumb);

                Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);
                if (channel == null)
                {
                    continue;
                }


                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
                Set<ChannelCommand_v2> commands = controllerModeKeyAndCommandsMap.get(channelKey);
                String commandKey = getCommandKeyByChannelValue(mode, chNumb, chValue, channels);
                ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands, commandKey);
                String cmdStr = channelCommand == null ? "" : channelCommand.getAlias();

                if(chNumb == CH_NUMB_IN_BUTTON)
                {
                    cmdStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(chValue, 1, 0);
                }

                String meaStr = getMeaByChannelNumber(chNumb, mode);
                String titleOfCh = chNumb == CH_NUMB_IN_BUTTON ? AppCore.getContext().getString(R.string.unit_button) : channel.getName();
                StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(titleOfCh, cmdStr, meaStr, chNumb);
                statisticsEntityDataUiList.add(statisticsEntityDataUi);
            }
        }

        return statisticsEntityDataUiList;
    }

    /**
     * Returns an empty unit string for every channel and mode.
     */
    private String getMeaByChannelNumber(int chNumb, byte mode)
    {
        return "";
    }

    /**
     * Resolves a unit through ModeSensorHelper using getChannelIndexOfSensorByChannelNumber, which
     * gives Byte.MIN_VALUE for every channel here.
     */
    private String getMeaByChannelNumber_Sensor(int chNumb, byte mode)
    {
        String mea = "";

        final byte chInd = getChannelIndexOfSensorByChannelNumber(chNumb);
        mea = ModeSensorHelper.getMeaByChannelIndex(chInd, mode);

        return mea;
    }

    /**
     * Parameter masks carry no commands here, so the set stays empty.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        return commands;
    }

    /**
     * A daily average is kept for outputs 0 and 1 only; the mode does not change the result.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

}
