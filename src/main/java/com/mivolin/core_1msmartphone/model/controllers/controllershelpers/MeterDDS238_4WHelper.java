/*
 * Maps one meter's channels and parameters onto the app's generic command, state, mode, value and
 * statistics model expected of a ControllerHelperBase. Classification by channel number
 * (isOutChannel for channel 0, isInChannel for the readings and the small word of each total)
 * drives which commands, states, modes, value conversions and statistics rows each channel gets.
 * Values from the device arrive as one int per channel; convertReceivedChannelsValues and
 * convertChannelsValuesFromModelForUi join each total's two word channels into one value under its
 * small-word number, and convertChannelsValuesFromUiForModel and convertChannelsValuesForSending
 * split it back into two words. A single lazily created instance holds the only per-object state,
 * a statistics helper and a port helper, both built once at construction.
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
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Controller helper for the DDS238-4W meter (also ZMAi-90 and BLSP3): a single output channel plus
 * measurement inputs. Most controller-level and parameter-level command hooks are left empty here.
 */
public class MeterDDS238_4WHelper extends ControllerHelperBase {


    private static final String TAG = "1m_c" + MeterDDS238_4WHelper.class.getSimpleName();
    /**
     * Prefix for the messages written to MivoLinLogWriter by the catch blocks of the channel-value
     * converters.
     */
    private static final String TAG_LOG = "cMeterDDS238_4WHelper ";

    /**
     * Channel layout. Each total-power reading spans two channels: the small word is at N and the
     * big word at N + 1 (4/5 and 6/7). Several methods rely on that adjacency and on the
     * small-word number standing for the whole value.
     */
    public static final int CH_NUMB_OUT = 0;
    public static final int CH_NUMB_IN_CURRENT_POWER = 1;
    public static final int CH_NUMB_IN_VOLTAGE = 2;
    public static final int CH_NUMB_IN_AMPERAGE = 3;
    public static final int CH_NUMB_IN_TOTAL_POWER_SMALL_WORD = 4;
    public static final int CH_NUMB_IN_TOTAL_POWER_BIG_WORD = 5;
    public static final int CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD = 6;
    public static final int CH_NUMB_IN_TOTAL_POWER_CALC_BIG_WORD = 7;
    /**
     * Returned by getNumberOfComplexVirtualChannel. Both isOutChannel and isInChannel reject 8, so
     * this channel gets no modes, no commands, no UI conversion and no statistics row.
     */
    public static final int CH_NUMB_VIRTUAL = 8;


    /**
     * Negative numbers stay clear of the device parameters, which are numbered 0 to 5 here.
     */
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    /**
     * Read by getModeCode(NetworkDevice), and the only parameter listed by both statistics
     * parameter methods near the end of the class.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Read by updateChannelsTypeByParameters, which turns its value into the output channel's
     * impulse flag.
     */
    public static final int PARAM_NUMB_OUT_TYPE = 1;

    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4;

    /**
     * Looked up by getSpeechTagsForNewChannelsValues when the output value is non-zero. The title
     * of the parameter with this number becomes the tag.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    /**
     * Looked up by getSpeechTagsForNewChannelsValues when the output value is 0.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;

    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104;


    /**
     * The reading speech-tag numbers carry on the descending series down to -110.
     * getSpeechTagsForNewChannelsValues in this class looks up only the output pair, -101 and
     * -102.
     */
    public static final int PARAM_NUMB_IN_VOLTAGE_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN_VOLTAGE_SPEECH_TAG_OFF = -106;

    public static final int PARAM_NUMB_IN_AMPERAGE_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_IN_AMPERAGE_SPEECH_TAG_OFF = -108;

    public static final int PARAM_NUMB_IN_TOTAL_POWER_SPEECH_TAG_ON = -109;
    public static final int PARAM_NUMB_IN_TOTAL_POWER_SPEECH_TAG_OFF = -110;


    /**
     * Passed to the StatisticHelper built below. It follows the device parameters 0 to 4.
     */
    private static final int PARAM_NUMB_STATISTICS = 5;

    /**
     * getModeOfOutChannel picks IMPULSE when the channel's impulse flag is set and STATIC
     * otherwise. getCommandsKeysOfChannelByChannelMode compares against IMPULSE to choose Stop
     * over Off.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;
    /**
     * MODE_CH_IN_VALUE, MODE_PARAM_VALUE, MODE_CH_OUT_STATIC and MODE_CH_IN_UNLINKED all equal 0,
     * so a mode byte can only be read once it is known whether the channel is an input or an
     * output.
     */
    public static final byte MODE_CH_IN_VALUE = 0;
    public static final byte MODE_PARAM_VALUE = 0;


    /**
     * getInChannelsModes offers LINKED_TO_OUT, but getChannelMode reports MODE_CH_IN_VALUE for
     * every reading, never this value.
     */
    public static final byte MODE_CH_IN_LINKED_TO_OUT = 1;
    public static final byte MODE_CH_IN_UNLINKED = 0;

    /**
     * Stays null until the first getInstance call, and after that holds the one shared helper.
     */
    private static MeterDDS238_4WHelper instance = null;

    /**
     * Created lazily on first call; synchronized so concurrent first calls share one instance.
     */
    public static synchronized MeterDDS238_4WHelper getInstance() {
        if (instance == null)
            instance = new MeterDDS238_4WHelper();
        return instance;
    }

    /**
     * getPorts() always returns an empty list in this class, so the port helper is built with no
     * ports.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0, 0);

    /**
     * Built once per instance with PARAM_NUMB_STATISTICS. getStatisticHelper returns this same
     * object to every caller.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);


    /**
     * Private, so instances come only from getInstance. The field initializers above run as part
     * of this constructor, so getPorts is already called during construction.
     */
    private MeterDDS238_4WHelper() {
    }

    /**
     * Every in channel reports MODE_CH_IN_VALUE.
     */
    private static byte getModeOfInChannel() {
        return MODE_CH_IN_VALUE;
    }

    /**
     * Reads the stored impulse flag, which updateChannelsTypeByParameters keeps in line with the
     * output-type parameter.
     */
    private static byte getModeOfOutChannel(Channel channel) {
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }

    /**
     * Each call builds a new set in the order STATIC, IMPULSE, so a caller may change the returned
     * set without affecting later calls.
     */
    private static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_OUT_STATIC);
        modes.add(MODE_CH_OUT_IMPULSE);
        return modes;
    }

    /**
     * Each call builds a new set, VALUE then LINKED_TO_OUT. getAllChannelModes returns it for
     * every in channel.
     */
    private static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_IN_VALUE);
        modes.add(MODE_CH_IN_LINKED_TO_OUT);
        return modes;
    }

    /**
     * Finds the relay-mode parameter among the controller's parameters and reduces its value
     * through the int overload below.
     */
    public byte getModeCode(NetworkDevice controller) {
        ControllersParameter controllersParameter = ControllersParametersHelper.getParamByNumber(MeterDDS238_4WHelper.PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());
        // Without a relay-mode parameter, the controller reports MODE_PARAM_VALUE (0).
        if (controllersParameter == null) {
            return MODE_PARAM_VALUE;
        } else {
            return getModeCode(controllersParameter.getValue());
        }
    }

    @Override
    public byte getModeCode(int controllerMode) {
        // Only the low four bits of the mode byte are kept, so the result is always in 0..15. For
        // example, a mode byte of 0x23 gives 3.
        return (byte) (ControllersParametersHelper.getModeByte(controllerMode) & 0xf);
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public boolean isChannelsGroupsData() {
        // Returns false, so this helper reports no channel-group data. This fits
        // verifyChannelsGroupsOfControllersAndReturnWasChanged, which never reports a change.
        return false;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public Map<String, String> getCommandTitles(String title_on, String title_off, ArrayList<String> stringsTitlesId, int paramValue) {
        // Maps each command key to a title. A command that reaches none of the branches below gets
        // no entry at all.
        Map<String, String> commandTitles = new HashMap<>();

        // The commands come from the shared ChannelCommandsManager for the given on and off
        // titles. The titles stored below come from stringsTitlesId, not from title_on or
        // title_off.
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(title_on, title_off);

        for (ChannelCommand_v2 command : commands) {
            // Stop and inverse always get their own fixed names, whatever titles are passed in.
            if (command.getType() == ChannelCommandType.OutStop)
                commandTitles.put(command.getKey(), ChannelCommandType.OutStop.getName());
            else if (command.getType() == ChannelCommandType.DiscreteInverse) {
                commandTitles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else if (stringsTitlesId.size() >= 2 || (command.getType() != ChannelCommandType.OutOff && command.getType() != ChannelCommandType.InInactive)) {
                // Reached when there are at least two titles, or when the command is neither
                // OutOff nor InInactive. Index 0 holds the on title and index 1 the off title. For
                // example, titles [On, Off] give OutOff the title Off, while a single title [Run]
                // gives OutOn Run and leaves OutOff without an entry. Any command that reaches
                // this line needs stringsTitlesId to have at least one element.
                int i = 0;
                if ((stringsTitlesId.size()) > 1 && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive))
                    i = 1;
                commandTitles.put(command.getKey(), stringsTitlesId.get(i));
            }
        }

        return commandTitles;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        // There are no controller-level commands. This method and the two that follow each return
        // a new empty set whatever key or mode is passed.
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        // The channel number is not checked, so any channel passed here, in channels included,
        // gets the output command set. Its impulse flag chooses Stop or Off, and controllerMode
        // and params are not read.
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        commands.add(ChannelCommandType.OutOn.toString());
        if (channel.getIsImpulse())
            commands.add(ChannelCommandType.OutStop.toString());
        else
            commands.add(ChannelCommandType.OutOff.toString());
        commands.add(ChannelCommandType.DiscreteInverse.toString());
        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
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
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        // channelNumber is compared against channel numbers. The overload below passes a channel
        // number in this slot. Big-word channels, the virtual channel and unknown numbers get an
        // empty set.
        switch (channelNumber) {
            case MeterDDS238_4WHelper.CH_NUMB_OUT:
                // The output offers both On and Off states whether it is impulse or trigger.
                states.add(ChannelState.OutOn.getKey());
                states.add(ChannelState.OutOff.getKey());
                break;
            case MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER:
            case MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE:
            case MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE:
            case MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
            case MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD:
                // Each reading, the small word of each total included, offers only the InValue
                // state.
                states.add(ChannelState.InValue.getKey());
                break;
        }

        return states;
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // channelMode is ignored, and the channel number is passed on as the mode of the method
        // above.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // This is the union of every channel command key this helper can produce.
        // getCommandsKeysOfChannel gives readings InActive and InInactive, and
        // getCommandsKeysOfChannelByChannelMode gives them InValue, so both kinds are listed here.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.OutOff.toString());
        commandsKeys.add(ChannelCommandType.OutStop.toString());
        commandsKeys.add(ChannelCommandType.InActive.toString());
        commandsKeys.add(ChannelCommandType.InInactive.toString());
        commandsKeys.add(ChannelCommandType.InValue.toString());
        commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * OutSetValue matches canUserSetValueOfThisCommandForControllerParam. A new HashSet is built
     * on each call.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        Set<String> commandsKeys = new HashSet<>();
        commandsKeys.add(ChannelCommandType.OutSetValue.toString());
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        // paramMode is ignored, and the result is whatever getCommandsKeysOfParameter returns for
        // the parameter, which in this class is an empty set.
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        // A null channel yields an empty set instead of a NullPointerException from getNumber.
        if (selectedChannel == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        // The switch is on channel number. Big-word channels, the virtual channel and unknown
        // numbers match no case and get an empty set.
        switch (selectedChannel.getNumber()) {
            case MeterDDS238_4WHelper.CH_NUMB_OUT:
                commandsKeys.add(ChannelCommandType.OutOn.toString());
                // The stop-or-off choice follows the channelMode argument here, not the channel's
                // own impulse flag.
                if (channelMode == MODE_CH_OUT_IMPULSE) {
                    commandsKeys.add(ChannelCommandType.OutStop.toString());
                } else {
                    commandsKeys.add(ChannelCommandType.OutOff.toString());
                }
                commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
                break;
            case MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER:
            case MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE:
            case MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE:
            case MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
            case MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD:
                // Readings offer only InValue, whatever channelMode or controllerMode is passed.
                commandsKeys.add(ChannelCommandType.InValue.toString());
                break;
        }

        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        // Decided by channel type, unlike the method above, which switches on channel number.
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            // Readings get the discrete pair InActive and InInactive here, whereas
            // getCommandsKeysOfChannelByChannelMode gives them InValue.
            commandsKeys.add(ChannelCommandType.InActive.toString());
            commandsKeys.add(ChannelCommandType.InInactive.toString());
        } else {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            // For outputs the channel type decides Stop versus Off here, not the stored impulse
            // flag or a mode argument.
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                commandsKeys.add(ChannelCommandType.OutStop.toString());
            } else {
                commandsKeys.add(ChannelCommandType.OutOff.toString());
            }
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeys;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        ControllersParameter paramOutputType = ControllersParametersHelper.getParamByNumber(MeterDDS238_4WHelper.PARAM_NUMB_OUT_TYPE,
                controller.getParameters());
        // With no output-type parameter, or no output channel, the channel's impulse setting is
        // left as it was.
        if (paramOutputType == null)
            return;

        // The parameter's value is treated as a channel type, and ChannelsHelper decides from it
        // whether that type is impulse.
        boolean isImpulse = ChannelsHelper.isImpulseByType(paramOutputType.getValue());

        //там, непосредственно канал что управляется, у котрого соответствующее значение

        Channel channelOut = ControllersHelper.getChannelByNumb(controller, MeterDDS238_4WHelper.CH_NUMB_OUT);
        if (channelOut == null)
            return;

        // Only the output channel follows the output-type parameter; input channels are never
        // changed here.
        ChannelsHelper.setChannelImpulse(channelOut, isImpulse);
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }


    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        // Big-word and virtual channels are neither out nor in, so they get no modes.
        if (MeterDDS238_4WHelper.isOutChannel(channelNumber)) {
            // The output gets a new {STATIC, IMPULSE} set, and controllerMode is not read.
            return getOutChannelsModes();
        } else if (MeterDDS238_4WHelper.isInChannel(channelNumber)) {
            return getInChannelsModes();
        }
        return new LinkedHashSet<>();
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // Every channel that is not an in channel, including big-word and virtual ones, is treated
        // as an output, and its impulse flag decides the mode. channel must not be null.
        if (MeterDDS238_4WHelper.isInChannel(channel.getNumber())) {
            return getModeOfInChannel();
        } else {
            return getModeOfOutChannel(channel);
        }
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        // -1 for every parameter, since no parameter has a mode in this helper.
        return -1;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        // No controller-level command takes a user-typed value, whatever key is passed.
        return false;
    }

    /**
     * commandKey must not be null, because equals is called on it. The same holds for the
     * parameter variant below and for getChannelValueByCommandKeyAndControllerValue.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // Only InValue lets the user type a channel value.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        // Only OutSetValue lets the user type a parameter value.
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        // No controller command sets channel values, so a new empty map comes back for any key and
        // value.
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        // ControllersParametersHelper.VALUE_UNDEFINED for every input, so no controller command
        // yields a parameter value.
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int controllerValue) {
        int channelValue;
        // OutSetValue passes the value through, OutOn maps to 1, and Off and Stop both map to 0.
        // Any other key, including InValue and DiscreteInverse, yields Integer.MIN_VALUE as "no
        // value".
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            channelValue = controllerValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            channelValue = 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            channelValue = 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            channelValue = 0;
        } else {
            channelValue = Integer.MIN_VALUE;
        }
        return channelValue;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Channel values go through the same mapping as controller values. The value passes
        // through only for OutSetValue; for example, OutOn with channelValue 5 gives 1, and
        // InValue gives Integer.MIN_VALUE.
        return getChannelValueByCommandKeyAndControllerValue(controllerMode, channelNumber, commandKey, channelValue);
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Scale factors here must match convertChannelValueFromModelToUi. Power is in whole watts,
        // voltage uses 10, amperage 100, totals 1000. Channels not listed give -1.
        switch (channelNumber) {
            case MeterDDS238_4WHelper.CH_NUMB_OUT:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
            case MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1f);
            case MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 10f);
            case MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 100f);
            case MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
            case MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1000f);
        }
        // Big-word channels, the virtual channel and unknown numbers also reach -1, since only the
        // small word of each total has a UI value.
        return -1;
    }


    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // Each divisor is paired with that many decimal places. For example, a voltage of 2305 at
        // factor 10 with 1 place reads 230.5, and a total of 12345 at factor 1000 with 3 places
        // reads 12.345. Channels not listed give an empty string.
        switch (channelNumber) {
            case MeterDDS238_4WHelper.CH_NUMB_OUT:
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
            case MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1f, 0);
            case MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 10f, 1);
            case MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 100f, 2);
            case MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
            case MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1000f, 3);
        }
        return "";
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {

        // Parameters use factor 1, so they are kept as plain integers both ways.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {

        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        // Stays empty for channels that are neither out nor in, such as the big words 5 and 7, the
        // virtual channel 8 and unknown numbers.
        String commandKey = "";
        if (MeterDDS238_4WHelper.isOutChannel(channelNumber)) {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            // An output channel missing from the collection is reported as OutOff, whatever the
            // value.
            if (channel == null)
                return ChannelCommandType.OutOff.toString();

            // Zero maps to Stop for impulse channels and to Off otherwise. Any non-zero value,
            // countdown-timer values included, maps to OutOn.
            if (channelValue == 0) {
                if (channel.getIsImpulse())
                    commandKey = ChannelCommandType.OutStop.toString();
                else
                    commandKey = ChannelCommandType.OutOff.toString();
            } else {
                commandKey = ChannelCommandType.OutOn.toString();
            }
        } else if (MeterDDS238_4WHelper.isInChannel(channelNumber)) {
            // Every reading maps to InValue whatever its value, zero included.
            commandKey = ChannelCommandType.InValue.toString();
        }
        return commandKey;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        // No parameter, parameter mask or controller state maps to a command, so this method and
        // the next two return an empty string.
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }


    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        // Integer.MIN_VALUE marks "no value" here and in getParamValueByCommandKey below, as it
        // does in getChannelValueByCommandKeyAndControllerValue.
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        // Readings get no single command, so an empty string is returned. channel must not be
        // null, because getNumber is called on it first.
        if (isInChannel(channel.getNumber())) {
            return "";
        } else {
            // An impulse output always offers OutOn as its single command. A trigger output offers
            // the opposite of its current value: On when the value is 0, Off otherwise.
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                return ChannelCommandType.OutOn.toString();
            } else {

                if (ChannelsHelper.getChannelValueAsInteger(channel) == 0) {
                    return ChannelCommandType.OutOn.toString();
                } else {

                    return ChannelCommandType.OutOff.toString();
                }
            }
        }
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> tags = new ArrayList<>();
        // Only the output channel has speech tags. Other channels are looked up under
        // Integer.MIN_VALUE, which none of the parameter numbers defined here use.
        for (int channelNumb : channelsValues.keySet()) {
            int value;
            switch (channelNumb) {
                case MeterDDS238_4WHelper.CH_NUMB_OUT:
                    // The output's entry is unboxed into an int, so it must not be null.
                    value = channelsValues.get(channelNumb);
                    // 0 selects the OFF tag parameter; any non-zero value selects ON.
                    value = value == 0 ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON;
                    break;
                default:
                    value = Integer.MIN_VALUE;
                    break;
            }
            // The tag comes from the controller parameter numbered -101 or -102. If params has no
            // such parameter, nothing is added for that channel.
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(value, params);
            if (param != null) {
                // One title at most is added per map entry, in the key order of channelsValues.
                // Keys whose lookup fails add nothing.
                tags.add(param.getTitle());
            }
        }
        return tags;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        // Keys are built per channel by UniversalKeyHelper_ControllerIdentifier, and the
        // LinkedHashSet keeps first-seen order while dropping duplicate keys.
        LinkedHashSet<String> keysOfChannels = new LinkedHashSet<>();
        for (Channel channel : channels) {
            // Impulse outputs only; trigger outputs are collected by the method below.
            if (MeterDDS238_4WHelper.isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                keysOfChannels.add(key);
            }
        }
        return keysOfChannels;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keysOfChannels = new LinkedHashSet<>();
        for (Channel channel : channels) {
            // This is the inverse of the impulse test in the method above, so each output channel
            // object lands in exactly one of the two key sets.
            if (MeterDDS238_4WHelper.isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                keysOfChannels.add(key);
            }
        }
        return keysOfChannels;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // Power, amperage and voltage must be non-negative. Totals accept any value.
        switch (channelNumber) {
            case MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER:
            case MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE:
            case MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE:
                return channelValue >= 0;
        }
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        // The string form is accepted for every channel without any check.
        return true;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber) {
        // Only the output channel changes in steps; every reading changes smoothly.
        switch (channelNumber) {
            case MeterDDS238_4WHelper.CH_NUMB_OUT:
                return false;
        }
        return true;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        switch (channelNumber) {
            case MeterDDS238_4WHelper.CH_NUMB_OUT:
                // Only the output is two-valued. Every reading and total word returns false.
                return true;
        }
        return false;
    }


    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        // No command sums channel values. Accordingly, getSumChannelValue returns the
        // Integer.MIN_VALUE "no value" marker.
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> groupChannels, int controllerType, boolean isImpulse) {
        //для MeterDDS238_4W нет поддержки этой функции
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // -128 is Byte.MIN_VALUE, used here as "no sensor index" for every channel.
        return -128;
    }


    /**
     * All physical channels are unsigned, both total-power words included. The virtual channel is
     * not listed.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {

        Map<Integer, Boolean> resultChannels = new HashMap<>();
        resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_OUT, false);
        resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER, false);
        resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE, false);
        resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE, false);
        resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, false);
        resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_BIG_WORD, false);
        resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD, false);
        resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_BIG_WORD, false);

        return resultChannels;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        // Parameters are unsigned, and isParamMaskAnd reports false for every mask and command.
        return false;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter param, String paramCommand) {
        return "";
    }

    /**
     * No parameter masks or titled commands exist here. The mask methods around this one return
     * empty sets, empty strings or Integer.MIN_VALUE.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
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
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Statistics data needs no conversion, and the same object is returned.
        return data;
    }


    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {

        // This is a HashMap, so the result's iteration order does not follow channel order.
        HashMap<Integer, Integer> resultChannels = new HashMap<>();

        // A null channelsValues throws at the first get. The exception is caught and logged, and
        // an empty map is returned.
        try {

            // Only known channels are copied, so unknown numbers in the input are dropped. On an
            // exception, the map is returned as filled so far.
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_OUT) != null) {
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_OUT, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_OUT));
            }
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER) != null) {
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER));
            }
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE) != null) {
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE));
            }
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE) != null) {
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE));
            }
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null) {
                // A total is sent as two channels, split from the single value held under the
                // small-word number. Any big-word entry in the input is ignored and rebuilt from
                // that value.
                resultChannels.putAll(convertTotalPowerValueAsValuesOfTwoChannels(0, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD)));
            }
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD) != null) {
                resultChannels.putAll(convertTotalPowerValueAsValuesOfTwoChannels(1, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD)));
            }

        } catch (Exception e) {

            // The message names convertChannelsValuesFromUiForModel(), the same text logged by
            // that method, so log lines from the two cannot be told apart by name.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromUiForModel() Exception = " + e);

        }

        return resultChannels;
    }

    /**
     * channelNumber here selects a pair rather than naming a channel: 0 is the metered total (4/5)
     * and 1 is the calculated total (6/7). Any other selector yields an empty map.
     */
    private static Map<Integer, Integer> convertTotalPowerValueAsValuesOfTwoChannels(int channelNumber, int channelValue) {
        // Widened to long before splitting. The value arrives as an int, so it carries no more
        // than 32 bits in total.
        long totalEnergyAsLong = channelValue;
        // ChannelsHelper decides how the value is split. The two words are stored under adjacent
        // channel numbers so that convertValuesOfTwoChannelsToOneValue can join them again on the
        // way back.
        int smallWord = ChannelsHelper.getSmallWordOfValue(totalEnergyAsLong);
        int bigWord = ChannelsHelper.getBigWordOfValue(totalEnergyAsLong);
        Map<Integer, Integer> map = new HashMap<>();
        // The selector is 0 or 1, not a channel number. For example, the caller handling
        // CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD (6) passes 1, which fills channels 6 and 7, and
        // passing 6 here would give an empty map.
        switch (channelNumber) {
            case 0:
                map.put(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, smallWord);
                map.put(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_BIG_WORD, bigWord);
                break;
            case 1:
                map.put(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD, smallWord);
                map.put(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_BIG_WORD, bigWord);
                break;
        }
        return map;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {

        // The LinkedHashMap keeps insertion order: output, power, voltage, amperage, then the
        // metered total and the calculated total.
        LinkedHashMap<Integer, Integer> resultChannels = new LinkedHashMap<>();

        try {

            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_OUT) != null) {
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_OUT, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_OUT));
            }
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER) != null) {
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER));
            }
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE) != null) {
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE));
            }
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE) != null) {
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE));
            }
            // Both words must be present. If either is missing, neither channel of the pair
            // appears in the result. The combined value replaces the small-word entry, and the big
            // word is copied through unchanged.
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null && channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_BIG_WORD) != null) {
                boolean convertFromDecimal = false;
                int sValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD), channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_BIG_WORD), convertFromDecimal);
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, sValue);
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_BIG_WORD, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_BIG_WORD));
            }
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD) != null && channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_BIG_WORD) != null) {
                boolean convertFromDecimal = false;
                int sValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD), channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_BIG_WORD), convertFromDecimal);
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD, sValue);
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_BIG_WORD, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_BIG_WORD));
            }

            return resultChannels;

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromModelForUi() Exception = " + e);

        }

        // Reached only after an exception. The caller gets a copy of whatever channels were filled
        // before the failure, so the map may be partial.
        return new LinkedHashMap<>(resultChannels);

    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> resultChannels = new LinkedHashMap<>();

        // This follows the same copy-and-join rules and order as
        // convertChannelsValuesFromModelForUi. A null input map is caught and logged, and an empty
        // map is returned.
        try {

            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_OUT) != null) {
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_OUT, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_OUT));
            }
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER) != null) {
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER));
            }
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE) != null) {
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE));
            }
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE) != null) {
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE));
            }
            // A response with only one word of a pair drops that whole total from the result, so
            // the total is missing until both words arrive together.
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null && channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_BIG_WORD) != null) {
                boolean convertFromDecimal = false;
                int sValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD), channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_BIG_WORD), convertFromDecimal);
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, sValue);
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_BIG_WORD, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_BIG_WORD));
            }
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD) != null && channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_BIG_WORD) != null) {
                boolean convertFromDecimal = false;
                int sValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD), channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_BIG_WORD), convertFromDecimal);
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD, sValue);
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_BIG_WORD, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_BIG_WORD));
            }

            return resultChannels;

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertReceivedChannelsValues() Exception = " + e);

        }

        // Reached only after an exception. It returns a copy of the channels filled before the
        // failure.
        return new LinkedHashMap<>(resultChannels);

    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        // Parameters pass through unchanged, copied into a new LinkedHashMap in the input map's
        // iteration order.
        return new LinkedHashMap<>(paramsValues);
    }


    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {

        HashMap<Integer, Integer> resultChannels = new HashMap<>();

        // Mirrors convertChannelsValuesForSending: single values are copied, and each total is
        // split back into its two word channels.
        try {

            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_OUT) != null) {
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_OUT, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_OUT));
            }
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER) != null) {
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER));
            }
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE) != null) {
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE));
            }
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE) != null) {
                resultChannels.put(MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE));
            }
            // Big-word entries in the input are ignored; both words are rebuilt from the
            // small-word value.
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null) {
                resultChannels.putAll(convertTotalPowerValueAsValuesOfTwoChannels(0, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD)));
            }
            if (channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD) != null) {
                resultChannels.putAll(convertTotalPowerValueAsValuesOfTwoChannels(1, channelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD)));
            }

            // Unknown channel numbers, the virtual channel included, are not copied, and big-word
            // entries come only from the split.
            return resultChannels;

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromUiForModel() Exception = " + e);

        }

        // After an exception the partly filled map itself is returned, not a copy as in the
        // model-to-UI direction.
        return resultChannels;

    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        // Parameters pass through unchanged as a new HashMap.
        return new HashMap<>(paramsValues);
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        // No parameter controls the device, and the mask variant below also returns an empty set.
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> ids = new LinkedHashSet<>();

        // The output channel is the only one that can be controlled, whatever channels are passed.
        ids.add(MeterDDS238_4WHelper.CH_NUMB_OUT);

        return ids;
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        // Scenario clauses may use the output and the live readings, but not the two totals.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(MeterDDS238_4WHelper.CH_NUMB_OUT);
        channelsNumbers.add(MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER);
        channelsNumbers.add(MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE);
        channelsNumbers.add(MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE);
        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        // The single output is the only out channel in every mode.
        channelsNumbers.add(MeterDDS238_4WHelper.CH_NUMB_OUT);
        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        // No parameter has modes, and no parameter is an out-control parameter in any mode.
        return new LinkedHashSet<>();
    }

    /**
     * Both overloads ignore the collection and the mode and classify by channel number alone,
     * through the private static check below.
     */
    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    private static boolean isOutChannel(int channelNumber) {
        // Channel 0 is the only output.
        return channelNumber == MeterDDS238_4WHelper.CH_NUMB_OUT;
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    /**
     * Only the small-word number of each total counts as an in channel. Big words and the virtual
     * channel never do.
     */
    private static boolean isInChannel(int channelNumber) {
        return (channelNumber == MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER)
                || (channelNumber == MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE)
                || (channelNumber == MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE)
                || (channelNumber == MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD)
                || (channelNumber == MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD);
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        // No energy-monitor helpers are provided, so a new empty list is returned.
        return new ArrayList<>();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {

        // There is no help text for any channel, nor for the real-time clock below.
        return HelpInfo.createEmpty();
    }


    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }


    @Override
    public ArrayList<ControllerPort> getPorts() {

        // A new empty list on each call. The port helper field was built from one such list during
        // construction.
        return new ArrayList<>();
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        //у MeterDDS238_4WHelper нет сенсоров
        return new LinkedHashMap<>();
    }

    @Override
    public PortHelper getPortHelper() {
        return this.mPortHelper;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        // No command has a significant channel value in any mode.
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelNumberForDefaultChart() {
        // The default chart shows current power, channel 1.
        return MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER;
    }

    /**
     * Parameter units, mode titles and mode keys are all empty strings here, and getModes returns
     * an empty set.
     */
    @Override
    public String getParamMea(byte paramNumber, int controllerType) {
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
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {

        int value;

        // default is written first, but Java still matches the explicit cases before falling back
        // to it, so channels 4 to 7 never take the default branch.
        switch (channelNumber) {
            default:
                value = responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
                break;
            case MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
            case MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_BIG_WORD:
                // Asking for either word of a pair returns the combined value. An absent word
                // defaults to 0 here, unlike other channels, which default to VALUE_UNDEFINED.
                value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, 0), responseChannelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_BIG_WORD, 0), false);
                break;
            case MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD:
            case MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_BIG_WORD:
                value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD, 0), responseChannelsValues.get(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_BIG_WORD, 0), false);
                break;
        }
        return value;
    }


    /**
     * Both words of each total are listed, because statistics carry them as separate channels. The
     * virtual channel is not included.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // firmwareVersion is not read, so every firmware gets the same eight channels, 0 through
        // 7, in ascending order.
        ArrayList<Integer> result = new ArrayList<>();
        result.add(MeterDDS238_4WHelper.CH_NUMB_OUT);
        result.add(MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER);
        result.add(MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE);
        result.add(MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE);
        result.add(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
        result.add(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
        result.add(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD);
        result.add(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_BIG_WORD);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        // The same eight channels in the same order as getChannelsNumbersOfStatistics. Mode,
        // firmware and params are not read.
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(MeterDDS238_4WHelper.CH_NUMB_OUT);
        result.add(MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER);
        result.add(MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE);
        result.add(MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE);
        result.add(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
        result.add(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
        result.add(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD);
        result.add(MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_BIG_WORD);
        return result;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        // The relay-mode parameter is the only parameter collected for statistics, whatever the
        // firmware.
        ArrayList<Integer> result = new ArrayList<>();
        result.add(MeterDDS238_4WHelper.PARAM_NUMB_RELAY_MODE_TYPE);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(MeterDDS238_4WHelper.PARAM_NUMB_RELAY_MODE_TYPE);
        return result;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // True only for the output channel, channel 0.
        return isOutChannel(channelNumber);
    }


    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels,
                                                                                                             Map<Integer, Integer> channelsValues, Controller controller,
                                                                                                             Map<String, Set<ChannelCommand_v2>> commands) {


        ArrayList<StatisticsEntityDataUi> cellsData = new ArrayList<>();
        // Only output channels with a value and a matching Channel object produce a row;
        // everything else is skipped silently.
        for (Integer channelNumber : channelsValues.keySet()) {

            // A general Map may hold a null key, so null keys are skipped before they are unboxed
            // into isOutChannel.
            if (channelNumber == null)
                continue;

            if (!isOutChannel(channelNumber))
                continue;


            Integer value = channelsValues.get(channelNumber);

            if (value == null)
                continue;


            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

            if (channel == null)
                continue;

            //идентификатор канала
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            //получить наименование канала
            String channelName = channel.getName();

            //получить значение таймера канала
            String timerText = "";
            // A countdown-timer value adds its remaining time in brackets after the command title.
            if (ChannelsHelper.isChannelValueCountdownTimer(value)) {
                // A countdown value is non-zero, so getCommandKeyByChannelValue maps it to OutOn
                // below. The row then reads as the On alias followed by the bracketed remaining
                // time.
                timerText = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value) + ")";
            }

            //получить комманду по значению канала
            String commandKey = getCommandKeyByChannelValue(mode, channelNumber, value, channels);

            //получить титул комманды
            Set<ChannelCommand_v2> commandsOfChannel = commands.get(channelKey);
            // The command key comes from getCommandKeyByChannelValue. Zero finds the Stop or Off
            // command, according to the channel's impulse flag, and any other value finds On.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commandsOfChannel, commandKey);

            String commandTitle = "";
            // If no command matches the channel key, the title is empty, leaving just the timer
            // text if there is one.
            if (command != null) {
                // The command's alias, not its type name, becomes the title shown in the row.
                commandTitle = command.getAlias();
            }

            commandTitle = commandTitle + timerText;

            //здесь, для выходного канала единицы изиерения нет
            String mea = "";

            // Rows follow the key order of channelsValues, and each stores the channel number for
            // the caller.
            cellsData.add(new StatisticsEntityDataUi(channelName, commandTitle, mea, channelNumber));


        }

        return cellsData;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels,
                                                                                                            SparseIntArray channelsValues, Controller controller,
                                                                                                            Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> cellsData = new ArrayList<>();

        // Iterates by index over the SparseIntArray; key order is ascending by channel number.
        for (int i = 0; i < channelsValues.size(); i++) {
            // Only channels present in the response are visited, so a reading absent from it gets
            // no row.
            int channelNumber = channelsValues.keyAt(i);

            // Only small-word channels pass this check, so each total is reported once, under its
            // small-word number. The big-word entries are read through the small word rather than
            // listed on their own.
            if (!isInChannel(channelNumber))
                continue;

            int value;

            switch (channelNumber) {
                default:
                    // SparseIntArray.get returns 0 for an absent key, but keyAt has just shown
                    // that this key is present, so the value is real.
                    value = channelsValues.get(channelNumber);
                    break;
                case MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                case MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD:
                    Integer valueSmallWord = channelsValues.get(channelNumber);
                    // The big-word channel is assumed to be numbered exactly one above its
                    // small-word channel (4 and 5, 6 and 7). Renumbering either pair breaks this
                    // lookup. Android's SparseIntArray.get returns 0 for an absent key, so a
                    // missing big word is treated as 0.
                    Integer valueBigWord = channelsValues.get(channelNumber + 1);
                    // The join uses the same helper and flag (false) as
                    // convertReceivedChannelsValues, so totals in statistics match those from live
                    // responses.
                    value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(valueSmallWord, valueBigWord, false);
                    break;
            }


            //получить значение в читаемом виде
            String valueUi = convertChannelValueFromModelToUi(mode, channelNumber, value);

            String channelName;

            // Totals take fixed names from resources rather than a channel name, since they are
            // keyed by the small-word number.
            if (channelNumber == MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) {
                // The name is read through AppCore's context on each call, so the application
                // context must be available when statistics are built.
                channelName = AppCore.getContext().getString(R.string.controllers_channel_consumption);
            } else if (channelNumber == MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD) {
                channelName = AppCore.getContext().getString(R.string.controllers_channel_counter);
            } else {
                //получить наименование канала
                Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

                // An in channel without a matching Channel object still gets a row, with an empty
                // name.
                channelName = channel == null ? "" : channel.getName();
            }


            //получить единицу изиерения
            String mea = getMeaByChannelNumber(channelNumber, mode);

            // Totals are stored under their small-word number, so callers see channel 4 or 6,
            // never 5 or 7.
            cellsData.add(new StatisticsEntityDataUi(channelName, valueUi, mea, channelNumber));

        }

        return cellsData;
    }

    /**
     * Units for statistics rows. The output and unlisted channels have no unit and get an empty
     * string.
     */
    private String getMeaByChannelNumber(int channelNumber, byte controllerMode) {

        switch (channelNumber) {
            case MeterDDS238_4WHelper.CH_NUMB_IN_CURRENT_POWER:
                return AppCore.getContext().getString(R.string.unit_label_w);
            case MeterDDS238_4WHelper.CH_NUMB_IN_AMPERAGE:
                return AppCore.getContext().getString(R.string.unit_label_amper);
            case MeterDDS238_4WHelper.CH_NUMB_IN_VOLTAGE:
                return AppCore.getContext().getString(R.string.unit_label_volt);
            case MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
            case MeterDDS238_4WHelper.CH_NUMB_IN_TOTAL_POWER_CALC_SMALL_WORD:
                // Both totals are labelled kWh, matching the factor 1000 and three decimal places
                // used for them in convertChannelValueFromModelToUi.
                return AppCore.getContext().getString(R.string.unit_label_kw_h);
        }

        return "";
    }

    /**
     * No controller-level command or state is derived here. This method and the ones below return
     * empty strings, Integer.MIN_VALUE or -1.
     */
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }


}
