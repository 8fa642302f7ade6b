/*
 * Describes a gateway controller with one output channel (0) and two input channels (1 and 2) to
 * the generic controller code, through a lazily created singleton that overrides the
 * ControllerHelperBase hooks. Channel numbers decide most answers: the static isOutChannel and
 * isInChannel tests route command keys, state keys, channel modes and statistic rows, while many
 * controller-mode, parameter and parameter-mask hooks return empty sets, empty strings, false or
 * Integer.MIN_VALUE. Channel values map to command keys through getCommandKeyByChannelValue, and
 * both statistics builders use that key to look up a command in the supplied commands map and show
 * its alias. Which inputs appear in statistics and scenario clauses depends on the shared
 * GatewayHelper, held with a PortHelper and a StatisticHelper in fields created once with the
 * singleton.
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
 * Each hook answers for the fixed channel layout given by the constants below; controllerMode
 * arguments are accepted, but no method body in this class branches on them.
 */
public class Gateway100Helper extends ControllerHelperBase {
    /**
     * Set on the first getInstance call and then reused, so the helper fields below are built once
     * and shared by every caller.
     */
    private static Gateway100Helper instance = null;
    /**
     * Input channel modes: getInChannelsModes offers both, while getChannelMode reports only
     * MODE_CH_IN_UNLINKED for an input channel.
     */
    public static final byte MODE_CH_IN_UNLINKED = 0;
    public static final byte MODE_CH_IN_LINKED_TO_OUT = 1;
    /**
     * Channel numbering: 0 is the output and 1 and 2 are the inputs, which isOutChannel and
     * isInChannel test for; any other number counts as neither.
     */
    public static final int CH_NUMB_OUT = 0;
    public static final int CH_NUMB_IN1 = 1;
    public static final int CH_NUMB_IN2 = 2;
    /**
     * Derived from the last input number, so it equals 3; it is passed to GatewayHelper and
     * returned by getNumberOfComplexVirtualChannel.
     */
    public static final int CH_NUMB_VIRTUAL = CH_NUMB_IN2 + 1;
    /**
     * Parameter numbers 0 to 4 are non-negative while the name, display mode and speech tag
     * numbers below are negative, so lookups by number through
     * ControllersParametersHelper.getParamByNumber cannot confuse the two groups.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_OUT_DELAY_ON = 1;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 2;
    public static final int PARAM_NUMB_IN_SETTINGS = 3;
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    private static final int PARAM_NUMB_STATISTICS = 4;
    public static final int PARAM_NUMB_IN1_NAME = -2;
    public static final int PARAM_NUMB_IN2_NAME = -3;
    public static final int PARAM_NUMB_DISPLAY_MODE = -4;
    /**
     * Speech tag parameters come in ON/OFF pairs per channel; getSpeechTagsForNewChannelsValues
     * picks OFF for a value of 0 and ON for any other value.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_OFF = -106;
    /**
     * Equals the 1 that the command key mappings below return for OutOn.
     */
    public static final int VALUE_OUT_ON = 1;

    /**
     * GatewayHelper receives the relay mode parameter, both input channel numbers, the virtual
     * channel number and the display mode parameter, with Integer.MIN_VALUE in the other
     * positions. Its isInChannelUsed later decides which inputs appear in statistics and scenario
     * clauses.
     */
    private GatewayHelper mGatewayHelper = new GatewayHelper(Gateway100Helper.PARAM_NUMB_RELAY_MODE_TYPE, Integer.MIN_VALUE,
                                                        Integer.MIN_VALUE, Integer.MIN_VALUE,
                                                        Gateway100Helper.CH_NUMB_IN1, Gateway100Helper.CH_NUMB_IN2,
                                                        Gateway100Helper.CH_NUMB_VIRTUAL, Gateway100Helper.PARAM_NUMB_DISPLAY_MODE,
                                                        Integer.MIN_VALUE, Integer.MIN_VALUE,
                                                        Integer.MIN_VALUE);
    /**
     * getPorts returns a fresh empty list, so this PortHelper is built with no ports; calling it
     * from a field initializer is possible because getPorts reads no instance state that might not
     * be set yet.
     */
    private PortHelper mPortHelper = new PortHelper(Gateway100Helper.this.getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                                                        Integer.MIN_VALUE, 0, 0, 0, 0);
    /**
     * The statistics parameter number is private, so within this class it reaches other code only
     * through this helper.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(Gateway100Helper.PARAM_NUMB_STATISTICS);

    /**
     * Private, so getInstance is the only way to obtain the helper.
     */
    private Gateway100Helper()
    {

    }

    /**
     * Method to receive instance of Singleton.
     *
     * @return singleton instance
     */
    public static synchronized Gateway100Helper getInstance()
    {
        // The check runs inside a synchronized static method, so two threads making the first call
        // together cannot create two instances.
        if(instance == null){
            instance = new Gateway100Helper();
        }
        return instance;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber)
    {
        // Every channel is treated as two-valued, which matches the discrete string conversions
        // used by convertChannelValueFromUiToModel and convertChannelValueFromModelToUi.
        return true;
    }

    @Override
    public ArrayList<ControllerPort> getPorts()
    {
        // A new empty list on each call, so callers cannot share or fill a port list through it.
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper()
    {
        return mPortHelper;
    }

    @Override
    public GatewayHelper getGatewayHelper()
    {
        return mGatewayHelper;
    }

    @Override
    public StatisticHelper getStatisticHelper()
    {
        return mStatisticHelper;
    }

    @Override
    public Set<Byte> getModes()
    {
        return new HashSet<>();
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber)
    {
        // The channels collection is not read; only the number decides, so channel 0 is the output
        // even when channels is empty.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber)
    {
        return isInChannel(channelNumber);
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str()
    {
        return false;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int chNum)
    {
        return false;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber)
    {
        return false;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber)
    {
        return true;
    }

    @Override
    public boolean isChannelsGroupsData()
    {
        return false;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers()
    {
        return new ArrayList<>();
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue)
    {
        // Only negative values are rejected, and only on channels 0, 1 and 2: -1 on channel 1
        // gives false, while 5 on channel 1 or -1 on channel 3 gives true. The stacked case labels
        // share one check, and with no default other numbers skip it.
        switch(channelNumber){
            case Gateway100Helper.CH_NUMB_OUT:
            case Gateway100Helper.CH_NUMB_IN1:
            case Gateway100Helper.CH_NUMB_IN2:
            {
                if(channelValue < 0){
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params)
    {
        // The display mode is stored at the negative parameter number -4, so the result is
        // whatever getParamByNumber finds for that number in params.
        return ControllersParametersHelper.getParamByNumber(Gateway100Helper.PARAM_NUMB_DISPLAY_MODE, params);
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber)
    {
        // True only for channel 0, the same test isOutChannel applies.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber)
    {
        return isOutChannel(channelNumber);
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data)
    {
        // Statistics data needs no conversion here, so the same object is returned unchanged.
        return data;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode)
    {
        return false;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey)
    {
        return false;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber)
    {
        return "";
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey)
    {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey)
    {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey)
    {
        // InValue is the only channel command key accepted; commandKey must not be null because
        // equals is called on it.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber)
    {
        return -128;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString)
    {
        return true;
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion)
    {
        // Lists all three real channels whatever the firmware version;
        // getChannelsNumbersOfStatisticsByControllerMode, by contrast, drops inputs that are not
        // in use.
        ArrayList<Integer> chNumbs = new ArrayList<>();
        chNumbs.add(Gateway100Helper.CH_NUMB_OUT);
        chNumbs.add(Gateway100Helper.CH_NUMB_IN1);
        chNumbs.add(Gateway100Helper.CH_NUMB_IN2);
        return chNumbs;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        // The output is always included first; each input follows only if GatewayHelper reports it
        // in use in params, so with only input 2 in use the result is {0, 2} in that order.
        LinkedHashSet<Integer> chNumbs = new LinkedHashSet<>();
        chNumbs.add(Gateway100Helper.CH_NUMB_OUT);
        if (mGatewayHelper.isInChannelUsed(params, Gateway100Helper.CH_NUMB_IN1)) {
            chNumbs.add(Gateway100Helper.CH_NUMB_IN1);
        }
        if (mGatewayHelper.isInChannelUsed(params, Gateway100Helper.CH_NUMB_IN2)) {
            chNumbs.add(Gateway100Helper.CH_NUMB_IN2);
        }
        return chNumbs;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion)
    {
        // Relay mode parameter 0 is the only parameter tracked in statistics, with or without a
        // controller mode.
        ArrayList<Integer> paramNumbs = new ArrayList<>();
        paramNumbs.add(Gateway100Helper.PARAM_NUMB_RELAY_MODE_TYPE);
        return paramNumbs;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> paramNumbs = new LinkedHashSet<>();
        paramNumbs.add(Gateway100Helper.PARAM_NUMB_RELAY_MODE_TYPE);
        return paramNumbs;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode)
    {
        return true;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller)
    {
        return true;
    }

    @Override
    public int getNumberOfComplexVirtualChannel()
    {
        // Returns 3, the same number handed to GatewayHelper as the virtual channel.
        return Gateway100Helper.CH_NUMB_VIRTUAL;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> collection, int channelType, boolean b)
    {

    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc()
    {
        return HelpInfo.createEmpty();
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandOfChannelKey, int channelNumber)
    {
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller)
    {

    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues)
    {
        // Channel names are not changed from parameter values here, and false is returned.
        return false;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands)
    {
        // Builds statistics rows for non-input channels only. Entries with a null key or value, a
        // channel missing from channels, or a command without an alias are skipped. Row order
        // follows the iteration order of channelsValues.
        ArrayList<StatisticsEntityDataUi> chsInfos = new ArrayList<>();
        for(Integer chNumb : channelsValues.keySet()){
            if(chNumb == null){
                continue;
            }
            // Inputs 1 and 2 are handled by
            // getCommandsOfChannelsOrControllerStateForStatistics_InChannels instead, which takes
            // their values as a SparseIntArray.
            if(Gateway100Helper.isInChannel(chNumb)){
                continue;
            }
            Integer chValue = channelsValues.get(chNumb);
            if(chValue == null){
                continue;
            }
            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);
            if(channel == null){
                continue;
            }

            // The commands map is keyed per channel by createKeyForChannel with the statistics
            // mode, and the command key within that set comes from getCommandKeyByChannelValue:
            // value 1 on channel 0 selects OutOn, value 0 selects OutOff, and a negative value
            // yields an empty key.
            ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode)),
                                                               getCommandKeyByChannelValue(mode, chNumb, chValue, channels));
            String valueStr = command == null ? "" : command.getAlias();
            if(!valueStr.equals("")){
                StatisticsEntityDataUi oneChInfoUi =
                    new StatisticsEntityDataUi(channel.getName(), valueStr, "", chNumb);
                chsInfos.add(oneChInfoUi);
            }
        }
        return chsInfos;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands)
    {
        ArrayList<StatisticsEntityDataUi> chsInfos = new ArrayList<>();
        // SparseIntArray keeps its keys sorted ascending, so rows come out in channel number
        // order, input 1 before input 2.
        for(int i = 0; i < channelsValues.size(); i++){
            int chNumb = channelsValues.keyAt(i);
            if(!isInChannel(chNumb)){
                continue;
            }
            // Looking the value up by key returns the value stored at index i, the same as
            // valueAt(i).
            int chValue = channelsValues.get(chNumb);
            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);
            if(channel == null){
                continue;
            }
            // For inputs, any positive value maps to InActive and zero or a negative value to
            // InInactive, so -3 on input 2 is shown as the inactive command.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode)),
                                                                                      getCommandKeyByChannelValue(mode, chNumb, chValue, channels));
            // Unlike the output variant, a row is added even when no command is found, with an
            // empty value string, so each input in channelsValues that also exists in channels
            // gets a row.
            String valueStr = command == null ? "" : command.getAlias();
            String titleStr = channel.getName();
            StatisticsEntityDataUi oneChInfoUi = new StatisticsEntityDataUi(titleStr, valueStr, "", chNumb);
            chsInfos.add(oneChInfoUi);
        }
        return chsInfos;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks()
    {
        return new LinkedHashSet<>();
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter parameter, String commandKey)
    {
        return "";
    }

    @Override
    public String getParamMea(byte controllerType, int paramNumb)
    {
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue)
    {
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue)
    {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return "";
    }

    @Override
    public String getModeKey(int controllerMode)
    {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey)
    {
        return "";
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode)
    {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey)
    {
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey)
    {
        return "";
    }

    @Override
    public byte getModeCode(int controllerMode)
    {
        return 0;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey)
    {
        return "";
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue)
    {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups)
    {
        return false;
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode)
    {
        // All three real channels are reported as signed; the virtual channel 3 is absent from the
        // map.
        Map<Integer, Boolean> result = new HashMap<>();
        result.put(Gateway100Helper.CH_NUMB_OUT, true);
        result.put(Gateway100Helper.CH_NUMB_IN1, true);
        result.put(Gateway100Helper.CH_NUMB_IN2, true);
        return result;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue)
    {
        // Channel values use the discrete conversion in both directions for every channel number
        // and mode.
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue)
    {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue)
    {
        // Parameter values go through ControllersParametersHelper in both directions with the same
        // second argument 1 for every parameter number.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue)
    {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        // Each conversion returns a new map that copies its argument unchanged; the LinkedHashMap
        // copies keep the argument's iteration order, and changing the returned map leaves the
        // argument untouched.
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        // A HashMap copy, so the result has no guaranteed iteration order.
        return new HashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues)
    {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues)
    {
        return new HashMap<>(paramsValues);
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue)
    {
        // Returns ControllersParametersHelper.VALUE_UNDEFINED, whereas the other unmapped lookups
        // in this class return Integer.MIN_VALUE.
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue)
    {
        return new HashMap<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels()
    {
        // The union of the keys the per-channel methods below return: OutOn for the output, then
        // InActive and InInactive for the inputs.
        LinkedHashSet<String> commandKeys = new LinkedHashSet<>();
        commandKeys.add(ChannelCommandType.OutOn.toString());
        commandKeys.add(ChannelCommandType.InActive.toString());
        commandKeys.add(ChannelCommandType.InInactive.toString());
        return commandKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode)
    {
        // A null channel yields an empty set instead of an exception; channelMode does not change
        // the answer.
        if(selectedChannel == null){
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> commandKeys = new LinkedHashSet<>();
        // Any number other than 1 or 2, including the virtual channel 3, gets the output key
        // OutOn.
        if(isInChannel(selectedChannel.getNumber())){
            commandKeys.add(ChannelCommandType.InActive.toString());
            commandKeys.add(ChannelCommandType.InInactive.toString());
        } else {
            commandKeys.add(ChannelCommandType.OutOn.toString());
        }
        return commandKeys;
    }

    /**
     * Static so that the statistics builders and the key methods share one test; true only for 0.
     */
    public static boolean isOutChannel(int chNum)
    {
        return chNum == Gateway100Helper.CH_NUMB_OUT;
    }

    public static boolean isInChannel(int chNum)
    {
        // True only for 1 and 2; the virtual channel 3 is neither input nor output.
        return chNum == Gateway100Helper.CH_NUMB_IN1
            || chNum == Gateway100Helper.CH_NUMB_IN2;
    }

    /**
     * The only mode getChannelMode reports for inputs, although getInChannelsModes also lists
     * MODE_CH_IN_LINKED_TO_OUT.
     */
    private static byte getModeOfInChannel()
    {
        return Gateway100Helper.MODE_CH_IN_UNLINKED;
    }

    private static byte getModeOfOutChannel()
    {
        // -1 is reported for every non-input channel, and getOutChannelsModes offers no modes for
        // the output.
        return -1;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters()
    {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController()
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerType)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params)
    {
        LinkedHashSet<String> commandKeys = new LinkedHashSet<>();
        // The caller must pass a non-null channel, since its number is read without the null check
        // that getCommandsKeysOfChannel makes.
        if(isInChannel(channel.getNumber())){
            commandKeys.add(ChannelCommandType.InActive.toString());
            commandKeys.add(ChannelCommandType.InInactive.toString());
        } else {
            commandKeys.add(ChannelCommandType.OutOn.toString());
        }
        return commandKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode)
    {
        if(channel == null){
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> commandKeys = new LinkedHashSet<>();
        if(Gateway100Helper.isInChannel(channel.getNumber())){
            commandKeys.add(ChannelCommandType.InActive.toString());
            commandKeys.add(ChannelCommandType.InInactive.toString());
        } else {
            commandKeys.add(ChannelCommandType.OutOn.toString());
        }
        return commandKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode)
    {
        // The parameter mode does not change the answer; it is the same empty set as
        // getCommandsKeysOfParameter.
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel)
    {
        // The output has the single key OutOn, so it is returned; inputs have two keys, InActive
        // and InInactive, and get an empty string. channel must be non-null.
        if(isOutChannel(channel.getNumber())){
            return ChannelCommandType.OutOn.toString();
        }
        return "";
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        // Keys and values of channelsValues must not be null, because both are unboxed. The
        // title of the matching speech tag parameter is used as the tag. For example, {0: 0, 2: 5}
        // looks up OUT_SPEECH_TAG_OFF and then IN2_SPEECH_TAG_ON.
        ArrayList<String> speechTags = new ArrayList<>();
        for(int chNumb : channelsValues.keySet()){
            // A channel number other than 0, 1 or 2 keeps Integer.MIN_VALUE, and a tag is added
            // only when getParamByNumber returns a parameter for that number.
            int metaParamNumb = Integer.MIN_VALUE;
            if(chNumb == Gateway100Helper.CH_NUMB_OUT){
                metaParamNumb = channelsValues.get(chNumb) == 0
                                ? Gateway100Helper.PARAM_NUMB_OUT_SPEECH_TAG_OFF
                                : Gateway100Helper.PARAM_NUMB_OUT_SPEECH_TAG_ON;
            } else if(chNumb == Gateway100Helper.CH_NUMB_IN1){
                metaParamNumb = channelsValues.get(chNumb) == 0
                                ? Gateway100Helper.PARAM_NUMB_IN1_SPEECH_TAG_OFF
                                : Gateway100Helper.PARAM_NUMB_IN1_SPEECH_TAG_ON;
            }
            if(chNumb == Gateway100Helper.CH_NUMB_IN2){
                metaParamNumb = channelsValues.get(chNumb) == 0
                                ? Gateway100Helper.PARAM_NUMB_IN2_SPEECH_TAG_OFF
                                : Gateway100Helper.PARAM_NUMB_IN2_SPEECH_TAG_ON;
            }
            ControllersParameter parameter =
                ControllersParametersHelper.getParamByNumber(metaParamNumb, params);
            if(parameter != null){
                // Tags follow the iteration order of channelsValues, at most one per channel.
                speechTags.add(parameter.getTitle());
            }
        }
        return speechTags;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params,
                                                                         Controller controller)
    {
        // Only channel 0 can qualify; output channels of impulse type go here and the rest go to
        // getKeysOfIndependenceOutTriggerChannels, so each output channel lands in exactly one of
        // the two sets. Keys come from createKeyForChannel with controller and channel and no
        // mode.
        LinkedHashSet<String> keysOfSingleChannels = new LinkedHashSet<>();
        for(Channel channel : channels){
            if(Gateway100Helper.isOutChannel(channel.getNumber())
                && ChannelsHelper.isImpulseByType(channel.getChannelType())){
                keysOfSingleChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return keysOfSingleChannels;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller)
    {
        LinkedHashSet<String> keysOfSingleChannels = new LinkedHashSet<>();
        for(Channel channel : channels){
            // The negated impulse test makes this set the complement of the impulse set among
            // output channels.
            if(Gateway100Helper.isOutChannel(channel.getNumber())
                && !ChannelsHelper.isImpulseByType(channel.getChannelType())){
                keysOfSingleChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return keysOfSingleChannels;
    }

    @Override
    public Map<String, String> getCommandTitles(String chOrParamNumb, String controllerType, ArrayList<String> clauseTypesState, int parameterValue)
    {
        Map<String, String> commandsTitles = new HashMap<>();
        // Commands are fetched from the ChannelCommandsManager singleton by the channel or
        // parameter number string and controller type; the result is keyed by command key, so a
        // later command with the same key replaces an earlier title.
        Collection<ChannelCommand_v2> commands =
            ChannelCommandsManager.getInstance().getCommandsOfChannel(chOrParamNumb, controllerType);
        for(ChannelCommand_v2 command : commands){
            // OutStop and DiscreteInverse always get their type names; every other type takes its
            // title from clauseTypesState.
            if(command.getType() == ChannelCommandType.OutStop){
                commandsTitles.put(command.getKey(), ChannelCommandType.OutStop.getName());
            } else if(command.getType() == ChannelCommandType.DiscreteInverse){
                commandsTitles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else {
                // With fewer than two titles, OutOff and InInactive commands are left out: ["On"]
                // maps OutOn and InActive to "On" and skips the off keys.
                if(clauseTypesState.size() < 2){
                    if(command.getType() == ChannelCommandType.OutOff
                        || command.getType() == ChannelCommandType.InInactive){
                        continue;
                    }
                }
                // With two or more titles, OutOff and InInactive take element 1 and other types
                // element 0, so ["On", "Off"] gives OutOn "On" and OutOff "Off". An empty list
                // throws IndexOutOfBoundsException at get(0), so callers need at least one title
                // whenever such commands exist.
                commandsTitles.put(command.getKey(),
                                   clauseTypesState.size() > 1
                                   && (command.getType() == ChannelCommandType.OutOff
                                       || command.getType() == ChannelCommandType.InInactive)
                                   ? clauseTypesState.get(1) : clauseTypesState.get(0));
            }
        }
        return commandsTitles;
    }

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels)
    {
        Set<Integer> chsNumbers = new LinkedHashSet<>();
        // The control channel set is always {0}, whatever channels holds.
        chsNumbers.add(Gateway100Helper.CH_NUMB_OUT);
        return chsNumbers;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode)
    {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode)
    {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params)
    {
        // Same rule as the statistics channel set: the output first, then each input that
        // GatewayHelper reports in use.
        LinkedHashSet<Integer> chNumbs = new LinkedHashSet<>();
        chNumbs.add(Gateway100Helper.CH_NUMB_OUT);
        if (mGatewayHelper.isInChannelUsed(params, Gateway100Helper.CH_NUMB_IN1)) {
            chNumbs.add(Gateway100Helper.CH_NUMB_IN1);
        }
        if (mGatewayHelper.isInChannelUsed(params, Gateway100Helper.CH_NUMB_IN2)) {
            chNumbs.add(Gateway100Helper.CH_NUMB_IN2);
        }
        return chNumbs;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        // Always {0}, whatever mode, channels or params are passed.
        result.add(Gateway100Helper.CH_NUMB_OUT);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        // The channel mode does not change the answer; this delegates to
        // getStatesKeysOfChannelByControllerMode.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<String> stateKeys = new LinkedHashSet<>();
        // Output 0 gets the OutOn state, inputs get InActive and InInactive, and any other number,
        // including 3, gets an empty set.
        if(channelNumber == Gateway100Helper.CH_NUMB_OUT){
            stateKeys.add(ChannelState.OutOn.getKey());
        } else if (isInChannel(channelNumber)) {
            stateKeys.add(ChannelState.InActive.toString());
            stateKeys.add(ChannelState.InInactive.toString());
        }
        return stateKeys;
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes()
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber)
    {
        // The output has an empty mode set, inputs have MODE_CH_IN_UNLINKED then
        // MODE_CH_IN_LINKED_TO_OUT, and other numbers an empty set.
        if(isOutChannel(channelNumber)){
            return getOutChannelsModes();
        } else if(isInChannel(channelNumber)){
            return getInChannelsModes();
        }
        return new LinkedHashSet<>();
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param)
    {
        return -1;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel)
    {
        // Inputs report MODE_CH_IN_UNLINKED and every other channel -1; controller is not read,
        // and channel must be non-null.
        return isInChannel(channel.getNumber()) ? getModeOfInChannel() : getModeOfOutChannel();
    }

    public static LinkedHashSet<Byte> getOutChannelsModes()
    {
        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getInChannelsModes()
    {
        // A fresh set on each call, so callers may change it without affecting later calls.
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_IN_UNLINKED);
        modes.add(MODE_CH_IN_LINKED_TO_OUT);
        return modes;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        // OutSetValue keeps channelValue, OutOn gives 1, OutOff and OutStop give 0, and any other
        // key, such as InActive, gives Integer.MIN_VALUE. commandKey must not be null.
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return channelValue;
        } else if(commandKey.equals(ChannelCommandType.OutOn.toString())){
            return 1;
        } else if(commandKey.equals(ChannelCommandType.OutOff.toString())){
            return 0;
        } else if(commandKey.equals(ChannelCommandType.OutStop.toString())){
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        // Same mapping as getChannelValueByCommandKeyAndControllerValue, except that OutSetValue
        // passes channelValue through.
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return channelValue;
        } else if(commandKey.equals(ChannelCommandType.OutOn.toString())){
            return 1;
        } else if(commandKey.equals(ChannelCommandType.OutOff.toString())){
            return 0;
        } else if(commandKey.equals(ChannelCommandType.OutStop.toString())){
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels)
    {
        // channels is passed on, but those overloads decide by number alone. For the output, 0
        // gives OutOff and a positive value OutOn, while a negative value falls through to an
        // empty string.
        if(isOutChannel(channels, channelNumber)){
            if(channelValue == 0){
                return ChannelCommandType.OutOff.toString();
            } else if(channelValue > 0){
                return ChannelCommandType.OutOn.toString();
            }
        } else if(isInChannel(channels, channelNumber)){
            // Inputs have no empty case: 3 gives InActive, while 0 or -2 give InInactive. Any
            // other channel number returns an empty string.
            return channelValue > 0 ? ChannelCommandType.InActive.toString() : ChannelCommandType.InInactive.toString();
        }
        return "";
    }

}
