/*
 * Abstract base for per-controller-type helpers. It declares how command keys, channel values and
 * parameter values map to each other, how values convert between model, UI, sending and statistics
 * forms, and which channels, parameters and modes apply to a given controller mode. Subclasses
 * supply each abstract member. The concrete members give defaults: identity conversions, empty
 * collections or strings, and null optional sub-helpers. Virtual-channel checks combine one number
 * supplied by the subclass with a shared set from VirtualChannelsHelper. The only shared state is
 * the two package-private sub-helper fields, which start null and are read by the getters and by
 * the flag-index default.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.virtual.VirtualChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.BarrierHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.ElectricMeterHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GatewayHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.RgbDimmerModeHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.utils.Converter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Each abstract member must be implemented per controller type; each concrete member is a default
 * that applies unless a subclass overrides it.
 */
public abstract class ControllerHelperBase {

    /**
     * Package-private and null unless a subclass or code in this package assigns it; getGsmHelper
     * returns it as is, so callers may receive null.
     */
    GsmHelper mGsmHelper = null;
    /**
     * Package-private and null by default; besides getGuardHelper,
     * getIndexOfFirstNotDefaultVirtualChannel_Flag reads it and treats null as having no guard
     * flag channels.
     */
    GuardHelper mGuardHelper = null;

    static final int MAX_VALUE_CHANNEL_BUTTON = 9;

    public abstract boolean canUserSetValueOfThisCommandForController(String commandKey);

    public abstract boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey);

    public abstract boolean canUserSetValueOfThisCommandForControllerParam(String commandKey);

    public abstract int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue);

    public abstract String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue);

    public abstract String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels);

    public abstract Set<String> getCommandsKeysOfParameters();

    public abstract LinkedHashSet<String> getCommandsKeysOfParametersMasks();

    public abstract LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode);

    public abstract LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode);

    public abstract String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter param, String commandKey);

    public abstract Set<Integer> getControlChannelsNumbers(Collection<Channel> channels);

    public abstract Set<Integer> getControlParametersNumbers(int controllerMode);

    public abstract LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode);

    public abstract Set<Integer> getControlParametersMaskNumbers(int controllerMode);

    public abstract byte getChannelIndexOfSensorByChannelNumber(int channelNumber);

    public abstract String getParamMea(byte paramMode, int paramNumber);

    public abstract LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params);

    public abstract LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params);

    public abstract boolean isChannelIndependent(int controllerMode, int channelNumber);

    public abstract LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller);

    public abstract LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller);

    public abstract LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode);

    public abstract int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue);

    public abstract int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues);

    public abstract String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues);

    public abstract boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey);

    public abstract String getTitleOfParamMask(int controllerMode, int paramNumber);

    public abstract LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey);

    public abstract LinkedHashSet<String> getCommandsKeysOfControllerByMode(int modeCode);

    public abstract LinkedHashSet<String> getCommandsKeysOfController();


    public abstract LinkedHashSet<String> getCommandsKeysOfChannels();

    public abstract boolean isChannelsGroupsData();

    public abstract Set<Byte> getModes();

    public abstract byte getParamMode(NetworkDevice controller, ControllersParameter param);

    public abstract byte getChannelMode(NetworkDevice controller, Channel channel);

    public abstract byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode);

    public abstract int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode);


    public abstract ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params);

    public abstract String getStateKeyByControllerCommandKey(String controllerCommandKey);

    public abstract String getCommandKeyByControllerStateKey(String stateKey);

    public abstract LinkedHashSet<String> getStatesByMode(int controllerMode);

    public abstract boolean hasAllowableValuesOfChannels_Str();

    public abstract ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params);

    public abstract int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue);

    public abstract ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands);

    public abstract ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands);

    public abstract String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue);

    public abstract HelpInfo getHelpInfoOfRtc();

    public abstract HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params);

    public abstract ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion);

    public abstract ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion);

    public abstract Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues);

    public abstract LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode ,Map<Integer, Integer> channelsValues);

    public abstract LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode ,Map<Integer, Integer> channelsValues);

    /**
     * The default ignores the mode, channel number and command key and returns channelValue
     * unchanged, so packed and unpacked scenario values are identical unless overridden.
     */
    public int convertChannelValueFromFromPackedScenarioToUnpacked(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        return channelValue;
    }

    public abstract String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue);

    public abstract int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue);

    public abstract Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues);

    public abstract String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue);

    public abstract String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue);

    public abstract int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue);

    public abstract int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue);

    public abstract Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues);

    public abstract LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues);

    public abstract boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups);

    public abstract LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params);

    public abstract LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params);

    public abstract LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber);

    public abstract LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber);

    public abstract LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params);

    public abstract int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues);

    public abstract LinkedHashSet<String> getStatesOfAllModes();

    public abstract boolean isControllerModeWithSeveralStates(int controllerMode);

    public abstract LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params);

    public abstract LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam);

    public abstract LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber);

    public abstract boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber);

    public abstract int getNumberOfComplexVirtualChannel();

    public abstract String getModeKey(int controllerMode);

    public abstract LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params);

    public abstract Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue);

    public abstract int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue);

    public abstract boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues);

    public abstract StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data);

    public abstract boolean needSetCommandsTitles(Controller controller);

    public abstract Map<String, String> getCommandTitles(String entityType, String channelMode, ArrayList<String> commandKeys, int controllerService);

    public abstract String getCommandTitle(int controllerMode, String commandKey);

    public abstract String getModeTitleByModeKey(String modeKey);

    public abstract String getModeTitleForStatistics(int controllerMode);

    public abstract void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int groupKeyInt, boolean isInChannel);

    /**
     * The default ignores every argument and returns a new empty map, so action variants yield no
     * UI strings unless a subclass overrides this.
     */
    public LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi(int controllerMode, int channelNumber, LinkedHashMap<String, Integer> variantsValue) {
        return new LinkedHashMap<>();
    }

    /**
     * Unlike the action counterpart above, clause variants are passed to
     * Converter.convertMapIntegerToMapString, and mode and channel number are ignored; the two
     * defaults can be overridden independently.
     */
    public LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi(int controllerMode, int channelNumber, LinkedHashMap<String, Integer> variantsValue) {
        return Converter.convertMapIntegerToMapString(variantsValue);
    }

    public abstract Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode);

    /**
     * Overload keyed by controller mode; the overload two lines below decides from the channel
     * collection instead.
     */
    public abstract boolean isOutChannel(int controllerMode, int channelNumber);

    public abstract boolean isInChannel(Collection<Channel> channels, int channelNumber);
    public abstract boolean isOutChannel(Collection<Channel> channels, int channelNumber);

    public abstract boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber);

    public abstract void updateChannelsTypeByParameters(Controller controller);

    public abstract boolean isSmoothChangingValueOfChannel(int controllerService, int channelNumber);

    public abstract int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue);

    public abstract boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber);

    /**
     * The default returns a fixed negative constant rather than a count; any subclass that does
     * not override it reports that same value.
     */
    public int getNumberOfParamVirtualChannelsUsed() {
        return -97;
    }

    /**
     * With no guard helper this returns 0; otherwise it returns the guard helper's count of single
     * virtual flag channels. For example, a count of 3 yields 3.
     */
    public int getIndexOfFirstNotDefaultVirtualChannel_Flag() {
        return mGuardHelper == null ? 0 : mGuardHelper.getCountOfSingleVirtualChannels_Flags();
    }

    public abstract boolean isParamSigned(int controllerMode, int paramNumber);

    /**
     * The default reports ChannelsHelper.CHANNEL_NUMBER_UNDEFINED, meaning no channel is
     * preselected for the default chart.
     */
    public int getChannelNumberForDefaultChart() {
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    public abstract String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel);

    public abstract boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode);

    /**
     * The default ignores both the parameter list and the int key, so every channel counts as
     * visible.
     */
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int commandKey) {
        return true;
    }

    /**
     * By default no channel number is requested for HTTP display.
     */
    public boolean isNeedShowChannelNumberForHttp() {
        return false;
    }

    public abstract PortHelper getPortHelper();

    public abstract ArrayList<ControllerPort> getPorts();

    public abstract ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers();

    /**
     * String overload for values typed by the user; the int overload below checks a value already
     * in model form.
     */
    public abstract boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString);

    public abstract boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue);

    public abstract StatisticHelper getStatisticHelper();

    public abstract LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode);

    /**
     * The default is null; callers must null-check, as with the barrier, electric meter and
     * gateway getters below.
     */
    public RgbDimmerModeHelper getRgbDimmerModeHelper() {
        return null;
    }

    public abstract byte getModeCode(int controllerMode);

    /**
     * A channel is virtual if either check passes. The complex check depends on the subclass's
     * getNumberOfComplexVirtualChannel, and the single check depends on the shared set.
     */
    public boolean isVirtualChannel(int channelNumber) {
        return isComplexVirtualChannel(channelNumber) || isSingleVirtualChannel(channelNumber);
    }

    public GsmHelper getGsmHelper() {
        return mGsmHelper;
    }

    public GuardHelper getGuardHelper() {
        return mGuardHelper;
    }

    /**
     * This is plain equality with the subclass-supplied number. For example, if that number is 50,
     * only channel 50 qualifies.
     */
    public boolean isComplexVirtualChannel(int channelNumber) {
        return channelNumber == getNumberOfComplexVirtualChannel();
    }

    /**
     * Membership is tested against the set from VirtualChannelsHelper, which does not depend on
     * this helper's subclass.
     */
    public boolean isSingleVirtualChannel(int channelNumber) {
        return VirtualChannelsHelper.getNumbersOfAllSingleVirtualChannels().contains(channelNumber);
    }

    /**
     * The default returns the model number unchanged. The reverse direction below is not an
     * identity, so round trips agree only for numbers that ChannelsHelper does not treat as UI
     * numbers.
     */
    public int convertChannelNumberFromModelToUi(int channelNumberModel) {
        return channelNumberModel;
    }

    /**
     * Only numbers that ChannelsHelper.isUiChannelNumber accepts are converted; any other number,
     * including one already in model form, is returned unchanged.
     */
    public int convertChannelNumberFromUiToModel(int channelNumberUi) {
        return ChannelsHelper.isUiChannelNumber(channelNumberUi) ? ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumberUi) : channelNumberUi;
    }

    /**
     * The default returns a new empty map, meaning no allowable values are defined for any channel
     * in any mode.
     */
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannel(int controllerMode, int channelNumber) {
        return new LinkedHashMap<>();
    }

    /**
     * The default returns a new empty list of allowable controller values, whatever the mode.
     */
    public ArrayList<ChannelAllowableValue> getAllowableValuesOfController(int controllerMode) {
        return new ArrayList<>();
    }

    /**
     * The default returns a new empty mapping, so no channel has a sensor index.
     */
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        return new LinkedHashMap<>();
    }

    /**
     * The default returns a new empty map of sensor types.
     */
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>();
    }

    /**
     * The default reads the single slot for channelNumber and ignores controllerMode, so no words
     * are combined here. An absent channel yields ChannelsHelper.VALUE_UNDEFINED instead of
     * SparseIntArray's usual 0.
     */
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
    }

    /**
     * The default is null, so callers must handle a missing barrier helper.
     */
    public BarrierHelper getBarrierHelper() {
        return null;
    }

    /**
     * The default is null, so callers must handle a missing electric meter helper.
     */
    public ElectricMeterHelper getElectricMeterHelper() {
        return null;
    }

    /**
     * The default is null, so callers must handle a missing gateway helper.
     */
    public GatewayHelper getGatewayHelper()
    {
        return null;
    }

    /**
     * The default returns an empty string whatever the parameters and new values.
     */
    public String getTextForNotifyUserParamsChangedIfNecessary(Collection<ControllersParameter> params, Map<Integer, Integer> paramsNewValues, Collection<Channel> channels) {
        return "";
    }

    /**
     * The default returns the same map instance it receives, so a caller that modifies the result
     * also modifies newChannelsValues.
     */
    public LinkedHashMap<Integer, Integer> leftChannelsOfControllerByControllerMode(int controllerMode, LinkedHashMap<Integer, Integer> newChannelsValues) {
        return newChannelsValues;
    }
}
