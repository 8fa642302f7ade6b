/*
 * Describes, for the app's generic controller code, a relay device with output channel 0, input
 * channel 1, sensor channels 2 to 4 and virtual channel number 5. It maps these channel numbers to
 * command keys, state keys, modes, UI strings and statistics rows. The out channel's impulse or
 * static nature is set by updateChannelsTypeByParameters from parameter 1, and the command, mode
 * and statistics methods read it back from the channel's type or impulse flag. Which sensor
 * channels exist is decided by ModeSensorHelper, from the parameter list or from the controller
 * mode value. Controller-level commands, parameter commands, masks, ports and channel groups are
 * absent here, so those overrides return empty collections, empty strings or sentinels such as
 * Integer.MIN_VALUE.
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
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RelaySonoff300Helper extends ControllerHelperBase {

    /**
     * Single shared instance, created lazily by getInstance; the constructor is private, so
     * getInstance is the only way to get one.
     */
    private static RelaySonoff300Helper instance;

    /**
     * Parameter numbers. Parameters 0 to 4 are non-negative. The negative numbers form a separate
     * range that is looked up in the same parameter collections, for example through
     * ControllersParametersHelper.getParamByNumber.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    public static final int PARAM_NUMB_OUT_TYPE = 1;
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4;
    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2;
    public static final int PARAM_NUMB_SENSOR1_NAME = -3;
    public static final int PARAM_NUMB_SENSOR2_NAME = -4;
    public static final int PARAM_NUMB_SENSOR3_NAME = -5;

    /**
     * Speech-tag parameter numbers, chosen per channel value in getSpeechTagsForNewChannelsValues.
     * The title of the matching parameter becomes the returned tag text.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_IN_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_IN_SPEECH_TAG_OFF = -104;

    /**
     * isOutChannel is true only for 0, and isInChannel is true for 1 to 4. Channel 5 is neither;
     * it is only reported by getNumberOfComplexVirtualChannel and falls to the default branches of
     * the switches.
     */
    public static final int CH_NUMB_OUT = 0;
    public static final int CH_NUMB_IN = 1;
    public static final int CH_NUMB_SENSOR1 = 2;
    public static final int CH_NUMB_SENSOR2 = 3;
    public static final int CH_NUMB_SENSOR3 = 4;
    public static final int CH_NUMB_VIRTUAL = 5;

    /**
     * Out channel modes. getModeOfOutChannel yields 1 when the channel's impulse flag is set and 0
     * otherwise, and getCommandsKeysOfChannelByChannelMode compares against 1 to pick OutStop.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    /**
     * In channel modes, offered as the choices from getInChannelsModes and getAllChannelModes for
     * channels 1 to 4.
     */
    public static final byte MODE_CH_IN_UNLINKED = 0;
    public static final byte MODE_CH_IN_LINKED_TO_OUT1 = 1;
    public static final byte MODE_CH_IN_LINKED_TO_OUT2 = 2;
    /**
     * Insertion-ordered map from sensor titles to byte codes, so anything built from it keeps the
     * order below, with the absent entry first. getSensorsTypes hands out a new map built from it
     * on every call.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();
    static {
        // Code 15 is paired with the absent-sensor title.
        // getChannelsNumbersOfStatisticsByControllerMode tests against the same 15 to drop all
        // sensor channels.
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_ABSENT_TITLE, (byte) 15);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2301_DHT21_TITLE, (byte) 1);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DHT11_TITLE, (byte) 0);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2302_DHT22_TITLE, (byte) 2);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte) 3);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE, (byte) 4);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SONOFF_SI7021_TITLE, (byte) 5);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE, (byte) 6);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BH1750_TITLE, (byte) 7);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BME280_TITLE, (byte) 8);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_MHZ19_TITLE, (byte) 9);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DSM501_TITLE, (byte) 10);
    }

    /**
     * Built from getPorts(), which here returns a new empty list, so this helper starts with no
     * ports.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE,
            Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0, 0);

    /**
     * Parameter number passed to the StatisticHelper, which getStatisticHelper returns.
     */
    private static final int PARAM_NUMB_STATISTICS = 5;
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    private RelaySonoff300Helper(){
        super();
    }

    /**
     * Synchronized, so two threads making the first call at the same time cannot each create an
     * instance.
     */
    public synchronized static RelaySonoff300Helper getInstance(){
        if (instance==null){
            instance = new RelaySonoff300Helper();
        }
        return instance;
    }

    /**
     * Reads the controller's firmware version string and returns FirmwareHelper's comparison of it
     * against the fixed threshold string.
     */
    public static boolean canUseDecimalTimeout(int controllerId){
        //десятичные таймауты используем с 0.7.2.59
        return FirmwareHelper.isFirstVersionNewerThanSecond(FirmwareHelper.getFirmwareVersionAsString(controllerId), "0.7.2.59");
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Does nothing when the controller has no parameter 1. Otherwise it sets only the out
     * channel's impulse flag from the parameter's value, and channels 1 to 5 are left as they are.
     * The flag is what getChannelMode, getCommandKeyByChannelValue and
     * getCommandsKeysOfControllerChannelByControllerTypeAndMode later read.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {

        ControllersParameter relayModeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_TYPE,
                controller.getParameters());
        if (relayModeParam == null) return;

        boolean isImpulse = ChannelsHelper.isImpulseByType(relayModeParam.getValue());

        Channel channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);
        // A controller whose channel list lacks channel 0 keeps its parameters but gets no flag
        // change.
        if (channel != null){
            ChannelsHelper.setChannelImpulse(channel, isImpulse);
        }
    }

    /**
     * Builds a command-key to title map for the commands ChannelCommandsManager holds for this
     * type and channel mode. OutStop and DiscreteInverse always get their type's own name. Every
     * other command takes a title from defaultCommandTitles, and controllerMode is not used.
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerType, String channelMode, ArrayList<String> defaultCommandTitles, int controllerMode) {

        Map<String, String> result = new HashMap<>();

        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerType, channelMode);

        for (ChannelCommand_v2 command: commands){

            if (command.getType()==ChannelCommandType.OutStop){
                result.put(command.getKey(), ChannelCommandType.OutStop.getName());
            }
            else if (command.getType()==ChannelCommandType.DiscreteInverse){
                result.put(command.getKey(),ChannelCommandType.DiscreteInverse.getName());
            }
            else {
                // With fewer than two default titles, OutOff and InInactive get no entry at all.
                // For example, with titles ["Go"], OutOn maps to "Go" and OutOff is absent. Any
                // command that reaches the get below needs at least one default title.
                if (defaultCommandTitles.size()<2 && (command.getType()==ChannelCommandType.OutOff
                        || command.getType()==ChannelCommandType.InInactive)) {
                    continue;
                }
                // Commands reaching this line with one title take index 0. With two or more
                // titles, OutOff and InInactive take index 1 and the rest take index 0. For
                // example, with ["On", "Off"], OutOn maps to "On" and OutOff maps to "Off".
                int titleIndex = defaultCommandTitles.size()<=1 ?
                        0 : (command.getType()==ChannelCommandType.OutOff
                        || command.getType()==ChannelCommandType.InInactive) ? 1 : 0;

                result.put(command.getKey(), defaultCommandTitles.get(titleIndex));
            }
        }

        return result;
    }

    /**
     * Union of every channel command key this device uses, in a fixed order: OutOn, OutOff,
     * OutStop, InValue, DiscreteInverse.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels(){
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        commands.add(ChannelCommandType.OutOn.toString());
        commands.add(ChannelCommandType.OutOff.toString());

        commands.add(ChannelCommandType.OutStop.toString());

        commands.add(ChannelCommandType.InValue.toString());

        commands.add(ChannelCommandType.DiscreteInverse.toString());

        return commands;
    }

    /**
     * The impulse choice comes from the channelMode argument, not from the channel. A null channel
     * gives an empty set, and input-type channels give only InValue. Output channels give OutOn,
     * then OutStop when channelMode is 1 or OutOff for any other value, then DiscreteInverse. For
     * example, mode 0 gives [OutOn, OutOff, DiscreteInverse].
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode){

        if (selectedChannel == null){
            return new LinkedHashSet<>();
        }

        // Channel 1 is answered before its channel type is looked at, so it yields InValue
        // whatever type it carries.
        if (selectedChannel.getNumber()==CH_NUMB_IN){
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> commands = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(selectedChannel.getChannelType())){
            commands.add(ChannelCommandType.InValue.toString());
        }
        else{
            commands.add(ChannelCommandType.OutOn.toString());
            if (channelMode == MODE_CH_OUT_IMPULSE){
                commands.add(ChannelCommandType.OutStop.toString());
            }
            else {
                commands.add(ChannelCommandType.OutOff.toString());
            }
            commands.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commands;
    }

    /**
     * Same result shape as getCommandsKeysOfChannelByChannelMode, but the impulse choice is read
     * from the channel's own type through ChannelsHelper.isImpulseByType. controllerMode is
     * ignored.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode){

        if (channel == null){
            return new LinkedHashSet<>();
        }

        if (channel.getNumber() == CH_NUMB_IN){
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> commands = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())){
            commands.add(ChannelCommandType.InValue.toString());
        }
        else{
            commands.add(ChannelCommandType.OutOn.toString());
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())){
                commands.add(ChannelCommandType.OutStop.toString());
            }
            else {
                commands.add(ChannelCommandType.OutOff.toString());
            }
            commands.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commands;
    }

    /**
     * The device exposes no parameter commands, so this and the parameter-command getters below
     * return new empty sets.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters(){
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode){
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode){
        return new LinkedHashSet<>();
    }

    /**
     * No controller-level commands exist, so each controller-level command getter returns a new
     * empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController(){
        return new LinkedHashSet<>();
    }

    /**
     * channels is ignored; only the out channel is ever a control channel.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels){
        Set<Integer> numbers = new LinkedHashSet<>();

        numbers.add(CH_NUMB_OUT);

        return numbers;
    }

    /**
     * No parameters or parameter masks act as controls in any mode.
     */
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode){
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode){
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey){
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mControllerMode){
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(
            int controllerMode, Channel channel,
            Collection<ControllersParameter> params){

        // channel is dereferenced without a null check, so callers must pass a channel. The
        // impulse choice here comes from the channel's own flag.
        if (channel.getNumber() == CH_NUMB_IN){
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        // There is no channel-type check here, so every channel number except 1, sensor numbers
        // included, gets the output command set.
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        commands.add(ChannelCommandType.OutOn.toString());
        if (channel.getIsImpulse()){
            commands.add(ChannelCommandType.OutStop.toString());
        }
        else {
            commands.add(ChannelCommandType.OutOff.toString());
        }

        commands.add(ChannelCommandType.DiscreteInverse.toString());

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(
            int controllerMode, ControllersParameter controllerParam){
        return new LinkedHashSet<>();
    }

    /**
     * Channels 0 and 1 are always included. Sensor channels are added only when ModeSensorHelper
     * finds a sensor in params, starting with channel 2 and then 3 and 4 as the sensor type
     * allows. For example, a type with a second value but no third gives [0, 1, 2, 3].
     * controllerMode is not used.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode,
                                                                                         Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN);

        if (ModeSensorHelper.isSensorPresent(params)){
            result.add(CH_NUMB_SENSOR1);
            if (ModeSensorHelper.isSecondChannelBySensorType(params)){
                result.add(CH_NUMB_SENSOR2);
            }
            if (ModeSensorHelper.isThirdChannelBySensorType(params)){
                result.add(CH_NUMB_SENSOR3);
            }
        }

        return result;
    }

    /**
     * Every argument is ignored; the result is always the single out channel 0.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode,
                                                              Collection<Channel> channels,
                                                              Collection<ControllersParameter> params){

        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(CH_NUMB_OUT);

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode){
        return new LinkedHashSet<>();
    }

    /**
     * Command values are never user-entered at controller level or for parameters; only the
     * channel variant below can return true.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey){
        return false;
    }

    /**
     * Only InValue lets the user enter a channel value. commandKey must be non-null.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey){
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey){
        return false;
    }

    /**
     * No controller command spreads into channel values, so the map is empty, and the reverse
     * lookup below returns Integer.MIN_VALUE.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue){
        return new HashMap<>();
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode,
                                                                      String commandKey,
                                                                      Map<Integer, Integer> channelsValues){
        return Integer.MIN_VALUE;
    }

    /**
     * Parameters never take a value from a controller command, so the undefined marker is returned
     * for any input.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue){
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * The controller itself has no states; only per-channel states exist here.
     */
    @Override
    public LinkedHashSet<String> getStatesOfAllModes(){
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode){
        return new LinkedHashSet<>();
    }

    /**
     * channelMode is dropped, because the channel states do not depend on it.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode,
                                                                                      Collection<Channel> channels,
                                                                                      Collection<ControllersParameter> params){

        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Out channel 0 has OutOn and OutOff states, and channel 1 has InValue. Sensor channels have
     * InValue only when the controller mode value shows a sensor, and channels 3 and 4 also need a
     * sensor type with that many values. Any other number, channel 5 included, gives an empty set.
     * channels and params are not used.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels,
                                                                        Collection<ControllersParameter> params){
        LinkedHashSet<String> result = new LinkedHashSet<>();

        switch (channelNumber){
            case CH_NUMB_OUT:
                result.add(ChannelState.OutOn.getKey());
                result.add(ChannelState.OutOff.getKey());
                break;
            case CH_NUMB_IN:
                result.add(ChannelState.InValue.getKey());
                break;

            case CH_NUMB_SENSOR1:
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)){
                    result.add(ChannelState.InValue.getKey());
                }
                break;

            case CH_NUMB_SENSOR2:
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                        && ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)){
                    result.add(ChannelState.InValue.getKey());
                }
                break;

            case CH_NUMB_SENSOR3:
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                        && ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)){
                    result.add(ChannelState.InValue.getKey());
                }
                break;
        }

        return result;
    }

    /**
     * No controller modes are listed for this device.
     */
    @Override
    public Set<Byte> getModes(){
        return new HashSet<>();
    }

    /**
     * Out channel 0 gets [0, 1]. Channels 1 to 4 get [0, 1, 2], because isInChannel counts sensor
     * channels as inputs. Any other number gets an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber){

        if (isOutChannel(channelNumber)){
            return getOutChannelsModes();
        }

        if (isInChannel(channelNumber)){
            return getInChannelsModes();
        }

        return new LinkedHashSet<>();
    }

    /**
     * Static and returns a new set on each call, in the order static then impulse, so callers may
     * change the result.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes(){
        LinkedHashSet<Byte> result = new LinkedHashSet<>();

        result.add(MODE_CH_OUT_STATIC);
        result.add(MODE_CH_OUT_IMPULSE);

        return result;
    }

    /**
     * Static and returns a new set on each call, in the order unlinked, first output, second
     * output.
     */
    public static LinkedHashSet<Byte> getInChannelsModes(){
        LinkedHashSet<Byte> result = new LinkedHashSet<>();

        result.add(MODE_CH_IN_UNLINKED);
        result.add(MODE_CH_IN_LINKED_TO_OUT1);
        result.add(MODE_CH_IN_LINKED_TO_OUT2);

        return result;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel){
        // channel must be non-null. Input channels always report MODE_CH_IN_UNLINKED, whatever
        // link mode the device has.
        return isInChannel(channel.getNumber()) ?
                getModeOfInChannel() : getModeOfOutChannel(channel);
    }

    /**
     * Fixed value, used by getChannelMode for channels 1 to 4.
     */
    private static byte getModeOfInChannel(){
        return MODE_CH_IN_UNLINKED;
    }

    /**
     * Reads the flag that updateChannelsTypeByParameters sets, so a channel not yet updated
     * reports whatever flag it already carries.
     */
    private static byte getModeOfOutChannel(Channel channel){
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }

    /**
     * No parameter has selectable modes.
     */
    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber){
        return new LinkedHashSet<>();
    }

    /**
     * OutSetValue passes channelValue through, OutOn gives 1, and OutOff and OutStop give 0. Any
     * other key gives Integer.MIN_VALUE as the no-value result. controllerMode and channelNumber
     * are ignored, and commandKey must be non-null. For example, the OutOn key with value 37 gives
     * 1.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue){

        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return channelValue;
        }

        if (commandKey.equals(ChannelCommandType.OutOn.toString())){
            return 1;
        }

        if (commandKey.equals(ChannelCommandType.OutOff.toString())){
            return 0;
        }

        if (commandKey.equals(ChannelCommandType.OutStop.toString())){
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Uses exactly the same key-to-value mapping as getChannelValueByCommandKeyAndControllerValue,
     * so a change to one needs the same change in the other.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue){

        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return channelValue;
        }

        if (commandKey.equals(ChannelCommandType.OutOn.toString())){
            return 1;
        }

        if (commandKey.equals(ChannelCommandType.OutOff.toString())){
            return 0;
        }

        if (commandKey.equals(ChannelCommandType.OutStop.toString())){
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * The checks run in order. Channel 1 always gives InValue. The out channel gives OutOff if it
     * is not in channels, gives OutStop or OutOff for value 0 depending on the impulse flag, and
     * gives OutOn for any non-zero value, negative ones included. Sensor channels give InValue,
     * and any other number gives "".
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue,
                                              Collection<Channel> channels){

        if (channelNumber == CH_NUMB_IN){
            return ChannelCommandType.InValue.toString();
        }

        // Channel 1 has already returned above, so the input branch below only sees sensor
        // channels 2 to 4.
        if (isOutChannel(channelNumber)){
            // Looks the channel up in the passed collection, not in any stored controller, so the
            // impulse flag read below is the one on that collection's channel object.
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null){
                return ChannelCommandType.OutOff.toString();
            }
            ChannelCommandType type;
            if (channelValue == 0){
                type = channel.getIsImpulse() ? ChannelCommandType.OutStop : ChannelCommandType.OutOff;
            }
            else {
                type = ChannelCommandType.OutOn;
            }
            return type.toString();
        }
        else if (isInChannel(channelNumber)){
            return ChannelCommandType.InValue.toString();
        }

        return "";
    }

    /**
     * Parameters and masks map to no command key, shown by the empty string.
     */
    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue){
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue){
        return "";
    }

    /**
     * No controller-level command exists, so channel values never combine into a controller
     * command key.
     */
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues){
        return "";
    }

    /**
     * Marks channels 0 to 4 as signed in every mode. Virtual channel 5 has no entry, so a lookup
     * for it returns null.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode){

        Map<Integer, Boolean> result = new HashMap<>();

        result.put(CH_NUMB_OUT, true);
        result.put(CH_NUMB_IN, true);
        result.put(CH_NUMB_SENSOR1, true);
        result.put(CH_NUMB_SENSOR2, true);
        result.put(CH_NUMB_SENSOR3, true);

        return result;
    }

    /**
     * Parameters are treated as unsigned for any number and mode.
     */
    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber){
        return false;
    }

    /**
     * Every conversion from here to convertChannelsValuesForSending returns a new map with the
     * same entries. The LinkedHashMap copies keep the input's iteration order; the HashMap copies
     * give no order guarantee.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(
            int controllerMode,
            Map<Integer, Integer> channelsValues){

        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(
            int controllerMode,
            Map<Integer, Integer> paramsValues){

        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(
            int controllerMode,
            Map<Integer, Integer> channelsValues){

        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode,
                                                                   Map<Integer, Integer> paramsValues){
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(
            int controllerMode,
            Map<Integer, Integer> channelsValues){

        return new LinkedHashMap<>(channelsValues);
    }

    /**
     * No string list of allowed channel values is offered.
     */
    @Override
    public boolean hasAllowableValuesOfChannels_Str(){
        return false;
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode,
                                                                 Map<Integer, Integer> channelsValues){
        return new HashMap<>(channelsValues);
    }

    /**
     * No controller mode has several states.
     */
    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode){
        return false;
    }

    /**
     * channel must be non-null, and channels 1 to 4 have no single command. An impulse out channel
     * always gets OutOn. A static out channel acts as a toggle: value 0 gives OutOn and any other
     * value gives OutOff. For example, a static channel at value 1 gives OutOff.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel){

        if (isInChannel(channel.getNumber())){
            return "";
        }

        if (ChannelsHelper.isImpulseByType(channel.getChannelType())
                || ChannelsHelper.getChannelValueAsInteger(channel) == 0){
            return ChannelCommandType.OutOn.toString();
        }

        return ChannelCommandType.OutOff.toString();
    }

    /**
     * Walks the channels in the map's iteration order and adds one speech-tag title per channel
     * whose tag parameter exists in params. For example, {0: 1, 1: 0} looks up parameters -101 and
     * -104 in that order. Each value is unboxed for the comparison, so map values must be
     * non-null.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> params){

        ArrayList<String> result = new ArrayList<>();

        for (Integer channelNumber: channelsValues.keySet()){

            // Channels other than 0 and 1 keep this number for the lookup below, and a title is
            // added only if getParamByNumber returns a parameter for it.
            int speechTagParamNumber = Integer.MIN_VALUE;

            switch (channelNumber){
                case CH_NUMB_OUT:
                    speechTagParamNumber = channelsValues.get(channelNumber) == 0
                            ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON;
                    break;
                case CH_NUMB_IN:
                    speechTagParamNumber = channelsValues.get(channelNumber) == 0
                            ? PARAM_NUMB_IN_SPEECH_TAG_OFF : PARAM_NUMB_IN_SPEECH_TAG_ON;
                    break;
            }

            ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(speechTagParamNumber, params);
            if (parameter != null){
                result.add(parameter.getTitle());
            }
        }

        return result;
    }

    /**
     * Only channel 1 is range-checked. Its text goes through the same conversion as
     * convertChannelValueFromUiToModel and must give a value from 0 to 9; any other channel
     * accepts any text.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString){

        if (channelNumber == CH_NUMB_IN){
            int value = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);

            return value>=0 && value<=9;
        }

        return true;
    }

    /**
     * Collects the keys of out channels whose type is impulse.
     * getKeysOfIndependenceOutTriggerChannels collects the non-impulse ones, so each out channel
     * falls in exactly one of the two sets. Keys are built without a mode here, unlike in the
     * statistics methods.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {

        LinkedHashSet<String> result = new LinkedHashSet<>();

        for (Channel channel: channels){
            if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())){
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                result.add(channelKey);
            }
        }

        return result;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {

        LinkedHashSet<String> result = new LinkedHashSet<>();

        for (Channel channel: channels){
            if (isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType())){
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                result.add(channelKey);
            }
        }

        return result;
    }

    /**
     * Channel 1 is parsed as an analog value with factor 1.0. Sensor channels are parsed by
     * ModeSensorHelper using sensor index 1 to 3 and controllerMode. Every other number, out
     * channel and virtual channel included, is parsed as a discrete value.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        switch (channelNumber){
            case CH_NUMB_IN:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0F);
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
                byte channelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
                return ModeSensorHelper.convertValueForModel(controllerMode, channelIndex, channelValue);
            default:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
        }
    }

    /**
     * Reverse of convertChannelValueFromUiToModel, with the same channel split.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        switch (channelNumber){
            case CH_NUMB_IN:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
                byte channelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
                String channelValueStr;
                // The sensor value -10000 is shown as the absent-sensor text from
                // RelayTempHumHelper instead of being formatted by ModeSensorHelper.
                if (channelValue == -10000) {
                    channelValueStr = RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR;
                } else {
                    channelValueStr = ModeSensorHelper.convertValueForUi(controllerMode, channelIndex, channelValue);
                }
                return channelValueStr;
            default:
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        }
    }

    /**
     * Every parameter uses factor 1 in both directions, whatever its number or the mode.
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
     * No parameter masks, so mask conversions return an empty string or Integer.MIN_VALUE.
     */
    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    /**
     * Answers true for every channel number, sensors included.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return true;
    }

    /**
     * Only channels 0 and 1 change in steps; sensor channels and any other number count as
     * smoothly changing.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int mControllerType, int mChannelNumber) {
        return !(mChannelNumber == CH_NUMB_OUT || mChannelNumber == CH_NUMB_IN);
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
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
     * Channels 0 and 1 are always included. All three sensor channels are added together when
     * FirmwareHelper reports sensor support for this firmware version, without checking which
     * sensor is fitted. The ByControllerMode variant below narrows this list by sensor type.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result = new ArrayList<>();

        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN);

        if (FirmwareHelper.isFirmwareWithSensor_Sonoff300(firmwareVersion)){
            result.add(CH_NUMB_SENSOR1);
            result.add(CH_NUMB_SENSOR2);
            result.add(CH_NUMB_SENSOR3);
        }

        return result;
    }

    /**
     * The sensor type is taken from the controller mode value. Code 15, the absent entry in
     * SENSOR_TYPES, leaves just [0, 1]; any other type adds channel 2, and channels 3 and 4 are
     * added as the type allows. firmwareVersion and params are not used.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion,
                                                                                 Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN);

        int sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerMode);
        if (sensorType != 15){
            result.add(CH_NUMB_SENSOR1);

            if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)){
                result.add(CH_NUMB_SENSOR2);
            }

            if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)){
                result.add(CH_NUMB_SENSOR3);
            }

        }

        return result;
    }

    /**
     * Parameter 0 is the only parameter recorded in statistics, for any firmware and mode.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result = new ArrayList<>();

        result.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion,
                                                                               Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return result;
    }

    /**
     * Turns recorded out-channel values into display rows. Null keys, input numbers 1 to 4, null
     * values and channels missing from channels are skipped. The row's text is the alias of the
     * command whose key getCommandKeyByChannelValue picks for the value, looked up in that
     * channel's commands, and it is empty when none matches.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            Map<Integer, Integer> channelsValues,
            Controller controller, Map<String, Set<ChannelCommand_v2>> commandsByChannelKey) {

        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        for (Integer statChannelNumb : channelsValues.keySet()) {
            if (statChannelNumb == null) continue;
            if (isInChannel(statChannelNumb)) continue;
            Integer channelValue = channelsValues.get(statChannelNumb);
            if (channelValue == null) continue;

            Channel channel = ChannelsHelper.getChannelByNumb(channels, statChannelNumb);
            if (channel == null) continue;

            // The key includes mode, so it must be built the same way as the keys used to fill
            // commandsByChannelKey, or commands will be null and every name will be empty.
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            Set<ChannelCommand_v2> commands = commandsByChannelKey.get(channelKey);

            // For channel 0, a value of 0 gives OutStop or OutOff depending on the channel's
            // impulse flag, and any other value gives OutOn. Channel 5 passes the filters above
            // but gets "", so its row's text stays empty.
            String outValueCommandKey = getCommandKeyByChannelValue(mode, statChannelNumb, channelValue, channels);

            ChannelCommand_v2 outChannelCommand =
                    ChannelCommandsHelper.getCommandByKeyOfType_v2(commands, outValueCommandKey);
            String outName = outChannelCommand==null ? "" : outChannelCommand.getAlias();

            // для значения-таймера добавляем оставшееся время
            if (ChannelsHelper.isChannelValueCountdownTimer(channelValue)){
                String backwardValueStr = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue);
                outName += " ("+backwardValueStr+")";
            }

            result.add(new StatisticsEntityDataUi(
                    channel.getName(),
                    outName, "", statChannelNumb));
        }

        return result;
    }

    /**
     * Builds display rows for input channels 1 to 4 from a SparseIntArray, visiting keys in
     * ascending order, and skips numbers missing from channels. Channel 1 shows its analog value
     * and is titled with the button string resource. Sensors show the ModeSensorHelper text for
     * their index and mode, with their own channel name and unit.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey, byte mode,
            Collection<Channel> channels,
            SparseIntArray channelsValues,
            Controller controller, Map<String, Set<ChannelCommand_v2>> commandsByChannelKey) {

        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        for (int index=0; index<channelsValues.size(); index++){

            int channelNumber = channelsValues.keyAt(index); // CH_NUMB_IN, CH_NUMB_SENSOR1 ...
            // isInChannel already covers channel 1, so this keeps exactly channels 1 to 4.
            if ((!isInChannel(channelNumber)) && channelNumber != CH_NUMB_IN){
                continue;
            }

            int channelValue = channelsValues.get(channelNumber);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

            if (channel!=null){

                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
                Set<ChannelCommand_v2> commands = commandsByChannelKey.get(channelKey);

                String inValueCommandKey = getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels);
                ChannelCommand_v2 inChannelCommand =
                        ChannelCommandsHelper.getCommandByKeyOfType_v2(commands, inValueCommandKey);

                String inName = "";
                switch (channelNumber){

                    case CH_NUMB_IN:

                        inName = ChannelsHelper.convertChannelValueToStringForAnalogChannel(
                                channelValue, 1.0F, 0);
                        break;

                    case CH_NUMB_SENSOR1:
                    case CH_NUMB_SENSOR2:
                    case CH_NUMB_SENSOR3:

                        byte channelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
                        String valueStr = ModeSensorHelper.convertValueForUi(
                                mode, channelIndex, channelValue);
                        inName = valueStr;
                        break;

                    default:
                        inName = inChannelCommand==null ? "" : inChannelCommand.getAlias();
                        break;
                }

                // Channel 1's title comes from the app context's resources, so
                // AppCore.getContext() must be available when statistics are built.
                String inChannelName = channelNumber == CH_NUMB_IN ?
                        AppCore.getContext().getString(R.string.unit_button) : channel.getName();

                // Channel 1 gets an empty unit; sensors get a unit from ModeSensorHelper.
                String mea = getMeaByChannelNumber(channelNumber, mode);
                result.add(new StatisticsEntityDataUi(
                        inChannelName,
                        inName, mea, channelNumber));
            }
        }

        return result;
    }

    /**
     * Only sensor channels have a unit; every other number gives an empty string.
     */
    private String getMeaByChannelNumber(int channelNumber, byte mControllerMode){

        if (channelNumber == CH_NUMB_SENSOR1
                || channelNumber == CH_NUMB_SENSOR2
                || channelNumber == CH_NUMB_SENSOR3){
            return getMeaByChannelNumber_Sensor(channelNumber, mControllerMode);
        }

        return "";
    }

    /**
     * The unit is found by sensor index 1 to 3 and the controller mode value, the same pair the
     * sensor value formatting uses.
     */
    private String getMeaByChannelNumber_Sensor(int channelNumber, byte mControllerMode){
        byte channelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
        return ModeSensorHelper.getMeaByChannelIndex(channelIndex, mControllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    /**
     * No channel groups, so the group methods below do nothing and report that nothing changed.
     */
    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> groupChannels, int controllerMode, boolean params) {
    }

    /**
     * Channel names do not depend on parameter values here, so nothing is renamed and false is
     * returned.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(
            Controller controller, Collection<ChannelsGroup> groups) {

        return false;
    }

    /**
     * -1 is returned for every parameter, because parameters have no modes here.
     */
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public String getParamMea(byte paramMode, int paramNumber) {
        return "";
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    /**
     * No energy monitors are attached to this device.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    /**
     * Every channel is independent in every mode.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    /**
     * Channels carry no help text; an empty HelpInfo is returned for any channel.
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    /**
     * Both strings are read from the app context's resources on every call, so a change of app
     * language shows up the next time this is called.
     */
    @Override
    public HelpInfo getHelpInfoOfRtc() {

        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String text = AppCore.getContext().getString(R.string.help_info_rtc_text_sda_gpio4_scl_gpio5);

        return new HelpInfo(title, text);
    }

    /**
     * No display-mode parameter exists, so callers get null and must handle it.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    /**
     * Returns channel number 5, which has no entry in the signed map and falls to the default
     * branches of the conversions.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {

        // With only a default branch, this returns -1 for every mode.
        switch (controllerMode){
            default:
                return -1;
        }
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode,
                                                                      ControllersParameter param, String commandKeyStr){
        return "";
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    /**
     * The collection and mode arguments in these overloads are ignored; classification depends
     * only on the channel number.
     */
    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber){
        return isOutChannel(channelNumber);
    }

    /**
     * Only out channel 0 has a daily average.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * Returns a new empty list on each call; mPortHelper was built from one of these at
     * construction.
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
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    /**
     * Maps sensor channels 2, 3 and 4 to sensor indexes 1, 2 and 3, the same pairs as
     * getSensorsIndexesByChannelsNumbers. Any other number gives Byte.MIN_VALUE, but the value
     * conversions call this only for sensor channels.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        switch (channelNumber){
            case CH_NUMB_SENSOR1:
                return 1;
            case CH_NUMB_SENSOR2:
                return 2;
            case CH_NUMB_SENSOR3:
                return 3;
            default:
                return Byte.MIN_VALUE;
        }
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();
        result.put(CH_NUMB_SENSOR1, 1);
        result.put(CH_NUMB_SENSOR2, 2);
        result.put(CH_NUMB_SENSOR3, 3);
        return result;
    }

    /**
     * Each call returns a new map with the entries of SENSOR_TYPES in their original order.
     */
    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    /**
     * True only for channel 0.
     */
    public static boolean isOutChannel(int channelNumber) {
        return channelNumber == CH_NUMB_OUT;
    }

    /**
     * Counts both the button input and the three sensor channels as inputs, which is why so many
     * filters here treat channels 1 to 4 alike.
     */
    public static boolean isInChannel(int channelNumber) {
        return channelNumber == CH_NUMB_IN || channelNumber == CH_NUMB_SENSOR1
                || channelNumber == CH_NUMB_SENSOR2 || channelNumber == CH_NUMB_SENSOR3;
    }

    /**
     * No parameter masks or summed channel values exist, so these give Integer.MIN_VALUE and
     * needSumChannelValue returns false.
     */
    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Every controller mode gives mode code 0.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return 0;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    /**
     * The int overload checks channel 1 only for being non-negative, with no upper limit, unlike
     * the text overload, which requires 0 to 9.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {

        if (channelNumber == CH_NUMB_IN){
            return channelValue >= 0;
        }

        return true;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    /**
     * Command titles are requested for every controller, and getCommandTitles supplies them.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

}
