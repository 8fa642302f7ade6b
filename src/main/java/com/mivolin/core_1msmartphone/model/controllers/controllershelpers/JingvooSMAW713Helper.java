/*
 * Describes a device with one on/off output, channel 0, to the shared controller-helper framework,
 * and gives empty or neutral answers for parameters, controller-level commands, modes and input
 * channels. A single lazily created shared instance holds a port helper and a statistic helper,
 * both built once in the private constructor. Channel values and command keys convert by a fixed
 * rule: value 0 gives OutOff and any other value gives OutOn, while OutOn maps back to 1 and
 * OutOff to 0. The static checks isOutChannel and isInChannel drive mode lookup, command-key
 * choice, statistics rows and channel-key collection. isInChannel answers false for every number,
 * so each input-channel branch yields an empty result.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.util.SparseIntArray;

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
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class JingvooSMAW713Helper extends ControllerHelperBase {

    /**
     * The one output channel. Every method that lists channel numbers returns a set or list
     * holding just this value.
     */
    public static final int CH_NUMB_OUT = 0;
    /**
     * Returned by getNumberOfComplexVirtualChannel. No other method in this class reads it.
     */
    public static final int CH_NUMB_VIRTUAL = 1;

    /**
     * Parameter numbers. The negative speech-tag numbers are looked up among the controller's
     * parameters in getSpeechTagsForNewChannelsValues. PARAM_NUMB_STATISTICS is passed to the
     * StatisticHelper.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_OUT_TYPE = 1;
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3;
    public static final int PARAM_NUMB_INIT_VALUE = 4;
    private static final int PARAM_NUMB_STATISTICS = 5;
    /**
     * getSpeechTagsForNewChannelsValues picks -101 when the output value is non-zero and -102 when
     * it is zero or absent.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;

    /**
     * MODE_CH_UNDEFINED is returned for input channels and MODE_CH_OUT_STATIC for the output.
     * getAllChannelModes offers only the static mode.
     */
    public static  final byte MODE_CH_UNDEFINED = -1;
    public static  final byte MODE_CH_OUT_STATIC = 0;

    /**
     * VALUE_CLOSE is the output value that maps to OutOff in getCommandKeyByChannelValue and in
     * getCommandKeyOfChannelIfItIsSingleCommand.
     */
    private static final int VALUE_CLOSE = 0;
    private static final int VALUE_OPEN = 1;

    /**
     * Shared instance created on the first getInstance call. Both helper fields below belong to
     * it, so all callers see the same port and statistic helpers.
     */
    private static JingvooSMAW713Helper instance;
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;

    private JingvooSMAW713Helper() {
        // getPorts() is called here, during construction, and returns a new empty list, so the
        // port helper is built with no ports. Both the remaining arguments and their meaning
        // belong to PortHelper.
        mPortHelper = new PortHelper(getPorts(),
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                CH_NUMB_OUT,
                CH_NUMB_OUT,
                CH_NUMB_OUT,
                CH_NUMB_OUT);
        // The statistic helper is tied to PARAM_NUMB_STATISTICS (5) and is handed out unchanged by
        // getStatisticHelper.
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    /**
     * Synchronized so that two threads calling this at the same time cannot each create an
     * instance. Only the first call constructs; later calls return the stored object.
     */
    public static synchronized JingvooSMAW713Helper getInstance() {
        if(instance == null) {
            instance = new JingvooSMAW713Helper();
        }
        return instance;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public Map<String, String> getCommandTitles(String modeKey, String channelsGroupData, ArrayList<String> availableChannelType, int availableChannelValue) {
        // Builds a key-to-title map over the commands that ChannelCommandsManager returns for this
        // mode key and group data. A later command with the same key overwrites the earlier title
        // in the HashMap.
        Map<String, String> titlesOfCommands = new HashMap<>();

        for(ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(modeKey, channelsGroupData)) {

            // OutStop and DiscreteInverse take their fixed type names and ignore
            // availableChannelType entirely.
            if(command.getType() == ChannelCommandType.OutStop) {
                titlesOfCommands.put(command.getKey(), ChannelCommandType.OutStop.getName());
            }else if(command.getType() == ChannelCommandType.DiscreteInverse) {
                titlesOfCommands.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            }else if(!(availableChannelType.size() < 2 &&
                        (command.getType() == ChannelCommandType.OutOff ||
                        command.getType() == ChannelCommandType.InInactive)))
            {
                // Every other command uses entry 0, except OutOff when the list has two or more
                // entries, which uses entry 1. Example: with ["On","Off"], OutOn gets "On" and
                // OutOff gets "Off". With ["On"], OutOff and InInactive are skipped and OutOn gets
                // "On". With an empty list, any command that reaches this line makes get(0) throw
                // IndexOutOfBoundsException.
                titlesOfCommands.put(command.getKey(), availableChannelType.get(command.getType() == ChannelCommandType.OutOff && availableChannelType.size() > 1 ? 1 : 0));
            }
        }
        return titlesOfCommands;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        // No controller-level command accepts a user value on this device.
        return false;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // LinkedHashSet keeps the order OutOn, OutOff, DiscreteInverse. The same trio, in the same
        // order, is returned by every channel command-key method below.
        LinkedHashSet<String> o = new LinkedHashSet<>();
        o.add(ChannelCommandType.OutOn.toString());
        o.add(ChannelCommandType.OutOff.toString());
        o.add(ChannelCommandType.DiscreteInverse.toString());
        return o;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        // A null channel gives an empty set. Any other channel gets the fixed trio whatever its
        // number or mode.
        if(selectedChannel == null) {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> o = new LinkedHashSet<>();
        o.add(ChannelCommandType.OutOn.toString());
        o.add(ChannelCommandType.OutOff.toString());
        o.add(ChannelCommandType.DiscreteInverse.toString());
        return o;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if(channel == null) {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> o = new LinkedHashSet<>();
        o.add(ChannelCommandType.OutOn.toString());
        o.add(ChannelCommandType.OutOff.toString());
        o.add(ChannelCommandType.DiscreteInverse.toString());
        return o;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        // The device has no parameter commands, so all parameter command-key methods return new
        // empty sets.
        return new HashSet<>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        // Delegates, so the parameter mode has no effect and the result is always empty.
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
       // The channels argument is ignored. The result is always {0}.
       Set<Integer> o = new LinkedHashSet<>();
        o.add(CH_NUMB_OUT);
       return o;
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
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int modeCode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        // Mode, channel and params are all ignored, and even a null channel gets the trio here,
        // unlike getCommandsKeysOfChannel.
        LinkedHashSet<String> o = new LinkedHashSet<>();
        o.add(ChannelCommandType.OutOn.toString());
        o.add(ChannelCommandType.OutOff.toString());
        o.add(ChannelCommandType.DiscreteInverse.toString());
        return o;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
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
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        // Scenario clauses can reference only channel 0, whatever the mode or parameters.
        LinkedHashSet<Integer> o = new LinkedHashSet<>();
        o.add(CH_NUMB_OUT);
        return o;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> o = new LinkedHashSet<>();
        o.add(CH_NUMB_OUT);
        return o;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // Every integer value is accepted for every channel number, so range checks elsewhere
        // cannot reject a value through this helper.
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // True only for the InValue key. None of the keys this class offers for channels (OutOn,
        // OutOff, DiscreteInverse) qualify. A null commandKey throws NullPointerException.
        return commandKey.equals(ChannelCommandType.InValue.toString()) ? true : false;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        // No controller command translates into channel values, so callers receive an empty map.
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        // Parameters have no values derived from commands. Callers get
        // ControllersParametersHelper.VALUE_UNDEFINED.
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // The channel mode is not used; results depend only on channelNumber.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {

        LinkedHashSet<String> keys = new LinkedHashSet<>();

        // Only the output channel 0 reports states, OutOn then OutOff. Any other number, including
        // CH_NUMB_VIRTUAL (1), gets an empty set.
        if(channelNumber == 0) {
            keys.add(ChannelState.OutOn.getKey());
            keys.add(ChannelState.OutOff.getKey());
        }

        return keys;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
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
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {

        // Channel 0 gets {MODE_CH_OUT_STATIC}. isInChannel is false for every number, so all
        // others get an empty set.
        if(isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        }else if(isInChannel(channelNumber)) {
            return getInChannelsModes();
        }else {
            return new LinkedHashSet<>();
        }
    }

    /**
     * Static so it can be used without the instance. A new set is built on each call, so callers
     * may modify the result.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> o = new LinkedHashSet<>();
        o.add(MODE_CH_OUT_STATIC);
        return o;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // channel must be non-null because getNumber is called on it. As isInChannel returns
        // false, the result is MODE_CH_OUT_STATIC for any channel.
        return isInChannel(channel.getNumber()) ? getModeOfInChannel() : getModeOfOutChannel(channel);
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {

        // OutOn gives 1 and OutOff gives 0. Any other key, DiscreteInverse included, gives
        // Integer.MIN_VALUE. The incoming channelValue, mode and number are ignored, and a null
        // key throws NullPointerException.
        if(commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }

        if(commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Same mapping as getChannelValueByCommandKeyAndControllerValue: OutOn gives 1, OutOff
        // gives 0, and anything else gives Integer.MIN_VALUE.
        if(commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }

        if(commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }

        return Integer.MIN_VALUE;

    }

    @Override
    public String getParamMea(byte paramMode, int paramNumber) {
        return "";
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        // Parameters have no mode. -1 is returned for every parameter.
        return -1;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    /**
     * Only VALUE_CLOSE (0) maps to OutOff. Any other value, such as 1 or 5, maps to OutOn. An
     * output number whose channel is absent from channels yields OutOff whatever the value, and
     * any number other than CH_NUMB_OUT yields "". controllerMode is not used.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        String commandKey = "";

        if (isOutChannel(channelNumber)) {
            // The channel object is looked up only to test whether it exists. Its stored value
            // does not affect the result.
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) {
                commandKey = ChannelCommandType.OutOff.toString();
            } else {
                commandKey = (channelValue == VALUE_CLOSE ? ChannelCommandType.OutOff.toString() : ChannelCommandType.OutOn.toString());
            }
        }else if(isInChannel(channelNumber)) {
            commandKey = "";
        }
        return commandKey;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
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
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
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
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Only channel 0 reports values with a daily average.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber) {
        // False for the output channel 0 and true for any other number, such as CH_NUMB_VIRTUAL.
        return channelNumber != CH_NUMB_OUT;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param, String commandKey) {
        return "";
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<>();
        // Channel 0 is marked signed (true). No other channel number appears in the map.
        signedByChannelsNumbers.put(CH_NUMB_OUT, true);
        return signedByChannelsNumbers;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Each conversion copies the incoming map into a new one without changing any value, so
        // later edits to the result do not touch the caller's map. A null map throws
        // NullPointerException in the copy constructor.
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

        // getChannelType is passed to a channel-number check. isInChannel returns false for every
        // argument, so the result always comes from the else branch.
        if(isInChannel(channel.getChannelType())){
            return "";
        }else {
            // Offers the opposite of the current state. A non-impulse channel whose value is not
            // VALUE_CLOSE, for example 1, gets OutOff. A value of 0, or any impulse-type channel
            // whatever its value, gets OutOn.
            if(!ChannelsHelper.isImpulseByType(channel.getChannelType()) && ChannelsHelper.getChannelValueAsInteger(channel) != VALUE_CLOSE) {
                 return ChannelCommandType.OutOff.toString();
            }else{
                return ChannelCommandType.OutOn.toString();
            }
        }
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {

        ArrayList<String> speechTagNames = new ArrayList<>();

        // Tags follow the iteration order of channelsValues. With a LinkedHashMap that is
        // insertion order.
        for(int chNumb : channelsValues.keySet()) {
            int n = Integer.MIN_VALUE;

            if(chNumb == CH_NUMB_OUT) {
                Integer v = channelsValues.get(chNumb);
                // Example: {0:1} selects -101 (tag on), while {0:0} or a null value selects -102
                // (tag off). Any other channel number keeps n at Integer.MIN_VALUE and looks up
                // that number instead.
                n = v != null && v != 0 ? PARAM_NUMB_OUT_SPEECH_TAG_ON : PARAM_NUMB_OUT_SPEECH_TAG_OFF;
            }

            ControllersParameter p = ControllersParametersHelper.getParamByNumber(n, params);
            // A tag parameter missing from params is skipped without error, so the
            // list can be shorter than channelsValues.
            if(p != null) {
                // The parameter's title is used as the speech tag name.
                speechTagNames.add(p.getTitle());
            }
        }

        return speechTagNames;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        // The set is always empty: no impulse channels are reported for this device.
        LinkedHashSet<String> channelKeys = new LinkedHashSet<>();

        return channelKeys;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> channelKeys = new LinkedHashSet<>();

        // Only channel 0 contributes a key. Channels with equal keys collapse into one entry in
        // the LinkedHashSet.
        for(Channel channel : channels) {
            if(isOutChannel(channel.getNumber())) {
                // The key is built from the controller and the channel without a mode, unlike the
                // mode-based key used in the statistics method.
                String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                channelKeys.add(key);
            }
        }
        return channelKeys;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {

    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsAll, int channelType, boolean updateSubChannelType) {

    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Output values use the discrete-channel string format in both directions, in this method
        // and in convertChannelValueFromModelToUi.
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Both parameter conversions pass 1 as the second argument. Its effect is defined in
        // ControllersParametersHelper.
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
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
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
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> l = new ArrayList<>();
        // Statistics cover only channel 0, whatever the firmware version or mode.
        l.add(CH_NUMB_OUT);
        return l;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> l = new LinkedHashSet<>();
        l.add(CH_NUMB_OUT);
        return l;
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
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> l = new ArrayList<>();
        // The parameter-number list reuses CH_NUMB_OUT, so it holds the number 0. The same is true
        // in the mode-based variant below.
        l.add(CH_NUMB_OUT);
        return l;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> l = new LinkedHashSet<>();
        l.add(CH_NUMB_OUT);
        return l;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> entities = new ArrayList<>();
        // Entries are dropped for a null key, a null value, or a number with no matching channel
        // in channels. Such entries produce no row, so the result can be shorter than
        // channelsValues.
        for (Integer chNumb : channelsValues.keySet()) {

            // isInChannel returns false, so only null numbers are skipped here. Input-channel
            // numbers would be skipped too if that check changed.
            if(chNumb == null || isInChannel(chNumb)) {
                continue;
            }

            // A map entry with a null value is skipped before any channel lookup.
            Integer chValue = channelsValues.get(chNumb);
            if (chValue == null) {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);
            if (channel == null) {
                continue;
            }

            // The lookup key includes mode, so commands must have been filled
            // with keys built for the same mode. Otherwise no command is found and the alias stays
            // "".
            String interchangeableKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

            Set<ChannelCommand_v2> chCommands = commands.get(interchangeableKey);

            String titleOfCountDownTimer = "";

            // A countdown-timer value adds a suffix in parentheses. Example: alias "On" with a
            // converted timer text T becomes "On (T)".
            if(ChannelsHelper.isChannelValueCountdownTimer(chValue)) {
                titleOfCountDownTimer = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(chValue) + ")";
            }

            // mode is passed where getCommandKeyByChannelValue expects a mode code. That
            // method ignores the argument, so only chValue decides OutOn or OutOff.
            String commandKey = getCommandKeyByChannelValue(mode, chNumb, chValue, channels);
            ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByKeyOfType_v2(chCommands, commandKey);
            // With no matching command the alias is "". The row then shows only the timer suffix,
            // or nothing, next to the channel name.
            String aliase = c == null ? "" : c.getAlias();

            aliase += titleOfCountDownTimer;

            // Each row carries the channel's name, the alias text, an empty third field and the
            // channel number.
            StatisticsEntityDataUi i = new StatisticsEntityDataUi(channel.getName(), aliase, "", chNumb);
            entities.add(i);
        }
        return entities;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> entities = new ArrayList<>();
        // No input-channel rows are produced. The result is always a new empty list.
        return entities;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Parsed statistics are returned as given. No channel values are adjusted.
        return data;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // Returns CH_NUMB_VIRTUAL, which is 1.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public byte getModeCode(int controllerMode) {
        // Every controller mode maps to mode code 0.
        return 0;
    }

    public static boolean isOutChannel(int channelNumber) {
        // True only for 0. The instance overloads above delegate here and ignore their mode or
        // channels arguments.
        return channelNumber == CH_NUMB_OUT;
    }

    public static boolean isInChannel(int channelNumber) {
        // False for every number, so every input-channel branch in this class yields an empty or
        // default result.
        return false;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    private static byte getModeOfInChannel() {
        // Reached only when isInChannel is true, which is never the case for any channel number.
        return MODE_CH_UNDEFINED;
    }

    private static byte getModeOfOutChannel(Channel channel) {
        // The channel argument is not read. Every output channel is reported as
        // MODE_CH_OUT_STATIC.
        return MODE_CH_OUT_STATIC;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Channels and the real-time clock have no help text. Both methods return
        // HelpInfo.createEmpty().
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        // No parameter controls a display mode. Callers receive null and must handle it.
        return null;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // -128 is Byte.MIN_VALUE. It is returned for every channel number because no channel maps
        // to a sensor index.
        return -128;
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        // A new empty list is built on each call. The constructor's call here is why the port
        // helper starts with no ports.
        return new ArrayList<>();
    }

    /**
     * Returns the single port helper created in the constructor, shared by all users of the
     * instance.
     */
    @Override
    public PortHelper getPortHelper(){ return mPortHelper; }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        // No channel is linked to a sensor index, so the map is always empty.
        return new LinkedHashMap<>();
    }
}
