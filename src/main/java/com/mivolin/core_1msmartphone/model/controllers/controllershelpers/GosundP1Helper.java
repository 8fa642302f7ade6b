/*
 * Describes a controller model with four switchable outputs and an energy monitor, answering the
 * shared controller-helper queries by channel and parameter number. Channels 0 to 3 are outputs, 4
 * to 8 are energy-monitor readings (the total energy is split across 7 and 8), and 9 is virtual.
 * Negative parameter numbers hold per-channel names, visibility flags and speech tags, while
 * positive ones hold each output's type, delays and initial value. One lazily created instance
 * builds its energy-monitor, port and statistics sub-helpers once, and later calls reuse them.
 * Whether an output is impulse or static decides whether it is offered OutStop or OutOff. Many
 * interface methods return fixed empty results or sentinels because this model defines no
 * controller-level modes, states or parameter commands.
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
 * Most answers here depend only on the channel or parameter number, so the controllerMode argument
 * that many overrides receive is not read by them.
 */
public class GosundP1Helper  extends ControllerHelperBase {

    private final static String TAG = "1m_cGosundP1Helper";

    /**
     * Shared by every caller of getInstance and created on first use.
     */
    private static GosundP1Helper instance;

    /**
     * Synchronized so two threads calling at the same moment cannot both see null and each build
     * an instance with its own set of sub-helpers.
     */
    public static synchronized GosundP1Helper getInstance() {
        if (instance == null)
            instance = new GosundP1Helper();

        return instance;
    }

    /**
     * Private, so instances only come from getInstance. The three sub-helpers built here are
     * returned later by getEnergyMonitorHelpers, getPortHelper and getStatisticHelper.
     */
    private GosundP1Helper() {
        // Passes the five energy-monitor channel numbers (power, voltage, amperage, and the small
        // and big words of the total), then two zeros, the four visibility parameters, the four
        // speech-tag parameters, and four numeric settings whose meaning is defined by
        // EnergyMonitorHelper.
        mEnergyMonitorHelper = new EnergyMonitorHelper(
                CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1, CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2,
                CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3, CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD,
                CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, 0, 0,
                PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY, PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY, PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY, PARAM_NUMB_POWER_SPEECH_TAG_VALUE, PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE,
                PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE, PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE, 100, 100, 10, 1000);

        // Built from the empty list that getPorts returns. The next four channel-number arguments
        // are Integer.MIN_VALUE and the last four are zero.
        mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                0, 0, 0,
                0);

        // Statistics are tied to parameter 17, which comes right after the last output parameter
        // block.
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }


    /**
     * Parameter 0 is also the only number that getParamsNumbersOfStatistics and
     * getParamsNumbersOfStatisticsByControllerMode return.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    /**
     * Parameters -1 to -4 belong to outputs 1 to 4, which are channels 0 to 3, so output n is
     * channel n-1.
     */
    public static final int PARAM_NUMB_OUT1_NAME = -1;
    public static final int PARAM_NUMB_OUT2_NAME = -2;
    public static final int PARAM_NUMB_OUT3_NAME = -3;
    public static final int PARAM_NUMB_OUT4_NAME = -4;

    /**
     * Visibility parameters for the four outputs, read through getParamOfVisibility. A value of 1
     * or a missing parameter means the channel is visible.
     */
    private static final int PARAM_NUMB_OUT1_VISIBILITY = -5;
    private static final int PARAM_NUMB_OUT2_VISIBILITY = -6;
    private static final int PARAM_NUMB_OUT3_VISIBILITY = -7;
    private static final int PARAM_NUMB_OUT4_VISIBILITY = -8;

    /**
     * Speech-tag parameters of the four energy-monitor readings, handed to EnergyMonitorHelper.
     * Amperage is -110 and voltage is -111, so the numbers do not follow the order of these
     * declarations.
     */
    private static final int PARAM_NUMB_POWER_SPEECH_TAG_VALUE = -109;
    private static final int PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE = -111;
    private static final int PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE = -110;
    private static final int PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE = -112;

    /**
     * The on and off tags interleave: output n uses -(99+2n) for on and -(100+2n) for off. For
     * example, output 3 gives -105 on and -106 off. getSpeechTagsForNewChannelsValues chooses
     * between them by channel value.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_ON = -107;

    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_OFF = -108;

    /**
     * Visibility parameters for the energy-monitor readings. EnergyMonitorHelper uses them to
     * answer visibility for channels 4 to 8.
     */
    private static final int PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY = -9;
    private static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY = -10;
    private static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY = -11;
    private static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY = -12;



    /**
     * Each output owns four consecutive parameters (type, delay on, delay off, initial value), and
     * output n starts at 4n-3. So output 2 uses 5 to 8 and output 4 uses 13 to 16.
     * updateChannelsTypeByParameters reads the type slot of each block.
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

    public static final int PARAM_NUMB_OUT4_TYPE = 13;
    public static final int PARAM_NUMB_OUT4_DELAY_ON = 14;
    public static final int PARAM_NUMB_OUT4_DELAY_OFF = 15;
    public static final int PARAM_NUMB_OUT4_INIT_VALUE = 16;

    private static final int PARAM_NUMB_STATISTICS = 17;




    /**
     * Output channel modes. getOutChannelsModes lists them, getChannelMode derives one from the
     * channel's impulse flag, and getCommandsKeysOfChannelByChannelMode tests for
     * MODE_CH_OUT_IMPULSE.
     */
    public static final byte MODE_CH_OUT_STATIC = (byte) 0;
    public static final byte MODE_CH_OUT_IMPULSE = (byte) 1;

    /**
     * Created once in the constructor. Besides getEnergyMonitorHelpers, it also resolves
     * visibility for channels 4 to 8.
     */
    private EnergyMonitorHelper mEnergyMonitorHelper;



    /**
     * The four output channels. isOutChannel accepts exactly these numbers, and many methods list
     * them in this order.
     */
    public static final int CH_NUMB_OUT1 = 0;
    public static final int CH_NUMB_OUT2 = 1;
    public static final int CH_NUMB_OUT3 = 2;
    public static final int CH_NUMB_OUT4 = 3;

    /**
     * Energy-monitor readings. The total arrives as channel 7 (small word) and channel 8 (big
     * word), and getChannelValueBySmallAndBigWordsIfNecessary joins them into one value.
     */
    public static final int CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1 = 4;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2 = 5;
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3 = 6;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD = 7;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD = 8;


    /**
     * Follows the last real channel number and is returned by getNumberOfComplexVirtualChannel.
     */
    public static final int CH_NUMB_VIRTUAL = 9;

    /**
     * Built once in the constructor and returned by getPortHelper.
     */
    private PortHelper mPortHelper;

       /**
        * Built once in the constructor with PARAM_NUMB_STATISTICS and returned by
        * getStatisticHelper.
        */
       private StatisticHelper mStatisticHelper;

    /**
     * Looks up the firmware version recorded for the module address and is true only when
     * FirmwareHelper reports it as newer than the fixed version string. The result depends
     * entirely on FirmwareHelper's stored data and its comparison.
     */
    static public boolean canUseDecimalTimeout(int moduleAddress) {
        String firmwareVersion = FirmwareHelper.getFirmwareVersionAsString(moduleAddress);
        return FirmwareHelper.isFirstVersionNewerThanSecond(firmwareVersion, "0.7.2.59");
    }

    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int chNumb) {
        // getParamOfVisibility returns null for channel 9 and any unknown number, so those
        // channels count as visible.
        ControllersParameter paramOfVisibility = getParamOfVisibility(params, chNumb);

        // Visible when no visibility parameter exists or its value is exactly 1. Any other value,
        // 0 included, hides the channel.
        return((paramOfVisibility == null)||(paramOfVisibility.getValue() == 1));
    }

    /**
     * Outputs map to parameters -5 to -8, channels 4 to 8 are delegated to mEnergyMonitorHelper,
     * and every other number yields null.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> params, int chNumb) {
        switch (chNumb){
            case CH_NUMB_OUT1:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_VISIBILITY, params);
            case CH_NUMB_OUT2:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_VISIBILITY, params);
            case CH_NUMB_OUT3:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT3_VISIBILITY, params);
            case CH_NUMB_OUT4:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT4_VISIBILITY, params);
            case CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
                return mEnergyMonitorHelper.getParamOfVisibility(params, chNumb);
            default:
                break;
        }

        return null;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Copies each output's impulse setting from its type parameter onto the matching channel.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        ArrayList<ControllersParameter> params = controller.getParameters();

        // All four type parameters are read before any channel is touched, and the method returns
        // early if any one is missing. So a list lacking PARAM_NUMB_OUT3_TYPE leaves even output 1
        // unchanged.
        ControllersParameter paramOutType1 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_TYPE, params);
        if (paramOutType1 == null)
            return;

        // ChannelsHelper decides from the raw type value whether the output works as impulse.
        boolean isChannel1Impulse = ChannelsHelper.isImpulseByType(paramOutType1.getValue());

        ControllersParameter paramOutType2 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_TYPE, params);
        if (paramOutType2 == null)
            return;

        boolean isChannel2Impulse = ChannelsHelper.isImpulseByType(paramOutType2.getValue());

        ControllersParameter paramOutType3 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT3_TYPE, params);
        if (paramOutType3 == null)
            return;

        boolean isChannel3Impulse = ChannelsHelper.isImpulseByType(paramOutType3.getValue());

        ControllersParameter paramOutType4 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT4_TYPE, params);
        if (paramOutType4 == null)
            return;

        boolean isChannel4Impulse = ChannelsHelper.isImpulseByType(paramOutType4.getValue());




        // A channel missing from the controller is skipped, but the remaining channels are still
        // updated.
        Channel channel1 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1);
        if (channel1 != null) {
            ChannelsHelper.setChannelImpulse(channel1, isChannel1Impulse);
        }

        Channel channel2 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT2);
        if (channel2 != null) {
            ChannelsHelper.setChannelImpulse(channel2, isChannel2Impulse);
        }

        Channel channel3 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT3);
        if (channel3 != null) {
            ChannelsHelper.setChannelImpulse(channel3, isChannel3Impulse);
        }

        Channel channel4 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT4);
        if (channel4 != null) {
            ChannelsHelper.setChannelImpulse(channel4, isChannel4Impulse);
        }


    }

    /**
     * Builds a map from command key to title for the channel's commands, taken from
     * ChannelCommandsManager. The moduleType and chNumb strings select the commands, and
     * controllerMode is not read.
     */
    @Override
    public Map<String, String> getCommandTitles(String moduleType, String chNumb, ArrayList<String> commandTitles, int controllerMode) {
        Map<String, String> titlesOfCommands = new HashMap<>();

        Collection<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(moduleType, chNumb);

        for (ChannelCommand_v2 command : commands) {
            // OutStop is titled by its own type name and never reads commandTitles.
            if(command.getType() == ChannelCommandType.OutStop) {
                titlesOfCommands.put(command.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }

            // With one title, every command uses index 0. Otherwise OutOff uses index 1 and every
            // other type uses index 0. Example: titles [A, B] give OutOn "A", OutOff "B" and
            // DiscreteInverse "A". If commandTitles is empty and a command other than OutStop is
            // present, get throws IndexOutOfBoundsException.
            int commandNumber = commandTitles.size() == 1
                    ? 0 : getCommandNumberInCommandsList(command.getType());
            titlesOfCommands.put(command.getKey(), commandTitles.get(commandNumber));
        }

        return titlesOfCommands;
    }

    /**
     * Position of a command type in a two-title list: 1 for OutOff and 0 for everything else.
     */
    private static int getCommandNumberInCommandsList(ChannelCommandType commandType) {
        if (isSecondCommandInThePairOfCommands(commandType))
            return 1;

        return 0;
    }

    private static boolean isSecondCommandInThePairOfCommands(ChannelCommandType commandType) {
        return commandType == ChannelCommandType.OutOff;
    }

    /**
     * A fixed set of five keys in insertion order. Unlike the per-channel methods, it does not
     * depend on any channel's type.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        commands.add(ChannelCommandType.OutOn.toString());
        commands.add(ChannelCommandType.OutOff.toString());
        commands.add(ChannelCommandType.OutStop.toString());
        commands.add(ChannelCommandType.InValue.toString());
        commands.add(ChannelCommandType.DiscreteInverse.toString());

        return commands;
    }

    /**
     * A null channel yields an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        // Input channels are offered InValue only when the mode reports a sensor and the channel
        // is a sensor channel. Otherwise they get InActive and InInactive.
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                    && isChannelOfSensor(channel.getNumber())) {
                commands.add(ChannelCommandType.InValue.toString());
            }
            else {
                commands.add(ChannelCommandType.InActive.toString());
                commands.add(ChannelCommandType.InInactive.toString());
            }
        }
        else {
            // Outputs get OutOn first, then exactly one of OutStop or OutOff, then
            // DiscreteInverse, so the set always has three keys in that order.
            commands.add(ChannelCommandType.OutOn.toString());

            // The choice between OutStop and OutOff is made from the channel's stored type, not
            // from its getIsImpulse flag.
            if (ChannelsHelper.isImpulseByType(channel.getChannelType()))
                commands.add(ChannelCommandType.OutStop.toString());
            else
                commands.add(ChannelCommandType.OutOff.toString());

            commands.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commands;
    }

    /**
     * Works like getCommandsKeysOfChannel, except that the output's second key comes from the
     * given channelMode. MODE_CH_OUT_IMPULSE (1) gives OutStop, and any other byte, 0 included,
     * gives OutOff.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if (selectedChannel == null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(selectedChannel.getChannelType())) {
            if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                    && isChannelOfSensor(selectedChannel.getNumber())) {
                commands.add(ChannelCommandType.InValue.toString());
            }
            else {
                commands.add(ChannelCommandType.InActive.toString());
                commands.add(ChannelCommandType.InInactive.toString());
            }
        }
        else {
            commands.add(ChannelCommandType.OutOn.toString());

            if (channelMode == MODE_CH_OUT_IMPULSE)
                commands.add(ChannelCommandType.OutStop.toString());
            else
                commands.add(ChannelCommandType.OutOff.toString());

            commands.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commands;
    }

    /**
     * This model defines no parameter or controller-level commands. This method and the ones up to
     * getCommandsKeysOfController each return a new, empty collection.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        Set<String> commands = new HashSet<>();
        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        return commands;
    }

    /**
     * Always the four outputs in the order 0 to 3. The passed channels are not read.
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
     * No parameters or parameter masks act as controls in any mode.
     */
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
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Chooses the second key from the channel's getIsImpulse flag rather than its type or a mode.
     * channel is dereferenced without a null check, so a null channel throws.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        commandsKeys.add(ChannelCommandType.OutOn.toString());

        if (channel.getIsImpulse())
            commandsKeys.add(ChannelCommandType.OutStop.toString());
        else
            commandsKeys.add(ChannelCommandType.OutOff.toString());

        commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());

        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    /**
     * The mode byte comes entirely from ControllersParametersHelper.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * Scenario clauses, like the out-channel listing below, see only the four outputs, whatever
     * the mode or parameters.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);

        return channelsNumbers;
    }

    /**
     * No parameters control outputs. The next two methods return an empty map and VALUE_UNDEFINED
     * for the same reason.
     */
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        Map<Integer, Integer> channelsValues = new HashMap<>();

        return channelsValues;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * This model has no controller states, in any mode.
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
     * channelMode is ignored, and the call is handed to the mode-only variant.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> states = new LinkedHashSet<>();

        // The literals 0 to 3 are CH_NUMB_OUT1 to CH_NUMB_OUT4. Each output gets the OutOn then
        // OutOff state keys, and any other number gets an empty set.
        if((channelNumber == 0) || (channelNumber == 1)
                || (channelNumber == 2) || (channelNumber == 3)){
            states.add(ChannelState.OutOn.getKey());
            states.add(ChannelState.OutOff.getKey());
        }

        return states;
    }

    /**
     * The controller itself has no modes, so this set is always empty.
     */
    @Override
    public Set<Byte> getModes() {
        Set<Byte> modes = new HashSet<>();

        return modes;
    }

    /**
     * Outputs get static then impulse. isInChannel returns false for every number, so every other
     * channel gets an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if (isOutChannel(channelNumber))
            return getOutChannelsModes();
        else if (isInChannel(channelNumber))
            return getInChannelsModes();
        else
            return new LinkedHashSet<>();
    }

    /**
     * A new set is built on each call, so a caller that changes it does not affect later results.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_CH_OUT_STATIC);
        modes.add(MODE_CH_OUT_IMPULSE);

        return modes;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        return new LinkedHashSet<>();
    }

    /**
     * isInChannel returns false for every number, so the result comes from getModeOfOutChannel: 1
     * for an impulse channel and 0 otherwise. A null channel throws.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        if (isInChannel(channel.getNumber()))
            return (byte) -1;
        else
            return getModeOfOutChannel(channel);
    }

    /**
     * Reads the channel's impulse flag, not its type, so the result can differ from the type-based
     * choice in getCommandsKeysOfChannel if the two disagree.
     */
    private static byte getModeOfOutChannel(Channel channel) {
        return channel.getIsImpulse()
                ? MODE_CH_OUT_IMPULSE
                : MODE_CH_OUT_STATIC;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * Maps a command key to a channel value. OutSetValue passes channelValue through, OutOn gives
     * 1, and OutOff and OutStop both give 0. Any other key, DiscreteInverse included, gives
     * Integer.MIN_VALUE. commandKey must not be null because equals is called on it.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return channelValue;

        if (commandKey.equals((ChannelCommandType.OutOn.toString())))
            return 1;

        if (commandKey.equals((ChannelCommandType.OutOff.toString())))
            return 0;

        if (commandKey.equals((ChannelCommandType.OutStop.toString())))
            return 0;

        return Integer.MIN_VALUE;
    }

    /**
     * Same mapping as the method above. Neither reads the mode or the channel number.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return channelValue;

        if (commandKey.equals((ChannelCommandType.OutOn.toString())))
            return 1;

        if (commandKey.equals((ChannelCommandType.OutOff.toString())))
            return 0;

        if (commandKey.equals((ChannelCommandType.OutStop.toString())))
            return 0;

        return Integer.MIN_VALUE;
    }

    /**
     * Reverses the value mapping for outputs. 0 becomes OutStop on an impulse output or OutOff on
     * a static one, and any non-zero value, negatives included, becomes OutOn. For example, output
     * channel 1 with value 5 gives OutOn. Numbers that are neither outputs nor inputs return an
     * empty string.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        String commandKey = "";

        if (isOutChannel(channelNumber)) {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            // An output number missing from channels falls back to OutOff, whatever the value.
            if (channel == null)
                return ChannelCommandType.OutOff.toString();

            if (channelValue == 0) {
                // Uses the channel's impulse flag, so an impulse output at 0 reports OutStop,
                // matching the key that getChannelValueByCommandKeyAndChannelValue maps back to 0.
                ChannelCommandType commandType = (channel.getIsImpulse()
                        ? ChannelCommandType.OutStop : ChannelCommandType.OutOff);
                commandKey = commandType.toString();
            } else {
                commandKey = ChannelCommandType.OutOn.toString();
            }
        } else if (isInChannel(channelNumber)) {
            if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode) && isChannelOfSensor(channelNumber)) {
                commandKey = ChannelCommandType.InValue.toString();
            } else {
                if (channelValue == 0)
                    commandKey = ChannelCommandType.InInactive.toString();
                else if (channelValue > 0)
                    commandKey = ChannelCommandType.InActive.toString();
            }
        }

        return commandKey;
    }

    /**
     * The four outputs are marked signed. Other channel numbers are absent, so looking one up in
     * the result gives null.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> result = new HashMap<>();

        result.put(CH_NUMB_OUT1, true);
        result.put(CH_NUMB_OUT2, true);
        result.put(CH_NUMB_OUT3, true);
        result.put(CH_NUMB_OUT4, true);

        return result;
    }

    /**
     * None of these conversions scale values. Each copies the map into a new one the caller can
     * change without touching the input, and the LinkedHashMap results keep the input's iteration
     * order.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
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

    /**
     * The mode is ignored, and the result comes from the channel alone.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        return getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);
    }

    /**
     * Only impulse outputs have a single command, OutOn. Static outputs and non-output channels
     * return an empty string.
     */
    private static String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(Channel channel) {
        int chNumb = channel.getNumber();
        if (!isOutChannel(chNumb))
            return "";

        return ChannelsHelper.isImpulseByType(channel.getChannelType())
                ?  ChannelCommandType.OutOn.toString()
                : "";
    }

    /**
     * Walks channels in map order. For each output it picks the off-tag parameter when the value
     * is 0 and the on-tag parameter otherwise, then adds that parameter's title. Example: {0:1,
     * 3:0} gives the titles of -101 and -108.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<>();

        for (int chNumb : channelsValues.keySet()) {
            // Non-output channels keep Integer.MIN_VALUE, so they add a title only if a parameter
            // with that number is found.
            int paramNumb = Integer.MIN_VALUE;

            if (chNumb == CH_NUMB_OUT1) {
                // The value is unboxed for the comparison, so a null value for an output channel
                // throws.
                paramNumb = (channelsValues.get(chNumb) == 0
                        ? PARAM_NUMB_OUT1_SPEECH_TAG_OFF
                        : PARAM_NUMB_OUT1_SPEECH_TAG_ON);
            }
            else if (chNumb == CH_NUMB_OUT2) {
                paramNumb = (channelsValues.get(chNumb) == 0
                        ? PARAM_NUMB_OUT2_SPEECH_TAG_OFF
                        : PARAM_NUMB_OUT2_SPEECH_TAG_ON);
            }
            else if (chNumb == CH_NUMB_OUT3) {
                paramNumb = (channelsValues.get(chNumb) == 0
                        ? PARAM_NUMB_OUT3_SPEECH_TAG_OFF
                        : PARAM_NUMB_OUT3_SPEECH_TAG_ON);
            }
            else if (chNumb == CH_NUMB_OUT4) {
                paramNumb = (channelsValues.get(chNumb) == 0
                        ? PARAM_NUMB_OUT4_SPEECH_TAG_OFF
                        : PARAM_NUMB_OUT4_SPEECH_TAG_ON);
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, params);
            // A tag parameter absent from params adds nothing, so the result can be shorter than
            // the map.
            if(param != null)
                speechTags.add(param.getTitle());
        }

        return speechTags;
    }

    /**
     * Collects keys of output channels whose type is impulse. The trigger variant below takes the
     * non-impulse outputs, so together they cover each output in channels exactly once. The mode
     * and params are not read.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for (Channel channel : channels) {
            if (!isOutChannel(channel.getNumber()))
                continue;

            if (!ChannelsHelper.isImpulseByType(channel.getChannelType()))
                continue;

            keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }

        return keys;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for (Channel channel : channels) {
            if (!isOutChannel(channel.getNumber()))
                continue;

            if (ChannelsHelper.isImpulseByType(channel.getChannelType()))
                continue;

            keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }

        return keys;
    }

    /**
     * Every channel counts as independent, and no mode has several states.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    /**
     * Parses UI text using a factor passed to ChannelsHelper: 10 for power, 100 for voltage and
     * amperage, 1000 for the small word of the total. Every other channel, the big word included,
     * is parsed as discrete.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        switch (channelNumber){
          case CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 10f);

              case CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2:
              case CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 100f);

              case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1000f);

            default:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
        }
    }

    /**
     * Every channel number is formatted the same discrete way, and neither the mode nor the number
     * is read.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    /**
     * Every parameter number is parsed and formatted with the factor 1.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    /**
     * Statistics cover the four outputs whatever the firmware version, and the mode-aware variant
     * below returns the same numbers.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> channelsNumbers = new ArrayList<>();

        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);

        return channelsNumbers;
    }

    /**
     * Only parameter 0, whatever the firmware version or mode.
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
     * Builds one row per output in channelsValues that has a non-null value and a channel in
     * channels. The row's text is the alias of the command whose key matches the value, or empty
     * if none matches, plus a bracketed countdown suffix when the value is a countdown timer.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> commandsOfChannelsOrControllerState = new ArrayList<>();

        for (Integer chNumb : channelsValues.keySet()) {
            if (chNumb == null)
                continue;

            if (!isOutChannel(chNumb))
                continue;

            Integer chValue = channelsValues.get(chNumb);
            if (chValue == null)
                continue;

            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);
            if (channel == null)
                continue;

            // The key includes the mode byte and selects this channel's command set from commands.
            // A missing entry passes null on to getCommandByKeyOfType_v2.
            String keyForChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

            String speechExpressionAddition = "";

            if (ChannelsHelper.isChannelValueCountdownTimer(chValue)) {
                speechExpressionAddition = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(chValue) + ")";
            }

            Set<ChannelCommand_v2> chCommands = commands.get(keyForChannel);
            // Reuses the value-to-key mapping, so 0 on an impulse output is looked up as OutStop
            // and any non-zero value as OutOff's counterpart OutOn.
            String commandKey = getCommandKeyByChannelValue(mode, chNumb, chValue, channels);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(chCommands, commandKey);
            String commandText = command == null ? "" : command.getAlias();
            commandText += speechExpressionAddition;

            StatisticsEntityDataUi statisticsItem = new StatisticsEntityDataUi(channel.getName(), commandText, "", chNumb);
            commandsOfChannelsOrControllerState.add(statisticsItem);
        }

        return commandsOfChannelsOrControllerState;
    }

    /**
     * isInChannel returns false for every number, so each entry is skipped and the returned list
     * is empty.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> commandsOfChannelsOrControllerState = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {
            int chNumb = channelsValues.keyAt(i);
            if (!isInChannel(chNumb))
                continue;

            channelsValues.get(chNumb);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);
            if (channel == null)
                continue;

            String channelName = channel.getName();
            String channelValue = getMeaByChannelNumber(chNumb, mode);

            StatisticsEntityDataUi statisticsItem = new StatisticsEntityDataUi(channelName, "", channelValue, chNumb);
            commandsOfChannelsOrControllerState.add(statisticsItem);
        }

        return commandsOfChannelsOrControllerState;
    }




    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    /**
     * Only outputs report a value with a daily average.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * These overloads ignore their extra argument and defer to the static number tests below.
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
     * Every output decision in this helper rests on this test: channel numbers 0 to 3.
     */
    public static boolean isOutChannel(int chNumb) {
        return ((chNumb == CH_NUMB_OUT1) || (chNumb == CH_NUMB_OUT2) || (chNumb == CH_NUMB_OUT3)|| (chNumb == CH_NUMB_OUT4));
    }

    /**
     * No channel number counts as an input for this model.
     */
    public static boolean isInChannel(int chNumb) {
        return false;
    }

    /**
     * Returns a new single-element list on each call, always holding the same helper built in the
     * constructor.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        ArrayList<EnergyMonitorHelper> result = new ArrayList<>();

        result.add(mEnergyMonitorHelper);

        return result;
    }

    /**
     * This model has no display-mode parameter and no channel-group data. Verifying groups reports
     * no change.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    /**
     * Channels and the clock both get empty help info.
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    /**
     * Does nothing. Output types are set only through updateChannelsTypeByParameters.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsOfGroup, int controllerType, boolean channelsOfGroupAreImpulse) {
    }

    /**
     * Always empty. The constructor also calls this method to build mPortHelper.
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
     * Channel names are never updated from parameters, so this always reports no change.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    /**
     * Parameters have no mode (-1) and no unit text.
     */
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public String getParamMea(byte paramModeValue, int paramNumber) {
        return "";
    }

    /**
     * No command sums channel values. needSumChannelValue below also returns false.
     */
    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Validation accepts every value, and every channel counts as discrete with two values,
     * energy-monitor readings included.
     */
    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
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
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        // The total energy value is split between two channels (small and big word)
        if ((channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD) || (channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD)){
            // Each word is read from the response, and a missing word counts as 0. ChannelsHelper
            // joins the two with false as its third argument, and both channel 7 and channel 8
            // return the same combined value.
            int chValueSmallWord = responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, 0);
            int chValueBigWord = responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, 0);
            return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(chValueSmallWord, chValueBigWord, false);
        }
        else
            return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    /**
     * Controller-level and mask lookups below return Integer.MIN_VALUE, empty strings or false, in
     * line with the empty controller command sets above.
     */
    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    /**
     * No channel number counts as a sensor channel here.
     */
    private static boolean isChannelOfSensor(int chNumb) {
        return false;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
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
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param, String commandKey) {
        return "";
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    /**
     * Every channel maps to sensor index 0.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return 0;
    }

    /**
     * Command titles are always requested for this controller.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    /**
     * Returns channel 9, the number just past the energy-monitor channels.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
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
     * True for every channel except the four outputs, so the energy-monitor readings, the virtual
     * channel and any unknown number count as smoothly changing.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int chNumb) {
        return ((chNumb != CH_NUMB_OUT1) && (chNumb != CH_NUMB_OUT2) && (chNumb != CH_NUMB_OUT3) && (chNumb != CH_NUMB_OUT4));
    }

    /**
     * Users cannot set a value for any command, whether at controller, parameter or channel level.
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

    /**
     * Parameter masks are not used, so conversions give Integer.MIN_VALUE or an empty string.
     */
    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    /**
     * Returns the same object unchanged. No channel values need converting for statistics.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Every channel gets an empty measurement string, so statistics rows that use it carry no
     * value text.
     */
    private static String getMeaByChannelNumber(int chNumb, byte controllerModeValue){
        return "";
    }

}
