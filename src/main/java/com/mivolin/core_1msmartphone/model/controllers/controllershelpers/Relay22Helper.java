/*
 * Describes a relay controller with two outputs (channels 0 and 1) and two inputs (2 and 3) to the
 * rest of the app: which channels and modes exist, which commands and states apply in each
 * operating mode, and how command keys, channel values, state keys, speech tags and statistics
 * rows translate into one another. The operating mode comes from an int reduced by
 * ControllersParametersHelper.getModeBits and selects one of four branches: usual, rollet,
 * jalousie or curtain. In usual mode each output is driven on its own; in the other three modes
 * both outputs together carry one controller-level command, and only the inputs stay independent.
 * Command keys are ChannelCommandType.toString() values and state keys are
 * ControllerState.getKey() values, so the forward and reverse tables spread over many methods must
 * be kept in step by hand. One lazily created instance holds helper objects built once in the
 * constructor.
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
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Relay22Helper extends ControllerHelperBase {

    private final String TAG = "1m_cRelay22Helper";

    /**
     * Shared instance, created on the first getInstance call and reused by every later caller.
     */
    private static Relay22Helper instance = null;

    /**
     * Prefix for lines written through MivoLinLogWriter; getCommandTitles puts it before its own
     * method name when a title index cannot be read.
     */
    private static final String TAG_LOG = "cRelay22Helper ";

    /**
     * Link modes of an input channel as returned by getChannelMode. getModeOfInChannel maps the
     * stored link parameter values 0, 1 and 2 onto these, and getInChannelsModes lists the same
     * three bytes.
     */
    public static final byte MODE_CH_IN_UNLINKED = 0x00;
    public static final byte MODE_CH_IN_LINKED_TO_OUT1 = 0x01;
    public static final byte MODE_CH_IN_LINKED_TO_OUT2 = 0x02;

    /**
     * Modes of an output channel: getModeOfOutChannel returns IMPULSE for impulse channels and
     * STATIC otherwise. getCommandsKeysOfChannelByChannelMode uses IMPULSE to offer OutStop in
     * place of OutOff.
     */
    public static final byte MODE_CH_OUT_STATIC = 0x00;
    public static final byte MODE_CH_OUT_IMPULSE = 0x01;

    /**
     * Channel numbers used throughout: outputs 0 and 1, inputs 2 and 3. isOutChannel and
     * isInChannel test against exactly these, so any other number, including the virtual channel
     * 4, is neither input nor output.
     */
    public static final int CH_NUMB_OUT1 = 0;
    public static final int CH_NUMB_OUT2 = 1;
    public static final int CH_NUMB_IN1 = 2;
    public static final int CH_NUMB_IN2 = 3;
    /**
     * Returned by getNumberOfComplexVirtualChannel. isChannelVisible shows it because no
     * visibility parameter is looked up for it, and getChannelMode judges it as an output.
     */
    public static final int CH_NUMB_VIRTUAL = 4;

    /**
     * Values of the input link parameter. getModeOfInChannel matches 0 against
     * IN_LINK_MODE_UNLINKED and the literals 1 and 2 for the linked cases, so a stored value of 3
     * yields mode -1 there.
     */
    public static final int IN_LINK_MODE_UNLINKED = 0;
    public static final int IN_LINK_MODE_ROLLET_SINGLE_BUTTON = 3;

    /**
     * Handed to StatisticHelper in the constructor; it lies outside the 0 to 14 range used by the
     * device parameters below.
     */
    private static final int PARAM_NUMB_STATISTICS = 15;

    /**
     * Numbers of the controller parameters read from the device. Only some are read here: 0 gives
     * the operating mode for speech tags and is the sole statistics parameter, 1, 5, 9 and 11 give
     * channel types in updateChannelsTypeByParameters, and 10 and 12 give input links in
     * getModeOfInChannel.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_OUT1_TYPE = 1;
    public static final int PARAM_NUMB_OUT1_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT1_INIT_VALUE = 4;
    public static final int PARAM_NUMB_OUT2_TYPE = 5;
    public static final int PARAM_NUMB_OUT2_DELAY_ON = 6;
    public static final int PARAM_NUMB_OUT2_DELAY_OFF = 7;
    public static final int PARAM_NUMB_OUT2_INIT_VALUE = 8;
    public static final int PARAM_NUMB_IN1_TYPE = 9;
    public static final int PARAM_NUMB_IN1_LINK = 10;
    public static final int PARAM_NUMB_IN2_TYPE = 11;
    public static final int PARAM_NUMB_IN2_LINK = 12;
    public static final int PARAM_NUMB_OUT_COMFORT_LOWER_TIME = 13;
    public static final int PARAM_NUMB_OUT_COMFORT_ROTATION_STEPS_COUNT = 14;

    // номера вспомогательных параметров

    public static final int PARAM_NUMB_OUT1_NAME = -1;
    public static final int PARAM_NUMB_OUT2_NAME = -2;
    public static final int PARAM_NUMB_IN1_NAME = -3;
    public static final int PARAM_NUMB_IN2_NAME = -4;
    /**
     * Visibility parameters read by isChannelVisible: a channel is hidden only when its parameter
     * exists with a value other than 1.
     */
    public static final int PARAM_NUMB_OUT1_VISIBITY = -5;
    public static final int PARAM_NUMB_OUT2_VISIBITY = -6;
    public static final int PARAM_NUMB_IN1_VISIBITY = -7;
    public static final int PARAM_NUMB_IN2_VISIBITY = -8;
    /**
     * Looked up by getParamDisplayMode, which returns the parameter object itself rather than its
     * value.
     */
    public static final int PARAM_NUMB_DISPLAY_MODE = -9;

    /**
     * Speech tag parameters for single channels. The spoken text is the parameter's title, not its
     * value. A channel value of 0 selects the OFF number and any other value the ON number;
     * outputs use these only in usual mode, inputs in every mode.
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
     * Speech tags for the combined output commands of rollet, jalousie and curtain modes, chosen
     * from the output values. None is chosen for stop, which sets both outputs to 0, or to 50 in
     * curtain mode.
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
     * Operating modes as given by getModeBits. getModeNumberFromModeByte maps them to indexes 0 to
     * 3 of R.array.controllers_relay_mode, and getModes offers all four.
     */
    public static final int MODE_USUAL = 0;
    public static final int MODE_ROLLET = 1;
    public static final int MODE_JALOUSIE = 2;
    public static final int MODE_CURTAIN = 3;

    /**
     * Output values that encode jalousie and curtain commands. Equal values are told apart by
     * channel: 1 on OUT1 is turn up and on OUT2 turn down, 100 on OUT1 is lift or curtain open and
     * on OUT2 lower or curtain close, 200 on OUT1 is comfort or partial open. Curtain stop puts 50
     * on both outputs; rollet mode uses plain 1 and 0.
     */
    public static final int VALUE_TURN_UP = 1;
    public static final int VALUE_TURN_DOWN = 1;

    public static final int VALUE_LIFT = 100;
    public static final int VALUE_LOWER = 100;

    public static final int VALUE_COMFORT = 200;
    public static final int VALUE_CURTAIN_PART_OPEN = 200;

    public static final int VALUE_CURTAIN_OPEN = 100;
    public static final int VALUE_CURTAIN_CLOSE = 100;
    public static final int VALUE_CURTAIN_STOP = 50;

    /**
     * Helpers built once in the constructor. The port and statistics helpers are handed out by
     * their getters, and the three mode helpers decode controller commands in
     * getCommandKeyOfControllerByChannelsValues.
     */
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;
    private RolletHelper mRolletHelper;
    private JalousieHelper mJalousieHelper;
    private CurtainHelper mCurtainHelper;

    /**
     * Private, so getInstance is the only way to get an object; the body runs once and the helpers
     * it builds are shared by every caller.
     */
    private Relay22Helper() {
        super();

        // Integer.MIN_VALUE is passed for the first four PortHelper arguments and 0 for the last
        // four. getPorts() returns an empty list, so the port helper starts with no ports.
        int offset = Integer.MIN_VALUE;

        mPortHelper = new PortHelper(getPorts(), offset, offset, offset,
                offset, 0, 0, 0, 0);

        // StatisticHelper is keyed by parameter number 15, which none of the PARAM_NUMB_ device
        // constants below it use.
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

        // Each mode helper is given the two output channel numbers;
        // getCommandKeyOfControllerByChannelsValues later hands it a value map keyed by these same
        // numbers.
        mRolletHelper = new RolletHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);

        mJalousieHelper = new JalousieHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);

        mCurtainHelper = new CurtainHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);
    }

    /**
     * Formats the packed firmware version int with FirmwareHelper.getFirmwareVersionAsString and
     * compares that string with the fixed version string in the call. The result is exactly what
     * FirmwareHelper.isFirstVersionNewerThanSecond returns, and callers use it to decide whether a
     * decimal timeout may be used.
     */
    public static boolean canUseDecimalTimeout(int firmwareVer_type) {

        String controllerVersion = FirmwareHelper.getFirmwareVersionAsString(firmwareVer_type);

        return FirmwareHelper.isFirstVersionNewerThanSecond(controllerVersion,
                "0.7.2.59");
    }

    /**
     * Lazily creates the single instance. synchronized makes the null check and the assignment one
     * step, so two threads calling at once cannot build two instances.
     */
    public static synchronized Relay22Helper getInstance() {

        if (instance == null)
            instance = new Relay22Helper();

        return instance;
    }

    /**
     * Looks up the visibility parameter that belongs to the channel and shows the channel unless
     * that parameter exists with a value other than 1. Example: no OUT1 visibility parameter in
     * the list gives true, a value of 0 gives false, and channel 4 or any unknown number never has
     * a parameter and gives true.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> parameters, int channelNumber) {

        ControllersParameter param;

        switch (channelNumber) {
            case CH_NUMB_OUT1:
                param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_VISIBITY, parameters);
                break;
            case CH_NUMB_OUT2:
                param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_VISIBITY, parameters);
                break;
            case CH_NUMB_IN1:
                param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_VISIBITY, parameters);
                break;
            case CH_NUMB_IN2:
                param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_VISIBITY, parameters);
                break;
            default:
                param = null;
                break;
        }

        return param == null || param.getValue() == 1;
    }

    /**
     * All four operating modes as bytes. The result is a HashSet, so callers get no defined order.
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

    /**
     * This controller has no ports: each call returns a new empty list, just like the one handed
     * to PortHelper in the constructor.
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
     * No energy monitor blocks and no help text exist for this controller; each call returns a new
     * empty value.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels,
                                         Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    /**
     * Keys of output channels that act on their own and are impulse channels. Only usual mode has
     * independent outputs. Rollet, jalousie, curtain and unknown modes all get an empty set, since
     * their outputs are set together from one controller command.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode,
                                                                         Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params,
                                                                         Controller controller) {
        byte iMode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (iMode) {
            case MODE_USUAL:

                return getIdsOfIndependenceOutImpulseChannels_Usual(channels, controller);

            case MODE_ROLLET:
            case MODE_JALOUSIE:
            case MODE_CURTAIN:

                return new LinkedHashSet<>();

            default:

                return new LinkedHashSet<>();
        }
    }

    /**
     * Counterpart for trigger (non-impulse) outputs. In usual mode every output channel in the
     * collection lands in exactly one of the two sets, depending on its type.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode,
                                                                         Collection<Channel> channels,
                                                                         Controller controller) {
        byte iMode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (iMode) {
            case MODE_USUAL:

                return getIdsOfIndependenceOutTriggerChannels_Usual(channels, controller);

            case MODE_ROLLET:
            case MODE_JALOUSIE:
            case MODE_CURTAIN:

                return new LinkedHashSet<>();

            default:

                return new LinkedHashSet<>();
        }
    }

    /**
     * A virtual channel, as decided by the base class, is always independent. Otherwise usual mode
     * makes every channel independent, while rollet, jalousie, curtain and any unknown mode leave
     * only the inputs independent, because the outputs there carry the combined controller
     * command. Example: OUT2 in jalousie mode gives false, IN1 gives true.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        if (isVirtualChannel(channelNumber))
            return true;

        byte iMode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (iMode) {
            case MODE_USUAL:

                return true;

            case MODE_ROLLET:
            case MODE_JALOUSIE:
            case MODE_CURTAIN:
            default:

                return isInChannel(channelNumber);
        }
    }

    /**
     * Channel names are not derived from parameters here; nothing is changed and false reports
     * that.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels,
                                               Map<Integer, Integer> paramsValues) {
        return false;
    }

    /**
     * Group membership does not change channel types for this controller, so the call does
     * nothing.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int groupNumber,
                                                boolean isImpulse) {
    }

    /**
     * Statistics need no conversion: the same object is returned, not a copy.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(
            StatisticsParsedData data) {
        return data;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Channel groups are not checked for this controller, and false reports that nothing was
     * changed.
     */
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                        Collection<ChannelsGroup> groups) {
        return false;
    }

    /**
     * Copies the impulse or trigger type from the four type parameters onto the matching channels,
     * going through ChannelsHelper.isImpulseByType for each parameter value and
     * ChannelsHelper.setChannelImpulse for each channel.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {

        ControllersParameter param;

        ArrayList<ControllersParameter> parameters = controller.getParameters();

        param = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_OUT1_TYPE, parameters);
        // All four type parameters are read before any channel is touched, so if any one is
        // missing the method returns here and leaves every channel as it was, instead of updating
        // only some of them.
        if (param == null)
            return;

        boolean out1IsImpulse = ChannelsHelper
                .isImpulseByType(param.getValue());

        param = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_OUT2_TYPE, parameters);
        if (param == null)
            return;

        boolean out2IsImpulse = ChannelsHelper
                .isImpulseByType(param.getValue());

        param = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_IN1_TYPE, parameters);
        if (param == null)
            return;

        boolean in1IsImpulse = ChannelsHelper
                .isImpulseByType(param.getValue());

        param = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_IN2_TYPE, parameters);
        if (param == null)
            return;

        boolean in2IsImpulse = ChannelsHelper
                .isImpulseByType(param.getValue());

        // Channels missing from the controller are skipped one by one: a missing OUT1 still lets
        // OUT2, IN1 and IN2 be updated.
        Channel channel = ControllersHelper.getChannelByNumb(controller,
                CH_NUMB_OUT1);
        if (channel != null)
            ChannelsHelper.setChannelImpulse(channel, out1IsImpulse);

        channel = ControllersHelper
                .getChannelByNumb(controller, CH_NUMB_OUT2);
        if (channel != null)
            ChannelsHelper.setChannelImpulse(channel, out2IsImpulse);

        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_IN1);
        if (channel != null)
            ChannelsHelper.setChannelImpulse(channel, in1IsImpulse);

        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_IN2);
        if (channel != null)
            ChannelsHelper.setChannelImpulse(channel, in2IsImpulse);
    }

    /**
     * True only for rollet and jalousie mode; curtain, usual and unknown modes give false.
     */
    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        int iMode = ControllersParametersHelper.getModeBits(controllerMode);
        return (iMode == MODE_ROLLET || iMode == MODE_JALOUSIE);
    }

    /**
     * In usual mode every channel number counts as two-valued. In rollet, jalousie and curtain
     * mode only inputs do, because outputs there carry values such as 100 or 200. Unknown modes
     * give false.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        byte iMode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (iMode) {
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
     * No parameter of this controller is signed, none is grouped, and no channel changes its value
     * smoothly.
     */
    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int mode, int channelNumber) {
        return false;
    }

    /**
     * Parameters have no units, no mode and no string-valued channel values here; -1 below means
     * no parameter mode, matching the empty set from getAllParamModes.
     */
    @Override
    public String getParamMea(byte mode, int paramNumber) {
        return "";
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    /**
     * Builds a map from command key to title for the commands registered for this controller type
     * and mode string. OutStop and DiscreteInverse always get their enum names. The other commands
     * are filtered to the current mode's out commands plus InActive and InInactive, then take a
     * title from titles by position. Example: usual mode with titles [On, Off] maps OutOn to On
     * (index 0) and OutOff to Off (index 1); with only [On], OutOff and InInactive are dropped and
     * every kept command gets On.
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerTypeArr, String controllerModeArr,
                                                ArrayList<String> titles, int mode) {
        Map<String, String> titlesMap = new HashMap<>();

        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerTypeArr,
                controllerModeArr);
        byte iMode = ControllersParametersHelper.getModeBits(mode);

        for (ChannelCommand_v2 command : commands) {

            if (command.getType() == ChannelCommandType.OutStop) {
                titlesMap.put(command.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }
            if (command.getType() == ChannelCommandType.DiscreteInverse) {
                titlesMap.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
                continue;
            }

            // With fewer than two titles there is no title for the second state, so OutOff and
            // InInactive get no entry in the map at all.
            if (titles.size() < 2) {

                if (command.getType() == ChannelCommandType.OutOff
                        || command.getType() == ChannelCommandType.InInactive) {
                    continue;
                }
            }

            // Mode filter: each known mode keeps its own out commands plus the two input commands.
            // An unknown mode skips all four checks and keeps every command.
            if (iMode == MODE_USUAL && !isUsualModeOutCommand(command.getType())
                    && !isInCommand(command.getType())) {
                continue;
            }
            if (iMode == MODE_ROLLET && !isRolletModeOutCommand(command.getType())
                    && !isInCommand(command.getType())) {
                continue;
            }
            if (iMode == MODE_JALOUSIE && !isJalousieModeOutCommand(command.getType())
                    && !isInCommand(command.getType())) {
                continue;
            }
            if (iMode == MODE_CURTAIN && !isCurtainModeOutCommand(command.getType())
                    && !isInCommand(command.getType())) {
                continue;
            }

            int pos;

            // A single title serves every command; otherwise getCommandNumberInCommandsList picks
            // index 0, 1 or 2.
            if (titles.size() == 1) {
                pos = 0;
            } else {
                pos = getCommandNumberInCommandsList(command.getType());
            }

            String commandTitle;

            // A titles list shorter than the chosen index throws here, for example an empty list,
            // or two titles with OutComfort at index 2. The failure is logged and the command gets
            // an empty title, so the rest of the map is still built.
            try {
                commandTitle = titles.get(pos);
            } catch (Exception ex) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandTitles() ");

                commandTitle = "";
            }

            titlesMap.put(command.getKey(), commandTitle);
        }

        return titlesMap;
    }

    /**
     * The two input commands; they pass the mode filter in getCommandTitles in every mode.
     */
    private boolean isInCommand(ChannelCommandType command) {
        return command == ChannelCommandType.InActive
                || command == ChannelCommandType.InInactive;
    }

    /**
     * Per-mode out commands for the filter in getCommandTitles. The rollet, jalousie and curtain
     * sets hold the same commands that getCommandsKeysOfControllerByMode returns for those modes,
     * and the usual set holds the commands offered to output channels.
     */
    private boolean isUsualModeOutCommand(ChannelCommandType command) {
        return command == ChannelCommandType.OutOn
                || command == ChannelCommandType.OutOff
                || command == ChannelCommandType.OutStop;
    }

    private boolean isRolletModeOutCommand(ChannelCommandType command) {
        return command == ChannelCommandType.OutOpen
                || command == ChannelCommandType.OutClose
                || command == ChannelCommandType.OutStop;
    }

    private boolean isJalousieModeOutCommand(ChannelCommandType command) {
        return command == ChannelCommandType.OutLift
                || command == ChannelCommandType.OutLower
                || command == ChannelCommandType.OutTurnUp
                || command == ChannelCommandType.OutTurnDown
                || command == ChannelCommandType.OutComfort
                || command == ChannelCommandType.OutStop;
    }

    private boolean isCurtainModeOutCommand(ChannelCommandType command) {
        return command == ChannelCommandType.OutOpen
                || command == ChannelCommandType.OutClose
                || command == ChannelCommandType.OutPartOpen
                || command == ChannelCommandType.OutStop;
    }

    /**
     * Position of a command's title: OutComfort uses the third title, the commands listed in
     * isSecondCommandInThePairOfCommands the second, and every other command the first. Example:
     * OutTurnDown gives 1, OutLift gives 0, OutComfort gives 2.
     */
    private int getCommandNumberInCommandsList(ChannelCommandType commandType) {
        if (commandType == ChannelCommandType.OutComfort)
            return 2;

        return (isSecondCommandInThePairOfCommands(commandType)) ? 1 : 0;
    }

    /**
     * Commands whose title sits at index 1 of the titles list.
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
     * Command titles are requested for every controller of this type, whatever its state.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public boolean needSumChannelValue(int mode, String commandKey,
                                       int channelNumber) {
        return false;
    }

    /**
     * Integer.MIN_VALUE means no value; needSumChannelValue returns false for every input, so no
     * summed value is ever asked for.
     */
    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Every command key a channel of this controller can have, in a fixed order; the per-channel
     * methods below return subsets of it.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        commands.add(ChannelCommandType.OutOn.toString());
        commands.add(ChannelCommandType.OutOff.toString());
        commands.add(ChannelCommandType.OutStop.toString());
        commands.add(ChannelCommandType.InActive.toString());
        commands.add(ChannelCommandType.InInactive.toString());
        commands.add(ChannelCommandType.DiscreteInverse.toString());

        return commands;
    }

    /**
     * Commands for a channel, chosen by the channel mode passed in rather than the stored type.
     * Inputs, judged by channel type, get InActive and InInactive only. Outputs get OutOn, then
     * OutStop for MODE_CH_OUT_IMPULSE or OutOff for any other mode byte, then DiscreteInverse. A
     * null channel gives an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode,
                                                                       byte channelMode) {
        if (selectedChannel == null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(selectedChannel.getChannelType())) {
            commands.add(ChannelCommandType.InActive.toString());
            commands.add(ChannelCommandType.InInactive.toString());

            return commands;
        }

        commands.add(ChannelCommandType.OutOn.toString());

        if (channelMode == MODE_CH_OUT_IMPULSE) {
            commands.add(ChannelCommandType.OutStop.toString());
        } else {
            commands.add(ChannelCommandType.OutOff.toString());
        }

        commands.add(ChannelCommandType.DiscreteInverse.toString());

        return commands;
    }

    /**
     * Same sets as the method above, but impulse or trigger is read from the channel's own type,
     * so the result follows the stored channel rather than a mode passed in. controllerMode is not
     * read.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commands.add(ChannelCommandType.InActive.toString());
            commands.add(ChannelCommandType.InInactive.toString());

            return commands;
        }

        commands.add(ChannelCommandType.OutOn.toString());

        if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
            commands.add(ChannelCommandType.OutStop.toString());
        } else {
            commands.add(ChannelCommandType.OutOff.toString());
        }

        commands.add(ChannelCommandType.DiscreteInverse.toString());

        return commands;
    }

    /**
     * Parameters and parameter masks have no commands on this controller; each call returns a new
     * empty set.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(
            ControllersParameter param, int controllerMode, byte paramMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Union of all controller-level commands across rollet, jalousie and curtain mode. OutOpen and
     * OutClose serve both rollet and curtain, so they appear once.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        commands.add(ChannelCommandType.OutOpen.toString());
        commands.add(ChannelCommandType.OutClose.toString());

        commands.add(ChannelCommandType.OutLift.toString());
        commands.add(ChannelCommandType.OutLower.toString());
        commands.add(ChannelCommandType.OutTurnUp.toString());
        commands.add(ChannelCommandType.OutTurnDown.toString());
        commands.add(ChannelCommandType.OutComfort.toString());

        commands.add(ChannelCommandType.OutStop.toString());
        commands.add(ChannelCommandType.OutPartOpen.toString());

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        // The keys must match getModeKey; "gate1" is curtain mode. Usual mode has no key and gets
        // no commands. controllerModeKey must not be null.
        if (controllerModeKey.equals("rollet"))
            return getCommandsKeysOfControllerByMode(MODE_ROLLET);
        else if (controllerModeKey.equals("jalousie"))
            return getCommandsKeysOfControllerByMode(MODE_JALOUSIE);
        else if (controllerModeKey.equals("gate1"))
            return getCommandsKeysOfControllerByMode(MODE_CURTAIN);
        else
            return new LinkedHashSet<>();
    }

    /**
     * Controller-level commands of one mode, in a fixed order. Usual and unknown modes have no
     * controller commands and get an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode) {

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        byte iMode = ControllersParametersHelper.getModeBits(mode);

        switch (iMode) {
            case MODE_ROLLET:

                commands.add(ChannelCommandType.OutOpen.toString());
                commands.add(ChannelCommandType.OutClose.toString());
                commands.add(ChannelCommandType.OutStop.toString());

                break;

            case MODE_JALOUSIE:

                commands.add(ChannelCommandType.OutLift.toString());
                commands.add(ChannelCommandType.OutLower.toString());
                commands.add(ChannelCommandType.OutTurnUp.toString());
                commands.add(ChannelCommandType.OutTurnDown.toString());
                commands.add(ChannelCommandType.OutComfort.toString());
                commands.add(ChannelCommandType.OutStop.toString());

                break;

            case MODE_CURTAIN:

                commands.add(ChannelCommandType.OutOpen.toString());
                commands.add(ChannelCommandType.OutClose.toString());
                commands.add(ChannelCommandType.OutStop.toString());
                commands.add(ChannelCommandType.OutPartOpen.toString());

                break;

            case MODE_USUAL:
            default:

                break;
        }

        return commands;
    }

    /**
     * Returns the enum display name for a command key only if that command belongs to the mode's
     * set from getCommandsKeysOfControllerByMode; anything else, including every key in usual
     * mode, gives an empty string. Example: OutPartOpen in curtain mode gives its name, the same
     * key in rollet mode gives "". commandKey must not be null outside usual mode.
     */
    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {

        String commandTitle;

        byte iMode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (iMode) {
            case MODE_ROLLET:

                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    commandTitle = ChannelCommandType.OutOpen.getName();
                } else if (commandKey
                        .equals(ChannelCommandType.OutClose.toString())) {
                    commandTitle = ChannelCommandType.OutClose.getName();
                } else if (commandKey.equals(ChannelCommandType.OutStop
                        .toString())) {
                    commandTitle = ChannelCommandType.OutStop.getName();
                } else
                    commandTitle = "";

                break;

            case MODE_JALOUSIE:

                if (commandKey.equals(ChannelCommandType.OutLift.toString())) {
                    commandTitle = ChannelCommandType.OutLift.getName();
                } else if (commandKey.equals(ChannelCommandType.OutLower
                        .toString())) {
                    commandTitle = ChannelCommandType.OutLower.getName();
                } else if (commandKey.equals(ChannelCommandType.OutTurnUp
                        .toString())) {
                    commandTitle = ChannelCommandType.OutTurnUp.getName();
                } else if (commandKey.equals(ChannelCommandType.OutTurnDown
                        .toString())) {
                    commandTitle = ChannelCommandType.OutTurnDown.getName();
                } else if (commandKey.equals(ChannelCommandType.OutComfort
                        .toString())) {
                    commandTitle = ChannelCommandType.OutComfort.getName();
                } else if (commandKey.equals(ChannelCommandType.OutStop
                        .toString())) {
                    commandTitle = ChannelCommandType.OutStop.getName();
                } else
                    commandTitle = "";

                break;

            case MODE_CURTAIN:

                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    commandTitle = ChannelCommandType.OutOpen.getName();
                } else if (commandKey
                        .equals(ChannelCommandType.OutClose.toString())) {
                    commandTitle = ChannelCommandType.OutClose.getName();
                } else if (commandKey.equals(ChannelCommandType.OutStop
                        .toString())) {
                    commandTitle = ChannelCommandType.OutStop.getName();
                } else if (commandKey.equals(ChannelCommandType.OutPartOpen
                        .toString())) {
                    commandTitle = ChannelCommandType.OutPartOpen.getName();
                } else
                    commandTitle = "";

                break;

            case MODE_USUAL:
            default:

                commandTitle = "";

                break;
        }

        return commandTitle;
    }

    /**
     * Command keys for a single channel chosen by controller mode. Only usual mode offers any:
     * OutOn, then OutStop or OutOff by the channel's impulse flag, then DiscreteInverse. In other
     * modes the outputs follow controller commands and inputs get nothing here. channel must not
     * be null in usual mode, and params is not read.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(
            int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        int iMode = ControllersParametersHelper.getModeBits(controllerMode);

        if (iMode == MODE_USUAL) {
            commands.add(ChannelCommandType.OutOn.toString());

            if (channel.getIsImpulse()) {
                commands.add(ChannelCommandType.OutStop.toString());
            } else {
                commands.add(ChannelCommandType.OutOff.toString());
            }

            commands.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(
            int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(
            int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * Always OUT1 and OUT2, in that order; the channels collection is not read.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> numbers = new LinkedHashSet<>();

        numbers.add(CH_NUMB_OUT1);
        numbers.add(CH_NUMB_OUT2);

        return numbers;
    }

    /**
     * Users cannot type a value for any controller, channel or parameter command of this device.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(
            String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(
            String commandKey) {
        return false;
    }

    /**
     * No parameter or parameter mask is controlled directly in any mode.
     */
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }

    /**
     * The mode byte comes from ControllersParametersHelper.getModeByte; getModeTitleForStatistics
     * reduces it again with getModeBits.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * Text key for each multi-output mode; usual and unknown modes give an empty string. The same
     * three strings are matched in getCommandsKeysOfControllerByModeKey and getModeTitleByModeKey,
     * so renaming one means changing all three.
     */
    @Override
    public String getModeKey(int controllerMode) {

        String modeKey;

        int iMode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (iMode) {
            case MODE_ROLLET:
                modeKey = "rollet";
                break;
            case MODE_JALOUSIE:
                modeKey = "jalousie";
                break;
            case MODE_CURTAIN:
                modeKey = "gate1";
                break;
            default:
                modeKey = "";
                break;
        }

        return modeKey;
    }

    /**
     * Title of the mode from the string-array resource, indexed by getModeNumberFromModeByte. Any
     * index outside the array, including -1 for an unknown mode, yields an empty title. Example:
     * rollet mode gives index 1, the second entry of the array.
     */
    @Override
    public String getModeTitleForStatistics(int controllerMode) {

        ArrayList<String> modes = new ArrayList<>(
                Arrays.asList(AppCore.getContext().getResources()
                        .getStringArray(R.array.controllers_relay_mode)));

        String title = "";

        int numb = getModeNumberFromModeByte(getModeCode(controllerMode));

        if (numb >= 0 && numb < modes.size())
            title = modes.get(numb);

        return title;
    }

    /**
     * Maps the mode bits to the array index: 0 for usual up to 3 for curtain, and -1 for any other
     * mode.
     */
    private int getModeNumberFromModeByte(byte modeCode) {

        int number = -1;

        byte iMode = ControllersParametersHelper.getModeBits(modeCode);

        switch (iMode) {
            case MODE_USUAL:

                number = 0;

                break;
            case MODE_ROLLET:

                number = 1;

                break;
            case MODE_JALOUSIE:

                number = 2;

                break;
            case MODE_CURTAIN:

                number = 3;

                break;
        }
        return number;
    }

    /**
     * Display title for a key from getModeKey, read from a string resource. The empty key of usual
     * mode and any unknown key return "". modeKey must not be null.
     */
    @Override
    public String getModeTitleByModeKey(String modeKey) {

        String res;

        if (modeKey.equals("rollet")) {
            res = AppCore.getContext().getResources().getString(R.string.control_group_rollet);
        } else if (modeKey.equals("jalousie")) {
            res = AppCore.getContext().getResources().getString(R.string.control_group_jalousie);
        } else if (modeKey.equals("gate1")) {
            res = AppCore.getContext().getResources().getString(R.string.control_group_curtain);
        } else {
            res = "";
        }

        return res;
    }

    /**
     * Channels a scenario condition may refer to: all four in usual mode, only the inputs in
     * rollet, jalousie and curtain mode, none for unknown modes. params is not read.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode,
                                                                                         Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        int iMode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (iMode) {
            case MODE_USUAL:

                numbers.add(CH_NUMB_OUT1);
                numbers.add(CH_NUMB_OUT2);
                numbers.add(CH_NUMB_IN1);
                numbers.add(CH_NUMB_IN2);

                break;

            case MODE_ROLLET:
            case MODE_JALOUSIE:
            case MODE_CURTAIN:

                numbers.add(CH_NUMB_IN1);
                numbers.add(CH_NUMB_IN2);

                break;

            default:
                break;
        }

        return numbers;
    }

    /**
     * Output channels that can be set one by one: OUT1 and OUT2 in usual mode only. channels and
     * params are not read.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode,
                                                              Collection<Channel> channels,
                                                              Collection<ControllersParameter> params) {

        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        int iMode = ControllersParametersHelper.getModeBits(controllerMode);

        if (iMode == MODE_USUAL) {
            numbers.add(CH_NUMB_OUT1);
            numbers.add(CH_NUMB_OUT2);
        }

        return numbers;
    }

    /**
     * No parameter is driven as an output in any mode.
     */
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey,
                                                               int commandValue) {
        // The result maps channel number to value, for OUT1 and OUT2 only. Usual mode, unknown
        // modes and commands that do not belong to the mode all return an empty map.
        // commandValue is not read.
        Map<Integer, Integer> channelsValues = new HashMap<>();

        // commandKey must not be null in rollet, jalousie or curtain mode, where equals is called
        // on it.
        int iMode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (iMode) {
            case MODE_ROLLET:

                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 1);
                    channelsValues.put(CH_NUMB_OUT2, 0);
                } else if (commandKey
                        .equals(ChannelCommandType.OutClose.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 0);
                    channelsValues.put(CH_NUMB_OUT2, 1);
                } else if (commandKey.equals(ChannelCommandType.OutStop
                        .toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 0);
                    channelsValues.put(CH_NUMB_OUT2, 0);
                }

                break;

            // Example: OutComfort gives {0=200, 1=0} and OutTurnDown gives {0=0, 1=1}; OutWait and
            // unknown keys leave the map empty.
            case MODE_JALOUSIE:

                if (commandKey.equals(ChannelCommandType.OutLift.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, VALUE_LIFT);
                    channelsValues.put(CH_NUMB_OUT2, 0);
                } else if (commandKey.equals(ChannelCommandType.OutLower
                        .toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 0);
                    channelsValues.put(CH_NUMB_OUT2, VALUE_LOWER);
                } else if (commandKey.equals(ChannelCommandType.OutTurnUp
                        .toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 1);
                    channelsValues.put(CH_NUMB_OUT2, 0);
                } else if (commandKey.equals(ChannelCommandType.OutTurnDown
                        .toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 0);
                    channelsValues.put(CH_NUMB_OUT2, 1);
                } else if (commandKey.equals(ChannelCommandType.OutComfort
                        .toString())) {
                    channelsValues.put(CH_NUMB_OUT1, VALUE_COMFORT);
                    channelsValues.put(CH_NUMB_OUT2, 0);
                } else if (commandKey.equals(ChannelCommandType.OutStop
                        .toString())) {
                    channelsValues.put(CH_NUMB_OUT1, 0);
                    channelsValues.put(CH_NUMB_OUT2, 0);
                }

                break;

            // Curtain open, close and partial open put a value on one output only and leave the
            // other key out of the map. Example: OutClose gives {1=100}, while
            // getChannelValueByCommandKeyAndControllerValue reports 0 for OUT1 on the same
            // command.
            case MODE_CURTAIN:

                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    channelsValues.put(CH_NUMB_OUT1, VALUE_CURTAIN_OPEN);
                } else if (commandKey
                        .equals(ChannelCommandType.OutClose.toString())) {
                    channelsValues.put(CH_NUMB_OUT2, VALUE_CURTAIN_CLOSE);
                } else if (commandKey.equals(ChannelCommandType.OutStop
                        .toString())) {
                    channelsValues.put(CH_NUMB_OUT1, VALUE_CURTAIN_STOP);
                    channelsValues.put(CH_NUMB_OUT2, VALUE_CURTAIN_STOP);
                } else if (commandKey.equals(ChannelCommandType.OutPartOpen
                        .toString())) {
                    channelsValues.put(CH_NUMB_OUT1, VALUE_CURTAIN_PART_OPEN);
                }

                break;

            case MODE_USUAL:
            default:

                break;
        }

        return channelsValues;
    }

    /**
     * No parameter value follows from a controller command here, so
     * ControllersParametersHelper.VALUE_UNDEFINED is returned for every input.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey,
                                         int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode,
                                                             int channelNumber, String commandKey, int channelValue) {
        // OutSetValue passes channelValue through before the mode is checked, so it works in
        // every mode, including unknown ones.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return channelValue;

        // Integer.MIN_VALUE stays when the command sets nothing on this channel, for example a
        // rollet command asked for an input channel or a jalousie key used in rollet mode.
        int value = Integer.MIN_VALUE;

        int iMode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (iMode) {
            case MODE_USUAL:

                if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
                    value = 1;
                } else if (commandKey.equals(ChannelCommandType.OutOff
                        .toString())) {
                    value = 0;
                } else if (commandKey.equals(ChannelCommandType.OutStop
                        .toString())) {
                    value = 0;
                }

                break;

            case MODE_ROLLET:

                // Rollet values are plain on and off: the output for the direction of travel gets
                // 1 and the other 0, and OutWait is handled like OutStop. Example: OutClose gives
                // 1 on OUT2, 0 on OUT1 and Integer.MIN_VALUE on IN1.
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {

                    if (channelNumber == Relay22Helper.CH_NUMB_OUT1) {
                        value = 1;
                    } else if (channelNumber == Relay22Helper.CH_NUMB_OUT2) {
                        value = 0;
                    }

                } else if (commandKey
                        .equals(ChannelCommandType.OutClose.toString())) {

                    if (channelNumber == Relay22Helper.CH_NUMB_OUT1) {
                        value = 0;
                    } else if (channelNumber == Relay22Helper.CH_NUMB_OUT2) {
                        value = 1;
                    }

                } else if (commandKey.equals(ChannelCommandType.OutStop
                        .toString())
                        || commandKey.equals(ChannelCommandType.OutWait
                        .toString())) {

                    if (channelNumber == Relay22Helper.CH_NUMB_OUT1 || channelNumber == Relay22Helper.CH_NUMB_OUT2) {
                        value = 0;
                    }
                }

                break;

            // Example: OutComfort gives 200 on OUT1 and 0 on OUT2; OutTurnDown gives 0 on OUT1 and
            // 1 on OUT2.
            case MODE_JALOUSIE:

                if (commandKey.equals(ChannelCommandType.OutLift.toString())) {

                    if (channelNumber == Relay22Helper.CH_NUMB_OUT1) {
                        value = Relay22Helper.VALUE_LIFT;
                    } else if (channelNumber == Relay22Helper.CH_NUMB_OUT2) {
                        value = 0;
                    }

                } else if (commandKey.equals(ChannelCommandType.OutLower
                        .toString())) {

                    if (channelNumber == Relay22Helper.CH_NUMB_OUT1) {
                        value = 0;
                    } else if (channelNumber == Relay22Helper.CH_NUMB_OUT2) {
                        value = Relay22Helper.VALUE_LOWER;
                    }

                } else if (commandKey.equals(ChannelCommandType.OutTurnUp
                        .toString())) {

                    if (channelNumber == Relay22Helper.CH_NUMB_OUT1) {
                        value = Relay22Helper.VALUE_TURN_UP;
                    } else if (channelNumber == Relay22Helper.CH_NUMB_OUT2) {
                        value = 0;
                    }

                } else if (commandKey.equals(ChannelCommandType.OutTurnDown
                        .toString())) {

                    if (channelNumber == Relay22Helper.CH_NUMB_OUT1) {
                        value = 0;
                    } else if (channelNumber == Relay22Helper.CH_NUMB_OUT2) {
                        value = Relay22Helper.VALUE_TURN_DOWN;
                    }

                } else if (commandKey.equals(ChannelCommandType.OutComfort
                        .toString())) {

                    if (channelNumber == Relay22Helper.CH_NUMB_OUT1) {
                        value = Relay22Helper.VALUE_COMFORT;
                    } else if (channelNumber == Relay22Helper.CH_NUMB_OUT2) {
                        value = 0;
                    }

                } else if (commandKey.equals(ChannelCommandType.OutStop
                        .toString())
                        || commandKey.equals(ChannelCommandType.OutWait
                        .toString())) {
                    if (channelNumber == Relay22Helper.CH_NUMB_OUT1 || channelNumber == Relay22Helper.CH_NUMB_OUT2) {
                        value = 0;
                    }
                }

                break;

            // Curtain stop and wait give 50 on both outputs, not 0, the same value
            // getChannelsValuesOfController puts in its map for OutStop.
            case MODE_CURTAIN:

                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {

                    if (channelNumber == Relay22Helper.CH_NUMB_OUT1) {
                        value = Relay22Helper.VALUE_CURTAIN_OPEN;
                    } else if (channelNumber == Relay22Helper.CH_NUMB_OUT2) {
                        value = 0;
                    }

                } else if (commandKey
                        .equals(ChannelCommandType.OutClose.toString())) {

                    if (channelNumber == Relay22Helper.CH_NUMB_OUT1) {
                        value = 0;
                    } else if (channelNumber == Relay22Helper.CH_NUMB_OUT2) {
                        value = Relay22Helper.VALUE_CURTAIN_CLOSE;
                    }

                } else if (commandKey
                        .equals(ChannelCommandType.OutStop.toString())
                        || commandKey
                        .equals(ChannelCommandType.OutWait.toString())) {

                    if (channelNumber == Relay22Helper.CH_NUMB_OUT1 || channelNumber == Relay22Helper.CH_NUMB_OUT2) {
                        value = Relay22Helper.VALUE_CURTAIN_STOP;
                    }

                } else if (commandKey
                        .equals(ChannelCommandType.OutPartOpen.toString())) {

                    if (channelNumber == Relay22Helper.CH_NUMB_OUT1) {
                        value = Relay22Helper.VALUE_CURTAIN_PART_OPEN;
                    } else if (channelNumber == Relay22Helper.CH_NUMB_OUT2) {
                        value = 0;
                    }
                }

                break;

            // Unknown modes return at once with Integer.MIN_VALUE, the same value the other
            // branches keep when nothing matches.
            default:
                return Integer.MIN_VALUE;
        }

        return value;
    }

    /**
     * Parameters and parameter masks take no value from commands on this controller, and masks
     * have no title or AND rule.
     */
    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber,
                                         String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber,
                                             String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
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
     * Usual-mode variant of the method above: OutSetValue passes channelValue through in any mode,
     * OutOn gives 1, OutOff and OutStop give 0, and every other case, including all rollet,
     * jalousie and curtain commands, gives Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode,
                                                          int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return channelValue;

        int value = Integer.MIN_VALUE;

        int iMode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (iMode) {
            case MODE_USUAL:

                if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
                    value = 1;
                } else if (commandKey.equals(ChannelCommandType.OutOff
                        .toString())) {
                    value = 0;
                } else if (commandKey.equals(ChannelCommandType.OutStop
                        .toString())) {
                    value = 0;
                }

                break;

            case MODE_ROLLET:

                break;

            case MODE_JALOUSIE:

                break;

            default:

                break;
        }

        return value;
    }

    /**
     * No single controller command value is derived from channel values on this controller.
     */
    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode,
                                                                      String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Recovers the controller command from the output values by delegating to the mode helper
     * built for OUT1 and OUT2. Usual and unknown modes have no controller command and give "".
     */
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode,
                                                            Map<Integer, Integer> channelsValues) {

        String commandStr;

        int iMode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (iMode) {
            case MODE_ROLLET:
                commandStr = mRolletHelper.getCommandKeyOfControllerByChannelsValues(channelsValues);
                break;
            case MODE_JALOUSIE:
                commandStr = mJalousieHelper.getCommandKeyOfControllerByChannelsValues(channelsValues);
                break;
            case MODE_CURTAIN:
                commandStr = mCurtainHelper.getCommandKeyOfControllerByChannelsValues(channelsValues);
                break;
            default:
                commandStr = "";
                break;
        }

        return commandStr;
    }

    /**
     * Converts the int mode to a mode byte and delegates to the private overload, which the
     * statistics methods also call directly with their byte mode.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber,
                                              int channelValue, Collection<Channel> channels) {
        return getCommandKeyByChannelValue(
                ControllersParametersHelper.getModeByte(controllerMode), channelNumber,
                channelValue, channels);
    }

    /**
     * Reverse of the value tables above for one channel. Inputs: 0 gives InInactive, a positive
     * value InActive, a negative value "". Outputs depend on the mode. Any channel that is neither
     * input nor output, such as channel 4, gives "".
     */
    private String getCommandKeyByChannelValue(byte mode, int channelNumber,
                                               int value, Collection<Channel> channels) {

        String commandKey = "";

        byte iMode = ControllersParametersHelper.getModeBits(mode);

        if (Relay22Helper.isInChannel(channelNumber)) {

            if (value == 0) {
                commandKey = ChannelCommandType.InInactive.toString();
            } else if (value > 0) {
                commandKey = ChannelCommandType.InActive.toString();
            }

        } else if (Relay22Helper.isOutChannel(channelNumber)) {

            switch (iMode) {
                case Relay22Helper.MODE_USUAL:

                    // In usual mode the channel's impulse flag decides what 0 means, so a channel
                    // missing from channels returns OutOff straight away. Example: 0 on an impulse
                    // OUT1 gives OutStop, 0 on a trigger OUT1 gives OutOff, 5 on either gives
                    // OutOn, and a negative value gives "".
                    Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
                    if (channel == null)
                        return ChannelCommandType.OutOff.toString();

                    if (value == 0) {
                        commandKey = (channel
                                .getIsImpulse()) ? ChannelCommandType.OutStop
                                .toString() : ChannelCommandType.OutOff
                                .toString();
                    } else if (value > 0) {
                        commandKey = ChannelCommandType.OutOn.toString();
                    }

                    break;

                case Relay22Helper.MODE_ROLLET:

                    // Rollet reads one output as the direction it implies: 1 on OUT1 is OutOpen
                    // and 0 on OUT1 is OutClose, with OUT2 the mirror image. Example: 0 on OUT2
                    // gives OutOpen and 1 on OUT2 gives OutClose.
                    if (value == 0) {
                        if (channelNumber == Relay22Helper.CH_NUMB_OUT1) {
                            commandKey = ChannelCommandType.OutClose.toString();
                        } else if (channelNumber == Relay22Helper.CH_NUMB_OUT2) {
                            commandKey = ChannelCommandType.OutOpen.toString();
                        }
                    } else if (value > 0) {
                        if (channelNumber == Relay22Helper.CH_NUMB_OUT1) {
                            commandKey = ChannelCommandType.OutOpen.toString();
                        } else if (channelNumber == Relay22Helper.CH_NUMB_OUT2) {
                            commandKey = ChannelCommandType.OutClose.toString();
                        }
                    }

                    break;

                case Relay22Helper.MODE_JALOUSIE:

                    // Jalousie needs the exact value on the matching output: 100 on OUT1 is lift,
                    // 100 on OUT2 lower, 1 on OUT1 turn up, 1 on OUT2 turn down, 200 on OUT1
                    // comfort. Every other pair, including 0 on either output, gives "".
                    if (value == Relay22Helper.VALUE_LIFT && channelNumber == Relay22Helper.CH_NUMB_OUT1) {
                        commandKey = ChannelCommandType.OutLift.toString();
                    } else if ((value == Relay22Helper.VALUE_LOWER) && channelNumber == CH_NUMB_OUT2) {
                        commandKey = ChannelCommandType.OutLower.toString();
                    } else if ((value == Relay22Helper.VALUE_TURN_UP) && channelNumber == CH_NUMB_OUT1) {
                        commandKey = ChannelCommandType.OutTurnUp.toString();
                    } else if ((value == Relay22Helper.VALUE_TURN_DOWN) && channelNumber == CH_NUMB_OUT2) {
                        commandKey = ChannelCommandType.OutTurnDown.toString();
                    } else if ((value == Relay22Helper.VALUE_COMFORT) && channelNumber == CH_NUMB_OUT1) {
                        commandKey = ChannelCommandType.OutComfort.toString();
                    }

                    break;

                case Relay22Helper.MODE_CURTAIN:

                    // Curtain: 100 on OUT1 is open, 100 on OUT2 close, 200 on OUT1 partial open.
                    // The stop value 50 and 0 give "".
                    if (value == Relay22Helper.VALUE_CURTAIN_OPEN && channelNumber == CH_NUMB_OUT1) {
                        commandKey = ChannelCommandType.OutOpen.toString();
                    } else if ((value == Relay22Helper.VALUE_CURTAIN_CLOSE) && channelNumber == CH_NUMB_OUT2) {
                        commandKey = ChannelCommandType.OutClose.toString();
                    } else if ((value == Relay22Helper.VALUE_CURTAIN_PART_OPEN)
                            && channelNumber == CH_NUMB_OUT1) {
                        commandKey = ChannelCommandType.OutPartOpen
                                .toString();
                    }

                    break;

                default:

                    break;
            }

        }

        return commandKey;
    }

    /**
     * Names the output whose value identifies a controller command;
     * getChannelValueWithSignificantValueByControllerMode gives that value. Example: jalousie
     * OutTurnDown gives OUT2, that is 1. Usual mode, unknown modes, stop and unlisted keys give
     * -1. The channel constants are compile-time ints that fit in a byte, so they can be assigned
     * to value without a cast.
     */
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(
            String commandKey, int controllerMode) {
        byte iMode = ControllersParametersHelper.getModeBits(controllerMode);

        byte value = -1;

        switch (iMode) {
            case MODE_USUAL:

                break;
            case MODE_ROLLET:

                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    value = CH_NUMB_OUT1;
                } else if (commandKey.equals(ChannelCommandType.OutClose
                        .toString())) {
                    value = CH_NUMB_OUT2;
                }
                break;
            case MODE_JALOUSIE:

                if (commandKey.equals(ChannelCommandType.OutLift.toString())) {
                    value = CH_NUMB_OUT1;
                } else if (commandKey
                        .equals(ChannelCommandType.OutLower.toString())) {
                    value = CH_NUMB_OUT2;
                } else if (commandKey.equals(ChannelCommandType.OutTurnUp
                        .toString())) {
                    value = CH_NUMB_OUT1;
                } else if (commandKey.equals(ChannelCommandType.OutTurnDown
                        .toString())) {
                    value = CH_NUMB_OUT2;
                } else if (commandKey.equals(ChannelCommandType.OutComfort
                        .toString())) {
                    value = CH_NUMB_OUT1;
                }

                break;
            case MODE_CURTAIN:

                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    value = CH_NUMB_OUT1;
                } else if (commandKey
                        .equals(ChannelCommandType.OutClose.toString())) {
                    value = CH_NUMB_OUT2;
                } else if (commandKey
                        .equals(ChannelCommandType.OutPartOpen.toString())) {
                    value = CH_NUMB_OUT1;
                }

                break;
            default:

                break;
        }

        return value;
    }

    /**
     * Value the significant output carries for a command: rollet open and close both give 1,
     * jalousie and curtain give the VALUE_ constants. Curtain OutStop gives 50, the value it puts
     * on both outputs, while the channel method above gives -1 for it. Anything else gives
     * Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueWithSignificantValueByControllerMode(
            String commandKey, int controllerMode) {
        int iMode = ControllersParametersHelper.getModeBits(controllerMode);

        int value = Integer.MIN_VALUE;

        switch (iMode) {
            case MODE_USUAL:

                break;

            case MODE_ROLLET:

                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    value = 1;
                } else if (commandKey.equals(ChannelCommandType.OutClose
                        .toString())) {
                    value = 1;
                }

                break;

            case MODE_JALOUSIE:

                if (commandKey.equals(ChannelCommandType.OutLift.toString())) {
                    value = VALUE_LIFT;
                } else if (commandKey.equals(ChannelCommandType.OutLower
                        .toString())) {
                    value = VALUE_LOWER;
                } else if (commandKey.equals(ChannelCommandType.OutTurnUp
                        .toString())) {
                    value = VALUE_TURN_UP;
                } else if (commandKey.equals(ChannelCommandType.OutTurnDown
                        .toString())) {
                    value = VALUE_TURN_DOWN;
                } else if (commandKey.equals(ChannelCommandType.OutComfort
                        .toString())) {
                    value = VALUE_COMFORT;
                }

                break;

            case MODE_CURTAIN:

                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    value = VALUE_CURTAIN_OPEN;
                } else if (commandKey
                        .equals(ChannelCommandType.OutClose.toString())) {
                    value = VALUE_CURTAIN_CLOSE;
                } else if (commandKey.equals(ChannelCommandType.OutPartOpen
                        .toString())) {
                    value = VALUE_CURTAIN_PART_OPEN;
                } else if (commandKey.equals(ChannelCommandType.OutStop.toString()))
                    value = VALUE_CURTAIN_STOP;

                break;

            default:
                break;
        }

        return value;
    }

    /**
     * Maps a controller state key to the command that produces it; Waiting maps to OutWait, not
     * OutStop. States without a command here, such as Stopping and PartOpening, and unknown keys
     * give "". stateKey must not be null.
     */
    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        if (stateKey.equals(ControllerState.Waiting.getKey())) {
            return ChannelCommandType.OutWait.toString();
        } else if (stateKey.equals(ControllerState.Opening.getKey())) {
            return ChannelCommandType.OutOpen.toString();
        } else if (stateKey.equals(ControllerState.Closing.getKey())) {
            return ChannelCommandType.OutClose.toString();
        } else if (stateKey.equals(ControllerState.Waiting.getKey())) {
            return ChannelCommandType.OutWait.toString();
        } else if (stateKey.equals(ControllerState.Lifting.getKey())) {
            return ChannelCommandType.OutLift.toString();
        } else if (stateKey.equals(ControllerState.Lowering.getKey())) {
            return ChannelCommandType.OutLower.toString();
        } else if (stateKey.equals(ControllerState.TurningUp.getKey())) {
            return ChannelCommandType.OutTurnUp.toString();
        } else if (stateKey.equals(ControllerState.TurningDown.getKey())) {
            return ChannelCommandType.OutTurnDown.toString();
        } else if (stateKey.equals(ControllerState.Comfort.getKey())) {
            return ChannelCommandType.OutComfort.toString();
        } else
            return "";
    }

    /**
     * Union of the rollet and jalousie states in insertion order, with Waiting kept once. Curtain
     * mode lists the same three states as rollet mode, so those are in the union too.
     */
    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {

        LinkedHashSet<String> states = new LinkedHashSet<>();

        states.addAll(getStatesOfRolletMode());
        states.addAll(getStatesOfJalousieMode());

        return states;
    }

    /**
     * States of the controller as a whole; usual mode and unknown modes have none and get an empty
     * set.
     */
    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        int iMode = ControllersParametersHelper.getModeBits(controllerMode);
        switch (iMode) {
            case MODE_USUAL:
                break;
            case MODE_ROLLET:

                return getStatesOfRolletMode();
            case MODE_JALOUSIE:

                return getStatesOfJalousieMode();

            case MODE_CURTAIN:

                return getStatesOfCurtainMode();

            default:
                break;
        }

        return new LinkedHashSet<>();
    }

    /**
     * Each call builds a new set, so changing the result does not affect later calls.
     */
    private LinkedHashSet<String> getStatesOfRolletMode() {
        LinkedHashSet<String> states = new LinkedHashSet<>();

        states.add(ControllerState.Waiting.getKey());
        states.add(ControllerState.Opening.getKey());
        states.add(ControllerState.Closing.getKey());

        return states;
    }

    private LinkedHashSet<String> getStatesOfJalousieMode() {

        LinkedHashSet<String> states = new LinkedHashSet<>();

        states.add(ControllerState.Waiting.getKey());
        states.add(ControllerState.Lifting.getKey());
        states.add(ControllerState.Lowering.getKey());
        states.add(ControllerState.TurningUp.getKey());
        states.add(ControllerState.TurningDown.getKey());
        states.add(ControllerState.Comfort.getKey());

        return states;
    }

    /**
     * Same three states, in the same order, as rollet mode.
     */
    private LinkedHashSet<String> getStatesOfCurtainMode() {

        LinkedHashSet<String> states = new LinkedHashSet<>();

        states.add(ControllerState.Waiting.getKey());
        states.add(ControllerState.Opening.getKey());
        states.add(ControllerState.Closing.getKey());

        return states;
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode,
                                                                                      int channelNumber, byte channelMode, Collection<Channel> channels,
                                                                                      Collection<ControllersParameter> params) {
        // The channel mode does not affect the states; channelMode is ignored.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber,
                channels, params);
    }

    /**
     * States a single channel can be in. In usual mode outputs have OutOn and OutOff and inputs
     * InActive and InInactive; in the other known modes only inputs have states, since the
     * outputs' state is the controller's. Unknown modes give an empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode,
                                                                        int channelNumber, Collection<Channel> channels,
                                                                        Collection<ControllersParameter> params) {
        int iMode = ControllersParametersHelper.getModeBits(controllerMode);
        switch (iMode) {
            case MODE_USUAL:

                return getStatesKeysOfChannelUsualMode(channelNumber);
            case MODE_ROLLET:

                return getStatesKeysOfChannelRolletMode(channelNumber);
            case MODE_JALOUSIE:

                return getStatesKeysOfChannelJalousieMode(channelNumber);

            case MODE_CURTAIN:

                return getStatesKeysOfChannelCurtainMode(channelNumber);

            default:
                break;
        }

        return new LinkedHashSet<>();
    }

    /**
     * Any number other than the four real channels, including channel 4, gets an empty set.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelUsualMode(int channelNumber) {
        LinkedHashSet<String> states = new LinkedHashSet<>();

        if (channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2) {
            states.add(ChannelState.OutOn.getKey());
            states.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN1 || channelNumber == CH_NUMB_IN2) {
            states.add(ChannelState.InActive.getKey());
            states.add(ChannelState.InInactive.getKey());
        }

        return states;
    }

    /**
     * The rollet, jalousie and curtain variants give the same input states and nothing for
     * outputs.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelRolletMode(int channelNumber) {
        LinkedHashSet<String> states = new LinkedHashSet<>();

        if (channelNumber == CH_NUMB_IN1 || channelNumber == CH_NUMB_IN2) {
            states.add(ChannelState.InActive.getKey());
            states.add(ChannelState.InInactive.getKey());
        }

        return states;
    }

    private LinkedHashSet<String> getStatesKeysOfChannelJalousieMode(int channelNumber) {

        LinkedHashSet<String> states = new LinkedHashSet<>();

        if (channelNumber == CH_NUMB_IN1 || channelNumber == CH_NUMB_IN2) {
            states.add(ChannelState.InActive.getKey());
            states.add(ChannelState.InInactive.getKey());
        }

        return states;
    }

    private LinkedHashSet<String> getStatesKeysOfChannelCurtainMode(int channelNumber) {

        LinkedHashSet<String> states = new LinkedHashSet<>();

        if (channelNumber == CH_NUMB_IN1 || channelNumber == CH_NUMB_IN2) {
            states.add(ChannelState.InActive.getKey());
            states.add(ChannelState.InInactive.getKey());
        }

        return states;
    }

    /**
     * Reverse of getCommandKeyByControllerStateKey: OutWait gives Waiting, and OutStop,
     * OutPartOpen and unknown keys give "". controllerCommandKey must not be null.
     */
    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        if (controllerCommandKey.equals(ChannelCommandType.OutWait.toString())) {
            return ControllerState.Waiting.getKey();
        } else if (controllerCommandKey.equals(ChannelCommandType.OutOpen.toString())) {
            return ControllerState.Opening.getKey();
        } else if (controllerCommandKey.equals(ChannelCommandType.OutClose.toString())) {
            return ControllerState.Closing.getKey();
        } else if (controllerCommandKey.equals(ChannelCommandType.OutWait.toString())) {
            return ControllerState.Waiting.getKey();
        } else if (controllerCommandKey.equals(ChannelCommandType.OutLift.toString())) {
            return ControllerState.Lifting.getKey();
        } else if (controllerCommandKey.equals(ChannelCommandType.OutLower.toString())) {
            return ControllerState.Lowering.getKey();
        } else if (controllerCommandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
            return ControllerState.TurningUp.getKey();
        } else if (controllerCommandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
            return ControllerState.TurningDown.getKey();
        } else if (controllerCommandKey.equals(ChannelCommandType.OutComfort.toString())) {
            return ControllerState.Comfort.getKey();
        } else
            return "";
    }

    /**
     * Mode bytes a channel can take, whatever the controller mode: two for outputs (static,
     * impulse), three for inputs (unlinked, linked to OUT1, linked to OUT2), none for other
     * channel numbers.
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
     * The literal bytes equal MODE_CH_OUT_STATIC and MODE_CH_OUT_IMPULSE.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes() {

        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add((byte) 0x00);
        modes.add((byte) 0x01);

        return modes;
    }

    /**
     * The literal bytes equal the three MODE_CH_IN_ constants.
     */
    public static LinkedHashSet<Byte> getInChannelsModes() {

        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add((byte) 0x00);
        modes.add((byte) 0x01);
        modes.add((byte) 0x02);

        return modes;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * Inputs read their link parameter from the controller; every other channel, the virtual one
     * included, is judged as an output by its impulse flag. channel must not be null.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        if (isInChannel(channel.getNumber()))
            return getModeOfInChannel(controller, channel);
        else
            return getModeOfOutChannel(channel);
    }

    private byte getModeOfOutChannel(Channel channel) {
        return (channel.getIsImpulse()) ? MODE_CH_OUT_IMPULSE
                : MODE_CH_OUT_STATIC;
    }

    /**
     * Picks the IN1 link parameter for IN1 and the IN2 one for any other channel. A missing
     * parameter, or a stored value other than 0, 1 and 2, gives -1. Example: a link value of 2
     * gives MODE_CH_IN_LINKED_TO_OUT2.
     */
    private byte getModeOfInChannel(NetworkDevice controller, Channel channel) {
        ControllersParameter param = ControllersParametersHelper
                .getParamByNumber((channel.getNumber() == CH_NUMB_IN1) ? Relay22Helper.PARAM_NUMB_IN1_LINK
                        : Relay22Helper.PARAM_NUMB_IN2_LINK, controller.getParameters());
        if (param == null)
            return -1;

        byte value = -1;

        switch (param.getValue()) {
            case IN_LINK_MODE_UNLINKED:
                value = MODE_CH_IN_UNLINKED;
                break;
            case 1:
                value = MODE_CH_IN_LINKED_TO_OUT1;
                break;
            case 2:
                value = MODE_CH_IN_LINKED_TO_OUT2;
                break;
        }

        return value;
    }

    /**
     * Keys built with UniversalKeyHelper_ControllerIdentifier for output channels whose type is
     * impulse; inputs and other channel numbers are skipped. The LinkedHashSet keeps the order of
     * channels and drops duplicate keys.
     */
    private LinkedHashSet<String> getIdsOfIndependenceOutImpulseChannels_Usual(
            Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> list = new LinkedHashSet<>();

        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber())
                    && ChannelsHelper.isImpulseByType(channel
                    .getChannelType()))
                list.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                        controller, channel));
        }

        return list;
    }

    /**
     * Same walk as above, keeping the outputs whose type is not impulse.
     */
    private LinkedHashSet<String> getIdsOfIndependenceOutTriggerChannels_Usual(
            Collection<Channel> channels, Controller controller) {

        LinkedHashSet<String> list = new LinkedHashSet<>();

        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber())
                    && !ChannelsHelper.isImpulseByType(channel.getChannelType()))
                list.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,
                        channel));
        }

        return list;
    }

    /**
     * Only usual mode yields a command key here; rollet, jalousie, curtain and unknown modes
     * return "".
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        byte iMode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (iMode) {
            case MODE_USUAL:

                return getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);
            case MODE_ROLLET:

                return "";
            case MODE_JALOUSIE:

                return "";

            case MODE_CURTAIN:

                return "";

            default:
                return "";
        }
    }

    /**
     * Inputs give "". A trigger output toggles: a current value other than 0 gives OutOff, 0 gives
     * OutOn. An impulse output always gives OutOn. Example: a trigger OUT2 at 1 yields OutOff.
     */
    private String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(Channel channel) {
        String commandKey = "";

        if (isInChannel(channel.getNumber()))
            return commandKey;

        if (!ChannelsHelper.isImpulseByType(channel.getChannelType())) {
            if (ChannelsHelper.getChannelValueAsInteger(channel) != 0) {
                commandKey = ChannelCommandType.OutOff.toString();
            } else {
                commandKey = ChannelCommandType.OutOn.toString();
            }
        } else {
            commandKey = ChannelCommandType.OutOn.toString();
        }

        return commandKey;
    }

    /**
     * Text values are accepted for every channel without checks.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    /**
     * Only inputs are checked, and only for a negative value. Any value, negative too, passes for
     * outputs and other channel numbers.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        if (channelNumber == CH_NUMB_IN1 || channelNumber == CH_NUMB_IN2) {
            if (channelValue < 0)
                return false;
        }

        return true;
    }

    /**
     * The overloads isInChannel(Collection, int) and isOutChannel(int, int) or (Collection, int)
     * forward to these static checks and ignore their extra arguments.
     */
    public static boolean isInChannel(int channelNumber) {
        return channelNumber == Relay22Helper.CH_NUMB_IN1 || channelNumber == Relay22Helper.CH_NUMB_IN2;
    }

    public static boolean isOutChannel(int channelNumber) {
        return channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2;
    }

    /**
     * Speech tags for a set of new channel values. The mode comes from parameter 0 in params;
     * without it the result is empty. Each mode's method walks channelsValues in its iteration
     * order, picks a speech tag parameter number per channel and adds that parameter's title when
     * the parameter exists. The tags therefore follow the map's order, and a channel whose tag
     * parameter is missing adds nothing.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> params) {

        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE,
                params);
        if (modeParam == null)
            return new ArrayList<>();

        byte mode = ControllersParametersHelper.getModeBits(modeParam
                .getValue());

        switch (mode) {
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

    private ArrayList<String> getSpeechTagsForNewChannelsValuesUsual(LinkedHashMap<Integer, Integer> channelsValues,
                                                                     Collection<ControllersParameter> parameters) {

        ArrayList<String> speechTags = new ArrayList<>();

        // Each value is unboxed when compared with 0, so values must not be null. Channel numbers
        // outside 0 to 3 keep Integer.MIN_VALUE, which none of the numbers defined here use.
        // Example: {0=1, 2=0} picks the OUT1 ON and IN1 OFF tag parameters.
        for (int channelNumber : channelsValues.keySet()) {

            int parameterNumber = Integer.MIN_VALUE;

            if (channelNumber == CH_NUMB_OUT1)
                parameterNumber = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_OUT1_SPEECH_TAG_OFF
                        : PARAM_NUMB_OUT1_SPEECH_TAG_ON;
            else if (channelNumber == CH_NUMB_OUT2)
                parameterNumber = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_OUT2_SPEECH_TAG_OFF
                        : PARAM_NUMB_OUT2_SPEECH_TAG_ON;
            else if (channelNumber == CH_NUMB_IN1)
                parameterNumber = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN1_SPEECH_TAG_OFF
                        : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            else if (channelNumber == CH_NUMB_IN2)
                parameterNumber = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN2_SPEECH_TAG_OFF
                        : PARAM_NUMB_IN2_SPEECH_TAG_ON;

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(parameterNumber,
                    parameters);
            if (param != null) {
                String speechTag = param.getTitle();
                speechTags.add(speechTag);
            }
        }

        return speechTags;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesRollet(LinkedHashMap<Integer, Integer> channelsValues,
                                                                      Collection<ControllersParameter> parameters) {

        ArrayList<String> speechTags = new ArrayList<>();

        for (int channelNumber : channelsValues.keySet()) {

            int parameterNumber = Integer.MIN_VALUE;

            // Outputs count only at exactly 1: OUT1 at 1 is open and OUT2 at 1 is close; 0 or any
            // other output value picks no tag number. Example: {0=0, 1=1} picks only the close
            // tag.
            if (channelNumber == CH_NUMB_OUT1 && channelsValues.get(channelNumber) == 1)
                parameterNumber = PARAM_NUMB_SPEECH_TAG_OPEN_ROLLET;
            else if (channelNumber == CH_NUMB_OUT2 && channelsValues.get(channelNumber) == 1)
                parameterNumber = PARAM_NUMB_SPEECH_TAG_CLOSE_ROLLET;
            else if (channelNumber == CH_NUMB_IN1)
                parameterNumber = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN1_SPEECH_TAG_OFF
                        : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            else if (channelNumber == CH_NUMB_IN2)
                parameterNumber = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN2_SPEECH_TAG_OFF
                        : PARAM_NUMB_IN2_SPEECH_TAG_ON;

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(parameterNumber,
                    parameters);
            if (param != null) {
                String speechTag = param.getTitle();
                speechTags.add(speechTag);
            }
        }

        return speechTags;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesJalousie(LinkedHashMap<Integer, Integer> channelsValues,
                                                                        Collection<ControllersParameter> parameters) {

        ArrayList<String> speechTags = new ArrayList<>();

        for (int channelNumber : channelsValues.keySet()) {

            int value = -1;
            int parameterNumber = Integer.MIN_VALUE;

            // OUT1 maps 1 to turn up, 100 to lift and 200 to comfort; OUT2 maps 1 to turn down and
            // 100 to lower. Any other output value, such as the 0 of the idle output, sets -128,
            // which is not one of the tag numbers defined here. Example: {0=100, 1=0} picks the
            // lift tag for OUT1 and -128 for OUT2.
            if (channelNumber == CH_NUMB_OUT1) {

                value = channelsValues.get(channelNumber);

                if (value == 1) {
                    parameterNumber = PARAM_NUMB_SPEECH_TAG_TURN_UP;
                } else if (value == 100) {
                    parameterNumber = PARAM_NUMB_SPEECH_TAG_LIFT;
                } else if (value == 200) {
                    parameterNumber = PARAM_NUMB_SPEECH_TAG_COMFORT;
                } else {
                    parameterNumber = -128;
                }

            } else if (channelNumber == CH_NUMB_OUT2) {

                value = channelsValues.get(channelNumber);

                if (value == 1) {
                    parameterNumber = PARAM_NUMB_SPEECH_TAG_TURN_DOWN;
                } else if (value == 100) {
                    parameterNumber = PARAM_NUMB_SPEECH_TAG_LOWER;
                } else {
                    parameterNumber = -128;
                }

            } else if (channelNumber == CH_NUMB_IN1)
                parameterNumber = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN1_SPEECH_TAG_OFF
                        : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            else if (channelNumber == CH_NUMB_IN2)
                parameterNumber = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN2_SPEECH_TAG_OFF
                        : PARAM_NUMB_IN2_SPEECH_TAG_ON;

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(parameterNumber,
                    parameters);
            if (param != null) {
                String speechTag = param.getTitle();
                speechTags.add(speechTag);
            }
        }

        return speechTags;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesCurtain(LinkedHashMap<Integer, Integer> channelsValues,
                                                                       Collection<ControllersParameter> parameters) {

        ArrayList<String> speechTags = new ArrayList<>();

        for (int channelNumber : channelsValues.keySet()) {

            int value = -1;
            int parameterNumber = Integer.MIN_VALUE;

            // OUT1 at 100 is open and at 200 partial open; OUT2 at 100 is close. Stop (50 on both)
            // and 0 set -128. Example: {0=50, 1=50} picks -128 for both outputs.
            if (channelNumber == CH_NUMB_OUT1) {

                value = channelsValues.get(channelNumber);

                if (value == Relay22Helper.VALUE_CURTAIN_OPEN) {
                    parameterNumber = PARAM_NUMB_SPEECH_TAG_OPEN_CURTAIN;
                } else if (value == Relay22Helper.VALUE_CURTAIN_PART_OPEN) {
                    parameterNumber = PARAM_NUMB_SPEECH_TAG_STEP_CURTAIN;
                } else {
                    parameterNumber = -128;
                }

            } else if (channelNumber == CH_NUMB_OUT2) {

                value = channelsValues.get(channelNumber);

                if (value == VALUE_CURTAIN_CLOSE) {
                    parameterNumber = PARAM_NUMB_SPEECH_TAG_CLOSE_CURTAIN;
                } else {
                    parameterNumber = -128;
                }

            } else if (channelNumber == CH_NUMB_IN1)
                parameterNumber = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN1_SPEECH_TAG_OFF
                        : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            else if (channelNumber == CH_NUMB_IN2)
                parameterNumber = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN2_SPEECH_TAG_OFF
                        : PARAM_NUMB_IN2_SPEECH_TAG_ON;

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(parameterNumber,
                    parameters);
            if (param != null) {
                String speechTag = param.getTitle();
                speechTags.add(speechTag);
            }
        }

        return speechTags;
    }

    /**
     * Every channel in every mode uses the discrete value conversions of ChannelsHelper, in both
     * directions.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber,
                                                String channelValue) {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode,
                                                   int channelNumber, int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    /**
     * Parameter values are converted with the second argument 1 for every parameter in both
     * directions. Masks are not supported and give Integer.MIN_VALUE or "".
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber,
                                              String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber,
                                                  String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber,
                                                 int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber,
                                                     int paramMaskValue) {
        return "";
    }

    /**
     * The _Usual converters just copy the map: a LinkedHashMap copy keeps the source's iteration
     * order, a HashMap copy does not. A new map is returned each time, so the result and the
     * caller's map are separate objects.
     */
    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_Usual(
            Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    private LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi_Usual(
            Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    private Map<Integer, Integer> convertChannelsValuesFromUiForModel_Usual(
            Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    private Map<Integer, Integer> convertParamsValuesFromUiForModel_Usual(
            Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromControllerForUi_Usual(
            Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    private Map<Integer, Integer> convertChannelsValuesFromUiForController_Usual(
            Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    /**
     * Every mode, known or not, gets its own branch, but all branches call the same copying
     * converter, and the three methods below do the same.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode,
                                                                               Map<Integer, Integer> channelsValues) {
        int iMode = ControllersParametersHelper.getModeBits(controllerMode);
        switch (iMode) {
            case MODE_USUAL:

                return convertChannelsValuesFromModelForUi_Usual(channelsValues);
            case MODE_ROLLET:

                return convertChannelsValuesFromModelForUi_Usual(channelsValues);
            case MODE_JALOUSIE:

                return convertChannelsValuesFromModelForUi_Usual(channelsValues);

            case MODE_CURTAIN:

                return convertChannelsValuesFromModelForUi_Usual(channelsValues);

            default:
                return convertChannelsValuesFromModelForUi_Usual(channelsValues);
        }
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode,
                                                                             Map<Integer, Integer> paramsValues) {
        int iMode = ControllersParametersHelper.getModeBits(controllerMode);
        switch (iMode) {
            case MODE_USUAL:

                return convertParamsValuesFromModelForUi_Usual(paramsValues);
            case MODE_ROLLET:

                return convertParamsValuesFromModelForUi_Usual(paramsValues);
            case MODE_JALOUSIE:

                return convertParamsValuesFromModelForUi_Usual(paramsValues);

            case MODE_CURTAIN:

                return convertParamsValuesFromModelForUi_Usual(paramsValues);

            default:
                return convertParamsValuesFromModelForUi_Usual(paramsValues);
        }
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode,
                                                                     Map<Integer, Integer> channelsValues) {
        int iMode = ControllersParametersHelper.getModeBits(controllerMode);
        switch (iMode) {
            case MODE_USUAL:

                return convertChannelsValuesFromUiForModel_Usual(channelsValues);
            case MODE_ROLLET:

                return convertChannelsValuesFromUiForModel_Usual(channelsValues);
            case MODE_JALOUSIE:

                return convertChannelsValuesFromUiForModel_Usual(channelsValues);

            case MODE_CURTAIN:

                return convertChannelsValuesFromUiForModel_Usual(channelsValues);

            default:
                return convertChannelsValuesFromUiForModel_Usual(channelsValues);
        }
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode,
                                                                   Map<Integer, Integer> paramsValues) {
        int iMode = ControllersParametersHelper.getModeBits(controllerMode);
        switch (iMode) {
            case MODE_USUAL:

                return convertParamsValuesFromUiForModel_Usual(paramsValues);
            case MODE_ROLLET:

                return convertParamsValuesFromUiForModel_Usual(paramsValues);
            case MODE_JALOUSIE:

                return convertParamsValuesFromUiForModel_Usual(paramsValues);

            case MODE_CURTAIN:

                return convertParamsValuesFromUiForModel_Usual(paramsValues);

            default:
                return convertParamsValuesFromUiForModel_Usual(paramsValues);
        }
    }

    /**
     * Values received from the device and values to be sent are copied without change;
     * controllerMode is not read.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode,
                                                                         Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesFromControllerForUi_Usual(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode,
                                                                 Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesFromUiForController_Usual(channelsValues);
    }

    /**
     * Daily averages apply to the two outputs only, in every mode.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * Both overloads ignore the mode and the channels and test the number alone.
     */
    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels,
                                int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels,
                               int channelNumber) {
        return isInChannel(channelNumber);
    }

    /**
     * Returns the display mode parameter as found by number in params.
     */
    @Override
    public ControllersParameter getParamDisplayMode(
            Collection<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_DISPLAY_MODE,
                params);
    }

    /**
     * The virtual channel number 4.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    /**
     * Controller values are entered as text in every mode.
     */
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte mode) {
        return true;
    }

    /**
     * Statistics rows for output values. Usual mode gets one row per output channel. Rollet,
     * jalousie and curtain mode get a single row labelled with the controller-state string, whose
     * value is the state title derived from both outputs; unknown modes get that row with an empty
     * title.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            Map<Integer, Integer> channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {
        int iMode = ControllersParametersHelper.getModeBits(mode);
        String controllerStateTitle;

        switch (iMode) {
            case MODE_USUAL:

                return getChannelsCommandsForStatistics_OutChannels_Usual(
                        controllerKey, mode, channels, channelsValues, controller,
                        commands);
            case MODE_ROLLET:

                controllerStateTitle = getStateTitleByChannelsValues_Rollet(channelsValues);
                break;
            case MODE_JALOUSIE:

                controllerStateTitle = getStateTitleByChannelsValues_Jalousie(channelsValues);
                break;
            case MODE_CURTAIN:

                controllerStateTitle = getStateTitleByChannelsValues_Curtain(channelsValues);
                break;
            default:

                controllerStateTitle = "";
                break;
        }

        ArrayList<StatisticsEntityDataUi> statisticsData = new ArrayList<>();

        String commandName = AppCore.getContext().getString(
                R.string.statistics_controller_state_label);
        statisticsData.add(new StatisticsEntityDataUi(commandName,
                controllerStateTitle, "",
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));

        return statisticsData;
    }

    /**
     * Rows for usual mode. Null keys, inputs, null values and numbers with no Channel object are
     * skipped. The command is looked up under the channel key built with the mode byte, and its
     * alias becomes the row value.
     */
    private ArrayList<StatisticsEntityDataUi> getChannelsCommandsForStatistics_OutChannels_Usual(
            String controllerType, byte mode, Collection<Channel> channels,
            Map<Integer, Integer> channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commandsOfChannels) {

        ArrayList<StatisticsEntityDataUi> statisticsData = new ArrayList<>();

        for (Integer channelNumber : channelsValues.keySet()) {
            if (channelNumber == null)
                continue;

            if (isInChannel(channelNumber))
                continue;

            Integer channelValue = channelsValues.get(channelNumber);
            if (channelValue == null)
                continue;

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null)
                continue;

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,
                    channel, mode);

            String valueTitle = "";

            // A countdown timer value is shown as on: the command is looked up for value 1 and the
            // timer text is appended in parentheses, giving the OutOn alias followed by the timer
            // text. Any other value picks the command directly, so 0 on a trigger output finds
            // OutOff.
            if (ChannelsHelper.isChannelValueCountdownTimer(channelValue)) {
                valueTitle = " ("
                        + ChannelsHelper
                        .convertChannelValueCountdownTimerFromModelToUi(channelValue)
                        + ")";
            }

            int value = (ChannelsHelper.isChannelValueCountdownTimer(channelValue)) ? 1
                    : channelValue;

            String commandKey = getCommandKeyByChannelValue(mode,
                    channelNumber, value, channels);
            ChannelCommand_v2 command = ChannelCommandsHelper
                    .getCommandByKeyOfType_v2(
                            commandsOfChannels.get(channelKey),
                            commandKey);
            // A missing command leaves only the timer suffix as the row value, or an empty string
            // when there is no timer.
            String count = (command == null) ? "" : command.getAlias();
            count = count.concat(valueTitle);

            statisticsData.add(new StatisticsEntityDataUi(channel.getName(), count,
                    "", channelNumber));
        }

        return statisticsData;
    }

    /**
     * Both outputs must be present, else the title is empty. 0 and 0 is waiting, a positive OUT1
     * with OUT2 at 0 opening, the reverse closing; both positive or any negative leaves the key
     * empty. The key becomes a title through ControllerState.getTypeByKey, and a null state gives
     * "".
     */
    private String getStateTitleByChannelsValues_Rollet(
            Map<Integer, Integer> channelsValues) {

        Integer out1 = channelsValues.get(CH_NUMB_OUT1);
        Integer out2 = channelsValues.get(CH_NUMB_OUT2);

        if (out1 == null || out2 == null)
            return "";

        String stateStr = "";

        if (out1 == 0 && out2 == 0) {
            stateStr = ControllerState.Waiting.getKey();
        } else if (out1 > 0 && out2 == 0) {
            stateStr = ControllerState.Opening.getKey();
        } else if (out1 == 0 && out2 > 0) {
            stateStr = ControllerState.Closing.getKey();
        }

        ControllerState state = ControllerState
                .getTypeByKey(stateStr);

        return (state == null) ? "" : state.getTitle();
    }

    /**
     * Jalousie pairs must match exactly, except comfort, which checks only OUT1 at 200 whatever
     * OUT2 holds. Example: {0=1, 1=0} gives the turning-up title and {0=100, 1=0} the lifting
     * title.
     */
    private String getStateTitleByChannelsValues_Jalousie(
            Map<Integer, Integer> channelsValues) {

        Integer out1 = channelsValues.get(CH_NUMB_OUT1);
        Integer out2 = channelsValues.get(CH_NUMB_OUT2);

        if (out1 == null || out2 == null)
            return "";

        String stateStr = "";

        if (out1 == 0 && out2 == 0) {
            stateStr = ControllerState.Waiting.getKey();
        } else if (out1 == Relay22Helper.VALUE_LIFT && out2 == 0) {
            stateStr = ControllerState.Lifting.getKey();
        } else if (out1 == 0 && out2 == Relay22Helper.VALUE_LOWER) {
            stateStr = ControllerState.Lowering.getKey();
        } else if (out1 == Relay22Helper.VALUE_TURN_UP && out2 == 0) {
            stateStr = ControllerState.TurningUp.getKey();
        } else if (out1 == 0 && out2 == Relay22Helper.VALUE_TURN_DOWN) {
            stateStr = ControllerState.TurningDown.getKey();
        } else if (out1 == Relay22Helper.VALUE_COMFORT) {
            stateStr = ControllerState.Comfort.getKey();
        }

        ControllerState state = ControllerState
                .getTypeByKey(stateStr);

        return (state == null) ? "" : state.getTitle();
    }

    /**
     * Curtain adds two states of its own: 50 and 50 is stopping, 200 and 0 partial opening.
     * Example: {0=0, 1=100} gives the closing title.
     */
    private String getStateTitleByChannelsValues_Curtain(
            Map<Integer, Integer> channelsValues) {

        Integer out1 = channelsValues.get(CH_NUMB_OUT1);
        Integer out2 = channelsValues.get(CH_NUMB_OUT2);

        if (out1 == null || out2 == null)
            return "";

        String stateStr = "";

        if (out1 == 0 && out2 == 0) {
            stateStr = ControllerState.Waiting.getKey();
        } else if (out1 == Relay22Helper.VALUE_CURTAIN_STOP
                && out2 == Relay22Helper.VALUE_CURTAIN_STOP) {
            stateStr = ControllerState.Stopping.getKey();
        } else if (out1 == Relay22Helper.VALUE_CURTAIN_OPEN
                && out2 == 0) {
            stateStr = ControllerState.Opening.getKey();
        } else if (out1 == 0
                && out2 == Relay22Helper.VALUE_CURTAIN_CLOSE) {
            stateStr = ControllerState.Closing.getKey();
        } else if (out1 == Relay22Helper.VALUE_CURTAIN_PART_OPEN
                && out2 == 0) {
            stateStr = ControllerState.PartOpening.getKey();
        }

        ControllerState state = ControllerState
                .getTypeByKey(stateStr);

        return (state == null) ? "" : state.getTitle();
    }

    /**
     * Rows for input channels in every mode. The SparseIntArray is walked by index, which is
     * ascending key order; outputs are skipped, and so is any other number without a Channel
     * object. Input values map to InActive or InInactive through getCommandKeyByChannelValue, and
     * the command's alias becomes the row value.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            SparseIntArray channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> statisticsData = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {
            int channelNumber = channelsValues.keyAt(i);
            if (isOutChannel(channelNumber))
                continue;

            int channelValue = channelsValues.get(channelNumber);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null)
                continue;

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,
                    channel, mode);
            ChannelCommand_v2 command = ChannelCommandsHelper
                    .getCommandByKeyOfType_v2(
                            commands.get(channelKey),
                            getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels));
            String count = (command == null) ? "" : command.getAlias();

            statisticsData.add(new StatisticsEntityDataUi(channel.getName(), count,
                    "", channelNumber));
        }

        return statisticsData;
    }

    /**
     * Every real channel is marked signed, in every mode.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> out = new HashMap<>();

        out.put(CH_NUMB_OUT1, true);
        out.put(CH_NUMB_OUT2, true);
        out.put(CH_NUMB_IN1, true);
        out.put(CH_NUMB_IN2, true);

        return out;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber,
                                            int paramValue) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int mode,
                                                    ControllersParameter param, String commandKey) {
        return "";
    }

    /**
     * Statistics cover all four real channels, whatever the firmware version; the mode-aware
     * variant below also ignores mode and parameters.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {

        ArrayList<Integer> numbers = new ArrayList<>();

        numbers.add(CH_NUMB_OUT1);
        numbers.add(CH_NUMB_OUT2);
        numbers.add(CH_NUMB_IN1);
        numbers.add(CH_NUMB_IN2);

        return numbers;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                                 int firmwareVersion,
                                                                                 Collection<ControllersParameter> params) {

        LinkedHashSet<Integer> channels = new LinkedHashSet<>();

        channels.add(CH_NUMB_OUT1);
        channels.add(CH_NUMB_OUT2);
        channels.add(CH_NUMB_IN1);
        channels.add(CH_NUMB_IN2);

        return channels;
    }


    /**
     * The only statistics parameter is the operating mode, parameter 0, whatever the firmware
     * version, mode or parameters.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {

        ArrayList<Integer> numbers = new ArrayList<>();

        numbers.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return numbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                               int firmwareVersion,
                                                                               Collection<ControllersParameter> parameters) {

        LinkedHashSet<Integer> params = new LinkedHashSet<>();

        params.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return params;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    /**
     * Returns -128 for every channel number.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return -128;
    }

    //--- HelpInfo

    @Override
    public HelpInfo getHelpInfoOfRtc() { return HelpInfo.createEmpty(); }
}
