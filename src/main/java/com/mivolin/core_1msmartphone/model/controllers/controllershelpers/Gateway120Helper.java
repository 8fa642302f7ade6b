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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GatewayHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Gateway120Helper extends ControllerHelperBase
{
    /**
     * Created lazily and assigned only inside getInstance, under the class lock.
     */
    private static Gateway120Helper instance;

    /**
     * Being synchronized, concurrent first calls create exactly one instance. Every later call
     * returns that same object, so all callers share mGatewayHelper, mStatisticHelper and
     * mPortHelper.
     */
    public static synchronized Gateway120Helper getInstance()
    {
        if (instance == null)
        {
            instance = new Gateway120Helper();
        }

        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a helper. The field initializers of this
     * class, including the helper objects, run as part of this constructor.
     */
    private Gateway120Helper()
    {
    }

    /**
     * CH_NUMB_VIRTUAL is 5, the number right after the last physical channel IN2 (4), so it cannot
     * collide with channels 0–4.
     */
    @Override
    public int getNumberOfComplexVirtualChannel()
    {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public StatisticHelper getStatisticHelper()
    {
        return mStatisticHelper;
    }
    /**
     * Built once at construction and handed out unchanged by every getStatisticHelper call.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    /**
     * This is a compile-time constant, so the field initializer above sees 7 even though the
     * constant is declared after it.
     */
    private static final int PARAM_NUMB_STATISTICS = 7;

    /**
     * Only OUT2 and OUT3 are re-typed; OUT1 and the inputs are left as they are. Each call touches
     * one channel, so the order of the two calls does not matter.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller)
    {
        updateChannelsTypeByParameters(controller, CH_NUMB_OUT2);
        updateChannelsTypeByParameters(controller, CH_NUMB_OUT3);
    }

    /**
     * When the controller has no channel with this number, nothing changes. Otherwise the impulse
     * flag comes from the controller's parameters through mGatewayHelper and is written onto the
     * Channel, where type-based checks such as ChannelsHelper.isImpulseByType elsewhere in this
     * class read channel state.
     */
    private void updateChannelsTypeByParameters(Controller currentController, int chNumb)
    {
        Channel ch = ControllersHelper.getChannelByNumb(currentController, chNumb);
        if (ch != null)
        {
            boolean isImpulse = mGatewayHelper.isOutChannelImpulse(chNumb, currentController.getParameters());

            ChannelsHelper.setChannelImpulse(ch, isImpulse);
        }
    }

    /**
     * Output and input modes share the numeric values 0 and 1, so a mode byte only has meaning
     * together with the channel's direction. getChannelMode and getAllChannelModes pick the set by
     * channel number.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;
    public static final byte MODE_CH_IN_UNLINKED = 0;
    public static final byte MODE_CH_IN_LINKED_TO_OUT = 1;

    /**
     * Value produced for an OutOn command. getCommandKeyByChannelValue maps any positive output
     * value, not only 1, back to OutOn.
     */
    public static final int VALUE_OUT_ON = 1;

    /**
     * Names and the display mode live under negative parameter numbers, so they can never clash
     * with the device parameters numbered 0–6 below. PARAM_NUMB_DISPLAY_MODE is both passed to
     * mGatewayHelper and looked up by getParamDisplayMode.
     */
    public static final int PARAM_NUMB_OUT1_CHANNEL_NAME = -1;
    public static final int PARAM_NUMB_OUT2_CHANNEL_NAME = -2;
    public static final int PARAM_NUMB_OUT3_CHANNEL_NAME = -3;
    public static final int PARAM_NUMB_IN1_NAME = -4;
    public static final int PARAM_NUMB_IN2_NAME = -5;
    public static final int PARAM_NUMB_DISPLAY_MODE = -6;

    /**
     * One on/off pair per channel. getSpeechTagsForNewChannelsValues picks the ON number for a
     * non-zero value and the OFF number for zero, then uses that parameter's title as the tag.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;

    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104;

    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_OFF = -106;

    public static final int PARAM_NUMB_IN1_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_OFF = -108;

    public static final int PARAM_NUMB_IN2_SPEECH_TAG_ON = -109;
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_OFF = -110;

    /**
     * Fixed numbering: outputs 0–2, inputs 3–4. The static isOutChannel and isInChannel test these
     * numbers alone, so they need no Channel object.
     */
    public static final int CH_NUMB_OUT1 = 0;
    public static final int CH_NUMB_OUT2 = 1;
    public static final int CH_NUMB_OUT3 = 2;
    public static final int CH_NUMB_IN1 = 3;
    public static final int CH_NUMB_IN2 = 4;
    public static final int CH_NUMB_VIRTUAL = 5;

    /**
     * Device parameter numbers 0–6. PARAM_NUMB_RELAY_MODE_TYPE and the three OUT2/OUT3 settings
     * numbers are forwarded to mGatewayHelper below.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_OUT_DELAY_ON = 1;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 2;
    public static final int PARAM_NUMB_IN_SETTINGS = 3;
    public static final int PARAM_NUMB_OUT2_OUT3_SETTINGS = 4;
    public static final int PARAM_NUMB_OUT2_SETTINGS = 5;
    public static final int PARAM_NUMB_OUT3_SETTINGS = 6;

    /**
     * Arguments are positional and must match the GatewayHelper constructor's order. This one
     * instance answers every isOutChannelImpulse, isOutChannelStatic and isInChannelUsed call in
     * this class, so all parameter-driven lists and channel types depend on what is passed here.
     */
    private GatewayHelper mGatewayHelper = new GatewayHelper(
            PARAM_NUMB_RELAY_MODE_TYPE,
            Integer.MIN_VALUE,
            1,
            2,
            3,
            4,
            3,
            PARAM_NUMB_DISPLAY_MODE,
            PARAM_NUMB_OUT2_OUT3_SETTINGS,
            PARAM_NUMB_OUT2_SETTINGS,
            PARAM_NUMB_OUT3_SETTINGS);

    @Override
    public GatewayHelper getGatewayHelper()
    {
        return mGatewayHelper;
    }

    /**
     * Channel kind depends only on the number. The overrides below delegate here, so neither the
     * controller mode nor the channel collection changes the answer.
     */
    public static boolean isInChannel(int chNumb)
    {
        return ((chNumb == CH_NUMB_IN1) || (chNumb == CH_NUMB_IN2));
    }

    /**
     * Example: 2 is an output and 3 is not. Any number outside 0–4, including the virtual channel
     * 5, is neither an output nor an input.
     */
    public static boolean isOutChannel(int chNumb)
    {
        return ((chNumb == CH_NUMB_OUT1) || (chNumb == CH_NUMB_OUT2) || (chNumb == CH_NUMB_OUT3));
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber)
    {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber)
    {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber)
    {
        return isInChannel(channelNumber);
    }

    /**
     * splitCommandsTitles is read by index: element 0 titles the on/active commands and element 1
     * the off/inactive ones. With ["On","Off"], OutOn gets "On" and OutOff gets "Off". With
     * ["On"], OutOff and InInactive are left out of the map. OutStop and DiscreteInverse always
     * take their type's own name, whatever the list holds. Any other command needs at least one
     * element; an empty list makes get(0) throw IndexOutOfBoundsException.
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerType, String channelType, ArrayList<String> splitCommandsTitles, int controllerMode)
    {
        Map<String, String> allCommandsTitles = new HashMap<>();

        // The command set for this controller/channel type pair comes from the shared
        // ChannelCommandsManager. The result map is keyed by each command's key.
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerType, channelType);

        for (ChannelCommand_v2 command : commands)
        {
            if (command.getType() == ChannelCommandType.OutStop)
            {
                allCommandsTitles.put(command.getKey(), ChannelCommandType.OutStop.getName());
            } else if (command.getType() == ChannelCommandType.DiscreteInverse)
            {
                allCommandsTitles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else
            {
                // This branch and the next test the same command types and differ only in list
                // size. A one-element list therefore skips off/inactive commands instead of
                // reusing element 0 for them.
                if ((splitCommandsTitles.size() < 2) && ((command.getType() == ChannelCommandType.OutOff) ||
                        (command.getType() == ChannelCommandType.InInactive)))
                {
                    continue;
                } else if ((splitCommandsTitles.size() > 1) && ((command.getType() == ChannelCommandType.OutOff) ||
                        (command.getType() == ChannelCommandType.InInactive)))
                {
                    allCommandsTitles.put(command.getKey(), splitCommandsTitles.get(1));
                } else
                {
                    allCommandsTitles.put(command.getKey(), splitCommandsTitles.get(0));
                }
            }
        }
        return allCommandsTitles;
    }

    /**
     * The union of keys any channel here can take. LinkedHashSet keeps the insertion order.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels()
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        commands.add(ChannelCommandType.OutOn.toString());
        commands.add(ChannelCommandType.OutOff.toString());
        commands.add(ChannelCommandType.InActive.toString());
        commands.add(ChannelCommandType.InInactive.toString());

        return commands;
    }

    /**
     * Impulse or static is decided from the channelMode argument, so a caller can list commands
     * for a mode not yet applied to the channel. Example: OUT3 with MODE_CH_OUT_STATIC gives
     * [OutOn, OutOff], while OUT3 with MODE_CH_OUT_IMPULSE, or OUT1 in any mode, gives [OutOn]
     * only. A null channel yields an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode)
    {
        if (selectedChannel == null) return new LinkedHashSet<>();
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (isInChannel(selectedChannel.getNumber()))
        {
            commands.add(ChannelCommandType.InActive.toString());
            commands.add(ChannelCommandType.InInactive.toString());
        } else
        {
            commands.add(ChannelCommandType.OutOn.toString());

            if (((selectedChannel.getNumber() == CH_NUMB_OUT2) ||
                    (selectedChannel.getNumber() == CH_NUMB_OUT3)) &&
                    (channelMode == MODE_CH_OUT_STATIC))
            {
                commands.add(ChannelCommandType.OutOff.toString());
            }

        }

        return commands;
    }

    /**
     * Same lists as the mode-based variant above, but static/impulse is read from the type the
     * Channel currently carries via ChannelsHelper.isImpulseByType. A null channel yields an empty
     * set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode)
    {
        if (channel == null) return new LinkedHashSet<>();
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (isInChannel(channel.getNumber()))
        {
            commands.add(ChannelCommandType.InActive.toString());
            commands.add(ChannelCommandType.InInactive.toString());
        } else
        {
            commands.add(ChannelCommandType.OutOn.toString());

            if (((channel.getNumber() == CH_NUMB_OUT2) ||
                    (channel.getNumber() == CH_NUMB_OUT3)) &&
                    !ChannelsHelper.isImpulseByType(channel.getChannelType()))
            {
                commands.add(ChannelCommandType.OutOff.toString());
            }

        }

        return commands;
    }

    /**
     * No commands exist on parameters, parameter masks or the controller itself. These overrides
     * return a new empty set on each call, so a caller that adds to one does not affect other
     * calls.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters()
    {
        return new HashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode)
    {
        LinkedHashSet<String> commands = getCommandsKeysOfParameter(param, controllerMode);

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode)
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController()
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        return commands;
    }

    /**
     * Always the three outputs, whatever channels are passed. The object is a LinkedHashSet, so
     * iteration order is OUT1, OUT2, OUT3 despite the HashSet declaration.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels)
    {
        HashSet<Integer> controlChannels = new LinkedHashSet<>();

        controlChannels.add(CH_NUMB_OUT1);
        controlChannels.add(CH_NUMB_OUT2);
        controlChannels.add(CH_NUMB_OUT3);

        return controlChannels;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode)
    {
        HashSet<Integer> controlParameters = new HashSet<>();

        return controlParameters;
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode)
    {
        HashSet<Integer> controlParametersMasks = new HashSet<>();

        return controlParametersMasks;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber)
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks()
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey)
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    /**
     * Here static/impulse comes from the params collection through mGatewayHelper rather than from
     * the Channel. A static output also gets DiscreteInverse besides OutOff. There is no null
     * guard, so channel must be non-null.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel,
                                                                                           Collection<ControllersParameter> params)
    {
        LinkedHashSet<String> commands = new LinkedHashSet<String>();

        if (isInChannel(channel.getNumber()))
        {
            commands.add(ChannelCommandType.InActive.toString());
            commands.add(ChannelCommandType.InInactive.toString());
        } else
        {
            commands.add(ChannelCommandType.OutOn.toString());

            if (mGatewayHelper.isOutChannelStatic(channel.getNumber(), params))
            {
                commands.add(ChannelCommandType.OutOff.toString());
                commands.add(ChannelCommandType.DiscreteInverse.toString());
            }
        }


        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam)
    {
        return new LinkedHashSet<String>();
    }

    /**
     * Outputs are always included; each input only when mGatewayHelper reports it used in params.
     * Example: if only IN2 is used, the result is [0, 1, 2, 4].
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> allChannelsNumbers = new LinkedHashSet<>();

        allChannelsNumbers.add(CH_NUMB_OUT1);
        allChannelsNumbers.add(CH_NUMB_OUT2);
        allChannelsNumbers.add(CH_NUMB_OUT3);

        if (mGatewayHelper.isInChannelUsed(params, CH_NUMB_IN1))
        {
            allChannelsNumbers.add(CH_NUMB_IN1);
        }

        if (mGatewayHelper.isInChannelUsed(params, CH_NUMB_IN2))
        {
            allChannelsNumbers.add(CH_NUMB_IN2);
        }

        return allChannelsNumbers;
    }

    /**
     * The three outputs, independent of mode, channels and params.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode,
                                                              Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<Integer>();
        numbers.add(CH_NUMB_OUT1);
        numbers.add(CH_NUMB_OUT2);
        numbers.add(CH_NUMB_OUT3);
        return numbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode)
    {
        return new LinkedHashSet<Integer>();
    }

    /**
     * No controller-level or parameter-level command takes a user value.
     */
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

    /**
     * Only the InValue channel command lets the user enter a value. commandKey must be non-null
     * because equals is called on it.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey)
    {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    /**
     * No channel values are derived from controller commands here. An empty map and
     * ControllersParametersHelper.VALUE_UNDEFINED are the answers for this controller.
     */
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
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode)
    {
        return new LinkedHashSet<String>();
    }

    /**
     * Delegates without using channelMode, so the states equal those of the mode-independent
     * variant.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<String> states = getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);

        return states;
    }

    /**
     * Every output gets the OutOn state, and only outputs that mGatewayHelper finds static in
     * params also get the off key. Inputs get both input states. Any number outside 0–4 gives an
     * empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<String> states = new LinkedHashSet<>();

        if (isOutChannel(channelNumber))
        {
            states.add(ChannelState.OutOn.getKey());

            if (mGatewayHelper.isOutChannelStatic(channelNumber, params))
            {
                states.add(ChannelCommandType.OutOff.toString());
            }
        } else if (isInChannel(channelNumber))
        {
            states.add(ChannelState.InActive.toString());
            states.add(ChannelState.InInactive.toString());
        }

        return states;
    }

    /**
     * This controller has no controller modes; each call returns a new empty set.
     */
    @Override
    public Set<Byte> getModes()
    {
        Set<Byte> modes = new HashSet<Byte>();

        return modes;
    }

    /**
     * Example: OUT2 gives [static, impulse], OUT1 gives an empty set because getOutChannelsModes
     * offers it no choice, an input gives [unlinked, linked], and 5 gives an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber)
    {
        if (isOutChannel(channelNumber))
        {
            return getOutChannelsModes(channelNumber);
        } else if (isInChannel(channelNumber))
        {
            return getInChannelsModes();
        } else
        {
            return new LinkedHashSet<Byte>();
        }
    }

    /**
     * The current mode of an input is always reported as unlinked, even though getInChannelsModes
     * also offers the linked mode.
     */
    private static byte getModeOfInChannel()
    {
        return MODE_CH_IN_UNLINKED;
    }

    /**
     * OUT1, and any number that is neither OUT2 nor OUT3, is fixed at static. OUT2 and OUT3 take
     * their mode from the Channel's impulse flag.
     */
    private static byte getModeOfOutChannel(Channel channel)
    {
        int chNumb = channel.getNumber();

        if ((chNumb != CH_NUMB_OUT2) && (chNumb != CH_NUMB_OUT3))
        {
            return MODE_CH_OUT_STATIC;
        }

        return ((channel.getIsImpulse()) ? (MODE_CH_OUT_IMPULSE) : (MODE_CH_OUT_STATIC));
    }

    /**
     * Only OUT2 and OUT3 can switch between static and impulse. The empty set for other numbers
     * means no mode choice is offered.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes(int chNumb)
    {
        if ((chNumb == CH_NUMB_OUT2) || (chNumb == CH_NUMB_OUT3))
        {
            LinkedHashSet<Byte> modes = new LinkedHashSet<>();

            modes.add(MODE_CH_OUT_STATIC);
            modes.add(MODE_CH_OUT_IMPULSE);

            return modes;
        } else
        {
            return new LinkedHashSet<>();
        }
    }

    public static LinkedHashSet<Byte> getInChannelsModes()
    {
        LinkedHashSet<Byte> modes = new LinkedHashSet<Byte>();

        modes.add(MODE_CH_IN_UNLINKED);
        modes.add(MODE_CH_IN_LINKED_TO_OUT);

        return modes;
    }

    /**
     * Dispatches by channel number only; the controller argument is not consulted. channel must be
     * non-null.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel)
    {
        return ((isInChannel(channel.getNumber())) ? (getModeOfInChannel()) : (getModeOfOutChannel(channel)));
    }

    /**
     * -1 is the answer for every parameter, since no parameter modes are defined.
     */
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
     * Example: OutSetValue with 7 returns 7, OutOn returns VALUE_OUT_ON (1), OutOff and OutStop
     * return 0, and any other key, such as InActive, returns Integer.MIN_VALUE. Mode and channel
     * number do not affect the result. commandKey must be non-null.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
        {
            return channelValue;
        }

        if (commandKey.equals(ChannelCommandType.OutOn.toString()))
        {
            return VALUE_OUT_ON;
        }

        if (commandKey.equals(ChannelCommandType.OutOff.toString()))
        {
            return 0;
        }

        if (commandKey.equals(ChannelCommandType.OutStop.toString()))
        {
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Same key-to-value mapping as getChannelValueByCommandKeyAndControllerValue, with the same
     * Integer.MIN_VALUE result for unknown keys.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
        {
            return channelValue;
        }

        if (commandKey.equals(ChannelCommandType.OutOn.toString()))
        {
            return VALUE_OUT_ON;
        }

        if (commandKey.equals(ChannelCommandType.OutOff.toString()))
        {
            return 0;
        }

        if (commandKey.equals(ChannelCommandType.OutStop.toString()))
        {
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Parameters, masks and summed or significant values have no command mapping here.
     * Integer.MIN_VALUE, -1 and false are the answers these overrides give for every input.
     */
    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey)
    {
        return false;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return -1;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber)
    {
        return false;
    }

    /**
     * All five physical channels are marked true in a new map. Any other number, such as 5, is
     * absent, so a lookup returns null.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode)
    {
        Map<Integer, Boolean> isSignedByChannelsNumbers = new HashMap<>();

        isSignedByChannelsNumbers.put(CH_NUMB_OUT1, true);
        isSignedByChannelsNumbers.put(CH_NUMB_OUT2, true);
        isSignedByChannelsNumbers.put(CH_NUMB_OUT3, true);
        isSignedByChannelsNumbers.put(CH_NUMB_IN1, true);
        isSignedByChannelsNumbers.put(CH_NUMB_IN2, true);

        return isSignedByChannelsNumbers;
    }

    /**
     * Reverse of the value mapping. For an output, 0 gives OutOff, 5 gives OutOn and -1 falls
     * through to "". For an input, any positive value gives InActive and 0 or a negative value
     * gives InInactive. Numbers outside 0–4 give "".
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels)
    {
        if (isOutChannel(channelNumber))
        {
            if (channelValue == 0)
            {
                return ChannelCommandType.OutOff.toString();
            } else if (channelValue > 0)
            {
                return ChannelCommandType.OutOn.toString();
            }
        } else if (isInChannel(channelNumber))
        {
            return ((channelValue > 0) ? (ChannelCommandType.InActive.toString()) : (ChannelCommandType.InInactive.toString()));
        }

        return "";
    }

    /**
     * Parameters and parameter masks have no command keys on this controller.
     */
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

    /**
     * Each conversion returns a copy, so a caller can modify the result without touching the
     * argument. The LinkedHashMap variants keep the argument's iteration order; the HashMap
     * variants do not. Passing null makes the copy constructor throw NullPointerException.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new LinkedHashMap<>(channelsValues);
    }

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
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new HashMap<>(channelsValues);
    }

    /**
     * Command for a single action on the channel. OUT1 always gets OutOn. OUT2 and OUT3 get OutOn
     * when impulse-typed or currently at 0, and OutOff when static and non-zero, so repeated
     * actions toggle a static output. Inputs and other numbers get "".
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel)
    {
        if (isOutChannel(channel.getNumber()))
        {
            if (channel.getNumber() == CH_NUMB_OUT1)
            {
                return ChannelCommandType.OutOn.toString();

            } else if ((channel.getNumber() == CH_NUMB_OUT2) || (channel.getNumber() == CH_NUMB_OUT3))
            {
                if (ChannelsHelper.isImpulseByType(channel.getChannelType()) ||
                        (ChannelsHelper.getChannelValueAsInteger(channel) == 0))
                {
                    return ChannelCommandType.OutOn.toString();
                }

                return ChannelCommandType.OutOff.toString();
            }
        }

        return "";
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber)
    {
        String title = "";

        return title;
    }

    /**
     * Walks the map in key order and picks one speech-tag parameter per channel. Values must be
     * non-null, because the == 0 test unboxes them. Keys outside 0–4 leave paramNumber at
     * Integer.MIN_VALUE.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        ArrayList<String> speechTags = new ArrayList<String>();

        Set<Integer> keys = channelsValues.keySet();

        int chNumb;

        for(Integer key : keys)
        {
            chNumb = key;

            int paramNumber = Integer.MIN_VALUE;

            switch (chNumb)
            {
                case CH_NUMB_IN1:

                    paramNumber = ((channelsValues.get(chNumb) == 0) ?
                            (PARAM_NUMB_IN1_SPEECH_TAG_OFF) : (PARAM_NUMB_IN1_SPEECH_TAG_ON));

                    break;

                case CH_NUMB_IN2:

                    paramNumber = ((channelsValues.get(chNumb) == 0) ?
                            (PARAM_NUMB_IN2_SPEECH_TAG_OFF) : (PARAM_NUMB_IN2_SPEECH_TAG_ON));

                    break;

                case CH_NUMB_OUT1:

                    paramNumber = ((channelsValues.get(chNumb) == 0) ?
                            (PARAM_NUMB_OUT1_SPEECH_TAG_OFF) : (PARAM_NUMB_OUT1_SPEECH_TAG_ON));

                    break;

                case CH_NUMB_OUT2:

                    paramNumber = ((channelsValues.get(chNumb) == 0) ?
                            (PARAM_NUMB_OUT2_SPEECH_TAG_OFF) : (PARAM_NUMB_OUT2_SPEECH_TAG_ON));

                    break;
                case CH_NUMB_OUT3:

                    paramNumber = ((channelsValues.get(chNumb) == 0) ?
                            (PARAM_NUMB_OUT3_SPEECH_TAG_OFF) : (PARAM_NUMB_OUT3_SPEECH_TAG_ON));

                    break;
            }

            // A tag is added only when params contains the chosen parameter, so the list can be
            // shorter than the map.
            ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(paramNumber, params);

            if (parameter != null)
            {
                String speechTag = parameter.getTitle();

                speechTags.add(speechTag);
            }
        }

        return speechTags;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return "";
    }

    /**
     * Collects the universal keys of impulse-typed outputs in the iteration order of channels.
     * getKeysOfIndependenceOutTriggerChannels collects the non-impulse outputs, so the two
     * together split every output channel by type.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params,
                                                                         Controller controller)
    {
        LinkedHashSet<String> keysOfOutImpulseChannels = new LinkedHashSet<String>();

        Iterator iterator = channels.iterator();

        while (iterator.hasNext())
        {
            Channel channel = (Channel)iterator.next();

            if (isOutChannel(channel.getNumber()))
            {
                if (ChannelsHelper.isImpulseByType(channel.getChannelType()))
                {
                    String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                    keysOfOutImpulseChannels.add(key);
                }
            }
        }

        return keysOfOutImpulseChannels;
    }

    /**
     * Only the output channels 0–2 carry a daily average.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * Complement of the impulse collection: outputs whose type is not impulse. Inputs are excluded
     * from both.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller)
    {
        LinkedHashSet<String> keysOfIndependenceOutTriggerChannels = new LinkedHashSet<>();

        Iterator iterator = channels.iterator();

        while (iterator.hasNext())
        {
            Channel channel = (Channel)iterator.next();

            if (isOutChannel(channel.getNumber()))
            {
                if (!ChannelsHelper.isImpulseByType(channel.getChannelType()))
                {
                    keysOfIndependenceOutTriggerChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
                }
            }
        }

        return keysOfIndependenceOutTriggerChannels;
    }

    /**
     * All channels are treated as two-valued discrete, so the UI string converts through the
     * discrete-channel helpers of ChannelsHelper in both directions.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue)
    {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber)
    {
        return true;
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue)
    {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    /**
     * Text input is accepted as is; only the integer form is range-checked.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString)
    {
        return true;
    }

    /**
     * Channels 0–4 require a value of 0 or more, so -1 is rejected; any other number accepts every
     * value.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue)
    {
        if (isOutChannel(channelNumber) || isInChannel(channelNumber))
        {
            return (channelValue >= 0);
        }

        return true;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller)
    {
        return true;
    }

    /**
     * Both directions pass the same second argument, 1, to ControllersParametersHelper for every
     * parameter number and mode.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue)
    {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue)
    {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    /**
     * Parameter masks have no value representation: Integer.MIN_VALUE one way, "" the other.
     */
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

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int chNumb)
    {
        return false;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber)
    {
        return false;
    }

    /**
     * All five physical channels, whatever the firmware version.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion)
    {
        ArrayList<Integer> channelsNumbers = new ArrayList<Integer>();

        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_IN1);
        channelsNumbers.add(CH_NUMB_IN2);

        return channelsNumbers;
    }

    /**
     * Same rule as the scenario list: outputs always, and inputs only when mGatewayHelper reports
     * them used in params.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<Integer>();

        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);

        if (mGatewayHelper.isInChannelUsed(params, CH_NUMB_IN1))
        {
            channelsNumbers.add(CH_NUMB_IN1);
        }

        if (mGatewayHelper.isInChannelUsed(params, CH_NUMB_IN2))
        {
            channelsNumbers.add(CH_NUMB_IN2);
        }

        return channelsNumbers;
    }

    /**
     * Statistics cover only parameter number 0, the same number as PARAM_NUMB_RELAY_MODE_TYPE,
     * whatever the firmware or mode.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion)
    {
        ArrayList<Integer> parametersNumbers = new ArrayList<Integer>();

        parametersNumbers.add(0);

        return parametersNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> parametersNumbers = new LinkedHashSet<Integer>();

        parametersNumbers.add(0);

        return parametersNumbers;
    }

    /**
     * No energy monitors; a new empty list on each call.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers()
    {
        return new ArrayList<EnergyMonitorHelper>();
    }

    @Override
    public String getModeTitleByModeKey(String modeKey)
    {
        return "";
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode)
    {
        return "";
    }

    /**
     * Builds one statistics row per output channel value that has a matching command alias. Null
     * keys, input channels, null values and numbers with no Channel in channels are skipped. The
     * row's date/time is left empty.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> allChannelsCommandsByUniversalChannelKeys)
    {
        ArrayList<StatisticsEntityDataUi> commands = new ArrayList<>();

        Iterator iterator = channelsValues.keySet().iterator();

        Integer chNumb;
        Integer chValue;

        while (iterator.hasNext())
        {
            chNumb = (Integer)iterator.next();

            if (chNumb == null) continue;

            if (isInChannel(chNumb)) continue;

            chValue = channelsValues.get(chNumb);

            if (chValue == null) continue;

            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);

            if (channel == null) continue;

            // The key includes mode, so allChannelsCommandsByUniversalChannelKeys must be indexed
            // by mode-qualified channel keys for a lookup to match.
            String channelUid = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

            // The command key comes from the value through getCommandKeyByChannelValue. A negative
            // output value gives an empty key.
            ChannelCommand_v2 campsuleCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(
                    allChannelsCommandsByUniversalChannelKeys.get(channelUid), getCommandKeyByChannelValue(mode, chNumb, chValue, channels));

            String expression = ((campsuleCommand == null) ? ("") : (campsuleCommand.getAlias()));

            // Rows are added only when the command was found and its alias is non-empty.
            if (!expression.equals(""))
            {
                String dateTime = "";

                commands.add(new StatisticsEntityDataUi(channel.getName(),
                        expression, dateTime, chNumb));
            }
        }

        return commands;
    }

    /**
     * SparseIntArray counterpart for inputs: keyAt walks indices 0 to size-1, and only input
     * channels with a matching Channel are kept. Unlike the output variant, a row is added even
     * when no alias is found, with an empty expression.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> allChannelsCommandsByUniversalChannelKeys)
    {
        ArrayList<StatisticsEntityDataUi> commands = new ArrayList<>();

        int chNumb;
        int chValue;

        for(int i = 0; i < channelsValues.size(); i++)
        {
            chNumb = channelsValues.keyAt(i);

            if (!isInChannel(chNumb)) continue;

            // The key comes from keyAt, so get returns the stored value rather than
            // SparseIntArray's 0 default for a missing key.
            chValue = channelsValues.get(chNumb);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);

            if (channel == null) continue;

            String channelUid = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

            ChannelCommand_v2 campsuleCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(
                    allChannelsCommandsByUniversalChannelKeys.get(channelUid), getCommandKeyByChannelValue(mode, chNumb, chValue, channels));

            String expression = ((campsuleCommand == null) ? ("") : (campsuleCommand.getAlias()));

            String channelTitle = channel.getName();
            String dateTime = "";

            commands.add(new StatisticsEntityDataUi(channelTitle,
                    expression, dateTime, chNumb));
        }

        return commands;
    }

    /**
     * No controller states or command titles are defined; "" is returned for every key.
     */
    @Override
    public String getCommandKeyByControllerStateKey(String stateKey)
    {
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey)
    {
        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey)
    {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter parameter, String controllerCommandKey)
    {
        return "";
    }

    /**
     * No controller-level command value exists for this controller.
     */
    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }

    /**
     * No channel groups here: nothing to rename, verify or re-type. false tells the caller nothing
     * changed, and setChannelTypeByChannelsOfGroup leaves the channels untouched.
     */
    @Override
    public boolean isChannelsGroupsData()
    {
        return false;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues)
    {
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups)
    {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int groupType, boolean isImpulse)
    {

    }

    /**
     * Every controller mode maps to code 0 and an empty key, with a single state.
     */
    @Override
    public byte getModeCode(int controllerMode) { return 0; }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode)
    {
        return false;
    }

    @Override
    public String getModeKey(int controllerMode) { return ""; }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) { return true; }

    /**
     * Every channel counts as independent, whatever the mode.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber)
    {
        return true;
    }

    /**
     * No help text: each call returns HelpInfo.createEmpty().
     */
    @Override
    public HelpInfo getHelpInfoOfRtc()
    {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    /**
     * The display mode is stored under the negative number PARAM_NUMB_DISPLAY_MODE and found by
     * number in params.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_DISPLAY_MODE, params);
    }

    /**
     * No ports; a new empty list on each call.
     */
    @Override
    public ArrayList<ControllerPort> getPorts()
    {
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper()
    {
        return mPortHelper;
    }

    /**
     * Initialized during construction by calling getPorts(), so the PortHelper receives an empty
     * port list. The remaining arguments are passed positionally.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
            0, 0, 0, 0);

    @Override
    public String getParamMea(byte controllerMode, int parameterNumber)
    {
        return "";
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    /**
     * -128 is Byte.MIN_VALUE, returned for every channel number.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return -128;
    }

    /**
     * Statistics data needs no conversion here; the same object is returned.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }
}
