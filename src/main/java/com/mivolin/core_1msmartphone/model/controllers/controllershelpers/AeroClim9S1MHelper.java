/*
 * Describes one controller type to the shared controller framework. It fixes which numbered
 * channels exist and which of them accept commands. It gives the command and state keys each
 * channel offers, and converts raw channel and parameter values to and from UI text and statistics
 * rows. Channels 0 and 1 are outputs, 2 to 6 are inputs, and 7 is a virtual composite channel in
 * neither set, so most per-channel switches give an empty or default result for it. Parameter 0 is
 * the only mask parameter and carries auto/manual mode as a pair of bit masks. The single lazily
 * created instance holds the only state: a port helper built in the constructor and a statistics
 * helper bound to parameter 1.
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
import com.mivolin.core_1msmartphone.model.controllers.Controller;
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
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.HexHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Most overrides are fixed lookups keyed by the channel constants below. A new channel number must
 * be added to isInChannel or isOutChannel and to every switch that lists channel numbers,
 * otherwise it falls through to the empty or default branch.
 */
public class AeroClim9S1MHelper extends ControllerHelperBase {

    private static final String TAG = "1m_c" + AeroClim9S1MHelper.class.getSimpleName();
    private static final String TAG_LOG = "c" + AeroClim9S1MHelper.class.getSimpleName() + " ";

    /**
     * Sensor port indexes. Only the coolant index (1) is handed out in this class, by
     * getChannelIndexOfSensorByChannelNumber for both temperature input channels.
     */
    public static final int PORT_INDEX_SENSOR_ENVIRONMENT = 0;
    public static final int PORT_INDEX_SENSOR_COOLANT = 1;

    ///////////////////////////////////////////////////////////////
    // Singleton
    ///////////////////////////////////////////////////////////////

    private static AeroClim9S1MHelper instance;
    /**
     * Lazy creation under the class lock, so concurrent first calls share one instance; the
     * private constructor leaves this method as the only way to obtain it.
     */
    public static synchronized AeroClim9S1MHelper getInstance() {
        if (instance == null) {
            instance = new AeroClim9S1MHelper();
        }
        return instance;
    }

    /**
     * Field initializers such as mStatisticHelper run before this body, and mPortHelper has no
     * initializer, so the assignment here is its only value. getPorts builds a new list on each
     * call, so the helper gets its own six-entry port list.
     */
    private AeroClim9S1MHelper() {
        mPortHelper = new PortHelper(
                getPorts(),
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                0, 0, 0, 0
        );
    }

    @androidx.annotation.Nullable
    private ArrayList<Byte> getSensors() {
        // Always null; getModeTitleForStatistics passes this on as the sensor list.
        return null;
    }

/////////////////////////////////////////////////////////////////
// Каналы и параметры
/////////////////////////////////////////////////////////////////

    // номера каналов конфигурации
    public static final int CH_NUMB_OUT_TEMP_SET = 0;   // уставка температуры внутреннего воздуха
    public static final int CH_NUMB_OUT_MODE = 1;       // режим контроллера
    /**
     * Numbers 2 to 6 form the set tested by isInChannel. Numbers 0 and 1 are the only outputs, and
     * they are the only channels that get OutSetValue commands in
     * getCommandsKeysOfControllerChannelByControllerTypeAndMode.
     */
    public static final int CH_NUMB_IN_TEMP = 2;        // температуры внутреннего воздуха
    public static final int CH_NUMB_IN_TEMP_SET = 3;    // температура уставки
    public static final int CH_NUMB_ALARM = 4;          // аварии
    public static final int CH_NUMB_STATE = 5;          // состояния
    public static final int CH_NUMB_MODE = 6;           // Текущий Режим
    /**
     * Number 7 is outside both the input set (2 to 6) and the output set (0 and 1).
     * getNumberOfComplexVirtualChannel reports it, and the value converters return an empty string
     * or 0 for it.
     */
    public static final int CH_NUMB_VIRTUAL = 7;        // виртуальный канал с составным значением

    // номера параметров конфигурации
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Only handed to the StatisticHelper near the end of the class; it is not among the control or
     * mask parameter numbers.
     */
    private static final int PARAM_NUMB_STATISTICS = 1;
    public static final int PARAM_NUMB_MIN_VALUE = -31;
    public static final int PARAM_NUMB_MAX_VALUE = -32;

    public static final int DEFAULT_VALUE_MIN_VALUE = 0;
    public static final int DEFAULT_VALUE_MAX_VALUE = 1000;

    // флаг автоматического управления
    public static final int BIT_NUMBER_OF_AUTO_HANDLING = 15;
    /**
     * Read by isAutoHandlingFlag: a bit value of 0 at BIT_NUMBER_OF_AUTO_HANDLING (15) means
     * automatic handling, and 1 means manual.
     */
    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE = 0;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE = 1;

    // значения маски параметра управления
    private static final int MASK_MODE_AUTO = 32767;
    /**
     * 32767 is 0x7FFF, every bit below bit 15, and 32768 is 0x8000, bit 15 alone. isParamMaskAnd
     * marks the auto mask as an AND mask, so applying it clears bit 15, which isAutoHandlingFlag
     * reads as auto. The manual mask is exactly the one bit that the auto mask leaves out.
     */
    private static final int MASK_MODE_MANUAL = 32768;

    //////////////////////////////////////////////////////////////////////
//    ControllerHelperBase
///////////////////////////////////////////////////////////////////////

    @Override
    public Map<String, String> getCommandTitles(String commandShortName, String commandAliasIn, ArrayList<String> commandAliasExt, int typeControllerBaseMode) {
        // Returns an empty map, so no command titles are supplied; needSetCommandsTitles also
        // returns false.
        Map<String, String> nameByKeyMap = new HashMap<>();
        return nameByKeyMap;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // The LinkedHashSet keeps insertion order, so callers see the output switching commands
        // first, then the input commands, then DiscreteInverse.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.OutOff.toString());
        commandsKeys.add(ChannelCommandType.InActive.toString());
        commandsKeys.add(ChannelCommandType.InInactive.toString());
        commandsKeys.add(ChannelCommandType.InValue.toString());
        commandsKeys.add(ChannelCommandType.InValue.toString());
        commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        // The channel mode is ignored because each channel has a single mode (see
        // getAllChannelModes), so this only delegates.
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        // A null channel yields an empty set rather than an exception.
        // getCommandsKeysOfControllerChannelByControllerTypeAndMode has no such guard.
        if (channel == null) {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        // The split here uses the channel's own type through ChannelsHelper, not the fixed number
        // sets used elsewhere. Any channel whose type is not an input type gets the three output
        // switching commands.
        if (!ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        } else {
            commandsKeys.add(ChannelCommandType.InValue.toString());
        }
        return commandsKeys;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        Set<String> commandsKeys = new HashSet<>();
        // OutSetValue is the only parameter command key, yet getCommandsKeysOfParameter returns an
        // empty set for every single parameter.
        commandsKeys.add(ChannelCommandType.OutSetValue.toString());
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        // The parameter mode is ignored and the per-parameter result is always empty.
        return getCommandsKeysOfParameter(param, controllerMode);
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        // The channels argument is ignored. The two output numbers always come back in the order
        // 0, 1, the same as getOutChannelsNumbersByMode.
        Set<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT_TEMP_SET);
        channelsNumbers.add(CH_NUMB_OUT_MODE);
        return channelsNumbers;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        // No plain control parameters exist; auto/manual control goes through the mask parameter
        // instead.
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        // Collections.singleton returns an immutable one-element set, so callers must not add to
        // it. Every mask method below first checks membership here, so parameter 0 is the only
        // number that ever yields mask commands, values or titles.
        Set<Integer> paramsMaskNumbers = Collections.singleton(0);
        return paramsMaskNumbers;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int typeControllerBaseMode) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        // The channel must be non-null because getNumber is called without a check. Outputs get
        // OutSetValue and inputs get InValue; the virtual channel 7 and any other number match no
        // case and get an empty set.
        int channelNumber = channel.getNumber();
        switch (channelNumber) {
            case CH_NUMB_OUT_TEMP_SET:
                commandsKeys.add(ChannelCommandType.OutSetValue.toString());
                break;
            case CH_NUMB_OUT_MODE:
                commandsKeys.add(ChannelCommandType.OutSetValue.toString());
                break;
            case CH_NUMB_IN_TEMP:
            case CH_NUMB_IN_TEMP_SET:
                commandsKeys.add(ChannelCommandType.InValue.toString());
                break;
            case CH_NUMB_ALARM:
                commandsKeys.add(ChannelCommandType.InValue.toString());
                break;
            case CH_NUMB_STATE:
                commandsKeys.add(ChannelCommandType.InValue.toString());
                break;
            case CH_NUMB_MODE:
                commandsKeys.add(ChannelCommandType.InValue.toString());
                break;
        }
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getModeCode(int controllerMode) {
        // The mode byte is extracted by ControllersParametersHelper. getTitleOfAutoOrManualMode
        // reads the same controllerMode through getFlagsByte instead.
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        // The returned title is only the localized auto or manual text chosen from the flags of
        // controllerMode.
        String modeTitle = "";
        ArrayList<Byte> sensors = getSensors();

        int mode = ModeSensorHelper.getModeNumberFromModeParamValue(getModeCode(controllerMode), sensors);
        modeTitle += getTitleOfAutoOrManualMode(controllerMode);

        return modeTitle;
    }

    private static String getTitleOfAutoOrManualMode(int typeControllerBaseMode) {
        // getFlagsByte takes the flag byte out of controllerMode and isAutoHandlingFlag tests it.
        // The strings are read through AppCore.getContext(), so a context must be available when
        // this runs.
        byte flags = ControllersParametersHelper.getFlagsByte(typeControllerBaseMode);
        return isAutoHandlingFlag(flags) ? AppCore.getContext().getString(R.string.controllers_channel_mode_auto) : AppCore.getContext().getString(R.string.controllers_channel_mode_manual);
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        // The five input channels, in the order offered to scenario conditions. Outputs 0 and 1
        // and the virtual channel 7 are not offered.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_IN_TEMP_SET);
        channelsNumbers.add(CH_NUMB_IN_TEMP);
        channelsNumbers.add(CH_NUMB_ALARM);
        channelsNumbers.add(CH_NUMB_MODE);
        channelsNumbers.add(CH_NUMB_STATE);
        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        // The same two output numbers as getControlChannelsNumbers; mode, channels and params do
        // not change the result.
        channelsNumbers.add(CH_NUMB_OUT_TEMP_SET);
        channelsNumbers.add(CH_NUMB_OUT_MODE);
        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    ////////////////////////////////////////////////////////////////
//    Значения
////////////////////////////////////////////////////////////

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {

        // For channels, only InValue lets the user type a value, so an OutSetValue key returns
        // false here. For parameters the opposite holds (see the next method).
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        // Only OutSetValue accepts a typed parameter value.
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        // Controller-level commands never take a user value.
        return false;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        // Returns a new empty map, so no controller command expands into channel values.
        Map<Integer, Integer> channelsValues = new HashMap<>();
        return channelsValues;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        // Integer.MIN_VALUE is the "no value" result here and in several methods below.
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        // ControllersParametersHelper.VALUE_UNDEFINED is returned whatever the arguments are.
        int paramValue = ControllersParametersHelper.VALUE_UNDEFINED;

        return paramValue;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int value) {
        // Maps a command to the raw value written to a channel. OutSetValue passes value through,
        // OutOn gives 1, OutOff gives 0, and any other key leaves Integer.MIN_VALUE. For example,
        // OutSetValue with 215 gives 215, and OutOn with 215 gives 1. controllerMode and
        // channelNumber are ignored.
        int channelValue = Integer.MIN_VALUE;

        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            channelValue = value;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            channelValue = 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            channelValue = 0;
        }
        return channelValue;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Same mapping as the method above, with channelValue as the input. Keep the two in step
        // if a key is added.
        int commandValue = Integer.MIN_VALUE;

        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            commandValue = channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            commandValue = 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            commandValue = 0;
        }

        return commandValue;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        // Integer.MIN_VALUE for every input, so no command sets a plain parameter value.
        int paramValue = Integer.MIN_VALUE;

        return paramValue;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        // Inverse of getCommandKeyByParamMaskValue. For parameter 0, SetParamAuto gives 32767 and
        // SetParamManual gives 32768; any other parameter number or key leaves Integer.MIN_VALUE.
        int paramValue = Integer.MIN_VALUE;

        Set<Integer> paramNumbers = getControlParametersMaskNumbers(controllerMode);
        if (paramNumbers.contains(paramNumber)) {
            switch (paramNumber) {
                case PARAM_NUMB_RELAY_MODE_TYPE:
                    if (commandKey.equals(ChannelCommandType.SetParamAuto.toString())) {
                        paramValue = MASK_MODE_AUTO;
                    } else if (commandKey.equals(ChannelCommandType.SetParamManual.toString())) {
                        paramValue = MASK_MODE_MANUAL;
                    }
                    break;
            }
        }
        return paramValue;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        // Each channel 0 to 6 maps to InValue whatever channelValue is, the two outputs included.
        // Channel 7 and unknown numbers give an empty key.
        String commandKey = "";
        switch (channelNumber) {
            case CH_NUMB_OUT_MODE:
            case CH_NUMB_OUT_TEMP_SET:
            case CH_NUMB_IN_TEMP_SET:
            case CH_NUMB_ALARM:
            case CH_NUMB_IN_TEMP:
            case CH_NUMB_STATE:
            case CH_NUMB_MODE:
                commandKey = ChannelCommandType.InValue.toString();
                break;
        }
        return commandKey;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        // No channel has a single fixed command.
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        String commandKey = "";
        return commandKey;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        // Matching is exact: 32767 gives SetParamAuto and 32768 gives SetParamManual. A value such
        // as 32766, or one combining other bits, gives an empty key.
        String commandKey = "";

        Set<Integer> parametersMaskNumbers = getControlParametersMaskNumbers(controllerMode);
        if (parametersMaskNumbers.contains(paramNumber)) {
            switch (paramNumber) {
                case PARAM_NUMB_RELAY_MODE_TYPE:
                    if (paramValue == MASK_MODE_AUTO) {
                        commandKey = ChannelCommandType.SetParamAuto.toString();
                    } else if (paramValue == MASK_MODE_MANUAL) {
                        commandKey = ChannelCommandType.SetParamManual.toString();
                    }
                    break;
            }
        }

        return commandKey;
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        // No controller-level states exist in any mode.
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // The channel mode is ignored, as in the other ByChannelMode variants.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        // Output 0 reports an OutSetValue state and output 1 an OutSetVariant state. The state
        // channel 5 matches a case but adds nothing, so it has no state keys, and channel 7 also
        // yields an empty set.
        switch (channelNumber) {
            case CH_NUMB_OUT_TEMP_SET:
                statesKeys.add(ChannelState.OutSetValue.getKey());
                break;
            case CH_NUMB_OUT_MODE:
                statesKeys.add(ChannelState.OutSetVariant.getKey());
                break;
            case CH_NUMB_IN_TEMP:
            case CH_NUMB_IN_TEMP_SET:
                statesKeys.add(ChannelState.InValue.getKey());
                break;
            case CH_NUMB_MODE:
            case CH_NUMB_ALARM:
                statesKeys.add(ChannelState.InValue.getKey());
                break;
            case CH_NUMB_STATE:

                break;
        }
        return statesKeys;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        // Controller commands and states are not linked in either direction.
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int typeControllerBaseMode, ControllersParameter param, String commandKey) {
        String nameCommand = "";
        return nameCommand;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {

        return "";
    }

    @Override
    public Set<Byte> getModes() {
        // No controller modes are listed; getModeKey and getModeTitleByModeKey likewise return
        // empty strings.
        return new HashSet<>();
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    /**
     * Input and output channels both use mode 0, so the two kinds are told apart by channel
     * number, not by mode value.
     */
    private static final byte MODE_CH_IN_VALUE = 0;

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        // The output test runs first; the two sets do not overlap. Channel 7 is in neither and
        // gets an empty set.
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        } else if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        }
        return new LinkedHashSet<>();
    }

    public static final byte MODE_CH_OUT_STATIC = 0;

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        // A new set on each call, so a caller changing it does not affect later results.
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_OUT_STATIC);
        return modes;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        // A new one-element set on each call, holding mode 0, the same value as the output mode.
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_IN_VALUE);
        return modes;
    }

    private static byte getModeOfOutChannel() {
        return MODE_CH_OUT_STATIC;
    }

    private static byte getModeOfInChannel() {
        return MODE_CH_IN_VALUE;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {

        // Any number outside the input set, including channel 7, gets the output mode. Both modes
        // are 0, so the result is 0 for every channel. The channel must be non-null.
        return isInChannel(channel.getNumber()) ? getModeOfInChannel() : getModeOfOutChannel();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        // Parameters have no modes; getParamMode returns -1 to match.
        return new LinkedHashSet<>();
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    public static final byte MODE_PARAM_VALUE = 0;

    private static LinkedHashSet<Byte> getModesOfParamComfort() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_PARAM_VALUE);
        return modes;
    }

    @Override
    public String getParamMea(byte paramMode, int paramNumber) {
        return "";
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int typeControllerBaseMode, boolean updateByTimer) {

    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTag = new ArrayList<>();
        Set<Integer> channelsNumbers = channelsValues.keySet();
        for (int channelNumber : channelsNumbers) {
            ControllersParameter param = null;
            param = ControllersParametersHelper.getParamByNumber(Integer.MIN_VALUE, params);
            if (param != null) {
                speechTag.add(param.getTitle());
            }
        }
        return speechTag;
    }

    /**
     * UI, model and wire conversions of whole maps are identity copies into new maps, so the
     * caller gets a fresh map it may change. Per-channel text conversion happens in
     * convertChannelValueFromModelToUi and convertChannelValueFromUiToModel instead.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Received values are copied unchanged; the LinkedHashMap keeps the iteration order of the
        // map passed in.
        LinkedHashMap<Integer, Integer> newChannelsValues = new LinkedHashMap<>(channelsValues);

        return newChannelsValues;
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Values go out unchanged in a new HashMap, so their order is not preserved.
        Map<Integer, Integer> newChannelsValues = new HashMap<>(channelsValues);

        return newChannelsValues;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> controllersParameters, int channelNumber) {
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        // Only the current-mode channel 6 is range-checked. Its text is parsed with the same
        // conversion used for UI input, and a parsed result outside 0..1, such as 2, fails while 0
        // or 1 pass. Other channels accept any text here.
        boolean isCorrect = true;

        switch (channelNumber) {
            case CH_NUMB_MODE:
                int value = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
                isCorrect = value < 0 || value > 1 ? false : isCorrect;
                break;
        }
        return isCorrect;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // Negative raw values are rejected for output mode, alarm, state and current mode. The
        // temperature channels 0, 2 and 3 are not checked, so negative temperatures pass.
        boolean isCorrect = true;

        switch (channelNumber) {
            case CH_NUMB_OUT_MODE:
            case CH_NUMB_ALARM:
            case CH_NUMB_STATE:
            case CH_NUMB_MODE:
                isCorrect = channelValue < 0 ? false : isCorrect;
                break;
        }
        return isCorrect;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        // Together with the trigger method below, this splits output channels by
        // ChannelsHelper.isImpulseByType, so each output channel in the collection lands in
        // exactly one of the two sets. Input and virtual channels are skipped. The keys are built
        // without a mode.
        LinkedHashSet<String> channelsKeys = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                channelsKeys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return channelsKeys;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        // Complement of the impulse method above: output channels whose type is not impulse.
        LinkedHashSet<String> channelsKeys = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                channelsKeys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return channelsKeys;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber
    ) {
        // Only outputs 0 and 1 report values with a daily average.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode
    ) {
        // Each controller mode has at most one state here.
        return false;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int
                                                          typeControllerBaseMode, int channelNumber
    ) {
        // The discrete channels (output mode, alarm, state, current mode) change in steps.
        // Temperature channels and any other number, including 7, default to smooth.
        boolean flag = true;

        switch (channelNumber) {
            case CH_NUMB_OUT_MODE:
            case CH_NUMB_ALARM:
            case CH_NUMB_STATE:
            case CH_NUMB_MODE:
                flag = false;
                break;
            default:
                flag = true;
        }
        return flag;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode
    ) {
        // Controller values are always entered as text, whatever the mode.
        return true;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int
                                                              controllerMode, int channelNumber
    ) {
        // Only the state channel 5 is two-valued, the one channel converted with the discrete
        // format in convertChannelValueFromModelToUi.
        boolean result = false;
        switch (channelNumber) {
            case CH_NUMB_STATE:
                result = true;
                break;
        }
        return result;
    }

    @Override
    public boolean isParamSigned(int
                                         controllerMode, int paramNumber
    ) {
        // All parameters are treated as unsigned.
        return false;
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode
    ) {
        // Channels 3 (input set point) and 7 have no entry, so a lookup for them returns null
        // rather than false, and callers must handle the missing key.
        Map<Integer, Boolean> isSignedMap = new HashMap<Integer, Boolean>();
        isSignedMap.put(CH_NUMB_OUT_TEMP_SET, true);
        isSignedMap.put(CH_NUMB_OUT_MODE, false);
        isSignedMap.put(CH_NUMB_ALARM, false);
        isSignedMap.put(CH_NUMB_IN_TEMP, true);
        isSignedMap.put(CH_NUMB_MODE, false);
        isSignedMap.put(CH_NUMB_STATE, false);
        return isSignedMap;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String key, int
            channelNumber
    ) {
        // Channel values are never summed; getSumChannelValue returns Integer.MIN_VALUE to match.
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // Reports channel 7, which has no value conversion and no statistics entry in this class.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String
                                                                             commandKey, int controllerMode
    ) {
        // -1 means no channel carries a significant value for any command; the value method below
        // returns Integer.MIN_VALUE to match.
        return -1;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // Both temperature inputs read from the coolant sensor port (index 1). Every other channel
        // gets Byte.MIN_VALUE, meaning no sensor.
        byte sensorIndex = Byte.MIN_VALUE;
        switch (channelNumber) {
            case CH_NUMB_IN_TEMP:
            case CH_NUMB_IN_TEMP_SET:
                sensorIndex = PORT_INDEX_SENSOR_COOLANT;
                break;
        }
        return sensorIndex;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String
                                                                           commandKey, int controllerMode
    ) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller
    ) {
        return false;
    }

    //    AeroClim9S1M
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion
    ) {
        // Contents and order must match getChannelsNumbersOfStatisticsByControllerMode below. Both
        // list the seven channels 0 to 6 in the same fixed order and leave out the virtual channel
        // 7. firmwareVersion is ignored.
        ArrayList<Integer> channelsNumbers = new ArrayList<>();
        channelsNumbers.add(CH_NUMB_OUT_TEMP_SET);
        channelsNumbers.add(CH_NUMB_IN_TEMP);
        channelsNumbers.add(CH_NUMB_IN_TEMP_SET);
        channelsNumbers.add(CH_NUMB_ALARM);
        channelsNumbers.add(CH_NUMB_OUT_MODE);
        channelsNumbers.add(CH_NUMB_MODE);
        channelsNumbers.add(CH_NUMB_STATE);
        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int
            firmwareVersion, Collection<ControllersParameter> params
    ) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT_TEMP_SET);
        channelsNumbers.add(CH_NUMB_IN_TEMP);
        channelsNumbers.add(CH_NUMB_IN_TEMP_SET);
        channelsNumbers.add(CH_NUMB_ALARM);
        channelsNumbers.add(CH_NUMB_OUT_MODE);
        channelsNumbers.add(CH_NUMB_MODE);
        channelsNumbers.add(CH_NUMB_STATE);
        return channelsNumbers;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion
    ) {
        // Only the mask parameter 0 appears in statistics, in both the list and set variants.
        ArrayList<Integer> paramsNumbers = new ArrayList<>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int
            firmwareVersion, Collection<ControllersParameter> params
    ) {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
                                                                                                             byte mode,
                                                                                                             Collection<Channel> channels,
                                                                                                             Map<Integer, Integer> channelsValues,
                                                                                                             Controller controller,
                                                                                                             Map<String, Set<ChannelCommand_v2>> commands
    ) {
        // Builds one row per output channel value. An entry is skipped when its key or value is
        // null, when the channel is an input or virtual, or when channels holds no Channel with
        // that number, so the result can be shorter than the map.
        ArrayList<StatisticsEntityDataUi> commandsData = new ArrayList<>();

        for (Integer channelNumber : channelsValues.keySet()) {
            if (channelNumber == null){
                continue;
            }

            if (!isOutChannel(channelNumber)){
                continue;
            }

            Integer channelValue = channelsValues.get(channelNumber);
            if (channelValue == null){
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

            if (channel == null){
                continue;
            }

            // Находим значение времени для таймера
            String timerValueStr = "";
            // A value that ChannelsHelper recognises as a countdown timer adds its UI form in
            // parentheses after the command title.
            if(ChannelsHelper.isChannelValueCountdownTimer(channelValue)){
                timerValueStr = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")";
            }

            // находим команду по значению
            String channelUniversalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            // getCommandKeyByChannelValue returns InValue for both output channels, so the title
            // is the alias of the channel's InValue command.
            String commandKey = getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels);
            Set<ChannelCommand_v2> allChannelCommands = commands.get(channelUniversalKey);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(allChannelCommands, commandKey);
            String commandTitle = command == null ? "" : command.getAlias();

            commandTitle = commandTitle + timerValueStr;
            StatisticsEntityDataUi commandData = new StatisticsEntityDataUi(channel.getName(), commandTitle, "", channelNumber);
            commandsData.add(commandData);
        }

        return commandsData;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey,
                                                                                                             byte mode,
                                                                                                             Collection<Channel> channels,
                                                                                                             SparseIntArray channelsValues,
                                                                                                             Controller controller,
                                                                                                             Map<String, Set<ChannelCommand_v2>> commands
    ) {
        ArrayList<StatisticsEntityDataUi> commandsData = new ArrayList<>();

        // SparseIntArray is walked by index with keyAt, which visits keys in ascending order. Only
        // input channels 2 to 6 produce rows.
        int channelsSize = channelsValues.size();
        for (int i = 0; i < channelsSize; i++) {
            int channelNumber = channelsValues.keyAt(i);

            if (!isInChannel(channelNumber)) {
                continue;
            }

            int channelValue = channelsValues.get(channelNumber);
            // Formatted by the per-channel converter, so temperatures, analog values and the
            // discrete state each get their own text form.
            String stateTitle = convertChannelValueFromModelToUi(mode, channelNumber, channelValue);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            String channelName = "";
            // Temperature channels take a shared localized label instead of the Channel's name.
            // Other inputs use the Channel's name, or an empty string when channels has no entry
            // for that number.
            if(channelNumber == CH_NUMB_OUT_TEMP_SET || channelNumber == CH_NUMB_IN_TEMP_SET || channelNumber == CH_NUMB_IN_TEMP) {
                if(channelNumber == CH_NUMB_OUT_TEMP_SET){
                    channelName = AppCore.getContext().getString(R.string.controllers_channel_temperature);
                }
                else if(channelNumber == CH_NUMB_IN_TEMP_SET){
                    channelName = AppCore.getContext().getString(R.string.controllers_channel_temperature);
                }
                else if(channelNumber == CH_NUMB_IN_TEMP){
                    channelName = AppCore.getContext().getString(R.string.controllers_channel_temperature);
                }
            }
            else {
                if (channel != null) {
                    channelName = channel.getName();
                }
            }

            // The unit column is filled only for temperatures.
            String mea = getMeaByChannelNumber(channelNumber, mode);

            StatisticsEntityDataUi commandData = new StatisticsEntityDataUi(channelName, stateTitle, mea, channelNumber);
            commandsData.add(commandData);
        }

        return commandsData;
    }

    /**
     * Temperature channels get ModeSensorHelper.MEA_TEMPERATURE, and every other channel gets an
     * empty unit.
     */
    private static String getMeaByChannelNumber(int channelNumber, byte modeCh) {
        String mea = "";
        switch (channelNumber) {
            case CH_NUMB_OUT_TEMP_SET:
            case CH_NUMB_IN_TEMP_SET:
            case CH_NUMB_IN_TEMP:
                mea = ModeSensorHelper.MEA_TEMPERATURE;
                break;
        }

        return mea;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        // Outside the mask set the result is an empty set. For parameter 0 both auto and manual
        // commands are offered, in that order.
        Set<Integer> paramsNumbers = getControlParametersMaskNumbers(controllerMode);
        if (!paramsNumbers.contains(paramMaskNumber)) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        switch (paramMaskNumber) {
            case PARAM_NUMB_RELAY_MODE_TYPE:
                commandsKeys.add(ChannelCommandType.SetParamAuto.toString());
                commandsKeys.add(ChannelCommandType.SetParamManual.toString());
                break;
        }
        return commandsKeys;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        // Only parameter 0 has a title, read from the localized resources.
        Set<Integer> parametersMaskNumbers = getControlParametersMaskNumbers(controllerMode);
        if (!parametersMaskNumbers.contains(paramNumber)) {
            return "";
        }

        String title = "";
        switch (paramNumber) {
            case PARAM_NUMB_RELAY_MODE_TYPE:
                title = AppCore.getContext().getString(R.string.control);
                break;
        }
        return title;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        // The same two mask commands as the per-parameter method, in the same order.
        commandsKeys.add(ChannelCommandType.SetParamAuto.toString());
        commandsKeys.add(ChannelCommandType.SetParamManual.toString());
        return commandsKeys;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        // Switches on the value, not the parameter number. For parameter 0 it returns the display
        // name of the matching command type, so 32767 gives SetParamAuto's name and any other
        // value an empty string.
        Set<Integer> parametersMaskNumbers = getControlParametersMaskNumbers(controllerMode);
        if (!parametersMaskNumbers.contains(paramNumber)) {
            return "";
        }

        String valueMaskStr = "";
        switch (paramMaskValue) {
            case MASK_MODE_AUTO:
                valueMaskStr = ChannelCommandType.SetParamAuto.getName();
                break;

            case MASK_MODE_MANUAL:
                valueMaskStr = ChannelCommandType.SetParamManual.getName();
                break;
        }
        return valueMaskStr;
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        // Inverse of the method above. It matches against getName() rather than toString(), so it
        // accepts the UI text produced there, and a null string throws. For example, the
        // SetParamManual name gives 32768.
        Set<Integer> parametersMaskNumbers = getControlParametersMaskNumbers(controllerMode);
        if (!parametersMaskNumbers.contains(paramNumber)) {
            return Integer.MIN_VALUE;
        }

        int valueMask = Integer.MIN_VALUE;
        if (paramMaskValue.equals(ChannelCommandType.SetParamAuto.getName())) {
            valueMask = MASK_MODE_AUTO;
        } else if (paramMaskValue.equals(ChannelCommandType.SetParamManual.getName())) {
            valueMask = MASK_MODE_MANUAL;
        }
        return valueMask;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        // Only the auto command is an AND mask; SetParamManual and every other key return false
        // for parameter 0.
        Set<Integer> parametersMaskNumbers = getControlParametersMaskNumbers(controllerMode);
        if (!parametersMaskNumbers.contains(paramNumber)) {
            return false;
        }

        boolean isAnd = false;
        switch (paramNumber) {
            case PARAM_NUMB_RELAY_MODE_TYPE:
                isAnd = commandKey.equals(ChannelCommandType.SetParamAuto.toString());
                break;
        }
        return isAnd;
    }


    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData
                                                                                   data
    ) {
        // The same object comes back unchanged; no statistics values are converted.
        StatisticsParsedData newStatisticsValues = data;

        return newStatisticsValues;
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int
            channelValue
    ) {
        String channelValueStr = "";

        // Output mode, alarm and current mode are shown as analog values through ChannelsHelper
        // with the arguments 0.0F and 0. Temperatures go through ModeSensorHelper, and the state
        // channel uses the discrete format. Channel 7 and unknown numbers give an empty string.
        switch (channelNumber) {
            case CH_NUMB_OUT_MODE:
            case CH_NUMB_ALARM:
            case CH_NUMB_MODE:
                channelValueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 0.0F, 0);
                break;
            case CH_NUMB_OUT_TEMP_SET:
            case CH_NUMB_IN_TEMP:
            case CH_NUMB_IN_TEMP_SET:
                channelValueStr = ModeSensorHelper.convertTemperatureForUi(channelValue);
                break;
            case CH_NUMB_STATE:
                channelValueStr = ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
                break;
        }
        return channelValueStr;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValueUi
    ) {
        // Mirror of the method above. A channel with no case, such as 7, yields 0, which
        // isValueCorrectOfChannel does not flag.
        int channelValue = 0;

        switch (channelNumber) {
            case CH_NUMB_OUT_MODE:
            case CH_NUMB_ALARM:
            case CH_NUMB_MODE:
                channelValue = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValueUi, 0.0F);
                break;
            case CH_NUMB_OUT_TEMP_SET:
            case CH_NUMB_IN_TEMP:
            case CH_NUMB_IN_TEMP_SET:
                channelValue = ModeSensorHelper.convertTemperatureForModel(channelValueUi);
                break;
            case CH_NUMB_STATE:
                channelValue = ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValueUi);
                break;
        }
        return channelValue;
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue
    ) {
        // Parameter text conversion in both directions delegates to ControllersParametersHelper
        // with the same second argument, 1.
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue
    ) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    public static boolean isAutoHandlingFlag(byte flags) {
        // Automatic handling is signalled by a 0 bit, not a 1: getBit must return
        // BIT_VALUE_OF_AUTO_HANDLING_TRUE (0) at BIT_NUMBER_OF_AUTO_HANDLING.
        return HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, flags) == BIT_VALUE_OF_AUTO_HANDLING_TRUE;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups
    ) {
        boolean wasChanged = false;
        // Groups are never checked or changed, so the result is always false.
        return wasChanged;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller
    ) {
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues
    ) {
        // Channel names are never updated from parameters.
        return false;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params
    ) {
        // Neither channels nor the clock provide help content; both return HelpInfo.createEmpty().
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    ///////////
//    Энергомонитор
//////////

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers(
    ) {
        // No energy monitors; a new empty list on each call.
        return new ArrayList<>();
    }

    public static boolean isInChannel(int channelNumber
    ) {
        // The input set is channels 2 to 6, and the outputs are 0 and 1 (next method). Channel 7
        // is in neither, so both tests return false for it.
        return channelNumber == CH_NUMB_ALARM || channelNumber == CH_NUMB_IN_TEMP || channelNumber == CH_NUMB_MODE || channelNumber == CH_NUMB_IN_TEMP_SET || channelNumber == CH_NUMB_STATE;
    }

    public static boolean isOutChannel(int channelNumber
    ) {
        return channelNumber == CH_NUMB_OUT_TEMP_SET || channelNumber == CH_NUMB_OUT_MODE;
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber
    ) {
        // These overloads ignore the mode or collection argument and use the fixed number sets.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber
    ) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber
    ) {
        return isInChannel(channelNumber);
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int
                                                                    controllerMode, Map<Integer, Integer> channelsValues
    ) {
        // No controller command is derived from channel values.
        return "";
    }

    ///////////////
////        Портоый модуль
        /////////////////
    @Override
    public ArrayList<ControllerPort> getPorts(
    ) {
        // A new list on each call. Index 0 is ControllerPort.Undefined, followed by five GPIO
        // ports, and the constructor passes this list to PortHelper.
        ArrayList<ControllerPort> controllerPortList = new ArrayList<ControllerPort>();
        controllerPortList.add(ControllerPort.Undefined);
        controllerPortList.add(ControllerPort.Gpio1);
        controllerPortList.add(ControllerPort.Gpio2);
        controllerPortList.add(ControllerPort.Gpio3);
        controllerPortList.add(ControllerPort.Gpio14);
        controllerPortList.add(ControllerPort.Gpio15);
        return controllerPortList;
    }

    private PortHelper mPortHelper;

    @Override
    public PortHelper getPortHelper(
    ) {
        // Returns the helper built once in the constructor, so every caller shares it.
        return mPortHelper;
    }


    /**
     * Initialized at declaration, so it exists before the constructor body runs; the statistics
     * parameter is number 1.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    @Override
    public StatisticHelper getStatisticHelper(
    ) {
        return mStatisticHelper;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        // Null means no parameter selects a display mode.
        return null;
    }
}
