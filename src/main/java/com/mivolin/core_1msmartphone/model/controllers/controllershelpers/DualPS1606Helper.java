/*
 * Describes a controller with two discrete output channels, numbered 0 and 1, each either static
 * (on/off) or impulse (on/stop), and translates between those channels and command keys, values,
 * state keys, speech tags and statistics rows. Callers reach one shared instance through
 * getInstance. updateChannelsTypeByParameters copies the impulse flag from output type parameters
 * 1 and 5 onto the channels. The command-key, value and statistics methods then choose between
 * OutOff and OutStop from each channel. isInChannel accepts no number, so the many input, mode,
 * mask and parameter queries return empty sets, empty strings, false or Integer.MIN_VALUE.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.util.SparseIntArray;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Overrides the per-model queries of ControllerHelperBase; most overrides that do not concern
 * channels 0 and 1 return an empty or neutral result instead of throwing.
 */
public class DualPS1606Helper extends ControllerHelperBase {
    /** Класс содержит данные и методы для работы с моделью 'Управляющий модуль двух каналов' */

    private static final String TAG_LOG = "cDualPS1606Helper ";

    /**
     * Created lazily by getInstance and then shared, together with its port and statistics
     * helpers, by every caller.
     */
    private static DualPS1606Helper instance;
    private final String TAG = "1m_cDualPS1606Helper";

    public static final byte MODE_CH_OUT_STATIC = 0;    // Режим канала: без импульса (вкл/выкл)
    public static final byte MODE_CH_OUT_IMPULSE = 1;    // Режим канала: с импульсом (вкл/стоп)
    /**
     * Only channels 0 and 1 pass isOutChannel. Channel 2 is returned by
     * getNumberOfComplexVirtualChannel, but the other methods treat it as neither out nor in, so
     * it gets no commands, states or modes.
     */
    public static final int CH_NUMB_OUT1 = 0;
    public static final int CH_NUMB_OUT2 = 1;
    public static final int CH_NUMB_VIRTUAL = 2;

    /**
     * Of the non-negative numbers, this class reads only 1 and 5, the output types, in
     * updateChannelsTypeByParameters; the negative numbers live in the same parameter list.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_OUT1_NAME = -1;
    public static final int PARAM_NUMB_OUT1_TYPE = 1;
    public static final int PARAM_NUMB_OUT1_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT1_INIT_VALUE = 4;
    public static final int PARAM_NUMB_OUT2_NAME = -2;
    public static final int PARAM_NUMB_OUT2_TYPE = 5;
    public static final int PARAM_NUMB_OUT2_DELAY_ON = 6;
    public static final int PARAM_NUMB_OUT2_DELAY_OFF = 7;
    public static final int PARAM_NUMB_OUT2_INIT_VALUE = 8;
    /**
     * Looked up by getSpeechTagsForNewChannelsValues; the title of the parameter with one of these
     * numbers becomes the tag for an output turning on or off.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104;
    /**
     * Read by getParamOfVisibility; a value of exactly 1 shows the output, and any other value
     * hides it.
     */
    private static final int PARAM_NUMB_OUT1_VISIBILITY = -6;
    private static final int PARAM_NUMB_OUT2_VISIBILITY = -7;

    /**
     * Handed to StatisticHelper as its parameter number.
     */
    private static final int PARAM_NUMB_STATISTICS = 9;

    /**
     * Both helpers are built once in the constructor and returned as they are by
     * getStatisticHelper and getPortHelper.
     */
    private StatisticHelper mStatisticHelper;
    private PortHelper mPortHelper;

    // constructor ====================================================================================

    private DualPS1606Helper() {
        // getPorts returns a new empty list, so this port helper starts with no ports; the
        // remaining arguments are fixed values set at construction.
        mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE,
                0, 0, 0, 0);
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; every later call
     * returns that same object.
     */
    public synchronized static DualPS1606Helper getInstance() {
        if (instance == null) {
            instance = new DualPS1606Helper();
        }
        return instance;
    }

    // methods =======================================================================================

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * isInChannel returns false for every number, so the result comes from the channel's impulse
     * flag: 1 if the channel is impulse, 0 otherwise. The controller argument is not read.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        if (isInChannel(channel.getNumber())) {
            return -1;
        }

        return getModeOfOutChannel(channel);
    }

    private byte getModeOfOutChannel(Channel channel) {
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }


    /**
     * Does nothing for this model; in this class the impulse flags are set from parameters by
     * updateChannelsTypeByParameters.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int controllerType, boolean isChannelOfGroupImpulse) {
    }

    /**
     * A missing visibility parameter, or a channel other than 0 or 1, counts as visible. A
     * parameter that is present shows the channel only when its value is exactly 1, so 0 and 2
     * both hide it.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> parameters, int channelNumber) {
        ControllersParameter parameter = getParamOfVisibility(parameters, channelNumber);

        return parameter == null || parameter.getValue() == 1;
    }

    /**
     * Maps out channel 0 to parameter -6 and out channel 1 to parameter -7. Any other number, such
     * as virtual channel 2, has no visibility parameter and yields null.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> parameters, int channelNumber) {
        ControllersParameter parameter;

        switch (channelNumber) {
            case CH_NUMB_OUT1: {
                parameter = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_VISIBILITY, parameters);
                break;
            }

            case CH_NUMB_OUT2: {
                parameter = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_VISIBILITY, parameters);
                break;
            }

            default: {
                parameter = null;
                break;
            }
        }

        return parameter;
    }

    /**
     * The control, statistics and scenario channel methods list only 0 and 1, never this number.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        // ничего не делаем
        return false;
    }

    /**
     * No parameter of this model selects a display mode, so callers get null and must handle it.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    /**
     * Reads both type parameters before touching any channel, so if either parameter is missing,
     * neither channel changes. A missing channel is skipped while the other one is still updated.
     * For example, values that mean impulse for output 1 and static for output 2 make channel 0
     * impulse and channel 1 static.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        ControllersParameter mOut1TypeParam = ControllersParametersHelper.getParamByNumber(DualPS1606Helper.PARAM_NUMB_OUT1_TYPE, controller.getParameters());
        if (mOut1TypeParam == null) {
            return;
        }
        boolean isOut1ChImpulse = ChannelsHelper.isImpulseByType(mOut1TypeParam.getValue());

        ControllersParameter mOut2TypeParam = ControllersParametersHelper.getParamByNumber(DualPS1606Helper.PARAM_NUMB_OUT2_TYPE, controller.getParameters());
        if (mOut2TypeParam == null) {
            return;
        }
        boolean isOut2ChImpulse = ChannelsHelper.isImpulseByType(mOut2TypeParam.getValue());

        Channel oOut1Channel = ControllersHelper.getChannelByNumb(controller, DualPS1606Helper.CH_NUMB_OUT1);
        if (null != oOut1Channel) {
            ChannelsHelper.setChannelImpulse(oOut1Channel, isOut1ChImpulse);
        }

        Channel oOut2Channel = ControllersHelper.getChannelByNumb(controller, DualPS1606Helper.CH_NUMB_OUT2);
        if (null != oOut2Channel) {
            ChannelsHelper.setChannelImpulse(oOut2Channel, isOut2ChImpulse);
        }
    }

    /**
     * Builds a map from command key to title for one channel, using the commands that
     * ChannelCommandsManager holds for controllerKey and channelKey. OutStop keeps its own type
     * name. OutOn takes newTitlesOfCommands index 0 and OutOff takes index 1, unless the list has
     * exactly one title, which then serves both. For example, titles ["Open", "Close"] give OutOn
     * "Open" and OutOff "Close". Other types, such as DiscreteInverse, get no entry, and
     * channelNumber is not read.
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerKey, String channelKey, ArrayList<String> newTitlesOfCommands, int channelNumber) {
        Map<String, String> commandsTitles = new HashMap<>();

        ChannelCommandsManager oChannelCommandsManager = ChannelCommandsManager.getInstance();

        Set<ChannelCommand_v2> commands = oChannelCommandsManager.getCommandsOfChannel(controllerKey, channelKey);
        for (ChannelCommand_v2 curChCurCommand: commands) {
            // Checked first, so OutStop never reaches the index lookup below, even though
            // isUsualModeOutCommand also accepts it.
            if (curChCurCommand.getType() == ChannelCommandType.OutStop) {
                String commandKey = curChCurCommand.getKey();
                String commandOeTitle = ChannelCommandType.OutStop.getName();
                commandsTitles.put(commandKey, commandOeTitle);
            } else if (isUsualModeOutCommand(curChCurCommand.getType())) {
                String commandKey = curChCurCommand.getKey();

                int commandNumb;
                // With one title, index 0 is used for both OutOn and OutOff; with no titles,
                // get(0) throws and is handled below.
                if (newTitlesOfCommands.size() == 1) {
                    commandNumb = 0;
                } else {
                    commandNumb = getCommandNumberInCommandsList(curChCurCommand.getType());
                }

                // An index past the end of the list is logged and sent to Crashlytics as a
                // non-fatal report. This happens for every command when the list is empty, and for
                // OutOff when the list is too short. That command is left out of the map and the
                // loop continues.
                try {
                    String commandOeTitle = newTitlesOfCommands.get(commandNumb);
                    commandsTitles.put(commandKey, commandOeTitle);
                } catch (Exception e) {
                    String s_exception_err = "failed getCommandTitles, curChCurCommand.getType() = " + curChCurCommand.getType() +
                            ", titleIndex = " + commandNumb + ", newTitlesOfCommands = "+ Arrays.toString(newTitlesOfCommands.toArray());
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandTitles() Exception = , " + s_exception_err);
                    Throwable oThrowable = new Throwable(s_exception_err);
                    FirebaseCrashlytics.getInstance().recordException(oThrowable);
                }
            }
        }

        return commandsTitles;
    }

    /**
     * Accepts OutOn, OutOff and OutStop; in getCommandTitles, OutStop is handled earlier, so only
     * OutOn and OutOff reach the index lookup through this check.
     */
    private boolean isUsualModeOutCommand(ChannelCommandType commandType) {
        return commandType == ChannelCommandType.OutOn ||
                commandType == ChannelCommandType.OutOff ||
                commandType == ChannelCommandType.OutStop;
    }

    /**
     * Returns the title index for a command type: 1 for OutOff and 0 for every other type, so
     * OutOn maps to the first title.
     */
    private int getCommandNumberInCommandsList(ChannelCommandType commandType) {
        if (isSecondCommandInThePairOfCommands(commandType)) {
            return 1;
        } else {
            return 0;
        }
    }

    private boolean isSecondCommandInThePairOfCommands(ChannelCommandType commandType) {
        return commandType == ChannelCommandType.OutOff;
    }

    /**
     * Lists every command key that any out channel of this model can have, in the fixed order
     * OutOn, OutOff, OutStop, DiscreteInverse; the LinkedHashSet keeps that order for callers that
     * display it.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> commandsKeysOfChannels = new LinkedHashSet<>();
        commandsKeysOfChannels.add(ChannelCommandType.OutOn.toString());
        commandsKeysOfChannels.add(ChannelCommandType.OutOff.toString());
        commandsKeysOfChannels.add(ChannelCommandType.OutStop.toString());
        commandsKeysOfChannels.add(ChannelCommandType.DiscreteInverse.toString());

        return commandsKeysOfChannels;
    }

    /**
     * Returns three keys for channel 0 or 1: OutOn, then OutStop if the channel type is impulse or
     * OutOff otherwise, then DiscreteInverse. A null channel or any other number, such as virtual
     * channel 2, gives an empty set. controllerMode is not read, and the impulse choice comes from
     * the channel type rather than from getIsImpulse.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> commandsKeysOfChannels = new LinkedHashSet<>();

        int channelNumber = channel.getNumber();
        if (isOutChannel(channelNumber)) {
            commandsKeysOfChannels.add(ChannelCommandType.OutOn.toString());
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                commandsKeysOfChannels.add(ChannelCommandType.OutStop.toString());
            } else {
                commandsKeysOfChannels.add(ChannelCommandType.OutOff.toString());
            }
            commandsKeysOfChannels.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeysOfChannels;
    }

    /**
     * Same set as getCommandsKeysOfChannel, but the impulse choice comes from the channelMode
     * argument rather than from the channel type. Only MODE_CH_OUT_IMPULSE selects OutStop; every
     * other mode value selects OutOff.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if (selectedChannel == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> commandsKeysOfChannels = new LinkedHashSet<>();

        int channelNumber = selectedChannel.getNumber();
        if (isOutChannel(channelNumber)) {
            commandsKeysOfChannels.add(ChannelCommandType.OutOn.toString());
            if (channelMode == DualPS1606Helper.MODE_CH_OUT_IMPULSE) {
                commandsKeysOfChannels.add(ChannelCommandType.OutStop.toString());
            } else {
                commandsKeysOfChannels.add(ChannelCommandType.OutOff.toString());
            }
            commandsKeysOfChannels.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeysOfChannels;
    }

    /**
     * This model has no parameter commands, so the parameter, mask and whole-controller key
     * queries below return new empty sets.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        //     возвращает ключи только тех команд, которые подходят
        //     для данного контроллера на основе характеристик каналов/параметров
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    /**
     * The channels argument is not read; the result is {0, 1} in that order on every call.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> controlChannelsNumbers = new LinkedHashSet<>();

        controlChannelsNumbers.add(CH_NUMB_OUT1);
        controlChannelsNumbers.add(CH_NUMB_OUT2);

        return controlChannelsNumbers;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        //void, метод не применим для данного устройства
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerType) {
        //void, метод не применим для данного устройства
        return new LinkedHashSet<>();
    }

    /**
     * Unlike getCommandsKeysOfChannel, this does not check the channel number, and it chooses
     * between OutStop and OutOff from getIsImpulse. channel must not be null because it is
     * dereferenced; controllerMode and params are not read.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        LinkedHashSet<String> commandsKeysOfChannels = new LinkedHashSet<>();

        commandsKeysOfChannels.add(ChannelCommandType.OutOn.toString());
        if (channel.getIsImpulse()) {
            commandsKeysOfChannels.add(ChannelCommandType.OutStop.toString());
        } else {
            commandsKeysOfChannels.add(ChannelCommandType.OutOff.toString());
        }
        commandsKeysOfChannels.add(ChannelCommandType.DiscreteInverse.toString());

        return commandsKeysOfChannels;
    }

    /**
     * controllerMode has no effect on the answer for this model.
     */
    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * Static, so other code can test a number without the instance. Only 0 and 1 are outputs, so
     * virtual channel 2 and negative numbers return false.
     */
    public static boolean isOutChannel(int channelsNumber) {
        switch (channelsNumber) {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * Exactly the two out channels are reported as having a daily average, in any mode.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(controllerMode, channelNumber);
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelsNumber) {
        return false;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        // метод не будет применятся для этого устройства
        return true;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        //     возвращает ключи только тех команд, которые подходят
        //     для данного контроллера на основе характеристик параметров
        return new LinkedHashSet<>();
    }

    /**
     * Delegates to ControllersParametersHelper.getModeByte; this class adds no translation of its
     * own.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * Scenario clauses can refer only to channels 0 and 1; controllerMode and params do not change
     * the set.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> allChannelsNumbers = new LinkedHashSet<>();
        allChannelsNumbers.add(CH_NUMB_OUT1);
        allChannelsNumbers.add(CH_NUMB_OUT2);

        return allChannelsNumbers;
    }

    /**
     * Returns the same fixed set {0, 1} whatever mode, channels or params are passed.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> allChannelsNumbers = new LinkedHashSet<>();
        allChannelsNumbers.add(CH_NUMB_OUT1);
        allChannelsNumbers.add(CH_NUMB_OUT2);

        return allChannelsNumbers;
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    /**
     * Returns false for every number, so every isInChannel check in this class falls through to
     * its other branch.
     */
    public static boolean isInChannel(int channelNumber) {
        return false;
    }

    @Override
    public String getParamMea(byte paramMode, int paramNumber) {
        return "";
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        //метод не будет применяться для этого устройства
        return new LinkedHashSet<>();
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        //метод не будет применяться для этого устройства
        return new HashMap<>();
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        //метод не будет применяться для этого устройства
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        //метод не будет применяться для этого устройства
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        //  метод возвращает ключи всех состояний всех режимов
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        //void, метод не применим для данного устройства
        return new LinkedHashSet<>();
    }

    /**
     * channelMode is ignored, so impulse and static channels get the same state keys.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Out channels 0 and 1 get the state keys OutOn then OutOff, and any other number gets an
     * empty set. An impulse channel gets the same two keys; no separate stop state is listed.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> statesKeysOfChannel = new LinkedHashSet<>();

        if (channelNumber == CH_NUMB_OUT1 ||
                channelNumber == CH_NUMB_OUT2) {
            statesKeysOfChannel.add(ChannelState.OutOn.getKey());
            statesKeysOfChannel.add(ChannelState.OutOff.getKey());
        }

        return statesKeysOfChannel;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        // void, метод не будет применяться для этого устройства
        return false;
    }

    /**
     * Returns a new empty list on each call, so a caller may fill it without affecting later
     * calls.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    /**
     * Out channels get the two modes static (0) then impulse (1); any other number gets an empty
     * set. The input branch is not taken because isInChannel is false for every number.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        } else if (isOutChannel(controllerMode, channelNumber)) {
            return getOutChannelsModes();
        } else {
            return new LinkedHashSet<>();
        }
    }

    /**
     * Built anew on each call, so a caller may modify the returned set.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> outChannelsModes = new LinkedHashSet<>();
        outChannelsModes.add(DualPS1606Helper.MODE_CH_OUT_STATIC);
        outChannelsModes.add(DualPS1606Helper.MODE_CH_OUT_IMPULSE);
        return outChannelsModes;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        //void, метод не будет применяться для данного устройства
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        //void, метод не будет применяться для данного устройства
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        //void, метод не будет применяться для данного устройства
        return "";
    }

    /**
     * OutSetValue passes channelValue through unchanged. OutOn maps to 1, and both OutOff and
     * OutStop map to 0. Any other key returns Integer.MIN_VALUE as "no value". commandKey must not
     * be null.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Checked first so that a value-carrying command keeps the caller's value; for example,
        // channelValue 37 returns 37.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }

        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Keeps exactly the mapping of getChannelValueByCommandKeyAndControllerValue above, so a
     * change to one must be made to both; DiscreteInverse, for example, gives Integer.MIN_VALUE
     * here too.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }

        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String keyOfCommand, int channelNumber) {
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Reverses the value mapping above for out channels. Value 0 on an impulse channel gives
     * OutStop, value 0 on a static channel gives OutOff, and any non-zero value such as 5 gives
     * OutOn. An out number with no matching channel in channels gives OutOff whatever the value,
     * and a non-out number gives an empty string. controllerMode is not read.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        String commandKey;

        if (isOutChannel(channelNumber)) {
            Channel oChannel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (oChannel == null) {
                commandKey = ChannelCommandType.OutOff.toString();
            } else {
                if (channelValue == 0) {
                    if (oChannel.getIsImpulse()) {
                        commandKey = ChannelCommandType.OutStop.toString();
                    } else {
                        commandKey = ChannelCommandType.OutOff.toString();
                    }
                } else {
                    commandKey = ChannelCommandType.OutOn.toString();
                }
            }
        } else {
            commandKey = "";
        }

        return commandKey;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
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
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter parameter, String commandKey) {
        //void, метод не будет применяться для данного устройства
        return "";
    }

    /**
     * Marks both out channels as signed for every mode; no other channel number is in the map.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // метод не будет применятся для этого устройства
        Map<Integer, Boolean> channelsSign = new HashMap<>();
        channelsSign.put(DualPS1606Helper.CH_NUMB_OUT1, true);
        channelsSign.put(DualPS1606Helper.CH_NUMB_OUT2, true);

        return channelsSign;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        // метод не будет применятся для этого устройства
        return false;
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
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        //void, метод не будет применяться для данного устройства
        return "";
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        //void, метод не будет применяться для данного устройства
        return -1;
    }


    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        //void, метод не будет применяться для данного устройства
        return HelpInfo.createEmpty();
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        //void, метод не будет применяться для данного устройства
        return "";
    }

    /**
     * Copying into a new LinkedHashMap keeps the input's iteration order and lets the caller
     * change the result without altering channelsValues.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        //     метод конвертирует значения каналов элемента списка (получаемые из модели)
        //     в представление, которое отображается на UI
        //     в данном случае просто возвращаем переданное значение
        return new LinkedHashMap<>(channelsValues);
    }

    /**
     * Returns a HashMap copy, so unlike the UI-bound conversion, the caller must not rely on key
     * order.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        //     метод преобразует значения каналов, заданные пользователем на UI
        //     в формат значений, которые ожидает модель (вкл, выкл и тп)
        //     в данном случае просто возвращаем переданное значение
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        //     метод возвращает копию переданного набора значений параметров
        return new HashMap<>(paramsValues);
    }

    /**
     * Returns the same object rather than a copy, so any change the caller makes also reaches
     * data.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        //метод конвертирует значения каналов в статистике данных при необходимости
        //в данном случае просто возвращаем переданное значение
        return data;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // конвертация значений каналов, полученных от модуля, к формату модели
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        //     метод преобразует значения каналов из формата модели (вкл, выкл и тп)
        //     в формат для отправки модулю
        //     в данном случае просто возвращаем переданное значение
        return new HashMap<>(channelsValues);
    }

    /**
     * isInChannel is false for any argument, so the else branch runs. An impulse channel's single
     * command is OutOn. A static channel toggles: value 0 gives OutOn, and any other value, such
     * as 1, gives OutOff. controllerMode is not read.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        if (isInChannel(channel.getChannelType())) {
            //код не будет применяться к каналам, которые не имеют команду
            return "";
        } else {
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                return ChannelCommandType.OutOn.toString();
            } else {
                if (ChannelsHelper.getChannelValueAsInteger(channel) == 0) {
                    return ChannelCommandType.OutOn.toString();
                } else {
                    return ChannelCommandType.OutOff.toString();
                }
            }
        }
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    /**
     * Turns new values of the two out channels into spoken tags taken from parameter titles. For
     * each entry, value 0 selects the output's off-tag parameter and any other value selects its
     * on-tag parameter. For example, {0: 1, 1: 0} looks up parameters -101 and -104 and adds their
     * titles in map order. An entry whose parameter is absent adds nothing, so the result can be
     * shorter than channelsValues.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        // без параметра 0 речевые теги не формируются
        ControllersParameter disPlayParam = ControllersParametersHelper.getParamByNumber(CH_NUMB_OUT1, params);
        // The gate is parameter number 0; without it the result is empty even when the tag
        // parameters exist.
        if (disPlayParam == null) {
            return new ArrayList<>();
        }

        ArrayList<String> speechTags = new ArrayList<>();

        for (int chNumber : channelsValues.keySet()) {
            // A number other than 0 or 1 keeps Integer.MIN_VALUE, so it adds a tag only if the
            // lookup for that number finds a parameter.
            int channelValuePrm = Integer.MIN_VALUE;
            if (chNumber == CH_NUMB_OUT1) {
                if (channelsValues.get(chNumber) == 0) {
                    channelValuePrm = PARAM_NUMB_OUT1_SPEECH_TAG_OFF;
                } else {
                    channelValuePrm = PARAM_NUMB_OUT1_SPEECH_TAG_ON;
                }
            } else if (chNumber == CH_NUMB_OUT2) {
                if (channelsValues.get(chNumber) == 0) {
                    channelValuePrm = PARAM_NUMB_OUT2_SPEECH_TAG_OFF;
                } else {
                    channelValuePrm = PARAM_NUMB_OUT2_SPEECH_TAG_ON;
                }
            }

            ControllersParameter oChannelValuePrm = ControllersParametersHelper.getParamByNumber(channelValuePrm, params);
            if (oChannelValuePrm != null) {
                speechTags.add(oChannelValuePrm.getTitle());
            }
        }

        return speechTags;
    }

    /**
     * Collects the keys of out channels whose type is impulse. controllerMode and
     * params do not affect the result.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> keysOfIndependenceOutImpulseChannels = new LinkedHashSet<>();

        for (Channel chDescr : channels) {
            int channelNumber = chDescr.getNumber();

            if (isOutChannel(channelNumber)) {
                if (ChannelsHelper.isImpulseByType(chDescr.getChannelType())) {
                    // This key form takes no mode, unlike the statistics methods below, which pass
                    // mode to createKeyForChannel.
                    String channelCommandKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chDescr);
                    keysOfIndependenceOutImpulseChannels.add(channelCommandKey);
                }
            }
        }

        return keysOfIndependenceOutImpulseChannels;
    }

    /**
     * Mirror of the impulse variant: collects the keys of out channels whose type is not impulse,
     * in the order of channels. controllerMode is not read, and an empty channels collection gives
     * an empty set.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keysOfIndependenceOutImpulseChannels = new LinkedHashSet<>();

        for (Channel chDescr : channels) {
            int channelNumber = chDescr.getNumber();

            if (isOutChannel(channelNumber)) {
                if (!ChannelsHelper.isImpulseByType(chDescr.getChannelType())) {
                    String channelCommandKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chDescr);
                    keysOfIndependenceOutImpulseChannels.add(channelCommandKey);
                }
            }
        }

        return keysOfIndependenceOutImpulseChannels;
    }

    /**
     * Both directions use the discrete-channel converters in ChannelsHelper for every channel
     * number and mode.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    /**
     * Every parameter number uses the ControllersParametersHelper converters with the same second
     * argument, 1, in both directions.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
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
     * firmwareVersion does not change the list, and the ByControllerMode variant below returns the
     * same numbers; statistics cover channels 0 and 1.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> channelsNumbers = new ArrayList<>();
        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);

        return channelsNumbers;
    }

    /**
     * Parameter 0 is the only parameter number reported for statistics, for any firmware version,
     * mode or params.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> paramsNumbers = new ArrayList<>();
        paramsNumbers.add(0);

        return paramsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        paramsNumbers.add(0);

        return paramsNumbers;
    }

    /**
     * Builds the statistics rows for out channels. A key is skipped when it is null, when its
     * value is null, or when no channel with that number exists in channels. A skipped entry adds
     * no row, so the result can be shorter than channelsValues.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode,
                                                                                                             Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commandsMap) {
        ArrayList<StatisticsEntityDataUi> commandStateData = new ArrayList<>();

        int curChannelNumber;
        int curChannelValue;
        // The iterator is raw, so each key arrives as an Object, is checked for null and is then
        // cast to Integer.
        Iterator iterator = channelsValues.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            if (key == null) {
                continue;
            }
            curChannelNumber = (Integer) key;

            // isInChannel is false for every number, so no entry is skipped at this check.
            if (isInChannel(curChannelNumber)) {
                continue;
            }

            Integer channelValue = channelsValues.get(curChannelNumber);
            // A key whose value is null is skipped instead of being unboxed into curChannelValue.
            if (channelValue == null) {
                continue;
            }
            curChannelValue = channelValue;

            Channel channel = ChannelsHelper.getChannelByNumb(channels, curChannelNumber);
            // A value for a channel number that channels does not contain produces no row.
            if (channel == null) {
                continue;
            }

            // The channel key here includes mode, so commandsMap must be keyed with the
            // same mode, or no command is found and the alias stays empty.
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            Set<ChannelCommand_v2> commands = commandsMap.get(channelKey);

            // Maps the stored value back to a command key, for example 0 on an impulse channel
            // gives OutStop. It then finds that command in the channel's set to get its display
            // alias; if no command matches, the alias stays empty.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands, getCommandKeyByChannelValue(
                    mode, curChannelNumber, curChannelValue, channels));

            String commandAlias = command == null ? "" : command.getAlias();

            String channelTitle = channel.getName();

            // значение таймера обратного отсчёта добавляется к названию команды
            if (ChannelsHelper.isChannelValueCountdownTimer(curChannelValue)) {
                // The timer text from ChannelsHelper is appended in parentheses after the alias;
                // an empty alias becomes just a space and the bracketed timer text.
                String channelValueTimer = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(curChannelValue);
                commandAlias += " (" + channelValueTimer + ")";
            }

            // The third field of each row is an empty string, and the row carries the channel
            // number alongside its title and alias.
            StatisticsEntityDataUi commandStateEntityData = new StatisticsEntityDataUi(channelTitle, commandAlias,
                    "", curChannelNumber);
            commandStateData.add(commandStateEntityData);
        }
        return commandStateData;
    }

    /**
     * Mirrors the out-channel version for the remaining numbers: channels 0 and 1 are skipped, and
     * the SparseIntArray is visited in ascending key order. For any number that reaches the
     * lookup, getCommandKeyByChannelValue returns an empty string, because the number is not an
     * out channel. No countdown-timer text is appended here.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode,
                                                                                                            Collection<Channel> channels, SparseIntArray channelsValues,
                                                                                                            Controller controller, Map<String, Set<ChannelCommand_v2>> commandsMap) {
        ArrayList<StatisticsEntityDataUi> commandStateData = new ArrayList<>();

        int curChannelNumber;
        int curChannelValue;

        for (int i = 0; i < channelsValues.size(); i++) {
            curChannelNumber = channelsValues.keyAt(i);
            if (isOutChannel(curChannelNumber)) {
                continue;
            }

            // The key came from keyAt, so get finds it and does not fall back to the
            // SparseIntArray default of 0.
            curChannelValue = channelsValues.get(curChannelNumber);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, curChannelNumber);
            if (channel == null) {
                continue;
            }

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            Set<ChannelCommand_v2> commands = commandsMap.get(channelKey);

            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands, getCommandKeyByChannelValue(
                    mode, curChannelNumber, curChannelValue, channels));

            String commandAlias = command == null ? "" : command.getAlias();

            String channelTitle = channel.getName();

            StatisticsEntityDataUi commandStateEntityData = new StatisticsEntityDataUi(channelTitle, commandAlias,
                    "", curChannelNumber);
            commandStateData.add(commandStateEntityData);
        }
        return commandStateData;
    }

    /**
     * -128 is Byte.MIN_VALUE and is returned for every channel number.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return -128;
    }

    /**
     * Every channel is independent in any mode, and the two checks below accept any value, whether
     * int or string.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    //end of methods ================================================================================
}
