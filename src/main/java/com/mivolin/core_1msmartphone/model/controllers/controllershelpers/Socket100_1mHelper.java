/*
 * Describes to the shared controller framework a device with one output on channel 0, a button
 * input on channel 1, power, voltage and amperage inputs on channels 2–4, an energy total split
 * across channels 5 and 6, and up to three sensor channels 7–9. One lazily created instance
 * answers, by channel number, which commands, states and modes each channel offers, and converts
 * values between raw model integers and UI text with fixed scale factors. Received values go
 * through convertReceivedChannelsValues, which folds channels 5 and 6 into one total on channel 5.
 * convertChannelsValuesForSending splits that total back into the two channels. Controller-level
 * and most parameter-level queries return empty collections, empty strings or Integer.MIN_VALUE.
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
 * Holds no per-controller state: apart from the three helper fields below, every override works
 * from its arguments and the fixed channel and parameter numbers declared at the end of the class,
 * so one instance can serve every controller of this kind.
 */
public class Socket100_1mHelper extends ControllerHelperBase {
    private static final String TAG = "1m_cSocket100_1mHelper";
    private static final String TAG_LOG = "cSocket100_1mHelper ";

    /**
     * The single instance, created on the first getInstance call; the constructor is private, so
     * no other path can build a second one.
     */
    private static Socket100_1mHelper instance;

    /**
     * Built while the singleton is constructed, when getPorts() hands back a fresh empty list, so
     * this port helper starts with no ports; getPortHelper returns this same object on each call.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
            Integer.MIN_VALUE, 0, 0, 0, 0);
    /**
     * Created once with PARAM_NUMB_STATISTICS (5) and handed out unchanged by getStatisticHelper,
     * so every caller shares its state.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(Socket100_1mHelper.PARAM_NUMB_STATISTICS);
    /**
     * One meter helper shared by every caller of getElectricMeterHelper; it is never replaced
     * after construction.
     */
    private ElectricMeterHelper mElectricMeterHelper = new ElectricMeterHelper(2, 3, 4, 5, 6);

    /**
     * Synchronized so that two threads making the first call cannot both see null and each build
     * an instance.
     */
    public static synchronized Socket100_1mHelper getInstance() {
        if (instance == null) {
            instance = new Socket100_1mHelper();
        }

        return instance;
    }

    private Socket100_1mHelper() {

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Firmware version support

    public static boolean canUseDecimalTimeout(int controllerType) {
        // Reads the firmware version recorded for this controller type as text and passes it, with
        // the fixed threshold below, to FirmwareHelper's comparison; the method returns true only
        // when that helper reports the controller's version as the newer one.
        String controllerFirmwareVer = FirmwareHelper.getFirmwareVersionAsString(controllerType);

        final String FEATURE_FIRMWARE_VERSION = "0.7.2.59";
        return FirmwareHelper.isFirstVersionNewerThanSecond(controllerFirmwareVer, FEATURE_FIRMWARE_VERSION);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Electric meter functionality support

    @Override
    public ElectricMeterHelper getElectricMeterHelper() {
        return mElectricMeterHelper;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        // Parameter 1 (PARAM_NUMB_OUT_TYPE) carries the output type; when the controller has no
        // such parameter the method returns early and the output channel keeps its current impulse
        // flag.
        ControllersParameter param_output_type = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_TYPE, controller.getParameters());
        if (param_output_type == null) {
            return;
        }

        // The parameter value is turned into an impulse flag by ChannelsHelper and applied only to
        // output channel 0; if the controller has no channel 0 nothing is changed.
        boolean isImpulse = ChannelsHelper.isImpulseByType(param_output_type.getValue());
        Channel channel_out = ControllersHelper.getChannelByNumb(controller, Socket100_1mHelper.CH_NUMB_OUT);
        if (channel_out != null) {
            ChannelsHelper.setChannelImpulse(channel_out, isImpulse);
        }
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int valueAsInt, boolean isImpulse) {
        // nothing to do
    }

    @Override
    public boolean isChannelsGroupsData() {
        // Channel groups are not used by this helper: this reports no group data, and the verify
        // method below reports that nothing was changed.
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public Map<String, String> getCommandTitles(String controllerType, String controllerWithModeOrChannelOrParamKey, final ArrayList<String> textsFromFirmware, int controllerMode) {
        // Builds a map from command key to title for the commands ChannelCommandsManager holds
        // under the given key. OutStop and DiscreteInverse always get their command type's own
        // name; every other command takes its title from the firmware texts, so the resulting map
        // depends on how many texts the firmware supplied.
        Map<String, String> result = new HashMap<>();

        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerType, controllerWithModeOrChannelOrParamKey);

        for (ChannelCommand_v2 command : commands) {
            if (command.getType() == ChannelCommandType.OutStop) {
                result.put(command.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }

            if (command.getType() == ChannelCommandType.DiscreteInverse) {
                result.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
                continue;
            }

            // With fewer than two firmware texts, OutOff and InInactive get no entry at all, so
            // callers may find those keys missing from the returned map.
            if ((textsFromFirmware.size() < 2) &&
                    ((command.getType() == ChannelCommandType.OutOff) ||
                            (command.getType() == ChannelCommandType.InInactive))) {
                continue;
            }

            // Index 1 is used only for OutOff or InInactive when a second text exists; all other
            // commands read index 0. Trace: texts ["On", "Off"] give OutOn "On" and OutOff "Off";
            // texts ["Value"] give InValue "Value" and skip OutOff. Any command reaching this line
            // needs at least one text.
            final int index = ((textsFromFirmware.size() > 1) &&
                    ((command.getType() == ChannelCommandType.OutOff) ||
                            (command.getType() == ChannelCommandType.InInactive))) ? 1 : 0;
            result.put(command.getKey(), textsFromFirmware.get(index));
        }
        return result;
    }

    public byte getModeCode(NetworkDevice device) {
        // Reads mode parameter 0 from the device; when it is absent the result is 0 without any
        // masking.
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE,
                device.getParameters());
        if (paramMode == null) {
            return 0;
        }

        // Delegates to the int overload, so both paths keep only the low four bits of the mode
        // byte.
        return getModeCode(paramMode.getValue());
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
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
    public boolean canUserSetValueOfThisCommandForController(final String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(final String commandKey) {
        // Only the InValue command lets the user type a channel value; the key is compared with
        // the enum constant's toString, so commandKey must not be null.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(final String commandKey) {
        // At parameter level only OutSetValue takes a user-entered value; the controller-level
        // check above always answers false.
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        // Mode and params are ignored: button channel 1 offers only InValue, and every other
        // number, including sensors, total power and unknown numbers, gets the three output
        // commands.
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.OutOn.toString());
        result.add(ChannelCommandType.OutOff.toString());
        result.add(ChannelCommandType.DiscreteInverse.toString());
        return result;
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
    public byte getModeCode(int controllerMode) {
        // Keeps only the low four bits of the byte ControllersParametersHelper derives from the
        // mode; for example a mode byte of 0x3A gives 0x0A (10).
        return (byte)(ControllersParametersHelper.getModeByte(controllerMode) & 0xf);
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        // Scenario conditions may use channels 0–4 only, in this order and whatever the mode; the
        // total-power words 5 and 6 and sensor channels 7–9 are not offered.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(Socket100_1mHelper.CH_NUMB_OUT);
        channelsNumbers.add(Socket100_1mHelper.CH_NUMB_IN_BUTTON);
        channelsNumbers.add(Socket100_1mHelper.CH_NUMB_IN_CURRENT_POWER);
        channelsNumbers.add(Socket100_1mHelper.CH_NUMB_IN_VOLTAGE);
        channelsNumbers.add(Socket100_1mHelper.CH_NUMB_IN_AMPERAGE);

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Channel 0 is the only output, so the mode, channels and params arguments have no effect
        // on the result.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(Socket100_1mHelper.CH_NUMB_OUT);
        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param, String commandKey) {
        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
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
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode,
                                                                                      Collection<Channel> channels, Collection<ControllersParameter> params) {
        // The channel mode is ignored; the answer is the same as the mode-only variant below.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels,
                                                                        Collection<ControllersParameter> params) {
        // Each call builds a new set; channel numbers without a case here, such as button 1, big
        // word 6 or virtual 10, yield an empty set.
        LinkedHashSet<String> stateKeys = new LinkedHashSet<>();

        switch (channelNumber) {
            case CH_NUMB_OUT: {
                stateKeys.add(ChannelState.OutOn.getKey());
                stateKeys.add(ChannelState.OutOff.getKey());
                break;
            }

            case CH_NUMB_IN_CURRENT_POWER:
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD: {
                stateKeys.add(ChannelState.InValue.getKey());
                break;
            }

            // sensor channels have states only if the sensor (and its channel) is present
            case CH_NUMB_SENSOR1: {
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) {
                    stateKeys.add(ChannelState.InValue.getKey());
                }
                break;
            }

            case CH_NUMB_SENSOR2: {
                // The second sensor channel has a state only if a sensor is present and the sensor
                // type given by the mode value uses a second channel; the third channel below
                // follows the same rule with a third-channel check.
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                        && ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    stateKeys.add(ChannelState.InValue.getKey());
                }
                break;
            }

            case CH_NUMB_SENSOR3: {
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                        && ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    stateKeys.add(ChannelState.InValue.getKey());
                }
                break;
            }
        }

        return stateKeys;
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    private static byte getModeOfInChannel() {
        // Every input channel reports MODE_CH_IN_VALUE (0), whatever its number or type.
        return MODE_CH_IN_VALUE;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // Channel 6 is not in isInChannel, so it goes down the output branch and its own impulse
        // flag decides the mode.
        return Socket100_1mHelper.isInChannel(channel.getNumber())
                ? Socket100_1mHelper.getModeOfInChannel()
                : Socket100_1mHelper.getModeOfOutChannel(channel);
    }

    private static byte getModeOfOutChannel(Channel channel) {
        // Impulse outputs report mode 1 and static outputs mode 0, matching the two entries
        // getOutChannelsModes lists.
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        // A null channel yields an empty set instead of an exception.
        if (channel == null) {
            return new LinkedHashSet<>();
        }

        // The number test comes before the type test, so button channel 1 gets only InValue even
        // though its type would otherwise select the InActive/InInactive pair.
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> commandKeys = new LinkedHashSet<>();

        // Beyond the button, the choice depends on the channel's type, not its number, so a
        // channel whose type marks it as input gets the active/inactive pair whatever number it
        // has.
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commandKeys.add(ChannelCommandType.InActive.toString());
            commandKeys.add(ChannelCommandType.InInactive.toString());
        } else {
            commandKeys.add(ChannelCommandType.OutOn.toString());
            commandKeys.add(ChannelCommandType.OutOff.toString());
            commandKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // The union of every channel command key this helper knows, in a fixed insertion order;
        // OutStop appears here although none of the per-channel methods offer it.
        LinkedHashSet<String> commandKeys = new LinkedHashSet<>();

        commandKeys.add(ChannelCommandType.OutOn.toString());
        commandKeys.add(ChannelCommandType.OutOff.toString());
        commandKeys.add(ChannelCommandType.OutStop.toString());
        commandKeys.add(ChannelCommandType.InActive.toString());
        commandKeys.add(ChannelCommandType.InInactive.toString());
        commandKeys.add(ChannelCommandType.InValue.toString());
        commandKeys.add(ChannelCommandType.DiscreteInverse.toString());

        return commandKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if (selectedChannel == null) {
            return new LinkedHashSet<>();
        }

        if (selectedChannel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> commandKeys = new LinkedHashSet<>();

        // Here the choice is by number, not type: output 0 gets the output commands, channels 2–5
        // and 7–9 get InValue, and channel 6, virtual channel 10 or any unknown number get an
        // empty set.
        switch (selectedChannel.getNumber()) {
            case CH_NUMB_OUT: {
                commandKeys.add(ChannelCommandType.OutOn.toString());
                commandKeys.add(ChannelCommandType.OutOff.toString());
                commandKeys.add(ChannelCommandType.DiscreteInverse.toString());
                break;
            }

            case CH_NUMB_IN_CURRENT_POWER:
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3: {
                commandKeys.add(ChannelCommandType.InValue.toString());
                break;
            }
        }

        return commandKeys;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        // OutSetValue is the only parameter command key, yet getCommandsKeysOfParameter offers no
        // keys for any single parameter, so this set is the only place the key appears.
        Set<String> commandKeys = new HashSet<>();
        commandKeys.add(ChannelCommandType.OutSetValue.toString());
        return commandKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        // The parameter mode is ignored, so this always matches getCommandsKeysOfParameter, which
        // is empty.
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        // The channels argument is ignored; channel 0 is the only control channel.
        Set<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);
        return channelsNumbers;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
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
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // Button values are accepted from 0 to 9 inclusive, so 10 or -1 fail; power, voltage and
        // amperage accept any non-negative value; every other channel, sensors and unknown numbers
        // included, accepts anything.
        switch (channelNumber) {
            case CH_NUMB_IN_BUTTON: {
                return (channelValue >= 0) && (channelValue <= 9);
            }

            case CH_NUMB_IN_CURRENT_POWER:
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE: {
                return (channelValue >= 0);
            }

            default: {
                return true;
            }
        }
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        // Only the button text is checked: it is parsed with factor 1 through
        // convertChannelValueFromUiToModel and then held to the same 0–9 range as the int
        // overload; text for any other channel is accepted without parsing.
        if (channelNumber != CH_NUMB_IN_BUTTON) {
            return true;
        }

        final int rawValue = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
        return (rawValue >= 0) && (rawValue <= 9);
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controller_mode, int channelNumber) {
        // The button and the output take discrete values; every other channel, including unknown
        // numbers, is reported as changing smoothly.
        switch (channelNumber) {
            case CH_NUMB_IN_BUTTON:
            case CH_NUMB_OUT: {
                return false;
            }

            default: {
                return true;
            }
        }
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Maps a command to a raw channel value: OutSetValue passes the given value through, OutOn
        // gives 1, OutOff and OutStop give 0, and any other key gives Integer.MIN_VALUE; mode and
        // channel number play no part, and commandKey must not be null.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }

        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }

        if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }

        if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Same table as the method above, line for line; a change to one should be mirrored in the
        // other to keep the two answers alike.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }

        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }

        if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }

        if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        // Reverse of the mapping above, with the button checked before the output test so it
        // always maps to InValue.
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelCommandType.InValue.toString();
        }

        if (Socket100_1mHelper.isOutChannel(channelNumber)) {
            Channel ch_out = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            // If channel 0 is not in the given collection the key is OutOff; otherwise 0 maps to
            // OutOff and any non-zero value, such as 1 or a countdown value, maps to OutOn.
            if (ch_out == null) {
                return ChannelCommandType.OutOff.toString();
            }

            return (channelValue == 0) ? ChannelCommandType.OutOff.toString() : ChannelCommandType.OutOn.toString();
        }

        if (Socket100_1mHelper.isInChannel(channelNumber)) {
            return ChannelCommandType.InValue.toString();
        }

        // Channel 6, virtual channel 10 and any unknown number are neither input nor output here
        // and get an empty key.
        return "";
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
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // The map covers channels 0–9; virtual channel 10 has no entry, and the mode argument is
        // ignored.
        Map<Integer, Boolean> signedByChannels = new HashMap<>();
        Boolean unsigned = false;
        signedByChannels.put(CH_NUMB_OUT, unsigned);
        // only the sensor channels have signed values
        Boolean signed = true;
        signedByChannels.put(CH_NUMB_IN_BUTTON, unsigned);
        signedByChannels.put(CH_NUMB_IN_CURRENT_POWER, unsigned);
        signedByChannels.put(CH_NUMB_IN_VOLTAGE, unsigned);
        signedByChannels.put(CH_NUMB_IN_AMPERAGE, unsigned);
        signedByChannels.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, unsigned);
        signedByChannels.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, unsigned);
        signedByChannels.put(CH_NUMB_SENSOR1, signed);
        signedByChannels.put(CH_NUMB_SENSOR2, signed);
        signedByChannels.put(CH_NUMB_SENSOR3, signed);
        return signedByChannels;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public String getParamMea(byte paramMode, int paramNumber) {
        return "";
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        // Only output channel 0 is two-valued; the button, although discrete, is not reported here
        // because it takes 0–9.
        if (channelNumber == CH_NUMB_OUT) {
            return true;
        }

        return false;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        // A new empty list on each call, so callers never share or change a port list through this
        // helper.
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        // Any channel other than 5 and 6 is read directly, falling back to
        // ChannelsHelper.VALUE_UNDEFINED when the response lacks it.
        if (channelNumber != CH_NUMB_IN_TOTAL_POWER_SMALL_WORD && channelNumber != CH_NUMB_IN_TOTAL_POWER_BIG_WORD) {
            return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
        }

        // Asking for either word returns the combined total. A missing word counts as 0, so a
        // response holding only the small word still yields a value, unlike the map conversions
        // further down, which need both words.
        return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                responseChannelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, 0),
                responseChannelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, 0),
                false);
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        // Sensor indexes 1–3 for channels 7–9, the same mapping
        // getChannelIndexOfSensorByChannelNumber uses; the LinkedHashMap keeps sensor order.
        LinkedHashMap<Integer, Integer> sensorsIndexes = new LinkedHashMap<>();
        sensorsIndexes.put(CH_NUMB_SENSOR1, 1);
        sensorsIndexes.put(CH_NUMB_SENSOR2, 2);
        sensorsIndexes.put(CH_NUMB_SENSOR3, 3);
        return sensorsIndexes;
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        // Returns a copy, so a caller that edits the result does not change the shared static
        // SENSOR_TYPES map.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        switch (channelNumber) {
            case CH_NUMB_SENSOR1: {
                return 1;
            }

            case CH_NUMB_SENSOR2: {
                return 2;
            }

            case CH_NUMB_SENSOR3: {
                return 3;
            }

            default:
                // Any non-sensor channel gets Byte.MIN_VALUE; within this class the index is only
                // requested for channels 7–9.
                return -128;
        }
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        // Input channels have no single command, so the empty key is returned for them.
        if (Socket100_1mHelper.isInChannel(channel.getNumber())) {
            return "";
        }

        // Gives the one command a tap would send: an impulse output always gets OutOn, a static
        // output at 0 gets OutOn, and a static output at any other value gets OutOff, e.g. value 1
        // gives OutOff.
        if (ChannelsHelper.isImpulseByType(channel.getChannelType()) || (ChannelsHelper.getChannelValueAsInteger(channel) == 0)) {
            return ChannelCommandType.OutOn.toString();
        }

        return ChannelCommandType.OutOff.toString();
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        // One tag per channel entry whose parameter is found, in the map's key order; channels
        // without a matching parameter add nothing.
        ArrayList<String> allSpeechTags = new ArrayList<>();

        for (final int channelNumber: channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;

            switch (channelNumber) {
                case CH_NUMB_OUT: {
                    final Integer value = channelsValues.get(channelNumber);
                    // Only channel 0 chooses a tag parameter: a null or 0 value picks -102 (off
                    // tag), anything else -101 (on tag); every other channel keeps
                    // Integer.MIN_VALUE as the number to look up.
                    paramNumber = ((value == null) || (value == 0)) ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON;
                    break;
                }
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, params);
            if (param != null) {
                // The parameter's title is used as the tag text.
                allSpeechTags.add(param.getTitle());
            }
        }

        return allSpeechTags;
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        // Output 0 gets {static 0, impulse 1}, input channels get {unlinked 0, linked 1}, and
        // channel 6, virtual channel 10 or any unknown number get an empty set.
        if (isOutChannel(channelNumber)) {
            return Socket100_1mHelper.getOutChannelsModes();
        }
        if (isInChannel(channelNumber)) {
            return Socket100_1mHelper.getInChannelsModes();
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
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    private static boolean isInChannel(int channelNumber) {
        // The input set covers 1–5 and 7–9; channel 6 and virtual channel 10 are neither input nor
        // output in this class.
        return channelNumber == CH_NUMB_IN_BUTTON
                || channelNumber == CH_NUMB_IN_VOLTAGE
                || channelNumber == CH_NUMB_IN_AMPERAGE
                || channelNumber == CH_NUMB_IN_CURRENT_POWER
                || channelNumber == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD
                || channelNumber == CH_NUMB_SENSOR1
                || channelNumber == CH_NUMB_SENSOR2
                || channelNumber == CH_NUMB_SENSOR3;
    }

    private static boolean isOutChannel(int channelNumber) {
        return channelNumber == CH_NUMB_OUT;
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        // The collection argument is ignored; the answer depends on the number alone, as in the
        // overload below.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params, final Controller controller) {
        // Collects keys of output channels whose type is impulse; the trigger variant below takes
        // the non-impulse ones, so each output channel in the collection lands in exactly one of
        // the two sets.
        LinkedHashSet<String> independenceOutImpulseChannelsKeys = new LinkedHashSet<>();

        for (Channel channel : channels) {
            if (!Socket100_1mHelper.isOutChannel(channel.getNumber())) {
                continue;
            }

            if (!ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                continue;
            }

            // The key comes from the controller and channel together, so the same channel on two
            // controllers gives two different keys.
            independenceOutImpulseChannelsKeys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }

        return independenceOutImpulseChannelsKeys;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, final Controller controller) {
        LinkedHashSet<String> independenceOutTriggerChannelsKeys = new LinkedHashSet<>();

        for (Channel channel : channels) {
            if (!Socket100_1mHelper.isOutChannel(channel.getNumber())) {
                continue;
            }

            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                continue;
            }

            independenceOutTriggerChannelsKeys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }

        return independenceOutTriggerChannelsKeys;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Only output channel 0 has a daily average; the mode is ignored.
        return isOutChannel(channelNumber);
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Parses UI text into a raw model value. The factor passed for each analog channel pairs
        // with the decimal places used by convertChannelValueFromModelToUi: 1 with 0, 10 with 1,
        // 100 with 2, 1000 with 3, so the two directions stay inverse. Channel 6, 10 and unknown
        // numbers give -1.
        switch (channelNumber) {
            case CH_NUMB_OUT: {
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
            }

            case CH_NUMB_IN_BUTTON: {
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0F);
            }

            case CH_NUMB_IN_CURRENT_POWER: {
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 10.0F);
            }

            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE: {
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 100.0F);
            }

            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD: {
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1000.0F);
            }

            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3: {
                // Sensor text is converted by ModeSensorHelper according to the controller mode
                // and the sensor index 1–3 of the channel.
                final byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
                return ModeSensorHelper.convertValueForModel(controllerMode, sensorIndex, channelValue);
            }

            default:
                return -1;
        }
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // Formats a raw model value for display; channel 6, virtual channel 10 and unknown numbers
        // give an empty string, so the energy total is shown only through channel 5.
        switch (channelNumber) {
            case CH_NUMB_OUT: {
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
            }

            case CH_NUMB_IN_BUTTON: {
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);
            }

            case CH_NUMB_IN_CURRENT_POWER: {
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 10.0F, 1);
            }

            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE: {
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 100.0F, 2);
            }

            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD: {
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1000.0F, 3);
            }

            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3: {
                // -10000 is sent when the sensor is absent
                if (channelValue == -10000) {
                    return RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR;
                }

                // Values other than the absent marker are formatted by ModeSensorHelper for the
                // sensor type the mode describes, using the channel's sensor index.
                final byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
                return ModeSensorHelper.convertValueForUi(controllerMode, sensorIndex, channelValue);
            }

            default:
                return "";
        }
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Every parameter uses factor 1 whatever its number or the mode, and the reverse method
        // below does the same, so the two stay paired.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // The full channel list 0–9 for statistics; the firmware version does not change it.
        ArrayList<Integer> numbers = new ArrayList<>();
        numbers.add(CH_NUMB_OUT);
        numbers.add(CH_NUMB_IN_BUTTON);
        numbers.add(CH_NUMB_IN_CURRENT_POWER);
        numbers.add(CH_NUMB_IN_VOLTAGE);
        numbers.add(CH_NUMB_IN_AMPERAGE);
        numbers.add(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
        numbers.add(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
        numbers.add(CH_NUMB_SENSOR1);
        numbers.add(CH_NUMB_SENSOR2);
        numbers.add(CH_NUMB_SENSOR3);

        return numbers;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                                 int firmwareVersion,
                                                                                 Collection<ControllersParameter> params) {
        // The mode-specific list stops at channel 6, so sensor channels 7–9 never appear here
        // whatever the mode, firmware or params.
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
        ArrayList<Integer> numbersOfParams = new ArrayList<>();

        // Mode parameter 0 is the only parameter recorded in statistics, in both this list and the
        // mode-specific one below.
        numbersOfParams.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return numbersOfParams;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                               int firmwareVersion,
                                                                               Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbersOfParams = new LinkedHashSet<>();

        numbersOfParams.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return numbersOfParams;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
                                                                                                             byte mode,
                                                                                                             Collection<Channel> channels,
                                                                                                             Map<Integer, Integer> channelsValues,
                                                                                                             Controller controller,
                                                                                                             Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> itemsDataUi = new ArrayList<>();

        // Only output channel 0 produces a row; null keys, null values and channels missing from
        // the collection are skipped.
        for (final Integer channelNumber : channelsValues.keySet()) {
            if ((channelNumber == null) || !Socket100_1mHelper.isOutChannel(channelNumber)) {
                continue;
            }

            final Integer channelRawValue = channelsValues.get(channelNumber);
            if (channelRawValue == null) {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) {
                continue;
            }

            // The mode is part of this key, and the commands map is looked up by it; when there is
            // no entry the command is null and the text part becomes empty.
            final String keyForStoringAndSendingTasks = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            // A value ChannelsHelper recognizes as a countdown timer adds its formatted time in
            // parentheses after the command text, e.g. alias + " (" + timer text + ")".
            final String timerSuffix = ChannelsHelper.isChannelValueCountdownTimer(channelRawValue)
                    ? (" (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelRawValue) + ")")
                    : "";


            // The key comes from getCommandKeyByChannelValue, so a 0 value shows the OutOff
            // command's alias and any non-zero value the OutOn alias.
            final String commandKey = getCommandKeyByChannelValue(mode, channelNumber, channelRawValue, channels);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(keyForStoringAndSendingTasks),
                    commandKey);

            final String commandTextId = (command == null)
                    ? ""
                    : command.getAlias();
            final String channelCommandValue = commandTextId +
                    timerSuffix;

            // Output rows carry an empty unit string, unlike the input rows built below.
            StatisticsEntityDataUi data = new StatisticsEntityDataUi(channel.getName(),
                    channelCommandValue,
                    "", channelNumber);
            itemsDataUi.add(data);
        }

        return itemsDataUi;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey,
                                                                                                            byte mode,
                                                                                                            Collection<Channel> channels,
                                                                                                            SparseIntArray channelsValues,
                                                                                                            Controller controller,
                                                                                                            Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> itemsDataUi = new ArrayList<>();

        // SparseIntArray entries are visited by index, and keyAt gives the channel number for
        // each.
        for (int key_i = 0; key_i < channelsValues.size(); key_i++) {
            int channelNumber = channelsValues.keyAt(key_i);
            // Output 0 and big word 6 are skipped, so the big word never gets a row of its own and
            // shows only inside the channel 5 total.
            if (!Socket100_1mHelper.isInChannel(channelNumber) && (channelNumber != CH_NUMB_IN_BUTTON)) {
                continue;
            }

            // SparseIntArray.get returns 0 for a missing key, so a response lacking channel 6
            // combines the small word with a big word of 0.
            int channelValue = (channelNumber != Socket100_1mHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD)
                    ? channelsValues.get(channelNumber)
                    : ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                            channelsValues.get(Socket100_1mHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD),
                            channelsValues.get(Socket100_1mHelper.CH_NUMB_IN_TOTAL_POWER_BIG_WORD),
                            false);

            StatisticsEntityDataUi data;

            // Button values are formatted with factor 1 and no decimals, the same result
            // convertChannelValueFromModelToUi gives for channel 1.
            final String channelValueStr = (channelNumber == CH_NUMB_IN_BUTTON)
                    ? ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0)
                    : convertChannelValueFromModelToUi(mode, channelNumber, channelValue);

            // Channel 5 is titled with the consumption string and the button with the button
            // string; other channels use their own name, or an empty title when the channel is not
            // in the collection.
            final String channelTitle = (channelNumber == Socket100_1mHelper.CH_NUMB_IN_TOTAL_POWER_SMALL_WORD)
                    ? AppCore.getContext().getString(R.string.controllers_channel_consumption)
                    : ((channelNumber == CH_NUMB_IN_BUTTON)
                    ? AppCore.getContext().getString(R.string.unit_button)
                    : ((ChannelsHelper.getChannelByNumb(channels, channelNumber) != null)
                    ? ChannelsHelper.getChannelByNumb(channels, channelNumber).getName()
                    : ""));

            data = new StatisticsEntityDataUi(
                    channelTitle,
                    channelValueStr,
                    getMeaByChannelNumber(channelNumber, mode),
                    channelNumber);

            itemsDataUi.add(data);
        }

        return itemsDataUi;
    }

    private String getMeaByChannelNumber(int channel_numb, byte socketMode) {
        // Unit label per input channel, taken from string resources; output 0, button 1, word 6
        // and unknown numbers have no unit.
        switch (channel_numb) {
            case CH_NUMB_IN_CURRENT_POWER: return AppCore.getContext().getString(R.string.unit_label_w);
            case CH_NUMB_IN_VOLTAGE: return AppCore.getContext().getString(R.string.unit_label_volt);
            case CH_NUMB_IN_AMPERAGE: return AppCore.getContext().getString(R.string.unit_label_amper);
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD: return AppCore.getContext().getString(R.string.unit_label_kw_h);
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3: return getMeaByChannelNumber_Sensor(channel_numb, socketMode);

            default: return "";
        }
    }

    private String getMeaByChannelNumber_Sensor(int channelNumber, byte socketMode) {
        // The sensor's unit comes from its index 1–3 and the controller mode byte.
        final byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
        return ModeSensorHelper.getMeaByChannelIndex(sensorIndex, socketMode);
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public int getChannelNumberForDefaultChart() {
        // Charts open on the current-power channel 2 unless another is chosen.
        return Socket100_1mHelper.CH_NUMB_IN_CURRENT_POWER;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(final String commandKey, final int controllerMode) {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(final String commandKey, final int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, final ArrayList<Integer> channelsValues) { return Integer.MIN_VALUE; }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNum) { return false; }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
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
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(final StatisticsParsedData data) {
        return data;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Copies only listed channels into an ordered map: channels 0, 2–4 and 7–9 unchanged,
        // channel 5 replaced by the combined total and channel 6 kept raw. Button channel 1 and
        // any other key are left out. The body matches convertReceivedChannelsValues.
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        // A null map or any other exception is logged, and the entries gathered so far are
        // returned, which is an empty map when the input was null.
        try {
            if (channelsValues.get(CH_NUMB_OUT) != null) {
                result.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            }

            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null) {
                result.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }
            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null) {
                result.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }
            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null) {
                result.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }
            // Both words must be present: with only the small word, neither channel 5 nor channel
            // 6 appears in the result.
            if (channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null &&
                    channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD) != null) {
                int totalPower = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                        channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD),
                        channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD), false);

                result.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, totalPower);
                result.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD));
            }

            if (channelsValues.get(CH_NUMB_SENSOR1) != null) {
                result.put(CH_NUMB_SENSOR1, channelsValues.get(CH_NUMB_SENSOR1));
            }
            if (channelsValues.get(CH_NUMB_SENSOR2) != null) {
                result.put(CH_NUMB_SENSOR2, channelsValues.get(CH_NUMB_SENSOR2));
            }
            if (channelsValues.get(CH_NUMB_SENSOR3) != null) {
                result.put(CH_NUMB_SENSOR3, channelsValues.get(CH_NUMB_SENSOR3));
            }
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromModelForUi() Exception = " + e);
        }

        return result;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        // Parameters pass through as an ordered copy, unchanged for every mode.
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Same whitelist and total-power rule as convertChannelsValuesFromModelForUi; a change to
        // one should be mirrored in the other.
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        try {
            if (channelsValues.get(CH_NUMB_OUT) != null) {
                result.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            }

            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null) {
                result.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }
            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null) {
                result.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }
            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null) {
                result.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }
            if (channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null &&
                    channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD) != null) {
                int totalPower = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                        channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD),
                        channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD), false);

                result.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, totalPower);
                result.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD));
            }

            if (channelsValues.get(CH_NUMB_SENSOR1) != null) {
                result.put(CH_NUMB_SENSOR1, channelsValues.get(CH_NUMB_SENSOR1));
            }
            if (channelsValues.get(CH_NUMB_SENSOR2) != null) {
                result.put(CH_NUMB_SENSOR2, channelsValues.get(CH_NUMB_SENSOR2));
            }
            if (channelsValues.get(CH_NUMB_SENSOR3) != null) {
                result.put(CH_NUMB_SENSOR3, channelsValues.get(CH_NUMB_SENSOR3));
            }
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertReceivedChannelsValues() Exception = " + e);
        }

        return result;
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        // UI-to-model conversion is exactly the sending conversion, so it also splits the total on
        // channel 5.
        return convertChannelsValuesForSending(controllerMode, channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        // Parameter values are copied unchanged for every mode.
        return new HashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Built as a HashMap, so unlike the receiving-side conversions the result has no defined
        // key order.
        Map<Integer, Integer> result = new HashMap<>();

        try {
            if (channelsValues.get(CH_NUMB_OUT) != null) {
                result.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            }

            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null) {
                result.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }
            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null) {
                result.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }
            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null) {
                result.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }
            // The channel 5 input is taken as the whole total and split into channels 5 and 6; a
            // channel 6 value in the input is not copied, so the pair always comes from the total.
            if (channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null) {
                result.putAll(convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD)));
            }

            if (channelsValues.get(CH_NUMB_SENSOR1) != null) {
                result.put(CH_NUMB_SENSOR1, channelsValues.get(CH_NUMB_SENSOR1));
            }
            if (channelsValues.get(CH_NUMB_SENSOR2) != null) {
                result.put(CH_NUMB_SENSOR2, channelsValues.get(CH_NUMB_SENSOR2));
            }
            if (channelsValues.get(CH_NUMB_SENSOR3) != null) {
                result.put(CH_NUMB_SENSOR3, channelsValues.get(CH_NUMB_SENSOR3));
            }
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromUiForModel() Exception = " + e);
        }

        return result;
    }

    // total power is split into its small and big words, one per channel
    private static Map<Integer, Integer> convertTotalPowerValueAsValuesOfTwoChannels(final int energyValue) {
        // Widened to long before splitting, as the ChannelsHelper word functions take a long; a
        // negative int stays negative after widening.
        final long energyValueL = (long)energyValue;
        final int energyValuePartSmall = ChannelsHelper.getSmallWordOfValue(energyValueL);
        final int energyValuePartBig = ChannelsHelper.getBigWordOfValue(energyValueL);

        Map<Integer, Integer> channelsValues = new HashMap<>();
        channelsValues.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, energyValuePartSmall);
        channelsValues.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, energyValuePartBig);
        return channelsValues;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    public static final int CH_NUMB_OUT = 0;
    /**
     * Channel numbers used as map keys throughout; 5 and 6 hold one total as two words, and of the
     * two only 5 counts as an input channel.
     */
    public static final int CH_NUMB_IN_BUTTON = 1;
    public static final int CH_NUMB_IN_CURRENT_POWER = 2;
    public static final int CH_NUMB_IN_VOLTAGE = 3;
    public static final int CH_NUMB_IN_AMPERAGE = 4;
    public static final int CH_NUMB_IN_TOTAL_POWER_SMALL_WORD = 5;
    public static final int CH_NUMB_IN_TOTAL_POWER_BIG_WORD = 6;
    public static final int CH_NUMB_SENSOR1 = 7;
    public static final int CH_NUMB_SENSOR2 = 8;
    public static final int CH_NUMB_SENSOR3 = 9;

    public static final int CH_NUMB_VIRTUAL = 10; // complex virtual channel

    /**
     * Output channel modes, reported by getChannelMode from the impulse flag and listed by
     * getOutChannelsModes.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    /**
     * MODE_CH_IN_VALUE and MODE_CH_IN_UNLINKED share 0, so the mode getChannelMode reports for
     * every input channel equals the unlinked entry of getAllChannelModes.
     */
    public static final byte MODE_CH_IN_VALUE = 0;
    public static final byte MODE_CH_IN_UNLINKED = 0;
    public static final byte MODE_CH_IN_LINKED_TO_OUT = 1;

    /**
     * Parameter numbers are a separate range from channel numbers; parameter 0 is the mode read by
     * getModeCode and the only parameter kept in statistics.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    /**
     * Handed to the StatisticHelper when the singleton is built.
     */
    private static final int PARAM_NUMB_STATISTICS = 5;

    /**
     * Negative parameter numbers are kept apart from the device's own numbered parameters; the
     * speech-tag numbers are matched against parameter numbers in
     * getSpeechTagsForNewChannelsValues.
     */
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    public static final int PARAM_NUMB_OUT_TYPE = 1;
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4;
    /**
     * getSpeechTagsForNewChannelsValues picks -101 for a non-zero output value and -102 for 0 or
     * null, and uses the title of the parameter found as the tag.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;

    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_IN_VOLTAGE_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN_VOLTAGE_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_IN_AMPERAGE_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_IN_AMPERAGE_SPEECH_TAG_OFF = -108;
    public static final int PARAM_NUMB_IN_TOTAL_POWER_SPEECH_TAG_ON = -109;
    public static final int PARAM_NUMB_IN_TOTAL_POWER_SPEECH_TAG_OFF = -110;

    public static final int PARAM_NUMB_SENSOR1_NAME = -3;
    public static final int PARAM_NUMB_SENSOR2_NAME = -4;
    public static final int PARAM_NUMB_SENSOR3_NAME = -5;

    //Sensors
    //////////////////////////////////////////////////////////////////////////////////////////////
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    public static final byte MODE_PARAM_VALUE = 0;
}
