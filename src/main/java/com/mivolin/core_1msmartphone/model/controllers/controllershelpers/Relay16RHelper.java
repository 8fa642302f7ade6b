/*
 * Describes a relay controller to the shared controller-helper framework: sixteen output channels
 * numbered 0..15 and one temperature input numbered 16. It answers which channels exist, which
 * commands and states each accepts, and how values map between commands, the model and the UI.
 * Many hooks for parameters, modes and controller-level commands return empty sets, empty strings,
 * false or Integer.MIN_VALUE. A bit mask parameter sets each output's impulse flag in
 * updateChannelsTypeByParameters, and getChannelMode and the independence-key methods read those
 * flags back. One lazily created instance is shared through getInstance, and its statistic and
 * port helpers are built once when it is constructed.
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

@SuppressWarnings("WeakerAccess")
public class Relay16RHelper extends ControllerHelperBase {
    /**
     * Shared static sensor-type map. getSensorsTypes hands out copies, so callers cannot change it
     * through that method, and nothing in this class adds entries to it.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    /**
     * Output mode codes returned by getChannelMode and listed by getOutChannelsModes: 0 for a
     * static output, 1 for an impulse output, picked from the channel's impulse flag.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    /**
     * Parameter number passed to the StatisticHelper that mStatisticHelper builds.
     */
    private static final int PARAM_NUMB_STATISTICS = 36;
    //region chParam
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;

    public static final int PARAM_NUMB_TEMP_DS_NAME = -50;

    /**
     * One visibility parameter number per output, going down from -33 for OUT1 to -48 for OUT16.
     */
    private static final int PARAM_NUMB_OUT1_VISIBILITY = -33;
    private static final int PARAM_NUMB_OUT2_VISIBILITY = -34;
    private static final int PARAM_NUMB_OUT3_VISIBILITY = -35;
    private static final int PARAM_NUMB_OUT4_VISIBILITY = -36;
    private static final int PARAM_NUMB_OUT5_VISIBILITY = -37;
    private static final int PARAM_NUMB_OUT6_VISIBILITY = -38;
    private static final int PARAM_NUMB_OUT7_VISIBILITY = -39;
    private static final int PARAM_NUMB_OUT8_VISIBILITY = -40;
    private static final int PARAM_NUMB_OUT9_VISIBILITY = -41;
    private static final int PARAM_NUMB_OUT10_VISIBILITY = -42;
    private static final int PARAM_NUMB_OUT11_VISIBILITY = -43;
    private static final int PARAM_NUMB_OUT12_VISIBILITY = -44;
    private static final int PARAM_NUMB_OUT13_VISIBILITY = -45;
    private static final int PARAM_NUMB_OUT14_VISIBILITY = -46;
    private static final int PARAM_NUMB_OUT15_VISIBILITY = -47;
    private static final int PARAM_NUMB_OUT16_VISIBILITY = -48;

    /**
     * Parameter numbers of zero and above. PARAM_NUMB_OUT_IMPULSE holds the bit mask read by
     * updateChannelsTypeByParameters, and PARAM_NUMB_RELAY_MODE_TYPE is the only parameter
     * reported for statistics.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_OUT_IMPULSE = 1;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 2;
    public static final int PARAM_NUMB_OUT_INIT_LASTVALUE = 3;

    public static final int PARAM_NUMB_OUT1_DELAY_ON = 4;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 5;

    public static final int PARAM_NUMB_OUT1_NAME = -1;

    //out channels
    public static final int CH_NUMB_OUT1 = 0;
    /**
     * Output numbers run without gaps from 0 to 15, so loops elsewhere build them as CH_NUMB_OUT1
     * + index for index 0..15, and isOutChannel matches exactly this range.
     */
    public static final int CH_NUMB_OUT2 = 1;
    public static final int CH_NUMB_OUT3 = 2;
    public static final int CH_NUMB_OUT4 = 3;
    public static final int CH_NUMB_OUT5 = 4;
    public static final int CH_NUMB_OUT6 = 5;
    public static final int CH_NUMB_OUT7 = 6;
    public static final int CH_NUMB_OUT8 = 7;
    public static final int CH_NUMB_OUT9 = 8;
    public static final int CH_NUMB_OUT10 = 9;
    public static final int CH_NUMB_OUT11 = 10;
    public static final int CH_NUMB_OUT12 = 11;
    public static final int CH_NUMB_OUT13 = 12;
    public static final int CH_NUMB_OUT14 = 13;
    public static final int CH_NUMB_OUT15 = 14;
    public static final int CH_NUMB_OUT16 = 15;

    /**
     * The only input channel, a temperature reading, numbered directly after the outputs.
     * isInChannel matches only this number, and the temperature conversions apply only to it.
     */
    public static final int CH_TEMP_DS = 16;
    
    //unreal
    public static final int CH_NUMB_VIRTUAL = CH_TEMP_DS + 1;
    //endregion

    private static final String TAG = "1m_cRelay16RHelper";


    private EnergyMonitorHelper mEnergyMonitorHelper;

    /**
     * Built once per instance with the statistics parameter number; getStatisticHelper returns
     * this same object.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    /**
     * Initialised during construction by calling getPorts, which here returns an empty list, so
     * the helper starts with no ports; getPortHelper returns this same object.
     */
    private PortHelper mPortHelper =
            new PortHelper(getPorts(),
                    Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                    0, 0, 0, 0);

    //region Singleton

    private static Relay16RHelper instance;

    /**
     * Private, so getInstance is the only way to obtain the helper.
     */
    private Relay16RHelper()
    {
    }

    /**
     * Synchronized so that two threads making the first call cannot both see null and create two
     * instances; every later call returns the same object.
     */
    public static synchronized Relay16RHelper getInstance() {
        if (instance == null)
        {
            instance = new Relay16RHelper();
        }

        return instance;
    }

    //endregion

    public static boolean canUseDecimalTimeout(int deviceVersion) {
        // Turns the numeric device version into its string form so it can be compared with the
        // fixed threshold below. The result is true only when FirmwareHelper judges the device
        // firmware newer than that threshold.
        String firmwareVersion = FirmwareHelper.getFirmwareVersionAsString(deviceVersion);

        return FirmwareHelper.isFirstVersionNewerThanSecond(firmwareVersion, "0.7.2.59");
    }

    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> paramList, int channelNumb) {
        // A missing visibility parameter counts as visible. When one exists, only the value 1
        // shows the channel, so 0 or any other number hides it.
        ControllersParameter param = getParamOfVisibility(paramList, channelNumb);

        return param == null || param.getValue() == 1;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        // Bit i of this parameter is set when output i is an impulse output. Without the parameter
        // the method returns at once and the channels keep their current impulse flags.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_IMPULSE, controller.getParameters());

        if (param == null)
        {
            return;
        }
        else;

        // Bit i maps to channel CH_NUMB_OUT1 + i. For example, the value 5 (binary 101) marks
        // outputs 0 and 2 as impulse and the other fourteen as static; channels the controller
        // lacks are skipped.
        for (int channelIndex = 0; channelIndex < 16; channelIndex++)
        {
            Channel channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1 + channelIndex);

            if (channel != null)
            {
                // The mask test reads only bits 0..15, so higher bits of the parameter value have
                // no effect.
                ChannelsHelper.setChannelImpulse(channel, (param.getValue() & (1 << channelIndex)) > 0);
            }
            else;
        }
    }

    @Override
    public Map<String, String> getCommandTitles(String alias,
                                                            String controllerTitle,
                                                            ArrayList<String> commandsTitles,
                                                            int lastAddedCommandNumber)
    {
        // Maps each command key of the channel to a display title. DiscreteInverse always gets its
        // own type name, and other commands take a title from commandsTitles by position.
        Map<String, String> result = new HashMap<>();

        // Commands are looked up in ChannelCommandsManager by alias and controller title, so the
        // result holds only keys that manager returns.
        for (ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(alias, controllerTitle))
        {
            if (command.getType() == ChannelCommandType.DiscreteInverse)
            {
                result.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            }
            else
            {
                // With fewer than two titles there is no title for the off or inactive half of a
                // pair, so those commands get no entry at all.
                if (commandsTitles.size() < 2 &&
                        (command.getType() == ChannelCommandType.OutOff ||
                                command.getType() == ChannelCommandType.InInactive))
                {
                    //ignore
                }
                else
                {
                    //for all other commandList
                    int commandNumberInCommandsList;

                    // A single title is shared by every remaining command. For example, the titles
                    // ["Light"] give OutOn the title Light and leave OutOff out.
                    if (commandsTitles.size() == 1)
                    {
                        commandNumberInCommandsList = 0;
                    }
                    else
                    {
                        // With two or more titles, OutOff and InInactive take index 1 and all
                        // other commands take index 0. For example, ["Open", "Close"] gives OutOn
                        // "Open" and OutOff "Close"; titles past index 1 are never read.
                        commandNumberInCommandsList = getCommandNumberInCommandsList(command.getType());
                    }

                    result.put(command.getKey(), commandsTitles.get(commandNumberInCommandsList));
                }
            }
        }

        return result;
    }

    private static int getCommandNumberInCommandsList(ChannelCommandType commandType)
    {
        return isSecondCommandInThePairOfCommands(commandType) ? 1 : 0;
    }

    /**
     * Defines the second half of each on/off or active/inactive pair, which getCommandTitles
     * places at index 1.
     */
    private static boolean isSecondCommandInThePairOfCommands(ChannelCommandType commandType) {
        return (commandType == ChannelCommandType.OutOff ||
                commandType == ChannelCommandType.InInactive);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // Every command key a channel of this controller can use, in a fixed insertion order:
        // output on and off, then input value and toggle, then input active and inactive.
        LinkedHashSet<String> result = new LinkedHashSet<>();

        result.add(ChannelCommandType.OutOn.toString());
        result.add(ChannelCommandType.OutOff.toString());

        result.add(ChannelCommandType.InValue.toString());
        result.add(ChannelCommandType.DiscreteInverse.toString());
        result.add(ChannelCommandType.InActive.toString());
        result.add(ChannelCommandType.InInactive.toString());

        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(final Channel channel,
                                                          int controllerMode) {
        // A null channel gives an empty set rather than an exception.
        if (channel == null)
        {
            return new LinkedHashSet<>();
        }
        else;

        LinkedHashSet<String> result = new LinkedHashSet<>();

        // Input channel types accept only the value command, and every other channel type gets on,
        // off and DiscreteInverse.
        if (ChannelsHelper.isInChannelByType(channel.getChannelType()))
        {
            result.add(ChannelCommandType.InValue.toString());
        }
        else {
            result.add(ChannelCommandType.OutOn.toString());
            result.add(ChannelCommandType.OutOff.toString());
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel,
                                                                       int controllerMode,
                                                                       byte channelMode) {
        // Returns the same set as getCommandsKeysOfChannel; neither mode argument changes it.
        if (selectedChannel == null)
        {
            return new LinkedHashSet<>();
        }
        else;

        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(selectedChannel.getChannelType()))
        {
            result.add(ChannelCommandType.InValue.toString());
        }
        else {
            result.add(ChannelCommandType.OutOn.toString());
            result.add(ChannelCommandType.OutOff.toString());
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return result;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param,
                                                                       int controllerMode,
                                                                       final byte paramMode)
    {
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
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels)
    {
        // Returns the sixteen outputs 0..15 in ascending order for any collection passed in. The
        // temperature input is never a control channel.
        Set<Integer> controlChannelsNumbers = new LinkedHashSet<>();

        for (int index = 0; index < 16; index++)
        {
            controlChannelsNumbers.add(CH_NUMB_OUT1 + index);
        }

        return controlChannelsNumbers;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode)
    {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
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
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode,
                                                                                           Channel channel,
                                                                                           Collection<ControllersParameter> params)
    {
        // Returns the same three output commands for any channel and mode, including the
        // temperature input.
        LinkedHashSet<String> result = new LinkedHashSet<>();

        result.add(ChannelCommandType.OutOn.toString());
        result.add(ChannelCommandType.OutOff.toString());
        result.add(ChannelCommandType.DiscreteInverse.toString());

        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode,
                                                                                         ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getModeCode(int controllerMode)
    {
        // Hands the mode-to-byte conversion to ControllersParametersHelper.
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode,
                                                                                         Collection<ControllersParameter> params)
    {
        // Scenario clauses may use all seventeen real channels: the outputs 0..15 followed by the
        // temperature input 16.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        for (int index = 0; index < 16; index++)
        {
            channelsNumbers.add(CH_NUMB_OUT1 + index);
        }

        channelsNumbers.add(CH_TEMP_DS);

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode,
                                                                 Collection<Channel> channels,
                                                                 Collection<ControllersParameter> params)
    {
        // Returns only the sixteen outputs, in ascending order; the arguments do not change the
        // set.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        for (int index = 0; index < 16; index++)
        {
            channelsNumbers.add(CH_NUMB_OUT1 + index);
        }

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey)
    {
        // Only the input value command carries a user-entered value; on, off and toggle do not.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue)
    {
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        // Returns the undefined marker from ControllersParametersHelper for every input.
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
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode,
                                                                                      int channelNumber,
                                                                                      byte channelMode,
                                                                                      Collection<Channel> channels,
                                                                                      Collection<ControllersParameter> params) {
        // Channel mode does not affect the states, so this calls the controller-mode variant.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode,
                                                                        int channelNumber,
                                                                        Collection<Channel> channels,
                                                                        Collection<ControllersParameter> params)
    {
        // Outputs report on and off states and the temperature input reports a value state. Any
        // other number, such as the virtual channel 17, gets an empty set.
        LinkedHashSet<String> result = new LinkedHashSet<>();

        switch (channelNumber)
        {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
            case CH_NUMB_OUT5:
            case CH_NUMB_OUT6:
            case CH_NUMB_OUT7:
            case CH_NUMB_OUT8:
            case CH_NUMB_OUT9:
            case CH_NUMB_OUT10:
            case CH_NUMB_OUT11:
            case CH_NUMB_OUT12:
            case CH_NUMB_OUT13:
            case CH_NUMB_OUT14:
            case CH_NUMB_OUT15:
            case CH_NUMB_OUT16:
            {
                result.add(ChannelState.OutOn.getKey());
                result.add(ChannelState.OutOff.getKey());
            } break;

            case CH_TEMP_DS: {
                result.add(ChannelState.InValue.getKey());
            } break;
        }

        return result;
    }

    @Override
    public Set<Byte> getModes()
    {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        // Outputs have static and impulse modes. The temperature input has none, so it and unknown
        // numbers both get an empty set.
        if (isOutChannel(channelNumber))
        {
            return getOutChannelsModes();
        } else if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        } else;

        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getOutChannelsModes()
    {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();

        result.add(MODE_CH_OUT_STATIC);
        result.add(MODE_CH_OUT_IMPULSE);

        return result;
    }

    public static LinkedHashSet<Byte> getInChannelsModes()
    {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // Inputs have no mode and get -1. Outputs get 1 when the channel's impulse flag is set and
        // 0 otherwise, so the result follows the flags written by updateChannelsTypeByParameters.
        return isInChannel(channel.getNumber()) ? (byte) -1 : getModeOfOutChannel(channel);
    }

    private static byte getModeOfOutChannel(Channel channel)
    {
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode,
                                                int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode,
                                                             int channelNumber,
                                                             String commandKey,
                                                             int channelValue)
    {
        // OutSetValue passes the given value through, OutOn maps to 1 and OutOff to 0. Any other
        // key, DiscreteInverse and InValue included, gives Integer.MIN_VALUE whatever the channel
        // number.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
        {
            return channelValue;
        }
        else if (commandKey.equals(ChannelCommandType.OutOn.toString()))
        {
            return 1;
        }
        else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }
        else;

        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode,
                                                          int channelNumber,
                                                          String commandKey,
                                                          int channelValue) {
        // Uses the same mapping as getChannelValueByCommandKeyAndControllerValue: set-value passes
        // through, on is 1, off is 0, and anything else is Integer.MIN_VALUE.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
        {
            return channelValue;
        }
        else if (commandKey.equals(ChannelCommandType.OutOn.toString()))
        {
            return 1;
        }
        else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }
        else;

        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode,
                                              int channelNumber,
                                              int channelValue,
                                              Collection<Channel> channels)
    {
        // Stays empty for numbers that are neither output nor input, such as 17.
        String commandsKeyOfChannel = "";

        if (isOutChannel(channelNumber))
        {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

            // An output missing from the collection is reported as off. A found output is off for
            // 0 and on for any other value, negatives included; for example, value 3 on channel 5
            // gives OutOn.
            if (channel == null)
            {
                commandsKeyOfChannel = ChannelCommandType.OutOff.toString();
            }
            else {
                commandsKeyOfChannel = channelValue == 0 ? ChannelCommandType.OutOff.toString() : ChannelCommandType.OutOn.toString();
            }
        }
        else if (isInChannel(channelNumber))
        {
            // The temperature input always maps to the value command, whatever the value.
            commandsKeyOfChannel = ChannelCommandType.InValue.toString();
        }
        else;

        return commandsKeyOfChannel;
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // Marks all seventeen real channels as signed. The virtual channel 17 is not a key, so
        // Map.get returns null for it.
        Map<Integer, Boolean> channels = new HashMap<>();

        for (int index = 0; index < 16; index++)
        {
            channels.put(CH_NUMB_OUT1 + index, true);
        }

        channels.put(CH_TEMP_DS, true);

        return channels;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // No conversion is needed for this controller, so each converter here returns a new copy.
        // LinkedHashMap results keep the source's iteration order, and HashMap results promise no
        // order.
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
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        return getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);
    }

    private static String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(final Channel channel) {
        // Any positive value counts as on, and zero or a negative value gives the off command.
        return ChannelsHelper.getChannelValueAsInteger(channel) > 0 ? ChannelCommandType.OutOn.toString() : ChannelCommandType.OutOff.toString();
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> params) {
        ArrayList<String> speechTagsTitles = new ArrayList<>();

        for (Integer channelNumber : channelsValues.keySet())
        {
            int paramNumber = Integer.MIN_VALUE;

            if (channelNumber >= CH_NUMB_OUT1 &&
                    channelNumber <= CH_NUMB_OUT16)
            {
                boolean isChOn = channelsValues.get(channelNumber) != 0;

                // Each output has a pair of speech tag parameters, and the pair moves down by 2 for
                // each later channel. OUT1 uses -101 (on) and -102 (off), OUT2 uses -103 and -104,
                // and OUT16 uses -131 and -132. Channels that are not outputs keep
                // Integer.MIN_VALUE, so a tag is added for them only if a parameter with that
                // number exists.
                paramNumber = isChOn ? PARAM_NUMB_OUT1_SPEECH_TAG_ON - (channelNumber - CH_NUMB_OUT1) * 2 :
                        PARAM_NUMB_OUT1_SPEECH_TAG_OFF - (channelNumber - CH_NUMB_OUT1) * 2;
            }
            else;

            // Titles are added in the key order of channelsValues. Channels with no matching
            // parameter add nothing, so the list can be shorter than the map.
            ControllersParameter speechTag = ControllersParametersHelper.getParamByNumber(paramNumber, params);

            if (speechTag != null)
            {
                speechTagsTitles.add(speechTag.getTitle());
            }
            else;
        }

        return speechTagsTitles;
    }

    public static String getDefaultChannelName(int channelNumber) {
        // The temperature input gets the temperature default name followed by the digit 1, because
        // adding the int 1 to a String appends it. Any other number gets the localised channel
        // word, a space and the raw number, so channel 0 ends in " 0".
        if (channelNumber == CH_TEMP_DS)
        {
            return ModeSensorHelper.getDefaultChannelNameTemperature() + 1;
        }
        else {
            return AppCore.getContext().getString(R.string.controllers_channel) + " " + channelNumber;
        }
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(final int controllerMode,
                                                                         Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params,
                                                                         Controller controller)
    {
        // Collects keys of output channels whose type is impulse. The trigger counterpart uses the
        // opposite test, so each output in the collection lands in exactly one of the two sets and
        // the temperature input in neither.
        LinkedHashSet<String> result = new LinkedHashSet<>();

        for (Channel channel : channels)
        {
            if (isOutChannel(channel.getNumber()) &&
                    ChannelsHelper.isImpulseByType(channel.getChannelType()))
            {
                result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
            else;
        }

        return result;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode,
                                                                         Collection<Channel> channels,
                                                                         Controller controller)
    {
        // Collects output channels whose type is not impulse, the complement of the impulse set
        // above.
        LinkedHashSet<String> result = new LinkedHashSet<>();

        for (Channel channel : channels)
        {
            if (isOutChannel(channel.getNumber()) &&
                    !ChannelsHelper.isImpulseByType(channel.getChannelType()))
            {
                result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
            else;
        }

        return result;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // The temperature input goes through the temperature converter. Every other channel uses
        // the analog string parser with factor 1.0.
        switch (channelNumber) {
            case CH_TEMP_DS: {
                return ModeSensorHelper.convertTemperatureForModel(channelValue);
            }
        }

        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0F);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // Reverses convertChannelValueFromUiToModel: temperature formatting for channel 16, and
        // for all other channels analog formatting with factor 1.0 and 0 as the last argument.
        switch (channelNumber) {
            case CH_TEMP_DS: {
                return ModeSensorHelper.convertTemperatureForUi(channelValue);
            }
        }

        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Every parameter number is converted the same way, with 1 as the second argument; mode
        // and parameter number do not matter.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // Statistics cover the sixteen outputs and the temperature input, 0..16, for every
        // firmware version.
        ArrayList<Integer> result = new ArrayList<>();

        for (int index = 0; index < 16; index++)
        {
            result.add(CH_NUMB_OUT1 + index);
        }

        result.add(CH_TEMP_DS);

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(final int controllerMode,
                                                                                 int firmwareVersion,
                                                                                 Collection<ControllersParameter> params) {
        // Returns the same channels as getChannelsNumbersOfStatistics; mode, firmware and
        // parameters do not change them.
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        for (int index = 0; index < 16; index++)
        {
            result.add(CH_NUMB_OUT1 + index);
        }

        result.add(CH_TEMP_DS);

        return result;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result = new ArrayList<>();

        // The relay-mode parameter is the only parameter included in statistics.
        result.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(final int controllerMode,
                                                                               int firmwareVersion,
                                                                               Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return result;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
                                                                                                                byte mode,
                                                                                                                Collection<Channel> channels,
                                                                                                                Map<Integer, Integer> channelsValues,
                                                                                                                Controller controller,
                                                                                                                Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        // Walks channel numbers in the map's iteration order and builds one row per output that
        // has a non-null value and a matching Channel. Null keys, the temperature input, null
        // values and unknown channels are skipped.
        for (Integer channelNumber : channelsValues.keySet())
        {
            if (channelNumber == null ||
                    isInChannel(channelNumber))
            {
                continue;
            }
            else;

            Integer channelValue = channelsValues.get(channelNumber);

            if (channelValue == null)
            {
                continue;
            }
            else;

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

            if (channel == null)
            {
                continue;
            }
            else;

            // The key built with mode is the one used below to find this channel's commands in the
            // commands map.
            String entityKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

            String modeString = "";

            // A countdown-timer value gets its formatted time appended after the alias, in
            // parentheses with a leading space.
            if (ChannelsHelper.isChannelValueCountdownTimer(channelValue))
            {
                modeString = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")";
            }

            // The command is found by the key that getCommandKeyByChannelValue derives from the
            // value. If the map has no entry or no matching command, the alias is empty and only
            // the timer suffix, if any, remains.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(entityKey),
                    getCommandKeyByChannelValue(mode,
                            channelNumber,
                            channelValue,
                            channels));

            String commandAlias = command == null ? "" : command.getAlias();

            String fullCommandAlias = commandAlias.concat(modeString);

            result.add(new StatisticsEntityDataUi(channel.getName(),
                    fullCommandAlias,
                    "",
                    channelNumber));
        }

        return result;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey,
                                                                                                            byte mode,
                                                                                                            Collection<Channel> channels,
                                                                                                            SparseIntArray channelsValues,
                                                                                                            Controller controller,
                                                                                                            Map<String, Set<ChannelCommand_v2>> commands)
    {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        // SparseIntArray keeps its keys sorted, so rows come out in ascending channel number. Only
        // the temperature input produces a row.
        for (int index = 0; index < channelsValues.size(); index++)
        {
            int key = channelsValues.keyAt(index);

            if (isInChannel(key))
            {
                int channelNumber = key;
                int value = channelsValues.get(key);

                // mode is passed in the controllerMode position, and that argument is not
                // read by this class's conversion.
                String alias_temp = convertChannelValueFromModelToUi(mode, channelNumber, value);

                Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

                // A reading whose channel is not in the collection still gives a row, with an
                // empty name, whereas the output statistics skip such channels.
                String name = channel == null ? "" : channel.getName();

                String mea = getChannelMea(channelNumber);

                result.add(new StatisticsEntityDataUi(name,
                        alias_temp,
                        mea,
                        channelNumber));
            }
            else;
        }

        return result;
    }

    private String getChannelMea(int channelNumber) {
        // Only the temperature input has a unit; every other channel gets an empty string.
        if (channelNumber == CH_TEMP_DS) {
            return ModeSensorHelper.MEA_TEMPERATURE;
        } else {
        }

        return "";
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Daily averages apply only to output values.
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

    public static boolean isOutChannel(int channelType)
    {
        // True only for the output numbers 0 through 15.
        return channelType == CH_NUMB_OUT1 ||
                channelType == CH_NUMB_OUT2 ||
                channelType == CH_NUMB_OUT3 ||
                channelType == CH_NUMB_OUT4 ||
                channelType == CH_NUMB_OUT5 ||
                channelType == CH_NUMB_OUT6 ||
                channelType == CH_NUMB_OUT7 ||
                channelType == CH_NUMB_OUT8 ||
                channelType == CH_NUMB_OUT9 ||
                channelType == CH_NUMB_OUT10 ||
                channelType == CH_NUMB_OUT11 ||
                channelType == CH_NUMB_OUT12 ||
                channelType == CH_NUMB_OUT13 ||
                channelType == CH_NUMB_OUT14 ||
                channelType == CH_NUMB_OUT15 ||
                channelType == CH_NUMB_OUT16;
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    public static boolean isInChannel(int channelType)
    {
        // True only for 16, the temperature input, so 17 and above are neither input nor output.
        return channelType == CH_TEMP_DS;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        // Every channel gets empty help info, and so does the clock below.
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public ArrayList<ControllerPort> getPorts()
    {
        // Always a new empty list; mPortHelper was built from this same result during
        // construction.
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers()
    {
        return new LinkedHashMap<>();
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes()
    {
        // Returns a copy, so callers can change the result without changing the shared static
        // SENSOR_TYPES.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    // No visibility parameters are used, so every channel is visible
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> paramList, int channelNumb) {
        return null;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels,
                                                  Map<Integer, Integer> paramsValues) {
        // Returns false and leaves the channels' names as they are.
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> newChannels,
                                                   int typeNew,
                                                   boolean isImpulseNew) {
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        // No channel value is summed for any command or channel, and getSumChannelValue below
        // returns Integer.MIN_VALUE.
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(final Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter param, String commandKey) {
        return "";
    }

    @Override
    public boolean needSetCommandsTitles(final Controller controller) {
        return true;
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
    public boolean isSmoothChangingValueOfChannel(int controllerMode, int channelNumber) {
        // True for the temperature input and any higher number, such as the virtual channel 17,
        // and false for the outputs 0..15.
        return channelNumber >= CH_TEMP_DS;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        // Every channel number is reported as two-valued, the temperature input included.
        return true;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // Any value, numeric or text, is accepted for every channel, with no range check.
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    /**
     * From here to getTitleOfParamMask, each method returns a fixed value whatever its arguments:
     * an empty string, false, null, -1 or Integer.MIN_VALUE.
     */
    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode,
                                                                      String commandKey,
                                                                      Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(final String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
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
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // Returns 17, one past the temperature input, so it never matches a real channel number.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public String getParamMea(byte paramMode, int paramNumber) {return "";}

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Statistics data needs no conversion, so the same object is returned.
        return data;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // Every channel gets -128, the smallest byte value. getSensorsIndexesByChannelsNumbers is
        // empty too, so no channel maps to a sensor index.
        return -128;
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }
}
