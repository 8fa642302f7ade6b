/*
 * Answers a generic controller framework's queries for a device with one input channel, number 0,
 * whose values are turned into display text by DeaRemoteConfigHelper and parsed back from text by
 * DateHelper. Many overrides return fixed neutral answers: empty collections, empty strings,
 * false, -1 or Integer.MIN_VALUE. The static predicates isInChannel and isOutChannel classify
 * channel numbers, and the mode, visibility and statistics methods are built on them. One shared
 * instance is created lazily by the synchronized getInstance and keeps a port helper and a
 * statistic helper for its lifetime; both are handed out by getters.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.DeaRemoteConfigHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.utils.DateHelper;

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
 * Singleton implementation of the ControllerHelperBase hooks; callers obtain it through
 * getInstance because the constructor is private.
 */
public class DeaConfig1mHelper extends ControllerHelperBase {
    private static final String TAG = "1m_c" + DeaConfig1mHelper.class.getSimpleName();
    private static final String TAG_LOG = "c" + DeaConfig1mHelper.class.getSimpleName() + " ";

    /**
     * Parameter numbers exposed to other classes; PARAM_NUMB_IN_REMOTE_CONFIG_NAME is negative, so
     * it cannot clash with parameter 0 reported for statistics.
     */
    public static final int PARAM_NUMB_IN_REMOTE_CONFIG_NAME = -1;
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    private static final int PARAM_NUMB_STATISTICS = 1; //todo - подумать нужен ли он?
    /**
     * Channel 0 is the only number isInChannel accepts, and so the only channel that gets modes,
     * statistics entries and the remote-config text format.
     */
    public static final int CH_NUMB_IN_REMOTE_CONFIG = 0;
    /**
     * Returned as the complex virtual channel number and the one channel
     * isSmoothChangingValueOfChannel rejects.
     */
    public static final int CH_NUMB_VIRTUAL = 1;


    /**
     * The single channel mode code; getInChannelsModes and getChannelMode both report it.
     */
    private static final byte MODE_CH_IN_VALUE = 0x00;

    /**
     * Lazily filled by getInstance; once set it is reused for the life of the process.
     */
    private static DeaConfig1mHelper instance;

    /**
     * Built during instance initialisation from getPorts(), which here yields a fresh empty list,
     * with the Integer.MIN_VALUE and zero arguments passed as fixed values.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE,
            Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0, 0);
    /**
     * Created with PARAM_NUMB_STATISTICS (1) and returned by getStatisticHelper for the whole
     * lifetime of the instance.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    /**
     * synchronized makes the null check and the assignment one step, so two threads calling at
     * once cannot each build an instance.
     */
    public static synchronized DeaConfig1mHelper getInstance() {
        if (instance == null) {
            instance = new DeaConfig1mHelper();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to create the object.
     */
    private DeaConfig1mHelper() {
    }

    @Override
    public Set<Byte> getModes() {
        // A new empty set on each call, so a caller that adds to it changes nothing shared.
        return new HashSet<>();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels,
                                         Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // Reports channel 1 as the complex virtual channel, the one that is not counted as an
        // input channel.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> list = new ArrayList<>();
        // Statistics cover channel 0 only, whatever firmwareVersion is passed.
        list.add(CH_NUMB_IN_REMOTE_CONFIG);
        return list;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> list = new LinkedHashSet<>();
        // Controller mode, firmware and params are ignored; the result is always the one-element
        // ordered set {0}.
        list.add(CH_NUMB_IN_REMOTE_CONFIG);
        return list;
    }

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        return new LinkedHashSet<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        // Same fixed result for any mode, parameter, key or control value.
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Every channel, including numbers other than 0, is reported with the single InValue state
        // key; the set is a new mutable copy.
        return new LinkedHashSet<>(Collections.singleton(ChannelState.InValue.getKey()));
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // channelMode is ignored by delegating, so any mode gives the same {InValue} set as the
        // mode-free overload.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Должен вернуть ключ комманды
     */
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        // Integer.MIN_VALUE is returned for any key and channel map.
        return Integer.MIN_VALUE;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        return new ArrayList<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        // paramMode is dropped and the call lands on getCommandsKeysOfParameter, which yields an
        // empty set.
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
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
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param, String commandKey) {
        return "";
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
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        // No parameter is treated as signed, whatever mode or number is given.
        return false;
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
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        // A fresh empty list per call; it is also what mPortHelper received when the instance was
        // built.
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        // Returns the same PortHelper object on every call, so state kept inside it is shared by
        // all callers.
        return mPortHelper;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public Map<String, String> getCommandTitles(String type, String mode, ArrayList<String> commands, int controllerType) {
        return new HashMap<>();
    }

    @Override
    public byte getModeCode(int controllerMode) {
        // Delegates to the shared mode-bits helper; unlike most overrides here it does read
        // controllerMode.
        return ControllersParametersHelper.getModeBits(controllerMode);
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // A null commandKey throws NullPointerException because equals is called on it; only the
        // InValue key returns true.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        // Only the OutSetValue key is accepted for parameters; a null key throws as in the channel
        // variant.
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        // Every channel value maps to the InValue command key, whatever mode, channel or value is
        // given.
        return ChannelCommandType.InValue.toString();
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
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        // The channel command list has exactly one key, InValue, in a new ordered set.
        set.add(ChannelCommandType.InValue.toString());
        return set;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        // channel and controllerMode are not read, so a null channel is accepted here.
        return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        // channelMode is ignored, and controllerMode is passed on as controllerMode, which
        // getCommandsKeysOfChannel does not read.
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        // Same single InValue key as getCommandsKeysOfChannel, without reading mode, channel or
        // params.
        return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        // No summing is done; Integer.MIN_VALUE is returned for any input list.
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        return "";
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> map = new HashMap<>();
        // Only channel 0 has an entry, mapped to false; asking the map for any other channel
        // number yields null.
        map.put(CH_NUMB_IN_REMOTE_CONFIG, false);
        return map;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Values pass through unchanged in the source map's order; the copy lets the caller edit
        // the result without touching the input, and a null map throws NullPointerException in the
        // constructor.
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        // Parameter values are copied as they are, with no scaling, for any mode.
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // Byte.MIN_VALUE (-128) is the answer for any channel number.
        return Byte.MIN_VALUE;
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> list = new ArrayList<>();
        // Parameter number 0 is the only statistics parameter, whatever firmwareVersion is passed.
        list.add(0);
        return list;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> list = new LinkedHashSet<>();
        // Parameter 0 is the only statistics parameter for any mode, firmware or params.
        list.add(0);
        return list;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> list = new ArrayList<>();
        // Walks the sparse array by index, not by key, so each stored channel is visited once in
        // key order; an empty array gives an empty list.
        for (int i = 0; i < channelsValues.size(); i++) {
            int chNumb = channelsValues.keyAt(i);
            // Anything but channel 0 is skipped; for an array holding {0: v, 1: w} only the entry
            // for channel 0 is produced.
            if (!isInChannel(chNumb)) {
                continue;
            }
            // mode is passed in the controllerMode slot, which
            // convertChannelValueFromModelToUi does not read, so only the channel number chooses
            // the format.
            String commandTitle = convertChannelValueFromModelToUi(mode, chNumb, channelsValues.get(chNumb));
            // The channel object is looked up only for its name; the value itself comes from the
            // array.
            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);
            // A channel missing from channels still yields an entry, with an empty title instead
            // of failing.
            String channelTitle = channel == null ? "" : channel.getName();
            // The third field is always an empty string, and the channel number is stored so the
            // entry can be matched back to its channel.
            list.add(new StatisticsEntityDataUi(channelTitle, commandTitle, "", chNumb));
        }
        return list;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        // isOutChannel is false for every number, so only the isInChannel branch can return a
        // non-empty set: channel 0 gets {0x00}, any other channel an empty set.
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        }
        if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        }
        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        // A new one-element set holding MODE_CH_IN_VALUE, so callers can modify it freely.
        return new LinkedHashSet<>(Collections.singleton(MODE_CH_IN_VALUE));
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // channel must not be null. Both branches yield MODE_CH_IN_VALUE, so every channel
        // has the same mode.
        return isInChannel(channel.getNumber()) ? getModeOfInChannel() : getModeOfOutChannel();
    }

    private static byte getModeOfOutChannel() {
        return MODE_CH_IN_VALUE;
    }

    private static byte getModeOfInChannel() {
        return MODE_CH_IN_VALUE;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        // -1 is the parameter mode for any controller and parameter.
        return -1;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        // No parameter value is derived from a command key; Integer.MIN_VALUE comes back in every
        // case.
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getParamMea(byte paramMode, int paramNumb) {
        return "";
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        // Mode and parameter number are ignored; every value is formatted with the same helper and
        // the argument 1, which convertParamValueFromUiToModel also passes, so the two directions
        // use matching settings.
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
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Parses parameter text with the same argument 1 used when formatting it for display.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        // The mode is dropped and the decision rests on the static check, which is false for any
        // number.
        return isOutChannel(channelNumber);
    }

    public static boolean isOutChannel(int chNumb) {
        // Returns false for every number, so this device has no output channels.
        return false;
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    public static boolean isInChannel(int chNumb) {
        // True only for 0; the virtual channel 1 and any other number are not input channels.
        return chNumb == CH_NUMB_IN_REMOTE_CONFIG;
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return false;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // The value is returned as given, e.g. 42 stays 42, whatever command key or channel.
        return channelValue;
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Copied into an unordered HashMap, so the source's key order is not kept, unlike the
        // model-to-UI conversion.
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Received values are stored unchanged in the order the source map gives.
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Values are sent as they are, in a copy that does not keep the source's key order.
        return new HashMap<>(channelsValues);
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return false;
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        // Reads the single value stored under channelNumber, with nothing combined from other entries. A
        // channel absent from the array yields ChannelsHelper.VALUE_UNDEFINED.
        return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        // No parameter controls the display mode, so null is returned for any list.
        return null;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumb) {
        // True for every channel except 1: channel 0 gives true, channel 1 false, channel 5 true.
        return channelNumb != CH_NUMB_VIRTUAL;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte mode) {
        // Text input is allowed for any controller mode byte.
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        // No validation is done: any string, including one the parser cannot read, is accepted
        // here.
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return true;
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // Only channel 0 uses the remote-config formatter; mode is not consulted.
        if (channelNumber == CH_NUMB_IN_REMOTE_CONFIG) {
            return DeaRemoteConfigHelper.convertValueOfRemoteConfigFromModelToUi(channelValue);
        }
        // Any other number, e.g. the virtual channel 1, goes through the generic analog formatter
        // with the fixed arguments 1.0f and 0.
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0f, 0);
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Mode and channel number are ignored, so every channel's text goes through the same
        // hour-minute-second parser, and the cast narrows the parser's result to int.
        return (int) DateHelper.convertHourMinSecToSec(channelValue);
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumb) {
        return false;
    }

    /**
     * The body is empty, so neither the channels nor their types are changed.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> originalChannels, int controllerType, boolean channelType) {

    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        // No controller mode is treated as having several states.
        return false;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }


    /**
     * The body is empty, so the controller's channels are left as they are.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {

    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return false;
    }

    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> originalParameters, int chNumb) {
        ControllersParameter visibilityParam = getParamOfVisibility(originalParameters, chNumb);
        // visible when there is no visibility parameter or its value is 1
        return (visibilityParam == null) || (visibilityParam.getValue() == 1);
    }

    /**
     * Returns null for any list and channel, so isChannelVisible finds no visibility parameter and
     * reports each channel as visible; the list is never read, so a null list does not throw here.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> originalParameters, int chNumb) {
        return null;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        // Each channel counts as independent, whatever mode or number is given.
        return true;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Returns the same object it received, with no values converted.
        return data;
    }

}
