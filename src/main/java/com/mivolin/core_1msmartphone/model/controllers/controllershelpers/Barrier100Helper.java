/*
 * Describes to the rest of the app a barrier controller with one output channel (0), two input
 * channels (1 and 2) and a virtual channel (3): which command keys, states, modes, values, speech
 * tags and statistics rows belong to each channel. Nearly every answer depends only on the channel
 * number, through the static isInChannel and isOutChannel checks. The int controllerMode argument
 * that many methods take never changes a result, and overrides with nothing to offer mostly return
 * an empty collection, an empty string or Integer.MIN_VALUE. The one parameter-driven piece reads
 * and writes the used flags of IN1 and IN2 inside the input-settings parameter, and those flags
 * decide whether the inputs appear in scenario clauses. Speech tags, the display mode and
 * statistics command aliases are found by searching collections and maps that the caller passes
 * in.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.BarrierHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Lazily created singleton whose only fields are the barrier, port and statistic helpers, each
 * built once from the parameter numbers declared below. Every method keys on the constant
 * numbering below, so renumbering a channel or parameter changes which channels and parameters all
 * of them match.
 */
public class Barrier100Helper extends ControllerHelperBase {

    //control channels numbers
    public static final int CH_NUMB_OUT = 0;
    public static final int CH_NUMB_IN1 = 1;
    public static final int CH_NUMB_IN2 = 2;
    /**
     * Matched by neither isInChannel nor isOutChannel, so methods that branch on those checks send
     * it to their fallback: the channel key lookups give it OutOn, getChannelMode gives -1, and
     * getAllChannelModes and the state lookup give empty sets.
     */
    public static final int CH_NUMB_VIRTUAL = 3;

    // channel in mode numbers
    public static final byte MODE_CH_IN_UNLINKED = 0;
    /**
     * Listed by getInChannelsModes, but getChannelMode always reports MODE_CH_IN_UNLINKED for an
     * input, so this value reaches callers only through the mode list.
     */
    public static final byte MODE_CH_IN_LINKED_TO_OUT = 1;

    //params numbers
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    /**
     * Carries the used flags of both inputs: bit 0 of byte 0 for IN1 and bit 0 of byte 1 for IN2,
     * read by isInChannelUsed and written by addFlagInChannelUsed.
     */
    public static final int PARAM_NUMB_IN_SETTINGS = 3;

    /**
     * Both delay numbers are handed only to the BarrierHelper below; no method in this class reads
     * their values.
     */
    public static final int PARAM_NUMB_OUT_DELAY_ON = 1;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 2;

    // virtual params (names and display mode)
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    /**
     * Of these four negative numbers, only PARAM_NUMB_DISPLAY_MODE is used in this class, by
     * getParamDisplayMode and the BarrierHelper constructor.
     */
    public static final int PARAM_NUMB_IN1_NAME = -2;
    public static final int PARAM_NUMB_IN2_NAME = -3;
    public static final int PARAM_NUMB_DISPLAY_MODE = -4;

    //values of out channel
    public static final int VALUE_OUT_ON = 1;

    /**
     * Passed only to the StatisticHelper; the statistics parameter lists further down return
     * number 0, not this number.
     */
    private static final int PARAM_NUMB_STATISTICS = 4;

    // params of speech tags
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_OFF = -104; //IN1 speech tag of 0 value
    /**
     * For each channel the ON tag is one above its OFF tag. getSpeechTagsForNewChannelsValues
     * picks OFF for a value of exactly 0 and ON for any other value, then looks that number up
     * among the caller's parameters.
     */
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_ON = -103; //IN1 speech tag of 1 value
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_OFF = -106; //IN2 speech tag of 0 value
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_ON = -105; //IN2 speech tag of 1 value
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102; //OUT speech tag of 0 value
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101; //OUT speech tag of 1 value

    /**
     * isInChannelUsed compares the read bit with BIT_VALUE_USED_TRUE, and addFlagInChannelUsed
     * writes either this value or BIT_VALUE_USED_FALSE at BIT_POSITION_IN_BYTE_IN_CHANNEL_USED.
     */
    private static final int BIT_VALUE_USED_TRUE = 0x01;
    private static final int BIT_VALUE_USED_FALSE = 0;
    private static final int BIT_POSITION_IN_BYTE_IN_CHANNEL_USED = 0;

    /**
     * getInstance creates this once and never replaces it, so every caller shares the same three
     * helper objects.
     */
    private static Barrier100Helper instance;

    /**
     * Gets the relay-mode, delay, input-settings and display-mode numbers. The other three
     * positions get Integer.MIN_VALUE, which this class also returns elsewhere when it has no
     * number or value to give.
     */
    private BarrierHelper mBarrierHelper = new BarrierHelper(PARAM_NUMB_RELAY_MODE_TYPE, Integer.MIN_VALUE, Integer.MIN_VALUE,
            PARAM_NUMB_OUT_DELAY_ON, PARAM_NUMB_OUT_DELAY_OFF, PARAM_NUMB_IN_SETTINGS, PARAM_NUMB_DISPLAY_MODE, Integer.MIN_VALUE);

    /**
     * Field initializers run before the constructor body, so getPorts is called on a partly built
     * object. It reads no fields and returns a fresh empty list, so the port helper starts with no
     * ports.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE,
            Integer.MIN_VALUE,Integer.MIN_VALUE,0,0,0,0);

    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    private Barrier100Helper() {}

    /**
     * The synchronized keyword stops two threads that arrive first together from each creating an
     * instance. Later calls still take the lock but only return the stored field.
     */
    public static synchronized Barrier100Helper getInstance() {
        if (instance == null) instance = new Barrier100Helper();
        return instance;
    }

    @Override
    public BarrierHelper getBarrierHelper() {
        return mBarrierHelper;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Rejects only negative channel numbers; the value itself is never checked, and the String
     * overload below accepts every value.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return channelNumber >= 0;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    /**
     * Maps the key of each command of the given channel and mode to a title. OutStop and
     * DiscreteInverse get their type name, OutOff and InInactive get the second channel name, and
     * any other command gets the first. With fewer than two names, OutOff and InInactive commands
     * are left out of the map.
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerNumber, String controllerModeTitle, ArrayList<String> channelsNames, int deviceType) {
        Map<String,String> commands_titles = new HashMap<>();
        for (ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerNumber, controllerModeTitle)) {
            if (command.getType() == ChannelCommandType.OutStop) {
                commands_titles.put(command.getKey(), ChannelCommandType.OutStop.getName());
            } else if (command.getType() == ChannelCommandType.DiscreteInverse) {
                commands_titles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else if (!(channelsNames.size()<2 && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive))) {//remove if one channel
                // Worked case: names [Open, Close] give OutOn → Open and OutOff → Close; names
                // [Open] give OutOn → Open and no OutOff entry. An empty name list still reaches
                // get(0) for any other command type and throws IndexOutOfBoundsException.
                commands_titles.put(command.getKey(), channelsNames.get((channelsNames.size() > 1 && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive))? 1 : 0) );
            }
        }
        return commands_titles;
    }

    /**
     * LinkedHashSet fixes the order OutOn, InActive, InInactive; this is the union of the
     * per-channel key sets returned below.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        keys.add(ChannelCommandType.OutOn.toString());
        keys.add(ChannelCommandType.InActive.toString());
        keys.add(ChannelCommandType.InInactive.toString());
        return keys;
    }

    /**
     * Null gives an empty set. Inputs get the two input keys, and every other channel number, the
     * output and the virtual channel alike, gets only OutOn. The channel mode is ignored, so the
     * result equals getCommandsKeysOfChannel.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if (selectedChannel==null) return new LinkedHashSet<>();
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        if (isInChannel(selectedChannel.getNumber())){
            keys.add(ChannelCommandType.InActive.toString());
            keys.add(ChannelCommandType.InInactive.toString());
        }else {
            keys.add(ChannelCommandType.OutOn.toString());
        }
        return keys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel==null) return new LinkedHashSet<>();
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        if (isInChannel(channel.getNumber())){
            keys.add(ChannelCommandType.InActive.toString());
            keys.add(ChannelCommandType.InInactive.toString());
        }else {
            keys.add(ChannelCommandType.OutOn.toString());
        }
        return keys;
    }

    /**
     * Parameters, parameter masks and the controller as a whole carry no command keys on this
     * device. These overrides return new empty collections, and getCommandTitle returns an empty
     * string for any key.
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
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode) {
        return new LinkedHashSet<>();
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    /**
     * Only the output counts as a control channel. The passed channels are not inspected, so IN1
     * and IN2 are left out even when their used flag is set.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> numbers = new LinkedHashSet<>();
        numbers.add(CH_NUMB_OUT);
        return numbers;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }

    /**
     * getChannelMode uses this for every input, so an input is always reported as unlinked.
     */
    private static byte getModeOfInChannel() { return Barrier100Helper.MODE_CH_IN_UNLINKED; }

    /**
     * -1 lies outside the input modes, and the output has no modes at all (getOutChannelsModes is
     * empty), so this value matches no listed mode.
     */
    private static byte getModeOfOutChannel() { return -1; }

    /**
     * The overloads further down that take a mode or a channel collection ignore those arguments
     * and delegate here.
     */
    public static boolean isInChannel(int channel_number) {
        return  channel_number==CH_NUMB_IN1
                || channel_number==CH_NUMB_IN2;
    }

    public static boolean isOutChannel(int channel_number) {
        return channel_number==CH_NUMB_OUT;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    /**
     * Same branching as getCommandsKeysOfChannel but without its null check, so channel must not
     * be null here; controllerMode and params are unused.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        if (isInChannel(channel.getNumber())){
            keys.add(ChannelCommandType.InActive.toString());
            keys.add(ChannelCommandType.InInactive.toString());
        }else {
            keys.add(ChannelCommandType.OutOn.toString());
        }
        return keys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    /**
     * Only the InValue key is accepted. commandKey must not be null, because equals is called on
     * it.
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
        return false;
    }

    /**
     * No controller-level command maps to channel or parameter values: the channel mapping is an
     * empty map and the parameter value is ControllersParametersHelper.VALUE_UNDEFINED.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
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

    /**
     * Delegates and drops channelMode, so an input's states are the same whether it is linked or
     * unlinked.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode,
                                                                                       Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * The output has the single OutOn state, taken with getKey(); the two input states use
     * toString(). Any other number, including the virtual channel, gets an empty set. The channels
     * and params arguments are not consulted.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        if (channelNumber == CH_NUMB_OUT) {
            states.add(ChannelState.OutOn.getKey());
        } else if (isInChannel(channelNumber)) {
            states.add(ChannelState.InActive.toString());
            states.add(ChannelState.InInactive.toString());
        }
        return states;
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    /**
     * The output's mode set is empty, so it offers no choice; inputs offer unlinked and then
     * linked, in that order.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if (isOutChannel(channelNumber)) return getOutChannelsModes();
        else if (isInChannel(channelNumber)) return getInChannelsModes();
        else return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_IN_UNLINKED);
        modes.add(MODE_CH_IN_LINKED_TO_OUT);
        return modes;
    }

    /**
     * channel must not be null. Any non-input number, including the virtual channel, gets -1.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        return isInChannel(channel.getNumber())?getModeOfInChannel():getModeOfOutChannel();
    }

    /**
     * The output always comes first. IN1 and then IN2 follow only when their used flag is set in
     * the input-settings parameter. If params lacks that parameter, both inputs are left out and
     * the result is just {0}.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();
        numbers.add(CH_NUMB_OUT);
        if (isInChannelUsed(params,CH_NUMB_IN1)) numbers.add(CH_NUMB_IN1);
        if (isInChannelUsed(params,CH_NUMB_IN2)) numbers.add(CH_NUMB_IN2);
        return numbers;
    }

    /**
     * Ignores channels and params: the output is always the only out channel.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();
        numbers.add(CH_NUMB_OUT);
        return numbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Returns Integer.MIN_VALUE for every input, as do the other unsupported value lookups below.
     */
    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Mode and channel number are ignored, so an input channel given OutOn also yields 1.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // OutSetValue passes channelValue through unchanged, OutOn gives 1, and both OutOff and
        // OutStop give 0. Any other key yields Integer.MIN_VALUE. The same mapping is repeated for
        // channel values below.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return VALUE_OUT_ON;
        }else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }else return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return VALUE_OUT_ON;
        }else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }else return Integer.MIN_VALUE;
    }

    /**
     * Parameter masks play no part here: mask values, mask-based command keys and mask titles come
     * back as Integer.MIN_VALUE or the empty string.
     */
    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte mode) {
        return true;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int type, ControllersParameter param, String paramMaskValue) {
        return "";
    }

    /**
     * All three real channels are marked signed. The virtual channel has no entry, so get(3) on
     * the result returns null.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> map = new HashMap<>();
        map.put(CH_NUMB_OUT, true);
        map.put(CH_NUMB_IN1, true);
        map.put(CH_NUMB_IN2, true);
        return map;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int mode_number, int channel_number) {
        return false;
    }

    /**
     * True for every channel and mode, in line with the discrete-channel converters used by
     * convertChannelValueFromUiToModel and convertChannelValueFromModelToUi.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return true;
    }

    /**
     * All six converters copy the incoming map without changing any value. The LinkedHashMap
     * results keep the source's iteration order, while the HashMap results make no order promise.
     * A null map throws NullPointerException in the copy constructor.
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
     * Output: 0 gives OutOff and any positive value gives OutOn, while a negative value falls
     * through to the empty string. Inputs: any positive value gives InActive, and 0 or below gives
     * InInactive. Other channels get the empty string. For example, (IN2, -1) gives InInactive,
     * but (OUT, -1) gives the empty string.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        if (isOutChannel(channelNumber)) {
            if (channelValue==0) {
                return ChannelCommandType.OutOff.toString();
            } else if (channelValue>0) {
                return ChannelCommandType.OutOn.toString();
            }
        } else if (isInChannel(channelNumber)) {
            return channelValue>0?ChannelCommandType.InActive.toString():ChannelCommandType.InInactive.toString();
        }
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    /**
     * Returns the virtual channel number 3. None of the channel-number lists built in this class
     * include it.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    /**
     * No channel value is ever summed; getSumChannelValue returns Integer.MIN_VALUE for any list.
     */
    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Only the output has a single command, OutOn, the same one key that getCommandsKeysOfChannel
     * gives it. Inputs have two keys and get the empty string. channel must not be null.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        if (isOutChannel(channel.getNumber())) {
            return ChannelCommandType.OutOn.toString();
        }
        return "";
    }

    /**
     * Walks channelsValues in its own order and adds at most one title per entry. For example,
     * {0:1, 1:0} selects -101 and then -104 and yields those two parameters' titles in that order.
     * A channel other than 0, 1 or 2 keeps Integer.MIN_VALUE as its tag number.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<>();
        for (int channelNumber : channelsValues.keySet()) {
            int tagValueToSend = Integer.MIN_VALUE;
            // The == 0 test unboxes the stored Integer, so a null value for channel 0, 1 or 2
            // throws NullPointerException. A negative value picks the ON tag.
            if (channelNumber==Barrier100Helper.CH_NUMB_OUT) tagValueToSend = channelsValues.get(channelNumber)==0?PARAM_NUMB_OUT_SPEECH_TAG_OFF:PARAM_NUMB_OUT_SPEECH_TAG_ON;
            else if (channelNumber==Barrier100Helper.CH_NUMB_IN1) tagValueToSend = channelsValues.get(channelNumber)==0?PARAM_NUMB_IN1_SPEECH_TAG_OFF:PARAM_NUMB_IN1_SPEECH_TAG_ON;
            if (channelNumber==Barrier100Helper.CH_NUMB_IN2) tagValueToSend = channelsValues.get(channelNumber)==0?PARAM_NUMB_IN2_SPEECH_TAG_OFF:PARAM_NUMB_IN2_SPEECH_TAG_ON;

            // The tag parameter's title is what gets added. A channel whose tag parameter is
            // missing from params adds nothing, so the list can be shorter than channelsValues.
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(tagValueToSend, params);
            if (param!=null) speechTags.add(param.getTitle());
        }
        return speechTags;
    }

    /**
     * An output channel whose type is impulse goes here, and a non-impulse one goes to
     * getKeysOfIndependenceOutTriggerChannels. So each output channel lands in exactly one of the
     * two sets, and inputs land in neither; mode and params are unused.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params,
                                                                         Controller controller) {
        LinkedHashSet<String> impulseOutChannels = new LinkedHashSet<>();
        for (Channel channel:channels) {
            if (isOutChannel(channel.getNumber())
                    && ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                impulseOutChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,channel));
            }
        }
        return impulseOutChannels;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels,
                                                                         Controller controller) {
        LinkedHashSet<String> triggerOutChannels = new LinkedHashSet<>();
        for (Channel channel:channels) {
            if (isOutChannel(channel.getNumber())
                    && !ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                triggerOutChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,channel));
            }
        }
        return triggerOutChannels;
    }

    /**
     * No controller state or controller command keys exist on this device, so both mappings return
     * the empty string for any key.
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
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    /**
     * Channel types are not derived from groups or parameters on this device; both methods leave
     * their arguments unchanged.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int groupType, boolean isImpulseChannels) {}

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {}

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    /**
     * Both directions pass 1 as the second argument for every parameter number and mode.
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

    /**
     * Firmware version is ignored: the statistics channels are always OUT, IN1 and IN2. The
     * mode-based variant below narrows this to OUT alone.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> statChannels = new ArrayList<>();
        statChannels.add(CH_NUMB_OUT);
        statChannels.add(CH_NUMB_IN1);
        statChannels.add(CH_NUMB_IN2);
        return statChannels;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion,
                                                                                 Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> statChannels = new LinkedHashSet<>();
        statChannels.add(CH_NUMB_OUT);
        return statChannels;
    }

    /**
     * Lists only parameter number 0, the same number as PARAM_NUMB_RELAY_MODE_TYPE. The firmware
     * version, and in the variant below also mode and params, are ignored.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> statParams = new ArrayList<>();
        statParams.add(0);
        return statParams;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion,
                                                                               Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> statParams = new LinkedHashSet<>();
        statParams.add(0);
        return statParams;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    /**
     * Builds one statistics row per non-input channel value: the channel name, the alias of the
     * command that matches the value, an empty third field and the channel number. Entries with a
     * null key or value, input numbers and numbers with no matching Channel are skipped. Rows
     * follow the iteration order of channelsValues.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
                                                                                                             byte mode,
                                                                                                             Collection<Channel> channels,
                                                                                                             Map<Integer, Integer> channelsValues,
                                                                                                             Controller controller,
                                                                                                             Map<String, Set<ChannelCommand_v2>> commands) {
        String commandKey;
        ChannelCommand_v2 actualCommand;
        ArrayList<StatisticsEntityDataUi> dataForUi = new ArrayList<>();
        for (Integer channelNumb:channelsValues.keySet()) {
            if (channelNumb==null) continue;
            if (isInChannel(channelNumb)) continue;
            Integer channelValue = channelsValues.get(channelNumb);
            if (channelValue==null) continue;

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumb);
            if (channel==null) continue;

            // The value becomes a command key, which is then searched in the command set stored
            // under the channel's universal key for this mode. When no command comes back, the
            // alias is the empty string.
            commandKey = getCommandKeyByChannelValue(mode,channelNumb,channelValue,channels);
            actualCommand =
                    ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(
                            UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode)), commandKey);
            String commandAlias = actualCommand ==null?"": actualCommand.getAlias();
            dataForUi.add(new StatisticsEntityDataUi(channel.getName(),commandAlias
                                                    ,"",channelNumb));
        }

        return dataForUi;
    }

    /**
     * Counterpart for inputs: it walks the SparseIntArray by index, so rows come in ascending
     * channel-number order. It keeps only IN1 and IN2 and skips numbers with no Channel. Values
     * are primitive ints, so unlike the map variant there is no null to skip.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey,
                                                                                                            byte mode,
                                                                                                            Collection<Channel> channels,
                                                                                                            SparseIntArray channelsValues,
                                                                                                            Controller controller,
                                                                                                            Map<String, Set<ChannelCommand_v2>> commands) {
        String commandKey;
        ChannelCommand_v2 actualCommand;
        ArrayList<StatisticsEntityDataUi> dataForUi = new ArrayList<>();
        for (int i = 0; i < channelsValues.size(); i++) {
            int channelNumb = channelsValues.keyAt(i);
            if (!isInChannel(channelNumb)) continue;
            // The key was just read with keyAt, so get always finds it and never falls back to its
            // default of 0.
            int channelValue = channelsValues.get(channelNumb);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumb);
            if (channel==null) continue;
            commandKey = getCommandKeyByChannelValue(mode,channelNumb,channelValue,channels);
            actualCommand =
                    ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(
                            UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode)), commandKey);
            String commandAlias = actualCommand ==null?"": actualCommand.getAlias();
            String name = channel.getName();
            dataForUi.add(new StatisticsEntityDataUi(name, commandAlias, "", channelNumb));
        }

        return dataForUi;
    }

    /**
     * Every mode number maps to code 0 and to an empty key and title, including the statistics
     * title.
     */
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
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    /**
     * Daily averages apply to the output channel alone.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public String getParamMea(byte controller_mode, int param_number) {
        return "";
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    /**
     * Searches the caller's parameters for the virtual display-mode number -4; nothing is cached
     * here.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_DISPLAY_MODE, params);
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    /**
     * These instance overloads ignore the mode or channel collection and defer to the static
     * checks, so they agree with those checks for every channel number.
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
     * Every channel and the clock get a freshly created empty HelpInfo.
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    /**
     * Returns a new empty list on each call; the same call builds mPortHelper's port list during
     * field initialization.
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
     * No parameter modes, sensor channel indexes or significant-value channels are defined. Every
     * input yields -1, Byte.MIN_VALUE, -1 and Integer.MIN_VALUE respectively.
     */
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return (byte)-1;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return Byte.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return (byte)-1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    // the "used" flag of IN1/IN2 is bit 0 of the channel's byte in the settings param
    public static boolean isInChannelUsed(Collection<ControllersParameter> params, int channelNumber) {
        // Numbers other than IN1 and IN2 count as used, so callers may test any channel. Without
        // the settings parameter in params, both inputs count as unused.
        if (channelNumber!=CH_NUMB_IN1 && channelNumber!=CH_NUMB_IN2) return true;
        ControllersParameter paramSettings = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN_SETTINGS, params);
        if (paramSettings==null) return false;
        int settings = paramSettings.getValue();

        // The int is split into bytes and the channel's byte is picked: index 0 for IN1 and index
        // 1 for IN2. The bit at position 0 of that byte must equal BIT_VALUE_USED_TRUE (1) for the
        // input to count as used.
        byte[] settingsBytes = Converter.intToByteArray_2(settings, true);
        int byteNumbInSettingsOfThisParam = getByteNumberOfParamInSettingsByChannelNumber(channelNumber);
        byte settingsParam = settingsBytes[byteNumbInSettingsOfThisParam];
        int valueUsed = HexHelper.getBit(BIT_POSITION_IN_BYTE_IN_CHANNEL_USED, settingsParam);

        return valueUsed == BIT_VALUE_USED_TRUE;
    }

    /**
     * Nothing is stored; the change exists only in the returned int, built from previousParamValue
     * with the chosen byte's bit 0 set to 1 or 0. Any channel number other than IN1 selects byte
     * 1, the same byte as IN2.
     */
    public static int addFlagInChannelUsed(int previousParamValue, boolean isUsed, int channelNumber) {
        byte[] settingsBytes = Converter.intToByteArray_2(previousParamValue, true);
        int byteNumbInSettingsOfThisParam = getByteNumberOfParamInSettingsByChannelNumber(channelNumber);
        byte settingsParam = settingsBytes[byteNumbInSettingsOfThisParam];
        byte newSettingsParam = (byte)HexHelper.setBitValue(settingsParam, BIT_POSITION_IN_BYTE_IN_CHANNEL_USED, isUsed?BIT_VALUE_USED_TRUE:BIT_VALUE_USED_FALSE);
        settingsBytes[byteNumbInSettingsOfThisParam] = newSettingsParam;
        int actualSettings = Converter.byteArrayToInt(settingsBytes, false);
        return actualSettings;
    }

    /**
     * Shared by the reader and the writer above so both address the same byte for a channel: 0 for
     * IN1 and 1 for any other number.
     */
    private static int getByteNumberOfParamInSettingsByChannelNumber(int channelNumber) {
        return channelNumber==CH_NUMB_IN1?0:1;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    /**
     * Returns the same object it was given, with no statistics values converted.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }
}
