/*
 * Supplies the device rules for a controller with four relay outputs (channels 0–3), five sensor
 * inputs (channels 4–8) and a virtual channel number 9, as a lazily created singleton extending
 * ControllerHelperBase. Shared code calls its overrides to learn which command and state keys each
 * channel offers, to map channel values to command keys and speech tags, and to convert sensor
 * readings between UI strings and model integers. updateChannelsTypeByParameters marks each output
 * as impulse or static from a bitmask parameter, and several later methods branch on that impulse
 * status through getIsImpulse or ChannelsHelper.isImpulseByType. Most controller-level and
 * parameter-level methods return empty collections, empty strings or sentinels such as
 * Integer.MIN_VALUE, so only per-channel commands are offered.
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

/**
 * Its only instance state is the three helper fields near the end; because getInstance hands out
 * one object, that state is shared by every controller this helper serves.
 */
public class Relay4BHelper extends ControllerHelperBase {


    /**
     * Private so that the instance can only be obtained through getInstance.
     */
    private Relay4BHelper() {
    }

    private static Relay4BHelper instance;
    /**
     * Synchronized lazy creation: when several threads make the first call at once, only one
     * instance is built and all of them get the same object.
     */
    public static synchronized Relay4BHelper getInstance() {
        if (instance == null) {
            instance = new Relay4BHelper();
        }
        return instance;
    }

    private static final String TAG = "1m_cRelay4BHelper";

    /**
     * Channel numbers used as keys in every channel-value map here: isOutChannel accepts 0–3,
     * isInChannel accepts 4–8, and 9 is only returned by getNumberOfComplexVirtualChannel, so it
     * counts as neither input nor output.
     */
    public static final int CH_NUMB_OUT1 = 0;
    public static final int CH_NUMB_OUT2 = 1;
    public static final int CH_NUMB_OUT3 = 2;
    public static final int CH_NUMB_OUT4 = 3;
    public static final int CH_TEMP_DS = 4;
    public static final int CH_TEMP_I2C = 5;
    public static final int CH_HUM_I2C = 6;
    public static final int CH_PRESS_I2C = 7;
    public static final int CH_LUM_I2C = 8;
    public static final int CH_NUMB_VIRTUAL = 9;

    /**
     * Output channel modes: getModeOfOutChannel gives 1 for an impulse channel and 0 otherwise,
     * and getCommandsKeysOfChannelByChannelMode compares only against MODE_CH_OUT_IMPULSE, so any
     * other byte is handled like static.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = (byte) 1;

    /**
     * Device parameter numbers; PARAM_NUMB_OUT_IMPULSE is read as a bitmask in
     * updateChannelsTypeByParameters, bit 0 for output 1 through bit 3 for output 4.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_OUT_IMPULSE = 1;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 2;
    public static final int PARAM_NUMB_OUT_INIT_LASTVALUE = 3;

    /**
     * Delay pairs per output: output n uses 2n+2 for on and 2n+3 for off, so output 3 uses 8 and
     * 9.
     */
    public static final int PARAM_NUMB_OUT1_DELAY_ON = 4;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 5;
    public static final int PARAM_NUMB_OUT2_DELAY_ON = 6;
    public static final int PARAM_NUMB_OUT2_DELAY_OFF = 7;
    public static final int PARAM_NUMB_OUT3_DELAY_ON = 8;
    public static final int PARAM_NUMB_OUT3_DELAY_OFF = 9;
    public static final int PARAM_NUMB_OUT4_DELAY_ON = 10;
    public static final int PARAM_NUMB_OUT4_DELAY_OFF = 11;

    /**
     * Handed to the StatisticHelper built below; private because nothing outside this class reads
     * it.
     */
    private static final int PARAM_NUMB_STATISTICS = 12;


    /**
     * Name parameters use negative numbers: outputs map channel c to -(c+1), and the sensor
     * constants below map channel c to -(c+9), for example CH_TEMP_DS 4 to -13 and CH_LUM_I2C 8 to
     * -17.
     */
    public static final int PARAM_NUMB_OUT1_NAME = -1;
    public static final int PARAM_NUMB_OUT2_NAME = -2;
    public static final int PARAM_NUMB_OUT3_NAME = -3;
    public static final int PARAM_NUMB_OUT4_NAME = -4;

    public static final int PARAM_NUMB_TEMP_DS_NAME = -13;
    public static final int PARAM_NUMB_TEMP_I2C_NAME = -14;
    public static final int PARAM_NUMB_HUM_I2C_NAME = -15;
    public static final int PARAM_NUMB_PRESS_I2C_NAME = -16;
    public static final int PARAM_NUMB_LUM_I2C_NAME = -17;


    /**
     * Speech tag parameters: output n uses -(99+2n) for on and -(100+2n) for off, so output 1
     * gives -101/-102 and output 4 gives -107/-108; getSpeechTagsForNewChannelsValues picks one of
     * each pair by the new channel value.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_OFF = -108;


    // визуальность
    private static final int PARAM_NUMB_OUT1_VISIBILITY = -9;
    /**
     * Output n has its visibility in parameter -(8+n); only getParamOfVisibility reads these.
     */
    private static final int PARAM_NUMB_OUT2_VISIBILITY = -10;
    private static final int PARAM_NUMB_OUT3_VISIBILITY = -11;
    private static final int PARAM_NUMB_OUT4_VISIBILITY = -12;


    /**
     * Turns the integer firmware version into its string form and lets FirmwareHelper compare it
     * with the fixed version string; the result depends only on that comparison.
     */
    public static boolean canUseDecimalTimeout(int firmwareVersion) {
        return FirmwareHelper.isFirstVersionNewerThanSecond(FirmwareHelper.getFirmwareVersionAsString(firmwareVersion), "0.7.2.59");
    }

    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> parameters, int channelNumber) {
        // A channel with no visibility parameter (every input, and any output whose parameter is
        // absent) counts as visible; an output with a parameter is visible only when its value is
        // exactly 1, so 0 or any other number hides it.
        ControllersParameter paramVisibility = getParamOfVisibility(parameters, channelNumber);
        return paramVisibility == null || paramVisibility.getValue() == 1;
    }

    /**
     * Returns null for any channel number other than 0–3, which isChannelVisible then treats as
     * visible.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> parameters, int channelNumber) {
        switch (channelNumber) {
            case CH_NUMB_OUT1:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_VISIBILITY, parameters);
            case CH_NUMB_OUT2:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_VISIBILITY, parameters);
            case CH_NUMB_OUT3:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT3_VISIBILITY, parameters);
            case CH_NUMB_OUT4:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT4_VISIBILITY, parameters);
        }

        return null;
    }

    /**
     * True only for 4–8; the virtual channel 9 is not an input here.
     */
    public static boolean isInChannel(int numberChannel) {
        switch (numberChannel) {
            case CH_TEMP_DS:
            case CH_TEMP_I2C:
            case CH_HUM_I2C:
            case CH_PRESS_I2C:
            case CH_LUM_I2C:
                return true;
        }

        return false;
    }


    /**
     * True only for 0–3; both this and isInChannel return false for 9.
     */
    public static boolean isOutChannel(int numberChannel) {
        switch (numberChannel) {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
                return true;
        }

        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;   // здесь нет команд с вводом пользователем значения
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;   // здесь нет команд с вводом пользователем значения
    }

    /**
     * Only InValue lets the user type a value for a channel; commandKey must not be null because
     * equals is called on it.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    /**
     * Returns true for every controller mode, ignoring the argument.
     */
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    /**
     * Sets each output's impulse flag from one bit of the impulse parameter; for example a value
     * of 5 (binary 0101) makes outputs 1 and 3 impulse and outputs 2 and 4 static. When the
     * parameter is absent, no channel is touched.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        ArrayList<ControllersParameter> parameters = controller.getParameters();

        ControllersParameter paramOutImpulse = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_IMPULSE, parameters);
        if (paramOutImpulse == null)
            return;

        ChannelsHelper.isImpulseByType(paramOutImpulse.getValue());

        // Each output is looked up separately, so a controller missing some outputs still gets the
        // others updated.
        Channel ch1 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1);
        if (ch1 != null)
            ChannelsHelper.setChannelImpulse(ch1, (paramOutImpulse.getValue() & 0x01) > 0);

        Channel ch2 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT2);
        if (ch2 != null)
            ChannelsHelper.setChannelImpulse(ch2, (paramOutImpulse.getValue() & 0x02) > 0);

        Channel ch3 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT3);
        if (ch3 != null)
            ChannelsHelper.setChannelImpulse(ch3, (paramOutImpulse.getValue() & 0x04) > 0);

        Channel ch4 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT4);
        if (ch4 != null)
            ChannelsHelper.setChannelImpulse(ch4, (paramOutImpulse.getValue() & 0x08) > 0);

    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    /**
     * Controller-level commands are not used, so these return an empty map, an empty title and
     * Integer.MIN_VALUE as the no-value result.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Builds command key to title for one channel's commands. OutStop and DiscreteInverse always
     * get their type's fixed name; every other command takes a title from the user's speech tags.
     * With tags ["on phrase", "off phrase"], OutOn gets "on phrase" and OutOff gets "off phrase";
     * with only ["on phrase"], OutOff and InInactive are left out and OutOn still gets "on
     * phrase".
     */
    @Override
    public Map<String, String> getCommandTitles(String modeKey, String valueController, ArrayList<String> speechTagsUser, int controllerMode) {

        Map<String, String> res = new HashMap<>();

        for (ChannelCommand_v2 com : ChannelCommandsManager.getInstance().getCommandsOfChannel(modeKey, valueController)) {

            if (com.getType() == ChannelCommandType.OutStop)
                res.put(com.getKey(), ChannelCommandType.OutStop.getName());
            else if (com.getType() == ChannelCommandType.DiscreteInverse)
                res.put(com.getKey(), ChannelCommandType.DiscreteInverse.getName());
            else {
                // Off-type commands need the second tag, so with fewer than two tags they get no
                // entry instead of reusing the on phrase.
                if (speechTagsUser.size() < 2
                        && (com.getType() == ChannelCommandType.OutOff || com.getType() == ChannelCommandType.InInactive))
                    continue;

                // With no tags at all nothing else can be titled; this check also keeps get(0)
                // below from failing on an empty list.
                if (speechTagsUser.isEmpty())
                    continue;

                int numberInList;
                // A single tag serves every remaining command; with two or more, index 0 or 1
                // comes from the command's place in its on/off pair, and any tags past the second
                // are not used.
                if (speechTagsUser.size() == 1)
                    numberInList = 0;
                else
                    numberInList = getCommandNumberInCommandsList(com.getType());

                res.put(com.getKey(), speechTagsUser.get(numberInList));
            }
        }

        return res;
    }

    /**
     * Returns 1 for OutOff and InInactive, 0 for every other type, matching the on/off order of
     * the user's tags.
     */
    private static int getCommandNumberInCommandsList(ChannelCommandType commandType) {
        if (isSecondCommandInThePairOfCommands(commandType))
            return 1;
        else
            return 0;
    }

    private static boolean isSecondCommandInThePairOfCommands(ChannelCommandType commandType) {
        if (commandType == ChannelCommandType.OutOff
                || commandType == ChannelCommandType.InInactive)
            return true;
        else
            return false;
    }

    /**
     * All channel command keys this device can use, in a fixed order kept by LinkedHashSet
     * insertion order.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> res = new LinkedHashSet<>();

        res.add(ChannelCommandType.OutOn.toString());
        res.add(ChannelCommandType.OutOff.toString());
        res.add(ChannelCommandType.OutStop.toString());
        res.add(ChannelCommandType.InValue.toString());
        res.add(ChannelCommandType.DiscreteInverse.toString());
        res.add(ChannelCommandType.InActive.toString());
        res.add(ChannelCommandType.InInactive.toString());

        return res;
    }

    /**
     * Picks the keys from the channel's stored type: an input gets only InValue; an output gets
     * OutOn, then OutStop when its type is impulse or OutOff otherwise, then DiscreteInverse. A
     * null channel gives an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> res = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            res.add(ChannelCommandType.InValue.toString());
        } else {
            res.add(ChannelCommandType.OutOn.toString());
            if (ChannelsHelper.isImpulseByType(channel.getChannelType()))
                res.add(ChannelCommandType.OutStop.toString());
            else
                res.add(ChannelCommandType.OutOff.toString());
            res.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return res;
    }

    /**
     * Same result shape as getCommandsKeysOfChannel, but the on/off choice comes from the
     * channelMode argument, not from the channel's stored type, so a mode not yet applied to the
     * channel already changes the result.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if (selectedChannel == null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> res = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(selectedChannel.getChannelType())) {
            res.add(ChannelCommandType.InValue.toString());
        } else {
            res.add(ChannelCommandType.OutOn.toString());
            if (channelMode == MODE_CH_OUT_IMPULSE)
                res.add(ChannelCommandType.OutStop.toString());
            else
                res.add(ChannelCommandType.OutOff.toString());
            res.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return res;
    }

    /**
     * Parameters have no commands here, so every parameter-level key query returns an empty set.
     */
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
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    /**
     * Always the four outputs 0–3, whatever channels are passed.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> numbChannels = new LinkedHashSet<>();

        numbChannels.add(0);
        numbChannels.add(1);
        numbChannels.add(2);
        numbChannels.add(3);

        return numbChannels;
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
     * Returns true for every mode and channel number.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Treats the channel as an output without checking its number and decides between OutStop and
     * OutOff from getIsImpulse; channel must be non-null since it is dereferenced with no check.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        LinkedHashSet<String> res = new LinkedHashSet<>();

        res.add(ChannelCommandType.OutOn.toString());
        if (channel.getIsImpulse())
            res.add(ChannelCommandType.OutStop.toString());
        else
            res.add(ChannelCommandType.OutOff.toString());
        res.add(ChannelCommandType.DiscreteInverse.toString());

        return res;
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
    public byte getModeCode(int controllerMode) {

        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * Every real channel 0–8 can appear in a scenario clause; the virtual channel 9 is left out.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> res = new LinkedHashSet<>();

        res.add(0);
        res.add(1);
        res.add(2);
        res.add(3);
        res.add(4);
        res.add(5);
        res.add(6);
        res.add(7);
        res.add(8);

        return res;
    }

    /**
     * Always the four outputs, ignoring mode, channels and parameters.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> res = new LinkedHashSet<>();

        res.add(0);
        res.add(1);
        res.add(2);
        res.add(3);

        return res;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        // No parameter value is ever derived from a command here.
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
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
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode,  Collection<Channel> channels, Collection<ControllersParameter> params) {
        // channelMode is ignored: states depend only on the channel number.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Outputs offer OutOn and OutOff states even when they are impulse; sensors offer InValue; any
     * other number, such as 9, gets an empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber,  Collection<Channel> channels, Collection<ControllersParameter> params) {

        LinkedHashSet<String> res = new LinkedHashSet<>();

        switch (channelNumber) {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
                res.add(ChannelState.OutOn.getKey());
                res.add(ChannelState.OutOff.getKey());
                break;
            case CH_TEMP_DS:
            case CH_TEMP_I2C:
            case CH_HUM_I2C:
            case CH_PRESS_I2C:
            case CH_LUM_I2C:
                res.add(ChannelState.InValue.getKey());
                break;
        }

        return res;
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {

        // Outputs offer static and impulse modes, inputs none, and any other number also gets an
        // empty set.
        if (isOutChannel(channelNumber))
            return getOutChannelsModes();
        else if (isInChannel(channelNumber))
            return getInChannelsModes();

        return new LinkedHashSet<>();
    }

    /**
     * Static comes first, then impulse, in insertion order.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> res = new LinkedHashSet<>();

        res.add(MODE_CH_OUT_STATIC);
        res.add(MODE_CH_OUT_IMPULSE);

        return res;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        return new LinkedHashSet<>();
    }

    /**
     * Inputs report -1 as having no mode; every other number, including 9, goes through
     * getModeOfOutChannel, so channel must be non-null.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {

        if (isInChannel(channel.getNumber())) {
            return -1;
        } else
            return getModeOfOutChannel(channel);
    }

    private static byte getModeOfOutChannel(Channel ch) {
        if (ch.getIsImpulse())
            return MODE_CH_OUT_IMPULSE;
        else
            return MODE_CH_OUT_STATIC;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    /**
     * The channel's new value for a command: OutSetValue keeps the given value, OutOn gives 1,
     * OutOff and OutStop give 0, and any other key gives Integer.MIN_VALUE. Mode and channel
     * number do not affect the result.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {

        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Same mapping as getChannelValueByCommandKeyAndControllerValue; commandKey must be non-null
     * for both.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {

        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Reverse of the value mapping for outputs: value 0 gives OutStop on an impulse channel or
     * OutOff on a static one, and any non-zero value, for example 37, gives OutOn. An output
     * missing from channels yields OutOff, an input yields InValue, and any other number stays an
     * empty string.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {

        String commandKey = "";

        if (isOutChannel(channelNumber)) {
            Channel ch = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (ch == null)
                return ChannelCommandType.OutOff.toString();

            if (channelValue == 0) {
                if (ch.getIsImpulse())
                    commandKey = ChannelCommandType.OutStop.toString();
                else
                    commandKey = ChannelCommandType.OutOff.toString();
            } else {
                commandKey = ChannelCommandType.OutOn.toString();
            }
        } else if (isInChannel(channelNumber)) {
            commandKey = ChannelCommandType.InValue.toString();
        }

        return commandKey;
    }

    /**
     * Marks channels 0–8 as signed; 9 has no entry, so HashMap.get returns null for it.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {

        Map<Integer, Boolean> res = new HashMap<>();

        res.put(0, true);
        res.put(1, true);
        res.put(2, true);
        res.put(3, true);

        res.put(4, true);
        res.put(5, true);
        res.put(6, true);
        res.put(7, true);
        res.put(8, true);

        return res;
    }

    /**
     * These conversions return a new map with the same entries, so the caller's map is never
     * changed; the LinkedHashMap copies keep the input's iteration order.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {

        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {

        return new LinkedHashMap<>(paramsValues);
    }

    /**
     * The HashMap copies keep the entries but not the input's iteration order.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {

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
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {

        // Mode plays no part: the usual rule is applied for every mode.
        return getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);
    }

    /**
     * Only an impulse output has a single command, OutOn; a static output or an input returns an
     * empty string.
     */
    private static String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(Channel channel) {

        if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType()))
            return ChannelCommandType.OutOn.toString();

        return "";
    }

    /**
     * Collects speech tag titles in the iteration order of channelsValues: for outputs a value of
     * 0 selects the off tag parameter and any other value the on tag, so {0: 1, 2: 0} gives the
     * titles of -101 and -106. Values must be non-null because they are unboxed for the
     * comparison, and a title is added only when the parameter is found.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {

        ArrayList<String> res = new ArrayList<>();

        for (int numberChannel : channelsValues.keySet()) {
            int numberParam = Integer.MIN_VALUE;

            if (numberChannel == CH_NUMB_OUT1)
                numberParam = channelsValues.get(numberChannel) == 0 ? PARAM_NUMB_OUT1_SPEECH_TAG_OFF : PARAM_NUMB_OUT1_SPEECH_TAG_ON;
            else if (numberChannel == CH_NUMB_OUT2)
                numberParam = channelsValues.get(numberChannel) == 0 ? PARAM_NUMB_OUT2_SPEECH_TAG_OFF : PARAM_NUMB_OUT2_SPEECH_TAG_ON;
            else if (numberChannel == CH_NUMB_OUT3)
                numberParam = channelsValues.get(numberChannel) == 0 ? PARAM_NUMB_OUT3_SPEECH_TAG_OFF : PARAM_NUMB_OUT3_SPEECH_TAG_ON;
            else if (numberChannel == CH_NUMB_OUT4)
                numberParam = channelsValues.get(numberChannel) == 0 ? PARAM_NUMB_OUT4_SPEECH_TAG_OFF : PARAM_NUMB_OUT4_SPEECH_TAG_ON;

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(numberParam, params);
            if (param != null)
                res.add(param.getTitle());
        }

        return res;
    }

    /**
     * Temperature channels get the temperature name with suffix 1 or 2 to tell the two apart;
     * other sensors use their own default names. Any other number, such as output 0, gets the
     * localized channel word from AppCore's context plus the number, for example "<word> 0".
     */
    public static String getDefaultChannelName(int channelNumber) {

        switch (channelNumber) {
            case CH_TEMP_DS:
                return ModeSensorHelper.getDefaultChannelNameTemperature() + "1";
            case CH_TEMP_I2C:
                return ModeSensorHelper.getDefaultChannelNameTemperature() + "2";
            case CH_HUM_I2C:
                return ModeSensorHelper.getDefaultChannelNameHumidity();
            case CH_PRESS_I2C:
                return ModeSensorHelper.getDefaultChannelNamePressure();
            case CH_LUM_I2C:
                return ModeSensorHelper.getDefaultChannelNameLuminosity();
        }

        return AppCore.getContext().getString(R.string.controllers_channel) + " " + channelNumber;
    }

    /**
     * Keys only of outputs whose type is impulse; inputs are never included.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> res = new LinkedHashSet<>();

        for (Channel ch : channels) {
            if (isOutChannel(ch.getNumber()) && ChannelsHelper.isImpulseByType(ch.getChannelType()))
                res.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch));
        }

        return res;
    }

    /**
     * The counterpart of the impulse list: outputs whose type is not impulse, so together the two
     * cover every output in channels.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> res = new LinkedHashSet<>();

        for (Channel ch : channels) {
            if (isOutChannel(ch.getNumber()) && !ChannelsHelper.isImpulseByType(ch.getChannelType()))
                res.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch));
        }

        return res;
    }

    /**
     * These overloads ignore mode and the channel collection and go by channel number alone.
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
     * This device has no channel groups, so the group checks report nothing and
     * setChannelTypeByChannelsOfGroup does nothing.
     */
    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int controllerType, boolean isImpulse) {

    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // The virtual channel number, outside both the 0–3 and 4–8 ranges.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {

        return null;
    }

    /**
     * Sensor strings are parsed by ModeSensorHelper for their own quantity; any other channel uses
     * the analog string parser with a factor of 1.0f.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {

        switch (channelNumber) {
            case CH_TEMP_DS:
            case CH_TEMP_I2C:
                return ModeSensorHelper.convertTemperatureForModel(channelValue);
            case CH_HUM_I2C:
                return ModeSensorHelper.convertHumidityForModel(channelValue);
            case CH_PRESS_I2C:
                return ModeSensorHelper.convertPressureForModel(channelValue);
            case CH_LUM_I2C:
                return ModeSensorHelper.convertLuminosityForModel(channelValue);

            default:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0f);
        }

    }

    /**
     * Mirrors convertChannelValueFromUiToModel channel by channel, so a value converted one way
     * and back uses the same rule for its channel.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {

        switch (channelNumber) {
            case CH_TEMP_DS:
            case CH_TEMP_I2C:
                return ModeSensorHelper.convertTemperatureForUi(channelValue);
            case CH_HUM_I2C:
                return ModeSensorHelper.convertHumidityForUi(channelValue);
            case CH_PRESS_I2C:
                return ModeSensorHelper.convertPressureForUi(channelValue);
            case CH_LUM_I2C:
                return ModeSensorHelper.convertLuminosityForUi(channelValue);

            default:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0f, 0);
        }
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {

        // Parameter values use a factor of 1 in both directions for every mode and parameter
        // number.
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {

        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        // Parameter masks are not used, so no mask value is produced.
        return Integer.MIN_VALUE;
    }



    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    /**
     * Returns true for every channel number, sensors included.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return true;
    }



    /**
     * Statistics cover channels 0–8 for any firmware version; the virtual channel is not included.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {

        ArrayList<Integer> chNumbers = new ArrayList<>();

        // выходные и встроенные каналы
        chNumbers.add(CH_NUMB_OUT1);
        chNumbers.add(CH_NUMB_OUT2);
        chNumbers.add(CH_NUMB_OUT3);
        chNumbers.add(CH_NUMB_OUT4);
        chNumbers.add(CH_TEMP_DS);
        chNumbers.add(CH_TEMP_I2C);
        chNumbers.add(CH_HUM_I2C);
        chNumbers.add(CH_PRESS_I2C);
        chNumbers.add(CH_LUM_I2C);

        return chNumbers;
    }

    /**
     * The same nine channels, in the same order, as getChannelsNumbersOfStatistics.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {

        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);
        channelsNumbers.add(CH_TEMP_DS);
        channelsNumbers.add(CH_TEMP_I2C);
        channelsNumbers.add(CH_HUM_I2C);
        channelsNumbers.add(CH_PRESS_I2C);
        channelsNumbers.add(CH_LUM_I2C);

        return channelsNumbers;
    }

    /**
     * Only parameter number 0, the same value as PARAM_NUMB_RELAY_MODE_TYPE, is part of the
     * statistics, for any firmware version.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {

        ArrayList<Integer> paramsNumbers = new ArrayList<>();

        paramsNumbers.add(0);

        return paramsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {

        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();

        paramsNumbers.add(0);

        return paramsNumbers;
    }

    /**
     * Builds one statistics row per output value. Entries with a null key, an input channel, a
     * null value or no matching Channel are skipped. The row shows the channel name and the alias
     * of the command that the value maps to, with no unit; a channel number 9 entry passes the
     * input check but maps to an empty command key.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commandsV2Map) {

        ArrayList<StatisticsEntityDataUi> commands = new ArrayList<>();

        for (Integer chNumber : channelsValues.keySet()) {
            if (chNumber == null || isInChannel(chNumber))
                continue;

            Integer chValueObj = channelsValues.get(chNumber);
            if (chValueObj == null)
                continue;

            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumber);
            if (channel == null)
                continue;

            // The channel key includes mode, so commands are looked up for that
            // controller value.
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            // When channelKey is absent from the map, channelCommands is null and the command
            // lookup gets null.
            Set<ChannelCommand_v2> channelCommands = commandsV2Map.get(channelKey);

            int chValue = chValueObj;

            String countdownTimer = "";
            // A countdown-timer value adds its UI form in brackets, so the title reads like
            // "<alias> (<timer>)".
            if (ChannelsHelper.isChannelValueCountdownTimer(chValue))
                countdownTimer = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(chValue) + ")";

            // The byte mode is passed where a controller mode is expected;
            // getCommandKeyByChannelValue does not use it.
            String commandKey = getCommandKeyByChannelValue(mode, chNumber, chValueObj, channels);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommands, commandKey);
            // No matching command leaves the title empty, so the row may show only the timer
            // suffix.
            String commandTitle = command == null ? "" : command.getAlias();

            String commandTitleToShow = commandTitle.concat(countdownTimer);

            String channelName = channel.getName();
            String mea = "";

            StatisticsEntityDataUi command1 = new StatisticsEntityDataUi(channelName, commandTitleToShow, mea, chNumber);
            commands.add(command1);
        }

        return commands;
    }

    /**
     * Builds one statistics row per input value; SparseIntArray is walked by index with keyAt
     * giving the channel number. Outputs and 9 are skipped, the value text comes from
     * convertChannelValueFromModelToUi and the unit from getChannelMea.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commandsV2Map) {

        ArrayList<StatisticsEntityDataUi> commands = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {

            int chNumber = channelsValues.keyAt(i);

            if (!isInChannel(chNumber))
                continue;

            String commandTitle = convertChannelValueFromModelToUi(mode, chNumber, channelsValues.get(chNumber));
            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumber);
            // A missing Channel still gives a row, with an empty name instead of being skipped.
            String channelName = channel == null ? "" : channel.getName();
            String mea = getChannelMea(chNumber);

            StatisticsEntityDataUi command = new StatisticsEntityDataUi(channelName, commandTitle, mea, chNumber);
            commands.add(command);
        }

        return commands;
    }

    /**
     * Unit strings for sensors, with both temperature channels sharing one; outputs and any other
     * number get an empty string.
     */
    private String getChannelMea(int numberChannel) {

        switch (numberChannel) {
            case CH_TEMP_DS:
            case CH_TEMP_I2C:
                return ModeSensorHelper.MEA_TEMPERATURE;
            case CH_HUM_I2C:
                return ModeSensorHelper.MEA_HUMIDITY;
            case CH_PRESS_I2C:
                return ModeSensorHelper.MEA_PRESSURE_SHORT;
            case CH_LUM_I2C:
                return ModeSensorHelper.MEA_LUMINOSITY;
        }

        return "";
    }


    private EnergyMonitorHelper mEnergyMonitorHelper;
    /**
     * Built once when the instance is created, from the empty list getPorts returns; with the
     * singleton, every controller shares this object.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(),
            Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
            0, 0, 0, 0);
    /**
     * Statistics settings are tied to parameter PARAM_NUMB_STATISTICS.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    /**
     * Public and static, so it is shared across the program; getSensorsTypes hands out a copy
     * rather than this map.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        // A new empty list on each call, so no energy monitor is reported.
        ArrayList<EnergyMonitorHelper> helpers = new ArrayList<>();

        return helpers;
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        // No ports; mPortHelper is also built from this list.
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        return new LinkedHashMap<>();
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // The smallest byte value, returned for every channel number since no sensor index is
        // mapped.
        return -128;
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * Modes have no keys or titles, so these return empty strings, and the significant-value
     * queries return -1 and Integer.MIN_VALUE.
     */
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
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int numberChannel) {

        // Every channel that is not an output, sensors and 9 included, counts as smoothly
        // changing; outputs switch discretely.
        if (!isOutChannel(numberChannel))
            return true;

        return false;
    }

    /**
     * Parameter masks and signs are not used: both answers are false for every input.
     */
    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    /**
     * Every channel value, as text or as an integer, is accepted.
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
     * Parameters have no units, mask titles or command mappings, so these return an empty string
     * or Integer.MIN_VALUE.
     */
    @Override
    public String getParamMea(byte paramModeCode, int paramNumber) {

        return "";
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {

        return "";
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
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {

        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {

        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param, String commandKey) {

        return "";
    }

    /**
     * No controller command is derived from channel values.
     */
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {

        return "";
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    /**
     * Channel values are never summed, so the sum query returns Integer.MIN_VALUE.
     */
    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int numberChannel) {
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {

        // Only outputs get a daily average.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        // Channel names are never updated from parameters here, so it reports no change.
        return false;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Returns the same object unchanged.
        return data;
    }
    
}
