/*
 * Describes one controller type that has a fixed channel layout, and serves as the single shared
 * instance obtained through getInstance. The layout is an output relay (0), a button input (1),
 * current power (2), voltage (3), amperage (4), a total-power reading split across a small word
 * (5) and a big word (6), an LED (7) and a complex virtual channel (8). For each channel number it
 * answers which command keys, state keys and modes apply. It also converts channel values between
 * the model, UI and sending forms, and builds the statistics rows. The only instance state is the
 * port, statistic and electric-meter helpers, which the private constructor creates once. Most
 * other methods are fixed mappings over channel numbers. Many overrides return an empty
 * collection, an empty string, -1 or Integer.MIN_VALUE whatever their input.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.LedHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.ElectricMeterHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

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
 * Channel kinds drive most branches here. isOutChannel covers 0 and 7, and isInChannel covers 2,
 * 3, 4 and 5. The button (1), the total-power big word (6) and the virtual channel (8) belong to
 * neither kind, so several methods test the button separately and give 6 and 8 empty results.
 */
public class SP10Helper extends ControllerHelperBase {

    private static final String TAG = "1m_c" + SP10Helper.class.getSimpleName();
    /**
     * Prefix added to the exception text that the channel conversion methods write to
     * MivoLinLogWriter.
     */
    private static final String TAG_LOG = "c" + SP10Helper.class.getSimpleName() + " ";
    /**
     * Built in the constructor from getPorts(), which returns an empty list, so the port helper
     * starts with no ports.
     */
    private PortHelper mPortHelper;

    //region Constants
    private static final int PARAM_NUMB_STATISTICS = 5;

    /**
     * Channel numbers fixed by this controller. Total power comes as two channels, 5 and 6. In
     * UI-side maps, key 5 carries the combined value and key 6 the raw big word.
     */
    public static final int CH_NUMB_OUT = 0;
    public static final int CH_NUMB_IN_BUTTON = 1;
    public static final int CH_NUMB_IN_CURRENT_POWER = 2;
    public static final int CH_NUMB_IN_VOLTAGE = 3;
    public static final int CH_NUMB_IN_AMPERAGE = 4;
    public static final int CH_NUMB_IN_TOTAL_POWER_SMALL_WORD = 5;
    public static final int CH_NUMB_IN_TOTAL_POWER_BIG_WORD = 6;
    public static final int CH_NUMB_LED = 7;
    public static final int CH_NUMB_VIRTUAL = 8;
    /**
     * Parameter numbers in the device's parameter list. Number 0 supplies the mode code read by
     * getModeCode(NetworkDevice), and number 1 decides whether channel 0 is impulse in
     * updateChannelsTypeByParameters.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_OUT_TYPE = 1;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4;
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;

    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3;
    /**
     * Negative numbers keep these name parameters apart from the device parameters 0 to 5 above.
     */
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2;
    public static final int PARAM_NUMB_LED_NAME = -3;
    /**
     * Speech-tag parameters are numbered from -101 down. In this class only the output pair is
     * looked up, by getSpeechTagsForNewChannelsValues, which picks -102 for a zero output value
     * and -101 otherwise.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_IN_VOLTAGE_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN_VOLTAGE_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_IN_AMPERAGE_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_IN_AMPERAGE_SPEECH_TAG_OFF = -108;
    public static final int PARAM_NUMB_IN_TOTAL_POWER_SPEECH_TAG_ON = -109;
    public static final int PARAM_NUMB_IN_TOTAL_POWER_SPEECH_TAG_OFF = -110;
    /**
     * Output channel modes. getModeOfOutChannel returns 1 when the channel's impulse flag is set
     * and 0 otherwise.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    public static final byte MODE_PARAM_VALUE = 0;

    /**
     * Input channel modes. getAllChannelModes offers both values, but getChannelMode always
     * reports unlinked (0) for an input.
     */
    public static final byte MODE_CH_IN_UNLINKED = 0;
    public static final byte MODE_CH_IN_LINKED_TO_OUT = 1;

    public static final byte MODE_CH_IN_VALUE = 0;
    //endregion

    //region Init
    private static SP10Helper instance;
    private StatisticHelper mStatisticHelper;
    private ElectricMeterHelper mElectricMeterHelper;

    /**
     * The call order matters: getPorts() is called on the instance still under construction, and
     * it returns an empty list. The ElectricMeterHelper receives channel numbers 2, 3, 4, 5 and 6,
     * the same channels the total-power conversions in this class treat as the meter readings.
     */
    private SP10Helper() {
        mPortHelper = new PortHelper(getPorts(),
                Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE,
                0, 0, 0, 0);
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
        mElectricMeterHelper = new ElectricMeterHelper(CH_NUMB_IN_CURRENT_POWER, CH_NUMB_IN_VOLTAGE, CH_NUMB_IN_AMPERAGE, CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
    }

    /**
     * The synchronized modifier keeps concurrent first calls from creating two instances. Every
     * later call returns the same object.
     */
    public static synchronized SP10Helper getInstance() {
        if (instance == null) {

            instance = new SP10Helper();
        }

        return instance;
    }

    public static boolean canUseDecimalTimeout(int firmwareVersionsIndex) {
        String firmwareVersionAsString = FirmwareHelper.getFirmwareVersionAsString(firmwareVersionsIndex);

        return FirmwareHelper.isFirstVersionNewerThanSecond(firmwareVersionAsString, "0.7.2.59");
    }
    //endregion Init


    @Override
    public ElectricMeterHelper getElectricMeterHelper() {
        return mElectricMeterHelper;
    }

    //region StatisticHelper
    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        // Returns false for every mode value.
        return false;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    //endregion StatisticHelper


    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        // Parameter 1 holds the output type. Its value is checked with
        // ChannelsHelper.isImpulseByType, and the result is written onto channel 0. The impulse
        // flag set here is what getModeOfOutChannel, getCommandKeyByChannelValue and
        // getCommandsKeysOfControllerChannelByControllerTypeAndMode later read through
        // getIsImpulse.
        ControllersParameter paramByNumber = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_TYPE, controller.getParameters());

        // Without the output-type parameter the channel is left as it is. A missing channel 0 is
        // skipped the same way just below.
        if (paramByNumber == null) {
            return;
        }

        boolean isImpulse = ChannelsHelper.isImpulseByType(paramByNumber.getValue());

        Channel channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);
        if (channel != null) {
            ChannelsHelper.setChannelImpulse(channel, isImpulse);
        }
    }

    @Override
    public Map<String, String> getCommandTitles(String modeKey, String moduleCode, ArrayList<String> alternativeTitlesOfChannelCommands, int parameterNumber) {
        // Builds a map from command key to display title for the commands that
        // ChannelCommandsManager lists for the given mode key and module code. parameterNumber is
        // not read.
        Map<String, String> titles = new HashMap<>();
        for (ChannelCommand_v2 channelCommand_v2 : ChannelCommandsManager.getInstance().getCommandsOfChannel(modeKey, moduleCode)) {


            // OutStop and DiscreteInverse always get their own type names, whatever the
            // alternative titles hold.
            if (channelCommand_v2.getType() == ChannelCommandType.OutStop) {

                titles.put(channelCommand_v2.getKey(), ChannelCommandType.OutStop.getName());
            } else if (channelCommand_v2.getType() == ChannelCommandType.DiscreteInverse) {

                titles.put(channelCommand_v2.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else {
                // The && binds tighter than ||. A title is added when there are at least two
                // alternatives, or when the type is neither OutOff nor InInactive. With fewer than
                // two alternatives, OutOff and InInactive get no entry at all.
                if (alternativeTitlesOfChannelCommands.size() >= 2
                        || channelCommand_v2.getType() != ChannelCommandType.OutOff && channelCommand_v2.getType() != ChannelCommandType.InInactive) {
                    // Index 1 goes to OutOff and InInactive only when a second alternative exists,
                    // and every other type takes index 0. Example: ["On", "Off"] gives OutOn →
                    // "On" and OutOff → "Off", while ["Press"] gives OutOn → "Press" and leaves
                    // OutOff out. The list must hold at least one entry whenever such a command is
                    // present.
                    titles.put(channelCommand_v2.getKey(), alternativeTitlesOfChannelCommands.get((alternativeTitlesOfChannelCommands.size() > 1
                            && (channelCommand_v2.getType() == ChannelCommandType.OutOff
                            || channelCommand_v2.getType() == ChannelCommandType.InInactive)) ? 1 : 0));
                }
            }
        }
        return titles;
    }


    /**
     * Reads the mode from parameter 0 of the device, then masks it with getModeCode(int). A device
     * without parameter 0 gets mode 0.
     */
    public byte getModeCode(NetworkDevice networkDevice) {
        byte modeCode;
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, networkDevice.getParameters());

        if (parameter == null) {
            return 0;
        }

        modeCode = getModeCode(parameter.getValue());

        return modeCode;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // Lists every command key any channel of this controller can use. The LinkedHashSet keeps
        // the insertion order shown, which gives callers a stable order.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.OutOff.toString());
        commandsKeys.add(ChannelCommandType.OutStop.toString());
        commandsKeys.add(ChannelCommandType.OutSetValue.toString());
        commandsKeys.add(ChannelCommandType.InActive.toString());
        commandsKeys.add(ChannelCommandType.InInactive.toString());
        commandsKeys.add(ChannelCommandType.InValue.toString());
        commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());

        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if (selectedChannel == null) {
            return new LinkedHashSet<>();
        }

        if (selectedChannel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        } else {
            LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

            // The big word (6), the virtual channel (8) and any unknown number match no case, so
            // they get an empty set.
            switch (selectedChannel.getNumber()) {

                // The measurement channels take InValue here, while getCommandsKeysOfChannel
                // offers them InActive/InInactive instead.
                case CH_NUMB_IN_VOLTAGE:
                case CH_NUMB_IN_AMPERAGE:
                case CH_NUMB_IN_CURRENT_POWER:
                case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD: {
                    commandsKeys.add(ChannelCommandType.InValue.toString());
                    break;
                }

                case CH_NUMB_OUT: {
                    commandsKeys.add(ChannelCommandType.OutOn.toString());
                    if (channelMode == MODE_CH_OUT_IMPULSE) {
                        commandsKeys.add(ChannelCommandType.OutStop.toString());
                    } else {
                        commandsKeys.add(ChannelCommandType.OutOff.toString());
                    }
                    commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
                    break;
                }

                case CH_NUMB_LED: {
                    commandsKeys.add(ChannelCommandType.OutSetValue.toString());
                    break;
                }
            }
            return commandsKeys;
        }

    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) {
            return new LinkedHashSet<>();
        }

        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        } else {
            LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

            switch (channel.getNumber()) {

                case CH_NUMB_IN_BUTTON: {
                    commandsKeys.add(ChannelCommandType.InValue.toString());
                    break;
                }

                // Channel 6 is listed here but not in the mode-based variant, so the two methods
                // return different sets for the big word.
                case CH_NUMB_IN_VOLTAGE:
                case CH_NUMB_IN_AMPERAGE:
                case CH_NUMB_IN_CURRENT_POWER:
                case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                case CH_NUMB_IN_TOTAL_POWER_BIG_WORD: {
                    commandsKeys.add(ChannelCommandType.InActive.toString());
                    commandsKeys.add(ChannelCommandType.InInactive.toString());
                    break;
                }

                case CH_NUMB_OUT: {
                    commandsKeys.add(ChannelCommandType.OutOn.toString());
                    if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                        commandsKeys.add(ChannelCommandType.OutStop.toString());
                    } else {
                        commandsKeys.add(ChannelCommandType.OutOff.toString());
                    }

                    commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
                    break;
                }

                // The LED only takes a value command. Its value is converted through LedHelper
                // elsewhere in this class.
                case CH_NUMB_LED: {
                    commandsKeys.add(ChannelCommandType.OutSetValue.toString());
                    break;
                }
            }
            return commandsKeys;
        }

    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        // The one parameter command key is OutSetValue. A HashSet has no defined order, unlike the
        // channel key sets.
        Set<String> commandKeys = new HashSet<>();
        commandKeys.add(ChannelCommandType.OutSetValue.toString());
        return commandKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(
            ControllersParameter param, int controllerMode,
            byte paramMode) {
        // paramMode is not read. Since getCommandsKeysOfParameter always returns an empty set, so
        // does this method.
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(
            ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }


    //region Param and channels
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        LinkedHashSet<Integer> set = new LinkedHashSet<>();
        set.add(CH_NUMB_OUT);
        set.add(CH_NUMB_LED);
        return set;
    }


    //endregion Param and channels


    //region Mode and param mode
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }
    //endregion Mode and param mode


    //region ****** Work with commands by ControllerCommands_v2 ******

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        } else {
            LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

            commandsKeys.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse()) {
                commandsKeys.add(ChannelCommandType.OutStop.toString());
            } else {
                commandsKeys.add(ChannelCommandType.OutOff.toString());
            }
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
            return commandsKeys;
        }
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }


    //endregion ****** Work with commands by ControllerCommands_v2 ******


    //region ****** Work with mode ******


    @Override
    public byte getModeCode(int controllerMode) {
        return (byte) (ControllersParametersHelper.getModeByte(controllerMode) & 0x0F);
    }

    //endregion ****** Work with mode ******


    //region ****** Work with ControllerStates & ControllerDataState ******



    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        // номера каналов, которые будут в условиях
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        channelsNumbers.add(CH_NUMB_IN_CURRENT_POWER);
        channelsNumbers.add(CH_NUMB_IN_VOLTAGE);
        channelsNumbers.add(CH_NUMB_IN_AMPERAGE);
        channelsNumbers.add(CH_NUMB_LED);

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_LED);
        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // Only InValue and OutSetValue carry a value typed by the user. commandKey must not be
        // null, because equals is called on it.
        return commandKey.equals(ChannelCommandType.InValue.toString()) || commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        // Only OutSetValue accepts a value typed by the user for a parameter. A null key throws,
        // because equals is called on it.
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        // This method returns ControllersParametersHelper.VALUE_UNDEFINED, while the two that
        // follow return Integer.MIN_VALUE. Callers must test for the sentinel each method returns.
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int modeCode, ControllersParameter parameter, String commandKey) {
        return "";
    }


    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // channelMode is not read. The result is the same as the mode-free variant below.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {

        //возможные ключи состояний
        LinkedHashSet<String> states = new LinkedHashSet<>();

        if (channelNumber == CH_NUMB_OUT) {
            states.add(ChannelState.OutOn.getKey());
            states.add(ChannelState.OutOff.getKey());
            return states;
        }

        if (channelNumber == CH_NUMB_LED)
            states.add(ChannelState.OutSetValue.getKey());

        if (channelNumber == CH_NUMB_IN_VOLTAGE
                || channelNumber == CH_NUMB_IN_AMPERAGE
                || channelNumber == CH_NUMB_IN_CURRENT_POWER
                || channelNumber == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) {
            states.add(ChannelState.InValue.getKey());
        }

        return states;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        // Every channel counts as independent, whatever the mode or number.
        return true;
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        } else if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        }

        return new LinkedHashSet<>();
    }

    private static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_CH_OUT_STATIC);
        modes.add(MODE_CH_OUT_IMPULSE);

        return modes;
    }

    private static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_CH_IN_UNLINKED);
        modes.add(MODE_CH_IN_LINKED_TO_OUT);

        return modes;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // Any channel outside isInChannel goes to the output branch and has its impulse flag read,
        // the button and the big word included. The channel must not be null.
        return isInChannel(channel.getNumber())
                ? getModeOfInChannel()
                : getModeOfOutChannel(channel);
    }

    private static byte getModeOfOutChannel(Channel channel) {
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }


    //endregion ****** Work with ControllerStates & ControllerDataState ******










    //region ****** Work with channel value & command value & state ******

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // channelNumber is not read. OutSetValue passes channelValue through unchanged.
        // OutStop yields 0, the same as OutOff. An unknown key yields Integer.MIN_VALUE.
        // commandKey must be non-null.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }
        // Any key other than the four handled above yields Integer.MIN_VALUE, including InValue,
        // InActive and DiscreteInverse.
        return Integer.MIN_VALUE;
    }

    /**
     * Same mapping as getChannelValueByCommandKeyAndControllerValue, with channelNumber unused.
     * Keep the two in step.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelCommandType.InValue.toString();
        }

        String commandKey = "";

        // For outputs, 0 means stopped or off and any other value, negative ones included, means
        // OutOn. Example: a non-impulse LED at 0 gives OutOff, and the same LED at 128 gives
        // OutOn.
        if (isOutChannel(channelNumber)) {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

            // When the channel is missing from the collection its impulse flag cannot be read, so
            // OutOff is returned regardless of the value.
            if (channel == null) {
                return ChannelCommandType.OutOff.toString();
            }

            if (channelValue == 0) {
                ChannelCommandType commandType = channel.getIsImpulse() ? ChannelCommandType.OutStop : ChannelCommandType.OutOff;
                commandKey = commandType.toString();
            } else {
                commandKey = ChannelCommandType.OutOn.toString();
            }
        } else if (isInChannel(channelNumber)) {
            // The big word (6), the virtual channel (8) and unknown numbers reach neither branch
            // and keep the empty key.
            commandKey = ChannelCommandType.InValue.toString();
        }

        return commandKey;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        // Returns true for every mode value.
        return true;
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
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {

        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<>();
        signedByChannelsNumbers.put(CH_NUMB_OUT, false);
        signedByChannelsNumbers.put(CH_NUMB_IN_CURRENT_POWER, false);
        signedByChannelsNumbers.put(CH_NUMB_IN_VOLTAGE, false);
        signedByChannelsNumbers.put(CH_NUMB_IN_AMPERAGE, false);
        signedByChannelsNumbers.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, false);
        signedByChannelsNumbers.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, false);
        signedByChannelsNumbers.put(CH_NUMB_LED, false);


        return signedByChannelsNumbers;
    }

    //endregion ****** Work with channel value & command value & state ******





    //region ***** conversion *****

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> channelsValuesUi = new LinkedHashMap<>();

        // Everything sits in one try block. An exception at any step is logged and the map is
        // returned with the keys added before it. A null input map fails on the first get, so an
        // empty map comes back.
        try {
            if (null != channelsValues.get(CH_NUMB_OUT))
                channelsValuesUi.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));

            if (null != channelsValues.get(CH_NUMB_IN_CURRENT_POWER))
                channelsValuesUi.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));

            if (null != channelsValues.get(CH_NUMB_IN_VOLTAGE))
                channelsValuesUi.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));

            if (null != channelsValues.get(CH_NUMB_IN_AMPERAGE))
                channelsValuesUi.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));

            if (null != channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) && null != channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD)) {
                int totalPowerValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD), channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD), false);
                channelsValuesUi.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, totalPowerValue);
                channelsValuesUi.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD));
            }

            if (null != channelsValues.get(CH_NUMB_LED)) {
                // The LED value goes through LedHelper's model-to-UI conversion, which reads it
                // from the full map by channel number.
                int ledValue = LedHelper.convertChannelValueFromModelForUi(channelsValues, CH_NUMB_LED);
                channelsValuesUi.put(CH_NUMB_LED, ledValue);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromModelForUi() Exception = " + e);
        }

        return channelsValuesUi;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(
            int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> channelsValuesUi = new LinkedHashMap<>();

        try {
            if (null != channelsValues.get(CH_NUMB_OUT))
                channelsValuesUi.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));

            if (null != channelsValues.get(CH_NUMB_IN_CURRENT_POWER))
                channelsValuesUi.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));

            if (null != channelsValues.get(CH_NUMB_IN_VOLTAGE))
                channelsValuesUi.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));

            if (null != channelsValues.get(CH_NUMB_IN_AMPERAGE))
                channelsValuesUi.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));

            if (null != channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) && null != channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD)) {
                int totalPowerValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD), channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD), false);
                channelsValuesUi.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, totalPowerValue);
                channelsValuesUi.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD));
            }

            if (null != channelsValues.get(CH_NUMB_LED)) {
                int ledValue = LedHelper.convertReceivedChannelsValues(channelsValues, CH_NUMB_LED);
                channelsValuesUi.put(CH_NUMB_LED, ledValue);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertReceivedChannelsValues() Exception = " + e);
        }


        return channelsValuesUi;
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        Map<Integer, Integer> channelsValuesModel = new HashMap<>();

        try {
            if (null != channelsValues.get(CH_NUMB_OUT))
                channelsValuesModel.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));

            if (null != channelsValues.get(CH_NUMB_IN_CURRENT_POWER))
                channelsValuesModel.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));

            if (null != channelsValues.get(CH_NUMB_IN_VOLTAGE))
                channelsValuesModel.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));

            if (null != channelsValues.get(CH_NUMB_IN_AMPERAGE))
                channelsValuesModel.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));

            // Only key 5 is needed here, while the model-to-UI direction requires both words
            // before it produces a total.
            if (null != channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD))
                channelsValuesModel.putAll(convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD)));

            if (null != channelsValues.get(CH_NUMB_LED)) {
                int ledValue = LedHelper.convertChannelsValuesFromUiForModel(channelsValues, CH_NUMB_LED);
                channelsValuesModel.put(CH_NUMB_LED, ledValue);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromUiForModel() Exception = " + e);
        }

        return channelsValuesModel;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(
            int controllerMode, Map<Integer, Integer> paramsValues) {
        // Copies the parameter values as they are. A null map throws, because there is no try
        // block here.
        return new HashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        Map<Integer, Integer> channelsValuesModel = new HashMap<>();

        try {
            if (null != channelsValues.get(CH_NUMB_OUT))
                channelsValuesModel.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));

            if (null != channelsValues.get(CH_NUMB_IN_CURRENT_POWER))
                channelsValuesModel.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));

            if (null != channelsValues.get(CH_NUMB_IN_VOLTAGE))
                channelsValuesModel.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));

            if (null != channelsValues.get(CH_NUMB_IN_AMPERAGE))
                channelsValuesModel.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));

            if (null != channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD))
                channelsValuesModel.putAll(convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD)));

            if (null != channelsValues.get(CH_NUMB_LED)) {
                int ledValue = LedHelper.convertChannelsValuesForSending(channelsValues, CH_NUMB_LED);
                channelsValuesModel.put(CH_NUMB_LED, ledValue);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromUiForModel() Exception = " + e);
        }

        return channelsValuesModel;
    }

    /**
     * Widens the combined total to long before ChannelsHelper extracts the two words. The words
     * are stored under 5 and 6, ready for putAll into the caller's map.
     */
    private static Map<Integer, Integer> convertTotalPowerValueAsValuesOfTwoChannels(int totalPowerValue) {

        int smallWord = ChannelsHelper.getSmallWordOfValue((long) totalPowerValue);
        int bigWord = ChannelsHelper.getBigWordOfValue((long) totalPowerValue);

        Map<Integer, Integer> channels = new HashMap<>();
        channels.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, smallWord);
        channels.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, bigWord);

        return channels;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        if (isInChannel(channel.getNumber())) {
            return "";
        }

        return ChannelsHelper.isImpulseByType(channel.getChannelType()) || ChannelsHelper.getChannelValueAsInteger(channel) == 0
                ? ChannelCommandType.OutOn.toString()
                : ChannelCommandType.OutOff.toString();
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speachTags = new ArrayList<>();

        // Only the main output has speech-tag parameters. Other channels keep Integer.MIN_VALUE as
        // the number, which no speech-tag constant uses. The output list follows the key order of
        // channelsValues.
        for (int channelNumber : channelsValues.keySet()) {
            // получаем номер параметра, который соответствует каналу
            int paramNumber = Integer.MIN_VALUE;

            switch (channelNumber) {
                case CH_NUMB_OUT: {
                    // Unboxing assumes the value stored for channel 0 is not null. A zero value
                    // picks the OFF tag (-102), and any other value picks the ON tag (-101).
                    int channelValue = channelsValues.get(channelNumber);
                    paramNumber = channelValue == 0
                            ? PARAM_NUMB_OUT_SPEECH_TAG_OFF
                            : PARAM_NUMB_OUT_SPEECH_TAG_ON;
                    break;
                }
            }

            // получаем содержимое параметра
            ControllersParameter controllersParameter = ControllersParametersHelper.getParamByNumber(paramNumber, params);

            // A tag parameter missing from params adds nothing, so the list can be shorter than
            // the map.
            if (controllersParameter == null) {
                continue;
            }

            // добавляем заголовок параметра в список
            speachTags.add(controllersParameter.getTitle());
        }
        return speachTags;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        switch (channelNumber) {
            case CH_NUMB_IN_BUTTON: {
                int value = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
                return !(value < 0) && !(value > 9);
            }

            case CH_NUMB_LED: {
                return LedHelper.isValueCorrectOfChannel(channelValueString);
            }
        }
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        switch (channelNumber) {
            case CH_NUMB_OUT: {
                return true;
            }
            case CH_NUMB_IN_BUTTON: {
                return channelValue >= 0 && channelValue <= 9;
            }
            case CH_NUMB_IN_CURRENT_POWER:
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE: {
                return channelValue >= 0;
            }
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
            case CH_NUMB_IN_TOTAL_POWER_BIG_WORD: {
                return true;
            }
            case CH_NUMB_LED: {
                return LedHelper.isValueCorrectOfChannel(channelValue);
            }
            default: {
                return true;
            }
        }
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> keysOfIndependenceImpulseOutChannels = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                String keyOfIndependenceImpulseOutChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                keysOfIndependenceImpulseOutChannels.add(keyOfIndependenceImpulseOutChannel);
            }
        }
        return keysOfIndependenceImpulseOutChannels;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keysOfIndependenceTriggerOutChannels = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                String keyOfIndependenceImpulseOutChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                keysOfIndependenceTriggerOutChannels.add(keyOfIndependenceImpulseOutChannel);
            }
        }
        return keysOfIndependenceTriggerOutChannels;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        switch (channelNumber) {
            case CH_NUMB_OUT:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);

            case CH_NUMB_IN_BUTTON:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0F);

            case CH_NUMB_IN_CURRENT_POWER:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 10.0F);

            case CH_NUMB_IN_VOLTAGE:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 100.0F);

            case CH_NUMB_IN_AMPERAGE:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 100.0F);

            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1000.0F);

            case CH_NUMB_LED: {
                return LedHelper.convertChannelValueFromUiToModel(channelValue);
            }
        }
        // The big word, the virtual channel and unknown numbers give -1. For the button,
        // isValueCorrectOfChannel rejects this value because it is below 0.
        return -1;
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        switch (channelNumber) {
            case CH_NUMB_OUT:
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);

            case CH_NUMB_IN_BUTTON:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);

            case CH_NUMB_IN_CURRENT_POWER:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 10.0F, 1);

            case CH_NUMB_IN_VOLTAGE:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 100.0F, 2);

            case CH_NUMB_IN_AMPERAGE:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 100.0F, 2);

            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1000.0F, 3);

            case CH_NUMB_LED:
                return LedHelper.convertChannelValueFromModelToUi(channelValue);
        }

        return "";
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Every parameter is parsed with factor 1, whatever the mode or parameter number.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        // Every parameter is formatted with factor 1, which mirrors
        // convertParamValueFromUiToModel.
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Returns the same object it was given, unchanged.
        return data;
    }

    //endregion ***** conversion *****

    @Override
    public String getParamMea(byte modeCode, int paramNumber) {
        return "";
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        // Reports -1 for every parameter, whatever the device or the parameter.
        return -1;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int modeCode, int channelNumberWithSmoothChangingValue) {
        switch (channelNumberWithSmoothChangingValue) {
            case CH_NUMB_OUT:
            case CH_NUMB_IN_BUTTON: {
                return false;
            }
            default: {
                break;
            }
        }
        return true;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        switch (channelNumber) {
            case CH_NUMB_OUT: {
                return true;
            }
            case CH_NUMB_IN_BUTTON: {
                return false;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // Channel 8 is the virtual channel. No other channel list in this class includes it.
        return CH_NUMB_VIRTUAL;
    }


    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int modeCode, boolean isImpulse) {

    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> channelsNumbersOfStatistics = new ArrayList<>();

        channelsNumbersOfStatistics.add(CH_NUMB_OUT);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_BUTTON);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_CURRENT_POWER);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_VOLTAGE);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_AMPERAGE);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
        channelsNumbersOfStatistics.add(CH_NUMB_LED);

        return channelsNumbersOfStatistics;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbersOfStatistics = new LinkedHashSet<>();

        channelsNumbersOfStatistics.add(CH_NUMB_OUT);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_BUTTON);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_CURRENT_POWER);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_VOLTAGE);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_AMPERAGE);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
        channelsNumbersOfStatistics.add(CH_NUMB_LED);

        return channelsNumbersOfStatistics;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> paramsNumbersOfStatistics = new ArrayList<>();
        paramsNumbersOfStatistics.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbersOfStatistics;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbersOfStatistics = new LinkedHashSet<>();
        paramsNumbersOfStatistics.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbersOfStatistics;
    }

    @Override
    public int getChannelNumberForDefaultChart() {
        // The chart opens on current power (2) by default.
        return CH_NUMB_IN_CURRENT_POWER;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        // Always returns null, so callers must handle a missing display-mode parameter.
        return null;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey, byte mode,
            Collection<Channel> channels, Map<Integer, Integer> channelsValues,
            Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> currentStatesData = new ArrayList<>();

        for (Integer index : channelsValues.keySet()) {
            // Null keys, non-output channels, null values and channels missing from the collection
            // are all skipped, so the list can be shorter than the map.
            if (index == null || !isOutChannel(index)) {
                continue;
            }

            Integer rawValue = channelsValues.get(index);

            if (rawValue == null) {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, index);

            if (channel == null) {
                continue;
            }

            // The key includes the mode, and it must match the keys used in commands for a command
            // to be found.
            String keyForChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

            String valueTimer = ChannelsHelper.isChannelValueCountdownTimer(rawValue)
                    ? " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(rawValue) + ")" :
                    "";

            Set<ChannelCommand_v2> channelCommands_v2s = commands.get(keyForChannel);
            // The command key comes from the raw value, so a nonzero timer value maps to OutOn. If
            // no command matches, the alias is empty and the text may be only the timer suffix, or
            // an empty string.
            String commandKey = getCommandKeyByChannelValue(mode, index, rawValue, channels);
            ChannelCommand_v2 channelCommand_v2 = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommands_v2s, commandKey);
            String channelCommandAlias = channelCommand_v2 == null ? "" : channelCommand_v2.getAlias();
            String command = channelCommandAlias + valueTimer;
            StatisticsEntityDataUi e = new StatisticsEntityDataUi(channel.getName(), command,
                    "", index);

            currentStatesData.add(e);
        }

        return currentStatesData;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey, byte mode,
            Collection<Channel> channels, SparseIntArray channelsValues,
            Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> currentStatesData = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {
            int index = channelsValues.keyAt(i);

            if (!isInChannel(index) && index != CH_NUMB_IN_BUTTON) {
                continue;
            }
            int value;

            // SparseIntArray.get returns 0 for a missing key, so a total read without its big word
            // combines with 0.
            if (index == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) {
                value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD), channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD), false);
            } else {
                value = channelsValues.get(index);
            }
            // The button is formatted with factor 1 and no decimals. Every other channel uses
            // convertChannelValueFromModelToUi, so total power appears with three decimals.
            String command = index == CH_NUMB_IN_BUTTON
                    ? ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1.0F, 0)
                    : convertChannelValueFromModelToUi(mode, index, value);

            String channelName;

            // Total power and the button take their names from string resources. Other channels
            // use the channel's name, or an empty string when the channel is not in the
            // collection.
            if (index == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) {
                channelName = AppCore.getContext().getString(R.string.controllers_channel_consumption);
            } else {
                Channel channel = ChannelsHelper.getChannelByNumb(channels, index);
                channelName = index == CH_NUMB_IN_BUTTON
                        ? AppCore.getContext().getString(R.string.unit_button)
                        : channel == null
                        ? ""
                        : channel.getName();
            }

            // The mode byte is passed on for the LED unit lookup.
            String mea = getMeaByChannelNumber(index, mode);

            StatisticsEntityDataUi e = new StatisticsEntityDataUi(channelName, command,
                    mea, index);

            currentStatesData.add(e);
        }

        return currentStatesData;
    }

    /**
     * Returns the unit label for each channel from string resources. The LED goes through the
     * sensor path. The output, the button, the big word and unknown numbers have no unit.
     */
    private String getMeaByChannelNumber(int channelNumber, byte modeCodeOfModuleCode) {
        switch (channelNumber) {
            case CH_NUMB_OUT: {
                return "";
            }
            case CH_NUMB_IN_CURRENT_POWER: {
                return AppCore.getContext().getString(R.string.unit_label_w);
            }
            case CH_NUMB_IN_VOLTAGE: {
                return AppCore.getContext().getString(R.string.unit_label_volt);
            }
            case CH_NUMB_IN_AMPERAGE: {
                return AppCore.getContext().getString(R.string.unit_label_amper);
            }
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD: {
                return AppCore.getContext().getString(R.string.unit_label_kw_h);
            }
            case CH_NUMB_LED: {
                return getMeaByChannelNumber_Sensor(channelNumber, modeCodeOfModuleCode);
            }
            case CH_NUMB_IN_BUTTON: {
                return "";
            }
            case CH_NUMB_IN_TOTAL_POWER_BIG_WORD: {
                return "";
            }
            default: {
                return "";
            }
        }
    }

    private String getMeaByChannelNumber_Sensor(int channelNumber, byte modeCodeOfModuleCode) {
        // getChannelIndexOfSensorByChannelNumber returns -128 for every channel, so
        // ModeSensorHelper always receives -128 as the index.
        byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);

        return ModeSensorHelper.getMeaByChannelIndex(sensorIndex, modeCodeOfModuleCode);
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // -128 is the fixed value for every channel, the lowest a byte can hold.
        return -128;
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        return new LinkedHashMap<>();
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(
            int channelNumber, Collection<Channel> channels,
            Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * Inputs are the four measurement channels. The button (1) and the big word (6) are left out,
     * which is why several methods test the button on its own and why key 5 stands for the whole
     * total.
     */
    private static boolean isInChannel(int channelNumber) {
        switch (channelNumber) {
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
            case CH_NUMB_IN_CURRENT_POWER:
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD: {
                return true;
            }
        }
        return false;
    }

    private static byte getModeOfInChannel() {
        // Returns 0 (unlinked) for every input channel, whatever its current configuration.
        return MODE_CH_IN_UNLINKED;
    }

    private static boolean isOutChannel(int channelNumber) {
        // The LED counts as an output, so it appears in every output channel set, impulse and
        // trigger keys included.
        return channelNumber == CH_NUMB_OUT || channelNumber == CH_NUMB_LED;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<ControllerPort>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        int channelValue;

        if (channelNumber == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD || channelNumber == CH_NUMB_IN_TOTAL_POWER_BIG_WORD) {
            channelValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, 0), responseChannelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, 0), false);

        } else {
            channelValue = responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
        }
        return channelValue;
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }
}
