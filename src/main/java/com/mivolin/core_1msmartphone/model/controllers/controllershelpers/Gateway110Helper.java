/*
 * Describes a device with output channels 0 and 1, input channels 2 and 3, and a complex virtual
 * channel numbered 4, as a lazily created singleton. It maps channel command keys to channel
 * values and back, lists the command and state keys each channel offers, and turns channel values
 * into speech-tag titles and statistics rows. Most controller-level and parameter-level queries
 * give an empty collection, "", false, -1 or Integer.MIN_VALUE. The static isInChannel and
 * isOutChannel decide most per-channel answers, so channel 4 and unknown numbers usually fall into
 * the empty or default branch. The three helper fields are built once in the private constructor
 * and shared by every caller.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GatewayHelper;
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

/**
 * Has no public constructor; callers reach it through getInstance. After construction, the only
 * state is the three helper fields, which are never reassigned.
 */
public class Gateway110Helper extends ControllerHelperBase {

    /**
     * The only parameter number returned by both statistics parameter lists,
     * getParamsNumbersOfStatistics and getParamsNumbersOfStatisticsByControllerMode.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    /**
     * isOutChannel accepts only 0 and 1, and isInChannel accepts only 2 and 3. Number 4 passes
     * neither test, so methods that branch on them treat it like an unknown channel; it is exposed
     * through getNumberOfComplexVirtualChannel.
     */
    public static final int CH_NUMB_OUT1 = 0;
    public static final int CH_NUMB_OUT2 = 1;
    public static final int CH_NUMB_IN1 = 2;
    public static final int CH_NUMB_IN2 = 3;
    public static final int CH_NUMB_VIRTUAL = 4;

    public static final int PARAM_NUMB_OUT_DELAY_ON = 1;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 2;
    public static final int PARAM_NUMB_IN_SETTINGS = 3;
    public static final int PARAM_NUMB_OUT2_SETTINGS = 4;

    /**
     * Negative parameter numbers. getParamDisplayMode looks up -5, and the literal -5 passed to
     * the GatewayHelper constructor equals it.
     */
    public static final int PARAM_NUMB_OUT1_CHANNEL_NAME = -1;
    public static final int PARAM_NUMB_OUT2_CHANNEL_NAME = -2;
    public static final int PARAM_NUMB_IN1_NAME = -3;
    public static final int PARAM_NUMB_IN2_NAME = -4;
    public static final int PARAM_NUMB_DISPLAY_MODE = -5;

    /**
     * getSpeechTagsForNewChannelsValues picks one of these by channel and value: the OFF number
     * when the value is 0 and the ON number otherwise. It then looks that number up among the
     * given parameters.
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
     * Both in-channel modes, returned in this order by getInChannelsModes. getModeOfInChannel
     * reports UNLINKED for every in channel, whatever the controller.
     */
    public static final byte MODE_CH_IN_UNLINKED = (byte) 0x00;
    public static final byte MODE_CH_IN_LINKED_TO_OUT = (byte) 0x01;

    /**
     * Passed to StatisticHelper in the constructor; no other member uses it.
     */
    private static final int PARAM_NUMB_STATISTICS = 5;

    /**
     * Value that OutOn maps to in both command-key-to-value methods. Any positive value maps back
     * to OutOn in getCommandKeyByChannelValue.
     */
    public static final int VALUE_OUT_ON = 1;

    /**
     * Set once by getInstance and never cleared, so every caller shares one object and its
     * helpers.
     */
    private static Gateway110Helper instance;

    /**
     * mGatewayHelper is queried through isInChannelUsed to decide whether input channels 2 and 3
     * appear in the scenario and statistics channel lists.
     */
    private GatewayHelper mGatewayHelper;
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;

    private Gateway110Helper() {
        // GatewayHelper defines the argument order. The literals 2, 3 and 4 equal CH_NUMB_IN1,
        // CH_NUMB_IN2 and CH_NUMB_VIRTUAL, and -5 equals PARAM_NUMB_DISPLAY_MODE.
        mGatewayHelper = new GatewayHelper(0, Integer.MIN_VALUE, 1, Integer.MIN_VALUE, 2, 3, 3, -5, 4,
                Integer.MIN_VALUE, Integer.MIN_VALUE);

        // getPorts returns a new empty list, so this PortHelper is built without any ports.
        mPortHelper = new PortHelper(getPorts(),
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                0, 0, 0, 0);

        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    /**
     * synchronized, so two threads making the first call still create only one instance. Later
     * calls return that same object.
     */
    public static synchronized Gateway110Helper getInstance() {
        if (instance == null) {
            instance = new Gateway110Helper();
        }

        return instance;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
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
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // Only the InValue command can carry a user-set value, and only at channel level. A null
        // commandKey throws NullPointerException.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public  boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public Map<String, String> getCommandTitles(String controllerType, String scenType, ArrayList<String> titles, int phoneNotWatchVersion) {
        Map<String, String> commandTitles = new HashMap<>();

        // OutStop and DiscreteInverse are titled with their type names. Any other command takes
        // titles[0], except OutOff and InInactive, which take titles[1] when two or more titles
        // are given and get no entry at all otherwise. For example, titles ["On","Off"] give OutOn
        // "On" and OutOff "Off", while ["On"] gives OutOn "On" and leaves OutOff out.
        for (ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerType, scenType)) {
            if (command.getType() == ChannelCommandType.OutStop) {
                commandTitles.put(command.getKey(), ChannelCommandType.OutStop.getName());
            } else if (command.getType() == ChannelCommandType.DiscreteInverse) {
                commandTitles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else if ((titles.size() >= 2) || ((command.getType() != ChannelCommandType.OutOff) && (command.getType() != ChannelCommandType.InInactive))) {
                // The index is 1 only when there are two or more titles and the type is OutOff or
                // InInactive. With fewer titles the branch above already excludes those two types,
                // so 0 is used.
                int offsetIndex = (titles.size() > 1) && ((command.getType() == ChannelCommandType.OutOff) || (command.getType() == ChannelCommandType.InInactive)) ? 1 : 0;
                commandTitles.put(command.getKey(), titles.get(offsetIndex));
            }
        }

        return commandTitles;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // LinkedHashSet keeps the order OutOn, InActive, InInactive. OutOff and OutStop are not
        // offered as channel command keys here.
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        keys.add(ChannelCommandType.OutOn.toString());
        keys.add(ChannelCommandType.InActive.toString());
        keys.add(ChannelCommandType.InInactive.toString());
        return keys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        // A null channel yields an empty set; channelMode and controllerMode play no part in the
        // result.
        if (selectedChannel == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> keys = new LinkedHashSet<>();

        // Input channels 2 and 3 get InActive and InInactive. Every other number, including 4 and
        // unknown numbers, gets OutOn alone.
        if (isInChannel(selectedChannel.getNumber())) {
            keys.add(ChannelCommandType.InActive.toString());
            keys.add(ChannelCommandType.InInactive.toString());
        } else {
            keys.add(ChannelCommandType.OutOn.toString());
        }

        return keys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        // Gives the same result as getCommandsKeysOfChannelByChannelMode, including the empty set
        // for null.
        if (channel == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> keys = new LinkedHashSet<>();

        if (isInChannel(channel.getNumber())) {
            keys.add(ChannelCommandType.InActive.toString());
            keys.add(ChannelCommandType.InInactive.toString());
        } else {
            keys.add(ChannelCommandType.OutOn.toString());
        }

        return keys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        // Delegates to getCommandsKeysOfParameter, so the result is always empty.
        return getCommandsKeysOfParameter(param, controllerMode);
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
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        // Unlike the two similar methods above, there is no null check: a null channel throws
        // NullPointerException.
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        if (isInChannel(channel.getNumber())) {
            keys.add(ChannelCommandType.InActive.toString());
            keys.add(ChannelCommandType.InInactive.toString());
        } else {
            keys.add(ChannelCommandType.OutOn.toString());
        }

        return keys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        // Always outputs 0 and 1, in that order, whatever the channels argument holds.
        Set<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT1);
        result.add(CH_NUMB_OUT2);

        return result;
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
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> ar = new LinkedHashSet<>();

        // Outputs are always listed first. Inputs are appended in order 2 then 3, and only when
        // mGatewayHelper.isInChannelUsed reports them used in params.
        ar.add(CH_NUMB_OUT1);
        ar.add(CH_NUMB_OUT2);

        if (mGatewayHelper.isInChannelUsed(params, CH_NUMB_IN1)) {
            ar.add(CH_NUMB_IN1);
        }

        if (mGatewayHelper.isInChannelUsed(params, CH_NUMB_IN2)) {
            ar.add(CH_NUMB_IN2);
        }

        return ar;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> ar = new LinkedHashSet<>();

        // The controllerMode, channels and params arguments do not change the result: always
        // channels 0 and 1.
        ar.add(CH_NUMB_OUT1);
        ar.add(CH_NUMB_OUT2);

        return ar;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        LinkedHashSet<Integer> ar = new LinkedHashSet<>();

        return ar;
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        // Outputs have no selectable modes and inputs have both in-channel modes. Any other
        // channel number gets an empty set.
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        } else if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        }

        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> ar = new LinkedHashSet<>();

        ar.add(MODE_CH_IN_UNLINKED);
        ar.add(MODE_CH_IN_LINKED_TO_OUT);

        return ar;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // Input channels report MODE_CH_IN_UNLINKED and everything else reports (byte) 0xFF,
        // including channel 4. The controller argument is ignored, and channel must be non-null.
        return isInChannel(channel.getNumber()) ?
                getModeOfInChannel() :
                getModeOfOutChannel();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        return modes;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // OutSetValue passes channelValue through, OutOn gives 1, and OutOff and OutStop give
        // 0. Any other key returns Integer.MIN_VALUE, meaning no value. commandKey must be
        // non-null.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return VALUE_OUT_ON;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }  else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Uses the same key-to-value mapping as getChannelValueByCommandKeyAndControllerValue, so
        // the two must change together. For example, OutOn gives 1 whatever channelValue is, and
        // OutSetValue with 0 gives 0.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return VALUE_OUT_ON;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }  else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        // Only output channels have a single command, OutOn. Inputs, channel 4 and unknown numbers
        // give "".
        if (isOutChannel(channel.getNumber())) {
            return ChannelCommandType.OutOn.toString();
        }

        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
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

    @Override
    public String getParamMea(byte paramMode, int paramNumber) {
        return "";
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
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        // Tags follow the iteration order of channelsValues. For example, {0:1, 3:0} looks up -101
        // and then -108 and returns those parameters' titles in that order.
        ArrayList<String> ar = new ArrayList<>();

        for (int cNumb : channelsValues.keySet()) {
            // Keys other than 0 to 3 match no case and leave ptNumber at Integer.MIN_VALUE, which
            // equals none of this class's parameter numbers.
            int ptNumber = Integer.MIN_VALUE;

            switch (cNumb) {
                case CH_NUMB_OUT1: {
                    // The Integer value is unboxed before comparing with 0, so a null value stored
                    // for a present key throws NullPointerException.
                    ptNumber = channelsValues.get(cNumb) == 0 ?
                            PARAM_NUMB_OUT1_SPEECH_TAG_OFF :
                            PARAM_NUMB_OUT1_SPEECH_TAG_ON;
                    break;
                }

                case CH_NUMB_OUT2: {
                    ptNumber = channelsValues.get(cNumb) == 0 ?
                            PARAM_NUMB_OUT2_SPEECH_TAG_OFF :
                            PARAM_NUMB_OUT2_SPEECH_TAG_ON;
                    break;
                }

                case CH_NUMB_IN1: {
                    ptNumber = channelsValues.get(cNumb) == 0 ?
                            PARAM_NUMB_IN1_SPEECH_TAG_OFF :
                            PARAM_NUMB_IN1_SPEECH_TAG_ON;
                    break;
                }

                case CH_NUMB_IN2: {
                    ptNumber = channelsValues.get(cNumb) == 0 ?
                            PARAM_NUMB_IN2_SPEECH_TAG_OFF :
                            PARAM_NUMB_IN2_SPEECH_TAG_ON;
                    break;
                }
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(ptNumber, params);

            // A channel whose tag parameter is missing from params adds nothing, so the list can
            // be shorter than the map.
            if (param != null) {
                ar.add(param.getTitle());
            }
        }

        return ar;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        // Outputs: 0 gives OutOff and a positive value gives OutOn. A negative value falls through
        // to "". Inputs: a positive value gives InActive, and 0 or a negative value gives
        // InInactive. For example, (1, 0) gives OutOff, (2, -3) gives InInactive and (4, 1) gives
        // "".
        if (isOutChannel(channelNumber)) {
            if (channelValue == 0) {
                return ChannelCommandType.OutOff.toString();
            } else if (channelValue > 0) {
                return ChannelCommandType.OutOn.toString();
            }
        } else if (isInChannel(channelNumber)) {
            return channelValue > 0 ?
                    ChannelCommandType.InActive.toString() :
                    ChannelCommandType.InInactive.toString();
        }

        return "";
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> map = new HashMap<>();

        // Every physical channel is marked signed. Channel 4 has no entry.
        map.put(CH_NUMB_OUT1, true);
        map.put(CH_NUMB_OUT2, true);
        map.put(CH_NUMB_IN1, true);
        map.put(CH_NUMB_IN2, true);

        return map;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // All six conversion methods copy the map unchanged. The Linked variants keep the caller's
        // key order, while the HashMap variants do not.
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
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerMode, int channelNumber) {
        return false;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // Only channels 0 to 3 reject negative values; any other channel number accepts every
        // value. For example, (0, -1) is false, (0, 5) is true and (4, -1) is true.
        if ((channelNumber == CH_NUMB_OUT1) || (channelNumber == CH_NUMB_OUT2) || (channelNumber == CH_NUMB_IN1) || (channelNumber == CH_NUMB_IN2)) {
            if (channelValue < 0) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        // The string overload accepts any text for any channel.
        return true;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public GatewayHelper getGatewayHelper() {
        return mGatewayHelper;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public  ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        // Returns the parameter numbered -5 from params, as found by
        // ControllersParametersHelper.getParamByNumber.
        return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_DISPLAY_MODE, params);
    }

    @Override
    public  HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public  HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
    }

    @Override
    public String getCommandsTitleOfControllerParam(int paramMode, ControllersParameter param, String commandKey) {
        return "";
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> allRemoteCurChannels, int channelNumber, boolean isImpulse) {
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Every channel, input or output, converts through the discrete-channel helpers, which
        // fits isDiscreteChannelWithTwoValuesOnly returning true for all channels.
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Both directions pass the same second argument, 1, to ControllersParametersHelper, so the
        // UI and model conversions stay symmetric.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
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
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        // Outputs give one state key and inputs give two. Channel 4 and unknown numbers give an
        // empty set.
        if (isOutChannel(channelNumber)) {
            keys.add(ChannelState.OutOn.getKey());
        } else if (isInChannel(channelNumber)) {
            keys.add(ChannelState.InActive.toString());
            keys.add(ChannelState.InInactive.toString());
        }

        return keys;
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // channelMode is ignored; the result is the same as
        // getStatesKeysOfChannelByControllerMode.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // True exactly for channels 0 and 1.
        return isOutChannel(channelNumber);
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // firmwareVersion does not affect the list: always all four physical channels. The
        // ByControllerMode variant below instead filters the inputs through mGatewayHelper.
        ArrayList<Integer> result = new ArrayList<>();

        result.add(CH_NUMB_OUT1);
        result.add(CH_NUMB_OUT2);
        result.add(CH_NUMB_IN1);
        result.add(CH_NUMB_IN2);

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        // Same rule as getAllChannelsNumbersByControllerModeForScenarioClause: outputs always, and
        // inputs only when isInChannelUsed finds them in params.
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(CH_NUMB_OUT1);
        result.add(CH_NUMB_OUT2);

        if (mGatewayHelper.isInChannelUsed(params, CH_NUMB_IN1)) {
            result.add(CH_NUMB_IN1);
        }

        if (mGatewayHelper.isInChannelUsed(params, CH_NUMB_IN2)) {
            result.add(CH_NUMB_IN2);
        }

        return result;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        // Only parameter 0 is tracked in statistics, whatever the firmware version or mode.
        ArrayList<Integer> result = new ArrayList<>();

        result.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return result;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    /**
     * Builds one statistics row per output channel in channelsValues that exists in
     * channels. Each row is titled by the alias of the command that matches the
     * channel's value.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> allCommands) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        // Skips null keys, input channels, null values and channel numbers that are absent from
        // channels. Channel 4, if present in both, passes these checks.
        for (Integer number : channelsValues.keySet()) {
            if (number == null) {
                continue;
            }

            if (isInChannel(number)) {
                continue;
            }

            Integer channelValue = channelsValues.get(number);

            if (channelValue == null) {
                continue;
            }

            Channel ch = ChannelsHelper.getChannelByNumb(channels, number);

            if (ch == null) {
                continue;
            }
            // The command set is found by a key built from controller, channel and mode. The
            // command key comes from the channel value, so for example output 1 with value 0
            // selects the OutOff command.
            Set<ChannelCommand_v2> commands = allCommands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch, mode));
            String commandKey = getCommandKeyByChannelValue(mode, number, channelValue, channels);
            ChannelCommand_v2 ccmd = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands, commandKey);
            String commandTitle = (ccmd == null) ? "" : ccmd.getAlias();

            // A row is added only when a matching command with a non-empty alias exists. Outputs
            // without an alias produce no row.
            if (!commandTitle.equals("")) {
                result.add(new StatisticsEntityDataUi(ch.getName(), commandTitle, "", number));
            }
        }

        return result;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> allCommands) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        // A SparseIntArray is walked by index through keyAt, and only input channels 2 and 3 are
        // handled.
        for (int i = 0; i < channelsValues.size(); i++) {
            Integer number = channelsValues.keyAt(i);

            if (isInChannel(number)) {
                // The key came from keyAt, so get returns the stored value rather than
                // SparseIntArray's default of 0.
                Integer channelValue = channelsValues.get(number);

                Channel ch = ChannelsHelper.getChannelByNumb(channels, number);

                if (ch == null) {
                    continue;
                }

                Set<ChannelCommand_v2> commands = allCommands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch, mode));
                String commandKey = getCommandKeyByChannelValue(mode, number, channelValue, channels);
                ChannelCommand_v2 ccmd = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands, commandKey);
                String commandTitle = ccmd == null ? "" : ccmd.getAlias();
                String channelName = ch.getName();
                // Unlike the output variant, a row is added even when no command matches and the
                // title is "".
                StatisticsEntityDataUi item = new StatisticsEntityDataUi(channelName, commandTitle, "", number);
                result.add(item);
            }
        }

        return result;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Statistics data is returned as received; this device needs no conversion.
        return data;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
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
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        // Collects keys of output channels whose type ChannelsHelper.isImpulseByType reports as
        // impulse. The trigger method below takes exactly the remaining output channels, so
        // together the two cover every output once.
        for (Channel channelData : channels) {
            if (isOutChannel(channelData.getNumber())) {
                if (ChannelsHelper.isImpulseByType(channelData.getChannelType())) {
                    result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelData));
                }
            }
        }

        return result;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        // Complement of the impulse method above: output channels whose type is not impulse.
        // Inputs and other numbers are never included.
        for (Channel channelData : channels) {
            if (isOutChannel(channelData.getNumber())) {
                if (!ChannelsHelper.isImpulseByType(channelData.getChannelType())) {
                    result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelData));
                }
            }
        }

        return result;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return Byte.MIN_VALUE;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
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
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        // Command titles are always applied for this device, whatever the controller.
        return true;
    }

    // ----------------------------------------
    public static boolean isInChannel(int channelNumber) {
        // Static tests that every per-channel branch in this class relies on. Channel 4 and any
        // number outside 0 to 3 satisfy neither.
        return (channelNumber == CH_NUMB_IN1) ||
                (channelNumber == CH_NUMB_IN2);
    }

    public static boolean isOutChannel(int channelNumber) {
        return (channelNumber == CH_NUMB_OUT1) ||
                (channelNumber == CH_NUMB_OUT2);
    }

    /**
     * (byte) 0xFF is -1 as a signed Java byte. It is reported for every channel that is not an
     * input.
     */
    private static byte getModeOfOutChannel() {
        return (byte) 0xFF;
    }

    /**
     * Input channels are always reported as unlinked; MODE_CH_IN_LINKED_TO_OUT is only offered as
     * a choice in getInChannelsModes.
     */
    private static byte getModeOfInChannel() {
        return MODE_CH_IN_UNLINKED;
    }

}
