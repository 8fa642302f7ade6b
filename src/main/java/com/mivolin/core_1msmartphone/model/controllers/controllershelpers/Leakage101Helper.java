/*
 * Describes one controller type with three real channels: out channel 0, leakage input 1 and
 * temperature input 2, plus virtual channel 3. Channel values are mapped to command keys, state
 * keys and UI text, and rows are built for the statistics screens of out and in channels.
 * Parameter 0 is a mask whose two exact values map to the auto and manual commands. Many overrides
 * return an empty collection, "", false, -1 or Integer.MIN_VALUE for features this controller
 * lacks. One shared instance, reached through getInstance, holds the port and statistics helpers
 * built when the fields are initialised.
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
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.HexHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Leakage101Helper extends ControllerHelperBase {

    /**
     * Passed only to the StatisticHelper built below.
     */
    private final static int PARAM_NUMB_STATISTICS = 2;
    /**
     * Parameter 0 is the only number listed for statistics and the only control mask parameter,
     * and it takes the MASK_MODE_AUTO and MASK_MODE_MANUAL values.
     */
    public final static int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 1;
    public static final int PARAM_NUMB_OUT_NAME = -1;
    public static final int PARAM_NUMB_LEAKAGE_NAME = -2;
    public static final int PARAM_NUMB_TEMP_NAME = -3;
    /**
     * getSpeechTagsForNewChannelsValues looks up parameters with the numbers -101 and -102 and
     * uses their titles as speech tags for out channel 0 turning on or off.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_LEAKAGE_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_LEAKAGE_SPEECH_TAG_OFF = -104;

    /**
     * isOutChannel accepts only 0 and isInChannel only 1 and 2, so channel 3 is neither in nor
     * out. Some methods below test the literals 0, 1 and 2 rather than these constants, so
     * renumbering a channel means changing those too.
     */
    public static final int CH_NUMB_OUT=0;
    public static final int CH_NUMB_LEAKAGE=1;
    public static final int CH_TEMP_DS=2;
    public static final int CH_NUMB_VIRTUAL=3;

    /**
     * getModes reports both controller modes as bytes; no other method here branches on them.
     */
    private static final int MODE_AUTO=1;
    private static final int MODE_MANUAL= 0;
    /**
     * Both channel modes are 0, so getChannelMode and getAllChannelModes give the same code for in
     * and out channels.
     */
    private static final byte MODE_CH_IN = 0;
    private static final byte MODE_CH_OUT = 0;

    /**
     * getTitleOfOutChannelState names only these two exact values, and the speech tags treat every
     * value other than VALUE_CLOSE as on.
     */
    private static final int VALUE_OPEN =1;
    private static final int VALUE_CLOSE =0;

    /**
     * Bit 15 set to 0 means auto handling, bit 15 set to 1 means manual handling, as read by
     * isAutoHandlingFlag.
     */
    public static final int BIT_NUMBER_OF_AUTO_HANDLING=15;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE=1;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE=0;

    /**
     * AUTO is 32767 (0x7FFF, bits 0 to 14 set, bit 15 clear). MANUAL is binary 1 followed by
     * fifteen zeros, 32768 (0x8000, only bit 15 set). Bit 15 therefore matches the auto-handling
     * bit rule above. Both are compared for exact equality in getCommandKeyByParamMaskValue.
     */
    private static final int MASK_MODE_AUTO=Short.MAX_VALUE;
    private static final int MASK_MODE_MANUAL=Integer.parseInt("1000000000000000", 2);

    /**
     * Lazily created by getInstance and shared by every caller afterwards.
     */
    private static Leakage101Helper instance;

    /**
     * Built while the fields are initialised, from getPorts(), which returns a new empty list, so
     * this helper never receives any ports.
     */
    private PortHelper mPortHelper= new PortHelper(
            getPorts(),
            Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE,
            0,
            0,
            0,
            0
    );

    /**
     * Returned as is by getStatisticHelper; built once per singleton.
     */
    private StatisticHelper mStatisticHelper=new StatisticHelper(PARAM_NUMB_STATISTICS);

    /**
     * Private, so the only way to obtain an instance is getInstance.
     */
    private Leakage101Helper(){

    }

    /**
     * Synchronized so that concurrent first calls create exactly one instance; every later call
     * returns that same object.
     */
    public static synchronized Leakage101Helper getInstance(){
        if (instance==null){
            instance=new Leakage101Helper();
        }
        return instance;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }



    /**
     * Parameter 0 is the only statistics parameter, whatever the firmware version.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result=new ArrayList<>();
        result.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return result;
    }

    /**
     * Ignores the mode, firmware and parameters and always gives the single parameter 0.
     */
    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result=new LinkedHashSet<>();
        result.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return result;
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    /**
     * A HashSet, so iteration order of the two modes 0 and 1 is not fixed.
     */
    @Override
    public Set<Byte> getModes() {
        Set<Byte> result=new HashSet<>();
        result.add((byte) MODE_MANUAL);
        result.add((byte) MODE_AUTO);
        return result;
    }


    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    /**
     * Only the InValue command, which getCommandsKeysOfChannel hands to temperature channel 2,
     * takes a value typed by the user. Controller and parameter commands never do (the methods
     * around this one return false).
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }


    /**
     * Any value is accepted for every channel in every mode, in both the int and the String form.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }


    /**
     * Mode and channels are ignored; the key depends only on the number and value. Out channel 0
     * yields OutOpen for any value above zero and OutClose otherwise: 5 gives OutOpen, while 0 and
     * -1 give OutClose. Leakage channel 1 yields InInactive only for exactly 0, so -1 gives
     * InActive. Temperature channel 2 always yields InValue. Any other number, including virtual
     * 3, yields "". The out-channel statistics rows use this to find their command.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        if (isOutChannel(channelNumber)){
            return channelValue>0?ChannelCommandType.OutOpen.toString():ChannelCommandType.OutClose.toString();
        }else if (channelNumber==CH_NUMB_LEAKAGE){
            return channelValue==0?ChannelCommandType.InInactive.toString():ChannelCommandType.InActive.toString();
        }else if (channelNumber== CH_TEMP_DS){
            return ChannelCommandType.InValue.toString();
        }else {
            return "";
        }
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    /**
     * The controller has no commands of its own, so the three controller-level key queries return
     * fresh empty sets.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {
        return new LinkedHashSet<>();

    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    /**
     * The union, in insertion order, of the keys that getCommandsKeysOfChannel hands out per
     * channel.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.OutOpen.toString());
        result.add(ChannelCommandType.OutClose.toString());
        result.add(ChannelCommandType.InActive.toString());
        result.add(ChannelCommandType.InInactive.toString());
        result.add(ChannelCommandType.InValue.toString());
        return result;
    }

    /**
     * The channel mode plays no part; the result is the same as for getCommandsKeysOfChannel.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    /**
     * A null channel, virtual channel 3 and any unknown number all give an empty set. Out channel
     * 0 lists OutOpen before OutClose, and leakage lists InActive before InInactive.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_LEAKAGE) {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        } else if (channel.getNumber() == CH_TEMP_DS) {
            result.add(ChannelCommandType.InValue.toString());
        } else if (channel.getNumber() == CH_NUMB_OUT) {
            result.add(ChannelCommandType.OutOpen.toString());
            result.add(ChannelCommandType.OutClose.toString());
        }
        return result;
    }

    /**
     * Channel names are never derived from parameters; the channels are left untouched and false
     * is returned.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }


    /**
     * The model uses the same values as the UI, so entries are copied unchanged into a new
     * LinkedHashMap in the source's iteration order. Null keys are dropped, while null values are
     * kept.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();
        for (Integer chNumb: channelsValues.keySet()){
            if (chNumb==null){
                continue;
            }
            Integer channelValue=channelsValues.get(chNumb);
            result.put(chNumb, channelValue);
        }
        return result;
    }

    /**
     * A new HashMap copy with the same entries, so the caller's map and the result are not the
     * same object.
     */
    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    /**
     * The same copy as convertChannelsValuesFromUiForModel: null keys are skipped and values pass
     * through unchanged.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> result=new LinkedHashMap<>();
        for (Integer chNumb: channelsValues.keySet()){
            if (chNumb==null){
                continue;
            }
            Integer channelValue=channelsValues.get(chNumb);
            result.put(chNumb, channelValue);
        }
        return result;
    }

    /**
     * A new LinkedHashMap copy; parameter values need no conversion for display.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    /**
     * Received values need no decoding here, so they take the same copying path as values shown to
     * the UI.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesFromModelForUi(controllerMode, channelsValues);
    }

    /**
     * Values are sent as stored, copied into a new LinkedHashMap with null keys skipped.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();
        for (Integer chNumb: channelsValues.keySet()){
            if (chNumb==null){
                continue;
            }
            Integer channelValue=channelsValues.get(chNumb);
            result.put(chNumb, channelValue);
        }
        return result;
    }

    /**
     * No controller command sets channel values, so the result is always a fresh empty map.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    /**
     * The mode is dropped; the private overload chooses the format from the channel number alone.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return convertChannelValueFromModelToUi(channelNumber, channelValue);
    }


    /**
     * Only out channel 0 is a control channel, whatever the channels passed in.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> result=new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);
        return result;
    }

    /**
     * Scenario clauses can test the three real channels 0, 1 and 2, but not virtual channel 3.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_LEAKAGE);
        result.add(CH_TEMP_DS);
        return result;
    }

    /**
     * Out channel 0 is the only out channel in every mode.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result=new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);
        return result;
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        return new LinkedHashMap<>();
    }

    /**
     * All three real channels are marked signed. Channel 3 has no entry, so looking it up in this
     * map gives null.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> result= new HashMap<>();
        result.put(CH_NUMB_OUT, true);
        result.put(CH_NUMB_LEAKAGE, true);
        result.put(CH_TEMP_DS, true);
        return result;
    }

    /**
     * Only the three out commands give a value. OutSetValue passes channelValue through, OutOpen
     * gives 1 and OutClose gives 0, matching VALUE_OPEN and VALUE_CLOSE. Any other key gives
     * Integer.MIN_VALUE. Mode and channel number are ignored, and commandKey must not be null
     * because equals is called on it.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return channelValue;
        }else if (commandKey.equals(ChannelCommandType.OutOpen.toString())){
            return 1;
        }else if (commandKey.equals(ChannelCommandType.OutClose.toString())){
            return 0;
        }else {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Same mapping as getChannelValueByCommandKeyAndControllerValue: OutSetValue keeps the value,
     * OutOpen gives 1, OutClose gives 0, and any other key gives Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return channelValue;
        }else if (commandKey.equals(ChannelCommandType.OutOpen.toString())){
            return 1;
        }else if (commandKey.equals(ChannelCommandType.OutClose.toString())){
            return 0;
        }else {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Only out channel 0 is counted as having a daily average value.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * Discrete channels 0 and 1 are not smooth. Temperature channel 2, and any other number such
     * as virtual 3, counts as changing smoothly.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber) {
        return channelNumber!=CH_NUMB_OUT&&channelNumber!=CH_NUMB_LEAKAGE;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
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
     * Every channel counts as independent in every mode.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    /**
     * Every parameter is formatted with the same fixed second argument 1 to
     * ControllersParametersHelper, whatever its number or the mode.
     */
    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    /**
     * The reverse of convertParamValueFromModelToUi, parsed with the same argument 1 for every
     * parameter.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    /**
     * This controller has no ports; this is also the list handed to mPortHelper when the fields
     * are initialised.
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
     * Each command of the given mode key gets a title. When more than one title is supplied,
     * closing commands (OutClose, InInactive) take titles[1] and all others take titles[0]. With
     * ["Open","Close"], OutClose gets "Close" and OutOpen gets "Open"; with ["X"] every command
     * gets "X". An empty list throws IndexOutOfBoundsException as soon as any command is returned.
     * A repeated command key keeps the title of its last occurrence.
     */
    @Override
    public Map<String, String> getCommandTitles(String modeKey, String additionalInfoForControllerByModeKey, ArrayList<String> titles, int controllerType) {
        Map<String, String> res = new HashMap<>();
        for (ChannelCommand_v2 command_v2: ChannelCommandsManager.getInstance().getCommandsOfChannel(modeKey, additionalInfoForControllerByModeKey)) {
            boolean specialCase = titles.size() > 1 && (command_v2.getType() == ChannelCommandType.OutClose || command_v2.getType() == ChannelCommandType.InInactive);
            res.put(command_v2.getKey(), titles.get(specialCase ? 1 : 0));
        }
        return res;
    }

    /**
     * Gives the same keys as getCommandsKeysOfChannel for channels 0, 1 and 2, but channel must
     * not be null here because getNumber is called without a check. Out channel 0 is tested by the
     * literal 0.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (channel.getNumber()==0){
            result.add(ChannelCommandType.OutOpen.toString());
            result.add(ChannelCommandType.OutClose.toString());
        } else if (channel.getNumber() == CH_TEMP_DS){
            result.add(ChannelCommandType.InValue.toString());
        } else if (channel.getNumber() == CH_NUMB_LEAKAGE) {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }
        return result;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    /**
     * No mode keys exist for this controller, so every mode maps to "" and to mode code 0.
     */
    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public byte getModeCode(int controllerMode) {
        return 0;
    }

    /**
     * The channel types and groups of this controller are never adjusted from parameters, so these
     * two methods do nothing.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {

    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int controllersType, boolean needSetCommandsOfTypes) {

    }

    /**
     * There are no channel groups to verify, so false is always reported.
     */
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    /**
     * Statistics cover the three real channels, in the order 0, 1, 2, for any firmware version.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result=new ArrayList<>();
        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_LEAKAGE);
        result.add(CH_TEMP_DS);
        return result;
    }

    /**
     * The mode, firmware and parameters are ignored; the list is the same as
     * getChannelsNumbersOfStatistics.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result=new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_LEAKAGE);
        result.add(CH_TEMP_DS);
        return result;
    }

    /**
     * Builds one row per out-side channel value: the channel name and the alias of the command
     * that its value maps to. Entries are skipped when the key or value is null, when the number
     * is an input channel (1 or 2), or when channels holds no channel with that number. Virtual
     * channel 3 is not an input, so it gets a row if its channel exists.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> result=new ArrayList<>();
        for (Integer channelNumb : channelsValues.keySet()) {
            if (channelNumb == null || isInChannel(channelNumb)) {
                continue;
            }
            Integer channelValue = channelsValues.get(channelNumb);
            if (channelValue == null) {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumb);
            if (channel == null) {
                continue;
            }

            // Commands are looked up by the channel key built for this controller mode, so
            // commands must be keyed the same way.
            String channelKeyByChannelMode = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            String countdownTimer = "";
            // A value that ChannelsHelper recognises as a countdown timer adds its UI text in
            // parentheses after the command title.
            if (ChannelsHelper.isChannelValueCountdownTimer(channelValue)) {
                countdownTimer = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")";
            }
            // The command key comes from getCommandKeyByChannelValue, with the byte mode widened
            // to int. On channel 0, value 1 gives OutOpen, and that command is looked up among the
            // commands stored under the channel's mode-specific key.
            ChannelCommand_v2 commandOfChannel = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(channelKeyByChannelMode), getCommandKeyByChannelValue(mode, channelNumb, channelValue, channels));

            // If no command is found, the title holds only the countdown suffix, or is empty when
            // there is none.
            String commandTitle = "";
            if (commandOfChannel != null) {
                commandTitle = commandOfChannel.getAlias();
            }

            commandTitle += countdownTimer;

            StatisticsEntityDataUi statEntity;
            statEntity = new StatisticsEntityDataUi(
                    channel.getName(), commandTitle, "", channelNumb);

            result.add(statEntity);
        }
        return result;
    }

    /**
     * Builds one row per input channel value, with the value as text and its unit. SparseIntArray
     * keeps keys sorted, so rows come out in ascending channel order, and any out or virtual
     * number is skipped.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> result=new ArrayList<>();
        for (int i = 0; i < channelsValues.size(); i++) {
            int chNumb = channelsValues.keyAt(i);
            if (!isInChannel(chNumb)) {
                continue;
            }
            // Leakage channel 1 becomes the leakage or no-leakage string, and temperature channel
            // 2 becomes ModeSensorHelper's temperature text.
            String commandTitle=convertChannelValueFromModelToUi(chNumb, channelsValues.get(chNumb));

            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);
            String sensorName;
            // When the channel is missing from channels, the row is named with the localized
            // channel word and the number, for example "<channel> 2".
            if(channel==null) {
                sensorName = AppCore.getContext().getString(R.string.controllers_channel) + " " + chNumb;
            } else {
                sensorName = channel.getName();
            }

            String mea = getMeaByChannelNumber(chNumb);
            StatisticsEntityDataUi statEntity = new StatisticsEntityDataUi(
                    sensorName, commandTitle, mea, chNumb);

            result.add(statEntity);
        }

        return result;
    }

    /**
     * Only temperature channel 2 has a unit, the localized temperature string; every other channel
     * gets "".
     */
    private String getMeaByChannelNumber(int chNumb) {
        String mea;
        switch (chNumb){
            case CH_TEMP_DS:{
                mea=AppCore.getContext().getString(R.string.mea_temperature);
                break;
            }
            default: {
                mea="";
            }
        }
        return mea;
    }

    /**
     * Statistics values need no conversion for this controller, so the same object is returned.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    /**
     * The channel collection is ignored; in/out is decided purely by number through the static
     * checks below.
     */
    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    /**
     * True only for 1 and 2, so channel 0 and virtual channel 3 are not inputs.
     */
    public static boolean isInChannel(int chNumb){
        return chNumb== CH_TEMP_DS|| chNumb==CH_NUMB_LEAKAGE;
    }

    /**
     * True only for 0; virtual channel 3 is not counted as an out channel.
     */
    public static boolean isOutChannel(int chNumb){
        return chNumb==CH_NUMB_OUT;
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    /**
     * Collections.singleton gives an immutable set, so callers must not add to it. Parameter 0 is
     * the only mask parameter in every mode.
     */
    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return Collections.singleton(PARAM_NUMB_RELAY_MODE_TYPE);
    }

    /**
     * Only parameter 0 is accepted; any other number gives Integer.MIN_VALUE. SetParamAuto gives
     * 32767 and SetParamManual gives 32768. Any other key gives Integer.MIN_VALUE, and
     * commandValue is not used.
     */
    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)){
            return Integer.MIN_VALUE;
        }

        if (commandKey.equals(ChannelCommandType.SetParamAuto.toString())){
            return MASK_MODE_AUTO;
        } else if (commandKey.equals(ChannelCommandType.SetParamManual.toString())){
            return MASK_MODE_MANUAL;
        }else {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * The inverse of getParamMaskValueByCommandKey. On parameter 0, 32767 gives SetParamAuto and
     * 32768 gives SetParamManual, so each command survives a round trip. Matching is exact, so a
     * value such as 32769 gives "", as does any other parameter number.
     */
    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)){
            return "";
        }

        if (paramValue == MASK_MODE_AUTO){
            return ChannelCommandType.SetParamAuto.toString();
        } else if (paramValue == MASK_MODE_MANUAL){
            return ChannelCommandType.SetParamManual.toString();
        }else {
            return "";
        }
    }

    /**
     * Mask values have no text form: display gives "" and parsing gives Integer.MIN_VALUE.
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
     * The controller value never sets a parameter, so the result is always
     * ControllersParametersHelper.VALUE_UNDEFINED.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Byte.MIN_VALUE for every channel, in line with the empty map from
     * getSensorsIndexesByChannelsNumbers.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return -128;
    }

    /**
     * No command has a significant channel, so the number is -1 and the value is Integer.MIN_VALUE
     * for every key.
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
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter parameter, String commandKey) {
        return "";
    }

    /**
     * True when HexHelper reports bit 15 as 0. That is the bit MASK_MODE_AUTO leaves clear and
     * MASK_MODE_MANUAL sets.
     */
    public static boolean isAutoHandlingFlag(byte modeFlags) {
        return HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, modeFlags) == BIT_VALUE_OF_AUTO_HANDLING_TRUE;
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    /**
     * States are chosen by the literal channel numbers 0, 1 and 2, matching CH_NUMB_OUT,
     * CH_NUMB_LEAKAGE and CH_TEMP_DS. Channel 3 and unknown numbers get an empty set. Mode,
     * channels and params are ignored.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        switch (channelNumber) {
            case 0: {
                result.add(ChannelState.OutOpen.getKey());
                result.add(ChannelState.OutClose.getKey());
                break;
            }
            case 1:{
                result.add(ChannelState.InActive.getKey());
                result.add(ChannelState.InInactive.getKey());
                break;
            }
            case 2:{
                result.add(ChannelState.InValue.getKey());
                break;
            }
        }


        return result;
    }

    /**
     * No controller-level states exist, so these lookups give "" or empty sets.
     */
    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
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

    /**
     * The channel mode plays no part; the states are those of
     * getStatesKeysOfChannelByControllerMode.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public String getParamMea(byte paramMode, int paramNumber) {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Returns true for every channel number and every mode.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    /**
     * Channel values are never summed, so the sum is always Integer.MIN_VALUE.
     */
    @Override
    public boolean needSumChannelValue(int controllerMode, String controllerCommandKey, int chNumb) {
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Only out channel 0 yields a tag. A non-null value other than 0 selects parameter -101, and a
     * null value or 0 selects -102; for example {0:1} gives the title of parameter -101. Other
     * channels look up Integer.MIN_VALUE, so they add a title only if params holds a parameter
     * with that number. Keys must not be null, because the comparison with CH_NUMB_OUT unboxes
     * them.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(final LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> result = new ArrayList<>();

        for (Integer chNumb: channelsValues.keySet()) {
            int paramNumb;
            if (chNumb==CH_NUMB_OUT){
                paramNumb=channelsValues.get(chNumb)!=null&&channelsValues.get(chNumb)!=VALUE_CLOSE? PARAM_NUMB_OUT_SPEECH_TAG_ON : PARAM_NUMB_OUT_SPEECH_TAG_OFF;
            }else{
                paramNumb=Integer.MIN_VALUE;
            }
            ControllersParameter param=ControllersParametersHelper.getParamByNumber(paramNumb, params);
            if (param!=null){
                result.add(param.getTitle());
            }
        }
        return result;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        return new LinkedHashSet<>();
    }

    /**
     * Collects the keys of every channel in channels whose number is 0, in the collection's order.
     * The keys are built without a mode, unlike the statistics lookup, which passes the mode.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber())){
                result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return result;
    }

    /**
     * Only a channel that isVirtualChannel accepts has a single command: value 0 gives OutOff and
     * any other value gives OutOn. Every other channel gives "". channel must not be null.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        if (isVirtualChannel(channel.getNumber())) {
            if (ChannelsHelper.getChannelValueAsInteger(channel) == 0) {
                return ChannelCommandType.OutOff.toString();
            }
            return ChannelCommandType.OutOn.toString();
        }
        return  "";
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    /**
     * Temperature channel 2 is parsed by ModeSensorHelper. Every other number, including out 0 and
     * leakage 1, goes through the discrete-channel parser. The mode is ignored.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        int result;
        switch (channelNumber)
        {
            case CH_TEMP_DS:
                result = ModeSensorHelper.convertTemperatureForModel(channelValue);
                break;
            default:
                result = ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
                break;
        }
        return result;
    }

    /**
     * Out channel 0 shows the command name for its state, temperature channel 2 shows
     * ModeSensorHelper's text, and leakage channel 1 shows the leakage state text. Any other
     * number gives "".
     */
    private String convertChannelValueFromModelToUi(int chNumb, int chValue) {
        String result;
        switch (chNumb)
        {
            case CH_NUMB_OUT:
                result = getTitleOfOutChannelState(chValue);
                break;
            case CH_TEMP_DS:
                result = ModeSensorHelper.convertTemperatureForUi(chValue);
                break;
            case CH_NUMB_LEAKAGE:
                result = getTitleOfInChannelState(chValue);
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Only exactly 0 and 1 map to OutClose and OutOpen. Other values use the empty key, and "" is
     * returned when getTypeByKey finds no type. Value 5 gets OutOpen from
     * getCommandKeyByChannelValue but is not named OutOpen on this path.
     */
    private String getTitleOfOutChannelState(int chValue) {
        String commandKey;
        if (chValue == VALUE_CLOSE) {
            commandKey = ChannelCommandType.OutClose.toString();
        } else if (chValue == VALUE_OPEN) {
            commandKey = ChannelCommandType.OutOpen.toString();
        } else {
            commandKey = "";
        }
        ChannelCommandType commandType = ChannelCommandType.getTypeByKey(commandKey);
        return commandType != null ? commandType.getName() : "";
    }

    /**
     * Any value above zero reads as leakage (3 gives the leakage string). Zero and negative values
     * read as no leakage.
     */
    private String getTitleOfInChannelState(int chValue) {
        if (chValue > 0) {
            return AppCore.getContext().getResources().getString(R.string.state_leakage);
        }
        return AppCore.getContext().getResources().getString(R.string.state_no_leakage);
    }

    /**
     * Out channel 0 and inputs 1 and 2 each get their one-mode set; any other number, including 3,
     * gets an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        }else if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        }
        return new LinkedHashSet<>();
    }

    /**
     * A fresh set on every call, so callers may change it without affecting later results.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes(){
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_CH_OUT);
        return result;
    }

    public static LinkedHashSet<Byte> getInChannelsModes(){
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_CH_IN);
        return result;
    }

    private byte getModeOfOutChannel(){
        return MODE_CH_OUT;
    }
    private byte getModeOfInChannel(){
        return MODE_CH_IN;
    }

    /**
     * Every branch yields 0 because MODE_CH_IN and MODE_CH_OUT are both 0. channel must not be
     * null because getNumber is called on it.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        byte result;
        if (isInChannel(channel.getNumber())) {
            result = getModeOfInChannel();
        } else if (isOutChannel(channel.getNumber()))
        {
            result = getModeOfOutChannel();
        }else {
            result = MODE_CH_OUT;
        }
        return result;
    }

    /**
     * Parameters have no modes: the mode set is empty and getParamMode gives -1.
     */
    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    /**
     * No command sets a parameter value, so the result is always Integer.MIN_VALUE.
     */
    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }
}
