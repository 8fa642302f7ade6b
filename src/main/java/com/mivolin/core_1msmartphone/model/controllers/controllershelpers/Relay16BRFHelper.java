/*
 * Maps one relay controller's channel and parameter numbers onto the app's command, state,
 * statistics and channel-group model, through a lazily created singleton. Outputs 0 to 15 and the
 * temperature input 16 are fixed. Thirty-two RF channels, starting at the first UI channel number,
 * are tracked through bitmask parameters: one added mask and two 16-bit activated masks. Group
 * order is kept as a divider-joined string in a parameter title. Lookups read the passed parameter
 * or channel collections, while the group, added-state and channel-type methods write into those
 * objects in place. A per-channel UI info byte packs an added flag, an in/out bit and a six-bit
 * group id.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.channels.virtual.VirtualChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.RfIrHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedBlock;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Serves both the general controller helper contract and the RF/IR one. isIrChannel is false for
 * every number, and the IR counterparts report 0 counts, -1 numbers or true for the all-added
 * check.
 */
public class Relay16BRFHelper extends ControllerHelperBase implements ControllerHelperRfIrBase
{
    /**
     * Prefixed to every message this class writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "Relay16BHelper";
    private static final String TAG = "1m_c" + TAG_LOG;

    /**
     * Created on the first getInstance call; the private constructor means no other instance is
     * handed out.
     */
    private static Relay16BRFHelper instance;

    /**
     * A shared, publicly mutable map. getSensorsTypes returns a new LinkedHashMap built from it,
     * so changes to a returned map do not reach this one.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    /**
     * Each channel owns two consecutive speech-tag parameters, ON then OFF, so channel offsets are
     * multiplied by this value.
     */
    private static final byte COUNT_SPEECH_TAGS_OF_EACH_CHANNEL = 2;
    /**
     * Separates group keys in the title of the group-order parameter. A group key that contained
     * this sequence would be split in two when the order is parsed.
     */
    private static final String DIVIDER_GROUPS_KEYS = "`~`";

    /**
     * Bit values in the added mask parameter, where 1 means added. The UI info byte uses the
     * opposite polarity, in which 0 marks a channel as added.
     */
    private static final int BIT_ADDED_FALSE = 0;
    private static final int BIT_ADDED_TRUE = 1;
    /**
     * Codes passed to setChannelType: 1 selects ChannelsHelper.setChannelAsIn, and any other value
     * the out setter.
     */
    private static final int BIT_IN_CHANNEL = 1;
    private static final int BIT_OUT_CHANNEL = 0;

    /**
     * Fixed outputs occupy numbers 0 to 15, counted up from this first number.
     */
    public static final int CH_NUMB_OUT1 = 0;
    /**
     * The UI range spans 32 numbers from ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL; first plus 31
     * gives the inclusive last number used by the range loops below.
     */
    private static final int COUNT_OF_CHANNELS = 32;
    private static final int CHANNEL_NUMBER_FIRST = ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL;
    private static final int CHANNEL_NUMBER_LAST = CHANNEL_NUMBER_FIRST + COUNT_OF_CHANNELS - 1;

    /**
     * Returned by getNumberOfComplexVirtualChannel.
     */
    public static final int CH_NUMB_VIRTUAL = 19;
    /**
     * The single input channel. It is the only number isInChannel(int) accepts, and its values are
     * converted with ModeSensorHelper instead of the analog path.
     */
    public static final int CH_TEMP_DS = 16;

    /**
     * Channel numbers whose values hold packed RF on/off bits.
     * convertChannelsValuesFromModelForUi_Rf reads the value stored under 17 as its first word.
     */
    public static final int CH_NUMBER_VALUES_RF_0_15 = 17;
    public static final int CH_NUMBER_VALUES_RF_16_31 = 18;

    /**
     * The RF range is exactly the UI range, so isRfChannel and the CHANNEL_NUMBER_FIRST to
     * CHANNEL_NUMBER_LAST loops cover the same 32 numbers.
     */
    public static final int CHANNEL_NUMBER_RF_FIRST = CHANNEL_NUMBER_FIRST;
    public static final int CHANNEL_NUMBER_RF_LAST = CHANNEL_NUMBER_RF_FIRST + COUNT_OF_CHANNELS - 1;

    private static final int COUNT_OF_CHANNELS_RF = 32;
    /**
     * Activation is split over two parameters of 16 bits each, while the added state of all 32
     * channels fits in one parameter. Bit indexes are taken modulo these counts.
     */
    private static final int COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED = 16;
    private static final int COUNT_OF_CHANNELS_IN_PARAM_ADDED = 32;
    /**
     * Upper limit reported by getMaxCountOfChannelsGroupRf.
     */
    private static final int MAX_COUNT_OF_CHANNELS_IN_GROUP_RF = 4;

    // parameter numbers of activated - unactivated channels //
    public static final int PARAM_NUMB_RF_CHANNELS_ACTIVATED_0_15 = 36;
    /**
     * Parameter 36 holds the activation bits for the first 16 channels of the UI range, and 37
     * those for the next 16. The choice is made in getParamNumberChannelActivatedByChannelNumber.
     */
    public static final int PARAM_NUMB_RF_CHANNELS_ACTIVATED_16_31 = 37;

    /**
     * The only parameter number listed for statistics.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    /**
     * Also used by getParamNumberChannelAddedByChannelNumber as the added-mask parameter for
     * channel numbers outside the RF range.
     */
    public static final int PARAM_NUMB_OUT1_NAME = -1;
    /**
     * A bitmask whose bit i marks output i as impulse; it is read by
     * updateChannelsTypeByParameters.
     */
    public static final int PARAM_NUMB_OUT_IMPULSE = 1;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 2;
    public static final int PARAM_NUMB_OUT_INIT_LASTVALUE = 3;
    public static final int PARAM_NUMB_OUT1_DELAY_ON = 4;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 5;

    private static final int PARAM_NUMB_OUT1_VISIBILITY = -17;
    private static final int PARAM_NUMB_OUT16_VISIBILITY = -32;

    public static final int PARAM_NUMB_TEMP_DS_NAME = -33;

    /**
     * One bit per RF channel, 1 when added. isChannelAdded reads it and setChannelAddedState
     * writes it.
     */
    public static final int PARAM_NUMB_RF_CHANNEL_ADDED = -34;
    public static final int PARAM_NUMB_RF_CHANNEL_VISIBILITY = -35;

    // порядок отображения групп
    public static final int PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS = -36;

    public static final int PARAM_NUMB_IR_CHANNEL_ADDED = -37;
    public static final int PARAM_NUMB_IR_CHANNEL_VISIBILITY = -38;

    /**
     * getParamNumberTemperatureVisibility returns this number as a literal, so the two must stay
     * equal.
     */
    public static final int PARAM_NUMB_TEMPERATURE_VISIBILITY = -39;

    /**
     * Passed to RfIrHelper, which decides between list and grid display from this parameter.
     */
    public static final int PARAM_NUMB_VISUAL_TYPE = -40;
    public static final int PARAM_NUMB_TEMPERATURE_ACTIVE = -41;

    /**
     * RF speech tags: the channel with model number m uses -133 - 2m for ON and one less for OFF.
     * The 32 channels therefore fill -133 down to -196, the range isParamNumberSpeechTagOfCommand
     * accepts.
     */
    public static final int PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX = -133;

    /**
     * Output speech tags: output n uses -101 - 2n for ON and -102 - 2n for OFF. Output 15
     * therefore lands on -131 and -132, the OUT16 constants below.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_OUT16_SPEECH_TAG_ON = -131;
    public static final int PARAM_NUMB_OUT16_SPEECH_TAG_OFF = -132;

    /**
     * RF channel names: model number m maps to parameter -42 - m, giving -42 down to -73 for the
     * 32 channels.
     */
    private static final int PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF = -42;

    public static final int PARAM_NUMB_OUT16_NAME = -16;
    /**
     * Passed to StatisticHelper.
     */
    private static final int PARAM_NUMB_STATISTICS = 38;

    /**
     * A UI info byte of 0xFF means the channel is not added and has no group.
     * createUiInfoOfChannel returns it for channels that are not added, and createGroupsData
     * writes it for a negative group id.
     */
    public static final byte CHANNEL_UI_INFO_DEFAULT_VALUE = (byte) 0xFF;
    /**
     * Layout of a UI info byte: bit 7 is 0 when the channel is added, bit 6 is 0 for input and 1
     * for output, and bits 0 to 5 hold the group id, 0 to 63.
     */
    private final static byte CHANNEL_UI_INFO_BIT_VALUE_ADDED = 0;
    private final static byte CHANNEL_UI_INFO_BIT_VALUE_NOT_ADDED = 1;
    private final static byte CHANNEL_UI_INFO_BIT_VALUE_IN = 0;
    private final static byte CHANNEL_UI_INFO_BIT_VALUE_OUT = 1;
    // number of bit in info byte //
    private final static byte CHANNEL_UI_INFO_BIT_NUMBER_ADDED = 7;
    private final static byte CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT = 6;
    // bits of the group id //
    private final static byte CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER = 0;
    private final static byte CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER = 5;

    /**
     * Modes reported for outputs. getModeOfOutChannel picks impulse when the channel's impulse
     * flag is set.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    /**
     * Built during field initialisation with this class's getPorts, which returns a new empty
     * list, so the port helper receives no ports.
     */
    private PortHelper mPortHelper = new PortHelper(this.getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0, 0);
    /**
     * The visual type (list or grid) is read from parameter PARAM_NUMB_VISUAL_TYPE;
     * isVisualTypeList and isVisualTypeGrid delegate here.
     */
    private RfIrHelper mRfIrHelper = new RfIrHelper(PARAM_NUMB_VISUAL_TYPE, 0);
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    /**
     * Reported by getChannelValueActive as the value that means active.
     */
    private static final int CHANNEL_VALUE_ACTIVE = 1;


    private Relay16BRFHelper() {}

    /**
     * Synchronised so that two concurrent first calls cannot each create an instance.
     */
    public static synchronized Relay16BRFHelper getInstance()
    {
        if (instance == null) instance = new Relay16BRFHelper();
        return instance;
    }

    /**
     * Converts the firmware number to a string with FirmwareHelper and compares it against the
     * literal threshold with isFirstVersionNewerThanSecond.
     */
    public static boolean canUseDecimalTimeout(int firmwareVersion)
    {
        return FirmwareHelper.isFirstVersionNewerThanSecond(FirmwareHelper.getFirmwareVersionAsString(firmwareVersion), "0.7.2.59");
    }

    /**
     * getParamOfVisibility returns null here, so every channel is reported visible whatever the
     * parameters hold.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int channelNumber)
    {
        ControllersParameter param = this.getParamOfVisibility(params, channelNumber);
        return param == null || param.getValue() == 1;
    }

    @Override
    public StatisticHelper getStatisticHelper()
    {
        return mStatisticHelper;
    }

    /**
     * Copies the impulse flags from parameter 1 onto outputs 0 to 15: a set bit i makes channel i
     * impulse, a clear bit makes it static. With value 5 (binary 101), channels 0 and 2 become
     * impulse and the rest static. Missing channels are skipped, and a missing parameter leaves
     * every channel unchanged.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller)
    {
        ControllersParameter paramOuts = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_IMPULSE, controller.getParameters());
        if (paramOuts == null) return;

        for (int index = 0; index < Relay16BRFHelper.COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED; index++)
        {
            Channel ch = ControllersHelper.getChannelByNumb(controller, Relay16BRFHelper.CH_NUMB_OUT1 + index);
            if (ch != null)
            {
                ChannelsHelper.setChannelImpulse(ch, (paramOuts.getValue() & (1 << index)) > 0);
            }
        }
    }

    /**
     * Maps each of the channel's command keys to a display title. DiscreteInverse always takes its
     * type name. With titles ["Open","Close"], OutOn gets "Open" and OutOff gets "Close". With
     * ["Toggle"], OutOn gets "Toggle" and OutOff gets no entry in the map.
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerKey, String channelKey, ArrayList<String> commandsTitles, int modeUi)
    {
        ChannelCommandsManager manager = ChannelCommandsManager.getInstance();

        Map<String, String> commandsKeysTitles = new HashMap<>();

        for (ChannelCommand_v2 comm : manager.getCommandsOfChannel(controllerKey, channelKey))
        {
            if (comm.getType() == ChannelCommandType.DiscreteInverse)
            {
                commandsKeysTitles.put(comm.getKey(), ChannelCommandType.DiscreteInverse.getName());
            }
            else
            {
                // With fewer than two titles there is no second title, so the off and inactive
                // commands get no entry.
                if (commandsTitles.size() < 2 && (comm.getType() == ChannelCommandType.OutOff || comm.getType() == ChannelCommandType.InInactive))
                    continue;

                // A single title serves every remaining command; otherwise the pair position picks
                // the index. commandsTitles must hold at least one title here, because index 0 is
                // read for the first command of a pair.
                int commPosition = commandsTitles.size() == 1 ? 0 : getCommandNumberInCommandsList(comm.getType());

                commandsKeysTitles.put(comm.getKey(), commandsTitles.get(commPosition));
            }
        }

        return commandsKeysTitles;
    }

    /**
     * Index of a command's title in a two-title list: 1 for the off or inactive half of a pair, 0
     * otherwise.
     */
    private static int getCommandNumberInCommandsList(ChannelCommandType commandType)
    {
        return isSecondCommandInThePairOfCommands(commandType) ? 1 : 0;
    }

    private static boolean isSecondCommandInThePairOfCommands(ChannelCommandType commandType)
    {
        return commandType == ChannelCommandType.OutOff || commandType == ChannelCommandType.InInactive;
    }

    /**
     * The union of every command key any channel of this controller can offer, in a fixed order;
     * getCommandsKeysOfChannel returns subsets of it.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels()
    {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.OutOff.toString());
        commandsKeys.add(ChannelCommandType.InValue.toString());
        commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        commandsKeys.add(ChannelCommandType.InActive.toString());
        commandsKeys.add(ChannelCommandType.InInactive.toString());

        return commandsKeys;
    }

    /**
     * The checks run in order, so channel 16 yields only InValue whatever its type. Next,
     * input-type channels get the active pair, and output-type non-flag channels and flags both
     * get OutOn and OutOff. A channel matching none of these also gets DiscreteInverse.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode)
    {
        if (channel == null) return new LinkedHashSet<>();

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        if (channel.getNumber() == CH_TEMP_DS)
        {
            commandsKeys.add(ChannelCommandType.InValue.toString());
        }
        else if (ChannelsHelper.isInChannelByType(channel.getChannelType()))
        {
            commandsKeys.add(ChannelCommandType.InActive.toString());
            commandsKeys.add(ChannelCommandType.InInactive.toString());
        }
        else if (ChannelsHelper.isOutChannelByType(channel.getChannelType()) && !VirtualChannelsHelper.isFlagByNumber(channel.getNumber()))
        {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
        }
        else if (VirtualChannelsHelper.isFlagByNumber(channel.getNumber()))
        {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
        }
        else
        {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeys;
    }

    /**
     * The channel mode does not change the command set; the call is forwarded with the controller
     * mode only.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode)
    {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public Set<String> getCommandsKeysOfParameters()
    {
        return new HashSet<>(); // nothing
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode)
    {
        return new LinkedHashSet<>(); // nothing
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode)
    {
        return new LinkedHashSet<>(); // nothing
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController()
    {
        return new LinkedHashSet<>(); // nothing
    }

    /**
     * Collects output-type channels that isVirtualChannel rejects, keeping the iteration order of
     * channels.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels)
    {
        Set<Integer> result = new LinkedHashSet<>();

        for (Channel ch : channels)
        {
            if (ChannelsHelper.isOutChannelByType(ch.getChannelType()) && !isVirtualChannel(ch.getNumber()))
            {
                result.add(ch.getNumber());
            }
        }

        return result;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode)
    {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode)
    {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey)
    {
        return new LinkedHashSet<>(); // nothing
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode)
    {
        return new LinkedHashSet<>(); // nothing
    }

    /**
     * An unknown key gives an empty title rather than null.
     */
    @Override
    public String getCommandTitle(int controllerMode, String commandKey)
    {
        ChannelCommandType type = ChannelCommandType.getTypeByKey(commandKey);

        return type ==  null ? "" : type.getName();
    }

    /**
     * Numbers below CHANNEL_NUMBER_FIRST always get OutOn, OutOff and DiscreteInverse without any
     * type check. Numbers in the UI range get their usual commands only while activated, and an
     * empty set otherwise.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params)
    {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        if (channel.getNumber() < CHANNEL_NUMBER_FIRST)
        {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }
        else
        {
            if (isChannelActivated(params, channel.getNumber()))
            {
                commandsKeys.addAll(getCommandsKeysOfChannel(channel, controllerMode));
            }
        }

        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getModeCode(int controllerMode)
    {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * Scenario candidates, in this order: outputs 0 to 15, then the temperature channel, then
     * every RF channel whose activation bit is set. The LinkedHashSet keeps the order and drops a
     * number already present.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        for (int index = 0; index < COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED; index++)
            result.add(CH_NUMB_OUT1 + index);

        result.add(CH_TEMP_DS);

        for (int index = CHANNEL_NUMBER_RF_FIRST; index <= CHANNEL_NUMBER_RF_LAST; index++)
            if (this.isChannelActivated(params, index))
                result.add(index);

        return result;
    }

    /**
     * Starts with outputs 0 to 15, then adds each passed channel that is both activated and an out
     * channel. The collection is copied first so the loop does not walk the caller's object. If
     * copying throws, for example NullPointerException on a null collection, the error is logged
     * and only the fixed outputs are returned.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        for (int i = 0; i < COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED; i++)
            result.add(CH_NUMB_OUT1 + i);

        Collection<Channel> channelsSafety = null;
        try
        {
            channelsSafety = new LinkedHashSet<>(channels);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutChannelsNumbersByMode() Exception = " + e);
            channelsSafety = new HashSet<>();
        }

        // isOutChannel is checked against the same copy being iterated, so the type lookup sees
        // the same snapshot.
        for (Channel ch : channelsSafety)
            if (this.isChannelActivated(params, ch.getNumber()))
                if (this.isOutChannel(channelsSafety, ch.getNumber()))
                    result.add(ch.getNumber());

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    /**
     * Only InValue commands accept a user-entered value. commandKey must not be null, because
     * equals is called on it.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey)
    {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey)
    {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey)
    {
        return false;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue)
    {
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue)
    {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes()
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Outputs 0 to 15 get the on and off states, any other non-negative number gets InValue, and
     * negative numbers get an empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channelNumber >= 0 && channelNumber < Relay16BRFHelper.COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED)
        {
            result.add(ChannelState.OutOn.getKey());
            result.add(ChannelState.OutOff.getKey());
        }
        else if (channelNumber >= 0)
        {
            result.add(ChannelState.InValue.getKey());
        }

        return result;
    }

    @Override
    public Set<Byte> getModes()
    {
        return new HashSet<>();
    }

    /**
     * Channel numbers 0 to 15 offer static and impulse modes. Channel 16 gets the empty input mode
     * set, and every other number gets an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber)
    {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();

        if (this.isOutChannel(channelNumber)) result = getOutChannelsModes();
        else if (this.isInChannel(channelNumber)) result = getInChannelsModes();

        return result;
    }

    /**
     * The order here, static then impulse, matches the codes 0 and 1 returned by
     * getModeOfOutChannel.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes()
    {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();

        result.add(MODE_CH_OUT_STATIC);
        result.add(MODE_CH_OUT_IMPULSE);

        return result;
    }

    public static LinkedHashSet<Byte> getInChannelsModes()
    {
        return new LinkedHashSet<>();
    }

    /**
     * Channel 16 has no mode and reports -1. Every other channel is treated as an output and
     * reports impulse or static from its impulse flag.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel)
    {
        return this.isInChannel(channel.getNumber()) ? (byte) -1 : Relay16BRFHelper.getModeOfOutChannel(channel);
    }

    private static byte getModeOfOutChannel(Channel channel)
    {
        return channel.getIsImpulse() ? Relay16BRFHelper.MODE_CH_OUT_IMPULSE : Relay16BRFHelper.MODE_CH_OUT_STATIC;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param)
    {
        return -1;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber)
    {
        return new LinkedHashSet<>();
    }

    /**
     * OutSetValue passes the value through, OutOn gives 1 and OutOff gives 0. Any other key yields
     * Integer.MIN_VALUE as an undefined marker. Neither the mode nor the channel number is
     * consulted.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) return channelValue;
        if (commandKey.equals(ChannelCommandType.OutOn.toString())) return 1;
        if (commandKey.equals(ChannelCommandType.OutOff.toString())) return 0;
        return Integer.MIN_VALUE;
    }

    /**
     * Same mapping as getChannelValueByCommandKeyAndControllerValue; a null commandKey would throw
     * on equals.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) return channelValue;
        if (commandKey.equals(ChannelCommandType.OutOn.toString())) return 1;
        if (commandKey.equals(ChannelCommandType.OutOff.toString())) return 0;
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue)
    {
        return Integer.MIN_VALUE;
    }

    /**
     * For outputs 0 to 15, the result is OutOff when the channel is missing or the value is 0, and
     * OutOn otherwise, so value 5 gives OutOn. Channel 16 gives InValue, and any other number an
     * empty key.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels)
    {
        String commandKey = "";

        if(isOutChannel(channelNumber))
        {
            Channel ch = ChannelsHelper.getChannelByNumb(channels, channelNumber);

            if (ch == null)
            {
                commandKey = ChannelCommandType.OutOff.toString();
            }
            else
            {
                commandKey = channelValue == 0 ? ChannelCommandType.OutOff.toString() : ChannelCommandType.OutOn.toString();
            }
        }
        else if(isInChannel(channelNumber))
        {
            commandKey = ChannelCommandType.InValue.toString();
        }

        return commandKey;
    }

    /**
     * Marks outputs 0 to 15 and the temperature channel as signed; every other channel number is
     * absent from the map.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode)
    {
        Map<Integer, Boolean> result = new HashMap<>();

        for (int index = 0; index < COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED; index++)
            result.put(CH_NUMB_OUT1 + index, true);

        result.put(CH_TEMP_DS, true);

        return result;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel)
    {
        return getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);
    }

    /**
     * A positive integer value maps to OutOn, and zero or a negative value to OutOff; the
     * controller mode plays no part.
     */
    private static String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(Channel channel)
    {
        return ChannelsHelper.getChannelValueAsInteger(channel) > 0 ? ChannelCommandType.OutOn.toString() : ChannelCommandType.OutOff.toString();
    }

    @Override
    public String getParamMea(byte type, int paramNumb)
    {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey)
    {
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue)
    {
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue)
    {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return "";
    }

    /**
     * Builds spoken titles for outputs whose values change, from the per-output speech-tag
     * parameters. Output 3 set to 0 looks up parameter -102 - 3*2 = -108, and set to 1 looks up
     * -101 - 6 = -107.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        ArrayList<String> speechTags = new ArrayList<>();

        for (int channelNumber : channelsValues.keySet())
        {
            // Channels outside 0 to 15 keep Integer.MIN_VALUE as their parameter number. A tag is
            // added only when a parameter is found, and tags follow the iteration order of
            // channelsValues.
            int paramNumber = Integer.MIN_VALUE;

            if (channelNumber >= 0 && channelNumber < COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED)
            {
                // Any non-zero value counts as ON.
                paramNumber = channelsValues.get(channelNumber) == 0 ? //OFF
                        PARAM_NUMB_OUT1_SPEECH_TAG_OFF - (channelNumber - CH_NUMB_OUT1) * COUNT_SPEECH_TAGS_OF_EACH_CHANNEL :  // at OFF
                        PARAM_NUMB_OUT1_SPEECH_TAG_ON - (channelNumber - CH_NUMB_OUT1) * COUNT_SPEECH_TAGS_OF_EACH_CHANNEL;  // at ON
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, params);

            if (param != null) speechTags.add(param.getTitle());
        }

        return speechTags;
    }

    /**
     * Channel 16 gets the temperature default name followed by "1". Every other number gets the
     * localised controllers_channel string, a space and the number.
     */
    public static String getDefaultChannelName(int channelNumber)
    {
        switch (channelNumber)
        {
            case CH_TEMP_DS:
                return ModeSensorHelper.getDefaultChannelNameTemperature() + "1";

            default: return AppCore.getContext().getString(R.string.controllers_channel) + " " + channelNumber;
        }
    }

    /**
     * Collects the keys of outputs 0 to 15 whose type is impulse. The trigger variant below takes
     * the non-impulse ones from the same range, so together they cover every output present in
     * channels.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        for (Channel channel : channels)
            if (this.isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType()))
                result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));

        return result;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        for (Channel channel : channels)
            if (this.isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType()))
                result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));

        return result;
    }

    /**
     * Channel 16 goes through the temperature conversion; every other channel is parsed as analog
     * with multiplier 1.0.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue)
    {
        return channelNumber != CH_TEMP_DS ? ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0F) :
                ModeSensorHelper.convertTemperatureForModel(channelValue);
    }

    /**
     * Inverse of convertChannelValueFromUiToModel: temperature through ModeSensorHelper, and
     * others through the analog formatter with the same 1.0 multiplier.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue)
    {
        return channelNumber != CH_TEMP_DS ? ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0) :
                ModeSensorHelper.convertTemperatureForUi(channelValue);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue)
    {
        // игнорим type нет мультипликативных параметров
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);

    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue)
    {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue)
    {
        return "";
    }

    /**
     * Returns -1 for any input, and its model-to-UI counterpart does the same, so no channel
     * number mapping is offered through these two methods.
     */
    @Override
    public int convertChannelNumberFromUiToModel(int channelNumberUi) { return -1;}

    @Override
    public int convertChannelNumberFromModelToUi(int channelNumberModel) {return -1;}

    /**
     * The value conversions in this block copy the map unchanged. Each result is a new map, so
     * modifying it does not touch the argument.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues)
    {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues)
    {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new HashMap<>(channelsValues);
    }

    @Override
    public boolean hasTemperatureChannel() {return true;}

    @Override
    public boolean hasAlarmChannel() {return false;}

    @Override
    public int getChannelNumberTemperature() {return CH_TEMP_DS;}

    /**
     * A literal equal to PARAM_NUMB_TEMPERATURE_VISIBILITY; change both together.
     */
    @Override
    public int getParamNumberTemperatureVisibility() {return -39;}

    @Override
    public int getNumberOfComplexVirtualChannel() {return CH_NUMB_VIRTUAL;}

    /**
     * Integer.MIN_VALUE marks the absence of an alarm channel, in line with hasAlarmChannel
     * returning false.
     */
    @Override
    public int getChannelNumberAlarm() {return Integer.MIN_VALUE;} // undefined

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {return true;}

    /**
     * Outputs 0 to 15 switch discretely; any other number, negatives included, is reported as
     * changing smoothly.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int mode, int channelNumber)
    {
        return channelNumber < 0 || channelNumber >= COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {return new ArrayList<>();}

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {return HelpInfo.createEmpty();}

    @Override
    public ArrayList<ControllerPort> getPorts() {return new ArrayList<>();}

    @Override
    public PortHelper getPortHelper()
    {
        return mPortHelper;
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {return new LinkedHashMap<>();}

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {return new LinkedHashMap<>(SENSOR_TYPES);}

    /**
     * -128 is Byte.MIN_VALUE, used as the undefined index because
     * getSensorsIndexesByChannelsNumbers maps no channel to a sensor.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {return -128;} // undefined

    @Override
    public String getModeKey(int controllerMode)
    {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey)
    {
        return "";
    }

    @Override
    public boolean isIrChannel(int channelNumber) {return false;}

    /**
     * An inclusive check: both CHANNEL_NUMBER_RF_FIRST and CHANNEL_NUMBER_RF_LAST count as RF.
     */
    @Override
    public boolean isRfChannel(int channelNumber)
    {
        return channelNumber >= this.CHANNEL_NUMBER_RF_FIRST && channelNumber <= this.CHANNEL_NUMBER_RF_LAST;
    }

    /**
     * The RF channel type comes from the Channel object itself. A number with no channel in the
     * collection is neither out nor in.
     */
    private boolean isOutChannel_Rf(Collection<Channel> channels, int channelNumber)
    {
        Channel curChannel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
        return curChannel == null ? false : ChannelsHelper.isOutChannelByType(curChannel.getChannelType()) && !this.isVirtualChannel(channelNumber);
    }

    private boolean isInChannel_Rf(Collection<Channel> channels, int channelNumber)
    {
        Channel curChannel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
        return curChannel == null ? false : ChannelsHelper.isInChannelByType(curChannel.getChannelType()) && !this.isVirtualChannel(channelNumber);
    }

    /**
     * -133 to -196 inclusive is 64 numbers, the ON and OFF tags of 32 RF channels.
     */
    @Override
    public boolean isParamNumberSpeechTagOfCommand(int paramNumber) {return paramNumber <= -133 && paramNumber >= -196;} // speech tag (title) of command

    /**
     * The ON tag parameter of an RF channel is -133 - 2m for model number m, so m = 1 gives -135.
     */
    @Override
    public int getNumberSpeechTagParamCommandOn(int channelNumber)
    {
        return PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX - ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) * COUNT_SPEECH_TAGS_OF_EACH_CHANNEL;
    }

    /**
     * The OFF tag sits directly below the ON tag, for example -136 for model number 1.
     */
    @Override
    public int getNumberSpeechTagParamCommandOff(int channelNumber)
    {
        return PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX - ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) * COUNT_SPEECH_TAGS_OF_EACH_CHANNEL - 1;
    }

    /**
     * -42 minus the model channel number, so model number 3 uses parameter -45.
     */
    @Override
    public int getNumberOfParamForChannelName(int channelNumber)
    {
        return PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF - ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
    }

    @Override
    public boolean isParamNumberChannelName(int paramNumber)
    {
        return this.isParamNumberChannelName_Rf(paramNumber) || this.isParamNumberChannelName_Ir(paramNumber);
    }

    /**
     * Reverses getNumberOfParamForChannelName. The IR check never matches, so a parameter outside
     * the RF name range gives CHANNEL_NUMBER_UNDEFINED.
     */
    @Override
    public int getChannelNumberByNumberOfParamOfChannelName(int paramNumber)
    {
        if (this.isParamNumberChannelName_Rf(paramNumber)) return this.getChannelNumberByNumberOfParamOfChannelName_Rf(paramNumber);
        if (this.isParamNumberChannelName_Ir(paramNumber)) return this.getChannelNumberByNumberOfParamOfChannelName_Ir(paramNumber);
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    /**
     * -42 - paramNumber recovers the model number (for example, -45 gives 3), which is then
     * converted back to a UI number.
     */
    private int getChannelNumberByNumberOfParamOfChannelName_Rf(int paramNumber)
    {
        return ChannelsHelper.convertModelChannelNumberToUiChannelNumber(PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF - paramNumber);
    }

    private int getChannelNumberByNumberOfParamOfChannelName_Ir(int paramNumber)
    {
        return -1;
    }

    /**
     * Accepts -42 down to -73, that is, at most the start and strictly above the start minus 32.
     */
    private boolean isParamNumberChannelName_Rf(int paramNumber)
    {
        return paramNumber <= PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF && paramNumber > PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF - COUNT_OF_CHANNELS_RF;
    }

    private boolean isParamNumberChannelName_Ir(int paramNumber)
    {
        return false;
    }

    @Override
    public int getChannelValueActive()
    {
        return CHANNEL_VALUE_ACTIVE;
    }

    /**
     * A missing tag parameter yields an empty string, not null; getSpeechTagOff behaves the same
     * way.
     */
    @Override
    public String getSpeechTagOn(Collection<ControllersParameter> params, int channelNumber)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(this.getNumberSpeechTagParamCommandOn(channelNumber), params);

        return param == null ? "" : param.getTitle();
    }

    @Override
    public String getSpeechTagOff(Collection<ControllersParameter> params, int channelNumber)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(this.getNumberSpeechTagParamCommandOff(channelNumber), params);

        return param == null ? "" : param.getTitle();
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {return false;}

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey)
    {
        return false;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber)
    {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int modeType, ControllersParameter param, String commandKey)
    {
        return "";
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks()
    {
        return new LinkedHashSet<>();
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey)
    {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString)
    {
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue)
    {
        return true;
    }

    /**
     * Stops at the first RF channel whose added bit is clear. If the added parameter is missing,
     * every channel reads as not added and the result is false.
     */
    @Override
    public boolean isAllRfChannelsAdded(Collection<ControllersParameter> parameters)
    {
        for (int channelNumber = CHANNEL_NUMBER_RF_FIRST; channelNumber <= CHANNEL_NUMBER_RF_LAST; channelNumber++)
            if (this.isChannelAdded(parameters, channelNumber) == false) return false;

        return true;
    }

    @Override
    public boolean isAllIrChannelsAdded(Collection<ControllersParameter> parameters)
    {
        return true;
    }

    @Override
    public int getCountOfNotAddedChannelsIr_In(Collection<ControllersParameter> parameters) {return 0;}

    @Override
    public int getCountOfNotAddedChannelsIr_Out(Collection<ControllersParameter> parameters) {return 0;}

    /**
     * Only RF channels add to this total, because both IR counts are fixed at 0.
     */
    @Override
    public int getCountOfNotAddedChannels(Collection<ControllersParameter> parameters)
    {
        return this.getCountOfNotAddedChannelsRf(parameters) + this.getCountOfNotAddedChannelsIr_Out(parameters) + this.getCountOfNotAddedChannelsIr_In(parameters);
    }

    /**
     * Counts RF channels whose added bit is clear; with no added parameter, all 32 count.
     */
    @Override
    public int getCountOfNotAddedChannelsRf(Collection<ControllersParameter> parameters)
    {
        int count = 0;

        for (int channelNumber = CHANNEL_NUMBER_RF_FIRST; channelNumber <= CHANNEL_NUMBER_RF_LAST; channelNumber++)
            if (this.isChannelAdded(parameters, channelNumber) == false) count++;

        return count;
    }

    /**
     * Reads bit (model number % 32) of the added mask, where 1 means added. For model number 5 and
     * a mask value of 0x20, bit 5 is set, so the channel is added. A missing parameter means not
     * added.
     */
    @Override
    public boolean isChannelAdded(Collection<ControllersParameter> parameters, int channelNumber)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(this.getParamNumberChannelAddedByChannelNumber(channelNumber), parameters);
        int bitNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ADDED;

        return param != null && HexHelper.getBit(bitNumber, param.getValue()) == BIT_ADDED_TRUE ? true : false;
    }

    /**
     * Walks CHANNEL_NUMBER_FIRST to CHANNEL_NUMBER_LAST, the same 32 numbers as the RF range, in
     * ascending order; the activated and not-activated lists below use the same walk.
     */
    @Override
    public LinkedHashSet<Integer> getNumbersOfNotAddedChannels(Collection<ControllersParameter> parameters)
    {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        for (int channelNumber = CHANNEL_NUMBER_FIRST; channelNumber <= CHANNEL_NUMBER_LAST; channelNumber++)
            if (this.isChannelAdded(parameters, channelNumber) == false) numbers.add(channelNumber);

        return numbers;
    }

    /**
     * RF channels use the added mask parameter; any other number is looked up under
     * PARAM_NUMB_OUT1_NAME.
     */
    private int getParamNumberChannelAddedByChannelNumber(int channelNumber)
    {
        return this.isRfChannel(channelNumber) ? PARAM_NUMB_RF_CHANNEL_ADDED : PARAM_NUMB_OUT1_NAME;
    }

    @Override
    public LinkedHashSet<Integer> getNumbersOfNotActivatedChannels(Collection<ControllersParameter> parameters)
    {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        for (int channelNumber = CHANNEL_NUMBER_FIRST; channelNumber <= CHANNEL_NUMBER_LAST; channelNumber++)
            if (this.isChannelActivated(parameters, channelNumber) == false) numbers.add(channelNumber);

        return numbers;
    }

    @Override
    public LinkedHashSet<Integer> getNumbersOfActivatedChannels(Collection<ControllersParameter> parameters)
    {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        for (int channelNumber = CHANNEL_NUMBER_FIRST; channelNumber <= CHANNEL_NUMBER_LAST; channelNumber++)
            if (this.isChannelActivated(parameters, channelNumber)) numbers.add(channelNumber);

        return numbers;
    }

    /**
     * The activation parameter is chosen from the UI offset, and the bit from the model number
     * modulo 16. A channel 18 numbers past CHANNEL_NUMBER_FIRST selects parameter 37, and model
     * number 18 reads bit 2. A missing parameter means not activated.
     */
    @Override
    public boolean isChannelActivated(Collection<ControllersParameter> parameters, int channelNumber)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(this.getParamNumberChannelActivatedByChannelNumber(channelNumber), parameters);
        return param == null ? false : HexHelper.getBit(ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED, param.getValue()) == 1 ? true : false;
    }

    /**
     * Null arguments give false. Otherwise the result is true as soon as one listed number is
     * activated, and false for an empty list.
     */
    @Override
    public boolean isAnyChannelActivated(Collection<ControllersParameter> params, Collection<Integer> channelsNumbers)
    {
        if (channelsNumbers == null || params == null) return false;

        for (Integer number : channelsNumbers)
            if (this.isChannelActivated(params, number)) return true;

        return false;
    }

    /**
     * Sets the added bit of every activated channel that is not yet added, writing into the
     * parameter objects, and reports whether any bit changed. A repeated call with unchanged
     * parameters therefore returns false.
     */
    @Override
    public boolean setActivatedChannelsAsAddedAndReturnAnyChannelAdded(Collection<ControllersParameter> parameters)
    {
        boolean anyChannelAdded = false;

        for (int channelNumber = CHANNEL_NUMBER_FIRST; channelNumber <= CHANNEL_NUMBER_LAST; channelNumber++)
        {
            if (this.isChannelActivated(parameters, channelNumber) && this.isChannelAdded(parameters, channelNumber) == false)
            {
                this.setChannelAsAdded(parameters, channelNumber);
                anyChannelAdded = true;
            }
        }

        return anyChannelAdded;
    }

    @Override
    public RfIrHelper getRfIrHelper()
    {
        return mRfIrHelper;
    }

    @Override
    public boolean isVisualTypeList(Collection<ControllersParameter> parameters)
    {
        return mRfIrHelper.isVisualTypeList(parameters);
    }

    @Override
    public boolean isVisualTypeGrid(Collection<ControllersParameter> parameters)
    {
        return mRfIrHelper.isVisualTypeGrid(parameters);
    }

    @Override
    public void setChannelAsActivated(Collection<ControllersParameter> parameters, int channelNumber)
    {
    }

    @Override
    public void setChannelAsUnactivated(Collection<ControllersParameter> parameters, int channelNumber)
    {
    }

    /**
     * Integer division of the offset from CHANNEL_NUMBER_FIRST by 16 selects the parameter:
     * quotient 0 gives 36 and quotient 1 gives 37. Any other quotient gives Integer.MIN_VALUE,
     * which isChannelActivated then looks up.
     */
    private int getParamNumberChannelActivatedByChannelNumber(int channelNumber)
    {
        switch ((channelNumber - Relay16BRFHelper.CHANNEL_NUMBER_FIRST) / COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED)
        {
            case 0: return PARAM_NUMB_RF_CHANNELS_ACTIVATED_0_15;
            case 1: return PARAM_NUMB_RF_CHANNELS_ACTIVATED_16_31;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Virtual channels are never outputs, and RF channels are judged by their Channel type. Any
     * other number counts as an output only if it is in 0 to 15.
     */
    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber)
    {
        if (this.isVirtualChannel(channelNumber)) return false;
        else if (this.isRfChannel(channelNumber)) return this.isOutChannel_Rf(channels, channelNumber);
        return this.isOutChannel(channelNumber);
    }

    /**
     * Virtual numbers are rejected first. Mode-bit example: with controllerMode 4 (binary 100) and
     * model number 2, bit 2 is 1, so that channel is not an out channel. Numbers below the first
     * UI channel fall back to the 0 to 15 rule.
     */
    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber)
    {
        if (this.isVirtualChannel(channelNumber)) return false;

        // the channel type of ui channels is taken from the bits of mode
        if (channelNumber >= ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL)
            return HexHelper.getBit(ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED, controllerMode) == 0;

        return isOutChannel(channelNumber);
    }

    /**
     * The static rule for the fixed outputs: exactly 0 to 15.
     */
    public static boolean isOutChannel(int channelNumber) {return channelNumber >= 0 && channelNumber < COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;}

    /**
     * The order matters: a virtual number is rejected before the channel-16 check, and RF channels
     * are judged by their Channel type. Any other number is an input only if it is 16.
     */
    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber)
    {
        if (this.isVirtualChannel(channelNumber)) return false;
        else if (channelNumber == CH_TEMP_DS) return true;
        else if (this.isRfChannel(channelNumber)) return this.isInChannel_Rf(channels, channelNumber);
        return this.isInChannel(channelNumber);
    }

    public static boolean isInChannel(int channelNumber) {return channelNumber == CH_TEMP_DS;}

    @Override
    public void setChannelAsIn(Controller controller, int channelNumber)
    {
        this.setChannelType(controller, channelNumber, BIT_IN_CHANNEL);
    }

    @Override
    public void setChannelAsOut(Controller controller, int channelNumber)
    {
        this.setChannelType(controller, channelNumber, BIT_OUT_CHANNEL);
    }

    private void setChannelType(Controller controller, int channelNumber, int type)
    {
        this.setChannelType(controller.getChannels(), channelNumber, type);
    }

    private void setChannelAsIn(Collection<Channel> channels, int channelNumber)
    {
        this.setChannelType(channels, channelNumber, BIT_IN_CHANNEL);
    }

    private void setChannelAsOut(Collection<Channel> channels, int channelNumber)
    {
        this.setChannelType(channels, channelNumber, BIT_OUT_CHANNEL);
    }

    /**
     * A channel missing from the collection is ignored. BIT_IN_CHANNEL selects the in setter, and
     * any other value the out setter.
     */
    private void setChannelType(Collection<Channel> channels, int channelNumber, int type)
    {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

        if (channel == null) return;

        boolean setAsIn = type == BIT_IN_CHANNEL;

        if (setAsIn) ChannelsHelper.setChannelAsIn(channel);
        else ChannelsHelper.setChannelAsOut(channel);
    }

    /**
     * Returns the first RF channel, in ascending order, whose added bit is clear, or -1 when all
     * 32 are added.
     */
    @Override
    public int getNumberOfNextNotAddedChannelRf(Collection<ControllersParameter> parameters)
    {
        for (int channelNumber = CHANNEL_NUMBER_RF_FIRST; channelNumber <= CHANNEL_NUMBER_RF_LAST; channelNumber++)
            if (this.isChannelAdded(parameters, channelNumber) == false) return channelNumber;

        return -1;
    }

    @Override
    public int getNumberOfNextNotAddedChannelIr(Collection<ControllersParameter> parameters)
    {
        return -1;
    }

    @Override
    public int getNumberOfNextNotAddedChannelIrIn(Collection<ControllersParameter> parameters)
    {
        return -1;
    }

    @Override
    public int getNumberOfNextNotAddedChannelIrOut(Collection<ControllersParameter> parameters)
    {
        return -1;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {return true;}

    /**
     * Returns up to count not-added RF channels in ascending order. The size check runs only after
     * an add, so a count of 0 or below never matches and every not-added channel is returned.
     * Fewer than count are returned when not enough channels are free.
     */
    @Override
    public ArrayList<Integer> getNumbersOfNextNotAddedChannelRf(Collection<ControllersParameter> parameters, int count)
    {
        ArrayList<Integer> resultNumbers = new ArrayList<>();

        for (int channelNumber = CHANNEL_NUMBER_RF_FIRST; channelNumber <= CHANNEL_NUMBER_RF_LAST; channelNumber++)
        {
            if (this.isChannelAdded(parameters, channelNumber) == false)
            {
                resultNumbers.add(channelNumber);

                if (resultNumbers.size() == count) return resultNumbers;
            }
        }

        return resultNumbers;
    }

    /**
     * Swaps the keys at positions posFrom and posTo inside the divider-separated title with
     * StringHelper.swapSubstrings, writing the result back to the parameter. Without the order
     * parameter nothing happens.
     */
    @Override
    public void swapChannelsGroups(Controller controller, int posFrom, int posTo)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, controller.getParameters());

        if (param == null) return;

        String newGroupsOrder = StringHelper.swapSubstrings(param.getTitle(), DIVIDER_GROUPS_KEYS, posFrom, posTo);

        param.setTitle(newGroupsOrder);
    }

    /**
     * Stored keys present in groupsKeys come first, in stored order, and stored keys absent from
     * groupsKeys are dropped. A stored "B`~`X`~`A" with [A, B, C] gives [B, A, C]. Without the
     * order parameter, the argument list itself is returned.
     */
    @Override
    public ArrayList<String> sortGroupsByStoredOrder(Collection<ControllersParameter> parameters, ArrayList<String> groupsKeys)
    {
        ControllersParameter paramGroupsOrder = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, parameters);

        if (paramGroupsOrder == null) return groupsKeys;

        ArrayList<String> sortedKeys = new ArrayList<>();

        for (String groupKey : this.getKeysOfChannelsGroupsFromParamGroupsOrder(paramGroupsOrder))
            if (groupsKeys.contains(groupKey)) sortedKeys.add(groupKey);

        // keys missing in the stored order go to the end
        ArrayList<String> restKeys = new ArrayList<>(groupsKeys);
        restKeys.removeAll(sortedKeys);
        sortedKeys.addAll(restKeys);

        return sortedKeys;
    }

    /**
     * Always reports no change and leaves the groups and parameters untouched.
     */
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups)
    {
        return false;
    }

    /**
     * Every key whose count in the title exceeds one is removed entirely through
     * removeKeyOfChannelsGroup, not trimmed to a single copy, and the result is true if any was
     * found. The key array is taken once, but the title is re-read for each count, so a key
     * already removed counts as zero.
     */
    private boolean removeKeysOfGroupsMultiplyExistInParamGroupsOrder(Collection<ControllersParameter> parameters, ControllersParameter paramGroupsOrder)
    {
        String[] curParamGroupsOrderKeys = this.getKeysOfChannelsGroupsFromParamGroupsOrder(paramGroupsOrder);
        boolean exist = false;

        for (String curGroupKey : curParamGroupsOrderKeys)
        {
            if (curGroupKey.equals("") == false && StringHelper.getCountMatches(paramGroupsOrder.getTitle(), curGroupKey) > 1)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeKeysOfGroupsMultiplyExistInParamGroupsOrder() call removeKeyOfChannelsGroup() curGroupKey = " + curGroupKey + ", paramGroupsOrder = " + paramGroupsOrder.getTitle() + ", set changed == TRUE");

                this.removeKeyOfChannelsGroup(parameters, curGroupKey);
                exist = true;
            }
        }

        return exist;
    }

    /**
     * A substring test on the raw title; an empty key is never reported as present.
     */
    private static boolean isGroupInParamGroupsOrder(String groupKey, ControllersParameter paramGroupsOrder)
    {
        return groupKey.equals("") == false && paramGroupsOrder.getTitle().contains(groupKey);
    }

    /**
     * Removes from the order every non-empty stored key that has no matching group in
     * controllerGroupsOrdered, logging each one, and returns whether any was removed.
     */
    private boolean removeKeysOfNotExistGroupsInParamGroupsOrder(Collection<ControllersParameter> controllerParameters, ControllersParameter paramGroupsOrder, Collection<ChannelsGroup> controllerGroupsOrdered)
    {
        String[] prevParamGroupsOrderKeys = this.getKeysOfChannelsGroupsFromParamGroupsOrder(paramGroupsOrder);

        boolean exist = false;

        for (String curKeyOfPrevGroup : prevParamGroupsOrderKeys)
        {
            if (curKeyOfPrevGroup.equals("") == false && ChannelsGroupHelper.getGroupByKey(controllerGroupsOrdered, curKeyOfPrevGroup) == null)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeKeysOfNotExistGroupsInParamGroupsOrder() call removeKeyOfChannelsGroup() curKeyOfPrevGroup = " + curKeyOfPrevGroup + ", paramGroupsOrder = " + paramGroupsOrder.getTitle() + ", set changed == TRUE");

                this.removeKeyOfChannelsGroup(controllerParameters, curKeyOfPrevGroup);
                exist = true;
            }
        }

        return exist;
    }

    /**
     * Splits the order title at each divider with StringHelper.getSubstrings.
     */
    private String[] getKeysOfChannelsGroupsFromParamGroupsOrder(ControllersParameter paramGroupsOrder)
    {
        return StringHelper.getSubstrings(paramGroupsOrder.getTitle(), DIVIDER_GROUPS_KEYS);
    }

    /**
     * Appends, in group order, each group whose key the substring test does not find in the title,
     * logging each one, and returns whether any was appended.
     */
    private boolean addKeysOfNotExistGroupsInParamGroupsOrder(Collection<ControllersParameter> controllerParameters, ControllersParameter paramGroupsOrder, Collection<ChannelsGroup> controllerGroupsOrdered)
    {
        boolean exist = false;

        for (ChannelsGroup curGroup : controllerGroupsOrdered)
        {
            if (isGroupInParamGroupsOrder(curGroup.key, paramGroupsOrder) == false)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addKeysOfNotExistGroupsInParamGroupsOrder() call addKeyOfChannelsGroup() curGroup.key = " + curGroup.key + ", paramGroupsOrder = " + paramGroupsOrder.getTitle() + ", set changed == TRUE");

                this.addKeyOfChannelsGroup(controllerParameters, curGroup.key);
                exist = true;
            }
        }

        return exist;
    }

    /**
     * Marks every channel of the group as added before appending its key, so the bits are set even
     * when the order parameter is missing and the key cannot be stored.
     */
    @Override
    public void addChannelsGroup(Collection<ControllersParameter> parameters, ChannelsGroup channelsGroupToAddNew)
    {
        this.setChannelsOfGroupAsAdded(parameters, channelsGroupToAddNew);

        this.addKeyOfChannelsGroup(parameters, channelsGroupToAddNew.key);
    }

    /**
     * Appends the key after a divider, or on its own when the title is empty: "" becomes "A", then
     * "A`~`B". The key is appended even if it is already present; removeKeyOfChannelsGroup strips
     * every copy.
     */
    private void addKeyOfChannelsGroup(Collection<ControllersParameter> parameters, String groupKey)
    {
        ControllersParameter paramGroupsOrder = ControllersParametersHelper.getParamByNumber(this.PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, parameters);

        if (paramGroupsOrder == null) return;

        String order = paramGroupsOrder.getTitle();
        order += order.equals("") ? "" : this.DIVIDER_GROUPS_KEYS;
        order += groupKey;

        paramGroupsOrder.setTitle(order);
    }

    /**
     * Removes the key together with a neighbouring divider so that no empty slot remains. Removing
     * B from "A`~`B`~`C" leaves "A`~`C"; removing C then leaves "A"; a lone key is cleared to "".
     */
    @Override
    public void removeKeyOfChannelsGroup(Collection<ControllersParameter> parameters, String groupKey)
    {
        ControllersParameter paramGroupsOrder = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, parameters);

        if (paramGroupsOrder == null) return;

        String order = paramGroupsOrder.getTitle();

        // The key-plus-following-divider form is replaced first, so a key in the middle takes
        // exactly one divider with it. The last key has no following divider, so the
        // divider-plus-key form catches it.
        paramGroupsOrder.setTitle(order.replace(groupKey + DIVIDER_GROUPS_KEYS, "").replace(DIVIDER_GROUPS_KEYS + groupKey, "").replace(groupKey, ""));

        // repeat while the key still occurs in the order
        if (isGroupInParamGroupsOrder(groupKey, paramGroupsOrder)) this.removeKeyOfChannelsGroup(parameters, groupKey);
    }

    private void setChannelsOfGroupAsAdded(Collection<ControllersParameter> parameters, ChannelsGroup channelsGroup)
    {
        for (ChannelData item : channelsGroup.channels)
            this.setChannelAsAdded(parameters, item.channelNumber);
    }

    private void setChannelAsAdded(Collection<ControllersParameter> parameters, int channelNumber)
    {
        this.setChannelAddedState(parameters, channelNumber, BIT_ADDED_TRUE);
    }

    @Override
    public void setChannelAsNotAdded(Collection<ControllersParameter> parameters, int channelNumber)
    {
        this.setChannelAddedState(parameters, channelNumber, BIT_ADDED_FALSE);
    }

    /**
     * Sets bit (model number % 32) of the added mask (PARAM_NUMB_OUT1_NAME for non-RF numbers) to
     * isAdded, in place. Model number 5 with isAdded 1 turns a value of 0 into 0x20. A missing
     * parameter leaves everything unchanged.
     */
    private void setChannelAddedState(Collection<ControllersParameter> parameters, int channelNumber, int isAdded)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(this.getParamNumberChannelAddedByChannelNumber(channelNumber), parameters);

        if (param == null) return;

        int bitNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ADDED;

        param.setValue(HexHelper.setBitValue(param.getValue(), bitNumber, isAdded));
    }

    /**
     * Clears the added bits of the group's channels, runs the unactivation step for each, and then
     * removes the group key from the order title.
     */
    @Override
    public void removeChannelsGroupAndSetChannelsOfGroupAsNotAddedAndUnactivated(Collection<ControllersParameter> parameters, ChannelsGroup channelsGroup)
    {
        this.setChannelsOfGroupAsNotAdded(parameters, channelsGroup);
        this.setChannelsOfGroupAsUnactivated(parameters, channelsGroup);
        this.removeKeyOfChannelsGroup(parameters, channelsGroup.key);
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int controllerType, boolean asInGroup)
    {
    }

    private void setChannelsOfGroupAsNotAdded(Collection<ControllersParameter> parameters, ChannelsGroup channelsGroup)
    {
        for (ChannelData item : channelsGroup.channels)
            this.setChannelAsNotAdded(parameters, item.channelNumber);
    }

    private void setChannelsOfGroupAsUnactivated(Collection<ControllersParameter> parameters, ChannelsGroup channelsGroup)
    {
        for (ChannelData item : channelsGroup.channels)
            this.setChannelAsUnactivated(parameters, item.channelNumber);
    }

    @Override
    public void setAllChannelsAsUnactivated(Collection<ControllersParameter> parameters)
    {
        for (int channelNumber = CHANNEL_NUMBER_FIRST; channelNumber <= CHANNEL_NUMBER_LAST; channelNumber++)
            this.setChannelAsUnactivated(parameters, channelNumber);
    }

    @Override
    public int getMaxCountOfChannelsGroupRf() {return MAX_COUNT_OF_CHANNELS_IN_GROUP_RF;}

    @Override
    public int getMaxCountOfChannelsGroupIr() {return 0;}

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params)
    {
        return null;
    }

    @Override
    public boolean isNeedShowChannelNumberForHttp() {return true;}

    /**
     * Keeps only channel 16 from the sparse array, visiting entries by index. Each row holds the
     * channel name (empty if the channel is missing), its value converted for display as a
     * temperature, and the temperature unit.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands)
    {
        ArrayList<StatisticsEntityDataUi> statisticsDataForUi = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++)
        {
            int curChannelNumber = channelsValues.keyAt(i);

            if (this.isInChannel(curChannelNumber))
            {
                String curChannelState = this.convertChannelValueFromModelToUi(mode, curChannelNumber, channelsValues.get(curChannelNumber));

                Channel curChannel = ChannelsHelper.getChannelByNumb(channels, curChannelNumber);
                String curChannelName = curChannel == null ? "" : curChannel.getName();

                String mea = this.getChannelMea(curChannelNumber);

                StatisticsEntityDataUi curStatisticsData = new StatisticsEntityDataUi(curChannelName, curChannelState, mea, curChannelNumber);

                statisticsDataForUi.add(curStatisticsData);
            }
        }

        return statisticsDataForUi;
    }

    /**
     * Builds one row per non-input channel that has a value and a Channel object. Each row holds
     * the name, the alias of the command matching the value, and a countdown in parentheses when
     * the value encodes a countdown timer. Entries with a null key or value, channel 16, or no
     * matching channel are skipped.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands)
    {
        ArrayList<StatisticsEntityDataUi> statisticsDataForUi = new ArrayList<>();

        for (Integer curChannelNumber : channelsValues.keySet())
        {
            if (curChannelNumber == null || this.isInChannel(curChannelNumber)) continue;

            Integer curChannelState = channelsValues.get(curChannelNumber);

            if (curChannelState == null) continue;

            Channel curChannel = ChannelsHelper.getChannelByNumb(channels, curChannelNumber);

            if (curChannel == null) continue;

            String curChannelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel, mode);

            String dopInfo = ChannelsHelper.isChannelValueCountdownTimer(curChannelState) ? " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(curChannelState) + ")" : "";

            // Looks up the command among the channel's commands, under a key built with mode,
            // using the type key that getCommandKeyByChannelValue derives from the value. Output 2
            // with value 1 looks for OutOn. If nothing is found, the name stays empty.
            ChannelCommand_v2 curChannelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(curChannelKey), this.getCommandKeyByChannelValue(mode, curChannelNumber, curChannelState, channels));

            String commandName = curChannelCommand == null ? "" : curChannelCommand.getAlias();

            StatisticsEntityDataUi curStatisticsData = new StatisticsEntityDataUi(curChannel.getName(), commandName + dopInfo, "", curChannelNumber);

            statisticsDataForUi.add(curStatisticsData);
        }

        return statisticsDataForUi;
    }

    /**
     * True for outputs 0 to 15 only; the controller mode is ignored.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber)
    {
        return this.isOutChannel(channelNumber);
    }

    /**
     * Only the temperature channel has a unit; every other channel gets an empty one.
     */
    private String getChannelMea(int channelNumber)
    {
        switch (channelNumber)
        {
            case CH_TEMP_DS:
                return ModeSensorHelper.MEA_TEMPERATURE;

            default:
                return "";
        }
    }

    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> controllersParameters, int channelNumber)
    {
        return null;
    }

    /**
     * Returns outputs 0 to 15 and then channel 16, 17 numbers in all, whatever the firmware
     * version. The mode variant below returns the same numbers as an ordered set.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion)
    {
        ArrayList<Integer> result = new ArrayList<>();

        for (int index = 0; index < Relay16BRFHelper.COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED; index++)
            result.add(Relay16BRFHelper.CH_NUMB_OUT1 + index);

        result.add(Relay16BRFHelper.CH_TEMP_DS);

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        for (int index = 0; index < Relay16BRFHelper.COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED; index++)
            result.add(Relay16BRFHelper.CH_NUMB_OUT1 + index);

        result.add(Relay16BRFHelper.CH_TEMP_DS);

        return result;
    }

    /**
     * Only the relay mode type parameter, number 0, is recorded in statistics, and the mode
     * variant below returns the same.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion)
    {
        ArrayList<Integer> result = new ArrayList<>();

        result.add(Relay16BRFHelper.PARAM_NUMB_RELAY_MODE_TYPE);

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(Relay16BRFHelper.PARAM_NUMB_RELAY_MODE_TYPE);

        return result;
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode)
    {
        return "";
    }

    /**
     * Returns the same object; no channel value is remapped.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data)
    {
        return data;
    }

    /**
     * Builds a new block that carries over timestamp, paramsValues and addParams as they are; only
     * channelsValues goes through convertStatisticsChannelsValues.
     */
    private StatisticsParsedBlock convertStatisticsBlock(StatisticsParsedBlock blockOld)
    {
        StatisticsParsedBlock newBlock = new StatisticsParsedBlock();

        newBlock.timestamp = blockOld.timestamp;
        newBlock.paramsValues = blockOld.paramsValues;
        newBlock.addParams = blockOld.addParams;
        newBlock.channelsValues = this.convertStatisticsChannelsValues(blockOld.channelsValues);

        return newBlock;
    }

    private ArrayList<Integer> convertStatisticsChannelsValues(ArrayList<Integer> channelsValues)
    {
        LinkedHashMap<Integer, Integer> temp = new LinkedHashMap<>();

        for (int index = 0; index < channelsValues.size(); index++)
            temp.put(index, channelsValues.get(index));

        return new ArrayList<>();
    }

    /**
     * Channels that are not added get 0xFF. Otherwise idBoard is the base, with bit 7 set to 0
     * (added) and bit 6 set to 0 for an input or 1 for an output. idBoard 5 gives 0x05 for an
     * input and 0x45 for an output.
     */
    @Override
    public byte createUiInfoOfChannel(byte idBoard, Controller controller, int channelNumber)
    {
        if (this.isChannelAdded(controller.getParameters(), channelNumber) == false) return CHANNEL_UI_INFO_DEFAULT_VALUE;

        byte uiInfo = (byte) HexHelper.setBitValue(idBoard, CHANNEL_UI_INFO_BIT_NUMBER_ADDED, CHANNEL_UI_INFO_BIT_VALUE_ADDED);

        byte curChannelType = this.isInChannel(controller.getChannels(), channelNumber) ? CHANNEL_UI_INFO_BIT_VALUE_IN : CHANNEL_UI_INFO_BIT_VALUE_OUT;

        uiInfo = (byte) HexHelper.setBitValue(uiInfo, CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, curChannelType);

        return uiInfo;
    }

    /**
     * Rewrites the UI info bytes of the listed channels in a copy of the array. The group id
     * replaces bits 0 to 5, while the added flag and in/out bit are kept from the original byte,
     * so info 0x45 with group id 3 becomes 0x43. A negative group id resets each listed channel to
     * 0xFF. Unlisted channels keep their bytes.
     */
    @Override
    public byte[] createGroupsData(byte[] channelsUiInfos, byte[] channelsNumbersOfNewGroup, byte groupId)
    {
        byte[] newChannelUiInfos = channelsUiInfos.clone();

        for (byte curChannelUiNumber : channelsNumbersOfNewGroup)
        {
            // Model numbers are narrowed to byte and used as array indexes, so each must lie
            // within channelsUiInfos.
            byte curChannelModelNumber = (byte) ChannelsHelper.convertUiChannelNumberToModelChannelNumber(curChannelUiNumber);
            // The flags are read from the original array, not the copy, so a channel listed twice
            // gets the same result both times.
            byte curChannelUiInfo = channelsUiInfos[curChannelModelNumber];
            int curChannelAddedFlag = HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED, curChannelUiInfo);
            int curChannelType = HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, curChannelUiInfo);

            newChannelUiInfos[curChannelModelNumber] = groupId < 0 ? CHANNEL_UI_INFO_DEFAULT_VALUE :
                    (byte) HexHelper.setBitValue((byte) HexHelper.setBitValue(groupId, CHANNEL_UI_INFO_BIT_NUMBER_ADDED, curChannelAddedFlag), CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, curChannelType);
        }

        return newChannelUiInfos;
    }

    /**
     * Bits 5 down to 0 give the group id, 0 to 63. The default byte 0xFF reads as 63 here;
     * isUiInfoDataOfChannelDefault tells it apart.
     */
    @Override
    public byte getGroupIdFromUiChannelData(byte channelUiData)
    {
        return (byte) HexHelper.getBitsAsInteger(channelUiData, CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER, CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER);
    }

    /**
     * Bit 7 equal to 0 means added, so 0xFF reads as not added.
     */
    @Override
    public boolean getIsAddedFromUiChannelData(byte channelUiData)
    {
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED, channelUiData) == CHANNEL_UI_INFO_BIT_VALUE_ADDED;
    }

    /**
     * Bit 6 equal to 0 means input, so 0xFF reads as an output in the out test below.
     */
    @Override
    public boolean getIsInChannelTypeFromUiChannelData(byte channelUiData)
    {
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, channelUiData) == CHANNEL_UI_INFO_BIT_VALUE_IN;
    }

    @Override
    public boolean getIsOutChannelTypeFromUiChannelData(byte channelUiData)
    {
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, channelUiData) == CHANNEL_UI_INFO_BIT_VALUE_OUT;
    }

    /**
     * Decodes RF on/off bits from the value stored under channel 17, starting at the first RF
     * number. The second word is passed as the constant 0, so the last 16 RF channels decode as 0.
     * If channel 17 has no value, the result is an empty map.
     */
    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_Rf(Map<Integer, Integer> channelsValuesModel)
    {
        return this.convertChannelsValuesFromModelForUi(channelsValuesModel.get(CH_NUMBER_VALUES_RF_0_15), 0, CHANNEL_NUMBER_RF_FIRST);
    }

    /**
     * Unpacks two words into 32 values of 0 or 1, numbered upward from startChannelNumberUi. Bits
     * 0 to 7 of byte 0 of the first word come first, then byte 1, then the two bytes of the second
     * word. If byte 0 of the first word is 0b00000101, channels start and start+2 get 1. A null
     * argument is logged and gives an empty map.
     */
    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(Integer valuesCh_0_15, Integer valuesCh_16_31, int startChannelNumberUi)
    {
        LinkedHashMap<Integer, Integer> channelsValuesUi = new LinkedHashMap<>();

        if (valuesCh_0_15 == null || valuesCh_16_31 == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromModelForUi() RETURN, valuesCh_0_15 = " + valuesCh_0_15 + ", valuesCh_16_31 = " + valuesCh_16_31);
            return channelsValuesUi;
        }

        // Converter.intToByteArray_2 splits each word into bytes; only indexes 0 and 1 are read.
        byte[] channelsValues_0_15 = Converter.intToByteArray_2(valuesCh_0_15, true);
        byte[] channelsValues_16_31 = Converter.intToByteArray_2(valuesCh_16_31, true);

        byte message_0 = channelsValues_0_15[0];
        byte message_1 = channelsValues_0_15[1];
        byte message_2 = channelsValues_16_31[0];
        byte message_3 = channelsValues_16_31[1];

        int curChannelNumber = startChannelNumberUi;

        for (int index = 0; index < 8; index++)
        {
            channelsValuesUi.put(curChannelNumber, HexHelper.getBit(index, message_0));
            curChannelNumber++;
        }

        for (int index = 0; index < 8; index++)
        {
            channelsValuesUi.put(curChannelNumber, HexHelper.getBit(index, message_1));
            curChannelNumber++;
        }

        for (int index = 0; index < 8; index++)
        {
            channelsValuesUi.put(curChannelNumber, HexHelper.getBit(index, message_2));
            curChannelNumber++;
        }

        for (int index = 0; index < 8; index++)
        {
            channelsValuesUi.put(curChannelNumber, HexHelper.getBit(index, message_3));
            curChannelNumber++;
        }

        return channelsValuesUi;
    }

    @Override
    public boolean isChannelsGroupsData()
    {
        return false;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte mode)
    {
        return true;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode)
    {
        return false;
    }

    @Override
    public boolean needSumChannelValue(int mode, String commandKey, int channelNumber)
    {
        return false;
    }

    /**
     * Every channel, the temperature channel included, is reported as two-valued.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber)
    {
        return true;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues)
    {
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    /**
     * 0xFF marks a channel as not added and ungrouped.
     */
    @Override
    public boolean isUiInfoDataOfChannelDefault(byte uiInfo) {
        return uiInfo == CHANNEL_UI_INFO_DEFAULT_VALUE;
    }

    @Override
    public boolean canWorkWithPalette() {return true;}
}
