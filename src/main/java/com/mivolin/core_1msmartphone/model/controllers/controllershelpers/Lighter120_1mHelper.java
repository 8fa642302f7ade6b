/*
 * Singleton helper that describes one controller model to the rest of the app. The model has two
 * outputs, two inputs, a button channel and a virtual channel. The helper answers which command
 * and state keys each channel offers, how command keys map to channel values and back, and how
 * values convert between UI text and model integers. It also decides which channels feed
 * statistics, speech tags and visibility. Most answers depend only on the channel number, tested
 * through the static isOutChannel and isInChannel, and on whether an output is impulse. Per-device
 * settings come from ControllersParameter lists looked up by the PARAM_NUMB constants. Controller
 * modes, parameter commands and masks are not used: those overrides return empty sets, empty
 * strings, -1 or Integer.MIN_VALUE.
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
 * Instances come only from getInstance because the constructor is private, so every caller shares
 * the same port helper and statistic helper held in the fields below.
 */
public class Lighter120_1mHelper extends ControllerHelperBase {

    /**
     * Positive parameter numbers (0 to 13) and negative ones share one numbering space looked up
     * through ControllersParametersHelper.getParamByNumber, so every constant must stay distinct.
     * Number 0 is also the only parameter that the statistics parameter lists return.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    /**
     * Each output has a group: a negative name number plus consecutive type, delay-on, delay-off
     * and initial-value numbers, 1 to 4 for OUT1 and 5 to 8 for OUT2.
     */
    public static final int PARAM_NUMB_OUT1_CHANNEL_NAME = -1;
    /**
     * Read by updateChannelsTypeByParameters. A value that ChannelsHelper.isImpulseByType accepts
     * makes OUT1 an impulse output.
     */
    public static final int PARAM_NUMB_OUT1_TYPE = 1;
    public static final int PARAM_NUMB_OUT1_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT1_INIT_VALUE = 4;

    public static final int PARAM_NUMB_OUT2_CHANNEL_NAME = -2;
    public static final int PARAM_NUMB_OUT2_TYPE = 5;
    public static final int PARAM_NUMB_OUT2_DELAY_ON = 6;
    public static final int PARAM_NUMB_OUT2_DELAY_OFF = 7;
    public static final int PARAM_NUMB_OUT2_INIT_VALUE = 8;

    /**
     * Input type numbers 9 and 11 interleave with the link numbers 10 and 12 below, so IN1 uses 9
     * and 10 and IN2 uses 11 and 12.
     */
    public static final int PARAM_NUMB_IN1_TYPE = 9;
    public static final int PARAM_NUMB_IN2_TYPE = 11;

    /**
     * Used only to build mStatisticHelper.
     */
    private static final int PARAM_NUMB_STATISTICS = 13;

    public static final int PARAM_NUMB_SENSOR1_NAME = -3;
    public static final int PARAM_NUMB_SENSOR2_NAME = -4;
    public static final int PARAM_NUMB_SENSOR3_NAME = -5;
    public static final int PARAM_NUMB_IN1_CHANNEL_NAME = -6;
    public static final int PARAM_NUMB_IN2_CHANNEL_NAME = -7;

    /**
     * Read by getModeOfInChannel, where the stored value 0, 1 or 2 selects the matching MODE_CH_IN
     * constant.
     */
    public static final int PARAM_NUMB_IN1_LINK = 10;
    public static final int PARAM_NUMB_IN2_LINK = 12;

    /**
     * getSpeechTagsForNewChannelsValues picks the ON or OFF number for a channel from whether its
     * new value is zero, then returns the title of that parameter entry.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_OFF = -108;

    /**
     * Read by isChannelVisible: a channel is hidden only when its entry exists and holds a value
     * other than 1.
     */
    public static final int PARAM_NUMB_OUT1_VISIBILITY = -8;
    public static final int PARAM_NUMB_OUT2_VISIBILITY = -9;
    public static final int PARAM_NUMB_IN1_VISIBILITY = -10;
    public static final int PARAM_NUMB_IN2_VISIBILITY = -11;


    /**
     * Output modes, reported by getChannelMode and listed by getOutChannelsModes. IMPULSE replaces
     * the OutOff command with OutStop in getCommandsKeysOfChannelByChannelMode.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    /**
     * Input modes. Their numbers equal the link parameter values that getModeOfInChannel maps, so
     * a change here must be matched there.
     */
    public static final byte MODE_CH_IN_UNLINKED = 0;
    public static final byte MODE_CH_IN_LINKED_TO_OUT1 = 1;
    public static final byte MODE_CH_IN_LINKED_TO_OUT2 = 2;

    /**
     * Channel numbers: 0 and 1 are outputs, 2 and 3 are inputs, 4 is the button whose value must
     * lie between 0 and 9, and 5 is the virtual channel. Only 0 to 3 are covered by isOutChannel
     * and isInChannel.
     */
    public static final int CH_NUMB_OUT1 = 0;
    public static final int CH_NUMB_OUT2 = 1;
    public static final int CH_NUMB_IN1 = 2;
    public static final int CH_NUMB_IN2 = 3;
    public static final int CH_NUMB_IN_BUTTON = 4;
    public static final int CH_NUMB_VIRTUAL = 5;

    private static Lighter120_1mHelper instance;
    /**
     * Built during field initialization by calling getPorts(), which returns a new empty list
     * here, so this port helper starts with no ports. The other arguments are passed to PortHelper
     * as they stand.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE,
            Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0, 0);
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    private Lighter120_1mHelper() {
    }

    /**
     * Synchronized so that concurrent first calls cannot each create an instance; every later call
     * returns the object created first.
     */
    public synchronized static Lighter120_1mHelper getInstance() {
        if (null == instance) {
            instance = new Lighter120_1mHelper();
        }
        return instance;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Reads the firmware version string for ctrlrType and returns what
     * FirmwareHelper.isFirstVersionNewerThanSecond reports when it is compared against 0.7.2.59.
     */
    public static boolean canUseDecimalTimeout(int ctrlrType) {
        String firmwareVersion = FirmwareHelper.getFirmwareVersionAsString(ctrlrType);
        String firmwareVerWhereWeStartUseDecimalTimeOuts = "0.7.2.59";
        return FirmwareHelper.isFirstVersionNewerThanSecond(firmwareVersion, firmwareVerWhereWeStartUseDecimalTimeOuts);
    }

    /**
     * Copies the four type parameters onto the channels through ChannelsHelper.setChannelImpulse.
     * A missing parameter counts as not impulse, so its channel is set to static. A missing
     * channel is skipped. Example: with no OUT2 type parameter and no IN1 channel, OUT2 is set
     * static and nothing happens for IN1. Link, delay and visibility parameters are not applied
     * here.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        ControllersParameter out1TypeParam = ControllersParametersHelper.getParamByNumber(
                Lighter120_1mHelper.PARAM_NUMB_OUT1_TYPE, controller.getParameters());
        boolean out1ChannelIsPulse = out1TypeParam != null && ChannelsHelper.isImpulseByType(out1TypeParam.getValue());

        ControllersParameter out2TypeParam = ControllersParametersHelper.getParamByNumber(
                Lighter120_1mHelper.PARAM_NUMB_OUT2_TYPE, controller.getParameters());
        boolean out2ChannelIsPulse = out2TypeParam != null && ChannelsHelper.isImpulseByType(out2TypeParam.getValue());

        ControllersParameter in1ChannelTypeParam = ControllersParametersHelper.getParamByNumber(
                Lighter120_1mHelper.PARAM_NUMB_IN1_TYPE, controller.getParameters());
        boolean in1ChannelIsPulse = in1ChannelTypeParam != null && ChannelsHelper.isImpulseByType(in1ChannelTypeParam.getValue());

        ControllersParameter in2ChannelTypeParam = ControllersParametersHelper.getParamByNumber(
                Lighter120_1mHelper.PARAM_NUMB_IN2_TYPE, controller.getParameters());
        boolean in2ChannelIsPulse = in2ChannelTypeParam != null && ChannelsHelper.isImpulseByType(in2ChannelTypeParam.getValue());

        Channel out1Channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1);
        if (out1Channel != null) ChannelsHelper.setChannelImpulse(out1Channel, out1ChannelIsPulse);

        Channel out2Channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT2);
        if (out2Channel != null) ChannelsHelper.setChannelImpulse(out2Channel, out2ChannelIsPulse);

        Channel in1Channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_IN1);
        if (in1Channel != null) ChannelsHelper.setChannelImpulse(in1Channel, in1ChannelIsPulse);

        Channel in2Channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_IN2);
        if (in2Channel != null) ChannelsHelper.setChannelImpulse(in2Channel, in2ChannelIsPulse);
    }

    /**
     * Lists every output command key regardless of channel or mode, in the order On, Off, Stop,
     * Inverse. Input and button commands are not included.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.OutOn.toString());
        result.add(ChannelCommandType.OutOff.toString());
        result.add(ChannelCommandType.OutStop.toString());
        result.add(ChannelCommandType.DiscreteInverse.toString());
        return result;
    }

    /**
     * Picks keys from the channel number and the passed mode, not from the channel's stored type.
     * The button gets only InValue. Outputs get OutOn, then OutStop in impulse mode or OutOff
     * otherwise, then DiscreteInverse. Inputs get InActive and InInactive. The virtual channel
     * matches neither branch and gets an empty set, as does a null channel.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(
            Channel selectedChannel, int controllerMode, byte channelMode) {
        if (selectedChannel == null) return new LinkedHashSet<>();

        if (selectedChannel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singletonList(ChannelCommandType.InValue.toString()));
        } else {
            LinkedHashSet<String> result = new LinkedHashSet<>();
            if (isOutChannel(selectedChannel.getNumber())) {
                result.add(ChannelCommandType.OutOn.toString());
                if (channelMode == MODE_CH_OUT_IMPULSE) {
                    result.add(ChannelCommandType.OutStop.toString());
                } else {
                    result.add(ChannelCommandType.OutOff.toString());
                }
                result.add(ChannelCommandType.DiscreteInverse.toString());
            }
            if (isInChannel(selectedChannel.getNumber())) {
                result.add(ChannelCommandType.InActive.toString());
                result.add(ChannelCommandType.InInactive.toString());
            }
            return result;
        }
    }

    /**
     * Same choice as getCommandsKeysOfChannelByChannelMode, but impulse is decided by
     * ChannelsHelper.isImpulseByType on the channel's type. Example: OUT1 with an impulse type
     * gives OutOn, OutStop, DiscreteInverse in that order. controllerMode is not used.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) return new LinkedHashSet<>();

        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singletonList(ChannelCommandType.InValue.toString()));
        } else {
            LinkedHashSet<String> result = new LinkedHashSet<>();
            if (isOutChannel(channel.getNumber())) {
                result.add(ChannelCommandType.OutOn.toString());
                if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                    result.add(ChannelCommandType.OutStop.toString());
                } else {
                    result.add(ChannelCommandType.OutOff.toString());
                }
                result.add(ChannelCommandType.DiscreteInverse.toString());
            }
            if (isInChannel(channel.getNumber())) {
                result.add(ChannelCommandType.InActive.toString());
                result.add(ChannelCommandType.InInactive.toString());
            }
            return result;
        }
    }

    /**
     * This device has no parameter or controller-level commands, so these key sets are empty for
     * every argument.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(
            ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(
            ControllersParameter param, int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    /**
     * The channels argument is ignored: the control channels are always OUT1 and OUT2.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT1);
        result.add(CH_NUMB_OUT2);
        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Every channel other than the button, inputs included, gets the output commands here. OutStop
     * or OutOff is chosen by the channel's impulse flag rather than its type. The channel must not
     * be null because its number is read first.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(
            int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singletonList(ChannelCommandType.InValue.toString()));
        } else {
            LinkedHashSet<String> result = new LinkedHashSet<>();
            result.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse()) {
                result.add(ChannelCommandType.OutStop.toString());
            } else {
                result.add(ChannelCommandType.OutOff.toString());
            }
            result.add(ChannelCommandType.DiscreteInverse.toString());

            return result;
        }
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(
            int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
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

    /**
     * Every real channel can appear in a scenario clause; the virtual channel is left out. Mode
     * and parameters do not change the set.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(
            int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT1);
        result.add(CH_NUMB_OUT2);
        result.add(CH_NUMB_IN1);
        result.add(CH_NUMB_IN2);
        result.add(CH_NUMB_IN_BUTTON);
        return result;
    }

    /**
     * Returns both outputs whatever the mode, channels or parameters passed.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(
            int controllerMode, Collection<Channel> channels,
            Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT1);
        result.add(CH_NUMB_OUT2);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Controller-level and parameter commands never carry a user-entered value.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    /**
     * Only the button's InValue command carries a user-entered value, and its range is checked by
     * isValueCorrectOfChannel. commandKey must not be null.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    /**
     * No parameter value is derived from controller commands, so the undefined marker is returned
     * for every input.
     */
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
     * The channel mode does not change the available states, so this defers to the mode-only
     * variant.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(
            int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Inputs offer active and inactive states, and outputs offer on and off. The button, the
     * virtual channel and unknown numbers match no case and get an empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(
            int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        switch (channelNumber) {
            case CH_NUMB_IN1:
            case CH_NUMB_IN2:
                result.add(ChannelState.InActive.getKey());
                result.add(ChannelState.InInactive.getKey());
                break;
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
                result.add(ChannelState.OutOn.getKey());
                result.add(ChannelState.OutOff.getKey());
                break;
        }
        return result;
    }

    /**
     * No controller modes exist: the mode key and title are empty strings, getModes is empty and
     * getModeCode is 0.
     */
    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    /**
     * Channel 5 is reported as the complex virtual channel. The scenario and statistics channel
     * lists in this class leave it out.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    /**
     * Outputs list static and impulse, inputs list the three link modes, and any other number
     * lists none. controllerMode is not used.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        } else if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        } else return new LinkedHashSet<>();
    }

    /**
     * Each call builds a new ordered set with static first and impulse second.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_CH_OUT_STATIC);
        result.add(MODE_CH_OUT_IMPULSE);
        return result;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_CH_IN_UNLINKED);
        result.add(MODE_CH_IN_LINKED_TO_OUT1);
        result.add(MODE_CH_IN_LINKED_TO_OUT2);
        return result;
    }

    /**
     * Inputs take their mode from the link parameter. Every other number, including the button and
     * the virtual channel, is treated as an output and reads the channel's impulse flag.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        return isInChannel(channel.getNumber()) ? getModeOfInChannel(controller, channel) :
                getModeOfOutChannel(channel);
    }

    private static byte getModeOfOutChannel(Channel channel) {
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }

    /**
     * Only IN1 selects PARAM_NUMB_IN1_LINK; any other channel reads PARAM_NUMB_IN2_LINK.
     * getChannelMode calls this only for inputs. A missing parameter, or a value outside 0 to 2,
     * gives -1. Example: a link value of 2 gives MODE_CH_IN_LINKED_TO_OUT2, and a value of 3 gives
     * -1.
     */
    private byte getModeOfInChannel(NetworkDevice device, Channel channel) {
        int paramNumber = channel.getNumber() == CH_NUMB_IN1 ? PARAM_NUMB_IN1_LINK : PARAM_NUMB_IN2_LINK;
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                paramNumber, device.getParameters());
        if (param == null) return -1;
        switch (param.getValue()) {
            case 0:
                return MODE_CH_IN_UNLINKED;
            case 1:
                return MODE_CH_IN_LINKED_TO_OUT1;
            case 2:
                return MODE_CH_IN_LINKED_TO_OUT2;
            default:
                return -1;
        }
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public byte getModeCode(int controllerMode) {
        return 0;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    /**
     * No command has a channel or value that stands for the whole controller, so -1 and
     * Integer.MIN_VALUE mark no result.
     */
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * Maps a command key to the value written to a channel. OutSetValue passes channelValue
     * through, OutOn gives 1, and OutOff and OutStop give 0. Any other key, input keys included,
     * gives Integer.MIN_VALUE. Mode and channel number are ignored.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(
            int controllerMode, int channelNumber,
            String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) return channelValue;
        else if (commandKey.equals(ChannelCommandType.OutOn.toString())) return 1;
        else if (commandKey.equals(ChannelCommandType.OutOff.toString())) return 0;
        else if (commandKey.equals(ChannelCommandType.OutStop.toString())) return 0;
        else return Integer.MIN_VALUE;
    }

    /**
     * Same mapping as getChannelValueByCommandKeyAndControllerValue; both must change together
     * when keys are added.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(
            int controllerMode, int channelNumber,
            String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) return channelValue;
        else if (commandKey.equals(ChannelCommandType.OutOn.toString())) return 1;
        else if (commandKey.equals(ChannelCommandType.OutOff.toString())) return 0;
        else if (commandKey.equals(ChannelCommandType.OutStop.toString())) return 0;
        else return Integer.MIN_VALUE;
    }

    /**
     * Reverse of the command-to-value mapping, used by both statistics builders below. Button
     * values always map to InValue. For outputs, zero gives OutStop when the channel found in
     * channels is impulse and OutOff otherwise, and any non-zero value gives OutOn. If the output
     * is not found, the result is OutOff even for a non-zero value. For inputs, 0 gives InInactive
     * and a positive value gives InActive. Negative input values, the virtual channel and unknown
     * numbers yield an empty string.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue,
                                              Collection<Channel> channels) {
        if (channelNumber == CH_NUMB_IN_BUTTON) return ChannelCommandType.InValue.toString();

        if (isOutChannel(channelNumber)) {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) return ChannelCommandType.OutOff.toString();
            if (channelValue == 0) {
                return channel.getIsImpulse() ? ChannelCommandType.OutStop.toString()
                        : ChannelCommandType.OutOff.toString();
            }
            return ChannelCommandType.OutOn.toString();
        } else if (isInChannel(channelNumber)) {
            if (channelValue == 0) return ChannelCommandType.InInactive.toString();
            if (channelValue > 0) return ChannelCommandType.InActive.toString();
        }
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    /**
     * Channel values are never summed for this device; needSumChannelValue also answers false.
     */
    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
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
    public String getCommandsTitleOfControllerParam(int controllerType,
                                                    ControllersParameter param,
                                                    String paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey,
                                                                      Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber) {
        return false;
    }

    /**
     * Every channel is independent, and isDiscreteChannelWithTwoValuesOnly below also answers true
     * for every channel, the button included.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    /**
     * Only the button is range-checked, from 0 to 9 inclusive: 9 passes, while 10 and -1 fail.
     * Every other channel accepts any value.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        switch (channelNumber) {
            case CH_NUMB_IN_BUTTON:
                return !(channelValue < 0 || channelValue > 9);
            default:
                return true;
        }
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return true;
    }

    /**
     * Only the four input and output channels have entries. The button and the virtual channel are
     * absent from the map, so a lookup for them returns null.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> result = new HashMap<>();
        result.put(CH_NUMB_OUT1, true);
        result.put(CH_NUMB_OUT2, true);
        result.put(CH_NUMB_IN1, true);
        result.put(CH_NUMB_IN2, true);
        return result;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    /**
     * The conversion methods copy the map without changing any value. The LinkedHashMap results
     * keep the iteration order of the source map.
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

    /**
     * Received and sent channel values also pass through unchanged, only copied into new maps.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    /**
     * No channel maps to a sensor index; the same byte -128 is returned for every channel number.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return -128;
    }

    /**
     * Gives the single command a tap should send. Inputs have none and return an empty string. An
     * impulse output always gets OutOn. A static output gets OutOn when its current value is 0 and
     * OutOff otherwise, so the command flips the state. The button and the virtual channel also go
     * through the output branch.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        if (isInChannel(channel.getNumber())) return "";
        else {
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())
                    || ChannelsHelper.getChannelValueAsInteger(channel) == 0) {
                return ChannelCommandType.OutOn.toString();
            } else return ChannelCommandType.OutOff.toString();
        }
    }

    /**
     * Walks the new values in the map's order. For each output or input it picks the OFF
     * speech-tag entry for a zero value or the ON entry otherwise, then adds that entry's title.
     * Null values are skipped, and entries missing from params add nothing. Example: {OUT1: 0,
     * IN2: 1} yields the titles of entries -102 and -107, in that order, when both exist.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(
            LinkedHashMap<Integer, Integer> channelsValues,
            Collection<ControllersParameter> params) {
        ArrayList<String> tagsKeys = new ArrayList<>();
        for (int channelNumber : channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            Integer value = channelsValues.get(channelNumber);
            if (value == null) continue;
            switch (channelNumber) {
                case CH_NUMB_OUT1:
                    paramNumber = value == 0 ? PARAM_NUMB_OUT1_SPEECH_TAG_OFF : PARAM_NUMB_OUT1_SPEECH_TAG_ON;
                    break;
                case CH_NUMB_OUT2:
                    paramNumber = value == 0 ? PARAM_NUMB_OUT2_SPEECH_TAG_OFF : PARAM_NUMB_OUT2_SPEECH_TAG_ON;
                    break;
                case CH_NUMB_IN1:
                    paramNumber = value == 0 ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
                    break;
                case CH_NUMB_IN2:
                    paramNumber = value == 0 ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;
                    break;
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, params);
            if (param != null) {
                tagsKeys.add(param.getTitle());
            }
        }
        return tagsKeys;
    }

    @Override
    public String getParamMea(byte paramValueType, int paramNumber) {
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
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    /**
     * Channel groups are not used: setting a group's channel type does nothing, and verification
     * never reports a change.
     */
    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int channelType, boolean isImpulse) {
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                         Collection<ChannelsGroup> groups) {
        return false;
    }

    /**
     * String form of the button check. The text is first converted with
     * convertChannelValueFromUiToModel, so the 0 to 9 range applies to the converted model value.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        switch (channelNumber) {
            case CH_NUMB_IN_BUTTON:
                int convertedValue = convertChannelValueFromUiToModel(
                        controllerMode, channelNumber, channelValueString);
                return !(convertedValue < 0 || convertedValue > 9);
            default:
                return true;
        }
    }

    /**
     * Commands of this controller always take their titles from getCommandTitles.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    /**
     * Assigns a title to each channel command of the given device and controller key. Stop and
     * inverse commands get their type's own name. The others take commandTitles[0] if they are the
     * first of a pair and commandTitles[1] if they are the second, such as OutOff or InInactive. A
     * single title covers every command that is kept. Example: ["On","Off"] gives OutOff the title
     * "Off", while ["Go"] gives OutOn "Go" and no OutOff entry.
     */
    @Override
    public Map<String, String> getCommandTitles(String deviceID, String controllerKeyWithoutID,
                                                ArrayList<String> commandTitles, int controllerMode) {
        Map<String, String> result = new HashMap<>();
        for (ChannelCommand_v2 command :
                ChannelCommandsManager.getInstance().getCommandsOfChannel(deviceID, controllerKeyWithoutID)) {
            if (command.getType() == ChannelCommandType.OutStop) {
                result.put(command.getKey(), ChannelCommandType.OutStop.getName());
            } else if (command.getType() == ChannelCommandType.DiscreteInverse) {
                result.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else {
                // With fewer than two titles there is no separate title for the "off" commands
                if (commandTitles.size() < 2 && (command.getType() == ChannelCommandType.OutOff ||
                        command.getType() == ChannelCommandType.InInactive)) {
                    continue;
                }
                int n = commandTitles.size() == 1 ? 0 : getCommandNumberInCommandsList(command.getType());
                String commandTitle;
                // A failed lookup falls back to an empty title instead of dropping the command.
                // Example: with an empty list, OutOn reads index 0, the get throws, the exception
                // is caught, and the title becomes "".
                try {
                    commandTitle = commandTitles.get(n);
                } catch (Exception e) {
                    commandTitle = "";
                }
                result.put(command.getKey(), commandTitle);
            }
        }

        return result;
    }

    /**
     * Collects universal keys of outputs whose type is impulse.
     * getKeysOfIndependenceOutTriggerChannels below takes the non-impulse outputs, so each output
     * in channels lands in exactly one of the two sets. Inputs and the button are never included.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (Channel c : channels) {
            if (isOutChannel(c.getNumber()) && ChannelsHelper.isImpulseByType(c.getChannelType())) {
                String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, c);
                result.add(key);
            }
        }
        return result;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (Channel c : channels) {
            if (isOutChannel(c.getNumber()) && !ChannelsHelper.isImpulseByType(c.getChannelType())) {
                String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, c);
                result.add(key);
            }
        }
        return result;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    /**
     * The button is parsed as an analog value with scale 1.0, and every other channel as a
     * discrete value. convertChannelValueFromModelToUi mirrors this split and prints the button
     * with zero decimals.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber,
                                                String channelValue) {
        switch (channelNumber) {
            case CH_NUMB_IN_BUTTON:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0F);
            default:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
        }
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber,
                                                   int channelValue) {
        switch (channelNumber) {
            case CH_NUMB_IN_BUTTON:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);
            default:
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        }
    }

    /**
     * Parameter values are converted with a factor of 1 for every parameter number and mode.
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
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    /**
     * Outputs are always listed. Inputs are added only when
     * FirmwareHelper.isFirmwareWithInChannels_Lighter120 accepts the version, and the button only
     * when isFirmwareWithButtonChannel_Lighter200 does. The order OUT1, OUT2, IN1, IN2, button is
     * kept, and the virtual channel never appears.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result = new ArrayList<>();

        result.add(CH_NUMB_OUT1);
        result.add(CH_NUMB_OUT2);

        if (FirmwareHelper.isFirmwareWithInChannels_Lighter120(firmwareVersion)) {
            result.add(CH_NUMB_IN1);
            result.add(CH_NUMB_IN2);
        }

        if (FirmwareHelper.isFirmwareWithButtonChannel_Lighter200(firmwareVersion)) {
            result.add(CH_NUMB_IN_BUTTON);
        }

        return result;
    }

    /**
     * Mode and parameters do not change the list; it is only copied into an ordered set.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(
            int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>(getChannelsNumbersOfStatistics(firmwareVersion));
    }

    /**
     * Statistics always cover only parameter number 0, whatever the firmware; the mode variant
     * below returns the same single number.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> statPN = new ArrayList<>();

        statPN.add(0);

        return statPN;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(
            int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> statPN = new LinkedHashSet<>();

        statPN.add(0);

        return statPN;
    }

    /**
     * Builds one row per output channel in channelsValues. Null keys, null values, inputs, the
     * button and channels absent from channels are skipped.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            Map<Integer, Integer> channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();
        for (Integer channelNumber : channelsValues.keySet()) {
            // Numbers that are neither inputs nor the button, the virtual channel included, go on
            // to the channel lookup.
            if (channelNumber == null || isInChannel(channelNumber) || channelNumber == CH_NUMB_IN_BUTTON) {
                continue;
            }
            Integer channelValue = channelsValues.get(channelNumber);
            if (channelValue == null) {
                continue;
            }
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) {
                continue;
            }
            // The key includes the mode and selects this channel's command set from the commands
            // map. A key with no set yields null, which is passed on to the command lookup.
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,
                    channel, mode);
            String timedChannelSuffix = "";
            Set<ChannelCommand_v2> channelCommands = commands.get(channelKey);
            // A countdown-timer value gets its remaining time appended. Example: alias "On" with
            // countdown text T becomes "On (T)".
            if (ChannelsHelper.isChannelValueCountdownTimer(channelValue)) {
                String countdownValue = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue);
                timedChannelSuffix = " (" + countdownValue + ")";
            }
            // The value is turned back into a command key, and the alias of the matching command
            // becomes the displayed state. If no command matches, only the suffix remains.
            String commandKey = getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels);
            ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommands, commandKey);
            String channelOrConnectionState = (channelCommand == null ? "" : channelCommand.getAlias()) + timedChannelSuffix;
            result.add(new StatisticsEntityDataUi(channel.getName(), channelOrConnectionState, "",
                    channelNumber));
        }
        return result;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            SparseIntArray channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();
        // SparseIntArray is walked by index: keyAt gives the channel number, and get reads its
        // value back by that key.
        for (int indexInStatisticsData = 0; indexInStatisticsData < channelsValues.size(); indexInStatisticsData++) {
            int channelNumber = channelsValues.keyAt(indexInStatisticsData);
            // Only inputs and the button are shown here; outputs come from the _OutChannels
            // variant.
            if (isInChannel(channelNumber) || channelNumber == CH_NUMB_IN_BUTTON) {
                int channelValue = channelsValues.get(channelNumber);
                Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
                if (channel == null) {
                    continue;
                }
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,
                        channel, mode);
                Set<ChannelCommand_v2> channelCommands = commands.get(channelKey);
                String commandKey = getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels);
                ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommands, commandKey);
                String valueTitle;
                // The button shows its numeric value with zero decimals and a fixed title from the
                // app's string resources, instead of a command alias and the channel name.
                if (channelNumber == CH_NUMB_IN_BUTTON) {
                    valueTitle = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);
                } else {
                    valueTitle = channelCommand == null ? "" : channelCommand.getAlias();
                }
                String channelTitle;
                if (channelNumber == CH_NUMB_IN_BUTTON) {
                    channelTitle = AppCore.getContext().getString(R.string.unit_button);
                } else {
                    channelTitle = channel.getName();
                }
                result.add(new StatisticsEntityDataUi(channelTitle, valueTitle, "", channelNumber));
            }
        }
        return result;
    }

    /**
     * Index into commandTitles: 1 for the second command of an on/off style pair and 0 for every
     * other command.
     */
    private int getCommandNumberInCommandsList(ChannelCommandType commandType) {
        return isSecondCommandInThePairOfCommands(commandType) ? 1 : 0;
    }

    private boolean isSecondCommandInThePairOfCommands(ChannelCommandType commandType) {
        return commandType == ChannelCommandType.OutOff ||
                commandType == ChannelCommandType.OutTurnUp ||
                commandType == ChannelCommandType.OutTurnDown ||
                commandType == ChannelCommandType.InInactive ||
                commandType == ChannelCommandType.OutPartOpen;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(
            int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    /**
     * No parameter selects a display mode, so null is returned for any list.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode,
            int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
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
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    /**
     * Returns a new empty list on each call; it is also what mPortHelper is built from.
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
     * Only the four input and output channels have a visibility entry. A channel is visible when
     * its entry is missing or equals 1; any other value, 0 for example, hides it. The button and
     * the virtual channel are always visible.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> currentParamsOfController, int channelNumber) {
        ControllersParameter visibilityParam = null;
        switch (channelNumber) {
            case CH_NUMB_OUT1:
                visibilityParam = ControllersParametersHelper.getParamByNumber(
                        Lighter120_1mHelper.PARAM_NUMB_OUT1_VISIBILITY, currentParamsOfController);
                break;
            case CH_NUMB_OUT2:
                visibilityParam = ControllersParametersHelper.getParamByNumber(
                        Lighter120_1mHelper.PARAM_NUMB_OUT2_VISIBILITY, currentParamsOfController);
                break;
            case CH_NUMB_IN1:
                visibilityParam = ControllersParametersHelper.getParamByNumber(
                        Lighter120_1mHelper.PARAM_NUMB_IN1_VISIBILITY, currentParamsOfController);
                break;
            case CH_NUMB_IN2:
                visibilityParam = ControllersParametersHelper.getParamByNumber(
                        Lighter120_1mHelper.PARAM_NUMB_IN2_VISIBILITY, currentParamsOfController);
                break;
        }
        return visibilityParam == null || visibilityParam.getValue() == 1;
    }

    /**
     * Static checks shared by every method here. The overloads below ignore their mode and
     * channels arguments and defer to these checks.
     */
    public static boolean isInChannel(int channelNumber) {
        return channelNumber == CH_NUMB_IN1 || channelNumber == CH_NUMB_IN2;
    }

    public static boolean isOutChannel(int channelNumber) {
        return channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2;
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * Only the two outputs report values with a daily average; inputs, the button and the virtual
     * channel do not.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        if (isOutChannel(channelNumber)) return true;
        return false;
    }

    /**
     * No energy monitors exist for this device; each call returns a new empty list.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }
}
