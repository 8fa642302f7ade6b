/*
 * Answers the generic controller-helper questions for a device with two outputs (0 and 1), two
 * inputs (2 and 3) and a virtual channel 4 that groups them, all under the single mode
 * MODE_ROLLET. Controller commands turn into output pairs: OutOpen sets out1=1 and out2=0,
 * OutClose sets out1=0 and out2=1, OutStop sets both to 0. The reverse lookups, the state keys
 * Waiting/Opening/Closing and the statistics titles all read the same pairs, so these tables must
 * change together. Inputs only take InActive/InInactive. Many overrides return empty sets, false,
 * "", -1 or Integer.MIN_VALUE as the "not applicable" answer for this device. One lazily created
 * instance owns a port helper, a statistic helper and a rollet helper that is built with the two
 * output numbers.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerState;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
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
 * Класс RolletWithoutInHelper предоставляет функционал, свойственный ролетам-четырехканальникам
 * (два выхода и два входа). Класс используется слоем Model
 */

public class RolletWithoutInHelper extends ControllerHelperBase {

    private final String TAG = "1m_cRolletWithoutInHelper";
    /**
     * Singleton holder, assigned once inside the synchronized getInstance.
     */
    private static RolletWithoutInHelper instance;
    /**
     * Prefix for log lines written when getCommandTitles cannot pick a title.
     */
    private static final String TAG_LOG = "cRolletWithoutInHelper ";

    /**
     * режим ролет
     */
    public static final int MODE_ROLLET = 1;

    /**
     * номер выхода 1
     */
    public static final int CH_NUMB_OUT1 = 0;

    /**
     * номер выхода 2
     */
    public static final int CH_NUMB_OUT2 = 1;

    /**
     * номер входа 1
     */
    public static final int CH_NUMB_IN1 = 2;

    /**
     * номер входа 2
     */
    public static final int CH_NUMB_IN2 = 3;

    /**
     * виртульный канал, который представляет собой комплект из 4-х каналов (два умных выхода и два входа)
     */
    public static final int CH_NUMB_VIRTUAL = 4;

    /**
     * параметр режим кнопок
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    /**
     * Задержка включения выхода
     */
    public static final int PARAM_NUMB_OUT_DELAY_ON = 1;

    /**
     * Задержка выключения выхода
     */
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 2;

    /**
     * Идентификатор параметра с названиями каналов (СО ЗНАКОМ МИНУС)
     */
    public static final int PARAM_NUMB_IN1_NAME = -1;

    /**
     * Идентификатор параметра с названиями каналов (СО ЗНАКОМ МИНУС)
     */
    public static final int PARAM_NUMB_IN2_NAME = -2;

    /**
     * параметр видимости каналов (СО ЗНАКОМ МИНУС)
     */
    public static final int PARAM_NUMB_IN1_VISIBILITY = -3;

    /**
     * параметр видимости каналов (СО ЗНАКОМ МИНУС)
     */
    public static final int PARAM_NUMB_IN2_VISIBILITY = -4;

    /**
     * Параметр режима индикации
     */
    public static final int PARAM_NUMB_DISPLAY_MODE = -5;

    /**
     * Метки для распознавания по голосу включения первого входа
     */
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_ON = -101;

    /**
     * Метки для распознавания по голосу выключения первого входа
     */
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_OFF = -102;

    /**
     * Метки для распознавания по голосу включения второго входа
     */
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_ON = -103;

    /**
     * Метки для распознавания по голосу выключения второго входа
     */
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_OFF = -104;

    /**
     * Метки для распознавания по голосу открытия шторы 1
     */
    public static final int PARAM_NUMB_SPEECH_TAG_OPEN_ROLLET = -105;

    /**
     * Метки для распознавания по голосу закрытия шторы 1
     */
    public static final int PARAM_NUMB_SPEECH_TAG_CLOSE_ROLLET = -106;

    /**
     * Параметры пакетов времени для расчета статистики
     */
    private static final int PARAM_NUMB_STATISTICS = 3;

    /**
     * Built from getPorts(), which returns an empty list here, so this helper starts with no
     * ports.
     */
    private PortHelper mPortHelper;

    /**
     * Built with PARAM_NUMB_STATISTICS (3) and returned by getStatisticHelper.
     */
    private StatisticHelper mStatisticHelper;

    /**
     * Built with CH_NUMB_OUT1 and CH_NUMB_OUT2 and used only to turn a map of channel values back
     * into a controller command key.
     */
    private RolletHelper mRolletHelper;

    private RolletWithoutInHelper() {
        // The Integer.MIN_VALUE and zero arguments are passed to PortHelper as they stand; the
        // list from getPorts() is empty.
        mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, 0, 0, 0, 0);
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
        mRolletHelper = new RolletHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public synchronized static RolletWithoutInHelper getInstance() {
        if (instance == null) {
            instance = new RolletWithoutInHelper();
        }
        return instance;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Builds a command key to title map for one channel. OutStop always gets its fixed type name.
     * Every other command takes an entry from titles: a one-element list serves every command,
     * otherwise InInactive takes index 1 and the rest take index 0. For example, titles ["Up",
     * "Down"] give InActive "Up" and InInactive "Down". modeKey and channelKey only select the
     * commands; controllerShortType is not read.
     */
    @Override
    public Map<String, String> getCommandTitles(String modeKey, String channelKey, ArrayList<String> titles, int controllerShortType) {
        Map<String, String> map = new HashMap<>();

        Collection<ChannelCommand_v2> channelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(modeKey, channelKey);

        for (ChannelCommand_v2 channelCommand : channelCommands) {

            // OutStop is handled before the index lookup, so the caller's titles never rename it.
            if (channelCommand.getType() == ChannelCommandType.OutStop) {
                map.put(channelCommand.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }

            String channelCommandTitle = "";

            // A size of exactly 1 forces index 0. An empty list falls through to the type-based
            // index, and titles.get then throws.
            int index = titles.size() == 1 ? 0 : getCommandNumberInCommandsList(channelCommand.getType());

            // An index past the end of titles is caught and logged, and the command still gets an
            // entry, with the empty title.
            try {
                channelCommandTitle = titles.get(index);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandTitles() ");
            }
            map.put(channelCommand.getKey(), channelCommandTitle);
        }
        return map;
    }

    private int getCommandNumberInCommandsList(ChannelCommandType channelCommandType) {
        return isSecondCommandInThePairOfCommands(channelCommandType) ? 1 : 0;
    }

    /**
     * OutStop is listed here too, but getCommandTitles skips OutStop before calling this, so there
     * only InInactive yields index 1.
     */
    private boolean isSecondCommandInThePairOfCommands(ChannelCommandType channelCommandType) {
        return channelCommandType == ChannelCommandType.InInactive ||
                channelCommandType == ChannelCommandType.OutStop;
    }


    /**
     * Only the input pair is offered at channel level, with InActive before InInactive;
     * LinkedHashSet keeps that order for the UI.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        set.add(ChannelCommandType.InActive.toString());
        set.add(ChannelCommandType.InInactive.toString());
        return set;
    }

    /**
     * A null channel gives an empty set. Only channels whose type ChannelsHelper treats as input
     * get the InActive/InInactive pair, so outputs get nothing; controllerMode and channelMode are
     * not read.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode , byte channelMode) {
        if (selectedChannel == null) {
            return new LinkedHashSet<String>();
        }

        LinkedHashSet<String> set = new LinkedHashSet<String>();

        if (ChannelsHelper.isInChannelByType(selectedChannel.getChannelType())) {
            set.add(ChannelCommandType.InActive.toString());
            set.add(ChannelCommandType.InInactive.toString());
        }

        return set;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        return new LinkedHashSet<String>();
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<String>();
    }

    /**
     * This method and the two after it return false, so no command value is user-editable for the
     * controller, its channels or its parameters.
     */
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
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<String>();
    }

    /**
     * Same three keys, in the same order, as getCommandsKeysOfControllerByMode; Open, Close and
     * Stop are the only controller-level commands.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        set.add(ChannelCommandType.OutOpen.toString());
        set.add(ChannelCommandType.OutClose.toString());
        set.add(ChannelCommandType.OutStop.toString());
        return set;
    }

    /**
     * The channels argument is ignored; out1 and out2 are always the control channels.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> set = new LinkedHashSet<Integer>();
        set.add(CH_NUMB_OUT1);
        set.add(CH_NUMB_OUT2);
        return set;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<Integer>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<Integer>();
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    /**
     * The key is ignored because MODE_ROLLET is the only mode getModes reports.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return getCommandsKeysOfControllerByMode(MODE_ROLLET);
    }

    /**
     * controllerType is not read, so any value yields the Open/Close/Stop set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerType) {
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        set.add(ChannelCommandType.OutOpen.toString());
        set.add(ChannelCommandType.OutClose.toString());
        set.add(ChannelCommandType.OutStop.toString());
        return set;
    }

    /**
     * commandKey must be non-null because equals is called on it. Keys other than the three
     * controller commands get "".
     */
    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {

        String commandTitle = "";

        if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
            commandTitle = ChannelCommandType.OutOpen.getName();
        } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
            commandTitle = ChannelCommandType.OutClose.getName();
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            commandTitle = ChannelCommandType.OutStop.getName();
        }

        return commandTitle;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<String>();
    }

    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        // Returns the same resource string whatever the mode.
        return AppCore.getContext().getResources().getString(R.string.mode_rollet);
    }

    @Override
    public String getModeKey(int controllerMode) {
        // Every mode number maps to the fixed key "rollet".
        return "rollet";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return AppCore.getContext().getResources().getString(R.string.mode_rollet);
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode,
                                                                                         Collection<ControllersParameter> params) {
        return new LinkedHashSet<Integer>();
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels,
                                                              Collection<ControllersParameter> params) {
        return new LinkedHashSet<Integer>();
    }

    /**
     * Channel 4 is reported as the complex channel that stands for the two outputs and two inputs
     * together.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<Integer>();
    }

    /**
     * Expands a controller command into values for both outputs; commandValue and controllerMode
     * are not read. OutClose, for example, gives {0:0, 1:1}. An unknown key gives an empty map.
     * getChannelsValuesOfController and getCommandKeyByChannelValue must keep the same pairs.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();

        if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
            map.put(CH_NUMB_OUT1, 1);
            map.put(CH_NUMB_OUT2, 0);
        } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
            map.put(CH_NUMB_OUT1, 0);
            map.put(CH_NUMB_OUT2, 1);
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            map.put(CH_NUMB_OUT1, 0);
            map.put(CH_NUMB_OUT2, 0);
        }

        return map;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * MODE_ROLLET is the only mode, so the states of all modes are just its three states.
     */
    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<String>(getStatesOfRolletMode());
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return getStatesOfRolletMode();
    }

    /**
     * Waiting, Opening and Closing, in that order. Each matches one pair of output values in
     * getStateTitleByChannelsValues_Rollet.
     */
    private LinkedHashSet<String> getStatesOfRolletMode() {
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        set.add(ControllerState.Waiting.getKey());
        set.add(ControllerState.Opening.getKey());
        set.add(ControllerState.Closing.getKey());
        return set;
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelRolletMode(channelNumber);
    }

    /**
     * Receives the channel number from getStatesKeysOfChannelByControllerMode, ignores it and
     * returns an empty set, so no single channel has its own states.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelRolletMode(int currentRealMode) {
        LinkedHashSet<String> controlStatesKeys = new LinkedHashSet<String>();

        return controlStatesKeys;
    }

    /**
     * A one-element set; the int constant is narrowed to byte.
     */
    @Override
    public Set<Byte> getModes() {
        Set<Byte> set = new HashSet<Byte>();
        set.add((byte) MODE_ROLLET);
        return set;
    }

    /**
     * Both branches and the fallback return empty sets (see getOutChannelsModes and
     * getInChannelsModes), so no channel offers a mode choice.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {

        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        }

        if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        }

        return new LinkedHashSet<Byte>();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<Byte>();
    }

    /**
     * Projects a controller command onto one channel. OutSetValue passes channelValue through.
     * Open and Close give 1 or 0 per output, as in getChannelsValuesOfController, and OutStop and
     * OutWait give 0 on both outputs. Any other key, or an input channel under those commands,
     * ends at Integer.MIN_VALUE. Example: OutClose on channel 1 returns 1, and on channel 2
     * returns Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {

        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {

            return channelValue;

        } else if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {

            if (channelNumber == CH_NUMB_OUT1) {
                return 1;
            } else if (channelNumber == CH_NUMB_OUT2) {
                return 0;
            }

        } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {

            if (channelNumber == CH_NUMB_OUT1) {
                return 0;
            } else if (channelNumber == CH_NUMB_OUT2) {
                return 1;
            }

        } else if (commandKey.equals(ChannelCommandType.OutStop.toString()) ||
                commandKey.equals(ChannelCommandType.OutWait.toString())) {

            if (channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2) {
                return 0;
            }
        }

        // Integer.MIN_VALUE is the "no value for this channel" result.
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Only a direct OutSetValue has a per-channel value; every other key yields
        // Integer.MIN_VALUE.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // RolletHelper was built with out1 and out2, so it reads exactly those two entries from
        // the map.
        return mRolletHelper.getCommandKeyOfControllerByChannelsValues(channelsValues);
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        return getCommandKeyByChannelValue(channelNumber, channelValue);
    }

    /**
     * Reads one output on its own. Out1 at 0 reads as OutClose and above 0 as OutOpen; out2 is the
     * reverse. Example: channel 1 with value 1 gives OutClose. Negative values, inputs and other
     * channel numbers give "".
     */
    private String getCommandKeyByChannelValue(int channelNumb, int channelValue) {
        if (channelValue == 0) {
            if (channelNumb == CH_NUMB_OUT1) {
                return ChannelCommandType.OutClose.toString();
            } else if (channelNumb == CH_NUMB_OUT2) {
                return ChannelCommandType.OutOpen.toString();
            }
        } else if (channelValue > 0) {
            if (channelNumb == CH_NUMB_OUT1) {
                return ChannelCommandType.OutOpen.toString();
            } else if (channelNumb == CH_NUMB_OUT2) {
                return ChannelCommandType.OutClose.toString();
            }
        }

        return "";
    }

    /**
     * Gives the output whose value 1 marks the command: OutOpen gives 0 and OutClose gives 1. The
     * value itself comes from getChannelValueWithSignificantValueByControllerMode. Other keys
     * return -1.
     */
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
            return CH_NUMB_OUT1;
        } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
            return CH_NUMB_OUT2;
        }
        return -1;
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        return getSpeechTagsForNewChannelsValuesRollet(channelsValues, params);
    }

    /**
     * Collects voice-tag titles for a set of new channel values, in the map's insertion order.
     * Out1=1 selects the open-tag parameter and out2=1 selects the close-tag parameter. Each input
     * selects its OFF tag at 0 and its ON tag otherwise. Example: {0:1, 2:0} gives the titles of
     * parameters -105 and -102, if those parameters exist in parameters.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesRollet(LinkedHashMap<Integer, Integer> newChannelsValues, Collection<ControllersParameter> parameters) {
        ArrayList<String> speechTags = new ArrayList<>();

        for (int channelNumber : newChannelsValues.keySet()) {
            // Integer.MIN_VALUE stays when no rule matches, for example an output at 0. The lookup
            // below then runs with it, and nothing is added unless a parameter is found.
            int newSpeechTagParamNumber = Integer.MIN_VALUE;

            // Map values are Integer and are unboxed for these comparisons, so a null value in the
            // map throws NullPointerException.
            if (channelNumber == CH_NUMB_OUT1 && newChannelsValues.get(channelNumber) == 1) {
                newSpeechTagParamNumber = PARAM_NUMB_SPEECH_TAG_OPEN_ROLLET;
            } else if (channelNumber == CH_NUMB_OUT2 && newChannelsValues.get(channelNumber) == 1) {
                newSpeechTagParamNumber = PARAM_NUMB_SPEECH_TAG_CLOSE_ROLLET;
            } else if (channelNumber == CH_NUMB_IN1) {
                newSpeechTagParamNumber = newChannelsValues.get(channelNumber) == 0 ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            } else if (channelNumber == CH_NUMB_IN2) {
                newSpeechTagParamNumber = newChannelsValues.get(channelNumber) == 0 ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;
            }

            ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(newSpeechTagParamNumber, parameters);

            // Tags are taken from parameter titles; a parameter that is missing from the
            // collection is silently skipped.
            if (parameter != null) {
                speechTags.add(parameter.getTitle());
            }

        }

        return speechTags;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        // Open and Close are both marked by value 1 on their significant output; all other keys
        // give Integer.MIN_VALUE.
        if (commandKey.equals(ChannelCommandType.OutOpen.toString()) ||
                commandKey.equals(ChannelCommandType.OutClose.toString())) {
            return 1;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Waiting maps to OutWait, not OutStop. Unknown state keys give "".
     */
    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        if (stateKey.equals(ControllerState.Waiting.getKey())) {
            return ChannelCommandType.OutWait.toString();
        } else if (stateKey.equals(ControllerState.Opening.getKey())) {
            return ChannelCommandType.OutOpen.toString();
        } else if (stateKey.equals(ControllerState.Closing.getKey())) {
            return ChannelCommandType.OutClose.toString();
        }
        return "";
    }

    /**
     * Inverse of getCommandKeyByControllerStateKey for the three states. OutStop has no state here
     * and yields "".
     */
    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        if (controllerCommandKey.equals(ChannelCommandType.OutWait.toString())) {
            return ControllerState.Waiting.getKey();
        } else if (controllerCommandKey.equals(ChannelCommandType.OutOpen.toString())) {
            return ControllerState.Opening.getKey();
        } else if (controllerCommandKey.equals(ChannelCommandType.OutClose.toString())) {
            return ControllerState.Closing.getKey();
        }
        return "";
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return true;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte mode) {
        return true;
    }

    /**
     * All four real channels are flagged true; the virtual channel 4 has no entry.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> m = new HashMap<>();
        m.put(CH_NUMB_OUT1, true);
        m.put(CH_NUMB_OUT2, true);
        m.put(CH_NUMB_IN1, true);
        m.put(CH_NUMB_IN2, true);
        return m;
    }

    /**
     * Channel values are never summed on this device; needSumChannelValue agrees by returning
     * false.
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
     * This method and the five conversions after it only copy the map into a new map; values are
     * neither scaled nor remapped for this device. The LinkedHashMap copies keep the source map's
     * iteration order.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<Integer, Integer>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<Integer, Integer>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<Integer, Integer>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<Integer, Integer>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<Integer, Integer>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<Integer, Integer>(channelsValues);
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int ControllerType, boolean isChannelsGroups) {
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
    }

    /**
     * Returns true for every controller, so titles from getCommandTitles are always applied.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int channelNumber) {
        return false;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    /**
     * Rejects negative values only for the four real channels. Example: out1 with -1 is invalid,
     * while channel 4 with -1 passes because it is not checked.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {

        if (channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2 ||
                channelNumber == CH_NUMB_IN1 || channelNumber == CH_NUMB_IN2) {

            if (channelValue < 0) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<EnergyMonitorHelper>();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    /**
     * This overload and the next ones ignore mode and channels and defer to the static number
     * checks, so channel roles are fixed by number alone.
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
     * Only the two inputs count as independent; the outputs move together as the open/close pair.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return isInChannel(channelNumber);
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        // Looks up parameter -5 in the given collection.
        return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_DISPLAY_MODE, params);
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        // An empty list; the constructor also passes this result to PortHelper.
        return new ArrayList<ControllerPort>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    /**
     * Static so callers can classify channel numbers without the singleton; the instance overloads
     * above use it too.
     */
    public static boolean isOutChannel(int channelNumb) {
        return channelNumb == CH_NUMB_OUT1 || channelNumb == CH_NUMB_OUT2;
    }

    public static boolean isInChannel(int channelNumb) {
        return channelNumb == CH_NUMB_IN1 || channelNumb == CH_NUMB_IN2;
    }

    /**
     * An empty set: output channels have no modes on this device. The input version below is also
     * empty.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> set = new LinkedHashSet<>();
        return set;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> set = new LinkedHashSet<>();
        return set;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        // Inputs take only two values, matching the 0 versus non-zero split used for their
        // commands and speech tags.
        return isInChannel(channelNumber);
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber) {
        return false;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        return keys;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        return keys;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // Byte.MIN_VALUE means no channel maps to a sensor index.
        return Byte.MIN_VALUE;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // Channels and parameters report mode -1, which agrees with the empty mode sets from
        // getAllChannelModes and getAllParamModes.
        return (byte) -1;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return (byte) -1;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Every channel, outputs included, uses the discrete-channel string conversion;
        // controllerMode and channelNumber are not read.
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // The same fixed second argument, 1, is used for every parameter in both directions.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public String getParamMea(byte mode, int paramNumber) {
        return "";
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Statistics cover the two outputs only, and getChannelsNumbersOfStatistics below returns the
     * same numbers. controllerMode, firmwareVersion and params are not read.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        return channelsNumbers;
    }

    /**
     * Parameter number 0, the same number as PARAM_NUMB_RELAY_MODE_TYPE, is the only statistics
     * parameter.
     */
    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        paramsNumbers.add(0);
        return paramsNumbers;
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> numbers = new ArrayList<>();
        numbers.add(CH_NUMB_OUT1);
        numbers.add(CH_NUMB_OUT2);
        return numbers;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> numbers = new ArrayList<>();
        numbers.add(0);
        return numbers;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Daily averages apply to the two outputs only, the same channels that are listed for
        // statistics.
        return isOutChannel(channelNumber);
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue){
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue){
        return Integer.MIN_VALUE;
    }


    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey){
        return false;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber){
        return new LinkedHashSet<String>();
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter controllersParameter, String commandKey) {
        return "";
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Recorded statistics need no conversion for this device, so the same object is returned.
        return data;
        }

    /**
     * Outputs are summarised as a single controller-state row rather than one row per output. That
     * is why the row carries CHANNEL_NUMBER_UNDEFINED. Only channelsValues is read; the other
     * arguments are ignored.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            Map<Integer, Integer> channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {

        String stateTitle = getStateTitleByChannelsValues_Rollet(channelsValues);

        ArrayList<StatisticsEntityDataUi> stateStatisticsDataUis = new ArrayList<>();

        String msg = AppCore.getContext().getString(R.string.statistics_controller_state_label);
        stateStatisticsDataUis.add(new StatisticsEntityDataUi(msg, stateTitle, "", ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));

        return stateStatisticsDataUis;
    }

    /**
     * Keys 0 and 1 equal CH_NUMB_OUT1 and CH_NUMB_OUT2. If either value is missing, the title
     * stays "".
     */
    private String getStateTitleByChannelsValues_Rollet(Map<Integer, Integer> channelsValues) {
        String stateTitle = "";
        Integer value1 = channelsValues.get(0);
        Integer value2 = channelsValues.get(1);

        if(value1 != null && value2 != null){

            // The pairs are {0,0} for Waiting, {>0,0} for Opening and {0,>0} for Closing. Example:
            // {0:2, 1:0} gives Opening. Both above 0, or any negative value, give the "" key, and
            // the title stays empty whenever getTypeByKey returns null.
            String constState = value1 == 0 & value2 == 0 ? ControllerState.Waiting.getKey()
                : value1 > 0 & value2 == 0 ? ControllerState.Opening.getKey()
                    : value1 == 0 & value2 > 0 ? ControllerState.Closing.getKey()
                        : "";

            ControllerState controllerState = ControllerState.getTypeByKey(constState);

            if(controllerState != null){
                stateTitle = controllerState.getTitle();
            }
        }

        return stateTitle;
    }

    /**
     * Builds one row per non-output channel in the recorded values, in the SparseIntArray's key
     * order. Each row takes the channel's name and the alias of the matching command from the
     * channel's command set. The command set is found through the channel's universal key for this
     * controller and mode.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            SparseIntArray channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> commandsOfStateStatisticsDataUis = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {

            int channelNumber = channelsValues.keyAt(i);

            // Outputs are skipped because their values are already summarised as the controller
            // state.
            if(!isOutChannel(channelNumber)){

                // The key comes from keyAt(i), so this get returns the stored value at index i.
                int value = channelsValues.get(channelNumber);

                Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

                // A channel number that is not in channels produces no row.
                if (channel != null) {
                    String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

                    Set<ChannelCommand_v2> channelCommandUiDatas = commands.get(channelKey);

                    // Inputs map 0 to InInactive and any other value to InActive. Other channels
                    // use the output mapping, which yields "" for them.
                    String actionKey = isInChannel(channelNumber)
                            ? (value == 0 ? ChannelCommandType.InInactive.toString() : ChannelCommandType.InActive.toString())
                            : getCommandKeyByChannelValue(channelNumber, value);

                    ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommandUiDatas, actionKey);

                    // With no matching command the row still appears, with an empty action title.
                    String actionTitle = command == null ? "" : command.getAlias();
                    String channelName = channel.getName();

                    // Unlike the output summary, each input row carries its real channel number.
                    StatisticsEntityDataUi stateStatisticsDataUi = new StatisticsEntityDataUi(channelName, actionTitle, "", channelNumber);
                    commandsOfStateStatisticsDataUis.add(stateStatisticsDataUi);

                }
            }
        }

        return commandsOfStateStatisticsDataUis;
    }
}
