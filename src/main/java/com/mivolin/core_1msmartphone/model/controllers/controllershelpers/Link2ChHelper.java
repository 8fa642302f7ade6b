/*
 * Describes a relay controller with two outputs (channels 0 and 1), two inputs (2 and 3), three
 * shared sensor or energy-monitor channels (4 to 6), two halves of an energy total (7 and 8) and a
 * virtual channel (9), as a lazily created singleton. Most methods extract the mode bits from the
 * controller's mode parameter value and switch on usual, rollet, jalousie or curtain mode. From
 * that mode they derive command keys, per-channel values, controller states, speech tags and
 * statistics rows. Several methods are inverse pairs, such as command key to output values and
 * output values back to a command key, so they share the VALUE_ constants. The constructor builds
 * energy-monitor, port, statistic and per-mode sub-helpers that some overrides hand out or
 * delegate to.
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
import com.mivolin.core_1msmartphone.model.controllers.ControllerState;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.CurtainHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.JalousieHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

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
 * Implements the ControllerHelperBase overrides for this controller type; callers reach the single
 * shared object through getInstance, since the constructor is private.
 */
public class Link2ChHelper extends ControllerHelperBase {

    /**
     * Prefix written before the method name when getCommandTitles logs a failed title lookup.
     */
    private static final String TAG_LOG = "cLink2ChHelper ";

    //region Numbers of channels
    //region Channels in
    public static final int CH_NUMB_IN1 = 2;
    /**
     * Inputs are numbered 2 and 3, after the outputs; isInChannel also counts the sensor and
     * energy-total channels as inputs, so "input" in this class covers more than these two
     * numbers.
     */
    public static final int CH_NUMB_IN2 = 3;
    //endregion

    //region Channels out
    public static final int CH_NUMB_OUT1 = 0;
    /**
     * Outputs are 0 and 1, and isOutChannel recognises only these two numbers; every mode-specific
     * value mapping in this class writes to these two channels.
     */
    public static final int CH_NUMB_OUT2 = 1;
    //endregion

    public static final int CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1 = 4;
    /**
     * Channels 4 to 6 carry either energy-monitor power, voltage and amperage or the readings of
     * sensors 1 to 3; sensor handling is chosen only when the mode parameter reports a sensor
     * present, and getChannelIndexOfSensorByChannelNumber maps them to sensor indexes 1, 2 and 3.
     */
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2 = 5;
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3 = 6;
    /**
     * The energy total arrives as two channels, a small word on 7 and a big word on 8, which
     * getChannelValueBySmallAndBigWordsIfNecessary joins into one value whichever half is asked
     * for.
     */
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD = 7;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD = 8;

    /**
     * Returned by getNumberOfComplexVirtualChannel; isChannelIndependent treats this number as
     * independent in every mode, and it is neither an input nor an output for isInChannel and
     * isOutChannel.
     */
    public static final int CH_NUMB_VIRTUAL = 9;
    //endregion

    //region Modes of channels in
    public static final byte MODE_CH_IN_UNLINKED = 0;
    /**
     * Input modes are the raw values of the IN1_LINK and IN2_LINK parameters: 0 leaves the input
     * unlinked, 1 and 2 tie it to output 1 or output 2; getModeOfInChannel maps any other value to
     * -1.
     */
    public static final byte MODE_CH_IN_LINKED_TO_OUT1 = 1;
    public static final byte MODE_CH_IN_LINKED_TO_OUT2 = 2;
    //endregion

    //region Modes of channels out
    public static final byte MODE_CH_OUT_STATIC = 0;
    /**
     * Output modes mirror the channel's impulse flag in getModeOfOutChannel; with IMPULSE the
     * channel's command set offers OutStop where a static output offers OutOff.
     */
    public static final byte MODE_CH_OUT_IMPULSE = 1;
    //endregion

    //region Values
    public static final int VALUE_COMFORT = 200;
    /**
     * Values written to the outputs by controller-level commands; several share a number (open and
     * close are both 100, comfort and part-open both 200), so the reverse lookups tell them apart
     * by which output carries the value, not by the value alone.
     */
    public static final int VALUE_CURTAIN_OPEN = 100;
    public static final int VALUE_CURTAIN_PART_OPEN = 200;
    /**
     * Curtain stop writes 50 to both outputs at once, and getStateTitleByChannelsValues_Curtain
     * reads the pair 50/50 back as the Stopping state.
     */
    public static final int VALUE_CURTAIN_STOP = 50;
    public static final int VALUE_CURTAIN_CLOSE = 100;
    /**
     * Lift and lower are both 100 and turn up and turn down are both 1; the direction is set by
     * output, with lift, turn up and comfort on output 1 and lower and turn down on output 2.
     */
    public static final int VALUE_LIFT = 100;
    public static final int VALUE_LOWER = 100;
    public static final int VALUE_TURN_UP = 1;
    public static final int VALUE_TURN_DOWN = 1;
    //endregion

    //region Modes
    public static final int MODE_USUAL = 0;
    /**
     * Compared with the value returned by getModeBits; getModeNumberFromModeByte maps these four
     * codes to the same positions 0 to 3 in the controllers_relay_mode string array.
     */
    public static final int MODE_ROLLET = 1;
    public static final int MODE_JALOUSIE = 2;
    public static final int MODE_CURTAIN = 3;
    //endregion

    //region Numbers of parameters
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    /**
     * Each output has four consecutive device parameters: type, on delay, off delay and initial
     * value. updateChannelsTypeByParameters reads only the type to decide whether the output is
     * impulse.
     */
    public static final int PARAM_NUMB_OUT1_TYPE = 1;
    public static final int PARAM_NUMB_OUT1_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT1_INIT_VALUE = 4;

    /**
     * Output 2's block of four parameters follows output 1's with the same layout, so output 2's
     * type sits at 5.
     */
    public static final int PARAM_NUMB_OUT2_TYPE = 5;
    public static final int PARAM_NUMB_OUT2_DELAY_ON = 6;
    public static final int PARAM_NUMB_OUT2_DELAY_OFF = 7;
    public static final int PARAM_NUMB_OUT2_INIT_VALUE = 8;

    public static final int PARAM_NUMB_IN1_TYPE = 9; // external switch type
    public static final int PARAM_NUMB_IN1_LINK = 10; // out to which external switch 1 is linked

    public static final int PARAM_NUMB_IN2_TYPE = 11; // external switch type
    public static final int PARAM_NUMB_IN2_LINK = 12; // out to which external switch 2 is linked

    public static final int PARAM_NUMB_OUT_COMFORT_LOWER_TIME = 13;

    public static final int PARAM_NUMB_OUT_COMFORT_ROTATION_STEPS_COUNT = 14;

    /**
     * The energy monitor's initial value is split into small and big word parameters 15 and 16,
     * both passed into EnergyMonitorHelper by the constructor.
     */
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD = 15;
    private static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD = 16;

    /**
     * Handed to StatisticHelper in the constructor; getStatisticHelper returns that helper.
     */
    private static final int PARAM_NUMB_STATISTICS = 17;

    /**
     * Negative numbers lie outside the device parameter range 0 to 17 above; the speech-tag
     * parameters are looked up by number and their titles become the spoken tags in the
     * getSpeechTagsForNewChannelsValues methods, with the OFF tag used for a channel value of 0
     * and the ON tag for any other value.
     */
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_OFF = -108;
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;

    /**
     * Mode-specific speech tags chosen by the rollet, jalousie and curtain speech methods from the
     * exact value each output is about to receive.
     */
    public static final int PARAM_NUMB_SPEECH_TAG_CLOSE_CURTAIN = -117;
    public static final int PARAM_NUMB_SPEECH_TAG_OPEN_CURTAIN = -116;
    public static final int PARAM_NUMB_SPEECH_TAG_COMFORT = -115;
    public static final int PARAM_NUMB_SPEECH_TAG_TURN_DOWN = -114;
    public static final int PARAM_NUMB_SPEECH_TAG_TURN_UP = -113;
    public static final int PARAM_NUMB_SPEECH_TAG_LOWER = -112;
    public static final int PARAM_NUMB_SPEECH_TAG_LIFT = -111;
    public static final int PARAM_NUMB_SPEECH_TAG_CLOSE_ROLLET = -110;
    public static final int PARAM_NUMB_SPEECH_TAG_OPEN_ROLLET = -109;
    /**
     * Chosen when output 1 gets 200 in curtain mode, the value written by OutPartOpen.
     */
    public static final int PARAM_NUMB_SPEECH_TAG_STEP_CURTAIN = -118;

    /**
     * Energy-monitor speech tags, passed to EnergyMonitorHelper rather than used directly by this
     * class.
     */
    private static final int PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE = -121;
    private static final int PARAM_NUMB_POWER_SPEECH_TAG_VALUE = -119;
    private static final int PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE = -120;
    private static final int PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE = -122;

    /**
     * Visibility parameters read by getParamOfVisibility; isChannelVisible shows a channel only
     * when its parameter value is 1, or when the parameter is absent.
     */
    public static final int PARAM_NUMB_IN1_VISIBILITY = -7;
    public static final int PARAM_NUMB_IN2_VISIBILITY = -8;
    public static final int PARAM_NUMB_OUT1_VISIBILITY = -5;
    public static final int PARAM_NUMB_OUT2_VISIBILITY = -6;

    /**
     * Visibility for the energy-monitor channels, handed to EnergyMonitorHelper, which answers
     * visibility lookups for channels 4 to 8.
     */
    private static final int PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY = -9;
    private static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY = -10;
    private static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY = -11;
    private static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY = -12;

    public static final int PARAM_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1_NAME = -13;
    public static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2_NAME = -14;
    public static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3_NAME = -15;

    public static final int PARAM_NUMB_IN1_NAME = -3;
    public static final int PARAM_NUMB_IN2_NAME = -4;

    public static final int PARAM_NUMB_OUT1_NAME = -1;
    public static final int PARAM_NUMB_OUT2_NAME = -2;
    //endregion

    //region Variables
    private static Link2ChHelper instance;

    /**
     * Maps each sensor title to the type code the device uses; insertion order is kept, so a copy
     * from getSensorsTypes lists the absent sensor first and then the sensor models.
     */
    public final static LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();
    static {
        // Code 15 marks an absent sensor; getChannelsNumbersOfStatisticsByControllerMode leaves
        // out the sensor channels when the mode parameter holds this type.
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

    private final String TAG = "1m_c" + this.getClass().getSimpleName();

    /**
     * Sub-helpers created once in the constructor; the rollet, jalousie and curtain helpers turn
     * output values back into controller command keys in
     * getCommandKeyOfControllerByChannelsValues.
     */
    private EnergyMonitorHelper mEnergyMonitorHelper;
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;
    private RolletHelper mRolletHelper;
    private JalousieHelper mJalousieHelper;
    private CurtainHelper mCurtainHelper;

    //endregion

    public static synchronized Link2ChHelper getInstance(){
        // synchronized keeps two threads from each creating an instance on the first call; later
        // calls return the stored object.
        if(instance == null) instance = new Link2ChHelper();
        return instance;
    }

    /**
     * Wires the sub-helpers with this controller's channel and parameter numbers; getPorts is
     * called here and returns an empty list, so PortHelper starts with no ports.
     */
    private Link2ChHelper() {
        // Passes the five energy-monitor channel numbers, the two initial-value halves, the four
        // visibility and four speech-tag parameter numbers, then four numeric arguments as they
        // stand.
        mEnergyMonitorHelper = new EnergyMonitorHelper(
                CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1, CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2, CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3,
                        CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD,
                PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD, PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD,
                PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY, PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY, PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY,
                PARAM_NUMB_POWER_SPEECH_TAG_VALUE, PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE,
                PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE, PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE,
                10, 100, 1, 1000);

        mPortHelper = new PortHelper(getPorts(),
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                0, 0, 0, 0);

        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

        // Each mode helper gets the numbers of both outputs, so it can read the output pair from a
        // map of channel values.
        mRolletHelper = new RolletHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);
        mJalousieHelper = new JalousieHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);
        mCurtainHelper = new CurtainHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);
    }

    public static boolean canUseDecimalTimeout(int firmwareVersionCode) {
        String firmwareVersionAsString = FirmwareHelper.getFirmwareVersionAsString(firmwareVersionCode);
        if(FirmwareHelper.isFirstVersionNewerThanSecond(firmwareVersionAsString, "0.7.2.59")) return true;
        return false;
    }

    //region Methods of visible channels
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> parameters, int channelNumber) {
        // A missing visibility parameter, including for any channel getParamOfVisibility does not
        // map such as the virtual channel, leaves the channel visible.
        ControllersParameter param = getParamOfVisibility(parameters, channelNumber);
        if(param == null) return true; // no visibility parameter: channel is visible

        // Only the value 1 shows the channel; 0 or any other value hides it.
        return param.getValue() == 1;
    }

    /**
     * Inputs and outputs map to their own negative visibility parameters, channels 4 to 8 go to
     * the energy-monitor helper, and every other number returns null, which the caller treats as
     * visible.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> parameters, int channelNumber) {
        switch(channelNumber) {
            case CH_NUMB_OUT1: return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_VISIBILITY, parameters);
            case CH_NUMB_OUT2: return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_VISIBILITY, parameters);
            case CH_NUMB_IN1: return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_VISIBILITY, parameters);
            case CH_NUMB_IN2: return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_VISIBILITY, parameters);
            case CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
                return mEnergyMonitorHelper.getParamOfVisibility(parameters, channelNumber);
            default: return null;
        }
    }
    //endregion

    //region Methods of statistics
    @Override
    public StatisticHelper getStatisticHelper() {
        // Returns the single StatisticHelper built in the constructor, so every caller shares it.
        return mStatisticHelper;
    }
    //endregion

    //region General methods
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        // Update types of out channels
        ControllersParameter paramOfOut = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_TYPE, controller.getParameters());
        // All four type parameters are read before any channel changes, and each early return sits
        // before the setters; if any of them is missing, no channel's impulse flag is updated.
        if(paramOfOut == null) return;
        boolean out1_isImpulse = ChannelsHelper.isImpulseByType(paramOfOut.getValue());

        paramOfOut = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_TYPE, controller.getParameters());
        if(paramOfOut == null) return;
        boolean out2_isImpulse = ChannelsHelper.isImpulseByType(paramOfOut.getValue());

        // Update types of in channels
        ControllersParameter paramOfIn = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_TYPE, controller.getParameters());
        if(paramOfIn == null) return;
        boolean in1_isImpulse = ChannelsHelper.isImpulseByType(paramOfIn.getValue());

        paramOfIn = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_TYPE, controller.getParameters());
        if(paramOfIn == null) return;
        boolean in2_isImpulse = ChannelsHelper.isImpulseByType(paramOfIn.getValue());

        // Update types of channels in controller
        Channel channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1);
        // A channel absent from the controller is skipped, while the others still get their flag
        // from the parameters read above.
        if(channel != null) ChannelsHelper.setChannelImpulse(channel, out1_isImpulse);
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT2);
        if(channel != null) ChannelsHelper.setChannelImpulse(channel, out2_isImpulse);
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_IN1);
        if(channel != null) ChannelsHelper.setChannelImpulse(channel, in1_isImpulse);
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_IN2);
        if(channel != null) ChannelsHelper.setChannelImpulse(channel, in2_isImpulse);
    }

    @Override
    public Map<String, String> getCommandTitles(String controllerKey, String channelKey, ArrayList<String> commandsTitles, int modeParamValue) {
        // Builds command key to title pairs for one channel, from the command set that
        // ChannelCommandsManager keeps for the controller and channel keys.
        Map<String, String> titles = new HashMap<>();

        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> commandsOfChannel = commandsManager.getCommandsOfChannel(controllerKey, channelKey);

        // Mode bits are taken from the raw parameter value once and reused for every command in
        // the loop.
        byte modeByte = ControllersParametersHelper.getModeBits(modeParamValue);

        for (ChannelCommand_v2 command : commandsOfChannel) {
            // OutStop and DiscreteInverse always get their fixed enum names, whatever
            // commandsTitles holds and whatever the mode.
            if (command.getType() == ChannelCommandType.OutStop) {
                titles.put(command.getKey(), ChannelCommandType.OutStop.getName());
            } else if (command.getType() == ChannelCommandType.DiscreteInverse) {
                titles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else {
                // With fewer than two titles, only the "on" side is named; for example
                // commandsTitles ["Lamp"] gives OutOn the title "Lamp" while OutOff gets no entry
                // in the map.
                if (commandsTitles.size() < 2 && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive)) // no title for the off command
                    continue;

                // Skip commands which don't belong to the current mode
                if (modeByte == MODE_USUAL && !isUsualModeOutCommand(command.getType()) && !isInCommand(command.getType()) ||
                        modeByte == MODE_ROLLET && !isRolletModeOutCommand(command.getType()) && !isInCommand(command.getType()) ||
                        modeByte == MODE_JALOUSIE && !isJalousieModeOutCommand(command.getType()) && !isInCommand(command.getType()) ||
                        modeByte == MODE_CURTAIN && !isCurtainModeOutCommand(command.getType()) && !isInCommand(command.getType()))
                    continue;

                // A single title always goes to index 0; otherwise OutComfort takes index 2, the
                // second command of a pair takes 1 and the rest take 0, so in jalousie mode with
                // ["Lift","Turn","Comfort"] OutLift gets "Lift", OutTurnUp gets "Turn" and
                // OutComfort gets "Comfort".
                int commandNumberInList = (commandsTitles.size() == 1) ? 0 : getCommandNumberInCommandsList(command.getType());
                String name;
                // An index past the end of commandsTitles, such as OutComfort's index 2 with only
                // two titles, lands in the catch, which logs the method name and stores an empty
                // title instead of failing the whole map.
                try {
                    name = commandsTitles.get(commandNumberInList);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandTitles() ");
                    name = "";
                }

                titles.put(command.getKey(), name);
            }
        }

        return titles;
    }

    /**
     * Input commands pass the mode filter in every mode; InValue is not among them, so in each of
     * the four modes a sensor's InValue command gets no title.
     */
    private boolean isInCommand(ChannelCommandType commandType) {
        return commandType == ChannelCommandType.InActive || commandType == ChannelCommandType.InInactive;
    }

    /**
     * Usual mode allows only on, off and stop on outputs; commands of the shutter modes are
     * filtered out of the titles.
     */
    private boolean isUsualModeOutCommand(ChannelCommandType commandType) {
        return commandType == ChannelCommandType.OutOn || commandType == ChannelCommandType.OutOff ||
                commandType == ChannelCommandType.OutStop;
    }

    /**
     * Rollet allows open, close and stop; curtain mode below adds OutPartOpen to the same three.
     */
    private boolean isRolletModeOutCommand(ChannelCommandType commandType) {
        return commandType == ChannelCommandType.OutOpen || commandType == ChannelCommandType.OutClose ||
                commandType == ChannelCommandType.OutStop;
    }

    /**
     * Jalousie has the widest set: lift, lower, both turns, comfort and stop.
     */
    private boolean isJalousieModeOutCommand(ChannelCommandType commandType) {
        return commandType == ChannelCommandType.OutLift || commandType == ChannelCommandType.OutLower || commandType == ChannelCommandType.OutTurnUp ||
                commandType == ChannelCommandType.OutTurnDown || commandType == ChannelCommandType.OutComfort ||
                commandType == ChannelCommandType.OutStop;
    }

    private boolean isCurtainModeOutCommand(ChannelCommandType commandType) {
        return commandType == ChannelCommandType.OutOpen || commandType == ChannelCommandType.OutClose || commandType == ChannelCommandType.OutPartOpen || commandType == ChannelCommandType.OutStop;
    }

    /**
     * Comfort is the third title, and commands in isSecondCommandInThePairOfCommands take the
     * second; every other command falls back to the first title.
     */
    private int getCommandNumberInCommandsList(ChannelCommandType commandType) {
        int commandNumber;
        if(commandType == ChannelCommandType.OutComfort) commandNumber = 2;
        else commandNumber = isSecondCommandInThePairOfCommands(commandType) ? 1 : 0;
        return commandNumber;
    }

    /**
     * Members of this set read the second title; OutTurnUp and OutTurnDown both appear, so in
     * jalousie mode both turn commands share index 1.
     */
    private boolean isSecondCommandInThePairOfCommands(ChannelCommandType commandType) {
        return commandType == ChannelCommandType.OutOff || commandType == ChannelCommandType.OutTurnUp || commandType == ChannelCommandType.OutTurnDown ||
                commandType == ChannelCommandType.InInactive || commandType == ChannelCommandType.OutPartOpen;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // Every command a single channel of this controller can have, whatever the mode or
        // channel; the set keeps insertion order, so callers see the output commands first.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.OutOff.toString());
        commandsKeys.add(ChannelCommandType.OutStop.toString());
        commandsKeys.add(ChannelCommandType.InActive.toString());
        commandsKeys.add(ChannelCommandType.InInactive.toString());
        commandsKeys.add(ChannelCommandType.InValue.toString());
        commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());

        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        // A null channel yields an empty set rather than an exception.
        if(selectedChannel == null) return new LinkedHashSet<>();

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        // Input channels get InValue alone when the mode reports a sensor and the channel is 4 to
        // 6; any other input, including the energy-total halves 7 and 8, gets InActive and
        // InInactive.
        if(ChannelsHelper.isInChannelByType(selectedChannel.getChannelType())) {

            // Sensors values
            if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode) && isChannelOfSensor(selectedChannel.getNumber())) {
                commandsKeys.add(ChannelCommandType.InValue.toString());
            } else {
                commandsKeys.add(ChannelCommandType.InActive.toString());
                commandsKeys.add(ChannelCommandType.InInactive.toString());
            }

        } else {
            // Outputs always offer OutOn and DiscreteInverse; the middle command depends on the
            // channelMode argument, OutStop for MODE_CH_OUT_IMPULSE and OutOff for every other
            // value.
            commandsKeys.add(ChannelCommandType.OutOn.toString());

            if(channelMode == MODE_CH_OUT_IMPULSE) commandsKeys.add(ChannelCommandType.OutStop.toString());
            else commandsKeys.add(ChannelCommandType.OutOff.toString());

            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        // Same result as getCommandsKeysOfChannelByChannelMode, except that impulse versus static
        // comes from the channel's own type instead of a passed mode.
        if(channel == null) return new LinkedHashSet<>();

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        if(ChannelsHelper.isInChannelByType(channel.getChannelType())) {

            // Sensors
            if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode) && isChannelOfSensor(channel.getNumber())) {
                commandsKeys.add(ChannelCommandType.InValue.toString());
            } else {
                commandsKeys.add(ChannelCommandType.InActive.toString());
                commandsKeys.add(ChannelCommandType.InInactive.toString());
            }

        } else {
            commandsKeys.add(ChannelCommandType.OutOn.toString());

            // Here the channel type decides between OutStop and OutOff, so a channel whose type
            // says impulse never gets OutOff.
            if(ChannelsHelper.isImpulseByType(channel.getChannelType())) commandsKeys.add(ChannelCommandType.OutStop.toString());
            else commandsKeys.add(ChannelCommandType.OutOff.toString());

            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeys;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        // Parameters of this controller have no commands, so this and the next two methods return
        // empty sets.
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }
    //endregion

    //region Controller methods
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        // Union of the controller-level commands of the rollet, jalousie and curtain modes, each
        // key once, in the order first seen.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        commandsKeys.add(ChannelCommandType.OutOpen.toString());
        commandsKeys.add(ChannelCommandType.OutClose.toString());
        commandsKeys.add(ChannelCommandType.OutLift.toString());
        commandsKeys.add(ChannelCommandType.OutLower.toString());
        commandsKeys.add(ChannelCommandType.OutTurnUp.toString());
        commandsKeys.add(ChannelCommandType.OutTurnDown.toString());
        commandsKeys.add(ChannelCommandType.OutComfort.toString());
        commandsKeys.add(ChannelCommandType.OutStop.toString());
        commandsKeys.add(ChannelCommandType.OutPartOpen.toString());

        return commandsKeys;
    }
    //endregion

    //region Methods of channels parameters visibility
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        // Always outputs 0 and 1; the channels argument is not read.
        Set<Integer> controlChannelsNumbers = new LinkedHashSet<>();

        controlChannelsNumbers.add(CH_NUMB_OUT1);
        controlChannelsNumbers.add(CH_NUMB_OUT2);

        return controlChannelsNumbers;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        // No parameters act as controls for this controller in any mode, so both parameter sets
        // are empty.
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }
    //endregion

    //region Ast. Methods of keys of all commands
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        // The mode keys must match getModeKey and getModeTitleByModeKey; curtain mode uses
        // "gate1". Usual mode has no key and gets an empty set. controllerModeKey must be non-null, because
        // equals is called on it.
        if(controllerModeKey.equals("rollet")) {
            return getCommandsKeysOfControllerByMode(MODE_ROLLET);
        } else if(controllerModeKey.equals("jalousie")) {
            return getCommandsKeysOfControllerByMode(MODE_JALOUSIE);
        } else if(controllerModeKey.equals("gate1")) {
            return getCommandsKeysOfControllerByMode(MODE_CURTAIN);
        } else return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int modeParamValue) {
        // Usual mode and any unknown mode bits give an empty set, because only the three shutter
        // modes have controller-level commands.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        byte modeByte = ControllersParametersHelper.getModeBits(modeParamValue);

        switch (modeByte) {
            case MODE_ROLLET:
                // Rollet offers open, close and stop, the keys that getChannelsValuesOfController
                // turns into output values.
                commandsKeys.add(ChannelCommandType.OutOpen.toString());
                commandsKeys.add(ChannelCommandType.OutClose.toString());
                commandsKeys.add(ChannelCommandType.OutStop.toString());
                break;
            case MODE_JALOUSIE:
                commandsKeys.add(ChannelCommandType.OutLift.toString());
                commandsKeys.add(ChannelCommandType.OutLower.toString());
                commandsKeys.add(ChannelCommandType.OutTurnUp.toString());
                commandsKeys.add(ChannelCommandType.OutTurnDown.toString());
                commandsKeys.add(ChannelCommandType.OutComfort.toString());
                commandsKeys.add(ChannelCommandType.OutStop.toString());
                break;
            // Curtain offers the rollet commands plus OutPartOpen.
            case MODE_CURTAIN:
                commandsKeys.add(ChannelCommandType.OutOpen.toString());
                commandsKeys.add(ChannelCommandType.OutClose.toString());
                commandsKeys.add(ChannelCommandType.OutStop.toString());
                commandsKeys.add(ChannelCommandType.OutPartOpen.toString());
                break;
        }

        return commandsKeys;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        // Returns a name only when commandKey belongs to the mode's command set; usual mode,
        // unknown modes and foreign keys all fall through to "". commandKey must not be null,
        // since equals is called on it.
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_ROLLET:
                if(commandKey.equals(ChannelCommandType.OutOpen.toString())) return ChannelCommandType.OutOpen.getName();
                if(commandKey.equals(ChannelCommandType.OutClose.toString())) return ChannelCommandType.OutClose.getName();
                if(commandKey.equals(ChannelCommandType.OutStop.toString())) return ChannelCommandType.OutStop.getName();
                break;
            case MODE_JALOUSIE:
                if(commandKey.equals(ChannelCommandType.OutLift.toString())) return ChannelCommandType.OutLift.getName();
                if(commandKey.equals(ChannelCommandType.OutLower.toString())) return ChannelCommandType.OutLower.getName();
                if(commandKey.equals(ChannelCommandType.OutTurnUp.toString())) return ChannelCommandType.OutTurnUp.getName();
                if(commandKey.equals(ChannelCommandType.OutTurnDown.toString())) return ChannelCommandType.OutTurnDown.getName();
                if(commandKey.equals(ChannelCommandType.OutComfort.toString())) return ChannelCommandType.OutComfort.getName();
                if(commandKey.equals(ChannelCommandType.OutStop.toString())) return ChannelCommandType.OutStop.getName();
                break;
            case MODE_CURTAIN:
                if(commandKey.equals(ChannelCommandType.OutOpen.toString())) return ChannelCommandType.OutOpen.getName();
                if(commandKey.equals(ChannelCommandType.OutClose.toString())) return ChannelCommandType.OutClose.getName();
                if(commandKey.equals(ChannelCommandType.OutStop.toString())) return ChannelCommandType.OutStop.getName();
                if(commandKey.equals(ChannelCommandType.OutPartOpen.toString())) return ChannelCommandType.OutPartOpen.getName();
                break;
        }

        return "";
    }
    //endregion

    //region Methods for channels of controller depending on mode

    //region Methods for virtual channels
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel,
                                                                                           Collection<ControllersParameter> params) {
        // Only usual mode gives the channel commands, with OutStop or OutOff chosen by the
        // channel's impulse flag; in the shutter modes the set stays empty.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_USUAL:
                commandsKeys.add(ChannelCommandType.OutOn.toString());

                if(channel.getIsImpulse()) commandsKeys.add(ChannelCommandType.OutStop.toString());
                else commandsKeys.add(ChannelCommandType.OutOff.toString());

                commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
                break;
        }

        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode,
                                                                                         ControllersParameter controllerParam) {
        // Parameters have no commands in any mode, so the set is always empty.
        return new LinkedHashSet<>();
    }
    //endregion

    //region Methods for controller modes
    @Override
    public byte getModeCode(int controllerMode) {
        // Returns the full mode byte from getModeByte, while most methods here narrow to
        // getModeBits; getModeTitleForStatistics relies on getModeNumberFromModeByte applying
        // getModeBits to this byte.
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public String getModeKey(int controllerMode) {
        // These three keys must match the ones that getCommandsKeysOfControllerByModeKey and
        // getModeTitleByModeKey compare against; usual mode and unknown mode bits give "".
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        if(modeByte == MODE_ROLLET) return "rollet";
        if(modeByte == MODE_JALOUSIE) return "jalousie";
        if(modeByte == MODE_CURTAIN) return "gate1";

        return "";
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        //region Declarations
        final ArrayList<String> modesTitles = new ArrayList<>(Arrays.asList(
                AppCore.getContext().getResources().getStringArray(R.array.controllers_relay_mode)));
        String title;

        // The mode number indexes the controllers_relay_mode resource array, so rollet (number 1)
        // shows that array's second entry; -1 or an index past the array's end gives "".
        int modeNumber = getModeNumberFromModeByte(getModeCode(controllerMode));

        if(modeNumber >= 0 && modeNumber < modesTitles.size()) title = modesTitles.get(modeNumber);
        else title = "";
        //endregion

        return title;
    }

    /**
     * Maps the four mode codes to their list positions, which here equal the codes; any other bits
     * give -1, which the caller turns into an empty title.
     */
    private int getModeNumberFromModeByte(byte modeByte) {
        //region Declarations
        int modeNumber;
        //endregion

        byte modeBits = ControllersParametersHelper.getModeBits(modeByte);

        switch (modeBits) {
            case MODE_USUAL: modeNumber = 0; break;
            case MODE_ROLLET: modeNumber = 1; break;
            case MODE_JALOUSIE: modeNumber = 2; break;
            case MODE_CURTAIN: modeNumber = 3; break;
            default: modeNumber = -1; break;
        }

        return modeNumber;
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        //region Declarations
        String title = "";
        //endregion

        if(modeKey.equals("rollet")) {
            // Titles come from string resources, so they follow the app's language; an
            // unrecognised key leaves the title "", and a null key throws, because equals is
            // called on it.
            title = AppCore.getContext().getResources().getString(R.string.control_group_rollet);
        } else if(modeKey.equals("jalousie")) {
            title = AppCore.getContext().getResources().getString(R.string.control_group_jalousie);
        } else if(modeKey.equals("gate1")) {
            title = AppCore.getContext().getResources().getString(R.string.control_group_curtain);
        }

        return title;
    }
    //endregion

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode,
                                                                                         Collection<ControllersParameter> params) {
        //region Declarations
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        //endregion

        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        // Usual mode offers all four discrete channels for scenario clauses; the three shutter
        // modes offer only the inputs, and unknown mode bits add nothing from this switch.
        switch (modeByte) {
            case MODE_USUAL:
                channelsNumbers.add(CH_NUMB_OUT1);
                channelsNumbers.add(CH_NUMB_OUT2);
                channelsNumbers.add(CH_NUMB_IN1);
                channelsNumbers.add(CH_NUMB_IN2);
                break;
            case MODE_ROLLET:
            case MODE_JALOUSIE:
            case MODE_CURTAIN:
                channelsNumbers.add(CH_NUMB_IN1);
                channelsNumbers.add(CH_NUMB_IN2);
                break;
        }

        // Sensor channels are added in every mode when params report a sensor; the second and
        // third are added only when the sensor type provides them.
        if(ModeSensorHelper.isSensorPresent(params)) {
            channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1);
            if(ModeSensorHelper.isSecondChannelBySensorType(params)) channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2);
            if(ModeSensorHelper.isThirdChannelBySensorType(params)) channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3);
        }

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode,
            Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Outputs are listed only in usual mode; in the other modes the set stays empty.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        if(modeByte == MODE_USUAL) {
            channelsNumbers.add(CH_NUMB_OUT1);
            channelsNumbers.add(CH_NUMB_OUT2);
        }

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        // No parameter controls outputs in any mode.
        return new LinkedHashSet<>();
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        //region Declarations
        Map<Integer, Integer> channelsValues = new HashMap<>();
        //endregion

        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        // Turns a controller-level command into output values; for example jalousie OutLower gives
        // {0: 0, 1: 100} and rollet OutStop gives {0: 0, 1: 0}. A key outside the mode's set,
        // usual mode and unknown mode bits all return an empty map.
        switch (modeByte) {
            case MODE_ROLLET:
                if(commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 1);
                    channelsValues.put(CH_NUMB_OUT2, 0);
                } else if(commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 0);
                    channelsValues.put(CH_NUMB_OUT2, 1);
                } else if(commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 0);
                    channelsValues.put(CH_NUMB_OUT2, 0);
                }
                break;
            case MODE_JALOUSIE:
                if(commandKey.equals(ChannelCommandType.OutLift.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, VALUE_LIFT);
                    channelsValues.put(CH_NUMB_OUT2, 0);
                } else if(commandKey.equals(ChannelCommandType.OutLower.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 0);
                    channelsValues.put(CH_NUMB_OUT2, VALUE_LOWER);
                } else if(commandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, VALUE_TURN_UP);
                    channelsValues.put(CH_NUMB_OUT2, 0);
                } else if(commandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 0);
                    channelsValues.put(CH_NUMB_OUT2, VALUE_TURN_DOWN);
                } else if(commandKey.equals(ChannelCommandType.OutComfort.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, VALUE_COMFORT);
                    channelsValues.put(CH_NUMB_OUT2, 0);
                } else if(commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 0);
                    channelsValues.put(CH_NUMB_OUT2, 0);
                }
                break;
            case MODE_CURTAIN:
                if(commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    // Curtain open and close each write only their own output, leaving the other
                    // one out of the map; part-open likewise writes only output 1.
                    channelsValues.put(CH_NUMB_OUT1, VALUE_CURTAIN_OPEN);
                } else if(commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    channelsValues.put(CH_NUMB_OUT2, VALUE_CURTAIN_CLOSE);
                } else if(commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, VALUE_CURTAIN_STOP);
                    channelsValues.put(CH_NUMB_OUT2, VALUE_CURTAIN_STOP);
                } else if(commandKey.equals(ChannelCommandType.OutPartOpen.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, VALUE_CURTAIN_PART_OPEN);
                }
                break;
        }

        return channelsValues;
    }
    //endregion

    //region Parameters of controller
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        // No parameter's value follows from a controller command here, so every lookup gets
        // VALUE_UNDEFINED.
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }
    //endregion

    //region Methods for states of controller
    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        //region Declarations
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();
        //endregion

        statesKeys.addAll(getStatesOfRolletMode());
        // Rollet states come first, then jalousie; Waiting appears in both, and the LinkedHashSet
        // keeps it once. The curtain state list holds the same three keys as rollet, so the union
        // covers it too.
        statesKeys.addAll(getStatesOfJalousieMode());

        return statesKeys;
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        // Usual mode has no controller states; each shutter mode returns a freshly built set from
        // its helper method.
        LinkedHashSet<String> statesKeys;

        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_USUAL:
                statesKeys = new LinkedHashSet<>();
                break;
            case MODE_ROLLET:
                statesKeys = getStatesOfRolletMode();
                break;
            case MODE_JALOUSIE:
                statesKeys = getStatesOfJalousieMode();
                break;
            case MODE_CURTAIN:
                statesKeys = getStatesOfCurtainMode();
                break;
            default: statesKeys = new LinkedHashSet<>();
        }

        return statesKeys;
    }

    /**
     * Rollet states: waiting, opening and closing, matching the three rollet commands through
     * getCommandKeyByControllerStateKey.
     */
    private LinkedHashSet<String> getStatesOfRolletMode() {
        //region Declarations
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();
        //endregion

        statesKeys.add(ControllerState.Waiting.getKey());

        statesKeys.add(ControllerState.Opening.getKey());
        statesKeys.add(ControllerState.Closing.getKey());

        return statesKeys;
    }

    /**
     * Jalousie states pair one-to-one with lift, lower, turn up, turn down and comfort, with
     * Waiting standing for stop.
     */
    private LinkedHashSet<String> getStatesOfJalousieMode() {
        //region Declarations
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();
        //endregion

        statesKeys.add(ControllerState.Waiting.getKey());

        statesKeys.add(ControllerState.Lifting.getKey());
        statesKeys.add(ControllerState.Lowering.getKey());
        statesKeys.add(ControllerState.TurningUp.getKey());
        statesKeys.add(ControllerState.TurningDown.getKey());
        statesKeys.add(ControllerState.Comfort.getKey());

        return statesKeys;
    }

    /**
     * Curtain reports the same three states as rollet; Stopping and PartOpening, which
     * getStateTitleByChannelsValues_Curtain can report, are not in this list.
     */
    private LinkedHashSet<String> getStatesOfCurtainMode() {
        //region Declarations
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();
        //endregion

        statesKeys.add(ControllerState.Waiting.getKey());

        statesKeys.add(ControllerState.Opening.getKey());
        statesKeys.add(ControllerState.Closing.getKey());

        return statesKeys;
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode,
                                                                                      Collection<Channel> channels, Collection<ControllersParameter> params) {
        // channelMode plays no part; the result depends only on the controller mode and the
        // channel number.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber,
                                                                        Collection<Channel> channels, Collection<ControllersParameter> params) {
        //region Declarations
        LinkedHashSet<String> statesKeys;
        //endregion

        // Sensors
        if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode) && isChannelOfSensor(channelNumber)) return getStatesKeysOfSensorChannel();

        // Sensor channels return a single InValue state before the mode is examined, so a sensor
        // channel gives the same answer in every mode.
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_USUAL:
                statesKeys = getStatesKeysOfChannelUsualMode(channelNumber);
                break;
            case MODE_ROLLET:
                statesKeys = getStatesKeysOfChannelRolletMode(channelNumber);
                break;
            case MODE_JALOUSIE:
                statesKeys = getStatesKeysOfChannelJalousieMode(channelNumber);
                break;
            case MODE_CURTAIN:
                statesKeys = getStatesKeysOfChannelCurtainMode(channelNumber);
                break;
            default: statesKeys = new LinkedHashSet<>();
        }

        return statesKeys;
    }

    private LinkedHashSet<String> getStatesKeysOfSensorChannel() {
        // A new set on each call, holding just the InValue state key.
        return new LinkedHashSet<>(Collections.singleton(ChannelState.InValue.getKey()));
    }

    /**
     * Outputs get on and off and inputs get active and inactive; any other number, such as the
     * energy-total halves or the virtual channel, gets an empty set.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelUsualMode(int channelNumber) {
        //region Declarations
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();
        //endregion

        switch (channelNumber) {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
                statesKeys.add(ChannelState.OutOn.getKey());
                statesKeys.add(ChannelState.OutOff.getKey());
                break;
            case CH_NUMB_IN1:
            case CH_NUMB_IN2:
                statesKeys.add(ChannelState.InActive.getKey());
                statesKeys.add(ChannelState.InInactive.getKey());
                break;
        }

        return statesKeys;
    }

    /**
     * In rollet mode only the inputs have channel states; the outputs' states belong to the
     * controller, so outputs get an empty set.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelRolletMode(int channelNumber) {
        //region Declarations
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();
        //endregion

        switch (channelNumber) {
            case CH_NUMB_IN1:
            case CH_NUMB_IN2:
                statesKeys.add(ChannelState.InActive.getKey());
                statesKeys.add(ChannelState.InInactive.getKey());
                break;
        }

        return statesKeys;
    }

    /**
     * Jalousie, like rollet and curtain, keeps channel states only for the inputs.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelJalousieMode(int channelNumber) {
        //region Declarations
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();
        //endregion

        switch (channelNumber) {
            case CH_NUMB_IN1:
            case CH_NUMB_IN2:
                statesKeys.add(ChannelState.InActive.getKey());
                statesKeys.add(ChannelState.InInactive.getKey());
                break;
        }

        return statesKeys;
    }

    private LinkedHashSet<String> getStatesKeysOfChannelCurtainMode(int channelNumber) {
        //region Declarations
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();
        //endregion

        switch (channelNumber) {
            case CH_NUMB_IN1:
            case CH_NUMB_IN2:
                statesKeys.add(ChannelState.InActive.getKey());
                statesKeys.add(ChannelState.InInactive.getKey());
                break;
        }

        return statesKeys;
    }
    //endregion
    //endregion

    //region Ast. Methods of modes of channels
    @Override
    public Set<Byte> getModes() {
        //region Declarations
        Set<Byte> modes = new HashSet<>();
        //endregion

        modes.add((byte) MODE_USUAL);
        // HashSet of the four mode codes as bytes; its iteration order is not guaranteed.
        modes.add((byte) MODE_ROLLET);
        modes.add((byte) MODE_JALOUSIE);
        modes.add((byte) MODE_CURTAIN);

        return modes;
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        // Outputs get static and impulse, and anything isInChannel accepts, including sensor and
        // energy-total channels, gets the three link modes; the virtual channel and unknown
        // numbers get an empty set.
        if(isOutChannel(channelNumber)) return getOutChannelsModes();
        if(isInChannel(channelNumber)) return getInChannelsModes();
        return new LinkedHashSet<>();
    }

    /**
     * A new set each call, static before impulse.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_CH_OUT_STATIC);
        modes.add(MODE_CH_OUT_IMPULSE);

        return modes;
    }

    /**
     * A new set each call, unlinked first, then linked to output 1 and linked to output 2.
     */
    public static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_CH_IN_UNLINKED);
        modes.add(MODE_CH_IN_LINKED_TO_OUT1);
        modes.add(MODE_CH_IN_LINKED_TO_OUT2);

        return modes;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // Every channel that isInChannel does not accept, including the virtual channel, takes the
        // output path and reports static or impulse from its flag.
        return isInChannel(channel.getNumber()) ? getModeOfInChannel(controller, channel) : getModeOfOutChannel(channel);
    }

    /**
     * Mode comes only from the channel's impulse flag; no parameter is read.
     */
    private byte getModeOfOutChannel(Channel channel) {
        //region Declarations
        byte mode;
        //endregion

        mode = channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;

        return mode;
    }

    private byte getModeOfInChannel(NetworkDevice controller, Channel channel) {
        //region Declarations
        byte mode;
        //endregion

        boolean stop = false;

        // Only CH_NUMB_IN1 reads IN1_LINK; every other number, including sensor and energy-total
        // channels that reach here as inputs, reads IN2_LINK.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(channel.getNumber() == CH_NUMB_IN1
                ? PARAM_NUMB_IN1_LINK : PARAM_NUMB_IN2_LINK, controller.getParameters());
        // A missing link parameter yields -1 instead of a mode.
        if(param == null) stop = true;

        if(!stop) {
            // A stored link value outside 0 to 2, for example 3, also maps to -1.
            switch (param.getValue()) {
                case MODE_CH_IN_UNLINKED: mode = MODE_CH_IN_UNLINKED; break;
                case MODE_CH_IN_LINKED_TO_OUT1: mode = MODE_CH_IN_LINKED_TO_OUT1; break;
                case MODE_CH_IN_LINKED_TO_OUT2: mode = MODE_CH_IN_LINKED_TO_OUT2; break;
                default: mode = -1; break;
            }
        } else {
            mode = -1;
        }

        return mode;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        // Parameters have no modes.
        return new LinkedHashSet<>();
    }
    //endregion

    //region Methods of keys for channels of controller depending on mode of controller
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int controllerValue) {
        //region Declarations
        int channelValue = Integer.MIN_VALUE;
        //endregion

        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())) return controllerValue;

        // OutSetValue passes controllerValue straight through before the mode is examined; any
        // combination not matched below returns Integer.MIN_VALUE.
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_USUAL:
                // In usual mode the channel number is not checked, so any channel gets 1 for OutOn
                // and 0 for OutOff or OutStop.
                if(commandKey.equals(ChannelCommandType.OutOn.toString())) {
                    channelValue = 1;
                } else if(commandKey.equals(ChannelCommandType.OutOff.toString())) {
                    channelValue = 0;
                } else if(commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    channelValue = 0;
                }
                break;
            case MODE_ROLLET:
                // Open drives output 1 and clears output 2, and close does the reverse; stop and
                // wait both clear both outputs, while any other channel number stays
                // Integer.MIN_VALUE.
                if(commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    if(channelNumber == CH_NUMB_OUT1) channelValue = 1;
                    else if(channelNumber == CH_NUMB_OUT2) channelValue = 0;
                } else if(commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    if(channelNumber == CH_NUMB_OUT1) channelValue = 0;
                    else if(channelNumber == CH_NUMB_OUT2) channelValue = 1;
                } else if(commandKey.equals(ChannelCommandType.OutStop.toString()) ||
                        commandKey.equals(ChannelCommandType.OutWait.toString())) {
                    if(channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2) channelValue = 0;
                }
                break;
            case MODE_JALOUSIE:
                // Each jalousie command sets one output to its value and the other to 0; for
                // example OutTurnDown gives output 1 the value 0 and output 2 the value
                // VALUE_TURN_DOWN (1).
                if(commandKey.equals(ChannelCommandType.OutLift.toString())) {
                    if(channelNumber == CH_NUMB_OUT1) channelValue = VALUE_LIFT;
                    else if(channelNumber == CH_NUMB_OUT2) channelValue = 0;
                } else if(commandKey.equals(ChannelCommandType.OutLower.toString())) {
                    if(channelNumber == CH_NUMB_OUT1) channelValue = 0;
                    else if(channelNumber == CH_NUMB_OUT2) channelValue = VALUE_LOWER;
                } else if(commandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
                    if(channelNumber == CH_NUMB_OUT1) channelValue = VALUE_TURN_UP;
                    else if(channelNumber == CH_NUMB_OUT2) channelValue = 0;
                } else if(commandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
                    if(channelNumber == CH_NUMB_OUT1) channelValue = 0;
                    else if(channelNumber == CH_NUMB_OUT2) channelValue = VALUE_TURN_DOWN;
                } else if(commandKey.equals(ChannelCommandType.OutComfort.toString())) {
                    if(channelNumber == CH_NUMB_OUT1) channelValue = VALUE_COMFORT;
                    else if(channelNumber == CH_NUMB_OUT2) channelValue = 0;
                } else if(commandKey.equals(ChannelCommandType.OutStop.toString()) ||
                        commandKey.equals(ChannelCommandType.OutWait.toString())) {
                    if(channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2) channelValue = 0;
                }
                break;
            case MODE_CURTAIN:
                // Curtain stop and wait give both outputs 50, not 0, matching the stop pair in
                // getChannelsValuesOfController.
                if(commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    if(channelNumber == CH_NUMB_OUT1) channelValue = VALUE_CURTAIN_OPEN;
                    else if(channelNumber == CH_NUMB_OUT2) channelValue = 0;
                } else if(commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    if(channelNumber == CH_NUMB_OUT1) channelValue = 0;
                    else if(channelNumber == CH_NUMB_OUT2) channelValue = VALUE_CURTAIN_CLOSE;
                } else if(commandKey.equals(ChannelCommandType.OutStop.toString()) ||
                        commandKey.equals(ChannelCommandType.OutWait.toString())) {
                    if(channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2) channelValue = VALUE_CURTAIN_STOP;
                } else if(commandKey.equals(ChannelCommandType.OutPartOpen.toString())) {
                    if(channelNumber == CH_NUMB_OUT1) channelValue = VALUE_CURTAIN_PART_OPEN;
                    else if(channelNumber == CH_NUMB_OUT2) channelValue = 0;
                }
                break;
        }

        return channelValue;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        //region Declarations
        int valueOfChannel = Integer.MIN_VALUE;
        //endregion

        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())) return channelValue;

        // With a channel value as input only usual mode maps keys; the shutter modes return
        // Integer.MIN_VALUE unless the key is OutSetValue.
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_USUAL:
                if(commandKey.equals(ChannelCommandType.OutOn.toString())) {
                    valueOfChannel = 1;
                } else if(commandKey.equals(ChannelCommandType.OutOff.toString())) {
                    valueOfChannel = 0;
                } else if(commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    valueOfChannel = 0;
                }
                break;
        }

        return valueOfChannel;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        //region Declarations
        String commandKey;
        //endregion

        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        // The shutter modes delegate to their helpers, each built with both output numbers; usual
        // mode and unknown bits have no controller command and give "".
        switch (modeByte) {
            case MODE_USUAL: commandKey = ""; break;
            case MODE_ROLLET: commandKey = mRolletHelper.getCommandKeyOfControllerByChannelsValues(channelsValues); break;
            case MODE_JALOUSIE: commandKey = mJalousieHelper.getCommandKeyOfControllerByChannelsValues(channelsValues); break;
            case MODE_CURTAIN: commandKey = mCurtainHelper.getCommandKeyOfControllerByChannelsValues(channelsValues); break;
            default: commandKey = ""; break;
        }

        return commandKey;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        // Converts the full mode value with getModeByte; the private overload then narrows it with
        // getModeBits.
        return getCommandKeyByChannelValue(ControllersParametersHelper.getModeByte(controllerMode),
                channelNumber, channelValue, channels);
    }

    /**
     * Reverse of the value tables: finds the command key a single output or input value stands
     * for, or "" when no rule matches.
     */
    private String getCommandKeyByChannelValue(byte modeByte, int channelNumber, int channelValue, Collection<Channel> channels) {
        //region Declarations
        String commandKey = "";
        Channel channel;
        //endregion

        byte modeBits = ControllersParametersHelper.getModeBits(modeByte);

        // Determining of channel type
        if(isOutChannel(channelNumber)) { // Out channel
            switch (modeBits) {
                case MODE_USUAL:
                    // A channel missing from channels reads as OutOff; value 0 gives OutStop on an
                    // impulse channel and OutOff on a static one; any non-zero value, negative
                    // included, gives OutOn.
                    channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
                    if(channel == null) commandKey = ChannelCommandType.OutOff.toString();
                    else {
                        if (channelValue == 0)
                            commandKey = channel.getIsImpulse() ? ChannelCommandType.OutStop.toString()
                                    : ChannelCommandType.OutOff.toString();
                        else commandKey = ChannelCommandType.OutOn.toString();
                    }
                    break;
                case MODE_ROLLET:
                    // Rollet reads 0 on output 1 as closing and 0 on output 2 as opening; a
                    // positive value gives the opposite, and a negative value gives "".
                    if(channelValue == 0 && channelNumber == CH_NUMB_OUT1) commandKey = ChannelCommandType.OutClose.toString();
                    else if(channelValue == 0 && channelNumber == CH_NUMB_OUT2) commandKey = ChannelCommandType.OutOpen.toString();
                    else if(channelValue > 0 && channelNumber == CH_NUMB_OUT1) commandKey = ChannelCommandType.OutOpen.toString();
                    else if(channelValue > 0 && channelNumber == CH_NUMB_OUT2) commandKey = ChannelCommandType.OutClose.toString();
                    break;
                case MODE_JALOUSIE:
                    // Output 1 with 100 reads as lift and output 2 with 100 as lower (VALUE_LIFT
                    // and VALUE_LOWER are both 100); 1 reads as turn up or turn down, 200 on
                    // output 1 as comfort, and 0 or any other value as "".
                    if(channelValue == VALUE_LIFT && channelNumber == CH_NUMB_OUT1) commandKey = ChannelCommandType.OutLift.toString();
                    else if(channelValue == VALUE_LIFT && channelNumber == CH_NUMB_OUT2) commandKey = ChannelCommandType.OutLower.toString();
                    else if(channelValue == VALUE_TURN_UP && channelNumber == CH_NUMB_OUT1) commandKey = ChannelCommandType.OutTurnUp.toString();
                    else if(channelValue == VALUE_TURN_UP && channelNumber == CH_NUMB_OUT2) commandKey = ChannelCommandType.OutTurnDown.toString();
                    else if(channelValue == VALUE_COMFORT && channelNumber == CH_NUMB_OUT1) commandKey = ChannelCommandType.OutComfort.toString();
                    break;
                case MODE_CURTAIN:
                    // Curtain maps 100 on output 1 to open, 100 on output 2 to close and 200 on
                    // output 1 to part-open; the stop value 50 and 0 give "".
                    if(channelValue == VALUE_CURTAIN_OPEN && channelNumber == CH_NUMB_OUT1) commandKey = ChannelCommandType.OutOpen.toString();
                    else if(channelValue == VALUE_CURTAIN_OPEN && channelNumber == CH_NUMB_OUT2) commandKey = ChannelCommandType.OutClose.toString();
                    else if(channelValue == VALUE_CURTAIN_PART_OPEN && channelNumber == CH_NUMB_OUT1) commandKey = ChannelCommandType.OutPartOpen.toString();
                    break;
            }
        } else if(isInChannel(channelNumber)) { // In channel
            // Sensor channels give InValue when the mode reports a sensor; other inputs, including
            // the energy-total halves, give InInactive for 0, InActive for a positive value and ""
            // for a negative one.
            if(ModeSensorHelper.isSensorPresentByValueOfModeParam(modeByte) && isChannelOfSensor(channelNumber)) { // Values of sensors
                commandKey = ChannelCommandType.InValue.toString();
            } else {
                if(channelValue == 0) commandKey = ChannelCommandType.InInactive.toString();
                else if(channelValue > 0) commandKey = ChannelCommandType.InActive.toString();
            }
        }

        return commandKey;
    }
    //endregion

    //region Methods of numbers and values of channels of controller depending on mode of controller
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        //region Declarations
        byte channelNumber;
        //endregion

        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        // Names the output that carries the command's defining value; stop, wait, usual mode and
        // unknown keys give -1.
        switch (modeByte) {
            case MODE_ROLLET:
                if(commandKey.equals(ChannelCommandType.OutOpen.toString())) channelNumber = CH_NUMB_OUT1;
                else if(commandKey.equals(ChannelCommandType.OutClose.toString())) channelNumber = CH_NUMB_OUT2;
                else channelNumber = -1;
                break;
            case MODE_JALOUSIE:
                if(commandKey.equals(ChannelCommandType.OutLift.toString())) channelNumber = CH_NUMB_OUT1;
                else if(commandKey.equals(ChannelCommandType.OutLower.toString())) channelNumber = CH_NUMB_OUT2;
                else if(commandKey.equals(ChannelCommandType.OutTurnUp.toString())) channelNumber = CH_NUMB_OUT1;
                else if(commandKey.equals(ChannelCommandType.OutTurnDown.toString())) channelNumber = CH_NUMB_OUT2;
                else if(commandKey.equals(ChannelCommandType.OutComfort.toString())) channelNumber = CH_NUMB_OUT1;
                else channelNumber = -1;
                break;
            case MODE_CURTAIN:
                if(commandKey.equals(ChannelCommandType.OutOpen.toString())) channelNumber = CH_NUMB_OUT1;
                else if(commandKey.equals(ChannelCommandType.OutClose.toString())) channelNumber = CH_NUMB_OUT2;
                else if(commandKey.equals(ChannelCommandType.OutPartOpen.toString())) channelNumber = CH_NUMB_OUT1;
                else channelNumber = -1;
                break;
            default: channelNumber = -1;
        }

        return channelNumber;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        //region Declarations
        int value = Integer.MIN_VALUE;
        //endregion

        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        // The defining value pairs with the channel from the previous method; for example jalousie
        // OutComfort gives 200 on output 1. Unmatched keys, usual mode and the rollet and jalousie
        // stop keys give Integer.MIN_VALUE.
        switch (modeByte) {
            case MODE_ROLLET:
                if(commandKey.equals(ChannelCommandType.OutOpen.toString())) value = 1;
                else if(commandKey.equals(ChannelCommandType.OutClose.toString())) value = 1;
                break;
            case MODE_JALOUSIE:
                if(commandKey.equals(ChannelCommandType.OutLift.toString())) value = VALUE_LIFT;
                else if(commandKey.equals(ChannelCommandType.OutLower.toString())) value = VALUE_LOWER;
                else if(commandKey.equals(ChannelCommandType.OutTurnUp.toString())) value = 1;
                else if(commandKey.equals(ChannelCommandType.OutTurnDown.toString())) value = 1;
                else if(commandKey.equals(ChannelCommandType.OutComfort.toString())) value = VALUE_COMFORT;
                break;
            case MODE_CURTAIN:
                if(commandKey.equals(ChannelCommandType.OutOpen.toString())) value = VALUE_CURTAIN_OPEN;
                else if(commandKey.equals(ChannelCommandType.OutClose.toString())) value = VALUE_CURTAIN_CLOSE;
                else if(commandKey.equals(ChannelCommandType.OutPartOpen.toString())) value = VALUE_CURTAIN_PART_OPEN;
                else if(commandKey.equals(ChannelCommandType.OutStop.toString())) value = VALUE_CURTAIN_STOP;
                break;
        }

        return value;
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        //region Declarations
        String commandKey = "";
        //endregion

        if(stateKey.equals(ControllerState.Waiting.getKey())) commandKey = ChannelCommandType.OutWait.toString();

        else if(stateKey.equals(ControllerState.Opening.getKey())) commandKey = ChannelCommandType.OutOpen.toString();
        else if(stateKey.equals(ControllerState.Closing.getKey())) commandKey = ChannelCommandType.OutClose.toString();

        else if(stateKey.equals(ControllerState.Waiting.getKey())) commandKey = ChannelCommandType.OutWait.toString();

        else if(stateKey.equals(ControllerState.Lifting.getKey())) commandKey = ChannelCommandType.OutLift.toString();
        else if(stateKey.equals(ControllerState.Lowering.getKey())) commandKey = ChannelCommandType.OutLower.toString();
        else if(stateKey.equals(ControllerState.TurningUp.getKey())) commandKey = ChannelCommandType.OutTurnUp.toString();
        else if(stateKey.equals(ControllerState.TurningDown.getKey())) commandKey = ChannelCommandType.OutTurnDown.toString();
        else if(stateKey.equals(ControllerState.Comfort.getKey())) commandKey = ChannelCommandType.OutComfort.toString();

        // Each state maps to the command that produces it, with Waiting mapping to OutWait;
        // Stopping, PartOpening and unknown states get "", and stateKey must not be null.
        return commandKey;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        //region Declarations
        String stateKey = "";
        //endregion

        if(controllerCommandKey.equals(ChannelCommandType.OutWait.toString())) stateKey = ControllerState.Waiting.getKey();

        else if(controllerCommandKey.equals(ChannelCommandType.OutOpen.toString())) stateKey = ControllerState.Opening.getKey();
        else if(controllerCommandKey.equals(ChannelCommandType.OutClose.toString())) stateKey = ControllerState.Closing.getKey();

        else if(controllerCommandKey.equals(ChannelCommandType.OutWait.toString())) stateKey = ControllerState.Waiting.getKey();

        else if(controllerCommandKey.equals(ChannelCommandType.OutLift.toString())) stateKey = ControllerState.Lifting.getKey();
        else if(controllerCommandKey.equals(ChannelCommandType.OutLower.toString())) stateKey = ControllerState.Lowering.getKey();
        else if(controllerCommandKey.equals(ChannelCommandType.OutTurnUp.toString())) stateKey = ControllerState.TurningUp.getKey();
        else if(controllerCommandKey.equals(ChannelCommandType.OutTurnDown.toString())) stateKey = ControllerState.TurningDown.getKey();
        else if(controllerCommandKey.equals(ChannelCommandType.OutComfort.toString())) stateKey = ControllerState.Comfort.getKey();

        // Inverse of getCommandKeyByControllerStateKey; OutStop and OutPartOpen have no state here
        // and give "".
        return stateKey;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        //region Declarations
        boolean result;
        //endregion

        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        // Only rollet and jalousie report several states; curtain, usual and unknown modes give
        // false.
        switch (modeByte) {
            case MODE_USUAL: result = false; break;
            case MODE_ROLLET: result = true; break;
            case MODE_JALOUSIE: result = true; break;
            case MODE_CURTAIN: result = false; break;
            default: result = false; break;
        }

        return result;
    }
    //endregion

    //region Ast. Methods of parameters depending on mode of controller
    @Override
    public boolean isSmoothChangingValueOfChannel(int modeParamValue, int channelNumber) {
        // The four discrete channels never change smoothly; the sensor channels, the energy-total
        // halves, the virtual channel and any other number do, whatever the mode.
        return !(channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2 ||
                channelNumber == CH_NUMB_IN1 || channelNumber == CH_NUMB_IN2);
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // The inputs and outputs are always marked signed; the three sensor channels are added
        // only when the mode reports a sensor, and the energy-total halves never appear.
        Map<Integer, Boolean> signedByNumbers = new HashMap<>();

        signedByNumbers.put(CH_NUMB_OUT1, true);
        signedByNumbers.put(CH_NUMB_OUT2, true);
        signedByNumbers.put(CH_NUMB_IN1, true);
        signedByNumbers.put(CH_NUMB_IN2, true);

        if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) {
            signedByNumbers.put(CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1, true);
            signedByNumbers.put(CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2, true);
            signedByNumbers.put(CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3, true);
        }

        return signedByNumbers;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // All six conversions below return an unchanged copy of their input in a new map, so a
        // caller may change the result without touching the map it passed in.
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

    /**
     * Values go to the device as they are, with no scaling for any mode.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        //region Declarations
        String commandKey;
        //endregion

        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        // Only usual mode has single-tap commands; the shutter modes and unknown bits return "".
        switch (modeByte) {
            case MODE_USUAL:
                commandKey = getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);
                break;
            default: commandKey = ""; break;
        }

        return commandKey;
    }

    private String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(Channel channel) {
        //region Declarations
        String commandKey;
        //endregion

        if(isInChannel(channel.getNumber())) { // In channel
            // Inputs cannot be commanded, so they have no single command.
            commandKey = "";
        } else { // Out channel
            // An impulse output, or a static output currently at 0, gets OutOn; a static output at
            // any other value gets OutOff. For example, a static output holding 1 gets OutOff.
            if(ChannelsHelper.isImpulseByType(channel.getChannelType()) || ChannelsHelper.getChannelValueAsInteger(channel) == 0) {
                commandKey = ChannelCommandType.OutOn.toString();
            } else {
                commandKey = ChannelCommandType.OutOff.toString();
            }
        }

        return commandKey;
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> params) {
        //region Declarations
        ArrayList<String> speechTags;
        //endregion

        ControllersParameter modeParam_ = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, params);
        // The mode is read from the relay mode parameter in params rather than passed in; without
        // that parameter no tags are produced.
        if(modeParam_ == null) return new ArrayList<>();

        byte modeByte = ControllersParametersHelper.getModeBits(modeParam_.getValue());

        switch (modeByte) {
            case MODE_USUAL: speechTags = getSpeechTagsForNewChannelsValuesUsual(channelsValues, params); break;
            case MODE_ROLLET: speechTags = getSpeechTagsForNewChannelsValuesRollet(channelsValues, params); break;
            case MODE_JALOUSIE: speechTags = getSpeechTagsForNewChannelsValuesJalousie(channelsValues, params); break;
            case MODE_CURTAIN: speechTags = getSpeechTagsForNewChannelsValuesCurtain(channelsValues, params); break;
            default: speechTags = new ArrayList<>(); break;
        }

        return speechTags;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesUsual(LinkedHashMap<Integer, Integer> channelsValuesForSending,
                                                                     Collection<ControllersParameter> parameters) {
        //region Declarations
        ArrayList<String> speechTags = new ArrayList<>();

        int paramNumber;
        ControllersParameter param_;
        //endregion

        // Add speech tags of parameters to ArrayList
        for(int channelNumber : channelsValuesForSending.keySet()) {

            // Channels matched below replace Integer.MIN_VALUE, a number no speech-tag parameter
            // of this class uses; sensor and energy-total channels keep it and add no tag.
            paramNumber = Integer.MIN_VALUE;

            if(channelNumber == CH_NUMB_OUT1) {
                // In usual mode each output and input picks its OFF tag for 0 and its ON tag for
                // any other value; tags follow the map's key order.
                paramNumber = channelsValuesForSending.get(channelNumber) == 0 ? PARAM_NUMB_OUT1_SPEECH_TAG_OFF : PARAM_NUMB_OUT1_SPEECH_TAG_ON;
            } else if(channelNumber == CH_NUMB_OUT2) {
                paramNumber = channelsValuesForSending.get(channelNumber) == 0 ? PARAM_NUMB_OUT2_SPEECH_TAG_OFF : PARAM_NUMB_OUT2_SPEECH_TAG_ON;
            } else if(channelNumber == CH_NUMB_IN1) {
                paramNumber = channelsValuesForSending.get(channelNumber) == 0 ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            } else if(channelNumber == CH_NUMB_IN2) {
                paramNumber = channelsValuesForSending.get(channelNumber) == 0 ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;
            }

            param_ = ControllersParametersHelper.getParamByNumber(paramNumber, parameters);
            if(param_ != null) speechTags.add(param_.getTitle());
        }

        return speechTags;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesRollet(LinkedHashMap<Integer, Integer> channelsValuesForSending,
                                                                      Collection<ControllersParameter> parameters) {
        //region Declarations
        ArrayList<String> speechTags = new ArrayList<>();

        int paramNumber;
        ControllersParameter param_;
        //endregion

        // Add speech tags of parameters to ArrayList
        for(int channelNumber : channelsValuesForSending.keySet()) {

            paramNumber = Integer.MIN_VALUE;

            // Outputs add a tag only when their value is exactly 1, so the zero written to the
            // idle output, or to both on stop, adds nothing.
            if(channelNumber == CH_NUMB_OUT1 && channelsValuesForSending.get(channelNumber) == 1) {
                paramNumber = PARAM_NUMB_SPEECH_TAG_OPEN_ROLLET;
            } else if(channelNumber == CH_NUMB_OUT2 && channelsValuesForSending.get(channelNumber) == 1) {
                paramNumber = PARAM_NUMB_SPEECH_TAG_CLOSE_ROLLET;
            } else if(channelNumber == CH_NUMB_IN1) {
                paramNumber = channelsValuesForSending.get(channelNumber) == 0 ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            } else if(channelNumber == CH_NUMB_IN2) {
                paramNumber = channelsValuesForSending.get(channelNumber) == 0 ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;
            }

            param_ = ControllersParametersHelper.getParamByNumber(paramNumber, parameters);
            if(param_ != null) speechTags.add(param_.getTitle());
        }

        return speechTags;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesJalousie(LinkedHashMap<Integer, Integer> channelsValuesForSending,
                                                                        Collection<ControllersParameter> parameters) {
        //region Declarations
        ArrayList<String> speechTags = new ArrayList<>();

        int paramNumber;
        ControllersParameter param_;
        //endregion

        // Add speech tags of parameters to ArrayList
        for(int channelNumber : channelsValuesForSending.keySet()) {

            paramNumber = Integer.MIN_VALUE;

            if(channelNumber == CH_NUMB_OUT1) {
                // Output 1 names turn up for 1, lift for 100 and comfort for 200; output 2 names
                // turn down for 1 and lower for 100; other values such as 0 use -128, a number no
                // parameter of this class uses, so no tag is added.
                if(channelsValuesForSending.get(channelNumber) == 1) paramNumber = PARAM_NUMB_SPEECH_TAG_TURN_UP;
                else if(channelsValuesForSending.get(channelNumber) == 100) paramNumber = PARAM_NUMB_SPEECH_TAG_LIFT;
                else if(channelsValuesForSending.get(channelNumber) == 200) paramNumber = PARAM_NUMB_SPEECH_TAG_COMFORT;
                else paramNumber = -128;
            } else if(channelNumber == CH_NUMB_OUT2) {
                if(channelsValuesForSending.get(channelNumber) == 1) paramNumber = PARAM_NUMB_SPEECH_TAG_TURN_DOWN;
                else if(channelsValuesForSending.get(channelNumber) == 100) paramNumber = PARAM_NUMB_SPEECH_TAG_LOWER;
                else paramNumber = -128;
            } else if(channelNumber == CH_NUMB_IN1) {
                paramNumber = channelsValuesForSending.get(channelNumber) == 0 ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            } else if(channelNumber == CH_NUMB_IN2) {
                paramNumber = channelsValuesForSending.get(channelNumber) == 0 ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;
            }

            param_ = ControllersParametersHelper.getParamByNumber(paramNumber, parameters);
            if(param_ != null) speechTags.add(param_.getTitle());
        }

        return speechTags;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesCurtain(LinkedHashMap<Integer, Integer> channelsValuesForSending,
                                                                       Collection<ControllersParameter> parameters) {
        //region Declarations
        ArrayList<String> speechTags = new ArrayList<>();

        int paramNumber;
        ControllersParameter param_;
        //endregion

        // Add speech tags of parameters to ArrayList
        for(int channelNumber : channelsValuesForSending.keySet()) {

            paramNumber = Integer.MIN_VALUE;

            if(channelNumber == CH_NUMB_OUT1) {
                // Output 1 names open for 100 and part-open (STEP_CURTAIN) for 200, output 2 names
                // close for 100; the stop value 50 goes to -128 and adds no tag.
                if(channelsValuesForSending.get(channelNumber) == 100) paramNumber = PARAM_NUMB_SPEECH_TAG_OPEN_CURTAIN;
                else if(channelsValuesForSending.get(channelNumber) == 200) paramNumber = PARAM_NUMB_SPEECH_TAG_STEP_CURTAIN;
                else paramNumber = -128;
            } else if(channelNumber == CH_NUMB_OUT2) {
                if(channelsValuesForSending.get(channelNumber) == 100) paramNumber = PARAM_NUMB_SPEECH_TAG_CLOSE_CURTAIN;
                else paramNumber = -128;
            } else if(channelNumber == CH_NUMB_IN1) {
                paramNumber = channelsValuesForSending.get(channelNumber) == 0 ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            } else if(channelNumber == CH_NUMB_IN2) {
                paramNumber = channelsValuesForSending.get(channelNumber) == 0 ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;
            }

            param_ = ControllersParametersHelper.getParamByNumber(paramNumber, parameters);
            if(param_ != null) speechTags.add(param_.getTitle());
        }

        return speechTags;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        //region Declarations
        boolean isDiscreteChannelWithTwoValuesOnly;
        //endregion

        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        // In usual mode every channel counts as two-valued, sensors included; in the shutter modes
        // only channels accepted by isInChannel do, which also covers sensor and energy-total
        // channels.
        switch (modeByte) {
            case MODE_USUAL: isDiscreteChannelWithTwoValuesOnly = true; break;
            case MODE_ROLLET: case MODE_JALOUSIE: case MODE_CURTAIN: isDiscreteChannelWithTwoValuesOnly = isInChannel(channelNumber); break;
            default: isDiscreteChannelWithTwoValuesOnly = false; break;
        }

        return isDiscreteChannelWithTwoValuesOnly;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params, Controller controller) {
        //region Declarations
        Collection<String> idsOfChannels;
        //endregion

        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        // Only usual mode lists independent impulse outputs; the cast to LinkedHashSet holds
        // because each branch assigns a LinkedHashSet.
        switch (modeByte) {
            case MODE_USUAL: idsOfChannels = getIdsOfIndependenceOutImpulseChannels_Usual(channels, controller); break;
            case MODE_ROLLET: case MODE_JALOUSIE: case MODE_CURTAIN: idsOfChannels = new LinkedHashSet<>(); break;
            default: idsOfChannels = new LinkedHashSet<>(); break;
        }

        return (LinkedHashSet<String>) idsOfChannels;
    }

    private LinkedHashSet<String> getIdsOfIndependenceOutImpulseChannels_Usual(Collection<Channel> channels, Controller controller) {
        //region Declarations
        LinkedHashSet<String> idsOfChannels = new LinkedHashSet<>();
        //endregion

        for(Channel channel : channels) {
            // Keys are built from the controller and channel, so the set identifies channels
            // across controllers; inputs and static outputs are left out.
            if(isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                idsOfChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }

        return idsOfChannels;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        //region Declarations
        Collection<String> idsOfChannels;
        //endregion

        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_USUAL: idsOfChannels = getIdsOfIndependenceOutTriggerChannels_Usual(channels, controller); break;
            case MODE_ROLLET: case MODE_JALOUSIE: case MODE_CURTAIN: idsOfChannels = new LinkedHashSet<>(); break;
            default: idsOfChannels = new LinkedHashSet<>(); break;
        }

        // Same cast as in the impulse method; every branch assigns a LinkedHashSet.
        return (LinkedHashSet<String>) idsOfChannels;
    }

    private LinkedHashSet<String> getIdsOfIndependenceOutTriggerChannels_Usual(Collection<Channel> channels, Controller controller) {
        //region Declarations
        LinkedHashSet<String> idsOfChannels = new LinkedHashSet<>();
        //endregion

        for(Channel channel : channels) {
            // Static outputs only; together with the impulse method this splits the outputs of
            // usual mode into two disjoint sets.
            if(isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                idsOfChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }

        return idsOfChannels;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        //region Declarations
        int convertedValue;
        //endregion

        if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode) && isChannelOfSensor(channelNumber)) {
            // Sensor channels convert through ModeSensorHelper with sensor index 1 to 3;
            // isChannelOfSensor already limits this branch to channels 4 to 6, so the inner
            // default is not reached.
            switch (channelNumber) {
                case CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1:
                case CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2:
                case CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3:
                    convertedValue = ModeSensorHelper.convertValueForModel(controllerMode,
                            getChannelIndexOfSensorByChannelNumber(channelNumber), channelValue);
                    break;
                default:
                    convertedValue = -1;
                    break;
            }
        } else {
            // All other channels, discrete inputs and outputs and also the energy-total halves,
            // use the discrete string conversion.
            convertedValue = ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
        }

        return convertedValue;
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        //region Declarations
        String valueString;
        byte channelIndex;
        //endregion

        //region Sensors
        if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode) && isChannelOfSensor(channelNumber)) {
            // Sensor readings of -10000 display the absent-sensor string; any other reading is
            // formatted by ModeSensorHelper for the channel's sensor index.
            switch (channelNumber) {
                case CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1:
                case CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2:
                case CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3:
                    channelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
                    if(channelValue == -10000) valueString = RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR; // sensor is absent
                    else valueString = ModeSensorHelper.convertValueForUi(controllerMode, channelIndex, channelValue);
                    break;
                default:
                    valueString = "";
                    break;
            }
        } else {
            // Without a sensor in the mode, channels 4 to 6 are shown as discrete values too.
            valueString = ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        }
        //endregion

        return valueString;
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Every parameter is converted with the same second argument 1, so controllerMode and
        // paramNumber do not change the result.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        //region Declarations
        String valueString;
        //endregion

        valueString = ControllersParametersHelper.convertParamValueToString(paramValue, 1);

        return valueString;
    }

    //region Methods for statistics
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion,
                                                                                 Collection<ControllersParameter> params) {
        //region Declarations
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        //endregion

        channelsNumbers.add(CH_NUMB_OUT1);
        // The four discrete channels are always recorded; sensor channels are added only when the
        // mode reports a sensor and its type is not the absent code 15.
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_IN1);
        channelsNumbers.add(CH_NUMB_IN2);

        // 15 is the type value of an absent sensor
        if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode) && ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerMode) != 15) {
            channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1);
            // The second and third sensor channels depend on the sensor type encoded in the mode
            // value.
            if(ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode))
                channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2);
            if(ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode))
                channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3);
        }

        return channelsNumbers;
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        //region Declarations
        ArrayList<Integer> channelsNumbers = new ArrayList<>();
        //endregion

        channelsNumbers.add(CH_NUMB_OUT1);
        // Here a firmware check alone decides, and when it passes all three sensor channels are
        // listed without looking at the sensor type.
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_IN1);
        channelsNumbers.add(CH_NUMB_IN2);

        if(FirmwareHelper.isFirmwareWithSensor_SonoffDualR2(firmwareVersion)) {
            channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1);
            channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2);
            channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3);
        }

        return channelsNumbers;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        //region Declarations
        ArrayList<Integer> paramsNumbers = new ArrayList<>();
        //endregion

        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);

        // The relay mode parameter is the only parameter kept in statistics, in both statistics
        // parameter methods.
        return paramsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion,
                                                                                Collection<ControllersParameter> params) {
        //region Declarations
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        //endregion

        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return paramsNumbers;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues,
            Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {

        //region Declarations
        byte modeByte = ControllersParametersHelper.getModeBits(mode);

        // Usual mode yields one row per output; the shutter modes yield a single row with the
        // controller's state title; unknown bits yield one row with an empty state.
        ArrayList<StatisticsEntityDataUi> entitiesList_outputChannels;
        //endregion

        switch (modeByte) {
            case MODE_USUAL: entitiesList_outputChannels =
                    getChannelsCommandsForStatistics_OutChannels_Usual(controllerKey, mode, channels, channelsValues, controller, commands); break;
            default:
                entitiesList_outputChannels = new ArrayList<>();
                String controllerState;
                StatisticsEntityDataUi entityData;

                switch (modeByte) {
                    case MODE_ROLLET: controllerState = getStateTitleByChannelsValues_Rollet(channelsValues); break;
                    case MODE_JALOUSIE: controllerState = getStateTitleByChannelsValues_Jalousie(channelsValues); break;
                    case MODE_CURTAIN: controllerState = getStateTitleByChannelsValues_Curtain(channelsValues); break;
                    default: controllerState = ""; break;
                }

                // The state row uses a resource label and CHANNEL_NUMBER_UNDEFINED, since it
                // belongs to no single channel.
                String controllerStateLabel = AppCore.getContext().getString(R.string.statistics_controller_state_label);
                entityData = new StatisticsEntityDataUi(controllerStateLabel, controllerState, "",
                        ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                entitiesList_outputChannels.add(entityData);
                break;
        }

        return entitiesList_outputChannels;
    }

    /**
     * Builds one statistics row per output present in channelsValues, named by the command alias
     * that matches the output's recorded value.
     */
    private ArrayList<StatisticsEntityDataUi> getChannelsCommandsForStatistics_OutChannels_Usual(
            String controllerTypeKey, byte modeParamValue, Collection<Channel> channels, Map<Integer, Integer> channelsValues,
            Controller controller, Map<String, Set<ChannelCommand_v2>> channelsWithCommands) {
        //region Declarations
        ArrayList<StatisticsEntityDataUi> outChannels = new ArrayList<>();
        //endregion

        for(Integer channelNumber : channelsValues.keySet()) {
            // Null keys and inputs are skipped, as are values that are null or outputs absent from
            // channels.
            if(channelNumber == null || isInChannel(channelNumber)) continue;

            Integer channelValue = channelsValues.get(channelNumber);
            if(channelValue == null) continue;

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if(channel == null) continue;

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, modeParamValue);
            String commandName;

            // A value that ChannelsHelper recognises as a countdown timer appends the converted
            // time in parentheses to the command name.
            String valueAddition = ChannelsHelper.isChannelValueCountdownTimer(channelValue) ?
                    (" (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")") : "";

            // The channel key includes the mode byte, and the command key comes from the same
            // reverse lookup used for live values; for example a static output recorded at 0 in
            // usual mode resolves to OutOff's alias.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelsWithCommands.get(channelKey),
                    getCommandKeyByChannelValue(modeParamValue, channelNumber, channelValue, channels));
            // Without a matching command only the timer addition remains, which may be empty.
            commandName = (command == null ? "" : command.getAlias()).concat(valueAddition);

            String channelName = channel.getName();
            StatisticsEntityDataUi entityData = new StatisticsEntityDataUi(channelName, commandName, "", channelNumber);

            outChannels.add(entityData);
        }

        return outChannels;
    }

    /**
     * Either output missing from the map gives "".
     */
    private String getStateTitleByChannelsValues_Rollet(Map<Integer, Integer> channelsValues) {
        //region Declarations
        String state;

        Integer channelNumber1 = channelsValues.get(CH_NUMB_OUT1);
        Integer channelNumber2 = channelsValues.get(CH_NUMB_OUT2);

        String stateKey = "";
        ControllerState state_;
        //endregion

        if(channelNumber1 == null || channelNumber2 == null) return "";

        // Both 0 reads as Waiting, output 1 positive with output 2 at 0 as Opening, and the
        // reverse as Closing; both positive leaves stateKey empty, and the title is then ""
        // whenever getTypeByKey returns null for it.
        if(channelNumber1 == 0 && channelNumber2 == 0) stateKey = ControllerState.Waiting.getKey();
        else if(channelNumber1 > 0 && channelNumber2 == 0) stateKey = ControllerState.Opening.getKey();
        else if(channelNumber1 == 0 && channelNumber2 > 0) stateKey = ControllerState.Closing.getKey();

        state_ = ControllerState.getTypeByKey(stateKey);
        state = state_ == null ? "" : state_.getTitle();

        return state;
    }

    private String getStateTitleByChannelsValues_Jalousie(Map<Integer, Integer> channelsValues) {
        //region Declarations
        String state;

        Integer channelNumber1 = channelsValues.get(CH_NUMB_OUT1);
        Integer channelNumber2 = channelsValues.get(CH_NUMB_OUT2);

        String stateKey = "";
        ControllerState state_;
        //endregion

        if(channelNumber1 == null || channelNumber2 == null) return "";

        // Jalousie needs exact values, for example 1/0 for TurningUp; Comfort checks only output 1
        // for 200, whatever output 2 holds.
        if(channelNumber1 == 0 && channelNumber2 == 0) stateKey = ControllerState.Waiting.getKey();
        else if(channelNumber1 == 100 && channelNumber2 == 0) stateKey = ControllerState.Lifting.getKey();
        else if(channelNumber1 == 0 && channelNumber2 == 100) stateKey = ControllerState.Lowering.getKey();
        else if(channelNumber1 == 1 && channelNumber2 == 0) stateKey = ControllerState.TurningUp.getKey();
        else if(channelNumber1 == 0 && channelNumber2 == 1) stateKey = ControllerState.TurningDown.getKey();
        else if(channelNumber1 == 200) stateKey = ControllerState.Comfort.getKey();

        state_ = ControllerState.getTypeByKey(stateKey);
        state = state_ == null ? "" : state_.getTitle();

        return state;
    }

    private String getStateTitleByChannelsValues_Curtain(Map<Integer, Integer> channelsValues) {
        //region Declarations
        String state;

        Integer channelNumber1 = channelsValues.get(CH_NUMB_OUT1);
        Integer channelNumber2 = channelsValues.get(CH_NUMB_OUT2);

        String stateKey = "";
        ControllerState state_;
        //endregion

        if(channelNumber1 == null || channelNumber2 == null) return "";

        // Curtain adds Stopping for 50/50 and PartOpening for 200/0 to the rollet-style states,
        // using exact values throughout.
        if(channelNumber1 == 0 && channelNumber2 == 0) stateKey = ControllerState.Waiting.getKey();
        else if(channelNumber1 == 50 && channelNumber2 == 50) stateKey = ControllerState.Stopping.getKey();
        else if(channelNumber1 == 100 && channelNumber2 == 0) stateKey = ControllerState.Opening.getKey();
        else if(channelNumber1 == 0 && channelNumber2 == 100) stateKey = ControllerState.Closing.getKey();
        else if(channelNumber1 == 200 && channelNumber2 == 0) stateKey = ControllerState.PartOpening.getKey();

        state_ = ControllerState.getTypeByKey(stateKey);
        state = state_ == null ? "" : state_.getTitle();

        return state;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues,
            Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {

        //region Declarations
        ArrayList<StatisticsEntityDataUi> entitiesList = new ArrayList<>();

        int channelNumber;
        String channelValue, channelName, mea;
        //endregion

        for(int i = 0; i < channelsValues.size(); i++) {
            // SparseIntArray is walked by index; outputs are skipped, and every other channel,
            // including sensors, the energy-total halves and the virtual channel, is reported if
            // present in channels.
            channelNumber = channelsValues.keyAt(i);
            if(isOutChannel(channelNumber)) continue;

            // The value goes to text here and is parsed back as an int below, so the round trip
            // cannot fail for values read from the array.
            channelValue = String.valueOf(channelsValues.get(channelNumber));

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if(channel == null) continue;

            // Channels 4 to 6 are formatted through convertChannelValueFromModelToUi, which treats
            // them as sensors only when the mode byte reports a sensor and otherwise as discrete
            // values.
            if(channelNumber == CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1 ||
                    channelNumber == CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2 ||
                    channelNumber == CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3) { // Sensors
                channelValue = convertChannelValueFromModelToUi(mode, channelNumber, Integer.parseInt(channelValue));
            } else { // Discrete data
                // Discrete inputs show the alias of the command matching their value, or "" when
                // no command matches.
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
                ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(channelKey),
                        getCommandKeyByChannelValue(mode, channelNumber, Integer.parseInt(channelValue), channels));
                channelValue = command == null ? "" : command.getAlias();
            }

            channelName = channel.getName();
            // Only sensor channels get a unit of measure; the rest get "".
            mea = getMeaByChannelNumber(channelNumber, mode);
            StatisticsEntityDataUi entityData = new StatisticsEntityDataUi(channelName, channelValue, mea, channelNumber);

            entitiesList.add(entityData);
        }

        return entitiesList;
    }

    /**
     * Returns mea value for sensor if necessary
     * @param channelNumber  Number of channel
     * @param modeParamValueWithModes  Value of mode parameter
     * @return  Mea value of sensor if it is sensor channel, else empty string
     */
    private String getMeaByChannelNumber(int channelNumber, byte modeParamValueWithModes) {
        //region Declarations
        String mea;

        byte channelIndex;
        //endregion

        switch (channelNumber) {
            case CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3:
                // The sensor index 1 to 3 and the mode byte together select the unit.
                channelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
                mea = ModeSensorHelper.getMeaByChannelIndex(channelIndex, modeParamValueWithModes);
                break;
            default:
                mea = "";
                break;
        }

        return mea;
    }
    //endregion

    //region Virtual methods which are reserved for other purposes
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        // No command lets the user set a value at the controller, channel or parameter level; the
        // next two methods also return false.
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        //region Declarations
        boolean isValueCorrect;
        //endregion

        if(channelNumber == CH_NUMB_IN1 || channelNumber == CH_NUMB_IN2) isValueCorrect = channelValue >= 0;
        else isValueCorrect = true;

        // Inputs must be non-negative, for example -1 on input 1 is rejected; every other channel
        // accepts any number, and the string overload accepts every string.
        return isValueCorrect;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        // Integer.MIN_VALUE serves as the "no value" result here and in the other stub methods
        // below.
        return Integer.MIN_VALUE;
    }

    @Override
    public String getParamMea(byte modeParamValue, int paramNumber) {
        return "";
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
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
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int modeParamValue, ControllersParameter param, String commandKey) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public boolean needSumChannelValue(int modeParamValue, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        // The virtual channel is always independent; in usual mode every channel is, while in the
        // shutter modes only channels accepted by isInChannel are, so rollet output 1 gives false.
        return isVirtualChannel(channelNumber) ||
                (ControllersParametersHelper.getModeBits(controllerMode) != MODE_USUAL ? isInChannel(channelNumber) : true);
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsOfGroup, int modeParamValue, boolean useLong) {}

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                        Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        //region Declarations
        byte channelIndex;
        //endregion

        switch (channelNumber) {
            // Sensor channels map to indexes 1 to 3 in the same pairs as
            // getSensorsIndexesByChannelsNumbers; any other channel gets -128.
            case CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1: channelIndex = 1; break;
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2: channelIndex = 2; break;
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3: channelIndex = 3; break;
            default: channelIndex = -128; break;
        }

        return channelIndex;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // The complex virtual channel is always number 9.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte modeParamValue) {
        return true;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Only the two outputs report daily averages, in every mode.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        // The mode and channels arguments are not used by these overloads; the answer depends only
        // on the channel number.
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
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        //region Declarations
        ArrayList<EnergyMonitorHelper> helpers = new ArrayList<>();
        //endregion

        helpers.add(mEnergyMonitorHelper);

        // A new list holding the single energy-monitor helper built in the constructor.
        return helpers;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Channels of this controller have no help text.
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        // RTC help text comes from string resources.
        return new HelpInfo(AppCore.getContext().getString(R.string.help_info_rtc_title),
                AppCore.getContext().getString(R.string.help_info_rtc_text_sda_gpio4_scl_gpio14));
    }

    /**
     * Returns a new empty list on each call; the constructor hands one such list to PortHelper.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {
        //region Declarations
        ArrayList<ControllerPort> ports = new ArrayList<>();
        //endregion

        return ports;
    }

    @Override
    public PortHelper getPortHelper() {
        // Returns the single PortHelper built in the constructor.
        return mPortHelper;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Statistics data is returned as received, with no channel conversion.
        return data;
    }

    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber,
                                                            SparseIntArray responseChannelsValues) {
        //region Declarations
        int value;
        int valueSmallWord, valueBigWord;
        //endregion

        switch (channelNumber) {
            // Either half of the total returns the joined value of both halves. A half missing
            // from responseChannelsValues counts as 0.
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
                valueSmallWord = responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, 0);
                valueBigWord = responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, 0);
                // Both halves are combined in one fixed order, small word then big word, so asking
                // for 7 or for 8 gives the same total.
                value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(valueSmallWord, valueBigWord, false);
                break;
            default:
                // Any other channel returns its stored value, or ChannelsHelper.VALUE_UNDEFINED
                // when responseChannelsValues has no entry for it.
                value = responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
                break;
        }

        return value;
    }
    //endregion

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        //region Declarations
        LinkedHashMap<Integer, Integer> indexesByNumbers = new LinkedHashMap<>();
        //endregion

        indexesByNumbers.put(CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1, 1);
        // Same channel-to-index pairs as getChannelIndexOfSensorByChannelNumber, in insertion
        // order.
        indexesByNumbers.put(CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2, 2);
        indexesByNumbers.put(CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3, 3);

        return indexesByNumbers;
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        // Returns a copy, so changes made by the caller do not reach SENSOR_TYPES.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    //region Private methods
    private static boolean isChannelOfSensor(int channelNumber) {
        // True only for channels 4, 5 and 6; the energy-total halves are not sensor channels.
        return channelNumber == CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1 ||
                channelNumber == CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2 ||
                channelNumber == CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3;
    }

    public static boolean isInChannel(int channelNumber) {
        // Accepts 2 to 8: both inputs, the three sensor channels and the two energy-total halves;
        // the virtual channel 9 is neither an input nor an output.
        return channelNumber == CH_NUMB_IN1 || channelNumber == CH_NUMB_IN2 || isChannelOfSensor(channelNumber)
                || channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD
                || channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD;
    }

    public static boolean isOutChannel(int channelNumber) {
        // Only channels 0 and 1 are outputs.
        return channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2;
    }
    //endregion
}
