/*
 * Describes a single-output dimmable light to the shared controller framework: one output channel,
 * number 0, driven by the set-value command, with brightness held as 0–255 in the model and as
 * 0–100 in the UI. Received and stored values go toward the UI scaled by 100/255 and clamped to
 * 0–100, while UI and outgoing values are scaled by 2.55 and clamped to 0–255. Mode-dependent
 * methods read the mode through ControllersParametersHelper.getModeBits and act only when it
 * equals MODE_STANDARD (0). The class is a lazily created singleton that owns one PortHelper and
 * one StatisticHelper, and many overrides return empty collections, empty strings or
 * Integer.MIN_VALUE.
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
import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Singleton helper; callers obtain it through getInstance, and it keeps no per-controller state
 * beyond the two helper objects built in the constructor.
 */
public class EwelinkLightDimmerHelper extends ControllerHelperBase {
    /**
     * Mode code of the output channel; getOutChannelsModes and getChannelMode report this value,
     * so it is the only channel mode this device exposes.
     */
    private static final byte MODE_CH_OUT_VALUE = 0;
    /**
     * Mode code compared against the result of getModeBits; every mode check in this class accepts
     * only this value.
     */
    public static final int MODE_STANDARD = 0;

    /**
     * Number of the single real output channel; every value conversion treats this number
     * specially and passes all other channel numbers through unchanged.
     */
    public static final int CH_NUMB_OUT = 0;
    /**
     * Returned by getNumberOfComplexVirtualChannel; no other method here gives this number special
     * handling.
     */
    public static final int CH_NUMB_VIRTUAL = 1;

    /**
     * Model and display ranges: the model keeps 0–255 (CH_MIN_VALUE to CH_MAX_VALUE) and the UI
     * shows 0–100, so full brightness is 255 in the model and 100 on screen.
     */
    public static final int CH_MIN_VALUE = 0;
    public static final int CH_MAX_VALUE = 255;
    public static final int CH_MAX_VALUE_FOR_DISPLAY = 100;
    public static final int CH_VALUE_STEPS = 255;

    public static final int DEFAULT_VALUE_OUT_DELAY_ON_STANDART = 0;

    public static final int PARAM_NUMB_MODE_TYPE = 0;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 1;
    /**
     * Negative parameter numbers name per-output settings looked up by number; of these, only
     * PARAM_NUMB_OUT_SPEECH_TAG_SET_VALUE (-103) is read in this class, by the speech-tag methods.
     */
    public static final int PARAM_NUMB_OUT_NAME = -2;
    public static final int PARAM_NUMB_OUT_DISPLAY_COLOR = -1;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_SET_VALUE = -103;

    /**
     * Passed to the StatisticHelper constructor as its parameter number.
     */
    private static final int PARAM_NUMB_STATISTICS = 2;


    private static final int DEFAULT_VALUE_OUT_INIT_VALUE_STANDART = 0;

    /**
     * Index 0 holds MODE_STANDARD and index 1 the initial output value, the same numbers as
     * PARAM_NUMB_MODE_TYPE and PARAM_NUMB_OUT_INIT_VALUE; index 2 holds the output on-delay
     * default. All three are 0.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_STANDARD =
            new ArrayList<>(Arrays.asList(MODE_STANDARD, DEFAULT_VALUE_OUT_INIT_VALUE_STANDART,
            DEFAULT_VALUE_OUT_DELAY_ON_STANDART));

    /**
     * Model-to-display factor 100/255 ≈ 0.392. Both operands are cast to float first, because
     * integer division 100/255 would give 0 and every displayed value would collapse to 0.
     */
    private static final float CH_VALUE_RATIO_FOR_DISPLAY = (float)CH_MAX_VALUE_FOR_DISPLAY/(float)CH_MAX_VALUE;




    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;


    /**
     * Set once by getInstance and never cleared, so all callers share the same helper objects.
     */
    private static EwelinkLightDimmerHelper instance = null;
    private EwelinkLightDimmerHelper() {
        // The port list comes from getPorts(), which returns a new empty list; the remaining
        // arguments are fixed at Integer.MIN_VALUE or 0 for this device.
        mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0,
                0, 0);
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }
    /**
     * Synchronized so that two threads calling this for the first time at once cannot each build a
     * separate instance.
     */
    public static synchronized EwelinkLightDimmerHelper getInstance() {
        if(instance == null) {
            instance = new EwelinkLightDimmerHelper();
        }

        return instance;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public Map<String, String> getCommandTitles(String controllerKey, String modeKey, ArrayList<String> commandKeys, int mode) {
        Map<String, String> commandsTitles = new HashMap<>();

        return commandsTitles;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        commandsKeys.add(ChannelCommandType.OutSetValue.toString());

        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        if(channel == null){
            return commandsKeys;
        }

        commandsKeys.add(ChannelCommandType.OutSetValue.toString());

        return commandsKeys;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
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
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode) {
        return new LinkedHashSet<>();
    }


    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return ChannelCommandType.OutSetValue.getName();
        }
        if(commandKey.equals(ChannelCommandType.OutComfort.toString())){
            return ChannelCommandType.OutComfort.getName();
        }

        return "";
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        commandsKeys.add(ChannelCommandType.OutSetValue.toString());

        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> controlChannelsNumbers = new LinkedHashSet<>();

        controlChannelsNumbers.add(CH_NUMB_OUT);

        return controlChannelsNumbers;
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
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeBits(controllerMode);
    }

    /**
     * The switch has only a default branch, so every mode returns 11.
     */
    public int getVisualTypeByMode(int mode) {
        byte modeBits = getModeCode(mode);
        switch (modeBits){
            default: return 11;
        }
    }



    ///////////////////////////////////////////////////////////////////
    // channels

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        byte modeBits = getModeCode(controllerMode);
        if(modeBits == MODE_STANDARD){
                channelsNumbers.add(CH_NUMB_OUT);
        }

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT);

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Returned by getChannelMode for input channels; isInChannel never reports one here, so -1 is
     * not reached through that path.
     */
    private static byte getModeOfInChannel() {
        return -1;
    }

    private static byte getModeOfOutChannel() {
        return MODE_CH_OUT_VALUE;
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
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(final int controllerMode, String commandKey, int commandValue) {
        Map<Integer, Integer> channelsValues = new HashMap<>();

        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            channelsValues.put(CH_NUMB_OUT, commandValue);
        }

        return channelsValues;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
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
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> statesKeysSet = new LinkedHashSet<>();

        statesKeysSet.add(ChannelState.OutOn.getKey());
        statesKeysSet.add(ChannelState.OutOff.getKey());
        statesKeysSet.add(ChannelState.OutSetValue.getKey());

        return statesKeysSet;
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if(isOutChannel(channelNumber)){
            return getOutChannelsModes();
        }
        else if(isInChannel(channelNumber)){
            return getInChannelsModes();
        }
        else {
            return new LinkedHashSet<>();
        }
    }


    /**
     * Fresh set on each call, so callers may change the result without affecting later calls.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_CH_OUT_VALUE);

        return modes;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        return modes;
    }


    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        return isInChannel(channel.getNumber()) ? getModeOfInChannel() : getModeOfOutChannel();
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }


    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }





    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }
        return Integer.MIN_VALUE;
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
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, final int channelNumber, int channelValue, Collection<Channel> channels) {
        if(isOutChannel(channelNumber)){
            return ChannelCommandType.OutSetValue.toString();
        }
        else if(isInChannel(channelNumber)){
            if(channelValue == 0){
                return ChannelCommandType.InInactive.toString();
            }
            else if(channelValue > 0){
                return ChannelCommandType.InActive.toString();
            }
        }

        return "";
    }

    /**
     * Only channel 0 counts as an output; the static form is used by the instance overloads
     * further down.
     */
    public static boolean isOutChannel(int channelNumber) {
        return channelNumber == CH_NUMB_OUT;
    }

    /**
     * No channel number counts as an input channel on this device.
     */
    public static boolean isInChannel(int channelNumber) {
        return false;
    }


    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> signByNumberMap = new HashMap<>();

        signByNumberMap.put(CH_NUMB_OUT, true);

        return signByNumberMap;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int mode, int channelNumber) {
        return false;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> rightChannelsValues = new LinkedHashMap<>();

        for(Integer channelNumber : channelsValues.keySet()) {
            if(channelNumber != CH_NUMB_OUT){
                rightChannelsValues.put(channelNumber, channelsValues.get(channelNumber));
                continue;
            }

            // Starts as the unknown marker; it only changes when one of the two branches below
            // assigns a clamped value.
            int rightChannelValue = Integer.MIN_VALUE;

            int channelValue = channelsValues.get(channelNumber);
            if(channelValue != Integer.MIN_VALUE){
                channelValue = ChannelsHelper.convertValueWithFactor(CH_VALUE_RATIO_FOR_DISPLAY, channelsValues.get(channelNumber));
            }

            if (channelValue > CH_MAX_VALUE_FOR_DISPLAY) {
                rightChannelValue = CH_MAX_VALUE_FOR_DISPLAY;
            } else if (channelValue != Integer.MIN_VALUE) {
                // Zero and negative scaled values both become CH_MIN_VALUE (0).
                rightChannelValue = (channelValue <= 0) ? CH_MIN_VALUE : channelValue;
            }

            rightChannelsValues.put(channelNumber, rightChannelValue);
        }

        return rightChannelsValues;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        // Parameters need no scaling; the map is copied into a new LinkedHashMap keeping the
        // caller's order.
        LinkedHashMap<Integer, Integer> rightParamsValues = new LinkedHashMap<>(paramsValues);
        return rightParamsValues;
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        HashMap<Integer, Integer> rightChannelsValues = new HashMap<>();

        for(Integer channelNumber : channelsValues.keySet()) {
            if(channelNumber != CH_NUMB_OUT){
                rightChannelsValues.put(channelNumber, channelsValues.get(channelNumber));
                continue;
            }

            int rightChannelValue = ChannelsHelper.convertValueWithFactor(2.55F, channelsValues.get(channelNumber));
            if(rightChannelValue > CH_MAX_VALUE){
                rightChannelValue = CH_MAX_VALUE;
            }
            else if(rightChannelValue == Integer.MIN_VALUE){
                rightChannelValue = Integer.MIN_VALUE;
            }
            else if(rightChannelValue <= 0){
                rightChannelValue = 0;
            }
            rightChannelsValues.put(channelNumber, rightChannelValue);
        }

        return rightChannelsValues;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        Map<Integer, Integer> rightParamsValues = new HashMap<>(paramsValues);
        return rightParamsValues;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> rightChannelsValues = new LinkedHashMap<>();

        for(Integer channelNumber : channelsValues.keySet()) {
            if(channelNumber != CH_NUMB_OUT){
                rightChannelsValues.put(channelNumber, channelsValues.get(channelNumber));
                continue;
            }

            int rightChannelValue = ChannelsHelper.convertValueWithFactor(CH_VALUE_RATIO_FOR_DISPLAY, channelsValues.get(channelNumber));
            if(rightChannelValue > CH_MAX_VALUE_FOR_DISPLAY){
                rightChannelValue = CH_MAX_VALUE_FOR_DISPLAY;
            }
            else if(rightChannelValue <= 0){
                rightChannelValue = 0;
            }
            rightChannelsValues.put(channelNumber, rightChannelValue);
        }

        return rightChannelsValues;
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        HashMap<Integer, Integer> rightChannelsValues = new HashMap<>();

        for(Integer channelNumber : channelsValues.keySet()) {
            if(channelNumber != CH_NUMB_OUT){
                rightChannelsValues.put(channelNumber, channelsValues.get(channelNumber));
                continue;
            }

            int rightChannelValue = ChannelsHelper.convertValueWithFactor(2.55F,
                    channelsValues.get(channelNumber));
            if(rightChannelValue >= CH_MAX_VALUE){
                rightChannelValue = CH_MAX_VALUE;
            }
            else if(rightChannelValue <= 0){
                rightChannelValue = 0;
            }
            rightChannelsValues.put(channelNumber, rightChannelValue);
        }

        return rightChannelsValues;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        String commandKeyForSend = "";
        if(isOutChannel(channel.getNumber())){
            if(ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                commandKeyForSend = ChannelCommandType.OutSetValue.toString();
            }
        }

        return commandKeyForSend;
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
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
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }


    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> params) {
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_MODE_TYPE, params);
        if(parameter == null){
            return new ArrayList<>();
        }
        byte modeBits = ControllersParametersHelper.getModeBits(parameter.getValue());
        if(modeBits != MODE_STANDARD){
            return new ArrayList<>();
        }
        return getSpeechTagsForNewChannelsValues_Standard(channelsValues, params);
    }

    /**
     * For each channel, looks up the speech-tag parameter for that channel and adds its title
     * followed by a space and the channel's value; e.g. title "T" and value 40 give "T 40".
     * Channel 0 uses parameter -103; other channels look up Integer.MIN_VALUE, and any channel
     * whose parameter is not found is skipped.
     */
    private static ArrayList<String> getSpeechTagsForNewChannelsValues_Standard(LinkedHashMap<Integer, Integer> rightChannelsValues,
                                                                         Collection<ControllersParameter> controllerParams) {
        ArrayList<String> speechTagsForNewValues = new ArrayList<>();

        for(int chNumber : rightChannelsValues.keySet()) {
            int paramSpeechTag = Integer.MIN_VALUE;
            if (chNumber == CH_NUMB_OUT) {
                paramSpeechTag = PARAM_NUMB_OUT_SPEECH_TAG_SET_VALUE;
            }

            ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(paramSpeechTag, controllerParams);
            if (parameter == null) {
                continue;
            }
            speechTagsForNewValues.add(parameter.getTitle() + " " + String.valueOf(rightChannelsValues.get(chNumber)));
        }

        return speechTagsForNewValues;
    }

    /**
     * Same lookup as the list version, but returns only the first tag built in key order, or null
     * when no channel has a matching speech-tag parameter.
     */
    private static String getSpeechTagForNewValueOfOutChannel(LinkedHashMap<Integer, Integer> rightChannelsValues,
                                                                      Collection<ControllersParameter> controllerParams) {
        for(int chNumber : rightChannelsValues.keySet()) {
            int paramSpeechTag = Integer.MIN_VALUE;
            if (chNumber == CH_NUMB_OUT) {
                paramSpeechTag = PARAM_NUMB_OUT_SPEECH_TAG_SET_VALUE;
            }

            ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(paramSpeechTag, controllerParams);
            if (parameter == null) {
                continue;
            }

            return parameter.getTitle() + " " + String.valueOf(rightChannelsValues.get(chNumber));
        }

        return null;
    }


    ///////////////////////////////////////////////////////////////////
    // statistics

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> channelsNumbers = new ArrayList<>();

        channelsNumbers.add(CH_NUMB_OUT);

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params){
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        byte modeBits = getModeCode(controllerMode);
        if(modeBits == MODE_STANDARD){
            channelsNumbers.add(CH_NUMB_OUT);
        }

        return channelsNumbers;
    }


    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> paramsNumbersOfStatistics = new ArrayList<>();

        paramsNumbersOfStatistics.add(CH_NUMB_OUT);

        return paramsNumbersOfStatistics;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbersOfStatistics = new LinkedHashSet<>();

        paramsNumbersOfStatistics.add(CH_NUMB_OUT);

        return paramsNumbersOfStatistics;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
                                                                                                                       byte mode,
                                                                                                                        Collection<Channel> channels,
                                                                                                                       Map<Integer, Integer> channelsValues,
                                                                                                                       Controller controller,
                                                                                                                       Map<String, Set<ChannelCommand_v2>> commands) {
        // One entry per channel value: null keys and null values are skipped, the title is the
        // value converted to display units as a string, and the channel name falls back to "" when
        // no channel with that number is in the collection.
        ArrayList<StatisticsEntityDataUi> commandsOfChannels = new ArrayList<>();

        for(Integer channelNumber : channelsValues.keySet()) {
            if (channelNumber == null || isInChannel(channelNumber)) {
                continue;
            }

            Integer channelValue = channelsValues.get(channelNumber);
            if (channelValue == null) {
                continue;
            }
            String commandTitle = convertOutChannelValueFromModelToUi(channelValue);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            String channelName = channel == null ? "" : channel.getName();

            StatisticsEntityDataUi statisticsEntityData = new StatisticsEntityDataUi(channelName, commandTitle, "", channelNumber);
            commandsOfChannels.add(statisticsEntityData);
        }

        return commandsOfChannels;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey,
                                                                                                                     byte mode,
                                                                                                                      Collection<Channel> channels,
                                                                                                                      SparseIntArray channelsValues,
                                                                                                                     Controller controller,
                                                                                                                     Map<String, Set<ChannelCommand_v2>> commands) {
        // Only the standard mode is handled; any other mode code gives an empty list.
        byte modeBits = ControllersParametersHelper.getModeBits(mode);
        if(modeBits != MODE_STANDARD){
            return new ArrayList<>();
        }

        return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Standard(controllerKey, mode, channels,
                channelsValues, controller, commands);
    }

    /**
     * isInChannel(int) returns false for every number, so the loop skips every entry and the list
     * comes back empty. The rest shows the lookup chain each entry would go through: channel by
     * number, its command set by universal key, the command key for the value, then the command's
     * alias as the title.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Standard(String allCharsOnOffKey,
                                                                                                                     byte modeCode,
                                                                                                                     Collection<Channel> allChannels,
                                                                                                                     SparseIntArray channelsValues,
                                                                                                                     Controller controller,
                                                                                                                     Map<String, Set<ChannelCommand_v2>> allCharsCommands) {
        ArrayList<StatisticsEntityDataUi> commandsOfChannels = new ArrayList<>();

        for(int keyIndex = 0; keyIndex < channelsValues.size(); keyIndex++) {
            int channelNumber = channelsValues.keyAt(keyIndex);
            if(!isInChannel(channelNumber)){
                continue;
            }

            int channelValue = channelsValues.get(channelNumber);

            Channel channel = ChannelsHelper.getChannelByNumb(allChannels, channelNumber);
            if(channel == null){
                continue;
            }

            // Commands are stored per channel under a universal key built from controller, channel
            // and mode code; a key with no entry yields null commands, and then the title falls
            // back to "".
            String universalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, modeCode);
            Set<ChannelCommand_v2> commands = allCharsCommands.get(universalKey);
            String commandKey = getCommandKeyByChannelValue(modeCode, channelNumber, channelValue, allChannels);
            ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands, commandKey);

            String commandTitle = channelCommand == null ? "" : channelCommand.getAlias();

            StatisticsEntityDataUi statisticsEntityData = new StatisticsEntityDataUi(channel.getName(), commandTitle, "", channelNumber);
            commandsOfChannels.add(statisticsEntityData);
        }

        return commandsOfChannels;
    }

    @Override
    public String getParamMea(byte modeCode, int paramNumber) {
        return "";
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte modeCode) {
        return true;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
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
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return false;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        if(channelNumber != CH_NUMB_OUT){
            return true;
        }

        if (channelValueString.equals("") || channelValueString.equals(String.valueOf(Integer.MIN_VALUE)) ||
                StringHelper.isStrIsIntegerInRange(channelValueString, CH_MIN_VALUE, CH_MAX_VALUE_FOR_DISPLAY)){
            return true;
        }

        return false;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        if(channelNumber != CH_NUMB_OUT){
            return true;
        }

        return (channelValue >= CH_MIN_VALUE) && (channelValue <= CH_MAX_VALUE) ;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels,
                                                                            Collection<ControllersParameter> params, Controller controller) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels,
                                                                            Controller controller) {
        return new LinkedHashSet<>();
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        int rightChChValue = 0;
        try{
            rightChChValue = Integer.parseInt(channelValue);
        }
        catch (Exception e){
        }
        float fromUiToModelValue = 2.55F;
        return ChannelsHelper.convertValueWithFactor(fromUiToModelValue, rightChChValue);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);

        if(modeBits == MODE_STANDARD){
            String str = "";
            if(channelNumber == CH_NUMB_OUT) {
                str = convertOutChannelValueFromModelToUi(channelValue);
            }
            return str;
        }

        return "";
    }


    /**
     * No clamping here, unlike the map conversions: a model value above 255 would give a display
     * value above 100.
     */
    private static String convertOutChannelValueFromModelToUi(int chModelValue){
        return String.valueOf(ChannelsHelper.convertValueWithFactor(CH_VALUE_RATIO_FOR_DISPLAY, chModelValue));
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return (byte)(-1);
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return (byte)(-128);
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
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
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return false;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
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
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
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
    public void updateChannelsTypeByParameters(Controller controller) {
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsOfGroup, int mode, boolean isOutResultsChannelsGroup) {
    }

    @Override
    public boolean needSumChannelValue(int mode, String commandKey, int chNumber) {
        return false;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int mode, ControllersParameter parameter, String commandsKey) {
        return "";
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey,
                                                                             Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }



}
