/*
 * Models an eight-output relay controller with one temperature input as a lazily created singleton
 * that answers the app's generic controller questions. Channel numbers drive almost every answer:
 * 0–7 are outputs, 8 is the temperature input and 9 is a complex virtual channel, and
 * isOutChannel/isInChannel split them. updateChannelsTypeByParameters reads a bitmask parameter to
 * flag each channel as impulse or trigger, and getChannelMode and the independence-key methods
 * later read that channel type back. Command keys, state keys, value conversions, speech tags and
 * statistics rows are all derived from those numbers and flags. Many overrides return an empty
 * collection, an empty string, -1 or Integer.MIN_VALUE to mean the feature does not apply to this
 * controller.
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
 * Контроллер Relay 8R
 *
 */

public class Relay8RHelper extends ControllerHelperBase {

    private static final String TAG = "1m_cRelay8RHelper";

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static Relay8RHelper instance;

    /**
     * Nothing in this class adds entries to this map. getSensorsTypes returns a new map built from
     * it, so changing the returned map does not change this field.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    /**
     * Output channel numbers run from 0 to 7 without gaps. The loops below build output lists as
     * CH_NUMB_OUT1 + i for i from 0 to 7, so they depend on this order.
     */
    public static final int CH_NUMB_OUT1 = 0x00;
    public static final int CH_NUMB_OUT2 = 0x01;
    public static final int CH_NUMB_OUT3 = 0x02;
    public static final int CH_NUMB_OUT4 = 0x03;
    public static final int CH_NUMB_OUT5 = 0x04;
    public static final int CH_NUMB_OUT6 = 0x05;
    public static final int CH_NUMB_OUT7 = 0x06;
    public static final int CH_NUMB_OUT8 = 0x07;
    /**
     * Neither isOutChannel nor isInChannel accepts this number, so it gets no states, no modes and
     * no statistics rows. getNumberOfComplexVirtualChannel returns it.
     */
    public static final int CH_NUMB_VIRTUAL = 0x09; // виртуальный канал
    /**
     * This is the only number isInChannel accepts. Its values go through the temperature
     * conversions in ModeSensorHelper and not through the analog ones.
     */
    public static final int CH_TEMP_DS = 0x08;

    /**
     * Has the same value, 0, as the parameter number that the two statistics-parameter methods
     * return.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0x0000;
    public static final int PARAM_NUMB_TEMP_DS_NAME = -50;
    /**
     * Passed to the StatisticHelper constructor and not read anywhere else in this class.
     */
    private static final int PARAM_NUMB_STATISTICS = 20;
    public static final int PARAM_NUMB_OUT1_NAME = -1;
    public static final int PARAM_NUMB_OUT1_DELAY_ON = 0x04;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 0x05;
    /**
     * These are base numbers. getSpeechTagsForNewChannelsValues steps down from them by 2 for each
     * output index to find a parameter whose title is the spoken phrase.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101; // для голосовой метки "Релее A1 включено"
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102; // для голосовой метки "Релее A1 выключено"
    /**
     * There is one visibility parameter number per output, in consecutive descending order from
     * OUT1 to OUT8.
     */
    private static final int PARAM_NUMB_OUT1_VISIBILITY = -33;
    private static final int PARAM_NUMB_OUT2_VISIBILITY = -34;
    private static final int PARAM_NUMB_OUT3_VISIBILITY = -35;
    private static final int PARAM_NUMB_OUT4_VISIBILITY = -36;
    private static final int PARAM_NUMB_OUT5_VISIBILITY = -37;
    private static final int PARAM_NUMB_OUT6_VISIBILITY = -38;
    private static final int PARAM_NUMB_OUT7_VISIBILITY = -39;
    private static final int PARAM_NUMB_OUT8_VISIBILITY = -40;

    /**
     * A bitmask in which bit i marks output i as impulse. updateChannelsTypeByParameters reads it.
     */
    public static final int PARAM_NUMB_OUT_IMPULSE = 0x01;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 0x02;
    public static final int PARAM_NUMB_OUT_INIT_LASTVALUE = 0x03;

//  *** ХЕЛПЕР ДЛЯ ПОРТОВ контроллера ***
    private PortHelper mPortHelper;

//  *** ХЕЛПЕР ДЛЯ СТАТИСТИКИ контроллера ***
    private StatisticHelper mStatisticHelper;

//  *** ХЕЛПЕР ДЛЯ БЛОКОВ УМНЫХ РОЗЕТ контроллера ***
    private EnergyMonitorHelper mEnergyMonitorHelper;

    /**
     * Публичный геттер для синглтона
     * @return инстанс синглтона
     */
    public static synchronized Relay8RHelper getInstance() {
        // The method is synchronized, so two threads making the first call together cannot each
        // create their own instance.
        if (instance == null) {
            instance = new Relay8RHelper();
        }
        return instance;
    }

    private Relay8RHelper() {
        // getPorts() is overridden in this class and returns a new empty list. The remaining
        // bounds are passed as given.
        mPortHelper = new PortHelper(
                getPorts(),
                Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE,
                0, 0,
                0, 0
        );
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    /**
     * Compares the controller's firmware version string, taken from FirmwareHelper, with a fixed
     * threshold version. The result is whatever FirmwareHelper.isFirstVersionNewerThanSecond
     * reports. The method is static and does not use the singleton's state.
     */
    public static boolean canUseDecimalTimeout(int controllerNumber) {
        String currentControllerVersion = FirmwareHelper.getFirmwareVersionAsString(controllerNumber);
        final String relay8rVersionWithExtendedTimeout = "0.7.2.59";
        return FirmwareHelper.isFirstVersionNewerThanSecond(
                currentControllerVersion,
                relay8rVersionWithExtendedTimeout
        );
    }

    /**
     * A channel is visible when it has no visibility parameter or that parameter equals 1.
     * getParamOfVisibility returns null for any input, so this method currently returns true for
     * every channel without reading params.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int channelNumber) {

        ControllersParameter visibilityParam = getParamOfVisibility(params, channelNumber);

        return visibilityParam == null || visibilityParam.getValue() == 1;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * For every channel that exists at numbers 0 to 15, sets the impulse flag from bit (number -
     * CH_NUMB_OUT1) of the impulse parameter. Example: a value of 0b101 makes channels 0 and 2
     * impulse and clears the flag on any other existing channel in that range. When the controller
     * has no impulse parameter, no channel is changed.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        // нужно получить рабочий байт
        ControllersParameter outImpulseParam = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_OUT_IMPULSE, controller.getParameters());
        if (outImpulseParam == null) {
            return;
        }
        // нужно переключить у каналов типы импульсного-триггера
        for (int index = 0; index < 16; index++) {
            // A missing number is skipped, so only channels the controller actually holds are
            // updated. This includes channel 8 and channel 9, if they exist, because both fall
            // inside the 0–15 range.
            Channel channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1 + index);
            if (channel == null) {
                continue;
            }
            boolean newChImpulse = false;
            // если флаг установлен, значит импульсный
            if ((outImpulseParam.getValue() & (1 << index)) > 0) {

                newChImpulse = true;
            }
            ChannelsHelper.setChannelImpulse(channel, newChImpulse);
        }
    }
    /**
     * Maps each command key of the channel to a display title. DiscreteInverse always gets its
     * type name. With fewer than two friendly strings, OutOff and InInactive commands are left
     * out. With exactly one string, every remaining command uses it. Otherwise OutOff and
     * InInactive take index 1 and all others take index 0. Example: with ["On","Off"], OutOn maps
     * to "On" and OutOff maps to "Off". The list must hold at least one entry whenever a command
     * other than those three is present, because index 0 is then read.
     */
    @Override
    public Map<String, String> getCommandTitles(String speechTitle, String speechTitleOutString,
                                                ArrayList<String> defFriendlyStrings, int commandGroup) {
        Map<String, String> result = new HashMap<>();
        for (ChannelCommand_v2 channelCommand : ChannelCommandsManager.getInstance()
                .getCommandsOfChannel(speechTitle, speechTitleOutString)) {
            // работаем только с обычными командами выкл/вкл
            if (channelCommand.getType() == ChannelCommandType.DiscreteInverse) {
                result.put(channelCommand.getKey(), ChannelCommandType.DiscreteInverse.getName());
                continue;
            }
            if (defFriendlyStrings.size() < 2
                    && (channelCommand.getType() == ChannelCommandType.OutOff || channelCommand.getType() == ChannelCommandType.InInactive)) {
                continue;
            }
            int commandNumb = 0;
            if (defFriendlyStrings.size() == 1) {
                // friendly_string единственное
                commandNumb = 0;
            } else {
                commandNumb = getCommandNumberInCommandsList(channelCommand.getType());
            }
            result.put(channelCommand.getKey(), defFriendlyStrings.get(commandNumb));
        }
        return result;
    }

    /**
     * Returns index 1 for the second command of an on/off pair and 0 for every other type. It
     * picks which friendly string a command uses.
     */
    private static int getCommandNumberInCommandsList(ChannelCommandType type) {
        if (isSecondCommandInThePairOfCommands(type)) {
            return 1;
        }
        return 0;
    }

    private static boolean isSecondCommandInThePairOfCommands(ChannelCommandType type) {
        return type == ChannelCommandType.OutOff
                || type == ChannelCommandType.InInactive
                ;
    }
    /**
     * Lists every command key this controller offers across all its channels. The LinkedHashSet
     * keeps the order of insertion.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.OutOn.toString());
        result.add(ChannelCommandType.OutOff.toString());
        result.add(ChannelCommandType.InValue.toString());
        // команда инвертирования логического состояния канала контроллера
        result.add(ChannelCommandType.DiscreteInverse.toString());
        result.add(ChannelCommandType.InActive.toString());
        result.add(ChannelCommandType.InInactive.toString());
        return result;
    }

    /**
     * Chooses commands by channel type and not by number: an input-type channel gets only InValue,
     * and any other type gets OutOn, OutOff and DiscreteInverse. A null channel gives an empty
     * set. controllerMode is not read.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> result = new LinkedHashSet<>();
        // в зависимости от того, каналом какого типа является канал, получим команды
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            result.add(ChannelCommandType.InValue.toString());
        } else {
            result.add(ChannelCommandType.OutOn.toString());
            result.add(ChannelCommandType.OutOff.toString());
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return result;
    }

    /**
     * Returns the same result as getCommandsKeysOfChannel. controllerMode and channelMode are not
     * read.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel,
                                                                       int controllerMode,
                                                                       byte channelMode) {
        if (selectedChannel == null) {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> result = new LinkedHashSet<>();
        // в зависимости от того, каналом какого типа является канал, получим команды
        if (ChannelsHelper.isInChannelByType(selectedChannel.getChannelType())) {
            result.add(ChannelCommandType.InValue.toString());
        } else {
            result.add(ChannelCommandType.OutOn.toString());
            result.add(ChannelCommandType.OutOff.toString());
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return result;
    }

    /**
     * This controller offers no parameter-level or controller-level commands, so this method and
     * the stubs that follow return new empty sets.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param,
                                                                       int controllerMode,
                                                                       byte paramMode) {
        return new LinkedHashSet<>();
    }
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param,
                                                            int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    /**
     * Always returns numbers 0 to 15 in ascending order, whatever the channels argument holds,
     * which is not read.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> result = new LinkedHashSet<>();
        for (int i = 0; i < 16; i++) {
            result.add(CH_NUMB_OUT1 + i);
        }
        return result;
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
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int firmwareVersion) {
        return new LinkedHashSet<>();
    }

    /**
     * Returns the three output commands for any channel, mode or parameter list, including the
     * temperature channel.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode,
                                                                                           Channel channel,
                                                                                           Collection<ControllersParameter> params) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add( ChannelCommandType.OutOn.toString() );
        result.add( ChannelCommandType.OutOff.toString() );
        result.add(ChannelCommandType.DiscreteInverse.toString());
        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode,
                                                                                         ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode,
                                                                                             int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getModeCode(int controllerMode) {
        // Delegates to ControllersParametersHelper, so the mode byte is computed the same way as
        // for other controllers that use that helper.
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode,
                                                                                         Collection<ControllersParameter> params) {
        // The order is outputs 0–7 first and then the temperature channel 8. The virtual channel 9
        // is not included.
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        // добавляем номера выходных каналов
        for (int i = 0; i < 8; i++) {
            result.add(CH_NUMB_OUT1 + i);
        }
        result.add(CH_TEMP_DS);
        return  result;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels,
                                                              Collection<ControllersParameter> params) {
        // Returns outputs 0–7 only. The mode, channels and params arguments are not read.
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        for (int i = 0; i < 8; i++) {
            result.add(CH_NUMB_OUT1 + i);
        }
        return  result;
    }


    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * This controller has no named modes, so the mode key and title methods return empty strings.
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
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        // No controller-level or parameter-level command takes a value entered by the user.
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // Only the InValue command takes a user value. commandKey must not be null, because equals
        // is called on it.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey,
                                                               int commandValue) {
        // !!! ВНИМАНИЕ: нет цикла на переключение каналов каналов !!!
        return new HashMap<>();
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber,
                                                             String commandKey, int channelValue) {
        // OutSetValue passes the command value through unchanged, OutOn gives 1 and OutOff gives
        // 0. Any other key returns Integer.MIN_VALUE as "no value". commandKey must not be null.
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if(commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if(commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Uses the same mapping as getChannelValueByCommandKeyAndControllerValue. Example: OutOn gives
     * 1 whatever channelValue holds, and OutSetValue with 37 gives 37. commandKey must not be
     * null.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber,
                                                          String commandKey, int channelValue) {
        // переключить или Уст.
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if(commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if(commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // No controller command can be derived from channel values, and controller commands and
        // parameters have no titles, so these return empty strings.
        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int firmwareVersion,
                                                    ControllersParameter param, String commandKey) {
        return "";
    }


    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        // This controller has no controller-level states in any mode.
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode,
                                                                         int channelNumber,
                                                                         byte channelMode,
                                                                         Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params) {
        // Channel mode and channelMode are ignored; states depend only on the channel number.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode,
                                                         int channelNumber,
                                                         Collection<Channel> channels,
                                                         Collection<ControllersParameter> params) {
        // Example: channel 3 gives {OutOn, OutOff}, channel 8 gives {InValue}, and channel 9 or
        // any other number gives an empty set. controllerMode, channels and params are not read.
        LinkedHashSet<String> result = new LinkedHashSet<>();
        switch (channelNumber) {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
            case CH_NUMB_OUT5:
            case CH_NUMB_OUT6:
            case CH_NUMB_OUT7:
            case CH_NUMB_OUT8:
                result.add(ChannelState.OutOn.getKey());
                result.add(ChannelState.OutOff.getKey());
                break;
            case CH_TEMP_DS:
                result.add(ChannelState.InValue.getKey());
                break;
        }
        return result;
    }

    @Override
    public Set<Byte> getModes() {
        // This controller has no selectable controller modes.
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        // Outputs get {static, impulse}, and channel 8 gets the set from getInChannelsModes, which
        // is empty. Every other number keeps the initial empty set.
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        if (isOutChannel(channelNumber)) {
            result = getOutChannelsModes();
        } else if (isInChannel(channelNumber)) {
            result = getInChannelsModes();
        } else {
            // остальные каналы - реле виртуальное и т.п. - не имеют режимов
        }
        return result;
    }

    /**
     * Режимы выходных каналов контроллера (тип канала)
     * @return коллекция байт-кода модов выходных каналов
     */
    public static LinkedHashSet<Byte> getOutChannelsModes() {
        // The order is static first and then impulse. The bytes match the values
        // getModeOfOutChannel returns.
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_CH_OUT_STATIC);
        result.add(MODE_CH_OUT_IMPULSE);
        return result;
    }

    /**
     * Режимы входных каналов контроллера (тип канала)
     * @return коллекция байт-кода модов входных каналов
     */
    public static LinkedHashSet<Byte> getInChannelsModes() {
        return new LinkedHashSet<>();
    }

    /**
     * These are the channel-mode bytes for outputs: 0 means a static (trigger) output and 1 means
     * an impulse output.
     */
    public static final byte MODE_CH_OUT_STATIC = (byte) 0x00;
    public static final byte MODE_CH_OUT_IMPULSE = (byte) 0x01;

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // для всех виртуальных каналов следует назначить режим -1
        byte result = -1;
        if (isInChannel(channel.getNumber())) {
            result = -1;
        } else {
            result = getModeOfOutChannel(channel);
        }
        return result;
    }

    /**
     * Returns MODE_CH_OUT_IMPULSE when the channel's impulse flag is set and MODE_CH_OUT_STATIC
     * otherwise.
     */
    private static byte getModeOfOutChannel(Channel channel) {
        byte result = MODE_CH_OUT_STATIC;
        if (channel.getIsImpulse()) {
            result = MODE_CH_OUT_IMPULSE;
        }
        return result;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        // Parameters have no modes or command values here. Callers get an empty set, -1,
        // Integer.MIN_VALUE or ControllersParametersHelper.VALUE_UNDEFINED.
        return new LinkedHashSet<>();
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey,
                                         int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode,
                                                                      String commandKey,
                                                                      Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber,
                                         String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }
    /**
     * Example: output 2 with value 0 gives OutOff. Output 2 with 5, or with any other non-zero
     * value including a negative one, gives OutOn. An output that is missing from channels gives
     * OutOff whatever its value. Channel 8 gives InValue, and any other number gives "".
     * controllerMode is not read.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue,
                                              Collection<Channel> channels) {

        String result = "";
        if (isOutChannel(channelNumber)) {
            // если канал не задан
            if (ChannelsHelper.getChannelByNumb(channels, channelNumber) == null) {
                // канал не задан и его значение может приходить - он воспринимается как канал выкл
                result = ChannelCommandType.OutOff.toString();
            } else if (channelValue == OUT_OFF_VALUE) {
                result = ChannelCommandType.OutOff.toString();
            } else {
                result = ChannelCommandType.OutOn.toString();
            }
        } else if (isInChannel(channelNumber)) {
            result = ChannelCommandType.InValue.toString();
        }

        return result;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        // Parameter values and parameter mask values never map to a command key here.
        return "";
    }
    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey,
                                  ArrayList<Integer> channelsValues) {
        // Channel values are never summed, and channel names are never taken from parameters. The
        // false return reports that no name was changed.
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels,
                                               Map<Integer, Integer> paramsValues) {

        return false;
    }

    /**
     * Only this exact value counts as off in getCommandKeyByChannelValue. Every other value counts
     * as on there.
     */
    private static final int OUT_OFF_VALUE = 0;

    public static boolean isOutChannel(int chNumber) {
        // The list is equivalent to the range 0–7, because the output numbers have no gaps.
        return chNumber == CH_NUMB_OUT1
                || chNumber == CH_NUMB_OUT2
                || chNumber == CH_NUMB_OUT3
                || chNumber == CH_NUMB_OUT4
                || chNumber == CH_NUMB_OUT5
                || chNumber == CH_NUMB_OUT6
                || chNumber == CH_NUMB_OUT7
                || chNumber == CH_NUMB_OUT8
                ;
    }

    public static boolean isInChannel(int chNumber) {
        // Only the temperature channel counts as an input. The virtual channel is neither an input
        // nor an output.
        return chNumber == CH_TEMP_DS;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        // Always true, so command titles are always generated for this controller.
        return true;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int firmwareVersion, int channelNumber) {
        // True for numbers 8 and above. Example: 3 - 0 = 3 gives false for an output, while 8 and
        // 9 give true. firmwareVersion is not read.
        return channelNumber - CH_NUMB_OUT1 >= 8;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        // Every channel is treated as having two values only, and every value, numeric or text, is
        // accepted as correct for any channel.
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte modeCode) {
        // Controller values are always treated as text input, and there are no string lists of
        // allowed values.
        return true;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    /**
     * Example: channel 8 gets the default temperature name with "1" appended. Channel 3 gets the
     * localized "channel" string, a space and "3". The default branch needs AppCore's context to
     * be available.
     */
    public static String getDefaultChannelName(int channelNumb) {
        switch (channelNumb) {
            case CH_TEMP_DS:
                return ModeSensorHelper.getDefaultChannelNameTemperature() + "1";
            default:
                // используем обычное имя
                return AppCore.getContext().getString(R.string.controllers_channel)
                        + " " + channelNumb;
        }
    }

    /**
     * Collects the universal keys of output channels whose type is impulse, in the order of the
     * channels collection. controllerMode and params are not read.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(
            int controllerMode, Collection<Channel> channels,
            Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (!isOutChannel(channel.getNumber())) {
                continue;
            }
            if (!ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                continue;
            }
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
            result.add(channelKey);
        }
        return result;
    }

    /**
     * This is the counterpart of the impulse list. Outputs that are not impulse by type go here,
     * so each output in channels lands in exactly one of the two sets.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(
            int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (!isOutChannel(channel.getNumber())) {
                continue;
            }
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                continue;
            }
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
            result.add(channelKey);
        }
        return result;
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // Every output and channel 8 are marked signed. The virtual channel 9 has no entry.
        // controllerMode is not read.
        Map<Integer, Boolean> result = new HashMap<>();
        for (int i = CH_NUMB_OUT1; i < CH_NUMB_OUT1 + 8; i++) {
            result.put(i, true);
        }
        result.put(CH_TEMP_DS, true);
        return result;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // The temperature channel uses the temperature parser. Every other number is parsed as an
        // analog value with a factor of 1.0.
        switch (channelNumber) {
            case CH_TEMP_DS:
                return ModeSensorHelper.convertTemperatureForModel(channelValue);
            default:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0F);
        }
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // Mirrors convertChannelValueFromUiToModel, using the same factor of 1.0 for every channel
        // other than the temperature channel.
        switch (channelNumber) {
            case CH_TEMP_DS:
                return ModeSensorHelper.convertTemperatureForUi(channelValue);
            default:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(
                        channelValue, 1.0F, 0);
        }
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Parameters are converted with a factor of 1 in both directions, for any mode or
        // parameter number.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);

    }
    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        // Parameter masks are not supported. Integer.MIN_VALUE and "" are returned in place of a
        // converted value.
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public String getParamMea(byte paramMode, int paramNumber) {
        return "";
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        // Returns null, so callers must handle the absence of a display-mode parameter.
        return null;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode,
                                                                               Map<Integer, Integer> channelsValues) {
        // This method and the five after it copy the input map without changing any value. The
        // LinkedHashMap variants keep the input's iteration order, and the HashMap variants do not
        // guarantee any order.
        return new LinkedHashMap<>(channelsValues);
    }



    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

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
        // controllerMode is not read. The usual-mode rule applies to every channel.
        return getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);
    }

    private static String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(Channel ch) {
        // A value above 0 gives OutOn, while 0 or any negative value gives OutOff. Negative values
        // are treated differently in getCommandKeyByChannelValue, where only 0 counts as off.
        if (ChannelsHelper.getChannelValueAsInteger(ch) > 0) {
            return ChannelCommandType.OutOn.toString();
        } else {
            return ChannelCommandType.OutOff.toString();
        }
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // The order is outputs 0–7 and then channel 8. The set-based variant below returns the
        // same numbers.
        ArrayList<Integer> result = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            result.add(CH_NUMB_OUT1 + i);
        }
        result.add(CH_TEMP_DS);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                                 int firmwareVersion,
                                                                                 Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        for (int i = 0; i < 8; i++) {
            result.add(CH_NUMB_OUT1 + i);
        }
        result.add(CH_TEMP_DS);
        return result;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        // Statistics cover only parameter number 0. firmwareVersion, mode and params are not read.
        ArrayList<Integer> result = new ArrayList<>();
        result.add(0x0000);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                               int firmwareVersion,
                                                                               Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(0x0000);
        return result;
    }

    /**
     * Builds one row per output value. It skips null keys, channel 8, null values and numbers
     * missing from channels. The virtual channel is not filtered by number, so it gets a row if it
     * has a value and exists in channels. The state shown is the alias of the matching command for
     * that channel key.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey, byte mode,
            Collection<Channel> channels, Map<Integer, Integer> channelsValues,
            Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();
        for (Integer channelNumber : channelsValues.keySet()) {
            if (channelNumber == null) {
                continue;
            }
            // только выходные каналы
            if (isInChannel(channelNumber)) {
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
            String name = channel.getName();
            // найти тип команды для канала, с учетом режима!
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            // getCommandKeyByChannelValue ignores its first argument, so passing mode in that
            // position does not change the key.
            String commandTypeStr = getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels);
            // для таймера отложенного включения следует отобразить и значение...
            String channelAdditionText = "";
            // A countdown-timer value gets its UI form appended in parentheses after the alias.
            if (ChannelsHelper.isChannelValueCountdownTimer(channelValue)) {
                channelAdditionText = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")";
            }
            ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(
                    commands.get(channelKey), commandTypeStr);
            // With no matching command the alias is empty, but the timer suffix is still appended,
            // so the state can consist of the suffix alone.
            String channelState = channelCommand == null ? "" : channelCommand.getAlias();
            channelState += channelAdditionText;
            String channelMea = "";
            StatisticsEntityDataUi item = new StatisticsEntityDataUi(
                    name, channelState, channelMea, channelNumber);
            result.add(item);
        }
        return result;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            SparseIntArray channelsValues,
            Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();
        // SparseIntArray is walked by index, and keyAt gives the channel number. Only channel 8
        // passes the filter.
        for (int i = 0; i < channelsValues.size(); i++) {

            int channelNumber = channelsValues.keyAt(i);
            // только входные каналы (исключаем выходные, виртуальные и т.п.)
            if (!isInChannel(channelNumber)) {
                continue;
            }
            // конвертируем значение из сохраненного значения в модели, в значение для отображения в клиэнте
            String channelValue = convertChannelValueFromModelToUi(mode,
                    channelNumber, channelsValues.get(channelNumber));
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            // A value without a matching channel still gets a row, with an empty name.
            String name = channel == null ? "" : channel.getName();
            // получить правильную единицу измерения для канала
            String channelMea = getChannelMea(channelNumber);
            StatisticsEntityDataUi item = new StatisticsEntityDataUi(
                    name, channelValue, channelMea, channelNumber);
            result.add(item);
        }
        return result;

    }

    /**
     * Получить единицу измерения для канала в режиме по умолчанию
     * @param channelNumber номер канала в контроллере
     * @return единица измерения соответствующая каналу
     */
    private String getChannelMea(int channelNumber) {
        // Only the temperature channel has a unit. Every other number gets an empty string.
        switch (channelNumber) {
            case CH_TEMP_DS:
                return ModeSensorHelper.MEA_TEMPERATURE;
            default:
                return "";
        }
    }

    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> params, int channelNumber) {
        // Returns null for any input. Neither params nor channelNumber is read.
        return null;
    }

    /**
     * Does nothing. Channel types are not changed by group membership for this controller.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> chList, int newFirmwareVersion, boolean isImpulse) {
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                        Collection<ChannelsGroup> groups) {
        // Groups are not changed, and false reports that nothing was changed.
        return false;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Only outputs have values averaged by day.
        return isOutChannel(channelNumber);
    }

    /**
     * These overloads ignore the mode and channels arguments and decide by number alone.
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

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        // Every channel counts as independent of the others.
        return true;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        // Returns a new empty list on each call. The mEnergyMonitorHelper field is not read here.
        return new ArrayList<>();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels,
                                         Collection<ControllersParameter> params) {
        // Channels and the real-time clock have no help text, so an empty HelpInfo is returned.
        return HelpInfo.createEmpty();
    }

    @Override
    public boolean isChannelsGroupsData() {
        // No channel-group data is used for this controller.
        return false;
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        // Returns a new empty list on each call. The constructor passes this list to PortHelper.
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        // Returns the instance built in the constructor.
        return mPortHelper;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        // No command has a channel or value with special significance, so -1 and Integer.MIN_VALUE
        // are returned.
        return -1;
    }
    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // No channel maps to a sensor index. Byte.MIN_VALUE and an empty map signal this.
        return Byte.MIN_VALUE;
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        return new LinkedHashMap<>();
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        // Returns a new map filled from SENSOR_TYPES, so callers cannot change the shared map
        // through the result.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        // Parameters are always treated as unsigned.
        return false;
    }

    /**
     * Produces one spoken phrase for each changed output whose on or off tag parameter exists, in
     * the order of channelsValues. For outputs, the value for each key must not be null, because
     * it is unboxed for the comparison with 0.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                    Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<>();
        for (Integer chNumb : channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            // Only numbers 0–7 get a parameter number. For any other key, the lookup below uses
            // Integer.MIN_VALUE.
            if (chNumb >= CH_NUMB_OUT1 && chNumb <= CH_NUMB_OUT8) {
                int current_ch_number = chNumb - CH_NUMB_OUT1;
                // Only a value of exactly 0 selects the off tag. Every other value, including a
                // negative one, selects the on tag.
                if (channelsValues.get(chNumb) == 0) {
                    // если выкл
                    switch (current_ch_number) {
                        default:
                            // Speech tag parameter numbers step by 2 per output, counted down from
                            // -101/-102. For example OUT3 (index 2) switched off gives -102 -
                            // 2 * 2 = -106, and switched on gives -105. The on and off numbers of
                            // different outputs never coincide.
                            paramNumber = PARAM_NUMB_OUT1_SPEECH_TAG_OFF - current_ch_number * 2;
                            break;
                    }
                } else {
                    // если вкл
                    switch (current_ch_number) {
                        default:
                            // Example: OUT1 (index 0) switched on gives -101, and OUT2 (index 1)
                            // switched on gives -103.
                            paramNumber = PARAM_NUMB_OUT1_SPEECH_TAG_ON - current_ch_number * 2;
                            break;
                    }
                }
            } else {
                // для всех остальных, пока, возвращать не будем - нет фраз
            }
            ControllersParameter currentParam = ControllersParametersHelper.getParamByNumber(
                    paramNumber, params);
            // A tag is added only when a parameter with the computed number is present in params.
            // Otherwise the channel is skipped.
            if (currentParam == null) {
                continue;
            }
            // The parameter's title is used as the spoken phrase.
            String speechTag = currentParam.getTitle();
            speechTags.add(speechTag);
        }
        return speechTags;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Statistics data needs no conversion for this controller, so the same object is returned
        // unchanged.
        return data;
    }
}
