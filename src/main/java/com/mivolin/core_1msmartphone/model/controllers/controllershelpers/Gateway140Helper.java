/*
 * Singleton that answers, for a gateway with outputs on channels 0 to 3, inputs on 4 and 5 and a
 * virtual channel 6, which commands, modes, states and statistics entries each channel or the
 * controller offers, and which speech tags fit new channel values. Most mode-dependent answers go
 * to one GatewayHelper, built with this class's channel and parameter numbers. The methods here
 * add fixed channel-number rules, and many overrides return empty sets, empty strings, false or
 * Integer.MIN_VALUE. Depending on the method, the output mode is read from the mode bits of a
 * controller mode, a channel-mode argument, a channel's impulse flag or parameter 0. The only
 * shared state is the singleton and its three helper fields, created once with the instance from
 * getInstance().
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.model.channels.Channel;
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
 * Отвечает за представление разных сущностей шлюза в нужном приложению виде
 */

public class Gateway140Helper extends ControllerHelperBase {

    /**
     * Logging tag passed to the debug console writer in getCommandTitles.
     */
    private static final String TAG = "1m_cGateway140Helper";
    private static final String TAG_LOG = "cGateway140Helper ";



    /**
     * Created on the first getInstance() call and returned unchanged on every later call.
     */
    private static Gateway140Helper instance;
    /**
     * Configured by position with this class's numbers. The order is four outputs, two inputs,
     * then the input settings, display mode, OUT3/OUT4 settings, OUT3 settings and OUT4 settings
     * parameters. Swapping arguments would make the helper read the wrong channels or parameters.
     * The constants are static, so they are already set when this instance field initializes, even
     * though they are declared further down.
     */
    private GatewayHelper mGatewayHelper = new GatewayHelper(CH_NUMB_OUT1, CH_NUMB_OUT2,
                                                                CH_NUMB_OUT3, CH_NUMB_OUT4,
                                                                CH_NUMB_IN1, CH_NUMB_IN2,
                                                                PARAM_NUMB_IN_SETTINGS,
                                                                PARAM_NUMB_DISPLAY_MODE,
                                                                PARAM_NUMB_OUT3_OUT4_SETTINGS,
                                                                PARAM_NUMB_OUT3_SETTINGS,
                                                                PARAM_NUMB_OUT4_SETTINGS);


    /**
     * Physical channel numbers: outputs occupy 0 to 3 and inputs 4 and 5. isOutChannel and
     * isInChannel test exactly these values, so the virtual channel 6 counts as neither.
     */
    public static final int CH_NUMB_OUT1 = 0;
    public static final int CH_NUMB_OUT2 = 1;
    public static final int CH_NUMB_OUT3 = 2;
    public static final int CH_NUMB_OUT4 = 3;
    public static final int CH_NUMB_IN1 = 4;
    public static final int CH_NUMB_IN2 = 5;
    //Номер виртуального канала
    public static final int CH_NUMB_VIRTUAL = 6;

    /**
     * In open-close speech tags, only an OUT1 or OUT2 value equal to this yields the open or close
     * tag.
     */
    public static final int VALUE_OUT_ON = 1;

    /**
     * Handed to the statistics helper below; it is not used anywhere else in this class.
     */
    private static final int PARAM_NUMB_STATISTICS = 9;

    /**
     * Для входов - 0 - не привязывать канал; 1 - привязывать канал
     * Для выходов - 0 - ступенчатый режим; 1 - открыто-закрыто
     * Номер соответствующего параметра
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0,
            //Параметры для тега псключения первого выхода
                            PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101,
                            PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102,
            //Параметры для выдержки времени включения первого выхода
                            PARAM_NUMB_OUT1_DELAY_ON = 1,
                            PARAM_NUMB_OUT1_DELAY_OFF = 2,
            //Параметры для тега псключения второго выхода
                            PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103,
                            PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104,
            //Параметры для выдержки времени включения второго выхода
                            PARAM_NUMB_OUT2_DELAY_ON = 3,
                            PARAM_NUMB_OUT2_DELAY_OFF = 4,
            //Параметры для тега псключения третьего выхода
                            PARAM_NUMB_OUT3_SPEECH_TAG_ON = -105,
                            PARAM_NUMB_OUT3_SPEECH_TAG_OFF = -106,
            //Параметры для тега псключения четвёртого выхода
                            PARAM_NUMB_OUT4_SPEECH_TAG_ON = -107,
                            PARAM_NUMB_OUT4_SPEECH_TAG_OFF = -108,
            //Параметры для тега псключения первого входа
                            PARAM_NUMB_IN1_SPEECH_TAG_ON = -109,
                            PARAM_NUMB_IN1_SPEECH_TAG_OFF = -110,
            //Параметры для тега псключения второго входа
                            PARAM_NUMB_IN2_SPEECH_TAG_ON = -111,
                            PARAM_NUMB_IN2_SPEECH_TAG_OFF = -112,
                            PARAM_NUMB_SPEECH_TAG_OPEN = -113,
                            PARAM_NUMB_SPEECH_TAG_CLOSE = -114,

                            PARAM_NUMB_OUT1_CHANNEL_NAME = -1,
                            PARAM_NUMB_OUT2_CHANNEL_NAME = -2,
                            PARAM_NUMB_OUT3_CHANNEL_NAME = -3,
                            PARAM_NUMB_OUT4_CHANNEL_NAME = -4,
                            PARAM_NUMB_IN1_NAME = -5,
                            PARAM_NUMB_IN2_NAME = -6,
                            PARAM_NUMB_DISPLAY_MODE = -7,
            /**
             * Настройки выходов 3 и 4
             */
                            PARAM_NUMB_OUT3_OUT4_SETTINGS = 6,
                            PARAM_NUMB_OUT3_SETTINGS = 7,
                            PARAM_NUMB_OUT4_SETTINGS = 8,
                            PARAM_NUMB_IN_SETTINGS = 5;

    /**
     * Output and input modes reuse the values 0 and 1, so a mode byte means something only
     * together with the channel kind. getChannelMode returns 0 for every input and 0 or 1 for
     * outputs. getCommandTitles and the speech-tag code compare mode bits against the output
     * values.
     */
    public static final byte MODE_CH_OUT_STATIC = 0,
                             MODE_CH_OUT_IMPULSE = 1,
                             MODE_CH_IN_UNLINKED = 0,
                             MODE_CH_IN_LINKED_TO_OUT = 1;



    /**
     * Built once per instance from the list getPorts() returns, which in this class is a fresh
     * empty list, plus the fixed values shown, passed as given. getPortHelper() returns this same
     * object.
     */
    private PortHelper mPortHelper = new PortHelper(
                        getPorts(),
                        Integer.MIN_VALUE,
                        Integer.MIN_VALUE,
                        Integer.MIN_VALUE,
                        Integer.MIN_VALUE,
                        0,
                        0,
                        0,
                        0);

    /**
     * Statistics helper tied to parameter 9 and exposed through getStatisticHelper().
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    /**
     * Synchronized on the class, so concurrent first calls cannot create two instances.
     */
    public synchronized static Gateway140Helper getInstance(){
        if(instance == null)
            instance = new Gateway140Helper();
        return instance;
    }

    /**
     * Private, so instances come only from getInstance().
     */
    private Gateway140Helper(){}





    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }



    /**
     * Never renames channels and returns false for any input.
     */
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }


    /**
     * Empty body: calling it leaves every channel's type as it was, whatever the group command
     * value.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsGroup,
                                                int groupCommandValue,
                                                boolean needUseGroupChannelsAsImpulse) {
    }


    /**
     * Only OUT3 and OUT4 are refreshed from the parameters. OUT1 and OUT2 keep the impulse flag
     * they already have.
     */
    public void updateChannelsTypeByParameters(Controller controller) {

        // The two calls touch different channels, so their order does not change the result.
        updateChannelsTypeByParameters(controller, CH_NUMB_OUT4);
        updateChannelsTypeByParameters(controller, CH_NUMB_OUT3);
    }

    /**
     * Looks up the channel by number on the controller, and skips it silently if that channel is
     * absent. Otherwise it overwrites the impulse flag with what the gateway helper derives from
     * the controller's current parameters. The flag therefore reflects the parameters present at
     * call time.
     */
    private void updateChannelsTypeByParameters(Controller controller, int channelNumb){

        Channel channel = ControllersHelper.getChannelByNumb(controller, channelNumb);
        if(channel != null){
            ChannelsHelper.setChannelImpulse(channel,
                                             mGatewayHelper.isOutChannelImpulse(channelNumb, controller.getParameters()));
        }
    }




    /**
     * Заголовки команд канала с учётом режима шлюза и номера канала
     */
    @Override
    public Map<String, String> getCommandTitles(String curControllerKey, String curChannelKey, ArrayList<String> newTitlesOfCommands, int curControllerMode) {
        // Maps command key to display title. Commands skipped below get no entry at all, so
        // callers see missing keys rather than empty titles.
        Map<String, String> titlesByCommandsKeys = new HashMap<>();

        // The channel's commands come from the shared command manager, keyed by controller and
        // channel. Because the result is a hash map, the set's order affects only the order of log
        // output.
        Set<ChannelCommand_v2> curChCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(curControllerKey, curChannelKey);

        // Only the mode bits of the controller mode are used. They are compared with the output
        // static (0) and impulse (1) values to decide which commands OUT1 and OUT2 may show.
        byte curChMode = ControllersParametersHelper.getModeBits(curControllerMode);
        for (ChannelCommand_v2 curChCurCommand : curChCommands) {

            MivoLinLogWriter.getInstance().printDebugLogToConsole(
                                                        TAG,
                                                        "getCommandTitles() curChCurCommand = " + curChCurCommand.getType()
                                                                + ", modeBits = " + curChMode);

            //Независимо от режима и канала - значение для всех каналов одинаковое
            if(curChCurCommand.getType() == ChannelCommandType.OutStop) {
                // These two commands take the enum type's own name rather than an entry from
                // newTitlesOfCommands, and skip all the filtering below.
                titlesByCommandsKeys.put(curChCurCommand.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }
            else if(curChCurCommand.getType() == ChannelCommandType.DiscreteInverse) {
                titlesByCommandsKeys.put(curChCurCommand.getKey(),
                                         ChannelCommandType.DiscreteInverse.getName());
                continue;
            }

            // The channel number is parsed from the channel key. Only OUT1 and OUT2 are filtered
            // by mode; every other channel goes on to the title lookup.
            int curChannelNumb = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(curChannelKey);

            // Static mode on OUT1 or OUT2 lets only OutOn, OutOff, OutStop and input commands
            // through. For example, OutOpen on channel 0 gets no title.
            if(curChMode == MODE_CH_OUT_STATIC &&
                    (
                        curChannelNumb == CH_NUMB_OUT1 ||
                                curChannelNumb == CH_NUMB_OUT2
                    ) &&
                    !isStepByStepModeOutCommand(curChCurCommand.getType()) &&
                    !isInCommand(curChCurCommand.getType())) {

                MivoLinLogWriter.getInstance().printDebugLogToConsole(
                        TAG,
                        "getCommandTitles() CONTINUE, step by step");
                continue;
            }
            else if(curChMode == MODE_CH_OUT_IMPULSE &&
                    (
                            curChannelNumb == CH_NUMB_OUT1 ||
                                    curChannelNumb == CH_NUMB_OUT2
                    ) &&
                    !isOpenCloseModeOutCommand(curChCurCommand.getType()) &&
                    !isInCommand(curChCurCommand.getType())) {

                MivoLinLogWriter.getInstance().printDebugLogToConsole(
                        TAG,
                        "getCommandTitles() CONTINUE, open close");
                // Impulse mode on OUT1 or OUT2 lets only OutOpen, OutClose, OutStop and input
                // commands through, so OutOn there is skipped. Mode bits other than 0 and 1
                // trigger neither filter.
                continue;
            }
            else if(newTitlesOfCommands.size() < 2 &&
                        (curChCurCommand.getType() == ChannelCommandType.OutOff ||
                        curChCurCommand.getType() == ChannelCommandType.InInactive)) {

                // With zero or one new title there is no second title to give, so OutOff and
                // InInactive are left out of the result.
                continue;
            }
            // OutOff and InInactive take the second title; every other command that reaches here
            // takes the first. For example, titles ["Open", "Close"] give OutOn "Open" and OutOff
            // "Close", while ["On"] gives OutOn "On" and OutOff nothing. An empty list makes
            // get(0) throw IndexOutOfBoundsException for any command that reaches this point.
            int i = 0;
            if(newTitlesOfCommands.size() > 1 &&
                    (curChCurCommand.getType() == ChannelCommandType.OutOff ||
                            curChCurCommand.getType() == ChannelCommandType.InInactive)) {

                i = 1;
            }

            MivoLinLogWriter.getInstance().printDebugLogToConsole(
                    TAG,
                    "getCommandTitles() curChCurCommand = " + curChCurCommand.getType()
                            + ", newTitlesOfCommands.get(titleIndex) = " + newTitlesOfCommands.get(i));
            titlesByCommandsKeys.put(curChCurCommand.getKey(), newTitlesOfCommands.get(i));
        }
        MivoLinLogWriter.getInstance().printDebugLogToConsole(
                TAG,
                "getCommandTitles() titlesByCommandsKeys = " + titlesByCommandsKeys);

        return titlesByCommandsKeys;
    }


    /**
     * Input commands pass both mode filters in getCommandTitles on any channel.
     */
    private boolean isInCommand(ChannelCommandType commandType){
        return commandType == ChannelCommandType.InActive ||
                commandType == ChannelCommandType.InInactive;
    }

    /**
     * Commands allowed on OUT1/OUT2 when the mode bits are static. OutStop appears here and in the
     * open-close set, but getCommandTitles handles it before either check.
     */
    private boolean isStepByStepModeOutCommand(ChannelCommandType commandType){

        return commandType == ChannelCommandType.OutOn ||
                commandType == ChannelCommandType.OutOff ||
                commandType == ChannelCommandType.OutStop;
    }

    /**
     * Commands allowed on OUT1/OUT2 when the mode bits are impulse.
     */
    private boolean isOpenCloseModeOutCommand(ChannelCommandType commandType){

        return commandType == ChannelCommandType.OutOpen ||
                commandType == ChannelCommandType.OutClose ||
                commandType == ChannelCommandType.OutStop;
    }




    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // Keys are the enum constants' toString() values. The LinkedHashSet keeps on, off, active,
        // inactive in this order, and the list does not depend on any channel.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.OutOff.toString());
        commandsKeys.add(ChannelCommandType.InActive.toString());
        commandsKeys.add(ChannelCommandType.InInactive.toString());
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode,
                                                                       byte channelMode) {
        // A null channel yields an empty set instead of an exception.
        if(selectedChannel == null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        // Anything that is not an input takes the output branch and gets OutOn. That includes
        // outputs, the virtual channel 6 and unknown numbers.
        if(isInChannel(selectedChannel.getNumber())){

            commandsKeys.add(ChannelCommandType.InActive.toString());
            commandsKeys.add(ChannelCommandType.InInactive.toString());

        }
        else {
            commandsKeys.add(ChannelCommandType.OutOn.toString());

            // OutOff is added only for OUT2 and OUT3, and only in static mode; OUT1 and OUT4 get
            // OutOn alone in every mode. Example: OUT3 with mode 0 gives {OutOn, OutOff}, while
            // OUT3 with mode 1 gives {OutOn}.
            if ((selectedChannel.getNumber() == CH_NUMB_OUT2 || selectedChannel.getNumber() == CH_NUMB_OUT3) &&
                    channelMode == MODE_CH_OUT_STATIC)
                commandsKeys.add(ChannelCommandType.OutOff.toString());
        }

        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {

        if(channel == null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        // Same rules as the mode-based variant above, except that the output mode comes from the
        // channel's stored type; controllerMode is ignored.
        if(isInChannel(channel.getNumber())){

            commandsKeys.add(ChannelCommandType.InActive.toString());
            commandsKeys.add(ChannelCommandType.InInactive.toString());

        }
        else {
            commandsKeys.add(ChannelCommandType.OutOn.toString());

            // OutOff only for an OUT2 or OUT3 whose channel type is not impulse.
            if ((channel.getNumber() == CH_NUMB_OUT2 || channel.getNumber() == CH_NUMB_OUT3) &&
                    !ChannelsHelper.isImpulseByType(channel.getChannelType()))
                commandsKeys.add(ChannelCommandType.OutOff.toString());
        }

        return commandsKeys;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        // No parameter commands exist for this gateway. This and the other parameter and mask key
        // getters return empty sets.
        return new HashSet<>();
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode,
                                                                       byte paramMode) {
        // Delegates to the method above, so paramMode has no effect and the result is always
        // empty.
        return getCommandsKeysOfParameter(param, controllerMode);
    }



    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    /**
     * Команды шлюза: открыть, закрыть, стоп
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        // The same three controller commands for every mode; the mode-specific list comes from
        // getCommandsKeysOfControllerByMode.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.OutOpen.toString());
        commandsKeys.add(ChannelCommandType.OutClose.toString());
        commandsKeys.add(ChannelCommandType.OutStop.toString());
        return commandsKeys;
    }


    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        // The channels argument is ignored: the four outputs, in order 0 to 3, are always the
        // control channels.
        Set<Integer> controlChannelNumbers = new LinkedHashSet<>();
        controlChannelNumbers.add(CH_NUMB_OUT1);
        controlChannelNumbers.add(CH_NUMB_OUT2);
        controlChannelNumbers.add(CH_NUMB_OUT3);
        controlChannelNumbers.add(CH_NUMB_OUT4);
        return controlChannelNumbers;
    }


    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {

        // No parameter or parameter mask acts as a control in any mode.
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {

        return new HashSet<>();
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {
        // Mode-dependent controller commands and titles are answered entirely by the gateway
        // helper; this class adds nothing.
        return mGatewayHelper.getCommandsKeysOfControllerByMode(controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return mGatewayHelper.getCommandsKeysOfControllerByModeKey(controllerModeKey);
    }


    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return mGatewayHelper.getCommandTitle(controllerMode, commandKey);
    }



    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {

        // Returns false for every command key, in both controller variants.
        boolean canUserSetValueOfThisCommand = false;

        return canUserSetValueOfThisCommand;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {

        boolean canUserSetValueOfThisCommand = false;

        return canUserSetValueOfThisCommand;
    }


    /**
     * Not an override. Returns true only for the InValue command key. A null key throws
     * NullPointerException, because equals is called on it.
     */
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {

        boolean canUserSetValueOfThisCommand = false;

        if(commandKey.equals(ChannelCommandType.InValue.toString())) {

            canUserSetValueOfThisCommand = true;
        }

        return canUserSetValueOfThisCommand;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode,
                                                                                           Channel channel,
                                                                                           Collection<ControllersParameter> params) {

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        // Unlike getCommandsKeysOfChannel there is no null check here, so a null channel throws
        // NullPointerException.
        if(isInChannel(channel.getNumber())){

            commandsKeys.add(ChannelCommandType.InActive.toString());
            commandsKeys.add(ChannelCommandType.InInactive.toString());

        }
        else{

            commandsKeys.add(ChannelCommandType.OutOn.toString());

            // Outputs the gateway helper judges static from the parameters also get OutOff and
            // DiscreteInverse; other outputs keep OutOn alone.
            if(mGatewayHelper.isOutChannelStatic(channel.getNumber(), params)){
                commandsKeys.add(ChannelCommandType.OutOff.toString());
                commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
            }
        }

        return commandsKeys;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {

        return new LinkedHashSet<>();
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode,
                                                                                             int paramMaskNumber) {

        return new LinkedHashSet<>();
    }




    @Override
    public byte getModeCode(int controllerMode) {
        // Mode code, key and statistics title are delegated. getModeTitleByModeKey below does not
        // delegate and always returns an empty string.
        return mGatewayHelper.getModeCode(controllerMode);
    }

    @Override
    public String getModeKey(int controllerMode) {
        return mGatewayHelper.getModeKey(controllerMode);
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return mGatewayHelper.getModeTitleForStatistics(controllerMode);
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }




    /**
     * Возвращает все номера каналов, в зависилсти от типа и режима контроллера.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode,
                                                                                         Collection<ControllersParameter> params) {

        // Both the mode and the parameters go to the gateway helper unchanged.
        return mGatewayHelper.getAllChannelsNumbersByControllerModeForScenarioClause(controllerMode,
                params);
    }


    /**
     * Номера каналов нагрузки для каждого режима шлюза.
     *
     * @param controllerMode режим/тип контроллера
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode,
                                                              Collection<Channel> channels,
                                                              Collection<ControllersParameter> params){
        // Only the mode is passed on; the channels and params arguments are ignored.
        return mGatewayHelper.getOutChannelsNumbersByMode(controllerMode);
    }

    /**
     * Номера параметров, которые нагрузка, для каждого режима шлюза.
     */
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }


    /**
     * commandValue is ignored; the result depends only on the mode and the command key.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode,
                                                               String commandKey,
                                                               int commandValue) {

        return mGatewayHelper.getChannelsValuesOfController(controllerMode, commandKey);
    }

    @Override
    public int getParamValueOfController(int controllerMode,
                                         int paramNumber,
                                         String commandKey,
                                         int controlChanelValue) {

        // Returns the undefined marker for every argument set: no controller command yields a
        // parameter value.
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }


    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(
            int controllerMode, Map<Integer, Integer> channelsValues) {

        // Like the other channel and parameter map conversions in this class, no value is
        // translated. A new map with the same entries is returned, so changes to the result leave
        // the caller's map untouched. A null map throws NullPointerException from the copy
        // constructor.
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(
            int controllerMode, Map<Integer, Integer> paramsValues) {

        return new LinkedHashMap<>(paramsValues);
    }


    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(
            int controllerMode, Map<Integer, Integer> channelsValues) {

        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(
            int controllerMode, Map<Integer, Integer> paramsValues) {

        return new HashMap<>(paramsValues);

    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode,
                                                                         Map<Integer, Integer> receivedChannelsValues) {

        // Received values are kept as they arrive, and the LinkedHashMap copy keeps the received
        // iteration order.
        LinkedHashMap<Integer, Integer> channelsValues = new LinkedHashMap<>(receivedChannelsValues);

        return channelsValues;
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode,
                                                                 Map<Integer, Integer> channelsValues) {

        return new HashMap<>(channelsValues);
    }




    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        // Empty for the whole gateway; per-mode states come from getStatesByMode.
        return new LinkedHashSet<>();
    }


    /**
     * Состояния шлюза для заданного режима
     *
     * @param controllerMode режим шлюза
     */
    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {

        return mGatewayHelper.getStatesByMode(controllerMode);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode,
                                                                                      int channelNumber,
                                                                                      byte channelMode,
                                                                                      Collection<Channel> channels,
                                                                                      Collection<ControllersParameter> params) {

        // The channelMode argument is dropped, and the call forwards to the mode-only variant.
        return getStatesKeysOfChannelByControllerMode(controllerMode,
                                                      channelNumber,
                                                      channels,
                                                      params);
    }


    /**
     * Ключи состояний канала для заданного режима шлюза
     *
     * @param controllerMode режим шлюза
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode,
                                                              int channelNumber,
                                                                        Collection<Channel> channels,
                                                                        Collection<ControllersParameter> params) {
        // The channels argument is not passed on; states depend only on mode, channel number and
        // parameters, as judged by the gateway helper.
        return mGatewayHelper.getStatesKeysOfChannelByControllerMode(controllerMode,
                                                                   channelNumber,
                                                                   params);
    }


    @Override
    public Set<Byte> getModes() {
        return mGatewayHelper.getModes();
    }


    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode,
                                                  int channelNumber) {

        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        // Outputs go to getOutChannelsModes, which is non-empty only for OUT3 and OUT4, and inputs
        // get both input modes. Any other number keeps the empty set. Example: channel 0 gives {},
        // channel 2 gives {0, 1} and channel 4 gives {0, 1}.
        if(isOutChannel(channelNumber))
            modes = getOutChannelsModes(channelNumber);

        else if(isInChannel(channelNumber))
            modes = getInChannelsModes();

        return modes;
    }

    public static LinkedHashSet<Byte> getOutChannelsModes(int channelNumb) {
        // OUT1, OUT2 and every non-output number get an empty set, so no mode can be chosen for
        // them.
        if(channelNumb != CH_NUMB_OUT3 &&
                channelNumb != CH_NUMB_OUT4)
            return new LinkedHashSet<>();


        LinkedHashSet<Byte> outChannelModes = new LinkedHashSet<>();

        outChannelModes.add(MODE_CH_OUT_STATIC);
        outChannelModes.add(MODE_CH_OUT_IMPULSE);
        return outChannelModes;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {

        LinkedHashSet<Byte> inChannelModes = new LinkedHashSet<>();

        inChannelModes.add(MODE_CH_IN_UNLINKED);
        inChannelModes.add(MODE_CH_IN_LINKED_TO_OUT);
        return inChannelModes;
    }




    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {

        // Every input reports unlinked (0). The channel must not be null, because getNumber is
        // called on it directly.
        if(isInChannel(channel.getNumber()))
            return getModeOfInChannel();

        return getModeOfOutChannel(channel);
    }

    private static byte getModeOfOutChannel(Channel channel) {

        int channelNumber = channel.getNumber();

        if (channelNumber == CH_NUMB_OUT3 ||
                channelNumber == CH_NUMB_OUT4) {

            // OUT3 and OUT4 read the channel's impulse flag, which updateChannelsTypeByParameters
            // sets from the parameters.
            return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;

        }

        // OUT1, OUT2 and any other non-input number report static.
        return MODE_CH_OUT_STATIC;
    }

    private static byte getModeOfInChannel() {
        return MODE_CH_IN_UNLINKED;
    }




    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        // Returns -1 for every parameter and controller.
        return -1;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }





    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return mGatewayHelper.isControllerModeWithSeveralStates(controllerMode);
    }




    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {

        Map<Integer, Boolean> iSignedByParamsNumbers = new HashMap<>();

        // Every real channel is marked signed. The virtual channel 6 has no entry, so a map lookup
        // for it returns null.
        iSignedByParamsNumbers.put(CH_NUMB_OUT1, true); //Внутри является int!
        iSignedByParamsNumbers.put(CH_NUMB_OUT2, true);
        iSignedByParamsNumbers.put(CH_NUMB_OUT3, true);
        iSignedByParamsNumbers.put(CH_NUMB_OUT4, true);
        iSignedByParamsNumbers.put(CH_NUMB_IN1, true);
        iSignedByParamsNumbers.put(CH_NUMB_IN2, true);

        return iSignedByParamsNumbers;
    }


    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode,
                                                             int channelNumber,
                                                             String commandKey,
                                                             int channelValue) {

        // channelNumber is forwarded here, unlike in getChannelValueByCommandKeyAndChannelValue
        // below.
        return mGatewayHelper.getChannelValueByCommandKeyAndControllerValue(controllerMode,
                                                                          channelNumber,
                                                                          commandKey,
                                                                          channelValue);
    }


    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode,
                                                          int channelNumber,
                                                          String commandKey,
                                                          int channelValue) {

        // channelNumber is not passed on, so the value depends only on mode, command key and the
        // given value.
        return mGatewayHelper.getChannelValueByCommandKeyAndChannelValue(controllerMode,
                                                                        commandKey,
                                                                        channelValue);
    }


    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode,
                                                            Channel channel) {

        return mGatewayHelper.getCommandKeyOfChannelIfItIsSingleCommand(controllerMode, channel);
    }

    /**
     * Речевые теги для новых значений каналов в зависимости от режима выходов
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> params) {

        // The output mode is read from parameter 0, the relay mode type. If that parameter is
        // missing, or its mode bits are neither static nor impulse, no tags are produced. Tags
        // follow the iteration order of channelsValues.
        ControllersParameter relayModeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE,
                                                                                           params);
        if(relayModeParam == null)
            return new ArrayList<>();

        // Only the mode bits of parameter 0's value choose the branch, extracted as
        // getCommandTitles extracts them from a controller mode.
        byte modeBits = ControllersParametersHelper.getModeBits(relayModeParam.getValue());

        if(modeBits == MODE_CH_OUT_STATIC)
            return getSpeechTagsForNewChannelsValues_StepByStep(channelsValues, params);

        if(modeBits == MODE_CH_OUT_IMPULSE)
            return getSpeechTagsForNewChannelsValues_OpenClose(channelsValues, params);

        return new ArrayList<>();
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValues_StepByStep(LinkedHashMap<Integer, Integer> newChannelsValues,
                                                                           Collection<ControllersParameter> params) {

        ArrayList<String> speechTags = new ArrayList<>();

        // Every entry is examined in map order, and a null or zero value counts as off. Example:
        // {0: 1, 4: 0} gives the OUT1 on tag (parameter -101), then the IN1 off tag (-110), each
        // only if that parameter exists in params.
        for(Integer curChannelNumb : newChannelsValues.keySet()){

            Integer curChannelVal = newChannelsValues.get(curChannelNumb);
            boolean isOn = curChannelVal != null && curChannelVal != 0;

            // Numbers outside 0 to 5, such as the virtual channel, keep Integer.MIN_VALUE. They
            // add a tag only if a parameter with that number exists.
            int speechTagParamNumb = Integer.MIN_VALUE;

            switch (curChannelNumb){
                case CH_NUMB_OUT1:
                    speechTagParamNumb = isOn ? PARAM_NUMB_OUT1_SPEECH_TAG_ON : PARAM_NUMB_OUT1_SPEECH_TAG_OFF;
                    break;
                case CH_NUMB_OUT2:
                    speechTagParamNumb = isOn ? PARAM_NUMB_OUT2_SPEECH_TAG_ON : PARAM_NUMB_OUT2_SPEECH_TAG_OFF;
                    break;
                case CH_NUMB_OUT3:
                    speechTagParamNumb = isOn ? PARAM_NUMB_OUT3_SPEECH_TAG_ON : PARAM_NUMB_OUT3_SPEECH_TAG_OFF;
                    break;
                case CH_NUMB_OUT4:
                    speechTagParamNumb = isOn ? PARAM_NUMB_OUT4_SPEECH_TAG_ON : PARAM_NUMB_OUT4_SPEECH_TAG_OFF;
                    break;
                case CH_NUMB_IN1:
                    speechTagParamNumb = isOn ? PARAM_NUMB_IN1_SPEECH_TAG_ON : PARAM_NUMB_IN1_SPEECH_TAG_OFF;
                    break;
                case CH_NUMB_IN2:
                    speechTagParamNumb = isOn ? PARAM_NUMB_IN2_SPEECH_TAG_ON : PARAM_NUMB_IN2_SPEECH_TAG_OFF;
                    break;
            }

            ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(speechTagParamNumb,
                                                                                               params);
            // The tag text is the parameter's title. Missing tag parameters are skipped with no
            // placeholder, so the list can be shorter than the map.
            if(speechTagParam != null)
                speechTags.add(speechTagParam.getTitle());
        }

        return speechTags;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValues_OpenClose(LinkedHashMap<Integer, Integer> newChannelsValues,
                                                                          Collection<ControllersParameter> params) {

        ArrayList<String> speechTags = new ArrayList<>();

        for(Integer curChannelNumb : newChannelsValues.keySet()){

            Integer curChannelVal = newChannelsValues.get(curChannelNumb);
            // Null values are skipped entirely here, whereas the step-by-step variant treats them
            // as off.
            if(curChannelVal == null)
                continue;

            int speechTagParamNumb = Integer.MIN_VALUE;

            // For outputs, only OUT1 = 1 (open) and OUT2 = 1 (close) pick a tag; other OUT1/OUT2
            // values and all OUT3/OUT4 values keep Integer.MIN_VALUE. Inputs use their on/off
            // tags, with 0 as off and anything else on. Example: {0: 1, 1: 0, 5: 3} gives the open
            // tag and then the IN2 on tag.
            if(curChannelNumb == CH_NUMB_OUT1 && curChannelVal == VALUE_OUT_ON)
                speechTagParamNumb = PARAM_NUMB_SPEECH_TAG_OPEN;
            else if(curChannelNumb == CH_NUMB_OUT2 && curChannelVal == VALUE_OUT_ON)
                speechTagParamNumb = PARAM_NUMB_SPEECH_TAG_CLOSE;
            else if(curChannelNumb == CH_NUMB_IN1)
                speechTagParamNumb = curChannelVal == 0 ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            else if(curChannelNumb == CH_NUMB_IN2)
                speechTagParamNumb = curChannelVal == 0 ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;

            ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(speechTagParamNumb,
                                                                                               params);
            if(speechTagParam != null)
                speechTags.add(speechTagParam.getTitle());
        }

        return speechTags;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return mGatewayHelper.isDiscreteChannelWithTwoValuesOnly(controllerMode, channelNumber);
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode,
                                                                         Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params,
                                                                         Controller controller) {

        // The params argument is not passed on; the helper gets only the mode, channels and
        // controller.
        return mGatewayHelper.getKeysOfIndependenceOutImpulseChannels(controllerMode, channels, controller);
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode,
                                                                         Collection<Channel> channels,
                                                                         Controller controller) {

        return mGatewayHelper.getKeysOfIndependenceOutTriggerChannels(controllerMode, channels, controller);
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter controllerParamModel, String commandKey) {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode,
                                                            Map<Integer, Integer> channelsValues) {

        // The reverse lookup, from channel values to a controller command key, is left entirely to
        // the gateway helper.
        return mGatewayHelper.getCommandKeyOfControllerByChannelsValues(controllerMode, channelsValues);
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode,
                                              int channelNumber,
                                              int channelValue,
                                              Collection<Channel> channels) {

        // The channels argument is ignored; the helper gets only mode, channel number and value.
        return mGatewayHelper.getCommandKeyByChannelValue(controllerMode, channelNumber, channelValue);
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

        return mGatewayHelper.getChannelNumberWithSignificantValueByControllerMode(commandKey,
                                                                                 controllerMode);
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {

        return mGatewayHelper.getChannelValueWithSignificantValueByControllerMode(commandKey, controllerMode);
    }


    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return mGatewayHelper.getCommandKeyByControllerStateKey(stateKey);
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return mGatewayHelper.getStateKeyByControllerCommandKey(controllerCommandKey);
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        // Channel values are never summed; getSumChannelValue below returns Integer.MIN_VALUE for
        // any list.
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }


    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        // Returns Integer.MIN_VALUE for every argument set, as the parameter-mask value getters
        // below do.
        return Integer.MIN_VALUE;
    }


    @Override
    public String getParamMea(byte channelMode, int paramNumb) {
        return "";
    }


    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode,
                                                                      String commandKey,
                                                                      Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }





    @Override
    public boolean needSetCommandsTitles(Controller controller) {

        // Returns true for every controller.
        return true;
    }



    /**
     * Negative values are rejected for the six real channels. Any value is accepted for any other
     * channel number, including the virtual channel. controllerMode is ignored.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {

        boolean isCorrectValue = true;

        switch (channelNumber){
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
            case CH_NUMB_IN1:
            case CH_NUMB_IN2:

                // Example: channel 1 with -1 is rejected and with 0 accepted, while channel 6 with
                // -1 is accepted because no case matches.
                if(channelValue < 0) isCorrectValue = false;

                break;
        }

        return isCorrectValue;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {

        // String values are accepted without any check.
        return true;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isChannelsGroupsData() {
        // Reports no channel-group data, and the verify method below never reports a change.
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }


    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerTypeNumber, int channelNumber) {
        return false;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        // True for every mode.
        return true;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }


    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {

        // True exactly for the four outputs, 0 to 3; controllerMode is ignored.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        // controllerMode is ignored; only the fixed numbering decides.
        return isOutChannel(channelNumber);
    }



    public static boolean isOutChannel(int channelNumb) {

        switch (channelNumb){
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
                return true;
        }

        return false;
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        // The channels collection is not consulted, here or in isInChannel below.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }


    public static boolean isInChannel(int channelNumb) {

        switch (channelNumb){
            case CH_NUMB_IN1:
            case CH_NUMB_IN2:
                return true;
        }

        return false;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Every channel, outputs included, is converted as a discrete channel, with mode and
        // number ignored in both directions.
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {

        // Both parameter conversions pass the same second argument, 1, to the shared helper.
        // Neither paramNumber nor mode changes the result.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {

        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {

        // The display mode is the parameter numbered -7. The result can be null, as the same
        // lookup's null check in getSpeechTagsForNewChannelsValues allows for.
        return ControllersParametersHelper.getParamByNumber(Gateway140Helper.PARAM_NUMB_DISPLAY_MODE,
                                                            params);
    }




    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // firmwareVersion is ignored. All six real channels are listed in numbering order, and the
        // virtual channel is left out.
        ArrayList<Integer> channelsNumbers = new ArrayList<>();
        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);
        channelsNumbers.add(CH_NUMB_IN1);
        channelsNumbers.add(CH_NUMB_IN2);
        return channelsNumbers;
    }

    /**
     * Outputs are always included. An input is added only when the gateway helper finds it in use
     * in the given parameters. controllerMode and firmwareVersion are ignored.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                                 int firmwareVersion,
                                                                                 Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);

        // Example: if only IN2 is in use, the result is 0, 1, 2, 3, 5.
        if(mGatewayHelper.isInChannelUsed(params, CH_NUMB_IN1))
            channelsNumbers.add(CH_NUMB_IN1);
        if(mGatewayHelper.isInChannelUsed(params, CH_NUMB_IN2))
            channelsNumbers.add(CH_NUMB_IN2);

        return channelsNumbers;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> paramsNumbers = new ArrayList<>();
        // Only parameter 0, the relay mode type, is tracked for statistics, for any firmware and
        // in both variants.
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                               int firmwareVersion,
                                                                               Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }


    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
                                                                                String controllerKey,
                                                                                byte mode,
                                                                                Collection<Channel> channels,
                                                                                Map<Integer, Integer> channelsValues,
                                                                                Controller controller,
                                                                                Map<String, Set<ChannelCommand_v2>> commands) {

        // Output statistics are built entirely by the gateway helper from the same arguments.
        return mGatewayHelper.getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
                                                                                controllerKey,
                                                                                mode,
                                                                                channels,
                                                                                channelsValues,
                                                                                controller,
                                                                                commands);
    }




    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
                                            String controllerKey,
                                            byte mode,
                                            Collection<Channel> channels,
                                            SparseIntArray channelsValues,
                                            Controller controller,
                                            Map<String, Set<ChannelCommand_v2>> commands) {
        
        // Builds one entry per input channel present in channelsValues. SparseIntArray keeps its keys
        // sorted, so entries come out in ascending channel number. Keys that are not inputs are
        // skipped.
        ArrayList<StatisticsEntityDataUi> allInEntitiesData = new ArrayList<>();

        for(int i = 0; i < channelsValues.size(); i++){

            int curChannelNumb = channelsValues.keyAt(i);

            if(isInChannel(curChannelNumb)){

                // The key comes from keyAt, so this lookup always finds a stored value.
                int curCurChannelVal = channelsValues.get(curChannelNumb);

                Channel curChannel = ChannelsHelper.getChannelByNumb(channels, curChannelNumb);

                // An input present in the values but absent from channels produces no entry.
                if(curChannel != null){

                    String curChannelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                                                                                    controller,
                                                                                    curChannel,
                                                                                    mode);


                    // Commands are looked up by the channel key built from this controller,
                    // channel and the given mode byte.
                    Set<ChannelCommand_v2> commandsOfControllers = commands.get(curChannelKey);

                    // The command key for the input's value comes from
                    // getCommandKeyByChannelValue, that is, from the gateway helper's mapping; the
                    // byte mode widens to int.
                    ChannelCommand_v2 curCurCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(
                                                                                    commandsOfControllers,
                                                                                    getCommandKeyByChannelValue(
                                                                                            mode,
                                                                                            curChannelNumb,
                                                                                            curCurChannelVal,
                                                                                            channels));

                    // When no command matches, the entry is still added, with an empty value.
                    String cmdCode = curCurCommand != null ? curCurCommand.getAlias() : "";

                    String entityName = curChannel.getName();
                    String entityVal = cmdCode;

                    // Each entry holds the channel name, the command alias, an empty third field
                    // and the channel number.
                    allInEntitiesData.add(new StatisticsEntityDataUi(entityName, entityVal, "", curChannelNumb));
                }
            }
        }

        return allInEntitiesData;
    }



    /*
        **********************************************************
        *************** Hints ************************************
        **********************************************************
     */

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber,
                                         Collection<Channel> channels,
                                         Collection<ControllersParameter> params) {

        // Every channel gets an empty HelpInfo, and so does the clock below.
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {

        return HelpInfo.createEmpty();
    }



    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {

        // The virtual channel is independent in every mode without asking the gateway helper;
        // every other number is left to the helper.
        if(isVirtualChannel(channelNumber))
            return true;

        return mGatewayHelper.isChannelIndependent(controllerMode, channelNumber);
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // Channel 6 serves as the complex virtual channel.
        return CH_NUMB_VIRTUAL;
    }




    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {

        // The same object is returned, unchanged.
        return data;
    }



    /*
        **********************************************************
        *************** Energy Monitor ***************************
        **********************************************************
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers(){
        // A new empty list on every call.
        return new ArrayList<>();
    }

    /*
        **********************************************************
        *************** Sensors **********************************
        **********************************************************
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) { return -128; }





    /*
        *********************************************************
        *************** Ports Settings ***************************
        **********************************************************
     */
    @Override
    public ArrayList<ControllerPort> getPorts(){
        // A new empty list on every call. The port helper field was built from one such list when
        // the instance was constructed.
        ArrayList<ControllerPort> ports = new ArrayList<>();

        return ports;
    }




    public PortHelper getPortHelper() {
        return mPortHelper;
    }


    public GatewayHelper getGatewayHelper() {
        return mGatewayHelper;
    }
}
