/*
 * Describes a relay device to the generic controller framework as a lazily created singleton that
 * overrides ControllerHelperBase's hooks. The device has three output channels (numbers 0 to 2),
 * three sensor channels (3 to 5), a button input (6) and a virtual channel (7). Output channels
 * get on, off or stop, and inverse commands, with stop replacing off when the channel is impulse.
 * Sensor and button channels accept only InValue. Values move between UI text and model integers
 * through per-channel dispatch to ChannelsHelper and ModeSensorHelper, and statistics rows list
 * outputs always, with sensors and the button added by firmware or mode parameter. Most
 * parameter-, mode- and controller-level hooks return empty collections, empty strings, false or
 * Integer.MIN_VALUE.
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

/**
 * Channel numbers below are the shared key space: every switch and set in this class tests the
 * same constants, so renumbering one must be mirrored in the parameter tables and statistics
 * lists.
 */
public class RelaySonoffT1_3Helper extends ControllerHelperBase {
    /**
     * Set once by getInstance; the method is synchronized, so concurrent first calls still produce
     * a single instance.
     */
    private static RelaySonoffT1_3Helper instance;

    // текстовое представление типа датчика и его byte значение
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    static {
        // Insertion order is kept by the LinkedHashMap, so the absent entry comes first and the
        // codes then run 1, 0, 2 and onward rather than in numeric order. Code 15 is the same
        // value that getChannelsNumbersOfStatisticsByControllerMode treats as no sensor.
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_ABSENT_TITLE, (byte) 15);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2301_DHT21_TITLE, (byte) 1);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DHT11_TITLE, (byte) 0);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2302_DHT22_TITLE, (byte) 2);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte) 3);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE, (byte) 4);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SONOFF_SI7021_TITLE, (byte) 5);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE, (byte) 6);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BH1750_TITLE, (byte) 7);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BME280_TITLE, (byte) 8);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_MHZ19_TITLE, (byte) 9);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DSM501_TITLE, (byte) 10);
    }

    /**
     * Output channels 0 to 2 are the only numbers isOutChannel accepts; they are also the fixed
     * control channels and the scenario outputs.
     */
    public static final int CH_NUMB_OUT1 = 0;
    public static final int CH_NUMB_OUT2 = 1;
    public static final int CH_NUMB_OUT3 = 2;

    /**
     * Sensor channels 3 to 5 map to sensor indexes 1 to 3 in
     * getChannelIndexOfSensorByChannelNumber; e.g. channel 4 becomes index 2.
     */
    public static final int CH_NUMB_SENSOR1 = 3;
    public static final int CH_NUMB_SENSOR2 = 4;
    public static final int CH_NUMB_SENSOR3 = 5;

    /**
     * The button is neither an out nor an in channel for isOutChannel and isInChannel, so methods
     * test it by number separately.
     */
    public static final int CH_NUMB_IN_BUTTON = 6;

    /**
     * Returned by getNumberOfComplexVirtualChannel; no other method here handles number 7
     * specially, so it falls into default branches.
     */
    public static final int CH_NUMB_VIRTUAL = 7;

    // режимы выходных каналов
    public static final byte MODE_CH_OUT_STATIC = 0;
    /**
     * getModeOfOutChannel derives these two values from a channel's impulse flag, and
     * getCommandsKeysOfChannelByChannelMode picks stop over off only for value 1.
     */
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    // параметры
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Each output owns four consecutive parameters (type, delay on, delay off, init value) after
     * the mode parameter 0, so output N's type is 1 + 4 × (N − 1); e.g. output 3 gives 9.
     */
    public static final int PARAM_NUMB_OUT1_TYPE = 1;
    public static final int PARAM_NUMB_OUT1_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT1_INIT_VALUE = 4;
    public static final int PARAM_NUMB_OUT2_TYPE = 5;
    public static final int PARAM_NUMB_OUT2_DELAY_ON = 6;
    public static final int PARAM_NUMB_OUT2_DELAY_OFF = 7;
    public static final int PARAM_NUMB_OUT2_INIT_VALUE = 8;
    public static final int PARAM_NUMB_OUT3_TYPE = 9;
    public static final int PARAM_NUMB_OUT3_DELAY_ON = 10;
    public static final int PARAM_NUMB_OUT3_DELAY_OFF = 11;
    public static final int PARAM_NUMB_OUT3_INIT_VALUE = 12;

    // виртуальные параметры
    public static final int PARAM_NUMB_OUT1_CHANNEL_NAME = -1;
    public static final int PARAM_NUMB_OUT2_CHANNEL_NAME = -2;
    public static final int PARAM_NUMB_OUT3_CHANNEL_NAME = -3;

    public static final int PARAM_NUMB_SENSOR1_NAME = -4;
    public static final int PARAM_NUMB_SENSOR2_NAME = -5;
    public static final int PARAM_NUMB_SENSOR3_NAME = -6;

    /**
     * ON and OFF tags alternate per output, so output N's ON tag is −(99 + 2N) and its OFF tag
     * −(100 + 2N); e.g. output 2 gives −103 and −104. getSpeechTagsForNewChannelsValues selects
     * between them.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_OFF = -106;

    /**
     * Follows output 3's init value (12) and is the only number handed to the statistic helper.
     */
    private static final int PARAM_NUMB_STATISTICS = 13;

    /**
     * Both helpers are built once in the private constructor and handed out unchanged by their
     * getters.
     */
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;

    /**
     * Lazy creation on first call; afterwards every call returns the same object and the same port
     * and statistic helpers.
     */
    public static synchronized RelaySonoffT1_3Helper getInstance() {
        if (instance == null) {
            instance = new RelaySonoffT1_3Helper();
        }
        return instance;
    }

    private RelaySonoffT1_3Helper() {
        super();
        // getPorts returns a new empty list here, so the port helper starts without ports; the
        // remaining eight arguments are passed exactly as written.
        mPortHelper = new PortHelper(getPorts(),Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE, Integer.MIN_VALUE,0,0,0,0);
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }


    @Override
    public ArrayList<ControllerPort> getPorts() {
        // A new empty list on each call, so callers may modify it without affecting the port
        // helper built from an earlier call.
        return new ArrayList<>();
    }

    @Override
    public PortHelper  getPortHelper() {
        return mPortHelper;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Looks up the firmware version string registered for controllerType and returns true only
     * when FirmwareHelper reports it as newer than 0.7.2.59.
     */
    public static boolean canUseDecimalTimeout(int controllerType) {
        return FirmwareHelper.isFirstVersionNewerThanSecond(
                FirmwareHelper.getFirmwareVersionAsString(controllerType), "0.7.2.59");
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        // у данных каналов есть только тип (impulse); если нет хотя бы одного параметра типа, ничего не меняем
        ControllersParameter paramOut1 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_TYPE,
                controller.getParameters());
        // All three type parameters are read before any channel is touched, so a missing output 3
        // type aborts even after outputs 1 and 2 were found, and the channels are never left
        // partly updated.
        if (paramOut1 == null) {
            return;
        }

        // The raw parameter value is treated as a channel type code by isImpulseByType.
        boolean isImpulseOut1 = (ChannelsHelper.isImpulseByType(paramOut1.getValue()));

        ControllersParameter paramOut2 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_TYPE,
                controller.getParameters());
        if (paramOut2 == null) {
            return;
        }

        boolean isImpulseOut2 = (ChannelsHelper.isImpulseByType(paramOut2.getValue()));

        ControllersParameter paramOut3 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT3_TYPE,
                controller.getParameters());
        if (paramOut3 == null) {
            return;
        }

        boolean isImpulseOut3 = (ChannelsHelper.isImpulseByType(paramOut3.getValue()));

        // канал 1
        Channel channelOut1 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1);
        // A channel missing from the controller is skipped on its own; the other outputs are still
        // updated from their parameters.
        if (channelOut1 != null) {
            ChannelsHelper.setChannelImpulse(channelOut1, isImpulseOut1);
        }

        // канал 2
        Channel channelOut2 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT2);
        if (channelOut2 != null) {
            ChannelsHelper.setChannelImpulse(channelOut2, isImpulseOut2);
        }

        // канал 3
        Channel channelOut3 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT3);
        if (channelOut3 != null) {
            ChannelsHelper.setChannelImpulse(channelOut3, isImpulseOut3);
        }
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }


    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public Map<String, String> getCommandTitles(String controllerType, String channelType,
                                                ArrayList<String> commandTitles, int channelTypeByParameters) {
        // Maps each command key of the channel to the text shown for it. The result is a HashMap,
        // so it has no order. Example with titles ["On", "Off"]: OutOn gets "On", OutOff gets
        // "Off", and OutStop and DiscreteInverse get their enum names.
        Map<String, String> inactiveOutTitles = new HashMap<>();

        {
            // Commands come from the ChannelCommandsManager singleton keyed by the controller and
            // channel type strings. Every command that is not stop or inverse reads
            // commandTitles.get(0), so the list must hold at least one title whenever such a
            // command is present and not skipped.
            for (ChannelCommand_v2 currentCommand : ChannelCommandsManager.getInstance().getCommandsOfChannel(
                    controllerType, channelType)) {
                // Stop and inverse always use their fixed enum names, ignoring commandTitles
                // entirely.
                if (currentCommand.getType() == ChannelCommandType.OutStop) {
                    inactiveOutTitles.put(currentCommand.getKey(), ChannelCommandType.OutStop.getName());
                } else if (currentCommand.getType() == ChannelCommandType.DiscreteInverse) {
                    inactiveOutTitles.put(currentCommand.getKey(), ChannelCommandType.DiscreteInverse.getName());
                } else {
                    // если меньше двух названий, то команды выключения не выводим
                    if (commandTitles.size() < 2
                            && (currentCommand.getType() == ChannelCommandType.OutOff
                            || currentCommand.getType() == ChannelCommandType.InInactive)) {
                        // With a single title, e.g. ["On"], OutOff and InInactive are left out of
                        // the map, while OutOn and any other command get "On".
                        continue;
                    }

                    int commandIndexInList = 0;

                    // для выключения берем второе название
                    if (commandTitles.size() > 1 && currentCommand.getType() == ChannelCommandType.OutOff) {
                        // Index 1 is used only for OutOff and only when a second title exists; a
                        // one-title list never reaches it because OutOff was skipped above.
                        commandIndexInList = 1;
                    }

                    inactiveOutTitles.put(currentCommand.getKey(), commandTitles.get(commandIndexInList));
                }
            }
        }

        return inactiveOutTitles;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // The full set of output command keys in fixed order; the per-channel methods below return
        // subsets of these, or InValue alone.
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        keys.add(ChannelCommandType.OutOn.toString());
        keys.add(ChannelCommandType.OutOff.toString());
        keys.add(ChannelCommandType.OutStop.toString());
        keys.add(ChannelCommandType.DiscreteInverse.toString());

        return keys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode,
                                                                       byte channelMode) {
        if (selectedChannel == null) {
            // A null channel yields an empty set rather than an exception.
            return new LinkedHashSet<>();
        }

        // Button and sensor numbers are checked before the channel type, so whatever type those
        // channels carry, their only command is InValue.
        if (selectedChannel.getNumber().intValue() == CH_NUMB_IN_BUTTON || isSensorChannel(selectedChannel.getNumber())) {
            // если это каналы для кнопок и датчиков, то выходные команды запрещены
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> keys = new LinkedHashSet<>();

        // A channel whose type is not an output, such as the virtual channel with a non-output
        // type, ends with an empty set.
        if (ChannelsHelper.isOutChannelByType(selectedChannel.getChannelType())) {
            // on
            keys.add(ChannelCommandType.OutOn.toString());

            // none/off
            if (channelMode == MODE_CH_OUT_IMPULSE) {
                // Only mode byte 1 puts stop in the middle slot: mode 1 yields [OutOn, OutStop,
                // DiscreteInverse], while 0 or any other byte yields [OutOn, OutOff,
                // DiscreteInverse].
                keys.add(ChannelCommandType.OutStop.toString());
            } else {
                keys.add(ChannelCommandType.OutOff.toString());
            }

            // inverse
            keys.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return keys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) {
            // Same null handling as getCommandsKeysOfChannelByChannelMode.
            return new LinkedHashSet<>();
        }

        if (channel.getNumber().intValue() == CH_NUMB_IN_BUTTON || isSensorChannel(channel.getNumber())) {
            // если это каналы для кнопок и датчиков, то выходные команды запрещены
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> keys = new LinkedHashSet<>();

        // Mirrors getCommandsKeysOfChannelByChannelMode, but the impulse choice comes from the
        // channel's own type code instead of a mode argument.
        if (ChannelsHelper.isOutChannelByType(channel.getChannelType())) {
            // on
            keys.add(ChannelCommandType.OutOn.toString());

            // none/off
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                keys.add(ChannelCommandType.OutStop.toString());
            } else {
                keys.add(ChannelCommandType.OutOff.toString());
            }

            // inverse
            keys.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return keys;
    }

    /**
     * Parameters expose no commands; this query and the controller- and parameter-level command
     * queries that follow each return a new empty set.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param,
                                                                       int controllerMode, byte paramMode) {
        // Delegates without looking at paramMode, so the result is empty for any mode.
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController()  {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int ControllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        // Always the three outputs in order 0, 1, 2, whatever the channels argument contains.
        Set<Integer> numbers = new LinkedHashSet<>();

        numbers.add(CH_NUMB_OUT1);

        numbers.add(CH_NUMB_OUT2);

        numbers.add(CH_NUMB_OUT3);

        return numbers;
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
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        // Unlike the two methods above, the channel must not be null, and the channel type is not
        // checked: any number other than the button and sensors, including the virtual channel,
        // gets the three output commands. The impulse choice here comes from getIsImpulse, not
        // from the type code.
        if (channel.getNumber().intValue() == CH_NUMB_IN_BUTTON || isSensorChannel(channel.getNumber())) {
            // если это каналы для кнопок и датчиков, то выходные команды запрещены
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> keys = new LinkedHashSet<>();

        // on
        keys.add(ChannelCommandType.OutOn.toString());

        // none/off
        if (channel.getIsImpulse()) {
            keys.add(ChannelCommandType.OutStop.toString());
        } else {
            keys.add(ChannelCommandType.OutOff.toString());
        }

        // inverse
        keys.add(ChannelCommandType.DiscreteInverse.toString());

        return keys;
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
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode,
                                                                                         Collection<ControllersParameter> params) {
        // Builds the channels offered in scenario clauses in a fixed order: outputs, then sensors
        // as the parameters allow, then the button, which is always added.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT1);

        channelsNumbers.add(CH_NUMB_OUT2);

        channelsNumbers.add(CH_NUMB_OUT3);

        // The second and third sensor channels are checked only inside the presence test, so an
        // absent sensor excludes all three; e.g. a present sensor type giving two readings yields
        // [0, 1, 2, 3, 4, 6].
        if (ModeSensorHelper.isSensorPresent(params)) {
            channelsNumbers.add(CH_NUMB_SENSOR1);

            if (ModeSensorHelper.isSecondChannelBySensorType(params)) {
                channelsNumbers.add(CH_NUMB_SENSOR2);
            }

            if (ModeSensorHelper.isThirdChannelBySensorType(params)) {
                channelsNumbers.add(CH_NUMB_SENSOR3);
            }
        }

        channelsNumbers.add(CH_NUMB_IN_BUTTON);

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels,
                                                              Collection<ControllersParameter> params) {
        // Always the three outputs; mode, channels and parameters do not change the result.
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();
        numbers.add(CH_NUMB_OUT1);
        numbers.add(CH_NUMB_OUT2);
        numbers.add(CH_NUMB_OUT3);

        return numbers;
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        // Both overloads defer to the static number test, so the collection and mode arguments do
        // not influence the answer.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        // True only for sensor numbers 3 to 5; the button (6) is not an in channel here.
        return isInChannel(channelNumber);
    }


    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        // No output control parameters exist, so this and the value and permission queries below
        // return empty or false.
        return new LinkedHashSet<>();
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey,
                                                               int commandValue) {
        return new HashMap<>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    /**
     * commandKey must not be null. Only InValue, the single command of button and sensor
     * channels, lets the user enter a value.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    /**
     * Maps a command to the channel value: OutOn gives 1, OutOff and OutStop give 0, and
     * OutSetValue passes the controller value through. Any other key, InValue included, yields
     * Integer.MIN_VALUE. commandKey must not be null.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber,
                                                             String commandKey,
                                                             int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Same key-to-value mapping as getChannelValueByCommandKeyAndControllerValue: with
     * channelValue 5, OutSetValue gives 5, OutStop gives 0, and DiscreteInverse gives
     * Integer.MIN_VALUE. commandKey must not be null.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber,
                                                          String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey,
                                         int controlChanelValue) {
        // Parameters never get a value from channel commands on this device.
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
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode,
                                                                                      Collection<Channel> channels, Collection<ControllersParameter> params) {
        // The channel mode does not narrow the states, so this returns exactly what
        // getStatesKeysOfChannelByControllerMode returns.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber,
                                                                        Collection<Channel> channels, Collection<ControllersParameter> params) {

        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        // Outputs offer only on and off states, with no stop state even for impulse channels. The
        // button, the virtual channel and unknown numbers get an empty set.
        switch (channelNumber) {
            case CH_NUMB_OUT1 :
            case CH_NUMB_OUT2 :
            case CH_NUMB_OUT3 :
                statesKeys.add(ChannelState.OutOn.getKey());

                statesKeys.add(ChannelState.OutOff.getKey());
                break;
            case CH_NUMB_SENSOR1 :
                // controllerMode is read by ModeSensorHelper as the mode parameter value that
                // carries the sensor type; sensor 1 needs only presence, while sensors 2 and 3
                // also need a type with that many readings.
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) {
                    statesKeys.add(ChannelState.InValue.getKey());
                }
                break;
            case CH_NUMB_SENSOR2 :
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                        && ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    statesKeys.add(ChannelState.InValue.getKey());
                }
                break;
            case CH_NUMB_SENSOR3 :
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                        && ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    statesKeys.add(ChannelState.InValue.getKey());
                }
                break;
            default:
                return statesKeys;
        }

        return statesKeys;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        // Every channel is treated as independent of the others, whatever the mode or number.
        return true;
    }

    @Override
    public Set<Byte> getModes() {
        // No controller-level modes exist; getModeCode and the mode key and title methods further
        // down likewise return 0 or empty strings.
        return new HashSet<>();
    }


    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        // Outputs get [static, impulse]; sensors get the always-empty in-channel set; the button,
        // the virtual channel and unknown numbers also get an empty set.
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        } else if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        } else {
            return new LinkedHashSet<>();
        }
    }

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        // A new set on each call, in order static (0) then impulse (1).
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_CH_OUT_STATIC);
        modes.add(MODE_CH_OUT_IMPULSE);

        return modes;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        // Sensor channels have no selectable modes, so this is a new empty set on each call.
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        return modes;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // Sensors report static (0); every other number, including the button, takes its mode from
        // the impulse flag. The channel must not be null.
        return isInChannel(channel.getNumber())
                ? MODE_CH_OUT_STATIC
                : getModeOfOutChannel(channel);
    }

    private static byte getModeOfOutChannel(Channel channel) {
        byte modeValue = MODE_CH_OUT_STATIC;

        // Impulse flag true gives 1, otherwise 0.
        if (channel.getIsImpulse()) {
            modeValue = MODE_CH_OUT_IMPULSE;
        }

        return modeValue;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }


    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        // Parameters and masks are not set from commands, so these lookups return
        // Integer.MIN_VALUE.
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

    /**
     * No titles, state keys or command keys exist at controller level, so these lookups return
     * empty strings.
     */
    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int channelTypeByParameters, ControllersParameter param, String commandKey) {
        return "";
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
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map <Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map <Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public Map <Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map <Integer, Integer> channelsValues) {
        // Values need no scaling here, so each converter returns a copy; callers may change the
        // copy without touching their input. The LinkedHashMap copies keep the input's iteration
        // order, while the HashMap copies do not.
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map <Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map <Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap <Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map <Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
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
        // Sensors have no single command. The button and the virtual channel are not in channels,
        // so they go through the output logic below.
        if (isInChannel(channel.getNumber())) {
            return "";
        }

        // для статичного включенного канала единственная команда - выключение
        if (!ChannelsHelper.isImpulseByType(channel.getChannelType())
                && ChannelsHelper.getChannelValueAsInteger(channel) != 0) {
            // Example: a static channel holding 1 yields OutOff. A static channel holding 0, or an
            // impulse channel holding any value, falls through to OutOn.
            return ChannelCommandType.OutOff.toString();
        }

        return ChannelCommandType.OutOn.toString();
    }

    @Override
    public String getParamMea(byte channelTypeByParameters, int paramNumber) {
        return "";
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        // No parameter has a mode on this device.
        return -1;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue,
                                              Collection<Channel> channels) {
        // Button and sensor numbers return InValue before the output and input branches, whatever
        // the value.
        if (channelNumber == CH_NUMB_IN_BUTTON || isSensorChannel(channelNumber)) {
            return ChannelCommandType.InValue.toString();
        }

        if (isOutChannel(channelNumber)) {
            Channel currentChannel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

            if (currentChannel == null) {
                // An output missing from the channels collection is reported as off regardless of
                // channelValue.
                return ChannelCommandType.OutOff.toString();
            }

            ChannelCommandType commandType = ChannelCommandType.OutOn;

            // Only 0 maps to stop or off; any other value, negative included, stays OutOn.
            // Example: 0 on an impulse channel gives OutStop, and −1 on a static channel gives
            // OutOn.
            if (channelValue == 0) {
                if (currentChannel.getIsImpulse()) {
                    commandType = ChannelCommandType.OutStop;
                } else {
                    commandType = ChannelCommandType.OutOff;
                }
            }

            // для дискретных есть только два этих состояния
            return commandType.toString();
        } else if (isInChannel(channelNumber)) {
            if (channelValue == 0) {
                return ChannelCommandType.InInactive.toString();
            } else if (channelValue > 0) {
                return ChannelCommandType.InActive.toString();
            }
        }

        // Reached for the virtual channel and unknown numbers.
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        // Parameters and masks have no command keys, so both lookups give an empty string.
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber,
                                                    int paramValue) {
        return "";
    }

    @Override
    public Map <Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // Outputs and sensors are marked signed; the button and the virtual channel have no entry
        // at all rather than false.
        Map <Integer, Boolean> signedByNumbers = new HashMap<>();

        signedByNumbers.put(CH_NUMB_OUT1, true);
        signedByNumbers.put(CH_NUMB_OUT2, true);
        signedByNumbers.put(CH_NUMB_OUT3, true);
        signedByNumbers.put(CH_NUMB_SENSOR1, true);
        signedByNumbers.put(CH_NUMB_SENSOR2, true);
        signedByNumbers.put(CH_NUMB_SENSOR3, true);

        return signedByNumbers;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        // Every channel number is reported as two-valued discrete, sensors and button included.
        return true;
    }

    @Override
    public byte getModeCode(int controllerMode) {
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

    /**
     * Returns one speech tag per out channel in channelsValues, in key order. A non-zero value takes
     * the title of the ON tag parameter; 0 takes the title of the OFF one. Example: {0=1, 2=0}
     * yields the titles of parameters -101 and -106.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> params) {
        // Tags follow the map's iteration order, and a missing parameter adds nothing, so the list
        // can be shorter than the map. Each output value is unboxed, so an output key must not map
        // to null.
        ArrayList<String> speechTagsOfParams = new ArrayList<>();

        for (int channelNumber : channelsValues.keySet()) {
            // Numbers other than the three outputs keep Integer.MIN_VALUE as the parameter number
            // to look up; a tag is added only when that lookup returns a parameter.
            int nameParamNumber = Integer.MIN_VALUE;

            switch (channelNumber) {
                case CH_NUMB_OUT1 :
                    nameParamNumber = channelsValues.get(channelNumber) == 0
                            ? PARAM_NUMB_OUT1_SPEECH_TAG_OFF
                            : PARAM_NUMB_OUT1_SPEECH_TAG_ON;
                    break;
                case CH_NUMB_OUT2 :
                    nameParamNumber = channelsValues.get(channelNumber) == 0
                            ? PARAM_NUMB_OUT2_SPEECH_TAG_OFF
                            : PARAM_NUMB_OUT2_SPEECH_TAG_ON;
                    break;
                case CH_NUMB_OUT3 :
                    nameParamNumber = channelsValues.get(channelNumber) == 0
                            ? PARAM_NUMB_OUT3_SPEECH_TAG_OFF
                            : PARAM_NUMB_OUT3_SPEECH_TAG_ON;
                    break;
                default:
                    break;
            }

            ControllersParameter paramNameSpeech = ControllersParametersHelper.getParamByNumber(nameParamNumber,
                    params);

            if (paramNameSpeech != null) {
                speechTagsOfParams.add(paramNameSpeech.getTitle());
            }
        }

        return speechTagsOfParams;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        // No values are summed across channels; needSumChannelValue below agrees by returning
        // false.
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String controllerStateCommandKey, int channelNumber) {
        return false;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        // Command titles are always set for this controller, unlike the group, name and sign hooks
        // below, which do nothing or return false.
        return true;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                        Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int newChannelType,
                                                    boolean allowChangeNumberedLine) {
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber)  {
        return false;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte mode) {
        // Reported true for every mode byte.
        return true;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int channelTypeByParameters, int channelNumber) {
        // False for the three outputs and the button; true for sensors, the virtual channel and
        // any other number.
        return channelNumber != CH_NUMB_OUT1 && channelNumber != CH_NUMB_OUT2
                && channelNumber != CH_NUMB_OUT3 && channelNumber != CH_NUMB_IN_BUTTON;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // The initial Integer.MIN_VALUE is always overwritten, since every branch assigns a
        // converted value.
        int valueForModel = Integer.MIN_VALUE;

        if (channelNumber == CH_NUMB_IN_BUTTON) {
            // The button is parsed as an analog value with factor 1.0, which lets whole numbers
            // such as "7" through for the 0 to 9 check in isValueCorrectOfChannel.
            valueForModel = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0F);

        } else {
            switch (channelNumber) {
                case CH_NUMB_OUT1:
                case CH_NUMB_OUT2:
                case CH_NUMB_OUT3:
                    valueForModel = ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
                    break;
                case CH_NUMB_SENSOR1 :
                case CH_NUMB_SENSOR2 :
                case CH_NUMB_SENSOR3 :
                    // The sensor's position (channel 3 → 1, 4 → 2, 5 → 3) lets ModeSensorHelper
                    // choose which reading of the sensor type the text represents.
                    valueForModel = ModeSensorHelper.convertValueForModel(controllerMode,
                            getChannelIndexOfSensorByChannelNumber(channelNumber), channelValue);
                    break;
                default:
                    // The virtual channel and unknown numbers are parsed like outputs.
                    valueForModel = ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
                    break;
            }
        }

        return valueForModel;
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Parameters are parsed with factor 1 and, like the reverse conversion below, do not
        // depend on mode or parameter number.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        // Masks are not used, so this returns Integer.MIN_VALUE and
        // convertParamMaskValueFromModelToUi returns an empty string.
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        String channelValueStr = "";

        // Reverses convertChannelValueFromUiToModel with the same per-number dispatch.
        switch (channelNumber) {
            case CH_NUMB_OUT1 :
            case CH_NUMB_OUT2 :
            case CH_NUMB_OUT3 :
                channelValueStr = ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
                break;
            case CH_NUMB_SENSOR1 :
            case CH_NUMB_SENSOR2 :
            case CH_NUMB_SENSOR3 :
                // Despite the variable name, this holds the sensor position 1 to 3, not a sensor
                // type code.
                byte sensorType = getChannelIndexOfSensorByChannelNumber(channelNumber);

                // -10000 - значение отсутствующего датчика
                if (channelValue == -10000) {
                    // The −10000 test runs before conversion, so that marker never reaches
                    // ModeSensorHelper and shows the shared absent-sensor text instead.
                    channelValueStr = RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR;
                } else {
                    channelValueStr = ModeSensorHelper.convertValueForUi(controllerMode,
                            sensorType, channelValue);
                }
                break;
            case CH_NUMB_IN_BUTTON:
                // The button is formatted as an analog value with factor 1.0 and last argument 0,
                // the same call used for the button in the in-channel statistics rows.
                channelValueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);

                break;
            default:
                channelValueStr = ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        }

        return channelValueStr;
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // Outputs are always listed; the three sensors are added together when the firmware has
        // sensors, and the button when it has a button channel. Example: firmware with both gives
        // [0, 1, 2, 3, 4, 5, 6].
        ArrayList<Integer> channelsNumbersOfStatistics = new ArrayList<>();
        {
            channelsNumbersOfStatistics.add(CH_NUMB_OUT1);
            channelsNumbersOfStatistics.add(CH_NUMB_OUT2);
            channelsNumbersOfStatistics.add(CH_NUMB_OUT3);

            if (FirmwareHelper.isFirmwareWithSensor_SonoffT1_3(firmwareVersion)) {
                channelsNumbersOfStatistics.add(RelaySonoffT1_3Helper.CH_NUMB_SENSOR1);
                channelsNumbersOfStatistics.add(RelaySonoffT1_3Helper.CH_NUMB_SENSOR2);
                channelsNumbersOfStatistics.add(RelaySonoffT1_3Helper.CH_NUMB_SENSOR3);
            }

            if (FirmwareHelper.isFirmwareWithButtonChannel_SonoffT1(firmwareVersion)) {
                channelsNumbersOfStatistics.add(RelaySonoffT1_3Helper.CH_NUMB_IN_BUTTON);
            }
        }
        return channelsNumbersOfStatistics;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                                 int firmwareVersion,
                                                                                 Collection<ControllersParameter>  params) {
        LinkedHashSet<Integer> channelsNumbersOfStatistics = new LinkedHashSet<>();
        {
            channelsNumbersOfStatistics.add(CH_NUMB_OUT1);
            channelsNumbersOfStatistics.add(CH_NUMB_OUT2);
            channelsNumbersOfStatistics.add(CH_NUMB_OUT3);

            // 15 - код отсутствующего датчика
            if (ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerMode) != 15) {

                channelsNumbersOfStatistics.add(RelaySonoffT1_3Helper.CH_NUMB_SENSOR1);

                if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    channelsNumbersOfStatistics.add(RelaySonoffT1_3Helper.CH_NUMB_SENSOR2);
                }

                if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    channelsNumbersOfStatistics.add(RelaySonoffT1_3Helper.CH_NUMB_SENSOR3);
                }
            }

            // The button still depends on firmware here, not on the mode value.
            if (FirmwareHelper.isFirmwareWithButtonChannel_SonoffT1(firmwareVersion)) {
                channelsNumbersOfStatistics.add(RelaySonoffT1_3Helper.CH_NUMB_IN_BUTTON);
            }
        }
        return channelsNumbersOfStatistics;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> paramsNumbers = new ArrayList<>();

        // Parameter 0, the relay mode type, is the only parameter tracked in statistics, for every
        // firmware version.
        paramsNumbers.add(0);

        return paramsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion,
                                                                                 Collection<ControllersParameter>  params) {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();

        // Same single parameter as getParamsNumbersOfStatistics, whatever the mode or firmware.
        paramsNumbers.add(0);

        return paramsNumbers;
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        // Every channel other than the button passes unchecked.
        boolean isValueCorrect = true;

        // проверяем только значение кнопки, оно должно быть от 0 до 9
        switch (channelNumber) {
            case CH_NUMB_IN_BUTTON :
                // The text goes through the same conversion used when saving, so the range test
                // sees the stored value. Example: "7" passes, while "12" gives 12 and fails.
                int enteredValueProcessed = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);

                if (enteredValueProcessed < 0 || enteredValueProcessed > 9) {
                    isValueCorrect = false;
                }

                break;
        }

        return isValueCorrect;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // Same 0 to 9 rule as the text overload, applied to an already converted value.
        boolean isValueCorrect = true;

        // проверяем только значение кнопки, оно должно быть от 0 до 9
        switch (channelNumber) {
            case CH_NUMB_IN_BUTTON :
                if (channelValue < 0 || channelValue > 9) {
                    isValueCorrect = false;
                }

                break;
        }

        return isValueCorrect;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode,
                                                                         Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params,
                                                                         Controller controller) {
        // Output channels of impulse type become keys here;
        // getKeysOfIndependenceOutTriggerChannels takes the remaining outputs, so together they
        // split the outputs by type. Each channel number is unboxed, so it must not be null.
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber().intValue())
                    && ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }

        return keys;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode,
                                                                         Collection<Channel> channels,
                                                                         Controller controller) {
        // Complement of getKeysOfIndependenceOutImpulseChannels: outputs whose type is not
        // impulse.
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber().intValue())
                    && !ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }

        return keys;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
                                                                                                             byte mode,
                                                                                                             Collection<Channel> channels,
                                                                                                             Map<Integer,Integer> channelsValues,
                                                                                                             Controller controller,
                                                                                                             Map<String, Set<ChannelCommand_v2>> commands) {

        // Builds one statistics row per output value: the channel name, the alias of the command
        // that the value maps to, and an empty unit.
        ArrayList<StatisticsEntityDataUi> commandsOfChannels = new ArrayList<>();

        Set<Integer> channelsNumbers = channelsValues.keySet();

        for (Integer channelNumber : channelsNumbers) {
            if (channelNumber == null) {
                continue;
            }

            // входы и кнопку пропускаем
            if (channelNumber == CH_NUMB_IN_BUTTON || isInChannel(channelNumber)) {
                continue;
            }

            Integer channelValue = channelsValues.get(channelNumber);

            if (channelValue == null) {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

            if (channel == null) {
                // Values whose channel is not in the channels collection produce no row.
                continue;
            }

            // The key includes mode, so the command set read below is the one stored for this
            // channel in that mode.
            String universalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,
                    channel, mode);

            // если это обратный отсчет
            String postfixOfCommandTitle = "";
            // A countdown value appends the timer text in parentheses after the alias, so the row
            // shows the alias, a space, then the timer text in brackets.
            if (ChannelsHelper.isChannelValueCountdownTimer(channelValue)) {
                postfixOfCommandTitle = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")";
            }

            // commands.get may return null when no set is stored under the key; that result goes
            // straight to getCommandByKeyOfType_v2.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(universalKey),
                    getCommandKeyByChannelValue(mode, channelNumber,
                            channelValue, channels));

            String commandTitle = command == null
                    ? ""
                    : command.getAlias();

            // When no command is found, the title is just the countdown postfix, or empty.
            commandTitle += postfixOfCommandTitle;

            commandsOfChannels.add(
                    new StatisticsEntityDataUi(channel.getName(), commandTitle, "", channelNumber));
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

        // Rows for sensor and button values. SparseIntArray keeps its keys sorted, so rows come
        // out in ascending channel number.
        ArrayList<StatisticsEntityDataUi> commandsOfChannels = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {
            int channelNumber = channelsValues.keyAt(i);

            // добавляем только входы и кнопку
            if (!isInChannel(channelNumber) && channelNumber != CH_NUMB_IN_BUTTON) {
                continue;
            }

            // The key comes from keyAt, so this lookup always finds a stored value.
            int channelValue = channelsValues.get(channelNumber);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

            if (channel == null) {
                continue;
            }

            String universalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,
                    channel, mode);

            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(universalKey),
                    getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels));

            String valueAsTextToShow = null;
            // Sensor values are formatted by ModeSensorHelper from the mode byte and the sensor
            // position 1 to 3.
            if (isSensorChannel(channelNumber)) {
                byte channelIndexOfSensor = getChannelIndexOfSensorByChannelNumber(channelNumber);
                valueAsTextToShow = ModeSensorHelper.convertValueForUi(mode,
                        channelIndexOfSensor,
                        channelValue);
            } else if (channelNumber == CH_NUMB_IN_BUTTON) {
                // для кнопки это просто число
                valueAsTextToShow = ChannelsHelper.convertChannelValueToStringForAnalogChannel(
                        channelValue, 1.0F, 0);
            } else {
                valueAsTextToShow =  command == null
                        ? ""
                        : command.getAlias();
            }

            // Only sensor channels get a unit; the button gets an empty string.
            String measure = getMeaByChannelNumber(channelNumber, mode);

            // The button always shows the unit_button string rather than its channel name.
            String nameToShow = (channelNumber == CH_NUMB_IN_BUTTON)
                    ? AppCore.getContext().getString(R.string.unit_button)
                    : channel.getName();

            if (nameToShow == null || nameToShow.equals("")) {
                // An unnamed sensor channel falls back to the generic input label.
                nameToShow = AppCore.getContext().getString(R.string.controllers_channel_in);
            }

            commandsOfChannels.add(
                    new StatisticsEntityDataUi(nameToShow, valueAsTextToShow, measure, channelNumber));
        }

        return commandsOfChannels;
    }

    /**
     * The byte argument, despite its name, receives the controller mode from the statistics caller
     * and is forwarded unchanged to the sensor lookup.
     */
    private String getMeaByChannelNumber(int numberOfChannel, byte channelTypeByParameters) {
        String mea = "";

        switch (numberOfChannel) {
            case CH_NUMB_SENSOR1 :
            case CH_NUMB_SENSOR2 :
            case CH_NUMB_SENSOR3 :
                mea = getMeaByChannelNumber_Sensor(numberOfChannel, channelTypeByParameters);
                break;
        }

        return mea;
    }

    private String getMeaByChannelNumber_Sensor(int numberOfChannel, byte channelTypeByParameters) {
        String mea = "";

        // The sensor position 1 to 3 selects which reading's unit ModeSensorHelper returns for the
        // sensor type.
        byte channelIndexOfSensorByNumber = getChannelIndexOfSensorByChannelNumber(numberOfChannel);

        mea = ModeSensorHelper.getMeaByChannelIndex(channelIndexOfSensorByNumber, channelTypeByParameters);

        return mea;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Only the three outputs get daily averages in statistics.
        return isOutChannel(channelNumber);
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels,
                                         Collection<ControllersParameter> params) {
        // No help text is provided for any channel or for the clock.
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    public static boolean isOutChannel(int numberOfChannel) {
        // Static so callers can test a number without the singleton; true only for 0, 1 and 2.
        return (numberOfChannel == CH_NUMB_OUT1) || (numberOfChannel == CH_NUMB_OUT2)
                || (numberOfChannel == CH_NUMB_OUT3);
    }

    public static boolean isInChannel(int numberOfChannel) {
        // Static counterpart of isSensorChannel; the button is not included, which is why callers
        // test CH_NUMB_IN_BUTTON on its own.
        return (numberOfChannel == CH_NUMB_SENSOR1) || (numberOfChannel == CH_NUMB_SENSOR2) ||
                (numberOfChannel == CH_NUMB_SENSOR3);
    }

    private boolean isSensorChannel(int numberOfChannel) {
        // Same number set as isInChannel, kept as a private instance method.
        return (numberOfChannel == CH_NUMB_SENSOR1) || (numberOfChannel == CH_NUMB_SENSOR2)
                || (numberOfChannel == CH_NUMB_SENSOR3);
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        // Positions are 1-based and match getChannelIndexOfSensorByChannelNumber.
        LinkedHashMap<Integer, Integer> indexesByChannelsNumbers = new LinkedHashMap<>();

        indexesByChannelsNumbers.put(CH_NUMB_SENSOR1, 1);
        indexesByChannelsNumbers.put(CH_NUMB_SENSOR2, 2);
        indexesByChannelsNumbers.put(CH_NUMB_SENSOR3, 3);

        return indexesByChannelsNumbers;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // Non-sensor numbers return Byte.MIN_VALUE; within this class the method is only called
        // with sensor numbers 3 to 5.
        byte numberOfSensor = Byte.MIN_VALUE;

        switch (channelNumber) {
            case CH_NUMB_SENSOR1 :
                numberOfSensor = 1;
                break;
            case CH_NUMB_SENSOR2 :
                numberOfSensor = 2;
                break;
            case CH_NUMB_SENSOR3 :
                numberOfSensor = 3;
                break;
        }

        return numberOfSensor;
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        // Returns a copy, so callers can change it without altering the static SENSOR_TYPES table
        // or its order.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        // No energy monitors exist, so a new empty list is returned.
        return new ArrayList<>();
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Statistics values need no conversion and the same object is returned.
        return data;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        // No channel carries a significant controller value: −1 for the number and
        // Integer.MIN_VALUE for the value.
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // Always 7, the constant reserved for the virtual channel.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        // No display-mode parameter exists, so callers receive null and must handle it.
        return null;
    }

}
