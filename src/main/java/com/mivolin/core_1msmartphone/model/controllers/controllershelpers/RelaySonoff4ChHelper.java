/*
 * Describes a four-output relay controller to the rest of the app. Its three input channels carry
 * energy-monitor or sensor readings, depending on the controller mode, and a total-consumption
 * value is split across two word channels. The class is a lazily created singleton. For each
 * channel number it answers which commands, states, modes, visibility, statistics and speech tags
 * apply, and it converts channel values between model and UI form. The controller mode integer is
 * read only through ModeSensorHelper to decide whether channels 4 to 6 carry sensor values.
 * Visibility of energy-monitor channels goes to EnergyMonitorHelper, and the statistics parameter
 * goes to StatisticHelper. Many overrides return empty collections, empty strings, -1 or
 * Integer.MIN_VALUE to signal that a feature has no entries for this controller.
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

/**
 * Singleton helper obtained only through getInstance. Its three instance helpers are built in
 * field initializers from the channel and parameter number constants declared further down, which
 * is valid because those are compile-time constants.
 */
public class RelaySonoff4ChHelper extends ControllerHelperBase {


    private static final String TAG = "1m_cRelaySonoff4ChHelper";

    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static RelaySonoff4ChHelper instance;
    /**
     * Passes the energy-monitor channel numbers 4 to 8, the two initial-value word parameters, the
     * four visibility parameters and the four speech-tag parameters, always in the order power,
     * voltage, amperage, total. For the speech tags that order maps to -109, -111, -110, -112, not
     * to ascending numbers. The last four integers are handed over unchanged, and their meaning
     * belongs to EnergyMonitorHelper.
     */
    private EnergyMonitorHelper mEnergyMonitorHelper = new EnergyMonitorHelper(
            CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1,
            CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2,
            CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3,
            CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD,
            CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD,
            PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD,
            PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD,
            PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY,
            PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY,
            PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY,
            PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY,
            PARAM_NUMB_POWER_SPEECH_TAG_VALUE,
            PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE,
            PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE,
            PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE,
            10,
            100,
            1,
            1000
    );

    /**
     * getPorts() returns a new empty list in this class, so the port helper starts with no ports.
     * The four Integer.MIN_VALUE and four zero arguments are passed through as they are.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(),
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            0,
            0,
            0,
            0
    );

    /**
     * The only statistics parameter number is 19, kept private and exposed through
     * getStatisticHelper.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(
            PARAM_NUMB_STATISTICS
    );


    // Номера каналов
    public static final int CH_NUMB_OUT1                             = 0; // 4 канала управления
    public static final int CH_NUMB_OUT2                             = 1;
    public static final int CH_NUMB_OUT3                             = 2;
    public static final int CH_NUMB_OUT4                             = 3;
    /**
     * Channels 4, 5 and 6 are the only ones that isInChannel, isChannelOfSensor and
     * getChannelIndexOfSensorByChannelNumber recognise. They map to sensor indexes 1, 2 and 3 in
     * that order.
     */
    public static final int CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1   = 4; // Текущая мощность // Сенсор первый датчик
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2 = 5; // Текущая напряжение // Сенсор второй датчик
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3= 6; // Текущая ток // Сенсор третий датчик
    /**
     * The total consumption is split over channels 7 and 8.
     * getChannelValueBySmallAndBigWordsIfNecessary recombines the two words, so asking for either
     * channel yields the same combined value.
     */
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD  = 7; // Канал энергомонитора - расход, младшее слово
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD    = 8; // Канал энергомонитора - расход, старшее слово
    /**
     * Channel 9 is neither an input nor an output for isInChannel and isOutChannel. Only
     * getNumberOfComplexVirtualChannel reports it.
     */
    public static final int CH_NUMB_VIRTUAL                          = 9; // Виртуальный канал управления

    /**
     * Insertion order is kept by the LinkedHashMap, so the absent-sensor entry comes first. Its
     * code 15 is the same value that the statistics methods compare against to skip sensor
     * channels. getSensorsTypes hands out copies of this map.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();
    static {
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


    // Номера параметров контроллера
    public static final int PARAM_NUMB_OUT1_NAME = -1;
    /**
     * Speech-tag parameters come in pairs: ON at -101, -103, -105, -107 and OFF one below each.
     * For example, OUT2 uses -103 for on and -104 for off.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = PARAM_NUMB_OUT1_SPEECH_TAG_ON - 1;
    public static final int PARAM_NUMB_OUT2_NAME = -2;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = PARAM_NUMB_OUT2_SPEECH_TAG_ON - 1;
    public static final int PARAM_NUMB_OUT3_NAME = -3;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_OFF = PARAM_NUMB_OUT3_SPEECH_TAG_ON - 1;
    public static final int PARAM_NUMB_OUT4_NAME = -4;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_OFF = PARAM_NUMB_OUT4_SPEECH_TAG_ON - 1;
    /**
     * Name parameters for the three input channels, numbered -13 to -15 so that they continue
     * after the visibility block -5 to -12.
     */
    public static final int PARAM_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1_NAME = -13;
    public static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2_NAME = -14;
    public static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3_NAME = -15;
    /**
     * Parameter number passed to StatisticHelper when it is constructed.
     */
    private static final int PARAM_NUMB_STATISTICS = 19;

    // Режимы выходных каналов
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    /**
     * Visibility parameters for the outputs. getParamOfVisibility maps channels 0 to 3 onto -5 to
     * -8, while -9 to -12 are used only by the energy-monitor helper.
     */
    private static final int PARAM_NUMB_OUT1_VISIBILITY = -5;
    private static final int PARAM_NUMB_OUT2_VISIBILITY = -6;
    private static final int PARAM_NUMB_OUT3_VISIBILITY = -7;
    private static final int PARAM_NUMB_OUT4_VISIBILITY = -8;
    private static final int PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY = -9;
    private static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY = -10;
    private static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY = -11;
    private static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY = -12;

    // Параметры выходных каналов и энергомонитора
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
    public static final int PARAM_NUMB_OUT4_TYPE = 13;
    public static final int PARAM_NUMB_OUT4_DELAY_ON = 14;
    public static final int PARAM_NUMB_OUT4_DELAY_OFF = 15;
    public static final int PARAM_NUMB_OUT4_INIT_VALUE = 16;
    /**
     * Initial total consumption, split into a small and a big word like channels 7 and 8, and
     * handed to EnergyMonitorHelper.
     */
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD = 17;
    private static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD = 18;

    /**
     * Parameter 0 is the only parameter that either statistics method reports.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Speech-tag parameters for the energy-monitor values. They are used only through
     * mEnergyMonitorHelper.
     */
    private static final int PARAM_NUMB_POWER_SPEECH_TAG_VALUE = -109;
    private static final int PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE = -111;
    private static final int PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE = -110;
    private static final int PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE = -112;


    /**
     * Private so that all callers share the one instance from getInstance.
     */
    private RelaySonoff4ChHelper() {
    }


    /**
     * Synchronized so that two threads calling this for the first time cannot each create an
     * instance.
     */
    synchronized public static RelaySonoff4ChHelper getInstance() {
        if (instance == null) {
            instance = new RelaySonoff4ChHelper();
        }

        return instance;
    }


    /**
     * Looks up the firmware version string for the controller type and asks FirmwareHelper whether
     * it is newer than the fixed threshold version. A true result allows decimal timeouts.
     */
    public static boolean canUseDecimalTimeout(int controllerType) {
        String firmwareVersionAsString = FirmwareHelper.getFirmwareVersionAsString(controllerType);

        return FirmwareHelper.isFirstVersionNewerThanSecond(firmwareVersionAsString,
                "0.7.2.59");
    }


    /**
     * Only channels 4 to 6 count as inputs. The total words 7 and 8 and the virtual channel 9 fall
     * to the default and return false.
     */
    public static boolean isInChannel(int channelNumber) {
        switch (channelNumber) {
            case CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3:
                return true;
            default:
                return false;
        }
    }


    /**
     * Only channels 0 to 3 count as outputs. Every other number, including 7, 8 and 9, returns
     * false.
     */
    public static boolean isOutChannel(int channelNumber) {
        switch (channelNumber) {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
                return true;

            default:
                return false;
        }
    }


    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int channelNumber) {
        ControllersParameter paramOfVisibility = getParamOfVisibility(params, channelNumber);
        // A channel with no visibility parameter counts as visible. Otherwise only the value 1
        // shows it, so a value of 0 or 2 hides it.
        return paramOfVisibility == null ? true : paramOfVisibility.getValue() == 1;
    }


    /**
     * Routes each channel to the parameter that controls its visibility.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> params,
                                                      int channelNumber) {
        switch (channelNumber) {
            case CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
                // Channels 4 to 8, including both total-consumption words, are resolved by the
                // energy-monitor helper against its own visibility parameters -9 to -12.
                return mEnergyMonitorHelper.getParamOfVisibility(params, channelNumber);
            case CH_NUMB_OUT1:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_VISIBILITY, params);
            case CH_NUMB_OUT2:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_VISIBILITY, params);
            case CH_NUMB_OUT3:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT3_VISIBILITY, params);
            case CH_NUMB_OUT4:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT4_VISIBILITY, params);
            // The virtual channel 9 and unknown numbers have no visibility parameter, so
            // isChannelVisible treats them as always visible.
            default:
                return null;
        }
    }


    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }


    /**
     * Reads all four output type parameters before touching any channel. If any one is missing,
     * the method returns early and no channel's impulse flag changes.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        ControllersParameter param = ControllersParametersHelper
                .getParamByNumber(PARAM_NUMB_OUT1_TYPE, controller.getParameters());
        if (param == null) {
            return;
        }
        boolean isCh1Impulse = ChannelsHelper.isImpulseByType(param.getValue());

        param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_TYPE, controller.getParameters());
        if (param == null) {
            return;
        }
        boolean isCh2Impulse = ChannelsHelper.isImpulseByType(param.getValue());

        param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT3_TYPE, controller.getParameters());
        if (param == null) {
            return;
        }
        boolean isCh3Impulse = ChannelsHelper.isImpulseByType(param.getValue());

        param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT4_TYPE, controller.getParameters());
        if (param == null) {
            return;
        }
        boolean isCh4Impulse = ChannelsHelper.isImpulseByType(param.getValue());


        // Missing channels are skipped one by one, so a controller holding only some outputs still
        // gets those updated.
        Channel channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1);

        if (channel != null) {
            ChannelsHelper.setChannelImpulse(channel, isCh1Impulse);
        }


        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT2);

        if (channel != null) {
            ChannelsHelper.setChannelImpulse(channel, isCh2Impulse);
        }


        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT3);

        if (channel != null) {
            ChannelsHelper.setChannelImpulse(channel, isCh3Impulse);
        }


        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT4);

        if (channel != null) {
            ChannelsHelper.setChannelImpulse(channel, isCh4Impulse);
        }
    }


    /**
     * Builds a map from each command key of the target channel to a speech title. OutStop always
     * gets its own fixed name. When speechTitles holds exactly one entry, every other command uses
     * it. Otherwise OutOff takes index 1 and all remaining commands take index 0, so with
     * ["on","off"] OutOn and DiscreteInverse get "on" and OutOff gets "off". speechTitles must not
     * be empty whenever a non-stop command exists, or get(0) throws.
     */
    @Override
    public Map<String, String> getCommandTitles(String authToken, String targetKey,
                                                ArrayList<String> speechTitles, int channelType) {
        Map<String, String> titles = new HashMap<>();

        for (ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(authToken, targetKey)) {
            if (command.getType() == ChannelCommandType.OutStop) {
                titles.put(command.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }

            int commandNumber = speechTitles.size() == 1 ?
                    0 : getCommandNumberInCommandsList(command.getType());
            titles.put(command.getKey(), speechTitles.get(commandNumber));
        }

        return titles;
    }


    /**
     * Returns index 1 only for the second command of the on/off pair (OutOff). Every other type
     * maps to 0.
     */
    private static int getCommandNumberInCommandsList(ChannelCommandType type) {
        return isSecondCommandInThePairOfCommands(type) ? 1 : 0;
    }


    private static boolean isSecondCommandInThePairOfCommands(ChannelCommandType type) {
        return type == ChannelCommandType.OutOff;
    }



    /**
     * Показывает, с какими командами канала этот контроллер сосуществует.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // Fixed set of command keys that channels of this controller can carry, in insertion
        // order.
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        commands.add(ChannelCommandType.OutOn.toString());
        commands.add(ChannelCommandType.OutOff.toString());
        commands.add(ChannelCommandType.InValue.toString());
        commands.add(ChannelCommandType.DiscreteInverse.toString());
        return commands;
    }


    /**
     * The branch is chosen by the channel's type, not its number. An input-type channel gets
     * InValue only when the mode says a sensor is present and the number is 4 to 6. Any other
     * input-type channel gets the active/inactive pair, and every non-input channel gets the three
     * output commands.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                    && isChannelOfSensor(channel.getNumber())) {
                commands.add(ChannelCommandType.InValue.toString());
            } else {
                commands.add(ChannelCommandType.InActive.toString());
                commands.add(ChannelCommandType.InInactive.toString());
            }
        } else {
            commands.add(ChannelCommandType.OutOn.toString());
            commands.add(ChannelCommandType.OutOff.toString());
            commands.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commands;
    }


    /**
     * Same decision as getCommandsKeysOfChannel. channelMode does not change the result.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if (selectedChannel == null) {
            return new LinkedHashSet<>();
        }
        
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(selectedChannel.getChannelType())) {
            if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                    && isChannelOfSensor(selectedChannel.getNumber())) {
                commands.add(ChannelCommandType.InValue.toString());
            } else {
                commands.add(ChannelCommandType.InActive.toString());
                commands.add(ChannelCommandType.InInactive.toString());
            }
        } else {
            commands.add(ChannelCommandType.OutOn.toString());
            commands.add(ChannelCommandType.OutOff.toString());
            commands.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commands;
    }


    /**
     * This controller exposes no parameter-level or controller-level commands, so this method and
     * the following parameter and controller command methods return empty sets.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        return commands;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        return commands;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }



    /**
     * Always the four outputs in order 0 to 3. The passed channel collection is not consulted.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);

        return channelsNumbers;
    }


    /**
     * No parameter acts as a control for any mode, so this and the mask variant return empty sets.
     */
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        Set<Integer> paramsNumbers = new HashSet<>();
        return paramsNumbers;
    }


    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        Set<Integer> paramsNumbers = new HashSet<>();

        return paramsNumbers;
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
     * Returns the three output commands for every channel and mode, including input channels.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode,
                                                                                           Channel channel,
                                                                                           Collection<ControllersParameter> params) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        keys.add(ChannelCommandType.OutOn.toString());
        keys.add(ChannelCommandType.OutOff.toString());
        keys.add(ChannelCommandType.DiscreteInverse.toString());
        return keys;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode,
                                                                                         ControllersParameter controllerParam) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        return keys;
    }


    /**
     * The mode byte is computed entirely by ControllersParametersHelper.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }


    /**
     * Outputs 0 to 3 always come first. Channel 4 is added when the parameters show a sensor, and
     * channels 5 and 6 are added only if the sensor type provides a second or third reading. These
     * checks use params, not controllerMode.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode,
                                                                                         Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> allChannelsNumbers = new LinkedHashSet<>();
        allChannelsNumbers.add(CH_NUMB_OUT1);
        allChannelsNumbers.add(CH_NUMB_OUT2);
        allChannelsNumbers.add(CH_NUMB_OUT3);
        allChannelsNumbers.add(CH_NUMB_OUT4);

        if (ModeSensorHelper.isSensorPresent(params)) {
            allChannelsNumbers.add(CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1);

            if (ModeSensorHelper.isSecondChannelBySensorType(params)) {
                allChannelsNumbers.add(CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2);
            }

            if (ModeSensorHelper.isThirdChannelBySensorType(params)) {
                allChannelsNumbers.add(CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3);
            }
        }

        return allChannelsNumbers;
    }


    /**
     * Returns the fixed four output numbers whatever mode, channels or params are passed.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels,
                                                              Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> outChannelsNumbers = new LinkedHashSet<>();
        outChannelsNumbers.add(CH_NUMB_OUT1);
        outChannelsNumbers.add(CH_NUMB_OUT2);
        outChannelsNumbers.add(CH_NUMB_OUT3);
        outChannelsNumbers.add(CH_NUMB_OUT4);

        return outChannelsNumbers;
    }


    /**
     * Keeps only output channels whose type is impulse, in the iteration order of channels.
     * Together with the trigger method below, each output-type channel ends up in exactly one of
     * the two sets.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> channelKeys = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (ChannelsHelper.isOutChannelByType(channel.getChannelType()) && ChannelsHelper.isImpulseByType(channel.getChannelType()))
                channelKeys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }
        return channelKeys;
    }

    /**
     * Complement of the impulse method: output-type channels whose type is not impulse.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> channelKeys = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (ChannelsHelper.isOutChannelByType(channel.getChannelType()) && !ChannelsHelper.isImpulseByType(channel.getChannelType()))
                channelKeys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }
        return channelKeys;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }


    /**
     * No controller-level command sets channel values, so the map is empty.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey,
                                                              int commandValue) {
        return new HashMap<>();
    }


    /**
     * No parameter is driven by a command, so the answer is always the undefined marker.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey,
                                         int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }


    /**
     * This controller has no controller-level states in any mode.
     */
    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }


    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }



    /**
     * channelMode does not affect states here, so the call is forwarded unchanged.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode,
                                                                                      int channelNumber,
                                                                                      byte channelMode,
                                                                                      Collection<Channel> channels,
                                                                                      Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }


    /**
     * Outputs get the OutOn and OutOff states. Input channels get InValue only when the mode says
     * a sensor is present, and for channels 5 and 6 only when the sensor type yields that reading.
     * Channels 7, 8, 9 and unknown numbers get an empty set. Unlike the scenario channel list,
     * every check here reads controllerMode rather than params.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber,
                                                                        Collection<Channel> channels,
                                                                        Collection<ControllersParameter> params) {
        LinkedHashSet<String> defValues = new LinkedHashSet<>();

        switch (channelNumber) {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
                defValues.add(ChannelState.OutOn.getKey());
                defValues.add(ChannelState.OutOff.getKey());
                break;
            // Channel 4 needs only the sensor-present check, because every present sensor supplies
            // a first reading.
            case CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1:
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) {
                    defValues.add(ChannelState.InValue.getKey());
                }
                break;

            case CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2:
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                        && ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    defValues.add(ChannelState.InValue.getKey());
                }
                break;

            case CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3:
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                    && ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    defValues.add(ChannelState.InValue.getKey());
                }
            break;
        }

        return defValues;
    }


    /**
     * No controller modes are offered.
     */
    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }


    /**
     * Outputs can be static or impulse. Inputs have an empty mode list, and any other channel
     * number also gets an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        }

        if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        }

        return new LinkedHashSet<>();
    }


    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_OUT_STATIC);
        modes.add(MODE_CH_OUT_IMPULSE);
        return modes;
    }


    /**
     * Input channels have no selectable modes.
     */
    public static LinkedHashSet<Byte> getInChannelsModes() {
        return new LinkedHashSet<>();
    }


    /**
     * The channel must not be null, because its number and impulse flag are read directly.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // -1 marks "no mode" for inputs. Channels 7 to 9 fall through and are judged by their
        // impulse flag.
        if (isInChannel(channel.getNumber())) {
            return -1;
        }

        return getModeOfOutChannel(channel);
    }


    private static byte getModeOfOutChannel(Channel channel) {
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }


    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }


    /**
     * Parameters have no modes, so -1 is returned for every parameter.
     */
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }


    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }


    /**
     * OutSetValue passes the value through, OutOn maps to 1, and OutOff and OutStop map to 0. Any
     * other key, including input commands, yields Integer.MIN_VALUE. commandKey must not be null,
     * because equals is called on it.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber,
                                                             String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }

        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }

        if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }

        if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }

        return Integer.MIN_VALUE;
    }


    /**
     * Same mapping as getChannelValueByCommandKeyAndControllerValue. Mode and channel number are
     * not consulted.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber,
                                                          String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }

        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }

        if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }

        if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }

        return Integer.MIN_VALUE;
    }


    /**
     * Ищет командный токен канала в зависимости от его значения
     *
     * @param controllerMode
     * @param channelNumber
     * @param channelValue
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue,
                                              Collection<Channel> channels) {
        String commandKey = "";

        // For outputs, any non-zero value, negatives included, means OutOn. If the channel is
        // absent from channels, OutOff is returned whatever the value.
        if (isOutChannel(channelNumber)) {
            if (ChannelsHelper.getChannelByNumb(channels, channelNumber) == null) {
                return ChannelCommandType.OutOff.toString();
            }

            commandKey = channelValue == 0 ? ChannelCommandType.OutOff.toString() :
                    ChannelCommandType.OutOn.toString();
        } else if (isInChannel(channelNumber)) {
            // isChannelOfSensor accepts exactly the numbers isInChannel accepts, so within this
            // branch only the sensor-present check decides.
            if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                    && isChannelOfSensor(channelNumber)) {
                commandKey = ChannelCommandType.InValue.toString();
            } else if (channelValue == 0) {
                // A negative input value with no sensor matches neither branch and leaves the key
                // empty, as do channels 7 to 9.
                commandKey = ChannelCommandType.InInactive.toString();
            } else if (channelValue > 0) {
                commandKey = ChannelCommandType.InActive.toString();
            }
        }

        return commandKey;
    }


    /**
     * Parameter values never map to command keys, so this method, the mask variant and the
     * controller variant return an empty string.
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


    /**
     * No command sets a parameter, so Integer.MIN_VALUE signals "not applicable".
     */
    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }


    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }


    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }


    /**
     * Channel values are never summed for this controller, and getSumChannelValue returns
     * Integer.MIN_VALUE to match.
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
     * Outputs are always marked signed. Channels 4 to 6 are added, all three together, only when
     * the mode reports a sensor, regardless of how many readings that sensor type provides.
     * Channels not in the map, such as 7 to 9, get no entry.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> channelsNumbers = new HashMap<>();
        channelsNumbers.put(CH_NUMB_OUT1, true);
        channelsNumbers.put(CH_NUMB_OUT2, true);
        channelsNumbers.put(CH_NUMB_OUT3, true);
        channelsNumbers.put(CH_NUMB_OUT4, true);


        if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) {
            channelsNumbers.put(CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1, true);
            channelsNumbers.put(CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2, true);
            channelsNumbers.put(CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3, true);
        }

        return channelsNumbers;
    }


    /**
     * No value conversion is needed, so each of these conversion methods returns a new map copied
     * from its input. Callers can therefore modify the result without touching the argument.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode,
                                                                               Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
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


    /**
     * Mode plays no part in finding a single command.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        return getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);
    }


    /**
     * An impulse output has only one meaningful command, OutOn, so that key is returned. For
     * static outputs and all other channels the empty string means "more than one command".
     */
    private static String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(Channel channel) {
        return isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType()) ?
                ChannelCommandType.OutOn.toString() : "";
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
     * Reports channel 9 as the virtual channel.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }


    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }


    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }


    /**
     * Despite the variable name, the list collects parameter titles, in the iteration order of
     * channelsValues. For example, {0:1, 2:0} looks up -101 and -106.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> params) {
        ArrayList<String> paramNumbers = new ArrayList<>();

        for (int channelNumber : channelsValues.keySet()) {
            // Non-output channels keep Integer.MIN_VALUE as the lookup number. A title is added
            // only when a parameter with the looked-up number exists in params.
            int paramSpeechTagNumber = Integer.MIN_VALUE;

            if (channelNumber == CH_NUMB_OUT1) {
                // The Integer value is unboxed for the comparison, so an output channel mapped to
                // null throws NullPointerException.
                paramSpeechTagNumber = channelsValues.get(channelNumber)
                        == 0 ? PARAM_NUMB_OUT1_SPEECH_TAG_OFF :
                        PARAM_NUMB_OUT1_SPEECH_TAG_ON;
            } else if (channelNumber == CH_NUMB_OUT2) {
                paramSpeechTagNumber = channelsValues.get(channelNumber)
                        == 0 ? PARAM_NUMB_OUT2_SPEECH_TAG_OFF :
                        PARAM_NUMB_OUT2_SPEECH_TAG_ON;
            } else if (channelNumber == CH_NUMB_OUT3) {
                paramSpeechTagNumber = channelsValues.get(channelNumber)
                        == 0 ? PARAM_NUMB_OUT3_SPEECH_TAG_OFF :
                        PARAM_NUMB_OUT3_SPEECH_TAG_ON;
            } else if (channelNumber == CH_NUMB_OUT4) {
                paramSpeechTagNumber = channelsValues.get(channelNumber)
                        == 0 ? PARAM_NUMB_OUT4_SPEECH_TAG_OFF :
                        PARAM_NUMB_OUT4_SPEECH_TAG_ON;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramSpeechTagNumber, params);

            if (param != null) {
                paramNumbers.add(param.getTitle());
            }
        }

        return paramNumbers;
    }


    /**
     * Mode and parameter number are ignored. Every parameter is converted with the same second
     * argument, 1.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }


    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }


    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber,
                                                     int paramMaskValue) {
        return "";
    }


    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber,
                                                  String paramMaskValue) {
        return Integer.MIN_VALUE;
    }


    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }


    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }


    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                        Collection<ChannelsGroup> groups) {
        return false;
    }


    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels,
                                               Map<Integer, Integer> paramsValues) {
        return false;
    }


    @Override
    public String getParamMea(byte controllerType, int paramNumber) {
        return "";
    }


    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey,
                                                                     int controllerMode) {
        return -1;
    }


    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey,
                                                                   int controllerMode) {
        return Integer.MIN_VALUE;
    }


    /**
     * Only the four outputs are flagged as having a daily-average value.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }


    /**
     * The output channels are always included. The three input channels are added together when
     * the firmware version is one that FirmwareHelper marks as having sensor support, without
     * checking the sensor type.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> channelsNumbers = new ArrayList<>();
        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);

        if (FirmwareHelper.isFirmwareWithSensor_Sonoff4Ch(firmwareVersion)) {
            channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1);
            channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2);
            channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3);
        }

        return channelsNumbers;
    }


    /**
     * Mode-based variant of getChannelsNumbersOfStatistics. firmwareVersion and params are not
     * consulted.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                                 int firmwareVersion,
                                                                                 Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);

        // Тип датчика 15 - датчик отсутствует
        if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                && ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerMode) != 15) {
            // Reached only when a sensor is present and its type is not the absent code 15, the
            // same code listed first in SENSOR_TYPES.
            channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1);

            if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2);
            }

            if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3);
            }
        }

        return channelsNumbers;
    }


    /**
     * Only the relay mode parameter 0 is recorded for statistics, whatever the firmware version.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> paramsNumbers = new ArrayList<>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }


    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                               int firmwareVersion,
                                                                               Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }


    /**
     * Builds one statistics row per output value. Each row holds the channel name and the alias of
     * the command matching the value, plus a countdown suffix when the value encodes a timer.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
                                                                                                             byte mode,
                                                                                                             Collection<Channel> channels,
                                                                                                             Map<Integer, Integer> channelsValues,
                                                                                                             Controller controller,
                                                                                                             Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> commandsForStatistics = new ArrayList<>();

        // Entries are skipped, without error, when the key is null, the channel is an input, the
        // value is null, or no channel with that number is in channels. Channels 7 to 9 are not
        // skipped here.
        for (Integer channelNumber : channelsValues.keySet()) {
            if (channelNumber == null) {
                continue;
            }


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


            // The key includes mode, so commands must be stored under the same mode-specific key
            // for a lookup to succeed.
            String channelKey = UniversalKeyHelper_ControllerIdentifier
                    .createKeyForChannel(controller, channel, mode);

            String commandTitle = "";

            String commandSuffix = "";

            // The suffix is the converted timer text wrapped in " (" and ")". It is appended after
            // the command alias.
            if (ChannelsHelper.isChannelValueCountdownTimer(channelValue)) {
                commandSuffix = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue);
                commandSuffix = " (" + commandSuffix + ")";
            }

            // mode is widened to int and reused as the controller mode, and the key is chosen by
            // getCommandKeyByChannelValue. A missing command set or key gives a null command.
            ChannelCommand_v2 command = ChannelCommandsHelper
                    .getCommandByKeyOfType_v2(commands.get(channelKey),
                            getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels));

            // When no command is found the title is just the suffix, which may itself be empty.
            commandTitle = (command == null ? "" : command.getAlias()).concat(commandSuffix);
            commandsForStatistics.add(new StatisticsEntityDataUi(channel.getName(),
                    commandTitle, "", channelNumber));
        }

        return commandsForStatistics;
    }


    /**
     * SparseIntArray keys are visited in ascending order, so rows come out as channel 4, then 5,
     * then 6.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey,
                                                                                                            byte mode,
                                                                                                            Collection<Channel> channels,
                                                                                                            SparseIntArray channelsValues,
                                                                                                            Controller controller,
                                                                                                            Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> commandsForStatistics = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {
            int channelNumber = channelsValues.keyAt(i);

            if (!RelaySonoff4ChHelper.isInChannel(channelNumber)) {
                continue;
            }

            // A key taken from keyAt is always present, so this get returns a stored value, never
            // the default.
            int channelValue = channelsValues.get(channelNumber);
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

            if (channel != null) {
                String commandTitle = "";

                String channelTitle = channel.getName();
                // The sensor type comes from the statistics mode byte, not from the controller's
                // current parameters.
                byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(mode);

                // Тип датчика 15 - датчик отсутствует
                if (sensorType != 15
                        && isInChannel(channelNumber)) {
                    // With a real sensor the row shows the sensor's default name for that index
                    // and the converted reading. Without one it keeps the channel's own name and
                    // an empty value text.
                    byte indexOfSensor = getChannelIndexOfSensorByChannelNumber(channelNumber);
                    commandTitle = ModeSensorHelper.convertValueForUi(mode, indexOfSensor, channelValue);
                    channelTitle = ModeSensorHelper.getDefaultChannelName(indexOfSensor, sensorType);
                }

                // The unit is looked up even when no sensor is present. ModeSensorHelper then
                // decides what the mode yields.
                String mea = getMeaByChannelNumber(channelNumber, mode);

                commandsForStatistics.add(new StatisticsEntityDataUi(channelTitle, commandTitle, mea,
                        channelNumber));
            }
        }

        return commandsForStatistics;
    }


    /**
     * Parsed statistics need no adjustment for this controller and are returned as the same
     * object.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }


    /**
     * Maps channels 4 to 6 to sensor indexes 1 to 3 before asking ModeSensorHelper for the unit.
     * Any other channel returns an empty unit without calling it.
     */
    private static String getMeaByChannelNumber(int channelNumber, byte channelMode) {
        byte sensorChannelIndex;

        switch (channelNumber) {
            case CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1:
                sensorChannelIndex = 1;
                break;
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2:
                sensorChannelIndex = 2;
                break;
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3:
                sensorChannelIndex = 3;
                break;
            default:
                return "";
        }

        return ModeSensorHelper.getMeaByChannelIndex(sensorChannelIndex, channelMode);
    }


    /**
     * Same 4→1, 5→2, 6→3 mapping as getSensorsIndexesByChannelsNumbers.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        switch (channelNumber) {
            case CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1:
                return 1;
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2:
                return 2;
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3:
                return 3;
            default:
                // Byte.MIN_VALUE marks a channel that carries no sensor reading.
                return -128;
        }
    }


    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber,
                                                   int channelValue) {
        if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                && isChannelOfSensor(channelNumber)) {
            // The sensor branch is taken only when the mode has a sensor and the channel is 4, 5
            // or 6. Every other case, including energy-monitor readings, is shown as a discrete
            // value.
            byte channelIndexOfSensor = getChannelIndexOfSensorByChannelNumber(channelNumber);

            // -10000 - значение отсутствующего датчика
            return channelValue == -10000 ?
                    RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR :
                    ModeSensorHelper.convertValueForUi(controllerMode, channelIndexOfSensor,
                            channelValue);
        }

        // Non-sensor channels use the generic discrete text conversion.
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }


    /**
     * Reverse of convertChannelValueFromModelToUi with the same branch choice. There is no special
     * case for the absent-sensor text, so that string is parsed like any other.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber,
                                                String channelValue) {
        if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                && isChannelOfSensor(channelNumber)) {
            byte channelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);

            return ModeSensorHelper.convertValueForModel(controllerMode, channelIndex, channelValue);
        }

        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }


    /**
     * The extra arguments in these overloads do not change the answer, because channel roles here
     * depend only on the number.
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
     * Covers the same three numbers as isInChannel. It is kept separate so that sensor-specific
     * checks read as such.
     */
    private static boolean isChannelOfSensor(int channelNumber) {
        switch (channelNumber) {
            case CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3:
                return true;
            default:
                return false;
        }
    }


    /**
     * Every channel is controlled on its own, with no grouping between outputs.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }


    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return true;
    }


    /**
     * sensorType is ignored. Outputs switch in steps, and every other number, including 7 to 9 and
     * unknown channels, is treated as smoothly changing.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int sensorType, int channelNumber) {
        switch (channelNumber) {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
                return false;
        }

        return true;
    }


    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }


    /**
     * No range check is made for any value, in this overload or the string one.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return true;
    }


    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }


    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }


    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }


    /**
     * Users never enter a value for commands at the controller, parameter or channel level.
     */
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
        return false;
    }


    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }


    /**
     * Channel types are not changed by group settings for this controller.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels,
                                                int controllerType,
                                                boolean isImpulse)
    {

    }


    @Override
    public String getCommandTitle(int controllerMode, String commandKey)
    {
        return "";
    }


    @Override
    public String getCommandsTitleOfControllerParam(int controllerType,
                                                    ControllersParameter param,
                                                    String commandKey)
    {
        return "";
    }


    /**
     * Command titles are always set for this controller, whatever the controller passed.
     */
    @Override
    public boolean needSetCommandsTitles(com.mivolin.core_1msmartphone.model.controllers.Controller controller) {
        return true;
    }


    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }


    /**
     * Controller values always use a text input for the user, for every mode.
     */
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }


    /**
     * The list always holds exactly one helper, the shared energy-monitor instance created with
     * this singleton.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = new ArrayList<>();
        energyMonitorHelpers.add(mEnergyMonitorHelper);
        return energyMonitorHelpers;
    }


    /**
     * No help text is provided for channels or for the real-time clock.
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }


    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }


    /**
     * Returns a new empty list on each call, which is also what mPortHelper received at
     * construction.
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
     * Reads one channel's value from a response. Channels 7 and 8 are combined from both words,
     * and any other channel is read directly.
     */
    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode,
                                                            int channelNumber,
                                                            SparseIntArray responseChannelsValues)
    {
        if (channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD
                || channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD) {
            // Either word number returns the same combined value. A word missing from the response
            // is read as 0, and false is passed through to ChannelsHelper as its third argument.
            return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                    responseChannelsValues.get(RelaySonoff4ChHelper.CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, 0),
                    responseChannelsValues.get(RelaySonoff4ChHelper.CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, 0),
                    false);
        } else {
            // Channels absent from the response come back as ChannelsHelper.VALUE_UNDEFINED.
            return responseChannelsValues.get(channelNumber,
                    ChannelsHelper.VALUE_UNDEFINED);
        }
    }


    /**
     * Insertion order follows channel number 4, 5, 6. The values match
     * getChannelIndexOfSensorByChannelNumber.
     */
    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        LinkedHashMap<Integer, Integer> channelsNumbers = new LinkedHashMap<>();
        channelsNumbers.put(CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1, 1);
        channelsNumbers.put(CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2, 2);
        channelsNumbers.put(CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3, 3);
        return channelsNumbers;
    }


    /**
     * Returns a copy that keeps SENSOR_TYPES' order, so callers who change it do not alter the
     * shared static map.
     */
    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }
}
