/*
 * Adapts a controller with one output channel (0) and one button input channel (1) to the app's
 * generic controller-helper interface. A single lazily created instance holds a statistics helper
 * and a port helper. Its methods list which command keys each channel offers, turn command keys
 * into channel values and back, format values for the UI, and build the rows shown in statistics.
 * Whether the output is impulse or static decides whether it offers Stop or Off. Most mode,
 * parameter and mask queries give back fixed neutral results, such as an empty collection, an
 * empty string, false or Integer.MIN_VALUE.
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
 * Singleton helper: all instance state is the two helpers created once in the private constructor;
 * everything else is static constants or computed per call.
 */
public class SWUSB100Helper extends ControllerHelperBase {

    /**
     * Built once with PARAM_NUMB_STATISTICS and handed out unchanged by getStatisticHelper.
     */
    private StatisticHelper mStatisticHelper;
    /**
     * Built once from getPorts(), which here is an empty list, and handed out by getPortHelper.
     */
    private PortHelper mPortHelper;

    private static SWUSB100Helper instance;

    /**
     * Synchronized lazy creation: the first caller builds the instance and every later call gets
     * the same object, so both helper fields are shared app-wide.
     */
    public static synchronized SWUSB100Helper getInstance() {
        if (instance == null) {
            instance = new SWUSB100Helper();
        }
        return instance;
    }

    private SWUSB100Helper() {
        super();
        // The private constant 5 is passed straight to the statistics helper.
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
        // getPorts() returns a fresh empty list, so the port helper starts with no ports; the
        // remaining fixed arguments are passed as they stand.
        mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0,
                0, 0);
    }

    // Decimal timeouts are supported only by firmware newer than 0.7.2.59
    public static boolean canUseDecimalTimeout(int firmwareVersion) {
        // The integer firmware version is turned into its dotted string form first, because the
        // comparison helper takes two version strings.
        return FirmwareHelper.isFirstVersionNewerThanSecond(FirmwareHelper.getFirmwareVersionAsString(firmwareVersion), "0.7.2.59");
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        // If the controller has no out-type parameter, the output channel keeps whatever impulse
        // flag it already had.
        ControllersParameter outTypeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_TYPE, controller.getParameters());
        if (outTypeParam == null) return;

        // The parameter value is read as a channel type to decide between impulse and static
        // behaviour.
        boolean isImpulse = ChannelsHelper.isImpulseByType(outTypeParam.getValue());

        // Only the output channel is updated; the button channel is never touched here.
        Channel ch_0 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);
        if (ch_0 != null) {
            ChannelsHelper.setChannelImpulse(ch_0, isImpulse);
        }
    }

    @Override
    public Map<String, String> getCommandTitles(String controllerKey, String channelKey, ArrayList<String> channelCommands, int controllerMode) {
        Map<String, String> commandsTitles = new HashMap<>();

        // Titles are built for the commands the command manager already holds for this controller
        // and channel key; controllerMode has no effect on the result.
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey);
        for (ChannelCommand_v2 command: commands) {
            // Stop and Inverse always take their command type's own name, whatever the caller
            // supplied in channelCommands.
            if (command.getType() == ChannelCommandType.OutStop) {
                commandsTitles.put(command.getKey(), ChannelCommandType.OutStop.getName());
            }
            else if (command.getType() == ChannelCommandType.DiscreteInverse) {
                commandsTitles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            }
            else if ((channelCommands.size() >= 2)
                    || ((command.getType() != ChannelCommandType.OutOff) && (command.getType() != ChannelCommandType.InInactive))) {
                // Example: channelCommands ["On","Off"] titles OutOn with "On" (index 0) and
                // OutOff with "Off" (index 1); with ["Toggle"] OutOn gets "Toggle". If
                // channelCommands is empty while an On-style command exists, get(0) throws
                // IndexOutOfBoundsException.
                int commandPosition = (channelCommands.size() > 1 && command.getType() == ChannelCommandType.OutOff) ? 1: 0;
                commandsTitles.put(command.getKey(), channelCommands.get(commandPosition));
            }
        }
        return commandsTitles;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // The LinkedHashSet keeps insertion order, so callers see On, Off, Stop, Inverse in that
        // order.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.OutOff.toString());
        commandsKeys.add(ChannelCommandType.OutStop.toString());
        commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        // A null channel yields an empty set instead of an exception.
        if (selectedChannel == null) {
            return new LinkedHashSet<>();
        }

        // The button channel only reports its value, so it gets the single InValue key.
        if ((selectedChannel.getNumber() == CH_NUMB_IN_BUTTON) || isSensorChannel(selectedChannel.getNumber())) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        // Here impulse versus static is taken from the channelMode argument, not from the channel
        // itself; a non-output channel type returns an empty set.
        if (ChannelsHelper.isOutChannelByType(selectedChannel.getChannelType())) {
            commandsKeys.add(ChannelCommandType.OutOn.toString());

            // Impulse outputs offer Stop in place of Off, so each output has exactly three keys.
            if (channelMode == MODE_CH_OUT_IMPULSE) {
                commandsKeys.add(ChannelCommandType.OutStop.toString());
            }
            else {
                commandsKeys.add(ChannelCommandType.OutOff.toString());
            }

            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) {
            return new LinkedHashSet<>();
        }

        // Same shape as the mode-based variant, but impulse is decided from the channel's stored
        // type.
        if ((channel.getNumber() == CH_NUMB_IN_BUTTON) || isSensorChannel(channel.getNumber())) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }
        else {
            LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

            if (ChannelsHelper.isOutChannelByType(channel.getChannelType())) {
                commandsKeys.add(ChannelCommandType.OutOn.toString());

                if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                    commandsKeys.add(ChannelCommandType.OutStop.toString());
                }
                else {
                    commandsKeys.add(ChannelCommandType.OutOff.toString());
                }

                commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
            }
            return commandsKeys;
        }
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        // paramMode is ignored; the result is the same empty set as getCommandsKeysOfParameter.
        return getCommandsKeysOfParameter(param, controllerMode);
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
        // Only the output channel is a control channel; the passed channels are not inspected.
        Set<Integer> controlChannelsNumbers = new LinkedHashSet<>();
        controlChannelsNumbers.add(CH_NUMB_OUT);
        return controlChannelsNumbers;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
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
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel,
                                                                                           Collection<ControllersParameter> params) {

        // Unlike the sibling methods there is no null check, so channel must be non-null.
        if ((channel.getNumber() == CH_NUMB_IN_BUTTON) || isSensorChannel(channel.getNumber())) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        // Any non-button channel is treated as an output here, without checking its type.
        commandsKeys.add(ChannelCommandType.OutOn.toString());

        // Impulse is taken from the channel's getIsImpulse flag, the third of the three sources
        // used for this choice in this class.
        if (channel.getIsImpulse()) {
            commandsKeys.add(ChannelCommandType.OutStop.toString());
        }
        else {
            commandsKeys.add(ChannelCommandType.OutOff.toString());
        }

        commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());

        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        // Scenario clauses may use the output and the button, listed in that order; mode and
        // params are ignored.
        LinkedHashSet<Integer> allChannelsNumbers = new LinkedHashSet<>();
        allChannelsNumbers.add(CH_NUMB_OUT);
        allChannelsNumbers.add(CH_NUMB_IN_BUTTON);
        return allChannelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> outChannelsNumbers = new LinkedHashSet<>();
        outChannelsNumbers.add(CH_NUMB_OUT);
        return outChannelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // Only the InValue command lets the user type a value; On, Off, Stop and Inverse carry
        // fixed values.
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
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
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
    public int getParamValueOfController(int controllerMode, int paramNumber,
                                         String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public byte getModeCode(int controllerMode) {
        return 0;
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
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber,
                                                                                      byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // channelMode is ignored; the states depend only on the channel number.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber,
                                                                        Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> availablesChannelStates = new LinkedHashSet<>();
        // Only channel 0, the output, has On and Off states; any other number returns an empty
        // set.
        if (channelNumber == 0) {
            availablesChannelStates.add(ChannelState.OutOn.getKey());
            availablesChannelStates.add(ChannelState.OutOff.getKey());
        }
        return availablesChannelStates;
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {

        // Output channels can be static or impulse; any other channel has no modes.
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        }
        else if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        }

        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        // Order matters to callers that list modes: static comes before impulse.
        LinkedHashSet<Byte> commands_out = new LinkedHashSet<>();
        commands_out.add(MODE_CH_OUT_STATIC);
        commands_out.add(MODE_CH_OUT_IMPULSE);
        return commands_out;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        if (isInChannel(channel.getNumber())) {
            return 0;
        }

        // The mode is derived from the channel's impulse flag rather than stored separately.
        return getModeOfOutChannel(channel);
    }

    private static byte getModeOfOutChannel(Channel channel) {
        // Maps the impulse flag onto the two output modes: true gives MODE_CH_OUT_IMPULSE (1),
        // false gives MODE_CH_OUT_STATIC (0).
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        // Every parameter reports mode -1, whatever its number or value.
        return -1;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // OutSetValue passes the given value through unchanged; controllerMode and channelNumber
        // have no effect.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }
        else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }
        else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }
        else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            // Off and Stop both map to 0, so turning 0 back into a key needs the channel's impulse
            // flag, as getCommandKeyByChannelValue does.
            return 0;
        }
        // Any other key, for example DiscreteInverse, yields Integer.MIN_VALUE, which callers must
        // treat as no value.
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Only the key and channelValue are read. controllerMode and channelNumber have no
        // effect.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }
        else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }
        else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }
        else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        // The button channel (number 1) always maps to InValue, whatever value it holds.
        if ((channelNumber == 1) || isSensorChannel(channelNumber)) {
            return ChannelCommandType.InValue.toString();
        }
        else if (isOutChannel(channelNumber)) {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            // With no matching channel in the collection the key falls back to OutOff.
            if (channel == null) {
                return ChannelCommandType.OutOff.toString();
            }
            else {
                // Example: value 0 on an impulse output gives OutStop, value 0 on a static output
                // gives OutOff, and any non-zero value, negative included, gives OutOn.
                return (channelValue == 0) ? ((channel.getIsImpulse()) ? ChannelCommandType.OutStop : ChannelCommandType.OutOff).toString() : ChannelCommandType.OutOn.toString();
            }
        }
        else if (isInChannel(channelNumber)) {
            if (channelValue == 0) {
                return ChannelCommandType.InInactive.toString();
            }
            else if (channelValue > 0) {
                return ChannelCommandType.InActive.toString();
            }
        }
        // Numbers that match no branch give an empty string rather than null.
        return "";
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // Channel number 2 is reported as the complex virtual channel.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<>();
        // Only the output channel is marked as carrying a signed value; numbers not in the map are
        // left to the caller's default.
        signedByChannelsNumbers.put(CH_NUMB_OUT, true);
        return signedByChannelsNumbers;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // The conversions in this group do no scaling: each copies the entries into a new map, so
        // the caller's map is never shared with the result.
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

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        if (isInChannel(channel.getChannelType())) {
            return "";
        }

        // Example: an impulse output always gets OutOn; a static output reading 0 gets OutOn and
        // one reading 1 gets OutOff, so the single command flips the current state.
        return (ChannelsHelper.isImpulseByType(channel.getChannelType()) || (ChannelsHelper.getChannelValueAsInteger(channel) == 0))
                ? ChannelCommandType.OutOn.toString() : ChannelCommandType.OutOff.toString();
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> params) {

        ArrayList<String> speechTagsOfParams = new ArrayList<>();

        // Each entry in channelsValues adds at most one tag, in the map's iteration order.
        for (Integer channelNumber : channelsValues.keySet()) {

            int paramNumber = Integer.MIN_VALUE;

            if (channelNumber == 0) {
                // Example: channel 0 with value 0 looks up parameter -102 (speech tag off); any
                // other value looks up -101 (speech tag on).
                paramNumber = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON;
            }

            // Channels other than 0 keep Integer.MIN_VALUE as the number, so a title is added only
            // when a parameter with the looked-up number exists.
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, params);
            if (param != null) {
                speechTagsOfParams.add(param.getTitle());
            }
        }
        return speechTagsOfParams;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        // Only the button channel (1) is range-checked; every other channel number is accepted as
        // is.
        if (channelNumber != 1) return true;

        // The text is parsed the same way as UI input for that channel, then held to 0 to 9: "7"
        // passes, while a parsed 12 or -1 fails.
        int valueInt = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
        return (valueInt >= 0) && (valueInt <= 9);
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        if (channelNumber != 1) return true;
        // Same 0 to 9 rule as the string overload, applied to an already-converted value.
        return (channelValue >= 0) && (channelValue <= 9);
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsOfGroup, int controllerMode, boolean isImpulse) {
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public String getParamMea(byte controllerMode, int paramValueAtParam) {
        return "";
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        // Every channel is treated as having exactly two values, whatever its number.
        return true;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerMode, int channelNumber) {
        // Output (0) and button (1) jump between values; any other number, such as 2, is marked as
        // changing smoothly.
        return (channelNumber != 0) && (channelNumber != 1);
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Only the output channel's value gets a daily average.
        return isOutChannel(channelNumber);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // The output is shown as a discrete on/off value; the button is shown as an analog number
        // with scale 1.0; any other number falls back to discrete.
        switch (channelNumber) {
            case CH_NUMB_OUT:
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
            case CH_NUMB_IN_BUTTON:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);
            default:
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        }
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Mirrors convertChannelValueFromModelToUi, so a value shown and read back goes through
        // the matching converter for each channel.
        switch (channelNumber) {
            case CH_NUMB_OUT:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
            case CH_NUMB_IN_BUTTON:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0F);
            default:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
        }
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
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        // Parameter values are formatted with a fixed factor of 1 for every mode and parameter
        // number.
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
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
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // Statistics cover the output and the button channel in that order; firmwareVersion has no
        // effect.
        ArrayList<Integer> channelsNumbersOfStatistics = new ArrayList<>();
        channelsNumbersOfStatistics.add(CH_NUMB_OUT);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_BUTTON);
        return channelsNumbersOfStatistics;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> controllerCommandsOfStatistics = new LinkedHashSet<>();
        controllerCommandsOfStatistics.add(CH_NUMB_OUT);
        controllerCommandsOfStatistics.add(CH_NUMB_IN_BUTTON);
        return controllerCommandsOfStatistics;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> paramsNumbersOfStatistics = new ArrayList<>();
        // The relay mode/type parameter (0) is the only parameter kept in statistics.
        paramsNumbersOfStatistics.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbersOfStatistics;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbersOfStatistics = new LinkedHashSet<>();
        paramsNumbersOfStatistics.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbersOfStatistics;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Statistics data needs no conversion for this controller and is returned as the same
        // object.
        return data;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode,
                                                                                                             Collection<Channel> channels,
                                                                                                             Map<Integer, Integer> channelsValues,
                                                                                                             Controller controller,
                                                                                                             Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> commandsForStatistics = new ArrayList<>();

        for (Integer channelNumber : channelsValues.keySet()) {

            // Button entries and null keys are skipped here; the input-channel variant reports the
            // button.
            if ((channelNumber == null) || isInChannel(channelNumber) || (channelNumber == CH_NUMB_IN_BUTTON)) continue;

            Integer value = channelsValues.get(channelNumber);
            // Entries with a null value or with no matching channel object are dropped without a
            // row.
            if (value == null) continue;

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) continue;

            // The channel key includes the mode, so it must match the keys used to store the
            // commands map.
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

            String valueCountdownTimerSuffix = "";
            // Countdown-timer values get their readable form appended in parentheses after the
            // command alias.
            if (ChannelsHelper.isChannelValueCountdownTimer(value)) {
                valueCountdownTimerSuffix = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value) + ")";
            }

            // The value is first turned into a command key (for example 0 on a static output gives
            // OutOff), and that key picks the user-facing command from the channel's command set.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(channelKey), getCommandKeyByChannelValue(mode, channelNumber, value, channels));
            // With no matching command the text is just the timer suffix, or empty when there is
            // none.
            String channelValueStr = ((command == null) ? "" : command.getAlias()) + valueCountdownTimerSuffix;

            StatisticsEntityDataUi statisticsEntity = new StatisticsEntityDataUi(channel.getName(), channelValueStr, "", channelNumber);
            commandsForStatistics.add(statisticsEntity);
        }
        return commandsForStatistics;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode,
                                                                                                            Collection<Channel> channels,
                                                                                                            SparseIntArray channelsValues,
                                                                                                            Controller controller,
                                                                                                            Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> commandsForStatistics = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {

            int channelNumber = channelsValues.keyAt(i);
            // Only the button and input channels are kept; output rows come from the out-channel
            // variant.
            if (!isInChannel(channelNumber) && (channelNumber != CH_NUMB_IN_BUTTON)) continue;

            // The value is looked up by the key read at index i, so it is the value stored for
            // that channel.
            int value = channelsValues.get(channelNumber);
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) continue;

            // The command is looked up for every kept channel, but its alias is only used in the
            // final else branch.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode)),
                    getCommandKeyByChannelValue(mode, channelNumber, value, channels));

            String channelValueStr;
            if (isSensorChannel(channelNumber)) {
                channelValueStr = ModeSensorHelper.convertValueForUi(mode, getChannelIndexOfSensorByChannelNumber(channelNumber), value);
            }
            else if (channelNumber ==CH_NUMB_IN_BUTTON) {
                // The button's raw value is shown as a number with scale 1.0, the same way
                // convertChannelValueFromModelToUi shows it.
                channelValueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1.0F, 0);
            }
            else {
                channelValueStr = (command == null) ? "" : command.getAlias();
            }

            // The unit string is empty for every channel number here.
            String channelMeaStr = getMeaByChannelNumber(channelNumber, mode);

            String channelTitle;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                // The button's title comes from a string resource instead of the channel's stored
                // name.
                channelTitle = AppCore.getContext().getString(R.string.unit_button);
            }
            else {
                channelTitle = channel.getName();
            }

            // A missing or empty title falls back to the generic input-channel string resource.
            if ((channelTitle == null) || channelTitle.equals("")) {
                channelTitle = AppCore.getContext().getString(R.string.controllers_channel_in);
            }

            StatisticsEntityDataUi statisticsEntity = new StatisticsEntityDataUi(channelTitle, channelValueStr, channelMeaStr, channelNumber);
            commandsForStatistics.add(statisticsEntity);
        }
        return commandsForStatistics;
    }

    private String getMeaByChannelNumber(int channelNumber, byte controllerMode) {
        return "";
    }

    private String getMeaByChannelNumber_Sensor(int channelNumber, byte controllerMode) {
        return ModeSensorHelper.getMeaByChannelIndex(getChannelIndexOfSensorByChannelNumber(channelNumber), controllerMode);
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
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
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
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
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // Every channel number maps to Byte.MIN_VALUE here.
        return -128;
    }

    private boolean isSensorChannel(int channelNumber) {
        return false;
    }

    public static boolean isOutChannel(int channelNumber) {
        // Only channel 0 counts as an output.
        return (channelNumber == CH_NUMB_OUT);
    }

    public static boolean isInChannel(int channelNumber) {
        return false;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params, Controller controller) {
        // Output channels whose type is impulse are collected; the trigger variant below takes the
        // rest, so each output lands in exactly one of the two sets.
        LinkedHashSet<String> keysOfImpulseOutChannels = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                // These keys are built without the mode argument, unlike the keys used in the
                // statistics methods.
                keysOfImpulseOutChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return keysOfImpulseOutChannels;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keysOfTriggerOutChannels = new LinkedHashSet<>();
        for (Channel channel : channels) {
            // Output channels whose type is not impulse count as trigger channels.
            if (isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                keysOfTriggerOutChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return keysOfTriggerOutChannels;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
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
        // A new empty list is returned on each call, so this controller exposes no ports.
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        return new LinkedHashMap<>();
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        // Returns a copy, so changing the result does not change the shared static map.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * Shared by every caller of getSensorsTypes through copies; no entries are added in this
     * class.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();


    /**
     * Channel numbers used throughout: the output is 0, the button input is 1 and the complex
     * virtual channel is 2.
     */
    public static final int CH_NUMB_OUT = 0;
    public static final int CH_NUMB_IN_BUTTON = 1;
    public static final int CH_NUMB_VIRTUAL = 2;

    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;                   		// (CE) режим/тип реле
    /**
     * The negative parameter numbers (-1, -101, -102) are looked up like the others;
     * getSpeechTagsForNewChannelsValues reads -101 and -102.
     */
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;                   // Название канала
    /**
     * Read by updateChannelsTypeByParameters to decide whether the output is impulse.
     */
    public static final int PARAM_NUMB_OUT_TYPE = 1;                   			// Режим канала
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4;                   	// инициализация значения
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;                // тег канала при включённом значении с целью текстового уведомления пользователя
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;               // тег канала при выключенном значении с целью текстового уведомления пользователя

    /**
     * Values returned by getChannelMode and checked against channelMode in
     * getCommandsKeysOfChannelByChannelMode.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    /**
     * Passed to the StatisticHelper constructor; nothing else in this class reads it.
     */
    private static final int PARAM_NUMB_STATISTICS = 5;
}
