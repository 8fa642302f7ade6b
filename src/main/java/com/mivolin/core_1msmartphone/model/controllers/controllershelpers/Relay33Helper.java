/*
 * Describes a relay controller with three output channels (OUT1..OUT3), three input channels
 * (IN1..IN3) and one virtual channel to the rest of the app. It translates between numeric channel
 * values, command keys, state keys, titles, speech tags and statistics rows. A single lazily
 * created instance holds four mode paths: usual mode treats every channel on its own, while
 * rollet, jalousie and curtain modes drive OUT1 and OUT2 together through controller-level
 * commands and leave only OUT3 and the inputs independent. Many public methods first reduce the
 * mode with ControllersParametersHelper (getModeByte or getModeBits), then switch on
 * MODE_USUAL..MODE_CURTAIN and hand off to a private per-mode method. Controller commands become
 * OUT1/OUT2 values in getChannelsValuesOfController, and channel values become command keys in
 * getCommandKeyByChannelValue, which the statistics builders reuse to label recorded values.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.content.Context;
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
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implements the ControllerHelperBase hooks for this controller kind; many overrides return an
 * empty set, an empty string, false or Integer.MIN_VALUE, which is how this helper tells callers
 * it has nothing for that feature (parameters, parameter masks, energy monitors, ports).
 */
public class Relay33Helper extends ControllerHelperBase {
    private final String TAG = "1m_cRelay33Helper";

    //***Common section
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    /**
     * Output parameters come in blocks of four per output (type, on delay, off delay, initial
     * value), so the block for OUTn starts at 4n-3; for example OUT2_TYPE is 4*2-3 = 5 and
     * OUT3_INIT_VALUE is 4*3 = 12. Only the TYPE entries are read in this class, by
     * updateChannelsTypeByParameters.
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

    /**
     * IN1 and IN2 have separate type and link parameters (13/14 and 15/16), while IN3 packs both
     * into parameter 17; updateChannelsTypeByParameters takes the type from its first byte and
     * getModeOfInChannel takes the link from its second byte.
     */
    public static final int PARAM_NUMB_IN1_TYPE = 13;
    public static final int PARAM_NUMB_IN1_LINK = 14;

    public static final int PARAM_NUMB_IN2_TYPE = 15;
    public static final int PARAM_NUMB_IN2_LINK = 16;

    public static final int PARAM_NUMB_IN3_TYPE_AND_LINK = 17;

    public static final int PARAM_NUMB_OUT_COMFORT_LOWER_TIME = 18;
    public static final int PARAM_NUMB_OUT_COMFORT_ROTATION_STEPS_COUNT = 19;

    /**
     * Handed to StatisticHelper in the constructor; it is private, unlike the other parameter
     * numbers, so outside code reaches statistics through getStatisticHelper rather than this
     * number.
     */
    private static final int PARAM_NUMB_STATISTICS = 20;

    /**
     * Channel numbers 0..2 are the outputs and 3..5 the inputs, and isOutChannel/isInChannel test
     * exactly these numbers. CH_NUMB_VIRTUAL (6) is neither, so checks that only ask "is it an
     * input?" (getChannelMode) treat it as an output, while checks that ask both questions
     * (getAllChannelModes, getCommandKeyByChannelValue) give it nothing.
     */
    public static final int CH_NUMB_OUT1 = 0;
    public static final int CH_NUMB_OUT2 = 1;
    public static final int CH_NUMB_OUT3 = 2;
    public static final int CH_NUMB_IN1 = 3;
    public static final int CH_NUMB_IN2 = 4;
    public static final int CH_NUMB_IN3 = 5;
    public static final int CH_NUMB_VIRTUAL = 6;

    /**
     * Channel modes of an input; getModeOfInChannel maps the raw link values 0..3 onto these one
     * to one, and getInChannelsModes lists them in this order.
     */
    public static final byte MODE_CH_IN_UNLINKED = 0;
    public static final byte MODE_CH_IN_LINKED_TO_OUT1 = 1;
    public static final byte MODE_CH_IN_LINKED_TO_OUT2 = 2;
    public static final byte MODE_CH_IN_LINKED_TO_OUT3 = 3;

    /**
     * Channel modes of an output; getModeOfOutChannel picks between them from the channel's
     * impulse flag alone.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    //***Value of commands section

    public static final int VALUE_TURN_UP = 1; //top
    /**
     * VALUE_TURN_UP and VALUE_TURN_DOWN are both 1, just as VALUE_LIFT and VALUE_LOWER are both
     * 100: the same number means a different command depending on whether it lands on OUT1 or
     * OUT2, which is why every reverse lookup (for example
     * getCommandKeyByChannelValue_OutChannel_Jalousie) tests the channel number together with the
     * value. VALUE_COMFORT (200) is only ever placed on OUT1.
     */
    public static final int VALUE_TURN_DOWN = 1; //bottom
    public static final int VALUE_LIFT = 100; //top
    public static final int VALUE_LOWER = 100; //bottom
    public static final int VALUE_COMFORT = 200; //top

    /**
     * Curtain values: open puts 100 on OUT1, close puts 100 on OUT2, part open puts 200 on OUT1,
     * and stop puts 50 on both outputs. Stop is the only curtain command with a non-zero value on
     * both sides, which lets getStateTitleByChannelsValues_Curtain tell it apart from movement.
     */
    public static final int VALUE_CURTAIN_OPEN = 100; //top
    public static final int VALUE_CURTAIN_CLOSE = 100; //bottom
    public static final int VALUE_CURTAIN_STOP = 50;
    public static final int VALUE_CURTAIN_PART_OPEN = 200;


    //*** Title of parameters section

    public static final int PARAM_NUMB_OUT1_NAME = -1;
    /**
     * Negative numbers keep these entries apart from the device parameters 0..20 inside the same
     * parameter lists; isChannelVisible and the speech-tag methods reach them by number through
     * ControllersParametersHelper.getParamByNumber.
     */
    public static final int PARAM_NUMB_OUT2_NAME = -2;
    public static final int PARAM_NUMB_OUT3_NAME = -3;
    public static final int PARAM_NUMB_IN1_NAME = -4;
    public static final int PARAM_NUMB_IN2_NAME = -5;
    public static final int PARAM_NUMB_IN3_NAME = -6;

    /**
     * Visibility entries follow channel order, so channel n uses -(n+7): OUT1 (0) reads -7 and IN3
     * (5) reads -12, matching the switch in isChannelVisible.
     */
    public static final int PARAM_NUMB_OUT1_VISIBITY = -7;
    public static final int PARAM_NUMB_OUT2_VISIBITY = -8;
    public static final int PARAM_NUMB_OUT3_VISIBITY = -9;
    public static final int PARAM_NUMB_IN1_VISIBITY = -10;
    public static final int PARAM_NUMB_IN2_VISIBITY = -11;
    public static final int PARAM_NUMB_IN3_VISIBITY = -12;

    /**
     * Each channel has an ON/OFF speech-tag pair: channel n uses -(101+2n) for ON and -(102+2n)
     * for OFF, so OUT1 (0) is -101/-102 and IN3 (5) is -111/-112. The speech-tag methods pick OFF
     * when the new value is 0 and ON otherwise.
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
    public static final int PARAM_NUMB_IN3_SPEECH_TAG_ON = -111;
    public static final int PARAM_NUMB_IN3_SPEECH_TAG_OFF = -112;
    /**
     * Mode-level speech tags (-113..-122) are chosen from the OUT1/OUT2 values in rollet, jalousie
     * and curtain mode instead of the per-channel ON/OFF pairs, so a whole movement is announced
     * with one tag.
     */
    public static final int PARAM_NUMB_SPEECH_TAG_OPEN_ROLLET = -113;
    public static final int PARAM_NUMB_SPEECH_TAG_CLOSE_ROLLET = -114;
    public static final int PARAM_NUMB_SPEECH_TAG_LIFT = -115;
    public static final int PARAM_NUMB_SPEECH_TAG_LOWER = -116;
    public static final int PARAM_NUMB_SPEECH_TAG_TURN_UP = -117;
    public static final int PARAM_NUMB_SPEECH_TAG_TURN_DOWN = -118;
    public static final int PARAM_NUMB_SPEECH_TAG_COMFORT = -119;
    public static final int PARAM_NUMB_SPEECH_TAG_OPEN_CURTAIN = -120;
    public static final int PARAM_NUMB_SPEECH_TAG_CLOSE_CURTAIN = -121;
    public static final int PARAM_NUMB_SPEECH_TAG_STEP_CURTAIN = -122;

    //*******************************************

    public static final int MODE_USUAL = 0;
    /**
     * Mode numbers that results of getModeByte/getModeBits are compared against; they also index
     * the R.array.controllers_relay_mode titles in getModeTitleForStatistics, and getModes returns
     * these four values as bytes.
     */
    public static final int MODE_ROLLET = 1;
    public static final int MODE_JALOUSIE = 2;
    public static final int MODE_CURTAIN = 3;

    /**
     * Set once by getInstance and never replaced, so every caller shares the same helper and its
     * sub-helpers.
     */
    private static Relay33Helper instance;

    /**
     * Synchronized so that two threads making the first call cannot each build an instance; the
     * constructor is private, so this is the only way to obtain one.
     */
    static public synchronized Relay33Helper getInstance() {
        if (instance == null)
            instance = new Relay33Helper();
        return instance;
    }


    //***** Ports section begin *****

    private PortHelper mPortHelper;

    //***** Ports section end *****

    //***** Statistic section begin *****

    private StatisticHelper mStatisticHelper;

    //***** Statistic section end *****

    //***** Modes section begin *****

    private RolletHelper mRolletHelper;
    /**
     * The three mode helpers all receive OUT1 and OUT2 as their channel pair; in this class they
     * are used only by getCommandKeyOfControllerByChannelsValues to turn OUT1/OUT2 values back
     * into a controller command key.
     */
    private JalousieHelper mJalousieHelper;
    private CurtainHelper mCurtainHelper;

    //***** Modes section end *****

    private Relay33Helper() {
        // getPorts() in this class returns a new empty list, so the PortHelper starts with no
        // ports; the remaining arguments are passed to it unchanged.
        mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, 0, 0, 0, 0);
        // The statistics helper is bound to parameter number 20 (PARAM_NUMB_STATISTICS) and is
        // handed out unchanged by getStatisticHelper.
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
        mRolletHelper = new RolletHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);
        mJalousieHelper = new JalousieHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);
        mCurtainHelper = new CurtainHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);
    }

    /**
     * Static checks usable without the instance; both go through isRelayInMode, so a null
     * controller or a missing mode parameter simply yields false.
     */
    public static boolean isRolletMode(Controller controller) {
        return isRelayInMode(controller, MODE_ROLLET);
    }

    public static boolean isJalousieMode(Controller controller) {
        return isRelayInMode(controller, MODE_JALOUSIE);
    }

    /**
     * Finds the mode parameter through ControllersParametersHelper.getModeParam, reduces its value
     * with getModeByte and compares the result with the requested mode number; for example a
     * controller whose reduced mode is 2 answers true only for MODE_JALOUSIE.
     */
    private static boolean isRelayInMode(Controller controller, int mode) {
        if (controller == null)
            return false;
        ControllersParameter param = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (param == null)
            return false;
        byte value = ControllersParametersHelper.getModeByte(param.getValue());
        if (value == mode)
            return true;
        return false;
    }

    /**
     * Maps the channel number to its negative visibility parameter and decides visibility from
     * that parameter, so the per-channel visibility settings live in the same parameter list as
     * the device parameters.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int number) {
        int paramNumb;

        switch (number) {
            case CH_NUMB_OUT1:
                paramNumb = PARAM_NUMB_OUT1_VISIBITY;
                break;
            case CH_NUMB_OUT2:
                paramNumb = PARAM_NUMB_OUT2_VISIBITY;
                break;
            case CH_NUMB_OUT3:
                paramNumb = PARAM_NUMB_OUT3_VISIBITY;
                break;
            case CH_NUMB_IN1:
                paramNumb = PARAM_NUMB_IN1_VISIBITY;
                break;
            case CH_NUMB_IN2:
                paramNumb = PARAM_NUMB_IN2_VISIBITY;
                break;
            case CH_NUMB_IN3:
                paramNumb = PARAM_NUMB_IN3_VISIBITY;
                break;
            default:
                paramNumb = Integer.MIN_VALUE;
        }
        // Channels without a visibility parameter are always visible
        ControllersParameter param = (paramNumb == Integer.MIN_VALUE) ? null : ControllersParametersHelper.getParamByNumber(paramNumb, params);

        // When the visibility parameter exists, only the exact value 1 keeps the channel visible;
        // a value of 0 or 2 both hide it. Example: OUT2 with parameter -8 set to 0 gives param !=
        // null and value != 1, so the method returns false.
        return !(param != null && param.getValue() != 1);
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Reads the type parameter of every output and input first and returns at the first missing
     * one before touching any channel, so a parameter list missing any of the six types leaves
     * every channel's impulse flag as it was. The controller must be non-null, since getParameters
     * is called on it straight away.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        ControllersParameter paramOut1 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_TYPE, controller.getParameters());
        if(paramOut1 == null)
            return;
        boolean isImpulseOut1 = ChannelsHelper.isImpulseByType(paramOut1.getValue());

        ControllersParameter paramOut2 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_TYPE, controller.getParameters());
        if(paramOut2 == null)
            return;
        boolean isImpulseOut2 = ChannelsHelper.isImpulseByType(paramOut2.getValue());

        ControllersParameter paramOut3 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT3_TYPE, controller.getParameters());
        if(paramOut3 == null)
            return;
        boolean isImpulseOut3 = ChannelsHelper.isImpulseByType(paramOut3.getValue());

        ControllersParameter paramIn1 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_TYPE, controller.getParameters());
        if(paramIn1 == null)
            return;
        boolean isImpulseIn1 = ChannelsHelper.isImpulseByType(paramIn1.getValue());

        ControllersParameter paramIn2 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_TYPE, controller.getParameters());
        if(paramIn2 == null)
            return;
        boolean isImpulseIn2 = ChannelsHelper.isImpulseByType(paramIn2.getValue());

        ControllersParameter paramIn3 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN3_TYPE_AND_LINK, controller.getParameters());
        if(paramIn3 == null)
            return;
        // Type of IN3 is kept in the first byte of the type-and-link parameter
        boolean isImpulseIn3 = ChannelsHelper.isImpulseByType(Converter.intToByteArray_2(paramIn3.getValue(), true)[0]);

        // Writes happen only after all six reads succeeded; a channel that the controller does not
        // have is skipped without affecting the others.
        Channel channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1);
        if(channel != null)
            ChannelsHelper.setChannelImpulse(channel, isImpulseOut1);

        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT2);
        if(channel != null)
            ChannelsHelper.setChannelImpulse(channel, isImpulseOut2);

        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT3);
        if(channel != null)
            ChannelsHelper.setChannelImpulse(channel, isImpulseOut3);

        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_IN1);
        if(channel != null)
            ChannelsHelper.setChannelImpulse(channel, isImpulseIn1);

        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_IN2);
        if(channel != null)
            ChannelsHelper.setChannelImpulse(channel, isImpulseIn2);

        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_IN3);
        if(channel != null)
            ChannelsHelper.setChannelImpulse(channel, isImpulseIn3);
    }


    /**
     * OUT3 is independent in every mode, so it always gets the usual-mode titles; every other
     * channel goes through the mode filter in getCommandTitles_ByMode. The channel number is taken
     * from the channel key through UniversalKeyHelper_ControllerIdentifier.
     */
    @Override
    public Map<String, String> getCommandTitles(String idOfController, String idOfChannel, ArrayList<String> titles, int mode) {
        Map<String, String> commandTitles;

        int numbOfChannel = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(idOfChannel);

        if(numbOfChannel == CH_NUMB_OUT3)
            commandTitles = getCommandTitles_OutChannelUsualMode(idOfController, idOfChannel, titles);
        else
            commandTitles = getCommandTitles_ByMode(idOfController, idOfChannel, titles, mode);

        return commandTitles;
    }

    /**
     * Builds a map from each command key of the channel to its display title, using the commands
     * that ChannelCommandsManager holds for this controller and channel; OutStop always gets its
     * fixed type name instead of an entry from titles.
     */
    private Map<String,String> getCommandTitles_OutChannelUsualMode(String idOfController, String idOfChannel, ArrayList<String> titles){

        Map<String, String> commandTitles = new HashMap<>();


        Collection<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(idOfController, idOfChannel);

        for (ChannelCommand_v2 command : commands){

            if(command.getType() == ChannelCommandType.OutStop){
                commandTitles.put(command.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }

            // With a single title, every non-stop command shares titles[0]; otherwise the index
            // comes from getCommandNumberInCommandsList, for example OutOn gives 0, OutOff gives 1
            // and OutComfort gives 2. titles must hold more entries than the largest index
            // reached, or titles.get throws IndexOutOfBoundsException.
            int commandNumb = (titles.size() == 1) ? 0 : getCommandNumberInCommandsList(command.getType());
            String title = titles.get(commandNumb);
            commandTitles.put(command.getKey(), title);

        }

        return commandTitles;
    }

    /**
     * Same map as getCommandTitles_OutChannelUsualMode, except that commands not belonging to the
     * given mode are left out of the map entirely rather than given a title.
     */
    private Map<String,String> getCommandTitles_ByMode(String idOfController, String idOfChannel, ArrayList<String> titles, int mode){

        Map<String, String> commandTitles = new HashMap<>();

        Collection<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(idOfController, idOfChannel);

        for (ChannelCommand_v2 command : commands){

            if(command.getType() == ChannelCommandType.OutStop){
                commandTitles.put(command.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }

            // Because && binds before ||, each line of the following condition is one mode's test:
            // a command is skipped when the mode matches and the command is neither that mode's
            // output command nor an input command. Example: in jalousie mode OutOpen is skipped
            // and OutLift is kept; InActive and InInactive are kept in every mode. A mode value
            // outside 0..3 matches no line, so then no command is skipped.
            byte modeBits = ControllersParametersHelper.getModeBits(mode);

            // Skip commands that do not belong to the current mode
            if(modeBits == MODE_USUAL && !isUsualModeOutCommand(command.getType()) && !isInCommand(command.getType()) ||
                    modeBits == MODE_ROLLET && !isRolletModeOutCommand(command.getType()) && !isInCommand(command.getType()) ||
                    modeBits == MODE_JALOUSIE && !isJalousieModeOutCommand(command.getType()) && !isInCommand(command.getType()) ||
                    modeBits == MODE_CURTAIN && !isCurtainModeOutCommand(command.getType()) && !isInCommand(command.getType()))
                continue;

            // Same index rule as in the usual-mode variant: one title serves all commands,
            // otherwise OutComfort needs three titles and the second-of-pair commands need two.
            int commandNumb = (titles.size() == 1) ? 0 : getCommandNumberInCommandsList(command.getType());
            String title = titles.get(commandNumb);
            commandTitles.put(command.getKey(), title);
        }

        return commandTitles;
    }

    /**
     * Input commands pass the mode filter in every mode, since inputs keep working the same way
     * whatever the output mode is.
     */
    private boolean isInCommand(ChannelCommandType commandKey){
        return commandKey == ChannelCommandType.InActive || commandKey == ChannelCommandType.InInactive;
    }

    /**
     * The four mode predicates mirror the per-mode key sets of getCommandsKeysOfControllerByMode
     * for rollet, jalousie and curtain; usual mode additionally lists OutOn and OutOff, which that
     * method leaves out.
     */
    private boolean isUsualModeOutCommand(ChannelCommandType commandKey){
        return commandKey == ChannelCommandType.OutOn ||
                commandKey == ChannelCommandType.OutOff ||
                commandKey == ChannelCommandType.OutStop;
    }

    private boolean isRolletModeOutCommand(ChannelCommandType commandKey){
        return commandKey == ChannelCommandType.OutOpen ||
                commandKey == ChannelCommandType.OutClose ||
                commandKey == ChannelCommandType.OutStop;

    }

    private boolean isJalousieModeOutCommand(ChannelCommandType commandKey){
        return commandKey == ChannelCommandType.OutLift ||
                commandKey == ChannelCommandType.OutLower ||
                commandKey == ChannelCommandType.OutTurnUp ||
                commandKey == ChannelCommandType.OutTurnDown ||
                commandKey == ChannelCommandType.OutComfort ||
                commandKey == ChannelCommandType.OutStop;
    }

    private boolean isCurtainModeOutCommand(ChannelCommandType commandKey){
        return commandKey == ChannelCommandType.OutOpen ||
                commandKey == ChannelCommandType.OutClose ||
                commandKey == ChannelCommandType.OutPartOpen ||
                commandKey == ChannelCommandType.OutStop;
    }

    /**
     * Chooses which entry of the titles list a command uses: OutComfort takes index 2, the
     * commands listed in isSecondCommandInThePairOfCommands take 1, and every other command takes
     * 0. Example: OutLift gives 0, OutTurnDown gives 1, OutComfort gives 2.
     */
    private int getCommandNumberInCommandsList(ChannelCommandType commandType){
        return (commandType == ChannelCommandType.OutComfort) ? 2 : (isSecondCommandInThePairOfCommands(commandType)) ? 1 : 0;
    }

    /**
     * Commands listed here take the second title of a pair. OutTurnUp and OutTurnDown are both
     * listed, so both map to index 1, while OutLift and OutLower are not and map to 0.
     */
    private boolean isSecondCommandInThePairOfCommands(ChannelCommandType commandType){
        return commandType == ChannelCommandType.OutOff ||
                commandType == ChannelCommandType.OutTurnUp ||
                commandType == ChannelCommandType.OutTurnDown ||
                commandType == ChannelCommandType.InInactive ||
                commandType == ChannelCommandType.OutPartOpen ||
                commandType == ChannelCommandType.OutStop;
    }

    /**
     * Every key a single channel can carry, inputs and outputs together, with OutStop added; the
     * LinkedHashSet keeps this insertion order for callers that list the keys.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.OutOff.toString());
        commandsKeys.add(ChannelCommandType.OutStop.toString());
        commandsKeys.add(ChannelCommandType.InActive.toString());
        commandsKeys.add(ChannelCommandType.InInactive.toString());
        commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());

        return commandsKeys;
    }

    /**
     * The controller mode and channel mode are not used: the keys depend only on whether
     * ChannelsHelper classifies the channel type as an input. A null channel yields an empty set
     * instead of an exception.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if(selectedChannel == null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        int type = selectedChannel.getChannelType();
        if(ChannelsHelper.isInChannelByType(type)){
            commandsKeys.add(ChannelCommandType.InActive.toString());
            commandsKeys.add(ChannelCommandType.InInactive.toString());
        }
        else{
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeys;
    }

    /**
     * Gives the same keys as getCommandsKeysOfChannelByChannelMode for the same channel, since
     * both decide by channel type alone.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode){
        if(channel == null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        int type = channel.getChannelType();
        if(ChannelsHelper.isInChannelByType(type)){
            commandsKeys.add(ChannelCommandType.InActive.toString());
            commandsKeys.add(ChannelCommandType.InInactive.toString());
        }
        else{
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeys;
    }

    /**
     * Parameters of this controller expose no commands, so each parameter-related query answers
     * with a new empty set.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters(){
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode){
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode){
        return new LinkedHashSet<>();
    }

    /**
     * Holds the same keys as the rollet, jalousie and curtain branches of
     * getCommandsKeysOfControllerByMode together, each once, in a single fixed order.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController(){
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
     * The channels argument is not used: the control channels are always OUT1, OUT2 and OUT3, in
     * that order.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels){
        Set<Integer> controlNumbersList = new LinkedHashSet<>();
        controlNumbersList.add(CH_NUMB_OUT1);
        controlNumbersList.add(CH_NUMB_OUT2);
        controlNumbersList.add(CH_NUMB_OUT3);
        return controlNumbersList;
    }

    /**
     * No parameter of this controller is a control parameter, in any mode.
     */
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode){
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }

    /**
     * Example: "gate1" gives the curtain keys OutOpen, OutClose, OutStop and OutPartOpen, and the
     * empty key for usual mode gives an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        // controllerModeKey must not be null, since equals is called on it. Keys must match those from
        // getModeKey; any other key gives an empty set.
        if(controllerModeKey.equals("rollet"))
            commandsKeys = getCommandsKeysOfControllerByMode(MODE_ROLLET);
        else if(controllerModeKey.equals("jalousie"))
            commandsKeys = getCommandsKeysOfControllerByMode(MODE_JALOUSIE);
        else if(controllerModeKey.equals("gate1"))
            commandsKeys = getCommandsKeysOfControllerByMode(MODE_CURTAIN);

        return commandsKeys;
    }

    /**
     * Switches on getModeByte of the mode; usual mode and any unknown mode fall through the switch
     * and return an empty set, since controller-level commands exist only for the paired-output
     * modes.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        switch (ControllersParametersHelper.getModeByte(mode)){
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
                break;

        }

        return commandsKeys;
    }

    /**
     * commandKey must be non-null. A key outside the current mode's set, or any key in usual or
     * unknown mode, returns an empty string rather than a title.
     */
    @Override
    public String getCommandTitle(int controllerMode, String commandKey){
        switch (ControllersParametersHelper.getModeByte(controllerMode)){

            case MODE_ROLLET:

                if(commandKey.equals(ChannelCommandType.OutOpen.toString()))
                    return ChannelCommandType.OutOpen.getName();

                if(commandKey.equals(ChannelCommandType.OutClose.toString()))
                    return ChannelCommandType.OutClose.getName();

                if(commandKey.equals(ChannelCommandType.OutStop.toString()))
                    return ChannelCommandType.OutStop.getName();

                break;

            case MODE_JALOUSIE:

                if(commandKey.equals(ChannelCommandType.OutLift.toString()))
                    return ChannelCommandType.OutLift.getName();

                if(commandKey.equals(ChannelCommandType.OutLower.toString()))
                    return ChannelCommandType.OutLower.getName();

                if(commandKey.equals(ChannelCommandType.OutTurnUp.toString()))
                    return ChannelCommandType.OutTurnUp.getName();

                if(commandKey.equals(ChannelCommandType.OutTurnDown.toString()))
                    return ChannelCommandType.OutTurnDown.getName();

                if(commandKey.equals(ChannelCommandType.OutComfort.toString()))
                    return ChannelCommandType.OutComfort.getName();

                if(commandKey.equals(ChannelCommandType.OutStop.toString()))
                    return ChannelCommandType.OutStop.getName();

                break;

            case MODE_CURTAIN:

                if(commandKey.equals(ChannelCommandType.OutOpen.toString()))
                    return ChannelCommandType.OutOpen.getName();

                if(commandKey.equals(ChannelCommandType.OutClose.toString()))
                    return ChannelCommandType.OutClose.getName();

                if(commandKey.equals(ChannelCommandType.OutStop.toString()))
                    return ChannelCommandType.OutStop.getName();

                if(commandKey.equals(ChannelCommandType.OutPartOpen.toString()))
                    return ChannelCommandType.OutPartOpen.getName();

                break;

        }

        return "";

    }

    /**
     * Channel-level output keys are offered in usual mode for any channel, and in the other modes
     * only for OUT3; in rollet, jalousie and curtain mode OUT1, OUT2 and the inputs get an empty
     * set here. A null channel also gives an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int mode, Channel channel, Collection<ControllersParameter> params) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        if(channel == null)
            return commandsKeys;


        int controllerMode = ControllersParametersHelper.getModeBits(mode);


        if(controllerMode == MODE_USUAL || channel.getNumber() == CH_NUMB_OUT3){
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }


        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam){
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * Exposes getModeByte of the mode as the mode code; getModeTitleForStatistics uses it before
     * applying getModeBits.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * Usual mode and unknown modes give an empty key; the three non-empty keys are the only ones
     * accepted by getCommandsKeysOfControllerByModeKey and getModeTitleByModeKey.
     */
    @Override
    public String getModeKey(int controllerMode) {
        String modeKey = "";

        switch (ControllersParametersHelper.getModeByte(controllerMode)){

            case MODE_ROLLET:
                modeKey = "rollet";
                break;
            case MODE_JALOUSIE:
                modeKey = "jalousie";
                break;
            case MODE_CURTAIN:
                modeKey = "gate1";
                break;

        }

        return modeKey;
    }

    /**
     * Reduces the mode with getModeCode and then getModeNumberFromModeByte, and uses the result as
     * an index into the R.array.controllers_relay_mode string array. A result of -1, or an index
     * beyond the array's size, leaves the title empty; for example curtain mode (3) needs an array
     * of at least four entries.
     */
    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        String title = "";
        Context context = AppCore.getContext();

        ArrayList<String> modes = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.controllers_relay_mode)));
        int modeNumb = getModeNumberFromModeByte(getModeCode(controllerMode));

        if(modeNumb >= 0 && modeNumb < modes.size())
            title = modes.get(modeNumb);

        return title;
    }

    /**
     * Applies getModeBits to the byte and keeps only 0..3; any other result becomes -1, which the
     * bounds check in getModeTitleForStatistics rejects.
     */
    private int getModeNumberFromModeByte(byte value) {
        int mode = -1;

        switch (ControllersParametersHelper.getModeBits(value)) {
            case MODE_USUAL:
                mode = MODE_USUAL;
                break;

            case MODE_ROLLET:
                mode = MODE_ROLLET;
                break;

            case MODE_JALOUSIE:
                mode = MODE_JALOUSIE;
                break;

            case MODE_CURTAIN:
                mode = MODE_CURTAIN;
                break;

        }

        return mode;
    }

    /**
     * modeKey must be non-null; the empty key and unknown keys give an empty title. The
     * application context comes from AppCore.getContext.
     */
    @Override
    public String getModeTitleByModeKey(String modeKey){
        String modeTitle = "";
        Context context = AppCore.getContext();

        if(modeKey.equals("rollet"))
            modeTitle = context.getResources().getString(R.string.control_group_rollet);
        else if(modeKey.equals("jalousie"))
            modeTitle = context.getResources().getString(R.string.control_group_jalousie);
        else if(modeKey.equals("gate1"))
            modeTitle = context.getResources().getString(R.string.control_group_curtain);

        return modeTitle;
    }


    /**
     * In usual mode all six real channels can appear in scenario clauses. In the paired modes OUT1
     * and OUT2 are left out, because they are set together through controller commands (see
     * getChannelsValuesOfController); OUT3 and the inputs remain. Unknown modes give an empty set,
     * and the params argument is not used.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params){
        LinkedHashSet<Integer> usedChannelsNumbers = new LinkedHashSet<>();

        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_USUAL:
                usedChannelsNumbers.add(CH_NUMB_OUT1);
                usedChannelsNumbers.add(CH_NUMB_OUT2);
                usedChannelsNumbers.add(CH_NUMB_OUT3);
                usedChannelsNumbers.add(CH_NUMB_IN1);
                usedChannelsNumbers.add(CH_NUMB_IN2);
                usedChannelsNumbers.add(CH_NUMB_IN3);
                break;

            case MODE_ROLLET:
            case MODE_JALOUSIE:
            case MODE_CURTAIN:
                usedChannelsNumbers.add(CH_NUMB_OUT3);
                usedChannelsNumbers.add(CH_NUMB_IN1);
                usedChannelsNumbers.add(CH_NUMB_IN2);
                usedChannelsNumbers.add(CH_NUMB_IN3);
                break;
        }

        return usedChannelsNumbers;
    }

    /**
     * Lists the output channels that can be driven one by one: all three in usual mode, only OUT3
     * in the paired modes, none for an unknown mode.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params){
        LinkedHashSet<Integer> outChannelsNumbers = new LinkedHashSet<>();

        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_USUAL:
                outChannelsNumbers.add(CH_NUMB_OUT1);
                outChannelsNumbers.add(CH_NUMB_OUT2);
                outChannelsNumbers.add(CH_NUMB_OUT3);
                break;

            case MODE_ROLLET:
            case MODE_JALOUSIE:
            case MODE_CURTAIN:
                outChannelsNumbers.add(CH_NUMB_OUT3);
                break;
        }

        return outChannelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode){
        return new LinkedHashSet<>();
    }

    /**
     * Turns a controller-level command into target values for OUT1/OUT2, switching on getModeByte.
     * Example: rollet OutClose gives {OUT1=0, OUT2=1}; jalousie OutComfort gives {OUT1=200,
     * OUT2=0}. Usual mode, unknown modes and keys not handled by the current mode all give an
     * empty map. commandValue is not used.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        Map<Integer, Integer> valuesOfChannels = new HashMap<>();


        switch (ControllersParametersHelper.getModeByte(controllerMode)) {

            case MODE_ROLLET:

                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    valuesOfChannels.put(CH_NUMB_OUT1, VALUE_TURN_UP);
                    valuesOfChannels.put(CH_NUMB_OUT2, 0);
                }
                else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    valuesOfChannels.put(CH_NUMB_OUT1, 0);
                    valuesOfChannels.put(CH_NUMB_OUT2, VALUE_TURN_DOWN);
                }
                else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    valuesOfChannels.put(CH_NUMB_OUT1, 0);
                    valuesOfChannels.put(CH_NUMB_OUT2, 0);
                }

                break;

            case MODE_JALOUSIE:

                if (commandKey.equals(ChannelCommandType.OutLift.toString())) {
                    valuesOfChannels.put(CH_NUMB_OUT1, VALUE_LIFT);
                    valuesOfChannels.put(CH_NUMB_OUT2, 0);
                }
                else if (commandKey.equals(ChannelCommandType.OutLower.toString())) {
                    valuesOfChannels.put(CH_NUMB_OUT1, 0);
                    valuesOfChannels.put(CH_NUMB_OUT2, VALUE_LOWER);
                }
                else if (commandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
                    valuesOfChannels.put(CH_NUMB_OUT1, VALUE_TURN_UP);
                    valuesOfChannels.put(CH_NUMB_OUT2, 0);
                }
                else if (commandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
                    valuesOfChannels.put(CH_NUMB_OUT1, 0);
                    valuesOfChannels.put(CH_NUMB_OUT2, VALUE_TURN_DOWN);
                }
                else if (commandKey.equals(ChannelCommandType.OutComfort.toString())) {
                    valuesOfChannels.put(CH_NUMB_OUT1, VALUE_COMFORT);
                    valuesOfChannels.put(CH_NUMB_OUT2, 0);
                }
                else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    valuesOfChannels.put(CH_NUMB_OUT1, 0);
                    valuesOfChannels.put(CH_NUMB_OUT2, 0);
                }

                break;

            case MODE_CURTAIN:

                // Curtain open, close and part open set only the moving side, so the map holds a
                // single entry (OUT1=100 for open, OUT2=100 for close, OUT1=200 for part open) and
                // the other output is not included.
                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    valuesOfChannels.put(CH_NUMB_OUT1, VALUE_CURTAIN_OPEN);
                }
                else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                    valuesOfChannels.put(CH_NUMB_OUT2, VALUE_CURTAIN_CLOSE);
                }
                else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                    // Stop is the one curtain command that writes both outputs, both with 50.
                    valuesOfChannels.put(CH_NUMB_OUT1, VALUE_CURTAIN_STOP);
                    valuesOfChannels.put(CH_NUMB_OUT2, VALUE_CURTAIN_STOP);
                }
                else if (commandKey.equals(ChannelCommandType.OutPartOpen.toString())) {
                    valuesOfChannels.put(CH_NUMB_OUT1, VALUE_CURTAIN_PART_OPEN);
                }

                break;
        }


        return valuesOfChannels;
    }

    /**
     * Controller commands here drive channels only, so no parameter value is ever derived from a
     * command.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }


    /**
     * Merges the rollet and jalousie state keys; Waiting appears in both and stays once, in its
     * first position, because the set keeps its first insertion. The curtain states (Waiting,
     * Opening, Closing) equal the rollet ones, so this set also covers every key getStatesByMode
     * can return.
     */
    @Override
    public LinkedHashSet<String> getStatesOfAllModes(){
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.addAll(getStatesOfRolletMode());
        states.addAll(getStatesOfJalousieMode());
        return states;
    }

    /**
     * Usual mode has no controller states, so it returns the empty set, as do unknown modes.
     */
    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode){
        LinkedHashSet<String> states = new LinkedHashSet<>();

        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_USUAL:
                return states;
            case MODE_ROLLET:
                return getStatesOfRolletMode();
            case MODE_JALOUSIE:
                return getStatesOfJalousieMode();
            case MODE_CURTAIN:
                return getStatesOfCurtainMode();

        }

        return states;
    }

    /**
     * Rollet mode moves through Waiting, Opening and Closing; getCommandKeyByControllerStateKey
     * and getStateKeyByControllerCommandKey map these to OutWait, OutOpen and OutClose and back.
     */
    private LinkedHashSet<String> getStatesOfRolletMode(){
        LinkedHashSet<String> states = new LinkedHashSet<>();

        states.add(ControllerState.Waiting.getKey());
        states.add(ControllerState.Opening.getKey());
        states.add(ControllerState.Closing.getKey());

        return states;
    }

    /**
     * Jalousie states pair with its five movement commands plus Waiting, in the same order as the
     * command keys of getCommandsKeysOfControllerByMode.
     */
    private LinkedHashSet<String> getStatesOfJalousieMode(){
        LinkedHashSet<String> states = new LinkedHashSet<>();

        states.add(ControllerState.Waiting.getKey());
        states.add(ControllerState.Lifting.getKey());
        states.add(ControllerState.Lowering.getKey());
        states.add(ControllerState.TurningUp.getKey());
        states.add(ControllerState.TurningDown.getKey());
        states.add(ControllerState.Comfort.getKey());

        return states;
    }

    private LinkedHashSet<String> getStatesOfCurtainMode(){
        LinkedHashSet<String> states = new LinkedHashSet<>();

        states.add(ControllerState.Waiting.getKey());
        states.add(ControllerState.Opening.getKey());
        states.add(ControllerState.Closing.getKey());

        return states;
    }


    /**
     * The channel mode does not change the state keys here; the call goes straight to the
     * controller-mode variant.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params){
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Unknown modes fall through the switch and give an empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params){
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_USUAL:
                return getStatesKeysOfChannelUsualMode(channelNumber);
            case MODE_ROLLET:
                return getStatesKeysOfChannelRolletMode(channelNumber);
            case MODE_JALOUSIE:
                return getStatesKeysOfChannelJalousieMode(channelNumber);
            case MODE_CURTAIN:
                return getStatesKeysOfChannelCurtainMode(channelNumber);
        }

        return statesKeys;
    }

    /**
     * In usual mode outputs have on/off states and inputs active/inactive states; the virtual
     * channel (6) is neither and gets an empty set.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelUsualMode(int channelNumber){
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        if(isOutChannel(channelNumber)){
            statesKeys.add(ChannelState.OutOn.getKey());
            statesKeys.add(ChannelState.OutOff.getKey());
        }
        else if(isInChannel(channelNumber)){
            statesKeys.add(ChannelState.InActive.getKey());
            statesKeys.add(ChannelState.InInactive.getKey());
        }

        return statesKeys;
    }

    /**
     * In the paired modes OUT1 and OUT2 have no states of their own (their state is the controller
     * state), so only OUT3 gets on/off and the inputs get active/inactive; the jalousie and
     * curtain variants below follow the same rule.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelRolletMode(int channelNumber){
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        if(channelNumber == CH_NUMB_OUT3){
            statesKeys.add(ChannelState.OutOn.getKey());
            statesKeys.add(ChannelState.OutOff.getKey());
        }
        else if(isInChannel(channelNumber)){
            statesKeys.add(ChannelState.InActive.getKey());
            statesKeys.add(ChannelState.InInactive.getKey());
        }

        return statesKeys;
    }

    private LinkedHashSet<String> getStatesKeysOfChannelJalousieMode(int channelNumber){
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        if(channelNumber == CH_NUMB_OUT3){
            statesKeys.add(ChannelState.OutOn.getKey());
            statesKeys.add(ChannelState.OutOff.getKey());
        }
        else if(isInChannel(channelNumber)){
            statesKeys.add(ChannelState.InActive.getKey());
            statesKeys.add(ChannelState.InInactive.getKey());
        }

        return statesKeys;
    }

    private LinkedHashSet<String> getStatesKeysOfChannelCurtainMode(int channelNumber){
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        if(channelNumber == CH_NUMB_OUT3){
            statesKeys.add(ChannelState.OutOn.getKey());
            statesKeys.add(ChannelState.OutOff.getKey());
        }
        else if(isInChannel(channelNumber)){
            statesKeys.add(ChannelState.InActive.getKey());
            statesKeys.add(ChannelState.InInactive.getKey());
        }

        return statesKeys;
    }

    /**
     * Returned as a HashSet, so callers cannot rely on the order of the four modes.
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
     * Output channels offer static/impulse, inputs offer the four link modes, and any other number
     * (such as the virtual channel) gets an empty set; the controller mode is not used.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber){

        LinkedHashSet<Byte> channelModes = new LinkedHashSet<>();

        if(isOutChannel(channelNumber)){
            channelModes.addAll(getOutChannelsModes());
            return channelModes;
        }

        if(isInChannel(channelNumber)) {
            channelModes.addAll(getInChannelsModes());
            return channelModes;
        }

        return channelModes;
    }

    /**
     * Static so it can be used without the instance; static comes before impulse in the returned
     * order.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes(){
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_OUT_STATIC);
        modes.add(MODE_CH_OUT_IMPULSE);
        return modes;
    }

    /**
     * Listed in link order: unlinked, then linked to OUT1, OUT2 and OUT3.
     */
    public static LinkedHashSet<Byte> getInChannelsModes(){
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_IN_UNLINKED);
        modes.add(MODE_CH_IN_LINKED_TO_OUT1);
        modes.add(MODE_CH_IN_LINKED_TO_OUT2);
        modes.add(MODE_CH_IN_LINKED_TO_OUT3);
        return modes;
    }

    /**
     * Any channel that is not an input, including the virtual channel, is treated as an output and
     * answered from its impulse flag; channel must be non-null.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel){
        int number = channel.getNumber();
        if(isInChannel(number))
            return getModeOfInChannel(controller, channel);
        else
            return getModeOfOutChannel(channel);
    }

    private byte getModeOfOutChannel(Channel channel){
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }

    private byte getModeOfInChannel(NetworkDevice device, Channel channel){
        // Reached only for inputs (getChannelMode checks first), so anything that is neither IN1
        // nor IN2 is IN3 and reads the combined parameter 17, while IN1 reads 14 and IN2 reads 16.
        int paramNumb = (channel.getNumber() == CH_NUMB_IN1) ? PARAM_NUMB_IN1_LINK : (channel.getNumber() == CH_NUMB_IN2) ? PARAM_NUMB_IN2_LINK : PARAM_NUMB_IN3_TYPE_AND_LINK;
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, device.getParameters());
        if(param == null)
            return -1;

        // Example: IN1 with link parameter 14 holding 2 yields MODE_CH_IN_LINKED_TO_OUT2; IN3
        // takes the second byte of parameter 17 before the same switch is applied.
        int value = param.getValue();
        // Link of IN3 is kept in the second byte of the type-and-link parameter
        if(paramNumb == PARAM_NUMB_IN3_TYPE_AND_LINK)
            value = Converter.intToByteArray_2(value, true)[1];

        byte mode;

        // The link value holds the channel mode: 0 is unlinked and 1..3 link to
        // OUT1..OUT3. Other values, or a missing parameter, give -1.
        switch (value){
            case 0:
                mode = MODE_CH_IN_UNLINKED;
                break;
            case 1:
                mode = MODE_CH_IN_LINKED_TO_OUT1;
                break;
            case 2:
                mode = MODE_CH_IN_LINKED_TO_OUT2;
                break;
            case 3:
                mode = MODE_CH_IN_LINKED_TO_OUT3;
                break;
            default:
                mode = -1;
        }

        return mode;
    }

    /**
     * Parameters of this controller have no modes, so every parameter number gets an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber){
        return new LinkedHashSet<>();
    }

    /**
     * OutSetValue is checked before the mode, so in every mode it passes the given channelValue
     * through unchanged; other keys depend on the mode and on which channel is asked.
     * Integer.MIN_VALUE means no value applies.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue){
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return channelValue;

        // Uses getModeBits, so the switch below compares only the reduced mode with
        // MODE_USUAL..MODE_CURTAIN.
        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode){

            case MODE_USUAL:
                return getChannelValueByCommandKeyAndControllerValue_Usual(commandKey);

            case MODE_ROLLET:
                return getChannelValueByCommandKeyAndControllerValue_Rollet(channelNumber, commandKey);

            case MODE_JALOUSIE:
                return getChannelValueByCommandKeyAndControllerValue_Jalousie(channelNumber, commandKey);

            case MODE_CURTAIN:
                return getChannelValueByCommandKeyAndControllerValue_Curtain(channelNumber, commandKey);

            default:
                return Integer.MIN_VALUE;
        }
    }

    /**
     * In usual mode the channel number does not matter: every channel gets the plain on/off/stop
     * mapping.
     */
    private int getChannelValueByCommandKeyAndControllerValue_Usual(String commandKey){
        return getChannelValueByCommandKeyAndControllerValue_OutChannelUsualMode(commandKey);
    }

    /**
     * OUT3 keeps the usual mapping; OUT1 and OUT2 get their half of the rollet pair. Example:
     * OutOpen gives 1 for OUT1 and 0 for OUT2, OutClose the reverse, and OutStop or OutWait give 0
     * for both. Inputs and unknown keys give Integer.MIN_VALUE.
     */
    private int getChannelValueByCommandKeyAndControllerValue_Rollet(int numberOfStartChannel, String commandKey){
        if(numberOfStartChannel == CH_NUMB_OUT3)
            return getChannelValueByCommandKeyAndControllerValue_OutChannelUsualMode(commandKey);

        if(commandKey.equals(ChannelCommandType.OutOpen.toString())){
            if(numberOfStartChannel == CH_NUMB_OUT1)
                return 1;
            else if(numberOfStartChannel == CH_NUMB_OUT2)
                return 0;
        }
        else if(commandKey.equals(ChannelCommandType.OutClose.toString())){
            if(numberOfStartChannel == CH_NUMB_OUT1)
                return 0;
            else if(numberOfStartChannel == CH_NUMB_OUT2)
                return 1;
        }
        else if(commandKey.equals(ChannelCommandType.OutStop.toString()) || commandKey.equals(ChannelCommandType.OutWait.toString())){
            // OutWait is treated like OutStop, so a waiting controller state resolves to both
            // outputs off.
            if(numberOfStartChannel == CH_NUMB_OUT1 || numberOfStartChannel == CH_NUMB_OUT2)
                return 0;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Same scheme as rollet, with the jalousie values: OutLift gives 100 on OUT1, OutLower 100 on
     * OUT2, OutTurnUp 1 on OUT1, OutTurnDown 1 on OUT2, OutComfort 200 on OUT1, and the other
     * output 0 in each case.
     */
    private int getChannelValueByCommandKeyAndControllerValue_Jalousie(int numberOfStartChannel, String commandKey){
        if(numberOfStartChannel == CH_NUMB_OUT3)
            return getChannelValueByCommandKeyAndControllerValue_OutChannelUsualMode(commandKey);

        if(commandKey.equals(ChannelCommandType.OutLift.toString())){
            if(numberOfStartChannel == CH_NUMB_OUT1)
                return VALUE_LIFT;
            else if(numberOfStartChannel == CH_NUMB_OUT2)
                return 0;
        }
        else if(commandKey.equals(ChannelCommandType.OutLower.toString())){
            if(numberOfStartChannel == CH_NUMB_OUT1)
                return 0;
            else if(numberOfStartChannel == CH_NUMB_OUT2)
                return VALUE_LOWER;
        }
        else if(commandKey.equals(ChannelCommandType.OutTurnUp.toString())){
            if(numberOfStartChannel == CH_NUMB_OUT1)
                return 1;
            else if(numberOfStartChannel == CH_NUMB_OUT2)
                return 0;
        }
        else if(commandKey.equals(ChannelCommandType.OutTurnDown.toString())){
            if(numberOfStartChannel == CH_NUMB_OUT1)
                return 0;
            else if(numberOfStartChannel == CH_NUMB_OUT2)
                return 1;
        }
        else if(commandKey.equals(ChannelCommandType.OutComfort.toString())){
            if(numberOfStartChannel == CH_NUMB_OUT1)
                return VALUE_COMFORT;
            else if(numberOfStartChannel == CH_NUMB_OUT2)
                return 0;
        }
        else if(commandKey.equals(ChannelCommandType.OutStop.toString())  || commandKey.equals(ChannelCommandType.OutWait.toString())){
            if(numberOfStartChannel == CH_NUMB_OUT1 || numberOfStartChannel == CH_NUMB_OUT2)
                return 0;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Unlike getChannelsValuesOfController, which leaves the idle side out of the map, this
     * per-channel query answers 0 for it; for example OutOpen on OUT2 gives 0. Stop and wait give
     * 50 on both outputs.
     */
    private int getChannelValueByCommandKeyAndControllerValue_Curtain(int numberOfStartChannel, String commandKey){
        if(numberOfStartChannel == CH_NUMB_OUT3)
            return getChannelValueByCommandKeyAndControllerValue_OutChannelUsualMode(commandKey);

        if(commandKey.equals(ChannelCommandType.OutOpen.toString())){
            if(numberOfStartChannel == CH_NUMB_OUT1)
                return VALUE_CURTAIN_OPEN;
            else if(numberOfStartChannel == CH_NUMB_OUT2)
                return 0;
        }
        else if(commandKey.equals(ChannelCommandType.OutClose.toString())){
            if(numberOfStartChannel == CH_NUMB_OUT1)
                return 0;
            else if(numberOfStartChannel == CH_NUMB_OUT2)
                return VALUE_CURTAIN_CLOSE;
        }
        else if(commandKey.equals(ChannelCommandType.OutStop.toString())  || commandKey.equals(ChannelCommandType.OutWait.toString())){
            if(numberOfStartChannel == CH_NUMB_OUT1 || numberOfStartChannel == CH_NUMB_OUT2)
                return VALUE_CURTAIN_STOP;
        }
        else if(commandKey.equals(ChannelCommandType.OutPartOpen.toString())){
            if(numberOfStartChannel == CH_NUMB_OUT1)
                return VALUE_CURTAIN_PART_OPEN;
            else if(numberOfStartChannel == CH_NUMB_OUT2)
                return 0;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Plain output mapping: OutOn gives 1, while OutOff and OutStop both give 0; any other key
     * gives Integer.MIN_VALUE.
     */
    private int getChannelValueByCommandKeyAndControllerValue_OutChannelUsualMode(String commandKey){

        if(commandKey.equals(ChannelCommandType.OutOn.toString()))
            return 1;
        else if(commandKey.equals(ChannelCommandType.OutOff.toString()))
            return 0;
        else if(commandKey.equals(ChannelCommandType.OutStop.toString()))
            return 0;

        return Integer.MIN_VALUE;
    }

    /**
     * Like getChannelValueByCommandKeyAndControllerValue, but in the paired modes only OUT3 gets a
     * value from a channel command; OUT1, OUT2 and the inputs give Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue){
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return channelValue;

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode){

            case MODE_USUAL:
                return getChannelValueByCommandKeyAndChannelValue_OutChannelUsualMode(commandKey);

            case MODE_ROLLET:
            case MODE_JALOUSIE:
            case MODE_CURTAIN:
                return (channelNumber == CH_NUMB_OUT3) ? getChannelValueByCommandKeyAndChannelValue_OutChannelUsualMode(commandKey) : Integer.MIN_VALUE;

            default:
                return Integer.MIN_VALUE;
        }
    }

    /**
     * Same on/off/stop mapping as
     * getChannelValueByCommandKeyAndControllerValue_OutChannelUsualMode, kept as a separate method
     * for the channel-value path.
     */
    private int getChannelValueByCommandKeyAndChannelValue_OutChannelUsualMode(String commandKey){

        if(commandKey.equals(ChannelCommandType.OutOn.toString()))
            return 1;
        else if(commandKey.equals(ChannelCommandType.OutOff.toString()))
            return 0;
        else if(commandKey.equals(ChannelCommandType.OutStop.toString()))
            return 0;

        return Integer.MIN_VALUE;
    }

    /**
     * Any entry for OUT3 means the values describe an independent channel rather than the
     * OUT1/OUT2 pair, so no controller command is derived. In the paired modes the mapping back to
     * a command key is left to the matching mode helper; usual and unknown modes give an empty
     * key.
     */
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        if(channelsValues.get(CH_NUMB_OUT3) != null){
            return "";
        }

        switch (ControllersParametersHelper.getModeBits(controllerMode)){

            case MODE_USUAL:
                return "";

            case MODE_ROLLET:
                return mRolletHelper.getCommandKeyOfControllerByChannelsValues(channelsValues);

            case MODE_JALOUSIE:
                return mJalousieHelper.getCommandKeyOfControllerByChannelsValues(channelsValues);

            case MODE_CURTAIN:
                return mCurtainHelper.getCommandKeyOfControllerByChannelsValues(channelsValues);

            default:
                return "";
        }
    }

    /**
     * Reduces the mode with getModeByte before calling the private overload, which applies
     * getModeBits itself, so both reductions are applied in that order.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        return getCommandKeyByChannelValue(ControllersParametersHelper.getModeByte(controllerMode), channelNumber, channelValue, channels);
    }

    /**
     * Inputs are answered first and the same way in every mode; outputs depend on the mode; the
     * virtual channel, or an unknown mode for an output, gives an empty key.
     */
    private String getCommandKeyByChannelValue(byte controllerMode, int numberOfChannel, int channelValue, Collection<Channel> channelsCollection){

        if(isInChannel(numberOfChannel))
            return getCommandKeyByChannelValue_InChannel(channelValue);

        if(isOutChannel(numberOfChannel)) {
            byte mode = ControllersParametersHelper.getModeBits(controllerMode);

            if (mode == MODE_USUAL)
                return getCommandKeyByChannelValue_OutChannel_Usual(channelValue, numberOfChannel, channelsCollection);

            if (mode == MODE_ROLLET)
                return getCommandKeyByChannelValue_OutChannel_Rollet(numberOfChannel, channelValue, channelsCollection);

            if (mode == MODE_JALOUSIE)
                return getCommandKeyByChannelValue_OutChannel_Jalousie(numberOfChannel, channelValue, channelsCollection);

            if (mode == MODE_CURTAIN)
                return getCommandKeyByChannelValue_OutChannel_Curtain(numberOfChannel, channelValue, channelsCollection);
        }

        return "";
    }

    /**
     * Any positive value counts as active and 0 as inactive; a negative value gives an empty key.
     */
    private String getCommandKeyByChannelValue_InChannel(int channelValue){

        if(channelValue == 0)
            return ChannelCommandType.InInactive.toString();
        else if(channelValue > 0)
            return ChannelCommandType.InActive.toString();

        return "";
    }

    /**
     * A channel missing from the collection reads as OutOff; otherwise 0 gives OutOff and every
     * other value, negative ones included, gives OutOn.
     */
    private String getCommandKeyByChannelValue_OutChannel_Usual(int channelValue, int numberOfChannel, Collection<Channel> channelsCollection){

        Channel channel = ChannelsHelper.getChannelByNumb(channelsCollection, numberOfChannel);
        if(channel == null)
            return ChannelCommandType.OutOff.toString();

        if(channelValue == 0)
            return ChannelCommandType.OutOff.toString();
        else
            return ChannelCommandType.OutOn.toString();
    }

    /**
     * OUT3 uses the usual mapping; otherwise a value on one side implies the command. Example:
     * OUT1 at 1 gives OutOpen, OUT1 at 0 gives OutClose, OUT2 at 1 gives OutClose and OUT2 at 0
     * gives OutOpen. A negative value gives an empty key.
     */
    private String getCommandKeyByChannelValue_OutChannel_Rollet(int numberOfChannel, int channelValue, Collection<Channel> channelsCollection){

        if(numberOfChannel == CH_NUMB_OUT3)
            return getCommandKeyByChannelValue_OutChannel_Usual(channelValue, numberOfChannel, channelsCollection);

        if(channelValue == 0){
            if(numberOfChannel == CH_NUMB_OUT1)
                return ChannelCommandType.OutClose.toString();
            else if(numberOfChannel == CH_NUMB_OUT2)
                return ChannelCommandType.OutOpen.toString();
        }
        else if(channelValue > 0){

            if(numberOfChannel == CH_NUMB_OUT1)
                return ChannelCommandType.OutOpen.toString();
            else if(numberOfChannel == CH_NUMB_OUT2)
                return ChannelCommandType.OutClose.toString();
        }

        return "";
    }

    /**
     * Matches exact values only: 100 on OUT1 is OutLift, 100 on OUT2 OutLower, 1 on OUT1
     * OutTurnUp, 1 on OUT2 OutTurnDown, 200 on OUT1 OutComfort. A value of 0, or 200 on OUT2,
     * gives an empty key.
     */
    private String getCommandKeyByChannelValue_OutChannel_Jalousie(int numberOfChannel, int channelValue, Collection<Channel> channelsCollection){

        if(numberOfChannel == CH_NUMB_OUT3)
            return getCommandKeyByChannelValue_OutChannel_Usual(channelValue, numberOfChannel, channelsCollection);

        if(channelValue == 100 && numberOfChannel == CH_NUMB_OUT1) //100 - UP
            return ChannelCommandType.OutLift.toString();
        else if(channelValue == 100 && numberOfChannel == CH_NUMB_OUT2)
            return ChannelCommandType.OutLower.toString();
        else if(channelValue == 1 && numberOfChannel == CH_NUMB_OUT1)
            return ChannelCommandType.OutTurnUp.toString();
        else if(channelValue == 1 && numberOfChannel == CH_NUMB_OUT2)
            return ChannelCommandType.OutTurnDown.toString();
        else if(channelValue == 200 && numberOfChannel == CH_NUMB_OUT1)
            return ChannelCommandType.OutComfort.toString();

        return "";
    }

    /**
     * Matches 100 on OUT1 (OutOpen), 100 on OUT2 (OutClose) and 200 on OUT1 (OutPartOpen); the
     * stop value 50 and 0 on either output give an empty key.
     */
    private String getCommandKeyByChannelValue_OutChannel_Curtain(int numberOfChannel, int channelValue, Collection<Channel> channelsCollection){

        if(numberOfChannel == CH_NUMB_OUT3)
            return getCommandKeyByChannelValue_OutChannel_Usual(channelValue, numberOfChannel, channelsCollection);

        if(channelValue == 100 && numberOfChannel == CH_NUMB_OUT1)//100 - UP
            return ChannelCommandType.OutOpen.toString();
        else if(channelValue == 100 && numberOfChannel == CH_NUMB_OUT2)
            return ChannelCommandType.OutClose.toString();
        else if(channelValue == 200 && numberOfChannel == CH_NUMB_OUT1)
            return ChannelCommandType.OutPartOpen.toString();

        return "";
    }

    /**
     * Names the output that carries the non-zero value of a controller command, so callers can
     * read one channel to recognise the command. Stop, wait and every key in usual or unknown mode
     * give -1.
     */
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode){

            case MODE_ROLLET:

                if(commandKey.equals(ChannelCommandType.OutOpen.toString()))
                    return CH_NUMB_OUT1;

                if(commandKey.equals(ChannelCommandType.OutClose.toString()))
                    return CH_NUMB_OUT2;

                break;

            case MODE_JALOUSIE:

                if(commandKey.equals(ChannelCommandType.OutLift.toString()))
                    return CH_NUMB_OUT1;

                if(commandKey.equals(ChannelCommandType.OutLower.toString()))
                    return CH_NUMB_OUT2;

                if(commandKey.equals(ChannelCommandType.OutTurnUp.toString()))
                    return CH_NUMB_OUT1;

                if(commandKey.equals(ChannelCommandType.OutTurnDown.toString()))
                    return CH_NUMB_OUT2;

                if(commandKey.equals(ChannelCommandType.OutComfort.toString()))
                    return CH_NUMB_OUT1;

                break;

            case MODE_CURTAIN:

                if(commandKey.equals(ChannelCommandType.OutOpen.toString()))
                    return CH_NUMB_OUT1;

                if(commandKey.equals(ChannelCommandType.OutClose.toString()))
                    return CH_NUMB_OUT2;

                if(commandKey.equals(ChannelCommandType.OutPartOpen.toString()))
                    return CH_NUMB_OUT1;

                break;

        }

        return -1;
    }

    /**
     * The non-zero value that getChannelNumberWithSignificantValueByControllerMode's channel
     * carries for the command, matching getChannelsValuesOfController. Curtain OutStop gives 50
     * here, while rollet and jalousie stop give Integer.MIN_VALUE because their stop leaves both
     * outputs at 0.
     */
    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode){

            case MODE_ROLLET:

                if(commandKey.equals(ChannelCommandType.OutOpen.toString()))
                    return 1;

                if(commandKey.equals(ChannelCommandType.OutClose.toString()))
                    return 1;

                break;

            case MODE_JALOUSIE:

                if(commandKey.equals(ChannelCommandType.OutLift.toString()))
                    return 100;

                if(commandKey.equals(ChannelCommandType.OutLower.toString()))
                    return 100;

                if(commandKey.equals(ChannelCommandType.OutTurnUp.toString()))
                    return 1;

                if(commandKey.equals(ChannelCommandType.OutTurnDown.toString()))
                    return 1;

                if(commandKey.equals(ChannelCommandType.OutComfort.toString()))
                    return 200;

                break;

            case MODE_CURTAIN:

                if(commandKey.equals(ChannelCommandType.OutOpen.toString()))
                    return 100;

                if(commandKey.equals(ChannelCommandType.OutClose.toString()))
                    return 100;

                if(commandKey.equals(ChannelCommandType.OutPartOpen.toString()))
                    return 200;
                if(commandKey.equals(ChannelCommandType.OutStop.toString()))
                    return 50;

                break;

        }

        return Integer.MIN_VALUE;
    }

    /**
     * stateKey must be non-null. Waiting gives OutWait straight away; the other rollet and
     * jalousie states map to their movement command, and any other state key gives an empty
     * string.
     */
    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        String commandKey = "";

        if(stateKey.equals(ControllerState.Waiting.getKey()))
            return ChannelCommandType.OutWait.toString();

        //Rollet
        if(stateKey.equals(ControllerState.Opening.getKey()))
            commandKey = ChannelCommandType.OutOpen.toString();
        else if(stateKey.equals(ControllerState.Closing.getKey()))
            commandKey = ChannelCommandType.OutClose.toString();
        else if(stateKey.equals(ControllerState.Waiting.getKey()))
            commandKey = ChannelCommandType.OutWait.toString();

        //Jalousie
        else if(stateKey.equals(ControllerState.Lifting.getKey()))
            commandKey = ChannelCommandType.OutLift.toString();
        else if(stateKey.equals(ControllerState.Lowering.getKey()))
            commandKey = ChannelCommandType.OutLower.toString();
        else if(stateKey.equals(ControllerState.TurningUp.getKey()))
            commandKey = ChannelCommandType.OutTurnUp.toString();
        else if(stateKey.equals(ControllerState.TurningDown.getKey()))
            commandKey = ChannelCommandType.OutTurnDown.toString();
        else if(stateKey.equals(ControllerState.Comfort.getKey()))
            commandKey = ChannelCommandType.OutComfort.toString();


        return commandKey;

    }

    /**
     * Inverse of getCommandKeyByControllerStateKey for the same keys; OutWait returns Waiting at
     * once, and commands without a state (OutStop, OutPartOpen, channel commands) give an empty
     * string.
     */
    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        String stateKey = "";

        if(controllerCommandKey.equals(ChannelCommandType.OutWait.toString()))
            return ControllerState.Waiting.getKey();

        //Rollet
        if(controllerCommandKey.equals(ChannelCommandType.OutOpen.toString()))
            stateKey = ControllerState.Opening.getKey();
        else if(controllerCommandKey.equals(ChannelCommandType.OutClose.toString()))
            stateKey = ControllerState.Closing.getKey();
        else if(controllerCommandKey.equals(ChannelCommandType.OutWait.toString()))
            stateKey = ControllerState.Waiting.getKey();

            //Jalousie
        else if(controllerCommandKey.equals(ChannelCommandType.OutLift.toString()))
            stateKey = ControllerState.Lifting.getKey();
        else if(controllerCommandKey.equals(ChannelCommandType.OutLower.toString()))
            stateKey = ControllerState.Lowering.getKey();
        else if(controllerCommandKey.equals(ChannelCommandType.OutTurnUp.toString()))
            stateKey = ControllerState.TurningUp.getKey();
        else if(controllerCommandKey.equals(ChannelCommandType.OutTurnDown.toString()))
            stateKey = ControllerState.TurningDown.getKey();
        else if(controllerCommandKey.equals(ChannelCommandType.OutComfort.toString()))
            stateKey = ControllerState.Comfort.getKey();


        return stateKey;

    }

    /**
     * True for rollet and jalousie only; curtain mode and usual mode answer false.
     */
    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {

        byte modeByte = ControllersParametersHelper.getModeByte(controllerMode);

        return (modeByte == MODE_ROLLET
                || modeByte == MODE_JALOUSIE);
    }

    /**
     * All six real channels are marked true whatever the mode; the virtual channel is not in the
     * map.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode){
        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<>();
        signedByChannelsNumbers.put(CH_NUMB_OUT1, true);
        signedByChannelsNumbers.put(CH_NUMB_OUT2, true);
        signedByChannelsNumbers.put(CH_NUMB_OUT3, true);
        signedByChannelsNumbers.put(CH_NUMB_IN1, true);
        signedByChannelsNumbers.put(CH_NUMB_IN2, true);
        signedByChannelsNumbers.put(CH_NUMB_IN3, true);

        return signedByChannelsNumbers;
    }

    /**
     * Values need no conversion for this controller, so each convert method returns a new map with
     * the same entries; the linked variants keep the input's iteration order.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer>  channelsValues){
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer>  paramsValues){
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer>  channelsValues){
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer>  paramsValues){
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues){
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues){
        return new HashMap<>(channelsValues);
    }

    /**
     * In usual mode every channel goes through the single-command rule; in the paired modes only
     * OUT3 does and other channels give an empty key, as do unknown modes. channel must be
     * non-null.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel){

        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_USUAL:
                return getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);

            case MODE_ROLLET:
            case MODE_JALOUSIE:
            case MODE_CURTAIN:
                return (channel.getNumber() == CH_NUMB_OUT3) ? getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel) : "";
        }

        return "";
    }

    /**
     * Inputs have no single command. For an output, an impulse-type channel always offers OutOn,
     * and a static channel offers OutOn while its value is 0 and OutOff otherwise, so one button
     * toggles it.
     */
    private String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(Channel channel){

        if(isInChannel(channel.getNumber()))
            return "";


        if(ChannelsHelper.isImpulseByType(channel.getChannelType()) || ChannelsHelper.getChannelValueAsInteger(channel) == 0)
            return ChannelCommandType.OutOn.toString();

        return ChannelCommandType.OutOff.toString();
    }

    /**
     * The mode comes from parameter 0 in params, not from an argument, so a list without the mode
     * parameter gives no tags; unknown modes also give an empty list.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params){
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, params);
        if(modeParam == null)
            return new ArrayList<>();

        switch (ControllersParametersHelper.getModeBits(modeParam.getValue())){
            case MODE_USUAL:
                return getSpeechTagsForNewChannelsValuesUsual(channelsValues, params);

            case MODE_ROLLET:
                return getSpeechTagsForNewChannelsValuesRollet(channelsValues, params);

            case MODE_JALOUSIE:
                return getSpeechTagsForNewChannelsValuesJalousie(channelsValues, params);

            case MODE_CURTAIN:
                return getSpeechTagsForNewChannelsValuesCurtain(channelsValues, params);

        }
        return new ArrayList<>();
    }

    /**
     * Walks channelsValues in its insertion order and appends the title of the ON or OFF tag
     * parameter for each channel, so tags come out in the same order as the values. Example: OUT2
     * set to 0 looks up -104. Values must be non-null, since each is unboxed for the comparison
     * with 0; a channel number without a case keeps Integer.MIN_VALUE and is looked up with that
     * number.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesUsual(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params){
        ArrayList<String> names = new ArrayList<>();

        for (int channelNumber : channelsValues.keySet()){
            int tagNumb = Integer.MIN_VALUE;

            switch (channelNumber){
                case CH_NUMB_OUT1:
                    tagNumb = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_OUT1_SPEECH_TAG_OFF : PARAM_NUMB_OUT1_SPEECH_TAG_ON;
                    break;
                case CH_NUMB_OUT2:
                    tagNumb = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_OUT2_SPEECH_TAG_OFF : PARAM_NUMB_OUT2_SPEECH_TAG_ON;
                    break;
                case CH_NUMB_OUT3:
                    tagNumb = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_OUT3_SPEECH_TAG_OFF : PARAM_NUMB_OUT3_SPEECH_TAG_ON;
                    break;
                case CH_NUMB_IN1:
                    tagNumb = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
                    break;
                case CH_NUMB_IN2:
                    tagNumb = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;
                    break;
                case CH_NUMB_IN3:
                    tagNumb = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN3_SPEECH_TAG_OFF : PARAM_NUMB_IN3_SPEECH_TAG_ON;
                    break;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(tagNumb, params);
            if(param != null)
                names.add(param.getTitle());
        }

        return names;
    }

    /**
     * OUT1 at VALUE_TURN_UP announces opening and OUT2 at VALUE_TURN_DOWN announces closing. Any
     * other OUT1/OUT2 value, such as 0, reaches the switch, finds no case and keeps
     * Integer.MIN_VALUE; OUT3 and the inputs use their own ON/OFF tags.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesRollet(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params){
        ArrayList<String> names = new ArrayList<>();

        for (int channelNumber : channelsValues.keySet()){
            int tagNumb = Integer.MIN_VALUE;

            if(channelNumber == CH_NUMB_OUT1 && channelsValues.get(channelNumber) == VALUE_TURN_UP)
                tagNumb = PARAM_NUMB_SPEECH_TAG_OPEN_ROLLET;
            else if(channelNumber == CH_NUMB_OUT2 && channelsValues.get(channelNumber) == VALUE_TURN_DOWN)
                tagNumb = PARAM_NUMB_SPEECH_TAG_CLOSE_ROLLET;
            else {
                switch (channelNumber) {
                    case CH_NUMB_OUT3:
                        tagNumb = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_OUT3_SPEECH_TAG_OFF : PARAM_NUMB_OUT3_SPEECH_TAG_ON;
                        break;
                    case CH_NUMB_IN1:
                        tagNumb = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
                        break;
                    case CH_NUMB_IN2:
                        tagNumb = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;
                        break;
                    case CH_NUMB_IN3:
                        tagNumb = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN3_SPEECH_TAG_OFF : PARAM_NUMB_IN3_SPEECH_TAG_ON;
                        break;
                }
            }


            ControllersParameter param = ControllersParametersHelper.getParamByNumber(tagNumb, params);
            if(param != null)
                names.add(param.getTitle());
        }



        return names;
    }

    /**
     * OUT1 values 1, 100 and 200 select the turn-up, lift and comfort tags, and OUT2 values 1 and
     * 100 the turn-down and lower tags; any other OUT1/OUT2 value sets tagNumb to -128, which is
     * then looked up like any other number. Example: {OUT1=100, OUT2=0} gives the lift tag
     * followed by the lookup for -128.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesJalousie(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params){
        ArrayList<String> names = new ArrayList<>();

        for (int channelNumber : channelsValues.keySet()){
            int tagNumb = Integer.MIN_VALUE;

            if(channelNumber == CH_NUMB_OUT1){

                if(channelsValues.get(channelNumber) == VALUE_TURN_UP)
                    tagNumb = PARAM_NUMB_SPEECH_TAG_TURN_UP;
                else if(channelsValues.get(channelNumber) == VALUE_LIFT)
                    tagNumb = PARAM_NUMB_SPEECH_TAG_LIFT;
                else if(channelsValues.get(channelNumber) == VALUE_COMFORT)
                    tagNumb = PARAM_NUMB_SPEECH_TAG_COMFORT;
                else
                    tagNumb = -128;

            }
            else if(channelNumber == CH_NUMB_OUT2){

                if(channelsValues.get(channelNumber) == VALUE_TURN_DOWN)
                    tagNumb = PARAM_NUMB_SPEECH_TAG_TURN_DOWN;
                else if(channelsValues.get(channelNumber) == VALUE_LOWER)
                    tagNumb = PARAM_NUMB_SPEECH_TAG_LOWER;
                else
                    tagNumb = -128;

            }
            else
            {
                switch (channelNumber) {
                    case CH_NUMB_OUT3:
                        tagNumb = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_OUT3_SPEECH_TAG_OFF : PARAM_NUMB_OUT3_SPEECH_TAG_ON;
                        break;
                    case CH_NUMB_IN1:
                        tagNumb = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
                        break;
                    case CH_NUMB_IN2:
                        tagNumb = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;
                        break;
                    case CH_NUMB_IN3:
                        tagNumb = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN3_SPEECH_TAG_OFF : PARAM_NUMB_IN3_SPEECH_TAG_ON;
                        break;
                }
            }


            ControllersParameter param = ControllersParametersHelper.getParamByNumber(tagNumb, params);
            if(param != null)
                names.add(param.getTitle());
        }



        return names;
    }

    /**
     * OUT1 at 100 or 200 selects the open or part-open (STEP) tag and OUT2 at 100 the close tag;
     * the stop value 50 and any other OUT1/OUT2 value use -128. OUT3 and the inputs use their
     * ON/OFF tags.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesCurtain(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params){
        ArrayList<String> names = new ArrayList<>();

        for (int channelNumber : channelsValues.keySet()){
            int tagNumb = Integer.MIN_VALUE;

            if(channelNumber == CH_NUMB_OUT1){

                if(channelsValues.get(channelNumber) == VALUE_CURTAIN_OPEN)
                    tagNumb = PARAM_NUMB_SPEECH_TAG_OPEN_CURTAIN;
                else if(channelsValues.get(channelNumber) == VALUE_CURTAIN_PART_OPEN)
                    tagNumb = PARAM_NUMB_SPEECH_TAG_STEP_CURTAIN;
                else
                    tagNumb = -128;

            }
            else if(channelNumber == CH_NUMB_OUT2){

                if(channelsValues.get(channelNumber) == VALUE_CURTAIN_CLOSE)
                    tagNumb = PARAM_NUMB_SPEECH_TAG_CLOSE_CURTAIN;
                else
                    tagNumb = -128;

            }
            else
            {
                switch (channelNumber) {
                    case CH_NUMB_OUT3:
                        tagNumb = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_OUT3_SPEECH_TAG_OFF : PARAM_NUMB_OUT3_SPEECH_TAG_ON;
                        break;
                    case CH_NUMB_IN1:
                        tagNumb = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
                        break;
                    case CH_NUMB_IN2:
                        tagNumb = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;
                        break;
                    case CH_NUMB_IN3:
                        tagNumb = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN3_SPEECH_TAG_OFF : PARAM_NUMB_IN3_SPEECH_TAG_ON;
                        break;
                }
            }


            ControllersParameter param = ControllersParametersHelper.getParamByNumber(tagNumb, params);
            if(param != null)
                names.add(param.getTitle());
        }



        return names;
    }

    /**
     * Channel names are not derived from parameter values here, so the method reports that nothing
     * changed.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues){
        return false;
    }

    /**
     * Usual mode answers true for every channel number; in the paired modes only OUT3 and the
     * inputs count, since OUT1 and OUT2 carry multi-valued commands such as 100 and 200; unknown
     * modes give false.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber){
        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_USUAL:
                return true;

            case MODE_ROLLET:
            case MODE_JALOUSIE:
            case MODE_CURTAIN:
                return channelNumber == CH_NUMB_OUT3 || isInChannel(channelNumber);

        }

        return false;
    }

    /**
     * Collects the keys of impulse-type outputs that can be driven on their own: every output in
     * usual mode, only OUT3 in the paired modes, none for an unknown mode. params is not used.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_USUAL:
                return getIdsOfIndependenceOutImpulseChannels_Usual(channels, controller);

            case MODE_ROLLET:
            case MODE_JALOUSIE:
            case MODE_CURTAIN:
                return getIdOfOut3OnlyImpulseOnly(channels, controller);

        }

        return new LinkedHashSet<>();
    }

    /**
     * Keys are built with UniversalKeyHelper_ControllerIdentifier.createKeyForChannel and kept in
     * the iteration order of channels; inputs and the virtual channel are skipped.
     */
    private LinkedHashSet<String> getIdsOfIndependenceOutImpulseChannels_Usual(Collection<Channel> channels, Controller controller){
        LinkedHashSet<String> idsOfIndependenceOutChannels = new LinkedHashSet<>();

        for (Channel channel : channels){

            if(!isOutChannel(channel.getNumber()))
                continue;

            if(ChannelsHelper.isImpulseByType(channel.getChannelType()))
                idsOfIndependenceOutChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }

        return idsOfIndependenceOutChannels;
    }

    /**
     * Looks up only OUT3; a missing OUT3, or one that is not impulse-type, gives an empty set.
     */
    private LinkedHashSet<String> getIdOfOut3OnlyImpulseOnly(Collection<Channel> channels, Controller controller){
        LinkedHashSet<String> idsOfIndependenceOutChannels = new LinkedHashSet<>();

        Channel channel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_OUT3);
        if(channel != null){
            if(ChannelsHelper.isImpulseByType(channel.getChannelType()))
                idsOfIndependenceOutChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }

        return idsOfIndependenceOutChannels;
    }

    /**
     * Counterpart of getKeysOfIndependenceOutImpulseChannels for static (non-impulse) outputs,
     * with the same mode rule.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller){
        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_USUAL:
                return getIdsOfIndependenceOutTriggerChannels_Usual(channels, controller);

            case MODE_ROLLET:
            case MODE_JALOUSIE:
            case MODE_CURTAIN:
                return getIdOfOut3OnlyTriggerOnly(channels, controller);

        }

        return new LinkedHashSet<>();
    }

    /**
     * Same loop as the impulse variant with the type test inverted, so each output lands in
     * exactly one of the two sets.
     */
    private LinkedHashSet<String> getIdsOfIndependenceOutTriggerChannels_Usual(Collection<Channel> channels, Controller controller){
        LinkedHashSet<String> idsOfIndependenceOutChannels = new LinkedHashSet<>();

        for (Channel channel : channels){

            if(!isOutChannel(channel.getNumber()))
                continue;

            if(!ChannelsHelper.isImpulseByType(channel.getChannelType()))
                idsOfIndependenceOutChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }

        return idsOfIndependenceOutChannels;
    }

    /**
     * Only OUT3, and only when it is not impulse-type.
     */
    private LinkedHashSet<String> getIdOfOut3OnlyTriggerOnly(Collection<Channel> channels, Controller controller){
        LinkedHashSet<String> idsOfIndependenceOutChannels = new LinkedHashSet<>();

        Channel channel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_OUT3);
        if(channel != null){
            if(!ChannelsHelper.isImpulseByType(channel.getChannelType()))
                idsOfIndependenceOutChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }

        return idsOfIndependenceOutChannels;
    }


    /**
     * Channels are treated as discrete whatever the mode or channel number, so conversion goes
     * through the discrete-channel helpers of ChannelsHelper in both directions.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue){
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue){
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    /**
     * Parameter values go through ControllersParametersHelper with the same fixed argument in both
     * directions, so a round trip uses matching settings.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue){
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue){
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    /**
     * Parameter masks are not supported: the UI text is empty and the model value is
     * Integer.MIN_VALUE.
     */
    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue){
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue){
        return Integer.MIN_VALUE;
    }

    /**
     * Statistics values need no conversion for this controller, so the same object is returned.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data){
        return data;
    }


    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    /**
     * Statistics always cover all six real channels in the same order; the mode, firmware version
     * and params do not change the list.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params){
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_IN1);
        channelsNumbers.add(CH_NUMB_IN2);
        channelsNumbers.add(CH_NUMB_IN3);

        return channelsNumbers;
    }

    /**
     * Same six channels as the mode-aware variant, as a list.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion){
        ArrayList<Integer> channelsNumbers = new ArrayList<>();
        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_IN1);
        channelsNumbers.add(CH_NUMB_IN2);
        channelsNumbers.add(CH_NUMB_IN3);

        return channelsNumbers;
    }

    /**
     * Only the mode parameter (0) is recorded in statistics, so a statistics row can be read with
     * the mode it was recorded under.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion){
        ArrayList<Integer> paramsNumbers = new ArrayList<>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }

    /**
     * In usual mode each output gets its own row. In the paired modes the first row shows the
     * controller state derived from OUT1/OUT2, followed by a row for OUT3 if the controller has
     * it; the default branch does the same with an empty state. Only OUT3 is placed in the channel
     * list handed down, so rows for OUT1 and OUT2 cannot be found there.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands){

        //***For Out channels on the controller
        switch (ControllersParametersHelper.getModeBits(mode)){
            case MODE_USUAL:
                return getChannelsCommandsForStatistics_OutChannels_Usual(controllerKey, mode, channels, channelsValues, controller, commands);

            case MODE_ROLLET:
                String state = getStateTitleByChannelsValues_Rollet(channelsValues);
                ArrayList<StatisticsEntityDataUi> statisticsEntities = new ArrayList<>();
                // The state row uses ChannelsHelper.CHANNEL_NUMBER_UNDEFINED instead of a channel
                // number, since it describes the OUT1/OUT2 pair rather than one channel.
                statisticsEntities.add(new StatisticsEntityDataUi(AppCore.getContext().getString(R.string.statistics_controller_state_label), state, "", ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));

                Channel channel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_OUT3);
                if(channel != null) {
                    ArrayList<Channel> channels_one = new ArrayList<>();
                    channels_one.add(channel);
                    statisticsEntities.addAll(getChannelsCommandsForStatistics_OutChannels_Usual(controllerKey, mode, channels_one, channelsValues, controller, commands));
                }

                return statisticsEntities;

            case MODE_JALOUSIE:
                state = getStateTitleByChannelsValues_Jalousie(channelsValues);

                statisticsEntities = new ArrayList<>();
                statisticsEntities.add(new StatisticsEntityDataUi(AppCore.getContext().getString(R.string.statistics_controller_state_label), state, "", ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));

                channel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_OUT3);
                if(channel != null) {
                    ArrayList<Channel> channels_one = new ArrayList<>();
                    channels_one.add(channel);
                    statisticsEntities.addAll(getChannelsCommandsForStatistics_OutChannels_Usual(controllerKey, mode, channels_one, channelsValues, controller, commands));
                }

                return statisticsEntities;

            case MODE_CURTAIN:
                state = getStateTitleByChannelsValues_Curtain(channelsValues);

                statisticsEntities = new ArrayList<>();
                statisticsEntities.add(new StatisticsEntityDataUi(AppCore.getContext().getString(R.string.statistics_controller_state_label), state, "", ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));

                channel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_OUT3);
                if(channel != null) {
                    ArrayList<Channel> channels_one = new ArrayList<>();
                    channels_one.add(channel);
                    statisticsEntities.addAll(getChannelsCommandsForStatistics_OutChannels_Usual(controllerKey, mode, channels_one, channelsValues, controller, commands));
                }

                return statisticsEntities;

            // Any mode outside 0..3 still produces a state row, with an empty state, so the layout
            // of the result matches the paired modes.
            default:
                state = "";

                statisticsEntities = new ArrayList<>();
                statisticsEntities.add(new StatisticsEntityDataUi(AppCore.getContext().getString(R.string.statistics_controller_state_label), state, "", ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));

                channel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_OUT3);
                if(channel != null) {
                    ArrayList<Channel> channels_one = new ArrayList<>();
                    channels_one.add(channel);
                    statisticsEntities.addAll(getChannelsCommandsForStatistics_OutChannels_Usual(controllerKey, mode, channels_one, channelsValues, controller, commands));
                }

                return statisticsEntities;
        }
    }


    /**
     * Builds one row per recorded output value: null keys, inputs, null values and channels not in
     * the collection are skipped. The row title is the alias of the channel command that matches
     * the value, looked up under the channel key built with the mode byte, so recorded values show
     * the user's command names.
     */
    private ArrayList<StatisticsEntityDataUi> getChannelsCommandsForStatistics_OutChannels_Usual(String idOfController, byte modeByte, Collection<Channel> channels, Map<Integer, Integer> valuesOfChannelsFromStatistics, Controller controller, Map<String, Set<ChannelCommand_v2>> commands){
        ArrayList<StatisticsEntityDataUi> commandsOfChannels = new ArrayList<>();

        for (Integer numberChannel : valuesOfChannelsFromStatistics.keySet()){

            if(numberChannel == null)
                continue;

            if(isInChannel(numberChannel))
                continue;

            Integer value = valuesOfChannelsFromStatistics.get(numberChannel);
            if(value == null)
                continue;

            Channel channel = ChannelsHelper.getChannelByNumb(channels, numberChannel);
            if(channel == null) {
                continue;
            }

            String idOfChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, modeByte);

            String valueInBrackets = "";

            //Set string value
            if(ChannelsHelper.isChannelValueCountdownTimer(value)){
                // Countdown-timer values are shown after the command title in brackets, for
                // example a title followed by " (" + timer text + ")".
                valueInBrackets = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value);
                valueInBrackets = " (" + valueInBrackets + ")";
            }

            // The command key is derived from the recorded value with the same rules as live
            // values (getCommandKeyByChannelValue); when the channel has no command of that key
            // the title stays empty apart from any bracketed timer.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(idOfChannel), getCommandKeyByChannelValue(modeByte, numberChannel, value, channels));
            String commandTitle = (command == null) ? "" : command.getAlias();
            commandTitle += valueInBrackets;

            String channelName = channel.getName();
            commandsOfChannels.add(new StatisticsEntityDataUi(channelName, commandTitle, "", numberChannel));
        }


        return commandsOfChannels;
    }

    /**
     * Both outputs must be present, or the title is empty. Both at 0 means Waiting, OUT1 positive
     * with OUT2 at 0 means Opening, and the reverse means Closing; both positive matches no
     * branch, so the empty key is looked up and a null state gives an empty title.
     */
    private String getStateTitleByChannelsValues_Rollet(Map<Integer, Integer> valuesOfChannelsFromStatistics){
        Integer valueOfOut1 = valuesOfChannelsFromStatistics.get(CH_NUMB_OUT1);
        Integer valueOfOut2 = valuesOfChannelsFromStatistics.get(CH_NUMB_OUT2);

        if(valueOfOut1 == null || valueOfOut2 == null)
            return "";

        String stateKey = "";

        if(valueOfOut1 == 0 && valueOfOut2 == 0)
            stateKey = ControllerState.Waiting.getKey();

        else if(valueOfOut1 > 0 && valueOfOut2 == 0)
            stateKey = ControllerState.Opening.getKey();

        else if(valueOfOut1 == 0 && valueOfOut2 > 0)
            stateKey = ControllerState.Closing.getKey();

        ControllerState state = ControllerState.getTypeByKey(stateKey);

        return (state == null) ? "" : state.getTitle();
    }

    /**
     * Matches exact values: (100, 0) Lifting, (0, 100) Lowering, (1, 0) TurningUp, (0, 1)
     * TurningDown. Comfort checks only OUT1 == 200, so OUT2 may hold any value. Other pairs look
     * up the empty key.
     */
    private String getStateTitleByChannelsValues_Jalousie(Map<Integer, Integer> valuesOfChannelsFromStatistics){
        Integer valueOfOut1 = valuesOfChannelsFromStatistics.get(CH_NUMB_OUT1);
        Integer valueOfOut2 = valuesOfChannelsFromStatistics.get(CH_NUMB_OUT2);

        if(valueOfOut1 == null || valueOfOut2 == null)
            return "";

        String stateKey = "";

        if(valueOfOut1 == 0 && valueOfOut2 == 0)
            stateKey = ControllerState.Waiting.getKey();

        else if(valueOfOut1 == VALUE_LIFT && valueOfOut2 == 0)
            stateKey = ControllerState.Lifting.getKey();

        else if(valueOfOut1 == 0 && valueOfOut2 == VALUE_LOWER)
            stateKey = ControllerState.Lowering.getKey();

        else if(valueOfOut1 == VALUE_TURN_UP && valueOfOut2 == 0)
            stateKey = ControllerState.TurningUp.getKey();

        else if(valueOfOut1 == 0 && valueOfOut2 == VALUE_TURN_DOWN)
            stateKey = ControllerState.TurningDown.getKey();

        else if(valueOfOut1 == VALUE_COMFORT)
            stateKey = ControllerState.Comfort.getKey();

        ControllerState state = ControllerState.getTypeByKey(stateKey);

        return (state == null) ? "" : state.getTitle();
    }

    /**
     * (50, 50) is Stopping, (100, 0) Opening, (0, 100) Closing and (200, 0) PartOpening; both at 0
     * is Waiting. Any other pair, such as (100, 100), looks up the empty key.
     */
    private String getStateTitleByChannelsValues_Curtain(Map<Integer, Integer> valuesOfChannelsFromStatistics){
        Integer valueOfOut1 = valuesOfChannelsFromStatistics.get(CH_NUMB_OUT1);
        Integer valueOfOut2 = valuesOfChannelsFromStatistics.get(CH_NUMB_OUT2);

        if(valueOfOut1 == null || valueOfOut2 == null)
            return "";

        String stateKey = "";

        if(valueOfOut1 == 0 && valueOfOut2 == 0)
            stateKey = ControllerState.Waiting.getKey();

        else if(valueOfOut1 == VALUE_CURTAIN_STOP && valueOfOut2 == VALUE_CURTAIN_STOP)
            stateKey = ControllerState.Stopping.getKey();

        else if(valueOfOut1 == VALUE_CURTAIN_OPEN && valueOfOut2 == 0)
            stateKey = ControllerState.Opening.getKey();

        else if(valueOfOut1 == 0 && valueOfOut2 == VALUE_CURTAIN_CLOSE)
            stateKey = ControllerState.Closing.getKey();

        else if(valueOfOut1 == VALUE_CURTAIN_PART_OPEN && valueOfOut2 == 0)
            stateKey = ControllerState.PartOpening.getKey();

        ControllerState state = ControllerState.getTypeByKey(stateKey);

        return (state == null) ? "" : state.getTitle();
    }

    /**
     * Walks the SparseIntArray by index and keeps every channel that is not an output (so the
     * virtual channel passes this test); a row is added only when the channel exists in the
     * collection. Titles are command aliases chosen the same way as for outputs.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands){
        ArrayList<StatisticsEntityDataUi> commandsOfChannels = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++){
            int numberChannel = channelsValues.keyAt(i);

            if(isOutChannel(numberChannel))
                continue;

            int value = channelsValues.get(numberChannel);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, numberChannel);
            if(channel != null) {

                ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode)), getCommandKeyByChannelValue(mode, numberChannel, value, channels));
                String commandTitle = (command == null) ? "" : command.getAlias();
                String channelName = channel.getName();
                commandsOfChannels.add(new StatisticsEntityDataUi(channelName, commandTitle, "", numberChannel));
            }
        }

        return commandsOfChannels;
    }


    //********* Param Mask section begin *****

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks(){
        return new LinkedHashSet<>();
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber){
        return "";
    }

    //********* Param Mask section end *******

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber){
        return false;
    }

    /**
     * This controller has no channel groups, so the group hooks report no data, do nothing and
     * never report a change.
     */
    @Override
    public boolean isChannelsGroupsData(){
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int mode, boolean isChannelImpulse){}

    @Override
    public boolean hasAllowableValuesOfChannels_Str(){
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups){
        return false;
    }
    /**
     * The mode and collection overloads ignore their extra arguments; outputs and inputs are fixed
     * by channel number alone.
     */
    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber){
        return isOutChannel(channelNumber);
    }
    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber){
        return isOutChannel(channelNumber);
    }
    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber){
        return isInChannel(channelNumber);
    }
    /**
     * Always true, so callers set command titles for this controller through getCommandTitles.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller){
        return true;
    }


    /**
     * Channel values of this controller are never summed: needSumChannelValue is false and
     * getSumChannelValue gives Integer.MIN_VALUE.
     */
    @Override
    public boolean needSumChannelValue(int currentMode, String commandKey, int channelNumb){
        return false;
    }

    @Override
    public String getParamMea(byte modeByte, int numberOfParam) {
        return "";
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues){
        return Integer.MIN_VALUE;
    }

    /**
     * Every output, in any mode, has a daily average of its value; inputs and the virtual channel
     * do not.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber){

        return isOutChannel(channelNumber);
    }

    /**
     * Static so the mode-independent checks can be used without the instance; the virtual channel
     * (6) is neither an output nor an input.
     */
    public static boolean isOutChannel(int channelNumb){
        return channelNumb == CH_NUMB_OUT1 || channelNumb == CH_NUMB_OUT2 || channelNumb == CH_NUMB_OUT3;
    }
    public static boolean isInChannel(int channelNumb){
        return channelNumb == CH_NUMB_IN1 || channelNumb == CH_NUMB_IN2 || channelNumb == CH_NUMB_IN3;
    }

    /**
     * Users cannot enter a value for any command of the controller, its channels or its
     * parameters; every key answers false.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey){
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey){
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey){
        return false;
    }

    //****** Ports section begin ********

    @Override
    public ArrayList<ControllerPort> getPorts(){
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper(){
        return mPortHelper;
    }

    //****** Ports section end ********

    //*******Energy Monitor section begin *****
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers(){
        return new ArrayList<>();
    }
    //*******Energy Monitor section end *******

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    /**
     * The virtual channel is independent in every mode. Otherwise usual mode makes every channel
     * independent, while the paired modes leave only the inputs and OUT3 independent, because OUT1
     * and OUT2 follow controller commands; unknown modes answer false.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber){

        if(isVirtualChannel(channelNumber))
            return true;

        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_USUAL:

                return true;

            case MODE_ROLLET:
            case MODE_JALOUSIE:
            case MODE_CURTAIN:
                return isInChannel(channelNumber) || channelNumber == CH_NUMB_OUT3;
        }

        return false;

    }
    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey){
        return false;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int mode, int channelNumb) {
        return false;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber){
        return Byte.MIN_VALUE;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues){
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param){
        return -1;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params){
        return null;
    }

    /**
     * Input values must not be negative, matching getCommandKeyByChannelValue_InChannel, which
     * gives no key for a negative value; output and other channel values are accepted as they are.
     * The string overload accepts any text.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue){
        boolean result = true;
        if(channelNumber == CH_NUMB_IN1 || channelNumber == CH_NUMB_IN2 || channelNumber == CH_NUMB_IN3)
            result = (channelValue >= 0);
        return result;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString){
        return true;
    }

    /**
     * Parameter-driven commands are not supported, so parameter lookups give Integer.MIN_VALUE or
     * an empty key or title.
     */
    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue){
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue){
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue){
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue){
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int mode, ControllersParameter param, String commandKey){
        return "";
    }

    /**
     * The virtual channel number (6) that the base class can use for the complex virtual channel;
     * isChannelIndependent treats it as independent.
     */
    @Override
    public int getNumberOfComplexVirtualChannel(){
        return CH_NUMB_VIRTUAL;
    }

}
