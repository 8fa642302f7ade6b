/*
 * Adapts one kind of networked controller to the app's generic controller-helper contract: a
 * single switched output, a button input, power, voltage, current and total-energy measurements,
 * and up to three mode-dependent sensor channels. Callers reach it through the lazily created
 * singleton and ask it which commands, states, modes and statistics rows apply to each channel
 * number. It also converts channel values between the device's raw integers, the app's model and
 * UI text. Total energy travels as two word channels that the converters join into one value on
 * the way in and split again on the way out, so those methods must stay paired. Most
 * controller-level, parameter-mask and mode queries return empty or neutral values because this
 * device exposes none of them.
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
 * Stateless apart from the three helper objects created with the instance; every channel and
 * parameter rule below is fixed by the constants declared at the top.
 */
public class DE2Helper extends ControllerHelperBase {

    //region Channels numbers ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int CH_NUMB_OUT = 0;
    /**
     * Channel numbers are the keys of every channel map and switch in this class, so renumbering
     * one changes how received and sent values are read.
     */
    public static final int CH_NUMB_IN_BUTTON = 1;
    public static final int CH_NUMB_IN_CURRENT_POWER = 2;
    public static final int CH_NUMB_IN_VOLTAGE = 3;
    public static final int CH_NUMB_IN_AMPERAGE = 4;
    /**
     * Total energy is split across this channel and the next one; in maps handed to the UI the
     * small-word entry carries the joined value, and it is split back into two words before values
     * go to the model or are sent.
     */
    public static final int CH_NUMB_IN_TOTAL_POWER_SMALL_WORD = 5;
    public static final int CH_NUMB_IN_TOTAL_POWER_BIG_WORD = 6;
    public static final int CH_NUMB_SENSOR1 = 7;
    public static final int CH_NUMB_SENSOR2 = 8;
    public static final int CH_NUMB_SENSOR3 = 9;
    /**
     * Same number that getNumberOfComplexVirtualChannel returns as a literal; no switch in this
     * class handles it, so it yields empty strings, empty sets or the defaults.
     */
    public static final int CH_NUMB_VIRTUAL = 10;
    //endregion /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //region Parameters numbers /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    /**
     * Negative parameter numbers label names (-1 to -5) and speech tags (-101 to -110), while 0 to
     * 5 hold the relay mode, output settings and statistics; parameters are looked up by number
     * alone, so the ranges must not overlap.
     */
    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2;
    public static final int PARAM_NUMB_SENSOR1_NAME = -3;
    public static final int PARAM_NUMB_SENSOR2_NAME = -4;
    public static final int PARAM_NUMB_SENSOR3_NAME = -5;
    /**
     * Read by getModeCode(NetworkDevice) and listed as the only parameter recorded in statistics.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Its value decides whether the output channel is flagged as impulse in
     * updateChannelsTypeByParameters.
     */
    public static final int PARAM_NUMB_OUT_TYPE = 1;
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4;
    //endregion /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //region Types of controller modes //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final byte MODE_PARAM_VALUE = 0;
    //endregion /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //region Parameters numbers for statistic ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static final int PARAM_NUMB_STATISTICS = 5;
    //endregion /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //region Types (modes) of channels //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final byte MODE_CH_OUT_STATIC = 0;
    /**
     * The static output mode, the input value mode and the unlinked input mode all share byte 0,
     * so a mode byte means something only together with the kind of channel it belongs to.
     */
    public static final byte MODE_CH_OUT_IMPULSE = 1;
    public static final byte MODE_CH_IN_VALUE = 0;
    public static final byte MODE_CH_IN_LINKED_TO_OUT = 1;
    public static final byte MODE_CH_IN_UNLINKED = 0;
    //endregion /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104;
    /**
     * Each speech tag number pairs an ON and an OFF entry per channel;
     * getSpeechTagsForNewChannelsValues reads only the output pair (-101 and -102).
     */
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_IN_VOLTAGE_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_IN_VOLTAGE_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN_TOTAL_POWER_SPEECH_TAG_OFF = -110;
    public static final int PARAM_NUMB_IN_TOTAL_POWER_SPEECH_TAG_ON = -109;
    public static final int PARAM_NUMB_IN_AMPERAGE_SPEECH_TAG_OFF = -108;
    public static final int PARAM_NUMB_IN_AMPERAGE_SPEECH_TAG_ON = -107;
    private static final String TAG = "1m_cDE2HelperHelper";
    /**
     * Prefix for the exception lines the channel-map converters write to the log.
     */
    private static final String TAG_LOG = "cDE2HelperHelper ";
    /**
     * Created on first call of getInstance and kept for the life of the process.
     */
    private static DE2Helper instance;

    /**
     * Shared static map of sensor type names to codes; getSensorsTypes hands out a copy, so
     * callers cannot change this map through it.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    /**
     * Built from the port list of getPorts while the instance is being constructed, so it sees the
     * empty list that method returns.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE,
            Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0,
            0, 0);
    /**
     * Statistics are tied to parameter number 5, the private PARAM_NUMB_STATISTICS.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    /**
     * The electric-meter helper gets the five measurement channel numbers in this order: current
     * power, voltage, amperage, then the small and big total-energy words.
     */
    private ElectricMeterHelper mElectricMeterHelper = new ElectricMeterHelper(CH_NUMB_IN_CURRENT_POWER, CH_NUMB_IN_VOLTAGE, CH_NUMB_IN_AMPERAGE, CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, CH_NUMB_IN_TOTAL_POWER_BIG_WORD);

    /**
     * Private so that the only instance comes from getInstance.
     */
    private DE2Helper() {
    }

    //region Constructor and singleton implementation ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public synchronized static DE2Helper getInstance() {
        // The method is synchronized, so two threads calling at once still create a single
        // instance.
        if (instance == null) instance = new DE2Helper();
        return instance;
    }
    //endregion /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean canUseDecimalTimeout(int firmwareVersion) {
        // Turns the numeric firmware version into its string form and compares it with a fixed
        // threshold; the result is true only for firmware strictly newer than that threshold, as
        // judged by FirmwareHelper.
        return FirmwareHelper.isFirstVersionNewerThanSecond(FirmwareHelper.getFirmwareVersionAsString(firmwareVersion), "0.7.2.59");
    }

    //region Statistics ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public StatisticHelper getStatisticHelper() {
        // Returns the same helper on every call; it is created once per instance.
        return mStatisticHelper;
    }
    //endregion /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //region Electric meter ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public ElectricMeterHelper getElectricMeterHelper() {
        // Same object on every call, built with this device's measurement channel numbers.
        return mElectricMeterHelper;
    }
    //endregion /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //region Commands ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // Union of every command key any channel of this device can offer; the LinkedHashSet keeps
        // the order they are added, which is the order callers see.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.OutOff.toString());
        commandsKeys.add(ChannelCommandType.OutStop.toString());
        commandsKeys.add(ChannelCommandType.InActive.toString());
        commandsKeys.add(ChannelCommandType.InInactive.toString());
        commandsKeys.add(ChannelCommandType.InValue.toString());
        commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        return commandsKeys;
    }

    /**
     * The channel mode argument is not read: the result depends only on the channel number, and a
     * null channel gives an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {

        if (selectedChannel == null) return new LinkedHashSet<>();

        // The button only reports a value, so it is offered the single InValue command before the
        // number switch is reached.
        if (selectedChannel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singletonList(ChannelCommandType.InValue.toString()));
        }


        LinkedHashSet<String> channelCommandKeys = new LinkedHashSet<>();

        // Output gets on, off and inverse; measurement and sensor channels get InValue; any other
        // number, such as the big energy word or the virtual channel, falls through to an empty
        // set.
        switch (selectedChannel.getNumber()) {
            case CH_NUMB_OUT: {

                channelCommandKeys.add(ChannelCommandType.OutOn.toString());
                channelCommandKeys.add(ChannelCommandType.OutOff.toString());
                channelCommandKeys.add(ChannelCommandType.DiscreteInverse.toString());

            }

            break;


            // Only the small energy word is listed, because the joined energy value is carried
            // under that number.
            case CH_NUMB_IN_CURRENT_POWER:
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3: {

                channelCommandKeys.add(ChannelCommandType.InValue.toString());

            }

            break;
        }

        return channelCommandKeys;
    }

    /**
     * Unlike the mode-based variant, this one chooses by the channel's type rather than its
     * number, so input channels get active and inactive commands here instead of InValue.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {

        if (channel == null) return new LinkedHashSet<>();

        // The button is singled out first, so it gets InValue whatever type it carries.
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singletonList(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {

            commandsKeys.add(ChannelCommandType.InActive.toString());
            commandsKeys.add(ChannelCommandType.InInactive.toString());
        } else {

            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeys;
    }

    /**
     * Set value is the only parameter command key, and it is held in a HashSet, so its order is
     * not kept.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {

        Set<String> commandsKeys = new HashSet<>();
        commandsKeys.add(ChannelCommandType.OutSetValue.toString());

        return commandsKeys;
    }

    /**
     * Parameter mode is not read; the result is the same empty set the mode-free variant returns.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {

        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        // Empty on every call, so no parameter of this device is offered a command.
        LinkedHashSet<String> commandKeys = new LinkedHashSet<>();

        return commandKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    /**
     * The channel collection is not read; only the output channel is ever a control channel.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {

        Set<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);

        return channelsNumbers;
    }

    /**
     * No parameters are control parameters for any mode.
     */
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {

        // The channel is dereferenced at once, so callers must pass a non-null channel; every
        // channel other than the button gets the three output commands, whatever its kind.
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singletonList(ChannelCommandType.InValue.toString()));
        }


        LinkedHashSet<String> commandKeys = new LinkedHashSet<>();

        commandKeys.add(ChannelCommandType.OutOn.toString());
        commandKeys.add(ChannelCommandType.OutOff.toString());
        commandKeys.add(ChannelCommandType.DiscreteInverse.toString());

        return commandKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    /**
     * Reads the relay mode parameter from the device's parameters and returns 0 when the device
     * has no such parameter.
     */
    public byte getModeCode(NetworkDevice device) {
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, device.getParameters());

        if (paramMode == null) return 0;

        return getModeCode(paramMode.getValue());
    }

    @Override
    public byte getModeCode(int controllerMode) {
        // Keeps only the low four bits of the mode byte; for example, a mode byte of 0x23 gives
        // code 3.
        return (byte) (ControllersParametersHelper.getModeByte(controllerMode) & 0xF);
    }
    //endregion ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //region Channels ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        // Nothing changes when the output-type parameter is missing.
        ControllersParameter paramOutType = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_TYPE, controller.getParameters());

        if (paramOutType == null) return;

        // The parameter value is tested with the same type rule used for channel types.
        boolean isImpulse = ChannelsHelper.isImpulseByType(paramOutType.getValue());

        Channel channelOut = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);

        // The impulse flag is written to channel 0 only, and only if the controller has that
        // channel.
        if (channelOut != null) ChannelsHelper.setChannelImpulse(channelOut, isImpulse);
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {

        // Scenario clauses can use the output, the button and the three instantaneous
        // measurements; total energy and the sensors are left out.
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();

        channelNumbers.add(CH_NUMB_OUT);
        channelNumbers.add(CH_NUMB_IN_BUTTON);
        channelNumbers.add(CH_NUMB_IN_CURRENT_POWER);
        channelNumbers.add(CH_NUMB_IN_VOLTAGE);
        channelNumbers.add(CH_NUMB_IN_AMPERAGE);

        return channelNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Only channel 0 is an output, whatever mode, channels or parameters are passed.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT);

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        // No parameter controls an output in any mode.
        return new LinkedHashSet<>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // Only InValue lets the user type a value for a channel; the command key must be non-null
        // because equals is called on it.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        // Only the set-value command lets the user type a parameter value.
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        // No controller command maps to channel values, so callers always get an empty map.
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        // Returns the undefined marker from ControllersParametersHelper for every input.
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {

        // The device has no controller-level states.
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {

        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {

        // The channel mode is dropped and the lookup is done by controller mode alone.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {

        // Channels not named in the switch, such as the button, the big energy word and the
        // virtual channel, get no states.
        LinkedHashSet<String> channelStates = new LinkedHashSet<>();

        switch (channelNumber) {
            case CH_NUMB_OUT: {

                channelStates.add(ChannelState.OutOn.getKey());
                channelStates.add(ChannelState.OutOff.getKey());
            }
            break;

            case CH_NUMB_IN_CURRENT_POWER:
            case CH_NUMB_IN_AMPERAGE:
            case CH_NUMB_IN_VOLTAGE:
            // The small energy word stands for the joined total energy, so it offers the same
            // InValue state as the instant measurements.
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD: {
                channelStates.add(ChannelState.InValue.getKey());
            }
            break;

            // The sensor channels depend on the mode value: the first needs a sensor present, and
            // the second and third also need a sensor type that uses that extra channel.
            case CH_NUMB_SENSOR1: {
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode))
                channelStates.add(ChannelState.InValue.getKey());
            }
            break;

            case CH_NUMB_SENSOR2: {
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                        && ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode))
                    channelStates.add(ChannelState.InValue.getKey());
            }
            break;

            case CH_NUMB_SENSOR3: {
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                        && ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode))
                    channelStates.add(ChannelState.InValue.getKey());
            }
            break;
        }

        return channelStates;
    }

    @Override
    public Set<Byte> getModes() {
        // No controller modes are listed for this device.
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        // Output channel 0 offers static and impulse; the channels listed in isInChannel offer
        // value and linked-to-out; the button, the big energy word and the virtual channel get an
        // empty set.
        if (isOutChannel(channelNumber)) {

            return getOutChannelsModes();

        } else if (isInChannel(channelNumber)) {

            return getInChannelsModes();
        }

        return new LinkedHashSet<>();
    }

    /**
     * Built fresh on each call so callers may change the returned set without touching later
     * results.
     */
    private static LinkedHashSet<Byte> getOutChannelsModes() {

        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(DE2Helper.MODE_CH_OUT_STATIC);
        modes.add(DE2Helper.MODE_CH_OUT_IMPULSE);

        return modes;
    }

    /**
     * Holds byte values 0 and 1, the same two byte values as the output modes, so the channel kind
     * must be known to read them.
     */
    private static LinkedHashSet<Byte> getInChannelsModes() {

        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(DE2Helper.MODE_CH_IN_VALUE);
        modes.add(DE2Helper.MODE_CH_IN_LINKED_TO_OUT);

        return modes;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {

        // Input channels always report the value mode; the linked mode is offered but never
        // reported here.
        if (isInChannel(channel.getNumber())) {

            return getModeOfInChannel();
        }

        // Any channel that is not an input, the button included, is judged by its impulse flag.
        return getModeOfOutChannel(channel);
    }

    private static byte getModeOfOutChannel(Channel channel) {

        // The channel's impulse flag, set for example by updateChannelsTypeByParameters, decides
        // between the two output modes.
        if (channel.getIsImpulse()) return MODE_CH_OUT_IMPULSE;

        return MODE_CH_OUT_STATIC;
    }

    private static byte getModeOfInChannel() {
        return MODE_CH_IN_VALUE;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        // No parameter modes exist for this device.
        return new LinkedHashSet<>();
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {

        // The button maps to InValue before the output and input checks run.
        if (channelNumber == CH_NUMB_IN_BUTTON) {

            return ChannelCommandType.InValue.toString();
        }

        // Channel numbers that are neither output, input nor button keep this empty key.
        String commandKey = "";

        if (isOutChannel(channelNumber)) {

            // The channel object is looked up only to see that it exists; its own value is not
            // read.
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

            // A missing output channel is reported as off, whatever value was passed.
            if (channel == null) {
                commandKey = ChannelCommandType.OutOff.toString();

            } else if (channelValue == 0)
                commandKey = ChannelCommandType.OutOff.toString();
            else
                commandKey = ChannelCommandType.OutOn.toString();

        } else if (isInChannel(channelNumber)) {

            // Input channels report whatever value they hold, so their key is always InValue.
            commandKey = ChannelCommandType.InValue.toString();
        }

        return commandKey;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {

        // Set value passes the given value through, on becomes 1, off and stop both become 0, and
        // any other key gives Integer.MIN_VALUE as the no-value marker; mode and channel number
        // are not read.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString()) ||
                commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {

        // Same mapping as getChannelValueByCommandKeyAndControllerValue, so the two must be
        // changed together.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString()) ||
                commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }

        return Integer.MIN_VALUE;
    }
    //endregion ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //region Params masks ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }
    //endregion ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {

        // Accepted button values run from 0 to 9 inclusive, so 10 or -1 are rejected.
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return (channelValue >= 0) && (channelValue <= 9);

        } else if (channelNumber == CH_NUMB_IN_VOLTAGE ||
                channelNumber == CH_NUMB_IN_AMPERAGE ||
                channelNumber == CH_NUMB_IN_CURRENT_POWER) {
            // Voltage, current and power must not be negative; zero passes.
            return channelValue >= 0;
        }

        // All other channels, including the energy words and sensors, accept any value.
        return true;
    }

    //region Help info //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // No help text is provided for any channel.
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }
    //endregion /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //region Ports ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public ArrayList<ControllerPort> getPorts() {
        // This device has no ports, and the port helper field is built from this same empty list.
        ArrayList<ControllerPort> ports = new ArrayList<>();

        return ports;
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {

        // Asking for either energy word returns the joined total, so both numbers give the same
        // result.
        if ((channelNumber == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) ||
                (channelNumber == CH_NUMB_IN_TOTAL_POWER_BIG_WORD)) {

            // A missing word defaults to 0, so a response carrying only the small word still
            // yields a total.
            int smallWordOfTotalPower = responseChannelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, 0);
            int bigWordOfTotalPower = responseChannelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, 0);

            return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWordOfTotalPower, bigWordOfTotalPower, false);
        }

        // Any other channel missing from the response gives the undefined channel value from
        // ChannelsHelper rather than 0.
        return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        // Sensor channels 7, 8 and 9 map to indexes 1, 2 and 3, the same mapping
        // getChannelIndexOfSensorByChannelNumber uses; the linked map keeps that order.
        LinkedHashMap<Integer, Integer> channelsNumbersIndexes = new LinkedHashMap<>();
        channelsNumbersIndexes.put(CH_NUMB_SENSOR1, 1);
        channelsNumbersIndexes.put(CH_NUMB_SENSOR2, 2);
        channelsNumbersIndexes.put(CH_NUMB_SENSOR3, 3);

        return channelsNumbersIndexes;
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        // A new map is returned each time, so callers cannot change SENSOR_TYPES through it.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    private static boolean isOutChannel(int channelNumber) {
        // Only channel 0 counts as an output.
        return channelNumber == CH_NUMB_OUT;
    }

    private static boolean isInChannel(int channelNumber) {
        // The button and the big energy word are not inputs here; the button is handled separately
        // wherever it matters, and the big word is only ever read together with the small one.
        return (channelNumber == CH_NUMB_IN_AMPERAGE) ||
                (channelNumber == CH_NUMB_IN_VOLTAGE) ||
                (channelNumber == CH_NUMB_IN_CURRENT_POWER) ||
                (channelNumber == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) ||
                (channelNumber == CH_NUMB_SENSOR1) ||
                (channelNumber == CH_NUMB_SENSOR2) ||
                (channelNumber == CH_NUMB_SENSOR3);
    }
    //endregion ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public Map<String, String> getCommandTitles(String controllerType, String controllerMode, ArrayList<String> titles, int modeNumber) {

        // Builds titles keyed by command key for every command the commands manager holds for this
        // controller type and mode.
        Map<String, String> commands = new HashMap<>();
        Set<ChannelCommand_v2> channelCommandsOld = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerType, controllerMode);

        for (ChannelCommand_v2 command : channelCommandsOld) {

            // Stop and inverse always use their own names, whatever titles are passed.
            if (command.getType() == ChannelCommandType.OutStop) {

                commands.put(command.getKey(), ChannelCommandType.OutStop.getName());

            } else if (command.getType() == ChannelCommandType.DiscreteInverse) {

                commands.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());

            } else if (titles.size() >= 2 ||
                    command.getType() != ChannelCommandType.OutOff &&
                            command.getType() != ChannelCommandType.InInactive) {

                // The index is 1 only for off or inactive commands when two or more titles exist;
                // for example, titles ["On", "Off"] give OutOn "On" and OutOff "Off".
                commands.put(command.getKey(), titles.get(titles.size() > 1 &&
                        (command.getType() == ChannelCommandType.OutOff ||
                                command.getType() == ChannelCommandType.InInactive) ? 1 : 0));
            }
        }

        return commands;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        // No mode of this device has several states.
        return false;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {

        // The literals 0 and 1 are the output and button channel numbers, so only those two are
        // treated as two-valued.
        return channelNumber == 0 || channelNumber == 1;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte modeCode) {
        // Controller values are always entered as text for this device.
        return true;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // Equal to CH_NUMB_VIRTUAL, written as a literal.
        return 10;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber) {

        // Exact complement of isDiscreteChannelWithTwoValuesOnly: every channel except 0 and 1
        // changes smoothly.
        return channelNumber != 0 && channelNumber != 1;
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        // No mapping exists between controller states and commands, in either direction.
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        // There is no display-mode parameter, so callers receive null and must check for it.
        return null;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumberOfComplex) {
        // Complex channel values are never summed, and getSumChannelValue returns the no-value
        // marker.
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // Channels outside the listed ones, such as the big energy word and the virtual channel,
        // return an empty string.
        String channelValueStr = "";

        if (channelNumber == CH_NUMB_OUT) {

            // The output is shown as a discrete on/off value.
            channelValueStr = ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);

        } else if (channelNumber == CH_NUMB_IN_BUTTON) {

            // Each analog channel passes a factor and a digit count; the button uses factor 1 with
            // no decimals, and the reverse method uses the same factors, so each pair must stay in
            // step.
            channelValueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1F, 0);

        } else if (channelNumber == CH_NUMB_IN_CURRENT_POWER) {

            // Current power uses factor 10 with one decimal.
            channelValueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 10F, 1);

        } else if (channelNumber == CH_NUMB_IN_AMPERAGE) {

            // Current and voltage both use factor 100 with two decimals.
            channelValueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 100F, 2);

        } else if (channelNumber == CH_NUMB_IN_VOLTAGE) {

            channelValueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 100F, 2);

        } else if (channelNumber == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) {

            // The small-word channel holds the joined total here, and it is shown with factor 1000
            // and three decimals.
            channelValueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1000F, 3);

        } else if (channelNumber == CH_NUMB_SENSOR1 || channelNumber == CH_NUMB_SENSOR2 || channelNumber == CH_NUMB_SENSOR3) {

            // The sensor index (1 to 3) tells ModeSensorHelper which of the mode's readings this
            // channel holds.
            byte channelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);

            // -10000 marks an absent sensor
            if (channelValue == -10000) {
                channelValueStr = RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR;
            } else {
                // Formatting of present readings depends on the controller mode, because the mode
                // decides the sensor type.
                channelValueStr = ModeSensorHelper.convertValueForUi(controllerMode, channelIndex, channelValue);
            }
        }

        return channelValueStr;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {

        // -1 is returned for channel numbers this method does not handle.
        int channelValueModel = -1;

        if (channelNumber == CH_NUMB_OUT) {

            channelValueModel = ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);

        } else if (channelNumber == CH_NUMB_IN_BUTTON) {

            // The factors match those used by convertChannelValueFromModelToUi for the same
            // channel.
            channelValueModel = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1F);

        } else if (channelNumber == CH_NUMB_IN_CURRENT_POWER) {

            channelValueModel = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 10F);

        } else if (channelNumber == CH_NUMB_IN_VOLTAGE || channelNumber == CH_NUMB_IN_AMPERAGE) {

            channelValueModel = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 100F);

        } else if (channelNumber == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) {

            // Text entered for total energy becomes the joined value under the small-word channel;
            // it is split into two words later by the map converters.
            channelValueModel = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1000F);

        } else if (channelNumber == CH_NUMB_SENSOR1 ||
                channelNumber == CH_NUMB_SENSOR2 ||
                channelNumber == CH_NUMB_SENSOR3) {

            byte channelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
            // Sensor text is converted according to the sensor type that the controller mode
            // selects.
            channelValueModel = ModeSensorHelper.convertValueForModel(controllerMode, channelIndex, channelValue);
        }

        return channelValueModel;
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Parameters are converted with factor 1, the same factor used for display in
        // convertParamValueFromModelToUi.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        // No parameter masks exist, so mask titles, commands and values below are empty strings,
        // false or Integer.MIN_VALUE.
        return "";
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param, String title) {
        return "";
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
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        // Every channel is treated as independent of the others.
        return true;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> tempChannels, int controllerType, boolean isImpulseForUi) {

    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        // -1 is returned as the parameter mode for every parameter.
        return -1;
    }

    @Override
    public String getParamMea(byte modeOfParam, int paramNumber) {
        return "";
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Only the output channel has values with a daily average.
        return isOutChannel(channelNumber);
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {

        return new ArrayList<>();
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        // Command titles are always set for this device.
        return true;
    }

    @Override
    public String getModeKey(int controllerMode) {
        // Modes have no keys or titles here, so mode-related lookups return empty strings.
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public boolean isChannelsGroupsData() {
        // The device keeps no channel group data, so group checks never report a change.
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        // Channel names are never updated from parameter values.
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        // No controller command value exists, so the no-value marker is returned.
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelNumberForDefaultChart() {
        // Charts open on current power by default.
        return CH_NUMB_IN_CURRENT_POWER;
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // The firmware version is not read; all ten physical channels from 0 to 9 are listed, the
        // three sensors included.
        ArrayList<Integer> channelsNumbers = new ArrayList<>();

        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        channelsNumbers.add(CH_NUMB_IN_CURRENT_POWER);
        channelsNumbers.add(CH_NUMB_IN_VOLTAGE);
        channelsNumbers.add(CH_NUMB_IN_AMPERAGE);
        channelsNumbers.add(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
        channelsNumbers.add(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
        channelsNumbers.add(CH_NUMB_SENSOR1);
        channelsNumbers.add(CH_NUMB_SENSOR2);
        channelsNumbers.add(CH_NUMB_SENSOR3);

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {

        // Unlike the firmware-based list, this one stops at the energy words and leaves the three
        // sensors out.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        channelsNumbers.add(CH_NUMB_IN_CURRENT_POWER);
        channelsNumbers.add(CH_NUMB_IN_VOLTAGE);
        channelsNumbers.add(CH_NUMB_IN_AMPERAGE);
        channelsNumbers.add(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
        channelsNumbers.add(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);

        return channelsNumbers;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> paramsNumbers = new ArrayList<>();

        // The relay mode parameter is the only one kept in statistics, so a statistics row can be
        // tied to the mode that was active.
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return paramsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {

        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();

        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return paramsNumbers;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Statistics values need no conversion and come back as the same object.
        return data;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {

        // Builds one row per output channel found in the values map; the output rows show the
        // command alias instead of a number.
        ArrayList<StatisticsEntityDataUi> statisticsOfChannelsAndState = new ArrayList<>();

        for (Integer channelNumber : channelsValues.keySet()) {

            // Null keys and non-output channels are skipped.
            if (channelNumber != null && isOutChannel(channelNumber)) {

                Integer channelValue = channelsValues.get(channelNumber);
                // Entries with no value or with no matching channel are skipped rather than
                // producing empty rows.
                if (channelValue == null) continue;

                Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
                if (channel == null) continue;

                // The key includes the mode, so it matches the keys of the commands map built for
                // that mode.
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

                String suffixOfValue = "";

                // A countdown-timer value adds its remaining time in brackets after the state
                // text.
                if (ChannelsHelper.isChannelValueCountdownTimer(channelValue))
                    suffixOfValue = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")";

                // The command key is chosen from the value (0 is off, anything else on), and then
                // its command object is looked up among the commands stored for this channel key.
                ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(channelKey), getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels));

                // A missing command leaves only the timer suffix, or an empty string.
                String channelOrControllerState = ((command == null) ? "" : command.getAlias()) + suffixOfValue;

                // Output rows carry no unit, hence the empty unit argument.
                StatisticsEntityDataUi statisticOfChannelOrState = new StatisticsEntityDataUi(channel.getName(),
                        channelOrControllerState,
                        "",
                        channelNumber);

                statisticsOfChannelsAndState.add(statisticOfChannelOrState);
            }
        }

        return statisticsOfChannelsAndState;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {

        // Builds one row per input or button value in the response, in the order of the sparse
        // array keys.
        ArrayList<StatisticsEntityDataUi> statisticsOfChannelsAndState = new ArrayList<>();

        for (int index = 0; index < channelsValues.size(); index++) {

            int channelNumber = channelsValues.keyAt(index);

            // The big energy word is skipped here because it is not an input; its value is used
            // only inside the small-word row.
            if (!isInChannel(channelNumber) && channelNumber != CH_NUMB_IN_BUTTON) continue;

            int channelValue;

            // The small-word row reads both words; a missing big word is read as 0 by
            // SparseIntArray.get.
            if (channelNumber == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) {

                Integer smallWordOfTotalPower = channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
                Integer bigWordOfTotalPower = channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);

                channelValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWordOfTotalPower, bigWordOfTotalPower, false);

            } else channelValue = channelsValues.get(channelNumber);

            // The button is formatted directly with factor 1 and no decimals; other channels go
            // through the model-to-UI conversion for the row's mode.
            String channelOrControllerState = (channelNumber == CH_NUMB_IN_BUTTON) ? ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1F, 0) : convertChannelValueFromModelToUi(mode, channelNumber, channelValue);

            String channelName;

            // The energy row uses a fixed resource label instead of a channel name, and the button
            // uses the button label.
            if (channelNumber == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) {

                channelName = AppCore.getContext().getString(R.string.controllers_channel_consumption);

            } else {

                Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

                // Channels without a matching channel object get an empty name.
                channelName = (channelNumber == CH_NUMB_IN_BUTTON) ? AppCore.getContext().getString(R.string.unit_button) :
                        (channel == null) ? "" : channel.getName();
            }

            // The unit is chosen by channel number and, for sensors, by mode.
            String meaOfChannel = getMeaByChannelNumber(channelNumber, mode);

            StatisticsEntityDataUi statisticOfChannelOrState = new StatisticsEntityDataUi(channelName,
                    channelOrControllerState,
                    meaOfChannel,
                    channelNumber);

            statisticsOfChannelsAndState.add(statisticOfChannelOrState);
        }

        return statisticsOfChannelsAndState;
    }

    private String getMeaByChannelNumber(int channelNumber, byte controllerMode) {
        // Channels without a unit, the output and button among them, get an empty string.
        String mea = "";

        switch (channelNumber) {
            case CH_NUMB_IN_CURRENT_POWER:
                mea = AppCore.getContext().getString(R.string.unit_label_w);
                break;

            case CH_NUMB_IN_AMPERAGE:
                mea = AppCore.getContext().getString(R.string.unit_label_amper);
                break;

            case CH_NUMB_IN_VOLTAGE:
                mea = AppCore.getContext().getString(R.string.unit_label_volt);
                break;

            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                mea = AppCore.getContext().getString(R.string.unit_label_kw_h);
                break;

            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
                // Sensor units come from the mode, because the mode selects which sensor type is
                // fitted.
                mea = getMeaByChannelNumber_Sensor(channelNumber, controllerMode);
                break;
        }

        return mea;
    }

    private String getMeaByChannelNumber_Sensor(int channelNumber, byte modeCode) {
        // Translates the channel number into the 1 to 3 sensor index before asking
        // ModeSensorHelper.
        byte channelNumberType = getChannelIndexOfSensorByChannelNumber(channelNumber);

        return ModeSensorHelper.getMeaByChannelIndex(channelNumberType, modeCode);
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        // No channel carries a significant value, so -1 and the no-value marker are returned.
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {

        // Only the button is checked; text for every other channel is accepted as is.
        boolean isValueCorrect = true;

        if (channelNumber == CH_NUMB_IN_BUTTON) {
            // The text is converted with factor 1 first, then held to the same 0 to 9 range as the
            // integer overload.
            int channelValueModel = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
            isValueCorrect = (channelValueModel >= 0) && (channelValueModel <= 9);
        }

        return isValueCorrect;
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        // The public overloads ignore the mode and channel collection and reduce to the fixed
        // number checks below.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> keysOfChannels = new LinkedHashSet<>();

        // Collects keys of output channels whose type is impulse; the trigger variant below
        // collects the rest, so the two sets split the outputs between them.
        for (Channel channel : channels) {

            if (isOutChannel(channel.getNumber()) &&
                    ChannelsHelper.isImpulseByType(channel.getChannelType()))
                keysOfChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }

        return keysOfChannels;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keysOfChannels = new LinkedHashSet<>();

        for (Channel channel : channels) {

            // Non-impulse outputs are the trigger channels.
            if (isOutChannel(channel.getNumber()) &&
                    !ChannelsHelper.isImpulseByType(channel.getChannelType()))
                keysOfChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }

        return keysOfChannels;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // -128 is the byte minimum and marks a channel that is not a sensor.
        byte channelIndex = -128;

        switch (channelNumber) {

            case CH_NUMB_SENSOR1:
                channelIndex = 1;
                break;

            case CH_NUMB_SENSOR2:
                channelIndex = 2;
                break;

            case CH_NUMB_SENSOR3:
                channelIndex = 3;
                break;
        }

        return channelIndex;
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        // No parameter masks exist, so mask conversion gives the no-value marker or an empty
        // string.
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // Only the three sensors are signed, so only they may read negative; the button and
        // virtual channel are absent, so callers must handle a missing key.
        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<>();

        signedByChannelsNumbers.put(CH_NUMB_OUT, false);
        signedByChannelsNumbers.put(CH_NUMB_IN_CURRENT_POWER, false);
        signedByChannelsNumbers.put(CH_NUMB_IN_VOLTAGE, false);
        signedByChannelsNumbers.put(CH_NUMB_IN_AMPERAGE, false);
        signedByChannelsNumbers.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, false);
        signedByChannelsNumbers.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, false);
        signedByChannelsNumbers.put(CH_NUMB_SENSOR1, true);
        signedByChannelsNumbers.put(CH_NUMB_SENSOR2, true);
        signedByChannelsNumbers.put(CH_NUMB_SENSOR3, true);

        return signedByChannelsNumbers;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Copies known channel values into a new ordered map; channels not named below, including
        // the button, are not carried over.
        LinkedHashMap<Integer, Integer> newChannelsNumbersValues = new LinkedHashMap<>();

        try {
            // Each entry is copied only when present, so a partial response gives a partial map.
            if (channelsValues.get(CH_NUMB_OUT) != null) {
                newChannelsNumbersValues.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            }

            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null) {
                newChannelsNumbersValues.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }

            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null) {
                newChannelsNumbersValues.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }

            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null) {
                newChannelsNumbersValues.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }

            // Energy is joined only when both words are present; the joined value is stored under
            // the small word, and the big word keeps its raw value.
            if ((channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null) && (channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD) != null)) {
                long totalPower = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD), channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD), false);

                // The joined value is cast to int before storing, which matches the int type of
                // the map.
                newChannelsNumbersValues.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, (int) totalPower);
                newChannelsNumbersValues.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD));
            }

            if (channelsValues.get(CH_NUMB_SENSOR1) != null) {
                newChannelsNumbersValues.put(CH_NUMB_SENSOR1, channelsValues.get(CH_NUMB_SENSOR1));
            }

            if (channelsValues.get(CH_NUMB_SENSOR2) != null) {
                newChannelsNumbersValues.put(CH_NUMB_SENSOR2, channelsValues.get(CH_NUMB_SENSOR2));
            }

            if (channelsValues.get(CH_NUMB_SENSOR3) != null) {
                newChannelsNumbersValues.put(CH_NUMB_SENSOR3, channelsValues.get(CH_NUMB_SENSOR3));
            }
        } catch (Exception e) {
            // Any exception is logged and the entries built so far are still returned.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromModelForUi() Exception = " + e);
        }

        return newChannelsNumbersValues;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        // Parameters need no conversion; a new map holding the same entries is returned.
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Same copying and energy joining as convertChannelsValuesFromModelForUi, applied to
        // values just received from the device.
        LinkedHashMap<Integer, Integer> newChannelsValues = new LinkedHashMap<>();

        try {
            if (channelsValues.get(CH_NUMB_OUT) != null) {
                newChannelsValues.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            }

            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null) {
                newChannelsValues.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }

            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null) {
                newChannelsValues.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }

            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null) {
                newChannelsValues.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }

            // With only one word present, neither energy entry is copied.
            if ((channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null) && (channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD) != null)) {
                long totalPower = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD), channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD), false);

                newChannelsValues.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, (int) totalPower);
                newChannelsValues.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD));
            }

            if (channelsValues.get(CH_NUMB_SENSOR1) != null) {
                newChannelsValues.put(CH_NUMB_SENSOR1, channelsValues.get(CH_NUMB_SENSOR1));
            }

            if (channelsValues.get(CH_NUMB_SENSOR2) != null) {
                newChannelsValues.put(CH_NUMB_SENSOR2, channelsValues.get(CH_NUMB_SENSOR2));
            }

            if (channelsValues.get(CH_NUMB_SENSOR3) != null) {
                newChannelsValues.put(CH_NUMB_SENSOR3, channelsValues.get(CH_NUMB_SENSOR3));
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertReceivedChannelsValues() Exception = " + e);
        }

        return newChannelsValues;
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Reverse of the model-to-UI direction: the small-word entry holds the joined total and is
        // split into two words here.
        Map<Integer, Integer> newChannelsNumbersValues = new HashMap<>();

        try {
            if (channelsValues.get(CH_NUMB_OUT) != null) {
                newChannelsNumbersValues.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            }

            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null) {
                newChannelsNumbersValues.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }

            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null) {
                newChannelsNumbersValues.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }

            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null) {
                newChannelsNumbersValues.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }

            // The big-word entry in the input is not read; both words are rebuilt from the joined
            // value, so an incoming big word is replaced.
            if (channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null) {
                newChannelsNumbersValues.putAll(convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD)));
            }

            if (channelsValues.get(CH_NUMB_SENSOR1) != null) {
                newChannelsNumbersValues.put(CH_NUMB_SENSOR1, channelsValues.get(CH_NUMB_SENSOR1));
            }

            if (channelsValues.get(CH_NUMB_SENSOR2) != null) {
                newChannelsNumbersValues.put(CH_NUMB_SENSOR2, channelsValues.get(CH_NUMB_SENSOR2));
            }

            if (channelsValues.get(CH_NUMB_SENSOR3) != null) {
                newChannelsNumbersValues.put(CH_NUMB_SENSOR3, channelsValues.get(CH_NUMB_SENSOR3));
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromUiForModel() Exception = " + e);
        }

        return newChannelsNumbersValues;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        // Parameters are copied unchanged into a new map.
        return new HashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Prepares values for sending with the same rules as the UI-to-model conversion, so the
        // joined total is split into two words here too.
        Map<Integer, Integer> newChannelsNumbersValues = new HashMap<>();

        try {
            if (channelsValues.get(CH_NUMB_OUT) != null) {
                newChannelsNumbersValues.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            }

            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null) {
                newChannelsNumbersValues.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }

            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null) {
                newChannelsNumbersValues.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }

            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null) {
                newChannelsNumbersValues.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }

            if (channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null) {
                newChannelsNumbersValues.putAll(convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD)));
            }

            if (channelsValues.get(CH_NUMB_SENSOR1) != null) {
                newChannelsNumbersValues.put(CH_NUMB_SENSOR1, channelsValues.get(CH_NUMB_SENSOR1));
            }

            if (channelsValues.get(CH_NUMB_SENSOR2) != null) {
                newChannelsNumbersValues.put(CH_NUMB_SENSOR2, channelsValues.get(CH_NUMB_SENSOR2));
            }

            if (channelsValues.get(CH_NUMB_SENSOR3) != null) {
                newChannelsNumbersValues.put(CH_NUMB_SENSOR3, channelsValues.get(CH_NUMB_SENSOR3));
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromUiForModel() Exception = " + e);
        }

        return newChannelsNumbersValues;
    }

    private static Map<Integer, Integer> convertTotalPowerValueAsValuesOfTwoChannels(int power) {
        // Widening to long before splitting lets ChannelsHelper work on the full value.
        long valueTotalPowerModel = power;

        // The two word helpers of ChannelsHelper produce the lower and upper parts;
        // convertValuesOfTwoChannelsToOneValue joins them back, so these calls must stay matched.
        int valueLowerTotalPowerModel = ChannelsHelper.getSmallWordOfValue(valueTotalPowerModel);
        int valueUpperTotalPowerModel = ChannelsHelper.getBigWordOfValue(valueTotalPowerModel);

        Map<Integer, Integer> channelsNumbersValues = new HashMap<>();
        channelsNumbersValues.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, valueLowerTotalPowerModel);
        channelsNumbersValues.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, valueUpperTotalPowerModel);

        return channelsNumbersValues;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {

        // Inputs have no single command.
        if (isInChannel(channel.getNumber())) return "";

        // A static output that is currently on gets off as its single command; an off static
        // output and any impulse output get on.
        if (!ChannelsHelper.isImpulseByType(channel.getChannelType()) &&
                ChannelsHelper.getChannelValueAsInteger(channel) != 0) {

            return ChannelCommandType.OutOff.toString();
        }

        return ChannelCommandType.OutOn.toString();
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> params) {
        // Collects the titles of speech-tag parameters that match the new channel values, in the
        // order of the values map.
        ArrayList<String> speechTags = new ArrayList<>();

        for (int channelNumber : channelsValues.keySet()) {

            // Integer.MIN_VALUE stays as the parameter number for channels without speech tags;
            // none of the parameter numbers defined here use it.
            int paramNumber = Integer.MIN_VALUE;

            switch (channelNumber) {
                case CH_NUMB_OUT:
                    // The value is unboxed, so the output's entry must be non-null; 0 selects the
                    // OFF tag and any other value the ON tag.
                    paramNumber = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON;
                    break;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, params);

            // A parameter that is not present adds nothing, so the list may be shorter than the
            // number of channels.
            if (param != null) speechTags.add(param.getTitle());
        }

        return speechTags;
    }
}
