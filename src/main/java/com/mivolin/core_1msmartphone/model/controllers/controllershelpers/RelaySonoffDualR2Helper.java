/*
 * Translates between the raw values of a two-output, two-input relay controller and the app's
 * command keys, controller states, speech tags and statistics rows, with the behaviour chosen by a
 * controller mode. Nearly every method extracts the mode with
 * ControllersParametersHelper.getModeBits and switches over usual (0), rollet (1), jalousie (2)
 * and curtain (3). In usual mode OUT1 and OUT2 are independent on/off channels. In the other three
 * modes the pair is driven together by controller-level commands such as open, lift or comfort.
 * Channels 2 to 8 are inputs, and 4 to 6 double as energy-monitor or sensor readings, resolved
 * through EnergyMonitorHelper and ModeSensorHelper. A single lazily built instance owns the
 * energy-monitor, port, statistic and per-mode helpers; the per-mode helpers turn OUT1/OUT2 values
 * back into controller command keys.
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

/*
 * Modes
 * 0 - usual mode
 * 1 - rollet
 * 2 - jalousie
 * 3 - curtain
 */

public class RelaySonoffDualR2Helper extends ControllerHelperBase {

    private final String TAG = "1m_cRelaySonoffDualR2Helper";
    /**
     * Prefix for MivoLinLogWriter lines; the trailing space separates it from the method name.
     */
    private static final String TAG_LOG = "cRelaySonoffDualR2Helper ";

    /**
     * Set lazily by getInstance(). The constructor is private, so this is the sole instance, and
     * the delegate helpers built in the constructor are shared by every caller of the singleton.
     */
    private static RelaySonoffDualR2Helper instance;

    // values of modes-commands which is used in program
    public static final int MODE_USUAL = 0;
    /**
     * Mode numbers compared against the result of ControllersParametersHelper.getModeBits
     * throughout. getModes() offers exactly these four. getModeKey maps 1, 2 and 3 to the keys
     * rollet, jalousie and gate1, and usual mode has the empty key. getModeNumberFromModeByte maps
     * the four modes onto indices 0 to 3 of the relay-mode title array.
     */
    public static final int MODE_ROLLET = 1;
    public static final int MODE_JALOUSIE = 2;
    public static final int MODE_CURTAIN = 3;

    // numbers of channels which is used in program
    public static final int CH_NUMB_OUT1 = 0;
    /**
     * Only OUT1 and OUT2 pass isOutChannel; every number from 2 to 8 passes isInChannel, so the
     * energy-monitor and sensor channels are handled as inputs too. Channels 4, 5 and 6 are read
     * as sensor readings 1, 2 and 3 when the mode value reports a sensor (see
     * getChannelIndexOfSensorByChannelNumber), and otherwise as energy-monitor quantities.
     * Channels 7 and 8 are the two halves of one total, merged in
     * getChannelValueBySmallAndBigWordsIfNecessary.
     */
    public static final int CH_NUMB_OUT2 = 1;
    public static final int CH_NUMB_IN1 = 2;
    public static final int CH_NUMB_IN2 = 3;
    public static final int CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1 = 4;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2 = 5;
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3 = 6;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD = 7;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD = 8;
    public static final int CH_NUMB_VIRTUAL = 9;

    // numbers of params which is used in program
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Parameter numbers looked up with ControllersParametersHelper.getParamByNumber, not declared
     * in numeric order. OUT1 uses 1 to 4 (type, delay on, delay off, init value), OUT2 uses 5 to 8
     * in the same pattern, and the inputs use 9 to 12 as type/link pairs. The negative numbers
     * further down hold names, visibility flags and speech tags and are looked up the same way.
     */
    public static final int PARAM_NUMB_OUT1_INIT_VALUE = 4;
    public static final int PARAM_NUMB_OUT2_INIT_VALUE = 8;
    public static final int PARAM_NUMB_OUT1_TYPE = 1;
    public static final int PARAM_NUMB_OUT2_TYPE = 5;
    public static final int PARAM_NUMB_IN1_TYPE = 9;
    public static final int PARAM_NUMB_IN1_LINK = 10;
    public static final int PARAM_NUMB_IN2_TYPE = 11;
    public static final int PARAM_NUMB_IN2_LINK = 12;
    public static final int PARAM_NUMB_OUT_COMFORT_LOWER_TIME = 13;
    public static final int PARAM_NUMB_OUT_COMFORT_ROTATION_STEPS_COUNT = 14;
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD = 15;
    /**
     * Second half of the energy-monitor initial value, paired with parameter 15; only the
     * EnergyMonitorHelper built in the constructor receives it.
     */
    private static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD = 16;
    public static final int PARAM_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1_NAME = -13;
    public static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2_NAME = -14;
    public static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3_NAME = -15;

    /**
     * Modes reported by getChannelMode for OUT1 and OUT2, derived from Channel.getIsImpulse();
     * getOutChannelsModes lists them with static first.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    /**
     * Link modes of IN1 and IN2, taken from parameter 10 or 12. getModeOfInChannel returns one of
     * these three, or -1 when the parameter is missing or holds another value.
     */
    public static final byte MODE_CH_IN_UNLINKED = 0;
    public static final byte MODE_CH_IN_LINKED_TO_OUT1 = 1;
    public static final byte MODE_CH_IN_LINKED_TO_OUT2 = 2;

    /**
     * Jalousie drive values. Lift and lower share 100, and turn up and turn down share 1, so a
     * value alone does not identify the command; the output does. Lift, turn-up and comfort go to
     * OUT1, while lower and turn-down go to OUT2. The jalousie speech-tag method compares against
     * the literals 100, 1 and 200 rather than these names, so a changed value must be matched
     * there too.
     */
    public static final int VALUE_COMFORT = 200;
    public static final int VALUE_TURN_UP = 1;
    public static final int VALUE_TURN_DOWN = 1;
    public static final int VALUE_LIFT = 100;
    public static final int VALUE_LOWER = 100;

    /**
     * Per-output delay parameters. Together with the type and init-value numbers they fill 1 to 8
     * in blocks of four, one block per output.
     */
    public static final int PARAM_NUMB_OUT1_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT2_DELAY_ON = 6;
    public static final int PARAM_NUMB_OUT2_DELAY_OFF = 7;

    public static final int PARAM_NUMB_IN1_NAME = -3;
    public static final int PARAM_NUMB_IN2_NAME = -4;

    public static final int PARAM_NUMB_OUT1_NAME = -1;
    public static final int PARAM_NUMB_OUT2_NAME = -2;

    /**
     * Speech-tag parameters for the four plain channels, with an on and an off tag per channel.
     * The speech-tag methods choose a number by channel and value, then add the title of the
     * parameter with that number. If the controller has no such parameter, nothing is added.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_OFF = -108;

    /**
     * Speech-tag parameters for controller-level commands. -109 and -110 are used in rollet mode,
     * -111 to -115 in jalousie mode and -116 to -118 in curtain mode. The jalousie and curtain
     * speech methods choose among them by the OUT1/OUT2 value.
     */
    public static final int PARAM_NUMB_SPEECH_TAG_OPEN_ROLLET = -109;
    public static final int PARAM_NUMB_SPEECH_TAG_CLOSE_ROLLET = -110;
    public static final int PARAM_NUMB_SPEECH_TAG_LIFT = -111;
    public static final int PARAM_NUMB_SPEECH_TAG_LOWER = -112;
    public static final int PARAM_NUMB_SPEECH_TAG_TURN_UP = -113;
    public static final int PARAM_NUMB_SPEECH_TAG_TURN_DOWN = -114;
    public static final int PARAM_NUMB_SPEECH_TAG_COMFORT = -115;
    public static final int PARAM_NUMB_SPEECH_TAG_OPEN_CURTAIN = -116;
    public static final int PARAM_NUMB_SPEECH_TAG_CLOSE_CURTAIN = -117;
    public static final int PARAM_NUMB_SPEECH_TAG_STEP_CURTAIN = -118;
    /**
     * Read only by the constructor, which hands these four energy-monitor speech tags to
     * EnergyMonitorHelper.
     */
    private static final int PARAM_NUMB_POWER_SPEECH_TAG_VALUE = -119;
    private static final int PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE = -120;
    private static final int PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE = -121;
    private static final int PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE = -122;

    /**
     * Visibility parameters of channels 4 to 8. getParamOfVisibility does not read them directly;
     * it asks mEnergyMonitorHelper, which received them in the constructor.
     */
    private static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY = -10;
    private static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY = -11;
    private static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY = -12;
    private static final int PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY = -9;

    /**
     * Visibility parameters of the four plain channels. isChannelVisible treats value 1 as visible
     * and any other stored value as hidden, and a missing parameter leaves the channel visible.
     */
    public static final int PARAM_NUMB_OUT1_VISIBILITY = -5;
    public static final int PARAM_NUMB_OUT2_VISIBILITY = -6;
    public static final int PARAM_NUMB_IN1_VISIBILITY = -7;
    public static final int PARAM_NUMB_IN2_VISIBILITY = -8;

    /**
     * Sensor title to sensor type code, filled once by the static block below in insertion order.
     * getSensorsTypes exposes that order through a fresh copy.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    /**
     * Parameter number handed to StatisticHelper in the constructor.
     */
    private static final int PARAM_NUMB_STATISTICS = 17;

    /**
     * Delegates created once in the constructor. The energy-monitor helper resolves channels 4 to
     * 8 for visibility and statistics. The three mode helpers convert OUT1/OUT2 values back to
     * controller command keys in getCommandKeyOfControllerByChannelsValues.
     */
    private EnergyMonitorHelper mEnergyMonitorHelper;
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;
    private RolletHelper mRolletHelper;
    private JalousieHelper mJalousieHelper;
    private CurtainHelper mCurtainHelper;

    /**
     * Curtain drive values. Open and close share 100 and are told apart only by the output they
     * are written to: OUT1 opens and OUT2 closes. Stop writes 50 to both outputs, and part-open
     * writes 200 to OUT1. The channel-value, state-title and speech-tag methods for curtain mode
     * all rely on this channel-plus-value pairing.
     */
    private static final int VALUE_CURTAIN_OPEN = 100;
    private static final int VALUE_CURTAIN_CLOSE = 100;
    private static final int VALUE_CURTAIN_STOP = 50;
    private static final int VALUE_CURTAIN_PART_OPEN = 200;

    private RelaySonoffDualR2Helper() {

        // The energy-monitor helper receives, in order, the five shared channel numbers 4 to 8,
        // the two init-value words, the four visibility parameter numbers and the four speech-tag
        // parameter numbers. It then receives four plain numbers whose use is defined inside
        // EnergyMonitorHelper. Changing any channel or parameter constant above changes what this
        // helper reads.
        mEnergyMonitorHelper = new EnergyMonitorHelper(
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
                1000);

        // getPorts() in this class returns an empty list, so the port helper starts without ports;
        // the remaining arguments are passed straight through to PortHelper.
        mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0, 0);
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

        // All three mode helpers get the same output pair, with OUT1 first and OUT2 second.
        mRolletHelper = new RolletHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);
        mJalousieHelper = new JalousieHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);
        mCurtainHelper = new CurtainHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);
    }

    static {
        // The absent entry is inserted first although its code, 15, is the largest. 15 is also the
        // sensor type that getChannelsNumbersOfStatisticsByControllerMode excludes. Each title
        // maps to a distinct code from 0 to 10, or to 15.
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

    // singleton
    public static synchronized RelaySonoffDualR2Helper getInstance() {
        // Synchronized on the class, so two threads calling first at the same time cannot each
        // build and publish their own helper.
        if (instance == null) {
            instance = new RelaySonoffDualR2Helper();
        }
        return instance;
    }

    /**
     * Turns the numeric firmware into its dotted string with FirmwareHelper and compares it with
     * the fixed reference string. The result is whatever isFirstVersionNewerThanSecond decides,
     * including how an equal version is treated.
     */
    public static boolean canUseDecimalTimeout(int firmwareNumber) {
        String firmwareValue = "0.7.2.59";
        String firmware = FirmwareHelper.getFirmwareVersionAsString(firmwareNumber);
        return FirmwareHelper.isFirstVersionNewerThanSecond(firmware, firmwareValue);
    }

    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> parameters, int numberOfChannel) {
        // A missing visibility parameter means visible. Channel 9 or an unknown number gets null
        // from getParamOfVisibility and so is visible. OUT1 with parameter -5 set to 0 is hidden,
        // because only the exact value 1 shows a channel whose parameter exists.
        ControllersParameter param = getParamOfVisibility(parameters, numberOfChannel);

        return param == null || param.getValue() == 1;
    }

    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> parameters, int numberOfChannel) {
        ControllersParameter outVisibilityParam;

        // Plain channels read their own negative parameter from the given list, and channels 4 to
        // 8 are resolved by the energy-monitor helper. Every other number, including the virtual
        // channel 9, yields null.
        switch (numberOfChannel) {
            case CH_NUMB_OUT1:
                outVisibilityParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_VISIBILITY, parameters);
                break;
            case CH_NUMB_OUT2:
                outVisibilityParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_VISIBILITY, parameters);
                break;
            case CH_NUMB_IN1:
                outVisibilityParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_VISIBILITY, parameters);
                break;
            case CH_NUMB_IN2:
                outVisibilityParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_VISIBILITY, parameters);
                break;
            case CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
                outVisibilityParam = mEnergyMonitorHelper.getParamOfVisibility(parameters, numberOfChannel);
                break;
            default:
                outVisibilityParam = null;
        }

        return outVisibilityParam;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        // all four type parameters must be present before any channel is changed
        ControllersParameter out1Param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_TYPE, controller.getParameters());
        if (out1Param == null) {
            return;
        }
        boolean out1IsImpulse = ChannelsHelper.isImpulseByType(out1Param.getValue());

        ControllersParameter out2Param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_TYPE, controller.getParameters());
        if (out2Param == null) {
            return;
        }
        boolean out2IsImpulse = ChannelsHelper.isImpulseByType(out2Param.getValue());

        ControllersParameter in1Param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_TYPE, controller.getParameters());
        if (in1Param == null) {
            return;
        }
        boolean in1IsImpulse = ChannelsHelper.isImpulseByType(in1Param.getValue());

        ControllersParameter in2Param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_TYPE, controller.getParameters());
        if (in2Param == null) {
            return;
        }
        boolean in2IsImpulse = ChannelsHelper.isImpulseByType(in2Param.getValue());

        // Out1
        Channel out1 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1);
        // Each channel is changed only if the controller actually has it. A missing channel is
        // skipped while the others are still updated.
        if (out1 != null) {
            ChannelsHelper.setChannelImpulse(out1, out1IsImpulse);
        }

        // Out2
        Channel out2 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT2);
        if (out2 != null) {
            ChannelsHelper.setChannelImpulse(out2, out2IsImpulse);
        }

        // In1
        Channel in1 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_IN1);
        if (in1 != null) {
            ChannelsHelper.setChannelImpulse(in1, in1IsImpulse);
        }

        // In2
        Channel in2 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_IN2);
        if (in2 != null) {
            ChannelsHelper.setChannelImpulse(in2, in2IsImpulse);
        }
    }

    @Override
    public Map<String, String> getCommandTitles(String controllerKey, String controllerChannelKey, ArrayList<String> titlesFromModeConstructor, int controllerModeAsInt) {
        // it will be returned Map<commandKey, commandTitle>

        Map<String, String> allCommandsTitles = new HashMap<>();

        // Returns a map from command key to title for every command of one channel that survives
        // the filters below. Stop and inverse always get their type names. Other commands must
        // belong to the current mode or be in-commands, and then take a title from
        // titlesFromModeConstructor at the index getCommandNumberInCommandsList gives. Example in
        // jalousie mode with titles [a, b, c]: OutLift gets a, OutTurnUp gets b and OutComfort
        // gets c, while an OutOn command is left out of the map.
        Set<ChannelCommand_v2> controllerChannelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, controllerChannelKey);
        byte mode = ControllersParametersHelper.getModeBits(controllerModeAsInt);

        for (ChannelCommand_v2 command : controllerChannelCommands) {

            if (command.getType() == ChannelCommandType.OutStop) { // Stop command is special, it is independent of any mode
                allCommandsTitles.put(command.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }

            if (command.getType() == ChannelCommandType.DiscreteInverse) {
                allCommandsTitles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
                continue;
            }

            if ((titlesFromModeConstructor.size() < 2) && ((command.getType() == ChannelCommandType.OutOff) || (command.getType() == ChannelCommandType.InInactive))) {
                // second command of the pair gets no title when fewer than two titles are given
                continue;
            }

            // A mode value outside 0 to 3 matches none of the four filters, so every remaining
            // command goes on to the title lookup.
            if (mode == MODE_USUAL && ((!isUsualModeOutCommand(command.getType()) && !isInCommand(command.getType())))) {
                continue;
            }

            if (mode == MODE_ROLLET && ((!isRolletModeOutCommand(command.getType())) && !isInCommand(command.getType()))) {
                continue;
            }

            if (mode == MODE_JALOUSIE && ((!isJalousieModeOutCommand(command.getType())) && !isInCommand(command.getType()))) {
                continue;
            }

            if (mode == MODE_CURTAIN && ((!isCurtainModeOutCommand(command.getType()) && !isInCommand(command.getType())))) {
                continue;
            }

            int commandNumb;
            if (titlesFromModeConstructor.size() == 1) { // we use index 0 (for cases when simple command like OutOn has not array of titles)
                commandNumb = 0;
            } else {
                commandNumb = getCommandNumberInCommandsList(command.getType());
            }

            String title;
            // An index past the end of the list throws and is caught: the failure is logged and
            // the key still gets an empty title. Example: OutComfort with two titles asks for
            // index 2 and ends up with an empty string. The same happens to every command that
            // reaches this point when the list is empty.
            try {
                title = titlesFromModeConstructor.get(commandNumb);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandTitles() ");
                title = "";
            }
            allCommandsTitles.put(command.getKey(), title);
        }

        return allCommandsTitles;
    }

    /**
     * InValue is not counted as an in-command here and is no out-command of any mode, so
     * getCommandTitles drops InValue commands in each of the four modes.
     */
    private boolean isInCommand(ChannelCommandType commandType) {
        return commandType == ChannelCommandType.InActive || commandType == ChannelCommandType.InInactive;
    }

    private boolean isUsualModeOutCommand(ChannelCommandType commandType) {
        return commandType == ChannelCommandType.OutOn || commandType == ChannelCommandType.OutOff;
    }

    private boolean isRolletModeOutCommand(ChannelCommandType commandType) {
        return commandType == ChannelCommandType.OutOpen || commandType == ChannelCommandType.OutClose
                || commandType == ChannelCommandType.OutStop;
    }

    private boolean isJalousieModeOutCommand(ChannelCommandType commandType) {
        return commandType == ChannelCommandType.OutLift || commandType == ChannelCommandType.OutLower
                || commandType == ChannelCommandType.OutTurnUp || commandType == ChannelCommandType.OutTurnDown
                || commandType == ChannelCommandType.OutComfort || commandType == ChannelCommandType.OutStop;
    }

    private boolean isCurtainModeOutCommand(ChannelCommandType commandType) {
        return commandType == ChannelCommandType.OutOpen || commandType == ChannelCommandType.OutClose
                || commandType == ChannelCommandType.OutPartOpen
                || commandType == ChannelCommandType.OutStop;
    }

    /**
     * Index into the title list: comfort is third, the second command of an on/off, in, turn or
     * open pair is second, and everything else is first. OutTurnUp and OutTurnDown both land on
     * index 1, and OutLift and OutLower both land on index 0.
     */
    private int getCommandNumberInCommandsList(ChannelCommandType commandType) {

        if (commandType == ChannelCommandType.OutComfort) {
            return 2;
        } else if (isSecondCommandInThePairOfCommands(commandType)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * OutStop is listed here, but getCommandTitles assigns its title earlier and never asks for
     * its index.
     */
    private boolean isSecondCommandInThePairOfCommands(ChannelCommandType commandType) {
        return commandType == ChannelCommandType.OutOff
                || commandType == ChannelCommandType.OutTurnUp
                || commandType == ChannelCommandType.OutTurnDown
                || commandType == ChannelCommandType.InInactive
                || commandType == ChannelCommandType.OutPartOpen
                || commandType == ChannelCommandType.OutStop;
    }

    /**
     * Every channel-level command key this controller can use, in a fixed order: the output pair
     * and stop, then the input pair and value, then inverse.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {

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

    /**
     * channelMode is ignored, making this identical to getCommandsKeysOfChannel. The split is by
     * channel type, not number. An input-type channel gets InValue alone when the mode value
     * reports a sensor and its number is 4, 5 or 6, and the active/inactive pair otherwise. Any
     * other channel gets on, off and inverse. A null channel yields an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if (selectedChannel == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(selectedChannel.getChannelType())) {
            if ((ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) && isChannelOfSensor(selectedChannel.getNumber())) {
                commandsKeys.add(ChannelCommandType.InValue.toString());
            } else {
                commandsKeys.add(ChannelCommandType.InActive.toString());
                commandsKeys.add(ChannelCommandType.InInactive.toString());
            }
        } else {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeys;
    }

    /**
     * Same rules as the channel-mode variant above; keep the two in step when changing either.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            if ((ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) && isChannelOfSensor(channel.getNumber())) {
                commandsKeys.add(ChannelCommandType.InValue.toString());
            } else {
                commandsKeys.add(ChannelCommandType.InActive.toString());
                commandsKeys.add(ChannelCommandType.InInactive.toString());
            }
        } else {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeys;
    }

    /**
     * Parameters offer no commands on this controller, so every parameter-command query returns a
     * new, empty set.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {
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

    /**
     * Every controller-level command key across rollet, jalousie and curtain, each listed once;
     * OutOpen, OutClose and OutStop are shared between modes.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {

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

    /**
     * The channels argument is not consulted; the control pair is always OUT1 then OUT2.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> groups = new LinkedHashSet<>();

        groups.add(CH_NUMB_OUT1);
        groups.add(CH_NUMB_OUT2);

        return groups;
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
     * Inverse of getModeKey: rollet, jalousie and gate1 select the rollet, jalousie and curtain
     * sets. Any other key, including the empty key of usual mode, gives an empty set. The key must
     * not be null, since equals is called on it.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {

        if (controllerModeKey.equals("rollet")) {
            return getCommandsKeysOfControllerByMode(MODE_ROLLET);
        }

        if (controllerModeKey.equals("jalousie")) {
            return getCommandsKeysOfControllerByMode(MODE_JALOUSIE);
        }

        if (controllerModeKey.equals("gate1")) {
            return getCommandsKeysOfControllerByMode(MODE_CURTAIN);
        }

        return new LinkedHashSet<>();
    }

    /**
     * Usual mode has no controller-level commands. Stop appears in all three other modes, and
     * curtain adds part-open after stop. A mode value outside 0 to 3 matches no case and leaves
     * the set empty.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerModeAsInt) {

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        byte modeBits = ControllersParametersHelper.getModeBits(controllerModeAsInt);
        switch (modeBits) {
            case MODE_USUAL:
                // intentionally left empty
                break;
            case MODE_ROLLET:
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
            case MODE_CURTAIN:
                commandsKeys.add(ChannelCommandType.OutOpen.toString());
                commandsKeys.add(ChannelCommandType.OutClose.toString());
                commandsKeys.add(ChannelCommandType.OutStop.toString());
                commandsKeys.add(ChannelCommandType.OutPartOpen.toString());
        }

        return commandsKeys;
    }

    /**
     * Returns the type name only when the key belongs to the current mode, and the empty string
     * otherwise. Example: OutLift under rollet mode finds no match and gives an empty title, while
     * under jalousie it gives OutLift's name.
     */
    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {

        String commandTitle = "";
        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        switch (modeBits) {
            case MODE_USUAL:
                // intentionally left empty
                break;
            case MODE_ROLLET:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    return ChannelCommandType.OutOpen.getName();
                }
                if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    return ChannelCommandType.OutClose.getName();
                }
                if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    return ChannelCommandType.OutStop.getName();
                }

                break;
            case MODE_JALOUSIE:
                if (commandKey.equals(ChannelCommandType.OutLift.toString())) {
                    return ChannelCommandType.OutLift.getName();
                }
                if (commandKey.equals(ChannelCommandType.OutLower.toString())) {
                    return ChannelCommandType.OutLower.getName();
                }
                if (commandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
                    return ChannelCommandType.OutTurnUp.getName();
                }
                if (commandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
                    return ChannelCommandType.OutTurnDown.getName();
                }
                if (commandKey.equals(ChannelCommandType.OutComfort.toString())) {
                    return ChannelCommandType.OutComfort.getName();
                }
                if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    return ChannelCommandType.OutStop.getName();
                }

                break;
            case MODE_CURTAIN:

                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    return ChannelCommandType.OutOpen.getName();
                }
                if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    return ChannelCommandType.OutClose.getName();
                }
                if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    return ChannelCommandType.OutStop.getName();
                }
                if (commandKey.equals(ChannelCommandType.OutPartOpen.toString())) {
                    return ChannelCommandType.OutPartOpen.getName();
                }

                break;
        }

        return commandTitle;
    }

    /**
     * Only usual mode gives a channel its own commands (on, off, inverse). In the three other
     * modes OUT1/OUT2 are driven through controller-level commands instead, so the set stays
     * empty. The channel and params arguments are not consulted.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        switch (modeBits) {
            case MODE_USUAL:
                commandsKeys.add(ChannelCommandType.OutOn.toString());
                commandsKeys.add(ChannelCommandType.OutOff.toString());
                commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
                break;
            case MODE_ROLLET:
                // intentionally left empty
                break;
            case MODE_JALOUSIE:
                // intentionally left empty
                break;
            case MODE_CURTAIN:
                // intentionally left empty
                break;
        }

        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    /**
     * Returns the whole mode byte from getModeByte rather than only the mode bits. Callers that
     * need the mode number reduce it again, as getModeTitleForStatistics does via
     * getModeNumberFromModeByte.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * Curtain is keyed gate1, not curtain. getCommandsKeysOfControllerByModeKey and
     * getModeTitleByModeKey expect exactly these three strings.
     */
    @Override
    public String getModeKey(int controllerMode) {
        String controllerModeKey = "";

        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        switch (modeBits) {
            case MODE_USUAL:
                // intentionally left empty
                break;
            case MODE_ROLLET:
                controllerModeKey = "rollet";
                break;
            case MODE_JALOUSIE:
                controllerModeKey = "jalousie";
                break;
            case MODE_CURTAIN:
                controllerModeKey = "gate1";
                break;
        }

        return controllerModeKey;
    }

    /**
     * Reads the relay-mode string array from resources on every call and indexes it by mode
     * number. Example: mode bits 2 give index 2, the jalousie entry. A mode number of -1, or one
     * beyond the array size, gives an empty title instead of throwing.
     */
    @Override
    public String getModeTitleForStatistics(int controllerMode) {

        ArrayList<String> modesTitles = new ArrayList<>(Arrays.asList(AppCore.getContext().getResources().getStringArray(R.array.controllers_relay_mode)));

        byte modeBits = getModeCode(controllerMode);
        int modeNumber = getModeNumberFromModeByte(modeBits);

        return modeNumber >= 0 && modeNumber < modesTitles.size() ? modesTitles.get(modeNumber) : "";
    }

    /**
     * Re-applies getModeBits to a byte that may still carry other bits, then maps the four known
     * modes to 0 to 3 and everything else to -1.
     */
    private int getModeNumberFromModeByte(byte modeBits) {
        modeBits = ControllersParametersHelper.getModeBits(modeBits);
        switch (modeBits) {
            case MODE_USUAL:
                return 0;
            case MODE_ROLLET:
                return 1;
            case MODE_JALOUSIE:
                return 2;
            case MODE_CURTAIN:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Reads localized titles from resources for the three keyed modes. The usual mode's empty key
     * and unknown keys give an empty title, and modeKey must not be null.
     */
    @Override
    public String getModeTitleByModeKey(String modeKey) {
        String modeTitle = "";

        if (modeKey.equals("rollet")) {
            modeTitle = AppCore.getContext().getResources().getString(R.string.control_group_rollet);
        } else if (modeKey.equals("jalousie")) {
            modeTitle = AppCore.getContext().getResources().getString(R.string.control_group_jalousie);
        } else if (modeKey.equals("gate1")) {
            modeTitle = AppCore.getContext().getResources().getString(R.string.control_group_curtain);
        }

        return modeTitle;
    }

    /**
     * Usual mode offers all four plain channels to scenario clauses, while the three motor modes
     * offer only IN1 and IN2. Sensor channels are then appended based on the parameter list, not
     * the mode value. Channel 4 is added whenever a sensor is present; 5 and 6 are added only for
     * sensor types with a second or third reading. A mode value outside 0 to 3 yields only the
     * sensor channels.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        switch (modeBits) {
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

        if (ModeSensorHelper.isSensorPresent(params)) {
            channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1);
            if (ModeSensorHelper.isSecondChannelBySensorType(params)) {
                channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2);
            }
            if (ModeSensorHelper.isThirdChannelBySensorType(params)) {
                channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3);
            }
        }

        return channelsNumbers;
    }

    /**
     * Both outputs count as out channels only in usual mode; in any other mode the set is empty.
     * The channels and params arguments are not consulted.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> outChannels = new LinkedHashSet<>();

        if (ControllersParametersHelper.getModeBits(controllerMode) == MODE_USUAL) {
            outChannels.add(CH_NUMB_OUT1);
            outChannels.add(CH_NUMB_OUT2);
        }

        return outChannels;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Builds the OUT1/OUT2 values that a controller-level command writes. Example: jalousie
     * OutComfort gives {OUT1: 200, OUT2: 0}, and rollet OutClose gives {OUT1: 0, OUT2: 1}. Curtain
     * open, close and part-open set only the driving output and leave the other out of the map;
     * only curtain stop sets both, to 50. Usual mode, unknown modes and keys outside the mode give
     * an empty map, and commandValue is not used.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        Map<Integer, Integer> channelsValues = new HashMap<>();

        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        switch (modeBits) {
            case MODE_ROLLET:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 1);
                    channelsValues.put(CH_NUMB_OUT2, 0);
                } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 0);
                    channelsValues.put(CH_NUMB_OUT2, 1);
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 0);
                    channelsValues.put(CH_NUMB_OUT2, 0);
                }
                break;
            case MODE_JALOUSIE:
                if (commandKey.equals(ChannelCommandType.OutLift.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, VALUE_LIFT);
                    channelsValues.put(CH_NUMB_OUT2, 0);
                } else if (commandKey.equals(ChannelCommandType.OutLower.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 0);
                    channelsValues.put(CH_NUMB_OUT2, VALUE_LOWER);
                } else if (commandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, VALUE_TURN_UP);
                    channelsValues.put(CH_NUMB_OUT2, 0);
                } else if (commandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 0);
                    channelsValues.put(CH_NUMB_OUT2, VALUE_TURN_DOWN);
                } else if (commandKey.equals(ChannelCommandType.OutComfort.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, VALUE_COMFORT);
                    channelsValues.put(CH_NUMB_OUT2, 0);
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 0);
                    channelsValues.put(CH_NUMB_OUT2, 0);
                }
                break;
            case MODE_CURTAIN:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, VALUE_CURTAIN_OPEN);
                } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    channelsValues.put(CH_NUMB_OUT2, VALUE_CURTAIN_CLOSE);
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, VALUE_CURTAIN_STOP);
                    channelsValues.put(CH_NUMB_OUT2, VALUE_CURTAIN_STOP);
                } else if (commandKey.equals(ChannelCommandType.OutPartOpen.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, VALUE_CURTAIN_PART_OPEN);
                }
                break;
        }

        return channelsValues;
    }

    /**
     * Outputs get the static/impulse pair, and every number from 2 to 8 gets the three link modes,
     * since isInChannel includes the energy and sensor channels. Any other number gets an empty
     * set, and controllerMode is not consulted.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        LinkedHashSet<Byte> channelModes = new LinkedHashSet<>();

        if (isOutChannel(channelNumber)) {
            channelModes = getOutChannelsModes();
        } else if (isInChannel(channelNumber)) {
            channelModes = getInChannelsModes();
        }
        return channelModes;
    }

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> channelModes = new LinkedHashSet<>();
        channelModes.add(MODE_CH_OUT_STATIC);
        channelModes.add(MODE_CH_OUT_IMPULSE);

        return channelModes;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> channelModes = new LinkedHashSet<>();
        channelModes.add(RelaySonoffDualR2Helper.MODE_CH_IN_UNLINKED);
        channelModes.add(RelaySonoffDualR2Helper.MODE_CH_IN_LINKED_TO_OUT1);
        channelModes.add(RelaySonoffDualR2Helper.MODE_CH_IN_LINKED_TO_OUT2);

        return channelModes;
    }

    /**
     * Inputs report their link mode from parameters. Everything else, including channel 9, reports
     * static or impulse from the channel's own flag. channel must not be null.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        if (isInChannel(channel.getNumber())) {
            return getModeOfInChannel(controller, channel);
        }
        return getModeOfOutChannel(channel);
    }

    private byte getModeOfOutChannel(Channel channel) {
        return (channel.getIsImpulse())
                ? MODE_CH_OUT_IMPULSE
                : MODE_CH_OUT_STATIC;
    }

    private byte getModeOfInChannel(NetworkDevice controller, Channel channel) {
        // Any in channel other than IN1, including 4 to 8, reads the IN2 link parameter (12). A
        // missing parameter, or a value other than 0, 1 or 2, gives -1.
        int paramNumb =
                channel.getNumber() == CH_NUMB_IN1
                        ? PARAM_NUMB_IN1_LINK
                        : PARAM_NUMB_IN2_LINK;

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(paramNumb, controller.getParameters());
        if (parameter == null) {
            return -1;
        }

        switch (parameter.getValue()) {
            case MODE_CH_IN_UNLINKED:
                return MODE_CH_IN_UNLINKED;
            case MODE_CH_IN_LINKED_TO_OUT1:
                return MODE_CH_IN_LINKED_TO_OUT1;
            case MODE_CH_IN_LINKED_TO_OUT2:
                return MODE_CH_IN_LINKED_TO_OUT2;
            default:
                return -1;
        }
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * Resolves the value one channel takes for a command. OutSetValue passes channelValue through
     * unchanged in any mode, and usual mode gives 1 or 0 for on/off regardless of channel. In the
     * motor modes OutWait behaves like stop, and the channel picks its side of the pair: jalousie
     * OutLower gives 0 for OUT1 and 100 for OUT2. Integer.MIN_VALUE marks no value. It is returned
     * for inputs in motor modes, for keys outside the mode and for unknown modes.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }

        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        switch (modeBits) {
            case MODE_USUAL:
                if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
                    return 1;
                }
                if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
                    return 0;
                }
                break;
            case MODE_ROLLET:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) { // out1 = 1, out2 = 0
                    if (channelNumber == CH_NUMB_OUT1) {
                        return 1;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return 0;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) { // out1 = 0, out2 = 1
                    if (channelNumber == CH_NUMB_OUT1) {
                        return 0;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return 1;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString())
                        || commandKey.equals(ChannelCommandType.OutWait.toString())) { // out1 = 0, out2 = 0
                    if (channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2) {
                        return 0;
                    }
                }
                break;
            case MODE_JALOUSIE:
                if (commandKey.equals(ChannelCommandType.OutLift.toString())) { // out1 = VALUE_LIFT, out2 = 0
                    if (channelNumber == CH_NUMB_OUT1) {
                        return VALUE_LIFT;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return 0;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutLower.toString())) { // out1 = 0, out2 = VALUE_LOWER
                    if (channelNumber == CH_NUMB_OUT1) {
                        return 0;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return VALUE_LOWER;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutTurnUp.toString())) { // out1 = VALUE_TURN_UP, out2 = 0
                    if (channelNumber == CH_NUMB_OUT1) {
                        return VALUE_TURN_UP;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return 0;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutTurnDown.toString())) { // out1 = 0, out2 = VALUE_TURN_DOWN
                    if (channelNumber == CH_NUMB_OUT1) {
                        return 0;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return VALUE_TURN_DOWN;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutComfort.toString())) { // out1 = VALUE_COMFORT, out2 = 0
                    if (channelNumber == CH_NUMB_OUT1) {
                        return VALUE_COMFORT;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return 0;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString())
                        || commandKey.equals(ChannelCommandType.OutWait.toString())) { // out1 = 0, out2 = 0
                    if (channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2) {
                        return 0;
                    }
                }
                break;
            // Here the idle side is filled with 0 for open, close and part-open, and stop or wait
            // give 50 on both outputs.
            case MODE_CURTAIN:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    if (channelNumber == CH_NUMB_OUT1) {
                        return VALUE_CURTAIN_OPEN;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return 0;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    if (channelNumber == CH_NUMB_OUT1) {
                        return 0;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return VALUE_CURTAIN_CLOSE;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString())
                        || commandKey.equals(ChannelCommandType.OutWait.toString())) {
                    if (channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2) {
                        return VALUE_CURTAIN_STOP;
                    }
                } else if (commandKey.equals(ChannelCommandType.OutPartOpen.toString())) {
                    if (channelNumber == CH_NUMB_OUT1) {
                        return VALUE_CURTAIN_PART_OPEN;
                    } else if (channelNumber == CH_NUMB_OUT2) {
                        return 0;
                    }
                }
                break;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Channel-level variant: only OutSetValue (in any mode) and usual-mode on/off resolve. Every
     * other key or mode gives Integer.MIN_VALUE, and channelNumber is not consulted.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }

        if (ControllersParametersHelper.getModeBits(controllerMode) == MODE_USUAL) {
            if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
                return 1;
            }
            if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
                return 0;
            }
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Reverse of getChannelsValuesOfController for the three motor modes, delegated to the mode
     * helper built with OUT1 and OUT2. Usual and unknown modes give an empty key.
     */
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        String commandKey = "";
        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        switch (modeBits) {
            case MODE_USUAL:
                // intentionally left empty
                break;
            case MODE_ROLLET:
                commandKey = mRolletHelper.getCommandKeyOfControllerByChannelsValues(channelsValues);
                break;
            case MODE_JALOUSIE:
                commandKey = mJalousieHelper.getCommandKeyOfControllerByChannelsValues(channelsValues);
                break;
            case MODE_CURTAIN:
                commandKey = mCurtainHelper.getCommandKeyOfControllerByChannelsValues(channelsValues);
        }

        return commandKey;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        // Narrows the int mode to its mode byte before dispatching. The statistics methods call
        // the private overload directly with the byte they already hold.
        return getCommandKeyByChannelValue(ControllersParametersHelper.getModeByte(controllerMode), channelNumber, channelValue, channels);
    }

    /**
     * mode keeps only the mode bits, while modeByte stays whole for the sensor-presence check. For
     * inputs, a sensor channel gives InValue, 0 gives InInactive and a positive value gives
     * InActive. A negative input value falls through to the empty key.
     */
    private String getCommandKeyByChannelValue(byte modeByte, int numberOfChannel, int channelValue, Collection<Channel> channels) {
        byte mode = ControllersParametersHelper.getModeBits(modeByte);

        if (isInChannel(numberOfChannel)) {
            if (ModeSensorHelper.isSensorPresentByValueOfModeParam(modeByte) && isChannelOfSensor(numberOfChannel)) {
                return ChannelCommandType.InValue.toString();
            } else if (channelValue == 0) {
                return ChannelCommandType.InInactive.toString();
            } else if (channelValue > 0) {
                return ChannelCommandType.InActive.toString();
            }
        } else if (isOutChannel(numberOfChannel)) {
            switch (mode) {
                case MODE_USUAL:
                    if (ChannelsHelper.getChannelByNumb(channels, numberOfChannel) == null) { // there is no channel in the Controller model in this case
                        return ChannelCommandType.OutOff.toString();
                    }
                    return (channelValue == 0)
                            ? ChannelCommandType.OutOff.toString()
                            : ChannelCommandType.OutOn.toString();
                // Each output reports a direction even when idle: 0 on OUT1 reads as close and 0
                // on OUT2 as open. So OUT1=0, OUT2=1 gives OutClose from either channel.
                case MODE_ROLLET:
                    if (channelValue == 0) {
                        if (numberOfChannel == CH_NUMB_OUT1) {
                            return ChannelCommandType.OutClose.toString();
                        } else if (numberOfChannel == CH_NUMB_OUT2) {
                            return ChannelCommandType.OutOpen.toString();
                        }
                    } else if (channelValue > 0) {
                        if (numberOfChannel == CH_NUMB_OUT1) {
                            return ChannelCommandType.OutOpen.toString();
                        } else if (numberOfChannel == CH_NUMB_OUT2) {
                            return ChannelCommandType.OutClose.toString();
                        }
                    }
                    break;
                // The output breaks ties between equal values. 100 on OUT1 is lift and on OUT2 is
                // lower; 1 on OUT1 is turn-up and on OUT2 is turn-down; 200 counts only on OUT1.
                // Any other pairing, including 0, gives the empty key.
                case MODE_JALOUSIE:
                    if (channelValue == VALUE_LIFT && numberOfChannel == CH_NUMB_OUT1) {
                        return ChannelCommandType.OutLift.toString();
                    } else if (channelValue == VALUE_LOWER && numberOfChannel == CH_NUMB_OUT2) {
                        return ChannelCommandType.OutLower.toString();
                    } else if (channelValue == VALUE_TURN_UP && numberOfChannel == CH_NUMB_OUT1) {
                        return ChannelCommandType.OutTurnUp.toString();
                    } else if (channelValue == VALUE_TURN_DOWN && numberOfChannel == CH_NUMB_OUT2) {
                        return ChannelCommandType.OutTurnDown.toString();
                    } else if (channelValue == VALUE_COMFORT && numberOfChannel == CH_NUMB_OUT1) {
                        return ChannelCommandType.OutComfort.toString();
                    }

                    break;
                // Likewise, 100 is open on OUT1 and close on OUT2, and 200 on OUT1 is part-open.
                // The stop value 50 and the idle value 0 have no key here and give the empty
                // string.
                case MODE_CURTAIN:
                    if (channelValue == VALUE_CURTAIN_OPEN && numberOfChannel == CH_NUMB_OUT1) {
                        return ChannelCommandType.OutOpen.toString();
                    } else if (channelValue == VALUE_CURTAIN_CLOSE && numberOfChannel == CH_NUMB_OUT2) {
                        return ChannelCommandType.OutClose.toString();
                    } else if (channelValue == VALUE_CURTAIN_PART_OPEN && numberOfChannel == CH_NUMB_OUT1) {
                        return ChannelCommandType.OutPartOpen.toString();
                    }

                    break;
            }
        }

        return "";
    }

    /**
     * Names, as a byte, the output that carries the nonzero value of a controller command. It is
     * OUT1 for open, lift, turn-up, comfort and part-open, and OUT2 for close, lower and
     * turn-down. Stop, usual mode, unknown modes and keys outside the mode give -1. Pairs with
     * getChannelValueWithSignificantValueByControllerMode, which supplies the value on that
     * output.
     */
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        switch (modeBits) {
            case MODE_USUAL:
                return -1;

            case MODE_ROLLET:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    return CH_NUMB_OUT1;
                }
                if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    return CH_NUMB_OUT2;
                }

                return -1;
            case MODE_JALOUSIE:
                if (commandKey.equals(ChannelCommandType.OutLift.toString())) {
                    return CH_NUMB_OUT1;
                }
                if (commandKey.equals(ChannelCommandType.OutLower.toString())) {
                    return CH_NUMB_OUT2;
                }
                if (commandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
                    return CH_NUMB_OUT1;
                }
                if (commandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
                    return CH_NUMB_OUT2;
                }
                if (commandKey.equals(ChannelCommandType.OutComfort.toString())) {
                    return CH_NUMB_OUT1;
                }

                return -1;
            case MODE_CURTAIN:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    return CH_NUMB_OUT1;
                }
                if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    return CH_NUMB_OUT2;
                }
                if (commandKey.equals(ChannelCommandType.OutPartOpen.toString())) {
                    return CH_NUMB_OUT1;
                }

                return -1;
            default:
                return -1;
        }
    }

    /**
     * Value found on the output named by the method above. Example: jalousie OutComfort gives 200,
     * and rollet OutOpen and OutClose both give 1. Curtain also answers OutStop with 50, the value
     * stop writes to both outputs. Everything else, including all usual-mode keys, gives
     * Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        switch (modeBits) {
            case MODE_USUAL:
                break;
            case MODE_ROLLET:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    return 1;
                }
                if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    return 1;
                }

                break;
            case MODE_JALOUSIE:
                if (commandKey.equals(ChannelCommandType.OutLift.toString())) {
                    return VALUE_LIFT;
                }
                if (commandKey.equals(ChannelCommandType.OutLower.toString())) {
                    return VALUE_LOWER;
                }
                if (commandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
                    return VALUE_TURN_UP;
                }
                if (commandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
                    return VALUE_TURN_DOWN;
                }
                if (commandKey.equals(ChannelCommandType.OutComfort.toString())) {
                    return VALUE_COMFORT;
                }

                break;
            case MODE_CURTAIN:
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    return VALUE_CURTAIN_OPEN;
                }
                if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    return VALUE_CURTAIN_CLOSE;
                }
                if (commandKey.equals(ChannelCommandType.OutPartOpen.toString())) {
                    return VALUE_CURTAIN_PART_OPEN;
                }
                if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    return VALUE_CURTAIN_STOP;
                }

                break;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Maps a state key to the command that produces it, mirroring
     * getStateKeyByControllerCommandKey for the same nine states. An unknown key gives the empty
     * string, and a null key throws, since equals is called on it.
     */
    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        if (stateKey.equals(ControllerState.Waiting.getKey())) {
            return ChannelCommandType.OutWait.toString();
        }
        if (stateKey.equals(ControllerState.Opening.getKey())) {
            return ChannelCommandType.OutOpen.toString();
        }
        if (stateKey.equals(ControllerState.Closing.getKey())) {
            return ChannelCommandType.OutClose.toString();
        }
        if (stateKey.equals(ControllerState.Waiting.getKey())) {
            return ChannelCommandType.OutWait.toString();
        }
        if (stateKey.equals(ControllerState.Lifting.getKey())) {
            return ChannelCommandType.OutLift.toString();
        }
        if (stateKey.equals(ControllerState.Lowering.getKey())) {
            return ChannelCommandType.OutLower.toString();
        }
        if (stateKey.equals(ControllerState.TurningUp.getKey())) {
            return ChannelCommandType.OutTurnUp.toString();
        }
        if (stateKey.equals(ControllerState.TurningDown.getKey())) {
            return ChannelCommandType.OutTurnDown.toString();
        }
        if (stateKey.equals(ControllerState.Comfort.getKey())) {
            return ChannelCommandType.OutComfort.toString();
        }
        if (stateKey.equals(ControllerState.Stopping.getKey())) {
            return ChannelCommandType.OutStop.toString();
        }

        return "";
    }

    /**
     * Reverse of the mapping above: OutWait gives Waiting and OutStop gives Stopping. Keys such as
     * OutPartOpen, OutOn or OutOff give the empty string.
     */
    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        if (controllerCommandKey.equals(ChannelCommandType.OutWait.toString())) {
            return ControllerState.Waiting.getKey();
        }
        if (controllerCommandKey.equals(ChannelCommandType.OutOpen.toString())) {
            return ControllerState.Opening.getKey();
        }
        if (controllerCommandKey.equals(ChannelCommandType.OutClose.toString())) {
            return ControllerState.Closing.getKey();
        }
        if (controllerCommandKey.equals(ChannelCommandType.OutWait.toString())) {
            return ControllerState.Waiting.getKey();
        }
        if (controllerCommandKey.equals(ChannelCommandType.OutLift.toString())) {
            return ControllerState.Lifting.getKey();
        }
        if (controllerCommandKey.equals(ChannelCommandType.OutLower.toString())) {
            return ControllerState.Lowering.getKey();
        }
        if (controllerCommandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
            return ControllerState.TurningUp.getKey();
        }
        if (controllerCommandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
            return ControllerState.TurningDown.getKey();
        }
        if (controllerCommandKey.equals(ChannelCommandType.OutComfort.toString())) {
            return ControllerState.Comfort.getKey();
        }
        if (controllerCommandKey.equals(ChannelCommandType.OutStop.toString())) {
            return ControllerState.Stopping.getKey();
        }

        return "";
    }

    /**
     * Only rollet and jalousie count; curtain, like usual, does not.
     */
    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        return modeBits == MODE_ROLLET || modeBits == MODE_JALOUSIE;
    }

    /**
     * Marks which channels carry signed values: the four plain channels always, and channels 4 to
     * 6 only when the mode value reports a sensor. Channels 7, 8 and 9 never appear, so callers
     * find no entry for them rather than false.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> signedByChannelNumber = new HashMap<>();

        signedByChannelNumber.put(CH_NUMB_OUT1, true);
        signedByChannelNumber.put(CH_NUMB_OUT2, true);
        signedByChannelNumber.put(CH_NUMB_IN1, true);
        signedByChannelNumber.put(CH_NUMB_IN2, true);

        if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) {
            signedByChannelNumber.put(CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1, true);
            signedByChannelNumber.put(CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2, true);
            signedByChannelNumber.put(CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3, true);
        }

        return signedByChannelNumber;
    }

    /**
     * All six converters copy the map unchanged. The Linked variants keep the argument's iteration
     * order, and every call returns a new map that can be changed without touching the argument.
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
     * Only usual mode has single-command channels; other modes give the empty key.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        if (ControllersParametersHelper.getModeBits(controllerMode) != MODE_USUAL) {
            return "";
        }

        return getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);
    }

    /**
     * Inputs give the empty key. An output reads as OutOn for a positive value, and as OutOff for
     * zero or any negative value.
     */
    private String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(Channel channel) {

        if (isInChannel(channel.getNumber())) {
            return "";
        }

        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
        return (channelValue > 0)
                ? ChannelCommandType.OutOn.toString()
                : ChannelCommandType.OutOff.toString();
    }

    /**
     * The mode is read from parameter 0 in params rather than passed in. A missing mode parameter,
     * or a mode value outside 0 to 3, gives an empty list. Otherwise tags come out in the
     * iteration order of channelsValues, at most one per channel.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(RelaySonoffDualR2Helper.PARAM_NUMB_RELAY_MODE_TYPE, params);
        if (param == null) {
            return new ArrayList<>();
        }

        byte modeBits = ControllersParametersHelper.getModeBits(param.getValue());
        switch (modeBits) {
            case MODE_USUAL:
                return getSpeechTagsForNewChannelsValuesUsual(channelsValues, params);
            case MODE_ROLLET:
                return getSpeechTagsForNewChannelsValuesRollet(channelsValues, params);
            case MODE_JALOUSIE:
                return getSpeechTagsForNewChannelsValuesJalousie(channelsValues, params);
            case MODE_CURTAIN:
                return getSpeechTagsForNewChannelsValuesCurtain(channelsValues, params);
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Each plain channel picks its on or off tag by value, with 0 meaning off and anything else
     * on. Channels 4 to 9 keep Integer.MIN_VALUE as the lookup number, so they add a tag only if a
     * parameter with that number exists. A null value in the map throws when unboxed for the
     * comparison.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesUsual(LinkedHashMap<Integer, Integer> channelsNumbersAndTheirValues, Collection<ControllersParameter> parameters) {

        ArrayList<String> speechTags = new ArrayList<>();
        for (Integer channelNumber : channelsNumbersAndTheirValues.keySet()) {

            int numbOfParam = Integer.MIN_VALUE;

            if (channelNumber == CH_NUMB_OUT1) { // -101 - "out1 on", -102 - "out1 off"
                numbOfParam = channelsNumbersAndTheirValues.get(channelNumber) == 0
                        ? PARAM_NUMB_OUT1_SPEECH_TAG_OFF
                        : PARAM_NUMB_OUT1_SPEECH_TAG_ON;
            } else if (channelNumber == CH_NUMB_OUT2) { // -103 - "out2 on", -104 - "out2 off"
                numbOfParam = channelsNumbersAndTheirValues.get(channelNumber) == 0
                        ? PARAM_NUMB_OUT2_SPEECH_TAG_OFF
                        : PARAM_NUMB_OUT2_SPEECH_TAG_ON;
            } else if (channelNumber == CH_NUMB_IN1) { // -105 - "in1 on", -106 - "in1 off"
                numbOfParam = channelsNumbersAndTheirValues.get(channelNumber) == 0
                        ? PARAM_NUMB_IN1_SPEECH_TAG_OFF
                        : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            } else if (channelNumber == CH_NUMB_IN2) { // -107 - "in2 on", -108 - "in2 off"
                numbOfParam = channelsNumbersAndTheirValues.get(channelNumber) == 0
                        ? PARAM_NUMB_IN2_SPEECH_TAG_OFF
                        : PARAM_NUMB_IN2_SPEECH_TAG_ON;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(numbOfParam, parameters);
            if (param != null) {
                speechTags.add(param.getTitle());
            }
        }

        return speechTags;
    }

    /**
     * Outputs pick a rollet tag only when their value is exactly 1: OUT1 gives the open tag and
     * OUT2 the close tag. Example: {OUT1: 1, OUT2: 0} yields the open-rollet title for OUT1, while
     * OUT2 keeps Integer.MIN_VALUE as its lookup number. Inputs follow the usual on/off rule.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesRollet(LinkedHashMap<Integer, Integer> channelsNumbersAndTheirValues, Collection<ControllersParameter> parameters) {

        ArrayList<String> speechTags = new ArrayList<>();
        for (Integer channelNumber : channelsNumbersAndTheirValues.keySet()) {

            int numbOfParam = Integer.MIN_VALUE;

            if ((channelNumber == CH_NUMB_OUT1) && (channelsNumbersAndTheirValues.get(channelNumber) == 1)) {
                numbOfParam = PARAM_NUMB_SPEECH_TAG_OPEN_ROLLET;
            } else if ((channelNumber == CH_NUMB_OUT2) && (channelsNumbersAndTheirValues.get(channelNumber) == 1)) {
                numbOfParam = PARAM_NUMB_SPEECH_TAG_CLOSE_ROLLET;
            } else if (channelNumber == CH_NUMB_IN1) { // -105 - "in1 on", -106 - "in1 off"
                numbOfParam = channelsNumbersAndTheirValues.get(channelNumber) == 0
                        ? PARAM_NUMB_IN1_SPEECH_TAG_OFF
                        : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            } else if (channelNumber == CH_NUMB_IN2) { // -107 - "in2 on", -108 - "in2 off"
                numbOfParam = channelsNumbersAndTheirValues.get(channelNumber) == 0
                        ? PARAM_NUMB_IN2_SPEECH_TAG_OFF
                        : PARAM_NUMB_IN2_SPEECH_TAG_ON;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(numbOfParam, parameters);
            if (param != null) {
                speechTags.add(param.getTitle());
            }
        }

        return speechTags;
    }

    /**
     * Compares against the literals 100, 1 and 200, the same numbers as VALUE_LIFT/VALUE_LOWER,
     * VALUE_TURN_UP/VALUE_TURN_DOWN and VALUE_COMFORT. Example: {OUT1: 1, OUT2: 0} gives the
     * turn-up title for OUT1. An output value with no tag, such as 0, uses -128 as the lookup
     * number, and channels outside 0 to 3 keep Integer.MIN_VALUE.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesJalousie(LinkedHashMap<Integer, Integer> channelsNumbersAndTheirValues, Collection<ControllersParameter> parameters) {

        ArrayList<String> speechTags = new ArrayList<>();
        for (Integer channelNumber : channelsNumbersAndTheirValues.keySet()) {
            int numbOfParam = Integer.MIN_VALUE;

            int value;
            switch (channelNumber) {
                case CH_NUMB_OUT1:
                    value = channelsNumbersAndTheirValues.get(channelNumber);
                    if (value == 100) {
                        numbOfParam = PARAM_NUMB_SPEECH_TAG_LIFT;
                    } else if (value == 1) {
                        numbOfParam = PARAM_NUMB_SPEECH_TAG_TURN_UP;
                    } else if (value == 200) {
                        numbOfParam = PARAM_NUMB_SPEECH_TAG_COMFORT;
                    } else {
                        numbOfParam = -128;
                    }
                    break;
                case CH_NUMB_OUT2:
                    value = channelsNumbersAndTheirValues.get(channelNumber);
                    if (value == 100) {
                        numbOfParam = PARAM_NUMB_SPEECH_TAG_LOWER;
                    } else if (value == 1) {
                        numbOfParam = PARAM_NUMB_SPEECH_TAG_TURN_DOWN;
                    } else {
                        numbOfParam = -128;
                    }
                    break;
                case CH_NUMB_IN1:
                    numbOfParam = channelsNumbersAndTheirValues.get(channelNumber) == 0
                            ? PARAM_NUMB_IN1_SPEECH_TAG_OFF
                            : PARAM_NUMB_IN1_SPEECH_TAG_ON;
                    break;
                case CH_NUMB_IN2:
                    numbOfParam = channelsNumbersAndTheirValues.get(channelNumber) == 0
                            ? PARAM_NUMB_IN2_SPEECH_TAG_OFF
                            : PARAM_NUMB_IN2_SPEECH_TAG_ON;
                    break;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(numbOfParam, parameters);
            if (param != null) {
                speechTags.add(param.getTitle());
            }
        }

        return speechTags;
    }

    /**
     * Same pattern for curtain: OUT1 at 100 gives the open tag and at 200 the step tag, and OUT2
     * at 100 gives the close tag. No curtain stop tag number is declared, so the stop value 50 and
     * the idle value 0 both use -128 as the lookup number.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesCurtain(LinkedHashMap<Integer, Integer> channelsNumbersAndTheirValues,
                                                                       Collection<ControllersParameter> parameters) {
        ArrayList<String> speechTags = new ArrayList<>();

        for (Integer channelNumber : channelsNumbersAndTheirValues.keySet()) {

            int numbOfParam = Integer.MIN_VALUE;
            int value;
            switch (channelNumber) {
                case CH_NUMB_OUT1:
                    value = channelsNumbersAndTheirValues.get(channelNumber);
                    if (value == VALUE_CURTAIN_OPEN) {
                        numbOfParam = PARAM_NUMB_SPEECH_TAG_OPEN_CURTAIN;
                    } else if (value == VALUE_CURTAIN_PART_OPEN) {
                        numbOfParam = PARAM_NUMB_SPEECH_TAG_STEP_CURTAIN;
                    } else {
                        numbOfParam = -128;
                    }

                    break;
                case CH_NUMB_OUT2:
                    if (channelsNumbersAndTheirValues.get(channelNumber) == VALUE_CURTAIN_CLOSE) {
                        numbOfParam = PARAM_NUMB_SPEECH_TAG_CLOSE_CURTAIN;
                    } else {
                        numbOfParam = -128;
                    }

                    break;
                case CH_NUMB_IN1:
                    numbOfParam = channelsNumbersAndTheirValues.get(channelNumber) == 0
                            ? PARAM_NUMB_IN1_SPEECH_TAG_OFF
                            : PARAM_NUMB_IN1_SPEECH_TAG_ON;

                    break;
                case CH_NUMB_IN2:
                    numbOfParam = channelsNumbersAndTheirValues.get(channelNumber) == 0
                            ? PARAM_NUMB_IN2_SPEECH_TAG_OFF
                            : PARAM_NUMB_IN2_SPEECH_TAG_ON;

                    break;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(numbOfParam, parameters);
            if (param != null) {
                speechTags.add(param.getTitle());
            }
        }

        return speechTags;
    }

    /**
     * Usual mode treats every channel as two-valued, sensor channels included. The motor modes
     * treat only numbers 2 to 8 that way, so OUT1/OUT2, which carry values like 100 or 200 there,
     * are not. Unknown modes give false.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeBits) {
            case MODE_USUAL:
                return true;
            case MODE_ROLLET:
            case MODE_JALOUSIE:
            case MODE_CURTAIN:
                return isInChannel(channelNumber);
            default:
                return false;
        }
    }

    /**
     * Only usual mode reports independently driven impulse outputs. An output counts as impulse by
     * its channel type, and each match contributes the universal channel key built for the given
     * controller. params is not consulted.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        if (ControllersParametersHelper.getModeBits(controllerMode) != MODE_USUAL) {
            return new LinkedHashSet<>();
        }

        return getIdsOfIndependenceOutImpulseChannels_Usual(channels, controller);
    }

    private LinkedHashSet<String> getIdsOfIndependenceOutImpulseChannels_Usual(Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> idsOfIndependenceOutImpulseChannels = new LinkedHashSet<>();

        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                idsOfIndependenceOutImpulseChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }

        return idsOfIndependenceOutImpulseChannels;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        if (ControllersParametersHelper.getModeBits(controllerMode) != MODE_USUAL) {
            return new LinkedHashSet<>();
        }

        return getIdsOfIndependenceOutTriggerChannels_Usual(channels, controller);
    }

    /**
     * Complement of the impulse set: outputs whose type is not impulse. Together the two sets
     * place each output channel of the collection in exactly one of them.
     */
    private LinkedHashSet<String> getIdsOfIndependenceOutTriggerChannels_Usual(Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> idsOfIndependenceOutTriggerChannels = new LinkedHashSet<>();

        for (Channel ch : channels) {
            if (isOutChannel(ch.getNumber()) && !ChannelsHelper.isImpulseByType(ch.getChannelType())) {
                idsOfIndependenceOutTriggerChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch));
            }
        }

        return idsOfIndependenceOutTriggerChannels;
    }

    /**
     * Channel 9 is reported here; none of the channel-number sets built in this class contains it.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    /**
     * Only IN1 and IN2 are checked, and only for negativity. Any value is accepted for other
     * channels, and 0 or more for the two inputs. controllerMode is not consulted.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        if (channelNumber != CH_NUMB_IN1 && channelNumber != CH_NUMB_IN2) {
            return true;
        } else {
            return channelValue >= 0;
        }
    }

    /**
     * When the mode value reports a sensor, channels 4 to 6 are converted by ModeSensorHelper with
     * their sensor index 1 to 3. Everything else is parsed as a discrete channel value.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode) && isChannelOfSensor(channelNumber)) {
            byte sensorNumber = getChannelIndexOfSensorByChannelNumber(channelNumber);
            return ModeSensorHelper.convertValueForModel(controllerMode, sensorNumber, channelValue);
        } else {
            return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
        }
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        // Accepts any string for any channel and mode.
        return true;
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // -10000 is checked before the sensor conversion and shown with RelayTempHumHelper's
        // absent-sensor text. Other sensor values go through ModeSensorHelper with index 1 to 3.
        if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode) && isChannelOfSensor(channelNumber)) {
            byte sensorNumber = getChannelIndexOfSensorByChannelNumber(channelNumber);

            // -10000 - the controller reports the sensor as absent
            if (channelValue == -10000) {
                return RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR;
            }

            return ModeSensorHelper.convertValueForUi(controllerMode, sensorNumber, channelValue);
        } else {
            return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        }
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // paramNumber is not consulted; every parameter uses the same integer conversion.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Reverse of convertParamValueFromUiToModel, with the same second argument; the parameter
     * number is not consulted.
     */
    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    /**
     * Statistics data is returned as the same object, without conversion.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    /**
     * The four plain channels always count. Sensor channels are added only when all three
     * conditions hold: the parameters show the energy monitor unused, the mode value reports a
     * sensor, and the sensor type is not 15. Channel 4 then always joins, while 5 and 6 join only
     * if the sensor type has a second or third reading. firmwareVersion is not consulted.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsForStatistics = new LinkedHashSet<>();

        channelsForStatistics.add(CH_NUMB_OUT1);
        channelsForStatistics.add(CH_NUMB_OUT2);
        channelsForStatistics.add(CH_NUMB_IN1);
        channelsForStatistics.add(CH_NUMB_IN2);

        // 15 - sensor is absent
        if (!mEnergyMonitorHelper.isEnergyMonitorUsed(params)
                && ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                && ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerMode) != 15) {
            channelsForStatistics.add(CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1);
            if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                channelsForStatistics.add(CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2);
            }
            if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                channelsForStatistics.add(CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3);
            }
        }

        return channelsForStatistics;
    }

    /**
     * Firmware-only variant: with a sensor-capable firmware, all three channels 4 to 6 are listed
     * regardless of mode or sensor type. The total-word channels 7 and 8 never appear.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> channelsForStatistics = new ArrayList<>();

        channelsForStatistics.add(CH_NUMB_OUT1);
        channelsForStatistics.add(CH_NUMB_OUT2);
        channelsForStatistics.add(CH_NUMB_IN1);
        channelsForStatistics.add(CH_NUMB_IN2);

        if (FirmwareHelper.isFirmwareWithSensor_SonoffDualR2(firmwareVersion)) {
            channelsForStatistics.add(CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1);
            channelsForStatistics.add(CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2);
            channelsForStatistics.add(CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3);
        }

        return channelsForStatistics;
    }

    /**
     * Only the mode parameter 0 is recorded for statistics, in both variants.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> paramsForStatistics = new ArrayList<>();
        paramsForStatistics.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return paramsForStatistics;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion,
                                                                               Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsForStatistics = new LinkedHashSet<>();
        paramsForStatistics.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return paramsForStatistics;
    }

    /**
     * Builds one statistics row per recorded in channel, in the SparseIntArray's key order.
     * Outputs and the two total words are skipped, as are numbers the controller has no channel
     * for. Sensor channels are skipped when the parameters show the energy monitor in use, and
     * otherwise show their formatted reading with a unit. Other inputs show the alias of the
     * command matching their value, looked up among the commands stored under the channel's
     * mode-specific key. controllerKey is not consulted.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey,
                                                                                                            byte mode, Collection<Channel> channels, SparseIntArray channelsValues,
                                                                                                            Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> uiDataForStatistics = new ArrayList<>();
        for (int i = 0; i < channelsValues.size(); i++) {
            int channelNumber = channelsValues.keyAt(i);

            if (isOutChannel(channelNumber) || channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD || channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD) {
                continue;
            }

            int channelValue = channelsValues.get(channelNumber);
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) {
                continue;
            }

            String commandTitleWithTime = "";
            switch (channelNumber) {
                case CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1:
                case CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2:
                case CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3:
                    if (mEnergyMonitorHelper.isEnergyMonitorUsed(controller.getParameters())) {
                        continue;
                    }

                    // mode widens to int, so sensor presence is read from the
                    // whole mode byte.
                    commandTitleWithTime = convertChannelValueFromModelToUi(mode, channelNumber, channelValue);
                    break;
                default:
                    // When no command matches the value's key, the row still appears, with an
                    // empty title.
                    String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
                    ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(
                            commands.get(channelKey),
                            getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels));
                    String commandTitle = command == null ? "" : command.getAlias();
                    commandTitleWithTime = commandTitle;
            }

            String channelTitle = channel.getName();
            String dimension = getMeaByChannelNumber(channelNumber, mode);
            StatisticsEntityDataUi statisticsDataForStatistics =
                    new StatisticsEntityDataUi(channelTitle, commandTitleWithTime, dimension, channelNumber);

            uiDataForStatistics.add(statisticsDataForStatistics);
        }

        return uiDataForStatistics;
    }

    /**
     * Only the three sensor channels have a unit, taken from ModeSensorHelper by sensor index and
     * mode byte; every other channel gets an empty unit.
     */
    private String getMeaByChannelNumber(int channelNumber, byte controllerModeAsByte) {
        String mea;
        switch (channelNumber) {
            case CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3:
                mea = ModeSensorHelper.getMeaByChannelIndex(getChannelIndexOfSensorByChannelNumber(channelNumber), controllerModeAsByte);
                break;
            default:
                mea = "";
        }
        return mea;
    }

    /**
     * Both outputs must be recorded; otherwise the title is empty. Example: {OUT1: 1, OUT2: 0} is
     * opening and {0, 1} is closing. When both are positive, the empty key is passed to
     * getTypeByKey, and a null state from it becomes an empty title.
     */
    private String getStateTitleByChannelsValues_Rollet(Map<Integer, Integer> channelsWithTheirValues) {
        Integer out1Value = channelsWithTheirValues.get(CH_NUMB_OUT1);
        Integer out2Value = channelsWithTheirValues.get(CH_NUMB_OUT2);

        String rolletStateTitle = "";
        if (out1Value != null && out2Value != null) {
            String stateKey;
            if (out1Value == 0 && out2Value == 0) {
                stateKey = ControllerState.Waiting.getKey();
            } else if (out1Value > 0 && out2Value == 0) {
                stateKey = ControllerState.Opening.getKey();
            } else if (out1Value == 0 && out2Value > 0) {
                stateKey = ControllerState.Closing.getKey();
            } else {
                stateKey = "";
            }

            ControllerState state = ControllerState.getTypeByKey(stateKey);
            rolletStateTitle = state != null ? state.getTitle() : "";
        }
        return rolletStateTitle;
    }

    /**
     * Checks run in order and compare exact values, so lift (100, 0) is tested before turn-up (1,
     * 0). Comfort is recognised by OUT1 at 200 whatever OUT2 holds. Any other combination passes
     * the empty key on.
     */
    private String getStateTitleByChannelsValues_Jalousie(Map<Integer, Integer> channelsWithTheirValues) {
        Integer out1Value = channelsWithTheirValues.get(CH_NUMB_OUT1);
        Integer out2Value = channelsWithTheirValues.get(CH_NUMB_OUT2);

        String jalousieStateTitle = "";
        if (out1Value != null && out2Value != null) {
            String stateKey;
            if (out1Value == 0 && out2Value == 0) {
                stateKey = ControllerState.Waiting.getKey();
            } else if (out1Value == VALUE_LIFT && out2Value == 0) {
                stateKey = ControllerState.Lifting.getKey();
            } else if (out1Value == 0 && out2Value == VALUE_LOWER) {
                stateKey = ControllerState.Lowering.getKey();
            } else if (out1Value == VALUE_TURN_UP && out2Value == 0) {
                stateKey = ControllerState.TurningUp.getKey();
            } else if (out1Value == 0 && out2Value == VALUE_TURN_DOWN) {
                stateKey = ControllerState.TurningDown.getKey();
            } else if (out1Value == VALUE_COMFORT) {
                stateKey = ControllerState.Comfort.getKey();
            } else {
                stateKey = "";
            }

            ControllerState state = ControllerState.getTypeByKey(stateKey);
            jalousieStateTitle = state != null ? state.getTitle() : "";
        }
        return jalousieStateTitle;
    }

    /**
     * Stop is recognised by 50 on both outputs and part-open by (200, 0). Open and close need the
     * opposite output at exactly 0.
     */
    private String getStateTitleByChannelsValues_Curtain(Map<Integer, Integer> channelsWithTheirValues) {
        Integer out1Value = channelsWithTheirValues.get(CH_NUMB_OUT1);
        Integer out2Value = channelsWithTheirValues.get(CH_NUMB_OUT2);

        String curtainStateTitle = "";
        if (out1Value != null && out2Value != null) {
            String stateKey;
            if (out1Value == 0 && out2Value == 0) {
                stateKey = ControllerState.Waiting.getKey();
            } else if (out1Value == VALUE_CURTAIN_STOP && out2Value == VALUE_CURTAIN_STOP) {
                stateKey = ControllerState.Stopping.getKey();
            } else if (out1Value == VALUE_CURTAIN_OPEN && out2Value == 0) {
                stateKey = ControllerState.Opening.getKey();
            } else if (out1Value == 0 && out2Value == VALUE_CURTAIN_CLOSE) {
                stateKey = ControllerState.Closing.getKey();
            } else if (out1Value == VALUE_CURTAIN_PART_OPEN && out2Value == 0) {
                stateKey = ControllerState.PartOpening.getKey();
            } else {
                stateKey = "";
            }

            ControllerState state = ControllerState.getTypeByKey(stateKey);
            curtainStateTitle = state != null ? state.getTitle() : "";
        }
        return curtainStateTitle;
    }

    /**
     * Motor modes produce a single row for the whole controller. The row is titled with the state
     * label, numbered CHANNEL_NUMBER_UNDEFINED, and its text is the state derived from the output
     * values. An unknown mode gives the same row with an empty state. Only usual mode breaks out
     * of the switch and reaches the per-output rows.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
                                                                                                             byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues,
                                                                                                             Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {

        byte modeBits = ControllersParametersHelper.getModeBits(mode);
        switch (modeBits) {
            case MODE_USUAL:
                // intentionally left empty
                break;
            case MODE_ROLLET:
                String stateTitleForStatistics_rollet = getStateTitleByChannelsValues_Rollet(channelsValues);
                ArrayList<StatisticsEntityDataUi> uiDataForStatistics = new ArrayList<>();
                String channelTitle_rollet = AppCore.getContext().getString(R.string.statistics_controller_state_label);
                StatisticsEntityDataUi statisticsDataForStatistics_rollet = new StatisticsEntityDataUi(channelTitle_rollet, stateTitleForStatistics_rollet, "", ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                uiDataForStatistics.add(statisticsDataForStatistics_rollet);

                return uiDataForStatistics;
            case MODE_JALOUSIE:
                String stateTitleForStatistics_jalousie = getStateTitleByChannelsValues_Jalousie(channelsValues);
                ArrayList<StatisticsEntityDataUi> uiDataForStatistics_ = new ArrayList<>();
                String channelTitle_jalousie = AppCore.getContext().getString(R.string.statistics_controller_state_label);
                StatisticsEntityDataUi statisticsDataForStatistics_jalousie = new StatisticsEntityDataUi(channelTitle_jalousie, stateTitleForStatistics_jalousie, "", ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                uiDataForStatistics_.add(statisticsDataForStatistics_jalousie);

                return uiDataForStatistics_;
            case MODE_CURTAIN:
                String stateTitleForStatistics_curtain = getStateTitleByChannelsValues_Curtain(channelsValues);
                ArrayList<StatisticsEntityDataUi> uiDataForStatistics__ = new ArrayList<>();
                String channelTitle_curtain = AppCore.getContext().getString(R.string.statistics_controller_state_label);
                StatisticsEntityDataUi statisticsDataForStatistics_curtain = new StatisticsEntityDataUi(channelTitle_curtain, stateTitleForStatistics_curtain, "", ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                uiDataForStatistics__.add(statisticsDataForStatistics_curtain);

                return uiDataForStatistics__;
            default:
                // unknown mode: state entry with empty title
                ArrayList<StatisticsEntityDataUi> uiDataForStatistics___ = new ArrayList<>();
                String channelTitle_unknown = AppCore.getContext().getString(R.string.statistics_controller_state_label);
                StatisticsEntityDataUi statisticsDataForStatistics_unknown = new StatisticsEntityDataUi(channelTitle_unknown, "", "", ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                uiDataForStatistics___.add(statisticsDataForStatistics_unknown);

                return uiDataForStatistics___;
        }

        return getChannelsCommandsForStatistics_OutChannels_Usual(controllerKey,
                mode, channels, channelsValues, controller, commands);
    }

    /**
     * Lists one row per recorded output, in the map's order. Null numbers, inputs, null values and
     * numbers the controller has no channel for are skipped. A value that ChannelsHelper reads as
     * a countdown timer has its converted text appended in parentheses after the command alias.
     * controllerKey is not consulted.
     */
    private ArrayList<StatisticsEntityDataUi> getChannelsCommandsForStatistics_OutChannels_Usual(String controllerKey,
                                                                                                 byte controllerModeAsByte, Collection<Channel> controllerChannels, Map<Integer, Integer> channelsWithValues,
                                                                                                 Controller controller, Map<String, Set<ChannelCommand_v2>> controllerChannelsCommands) {

        ArrayList<StatisticsEntityDataUi> uiDataForStatistics = new ArrayList<>();

        for (Integer channelNumber : channelsWithValues.keySet()) {
            if (channelNumber == null || isInChannel(channelNumber)) {
                continue;
            }

            Integer channelValue = channelsWithValues.get(channelNumber);
            if (channelValue == null) {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(controllerChannels, channelNumber);
            if (channel == null) {
                continue;
            }

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, controllerModeAsByte);

            String countdownInfo = "";
            if (ChannelsHelper.isChannelValueCountdownTimer(channelValue)) {
                countdownInfo = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")";
            }

            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(
                    controllerChannelsCommands.get(channelKey),
                    getCommandKeyByChannelValue(controllerModeAsByte, channelNumber, channelValue, controllerChannels));

            String commandTitle = command == null ? "" : command.getAlias();
            commandTitle += countdownInfo;
            String channelTitle = channel.getName();
            StatisticsEntityDataUi uiDataForStatistics_ = new StatisticsEntityDataUi(channelTitle, commandTitle, "", channelNumber);
            uiDataForStatistics.add(uiDataForStatistics_);
        }

        return uiDataForStatistics;
    }

    /**
     * Sensor index per channel, matching getChannelIndexOfSensorByChannelNumber: channels 4, 5 and
     * 6 hold sensors 1, 2 and 3.
     */
    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers = new LinkedHashMap<>();
        sensorsIndexesByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1, 1);
        sensorsIndexesByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2, 2);
        sensorsIndexesByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3, 3);

        return sensorsIndexesByChannelsNumbers;
    }

    /**
     * Returns a new copy, so changes by the caller do not reach SENSOR_TYPES.
     */
    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * Sensor readings share channels 4 to 6 with the energy monitor's power, voltage and amperage;
     * the total words 7 and 8 never count as sensor channels.
     */
    private static boolean isChannelOfSensor(int numberOfChannel) {
        return numberOfChannel == CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1
                || numberOfChannel == CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2
                || numberOfChannel == CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3;
    }

    /**
     * Counts channels 2 to 8 as inputs, energy-monitor and sensor channels included. OUT1 and OUT2
     * are outputs, while the virtual channel 9 and unknown numbers are neither inputs nor outputs.
     */
    public static boolean isInChannel(int numberOfChannel) {
        return numberOfChannel == CH_NUMB_IN1
                || numberOfChannel == CH_NUMB_IN2
                || numberOfChannel == CH_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1
                || numberOfChannel == CH_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2
                || numberOfChannel == CH_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3
                || numberOfChannel == CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD
                || numberOfChannel == CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD;
    }

    public static boolean isOutChannel(int numberOfChannel) {
        return numberOfChannel == CH_NUMB_OUT1
                || numberOfChannel == CH_NUMB_OUT2;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        // Parameters are not driven by controller commands here, so every lookup gives the
        // undefined value.
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * Union of the rollet and jalousie state keys in insertion order, with Waiting kept once by
     * the set. The curtain states are the same three keys as the rollet ones, so they are already
     * included.
     */
    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {

        LinkedHashSet<String> allStatesCommands = new LinkedHashSet<>();
        allStatesCommands.addAll(getStatesOfRolletMode());
        allStatesCommands.addAll(getStatesOfJalousieMode());

        return allStatesCommands;
    }

    /**
     * Curtain mode returns the same three keys as rollet mode; usual and unknown modes have no
     * controller states.
     */
    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {

        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        switch (modeBits) {
            case MODE_USUAL:
                return new LinkedHashSet<>();
            case MODE_ROLLET:
                return getStatesOfRolletMode();
            case MODE_JALOUSIE:
                return getStatesOfJalousieMode();
            case MODE_CURTAIN:
                return getStatesOfCurtainMode();
            default:
                return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<String> getStatesOfRolletMode() {
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        statesKeys.add(ControllerState.Waiting.getKey());
        statesKeys.add(ControllerState.Opening.getKey());
        statesKeys.add(ControllerState.Closing.getKey());

        return statesKeys;
    }

    private LinkedHashSet<String> getStatesOfJalousieMode() {
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        statesKeys.add(ControllerState.Waiting.getKey());
        statesKeys.add(ControllerState.Lifting.getKey());
        statesKeys.add(ControllerState.Lowering.getKey());
        statesKeys.add(ControllerState.TurningUp.getKey());
        statesKeys.add(ControllerState.TurningDown.getKey());
        statesKeys.add(ControllerState.Comfort.getKey());

        return statesKeys;
    }

    private LinkedHashSet<String> getStatesOfCurtainMode() {
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        statesKeys.add(ControllerState.Waiting.getKey());
        statesKeys.add(ControllerState.Opening.getKey());
        statesKeys.add(ControllerState.Closing.getKey());

        return statesKeys;
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // The channel mode does not change the states, so this defers to the mode-only variant.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * A sensor channel, when the mode value reports a sensor, has only the value state regardless
     * of mode. Otherwise only usual mode gives outputs on/off states, and all four modes give IN1
     * and IN2 the active/inactive pair. Channels 4 to 9 outside the sensor case get an empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        if ((ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) && (isChannelOfSensor(channelNumber))) {
            return getStatesKeysOfSensorChannel();
        }

        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        switch (modeBits) {
            case MODE_USUAL:
                return getStatesKeysOfChannelUsualMode(channelNumber);
            case MODE_ROLLET:
                return getStatesKeysOfChannelRolletMode(channelNumber);
            case MODE_JALOUSIE:
                return getStatesKeysOfChannelJalousieMode(channelNumber);
            case MODE_CURTAIN:
                return getStatesKeysOfChannelCurtainMode(channelNumber);
            default:
                return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<String> getStatesKeysOfSensorChannel() {
        return new LinkedHashSet<>(Collections.singleton(ChannelState.InValue.getKey()));
    }

    private LinkedHashSet<String> getStatesKeysOfChannelUsualMode(int numberOfChannel) {
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        if (isOutChannel(numberOfChannel)) {
            statesKeys.add(ChannelState.OutOn.getKey());
            statesKeys.add(ChannelState.OutOff.getKey());
        } else if (numberOfChannel == CH_NUMB_IN1 || numberOfChannel == CH_NUMB_IN2) {
            statesKeys.add(ChannelState.InActive.getKey());
            statesKeys.add(ChannelState.InInactive.getKey());
        }

        return statesKeys;
    }

    private LinkedHashSet<String> getStatesKeysOfChannelRolletMode(int numberOfChannel) {
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        if (numberOfChannel == CH_NUMB_IN1 || numberOfChannel == CH_NUMB_IN2) {
            statesKeys.add(ChannelState.InActive.getKey());
            statesKeys.add(ChannelState.InInactive.getKey());
        }

        return statesKeys;
    }

    private LinkedHashSet<String> getStatesKeysOfChannelJalousieMode(int numberOfChannel) {
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        if (numberOfChannel == CH_NUMB_IN1 || numberOfChannel == CH_NUMB_IN2) {
            statesKeys.add(ChannelState.InActive.getKey());
            statesKeys.add(ChannelState.InInactive.getKey());
        }

        return statesKeys;
    }

    private LinkedHashSet<String> getStatesKeysOfChannelCurtainMode(int numberOfChannel) {
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        if (numberOfChannel == CH_NUMB_IN1 || numberOfChannel == CH_NUMB_IN2) {
            statesKeys.add(ChannelState.InActive.getKey());
            statesKeys.add(ChannelState.InInactive.getKey());
        }

        return statesKeys;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    /**
     * Built as a HashSet, so callers must not rely on the order of the four modes.
     */
    @Override
    public Set<Byte> getModes() {
        Set<Byte> modes = new HashSet<>();

        modes.add((byte) MODE_USUAL);
        modes.add((byte) MODE_ROLLET);
        modes.add((byte) MODE_JALOUSIE);
        modes.add((byte) MODE_CURTAIN);

        return modes;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    /**
     * Only channels outside 0 to 3 count as smoothly changing; this covers channels 4 to 9 as well
     * as unknown numbers.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerModeAsInt, int numberOfChannel) {
        return numberOfChannel != CH_NUMB_OUT1
                && numberOfChannel != CH_NUMB_OUT2
                && numberOfChannel != CH_NUMB_IN1
                && numberOfChannel != CH_NUMB_IN2;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> controllerChannels, int controllerModeAsInt, boolean isImpulse) {
        // intentionally left empty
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
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerModeAsInt, ControllersParameter parameter, String commandKey) {
        return "";
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerModeAsByte) {
        return true;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String text = AppCore.getContext().getString(R.string.help_info_rtc_text_sda_gpio4_scl_gpio14);

        return new HelpInfo(title, text);
    }

    /**
     * Channels that isVirtualChannel accepts are always independent. In the motor modes only
     * inputs 2 to 8 stay independent, since OUT1/OUT2 are then driven together by controller
     * commands; in usual mode every channel is independent.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        if (isVirtualChannel(channelNumber)) {
            return true;
        }

        if (ControllersParametersHelper.getModeBits(controllerMode) != MODE_USUAL) {
            return isInChannel(channelNumber);
        }

        return true;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        // A one-element list holding the helper built in the constructor, so each call sees the
        // same energy-monitor instance.
        ArrayList<EnergyMonitorHelper> helpers = new ArrayList<>();
        helpers.add(mEnergyMonitorHelper);

        return helpers;
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        // Also called by the constructor to seed PortHelper; returns a new empty list each time.
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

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
    public boolean isChannelsGroupsData() {
        return false;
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
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        // Either half of the energy total returns the combined value of both halves, with each
        // half defaulting to 0 when missing from the response. Every other channel returns its own
        // value, or ChannelsHelper.VALUE_UNDEFINED when absent. Example: a response holding only
        // channel 7 still yields a combined total, with the big word taken as 0.
        if ((channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD) || (channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD)) {
            int smallValue = responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, 0);
            int bigValue = responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, 0);
            return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallValue, bigValue, false);
        }

        return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        // Parameters have no modes on this controller, so -1 is returned for every parameter.
        return -1;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    /**
     * Integer.MIN_VALUE is the no-value result here, as in the channel-value methods above.
     */
    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getParamMea(byte controllerModeAsByte, int numberOfParameter) {
        return "";
    }

    /**
     * Sensor index 1 to 3 for channels 4 to 6, used by the value conversions and the unit lookup;
     * any other channel gives -128.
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
        }

        return -128;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }
}
