/*
 * Answers every controller-helper query for a controller whose type has no dedicated helper, using
 * neutral results: new empty collections, empty strings, sentinel numbers such as
 * Integer.MIN_VALUE, -1 or Byte.MIN_VALUE, null, and fixed booleans. A few methods differ.
 * getCommandsKeysOfChannels returns six fixed channel command keys, and getModeCode passes
 * controllerMode through ControllersParametersHelper. Help info and the port helper come from
 * factory methods. The class is used as a single shared instance. Its only state is one
 * StatisticHelper that all callers share, and the void update methods change nothing, so calls
 * need no particular order.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.model.channels.Channel;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Overrides ControllerHelperBase so callers can keep calling the helper interface instead of
 * checking for an unknown type. Most queries answer "nothing here" rather than failing or
 * throwing.
 */
public class UndefinedControllerHelper extends ControllerHelperBase {

    /**
     * Created eagerly when the class is initialized, which the JVM does once per class, so
     * getInstance needs no locking and never returns null.
     */
    private static UndefinedControllerHelper instance = new UndefinedControllerHelper();

    /**
     * Built once per helper object, and only one helper object exists, so every caller of
     * getStatisticHelper receives this same object; any change one caller makes through it is seen
     * by all others.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(Integer.MIN_VALUE);

    /**
     * Private, so the static field above is the only way to get an instance.
     */
    private UndefinedControllerHelper() {
    }

    public static UndefinedControllerHelper getInstance() {
        return instance;
    }

    /**
     * Returns the shared field rather than a new helper, so repeated calls return the identical
     * reference.
     */
    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Ignores the channel number and both collections; the result comes only from
     * HelpInfo.createEmpty(), so no channel gets specific help text.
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
     * Delegates to the PortHelper factory on each call instead of keeping a field as the statistic
     * helper does.
     */
    @Override
    public PortHelper getPortHelper(){
        return PortHelper.createUndefined();
    }

    /**
     * A fresh empty list on each call, so a caller may add to it without affecting later calls.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<>();
    }

    /**
     * Identity pass-through: the same object comes back unchanged, so a caller that modifies the
     * result also modifies its argument. This differs from the UI/model conversion methods further
     * down, which drop their input.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    /**
     * Every parameter is reported as unsigned, whatever the mode or number.
     */
    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    /**
     * Accepts any string, including an empty one, so validation never blocks input for this
     * controller type.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    /**
     * Integer counterpart of the string check above; it accepts every value, including
     * Integer.MIN_VALUE.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return true;
    }

    /**
     * Returns null rather than picking an element from params, so a caller that dereferences the
     * result must check for null first.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    /**
     * Together with isOutChannel below, no channel counts as either input or output, so code that
     * splits channels by direction puts none into either group.
     */
    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return false;
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        return false;
    }

    /**
     * The channel collection is not read; the result is a new empty HashSet.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        return new HashSet<>();
    }

    /**
     * Answers true for every type and channel, unlike most boolean queries here, which answer
     * false.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber) {
        return true;
    }

    /**
     * Mode-based overload of isOutChannel; it also answers false for every channel number.
     */
    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber){
        return false;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber){
        return false;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    /**
     * Never changes the groups and reports false, which matches isChannelsGroupsData reporting no
     * group data.
     */
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                        Collection<ChannelsGroup> groups) {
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


    /**
     * Every argument is ignored, including the state keys, and the map returned is new and empty,
     * so no command gets a title.
     */
    @Override
    public Map<String, String> getCommandTitles(String power, String language, ArrayList<String> stateKeys, int valueForWorkingState) {
        return new HashMap<>();
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return false;
    }

    /**
     * Deliberately empty: channel types stay as they are.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {}

    /**
     * Also a no-op; crs and isRemove have no effect.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int crs, boolean isRemove) {}

    /**
     * The one command-key query here that is not empty. It lists fixed generic channel commands
     * regardless of channel or mode.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // A LinkedHashSet keeps insertion order, so iteration yields OutOn, OutOff, OutStop,
        // InActive, InInactive, DiscreteInverse exactly as added below; a new set is built on each
        // call.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        // Keys are the enum constants' toString() values, so callers compare them as strings.
        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.OutOff.toString());
        commandsKeys.add(ChannelCommandType.OutStop.toString());
        commandsKeys.add(ChannelCommandType.InActive.toString());
        commandsKeys.add(ChannelCommandType.InInactive.toString());
        commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());

        return commandsKeys;
    }

    /**
     * Unlike getCommandsKeysOfChannels above, the per-channel and per-mode variants return empty
     * sets, so a specific channel offers no commands even though the general list has six.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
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
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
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
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers(){
        return new ArrayList<>();
    }

    /**
     * An empty string stands for "no key" here and in the other string lookups below.
     */
    @Override
    public String getModeKey(int controllerMode) {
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

    /**
     * Mode bytes therefore come from the shared ControllersParametersHelper mapping; the remaining
     * mode queries return empty results.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        // Unlike the other mode queries, this one delegates, so its result follows controllerMode
        // instead of being fixed.
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * Per-mode channel and parameter number lists are empty, so scenario clauses have nothing to
     * select for this type.
     */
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
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    @Override
    public
    String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    /**
     * The command key and value are ignored, and a new empty map comes back, so no channel values
     * are derived from a controller command.
     */
    @Override
    public Map<Integer, Integer>
    getChannelsValuesOfController(int controllerMode,
                                  String commandKey, int commandValue) {
        return new HashMap<>();
    }

    /**
     * Returns the named constant ControllersParametersHelper.VALUE_UNDEFINED, whereas the sibling
     * getParamValueByCommandKey returns Integer.MIN_VALUE, so a "no value" check on this result
     * should compare against that constant.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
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
    public String getCommandsTitleOfControllerParam(int paramValue, ControllersParameter parameter, String language) {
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
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>();
    }

    /**
     * The set of modes is empty, yet getModeCode still maps any controllerMode it is given, so the
     * two should not be used to cross-check each other here.
     */
    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * Leaves channel names untouched and returns false.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    /**
     * Integer.MIN_VALUE is the "no value" sentinel for the int lookups from here on.
     */
    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {

        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    /**
     * Byte results use -1 as their "unknown" value, but getChannelIndexOfSensorByChannelNumber
     * further down uses Byte.MIN_VALUE instead.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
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
    public String getParamMea(byte paramMode, int paramNumber) {
        return "";
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    /**
     * Both virtual-channel counts are -1 rather than 0, so a caller that loops up to the count
     * runs zero iterations, and one that uses it as an index must check it first.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return -1;
    }

    @Override
    public int getNumberOfParamVirtualChannelsUsed() {
        return -1;
    }

    /**
     * The input values are dropped, not passed through: the result is a new empty map, so a caller
     * that sends it onward sends no parameter values.
     */
    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>();
    }

    /**
     * Same as the parameter conversion above: the channel values given are discarded.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<>();
    }

    /**
     * All three "can the user set a value" checks answer false for any command key.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey){
        return false;
    }

    /**
     * No speech tags are produced for any channel values.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        return new ArrayList<>();
    }

    /**
     * The model-to-UI conversions likewise return new empty LinkedHashMaps and never copy the
     * input.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>();
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>();
    }


    /**
     * Every channel counts as independent, yet both independence-key lookups below return empty
     * sets.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode,
                                                                         Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params,
                                                                         Controller controller) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode,
                                                                         Collection<Channel> channels,
                                                                         Controller controller){
        return new LinkedHashSet<>();
    }

    /**
     * An empty string stands for the UI text of any mask value, and the reverse conversion below
     * returns Integer.MIN_VALUE, so the two never reproduce the original value.
     */
    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * firmwareVersion and params are ignored; no channels or parameters take part in statistics
     * for this type.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>();
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        return new ArrayList<>();
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>();
    }

    /**
     * Values prepared for sending come back as an empty map, whatever the input.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<>();
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        return new HashMap<>();
    }

    /**
     * Received channel values are also discarded rather than converted.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>();
    }

    /**
     * Both statistics builders ignore every argument, including the commands map, and return new
     * empty lists.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
                                                                                                             byte mode,
                                                                                                             Collection<Channel> channels,
                                                                                                             Map<Integer, Integer> channelsValues,
                                                                                                             Controller controller,
                                                                                                             Map<String, Set<ChannelCommand_v2>> commands) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey,
                                                                                                            byte mode,
                                                                                                            Collection<Channel> channels,
                                                                                                            SparseIntArray channelsValues,
                                                                                                            Controller controller,
                                                                                                            Map<String, Set<ChannelCommand_v2>> commands) {
        return new ArrayList<>();
    }

    /**
     * Parameter value conversion follows the same pairing: "" going to the UI and
     * Integer.MIN_VALUE coming back.
     */
    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Each channel-value computation here returns Integer.MIN_VALUE, whatever the command key.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * The sum is not computed; an empty or full list gives the same sentinel.
     */
    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Channel value conversion also pairs "" for the UI with Integer.MIN_VALUE for the model.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return "";
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return false;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    /**
     * Byte.MIN_VALUE (-128) is the sentinel here, unlike the -1 used by the other byte lookups.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return Byte.MIN_VALUE;
    }

    /**
     * Because this answers false, summing via getSumChannelValue is not asked for.
     */
    @Override
    public boolean needSumChannelValue(int controllerMode,
                                       String commandKeyFromProgram,
                                       int channelNumber){
        return false;
    }

    /**
     * Returns true for every mode, so controller values are treated as text input.
     */
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte mode) {
        return true;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    /**
     * No command key is matched for any channel value, and the channels are not read.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        return "";
    }
}
