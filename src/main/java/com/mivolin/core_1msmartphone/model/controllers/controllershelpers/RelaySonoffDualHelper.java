/*
 * Supplies the per-device rules that shared controller code asks for when it handles a two-output
 * relay. The relay has outputs 0 and 1, a button input 2, inputs 3 and 4 and a virtual channel 5,
 * and works in three controller modes: usual, rollet and jalousie. In usual mode each output is
 * commanded on its own and maps to on, off or stop. In rollet and jalousie modes the two outputs
 * act as one pair, and fixed value pairs (0/1, 100, 200) stand for controller commands such as
 * open, lift or comfort and for states such as Opening or Lifting. Before each decision the mode
 * is extracted from an int through ControllersParametersHelper. The value tables in the
 * command-to-value, value-to-command, state, speech tag and statistics methods mirror each other
 * and must be changed together.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.util.SparseIntArray;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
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

public class RelaySonoffDualHelper extends ControllerHelperBase {

    /**
     * Prefix for lines written to MivoLinLogWriter, so entries from this helper can be told apart
     * from other helpers' log output.
     */
    private final static String TAG_LOG = "cRelaySonoffDualHelper ";

    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static RelaySonoffDualHelper instance;
    /**
     * Synchronized, so two threads calling this at the same time both get the same object instead
     * of each building one.
     */
    synchronized public  static RelaySonoffDualHelper getInstance(){
        if (instance == null)
            instance = new RelaySonoffDualHelper();
        return instance;
    }
    /**
     * Private, so getInstance is the only way to obtain a helper; the instance initializer below
     * still runs on that single construction.
     */
    private RelaySonoffDualHelper(){
    }

    /**
     * Turns the numeric firmware version into FirmwareHelper's string form and compares it with
     * the fixed threshold string; the boolean is passed straight through from that comparison,
     * with no caching.
     */
    public static boolean canUseDecimalTimeout(int firmwareVersion){
        String curVersion = FirmwareHelper.getFirmwareVersionAsString(firmwareVersion);
        return FirmwareHelper.isFirstVersionNewerThanSecond(curVersion, "0.7.2.59");
    }

    // номера каналов
    public static final int CH_NUMB_OUT1 = 0;
    public static final int CH_NUMB_OUT2 = 1;
    /**
     * Inputs are the button (2) and the two wired inputs (3 and 4); isInChannel treats all three
     * as inputs, while isChannelVisible hides only 3 and 4.
     */
    public static final int CH_NUMB_IN_BUTTON = 2;
    public static final int CH_NUMB_IN1 = 3;
    public static final int CH_NUMB_IN2 = 4;
    /**
     * Neither an input nor an output for isInChannel and isOutChannel, so checks of that kind
     * reject it; isChannelIndependent treats it as independent in every mode.
     */
    public static final int CH_NUMB_VIRTUAL = 5;

    /**
     * Relay mode codes, compared with the result of ControllersParametersHelper.getModeBits or
     * getModeByte applied to an int controller mode throughout this helper.
     */
    public static final int MODE_USUAL = 0;
    public static final int MODE_ROLLET = 1;
    public static final int MODE_JALOUSIE = 2;

    // параметры реле
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0; // обычный режим, режим жалюзи, режим ролет

    // параметры выходного канала 1 и параметры выходного канала 2 идут один в один
    public static final int PARAM_NUMB_OUT1_TYPE                                = 1;

    /**
     * Output 1 settings use parameter numbers 1 to 4; only the type (1) is read here, by
     * updateChannelsTypeByParameters, to decide impulse or static.
     */
    public static final int PARAM_NUMB_OUT1_DELAY_ON                                = 2;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF                               = 3;
    public static final int PARAM_NUMB_OUT1_INIT_VALUE                              = 4;


    /**
     * Output 2 settings sit exactly four numbers above output 1, for example delay on 2 + 4 = 6;
     * parameter numbers 9 to 12 are not declared in this helper.
     */
    public static final int PARAM_NUMB_OUT2_TYPE                                = 5;

    // номера параметров out2 соответствуют номерам параметров out1
    public static final int PARAM_NUMB_OUT2_DELAY_ON                                = 6;
    public static final int PARAM_NUMB_OUT2_DELAY_OFF                               = 7;
    public static final int PARAM_NUMB_OUT2_INIT_VALUE                              = 8;


    /**
     * Parameters for the jalousie comfort action; this helper declares their numbers but none of
     * its methods reads them.
     */
    public static final int PARAM_NUMB_OUT_COMFORT_LOWER_TIME       = 13;
    public static final int PARAM_NUMB_OUT_COMFORT_ROTATION_STEPS_COUNT     = 14; // количество шагов проворота ламелек
    /**
     * Handed to StatisticHelper in the instance initializer as the number of the statistics
     * parameter.
     */
    public static final int PARAM_NUMB_STATISTICS                                       = 15;


    /**
     * Negative numbers mark entries stored among the controller parameters that are not device
     * settings: channel names here, visibility flags and speech tags below.
     */
    public static final int PARAM_NUMB_OUT1_NAME = -1;
    public static final int PARAM_NUMB_OUT2_NAME = -2;
    public static final int PARAM_NUMB_IN_BUTTON_NAME = -5;
    public static final int PARAM_NUMB_IN1_NAME = -3;
    public static final int PARAM_NUMB_IN2_NAME = -4;

    // вкл и выкл выхода 1 (для режима обычного реле)
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    /**
     * Speech tag parameters are looked up by these numbers in
     * getSpeechTagsForNewChannelsValuesUsual, and the parameter title is the spoken phrase.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;

    // вкл и выкл выхода 2 (для режима обычного реле)
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104;

    // вкл и выкл входа 1
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_OFF = -106;

    // вкл и выкл входа 2
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_OFF = -108;

    // открыть (первый выход вкл) и закрыть (второй выход вкл) (для режима ролет)
    public static final int PARAM_NUMB_SPEECH_TAG_OPEN = -109;
    public static final int PARAM_NUMB_SPEECH_TAG_CLOSE = -110;

    // значения выходов в режиме жалюзи
    public static final int VALUE_LIFT = 100; // поднять жалюзи
    /**
     * Lift and lower share 100, and turn up and turn down share 1, so the value alone cannot tell
     * them apart; the output that carries it decides: output 1 means lift or turn up, output 2
     * means lower or turn down.
     */
    public static final int VALUE_LOWER = 100;  // опустить жалюзи
    public static final int VALUE_TURN_UP = 1;
    public static final int VALUE_TURN_DOWN = 1;
    /**
     * Comfort is signalled only on output 1 with 200; getCommandKeyByChannelValue and the jalousie
     * speech tag code give no result for 200 on output 2.
     */
    public static final int VALUE_COMFORT = 200;
    public static final int PARAM_NUMB_SPEECH_TAG_LIFT = -111; // номер голосовой метки "поднять жалюзи"
    public static final int PARAM_NUMB_SPEECH_TAG_LOWER = -112;
    public static final int PARAM_NUMB_SPEECH_TAG_TURN_UP = -113;
    public static final int PARAM_NUMB_SPEECH_TAG_TURN_DOWN = -114;
    public static final int PARAM_NUMB_SPEECH_TAG_COMFORT = -115;

    /**
     * The button input has its own on and off speech tag numbers, separate from inputs 1 and 2.
     */
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -116;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -117;


    // параметры видимости каналов
    private static final int PARAM_NUMB_OUT1_VISIBILITY =      -6;
    /**
     * Visibility parameters for each channel; a value of exactly 1 means visible, and
     * getParamOfVisibility maps channel numbers onto these.
     */
    private static final int PARAM_NUMB_OUT2_VISIBILITY =      -7;
    private static final int PARAM_NUMB_IN1_VISIBILITY =               -8;
    private static final int PARAM_NUMB_IN2_VISIBILITY =               -9;

    // режимы входа
    public static final byte MODE_CH_IN_UNLINKED = 0;
    /**
     * Channel modes of an input: not linked, or linked to output 1 or output 2; getAllChannelModes
     * offers them for channels 2, 3 and 4.
     */
    public static final byte MODE_CH_IN_LINKED_TO_OUT1 = 1;
    public static final byte MODE_CH_IN_LINKED_TO_OUT2 = 2;

    // режимы выхода
    public static final byte MODE_CH_OUT_STATIC = 0;
    /**
     * Channel modes of an output; getModeOfOutChannel picks one from the channel's impulse flag,
     * and getCommandsKeysOfChannelByChannelMode uses it to choose between OutStop and OutOff.
     */
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    private final String TAG = "1m_cRelaySonoffDualHelper";

    /**
     * Sub-helpers built once in the instance initializer and kept for the singleton's lifetime;
     * the rollet and jalousie helpers decode output pairs into controller command keys.
     */
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;
    private RolletHelper mRolletHelper;
    private JalousieHelper mJalousieHelper;

    {
        // getPorts() is called here while the object is still being built, so the port helper is
        // built over the empty list that getPorts returns; the remaining arguments are passed
        // through unchanged.
        mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, 0,
                0, 0,
                0);
        // The rollet and jalousie helpers are given outputs 0 and 1 as the channel pair they read
        // when getCommandKeyOfControllerByChannelsValues delegates to them.
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
        mRolletHelper = new RolletHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);
        mJalousieHelper = new JalousieHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);
    }

    /**
     * Returns the statistic helper built in the initializer, so every caller shares one object.
     */
    @Override
    public StatisticHelper getStatisticHelper() { return mStatisticHelper; }

    // возвращает признак того, что можно показать программный канал
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> controllersParameters, int channelNumber){
        // Inputs 3 and 4 are hidden before any lookup, so their visibility parameters are never
        // read here; the button and the virtual channel have no visibility parameter and count as
        // visible.
        if (channelNumber == CH_NUMB_IN1 || channelNumber == CH_NUMB_IN2)
            return false; // входы 1 и 2 не показываются
        ControllersParameter paramOfVisibility = getParamOfVisibility(controllersParameters, channelNumber);
        // A missing parameter means visible, and only the value 1 shows the channel: 0 hides it,
        // and so does 2 or any other value.
        return paramOfVisibility == null || paramOfVisibility.getValue() == 1;
    }
    /**
     * Maps a channel number to its visibility parameter; any channel without a visibility number,
     * such as 2 or 5, falls to the default and yields null.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> controllersParameters,
                                                      int channelNumber) {
        switch (channelNumber){
            case CH_NUMB_OUT1:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_VISIBILITY, controllersParameters);
            case CH_NUMB_OUT2:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_VISIBILITY, controllersParameters);
            case CH_NUMB_IN1:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_VISIBILITY, controllersParameters);
            case CH_NUMB_IN2:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_VISIBILITY, controllersParameters);
            // Returning null here is how isChannelVisible learns that a channel has no visibility
            // setting.
            default:
                break;
        }
        return null;
    }

    /**
     * Copies the impulse or static type from the two output type parameters onto the output
     * channels so that later command lists match the configured type.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        ControllersParameter out1ImpulseParamType = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_OUT1_TYPE, controller.getParameters());
        // Both type parameters must be present; if either is missing the method returns before
        // touching any channel, so output 1 stays unchanged even when its own parameter exists.
        if (out1ImpulseParamType == null)
            return;
        boolean isOut1Impulse = ChannelsHelper.isImpulseByType(out1ImpulseParamType.getValue());

        ControllersParameter out2ImpulseParamType = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_OUT2_TYPE, controller.getParameters());
        if (out2ImpulseParamType == null)
            return;
        boolean isOut2Impulse = ChannelsHelper.isImpulseByType(out2ImpulseParamType.getValue());


        // Channels absent from the controller are skipped one by one, so a controller holding only
        // output 2 still gets that output updated.
        Channel channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1);
        if (channel != null)
            ChannelsHelper.setChannelImpulse(channel, isOut1Impulse);

        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT2);
        if (channel != null)
            ChannelsHelper.setChannelImpulse(channel, isOut2Impulse);
    }

    /**
     * Builds a map from command key to display title for one channel's commands, choosing each
     * title from newTitlesOfCommands by position. Example in usual mode with titles ["Up","Down"]:
     * OutOn takes index 0 ("Up") and OutOff takes index 1 ("Down").
     */
    @Override
    public Map<String, String> getCommandTitles(String uid, String deviceUid, ArrayList<String> newTitlesOfCommands,
                                                int controllerMode) {
        Map<String, String> titlesByCommandKeys = new HashMap<>();
        for (ChannelCommand_v2 curChCurCommand : ChannelCommandsManager.getInstance()
                .getCommandsOfChannel(uid, deviceUid)){

            // Stop and inverse always keep their built-in names and never consume a user title,
            // whatever the list size.
            if (curChCurCommand.getType() == ChannelCommandType.OutStop){
                titlesByCommandKeys.put(curChCurCommand.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }

            if (curChCurCommand.getType() == ChannelCommandType.DiscreteInverse){
                titlesByCommandKeys.put(curChCurCommand.getKey(), ChannelCommandType.DiscreteInverse.getName());
                continue;
            }

            // With fewer than two titles there is no title for the off half of a pair, so OutOff
            // and InInactive get no entry at all. With an empty list every remaining command fails
            // in the try block below.
            if (newTitlesOfCommands.size() < 2 &&
                    (curChCurCommand.getType() == ChannelCommandType.OutOff
                    || curChCurCommand.getType() == ChannelCommandType.InInactive)){
                continue; // при единственном названии команды выключения пропускаются
            }

            // Drops commands that do not belong to the current mode, for example OutOn in rollet
            // mode; input commands pass the filter in every mode.
            byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
            if (modeBits == MODE_USUAL &&
                    !isUsualModeOutCommand(curChCurCommand.getType()) &&
                    !isInCommand(curChCurCommand.getType()))
                continue;
            else if (modeBits == MODE_ROLLET &&
                    !isRolletModeOutCommand(curChCurCommand.getType()) &&
                    !isInCommand(curChCurCommand.getType()))
                continue;
            else if (modeBits == MODE_JALOUSIE &&
                    !isJalousieModeOutCommand(curChCurCommand.getType()) &&
                    !isInCommand(curChCurCommand.getType()))
                continue;

            // A single title is used for every remaining command. Otherwise the position comes
            // from the pair rules, for example OutTurnDown gives 1 and OutComfort gives 2 in
            // jalousie mode.
            int commandNumber;
            if (newTitlesOfCommands.size() == 1)
                commandNumber = 0;
            else
                commandNumber = getCommandNumberInCommandsList(curChCurCommand.getType());

            // A title index past the end of the list throws here; the catch branch logs the
            // command type, index and titles, reports a Throwable to Crashlytics and continues,
            // leaving that key without a title.
            try{
                titlesByCommandKeys.put(curChCurCommand.getKey(), newTitlesOfCommands.get(commandNumber));
            }
            catch (Exception ex){
                String additionalMessage = "failed getCommandTitles, curChCurCommand.getType() = " + curChCurCommand.getType() +
                        ", titleIndex = " + commandNumber +
                        ", newTitlesOfCommands = " + Arrays.toString(newTitlesOfCommands.toArray());
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandTitles() Exception = " + ", " + additionalMessage);
                Throwable throwable = new Throwable(additionalMessage);
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        }
        return titlesByCommandKeys;
    }
    /**
     * Input commands are allowed through the mode filter in getCommandTitles in every relay mode.
     */
    private boolean isInCommand(ChannelCommandType commandType){
        return commandType == ChannelCommandType.InActive || commandType == ChannelCommandType.InInactive;
    }
    private boolean isUsualModeOutCommand(ChannelCommandType commandType){
        return commandType == ChannelCommandType.OutOn || commandType == ChannelCommandType.OutOff
                || commandType == ChannelCommandType.OutStop;
    }
    private boolean isRolletModeOutCommand(ChannelCommandType commandType){
        return commandType == ChannelCommandType.OutOpen || commandType == ChannelCommandType.OutClose
                || commandType == ChannelCommandType.OutStop;
    }
    private boolean isJalousieModeOutCommand(ChannelCommandType commandType){
        return commandType == ChannelCommandType.OutLift || commandType == ChannelCommandType.OutLower
                || commandType == ChannelCommandType.OutTurnUp || commandType == ChannelCommandType.OutTurnDown
                || commandType == ChannelCommandType.OutComfort
                || commandType == ChannelCommandType.OutStop;
    }

    /**
     * Position of a command's title in the user's title list: comfort is third, the second half of
     * each pair is second, and everything else is first. Lift and lower both map to 0, turn up and
     * turn down both map to 1.
     */
    private int getCommandNumberInCommandsList(ChannelCommandType channelCommandType){
        int commandNumber;
        if (channelCommandType == ChannelCommandType.OutComfort)
            commandNumber = 2;
        else if (isSecondCommandInThePairOfCommands(channelCommandType))
            commandNumber = 1;
        else
            commandNumber = 0;
        return commandNumber;
    }
    /**
     * OutStop is listed here but never reaches this check from getCommandTitles, because that
     * method names stop commands before computing an index.
     */
    private boolean isSecondCommandInThePairOfCommands(ChannelCommandType commandType){
        return commandType == ChannelCommandType.OutOff ||
                commandType == ChannelCommandType.OutTurnUp || commandType == ChannelCommandType.OutTurnDown ||
                commandType == ChannelCommandType.InInactive || commandType == ChannelCommandType.OutStop;
    }

    /**
     * Union of the channel command keys this relay can offer, in a fixed order: output commands
     * first, then input commands, then inverse.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.OutOn.toString());
        result.add(ChannelCommandType.OutOff.toString());
        result.add(ChannelCommandType.OutStop.toString());

        result.add(ChannelCommandType.InActive.toString());
        result.add(ChannelCommandType.InInactive.toString());
        result.add(ChannelCommandType.DiscreteInverse.toString());
        return result;
    }
    /**
     * Chooses commands from the channel's own type. Inputs get active and inactive. Outputs get
     * on, then stop for impulse or off for static, then inverse. controllerMode plays no part in
     * the choice.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel,
                                                          int controllerMode) {
        if (channel == null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> result = new LinkedHashSet<>();
        // A null channel returns an empty set instead of failing.
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }
        else {
            result.add(ChannelCommandType.OutOn.toString());
            if (ChannelsHelper.isImpulseByType(channel.getChannelType()))
                result.add(ChannelCommandType.OutStop.toString());
            else
                result.add(ChannelCommandType.OutOff.toString());
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return result;
    }
    /**
     * Same lists as getCommandsKeysOfChannel, but an output's second command comes from the given
     * channelMode. Only MODE_CH_OUT_IMPULSE gives OutStop; static or any other byte gives OutOff.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel,
                                                                       int controllerMode, byte channelMode) {
        if (selectedChannel == null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(selectedChannel.getChannelType())) {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }
        else {
            result.add(ChannelCommandType.OutOn.toString());
            if (channelMode == MODE_CH_OUT_IMPULSE)
                result.add(ChannelCommandType.OutStop.toString());
            else
                result.add(ChannelCommandType.OutOff.toString());
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return result;
    }

    /**
     * Parameters of this relay expose no commands; the hooks below all return new empty sets.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<String>();
    }
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param,
                                                                       int controllerMode, byte paramMode){
        return new LinkedHashSet<>();
    }
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param,
                                                            int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Every controller-level command across rollet and jalousie, without regard to mode; OutStop
     * appears once because the set keeps only the first insertion.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.OutOpen.toString());
        result.add(ChannelCommandType.OutClose.toString());
        result.add(ChannelCommandType.OutLift.toString());
        result.add(ChannelCommandType.OutLower.toString());
        result.add(ChannelCommandType.OutTurnUp.toString());
        result.add(ChannelCommandType.OutTurnDown.toString());
        result.add(ChannelCommandType.OutComfort.toString());
        result.add(ChannelCommandType.OutStop.toString());
        return  result;
    }

    /**
     * Outputs 0 and 1 are the control channels whatever collection is passed in.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT1);
        result.add(CH_NUMB_OUT2);
        return result;
    }

    /**
     * No parameters act as control values or masks for this relay.
     */
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }

    // возвращает список действий просто по ключу режима
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        // Only the keys "rollet" and "jalousie" are recognised; any other key, including the empty
        // string that getModeKey returns for usual mode, yields an empty set. The key must not be
        // null, since equals is called on it.
        if (controllerModeKey.equals("rollet"))
            return getCommandsKeysOfControllerByMode(MODE_ROLLET);
        if (controllerModeKey.equals("jalousie"))
            return getCommandsKeysOfControllerByMode(MODE_JALOUSIE);
        return new LinkedHashSet<>();
    }
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        // Rollet gives open, close and stop; jalousie gives lift, lower, turn up, turn down,
        // comfort and stop; usual mode has no controller-level commands and yields an empty set.
        byte modeByte = ControllersParametersHelper.getModeByte(controllerMode);
        if (modeByte == MODE_ROLLET){
            result.add(ChannelCommandType.OutOpen.toString());
            result.add(ChannelCommandType.OutClose.toString());
            result.add(ChannelCommandType.OutStop.toString());
        }
        else if (modeByte == MODE_JALOUSIE){
            result.add(ChannelCommandType.OutLift.toString());
            result.add(ChannelCommandType.OutLower.toString());
            result.add(ChannelCommandType.OutTurnUp.toString());
            result.add(ChannelCommandType.OutTurnDown.toString());
            result.add(ChannelCommandType.OutComfort.toString());
            result.add(ChannelCommandType.OutStop.toString());
        }
        return  result;
    }
    /**
     * Returns the type's built-in name only when the key is valid for the mode, for example OutOn
     * in rollet mode falls through to the empty string.
     */
    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        byte modeByte = ControllersParametersHelper.getModeByte(controllerMode);
        if (modeByte == MODE_ROLLET){
            if (commandKey.equals(ChannelCommandType.OutOpen.toString()))
                return ChannelCommandType.OutOpen.getName();
            else if (commandKey.equals(ChannelCommandType.OutClose.toString()))
                return ChannelCommandType.OutClose.getName();
            else if (commandKey.equals(ChannelCommandType.OutStop.toString()))
                return ChannelCommandType.OutStop.getName();
        }
        else if (modeByte == MODE_JALOUSIE){
            if (commandKey.equals(ChannelCommandType.OutLift.toString()))
                return ChannelCommandType.OutLift.getName();
            else if (commandKey.equals(ChannelCommandType.OutLower.toString()))
                return ChannelCommandType.OutLower.getName();
            else if (commandKey.equals(ChannelCommandType.OutTurnUp.toString()))
                return ChannelCommandType.OutTurnUp.getName();
            else if (commandKey.equals(ChannelCommandType.OutTurnDown.toString()))
                return ChannelCommandType.OutTurnDown.getName();
            else if (commandKey.equals(ChannelCommandType.OutComfort.toString()))
                return ChannelCommandType.OutComfort.getName();
            else if (commandKey.equals(ChannelCommandType.OutStop.toString()))
                return ChannelCommandType.OutStop.getName();
        }
        return "";
    }

    /**
     * Only usual mode exposes commands per output. The channel's impulse flag picks OutStop or
     * OutOff, and channel must not be null there. Rollet and jalousie return an empty set because
     * their outputs are driven together.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(
            int controllerMode, Channel channel, Collection<ControllersParameter> params){
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (ControllersParametersHelper.getModeBits(controllerMode) == MODE_USUAL) {
            result.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse())
                result.add(ChannelCommandType.OutStop.toString());
            else
                result.add(ChannelCommandType.OutOff.toString());
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return result;
    }
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(
            int controllerMode, ControllersParameter controllerParam){
        return new LinkedHashSet<>();
    }

    /**
     * The mode code is the mode byte itself, with no mapping to other values.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * Inverse of getCommandsKeysOfControllerByModeKey: rollet and jalousie get their keys, usual
     * or unknown modes give the empty string.
     */
    @Override
    public String getModeKey(int controllerMode) {
        byte modeByte = ControllersParametersHelper.getModeByte(controllerMode);
        if (modeByte == MODE_ROLLET)
            return "rollet";
        else if (modeByte == MODE_JALOUSIE)
            return "jalousie";
        else
            return "";
    }

    /**
     * Looks up the mode's title in the controllers_relay_mode string array; an index outside the
     * array, including -1 for an unknown mode, gives the empty string.
     */
    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        ArrayList<String> controllerModesTitles = new ArrayList<>(Arrays.asList(AppCore.getContext()
                .getResources().getStringArray(R.array.controllers_relay_mode)));
        // getModeCode already yields the mode byte, and getModeNumberFromModeByte then reduces it
        // with getModeBits before mapping it to an array index.
        int modesTitlesNumber = getModeNumberFromModeByte(getModeCode(controllerMode));
        if (modesTitlesNumber >= 0 && modesTitlesNumber < controllerModesTitles.size() )
            return controllerModesTitles.get(modesTitlesNumber);
        return "";
    }

    /**
     * Array position of each mode title: usual 0, rollet 1, jalousie 2; any other mode bits return
     * -1, which the caller rejects.
     */
    private int getModeNumberFromModeByte(byte modeByte){
        byte modeBits = ControllersParametersHelper.getModeBits(modeByte);
        switch (modeBits){
            case MODE_USUAL:
                return 0;
            case MODE_ROLLET:
                return 1;
            case MODE_JALOUSIE:
                return 2;
            default:
                return -1;
        }
    }

    // возвращает название режима просто по ключу режима
    @Override
    public String getModeTitleByModeKey(String modeKey) {
        // Title resources exist only for the two paired-output modes; other keys, including usual
        // mode's empty key, return the empty string. modeKey must not be null.
        if (modeKey.equals("rollet")) {
            return AppCore.getContext().getResources().getString(R.string.control_group_rollet);
        }
        if (modeKey.equals("jalousie")) {
            return AppCore.getContext().getResources().getString(R.string.control_group_jalousie);
        }
        return "";
    }

    /**
     * Scenario conditions can target single outputs only in usual mode; in rollet and jalousie
     * modes the set is empty because the pair is addressed through controller commands.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(
            int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        if (ControllersParametersHelper.getModeBits(controllerMode) == MODE_USUAL) {
            result.add(CH_NUMB_OUT1);
            result.add(CH_NUMB_OUT2);
        }
        return result;
    }

    /**
     * Same rule as the scenario list: outputs are listed only in usual mode, and channels and
     * params play no part.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode,
                                                              Collection<Channel> channels,
                                                              Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        if (ControllersParametersHelper.getModeBits(controllerMode) == MODE_USUAL) {
            result.add(CH_NUMB_OUT1);
            result.add(CH_NUMB_OUT2);
        }
        return result;
    }
    /**
     * No parameters act as outputs in any mode.
     */
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Fixed output pairs per command: rollet OutOpen gives {0:1, 1:0}, jalousie OutComfort gives
     * {0:200, 1:0}, and stop gives {0:0, 1:0} in both modes. commandValue is not used, and
     * usual mode or an unknown key gives an empty map. These pairs must match
     * getChannelValueByCommandKeyAndControllerValue and the state and speech tag decoding below.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey,
                                                               int commandValue) {
        Map<Integer, Integer> result = new HashMap<>();
        byte modeByte = ControllersParametersHelper.getModeByte(controllerMode);
        if (modeByte == MODE_ROLLET){
            if (commandKey.equals(ChannelCommandType.OutOpen.toString())){
                result.put(CH_NUMB_OUT1, 1);
                result.put(CH_NUMB_OUT2, 0);
            }
            else if (commandKey.equals(ChannelCommandType.OutClose.toString())){
                result.put(CH_NUMB_OUT1, 0);
                result.put(CH_NUMB_OUT2, 1);
            }
            else if (commandKey.equals(ChannelCommandType.OutStop.toString())){
                result.put(CH_NUMB_OUT1, 0);
                result.put(CH_NUMB_OUT2, 0);
            }
        }
        else if (modeByte == MODE_JALOUSIE){
            if (commandKey.equals(ChannelCommandType.OutLift.toString())){
                result.put(CH_NUMB_OUT1, 100);
                result.put(CH_NUMB_OUT2, 0);
            }
            else if (commandKey.equals(ChannelCommandType.OutLower.toString())){
                result.put(CH_NUMB_OUT1, 0);
                result.put(CH_NUMB_OUT2, 100);
            }
            else if (commandKey.equals(ChannelCommandType.OutTurnUp.toString())){
                result.put(CH_NUMB_OUT1, 1);
                result.put(CH_NUMB_OUT2, 0);
            }
            else if (commandKey.equals(ChannelCommandType.OutTurnDown.toString())){
                result.put(CH_NUMB_OUT1, 0);
                result.put(CH_NUMB_OUT2, 1);
            }
            else if (commandKey.equals(ChannelCommandType.OutComfort.toString())){
                result.put(CH_NUMB_OUT1, 200);
                result.put(CH_NUMB_OUT2, 0);
            }
            else if (commandKey.equals(ChannelCommandType.OutStop.toString())){
                result.put(CH_NUMB_OUT1, 0);
                result.put(CH_NUMB_OUT2, 0);
            }
        }
        return result;
    }
    /**
     * No parameter value is derived from a controller command here; VALUE_UNDEFINED is returned
     * for every input.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey,
                                         int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * Union of the rollet and jalousie state keys; Waiting, shared by both, appears once.
     */
    @Override
    public LinkedHashSet<String> getStatesOfAllModes(){
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.addAll(getStateOfRolletMode());
        result.addAll(getStateOfJalousieMode());
        return result;
    }
    /**
     * Per-mode controller states; usual mode has no controller-level state and gets an empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        if (modeBits == MODE_ROLLET)
            return getStateOfRolletMode();
        if (modeBits == MODE_JALOUSIE)
            return getStateOfJalousieMode();
        return new LinkedHashSet<>();
    }
    private LinkedHashSet<String> getStateOfRolletMode(){
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ControllerState.Waiting.getKey());
        result.add(ControllerState.Opening.getKey());
        result.add(ControllerState.Closing.getKey());
        return result;
    }
    private LinkedHashSet<String> getStateOfJalousieMode(){
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ControllerState.Waiting.getKey());
        result.add(ControllerState.Lifting.getKey());
        result.add(ControllerState.Lowering.getKey());
        result.add(ControllerState.TurningUp.getKey());
        result.add(ControllerState.TurningDown.getKey());
        result.add(ControllerState.Comfort.getKey());
        return result;
    }

    /**
     * channelMode is ignored; the result depends only on the controller mode and channel number.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(
            int controllerMode, int channelNumber, byte channelMode,
            Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(
                controllerMode, channelNumber, channels, params);
    }
    /**
     * Dispatches on mode bits; mode bits outside the three known modes fall out of the switch and
     * return an empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber,
                                                                        Collection<Channel> channels,
                                                                        Collection<ControllersParameter> params) {
        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        switch (modeBits){
            case MODE_USUAL:
                return getStatesKeysOfChannelUsualMode(channelNumber);
            case MODE_ROLLET:
                return getStatesKeysOfChannelRolletMode(channelNumber);
            case MODE_JALOUSIE:
                return getStatesKeysOfChannelJalousieMode(channelNumber);
        }
        return new LinkedHashSet<>();
    }
    /**
     * In usual mode each output reports its own on or off state; inputs and other channels get no
     * state keys.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelUsualMode(int channelNumber) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2){
            result.add(ChannelState.OutOn.getKey());
            result.add(ChannelState.OutOff.getKey());
        }
        return result;
    }
    /**
     * Rollet and jalousie outputs have no per-channel states, since their state is reported for
     * the whole controller through getStatesByMode.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelRolletMode(int channelNumber){
        return new LinkedHashSet<>();
    }
    private LinkedHashSet<String> getStatesKeysOfChannelJalousieMode(int channelNumber){
        return new LinkedHashSet<>();
    }

    /**
     * Returned as a HashSet, so callers should not rely on iteration order.
     */
    @Override
    public Set<Byte> getModes(){
        Set<Byte> result = new HashSet<>();
        result.add((byte) MODE_USUAL);
        result.add((byte) MODE_ROLLET);
        result.add((byte) MODE_JALOUSIE);
        return result;
    }
    /**
     * Outputs offer static or impulse, inputs (including the button) offer the three link modes,
     * and the virtual channel offers none.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber){
        LinkedHashSet<Byte> result;
        if (isOutChannel(channelNumber))
            result = getOutChannelsModes();
        else if (isInChannel(channelNumber))
            result = getInChannelsModes();
        else
            result = new LinkedHashSet<>();
        return result;
    }
    /**
     * Static first, then impulse; the insertion order is kept for display.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes(){
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_CH_OUT_STATIC);
        result.add(MODE_CH_OUT_IMPULSE);
        return result;
    }
    public static LinkedHashSet<Byte> getInChannelsModes(){
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_CH_IN_UNLINKED);
        result.add(MODE_CH_IN_LINKED_TO_OUT1);
        result.add(MODE_CH_IN_LINKED_TO_OUT2);
        return result;
    }

    /**
     * Inputs return -1, which matches none of the declared mode constants; outputs are read from
     * the channel's impulse flag. channel must not be null.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel){
        if (isInChannel(channel.getNumber()))
            return (byte)-1;
        else
            return getModeOfOutChannel(channel);
    }

    private byte getModeOfOutChannel(Channel channel){
        if (channel.getIsImpulse())
            return MODE_CH_OUT_IMPULSE;
        else
            return MODE_CH_OUT_STATIC;
    }
    /**
     * Parameters of this relay have no modes.
     */
    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber){
        return new LinkedHashSet<>();
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey,
                                                             int channelValue){
        // OutSetValue passes channelValue through in every mode. Otherwise the same table as
        // getChannelsValuesOfController is applied per output. Integer.MIN_VALUE means no value;
        // it is returned for unknown keys and, in rollet and jalousie, for channels other than the
        // two outputs.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return channelValue;
        // Worked example: jalousie OutComfort gives 200 on channel 0, 0 on channel 1 and
        // Integer.MIN_VALUE on channel 3.
        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        // In usual mode channelNumber is not checked, so OutOn returns 1 for any channel number,
        // inputs included.
        if (modeBits == MODE_USUAL) {
            if (commandKey.equals(ChannelCommandType.OutOn.toString()))
                return 1;
            else if (commandKey.equals(ChannelCommandType.OutOff.toString()))
                return 0;
            else if (commandKey.equals(ChannelCommandType.OutStop.toString()))
                return 0;
        }
        else if (modeBits == MODE_ROLLET) {
            if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                if (channelNumber == CH_NUMB_OUT1)
                    return 1;
                else if ((channelNumber == CH_NUMB_OUT2))
                    return 0;
            }else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                if (channelNumber == CH_NUMB_OUT1)
                    return 0;
                else if ((channelNumber == CH_NUMB_OUT2))
                    return 1;
            }else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                if (channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2)
                    return 0;
            }
        }
        else if(modeBits == MODE_JALOUSIE){
            if (commandKey.equals(ChannelCommandType.OutLift.toString())) {
                if (channelNumber == CH_NUMB_OUT1)
                    return 100;
                else if ((channelNumber == CH_NUMB_OUT2))
                    return 0;
            }else if (commandKey.equals(ChannelCommandType.OutLower.toString())) {
                if (channelNumber == CH_NUMB_OUT1)
                    return 0;
                else if ((channelNumber == CH_NUMB_OUT2))
                    return 100;
            }else if (commandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
                if (channelNumber == CH_NUMB_OUT1)
                    return 1;
                else if ((channelNumber == CH_NUMB_OUT2))
                    return 0;
            }else if (commandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
                if (channelNumber == CH_NUMB_OUT1)
                    return 0;
                else if ((channelNumber == CH_NUMB_OUT2))
                    return 1;
            }else if (commandKey.equals(ChannelCommandType.OutComfort.toString())) {
                if (channelNumber == CH_NUMB_OUT1)
                    return 200;
                else if ((channelNumber == CH_NUMB_OUT2))
                    return 0;
            }else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                if (channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2)
                    return 0;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Unlike the controller variant, only OutSetValue and the usual-mode output keys produce a
     * value; rollet and jalousie keys such as OutOpen return Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber,
                                                          String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return channelValue;
        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        if (modeBits == MODE_USUAL) {
            if (commandKey.equals(ChannelCommandType.OutOn.toString()))
                return 1;
            else if (commandKey.equals(ChannelCommandType.OutOff.toString()))
                return 0;
            else if (commandKey.equals(ChannelCommandType.OutStop.toString()))
                return 0;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Rollet and jalousie decoding is delegated to the helpers built around outputs 0 and 1; usual
     * mode and unknown modes return the empty string.
     */
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode,
                                                            Map<Integer, Integer> channelsValues) {
        String commandKey = "";
        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        if (modeBits == MODE_ROLLET){
            commandKey = mRolletHelper.getCommandKeyOfControllerByChannelsValues(channelsValues);
        }
        else if (modeBits == MODE_JALOUSIE){
            commandKey = mJalousieHelper.getCommandKeyOfControllerByChannelsValues(channelsValues);
        }
        return commandKey;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue,
                                              Collection<Channel> channels) {
        String commandKey = "";
        // Inputs: 0 is inactive and any positive value active; a negative value leaves the key
        // empty.
        if (isInChannel(channelNumber)) {
            if (channelValue == 0)
                commandKey = ChannelCommandType.InInactive.toString();
            else if (channelValue > 0)  // для входов канала контроллера
                commandKey = ChannelCommandType.InActive.toString();
        }
        else if (isOutChannel(channelNumber)) {
            byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
            // In usual mode, a channel missing from channels is reported as OutOff. A
            // zero value on an impulse channel is OutStop, matching the command list of impulse
            // outputs, which has no OutOff.
            if (modeBits == MODE_USUAL) {
                Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
                if (channel == null)
                    commandKey = ChannelCommandType.OutOff.toString();
                else {
                    if (channelValue == 0) {
                        if (channel.getIsImpulse())
                            commandKey = ChannelCommandType.OutStop.toString();
                        else
                            commandKey = ChannelCommandType.OutOff.toString();
                    } else
                        commandKey = ChannelCommandType.OutOn.toString();
                }
            } else if (modeBits == MODE_ROLLET) {
                // A zero on one output is read as the command that drives the other output: 0 on
                // output 1 gives OutClose and 0 on output 2 gives OutOpen. A positive value names
                // the output's own command.
                if (channelValue == 0) {
                    if (channelNumber == CH_NUMB_OUT1)
                        commandKey = ChannelCommandType.OutClose.toString();
                    else if (channelNumber == CH_NUMB_OUT2)
                        commandKey = ChannelCommandType.OutOpen.toString();
                }
                else if (channelValue > 0) {
                    if (channelNumber == CH_NUMB_OUT1)
                        commandKey = ChannelCommandType.OutOpen.toString();
                    else if (channelNumber == CH_NUMB_OUT2)
                        commandKey = ChannelCommandType.OutClose.toString();
                }
            } else if (modeBits == MODE_JALOUSIE) {
                // Jalousie needs exact values on the matching output; 0, 200 on output 2 or any
                // other value returns the empty string. Example: 1 on output 2 gives OutTurnDown.
                if (channelValue == 100 && channelNumber == CH_NUMB_OUT1)
                    commandKey = ChannelCommandType.OutLift.toString();
                else if (channelValue == 100 && channelNumber == CH_NUMB_OUT2)
                    commandKey = ChannelCommandType.OutLower.toString();
                else if (channelValue == 1 && channelNumber == CH_NUMB_OUT1)
                    commandKey = ChannelCommandType.OutTurnUp.toString();
                else if (channelValue == 1 && channelNumber == CH_NUMB_OUT2)
                    commandKey = ChannelCommandType.OutTurnDown.toString();
                else if (channelValue == 200 && channelNumber == CH_NUMB_OUT1)
                    commandKey = ChannelCommandType.OutComfort.toString();
            }
        }
        return commandKey;
    }

    /**
     * Tells which output carries the nonzero value of a controller command, for example OutComfort
     * gives 0 and OutLower gives 1. Stop, usual mode and unknown keys give -1.
     */
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey,
                                                                      int controllerMode) {
        byte channelNumber = -1;
        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        if (modeBits == MODE_ROLLET) {
            if (commandKey.equals(ChannelCommandType.OutOpen.toString()))
                channelNumber = 0;
            else if (commandKey.equals(ChannelCommandType.OutClose.toString()))
                channelNumber = 1;
        } else if (modeBits == MODE_JALOUSIE) {
            if (commandKey.equals(ChannelCommandType.OutLift.toString()))
                channelNumber = 0;
            else if (commandKey.equals(ChannelCommandType.OutLower.toString()))
                channelNumber = 1;
            else if (commandKey.equals(ChannelCommandType.OutTurnUp.toString()))
                channelNumber = 0;
            else if (commandKey.equals(ChannelCommandType.OutTurnDown.toString()))
                channelNumber = 1;
            else if (commandKey.equals(ChannelCommandType.OutComfort.toString()))
                channelNumber = 0;
        }
        return channelNumber;
    }

    /**
     * The nonzero value that goes with getChannelNumberWithSignificantValueByControllerMode, for
     * example OutComfort gives 200 on output 0. Both rollet commands use 1, and stop or unknown
     * keys give Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey,
                                                                   int controllerMode) {
        int significantValue = Integer.MIN_VALUE;
        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        if (modeBits == MODE_ROLLET) {
            if (commandKey.equals(ChannelCommandType.OutOpen.toString()))
                significantValue = 1;
            else if (commandKey.equals(ChannelCommandType.OutClose.toString()))
                significantValue = 1;
        } else if (modeBits == MODE_JALOUSIE) {
            if (commandKey.equals(ChannelCommandType.OutLift.toString()))
                significantValue = VALUE_LIFT;
            else if (commandKey.equals(ChannelCommandType.OutLower.toString()))
                significantValue = VALUE_LOWER;
            else if (commandKey.equals(ChannelCommandType.OutTurnUp.toString()))
                significantValue = VALUE_TURN_UP;
            else if (commandKey.equals(ChannelCommandType.OutTurnDown.toString()))
                significantValue = VALUE_TURN_DOWN;
            else if (commandKey.equals(ChannelCommandType.OutComfort.toString()))
                significantValue = VALUE_COMFORT;
        }
        return significantValue;
    }

    /**
     * Maps each controller state key to the command that produces it; Waiting maps to OutWait. No
     * mode is checked, and an unknown key gives the empty string. stateKey must not be null.
     */
    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        String commandKey = "";
        if (stateKey.equals(ControllerState.Waiting.getKey()))
            commandKey = ChannelCommandType.OutWait.toString();
        else if (stateKey.equals(ControllerState.Opening.getKey()))
            commandKey = ChannelCommandType.OutOpen.toString();
        else if (stateKey.equals(ControllerState.Closing.getKey()))
            commandKey = ChannelCommandType.OutClose.toString();
        else if (stateKey.equals(ControllerState.Waiting.getKey()))
            commandKey = ChannelCommandType.OutWait.toString();
        else if (stateKey.equals(ControllerState.Lifting.getKey()))
            commandKey = ChannelCommandType.OutLift.toString();
        else if (stateKey.equals(ControllerState.Lowering.getKey()))
            commandKey = ChannelCommandType.OutLower.toString();
        else if (stateKey.equals(ControllerState.TurningUp.getKey()))
            commandKey = ChannelCommandType.OutTurnUp.toString();
        else if (stateKey.equals(ControllerState.TurningDown.getKey()))
            commandKey = ChannelCommandType.OutTurnDown.toString();
        else if (stateKey.equals(ControllerState.Comfort.getKey()))
            commandKey = ChannelCommandType.OutComfort.toString();
        return commandKey;
    }

    /**
     * Inverse of getCommandKeyByControllerStateKey; both tables must list the same pairs or a
     * round trip will lose the state.
     */
    @Override
    // получаем по коду команды состояние контроллера
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        String controllerStateKey = "";
        if (controllerCommandKey.equals(ChannelCommandType.OutWait.toString()))
            controllerStateKey = ControllerState.Waiting.getKey();
        else if (controllerCommandKey.equals(ChannelCommandType.OutOpen.toString()))
            controllerStateKey = ControllerState.Opening.getKey();
        else if (controllerCommandKey.equals(ChannelCommandType.OutClose.toString()))
            controllerStateKey = ControllerState.Closing.getKey();
        else if (controllerCommandKey.equals(ChannelCommandType.OutWait.toString()))
            controllerStateKey = ControllerState.Waiting.getKey();
        else if (controllerCommandKey.equals(ChannelCommandType.OutLift.toString()))
            controllerStateKey = ControllerState.Lifting.getKey();
        else if (controllerCommandKey.equals(ChannelCommandType.OutLower.toString()))
            controllerStateKey = ControllerState.Lowering.getKey();
        else if (controllerCommandKey.equals(ChannelCommandType.OutTurnUp.toString()))
            controllerStateKey = ControllerState.TurningUp.getKey();
        else if (controllerCommandKey.equals(ChannelCommandType.OutTurnDown.toString()))
            controllerStateKey = ControllerState.TurningDown.getKey();
        else if (controllerCommandKey.equals(ChannelCommandType.OutComfort.toString()))
            controllerStateKey = ControllerState.Comfort.getKey();
        return controllerStateKey;
    }

    // возвращает признак того, что у контроллера данного режима в данный момент может быть несколько статусов
    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        // Uses getModeCode, the mode byte, rather than the mode bits used elsewhere; only rollet
        // and jalousie report several states.
        byte modeCode = getModeCode(controllerMode);
        return (modeCode == MODE_ROLLET || modeCode == MODE_JALOUSIE);
    }

    /**
     * Both outputs are marked signed in every mode; inputs have no entry in the map.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> result = new HashMap<>();
        result.put(CH_NUMB_OUT1, true);
        result.put(CH_NUMB_OUT2, true);
        return result;
    }

    /**
     * All six value converters copy the map unchanged into a new map. The Linked variants keep the
     * source's iteration order, and the plain HashMap variants do not.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode,
                                                                               Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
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

    /**
     * A single tap command exists only in usual mode; rollet and jalousie return the empty string.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        if (ControllersParametersHelper.getModeBits(controllerMode) != MODE_USUAL)
            return "";
        return getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);
    }
    /**
     * Inputs have none. A static output that is currently nonzero toggles to OutOff; every other
     * output, including an impulse one at 1, gets OutOn. channel must not be null.
     */
    private String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(Channel channel) {
        if (isInChannel(channel.getNumber()))
            return "";
        // включённый триггерный выход выключается, в остальных случаях - включение
        if (!ChannelsHelper.isImpulseByType(channel.getChannelType())
                && ChannelsHelper.getChannelValueAsInteger(channel) != 0)
            return ChannelCommandType.OutOff.toString();
        return ChannelCommandType.OutOn.toString();
    }

    /**
     * Controller commands of this relay carry no separate value, so none is derived from the
     * channel values.
     */
    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey,
                                                                      Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Builds the list of spoken phrases for a change of channel values. The mode comes from the
     * relay mode parameter among params, not from a passed mode, and a missing mode parameter
     * gives an empty list.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(
                        LinkedHashMap<Integer, Integer> channelsValues,
                        Collection<ControllersParameter> params) {
        ControllersParameter paramRelayModeType =
                ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE,
                        params);
        if (paramRelayModeType == null)
            return new ArrayList<>();
        // Mode bits outside the three known modes fall through to an empty list.
        byte modeBits = ControllersParametersHelper.getModeBits(paramRelayModeType.getValue());
        if (modeBits == MODE_USUAL) {
            return getSpeechTagsForNewChannelsValuesUsual(channelsValues, params);
        } else if (modeBits == MODE_ROLLET) {
            return getSpeechTagsForNewChannelsValuesRollet(channelsValues, params);
        } else if (modeBits == MODE_JALOUSIE) {
            return getSpeechTagsForNewChannelsValuesJalousie(channelsValues, params);
        }
        return new ArrayList<>();
    }
    /**
     * One entry per output in the map, in the map's insertion order: 0 picks the off tag and any
     * other value the on tag. Values must be non-null because they are unboxed for the comparison.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesUsual(LinkedHashMap<Integer, Integer> newChannelsValues,
                        Collection<ControllersParameter> controllersParameters) {
        ArrayList<String> result = new ArrayList<>();
        for (int channelNumber : newChannelsValues.keySet()){
            // Channels other than the two outputs keep Integer.MIN_VALUE, which is not one of the
            // tag numbers declared in this helper, so a phrase appears only if params holds a
            // parameter with that number.
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_OUT1) {
                if (newChannelsValues.get(channelNumber) == 0)
                    paramNumber = PARAM_NUMB_OUT1_SPEECH_TAG_OFF;
                else
                    paramNumber = PARAM_NUMB_OUT1_SPEECH_TAG_ON;
            } else if (channelNumber == CH_NUMB_OUT2) {
                if (newChannelsValues.get(channelNumber) == 0)
                    paramNumber = PARAM_NUMB_OUT2_SPEECH_TAG_OFF;
                else
                    paramNumber = PARAM_NUMB_OUT2_SPEECH_TAG_ON;
            }
            ControllersParameter speechTagParam =
                    ControllersParametersHelper.getParamByNumber(paramNumber, controllersParameters);
            if (speechTagParam != null)
                result.add(speechTagParam.getTitle());
        }
        return result;
    }
    /**
     * Only a value of exactly 1 speaks. Example: {0:1, 1:0} yields the open phrase only, and stop
     * {0:0, 1:0} yields nothing.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesRollet(
            LinkedHashMap<Integer, Integer> newChannelsValues,
            Collection<ControllersParameter> controllersParameters) {
        ArrayList<String> result = new ArrayList<>();
        for (int channelNumber : newChannelsValues.keySet()){
            int tagNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_OUT1 && newChannelsValues.get(channelNumber).equals(1))
                tagNumber = PARAM_NUMB_SPEECH_TAG_OPEN;
            else if (channelNumber == CH_NUMB_OUT2 && newChannelsValues.get(channelNumber).equals(1))
                tagNumber = PARAM_NUMB_SPEECH_TAG_CLOSE;
            ControllersParameter speechTagParam =
                    ControllersParametersHelper.getParamByNumber(tagNumber, controllersParameters);
            if (speechTagParam != null)
                result.add(speechTagParam.getTitle());
        }
        return result;
    }
    /**
     * Output 1 maps 1, 100 and 200 to turn up, lift and comfort; output 2 maps 1 and 100 to turn
     * down and lower. Example: {0:0, 1:100} yields only the lower phrase.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesJalousie(
            LinkedHashMap<Integer, Integer> newChannelsValues,
            Collection<ControllersParameter> controllersParameters) {
        ArrayList<String> result = new ArrayList<>();
        for (int channelNumber : newChannelsValues.keySet()){
            // Zero or any unlisted value sets -128, which is not one of the tag numbers declared
            // in this helper, so no declared tag is looked up for it.
            int tagNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_OUT1) {
                int value = newChannelsValues.get(channelNumber);
                if (value == VALUE_TURN_UP)
                    tagNumber = PARAM_NUMB_SPEECH_TAG_TURN_UP;
                else if (value == VALUE_LIFT)
                    tagNumber = PARAM_NUMB_SPEECH_TAG_LIFT;
                else if (value == VALUE_COMFORT)
                    tagNumber = PARAM_NUMB_SPEECH_TAG_COMFORT;
                else
                    tagNumber = -128;
            }
            else if (channelNumber == CH_NUMB_OUT2){
                int value = newChannelsValues.get(channelNumber);
                if (value == VALUE_TURN_DOWN)
                    tagNumber = PARAM_NUMB_SPEECH_TAG_TURN_DOWN;
                else if (value == VALUE_LOWER)
                    tagNumber = PARAM_NUMB_SPEECH_TAG_LOWER;
                else
                    tagNumber = -128;
            }
            ControllersParameter speechTagParam =
                    ControllersParametersHelper.getParamByNumber(tagNumber, controllersParameters);
            if (speechTagParam != null)
                result.add(speechTagParam.getTitle());
        }
        return result;
    }

    /**
     * In usual mode every channel is two-valued. In rollet and jalousie only inputs are; outputs
     * return false there even though rollet uses only 0 and 1. Unknown modes return false.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        if (modeBits == MODE_USUAL)
            return true;
        else if (modeBits == MODE_ROLLET || modeBits == MODE_JALOUSIE)
            return isInChannel(channelNumber);
        return false;
    }

    /**
     * Channel type is set from parameters by updateChannelsTypeByParameters, so this group hook
     * does nothing for this relay.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int channelNumber,
                                                boolean isImpulse) {
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                            Collection<ChannelsGroup> groups) {
        return false;
    }

    /**
     * No channel maps to a sensor index; -128 is returned for every number.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return -128;
    }

    /**
     * Collects keys of impulse outputs only; controllerMode and params are ignored and inputs are
     * skipped.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(
            int controllerMode, Collection<Channel> channels,
            Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (!isOutChannel(channel.getNumber()))
                continue;
            if (!ChannelsHelper.isImpulseByType(channel.getChannelType()))
                continue;
            result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }
        return result;
    }
    /**
     * Complement of the impulse list: static outputs only, built with the same key function so
     * both sets can be compared.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(
            int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (!isOutChannel(channel.getNumber()))
                continue;
            if (ChannelsHelper.isImpulseByType(channel.getChannelType()))
                continue;
            result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }
        return result;
    }

    /**
     * The virtual channel number 5 is the complex virtual channel.
     */
    @Override
    public int getNumberOfComplexVirtualChannel(){
        return CH_NUMB_VIRTUAL;
    }

    /**
     * Channel values are converted as plain discrete values for every mode and channel.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber,
                                                String channelValue){
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber,
                                                   int channelValue){
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    /**
     * Every parameter is converted through the same helper with 1 as the second argument; mode and
     * parameter number play no part.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber,
                                              String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }
    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber,
                                                 int paramValue){
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    /**
     * The parameter, mask and command-title hooks below return null, -1, false, empty strings or
     * Integer.MIN_VALUE for every input, since this relay defines no mask parameters or parameter
     * commands.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public String getParamMea(byte controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter parameter,
                                                    String commandKey) {
        return "";
    }

    // возвращает значение параметра маски по коду команды и значению параметра маски
    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber,
                                             String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    // определяет код команды по значению параметра маски и номеру параметра маски
    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber,
                                                int paramValue) {
        return "";
    }

    // возвращает значение параметра по коду команды
    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey,
                                         int controlChannelValue) {
        return Integer.MIN_VALUE;
    }
    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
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
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks(){
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode,
                                                                          int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * Daily averages are kept for outputs 0 and 1 only.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber){
        return isOutChannel(channelNumber);
    }
    /**
     * The overloads ignore mode and channels and defer to the static checks below, which are the
     * single definition of inputs and outputs.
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
     * The button counts as an input here even though isChannelVisible treats it differently from
     * inputs 3 and 4.
     */
    public static boolean isInChannel(int channelNumber) {
        return channelNumber == CH_NUMB_IN1 || channelNumber == CH_NUMB_IN2 || channelNumber == CH_NUMB_IN_BUTTON;
    }

    /**
     * Only channels 0 and 1 are outputs; the virtual channel is neither input nor output.
     */
    public static boolean isOutChannel(int channelNumber) {
        return channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    /**
     * A new empty list on each call; the relay has no external ports or energy monitors.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<>();
    }
    @Override
    public PortHelper getPortHelper() { return mPortHelper; }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels,
                                         Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }
    /**
     * Built from two string resources; the title and text come entirely from the app's resources.
     */
    @Override
    public HelpInfo getHelpInfoOfRtc() {
        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String text = AppCore.getContext().getString(R.string.help_info_rtc_text_sda_gpio4_scl_gpio14);
        return new HelpInfo(title, text);
    }

    /**
     * The virtual channel and every channel in usual mode are independent. In rollet and jalousie
     * only inputs are, because the outputs move as a pair; for example, output 0 in rollet mode
     * gives false.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        if (isVirtualChannel(channelNumber))
            return true;
        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);
        if (modeBits == MODE_USUAL)
            return true;
        return isInChannel(channelNumber);
    }

    /**
     * Users cannot enter values for any command of this relay.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey){
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey){
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return false;
    }

    /**
     * Command titles are always set for this relay, whatever the controller.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str(){
        return false;
    }

    /**
     * Returns true for every mode, so controller values are entered as text.
     */
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    /**
     * Statistics data needs no conversion and is returned as the same object.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    // возвращает признак того, что значение канала нужно суммировать
    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        // No channel values are summed, so getSumChannelValue has nothing to compute and returns
        // Integer.MIN_VALUE.
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    // возвращает признак того, что данное значение канала может изменяться непрерывно
    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerMode, int channelNumber) {
        return false;
    }

    /**
     * Inputs reject negative values; outputs and all other channels accept any int. Example: -1 on
     * input 3 is rejected and -1 on output 0 is accepted.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        switch (channelNumber){
            case CH_NUMB_IN_BUTTON: case CH_NUMB_IN1: case CH_NUMB_IN2:
                if (channelValue < 0)
                    return false;
                break;
        }
        return true;
    }

    /**
     * String values are not checked at all.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    /**
     * Includes the button input; the per-mode variant below leaves it out. firmwareVersion is
     * ignored.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result = new ArrayList<>();
        result.add(CH_NUMB_OUT1);
        result.add(CH_NUMB_OUT2);
        result.add(CH_NUMB_IN1);
        result.add(CH_NUMB_IN2);
        result.add(CH_NUMB_IN_BUTTON);
        return result;
    }

    /**
     * Outputs and inputs 3 and 4, without the button; mode, firmware and params play no part.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(
            int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT1);
        result.add(CH_NUMB_OUT2);
        result.add(CH_NUMB_IN1);
        result.add(CH_NUMB_IN2);
        return result;
    }

    /**
     * Only the relay mode parameter (number 0) is recorded in statistics.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion){
        ArrayList<Integer> result = new ArrayList<>();
        result.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(
            int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return result;
    }

    /**
     * Usual mode gives one row per output. Rollet and jalousie give a single controller-state row
     * marked CHANNEL_NUMBER_UNDEFINED. Unknown modes give the same kind of row with an empty
     * value.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            Map<Integer, Integer> channelsValues,
            Controller controller, Map<String, Set<ChannelCommand_v2>> commands){

        // mode is a byte here and is reduced with getModeBits before the switch, matching the
        // other mode checks.
        byte modeBits = ControllersParametersHelper.getModeBits(mode);
        switch (modeBits){
            case MODE_USUAL:
                return getChannelsCommandsForStatistics_OutChannels_Usual(controllerKey,
                        mode, channels, channelsValues, controller, commands);
            // The state title is decoded from the output pair, for example {0:1, 1:0} gives the
            // Opening title.
            case MODE_ROLLET:
                String stateTitleByChannelsValues_rollet = getStateTitleByChannelsValues_Rollet(channelsValues);
                String rolletTitle = AppCore.getContext().getString(R.string.statistics_controller_state_label);
                ArrayList<StatisticsEntityDataUi> rolletResults = new ArrayList<>();
                rolletResults.add(new StatisticsEntityDataUi(rolletTitle, stateTitleByChannelsValues_rollet,
                        "", ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));
                return rolletResults;
            case MODE_JALOUSIE:
                String stateTitleByChannelsValues = getStateTitleByChannelsValues_Jalousie(channelsValues);
                String title = AppCore.getContext().getString(R.string.statistics_controller_state_label);
                ArrayList<StatisticsEntityDataUi> jalousieResults = new ArrayList<>();
                jalousieResults.add(new StatisticsEntityDataUi(title, stateTitleByChannelsValues,
                        "", ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));
                return jalousieResults;
            default:
                String otherTitle = AppCore.getContext().getString(R.string.statistics_controller_state_label);
                ArrayList<StatisticsEntityDataUi> otherResults = new ArrayList<>();
                otherResults.add(new StatisticsEntityDataUi(otherTitle, "",
                        "", ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));
                return otherResults;
        }
    }

    /**
     * One row per output found in both channelsValues and the controller channels: the channel
     * name and the alias of the command that matches the value, with any countdown timer appended.
     */
    private ArrayList<StatisticsEntityDataUi> getChannelsCommandsForStatistics_OutChannels_Usual(
            String controllerUniqueKey, byte controllerMode, Collection<Channel> controllerChannels,
            Map<Integer, Integer> channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> channelsCommandsByChannelKey) {
        ArrayList<StatisticsEntityDataUi> results = new ArrayList<>();

        // Null keys, inputs, null values and channels missing from the controller are each
        // skipped, so the row count can be smaller than the map size.
        for (Integer channelNumber : channelsValues.keySet()){
            if (channelNumber == null)
                continue;

            if (isInChannel(channelNumber))
                continue;

            Integer channelValue = channelsValues.get(channelNumber);
            if (channelValue == null)
                continue;

            Channel channel = ChannelsHelper.getChannelByNumb(controllerChannels, channelNumber);
            if (channel == null)
                continue;

            // The channel key includes the mode, so it must match the keys under which the
            // commands map was filled.
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel,
                    controllerMode);

            String countdownTimerStr = "";
            // Countdown timer values get their converted form in parentheses after the command
            // title.
            if (ChannelsHelper.isChannelValueCountdownTimer(channelValue)) {
                countdownTimerStr = " (" +
                        ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue)
                        + ")";
            }
            // Example: a static output with value 0 gives OutOff, and the row shows that command's
            // alias.
            String commandsKeyByChannelValue = getCommandKeyByChannelValue(controllerMode,
                    channelNumber, channelValue, controllerChannels);
            ChannelCommand_v2 commandChannelIfItIsExist = ChannelCommandsHelper.getCommandByKeyOfType_v2(
                    channelsCommandsByChannelKey.get(channelKey), commandsKeyByChannelValue);
            // Without a matching command the title starts empty, so a timer value shows only the
            // parenthesised time.
            String commandTitleIfItIsExist = commandChannelIfItIsExist == null ?
                    "" : commandChannelIfItIsExist.getAlias();
            commandTitleIfItIsExist += countdownTimerStr;
            String channelName = channel.getName();
            results.add(new StatisticsEntityDataUi(channelName,
                    commandTitleIfItIsExist, "", channelNumber));
        }
        return results;
    }

    /**
     * Both output values must be present. 0/0 is Waiting, positive/0 is Opening and 0/positive is
     * Closing. Both positive matches none of these branches, so the state key stays empty.
     */
    private String getStateTitleByChannelsValues_Rollet(Map<Integer, Integer> channelsValues) {
        Integer channelValue0 = channelsValues.get(0);
        Integer channelValue1 = channelsValues.get(1);
        if (channelValue0 == null || channelValue1 == null)
            return "";
        String state = "";
        if (channelValue0 == 0 && channelValue1 == 0)
            state = ControllerState.Waiting.getKey();
        else if (channelValue0 > 0 && channelValue1 == 0)
            state = ControllerState.Opening.getKey();
        else if (channelValue0 == 0 && channelValue1 > 0)
            state = ControllerState.Closing.getKey();
        ControllerState stateType = ControllerState.getTypeByKey(state);
        return stateType == null ? "" : stateType.getTitle();
    }
    /**
     * Exact values are required: for example {0:100, 1:0} is Lifting and {0:50, 1:0} matches
     * nothing. Comfort checks only output 1 equal to 200, so {0:200, 1:5} is still Comfort.
     */
    private String getStateTitleByChannelsValues_Jalousie(Map<Integer, Integer> channelsValues) {
        Integer channelValue0 = channelsValues.get(0);
        Integer channelValue1 = channelsValues.get(1);
        if (channelValue0 == null || channelValue1 == null)
            return "";
        String state = "";
        if (channelValue0 == 0 && channelValue1 == 0)
            state = ControllerState.Waiting.getKey();
        else if (channelValue0 == VALUE_LIFT && channelValue1 == 0)
            state = ControllerState.Lifting.getKey();
        else if (channelValue0 == 0 && channelValue1 == VALUE_LOWER)
            state = ControllerState.Lowering.getKey();
        else if (channelValue0 == VALUE_TURN_UP && channelValue1 == 0)
            state = ControllerState.TurningUp.getKey();
        else if (channelValue0 == 0 && channelValue1 == VALUE_TURN_DOWN)
            state = ControllerState.TurningDown.getKey();
        else if (channelValue0 == VALUE_COMFORT)
            state = ControllerState.Comfort.getKey();
        // The key is turned into a ControllerState and then into its display title; if
        // getTypeByKey returns null, the title is the empty string.
        ControllerState stateType = ControllerState.getTypeByKey(state);
        return stateType == null ? "" : stateType.getTitle();
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            SparseIntArray channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> results = new ArrayList<>();
        // SparseIntArray is walked by index, with keys from keyAt. Outputs and channels missing
        // from channels are skipped.
        for (int index = 0; index < channelsValues.size(); index++){
            int channelNumber = channelsValues.keyAt(index);
            if (isOutChannel(channelNumber))
                continue;

            // The value is read back through the key from keyAt, so it always belongs to the
            // current index.
            int channelValue = channelsValues.get(channelNumber);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null)
                continue;

            // getCommandKeyByChannelValue maps an input value to InActive or InInactive, and a
            // negative value gives an empty key that matches no command.
            String commandsKeyByChannelValue = getCommandKeyByChannelValue(mode,
                    channelNumber, channelValue, channels);
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel,
                    mode);
            ChannelCommand_v2 commandChannelIfItIsExist = ChannelCommandsHelper.getCommandByKeyOfType_v2(
                    commands.get(channelKey), commandsKeyByChannelValue);
            String commandTitleIfItIsExist = commandChannelIfItIsExist == null ? "" :
                    commandChannelIfItIsExist.getAlias();
            String channelName = channel.getName();
            results.add(new StatisticsEntityDataUi(channelName, commandTitleIfItIsExist,
                    "", channelNumber));
        }
        return results;
    }

}
