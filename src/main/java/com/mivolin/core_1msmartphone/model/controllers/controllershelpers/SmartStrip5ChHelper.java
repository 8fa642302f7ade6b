/*
 * Describes a controller with five output channels (0–4) and one sensor channel (5) to the rest of
 * the app, using fixed tables. It lists the command and state keys each channel number supports,
 * maps command keys to channel values and back, and converts values between UI strings and model
 * integers. It also picks channels and parameters for statistics and speech tags. Most lookups
 * branch on the static isOutChannel and isInChannel tests. updateChannelsTypeByParameters turns
 * the per-output type parameters into each Channel's impulse flag, and later queries read that
 * back from the channel. Many controller-level and parameter-level queries return empty
 * collections, empty strings or Integer.MIN_VALUE.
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
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SmartStrip5ChHelper extends ControllerHelperBase{

    private static final String TAG = "1m_cSocket5ChHelper";


    /*      Номера параметров       */

    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_SENSOR1_NAME = -11;
    

    /**
     * Each output n (1–5) uses the same parameter layout: name -n, visibility -(n+5), type 4n-3,
     * delay on 4n-2, delay off 4n-1, initial value 4n, speech tag on -(99+2n) and speech tag off
     * -(100+2n). For OUT3 that gives name -3, visibility -8, type 9, delays 10 and 11, initial
     * value 12, and tags -105 and -106. Negative numbers are looked up through
     * ControllersParametersHelper.getParamByNumber just like the positive ones.
     */
    public static final int PARAM_NUMB_OUT1_NAME = -1;
    private static final int PARAM_NUMB_OUT1_VISIBILITY = -6;

    public static final int PARAM_NUMB_OUT1_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT1_INIT_VALUE = 4;
    public static final int PARAM_NUMB_OUT1_TYPE = 1;

    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;


    public static final int PARAM_NUMB_OUT2_NAME = -2;
    private static final int PARAM_NUMB_OUT2_VISIBILITY = -7;

    public static final int PARAM_NUMB_OUT2_DELAY_ON = 6;
    public static final int PARAM_NUMB_OUT2_DELAY_OFF = 7;
    public static final int PARAM_NUMB_OUT2_INIT_VALUE = 8;
    public static final int PARAM_NUMB_OUT2_TYPE = 5;

    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104;

    
    public static final int PARAM_NUMB_OUT3_NAME = -3;
    private static final int PARAM_NUMB_OUT3_VISIBILITY = -8;

    public static final int PARAM_NUMB_OUT3_DELAY_ON = 10;
    public static final int PARAM_NUMB_OUT3_DELAY_OFF = 11;
    public static final int PARAM_NUMB_OUT3_INIT_VALUE = 12;
    public static final int PARAM_NUMB_OUT3_TYPE = 9;

    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_OFF = -106;


    public static final int PARAM_NUMB_OUT4_NAME = -4;
    private static final int PARAM_NUMB_OUT4_VISIBILITY = -9;

    public static final int PARAM_NUMB_OUT4_DELAY_ON = 14;
    public static final int PARAM_NUMB_OUT4_DELAY_OFF = 15;
    public static final int PARAM_NUMB_OUT4_INIT_VALUE = 16;
    public static final int PARAM_NUMB_OUT4_TYPE = 13;

    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_OFF = -108;

    
    public static final int PARAM_NUMB_OUT5_NAME = -5;
    private static final int PARAM_NUMB_OUT5_VISIBILITY = -10;

    public static final int PARAM_NUMB_OUT5_DELAY_ON = 18;
    public static final int PARAM_NUMB_OUT5_DELAY_OFF = 19;
    public static final int PARAM_NUMB_OUT5_INIT_VALUE = 20;
    public static final int PARAM_NUMB_OUT5_TYPE = 17;

    public static final int PARAM_NUMB_OUT5_SPEECH_TAG_ON = -109;
    public static final int PARAM_NUMB_OUT5_SPEECH_TAG_OFF = -110;


    private static final int PARAM_NUMB_POWER_SPEECH_TAG_VALUE = -111;
    private static final int PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE = -114;

    private static final int PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE = -112;
    private static final int PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE = -113;
    

    /**
     * Returned by getNumberOfComplexVirtualChannel. It sits just past the real channels 0–5, so it
     * never equals an output number or the sensor number.
     */
    public static final int CH_NUMB_VIRTUAL = 6;

    /**
     * Output channel modes. getChannelMode derives them from Channel.getIsImpulse.
     * getCommandsKeysOfChannelByChannelMode compares its channelMode argument with
     * MODE_CH_OUT_IMPULSE to choose OutStop over OutOff.
     */
    public static final byte MODE_CH_OUT_STATIC  = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    /**
     * Passed to the StatisticHelper built below. It directly follows OUT5's initial-value
     * parameter, 20.
     */
    private static final int PARAM_NUMB_STATISTICS = 21;


    /**
     * Outputs occupy 0–4 and the sensor channel is 5. isOutChannel and isInChannel test exactly
     * these values, so any other number is neither input nor output and falls into the empty or
     * default branches of the lookups.
     */
    public static final int CH_NUMB_OUT1  = 0;
    public static final int CH_NUMB_OUT2  = 1;
    public static final int CH_NUMB_OUT3  = 2;
    public static final int CH_NUMB_OUT4  = 3;
    public static final int CH_NUMB_OUT5  = 4;
    public static final int CH_NUMB_DS18  = 5;

    /**
     * Public and mutable. getSensorsTypes returns a new LinkedHashMap copied from it, so changing
     * that returned map does not change this one.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();


    private static SmartStrip5ChHelper instance;
    /**
     * Lazy singleton. The method is synchronized so that concurrent first calls create a single
     * instance, and together with the private constructor it is the only way to obtain one.
     */
    public static synchronized SmartStrip5ChHelper getInstance(){
        if(instance == null)
            instance = new SmartStrip5ChHelper();
        return  instance;
    }

    /**
     * Read only by getEnergyMonitorHelpers, which adds it to the returned list only when it is
     * non-null and otherwise returns an empty list.
     */
    private EnergyMonitorHelper mEnergyMonitorHelper;
    /**
     * Built during construction from getPorts(), which here returns a new empty list, with
     * Integer.MIN_VALUE and 0 for the remaining arguments. getPortHelper returns this same object
     * on every call.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0, 0);
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);


    /**
     * Private, so instances come only from getInstance. The field initializers above run as part
     * of this constructor, so each instance builds its port and statistic helpers once.
     */
    private SmartStrip5ChHelper() {
    }

    /**
     * The controller-level command queries here and below return a new empty set for every mode
     * and mode key. In this helper, only the channel-level queries return any command keys.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    /**
     * Chooses the keys from the channelMode argument, not from the channel's stored flag. The
     * order is fixed: OutOn first, then OutOff or OutStop, then DiscreteInverse, because
     * getCommandTitles assigns titles by that position. Example: channel 2 with channelMode 1
     * gives [OutOn, OutStop, DiscreteInverse]. Any other channelMode, including -1, gives OutOff
     * instead. Channel 5 gives [InValue] whatever the mode. A null channel gives an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode){
        if(selectedChannel == null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> commandsKeysOfChannel = new LinkedHashSet<>();

        if(isChannelOfSensor(selectedChannel.getNumber()) == true){
            commandsKeysOfChannel.add(ChannelCommandType.InValue.toString());
        }else{
            commandsKeysOfChannel.add(ChannelCommandType.OutOn.toString());

            if (channelMode == MODE_CH_OUT_IMPULSE)
                commandsKeysOfChannel.add(ChannelCommandType.OutStop.toString());
            else
                commandsKeysOfChannel.add(ChannelCommandType.OutOff.toString());

            commandsKeysOfChannel.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeysOfChannel;
    }


    /**
     * Returns the same key lists as getCommandsKeysOfChannelByChannelMode, in the same order.
     * Impulse versus static comes from ChannelsHelper.isImpulseByType on the channel's stored
     * type, and controllerMode is not read.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if(channel == null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> commandsKeysOfChannel = new LinkedHashSet<>();

        if(isChannelOfSensor(channel.getNumber()) == true){
            commandsKeysOfChannel.add(ChannelCommandType.InValue.toString());
        }else{
            commandsKeysOfChannel.add(ChannelCommandType.OutOn.toString());

            if(ChannelsHelper.isImpulseByType(channel.getChannelType()))
                commandsKeysOfChannel.add(ChannelCommandType.OutStop.toString());
            else
                commandsKeysOfChannel.add(ChannelCommandType.OutOff.toString());

            commandsKeysOfChannel.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeysOfChannel;
    }

    /**
     * Builds a new set on each call, ordered static then impulse. getAllChannelModes returns it
     * for channels 0–4.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_OUT_STATIC);
        modes.add(MODE_CH_OUT_IMPULSE);
        return modes;
    }


    /**
     * The sensor channel has no selectable modes, so this set is always empty.
     */
    public static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        return modes;
    }


    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // Returns -1 for sensor channel 5 and otherwise the mode taken from the channel's impulse
        // flag. The channel must be non-null because getNumber is called on it. The controller
        // argument is not read.
        return isInChannel(channel.getNumber()) ? (byte) -1 : getModeOfOutChannel(channel);
    }

    private static byte getModeOfOutChannel(Channel channel) {
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }


    /**
     * Both methods return fixed "none" markers, -1 and Integer.MIN_VALUE, for every command key
     * and mode.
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
     * Получаем TITLE команды
     */
    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public byte getModeCode(int controllerMode) {
        // Delegates to ControllersParametersHelper.getModeByte. This is the only controller-mode
        // conversion in this helper that is not a fixed value.
        return ControllersParametersHelper.getModeByte(controllerMode);
    }


    /**
     * Значение канала по ключу команды: для OutSetValue - переданное значение, для OutOn - 1, для OutOff и OutStop - 0
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // commandKey must be non-null because equals is called on it. channelNumber and
        // controllerMode are not read, so every channel maps the same way. A key outside the four
        // listed, such as InValue, gives Integer.MIN_VALUE.
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString()) == true)
            return channelValue;
        else if(commandKey.equals(ChannelCommandType.OutOn.toString()) == true)
            return 1;
        else if(commandKey.equals(ChannelCommandType.OutOff.toString()) == true)
            return 0;
        else if(commandKey.equals(ChannelCommandType.OutStop.toString()) == true)
            return 0;
        else
            return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Uses the same table as the method above. For example, OutStop on channel 3 gives 0, and
        // OutSetValue with 42 gives 42.
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString()) == true)
            return channelValue;
        else if(commandKey.equals(ChannelCommandType.OutOn.toString()) == true)
            return 1;
        else if(commandKey.equals(ChannelCommandType.OutOff.toString()) == true)
            return 0;
        else if(commandKey.equals(ChannelCommandType.OutStop.toString()) == true)
            return 0;
        else
            return Integer.MIN_VALUE;
    }

    /**
     * Получам команду канала, в зависимости от его значения.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        String commandKey = "";

        // Channel numbers outside 0–5 keep the empty key. For an output, value 0 gives OutStop
        // when the channel's getIsImpulse is true and OutOff otherwise, and any non-zero value,
        // negatives included, gives OutOn. Example: channel 1, impulse, value 0 gives OutStop; the
        // same channel with -3 gives OutOn. Channel 5 always gives InValue whatever the value.
        if(isOutChannel(channelNumber) == true){
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            // Without the channel object, impulse and static cannot be told apart, so a number
            // missing from channels is reported as OutOff.
            if(channel == null)
                return ChannelCommandType.OutOff.toString();
            if(channelValue == 0){
                if(channel.getIsImpulse() == true)
                    commandKey = ChannelCommandType.OutStop.toString();
                else
                    commandKey = ChannelCommandType.OutOff.toString();
            }else{
                commandKey = ChannelCommandType.OutOn.toString();
            }
        }
        else if(isInChannel(channelNumber) == true){
            if(isChannelOfSensor(channelNumber) == true){
                commandKey = ChannelCommandType.InValue.toString();
            }
            else{
                if(channelValue == 0)
                    commandKey = ChannelCommandType.InInactive.toString();
                else if(channelValue > 0)
                    commandKey = ChannelCommandType.InActive.toString();
            }
        }


        return commandKey;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }


    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }


    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }


    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }


    /**
     * isChannelOfSensor and isInChannel both test the single number 5, so every input channel here
     * is also a sensor channel.
     */
    private static boolean isChannelOfSensor(int number) {
        return number == CH_NUMB_DS18;
    }

    public static boolean isInChannel(int number) {
        return number == CH_NUMB_DS18;
    }

    /**
     * Only channels 0–4 count as outputs. The sensor channel and any negative or larger number do
     * not.
     */
    public static boolean isOutChannel(int number) {
        return number == CH_NUMB_OUT1 || number == CH_NUMB_OUT2 ||  number == CH_NUMB_OUT3 ||  number == CH_NUMB_OUT4 || number == CH_NUMB_OUT5;
    }


    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);
        channelsNumbers.add(CH_NUMB_OUT5);

        return channelsNumbers;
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
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return new LinkedHashSet<>();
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
    public LinkedHashSet<String> getCommandsKeysOfChannels () {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        commands.add(ChannelCommandType.OutOn.toString());
        commands.add(ChannelCommandType.OutOff.toString());
        commands.add(ChannelCommandType.OutStop.toString());

        commands.add(ChannelCommandType.InValue.toString());

        commands.add(ChannelCommandType.DiscreteInverse.toString());

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        LinkedHashSet<String> commandsKeysOfChannel = new LinkedHashSet<>();

        commandsKeysOfChannel.add(ChannelCommandType.OutOn.toString());

        if(channel.getIsImpulse() == true)
            commandsKeysOfChannel.add(ChannelCommandType.OutStop.toString());
        else
            commandsKeysOfChannel.add(ChannelCommandType.OutOff.toString());

        commandsKeysOfChannel.add(ChannelCommandType.DiscreteInverse.toString());

        return commandsKeysOfChannel;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }


    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);
        channelsNumbers.add(CH_NUMB_OUT5);
        channelsNumbers.add(CH_NUMB_DS18);

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);
        channelsNumbers.add(CH_NUMB_OUT5);

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }


    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        if(isOutChannel(channelNumber) == true)
            return getOutChannelsModes();
        else if(isInChannel(channelNumber) == true)
            return getInChannelsModes();

        return  modes;
    }


    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }


    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return  new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        switch (channelNumber){
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
            case CH_NUMB_OUT5:
                statesKeys.add(ChannelState.OutOn.getKey());
                statesKeys.add(ChannelState.OutOff.getKey());
                break;
            case CH_NUMB_DS18:
                statesKeys.add(ChannelState.InValue.getKey());
                break;
        }


        return statesKeys;
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }


    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues){
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues){
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues){
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues){
        return new HashMap<>(paramsValues);
    }

    /**
     * @param channelsValues - значения каналов от контроллера
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Returns a new map with the same entries, so changing the result does not change the
        // received map. The sending direction below is copied the same way.
        LinkedHashMap<Integer, Integer> newChannelsValues = new LinkedHashMap<>(channelsValues);

        return newChannelsValues;
    }


    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        Map<Integer, Integer> changedValues = new HashMap<>(channelsValues);
        return changedValues;
    }


    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        // Delegates to a rule that ignores controllerMode.
        return getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);
    }

    // Единственная команда есть только у импульсного выходного канала - включение
    private static String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(Channel channel) {
        // Uses the channel's stored type, not getIsImpulse. Only an impulse output yields OutOn. A
        // static output or the sensor channel yields "".
        if(isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType()))
            return ChannelCommandType.OutOn.toString();
        return "";
    }


    @Override
    public String getCommandKeyByControllerStateKey(String stateKey){
        // Both mapping directions between state keys and command keys return "" for every input.
        String commandKeyByControllerState = "";

        return commandKeyByControllerState;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey){
        String stateKeyByControllerCommand = "";

        return stateKeyByControllerCommand;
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
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        String title = "";


        return title;
    }


    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // Only the sensor's InValue command takes a user-entered value. commandKey must be
        // non-null because equals is called on it. Parameter and controller commands never take
        // one.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // True exactly for outputs 0–4; sensor channel 5 and unknown numbers give false.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber){
        // -128 is Byte.MIN_VALUE, returned for every channel number, sensor channel 5 included.
        return -128;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        // True for every channel number and mode, sensor channel 5 included.
        return true;
    }

    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        // A channel absent from responseChannelsValues yields ChannelsHelper.VALUE_UNDEFINED.
        return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers(){
        return new LinkedHashMap<>();
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes(){
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * Static and keyed by controller type rather than by a specific device. FirmwareHelper
     * supplies the version string for that type, and the result is true only when
     * isFirstVersionNewerThanSecond reports it newer than the fixed threshold string. How equal
     * versions are treated is decided inside FirmwareHelper.
     */
    public static boolean canUseDecimalTimeout(int controllerType) {
        String controllerFirmwareVersion = FirmwareHelper.getFirmwareVersionAsString(controllerType);
        return FirmwareHelper.isFirstVersionNewerThanSecond(controllerFirmwareVersion, "0.7.2.59");
    }

    /**
     * Канал видим, если параметр его видимости не найден или равен 1
     * @param channelVisibilityParams список параметров видимости каналов
     * @param channelNumber номер канала, для которого нужно получить видимость
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> channelVisibilityParams, int channelNumber) {
        // For sensor channel 5 and any number outside 0–4, no visibility parameter is looked up,
        // so those channels are always visible. For an output, any value other than 1, including 0
        // or 2, hides it.
        ControllersParameter channelVisibilityParam = getParamOfVisibility(channelVisibilityParams, channelNumber);
        return channelVisibilityParam == null || channelVisibilityParam.getValue() == 1;
    }

    /**
     * Maps output number n (0–4) to visibility parameter -(n+6): channel 0 goes to -6 and channel
     * 4 to -10. Any other number returns null without a lookup.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> channelVisibilityParams, int channelNumber) {
        ControllersParameter paramOfChannelVisibility = null;
        switch (channelNumber){
            case CH_NUMB_OUT1:
                paramOfChannelVisibility = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_VISIBILITY, channelVisibilityParams);
                break;
            case CH_NUMB_OUT2:
                paramOfChannelVisibility = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_VISIBILITY, channelVisibilityParams);
                break;
            case CH_NUMB_OUT3:
                paramOfChannelVisibility = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT3_VISIBILITY, channelVisibilityParams);
                break;
            case CH_NUMB_OUT4:
                paramOfChannelVisibility = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT4_VISIBILITY, channelVisibilityParams);
                break;
            case CH_NUMB_OUT5:
                paramOfChannelVisibility = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT5_VISIBILITY, channelVisibilityParams);
                break;
        }
        return paramOfChannelVisibility;
    }

    /**
     * Заголовки команд канала по ключам команд. Для OutStop берется имя типа команды,
     * для остальных - заголовок из titles по позиции команды в паре включения/выключения.
     * @param titles названия команд; если название одно, оно используется для всех команд
     * @return заголовки команд по ключам
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerKey, String commandsForStatisticKey, ArrayList<String> titles, int channelNumber) {
        Map<String, String> commandTitles = new HashMap<>();

        // Rows come from the commands ChannelCommandsManager holds for controllerKey and
        // commandsForStatisticKey. The channelNumber argument is not read.
        for (ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, commandsForStatisticKey)){
            if(command.getType() == ChannelCommandType.OutStop){
                commandTitles.put(command.getKey(), ChannelCommandType.OutStop.getName());
            }else{
                // With a single title, every non-OutStop command uses titles[0]. Otherwise OutOff
                // takes titles[1], and every other type, OutOn and DiscreteInverse included, takes
                // titles[0]. Example: titles [A, B] gives OutOn→A, OutOff→B, DiscreteInverse→A,
                // and OutStop gets its type name. An empty titles list throws
                // IndexOutOfBoundsException as soon as a non-OutStop command is met.
                int commandNumb = titles.size() == 1 ? 0 : getCommandNumberInCommandsList(command.getType());
                commandTitles.put(command.getKey(), titles.get(commandNumb));
            }
        }

        return commandTitles;
    }

    private static int getCommandNumberInCommandsList(ChannelCommandType commandType) {
        // Position 1 for OutOff and 0 for every other type. It must match the OutOn-then-OutOff
        // order used by the channel command queries above.
        return  isSecondCommandInThePairOfCommands(commandType) == true ? 1 : 0;
    }

    /**
     * Имеет смысл тогда, если в getCommandsKeysOfChannelByChannelMode команды устанавливаются в определенном порядке,
     * где первая команда всегда - включения и потом выключения.
     */
    private static boolean isSecondCommandInThePairOfCommands(ChannelCommandType commandType) {
        return commandType == ChannelCommandType.OutOff;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte mode) {
        return true;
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
    public boolean needSetCommandsTitles(Controller controller){
        return true;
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
    public void updateChannelsTypeByParameters(Controller controller) {
        // Reads each output's type parameter (numbers 1, 5, 9, 13 and 17) before touching any
        // channel. A missing parameter counts as not impulse, so that channel is set to static
        // rather than left unchanged. Example: parameter 9 with an impulse type makes channel 2
        // impulse, while an absent parameter 13 makes channel 3 static.
        ControllersParameter param1 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_TYPE, controller.getParameters());
        boolean isImpulse1 = param1 != null && ChannelsHelper.isImpulseByType(param1.getValue());
        ControllersParameter param2 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_TYPE, controller.getParameters());
        boolean isImpulse2 = param2 != null && ChannelsHelper.isImpulseByType(param2.getValue());
        ControllersParameter param3 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT3_TYPE, controller.getParameters());
        boolean isImpulse3 = param3 != null && ChannelsHelper.isImpulseByType(param3.getValue());
        ControllersParameter param4 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT4_TYPE, controller.getParameters());
        boolean isImpulse4 = param4 != null && ChannelsHelper.isImpulseByType(param4.getValue());
        ControllersParameter param5 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT5_TYPE, controller.getParameters());
        boolean isImpulse5 = param5 != null && ChannelsHelper.isImpulseByType(param5.getValue());

        // Outputs missing from the controller are skipped. Sensor channel 5 is never touched.
        Channel channel1 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1);
        if(channel1 != null)
            ChannelsHelper.setChannelImpulse(channel1, isImpulse1);

        Channel channel2 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT2);
        if(channel2 != null)
            ChannelsHelper.setChannelImpulse(channel2, isImpulse2);

        Channel channel3 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT3);
        if(channel3 != null)
            ChannelsHelper.setChannelImpulse(channel3, isImpulse3);

        Channel channel4 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT4);
        if(channel4 != null)
            ChannelsHelper.setChannelImpulse(channel4, isImpulse4);

        Channel channel5 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT5);
        if(channel5 != null)
            ChannelsHelper.setChannelImpulse(channel5, isImpulse5);
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<>();

        // Tags follow the iteration order of channelsValues, with at most one tag per channel.
        for(int channelNumber : channelsValues.keySet()){
            // Stays Integer.MIN_VALUE for sensor channel 5 and any non-output number, and that is
            // the number the lookup below receives for those channels.
            int paramNumb = Integer.MIN_VALUE;
            Integer channelValue = channelsValues.get(channelNumber);

            switch (channelNumber){
                case CH_NUMB_OUT1:
                    // A null or 0 value selects the off-tag parameter and any other value the
                    // on-tag one. Example: {0=1, 3=0} looks up -101 and then -108, adding each
                    // title that exists.
                    paramNumb = channelValue != null && channelValue != 0 ? PARAM_NUMB_OUT1_SPEECH_TAG_ON : PARAM_NUMB_OUT1_SPEECH_TAG_OFF;
                    break;
                case CH_NUMB_OUT2:
                    paramNumb = channelValue != null && channelValue != 0 ? PARAM_NUMB_OUT2_SPEECH_TAG_ON : PARAM_NUMB_OUT2_SPEECH_TAG_OFF;
                    break;
                case CH_NUMB_OUT3:
                    paramNumb = channelValue != null && channelValue != 0 ? PARAM_NUMB_OUT3_SPEECH_TAG_ON : PARAM_NUMB_OUT3_SPEECH_TAG_OFF;
                    break;
                case CH_NUMB_OUT4:
                    paramNumb = channelValue != null && channelValue != 0 ? PARAM_NUMB_OUT4_SPEECH_TAG_ON : PARAM_NUMB_OUT4_SPEECH_TAG_OFF;
                    break;
                case CH_NUMB_OUT5:
                    paramNumb = channelValue != null && channelValue != 0 ? PARAM_NUMB_OUT5_SPEECH_TAG_ON : PARAM_NUMB_OUT5_SPEECH_TAG_OFF;
                    break;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, params);
            // A missing tag parameter drops that channel without adding anything, so the result
            // can be shorter than channelsValues.
            if(param != null)
                speechTags.add(param.getTitle());
        }

        return speechTags;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for(Channel channel : channels){
            if(isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())){
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }

        return keys;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for(Channel channel : channels){
            if(isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType())){
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }

        return keys;
    }


    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValueSrt) {
        // Channel 5 parses a temperature string. Every other number, unknown ones included, goes
        // through the discrete-channel parser. The initial Integer.MIN_VALUE is always overwritten
        // by one of the two branches.
        int channelValue = Integer.MIN_VALUE;
        switch (channelNumber) {
            case CH_NUMB_DS18:
                channelValue = ModeSensorHelper.convertTemperatureForModel(channelValueSrt);
                break;
            default:
                channelValue = ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValueSrt);
                break;
        }
        return channelValue;
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // The inverse of convertChannelValueFromUiToModel: temperature text for channel 5 and
        // discrete text for any other number.
        String channelValueStr = "";

        switch (channelNumber) {
            case CH_NUMB_DS18:
                channelValueStr = ModeSensorHelper.convertTemperatureForUi(channelValue);
                break;
            default:
                channelValueStr = ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
                break;
        }
        return channelValueStr;
    }



    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Both directions pass the same second argument, 1, for every parameter number and mode.
        // controllerMode and paramNumber are not read.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data){
        return data;
    }


    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> channelsNumbers = new ArrayList<>();

        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);
        channelsNumbers.add(CH_NUMB_OUT5);

        channelsNumbers.add(CH_NUMB_DS18);

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);
        channelsNumbers.add(CH_NUMB_OUT5);

        channelsNumbers.add(CH_NUMB_DS18);

        return channelsNumbers;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> paramsNumbers = new ArrayList<>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }


    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();

        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return paramsNumbers;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> data = new ArrayList<>();

        // Builds at most one row per output channel present in both channelsValues and channels,
        // in channelsValues' key order. Null keys, sensor channel 5, null values and channels
        // missing from channels are skipped.
        for(Integer numbOfChannelBigWord : channelsValues.keySet()){
            if(numbOfChannelBigWord == null || isInChannel(numbOfChannelBigWord) == true)
                continue;

            Integer channelValue = channelsValues.get(numbOfChannelBigWord);
            if(channelValue == null)
                continue;

            Channel channel = ChannelsHelper.getChannelByNumb(channels, numbOfChannelBigWord);

            if(channel == null)
                continue;

            String controllerServerKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

            // A value that ChannelsHelper treats as a countdown timer gets its UI form appended to
            // the title as " (…)". Other values add nothing.
            String channelValueStr = ChannelsHelper.isChannelValueCountdownTimer(channelValue) ? " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")" : "";

            // The command key comes from getCommandKeyByChannelValue, with mode passed where it
            // expects a controller mode. Its alias is then looked up among the commands stored
            // under this channel's key. Example: static channel 0 with value 0 resolves to OutOff
            // and shows that command's alias. No match gives an empty title.
            ChannelCommand_v2 commandOfChannel = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(controllerServerKey), getCommandKeyByChannelValue(mode, numbOfChannelBigWord, channelValue, channels));
            String title = commandOfChannel == null ? "" : commandOfChannel.getAlias();

            data.add(new StatisticsEntityDataUi(channel.getName(), title + channelValueStr, "", numbOfChannelBigWord));
        }


        return data;
    }


    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> data = new ArrayList<>();

        // Iterates by index, so keys come in SparseIntArray's ascending key order. Only channel 5
        // passes the filter below.
        for(int index = 0; index < channelsValues.size(); index++){
            int numbOfChannel = channelsValues.keyAt(index);

            if(isInChannel(numbOfChannel) == false)
                continue;

            // The key comes from keyAt in this same pass, so the lookup finds a stored value.
            int channelValue = channelsValues.get(numbOfChannel);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, numbOfChannel);

            if(channel == null)
                continue;

            String channelName = channel.getName();

            String channelValueStr = "";
            if(numbOfChannel == CH_NUMB_DS18)
                channelValueStr = ModeSensorHelper.convertTemperatureForUi(channelValue);

            // The unit is filled only for channel 5 and shown next to the temperature text. The
            // mode argument does not change it.
            String mea = getMeaByChannelNumber(numbOfChannel, mode);

            data.add(new StatisticsEntityDataUi(channelName, channelValueStr, mea, numbOfChannel));
        }

        return data;
    }


    private static String getMeaByChannelNumber(int numbOfChannel, byte controllerMode) {
        // mode is not read; only channel 5 has a unit, and any other number gets "".
        switch (numbOfChannel){
            case CH_NUMB_DS18:
                return ModeSensorHelper.MEA_TEMPERATURE;
        }

        return "";
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber) {
        // False for outputs 0–4 and true for every other number, sensor channel 5 included.
        return !isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        // These overloads ignore the channels collection and the controller mode and defer to the
        // static number tests.
        return isOutChannel(channelNumber);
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
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // Every value, numeric or text, is accepted for every channel. No range check is done
        // here.
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsOfVisibleGroup, int channelType, boolean isChannelImpulse) {

    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        // Matching isChannelsGroupsData returning false, no group is checked and false is
        // returned.
        return false;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        // No channel value is summed, and getSumChannelValue correspondingly returns
        // Integer.MIN_VALUE for any list.
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }


    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        // Returns a new list on each call. It is empty while mEnergyMonitorHelper is null and
        // otherwise holds that one helper.
        ArrayList<EnergyMonitorHelper> energyMonitors = new ArrayList<>();

        if(mEnergyMonitorHelper != null)
            energyMonitors.add(mEnergyMonitorHelper);

        return  energyMonitors;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public String getParamMea(byte controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public StatisticHelper getStatisticHelper(){
        return mStatisticHelper;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        // Returns -1 for every parameter, the same marker getChannelMode uses for the sensor
        // channel.
        return (byte) -1;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey){
        return false;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue){
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue){
        return Integer.MIN_VALUE;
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
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param, String commandKey) {
        return "";
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode){
        // All six channels, outputs and sensor alike, are flagged signed. A new map is built on
        // each call, so changing it affects no other caller.
        Map<Integer, Boolean> signedByChannelsNunbers = new HashMap<>();

        signedByChannelsNunbers.put(CH_NUMB_OUT1, true);
        signedByChannelsNunbers.put(CH_NUMB_OUT2, true);
        signedByChannelsNunbers.put(CH_NUMB_OUT3, true);
        signedByChannelsNunbers.put(CH_NUMB_OUT4, true);
        signedByChannelsNunbers.put(CH_NUMB_OUT5, true);
        signedByChannelsNunbers.put(CH_NUMB_DS18, true);

        return signedByChannelsNunbers;
    }
}
