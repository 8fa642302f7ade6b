/*
 * Describes one controller type to the rest of the app through a lazily created singleton that
 * answers the ControllerHelperBase queries from fixed tables. The tables cover six output channels
 * (0–5), four input channels (6–9), a virtual channel number 10 and a single mask parameter 0.
 * Channel sets, command keys and state keys all come from this numbering, and the static
 * isOutChannel(int) is the shared test behind the command, state, statistics and impulse/trigger
 * methods. The mask parameter maps between the model values 0x7FFF and 0x8000, the
 * SetParamAuto/SetParamManual command keys and their UI names, and each of those methods first
 * checks the number against getControlParametersMaskNumbers. Many other queries return empty
 * collections, empty strings, fixed booleans or Integer.MIN_VALUE, and the value-map converters
 * return copies of their input.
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

/**
 * Apart from mStatisticHelper the class holds no fields, so every answer below depends only on its
 * arguments and the constants declared here.
 */
public class AC100Helper  extends ControllerHelperBase  {
    private static final String TAG = "1m_cAC100Helper";
    private static final String TAG_LOG = "cAC100Helper ";

    /**
     * Created on the first getInstance call and kept for the rest of the process; the constructor
     * is private, so getInstance is the only place an instance is built.
     */
    private static AC100Helper instance;

    private AC100Helper() {
    }

    /**
     * synchronized so that two threads calling at the same moment cannot both see null and each
     * build their own instance.
     */
    public static synchronized AC100Helper getInstance() {
        if (instance == null)
            instance = new AC100Helper();
        return instance;
    }

    /**
     * Bit index that isAutoHandlingFlag reads from the flags byte; a bit value of 0 means
     * automatic handling and 1 means manual, and getTitleOfAutoOrManualMode turns that into the
     * localized auto or manual title.
     */
    public static final int BIT_NUMBER_OF_AUTO_HANDLING = 15;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE = 0;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE = 1;

    /**
     * Returns true only when HexHelper.getBit reports exactly 0 for bit 15; any other result, 1
     * included, is treated as manual.
     */
    public static boolean isAutoHandlingFlag(byte flagsByte) {
        int bit = HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, flagsByte);
        boolean isAutoHandling = bit == BIT_VALUE_OF_AUTO_HANDLING_TRUE;
        return isAutoHandling;
    }

    // Out channels
    public static final int CH_NUMB_POWER   = 0;
    /**
     * Channel 1 is the only channel given value parsing, formatting, validation, a signedness
     * entry, a command key by value and a place in the statistics channel lists.
     */
    public static final int CH_NUMB_MODE    = 1;
    public static final int CH_NUMB_TEMP    = 2;
    public static final int CH_NUMB_FAN     = 3;
    public static final int CH_NUMB_VANE    = 4;
    public static final int CH_NUMB_WIDEVANE= 5;

    // In channels (start from index 6)
    public static final int CH_NUMB_ROOMTEMP= 6;
    public static final int CH_NUMB_STATUS  = 7;
    public static final int CH_NUMB_COMPFREQ= 8;
    /**
     * Channels 6–9 are inputs: isOutChannel returns false for them and they get the InValue
     * command and state instead of OutSetValue; 9 is also the last number listed for scenario
     * clauses.
     */
    public static final int CH_NUMB_ERRORCODE= 9;

    // Virtual channel
    public static final int CH_NUMB_VIRTUAL = 10;

    /**
     * The byte 0 here is the only mode that getModesOfParamComfort reports.
     */
    public static final byte MODE_PARAM_VALUE = (byte)0;
    /**
     * Declared as int although written with a byte cast; its value 0 is the only mask parameter
     * number, returned by getControlParametersMaskNumbers and listed as the statistics parameter.
     */
    public static final int  PARAM_NUMB_RELAY_MODE_TYPE     = (byte)0;
    private static final int PARAM_NUMB_STATISTICS = 1;
    /**
     * Built once with the instance and returned by getStatisticHelper; because only one instance
     * exists, every caller gets this same object.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(1);

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }


    /**
     * Example: 3 gives true and 7 gives false; the virtual channel 10, negative numbers and
     * anything above 9 match no case and keep the initial false.
     */
    public static boolean isOutChannel(int chNumb) {
        boolean isOutChannel = false;
        switch (chNumb) {
            case CH_NUMB_POWER:
            case CH_NUMB_MODE:
            case CH_NUMB_TEMP:
            case CH_NUMB_FAN:
            case CH_NUMB_VANE:
            case CH_NUMB_WIDEVANE:

                isOutChannel = true;
                break;
            case CH_NUMB_ROOMTEMP:
            case CH_NUMB_STATUS:
            case CH_NUMB_COMPFREQ:
            case CH_NUMB_ERRORCODE:

                isOutChannel = false;
                break;
        }
        return isOutChannel;
    }

    /**
     * 0x7FFF (32767) is the model value for auto control and 0x8000 (32768) for manual; the mask
     * conversion methods below map these two exact values and no others.
     */
    private static final int MASK_MODE_AUTO = 0b0111_1111_1111_1111; // 7FFF
    private static final int MASK_MODE_MANUAL = 0b1000_0000_0000_0000; // 8000

    ////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return Byte.MIN_VALUE;
    }

    @Override
    public Map<String, String> getCommandTitles(String commandKey_, String nickname, ArrayList<String> nicknames, int number) {
        return new HashMap<>();
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // Only InValue is listed for channels in general, whereas getCommandsKeysOfChannel for a
        // specific channel adds OutSetValue as well.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.InValue.toString());
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        // A null channel yields an empty set; any non-null channel gets both keys in the fixed
        // order OutSetValue then InValue, whatever its number or controllerMode. The per-number
        // choice is made in getCommandsKeysOfControllerChannelByControllerTypeAndMode.
        if (channel == null)
            return new LinkedHashSet<>();
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.OutSetValue.toString());
        commandsKeys.add(ChannelCommandType.InValue.toString());
        return commandsKeys;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // commandKey must be non-null because equals is called on it; for channels only InValue
        // counts as user-settable, while the parameter version below accepts only OutSetValue.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        // A single-entry HashSet, so its iteration order does not matter.
        Set<String> commandsKeys = new HashSet<>();
        commandsKeys.add( ChannelCommandType.OutSetValue.toString());
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param,controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        return states;
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // The int channelNumber is passed on as the channel number. channelMode is ignored.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Example: channel 2 gives a set holding the OutSetValue state key, channel 8 the InValue
        // state key, and 10 or any unlisted number an empty set; controllerMode, channels and
        // params are not read.
        LinkedHashSet<String> channelStates = new LinkedHashSet<>();
        switch (channelNumber) {
            case CH_NUMB_POWER:
            case CH_NUMB_MODE:
            case CH_NUMB_TEMP:
            case CH_NUMB_FAN:
            case CH_NUMB_VANE:
            case CH_NUMB_WIDEVANE:
                channelStates.add(ChannelState.OutSetValue.getKey());
                break;
            case CH_NUMB_ROOMTEMP:
            case CH_NUMB_STATUS:
            case CH_NUMB_COMPFREQ:
            case CH_NUMB_ERRORCODE:
                channelStates.add(ChannelState.InValue.getKey());
                break;
        }
        return channelStates;
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        // The six output numbers 0–5 in ascending order regardless of the channels passed in; this
        // is the same set getOutChannelsNumbersByMode builds.
        Set<Integer> numbers = new LinkedHashSet<>();
        numbers.add(CH_NUMB_POWER);
        numbers.add(CH_NUMB_MODE);
        numbers.add(CH_NUMB_TEMP);
        numbers.add(CH_NUMB_FAN);
        numbers.add(CH_NUMB_VANE);
        numbers.add(CH_NUMB_WIDEVANE);
        return numbers;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        Set<Integer> numbers = new HashSet<>();
        return numbers;
    }

    @Override//bits
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        // A one-element set holding 0; every mask method below checks membership in it first, so
        // any parameter number other than 0 takes that method's early return.
        // Collections.singleton is immutable, so callers cannot add to it.
        return Collections.singleton(PARAM_NUMB_RELAY_MODE_TYPE);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int version) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        // channel must be non-null, since getNumber is called and its result is unboxed for the
        // switch. Outputs get OutSetValue, inputs get InValue, and other numbers, 10 included,
        // leave the set empty.
        switch (channel.getNumber()) {
            case CH_NUMB_POWER   :
            case CH_NUMB_MODE    :
            case CH_NUMB_TEMP    :
            case CH_NUMB_FAN     :
            case CH_NUMB_VANE    :
            case CH_NUMB_WIDEVANE:
                commandsKeys.add(ChannelCommandType.OutSetValue.toString());
                break;
            case CH_NUMB_ROOMTEMP:
            case CH_NUMB_STATUS  :
            case CH_NUMB_COMPFREQ:
            case CH_NUMB_ERRORCODE:
                commandsKeys.add(ChannelCommandType.InValue.toString());
                break;
        }
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getModeCode(int controllerMode) {
        // The mode byte is extracted from the controllerMode int by
        // ControllersParametersHelper.getModeByte; nothing specific to this controller is applied.
        return ControllersParametersHelper.getModeByte( controllerMode);
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        ModeSensorHelper.getModeNumberFromModeParamValue(getModeCode(controllerMode), getSensors());
        String result ="";
        // The returned text is only the auto or manual title worked out from the flags byte of
        // controllerMode.
        result += getTitleOfAutoOrManualMode(controllerMode);
        return result;
    }

    /**
     * Reads the flags byte out of the int through ControllersParametersHelper.getFlagsByte, tests
     * bit 15 with isAutoHandlingFlag and picks one of two string resources, so
     * AppCore.getContext() must return a usable Context when this runs.
     */
    private static String getTitleOfAutoOrManualMode(int version) {
        String result = "";
        byte flags = ControllersParametersHelper.getFlagsByte(version);
        if (isAutoHandlingFlag(flags)) {
            result = AppCore.getContext().getString(R.string.controllers_channel_mode_auto);
        } else {
            result = AppCore.getContext().getString(R.string.controllers_channel_mode_manual);
        }
        return result;
    }

    private static String getMeaByChannelNumber(int chNumb, byte paramModeCode) {
        return "";
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        // All ten physical channels 0–9 in ascending order; the virtual channel 10 is left out,
        // and controllerMode and params are not read.
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_POWER);
        result.add(CH_NUMB_MODE);
        result.add(CH_NUMB_TEMP);
        result.add(CH_NUMB_FAN);
        result.add(CH_NUMB_VANE);
        result.add(CH_NUMB_WIDEVANE);
        result.add(CH_NUMB_ROOMTEMP);
        result.add(CH_NUMB_STATUS);
        result.add(CH_NUMB_COMPFREQ);
        result.add(CH_NUMB_ERRORCODE);
        return result;
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    private static LinkedHashSet<Byte> getModesOfParamComfort() {
        // A fresh set on every call containing only MODE_PARAM_VALUE (0).
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(AC100Helper.MODE_PARAM_VALUE);
        return modes;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsOfGroup, int version, boolean isInGroup) {
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        // Every channel number is reported as independent; the two methods that follow likewise
        // return true for every input.
        return true;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int version, int chNumb) {
        return true;
    }

    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> parameters, int nicknameCode) {
        return true;
    }

    private ArrayList<Byte> getSensors() {
        return null;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // Only channel 1 is listed for statistics, for any firmware version; the mode-specific
        // variant below returns the same single number as a LinkedHashSet.
        ArrayList<Integer> result = new ArrayList<>();
        result.add(AC100Helper.CH_NUMB_MODE);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(AC100Helper.CH_NUMB_MODE);
        return  result;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        // Only the mask parameter 0 is listed for statistics, whatever the firmware version.
        ArrayList<Integer> result = new ArrayList<>();
        result.add(AC100Helper.PARAM_NUMB_RELAY_MODE_TYPE);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(AC100Helper.PARAM_NUMB_RELAY_MODE_TYPE);
        return  result;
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
    public void updateChannelsTypeByParameters(Controller controller) {
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Only channel 1 is parsed, through ChannelsHelper's analog conversion with 0.0f; every
        // other channel returns 0 without looking at the text. isValueCorrectOfChannel relies on
        // this parse for its range check.
        if (channelNumber != AC100Helper.CH_NUMB_MODE)
            return 0;
        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 0.0f);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // Inverse of the method above: channel 1 is formatted by ChannelsHelper's analog
        // conversion and every other channel gives an empty string.
        if (channelNumber != AC100Helper.CH_NUMB_MODE)
            return "";
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 0.0f, 0);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Every parameter number goes through the same conversion with the argument 1;
        // controllerMode and paramNumber are not read. The reverse conversion below uses the same
        // argument.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // 10 falls outside every channel switch in this class, so isOutChannel and the state and
        // command lookups treat it as an unknown number.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        // Only channel 1 maps to the InValue key; every other channel gets an empty key. The
        // out-channel statistics method uses this result to look up the command whose alias
        // becomes the row title.
        if (channelNumber != AC100Helper.CH_NUMB_MODE)
            return "";
        return ChannelCommandType.InValue.toString();
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // Only key 1 is present, so for any other channel number get on the returned map yields
        // null rather than false.
        Map<Integer, Boolean> result = new HashMap<>();
        result.put(CH_NUMB_MODE, false);
        return result;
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
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte mode) {
        return true;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKeyForController, int channelNumber) {
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return  Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        return 0;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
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
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    /**
     * Builds one row per output-channel value. Entries are skipped when the key is null or not in
     * 0–5, when the value is null, or when no channel with that number is in channels. Rows come
     * out in the iteration order of channelsValues, and each row carries the channel name, a title
     * and the channel number.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels,
                                             Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> commandsWithChannelNumbers = new ArrayList<>();
        for (Integer chNumb : channelsValues.keySet()) {
            if (chNumb == null || !isOutChannel(chNumb))
                continue;
            Integer chValue = channelsValues.get(chNumb);
            if (chValue == null)
                continue;
            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);
            if (channel == null)
                continue;

            // The command set is looked up in commands by this key, which includes mode, so
            // commands must be keyed the same way for a match to be found.
            String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

            // When ChannelsHelper reports the value as a countdown timer, its UI form is appended
            // after a space in parentheses to the title; other values add nothing.
            String counterSeconds = ChannelsHelper.isChannelValueCountdownTimer(chValue)
                    ? " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(chValue) + ")"
                    : "";

            Set<ChannelCommand_v2> channelCommands_v2 = commands.get(chKey);
            // mode is passed where a version is expected. getCommandKeyByChannelValue ignores
            // that argument anyway.
            String commandKey = getCommandKeyByChannelValue(mode, chNumb, chValue, channels);

            // Only channel 1 gets a non-empty command key from getCommandKeyByChannelValue, so for
            // channels 0 and 2–5 the lookup is made with an empty key. When no command is found
            // the alias part is empty and the title is just the timer suffix, or empty.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommands_v2, commandKey);
            String title = (command == null ? "" : command.getAlias()).concat(counterSeconds);

            StatisticsEntityDataUi statisticsEntityData = new StatisticsEntityDataUi(channel.getName(), title, "", chNumb);
            commandsWithChannelNumbers.add(statisticsEntityData);
        }
        return commandsWithChannelNumbers;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels,
                                                                                            SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> commandsWithChannelNumbers = new ArrayList<>();
        // The loop walks the SparseIntArray by index with keyAt, but adds nothing to
        // commandsWithChannelNumbers, so the returned list is always empty.
        for (int x = 0; x < channelsValues.size(); x++) {
            int key = channelsValues.keyAt(x);
            convertChannelValueFromModelToUi(mode, key, channelsValues.get(key));
            ChannelsHelper.getChannelByNumb(channels, key);
        }
        return commandsWithChannelNumbers;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // The same object is returned unchanged.
        return data;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        // Parameter 0 gives SetParamAuto then SetParamManual, in that order; any other number
        // returns an empty set before the switch.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramMaskNumber))
            return new LinkedHashSet<String>();

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<String>();
        switch (paramMaskNumber) {
            case AC100Helper.PARAM_NUMB_RELAY_MODE_TYPE:
                commandsKeys.add( ChannelCommandType.SetParamAuto.toString());
                commandsKeys.add( ChannelCommandType.SetParamManual.toString());
              break;
        }
        return commandsKeys;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        // Parameter 0 is titled with the R.string.control resource; any other number gives an
        // empty string.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return "";

        String result = "";
        switch (paramNumber) {
            case AC100Helper.PARAM_NUMB_RELAY_MODE_TYPE:
                result = AppCore.getContext().getString(R.string.control);
                break;
        }
        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        // The same two keys that parameter 0 offers above, independent of controller mode.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add( ChannelCommandType.SetParamAuto.toString());
        commandsKeys.add( ChannelCommandType.SetParamManual.toString());
        return commandsKeys;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        // Example: 32767 gives SetParamAuto.getName(), 32768 gives SetParamManual.getName(), and
        // any other value, such as 0 or 0xFFFF, gives an empty string because the comparison is on
        // the exact int.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return "";

        String result = "";
        switch (paramMaskValue) {
            case MASK_MODE_AUTO:
                result = ChannelCommandType.SetParamAuto.getName();
                break;
            case MASK_MODE_MANUAL:
                result = ChannelCommandType.SetParamManual.getName();
                break;
        }
        return result;
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        // Inverse of the method above, matching UI names: a parameter number other than 0 or an
        // unrecognized name gives Integer.MIN_VALUE. paramMaskValue must be non-null since equals
        // is called on it.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return Integer.MIN_VALUE;

        if (paramMaskValue.equals(ChannelCommandType.SetParamAuto.getName()))
            return MASK_MODE_AUTO;
        if (paramMaskValue.equals(ChannelCommandType.SetParamManual.getName()))
            return MASK_MODE_MANUAL;
        return Integer.MIN_VALUE;
    }

    /**
     * Same mapping as convertParamMaskValueFromUiToModel, but keyed by toString().
     * commandValue is ignored.
     */
    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return Integer.MIN_VALUE;

        if (commandKey.equals(ChannelCommandType.SetParamAuto.toString()))
            return MASK_MODE_AUTO;
        if (commandKey.equals(ChannelCommandType.SetParamManual.toString()))
            return MASK_MODE_MANUAL;
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        // True only for the SetParamAuto key on parameter 0; SetParamManual, any other key and any
        // other parameter number give false.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return false;

        return commandKey.equals(ChannelCommandType.SetParamAuto.toString());
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        // Inverse of getParamMaskValueByCommandKey: 32767 gives the SetParamAuto key and 32768 the
        // SetParamManual key, while other values or parameter numbers leave the empty string.
        String commandKey = "";
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return commandKey;

        switch (paramValue) {
            case MASK_MODE_AUTO:
                commandKey = ChannelCommandType.SetParamAuto.toString();
                break;
            case MASK_MODE_MANUAL:
                commandKey = ChannelCommandType.SetParamManual.toString();
                break;
        }
        return commandKey;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // The same 0–5 test as the static isOutChannel, with controllerMode ignored; the two
        // overloads below delegate the same way and ignore their other argument.
        return isOutChannel(channelNumber);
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
        // Returns false for every number, the input channels 6–9 included.
        return false;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // The same six numbers as getControlChannelsNumbers, boxed and in ascending order;
        // controllerMode, channels and params are not read.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(Integer.valueOf(CH_NUMB_POWER));
        channelsNumbers.add(Integer.valueOf(CH_NUMB_MODE));
        channelsNumbers.add(Integer.valueOf(CH_NUMB_TEMP));
        channelsNumbers.add(Integer.valueOf(CH_NUMB_FAN));
        channelsNumbers.add(Integer.valueOf(CH_NUMB_VANE));
        channelsNumbers.add(Integer.valueOf(CH_NUMB_WIDEVANE));
        return channelsNumbers;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        return paramsNumbers;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Values pass through unchanged. The new LinkedHashMap keeps the input's iteration order
        // and is a separate map, so later changes to either side do not affect the other; a null
        // input makes the constructor throw NullPointerException.
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Copied into a HashMap, so unlike the LinkedHashMap variants the result does not keep the
        // input's key order.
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
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<>();

        for (Integer paramNumb : channelsValues.keySet()) {
            ControllersParameter param = ControllersParametersHelper.getParamByNumber( Integer.MIN_VALUE, params );
            if ( param != null )
                speechTags.add( param.getTitle() );
        }
        return speechTags;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        // Collects keys of output channels whose type ChannelsHelper reports as impulse; the
        // trigger method below takes the output channels that are not impulse, so for the same
        // channels the two sets never share a key. Every channel and its number must be non-null.
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber().intValue()) && ChannelsHelper.isImpulseByType(channel.getChannelType()))
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }
        return keys;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber().intValue()) && !ChannelsHelper.isImpulseByType(channel.getChannelType()))
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }
        return keys;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        // Only channel 1 is checked, any other number is accepted without parsing. Example: "1"
        // parses to 1 and passes, "2" parses to 2 and fails the 0..1 range.
        if (channelNumber != AC100Helper.CH_NUMB_MODE)
            return true;
        int valueInt = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
        return valueInt >= 0 && valueInt <= 1;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        if (channelNumber != AC100Helper.CH_NUMB_MODE)
            return true;
        // For channel 1 any non-negative int passes, e.g. 5 gives true and -1 gives false; every
        // other channel gives true.
        return channelValue >= 0;
    }

    @Override
    public String getParamMea(byte paramModeCode, int paramNumber) {
        return "";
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
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // OutSetValue passes channelValue through, OutOn gives 1, OutOff gives 0, and any other
        // key gives Integer.MIN_VALUE. Example: OutOn with channelValue 40 returns 1. commandKey
        // must be non-null.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return channelValue;
        if (commandKey.equals(ChannelCommandType.OutOn.toString()))
            return 1;
        if (commandKey.equals(ChannelCommandType.OutOff.toString()))
            return 0;
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Same mapping as the method above: OutSetValue keeps the value, OutOn gives 1, OutOff
        // gives 0, anything else Integer.MIN_VALUE.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return channelValue;
        if (commandKey.equals(ChannelCommandType.OutOn.toString()))
            return 1;
        if (commandKey.equals(ChannelCommandType.OutOff.toString()))
            return 0;
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        // Always VALUE_UNDEFINED, whatever the command key or channel value.
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int version, ControllersParameter param, String commandKeyParam) {
        return "";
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
    public ArrayList<ControllerPort> getPorts() {
        // Undefined comes first, then GPIO 1, 2, 3, 14 and 15 in that order; a new list is built
        // on each call.
        ArrayList<ControllerPort> ports = new ArrayList<>();
        ports.add(ControllerPort.Undefined);
        ports.add(ControllerPort.Gpio1);
        ports.add(ControllerPort.Gpio2);
        ports.add(ControllerPort.Gpio3);
        ports.add(ControllerPort.Gpio14);
        ports.add(ControllerPort.Gpio15);
        return ports;
    }

    @Override
    public PortHelper getPortHelper() {
        // Returns null instead of a helper, so callers have to check for null before using the
        // result.
        return null;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // An empty HelpInfo is created for every channel number; the RTC help below is empty as
        // well.
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }
}
