/*
 * Adapts a relay device with two outputs, up to three sensor readings, a button channel and a
 * virtual channel to the app's generic controller layer, as a lazily created singleton subclass of
 * ControllerHelperBase. Channel and parameter numbers are fixed constants, and most methods branch
 * on those numbers, on a channel's impulse flag or type, or on a sensor-mode value handed to
 * ModeSensorHelper. Outputs get OnOn plus Off or Stop plus DiscreteInverse commands, while sensors
 * and the button get InValue. Channel values pass between UI strings and model integers through
 * ChannelsHelper and ModeSensorHelper. Statistics methods choose channels from the firmware
 * version or the mode and build display rows, resolving command aliases through
 * getCommandKeyByChannelValue. Many overrides return empty sets, empty strings, null or
 * Integer.MIN_VALUE, so no controller-level commands, modes or parameter masks are offered.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

//SonoffT1_2
public class RelaySonoffT1_2Helper extends ControllerHelperBase {
    //Каналы состояний
    public static final int CH_NUMB_OUT1 = 0;                    //выход 1
    /**
     * Channel numbers 0 to 6 serve as keys in the value maps and as switch cases below;
     * isOutChannel accepts only 0 and 1, isInChannel only the three sensor numbers, and the button
     * (5) belongs to neither, so it is tested on its own wherever it matters.
     */
    public static final int CH_NUMB_OUT2 = 1;                    //выход 2
    public static final int CH_NUMB_SENSOR1 = 2;                 //показания сенсора 1 (если есть)
    public static final int CH_NUMB_SENSOR2 = 3;                 //показания сенсора 2 (если есть)
    public static final int CH_NUMB_SENSOR3 = 4;                 //показания сенсора 3 (если есть)
    public static final int CH_NUMB_IN_BUTTON = 5;               //кнопка
    public static final int CH_NUMB_VIRTUAL = 6;                 //дополнительный виртуальный канал
    //Параметры настройки
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;      //Режим реле (тип датчика)
    /**
     * Of these settings, updateChannelsTypeByParameters reads the two output-type numbers to set
     * each output's impulse flag.
     */
    public static final int PARAM_NUMB_OUT1_TYPE = 1;            //Тип выхода 1
    public static final int PARAM_NUMB_OUT1_DELAY_ON = 2;        //Время включения для импульсного выхода 1
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 3;       //Время выключения для импульсного выхода 1
    public static final int PARAM_NUMB_OUT1_INIT_VALUE = 4;      //Начальное значение выхода 1
    public static final int PARAM_NUMB_OUT2_TYPE = 5;            //Тип выхода 2
    public static final int PARAM_NUMB_OUT2_DELAY_ON = 6;        //Время включения для импульсного выхода 2
    public static final int PARAM_NUMB_OUT2_DELAY_OFF = 7;       //Время выключения для импульсного выхода 2
    public static final int PARAM_NUMB_OUT2_INIT_VALUE = 8;      //Начальное значение выхода 2
    //номер запрашиваемого параметра статистики
    private static final int PARAM_NUMB_STATISTICS = 9;
    //виртуальные парметры
    public static final int PARAM_NUMB_OUT1_CHANNEL_NAME = -1;       //доступ к названию канала
    /**
     * Negative numbers mark virtual parameters, looked up in the same params collection as real
     * ones; the -101 to -104 speech-tag entries are read by getSpeechTagsForNewChannelsValues,
     * whose titles become the tags for an output turning on or off.
     */
    public static final int PARAM_NUMB_OUT2_CHANNEL_NAME = -2;       //доступ к названию канала
    public static final int PARAM_NUMB_SENSOR1_NAME = -3;            //доступ к названию канала
    public static final int PARAM_NUMB_SENSOR2_NAME = -4;            //доступ к названию канала
    public static final int PARAM_NUMB_SENSOR3_NAME = -5;            //доступ к названию канала
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;    //при включении выхода 1
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;  //при выключении выхода 1
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;    //при включении выхода 2
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104;  //при выключении выхода 2

    /**
     * getModeOfOutChannel yields IMPULSE when a channel's impulse flag is set and STATIC
     * otherwise, and getCommandsKeysOfChannelByChannelMode swaps OutOff for OutStop when it is
     * given IMPULSE.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;                    //для выходов канала
    public static final byte MODE_CH_OUT_IMPULSE = 1;                    //для выходов канала

    /**
     * Sensor titles mapped to byte codes, filled once by the static block below; LinkedHashMap
     * keeps insertion order, so the absent entry comes first in any list built from
     * getSensorsTypes.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES =
        new LinkedHashMap<>();

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static RelaySonoffT1_2Helper instance;
    /**
     * This initializer runs inside the constructor and passes getPorts(), which here returns a new
     * empty list, so the port helper starts with no ports.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(),
        Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
        0, 0, 0, 0);
    /**
     * Given PARAM_NUMB_STATISTICS (9), the number after the last output setting (8), and returned
     * unchanged by getStatisticHelper.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(
        PARAM_NUMB_STATISTICS);

    static {
        // Titles are inserted in this order rather than by code, so iteration yields the absent
        // title (15) first; 15 is also the value that
        // getChannelsNumbersOfStatisticsByControllerMode treats as no sensor.
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_ABSENT_TITLE,
            (byte) 15);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2301_DHT21_TITLE,
            (byte) 1);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DHT11_TITLE,
            (byte) 0);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2302_DHT22_TITLE,
            (byte) 2);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE,
            (byte) 3);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE,
            (byte) 4);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SONOFF_SI7021_TITLE,
            (byte) 5);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE,
            (byte) 6);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BH1750_TITLE,
            (byte) 7);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BME280_TITLE,
            (byte) 8);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_MHZ19_TITLE,
            (byte) 9);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DSM501_TITLE,
            (byte) 10);
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private RelaySonoffT1_2Helper() {
    }

    /**
     * Synchronized, so two threads calling at once cannot create two instances; later calls return
     * the cached object.
     */
    public static synchronized RelaySonoffT1_2Helper getInstance() {
        if (instance == null) {
            instance = new RelaySonoffT1_2Helper();
        }
        return instance;
    }

    public static boolean canUseDecimalTimeout(int controllerId) {
        return FirmwareHelper.isFirstVersionNewerThanSecond(
            FirmwareHelper.getFirmwareVersionAsString(controllerId), "0.7.2.59");
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        // Both output-type parameters are read before any channel changes, so if either one is
        // missing the method returns and neither output's impulse flag is touched.
        ControllersParameter param = ControllersParametersHelper
            .getParamByNumber(PARAM_NUMB_OUT1_TYPE, controller.getParameters());
        if (param == null) {return;}
        boolean out1IsImpulse = ChannelsHelper.isImpulseByType(param.getValue());
        param = ControllersParametersHelper
            .getParamByNumber(PARAM_NUMB_OUT2_TYPE, controller.getParameters());
        if (param == null) {return;}
        boolean out2IsImpulse = ChannelsHelper.isImpulseByType(param.getValue());

        // Each output is updated only if the controller has that channel; a missing output is
        // skipped without affecting the other.
        Channel channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1);
        if (channel != null) {ChannelsHelper.setChannelImpulse(channel, out1IsImpulse);}
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT2);
        if (channel != null) {ChannelsHelper.setChannelImpulse(channel, out2IsImpulse);}
    }

    @Override
    public Map<String, String> getCommandTitles(String controllerTypeKey,
        String channelType,
        ArrayList<String> optionsStrsForSensors,
        int hopperValue) {
        // Builds a command-key-to-title map for one channel type: OutStop and DiscreteInverse keep
        // their fixed command names, and every other command takes its title from
        // optionsStrsForSensors.
        Map<String, String> res = new HashMap<>();
        for (ChannelCommand_v2 cmd : ChannelCommandsManager.getInstance()
            .getCommandsOfChannel(controllerTypeKey, channelType)) {
            if (cmd.getType() == ChannelCommandType.OutStop) {
                res.put(cmd.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }
            if (cmd.getType() == ChannelCommandType.DiscreteInverse) {
                res.put(cmd.getKey(), ChannelCommandType.DiscreteInverse.getName());
                continue;
            }
            //если имеется лишь один вариант состояния, то надписи для выключения(открытия)
            //или неактивности не выводим
            if (optionsStrsForSensors.size() < 2
                && (cmd.getType() == ChannelCommandType.OutOff
                || cmd.getType() == ChannelCommandType.InInactive)) {continue;}
            // OutOff uses the second option and all other commands the first. Example: options
            // ["On", "Off"] give OutOn "On" and OutOff "Off"; options ["Value"] give InValue
            // "Value", and OutOff and InInactive were already skipped above.
            res.put(cmd.getKey(), optionsStrsForSensors.get(((optionsStrsForSensors.size()
                > 1) && (cmd.getType() == ChannelCommandType.OutOff)) ? 1 : 0));
        }
        return res;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // The output command keys in display order; the per-channel methods below pick a subset of
        // this set.
        LinkedHashSet<String> res = new LinkedHashSet<>();
        res.add(ChannelCommandType.OutOn.toString());
        res.add(ChannelCommandType.OutOff.toString());
        res.add(ChannelCommandType.OutStop.toString());
        res.add(ChannelCommandType.DiscreteInverse.toString());
        return res;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel,
        int controllerMode,
        byte channelMode) {
        // A null channel yields an empty set.
        if (selectedChannel == null) {return new LinkedHashSet<>();}
        // The button and the three sensor channels get InValue alone.
        if ((selectedChannel.getNumber() == CH_NUMB_IN_BUTTON) || (isSensorChannel(selectedChannel.getNumber()))) {
            return new LinkedHashSet<>(Collections.singleton(
                ChannelCommandType.InValue.toString()));
        } else {
            //если выход
            LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
            // Within output types, the channelMode argument, not the channel's own impulse flag,
            // chooses OutStop for IMPULSE or OutOff for any other mode; a channel whose type is
            // not an output type gets an empty set.
            if (ChannelsHelper.isOutChannelByType(selectedChannel.getChannelType())) {
                commandsKeys.add(ChannelCommandType.OutOn.toString());
                if (channelMode == RelaySonoffT1_2Helper.MODE_CH_OUT_IMPULSE) {
                    commandsKeys.add(ChannelCommandType.OutStop.toString());
                } else {
                    commandsKeys.add(ChannelCommandType.OutOff.toString());
                }
                commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
            }
            return commandsKeys;
        }
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) {return new LinkedHashSet<>();}
        if ((channel.getNumber() == CH_NUMB_IN_BUTTON) || (isSensorChannel(channel.getNumber()))) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        } else {
            //если выход
            LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
            // Same choice as the mode variant above, but here the impulse test reads the channel's
            // type through ChannelsHelper.isImpulseByType.
            if (ChannelsHelper.isOutChannelByType(channel.getChannelType())) {
                commandsKeys.add(ChannelCommandType.OutOn.toString());
                if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                    commandsKeys.add(ChannelCommandType.OutStop.toString());
                } else {commandsKeys.add(ChannelCommandType.OutOff.toString());}
                commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
            }
            return commandsKeys;
        }
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {return new HashSet<>();}

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(
        ControllersParameter param, int controllerMode,
        byte paramMode) {
        // Ignores paramMode and delegates, so the result is the same empty set that any parameter
        // gets.
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    /**
     * Parameters carry no commands: this method and the related parameter, mask and controller
     * command-key methods return new empty sets.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param,
        int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {return new LinkedHashSet<>();}

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        // Only the two outputs are control channels, whatever channels are passed in.
        Set<Integer> res = new LinkedHashSet<>();
        res.add(CH_NUMB_OUT1);
        res.add(CH_NUMB_OUT2);
        return res;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {return new HashSet<>();}

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerTypeId) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(
        int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        // Unlike the two methods above, this one skips the output-type check and reads the impulse
        // flag from channel.getIsImpulse(); any channel that is neither the button nor a sensor,
        // number 6 included, gets the output commands.
        if ((channel.getNumber() == CH_NUMB_IN_BUTTON) || (isSensorChannel(channel.getNumber()))) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        } else {
            LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
            //для выходов
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse()) {
                commandsKeys.add(ChannelCommandType.OutStop.toString());
            } else {commandsKeys.add(ChannelCommandType.OutOff.toString());}
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
            return commandsKeys;
        }
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(
        int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(
        int controllerMode, Collection<ControllersParameter> params) {
        // The order is outputs, then configured sensors, then the button. Example: with a sensor
        // present whose type gives a second but not a third channel, the result is [0, 1, 2, 3,
        // 5].
        LinkedHashSet<Integer> res = new LinkedHashSet<>();
        //выхода всегда есть
        res.add(CH_NUMB_OUT1);
        res.add(CH_NUMB_OUT2);
        //если установлен сенсор
        if (ModeSensorHelper.isSensorPresent(params)) {
            res.add(CH_NUMB_SENSOR1);
            //если второй канал
            if (ModeSensorHelper.isSecondChannelBySensorType(params)) {
                res.add(CH_NUMB_SENSOR2);
            }
            //если третий канал
            if (ModeSensorHelper.isThirdChannelBySensorType(params)) {
                res.add(CH_NUMB_SENSOR3);
            }
        }
        res.add(CH_NUMB_IN_BUTTON);
        return res;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode,
        Collection<Channel> channels,
        Collection<ControllersParameter> params) {
        // Both outputs are listed for every mode; the channels and params arguments do not change
        // the result.
        LinkedHashSet<Integer> res = new LinkedHashSet<>();
        //выхода всегда имеются
        res.add(CH_NUMB_OUT1);
        res.add(CH_NUMB_OUT2);
        return res;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // Only InValue, the command given to the button and sensors, takes a value entered by the
        // user.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode,
        String commandKey,
        int commandValue) {
        // No controller command sets channel values here, so a new empty map is returned.
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber,
        String commandKey, int controlChanelValue) {
        // No controller command maps to a parameter value, so the undefined marker is returned for
        // every input.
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
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(
        int controllerMode, int channelNumber,
        byte channelMode, Collection<Channel> channels,
        Collection<ControllersParameter> params) {
        // channelMode is ignored, so a channel's states do not depend on its static or impulse
        // mode.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber,
            channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode,
        int channelNumber,
        Collection<Channel> channels,
        Collection<ControllersParameter> params) {
        LinkedHashSet<String> channelStates = new LinkedHashSet<>();
        // Outputs always offer On and Off, whatever their impulse setting. Sensor states are read
        // from the stored mode parameter by controllerMode, not from the passed params. The
        // button and the virtual channel get an empty set.
        switch (channelNumber) {
            case CH_NUMB_OUT1:
                channelStates.add(ChannelState.OutOn.getKey());
                channelStates.add(ChannelState.OutOff.getKey());
                break;
            case CH_NUMB_OUT2:
                channelStates.add(ChannelState.OutOn.getKey());
                channelStates.add(ChannelState.OutOff.getKey());
                break;
            case CH_NUMB_SENSOR1:
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) {
                    channelStates.add(ChannelState.InValue.getKey());
                }
                break;
            case CH_NUMB_SENSOR2:
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) {
                    if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                        channelStates.add(ChannelState.InValue.getKey());
                    }
                }
                break;
            case CH_NUMB_SENSOR3:
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) {
                    if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                        channelStates.add(ChannelState.InValue.getKey());
                    }
                }
                break;
        }
        return channelStates;
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        // Outputs offer both static and impulse modes; sensors get the empty in-channel set, and
        // the button and the virtual channel, which are neither, also get an empty set.
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        } else if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        } else {return new LinkedHashSet<>();}
    }

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> res = new LinkedHashSet<>();
        res.add(RelaySonoffT1_2Helper.MODE_CH_OUT_STATIC);
        res.add(RelaySonoffT1_2Helper.MODE_CH_OUT_IMPULSE);
        return res;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // Sensors report mode 0; every other channel number, the button included, is classified by
        // its impulse flag through getModeOfOutChannel.
        return (isInChannel(channel.getNumber())) ?
            (byte) 0 : getModeOfOutChannel(channel);
    }

    private static byte getModeOfOutChannel(Channel channel) {
        return (channel.getIsImpulse()) ?
            RelaySonoffT1_2Helper.MODE_CH_OUT_IMPULSE :
            RelaySonoffT1_2Helper.MODE_CH_OUT_STATIC;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode,
        int channelNumber,
        String commandKey,
        int channelValue) {
        // Integer.MIN_VALUE marks a command key with no channel value, such as DiscreteInverse or
        // InValue. OutSetValue passes channelValue through, OutOn maps to 1, and OutOff and
        // OutStop both map to 0, so stopping an impulse output reads the same as switching it off.
        int value = Integer.MIN_VALUE;
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            value = channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            value = 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            value = 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            value = 0;
        }
        return value;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode,
        int channelNumber,
        String commandKey,
        int channelValue) {
        // Identical mapping to getChannelValueByCommandKeyAndControllerValue; the two are separate
        // overrides, so a change made in one is not picked up by the other.
        int value = Integer.MIN_VALUE;
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            value = channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            value = 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            value = 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            value = 0;
        }
        return value;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode,
        int channelNumber,
        int channelValue,
        Collection<Channel> channels) {
        // Reverse of the value mapping: the button and sensors give InValue whatever the value.
        // For outputs, 0 gives OutStop on an impulse channel or OutOff on a static one, and any
        // other value gives OutOn. Example: value 0 on an impulse output 1 returns OutStop.
        String command = "";
        if ((channelNumber == CH_NUMB_IN_BUTTON) || (isSensorChannel(channelNumber))) {
            command = ChannelCommandType.InValue.toString();
        } else if (isOutChannel(channelNumber)) {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            // If the output is not in channels, its impulse flag cannot be read, so every value, 0
            // or not, falls back to OutOff.
            if (channel == null) {
                command = ChannelCommandType.OutOff.toString();
            } else {
                command = (channelValue == 0) ?
                    ((channel.getIsImpulse())
                        ? ChannelCommandType.OutStop :
                        ChannelCommandType.OutOff).toString() :
                    ChannelCommandType.OutOn.toString();
            }
        } else if (isInChannel(channelNumber)) {
            if (channelValue == 0) {
                command = ChannelCommandType.InInactive.toString();
            } else if (channelValue > 0) {
                command = ChannelCommandType.InActive.toString();
            }
        }
        // Numbers outside these groups, such as the virtual channel 6, return the empty string.
        return command;
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // Outputs and sensors are marked as signed; the button and the virtual channel have no
        // entry, so Map.get returns null for them.
        Map<Integer, Boolean> res = new HashMap<>();
        res.put(CH_NUMB_OUT1, true);
        res.put(CH_NUMB_OUT2, true);
        res.put(CH_NUMB_SENSOR1, true);
        res.put(CH_NUMB_SENSOR2, true);
        res.put(CH_NUMB_SENSOR3, true);
        return res;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode,
        Map<Integer, Integer> channelsValues) {
        // No value scaling is done, so this and the other conversion methods below return new maps
        // holding the same entries as the input.
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode,
        Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode,
        Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode,
        Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode,
        Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode,
        Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        // Sensors have no single command and get the empty string. For other channels, an impulse
        // channel always gets OutOn, while a static one toggles: value 0 gives OutOn and any other
        // value gives OutOff.
        if (isInChannel(channel.getNumber())) {return "";}
        return (ChannelsHelper.isImpulseByType(channel.getChannelType()) ||
            (ChannelsHelper.getChannelValueAsInteger(channel) == 0))
            ?
            ChannelCommandType.OutOn.toString() :
            ChannelCommandType.OutOff.toString();
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> res = new ArrayList<>();
        ControllersParameter param;
        int numParam;
        // Each changed channel adds at most one title. Only outputs map to a speech-tag parameter:
        // value 0 picks the OFF tag and any other value the ON tag, while for other channels
        // numParam stays Integer.MIN_VALUE during the lookup. Example: {0: 1, 1: 0} looks up -101
        // and -104.
        for (int numChannel : channelsValues.keySet()) {
            numParam = Integer.MIN_VALUE;
            switch (numChannel) {
                case CH_NUMB_OUT1:
                    numParam = (channelsValues.get(numChannel) == 0) ?
                        PARAM_NUMB_OUT1_SPEECH_TAG_OFF :
                        PARAM_NUMB_OUT1_SPEECH_TAG_ON;
                    break;
                case CH_NUMB_OUT2:
                    numParam = (channelsValues.get(numChannel) == 0) ?
                        PARAM_NUMB_OUT2_SPEECH_TAG_OFF :
                        PARAM_NUMB_OUT2_SPEECH_TAG_ON;
                    break;
            }
            param = ControllersParametersHelper.getParamByNumber(numParam, params);
            // Tags are the parameter titles; a tag parameter missing from params adds nothing.
            if (param != null) {res.add(param.getTitle());}
        }
        return res;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        int chValue, valueInt;
        // Only the button's text value is range-checked; every other channel accepts any string
        // here.
        if (channelNumber != CH_NUMB_IN_BUTTON) {return true;}
        // The text is converted as an analog value with scale 1.0F, then checked against 0 to 9,
        // the same range as the integer overload further down.
        valueInt = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
        //максимальное значение канала кнопки
        chValue = 9;
        return !((valueInt < 0) || (valueInt > chValue));
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode,
        Collection<Channel> channels,
        Collection<ControllersParameter> params,
        Controller controller) {
        // Collects the keys of outputs whose type is impulse;
        // getKeysOfIndependenceOutTriggerChannels collects the outputs that fail the same test, so
        // every output in channels lands in exactly one of the two sets.
        LinkedHashSet<String> res = new LinkedHashSet<>();
        for (Channel ch : channels) {
            if (isOutChannel(ch.getNumber())) {
                if (ChannelsHelper.isImpulseByType(ch.getChannelType())) {
                    res.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                        controller, ch));
                }
            }
        }
        return res;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode,
        Collection<Channel> channels,
        Controller controller) {
        LinkedHashSet<String> res = new LinkedHashSet<>();
        for (Channel ch : channels) {
            if (isOutChannel(ch.getNumber())) {
                if (!ChannelsHelper.isImpulseByType(ch.getChannelType())) {
                    res.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                        controller, ch));
                }
            }
        }
        return res;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode,
        int channelNumber,
        String channelValue) {
        // Button text is parsed as an analog value with scale 1.0F, outputs as discrete values,
        // and sensors by ModeSensorHelper using the controller mode and sensor index 1 to 3; any
        // other number, such as 6, falls back to discrete parsing.
        switch (channelNumber) {
            case RelaySonoffT1_2Helper.CH_NUMB_IN_BUTTON:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0F);
            case RelaySonoffT1_2Helper.CH_NUMB_OUT1:
            case RelaySonoffT1_2Helper.CH_NUMB_OUT2:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
            case RelaySonoffT1_2Helper.CH_NUMB_SENSOR1:
            case RelaySonoffT1_2Helper.CH_NUMB_SENSOR2:
            case RelaySonoffT1_2Helper.CH_NUMB_SENSOR3:
                return ModeSensorHelper.convertValueForModel(controllerMode,
                    getChannelIndexOfSensorByChannelNumber(channelNumber),
                    channelValue);
        }
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode,
        int channelNumber,
        int channelValue) {
        // Mirrors the parsing above case by case, with the same discrete fallback for channel
        // numbers not listed.
        switch (channelNumber) {
            case RelaySonoffT1_2Helper.CH_NUMB_IN_BUTTON:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue,
                    1.0F,
                    0);
            case RelaySonoffT1_2Helper.CH_NUMB_OUT1:
            case RelaySonoffT1_2Helper.CH_NUMB_OUT2:
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
            case RelaySonoffT1_2Helper.CH_NUMB_SENSOR1:
            case RelaySonoffT1_2Helper.CH_NUMB_SENSOR2:
            case RelaySonoffT1_2Helper.CH_NUMB_SENSOR3:
                // The -10000 check comes before the mode-based conversion, so that value shows
                // RelayTempHumHelper's absent text whatever controllerMode is.
                byte sensorChannelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
                //-10000 - сенсор отсутствует
                return (channelValue == -10000) ? RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR : ModeSensorHelper.convertValueForUi(controllerMode, sensorChannelIndex, channelValue);
        }
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode,
        int paramNumber,
        String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode,
        int paramNumber,
        int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // Chooses channels by firmware version alone: when the firmware has a sensor, all three
        // sensor channels are added together without checking the sensor type, and the button is
        // added only for firmware that has a button channel.
        ArrayList<Integer> res = new ArrayList<>();
        //выхода всегда имеются
        res.add(CH_NUMB_OUT1);
        res.add(CH_NUMB_OUT2);
        //если установлен сенсор
        if (FirmwareHelper.isFirmwareWithSensor_SonoffT1_2(firmwareVersion)) {
            res.add(CH_NUMB_SENSOR1);
            res.add(CH_NUMB_SENSOR2);
            res.add(CH_NUMB_SENSOR3);
        }
        //если прошивка с каналом кнопки
        if (FirmwareHelper.isFirmwareWithButtonChannel_SonoffT1(firmwareVersion)) {
            res.add(CH_NUMB_IN_BUTTON);
        }
        return res;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode,
        int firmwareVersion,
        Collection<ControllersParameter> params) {
        // Here controllerMode is read as the sensor-mode value, so the sensor channels follow the
        // configured sensor type rather than all three being added, as the firmware-only variant
        // above does.
        LinkedHashSet<Integer> res = new LinkedHashSet<>();
        //выхода всегда имеются
        res.add(CH_NUMB_OUT1);
        res.add(CH_NUMB_OUT2);
        //если установлен сенсор (15 - сенсор отсутствует)
        if (ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerMode) != 15) {
            res.add(CH_NUMB_SENSOR1);
            //если второй канал
            if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                res.add(CH_NUMB_SENSOR2);
            }
            //если третий канал
            if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                res.add(CH_NUMB_SENSOR3);
            }
        }
        //если прошивка с каналом кнопки
        if (FirmwareHelper.isFirmwareWithButtonChannel_SonoffT1(firmwareVersion)) {
            res.add(CH_NUMB_IN_BUTTON);
        }
        return res;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> res = new ArrayList<>();
        // Statistics always request parameter 0, the same number as PARAM_NUMB_RELAY_MODE_TYPE,
        // whatever the firmware.
        res.add(0);
        return res;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode,
        int firmwareVersion,
        Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> res = new LinkedHashSet<>();
        res.add(0);
        return res;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
        byte mode,
        Collection<Channel> channels,
        Map<Integer, Integer> channelsValues,
        Controller controller,
        Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> res = new ArrayList<>();
        for (Integer numberCh : channelsValues.keySet()) {
            // One row is built per value of a channel that is neither a sensor nor the button;
            // null keys, null values and channel numbers not found in channels are skipped.
            if (numberCh != null) {
                //если не выход
                if (isInChannel(numberCh)) {continue;}
                if (numberCh == CH_NUMB_IN_BUTTON) {continue;}
                Integer val = channelsValues.get(numberCh);
                if (val == null) {continue;}
                Channel channel = ChannelsHelper.getChannelByNumb(channels, numberCh);
                if (channel == null) {continue;}
                // The key includes mode, so commands is searched in the entry for this mode; the
                // command key comes from getCommandKeyByChannelValue, so a 0 on an impulse output
                // finds the OutStop alias.
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                    controller, channel, mode);
                //если используем отсчет времени
                String val2 = "";
                // A countdown-timer value gets its converted time appended in brackets after the
                // alias. Example: alias "On" with a timer value gives "On (" + time + ")"; when no
                // command is found, only the bracketed part remains.
                if (ChannelsHelper.isChannelValueCountdownTimer(val)) {
                    val2 = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(val) + ")";
                }
                ChannelCommand_v2 cmd = ChannelCommandsHelper.getCommandByKeyOfType_v2(
                    commands.get(channelKey), getCommandKeyByChannelValue(
                        mode, numberCh, val, channels));
                val2 = ((cmd == null) ? "" : cmd.getAlias()) + val2;
                // The unit column stays empty for these rows.
                String unable = "";
                res.add(new StatisticsEntityDataUi(channel.getName(), val2,
                    unable, numberCh));
            }
        }
        return res;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey,
        byte mode,
        Collection<Channel> channels,
        SparseIntArray channelsValues,
        Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> res = new ArrayList<>();
        int value;
        int numberCh;
        Channel channel;
        for (int i = 0; i < channelsValues.size(); i++) {
            // Only sensors and the button pass the test below; outputs and any other number are
            // skipped.
            numberCh = channelsValues.keyAt(i);
            //если не вход, пропускаем
            if (!(isInChannel(numberCh) || (numberCh == CH_NUMB_IN_BUTTON))) {continue;}
            value = channelsValues.get(numberCh);
            //ищем канал
            channel = ChannelsHelper.getChannelByNumb(channels, numberCh);
            if (channel == null) {continue;}
            String value2, unable;
            ChannelCommand_v2 cmd = ChannelCommandsHelper.getCommandByKeyOfType_v2(
                commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                    controller, channel, mode)),
                getCommandKeyByChannelValue(mode, numberCh, value,
                    channels));
            // Sensors show the reading converted by ModeSensorHelper for this mode and sensor
            // index, and the button its number formatted with scale 1.0F.
            if (isSensorChannel(numberCh)) {
                value2 = ModeSensorHelper.convertValueForUi(mode, getChannelIndexOfSensorByChannelNumber(numberCh), value);
            } else if (numberCh == CH_NUMB_IN_BUTTON) {
                value2 = ChannelsHelper.convertChannelValueToStringForAnalogChannel(
                    value,
                    1.0F,
                    0);
            } else {value2 = ((cmd == null) ? "" : cmd.getAlias());}
            // The unit text is empty for the button and comes from ModeSensorHelper for sensors.
            unable = getMeaByChannelNumber(numberCh, mode);
            // The button row always uses the unit_button string instead of the channel's own name;
            // a null or empty sensor name falls back to controllers_channel_in.
            String name = (numberCh == CH_NUMB_IN_BUTTON)
                ? AppCore.getContext().getString(R.string.unit_button)
                : channel.getName();
            name = ((name == null) || name.equals("")) ?
                AppCore.getContext().getString(R.string.controllers_channel_in) :
                name;
            res.add(new StatisticsEntityDataUi(name, value2, unable, numberCh));
        }
        return res;
    }

    private String getMeaByChannelNumber(int channelNumber,
        byte controllerTypeKey) {
        // Only sensor numbers have a unit, and every other channel gets the empty string; the byte
        // argument receives the mode from the statistics call.
        String unable = "";
        switch (channelNumber) {
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
                unable = getMeaByChannelNumber_Sensor(channelNumber, controllerTypeKey);
                break;
        }
        return unable;
    }

    private String getMeaByChannelNumber_Sensor(int channelNumber,
                                                byte controllerTypeKey) {
        // Maps the sensor channel to its index 1 to 3 and asks ModeSensorHelper for that index's
        // unit under the given byte.
        byte sensorChannelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
        return ModeSensorHelper.getMeaByChannelIndex(sensorChannelIndex, controllerTypeKey);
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
    public boolean isSmoothChangingValueOfChannel(int controllerTypeId, int channelNumber) {
        // True for every number except the two outputs and the button, so the sensors and the
        // virtual channel count as changing smoothly.
        return (channelNumber != RelaySonoffT1_2Helper.CH_NUMB_OUT1)
            && (channelNumber != RelaySonoffT1_2Helper.CH_NUMB_OUT2)
            && (channelNumber != RelaySonoffT1_2Helper.CH_NUMB_IN_BUTTON);
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        // Every channel is treated as independent, in every mode.
        return true;
    }

    /**
     * Channel 6 is reported as the complex virtual channel; none of the channel-number lists built
     * in this class include it.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {return CH_NUMB_VIRTUAL;}

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Daily averages apply to the two outputs only.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {return isOutChannel(channelNumber);}

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {return isInChannel(channelNumber);}

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {return new ArrayList<>();}

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    /**
     * Returns a new empty list on each call; the port helper field was built from one such list.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {return new ArrayList<>();}

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        // Maps each sensor channel to its sensor index, the same 1 to 3 numbering that
        // getChannelIndexOfSensorByChannelNumber returns.
        LinkedHashMap<Integer, Integer> res = new LinkedHashMap<>();
        res.put(CH_NUMB_SENSOR1, 1);
        res.put(CH_NUMB_SENSOR2, 2);
        res.put(CH_NUMB_SENSOR3, 3);
        return res;
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        // A new LinkedHashMap is returned, so callers can edit it without changing the shared
        // static map, and the insertion order is kept.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * Sensor channels count as inputs and the button does not, so many methods test
     * CH_NUMB_IN_BUTTON alongside this check.
     */
    public static boolean isInChannel(int numberChannel) {
        switch (numberChannel) {
            case RelaySonoffT1_2Helper.CH_NUMB_SENSOR1:
            case RelaySonoffT1_2Helper.CH_NUMB_SENSOR2:
            case RelaySonoffT1_2Helper.CH_NUMB_SENSOR3:
                return true;
            default:
                return false;
        }
    }

    public static boolean isOutChannel(int numberChannel) {
        switch (numberChannel) {
            case RelaySonoffT1_2Helper.CH_NUMB_OUT1:
            case RelaySonoffT1_2Helper.CH_NUMB_OUT2:
                return true;
            default:
                return false;
        }
    }

    private boolean isSensorChannel(int numberChannel) {
        switch (numberChannel) {
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {return false;}

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {return false;}

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        // No mask conversion exists here: the two mask converters return the empty string and
        // Integer.MIN_VALUE.
        return Integer.MIN_VALUE;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // The same data object is returned, with no conversion of channel values.
        return data;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // Sensor indexes start at 1; any other channel number returns Byte.MIN_VALUE.
        switch (channelNumber) {
            case CH_NUMB_SENSOR1:
                return 1;
            case CH_NUMB_SENSOR2:
                return 2;
            case CH_NUMB_SENSOR3:
                return 3;
            default:
                return Byte.MIN_VALUE;
        }
    }

    /**
     * Returns false without looking at the groups, so no group is reported as changed.
     */
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                        Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey,
                                                                     int controllerMode) {
        // -1 means no channel carries a significant value for any command; the value counterpart
        // below returns Integer.MIN_VALUE.
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey,
        int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {return "";}

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {return "";}

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {return "";}

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {return "";}

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerTypeId, ControllersParameter parameter, String commandKey) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode,
                                                                      String commandKey,
                                                                      Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getModeCode(int controllerMode) {
        // The mode code is 0 for every mode value, and the mode key and mode titles below are
        // empty strings.
        return 0;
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

    /**
     * No parameter holds a display mode, so callers receive null.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {return null;}

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getParamMea(byte controllerTypeKey, int paramNumber) {
        return "";
    }

    /**
     * Parameters have no mode, and -1 is returned for every parameter.
     */
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {return -1;}

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {return "";}

    /**
     * Channel values are never summed: needSumChannelValue returns false and this method returns
     * Integer.MIN_VALUE.
     */
    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {return false;}

    @Override
    public boolean isChannelsGroupsData() {return false;}

    /**
     * Every channel is reported as discrete with two values, sensors and the button included,
     * whatever the mode.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {return true;}

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {return false;}

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {return false;}

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {return false;}

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // Integer counterpart of the string check: the button value must lie from 0 to 9
        // inclusive, and every other channel is accepted. Example: 9 passes, while 10 and -1 fail.
        boolean isCorrect = true;
        switch (channelNumber) {
            case RelaySonoffT1_2Helper.CH_NUMB_IN_BUTTON:
                //значение кнопки от 0 до 9
                isCorrect = !((channelValue < 0) ||
                    (channelValue > 9));
                break;
        }
        return isCorrect;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        // Channel names are not derived from parameters here, so nothing is changed and false is
        // returned.
        return false;
    }

    /**
     * Does nothing, so channel types stay as updateChannelsTypeByParameters set them.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int newChannelType, boolean canSaveType) {
    }
}
