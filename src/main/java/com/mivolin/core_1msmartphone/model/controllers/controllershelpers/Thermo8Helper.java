/*
 * Describes an eight-input temperature controller to the rest of the app through the
 * ControllerHelperBase contract, using one lazily created shared instance. Channels 0 to 7 are
 * temperature inputs and channel 8 is a virtual channel. The device has no output channels, so
 * almost every output, parameter, state and mode query answers with a new empty collection, an
 * empty string or a sentinel such as Integer.MIN_VALUE or -1. Input values go through
 * ModeSensorHelper for UI conversion, statistics rows are built only from input channels, and
 * default names are derived from channel numbers. The static isInChannel and isOutChannel decide
 * each channel's kind, and the instance overloads, mode lookups and statistics code all call them.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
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
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.Converter;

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
 * Holds no per-controller state: its only instance fields are the statistic and port helpers built
 * once at construction, and every other answer comes from constants and the arguments passed in.
 */
public class Thermo8Helper extends ControllerHelperBase {

    /**
     * Log tag formed by prefixing "1m_c" to the simple class name, which gives
     * "1m_cThermo8Helper".
     */
    private final static String TAG = "1m_c"+Thermo8Helper.class.getSimpleName();

    /**
     * The only mode an input channel reports; getInChannelsModes and getModeOfInChannel both
     * return it. It is also 0, like getModeOfOutChannel, so getChannelMode gives 0 for every
     * channel.
     */
    private static final byte MODE_CH_IN_VALUE = 0;

    /**
     * Input channel numbers run consecutively from 0 to 7. isInChannel, both conversion switches,
     * getChannelMea, getDefaultChannelName and the statistics and scenario lists each spell out
     * all eight, so adding an input means changing every one of them.
     */
    public static final int CH_NUMB_IN_TEMP1 = 0;
    public static final int CH_NUMB_IN_TEMP2 = 1;
    public static final int CH_NUMB_IN_TEMP3 = 2;
    public static final int CH_NUMB_IN_TEMP4 = 3;
    public static final int CH_NUMB_IN_TEMP5 = 4;
    public static final int CH_NUMB_IN_TEMP6 = 5;
    public static final int CH_NUMB_IN_TEMP7 = 6;
    public static final int CH_NUMB_IN_TEMP8 = 7;

    /**
     * Evaluates to 8, one past the last input. isInChannel rejects it,
     * getNumberOfComplexVirtualChannel reports it, and it is the only number
     * isSmoothChangingValueOfChannel returns false for.
     */
    public static final int CH_NUMB_VIRTUAL = CH_NUMB_IN_TEMP8+1;

    /** регистр отсутствующего значения сенсора */
    public static final int VALUE_SENSOR_ABSENT = -10000;
    /**
     * Reuses the sensor helper's absent-value text, so this controller shows a missing reading the
     * same way ModeSensorHelper does.
     */
    static final String VALUE_SENSOR_ABSENT_STR = ModeSensorHelper.VALUE_SENSOR_ABSENT_STR;

    /**
     * Parameter 0 is the only parameter getParamsNumbersOfStatistics and
     * getParamsNumbersOfStatisticsByControllerMode report.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Parameter 1 is handed to the StatisticHelper below, so that helper is bound to a different
     * number than the relay-mode parameter.
     */
    private static final int PARAM_NUMB_STATISTICS = 1;
    /**
     * Name and speech-tag numbers are negative so they cannot collide with the device parameters 0
     * and 1. For input n (0-based) the name number is -(n+1) and the speech tag is -(101+n); for
     * example TEMP5 is channel 4, with name -5 and tag -105.
     */
    public static final int PARAM_NUMB_IN_TEMP1_NAME = -1;
    public static final int PARAM_NUMB_IN_TEMP1_SPEECH_TAG = -101;
    public static final int PARAM_NUMB_IN_TEMP2_NAME = -2;
    public static final int PARAM_NUMB_IN_TEMP2_SPEECH_TAG = -102;
    public static final int PARAM_NUMB_IN_TEMP3_NAME = -3;
    public static final int PARAM_NUMB_IN_TEMP3_SPEECH_TAG = -103;
    public static final int PARAM_NUMB_IN_TEMP4_NAME = -4;
    public static final int PARAM_NUMB_IN_TEMP4_SPEECH_TAG = -104;
    public static final int PARAM_NUMB_IN_TEMP5_NAME = -5;
    public static final int PARAM_NUMB_IN_TEMP5_SPEECH_TAG = -105;
    public static final int PARAM_NUMB_IN_TEMP6_NAME = -6;
    public static final int PARAM_NUMB_IN_TEMP6_SPEECH_TAG = -106;
    public static final int PARAM_NUMB_IN_TEMP7_NAME = -7;
    public static final int PARAM_NUMB_IN_TEMP7_SPEECH_TAG = -107;
    public static final int PARAM_NUMB_IN_TEMP8_NAME = -8;
    public static final int PARAM_NUMB_IN_TEMP8_SPEECH_TAG = -108;

    /**
     * A second fixed log prefix, kept apart from TAG.
     */
    private final static String TAG_LOG = "cThermo8Helper ";

    /**
     * Created once with parameter number 1; getStatisticHelper returns this same object on every
     * call.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    /**
     * Shared by all code through the class, and keeps insertion order. getSensorsTypes returns a
     * copy, so changes a caller makes to its result never reach this map.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    /**
     * Built in a field initializer, so it runs during construction before the constructor body. It
     * receives the list from getPorts() (empty for this device), four Integer.MIN_VALUE arguments
     * and four zeros.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE,
            Integer.MIN_VALUE, Integer.MIN_VALUE,
            Integer.MIN_VALUE, 0,
            0,
            0, 0);

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private Thermo8Helper(){
    }


    /**
     * Stays null until the first getInstance call creates it.
     */
    private static Thermo8Helper instance;

    /**
     * Synchronized so that two threads racing on the first call cannot each create an instance;
     * after that every call returns the same object.
     */
    public static synchronized Thermo8Helper getInstance() {
        if(instance == null){
            instance = new Thermo8Helper();
        }
        return instance;
    }

    /**
     * A channel is visible when no visibility parameter is found, or when the found parameter's
     * value is exactly 1, so a value of 0 or 2 would hide it. getParamOfVisibility returns null
     * here, so every channel number, including 8, is reported visible.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int channelNumber) {
        ControllersParameter param = getParamOfVisibility(params, channelNumber);
        return param == null || param.getValue() == 1;
    }

    /**
     * Returns the shared field, not a new helper.
     */
    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Returns a new empty map on every call, so the caller may fill it without affecting other
     * callers.
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerKey, String mode, ArrayList<String> states, int blockVer) {
        return new HashMap<>();
    }

    /**
     * The command keys across all channels form a single entry, the InValue key. A new
     * LinkedHashSet is built per call, so callers may change it.
     */
    @NonNull @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.InValue.toString());
        return commandsKeys;
    }

    /**
     * channelMode plays no part; the answer equals getCommandsKeysOfChannel for the same channel
     * and controller mode.
     */
    @NonNull @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode,
                                                                       byte channelMode) {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    /**
     * Gives the same one-key set for any channel and any mode, the virtual channel included,
     * without reading the channel.
     */
    @NonNull @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
    }

    /**
     * This device exposes no parameter commands, so a new empty set is returned.
     */
    @NonNull @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    /**
     * paramMode is not read; this delegates to getCommandsKeysOfParameter, which is empty.
     */
    @NonNull @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param,
                                                                       int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @NonNull @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * There are no controller-level commands; this and the by-mode-key and by-mode variants below
     * all return new empty sets.
     */
    @NonNull @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    /**
     * No channel acts as a control channel, since every real channel is an input.
     */
    @NonNull @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        return new LinkedHashSet<>();
    }

    /**
     * Control parameters and parameter masks do not exist for any controller mode.
     */
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @NonNull @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @NonNull @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerVer) {
        return new LinkedHashSet<>();
    }

    /**
     * Each channel offers the InValue command whatever the mode, channel or parameters passed in.
     */
    @NonNull @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode,
            Channel channel, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
    }

    @NonNull @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode,
                                                                                         ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @NonNull @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode,
                                                                                             int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @NonNull @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    /**
     * Delegates to ControllersParametersHelper.getModeBits; this is the only mode handling here
     * whose result depends on controllerMode.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeBits(controllerMode);
    }

    /**
     * Lists the eight inputs in ascending order, 0 to 7, for scenario conditions. The virtual
     * channel 8 is left out and the arguments are not read.
     */
    @NonNull @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode,
                                                                             Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channels = new LinkedHashSet<>();
        channels.add(CH_NUMB_IN_TEMP1);
        channels.add(CH_NUMB_IN_TEMP2);
        channels.add(CH_NUMB_IN_TEMP3);
        channels.add(CH_NUMB_IN_TEMP4);
        channels.add(CH_NUMB_IN_TEMP5);
        channels.add(CH_NUMB_IN_TEMP6);
        channels.add(CH_NUMB_IN_TEMP7);
        channels.add(CH_NUMB_IN_TEMP8);
        return channels;
    }

    /**
     * No output channels or output control parameters exist for any mode.
     */
    @NonNull @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode,
                        Collection<Channel> channels, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>();
    }

    @NonNull @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * True only when commandKey exactly equals the InValue key string. commandKey must not be
     * null, because equals is called on it.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    /**
     * True only for the OutSetValue key; the same non-null rule for commandKey applies.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    /**
     * No command can be set on the controller as a whole.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    /**
     * No channel values are derived from a controller command, so the map is always empty.
     */
    @NonNull @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey,
                                                               int commandValue) {
        return new HashMap<>();
    }

    /**
     * Every parameter resolves to the shared undefined marker from ControllersParametersHelper.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }


    /**
     * The controller has no states in any mode.
     */
    @NonNull @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }

    @NonNull @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * channelMode is not read; this delegates to the by-controller-mode variant.
     */
    @NonNull @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode,
            int channelNumber, byte channelMode,
            Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Every channel has exactly one state key, InValue, taken from ChannelState.
     */
    @NonNull @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber,
                                                             Collection<Channel> channels, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>(Collections.singleton(ChannelState.InValue.getKey()));
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }


    /**
     * No controller modes are declared.
     */
    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    /**
     * isOutChannel is false for every number, so the first branch is never taken. Inputs 0 to 7
     * get the one-element set holding MODE_CH_IN_VALUE, and any other number, for example 8, gets
     * an empty set.
     */
    @NonNull @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if(isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        }else if(isInChannel(channelNumber)) {
            return getInChannelsModes();
        }else{
            return new LinkedHashSet<>();
        }
    }

    private static byte getModeOfInChannel(){
        return MODE_CH_IN_VALUE;
    }

    private static byte getModeOfOutChannel(){
        return 0;
    }

    /**
     * Returns a new empty set, because no output channel exists.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes(){
        return new LinkedHashSet<>();
    }

    /**
     * Returns a new set holding only MODE_CH_IN_VALUE.
     */
    public static LinkedHashSet<Byte> getInChannelsModes(){
        return new LinkedHashSet<>(Collections.singleton(MODE_CH_IN_VALUE));
    }

    /**
     * channel must not be null, since getNumber is called on it. Inputs go through
     * getModeOfInChannel and everything else through getModeOfOutChannel, and both return 0.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        return isInChannel(channel.getNumber()) ? getModeOfInChannel() : getModeOfOutChannel();
    }

    /**
     * Returns -1 for every parameter, since parameters have no modes here.
     */
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @NonNull @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * Every channel value maps to the InValue command, whatever the number or value.
     */
    @NonNull @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue,
                                              Collection<Channel> channels) {
        return ChannelCommandType.InValue.toString();
    }

    /**
     * -1 means no channel carries a significant value; the value variant below uses
     * Integer.MIN_VALUE for the same purpose.
     */
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    /**
     * No command corresponds to parameter values, parameter mask values, channel value sets or
     * single channel commands; each of these lookups returns an empty string.
     */
    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        return "";
    }

    /**
     * Values are never summed; getSumChannelValue returns Integer.MIN_VALUE for any list.
     */
    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Marks each input 0 to 7 as holding signed values. Channel 8 has no entry, so looking it up
     * in this map gives null rather than false.
     */
    @NonNull @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> map = new HashMap<>();
        map.put(CH_NUMB_IN_TEMP1, true);
        map.put(CH_NUMB_IN_TEMP2, true);
        map.put(CH_NUMB_IN_TEMP3, true);
        map.put(CH_NUMB_IN_TEMP4, true);
        map.put(CH_NUMB_IN_TEMP5, true);
        map.put(CH_NUMB_IN_TEMP6, true);
        map.put(CH_NUMB_IN_TEMP7, true);
        map.put(CH_NUMB_IN_TEMP8, true);
        return map;
   }

    /**
     * True for every number except the virtual channel: for example, 3 gives true, 8 gives false
     * and 20 gives true.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber) {
        return channelNumber != CH_NUMB_VIRTUAL;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return false;
    }

    /**
     * Copies the map without scaling, and the LinkedHashMap keeps the caller's iteration order.
     * The parameter variant below behaves the same way.
     */
    @NonNull @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode,
                                                                               Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    @NonNull @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode,
                                                                             Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    /**
     * Copies into a HashMap without scaling, so the input order is not kept; the parameter variant
     * below does the same.
     */
    @NonNull @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode,
                                                                     Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    @NonNull @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    /**
     * Inputs 0 to 7 are formatted by ModeSensorHelper.convertTemperatureForUi. Any other number,
     * for example 8, goes to the analog-channel formatter with the arguments 1f and 0. This switch
     * must list the same channels as convertChannelValueFromUiToModel so that values convert back
     * the same way.
     */
    @NonNull @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue){
        switch(channelNumber){
            case CH_NUMB_IN_TEMP1:
            case CH_NUMB_IN_TEMP2:
            case CH_NUMB_IN_TEMP3:
            case CH_NUMB_IN_TEMP4:
            case CH_NUMB_IN_TEMP5:
            case CH_NUMB_IN_TEMP6:
            case CH_NUMB_IN_TEMP7:
            case CH_NUMB_IN_TEMP8:
                return ModeSensorHelper.convertTemperatureForUi(channelValue);
        }
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1f, 0);
    }

    /**
     * Mirrors convertChannelValueFromModelToUi: inputs are parsed by convertTemperatureForModel,
     * and other numbers by the analog parser with 1f.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        switch(channelNumber){
            case CH_NUMB_IN_TEMP1:
            case CH_NUMB_IN_TEMP2:
            case CH_NUMB_IN_TEMP3:
            case CH_NUMB_IN_TEMP4:
            case CH_NUMB_IN_TEMP5:
            case CH_NUMB_IN_TEMP6:
            case CH_NUMB_IN_TEMP7:
            case CH_NUMB_IN_TEMP8:
                return ModeSensorHelper.convertTemperatureForModel(channelValue);
        }
        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1f);
    }


    /**
     * Every string and integer value is accepted for every channel and mode.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return true;
    }

    /**
     * No channel value is derived from a controller value.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber,
                                                             String commandKey, int channelValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Returns channelValue unchanged, whatever the command key.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber,
                                                          String commandKey, int channelValue) {
        return channelValue;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber,
                                         String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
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
     * No speech tags are produced; a new empty list is returned per call.
     */
    @NonNull @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<>();
        return speechTags;
    }

    /**
     * No independent impulse or trigger output channels exist, so both lookups return new empty
     * sets.
     */
    @NonNull @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params,
                                                                         Controller controller) {
        return new LinkedHashSet<>();
    }

    @NonNull @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels,
                                                                            Controller controller) {
        return new LinkedHashSet<>();
    }

    /**
     * Parses with factor 1, matching convertParamValueFromModelToUi, so both directions use the
     * same scale.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @NonNull @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue){
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    /**
     * Parameter masks are not supported: the text is empty and the model value is
     * Integer.MIN_VALUE.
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
     * Every channel counts as independent.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber){
        return true;
    }

    /**
     * Parameters are unsigned and masks never use AND.
     */
    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    /**
     * Controller values are entered as text in every mode.
     */
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    /**
     * Lists inputs 0 to 7 in ascending order for statistics without reading firmwareVersion, which
     * matches the by-mode variant below.
     */
    @NonNull @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> numbers = new ArrayList<>();
        numbers.add(CH_NUMB_IN_TEMP1);
        numbers.add(CH_NUMB_IN_TEMP2);
        numbers.add(CH_NUMB_IN_TEMP3);
        numbers.add(CH_NUMB_IN_TEMP4);
        numbers.add(CH_NUMB_IN_TEMP5);
        numbers.add(CH_NUMB_IN_TEMP6);
        numbers.add(CH_NUMB_IN_TEMP7);
        numbers.add(CH_NUMB_IN_TEMP8);
        return numbers;
    }

    @NonNull @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                                  int firmwareVersion,
                                                      Collection<ControllersParameter> params) {
        // Ignores firmwareVersion and params and always lists all eight inputs.
        LinkedHashSet<Integer> channelsNumbersForStat = new LinkedHashSet<>();
        channelsNumbersForStat.add(CH_NUMB_IN_TEMP1);
        channelsNumbersForStat.add(CH_NUMB_IN_TEMP2);
        channelsNumbersForStat.add(CH_NUMB_IN_TEMP3);
        channelsNumbersForStat.add(CH_NUMB_IN_TEMP4);
        channelsNumbersForStat.add(CH_NUMB_IN_TEMP5);
        channelsNumbersForStat.add(CH_NUMB_IN_TEMP6);
        channelsNumbersForStat.add(CH_NUMB_IN_TEMP7);
        channelsNumbersForStat.add(CH_NUMB_IN_TEMP8);
        return channelsNumbersForStat;
    }

    /**
     * Only parameter 0 is reported, and firmwareVersion is not read.
     */
    @NonNull @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> paramsNumbers = new ArrayList<>();
        paramsNumbers.add(Thermo8Helper.PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }

    @NonNull @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion,
                                                          Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbersForStat = new LinkedHashSet<>();
        // Only the relay-mode-type parameter is reported, whatever firmwareVersion is passed.
        paramsNumbersForStat.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbersForStat;
    }

    /**
     * Returns the temperature unit label for inputs 0 to 7 and an empty string for any other
     * number; the in-channel statistics rows use it as their unit.
     */
    private String getChannelMea(int chNumb) {
        switch (chNumb){
            case CH_NUMB_IN_TEMP1: case CH_NUMB_IN_TEMP2: case CH_NUMB_IN_TEMP3:
            case CH_NUMB_IN_TEMP4: case CH_NUMB_IN_TEMP5: case CH_NUMB_IN_TEMP6:
            case CH_NUMB_IN_TEMP7: case CH_NUMB_IN_TEMP8:
                return ModeSensorHelper.MEA_TEMPERATURE;
            default: return "";
        }
    }

    /**
     * No energy monitors are attached.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    /**
     * Every channel gets an empty help entry.
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params){
        return HelpInfo.createEmpty();
    }

    /**
     * Reads the title and text from string resources through AppCore.getContext() on each call, so
     * that context must be available.
     */
    @Override
    public HelpInfo getHelpInfoOfRtc() {
        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String text = AppCore.getContext().getString(R.string.help_info_rtc_text_sda_gpio4_scl_gpio5);
        return new HelpInfo(title, text);
    }

    /**
     * The device has no ports. This is also called while mPortHelper is being built.
     */
    @NonNull @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<>();
    }

    /**
     * Returns the PortHelper built during construction.
     */
    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    /**
     * Channel groups carry no data here, and no output channel keeps a daily average.
     */
    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return false;
    }

    /**
     * Does nothing, because channel types do not depend on group membership.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsOfGroup, int controllerNumb, boolean isIndependent) {

    }

    /**
     * Channel names are not derived from parameters, so this reports that nothing changed.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    /**
     * No command titles are set; the title lookups below all return empty strings.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return false;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param,
                                                    String commandKey) {
        return "";
    }

    /**
     * Does nothing, because channel types do not depend on parameters.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {

    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    /**
     * No controller command value or mask value can be computed; both return Integer.MIN_VALUE.
     */
    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode,
                                            String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Leaves the groups untouched and reports no change.
     */
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                        Collection<ChannelsGroup> groups) {
        return false;
    }


    /**
     * Returns the same object it received, with no changes made.
     */
    @NonNull
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(@NonNull StatisticsParsedData data) {
        return data;
    }


    /**
     * Reads one value per channel with no word combining. SparseIntArray.get gives
     * ChannelsHelper.VALUE_UNDEFINED when the channel number is absent.
     */
    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber,
                                                            SparseIntArray responseChannelsValues) {
        return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
    }

    /**
     * Returns -128, Byte.MIN_VALUE, for every channel number.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return -128;
    }

    /**
     * Returns a copy, so callers cannot change SENSOR_TYPES through the result.
     */
    @NonNull
    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * Both the outgoing and the incoming map are copied without any value changes.
     */
    @NonNull
    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    @NonNull
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    /**
     * Returns 8, the virtual channel.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    /**
     * Returns null, so callers must handle a missing display-mode parameter.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    /**
     * Mode titles, units and keys are all empty strings for this controller.
     */
    @NonNull @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public String getParamMea(byte mode, int paramNumb) {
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

    /**
     * Output statistics are always empty, since there are no output channels.
     */
    @NonNull
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues,
            Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        return new ArrayList<>();
    }

    /**
     * Builds one statistics row per input channel present in channelsValues. The mode byte is
     * widened to int for conversion, the title is the matching channel's name, and the unit comes
     * from getChannelMea.
     */
    @NonNull
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues,
            Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> items = new ArrayList<>();
        // Walks the array by index, so only numbers that actually hold a value are visited, in the
        // ascending key order that SparseIntArray keeps.
        for(int i=0;i<channelsValues.size();i++){
            int chNumb = channelsValues.keyAt(i);
            // Skips every number that is not an input, for example the virtual channel 8.
            if(isInChannel(chNumb)){
                // The key came from keyAt, so a value is present and the default 0 of get is never
                // used.
                int value = channelsValues.get(chNumb);
                String sValue = convertChannelValueFromModelToUi(mode, chNumb, value);
                Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);
                // A value whose number matches no Channel still gets a row, with an empty title.
                String title = (channel == null) ? "" : channel.getName();
                String mea = getChannelMea(chNumb);
                items.add(new StatisticsEntityDataUi(title, sValue, mea, chNumb));
            }
        }
        return items;
    }

    /**
     * The instance overloads ignore the mode and channel collection and delegate to the static
     * checks.
     */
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
        return isInChannel(channelNumber);
    }

    /**
     * Returns false for every number, because this device has no output channels.
     */
    public static boolean isOutChannel(int channelNumb) {
        return false;
    }

    /**
     * True exactly for 0 to 7: for example, 7 gives true, while 8 and -1 give false.
     */
    public static boolean isInChannel(int channelNumb) {
        return channelNumb == CH_NUMB_IN_TEMP1 || channelNumb == CH_NUMB_IN_TEMP2 || channelNumb == CH_NUMB_IN_TEMP3 ||
                channelNumb == CH_NUMB_IN_TEMP4 || channelNumb == CH_NUMB_IN_TEMP5 || channelNumb == CH_NUMB_IN_TEMP6 ||
                channelNumb == CH_NUMB_IN_TEMP7 || channelNumb == CH_NUMB_IN_TEMP8;
    }


    /**
     * Returns null for every list and channel, which makes isChannelVisible report every channel
     * as visible.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> params, int channelNumb) {
        return null;
    }

    /**
     * Looks up the parameter by number and returns 15 when it is absent. Otherwise it splits the
     * parameter value into bytes with Converter.intToByteArray_2, passing true, and returns the
     * byte at index sensorTypeNumber.
     */
    private static byte getSensorType(Collection<ControllersParameter> params, int paramsNumb, int sensorTypeNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramsNumb, params);
        if(param == null) {
            return 15;
        }else{
            return Converter.intToByteArray_2(param.getValue(), true)[sensorTypeNumber];
        }
    }


    /**
     * Packs two bytes, both 15, into an int with Converter.byteArrayToInt, passing false. Each
     * byte equals the fallback that getSensorType returns for a missing parameter.
     */
    public static int getDefaultValueParamSensors() {
        return Converter.byteArrayToInt(
                new byte[]{
                        15,
                        15
                }, false);
    }

    /**
     * Names are numbered from 1 while channels are numbered from 0: channel 0 becomes the default
     * temperature name followed by "1", and channel 7 gets "8". Any other number, for example 8,
     * becomes the controllers_channel string, a space and the number, which needs AppCore's
     * context.
     */
    public static String getDefaultChannelName(int channelNumber) {
        switch(channelNumber){
            case CH_NUMB_IN_TEMP1: return ModeSensorHelper.getDefaultChannelNameTemperature() +"1";
            case CH_NUMB_IN_TEMP2: return ModeSensorHelper.getDefaultChannelNameTemperature() +"2";
            case CH_NUMB_IN_TEMP3: return ModeSensorHelper.getDefaultChannelNameTemperature() +"3";
            case CH_NUMB_IN_TEMP4: return ModeSensorHelper.getDefaultChannelNameTemperature() +"4";
            case CH_NUMB_IN_TEMP5: return ModeSensorHelper.getDefaultChannelNameTemperature() +"5";
            case CH_NUMB_IN_TEMP6: return ModeSensorHelper.getDefaultChannelNameTemperature() +"6";
            case CH_NUMB_IN_TEMP7: return ModeSensorHelper.getDefaultChannelNameTemperature() +"7";
            case CH_NUMB_IN_TEMP8: return ModeSensorHelper.getDefaultChannelNameTemperature() +"8";
            default: return AppCore.getContext().getString(R.string.controllers_channel) + " " + channelNumber;
        }
    }
}
