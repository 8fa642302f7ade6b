/*
 * Describes, for one kind of controller, how its channels and parameters behave, for use by the
 * rest of the app through the ControllerHelperBase overrides. Channels 0 and 1 are on/off outputs
 * and channels 2 to 5 are measured inputs. The total-power reading arrives split across channels 5
 * and 6, so the value converters join the two words into channel 5's slot on the way to the UI and
 * split them again on the way back to the model or for sending. Other methods list the command and
 * state keys each channel offers, map raw values to command keys and back, and build statistics
 * rows and speech tags. Most controller-mode, parameter and mask queries return empty sets, empty
 * strings or sentinel numbers. Only one instance exists; it holds a port helper and a statistic
 * helper that every caller shares.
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
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Singleton: the private constructor and getInstance make sure only one object exists, so the two
 * helper fields below are shared by every caller.
 */
public class DigooNXSP202Helper extends ControllerHelperBase {

    //region константы ядра
    private static final String TAG = "1m_" + "cDE2HelperHelper";
    private static final String TAG_LOG = "cDE2HelperHelper ";

    /**
     * Built once, when the instance is created, from getPorts(), which returns an empty list for
     * this controller; the remaining constructor arguments are passed as fixed Integer.MIN_VALUE
     * and 0 values.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                                                    Integer.MIN_VALUE, 0, 0, 0, 0);

    /**
     * getStatisticHelper returns this one object, so statistics state held in it is shared across
     * all callers of the singleton.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(9);

    private static DigooNXSP202Helper instance;

    private DigooNXSP202Helper() {
    }

    /**
     * Lazily creates the instance on first call; synchronized so that two threads calling at the
     * same time cannot each build their own copy.
     */
    public static synchronized DigooNXSP202Helper getInstance() {
        if (instance == null) {
            instance = new DigooNXSP202Helper();
        }

        return instance;
    }

    //region параметры

    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Parameters 1 and 5 hold the type codes of the two outputs; updateChannelsTypeByParameters
     * reads them to set each output channel's impulse flag. Parameter 0 is read by
     * getModeCode(NetworkDevice).
     */
    public static final int PARAM_NUMB_OUT1_TYPE = 1;
    public static final int PARAM_NUMB_OUT2_TYPE = 5;

    /**
     * Negative numbers fall outside the 0 to 9 range used by the numbered parameters above, so
     * they cannot collide with those slots.
     */
    public static final int PARAM_NUMB_OUT1_CHANNEL_NAME = -1;
    public static final int PARAM_NUMB_OUT2_CHANNEL_NAME = -2;

    public static final int PARAM_NUMB_OUT1_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT1_INIT_VALUE = 4;

    public static final int PARAM_NUMB_OUT2_DELAY_ON = 6;
    public static final int PARAM_NUMB_OUT2_DELAY_OFF = 7;
    public static final int PARAM_NUMB_OUT2_INIT_VALUE = 8;

    private static final int PARAM_NUMB_STATISTICS = 9;

    /**
     * Speech-tag parameters are looked up by number in getSpeechTagsForNewChannelsValues, which
     * reads only the four output tags (-101 to -104); the title of the matching parameter is the
     * tag text.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;

    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104;

    public static final int PARAM_NUMB_IN_VOLTAGE_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN_VOLTAGE_SPEECH_TAG_OFF = -106;

    public static final int PARAM_NUMB_IN_AMPERAGE_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_IN_AMPERAGE_SPEECH_TAG_OFF = -108;

    public static final int PARAM_NUMB_IN_TOTAL_POWER_SPEECH_TAG_ON = -109;
    public static final int PARAM_NUMB_IN_TOTAL_POWER_SPEECH_TAG_OFF = -110;
    //endregion

    //region каналы
    public static final int CH_NUMB_OUT1 = 0;
    /**
     * Outputs are channels 0 and 1; isOutChannel tests exactly these two numbers.
     */
    public static final int CH_NUMB_OUT2 = 1;

    /**
     * Channels 2 to 5 are the inputs that isInChannel accepts; channel 6 is deliberately left out
     * of that test because it is only the second half of channel 5's value.
     */
    public static final int CH_NUMB_IN_CURRENT_POWER = 2;
    public static final int CH_NUMB_IN_VOLTAGE = 3;
    public static final int CH_NUMB_IN_AMPERAGE = 4;
    /**
     * The total-power value does not fit one channel, so it comes as two words. Channel 5 carries
     * the small word and, after conversion, the joined value; channel 6 carries the big word.
     */
    public static final int CH_NUMB_IN_TOTAL_POWER_SMALL_WORD = 5;
    public static final int CH_NUMB_IN_TOTAL_POWER_BIG_WORD = 6;

    //Виртуальный канал = суммарная мощность из CH_NUMB_IN_TOTAL_POWER_SMALL_WORD и CH_NUMB_IN_TOTAL_POWER_BIG_WORD
    public final static int CH_NUMB_VIRTUAL = 7;
    //endregion

    //не константы ядра

    //Режимы работы каналов в правиле
    public static final byte MODE_CH_OUT_STATIC = 0;
    /**
     * Output channel modes: getModeOfOutChannel returns 1 for an impulse channel and 0 otherwise.
     */
    public static final byte MODE_CH_OUT_IMPULSE = 1;
    public static final byte MODE_CH_IN_VALUE = 0;
    /**
     * Shares the value 0 with MODE_CH_IN_VALUE, so the mode getChannelMode reports for inputs is
     * the same byte as the unlinked entry in getInChannelsModes.
     */
    public static final byte MODE_CH_IN_UNLINKED = 0;
    public static final byte MODE_CH_IN_LINKED_TO_OUT = 1;

    //Режимы параметров в правиле
    public static final byte MODE_PARAM_VALUE = 0;

    //endregion

    public static boolean canUseDecimalTimeout(int firmwareCode) {
        return FirmwareHelper.isFirstVersionNewerThanSecond(FirmwareHelper.getFirmwareVersionAsString(firmwareCode), "0.7.2.59");
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        // Returns true for every controller, whatever is passed in.
        return true;
    }

    public byte getModeCode(NetworkDevice networkDevice) {
        // Reads parameter 0 from the device; when it is absent the mode is 0, otherwise its value
        // goes through the masking overload below.
        ControllersParameter controllersParameter = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, networkDevice.getParameters());

        if (controllersParameter == null) {
            return 0;
        }

        return getModeCode(controllersParameter.getValue());
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        // Full catalogue of channel command keys in a fixed insertion order; the per-channel
        // methods below return subsets of it.
        result.add(ChannelCommandType.OutOn.toString());
        result.add(ChannelCommandType.OutOff.toString());
        result.add(ChannelCommandType.OutStop.toString());
        result.add(ChannelCommandType.InActive.toString());
        result.add(ChannelCommandType.InInactive.toString());
        result.add(ChannelCommandType.InValue.toString());
        result.add(ChannelCommandType.DiscreteInverse.toString());
        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        // A null channel yields an empty set rather than an exception. The choice here is made by
        // channel number and rule mode, not by the channel's stored type.
        if(selectedChannel == null){
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> result = new LinkedHashSet<>();
        int channelNumber = selectedChannel.getNumber();

        switch(channelNumber){
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
                result.add(ChannelCommandType.OutOn.toString());

                // In impulse mode a pulse output is stopped rather than switched off, so OutStop
                // replaces OutOff; any other mode byte, including unknown ones, gives OutOff.
                if(channelMode == MODE_CH_OUT_IMPULSE){
                    result.add(ChannelCommandType.OutStop.toString());
                }else {
                    result.add(ChannelCommandType.OutOff.toString());
                }

                result.add(ChannelCommandType.DiscreteInverse.toString());
                break;

            case CH_NUMB_IN_CURRENT_POWER:
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
            // Only the small-word channel gets InValue; channel 6, the virtual channel 7 and any
            // unknown number reach the default branch and get an empty set.
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                result.add(ChannelCommandType.InValue.toString());
                break;

            default:
                break;
        }

        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if(channel == null){
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> result = new LinkedHashSet<>();

        // Unlike the mode-based method above, this one decides by the channel's type: inputs offer
        // active/inactive instead of InValue, and impulse outputs get OutStop instead of OutOff.
        if(ChannelsHelper.isInChannelByType(channel.getChannelType())){
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }else {
            result.add(ChannelCommandType.OutOn.toString());

            if(ChannelsHelper.isImpulseByType(channel.getChannelType())){
                result.add(ChannelCommandType.OutStop.toString());
            }else {
                result.add(ChannelCommandType.OutOff.toString());
            }

            result.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return result;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        Set<String> result = new HashSet<>();
        // OutSetValue is the only parameter command key listed in the catalogue, yet the
        // per-parameter methods below return empty sets for every parameter.
        result.add(ChannelCommandType.OutSetValue.toString());
        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);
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
        // The argument is not read; the two outputs are always the control channels, in the order
        // 0 then 1.
        Set<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT1);
        result.add(CH_NUMB_OUT2);
        return result;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new LinkedHashSet<>();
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
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(
        int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.OutOn.toString());

        // Reads the channel's stored impulse flag, so the channel must not be null here, as there
        // is no guard like in the methods above.
        if(channel.getIsImpulse()){
            result.add(ChannelCommandType.OutStop.toString());
        }else {
            result.add(ChannelCommandType.OutOff.toString());
        }

        result.add(ChannelCommandType.DiscreteInverse.toString());
        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(
            int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getModeCode(int controllerMode) {
        // Keeps only the low four bits of the mode byte from ControllersParametersHelper; for
        // example a mode byte of 0x35 gives 0x05.
        return (byte)(ControllersParametersHelper.getModeByte(controllerMode) & 0xf);
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode,
                                                                    Collection<ControllersParameter> params) {
        // Scenario clauses may use the outputs plus current power, voltage and amperage; the two
        // total-power words are not offered.
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT1);
        result.add(CH_NUMB_OUT2);
        result.add(CH_NUMB_IN_CURRENT_POWER);
        result.add(CH_NUMB_IN_VOLTAGE);
        result.add(CH_NUMB_IN_AMPERAGE);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode,
                                                                Collection<Channel> channels,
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

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        // The mode and channel collection are ignored; only the channel number decides, via the
        // private static checks further down.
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
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // Only the InValue command lets the user type a value for a channel; commandKey must not
        // be null, since equals is called on it.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        // Integer.MIN_VALUE is the sentinel this class returns when no value applies; the
        // value-mapping methods below use it the same way.
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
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
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(
            int controllerMode, int channelNumber, byte channelMode,
            Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(
        int controllerMode, int channelNumber,
        Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        // Outputs offer on/off state keys, and the four inputs offer only InValue; any other
        // number gives an empty set.
        switch(channelNumber){
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
                result.add(ChannelState.OutOn.getKey());
                result.add(ChannelState.OutOff.getKey());
                break;

            case CH_NUMB_IN_CURRENT_POWER:
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                result.add(ChannelState.InValue.getKey());
        }

        return result;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {

        // Outputs offer static and impulse modes; inputs offer unlinked and linked-to-output;
        // channel 6, 7 or an unknown number gets no modes.
        if(isOutChannel(channelNumber)){
            return getOutChannelsModes();
        }else if(isInChannel(channelNumber)){
            return getInChannelsModes();
        }

        return new LinkedHashSet<>();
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
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        // Each output's impulse flag follows the type code in its parameter (1 for output 1, 5 for
        // output 2). When a parameter or channel is missing, that output is left unchanged and the
        // other one is still processed.
        ControllersParameter controllersParameterRelay1Mode = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_TYPE, controller.getParameters());
        if(controllersParameterRelay1Mode != null) {
            boolean isImpulse = ChannelsHelper.isImpulseByType(controllersParameterRelay1Mode.getValue());
            Channel firstOutChannel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1);
            if(firstOutChannel != null) {
                ChannelsHelper.setChannelImpulse(firstOutChannel, isImpulse);
            }
        }

        ControllersParameter controllersParameterRelay2Mode = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_TYPE, controller.getParameters());
        if(controllersParameterRelay2Mode != null) {
            boolean isImpulse = ChannelsHelper.isImpulseByType(controllersParameterRelay2Mode.getValue());
            Channel secondOutChannel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT2);
            if(secondOutChannel != null) {
                ChannelsHelper.setChannelImpulse(secondOutChannel, isImpulse);
            }
        }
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
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // Anything that is not an input, including channel 6, is treated as an output, so the
        // channel's impulse flag decides between mode 1 and mode 0.
        if(isInChannel(channel.getNumber())){
            return getModeOfInChannel();
        }else {
             return getModeOfOutChannel(channel);
        }
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public String getParamMea(byte controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // All seven physical channels are unsigned; the virtual channel 7 has no entry in the map.
        Map<Integer, Boolean> result = new HashMap<>();
        result.put(CH_NUMB_OUT1, false);
        result.put(CH_NUMB_OUT2, false);
        result.put(CH_NUMB_IN_CURRENT_POWER, false);
        result.put(CH_NUMB_IN_VOLTAGE, false);
        result.put(CH_NUMB_IN_AMPERAGE, false);
        result.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, false);
        result.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, false);
        return result;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        // For an output, an unknown channel falls back to OutOff. Value 0 becomes OutStop for an
        // impulse channel or OutOff otherwise, and any non-zero value becomes OutOn. Inputs give
        // InValue, and channel 6, 7 or an unknown number gives an empty string.
        if(isOutChannel(channelNumber)){
            Channel outChannel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if(outChannel == null){
                return ChannelCommandType.OutOff.toString();
            }

            if(channelValue == 0){
                if(outChannel.getIsImpulse()){
                    return ChannelCommandType.OutStop.toString();
                }
                return ChannelCommandType.OutOff.toString();
            }
            return ChannelCommandType.OutOn.toString();

        }else if(isInChannel(channelNumber)){
            return ChannelCommandType.InValue.toString();
        }
        return "";
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // OutSetValue passes the value through, OutOn maps to 1, and both OutOff and OutStop map
        // to 0; any other key gives Integer.MIN_VALUE. For example, OutOn with value 57 returns 1.
        // commandKey must not be null.
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return channelValue;
        }

        if(commandKey.equals(ChannelCommandType.OutOn.toString())){
            return 1;
        }

        if(commandKey.equals(ChannelCommandType.OutOff.toString())){
            return 0;
        }

        if(commandKey.equals(ChannelCommandType.OutStop.toString())){
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Same mapping as the method above, key for key, so a change to one normally has to be
        // made in both.
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return channelValue;
        }

        if(commandKey.equals(ChannelCommandType.OutOn.toString())){
            return 1;
        }

        if(commandKey.equals(ChannelCommandType.OutOff.toString())){
            return 0;
        }

        if(commandKey.equals(ChannelCommandType.OutStop.toString())){
            return 0;
        }

        return Integer.MIN_VALUE;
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
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels,
                                                      Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        // Collects keys of outputs whose type is impulse; the trigger variant below takes the
        // outputs that are not impulse, so each output appears in exactly one of the two sets.
        for(Channel channel : channels){
            if(isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())){
                result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return result;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels,
                                                                         Controller controller) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        // Keys are built from the controller plus the channel, in the iteration order of the given
        // collection.
        for(Channel channel : channels){
            if(isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType())){
                result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return result;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                        Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> controllerChannels, int channelType, boolean isImpulse) {

    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Outputs are parsed as discrete values. Inputs are parsed with a scale factor: 10 for
        // current power, 100 for voltage and amperage, 1000 for total power. Any other channel,
        // including 6, gives -1.
        switch(channelNumber){
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);

            case CH_NUMB_IN_CURRENT_POWER:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 10);

            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 100);

            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1000);
        }
        return -1;
    }

    @Override
    public String convertChannelValueFromModelToUi(
            int controllerMode,
            int channelNumber,
            int channelValue) {
        // Uses the same factors as the parse method above, with 1, 2 and 3 as the third argument,
        // matching the number of zeros in each factor; a change to one side's factor has to be
        // mirrored on the other. Unknown channels give an empty string.
        switch(channelNumber){
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
                 return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);

            case CH_NUMB_IN_CURRENT_POWER:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 10, 1);

            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 100, 2);

            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1000, 3);

            default:
                return "";
        }
    }

    @Override
    public int convertParamValueFromUiToModel(
            int controllerMode,
            int paramNumber,
            String paramValue) {
        // Every parameter uses factor 1, whatever its number or the controller mode.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(
            int controllerMode,
            int paramNumber,
            int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public int convertParamMaskValueFromUiToModel(
            int controllerMode,
            int paramNumber,
            String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(
            int controllerMode,
            int paramNumber,
            int paramMaskValue) {
        return "";
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // Statistics cover all seven physical channels, including both total-power words, in
        // ascending number order; the firmware version does not change the list.
        ArrayList<Integer> result = new ArrayList<>();
        result.add(CH_NUMB_OUT1);
        result.add(CH_NUMB_OUT2);
        result.add(CH_NUMB_IN_CURRENT_POWER);
        result.add(CH_NUMB_IN_VOLTAGE);
        result.add(CH_NUMB_IN_AMPERAGE);
        result.add(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
        result.add(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
        return result;
    }

    @Override
    public int getChannelNumberForDefaultChart() {
        // Charts open on current power (channel 2) by default.
        return CH_NUMB_IN_CURRENT_POWER;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT1);
        result.add(CH_NUMB_OUT2);
        result.add(CH_NUMB_IN_CURRENT_POWER);
        result.add(CH_NUMB_IN_VOLTAGE);
        result.add(CH_NUMB_IN_AMPERAGE);
        result.add(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
        result.add(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
        return result;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result = new ArrayList<>();
        // Only parameter 0 is included in statistics.
        result.add(0);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(0);
        return result;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        // Returns a new empty list on each call; the same method feeds the PortHelper built at
        // field initialisation.
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    private static boolean isOutChannel(int channelNumber) {
        // Used by most overrides in place of their mode or collection arguments, so adding an
        // output means changing this test.
        return channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2;
    }

    private static boolean isInChannel(int channelNumber){
        // Channel 6 and the virtual channel 7 are not inputs here, so loops that filter with this
        // method see the total power only once, through channel 5.
        return  channelNumber == CH_NUMB_IN_VOLTAGE ||
                channelNumber == CH_NUMB_IN_AMPERAGE ||
                channelNumber == CH_NUMB_IN_CURRENT_POWER ||
                channelNumber == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD;
    }

    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber,
                                                            SparseIntArray responseChannelsValues) {
        // A request for either word returns the joined total built from both. A missing word is
        // read as 0, so a reply holding only the small word still produces a value.
        if((channelNumber == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) || (channelNumber == CH_NUMB_IN_TOTAL_POWER_BIG_WORD)){
            int valueOfFirstChannel = responseChannelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, 0);
            int valueOfSecondChannel = responseChannelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, 0);

            return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(valueOfFirstChannel, valueOfSecondChannel, false);
        }

        // Other channels return their raw value, or ChannelsHelper.VALUE_UNDEFINED when the reply
        // does not contain them.
        return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
    }

    private static byte getModeOfOutChannel(Channel channel){
        // The mode comes from the channel's stored impulse flag, not from the type parameters;
        // updateChannelsTypeByParameters keeps the two in step.
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }

    private static byte getModeOfInChannel() {
        return MODE_CH_IN_VALUE;
    }

    private static LinkedHashSet<Byte> getOutChannelsModes(){
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_CH_OUT_STATIC);
        result.add(MODE_CH_OUT_IMPULSE);
        return result;
    }

    private static LinkedHashSet<Byte> getInChannelsModes(){
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        // Both values are offered for every input channel; 0 is also the value reported by
        // getModeOfInChannel.
        result.add(MODE_CH_IN_UNLINKED);
        result.add(MODE_CH_IN_LINKED_TO_OUT);
        return result;
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        return new LinkedHashMap<>();
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // -128 is Byte.MIN_VALUE, returned for every channel, matching the empty sensor map above.
        return -128;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerModeByte) {
        return true;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber) {
        // True for every number except the two outputs, including channel 6, the virtual channel
        // and unknown numbers.
        return channelNumber != CH_NUMB_OUT1 && channelNumber != CH_NUMB_OUT2;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // Current power, voltage and amperage reject negative values; total power, the outputs and
        // any other channel accept every value.
        if(channelNumber == CH_NUMB_IN_CURRENT_POWER ||
           channelNumber == CH_NUMB_IN_VOLTAGE ||
           channelNumber == CH_NUMB_IN_AMPERAGE){
            return channelValue >= 0;
        }
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey,
            byte mode,
            Collection<Channel> channels,
            Map<Integer, Integer> channelsValues,
            Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        // Builds one statistics row per output present in the value map; null keys, input
        // channels, null values and channels missing from the collection are skipped.
        for (Integer channelNumber : channelsValues.keySet()) {
            if (channelNumber == null) {
                continue;
            }

            if (!isOutChannel(channelNumber)) {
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

            // Unlike the key used in getKeysOfIndependence…, this one also includes the mode byte,
            // and it has to match how the command map is keyed.
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

            String postfix = "";
            // Countdown-timer values get their timer text appended in parentheses after the
            // command alias.
            if(ChannelsHelper.isChannelValueCountdownTimer(channelValue)){
                postfix = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")";
            }

            // The command type key comes from getCommandKeyByChannelValue, so a 0 value on an
            // impulse output finds the OutStop command; when no command matches, the alias is
            // empty and only the postfix, if any, remains.
            ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.
                    get(channelKey), getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels));

            String alias = channelCommand == null ? "" : channelCommand.getAlias();

            String valueAlias = alias + postfix;

            StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(channel.getName(), valueAlias, "", channelNumber);

            result.add(statisticsEntityDataUi);
        }

        return result;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey,
            byte mode,
            Collection<Channel> channels,
            SparseIntArray channelsValues,
            Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        // Walks the SparseIntArray by index. isInChannel filters out channel 6, so the total power
        // gives one row, through channel 5, and not two.
        for(int i = 0; i < channelsValues.size(); i ++){
            int key = channelsValues.keyAt(i);

            if (isInChannel(key)) {
                // For channel 5 the two words are joined. SparseIntArray.get returns 0 for a
                // missing key, so a reply without channel 6 is read as a big word of 0.
                int channelValue =
                        key != CH_NUMB_IN_TOTAL_POWER_SMALL_WORD ?
                        channelsValues.get(key) :
                        //convert values of two channels to one value
                        ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD),
                                channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD), false);

                // Formats with the same scale factors as convertChannelValueFromModelToUi, so the
                // joined total is shown with three decimal places.
                String valueAlias = convertChannelValueFromModelToUi(mode, key, channelValue);

                String channelName = "";

                // The total-power row takes its title from a string resource rather than a channel
                // name; other inputs use the channel's name, or an empty string when no channel
                // with that number exists.
                if(key == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD){
                    channelName = AppCore.getContext().getString(R.string.controllers_channel_consumption);
                }else {
                    Channel channel = ChannelsHelper.getChannelByNumb(channels, key);
                    if (channel != null) {
                        channelName = channel.getName();
                    }
                }

                // The unit label comes from string resources, chosen by channel number.
                String mea = getMeaByChannelNumber(key);

                StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(channelName, valueAlias, mea, key);

                result.add(statisticsEntityDataUi);
            }
        }

        return result;
    }

    private String getMeaByChannelNumber(int channelNumber) {
        // Amperage, voltage, current power and total power each map to their own unit label; any
        // other channel has no unit.
        if(channelNumber == CH_NUMB_IN_AMPERAGE){
            return AppCore.getContext().getString(R.string.unit_label_amper);
        }else if(channelNumber == CH_NUMB_IN_VOLTAGE){
            return AppCore.getContext().getString(R.string.unit_label_volt);
        }else if(channelNumber == CH_NUMB_IN_CURRENT_POWER){
            return AppCore.getContext().getString(R.string.unit_label_w);
        }else if(channelNumber == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD){
            return AppCore.getContext().getString(R.string.unit_label_kw_h);
        }

        return "";
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<>();

        // Only output changes produce speech tags: value 0 picks the OFF tag parameter and any
        // other value picks ON. Other channels, and outputs with a null value, keep
        // Integer.MIN_VALUE as the number to look up.
        for(int channelNumber: channelsValues.keySet()){
            int speechParamNumber = Integer.MIN_VALUE;
            switch(channelNumber){
                case CH_NUMB_OUT1:
                    Integer channelValue = channelsValues.get(channelNumber);
                    if(channelValue != null) {
                        speechParamNumber =
                                (channelValue == 0) ?
                                        PARAM_NUMB_OUT1_SPEECH_TAG_OFF :
                                        PARAM_NUMB_OUT1_SPEECH_TAG_ON;
                    }
                    break;

                case CH_NUMB_OUT2:
                    channelValue = channelsValues.get(channelNumber);
                    if(channelValue != null) {
                        speechParamNumber =
                                (channelValue == 0) ?
                                        PARAM_NUMB_OUT2_SPEECH_TAG_OFF :
                                        PARAM_NUMB_OUT2_SPEECH_TAG_ON;
                    }
                    break;
            }

            // A tag is added only when a parameter with that number exists, and its title is the
            // spoken text; the result follows the map's iteration order.
            ControllersParameter speechTagParameter = ControllersParametersHelper.getParamByNumber(speechParamNumber, params);
            if(speechTagParameter != null) {
                speechTags.add(speechTagParameter.getTitle());
            }
        }
        return speechTags;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(
            String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();
        // Copies the outputs and the three simple inputs as they are; channels absent from the
        // input are absent from the result. On any exception the error is logged and the entries
        // copied so far are returned.
        try{
            if(channelsValues.get(CH_NUMB_OUT1) != null){
                result.put(CH_NUMB_OUT1, channelsValues.get(CH_NUMB_OUT1));
            }
            if(channelsValues.get(CH_NUMB_OUT2) != null){
                result.put(CH_NUMB_OUT2, channelsValues.get(CH_NUMB_OUT2));
            }

            if(channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null){
                result.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }
            if(channelsValues.get(CH_NUMB_IN_VOLTAGE) != null){
                result.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }
            if(channelsValues.get(CH_NUMB_IN_AMPERAGE) != null){
                result.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }

            // Total power is written only when both words are present; with just one word, neither
            // channel 5 nor channel 6 appears in the result.
            if(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null &&
               channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD) != null){

                Integer smallWord = channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
                Integer bigWord = channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);

                if(smallWord != null && bigWord != null) {
                    int fullValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWord, bigWord, false);
                    result.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, fullValue);

                    // Channel 5 now holds the joined total while channel 6 keeps its raw big word,
                    // so callers should read the total from channel 5 only.
                    result.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD));
                }
            }
        }catch(Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertReceivedChannelsValues() Exception = " + e);
        }
        return result;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Same steps as convertReceivedChannelsValues, including the joining of the two
        // total-power words into channel 5.
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();
        try{
            if(channelsValues.get(CH_NUMB_OUT1) != null){
                result.put(CH_NUMB_OUT1, channelsValues.get(CH_NUMB_OUT1));
            }
            if(channelsValues.get(CH_NUMB_OUT2) != null){
                result.put(CH_NUMB_OUT2, channelsValues.get(CH_NUMB_OUT2));
            }

            if(channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null){
                result.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }
            if(channelsValues.get(CH_NUMB_IN_VOLTAGE) != null){
                result.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }
            if(channelsValues.get(CH_NUMB_IN_AMPERAGE) != null){
                result.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }

            if(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null &&
               channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD) != null){

                Integer smallWord = channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
                Integer bigWord = channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);

                if(smallWord != null && bigWord != null) {
                    int fullValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWord, bigWord, false);
                    result.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, fullValue);
                    result.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD));
                }
            }
        }catch(Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromModelForUi() Exception = " + e);
        }
        return result;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        // Parameters need no conversion; they are copied into a new ordered map in the source
        // map's iteration order.
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Reverses the joining: channel 5 is taken to hold the full total and is split back into
        // both words. Any channel 6 value in the input is never copied and is replaced by the
        // split result.
        HashMap<Integer, Integer> result = new HashMap<>();
        try {
            if (channelsValues.get(CH_NUMB_OUT1) != null) {
                result.put(CH_NUMB_OUT1, channelsValues.get(CH_NUMB_OUT1));
            }
            if (channelsValues.get(CH_NUMB_OUT2) != null) {
                result.put(CH_NUMB_OUT2, channelsValues.get(CH_NUMB_OUT2));
            }

            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null) {
                result.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }
            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null) {
                result.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }
            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null) {
                result.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }

            // When channel 5 is absent, neither word is written to the result.
            if (channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null) {
                Integer fullValue = channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);

                if(fullValue != null) {
                    Map<Integer, Integer> twoChannels = convertTotalPowerValueAsValuesOfTwoChannels(fullValue);
                    result.putAll(twoChannels);
                }
            }
        }catch(Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromUiForModel() Exception = " + e);
        }
        return result;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Same steps as convertChannelsValuesFromUiForModel: the outputs and inputs are copied,
        // and channel 5's total is split into the two words that are sent.
        HashMap<Integer, Integer> result = new HashMap<>();
        try {
            if (channelsValues.get(CH_NUMB_OUT1) != null) {
                result.put(CH_NUMB_OUT1, channelsValues.get(CH_NUMB_OUT1));
            }
            if (channelsValues.get(CH_NUMB_OUT2) != null) {
                result.put(CH_NUMB_OUT2, channelsValues.get(CH_NUMB_OUT2));
            }

            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null) {
                result.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }
            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null) {
                result.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }
            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null) {
                result.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }

            if (channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null) {
                Integer fullValue = channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);

                if(fullValue != null) {
                    Map<Integer, Integer> twoChannels = convertTotalPowerValueAsValuesOfTwoChannels(fullValue);
                    result.putAll(twoChannels);
                }
            }
        }catch(Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromUiForModel() Exception = " + e);
        }
        return result;
    }

    private static Map<Integer, Integer> convertTotalPowerValueAsValuesOfTwoChannels(int fullValue) {
        // Widened to long because the split helpers take a long; the two words it returns are
        // written to channels 5 and 6 and replace any earlier entries for those keys.
        long valueForConvert = fullValue;

        int smallWord = ChannelsHelper.getSmallWordOfValue(valueForConvert);
        int bigWord = ChannelsHelper.getBigWordOfValue(valueForConvert);

        Map<Integer, Integer> resultMap = new HashMap<>();
        resultMap.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, smallWord);
        resultMap.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, bigWord);
        return resultMap;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        // Input channels have no single command. An impulse output always gets OutOn, so each tap
        // fires a pulse.
        if(ChannelsHelper.isInChannelByType(channel.getChannelType())){
            return "";
        }

        boolean isImpulse = ChannelsHelper.isImpulseByType(channel.getChannelType());

        // A trigger output that is currently on gets OutOff and one that is off gets OutOn, so a
        // single tap toggles it.
        if(!isImpulse && (ChannelsHelper.getChannelValueAsInteger(channel) != 0)){
            return ChannelCommandType.OutOff.toString();
        }

        return ChannelCommandType.OutOn.toString();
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
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Only the two outputs report a daily average.
        return isOutChannel(channelNumber);
    }

    @Override
    public Map<String, String> getCommandTitles(String controllerTypeAlias, String controllerModeKey, ArrayList<String> channelNumbers, int channelNumber) {
        // Assigns a title to each channel command of the given type and mode. OutStop and
        // DiscreteInverse get their type's own name. Every other command takes its title from
        // channelNumbers, whose entries are used as title strings.
        Collection<ChannelCommand_v2> channelsCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerTypeAlias, controllerModeKey);
        Map<String, String> commandTitles = new HashMap<>();

        for(ChannelCommand_v2 branchCommand : channelsCommands){
            if(branchCommand.getType() == ChannelCommandType.OutStop){
                commandTitles.put(branchCommand.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }

            if(branchCommand.getType() == ChannelCommandType.DiscreteInverse){
                commandTitles.put(branchCommand.getKey(), ChannelCommandType.DiscreteInverse.getName());
                continue;
            }

            // With fewer than two entries, OutOff and InInactive get no title at all, so the map
            // holds only the remaining commands.
            if (channelNumbers.size() < 2) {
                if (branchCommand.getType() == ChannelCommandType.OutOff
                    || branchCommand.getType() == ChannelCommandType.InInactive){
                    continue;
                }
            }

            int index = 0;
            // With two or more entries, OutOff and InInactive take entry 1 and everything else
            // takes entry 0; for example ["On","Off"] gives OutOn "On" and OutOff "Off". An empty
            // list makes get(0) throw for any remaining command.
            if (channelNumbers.size() > 1) {
                if (branchCommand.getType() == ChannelCommandType.OutOff
                        || branchCommand.getType() == ChannelCommandType.InInactive){
                    index = 1;
                }
            }

            commandTitles.put(branchCommand.getKey(), channelNumbers.get(index));
        }

        return commandTitles;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        // Titles here come only from getCommandTitles; this per-command lookup returns an empty
        // string for every key.
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter controllersParameter, String commandKey) {
        return "";
    }
}
