/*
 * Translates between the generic controller model and one relay controller that runs either in a
 * standard switch mode or in one of four thermo modes (codes 12 to 15) with up to three sensor
 * channels. Most public methods reduce the raw mode parameter value to its mode bits through
 * getModeCode and switch on them. They hand standard and thermo cases to private _Standard and
 * _Thermo variants that return command keys, state keys, channel or parameter modes, converted
 * values, statistics rows or speech tags. Channel numbers 0 (output), 1 (input), 2 to 4 (sensors)
 * and 5 (virtual), and parameter numbers 0 to 8, are the vocabulary shared by all of them. The
 * single instance comes from getInstance, and its only instance fields are two helper objects
 * built at construction.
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
import com.mivolin.core_1msmartphone.utils.HexHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Callers pass the raw mode parameter value as controllerMode or byteOfMode. Mode switches reduce
 * it to mode bits with ControllersParametersHelper.getModeBits, while sensor value and unit
 * conversions pass the raw value on to ModeSensorHelper, because the sensor type is read from the
 * same value.
 */
public class RelaySonoffTouchHelper extends ControllerHelperBase
{
    //
    // const
    //
    public static final byte MODE_CH_OUT_STATIC = 0;
    /**
     * getModeOfOutChannel picks static or impulse from the channel's impulse flag. Thermo modes
     * only ever offer and report the static mode for the output.
     */
    public static final byte MODE_CH_OUT_IMPULSE = 1;
    /**
     * This is the only parameter mode. It belongs to the comfort level in thermo modes, and
     * getParamMode answers -1 for any other parameter.
     */
    public static final byte MODE_PARAM_VALUE = 0;

    /**
     * Input mode 0 equals MODE_CH_IN_UNLINKED below. getChannelMode returns it for the input
     * channel in standard mode and for sensor channels in thermo modes.
     */
    public static final byte MODE_CH_IN_VALUE = 0;

    /**
     * Device parameter numbers 0 to 4 match positions 0 to 4 of the default value lists below.
     * Parameter 0 holds the mode value that getModeCode(Controller), getChannelMode, getParamMode
     * and the speech methods look up.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_OUT_TYPE = 1;
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4;

    // thermo
    public static final int PARAM_NUMB_LEVEL_DEVIATION_PLUS = 5;
    /**
     * Thermo-only parameters 5 to 7. Only the comfort level (7) is controllable, gets OutSetValue,
     * has a value mode, is treated as signed and is scaled by ten in getParamValueOfController.
     */
    public static final int PARAM_NUMB_LEVEL_DEVIATION_MINUS = 6;
    public static final int PARAM_NUMB_LEVEL_COMFORT = 7;

    // statistics
    private static final int PARAM_NUMB_STATISTICS = 8;

    // max and min values
    public static final int PARAM_NUMB_TEMP_HUM_MIN_VALUE = -31;
    /**
     * Negative numbers keep these pseudo-parameters apart from the device parameter numbers 0 to
     * 8.
     */
    public static final int PARAM_NUMB_TEMP_HUM_MAX_VALUE = -32;

    /**
     * Default values that go with the two negative parameter numbers above: 0 for the minimum and
     * 1000 for the maximum.
     */
    public static final int DEFAULT_VALUE_TEMP_HUM_MIN_VALUE = 0;
    public static final int DEFAULT_VALUE_TEMP_HUM_MAX_VALUE = 1000;

    // names
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    /**
     * Name entries sit at -1 to -4, outside the device range, one each for the output channel, the
     * input button and the temperature and humidity readings.
     */
    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2;
    public static final int PARAM_NUMB_IN_TEMPERATURE = -3;
    public static final int PARAM_NUMB_IN_HUMIDITY = -4;

    // speech tags
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    /**
     * Speech tag texts are stored as titles of these pseudo-parameters. For the output channel,
     * getSpeechTagsForNewChannelsValues picks -101 for a non-zero new value and -102 for zero.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;

    /**
     * Input button counterparts: -103 for a non-zero value and -104 for zero. Only the standard
     * speech path reads them.
     */
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104;

    /**
     * Mode code 0, the plain switch mode. getModeCode(Controller), getChannelMode and getParamMode
     * also fall back to it when parameter 0 is missing.
     */
    public static final int MODE_STANDARD = 0;


    /**
     * Auto handling is marked by this bit being 0, so 1 means manual. The auto mask 0x7FFF clears
     * exactly this bit of a 16-bit value and the manual mask 0x8000 sets it.
     */
    public static final int BIT_NUMBER_OF_AUTO_HANDLING = 15;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE = 0;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE = 1;

    /**
     * Defaults for the delays and initial value (0) and for the output type (1), used to fill both
     * default parameter lists.
     */
    private static final int DEFAULT_VALUE_DELAY_ON = 0;
    private static final int DEFAULT_VALUE_DELAY_OFF = 0;
    private static final int DEFAULT_VALUE_INIT_VALUE = 0;
    private static final int DEFAULT_VALUE_OUT_TYPE = 1;

    /**
     * Channel numbers: 0 is the output and 1 the input. Numbers 2 to 4 are the sensor readings
     * used in thermo modes, and 5 is what getNumberOfComplexVirtualChannel reports.
     */
    public static final int CH_NUMB_OUT = 0;
    public static final int CH_NUMB_IN = 1;

    /**
     * Sensor channels 2, 3 and 4 map to sensor indexes 1, 2 and 3 in
     * getChannelIndexOfSensorByChannelNumber and getSensorsIndexesByChannelsNumbers.
     */
    public static final int CH_NUMB_SENSOR1 = 2;
    public static final int CH_NUMB_SENSOR2 = 3;
    public static final int CH_NUMB_SENSOR3 = 4;
    public static final int CH_NUMB_VIRTUAL = 5;

    /**
     * Input channel modes offered in standard mode by getInChannelsModes. The unlinked value 0
     * equals MODE_CH_IN_VALUE, so in a set the two would collapse into one entry.
     */
    public static final byte MODE_CH_IN_LINKED_TO_OUT1 = 1;
    public static final byte MODE_CH_IN_LINKED_TO_OUT2 = 2;
    public static final byte MODE_CH_IN_UNLINKED = 0;

    /**
     * Maps sensor titles to type bytes in insertion order, which is not ascending byte order.
     * getSensors and getModeTitleForStatistics_Thermo both read values() in this same order, which
     * keeps mode numbers and title indexes in step.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    /**
     * Filled once at class load. The first entry holds byte 1 and the second byte 0, so an entry's
     * position in values() is not its byte.
     */
    static
    {
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2301_DHT21_TITLE, (byte) 1);

        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DHT11_TITLE, (byte) 0);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2302_DHT22_TITLE, (byte) 2);

        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte) 3);

        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE, (byte) 4);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SONOFF_SI7021_TITLE, (byte) 5);

        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE, (byte) 6);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BH1750_TITLE, (byte) 7);

        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_MHZ19_TITLE, (byte) 9);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DSM501_TITLE, (byte) 10);
    }

    /**
     * Thermo defaults: 20 for each deviation and 220 for the comfort level. 220 is also what
     * getParamValueOfController produces for an OutSetValue command value of 22.
     */
    public static final int DEFAULT_VALUE_TEMP_HUM_DEVIATION = 20;
    public static final int DEFAULT_VALUE_TEMP_HUM_COMFORT = 220;

    /**
     * Thermo mode codes 12 to 15. Every thermo switch in the instance methods lists all four
     * together, so they behave the same throughout this helper.
     */
    public static final int MODE_TEMP_HUM_COLD = 13;
    public static final int MODE_TEMP_HUM_WARM = 12;
    public static final int MODE_TEMP_HUM_WET = 14;
    public static final int MODE_TEMP_HUM_DRY = 15;

    /**
     * Eight entries for standard mode, one per parameter 0 to 7. Positions 5 to 7 reuse the zero
     * delay default, so the thermo parameters start at 0.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_STANDARD = new ArrayList<>(Arrays.asList(
            MODE_STANDARD,
            DEFAULT_VALUE_OUT_TYPE,
            DEFAULT_VALUE_DELAY_ON,
            DEFAULT_VALUE_DELAY_OFF,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_DELAY_ON,
            DEFAULT_VALUE_DELAY_ON,
            DEFAULT_VALUE_DELAY_ON));

    /**
     * Starts with mode code 12 at position 0, then uses the same output defaults as standard, then
     * 20, 20 and 220 at positions 5 to 7.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_THERMO = new ArrayList<>(Arrays.asList(
            MODE_TEMP_HUM_WARM,
            DEFAULT_VALUE_OUT_TYPE,
            DEFAULT_VALUE_DELAY_ON,
            DEFAULT_VALUE_DELAY_OFF,
            DEFAULT_VALUE_INIT_VALUE,

            DEFAULT_VALUE_TEMP_HUM_DEVIATION, // deviation plus
            DEFAULT_VALUE_TEMP_HUM_DEVIATION, // deviation minus
            DEFAULT_VALUE_TEMP_HUM_COMFORT));

    // masks of auto/manual handling
    private static final int MASK_MODE_AUTO = 0x7FFF;
    /**
     * Used as an AND mask for auto and an OR mask for manual, they change only bit 15. For
     * example, 0x80DC & 0x7FFF gives 0x00DC, and 0x00DC | 0x8000 gives 0x80DC again.
     */
    private static final int MASK_MODE_MANUAL = 0x8000;

    //
    // singleton
    //
    public static synchronized RelaySonoffTouchHelper getInstance()
    {
        // Lazy creation under the class lock stops two concurrent first callers from each building
        // an instance.
        if (instance==null)
            instance = new RelaySonoffTouchHelper();

        return instance;
    }
    /**
     * The single shared instance, set by the first getInstance call.
     */
    private static RelaySonoffTouchHelper instance;
    private RelaySonoffTouchHelper()
    {

    }

    /**
     * Returns the port helper built at construction, not a new one per call.
     */
    @Override
    public PortHelper getPortHelper()
    {
        return mPortHelper;
    }
    /**
     * Built during field initialization from getPorts(), which yields an empty list, so this
     * helper describes no ports. The other constructor arguments are fixed.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(),
            Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
            0, 0, 0, 0);

    /**
     * Returns a new empty list on each call, so a caller that modifies it affects nothing else.
     */
    @Override
    public ArrayList<ControllerPort> getPorts()
    {
        return new ArrayList<>();
    }

    /**
     * The statistics helper is bound to parameter number 8, a number that is private to this
     * class.
     */
    public StatisticHelper getStatisticHelper()
    {
        return mStatisticHelper;
    }
    /**
     * Created once per instance, together with the port helper.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    /**
     * Static check on the mode bits. Besides the four thermo codes it also accepts 10 and 11,
     * which the instance switches treat as unknown, except updateChannelsNamesByParams.
     */
    public static boolean isInRegulatorMode(int modeByte)
    {
        int mode = ControllersParametersHelper.getModeBits(modeByte);
        switch (mode)
        {
            case 10:
            case 11:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return true;

            default:
                return false;
        }
    }


    public static boolean canUseDecimalTimeout(int byteOfMode)
    {
        // Builds a version string from the mode value and compares it with the fixed minimum
        // through FirmwareHelper. The result depends only on that comparison.
        String curFirmwareVersion = FirmwareHelper.getFirmwareVersionAsString(byteOfMode);
        String minFirmwareVersion = "0.7.2.59";

        return FirmwareHelper.isFirstVersionNewerThanSecond(curFirmwareVersion, minFirmwareVersion);
    }

    /**
     * Maps mode bits to a visual type number: 20 for standard, 6 for the four thermo codes, and 0
     * for anything else, including 10 and 11.
     */
    public int getVisualTypeByMode(int byteOfMode)
    {
        byte modeByte = ControllersParametersHelper.getModeBits(byteOfMode);

        switch (modeByte)
        {
            case MODE_STANDARD:
                return 20;

            case RelaySonoffTouchHelper.MODE_TEMP_HUM_COLD:
            case RelaySonoffTouchHelper.MODE_TEMP_HUM_WARM:
            case RelaySonoffTouchHelper.MODE_TEMP_HUM_WET:
            case RelaySonoffTouchHelper.MODE_TEMP_HUM_DRY:
                return 6;

            default:
                return 0;
        }
    }

    /**
     * True when HexHelper.getBit reports the value BIT_VALUE_OF_AUTO_HANDLING_TRUE, which is 0, at
     * the auto handling bit position.
     */
    public static boolean isAutoHandlingFlag(byte byteOfFlags)
    {
        return HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, byteOfFlags)==BIT_VALUE_OF_AUTO_HANDLING_TRUE;
    }

    //
    // for need set bullets
    //
    public boolean needSetCommandsTitles(Controller controller)
    {
        // Command titles are needed only in standard mode. Thermo and unknown modes answer false.
        return isModeStandard(controller);
    }
    private boolean isModeStandard(Controller controller)
    {
        byte modeByte = getModeCode(controller);
        return modeByte==MODE_STANDARD;
    }
    /**
     * Reads parameter 0 from the controller. If it is missing, the mode counts as standard rather
     * than unknown.
     */
    public byte getModeCode(Controller controller)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());
        int intModeByte = param!=null ? param.getValue() : MODE_STANDARD;
        return getModeCode(intModeByte);
    }
    /**
     * Most mode switches in this class go through this overload, which keeps only the mode bits of
     * the raw value.
     */
    public byte getModeCode(int controllerMode)
    {
        return ControllersParametersHelper.getModeBits(controllerMode);
    }
    /**
     * Builds one title per command of the channel, taken from ChannelCommandsManager. OutStop and
     * DiscreteInverse always get their type names, and the other types take an alias from
     * commandsAliases.
     */
    public Map<String, String> getCommandTitles(String channelKey, String commandKey, ArrayList<String> commandsAliases, int byteOfMode)
    {
        Map<String, String> commandTitles = new HashMap<>();

        {

            ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();

            for (ChannelCommand_v2 command : commandsManager.getCommandsOfChannel(channelKey, commandKey))
            {
                ChannelCommandType commandType = command.getType();


                // Example: with aliases [A, B], OutOff and InInactive get B and OutOn gets A. With
                // only [A], OutOff and InInactive are left out and the other types get A. With no
                // aliases, get(0) throws for any type other than OutStop, DiscreteInverse, OutOff
                // and InInactive.
                if (commandType==ChannelCommandType.OutStop)
                    commandTitles.put(command.getKey(), ChannelCommandType.OutStop.getName());
                else if (commandType==ChannelCommandType.DiscreteInverse)
                    commandTitles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
                else if (commandsAliases.size()>=2 || (commandType!=ChannelCommandType.OutOff && commandType!=ChannelCommandType.InInactive))
                    commandTitles.put(command.getKey(), commandsAliases.get(commandsAliases.size()>1 && (commandType==ChannelCommandType.OutOff || commandType==ChannelCommandType.InInactive) ? 1 : 0));
                // если она есть в списке, то покажем ее ТОЛЬКО если она не ВЫКЛ или Сенсор не активен


            }
        }



        return commandTitles;
    }


    //
    // mode
    //
    private int getModeNumberFromModeByte_Thermo(int byteOfMode)
    {
        // The mode number is found by matching against the sensor type bytes from getSensors, in
        // SENSOR_TYPES order.
        int modeNumber = ModeSensorHelper.getModeNumberFromModeParamValue(byteOfMode, getSensors());
        return modeNumber;
    }


    /**
     * Copies the type bytes into a new list, so callers never hold the static table's value view.
     */
    private ArrayList<Byte> getSensors()
    {
        return new ArrayList<> (SENSOR_TYPES.values());
    }


    /**
     * Sets the output channel's impulse flag from parameter 1. Nothing changes when the parameter
     * or the output channel is missing.
     */
    public void updateChannelsTypeByParameters(Controller controller)
    {
        ControllersParameter impulseParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_TYPE, controller.getParameters());
        if (impulseParam==null)
            return;
        // Parameter 1 holds the output type value that ChannelsHelper judges as impulse or not.
        boolean isImpulseChannel = ChannelsHelper.isImpulseByType(impulseParam.getValue());
        Channel channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);
        if (channel!=null)
        {
            ChannelsHelper.setChannelImpulse(channel, isImpulseChannel);
        }
    }

    //
    // commands
    //
    public LinkedHashSet<String> getCommandsKeysOfChannels()
    {
        // The union of the command keys any channel may offer across all modes, in display order:
        // output on, off and stop, input value, then inverse.
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        commands.add(ChannelCommandType.OutOn.toString());
        commands.add(ChannelCommandType.OutOff.toString());
        commands.add(ChannelCommandType.OutStop.toString());

        commands.add(ChannelCommandType.InValue.toString());

        commands.add(ChannelCommandType.DiscreteInverse.toString());

        return commands;
    }






    /**
     * The off-type command comes from channelMode: static gives OutOff, and any other byte
     * gives OutStop. getCommandsKeysOfChannel decides from the channel type instead. The input
     * channel returns InValue before the mode is checked, and a null channel gives an empty set.
     */
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode)
    {
        if (selectedChannel==null)
            return new LinkedHashSet<>();

        if (selectedChannel.getNumber()==CH_NUMB_IN)
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));

        // Modes 10 and 11 and any other unknown code fall to the default case and offer no
        // commands.
        switch (getModeCode(controllerMode))
        {
            case MODE_STANDARD:
                return getCommandsKeysOfChannelByChannelMode_Standard(selectedChannel, channelMode);


            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getCommandsKeysOfChannelByChannelMode_Thermo(selectedChannel);


            default:
                return new LinkedHashSet<>();
        }
    }

    /**
     * A thermo output offers on, off and inverse, never stop, because getChannelMode_Thermo always
     * reports the static mode.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode_Thermo (Channel channel)
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();


        // The channel type, not the channel number, decides between input and output here.
        if (ChannelsHelper.isInChannelByType(channel.getChannelType()))
            commands.add(ChannelCommandType.InValue.toString());
        else
        {

            commands.add(ChannelCommandType.OutOn.toString());
            commands.add(ChannelCommandType.OutOff.toString());

            commands.add(ChannelCommandType.DiscreteInverse.toString());

        }

        return commands;
    }

    /**
     * The channel type decides input versus output. For an output, only the mode byte decides
     * whether off or stop is offered.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode_Standard(Channel channel, byte modeChannelByte)
    {
        // The public caller has already returned for null. This check keeps the helper safe to
        // call on its own.
        if (channel==null)
            return new LinkedHashSet<>();
        LinkedHashSet<String> commands = new LinkedHashSet<>();


        if (ChannelsHelper.isInChannelByType(channel.getChannelType()))
        {
            commands.add(ChannelCommandType.InValue.toString());
        }
        else
        {
            commands.add(ChannelCommandType.OutOn.toString());

            if (modeChannelByte==MODE_CH_OUT_STATIC)
                commands.add(ChannelCommandType.OutOff.toString());
            else
                commands.add(ChannelCommandType.OutStop.toString());

            commands.add(ChannelCommandType.DiscreteInverse.toString());

        }


        return commands;
    }


    /**
     * Uses the same dispatch as the channel-mode variant, but off versus stop comes from the
     * channel type. The input channel check runs first, so the input answers InValue even in an
     * unknown mode.
     */
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode)
    {
        if (channel==null)
            return new LinkedHashSet<>();


        if (channel.getNumber()==CH_NUMB_IN)
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));


        switch (getModeCode(controllerMode))
        {
            case MODE_STANDARD:
                return getCommandsKeysOfChannel_Standard(channel);


            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getCommandsKeysOfChannel_Thermo(channel);


            default:
                return new LinkedHashSet<>();
        }
    }



    private LinkedHashSet<String> getCommandsKeysOfChannel_Standard(Channel channel)
    {
        if (channel==null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> commands = new LinkedHashSet<>();


        if (ChannelsHelper.isInChannelByType(channel.getChannelType()))
        {
            commands.add(ChannelCommandType.InValue.toString());
        }
        else
        {
            commands.add(ChannelCommandType.OutOn.toString());

            // Example: an impulse-type output gives [OutOn, OutStop, DiscreteInverse], and a
            // static one gives [OutOn, OutOff, DiscreteInverse].
            if (ChannelsHelper.isImpulseByType(channel.getChannelType()))
                commands.add(ChannelCommandType.OutStop.toString());
            else
                commands.add(ChannelCommandType.OutOff.toString());

            commands.add(ChannelCommandType.DiscreteInverse.toString());

        }


        return commands;
    }

    /**
     * There is no null check here, because getCommandsKeysOfChannel has already returned an empty
     * set for a null channel.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannel_Thermo(Channel channel)
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();


        if (ChannelsHelper.isInChannelByType(channel.getChannelType()))
            commands.add(ChannelCommandType.InValue.toString());
        else
        {

            commands.add(ChannelCommandType.OutOn.toString());
            commands.add(ChannelCommandType.OutOff.toString());

            commands.add(ChannelCommandType.DiscreteInverse.toString());

        }

        return commands;
    }


    /**
     * OutSetValue is the only parameter command in any mode. The set is a HashSet, so it has no
     * display order.
     */
    public Set<String> getCommandsKeysOfParameters()
    {
        Set<String> commands = new HashSet<>();


        commands.add(ChannelCommandType.OutSetValue.toString());


        return commands;
    }


    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode)
    {
        return getCommandsKeysOfParameter(param, controllerMode);
    }
    /**
     * Parameters carry commands only in thermo modes, and of those only the comfort level gets
     * OutSetValue. A null parameter gives an empty set.
     */
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode)
    {
        if (param==null)
            return new LinkedHashSet<>();

        switch (getModeCode(controllerMode))
        {
            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getCommandsKeysOfParameter_Thermo(param);


            default:
                return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<String> getCommandsKeysOfParameter_Thermo(ControllersParameter param)
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (param.getNumber()==PARAM_NUMB_LEVEL_COMFORT)
            commands.add(ChannelCommandType.OutSetValue.toString());

        return commands;
    }



    //
    // commands for controller
    //
    public LinkedHashSet<String> getCommandsKeysOfController()
    {
        // The controller itself offers no commands in any mode.
        return new LinkedHashSet<>();
    }

    //
    // parameters
    //
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels)
    {
        // Only the output channel is a control channel, whatever channels contains.
        Set<Integer> channelsNumbs = new LinkedHashSet<>();

        channelsNumbs.add(CH_NUMB_OUT);

        return channelsNumbs;
    }
    /**
     * Thermo modes expose the comfort level as their only control parameter. Standard and unknown
     * modes expose none.
     */
    public Set<Integer> getControlParametersNumbers(int controllerMode)
    {
        switch (getModeCode(controllerMode))
        {

            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getControlParametersNumbersOfThermo();


            default:
                return new LinkedHashSet<>();

        }
    }

    private Set<Integer> getControlParametersNumbersOfThermo()
    {
        Set<Integer> paramsNumbers = new HashSet<>();

        paramsNumbers.add(PARAM_NUMB_LEVEL_COMFORT);


        return paramsNumbers;
    }

    /**
     * Mask number 0 exists only in thermo modes. The six mask methods near the end of the class
     * check this set first and give their empty, false or MIN_VALUE answer when the number is
     * absent, so non-thermo modes stop at that check.
     */
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode)
    {
        switch (getModeCode(controllerMode))
        {
            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return Collections.singleton(0);

            default:
                return new HashSet<>();
        }
    }

    //
    // commands for controller
    //
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey)
    {
        return new LinkedHashSet<>();
    }
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int byteOfMode)
    {
        return new LinkedHashSet<>();
    }
    /**
     * Requires a non-null channel, because its number is read before any check. The input channel
     * answers InValue in every mode.
     */
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params)
    {
        if (channel.getNumber()==CH_NUMB_IN)
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));


        switch (getModeCode(controllerMode))
        {
            case MODE_STANDARD:
                return getCommandsKeysOfControllerChannelByControllerTypeAndMode_Standard(channel);


            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getCommandsKeysOfControllerChannelByControllerTypeAndMode_Thermo(channel);


            default:
                return new LinkedHashSet<>();
        }
    }


    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode_Standard(Channel channel)
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        commands.add(ChannelCommandType.OutOn.toString());

        // Reads the channel's impulse flag rather than its type, unlike
        // getCommandsKeysOfChannel_Standard.
        if (channel.getIsImpulse())
            commands.add(ChannelCommandType.OutStop.toString());
        else
            commands.add(ChannelCommandType.OutOff.toString());

        commands.add(ChannelCommandType.DiscreteInverse.toString());


        return commands;
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode_Thermo(Channel channel)
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        // In thermo modes the output gets on, off and inverse and the three sensors get InValue.
        // The virtual channel and any other number get an empty set.
        if (channel.getNumber()==CH_NUMB_OUT)
        {
            commands.add(ChannelCommandType.OutOn.toString());
            commands.add(ChannelCommandType.OutOff.toString());

            commands.add(ChannelCommandType.DiscreteInverse.toString());
        }
        else if (channel.getNumber()==CH_NUMB_SENSOR1 || channel.getNumber()==CH_NUMB_SENSOR2 || channel.getNumber()==CH_NUMB_SENSOR3)
        {
            commands.add(ChannelCommandType.InValue.toString());
        }

        return commands;
    }



    /**
     * Only the comfort parameter in thermo modes gets a command, OutSetValue. Standard and unknown
     * modes give an empty set.
     */
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam)
    {
        switch (getModeCode(controllerMode))
        {
            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getCommandsKeysOfControllerParamByControllerTypeAndMode_Thermo(controllerParam);


            default:
                return new LinkedHashSet<>();
        }
    }


    private LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode_Thermo(ControllersParameter param)
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (param.getNumber()==PARAM_NUMB_LEVEL_COMFORT)
            commands.add(ChannelCommandType.OutSetValue.toString());


        return commands;
    }


    public String getCommandsTitleOfControllerParam(int byteOfMode, ControllersParameter param, String commandKey)
    {
        switch (getModeCode(byteOfMode))
        {
            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getCommandsTitleOfControllerParam_Thermo(param, commandKey);


            default:
                return "";
        }
    }


    private String getCommandsTitleOfControllerParam_Thermo(ControllersParameter param, String commandKey)
    {
        // The title is the OutSetValue display name only when the parameter is the comfort level
        // and the key is OutSetValue. Anything else, including standard mode, gives an empty
        // string.
        if  (param.getNumber()==RelaySonoffTouchHelper.PARAM_NUMB_LEVEL_COMFORT && commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return ChannelCommandType.OutSetValue.getName();
        else
            return "";
    }





    // для статистики
    public String getModeTitleForStatistics(int controllerMode)
    {
        // Standard mode uses a string resource and thermo modes derive a title from the sensor
        // type. Other codes give an empty string.
        switch (getModeCode(controllerMode))
        {
            case MODE_STANDARD:
                return getModeTitleForStatistics_Standard();


            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getModeTitleForStatistics_Thermo(controllerMode);



            default:
                return "";
        }
    }


    private String getModeTitleForStatistics_Standard()
    {
        return AppCore.getContext().getString(R.string.mode_switch);
    }

    private String getModeTitleForStatistics_Thermo(int byteOfMode)
    {
        ArrayList<String> modeTitles = ModeSensorHelper.getTitlesOfModesBySensorsTypes(SENSOR_TYPES.values());

        int modeNumber = getModeNumberFromModeByte_Thermo(byteOfMode);
        // The bounds check turns an unmatched mode number into an empty title instead of an index
        // error. For example, with four titles, number 3 picks the last one and 4 gives "".
        String modeTitle = modeNumber>=0 && modeNumber < modeTitles.size()
                ? modeTitles.get(modeNumber)
                : "";

        return modeTitle;
    }




    //
    // for scenarios
    //
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params)
    {
        // Scenario clauses may use output and input in standard mode. Thermo modes add sensor 1
        // always, and sensors 2 and 3 only when the sensor type in params provides them.
        switch (getModeCode(controllerMode))
        {
            case MODE_STANDARD:
                return getAllChannelsNumbersByControllerModeForScenarioClause_Standard();


            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getAllChannelsNumbersByControllerModeForScenarioClause_Thermo(params);


            default:
                return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause_Standard()
    {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        numbers.add(CH_NUMB_OUT);
        numbers.add(CH_NUMB_IN);

        return numbers;
    }


    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause_Thermo(Collection<ControllersParameter> parameters)
    {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        numbers.add(CH_NUMB_OUT);
        numbers.add(CH_NUMB_IN);

        numbers.add(CH_NUMB_SENSOR1);
        if (ModeSensorHelper.isSecondChannelBySensorType(parameters))
            numbers.add(CH_NUMB_SENSOR2);

        if (ModeSensorHelper.isThirdChannelBySensorType(parameters))
            numbers.add(CH_NUMB_SENSOR3);

        return numbers;
    }



    /**
     * The output channel is the only out channel, whatever the mode or arguments.
     */
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode,  Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> out = new LinkedHashSet<>();

        out.add(CH_NUMB_OUT);

        return out;
    }

    /**
     * Users may type values only for InValue commands on channels and for OutSetValue commands on
     * parameters. Controller-level commands never take a user value.
     */
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey)
    {
        return commandKey.equals(ChannelCommandType.InValue.toString()) ? true : false;
    }
    public boolean canUserSetValueOfThisCommandForController(String commandKey)
    {
        return false;
    }
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey)
    {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString()) ? true : false;
    }

    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue)
    {
        return new HashMap<>();
    }

    /**
     * Only thermo modes derive a parameter value from a controller command. Every other mode gives
     * VALUE_UNDEFINED.
     */
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue)
    {
        switch (getModeCode(controllerMode))
        {
            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getParamValueOfController_Thermo(paramNumber, commandKey, controlChanelValue);


            default:
                return ControllersParametersHelper.VALUE_UNDEFINED;
        }
    }

    private int getParamValueOfController_Thermo(int paramNumber, String controllerCommandKey, int controllerCommandValue)
    {
        if  (paramNumber==RelaySonoffTouchHelper.PARAM_NUMB_LEVEL_COMFORT)
        {
            // Scales the command value by ten, so 22 becomes 220, the same scale as
            // DEFAULT_VALUE_TEMP_HUM_COMFORT. getParamValueByCommandKey passes the value through
            // unscaled instead.
            if (controllerCommandKey.equals(ChannelCommandType.OutSetValue.toString()))
                return controllerCommandValue*10;
            else
                return ControllersParametersHelper.VALUE_UNDEFINED;
        }
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * No controller-level states exist in any mode.
     */
    public LinkedHashSet<String> getStatesOfAllModes()
    {
        return new LinkedHashSet<>();
    }

    public LinkedHashSet<String> getStatesByMode(int controllerMode)
    {
        LinkedHashSet<String> states = new LinkedHashSet<>();

        return states;
    }

    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }
    /**
     * State keys per channel: the output gets on and off in both known modes. The input gets
     * InValue only in standard mode, and the sensors only in thermo modes.
     */
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        switch (getModeCode(controllerMode))
        {
            case MODE_STANDARD:
                return getStatesKeysOfChannelByControllerMode_Standard(channelNumber);


            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getStatesKeysOfChannelByControllerMode_Thermo(channelNumber);


            default:
                return new LinkedHashSet<>();
        }
    }
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerMode_Standard(int channelNumb)
    {
        LinkedHashSet<String> states = new LinkedHashSet<>();

        if (channelNumb==CH_NUMB_OUT)
        {
            states.add(ChannelState.OutOn.getKey());
            states.add(ChannelState.OutOff.getKey());
        }
        else if (channelNumb==CH_NUMB_IN)
        {
            states.add(ChannelState.InValue.getKey());
        }

        return states;
    }

    /**
     * Unlike the command methods, this gives the input channel no state in thermo modes.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerMode_Thermo(int channelNumb)
    {
        LinkedHashSet<String> states = new LinkedHashSet<>();

        if (channelNumb==CH_NUMB_OUT)
        {
            states.add(ChannelState.OutOn.getKey());
            states.add(ChannelState.OutOff.getKey());
        }
        else if (channelNumb==CH_NUMB_SENSOR1 || channelNumb==CH_NUMB_SENSOR2 || channelNumb==CH_NUMB_SENSOR3)
        {
            states.add(ChannelState.InValue.getKey());
        }

        return states;
    }

    /**
     * No controller command is derived from channel values. The empty key means none.
     */
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return "";
    }






    // params
    public Set<Byte> getModes()
    {
        // An unordered set of the five selectable mode codes. Codes 10 and 11 are not offered,
        // even though isInRegulatorMode accepts them.
        Set<Byte> modes = new HashSet<>();

        modes.add((byte) MODE_STANDARD);
        modes.add((byte) MODE_TEMP_HUM_WARM);
        modes.add((byte) MODE_TEMP_HUM_COLD);
        modes.add((byte) MODE_TEMP_HUM_WET);
        modes.add((byte) MODE_TEMP_HUM_DRY);

        return modes;
    }




    /**
     * Standard mode offers static and impulse for the output, and value or two linked modes for
     * the input. Thermo modes offer only static for the output and only value for the sensors, and
     * the input channel gets none.
     */
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber)
    {
        switch (getModeCode(controllerMode))
        {
            case MODE_STANDARD:
                return getAllChannelModes_Standard(channelNumber);


            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getAllChannelModes_Thermo(channelNumber);


            default:
                return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<Byte> getAllChannelModes_Standard(int channelNumber)
    {
        // Sensor and virtual channel numbers fall through to an empty set in standard mode.
        if (isOutChannel(channelNumber))
            return getOutChannelsModes();
        else if (isInChannel_Standard(channelNumber))
            return getInChannelsModes();
        else
            return new LinkedHashSet<>();
    }

    private LinkedHashSet<Byte> getAllChannelModes_Thermo(int channelNumber)
    {
        if (isOutChannel(channelNumber))
            return getOutChannelsModes_StaticOnly();
        else if (isInChannel_Thermo(channelNumber))
            return getInChannelsModes_ValueOnly();
        else
            return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getOutChannelsModes()
    {
        LinkedHashSet<Byte> modesChannels = new LinkedHashSet<>();
        modesChannels.add(MODE_CH_OUT_STATIC);
        modesChannels.add(MODE_CH_OUT_IMPULSE);
        return modesChannels;
    }

    public static LinkedHashSet<Byte> getInChannelsModes()
    {
        LinkedHashSet<Byte> modesChannels = new LinkedHashSet<>();
        modesChannels.add(MODE_CH_IN_VALUE);
        modesChannels.add(MODE_CH_IN_LINKED_TO_OUT1);
        modesChannels.add(MODE_CH_IN_LINKED_TO_OUT2);
        return modesChannels;
    }

    private LinkedHashSet<Byte> getOutChannelsModes_StaticOnly()
    {
        LinkedHashSet<Byte> modesChannels = new LinkedHashSet<>();
        modesChannels.add(MODE_CH_OUT_STATIC);
        return modesChannels;
    }

    private static LinkedHashSet<Byte> getInChannelsModes_ValueOnly()
    {
        LinkedHashSet<Byte> modesChannels = new LinkedHashSet<>();
        modesChannels.add(MODE_CH_IN_VALUE);
        return modesChannels;
    }



    public byte getChannelMode(NetworkDevice controller, Channel channel)
    {
        // Reads the mode from parameter 0 and defaults to standard. Unknown mode codes answer -1.
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());
        int currentIntModeValue = modeParam!=null ? modeParam.getValue() : MODE_STANDARD;


        switch (getModeCode(currentIntModeValue))
        {
            case MODE_STANDARD:
                return getChannelMode_Standard(channel);


            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getChannelMode_Thermo(channel);


            default:
                return -1;
        }
    }

    private byte getChannelMode_Standard(Channel channel)
    {
        byte modeByte;

        // Every non-input channel, sensors included, is treated as an output and judged by its
        // impulse flag.
        if (isInChannel_Standard(channel.getNumber()))
            modeByte = getModeOfInChannel();
        else
            modeByte = getModeOfOutChannel(channel);

        return modeByte;
    }
    private byte getChannelMode_Thermo(Channel channel)
    {
        byte modeByte;

        // Both branches yield 0, because MODE_CH_IN_VALUE and MODE_CH_OUT_STATIC share that value.
        // The input channel takes the output branch here.
        if (isInChannel_Thermo(channel.getNumber()))
            modeByte = getModeOfInChannel_ValueOnly();
        else
            modeByte = getModeOfOutChannel_DiscreteOnly();

        return modeByte;
    }

    private static byte getModeOfInChannel()
    {
        return MODE_CH_IN_VALUE;
    }

    private byte getModeOfInChannel_ValueOnly()
    {
        return MODE_CH_IN_VALUE;
    }

    private byte getModeOfOutChannel_DiscreteOnly()
    {
        return MODE_CH_OUT_STATIC;
    }

    private static byte getModeOfOutChannel(Channel channel)
    {
        // An impulse channel gives 1 and any other gives 0. A null channel throws.
        return channel.getIsImpulse() ? RelaySonoffTouchHelper.MODE_CH_OUT_IMPULSE : RelaySonoffTouchHelper.MODE_CH_OUT_STATIC;
    }


    ////////////////////////// PARAMS




    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber)
    {
        // Only the comfort parameter in thermo modes has a mode, the single value mode. Everything
        // else gets an empty set.
        switch (getModeCode(controllerMode))
        {
            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getAllParamModes_Thermo(paramNumber);



            default:
                return new LinkedHashSet<>();
        }

    }
    private LinkedHashSet<Byte> getAllParamModes_Thermo(int paramNumber)
    {
        return paramNumber==PARAM_NUMB_LEVEL_COMFORT ? getModesOfParamComfort() : new LinkedHashSet<>();
    }
    private LinkedHashSet<Byte> getModesOfParamComfort()
    {
        LinkedHashSet<Byte> modesParams = new LinkedHashSet<>();
        modesParams.add(MODE_PARAM_VALUE);
        return modesParams;
    }

    public byte getParamMode(NetworkDevice controller, ControllersParameter param)
    {
        // Mirrors getChannelMode for parameters. The mode comes from parameter 0 with standard as
        // the default; comfort in thermo modes gives 0 and everything else gives -1.
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());
        int currentIntModeValue = modeParam!=null ? modeParam.getValue() : MODE_STANDARD;


        switch (getModeCode(currentIntModeValue))
        {
            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getParamMode_Thermo(param);

            default:
                return -1;
        }
    }

    private byte getParamMode_Thermo(ControllersParameter param)
    {
        return param.getNumber()==PARAM_NUMB_LEVEL_COMFORT ? MODE_PARAM_VALUE : (byte) -1;
    }




    /**
     * Both public variants have the same body and give the same results. The standard and thermo
     * helpers they call also match each other.
     */
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        switch (getModeCode(controllerMode))
        {
            case MODE_STANDARD:
                return getChannelValueByCommandKeyAndControllerValue_Standard(commandKey, channelValue);


            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getChannelValueByCommandKeyAndControllerValue_Thermo(commandKey,channelValue);


            default:
                return -1;
        }
    }
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        switch (getModeCode(controllerMode))
        {
            case MODE_STANDARD:
                return getChannelValueByCommandKeyAndControllerValue_Standard(commandKey, channelValue);


            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getChannelValueByCommandKeyAndControllerValue_Thermo(commandKey,channelValue);


            default:
                return -1;
        }
    }

    private int getChannelValueByCommandKeyAndControllerValue_Standard(String commandKey, int value)
    {
        // OutSetValue passes the value through, on maps to 1, off and stop map to 0, and any other
        // key gives Integer.MIN_VALUE. For example, OutOn with 57 gives 1.
        if  (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return value;
        if (commandKey.equals(ChannelCommandType.OutOn.toString()))
            return 1;
        else if (commandKey.equals(ChannelCommandType.OutOff.toString()))
            return 0;
        else if (commandKey.equals(ChannelCommandType.OutStop.toString()))
            return 0;

        else
            return  Integer.MIN_VALUE;
    }

    private int getChannelValueByCommandKeyAndControllerValue_Thermo(String commandKey, int value)
    {
        if  (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return value;
        if (commandKey.equals(ChannelCommandType.OutOn.toString()))
            return 1;
        else if (commandKey.equals(ChannelCommandType.OutOff.toString()))
            return 0;
        else if (commandKey.equals(ChannelCommandType.OutStop.toString()))
            return 0;

        else
            return  Integer.MIN_VALUE;
    }

    /**
     * Only thermo modes give a value, and only for the comfort level. The command key is not
     * consulted, so any key yields the raw value; all other cases give Integer.MIN_VALUE.
     */
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue)
    {
        switch (getModeCode(controllerMode))
        {
            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getParamValueByCommandKey_Thermo(paramNumber, controlChannelValue);



            default:
                return Integer.MIN_VALUE;
        }
    }

    private int getParamValueByCommandKey_Thermo(int number, int value)
    {
        if (number==PARAM_NUMB_LEVEL_COMFORT)
            return value;
        else
            return Integer.MIN_VALUE;
    }




    /**
     * paramNumber is not read. Auto and manual map to the AND and OR masks.
     */
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue)
    {
        // Only thermo modes produce a mask, and it depends on the command key alone. Any other
        // mode gives Integer.MIN_VALUE.
        switch (getModeCode(controllerMode))
        {
            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getParamMaskAndValueByCommandKey_WithModeAutoManual(commandKey);


            default:
                return Integer.MIN_VALUE;
        }
    }


    /**
     * Keys other than the two mask commands give Integer.MIN_VALUE, the same marker a non-thermo
     * mode returns.
     */
    private int getParamMaskAndValueByCommandKey_WithModeAutoManual(String commandKey)
    {
        if (commandKey.equals(ChannelCommandType.SetParamAuto.toString()))
            return MASK_MODE_AUTO;
        else if (commandKey.equals(ChannelCommandType.SetParamManual.toString()))
            return MASK_MODE_MANUAL;
        else
            return Integer.MIN_VALUE;
    }





    /**
     * True for the sensor and virtual channel numbers and for any number other than output and
     * input, in every mode.
     */
    public boolean isSmoothChangingValueOfChannel(int currentModeValue, int number)
    {
        return number != CH_NUMB_OUT && number != CH_NUMB_IN;
    }



    /**
     * The input channel always maps to InValue, whatever the value. For the output channel, 0 maps
     * to OutStop on an impulse channel and to OutOff on a static one, and any other value maps to
     * OutOn. If the output channel is missing from channels, the result is OutOff
     * even for a non-zero value. Sensor channels map to InValue only in the four thermo modes and
     * to "" in standard mode. Every other channel number gives "".
     */
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels)
    {
        // Starts empty, so unmatched channel numbers and unknown modes return an empty key.
        String commandKey = "";

        if (channelNumber == CH_NUMB_IN)
        {
            commandKey = ChannelCommandType.InValue.toString();
        }
        else if (isOutChannel(channelNumber))
        {
            Channel outChannel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (outChannel!=null)
            {
                ChannelCommandType outChannelCommand = channelValue == 0 ? ((outChannel.getIsImpulse() ? ChannelCommandType.OutStop : ChannelCommandType.OutOff)) : ChannelCommandType.OutOn;
                commandKey = outChannelCommand.toString();
            }
            else
            {
                commandKey = ChannelCommandType.OutOff.toString();
            }
        }
        else if (isInChannel_Standard(channelNumber) || isInChannel_Thermo(channelNumber))
        {
            // The first branch catches the input channel, so only sensor numbers 2 to 4 reach this
            // switch.
            switch (getModeCode(controllerMode))
            {
                case MODE_STANDARD:
                    // nothing
                    break;



                case MODE_TEMP_HUM_COLD:
                case MODE_TEMP_HUM_WARM:
                case MODE_TEMP_HUM_WET:
                case MODE_TEMP_HUM_DRY:

                    if (channelNumber == CH_NUMB_SENSOR1 || channelNumber == CH_NUMB_SENSOR2 || channelNumber == CH_NUMB_SENSOR3)
                        commandKey = ChannelCommandType.InValue.toString();
                    break;

            }

        }


        return commandKey;
    }





    /**
     * Only the comfort parameter in thermo modes has a command key. The value itself is not
     * examined.
     */
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue)
    {
        String commandKey = "";

        switch (getModeCode(controllerMode))
        {


            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                if  (paramNumber==RelaySonoffTouchHelper.PARAM_NUMB_LEVEL_COMFORT)
                    commandKey = ChannelCommandType.OutSetValue.toString();
                break;

        }


        return commandKey;
    }

    /**
     * Marks output, input and the three sensors as signed in every mode. The virtual channel has
     * no entry.
     */
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode)
    {
        Map<Integer, Boolean> out = new HashMap<>();

        out.put(CH_NUMB_OUT, true);
        out.put(CH_NUMB_IN, true);

        out.put(CH_NUMB_SENSOR1, true);
        out.put(CH_NUMB_SENSOR2, true);
        out.put(CH_NUMB_SENSOR3, true);


        return out;
    }
    public boolean isParamSigned(int controllerMode, int paramNumber)
    {
        // Applies getModeBits directly, which matches getModeCode. Only the comfort parameter is
        // signed, and only in thermo modes.
        switch (ControllersParametersHelper.getModeBits(controllerMode))
        {
            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return paramNumber==PARAM_NUMB_LEVEL_COMFORT;


            default:
                return false;
        }
    }




    /**
     * True for parameters 1, 2 and 4 only. Delay off (3) and the thermo parameters are not
     * included.
     */
    public static boolean isDefaultParamForModeRegulator(int paramNumber)
    {
        return paramNumber==PARAM_NUMB_OUT_TYPE || paramNumber==PARAM_NUMB_OUT_DELAY_ON || paramNumber==PARAM_NUMB_OUT_INIT_VALUE;
    }





    /**
     * This helper keeps no channel group data, so the group methods that follow do nothing and
     * report no data and no change.
     */
    public boolean isChannelsGroupsData()
    {
        return false;
    }
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int virtualChannelSize, boolean isImpulseChannel)
    {
        return;
    }


    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups)
    {
        return false;
    }


    /**
     * No channel values are summed. MIN_VALUE and false mark that.
     */
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }
    public boolean needSumChannelValue(int byteOfMode, String commandKey, int channelNumber)
    {
        return false;
    }


    ///////////////////




    public int getNumberOfComplexVirtualChannel()
    {
        // Reports channel 5 as the complex virtual channel. The statistics, scenario and
        // signed-channel lists in this class leave it out.
        return CH_NUMB_VIRTUAL;
    }


    /**
     * Modes have no named states or keys, so the string lookups below give empty strings and the
     * significant-channel lookups give -1 or Integer.MIN_VALUE.
     */
    public boolean isControllerModeWithSeveralStates(int controllerMode)
    {
        return false;
    }



    public String getModeKey(int controllerMode)
    {
        return "";
    }
    public String getModeTitleByModeKey(String modeKey)
    {
        return "";
    }

    public String getStateKeyByControllerCommandKey(String controllerCommandKey)
    {
        return "";
    }
    public String getCommandKeyByControllerStateKey(String stateKey)
    {
        return "";
    }
    public String getCommandTitle(int controllerMode, String commandKey)
    {
        return "";
    }

    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return -1;
    }
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return Integer.MIN_VALUE;
    }

    //
    // for values
    //

    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }


    /**
     * No parameter selects a display mode, so callers get null.
     */
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params)
    {
        return null;
    }

    /**
     * Statistics values need no conversion, so the same object is returned.
     */
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data)
    {
        return data;
    }



    // speech

    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, params);
        // Unlike getModeCode(Controller), a missing mode parameter yields no tags instead of
        // falling back to standard.
        if (paramMode==null)
            return new ArrayList<>();


        switch (getModeCode(paramMode.getValue()))
        {
            case MODE_STANDARD:
                return getSpeechTagsForNewChannelsValues_Standard(channelsValues, params);


            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getSpeechTagsForNewChannelsValues_Thermo(channelsValues, params);


            default:
                return new ArrayList<>();
        }


    }


    private ArrayList<String> getSpeechTagsForNewChannelsValues_Standard(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        ArrayList<String> speechTags = new ArrayList<>();

        // Walks the map in insertion order, so tags follow the order the channels were added. For
        // example, {0: 1, 1: 0} gives the titles of -101 then -104, when both pseudo-parameters
        // exist in params.
        for (int chNumb : channelsValues.keySet())
        {
            // Channels other than output and input keep Integer.MIN_VALUE as the number to look
            // up.
            int paramNumb = Integer.MIN_VALUE;
            if (chNumb==CH_NUMB_OUT)
            {
                // A null value for this channel in the map throws on intValue().
                paramNumb = channelsValues.get(chNumb).intValue()==0 ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON;
            }
            else if (chNumb==CH_NUMB_IN)
            {
                paramNumb = channelsValues.get(chNumb).intValue()==0 ? PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF : PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON;
            }

            // A tag is added only when params holds a parameter with that number. Missing ones are
            // skipped without error.
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, params);
            if (param!=null)
                speechTags.add(param.getTitle());
        }


        return speechTags;
    }

    /**
     * Thermo modes speak only the output channel's change, which gives at most one tag.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValues_Thermo(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        ArrayList<String> speechTags = new ArrayList<>();


        String speechTagOut = getSpeechTagForNewValueOfOutChannel(channelsValues, params);
        if (speechTagOut!=null)
            speechTags.add(speechTagOut);


        return speechTags;
    }





    private String getSpeechTagForNewValueOfOutChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        // Returns the title of the first key whose lookup finds a parameter, or null when none
        // does. Null is what keeps the thermo list empty.
        for (int chNumb : channelsValues.keySet())
        {
            int paramNumb = Integer.MIN_VALUE;
            if (chNumb==CH_NUMB_OUT)
                paramNumb = channelsValues.get(chNumb).intValue()==0 ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON;

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, params);
            if (param!=null)
                return param.getTitle();
        }


        return null;
    }


    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString)
    {
        // Only the input channel is checked. Every other channel accepts any string.
        if (channelNumber!= CH_NUMB_IN)
            return true;

        // Goes through the same analog parsing as convertChannelValueFromUiToModel, so the mode
        // does not affect this check.
        int valueForDevice = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);

        // Accepts converted values from 0 to 9 inclusive, so 9 passes and 10 or -1 fails.
        return valueForDevice >= 0 && valueForDevice <= 9 ? true : false;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber)
    {
        // The raw value is first reduced by getModeByte, then getModeCode takes its mode bits.
        int mode = ControllersParametersHelper.getModeByte(controllerMode);
        switch (getModeCode(mode))
        {
            case MODE_STANDARD:
                return true;



            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:

                // In thermo modes only the output is two-valued, not the sensors or the input.
                // Standard and unknown modes treat every channel as two-valued.
                return channelNumber!=CH_NUMB_OUT ? false : true;


            default:
                return true;
        }
    }


    /**
     * Collects keys of output channels whose type is impulse. The trigger variant below takes the
     * non-impulse ones, so together they split the output channels with no overlap.
     */
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(   int controllerMode,
                                                                            Collection<Channel> channels,
                                                                            Collection<ControllersParameter> params,
                                                                            Controller controller
                                                                        )
    {
        LinkedHashSet<String> controllerChannelKeys = new LinkedHashSet<>();

        // The channel number decides output, but the channel type, not the impulse flag, decides
        // impulse.
        for (Channel channel : channels)
        {
            //
            // out ch
            //
            if (!isOutChannel(channel.getNumber())) continue;
            //
            // impulse
            //
            if (!ChannelsHelper.isImpulseByType(channel.getChannelType())) continue;
            //
            // Ok
            //
            controllerChannelKeys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }


        return controllerChannelKeys;
    }

    /**
     * Counterpart of the impulse variant: output channels whose type is not impulse.
     */
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(   int controllerMode,
                                                                            Collection<Channel> channels,
                                                                            Controller controller
    )
    {
        LinkedHashSet<String> controllerChannelKeys = new LinkedHashSet<>();

        for (Channel channel : channels)
        {
            //
            // out ch
            //
            if (!isOutChannel(channel.getNumber())) continue;
            //
            // trigger
            //
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) continue;
            //
            // Ok
            //
            controllerChannelKeys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }


        return controllerChannelKeys;
    }


    /**
     * The input is parsed as analog with factor 1.0 before the mode is looked at, so its
     * conversion is the same in every mode. Unknown modes give -1.
     */
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue)
    {
        // for analog channels
        if (channelNumber== CH_NUMB_IN)
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0F);

        switch (getModeCode(controllerMode))
        {
            case MODE_STANDARD:
                return convertChannelValueFromUiToModel_Standard(channelValue);



            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return convertChannelValueFromUiToModel_Thermo(controllerMode, channelNumber, channelValue);


            default:
                return -1;
        }
    }

    /**
     * Standard mode parses every non-input channel as a discrete value.
     */
    private int convertChannelValueFromUiToModel_Standard(String valueToUser)
    {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(valueToUser);
    }
    private int convertChannelValueFromUiToModel_Thermo(int currentModeValue, int channelNumber, String valueToUser)
    {
        // Input numbers never arrive from convertChannelValueFromUiToModel, its only caller here,
        // which handles them first. This branch serves the output.
        if (channelNumber==CH_NUMB_IN || channelNumber==CH_NUMB_OUT)
            return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(valueToUser);
        else if (channelNumber==CH_NUMB_SENSOR1 || channelNumber==CH_NUMB_SENSOR2 || channelNumber==CH_NUMB_SENSOR3)
        {
            // Sensor values go to ModeSensorHelper with the raw mode value and sensor index 1 to
            // 3, so the sensor type held in the mode value decides the format.
            return ModeSensorHelper.convertValueForModel(currentModeValue, getChannelIndexOfSensorByChannelNumber(channelNumber), valueToUser);
        }
        else
            return -1;
    }



    /**
     * Reverse of the UI-to-model conversion. Unknown modes give an empty string instead of -1.
     */
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue)
    {
        // for analog channels
        if (channelNumber==CH_NUMB_IN)
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);

        switch (getModeCode(controllerMode))
        {
            case MODE_STANDARD:
                return convertChannelValueFromModelToUi_Standard(channelValue);



            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return convertChannelValueFromModelToUi_Thermo(controllerMode, channelNumber, channelValue);


            default:
                return "";
        }
    }


    private String convertChannelValueFromModelToUi_Standard(int valueForDevice)
    {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(valueForDevice);
    }

    private String convertChannelValueFromModelToUi_Thermo(int currentModeValue, int channelNumber, int valueForDevice)
    {
        // The thermo statistics rows call this directly with the input channel, so there the input
        // shows as a discrete value, not the analog text that convertChannelValueFromModelToUi
        // produces.
        if (channelNumber==CH_NUMB_IN || channelNumber==CH_NUMB_OUT)
            return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(valueForDevice);
        else if (channelNumber==CH_NUMB_SENSOR1 || channelNumber==CH_NUMB_SENSOR2 || channelNumber==CH_NUMB_SENSOR3)
        {
            // The sensor index from 2 to 4 is 1 to 3. ModeSensorHelper combines it with the raw
            // mode value.
            byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
            // -10000 means the sensor is absent
            return valueForDevice == -10000 ? RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR : ModeSensorHelper.convertValueForUi(currentModeValue, sensorIndex, valueForDevice);
        }
        else
            return "";
    }


    /**
     * Standard mode and non-comfort thermo parameters use the plain parser with factor 1. The
     * comfort level uses the sensor-aware comfort conversion. Unknown modes give -1.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue)
    {

        switch (getModeCode(controllerMode))
        {
            case MODE_STANDARD:

                return convertParamValueFromUiToModel_Standard(paramValue);


            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return convertParamValueFromUiToModel_Thermo(controllerMode, paramNumber, paramValue);


            default:
                return -1;
        }
    }


    private int convertParamValueFromUiToModel_Standard(String valueToUser)
    {
        return ControllersParametersHelper.convertParamValueFromString(valueToUser, 1);
    }

    private int convertParamValueFromUiToModel_Thermo(int currentModeValue, int number, String valueToUser)
    {
        if  (number==RelaySonoffTouchHelper.PARAM_NUMB_LEVEL_COMFORT)
            return ModeSensorHelper.convertValueComfortForModel(currentModeValue, valueToUser);

        return ControllersParametersHelper.convertParamValueFromString(valueToUser, 1);
    }


    /**
     * Reverse of convertParamValueFromUiToModel. Unknown modes give an empty string.
     */
    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue)
    {

        switch (getModeCode(controllerMode))
        {
            case MODE_STANDARD:
                return convertParamValueFromModelToUi_Standard(paramValue);




            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return convertParamValueFromModelToUi_Thermo(controllerMode, paramNumber, paramValue);



            default:
                return "";
        }
    }



    private String convertParamValueFromModelToUi_Standard(int valueForDevice)
    {
        return ControllersParametersHelper.convertParamValueToString(valueForDevice, 1);
    }

    private String convertParamValueFromModelToUi_Thermo(int currentModeValue, int number, int valueForDevice)
    {


        if  (number==RelaySonoffTouchHelper.PARAM_NUMB_LEVEL_COMFORT)
            return ModeSensorHelper.convertValueComfortForUi(currentModeValue, valueForDevice);

        return ControllersParametersHelper.convertParamValueToString(valueForDevice, 1);
    }



    ///////////////////////////////////////////////


    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        // All six map conversions copy the input unchanged, and a null map throws. The
        // LinkedHashMap copies keep the caller's order; the HashMap copies promise none.
        return new LinkedHashMap<>(channelsValues);
    }


    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new HashMap<>(channelsValues);
    }

    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues)
    {
        return new HashMap<>(paramsValues);
    }

    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues)
    {
        return new LinkedHashMap<>(paramsValues);
    }


    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new HashMap<>(channelsValues);
    }

    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new LinkedHashMap<>(channelsValues);
    }







    ///////////////////////////////////


    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel)
    {
        // Only the output channel has a single command. Any other channel gets an empty key.
        if (!isOutChannel(channel.getNumber()))
            return "";

        // A static output with a non-zero value gets OutOff; any other case, including every
        // impulse output, gets OutOn. For example, a static output at 1 gives OutOff and at 0
        // gives OutOn.
        if (!ChannelsHelper.isImpulseByType(channel.getChannelType()) && ChannelsHelper.getChannelValueAsInteger(channel)!=0)
            return ChannelCommandType.OutOff.toString();

        return ChannelCommandType.OutOn.toString();
    }

    public boolean hasAllowableValuesOfChannels_Str()
    {
        return false;
    }




    /**
     * Every channel counts as independent in every mode.
     */
    public boolean isChannelIndependent(int controllerMode, int channelNumber)
    {
        return true;
    }
    public boolean isOutChannel(int controllerMode, int channelNumber)
    {
        return isOutChannel(channelNumber);
    }


    public boolean isOutChannel(Collection<Channel> channels, int channelNumber)
    {
        return isOutChannel(channelNumber);
    }
    /**
     * Input here covers the button input and the three sensor numbers, whatever channels holds.
     */
    public boolean isInChannel(Collection<Channel> channels, int channelNumber)
    {
        return isInChannel_Standard(channelNumber) || isInChannel_Thermo(channelNumber);
    }









    //
    // channels
    //
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue)
    {
        if (channelNumber== RelaySonoffTouchHelper.CH_NUMB_IN)
        {
            // Only a negative input value is rejected. Unlike the string overload, there is no
            // upper limit of 9.
            return channelValue < 0 ? false : true;
        }
        else
            return true;
    }



    /**
     * This controller has no energy monitors and no channel help, so both methods return empty
     * results.
     */
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers()
    {
        return new ArrayList<>();
    }


    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        return HelpInfo.createEmpty();
    }



    public boolean isValueOfControllerHasTextTypeForInputByUser(byte currentModeByte)
    {
        return true;
    }






    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues)
    {

        // The mode is read from the candidate values map, not from a controller, so the names
        // follow the values being set.
        int modeParamValue = ControllersParametersHelper.getValueOfModeParam(paramsValues);
        // With no mode in the map, names stay as they are and false is returned.
        if (modeParamValue == ControllersParametersHelper.VALUE_UNDEFINED) return false;


        // Modes 10 and 11 are renamed like the thermo codes. Standard mode and other codes return
        // false without touching any name.
        switch (getModeCode(modeParamValue))
        {

            case 10:
            case 11:
            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return updateChannelsNamesByParams_TempHum(channels, paramsValues);
        }

        return false;
    }




    @Override
    public HelpInfo getHelpInfoOfRtc()
    {
        return HelpInfo.createEmpty();
    }



    private boolean updateChannelsNamesByParams_TempHum(Collection<Channel> channels, Map<Integer, Integer> newParamsCandidates)
    {

        // The non-short-circuit | runs all three renames. With ||, a change on sensor 1 would skip
        // sensors 2 and 3.
        return updateChannelNameSensor1AndReturnWasChanged(channels, newParamsCandidates)
            | updateChannelNameSensor2AndReturnWasChanged(channels, newParamsCandidates)
            | updateChannelNameSensor3AndReturnWasChanged(channels, newParamsCandidates);
    }

    /**
     * Sensor 1 is named for luminosity, temperature, CO2 or dust readings, tested in that order,
     * and the first match wins.
     */
    private static boolean updateChannelNameSensor1AndReturnWasChanged(Collection<Channel> channels, Map<Integer, Integer> newParamsCandidates)
    {

        Channel sensorChannel1 = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_SENSOR1);
        if (sensorChannel1!=null)
        {
            // Each sensor rename re-reads the mode value from the map and takes the sensor type
            // from it.
            byte sensorType1 = ModeSensorHelper.getSensorTypeByValueOfModeParam(ControllersParametersHelper.getValueOfModeParam(newParamsCandidates));
            String newChannel1Name = "";
            if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorType1))
                newChannel1Name = ModeSensorHelper.getDefaultChannelNameLuminosity();
            else if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType1))
                newChannel1Name = ModeSensorHelper.getDefaultChannelNameTemperature();
            else if (ModeSensorHelper.isSensorTypeOfCO2(sensorType1))
                newChannel1Name = ModeSensorHelper.getDefaultChannelNameCO2();
            else if (ModeSensorHelper.isSensorTypeOfDust(sensorType1))
                newChannel1Name = ModeSensorHelper.getDefaultChannelNameDustAqi();

            // The name changes only for a non-empty candidate that differs from the current name,
            // and a null current name counts as different. True is returned only when the name
            // changed.
            if (!newChannel1Name.equals("") && (sensorChannel1.getName()==null || !sensorChannel1.getName().equals(newChannel1Name)))
            {
                sensorChannel1.setName(newChannel1Name);
                return true;
            }
        }

        return false;
    }

    private static boolean updateChannelNameSensor2AndReturnWasChanged(Collection<Channel> channels, Map<Integer, Integer> newParamsCandidates)
    {

        Channel sensorChannel2 = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_SENSOR2);
        if (sensorChannel2!=null)
        {
            byte sensorType2 = ModeSensorHelper.getSensorTypeByValueOfModeParam(ControllersParametersHelper.getValueOfModeParam(newParamsCandidates));
            String newChannel2Name = "";
            // Sensor 2 checks humidity, pressure, second-index temperature and then dust.
            if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorType2))
                newChannel2Name = ModeSensorHelper.getDefaultChannelNameHumidity();
            else if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorType2))
                newChannel2Name = ModeSensorHelper.getDefaultChannelNamePressure();
            else if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorType2))
                newChannel2Name = ModeSensorHelper.getDefaultChannelNameTemperature();
            else if (ModeSensorHelper.isSensorTypeOfDust(sensorType2))
                newChannel2Name = ModeSensorHelper.getDefaultChannelNameDust_1_0();

            if (!newChannel2Name.equals("") && (sensorChannel2.getName()==null || !sensorChannel2.getName().equals(newChannel2Name)))
            {
                sensorChannel2.setName(newChannel2Name);
                return true;
            }
        }

        return false;
    }

    private static boolean updateChannelNameSensor3AndReturnWasChanged(Collection<Channel> channels, Map<Integer, Integer> newParamsCandidates)
    {

        Channel sensorChannel3 = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_SENSOR3);
        if (sensorChannel3!=null)
        {
            byte sensorType3 = ModeSensorHelper.getSensorTypeByValueOfModeParam(ControllersParametersHelper.getValueOfModeParam(newParamsCandidates));
            String newChannel3Name = "";
            // Sensor 3 has no temperature case: only humidity, pressure or dust give it a name.
            if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorType3))
                newChannel3Name = ModeSensorHelper.getDefaultChannelNameHumidity();
            else if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorType3))
                newChannel3Name = ModeSensorHelper.getDefaultChannelNamePressure();
            else if (ModeSensorHelper.isSensorTypeOfDust(sensorType3))
                newChannel3Name = ModeSensorHelper.getDefaultChannelNameDust_2_5();

            if (!newChannel3Name.equals("") && (sensorChannel3.getName()==null || !sensorChannel3.getName().equals(newChannel3Name)))
            {
                sensorChannel3.setName(newChannel3Name);
                return true;
            }
        }

        return false;
    }


    //
    // channel
    //

    public static boolean isOutChannel(int channelNumb)
    {
        // Only channel 0 is an output.
        return channelNumb==CH_NUMB_OUT;
    }
    private static boolean isInChannel_Standard(int channelNumb)
    {
        return channelNumb==CH_NUMB_IN;
    }
    /**
     * Covers sensor channels only. The button input is checked separately by isInChannel_Standard.
     */
    private static boolean isInChannel_Thermo(int channelNumb)
    {
        return channelNumb==RelaySonoffTouchHelper.CH_NUMB_SENSOR1 ||
                channelNumb==RelaySonoffTouchHelper.CH_NUMB_SENSOR2 ||
                channelNumb==RelaySonoffTouchHelper.CH_NUMB_SENSOR3;
    }



    /**
     * True for the output channel only, in every mode.
     */
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber)
    {
        return isOutChannel(channelNumber);
    }

    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber)
    {
        switch (channelNumber)
        {
            case CH_NUMB_SENSOR1: return 1;
            case CH_NUMB_SENSOR2: return 2;
            case CH_NUMB_SENSOR3: return 3;
        }


        // Any number outside 2 to 4 gives -128. The thermo statistics rows pass that on for the
        // input channel.
        return -128;
    }
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    public String getParamMea(byte byteOfMode, int numberOfParam)
    {
        // Decodes the mode with ModeSensorHelper's own mode-code function rather than getModeCode,
        // then passes the full mode byte on to look up the unit.
        switch (ModeSensorHelper.getModeCodeByValueOfModeParam(byteOfMode))
        {
            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getParamMea_TempHum(byteOfMode, numberOfParam);


            default:
                return "";
        }
    }


    private String getParamMea_TempHum(byte byteOfMode, int numberOfParam)
    {
        return ModeSensorHelper.getParamMea(byteOfMode, numberOfParam);
    }

    /**
     * Same mapping as getChannelIndexOfSensorByChannelNumber, in sensor order.
     */
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers()
    {
        LinkedHashMap<Integer, Integer> sensorIndexes = new LinkedHashMap<>();
        sensorIndexes.put(CH_NUMB_SENSOR1, 1);
        sensorIndexes.put(CH_NUMB_SENSOR2, 2);
        sensorIndexes.put(CH_NUMB_SENSOR3, 3);

        return sensorIndexes;
    }



    public LinkedHashMap<String, Byte> getSensorsTypes()
    {
        // Returns a copy in the same order, so changes made by the caller leave SENSOR_TYPES
        // untouched.
        LinkedHashMap<String, Byte> sensors = new LinkedHashMap<>(SENSOR_TYPES);
        return sensors;
    }

    public LinkedHashSet<String> getCommandsKeysOfParametersMasks()
    {
        // Both mask commands, auto first, independent of mode.
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        commands.add(ChannelCommandType.SetParamAuto.toString());
        commands.add(ChannelCommandType.SetParamManual.toString());

        return commands;
    }

    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber)
    {
        // Only mask 0 in thermo modes gets past this check.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramMaskNumber))
        {
            return new LinkedHashSet<>();
        }


        switch (getModeCode(controllerMode))
        {

            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getCommandsKeysOfControllerParamMaskByControllerTypeAndMode_WithModeAutoManual(paramMaskNumber);


            default:
                return new LinkedHashSet<>();
        }
    }

    public String getTitleOfParamMask(int controllerMode, int paramNumber)
    {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
        {
            return "";
        }


        switch (getModeCode(controllerMode))
        {


            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getTitleOfParamMask_WithModeAutoManual(paramNumber);


            default:
                return "";
        }
    }

    /**
     * Mask 0 offers auto then manual, in that order.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode_WithModeAutoManual(int maskIndex)
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (maskIndex==0)
        {
            commands.add(ChannelCommandType.SetParamAuto.toString());
            commands.add(ChannelCommandType.SetParamManual.toString());
        }

        return commands;
    }
    private String getTitleOfParamMask_WithModeAutoManual(int maskIndex)
    {
        if (maskIndex==0)
        {
            // The title comes from string resources through the app context.
            return AppCore.getContext().getString(R.string.control);
        }

        return "";
    }

    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue)
    {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
        {
            return "";
        }


        switch (getModeCode(controllerMode))
        {


            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return convertParamMaskValueFromModelToUi_WithModeAutoManual(paramNumber, paramMaskValue);


            default:
                return "";
        }
    }
    private String convertParamMaskValueFromModelToUi_WithModeAutoManual(int maskIndex, int modelValue)
    {
        if (maskIndex==0)
        {
            // Only exact mask values match: 0x7FFF gives the auto name and 0x8000 the manual name,
            // while a value such as 0x80DC gives an empty string.
            if (modelValue==MASK_MODE_AUTO)
                return ChannelCommandType.SetParamAuto.getName();
            else if (modelValue==MASK_MODE_MANUAL)
                return ChannelCommandType.SetParamManual.getName();
            else
                return "";
        }

        return "";
    }
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue)
    {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
        {
            return Integer.MIN_VALUE;
        }


        switch (getModeCode(controllerMode))
        {


            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return convertParamMaskValueFromUiToModel_WithModeAutoManual(paramNumber, paramMaskValue);


            default:
                return Integer.MIN_VALUE;
        }
    }
    private int convertParamMaskValueFromUiToModel_WithModeAutoManual(int maskIndex, String uiValue)
    {
        if (maskIndex==0)
        {
            // Compares against display names from getName(), not command keys, so passing a key
            // string here gives Integer.MIN_VALUE.
            if  (uiValue.equals(ChannelCommandType.SetParamAuto.getName()))
                return MASK_MODE_AUTO;

            else if (uiValue.equals(ChannelCommandType.SetParamManual.getName()))
                return MASK_MODE_MANUAL;

            else
                return Integer.MIN_VALUE;
        }
        return Integer.MIN_VALUE;
    }

    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey)
    {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
        {
            return false;
        }


        switch (getModeCode(controllerMode))
        {
            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return isParamMaskAnd_WithModeAutoManual(paramNumber, commandKey);



            default:
                return false;
        }
    }
    /**
     * Auto is the AND mask and manual the OR mask. Any other key gives false, the same answer as
     * manual.
     */
    private boolean isParamMaskAnd_WithModeAutoManual(int maskIndex, String commandKey)
    {
        if (maskIndex==0)
        {
            // "И"
            if  (commandKey.equals(ChannelCommandType.SetParamAuto.toString()))
                return true;
                // "ИЛИ"
            else if (commandKey.equals(ChannelCommandType.SetParamManual.toString()))
                return false;

        }
        return false;
    }



    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber,  int paramValue)
    {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return "";
        
        
        switch (getModeCode(controllerMode))
        {


            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getCommandKeyByParamMaskValue_WithModeAutoManual(paramNumber, paramValue);


            default:
                return "";
        }
    }
    /**
     * Turns the exact mask values back into command keys, the reverse of
     * getParamMaskAndValueByCommandKey_WithModeAutoManual.
     */
    private String getCommandKeyByParamMaskValue_WithModeAutoManual(int maskIndex, int maskValue)
    {
        if (maskIndex==0)
        {
            // "И"
            if  (maskValue==MASK_MODE_AUTO)
                return ChannelCommandType.SetParamAuto.toString();
            // "ИЛИ"
            else if (maskValue==MASK_MODE_MANUAL)
                return ChannelCommandType.SetParamManual.toString();
            else
                return "";
        }
        
        // прочие
        return "";
    }


    // general for statistics
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion)
    {
        // The firmware value alone decides here. Thermo-capable firmware lists all three sensors,
        // whatever the mode or sensor type; other firmware lists only output and input.
        return FirmwareHelper.isFirmwareSonoffTouchWithModeThermo(firmwareVersion) ? getChannelsNumbersOfStatistics_WithThermoMode() : getChannelsNumbersOfStatistics_WithoutThermoMode();
    }

    private ArrayList<Integer> getChannelsNumbersOfStatistics_WithoutThermoMode()
    {
        ArrayList<Integer> numbers = new ArrayList<>();
        numbers.add(CH_NUMB_OUT);
        numbers.add(CH_NUMB_IN);
        return numbers;
    }

    private ArrayList<Integer> getChannelsNumbersOfStatistics_WithThermoMode()
    {
        ArrayList<Integer> numbers = new ArrayList<>();
        numbers.add(CH_NUMB_OUT);
        numbers.add(CH_NUMB_IN);
        numbers.add(CH_NUMB_SENSOR1);
        numbers.add(CH_NUMB_SENSOR2);
        numbers.add(CH_NUMB_SENSOR3);
        return numbers;
    }


    /**
     * firmwareVersion only chooses the firmware branch. The channel set itself is decided by
     * controllerMode, which is passed on as the mode.
     */
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                                 int firmwareVersion,
                                                                                 Collection<ControllersParameter> params)
    {
        return FirmwareHelper.isFirmwareSonoffTouchWithModeThermo(firmwareVersion) ? getChannelsNumbersOfStatisticsByControllerMode_WithThermoMode(controllerMode) : getChannelsNumbersOfStatisticsByControllerMode_WithoutThermoMode();
    }

    private LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode_WithoutThermoMode()
    {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        numbers.add(CH_NUMB_OUT);
        numbers.add(CH_NUMB_IN);

        return numbers;
    }

    private LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode_WithThermoMode(int byteOfMode)
    {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        numbers.add(CH_NUMB_OUT);
        numbers.add(CH_NUMB_IN);

        switch (getModeCode(byteOfMode))
        {
            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                numbers.add(CH_NUMB_SENSOR1);
                // Sensor 1 is always listed in thermo modes, and sensors 2 and 3 depend on the
                // sensor type held in the mode value. Standard mode keeps only output and input.
                if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(byteOfMode))
                    numbers.add(CH_NUMB_SENSOR2);
                if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(byteOfMode))
                    numbers.add(CH_NUMB_SENSOR3);
                break;
        }

        return numbers;
    }




    // general for statistics
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion)
    {
        // The comfort level joins the mode parameter only with thermo-capable firmware. The
        // by-mode variant below also requires a thermo mode.
        return FirmwareHelper.isFirmwareSonoffTouchWithModeThermo(firmwareVersion) ? getParamsNumbersOfStatistics_WithThermoMode() : getParamsNumbersOfStatistics_WithoutThermoMode();
    }

    private ArrayList<Integer> getParamsNumbersOfStatistics_WithoutThermoMode()
    {
        ArrayList<Integer> numbers = new ArrayList<>();
        numbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return numbers;
    }

    private ArrayList<Integer> getParamsNumbersOfStatistics_WithThermoMode()
    {
        ArrayList<Integer> numbers = new ArrayList<>();

        numbers.add(PARAM_NUMB_RELAY_MODE_TYPE);

        numbers.add(PARAM_NUMB_LEVEL_COMFORT);

        return numbers;
    }


    /**
     * As with the channel variant, firmwareVersion picks the firmware branch and
     * controllerMode picks the parameters.
     */
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                               int firmwareVersion,
                                                                               Collection<ControllersParameter> params)
    {
        return FirmwareHelper.isFirmwareSonoffTouchWithModeThermo(firmwareVersion) ? getParamsNumbersOfStatisticsByControllerMode_WithThermoMode(controllerMode) : getParamsNumbersOfStatisticsByControllerMode_WithoutThermoMode();
    }


    private LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode_WithoutThermoMode()
    {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();
        numbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return numbers;
    }


    private LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode_WithThermoMode(int byteOfMode)
    {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        numbers.add(PARAM_NUMB_RELAY_MODE_TYPE);

        // Standard and unknown modes list only the mode parameter, even with thermo-capable
        // firmware.
        switch (getModeCode(byteOfMode))
        {
            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                numbers.add(PARAM_NUMB_LEVEL_COMFORT);
                break;
        }

        return numbers;
    }

    /**
     * An entry is skipped when its key is null, it is not the output channel, its value is null,
     * or the channel is not in channels. The command is looked up under a key that includes
     * mode. If the command is not found, the entry is still added with an empty alias.
     * A countdown-timer value appends " (time)" to the alias.
     */
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
                                                                                                              byte mode,
                                                                                                              Collection<Channel> channels,
                                                                                                              Map<Integer, Integer> channelsValues,
                                                                                                              Controller controller,
                                                                                                              Map<String, Set<ChannelCommand_v2>> allCommands)
    {
        ArrayList<StatisticsEntityDataUi> entitiesData = new ArrayList<>();


        // Iterates the map's keys. A null key is skipped before isOutChannel unboxes it.
        for (Integer chNumbOfValue : channelsValues.keySet())
        {
            if (chNumbOfValue==null || !isOutChannel(chNumbOfValue))
                continue;


            Integer valueToUser = channelsValues.get(chNumbOfValue);
            if (valueToUser==null)
                continue;


            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumbOfValue);
            if (channel==null)
                continue;

            // The key includes the mode byte, so the commands stored for this channel under this
            // mode are the ones looked up.
            String channelCommandKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

            String timerValue = ChannelsHelper.isChannelValueCountdownTimer(valueToUser) ? " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(valueToUser) + ")" : "";


            Set<ChannelCommand_v2> commands = allCommands.get(channelCommandKey);
            // The value picks the command type through getCommandKeyByChannelValue: 0 gives
            // OutStop or OutOff by the impulse flag and non-zero gives OutOn. The row shows that
            // command's alias.
            ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands, getCommandKeyByChannelValue(mode, chNumbOfValue, valueToUser, channels));
            String commandAlias = channelCommand!=null ? channelCommand.getAlias() : "";


            // For example, a countdown timer value gives the alias followed by the converted time
            // in parentheses. Any other value gives the alias alone.
            StatisticsEntityDataUi statisticsEntity = new StatisticsEntityDataUi(channel.getName(), commandAlias.concat(timerValue), "", chNumbOfValue);
            entitiesData.add(statisticsEntity);
        }

        return entitiesData;
    }

    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey,
                                                                                                             byte mode,
                                                                                                             Collection<Channel> channels,
                                                                                                             SparseIntArray channelsValues,
                                                                                                             Controller controller,
                                                                                                             Map<String, Set<ChannelCommand_v2>> commands)
    {
        // Standard rows come from stored commands and the user's channel names. Thermo rows are
        // built from the sensor type in the mode value, without channel objects or commands.
        switch (getModeCode(mode))
        {
            case MODE_STANDARD:
                return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Standard(controllerKey, mode, channels, channelsValues, controller, commands);


            case MODE_TEMP_HUM_COLD:
            case MODE_TEMP_HUM_WARM:
            case MODE_TEMP_HUM_WET:
            case MODE_TEMP_HUM_DRY:
                return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Thermo(channelsValues, mode);


            default:
                return new ArrayList<>();
        }
    }


    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Standard(String deviceKey,
                                                                                                                      byte deviceByteOfMode,
                                                                                                                      Collection<Channel> channels,
                                                                                                                      SparseIntArray statisticsDataChannelValues,
                                                                                                                      Controller controller,
                                                                                                                      Map<String, Set<ChannelCommand_v2>> allCommands)
    {
        ArrayList<StatisticsEntityDataUi> entitiesData = new ArrayList<>();


        for (int arrayIndex = 0; arrayIndex < statisticsDataChannelValues.size(); arrayIndex++)
        {
            int chNumbOfValue = statisticsDataChannelValues.keyAt(arrayIndex);

            // Only the input channel passes this filter.
            if (!isInChannel_Standard(chNumbOfValue) && chNumbOfValue!=CH_NUMB_IN)
                continue;


            // The key comes from keyAt, so this lookup always finds a stored value.
            int valueToUser = statisticsDataChannelValues.get(chNumbOfValue);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumbOfValue);
            if (channel==null)
                continue;

            String channelCommandKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, deviceByteOfMode);
            Set<ChannelCommand_v2> commands = allCommands.get(channelCommandKey);
            ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands, getCommandKeyByChannelValue(deviceByteOfMode, chNumbOfValue, valueToUser, channels));

            // The input row shows the analog value text. The alias branch applies only to other
            // channel numbers.
            String valueToShow = chNumbOfValue==CH_NUMB_IN
                    ? ChannelsHelper.convertChannelValueToStringForAnalogChannel(valueToUser, 1.0F, 0)
                    : channelCommand==null ? "" : channelCommand.getAlias();

            StatisticsEntityDataUi statisticsEntity = new StatisticsEntityDataUi(channel.getName(), valueToShow,  "", chNumbOfValue);
            entitiesData.add(statisticsEntity);
        }


        return entitiesData;
    }
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Thermo(SparseIntArray statisticsDataChannelValues, byte deviceByteOfMode)
    {
        ArrayList<StatisticsEntityDataUi> entitiesData = new ArrayList<>();


        for (int arrayIndex = 0; arrayIndex < statisticsDataChannelValues.size(); arrayIndex++)
        {
            int chNumbOfValue = statisticsDataChannelValues.keyAt(arrayIndex);

            // Keeps sensors 2 to 4 and the input channel.
            if (!isInChannel_Thermo(chNumbOfValue) && chNumbOfValue!=CH_NUMB_IN)
                continue;


            int valueToUser = statisticsDataChannelValues.get(chNumbOfValue);

            // A sensor value of -10000 comes out as the absent marker text, and the input is shown
            // as a discrete value.
            String valueToShow = convertChannelValueFromModelToUi_Thermo(deviceByteOfMode, chNumbOfValue, valueToUser);


            // Titles are default names built from sensor index and type, not the user's channel
            // names. The input channel keeps an empty title.
            String channelTitle = "";
            switch (chNumbOfValue)
            {
                case CH_NUMB_SENSOR1:
                    channelTitle = ModeSensorHelper.getDefaultChannelName((byte) 1, ModeSensorHelper.getSensorTypeByValueOfModeParam(deviceByteOfMode));
                    break;

                case CH_NUMB_SENSOR2:
                    channelTitle = ModeSensorHelper.getDefaultChannelName((byte) 2, ModeSensorHelper.getSensorTypeByValueOfModeParam(deviceByteOfMode));
                    break;

                case CH_NUMB_SENSOR3:
                    channelTitle = ModeSensorHelper.getDefaultChannelName((byte) 3, ModeSensorHelper.getSensorTypeByValueOfModeParam(deviceByteOfMode));
                    break;
            }


            // The unit is looked up by sensor index, which for the input channel is -128.
            String mea = ModeSensorHelper.getMeaByChannelIndex(getChannelIndexOfSensorByChannelNumber(chNumbOfValue), deviceByteOfMode);
            StatisticsEntityDataUi statisticsEntity = new StatisticsEntityDataUi(channelTitle, valueToShow,  mea, chNumbOfValue);
            entitiesData.add(statisticsEntity);
        }


        return entitiesData;
    }


}
