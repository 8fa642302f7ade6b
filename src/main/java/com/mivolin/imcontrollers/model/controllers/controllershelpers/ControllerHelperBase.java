/*
 * Defines the per-controller-type contract the app consults to interpret a controller's channels,
 * parameters, parameter masks, modes, command keys, statistics, MQTT topics, help info and
 * scenario values. Most behaviour is abstract and supplied by subclasses. The concrete methods
 * here are overridable defaults that mostly return empty collections, null, false or the input
 * unchanged. Optional sub-helpers are reached through getters that may return null, so callers
 * must check them. Virtual-channel checks combine a channel number supplied by the subclass with a
 * set from VirtualChannelsHelper.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.imcontrollers.model.channels.Channel;
import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.imcontrollers.model.channels.channels_group.ChannelsGroup;
import com.mivolin.imcontrollers.model.channels.commands.ChannelCommand_v2;
import com.mivolin.imcontrollers.model.channels.virtual.VirtualChannelsHelper;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.NetworkDevice;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.types.BarrierHelper;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.types.GatewayHelper;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.types.RgbDimmerModeHelper;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.model.help_info.HelpInfo;
import com.mivolin.imcontrollers.utils.Converter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses fill in the abstract methods. The GSM and guard helper fields are package-private, so
 * subclasses in this package can assign them.
 */
public abstract class ControllerHelperBase {

    /**
     * Package-private value shared with subclasses in this package; nothing in this class reads
     * it.
     */
    static final int MAX_VALUE_CHANNEL_BUTTON = 9;


    public abstract void setChannelTypeByChannelsOfGroup( Collection<Channel> channels, int mode, boolean lightTemperatureWarm );

    public abstract boolean isSmoothChangingValueOfChannel( int channelNumber, int controllerMode );

    public abstract boolean isDiscreteChannelWithTwoValuesOnly( int channelType, int channelValue );

    /**
     * Feeds isComplexVirtualChannel below: the one channel number returned here is the only one
     * treated as the complex virtual channel.
     */
    public abstract int getNumberOfComplexVirtualChannel( );

    /**
     * Receives the parameter both as a string and as the value read from the controller, plus the
     * mode, and must reduce them to a single int.
     */
    public abstract int getParamValueOfController( int controllerMode, int paramNumber, String paramValue, int paramValueFromController );


    public abstract LinkedHashSet<String> getCommandsKeysOfChannels();

    public abstract LinkedHashSet<String> getCommandsKeysOfController();

    public abstract ArrayList<Integer> getParamsNumbersOfStatistics(int controllerMode);

    public abstract ArrayList<Integer> getChannelsNumbersOfStatistics(int controllerMode);

    /**
     * Unlike the mode-only lists above, these take the number that just changed and the current
     * parameters, so the returned sets can depend on live parameter values and not on mode alone.
     */
    public abstract LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode( int controllerMode, int changedParamNumber, Collection<ControllersParameter> parameters );

    public abstract LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode( int controllerMode, int changedChannelNumber, Collection<ControllersParameter> parameters );

    public abstract boolean isControllerModeWithSeveralStates( int controllerMode );

    public abstract LinkedHashSet<String> getStatesKeysOfChannelByControllerMode( int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> parameters );

    public abstract LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode( int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> parameters );

    /**
     * Default false; types that need every channel added for MQTT override this.
     */
    public boolean needAddAllChannelsForMqtt() {
        return false;
    }

    public abstract Set<Integer> getControlChannelsNumbers( Collection<Channel> channels );

    public abstract Set<Integer> getControlParametersNumbers(int controllerMode);

    public abstract Set<Integer> getControlParametersMaskNumbers( int controllerMode );

    public abstract LinkedHashSet<Integer>  getOutControlParamsNumbersByMode( int controllerMode );

    public abstract Set<Byte> getModes();

    public abstract boolean isOutChannel( int controllerMode, int channelNumber);

    /**
     * Four hooks convert a channel-number-to-value map between the forms used for sending, the
     * model, the UI and received data; each takes the controller mode so conversion can vary by
     * mode.
     */
    public abstract Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> valuesOfChannels );

    public abstract Map<Integer, Integer> convertChannelsValuesFromUiForModel( int controllerMode, Map<Integer, Integer> valuesOfChannels );

    public abstract LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi( int controllerMode, Map<Integer, Integer> valuesOfChannels );

    public abstract LinkedHashMap<Integer, Integer> convertReceivedChannelsValues( int controllerMode, Map<Integer, Integer> valuesOfChannels );

    /**
     * Parameters and parameter masks keep separate command-key sets; the mask side also has its
     * own value lookups and UI conversions further down.
     */
    public abstract Set<String> getCommandsKeysOfParameters();

    public abstract LinkedHashSet<String> getCommandsKeysOfParametersMasks();

    public abstract boolean isParamMaskAnd( int paramNumber, int value, String commandKey );

    public abstract boolean isParamSigned( int controllerMode, int paramNumber  );

    public abstract String getParamMea( byte paramType, int paramNumber );

    public abstract String getTitleOfParamMask( int value, int paramNumber );

    public abstract Map<String, String> getCommandTitles(String command, String modelKey, ArrayList<String> controllerChannelCommandKey, int controllerMode);

    /**
     * Default empty string, which stands for no text to show; override to describe parameter
     * changes to the user.
     */
    public String getTextForNotifyUserParamsChangedIfNecessary( Collection<ControllersParameter> changedParameters, Map<Integer, Integer> changedValuesOfParamsIndexes, Collection<Channel> channels )
    {
        return "";
    }

    /**
     * Paired with the next method: for a command key and mode, one gives the channel number and
     * the other the value that carry the meaning; the channel number comes back as a byte.
     */
    public abstract byte getChannelNumberWithSignificantValueByControllerMode( String commandKey, int controllerMode );

    public abstract int getChannelValueWithSignificantValueByControllerMode( String commandKey, int controllerMode );

    public abstract Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int valueSend);

    public abstract int getParamValueByCommandKey(int controllerMode, int paramNumber, String modelKey, int valueSend);

    public abstract int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String modelKey, int valueSend);

    public abstract String getCommandKeyByParamValue(int controllerMode, int paramNumber, int value);

    public abstract String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int value);

    public abstract int getChannelValueByCommandKeyAndChannelValue( int controllerMode, int channelNumber, String commandKey, int value );

    public abstract int getChannelValueByCommandKeyAndControllerValue( int controllerMode, int channelNumber, String commandKey, int value );

    /**
     * needSumChannelValue tells whether summing applies for a key and value; getSumChannelValue
     * folds a list of values for one command key into one int.
     */
    public abstract int getSumChannelValue( int controllerMode, String commandKey, ArrayList<Integer> value );

    public abstract boolean needSumChannelValue( int controllerMode, String commandKey, int value );

    public abstract int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String modelKey, Map<Integer, Integer> valuesOfChannels);

    public abstract String getCommandKeyByControllerStateKey( String controllerCommandKey );

    public abstract byte getChannelIndexOfSensorByChannelNumber(int channelNumber);

    /**
     * Returns a fresh empty map on each call, so callers may fill it without affecting later
     * results.
     */
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        return new LinkedHashMap<>();
    }

    public abstract Map<Integer, Boolean> getSignedByChannelsNumbers( int controllerMode );

    public abstract boolean isChannelIndependent(int channelType, int channelNumber);

    /**
     * Model values are ints and UI values are strings; each channel, parameter and mask conversion
     * pair takes the mode and the entity number, so one raw value can render differently per mode
     * or channel.
     */
    public abstract String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue);

    public abstract int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue);

    public abstract String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue);

    public abstract int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue);

    public abstract String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int value);

    public abstract int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue);

    /**
     * Overloaded for int and String values, so user-typed text can be checked before it is
     * converted.
     */
    public abstract boolean isValueCorrectOfChannel(int channelType, int channelNumber, int value);

    public abstract boolean isValueCorrectOfChannel(int channelType, int channelNumber, String value);

    /**
     * Unlike the mode-based isOutChannel above, these decide from the passed channel collection.
     */
    public abstract boolean isInChannel(Collection<Channel> channels, int channelNumber);

    public abstract boolean isOutChannel(Collection<Channel> channels, int channelNumber);

    public abstract boolean isValueOfOutChannelWithDailyAverage(int channelType, int channelNumber);

    public abstract String getCommandTitle(int controllerMode, String commandKey);

    /**
     * Three gates, one each for controller, channel and parameter command keys, deciding whether
     * the user may set a value for that command.
     */
    public abstract boolean canUserSetValueOfThisCommandForController(String controllerCommandKey );

    public abstract boolean canUserSetValueOfThisCommandForControllerChannel(String controllerChannelCommandKey );

    public abstract boolean canUserSetValueOfThisCommandForControllerParam(String controllerParamCommandKey );

    public abstract StatisticHelper getStatisticHelper();

    public abstract HelpInfo getHelpInfoOfRtc();

    public abstract HelpInfo getHelpInfoOfChannel( int channelType, Collection<Channel> channels, Collection<ControllersParameter> parameters );

    public abstract ArrayList<String> getSpeechTagsForNewChannelsValues( LinkedHashMap<Integer, Integer> names, Collection<ControllersParameter> parameters );

    public abstract String getStateKeyByControllerCommandKey( String controllerCommandKey );

    public abstract ArrayList<ControllerPort> getPorts();


    public abstract String getCommandsTitleOfControllerParam( int controllerType, ControllersParameter param, String modelKey );

    public abstract ControllersParameter getParamDisplayMode( Collection<ControllersParameter> parameters );

    public abstract LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels( int controllerType, Collection<Channel> channels, Controller controller );

    public abstract LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels( int controllerType, Collection<Channel> channels, Collection<ControllersParameter> parameters, Controller controller );

    public abstract LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode( int controllerMode, Channel channel, Collection<ControllersParameter> parameters );

    public abstract Set<String> getParamsNumbersByControllerTypeForMqtt( int controllerMode, Collection<ControllersParameter> parameters );

    public abstract Set<String>   getChannelsNumbersByControllerTypeForMqtt( int controllerMode, Collection<ControllersParameter> parameters );

    public abstract byte getModeCode( int modeKey );

    public abstract String getModeKey( int modeKey );

    public abstract String getModeTitleByModeKey( String modeKey );

    public abstract LinkedHashSet<String>  getStatesOfAllModes();

    public abstract String getModeTitleForStatistics( int modeKey );

    public abstract LinkedHashSet<Integer> getOutChannelsNumbersByMode( int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> parameters );

    public abstract LinkedHashSet<Byte> getAllChannelModes( int controllerMode, int channelNumber );

    public abstract LinkedHashSet<Byte> getAllParamModes( int controllerMode, int paramNumber  );

    /**
     * Channel and parameter modes are bytes read from a NetworkDevice, matching the byte argument
     * of the ByChannelMode and ByParamMode lookups.
     */
    public abstract byte getChannelMode( NetworkDevice controller, Channel channel);

    public abstract byte getParamMode( NetworkDevice controller, ControllersParameter param);

    public abstract String getCommandKeyOfChannelIfItIsSingleCommand( int controllerMode, Channel channel);

    /**
     * Channel command keys come in a mode-only form and a form also narrowed by a channel mode
     * byte; the parameter lookups below mirror this with a param mode byte.
     */
    public abstract LinkedHashSet<String> getCommandsKeysOfChannel( Channel channel, int controllerMode );

    public abstract LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode( Channel channel, int controllerMode, byte channelMode );

    public abstract LinkedHashSet<String> getCommandsKeysOfParameter( ControllersParameter parameter, int controllerType );

    public abstract LinkedHashSet<String> getCommandsKeysOfParameterByParamMode( ControllersParameter parameter, int controllerType, byte paramMode );

    public abstract LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerType);

    public abstract LinkedHashSet<String> getCommandsKeysOfControllerByModeKey( String modeKey );

    public abstract LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerType, ControllersParameter param );

    public abstract LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerType, int paramNumber );

    public abstract LinkedHashSet<String> getStatesByMode(int controllerType);


    /**
     * Reverse lookup from a raw channel value to a command key; the whole channel collection is
     * passed in along with the mode.
     */
    public abstract String getCommandKeyByChannelValue( int controllerMode, int channelNumber, int value, Collection<Channel> channels );

    public abstract boolean hasAllowableValuesOfChannels_Str();


    /**
     * The boolean result reports whether anything was changed.
     */
    public abstract boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> channelsGroups);

    /**
     * Returns whether any channel name was updated from the scanned parameter values.
     */
    public abstract boolean updateChannelsNamesByParams(Collection<Channel> scannedChannels, Map<Integer, Integer> scannedParams);

    public abstract void updateChannelsTypeByParameters(Controller controller);

    public abstract String getCommandKeyOfControllerByChannelsValues(int modeKey, Map<Integer, Integer> valuesOfChannels );

    public abstract boolean isChannelsGroupsData();

    public abstract boolean needSetCommandsTitles(Controller controller);

    /**
     * True if the number is either the subclass's complex virtual channel or one of the single
     * virtual channels listed by VirtualChannelsHelper, a list not tied to this helper.
     */
    public boolean isVirtualChannel( int channelNumber ) {
        return isComplexVirtualChannel(channelNumber) || isSingleVirtualChannel(channelNumber);
    }

    /**
     * Example: if getNumberOfComplexVirtualChannel returns 100, only channel 100 matches.
     */
    public boolean isComplexVirtualChannel(int channelNumber) {
        return channelNumber == getNumberOfComplexVirtualChannel();
    }

    public boolean isSingleVirtualChannel( int channelNumber ) {
        return VirtualChannelsHelper.getNumbersOfAllSingleVirtualChannels().contains(channelNumber);
    }

    public int getNumberOfParamVirtualChannelsUsed() {
        return -47;
    }


    public abstract StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData statisticsParsedData);

    /**
     * The in-channel and out-channel variants differ in how command values arrive: a
     * SparseIntArray here and a Map in the out version.
     */
    public abstract ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
    String controllerStateKey, byte controllerMode, Collection<Channel> channels, SparseIntArray commandValues, Controller controller, Map<String, Set<ChannelCommand_v2>> paramCommandsByKey);

    public abstract ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
    String controllerStateKey, byte controllerMode, Collection<Channel> channels, Map<Integer, Integer> commandValues, Controller controller, Map<String, Set<ChannelCommand_v2>> paramCommandsByKey );

    /**
     * Stays null unless a subclass in this package assigns it; getGsmHelper returns it as is, so
     * callers must check for null.
     */
    GsmHelper mGsmHelper = null;
    public GsmHelper getGsmHelper() {
        return mGsmHelper;
    }

    /**
     * Same null rule as the GSM helper; it also decides the virtual flag index below.
     */
    GuardHelper mGuardHelper = null;
    public GuardHelper getGuardHelper () {
        return mGuardHelper;
    }
    /**
     * With no guard helper the result is 0; otherwise it is the guard's count of single virtual
     * flag channels, e.g. a count of 4 gives 4.
     */
    public int getIndexOfFirstNotDefaultVirtualChannel_Flag () {
        return mGuardHelper == null ? 0 : mGuardHelper.getCountOfSingleVirtualChannels_Flags();
    }






    public abstract PortHelper getPortHelper();

    public abstract EnergyMonitorHelper getEnergyMonitorHelper();

    /**
     * This and the next two getters return null by default, so callers must check for null before
     * use.
     */
    public BarrierHelper getBarrierHelper () {
        return null;
    }

    public RgbDimmerModeHelper getRgbDimmerModeHelper () {
        return null;
    }

    public GatewayHelper getGatewayHelper() {
        return null;
    }

    public abstract boolean isValueOfControllerHasTextTypeForInputByUser(byte paramNumber);


    /**
     * Only numbers that ChannelsHelper.isUiChannelNumber recognises are converted; all other
     * numbers pass through unchanged.
     */
    public int convertChannelNumberFromUiToModel ( int channelNumber) {
        return ChannelsHelper.isUiChannelNumber(channelNumber)? ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) : channelNumber;
    }

    /**
     * Identity by default, so it does not reverse the UI-to-model conversion above; subclasses
     * that need the reverse mapping must override it.
     */
    public int convertChannelNumberFromModelToUi ( int channelNumber) {
        return channelNumber;
    }



    /**
     * Fresh empty collections by default, here and in getAllowableValuesOfController, meaning no
     * allowable values are defined.
     */
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannel(int channelNumber, int controllerMode ) {
        return new LinkedHashMap<>();
    }

    public ArrayList<ChannelAllowableValue> getAllowableValuesOfController(int controllerMode ) {
        return new ArrayList<>();
    }



    ///// scenario

    public abstract LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause( int controllerMode, Collection<ControllersParameter> parameters );

    /**
     * By default the packed value is returned unchanged; mode, channel and action key are ignored.
     */
    public int convertChannelValueFromFromPackedScenarioToUnpacked(int modeKey, int channelNumber, String actionModelKey, int actionPackedValue ) {
        return actionPackedValue;
    }

    /**
     * By default action variants give an empty map, while clause variants below are converted to a
     * string map by Converter.
     */
    public LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi( int controllerMode, int controllerChannelNumber, LinkedHashMap<String, Integer> variantsValues) {
        return new LinkedHashMap<>();
    }

    public LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi( int controllerMode, int controllerChannelNumber, LinkedHashMap<String, Integer> variantsValues) {
        return Converter.convertMapIntegerToMapString( variantsValues );
    }

    /**
     * Ignores smallBytesWord and reads the channel's big word; a channel missing from the array
     * gives ChannelsHelper.VALUE_UNDEFINED through SparseIntArray.get's fallback.
     */
    public int getChannelValueBySmallAndBigWordsIfNecessary(int smallBytesWord, int controllerChannelNumber, SparseIntArray bigByteWordsByNumber) {
        return bigByteWordsByNumber.get(controllerChannelNumber, ChannelsHelper.VALUE_UNDEFINED);
    }

    public boolean isNeedShowChannelNumberForHttp() {
        return false;
    }


    /**
     * Returns the very map it is given, with no channel removed, so changes the caller makes to
     * the result also appear in the argument.
     */
    public LinkedHashMap<Integer, Integer> leftChannelsOfControllerByControllerMode(int mode, LinkedHashMap<Integer, Integer> scannedChannelsValues) {
        return scannedChannelsValues;
    }

    /**
     * Every channel is visible unless a subclass overrides this.
     */
    public boolean isChannelVisible(ArrayList<ControllersParameter> parameters, int channelNumber) {
        return true;
    }

}
