/*
 * Holds the rules for one controller model with a single output channel. It reduces the mode
 * parameter (number 0) to a mode code: relay 0, motion 1, door 2, watering 3, or sensor codes 10
 * to 15. From that code it answers which channels, commands, states, parameters and value formats
 * apply. The same channel numbers mean different things per mode (2, 3 and 4 are inputs or
 * counters in the fixed modes but sensor channels in sensor modes), so nearly every method reduces
 * the mode value with getModeCode before it branches. A lazily created singleton builds one
 * energy-monitor helper for channels 5 to 9, one port helper and one statistics helper in its
 * constructor and hands them out through getters. Outside relay mode, parameter 0 is also a mask
 * target: 0x7FFF clears bit 15 and 0x8000 has only bit 15 set.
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
 * Overrides the per-model hooks of ControllerHelperBase. Several public constants below share
 * numeric values, so a channel or parameter number only has a meaning together with the current
 * mode code.
 */
public class SonoffR3Helper extends ControllerHelperBase {
    private static final String TAG = "1m_cSonoffR3Helper";

    private final String TAG_LOG = "cSonoffR3Helper ";

    /**
     * Fixed mode codes as returned by getModeCode. Together with MODE_RELAY 0, MODE_MOTION 1 and
     * MODE_DOOR 2 they sit beside the sensor codes 10 to 15 that getModes adds after them.
     */
    static public final int MODE_WATERING = 3;
    /**
     * Parameter number handed to the PortHelper in initPortHelper, together with the packed
     * default port value built there.
     */
    private static final int PARAM_NUMB_PORTS1 = 11;

    static public final int MODE_MOTION = 1;
    static public final int MODE_DOOR = 2;

    /**
     * Pairs with DEFAULT_VALUE_TEMP_HUM_MIN_VALUE 0, as PARAM_NUMB_TEMP_HUM_MAX_VALUE -32 pairs
     * with DEFAULT_VALUE_TEMP_HUM_MAX_VALUE 1000 further down.
     */
    public static final int PARAM_NUMB_TEMP_HUM_MIN_VALUE = -31;

    /**
     * Channels 2 and 3 are also CH_NUMB_IN and CH_NUMB_IN2 and the first two sensor channels, so
     * these two word channels are only told apart from the inputs by the active mode.
     */
    public static final int CH_NUMB_IN_COUNTER_TOTAL_SMALL_WORD = 2;
    public static final int CH_NUMB_IN_COUNTER_TOTAL_BIG_WORD = 3;

    public static final int PARAM_NUMB_TEMP_HUM_MAX_VALUE = -32;
    /**
     * Numbers 6 and 5 are also PARAM_NUMB_IN_TYPE and PARAM_NUMB_IN2_TYPE (and
     * PARAM_NUMB_IN_BUTTON_TYPE), so getParamByNumber returns whichever parameter currently holds
     * that number. The deviation default 20 sits at indexes 5 and 6 of
     * DEFAULT_VALUES_OF_PARAMS_MODE_TEMP_HUM.
     */
    public static final int PARAM_NUMB_LEVEL_DEVIATION_MINUS = 6;
    public static final int PARAM_NUMB_LEVEL_DEVIATION_PLUS = 5;

    /**
     * Parameter 0 carries the mode. getModeCode(NetworkDevice), getChannelMode, getParamMode and
     * the speech-tag path all read it and fall back to 0, which is MODE_RELAY, when it is missing.
     * It is also the only parameter the mask methods accept.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Visibility parameter numbers read by getParamOfVisibility. A value of 1, or no such
     * parameter at all, keeps the channel shown.
     */
    public static final int PARAM_NUMB_IN1_VISIBILITY = -10;
    public static final int PARAM_NUMB_OUT_VISIBILITY = -8;
    public static final int PARAM_NUMB_IN_BUTTON_VISIBILITY = -9;
    /**
     * Value 5 is shared with PARAM_NUMB_IN2_TYPE and PARAM_NUMB_LEVEL_DEVIATION_PLUS, so all three
     * name the same stored parameter.
     */
    public static final int PARAM_NUMB_IN_BUTTON_TYPE = 5;
    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2;
    /**
     * Parameter 8 is in every one of the isDefaultParamForMode sets below.
     */
    public static final int PARAM_NUMB_STATE = 8;
    public static final int PARAM_NUMB_OUT_TYPE = 1;
    /**
     * Parameter 4 is also in the default sets of all four non-relay mode helpers further down.
     */
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4;
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3;
    public static final int PARAM_NUMB_IN_CHANNEL_NAME = -3;
    /**
     * Shares number 7 with the parameter that sensor modes use for OutSetValue, so parameter 7 is
     * a link setting or a set value depending on the mode.
     */
    public static final int PARAM_NUMB_IN_LINK = 7;
    public static final int PARAM_NUMB_IN_TYPE = 6;
    public static final int PARAM_NUMB_IN2_TYPE = 5;
    public static final int PARAM_NUMB_SENSOR3_NAME = -17;
    public static final int PARAM_NUMB_IN2_CHANNEL_NAME = -16;
    public static final int PARAM_NUMB_IN2_VISIBILITY = -15;

    /**
     * Speech-tag parameters come in on/off pairs. The getSpeechTagsForNewValueOf methods pick the
     * _OFF number for a channel value of 0 and the _ON number for any other value, then return
     * that parameter's title.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_IN_DOOR_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_IN_DOOR_SPEECH_TAG_OFF = -108;
    public static final int PARAM_NUMB_IN_WATERING_SPEECH_TAG_ON = -109;
    public static final int PARAM_NUMB_IN_WATERING_SPEECH_TAG_OFF = -110;
    /**
     * Name and unit label parameters used with the counter channels; they are not read anywhere
     * else in this class.
     */
    public static final int PARAM_NUMB_IN_CUR_CONSUMPTION_NAME_MODE_COUNTER = -7;
    public static final int PARAM_NUMB_IN_TOTAL_NAME_MODE_COUNTER = -6;
    public static final int PARAM_NUMB_UNIT_LABEL_MODE_COUNTER = -4;
    public static final int PARAM_NUMB_UNIT_CUR_CONSUMPTION_LABEL_MODE_COUNTER = -5;

    /**
     * Bit 15 equal to 0 means automatic handling and 1 means manual. This is the same bit that
     * MASK_MODE_AUTO clears under an AND and that MASK_MODE_MANUAL has as its only set bit.
     */
    public static final int BIT_NUMBER_OF_AUTO_HANDLING = 15;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE = 0;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE = 1;

    /**
     * Bounds defaults that pair with the parameter numbers -31 and -32 declared above.
     */
    public static final int DEFAULT_VALUE_TEMP_HUM_MIN_VALUE = 0;
    public static final int DEFAULT_VALUE_TEMP_HUM_MAX_VALUE = 1000;
    private static final int DEFAULT_VALUE_TEMP_HUM_DEVIATION = 20;
    /**
     * Zero filler used at most positions of the DEFAULT_VALUES_OF_PARAMS lists below.
     */
    private static final int DEFAULT_VALUE_INIT_VALUE = 0;
    private static final int DEFAULT_VALUE_OUT_TYPE = 1;
    private static final int DEFAULT_VALUE_DELAY_ON = 0;
    private static final int DEFAULT_VALUE_DELAY_OFF = 0;

    /**
     * 0x7FFF keeps bits 0 to 14 and clears bit 15. For example, 0x800C & 0x7FFF = 0x000C, which
     * switches the value to automatic handling while leaving the lower bits unchanged.
     */
    private static final int MASK_MODE_AUTO = 0x7FFF;
    /**
     * Only bit 15 set; getCommandKeyByParamMaskValue recognises exactly this value as the manual
     * command.
     */
    private static final int MASK_MODE_MANUAL = 0x8000;

    /**
     * Set by the first getInstance call and then kept; the three helper fields live exactly as
     * long as this object.
     */
    private static SonoffR3Helper instance;

    /**
     * Built once in the constructor. It serves visibility lookups for channels 5 to 9, the relay
     * scenario channel list and getEnergyMonitorHelpers.
     */
    private EnergyMonitorHelper mEnergyMonitorHelper;
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;

    /**
     * Synchronized so two threads calling at the same moment cannot each construct a helper; every
     * later call just returns the stored instance.
     */
    public static synchronized SonoffR3Helper getInstance() {
        if (instance == null) {
            instance = new SonoffR3Helper();
        }
        return instance;
    }

    /**
     * Static twin of the sensor-mode check. It returns true only when the mode bits of modeParam
     * are 10 to 15, the codes getModes lists after the four fixed modes. isParamSigned and
     * isValueCorrectOfChannel depend on it.
     */
    public static boolean isInRegulatorMode(int modeParam) {
        switch (ControllersParametersHelper.getModeBits(modeParam)) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return true;
            default:
                return false;
        }
    }

    /**
     * Reads the controller's firmware version as text and lets FirmwareHelper compare it with the
     * fixed threshold string. The answer therefore depends entirely on how that helper orders
     * version strings.
     */
    public static boolean canUseDecimalTimeout(int controllerId) {
        String controllerVersion = FirmwareHelper.getFirmwareVersionAsString(controllerId);
        return FirmwareHelper.isFirstVersionNewerThanSecond(controllerVersion, "0.7.2.59");
    }

    /**
     * Each helper is built only from constants, except the port helper, which also takes the list
     * returned by getPorts().
     */
    private SonoffR3Helper() {
        initEnergyMonitoHelper();
        initPortHelper();

        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    /**
     * Passes channels 5 to 9 (power, voltage, amperage, total low word, total high word) and
     * initial-value parameters 9 and 10 into one EnergyMonitorHelper. It also passes visibility
     * parameters -11 to -14 and speech-tag parameters power -111, voltage -113, amperage -112 and
     * total -114. The four trailing numbers go through as given.
     */
    private void  initEnergyMonitoHelper() {
        mEnergyMonitorHelper = new EnergyMonitorHelper(CH_NUMB_ENERGY_MONITOR_POWER,
                CH_NUMB_ENERGY_MONITOR_VOLTAGE,
                CH_NUMB_ENERGY_MONITOR_AMPERAGE,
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
                100, 1,
                1000);

    }

    /**
     * Packs two port codes into one int, Gpio14 in slot 0 and Gpio3 in slot 1. PortHelper receives
     * that value together with parameter 11 and the full list from getPorts().
     */
    private void initPortHelper() {
        // по умолчанию
        int ports = 0;
        // addCodeOfPortToParamValue returns the updated packed value rather than changing ports in
        // place, so the result must be reassigned before the next slot is added.
        ports = PortHelper.addCodeOfPortToParamValue(ports,
                0, ControllerPort.Gpio14.getCode());
        ports = PortHelper.addCodeOfPortToParamValue(ports,
                1, ControllerPort.Gpio3.getCode());

        mPortHelper = new PortHelper(getPorts(), PARAM_NUMB_PORTS1, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, ports, 0, 0, 0);

    }

    /**
     * True when HexHelper.getBit reports bit 15 as BIT_VALUE_OF_AUTO_HANDLING_TRUE (0); any other
     * result reads as manual handling.
     */
    public static boolean isAutoHandlingFlag(byte value) {
        if (HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, value) == BIT_VALUE_OF_AUTO_HANDLING_TRUE) {
            return true;
        }
        return false;
    }

    /**
     * Channel mode for inputs that carry a reading. It shares the value 0 with MODE_CH_IN_UNLINKED
     * and MODE_CH_OUT_STATIC, so a channel-mode byte is only meaningful together with its channel.
     */
    public static final byte MODE_CH_IN_VALUE = 0;

    /**
     * A channel is hidden only when a visibility parameter exists for it and its value is not 1.
     * For example, value 0 on parameter -8 hides output 0. A channel with no visibility case, such
     * as sensor channel 4, is always visible.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> parameters, int channelNumb) {
        ControllersParameter controllersParameter = getParamOfVisibility(parameters, channelNumb);
        if (controllersParameter == null) {
            return true;
        }
        if (controllersParameter.getValue() == 1) {
            return true;
        }
        return false;

    }

    /**
     * Numbers 2 and 3 are both the sensor constants and CH_NUMB_IN and CH_NUMB_IN2, so relay
     * inputs are governed by parameters -10 and -15 as well. The energy-monitor helper answers for
     * channels 5 to 9, and anything else gets null, which counts as visible.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> parameters, int channelNumb) {
        switch (channelNumb) {
            case CH_NUMB_OUT:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_VISIBILITY, parameters);
            case CH_NUMB_IN_BUTTON:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN_BUTTON_VISIBILITY, parameters);
            case CH_NUMB_IN_SENSOR1:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_VISIBILITY, parameters);
            case CH_NUMB_IN_SENSOR2:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_VISIBILITY, parameters);

            case CH_NUMB_ENERGY_MONITOR_POWER:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
                return mEnergyMonitorHelper.getParamOfVisibility(parameters, channelNumb);

        }
        return null;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Reads output-type parameter 1 and leaves everything unchanged when it is absent. Otherwise
     * ChannelsHelper decides from its value whether the type is impulse, and the output channel,
     * if present, is switched to match. Later command lists read that flag to choose OutStop or
     * OutOff.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        ControllersParameter controllersParameter = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_TYPE, controller.getParameters());
        if (controllersParameter == null) {
            return;
        }
        boolean isImpulse = ChannelsHelper.isImpulseByType(controllersParameter.getValue());
        Channel channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);
        if (channel != null) {
            ChannelsHelper.setChannelImpulse(channel, isImpulse);
        }
    }

    /**
     * Only relay mode asks for custom command titles; a device without parameter 0 also counts as
     * relay.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return isModeRelay(controller);
    }

    /**
     * OutStop and DiscreteInverse keep their built-in names. Every other command takes a title
     * from defaultCommandsTitles: index 1 for OutOff or InInactive, index 0 for the rest. With
     * [On, Off], OutOn gets On and OutOff gets Off. With only [Press], OutOff and InInactive get
     * no entry and OutOn gets Press. With an empty list, only the two fixed-name commands appear.
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerType, String modeKey, ArrayList<String> defaultCommandsTitles, int modeParam) {
        Map<String, String> titlesByKey = new HashMap<>();
        for (ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerType, modeKey)) {
            if (command.getType() == ChannelCommandType.OutStop) {
                titlesByKey.put(command.getKey(), ChannelCommandType.OutStop.getName());
            } else if (command.getType() == ChannelCommandType.DiscreteInverse) {
                titlesByKey.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else {
                // Skipping leaves these keys out of the map entirely rather than giving them the
                // single available title.
                if (defaultCommandsTitles.size() < 2 && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive)) {
                    // on, off() / active, unactive(inactive) - если заголовок только один, команды на выкл или пассив пропускаются
                    continue;
                }
                // When this line is reached for OutOff or InInactive the list already has at least
                // two titles, because shorter lists skipped them above, so the ternary picks index
                // 1 for them.
                int defaultCommandNumb = defaultCommandsTitles.size() > 1
                        && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive) ? 1 : 0;
                // например : on, off() / active, unactive(inactive)
                if (defaultCommandNumb < defaultCommandsTitles.size()) {
                    titlesByKey.put(command.getKey(), defaultCommandsTitles.get(defaultCommandNumb));
                }
            }
        }
        return titlesByKey;
    }

    private boolean isModeRelay(NetworkDevice device) {
        if (getModeCode(device) == MODE_RELAY) {
            return true;
        } else {
            return false;
        }
    }

    public static final int MODE_RELAY = 0;

    /**
     * Reads parameter 0 from the device and uses 0 when it is absent, so a device with no mode
     * parameter is treated as relay. The value then goes through the same mode-bit extraction as
     * getModeCode(int).
     */
    public byte getModeCode(NetworkDevice device) {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, device.getParameters());
        int modeParamValue = 0;
        if (modeParam != null) {
            modeParamValue = modeParam.getValue();
        }
        return getModeCode(modeParamValue);
    }

    /**
     * Delegates entirely to ModeSensorHelper. Most callers pass a code already reduced by
     * getModeCode, while isSmoothChangingValueOfChannel passes its argument as received.
     */
    public boolean isModeWithSensor(int modeValue) {
        return ModeSensorHelper.isModeWithSensor(modeValue);
    }

    /**
     * Maps a mode to a numeric visual type. Relay is checked first, then any code ModeSensorHelper
     * accepts, then motion, watering and door. A code matching none of them gives 0.
     */
    public int getVisualTypeByMode(int modeParam) {
        byte modeCode = getModeCode(modeParam);
        if (modeCode == MODE_RELAY) {
            return 28;
        }
        if (isModeWithSensor(modeCode)) {
            return 6;
        }
        if (modeCode == MODE_MOTION) {
            return 7;
        }
        if (modeCode == MODE_WATERING) {
            return 19;
        }

        if (modeCode == MODE_DOOR) {
            return 18;
        }
        return 0;
    }

    /**
     * The complete set of channel command keys for this model, in a fixed order. Every per-channel
     * method below returns a subset of these seven keys.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> commandsNames = new LinkedHashSet<>();
        commandsNames.add(ChannelCommandType.OutOn.toString());
        commandsNames.add(ChannelCommandType.OutOff.toString());
        commandsNames.add(ChannelCommandType.OutStop.toString());
        commandsNames.add(ChannelCommandType.InActive.toString());
        commandsNames.add(ChannelCommandType.InInactive.toString());
        commandsNames.add(ChannelCommandType.InValue.toString());
        commandsNames.add(ChannelCommandType.DiscreteInverse.toString());

        return commandsNames;
    }

    /**
     * Works like getCommandsKeysOfChannel, except that in relay mode the stop-or-off choice comes
     * from channelMode (MODE_CH_OUT_IMPULSE gives OutStop) instead of the channel's stored type.
     * The button channel 1 is answered before the mode check, so it gets InValue in every mode. A
     * null channel gives an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if (selectedChannel == null) {
            return new LinkedHashSet<>();
        }
        if (selectedChannel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }
        byte modeCode = getModeCode(controllerMode);
        if (modeCode == MODE_RELAY) {
            return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(selectedChannel, channelMode);
        } else if (modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(selectedChannel);
        } else if (isModeWithSensor(modeCode)) {
            return getCommandsKeysOfChannelWithInChannelAnalogAndOutChannelDiscrete(selectedChannel);
        }
        return new LinkedHashSet<>();
    }

    /**
     * Inputs get InActive and InInactive. Outputs get OutOn, then OutStop when channelMode is 1 or
     * OutOff otherwise, then DiscreteInverse. The LinkedHashSet keeps this order for display.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(Channel channel, byte channelMode) {
        LinkedHashSet<String> commandsNames = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commandsNames.add(ChannelCommandType.InActive.toString());
            commandsNames.add(ChannelCommandType.InInactive.toString());
        } else {
            commandsNames.add(ChannelCommandType.OutOn.toString());
            if (channelMode == MODE_CH_OUT_IMPULSE) {
                commandsNames.add(ChannelCommandType.OutStop.toString());
            } else {
                commandsNames.add(ChannelCommandType.OutOff.toString());
            }
            commandsNames.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return commandsNames;
    }

    /**
     * Picks the command family from the mode code. Relay gets discrete commands with an impulse
     * option, motion, door and watering get plain discrete commands, and codes 10 to 15 get value
     * inputs. Any other code gives an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (channel == null) {
            return commandsKeys;
        }
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }
        int modeValue = getModeCode(controllerMode);
        // The mode-bit extraction is applied again to the already reduced code before the switch
        // uses it.
        modeValue = getModeCode(modeValue);
        switch (modeValue) {
            case MODE_RELAY:
                return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(channel);

            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
                return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(channel);

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return getCommandsKeysOfChannelWithInChannelAnalogAndOutChannelDiscrete(channel);
            default:
                return new LinkedHashSet<>();
        }
    }

    /**
     * Same lists as the channelMode overload, but whether the output is impulse is read from the
     * channel's own type through ChannelsHelper.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(Channel channel) {
        LinkedHashSet<String> commandsNames = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commandsNames.add(ChannelCommandType.InActive.toString());
            commandsNames.add(ChannelCommandType.InInactive.toString());
        } else {
            commandsNames.add(ChannelCommandType.OutOn.toString());
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                commandsNames.add(ChannelCommandType.OutStop.toString());
            } else {
                commandsNames.add(ChannelCommandType.OutOff.toString());
            }
            commandsNames.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return commandsNames;
    }

    /**
     * Used for motion, door and watering, where outputs never get OutStop whatever their type.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(Channel channel) {
        LinkedHashSet<String> commandsNames = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commandsNames.add(ChannelCommandType.InActive.toString());
            commandsNames.add(ChannelCommandType.InInactive.toString());
        } else {
            commandsNames.add(ChannelCommandType.OutOn.toString());
            commandsNames.add(ChannelCommandType.OutOff.toString());
            commandsNames.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return commandsNames;
    }

    /**
     * In sensor modes inputs only offer InValue, while outputs get the three discrete commands.
     * The button check returns an empty set, but the public callers shown have already answered
     * the button with InValue before reaching here.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelAnalogAndOutChannelDiscrete(Channel channel) {
        LinkedHashSet<String> commandsNames = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            return commandsNames;
        }
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commandsNames.add(ChannelCommandType.InValue.toString());
        } else {
            commandsNames.add(ChannelCommandType.OutOn.toString());
            commandsNames.add(ChannelCommandType.OutOff.toString());
            commandsNames.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsNames;
    }

    /**
     * OutSetValue is the only command any parameter can take; getCommandsKeysOfParameter narrows
     * it to parameter 7 in sensor modes.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        Set<String> commandsNames = new HashSet<>();
        commandsNames.add(ChannelCommandType.OutSetValue.toString());

        return commandsNames;
    }

    /**
     * paramMode is not used; the answer depends only on the parameter and the controller mode.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    /**
     * A null parameter or a non-sensor mode gives an empty set. In a sensor mode only parameter 7
     * gets OutSetValue.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (param == null) {
            return commandsKeys;
        }
        int modeValue = getModeCode(controllerMode);
        if (isModeWithSensor(modeValue)) {
            return getCommandsKeysOfParameterOfSensors(param);
        }

        return commandsKeys;
    }

    /**
     * Any parameter number other than 7 yields an empty set here.
     */
    private LinkedHashSet<String> getCommandsKeysOfParameterOfSensors(ControllersParameter controllersParameter) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        // параметр 7 - уровень комфорта в режимах с датчиком
        if (controllersParameter.getNumber() == 7) {
            commandsKeys.add(ChannelCommandType.OutSetValue.toString());
        }
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    /**
     * Channel 0 is the only control channel, whatever collection is passed in.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);
        return channelsNumbers;
    }

    /**
     * In sensor modes parameter 7 is the only control parameter; the fixed modes have none.
     */
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        int modeValue = getModeCode(controllerMode);
        if (isModeWithSensor(modeValue)) {
            return getControlParametersNumbersOfSensors();
        }

        return new LinkedHashSet<>();
    }

    private Set<Integer> getControlParametersNumbersOfSensors() {
        Set<Integer> parametersNumbers = new HashSet<>();
        parametersNumbers.add(7);
        return parametersNumbers;
    }


    /**
     * Parameter 0 is mask-controlled in motion, door, watering and sensor codes 10 to 15, while
     * relay and unknown codes get an empty set. Every mask method further down starts by checking
     * membership here, so changing this set changes all of them.
     */
    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        byte modeValue = getModeCode(controllerMode);
        if (modeValue == MODE_MOTION
                || modeValue == MODE_DOOR
                || modeValue == MODE_WATERING
                || modeValue == 10
                || modeValue == 11
                || modeValue == 12
                || modeValue == 13
                || modeValue == 14
                || modeValue == 15
        ) {
            // Collections.singleton is immutable, so callers must not add to the returned set.
            return Collections.singleton(0);
        }

        return new HashSet<>();
    }


    /**
     * This model has no controller-level commands, so both lookups by mode give empty sets.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        return commandsKeys;
    }

    /**
     * The button channel 1 answers InValue in every mode. Otherwise the mode code picks a per-mode
     * list, with relay tested before the sensor check. params is not consulted.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }
        int modeValue = getModeCode(controllerMode);
        if (modeValue == MODE_RELAY) {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfRelay(channel);
        } else if (isModeWithSensor(modeValue)) {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfSensors(channel);
        } else if (modeValue == MODE_MOTION) {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfMotion(channel);
        } else if (modeValue == MODE_DOOR) {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfDoor(channel);
        } else if (modeValue == MODE_WATERING) {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfWatering(channel);
        }

        return new LinkedHashSet<>();
    }

    /**
     * The output gets OutOn, then OutStop or OutOff by its impulse flag, then DiscreteInverse.
     * Both inputs 2 and 3 get InActive and InInactive. Any other number, such as an energy-monitor
     * channel, gets nothing.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfRelay(Channel channel) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_OUT) {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse()) {
                commandsKeys.add(ChannelCommandType.OutStop.toString());
            } else {
                commandsKeys.add(ChannelCommandType.OutOff.toString());
            }
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN || channel.getNumber() == CH_NUMB_IN2) {
            commandsKeys.add(ChannelCommandType.InActive.toString());
            commandsKeys.add(ChannelCommandType.InInactive.toString());
        }
        return commandsKeys;
    }


    /**
     * Same as relay except that only input 2 is offered; channel 3 gets an empty set in motion
     * mode.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfMotion(Channel channel) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_OUT) {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse()) {
                commandsKeys.add(ChannelCommandType.OutStop.toString());
            } else {
                commandsKeys.add(ChannelCommandType.OutOff.toString());
            }
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN) {
            commandsKeys.add(ChannelCommandType.InActive.toString());
            commandsKeys.add(ChannelCommandType.InInactive.toString());
        }
        return commandsKeys;
    }

    /**
     * Door mode uses the same rules as motion: output commands by impulse flag, input 2 only.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfDoor(Channel channel) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_OUT) {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse()) {
                commandsKeys.add(ChannelCommandType.OutStop.toString());
            } else {
                commandsKeys.add(ChannelCommandType.OutOff.toString());
            }
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN) {
            commandsKeys.add(ChannelCommandType.InActive.toString());
            commandsKeys.add(ChannelCommandType.InInactive.toString());
        }
        return commandsKeys;
    }

    /**
     * Watering mode also uses the motion rules unchanged.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfWatering(Channel channel) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_OUT) {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse()) {
                commandsKeys.add(ChannelCommandType.OutStop.toString());
            } else {
                commandsKeys.add(ChannelCommandType.OutOff.toString());
            }
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN) {
            commandsKeys.add(ChannelCommandType.InActive.toString());
            commandsKeys.add(ChannelCommandType.InInactive.toString());
        }
        return commandsKeys;
    }


    /**
     * The output gets the three discrete commands with no impulse check. Sensor channels 2, 3 and
     * 4 get InValue only.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfSensors(Channel channel) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_OUT) {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN_SENSOR1 || channel.getNumber() == CH_NUMB_IN_SENSOR2 || channel.getNumber() == CH_NUMB_IN_SENSOR3) {
            commandsKeys.add(ChannelCommandType.InValue.toString());
        }

        return commandsKeys;
    }

    /**
     * Relay parameters have no commands; in sensor modes only parameter 7 gets OutSetValue, and
     * other codes get nothing.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        byte modeValue = getModeCode(controllerMode);
        if (modeValue == MODE_RELAY) {
            return getCommandsKeysOfControllerParamByControllerTypeAndModeOfRelay();
        } else if (isModeWithSensor(modeValue)) {
            return getCommandsKeysOfControllerParamByControllerTypeAndModeOfSensors(controllerParam);
        }
        return new LinkedHashSet<>();
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndModeOfSensors(ControllersParameter controllersParameter) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (controllersParameter.getNumber() == 7) {
            commandsKeys.add(ChannelCommandType.OutSetValue.toString());
        }
        return commandsKeys;
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndModeOfRelay() {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        return commandsKeys;
    }

    /**
     * Returns the display name of OutSetValue only for parameter 7 with that key in a sensor mode,
     * and an empty string otherwise.
     */
    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter controllersParameter, String commandKey) {
        byte modeValue = getModeCode(controllerMode);
        if (isModeWithSensor(modeValue)) {
            return getCommandsTitleOfControllerParamOfSensors(controllersParameter, commandKey);
        }
        return "";
    }

    private String getCommandsTitleOfControllerParamOfSensors(ControllersParameter controllersParameter, String commandKey) {
        if (controllersParameter.getNumber() == 7 && commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return ChannelCommandType.OutSetValue.getName();
        }
        return "";

    }

    /**
     * Ten mode codes in a HashSet, so iteration order is not the order in which they were added.
     */
    @Override
    public Set<Byte> getModes() {
        Set<Byte> modes = new HashSet<>();
        modes.add((byte) MODE_RELAY);
        modes.add((byte) MODE_MOTION);
        modes.add((byte) MODE_DOOR);
        modes.add((byte) MODE_WATERING);
        modes.add((byte) 10);
        modes.add((byte) 11);
        modes.add((byte) 12);
        modes.add((byte) 13);
        modes.add((byte) 14);
        modes.add((byte) 15);
        return modes;
    }

    /**
     * Central decoding step: every mode test in this class goes through here or through the static
     * isInRegulatorMode, and both use getModeBits.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeBits(controllerMode);
    }

    /**
     * Relay shows only its title. Motion, door, watering and sensor modes add the auto or manual
     * label after a slash, e.g. motion in auto gives the motion title, a slash and the auto label.
     * If the sensor title comes back empty, only the auto or manual label is shown. Unknown codes
     * give an empty string.
     */
    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        byte modeCode = getModeCode(controllerMode);
        if (modeCode == MODE_RELAY) {
            return getModeTitleForStatisticsOfRelay();
        }
        String title;
        if (isModeWithSensor(modeCode)) {
            title = getModeTitleForStatisticsOfSensors(controllerMode);
        } else if (modeCode == MODE_MOTION) {
            title = getModeTitleForStatisticsOfMotion();
        } else if (modeCode == MODE_DOOR) {
            title = getModeTitleForStatisticsOfDoor();
        } else if (modeCode == MODE_WATERING) {
            title = getModeTitleForStatisticsOfWatering();
        } else {
            return "";
        }

        // The slash is inserted only when there is a mode title in front of the auto or manual
        // label.
        return ((title.equals("")) ? title : (title + "/")) + getTitleOfAutoOrManualMode(controllerMode);
    }

    /**
     * Reads the flags byte of the full mode value, not the reduced code, so it must be given the
     * parameter value as received.
     */
    private String getTitleOfAutoOrManualMode(int controllerMode) {
        String title = "";

        if (isAutoHandlingFlag(ControllersParametersHelper.getFlagsByte(controllerMode))) {
            title = AppCore.getContext().getString(R.string.controllers_channel_mode_auto);
        } else {
            title = AppCore.getContext().getString(R.string.controllers_channel_mode_manual);
        }
        return title;
    }

    private String getModeTitleForStatisticsOfRelay() {
        String title = AppCore.getContext().getString(R.string.mode_relay);
        return title;
    }

    private String getModeTitleForStatisticsOfMotion() {
        String title = AppCore.getContext().getString(R.string.mode_motion);
        return title;
    }

    private String getModeTitleForStatisticsOfDoor() {
        String title = AppCore.getContext().getString(R.string.mode_door);
        return title;
    }

    private String getModeTitleForStatisticsOfWatering() {
        String title = AppCore.getContext().getString(R.string.mode_watering);
        return title;
    }

    /**
     * Titles are built per sensor type in the order of getSensors and indexed by the mode number
     * ModeSensorHelper derives from the full mode value. An index outside the list gives an empty
     * title instead of an exception.
     */
    private String getModeTitleForStatisticsOfSensors(int modeValue) {
        ArrayList<String> modeTitles = ModeSensorHelper.getTitlesOfModesBySensorsTypes(SENSOR_TYPES.values());
        int modeNumber = getModeNumberFromModeByte_Sensors(modeValue);
        if (modeNumber >= 0 && modeNumber < modeTitles.size()) {
            return modeTitles.get(modeNumber);
        }
        return "";
    }

    private int getModeNumberFromModeByte_Sensors(int controllerMode) {
        return ModeSensorHelper.getModeNumberFromModeParamValue(controllerMode, getSensors());
    }

    /**
     * A fresh list of the SENSOR_TYPES bytes in insertion order (1, 0, 2, 3 and on to 10).
     * Reordering the static block changes the order ModeSensorHelper sees.
     */
    private ArrayList<Byte> getSensors() {
        return new ArrayList<>(SENSOR_TYPES.values());
    }

    /**
     * Chooses which channel numbers a scenario clause may use. The relay and sensor lists depend
     * on params; the motion, door and watering lists are fixed.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        byte modeByte = getModeCode(controllerMode);
        if (modeByte == MODE_RELAY) {
            return getAllChannelsNumbersByControllerModeOfRelay(params);
        } else if (isModeWithSensor(modeByte)) {
            return getAllChannelsNumbersByControllerModeOfSensors(params);
        } else if (modeByte == MODE_MOTION) {
            return getAllChannelsNumbersByControllerModeOfMotion();
        } else if (modeByte == MODE_DOOR) {
            return getAllChannelsNumbersByControllerModeOfDoor();
        } else if (modeByte == MODE_WATERING) {
            return getAllChannelsNumbersByControllerModeOfWatering();
        }
        return new LinkedHashSet<>();
    }

    /**
     * Output 0, button 1 and input 2 are always listed. Input 3 is listed only while the
     * energy-monitor helper reports the monitor unused for these parameters, so turning the
     * monitor on removes channel 3 from the choices.
     */
    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfRelay(Collection<ControllersParameter>parameters) {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();
        channelNumbers.add(CH_NUMB_OUT);
        channelNumbers.add(CH_NUMB_IN_BUTTON);
        channelNumbers.add(CH_NUMB_IN);
        if (mEnergyMonitorHelper == null || !mEnergyMonitorHelper.isEnergyMonitorUsed(parameters)) {
            channelNumbers.add(CH_NUMB_IN2);
        }
        return channelNumbers;
    }

    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfMotion() {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();
        channelNumbers.add(CH_NUMB_OUT);
        channelNumbers.add(CH_NUMB_IN_BUTTON);
        channelNumbers.add(CH_NUMB_IN);
        return channelNumbers;
    }

    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfDoor() {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();
        channelNumbers.add(CH_NUMB_OUT);
        channelNumbers.add(CH_NUMB_IN_BUTTON);
        channelNumbers.add(CH_NUMB_IN);
        return channelNumbers;
    }

    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfWatering() {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();
        channelNumbers.add(CH_NUMB_OUT);
        channelNumbers.add(CH_NUMB_IN_BUTTON);
        channelNumbers.add(CH_NUMB_IN);
        return channelNumbers;
    }

    /**
     * Output 0 and sensor channel 2 are always listed. Channels 3 and 4 are added only when
     * ModeSensorHelper reports a second or third value for the configured sensor type, and the
     * button comes last.
     */
    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfSensors(Collection<ControllersParameter>parameters) {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();
        channelNumbers.add(CH_NUMB_OUT);
        channelNumbers.add(CH_NUMB_IN_SENSOR1);
        if (ModeSensorHelper.isSecondChannelBySensorType(parameters)){
            channelNumbers.add(CH_NUMB_IN_SENSOR2);
        }
        if (ModeSensorHelper.isThirdChannelBySensorType(parameters)){
            channelNumbers.add(CH_NUMB_IN_SENSOR3);
        }
        channelNumbers.add(CH_NUMB_IN_BUTTON);
        return channelNumbers;
    }


    /**
     * Channel 0 is the only output in every mode.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();
        channelNumbers.add(CH_NUMB_OUT);
        return channelNumbers;
    }

    /**
     * Parameter 7 in sensor modes; the fixed modes have no output control parameters.
     */
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        byte modeByte = getModeCode(controllerMode);
        if (isModeWithSensor(modeByte)) {
            return getOutControlParamsNumbersByModeOfSensors();
        }
        return new LinkedHashSet<>();
    }

    private LinkedHashSet<Integer> getOutControlParamsNumbersByModeOfSensors() {
        LinkedHashSet<Integer> typeParamNumbers = new LinkedHashSet<>();
        typeParamNumbers.add(7);
        return typeParamNumbers;
    }

    /**
     * No controller-level command value can be typed in by the user for this model.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {

        return false;
    }

    /**
     * Only InValue lets the user type a value for a channel.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        if (commandKey.equals(ChannelCommandType.InValue.toString())) {
            return true;
        }
        return false;
    }

    /**
     * Only OutSetValue lets the user type a parameter value.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {

        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return true;
        }

        return false;
    }


    /**
     * No controller command translates into channel values here, so the result is always an empty
     * map.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    /**
     * Converts a control value into the value written to parameter 7 in sensor modes; every other
     * case returns VALUE_UNDEFINED.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        byte modeByte = getModeCode(controllerMode);
        if (isModeWithSensor(modeByte)) {
            return getParamValueOfSensors(paramNumber, commandKey, controlChanelValue);
        }
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * Multiplies by ten, so a value of 22 becomes 220, the scale of
     * DEFAULT_VALUE_TEMP_HUM_COMFORT.
     */
    private int getParamValueOfSensors(int paramNumber, String commandKey, int value) {
        if (paramNumber == 7 && commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return value*10;
        }
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * This model lists no controller-wide states, so both state queries return empty sets.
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
     * channelMode is ignored; states depend only on the controller mode and channel number.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode,
                                                                                      Collection<Channel> channels, Collection<ControllersParameter>parameters) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, parameters);
    }


    /**
     * Relay is tested first, then motion, door and watering, and the sensor check last. Unknown
     * codes give an empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter>parameters) {
        byte modeCode = getModeCode(controllerMode);
        if (modeCode == MODE_RELAY) {
            return getStatesKeysOfChannelByControllerModeOfRelay(channelNumber);
        } else if (modeCode == MODE_MOTION) {
            return getStatesKeysOfChannelByControllerModeOfMotion(channelNumber);
        } else if (modeCode == MODE_DOOR) {
            return getStatesKeysOfChannelByControllerModeOfDoor(channelNumber);
        } else if (modeCode == MODE_WATERING) {
            return getStatesKeysOfChannelByControllerModeOfWatering(channelNumber);
        } else if (isModeWithSensor(modeCode)) {
            return getStatesKeysOfChannelByControllerModeOfSensors(channelNumber);
        }
        return new LinkedHashSet<>();
    }

    /**
     * The output has OutOn and OutOff states, and both inputs 2 and 3 have InActive and
     * InInactive.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfRelay(int channelNumber) {
        LinkedHashSet<String> commandsKeysTitles = new LinkedHashSet<>();
        if (channelNumber == CH_NUMB_OUT) {
            commandsKeysTitles.add(ChannelState.OutOn.getKey());
            commandsKeysTitles.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN || channelNumber == CH_NUMB_IN2) {
            commandsKeysTitles.add(ChannelState.InActive.getKey());
            commandsKeysTitles.add(ChannelState.InInactive.getKey());
        }
        return commandsKeysTitles;
    }

    /**
     * Only input 2 has states in motion mode, InActive and InInactive; channel 3 gets none.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfMotion(int channelNumber) {
        LinkedHashSet<String> commandsKeysTitles = new LinkedHashSet<>();
        if (channelNumber == CH_NUMB_OUT) {
            commandsKeysTitles.add(ChannelState.OutOn.getKey());
            commandsKeysTitles.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN) {
            commandsKeysTitles.add(ChannelState.InActive.getKey());
            commandsKeysTitles.add(ChannelState.InInactive.getKey());
        }
        return commandsKeysTitles;
    }

    /**
     * Unlike motion, the watering input reports InValue and InInactive rather than InActive.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfWatering(int channelNumber) {
        LinkedHashSet<String> commandsKeysTitles = new LinkedHashSet<>();
        if (channelNumber == CH_NUMB_OUT) {
            commandsKeysTitles.add(ChannelState.OutOn.getKey());
            commandsKeysTitles.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN) {
            commandsKeysTitles.add(ChannelState.InValue.getKey());
            commandsKeysTitles.add(ChannelState.InInactive.getKey());
        }
        return commandsKeysTitles;
    }

    /**
     * Door mode uses the same state pair as watering for input 2.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfDoor(int channelNumber) {
        LinkedHashSet<String> commandsKeysTitles = new LinkedHashSet<>();
        if (channelNumber == CH_NUMB_OUT) {
            commandsKeysTitles.add(ChannelState.OutOn.getKey());
            commandsKeysTitles.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN) {
            commandsKeysTitles.add(ChannelState.InValue.getKey());
            commandsKeysTitles.add(ChannelState.InInactive.getKey());
        }
        return commandsKeysTitles;
    }

    /**
     * The output has on/off states, and sensor channels 2 to 4 only have InValue.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfSensors(int channelNumber) {
        LinkedHashSet<String> commandsKeysTitles = new LinkedHashSet<>();
        if (channelNumber == CH_NUMB_OUT) {
            commandsKeysTitles.add(ChannelState.OutOn.getKey());
            commandsKeysTitles.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN_SENSOR1 || channelNumber == CH_NUMB_IN_SENSOR2 || channelNumber == CH_NUMB_IN_SENSOR3) {
            commandsKeysTitles.add(ChannelState.InValue.getKey());
        }
        return commandsKeysTitles;
    }

    /**
     * Controller-level commands and states do not exist for this model, so these three
     * translations always give empty strings.
     */
    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    public static final byte MODE_CH_IN_UNLINKED = 0; // не связан с Out каналом.
    public static final byte MODE_CH_IN_LINKED_TO_OUT = 1; // связан с Out каналом, все его команды вручную посылаются в Out канал
    public static final byte MODE_CH_OUT_STATIC = 0; // исполнительное устройство в режиме долговременной работы (например, двигатель), если команда обратная, то Stop
    public static final byte MODE_CH_OUT_IMPULSE = 1; // исполнительное устройство в режиме импульсной работы (электромагнитный замок), включает и выключает само с таймаутом, если команда обратная, то игнорируется

    /**
     * Reads parameter 0, using 0 (relay) when it is absent. Relay channels get linked/unlinked or
     * static/impulse modes, and every other known mode, sensor or fixed, uses the sensor variant.
     * Unknown codes give -1.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());
        int modeParamValue = 0;
        if (modeParam != null) {
            modeParamValue = modeParam.getValue();
        }
        byte modeByte = getModeCode(modeParamValue);
        if (modeByte == MODE_RELAY) {
            return getChannelModeOfRelay(channel);
        } else if (isModeWithSensor(modeByte)) {
            return getChannelModeOfSensors(channel);
        } else if (modeByte == MODE_MOTION) {
            return getChannelModeOfSensors(channel);
        } else if (modeByte == MODE_DOOR) {
            return getChannelModeOfSensors(channel);
        } else if (modeByte == MODE_WATERING) {
            return getChannelModeOfSensors(channel);
        }
        return -1;
    }

    /**
     * Relay inputs are always reported as unlinked here, even though getAllChannelModes also
     * offers the linked mode.
     */
    private byte getChannelModeOfRelay(Channel channel) {

        if (isInChannelOfRelay(channel.getNumber())) {
            return getModeOfInChannelOfRelay();
        } else {
            return getModeOfOutChannel_DiscreteOrImpulse(channel);
        }
    }

    /**
     * Inputs 2, 3 and 4 report MODE_CH_IN_VALUE. Every other channel, the button and energy
     * channels included, reports static output.
     */
    private byte getChannelModeOfSensors(Channel channel) {
        if (isInChannelOfSensor(channel.getNumber())) {
            return getModeOfInChannel_ValueOnly();
        } else {
            return getModeOfOutChannel_DiscreteOnly();
        }
    }

    private byte getModeOfInChannelOfRelay() {
        return MODE_CH_IN_UNLINKED;
    }

    private byte getModeOfInChannel_ValueOnly() {
        return MODE_CH_IN_VALUE;
    }

    /**
     * The impulse flag stored on the channel decides the mode, so it must be up to date, for
     * example after updateChannelsTypeByParameters.
     */
    private byte getModeOfOutChannel_DiscreteOrImpulse(Channel channel) {
        if (channel.getIsImpulse()) {
            return MODE_CH_OUT_IMPULSE;
        }
        return MODE_CH_OUT_STATIC;
    }

    private byte getModeOfOutChannel_DiscreteOnly() {
        return MODE_CH_OUT_STATIC;
    }

    /**
     * Lists the modes a channel may be set to. Relay allows static or impulse outputs and unlinked
     * or linked inputs; every other known mode allows only static outputs and value inputs.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        byte modeByte = getModeCode(controllerMode);
        if (modeByte == MODE_RELAY) {
            return getAllChannelModesOfRelay(channelNumber);
        } else if (isModeWithSensor(modeByte)) {
            return getAllChannelModesOfSensors(channelNumber);
        } else if (modeByte == MODE_MOTION) {
            return getAllChannelModesOfSensors(channelNumber);
        } else if (modeByte == MODE_DOOR) {
            return getAllChannelModesOfSensors(channelNumber);
        } else if (modeByte == MODE_WATERING) {
            return getAllChannelModesOfSensors(channelNumber);
        }
        return new LinkedHashSet<>();
    }

    /**
     * Channels other than 0, 2 and 3, the button included, get an empty set.
     */
    private LinkedHashSet<Byte> getAllChannelModesOfRelay(int channelNumber) {
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes_ImpulseAndStatic();
        } else if (isInChannelOfRelay(channelNumber)) {
            return getInChannelsModes_LinkedAndUnlinked();
        }
        return new LinkedHashSet<>();
    }

    /**
     * Channels other than 0 and 2 to 4 get an empty set.
     */
    private LinkedHashSet<Byte> getAllChannelModesOfSensors(int channelNumber) {
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes_StaticOnly();
        } else if (isInChannelOfSensor(channelNumber)) {
            return getInChannelsModes_ValueOnly();
        }
        return new LinkedHashSet<>();
    }


    private LinkedHashSet<Byte> getOutChannelsModes_ImpulseAndStatic() {
        LinkedHashSet<Byte> channelModes = new LinkedHashSet<>();
        channelModes.add(MODE_CH_OUT_STATIC);
        channelModes.add(MODE_CH_OUT_IMPULSE);
        return channelModes;
    }

    private LinkedHashSet<Byte> getOutChannelsModes_StaticOnly() {
        LinkedHashSet<Byte> channelModes = new LinkedHashSet<>();
        channelModes.add(MODE_CH_OUT_STATIC);
        return channelModes;
    }

    private LinkedHashSet<Byte> getInChannelsModes_LinkedAndUnlinked() {
        LinkedHashSet<Byte> channelModes = new LinkedHashSet<>();
        channelModes.add(MODE_CH_IN_UNLINKED);
        channelModes.add(MODE_CH_IN_LINKED_TO_OUT);
        return channelModes;
    }

    private static LinkedHashSet<Byte> getInChannelsModes_ValueOnly() {
        LinkedHashSet<Byte> channelModes = new LinkedHashSet<>();
        channelModes.add(MODE_CH_IN_VALUE);
        return channelModes;
    }
    /**
     * The single parameter mode; only parameter 7 in sensor modes uses it.
     */
    public static final byte MODE_PARAM_VALUE = 0;

    /**
     * Parameter modes exist only in sensor modes, and only for parameter 7.
     */
    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        byte modeByte = getModeCode(controllerMode);
        if (isModeWithSensor(modeByte)) {
            return getAllParamModesOfSensors(paramNumber);
        }
        return new LinkedHashSet<>();
    }
    private LinkedHashSet<Byte> getAllParamModesOfSensors(int paramNumber) {
        if (paramNumber == 7){
            return getModesOfParamComfort();
        }
        return new LinkedHashSet<Byte>();
    }
    private LinkedHashSet<Byte> getModesOfParamComfort() {
        LinkedHashSet<Byte> channelModes = new LinkedHashSet<>();
        channelModes.add(MODE_PARAM_VALUE);
        return channelModes;

    }


    /**
     * Gives -1 outside sensor modes and for any parameter other than 7; the mode again comes from
     * parameter 0 with relay as fallback.
     */
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());
        int modeParamValue = 0;
        if (modeParam != null) {
            modeParamValue = modeParam.getValue();
        }
        byte modeByte = getModeCode(modeParamValue);
        if (isModeWithSensor(modeByte)) {
            return getParamModeOfSensors(param);
        }
        return -1;
    }

    private byte getParamModeOfSensors(ControllersParameter controllersParameter) {
        if (controllersParameter.getNumber() == 7) {
            return MODE_PARAM_VALUE;
        }
        return -1;
    }

    /**
     * Turns a command into the value written to a channel. OutSetValue passes the given value
     * through, OutOn gives 1, and OutOff and OutStop give 0. Other keys, and unknown modes, give
     * Integer.MIN_VALUE. channelNumber is not used.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        byte modeByte = getModeCode(controllerMode);
        if (modeByte == MODE_RELAY || modeByte == MODE_MOTION || modeByte == MODE_DOOR || modeByte == MODE_WATERING ) {
            return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);
        } else if (isModeWithSensor(modeByte)) {
            return getChannelValueByCommandKeyOfSensors(commandKey, channelValue);
        }
        return Integer.MIN_VALUE;
    }


    /**
     * Same mapping as the method above, with the same unused channelNumber.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        byte modeByte = getModeCode(controllerMode);
        if (modeByte == MODE_RELAY || modeByte == MODE_MOTION || modeByte == MODE_DOOR || modeByte == MODE_WATERING ) {
            return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);
        } else if (isModeWithSensor(modeByte)) {
            return getChannelValueByCommandKeyOfSensors(commandKey, channelValue);
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Input keys such as InActive, InInactive and InValue fall through to Integer.MIN_VALUE, so
     * input commands never yield a value to write.
     */
    private int getChannelValueByCommandKeyOfRelay(String commandKey, int value) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return value;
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
     * The sensor-mode mapping is identical to the relay one; the two exist side by side with the
     * same four cases.
     */
    private int getChannelValueByCommandKeyOfSensors(String commandKey, int value) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return value;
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
     * In sensor modes parameter 7 takes the control value unchanged, unlike
     * getParamValueOfController, which multiplies it by ten.
     */
    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        byte modeByte = getModeCode(controllerMode);
        if (isModeWithSensor(modeByte)) {
            return getParamValueByCommandKeyOfSensors(paramNumber, controlChannelValue);
        }
        return Integer.MIN_VALUE;
    }

    private int getParamValueByCommandKeyOfSensors(int paramNumber, int value) {
        if (paramNumber == 7) {
            return value;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Only parameter 0 outside relay mode passes the first check, and the mode test after it
     * covers the same codes, so the command key decides the result. SetParamAuto gives 0x7FFF,
     * SetParamManual gives 0x8000, and any other key gives Integer.MIN_VALUE.
     */
    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return Integer.MIN_VALUE;
        }
        byte modeByte = getModeCode(controllerMode);
        if (modeByte == MODE_MOTION
                || modeByte == MODE_DOOR
                || modeByte == MODE_WATERING
                || modeByte == 10 || modeByte == 11 || modeByte == 12 || modeByte == 13
                || modeByte == 14 || modeByte == 15
        ) {
            return getParamMaskAndValueByCommandKey_WithModeAutoManual(commandKey);
        }
        return Integer.MIN_VALUE;
    }

    private int getParamMaskAndValueByCommandKey_WithModeAutoManual(String commandKey) {
        if (commandKey.equals(ChannelCommandType.SetParamAuto.toString())) {
            return MASK_MODE_AUTO;
        } else if (commandKey.equals(ChannelCommandType.SetParamManual.toString())) {
            return MASK_MODE_MANUAL;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Turns a channel value back into a command key. Button 1 is always InValue. For output 0, a
     * missing channel reads as OutOff, and zero reads as OutStop on impulse channels or OutOff on
     * static ones. Any non-zero value, negatives included, reads as OutOn.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        String commandKey = "";
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelCommandType.InValue.toString();
        }
        byte modeByte = getModeCode(controllerMode);
        if (isOutChannel(channelNumber)) {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) {
                return ChannelCommandType.OutOff.toString();
            }
            if (channelValue == 0) {
                if (channel.getIsImpulse()) {
                    return ChannelCommandType.OutStop.toString();
                } else {
                    return ChannelCommandType.OutOff.toString();
                }

            }
            return ChannelCommandType.OutOn.toString();
        }
        // For inputs, sensor modes give InValue on channels 2 to 4 and an empty string elsewhere.
        // Other modes give InInactive for 0, InActive for positive values and an empty string for
        // negatives.
        if (isModeWithSensor(modeByte)) {
            if (channelNumber == CH_NUMB_IN_SENSOR1 || channelNumber == CH_NUMB_IN_SENSOR2 || channelNumber == CH_NUMB_IN_SENSOR3) {
                commandKey = ChannelCommandType.InValue.toString();
            }
        } else {
            if (channelValue == 0) {
                return ChannelCommandType.InInactive.toString();
            } else if (channelValue > 0) {
                return ChannelCommandType.InActive.toString();
            }
        }
        return commandKey;
    }

    /**
     * paramValue plays no part; only the mode and parameter number choose the key.
     */
    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        byte modeByte = getModeCode(controllerMode);
        String commandKey = "";
        if (isModeWithSensor(modeByte)) {
            if (paramNumber == 7) {
                commandKey = ChannelCommandType.OutSetValue.toString();
            }
        }
        return commandKey;
    }

    /**
     * Inverse of getParamMaskValueByCommandKey. On parameter 0, 0x7FFF gives SetParamAuto and
     * 0x8000 gives SetParamManual. Any other mask value, e.g. 0x7FFE, gives an empty string.
     */
    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }
        byte modeByte = getModeCode(controllerMode);
        if (modeByte == MODE_MOTION
                || modeByte == MODE_DOOR
                || modeByte == MODE_WATERING
                || modeByte == 10 || modeByte == 11 || modeByte == 12 || modeByte == 13
                || modeByte == 14 || modeByte == 15
        ) {
            return getCommandKeyByParamMaskValue_WithModeAutoManual(paramNumber, paramValue);
        }
        return "";
    }

    private String getCommandKeyByParamMaskValue_WithModeAutoManual(int paramNumber, int paramMaskValue) {
        if (paramNumber == 0) {
            if (paramMaskValue == MASK_MODE_AUTO) {
                return ChannelCommandType.SetParamAuto.toString();
            } else if (paramMaskValue == MASK_MODE_MANUAL) {
                return ChannelCommandType.SetParamManual.toString();
            }
        }
        return "";
    }

    /**
     * Channels 0, 2, 3 and 4 are marked signed in every mode. The button and energy channels are
     * absent from the map rather than mapped to false.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        return getSignedByChannelsNumbersUsualMode();
    }

    private Map<Integer, Boolean> getSignedByChannelsNumbersUsualMode() {
        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<>();

        signedByChannelsNumbers.put(CH_NUMB_OUT, true);
        signedByChannelsNumbers.put(CH_NUMB_IN_SENSOR1, true);
        signedByChannelsNumbers.put(CH_NUMB_IN_SENSOR2, true);
        signedByChannelsNumbers.put(CH_NUMB_IN_SENSOR3, true);
        return signedByChannelsNumbers;
    }

    /**
     * Only parameter 7 is signed, and only in sensor codes 10 to 15.
     */
    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        if (isInRegulatorMode(controllerMode)) {
            return paramNumber == 7;
        }
        return false;
    }

    /**
     * Every value conversion for this model is a plain copy. The new map keeps the caller's order
     * and can be changed without changing the input map.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesUsualMode(channelsValues);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesUsualMode(Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesUsualMode(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesForSendingUsualMode(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesForSendingUsualMode(channelsValues);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesForSendingUsualMode(Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    /**
     * Picks the one-tap command for output 0. A static channel that is currently non-zero offers
     * OutOff, while an impulse channel, or a static one at 0, offers OutOn. Non-output channels
     * give an empty string.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        if (!isOutChannel(channel.getNumber())) {
            return "";
        }
        if (!ChannelsHelper.isImpulseByType(channel.getChannelType())
                && ChannelsHelper.getChannelValueAsInteger(channel) != 0) {
            return ChannelCommandType.OutOff.toString();
        }
        return ChannelCommandType.OutOn.toString();
    }

    /**
     * The mode comes from parameter 0, or 0 (relay) when it is absent. Every mode yields at most
     * one output tag. Relay adds a button tag, and motion, door and watering add a tag for input
     * 2, while sensor modes add nothing more.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, params);
        int modeParamValue = 0;
        if (modeParam != null) {
            modeParamValue = modeParam.getValue();
        }
        // The raw value goes through getModeByte and then getModeCode before any mode test.
        byte modeByte = getModeCode(ControllersParametersHelper.getModeByte(modeParamValue));
        if (isModeWithSensor(modeByte)) {
            return getSpeechTagsForNewChannelsValuesSensors(channelsValues, params);
        } else if (modeByte == MODE_RELAY) {
            return getSpeechTagsForNewChannelsValuesRelay(channelsValues, params);
        } else if (modeByte == MODE_MOTION) {
            return getSpeechTagsForNewChannelsValuesMotion(channelsValues, params);
        } else if (modeByte == MODE_DOOR) {
            return getSpeechTagsForNewChannelsValuesDoor(channelsValues, params);
        } else if (modeByte == MODE_WATERING) {
            return getSpeechTagsForNewChannelsValuesWatering(channelsValues, params);
        }
        return new ArrayList<>();
    }

    /**
     * Output tag first, then button tag. Null results are dropped, so the list holds zero, one or
     * two titles.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesRelay(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {
        ArrayList<String> speechTags = new ArrayList<>();
        String speechTagOfOut = getSpeechTagForNewValueOfOutChannel(channelsValues, parameters);
        if (speechTagOfOut != null) {
            speechTags.add(speechTagOfOut);
        }
        String speechTagOfButton = getSpeechTagsForNewValueOfInButtonChannel(channelsValues, parameters);
        if (speechTagOfButton != null) {
            speechTags.add(speechTagOfButton);
        }
        return speechTags;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesSensors(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {
        ArrayList<String> speechTags = new ArrayList<>();
        String speechTagOfOut = getSpeechTagForNewValueOfOutChannel(channelsValues, parameters);
        if (speechTagOfOut != null) {
            speechTags.add(speechTagOfOut);
        }
        return speechTags;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesMotion(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {
        ArrayList<String> speechTags = new ArrayList<>();
        String speechTagOfOut = getSpeechTagForNewValueOfOutChannel(channelsValues, parameters);
        if (speechTagOfOut != null) {
            speechTags.add(speechTagOfOut);
        }
        String speechTagOfMotion = getSpeechTagsForNewValueOfInMotionChannel(channelsValues, parameters);
        if (speechTagOfMotion != null) {
            speechTags.add(speechTagOfMotion);
        }
        return speechTags;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesDoor(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {
        ArrayList<String> speechTags = new ArrayList<>();
        String speechTagOfOut = getSpeechTagForNewValueOfOutChannel(channelsValues, parameters);
        if (speechTagOfOut != null) {
            speechTags.add(speechTagOfOut);
        }
        String speechTagOfDoor = getSpeechTagsForNewValueOfInDoorChannel(channelsValues, parameters);
        if (speechTagOfDoor != null) {
            speechTags.add(speechTagOfDoor);
        }
        return speechTags;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesWatering(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {
        ArrayList<String> speechTags = new ArrayList<>();
        String speechTagOfOut = getSpeechTagForNewValueOfOutChannel(channelsValues, parameters);
        if (speechTagOfOut != null) {
            speechTags.add(speechTagOfOut);
        }
        String speechTagOfWatering = getSpeechTagsForNewValueOfInWateringChannel(channelsValues, parameters);
        if (speechTagOfWatering != null) {
            speechTags.add(speechTagOfWatering);
        }
        return speechTags;
    }

    /**
     * Walks the changed channels in insertion order and returns the title of the first speech-tag
     * parameter found. Only channel 0 chooses a tag number: value 0 picks -102, and any other
     * value picks -101. For other channels the lookup uses Integer.MIN_VALUE. Null means no tag,
     * e.g. {0=1} returns the title stored in parameter -101.
     */
    private String getSpeechTagForNewValueOfOutChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {
        for (Integer channelNumber : channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_OUT) {
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON;
            }
            ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(paramNumber, parameters);
            if (speechTagParam != null) {
                return speechTagParam.getTitle();
            }
        }
        return null;
    }

    /**
     * Same walk keyed on button channel 1, picking -104 for value 0 and -103 otherwise.
     */
    private String getSpeechTagsForNewValueOfInButtonChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {
        for (Integer channelNumber : channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF : PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON;
            }
            ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(paramNumber, parameters);
            if (speechTagParam != null) {
                return speechTagParam.getTitle();
            }
        }
        return null;
    }

    /**
     * Same walk keyed on input 2, picking -106 for value 0 and -105 otherwise.
     */
    private String getSpeechTagsForNewValueOfInMotionChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {
        for (Integer channelNumber : channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN) {
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF : PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON;
            }
            ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(paramNumber, parameters);
            if (speechTagParam != null) {
                return speechTagParam.getTitle();
            }
        }
        return null;
    }

    /**
     * Same walk keyed on input 2, picking -108 for value 0 and -107 otherwise.
     */
    private String getSpeechTagsForNewValueOfInDoorChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {
        for (Integer channelNumber : channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN) {
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_IN_DOOR_SPEECH_TAG_OFF : PARAM_NUMB_IN_DOOR_SPEECH_TAG_ON;
            }
            ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(paramNumber, parameters);
            if (speechTagParam != null) {
                return speechTagParam.getTitle();
            }
        }
        return null;
    }

    /**
     * Same walk keyed on input 2, picking -110 for value 0 and -109 otherwise.
     */
    private String getSpeechTagsForNewValueOfInWateringChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {
        for (Integer channelNumber : channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN) {
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_IN_WATERING_SPEECH_TAG_OFF : PARAM_NUMB_IN_WATERING_SPEECH_TAG_ON;
            }
            ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(paramNumber, parameters);
            if (speechTagParam != null) {
                return speechTagParam.getTitle();
            }
        }
        return null;
    }

    /**
     * Output 0 and button 1 never change smoothly. Channels 2 and 3 change smoothly only when
     * ModeSensorHelper accepts modeValue as passed in, not reduced. Every other channel, including
     * 4 and the energy channels, counts as smooth.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int modeValue, int channelNumb) {
        if (channelNumb == CH_NUMB_OUT || channelNumb == CH_NUMB_IN_BUTTON) {
            return false;
        }
        if (channelNumb == CH_NUMB_IN_SENSOR1 || channelNumb == CH_NUMB_IN_SENSOR2) {
            return isModeWithSensor(modeValue);
        }
        return true;
    }

    /**
     * Channels 8 and 9 carry the two halves of one total. Asking for either returns the value
     * ChannelsHelper combines from both, counting a missing half as 0. Any other channel returns
     * its own response value, or VALUE_UNDEFINED when absent.
     */
    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        if (channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD || channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD) {
            return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, 0),
                    responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, 0),
                    false);
        }
        return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
    }

    /**
     * Maps sensor channels 2, 3 and 4 to indexes 1, 2 and 3, the same mapping as
     * getChannelIndexOfSensorByChannelNumber.
     */
    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        LinkedHashMap<Integer, Integer> sensorsIndexes = new LinkedHashMap<>();
        sensorsIndexes.put(CH_NUMB_IN_SENSOR1, 1);
        sensorsIndexes.put(CH_NUMB_IN_SENSOR2, 2);
        sensorsIndexes.put(CH_NUMB_IN_SENSOR3, 3);
        return sensorsIndexes;
    }

    /**
     * A copy, so callers can change it without altering SENSOR_TYPES.
     */
    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * Door and motion mark the same parameter numbers 1, 3, 4, 5, 6 and 8; parameter 8 appears in
     * all five of these sets.
     */
    public static boolean isDefaultParamForModeDoor(int paramNumber) {
        return paramNumber == 1 || paramNumber == 3 || paramNumber == 4 || paramNumber == 5 || paramNumber == 6 || paramNumber == 8;
    }

    public static boolean isDefaultParamForModeMotion(int paramNumber) {
        return paramNumber == 1 || paramNumber == 3 || paramNumber == 4 || paramNumber == 5 || paramNumber == 6 || paramNumber == 8;
    }

    /**
     * Relay marks only parameter 8.
     */
    public static boolean isDefaultParamForModeRelay(int paramNumber) {
        return paramNumber == 8;
    }

    /**
     * Sensor modes mark 1, 2, 4 and 8, while watering below marks 1, 4, 5, 6 and 8.
     */
    public static boolean isDefaultParamForModeSensors(int paramNumber) {
        return paramNumber == 1 || paramNumber == 2 || paramNumber == 4 || paramNumber == 8;
    }

    public static boolean isDefaultParamForModeWatering(int paramNumber) {
        return paramNumber == 1 || paramNumber == 4 || paramNumber == 5 || paramNumber == 6 || paramNumber == 8;
    }

    /**
     * Accepts 2 and 3, the same numbers as isInChannelOfRelay; in sensor modes those numbers are
     * also the first two sensor channels.
     */
    private boolean isInChannel(int channelNumb) {
        return channelNumb == CH_NUMB_IN || channelNumb == CH_NUMB_IN2;
    }

    private boolean isInChannelOfRelay(int channelNumb) {
        return channelNumb == CH_NUMB_IN || channelNumb == CH_NUMB_IN2;
    }

    /**
     * Accepts 2, 3 and 4, overlapping the relay inputs on 2 and 3.
     */
    private boolean isInChannelOfSensor(int channelNumb) {
        return channelNumb == CH_NUMB_IN_SENSOR1 || channelNumb == CH_NUMB_IN_SENSOR2 || channelNumb == CH_NUMB_IN_SENSOR3;
    }

    private boolean isOutChannel(int channelNumb) {
        return channelNumb == CH_NUMB_OUT;
    }

    /**
     * Statistics data needs no conversion for this model and is returned as received.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    /**
     * Channel numbers overlap. 1 is both button constants, and 2 is CH_NUMB_IN and
     * CH_NUMB_IN_SENSOR1. 3 is CH_NUMB_IN2 (declared below) and CH_NUMB_IN_SENSOR2, and 4 is
     * CH_NUMB_IN_COUNTER_CURRENT and CH_NUMB_IN_SENSOR3.
     */
    public static final int CH_NUMB_OUT = 0;
    public static final int CH_NUMB_IN_BUTTON = 1;
    public static final int CH_NUMB_IN_TEMP_HUM_BUTTON = 1;
    public static final int CH_NUMB_IN = 2;
    public static final int CH_NUMB_IN_COUNTER_CURRENT = 4;
    public static final int CH_NUMB_IN_SENSOR1 = 2;
    public static final int CH_NUMB_IN_SENSOR2 = 3;
    public static final int CH_NUMB_IN_SENSOR3 = 4;
    /**
     * Returned by getNumberOfComplexVirtualChannel; it lies outside the numbers 0 to 9 used by
     * real channels here.
     */
    public static final int CH_NUMB_VIRTUAL = 10;
    /**
     * Parameter handed to the StatisticHelper in the constructor.
     */
    private static final int PARAM_NUMB_STATISTICS = 12;

    /**
     * Initial-value words for the energy-monitor total, parameters 9 and 10, are passed to the
     * energy-monitor helper with the channels 5 to 9 declared around them.
     */
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD = 9;
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD = 10;
    public static final int CH_NUMB_ENERGY_MONITOR_POWER = 5;
    public static final int CH_NUMB_IN2 = 3;
    private static final int PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY = -11;
    private static final int PARAM_NUMB_POWER_SPEECH_TAG_VALUE = -111;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE = 6;
    private static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY = -12;
    private static final int PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE = -113;
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE = 7;
    private static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY = -13;
    private static final int PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE = -112;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD = 8;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD = 9;
    private static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY = -14;
    private static final int PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE = -114;

    /**
     * Comfort 220 and state 240 are the values at indexes 7 and 8 of
     * DEFAULT_VALUES_OF_PARAMS_MODE_TEMP_HUM.
     */
    private static final int DEFAULT_VALUE_TEMP_HUM_COMFORT = 220;
    private static final int DEFAULT_VALUE_TEMP_HUM_STATE = 240;
    /**
     * Watering uses 18000 for both delays, at indexes 2 and 3 of its default list; motion and door
     * use 200 at index 2.
     */
    private static final int DEFAULT_VALUE_WATERING_DELAY_ON = 18000;
    private static final int DEFAULT_VALUE_WATERING_DELAY_OFF = 18000;
    private static final int DEFAULT_VALUE_MOTION_DELAY = 200;
    private static final int DEFAULT_VALUE_DOOR_DELAY = 200;
    private static final int DEFAULT_VALUE_IN_CHANNEL_TYPE_RELAY_MODE = 0;
    /**
     * In relay mode the button starts linked to the output and the input starts unlinked; these
     * are the values at indexes 5 and 6 of DEFAULT_VALUES_OF_PARAMS_MODE_RELAY.
     */
    private static final int DEFAULT_VALUE_IN_BUTTON_LINK_RELAY_MODE = MODE_CH_IN_LINKED_TO_OUT;
    private static final int DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE = MODE_CH_IN_UNLINKED;

    /**
     * Maps sensor titles to type bytes and is filled in the static block below. Its insertion
     * order, not the byte values, is the order getSensors and the sensor mode titles use.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    /**
     * Each default list has nine values. Index 0 equals the mode code in every list: 0 for relay,
     * DEFAULT_VALUE_OUT_TYPE 1 for motion, 2 for door, 3 for watering and 12 for the temperature
     * and humidity list.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_RELAY = new ArrayList<Integer>(Arrays.asList(DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_OUT_TYPE,
            DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_IN_BUTTON_LINK_RELAY_MODE, DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE ));

    /**
     * 12 is one of the sensor codes in getModes. Indexes 5 and 6 hold the deviation default 20,
     * index 7 the comfort default 220 and index 8 the state default 240.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_TEMP_HUM = new ArrayList<Integer>(Arrays.asList(
            12, 1,
            DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_TEMP_HUM_DEVIATION, DEFAULT_VALUE_TEMP_HUM_DEVIATION,
            DEFAULT_VALUE_TEMP_HUM_COMFORT, DEFAULT_VALUE_TEMP_HUM_STATE));
    /**
     * Motion starts with DEFAULT_VALUE_OUT_TYPE twice, then the delay 200 at index 2 and zeros
     * after it.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_MOTION = new ArrayList<Integer>(Arrays.asList(DEFAULT_VALUE_OUT_TYPE, DEFAULT_VALUE_OUT_TYPE, DEFAULT_VALUE_MOTION_DELAY,
            DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE));
    /**
     * Door matches motion except that index 0 is MODE_DOOR.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_DOOR = new ArrayList<Integer>(Arrays.asList(MODE_DOOR, DEFAULT_VALUE_OUT_TYPE, DEFAULT_VALUE_DOOR_DELAY,
            DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE));
    /**
     * Watering has MODE_WATERING at index 0, the output type at index 1 and 18000 at indexes 2 and
     * 3.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_WATERING = new ArrayList<Integer>(Arrays.asList(MODE_WATERING, DEFAULT_VALUE_OUT_TYPE,
            DEFAULT_VALUE_WATERING_DELAY_ON, DEFAULT_VALUE_WATERING_DELAY_OFF, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE));

    static {
        // Type 1 is inserted before type 0, so getSensors yields 1, 0, 2 and then 3 to 10 rather
        // than numeric order.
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
     * Unit text for a parameter comes from ModeSensorHelper in sensor modes; the fixed modes have
     * none.
     */
    @Override
    public String getParamMea(byte modeCode, int paramNumber) {
        if (isModeWithSensor(modeCode)) {
            return getParamMea_Sensors(modeCode, paramNumber);
        } else {
            return "";
        }
    }

    private String getParamMea_Sensors(byte modeCode, int paramNumber) {
        return ModeSensorHelper.getParamMea(modeCode, paramNumber);
    }

    /**
     * Parameter 0 in motion, door, watering and sensor modes offers SetParamAuto and
     * SetParamManual; every other case gets an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramMaskNumber)) {
            return new LinkedHashSet<>();
        }
        byte modeByte = getModeCode(controllerMode);
        if (modeByte == MODE_MOTION
                || modeByte == MODE_DOOR
                || modeByte == MODE_WATERING
                || modeByte == 10 || modeByte == 11 || modeByte == 12 || modeByte == 13
                || modeByte == 14 || modeByte == 15
        ) {
            return getCommandsKeysOfControllerParamMaskByControllerTypeAndMode_WithModeAutoManual(paramMaskNumber);
        }
        return new LinkedHashSet<>();
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode_WithModeAutoManual(int paramNumber) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (paramNumber == 0) {
            commandsKeys.add(ChannelCommandType.SetParamAuto.toString());
            commandsKeys.add(ChannelCommandType.SetParamManual.toString());
        }
        return commandsKeys;
    }

    /**
     * Parameter 0 in the masked modes is titled with the control label; every other case gets an
     * empty string.
     */
    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }
        byte modeByte = getModeCode(controllerMode);
        if (modeByte == MODE_MOTION
                || modeByte == MODE_DOOR
                || modeByte == MODE_WATERING
                || modeByte == 10 || modeByte == 11 || modeByte == 12 || modeByte == 13
                || modeByte == 14 || modeByte == 15
        ) {
            return getTitleOfParamMask_WithModeAutoManual(paramNumber);
        }
        return "";
    }

    private String getTitleOfParamMask_WithModeAutoManual(int paramNumber) {
        String title = "";
        if (paramNumber == 0) {
            title = AppCore.getContext().getString(R.string.control);
        }
        return title;
    }

    /**
     * All mask commands the model knows, independent of mode.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.SetParamAuto.toString());
        commandsKeys.add(ChannelCommandType.SetParamManual.toString());
        return commandsKeys;
    }

    /**
     * 0x7FFF shows the SetParamAuto name and 0x8000 the SetParamManual name. Any other value, or a
     * parameter not masked in this mode, shows an empty string.
     */
    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }
        byte modeByte = getModeCode(controllerMode);
        if (modeByte == MODE_MOTION
                || modeByte == MODE_DOOR
                || modeByte == MODE_WATERING
                || modeByte == 10 || modeByte == 11 || modeByte == 12 || modeByte == 13
                || modeByte == 14 || modeByte == 15
        ) {
            return convertParamMaskValueFromModelToUi_WithModeAutoManual(paramNumber, paramMaskValue);
        }
        return "";

    }

    private String convertParamMaskValueFromModelToUi_WithModeAutoManual(int paramNumber, int paramValue) {
        String paramValueStr = "";
        if (paramNumber == 0) {
            if (paramValue == MASK_MODE_AUTO) {
                paramValueStr = ChannelCommandType.SetParamAuto.getName();
            } else if (paramValue == MASK_MODE_MANUAL) {
                paramValueStr = ChannelCommandType.SetParamManual.getName();
            }
        }
        return paramValueStr;
    }

    /**
     * The text must equal one of the two display names exactly; any other text, or a parameter not
     * masked in this mode, gives Integer.MIN_VALUE.
     */
    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return Integer.MIN_VALUE;
        }
        byte modeByte = getModeCode(controllerMode);
        if (modeByte == MODE_MOTION
                || modeByte == MODE_DOOR
                || modeByte == MODE_WATERING
                || modeByte == 10 || modeByte == 11 || modeByte == 12 || modeByte == 13
                || modeByte == 14 || modeByte == 15
        ) {
            return convertParamMaskValueFromUiToModel_WithModeAutoManual(paramNumber, paramMaskValue);
        }
        return Integer.MIN_VALUE;
    }

    private int convertParamMaskValueFromUiToModel_WithModeAutoManual(int paramNumber, String paramValueStr) {
        int paramValue = Integer.MIN_VALUE;
        if (paramNumber == 0) {
            if (paramValueStr.equals(ChannelCommandType.SetParamAuto.getName())) {
                paramValue = MASK_MODE_AUTO;
            } else if (paramValueStr.equals(ChannelCommandType.SetParamManual.getName())) {
                paramValue = MASK_MODE_MANUAL;
            }
        }
        return paramValue;
    }

    /**
     * True only for SetParamAuto on parameter 0 in the masked modes, which fits 0x7FFF clearing
     * bit 15 when AND-ed. SetParamManual reports false.
     */
    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return false;
        }
        byte modeByte = getModeCode(controllerMode);
        if (modeByte == MODE_MOTION
                || modeByte == MODE_DOOR
                || modeByte == MODE_WATERING
                || modeByte == 10 || modeByte == 11 || modeByte == 12 || modeByte == 13
                || modeByte == 14 || modeByte == 15
        ) {
            return isParamMaskAnd_WithModeAutoManual(paramNumber, commandKey);
        }
        return false;
    }

    private boolean isParamMaskAnd_WithModeAutoManual(int paramNumber, String commandKey) {
        return (paramNumber == 0 && commandKey.equals(ChannelCommandType.SetParamAuto.toString()));
    }

    /**
     * Only output 0 has a daily-average value.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * Both isOutChannel overrides ignore the mode and the channel collection; only the number
     * decides.
     */
    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * Channels 2 and 3 count as inputs in every mode, while sensor channel 4 and the button do
     * not.
     */
    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    /**
     * Channel 10 is the complex virtual channel in every mode.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    /**
     * A new list on each call, holding the one shared helper.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = new ArrayList<>();
        energyMonitorHelpers.add(mEnergyMonitorHelper);
        return energyMonitorHelpers;
    }

    /**
     * Only relay mode has help text, and only for inputs 2 and 3. A missing mode parameter, seen
     * as VALUE_UNDEFINED, or any other mode gives an empty HelpInfo.
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        int modeParamValue = ControllersParametersHelper.getValueOfModeParam(params);
        if (modeParamValue == ControllersParametersHelper.VALUE_UNDEFINED) {
            return HelpInfo.createEmpty();
        }
        byte mode = getModeCode(modeParamValue);
        if (mode == MODE_RELAY) {
            return getHelpInfoOfChannel_Relay(channelNumber, channels);
        } else {
            return HelpInfo.createEmpty();
        }
    }

    /**
     * A missing channel leaves the name empty, so the title falls back to the base label alone.
     */
    private HelpInfo getHelpInfoOfChannel_Relay(int channelNumb, Collection<Channel> channels) {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumb);
        String channelName = "";
        if (channel == null) {
            channelName = "";
        } else {
            channelName = channel.getName();
        }
        if (channelNumb == CH_NUMB_IN) {
            return getHelpInfoOfChannel_Relay_In1(channelName);
        } else if (channelNumb == CH_NUMB_IN2) {
            return getHelpInfoOfChannel_Relay_In2(channelName);
        } else {
            return HelpInfo.createEmpty();
        }
    }

    private HelpInfo getHelpInfoOfChannel_Relay_In1(String channelName) {
        String title = getTitleForHelpInfo(AppCore.getContext().getString(R.string.controllers_channel_in1), channelName);

        String message = AppCore.getContext().getString(R.string.help_info_sonoff100_relay_in1);
        return new HelpInfo(title, message);
    }

    private HelpInfo getHelpInfoOfChannel_Relay_In2(String channelName) {
        String title = getTitleForHelpInfo(AppCore.getContext().getString(R.string.controllers_channel_in2), channelName);

        String message = AppCore.getContext().getString(R.string.help_info_sonoff100_relay_in2);
        return new HelpInfo(title, message);
    }

    /**
     * Adds the channel name in brackets when it differs from the base label, so base In1 and name
     * Hall give In1 (Hall). A name equal to the base, or empty, gives the base alone. A null on
     * either side gives the empty HelpInfo title.
     */
    private String getTitleForHelpInfo(String baseTitle, String snalName) {
        if (baseTitle == null || snalName == null) {
            return HelpInfo.createEmpty().title;
        }
        String title = "";
        if (baseTitle.equals(snalName) || snalName.equals("")) {
            title = baseTitle;
        } else {
            title = baseTitle + " (" + snalName + ")";
        }
        return title;
    }

    /**
     * Names are refreshed only when paramsValues contains the mode parameter with a code of 10 to
     * 15. Otherwise the result is false and no channel is touched.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        int modeParamValue = ControllersParametersHelper.getValueOfModeParam(paramsValues);
        if (modeParamValue == ControllersParametersHelper.VALUE_UNDEFINED) {
            return false;
        }
        byte mode = getModeCode(modeParamValue);
        switch (mode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return updateChannelsNamesByParams_Sensors(channels, paramsValues);
        }
        return false;
    }

    /**
     * Fixed title and text from resources, the same in every mode.
     */
    @Override
    public HelpInfo getHelpInfoOfRtc() {
        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String message = AppCore.getContext().getString(R.string.help_info_rtc_text_sonoff100);
        return new HelpInfo(title, message);
    }

    /**
     * Sensor 1 is tried first, then 2, then 3, and the first rename ends the call, so at most one
     * channel is renamed per call; repeated calls rename the rest one at a time.
     */
    private boolean updateChannelsNamesByParams_Sensors(Collection<Channel> channels, Map<Integer, Integer> changedParams) {
        if (updateChannelNameOfSensor1AndReturnWasChanged(channels, changedParams)) {
            return true;
        }
        if (updateChannelNameSensor2AndReturnWasChanged(channels, changedParams)) {
            return true;
        }
        if (updateChannelNameSensor3AndReturnWasChanged(channels, changedParams)) {
            return true;
        }
        return false;
    }

    /**
     * Picks a default name from the sensor type in the mode value, testing luminosity,
     * temperature, CO2 and dust in that order; when none applies nothing changes. The name is only
     * set when it differs, so a second call with the same map returns false.
     */
    private static boolean updateChannelNameOfSensor1AndReturnWasChanged(Collection<Channel> channels, Map<Integer, Integer> changedParams) {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_IN_SENSOR1);
        if (channel != null) {
            int modeParamValue = ControllersParametersHelper.getValueOfModeParam(changedParams);
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParamValue);
            String newChannelName = "";

            if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorType)) {
                newChannelName = ModeSensorHelper.getDefaultChannelNameLuminosity();
            } else if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType)) {
                newChannelName = ModeSensorHelper.getDefaultChannelNameTemperature();
            } else if (ModeSensorHelper.isSensorTypeOfCO2(sensorType)) {
                newChannelName = ModeSensorHelper.getDefaultChannelNameCO2();
            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
                newChannelName = ModeSensorHelper.getDefaultChannelNameDustAqi();
            }
            if (newChannelName.equals("")) {
                return false;
            }
            if (!newChannelName.equals(channel.getName())) {
                channel.setName(newChannelName);
                return true;
            }

        }
        return false;
    }

    /**
     * Picks humidity, pressure, a second temperature or dust names for the second value. A null
     * name is first replaced by the in2 label, and that replacement alone is not reported as a
     * change.
     */
    private static boolean updateChannelNameSensor2AndReturnWasChanged(Collection<Channel> channels, Map<Integer, Integer> changedParams) {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_IN_SENSOR2);
        if (channel != null) {
            int modeParamValue = ControllersParametersHelper.getValueOfModeParam(changedParams);
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParamValue);
            String newChannelName = "";

            if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorType)) {
                newChannelName = ModeSensorHelper.getDefaultChannelNameHumidity();
            } else if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorType)) {
                newChannelName = ModeSensorHelper.getDefaultChannelNamePressure();
            } else if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorType)) {
                newChannelName = ModeSensorHelper.getDefaultChannelNameTemperature();
            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
                newChannelName = ModeSensorHelper.getDefaultChannelNameDust_1_0();
            }
            if (channel.getName() == null) {
                channel.setName(AppCore.getContext().getString(R.string.controllers_channel_in2));
            }
            if (newChannelName.equals("")) {
                return false;
            }
            if (!channel.getName().equals(newChannelName)) {
                channel.setName(newChannelName);
                return true;
            }

        }
        return false;
    }

    /**
     * Picks humidity, pressure or dust names for the third value. A null name is also set to the
     * in2 label before the comparison, and with no applicable name the call then returns false.
     */
    private static boolean updateChannelNameSensor3AndReturnWasChanged(Collection<Channel> channels, Map<Integer, Integer> changedParams) {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_IN_SENSOR3);
        if (channel != null) {
            int modeParamValue = ControllersParametersHelper.getValueOfModeParam(changedParams);
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParamValue);
            String newChannelName = "";

            if (ModeSensorHelper.isSensorTypeOfHumidity_ThirdChannelIndex(sensorType)) {
                newChannelName = ModeSensorHelper.getDefaultChannelNameHumidity();
            } else if (ModeSensorHelper.isSensorTypeOfPressure_ThirdChannelIndex(sensorType)) {
                newChannelName = ModeSensorHelper.getDefaultChannelNamePressure();
            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
                newChannelName = ModeSensorHelper.getDefaultChannelNameDust_2_5();
            }
            if (channel.getName() == null) {
                channel.setName(AppCore.getContext().getString(R.string.controllers_channel_in2));
            }
            if (newChannelName.equals("")) {
                return false;
            }
            if (!channel.getName().equals(newChannelName)) {
                channel.setName(newChannelName);
                return true;
            }

        }
        return false;
    }

    /**
     * Every channel is treated as independent in every mode.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    /**
     * This model has no display-mode parameter, so the lookup always returns null.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    /**
     * Channel sums are not used, so the sum value is Integer.MIN_VALUE and needSumChannelValue is
     * always false.
     */
    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    /**
     * Controller values are entered as text in every mode.
     */
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte modeByte) {
        return true;
    }

    /**
     * No mode has several states, and modes have no keys or titles by key, so these answer false
     * or empty strings.
     */
    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    /**
     * Channel groups are not used, so group checks report no change and setting a type by group
     * does nothing.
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
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int channelType, boolean fromUi) {
        return;
    }

    /**
     * Command titles at controller level and controller command values are not defined, giving an
     * empty string and Integer.MIN_VALUE.
     */
    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * A new list on each call with Undefined first and eight GPIO ports after it. The
     * constructor's PortHelper receives one such list, and its default slots use Gpio14 and Gpio3
     * from it.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {
        ArrayList<ControllerPort> controllerPorts = new ArrayList<>();
        controllerPorts.add(ControllerPort.Undefined);
        controllerPorts.add(ControllerPort.Gpio1);
        controllerPorts.add(ControllerPort.Gpio2);
        controllerPorts.add(ControllerPort.Gpio3);
        controllerPorts.add(ControllerPort.Gpio9);
        controllerPorts.add(ControllerPort.Gpio10);
        controllerPorts.add(ControllerPort.Gpio14);
        controllerPorts.add(ControllerPort.Gpio15);
        controllerPorts.add(ControllerPort.Gpio16);
        return controllerPorts;
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    /**
     * In relay, motion, door and watering every channel counts as two-valued, energy channels
     * included. In sensor and unknown modes only output 0 does. The mode is reduced through
     * getModeByte and getModeCode first.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        byte modeByte = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        if (modeByte == MODE_RELAY || modeByte == MODE_MOTION || modeByte == MODE_DOOR || modeByte == MODE_WATERING) {
            return true;
        }
        if (channelNumber == CH_NUMB_OUT) {
            return true;
        }
        return false;
    }

    /**
     * Each out channel lands in exactly one list: impulse types here, all others in
     * getKeysOfIndependenceOutTriggerChannels. Every key is built with controller,
     * whichever channel it is for.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        String channelUniversalKey = "";
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber())) {
                if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                    channelUniversalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                    keys.add(channelUniversalKey);
                }
            }
        }
        return keys;
    }

    /**
     * Complement of the impulse list: output channels whose type is not impulse, keyed with the
     * given controller. It takes no params argument.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        String channelUniversalKey = "";
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber())) {
                if (!ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                    channelUniversalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                    keys.add(channelUniversalKey);
                }
            }
        }
        return keys;
    }

    /**
     * Button 1 is parsed as an analog value in every mode. Other channels use discrete parsing in
     * the four fixed modes and sensor-aware parsing in codes 10 to 15. Unknown codes give -1.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1);
        }
        byte modeByte = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        if (modeByte == MODE_RELAY || modeByte == MODE_MOTION || modeByte == MODE_DOOR || modeByte == MODE_WATERING ) {
            return convertChannelValueFromUiToModel_DiscreteChannels(channelValue);
        } else if (modeByte >= 10 && modeByte <= 15) {
            return convertChannelValueFromUiToModel_Sensors(controllerMode, channelNumber, channelValue);
        }
        return -1;
    }

    private int convertChannelValueFromUiToModel_DiscreteChannels(String channelValueStr) {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValueStr);
    }

    /**
     * Output and button stay discrete. Sensor channels 2 to 4 are parsed by ModeSensorHelper with
     * the full mode value and the sensor index 1 to 3, and other channels give -1.
     */
    private int convertChannelValueFromUiToModel_Sensors(int controllerMode, int channelNumb, String channelValueStr) {
        if (channelNumb == CH_NUMB_OUT || channelNumb == CH_NUMB_IN_BUTTON) {
            return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValueStr);
        } else if (channelNumb == CH_NUMB_IN_SENSOR1 || channelNumb == CH_NUMB_IN_SENSOR2 || channelNumb == CH_NUMB_IN_SENSOR3) {
            int modeParamValue = controllerMode;
            return ModeSensorHelper.convertValueForModel(modeParamValue, getChannelIndexOfSensorByChannelNumber(channelNumb), channelValueStr);
        }
        return -1;
    }

    /**
     * Mirror of convertChannelValueFromUiToModel: the button is formatted as analog, fixed modes
     * as discrete and sensor codes through the sensor path. Unknown codes give an empty string.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
        }
        byte modeByte = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        if (modeByte == MODE_RELAY || modeByte == MODE_MOTION || modeByte == MODE_DOOR || modeByte == MODE_WATERING) {
            return convertChannelValueFromModelToUi_DiscreteChannels(channelValue);
        } else if (modeByte >= 10 && modeByte <= 15) {
            return convertChannelValueFromModelToUi_Sensors(controllerMode, channelNumber, channelValue);
        }
        return "";
    }

    private String convertChannelValueFromModelToUi_DiscreteChannels(int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    /**
     * Output and button show discrete text, and sensor channels are formatted by ModeSensorHelper
     * with index 1 to 3. Anything else shows an empty string.
     */
    private String convertChannelValueFromModelToUi_Sensors(int controllerMode, int channelNumb, int channelValue) {
        if (channelNumb == CH_NUMB_OUT || channelNumb == CH_NUMB_IN_BUTTON) {
            return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        } else if (channelNumb == CH_NUMB_IN_SENSOR1 || channelNumb == CH_NUMB_IN_SENSOR2 || channelNumb == CH_NUMB_IN_SENSOR3) {
            if (channelValue == -10000) { // датчик отсутствует
                return ModeSensorHelper.VALUE_SENSOR_ABSENT_STR;
            }
            return ModeSensorHelper.convertValueForUi(controllerMode, getChannelIndexOfSensorByChannelNumber(channelNumb), channelValue);
        }
        return "";
    }

    /**
     * Fixed modes parse through ControllersParametersHelper. In sensor modes parameter 7 goes
     * through the comfort conversion and the rest are parsed the same way as in fixed modes.
     * Unknown codes give -1.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        byte modeByte = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        if (modeByte == MODE_RELAY || modeByte == MODE_MOTION || modeByte == MODE_DOOR || modeByte == MODE_WATERING) {
            return convertParamValueFromUiToModel_Usual(paramValue);
        } else if (modeByte >= 10 && modeByte <= 15) {
            return convertParamValueFromUiToModel_Sensors(controllerMode, paramNumber, paramValue);
        }
        return -1;
    }

    private int convertParamValueFromUiToModel_Usual(String paramValueStr) {
        return ControllersParametersHelper.convertParamValueFromString(paramValueStr, 1);
    }

    private int convertParamValueFromUiToModel_Sensors(int controllerMode, int paramNumber, String paramValueStr) {
        if (paramNumber == 7) {
            return ModeSensorHelper.convertValueComfortForModel(controllerMode, paramValueStr);
        }
        return ControllersParametersHelper.convertParamValueFromString(paramValueStr, 1);
    }

    /**
     * Mirror of the parse above: parameter 7 in sensor modes uses the comfort format, and other
     * known cases use the shared formatter. Unknown codes give an empty string.
     */
    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        byte modeByte = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        if (modeByte == MODE_RELAY || modeByte == MODE_MOTION || modeByte == MODE_DOOR || modeByte == MODE_WATERING) {
            return convertParamValueFromModelToUi_Usual(paramValue);
        } else if (modeByte >= 10 && modeByte <= 15) {
            return convertParamValueFromModelToUi_Sensors(controllerMode, paramNumber, paramValue);
        }
        return "";
    }

    private String convertParamValueFromModelToUi_Usual(int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    private String convertParamValueFromModelToUi_Sensors(int controllerMode, int paramNumber, int paramValue) {
        if (paramNumber == 7) {
            return ModeSensorHelper.convertValueComfortForUi(controllerMode, paramValue);
        }
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    /**
     * Ignores the firmware version and lists channels 0 to 4; since 2 and 3 double as the relay
     * inputs, this list covers them as well.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> channelsNumbers = new ArrayList<>();
        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        channelsNumbers.add(CH_NUMB_IN_SENSOR1);
        channelsNumbers.add(CH_NUMB_IN_SENSOR2);
        channelsNumbers.add(CH_NUMB_IN_SENSOR3);
        return channelsNumbers;
    }

    /**
     * Output 0 and button 1 always come first. Relay adds 2 and 3, and motion, door and watering
     * add 2. Sensor modes add 2, plus 3 and 4 when ModeSensorHelper finds a second or third value
     * in the mode value.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        byte modeByte = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        if (modeByte == MODE_RELAY) {
            channelsNumbers.add(CH_NUMB_IN);
            channelsNumbers.add(CH_NUMB_IN2);
        } else if (modeByte == MODE_MOTION || modeByte == MODE_DOOR || modeByte == MODE_WATERING) {
            channelsNumbers.add(CH_NUMB_IN);
        } else if (modeByte >= 10 && modeByte <= 15) {
            channelsNumbers.add(CH_NUMB_IN_SENSOR1);
            if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                channelsNumbers.add(CH_NUMB_IN_SENSOR2);
            }
            if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                channelsNumbers.add(CH_NUMB_IN_SENSOR3);
            }
        }
        return channelsNumbers;
    }

    /**
     * Parameters 0 and 7, whatever the firmware version.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> paramsNumbers = new ArrayList<>();
        paramsNumbers.add(0);
        paramsNumbers.add(7);
        return paramsNumbers;
    }

    /**
     * Parameter 0 is always included; parameter 7 only in sensor codes 10 to 15.
     */
    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        paramsNumbers.add(0);
        byte modeByte = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        if (modeByte >= 10 && modeByte <= 15) {
            paramsNumbers.add(7);
        }
        return paramsNumbers;
    }

    /**
     * -128, the smallest byte value, marks a channel that is not a sensor channel; the sensor
     * statistics path passes it on for the button row.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        if (channelNumber == CH_NUMB_IN_SENSOR1) {
            return 1;
        } else if (channelNumber == CH_NUMB_IN_SENSOR2) {
            return 2;
        } else if (channelNumber == CH_NUMB_IN_SENSOR3) {
            return 3;
        }
        return -128;
    }

    /**
     * No channel carries a significant value for a controller command here, so these give -1 and
     * Integer.MIN_VALUE.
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
     * Button values must lie in 0 to 9. Channels 2 and 3 accept any value in regulator modes 10 to
     * 15 and only non-negative values otherwise, which also covers the relay inputs sharing those
     * numbers. Power, voltage and amperage must be non-negative, and every other channel passes.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        switch (channelNumber) {
            case CH_NUMB_IN_BUTTON:
                return channelValue >= 0 && channelValue <= 9;
            case CH_NUMB_IN_SENSOR1:
            case CH_NUMB_IN_SENSOR2:
                if (isInRegulatorMode(controllerMode)) {
                    return true;
                } else {
                    return channelValue >= 0;
                }
            case CH_NUMB_ENERGY_MONITOR_POWER:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE:
                return channelValue >= 0;
        }
        return true;
    }

    /**
     * Only the button is checked: the text is converted with the model's own UI parsing, and the
     * result must lie in 0 to 9. Any other channel passes without parsing.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        if (channelNumber != CH_NUMB_IN_BUTTON) {
            return true;
        }
        int channelValue = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
        if (channelValue < 0 || channelValue > 9) {
            return false;
        }
        return true;
    }

    /**
     * Builds one statistics row per output value. It looks up the commands stored under the
     * channel's universal key for this mode and picks the one whose key
     * getCommandKeyByChannelValue derives from the value. The row shows that command's alias, or
     * an empty string when none matches.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels,
                                                                                                             Map<Integer, Integer> channelsValues,
                                                                                                             Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUi = new ArrayList<>();
        for (Integer channelNumber : channelsValues.keySet()) {
            // Null keys, non-output channels, null values and channels missing from the collection
            // are all skipped, so the result may be empty.
            if (channelNumber == null) {
                continue;
            }
            if (!isOutChannel(channelNumber)) {
                continue;
            }
            Integer channelValue = channelsValues.get(channelNumber);
            if (channelValue == null) {
                continue;
            }
            Channel outChannel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (outChannel == null) {
                continue;
            }
            String mea = "";
            // The timer value still goes through the ordinary command-key lookup below; the
            // converted timer only adds a bracketed suffix to the alias.
            if (ChannelsHelper.isChannelValueCountdownTimer(channelValue)) {
                mea = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")";
            }
            // The byte mode is passed where getCommandKeyByChannelValue expects the controller
            // mode value.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, outChannel, mode)),
                    getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels));

            String alias = command == null ? "" : command.getAlias();
            alias += mea;
            String outChannelName = outChannel.getName() == null ? "" : outChannel.getName();
            StatisticsEntityDataUi statisticsEntityDataUiItem = new StatisticsEntityDataUi(outChannelName, alias, "", channelNumber);
            statisticsEntityDataUi.add(statisticsEntityDataUiItem);
        }
        return statisticsEntityDataUi;
    }

    /**
     * Dispatches on the mode code. Relay rows use stored command aliases, the other fixed modes
     * use fixed state strings, and sensor modes format readings. Unknown codes give an empty list.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels,
                                                                                                            SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        byte modeByte = getModeCode(mode);
        if (modeByte == MODE_RELAY) {
            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Relay(controllerKey, mode, channels, channelsValues, controller, commands);
        } else if (modeByte == MODE_MOTION) {
            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Motion(channelsValues);
        } else if (modeByte == MODE_DOOR) {
            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Door(channelsValues);
        } else if (modeByte == MODE_WATERING) {
            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Watering(channelsValues);
        } else if (modeByte >= 10 && modeByte <= 15) {
            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Sensors(channelsValues, mode);
        }
        return new ArrayList<>();
    }


    /**
     * Takes button 1 and inputs 2 and 3 from the sparse array in key order, and skips inputs with
     * no stored channel.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Relay(String controllerType, byte mode, Collection<Channel> channels,
                                                                                                                   SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commandsOfChannels) {
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUi = new ArrayList<StatisticsEntityDataUi>();

        for (int indexSparse = 0; indexSparse < channelsValues.size(); indexSparse++) {
            int channelNumber = channelsValues.keyAt(indexSparse);
            if (!(isInChannelOfRelay(channelNumber) || channelNumber == CH_NUMB_IN_BUTTON)) {
                continue;
            }
            int channelValue = channelsValues.get(channelNumber);
            Channel inChannel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

            if (inChannel == null) {
                continue;
            }
            Set<ChannelCommand_v2> commandsOfChannel = commandsOfChannels.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, inChannel, mode));
            String commandKey = getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels);
            ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(commandsOfChannel, commandKey);

            String commandOrStateName;
            // The button's key is InValue, so its row shows the converted number. Inputs show the
            // alias of InActive or InInactive, or an empty string if no matching command is
            // stored.
            if (commandKey.equals(ChannelCommandType.InValue.toString())) {
                commandOrStateName = convertChannelValueFromModelToUi(mode, channelNumber, channelValue);
            } else {
                commandOrStateName = channelCommand == null ? "" : channelCommand.getAlias();

            }
            String name;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                name = AppCore.getContext().getString(R.string.unit_button);
            } else {
                name = inChannel.getName();
            }
            // A null or empty name falls back to the generic input label.
            if (name == null || name.equals("")) {
                name = AppCore.getContext().getString(R.string.controllers_channel_in);
            }

            StatisticsEntityDataUi statisticsEntityDataUiItem = new StatisticsEntityDataUi(name, commandOrStateName, "", channelNumber);
            statisticsEntityDataUi.add(statisticsEntityDataUiItem);
        }
        return statisticsEntityDataUi;
    }

    /**
     * Button 1 and inputs 2 and 3 pass the filter. Inputs read as motion for any positive value
     * and as no motion for 0 or negatives. They are labelled with the generic sensor title, not
     * the channel name.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Motion(SparseIntArray channelsValues) {
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUi = new ArrayList<StatisticsEntityDataUi>();

        for (int indexSparse = 0; indexSparse < channelsValues.size(); indexSparse++) {
            int channelNumber = channelsValues.keyAt(indexSparse);
            if (!(isInChannelOfRelay(channelNumber) || channelNumber == CH_NUMB_IN_BUTTON)) {
                continue;
            }
            int channelValue = channelsValues.get(channelNumber);

            String commandOrStateName;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                commandOrStateName = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
            } else {
                if (channelValue > 0) {
                    commandOrStateName = AppCore.getContext().getString(R.string.state_motion);
                } else {
                    commandOrStateName = AppCore.getContext().getString(R.string.state_motion_absent);
                }
            }
            String name = "";
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                name = AppCore.getContext().getString(R.string.unit_button);
            } else {
                name = AppCore.getContext().getString(R.string.param_title_sensor);
            }

            StatisticsEntityDataUi statisticsEntityDataUiItem = new StatisticsEntityDataUi(name, commandOrStateName, "", channelNumber);
            statisticsEntityDataUi.add(statisticsEntityDataUiItem);

        }
        return statisticsEntityDataUi;
    }


    /**
     * Same shape as motion: positive input values read as door open, zero or negative as closed.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Door(SparseIntArray channelsValues) {
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUi = new ArrayList<StatisticsEntityDataUi>();

        for (int indexSparse = 0; indexSparse < channelsValues.size(); indexSparse++) {
            int channelNumber = channelsValues.keyAt(indexSparse);
            if (!(isInChannelOfRelay(channelNumber) || channelNumber == CH_NUMB_IN_BUTTON)) {
                continue;
            }
            int channelValue = channelsValues.get(channelNumber);

            String commandOrStateName;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                commandOrStateName = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
            } else {
                if (channelValue > 0) {
                    commandOrStateName = AppCore.getContext().getString(R.string.state_door_open);
                } else {
                    commandOrStateName = AppCore.getContext().getString(R.string.state_door_close);
                }
            }
            String name = "";
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                name = AppCore.getContext().getString(R.string.unit_button);
            } else {
                name = AppCore.getContext().getString(R.string.param_title_sensor);
            }

            StatisticsEntityDataUi statisticsEntityDataUiItem = new StatisticsEntityDataUi(name, commandOrStateName, "", channelNumber);
            statisticsEntityDataUi.add(statisticsEntityDataUiItem);

        }
        return statisticsEntityDataUi;
    }

    /**
     * Same shape again: positive input values read as dry, zero or negative as wet.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Watering(SparseIntArray channelsValues) {
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUi = new ArrayList<StatisticsEntityDataUi>();

        for (int indexSparse = 0; indexSparse < channelsValues.size(); indexSparse++) {
            int channelNumber = channelsValues.keyAt(indexSparse);
            if (!(isInChannelOfRelay(channelNumber) || channelNumber == CH_NUMB_IN_BUTTON)) {
                continue;
            }
            int channelValue = channelsValues.get(channelNumber);

            String commandOrStateName;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                commandOrStateName = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
            } else {
                if (channelValue > 0) {
                    commandOrStateName = AppCore.getContext().getString(R.string.state_dry);
                } else {
                    commandOrStateName = AppCore.getContext().getString(R.string.state_wet);
                }
            }
            String name = "";
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                name = AppCore.getContext().getString(R.string.unit_button);
            } else {
                name = AppCore.getContext().getString(R.string.param_title_sensor);
            }

            StatisticsEntityDataUi statisticsEntityDataUiItem = new StatisticsEntityDataUi(name, commandOrStateName, "", channelNumber);
            statisticsEntityDataUi.add(statisticsEntityDataUiItem);

        }
        return statisticsEntityDataUi;
    }

    /**
     * The button row shows the analog conversion of its value. Sensor rows use the same formatting
     * as the UI, including the absent-sensor text for -10000. Name and unit come from the sensor
     * index 1 to 3 and the sensor type in modeByte.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Sensors(SparseIntArray channelsValues, byte modeByte) {
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUi = new ArrayList<StatisticsEntityDataUi>();

        for (int indexSparse = 0; indexSparse < channelsValues.size(); indexSparse++) {
            int channelNumber = channelsValues.keyAt(indexSparse);
            if (!(isInChannelOfSensor(channelNumber) || channelNumber == CH_NUMB_IN_BUTTON)) {
                continue;
            }
            int channelValue = channelsValues.get(channelNumber);

            String commandOrStateName;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                commandOrStateName = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
            } else {
                commandOrStateName = convertChannelValueFromModelToUi_Sensors(modeByte, channelNumber, channelValue);
            }
            String name = "";
            switch (channelNumber) {
                case CH_NUMB_IN_BUTTON:
                    name = AppCore.getContext().getString(R.string.unit_button);
                    break;
                case CH_NUMB_IN_SENSOR1:
                    name = ModeSensorHelper.getDefaultChannelName((byte) 1, ModeSensorHelper.getSensorTypeByValueOfModeParam(modeByte));
                    break;
                case CH_NUMB_IN_SENSOR2:
                    name = ModeSensorHelper.getDefaultChannelName((byte) 2, ModeSensorHelper.getSensorTypeByValueOfModeParam(modeByte));
                    break;
                case CH_NUMB_IN_SENSOR3:
                    name = ModeSensorHelper.getDefaultChannelName((byte) 3, ModeSensorHelper.getSensorTypeByValueOfModeParam(modeByte));
                    break;
            }
            // For the button row the index is -128, and that is the index ModeSensorHelper
            // receives for its unit text.
            String mea = ModeSensorHelper.getMeaByChannelIndex(getChannelIndexOfSensorByChannelNumber(channelNumber), modeByte);

            StatisticsEntityDataUi statisticsEntityDataUiItem = new StatisticsEntityDataUi(name, commandOrStateName, mea, channelNumber);
            statisticsEntityDataUi.add(statisticsEntityDataUiItem);

        }
        return statisticsEntityDataUi;
    }
}
