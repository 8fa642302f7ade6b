/*
 * Describes a controller that has two signed out channels (steering 0 and speed 1), seven in
 * channels (2 to 8) and a virtual channel 9, for the shared ControllerHelperBase interface. Most
 * overrides ignore their mode and collection arguments and return fixed answers: empty
 * collections, empty strings, or sentinels such as Integer.MIN_VALUE and -1. The channel-specific
 * answers come from isOutChannel and isInChannel, which route commands and statistics entries: out
 * channels get OutSetValue, and every other number gets InValue. Value conversion between model,
 * UI and wire is identity. The single lazily built instance owns one PortHelper and one
 * StatisticHelper, both created in its constructor and returned as is.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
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

/**
 * The helper keeps no per-controller data. The same instance answers for every controller of this
 * kind, so results depend only on arguments and the constants below.
 */
public class Hover100Helper extends ControllerHelperBase {
    /**
     * Parameter numbers used by the statistics lists and by the StatisticHelper below. Only 0 is
     * reported in statistics, while 1 is passed to StatisticHelper.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_STATISTICS = 1;

    /**
     * These name numbers are negative, so they cannot collide with the parameter numbers 0 and 1
     * above. Note that they list left speed before right speed, the reverse of the channel numbers
     * below.
     */
    public static final int PARAM_NUMB_OUT_STEER_NAME      = -1;
    public static final int PARAM_NUMB_OUT_SPEED_NAME      = -2;
    public static final int PARAM_NUMB_IN_CMD1_NAME = -3;
    public static final int PARAM_NUMB_IN_CMD2_NAME = -4;
    public static final int PARAM_NUMB_IN_SPEEDL_NAME      = -5;
    public static final int PARAM_NUMB_IN_SPEEDR_NAME      = -6;
    public static final int PARAM_NUMB_IN_BATTERY_NAME      = -7;
    public static final int PARAM_NUMB_IN_TEMP_NAME      = -8;

    /**
     * Channel layout: 0 and 1 are the out channels (isOutChannel), 2 to 8 are in channels
     * (isInChannel), and 9 is returned as the complex virtual channel. Changing a number here also
     * changes statistics, signedness and command routing.
     */
    public static final int CH_NUMB_OUT_STEER = 0;
    public static final int CH_NUMB_OUT_SPEED = 1;
    public static final int CH_NUMB_IN_CMD1 = 2;
    public static final int CH_NUMB_IN_CMD2 = 3;
    public static final int CH_NUMB_IN_SPEEDR = 4;
    public static final int CH_NUMB_IN_SPEEDL = 5;
    public static final int CH_NUMB_IN_BATTERY = 6;
    public static final int CH_NUMB_IN_TEMP = 7;
    public static final int CH_NUMB_IN_CMDLED = 8;
    public static final int CH_NUMB_VIRTUAL = 9;
    private static final String TAG = "1m_cHover100mHelper";

    /**
     * Set once by getInstance and never cleared, so every caller shares one helper and its
     * PortHelper and StatisticHelper.
     */
    private static Hover100Helper instance;

    private PortHelper mPortHelper;

    /**
     * Synchronized so concurrent first calls cannot build two instances. Later calls just return
     * the stored one.
     */
    public static synchronized Hover100Helper getInstance() {
        if (instance == null) instance = new Hover100Helper();
        return instance;
    }

    private StatisticHelper mStatisticHelper;

    private Hover100Helper() {
        // getPorts returns an empty list, so the PortHelper is built with no ports. The remaining
        // arguments are passed exactly as written.
        mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0,
                0, 0);
        // The StatisticHelper is tied to parameter number 1 (PARAM_NUMB_STATISTICS), not to the
        // relay mode parameter 0.
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public Map<String, String> getCommandTitles(String mcName, String controllerKey, ArrayList<String> channelsKeys, int mode) {
        // Returns a new empty map for any controller, channels or mode, so no command titles are
        // supplied here.
        return new HashMap<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> ret = new LinkedHashSet<>();
        // InValue is the only channel command key this controller exposes, matching what
        // getCommandsKeysOfChannel returns for a non-null channel.
        ret.add(ChannelCommandType.InValue.toString());
        return ret;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        // A null channel gives an empty set. Any other channel, out or in, gets only InValue,
        // whatever controllerMode is.
        if (channel == null) return new LinkedHashSet<>();
        LinkedHashSet<String> ret = new LinkedHashSet<>();
        ret.add(ChannelCommandType.InValue.toString());
        return ret;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel,
                                                                       int controllerMode,
                                                                       byte channelMode) {
        // Apart from the null check, this ignores channelMode and gives the same single InValue
        // key as the mode-free variant.
        if (selectedChannel == null) return new LinkedHashSet<>();
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        // No parameter commands exist, so every parameter-related key query in this class returns
        // an empty set.
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(
            ControllersParameter param, int controllerMode, byte paramMode) {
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
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        // A LinkedHashSet keeps steering before speed for callers that iterate. channels is not
        // consulted.
        Set<Integer> ret = new LinkedHashSet<>();
        ret.add(CH_NUMB_OUT_STEER);
        ret.add(CH_NUMB_OUT_SPEED);
        return ret;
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
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerType) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(
            int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        // params is ignored. The result is the same as getCommandsKeysOfChannel for this channel,
        // so it is empty for null and InValue otherwise.
        return getCommandsKeysOfChannel(channel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(
            int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getModeCode(int controllerMode) {
        // The mode byte comes from the shared parameter helper rather than from a table in this
        // class.
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(
            int controllerMode, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode,
                                                              Collection<Channel> channels,
                                                              Collection<ControllersParameter> params) {
        // Lists the same two numbers in the same order as getControlChannelsNumbers: steering,
        // then speed. Neither the mode nor either collection is consulted.
        LinkedHashSet<Integer> ret = new LinkedHashSet<>();
        ret.add(CH_NUMB_OUT_STEER);
        ret.add(CH_NUMB_OUT_SPEED);
        return ret;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode,
                                                               String commandKey,
                                                               int commandValue) {
        // No controller-level command sets channel values, so callers always receive an empty map.
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber,
                                         String commandKey, int controlChanelValue) {
        // No parameter is derived from a command, so every query gets the undefined marker from
        // ControllersParametersHelper.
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
        // channelMode does not change the states offered. This forwards to the mode-only variant.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber,
                                                                        Collection<Channel> channels,
                                                                        Collection<ControllersParameter> params) {
        LinkedHashSet<String> ret = new LinkedHashSet<>();
        // Every channel number, including unknown ones, gets the InValue state key alone. channels
        // and params are not read.
        ret.add(ChannelState.InValue.getKey());
        return ret;
    }

    @Override
    public Set<Byte> getModes() {
        // No controller modes are declared, so mode lists derived from this set are empty.
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * Both static mode lists are empty, matching getAllChannelModes, which also offers no channel
     * modes.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes() {
        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * Only OutSetValue maps a value, and it passes through unchanged: OutSetValue with 150 gives
     * 150. Any other key gives Integer.MIN_VALUE. controllerMode and channelNumber are ignored,
     * and commandKey must not be null because equals() is called on it.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber,
                                                             String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // The model-side and controller-side lookups share one rule. An OutSetValue value passes
        // through unchanged in either direction, and any other key gives Integer.MIN_VALUE.
        return getChannelValueByCommandKeyAndControllerValue(controllerMode, channelNumber, commandKey, channelValue);
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber,
                                              int channelValue, Collection<Channel> channels) {
        // Only out channels 0 and 1 get OutSetValue. Every other number, including the virtual
        // channel 9 and unknown numbers, gets InValue. channelValue and channels do not affect
        // the result.
        switch (channelNumber) {
            case CH_NUMB_OUT_STEER:
                // Steering and speed share OutSetValue because both are plain value-setting out
                // channels. Example: channel 1 with any value gives OutSetValue, and channel 4
                // gives InValue.
                return ChannelCommandType.OutSetValue.toString();
            case CH_NUMB_OUT_SPEED:
                return ChannelCommandType.OutSetValue.toString();
            default:
                return ChannelCommandType.InValue.toString();
        }
    }


    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // Signedness per channel number. Temp (7) and the virtual channel (9) have no entry, so a
        // lookup of either returns null from this map rather than true or false.
        Map<Integer, Boolean> ret = new HashMap<>();

        ret.put(CH_NUMB_OUT_STEER, true);
        ret.put(CH_NUMB_OUT_SPEED, true);

        ret.put(CH_NUMB_IN_CMD1, true);
        ret.put(CH_NUMB_IN_CMD2, true);
        ret.put(CH_NUMB_IN_SPEEDR, true);
        ret.put(CH_NUMB_IN_SPEEDL, true);
        ret.put(CH_NUMB_IN_BATTERY, true);
        // CMDLED (8) is the only channel marked unsigned.
        ret.put(CH_NUMB_IN_CMDLED, false);

        return ret;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode,
                                                                               Map<Integer, Integer> channelsValues) {
        // Values are not transformed. The input is copied into a new LinkedHashMap, which keeps
        // the input's iteration order and lets callers edit the result without touching the
        // argument. A null map makes the copy constructor throw NullPointerException.
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode,
                                                                             Map<Integer, Integer> paramsValues) {
        // Parameters are copied in the same way as channels: same entries, input order kept.
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode,
                                                                     Map<Integer, Integer> channelsValues) {
        // The UI-to-model direction copies into a plain HashMap, so the result's iteration order
        // is not guaranteed, unlike the model-to-UI copies.
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode,
                                                                   Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Received values are used as they arrive, copied with their order kept.
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Values are sent exactly as held in the model, in a new HashMap.
        return new HashMap<>(channelsValues);
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(
            LinkedHashMap<Integer, Integer> channelsValues,
            Collection<ControllersParameter> params) {
        // No speech tags are produced for any value change.
        return new ArrayList<>();
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode,
                                                                         Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params,
                                                                         Controller controller) {
        LinkedHashSet<String> ret = new LinkedHashSet<>();
        // channels must be non-null, and each channel's number must be non-null because it is
        // unboxed with intValue().
        for (Channel channel : channels) {
            // Only steering (0) and speed (1) pass, so at most those two channels yield keys. The
            // keys follow the iteration order of channels.
            if (isOutChannel(channel.getNumber().intValue())) {
                ret.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return ret;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        // No out channel is treated as an independent trigger. Out channels are reported only as
        // impulse channels above.
        return new LinkedHashSet<>();
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // The same conversion call and arguments apply to every channel and mode, and
        // convertChannelValueFromModelToUi below uses matching arguments for the reverse
        // direction.
        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0f);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0f, 0);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Parameter text is converted with the same argument 1 in both directions, whatever the
        // mode or parameter number.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // Statistics cover channels 0 through 7. CMDLED (8) and the virtual channel (9) are left
        // out. The by-mode variant below must list the same numbers, because neither of them looks
        // at mode or firmwareVersion.
        ArrayList<Integer> ret = new ArrayList<>();
        // Order matters to callers that index this list: out channels first, then in channels 2 to
        // 7 in ascending number.
        ret.add(CH_NUMB_OUT_STEER);
        ret.add(CH_NUMB_OUT_SPEED);
        ret.add(CH_NUMB_IN_CMD1);
        ret.add(CH_NUMB_IN_CMD2);
        ret.add(CH_NUMB_IN_SPEEDR);
        ret.add(CH_NUMB_IN_SPEEDL);
        ret.add(CH_NUMB_IN_BATTERY);
        ret.add(CH_NUMB_IN_TEMP);
        return ret;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                                 int firmwareVersion,
                                                                                 Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> ret = new LinkedHashSet<>();
        ret.add(CH_NUMB_OUT_STEER);
        ret.add(CH_NUMB_OUT_SPEED);
        ret.add(CH_NUMB_IN_CMD1);
        ret.add(CH_NUMB_IN_CMD2);
        ret.add(CH_NUMB_IN_SPEEDR);
        ret.add(CH_NUMB_IN_SPEEDL);
        ret.add(CH_NUMB_IN_BATTERY);
        ret.add(CH_NUMB_IN_TEMP);
        return ret;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> ret = new ArrayList<>();
        // Only the relay mode parameter (0) is listed for statistics, whatever the firmware
        // version.
        ret.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return ret;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                               int firmwareVersion,
                                                                               Collection<ControllersParameter> params) {
        // Matches getParamsNumbersOfStatistics: the single parameter 0, with mode, firmware and
        // params ignored.
        LinkedHashSet<Integer> ret = new LinkedHashSet<>();
        ret.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return ret;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey, byte mode,
            Collection<Channel> channels, Map<Integer, Integer> channelsValues,
            Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> ret = new ArrayList<>();
        // Entries follow the key order of channelsValues. A null key is skipped before it could be
        // unboxed.
        for (Integer chNumb : channelsValues.keySet()) {
            if (chNumb == null) continue;

            int chNumbInt = chNumb;
            // The out-channel test uses the number returned by convertChannelNumberFromModelToUi.
            // The value conversion, name lookup and entry below use the unconverted model number.
            if (!isOutChannel(convertChannelNumberFromModelToUi(chNumbInt))) continue;

            // Unboxing requires a non-null value for every key that passes the filter.
            int value = channelsValues.get(chNumb);

            String strValue = convertChannelValueFromModelToUi(mode, chNumbInt, value);
            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumbInt);
            // A channel number missing from channels still produces an entry, with an empty
            // name.
            String name = channel == null ? "" : channel.getName();

            // The third field comes from getChannelMea, which is always empty here. The entry
            // carries the model channel number.
            ret.add(new StatisticsEntityDataUi(
                    name,
                    strValue,
                    getChannelMea(chNumbInt),
                    chNumbInt));
        }
        return ret;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey, byte mode,
            Collection<Channel> channels, SparseIntArray channelsValues,
            Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {
        // SparseIntArray keeps keys in ascending order, so the entries come out sorted by channel
        // number.
        ArrayList<StatisticsEntityDataUi> ret = new ArrayList<>();

        for (int i=0;i<channelsValues.size();i++) {
            int chNumb = channelsValues.keyAt(i);
            // Keys 2 to 8 pass, so CMDLED (8) can appear here even though it is absent from the
            // statistics channel lists. Keys 0, 1, 9 and unknown numbers are dropped.
            if (!isInChannel(chNumb)) continue;

            // Example: key 6 holding 120 becomes the string produced by the identity analog
            // conversion, with the name taken from channel 6 if present.
            String strValue = convertChannelValueFromModelToUi(
                    mode, chNumb, channelsValues.get(chNumb));
            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);
            String name = channel == null ? "" : channel.getName();

            StatisticsEntityDataUi data = new StatisticsEntityDataUi(
                    name,
                    strValue,
                    getChannelMea(chNumb),
                    chNumb);
            ret.add(data);
        }
        return ret;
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
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        // controllerMode is ignored. The answer depends only on the channel number.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        // channels is ignored, so a channel numbered 0 or 1 is treated as out even if it is
        // missing from the collection.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        // channels is ignored. Numbers 2 to 8 count as in channels.
        return isInChannel(channelNumber);
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        // No energy monitor blocks are attached to this controller.
        return new ArrayList<>();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber,
                                         Collection<Channel> channels,
                                         Collection<ControllersParameter> params) {
        // Every channel and the RTC get an empty HelpInfo, never null.
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        // A fresh empty list on each call. The PortHelper built in the constructor also saw an
        // empty list.
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        // Returns the PortHelper created once in the constructor, shared by all callers.
        return mPortHelper;
    }

    public static boolean canUseDecimalTimeout(int controllerType) {
        // Returns true for any controllerType.
        return true;
    }


    /**
     * Gives an empty unit string for every channel, so statistics entries carry no unit.
     */
    private String getChannelMea(int chNumb) {
        String mea = "";
        return mea;
    }

    /**
     * Unlisted numbers, including CMDLED (8) and the virtual channel (9), fall through to "CH".
     * Example: 4 gives "SpeedR" and 9 gives "CH".
     */
    public static String getDefaultChannelName(int channelNumber) {
        String name = "CH";
        switch (channelNumber) {
            case CH_NUMB_OUT_STEER:
                name = "Steering"; break;
            case CH_NUMB_OUT_SPEED:
                name = "Speeding"; break;
            case CH_NUMB_IN_CMD1:
                name = "Cmd1"; break;
            case CH_NUMB_IN_CMD2:
                name = "Cmd2"; break;
            case CH_NUMB_IN_SPEEDR:
                name = "SpeedR"; break;
            case CH_NUMB_IN_SPEEDL:
                name = "SpeedL"; break;
            case CH_NUMB_IN_BATTERY:
                name = "VoltageBat"; break;
            case CH_NUMB_IN_TEMP:
                name = "Temp"; break;
        }
        return name;
    }

    /**
     * In channels are 2 through 8. Out channels 0 and 1 and the virtual channel 9 return false.
     */
    public static boolean isInChannel(int ch) {
        switch (ch) {
            case CH_NUMB_IN_CMD1:
            case CH_NUMB_IN_CMD2:
            case CH_NUMB_IN_SPEEDR:
            case CH_NUMB_IN_SPEEDL:
            case CH_NUMB_IN_BATTERY:
            case CH_NUMB_IN_TEMP:
            case CH_NUMB_IN_CMDLED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only 0 and 1 return true. Every other number, including 9, is neither in nor out by this
     * test unless isInChannel accepts it.
     */
    public static boolean isOutChannel(int ch) {
        switch (ch) {
            case CH_NUMB_OUT_STEER:
            case CH_NUMB_OUT_SPEED:
                return true;
            default:
                return false;
        }
    }


    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        // Users can set no command value, whether for a controller, a channel or a parameter.
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        // Parameter masks are not used, so the model-to-UI conversion gives an empty string and
        // the reverse gives Integer.MIN_VALUE.
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Statistics data is returned as the same object, unaltered.
        return data;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // No channel maps to a sensor index. Byte.MIN_VALUE marks that for every number.
        return Byte.MIN_VALUE;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // -1 is returned for every channel and every parameter mode query, since no modes are
        // declared.
        return -1;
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
    public String getCommandKeyByControllerStateKey(String stateKey) {
        // Every key and title lookup in this group returns an empty string rather than null.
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
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param, String commandKey) {

        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        // Integer.MIN_VALUE is the "no value" answer shared by these numeric lookups.
        return Integer.MIN_VALUE;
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
    public int getNumberOfComplexVirtualChannel() {
        // The virtual channel number 9 lies outside both the in range and the out range.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        // Returns null for any params, so callers must handle a missing display mode parameter.
        return null;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getParamMea(byte mode, int paramNumber) {
        return "";
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        // Every channel counts as independent, which agrees with the impulse-channel keys being
        // built per out channel.
        return true;
    }

    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> allParameters, int chNumb) {
        // No parameter hides a channel, so every channel number is visible.
        return true;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return false;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber) {
        return false;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // Any integer value is accepted for any channel, and the string overload below accepts any
        // text.
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        // Returns true for every controller mode.
        return true;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return false;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        // Returns true for any controller, including null.
        return true;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int mode, boolean forced) {

    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {

    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        // Groups are never changed, so this always reports no change.
        return false;
    }


}
